/*
 * Tracks outgoing chat messages and file downloads, and routes send progress and results to one
 * app-wide SendMsgListener. Each Manager.send or reSend records the message in onSendList and runs
 * the transport call on a new thread. That thread drops the message from the list once the call
 * returns. Image and location sends go through one static queue shared by every Manager and are
 * started one at a time. All other types start at once. load records the URL in onLoadList while a
 * download runs. A registered LoadFileListener may replace the path that load returns.
 */
package com.gardenix.common.chatpage;

import com.garnefen.circle.PLog;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class MessageManager {
	private final static String TAG = " MessageManager : ";
	public interface ManagerSendListener{
		public void finish(boolean isSucceed, String msgId);
	}
	public interface LoadFileListener{
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener l);
	}
	/**
	 * Only one listener is held at a time; setting a new one replaces the old.
	 */
	public static LoadFileListener mLoadFileListener = null;
	
	public interface SendMsgListener{
		public void finish(MQTTChatMsg msg, boolean isSucceed);
		public void onReadProgress(MQTTChatMsg info, int totalSize, int currentSize);
		public void onWriteProgress(MQTTChatMsg info,int totalSize, int currentSize);
	}
	public static SendMsgListener mSendMsgListener = null;
	
	public static void setOnSendMsgListener(SendMsgListener l){
		mSendMsgListener = l;
	}
	
	public static void setOnLoadFileListener(LoadFileListener l){
		mLoadFileListener = l;
	}
	
	/**
	 * Clears the field only if it still holds this same instance, so a stale caller cannot remove
	 * a listener registered later.
	 */
	public static void removeOnLoadFileListener(LoadFileListener l){
		if (mLoadFileListener == l)
			mLoadFileListener = null;
	}
	
	public static void removeOnSendMsgListener(SendMsgListener l){
		if (mSendMsgListener == l)
			mSendMsgListener = null;
	}

	/**
	 * Messages whose transport call has not yet returned; guarded by synchronizing on the list
	 * itself.
	 */
	public static ArrayList<MQTTChatMsg> onSendList = new ArrayList<MQTTChatMsg>();
	public static ArrayList<String> onLoadList = new ArrayList<String>();
	/**
	 * One Manager per id, created lazily by getInstance.
	 */
	private static Hashtable<String, Manager> maps = new Hashtable<String, Manager>();
	public static class Manager{
		/**
		 * Static, so image and location sends from every Manager share one queue; guarded by the
		 * Manager.class lock, which startSendQueue also takes as a static synchronized method.
		 */
		private static Queue<Thread> mSendQueue = new LinkedList<Thread>();
		/**
		 * True while a queued thread is running; a new entry starts the queue only when this is
		 * false.
		 */
		static boolean onSendQueue = false;
		public void send(final MQTTChatMsg info){
			// Added before the thread exists, so isOnSend reports the message as pending from the
			// moment send is called.
			synchronized(onSendList){
				onSendList.add(info);
			}
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					MQTTChat.getInstance().sendMsg(info, new MQTTChat.SendMsgCallback() {
						@Override
						public void onSuccess(final MQTTChatMsg msg) {
							if(mSendMsgListener != null){
								mSendMsgListener.finish(msg, true);
							}
						}
						@Override
						public void onProgress(long currentSize, long totalSize) {
							if(mSendMsgListener != null){
								// The long sizes are narrowed to int for the listener.
								mSendMsgListener.onWriteProgress(info, (int)totalSize, (int)currentSize);
							}
						}
						
						@Override
						public void onFailure(MQTTChatMsg msg) {
							if(mSendMsgListener != null){
								mSendMsgListener.finish(msg, false);
							}
						}
					});
					// Runs after sendMsg returns, whatever the outcome reported to the callbacks.
					synchronized(onSendList){
						onSendList.remove(info);
					}
					// Hands the queue on to the next waiting image or location send.
					if(info.type.equals("image") || info.type.equals("location")){
						onSendQueue = false;
						startSendQueue();
					}
				}
			});
			if(info.type.equals("image") || info.type.equals("location")){
				synchronized(Manager.class){
					mSendQueue.offer(sendThread);
					// For example, image A is queued while idle: size is 1, so A starts. Image B
					// arrives while A runs: onSendQueue is true, so B waits until A's thread calls
					// startSendQueue.
					if(mSendQueue.size() == 1 && !onSendQueue){
						startSendQueue();
					}
				}
			}else{
				sendThread.start();
			}
		}
		
		/**
		 * Same flow and queueing as send, but calls reSendMsg on the transport.
		 */
		public void reSend(final MQTTChatMsg info){
			synchronized(onSendList){
				onSendList.add(info);
			}
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					MQTTChat.getInstance().reSendMsg(info, new MQTTChat.SendMsgCallback() {
						@Override
						public void onSuccess(final MQTTChatMsg msg) {
							if(mSendMsgListener != null){
								mSendMsgListener.finish(msg, true);
							}
						}
						@Override
						public void onProgress(long currentSize, long totalSize) {
							if(mSendMsgListener != null){
								mSendMsgListener.onWriteProgress(info, (int)totalSize, (int)currentSize);
							}
						}
						
						@Override
						public void onFailure(MQTTChatMsg msg) {
							if(mSendMsgListener != null){
								mSendMsgListener.finish(msg, false);
							}
						}
					});
					synchronized(onSendList){
						onSendList.remove(info);
					}
					if(info.type.equals("image") || info.type.equals("location")){
						onSendQueue = false;
						startSendQueue();
					}
				}
			});
			if(info.type.equals("image") || info.type.equals("location")){
				synchronized(Manager.class){
					mSendQueue.offer(sendThread);
					if(mSendQueue.size() == 1 && !onSendQueue){
						startSendQueue();
					}
				}
			}else{
				sendThread.start();
			}
			
		}

		/**
		 * Sound and location files get a generated local file name. Other types use the
		 * transport's default target.
		 */
		public String load(final MQTTChatMsg msg, String url, MQTTChat.OnDownloadListener l){
			onLoadList.add(url);
			PLog.out(TAG, "MQTTChat load : " + url);
			String path = "";
			if(msg.type.equals("sound")){
				path = MQTTChat.getInstance().downloadFile(url, l, getSoundFileName());
			}else if(msg.type.equals("location")){
				path = MQTTChat.getInstance().downloadFile(url, l, getMapFileName());
			}else{
				path = MQTTChat.getInstance().downloadFile(url, l);
			}
			if(mLoadFileListener != null){
				// The listener's return value replaces the downloaded path, even if it is null.
				String group = mLoadFileListener.onLoadFileFinish(url, path, l);
				path = group;
			}
			onLoadList.remove(url);
			return path;
		}
		
		/**
		 * Builds a unique voice file path under the voice directory and creates that directory if
		 * needed. The name is the timestamp plus a random number from 0 to 99999, for example
		 * yyyyMMddHHmmss_12345.spx.
		 */
		private String getSoundFileName() {
        	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    		String file = Utils.getSdcardPath() + "/XAlien/appdata/voice";
    		File dir = new File(file);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		String name = df.format(new Date()) + "_" + (int) (Math.random() * 100000);
    		name = name.replaceAll(" ", "_");
    		name = name.replaceAll(":", "_");
    		file += "/" + new File(name).getName() + ".spx";
        	return file;
        }
        /**
         * Builds a map image path named map_<timestamp>_<random>.img and makes sure its directory
         * exists before returning it.
         */
        private String getMapFileName() {
    		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    		String path = Utils.getSdcardPath() + "/XAlien/appdata/yue_map" + "/map_" + df.format(new Date()) + "_" + (int) (Math.random() * 100000) + ".img";
    		String file = Utils.getSdcardPath() + "/XAlien/appdata/yue_map";
    		File dir = new File(file);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		return path;
        }
		static synchronized void startSendQueue(){
			// Takes the head of the queue, if any, and marks the queue busy before starting it.
			Thread currunThread = mSendQueue.poll();
			if(currunThread != null){
				onSendQueue = true;
				currunThread.start();
			}
		}
	}
	
	/**
	 * Returns the cached Manager for this id, creating one on first use. A null id yields null.
	 */
	public static Manager getInstance(String id){
		if(id != null){
			if(maps.containsKey(id)){
				return maps.get(id);
			}else if(!maps.containsKey(id)){
				maps.put(id, new Manager());
				return maps.get(id);
			}
		}
		return null;
	}

	/**
	 * Linear scan under the list lock, matching by message id.
	 */
	public static boolean isOnSend(String msgId){
		synchronized(onSendList){
			for(MQTTChatMsg info : onSendList){
				if(info.msg_id.equals(msgId)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns a new list of the pending messages for one user, so callers can iterate it without
	 * holding the lock.
	 */
	public static ArrayList<MQTTChatMsg> getOnSendList(String UserId){
		ArrayList<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>();
		synchronized(onSendList){
			for(MQTTChatMsg info : onSendList){
				if(info.userId.equals(UserId)){
					list.add(info);
				}
			}
		}
		return list;
	}
}

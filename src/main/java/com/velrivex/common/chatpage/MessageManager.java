/*
 * Tracks outgoing chat messages in a shared pending list and runs each send or resend on its own
 * thread through MQTTChat, reporting progress and results to one static SendMsgListener. Image and
 * location messages go through a static queue, so only one of them is sent at a time, in the order
 * they were queued; other types start at once. Downloads record their url in a pending list while
 * MQTTChat fetches the file. Sound and location files get generated paths, and an optional
 * LoadFileListener may replace the resulting path.
 */
package com.velrivex.common.chatpage;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChat.OnDownloadListener;
import com.velrivex.common.mqtt_v2.MQTTChat.SendMsgCallback;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class MessageManager {
	//待发列表
	public static ArrayList<MQTTChatMsg> onSendList = new ArrayList<MQTTChatMsg>();
	//待接收列表
	public static ArrayList<String> onLoadList = new ArrayList<String>();
	private static final String TAG = " MessageManager : ";
	/**
	 * Only one listener of each kind is held. Setting a new one replaces the previous one, and the
	 * remove methods clear it only when given that same instance.
	 */
	public static SendMsgListener mSendMsgListener;
	public static LoadFileListener mLoadFileListener;
	public static void setOnSendMsgListener(SendMsgListener l){
		mSendMsgListener = l;
	}
	
	public static void setOnLoadFileListener(LoadFileListener l){
		mLoadFileListener = l;
	}
	
	public static void removeOnLoadFileListener(LoadFileListener l){
		if (mLoadFileListener == l)
			mLoadFileListener = null;
	}
	
	public static void removeOnSendMsgListener(SendMsgListener l){
		if (mSendMsgListener == l)
			mSendMsgListener = null;
	}
	
	private static Hashtable<String, Manager> maps = new Hashtable<String, Manager>();
	/**
	 * Each id maps to one Manager, created on its first request, and a null id returns null. Every
	 * Manager shares the static queue and flag declared in Manager, so ids do not give separate
	 * image and location queues.
	 */
	public static Manager getInstance(String id){
		if(id != null){
			if(maps.containsKey(id))
				return maps.get(id);
			else if(!maps.containsKey(id)){
				maps.put(id, new Manager());
				return maps.get(id);
			}
		}
		return null;
	}
	
	public static boolean isOnSend(String msgId){
		// Locks on the list itself, the same monitor that send, reSend and the worker threads use
		// when they add and remove entries.
		synchronized (onSendList) {
			for(MQTTChatMsg info : onSendList){
				if(info.msg_id.equals(msgId)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static ArrayList<MQTTChatMsg> getOnSendList(String UserId){
		// Returns a new list so callers can read it without holding the lock, but the message
		// objects in it are the same ones held in onSendList.
		ArrayList<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>();
		synchronized (onSendList) {
			for(MQTTChatMsg info : onSendList){
				if(info.userId.equals(UserId)){
					list.add(info);
				}
			}
		}
		return list;
	}

	public static class Manager {
		/**
		 * True while a queued image or location thread is running. startSendQueue sets it, and
		 * that thread clears it after MQTTChat returns.
		 */
		private static boolean onSendQueue = false;
		private static Queue<Thread> mSendQueue = new LinkedList<Thread>();

		public void send(final MQTTChatMsg info) {
			synchronized (onSendList) {
				// The message counts as pending from here until sendMsg returns in the worker
				// thread, and isOnSend and getOnSendList report it during that span.
				onSendList.add(info);
			}
			Thread sendThread = new Thread(new Runnable() {

				@Override
				public void run() {
					MQTTChat.getInstance().sendMsg(info,new SendMsgCallback() {

						@Override
						public void onSuccess(MQTTChatMsg msg) {

							if (mSendMsgListener != null)
								mSendMsgListener.finish(msg, true);
						}

						@Override
						public void onProgress(long currentSize, long totalSize) {
							if (mSendMsgListener != null)
								mSendMsgListener.onWriteProgress(info,(int)totalSize,
										(int)currentSize);
						}

						@Override
						public void onFailure(MQTTChatMsg msg) {

							if (mSendMsgListener != null)
								mSendMsgListener.finish(msg, false);

						}
					});
					synchronized (onSendList) {
						onSendList.remove(info);
					}
					if (info.type.equals("image")
							|| info.type.equals("location")) {
						// 图片与地图发送队列处理
						onSendQueue = false;
						// Clearing the flag and then polling hands the slot to the next queued
						// thread, or leaves the queue idle when none is left.
						startSendQueue();
					}

				}
			});

			if (info.type.equals("image") || info.type.equals("location")) {
				// 图片与地图发送队列处理
				synchronized (Manager.class) {
					mSendQueue.offer(sendThread);
					// Trace: with an empty, idle queue, thread A is offered, so the size is 1 and
					// the flag is false, and A starts, which empties the queue. Thread B, offered
					// while A runs, also sees size 1, but the flag is true, so B waits until A
					// finishes and polls it.
					if (mSendQueue.size() == 1) {
						if (!onSendQueue) {
							startSendQueue();
						}
					}
				}

			} else {
				sendThread.start();
			}
		}
		
		/**
		 * Follows the same flow as send but calls reSendMsg. A resent image or location message
		 * waits in the same shared queue.
		 */
		public void reSend(final MQTTChatMsg info){
			synchronized (onSendList) {
				onSendList.add(info);
			}
			Thread sendThread = new Thread(new Runnable() {

				@Override
				public void run() {
					MQTTChat.getInstance().reSendMsg(info,new SendMsgCallback() {

						@Override
						public void onSuccess(MQTTChatMsg msg) {

							if (mSendMsgListener != null)
								mSendMsgListener.finish(msg, true);
						}

						@Override
						public void onProgress(long currentSize, long totalSize) {
							if (mSendMsgListener != null)
								mSendMsgListener.onWriteProgress(info,(int)totalSize,
										(int)currentSize);
						}

						@Override
						public void onFailure(MQTTChatMsg msg) {

							if (mSendMsgListener != null)
								mSendMsgListener.finish(msg, false);

						}
					});
					synchronized (onSendList) {
						onSendList.remove(info);
					}
					if (info.type.equals("image")
							|| info.type.equals("location")) {
						// 图片与地图发送队列处理
						onSendQueue = false;
						startSendQueue();
					}

				}
			});

			if (info.type.equals("image") || info.type.equals("location")) {
				// 图片与地图发送队列处理
				synchronized (Manager.class) {
					mSendQueue.offer(sendThread);
					if (mSendQueue.size() == 1) {
						if (!onSendQueue) {
							startSendQueue();
						}
					}
				}

			} else {
				sendThread.start();
			}
		}

		public String load(final MQTTChatMsg msg,final String url,
				final OnDownloadListener listener){
			
			// The url stays in onLoadList for the whole call, which returns only after
			// downloadFile and the optional listener have returned.
			onLoadList.add(url);
			String path = null;
			PLog.out(TAG, "MQTTChat load : " + url);
			if (msg.type.equals("sound")) {
				path = MQTTChat.getInstance().downloadFile(url, listener,getSoundFileName());
			} else if (msg.type.equals("location")) {
				path = MQTTChat.getInstance().downloadFile(url, listener,getMapFileName());
			} else {
				path = MQTTChat.getInstance().downloadFile(url, listener);
			}
			
			if (mLoadFileListener != null) {
				// The listener's return value replaces the path from downloadFile, so the listener
				// must return a path rather than only observe it.
				path = mLoadFileListener.onLoadFileFinish(url,path,listener);  
			}
			onLoadList.remove(url);
			return path;

		}
		
		private String getSoundFileName() {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String file = Utils.getSdcardPath() + "/XAlien/appdata/voice";
			File dir = new File(file);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The name is a 14-digit timestamp to the second, an underscore, and a random number
			// from 0 to 99999. Two files made in the same second clash only if their random parts
			// match.
			String name = df.format(new Date()) + "_"
					+ (int)(Math.random() * 100000);
			name = name.replaceAll(" ", "_");
			String mapSrc = name.replaceAll(":", "_");
			return file + "/" + new File(mapSrc).getName() + ".spx";
		}
		
		private String getMapFileName(){
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String path = Utils.getSdcardPath() + "/XAlien/appdata/circle_map/" + "map_"
					+ df.format(new Date()) + "_" + (int)(Math.random() * 100000) + ".img";
			String file = Utils.getSdcardPath() + "/XAlien/appdata/circle_map";
			File dir = new File(file);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			 
			return path;
		}
		
		/**
		 * Synchronized on Manager.class, the same lock that send and reSend hold while offering,
		 * so polling and setting the flag cannot interleave with an offer.
		 */
		private static synchronized void startSendQueue() {
			Thread currunThread = mSendQueue.poll();
			if (currunThread != null) {
				onSendQueue = true;
				currunThread.start();
			}
		}
	}
	
	public interface LoadFileListener{
		public String onLoadFileFinish(String url,String path,OnDownloadListener listener);
	}
	
	public interface SendMsgListener{
		public void onReadProgress(MQTTChatMsg msg,int totalSize,int currentSize);
		public void onWriteProgress(MQTTChatMsg msg,int totalSize,int currentSize);
		public void finish(MQTTChatMsg msg,boolean success);
	}
	
	public interface ManagerSendListener{
		public void finish(boolean success,String reason);
	}
}

/*
 * Reads or downloads chat message thumbnails and voice files on background thread pools and hands
 * back the results. An image goes to a single-thread pool when its local thumbnail file already
 * exists, and otherwise to a two-thread network pool. LoadorWait, keyed by msg_id, stops the same
 * message from being queued there twice. PhotosLoader decodes and scales the image and posts the
 * bitmap to the listener on the main thread. Sound loaders fetch through MessageManager, measure
 * the clip with SpeexPlayer, record URL-to-file mappings, save the message with MQTTChatMsgDb and
 * call the single LoadSoundFinishListener directly on the worker thread. Failed image URLs go into
 * the static LoadFail list, which every instance shares. shutdown stops all three pools.
 */
package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.utils.Utils;
import com.gardenix.audio.SpeexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {
	/**
	 * Maps a remote URL to its downloaded file path. The first mapping for a URL is kept, and
	 * getLocalPath ignores entries whose file no longer exists.
	 */
	private Map<String, String> UrlToLocal = new HashMap<String, String>();
	/**
	 * Ids of sound messages whose loader is running. DisplaySound and loadSound skip a message
	 * that is already listed here.
	 */
	private ArrayList<String> onLoadlist;
	/**
	 * Ids of messages queued or loading on the network pool; every access in this class locks on
	 * the list itself.
	 */
	public ArrayList<String> LoadorWait;
	/**
	 * Static, so a URL that failed in one instance is also skipped by DisplayImage in every other
	 * instance until a later download of that URL succeeds.
	 */
	public static ArrayList<String> LoadFail = new ArrayList<String>();
	private String NET_HEAD = "http";
	private LoadSoundFinishListener mLoadSoundFinishListener;
	private static  int POOL_SIZE = 2;
	private ExecutorService executorService;
	private ExecutorService localService;
	private ExecutorService loadSoundService;
	/**
	 * Bound to the main looper, so image results and progress reach listeners on the UI thread.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper());

	public FileLoader() {
		onLoadlist = new ArrayList<String>();
		LoadorWait = new ArrayList<String>();
		 executorService = Executors.newFixedThreadPool(POOL_SIZE);
		 localService = Executors.newFixedThreadPool(1);
		 loadSoundService = Executors.newFixedThreadPool(1);
	}
	
	public void setOnLoadSoundFinishListener(LoadSoundFinishListener l) {
		mLoadSoundFinishListener = l;
	}
	
	public void removeOnLoadSoundFinishListener(LoadSoundFinishListener l) {
		if (mLoadSoundFinishListener == l) {
			mLoadSoundFinishListener = null;
		}
	}

	public interface ImageLoadListener {
		public void onLoadFinish(MQTTChatMsg id, Bitmap bmp);

		public void onProgress(MQTTChatMsg id, int loaded, int total);
		
		public void onProgressFinish(MQTTChatMsg id);		
	}

	public interface LoadSoundFinishListener {
		public void onDelayLoadSoundFinish(MQTTChatMsg info, boolean result);
		public void onCurrentLoadSoundFinish(MQTTChatMsg info, boolean result);
	}
	
	/**
	 * Skips a thumbnail URL that is already in LoadFail unless reload is true. If the local file
	 * exists, it is decoded on the local thread with no duplicate check. Otherwise the download is
	 * queued only if the msg_id was not already in LoadorWait. Example: two calls for the same
	 * message with no local file queue one download, and the second call returns without doing
	 * anything.
	 */
	public void DisplayImage(boolean reload, MQTTChatMsg msg,
			ImageLoadListener l) {
		File file = null;
		if (!hasLoadFail(msg.img_thumb) || reload) {
			if (!TextUtils.isEmpty(msg.img_thumb_path)) {
				file = new File(msg.img_thumb_path);
			}
			if (file != null && file.exists()) {
				PhotoToLoad p = new PhotoToLoad(msg, l);
				localService.submit(new PhotosLoader(p));
			} else {
				if (addLoadorWait(msg.msg_id)) {
					PhotoToLoad p = new PhotoToLoad(msg, l);
					executorService.submit(new PhotosLoader(p));
				}
			}
		}
	}

	/**
	 * Chooses the pool by whether img_thumb starts with "http", not by whether a local file
	 * exists, and does not consult LoadFail. img_thumb must be non-null.
	 */
	public void DisplayMap(MQTTChatMsg msg, ImageLoadListener l) {
		if (!msg.img_thumb.startsWith(NET_HEAD)) {
			PhotoToLoad p = new PhotoToLoad(msg, l);
			localService.submit(new PhotosLoader(p));
		} else if (addLoadorWait(msg.msg_id)) {
			PhotoToLoad p = new PhotoToLoad(msg, l);
			executorService.submit(new PhotosLoader(p));
		}
	}

	/**
	 * With reload set, the download is queued even if one is already running. Otherwise it is
	 * queued only when the message is neither loading nor waiting. Both paths use the two-thread
	 * network pool.
	 */
	public void DisplaySound(MQTTChatMsg info, String url, boolean reload, String DbDir) {
		SoundToLoad soundToLoad = new SoundToLoad(url);
		if (reload) {
			executorService.submit(new CurrentSoundLoader(soundToLoad, info, DbDir));
		} else if (!onLoadlist.contains(info.msg_id)
				&& addLoadorWait(info.msg_id)) {
			executorService.submit(new CurrentSoundLoader(soundToLoad, info, DbDir));
		}
	}

	/**
	 * A non-http sound URL is handled on the local thread. Any other URL, including null, goes to
	 * the single sound thread, so these background loads run one at a time. Only onLoadlist is
	 * checked, and a loader adds its id only when it starts, so the same message can be queued
	 * more than once before then.
	 */
	public void loadSound(MQTTChatMsg msg, String DbDir) {
		if (msg.sound_url != null && !msg.sound_url.startsWith(NET_HEAD)) {
			localService.submit(new DelaySoundLoader(msg, DbDir));
		} else if (!onLoadlist.contains(msg.msg_id)) {
				loadSoundService.submit(new DelaySoundLoader(msg, DbDir));
		}
	}

	/**
	 * shutdownNow interrupts running tasks. A shut-down executor rejects new submissions, so the
	 * Display and load methods cannot be used afterwards.
	 */
	public void shutdown(){
		if (executorService != null) {
			executorService.shutdownNow();
		}
		if (localService != null) {
			localService.shutdownNow();
		}
		if (loadSoundService != null) {
			loadSoundService.shutdownNow();
		}
	}
	
	public void reMoveHistory(Map<String, String> map) {
		if (onLoadlist.contains(map)) {
			onLoadlist.remove(map);
		}
	}
	
	/**
	 * Runs on either pool and always posts onLoadFinish. The bitmap is null when there was no
	 * file, every download attempt failed or decoding failed.
	 */
	private class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;
		Bitmap bmp = null;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			String file = null;
			File files = null;
			
			if (!TextUtils.isEmpty(photoToLoad.info.img_thumb_path)) {
				files = new File(photoToLoad.info.img_thumb_path);
			}
			if (files != null && files.exists()) {
				file = photoToLoad.info.img_thumb_path;
			} else if (photoToLoad.info.img_thumb.startsWith(NET_HEAD)) {
				// Three download attempts, or four for URLs ending in ".gif".
				int reloadCount = 3;
				if (photoToLoad.info.img_thumb.endsWith(".gif")) {
					reloadCount = 4;
				}
				file = load(photoToLoad, photoToLoad.info.img_thumb, reloadCount);
			}
			// The id is removed before decoding, so a new display request can queue the message
			// again while this one is still scaling.
			synchronized (LoadorWait) {
				LoadorWait.remove(photoToLoad.info.msg_id);
			}
			if (file != null){
				Bitmap bmps = BitmapFactory.decodeFile(file, null);
				if (bmps != null) {
					// Location thumbnails get a larger target width than other images. scaleBitmap
					// fixes the width and derives the height.
					if(photoToLoad.info.type.equals("location")){
						bmp = scaleBitmap(bmps, Utils.getRealPixel2(400));
					}else {
						bmp = scaleBitmap(bmps, Utils.getRealPixel2(260));
					}
					// The full-size decode can be recycled because scaleBitmap, with keepQuality
					// false, always draws into a new bitmap.
					bmps.recycle();
				}
			}

			mhandler.post(new Runnable() {

				@Override
				public void run() {
					photoToLoad.listener.onLoadFinish(photoToLoad.info, bmp);
				}
			});
		}

		/**
		 * Tries the MessageManager download up to reloadCount times and sleeps 500 ms after each
		 * failure. A returned file that exists with zero length counts as a failure and is
		 * deleted. Each failure adds the URL to LoadFail, and a success removes it. Example: with
		 * 3 attempts, failing twice and then succeeding adds the URL, later removes it, and
		 * returns the path.
		 */
		private String load(final PhotoToLoad photoToLoad, String url, int reloadCount) {
			String file = null;
			while (file == null && reloadCount > 0) {
				file = MessageManager.getInstance(photoToLoad.info.userId).load(photoToLoad.info, url, new MQTTChat.OnDownloadListener() {
					
					@Override
					public void onProgress(String image, final int downloadedSize, final int totalSize) {
						// Progress arrives on the download thread and is reposted to the main
						// thread before the listener is called.
						mhandler.post(new Runnable() {
							
							@Override
							public void run() {
								photoToLoad.listener.onProgress(photoToLoad.info, downloadedSize, totalSize);
							}
						});
					}
					
					@Override
					public void onFinish(String image) {
						mhandler.post(new Runnable() {
							
							@Override
							public void run() {
								photoToLoad.listener.onProgressFinish(photoToLoad.info);
							}
						});
					}
				});
				if (file != null) {
					File check = new File(file);
					if (check.exists() && check.length() < 1) {
						file = null;
						if(check.exists()){
							check.delete();
						}
					}
				}
				
				if (file == null) {
					synchronized (LoadFail) {
						if (!LoadFail.contains(url)) {
							LoadFail.add(url);
						}
					}
					reloadCount--;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// The interrupt is swallowed, so the retry loop keeps going even after
						// shutdownNow.
						e.printStackTrace();
					}
					continue;
				} else {
					synchronized (LoadFail) {
						LoadFail.remove(url);
					}
				}
				// Writing the path back makes a later DisplayImage take the local-file branch.
				photoToLoad.info.img_thumb_path = file;
				break;
			}
			
			return file;
		}
	}

	private class PhotoToLoad {
		public MQTTChatMsg info;
		public ImageLoadListener listener;

		public PhotoToLoad(MQTTChatMsg info, ImageLoadListener listener) {
			this.info = info;
			this.listener = listener;
		}
	}

	private class SoundToLoad {
		public String url;
		public SoundToLoad(String url) {
			this.url = url;
		}
	}

	/**
	 * Background sound fetch queued by loadSound. It reports through onDelayLoadSoundFinish on the
	 * worker thread, with true only when a non-empty file was obtained.
	 */
	private class DelaySoundLoader implements Runnable {
		private MQTTChatMsg info;
		private String DbDir;
		DelaySoundLoader(MQTTChatMsg msg, String DbDir) {
			info = msg;
			this.DbDir = DbDir;
		}
		@Override
		public void run() {
			onLoadlist.add(String.valueOf(info.msg_id));
			String file = MessageManager.getInstance(info.userId).load(info, info.sound_url, null);
			if(file != null){
				File check = new File(file);
				// A missing or empty file counts as a failure, and an empty file is deleted.
				if (!check.exists() || check.length() < 1) {
					file = null;
					if(check.exists()){
						check.delete();
					}
				}
			}
			if(file != null){
				SpeexPlayer soundRecorder = new SpeexPlayer();
				soundRecorder.setSpxFile(file);

				// Converts milliseconds to whole seconds with a minimum of 1, so a short clip
				// still shows a length. Example: 800 ms gives 0, which becomes 1.
				int sLength = soundRecorder.getDuration() / 1000;
				info.soundLength = sLength > 0 ? sLength : 1;
				// The original remote URL is mapped here, before sound_url is replaced by the
				// local path below.
				setLocalPath(info.sound_url, file);
			}
			if (onLoadlist.contains(info.msg_id)) {
				onLoadlist.remove(info.msg_id);
			}	
			
			if (file != null) {
				// Stores the local path in the message and saves it to the database in DbDir.
				info.sound_url = file;
				MQTTChatMsgDb.update(new MQTTChatMsg[]{info}, DbDir);
			}
			if (mLoadSoundFinishListener != null) {
				mLoadSoundFinishListener.onDelayLoadSoundFinish(info, file != null);
			}
		}
	}

	/**
	 * Same steps as DelaySoundLoader, but it also clears the LoadorWait entry that DisplaySound
	 * made, and reports through onCurrentLoadSoundFinish.
	 */
	private class CurrentSoundLoader implements Runnable {
		SoundToLoad soundToLoad;
		MQTTChatMsg info;
		String DbDir;
		CurrentSoundLoader(SoundToLoad soundToLoad, MQTTChatMsg info, String DbDir) {
			this.soundToLoad = soundToLoad;
			this.info = info;
			this.DbDir = DbDir;
		}

		@Override
		public void run() {
			onLoadlist.add(info.msg_id);
			String file = MessageManager.getInstance(info.userId).load(info, soundToLoad.url, null);
			if(file != null){
				File check = new File(file);
				if (!check.exists() || check.length() < 1) {
					file = null;
					if(check.exists()){
						check.delete();
					}
				}
			}
			if(file != null){
				SpeexPlayer soundRecorder = new SpeexPlayer();
				soundRecorder.setSpxFile(file);
				int length = soundRecorder.getDuration() / 1000;
				if(length <= 0){
					length = 1;
				}
				timeFormat(length);
				info.soundLength = length;
				setLocalPath(soundToLoad.url, file);
			}
			synchronized (LoadorWait) {
				LoadorWait.remove(info.msg_id);
			}
			if (onLoadlist.contains(info.msg_id)) {
				onLoadlist.remove(info.msg_id);
			}
			if (file != null) {
				info.sound_url = file;
				MQTTChatMsgDb.update(new MQTTChatMsg[]{info} , DbDir);
			}
			if (mLoadSoundFinishListener != null) {
				mLoadSoundFinishListener.onCurrentLoadSoundFinish(info, file != null);
			}
		}
	}
	
	/**
	 * Builds a duration label from seconds. Under 60 the label is the number followed by a double
	 * quote, for example 45 gives 45". From 60 up, the value is split with / and %; for example
	 * 3725 gives h 1, min 2, sec 5.
	 */
	private String timeFormat(int time) {
		String sLength;
		String retureTime;
		if (time >= 60) {
			int h = time / 3600;
			int min = (time % 3600) / 60;
			int sec = time % 60;

			String m = String.valueOf(min) + ".";
			String s = String.valueOf(sec) + "\"";
			if (h > 0) {
				retureTime = String.valueOf(h) + "." + m + "." + s + "\"";
			} else {
				retureTime = m + "." + s + "\"";
			}
		} else {
			retureTime = String.valueOf(time) + "\"";
		}
		sLength = retureTime;
		return sLength;
	}
	
	/**
	 * Ignores a null url or path, and keeps the existing path when the URL is already mapped.
	 */
	private void setLocalPath(String url, String path) {
		if (url != null && path != null) {
			if (!UrlToLocal.containsKey(url)) {
				UrlToLocal.put(url, path);
			}
		}
	}

	/**
	 * Returns null when the URL is unknown or when its mapped file has been deleted since it was
	 * recorded.
	 */
	public String getLocalPath(String url) {
		String path = null;
		if (url != null && UrlToLocal.containsKey(url)) {
			File file = new File(UrlToLocal.get(url));
			if (file.exists()) {
				path = UrlToLocal.get(url);
			}
		}
		return path;
	}

	/**
	 * True while the message is queued for, or running on, the network pool.
	 */
	public boolean isOnload(String key) {

		synchronized (LoadorWait) {
			return LoadorWait.contains(key);
		}
	}

	/**
	 * Checks and adds under one lock, so two callers cannot both claim the same id; returns false
	 * for a duplicate.
	 */
	private boolean addLoadorWait(String id) {
		synchronized (LoadorWait) {
			if (LoadorWait.contains(id)) {
				return false;
			}
			return LoadorWait.add(id);
		}
	}

	private static boolean hasLoadFail(String url) {
		synchronized (LoadFail) {
			return LoadFail.contains(url);
		}
	}
	
	/**
	 * A bitmap with a null config falls back to ARGB_8888 for the scaled copy.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int size) {
		Bitmap.Config config = bmp.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmap(bmp, size, config, false);
	}
	
	public static Bitmap scaleBitmap(Bitmap bmp, int size, boolean keepQuality) {
		Bitmap.Config config = bmp.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmap(bmp, size, config, keepQuality);
	}
	
	/**
	 * The target width is set to size, and the height follows the aspect ratio. Example: 800x600
	 * at size 260 gives r ≈ 1.333 and a height of 195. With keepQuality, an image smaller than
	 * size on both sides is returned unchanged; otherwise smaller images are enlarged.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config, boolean keepQuality) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		if (keepQuality && w < size && h < size)
			return bmp;
		
		int dw, dh;
		dw = size;
		float r = (float)w / h;
		dh = (int)(size / r);
		
		bmp = scaleBitmap(bmp, dw, dh, config);
		return bmp;
	}
	
	/**
	 * Clamps the target to at least 1x1, since Bitmap.createBitmap rejects zero sizes. It then
	 * stretches the whole source into a new bitmap with filtering and anti-aliasing, leaving the
	 * source untouched.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int obj_w, int obj_h, Bitmap.Config config) {
		if (obj_w < 1) {
			obj_w = 1;
		}
		if (obj_h < 1) {
			obj_h = 1;
		}
		
		Bitmap bmp = Bitmap.createBitmap(obj_w, obj_h, config);
		Canvas canvas = new Canvas(bmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, obj_w, obj_h), null);
		return bmp;
	}
}

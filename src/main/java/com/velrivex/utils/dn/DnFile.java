package com.velrivex.utils.dn;

import com.velrivex.utils.dn.DnReq.OnDnListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * download file with thread pool
 */
public class DnFile {
	private static String sDefaultCachePath = null; // default cache path
	/**
	 * 10444800 bytes is 10200 KiB, just under 10 MiB.
	 */
	private static int sDefaultCacheSize = 10444800; // default cache size
	private static int sDefaultThreadNum = 3; // default thread num
	
	private String mCachePath; // cache path
	private long mCacheSize; // cache size
	private int mThreadNum = 3; // thread num
	private boolean mInitialized = false; // has init() run
	private ExecutorService mThreadPoolMain = null; // req thread pool
	private ExecutorService mThreadPoolSub = null; // reqcache thread pool
	private ArrayList<CacheFileInfo> mCacheFiles = new ArrayList<CacheFileInfo>(); // cached file info list
	private long mTotalSize; // total cached file size
	
	private ArrayList<DnReq> mDningReqs = new ArrayList<DnReq>();
	
	/**
	 * set the default cache path
	 * @param path
	 */
	public static void setDefaultCachePath(String path) {
		sDefaultCachePath = path;
	}
	
	/**
	 * set the default cache file size
	 * @param size
	 */
	public static void setDefaultCacheSize(int size) {
		sDefaultCacheSize = size;
	}
	
	/**
	 * set the default thread pool size
	 * @param size
	 */
	public static void setDefaultThreadPool(int size) {
		sDefaultThreadNum = size;
	}
	
	/**
	 * setDefaultCachePath must be called before this constructor, otherwise it throws.
	 */
	public DnFile() {
		mCachePath = sDefaultCachePath;
		mCacheSize = sDefaultCacheSize;
		mThreadNum = sDefaultThreadNum;
		
		if (mCachePath == null) {
			throw new IllegalArgumentException("the default cache path can't be null");
		}
	}
	
	/**
	 * constructed for use a new setting
	 * @param cachePath cache directory
	 * @param cacheSize cache size
	 * @param threadNum thread pool num
	 */
	public DnFile(String cachePath, long cacheSize, int threadNum) {
		mCachePath = cachePath;
		mCacheSize = cacheSize;
		mThreadNum = threadNum;
	}
	
	/**
	 * download a file with thread
	 * @param url file url
	 * @param l download listener
	 * @param cache use cache?
	 */
	public void dnFile(String url, OnDnListener l, boolean cache) {
		// A null url reports failure at once on the calling thread, so l must be non-null here.
		if (url == null) {
			l.onFinish(url, null);
		} else {
			// init thread pool
			if (mThreadPoolMain == null) {
				// Pools are created lazily and again after stopAll has nulled them.
				mThreadPoolMain = Executors.newFixedThreadPool(mThreadNum);
			}
			if (mThreadPoolSub == null) {
				mThreadPoolSub = Executors.newFixedThreadPool(1);
			}
			
			String file = getCacheFile(url); // get file name for url
			DnReq dnReq = new DnReq(url, file);
			dnReq.setDnListener(l);
			// start download
			if (isCached(url) && cache) { // check the res is cached
				mThreadPoolSub.submit(new DnReqRunnable(dnReq, l, cache));
			} else {
				mThreadPoolMain.submit(new DnReqRunnable(dnReq, l, cache));
			}
		}
	}
	
	/**
	 * download a file with thread and cache
	 * @param url file url
	 * @param l download listener
	 */
	public void dnFile(String url, OnDnListener l) {
		dnFile(url, l, true);
	}
	
	/**
	 * download a file without thread
	 * @param url
	 */
	public String dnFile(String url) {
		String file = null;
		if (url != null) {
			file = getCacheFile(url);
			if (!isCached(url)) {
				DnReq dnReq = new DnReq(url, file);
				if (!dnReq.dnFile()) {
					file = null;
				}
			}
		}
		return file;
	}
	
	/**
	 * download a file without thread
	 * @param url
	 * @param l
	 */
	public String dnFileNoThread(String url, OnDnListener l) {
		String file = getCacheFile(url);
		if (!isCached(url)) {
			DnReq dnReq = new DnReq(url, file);
			dnReq.setDnListener(l);
			if (!dnReq.dnFile()) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * stop all download
	 */
	public void stopAll() {
		if (mThreadPoolMain != null) {
			mThreadPoolMain.shutdown();
			// shutdownNow interrupts running tasks, which DnReq checks in its read loop.
			mThreadPoolMain.shutdownNow();
			mThreadPoolMain = null;
		}
		if (mThreadPoolSub != null) {
			mThreadPoolSub.shutdown();
			mThreadPoolSub.shutdownNow();
			mThreadPoolSub = null;
		}
	}
	
	/**
	 * clear all cached files
	 */
	public void clearCacheFile() {
		// Downloads are stopped first. Then every file in the cache directory is deleted, not only
		// the .img files.
		stopAll(); // stop all download
		if (mCachePath != null) {
			File path = new File(mCachePath);
			File[] files = path.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
		synchronized (mCacheFiles) {
			mCacheFiles.clear();
			mTotalSize = 0;
		}
	}
	
	/**
	 * Runs one request, and merges requests for a url that is already in flight.
	 */
	private class DnReqRunnable implements Runnable {
		private DnReq req;
		private OnDnListener l;
		private boolean useCache = true;
		
		public DnReqRunnable(DnReq req, OnDnListener l, boolean cache) {
			this.req = req;
			this.l = l;
			useCache = cache;
		}
		
		@Override
		public void run() {
			boolean urlExisted = false; // url is re downloading
			DnReq d = null;
			
			// check the url is downloading; req is locked before it is listed, so duplicates wait for its result
			synchronized (req) {
			synchronized (mDningReqs) {
				for (int i = 0; i < mDningReqs.size(); i++) {
					d = mDningReqs.get(i);
					if (d.getUrl().equals(req.getUrl())) {
						urlExisted = true;
						break;
					}
				}
				// The request is added even when it is a duplicate, because the removal at the end
				// always runs.
				mDningReqs.add(req);
			}
			
			if (!urlExisted) { // if this url not downloading start
				// The first request for a url holds its own monitor for the whole download, so
				// duplicates can wait on it.
				synchronized (req) {
					if (useCache && isCached(req.getUrl())) { // check cache
						req.setOk(true);
						if (l != null) {
							l.onFinish(req.getUrl(), req.getFile());
						}
					} else if (req != null && req.dnFile()) {
						pushCacheFile(req.getFile());
					}
				}
			} else { // if url re downloading wait
				synchronized (req) {
					// Entering d's monitor waits while d's runnable is still inside its
					// synchronized block; d's result is then copied.
					synchronized (d) {
						req.setOk(d.isOk());
					}
				}
				if (l != null) {
					l.onFinish(req.getUrl(), req.isOk() ? req.getFile() : null);
				}
			}
			}
			
			synchronized (mDningReqs) {
				mDningReqs.remove(req);
			}
		}
	}
	
	/**
	 * initialize data
	 */
	private void init() {
		// Runs once, on the first push. It indexes the files already in the directory, sorted
		// oldest first, so index 0 is always the next to evict.
		if (!mInitialized) {
			mInitialized = true;
			mTotalSize = 0;
			
			File path = new File(mCachePath);
			File[] files = path.listFiles();
			if (files != null && files.length > 0) {
				ArrayList<CacheFileInfo> temp = new ArrayList<CacheFileInfo>();
				for (int i = 0; i < files.length; i++) {
					CacheFileInfo info = new CacheFileInfo();
					info.file = files[i].getAbsolutePath();
					info.lastModified = files[i].lastModified();
					info.fileSize = files[i].length();
					temp.add(info);
					mTotalSize += info.fileSize;
				}
				
				CacheFileInfo[] infos = temp.toArray(new CacheFileInfo[temp.size()]);
				Arrays.sort(infos, new Comparator<CacheFileInfo>() {
					@Override
					public int compare(CacheFileInfo object1, CacheFileInfo object2) {
						return (object1.lastModified == object2.lastModified) ? 0 : (object1.lastModified > object2.lastModified ? 1 : -1);
					}
				});
				synchronized (mCacheFiles) {
					for (int i = 0; i < infos.length; i++) {
						mCacheFiles.add(infos[i]);
					}
				}
			}
		}
	}
	
	/**
	 * clear old files which size >cache size
	 * @param file new cache file
	 */
	private void pushCacheFile(String file) {
		File fl = new File(file);
		if (fl.exists()) {
			synchronized (mCacheFiles) {
			init();
			
			CacheFileInfo info = new CacheFileInfo();
			info.file = fl.getAbsolutePath();
			info.lastModified = fl.lastModified();
			info.fileSize = fl.length();
			synchronized (mCacheFiles) {
				mCacheFiles.add(info);
			}
			mTotalSize += info.fileSize;
			
			// Evicts the oldest files until the total fits, but always keeps the last entry. A
			// single file larger than the limit therefore stays.
			while (mTotalSize > mCacheSize) {
				synchronized (mCacheFiles) {
					if (mCacheFiles.size() > 1) {
						info = mCacheFiles.remove(0);
						mTotalSize -= info.fileSize;
					} else {
						return;
					}
				}
				if (info != null && info.file != null) {
					File f = new File(info.file);
					f.delete();
				}
			}
			}
		}
	}
	
	/**
	 * check the url is cached
	 * @param url
	 * @return
	 */
	public boolean isCached(String url) {
		// Partial data is written to a .tmp file, so only complete downloads count as cached.
		String img = getCacheFile(url);
		return (new File(img)).exists();
	}
	
	/**
	 * construct cached file path from url
	 * @param url
	 * @return
	 */
	protected String getCacheFile(String url) {
		if (url == null) {
			return null;
		}
		String local = mCachePath;
		File dir = new File(local);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name;
		int pos1 = url.lastIndexOf('/');
		if (pos1 == -1) {
			name = url;
		} else {
			name = url.substring(pos1);
		}
		name = name.replace("?", "").replace("&", "").replace("=", "").replace(".", "").replace(":", "");
		name += url.hashCode();
		return local + name + ".img";
	}
	
	private class CacheFileInfo {
		public String file;
		public long lastModified;
		public long fileSize;
	}
}

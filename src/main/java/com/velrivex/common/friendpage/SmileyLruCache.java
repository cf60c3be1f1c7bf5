/*
 * Wraps an LruCache of bitmaps keyed by non-zero resource id, with synchronized add, get and
 * remove. clearCache drops the cache for good: after it, gets return null and adds are ignored.
 */
package com.velrivex.common.friendpage;

import android.graphics.Bitmap;
import android.util.LruCache;

public class SmileyLruCache {
	private int MAXMEMORY;
	private LruCache<Integer, Bitmap> mMemoryCache;

	public SmileyLruCache() {
		MAXMEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// sizeOf is not overridden, so each entry counts as one. The limit is therefore a number
		// of entries: the maximum heap in kilobytes divided by eight.
		mMemoryCache = new LruCache<Integer, Bitmap>(MAXMEMORY / 8);
	}
	public void clearCache(){
		if(mMemoryCache != null){
			if (mMemoryCache.size() > 0) {
				mMemoryCache.evictAll();
			}
			mMemoryCache = null;
		}
	}
	public synchronized void addBitmapToMemoryCache(int key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (mMemoryCache != null && mMemoryCache.get(key) == null) {
			if (key == 0 || bitmap == null)
				return;
			mMemoryCache.put(key, bitmap);
		}
	}

	public synchronized Bitmap getBitmapFromMemoryCache(int key) {
		if (mMemoryCache == null || key == 0)
			return null;
		return mMemoryCache.get(key);
	}

	public synchronized void removeBitmapCache(int key) {
		if (key == 0)
			return;
		if (mMemoryCache != null) {
			// The removed bitmap is recycled, so no view may still be drawing it.
			Bitmap bm = mMemoryCache.remove(key);
			if (bm != null) {
				bm.recycle();
			}
		}
	}
}

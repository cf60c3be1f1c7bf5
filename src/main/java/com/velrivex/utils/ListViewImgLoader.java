/*
 * Loads list-item images off the UI thread and hands each bitmap to a listener on the main looper.
 * loadImage keeps one ImageInfo per distinct image string, shared by all views, and at most one
 * pending CacheImage per viewHash in mLoadingQueue. Three kinds of worker drain that queue: the
 * main loader takes entries starting at mCounter, the cache loader picks entries that DnImg
 * reports as cached, and the fast loader picks entries whose encoded bytes are already in memory.
 * Fetched images are re-encoded into ImageInfo.bytes and kept in mCachedImgs within a byte budget,
 * evicting the oldest first. pause and close set mExited so each worker stops after its current
 * item.
 */
package com.velrivex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.velrivex.utils.dn.DnImg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ListViewImgLoader {
    /**
     * Bound to the main looper so listener callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载线程开始标志
     */
    private boolean mStarted = false;
    /**
     * 加载线程退出标志
     */
    private boolean mExited = false;

    /**
     * 当前加载项目
     */
    private int mCounter = 0;

    /**
     * Byte budget for encoded images held in mCachedImgs; mMemoryCacheUsed is the sum of their
     * byte lengths, and a budget of zero or less turns caching off in loadImage.
     */
    private int mMemoryCacheSize = 10 * 1024 * 1024;
    private int mMemoryCacheUsed = 0;

    /**
     * 需要快速加载缓存列表
     */
    private boolean mNeedFastLoad = false;

    /**
     * How many of the newest queue entries the main loader serves first; see where mCounter is
     * set.
     */
    private int mVisibleCount = 10;

    private DnImg mDnImg = new DnImg();
    private ArrayList<CacheImage> mLoadingQueue = new ArrayList<CacheImage>();

    /**
     * mImages holds every distinct image string ever requested; no method here removes entries
     * from it.
     */
    private ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
    private ArrayList<ImageInfo> mCachedImgs = new ArrayList<ImageInfo>();

    public void loadImage(int viewHash, String image, int bmpSize, DnImg.OnDnImgListener l){
        loadImage(viewHash, image, null, bmpSize, l);
    }

    public void loadImage(int viewHash, String image, Bitmap.Config config, int bmpSize, DnImg.OnDnImgListener l) {
        CacheImage t1, t2;
        int count;
        
        if(image == null) return;
        
        ImageInfo info = null;
        synchronized (mImages) {
            count = mImages.size();
            for (int i = 0; i < count; i++) {
                ImageInfo temp = mImages.get(i);
                // Matching on the string lets repeat requests share cached bytes; the config is
                // only stored when the entry is first created, so later calls cannot change it.
                if (temp.image.equals(image)) {
                    info = temp;
                    break;
                }
            }

            if (info == null) {
                info = new ImageInfo();
                info.image = image;
                info.m_config = config;
                mImages.add(info);
            }
        }

        t2 = null;
        synchronized (mLoadingQueue) {
            count = mLoadingQueue.size();
            for (int i = 0; i < count; i++) {
                t1 = mLoadingQueue.get(i);
                // A recycled view replaces its pending request rather than adding a second, so
                // only its latest image and listener are served.
                if (t1.viewHash == viewHash) {
                    t2 = t1;
                    break;
                }
            }
            if (t2 != null) {
                t2.size = bmpSize;
                t2.info = info;
                t2.listener = l;
                startLoader();
                return;
            }

            t2 = new CacheImage();
            t2.info = info;
            t2.size = bmpSize;
            t2.viewHash = viewHash;
            t2.listener = l;
            mLoadingQueue.add(t2);

            // Points at the oldest of the last mVisibleCount entries so the most recent (likely
            // visible) rows load first; with 25 queued and mVisibleCount 10, mCounter is 15.
            mCounter = mLoadingQueue.size() - mVisibleCount;
            if (mCounter < 0) {
                mCounter = 0;
            }
            startLoader();
            // The fast loader starts only when this image's bytes are already in memory and the
            // last worker had to fetch an image.
            if (info.bytes != null && mNeedFastLoad) {
                startFastLoader();
            }
        }
    }


    /**
     * Stops the loops and frees memory-cached bytes; resume restarts loading for whatever is still
     * queued.
     */
    public void pause() {
        mExited = true;
        clearCache();
    }

    public void resume() {
        mExited = false;
        startLoader();
    }

    public void setVisibleItemCount(int count) {
        mVisibleCount = count;
    }

    public void setMemoryCacheSize(int size) {
        mMemoryCacheSize = size;
    }

    public void clearCache() {
        synchronized (mCachedImgs) {
            for (int i = 0; i < mCachedImgs.size(); i++) {
                // Clearing bytes, not just the list, makes ImageInfo entries still held in mImages
                // fetch again instead of decoding stale memory.
                mCachedImgs.get(i).bytes = null;
            }
            mCachedImgs.clear();
            mMemoryCacheUsed = 0;
        }
    }

    public void close() {
        clearCache();
        synchronized (mLoadingQueue) {
            mLoadingQueue.clear();
        }
        mExited = true;
    }

    private class CacheImage {
        public int viewHash;
        public int size;
        public ImageInfo info;
        public DnImg.OnDnImgListener listener;
    }

    /**
     * 图片信息
     */
    private class ImageInfo {
        public String image;
        /**
         * This default is overwritten by whatever config the first loadImage call passed,
         * including null.
         */
        public Bitmap.Config m_config = Bitmap.Config.RGB_565;
        public byte[] bytes;
    }

    // 主加载线程 从当前加载项目开始按队列加载图片
    private Runnable mLoadThumbRunnable = new Runnable() {
        public void run() {
            do {
                CacheImage img;
                synchronized (mLoadingQueue) {
                    if (mLoadingQueue.size() == 0) {
                        break;
                    }

                    // Other workers may have shrunk the queue since mCounter was set; repeatedly
                    // removing at the same index takes each entry that slides into that slot.
                    if (mCounter >= mLoadingQueue.size()) {
                        mCounter = mLoadingQueue.size() - 1;
                    }

                    img = mLoadingQueue.remove(mCounter);
                }

                ImageInfo info = img.info;
                // Records whether this item needed a fetch, which loadImage uses to decide whether
                // to start the fast loader.
                if (info.bytes == null) {
                    mNeedFastLoad = true;
                } else {
                    mNeedFastLoad = false;
                }

                final CacheImage cacheImg = img;
                final Bitmap bmp = loadImage(img.info, img.size);
                // bmp may be null when loading fails; the listener still gets called, always with
                // null as the second argument.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (cacheImg.listener != null) {
                            cacheImg.listener.onFinish(cacheImg.info.image, null, bmp);
                        }
                    }
                });

                try {
                    // A short sleep between items lets other threads take the queue lock.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } while (!mExited);
            // Checked under the queue lock so a request added after the loop saw an empty queue
            // still gets a loader.
            synchronized (mLoadingQueue) {
                mStarted = false;
                if (!mExited && mLoadingQueue.size() > 0) {
                    startLoader();
                }
            }
        }
    };

    private boolean mCacheLoadStarted = false;
    // 加载已在磁盘缓存中的图片
    private Runnable mCacheLoadRunnable = new Runnable() {
        public void run() {
            do {
                CacheImage img;
                synchronized (mLoadingQueue) {
                    if (mLoadingQueue.size() == 0) {
                        break;
                    }

                    if (mCounter >= mLoadingQueue.size()) {
                        mCounter = mLoadingQueue.size() - 1;
                    }

                    img = null;
                    // Scans circularly from just after mCounter; with 5 entries and mCounter 3 it
                    // checks 4, 0, 1, 2, 3 and ends the thread if none is cached.
                    int count = mCounter;
                    CacheImage temp;
                    for (int i = 0; i < mLoadingQueue.size(); i++) {
                        count = (count + 1) % mLoadingQueue.size();
                        temp = mLoadingQueue.get(count);
                        if (mDnImg.isCached(temp.info.image)) {
                            img = mLoadingQueue.remove(count);
                            break;
                        }
                    }

                    if (img == null) {
                        break;
                    }
                }

                ImageInfo info = img.info;
                if (info.bytes == null) {
                    mNeedFastLoad = true;
                } else {
                    mNeedFastLoad = false;
                }

                final CacheImage cacheImg = img;
                final Bitmap bmp = loadImage(img.info, img.size);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (cacheImg.listener != null) {
                            cacheImg.listener.onFinish(cacheImg.info.image, null, bmp);
                        }
                    }
                });

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } while (!mExited);
            mCacheLoadStarted = false;
        }
    };

    private boolean mFastLoadStarted = false;
    // 加载已在内存缓存中的图片
    private Runnable mFastLoadRunnable = new Runnable() {
        public void run() {
            CacheImage img = null;
            do {
                synchronized (mLoadingQueue) {
                    if (mLoadingQueue.size() == 0) {
                        break;
                    }

                    if (mCounter >= mLoadingQueue.size()) {
                        mCounter = mLoadingQueue.size() - 1;
                    }

                    // Same circular scan as the cache loader, but for entries whose bytes are
                    // already in memory.
                    int count = mCounter;
                    for (int i = 0; i < mLoadingQueue.size(); i++) {
                        count = (count + 1) % mLoadingQueue.size();
                        img = mLoadingQueue.get(count);
                        if (img.info.bytes != null) {
                            mLoadingQueue.remove(count);
                            break;
                        }
                    }

                    // If no entry matched, img is the last one examined and still has no bytes,
                    // which ends this thread.
                    if (img.info.bytes == null) {
                        break;
                    }
                }

                final CacheImage cacheImg = img;
                final Bitmap bmp = loadImage(img.info, img.size);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (cacheImg.listener != null) {
                            cacheImg.listener.onFinish(cacheImg.info.image, null, bmp);
                        }
                    }
                });

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } while (!mExited);
            mFastLoadStarted = false;
        }
    };

    private Bitmap loadImage(ImageInfo info, int size) {
        try {
            // Every load waits 50 ms first, including decodes of memory-cached bytes.
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        Bitmap bmp = null;
        if (info.bytes != null) {
            bmp = BitmapFactory.decodeByteArray(info.bytes, 0, info.bytes.length);
        } else {
            // Images not in memory are fetched through DnImg at the requested size and stored
            // config.
            bmp = mDnImg.dnImg(info.image, size, info.m_config);
            if (bmp != null && bmp.getHeight() > 0
                    && bmp.getWidth() > 0) {

                if (mMemoryCacheSize > 0) {
                    // Evicts oldest entries until usage is within budget; this runs before the new
                    // entry is added, so the total can exceed the budget by that entry's size.
                    while (mMemoryCacheUsed > mMemoryCacheSize && mCachedImgs.size() > 0) {
                        ImageInfo cacheInfo;
                        synchronized (mCachedImgs) {
                            if (mCachedImgs != null && mCachedImgs.size() > 0) {
                                cacheInfo = mCachedImgs.get(0);
                                if (cacheInfo != null && cacheInfo.bytes != null) {
                                    mMemoryCacheUsed -= cacheInfo.bytes.length;
                                    cacheInfo.bytes = null;
                                }
                                mCachedImgs.remove(0);
                            }
                        }
                    }

                    // ARGB_8888 bitmaps are stored as PNG, which keeps alpha; other configs are
                    // stored as JPEG at quality 100.
                    if (bmp.getConfig() == Bitmap.Config.ARGB_8888) {
                        try {
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.PNG, 100,
                                    os);
                            info.bytes = os.toByteArray();
                            os.close();
                        } catch (IOException e) {
                        }
                    } else {
                        try {
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100,
                                    os);
                            info.bytes = os.toByteArray();
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                    synchronized (mCachedImgs) {
                        mMemoryCacheUsed += info.bytes.length;
                        mCachedImgs.add(info);
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Each call also tries to start the cache loader, even if the main loader is already running.
     */
    private void startLoader() {
        synchronized (mLoadingQueue) {
            if (!mStarted) {
                new Thread(mLoadThumbRunnable).start();
                mStarted = true;
            }
        }

        startCacheLoader();
    }

    /**
     * The flag is cleared by the thread itself when its loop ends.
     */
    private void startCacheLoader() {
        if (!mCacheLoadStarted) {
            new Thread(mCacheLoadRunnable).start();
            mCacheLoadStarted = true;
        }
    }

    private void startFastLoader() {
        if (!mFastLoadStarted) {
            new Thread(mFastLoadRunnable).start();
            mFastLoadStarted = true;
        }
    }
}

/*
 * Shows a list of image paths or http(s) URLs one at a time, with optional timed autoplay and a
 * horizontal swipe to step between them. A switch copies the current display into an overlay view
 * and slides the overlay and the display sideways, then shows the bitmap for the new index.
 * Bitmaps come from a small cache of JPEG bytes. On a miss, the current and next entries are
 * queued for a background decode thread, a second background thread downloads URLs to local files,
 * and decoded results are posted back to the main thread. mCurIndex, mImages and mStoping are read
 * by the UI thread and by both worker threads.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;

import java.util.ArrayList;

public class ImgScroller extends FrameLayout {
    /**
     * Container for the progress bar and the shown image; it receives touches and is the view slid
     * in during a switch.
     */
    private FrameLayout mDispView;
    public RoundedImageView mShowView;
    /**
     * Overlay above mDispView that holds a copy of the old image while it slides out.
     */
    public RoundedImageView mAnimView;
    private ProgressBar mProgressBar;
    private View.OnClickListener mOnClickListener;
    /**
     * Size passed to ImageUtils.decodeFile when a local file is decoded.
     */
    private int mPicSize = 640;
    private boolean mDown;      // 是否是按下事件
    private int mOx;           // 按下事件x坐标
    /**
     * Index into mImages of the image being shown; next and prev wrap it around the list size.
     */
    private int mCurIndex = 0;
    private OnImageSwitchListener mImageSwitchListener;

    private DnFile dnFile = new DnFile();

    /**
     * True between play() and stop(); the timer and the touch handler repost autoplay only while
     * it is set.
     */
    private boolean mPlaying = false;
    /**
     * Set on ACTION_DOWN and cleared when a swipe moves more than 10 scaled pixels; if it is still
     * set on ACTION_UP, the touch counts as a click.
     */
    private boolean mIsPress;
    /**
     * Milliseconds between autoplay steps, and also the delay before autoplay resumes after a
     * touch.
     */
    private int mInterval = 4000;

    /**
     * Bound to the looper of the thread that builds the view; it runs mPlayRunnable.
     */
    private Handler mHandler = new Handler();

    public interface OnImageSwitchListener {
        /**
         * Receives the list size and the new index after each next or prev.
         */
        void onSwitch(int count, int current);
    }

    /**
     * One entry in the list. addImages and setImages set exactly one of imgUrl or localImg, and a
     * download later fills localImg for URL entries. loaded marks that the download thread has
     * claimed the entry, whether or not a download was needed.
     */
    private class ImageInfo {
        public String imgUrl;
        public String localImg;
        public boolean loaded = false;
    }

    private ArrayList<ImageInfo> mImages = new ArrayList<>();

    private boolean mDisallowInterceptTouchEvent = false;

    /**
     * Set by play and cleared by stop; while false, doAnimation does nothing and touches do not
     * start a swipe.
     */
    public boolean mIsCanScroll = false;

    // 组件初始化
    private void initialize(Context context) {
        // Builds the views in drawing order: mDispView fills this view and holds a centred
        // progress bar under the full-size image view.
        this.setBackgroundColor(0xFFF0F0F0);

        FrameLayout.LayoutParams params;

        // 内容显示
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mDispView = new FrameLayout(context);
        this.addView(mDispView, params);

        mDispView.setClickable(true);
        // mOnTouchListener handles swipes and taps and pauses autoplay during a touch.
        mDispView.setOnTouchListener(mOnTouchListener);

        // 等待图像
        params = new FrameLayout.LayoutParams(Utils.getRealPixel2(30),
                Utils.getRealPixel2(30));
        params.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(context);
        mDispView.addView(mProgressBar, params);

        // 图像显示
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mShowView = new RoundedImageView(context);
        mShowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDispView.addView(mShowView, params);

        // 动画显示
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mAnimView = new RoundedImageView(context);
        // Added to this view after mDispView, so it draws on top of it.
        this.addView(mAnimView, params);
    }

    public void setScaleType(ImageView.ScaleType type) {
        mShowView.setScaleType(type);
    }

    public void disallowInterceptTouchEvent(boolean disallow) {
        mDisallowInterceptTouchEvent = disallow;
    }

    public void setOnImageSwitchListener(OnImageSwitchListener l) {
        mImageSwitchListener = l;
    }

    /**
     * Replaces View's own click handling; the listener is called only from mOnTouchListener, on
     * ACTION_UP while mIsPress is still set, and receives this view.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public void setCornerRadius(int radius) {
    }

    /**
     * Appends entries after the existing ones and sorts each non-null string into URL or local
     * path using isUrl. A null array or null elements are skipped.
     */
    public void addImages(String[] imgs) {
        if (imgs == null)
            return;

        for (int i = 0; i < imgs.length; ++i) {
            String img = imgs[i];
            if (img != null) {
                ImageInfo imgInfo = new ImageInfo();
                if (isUrl(img)) {
                    imgInfo.imgUrl = img;
                } else {
                    imgInfo.localImg = img;
                }
                mImages.add(imgInfo);
            }
        }

        // May set null on a cache miss; onLoadComplete fills the view once the background decode
        // finishes.
        mShowView.setImageBitmap(getImageBitmap());
    }


    /**
     * Replaces the list unless it matches the current one, then shows the entry at mCurIndex.
     */
    public void setImages(String[] imgs) {
        if (imgs == null)
            return;

        // if items are not changed, then stop operation
        if (mImages.size() > 0 && mImages.size() == imgs.length) {
            int equalCount = 0;
            for (int i = 0; i < imgs.length; ++i) {
                String imgInput = imgs[i];
                String imgUrl = mImages.get(i).imgUrl;
                String imgLocal = mImages.get(i).localImg;
                if ((imgInput != null && imgInput.length() > 0)
                        && (imgUrl != null && imgUrl.length() > 0) &&
                        imgInput.equals(imgUrl)) {
                    equalCount++;
                }

                if ((imgInput != null && imgInput.length() > 0)
                        && (imgLocal != null && imgLocal.length() > 0) &&
                        imgInput.equals(imgLocal)) {
                    equalCount++;
                }
            }

            if (equalCount == imgs.length) {
                return;
            }
        }

        // mCurIndex is kept unless it is now past the end.
        synchronized (mImages) {
            // The cache and the decode queue match entries by object identity, so entries from the
            // old list are never shown again. Null strings are skipped, so the list can end up
            // shorter than imgs.
            mImages.clear();

            for (int i = 0; i < imgs.length; ++i) {
                String img = imgs[i];
                if (img != null) {
                    ImageInfo imgInfo = new ImageInfo();
                    if (isUrl(img)) {
                        imgInfo.imgUrl = img;
                    } else {
                        imgInfo.localImg = img;
                    }
                    mImages.add(imgInfo);
                }
            }
        }
        if (mCurIndex >= mImages.size())
            mCurIndex = 0;

        mShowView.setImageBitmap(getImageBitmap());
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    int aniDuration = 300;

    public void setAniDuration(int duration) {
        aniDuration = duration;
    }

    /**
     * The first step runs after mInterval ms, and mPlayRunnable reposts itself while playing. A
     * second call while playing does nothing.
     */
    public void play() {
        if (!mPlaying) {
            mIsCanScroll = true;
            mPlaying = true;
            mProgressBar.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mPlayRunnable, mInterval);
        }
    }

    /**
     * Cancels the pending step and turns swiping off until play is called again.
     */
    public void stop() {
        mHandler.removeCallbacks(mPlayRunnable);
        mProgressBar.setVisibility(View.GONE);
        mPlaying = false;
        mIsCanScroll = false;
    }

    /**
     * mStoping stops the play timer, the touch handler's reposting and both worker loops. The
     * image views are then detached and their bitmaps cleared.
     */
    public void close() {
        mHandler.removeCallbacks(mPlayRunnable);
        mStoping = true;

        mDispView.removeView(mShowView);
        mShowView.setImageBitmap(null);

        this.removeView(mAnimView);
        mAnimView.setImageBitmap(null);
    }

    /**
     * Wraps forward, e.g. size 3 and index 2 gives 0. doAnimation runs before the new bitmap is
     * set so that it copies the old image.
     */
    public void next() {
        int size = mImages.size();
        if (size == 0)
            return;

        mCurIndex = (mCurIndex + 1) % size;
        doAnimation(true);
        mShowView.setImageBitmap(getImageBitmap());
        if (mImageSwitchListener != null) {
            mImageSwitchListener.onSwitch(size, mCurIndex);
        }
    }

    public void prev() {
        int size = mImages.size();
        if (size == 0)
            return;

        // Adding size before the modulo keeps the result non-negative: index 0 of 3 gives (0 + 3 -
        // 1) % 3 = 2.
        mCurIndex = (mCurIndex + size - 1) % size;
        doAnimation(false);
        mShowView.setImageBitmap(getImageBitmap());

        if (mImageSwitchListener != null) {
            mImageSwitchListener.onSwitch(size, mCurIndex);
        }
    }

    public ImgScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ImgScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImgScroller(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Draws what mDispView shows now into a bitmap on mAnimView. That overlay then slides out by
     * one width while mDispView, which is about to show the new image, slides in from the opposite
     * side. next=true moves content left; false negates w so it moves right. When scrolling is off
     * or the view has no size yet, nothing is animated and the image just changes.
     */
    private void doAnimation(boolean next) {
        if (!mIsCanScroll)
            return;

        int w = mDispView.getWidth();
        int h = mDispView.getHeight();

        if (w <= 0 || h <= 0) {
            return;
        }

        final Bitmap bmp = Bitmap.createBitmap(w,
                h, Bitmap.Config.ARGB_8888);
        if (bmp == null) {
            return;
        }

        Canvas canvas = new Canvas(bmp);
        mDispView.draw(canvas);
        mAnimView.setImageBitmap(bmp);
        mAnimView.setVisibility(View.VISIBLE);

        if (!next) {
            w = -w;
        }

        // 动画隐藏
        AnimationSet as = new AnimationSet(false);
        // For w=1080 the overlay moves from 0 to -1080 while the display enters from 1080; for
        // prev both signs flip.
        Animation a = new TranslateAnimation(0, -w, 0, 0);
        a.setDuration(aniDuration);
        a.setFillAfter(false);
        a.setFillBefore(false);

        // A factor of 0.5 accelerates more gently than the default of 1.0.
        AccelerateInterpolator interpolator = new AccelerateInterpolator(0.5f);
        a.setInterpolator(interpolator);

        as.addAnimation(a);

        mAnimView.startAnimation(as);

        as.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Hides the overlay and frees the copy once it has slid out.
            public void onAnimationEnd(Animation animation) {
                mAnimView.setVisibility(View.GONE);
                mAnimView.setImageBitmap(null);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        });

        // 动画显示
        as = new AnimationSet(false);
        a = new TranslateAnimation(w, 0, 0, 0);
        a.setDuration(aniDuration);
        a.setFillAfter(false);
        a.setFillBefore(false);

        interpolator = new AccelerateInterpolator(0.5f);
        a.setInterpolator(interpolator);

        as.addAnimation(a);

        as.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mAnimView.setVisibility(View.GONE);
                mAnimView.setImageBitmap(null);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        });

        // Both animations use aniDuration, so the two views move together.
        mDispView.startAnimation(as);
    }

    /**
     * Returns the cached bitmap for mCurIndex, or null when the index is out of range or the entry
     * is not cached. A miss queues the current and next entries for decoding and starts the
     * downloader, and the result arrives later through onLoadComplete.
     */
    private Bitmap getImageBitmap() {
        if (mCurIndex < 0 || mCurIndex >= mImages.size()) {
            return null;
        }

        ImageInfo img = mImages.get(mCurIndex);
        if (img == null) {
            return null;
        }

        // 尝试从缓存获得
        Bitmap bmp = getCachedImage(img);

        if (bmp == null) {
            // 加载图像
            loadImage(img, mCurIndex);
            cacheNextImage();
            startNetLoader();
        }

        return bmp;
    }

    // 缓存下一个图像
    private void cacheNextImage() {
        // Wraps, so the last entry prefetches the first; mImages is not empty here because
        // mCurIndex passed the range check.
        int nextIndex = (mCurIndex + 1) % mImages.size();
        ImageInfo img = mImages.get(nextIndex);
        loadImage(img, nextIndex);
    }

    // 图像加载完成
    private void onLoadComplete(Bitmap bmp, ImageInfo img, int index) {
        // Runs on the main thread. The result is always cached, but it is shown only if the user
        // is still on that index and the slot still holds the same entry, since setImages may have
        // replaced the list meanwhile.
        pushCacheImage(bmp, img);
        if (index == mCurIndex && index < mImages.size() && mImages.get(index) == img) {
            mShowView.setImageBitmap(bmp);
        }
    }

    /**
     * A decoded image kept as JPEG bytes and found by ImageInfo identity.
     */
    private class CacheImage {
        public byte[] jpgBytes;
        public ImageInfo img;
    }

    /**
     * Holds at most three entries, oldest first.
     */
    private ArrayList<CacheImage> mCachedImgs = new ArrayList<>();

    private void pushCacheImage(Bitmap bmp, ImageInfo img) {
        if (bmp == null || img == null)
            return;

        CacheImage cacheImg = new CacheImage();
        cacheImg.img = img;

        // 保持jpg图像
        cacheImg.jpgBytes = ImageUtils.bitmap2JpgBytes(bmp, 90);
        if (cacheImg.jpgBytes != null) {
            synchronized (mCachedImgs) {
                for (int i = 0; i < mCachedImgs.size(); ++i) {
                    CacheImage temp = mCachedImgs.get(i);
                    // An entry that is already cached is left as it is, so the list never holds
                    // duplicates.
                    if (temp.img == cacheImg.img) {
                        return;
                    }
                }

                // 删除最老的
                if (mCachedImgs.size() >= 3) {
                    mCachedImgs.remove(0);
                }

                // push back the newest
                mCachedImgs.add(cacheImg);
            }
        }
    }

    /**
     * Decodes a new bitmap from the cached bytes on every call. An out-of-memory error during the
     * decode is treated as a miss, which makes the caller reload.
     */
    private Bitmap getCachedImage(ImageInfo img) {
        if (img == null)
            return null;

        Bitmap bmp = null;
        synchronized (mCachedImgs) {
            for (int i = 0; i < mCachedImgs.size(); ++i) {
                CacheImage cacheImg = mCachedImgs.get(i);
                if (cacheImg.img == img) {
                    if (cacheImg.jpgBytes != null) {
                        try {
                            bmp = BitmapFactory.decodeByteArray(cacheImg.jpgBytes,
                                    0, cacheImg.jpgBytes.length);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            bmp = null;
                        }
                    }
                    break;
                }
            }
        }

        return bmp;
    }

    /**
     * Runs on mHandler's thread: it advances one image and reposts itself every mInterval ms while
     * playing and not closed.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.i("aaa", "run");
            next();

            if (mPlaying && !mStoping) {
                mHandler.postDelayed(mPlayRunnable, mInterval);
            }
        }
    };

    /**
     * Prevents a second download thread from starting; the thread clears it when it ends.
     */
    private boolean mNetLoading = false;

    /**
     * Download thread: it keeps claiming the first entry not yet marked loaded and downloads URL
     * entries through DnFile to a local path. If the entry is the current or next image, it is
     * queued for decoding. The loop ends when every entry is claimed, the list is empty or close
     * was called.
     */
    private Runnable mNetLoadRunnable = new Runnable() {
        @Override
        public void run() {
            while (mImages != null && mImages.size() != 0 && !mStoping) {
                ImageInfo img = null;
                int index = -1;

                // find the next image to load
                synchronized (mImages) {
                    int size = mImages.size();
                    for (int i = 0; i < size; ++i) {
                        ImageInfo temp = mImages.get(i);
                        if (!temp.loaded) {
                            // Marking the entry under the lock before downloading means no entry
                            // is claimed twice. Local-path entries are claimed too, but they need
                            // no download.
                            temp.loaded = true;
                            img = temp;
                            index = i;
                            break;
                        }
                    }
                }

                if (img == null)
                    break;

                if (img.localImg == null && img.imgUrl != null) {
                    String localImg = dnFile.dnFile(img.imgUrl);
                    if (localImg != null) {
                        img.localImg = localImg;
                        int size = mImages.size();
                        // Only the visible slot and the next one are decoded at once; for
                        // mCurIndex 2 of 3, that is indexes 2 and 0. Other entries are decoded
                        // when getImageBitmap reaches them.
                        if (size > 0 && (index == mCurIndex ||
                                index == (mCurIndex + 1) % size)) {

                            loadImage(img, index);
                        }
                    }
                }
            }

            mNetLoading = false;
        }
    };

    private void startNetLoader() {
        if (!mNetLoading) {
            mNetLoading = true;
            new Thread(mNetLoadRunnable).start();
        }
    }

    private boolean mStoping = false;

    private boolean mLoading = false;

    /**
     * A pending decode: the entry plus the index it had when it was queued, which onLoadComplete
     * checks against mCurIndex.
     */
    private static class LoadQueueInfo {
        public ImageInfo img;
        public int index;
    }

    private ArrayList<LoadQueueInfo> mQueueList = new ArrayList<>();

    /**
     * Decode thread: it takes queued entries oldest first, decodes the local file at mPicSize and
     * posts the bitmap to the main looper. mLoading is cleared under the queue lock when the queue
     * is empty. So loadImage either sees it set and its item is picked up by this thread, or it
     * starts a new thread.
     */
    private Runnable mLoaderRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                LoadQueueInfo info = null;

                // get one from que
                synchronized (mQueueList) {
                    if (mQueueList.size() == 0) {
                        mLoading = false;
                        return;
                    }
                    info = mQueueList.get(0);
                    mQueueList.remove(0);
                }

                if (info == null) {
                    continue;
                }

                // A URL entry that is not downloaded yet has no local file and is dropped here;
                // the download thread queues it again once the file exists.
                if (info.img.localImg != null) {
                    final Bitmap bmp = ImageUtils.decodeFile(
                            info.img.localImg, mPicSize, false);

                    final ImageInfo img = info.img;
                    final int index = info.index;

                    // call back on uithread
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadComplete(bmp, img, index);
                        }
                    });
                }

                if (mStoping)
                    break;
            }

            mLoading = false;
        }
    };

    /**
     * Queues an entry for decoding and moves it to the back if it is already queued. When three
     * entries are waiting, the oldest is dropped, e.g. [A,B,C] plus D gives [B,C,D]. Starts the
     * decode thread if none is running.
     */
    public void loadImage(ImageInfo img, int index) {
        if (img == null)
            return;

        LoadQueueInfo info = new LoadQueueInfo();
        info.img = img;
        info.index = index;

        synchronized (mQueueList) {
            // check the list and remove the item
            for (int i = 0; i < mQueueList.size(); ++i) {
                if (mQueueList.get(i).img == img) {
                    mQueueList.remove(i);
                    break;
                }
            }

            // que has max size
            if (mQueueList.size() >= 3) {
                mQueueList.remove(0);
            }
            mQueueList.add(info);

            if (!mLoading) {
                mLoading = true;
                new Thread(mLoaderRunnable).start();
            }
        }
    }

    /**
     * Drops pending decodes only; the image list and the cache stay as they are.
     */
    public void clearImages() {
        synchronized (mQueueList) {
            mQueueList.clear();
        }
    }

    private boolean isUrl(String str) {
        return str.startsWith("http://") || str.startsWith("https://");
    }

    /**
     * A horizontal move of more than 20 scaled pixels from the down position triggers one prev
     * (finger moves right) or next (finger moves left), and the parent is asked to stop
     * intercepting. Swipes work only while playing.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            int action = ev.getAction();

            int x = (int) ev.getX();

            if (action == MotionEvent.ACTION_DOWN) {
                // Autoplay is paused for the whole touch and posted again on ACTION_UP or
                // ACTION_CANCEL.
                mHandler.removeCallbacks(mPlayRunnable);
                mIsPress = true;

                // With mDown false, moves are ignored for the rest of this touch.
                if (!mIsCanScroll || !mPlaying) {

                    Log.i("mIsCanScroll", "mIsCanScroll");
                    mDown = false;

                } else {
                    mDown = true;
                    mOx = x;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (mDown) {
                    int dx = x - mOx;
                    if (dx > Utils.getRealPixel(20)) {
                        prev();
                        // Clearing mDown limits each touch to one switch.
                        mDown = false;
                        getParent().requestDisallowInterceptTouchEvent(true);

                    } else if (dx < -Utils.getRealPixel(20)) {
                        next();
                        mDown = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }


                    if (Math.abs(dx) > Utils.getRealPixel(10)) {
                        mIsPress = false;
                    }

                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (mPlaying && !mStoping)
                    mHandler.postDelayed(mPlayRunnable, mInterval);
            } else if (action == MotionEvent.ACTION_UP) {
                if (mPlaying && !mStoping)
                    mHandler.postDelayed(mPlayRunnable, mInterval);

                // Still set means no swipe moved more than 10 scaled pixels, so the touch counts
                // as a tap.
                if (mIsPress) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(ImgScroller.this);
                    }
                }
            }

            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    };


    /**
     * Only logs the action before the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("ACTION_DOWN", "ACTION_DOWN-ImgScroller");
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Log.i("ACTION_DOWN", "ACTION_UP-ImgScroller");
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            Log.i("ACTION_DOWN", "ACTION_MOVE-ImgScroller");
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Goes back to the first image with autoplay stopped; unlike stop, it leaves mIsCanScroll and
     * the progress bar unchanged. The view is cleared first, so on a cache miss it stays empty
     * until the load completes.
     */
    public void doinit() {
        mHandler.removeCallbacks(mPlayRunnable);
        mCurIndex = 0;

        mPlaying = false;

        mShowView.setImageBitmap(null);

        mShowView.setImageBitmap(getImageBitmap());

    }

}

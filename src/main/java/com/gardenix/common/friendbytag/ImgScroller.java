/*
 * Shows images from a list of URLs or local paths one at a time, with timed auto-advance,
 * horizontal swipes and a slide transition between images. Asking for the current image returns a
 * cached copy or queues decodes of the current and next image. A loader thread decodes local files
 * from a queue of at most three and posts each result to the main thread. A separate network
 * thread downloads URL images to local files and queues the ones for the current or next position.
 * Decoded results are kept as JPEG bytes in a three-entry cache matched by ImageInfo identity.
 * close sets mStoping, which is never cleared, and this ends auto-advance and both threads for
 * this instance.
 */
package com.gardenix.common.friendbytag;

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
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.ImageUtils;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnFile;

import java.util.ArrayList;

public class ImgScroller extends FrameLayout {
    /**
     * Size passed to ImageUtils.decodeFile when a local image is decoded.
     */
    private int mPicSize = 640;
    /**
     * Holds the progress bar and mShowView and is the layer that slides in. mAnimView sits above
     * it in this layout and carries the snapshot that slides out.
     */
    private FrameLayout mDispView;
    public RoundedImageView mShowView;
    public RoundedImageView mAnimView;
    private ProgressBar mProgressBar;
    /**
     * Index into mImages of the image on show. next and prev wrap it, and setImages resets it to 0
     * if it falls outside the list.
     */
    private int mCurIndex = 0;
    private OnImageSwitchListener mImageSwitchListener;
    private DnFile dnFile = new DnFile();
    private boolean mPlaying = false;
    /**
     * Milliseconds between automatic advances. It is also the delay before the first advance after
     * play and after a touch is released.
     */
    private int mInterval = 4000;
    private Handler mHandler = new Handler();
    private OnClickListener mOnClickListener;
    /**
     * Locked by the network thread while it claims entries, and by setImages while it rebuilds the
     * list.
     */
    private ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
    private boolean mDisallowInterceptTouchEvent = false;
    /**
     * Swipes only take effect while this is true. play sets it and stop clears it.
     */
    public boolean mIsCanScroll = false;

    /**
     * Posted on mHandler. It advances one image and posts itself again while playing and not
     * closed, which is how auto-advance keeps going.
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
            if (mPlaying && !mStoping)
                mHandler.postDelayed(mPlayRunnable, mInterval);
        }

    };

    public interface OnImageSwitchListener {
        void onSwitch(int count, int pos);
    }

    /**
     * Pairs an image with the index it had when queued. onLoadComplete uses that index to check
     * whether the user is still on that image.
     */
    private static class LoadQueueInfo {
        public ImageInfo img;
        public int index;
    }

    /**
     * At first only one of imgUrl or localImg is set. localImg is filled once a download succeeds.
     * loaded means the network thread has claimed the entry, not that it was decoded.
     */
    private class ImageInfo {
        public String imgUrl;
        public String localImg;
        public boolean loaded = false;
    }

    private class CacheImage {
        public ImageInfo img;
        public byte[] jpgBytes;
    }

    /**
     * Holds at most three entries. The oldest is dropped first when a new one is added.
     */
    private ArrayList<CacheImage> mCachedImgs = new ArrayList<CacheImage>();
    /**
     * True while a network thread is running, so startNetLoader starts at most one at a time.
     */
    private boolean mNetLoading = false;
    /**
     * Each pass claims the first unclaimed entry under the list lock and stops when none is left,
     * when the list is empty or after close. Entries that already have a local path are only
     * claimed. A failed download leaves the entry claimed, so this thread does not try it again.
     */
    private Runnable mNetLoadRunnable = new Runnable() {

        @Override
        public void run() {
            while (true) {
                if (mImages == null || mImages.size() == 0 || mStoping) {
                    break;
                }
                ImageInfo imgInfo = null;
                int index = -1;
                synchronized (mImages) {
                    final int len = mImages.size();
                    for (int i = 0; i < len; i++) {
                        ImageInfo info = mImages.get(i);
                        if (!info.loaded) {
                            info.loaded = true;
                            imgInfo = info;
                            index = i;
                            break;
                        }
                    }
                }
                if (imgInfo == null)
                    break;

                if (imgInfo.localImg == null && imgInfo.imgUrl != null) {
                    // 先下载到本地
                    String localImg = dnFile.dnFile(imgInfo.imgUrl);
                    if (localImg != null) {
                        imgInfo.localImg = localImg;
                    } else {
                        continue;
                    }

                    final int size = mImages.size();
                    // A decode is queued only if the downloaded image is at the current or next
                    // position. For example, with 5 images and mCurIndex 4, only indices 4 and 0
                    // are queued. Others wait until getImageBitmap asks for them.
                    if (size == 0 || (index != mCurIndex && index != (mCurIndex + 1) % size))
                        continue;

                    loadImage(imgInfo, index);
                }
            }
            mNetLoading = false;
        }

    };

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
     * Adds children in drawing order: the progress bar, then mShowView over it, then mAnimView
     * above mDispView. The spinner shows through while mShowView has no bitmap.
     */
    private void initialize(Context context) {

        setBackgroundColor(0xFFF0F0F0);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mDispView = new FrameLayout(context);
        addView(mDispView, lp);
        mDispView.setClickable(true);
        mDispView.setOnTouchListener(mOnTouchListener);

        LayoutParams lpProg = new LayoutParams(Utils.getRealPixel2(30),
                Utils.getRealPixel2(30));
        lpProg.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(context);
        mDispView.addView(mProgressBar, lpProg);

        LayoutParams lpImg = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShowView = new RoundedImageView(context);
        mShowView.setCornerRadius(15);
        mShowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDispView.addView(mShowView, lpImg);

        LayoutParams lpImg2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mAnimView = new RoundedImageView(context);
        addView(mAnimView, lpImg2);

    }

    public void setScaleType(ImageView.ScaleType st) {
        mShowView.setScaleType(st);
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        mImageSwitchListener = listener;
    }

    public void disallowInterceptTouchEvent(boolean b) {
        mDisallowInterceptTouchEvent = b;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setCornerRadius(int radius) {
        mShowView.setCornerRadius(15);
    }

    /**
     * Appends the non-null paths, each taken as a URL or a local path. It then shows the current
     * image, which starts loading if it is not cached.
     */
    public void addImages(String[] imgPath) {

        if (imgPath == null)
            return;

        for (int i = 0; i < imgPath.length; i++) {
            String path = imgPath[i];
            if (path == null)
                continue;

            ImageInfo imageInfo = new ImageInfo();
            if (isUrl(path)) {
                imageInfo.imgUrl = path;
            } else {
                imageInfo.localImg = path;
            }

            mImages.add(imageInfo);
        }

        mShowView.setImageBitmap(getImageBitmap());
    }

    public void setImages(String[] imgPath) {

        if (imgPath == null)
            return;

        // The list is left alone when it has the same length and every position already holds the
        // same path. For example, existing [a, b] and new [a, b] give equalCount 2, so the method
        // returns.
        if (mImages.size() > 0 && mImages.size() == imgPath.length) {
            int equalCount = 0;
            for (int i = 0; i < imgPath.length; i++) {
                final String path = imgPath[i];
                final String imgUrl = mImages.get(i).imgUrl;
                final String localImg = mImages.get(i).localImg;
                if (path != null && path.length() > 0 && imgUrl != null && imgUrl.length() > 0 && path.equals(imgUrl)) {
                    equalCount++;
                }
                if (path != null && path.length() > 0 && localImg != null && localImg.length() > 0 && path.equals(localImg)) {
                    equalCount++;
                }
            }
            if (equalCount == imgPath.length)
                return;
        }

        // mCurIndex is kept unless it falls outside the new list. The cache matches entries by
        // object identity, so new ImageInfo objects never hit old cached bytes.
        synchronized (mImages) {
            mImages.clear();
            for (int i = 0; i < imgPath.length; i++) {
                String path = imgPath[i];
                if (path == null)
                    continue;

                ImageInfo imageInfo = new ImageInfo();
                if (isUrl(path)) {
                    imageInfo.imgUrl = path;
                } else {
                    imageInfo.localImg = path;
                }

                mImages.add(imageInfo);
            }
        }
        // Null paths are skipped, so the new list can be shorter than imgPath.
        if (mCurIndex >= mImages.size())
            mCurIndex = 0;

        mShowView.setImageBitmap(getImageBitmap());
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Repeated calls do nothing while playing. The first advance comes after mInterval, not at
     * once.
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
     * Cancels any pending advance and turns swipes off.
     */
    public void stop() {
        mHandler.removeCallbacks(mPlayRunnable);
        mProgressBar.setVisibility(View.GONE);
        mPlaying = false;
        mIsCanScroll = false;
    }

    private boolean mStoping = false;

    /**
     * Drops both image views and their bitmaps and sets mStoping. After this, the play runnable
     * does not repost itself and both worker threads stop after their current item.
     */
    public void close() {
        mHandler.removeCallbacks(mPlayRunnable);
        mStoping = true;
        mDispView.removeView(mShowView);
        mShowView.setImageBitmap(null);
        removeView(mAnimView);
        mAnimView.setImageBitmap(null);
    }

    /**
     * Wraps forward; with 3 images, index 2 goes to 0. The animation snapshots the old content
     * before the new bitmap is set, so the old image is the one that slides away.
     */
    public void next() {
        int count = mImages.size();
        if (count == 0)
            return;

        mCurIndex = (mCurIndex + 1) % count;

        doAnimation(true);
        mShowView.setImageBitmap(getImageBitmap());

        if (mImageSwitchListener != null)
            mImageSwitchListener.onSwitch(count, mCurIndex);
    }

    public void prev() {
        int count = mImages.size();
        if (count == 0)
            return;

        // Adding count keeps the value non-negative; with 3 images, index 0 goes to 2.
        mCurIndex = (mCurIndex + count - 1) % count;

        doAnimation(false);
        mShowView.setImageBitmap(getImageBitmap());

        if (mImageSwitchListener != null)
            mImageSwitchListener.onSwitch(count, mCurIndex);
    }

    /**
     * Draws mDispView as it is now into a bitmap on mAnimView. That snapshot moves by x while
     * mDispView comes in from -x, both over 300 ms. Going forward, x is -w: the old image leaves
     * to the left and the new one enters from the right.
     */
    private void doAnimation(boolean forward) {
        final int w = mDispView.getWidth();
        final int h = mDispView.getHeight();

        if (w <= 0 || h <= 0) // 因为刚开始，宽高还没初始化，loading进度条未隐藏，有宽高为0的时候，为了防止崩溃，所以加个判断
            return;

        final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bmp == null)
            return;

        final Canvas cv = new Canvas(bmp);
        mDispView.draw(cv);
        mAnimView.setImageBitmap(bmp);
        mAnimView.setVisibility(View.VISIBLE);

        final int x = forward ? -w : w;
        final Animation.AnimationListener animLis1 = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Once the slide ends, the overlay is hidden and the snapshot bitmap is let go.
            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimView.setVisibility(View.GONE);
                mAnimView.setImageBitmap(null);
                if (bmp != null) {
                    bmp.recycle();
                }
            }

        };

        final Animation.AnimationListener animLis2 = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimView.setVisibility(View.GONE);
                mAnimView.setImageBitmap(null);
                if (bmp != null) {
                    bmp.recycle();
                }
            }

        };

        AnimationSet as1 = new AnimationSet(false);
        Animation anim1 = new TranslateAnimation(0, x, 0, 0);
        anim1.setDuration(300);
        anim1.setFillAfter(false);
        anim1.setFillBefore(false);
        Interpolator intpltr = new AccelerateInterpolator(0.5f);
        anim1.setInterpolator(intpltr);
        as1.addAnimation(anim1);
        mAnimView.startAnimation(as1);
        as1.setAnimationListener(animLis1);

        AnimationSet as2 = new AnimationSet(false);
        Animation anim2 = new TranslateAnimation(-x, 0, 0, 0);
        anim2.setDuration(300);
        anim2.setFillAfter(false);
        anim2.setFillBefore(false);
        Interpolator intpltr2 = new AccelerateInterpolator(0.5f);
        anim2.setInterpolator(intpltr2);
        as2.addAnimation(anim2);
        as2.setAnimationListener(animLis2);
        mDispView.startAnimation(as2);

    }

    /**
     * On a cache hit it decodes a new Bitmap from the stored bytes. On a miss it returns null, so
     * nothing is shown yet. It then queues decodes of the current and next image and starts the
     * network thread, and onLoadComplete fills the view later.
     */
    private Bitmap getImageBitmap() {

        if (mCurIndex < 0 || mCurIndex >= mImages.size())
            return null;

        ImageInfo img = mImages.get(mCurIndex);
        if (img == null)
            return null;

        Bitmap bmp = getCachedImage(img);
        if (bmp == null) {
            loadImage(img, mCurIndex);
            cacheNextImage();
            startNetLoader();
        }

        return bmp;
    }

    /**
     * Only called after getImageBitmap has checked that the list holds the current index, so the
     * modulo never divides by zero.
     */
    private void cacheNextImage() {
        int index = (mCurIndex + 1) % mImages.size();
        ImageInfo imgInfo = mImages.get(index);
        loadImage(imgInfo, index);
    }

    /**
     * Runs on the main looper. The view is updated only if the user is still on that index and
     * that image.
     */
    private void onLoadComplete(Bitmap bmp, ImageInfo info, int index) {

        // The result is cached even if the user has moved on, so coming back to it is a cache hit.
        pushCacheImage(bmp, info);

        if (index == mCurIndex && index < mImages.size() && mImages.get(index) == info)
            mShowView.setImageBitmap(bmp);
    }

    /**
     * Compresses the bitmap to JPEG at quality 90. It stores nothing if compression returns null
     * or the same ImageInfo is already cached. When three entries are present, the oldest is
     * removed first.
     */
    private void pushCacheImage(Bitmap bmp, ImageInfo info) {
        if (bmp != null && info != null) {
            CacheImage cacheImg = new CacheImage();
            cacheImg.img = info;

            cacheImg.jpgBytes = ImageUtils.bitmap2JpgBytes(bmp, 90);
            if (cacheImg.jpgBytes == null) {
                return;
            }

            synchronized (mCachedImgs) {
                final int len = mCachedImgs.size();
                for (int i = 0; i < len; i++) {
                    CacheImage cache = mCachedImgs.get(i);
                    if (cache.img == cacheImg.img)
                        return;
                }

                if (len >= 3) {
                    mCachedImgs.remove(0);
                }

                mCachedImgs.add(cacheImg);
            }
        }
    }

    /**
     * Returns null when info is null or nothing matches. Each hit decodes the bytes again into a
     * new bitmap.
     */
    private Bitmap getCachedImage(ImageInfo info) {
        Bitmap bmp = null;
        if (info != null) {
            synchronized (mCachedImgs) {
                final int len = mCachedImgs.size();
                for (int i = 0; i < len; i++) {
                    CacheImage cache = mCachedImgs.get(i);
                    if (cache.img == info && cache.jpgBytes != null) {
                        bmp = BitmapFactory.decodeByteArray(cache.jpgBytes, 0, cache.jpgBytes.length);
                        break;
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Starts the network thread only if none is running. That thread clears mNetLoading when it
     * ends.
     */
    private void startNetLoader() {
        if (!mNetLoading) {
            mNetLoading = true;
            new Thread(mNetLoadRunnable).start();
        }
    }

    /**
     * Decode requests waiting for the loader thread, oldest first. There are never more than
     * three, and the lock is shared with loadImage.
     */
    private ArrayList<LoadQueueInfo> mQueueList = new ArrayList<LoadQueueInfo>();
    private boolean mLoading = false;
    /**
     * Takes requests from the head until the queue is empty. It decodes each local file on this
     * thread and posts the result to the main looper. Requests with no local path yet are dropped;
     * the network thread queues them again after downloading. mLoading is cleared inside the lock,
     * so a request added at the same moment either finds this thread still running or starts a new
     * one.
     */
    private Runnable mLoaderRunnable = new Runnable() {

        @Override
        public void run() {
            while (true) {
                LoadQueueInfo lqInfo = null;
                synchronized (mQueueList) {
                    if (mQueueList.size() == 0) {
                        mLoading = false;
                        return;
                    }
                    lqInfo = mQueueList.get(0);
                    mQueueList.remove(0);
                }

                if (lqInfo == null)
                    continue;

                if (lqInfo.img.localImg != null) {
                    final Bitmap bmp = ImageUtils.decodeFile(lqInfo.img.localImg, mPicSize, false);
                    final ImageInfo img = lqInfo.img;
                    final int index = lqInfo.index;
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            onLoadComplete(bmp, img, index);
                        }

                    });
                }

                // After close, the loop stops once the current item is done.
                if (mStoping)
                    break;
            }
            mLoading = false;
        }

    };

    /**
     * A request for an image already queued moves it to the end with the new index. When three are
     * waiting, the oldest is dropped. For example, queue [A, B, C] plus D gives [B, C, D], and [A,
     * B, C] plus B gives [A, C, B].
     */
    public void loadImage(ImageInfo info, int index) {
        if (info == null)
            return;

        LoadQueueInfo lqInfo = new LoadQueueInfo();
        lqInfo.img = info;
        lqInfo.index = index;

        synchronized (mQueueList) {
            final int len = mQueueList.size();
            for (int i = 0; i < len; i++) {
                LoadQueueInfo info1 = mQueueList.get(i);
                if (info1.img == info) {
                    mQueueList.remove(i);
                    break;
                }
            }

            if (mQueueList.size() >= 3) {
                mQueueList.remove(0);
            }

            mQueueList.add(lqInfo);

            if (!mLoading) {
                mLoading = true;
                new Thread(mLoaderRunnable).start();
            }
        }
    }

    /**
     * Empties only the pending decode queue. The image list and the cache stay as they are.
     */
    public void clearImages() {
        synchronized (mQueueList) {
            mQueueList.clear();
        }
    }

    private boolean isUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * mOx is the x of the touch-down. mDown means this touch may still swipe. mIsPress stays true
     * unless the finger moves more than 10 scaled pixels, and then the release counts as a click.
     */
    private int mOx;
    private boolean mDown, mIsPress;
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mDisallowInterceptTouchEvent)
                getParent().requestDisallowInterceptTouchEvent(true);
            final int act = event.getAction();
            final int x = (int) event.getX();

            // A touch-down cancels the pending auto-advance, and the release posts it again. When
            // swipes are off, the event is consumed without recording a start point, so only a
            // click can follow.
            if (act == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mPlayRunnable);
                mIsPress = true;
                if (!mIsCanScroll)
                    return true;
                mDown = true;
                mOx = x;
            } else if (act == MotionEvent.ACTION_MOVE) {
                if (mDown) {
                    int l = x - mOx;
                    // Each touch gives at most one swipe, because mDown is cleared once it fires.
                    // Dragging more than 20 scaled pixels to the right shows the previous image;
                    // to the left, the next one.
                    if (l > Utils.getRealPixel(20)) {
                        prev();
                        mDown = false;
                    } else if (l < -Utils.getRealPixel(20)) {
                        next();
                        mDown = false;
                    }
                    if (Math.abs(l) > Utils.getRealPixel(10)) {
                        mIsPress = false;
                    }
                }
            } else if (act == MotionEvent.ACTION_UP) {

                // After a release, auto-advance starts a full interval again.
                if (mPlaying && !mStoping)
                    mHandler.postDelayed(mPlayRunnable, mInterval);

                if (mIsPress && mOnClickListener != null) {
                    mOnClickListener.onClick(ImgScroller.this);
                }
            }
            // Returns false here so mDispView's own touch handling also gets these events.
            return false;
        }

    };

    public void doinit() {

    }

}

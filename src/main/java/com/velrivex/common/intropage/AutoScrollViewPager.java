/*
 * Shows a horizontal banner carousel: a ViewPager and a row of dot indicators inside one
 * RelativeLayout, with pages that advance on a Handler timer. setContentViewArray hands in the
 * pages. It wraps each one in a clickable container, builds the adapter and a page-change listener
 * that moves the checked dot, then creates the dots and fades the widget in. Play starts a
 * self-reposting runnable, and Stop removes it. Touching a page pauses and resumes it, while
 * dragging the pager shows the dots and fades them out after release. In loop mode the adapter
 * reports a huge count and every raw position is reduced modulo mLength to a page and dot, so
 * setLoopOrNot and setDotProperty must precede setContentViewArray.
 */
package com.velrivex.common.intropage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AutoScrollViewPager extends RelativeLayout {
    /**
     * setTransitionAnimation compares against the values of ZOOMTRANSFORMER and DETHTRANSFORMER.
     * NONETRANSFORMER matches neither, so passing it changes nothing.
     */
    public static final int DETHTRANSFORMER = 1048578;
    public static final int NONETRANSFORMER = 1048579;
    public static final int ZOOMTRANSFORMER = 1048577;
    private LinearLayout dotgroup;
    LayoutInflater mInflater;
    ViewPager mScanViewer;
    ViewPageradapter mViewAdapter;
    /**
     * Press point and distance moved, kept between events by onInterceptTouchEvent.
     */
    float xDistance;
    float xLast;
    float yDistance;
    float yLast;
    Handler mScrollHandler = new Handler();
    /**
     * Milliseconds between auto-advances, read each time the runnable is posted, so a change
     * applies from the next post.
     */
    int mInterval = 4000;
    /**
     * Milliseconds every page scroll takes, read by FixedSpeedScroller on each scroll.
     */
    int mDuration = 1200;
    private ArrayList<RelativeLayout> mViewList = null;
    private RelativeLayout[] ItemPageContainer = null;
    private View[] mContentLayout = null;
    private ArrayList<View> dots = new ArrayList<>();
    /**
     * oldPosition is the dot index (0 to mLength-1) now checked, while currentItem is the raw
     * pager position, which in loop mode starts near mLength*100.
     */
    int oldPosition = 0;
    int currentItem = 0;
    /**
     * Stays -1 until content is set; setImageToViewPager and isHaveContent both need it above
     * zero.
     */
    int mLength = -1;
    boolean isLoop = false;
    private OnPageClickListener mOnPageClickListener = null;
    boolean mPlaying = false;
    /**
     * Set by clear so the page listener ignores selections once dots has been nulled.
     */
    boolean isFinish = false;
    /**
     * Keeps doAlphaAni from restarting the fade-in while one is still running.
     */
    boolean isAni = false;
    /**
     * Dot size and margins, converted through Utils.getRealPixel2 only when addDotToGroup runs.
     */
    int dotWith = 10;
    int dotHeight = 10;
    int doBottomMargin = 20;
    int dotLeftMargin = 14;
    int checkedDrawable = R.drawable.meet_banner_dot_check;
    int uncheckDrawable = R.drawable.meet_banner_dot_uncheck;
    /**
     * Each run advances one page and reposts itself, so a single post forms a repeating chain
     * until removeCallbacks. With one page, or after clear, the chain ends. Example: loop with 3
     * pages at currentItem 300 moves to 301, which is dot 1.
     */
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            if (AutoScrollViewPager.this.mLength > 1 && AutoScrollViewPager.this.mScanViewer != null) {
                AutoScrollViewPager.this.mScanViewer.setCurrentItem(AutoScrollViewPager.this.currentItem + 1, true);
                AutoScrollViewPager.this.mScrollHandler.postDelayed(AutoScrollViewPager.this.mRunable, AutoScrollViewPager.this.mInterval);
            }
        }
    };
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel, 4 outside.
            switch (event.getAction()) {
                case 0:
                    // A press cancels any pending dot fade-out, so the dots stay while the finger
                    // is down.
                    AutoScrollViewPager.this.dotgroup.removeCallbacks(AutoScrollViewPager.this.dotgroupRunnable);
                    break;
                case 1:
                case 3:
                case 4:
                    // Release resumes auto-advance one full interval later and schedules the dots
                    // to fade 1.5 s afterwards.
                    AutoScrollViewPager.this.mScrollHandler.postDelayed(AutoScrollViewPager.this.mRunable, AutoScrollViewPager.this.mInterval);
                    AutoScrollViewPager.this.dotgroupDismissAni();
                    break;
                case 2:
                    // Dragging pauses the timer and shows the dots. clearAnimation is needed
                    // because the fade's fill-after would otherwise keep them transparent even
                    // while VISIBLE.
                    AutoScrollViewPager.this.mScrollHandler.removeCallbacks(AutoScrollViewPager.this.mRunable);
                    AutoScrollViewPager.this.dotgroup.clearAnimation();
                    AutoScrollViewPager.this.dotgroup.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning false leaves the event to the ViewPager's own paging.
            return false;
        }
    };
    private Runnable dotgroupRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades the dots from opaque to transparent over one second. Visibility stays VISIBLE,
            // so the move case can bring them back.
            AlphaAnimation showImgAni = new AlphaAnimation(1.0f, 0.0f);
            showImgAni.setDuration(1000L);
            showImgAni.setFillAfter(true);
            AutoScrollViewPager.this.dotgroup.startAnimation(showImgAni);
        }
    };

    /**
     * Receives the index into the array given to setContentViewArray (0 to mLength-1), not the raw
     * pager position.
     */
    public interface OnPageClickListener {
        void onClickItem(int i);
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnPageClickListener(OnPageClickListener l) {
        this.mOnPageClickListener = l;
    }

    /**
     * mScanViewer must exist before setViewPagerScrollSpeed, which takes its context and swaps its
     * scroller. The dots are added after the pager so they draw on top, and they start INVISIBLE
     * until setDotGroupVisiable or a drag shows them.
     */
    private void init(Context context) {
        this.mInflater = LayoutInflater.from(context);
        setBackgroundColor(-2236963);
        this.mScanViewer = new ViewPager(context);
        this.mScanViewer.setOnTouchListener(this.mTouchListener);
        setViewPagerScrollSpeed();
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(this.mScanViewer, LP);
        this.dotgroup = new LinearLayout(context);
        this.dotgroup.setVisibility(View.INVISIBLE);
        this.dotgroup.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dots sit centred along the bottom edge.
        LP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(this.dotgroup, LP1);
    }

    public void setDotGroupVisiable(boolean b) {
        // 0 is VISIBLE and 4 is INVISIBLE, which keeps the dots' layout space.
        this.dotgroup.setVisibility(b ? 0 : 4);
    }

    /**
     * Read by the adapter's getCount and by addDotToGroup's starting position, so it must be set
     * before setContentViewArray.
     */
    public void setLoopOrNot(boolean signal) {
        this.isLoop = signal;
    }

    public void setInterval(int val) {
        this.mInterval = val;
    }

    public void setScrollDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Ignores any duration the ViewPager asks for and uses mDuration, so both programmatic and
     * fling scrolls take the same time.
     */
    class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, AutoScrollViewPager.this.mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, AutoScrollViewPager.this.mDuration);
        }
    }

    /**
     * setPageTransformer with true draws pages in reverse order. A value other than the two
     * matched leaves any earlier transformer in place.
     */
    public void setTransitionAnimation(int animationtype) {
        if (animationtype == 1048577) {
            if (this.mScanViewer != null) {
                this.mScanViewer.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        } else if (animationtype == 1048578 && this.mScanViewer != null) {
            this.mScanViewer.setPageTransformer(true, new DethPageTransformer());
        }
    }

    /**
     * viewArray must hold at least len views. The pager keeps 2 offscreen pages on each side when
     * len is above 3, otherwise 1. Example: len 5 gives a limit of 2.
     */
    public void setContentViewArray(View[] viewArray, int len) {
        this.mContentLayout = viewArray;
        this.mLength = len;
        this.mScanViewer.setOffscreenPageLimit(this.mLength > 3 ? 2 : 1);
        setImageToViewPager();
    }

    public boolean isHaveContent() {
        return this.mLength > 0;
    }

    /**
     * Rebuilds everything from mContentLayout. Each content view is added to a new container, so
     * it must not already have a parent, which Android rejects.
     */
    private void setImageToViewPager() {
        if (this.mLength > 0 && this.mScanViewer != null) {
            releaseData();
            this.dots = new ArrayList<>();
            this.mViewList = new ArrayList<>();
            this.ItemPageContainer = new RelativeLayout[this.mLength];
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < this.mLength; i++) {
                this.ItemPageContainer[i] = new RelativeLayout(getContext());
                this.ItemPageContainer[i].setLayoutParams(params);
                this.ItemPageContainer[i].addView(this.mContentLayout[i], params);
                // The loop index is copied to a final local so each listener reports its own page.
                final int index = i;
                this.ItemPageContainer[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AutoScrollViewPager.this.mOnPageClickListener != null) {
                            AutoScrollViewPager.this.mOnPageClickListener.onClickItem(index);
                        }
                    }
                });
                this.ItemPageContainer[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A page press pauses auto-advance, and up or cancel resumes it. Returning
                        // false still lets the click listener and the pager see the events.
                        switch (event.getAction()) {
                            case 0:
                                AutoScrollViewPager.this.Stop();
                                break;
                            case 1:
                            case 3:
                                AutoScrollViewPager.this.Play();
                                break;
                            case 2:
                            default:
                                return false;
                        }
                        return false;
                    }
                });
                this.mViewList.add(this.ItemPageContainer[i]);
            }
            this.mViewAdapter = new ViewPageradapter(this.mViewList);
            this.mScanViewer.setAdapter(this.mViewAdapter);
            this.mScanViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (!AutoScrollViewPager.this.isFinish) {
                        if (AutoScrollViewPager.this.dots != null) {
                            AutoScrollViewPager.this.dots.get(AutoScrollViewPager.this.oldPosition).setBackgroundResource(AutoScrollViewPager.this.uncheckDrawable);
                            // The raw position is reduced to a dot index. Example: mLength 3 and
                            // position 301 check dot 1 after unchecking the old dot.
                            AutoScrollViewPager.this.dots.get(position % AutoScrollViewPager.this.mLength).setBackgroundResource(AutoScrollViewPager.this.checkedDrawable);
                        }
                        AutoScrollViewPager.this.oldPosition = position % AutoScrollViewPager.this.mLength;
                        AutoScrollViewPager.this.currentItem = position;
                    }
                }
            });
            // addDotToGroup fills dots before setting the starting item, so the listener
            // registered above can index them.
            addDotToGroup();
            doAlphaAni();
        }
    }

    /**
     * Fades the whole widget in over 500 ms, and isAni is cleared when the fade ends.
     */
    private void doAlphaAni() {
        if (!this.isAni) {
            this.isAni = true;
            AlphaAnimation showImgAni = new AlphaAnimation(0.0f, 1.0f);
            showImgAni.setDuration(500L);
            startAnimation(showImgAni);
            showImgAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AutoScrollViewPager.this.isAni = false;
                }
            });
        }
    }

    public void setDotProperty(int w, int h, int margin) {
        // Passing -1 keeps the current checked and unchecked drawables.
        setDotProperty(w, h, margin, -1, -1);
    }

    /**
     * As coded, w sets both dot width and dot height, h sets the bottom margin and margin sets the
     * gap between dots. A drawable argument of -1 leaves that drawable unchanged.
     */
    public void setDotProperty(int w, int h, int margin, int checkeddrawable, int uncheckeddrawable) {
        this.dotWith = w;
        this.dotHeight = w;
        this.doBottomMargin = h;
        this.dotLeftMargin = margin;
        if (checkeddrawable != -1) {
            this.checkedDrawable = checkeddrawable;
        }
        if (uncheckeddrawable != -1) {
            this.uncheckDrawable = uncheckeddrawable;
        }
    }

    /**
     * Creates one dot per page, with the first checked and a gap only before later dots.
     * oldPosition resets to 0 to match that checked dot. A single page gets no dot background, so
     * its lone dot shows nothing.
     */
    protected void addDotToGroup() {
        this.dotgroup.removeAllViews();
        this.oldPosition = 0;
        for (int j = 0; j < this.mLength; j++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(this.dotWith), Utils.getRealPixel2(this.dotHeight));
            if (j > 0) {
                params.leftMargin = Utils.getRealPixel2(this.dotLeftMargin);
            }
            params.bottomMargin = Utils.getRealPixel2(this.doBottomMargin);
            View view = new View(getContext());
            if (j == 0) {
                view.setBackgroundDrawable(getResources().getDrawable(this.checkedDrawable));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(this.uncheckDrawable));
            }
            if (this.mLength == 1) {
                view.setBackgroundDrawable(null);
            }
            this.dotgroup.addView(view, params);
            this.dots.add(view);
        }
        // Loop mode starts far from zero so backward swipes also have room. Example: mLength 4
        // starts at 400, and 400 % 4 = 0 matches the checked first dot.
        this.mScanViewer.setCurrentItem(this.isLoop ? this.mLength * 100 : 0, false);
    }

    /**
     * mPlaying keeps repeated calls from stacking extra chains of posts. The first advance comes
     * one full interval later.
     */
    public void Play() {
        if (!this.mPlaying) {
            this.mPlaying = true;
            this.mScrollHandler.postDelayed(this.mRunable, this.mInterval);
        }
    }

    public void Stop() {
        this.mPlaying = false;
        this.mScrollHandler.removeCallbacks(this.mRunable);
    }

    /**
     * isFinish is set first so later page selections are ignored. Since mScanViewer becomes null,
     * the runnable stops, and setContentViewArray, which dereferences it, cannot follow clear.
     */
    public void clear() {
        this.isFinish = true;
        for (int i = 0; i < this.mLength; i++) {
            this.dotgroup.getChildAt(i).setBackgroundDrawable(null);
        }
        this.mScrollHandler.removeCallbacks(this.mRunable);
        if (this.mScanViewer != null) {
            this.mScanViewer.removeAllViews();
            this.mScanViewer = null;
        }
        if (this.dotgroup != null) {
            this.dotgroup.removeCallbacks(this.dotgroupRunnable);
        }
        releaseData();
    }

    /**
     * Only drops references, and setImageToViewPager rebuilds them afterwards.
     */
    void releaseData() {
        this.dots = null;
        this.ItemPageContainer = null;
        this.mViewList = null;
        this.mViewAdapter = null;
    }

    // Replaces the ViewPager's private scroller so page changes use mDuration.
    private void setViewPagerScrollSpeed() {
        try {
            // Reaches ViewPager's private field by name. If it is missing or inaccessible, the
            // exception is swallowed and the default scroller stays, so mDuration has no effect.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(this.mScanViewer.getContext());
            mScroller.set(this.mScanViewer, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    private void dotgroupDismissAni() {
        this.dotgroup.postDelayed(this.dotgroupRunnable, 1500L);
    }

    /**
     * Serves the wrapped containers, reusing them for every raw position in loop mode.
     */
    class ViewPageradapter extends PagerAdapter {
        private ArrayList<RelativeLayout> mViewListdata;

        public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
            this.mViewListdata = ViewList;
        }

        @Override
        public int getCount() {
            // In loop mode with more than one page the count is Integer.MAX_VALUE so positions
            // never run out, while one page gives 1. Without looping it is the list size.
            return AutoScrollViewPager.this.isLoop ? AutoScrollViewPager.this.mLength == 1 ? AutoScrollViewPager.this.mLength : Integer.MAX_VALUE : AutoScrollViewPager.this.mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reduces a raw position to a list index. Example: size 3 and position 301 give index
            // 1, and a negative remainder is shifted back into range.
            int index = position % this.mViewListdata.size();
            if (index < 0) {
                index += this.mViewListdata.size();
            }
            View view = this.mViewListdata.get(index);
            // In loop mode the same container can be asked for at a new position while still
            // attached, and addView needs a parentless view.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // In loop mode views are left attached, and instantiateItem detaches them when reused.
            // Otherwise the view at that position is removed.
            if (!AutoScrollViewPager.this.isLoop) {
                View view = (View) AutoScrollViewPager.this.mViewList.get(position);
                container.removeView(view);
            }
        }
    }

    /**
     * Shrinks and dims pages as they move away from centre. Pages beyond one width on either side
     * stay at half opacity.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_ALPHA = 0.5f;
        private static final float MIN_SCALE = 0.85f;

        @Override
        @SuppressLint({"NewApi"})
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            if (position < -1.0f) {
                view.setAlpha(MIN_ALPHA);
            } else if (position <= 1.0f) {
                // Example: position 0.1 gives scale 0.9. The margins are the space that shrinking
                // frees on each axis.
                float scaleFactor = Math.max(MIN_SCALE, 1.0f - Math.abs(position));
                float vertMargin = ((1.0f - scaleFactor) * pageHeight) / 2.0f;
                float horzMargin = ((1.0f - scaleFactor) * pageWidth) / 2.0f;
                if (position < 0.0f) {
                    // Shifts the shrunken page back toward the centre so the gap between
                    // neighbours stays small.
                    view.setTranslationX(horzMargin - (vertMargin / 2.0f));
                } else {
                    view.setTranslationX((-horzMargin) + (vertMargin / 2.0f));
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // 0.14999998 is about 1 minus MIN_SCALE, so scales 0.85 to 1 map to alpha 0.5 to
                // 1. Example: scale 0.9 gives about 0.67.
                view.setAlpha(((scaleFactor - 0.85f) / 0.14999998f * 0.5f) + 0.5f);
            } else {
                view.setAlpha(MIN_ALPHA);
            }
        }
    }

    /**
     * Pages leaving to the left move normally. A page entering from the right is held in place by
     * the opposite translation while it fades in and grows from 0.75 to full size.
     */
    public static class DethPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            if (position < -1.0f) {
                view.setAlpha(0.0f);
            } else if (position <= 0.0f) {
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else if (position <= 1.0f) {
                view.setAlpha(1.0f - position);
                view.setTranslationX(pageWidth * (-position));
                // Example: position 0.5 gives alpha 0.5 and scale 0.75 + 0.5 * 0.25 = 0.875.
                float scaleFactor = MIN_SCALE + ((1.0f - Math.abs(position)) * 0.25f);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(0.0f);
            }
        }
    }

    /**
     * Redraws this widget on every scroll step, while its other callbacks do nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public MyOnPageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (AutoScrollViewPager.this != null) {
                AutoScrollViewPager.this.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    // Lets horizontal drags reach the ViewPager instead of being intercepted.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Distances are measured from the press point, since xLast and yLast update only on down.
        // Example: a move 30 px across and 10 px down is not intercepted. Anything else falls back
        // to RelativeLayout's default.
        switch (ev.getAction()) {
            case 0:
                this.yDistance = 0.0f;
                this.xDistance = 0.0f;
                this.xLast = ev.getX();
                this.yLast = ev.getY();
                break;
            case 2:
                float curX = ev.getX();
                float curY = ev.getY();
                this.xDistance = Math.abs(curX - this.xLast);
                this.yDistance = Math.abs(curY - this.yLast);
                if (this.xDistance > this.yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

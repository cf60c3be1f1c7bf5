/*
 * Shows bitmaps in a full-size horizontal RecyclerView that advances by itself on a timer, with a
 * row of dots marking the current image. setImageRes decodes and crops each resource, then adds
 * one dot per image. mRunnable, posted through mAniHandler, steps mIndex and wraps around. The
 * touch listener pauses autoplay while a finger is down and turns a horizontal drag into a single
 * step back or forward. mIndex, lastPos and dots are shared by autoplay and touch, and setDot
 * keeps the lit dot at mIndex.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class GalleryView extends RelativeLayout {

    public GalleryView(Context context) {
        super(context);
        init();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Autoplay is only ever posted through this handler, so touch-down and recycleRes can cancel
     * it with one call.
     */
    Handler mAniHandler = new Handler();
    RecyclerView mScanView;
    RecyclerAdapter mAdapter;
    ScrollSpeedLinearLayoutManger mManager;
    ArrayList<Bitmap> mDatas = new ArrayList<Bitmap>();
    int mIndex = 0;
    ArrayList<View> dots = new ArrayList<View>();
    /**
     * Advances one image every mInterval ms and wraps around: with 3 images, index 2 becomes 3,
     * then resets to 0 and scrolls back to the first. On an empty list it only reschedules itself,
     * so autoplay begins once setImageRes supplies images.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDatas.isEmpty()) {
                mAniHandler.postDelayed(mRunnable, mInterval);
                return;
            }
            mIndex++;
            if (mIndex >= mDatas.size()) {
                mIndex = 0;
            }
            mScanView.smoothScrollToPosition(mIndex);
            mAniHandler.postDelayed(mRunnable, mInterval);
            setDot();
        }
    };

    private void init() {
        // This listener gets every touch, because onInterceptTouchEvent takes them all from the
        // RecyclerView.
        setOnTouchListener(mOnTouchListener);
        setBackgroundColor(0xFFF0F0F0);
        mScanView = new RecyclerView(getContext());
        mManager = new ScrollSpeedLinearLayoutManger(getContext());
        mManager.setSpeedSlow();
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mScanView.setLayoutManager(mManager);
        mAdapter = new RecyclerAdapter();
        mScanView.setAdapter(mAdapter);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mScanView, lp);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.getRealPixel2(256);
        dotgroup = new LinearLayout(getContext());
        dotgroup.setOrientation(LinearLayout.HORIZONTAL);
        dotgroup.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(dotgroup, params);
        // The first advance comes after 5000 ms; later ones follow every mInterval.
        mAniHandler.postDelayed(mRunnable, 5000);
    }
    
    /**
     * Bitmaps are added before the dots, because addDotToGroup makes one dot per mDatas entry.
     */
    public void setImageRes(ArrayList<Integer> data){
        for (int i = 0; i < data.size(); i++) {
            mDatas.add(cropPicture(data.get(i)));
        }
        addDotToGroup();
    }

    // cuts the status bar (and the virtual bar, if any) off the top of the image
    private Bitmap cropPicture(int resID) {
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), resID);
        if (!Utils.noBottomBar()) {
            int statusBarHeight = Utils.getStatusBarHeight(getContext());
            // For a 1080x1920 bitmap with a 60 px status bar and a 120 px virtual bar, the crop
            // starts at y=180 with height 1740. The width is capped at sScreenW when the screen is
            // narrower than the bitmap.
            bmp1 = Bitmap.createBitmap(bmp1, 0, statusBarHeight + Utils.getVirtualBarHeigh(getContext()), Utils.sScreenW > bmp1.getWidth() ? bmp1.getWidth() : Utils.sScreenW
                    , bmp1.getHeight() - (Utils.getStatusBarHeight(getContext()) + Utils.getVirtualBarHeigh(getContext())));
        } else {
            bmp1 = Bitmap.createBitmap(bmp1, 0, Utils.getStatusBarHeight(getContext()), Utils.sScreenW > bmp1.getWidth() ? bmp1.getWidth() : Utils.sScreenW
                    , bmp1.getHeight() - Utils.getStatusBarHeight(getContext()));
        }
        return bmp1;
    }

    LinearLayout dotgroup;

    public void setDotVisible(boolean b) {
        if (b) {
            dotgroup.setVisibility(VISIBLE);
        } else {
            dotgroup.setVisibility(GONE);
        }
    }

    /**
     * Each image gets a 10x10 scaled dot with a 10 px gap before every dot but the first, and the
     * first dot starts lit. With a single image its dot gets no background, so no indicator shows.
     */
    private void addDotToGroup(){
        for (int j = 0; j < mDatas.size(); j++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.getRealPixel2(10), Utils.getRealPixel2(10));
            if (j > 0) {
                param.leftMargin = Utils.getRealPixel2(10);
            }
            View view = new View(getContext());
            if (j == 0) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.intro_page_dot_light));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.intro_page_dot_gray));
            }
            if (mDatas.size() == 1) {
                view.setBackgroundDrawable(null);
            }
            dotgroup.addView(view, param);
            dots.add(view);
        }
    }

    int mInterval = 3000;
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            // Down stops autoplay and records the start x. A move past 50 scaled pixels to the
            // right steps back, and to the left steps forward. Clearing mDown makes one gesture
            // move at most one image. Up restarts autoplay.
            if (action == MotionEvent.ACTION_DOWN) {
                mAniHandler.removeCallbacks(mRunnable);
                mDown = true;
                mOx = x;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (mDown) {
                    int delt = x - mOx;
                    if (delt > Utils.getRealPixel(50)) {
                        mIndex--;
                        pre(mIndex);
                        mDown = false;
                    } else if (delt < -Utils.getRealPixel(50)) {
                        mIndex++;
                        next(mIndex);
                        mDown = false;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                mAniHandler.postDelayed(mRunnable, mInterval);
            }
            return true;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the RecyclerView from scrolling by drag; only the
        // single-step logic in mOnTouchListener moves it.
        return true;
    }

    boolean mDown = false;
    int mOx;

    /**
     * pre and next clamp instead of wrapping. With 3 images at index 2, a left swipe makes mIndex
     * 3; next(3) sets it back to 2 and neither scrolls nor changes dots.
     */
    private void pre(int pos){
        if (pos < 0) {
            mIndex = 0;
        } else {
            mScanView.smoothScrollToPosition(pos);
            setDot();
        }
    }

    private void next(int pos){
        if (pos >= mDatas.size()) {
            mIndex = mDatas.size() - 1;
        } else {
            mScanView.smoothScrollToPosition(pos);
            setDot();
        }
    }

    int lastPos = 0;

    /**
     * dots and mDatas share indices; lastPos remembers the lit dot, so only two backgrounds change
     * per step.
     */
    private void setDot() {
        dots.get(lastPos).setBackgroundResource(R.drawable.intro_page_dot_gray);
        dots.get(mIndex).setBackgroundResource(R.drawable.intro_page_dot_light);
        lastPos = mIndex;
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The modulo keeps the index inside mDatas.
            holder.imgView.setImageBitmap(mDatas.get(position % mDatas.size()));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {


            ImageView imgView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView;
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

        private Context contxt;
        /**
         * Starts at 0.03 but is overwritten by setSpeedSlow in init.
         */
        private float MILLISECONDS_PER_INCH = 0.03f;//bigger = slower

        public ScrollSpeedLinearLayoutManger(Context context) {
            super(context);
            contxt = context;
        }


        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction toward the target comes from LinearLayoutManager's own
                    // computation.
                    return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // This is LinearSmoothScroller's time per pixel. After setSpeedSlow it equals
                    // density*0.15/density = 0.15 ms per pixel at any density, so a 1080-pixel
                    // scroll takes roughly 162 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.density;
                }

            };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }

        public void setSpeedSlow() {
            float mSlowSpeed = 0.15f;//the bigger the value, the slower the speed

            MILLISECONDS_PER_INCH = contxt.getResources().getDisplayMetrics().density * mSlowSpeed;
        }

        public void setSpeedFast() {
            float mFastSpeed = 0.03f;//the bigger the value, the slower the speed

            MILLISECONDS_PER_INCH = contxt.getResources().getDisplayMetrics().density * mFastSpeed;
        }
    }

    /**
     * Stops autoplay and drops the bitmaps and views. The view must not be used afterwards,
     * because dotgroup, dots and mScanView are nulled.
     */
    public void recycleRes() {
        mDatas.clear();
        mAniHandler.removeCallbacksAndMessages(null);
        if (null != mScanView) {
            mScanView.removeAllViews();
        }
        mScanView = null;
        mAdapter = null;
        dotgroup.removeAllViews();
        dotgroup = null;
        dots.clear();
        dots = null;
    }
}

/*
 * Wraps an ImgScroller with a full-size rounded cover layer and a row of page dots at the bottom
 * centre. Calls for images, timing, play, stop, close and reset are passed through to the
 * scroller. The scroller's switch callback redraws the dots and passes the new index to an
 * optional listener. Taps on the scroller are reported as clicks on this holder.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout {

    /**
     * Public, so callers can reach the scroller directly.
     */
    public ImgScroller mImgScroller;
    private LinearLayout mDotsHolder;
    private RoundedImageView mCover;
    private OnClickListener mOnClickListener;
    /**
     * Receives the new index only after a swipe or an autoplay step, not after setImages.
     */
    private ImageSwitchListener mImageSwitchListener;

    public interface ImageSwitchListener {
        void onImageSwitch(int current);
    }

    // 组件初始化
    private void initialize(Context context) {
        this.setBackgroundColor(0xFFF0F0F0);

        FrameLayout.LayoutParams params;

        // 图像滚动
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImgScroller = new ImgScroller(context);
        mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImgScroller, params);

        // 圆角覆盖层
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCover = new RoundedImageView(context);
        mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);

        // Added after the scroller so it draws over the images; setRoundCover can hide it.
        addView(mCover, params);

        // 点显示
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = Utils.getRealPixel(25);
        mDotsHolder = new LinearLayout(context);
        mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
        // Added last, so the dots draw above both the images and the cover.
        addView(mDotsHolder, params);


        // Each switch redraws the dots from the scroller's count and index before the outer
        // listener is told.
        mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {
            @Override
            public void onSwitch(int count, int current) {
                updateDots(count, current);
                if (mImageSwitchListener != null) {
                    mImageSwitchListener.onImageSwitch(current);
                }
            }
        });

    }

    public void digestInterceptTouchEvent(boolean ss) {
        mImgScroller.disallowInterceptTouchEvent(ss);
    }

    public void setImageSwitchListener(ImageSwitchListener l) {
        mImageSwitchListener = l;
    }

    /**
     * Stores the listener and hooks the scroller's tap callback to call it with this holder as the
     * view. With null, the hook stays in place but does nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;

        mImgScroller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ImgScrollerHolder.this);
                }
            }
        });
    }


    /**
     * Hiding the cover also asks the scroller for a zero corner radius.
     */
    public void setRoundCover(boolean visible) {

        if (visible) {
            mCover.setVisibility(VISIBLE);
        } else {
            mImgScroller.setCornerRadius(0);
            mCover.setVisibility(GONE);
        }

    }


    public void setInterval(int interval) {
        mImgScroller.setInterval(interval);
    }

    public void setAniDuration(int duration) {
        mImgScroller.setAniDuration(duration);
    }

    public ImgScrollerHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ImgScrollerHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImgScrollerHolder(Context context) {
        super(context);
        initialize(context);
    }


    ArrayList<String> mImgUrls = new ArrayList<>();

    public void addImgUrl(String url) {
        mImgUrls.add(url);
    }

    /**
     * Dots are drawn for imgs.length entries with the first one marked.
     */
    public void setImages(String[] imgs) {
        if (imgs == null) {
            return;
        }
        mImgScroller.setImages(imgs);
        updateDots(imgs.length, 0);
    }

    public void play() {
        mImgScroller.play();
    }

    public void stop() {
        mImgScroller.stop();
    }

    public void close() {
        Log.i("ImgScrollerHolder", "close");
        mImgScroller.close();
    }

    public void doinit() {
        mImgScroller.doinit();
    }


    // **** private functions ****
    private void updateDots(int count, int current) {
        // remove all
        mDotsHolder.removeAllViews();

        // No image or a single image shows no dots; the row was emptied above, so old dots do not
        // stay.
        if (count <= 1)
            return;

        // An out-of-range index is clamped to the last dot, e.g. count 4 and current 6 marks dot
        // 3.
        if (current >= count)
            current = count - 1;

        LinearLayout.LayoutParams params;

        for (int i = 0; i < count; ++i) {
            // *** dot ****
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot after the first gets a 10-unit left gap.
            if (i > 0)
                params.leftMargin = Utils.getRealPixel2(10);

            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER);

            if (i != current) {
                img.setImageResource(R.drawable.pagecode_uncheck);
            } else {
                img.setImageResource(R.drawable.pagecode_check);
            }

            mDotsHolder.addView(img, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}

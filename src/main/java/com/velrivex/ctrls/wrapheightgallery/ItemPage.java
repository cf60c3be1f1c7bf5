/*
 * A gallery page: a light gray FrameLayout holding one center-cropped ImageView that fills it, so
 * the gray shows until a bitmap arrives. Every constructor runs init to build the child, and
 * getChildView hands it to WrapHeightViewPager's adapter to load into.
 */
package com.velrivex.ctrls.wrapheightgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ItemPage extends FrameLayout {

    ImageView image;
    FrameLayout.LayoutParams params;
    Context context;

    public ItemPage(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ItemPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ItemPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        this.setBackgroundColor(0xfff0f0f0);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int w = FrameLayout.LayoutParams.MATCH_PARENT;
        int h = FrameLayout.LayoutParams.MATCH_PARENT;
        params = new FrameLayout.LayoutParams(w, h);
        this.addView(image, params);
    }

    protected ImageView getChildView(){
        return image;
    }
}

/*
 * A FrameLayout holding one empty TextView as a spacer. It is full width and getRealPixel(538)
 * tall by default, and setHight changes that height.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class BlankView extends FrameLayout {
    private TextView tv;
    private LayoutParams rp;

    public BlankView(Context context) {
        super(context);
        tv = new TextView(context);
        rp = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.getRealPixel(538));
        addView(tv, rp);
    }

    /**
     * h is used as raw pixels and is not passed through Utils.getRealPixel, unlike the default
     * height. Each call replaces rp with new params.
     */
    public void setHight(int h){
        rp = new LayoutParams(LayoutParams.MATCH_PARENT,
                h);
        tv.setLayoutParams(rp);
    }
}

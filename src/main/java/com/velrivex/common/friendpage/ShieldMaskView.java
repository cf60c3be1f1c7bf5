/*
 * Builds a dark, translucent overlay with a shield icon stacked above a line of text, both
 * centered. Everything is created in code during construction. The icon is 60 by 60 through
 * Utils.getRealPixel, and the white 13dp text sits below it with an 18 top margin.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

import cn.garmevio.res.R;

public class ShieldMaskView extends LinearLayout {
    private ImageView shieldIcon;
    private TextView shieldText;
    public ShieldMaskView(Context context) {
        this(context,null);
    }

    public ShieldMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShieldMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The alpha byte of this color lets whatever lies beneath the mask stay partly visible.
        setBackgroundColor(0xb2000000);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        shieldIcon = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel(60),Utils.getRealPixel(60));
        shieldIcon.setImageResource(R.drawable.shield_icon);
        addView(shieldIcon,layoutParams);

        shieldText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Utils.getRealPixel(18);
        shieldText.setTextColor(0xffffffff);
        shieldText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        addView(shieldText,textParams);
    }
}

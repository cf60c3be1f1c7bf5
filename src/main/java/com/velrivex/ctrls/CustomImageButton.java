/*
 * A FrameLayout that acts as an image button: a centred icon with a centred label drawn over it.
 * Several standard View methods are redirected to these children. setBackgroundResource sets the
 * icon's image, setAlpha fades both children rather than the container, and setGravity aligns the
 * label's text. All three constructors funnel into initViews, which creates both children.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnefen.circle.AppConfig;

public class CustomImageButton extends FrameLayout {
    private ImageView iconView;
    private TextView labelView;

    public CustomImageButton(@NonNull Context context) {
        this(context, null);
    }

    public CustomImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        FrameLayout.LayoutParams params;

        iconView = new ImageView(context);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The theme is applied to the icon before any image exists. Images set later through
        // setBackgroundResource do not get it again here.
        AppConfig.applyTheme(iconView);
        this.addView(iconView, params);

        labelView = new TextView(context);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The label is added after the icon, so it draws on top of it.
        this.addView(labelView, params);

    }
    public void setText(String text){
        labelView.setText(text);
    }

    @Override
    public void setAlpha(float alpha) {
        // Both children are created only after the superclass constructor returns, so any call
        // that arrives earlier finds them null and does nothing.
        if (iconView == null || labelView == null) {
            return;
        }
        // Only the children's alpha changes. The container keeps its own alpha, so any background
        // drawn on it stays opaque.
        iconView.setAlpha(alpha);
        labelView.setAlpha(alpha);
    }

    public void setLabelTextSize(int unit, float size){
        labelView.setTextSize(unit, size);
    }
    public void setTextSize(float size) {
        // This sets the size in the TextView's default unit, scaled pixels. setLabelTextSize lets
        // the caller choose the unit.
        labelView.setTextSize(size);
    }

    public void setTextColor(int color){
        labelView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors){
        labelView.setTextColor(colors);
    }

    @Override
    public void setBackgroundResource(int drawable) {
        // Despite the name, the drawable becomes the icon's image content, and the container's
        // background is untouched.
        iconView.setImageResource(drawable);
    }
    public void setGravity(int gravity){
        // Only the label's text alignment changes. The children's positions within the frame stay
        // centred.
        labelView.setGravity(gravity);
    }
}

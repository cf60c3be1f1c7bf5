/*
 * Overrides setPressed so that every change of press state also sets or clears a dark tint over
 * the picture.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens its picture while pressed, so a tapped circle icon shows the touch.
 */
public class ColorFilterImageView extends ImageView {

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Black at alpha 0x55 with SRC_ATOP tints only the drawn pixels, so transparent parts
            // of the icon stay clear.
            setColorFilter(Color.argb(0x55, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Releasing clears any colour filter on the view, not only the press tint.
            clearColorFilter();
        }
    }
}

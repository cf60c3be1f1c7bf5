/*
 * getSize and draw both find the centre of the paint's font box, ascent plus half of descent minus
 * ascent, and place the drawable around it. getSize also enlarges the line's metrics when the
 * drawable is taller than the text, so neighbouring lines make room for it.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text line (ImageSpan itself sits on the baseline), so a small
 * mark after a name lines up with the name.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int centre = pfm.ascent + fontHeight / 2;
            // Example: ascent -40 and descent 10 give a font height of 50 and a centre of -15. A
            // 60 px drawable needs -45 to 15, so ascent becomes -45 and descent becomes 15.
            fm.ascent = Math.min(pfm.ascent, centre - rect.height() / 2);
            fm.descent = Math.max(pfm.descent, centre + rect.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is the drawable's right bound, which equals its width when its bounds start at
        // 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline, so the centre is y plus ascent plus half the font height, and the
        // drawable's top goes half its height above that. With baseline 100 and the figures above,
        // the top is 100 - 15 - 30 = 55.
        int transY = y + fm.ascent + (fm.descent - fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}

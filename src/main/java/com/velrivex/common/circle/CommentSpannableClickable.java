/*
 * Fixes how a clickable name is drawn, and leaves onClick to subclasses.
 */
package com.velrivex.common.circle;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable name in a reply row: drawn in the name colour without an underline; the click is
 * the caller's.
 */
public abstract class CommentSpannableClickable extends ClickableSpan {
    /**
     * The name colour used when the no-argument constructor is called.
     */
    private int textColor = 0xff6d7fa8;

    public CommentSpannableClickable() {
    }

    public CommentSpannableClickable(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overrides ClickableSpan's link colour and underline with the fixed colour and no
        // underline.
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}

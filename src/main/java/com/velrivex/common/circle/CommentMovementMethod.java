/*
 * State set on ACTION_DOWN carries over to the later events of the same touch: the spans under the
 * finger, the highlight span added to the text, and passToTv. DOWN finds and highlights a span, UP
 * clicks the first span found and removes the highlight, and CANCEL only removes it. Every event
 * then goes on to BaseMovementMethod.
 */
package com.velrivex.common.circle;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of a reply row: a touch on a clickable name lights its background while pressed
 * and clicks it on release; a touch elsewhere is left to the row (isPassToTv() is then true, so
 * the row's own click runs). The names keep the colour of their own span.
 */
public class CommentMovementMethod extends BaseMovementMethod {
    private final int selectorColor;
    private BackgroundColorSpan mBgSpan;
    private ClickableSpan[] mClickLinks;
    private boolean passToTv = true;

    public CommentMovementMethod(int textColor, int selectorColor) {
        this.selectorColor = selectorColor;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Removing padding and adding scroll turns the touch point into layout coordinates, so
            // the offset matches the drawn character even when the text is padded or scrolled.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-width range returns every clickable span covering that offset. Only the first
            // one is used.
            mClickLinks = buffer.getSpans(off, off, ClickableSpan.class);
            if (mClickLinks.length > 0) {
                passToTv = false;
                Selection.setSelection(buffer, buffer.getSpanStart(mClickLinks[0]), buffer.getSpanEnd(mClickLinks[0]));
                mBgSpan = new BackgroundColorSpan(selectorColor);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the highlight from spreading over text inserted
                // at its edges.
                buffer.setSpan(mBgSpan, buffer.getSpanStart(mClickLinks[0]), buffer.getSpanEnd(mClickLinks[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                passToTv = true;
                clearHighlight(buffer);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // mClickLinks is left over from the last DOWN. After a DOWN away from any name it is
            // empty, so the release clicks nothing.
            if (mClickLinks != null && mClickLinks.length > 0) {
                mClickLinks[0].onClick(widget);
            }
            clearHighlight(buffer);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearHighlight(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void clearHighlight(Spannable buffer) {
        // Only the span this class added is removed, so the name's own colour span stays. Nulling
        // the field makes a second call harmless.
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
        Selection.removeSelection(buffer);
    }
}

/*
 * An EditText that passes every key event to an optional onNewOnkeyListener. The listener's return
 * value is ignored and the key listener always returns false, so the field's own key handling
 * still runs after it.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super(context);
        initview(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initview(context);
    }

    private void initview(Context context) {
        // Each constructor calls this, so the forwarding works however the field is created.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mListener != null) {
                    mListener.onKey(v, keyCode, event);
                }
                return false;
            }
        });
    }

    /**
     * Null until setOnNewOnkeyListener is called; while null, key events are not forwarded
     * anywhere.
     */
    onNewOnkeyListener mListener;

    public void setOnNewOnkeyListener(onNewOnkeyListener l) {
        mListener = l;
    }

    public interface onNewOnkeyListener {
        boolean onKey(View v, int keyCode, KeyEvent event);
    }
}

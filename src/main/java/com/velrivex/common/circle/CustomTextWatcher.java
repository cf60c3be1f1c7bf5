/*
 * Passes only onTextChanged on to the listener. The before and after callbacks do nothing.
 */
package com.velrivex.common.circle;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns TextWatcher into a single changed callback, as CustomAnimationListener does for
 * animations. Nothing happens if no listener is set.
 */
public class CustomTextWatcher implements TextWatcher {
    private TextWatcherListener mTextWatcherListener;

    public void setTextWatcherListener(TextWatcherListener listener) {
        mTextWatcherListener = listener;
    }

    public interface TextWatcherListener {
        /**
         * Gets the arguments of onTextChanged unchanged: in s, count characters from start have
         * just replaced text that was before characters long. Typing one letter at index 5 gives
         * start 5, before 0 and count 1.
         */
        void textChanged(CharSequence s, int start, int before, int count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mTextWatcherListener != null) {
            mTextWatcherListener.textChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}

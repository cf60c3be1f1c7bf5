package com.velrivex.common.circle;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框的监听：把输入框的文字变化交给 OnTextChangeListener（挂到输入框上用 addTextChangedListener）。
 */
public class InputWatcher implements TextWatcher {
	private OnTextChangeListener listener;

	public interface OnTextChangeListener {
		void onTextChanged(CharSequence s, int start, int count, int after);
	}

	public void setListener(OnTextChangeListener l) {
		listener = l;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (listener != null) {
			listener.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

/*
 * Overrides the context-menu hook so the base EditText performs the action first, then the
 * optional listener receives the menu item id, and the base result is returned unchanged.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that tells a listener which text menu item (cut, copy, paste, …) was chosen, after the
 * item has done its work, so a paste can be turned into emoji images.
 */
public class CustomEditText extends EditText {
	private OnTextContextMenuItemClickListener mListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnTextContextMenuItemClickListener(OnTextContextMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean done = super.onTextContextMenuItem(id);
		if (mListener != null) {
			mListener.onClick(id);
		}
		return done;
	}

	/**
	 * Receives the item id, such as android.R.id.paste, and is called whether or not the base
	 * class handled it.
	 */
	public interface OnTextContextMenuItemClickListener {
		void onClick(int id);
	}
}

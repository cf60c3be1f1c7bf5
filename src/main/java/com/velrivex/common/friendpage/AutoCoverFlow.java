package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 评论弹幕的横向滚动条（Gallery）：next() 滚到下一条，手指的按下/抬起交给 OntouchListener（暂停/恢复自动播放）
 */
@SuppressWarnings("deprecation")
public class AutoCoverFlow extends Gallery {

	public interface OntouchListener {
		public void onTouch(MotionEvent event);
	}

	private OntouchListener mOntouchListener;

	public AutoCoverFlow(Context context) {
		super(context);
	}

	public AutoCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOntouchListener(OntouchListener l) {
		mOntouchListener = l;
	}

	/**
	 * 滚动到下一条（带动画），已是最后一条时不动
	 */
	public void next() {
		if (getSelectedItemPosition() < getCount() - 1) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOntouchListener != null) {
			mOntouchListener.onTouch(event);
		}
		return super.onTouchEvent(event);
	}
}

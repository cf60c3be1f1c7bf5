/*
 * A Gallery that can step its selection forward one item at a time and reports touch events to an
 * optional listener before normal Gallery handling. next() stops at the last item rather than
 * wrapping around. The listener only observes: it can't consume events, because the super call's
 * result is always what gets returned.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 评论弹幕的横向滚动条（Gallery）：next() 选中下一条，手指的按下/抬起交给 OntouchListener（暂停/恢复自动播放）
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
	 * 选中下一条，已是最后一条时不动
	 */
	public void next() {
		if (getSelectedItemPosition() < getCount() - 1) {
			setSelection(getSelectedItemPosition() + 1, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOntouchListener != null) {
			// Every event is passed on, not just down and up, and the listener sees it before the
			// Gallery acts on it.
			mOntouchListener.onTouch(event);
		}
		return super.onTouchEvent(event);
	}
}

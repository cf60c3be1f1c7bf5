/*
 * Centred vertical panel with a spinner above a grey text line, switched between a loading state
 * and a failed state. mFailed records which state is showing, and the panel's click handler reads
 * it so taps retry only after a failure. Both show methods make the panel visible, which goes
 * through the overridden setVisibility and may notify the visibility listener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 状态提示：加载中（转圈）或加载失败（点击重试）
 */
public class StatusTips extends LinearLayout
{
	public interface OnRetryListener
	{
		public void onRetry();
	}

	public interface OnVisibleChangeListener
	{
		public void onVisibleChanged(boolean visible);
	}

	private ProgressBar mProgress;
	private TextView mText;
	private OnRetryListener mOnRetryListener;
	private OnVisibleChangeListener mOnVisibleChangeListener;
	private boolean mFailed = false;

	public StatusTips(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		mText.setTextColor(0xff999999);
		mText.setTextSize(14);
		mText.setGravity(Gravity.CENTER);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Taps while loading, or with no retry listener set, do nothing.
				if(mFailed && mOnRetryListener != null)
				{
					mOnRetryListener.onRetry();
				}
			}
		});
	}

	public void showLoading()
	{
		mFailed = false;
		mProgress.setVisibility(View.VISIBLE);
		mText.setText("正在加载...");
		setVisibility(View.VISIBLE);
	}

	public void showAccessFail()
	{
		mFailed = true;
		mProgress.setVisibility(View.GONE);
		mText.setText("加载失败，点击重试");
		setVisibility(View.VISIBLE);
	}

	public void setOnRetryListener(OnRetryListener l)
	{
		mOnRetryListener = l;
	}

	public void setOnVisibleChangeListener(OnVisibleChangeListener l)
	{
		mOnVisibleChangeListener = l;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Compared before calling super so the listener fires only on real changes; INVISIBLE and
		// GONE both report false, and a switch between them reports false again.
		boolean changed = getVisibility() != visibility;
		super.setVisibility(visibility);
		if(changed && mOnVisibleChangeListener != null)
		{
			mOnVisibleChangeListener.onVisibleChanged(visibility == View.VISIBLE);
		}
	}
}

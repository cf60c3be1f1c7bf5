/*
 * A bottom bar of five equal-width tabs built in code. A tap may update the checked state and then
 * notifies the listener. Each NavButton combines a title with a numeric badge and a plain dot, and
 * the badge takes priority. mChatBtn gives callers direct access to the chat tab's badges.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 首页底部导航：0 遇见，1 邂逅，2 圈子，3 聊天，4 我的。
 * 点按钮回调 onChecked(id)；setAutoChangeBtnState(false) 时选中状态只由 setCheckById 改变。
 */
public class HomePageNavigationBar extends LinearLayout
{
	public interface onCheckListener
	{
		public void onChecked(int checkedId);
	}

	private static final String[] TITLES = {"遇见", "邂逅", "圈子", "聊天", "我的"};

	private final ArrayList<NavButton> mButtons = new ArrayList<NavButton>();
	private onCheckListener mListener;
	private boolean mAutoChangeBtnState = true;
	/**
	 * Stays -1, with no tab checked, until setCheckById is first called.
	 */
	private int mCheckedId = -1;
	public NavButton mChatBtn;

	public HomePageNavigationBar(Context context)
	{
		this(context, null);
	}

	public HomePageNavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xfffafafa);
		for(int i = 0; i < TITLES.length; i++)
		{
			// Captured by the click listener so each button reports its own index.
			final int id = i;
			NavButton btn = new NavButton(context, TITLES[i]);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The state changes before the listener runs, so the listener sees the new
					// getCheckedId().
					if(mAutoChangeBtnState)
					{
						setCheckById(id);
					}
					if(mListener != null)
					{
						mListener.onChecked(id);
					}
				}
			});
			// Zero width with weight 1 splits the bar evenly across the five tabs.
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(btn, lp);
			mButtons.add(btn);
		}
		// Index 3 is the chat tab in TITLES.
		mChatBtn = mButtons.get(3);
	}

	public void setOnCheckLinster(onCheckListener l)
	{
		mListener = l;
	}

	public void setAutoChangeBtnState(boolean auto)
	{
		mAutoChangeBtnState = auto;
	}

	public void setCheckById(int id)
	{
		// An id outside 0..4 is stored but unchecks every button.
		mCheckedId = id;
		for(int i = 0; i < mButtons.size(); i++)
		{
			mButtons.get(i).setChecked(i == id);
		}
	}

	public int getCheckedId()
	{
		return mCheckedId;
	}

	/** 页面销毁时：去掉监听 */
	public void clear()
	{
		// Also removes the button listeners, whose anonymous classes keep a reference to this bar.
		mListener = null;
		for(NavButton btn : mButtons)
		{
			btn.setOnClickListener(null);
		}
	}

	public static class NavButton extends FrameLayout
	{
		private final TextView mTitle;
		private final TextView mRedSpot;
		private final View mNoticSpot;
		private int mChatCount;
		private int mNoticCount;

		public NavButton(Context context, String title)
		{
			super(context);
			mTitle = new TextView(context);
			mTitle.setText(title);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			GradientDrawable red = new GradientDrawable();
			red.setColor(0xfffe5656);
			// A radius far larger than the view rounds the badge into a pill or circle.
			red.setCornerRadius(100);
			mRedSpot = new TextView(context);
			mRedSpot.setTextColor(0xffffffff);
			mRedSpot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			mRedSpot.setGravity(Gravity.CENTER);
			mRedSpot.setBackgroundDrawable(red);
			mRedSpot.setVisibility(GONE);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			addView(mRedSpot, lp);

			GradientDrawable dot = new GradientDrawable();
			dot.setColor(0xfffe5656);
			dot.setCornerRadius(100);
			mNoticSpot = new View(context);
			mNoticSpot.setBackgroundDrawable(dot);
			mNoticSpot.setVisibility(GONE);
			// The notice dot is a fixed 8 dp square, rounded by its drawable.
			int d = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			addView(mNoticSpot, new LayoutParams(d, d, Gravity.TOP | Gravity.RIGHT));
			// Applies the unchecked colour at creation so every tab starts grey.
			setChecked(false);
		}

		public void setChecked(boolean checked)
		{
			mTitle.setTextColor(checked ? 0xff809fd8 : 0xff8a8a8a);
			setSelected(checked);
		}

		/** 聊天未读数：大于 0 显示数字红点（超过 99 显示 99+） */
		public void showRedSpot(int count)
		{
			mChatCount = count;
			// The text is set even when count is 0 or less, but update() then hides it. For
			// example, 150 shows as "99+".
			mRedSpot.setText(count > 99 ? "99+" : String.valueOf(count));
			update();
		}

		/** 通知未读数：没有聊天未读时显示一个小红点 */
		public void showNoticRedSpot(int count)
		{
			mNoticCount = count;
			update();
		}

		private void update()
		{
			mRedSpot.setVisibility(mChatCount > 0 ? VISIBLE : GONE);
			// The dot shows only when there is no chat count, so chat 0 with notices 3 shows the
			// dot, and chat 2 shows only the number.
			mNoticSpot.setVisibility(mChatCount <= 0 && mNoticCount > 0 ? VISIBLE : GONE);
		}
	}
}

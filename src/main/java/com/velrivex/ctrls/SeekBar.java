/*
 * Builds a white bar with two equal-width toggle buttons: index 0 carries the filter label and
 * index 1 the sort label, each with a down or up arrow, and a one-pixel divider runs below. Each
 * button's on/off state lives in its view tag as a Boolean. The shared click listener flips that
 * tag, redraws through setStatus and then reports the index and new status to the
 * OnBtnClickListener. setStatus keeps at most one button active: activating one resets the other,
 * while deactivating changes only its own button.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class SeekBar extends RelativeLayout {
	/**
	 * Status values passed to setStatus and reported to the listener; setStatus treats any value
	 * other than STATUS_ACTIVE as inactive.
	 */
	public static final int STATUS_INACTIVE = 0;
	public static final int STATUS_ACTIVE = 1;

	/**
	 * Receives index 0 or 1 and the status the button has after the click.
	 */
	public interface OnBtnClickListener {
		public void onClick(int index, int status);
	}

	private FrameLayout mBtnCategory;
	private TextView mCategoryText;
	private ImageView mCategoryArrow;
	private FrameLayout mBtnSort;
	private TextView mSortText;
	private ImageView mSortArrow;
	private OnBtnClickListener mBtnClickListener;

	public SeekBar(Context context) {
		super(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		// Places the bar below the sibling whose id is 1.
		params.addRule(BELOW, 1);
		LinearLayout seekBar = new LinearLayout(context);
		seekBar.setBackgroundColor(Color.WHITE);
		seekBar.setOrientation(LinearLayout.HORIZONTAL);
		addView(seekBar, params);
		// The id lets the divider be placed below the bar with a BELOW rule.
		seekBar.setId(R.id.SeekBar_seekBar_id);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 on both buttons splits the bar's width equally.
		lparams.weight = 1;
		mBtnCategory = new FrameLayout(context);
		seekBar.addView(mBtnCategory, lparams);
		// mOnClickListener is already assigned here, because field initializers run after super
		// and before the rest of the constructor body.
		mBtnCategory.setOnClickListener(mOnClickListener);
		// The tag holds the button's active state and must be a Boolean before any click, since
		// the click listener unboxes it.
		mBtnCategory.setTag(false);

		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER;
		mCategoryText = new TextView(context);
		mBtnCategory.addView(mCategoryText, fparams);
		mCategoryText.setText("筛选");
		mCategoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mCategoryText.setTextColor(0xff999999);

		FrameLayout.LayoutParams fparams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		fparams1.rightMargin = Utils.getRealPixel2(30);
		mCategoryArrow = new ImageView(context);
		mCategoryArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		mBtnCategory.addView(mCategoryArrow, fparams1);

		FrameLayout.LayoutParams fparams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		ImageView split = new ImageView(context);
		split.setImageResource(R.drawable.seekbar_split);
		// The split image sits at the right edge of the first button only, so it draws the
		// separator between the two halves.
		mBtnCategory.addView(split, fparams2);

		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lparams1.weight = 1;
		mBtnSort = new FrameLayout(context);
		seekBar.addView(mBtnSort, lparams1);
		mBtnSort.setOnClickListener(mOnClickListener);
		mBtnSort.setTag(false);

		FrameLayout.LayoutParams fparams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams3.gravity = Gravity.CENTER;
		mSortText = new TextView(context);
		mBtnSort.addView(mSortText, fparams3);
		mSortText.setText("排序");
		mSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mSortText.setTextColor(0xff999999);

		FrameLayout.LayoutParams fparams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams4.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		fparams4.rightMargin = Utils.getRealPixel2(30);
		mSortArrow = new ImageView(context);
		mSortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		mBtnSort.addView(mSortArrow, fparams4);

		// Gray line one pixel high, placed under the bar.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params1.addRule(BELOW, seekBar.getId());
		View line = new View(context);
		line.setBackgroundColor(0xffd2d2d2);
		addView(line, params1);
	}

	/**
	 * Indices other than 0 and 1 are ignored.
	 */
	public void setText(int index, String text) {
		if (index == 0) {
			mCategoryText.setText(text);
		} else if (index == 1) {
			mSortText.setText(text);
		}
	}

	/**
	 * Updates the tag, text color and arrow for a button; an index outside 0 and 1 does nothing.
	 * Example: setStatus(1, STATUS_ACTIVE) darkens the sort label, points its arrow up and resets
	 * the category button.
	 */
	public void setStatus(int index, int status) {
		if (index == 0) {
			if (status == STATUS_ACTIVE) {
				mBtnCategory.setTag(true);
				mBtnSort.setTag(false);

				mCategoryText.setTextColor(0xff333333);
				mCategoryArrow.setImageResource(R.drawable.framework_pull_sellet_up);
				mSortText.setTextColor(0xff999999);
				mSortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			} else {
				mBtnCategory.setTag(false);

				mCategoryText.setTextColor(0xff999999);
				mCategoryArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
		} else if (index == 1) {
			if (status == STATUS_ACTIVE) {
				mBtnSort.setTag(true);
				mBtnCategory.setTag(false);

				mSortText.setTextColor(0xff333333);
				mSortArrow.setImageResource(R.drawable.framework_pull_sellet_up);
				mCategoryText.setTextColor(0xff999999);
				mCategoryArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			} else {
				mBtnSort.setTag(false);

				mSortText.setTextColor(0xff999999);
				mSortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
		}
	}

	public void setOnBtnClickListener(OnBtnClickListener l) {
		mBtnClickListener = l;
	}

	/**
	 * Shared by both buttons. It picks the index by comparing the clicked view by identity, flips
	 * the stored Boolean and applies it before notifying, so the listener sees the bar already
	 * updated.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBtnCategory) {
				Boolean result = (Boolean) mBtnCategory.getTag();
				result = !result;
				setStatus(0, result ? STATUS_ACTIVE : STATUS_INACTIVE);
				if (mBtnClickListener != null)
					mBtnClickListener.onClick(0, result ? STATUS_ACTIVE : STATUS_INACTIVE);
			} else if (v == mBtnSort) {
				Boolean result = (Boolean) mBtnSort.getTag();
				result = !result;
				setStatus(1, result ? STATUS_ACTIVE : STATUS_INACTIVE);
				if (mBtnClickListener != null)
					mBtnClickListener.onClick(1, result ? STATUS_ACTIVE : STATUS_INACTIVE);
			}
		}
	};
}

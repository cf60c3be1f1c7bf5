/*
 * Builds a white row of two equal-width buttons, filter and sort, each with a label and an up/down
 * arrow, above a one-pixel grey rule. Each button's tag holds a Boolean active flag. A click flips
 * the flag, redraws the button through setStatus and reports the button index and new status to
 * the listener. Making one button active makes the other inactive, so at most one is active at a
 * time.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class SeekBar extends RelativeLayout {
	public static final int STATUS_INACTIVE = 0;
	public static final int STATUS_ACTIVE = 1;
	
	private FrameLayout mBtnCategory;
	private TextView mCategoryText;
	private ImageView mCategoryArrow;
	
	private FrameLayout mBtnSort;
	private TextView mSortText;
	private ImageView mSortArrow;
	
	private OnBtnClickListener mBtnClickListener;
	
	
	/**
	 * Index 0 is the category button and 1 the sort button, the same numbering setText and
	 * setStatus use; the constructor sets both tags to false, so the Boolean cast has a value from
	 * the first click.
	 */
	private View.OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mBtnCategory){
				Boolean tag = (Boolean)mBtnCategory.getTag();
				tag = !tag;
				setStatus(0, tag ? 1 : 0);
				if(mBtnClickListener != null)
					mBtnClickListener.onClick(0, tag ? 1 : 0);
			} else if(v == mBtnSort){
				Boolean tag = (Boolean)mBtnSort.getTag();
				tag = !tag;
				setStatus(1, tag ? 1 : 0);
				if(mBtnClickListener != null)
					mBtnClickListener.onClick(1, tag ? 1 : 0);
			}
		}
	};
	
	public SeekBar(Context context) {
		super(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		// The row is placed below a sibling with id 1 and takes id 2 itself, so the divider line
		// can be placed below it.
		params.addRule(BELOW, 1);
		
		LinearLayout seekBar = new LinearLayout(context);
		seekBar.setBackgroundColor(0xffffffff);
		seekBar.setOrientation(LinearLayout.HORIZONTAL);
		addView(seekBar, params);
		seekBar.setId(2);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.weight = 1;
		mBtnCategory = new FrameLayout(context);
		seekBar.addView(mBtnCategory, lparams);
		mBtnCategory.setOnClickListener(mOnClickListener);
		mBtnCategory.setTag(false);
				
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER;
		mCategoryText = new TextView(context);
		mBtnCategory.addView(mCategoryText, fparams);
		mCategoryText.setText("筛选");
		mCategoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mCategoryText.setTextColor(0xff999999);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.RIGHT | Gravity.CENTER;
		fparams.rightMargin = Utils.getRealPixel2(30);
		mCategoryArrow = new ImageView(context);
		mCategoryArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		mBtnCategory.addView(mCategoryArrow, fparams);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.RIGHT | Gravity.CENTER;
		// This divider image exists only on the category button's right edge, separating the two
		// halves of the row.
		ImageView split = new ImageView(context);
		split.setImageResource(R.drawable.seekbar_split);
		mBtnCategory.addView(split, fparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.weight = 1;
		mBtnSort = new FrameLayout(context);
		seekBar.addView(mBtnSort, lparams);
		mBtnSort.setOnClickListener(mOnClickListener);
		mBtnSort.setTag(false);
		
		fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER;
		mSortText = new TextView(context);
		mBtnSort.addView(mSortText, fparams);
		mSortText.setText("排序");
		mSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mSortText.setTextColor(0xff999999);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.RIGHT | Gravity.CENTER;
		fparams.rightMargin = Utils.getRealPixel2(30);
		mSortArrow = new ImageView(context);
		mSortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		mBtnSort.addView(mSortArrow, fparams);
		
		
		// One-pixel rule placed under the row with id 2.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(BELOW, 2);
		View line = new View(context);
		line.setBackgroundColor(0xffd2d2d2);
		addView(line, params);
		line.setId(3);
		
	}
	
	/**
	 * Indices other than 0 and 1 are ignored.
	 */
	public void setText(int index, String text){
		if(index == 0){
			mCategoryText.setText(text);
		} else if(index == 1){
			mSortText.setText(text);
		}
	}
	
	/**
	 * Any status other than STATUS_ACTIVE counts as inactive; activating one index also resets the
	 * other's tag, colour and arrow, while deactivating changes only the given index. For example,
	 * setStatus(1, 1) while the filter is open turns sort dark with an up arrow and the filter
	 * grey with a down arrow.
	 */
	public void setStatus(int index, int status){
		if(index == 0){
			if(status == STATUS_ACTIVE){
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
		} else if(index == 1){
			if(status == STATUS_ACTIVE){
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
	
	public void setOnBtnClickListener(OnBtnClickListener l){
		mBtnClickListener = l;
	}
	
	public static interface OnBtnClickListener {
		public void onClick(int index, int status);
	}
}

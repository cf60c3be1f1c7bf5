/*
 * Shows one toolbar entry: a label inflated from a layout resource plus a red tip marker. The
 * views are looked up once during construction, and the setters only change the label's text,
 * colour, focus, or whether the marker is shown.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnefen.circle.R;

public class OpusToolBarItemView extends FrameLayout  {
	
	private ImageView mRedTips;
	private TextView mText;
	
	private LayoutInflater mInflter;
	
	public OpusToolBarItemView(Context context) {
		super(context);
		init(context);
	}

	public OpusToolBarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OpusToolBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	
	private void init(Context context)
	{
		mInflter = LayoutInflater.from(context);
		// Inflated without a parent, so the FrameLayout adds it with its default match-parent
		// params instead of the root params from the XML.
		View v = mInflter.inflate(R.layout.opus_item_toolbar, null);
		addView(v);
		mRedTips = (ImageView) v.findViewById(R.id.iv_red_tips_toolbar);
		mText = (TextView) v.findViewById(R.id.tv_toolbar);
	}
	
	public void setRedTipsVisitable(boolean b)
	{
		// GONE rather than INVISIBLE, so a hidden marker takes no space in the layout.
		mRedTips.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	public void setContentTextColor(ColorStateList color)
	{
		mText.setTextColor(color);
	}
	public void setContentTextColor(int color)
	{
		mText.setTextColor(color);
	}
	
	public void setFousable()
	{
		mText.requestFocus();
	}
	
	public void setText(String text)
	{
		mText.setText(text);
	}

}

/*
 * Wraps an inflated tab label layout and exposes its TextView for text, color and focus changes.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnefen.circle.R;

public class AllCircleTabItemView extends FrameLayout {
	
	private LayoutInflater mInflter;
	
    private TextView mText;
    
	public AllCircleTabItemView(Context context) {
		super(context);
		init(context);
	}
	
	public AllCircleTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public AllCircleTabItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){

		mInflter = LayoutInflater.from(context);
		// Inflated with a null parent, so the layout's root layout attributes are not applied, and
		// addView gives it the FrameLayout default of filling this view.
		View v = mInflter.inflate(R.layout.all_circlepage_tab_text,null);
		addView(v);
		mText = (TextView) v.findViewById(R.id.circle_tv_toolbar);
	}
	
	public void setContentTextColor(ColorStateList color){   //// 设置普通颜色
		mText.setTextColor(color);
	}
	
	public void setContentTextColor(int color){
		mText.setTextColor(color);
	}
	
	/**
	 * Requests focus for the label itself, not for this container.
	 */
	public void setFousable(){
		mText.requestFocus();
	}
	
	public void setText(String text){
		mText.setText(text);
	}
}

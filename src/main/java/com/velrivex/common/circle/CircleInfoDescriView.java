/*
 * Shows a circle's description text, or a default text in its place, both held in the inflated
 * circle_info_descri_layout. Every constructor inflates the layout and looks up the two text
 * views, so setContent and setDefaultView work right after construction. Each of these calls makes
 * one view visible and the other invisible.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;

/**
 * 圈子介绍文字提示
 *
 */

public class CircleInfoDescriView extends BasePage {
	private RelativeLayout layout;
	private TextView content;
	private TextView defaulttext;

	public CircleInfoDescriView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CircleInfoDescriView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CircleInfoDescriView(Context context) {
		super(context);
		initView(context);
	}
    /**
     * 获取view布局
     */
	private void initView(Context context) {
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_info_descri_layout, null);
		addView(layout);
		content = (TextView) layout.findViewById(R.id.circle_descri_tv);
		defaulttext = (TextView) layout.findViewById(R.id.default_text);
	}
	/**
	 * 设置显示内容
	 */
	public void setContent(String text){
		content.setText(text);
		content.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
		defaulttext.setVisibility(View.INVISIBLE);
	}
	/**
	 * 设置默认内容
	 */
	public void setDefaultView(){
		content.setVisibility(View.INVISIBLE);
		defaulttext.setVisibility(View.VISIBLE);
		
	}

}

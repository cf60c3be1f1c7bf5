/*
 * Builds a fixed placeholder panel on a light grey background: a centred icon, then three centred
 * text lines stacked vertically. The first line is black at 18dip, and the other two are grey at
 * 14dip. Each text block is 400 scaled pixels wide, so longer text wraps within that width.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class FriendDefaultView extends LinearLayout{
	/**
	 * Public shorthands for the layout size constants.
	 */
	public static final int MP = LayoutParams.MATCH_PARENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;
	private ImageView ivIcon;
	private TextView tv1,tv2,tv3;
	public FriendDefaultView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		this.setBackgroundColor(0xfff0f0f0);
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(WC, WC);
		// Each text line gets its own params, so its fixed width and top margin (28, 30 and 8
		// scaled pixels) stay separate from the icon's wrap-content params.
		LinearLayout.LayoutParams p1 = null,p2 = null, p3 = null;
		ivIcon = new ImageView(context);
		ivIcon.setImageResource(R.drawable.friend_opus_default_tips_icon);
		p.gravity = Gravity.CENTER;
		this.addView(ivIcon,p);
		p1 = new LinearLayout.LayoutParams(Utils.getRealPixel(400),WC);
		tv1 = new TextView(context);
		tv1.setTextColor(Color.BLACK);
		// Font sizes are given in dip, while widths and margins go through Utils.getRealPixel.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
		tv1.setText("\u8fd8\u6ca1\u6709\u5173\u6ce8\u7684\u670b\u53cb\u53d1\u5e03\u72b6\u6001!");
		tv1.setGravity(Gravity.CENTER);
		p1.gravity = Gravity.CENTER;
		p1.topMargin = Utils.getRealPixel(28);;
		this.addView(tv1,p1);
		p2 = new LinearLayout.LayoutParams(Utils.getRealPixel(400),WC);
		tv2 = new TextView(context);
		tv2.setTextColor(0xff999999);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
		tv2.setText("\u6ca1\u6709\u4eba\u662f\u4e00\u5ea7\u5b64\u5c9b:");
		tv2.setGravity(Gravity.CENTER);
		p2.gravity = Gravity.CENTER;
		p2.topMargin = Utils.getRealPixel(30);
		this.addView(tv2,p2);
		p3 = new LinearLayout.LayoutParams(Utils.getRealPixel(400),WC);
		tv3 = new TextView(context);
		tv3.setTextColor(0xff999999);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
		tv3.setText("\u5feb\u53bb [\u9047\u89c1] \u5173\u6ce8\u90a3\u4e9b\u4f60\u611f\u5174\u8da3\u7684\u4eba\u5427!");
		tv3.setGravity(Gravity.CENTER);
		p3.gravity = Gravity.CENTER;
		p3.topMargin = Utils.getRealPixel(8);
		this.addView(tv3,p3);
	}
}

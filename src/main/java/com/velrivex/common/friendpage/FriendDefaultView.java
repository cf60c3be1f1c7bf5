/*
 * Empty-state placeholder shown on a light grey vertical stack: a centered tips icon, then three
 * centered text lines saying that no followed friends have posted and suggesting the user follow
 * people. The first line is black at 16dip and the other two grey at 12dip, with margins scaled by
 * Utils.getRealPixel.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class FriendDefaultView extends LinearLayout{
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private ImageView ivIcon;
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	
	public FriendDefaultView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		setBackgroundColor(0xfff0f0f0);
		setOrientation(VERTICAL);
		
		// Wrap-content width lets gravity CENTER center the icon horizontally within the vertical
		// layout.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(WC, WC);
		ivIcon = new ImageView(context);
		p.topMargin = Utils.getRealPixel(100);
		ivIcon.setImageResource(R.drawable.friend_opus_default_tips_icon);
		p.gravity =  Gravity.CENTER;
		addView(ivIcon, p);
		
		// A fixed 400-pixel width combined with centered text gravity makes long lines wrap and
		// stay centered.
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(Utils.getRealPixel(400), WC);
		tv1 = new TextView(context);
		tv1.setTextColor(0xff000000);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv1.setText("还没有关注的朋友发布状态!");
		tv1.setGravity(Gravity.CENTER);
		p1.gravity =  Gravity.CENTER;
		p1.topMargin = Utils.getRealPixel(28);
		addView(tv1, p1);
		
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(Utils.getRealPixel(400), WC);
		tv2 = new TextView(context);
		tv2.setTextColor(0xff999999);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv2.setText("没有人是一座孤岛:");
		tv2.setGravity(Gravity.CENTER);
		p2.gravity =  Gravity.CENTER;
		p2.topMargin = Utils.getRealPixel(30);
		addView(tv2, p2);
		
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(Utils.getRealPixel(400), WC);
		tv3 = new TextView(context);
		tv3.setTextColor(0xff999999);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv3.setText("快去 [遇见] 关注那些你感兴趣的人吧!");
		tv3.setGravity(Gravity.CENTER);
		p3.gravity =  Gravity.CENTER;
		p3.topMargin = Utils.getRealPixel(8);
		addView(tv3, p3);
	}
}

/*
 * Lays out a fixed-width white card in code, with a square image on the left and a text column to
 * its right. In that column a title is pinned to the top and a message to the bottom. Everything
 * is built in the constructor, and the child views are kept in fields.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

public class ChatConsultLayout extends RelativeLayout {
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMsg;
	private MQTTChatMsg currentMsg;
	public ChatConsultLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		// The card width is fixed at getRealPixel2(475), while its height wraps its tallest child;
		// the card is centred vertically within this layout.
		LayoutParams params=new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		LinearLayout liner=new LinearLayout(context);
		liner.setPadding(Utils.getRealPixel2(18), Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
		liner.setBackgroundColor(Color.WHITE);
		addView(liner, params);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The grey background shows behind the 140-unit square icon until an image covers it;
		// CENTER_CROP fills the square without distorting the image.
		mIcon.setBackgroundColor(0xffe2e2e2);
		liner.addView(mIcon, lparams);
		
		// MATCH_PARENT height lets the right column span the card's full height, which is what
		// allows the message to align to the column's bottom.
		LinearLayout.LayoutParams lparams1= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lparams1.leftMargin=Utils.getRealPixel2(20);
		RelativeLayout relat=new RelativeLayout(context);
		liner.addView(relat, lparams1);
		
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		mTitle = new TextView(context);
		mTitle.setTextColor(0xff666666);
		mTitle.setId(R.id.chatpage_title);
		mTitle.setMaxLines(3);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		relat.addView(mTitle, params1);
		
		
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The message aligns to the column bottom while the title sits at the top, so the gap
		// between them grows with the icon's height.
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mMsg = new TextView(context);
		mMsg.setTextColor(0xffff6a6e);
		mMsg.setMaxLines(3);
		mMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		mMsg.setEllipsize(TextUtils.TruncateAt.END);
		relat.addView(mMsg, params2);
	}
	
	public void setConsultInfo(MQTTChatMsg msg,DnImg dnImage,MemoryCache cache) {
	}
	
}

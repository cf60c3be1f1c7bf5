/*
 * Builds a fixed-width chat card inside one content RelativeLayout that holds two alternative
 * bodies. The notice template is a vertical stack: a top block with two white text lines above a
 * white 80-high strip that holds a single-line title and an arrow aligned to the right. The goods
 * template is a ChatConsultLayout that starts GONE, so at first only the notice template takes up
 * space.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class ChatCardLayout extends RelativeLayout {

	private RelativeLayout content;
	private LinearLayout mTopPart;
	private RelativeLayout mBtmPart;
	private ImageView arrows;
	private TextView mTitle;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;

	private ChatConsultLayout mTemplateGoods;

	private LinearLayout mTemplateNotice;
	
	public ChatCardLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// content is 475 wide and the notice template is 470 wide, centred horizontally, which
		// leaves 2.5 on each side.
		LayoutParams params = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
		content = new RelativeLayout(context);
		addView(content, params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(470), LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTemplateNotice = new LinearLayout(context);
		mTemplateNotice.setId(3);
		mTemplateNotice.setOrientation(LinearLayout.VERTICAL);
		content.addView(mTemplateNotice, params1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTopPart = new LinearLayout(context);
		mTopPart.setOrientation(LinearLayout.VERTICAL);
		mTemplateNotice.addView(mTopPart, lparams);
		
		// mText1 gets margins of 15 left, 30 right, 7 top and 15 bottom; mText2 gets 13 left and
		// 15 bottom, and its 34 dip text is larger than mText1's 16.
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams1.leftMargin = Utils.getRealPixel2(15);
		lparams1.rightMargin = Utils.getRealPixel2(30);
		lparams1.bottomMargin = Utils.getRealPixel2(15);
		lparams1.topMargin = Utils.getRealPixel2(7);
		mText1 = new TextView(context);
		// These sizes are set explicitly in dip, whereas mTitle's setTextSize(16) uses the
		// platform default unit, scaled pixels.
		mText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mText1.setTextColor(Color.rgb(255, 255, 255));
		mTopPart.addView(mText1, lparams1);
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams2.bottomMargin = Utils.getRealPixel2(15);
		lparams2.leftMargin = Utils.getRealPixel2(13);
		mText2 = new TextView(context);
		mText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
		mText2.setTextColor(Color.rgb(255, 255, 255));
		mTopPart.addView(mText2, lparams2);
		
		// The bottom strip has a fixed height of 80, and both of its children are vertically
		// centred inside it.
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
		mBtmPart = new RelativeLayout(context);
		mBtmPart.setBackgroundColor(Color.WHITE);
		mTemplateNotice.addView(mBtmPart, lparams3);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setId(1);
		mTitle.setSingleLine();
		mTitle.setPadding(Utils.getRealPixel2(30), 0, 0, 0);
		mTitle.setTextColor(Color.rgb(51, 51, 51));
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setTextSize(16);
		mBtmPart.addView(mTitle, params2);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The arrow sits 20 from the right edge, while the title starts after 30 of left padding.
		params3.rightMargin = Utils.getRealPixel2(20);
		arrows = new ImageView(context);
		arrows.setImageResource(R.drawable.framework_arrows);
		mBtmPart.addView(arrows, params3);


		// This template has the same 475 width as content and ChatConsultLayout's inner row; GONE
		// keeps it out of layout until it is made visible.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTemplateGoods = new ChatConsultLayout(context);
		mTemplateGoods.setVisibility(GONE);
		content.addView(mTemplateGoods, params4);
	}

	
	public void setCardContent(MQTTChatMsg msg, DnImg mDnImg, MemoryCache mMemoryCache) {
	}

	private void setArrowsDirection(MQTTChatMsg msg) {
	}
}

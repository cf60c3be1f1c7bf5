/*
 * Builds a white vertical panel framed by thin 0xffe6e6e6 lines at the top and bottom. Inside is a
 * 200×200 image, and to its right a column holding a single-line title, a price and a row of two
 * outlined buttons, "发送服务链接" and "立即下单". Both buttons are wired to the same mOnClickListener.
 * Every size except the two separator lines is a Utils.getRealPixel2 value.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.LineEdgingButton;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class ChatGoodsLayout extends LinearLayout {

	private ImageView mImg;

	private TextView mTitle;
	private TextView mPrice;

	private LineEdgingButton mSendBtn;
	private LineEdgingButton mOrderBtn;
	private MQTTChatMsg mInfo;

	public ChatGoodsLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		// The separator height is 1 raw pixel and is not passed through Utils.getRealPixel2.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View topLine = new View(context);
		topLine.setBackgroundColor(0xffe6e6e6);
		addView(topLine, params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout content = new RelativeLayout(context);
		// Padding is 30 on the left, top and right and 0 at the bottom, so the bottom gap comes
		// from the bottom line's 30 top margin.
		content.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), 0);
		addView(content, params1);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(200), Utils.getRealPixel2(200));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mImg = new ImageView(context);
		mImg.setBackgroundResource(R.drawable.head_icon);
		// RelativeLayout resolves RIGHT_OF through sibling IDs, so the image's id 1 is what places
		// the text column beside it.
		mImg.setId(1);
		mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		content.addView(mImg,rparams);
		// The column is as tall as the image (200) and holds 5 top padding, the title, an 18
		// margin, the price, a 25 margin, the 60-high buttons and 5 bottom padding.
		RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(200));
		rparams1.addRule(RelativeLayout.RIGHT_OF, 1);
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setPadding(Utils.getRealPixel2(25), Utils.getRealPixel2(5), 0, Utils.getRealPixel2(5));
		content.addView(linear, rparams1);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mTitle.setTextColor(0xff000000);
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		linear.addView(mTitle,params2);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.topMargin = Utils.getRealPixel2(18);
		mPrice = new TextView(context);
		mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPrice.setTextColor(0xffff6a6e);
		linear.addView(mPrice,params3);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
		params4.topMargin = Utils.getRealPixel2(25);
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		RelativeLayout btnLayout = new RelativeLayout(context);
		linear.addView(btnLayout,params4);
		RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(188),Utils.getRealPixel2(60));
		mSendBtn = new LineEdgingButton(context);
		// The buttons differ in fill: Send is white inside with a 0xff555555 line and text, and
		// Order is filled 0xff555555 with white text; each setter takes two colours.
		mSendBtn.setLineColor(0xff555555, 0xffaaaaaa);
		mSendBtn.setInsideColor(0xffffffff);
		mSendBtn.setLineWitdth(2);
		mSendBtn.setTextColor(0xff555555, 0xffaaaaaa);
		mSendBtn.setRadius(Utils.getRealPixel2(10));
		mSendBtn.setText("发送服务链接");
		mSendBtn.setTextSize(14);
		btnLayout.addView(mSendBtn, rparams2);
		// setId(11) must run before rparams3 reads mSendBtn.getId(), otherwise the RIGHT_OF rule
		// would not place Order 30 to the right of Send.
		mSendBtn.setId(11);
		mSendBtn.setOnClickListener(mOnClickListener);
		RelativeLayout.LayoutParams rparams3 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(188),Utils.getRealPixel2(60));
		rparams3.addRule(RelativeLayout.RIGHT_OF, mSendBtn.getId());
		rparams3.leftMargin = Utils.getRealPixel2(30);
		mOrderBtn = new LineEdgingButton(context);
		mOrderBtn.setLineColor(0xff555555, 0xffaaaaaa);
		mOrderBtn.setInsideColor(0xff555555, 0xffaaaaaa);
		mOrderBtn.setLineWitdth(2);
		mOrderBtn.setTextColor(0xffffffff, 0xffffffff);
		mOrderBtn.setRadius(Utils.getRealPixel2(10));
		mOrderBtn.setText("立即下单");
		mOrderBtn.setTextSize(14);
		btnLayout.addView(mOrderBtn,rparams3);
		mOrderBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params5.topMargin = Utils.getRealPixel2(30);
		View btmLine = new View(context);
		btmLine.setBackgroundColor(0xffe6e6e6);
		addView(btmLine,params5);
	}

	/**
	 * A single listener serves both buttons, so it has to tell them apart by the View it receives.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

	private void sendGoodsCard(){
	}

	public void setGoodsInfo(MQTTChatMsg currentItem, MemoryCache mMemoryCache, DnImg mDnImg) {
	}
}

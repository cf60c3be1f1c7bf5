/*
 * Builds a white horizontal row for a consult message. On the left is a 140×140 image with a grey
 * background, and on the right is a column with a grey title at the top and a pink message pinned
 * to the bottom. Each text shows at most three lines and ends with an ellipsis.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class ChatConsultLayout extends RelativeLayout {

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMsg;

	private MQTTChatMsg currentMsg;

	public ChatConsultLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams params = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		LinearLayout liner = new LinearLayout(context);
		// The padding is 18 left, 10 right and 20 above and below the content.
		liner.setPadding(Utils.getRealPixel2(18), Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
		liner.setBackgroundColor(Color.WHITE);
		addView(liner, params);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The 0xffe2e2e2 background shows wherever no image covers the 140 square; CENTER_CROP
		// fills the square and crops any overflow.
		mIcon.setBackgroundColor(0xffe2e2e2);
		liner.addView(mIcon, lparams);
		// MATCH_PARENT height makes this column as tall as the row, which the 140-high icon sets,
		// so ALIGN_PARENT_BOTTOM places mMsg level with the icon's bottom edge.
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lparams1.leftMargin = Utils.getRealPixel2(20);
		RelativeLayout relat = new RelativeLayout(context);
		liner.addView(relat, lparams1);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitle = new TextView(context);
		mTitle.setTextColor(0xff666666);
		mTitle.setId(1);
		mTitle.setMaxLines(3);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		relat.addView(mTitle, params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mMsg = new TextView(context);
		mMsg.setTextColor(0xffff6a6e);
		mMsg.setMaxLines(3);
		mMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mMsg.setEllipsize(TextUtils.TruncateAt.END);
		relat.addView(mMsg, params2);
	}

	public void setConsultInfo(final MQTTChatMsg msg, DnImg dnImage, MemoryCache mc) {
	}
}

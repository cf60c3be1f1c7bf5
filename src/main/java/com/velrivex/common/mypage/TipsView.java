/*
 * Centred white text on a translucent coloured strip, padded by 24 scaled units. It starts in the
 * failure colour until setTipsType says otherwise.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

/**
 * 顶部提示条（DialogUtils 的 Toast 内容）：成功绿色、失败红色，白字
 */
public class TipsView extends LinearLayout {
	private TextView mText;

	public TipsView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mText = new TextView(context);
		mText.setTextColor(0xffffffff);
		// This size is in scaled pixels, the default unit of setTextSize.
		mText.setTextSize(15);
		mText.setGravity(Gravity.CENTER);
		int pad = Utils.getRealPixel(24);
		mText.setPadding(pad, pad, pad, pad);
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setTipsType(0);
	}

	/**
	 * 0 失败，1 成功（DialogUtils.DEFEAT / SUCCES）
	 */
	public void setTipsType(int type) {
		// Only 1 selects green; 0 and any other value give red.
		setBackgroundColor(type == 1 ? 0xf02db36b : 0xf0e0524a);
	}

	public void setTipsText(String text) {
		mText.setText(text);
	}
}

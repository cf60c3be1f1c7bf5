/*
 * A white, centred percentage label that sits over an image message. setProgress turns a byte
 * count and a total into a whole percent, held between 0 and 100, and the label starts at 0%.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Percentage shown over an image message while it uploads or downloads.
 */
public class ImageMessageProgressBar extends TextView {

	public ImageMessageProgressBar(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(14);
		setGravity(Gravity.CENTER);
		setText("0%");
	}

	/**
	 * @param currentSize 已传的字节数
	 * @param totalSize 总字节数；为0时显示0%
	 */
	public void setProgress(int currentSize, int totalSize) {
		// The 100L makes the product a long, so a byte count such as 30,000,000 times 100 cannot
		// overflow an int. For example, 512 of 2048 gives 25.
		int percent = totalSize > 0 ? (int) (currentSize * 100L / totalSize) : 0;
		setText(Math.min(100, Math.max(0, percent)) + "%");
	}
}

/*
 * Shows an image in an OpusClipView above a two-button bar and reports the outcome to a single
 * OnClipListener. setImage loads the file and records the output size. 确定 asks the clip view for a
 * bitmap of that size, or for its default size when the size is not positive. 取消 and the back key
 * both call onCancel, but only 取消 closes the page itself through AppContext.close; after 确定,
 * closing is left to the listener.
 */
package com.velrivex.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.OpusClipView;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.AppContext;

/**
 * 裁剪头像页：图片放进方形裁剪框，可拖动缩放；“确定”按要的边长裁出图片交给OnClipListener，“取消”/返回则onCancel
 */
public class ClipPage extends BasePage {
	private OpusClipView mClipView;
	private OnClipListener mListener;
	private int mSize;

	public interface OnClipListener {
		void onClipComplete(Bitmap bmp);

		void onCancel();
	}

	public ClipPage(Context context) {
		super(context);
		setBackgroundColor(0xff000000);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mClipView = new OpusClipView(context);
		// Height 0 with weight 1 lets the clip view take all the space the button bar leaves.
		layout.addView(mClipView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		layout.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bar.addView(button(context, "取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancel();
				}
				AppContext.close(ClipPage.this);
			}
		}), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(button(context, "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Example: setImage(path, 200) leads to getProfileBmp(200), while
					// setImage(path, 0) falls back to getProfileBmp().
					mListener.onClipComplete(mSize > 0 ? mClipView.getProfileBmp(mSize) : mClipView.getProfileBmp());
				}
			}
		}), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private static TextView button(Context context, String text, OnClickListener l) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv.setGravity(Gravity.CENTER);
		// Raw pixels, not scaled for screen density.
		tv.setPadding(0, 30, 0, 30);
		tv.setOnClickListener(l);
		return tv;
	}

	/**
	 * @param img 图片文件
	 * @param size 裁出图片的边长（不超过原图短边）
	 */
	public void setImage(String img, int size) {
		mSize = size;
		// decodeFile gives null for a file it can't decode, and that null goes straight to the
		// clip view.
		mClipView.setImageBitmap(BitmapFactory.decodeFile(img));
	}

	public void addOnClipListener(OnClipListener l) {
		// Replaces any earlier listener; only one is kept.
		mListener = l;
	}

	@Override
	public boolean onBack() {
		if (mListener != null) {
			mListener.onCancel();
		}
		// Notifies the listener but, unlike 取消, does not close the page here; the false result is
		// left for the caller to act on.
		return false;
	}
}

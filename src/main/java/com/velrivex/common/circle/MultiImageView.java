/*
 * setList keeps the urls and rebuilds every child view at the current width. When the width is
 * still 0 it waits through post, and falls back to the screen width if the view has no width by
 * then. build clears the children and lays out either one picture or rows of cells. image makes
 * each ImageView, loads its url with Glide and wires the tap.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a reply: one picture alone at the size given by setSingleImgSize (scaled down
 * to the view's width; WRAP_CONTENT leaves it to the picture), several in rows of three square
 * cells. A tap tells the listener the picture's view and its place in the list.
 */
public class MultiImageView extends LinearLayout {
	private static final int COLUMNS = 3;
	private List<String> mList = new ArrayList<String>();
	private int mSingleWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mSingleHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mGap = Utils.getRealPixel(8);
	private OnItemClickListener mOnItemClickListener;

	public MultiImageView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setSingleImgSize(int width, int height) {
		mSingleWidth = width;
		mSingleHeight = height;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setList(List<String> list) {
		// A null list becomes an empty one, which build shows as no pictures.
		mList = list != null ? list : new ArrayList<String>();
		if (getWidth() > 0) {
			build(getWidth());
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					// The screen width is used when the view still has no width by the time the
					// posted run happens.
					build(getWidth() > 0 ? getWidth() : Utils.getScreenW());
				}
			});
		}
	}

	private void build(int width) {
		removeAllViews();
		if (mList.isEmpty()) {
			return;
		}
		if (mList.size() == 1) {
			int w = mSingleWidth, h = mSingleHeight;
			// Only a fixed size wider than the view is shrunk, and it keeps its ratio: 600×400 in
			// a 300-wide view becomes 300×200. WRAP_CONTENT and MATCH_PARENT are negative, so they
			// are left as they are.
			if (w > 0 && h > 0 && w > width) {
				h = h * width / w;
				w = width;
			}
			ImageView iv = image(0);
			// A non-positive width, WRAP_CONTENT or MATCH_PARENT, lets the picture's own
			// proportions set the height. setMaxWidth caps it at the view's width.
			iv.setAdjustViewBounds(w <= 0);
			iv.setMaxWidth(width);
			addView(iv, new LayoutParams(w, h));
			return;
		}
		// Three cells and two gaps fill the width. For example, a width of 1080 with a 24 px gap
		// gives (1080 - 48) / 3 = 344 per cell.
		int cell = (width - mGap * (COLUMNS - 1)) / COLUMNS;
		LinearLayout row = null;
		for (int i = 0; i < mList.size(); i++) {
			// A new row starts at indexes 0, 3, 6 and so on. Only rows after the first get a top
			// gap, and only cells after the first in a row get a left gap.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell);
				rp.topMargin = i == 0 ? 0 : mGap;
				addView(row, rp);
			}
			LayoutParams lp = new LayoutParams(cell, cell);
			lp.leftMargin = i % COLUMNS == 0 ? 0 : mGap;
			ImageView iv = image(i);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(iv, lp);
		}
	}

	private ImageView image(final int position) {
		final ImageView iv = new ImageView(getContext());
		iv.setBackgroundColor(0xffe5e5e5);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(MultiImageView.this, iv, position);
				}
			}
		});
		// position is the index in mList, and it is passed to the listener together with this
		// ImageView.
		Glide.with(getContext()).load(mList.get(position)).into(iv);
		return iv;
	}

	public interface OnItemClickListener {
		void onItemClick(MultiImageView parent, ImageView view, int position);
	}
}

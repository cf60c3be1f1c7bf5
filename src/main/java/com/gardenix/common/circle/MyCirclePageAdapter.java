/*
 * Renders each CirclePageInfo as a list row with a rounded thumbnail, the circle name and a bottom
 * divider, building rows as private FrameLayout items and reusing them when the list hands one
 * back. Thumbnails come from a ListViewImgLoader held in a static field, so all adapter instances
 * share it and each constructor replaces it; the pause, resume and close methods act on whichever
 * loader was created last. Row taps go to a listener that is also static.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.circle.CircleInfo.CirclePageInfo;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class MyCirclePageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor keeps the caller's list object only when it is non-empty, so a list passed
	 * in empty and filled later is never seen.
	 */
	public List<CirclePageInfo> infos = new ArrayList<CirclePageInfo>();
	private static ListViewImgLoader mLoader;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static OnMyCircleItemClickListner listner;

	public MyCirclePageAdapter(Context context, List<CirclePageInfo> infos) {
		if (infos != null && infos.size() > 0) {
			this.infos = infos;
		}
		this.context = context;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(8);
	}

	@Override
	public int getCount() {
		return this.infos != null ? this.infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.infos != null ? this.infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is one of this adapter's items; any other view is
		// replaced.
		if (convertView == null || !(convertView instanceof MyCirclePageItem)) {
			convertView = new MyCirclePageItem(context);
		}
		CirclePageInfo myInfo = (CirclePageInfo) infos.get(position);
		((MyCirclePageItem) convertView).setData(myInfo);
		return convertView;
	}

	private class MyCirclePageItem extends FrameLayout {
		public FrameLayout layout;
		public TextView mCircleNameTv;
		public RoundedImageView mRoundImageView;
		public CirclePageInfo mCircleInfo;

		public MyCirclePageItem(Context context) {
			super(context);
			initialize(context);
		}

		public MyCirclePageItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public MyCirclePageItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		private void initialize(Context context) {
			layout = new FrameLayout(context);
			// Sizes pass through Utils.getRealPixel: a 170-unit row with a 130-unit thumbnail 30
			// units from the left, and the name and divider both start at 190 so they line up.
			layout.setLayoutParams(new LayoutParams(MP ,Utils.getRealPixel(170)));
			addView(layout);
			LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(130),Utils.getRealPixel(130));
			fl_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			fl_lp.leftMargin = Utils.getRealPixel(30);
			mRoundImageView = new RoundedImageView(context);
			mRoundImageView.setCornerRadius(Utils.getRealPixel(12));
			mRoundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(mRoundImageView,fl_lp);
			
			fl_lp = new FrameLayout.LayoutParams(WC ,WC);
			fl_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			fl_lp.leftMargin = Utils.getRealPixel(190);
			mCircleNameTv = new TextView(context);
			mCircleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mCircleNameTv.setTextColor(getResources().getColorStateList(R.color.circle_item_text_selector));
			layout.addView(mCircleNameTv,fl_lp);
			
			fl_lp = new FrameLayout.LayoutParams(MP ,1);
			fl_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			fl_lp.leftMargin = Utils.getRealPixel(190);
			View view = new View(context);
			view.setBackgroundColor(0xffededed);
			layout.addView(view,fl_lp);
			
			// The click reports the info the row was last bound to, so recycled rows report their
			// current data.
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listner != null){
						listner.setItemClick(mCircleInfo);
					}
					
				}
			});
		}

		public void setData(CirclePageInfo info) {
			// Binding the same object again does nothing, which avoids reloading the thumbnail
			// when an unchanged row is redrawn.
			if ((info == null) || (info == this.mCircleInfo))
				return;
			if (info != null) {
				mCircleInfo = info;
				if(!TextUtils.isEmpty(mCircleInfo.circleName)){
					mCircleNameTv.setText(mCircleInfo.circleName);
				}
				
				// Clears the old bitmap and shows the placeholder first, so a recycled row does
				// not keep another circle's picture while loading.
				mRoundImageView.setImageBitmap(null);
				mRoundImageView.setBackgroundResource(R.drawable.circle_page_icon_bg);
				if (!TextUtils.isEmpty(mCircleInfo.circle_img_path)) {
					mLoader.loadImage(mRoundImageView.hashCode(),mCircleInfo.circle_img_path,
							Utils.getRealPixel(140), new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}

						@Override
						public void onFinish(String url, String file,
								Bitmap bmp) {
							// The row may be rebound while the download runs; the URL check drops
							// a bitmap for a circle the row no longer shows.
							if( bmp != null && url.equals(mCircleInfo.circle_img_path)){
								mRoundImageView.setImageBitmap(bmp);
							}

						}

					});
				}
			}
		}
		
	}

	/**
	 * Writes the static field, so this replaces the listener for every adapter instance.
	 */
	public void setOnMycircleItemClickListner(OnMyCircleItemClickListner l){
		listner = l;
	}
	
	public interface OnMyCircleItemClickListner{

		void setItemClick(CirclePageInfo info);
	}

	public void closeLoader() {
		if (mLoader != null) {
			mLoader.close();
		}
	}

	public void pauseLoader() {
		if (mLoader != null) {
			mLoader.pause();
		}
	}

	public void resumeLoader() {
		if (mLoader != null) {
			mLoader.resume();
		}
	}
}

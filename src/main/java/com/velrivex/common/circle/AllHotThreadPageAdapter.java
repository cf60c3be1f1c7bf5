/*
 * Backs a list of hot threads in which each row is a CirclePageItem built in code, with a
 * thumbnail on the left and the title, source label and view count to its right. getView reuses
 * any CirclePageItem it is given, hands it the adapter's ListViewImgLoader and binds that row's
 * HotThreadInfo. The thumbnail then arrives asynchronously through that loader. The owner controls
 * image loading through closeLoader, pauseLoader and resumeLoader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.HotThreadInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class AllHotThreadPageAdapter extends BaseAdapter {
	/**
	 * Owned by this adapter instance and handed to its rows in getView. Close, pause or resume
	 * on an instance acts only on that instance's loader.
	 */
	private ListViewImgLoader mLoader;

	private interface OnClickHotThreadItemListener {
        void onClickItem(HotThreadInfo info);
	}
	
	public static class CirclePageItem extends FrameLayout {
		public ImageView imageView;
		/**
		 * URL this row currently wants. Download callbacks compare against it, so a reused row
		 * ignores a bitmap requested for an earlier item.
		 */
		private String mCircleIconUrlTag;
		/**
		 * Not set by any constructor; getView assigns the adapter's loader before every setData,
		 * which needs it whenever the info carries a thumbnail URL.
		 */
		private ListViewImgLoader mLoader;
        public HotThreadInfo mCircleInfo;
		public TextView mCircleNameTv, fromTv;
        public RelativeLayout layout;
		public ImageView fromView;
		private TextView mThreadCount;

		public CirclePageItem(Context context) {
			super(context);
			initialize(context);
		}
		

		public CirclePageItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public CirclePageItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		private void initialize(final Context context) {
			// The row is 170 units tall after scaling by Utils.getRealPixel2, and the other sizes
			// below are scaled the same way.
			RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(170));
			layout = new RelativeLayout(context);
			layout.setBackgroundColor(0xffffffff);
			addView(layout, fParams);

			fParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(134), Utils.getRealPixel2(134));
			fParams.addRule(RelativeLayout.BELOW); fParams.addRule(RelativeLayout.CENTER_VERTICAL);
			fParams.leftMargin = Utils.getRealPixel2(30);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(imageView, fParams);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			// The text block starts 194 units in: a 30 left margin, plus the 134-wide thumbnail,
			// plus a 30 gap.
			rlp.leftMargin = Utils.getRealPixel2(194) ; rlp.rightMargin = Utils.getRealPixel(30);
			RelativeLayout rlayout = new RelativeLayout(context);
			layout.addView(rlayout, rlp);

			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mCircleNameTv = new TextView(context);
			mCircleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
			mCircleNameTv.setTextColor(Color.BLACK);
			// The id lets memberLayout be placed below the title inside the RelativeLayout.
			mCircleNameTv.setId(R.id.all_circle_item_circle_name);
			mCircleNameTv.setMaxEms(30);
			mCircleNameTv.setLineSpacing(Utils.getRealPixel(8), 1.0f);
			mCircleNameTv.setMaxLines(2);
			rlayout.addView(mCircleNameTv, rl_lp);
            
            RelativeLayout memberLayout = new RelativeLayout(context);
			rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.BELOW,mCircleNameTv.getId());
			rl_lp.topMargin = Utils.getRealPixel2(12);
			rlayout.addView(memberLayout, rl_lp);
			
			//来自 
			LinearLayout ll_from = new LinearLayout(context);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_from.setLayoutParams(ll_lp);
			ll_from.setOrientation(LinearLayout.HORIZONTAL);
			rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.ALIGN_END);
			memberLayout.addView(ll_from, rl_lp);
			
			fromTv = new TextView(context);
			ll_lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			fromTv.setTextColor(0xff8b8b8c);
			fromTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
			fromTv.setText("来自：");
			ll_from.addView(fromTv, ll_lp);
			
			//浏览数
			LinearLayout ll_view = new LinearLayout(context);
			ll_lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_view.setLayoutParams(ll_lp);
			ll_view.setOrientation(LinearLayout.HORIZONTAL);
			rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_END);
			// The source label sits at the start of memberLayout, and the view count is pinned to
			// its end on the same line.
			memberLayout.addView(ll_view, rl_lp);
			
			ImageView viewCountIV = new ImageView(context);
			ll_lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
            viewCountIV.setImageResource(R.drawable.view_icon_quan);
			ll_view.addView(viewCountIV, ll_lp);
			
			mThreadCount = new TextView(context);
			ll_lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			mThreadCount.setTextColor(0xffb1b1b2);
			mThreadCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10f);
			mThreadCount.setText("10");
			ll_view.addView(mThreadCount, ll_lp);
			
			fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
			fParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The divider sits at the row bottom, indented by 194 like the text block, so it
			// starts where the text starts.
			fParams.leftMargin=Utils.getRealPixel(194);
			View view = new View(context);
			view.setBackgroundResource(R.drawable.line);
			layout.addView(view, fParams);
		}
		
		public void setData(final HotThreadInfo info) {
			// Rebinding the same info object is skipped, so a list refresh neither restarts the
			// image load nor resets text; null is ignored and leaves the previous content.
			if(null==info||info==mCircleInfo)return;
			mCircleInfo=info;
			// Clears the previous item's image and shows a grey placeholder until the new bitmap
			// arrives; with no thumbnail URL the placeholder stays.
			imageView.setImageBitmap(null);
			imageView.setBackgroundColor(0xffededed);
			mCircleIconUrlTag = null;
			if (mCircleInfo.thread_img_url!=null && !mCircleInfo.thread_img_url.equals(mCircleIconUrlTag)) {
				mCircleIconUrlTag = mCircleInfo.thread_img_url;
				// The image view's hash code is passed to the loader as the key for this request.
				mLoader.loadImage(imageView.hashCode(), mCircleIconUrlTag, 200, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						// Applied only if the row still wants this URL; a callback for an item the
						// row has since been rebound away from is dropped, and a null bitmap keeps
						// the placeholder.
						if (bmp!=null && url.equals(mCircleIconUrlTag)) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
			if (!TextUtils.isEmpty(mCircleInfo.title))mCircleNameTv.setText(mCircleInfo.title);
			if (!TextUtils.isEmpty(mCircleInfo.come_from))fromTv.setText("来自："+mCircleInfo.come_from);
			mThreadCount.setText(mCircleInfo.view_count);
		}
        
	}

	private List<CircleInfo.HotThreadInfo> infos = null;
	private Context context ;

	public AllHotThreadPageAdapter(Context context, List<CircleInfo.HotThreadInfo> infos) {
		this.infos = infos;
		this.context = context;
		// Each adapter gets its own loader with a 1024 * 1024 memory cache and a visible-item
		// count of 12 (4 * 3).
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(4 * 3);
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any view that is not a CirclePageItem is replaced, so only rows of this type are
		// rebound.
		if (convertView == null || !(convertView instanceof CirclePageItem)) {
			convertView = new CirclePageItem(context);
		}
		((CirclePageItem) convertView).mLoader = mLoader;
		((CirclePageItem) convertView).setData(infos.get(position));
		return convertView;
	}

	/**
	 * These three hooks act on the one loader shared by every row of this adapter, so pausing it
	 * affects all thumbnails in the list at once.
	 */
	public void closeLoader() {
		if (mLoader != null) mLoader.close();
	}

	public void resumeLoader() {
		if (mLoader != null) mLoader.resume();
	}

	public void pauseLoader() {
		if (mLoader != null) mLoader.pause();
	}
}

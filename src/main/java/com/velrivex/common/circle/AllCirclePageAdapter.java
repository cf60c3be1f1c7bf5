/*
 * Binds circle rows to list views: each position gets a CirclePageItem showing the circle's icon,
 * name, member count and thread count. The adapter reads the list it was given directly, so the
 * owner appends to that list and calls notifyDataSetChanged. Icons come from one ListViewImgLoader
 * held in a static field. The owner pauses, resumes and closes that loader through the three
 * loader methods.
 */
package com.velrivex.common.circle;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.CirclePageInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class AllCirclePageAdapter extends BaseAdapter {
	private List<CirclePageInfo> infos = null;
	private Context context;
	
	/**
	 * Static, so each new adapter replaces the loader that every CirclePageItem uses, including
	 * items built for earlier adapters.
	 */
	private static ListViewImgLoader mLoader = null;
	public AllCirclePageAdapter(Context context,List<CirclePageInfo> infos) {
		this.infos = infos;
		this.context = context;
		mLoader= new ListViewImgLoader();
		// The memory cache size is set to 1024 × 1024 = 1,048,576, and loading is tuned for 12
		// visible rows.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(12);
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
		// A recycled view is reused only when it is a CirclePageItem; any other view is replaced
		// by a newly built item.
		if (convertView == null || !(convertView instanceof CirclePageItem) ) {
			convertView = new CirclePageItem(context);
		}	
		((CirclePageItem) convertView).setData(infos.get(position));
		return convertView;
	}
	
	public void closeLoader(){
		if (mLoader != null) {
			mLoader.close();
		}
	}
	
	public void resumeLoader(){
		if (mLoader != null) {
			mLoader.resume();
		}
	}
	
	public void pauseLoader(){
		if (mLoader != null) {
			mLoader.pause();
		}
	}
	
	
	
	/**
	 * Builds one fixed row layout in code; setData fills it in and loadImage fetches its icon.
	 */
	public static class CirclePageItem extends FrameLayout{
		public CirclePageInfo mCircleInfo;
		public RoundedImageView mRoundImageView;
		public TextView mCircleNameTv;
		public TextView memberTv;
		public ImageView memberView;
		private TextView mThreadCount;
		public FrameLayout layout;
		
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

	    private void initialize(Context context) {
	        LayoutParams fParams;
	        setBackgroundColor(0xffffffff);
	        // The row is 170 scaled pixels high. The 130-pixel icon sits 30 from the left, so text
	        // starting at 190 leaves a 30-pixel gap after the icon (30 + 130 + 30).
	        fParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(170));
	        layout = new FrameLayout(context);
	        addView(layout,fParams);
	        
	        fParams = new LayoutParams(Utils.getRealPixel2(130), Utils.getRealPixel2(130));
	        fParams.gravity = Gravity.LEFT | Gravity.CENTER;
	        fParams.leftMargin = Utils.getRealPixel2(30);
	        mRoundImageView = new RoundedImageView(context);
	        mRoundImageView.setCornerRadius(Utils.getRealPixel2(12));
	        mRoundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        layout.addView(mRoundImageView,fParams);
	        
	        fParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        fParams.gravity = Gravity.LEFT | Gravity.CENTER;
	        fParams.leftMargin = Utils.getRealPixel2(190);
	        RelativeLayout rlayout = new RelativeLayout(context);
	        layout.addView(rlayout, fParams);
	        
	        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        
	        mCircleNameTv = new TextView(context);
	        mCircleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        mCircleNameTv.setTextColor(getResources().getColorStateList(R.color.circle_item_text_selector));
	        // This id is what lets the member row below be placed BELOW the name inside the
	        // RelativeLayout; without it that rule has nothing to anchor to.
	        mCircleNameTv.setId(R.id.all_circle_item_circle_name);
	        mCircleNameTv.setMaxEms(15);
	        mCircleNameTv.setSingleLine(true);
	        rlayout.addView(mCircleNameTv, rl_lp);
	        
	        rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        rl_lp.addRule(RelativeLayout.BELOW,mCircleNameTv.getId());
	        rl_lp.topMargin = Utils.getRealPixel2(12);
	        LinearLayout memberLayout = new LinearLayout(context);
	        memberLayout.setOrientation(LinearLayout.HORIZONTAL);
	        rlayout.addView(memberLayout,rl_lp);
	        
	        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        ll_lp.gravity = Gravity.CENTER_VERTICAL;
	        memberView = new ImageView(context);
	        memberView.setImageResource(R.drawable.circle_member_icon);
	        memberLayout.addView(memberView,ll_lp);
	        
	        ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        ll_lp.leftMargin = Utils.getRealPixel2(6);
	        ll_lp.gravity = Gravity.CENTER_VERTICAL;
	        memberTv = new TextView(context);
	        memberTv.setTextColor(0xffcccccc);
	        memberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
	        memberLayout.addView(memberTv,ll_lp);
	        
	        ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        ll_lp.leftMargin = Utils.getRealPixel2(40);
	        ll_lp.gravity = Gravity.CENTER_VERTICAL;
	        ImageView viewCountIV = new ImageView(context);
	        viewCountIV.setImageResource(R.drawable.my_circle_post);
	        memberLayout.addView(viewCountIV,ll_lp);
	        
	        ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        ll_lp.leftMargin = Utils.getRealPixel2(6);
	        ll_lp.gravity = Gravity.CENTER_VERTICAL;
	        mThreadCount = new TextView(context);
	        mThreadCount.setTextColor(0xffcccccc);
	        mThreadCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
	        // This text shows until setData writes the circle's thread count.
	        mThreadCount.setText("10");
	        memberLayout.addView(mThreadCount,ll_lp);
	        
	        // A one-pixel separator along the bottom edge, starting at 190 like the text so it
	        // does not run under the icon.
	        fParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
	        fParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
	        fParams.leftMargin = Utils.getRealPixel2(190);
	        View view = new View(context);
	        view.setBackgroundColor(0xffe5e5e5);
	        layout.addView(view,fParams);
	    }
	    
		public void setData(CircleInfo.CirclePageInfo info) {
			// Binding the same info object again is skipped, which avoids clearing and reloading
			// the icon on every rebind; a null info leaves the row unchanged.
			if(info != null && info != mCircleInfo){
				mCircleInfo = info;
				loadImage(mCircleInfo.circle_img_path);
				if(!TextUtils.isEmpty(mCircleInfo.circleName)){
					mCircleNameTv.setText(mCircleInfo.circleName);
				}
				if (!TextUtils.isEmpty(mCircleInfo.user_count)) {
					memberTv.setText(mCircleInfo.user_count+"人");
				}
				
				mThreadCount.setText(""+mCircleInfo.thread_count);

			}
		}
		private String mCircleIconUrlTag;

		private void loadImage(String loadUrl) {
			// The old bitmap is cleared and the background drawable shown first, so a recycled row
			// does not show the previous circle's icon while the new one loads.
			mRoundImageView.setImageBitmap(null);
			mRoundImageView.setBackgroundResource(R.drawable.circle_page_icon_bg);
			if (!TextUtils.isEmpty(loadUrl)) {
				// The tag records which URL this item wants now. Requests are keyed by the image
				// view's hash code, so the loader tracks them per view.
				mCircleIconUrlTag = loadUrl;
				mLoader.loadImage(mRoundImageView.hashCode(), mCircleIconUrlTag, 200, new DnImg.OnDnImgListener(){

					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize) {	
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {	
						// ignore results for an icon this item no longer shows
						if (bmp != null && url.equals(mCircleIconUrlTag)) {
							mRoundImageView.setImageBitmap(bmp);
						}
					}
				});
			}
		}
		
	}
	
}

/*
 * Supplies the rows of the circle list. Each row is a CirclePageItem built in code with a rounded
 * icon, the circle name, a member icon with count, and a bottom divider. getView reuses a recycled
 * CirclePageItem when it gets one and binds the circle through setData, which loads the icon via
 * the shared image loader. The loader and the click listener are static fields, so they are shared
 * by all adapter instances and all rows. The owning page drives the loader through pause, resume
 * and close.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.circle.CircleInfo.CirclePageInfo;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

/***
 *	全部圈子页面的适配器
 *
 */
public class AllCirclePageAdapter extends BaseAdapter{
	private Context context;
	private static final int  MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Public so that the page can clear and append rows directly; the page then calls
	 * notifyDataSetChanged itself.
	 */
	public List<CirclePageInfo> infos = new ArrayList<CirclePageInfo>();
	/**
	 * Static, so each new adapter replaces the loader used by all rows.
	 */
	private static ListViewImgLoader mLoader;
	
	/**
	 * A non-empty list is adopted as the same object. A null or empty list leaves the field's own
	 * new ArrayList in place.
	 */
	public AllCirclePageAdapter(Context context,List<CirclePageInfo> infos) {
		super();
		if (infos != null && infos.size() > 0) {
			this.infos = infos;
		} 
		this.context = context;
		
		mLoader = new ListViewImgLoader();
		// 1 MB memory cache; the loader is told 8 rows are visible at a time.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(8);
	}

	/**
	 *  adapter规范函数
	 */
	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	/**
	 *  adapter规范函数
	 */
	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	/**
	 *  adapter规范函数
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of any other class is not reused, and a new row is built instead.
		if (convertView == null || !(convertView instanceof CirclePageItem)) {
			convertView = new CirclePageItem(context);
		}
		// Assumes position is within infos, since no range or null check is made here.
		CirclePageInfo myInfo = infos.get(position);
		((CirclePageItem) convertView).setData(myInfo);
		return convertView;
	}
	
	/**
	 * 全部圈子item项的布局
	 *
	 */
	public static class CirclePageItem extends FrameLayout{
		public RoundedImageView mRoundImageView;
		public TextView mCircleNameTv ;
		public TextView memberTv ;
		public ImageView memberView;
		public FrameLayout layout;
		public CircleInfo.CirclePageInfo mCircleInfo;
		
		public CirclePageItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		public CirclePageItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public CirclePageItem(Context context) {
			super(context);
			initialize(context);
		}
		private void initialize(Context context) {
			
			layout = new FrameLayout(context);
			// Each row is 170 scaled pixels high.
			layout.setLayoutParams(new LayoutParams(MP, Utils.getRealPixel(170)));
			addView(layout);
			
			// The icon is 130 by 130 with a 30 left margin, ending at 160. The text block starts
			// at 190, leaving a 30 gap.
			FrameLayout.LayoutParams fl_lp = new LayoutParams(Utils.getRealPixel(130), Utils.getRealPixel(130));
			fl_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			fl_lp.leftMargin = Utils.getRealPixel(30);
			
			mRoundImageView = new RoundedImageView(context);
			mRoundImageView.setCornerRadius(Utils.getRealPixel(12));
			mRoundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(mRoundImageView, fl_lp);
			
			//圈子item展示的布局
			{
				fl_lp = new LayoutParams(WC, WC);
				fl_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				fl_lp.leftMargin = Utils.getRealPixel(190);
				RelativeLayout rlayout = new RelativeLayout(context);
				rlayout.setLayoutParams(fl_lp);
				layout.addView(rlayout);
				
				{
					//圈子名
					RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(WC, WC);
					rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mCircleNameTv = new TextView(context);
					mCircleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					mCircleNameTv.setTextColor(getResources().getColorStateList(R.color.circle_item_text_selector));
					// Ids 1 and 2 exist only so that the BELOW and RIGHT_OF rules below can refer
					// to the name and the member icon within rlayout.
					mCircleNameTv.setId(1);
					rlayout.addView(mCircleNameTv, rl_lp);
					
					//添加成员的图片
					rl_lp = new RelativeLayout.LayoutParams(WC, WC);
					rl_lp.addRule(RelativeLayout.BELOW,1);
					rl_lp.topMargin = Utils.getRealPixel(21);
					memberView = new ImageView(context);
					memberView.setId(2);
					memberView.setImageResource(R.drawable.circle_member_icon);
					rlayout.addView(memberView, rl_lp);
					
					//圈子成员的数量
					rl_lp = new RelativeLayout.LayoutParams(WC, WC);
					rl_lp.addRule(RelativeLayout.BELOW,1);
					rl_lp.addRule(RelativeLayout.RIGHT_OF,2);
					rl_lp.leftMargin = Utils.getRealPixel(6);
					rl_lp.topMargin = Utils.getRealPixel(20);
					memberTv = new TextView(context);
					memberTv.setTextColor(0xffcccccc);
					memberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
					rlayout.addView(memberTv, rl_lp);
					
				}
				//分割线
				{
					// A 1-pixel divider at the bottom, starting at 190 so it lines up with the
					// text, not the icon.
					fl_lp = new LayoutParams(MP, 1);
					fl_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
					fl_lp.leftMargin = Utils.getRealPixel(190);
					View view = new View(context);
					view.setBackgroundColor(0xffe5e5e5);
					layout.addView(view, fl_lp);
				}
			}
			
			//全部圈子item的监听事件
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listner != null){
						listner.setAllCircleItemClick(mCircleInfo);
					}
					
				}
			});
		}
		/**
		 * 传递过来的参数
		 * @param info 圈子的信息
		 */
		public void setData(CirclePageInfo info){
			// Null and the circle already shown are skipped, so binding the same object again does
			// not restart its image load. An empty name or count leaves the text from the row's
			// previous circle.
			if(info !=null && info != mCircleInfo){
				this.mCircleInfo = info;
				if(info != null){
				if(!TextUtils.isEmpty(mCircleInfo.circleName)){
					mCircleNameTv.setText(mCircleInfo.circleName);
				}
				if(!TextUtils.isEmpty(mCircleInfo.user_count)){
					memberTv.setText(mCircleInfo.user_count + "人");
				}
				// The old bitmap is cleared and the placeholder shown before loading, so a
				// recycled row does not keep the previous circle's icon.
				mRoundImageView.setImageBitmap(null);
				mRoundImageView.setBackgroundResource(R.drawable.circle_page_icon_bg);
				if(!TextUtils.isEmpty(mCircleInfo.circle_img_path)){
					// Loads are keyed by the image view's hash code at a size of 140.
					mLoader.loadImage(mRoundImageView.hashCode(), mCircleInfo.circle_img_path, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// The URL check drops a bitmap that arrives after the row has been
							// rebound to a different circle.
							if(bmp != null && url.equals(mCircleInfo.circle_img_path)){
								mRoundImageView.setImageBitmap(bmp);
							}
							
						}
					});
				}
			}
			}
		}
	}
	
	/**
	 * 设置监听的接口
	 */
	public interface OnAllCircleItemClickListner{
		void setAllCircleItemClick(CirclePageInfo info);
	}
	/**
	 * Static, so the last adapter to set it receives clicks from rows of every adapter.
	 */
	public static OnAllCircleItemClickListner listner;
	
	public void setOnAllCircleItemClickListner(OnAllCircleItemClickListner l){
		listner = l;
	}
	
	/**
	 * Called from the page's onClose, and the null check covers a loader never created.
	 */
	public void closeLoader() {
		if (mLoader != null)
			mLoader.close();
	}

	public void pauseLoader() {
		if (mLoader != null)
			mLoader.pause();
	}

	public void resumeLoader() {
		if (mLoader != null)
			mLoader.resume();
	}
}

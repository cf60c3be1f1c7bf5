/*
 * Shows a list of circle posts, one code-built row each. The adapter reuses or creates a
 * CircleNoteItem for each position and calls its setData with the matching CircleNoteInfo. setData
 * fills the title, counts, author header, a pinned marker and up to three thumbnails. Avatars and
 * remote thumbnails go through one static ListViewImgLoader that every adapter and row shares. The
 * owner drives that loader through pauseLoader, resumeLoader and closeLoader. Row clicks go to a
 * static CircleNoteClickListner, and avatar, name or sex-icon clicks open a user page.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

//帖子
public class CircleNoteAdapter  extends BaseAdapter{
	/**
	 * Backing list; getCount reports 0 when it is null, and getView reads it by position.
	 */
	public List<CircleInfo.CircleNoteInfo> data = new ArrayList<CircleInfo.CircleNoteInfo>();
	private Context context;
	private final static int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final static int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * Static, so one listener serves every adapter and every row;
	 * setTagCircleNoteOnItemClickListner replaces it for all of them.
	 */
	public static CircleNoteClickListner circleNoteClickListner;
	/**
	 * Static and reassigned by each constructor, so the loader from the most recently built
	 * adapter is the one all rows and the pause, resume and close methods use.
	 */
	private static ListViewImgLoader mLoader;

	public CircleNoteAdapter(Context context, List<CircleInfo.CircleNoteInfo> data) {
		this.context = context;
		this.data = data;

		// The cache size argument evaluates to 1 * 1024 * 1024 = 1048576.
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1* 1024 * 1024);
		mLoader.setVisibleItemCount(20);
	}

	public int getCount() {
		return data!=null?data.size():0;
	}

	public Object getItem(int position) {
		if (data!=null) {
			return data.get(position);
		}
		return null;
	}

	/**
	 * The id is just the position, so ids do not follow a post when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled CircleNoteItem is reused; a null or any other view type is replaced with
		// a freshly built row.
		if(convertView == null || !(convertView instanceof CircleNoteItem))
		{
			convertView = new CircleNoteItem(context);
		}

		((CircleNoteItem)convertView).setData(data.get(position));
		return convertView;
	}

	public static class CircleNoteItem extends LinearLayout{
		/**
		 * Copied from info.thread_id in setData; stays -1 until the first successful bind.
		 */
		public int circleNote_id = -1;
		public CircleInfo.CircleNoteInfo info = null;
		public LinearLayout linearLayout;
		private LinearLayout.LayoutParams ll_lp;
		public TextView tv_name;
		public ImageView img_viewcount;
		public TextView view_count;
		public LinearLayout layout1;
		public TextView huifuTv;
		public ImageView huifuView;
		private ImageView mTopImage;

		private RelativeLayout userLayout;
		private ImageView mKol;
		private ImageView userImage;
		private TextView userName;
		private ImageView userSex;

		public CircleNoteItem(Context context) {
			super(context);

			initialize(context);
		}

		public CircleNoteItem(Context context, AttributeSet attrs) {
			super(context, attrs);

			initialize(context);
		}

		public CircleNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);

			initialize(context);
		}
		/**
		 * Shared by the avatar, name and sex icon. It does nothing unless
		 * ViewOnClickAction.viewOnClick returns true for the avatar-click resource id. Otherwise
		 * it pops the loaded user page first and then passes the user id as a string, or skips
		 * that call when no info is bound yet.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view == userImage || view == userName || view == userSex)
				{
					if(ViewOnClickAction.viewOnClick(R.integer.圈子主页_点击列表上的头像) != true)return;
					IPage target = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(target);
					if(info != null)
					target.callMethod("setData",String.valueOf(info.user_id));
				}
			}
		};
		/**
		 * Builds the row once per view. The order of addView calls on lLayout gives the vertical
		 * order: author header, title, thumbnail strip, then the reply and view counts row.
		 * setData only changes content, never this structure.
		 */
		private void initialize(Context context) {
			setBackgroundColor(0xfff0f0f0);
			setPadding(0, Utils.getRealPixel2(20), 0, 0);
			linearLayout = new LinearLayout(context);
			// 帖子布局linearyLayout
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ll_lp = new LinearLayout.LayoutParams(MP, MP);
			linearLayout.setBackgroundResource(R.drawable.onclick_item_bg_selector);
			addView(linearLayout, ll_lp);
			ll_lp = new LinearLayout.LayoutParams(MP, MP);
			LinearLayout lLayout = new LinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(30), 0);
			linearLayout.addView(lLayout,ll_lp);

			//用户信息
			ll_lp = new LinearLayout.LayoutParams(MP, WC);
			userLayout = new RelativeLayout(context);
			userLayout.setPadding(0, Utils.getRealPixel2(30), 0, Utils.getRealPixel2(20));
			lLayout.addView(userLayout,ll_lp);

			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(72), Utils.getRealPixel2(72));
			FrameLayout frameLayout = new FrameLayout(context);
			// The id is needed so the RIGHT_OF rule on the name block can place it beside the
			// avatar frame.
			frameLayout.setId(R.id.circle_note_user_icon);
			userLayout.addView(frameLayout,rParams);

			// The 70-pixel image inside the 72-pixel frame leaves room for the badge anchored
			// bottom-right over it.
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(70),Utils.getRealPixel2(70));
			userImage = new ImageView(context);
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			userImage.setOnClickListener(mOnClickListener);
			frameLayout.addView(userImage,fParams);

			FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(WC, WC);
			fParams1.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			mKol = new ImageView(context);
			mKol.setImageResource(R.drawable.master_round_icon);
			frameLayout.addView(mKol,fParams1);


			RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(MP, WC);
			rParams1.addRule(RelativeLayout.RIGHT_OF, frameLayout.getId());
			rParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			LinearLayout uLayout = new LinearLayout(context);
			uLayout.setGravity(Gravity.CENTER_VERTICAL);
			uLayout.setOrientation(LinearLayout.HORIZONTAL);
			userLayout.addView(uLayout,rParams1);

			ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel2(10);
			userName = new TextView(context);
			userName.setTextColor(Color.BLACK);
			userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			userName.setOnClickListener(mOnClickListener);
			userName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			uLayout.addView(userName,ll_lp);

			ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel2(10);
			userSex = new ImageView(context);
			userSex.setImageResource(R.drawable.user_male_icon);
			userSex.setOnClickListener(mOnClickListener);
			uLayout.addView(userSex,ll_lp);

			ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel2(10);
			// Weight 1 makes topLayout take the leftover width of the header row, so the pinned
			// icon, gravity RIGHT, sits at the far right edge.
			ll_lp.weight = 1;

			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.RIGHT);
			uLayout.addView(topLayout,ll_lp);
			ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.gravity = Gravity.RIGHT;
			mTopImage = new ImageView(context);
			mTopImage.setImageResource(R.drawable.circle_ding_icon);
			// Hidden by default; setData shows it only for posts whose mIstop is true.
			mTopImage.setVisibility(GONE);
			topLayout.addView(mTopImage,ll_lp);



			//第一行信息
			ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.bottomMargin = Utils.getRealPixel2(20);

			tv_name = new TextView(context);
			tv_name.setLayoutParams(ll_lp);
			tv_name.setTextColor(Color.BLACK);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
			lLayout.addView(tv_name);

			//图片
			ll_lp = new LinearLayout.LayoutParams(MP, WC);

			// Thumbnail strip; it stays empty here and setData clears and refills it on every
			// bind.
			layout1 = new LinearLayout(context);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout1.setLayoutParams(ll_lp);
			lLayout.addView(layout1);

			ll_lp = new LinearLayout.LayoutParams(MP,WC);
			ll_lp.setMargins(0, Utils.getRealPixel2(20),0, Utils.getRealPixel2(18));
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(ll_lp);
			lLayout.addView(layout);

			ll_lp = new LinearLayout.LayoutParams(WC,WC);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			huifuView= new ImageView(context);
			huifuView.setImageResource(R.drawable.circle_topic_comment);
			huifuView.setLayoutParams(ll_lp);
			layout.addView(huifuView);

			ll_lp = new LinearLayout.LayoutParams(WC,WC);
			ll_lp.leftMargin = Utils.getRealPixel2(10);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			huifuTv= new TextView(context);
			huifuTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
			huifuTv.setTextColor(0xff999999);
			huifuTv.setLayoutParams(ll_lp);
			layout.addView(huifuTv);


			ll_lp = new LinearLayout.LayoutParams(WC,WC);
			ll_lp.leftMargin =Utils.getRealPixel2(58);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			img_viewcount =new ImageView(context);
			img_viewcount.setLayoutParams(ll_lp);
			img_viewcount.setImageResource(R.drawable.circle_note_scan_icon);
			layout.addView(img_viewcount);

			ll_lp = new LinearLayout.LayoutParams(WC,WC);
			ll_lp.leftMargin = Utils.getRealPixel2(10);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			view_count = new TextView(context);
			view_count.setLayoutParams(ll_lp);
			view_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
			view_count.setTextColor(0xff999999);
			layout.addView(view_count);

			// The whole row is clickable; it forwards whatever info is bound at click time, which
			// can be null before the first bind.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(circleNoteClickListner!=null ){
						circleNoteClickListner.setItemClick(info);
					}
				}
			});
		}

		/**
		 * Returns early for null or for data equal to the bound info, so rebinding the same post
		 * leaves every view, including loaded images, untouched.
		 */
		public void setData(CircleInfo.CircleNoteInfo noteData) {
			if(noteData==null||noteData.equals(info))
				return;
			if(noteData!=null){
				info = noteData;
				circleNote_id = info.thread_id;
				if (info.mIstop){
					mTopImage.setVisibility(VISIBLE);
				}else {
					mTopImage.setVisibility(GONE);
				}
				// A null title keeps the text left by the previous binding of a recycled row.
				if(info.circleNote_title != null){
					tv_name.setText(info.circleNote_title);
				}

				// The follow count wins; the post count is shown only when the follow count is
				// null.
				if (info.follow_count != null){
					huifuTv.setText(info.follow_count);
				}else {
					huifuTv.setText(info.post_count);
				}
				if (info.view_count != null){
					view_count.setText(info.view_count);
				}
				// A kol of 0 hides the badge but keeps its space; any value other than 0 or 1
				// leaves the visibility from the previous binding.
				if(info.kol == 0){
					mKol.setVisibility(INVISIBLE);
				}else if(info.kol == 1){
					mKol.setVisibility(VISIBLE);
				}
				userName.setText(info.user_name);
				// Any value other than "男" selects the female icon.
				if (info.user_sex.equals("男"))
					userSex.setImageResource(R.drawable.user_male_icon);
				else
					userSex.setImageResource(R.drawable.user_female_icon);
				// Clears the old avatar so a recycled row does not show the previous author while
				// the new image loads.
				userImage.setImageBitmap(null);
				userImage.setBackgroundResource(R.drawable.notice_user_img_bg);
				if(info.user_avatar != null){
					// The request is keyed by this ImageView's hashCode, so each row view has its
					// own load key.
					mLoader.loadImage(userImage.hashCode(), info.user_avatar, Utils.getRealPixel(100), new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int progress, int total) {
						}

						@Override
						public void onFinish(String url, final String local, Bitmap bmp) {
							// Checks the URL against the avatar of the currently bound post, so a
							// late result for an earlier binding of this recycled row is dropped.
							if(bmp!=null&&url.equals(info.user_avatar)){
								bmp=  BitmapUtil.toRoundBitmap(bmp);
								userImage.setImageBitmap(bmp);
							}
						}
					});
				}
				else{
					userImage.setBackgroundResource(R.drawable.notice_user_img_bg);
				}


				// Thumbnail views are rebuilt from scratch on each bind rather than reused.
				layout1.removeAllViews();
				if(info.content_img != null && info.content_img.size()>0){
					// Caps the strip at three; for example, 5 images give 3 views and 2 images
					// give 2.
					int img_size=Math.min(3,info.content_img.size());
					for(int i=0;i<img_size;i++){
						final CircleInfo.CircleImageInfo img_info = info.content_img.get(i);
						ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(216),Utils.getRealPixel2(216));
						ll_lp.rightMargin=Utils.getRealPixel2(6);
						final ImageView imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setLayoutParams(ll_lp);
						layout1.addView(imageView);
						imageView.setImageBitmap(null);
						imageView.setBackgroundColor(0xffededed);

						final String img_url=img_info.url;
						if(!TextUtils.isEmpty(img_url)){
							// URLs starting with "http" go through the shared loader; anything
							// else is treated as a local file path and decoded right away on the
							// calling thread.
							boolean b = img_url.startsWith("http");
							if(b){
								mLoader.loadImage(imageView.hashCode(), img_url, Utils.getRealPixel2(200), new DnImg.OnDnImgListener() {

									@Override
									public void onProgress(String url, int progress, int total) {
									}

									@Override
									public void onFinish(String url, final String local, Bitmap bmp) {
										// img_url is captured per thumbnail, so only the result
										// for this view's own URL is applied.
										if(bmp!=null&&url.equals(img_url)){
											imageView.setImageBitmap(bmp);
										}
									}
								});
							}else{
								Log.i("lwjtag","img_url--------------------------->"+ img_url);
								Bitmap bitmap =Utils.decodeFile(img_url,Utils.getRealPixel2(200));
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Receives the post of a tapped row; registered through setTagCircleNoteOnItemClickListner.
	 */
	public interface CircleNoteClickListner{
		void setItemClick(CircleInfo.CircleNoteInfo info);
	}

	public void setTagCircleNoteOnItemClickListner(CircleNoteClickListner circleNoteClick){
		circleNoteClickListner = circleNoteClick;
	}

	/**
	 * Acts on the static loader shared by all adapters; the null check only matters before any
	 * adapter has been constructed.
	 */
	public void pauseLoader() {
		if(mLoader!=null){
			mLoader.pause();
		}
	}

	public void resumeLoader() {
		if(mLoader!=null){
			mLoader.resume();
		}
	}

	/**
	 * Closes the shared loader, which the most recently constructed adapter's rows are also using.
	 */
	public void closeLoader() {
		if(mLoader!=null){
			mLoader.close();
		}
	}
}

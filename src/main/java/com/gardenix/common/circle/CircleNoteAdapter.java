/*
 * Lists circle posts as cards, each showing a title, a pin marker, reply and view counts, and up
 * to three thumbnails. getView recycles CircleNoteItem views, and setData binds a CircleNoteInfo,
 * doing nothing when an equal note is bound again. Card taps go to the static
 * circleNoteClickListner, which setTagCircleNoteOnItemClickListner sets, and thumbnails load
 * through the static mLoader. Both fields are shared by every adapter instance, and each
 * constructor call replaces the loader.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class CircleNoteAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Overwritten in the constructor with the caller's own list, so changes the caller makes to
	 * that list show after notifyDataSetChanged.
	 */
	public List<CircleInfo.CircleNoteInfo> data = new ArrayList<CircleInfo.CircleNoteInfo>();
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Static so that the static CircleNoteItem class can reach it; every adapter constructed
     * replaces the instance all cards use.
     */
    private static ListViewImgLoader mLoader;
	public CircleNoteAdapter(Context context, List<CircleInfo.CircleNoteInfo> list){
		this.context = context;
		this.data = list;
		mLoader = new ListViewImgLoader();
		// 10 MB memory cache, tuned for about 10 visible cards.
		mLoader.setMemoryCacheSize(10 * 1024 * 1024);
		mLoader.setVisibleItemCount(10);
	}
	@Override
	public int getCount() {
		return data != null? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data!= null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (convertView == null || !(convertView instanceof CircleNoteItem)) {
        	view = new CircleNoteItem(context);
        }
        CircleNoteItem item = (CircleNoteItem) view;
        item.setData(data.get(position));
		return view;
	}
	/**
	 * Card layout: a backgrounded column holding a title row, a thumbnail row (layout1) and a
	 * counts row.
	 */
	public static class CircleNoteItem extends LinearLayout{

		public int circleNote_id = -1;
		private ImageView mTopImage;
		public LinearLayout linearLayout;
		public TextView huifuTv,tv_name, view_count;
		public ImageView huifuView,img_viewcount;
		public LinearLayout layout1;
		private LayoutParams ll_lp;
		public CircleInfo.CircleNoteInfo info = null;
		public CircleNoteItem(Context context) {
			super(context);
			initialize(context);
		}
		
		public CircleNoteItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		public CircleNoteItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		private void initialize(Context context) {
			setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), Utils.getRealPixel(20));
			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ll_lp = new LayoutParams(MP,MP);
			linearLayout.setBackgroundResource(R.drawable.homepage_circle_bg);
			addView(linearLayout, ll_lp);
			
			ll_lp = new LayoutParams(MP, MP);
			LinearLayout lLayout;
			lLayout = new LinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setPadding(Utils.getRealPixel(18), 0, Utils.getRealPixel(18), 0);
			ll_lp = new LayoutParams(MP, MP);
			linearLayout.addView(lLayout, ll_lp);
			
			ll_lp = new LayoutParams(MP, WC);
			ll_lp.setMargins(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
			LinearLayout mTitleLayout = new LinearLayout(context);
			mTitleLayout.setOrientation(HORIZONTAL);
			lLayout.addView(mTitleLayout, ll_lp);
			
			ll_lp = new LayoutParams(WC,WC);
			ll_lp.weight = 1;
			tv_name = new TextView(context);//标题
			tv_name.setLayoutParams(ll_lp);
			tv_name.setTextColor(0xff000000);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mTitleLayout.addView(tv_name);
			
			ll_lp = new LayoutParams(WC,WC);
			// Pin marker stays hidden until setData sees mIstop.
			mTopImage = new ImageView(context);//置顶标记
			mTopImage.setImageResource(R.drawable.circle_ding_icon);
			mTopImage.setVisibility(View.GONE);
			mTitleLayout.addView(mTopImage, ll_lp);
			ll_lp = new LayoutParams(MP, WC);
			// Thumbnail row, emptied and refilled on every bind.
			layout1 = new LinearLayout(context);
			layout1.setOrientation(HORIZONTAL);
			layout1.setLayoutParams(ll_lp);
			lLayout.addView(layout1);
			
			ll_lp = new LayoutParams(MP, WC);
			ll_lp.setMargins(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(18));
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(ll_lp);
			lLayout.addView(layout);
			
			ll_lp = new LayoutParams(WC, WC);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			huifuView = new ImageView(context);
			huifuView.setImageResource(R.drawable.circle_topic_comment);
			huifuView.setLayoutParams(ll_lp);
			layout.addView(huifuView);
			
			
			ll_lp = new LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel(10);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			huifuTv = new TextView(context);
			huifuTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			huifuTv.setTextColor(0xff999999);
			huifuTv.setLayoutParams(ll_lp);
			layout.addView(huifuTv);
			
			ll_lp = new LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel(58);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			img_viewcount = new ImageView(context);
			img_viewcount.setLayoutParams(ll_lp);
			img_viewcount.setImageResource(R.drawable.circle_note_scan_icon);
			layout.addView(img_viewcount);
			
			ll_lp = new LayoutParams(WC, WC);
			ll_lp.leftMargin = Utils.getRealPixel(10);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			view_count = new TextView(context);
			view_count.setLayoutParams(ll_lp);
			view_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			view_count.setTextColor(0xff999999);
			layout.addView(view_count);
			

			// A tap anywhere on the card passes the currently bound note; before the first setData
			// that note is null.
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(circleNoteClickListner != null)
						circleNoteClickListner.setItemClick(info);
				}
			});
			
		}
		public void setData(CircleInfo.CircleNoteInfo noteData){
			if(noteData == null){
				return;
			}
			// Skips rebinding when the note equals the one already shown, so thumbnails are not
			// rebuilt during scrolling; the comparison uses CircleNoteInfo's equals.
			if(noteData.equals(info) || noteData == null){
				return;
			}
			info = noteData;
				circleNote_id = info.thread_id;
				if(info.mIstop){
					mTopImage.setVisibility(View.VISIBLE);
				} else {
					mTopImage.setVisibility(View.GONE);
				}
				// A null title leaves whatever text the view already had; view_count below works
				// the same way.
				if(info.circleNote_title != null){
					tv_name.setText(info.circleNote_title);
				}
				// follow_count takes priority; post_count is shown only when follow_count is null.
				if(info.follow_count != null){
					huifuTv.setText(info.follow_count);
				} else {
					huifuTv.setText(info.post_count);
				}
				if(info.view_count != null){
					view_count.setText(info.view_count);
				}
				// Removes the old thumbnails before adding the new ones.
				layout1.removeAllViews();
				if(info.content_img != null && info.content_img.size() > 0){
                    // At most three thumbnails are shown: 5 images give 3 views, 2 images give 2.
                    int size = Math.min(3, info.content_img.size());
                    for (int i = 0; i < size; i++) {
						final CircleInfo.CircleImageInfo img_info = info.content_img.get(i);
                    	ll_lp = new LayoutParams(Utils.getRealPixel(200),Utils.getRealPixel(200));
                    	ll_lp.rightMargin = Utils.getRealPixel2(18);
                    	final ImageView imageView = new ImageView(getContext());
                    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    					imageView.setLayoutParams(ll_lp);
    					layout1.addView(imageView);
    					imageView.setImageBitmap(null);
						// Light grey placeholder shown until the bitmap arrives.
						imageView.setBackgroundColor(0xffededed);
						final String img_url = img_info.url;
						if (!TextUtils.isEmpty(img_url)) {
							// Each thumbnail is keyed by its own ImageView's hash code and scaled
							// to 200. The URL check ensures a bitmap is only set on the view that
							// requested it.
							mLoader.loadImage(imageView.hashCode(), img_url, Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
	                            @Override
	                            public void onProgress(String url, int downloadedSize, int totalSize) {
	                            }

	                            @Override
	                            public void onFinish(String url, String file, Bitmap bmp) {
	                                if (bmp != null && url.equals(img_url)) {
	                                    imageView.setImageBitmap(bmp);
	                                }
	                            }
	                        });
	            		}
					}
	    		}
		}
	}
	/**
	 * Writes the static field, so the listener applies to cards from every adapter instance.
	 */
	public void setTagCircleNoteOnItemClickListner(CircleNoteClickListner listner){
		circleNoteClickListner = listner;
	}
	/**
	 * Null until a listener is set, and card taps are ignored while it is null.
	 */
	public static CircleNoteClickListner circleNoteClickListner;
	public interface CircleNoteClickListner{
		public void setItemClick(CircleInfo.CircleNoteInfo info);
	}
	/**
	 * These three methods act on the shared static loader, so pausing or closing it affects every
	 * adapter's cards.
	 */
	public void pauseLoader() {
		if(mLoader != null)
			mLoader.pause();
	}

	public void resumeLoader() {
		if(mLoader != null)
			mLoader.resume();
	}

	public void closeLoader() {
		if(mLoader != null)
			mLoader.close();
	}
}

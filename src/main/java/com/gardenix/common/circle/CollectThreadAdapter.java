/*
 * Supplies the rows of the collected-thread list. CollectThread owns the page flow and appends to
 * or clears the public infos list, then calls notifyDataSetChanged. getView reuses a recycled
 * CollectThreadItem when it gets one and binds the info at that position. Each row shows a title,
 * a source and up to three images fetched through one shared ListViewImgLoader, and sends taps to
 * the single OnclickItemListner. pauseLoader, resumeLoader and closeLoader expose the loader to
 * the owning page's lifecycle.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class CollectThreadAdapter extends BaseAdapter {
	/**
	 * Changed directly by the owning page; it must call notifyDataSetChanged after each change.
	 */
	public List<CircleInfo.CollectThreadInfo> infos;
	private Context context;
	/**
	 * One loader serves every row. It gets a memory cache size of 1024 * 1024 and a visible item
	 * count of 8.
	 */
	private ListViewImgLoader mLoader;
	public interface OnclickItemListner {
		void setItemOnclick(CircleInfo.CollectThreadInfo info);
	}

	/**
	 * Receives the tapped row's info; with no listener set, taps do nothing.
	 */
	public OnclickItemListner mListner;

	public CollectThreadAdapter(Context context, List<CircleInfo.CollectThreadInfo> infos) {
		this.infos = infos;
		this.context = context;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(8);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when a refresh replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing or foreign recycled view is replaced by a new row.
		if (convertView == null || !(convertView instanceof CollectThreadItem)) {
			convertView = new CollectThreadItem(context);
		}
		CollectThreadItem item = (CollectThreadItem) convertView;
		item.setData(infos.get(position));
		return convertView;
	}

	public void setOnclickItemListner(OnclickItemListner l) {
		this.mListner = l;
	}
	private class CollectThreadItem extends RelativeLayout {
		private TextView title;
		private TextView name;
		private ImageView imageView1, imageView2, imageView3;
		private ImageView[] imgs;
		/**
		 * The info currently bound to this row; it is handed to the listener on tap.
		 */
		private CircleInfo.CollectThreadInfo mInfo;
		public CollectThreadItem(Context context) {
			super(context);
			initView(context);
		}

		public CollectThreadItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public CollectThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}
		
		private void initView(Context context) {
			LayoutParams rl_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.circle_collect_thread_item, null);
			addView(layout, rl_lp);
			title = (TextView)layout.findViewById(R.id.collect_title);
			name = (TextView)layout.findViewById(R.id.collect_name);
			// findViewById on the row searches its descendants, so it finds the images inside the
			// inflated layout.
			imageView1 = (ImageView) findViewById(R.id.collect_imageView1);
			imageView2 = (ImageView) findViewById(R.id.collect_imageView2);
			imageView3 = (ImageView) findViewById(R.id.collect_imageView3);
			imgs = new ImageView[]{imageView1,imageView2,imageView3};
			// The whole row is the click target.
			setOnClickListener(listener);
		}
		
		private OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListner != null) {
					mListner.setItemOnclick(mInfo);
				}
			}
			
		};
		
		/**
		 * Binding is skipped for a null info or the same object the row already shows, so
		 * scrolling back to a row does not restart its image loads. An empty title or source
		 * clears that text view.
		 */
		private void setData(CircleInfo.CollectThreadInfo info) {
			if(info != null && info != mInfo) {
				if(info == null) return;
				mInfo = info;
				if(!TextUtils.isEmpty(mInfo.title)) {
					title.setText(mInfo.title);
				} else {
					title.setText("");
				}
				if(!TextUtils.isEmpty(mInfo.come_from)) {
					name.setText(mInfo.come_from);
				} else {
					name.setText("");
				}
				// All three images are cleared and hidden first, so a recycled row does not keep
				// the previous thread's pictures.
				imageView1.setImageBitmap(null);
				imageView1.setVisibility(View.GONE);
				imageView2.setImageBitmap(null);
				imageView2.setVisibility(View.GONE);
				imageView3.setImageBitmap(null);
				imageView3.setVisibility(View.GONE);
				if(mInfo.imgInfos != null && mInfo.imgInfos.size()>0) {
					// At most three images are shown. With five image infos, the first three load;
					// with two, the third view stays hidden.
					int size = Math.min(imgs.length, mInfo.imgInfos.size());
					for(int i = 0;i < size; i++) {
						CircleInfo.CircleImageInfo imginfo = mInfo.imgInfos.get(i);
						final String imageUrl = imginfo.url;
						final ImageView temp = imgs[i];
						temp.setImageBitmap(null);
						temp.setVisibility(View.VISIBLE);
						temp.setBackgroundColor(0xffededed);
						// Each request is keyed by the ImageView's hashCode and asks for a size of
						// Utils.getRealPixel(150).
						mLoader.loadImage(temp.hashCode(), imageUrl, Utils.getRealPixel(150), new DnImg.OnDnImgListener() {
							
							@Override
							public void onProgress(String url, int downloadedSize,
									int totalSize) {
							}
							
							@Override
							public void onFinish(String url, String file, Bitmap bmp) {
								// The bitmap is set only when the finished URL equals the one
								// requested in this call.
								if(imageUrl.equals(url)) {
									temp.setImageBitmap(bmp);
								}
							}
						});
					}
				} else {
					imageView1.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * All three lifecycle calls do nothing when no loader exists.
	 */
	public void pauseLoader() {
		if(mLoader != null) {
			mLoader.pause();
		}
	}
	
	public void resumeLoader() {
		if(mLoader != null) {
			mLoader.resume();
		}
	}
	
	public void closeLoader() {
		if(mLoader != null) {
			mLoader.close();
		}
	}
}

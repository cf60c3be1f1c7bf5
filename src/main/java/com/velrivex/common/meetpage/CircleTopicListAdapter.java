/*
 * Binds circle topic entries to rows, each row a CircleTopicItem showing source name, title, type
 * text and up to three thumbnails. getView reuses any recycled CircleTopicItem and hands it the
 * entry. setData skips rebinding when the entry or its thread_id is unchanged; otherwise it
 * rewrites the texts and requests thumbnails through one ListViewImgLoader held in a static field.
 * Because that loader is static, the settings applied in the constructor and in clear() reach
 * every adapter instance. Row taps go to the TopicOnClickListener set through
 * setTopicOnItemClickListener, if one is set.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class CircleTopicListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * The loader is shared, so clear() on any adapter closes it and replaces it for every instance.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	
	/**
	 * come_from fills the circle name text in each row; the rest of the shown fields come from the
	 * base note info.
	 */
	public static class CircleTopicItemInfo extends CircleInfo.CircleNoteInfo {
		public String come_from;
		public String quan_icon;
	}
	
	public CircleTopicListAdapter(Context context, ArrayList<CircleTopicItemInfo> data) {
		mContext = context;
		mDatas = data;
        // Re-applied on every construction to the shared loader: a memory cache size of 1024*1024
        // and six visible items.
        mLoader.setMemoryCacheSize(1024*1024);
        mLoader.setVisibleItemCount(6);
	}

	public interface TopicOnClickListener{
		public void onIconClick(CircleTopicItemInfo data); 
		public void onItemClick(CircleTopicItemInfo data);
	}
	
    /**
     * Public and may be null; getCount and getItem treat null as an empty list.
     */
    public ArrayList<CircleTopicItemInfo> mDatas = null;

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Anything that is not a CircleTopicItem is replaced, so the cast below holds. mDatas is
		// non-null here because getCount returned 0 for null data.
		if(convertView == null || !(convertView instanceof CircleTopicItem)) {
			convertView = new CircleTopicItem(mContext);
		}
		((CircleTopicItem)convertView).setData(mDatas.get(position));
		return convertView;
	}
	
	private TopicOnClickListener mOnItemClickListener;
	
	public void setTopicOnItemClickListener(TopicOnClickListener linstener) {
		mOnItemClickListener = linstener;
	}

	/**
	 * The replacement loader gets the same cache size and visible count as the constructor sets,
	 * so loads after clear() behave as before.
	 */
	public void clear() {
		if(mLoader != null) mLoader.close();
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(6);
	}
	
	public class CircleTopicItem extends FrameLayout {

		public CircleTopicItemInfo mData;
		
		public RelativeLayout mContent;

		public ImageView img01;
		public ImageView img02;
		public ImageView img03;
		public ImageView[] imgs;
		
		public TextView mCircleName;
		public TextView mTopicName;
		public TextView mTopicTextType;
		public ImageView mTopicType;
		
		public CircleTopicItem(Context context) {
			super(context);
			initialize(context);
		}
		
		public CircleTopicItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		public CircleTopicItem(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
			initialize(context);
		}
		
		public void initialize(Context context) {
			
			mContent = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.meetpage_circletopic_item, null);
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(mContent, fl_lp);
			
			mTopicType = (ImageView) findViewById(R.id.topic_type);
			mTopicTextType = (TextView) findViewById(R.id.topic_text_type);
			mCircleName = (TextView) findViewById(R.id.circle_name);
			mTopicName = (TextView) findViewById(R.id.topic_name);
			
			img01 = (ImageView) findViewById(R.id.imageView1);
			img02 = (ImageView) findViewById(R.id.imageView2);
			img03 = (ImageView) findViewById(R.id.imageView3);
			
			imgs = new ImageView[3];
			imgs[0] = img01;
			imgs[1] = img02;
			imgs[2] = img03;
			
			// A row tap reports mData, which is the entry last accepted by setData and stays null
			// until then.
			setOnClickListener(mOnClickListener);
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(mData);
				}
			}
		};
		
		public void setData(CircleTopicItemInfo info) {
			
			// Skips rebinding on null, on the same object, or on an entry with the current
			// thread_id. For example, a recycled row showing thread 42 keeps its texts and images
			// when handed another object for thread 42.
			if(info == null 
				|| mData == info 
					|| (mData != null && mData.thread_id == info.thread_id)) return;
		
			mData = info;
			// An empty field clears the text view's current text.
			if(!TextUtils.isEmpty(mData.come_from))
				mCircleName.setText(mData.come_from);
			else
				mCircleName.setText("");
			if(!TextUtils.isEmpty(mData.circleNote_title))
				mTopicName.setText(mData.circleNote_title);
			else
				mTopicName.setText("");
			
			if(!TextUtils.isEmpty(mData.circleNoteType))
				mTopicTextType.setText(mData.circleNoteType);
			else
				mTopicTextType.setText("");
			
			// Old bitmaps are cleared before new loads start, so a recycled row does not show the
			// previous entry's pictures while downloading.
			img01.setImageBitmap(null);
			img02.setImageBitmap(null);
			img03.setImageBitmap(null);
			
			if(mData.content_img != null && mData.content_img.size() > 0) {
		
				// At most three images are shown. With five URLs len is 3. With two URLs len is 2,
				// and the third slot keeps its previous visibility with an empty bitmap.
				int len = Math.min(imgs.length, mData.content_img.size());
				for(int i = 0; i < len; i++) {
		
					final String imageUrl = mData.content_img.get(i).url;
					final ImageView temp = imgs[i];
					
					temp.setVisibility(View.VISIBLE);
					// Requests are keyed by the ImageView's hashCode, and the size comes from
					// Utils.getRealPixel(150).
					mLoader.loadImage(temp.hashCode(), imageUrl, Utils.getRealPixel(150), new DnImg.OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// The bitmap is applied only when the finished URL equals the one this
							// request asked for.
							if(url.equals(imageUrl)) {
								temp.setImageBitmap(bmp);
							}
						}
					});
				}
			} else {
				// With no image URLs, all three slots are hidden.
				img01.setVisibility(View.GONE);
				img02.setVisibility(View.GONE);
				img03.setVisibility(View.GONE);
			}
		}
	}
}

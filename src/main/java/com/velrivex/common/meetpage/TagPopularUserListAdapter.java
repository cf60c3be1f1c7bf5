/*
 * Shows opus entries two per row in a list. addOpusDatas splits incoming entries into OpusInfoX2
 * pairs, and getView binds each pair to a TagPopularUserListItem row holding two
 * TagPopularUserItem cells. Every cell loads its work image and avatar through one static
 * ListViewImgLoader shared by all adapters, and passes taps on either image to the registered
 * TagPopularOnClickListener. clear closes that shared loader.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo.OpusInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class TagPopularUserListAdapter extends BaseAdapter {
	/**
	 * Static, so the cache settings made by each constructor apply to every instance, and clear in
	 * one adapter closes the loader for all of them.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	private Context mContext;
	public ArrayList<OpusInfoX2> mDatas;
	private TagPopularOnClickListener mOnItemClickListener;

	/**
	 * Rows start empty and the data argument is not read, so rows come only from addOpusDatas; the
	 * loader gets a 1 MB memory cache.
	 */
	public TagPopularUserListAdapter(Context context, ArrayList<OpusInfo> data) {
		this.mContext = context;
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(6);

		mDatas = new ArrayList<OpusInfoX2>();
	}

	/**
	 * Five entries give the rows [a,b], [c,d] and [e]. Each call starts a new row, so a call with
	 * three entries and then a call with one entry gives [a,b], [c] and [d]. Null or empty input
	 * adds nothing, and this method does not call notifyDataSetChanged.
	 */
	public void addOpusDatas(ArrayList<OpusInfo> data) {
		if (data != null && data.size() > 0 && mDatas != null) {
			OpusInfoX2 tempItem = new OpusInfoX2();
			mDatas.add(tempItem);
			for (int i = 0; i < data.size(); i++) {
				if (tempItem.mDataX2.size() >= 2) {
					tempItem = new OpusInfoX2();
					mDatas.add(tempItem);
				}
				tempItem.mDataX2.add(data.get(i));
			}
		}
	}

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
		// Recycled views of any other type are replaced, so the cast below always holds.
		if (convertView == null || !(convertView instanceof TagPopularUserListItem)) {
			convertView = new TagPopularUserListItem(mContext);
		}

		((TagPopularUserListItem) convertView).setDatas(mDatas.get(position));
		return convertView;
	}

	public void setTagPopularOnItemClickListener(TagPopularOnClickListener linstener) {
		this.mOnItemClickListener = linstener;
	}

	public static class OpusInfoX2 {
		public ArrayList<OpusInfo> mDataX2;

		public OpusInfoX2() {
			mDataX2 = new ArrayList<OpusInfo>();
		}
	}

	public class TagPopularUserListItem extends LinearLayout {

		private ArrayList<TagPopularUserItem> mItemViewList;
		/**
		 * Two cells per row, matching the pair size that addOpusDatas builds.
		 */
		private int m_itemSize = 2;
		public TagPopularUserListItem(Context context) {
			super(context);
			initialize(context);
		}

		public TagPopularUserListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public void initialize(Context context) {
			setOrientation(HORIZONTAL);

			mItemViewList = new ArrayList<TagPopularUserItem>();
			// Both cells use weight 1, so they split the row width equally.
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			for (int i = 0; i < m_itemSize; i++) {
				TagPopularUserItem mItem = new TagPopularUserItem(context);
				mItem.setVisibility(View.INVISIBLE);
				addView(mItem,ll_lp);
				mItemViewList.add(mItem);
			}
		}

		/**
		 * Cells without data are made INVISIBLE, not GONE, so a one-entry last row keeps its
		 * single cell at half width.
		 */
		public void setDatas(OpusInfoX2 datas) {
			ArrayList<OpusInfo> mDataX2 = datas.mDataX2;
			for (int i = 0; i < mItemViewList.size(); i++) {
				TagPopularUserItem itemView = mItemViewList.get(i);
				
				if (mDataX2 != null && i < mDataX2.size()) {
					itemView.setData(mDataX2.get(i));
					itemView.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	public class TagPopularUserItem extends FrameLayout {
		public RelativeLayout mContent;
		public ImageView mOpusImage;
		public TextView mTag;
		public TextView mOpusText;
		public ImageView mProfile;
		public TextView mUserName;
		public TextView mOpusTime;
		public OpusInfo mData;

		
		public TagPopularUserItem(Context context) {
			super(context);
			initialize(context);
		}

		public TagPopularUserItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public TagPopularUserItem(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}

		/**
		 * findViewById on this FrameLayout searches the inflated mContent child.
		 */
		public void initialize(Context context) {
			mContent = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.meetpage_popular_user_item, null);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mContent, rl_lp);

			mOpusImage = (ImageView) findViewById(R.id.popular_user_opus_image);
			mOpusImage.setOnClickListener(mOnClickListener);
			mTag = (TextView) findViewById(R.id.popular_opus_tag);
			mOpusText = (TextView) findViewById(R.id.popular_user_opus_text);
			mProfile = (ImageView) findViewById(R.id.popular_user_profile);
			mProfile.setOnClickListener(mOnClickListener);
			mUserName = (TextView) findViewById(R.id.popular_user_name);
			mOpusTime = (TextView) findViewById(R.id.popular_opus_time);

		}

		public void setData(OpusInfo info) {
			if (info != null) {
				mData = info;
				// Clearing first keeps a recycled cell from showing the previous entry's picture
				// while the new one downloads; the view's hashCode is passed as the loader key.
				mOpusImage.setImageBitmap(null);
				if(info.smallImage!=null){
					mLoader.loadImage(mOpusImage.hashCode(), info.smallImage, 300,
							new OnDnImgListener() {

								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {

								}

								@Override
								public void onFinish(String url, String file,
										Bitmap bmp) {
									mOpusImage.setImageBitmap(bmp);
								}
							});
				}
				// The launcher icon is a placeholder until the avatar finishes loading, and it
				// stays when userImage is null.
				mProfile.setImageResource(R.drawable.ic_launcher);
				if(info.userImage!=null){
					mLoader.loadImage(mProfile.hashCode(), info.userImage, 300,
							new OnDnImgListener() {

								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {

								}

								@Override
								public void onFinish(String url, String file,
										Bitmap bmp) {
									mProfile.setImageBitmap(bmp);
								}
							});
				}
				// Each text is blanked when null or empty so that a recycled cell never keeps the
				// previous entry's text.
				if(info.cate !=null && !TextUtils.isEmpty(info.cate)){
					mTag.setText(info.cate);
				} else {
					mTag.setText("");
				}
				if(info.textContent !=null && !TextUtils.isEmpty(info.textContent)){
					mOpusText.setText(info.textContent);
				} else {
					mOpusText.setText("");
				}
				if(info.username !=null && !TextUtils.isEmpty(info.username)){
					mUserName.setText(info.username);
				} else {
					mUserName.setText("");
				}
				if(info.releaseTime !=null && !TextUtils.isEmpty(info.releaseTime)){
					mOpusTime.setText(info.releaseTime);
				} else {
					mOpusTime.setText("");
				}
				
			}
		}
		
		/**
		 * Shared by the work image and the avatar. It reports the entry most recently bound
		 * through mData and does nothing while no listener is registered.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					if (v == mOpusImage) {
						mOnItemClickListener.onOpusClick(mData);
					} else if (v == mProfile) {
						mOnItemClickListener.onAvatarClick(mData);
					}
				}
			}

		};
	}

	public interface TagPopularOnClickListener {
		public void onItemClick(OpusInfo data);

		public void onOpusClick(OpusInfo data);

		public void onAvatarClick(OpusInfo data);
	}

	public void clear() {
		if (mLoader != null)
			mLoader.close();
	}
}

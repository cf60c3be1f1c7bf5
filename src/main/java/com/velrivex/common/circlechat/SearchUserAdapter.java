/*
 * Shows search results as rows of checkbox, round avatar, nickname, sex icon and time, drawing
 * from the list it is given at construction. getView reuses a recycled row when it is a
 * SearchUserItem and binds the current entry to it. A checkbox tap is passed to the registered
 * CheckItemListener with the row's entry and its checkbox view, and the listener updates the
 * entry. Avatars load through a shared ListViewImgLoader keyed by each ImageView's hashCode.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class SearchUserAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so the owner's changes to this list show up after notifyDataSetChanged.
	 */
	public ArrayList<PageDataInfo.CheckMemberSnsInfo> datas;
	private Context mContext;
	private int mCount = 0;
	private String keyword;
	private CheckItemListener mCheckItemListener;
	private ListViewImgLoader mLoader;

	/**
	 * The image loader is set up once per adapter and shared by every row.
	 */
	public SearchUserAdapter(Context context,ArrayList<PageDataInfo.CheckMemberSnsInfo> datas) {
		this.mContext = context;
		this.datas = datas;
		mLoader = new ListViewImgLoader();
		// The loader's memory cache is given 1024 * 1024 as its size.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(10);
	}
	
	public void setSearchTx(String tx){
		this.keyword = tx;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any convert view that is not one of these rows is replaced rather than cast.
		if (convertView == null || !(convertView instanceof SearchUserItem)) {
			convertView = new SearchUserItem(mContext);
			Log.i("dbgtag", "convertView == null");
		}
		((SearchUserItem) convertView).setData(datas.get(position));
		return convertView;
	}

	private class SearchUserItem extends RelativeLayout {
		private ImageView mCheckBox;
		private ImageView mUserIcon;
		private TextView mUserName;
		private ImageView mUserSex;
		private TextView mTime;
		/**
		 * The entry last bound to this row; the checkbox click passes it to the listener, so it
		 * has to be refreshed on each bind.
		 */
		private PageDataInfo.CheckMemberSnsInfo tagInfo;
		/**
		 * The checkbox's original background, saved so clickable rows can get it back after a
		 * disabled row has been reused.
		 */
		private Drawable mCheckBoxBg;

		public SearchUserItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.getRealPixel(136));
			RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.search_user_item_layout, null);
			addView(mLayout, params);
			
			mCheckBox = (ImageView) mLayout.findViewById(R.id.search_user_check_box);
			// Read before any rebind so it is the background the layout gave the checkbox.
			mCheckBoxBg = mCheckBox.getBackground();
			mUserIcon = (ImageView) mLayout.findViewById(R.id.search_user_usericon);
			mUserName = (TextView) mLayout.findViewById(R.id.search_user_username);
			mUserSex = (ImageView) mLayout.findViewById(R.id.search_user_usersex);
			mTime = (TextView) mLayout.findViewById(R.id.search_user_time);
			// A null listener turns a tap into a no-op.
			mCheckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCheckItemListener != null){
						mCheckItemListener.checkItem(tagInfo,mCheckBox);
					}
				}
			});
		}
		
		/**
		 * mCount counts every bind across all rows of this adapter, even null entries.
		 */
		private void setData(PageDataInfo.CheckMemberSnsInfo info){
			mCount++;
			Log.i("dbgtag", "setData----------->" + mCount);
			if(info == null){
				return;
			}
			
			// When the same object is bound again, only the check state and the disabled look are
			// refreshed; the name, icon and time are kept, so the avatar is not reloaded.
			if(info != null && tagInfo != null && tagInfo == info){
				if(info.checked == 0){
					mCheckBox.setImageResource(R.drawable.checkbox_unchecked);
				}else if(info.checked == 1){
					mCheckBox.setImageResource(R.drawable.checkbox_checked);
				}
				if(info.identify > 0 || info.join == 1){
					mCheckBox.setBackgroundResource(R.drawable.checkbox_normal);
					mCheckBox.setClickable(false);
				}
				return;
			}
			
			// A new entry gets a full rebind of every field below.
			tagInfo = info;
			if(info.checked == 0){
				mCheckBox.setImageResource(R.drawable.checkbox_unchecked);
			}else if(info.checked == 1){
				mCheckBox.setImageResource(R.drawable.checkbox_checked);
			}
			
			// Chooses the sex icon by comparing with two fixed strings; any other value leaves
			// whatever icon the reused row already shows.
			if("男".equals(info.sex)){
				mUserSex.setImageResource(R.drawable.user_male_icon);
			}else if("女".equals(info.sex)){
				mUserSex.setImageResource(R.drawable.user_female_icon);
			}
			// With a keyword set through setSearchTx, matches in the nickname are tinted
			// 0xff96a8d0; without one the plain nickname is shown.
			if(!TextUtils.isEmpty(keyword)){
				mUserName.setText(Utils.setHighLightText(info.nickname, keyword, 0xff96a8d0, true));
			}else{
				mUserName.setText(info.nickname);
			}
			mTime.setText(info.add_time);
			
			loadUserIcon(mUserIcon, info.user_icon);
			
			// Users with identify above 0 or join equal to 1 get a checkbox that cannot be tapped.
			if(info.identify > 0 || info.join == 1){
				mCheckBox.setBackgroundResource(R.drawable.checkbox_normal);
				mCheckBox.setClickable(false);
			}else{
				// Restores the saved background and clickability so a reused row that was disabled
				// before can be ticked again.
				mCheckBox.setBackgroundDrawable(mCheckBoxBg);
				mCheckBox.setClickable(true);
			}
		}
		
		/**
		 * The image is cleared and the placeholder background set first, so a reused row does not
		 * show the previous user's avatar while loading.
		 */
		private void loadUserIcon(final ImageView userIcon, final String imageUrl) {
			userIcon.setImageBitmap(null);
			userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			if (!StrUtils.isEnpty(imageUrl)) {
				mLoader.loadImage(
						userIcon.hashCode(),
						imageUrl,
						Utils.getRealPixel(150),
						new DnImg.OnDnImgListener() {
							@Override
							public void onProgress(String url,
									int downloadedSize, int totalSize) {
							}
							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								// The url check drops a bitmap that does not belong to this
								// request's url; a loaded bitmap is made round before it is shown.
								if (bmp != null && url.equals(imageUrl)) {
									Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
									userIcon.setImageBitmap(roundBitmap);
								}
							}
						});
			} else {
				userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
	}
	
	/**
	 * Only one listener is held; a new call replaces the old one.
	 */
	public void setCheckItemListener(CheckItemListener l){
		this.mCheckItemListener = l;
	}
	
	public interface CheckItemListener{
		public void checkItem(PageDataInfo.CheckMemberSnsInfo info,ImageView checkBox);
	}
}

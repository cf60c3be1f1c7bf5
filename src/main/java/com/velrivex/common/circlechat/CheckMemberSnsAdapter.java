/*
 * List adapter for choosing members. Each row is a CheckItemLayout reused through the convertView
 * tag, showing avatar, nickname, time, sex icon, a role badge and a checkbox whose changes go to
 * CheckSwitchListener with the row's item. Host or manager rows (identify 1 or 2) are forced
 * checked and locked grey, and joined rows (join == 1) are locked too. While isFullCheched is
 * true, unchecked ordinary rows are dimmed and made unclickable.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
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
import com.velrivex.ctrls.CircleCheckBox;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class CheckMemberSnsAdapter extends BaseAdapter {

	
	/**
	 * Rows read from datas. The constructor points cacheDatas at the same list object.
	 */
	public List<PageDataInfo.CheckMemberSnsInfo> datas;
	public List<PageDataInfo.CheckMemberSnsInfo> cacheDatas ;
	private Context mContext;
    private ListViewImgLoader mLoader;
    private CheckSwitchListener mSwitchListener;
	/**
	 * Read by setItemAlph each time a row is bound, so changing it affects rows only when they are
	 * bound again.
	 */
	public boolean isFullCheched = false;
	/**
	 * This counter and mInt are only written to the log.
	 */
	int mcount = 0 ;
	int mInt = 0 ;
	
	public CheckMemberSnsAdapter(Context context, List<PageDataInfo.CheckMemberSnsInfo> datas ) {
		this.datas = datas;
		this.cacheDatas = datas ;
		this.mContext =context;
		mLoader = new ListViewImgLoader();
        mLoader.setMemoryCacheSize(1024*1024);
        mLoader.setVisibleItemCount(10);
	}
	
	public void setCheckSwitchListener(CheckSwitchListener l) {
		mSwitchListener = l;
	}

	@Override
	public int getCount() {
		
		int size = 0 ;
		if (datas != null && datas.size() > 0) {
			Log.i("lwj", "getCount()---------->" + datas.size());
			size = datas.size();
		}
		return size ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise the position must be in range.
		return datas != null && datas.size() > 0 ? datas.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		CheckItemLayout checkItemLayout;
		if (convertView == null) {
			mcount ++ ;
			checkItemLayout= new CheckItemLayout(mContext);
			convertView = checkItemLayout;
	        convertView.setTag(checkItemLayout);
	        Log.i("lwjtag", "convertView == null---------->"+mcount);
	    } else {
	    	checkItemLayout= (CheckItemLayout) convertView.getTag();
	    }
		
		checkItemLayout.setData(datas.get(position));
		return convertView;
	}
	
	/**
	 * tagInfo holds the item last bound to this row. Rebinding the same object refreshes only the
	 * checkbox and alpha, not the text or avatar.
	 */
	private class CheckItemLayout extends RelativeLayout {
		
		private TextView userName;             //用户昵称
		private ImageView userImage;           //用户头像
		private ImageView sex;                 //性别
		private CircleCheckBox mCheckBox;      //是否选择
		private PageDataInfo.CheckMemberSnsInfo tagInfo;
		private TextView time;
		private ImageView identifyTag ;
		private String tagUrl ;

		public CheckItemLayout( Context context ) {
			this(context ,null);
		}

		public CheckItemLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public CheckItemLayout( Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}

		private void initView(Context context) {
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.getRealPixel(136));
			
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.check_member_sns_item_layout, null);
			this.addView(layout, params);
			
			userImage = (ImageView) layout.findViewById(R.id.check_userimage);
			userName = (TextView) layout.findViewById(R.id.check_username);
			time = (TextView) layout.findViewById(R.id.check_time);
			mCheckBox = (CircleCheckBox) layout.findViewById(R.id.ischeck);
			sex = (ImageView) layout.findViewById(R.id.check_sex);
			identifyTag = (ImageView) layout.findViewById(R.id.identify_tag);
			
			// Forwards every check change with the bound item. The adapter itself does not write
			// info.checked here.
			mCheckBox.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {

				@Override
				public void onCheckChanged(boolean isChecked) {
					
					if(isChecked){
						if (mSwitchListener != null) {
							mSwitchListener.isChecked(tagInfo);
						}
					}else{
						if (mSwitchListener != null) {
							mSwitchListener.isNotCheck(tagInfo);
						}
					}
				}
			});
		}
		
		private void setData(PageDataInfo.CheckMemberSnsInfo info) {
			
			mInt ++ ;
			Log.i("lwjtag", "setData----------->" + mInt);
			if ( info == null ) {
				Log.i("lwjtag", "info == null || info == tagInfo");
				return;
			} 
			// Same object as before: text, avatar and badge stay as they are, and only the
			// checkbox state, its lock and alpha are refreshed.
			if(info !=null && tagInfo!=null && tagInfo == info){
				
				if(info.identify == 0){
					if(info.checked == 0){
						mCheckBox.setChecked(false);
					}else if(info.checked == 1){
						mCheckBox.setChecked(true);
					}
				}
				
				if(info.join == 1 || info.identify > 0){
					mCheckBox.setGray(true);
					mCheckBox.setBoxClickable(false);
				}
				
				setItemAlph(info);
			}else{
				
				tagInfo = info;
				loadUserIcon(userImage, info.user_icon);
				userName.setText(info.nickname);
				time.setText(info.add_time);
				// Only this exact string selects the male icon. Any other value shows the female
				// icon.
				if (info.sex.equals("男")) {
					sex.setImageResource(R.drawable.user_male_icon);
				} else {
					sex.setImageResource(R.drawable.user_female_icon);
				}
				// Host and manager rows write checked = 1 back into the data item, so they count
				// as selected.
				if(info.identify == 1){
					identifyTag.setBackgroundResource(R.drawable.circle_host);
					identifyTag.setVisibility(View.VISIBLE);
					mCheckBox.setGray(true);
					mCheckBox.setBoxClickable(false);
					mCheckBox.setChecked(true);
					info.checked = 1;
				}else if(info.identify == 2){
					identifyTag.setBackgroundResource(R.drawable.circle_manager);
					identifyTag.setVisibility(View.VISIBLE);
					mCheckBox.setGray(true);
					mCheckBox.setBoxClickable(false);
					mCheckBox.setChecked(true);
					info.checked = 1;
				}else if(info.identify == 0){
					identifyTag.setVisibility(View.INVISIBLE);
					mCheckBox.setGray(false);
					mCheckBox.setBoxClickable(true);
					if(info.checked == 0){
						mCheckBox.setChecked(false);
					}else if(info.checked == 1){
						mCheckBox.setChecked(true);
					}
				}
				if(info.join == 1){
					mCheckBox.setGray(true);
					mCheckBox.setBoxClickable(false);
				}
				setItemAlph(info);
			}
			// Applied last because setItemAlph can make the box clickable. For example, with
			// isFullCheched false, checked 0 and join 1, setItemAlph enables the box, and this
			// step locks it again.
			if(info.join == 1){
				mCheckBox.setGray(true);
				mCheckBox.setBoxClickable(false);
			}
			
		}
		
		/**
		 * When isFullCheched is true, an unchecked, ordinary, unjoined row is locked at alpha 0.3,
		 * and a checked row gets alpha 1 and stays clickable only if ordinary. When it is false,
		 * unchecked rows are re-enabled at alpha 1, and checked rows are left unchanged.
		 */
		private void setItemAlph(PageDataInfo.CheckMemberSnsInfo info) {
			if(isFullCheched){
				if(info.checked == 0 && info.identify == 0 && info.join !=1){
					mCheckBox.setBoxClickable(false);
					setAlpha(0.3f);
				}else if(info.checked == 1){
					mCheckBox.setBoxClickable(info.identify == 0);
					setAlpha(1);
				}
			}else{
				if(info.checked == 0){
					mCheckBox.setBoxClickable(true);
					setAlpha(1);
				}
			}
		}
		
		private void loadUserIcon(ImageView userIcon, String imageUrl) {
			// The old bitmap is cleared before a new URL is loaded so a recycled row does not show
			// the previous user's avatar.
			userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			if (!StrUtils.isEnpty(imageUrl)) {
				// The same URL as the previous bind skips the reload and keeps the current bitmap.
				if (!imageUrl.equals(tagUrl)) {
					userIcon.setImageBitmap(null);
					tagUrl = imageUrl;

					// Requests are keyed by the ImageView's hash code. A finished bitmap is cut to
					// a circle before it is shown.
					mLoader.loadImage(userIcon.hashCode(),imageUrl,
							Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
								@Override
								public void onProgress(String url,int downloadedSize, int totalSize) {
								}
								@Override
								public void onFinish(String url, String file,Bitmap bmp) {
									if (bmp != null && url.equals(imageUrl)) {
										bmp = BitmapUtil.toRoundBitmap(bmp);
										userIcon.setImageBitmap(bmp);
									}
								}
							});
				}
			} else {
				// Clearing tagUrl makes the next non-empty URL load even if it matches an older
				// one.
				tagUrl = null;
				userIcon.setImageBitmap(null);
				userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			}

		}
		
	}
	
	/**
	 * Called with the row's item each time its checkbox changes state.
	 */
	public interface CheckSwitchListener{
		void isChecked(PageDataInfo.CheckMemberSnsInfo info);
		void isNotCheck(PageDataInfo.CheckMemberSnsInfo info);
	}
	
	
}

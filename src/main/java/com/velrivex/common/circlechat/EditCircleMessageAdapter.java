/*
 * Shows a list of circle messages in an edit mode, one reusable CircleEditMessageItem row per
 * entry, and hands every user action back through OnEditCircleMsgItemClickListener. getView
 * recycles a row and calls setData, which records the bound entry in tagInfo and then sets the
 * checkbox, icon, name, join and request reasons, action buttons and unread dot from its fields.
 * Clicks and checkbox changes report tagInfo, together with the row's own views, so the listener
 * can update that row directly. All rows share one image loader and one fade animation, and the
 * listener may be set at any time because each callback checks it for null.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.List;

public class EditCircleMessageAdapter extends BaseAdapter {
	
	/**
	 * Public and not copied, so changes the owner makes to this list show up on the next
	 * getCount/getView pass.
	 */
	public List<PageDataInfo.CircleMessageInfo> datas;
	private AlphaAnimation mAlphaAnimation;
	private Animation showAction;
	private Animation hideAction;

	private Context mContext;
	/**
	 * A single loader serves every row, with room for 10 visible items and a memory cache of 1024
	 * * 1024.
	 */
	private ListViewImgLoader mLoader;
	private OnEditCircleMsgItemClickListener mOnEditCircleMsgItemClickListener;
	
	public interface OnEditCircleMsgItemClickListener{
		public void clickIcon(PageDataInfo.CircleMessageInfo info, View redSpot);
		public void clickItem(PageDataInfo.CircleMessageInfo info, View redSpot);
		public void agree(PageDataInfo.CircleMessageInfo info, View agreeBtn, View refuseBtn, TextView reasonView, LinearLayout btnLayout, View redSpot);
		public void refuse(PageDataInfo.CircleMessageInfo info, View agreeBtn, View refuseBtn, TextView reasonView, LinearLayout btnLayout, View redSpot);
		public void isCheck(PageDataInfo.CircleMessageInfo info);  //选中checkbox
		public void isNotCheck(PageDataInfo.CircleMessageInfo info); //没选中checkbox
	}
	
	public void setOnCircleMsgItemClickListener(OnEditCircleMsgItemClickListener l) {
		mOnEditCircleMsgItemClickListener = l;
	}
	
	public EditCircleMessageAdapter(Context context, List<PageDataInfo.CircleMessageInfo> infos){
		this.mContext = context;
		this.datas = infos;
		mLoader = new ListViewImgLoader();
		mLoader.setVisibleItemCount(10);
		mLoader.setMemoryCacheSize(1024 * 1024);
		
		// A fade from fully transparent to opaque over 200 ms, played on the checkbox each time it
		// becomes checked.
		mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(200);
        mAlphaAnimation.setFillAfter(false);
        
        // Slides a view in from one full width to its left back to its place in 300 ms;
        // setFillAfter(true) keeps it at the end position afterwards.
        showAction = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF,
        		-1,
        		Animation.RELATIVE_TO_SELF,
        		0,
        		Animation.RELATIVE_TO_SELF,
        		0,
        		Animation.RELATIVE_TO_SELF,
        		0);
        showAction.setDuration(300);
        
        // The reverse slide, from its place to one full width to the left, in 300 ms.
        hideAction = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF,
        		0,
        		Animation.RELATIVE_TO_SELF,
        		-1,
        		Animation.RELATIVE_TO_SELF,
        		0,
        		Animation.RELATIVE_TO_SELF,
        		0);
        hideAction.setDuration(300);
        
        showAction.setFillAfter(true);
	}
	
	
	@Override
	public int getCount() {
		// A null or empty list gives 0, so getView is only asked for positions in a non-null list.
		return datas != null && datas.size() > 0 ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null; a position outside the list throws from List.get.
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is one of these rows; any other view type is
		// replaced with a new row.
		if (convertView == null || ! (convertView instanceof CircleEditMessageItem)) {
			convertView = new CircleEditMessageItem(mContext);
		}
		
		CircleEditMessageItem tag = (CircleEditMessageItem)convertView;
		tag.setData(datas.get(position));
		return convertView;
	}
	
	/**
	 * One list row. tagInfo is the entry it currently shows and is what every listener callback
	 * receives.
	 */
	private class CircleEditMessageItem extends LinearLayout {
		
		private View layout;
		public RoundedImageView quanIcon;
		public CheckBox mCheckBox;
		public View line;
		private ImageView icon;
		private ImageView sex;
		private TextView name;
		public ImageView redSpot;
		private TextView comment;
		private TextView addTime;
		
		private PageDataInfo.CircleMessageInfo tagInfo;
		private TextView mAgreeBtn;
		private TextView mRefuseBtn;
		private TextView jionReason;
		private TextView reqReason;
		private LinearLayout mBtnLayout;
		/**
		 * Always true in the shown code, so setData always refreshes the reasons and buttons.
		 */
		private boolean isvisi=true;
		
		public CircleEditMessageItem(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);
			layout = LayoutInflater.from(context).inflate(R.layout.edit_circle_msg_new_layout, null);
			addView(layout);
			quanIcon = (RoundedImageView) layout.findViewById(R.id.edit_circle_message_quanicon);
			quanIcon.setCornerRadius(Utils.getRealPixel2(6));
			icon = (ImageView) layout.findViewById(R.id.edit_circle_message_iv);
			name = (TextView) layout.findViewById(R.id.edit_name);
			sex = (ImageView) layout.findViewById(R.id.edit_user_sex);
			comment = (TextView) layout.findViewById(R.id.edit_message_comment);
			addTime = (TextView) layout.findViewById(R.id.edit_message_time);
			mCheckBox = (CheckBox) layout.findViewById(R.id.edit_circle_message_checkbox);
			redSpot = (ImageView) layout.findViewById(R.id.edit_message_redspot);
			line = layout.findViewById(R.id.edit_line);
			mBtnLayout = (LinearLayout) layout.findViewById(R.id.edit_message_btn_layout);
			jionReason = (TextView) layout.findViewById(R.id.edit_message_jion_reason);
			reqReason = (TextView) layout.findViewById(R.id.edit_message_req_reason);
			mAgreeBtn = (TextView) layout.findViewById(R.id.edit_message_req_agree);
			mRefuseBtn = (TextView) layout.findViewById(R.id.edit_message_req_refuse);
			// Android also calls this listener when setData calls setChecked and the state
			// changes, so rebinding a row reports isCheck/isNotCheck for the new entry as well as
			// user taps.
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mCheckBox.setBackgroundResource(R.drawable.circle_msg_checked);
						mCheckBox.startAnimation(mAlphaAnimation);
						if (mOnEditCircleMsgItemClickListener != null) {
							mOnEditCircleMsgItemClickListener.isCheck(tagInfo);
						}
					}else{
						mCheckBox.setBackgroundResource(R.drawable.circle_msg_un_check);
						if (mOnEditCircleMsgItemClickListener != null) {
							mOnEditCircleMsgItemClickListener.isNotCheck(tagInfo);
						}
					}
					
				}
			});
			
			icon.setOnClickListener(mOnClickListener);
			quanIcon.setOnClickListener(mOnClickListener);
			layout.setOnClickListener(mOnClickListener);
			mAgreeBtn.setOnClickListener(mOnClickListener);
			mRefuseBtn.setOnClickListener(mOnClickListener);
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handlers are matched by view identity. Agree and refuse pass reqReason (not
				// jionReason) as the reason view, so the listener can change the row after acting.
				if (v == icon || v == quanIcon) {
					if (mOnEditCircleMsgItemClickListener != null) {
						mOnEditCircleMsgItemClickListener.clickIcon(tagInfo, redSpot);
					}
				}else if (v == layout) {
					if (mOnEditCircleMsgItemClickListener != null) {
						mOnEditCircleMsgItemClickListener.clickItem(tagInfo, redSpot);
					}
				}else if (v == mAgreeBtn) {
					if (mOnEditCircleMsgItemClickListener != null) {
						mOnEditCircleMsgItemClickListener.agree(tagInfo, mAgreeBtn, mRefuseBtn, reqReason, mBtnLayout, redSpot);
					}
				}else if (v == mRefuseBtn) {
					if (mOnEditCircleMsgItemClickListener != null) {
						mOnEditCircleMsgItemClickListener.refuse(tagInfo, mAgreeBtn, mRefuseBtn, reqReason, mBtnLayout, redSpot);
					}
				}
			}
		};

		public void setData(PageDataInfo.CircleMessageInfo info) {
			if(info!=null){
				// Rebinding the same object only refreshes the selection and checkbox mode, and
				// skips the text and image loads. A null info leaves the row showing its previous
				// content.
				if (info!=null&&tagInfo!=null&&info==tagInfo) {
					// isSelect and visicheck are read as 0 or 1; any other value leaves the
					// checkbox state or mode as it was.
					if (info.isSelect==0) {
						mCheckBox.setChecked(false);
					}else if(info.isSelect==1){
						mCheckBox.setChecked(true);
					}
					if(info.visicheck==0){
						invisiCheckBox();
					}else if(info.visicheck==1){
						visiCheckBox();
					}
				}else{
					// tagInfo is set before setChecked so that the change callback reports the new
					// entry, not the one the row showed before.
					tagInfo = info;
					if (info.isSelect==0) {
						mCheckBox.setChecked(false);
					}else if(info.isSelect==1){
						mCheckBox.setChecked(true);
					}
					if(info.visicheck==0){
						invisiCheckBox();
					}else if(info.visicheck==1){
						visiCheckBox();
					}
					// Templates 1 and 3 show the rounded circle icon and differ only in the name
					// field; template 2 shows the user's avatar and sex. Any other template keeps
					// the previous icon and name.
					if (info.template == 1) {
						icon.setVisibility(View.INVISIBLE);
						quanIcon.setVisibility(View.VISIBLE);
						sex.setVisibility(View.INVISIBLE);
						loadQuanIcon(quanIcon, info.circle_icon);
						name.setText(info.circle_name);
					} else if (info.template == 2) {
						quanIcon.setVisibility(View.INVISIBLE);
						icon.setVisibility(View.VISIBLE);
						sex.setVisibility(View.VISIBLE);
						loadUserIcon(icon, info.user_avatar);
						name.setText(info.user_name);
						// Any value other than the male string, null included, gets the female
						// icon.
						if ("男".equals(info.user_sex)) {
							sex.setImageResource(R.drawable.user_male_icon);
						} else {
							sex.setImageResource(R.drawable.user_female_icon);
						}
					} else if (info.template == 3) {
						icon.setVisibility(View.INVISIBLE);
						quanIcon.setVisibility(View.VISIBLE);
						sex.setVisibility(View.INVISIBLE);
						loadQuanIcon(quanIcon, info.circle_icon);
						name.setText(info.circle_chat_name);
					}
					if(isvisi){
						if(info.join_reason != null && !TextUtils.isEmpty(info.join_reason)){
							jionReason.setVisibility(View.VISIBLE);
							jionReason.setText(info.join_reason);
						}else{
							jionReason.setVisibility(View.GONE);
						}
						// Hidden by default so that an entry with a null or empty show_status has
						// no button area.
						mBtnLayout.setVisibility(View.GONE);
						if(info.show_status != null && !TextUtils.isEmpty(info.show_status)){
							mBtnLayout.setVisibility(View.VISIBLE);
							// Status "0" shows the request reason with clickable links and no
							// buttons, with top margin 8. Any other non-empty status shows both
							// buttons with top margin 30.
							if ("0".equals(info.show_status)) {
								RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) mBtnLayout.getLayoutParams();
								rParams.topMargin = Utils.getRealPixel(8);
								mBtnLayout.setLayoutParams(rParams);
								reqReason.setVisibility(View.VISIBLE);
								reqReason.setText(info.req_reason);
								gotoLink(reqReason);
								mAgreeBtn.setVisibility(View.GONE);
								mRefuseBtn.setVisibility(View.GONE);
							}else{
								RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) mBtnLayout.getLayoutParams();
								rParams.topMargin = Utils.getRealPixel(30);
								mBtnLayout.setLayoutParams(rParams);
								reqReason.setVisibility(View.GONE);
								mAgreeBtn.setVisibility(View.VISIBLE);
								mRefuseBtn.setVisibility(View.VISIBLE);
								// "1" and "2" only change the agree label; other statuses keep
								// whatever labels the recycled row had.
								if ("1".equals(info.show_status)) { // 1 同意
									mAgreeBtn.setText("同意");
									mRefuseBtn.setText("拒绝");
								} else if ("2".equals(info.show_status)) { // 2 通过
									mAgreeBtn.setText("通过");
									mRefuseBtn.setText("拒绝");
								}
							}
						}
					}
					comment.setText(info.comment);
					addTime.setText(info.add_time);
					// Only is_read equal to "0" shows the unread dot; null or any other value
					// hides it.
					if("0".equals(info.is_read)){
						redSpot.setVisibility(View.VISIBLE);
					}else{
						redSpot.setVisibility(View.GONE);
					}
					gotoLink(comment);
				}
			}
		}
		
		
		/**
		 * Makes the view's text bold and clickable. A click whose first parameter turns into a
		 * non-empty string opens that string with AppContext.openLink.
		 */
		private void gotoLink(final TextView textView) {
			ClickSpanBuilder.getInstance()
			.setTextBold(true)
			.build(textView)
			.setonClickListener(new OnSomethingClickListener() {
				@Override
				public void onClick(View v, Object... params) {
					if (params!=null&&params[0]!=null&&params[0].toString().length()>0) {
						// 去跳转
						AppContext.openLink(params[0].toString());
					}
				}
			});
		}
		
		/**
		 * 设置可见状态
		 */
		public void visiCheckBox(){
			// Edit mode: shows the checkbox, hides the time and moves both icons to a left margin
			// of 22. The casts require that the icons sit inside a RelativeLayout in the inflated
			// layout.
			mCheckBox.setVisibility(View.VISIBLE);
			addTime.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			rParams.leftMargin = Utils.getRealPixel(22);
			icon.setLayoutParams(rParams);
			RelativeLayout.LayoutParams rParams1 = (RelativeLayout.LayoutParams) quanIcon.getLayoutParams();
			rParams1.leftMargin = Utils.getRealPixel(22);
			quanIcon.setLayoutParams(rParams1);

		}
		
		/**
		 * 设置不可见
		 */
		public void invisiCheckBox(){
			// Normal mode: hides the checkbox, shows the time again and puts both icons back at a
			// left margin of 30.
			mCheckBox.setVisibility(View.GONE);
			addTime.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			rParams.leftMargin = Utils.getRealPixel(30);
			icon.setLayoutParams(rParams);
			RelativeLayout.LayoutParams rParams1 = (RelativeLayout.LayoutParams) quanIcon.getLayoutParams();
			rParams1.leftMargin = Utils.getRealPixel(30);
			quanIcon.setLayoutParams(rParams1);
		}
		
		private void loadUserIcon(final ImageView userIcon, final String imageUrl) {
			// Clears the previous bitmap and shows the placeholder first, so a recycled row never
			// shows the last user's avatar while the download runs.
			userIcon.setImageBitmap(null);
			userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			if (!StrUtils.isEnpty(imageUrl)) {
				mLoader.loadImage(userIcon.hashCode(), imageUrl, 100, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						// Results for any URL other than the one asked for are dropped. A hit is
						// cropped round before it is shown.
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
		
		private void loadQuanIcon(final ImageView quanIcon, final String imageUrl) {
			// Clears any old image and shows the placeholder, as in loadUserIcon. The bitmap is
			// set without rounding because the RoundedImageView clips it with the corner radius
			// set in initView.
			quanIcon.setImageBitmap(null);
			quanIcon.setBackgroundResource(R.drawable.circle_page_icon_bg);
			if (!StrUtils.isEnpty(imageUrl)) {
				mLoader.loadImage(quanIcon.hashCode(), imageUrl, 100, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						if (bmp != null && url.equals(imageUrl)) {
							quanIcon.setImageBitmap(bmp);
						}
					}
				});
			} else {
				quanIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
	}
	

	
	
}

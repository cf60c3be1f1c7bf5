/*
 * Shows a list of pending circle-member applications, one row per CircleInfo.CircleMemberInfo,
 * each with avatar, name, sex icon, time, an optional reason and reject/accept buttons. getView
 * reuses or builds a private row view and binds it through setData, which fills the texts and
 * starts an avatar download on the adapter's single ListViewImgLoader. Clicks in any row go to the
 * one listener held by the adapter, together with whichever member that row currently shows. The
 * loader's pause, resume and close are exposed so the owner can drive them from outside.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class CheckCircleMemberAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Replaced by the list given to the constructor; it is read on every adapter call, so after
	 * changing its contents the owner must notify the adapter for the list view to update.
	 */
	public List<CircleInfo.CircleMemberInfo> infos = new ArrayList<CircleInfo.CircleMemberInfo>();
	/**
	 * One loader is shared by every row, so all avatar downloads and its memory cache go through
	 * this instance.
	 */
	private ListViewImgLoader mLoader;
	
	public CheckCircleMemberAdapter(Context context,List<CircleInfo.CircleMemberInfo> infos)
	{
		this.mContext = context;
		this.infos = infos;
		mLoader = new ListViewImgLoader();
		// The cache size 1024 * 1024 (1,048,576) and the visible count of 10 are set before any
		// row can request an image.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(10);
	}
	
	@Override
	public int getCount()
	{
		// A null list reports zero rows, so the list view never asks for a row from it.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not stay with a member when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a view of this row type is reused; no view or any other view gets a fresh row,
		// whose whole hierarchy is built in its constructor.
		if(convertView == null || !(convertView instanceof CheckCircleMemberItem))
		{
			convertView = new CheckCircleMemberItem(mContext);
		}
		((CheckCircleMemberItem)convertView).setData(infos.get(position));
		return convertView;
	}
	
	/**
	 * closeLoader, resumeLoader and paustLoader only forward to the shared loader; none of them
	 * touches row state.
	 */
	public void closeLoader() 
	{
		if (mLoader != null) 
		{
			mLoader.close();
		}
	}
	
	public void resumeLoader() 
	{
		if (mLoader != null) 
		{
			mLoader.resume();
		}
	}
	
	public void paustLoader() 
	{
		if (mLoader != null) 
		{
			mLoader.pause();
		}
	}
	
	/**
	 * Row view: a vertical column holding a header, the reason line, a centred button row and a
	 * grey bottom strip, built once in initView and rebound by setData.
	 */
	private class CheckCircleMemberItem extends LinearLayout
	{

		private ImageView userImage;
		private TextView userName;
		private ImageView userSex;
		private TextView time;
		private TextView reason;
		private TextView reject;
		private TextView accept;
		private LinearLayout.LayoutParams lParams;
		private RelativeLayout.LayoutParams rParams;
		public CheckCircleMemberItem(Context context, AttributeSet attrs,
				int defStyle) 
		{
			super(context, attrs, defStyle);
			initView(context);
		}
		
		public CheckCircleMemberItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initView(context);
		}

		public CheckCircleMemberItem(Context context)
		{
			super(context);
			initView(context);
		}
		
		private void initView(Context context)
		{
			
			setBackgroundColor(Color.WHITE);
			
			// addView keeps the params object it is given, so a new one is made before every child
			// instead of editing the previous one.
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout, lParams);
			
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParams.setMargins(Utils.getRealPixel(30), Utils.getRealPixel(20), 0, 0);
			RelativeLayout uLayout = new RelativeLayout(context);
			layout.addView(uLayout, lParams);
			
			rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userImage = new ImageView(context);
			// Ids are required because the RelativeLayout rules for the name, sex icon and time
			// refer to siblings by id.
			userImage.setId(R.id.check_circle_member_item_userimage);
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			uLayout.addView(userImage, rParams);
			
			rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.RIGHT_OF, userImage.getId());
			rParams.leftMargin = Utils.getRealPixel(26);
			userName = new TextView(context);
			userName.setId(R.id.check_circle_member_item_username);
			// Placeholder name, and below a placeholder time; setData replaces each only when the
			// member's field is non-null.
			userName.setText("示例用户");
			userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			userName.setTextColor(0xff333333);
			uLayout.addView(userName, rParams);
			
			rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.RIGHT_OF, userName.getId());
			rParams.leftMargin = Utils.getRealPixel(10);
			rParams.topMargin = Utils.getRealPixel(10);
			userSex = new ImageView(context);
			userSex.setImageResource(R.drawable.user_male_icon);
			uLayout.addView(userSex,rParams);
			
			rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.BELOW, userName.getId());
			rParams.addRule(RelativeLayout.RIGHT_OF, userImage.getId());
			rParams.leftMargin = Utils.getRealPixel(26);
			rParams.topMargin = Utils.getRealPixel(10);
			time = new TextView(context);
			time.setTextColor(0xff808080);
			time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			time.setText("2016.05.12");
			uLayout.addView(time, rParams);
			
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// 152 = header margin 30 + avatar width 96 + gap 26, so the reason starts under the
			// name column.
			lParams.leftMargin = Utils.getRealPixel(152);
			lParams.rightMargin = Utils.getRealPixel(56);
			reason = new TextView(context);
			reason.setTextColor(0xff808080);
			reason.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			layout.addView(reason, lParams);
			
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Button row: 32 above, 20 below, each button 162 wide with a 32 gap between them.
			lParams.setMargins(0, Utils.getRealPixel(32), 0, Utils.getRealPixel(20));
			LinearLayout aLayout = new LinearLayout(context);
			aLayout.setOrientation(LinearLayout.HORIZONTAL);
			aLayout.setGravity(Gravity.CENTER);
			layout.addView(aLayout, lParams);
			
			lParams = new LayoutParams(Utils.getRealPixel(162),LayoutParams.WRAP_CONTENT);
			reject = new TextView(context);
			reject.setText("拒绝");
			reject.setTextColor(Color.WHITE);
			reject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			reject.setBackgroundResource(R.drawable.check_circle_member_reject_selector);
			reject.setGravity(Gravity.CENTER);
			aLayout.addView(reject, lParams);
			
			lParams = new LayoutParams(Utils.getRealPixel(162),LayoutParams.WRAP_CONTENT);
			lParams.leftMargin = Utils.getRealPixel(32);
			accept = new TextView(context);
			accept.setText("通过");
			accept.setGravity(Gravity.CENTER);
			accept.setTextColor(Color.WHITE);
			accept.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			accept.setBackgroundResource(R.drawable.check_circle_member_accept_selector);
			aLayout.addView(accept, lParams);
			
			// Full-width strip 20 high in light grey that separates one row from the next.
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
			View line = new View(context);
			line.setBackgroundColor(0xfff0f0f0);
			layout.addView(line, lParams);
			
			setOnclickListener();
		}
		
		/**
		 * Each handler reads the adapter's mListener at click time, so a listener set after rows
		 * are built still receives clicks; with none set, clicks do nothing.
		 */
		private void setOnclickListener()
		{
			reject.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if(mListener != null)
					{
						mListener.reject(tagInfo);
					}
				}
			});
			
			accept.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(mListener != null)
					{
						mListener.accept(tagInfo);
					}
				}
			});
			
			userImage.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if(mListener != null)
					{
						mListener.onUserCover(tagInfo);
					}
				}
			});
		}
		/**
		 * Member bound to this row; the click handlers and the avatar callback read it when they
		 * fire rather than capturing it, so they follow rebinding.
		 */
		private CircleInfo.CircleMemberInfo tagInfo;
		private void setData(CircleInfo.CircleMemberInfo info)
		{
			// A null member leaves the row as it is; passing the same object again is skipped, so
			// changes made to its fields in place show only after another object is bound.
			if(info == null || info == tagInfo)
				return;
			tagInfo = info;
			if(tagInfo.name != null)
			{
				userName.setText(tagInfo.name);
			}
			if(tagInfo.add_time != null)
			{
				time.setText(tagInfo.add_time);
			}
			if(tagInfo.user_sex != null)
			{
				// "男" selects the male icon and "女" the female one; a null or other value leaves
				// the icon unchanged.
				if("男".equals(tagInfo.user_sex))
				{
					userSex.setImageResource(R.drawable.user_male_icon);
				}
				else if("女".equals(tagInfo.user_sex))
				{
					userSex.setImageResource(R.drawable.user_female_icon);
				}
			}
			// A null or empty reason hides the line with GONE, so it takes no space and the button
			// row moves up.
			if(!TextUtils.isEmpty(tagInfo.apply_reason))
			{
				reason.setText(tagInfo.apply_reason);
				reason.setVisibility(View.VISIBLE);
			}
			else
			{
				reason.setVisibility(View.GONE);
			}
			// The old bitmap is cleared and the placeholder background shown first, so a recycled
			// row does not keep the previous member's avatar while the new one loads.
			userImage.setImageBitmap(null);
			userImage.setBackgroundResource(R.drawable.notice_user_img_bg);
			if(tagInfo.img_url != null)
			{
				// The request is keyed by the ImageView's hash code; with a null img_url nothing
				// is requested and only the placeholder shows.
				mLoader.loadImage(userImage.hashCode(), tagInfo.img_url, Utils.getRealPixel(120),new DnImg.OnDnImgListener() 
				{
					@Override
					public void onProgress(String url, int loadedSize,
							int totalSize)
					{
					}
					
					@Override
					public void onFinish(String url, String localPath, Bitmap bm)
					{
						if (bm != null) 
						{
							// The row may have been rebound during the download, so only a result
							// whose url still matches the current member's img_url is shown,
							// rounded by BitmapUtil.toRoundBitmap.
							if(url.equals(tagInfo.img_url))
							{
								Bitmap bitmap = BitmapUtil.toRoundBitmap(bm);
								userImage.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}
	}
	/**
	 * onUserCover fires from an avatar tap, reject and accept from the two buttons, each with the
	 * row's current member.
	 */
	public interface OnclickCheckCircleMemberItemListener
	{
		public void onUserCover(CircleInfo.CircleMemberInfo memberInfo);
		public void reject(CircleInfo.CircleMemberInfo memberInfo);
		public void accept(CircleInfo.CircleMemberInfo memberInfo);
	}
	
	public OnclickCheckCircleMemberItemListener mListener;
	public void setOnclickCheckCircleMemberItemListener(OnclickCheckCircleMemberItemListener listener)
	{
		this.mListener = listener;
	}
}

/*
 * Lays out circle chat members in a grid-like list: member records are packed into rows of up to
 * five, and each row is shown by a horizontal view holding five equal-width cells.
 * addCircleMemberDataDatas fills the last partial row before opening new ones, getView binds one
 * row to a recycled or new row view, and each cell decides whether it shows an add button, a
 * remove button or a member avatar. Avatars load through one ListViewImgLoader that all cells
 * share, and its pause, resume and close are exposed here. Clicks on a cell go to the
 * CircleChatManagerAdapterListener, and isVisiDel decides whether the delete badge animates when
 * it changes.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.InviteMemberInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class CircleChatManagerAdapter01 extends BaseAdapter{

	/**
	 * Rows of members, not single members; each row built by addCircleMemberDataDatas holds at
	 * most m_itemSize entries, and getView indexes straight into this list.
	 */
	public ArrayList<CircleMemberDataX4> mDatas;
	private Context mContext;
	
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	
	/**
	 * Shared by every cell's avatar request; the constructor replaces this instance before
	 * configuring it.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Serves both as the row capacity when packing data and as the number of cell views each row
	 * view creates, so the two always match.
	 */
	private int m_itemSize = 5;
	/**
	 * When true, setVisiDel plays a scale animation each time it shows or hides a delete badge;
	 * when false the badge only changes visibility.
	 */
	private boolean isVisiDel = false;
	private ScaleAnimation mScaleBigAnimation;
	private ScaleAnimation mScaleSmallAnimation;

	private CircleChatManagerAdapterListener mListener;
	
	/**
	 * Only incremented to number a log message in setData.
	 */
	int count = 0;
	public CircleChatManagerAdapter01(Context context,ArrayList<InviteMemberInfo> data)
	{
		this.mContext = context;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(30);
		
		mDatas = new ArrayList<CircleMemberDataX4>();
        addCircleMemberDataDatas(data);
        
        // Grows from zero to full size around the view's centre in 300 ms; fillAfter is false, so
        // the visibility set by setVisiDel decides what stays on screen once it ends.
        mScaleBigAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleBigAnimation.setDuration(300);
        mScaleBigAnimation.setFillAfter(false);

        mScaleSmallAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleSmallAnimation.setDuration(300);
        mScaleSmallAnimation.setFillAfter(false);
	}
	
	public void setIsVisiDel(boolean flag){
		this.isVisiDel = flag;
	}
	
	public void setCircleChatManagerAdapterListener(CircleChatManagerAdapterListener l){
		mListener = l;
	}
	
	/**
	 * Appends members without reshuffling existing rows: with rows of sizes [5,3], adding 4
	 * members puts 2 into the last row and 2 into a new one, giving [5,5,2]; a null or empty list
	 * adds nothing and creates no empty row.
	 */
	public void addCircleMemberDataDatas(ArrayList<InviteMemberInfo> data)
	{
		if(data != null && data.size()>0)
		{
			if(mDatas != null)
			{
				CircleMemberDataX4 tempItem = null;
				if(mDatas.size()>0 && mDatas.get(mDatas.size()-1).mDataX4.size()<m_itemSize) 
				{
					tempItem = mDatas.get(mDatas.size()-1);
				}
				else{
					tempItem = new CircleMemberDataX4();
					mDatas.add(tempItem);
				}
				for(int i=0;i<data.size();i++)
				{
					// Checking fullness before each add lets a row reach exactly m_itemSize
					// entries before the next row starts.
					if(tempItem.mDataX4.size()>=m_itemSize){
						tempItem = new CircleMemberDataX4();
						mDatas.add(tempItem);
					}
					tempItem.mDataX4.add(data.get(i));

				}
				
			}
		}		
	}

	@Override
	public int getCount() {
		// Reports rows, so a list of 12 members gives 3.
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
		// A view of another type cannot be reused here, because the cast below would throw.
		if(convertView == null || !(convertView instanceof CircleMemberListItem))
		{
			convertView = new CircleMemberListItem(mContext);
		}
		CircleMemberListItem item = (CircleMemberListItem) convertView;
		// setDatas rewrites every cell, so a recycled row shows none of the members it held
		// before.
		item.setDatas(mDatas.get(position));
		return convertView;
	}
	
	public class CircleMemberListItem extends LinearLayout{

		public CircleMemberItemView mItem;
		private ArrayList<CircleMemberItemView> mItemViewList;
		private LinearLayout llayout;
		
		public CircleMemberListItem(Context context) {
			super(context);
			initialize(context);
		}
		
		public CircleMemberListItem(Context context,AttributeSet attrs) {
			super(context,attrs);
			initialize(context);
		}
		
		public void initialize(Context context)
		{
			LinearLayout.LayoutParams ll_lp;
			this.setOrientation(HORIZONTAL);
			llayout = new LinearLayout(context);
			ll_lp = new LinearLayout.LayoutParams(MP,WC);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setPadding(Utils.getRealPixel(12), 0, Utils.getRealPixel(12), Utils.getRealPixel(20));
			llayout.setBackgroundColor(Color.WHITE);
			addView(llayout,ll_lp);
			mItemViewList = new ArrayList<CircleMemberItemView>();
			ll_lp = new LinearLayout.LayoutParams(MP,WC);
			// MATCH_PARENT width with weight 1 on every cell splits the row width evenly among the
			// m_itemSize cells.
			ll_lp.weight = 1;
			for(int i=0;i<m_itemSize;++i)
			{
				mItem = new CircleMemberItemView(context);
				// Cells start invisible but still take their share of width until setDatas fills
				// them.
				mItem.setVisibility(View.INVISIBLE);
				llayout.addView(mItem,ll_lp);
				mItemViewList.add(mItem);
			}
		}
		
		public void setDatas(CircleMemberDataX4 datas)
		{
			Log.i("lwjtag", "setDatas");
			ArrayList<InviteMemberInfo> mDataX4 = datas.mDataX4;
			CircleMemberItemView itemView;
			for(int i=0,len=mItemViewList.size();i < len;++i)
			{
				itemView = mItemViewList.get(i);
				// Unused cells become INVISIBLE rather than GONE, so the cells of a short last row
				// keep the same width and column position as in full rows.
				if(datas != null && i < mDataX4.size())
				{
					itemView.setData(mDataX4.get(i));
					itemView.setVisibility(View.VISIBLE);
				}else{
					itemView.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}
	
	public class CircleMemberItemView extends LinearLayout
	{
		
		public LinearLayout llayout;
		private RelativeLayout rlayout;
		public ImageView ivAvatar;
		private TextView tvName;
		public ImageView ivIcon;
		private InviteMemberInfo tagInfo;
		private TextView mCancle;
		/**
		 * Routes clicks by view: the avatar of a type 6 cell and the cancel text both call
		 * onClickCancle, other avatars call onClickUserIcon, and the badge calls onClickDelete;
		 * mListener and tagInfo are read at click time, so they reflect the latest listener and
		 * bound member.
		 */
		private OnClickListener mOnclickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(v == ivAvatar)
                {
					if(tagInfo != null){
						
						if(tagInfo.type ==  6){
							if(mListener!=null){
								mListener.onClickCancle(tagInfo, ivAvatar, mCancle);
							}
						}else{
							if(mListener!=null){
								mListener.onClickUserIcon(tagInfo);
							}
						}
						
					}
                }
				else if(v == mCancle){
					if(mListener!=null){
						mListener.onClickCancle(tagInfo, ivAvatar, mCancle);
					}
				}else if(v == ivIcon){
					if(mListener!=null){
						mListener.onClickDelete(tagInfo);
					}
				}
			}
		};
		private ImageView manager;
		
		public CircleMemberItemView(Context context)
		{
			super(context);
			initView(context);
		}
		
		public CircleMemberItemView(Context context,AttributeSet attrs)
		{
			super(context,attrs);
			initView(context);
		}
		
		public CircleMemberItemView(Context context,AttributeSet attrs,int defStyle)
		{
			super(context,attrs,defStyle);
			initView(context);
		}
		
		/**
		 * Builds a vertical column: a 134 by 140 box holds the 110 by 110 avatar, a delete badge
		 * at the top right, a role badge 116 from the top, and a cancel text on exactly the
		 * avatar's rectangle; the name sits below on one line, cut with an ellipsis after five
		 * ems.
		 */
		private void initView(Context context)
		{
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(MP,WC);
			llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(lparams);
			llayout.setGravity(Gravity.CENTER_HORIZONTAL);
			//从上到下添加子视图 
			LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(Utils.getRealPixel(134),Utils.getRealPixel(140));
			rlayout = new RelativeLayout(context);
			rlayout.setLayoutParams(lparams1);
			
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(110),Utils.getRealPixel(110));
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams.topMargin = Utils.getRealPixel(20);
			ivAvatar = new ImageView(context);
			ivAvatar.setFocusable(false);
			ivAvatar.setBackgroundResource(R.drawable.circle_chat_member_default_icon);
			ivAvatar.setScaleType(ScaleType.CENTER_CROP);
			rlayout.addView(ivAvatar,rParams);
			
			ivIcon = new ImageView(context);
			RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC,WC);
			rParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams1.topMargin = Utils.getRealPixel(2);
			ivIcon.setImageResource(R.drawable.circle_chat_manager_del_selector);
			ivIcon.setVisibility(View.GONE);;
			rlayout.addView(ivIcon, rParams1);
			
			RelativeLayout.LayoutParams listParams3 = new RelativeLayout.LayoutParams(WC,WC);
			listParams3.topMargin=Utils.getRealPixel(116);
			listParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			
			manager = new ImageView(context);
			manager.setImageResource(R.drawable.circle_chat_creater);
			manager.setVisibility(View.GONE);
			rlayout.addView(manager, listParams3);
			
			
			// Same size, centring and top margin as the avatar, so switching visibility between
			// the two swaps them in place.
			RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(Utils.getRealPixel(110),Utils.getRealPixel(110));
			rParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams2.topMargin = Utils.getRealPixel(20);
			mCancle = new TextView(context);
			mCancle.setText("取消");
			mCancle.setBackgroundResource(R.drawable.circle_chat_manager_del_layout_selector);
			mCancle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			mCancle.setTextColor(Color.GRAY);
			mCancle.setGravity(Gravity.CENTER);
			mCancle.setVisibility(View.GONE);;
			
			rlayout.addView(mCancle, rParams2);
			llayout.addView(rlayout);
			
			tvName = new TextView(context);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams (WC,WC);
			nameParams.topMargin = Utils.getRealPixel(6);
			tvName.setGravity(Gravity.CENTER);
			tvName.setTextColor(0xff666666);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
			tvName.setMaxLines(1);
			tvName.setSingleLine();
			tvName.setMaxEms(5);
			tvName.setEllipsize(TextUtils.TruncateAt.END);
			llayout.addView(tvName, nameParams);
			
			addView(llayout);
			
			ivAvatar.setOnClickListener(mOnclickListener);
			ivIcon.setOnClickListener(mOnclickListener);
			mCancle.setOnClickListener(mOnclickListener);
		}
		
		/**
		 * When the same member object is bound again, only the delete badge is refreshed and the
		 * avatar is not reloaded; a different object resets the cancel text, role badge, name and
		 * image before drawing anew.
		 */
		public void setData(InviteMemberInfo info)
		{
			if(info == null) return ;
			if(tagInfo!=null && tagInfo == info)
			{
				Log.i("lwj", "tagInfo != null && tagInfo == info");
				//设置显示隐藏
				setVisiDel(info);
				
			}else{
				tagInfo = info;
				mCancle.setVisibility(View.GONE);
				setVisiDel(info);
				Log.i("lwj", "setData------>setVisiDel----->"+(count++));
				// Identify 1 shows the creator badge, 2 shows the manager badge, and any other
				// value hides it.
				if(info.identify==1)
				{
					manager.setVisibility(View.VISIBLE);
					manager.setImageResource(R.drawable.circle_chat_creater);
				}else if(info.identify==2)
				{
					manager.setVisibility(View.VISIBLE);
					manager.setImageResource(R.drawable.circle_manager);
					
				}else{
					manager.setVisibility(View.GONE);
				}
			
				// Clearing name and bitmap first keeps a recycled cell from showing the previous
				// member while the new image loads.
				tvName.setText("");
				ivAvatar.setImageBitmap(null);
				// Type 5 draws the add button and type 6 the remove button, both on a transparent
				// background; for type 6, isVisicancle equal to 1 hides the button and shows the
				// cancel text in its place.
				if(info.type == 5)
				{
					ivAvatar.setVisibility(View.VISIBLE);
					ivAvatar.setImageResource(R.drawable.circle_chat_manager_add_selector);
					ivAvatar.setBackgroundColor(0x00ffffff);
					
				}else if(info.type == 6){
					ivAvatar.setImageResource(R.drawable.circle_chat_manager_remove_selector);
					ivAvatar.setBackgroundColor(0x00ffffff);
					
					if(info.isVisicancle==1){
						mCancle.setVisibility(View.VISIBLE);
						ivAvatar.setVisibility(View.INVISIBLE);
					}else{
						mCancle.setVisibility(View.INVISIBLE);
						ivAvatar.setVisibility(View.VISIBLE);
					}
				}else{
					// Without an avatar URL the image stays GONE, and since the name is set only
					// inside the URL branch, such a member also shows no name.
					ivAvatar.setVisibility(View.GONE);
					ivAvatar.setBackgroundResource(R.drawable.circle_chat_member_default_icon);
					if(!TextUtils.isEmpty(tagInfo.user_avatar))
					{
						ivAvatar.setVisibility(View.VISIBLE);
						// The key is the avatar view's hash, so each request is tied to this view,
						// and 128 is passed through Utils.getRealPixel as the requested size.
						mLoader.loadImage(ivAvatar.hashCode(), tagInfo.user_avatar, Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
							
							@Override
							public void onProgress(String path, int progress, int max) {}
							@Override
							public void onFinish(String path, String file, Bitmap bmp) {
								// Comparing the finished path with the member bound now drops
								// images that arrive after the cell was rebound to another member;
								// accepted bitmaps are made round before display.
								if(bmp!=null && path.equals(tagInfo.user_avatar))
								{
									Bitmap mbmp = BitmapUtil.toRoundBitmap(bmp);
									ivAvatar.setImageBitmap(mbmp);
								}
								
							}
						});
						if(!TextUtils.isEmpty(tagInfo.user_name))
						{
							tvName.setText(info.user_name);
						}
					}
				}
				
			}
		}

		/**
		 * Creator, manager, add and remove cells never show the delete badge; other cells show it
		 * when can_del is 1, hide it when can_del is 0, and leave it unchanged for any other
		 * value.
		 */
		private void setVisiDel(InviteMemberInfo info) {
			if(info.identify == 1 || info.identify == 2 || info.type == 5 || info.type == 6){
				Log.i("lwj", "info.identify == 1 || info.identify == 2 || info.type == 5 || info.type == 6");
				ivIcon.setVisibility(View.GONE);
			}else{
				if(info.can_del==0)
				{
					Log.i("lwj", "info.can_del == 0");
					ivIcon.setVisibility(View.GONE);
					if(isVisiDel){
						ivIcon.startAnimation(mScaleSmallAnimation);
					}
					
				}else if(info.can_del == 1)
				{
					Log.i("lwj", "info.can_del == 1");
					ivIcon.setVisibility(View.VISIBLE);
					if(isVisiDel){
						ivIcon.startAnimation(mScaleBigAnimation);
					}
				}
			}
			
		}
	}
	
	/**
	 * Forwards to the shared loader, so this pauses avatar loading for every cell at once.
	 */
	public void pauseLoader()
	{
		if(mLoader != null)
			mLoader.pause();
	}
	
	public void resumeLoader()
	{
		if(mLoader != null)
		{
			mLoader.resume();
		}
	}
	
	/**
	 * Closes the loader that all cells share; it is never recreated here.
	 */
	public void closeLoader()
	{
		
		if(mLoader != null)
		{
			mLoader.close();
		}
	}
	
	/**
	 * Holds the members of one row, filled up to m_itemSize by addCircleMemberDataDatas.
	 */
	public static class CircleMemberDataX4
	{
		public ArrayList<InviteMemberInfo> mDataX4 = new ArrayList<InviteMemberInfo>();
	}
	/**
	 * Callbacks for cell clicks; onClickCancle also receives the cell's avatar and cancel views.
	 */
	public interface CircleChatManagerAdapterListener{
		void onClickUserIcon(InviteMemberInfo tagInfo);
		void onClickCancle(InviteMemberInfo tagInfo,ImageView iv_icon,TextView cancle);
		void onClickDelete(InviteMemberInfo tagInfo);
	}

}

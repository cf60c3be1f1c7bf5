/*
 * Binds match entries to RecyclerView rows showing avatar, nickname, time, sex icon, unread spot,
 * a sign when kol is "1" and, in edit mode, a checkbox. Selection is kept in the static
 * MatchLikeListPage.checkIndex list of row positions and the MatchLikeListPage.isChooseAll flag,
 * which checkbox taps and isHasMore update and report through OnItemClickLitener.onCheckClick.
 * Avatars come through the ListViewImgLoader, with the placeholder bitmap shown until a download
 * finishes.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class MRecycleAdapter extends RecyclerView.Adapter<MRecycleAdapter.MyViewHolder>{
	Context mContext;
	/**
	 * Select-all is only set while this is false, so a list with pages still to load never counts
	 * as fully selected.
	 */
	boolean hasMoreData = true;
	ArrayList<CupidMatchListData> mMatchData = new ArrayList<CupidMatchListData>();
	boolean isEditing = false;
	AlphaAnimation fadeAnimation;
	ListViewImgLoader mLoader;
	/**
	 * Placeholder put into the avatar view before each new download starts.
	 */
	Bitmap bmap;
	
	public MRecycleAdapter(Context context,ListViewImgLoader mloader,Bitmap bmp,boolean isEdit){		
		mContext = context;
		mLoader = mloader;
		bmap = bmp;
		isEditing = isEdit;	
		
		// Fades the checkbox in from transparent to opaque over 200 ms when it becomes checked; it
		// does not keep its end state afterwards.
		fadeAnimation = new AlphaAnimation(0, 1);
	    fadeAnimation.setDuration(200L);
	    fadeAnimation.setFillAfter(false);
	}
	
	/**
	 * Re-evaluates select-all against the new flag and reports isChooseAll to the listener even
	 * when it did not change.
	 */
	public void isHasMore(boolean afters){
		hasMoreData = afters;
		
		// Example: 20 rows loaded, 20 positions in checkIndex and afters false sets isChooseAll;
		// with afters true it stays as it was, and this method never clears it.
		if(mMatchData.size() == MatchLikeListPage.checkIndex.size()){
			if(!hasMoreData){
				MatchLikeListPage.isChooseAll = true;
			}
		}
		if(mOnItemClickLitener != null){
			mOnItemClickLitener.onCheckClick(MatchLikeListPage.isChooseAll);
		}
	}
	
	private OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


	@Override
	public int getItemCount() {
		return mMatchData.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// Skips reloading when a recycled holder already shows this row's avatar URL; otherwise
		// the placeholder goes in first so the previous row's image is not left visible while
		// loading.
		if(holder.picUrl == null || !holder.picUrl.equals(mMatchData.get(position).avatar)){
			holder.pic.setImageBitmap(bmap);
			setimagedata(mMatchData.get(position).avatar,holder.pic,true);
		}
		holder.username.setText(""+mMatchData.get(position).nickname);
		holder.date.setText(""+mMatchData.get(position).time);
		
		if("女".equals(mMatchData.get(position).sex)){
			holder.sex.setBackgroundResource(R.drawable.user_female_icon);
		}else{
			holder.sex.setBackgroundResource(R.drawable.user_male_icon);
		}
		
		// Resource 0 clears the background, removing a red spot left by a recycled unread row.
		if("1".equals(mMatchData.get(position).is_unread)){
			holder.label.setBackgroundResource(R.drawable.notification_red_spot);
		}else{
			holder.label.setBackgroundResource(0);
		}
		
		if("1".equals(mMatchData.get(position).kol))
		{
			holder.master_sign.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.master_sign.setVisibility(View.GONE);
		}
		
		holder.picUrl = mMatchData.get(position).avatar;
		
		// 条目点击回调
        if (mOnItemClickLitener != null)
        {
        	holder.itemView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(v, position);
				}
			});            
        }
        
        // 选中checkbox回调
        holder.checkbox_area.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Unchecking scans checkIndex for this position, removes it and clears
				// isChooseAll; if the position is not found nothing changes.
				if(holder.checkbox.isChecked()){//取消
					for(int i = 0;i<MatchLikeListPage.checkIndex.size();i++){
						if(MatchLikeListPage.checkIndex.get(i) == position){
							holder.checkbox.setChecked(false);
							MatchLikeListPage.isChooseAll = false;
							MatchLikeListPage.checkIndex.remove(MatchLikeListPage.checkIndex.get(i));
							holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
							break;
						}
					}
				}else{
					holder.checkbox.setChecked(true);
					MatchLikeListPage.checkIndex.add(position);
					holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
					// Same select-all rule as isHasMore, e.g. 12 checked of 12 rows with
					// hasMoreData false.
					if(mMatchData.size() == MatchLikeListPage.checkIndex.size()){//选中所有时当所有list项加载完后再全选
						if(!hasMoreData){
							MatchLikeListPage.isChooseAll = true;
						}
					}
					holder.checkbox.startAnimation(fadeAnimation);
				}
				if(mOnItemClickLitener != null){
					mOnItemClickLitener.onCheckClick(MatchLikeListPage.isChooseAll);
				}
			}
		});
        
        // Holders are reused, so in edit mode the checkbox is reset first and rechecked only if
        // checkIndex holds this position; outside edit mode it is just hidden.
        if(isEditing){
        	holder.checkbox.setChecked(false);
        	holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
        	for(int i = 0;i<MatchLikeListPage.checkIndex.size();i++){
				if(MatchLikeListPage.checkIndex.get(i) == position){
					holder.checkbox.setChecked(true);
					holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
					break;
				}
			}
        	holder.checkbox.setVisibility(View.VISIBLE);
        }else{
        	holder.checkbox.setVisibility(View.GONE);
        }
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated without a parent, so the layout params on the XML root are not applied.
		View v = LayoutInflater.from(mContext).inflate(R.layout.match_list_items,null);
		return new MyViewHolder(v);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		RoundedImageView pic;
		TextView username;
		TextView date;
		ImageView label;
		ImageView sex;
		CheckBox checkbox;
		RelativeLayout checkbox_area;
		ImageView master_sign;
		String picUrl = "";
		
		public MyViewHolder(View itemView) {
			super(itemView);
			pic = (RoundedImageView)itemView.findViewById(R.id.pic);
			username = (TextView)itemView.findViewById(R.id.username);
			date = (TextView)itemView.findViewById(R.id.date);
			label = (ImageView)itemView.findViewById(R.id.red_label);
			sex = (ImageView)itemView.findViewById(R.id.sex);
			checkbox = (CheckBox)itemView.findViewById(R.id.checkbox);
			checkbox_area = (RelativeLayout)itemView.findViewById(R.id.checkbox_area);
			master_sign = (ImageView) itemView.findViewById(R.id.master_sign);
		}
		
	}
	
	public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onCheckClick(boolean isChecked);
    }
	
	public void setimagedata(final String imgUrl, final ImageView mOpusImage, final boolean isround) 
	{
		if(imgUrl != null){
			// Does nothing for a null URL; the view's hashCode is the loader key.
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150, new DnImg.OnDnImgListener() {		
				@Override
				public void onProgress(String url, int downloaded, int fileSize) {			
				}

				@Override
				public void onFinish(String url,String filePath, Bitmap bitmap) {
					// Applies the bitmap only when the finished URL is the one this call
					// requested, rounding it first when isround is true.
					if(imgUrl.equals(url)){	
						if(isround){
							bitmap = BitmapUtil.toRoundBitmap(bitmap);
							mOpusImage.setImageBitmap(bitmap);
						}else{
							mOpusImage.setImageBitmap(bitmap);
						}
					}
				}
			});
		
	    } 	
	}
}

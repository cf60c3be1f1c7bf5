/*
 * Fills a list with one row per hot-thread tag; each row shows the tag name, up to three hot
 * threads and a "more" area. getView reuses or creates a HotThreadItem and binds it with setData.
 * setData shows up to three thread slots and fills each through setItemData, which loads the
 * thread image through the shared ListViewImgLoader by way of setThreadIcon. Taps on a thread or
 * on "more" are forwarded to listeners set with the two setter methods. closeLoader releases the
 * image loader when the list is no longer used.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;

import java.util.List;

/**
 * 圈子热帖adapter
 *
 */
public class HotThreadAdapter extends BaseAdapter {

	/**
	 * Backing list, public and not copied; a null list gives an empty adapter, but getItem would
	 * then fail.
	 */
	public List<CircleInfo.ContainHotThreadInfo> datas;
	private Context mContext;
	/**
	 * One image loader shared by all rows, with a memory cache of 1 << 20 (1,048,576) and ten
	 * visible items configured in the constructor.
	 */
	private ListViewImgLoader mLoader;
	private OnclickHotThreadItemListener mHotThreadListener;
	private OnClickLoadMoreHotThreadItemListener mLoadMoreHotThreadItemListener;
	
	public HotThreadAdapter(Context context, List<CircleInfo.ContainHotThreadInfo> datas) {
		mContext = context;
		this.datas = datas;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1 << 20);
		mLoader.setVisibleItemCount(10);
	}

	@Override
	public int getCount() {
		return this.datas != null ? this.datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a HotThreadItem; any other view type is
		// replaced.
		if (convertView == null || !(convertView instanceof HotThreadItem)) {
			convertView = new HotThreadItem(this.mContext);
		}
	    ((HotThreadItem) convertView).setData(datas.get(position), position);
	    return convertView;
	}

	/**
	 * One list row: the inflated layout holds the tag name, three fixed thread slots and the
	 * "more" container, and the row remembers what it last showed.
	 */
	private class HotThreadItem extends LinearLayout{

		private LinearLayout layout;
		private TextView tagName;
		private RelativeLayout item01, item02, item03;
		private TextView title01, title02, title03;
		private TextView quanName01, quanName02, quanName03;
		private TextView viewCount01, viewCount02, viewCount03;
		private ImageView threadIcon01, threadIcon02, threadIcon03;
		private RelativeLayout.LayoutParams params;
		private RelativeLayout moreContainer;
		/**
		 * Tag data last bound to this row; setData compares against it to skip rebinding, and the
		 * "more" click handler reads it when clicked.
		 */
		private CircleInfo.ContainHotThreadInfo tagInfo;
		/**
		 * Thread shown last in each of the three slots, kept so that an image is reloaded only
		 * when the slot's URL changes.
		 */
		private CircleInfo.HotThreadInfo tagHotInfo01, tagHotInfo02, tagHotInfo03;
		private TextView more;

		public HotThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}
		
		public HotThreadItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}
		
		public HotThreadItem(Context context) {
			super(context);
			initView(context);
		}
		
		/**
		 * Looks up the three slots from the inflated layout and gives each icon a fixed 134 by 134
		 * size, vertically centred with a 30 left margin, all through Utils.getRealPixel2.
		 */
		private void initView(Context context){
			setBackgroundColor(Color.WHITE);
			layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.circle_hot_thread_item01,null);
			addView(layout);
			
			tagName = (TextView)layout.findViewById(R.id.thread_tag);
			
			item01 = (RelativeLayout)layout.findViewById(R.id.item01);
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(134), Utils.getRealPixel2(134));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = Utils.getRealPixel2(30);
			threadIcon01 = (ImageView)layout.findViewById(R.id.content_pic01);
			threadIcon01.setLayoutParams(params);
			title01 = (TextView)layout.findViewById(R.id.title01);
			title01.setLineSpacing(Utils.getRealPixel(8), 1f);
			quanName01 = (TextView)layout.findViewById(R.id.quan_name01);
			viewCount01 = (TextView)layout.findViewById(R.id.view_count01);
			
			item02 = (RelativeLayout)layout.findViewById(R.id.item02);
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(134), Utils.getRealPixel2(134));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = Utils.getRealPixel2(30);
			threadIcon02 = (ImageView)layout.findViewById(R.id.content_pic02);
			threadIcon02.setLayoutParams(params);
			title02 = (TextView)layout.findViewById(R.id.title02);
			title02.setLineSpacing(Utils.getRealPixel(8), 1f);
			quanName02 = (TextView)layout.findViewById(R.id.quan_name02);
			viewCount02 = (TextView)layout.findViewById(R.id.view_count02);
			
			item03 = (RelativeLayout)layout.findViewById(R.id.item03);
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(134), Utils.getRealPixel2(134));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = Utils.getRealPixel2(30);
			threadIcon03 = (ImageView)layout.findViewById(R.id.content_pic03);
			threadIcon03.setLayoutParams(params);
			title03 = (TextView)layout.findViewById(R.id.title03);
			title03.setLineSpacing(Utils.getRealPixel(8), 1f);
			quanName03 = (TextView)layout.findViewById(R.id.quan_name03);
			viewCount03 = (TextView)layout.findViewById(R.id.view_count03);
			 
			moreContainer = (RelativeLayout)layout.findViewById(R.id.more_hot_thread_container);
			ImageView morearrow = (ImageView)moreContainer.findViewById(R.id.more_hot_thread_icon);
			more = (TextView)moreContainer.findViewById(R.id.more);
			// When Configure.getUiId() returns 2, the "more" text and arrow use alternative
			// selectors; otherwise the layout's defaults stay.
			if (Configure.getUiId() == 2) {
				more.setTextColor(getResources().getColorStateList(R.color.more_hot_thread_textselector_newyear));
				morearrow.setImageResource(R.drawable.circle_more_hotthread_newyear_selector);
		    }
			
		}
		
		private void setData(CircleInfo.ContainHotThreadInfo info, final int position){
			// Rebinding the same object (identity, not equals) is skipped, so a recycled row
			// already showing this tag keeps its views and images as they are.
			if(info == null || info == tagInfo){
				return;
			}
			tagInfo = info;
			tagName.setText(tagInfo.tag_name);
			// Everything is hidden first so that slots left over from a previous binding do not
			// show. With no hot threads the whole inflated layout, tag name included, stays gone.
			layout.setVisibility(View.GONE);
			item01.setVisibility(View.GONE);
			item02.setVisibility(View.GONE);
			item03.setVisibility(View.GONE);
			if(tagInfo.hotInfos != null && tagInfo.hotInfos.size() > 0){
				layout.setVisibility(View.VISIBLE);
				// For example, five hot threads fill all three slots and two hot threads fill
				// slots one and two, leaving the third hidden.
				int size = Math.min(3, tagInfo.hotInfos.size());
				for(int i = 0; i < size; i++){
					final CircleInfo.HotThreadInfo hotInfo = tagInfo.hotInfos.get(i);
					switch (i) {
					case 0:
						item01.setVisibility(View.VISIBLE);
						setItemData(item01, threadIcon01, title01, quanName01, viewCount01, hotInfo, i);
						break;
					case 1:
						item02.setVisibility(View.VISIBLE);
						setItemData(item02, threadIcon02, title02, quanName02, viewCount02, hotInfo, i);
						break;
					case 2:
						item03.setVisibility(View.VISIBLE);
						setItemData(item03, threadIcon03, title03, quanName03, viewCount03, hotInfo, i);
						break;
					default:
						break;
					}
				}
				
				// The click listener is attached only when there is at least one thread. It reads
				// the row's tagInfo field when clicked, so it always reports the tag bound most
				// recently.
				moreContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mLoadMoreHotThreadItemListener != null){
							mLoadMoreHotThreadItemListener.onClickLoadMore(tagInfo);
						}
					}
				});
			}
		}
		
		/**
		 * A null thread hides its slot. Otherwise the slot's click reports this thread, and the
		 * source name is cut to 11 characters plus "..." when longer; for example, a 15-character
		 * name shows its first 11 characters followed by "...".
		 */
		private void setItemData(RelativeLayout item, ImageView threadIcon, TextView title, TextView quanName, 
				TextView viewCount, final CircleInfo.HotThreadInfo info, int position){
			if(info == null){
				item.setVisibility(View.GONE);
				return;
			}
			item.setVisibility(View.VISIBLE);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mHotThreadListener != null){
						mHotThreadListener.onClickItem(info);
					}
				}
			});
			
			title.setText(info.title);
			if(info.come_from != null){
				if(info.come_from.length() > 11){
					String s = info.come_from.substring(0, 11) + "...";
					quanName.setText(s);
				}else{
					quanName.setText(info.come_from);
				}	
			}
			viewCount.setText(info.view_count);
			
			// The position selects which remembered slot to compare against. A slot with no
			// earlier thread always loads its image; afterwards the image reloads only when
			// thread_img_url differs, avoiding flicker on rebinding.
			switch (position) {
			case 0:
				if(tagHotInfo01 != null){
					if(!info.thread_img_url.equals(tagHotInfo01.thread_img_url)){
						setThreadIcon(threadIcon, info.thread_img_url);
					}
				}else{
					setThreadIcon(threadIcon, info.thread_img_url);
				}	
				tagHotInfo01 = info;
				break;
			case 1:
				if(tagHotInfo02 != null){
					if(!info.thread_img_url.equals(tagHotInfo02.thread_img_url)){
						setThreadIcon(threadIcon, info.thread_img_url);
					}
				}else{
					setThreadIcon(threadIcon, info.thread_img_url);
				}	
				tagHotInfo02 = info;
				break;
			case 2:
				if(tagHotInfo03 != null){
					if(!info.thread_img_url.equals(tagHotInfo03.thread_img_url)){
						setThreadIcon(threadIcon, info.thread_img_url);
					}
				}else{
					setThreadIcon(threadIcon, info.thread_img_url);
				}	
				tagHotInfo03 = info;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Resets the icon to a grey background with no bitmap, then requests the image keyed by the
	 * view's hash code. An empty URL leaves the grey placeholder.
	 */
	private void setThreadIcon(final ImageView threadIcon, final String imgurl){
		threadIcon.setBackgroundColor(0xffd2d2d2);
		threadIcon.setImageBitmap(null);
		if(!TextUtils.isEmpty(imgurl)){
			mLoader.loadImage(threadIcon.hashCode(), imgurl, 200, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int rangeDownloaded,
							int rangeTotal) {
					}
	
					@Override
					public void onFinish(String url, String filePath, Bitmap bmp) {
						if(bmp != null){
							// The bitmap is applied only when the download succeeded and the
							// callback's URL equals the one requested by this call.
							if(url.equals(imgurl)){
								threadIcon.setImageBitmap(bmp);
							}
						}	
					}
				});
		}
	}
	
	/**
	 * The listener receives the single thread whose slot was tapped; with none set, taps are
	 * ignored.
	 */
	public void setOnclickHotThreadItemListener(OnclickHotThreadItemListener l){
		mHotThreadListener = l;
	}
	
	public void setOnClickLoadMoreHotThreadItemListener(OnClickLoadMoreHotThreadItemListener l){
		mLoadMoreHotThreadItemListener = l;
	}
	
	public interface OnclickHotThreadItemListener{
		public void onClickItem(CircleInfo.HotThreadInfo info);
	}
	
	public interface OnClickLoadMoreHotThreadItemListener{
		public void onClickLoadMore(CircleInfo.ContainHotThreadInfo info);
	}
	
	/**
	 * Closes the shared image loader; rows shown after this call depend on the loader's own
	 * behaviour once closed.
	 */
	public void closeLoader(){
		if(mLoader != null){
			mLoader.close();
		}
	}
}

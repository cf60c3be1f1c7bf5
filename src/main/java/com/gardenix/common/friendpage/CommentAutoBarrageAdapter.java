/*
 * Adapter that shows each comment as the commenter's icon, cropped round, in a 70-unit square
 * scaled through Utils.getRealPixel. All rows share one ListViewImgLoader with a 1 MB memory
 * cache, and closeLoader, pauseLoader and resumeLoader pass the owner's lifecycle on to it.
 * getItem and getItemId return null and 0, so items can be reached only through the backing list.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class CommentAutoBarrageAdapter extends BaseAdapter {

	private Context context;
	private List<PageDataInfo.CmtInfo> datas;
	private ListViewImgLoader mLoader = null;
	int[] pic={R.drawable.homepage_cupid,R.drawable.homepage_group_chat,R.drawable.homepage_nearby};
	public CommentAutoBarrageAdapter(Context context, List<PageDataInfo.CmtInfo> datas) {
		super();
		this.context = context;
		this.datas = datas;
		mLoader = new ListViewImgLoader();
		// 1024 * 1024 bytes, that is 1 MB, of memory cache, tuned for about ten visible rows.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(10);
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		// A recycled view is cast straight to GalleryItem, so this adapter must only get back
		// views it created itself.
		if(convertView==null){
			convertView = new GalleryItem(context);
		}
		
		GalleryItem item=(GalleryItem)convertView;
		// Positions past the list's end keep whatever the recycled view last showed.
		if(position<=datas.size()-1){
		item.setData(datas.get(position),mLoader);
		}
		return convertView;
	}
	public void closeLoader(){
		mLoader.close();
	}

	public void pauseLoader(){
		mLoader.pause();
	}

	public void resumeLoader(){
		mLoader.resume();
	}
	public class GalleryItem extends LinearLayout{
		public ImageView ivIcon;
		public LinearLayout llayout;
		public final int MP=LayoutParams.MATCH_PARENT, WC = LayoutParams.WRAP_CONTENT;
		public GalleryItem(Context context) {
			super(context);
			initView(context);
		}
		private void initView(Context context){
			llayout=new LinearLayout(context);
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(WC, WC);
			// Pads left, right and bottom by 3 scaled units, with the icon held at the bottom.
			llayout.setPadding(Utils.getRealPixel(3), 0, 
					Utils.getRealPixel(3), Utils.getRealPixel(3));
			llayout.setGravity(Gravity.BOTTOM);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);
			ivIcon=new ImageView(context);
			p=new LinearLayout.LayoutParams(Utils.getRealPixel(70),Utils.getRealPixel(70));
			llayout.addView(ivIcon, p);
			addView(llayout);
		}
		
		public void setData(final PageDataInfo.CmtInfo info,ListViewImgLoader mLoader){
			if(info!=null){
				// The load is keyed by the image view's hash, so it follows the reused view; the
				// URL check in onFinish keeps only a bitmap for this call's icon, and a null info
				// loads nothing and keeps the old image.
				mLoader.loadImage(ivIcon.hashCode(), info.icon, Utils.getRealPixel(70),new DnImg.OnDnImgListener() {
					
					@Override
					public void onProgress(String url, int curLen, int max) {
						
					}
					
					@Override
					public void onFinish(String url, String savePath, Bitmap bm) {
						if (bm != null && url.equals(info.icon)) {
							 Bitmap ci=BitmapUtil.toRoundBitmap(bm);
							ivIcon.setImageBitmap(ci);
						}
					
					}
				});
				
			}
		}
	}
	
	public class ViewHolder{
		public ImageView ivIcon;
		public LinearLayout llayout;
	}

}

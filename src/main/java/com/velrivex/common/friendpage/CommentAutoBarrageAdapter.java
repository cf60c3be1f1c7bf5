/*
 * A list adapter that shows one round avatar per comment in a small GalleryItem view. getView
 * reuses a GalleryItem or builds one and binds the comment at that position. The avatar is loaded
 * with Glide when no ListViewImgLoader has been set, and through the loader when one has.
 * pauseLoader, resumeLoader and closeLoader pass through to the loader and do nothing while it is
 * null.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class CommentAutoBarrageAdapter extends BaseAdapter {
	private List<PageDataInfo.CmtInfo> datas;
	private Context context;
	private ListViewImgLoader mLoader = null;

	public CommentAutoBarrageAdapter(Context context,List<PageDataInfo.CmtInfo> datas){
		this.context = context;
		this.datas = datas;
	}
	public void setLoader(ListViewImgLoader mLoader){
		this.mLoader = mLoader;
	}
	@Override
	public int getCount() {
		// Sized straight from the list that was passed in, so changes to that list show up on the
		// next notify.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no items and id 0 for every row; rows are only reached through getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = new GalleryItem(context);
		}
		GalleryItem item = (GalleryItem) convertView;
		// Binds only positions inside the list. Otherwise the reused view keeps whatever it showed
		// before.
		if(position <= datas.size()-1){
			item.setData(datas.get(position),mLoader);
		}
		return convertView;
	}
	public void closeLoader(){
		if (mLoader != null) {
			mLoader.close();
		}
	}
	public void pauseLoader(){
		if (mLoader != null) {
			mLoader.pause();
		}
	}
	public void resumeLoader(){
		if (mLoader != null) {
			mLoader.resume();
		}
	}
	public class ViewHolder {
		public ImageView ivIcon;
		public LinearLayout llayout ;
	}

	public class GalleryItem extends LinearLayout {

		public final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
		public final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

		private Context mContext;
		public ImageView ivIcon;
		public LinearLayout llayout ;
		public GalleryItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			mContext = context;
			llayout = new LinearLayout(context) ;
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(WC, WC);
			llayout.setPadding(Utils.getRealPixel(3),0,Utils.getRealPixel(3),Utils.getRealPixel(3));
			llayout.setGravity(Gravity.BOTTOM);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);

			ivIcon = new ImageView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(Utils.getRealPixel(70),Utils.getRealPixel(70));
			llayout.addView(ivIcon,p1);
			addView(llayout);
		}

		public void setData(final PageDataInfo.CmtInfo info, ListViewImgLoader mLoader){
			if(info != null){
				if(mLoader == null){
					// Without a loader, Glide loads the icon with a 10% thumbnail first, caches
					// every form on disk and rounds it with GlideRoundTransform. The 70x70 here is
					// raw pixels, while the loader path and the view size use getRealPixel(70).
					Glide.with(mContext)
							.load(info.icon)
							.thumbnail(0.1f)
							.override(70, 70)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.transform(new GlideRoundTransform(mContext,70))
							.into(ivIcon);
				}else{
					// The ImageView's hash code is the loader key, so a recycled view reuses its
					// key when it is bound to a new comment.
					mLoader.loadImage(ivIcon.hashCode(), info.icon, Utils.getRealPixel(70), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// Drops a missing bitmap, and drops one whose URL is no longer this
							// info's icon, so a recycled row does not show a late image meant for
							// another comment.
							if (bmp == null || !url.equals(info.icon))
								return;
							Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
							ivIcon.setImageBitmap(bitmap);
						}
					});
				}
			}
		}

	}

}

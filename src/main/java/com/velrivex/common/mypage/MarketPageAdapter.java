/*
 * Feeds a ListView with app market entries, one MarketPageItemView row per AppMarketRes in the
 * list given to setMarketData. Each row shows a rounded icon, a name, a description and an upload
 * image, and a tap opens the entry's download URL through a system chooser. Icons load
 * asynchronously through the adapter's single ListViewImgLoader, which has a 1 MB memory cache.
 * Before showing a finished bitmap, a recycled row checks its URL against the row's current entry.
 * closeLoader shuts that loader down when the page closes.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.AppMarketRes;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class MarketPageAdapter extends BaseAdapter {
	private ArrayList<PageDataInfo.AppMarketRes> infos;
	private Context context;
	private ListViewImgLoader mLoader;

	public MarketPageAdapter(Context context) {
		this.context = context;
		mLoader = new ListViewImgLoader();
        mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(10);
	}
	
	public void setMarketData(ArrayList<PageDataInfo.AppMarketRes> datas) {
		// This keeps the caller's list reference, not a copy.
		infos = datas;
	}
	
	public ArrayList<PageDataInfo.AppMarketRes> getMarketData() {
		return infos;
	}

	@Override
	public int getCount() {
		// A null list reports no rows.
		return infos!=null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos!=null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a row of this adapter. Any other view is replaced
		// with a fresh row.
		if (convertView == null || (!(convertView instanceof MarketPageItemView))) {
			convertView = new MarketPageItemView(context);
		}
		((MarketPageItemView)convertView).setData(infos.get(position));
		return convertView;
	}
	
	private class MarketPageItemView extends RelativeLayout {
		private RelativeLayout layout;
		private RoundedImageView mIcon;
		private TextView mName;
		private TextView mDescribe;
		private ImageView mUploadView;
		/**
		 * This is the entry the row is currently bound to. The click handler and the icon callback
		 * both read it.
		 */
		private AppMarketRes tagInfo;
		public MarketPageItemView(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context) {
			setBackgroundColor(0xffffffff);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout = new RelativeLayout(context);
			layout.setPadding(0, Utils.getRealPixel(20) , 0, Utils.getRealPixel(20));
			layout.setBackgroundResource(R.drawable.onclick_item_bg_selector);
			this.addView(layout, lParams);
			
			RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(Utils.getRealPixel(96), 
					Utils.getRealPixel(96));
			lParams1.leftMargin = Utils.getRealPixel(36);
			lParams1.rightMargin = Utils.getRealPixel(36);
			lParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			mIcon = new RoundedImageView(context);
			mIcon.setCornerRadius(Utils.getRealPixel2(12));
			mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcon.setBackgroundResource(R.drawable.circle_market_item_bg);
			mIcon.setImageResource(R.drawable.ic_launcher);
			mIcon.setId(R.id.market_item_icon);
			layout.addView(mIcon, lParams1);
			
			RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			lParams2.addRule(RelativeLayout.RIGHT_OF,mIcon.getId());
			RelativeLayout infoLayout = new RelativeLayout(context);
			layout.addView(infoLayout, lParams2);
			
			RelativeLayout.LayoutParams lParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mName = new TextView(context);
			mName.setTextColor(0xff333333);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mName.setId(R.id.market_item_name);
			infoLayout.addView(mName,lParams3);
			
			RelativeLayout.LayoutParams lParams4 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(390), LayoutParams.WRAP_CONTENT);
			lParams4.addRule(RelativeLayout.BELOW, mName.getId());
			lParams4.topMargin = Utils.getRealPixel(10);
			mDescribe = new TextView(context);
			mDescribe.setTextColor(0xff808080);
			mDescribe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			infoLayout.addView(mDescribe,lParams4);
			
			RelativeLayout.LayoutParams lParams5 = new RelativeLayout.LayoutParams(Utils.getRealPixel(96), 
					Utils.getRealPixel(96));
			lParams5.addRule(RelativeLayout.CENTER_VERTICAL);
			lParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lParams5.rightMargin = Utils.getRealPixel(28);
			mUploadView = new ImageView(context);
			mUploadView.setImageResource(R.drawable.market_upload_selector);
			infoLayout.addView(mUploadView, lParams5);
			
			RelativeLayout.LayoutParams lParams6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
			lParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// 168 is the icon's 36 left margin plus its 96 width plus its 36 right margin, so the
			// separator starts under the text column rather than under the icon.
			lParams6.leftMargin = Utils.getRealPixel(168);
			View line = new View(context);
			line.setBackgroundColor(0xfff0f0f0);
			addView(line, lParams6);
			
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagInfo != null) {
						// m_downloadUrl is parsed as given. ACTION_VIEW with an empty chooser
						// title lets the user pick which app opens the link.
						Uri uri = Uri.parse(tagInfo.m_downloadUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						getContext().startActivity(Intent.createChooser(intent, ""));
					}
				}
			});
		}

		public void setData(AppMarketRes info) {
			// Binding the same entry again returns early, so scrolling does not restart its icon
			// load. A null entry leaves the row unchanged.
			if (info == null || info == tagInfo) {
				return;
			}
			tagInfo = info;
			mName.setText(tagInfo.m_name);
			mDescribe.setText(tagInfo.m_info);
			
			// The placeholder goes in and the old bitmap is cleared before loading, so a recycled
			// row does not show the previous entry's icon while it waits.
			mIcon.setBackgroundResource(R.drawable.circle_market_item_bg);
			mIcon.setImageBitmap(null);
			if(null!=tagInfo.url_thumb){
				mLoader.loadImage(mIcon.hashCode(), tagInfo.url_thumb, 200, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int progress,int total) {}

					@Override
					public void onFinish(String url, String localPath,Bitmap bmp) {
						// The load can finish after the row has been bound to another entry.
						// Comparing with the current tagInfo's url_thumb stops a late bitmap from
						// landing in the wrong row.
						if (bmp != null && url.equals(tagInfo.url_thumb)) {
							mIcon.setImageBitmap(bmp);
						}

					}
				});
			}
		}
	}
	
	public void closeLoader() {
		// MarketPage.onClose calls this for each adapter it created.
		if (mLoader != null) {
			mLoader.close();
		}
	}
}

/*
 * Adapts a list of rows, each holding up to three works, to an AdapterView; every row is a
 * GridItem with three square ImageViews laid out horizontally. getView reuses rows through a
 * ViewHolder tag and binds them with setData, which hides unused slots and downloads each work's
 * bigImage through the adapter's own ListViewImgLoader. Tapping an image loads page 1280073 via
 * PageLoader, pops it up on the XAlien context and passes the work's artId to it through
 * callMethod("setData"). closeLoader shuts that loader down.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class UserPageGridViewAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<PageDataInfo.OpusInfo> mInfos = null;
	private int lineCount = 3;
	private ListViewImgLoader mLoader;
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private List<UserPage.OpusInfoListDataX3> datas;
	

	/**
	 * Creates the ListViewImgLoader that every row uses, with a memory cache size of 1024*1024 and
	 * a visible item count of 10; datas is kept by reference, so getCount reflects the caller's
	 * list.
	 */
	public UserPageGridViewAdapter(Context context, List<UserPage.OpusInfoListDataX3> datas,ListViewImgLoader loader) {
		this.mContext = context;
		mLoader = new ListViewImgLoader();
		this.mLoader.setMemoryCacheSize(1024 * 1024);
		this.mLoader.setVisibleItemCount(10);
		this.datas = datas;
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

	/**
	 * A new row is created only when convertView is null; otherwise the GridItem is recovered from
	 * the ViewHolder tag. Rows are therefore rebound rather than rebuilt, so setData must reset
	 * everything an earlier binding changed.
	 */
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		UserPageGridViewAdapter.ViewHolder holder;
	
		if (convertView == null) {
			holder = new ViewHolder();
			holder.item = new GridItem(mContext);
			convertView = holder.item;
			convertView.setTag(holder);
		} else {
			holder = (UserPageGridViewAdapter.ViewHolder) convertView.getTag();
		}
		if(datas.size()!=0){
			holder.item.setData(datas.get(i),mLoader);
		}
		return convertView;
	}
	
    public void closeLoader(){
    	this.mLoader.close();
    }
	public class ViewHolder {
		public GridItem item;
	}

	/**
	 * Uses the enclosing adapter's mLoader. iv1Url to iv3Url remember the URL last requested for
	 * each ImageView, so rebinding a recycled row with the same works skips a new download.
	 */
	public class GridItem extends LinearLayout {
		private ImageView iv1;
		private ImageView iv2;
		private ImageView iv3;
		private LinearLayout llayout;
		private String iv1Url ="";
		private String iv2Url ="";
		private String iv3Url ="";
		private UserPage.OpusInfoListDataX3 mDX3;
		private String mImg;

		public GridItem(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Builds three 224-unit squares with a light grey placeholder background; the first has a
		 * 20-unit left margin and the others 4.
		 */
		private void initView(Context context) {
			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
			llayout.setLayoutParams(p);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(224), Utils.getRealPixel2(224));
			iv1 = new ImageView(context);
			iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv1.setBackgroundColor(0xfff0f0f0);
			p1.leftMargin = Utils.getRealPixel2(20);
			p1.topMargin = Utils.getRealPixel2(4);
			llayout.addView(iv1, p1);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(224), Utils.getRealPixel2(224));
			iv2 = new ImageView(context);
			iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv2.setBackgroundColor(0xfff0f0f0);
			p2.leftMargin = Utils.getRealPixel2(4);
			p2.topMargin = Utils.getRealPixel2(4);
			llayout.addView(iv2, p2);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(224), Utils.getRealPixel2(224));
			iv3 = new ImageView(context);
			iv3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv3.setBackgroundColor(0xfff0f0f0);
			p3.leftMargin = Utils.getRealPixel2(4);
			p3.topMargin = Utils.getRealPixel2(4);
			llayout.addView(iv3, p3);
			addView(llayout);
			initListener(context);
		}

		/**
		 * Each click opens page 1280073 for the artId in the matching slot, taken from mDX3, the
		 * row last bound by setData. The second and third images check the list size first, since
		 * their slot may hold no work.
		 */
		private void initListener(Context context) {
			iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IPage loadPage = PageLoader.loadPage(1280073, GridItem.this.getContext());
					((XAlien) GridItem.this.getContext()).popupPage(loadPage, true);
					loadPage.callMethod("setData", mDX3.opusInfoListDataX3.get(0).artId );
					
				}
			});
			iv2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDX3.opusInfoListDataX3.size()>=2){
						IPage loadPage = PageLoader.loadPage(1280073, GridItem.this.getContext());
						((XAlien) GridItem.this.getContext()).popupPage(loadPage, true);
						loadPage.callMethod("setData", mDX3.opusInfoListDataX3.get(1).artId );
					}
								
				}
			});
			iv3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDX3.opusInfoListDataX3.size()>=3){
						IPage loadPage = PageLoader.loadPage(1280073, GridItem.this.getContext());
						((XAlien) GridItem.this.getContext()).popupPage(loadPage, true);
						loadPage.callMethod("setData", mDX3.opusInfoListDataX3.get(2).artId );
					}
					
				}
			});
		}

		/**
		 * iv2 and iv3 are made visible again before the size switch because a recycled row may
		 * have hidden them. A row with 1 work hides both, a row with 2 hides only iv3, and 3 or
		 * more shows all of them.
		 */
		public void setData(final UserPage.OpusInfoListDataX3 datax3,ListViewImgLoader loader) {
			

			if(datax3!=null){
				mDX3  = datax3;
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.VISIBLE);
				switch(datax3.opusInfoListDataX3.size()){
				case 1:
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.GONE);
					break;
				case 2:
				    iv3.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
	            // The bitmap is cleared and a download started only when the URL differs from the
	            // one last requested for this view; loader requests are keyed by the ImageView's
	            // hashCode.
	            if (!datax3.opusInfoListDataX3
						.get(0).bigImage.equals(iv1Url)) {
					iv1Url = datax3.opusInfoListDataX3.get(0).bigImage;
					iv1.setImageBitmap(null);
					mLoader.loadImage(iv1.hashCode(), datax3.opusInfoListDataX3.get(0).bigImage,
							Utils.getRealPixel(200), new DnImg.OnDnImgListener() {

								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {
									
								}

							@Override
								public void onFinish(String url, String file, Bitmap bmp) {
                              // The bitmap is applied only when the download produced one and its
                              // URL matches the captured row's first image.
                              if(bmp!=null&&url.equals(datax3.opusInfoListDataX3.get(0).bigImage)){
                            	 	iv1.setImageBitmap(bmp);  
                              }
								}
							});

				}
	            if(datax3!=null){
		            if(datax3.opusInfoListDataX3.size()>=2){
		            	
		            	if(!datax3.opusInfoListDataX3.get(1).bigImage.equals(iv2Url)){
		            		iv2.setImageBitmap(null);
		            		iv2Url = datax3.opusInfoListDataX3.get(1).bigImage;
		            		mLoader.loadImage(iv2.hashCode(), datax3.opusInfoListDataX3.get(1).bigImage, Utils.getRealPixel(200), new  DnImg.OnDnImgListener() {
		            			@Override
		            			public void onProgress(String url, int downloadedSize, int totalSize) {	
		            			}
		            			
							@Override
								public void onFinish(String url, String file, Bitmap bmp) {
	                              if(bmp!=null&&url.equals(datax3.opusInfoListDataX3.get(1).bigImage)){
	                            	   iv2.setImageBitmap(bmp);
	                              } 
								}
		            		});
		            	}
		            	
		            
		            }
		            // The third slot follows the same compare, clear and download steps as the
		            // first two.
		            if(datax3.opusInfoListDataX3.size()>=3){
		            	if(!datax3.opusInfoListDataX3.get(2).bigImage.equals(iv3Url)){
		            		iv3Url = datax3.opusInfoListDataX3.get(2).bigImage;
		            		iv3.setImageBitmap(null);
		            		mLoader.loadImage(iv3.hashCode(), datax3.opusInfoListDataX3.get(2).bigImage, Utils.getRealPixel(200), new  DnImg.OnDnImgListener() {
		            			@Override
		            			public void onProgress(String url, int downloadedSize, int totalSize) {	
		            			}
		            			
		            			@Override
		            			public void onFinish(String url, String file, Bitmap bmp) {
	                              if(bmp!=null&&url.equals(datax3.opusInfoListDataX3.get(2).bigImage)){
	                            	  iv3.setImageBitmap(bmp);
	                              }
		            			}
		            		});
		            	}  
		            }
	            }
	
			}

			
		}
	}

}

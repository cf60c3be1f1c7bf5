/*
 * Adapter for rows of up to three artwork thumbnails. Each row item is a
 * UserPage.OpusInfoListDataX3 whose list supplies a bigImage URL and an artId for each slot.
 * getView reuses a GridItem through the ViewHolder tag and calls setData. setData hides the empty
 * slots and starts asynchronous downloads through the adapter's single ListViewImgLoader. Tapping
 * a thumbnail loads the opus detail page, pops it up and passes it that slot's artId. closeLoader
 * releases the loader once the list is no longer shown.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.List;

public class UserPageGridViewAdapter extends BaseAdapter{
    
    public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    private Context             mContext        = null;
    private List<PageDataInfo.OpusInfo>   mInfos          = null;
    
    private int lineCount = 3;
    private ListViewImgLoader mLoader;
    private List<UserPage.OpusInfoListDataX3> datas;
    
    public UserPageGridViewAdapter(Context context,List<UserPage.OpusInfoListDataX3> infos,ListViewImgLoader loader){
    		
        // The loader is created here with a 1048576-byte (1 MiB) memory cache and a visible item
        // count of 10, and all rows share it.
        mContext = context;
        mLoader = new ListViewImgLoader(); 
        
        mLoader.setMemoryCacheSize(1048576);
        mLoader.setVisibleItemCount(10);
        // The list is kept by reference, so the caller's later changes show after
        // notifyDataSetChanged.
        datas = infos;
    }
    
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole three-slot row object.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    		
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            holder.item = new GridItem(mContext);
            convertView = holder.item;
            // The ViewHolder is stored as the tag so a recycled view gets its GridItem back
            // without a new layout.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // With an empty list getCount is 0, so this only guards a getView call made while the list
        // is empty.
        if (datas.size() != 0) {
            holder.item.setData(datas.get(position), mLoader);
        }
        
        return convertView;
    }
    
    public void closeLoader(){
    	// Closes the loader that every row uses, so no row should bind data afterwards.
    	mLoader.close();
    }
    
    
    public class ViewHolder{
        public GridItem item;
    }
    
    public class GridItem extends LinearLayout{

        
    		private LinearLayout llayout;
        private ImageView iv1;
        private ImageView iv2;
        private ImageView iv3;
        private UserPage.OpusInfoListDataX3 mDX3;
        /**
         * Each URL remembers what its slot last requested, so rebinding the same row neither
         * reloads nor blanks the image; they start empty so the first bind always loads.
         */
        private String iv1Url = "";
        private String iv2Url = "";
        private String iv3Url = "";
        private String mImg;
        
        public GridItem(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context){
        		
        		// Builds one horizontal row of three 224-unit squares with left margins of 20, 4
        		// and 4 and a top margin of 4.
        		llayout = new LinearLayout(context);
        		LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		llayout.setLayoutParams(llayoutParams);
        		llayout.setOrientation(LinearLayout.HORIZONTAL);
            
            LinearLayout.LayoutParams iv1Params = new LinearLayout.LayoutParams(
            		Utils.getRealPixel2(224),Utils.getRealPixel2(224));
            iv1 = new ImageView(context);
            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv1.setBackgroundColor(0xfff0f0f0);
            iv1Params.leftMargin = Utils.getRealPixel2(20);
            iv1Params.topMargin = Utils.getRealPixel2(4);
            llayout.addView(iv1, iv1Params);
            
            
            LinearLayout.LayoutParams iv2Params = new LinearLayout.LayoutParams(
            		Utils.getRealPixel2(224),Utils.getRealPixel2(224));
            iv2 = new ImageView(context);
            iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv2.setBackgroundColor(0xfff0f0f0);
            iv2Params.leftMargin = Utils.getRealPixel2(4);
            iv2Params.topMargin = Utils.getRealPixel2(4);
            llayout.addView(iv2, iv2Params);
            
            LinearLayout.LayoutParams iv3Params = new LinearLayout.LayoutParams(
            		Utils.getRealPixel2(224),Utils.getRealPixel2(224));
            iv3 = new ImageView(context);
            iv3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv3.setBackgroundColor(0xfff0f0f0);
            iv3Params.leftMargin = Utils.getRealPixel2(4);
            iv3Params.topMargin = Utils.getRealPixel2(4);
            llayout.addView(iv3, iv3Params);
            
            addView(llayout);
            
            initListener(context);
        }
        
        private void initListener(Context context){
        		// The handlers read mDX3 at tap time, so a recycled row opens whatever row is
        		// bound now; setData must have run before any tap.
        		iv1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Order matters: the page is loaded, popped up, and then gets setData
							// with the slot's artId.
							IPage page= PageLoader.loadPage(R.id.opus_detail_page, getContext());
			      	AppContext.popup(page);
			      	page.callMethod("setData", mDX3.opusInfoListDataX3.get(0).artId);
							
						}
					});
        		
        		iv2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The size check matches setData, which hides the second slot for
							// one-entry rows.
							if(mDX3.opusInfoListDataX3.size()>=2)
							{
								IPage page= PageLoader.loadPage(R.id.opus_detail_page, getContext());
				      	AppContext.popup(page);
				      	page.callMethod("setData", mDX3.opusInfoListDataX3.get(1).artId);
							}
							
							
						}
					});
        		
        		iv3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mDX3.opusInfoListDataX3.size()>=3)
							{
								IPage page= PageLoader.loadPage(R.id.opus_detail_page, getContext());
				      	AppContext.popup(page);
				      	page.callMethod("setData", mDX3.opusInfoListDataX3.get(2).artId);
							}
							
						}
					});
        }
        
        public void setData(final UserPage.OpusInfoListDataX3 datax3,ListViewImgLoader loader) {
        		// A null row is ignored, so the view keeps showing the previous row's images.
        		if (datax3 != null) {
        			mDX3 = datax3;
	            // Visibility is reset first because a recycled item may have hidden slots. Size 1
	            // hides slots 2 and 3, size 2 hides slot 3, and 3 or more shows all. The get(0)
	            // below requires at least one entry.
	            iv2.setVisibility(View.VISIBLE);
	            iv3.setVisibility(View.VISIBLE);
	            switch (datax3.opusInfoListDataX3.size()) {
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

            // Slot 1 reloads only when the URL changes. The old bitmap is cleared so a stale image
            // doesn't show while loading. The image view's hashCode is the request key, and the
            // size is getRealPixel(200).
            if(!datax3.opusInfoListDataX3.get(0).bigImage.equals(iv1Url)){
            	iv1Url = datax3.opusInfoListDataX3.get(0).bigImage;
            	iv1.setImageBitmap(null);
            	mLoader.loadImage(iv1.hashCode(), datax3.opusInfoListDataX3.get(0).bigImage,
	            		Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
	    				
	    				@Override
	    				public void onProgress(String url, int downloadedSize, int totalSize) {
	    				}
	    				
	    				@Override
	    				public void onFinish(String url, String file, Bitmap bmp) {
	    					// The bitmap is set only when it is non-null and its URL matches the
	    					// first image of the row captured in this closure.
	    					if(bmp!=null&&url.equals(datax3.opusInfoListDataX3.get(0).bigImage)){
	    						iv1.setImageBitmap(bmp);
	    					}
	    				}
	    			});
            }
            // Slot 2 loads only when the row has a second entry. Its remembered URL stays set
            // while the slot is hidden, so showing the same image again later does not reload it.
            if(datax3.opusInfoListDataX3.size()>=2&&!datax3.opusInfoListDataX3.get(1).bigImage.equals(iv2Url)){
            	iv2.setImageBitmap(null);
            	iv2Url = datax3.opusInfoListDataX3.get(1).bigImage;
            	mLoader.loadImage(iv2.hashCode(), datax3.opusInfoListDataX3.get(1).bigImage,
	            		Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
	    				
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
            // Slot 3 follows the same rule and needs at least three entries.
            if(datax3.opusInfoListDataX3.size()>=3&&!datax3.opusInfoListDataX3.get(2).bigImage.equals(iv3Url)){
            	iv3Url = datax3.opusInfoListDataX3.get(2).bigImage;
            	iv3.setImageBitmap(null);
            	mLoader.loadImage(iv3.hashCode(), datax3.opusInfoListDataX3.get(2).bigImage,
	            		Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
	    				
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

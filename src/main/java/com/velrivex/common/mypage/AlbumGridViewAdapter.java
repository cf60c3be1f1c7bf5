/*
 * Feeds a grid of at most eight album thumbnails. Each thumbnail is one of eight AlbumView1 cells
 * built up front in the constructor and handed out by position instead of recycling convertView.
 * getView binds the position's UploadAlbumData to its cell, and setData picks a state from the
 * item type: a remote image fetched through the shared ListViewImgLoader, the add-button drawable,
 * or a local file decoded with an uploading or failed overlay. Each cell stacks the picture, a
 * mask and three centred status icons in one FrameLayout and switches their visibility.
 * closeLoader closes the shared loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<PageDataInfo.UploadAlbumData> list;
	/**
	 * One loader serves all eight cells; setImageUrl keys each request by that cell's image view
	 * hash code.
	 */
	private ListViewImgLoader mLoader = null;
	private List<AlbumView1> views;
	public AlbumGridViewAdapter(Context context,List<PageDataInfo.UploadAlbumData> list) {
		mContext = context;
		this.list = list;
		mLoader = new ListViewImgLoader();
        // 1048576 is 1024 × 1024; the visible count of 8 matches the eight cells built below.
        mLoader.setMemoryCacheSize(1048576);
        mLoader.setVisibleItemCount(8);
        views = new ArrayList<AlbumGridViewAdapter.AlbumView1>();
        // Exactly eight cells are created, one for each position getCount can report, so getView
        // can index this list directly.
        for (int i = 0; i < 8; i++) {
        	AlbumView1 view = new AlbumView1(mContext);
        	views.add(view);
		}
	}

	@Override
	public int getCount() {
		// Caps the count at eight so a position never exceeds the pre-built cells: a list of 12
		// items shows only its first 8, and a list of 3 shows 3.
		return list.size()<=8?list.size():8;
		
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
		// convertView is ignored; the same cell object is returned for a position every time, and
		// setData refreshes it from the current list entry.
		AlbumView1 item = views.get(position);
		item.setData(list.get(position));
		return item;
	}

	/**
	 * One thumbnail cell: a rounded picture with a mask and uploading, completed and failed icons
	 * layered above it.
	 */
	public class AlbumView1 extends FrameLayout{

		private final int WC=ViewGroup.LayoutParams.WRAP_CONTENT,MP=ViewGroup.LayoutParams.MATCH_PARENT;
		public RoundedImageView roundImageView;
		RotateAnimation loadingAnimation;
		private ImageView loadView;
		private ImageView warmView;
		private ImageView completeView;
		private RoundedImageView preView;
		private String imgPath;
		private PageDataInfo.UploadAlbumData mData;
		public AlbumView1(Context context) {
			super(context);
			initView(context);
		}

		public AlbumView1(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public AlbumView1(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		private void initView(Context context){
			loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.rotating);
			loadingAnimation.setInterpolator(new LinearInterpolator());
			roundImageView = new RoundedImageView(context);
			roundImageView.setCornerRadius(Utils.getRealPixel(12));
			roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(Utils.getRealPixel2(156), Utils.getRealPixel2(156));
			// Children are added bottom to top, so the picture lies under the mask and under the
			// centred icons added after it.
			addView(roundImageView,lp);
			preView = new RoundedImageView(context);
			LayoutParams lp5 = new LayoutParams(Utils.getRealPixel2(156), Utils.getRealPixel2(156));
			preView.setCornerRadius(Utils.getRealPixel(12));
			preView.setBackgroundResource(R.drawable.album_mask_bg);
			preView.setVisibility(View.GONE);
			addView(preView, lp5);
			loadView = new ImageView(context);
			LayoutParams lp2 = new LayoutParams(WC, WC);
			lp2.gravity = Gravity.CENTER;
			loadView.setImageResource(R.drawable.album_image_uploading);
			loadView.setVisibility(View.GONE);
			addView(loadView, lp2);
			
			completeView = new ImageView(context);
			LayoutParams lp3 = new LayoutParams(WC, WC);
			lp3.gravity = Gravity.CENTER;
			completeView.setImageResource(R.drawable.album_image_upcomplete);
			completeView.setVisibility(View.GONE);
			
			addView(completeView,lp3);
			
			warmView = new ImageView(context);
			LayoutParams lp4 = new LayoutParams(WC, WC);
			lp4.gravity = Gravity.CENTER;
			warmView.setImageResource(R.drawable.album_image_upfail);
			warmView.setVisibility(View.GONE);
			addView(warmView, lp4);
			
		}
		
		// type: 5 remote image, 8 add button, 6 uploading, 7 upload failed
		public void setData(final PageDataInfo.UploadAlbumData data){
			// A null item leaves the cell showing whatever it showed before.
			if (data != null){
				mData=data;
				if (data.type == 5){
					setImageUrl(data.imgPath);
					setNormal();
				}else if (data.type==8){
					setAdd();
				}else if (data.type==6){
					setLoading();
					setImageInFileWithSize(data.imgPath, Utils.getRealPixel(156));
				}else if (data.type==7){
					setFail();
					setImageInFileWithSize(data.imgPath, Utils.getRealPixel(156));
				}else{
					// Any other type clears the picture but leaves the overlay visibility as it
					// was.
					setImageBitmap(null);
				}
			}
		}
		
		/**
		 * Decodes the local file scaled to the given width and keeps the path for getBitmap, which
		 * still prefers a bitmap set through setImageBitmap.
		 */
		public void setImageInFileWithSize(String imgPath, int width) {
			this.imgPath = imgPath;
			roundImageView.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(imgPath, width));
		}

		public void setCornerRadius(int r){
			roundImageView.setCornerRadius(r);
			preView.setCornerRadius(r);
		}
		
		private Bitmap bitmap;
		
		public void setImageResource(int resId){
			roundImageView.setImageResource(resId);
		}
		
		public void setImageBitmap(Bitmap bitmap){
			this.bitmap=bitmap;
			roundImageView.setImageBitmap(bitmap);
		}

		public void setLoadingVisibility(int v){
			loadView.setVisibility(v);
			if (v==View.VISIBLE){
				loadView.startAnimation(loadingAnimation);
			}else{
				loadView.clearAnimation();
			}
		}

		public void setWarmVisibility(int v){
			warmView.setVisibility(v);
		}

		public void setCompleteVisibility(int v){
			completeView.setVisibility(v);
		}

		public void showCompleteView(){
			completeView.setVisibility(View.VISIBLE);
			// setNormal does not touch completeView, so the tick stays up until HideComplete runs
			// 2000 ms later on this view's handler.
			handler.postDelayed(new HideComplete(), 2000);
			setNormal();

		}

		public void setPreViewVisibility(int visibility){
			preView.setVisibility(visibility);
		}

		public String getImgPath(){
			return imgPath;
		}

		public Bitmap getBitmap(){
			// Returns the bitmap given to setImageBitmap if there is one; otherwise decodes
			// imgPath again at 156 real pixels on each call.
			return (bitmap==null?BitmapUtil.decodeBitmapInFileBySize(imgPath, Utils.getRealPixel(156)):bitmap);
		}

		/**
		 * Uploading state: spinning icon over the mask, failure icon hidden.
		 */
		public void setLoading(){
			setLoadingVisibility(View.VISIBLE);
			setWarmVisibility(View.GONE);
			setPreViewVisibility(View.VISIBLE);
		}

		/**
		 * Failed state: warning icon shown without the mask, and the spinner's animation is
		 * cleared as it hides.
		 */
		public void setFail(){
			setLoadingVisibility(View.GONE);
			setWarmVisibility(View.VISIBLE);
			setPreViewVisibility(View.GONE);
		}

		public void setNormal(){
			setLoadingVisibility(View.GONE);
			setWarmVisibility(View.GONE);
			setPreViewVisibility(View.GONE);
		}
		public void setImageUrl(final String imgpath) {
			// The request is keyed by the image view's hash code and sized to 156 real pixels;
			// progress callbacks are ignored.
			mLoader.loadImage(roundImageView.hashCode(),imgpath, Utils.getRealPixel(156), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadSize, int max) {
				}

				@Override
				public void onFinish(String url, String saveName, Bitmap bitmap) {
					// The URL check drops a result that arrives after the cell was rebound to
					// another path, for example a finish for path A after setData moved the cell
					// to path B. A null bitmap leaves the current picture.
					if (bitmap != null && url.equals(imgpath)){
						roundImageView.setImageBitmap(bitmap);
					}
				}
			});
		}

		/**
		 * Add-button state: selector drawable in the picture with every status overlay except the
		 * tick hidden.
		 */
		public void setAdd() {
			roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			setLoadingVisibility(View.GONE);
			setWarmVisibility(View.GONE);
			setPreViewVisibility(View.GONE);
		}

		/**
		 * Handles only message code 1, which puts the add-button drawable back into the picture.
		 */
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
				}
			}
		};

		/**
		 * Hides the tick; removing its own callbacks also drops any other queued post of this same
		 * instance.
		 */
		class HideComplete implements Runnable{
			@Override
			public void run() {
				completeView.setVisibility(View.GONE);
				handler.removeCallbacks(this);
			}
		}


	}
	/**
	 * Closes the loader shared by all eight cells.
	 */
	public void  closeLoader() {
		mLoader.close();
	}

}

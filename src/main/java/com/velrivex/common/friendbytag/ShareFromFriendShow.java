/*
 * Shows a share card (nv) filled from an OpusInfo's shareInfo and shares a snapshot of it to the
 * platform chosen by mIndex, from 1 to 5. setInfo fills the card's views on the UI thread and
 * starts four image loads. A background thread polls until the card has a width and four loads
 * have succeeded, then posts a single render of the card into show_pic and enables the share
 * button. A click draws the card again, saves it to a temp file and passes it to ShareCore, with a
 * progress dialog that an AUTH_FAIL event or onStop dismisses. onClose stops the polling,
 * unregisters the listener and frees the bitmaps.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.lang.ref.SoftReference;

public class ShareFromFriendShow extends BasePage{

	Context mContext;
	
	ImageView show_pic;
	New_View nv;
	ImageView cPic;
	RoundedImageView avater;
	TextView username;
	TextView text;
	/**
	 * Both flags are volatile because the polling thread reads them while the UI thread and loader
	 * callbacks write them.
	 */
	volatile boolean isfinish = false;
	volatile boolean isgetdata = false;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	ImageView qr_code_url;
	ImageView app_name;
	TextView text1;
	TextView text2;
	LinearLayout share;
	TextView bottom_txt;
	int download_num = 0;
	ProgressDialog dialog;
	ShareCore shareCore;
	boolean isSharing = false;
	Handler mHandler = new Handler();
	PageDataInfo.OpusInfo minfo;
	int mIndex = 0;
	SoftReference<Bitmap> bitmap_ref;
	LinearLayout txtbgk;
	Event.OnEventListener mEventListener;
	/**
	 * Indexed by mIndex - 1, so index 1 maps to the first label and 5 to the last.
	 */
	String[] textArr = new String[] { "分享到朋友圈", "分享到微信好友", "分享到新浪微博", "分享到QQ好友", "分享到QQ空间" };
	public ShareFromFriendShow(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public ShareFromFriendShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public ShareFromFriendShow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * A null info only installs an empty OpusInfo, so the views keep their layout defaults and no
	 * images load.
	 */
	public void setInfo(PageDataInfo.OpusInfo info,int index){
		if(info != null){
			minfo = info;
			mIndex = index;
			// Posting defers the view updates to the handler's thread and runs them after any work
			// already queued there.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
				
						setimagedata(minfo.shareInfo.share_img_url, cPic);
						setimagedata(minfo.shareInfo.avatar, avater);
						username.setText(minfo.shareInfo.name);
						text.setText(minfo.shareInfo.content);
						setimagedata(minfo.shareInfo.qr_code_info.qr_code_url, qr_code_url);
						setimagedata(minfo.shareInfo.qr_code_info.app_name, app_name);
						text1.setText(minfo.shareInfo.qr_code_info.text1+"");
						text2.setText(minfo.shareInfo.qr_code_info.text2+"");
						
						// Out-of-range indices fall back to the first label: mIndex 3 picks
						// textArr[2], while 0 or 6 both pick textArr[0].
						bottom_txt.setText(textArr[mIndex-1 >= 0 && mIndex-1 <= textArr.length-1 ? mIndex-1 : 0] );
						
				}
			});
			
		}else{
			minfo = new  PageDataInfo.OpusInfo();
		}
	}
	
	void init(){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.share_from_friend_show, null);
		addView(layout);

		// The image cache is capped at 1 MB (1*1024*1024 bytes).
		mLoader.setMemoryCacheSize(1*1024*1024);
		mLoader.setVisibleItemCount(8);
		
		share = (LinearLayout)layout.findViewById(R.id.share);
		bottom_txt = (TextView)share.findViewById(R.id.bottom_txt);
		// Sharing stays disabled until the polling thread has rendered the preview once, so a
		// click cannot snapshot a half-loaded card.
		share.setEnabled(false);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same width and height as the preview render, so the shared image
				// matches what show_pic shows.
				Bitmap bitmap = Bitmap.createBitmap(nv.getWidth(),Utils.getRealPixel(1336), Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(bitmap);
		    	canvas.drawColor(Color.WHITE);
		    	nv.draw(canvas);
		    	final String path = Utils.saveTempImage(bitmap);
		    	// The thumbnail is scaled before the recycle on the next line, because the full
		    	// bitmap cannot be used after it is recycled.
		    	Bitmap sendIcon = Utils.scaleBitmap(bitmap, 150);
		    	bitmap.recycle();
		    	
				shareCore = ShareCore.getInstance(getContext());
				shareCore.setOnSendListener(new ShareCore.OnSendListener(){

					@Override
					public void onSend(int platform, boolean isSuccess,
							String errorMsg) {
						// Only platform 2 gives feedback here, a toast on success or the error
						// message on failure; other platforms' results are ignored.
						if(platform==2){
							if(isSuccess){
								Toast.makeText(getContext(), "分享微博成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getContext(), "msg:"+errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
				dialog = new ProgressDialog(mContext);
				// Drops the first three characters of the chosen label, using the same clamped
				// index as bottom_txt.
				dialog.setMessage("正在加载"+textArr[mIndex-1 >= 0 && mIndex-1 <= textArr.length-1 ? mIndex-1 : 0].substring(3)+"分享界面...");
				dialog.setCancelable(true);
		    	dialog.show();
		    	isSharing = true;
				switch (mIndex) {
				case 1://wechat friend circle
					TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信朋友圈);
					shareCore.shareImgToWx(sendIcon, path, false);
					break;
				case 2://wechat friend
					TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信好友);
					shareCore.shareImgToWx(sendIcon, path, true);
					break;
				case 3://sina
					TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微博);
					// The Weibo caption is put into ShareCore's static WeiboWenAn array before the
					// call.
					ShareCore.WeiboWenAn[0]="#"+minfo.shareInfo.other_title+"#"+minfo.shareInfo.other_text;
					shareCore.sharetosinabySSO("", path, 0, null);
					break;
				case 4://qq
					TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq好友);
					shareCore.shareImgToQQ(path);
					break;
				case 5://qzone
					TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq空间);
					shareCore.sendToPublicQzone(1, path);
					break;
				default:
					break;
				}
				// Weibo (index 3) keeps the page open so onActivityResult_2 can forward the result
				// and close it afterwards; every other index closes right away.
				if(mIndex != 3)
				AppContext.close(ShareFromFriendShow.this);
			}
		});
		// The listener is kept in a field so onClose can remove it from the global Event registry.
		Event.addListener(mEventListener = new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId eid, Object[] objs) {
				if (eid == EventId.AUTH_FAIL) {
					if(isSharing){
						if(dialog!=null){
							dialog.dismiss();
			    			isSharing = false;
						}
					}
				} 
			}		
		});
		show_pic = (ImageView)layout.findViewById(R.id.show_pic);
		
		nv = (New_View)layout.findViewById(R.id.nv);
		
		cPic = (ImageView)nv.findViewById(R.id.pic);
		avater = (RoundedImageView)nv.findViewById(R.id.avater);
		username= (TextView)nv.findViewById(R.id.username);
		text = (TextView)nv.findViewById(R.id.text);
		avater.setOval(true);
		avater.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		qr_code_url = (ImageView)nv.findViewById(R.id.qr_code_url);
		app_name = (ImageView)nv.findViewById(R.id.app_name);
		text1 = (TextView)nv.findViewById(R.id.text1);
		text2 = (TextView)nv.findViewById(R.id.text2);
		txtbgk = (LinearLayout)nv.findViewById(R.id.txtbgk);
		// Waits until the card is laid out and its images are loaded, then renders the preview once
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				// Busy-waits with no sleep; the loop ends after it posts one render or when
				// onClose sets isfinish.
				while(!isfinish){
							if(nv!=null && nv.getWidth() > 0 && isgetdata){
								mHandler.post(new Runnable() {

									@Override
									public void run() {
									
							    		Bitmap bitmap = Bitmap.createBitmap(nv.getWidth(),Utils.getRealPixel(1336), Bitmap.Config.ARGB_8888);
							    		// The snapshot is held through a SoftReference so onClose
							    		// can recycle it if it is still reachable.
							    		bitmap_ref = new SoftReference<Bitmap>(bitmap);
								    	Canvas canvas = new Canvas(bitmap_ref.get());
								    	canvas.drawColor(Color.WHITE);
								    	nv.draw(canvas);
								    	show_pic.setImageBitmap(bitmap_ref.get());
								    	share.setEnabled(true);
								 
									}
								});
								// Set right after posting, so the render is queued only once even
								// though the loop checks again.
								isfinish = true;
								
							}
				}
			}

		}).start();
	}

	/**
	 * Does nothing for a null URL, and that image then never counts toward the four loads needed
	 * to enable sharing.
	 */
	public void setimagedata(final String imgUrl , final ImageView mOpusImage){
		
		if(imgUrl != null){
			// The view's hash code is used as the loader key, so each ImageView has its own slot.
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 640, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int total, int finished) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// Ignores callbacks for any other URL, which guards against a result arriving
					// for a different request.
					if (imgUrl.equals(url)) {
						if (bmp != null) {
							mOpusImage.setImageBitmap(bmp);
							// Only the main share picture also sets a blurred copy as the text
							// panel's background.
							if(imgUrl.equals(minfo.shareInfo.share_img_url)){
								BitmapDrawable bd = new BitmapDrawable(BitmapUtil.getBlurBmpWithColor(bmp, 16, 100<<24));
								txtbgk.setBackgroundDrawable(bd);
							}
							// Only successful loads with a non-null bitmap count; all four images
							// (picture, avatar, QR code, app name) must load before isgetdata
							// turns true.
							download_num ++;
							if(download_num >= 4){
								isgetdata = true;
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onStop() {
		if(isSharing){
			if(dialog!=null){
				dialog.dismiss();
    			isSharing = false;
			}
		}
		super.onStop();
	}

	@Override
	public void onClose() {
		// Setting isfinish first makes the polling thread exit if it is still waiting.
		isfinish = true;
		Event.removeListener(mEventListener);
		show_pic.setImageBitmap(null);
		cPic.setImageBitmap(null);
		avater.setImageBitmap(null);
		qr_code_url.setImageBitmap(null);
		app_name.setImageBitmap(null);
		nv = null;
		if(bitmap_ref != null && bitmap_ref.get() != null){
			bitmap_ref.get().recycle();
		}
		
		if (mHandler != null) {
			// Removes any pending setInfo or render runnable so none of them touches views after
			// they are cleared.
			mHandler.removeCallbacksAndMessages(null);
		}
		
		mLoader.close();
		
		
		super.onClose();
	}



	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// shareCore is assigned only by the share click, and the page closes once the result has
		// been forwarded.
		shareCore.onActivityResult(requestCode, resultCode, data);
		AppContext.close(ShareFromFriendShow.this);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
}

/*
 * Builds a share card for a circle from the share info set by setInfo, then turns it into a
 * picture to post. setInfo fills the card's text and starts three image loads. A background thread
 * waits until the card has been laid out and the loads have finished, then draws the card into a
 * preview and enables the share button. A click draws the card again, saves it, records a usage
 * count and hands the image to ShareCore for the platform picked by mIndex. A progress dialog
 * shows while sharing, and AUTH_FAIL events or onStop dismiss it.
 */
package com.gardenix.common.friendbytag;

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

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.share.ShareCore;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class ShareFromCircleMember extends BasePage{
	/**
	 * Static, so every instance shares one loader, and each init call sets its cache size and
	 * visible count again.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Volatile because the polling thread reads it while the UI thread (onClose) and the polling
	 * thread itself write it.
	 */
	volatile boolean isfinish = false;
	ImageView show_pic;
	LinearLayout share;
	New_View_For_Circle nv;
	RoundedImageView circle_pic;
	TextView circle_name,circle_num;
	LinearLayout gaosi_bgk;
	ImageView qr_code_url,app_name;
	TextView text1,text2;
	CircleInfo.CircleMemberContainer mMembers;
	/**
	 * Becomes true once download_num reaches 3, which lets the polling thread render the preview.
	 */
	boolean isgetdata = false;
	public ShareFromCircleMember(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ShareFromCircleMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ShareFromCircleMember(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	Context mContext;
	PageDataInfo.OpusInfo minfo;
	int download_num= 0;
	/**
	 * index picks both the platform in the click handler and the label. For example, index 2 shows
	 * textArr[1], while 0 or 6 falls back to textArr[0]. The view updates are posted to mHandler,
	 * so they run on the thread that created this page.
	 */
	public void setInfo(final CircleInfo.CircleMemberContainer Members,int index){
		mMembers = Members;
		this.mIndex = index;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setimagedata(mMembers.shareInfo.share_img_url,circle_pic);
				circle_name.setText("["+mMembers.shareInfo.quan_name+"]");
				circle_num.setText(mMembers.shareInfo.content);
				setimagedata(mMembers.shareInfo.qr_code_info.qr_code_url,qr_code_url);
				setimagedata(mMembers.shareInfo.qr_code_info.app_name,app_name);
				// Joining with "" makes setText receive a String even when the field is null.
				text1.setText(mMembers.shareInfo.qr_code_info.text1+"");
				text2.setText(mMembers.shareInfo.qr_code_info.text2+"");
				bottom_txt.setText(textArr[(mIndex-1>=0&&mIndex-1<=textArr.length-1)?(mIndex-1):0]);
			}
		});
		
	}
	ShareCore shareCore;
	ProgressDialog dialogs;
	boolean isSharing = false;
	void init() {
		// Inflated with no parent and then added, so this page becomes the layout's parent.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.share_from_circle_member, null);
		addView(layout);
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(8);
		share = (LinearLayout) layout.findViewById(R.id.share);
		bottom_txt = (TextView) share.findViewById(R.id.bottom_txt);
		// Stays disabled until the preview has been drawn, so a click cannot capture a card whose
		// images have not loaded.
		share.setEnabled(false);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Draws the live card onto a white-filled bitmap, saves it as a temp file and
				// makes a thumbnail of size 150. The bitmap is recycled only after both have been
				// derived from it.
				Bitmap bmps = Bitmap.createBitmap(nv.getWidth(), nv.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvass = new Canvas(bmps);
				canvass.drawColor(Color.WHITE);
				nv.draw(canvass);
				final String shareImagePath = Utils.saveTempImage(bmps);
				final Bitmap thumb = Utils.scaleBitmap(bmps, 150);
				bmps.recycle();
				shareCore = ShareCore.getInstance(getContext());
				shareCore.setOnSendListener(new ShareCore.OnSendListener() {
					@Override
					public void onSend(int platform, boolean sent, String errorMsg) {
						Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
				dialogs = new ProgressDialog(getContext());
				// substring(3) drops the three-character prefix of the label, so "分享到朋友圈" becomes
				// "朋友圈" in the message.
				dialogs.setMessage("正在加载"+textArr[(mIndex-1>=0&&mIndex-1<=textArr.length-1)?(mIndex-1):0].substring(3)+"分享界面...");
				dialogs.setCancelable(true);
				dialogs.show();
				isSharing = true;
				// Cases 1 to 5 match textArr order. Any other value shares nothing, but the dialog
				// still shows and the page still closes.
				switch (mIndex) {
				case 1:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
					shareCore.shareImgToWx(thumb, shareImagePath, false);
					break;
				case 2:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
					shareCore.shareImgToWx(thumb, shareImagePath, true);
					break;
				case 3:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
					// Writes the static caption slot before the call that reads it.
					ShareCore.WeiboWenAn[0] = "#"+mMembers.shareInfo.other_title+"#"+mMembers.shareInfo.other_text;
					shareCore.sharetosinabySSO("", shareImagePath, 0, null);
					break;
				case 4:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
					shareCore.shareImgToQQ(shareImagePath);
					break;
				case 5:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
					shareCore.sendToPublicQzone(1, shareImagePath);
					break;
				}
				// For index 3 the page stays open, and onActivityResult_2 closes it after
				// forwarding the result.
				if(mIndex!=3){
					XAlien.main.closePopupPage(ShareFromCircleMember.this);
				}
			}
		});
		// The listener is added once per instance and only acts while a share is in progress.
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId event, Object[] params) {
				if (event == EventId.AUTH_FAIL) {
					if(isSharing&&dialogs!=null){
						if(dialogs!=null){
							dialogs.dismiss();
							isSharing = false;
						}
					}
				}
			}
		});
		show_pic = (ImageView) layout.findViewById(R.id.show_pic);
		nv = (New_View_For_Circle) layout.findViewById(R.id.nv);
		circle_pic = (RoundedImageView) nv.findViewById(R.id.circle_pic);
		circle_name = (TextView) nv.findViewById(R.id.circle_name);
		circle_num = (TextView) nv.findViewById(R.id.circle_num);
		circle_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		circle_pic.setCornerRadius(Utils.getRealPixel2(20));
		gaosi_bgk = (LinearLayout) nv.findViewById(R.id.gaosi_bgk);
		qr_code_url = (ImageView) nv.findViewById(R.id.qr_code_url);
		app_name = (ImageView) nv.findViewById(R.id.app_name);
		text1 = (TextView) nv.findViewById(R.id.text1);
		text2 = (TextView) nv.findViewById(R.id.text2);
		// Waits until the card is laid out and its images are loaded, then renders the preview
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls until the card has a width and the images are in. It posts a single render
				// and then sets isfinish to end the loop. onClose also sets isfinish to stop a
				// wait that is still running.
				while(!isfinish){
					if(nv.getWidth()>0&&isgetdata){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap bmps = Bitmap.createBitmap(nv.getWidth(), nv.getHeight(), Bitmap.Config.ARGB_8888);
								Canvas canvass = new Canvas(bmps);
								canvass.drawColor(Color.WHITE);
								nv.draw(canvass);
								show_pic.setImageBitmap(bmps);
								share.setEnabled(true);
							}
						});
						isfinish = true;
					}
				}
			}
		}).start();
	}


	TextView bottom_txt;
	/**
	 * Loads through the shared loader, keyed by the target view's hashCode, at size 640. A null
	 * URL starts no load and so never adds to download_num.
	 */
	public void setimagedata(final String imgUrl,final ImageView mOpusImage) {
		if(imgUrl!=null){
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 640, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// Ignores callbacks for any URL other than the one requested for this view.
					if(imgUrl.equals(url)){
						mOpusImage.setImageBitmap(bmp);
						// Only the circle image also becomes the blurred background behind the
						// card.
						if(imgUrl.equals(mMembers.shareInfo.share_img_url)){
							BitmapDrawable d = new BitmapDrawable(BitmapUtil.getBlurBmpWithColor(bmp, 16, 0x64000000));
							gaosi_bgk.setBackgroundDrawable(d);
						}
						download_num++;
						// 3 matches the three images requested in setInfo.
						if(download_num>=3){
							isgetdata = true;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Indexed by mIndex - 1, so index 1 maps to element 0.
	 */
	String[] textArr = new String[]{"分享到朋友圈","分享到微信好友","分享到新浪微博","分享到QQ好友","分享到QQ空间"};
	/**
	 * Stays 0 until setInfo runs, and 0 makes the label fall back to the first entry.
	 */
	int mIndex = 0;
	Handler mHandler = new Handler();
	
	@Override
	public void onStop() {
		if(isSharing&&dialogs!=null){
			if(dialogs!=null){
				dialogs.dismiss();
				isSharing = false;
			}
		}
		super.onStop();
	}

	@Override
	public void onClose() {
		// Stops the polling thread if it is still waiting and clears the bitmaps held by the image
		// views.
		isfinish = true;
		show_pic.setImageBitmap(null);
		circle_pic.setImageBitmap(null);
		qr_code_url.setImageBitmap(null);
		app_name.setImageBitmap(null);
		super.onClose();
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// shareCore is assigned only in the click handler. The result is forwarded to it before
		// the page closes.
		shareCore.onActivityResult(requestCode, resultCode, data);
		XAlien.main.closePopupPage(ShareFromCircleMember.this);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	
}

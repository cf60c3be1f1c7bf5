/*
 * Fills a share card with a circle member's share data, renders it to a bitmap as a preview, and
 * on tap renders it again and hands the saved image to ShareCore for one of five platforms.
 * setInfo posts the text and four image loads, and each successful load callback raises
 * download_num. A background thread polls until the card has a width and isgetdata is set, then
 * posts a single render that shows the preview and enables the share button. onClose stops that
 * thread, clears the images and cancels pending posts.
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

import com.velrivex.common.circle.CircleInfo;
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

public class ShareFromCircleMember extends BasePage {
	New_View_For_Circle nv;
	ImageView show_pic;
	LinearLayout share;
	ShareCore shareCore;
	RoundedImageView circle_pic, circle_owner_pic;
	TextView circle_name, circle_owner_name, circle_summary, circle_num;
	LinearLayout gaosi_bgk;
	ImageView qr_code_url, app_name;
	TextView text1, text2;
	CircleInfo.CircleMemberContainer mMembers;
	/**
	 * Read by the polling thread; set by that thread after it posts its render, and by onClose to
	 * stop it.
	 */
	volatile boolean isfinish = false;
	volatile boolean isgetdata = false;
	ProgressDialog dialogs;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Counts successful image loads across all setimagedata calls; reaching pic_num sets
	 * isgetdata.
	 */
	int download_num = 0;
	/**
	 * True while the share progress dialog is showing, so AUTH_FAIL and onStop dismiss it only
	 * during a share.
	 */
	boolean isSharing = false;
	Handler mHandler = new Handler();
	Context mContext;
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

	public ShareFromCircleMember(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	PageDataInfo.OpusInfo minfo;
	/**
	 * Equals the four setimagedata calls in setInfo; a null URL skips its load, so the count then
	 * stays below four and the preview never renders.
	 */
	final int pic_num = 4;
	/**
	 * Rendered bitmaps are getRealPixel(Picsize * 2) tall, that is 1280 before device scaling.
	 */
	int Picsize = 640;
	/**
	 * index is 1-based and picks both the textArr label and the switch branch in the click
	 * handler; the whole update is skipped when shareInfo is null.
	 */
	public void setInfo(CircleInfo.CircleMemberContainer members, int index) {
		mMembers = members;
		this.mIndex = index;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mMembers.shareInfo != null) {
					setimagedata(mMembers.shareInfo.share_img_url, circle_pic);
					setimagedata(mMembers.creatrAvatar, circle_owner_pic);
					circle_name.setText("[" + mMembers.shareInfo.quan_name + "]");
					circle_num.setText(mMembers.shareInfo.content);
					circle_summary.setText("" + mMembers.summary);
					circle_owner_name.setText("" + mMembers.creater);
					setimagedata(mMembers.shareInfo.qr_code_info.qr_code_url, qr_code_url);
					setimagedata(mMembers.shareInfo.qr_code_info.app_name, app_name);
					text1.setText("" + mMembers.shareInfo.qr_code_info.text1);
					text2.setText("" + mMembers.shareInfo.qr_code_info.text2);
					// Out-of-range indices fall back to the first label: mIndex 3 gives
					// textArr[2], while 0 or 6 give textArr[0].
					bottom_txt.setText(textArr[mIndex - 1 >= 0 && mIndex - 1 <= textArr.length - 1 ? mIndex - 1 : 0]);
				}
			}
		});

	}

	TextView bottom_txt;
	/**
	 * Order matches switch cases 1 to 5 in the click handler.
	 */
	String[] textArr = { "分享到朋友圈", "分享到微信好友", "分享到新浪微博", "分享到QQ好友","分享到QQ空间" };
	int mIndex=0;
	void init() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.share_from_circle_member, null);
		addView(layout);
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(8);
		share = (LinearLayout) layout.findViewById(R.id.share);
		bottom_txt = (TextView) share.findViewById(R.id.bottom_txt);
		// Stays disabled until the polling thread's render has produced the preview.
		share.setEnabled(false);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Renders the card at its current width onto white, saves it as a temp file and
				// scales a thumbnail of 150 before recycling the full bitmap.
				Bitmap p = Bitmap.createBitmap(nv.getWidth(), Utils.getRealPixel(Picsize * 2), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(p);
				canvas.drawColor(Color.WHITE);
				nv.draw(canvas);
				String path = Utils.saveTempImage(p);
				Bitmap thumb = Utils.scaleBitmap(p, 150);
				p.recycle();
				shareCore = ShareCore.getInstance(getContext());
				shareCore.setOnSendListener(new ShareCore.OnSendListener() {
					@Override
					public void onSend(int platform, boolean isOk, String errString) {
						Toast.makeText(getContext(), errString, Toast.LENGTH_SHORT).show();
					}
				});
				dialogs = new ProgressDialog(getContext());
				// substring(3) drops the leading 分享到, so index 2 shows 微信好友 in the message.
				dialogs.setMessage("正在加载" + ( textArr[mIndex - 1 >= 0 && mIndex - 1 <= textArr.length - 1 ? mIndex - 1 : 0].substring(3)) + "分享界面...");
				dialogs.setCancelable(true);
				dialogs.show();
				isSharing = true;
				switch (mIndex) {
				case 1:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
					shareCore.shareImgToWx(thumb, path, false);
					break;
				case 2:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
					shareCore.shareImgToWx(thumb, path, true);
					break;
				case 3:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
					// The Weibo text goes into the static ShareCore.WeiboWenAn[0] before the SSO
					// call that follows.
					ShareCore.WeiboWenAn[0] = "#" + mMembers.shareInfo.other_title + "#" + mMembers.shareInfo.other_text;
					shareCore.sharetosinabySSO("", path, 0, null);
					break;
				case 4:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
					shareCore.shareImgToQQ(path);
					break;
				case 5:
					TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
					shareCore.sendToPublicQzone(1, path);
					break;
				default:
					break;
				}
				// For Weibo the page stays open; onActivityResult_2 closes it once the SSO result
				// comes back.
				if(mIndex!=3)
				AppContext.close(ShareFromCircleMember.this);
			}
		});
		// A failed authorization dismisses the dialog only while isSharing is set.
		Event.addListener(new Event.OnEventListener() {

			@Override
			public void onEvent(EventId event, Object[] params) {
				if (event == EventId.AUTH_FAIL && isSharing) {
					if (dialogs != null) {
						dialogs.dismiss();
						isSharing = false;

					}
				}
			}
		});
		show_pic = (ImageView) layout.findViewById(R.id.show_pic);
		nv = (New_View_For_Circle) layout.findViewById(R.id.nv);
		circle_pic = (RoundedImageView) nv.findViewById(R.id.circle_pic);
		circle_owner_pic = (RoundedImageView) nv.findViewById(R.id.circle_owner_pic);
		circle_name = (TextView) nv.findViewById(R.id.circle_name);
		circle_owner_name = (TextView) nv.findViewById(R.id.circle_owner_name);
		circle_summary = (TextView) nv.findViewById(R.id.circle_summary);
		circle_num = (TextView) nv.findViewById(R.id.circle_num);
		circle_owner_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		circle_owner_pic.setOval(true);
		circle_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		circle_pic.setCornerRadius(Utils.getRealPixel2(18));
		gaosi_bgk = (LinearLayout) nv.findViewById(R.id.gaosi_bgk);
		qr_code_url = (ImageView) nv.findViewById(R.id.qr_code_url);
		app_name = (ImageView) nv.findViewById(R.id.app_name);
		text1 = (TextView) nv.findViewById(R.id.text1);
		text2 = (TextView) nv.findViewById(R.id.text2);
		// Wait until the card is laid out and its images are loaded, then render its preview once
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls continuously until the card is laid out and all four images have loaded,
				// then posts one render and sets isfinish to end the loop.
				while (!isfinish) {
					if (nv != null && nv.getWidth() > 0 && isgetdata) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap p = Bitmap.createBitmap(nv.getWidth(), Utils.getRealPixel(Picsize * 2), Bitmap.Config.ARGB_8888);
								// Kept in a SoftReference so onClose can recycle the preview
								// bitmap if it is still held.
								bitmap_ref = new SoftReference<Bitmap>(p);
								Canvas canvas = new Canvas(bitmap_ref.get());
								canvas.drawColor(Color.WHITE);
								nv.draw(canvas);
								show_pic.setImageBitmap(bitmap_ref.get());
								share.setEnabled(true);
							}
						});
						isfinish = true;
					}
				}
			}
		}).start();

	}

	SoftReference<Bitmap> bitmap_ref;

	/**
	 * Loads imgUrl at size 640 keyed by the target view's hashCode; a null URL returns at once and
	 * adds nothing to download_num.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage) {

		if (imgUrl == null) {
			return;
		}

		mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 640, new DnImg.OnDnImgListener() {

			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
			}

			@Override
			public void onFinish(String urlString, String path, Bitmap bitmap) {

				// Results for another URL or a failed decode are ignored and do not count toward
				// pic_num.
				if (imgUrl.equals(urlString) && bitmap != null) {
					mOpusImage.setImageBitmap(bitmap);
					// When the share image arrives, a blurred copy (radius 16, tinted with
					// 0x64000000) also becomes the card's background.
					if (imgUrl.equals(mMembers.shareInfo.share_img_url)) {
						BitmapDrawable b = new BitmapDrawable(BitmapUtil.getBlurBmpWithColor(bitmap, 16, 0x64000000));
						gaosi_bgk.setBackgroundDrawable(b);
					}
					download_num++;
					if (download_num >= pic_num) {
						isgetdata = true;
					}

				}
			}
		});
	}
	@Override
	public void onStop() {
		// Leaving the page mid-share would otherwise leave the progress dialog on screen.
		if(isSharing && dialogs!=null){
			dialogs.dismiss();
			isSharing = false;
		}
		super.onStop();
	}
	@Override
	public void onClose() {
		// Stops the polling thread first; removing handler callbacks below also drops a queued
		// render that would draw the now-null nv.
		isfinish = true;
		show_pic.setImageBitmap(null);
		circle_pic.setImageBitmap(null);
		circle_owner_pic.setImageBitmap(null);

		qr_code_url.setImageBitmap(null);
		app_name.setImageBitmap(null);
		nv = null;
		if (bitmap_ref != null && bitmap_ref.get() != null)
			bitmap_ref.get().recycle();
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		mLoader.close();
		super.onClose();
	}

	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		// shareCore is assigned only in the click handler, so this relies on a share having been
		// started.
		shareCore.onActivityResult(requestCode, resultCode, data);
		AppContext.close(this);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
}

/*
 * Builds a share-preview page that fills the nv layout with images and text from an OpusInfo, then
 * lets the user send a snapshot of that layout to one share target. setInfo posts the view updates
 * to mHandler, and setimagedata loads each image through the shared loader and counts the matching
 * downloads. A background thread started in init polls until nv has a width and enough images have
 * arrived. It then posts a snapshot of nv into show_pic and enables the share button. A click
 * renders nv to a bitmap, saves it and calls the ShareCore method chosen by mIndex (1–5); the
 * progress dialog it shows is dismissed by onStop or an AUTH_FAIL event.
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

public class ShareFromFriendShow extends BasePage {
    ShareCore shareCore;
    New_View nv;
    ImageView show_pic, qr_code_url, cPic, app_name;
    LinearLayout share, txtbgk;
    TextView username, text, text1, text2,bottom_txt;
    RoundedImageView avater;
    PageDataInfo.OpusInfo minfo;
    /**
     * Static, so one loader serves every instance, and each init sets its cache size and visible
     * item count again.
     */
    private static ListViewImgLoader mLoader = new ListViewImgLoader();
    /**
     * Both flags are read by the polling thread started in init: isgetdata is set by image
     * callbacks, and isfinish ends the loop.
     */
    volatile boolean isfinish = false, isgetdata = false;
    /**
     * Counts finished downloads whose URL matched the requested one; reaching 4 sets isgetdata.
     */
    int download_num = 0;
    ProgressDialog dialog;
    boolean isSharing = false;
    Handler mHandler = new Handler();
    Context mContext;
    Event.OnEventListener mEventListener;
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

    public ShareFromFriendShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * index is 1-based and picks both the bottom caption and the share target, e.g. index 3 uses
     * textArr[2] and the Weibo branch of the click.
     */
    public void setInfo(PageDataInfo.OpusInfo info,int index) {
        if (info != null) {
            minfo = info;
            mIndex = index;
            // Runs on the looper of the thread that constructed the page, because mHandler is
            // created in a field initializer.
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                   
                    setimagedata(minfo.shareInfo.share_img_url, cPic);
                    setimagedata(minfo.shareInfo.avatar, avater);
                    username.setText(minfo.shareInfo.name);
                    text.setText(minfo.shareInfo.content);
                    setimagedata(minfo.shareInfo.qr_code_info.qr_code_url,
                            qr_code_url);
                    setimagedata(minfo.shareInfo.qr_code_info.app_name,
                            app_name);
                    text1.setText(minfo.shareInfo.qr_code_info.text1+"");
                    text2.setText(minfo.shareInfo.qr_code_info.text2+"");
                    // An index outside 1..5 falls back to the first caption, e.g. index 0 or 6
                    // both show textArr[0].
                    bottom_txt.setText(textArr[(mIndex-1)>=0&&(mIndex-1)<=textArr.length-1?(mIndex-1):0]);
                }
            });
        } else {
            // With null info nothing is loaded, so isgetdata stays false and the share button
            // stays disabled; the empty OpusInfo only keeps minfo non-null.
            minfo = new PageDataInfo.OpusInfo();
        }
    }

    void init() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.share_from_friend_show, null);
        addView(layout);
        // 1024 * 1024 = 1 MB memory cache.
        mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(8);

        share = (LinearLayout) layout.findViewById(R.id.share);
        bottom_txt= (TextView) share.findViewById(R.id.bottom_txt);
        // Stays disabled until the polling thread has drawn the preview, so a click cannot
        // snapshot a half-loaded layout.
        share.setEnabled(false);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Height is fixed at getRealPixel(1328) whatever nv's measured height is; the
                // white fill keeps transparent areas white in the saved image.
                Bitmap bmp = Bitmap.createBitmap(nv.getWidth(),
                        Utils.getRealPixel(1328), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);
                nv.draw(canvas);
                String path = Utils.saveTempImage(bmp);
                // The thumbnail is made before recycle(), since bmp cannot be used after being
                // recycled.
                Bitmap thumb = Utils.scaleBitmap(bmp, 150);
                bmp.recycle();
                shareCore = ShareCore.getInstance(getContext());
                shareCore.setOnSendListener(new ShareCore.OnSendListener() {

                    @Override
                    public void onSend(int platform, boolean success,
                            String msg) {

                        // 2: Sina Weibo
                        if (platform == 2) {

                            if (success) {
                                Toast.makeText(getContext(), "分享微博成功",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getContext(), "msg:" + msg,Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                });
                dialog = new ProgressDialog(mContext);
                // substring(3) drops the first three characters of the caption, e.g. "分享到QQ好友"
                // becomes "QQ好友".
                dialog.setMessage("正在加载"+textArr[(mIndex-1)>=0&&(mIndex-1)<=textArr.length-1?(mIndex-1):0].substring(3)+"分享界面...");
                dialog.setCancelable(true);
                dialog.show();
                isSharing = true;
                // Only mIndex 1 to 5 dispatch a share; any other value still shows the dialog but
                // sends nothing.
                switch (mIndex) {
                case 1:
                    TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信朋友圈);
                    shareCore.shareImgToWx(thumb, path, false); // 分享到朋友圈
                    break;
                case 2:
                    TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信好友);
                    shareCore.shareImgToWx(thumb, path, true); // 分享给微信好友
                    break;
                case 3:
                    TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微博);
                    // The Weibo text is written into the static WeiboWenAn slot as "#title#text"
                    // before the SSO call.
                    ShareCore.WeiboWenAn[0] = "#" + minfo.shareInfo.other_title
                            + "#" + minfo.shareInfo.other_text;
                    shareCore.sharetosinabySSO("", path, 0, null);// 分享到新浪微博
                    break;
                case 4:
                    TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq好友);
                    shareCore.shareImgToQQ(path);
                    break;
                case 5:
                    TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq空间);
                   shareCore.sendToPublicQzone(1, path);
                    break;
                }
              // The Weibo branch keeps the page open because its SSO result comes back through
              // onActivityResult_2, which forwards it to shareCore and then closes the page.
              if(mIndex !=3)
                  XAlien.main.closePopupPage(ShareFromFriendShow.this);
            }
        });
        // Kept in a field so onClose can unregister the same listener.
        Event.addListener(mEventListener = new Event.OnEventListener() {

            @Override
            public void onEvent(EventId event, Object[] params) {
                if (event == EventId.AUTH_FAIL) {
                    // Only a share started by this page's click closes the dialog on an auth
                    // failure.
                    if (isSharing) {
                        if (dialog != null) {
                            dialog.dismiss();
                            isSharing = false;
                        }
                    }
                }
            }
        });
        show_pic = (ImageView) layout.findViewById(R.id.show_pic);
        nv = (New_View) layout.findViewById(R.id.nv);
        cPic = (ImageView) nv.findViewById(R.id.pic);

        avater = (RoundedImageView) nv.findViewById(R.id.avater);
        username = (TextView) nv.findViewById(R.id.username);
        text = (TextView) nv.findViewById(R.id.text);
        avater.setOval(true);
        avater.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        qr_code_url = (ImageView) nv.findViewById(R.id.qr_code_url);
        app_name = (ImageView) nv.findViewById(R.id.app_name);
        text1 = (TextView) nv.findViewById(R.id.text1);
        text2 = (TextView) nv.findViewById(R.id.text2);
        txtbgk = (LinearLayout) nv.findViewById(R.id.txtbgk);
        // Wait until the view is laid out and all images are loaded, then render the preview
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Spins until isfinish; onClose also sets it, so the thread ends even when the
                // page closes before the data arrive.
                while (!isfinish) {
                    // A width above zero means nv has been laid out, so the snapshot has real
                    // dimensions.
                    if (nv.getWidth() > 0 && isgetdata) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                Bitmap bmp = Bitmap.createBitmap(nv.getWidth(),
                                        Utils.getRealPixel(1328),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmp);
                                canvas.drawColor(Color.WHITE);
                                nv.draw(canvas);
                                show_pic.setImageBitmap(bmp);
                                share.setEnabled(true);

                            }
                        });
                        // Set right after posting, so exactly one snapshot is posted.
                        isfinish = true;
                    }

                }

            }
        }).start();

    }
    /**
     * Loads imgUrl into the given view; a null URL is skipped and never counts toward
     * download_num.
     */
    public void setimagedata(final String imgUrl, final ImageView mOpusImage) {
        if (imgUrl != null) {
            // The target view's hashCode is the loader key, and 640 is passed as the size
            // argument.
            mLoader.loadImage(mOpusImage.hashCode(), imgUrl,
                    640, new DnImg.OnDnImgListener() {

                        @Override
                        public void onProgress(String url, int downloadedSize,
                                int totalSize) {

                        }

                        @Override
                        public void onFinish(String url, String file,
                                Bitmap bmp) {
                            // Callbacks for a different URL are ignored and do not count.
                            if (imgUrl.equals(url)) {
                                mOpusImage.setImageBitmap(bmp);
                                // The main picture is also blurred (arguments 16 and 0x64000000)
                                // and used as the background of the text block.
                                if (imgUrl.equals(minfo.shareInfo.share_img_url)) {
                                    BitmapDrawable drawable = new BitmapDrawable(
                                            BitmapUtil.getBlurBmpWithColor(bmp, 16, 0x64000000));
                                    txtbgk.setBackgroundDrawable(drawable);
                                }

                                download_num++;
                                // Of up to five images set by setInfo, four matching finishes are
                                // enough to mark the data ready.
                                if (download_num >= 4)
                                    isgetdata = true;

                            }

                        }
                    });
        }
    }
    @Override
    public void onStop() {
        // Dismisses the progress dialog when the page stops, e.g. while the external share app is
        // in front.
        if (isSharing) {
            if (dialog != null) {
                dialog.dismiss();
                isSharing = false;
            }
        }
        super.onStop();
    }

    @Override
    public void onClose() {
        // Stops the polling thread and unregisters the event listener before clearing the bitmaps.
        isfinish = true;
        Event.removeListener(mEventListener);
        show_pic.setImageBitmap(null);
        cPic.setImageBitmap(null);
        avater.setImageBitmap(null);
        qr_code_url.setImageBitmap(null);
        app_name.setImageBitmap(null);
        super.onClose();
    }
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent arg2) {
        // shareCore is assigned in the share click, which comes before any share result.
        shareCore.onActivityResult(requestCode, resultCode, arg2);// for sso authorization
        XAlien.main.closePopupPage(this);
        return super.onActivityResult_2(requestCode, resultCode, arg2);
    }
    /**
     * Set by setInfo; 1-based index into textArr and into the switch in the click handler.
     */
    int mIndex = 0;
    String[] textArr = {"分享到朋友圈","分享到微信好友","分享到新浪微博","分享到QQ好友","分享到QQ空间"};
}

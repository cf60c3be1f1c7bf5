/*
 * Shares content to Sina Weibo and obtains authorization when needed. onCreate reads the content
 * URL, image path, share type and thumbnail bytes from the launching intent and passes them to
 * startShare. startShare sets up the SDK and either shares right away with a cached token or
 * starts SSO authorization, whose WeiboAuthListener caches the token and then shares. The
 * authorization result comes in through onActivityResult, and the share result through onNewIntent
 * into the WbShareCallback methods, each of which finishes the activity.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.velrivex.utils.Utils;
import com.velrivex.common.share.ShareCore;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import cn.garmevio.res.ResourceIds;
import com.garnefen.circle.Configure;

/**
 * 实现新浪微博分享，和授权
 */
public class WBShareActivity extends Activity implements WbShareCallback {
    Context context;

    SsoHandler ssoHandler;

    AuthInfo authInfo;

    WbShareHandler shareHandler;

    private String accessToken;

    ShareCore shareContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        shareContent = ShareCore.getInstance(this.context);

        String actionUrl = "";
        String imagePath = "";
        int shareType = 0;
        Bitmap thumbnail = null;

        Intent data = getIntent();
        if(data != null){
            actionUrl = data.getStringExtra("content");
            imagePath = data.getStringExtra("path");
            shareType = data.getIntExtra("type", 0);

            // A missing "thump" extra makes bis null, and the resulting exception is caught, so
            // thumbnail stays null. Undecodable bytes also leave it null.
            try {
                byte[] bis = data.getByteArrayExtra("thump");
                thumbnail = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            }catch (Exception e){

            }

        }
        startShare(actionUrl, imagePath, shareType, thumbnail);
    }

    /**
     * 启动分享
     * actionUrl 详情：webpage需要的参数
     * imagePath 路径：大图
     * shareType  分享的内容类型：webpage需要的参数
     * thumbnail 缩略图：webpage需要的参数
     */
    private void startShare(String actionUrl, String imagePath, int shareType, Bitmap thumbnail){
        // Sets up the Weibo SDK with the shared redirect URL and no scope.
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", ShareCore.WEIBO_REDIRECT_URL, null);//微博wap应用的回调
        WbSdk.install(context, authInfo);//初始化微博SDK配置
        ssoHandler = new SsoHandler((Activity)context);//获取认证实例，实现授权

        accessToken = Configure.getSinaToken();  //先从缓存中获取accessToken

        shareHandler = new WbShareHandler((Activity)context);

        // Any non-empty cached token is used without checking that it is still valid.
        if(accessToken != null && accessToken.length() > 0){
            shareToWeibo(actionUrl, imagePath, shareType, thumbnail);
        }else {//第一次进行微博授权
            // The SSO result is delivered to onActivityResult, which forwards it to ssoHandler.
            ssoHandler.authorizeClientSso(new WeiboAuthListener(actionUrl, imagePath, shareType, thumbnail));//获取accessToken值
        }
    }

    @Override
    public void onWbShareSuccess() {
        Log.i("WbShareCallback", "onWbShareSuccess");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Log.i("WbShareCallback", "onWbShareCancel");
        finish();
    }

    /**
     * Unlike success and cancel, failure is not logged.
     */
    @Override
    public void onWbShareFail() {
        finish();
    }

    /**
     * 实现微博分享
     * @param actionUrl  微博的分享内容以及微博的跳转地址
     */
    private void shareToWeibo(String actionUrl, String imagePath, int shareType, Bitmap thumbnail){

        // An image is attached whenever a path is given. A non-empty URL with a positive type adds
        // text plus a webpage card, type 0 adds text only, and any other case sends only the
        // image, if there is one.
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();

        if(imagePath != null && imagePath.length() > 0){
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            multiMessage.imageObject = imageObject;//设置 ImageObj 对象
        }

        if(actionUrl != null && actionUrl.length() > 0 && shareType > 0){//多媒体
            TextObject textObject = new TextObject();
            textObject.text = "#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：";
            multiMessage.textObject = textObject;

            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            // shareType indexes ShareCore.Weibotitle and Weibodec, so it must be within their
            // bounds.
            mediaObject.title = ShareCore.Weibotitle[shareType];
            // Keeps at most the first 81 characters: a 100-character description becomes its first
            // 81, while a 40-character one is kept whole.
            mediaObject.description = ShareCore.Weibodec[shareType].toString().substring(
                    0, ShareCore.Weibodec[shareType].length() <= 81 ? ShareCore.Weibodec[shareType].length() : 81);

            if(thumbnail != null){
                // Uses the passed thumbnail if decoding succeeded, otherwise the launcher icon,
                // each scaled through Utils.scaleBitmap with 150.
                mediaObject.setThumbImage(Utils.scaleBitmap(thumbnail, 150));
            }else {
                mediaObject.setThumbImage(
                        Utils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
                                ResourceIds.Drawable2.ic_launcher_square), 150));//微博缩略图
            }

            mediaObject.actionUrl = actionUrl;

            multiMessage.mediaObject = mediaObject;
        }else if(shareType == 0){//文本分享
            TextObject textObject = new TextObject();
            textObject.text = "#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：";
            multiMessage.textObject = textObject;
        }

        // The app is registered with the share handler just before each message is sent.
        shareHandler.registerApp();
        shareHandler.shareMessage(multiMessage, true);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (shareHandler != null) {
            // The Weibo client returns the share result here, and doResultIntent routes it to this
            // activity's WbShareCallback methods.
            shareHandler.doResultIntent(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null != ssoHandler) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * get Weibo access_token.
     */
    class WeiboAuthListener implements WbAuthListener{
        String actionUrl;
        String imagePath;
        int shareType;
        Bitmap thumbnail;
        WeiboAuthListener(String actionUrl, String imagePath, int shareType, Bitmap thumbnail){
            this.actionUrl = actionUrl;
            this.imagePath = imagePath;
            this.shareType = shareType;
            this.thumbnail = thumbnail;
        }

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            accessToken = oauth2AccessToken.getToken();
            // An invalid session neither caches the token nor shares, and the activity is left
            // open.
            if (oauth2AccessToken.isSessionValid()) {
                Configure.setSinaToken(accessToken.toString());//缓存accessToken
                shareToWeibo(actionUrl, imagePath, shareType, thumbnail);
            }
        }

        @Override
        public void cancel() {
            // Shows a toast but does not finish the activity.
            Toast.makeText(context, context.getString(ResourceIds.String.cancel), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Broadcasts AUTH_FAIL with argument 0 before showing the SDK's error message.
            Event.sendEvent(EventId.AUTH_FAIL, 0);
            Toast.makeText(context, "Auth exception : " + errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

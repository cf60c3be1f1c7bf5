/*
 * Wraps the Weixin, QQ and Weibo SDKs behind one process-wide instance for third-party login and
 * sharing. Login runs in two steps. First the platform authorizes the user; then, for QQ and
 * Weixin, a background thread exchanges the result with the app's server through ServiceUtils and
 * hands the login info to the matching listener, while Weibo authorization goes straight to
 * OnBindListener. Share results from every platform are funnelled through sendResult onto the main
 * thread. The SDK objects are created lazily from the context current at first use, and login and
 * share calls cast that context to Activity.
 */
package com.velrivex.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 第三方登录和分享：微信、QQ/QQ空间、新浪微博。
 * 登录拿到平台的授权后向服务器登录，结果交给对应的 BindListener；分享的结果交给 OnSendListener。
 */
public class ShareCore {
	/**
	 * Platform codes passed back to the listeners so callers can tell which flow answered.
	 */
	public static final int PLATFORM_WEIXIN = 1;
	public static final int PLATFORM_SINA = 2;
	public static final int PLATFORM_QQ = 3;
	public static final int PLATFORM_QZONE = 4;

	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "http://weibo.example/oauth2/default.html";
	private static final String WB_SHARE_ACTIVITY = "com.velrivex.common.friendbytag.WBShareActivity";

	/** 微博分享的文案、标题、描述，按分享类型（0 图片，1 网页，2 帖子）由页面设置 */
	public static String[] WeiboWenAn = {"#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：",
			"#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：",
			"#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文："};
	/**
	 * Same three-slot layout as the share text, one entry per share type, and empty until a page
	 * sets them.
	 */
	public static String[] Weibotitle = {"", "", ""};
	public static String[] Weibodec = {"", "", ""};

	public interface OnBindListener {
		/**
		 * Weibo authorization fills only platform, uid and token; the other strings arrive empty.
		 */
		void onBind(int platform, String uid, String token, String tokenSecret, String expiresIn, String name, String nick);

		void onCancel(int platform);
	}

	public interface OnQQBindListener {
		void onFinish(PageDataInfo.WXLoginInfo loginInfo);

		void onCancel(int platform);
	}

	public interface OnWeiXinBindListener {
		void onFinish(PageDataInfo.WXLoginInfo loginInfo);

		void onCancel(int platform);
	}

	public interface OnSendListener {
		void onSend(int platform, boolean isSuccess, String msg);
	}

	/**
	 * The one shared instance; its listeners are shared too, so setting one replaces any listener
	 * an earlier page set.
	 */
	private static ShareCore sInstance;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Tencent mTencent;
	private IWXAPI mWxApi;
	private OnBindListener mOnBindListener;
	private OnQQBindListener mQQBindListener;
	private OnWeiXinBindListener mWeiXinBindListener;
	private OnSendListener mOnSendListener;

	private ShareCore(Context context) {
		mContext = context;
	}

	/**
	 * 全局一个，context 换成最近一次传入的（页面所在的 Activity）
	 */
	public static synchronized ShareCore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ShareCore(context);
		} else if (context != null) {
			// A null context keeps the previous one.
			sInstance.mContext = context;
		}
		return sInstance;
	}

	public void setOnBindListener(OnBindListener l) {
		mOnBindListener = l;
	}

	public void setQQBindListener(OnQQBindListener l) {
		mQQBindListener = l;
	}

	public void setWeiXinBindListener(OnWeiXinBindListener l) {
		mWeiXinBindListener = l;
	}

	public void setOnSendListener(OnSendListener l) {
		mOnSendListener = l;
	}

	private Activity activity() {
		// Login and share calls need the stored context to be an Activity; any other context fails
		// this cast.
		return (Activity) mContext;
	}

	private Tencent tencent() {
		if (mTencent == null) {
			// Created once with the context current at that moment; later context changes do not
			// recreate it.
			mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
		}
		return mTencent;
	}

	private IWXAPI wxApi() {
		if (mWxApi == null) {
			mWxApi = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID);
			// Registration happens only once, with the lazily created instance.
			mWxApi.registerApp(WEIXIN_APP_ID);
		}
		return mWxApi;
	}

	//---------------------------------- 客户端是否安装 ----------------------------------

	public boolean isQQAppInstalled(Context context) {
		return tencent().isQQInstalled(context);
	}

	public boolean isWEIXINAppInstalled(Context context) {
		return wxApi().isWXAppInstalled();
	}

	public boolean isInstallWeiBo(Context context) {
		return WbSdk.isWbInstall(context);
	}

	//---------------------------------- 登录 ----------------------------------

	/**
	 * QQ 授权登录：拿到 openid 和 access_token 后向服务器登录
	 */
	public void LoginQQ() {
		tencent().login(activity(), "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				final JSONObject params = new JSONObject();
				// A missing openid or access_token is routed to onError, which the listener sees
				// as onCancel.
				try {
					params.put("openid", json.getString("openid"));
					params.put("access_token", json.getString("access_token"));
				} catch (Exception e) {
					onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				// The server login blocks, so it runs on its own thread, and onFinish is called on
				// that thread rather than on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						PageDataInfo.WXLoginInfo info = ServiceUtils.QQlogin(params);
						if (mQQBindListener != null) {
							mQQBindListener.onFinish(info);
						}
					}
				}).start();
			}

			@Override
			public void onError(UiError error) {
				if (mQQBindListener != null) {
					mQQBindListener.onCancel(PLATFORM_QQ);
				}
			}

			@Override
			public void onCancel() {
				if (mQQBindListener != null) {
					mQQBindListener.onCancel(PLATFORM_QQ);
				}
			}
		});
	}

	/**
	 * 微信授权登录：请求微信授权，微信把结果交给 WXEntryActivity，再由 onWeiXinResp 向服务器登录
	 */
	public void registerWeiXin(IWXAPI api) {
		// Replaces any lazily created API instance, so later shares use the one passed in.
		mWxApi = api;
		api.registerApp(WEIXIN_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "weixin_login";
		api.sendReq(req);
	}

	/**
	 * 微信的回应（WXEntryActivity 交来）：授权的回应拿 code 向服务器登录，分享的回应交给 OnSendListener
	 */
	public void onWeiXinResp(BaseResp resp) {
		// Auth responses and share responses both arrive here and are told apart by type.
		if (resp instanceof SendAuth.Resp) {
			final SendAuth.Resp auth = (SendAuth.Resp) resp;
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				if (mWeiXinBindListener != null) {
					mWeiXinBindListener.onCancel(PLATFORM_WEIXIN);
				}
				return;
			}
			// As with QQ, onFinish runs on the worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject params = new JSONObject();
					try {
						params.put("code", auth.code);
					} catch (Exception e) {
					}
					PageDataInfo.WXLoginInfo info = ServiceUtils.WXlogin(params);
					if (mWeiXinBindListener != null) {
						mWeiXinBindListener.onFinish(info);
					}
				}
			}).start();
		} else {
			// Share outcome: any error code other than OK, including a user cancel, reports
			// failure.
			sendResult(PLATFORM_WEIXIN, resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败");
		}
	}

	/**
	 * 新浪微博授权：结果交给 OnBindListener（页面再向服务器登录）
	 */
	public void bindSina() {
		// The SDK is installed again on every call, with the current context, before SSO starts.
		WbSdk.install(mContext, new AuthInfo(mContext, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, "all"));
		new SsoHandler(activity()).authorizeClientSso(new WbAuthListener() {
			@Override
			public void onSuccess(Oauth2AccessToken token) {
				if (mOnBindListener != null) {
					mOnBindListener.onBind(PLATFORM_SINA, token.getUid(), token.getToken(), "", "", "", "");
				}
			}

			@Override
			public void cancel() {
				if (mOnBindListener != null) {
					mOnBindListener.onCancel(PLATFORM_SINA);
				}
			}

			@Override
			public void onFailure(WbConnectErrorMessage errorMessage) {
				if (mOnBindListener != null) {
					mOnBindListener.onCancel(PLATFORM_SINA);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ login and share results come back through the host Activity's onActivityResult;
		// forwarding them here passes them to the QQ SDK.
		Tencent.onActivityResultData(requestCode, resultCode, data, null);
	}

	//---------------------------------- 分享 ----------------------------------

	/**
	 * 新浪微博分享，由 WBShareActivity 完成：url 网页地址，path 大图，type 分享类型（取 Weibotitle 等的下标），thumb 缩略图
	 */
	public void sharetosinabySSO(String url, String path, int type, Bitmap thumb) {
		// 按名字启动，不让分享核心依赖微博分享页的代码
		Intent intent = new Intent().setClassName(mContext, WB_SHARE_ACTIVITY);
		intent.putExtra("content", url);
		intent.putExtra("path", path);
		intent.putExtra("type", type);
		if (thumb != null && !thumb.isRecycled()) {
			// The thumbnail goes as JPEG bytes sized by toBytes; a missing or recycled bitmap is
			// simply left out.
			intent.putExtra("thump", toBytes(thumb, 32 * 1024));
		}
		mContext.startActivity(intent);
	}

	/**
	 * 分享图片到微信：friend 为 true 发给好友，否则发朋友圈
	 */
	public void shareImgToWx(Bitmap thumb, String path, boolean friend) {
		WXImageObject img = new WXImageObject();
		// Weixin reads the full image from this local path; only the thumbnail is sent as bytes.
		img.imagePath = path;
		WXMediaMessage msg = new WXMediaMessage(img);
		if (thumb != null && !thumb.isRecycled()) {
			msg.thumbData = toBytes(thumb, 32 * 1024);
		}
		sendToWx(msg, friend);
	}

	public void shareUrlToWx(Bitmap thumb, String url, String text, String title, boolean friend) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = text;
		if (thumb != null && !thumb.isRecycled()) {
			msg.thumbData = toBytes(thumb, 32 * 1024);
		}
		sendToWx(msg, friend);
	}

	private void sendToWx(WXMediaMessage msg, boolean friend) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based id marks the request; the result arrives later through onWeiXinResp.
		req.transaction = "share" + System.currentTimeMillis();
		req.message = msg;
		// friend picks a chat session; otherwise the message goes to the moments timeline.
		req.scene = friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// Only a refused request is reported here; an accepted one reports through onWeiXinResp.
		if (!wxApi().sendReq(req)) {
			sendResult(PLATFORM_WEIXIN, false, "分享失败");
		}
	}

	public void shareToQQ(String content, String title, String imgUrl, String url) {
		Bundle params = new Bundle();
		// The default type is a link share: title, summary, target page and a network image
		// address.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		tencent().shareToQQ(activity(), params, shareListener(PLATFORM_QQ));
	}

	public void shareImgToQQ(String path) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		// The image type takes a local file path instead of an address.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
		tencent().shareToQQ(activity(), params, shareListener(PLATFORM_QQ));
	}

	public void shareToQZone(String content, String title, String imgUrl, String url) {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		ArrayList<String> imgs = new ArrayList<String>();
		// Qzone takes a list of image addresses; a null or empty address leaves the list empty.
		if (imgUrl != null && imgUrl.length() > 0) {
			imgs.add(imgUrl);
		}
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgs);
		tencent().shareToQzone(activity(), params, shareListener(PLATFORM_QZONE));
	}

	/**
	 * 发一张本地图片到QQ空间（type 为空间的分享类型）
	 */
	public void sendToPublicQzone(int type, String path) {
		Bundle params = new Bundle();
		// Unlike shareToQZone, the type comes from the caller and no title or link is set.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, type);
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(path);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgs);
		tencent().shareToQzone(activity(), params, shareListener(PLATFORM_QZONE));
	}

	private IUiListener shareListener(final int platform) {
		// Maps the three QQ SDK outcomes to a success flag and a user-facing message for one
		// platform.
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				sendResult(platform, true, "分享成功");
			}

			@Override
			public void onError(UiError error) {
				sendResult(platform, false, "分享失败：" + error.errorMessage);
			}

			@Override
			public void onCancel() {
				sendResult(platform, false, "取消分享");
			}
		};
	}

	private void sendResult(final int platform, final boolean ok, final String msg) {
		// Posting puts every share result on the main thread, whatever thread the SDK called back
		// on.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnSendListener != null) {
					mOnSendListener.onSend(platform, ok, msg);
				}
			}
		});
	}

	/**
	 * 缩略图转成 JPG 数据，太大时降低质量（微信缩略图不能超过 32K）
	 */
	private static byte[] toBytes(Bitmap bmp, int maxBytes) {
		// Tries JPEG quality 90, 70, 50 and 30 in turn, stopping at the first result within
		// maxBytes; if quality 30 is still too big, that result is returned anyway.
		int quality = 90;
		byte[] out;
		do {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
			out = os.toByteArray();
			// After 30 the quality drops to 10, which ends the loop.
			quality -= 20;
		} while (out.length > maxBytes && quality > 10);
		return out;
	}
}

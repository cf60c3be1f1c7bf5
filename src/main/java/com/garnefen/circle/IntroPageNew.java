/*
 * Shows a five-image intro gallery with register, login and QQ, WeChat and Weibo sign-in buttons,
 * and turns a login result into stored account settings. Each third-party button first checks that
 * the client app is installed, then shows a progress dialog and starts authorization through the
 * shared ShareCore. The result comes back through a listener and is posted to mHandler before
 * setinfo runs. For Weibo, the uid and token are first sent to the server on a worker thread.
 * setinfo writes the account to Configure, saves it and closes this page, then opens a follow-up
 * page or calls the OnLoginListener, so setOnLoginListener should be called before the user taps.
 */
package com.garnefen.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.GalleryView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroPageNew extends BasePage{
	Context mContext;
	
	RelativeLayout layout;
	GalleryView mGallery;
	
	LinearLayout thirdLoginGroup;
	LinearLayout third_top;
	
	TextView qqloginbtn;
	TextView weixinloginbtn;
	TextView weibologinbtn;
	
	TextView regsiter_btn;
	TextView login_btn;
	
	private OnLoginListener mOnLoginListener;
	
	int mMaxpagenum = 4;
	
	public IntroPageNew(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public IntroPageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.introduction, null);
		// The layout was inflated without a parent, so its root layout params are dropped; these
		// make it fill the page instead.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, param);
		
		thirdLoginGroup = (LinearLayout) layout.findViewById(R.id.thirdLoginGroup);
		third_top = (LinearLayout) layout.findViewById(R.id.third_top);
		qqloginbtn = (TextView) layout.findViewById(R.id.qqloginbtn);
		weixinloginbtn = (TextView) layout.findViewById(R.id.weixinloginbtn);
		weibologinbtn = (TextView) layout.findViewById(R.id.weibologinbtn);
		
		// These two are looked up on the page itself rather than on layout, which works because
		// layout was already added as a child by addView.
		regsiter_btn = (TextView) findViewById(R.id.regsiter_btn);
		login_btn = (TextView) findViewById(R.id.login_btn);
		
		mGallery = (GalleryView) layout.findViewById(R.id.gallery);
		// The gallery shows the images in the order setImage adds them.
		mGallery.setImageRes(setImage());
		mGallery.setDotVisible(true);
		
		// One listener serves all five buttons and dispatches on the clicked view's id.
		MyListener listener = new MyListener();
		
		qqloginbtn.setOnClickListener(listener);
		weixinloginbtn.setOnClickListener(listener);
		weibologinbtn.setOnClickListener(listener);
		
		regsiter_btn.setOnClickListener(listener);
		login_btn.setOnClickListener(listener);
	}
	
	/**
	 * Builds a new list on each call, holding the five intro drawable ids in display order.
	 */
	private ArrayList<Integer> setImage(){
		ArrayList<Integer> res = new ArrayList<Integer>();
		res.add(R.drawable.intro_pic_one);
		res.add(R.drawable.intro_pic_two);
		res.add(R.drawable.intro_pic_three);
		res.add(R.drawable.intro_pic_four);
		res.add(R.drawable.intro_pic_five);
		return res;
	}
	
	/**
	 * Clicks on any id not listed fall to default and do nothing.
	 */
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qqloginbtn:
				loginbyQQ();
				break;
			case R.id.weixinloginbtn:
				loginbyweixin();
				break;
			case R.id.weibologinbtn:
				loginbyweibo();
				break;
			case R.id.regsiter_btn:
			{
				// Records a usage count, then opens the register page and passes on the same login
				// listener, plus OpenAni set to true.
				TongJi.add_using_count_id(R.integer.开机介绍页_点击注册);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_REGISTER, getContext());
				page.callMethod("setOnLoginListener", mOnLoginListener);
				page.callMethod("OpenAni", true);
				AppContext.popup(page);
			}
				break;
			case R.id.login_btn:
			{
				TongJi.add_using_count_id(R.integer.开机介绍页_点击登录);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_LOGIN, getContext());
				page.callMethod("setOnLoginListener", mOnLoginListener);
				// Unlike the register page, the login page is also given allowOnback.
				page.callMethod("allowOnback");
				AppContext.popup(page);
			}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * The bind listener is installed before LoginQQ starts authorization, so a result cannot
	 * arrive before a handler exists. onFinish posts setinfo to mHandler, so it runs on the looper
	 * of the thread that built this page. onCancel does nothing, which leaves the progress dialog
	 * for onStop to dismiss.
	 */
	protected void loginbyQQ(){
		if (!score.isQQAppInstalled(mContext)) {
			DialogUtils.showToast(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT, 0);
		} else {
			// 加载QQ等待页
			score.setQQBindListener(new ShareCore.OnQQBindListener() {

				@Override
				public void onFinish(final PageDataInfo.WXLoginInfo loginInfo) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							setinfo(loginInfo);
						}
					});
					
				}
				
				@Override
				public void onCancel(int platform) {

				}
			});
			score.LoginQQ();// 调用QQ授权登录，弹出腾讯QQ官方授权页
			Ldialog = new ProgressDialog(getContext());
			
			Ldialog.setMessage("正在加载QQ授权登录页...");
			Ldialog.setCancelable(true);

			Ldialog.show();
			// Marks a login dialog as showing, so that onStop will dismiss it.
			isLogin = true;
		}
	}
	
	protected void loginbyweixin(){
		// The install check uses the IWXAPI instance rather than ShareCore. Here the dialog is
		// shown before registerWeiXin starts authorization, the reverse of the QQ order.
		if (!api.isWXAppInstalled()) {
			DialogUtils.showToast(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT, 0);
		} else {
			// 加载微信等待页

			score.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
				@Override
				public void onFinish(final PageDataInfo.WXLoginInfo loginInfo) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							setinfo(loginInfo);
						}
					});
					
				}

				@Override
				public void onCancel(int platform) {

				}
			});
			Ldialog = new ProgressDialog(getContext());
			Ldialog.setMessage("正在加载微信授权登录页...");
			Ldialog.setCancelable(true);
			Ldialog.show();
			isLogin = true;
			score.registerWeiXin(api);// 调用微信授权登录，弹出微信官方授权页
		}
	}
	
	/**
	 * The dialog is shown before the bind listener is set and bindSina is called. A cancel
	 * dismisses that dialog and clears it.
	 */
	protected void loginbyweibo(){
		if (!score.isInstallWeiBo(mContext)) {
			DialogUtils.showToast(mContext, "没有安装微博客户端", Toast.LENGTH_SHORT, 0);
		} else {
			Ldialog = new ProgressDialog(getContext());
			Ldialog.setMessage("正在加载新浪微博授权登录页...");
			Ldialog.setCancelable(true);

			Ldialog.show();
			isLogin = true;
			score.setOnBindListener(new ShareCore.OnBindListener() {

				@Override
				public void onCancel(int platform) {
					if (Ldialog != null) {
						Ldialog.dismiss();
						Ldialog = null;
					}
				}

				@Override
				public void onBind(int platform, final String uid,
						final String token, final String tokenSecret,
						final String expiresIn, String name, String nick) {
					// Only platform 2 is handled; binds reported for any other platform are
					// ignored.
					if (platform == 2) {// 新浪微博
						Log.d("cgfstag", "sina uid" + uid);
						// Any earlier login spinner is closed first so that two are never stacked.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
						mProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.show();
						// The server call runs on a new thread, and its result is posted back
						// through mHandler so that Configure and the UI are touched on the
						// handler's thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								JSONObject jsonObject  = new JSONObject();
								try {
									jsonObject.put("openid", uid);
									jsonObject.put("access_token", token);
								} catch (JSONException e) {
									// If building the JSON fails, the error is only printed, and
									// the request is still sent with whatever fields were put.
									e.printStackTrace();
								}
								// A null result reaches setinfo, which reports it as a network
								// failure.
								final PageDataInfo.WXLoginInfo info = ServiceUtils.Sinalogin(jsonObject);
								mHandler.post(new Runnable() {


									@Override
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}

										TongJi.add_using_count_id(R.integer.登录页_微博登录);


										// Login type "4" is saved here before setinfo, which saves
										// the configuration again on success.
										Configure
												.setstrLoginType("4");
										Configure.saveConfig(mContext);



										setinfo(info);
									}
								});

							}
						}).start();

					}
				}
			});
			score.bindSina();
		}
	}
	
	public void setThirdVisible(boolean visible){
		// INVISIBLE keeps the space the views occupy, so hiding them does not shift the rest of
		// the layout.
		third_top.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		thirdLoginGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setOnLoginListener(OnLoginListener l){
		mOnLoginListener = l;
	}
	/**
	 * Must run on the UI thread, since it shows toasts and opens pages. Success requires code 0
	 * and both tokens non-empty. For example, code 0 with an empty refresh_token takes the failure
	 * branch and shows info.msg, or "登录失败" if msg is empty.
	 */
	void setinfo(PageDataInfo.WXLoginInfo minfo) {
		PageDataInfo.WXLoginInfo info = minfo;
		System.out.println("---进来啦");
		if (info != null) {
			if (info.code == 0 && (info.access_token != null) && (info.access_token.length()>0) && (info.refresh_token != null) && (info.refresh_token.length()>0)) {
				Configure.setLoginUid(String.valueOf(info.user_id));
				Configure.setLoginToken(info.access_token);
				Configure.setRefreshToken(info.refresh_token);
				
				Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
				
				Configure.setKOL(info.kol);
				
				Configure.setShowTagTips(info.add_tag_popup_flag);
				
				// Nulls are replaced inside info itself, so the setRegisterUserId calls below also
				// receive "" instead of null.
				if (info.nickname == null) {
					info.nickname = "";
				}
				Configure.setNickname(info.nickname);
				if (info.avatar == null) {
					info.avatar = "";
				}
				Configure.setUserIcon(info.avatar);
				if (info.login_mobile == null) {
					info.login_mobile = "";
				}
				Configure.setLoginPhoneNum(info.login_mobile);
				if (info.zone_num == null) {
					info.zone_num = "";
				}
				Configure.setZoneNum(info.zone_num);
				
				Configure.setUserSig(info.sig);
				Configure.setAccountType(info.acctype);
				Configure.setAppid(info.appid);
				Configure.setAppid3rd(info.appid3rd);

				Configure.setMainPage(info.defhome != null ? info.defhome : "");
				// The stored rule is only overwritten when the new one is non-empty, so an empty
				// rule keeps the previous value.
				if (!TextUtils.isEmpty(info.rule)) {
					Configure.setUserRule(info.rule);
				}
				Configure.setAttach(info.attach != null ? info.attach : "");

				UserPermissionManager.updatePermissionList(info.mPermissionList);//wxlogin返回的结果里取出权限开关
				// Everything is saved before pages change, so a page opened below can read these
				// values from Configure.
				Configure.saveConfig(getContext());

				AppContext.close(this);
				
				// Branch order matters. A first login wins over the flags, so is_first_login 1
				// with p_flag "1" still closes all pages and opens the first page.
				if (info.is_first_login == 1) {// 第一次登录
					AppContext.closeAll();
					IPage popupPage = PageLoader.loadPage(1280334, getContext());
					popupPage.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname,
							                      info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
					popupPage.callMethod("setOnLoginListener", mOnLoginListener);
					popupPage.callMethod("setStep", 1, 2);
					popupPage.callMethod("allowClose", true);
					AppContext.popup(popupPage, true);
				} else if ("0".equals(info.p_flag)) {// 信息不完整 p_flag=0
					System.out.println("进入完善个人信息页面");
					IPage popupPage = PageLoader.loadPage(1280334, getContext());//注册完用户信息完善页
					popupPage.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname,
							                info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
					popupPage.callMethod("setOnLoginListener", mOnLoginListener);
					popupPage.callMethod("setStep", 1, 2);
					popupPage.callMethod("allowClose", true);
					AppContext.popup(popupPage, true);
				} else  if ("1".equals(info.p_flag) && "0".equals(info.t_flag)) {// 没选择标签 t_flag=0
					System.out.println("进入选择Tag页面");
					IPage popupPage = PageLoader.loadPage(1280327, getContext());
					// The uid is read back from Configure, where it was stored above.
					popupPage.callMethod("setRegisterUserId", Configure.getLoginUid());
					popupPage.callMethod("setOnLoginListener", mOnLoginListener);
					popupPage.callMethod("setStep", 2, 2);
					popupPage.callMethod("setData", 2);
					popupPage.callMethod("allowClose", true);
					AppContext.popup(popupPage, true);
				} else if (mOnLoginListener != null) {// 完整用户
					Configure.setLoginTarget("login");
					Configure.saveConfig(getContext());
					mOnLoginListener.onLogin();

					// A pending wapLink is opened once and then cleared so that it is not
					// reopened.
					if (!TextUtils.isEmpty(XAlien.wapLink)) {
						AppContext.openLink(XAlien.wapLink);
						XAlien.wapLink = "";
					}
				}
			} else {
				String message = "登录失败";

				if (info.msg != null && info.msg.length() > 0) {
					message = info.msg;
				}
				
				DialogUtils.showToast(getContext(), message, Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "登录失败，网络异常", Toast.LENGTH_SHORT, 0);
		}
	}
	
	/**
	 * Field initializers run after super(context) but before the constructor body, so api, score
	 * and mHandler already exist when init wires up the buttons.
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WEIXIN_APP_ID");
	private ProgressDialog Ldialog;
	/**
	 * True while a third-party login dialog is up. It is reset only by onStop.
	 */
	boolean isLogin = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the looper of the thread that constructs the page; callbacks post work here.
	 */
	Handler mHandler = new Handler();
	
	ShareCore score = ShareCore.getInstance(getContext());
	
	@Override
	public void onStop() {
		// The dialog is dismissed only when a login started it, and the flag is reset so later
		// stops skip this.
		if (Ldialog!=null && isLogin) {
			Ldialog.dismiss();
			isLogin = false;
		}
		super.onStop();
	}
	
	
	
	@Override
	public void onClose() {
		super.onClose();
		
		if (mGallery != null) {
			// Releases the gallery's image resources once the page is closed.
			mGallery.recycleRes();
		}
	};
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (score != null) {
			// Activity results are forwarded to ShareCore so that the SDK authorization flows can
			// finish. The method always returns false.
			score.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
	
	@Override
	public void onResume() {
		// Hides the soft keyboard whenever the page comes back to the front.
		Utils.hideInput(AppContext.activity());
		super.onResume();
	}
	
	@Override
	public boolean onBack() {
		// Back asks the user to confirm exiting the app instead of leaving this page, and returns
		// true.
		AppContext.confirmExit(getContext());
		return true;
	}
	
}

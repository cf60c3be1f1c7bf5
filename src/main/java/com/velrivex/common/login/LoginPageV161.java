/*
 * Shows a login screen that takes a phone number and password or hands off to QQ, WeChat or Weibo
 * authorization, then stores the returned session in Configure and moves on to the next page. All
 * buttons wired in initListener share one MyClickListener, and two TextWatchers keep the flags
 * that drive the login button's look and the empty-form check. Phone login calls
 * ServiceUtils.login on a worker thread and posts the reply back through mHandler. The three
 * third-party flows receive their results through ShareCore listeners and all pass them to
 * setinfo. Both success paths save the config, close this page, then open a profile page or a tag
 * page, or call the OnLoginListener, depending on p_flag and t_flag.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageV161 extends BasePage {

	LayoutInflater mInflate;
	/**
	 * Receives onLogin when a login needs neither the profile step nor the tag step; it is also
	 * handed to each page this one opens.
	 */
	private OnLoginListener mOnLoginListener;
	ImageView showPassword;		// 显示密码开关
	EditText phonenumEdit;		// 输入手机号
	EditText passwordEdit;		// 输入密码
	TextView loginBtn;			// 登录按钮
	TextView forgetpswBtn;		// 忘记密码
	TextView registerBtn;		// 注册新帐号
	ImageButton backBtn;		// 返回按钮
	ImageView QQBtn;
	ImageView weixinBtn;
	ImageView weiboBtn;
	TextView third_login_title;
	ImageView login_progress_icon;
	/**
	 * Loaded from R.anim.rotating in initView, started by startLoginAni and cancelled by
	 * stopLoginAni.
	 */
	private RotateAnimation loginAnimation;
	LinearLayout content_layout;
	RelativeLayout bottom_layout;
	LinearLayout third_layout;
	MyClickListener onClickListener;
	/**
	 * True while the password is shown as plain text; it starts false because passwordEdit starts
	 * masked.
	 */
	boolean isShowPwd = false;
	/**
	 * Set only by allowOnback(); when true, back runs closeAni instead of the app-exit
	 * confirmation.
	 */
	private boolean allowOnback = false;// 是否允许返回的时候关闭此页面
	ProgressDialog Ldialog;// 第三方登录等待
	/**
	 * Set when a third-party wait dialog is shown, so onStop dismisses Ldialog only after such an
	 * attempt and then clears the flag.
	 */
	boolean isLogin = false;
	/**
	 * The watchers keep this flag and passwordIsSeted; the login button gets its active style only
	 * when both are true.
	 */
	boolean phoneNumIsSeted = false;
	boolean passwordIsSeted = false;
	
	/**
	 * When true, the register button closes this page with closeAni instead of loading a new
	 * register page.
	 */
	boolean isOpenByRegister = false;// 是否由注册页打开
	
	/**
	 * Set at the start of closeAni and never cleared, so repeated back or register taps cannot
	 * restart the closing slide.
	 */
	boolean isDoAni = false;
	
	Context mContext;
	
	/**
	 * Either the shared XAlien.gaosiBmp or a freshly blurred copy; onClose drops this reference.
	 */
	Bitmap bmp = null;
	/**
	 * mContext must be stored before initView runs, because initView inflates the layout through
	 * mContext.
	 */
	public LoginPageV161(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public void setIsOpenByRegister(boolean is){
		isOpenByRegister = is;
	}
	
	/**
	 * Slides the page in from the right: X moves from one full width of the page (1.0 relative to
	 * self) to 0 over 300 ms, slowing down as it goes. Passing false does nothing. With fillAfter
	 * false, the page rests at its laid-out position when the slide ends.
	 */
	public void OpenAni(boolean theBoolean) {
		if (theBoolean == true) {
			TranslateAnimation localTranslateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F);
			localTranslateAnimation.setFillAfter(false);
			localTranslateAnimation.setFillBefore(true);
			localTranslateAnimation.setDuration(300L);
			localTranslateAnimation
					.setInterpolator(new DecelerateInterpolator());
			this.startAnimation(localTranslateAnimation);
		}
	}
	/**
	 * Reverse of OpenAni, sliding the page out to the right. The page is closed through AppContext
	 * only when onAnimationEnd fires. Because fillAfter is false, the view's own position is never
	 * changed.
	 */
	public void closeAni() {
		isDoAni = true;
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		localTranslateAnimation.setFillAfter(false);
		localTranslateAnimation.setFillBefore(true);
		localTranslateAnimation.setDuration(300L);
		localTranslateAnimation
				.setInterpolator(new DecelerateInterpolator());
		this.startAnimation(localTranslateAnimation);
		localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppContext.close(LoginPageV161.this);
			}
		});
	}
	

	private void initView() {
		mInflate = LayoutInflater.from(mContext);
		// Inflated with no parent and then added with match-parent params, so any layout params on
		// the XML root are ignored.
		ScrollView baseLayout = (ScrollView) mInflate.inflate(R.layout.login_main, null);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(baseLayout, rl_lp);
		
		// Must exist before initListener, which hands this single instance to every button.
		onClickListener = new MyClickListener();
		
		content_layout = (LinearLayout) baseLayout.findViewById(R.id.content_layout);
		bottom_layout = (RelativeLayout) baseLayout.findViewById(R.id.bottom_layout);
		third_layout = (LinearLayout) baseLayout.findViewById(R.id.third_layout);
		
		phonenumEdit = (EditText)baseLayout.findViewById(R.id.phonenumEdit);
		// Number keypad for the phone field; the password field uses the text password variation,
		// so it starts masked.
		phonenumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordEdit = (EditText)baseLayout.findViewById(R.id.passwordEdit);
		passwordEdit.setInputType(
				InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		showPassword = (ImageView)baseLayout.findViewById(R.id.showPassword);
		loginBtn 	= (TextView)baseLayout.findViewById(R.id.loginBtn);
		login_progress_icon = (ImageView)baseLayout.findViewById(R.id.login_progress_icon);
		forgetpswBtn = (TextView)baseLayout.findViewById(R.id.forgetpswBtn);
		registerBtn = (TextView)baseLayout.findViewById(R.id.registerBtn);
		backBtn = (ImageButton)baseLayout.findViewById(R.id.backBtn);
		backBtn.setButtonImage(R.drawable.back_icon,R.drawable.back_icon_clik);
		QQBtn = (ImageView)baseLayout.findViewById(R.id.QQBtn);
		weixinBtn = (ImageView)baseLayout.findViewById(R.id.weixinBtn);
		weiboBtn = (ImageView)baseLayout.findViewById(R.id.weiboBtn);
		
		third_login_title = (TextView)baseLayout.findViewById(R.id.third_login_title);
		
		// Both calls use views looked up above, so they must stay after the findViewById calls.
		initListener();
		setgaosiBGK();
		
		// On each phone edit, updates phoneNumIsSeted and restyles the button. It uses the active
		// style when both fields hold text, and the dimmed style (same colour, alpha 0x33) when
		// this field is emptied. Nothing is recorded while loginBtn is disabled during a request.
		phonenumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            	if (loginBtn != null && loginBtn.isEnabled()) {
                    if (phonenumEdit.getText().toString().length() > 0) {
                    	phoneNumIsSeted = true;
                    	if (passwordIsSeted) {
                            loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            loginBtn.setTextColor(0xff6a8bd5);
                        }
					}else {
						phoneNumIsSeted = false;
						loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
						loginBtn.setTextColor(0x336a8bd5);
					}
				}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		
		// Same logic for passwordIsSeted; a password edit turns the button active only if
		// phoneNumIsSeted is already true.
		passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            	if (loginBtn != null && loginBtn.isEnabled()) {
                    if (passwordEdit.getText().toString().length() > 0) {
                    	passwordIsSeted = true;
                    	if (phoneNumIsSeted) {
                            loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            loginBtn.setTextColor(0xff6a8bd5);
                        }
					}else {
						passwordIsSeted = false;
						loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
						loginBtn.setTextColor(0x336a8bd5);
					}
				}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		setThirdVisible(Configure.getShowThirdPartyLogin());
		// Restores the last login phone, and a stored literal "null" becomes empty. setText fires
		// the phone watcher, so a non-empty number also sets phoneNumIsSeted here.
		String logph = Configure.getLoginPhoneNum();
		if (TextUtils.isEmpty(logph)||logph.equals("null")) {
			logph = "";
		}
		setPhoneNum(logph);

		setTongJiInfo(new TongjiModeInfo());

		// The loaded interpolator is replaced with a linear one, so the spinner turns at a
		// constant speed.
		loginAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext,R.anim.rotating);
		loginAnimation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Enables back-to-close and plays the slide-in at once, so calling it also starts the entry
	 * animation.
	 */
	public void allowOnback() {
		allowOnback = true;
		OpenAni(allowOnback);
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the third-party row in the layout.
	 */
	public void setThirdVisible(boolean is) {
		third_layout.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
		third_login_title.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
	}

	public void setOnLoginListener(OnLoginListener listener) {
		mOnLoginListener = listener;
	}

	public void setPhoneNum(String num) {
		phonenumEdit.setText(num);
	}

	/**
	 * Dispatches on view id; any id not listed reaches default and is ignored.
	 */
	class MyClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The cast requires the page's context to be an Activity.
			case R.id.backBtn:
				((Activity) LoginPageV161.this.getContext()).onBackPressed();
				break;
			case R.id.showPassword:
				// Swaps the icon and transformation method together, so the icon always matches
				// isShowPwd.
				if(isShowPwd){
					isShowPwd = false;
					showPassword.setBackgroundResource(R.drawable.login_shwo_pass_icon);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else {
					isShowPwd = true;
					showPassword.setBackgroundResource(R.drawable.login_has_shwoed_pass);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordEdit.postInvalidate();
				// Changing the transformation method can move the caret, so the selection is put
				// back at the end of the text.
				CharSequence text = passwordEdit.getText();
				if(text instanceof Spannable){
					Spannable spanText = (Spannable)text;
					Selection.setSelection(spanText, text.length());
				}
				break;
			case R.id.loginBtn:
				String phone = phonenumEdit.getText().toString();
				// Spaces are removed anywhere in the number, e.g. "12 34" becomes "1234".
				phone = phone.trim().replace(" ","");
				// The shake and general hint fire only when both flags are false; if only one
				// field is empty, the specific checks below handle it. Those checks read the
				// fields directly rather than the flags.
				if (phoneNumIsSeted == false && passwordIsSeted == false) {
					Utils.shakePhone(400, mContext);
					DialogUtils.showToast(getContext(), "是不是忘记填写这里的信息了", 0, 0);
					return;
				}
				if (phone.length() == 0) {
					DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					return;
				}
				String pwd = passwordEdit.getText().toString();
				if (pwd.length() == 0) {
					DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
					return;
				}
				// Spaces in the password are rejected, not stripped as in the phone number.
				if (pwd.contains(" ")) {
					DialogUtils.showToast(getContext(), "密码中不能包含空格", 0, 0);
					return;
				}
	
				// login returns at once after starting its worker thread, so the keyboard is
				// hidden while the request runs.
				login(phone,pwd,"mobile");
				Utils.hideInput((Activity) getContext());
				break;
			case R.id.forgetpswBtn:
				Utils.hideInput((Activity) getContext());
				TongJi.add_using_count_id(R.integer.登录页_忘记密码);
				// The password is cleared before leaving, and the trimmed phone number becomes the
				// reset page's account.
				passwordEdit.setText("");
				String phonenum = phonenumEdit.getText().toString();
				phonenum = phonenum.trim().replace(" ","");
				IPage forgetpswPage = PageLoader.loadPage(PageLoader.PAGE_RESET_PASSWORD, LoginPageV161.this.mContext);
				forgetpswPage.callMethod("setAccount", phonenum);
				forgetpswPage.callMethod("setOnLoginListener", mOnLoginListener);
				AppContext.popup(forgetpswPage, true);
				break;
			case R.id.registerBtn:
				// This page was opened from the register page, so it closes itself; isDoAni blocks
				// a second close.
				if (isOpenByRegister) {
					if(isDoAni != true){
						closeAni();
					}
				}else {
					IPage registerPage = PageLoader.loadPage(
							PageLoader.PAGE_REGISTER, mContext);
					registerPage.callMethod("setOnLoginListener", mOnLoginListener);
					// The new register page is told to slide in and that it was opened from login.
					registerPage.callMethod("OpenAni", true);
					registerPage.callMethod("setIsOpenByLogin", true);
					AppContext.popup(registerPage);
				}
				break;
			case R.id.QQBtn:
				// Each third-party button records a usage count before starting its flow.
				TongJi.add_using_count_id(R.integer.登录页_qq登录);
				loginbyQQ();
				break;
			case R.id.weixinBtn:
				TongJi.add_using_count_id(R.integer.登录页_微信登录);
				loginbyweixin();
				break;
			case R.id.weiboBtn:
				TongJi.add_using_count_id(R.integer.登录页_微博登录);
				loginbyweibo();
				break;
			default:
				break;
			}
		}
		
	}

	private void initListener() {

		showPassword.setOnClickListener(onClickListener);
		loginBtn.setOnClickListener(onClickListener);
		forgetpswBtn.setOnClickListener(onClickListener);
		registerBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		QQBtn.setOnClickListener(onClickListener);
		weixinBtn.setOnClickListener(onClickListener);
		weiboBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Separate from Ldialog; shown only while a Weibo token is exchanged with the server.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Bound to the looper of the thread that builds the page. Worker threads and SDK callbacks
	 * post through it so views are touched on that thread, and onClose removes what is still
	 * queued.
	 */
	Handler mHandler = new Handler();
	/**
	 * Field initializers run after super(context) returns, so getContext() already works here even
	 * though mContext is assigned later in the constructor.
	 */
	ShareCore score = ShareCore.getInstance(getContext());
	/**
	 * Registers the finish listener before LoginQQ starts, then shows a cancelable wait dialog.
	 * The result is posted to setinfo, and a cancel does nothing here.
	 */
	protected void loginbyQQ() {
		if (!score.isQQAppInstalled(mContext)) {
			DialogUtils.showToast(mContext, "没有安装QQ客户端", 0, 0);
			return;
		}
		score.setQQBindListener(
				new ShareCore.OnQQBindListener() {
					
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
		score.LoginQQ();
		
		Ldialog = new ProgressDialog(getContext());
		Ldialog.setMessage("正在加载QQ授权登录页...");
		Ldialog.setCancelable(true);
		Ldialog.show();
		isLogin = true;
	}

	/**
	 * Built in a field initializer, so it uses the context set by super(context).
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");

	/**
	 * Unlike the QQ flow, the wait dialog is shown before registerWeiXin starts the flow; the
	 * result still goes through setinfo.
	 */
	protected void loginbyweixin() {
		if (!api.isWXAppInstalled()) {
			DialogUtils.showToast(mContext, "没有安装微信客户端", 0, 0);
			return;
		}
		score.setWeiXinBindListener(
				new ShareCore.OnWeiXinBindListener() {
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
		
		score.registerWeiXin(api);
	}

	/**
	 * The only flow that dismisses Ldialog on cancel. Its bind result is exchanged with the server
	 * here before setinfo is called.
	 */
	protected void loginbyweibo() {
		if (!score.isInstallWeiBo(mContext)) {
			DialogUtils.showToast(mContext, "没有安装微博客户端", 0, 0);
			return;
		}
		
		Ldialog = new ProgressDialog(getContext());
		Ldialog.setMessage("正在加载新浪微博授权登录页...");
		Ldialog.setCancelable(true);
		Ldialog.show();
	    isLogin = true;
		
		score.setOnBindListener(
			new ShareCore.OnBindListener() {
				
				@Override
				public void onCancel(int platform) {
					if (Ldialog!=null) {
						Ldialog.dismiss();
						Ldialog = null;
					}
				}
				
				@Override
				public void onBind(int platform, final String uid,
						final String token, String tokenSecret, String expiresIn,
						String name, String nick) {
					// Other platform values are ignored. The uid and token go to the server on a
					// worker thread, and all UI work happens in the posted runnable.
					if (platform == 2) {// 新浪
						Log.d("cgfstag", "sina uid" + uid);
						Log.d("cgfstag", "sina token received");
						// Any earlier dialog is dismissed first, so mProgressDialog refers to at
						// most one open dialog.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
						mProgressDialog.setProgressStyle(0);
						mProgressDialog.show();
						new Thread(new Runnable() {
							public void run() {
								JSONObject postJson = new JSONObject();
								try {
									postJson.put("openid", uid);
									postJson.put("access_token", token);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A null result reaches setinfo, which shows the network-failure
								// toast.
								final PageDataInfo.WXLoginInfo minfo = ServiceUtils.Sinalogin(postJson);
								mHandler.post(new Runnable() {
									public void run() {
										if (mProgressDialog!=null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										TongJi.add_using_count_id(R.integer.登录页_微博登录);
										// Login type "4" is saved before setinfo validates the
										// result, so it is stored even when setinfo then rejects
										// it.
										Configure.setstrLoginType("4");
										Configure.saveConfig(getContext());
										setinfo(minfo);
									}
								});
							}
						}).start();
					}
				}
			});
		score.bindSina();
	}
	/**
	 * A null minfo means the request failed. A non-zero code or an empty access or refresh token
	 * shows the server msg (or a default text) and stops before anything is stored. Otherwise,
	 * minfo is copied into Configure, saved, this page closes, and the next page is chosen.
	 */
	void setinfo(PageDataInfo.WXLoginInfo minfo){
		System.out.println("---进来啦");
		if (minfo!=null) {
			if (minfo.code!=0 || minfo.access_token==null || minfo.access_token.length()<=0 || minfo.refresh_token == null || minfo.refresh_token.length() <= 0) {
				String showMsg = "登录失败";
				if (minfo.msg!=null && minfo.msg.length()>0) {
					showMsg = minfo.msg;
				}
				DialogUtils.showToast(getContext(), showMsg, 0, 0);
				return;
			}
			
			Configure.setLoginUid(String.valueOf(minfo.user_id));
			Configure.setLoginToken(minfo.access_token);
			Configure.setRefreshToken(minfo.refresh_token);
			Configure.setLoginTokenExpireIn(String.valueOf(minfo.expire_time));
			Configure.setKOL(minfo.kol);
			Configure.setShowTagTips(minfo.add_tag_popup_flag);
			
			// Nulls are replaced on minfo itself, not only in Configure, because nickname and
			// avatar are passed on to the next page below.
			if (minfo.nickname == null){
				minfo.nickname = "";
			}
			Configure.setNickname(minfo.nickname);
			
			if (minfo.avatar == null){
				minfo.avatar = "";
			}
			Configure.setUserIcon(minfo.avatar);

			//登录的手机号和区号
			if (minfo.login_mobile == null){
				minfo.login_mobile = "";
			}
			Configure.setLoginPhoneNum(minfo.login_mobile);
			if (minfo.zone_num == null){
				minfo.zone_num = "";
			}
			Configure.setZoneNum(minfo.zone_num);
			Configure.setUserSig(minfo.sig);
			Configure.setAccountType(minfo.acctype);
			Configure.setAppid(minfo.appid);
			Configure.setAppid3rd(minfo.appid3rd);

			//默认主页
			Configure.setMainPage(minfo.defhome != null ? minfo.defhome : "");

			//rule
			if (!android.text.TextUtils.isEmpty(minfo.rule)) {
				// rule is written only when non-empty, so a previously stored rule survives a
				// login reply without one.
				Configure.setUserRule(minfo.rule);
			}
			
			Configure.setAttach(minfo.attach != null ? minfo.attach : "");

			// 更新用户权限
			UserPermissionManager.updatePermissionList(minfo.mPermissionList);

			//save all
			Configure.saveConfig(getContext());
			// The page is closed before the next page opens; the later calls still use this
			// instance's context and listener.
			AppContext.close(this);
			
			// A first login clears every page with closeAll and then opens page 1280334 at step 1
			// of 2. It is the same call as for p_flag "0", which opens without closing the other
			// pages.
			if (minfo.is_first_login == 1) {
				AppContext.closeAll();
				IPage page = PageLoader.loadPage(1280334, getContext());
				page.callMethod("setRegisterUserId", String.valueOf(minfo.user_id), minfo.avatar, minfo.nickname,
						minfo.sex, minfo.birthday_year, minfo.birthday_month, minfo.birthday_day);
				page.callMethod("setOnLoginListener", mOnLoginListener);
				page.callMethod("setStep", 1, 2);
				page.callMethod("allowClose", true);
				AppContext.popup(page, true);

			} else {
				// 完善信息
				if ("0".equals(minfo.p_flag)) {
					System.out.println("进入完善个人信息页面");
					IPage page = PageLoader.loadPage(1280334, getContext());
					page.callMethod("setRegisterUserId", String.valueOf(minfo.user_id), minfo.avatar, minfo.nickname,
							minfo.sex, minfo.birthday_year, minfo.birthday_month, minfo.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 2);
					page.callMethod("allowClose", true);
					AppContext.popup(page, true);

				} else if ("1".equals(minfo.p_flag) && "0".equals(minfo.t_flag)) {
					// Tag
					System.out.println("进入选择Tag页面");
					// p_flag "1" with t_flag "0" opens step 2 of 2, using the uid read back from
					// Configure, where it was set above.
					IPage page = PageLoader.loadPage(1280327, getContext());
					page.callMethod("setRegisterUserId", Configure.getLoginUid());
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 2, 2);
					page.callMethod("setData", 2);
					page.callMethod("allowClose", true);
					AppContext.popup(page, true);
				} else {
					// Any other flag combination finishes the login, but only when a listener is
					// set. It saves the target, calls onLogin, and opens a pending XAlien.wapLink
					// once before clearing it.
					if (mOnLoginListener != null) {
						Configure.setLoginTarget("login");
						Configure.saveConfig(getContext());
						mOnLoginListener.onLogin();

						if(XAlien.wapLink!=null && XAlien.wapLink.length()>0){
							AppContext.openLink(XAlien.wapLink);
							XAlien.wapLink = "";
						}
					}
				}
			}

			// Clearing the shared blur makes the next setgaosiBGK build a new one.
			XAlien.gaosiBmp = null;
		}else {
			DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
		}
	}
	
	/**
	 * Blurs the bundled background only when XAlien.gaosiBmp is empty and shares the result there
	 * for later instances. It then sets bottom_layout's height to 432 scaled units, or 532 when
	 * Utils.noBottomBar() is true.
	 */
	private void setgaosiBGK(){
		if (XAlien.gaosiBmp != null) {
			bmp = XAlien.gaosiBmp;
		} else {
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.gaosi_bgk);
			bmp = BitmapUtil.getBlurBmpWithColor(bmp, 10, 0x9a4d5d88, 0x09000000);
			XAlien.gaosiBmp = bmp;
		}
		
		Drawable bmpDraw = new BitmapDrawable(bmp);
		content_layout.setBackgroundDrawable(bmpDraw);
		
		LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
		if (!Utils.noBottomBar()) {
			rlp.height = Utils.getRealPixel2(432);
		}else{
			rlp.height = Utils.getRealPixel2(532);
		}
		
	}
	
	/**
	 * Forwards every activity result to ShareCore whenever score is set, and always returns false.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		if (score!=null) {
			score.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
	
	/**
	 * Disables the button and shows the spinner, sends username, password and type as JSON from a
	 * worker thread, then handles the reply on mHandler's thread. stopLoginAni runs first in every
	 * outcome, including a null reply.
	 */
	private void login(final String phone, final String pwd, final String type){
		startLoginAni();
		new Thread(new Runnable() {
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("username", phone);
					postJson.put("password", pwd);
					postJson.put("type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.LoginInfo info = ServiceUtils.login(postJson);
				mHandler.post(new Runnable() {
					public void run() {
						stopLoginAni();
						if (info!=null) {
							// The reply fails unless code is 0 and userId, token and refreshToken
							// are all non-empty. For example, code 0 with an empty refreshToken
							// still shows the failure toast.
							if (info.code!=0 || info.userId==null || info.userId.length()<=0 || info.token == null || info.token.length() <= 0 || info.refreshToken == null || info.refreshToken.length() <= 0) {
								String showMsg = "登录失败";
								if (info.msg!=null && info.msg.length()>0) {
									showMsg = info.msg;
								}
								DialogUtils.showToast(getContext(), showMsg,0,0);
								return;
							}

							TongJi.add_using_count_id(R.integer.登录页_登录操作);
							Configure.setstrLoginType("1");
							Configure.setShowTagTips(info.add_tag_popup_flag);
							Configure.setKOL(info.kol);

							Configure.setLoginUid(info.userId);
							Configure.setLoginToken(info.token);
							Configure.setRefreshToken(info.refreshToken);
							if (info.tokenExp == null) {
								info.tokenExp = "";
							}
							Configure.setLoginTokenExpireIn(info.tokenExp);

							// A missing nickname falls back to the user id, whereas setinfo uses
							// an empty string.
							if (info.nickname == null){
								info.nickname = info.userId;
							}
							Configure.setNickname(info.nickname);
							if (info.icon == null){
								info.icon = "";
							}

							Configure.setZoneNum(info.zone_num);
							Configure.setLoginPhoneNum(info.mobile);

							Configure.setUserIcon(info.icon);

							//默认主页
							Configure.setMainPage(info.defhome != null ? info.defhome : "");

							//rule
							if (!android.text.TextUtils.isEmpty(info.rule)) {
								Configure.setUserRule(info.rule);
							}

							// 更新用户权限
							UserPermissionManager.updatePermissionList(info.mPermissionList);

							Configure.setAttach(info.attach != null ? info.attach : "");
							System.out.println("info.attach->"+info.attach);
							Configure.setUserSig(info.sig);
							Configure.setAccountType(info.acctype);
							Configure.setAppid(info.appid);
							Configure.setAppid3rd(info.appid3rd);
							//save all
							Configure.saveConfig(getContext());
							// From here the routing matches setinfo, except there is no
							// is_first_login case.
							AppContext.close(LoginPageV161.this);

							// 完善信息
							if ("0".equals(info.p_flag)) {
								IPage page = PageLoader.loadPage(1280334, getContext());
								page.callMethod("setRegisterUserId", info.userId, info.icon, info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
								page.callMethod("setOnLoginListener", mOnLoginListener);
								page.callMethod("setStep", 1, 2);
								page.callMethod("allowClose", true);
								AppContext.popup(page, true);

							} else if ("1".equals(info.p_flag) && "0".equals(info.t_flag)) {
								// Tag
								IPage page = PageLoader.loadPage(1280327, getContext());
								page.callMethod("setRegisterUserId", Configure.getLoginUid());
								page.callMethod("setOnLoginListener", mOnLoginListener);
								page.callMethod("setStep", 2, 2);
								page.callMethod("setData", 2);
								page.callMethod("allowClose", true);
								AppContext.popup(page, true);
							} else {
								if (mOnLoginListener != null) {
									Configure.setLoginTarget("login");
									Configure.saveConfig(getContext());
									mOnLoginListener.onLogin();

									if(XAlien.wapLink!=null && XAlien.wapLink.length()>0){
										AppContext.openLink(XAlien.wapLink);
										XAlien.wapLink = "";
									}
								}
							}

							XAlien.gaosiBmp = null;
						}else {
							DialogUtils.showToast(getContext(), "登录失败，网络异常",0,0);
						}
					}
				});
			}
		}).start();
	}
	
	private void startLoginAni() {
		login_progress_icon.setVisibility(View.VISIBLE);
		// Alpha 00 makes the label fully transparent, so only the spinner shows in the button;
		// stopLoginAni restores alpha ff.
		loginBtn.setTextColor(0x006a8bd5);
		if (login_progress_icon != null) {
			login_progress_icon.startAnimation(loginAnimation);
		}
		// While the button is disabled, the TextWatchers skip their updates, until stopLoginAni
		// enables it again.
		loginBtn.setEnabled(false);
	}

	private void stopLoginAni() {
		login_progress_icon.clearAnimation();
		login_progress_icon.setVisibility(View.GONE);
		loginBtn.setTextColor(0xff6a8bd5);
		if (loginAnimation != null) {
			loginAnimation.cancel();
		}
		loginBtn.setEnabled(true);
	}
	
	/**
	 * Removes replies already queued on mHandler when the page closes, and drops the context and
	 * bitmap references.
	 */
	@Override
	public void onClose() {
		super.onClose();
		Utils.hideInput((Activity)getContext());
		mHandler.removeCallbacksAndMessages(null);
		mContext = null;
		bmp = null;
	}
	
	/**
	 * Dismisses the third-party wait dialog on stop, only if a third-party attempt set isLogin.
	 */
	@Override
	public void onStop() {
		if (Ldialog != null && isLogin) {
			Ldialog.dismiss();
			isLogin = false;
		}
		super.onStop();
	}
	
	/**
	 * Always consumes back. After allowOnback it slides the page out, at most once because of
	 * isDoAni; otherwise it asks AppContext to confirm exiting.
	 */
	@Override
	public boolean onBack() {
		if (allowOnback) {
			if(isDoAni != true){
				closeAni();
			}
		}else {
			AppContext.confirmExit(getContext());
		}
		
		return true;
	}
}

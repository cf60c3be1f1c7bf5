/*
 * Builds a phone-number and password login screen in code, and logs the user in either with a
 * password through a background server call or through QQ, WeChat and Sina Weibo authorisation via
 * ShareCore. Clicks on the interactive views go through the single mOnClickListener, which checks
 * the input and dispatches to login, loginbyQQ, loginbyweixin or loginbyweibo. Each path hands its
 * result to the UI thread, stores the returned account fields in Configure and saves them. It then
 * closes this page and either pops up a follow-up page chosen by p_flag, t_flag or is_first_login,
 * or calls the OnLoginListener. The dialog fields mProgressDialog and Ldialog are shared between
 * these paths and are dismissed when a result arrives or in onStop.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginPage extends BasePage {
	/**
	 * Shorthands for the match-parent and wrap-content sizes passed to the layout-params
	 * constructors in initView.
	 */
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	private RelativeLayout mTopBar;
	private TextView title;
	private ImageButton mBackBtn; // 返回按钮
	private LinearLayout mContent;
	private EditText mPhoneNumInput; // 手机号输入框
	private EditText mPasswordInput; // 密码输入框
	private TextView mOkBtn; // 确定按钮
	private TextView mLosePassword; // 忘记密码
	private TextView mRegister; // 注册按钮
	private LinearLayout bomLayout;	
	private ImageView showPa;
	private GradientDrawable mOkNormal, mOkPress;
	private OnLoginListener mOnLoginListener;
	private boolean mRegisterResult;
	/**
	 * Spinner shown while a password or Weibo login request is in flight. Each start dismisses any
	 * previous one before replacing it, and the UI-thread result handler dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressDialog WeixinProgressDialog;
	/**
	 * Created on the thread that constructs the page; worker threads post their results through
	 * it, so Configure updates, toasts and page changes run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True while the password is masked; the show-password icon click reads it to pick the
	 * transformation method and then inverts it.
	 */
	private boolean flag = true;
	LayoutInflater mInflater;
	/**
	 * Set when a third-party loading dialog (Ldialog) is shown, so that onStop dismisses it once
	 * and then clears the flag.
	 */
	boolean isLogin = false;
	Context mContext;
	/**
	 * Loading dialog for the QQ, WeChat and Weibo flows. It is cancelable and, within this class,
	 * is dismissed only in onStop.
	 */
	private ProgressDialog Ldialog;

	private TextView qq;
	private TextView weixin;
	private TextView weibo;
	/**
	 * Selects the OK-button branch: true sends type "name", false sends type "mobile" and also
	 * rejects passwords that contain spaces.
	 */
	private boolean userNameLogin = false;

	/**
	 * While false, onBack shows the exit confirmation and consumes the press; allowOnback() turns
	 * it on.
	 */
	private boolean allowOnback = false;
	public static String mCode;
	/**
	 * Instance field initialisers, including mOnClickListener, score and api, run before this
	 * constructor body, so initView can attach the listener. Once construction finishes, all view
	 * fields are set.
	 */
	public LoginPage(Context context) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);

		initView(context);
	}
	
	/**
	 * Builds the tree from top to bottom: a coloured header with the back button and title, then a
	 * ScrollView with the phone row, the password row, the OK button, the forgot-password and
	 * register row, and the third-party block. An inflated layout is pinned to the bottom. It ends
	 * by pre-filling the saved phone number.
	 */
	private void initView(final Context context) {
		setBackgroundColor(0xffffffff);
		
		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		addView(mainContainer, rl_lp);

		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundColor(0xff96a8d0);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(234));
		mainContainer.addView(rLayout,ll_lp);

		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.back_icon,R.drawable.back_icon_clik);
		mBackBtn.setOnClickListener(mOnClickListener);
		rLayout.addView(mBackBtn,rl_lp1);
		
		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setBackgroundResource(R.drawable.tongxingzheng_icon);
		rLayout.addView(title, rl_lp2);
		// Returning true consumes the long click on the title, so it does nothing and does not
		// propagate.
		title.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		ScrollView scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, MP);
		mainContainer.addView(scrollView,ll_lp1);
		
		RelativeLayout BaserLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp  = new RelativeLayout.LayoutParams(MP, MP);
		scrollView.addView(BaserLayout,rlp);
		
		LinearLayout scrollContainer = new LinearLayout(context);
		// Tapping empty space in the form hides the soft keyboard; the cast requires the page's
		// context to be an Activity.
		scrollContainer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity)context);
			}});
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		BaserLayout.addView(scrollContainer,fl_lp);
		
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(topLayout,ll_lp2);
		
		LinearLayout edLayout = new LinearLayout(context);
		edLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		topLayout.addView(edLayout,ll_lp3);
		
		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		LinearLayout phLayout = new LinearLayout(context);
		phLayout.setOrientation(LinearLayout.HORIZONTAL);
		phLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(phLayout,ll_lp4);
		
		
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
		ImageView phoneImage = new ImageView(context);
		ll_lp5.gravity = Gravity.CENTER_VERTICAL;
		phoneImage.setImageResource(R.drawable.login_phone_icon);
		phLayout.addView(phoneImage, ll_lp5);
		
		
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp6.leftMargin = Utils.getRealPixel(8);
		ll_lp6.gravity = Gravity.CENTER_VERTICAL;
		TextView phTv = new TextView(context);
		phTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		phTv.setTextColor(0xff333333);
		phTv.setText("+86");
		phLayout.addView(phTv,ll_lp6);
		
		LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp7.leftMargin = Utils.getRealPixel(30);
		ll_lp7.gravity = Gravity.CENTER_VERTICAL;
		ll_lp7.weight = 1;
		mPhoneNumInput = new EditText(context);
		// Removing the field's own background lets the row drawable login_edit act as its frame.
		mPhoneNumInput.setBackgroundDrawable(null);
		mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPhoneNumInput.setTextColor(0xff333333);
		mPhoneNumInput.setHintTextColor(0xffaaaaaa);
		mPhoneNumInput.setSingleLine();
		mPhoneNumInput.setHint("手机号");
		// The number input type brings up a digit keyboard; the value is still trimmed and
		// stripped of spaces before use.
		mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phLayout.addView(mPhoneNumInput,ll_lp7);
		
		LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view = new ImageView(context);
		view.setBackgroundColor(0xffededed);
		edLayout.addView(view,ll_lp8);
		
		
		LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		LinearLayout paLayout = new LinearLayout(context);
		paLayout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(paLayout,ll_lp9);
		
		LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
		ImageView passImage = new ImageView(context);
		ll_lp10.gravity = Gravity.CENTER_VERTICAL;
		passImage.setImageResource(R.drawable.login_password_icon);
		paLayout.addView(passImage, ll_lp10);
		
		
		LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp11.leftMargin = Utils.getRealPixel(82);
		ll_lp11.gravity = Gravity.CENTER_VERTICAL;
		ll_lp11.weight = 1;
		mPasswordInput = new EditText(context);
		mPasswordInput.setBackgroundDrawable(null);
		mPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPasswordInput.setTextColor(0xff333333);
		mPasswordInput.setHintTextColor(0xffaaaaaa);
		mPasswordInput.setSingleLine();
		mPasswordInput.setHint("密码");
		// The password variation masks the characters. The show-password icon later swaps the
		// transformation method rather than this input type.
		mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		paLayout.addView(mPasswordInput,ll_lp11);
		
		
		LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp12.gravity = Gravity.CENTER_VERTICAL;
		showPa = new ImageView(context);
		showPa.setImageResource(R.drawable.login_shwo_pass_icon);
		paLayout.addView(showPa,ll_lp12);
		showPa.setOnClickListener(mOnClickListener);
		
		LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp13.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view1 = new ImageView(context);
		view1.setBackgroundColor(0xffededed);
		edLayout.addView(view1,ll_lp13);
		
		
		// Enables and restyles the OK button only while the password has at least one character;
		// deleting the last character restores the disabled drawable and the grey 0xffdadada text.
		// Only the password is tested here; an empty phone number is caught in the click handler.
		// The null check guards against a change arriving before mOkBtn is assigned below.
		mPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(mOkBtn!=null)
				if(mPasswordInput.getText().toString().length()>0){
					mOkBtn.setEnabled(true);
					mOkBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
					mOkBtn.setTextColor(0xffffffff);
				}else{
					mOkBtn.setEnabled(false);
					mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
					mOkBtn.setTextColor(0xffdadada);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		ll_lp14.topMargin = Utils.getRealPixel(80);
		ll_lp14.gravity = Gravity.CENTER_HORIZONTAL;
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);
		mOkBtn.setText("登录");
		mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
		mOkBtn.setTextColor(0xffdadada);
		mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Starts disabled to match the empty password field; the watcher above switches it.
		mOkBtn.setEnabled(false);
		mOkBtn.setOnClickListener(mOnClickListener);
		topLayout.addView(mOkBtn,ll_lp14);
		
		RelativeLayout registerLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp15.topMargin = Utils.getRealPixel(40);
		ll_lp15.bottomMargin = Utils.getRealPixel2(300);
		topLayout.addView(registerLayout,ll_lp15);
		

		RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp3.leftMargin = Utils.getRealPixel2(70);
		mLosePassword = new TextView(context);
		mLosePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLosePassword.setTextColor(0xff96a8d0);
		mLosePassword.setText("忘记密码？");
		mLosePassword.setOnClickListener(mOnClickListener);
		registerLayout.addView(mLosePassword,rl_lp3);
		
		
		RelativeLayout.LayoutParams rl_lp4 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_lp4.rightMargin = Utils.getRealPixel2(70);
		mRegister = new TextView(context);
		mRegister.setText("注册");
		mRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mRegister.setOnClickListener(mOnClickListener);
		mRegister.setTextColor(0xff96a8d0);
		registerLayout.addView(mRegister,rl_lp4);
		
		LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(240));
		ll_lp16.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp16.topMargin = Utils.getRealPixel2(280);
		
		RelativeLayout.LayoutParams rlp1  = new RelativeLayout.LayoutParams(MP, WC);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Inflated with no parent, so rlp1 alone decides its placement, pinned to the bottom of
		// BaserLayout beneath the scrolled form.
		LinearLayout bottomLayout = (LinearLayout) mInflater.inflate(R.layout.other_app_layout, null);
		BaserLayout.addView(bottomLayout,rlp1);
		
		bomLayout = new LinearLayout(context);
		bomLayout.setOrientation(LinearLayout.VERTICAL);
		// Initial visibility comes from Configure and setThirdVisible can change it later.
		// INVISIBLE keeps the block's space, so the form does not shift when it is hidden.
		bomLayout.setVisibility(Configure.getShowThirdPartyLogin()?View.VISIBLE:View.INVISIBLE);
		topLayout.addView(bomLayout,ll_lp16);
		LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp17.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout thrLayout = new LinearLayout(context);
		thrLayout.setOrientation(LinearLayout.HORIZONTAL);
		thrLayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20),0);
		bomLayout.addView(thrLayout,ll_lp17);
		
		LinearLayout.LayoutParams ll_lp18 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp18.weight = 1;
		ll_lp18.gravity = Gravity.CENTER_VERTICAL;
		ImageView view2 = new ImageView(context);
		view2.setImageResource(R.drawable.three_login_line);
		view2.setLayoutParams(ll_lp18);
		thrLayout.addView(view2);
		
		LinearLayout.LayoutParams ll_lp19 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp19.gravity = Gravity.CENTER_VERTICAL;
		TextView thLoginTv = new TextView(context);
		thLoginTv.setText("第三方账号直接登录");
		thLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thLoginTv.setTextColor(0xffcdcdcd);
		thLoginTv.setGravity(Gravity.CENTER);
		thrLayout.addView(thLoginTv, ll_lp19);
		
		LinearLayout.LayoutParams ll_lp20 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp20.weight = 1;
		ll_lp20.gravity = Gravity.CENTER_VERTICAL;
		ImageView view3 = new ImageView(context);
		view3.setImageResource(R.drawable.three_login_line);
		view3.setLayoutParams(ll_lp20);
		thrLayout.addView(view3);
		
		
		LinearLayout.LayoutParams ll_lp21 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp21.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp21.topMargin = Utils.getRealPixel(80);
		LinearLayout thLayout = new LinearLayout(context);
		thLayout.setOrientation(LinearLayout.HORIZONTAL);
		bomLayout.addView(thLayout,ll_lp21);
		
		LinearLayout.LayoutParams ll_lp22 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp22.gravity = Gravity.CENTER;
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout1,ll_lp22);
		
		LinearLayout.LayoutParams ll_lp23 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp23.gravity = Gravity.CENTER;
		qq = new TextView(context);
		qq.setBackgroundResource(R.drawable.qq_login_selector);
		qq.setOnClickListener(mOnClickListener);
		layout1.addView(qq,ll_lp23);
		
		LinearLayout.LayoutParams ll_lp24 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp24.gravity = Gravity.CENTER_VERTICAL;
		ll_lp24.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout2,ll_lp24);
		
		LinearLayout.LayoutParams ll_lp25 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp25.gravity = Gravity.CENTER;
		weixin = new TextView(context);
		weixin.setBackgroundResource(R.drawable.weixin_login_selector);
		weixin.setOnClickListener(mOnClickListener);
		layout2.addView(weixin,ll_lp25);
		

		LinearLayout.LayoutParams ll_lp26 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp26.gravity = Gravity.CENTER_VERTICAL;
		ll_lp26.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout3,ll_lp26);
		
		LinearLayout.LayoutParams ll_lp27 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp27.gravity = Gravity.CENTER;
		weibo = new TextView(context);
		weibo.setBackgroundResource(R.drawable.weibo_login_selector);
		weibo.setOnClickListener(mOnClickListener);
		layout3.addView(weibo,ll_lp27);

		// The saved phone number pre-fills the field; an empty value or the literal text "null"
		// becomes an empty string instead.
		String phoneNum = Configure.getLoginPhoneNum();
		if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("null")) {
			phoneNum = "";
		}
		setPhoneNum(phoneNum);
		
		setTongJiInfo(new TongjiModeInfo());
	}

	/**
	 * Makes onBack return false for this page instead of showing the exit confirmation.
	 */
	public void allowOnback() {
		allowOnback = true;
	}

	/**
	 * Uses INVISIBLE rather than GONE, so hiding the block keeps its space in the layout.
	 */
	public void setThirdVisible(boolean visible){
		bomLayout.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
		
	}
	/**
	 * ShareCore instance for this context. The QQ, WeChat and Weibo flows register their bind
	 * listeners on it, and onActivityResult_2 forwards activity results to it.
	 */
	ShareCore score=ShareCore.getInstance(getContext());
	/**
	 * Used only to check that the WeChat client is installed and to start WeChat registration
	 * through ShareCore.
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
	
	/**
	 * The listener is passed on to follow-up pages, ResetPasswordPage and RegisterPage, and
	 * onLogin is called when no follow-up page is needed. It may be null; each direct onLogin call
	 * checks for that first.
	 */
	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}

	public void setPhoneNum(String number){
		mPhoneNumInput.setText(number);
	}

	
	/**
	 * Shows a spinner, then on a new thread sends username, password and type as JSON to
	 * ServiceUtils.login and posts the result back through mHandler. It creates a dialog, so it
	 * must be called on the UI thread.
	 */
	private void login(final String phone,final String pwd,final String type) {
		// A spinner left over from an earlier attempt is dismissed before the field is replaced,
		// so repeated taps do not stack dialogs.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog
				.show(getContext(), "", "正在登录...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("username", phone);
					postJson.put("password", pwd);
					postJson.put("type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking network call on the worker thread; a null result is reported below as a
				// network error.
				final PageDataInfo.LoginInfo info = ServiceUtils.login(postJson);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The spinner is dismissed before any branch runs, so every outcome ends
						// with it gone.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}

						if (info != null) {
							// Success needs code 0 plus a non-empty userId, token and
							// refreshToken. Any other combination, such as code 0 with an empty
							// token, goes to the failure toast, which shows the server's msg or
							// the default text.
							if (info.code == 0 && info.userId != null
									&& info.userId.length() > 0
									&& info.token != null
									&& info.token.length() > 0
									&& info.refreshToken != null
									&& info.refreshToken.length() > 0) {

								TongJi.add_using_count_id(R.integer.登录页_登录操作);				
								// Records login type "1" for this path; the Weibo path records
								// "4".
								Configure.setstrLoginType("1");								

								Configure.setShowTagTips(info.add_tag_popup_flag);
								Configure.setKOL(info.kol);
								Configure.setLoginUid(info.userId);
								Configure.setLoginToken(info.token); 
								Configure.setRefreshToken(info.refreshToken);
								// Null expiry, nickname and icon are replaced before storing:
								// expiry and icon become empty, and the nickname falls back to the
								// userId.
								if (info.tokenExp == null) {
									info.tokenExp = "";
								}
								Configure.setLoginTokenExpireIn(info.tokenExp);
								if (info.nickname == null) {
									info.nickname = info.userId;
								}
								Configure.setNickname(info.nickname);
								if (info.icon == null) {
									info.icon = "";
								}
								Configure.setZoneNum(info.zone_num);
								Configure.setLoginPhoneNum(info.mobile);
								Configure.setUserIcon(info.icon);
								Configure.setMainPage(info.defhome != null?info.defhome:"");
								// An empty or null rule leaves the previously stored rule in place
								// instead of clearing it.
								if(!android.text.TextUtils.isEmpty(info.rule)){
									Configure.setUserRule(info.rule);
								}
								UserPermissionManager.updatePermissionList(info.mPermissionList);
								Configure.setAttach(info.attach!=null?info.attach:"");
								System.out.println("info.attach->"+info.attach);
								Configure.setUserSig(info.sig);
								Configure.setAccountType(info.acctype);
								Configure.setAppid(info.appid);
								Configure.setAppid3rd(info.appid3rd);
								// Persisted once, after every setter, so the stored state is
								// complete before this page closes and the follow-up branch runs.
								Configure.saveConfig(getContext());
								AppContext.close(LoginPage.this);
								// p_flag "0" pops up the page with id 1280334 as step 1 of 2 and
								// passes it the user's id, icon, nickname, sex and birthday, plus
								// the listener. onLogin is not called on this branch.
								if ("0".equals(info.p_flag)) {
									IPage page = PageLoader.loadPage(1280334,getContext());
									page.callMethod("setRegisterUserId",
											info.userId, info.icon,
											info.nickname, info.sex,
											info.birthday_year,
											info.birthday_month,
											info.birthday_day);
									page.callMethod(
											"setOnLoginListener",
											mOnLoginListener);
									page.callMethod(
											"setStep",
											1,2);
									page.callMethod("allowClose", true);
									AppContext.popup(page,
											true);
								} else if ("1".equals(info.p_flag)) {
									if ("0".equals(info.t_flag)) {
										IPage page = PageLoader.loadPage(1280327, getContext());
										page.callMethod("setRegisterUserId",Configure.getLoginUid());
										page.callMethod("setOnLoginListener",mOnLoginListener);
										page.callMethod("setStep",2,2);
										page.callMethod("setData", 2);
										page.callMethod("allowClose", true);
										AppContext.popup(page,true);
									} else {
										// Direct finish: sets login target "login", saves, calls
										// onLogin, then opens any pending XAlien.wapLink and
										// empties it so it opens only once. Without a listener,
										// nothing runs after this page closes.
										if (mOnLoginListener != null) {
											Configure.setLoginTarget("login");
											Configure.saveConfig(getContext());
											mOnLoginListener.onLogin();
											if (XAlien.wapLink != null
													&& XAlien.wapLink.length() > 0) {
												AppContext.openLink(XAlien.wapLink);
												XAlien.wapLink = "";
											}
										}
									}
								} else {
									if (mOnLoginListener != null) {
										Configure.setLoginTarget("login");
										Configure.saveConfig(getContext());
										mOnLoginListener.onLogin();
										if (XAlien.wapLink != null
												&& XAlien.wapLink.length() > 0) {
											AppContext.openLink(XAlien.wapLink);
											XAlien.wapLink = "";
										}
									}

								}
							} else {
								String msg = "登录失败";
								if (info.msg != null && info.msg.length() > 0) {
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg,
										Toast.LENGTH_SHORT, 0);
							}
						} else {
							// A null result from ServiceUtils.login means no usable response,
							// reported as a network error.
							DialogUtils.showToast(getContext(), "登录失败，网络异常",
									Toast.LENGTH_SHORT, 0);
						}
					}
				});
			}
		}).start();
	}
	

	/**
	 * Shows a loading dialog, registers a bind listener on score and then starts Sina
	 * authorisation with bindSina. For platform 2, the uid and token are sent to
	 * ServiceUtils.Sinalogin on a worker thread, and the result goes to setinfo on the UI thread.
	 * Other platforms and cancellation are ignored.
	 */
	protected void loginbyweibo() {

		Ldialog = new ProgressDialog(getContext());
		Ldialog.setMessage("正在加载新浪微博授权登录页...");
		Ldialog.setCancelable(true);
		Ldialog.show();

		// Lets onStop dismiss Ldialog, the only place in this class where that dialog is closed.
		isLogin = true;
		score.setOnBindListener(new ShareCore.OnBindListener() {

			@Override
			public void onCancel(int platform) {
			}

			@Override
			public void onBind(int platform, final String uid,
					final String token, String tokenSecret, String expiresIn,
					String name, String nick) {
				// 2: Sina Weibo
				if (platform == 2) {
					Log.d("cgfstag", "sina uid" + uid);
					Log.d("cgfstag", "sina token received");
					// Same spinner handling as in login: any old spinner is replaced, and the new
					// one is cleared when the result arrives.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = ProgressDialog
							.show(getContext(), "", "正在登录...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();

					new Thread(new Runnable() {

						@Override
						public void run() {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("openid", uid);
								jsonObject.put("access_token", token);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final PageDataInfo.WXLoginInfo info = ServiceUtils.Sinalogin(jsonObject);
							
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									// Statistics and login type "4" are recorded and saved before
									// setinfo checks the result, so they are written even when
									// info is null or the login failed.
									TongJi.add_using_count_id(R.integer.登录页_微博登录);			
									Configure.setstrLoginType("4");				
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

	/**
	 * If the WeChat client is missing, it only shows a toast. Otherwise it registers a listener
	 * that posts the WXLoginInfo from onFinish to setinfo on the UI thread, then shows Ldialog and
	 * starts registration with api. Unlike the Weibo path, no server call is made here, because
	 * onFinish already delivers the login result.
	 */
	protected void loginbyweixin() {
		if (!api.isWXAppInstalled()) {
			DialogUtils.showToast(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT, 0);
		}else{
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
				score.registerWeiXin(api);
			}
	}
	/**
	 * Shared result handler for the Weibo, WeChat and QQ paths, run on the UI thread. Success
	 * needs code 0 and non-empty access and refresh tokens; the fields are stored with nulls
	 * replaced by empty strings, saved, and then the page closes and a follow-up is chosen. A null
	 * info shows the network-error toast; any other failure toasts msg or the default text.
	 */
	void setinfo(final PageDataInfo.WXLoginInfo minfo){
		System.out.println("---进来啦");
		PageDataInfo.WXLoginInfo info = minfo;
		if(WeixinProgressDialog != null){
			WeixinProgressDialog.dismiss();
		}
			if(info != null){
				if (info.code == 0 && info.access_token != null && info.access_token.length() > 0 && info.refresh_token != null && info.refresh_token.length() >0 ) {

					// user_id and expire_time go through String.valueOf before being stored as
					// text.
					Configure.setLoginUid(String.valueOf(info.user_id));
					Configure.setLoginToken(info.access_token);
					Configure.setRefreshToken(info.refresh_token);
					Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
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

					Configure.setMainPage(info.defhome!=null?info.defhome:"");
					Configure.setUserSig(info.sig);					
					Configure.setAccountType(info.acctype);
					Configure.setAppid(info.appid);
					Configure.setAppid3rd(info.appid3rd);
					if (!android.text.TextUtils.isEmpty(info.rule)) {
						Configure.setUserRule(info.rule);
					}
					UserPermissionManager.updatePermissionList(info.mPermissionList);
					Configure.setAttach(info.attach != null ? info.attach : "");
					Configure.saveConfig(getContext());
					AppContext.close(LoginPage.this);
					// is_first_login 1 takes precedence over p_flag: it closes every page, then
					// pops up the page with id 1280334 as step 1 of 3.
					if(info.is_first_login == 1){
						AppContext.closeAll();
						IPage page = PageLoader.loadPage(1280334, getContext());
						page.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
						page.callMethod("setOnLoginListener", mOnLoginListener);
						page.callMethod("setStep", 1,3);
						page.callMethod("allowClose", true);
						AppContext.popup(page,true);
					}else{
						// Otherwise, p_flag "0" opens that same page without closing the other
						// pages, and p_flag "1" with t_flag "0" opens the page with id 1280327 as
						// step 2 of 3. All other cases call onLogin if a listener is set; the
						// wapLink handling of the password path is not repeated here.
						if("0".equals(info.p_flag)){
							System.out.println("进入完善个人信息页面");
							IPage page = PageLoader.loadPage(1280334, getContext());
							page.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
							page.callMethod("setOnLoginListener", mOnLoginListener);
							page.callMethod("setStep", 1,3);
							page.callMethod("allowClose", true);
							AppContext.popup(page,true);
						}else if("1".equals(info.p_flag)){
							if("0".equals(info.t_flag)){
								System.out.println("进入选择Tag页面");
								IPage page = PageLoader.loadPage(1280327, getContext());
								page.callMethod("setRegisterUserId", Configure.getLoginUid());
								page.callMethod("setOnLoginListener", mOnLoginListener);
								page.callMethod("setStep", 2,3);
								page.callMethod("setData", 2);
								page.callMethod("allowClose", true);
								AppContext.popup(page,true);
							}else{
								if(mOnLoginListener != null){
									Configure.setLoginTarget("login");
									Configure.saveConfig(getContext());
									mOnLoginListener.onLogin();
								}
							}
						}else{
							if(mOnLoginListener != null){
								Configure.setLoginTarget("login");
								Configure.saveConfig(getContext());
								mOnLoginListener.onLogin();
							}
						}
					}
				}
				else {
					String msg = "登录失败";
					if (info.msg != null && info.msg.length() > 0) {
						msg = info.msg;
					}
					DialogUtils.showToast(getContext(), msg, Toast.LENGTH_SHORT, 0);
				}
			}else{
				DialogUtils.showToast(getContext(), "登录失败，网络异常",
						Toast.LENGTH_SHORT, 0);
			}
	}
	/**
	 * Same shape as loginbyweixin: an install check, then a ShareCore listener that posts the
	 * onFinish result to setinfo on the UI thread. Here LoginQQ is called before Ldialog is
	 * created and shown.
	 */
	protected void loginbyQQ() {
		if(!score.isQQAppInstalled(mContext)){
			DialogUtils.showToast(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT, 0);
		}else{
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
			  score.LoginQQ();
			  Ldialog = new ProgressDialog(getContext());
			  Ldialog.setMessage("正在加载QQ授权登录页...");
			  Ldialog.setCancelable(true);
			  Ldialog.show();
			  isLogin = true;
		}
	}
	/**
	 * Passing false hides the forgot-password link (INVISIBLE, keeping its space) and sets
	 * doFinishPage. Passing true changes nothing, so this method never shows the link again.
	 */
	public void setForgetPasswordVisable(boolean visable){
		if(!visable)  
		{
		mLosePassword.setVisibility(View.INVISIBLE);	
		doFinishPage = true;
		}
	}
	boolean doFinishPage = false;
	
	/**
	 * Handles every clickable view by identity comparison; a click from any other view does
	 * nothing.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity) getContext()).onBackPressed();
				return;
			} else if (v == mOkBtn) {			
				
				// Both branches trim the phone number and remove every space, so " 12 34 " becomes
				// "1234". An empty phone number or password stops with a toast. The mobile branch
				// also rejects any password containing a space and hides the keyboard after
				// starting the request.
				if (userNameLogin) {
					String phone = mPhoneNumInput.getText().toString();
					phone = phone.trim().replace(" ", "");
					if (phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码",
								Toast.LENGTH_SHORT, 0);
						return;
					}
					String pwd = mPasswordInput.getText().toString();
					if (pwd.length() == 0) {
						DialogUtils.showToast(getContext(), "请填写密码",
								Toast.LENGTH_SHORT, 0);
						return;
					}
					
					login(phone, pwd, "name");
				} else {
					String phone = mPhoneNumInput.getText().toString();
					phone = phone.trim().replace(" ", "");
					if (phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码",
								Toast.LENGTH_SHORT, 0);
						return;
					}
					String pwd = mPasswordInput.getText().toString();
					if (pwd.length() == 0) {
						DialogUtils.showToast(getContext(), "请填写密码",
								Toast.LENGTH_SHORT, 0);
						return;
					}

					
					if (pwd.contains(" ")) {
						DialogUtils.showToast(getContext(), "密码中不能包含空格",
								Toast.LENGTH_SHORT, 0);
						return;
					}
					
					login(phone, pwd, "mobile");
					Utils.hideInput((Activity) getContext());
				}
			} else if (v == mLosePassword) {
				// The password field is cleared, and the cleaned phone number and the listener are
				// handed to a new ResetPasswordPage. This page is not closed.
				Utils.hideInput((Activity) getContext());
				TongJi.add_using_count_id(R.integer.登录页_忘记密码);
				mPasswordInput.setText("");
				String phone = mPhoneNumInput.getText().toString();
				phone = phone.trim().replace(" ", "");
				ResetPasswordPage page = new ResetPasswordPage(getContext());
				page.setAccount(phone);
				page.setOnLoginListener(mOnLoginListener);
				AppContext.popup(page,true);
			} else if (v == mRegister) {
				// RegisterPage is popped up with the listener before this page is closed.
				RegisterPage page = new RegisterPage(getContext());
				page.setOnLoginListener(mOnLoginListener);
				AppContext.popup(page);
				AppContext.close(LoginPage.this);
			}else if(v==showPa){				
				// A flag of true means the password is masked, so the text is shown and the icon
				// switched; otherwise it is masked again. Changing the transformation method can
				// move the cursor, so it is put back at the end of the text afterwards.
				if(flag){
				    mPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				    showPa.setImageResource(R.drawable.login_has_shwoed_pass) ;
				}else{
					mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon) ;
				}
				flag = !flag ? true:false;
				 mPasswordInput.postInvalidate();  
				 CharSequence text = mPasswordInput.getText();  
				    if (text instanceof Spannable) {  
				        Spannable spanText = (Spannable) text;  
				        Selection.setSelection(spanText, text.length());  
				    }  
			}else if(v==qq){
				loginbyQQ();
			}else if(v == weixin){
				loginbyweixin();
			}else if(v==weibo){
				loginbyweibo();
			}
		}
	};

	/**
	 * Unless allowOnback was called, the press shows the exit confirmation and returns true;
	 * otherwise it returns false.
	 */
	@Override
	public boolean onBack() {
		if (allowOnback) {
			return false;
		} else {
			AppContext.confirmExit(getContext());
			return true;
		}
	}

	/**
	 * Forwards every activity result to ShareCore so the third-party flows started through score
	 * receive them, and always returns false.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(score!=null){
			score.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public void onRestore() {

		
	}

	/**
	 * Hides the keyboard and dismisses WeixinProgressDialog when it is set, after the base close
	 * handling.
	 */
	@Override
	public void onClose() {
		super.onClose();
		Utils.hideInput((Activity) getContext());
		if(WeixinProgressDialog != null){
			WeixinProgressDialog.dismiss();
		}
	}

	/**
	 * Dismisses the third-party loading dialog only while isLogin is set, then clears the flag so
	 * the next stop skips it, before the base stop handling.
	 */
	@Override
	public void onStop() {
		if(Ldialog!=null&&isLogin == true){
			Ldialog.dismiss();
			isLogin = false;
		}
		super.onStop();
	}

}

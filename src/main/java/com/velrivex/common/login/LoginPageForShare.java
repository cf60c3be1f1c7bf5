/*
 * Builds, in code, a phone-and-password login screen with optional QQ, WeChat and Weibo login
 * buttons, and handles the result of each login path. initView lays out the views and wires every
 * clickable view to the one shared mOnClickListener, which checks the input and then calls login
 * or one of the third-party methods. Password login runs the server call on a new thread and posts
 * the result back through mHandler, where the account fields are written into Configure and saved.
 * Weibo, WeChat and QQ results all go through setinfo, which stores the account the same way and
 * then opens a follow-up page chosen by flags in the response. Progress dialogs are held in fields
 * so that later calls, onStop and onClose can dismiss them.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class LoginPageForShare extends BasePage {
	public static String mCode;

	/**
	 * Called once a login finishes. It is also handed to the reset-password, register and
	 * follow-up pages opened here, so a login that completes on those pages reaches the same
	 * callback.
	 */
	private OnLoginListener mOnLoginListener;
	/**
	 * Receives the LoginInfo from password login, but only when the server's p_flag and t_flag are
	 * not both "1".
	 */
	private OnInfoDataListener mOnInfoDataListener;
	public void setInfoDataListener(OnInfoDataListener mInfoDataListener) {
		this.mOnInfoDataListener = mInfoDataListener;
	}

	/**
	 * Shorthands for the WRAP_CONTENT and MATCH_PARENT sizes used in the many LayoutParams built
	 * in initView.
	 */
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;

	private LinearLayout mContent;
	private TextView mRegister;
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	private TextView title;
	private TextView mLosePassword;

	private EditText mPhoneNumInput;
	private EditText mPasswordInput;
	private ImageView showPa;

	private LinearLayout bomLayout;

	private TextView mOkBtn;

	private GradientDrawable mOkNormal;
	private GradientDrawable mOkPress;

	/**
	 * Shared by password login and the Weibo server exchange. Each path dismisses and replaces any
	 * dialog already showing, and the posted result dismisses it and sets the field to null, so
	 * only one such dialog is visible at a time.
	 */
	private ProgressDialog mProgressDialog;
	private TextView qq;
	private TextView weibo;
	private TextView weixin;
	/**
	 * Shown while a third-party authorisation page loads. Nothing in the login callbacks dismisses
	 * it; onStop does, but only when isLogin is set.
	 */
	private ProgressDialog Ldialog;
	private ProgressDialog WeixinProgressDialog;

	/**
	 * Bound to the looper of the thread that constructs the page. Worker threads and third-party
	 * callbacks post through it so that dialogs, toasts and Configure updates run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True while the password is masked. Each click on showPa flips it after swapping the
	 * transformation method.
	 */
	private boolean flag = true;
	private boolean mRegisterResult;

	LayoutInflater mInflater;
	Context mContext;
	/**
	 * Set to true whenever a third-party login shows Ldialog. onStop uses it to decide whether to
	 * dismiss Ldialog, then clears it.
	 */
	boolean isLogin = false;
	/**
	 * When true, the OK button sends login type "name" and skips the space-in-password check.
	 * Otherwise it sends "mobile".
	 */
	private boolean userNameLogin = false;
	private boolean allowOnback = false;

	ShareCore score;
	IWXAPI api;

	boolean doFinishPage = false;

	/**
	 * The fields are assigned before initView because initView inflates the bottom layout with
	 * mInflater, and the click handlers it wires rely on score and api.
	 */
	public LoginPageForShare(Context context) {
		super(context);
		mContext =context;
		score = ShareCore.getInstance(getContext());
		// This WeChat API handle is used by loginbyweixin to check that WeChat is installed and is
		// then passed to ShareCore for registration.
		api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WEIXIN_APP_ID");
		mInflater = LayoutInflater.from(context);
		initView(context);
	}

	private void initView(final Context context) {
		setBackgroundColor(0xFFFFFFFF);

		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		addView(mainContainer, rl_lp);

		// Top bar
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundColor(0xFF96A8D0);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel2(234));
		mainContainer.addView(rLayout, ll_lp);

		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		mBackBtn.setOnClickListener(mOnClickListener);
		rLayout.addView(mBackBtn, rl_lp1);

		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setBackgroundResource(R.drawable.tongxingzheng_icon);
		rLayout.addView(title, rl_lp2);
		// Returning true consumes the long press on the title, so no further long-click handling
		// happens for it.
		title.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Middle area
		ScrollView scrollView = new ScrollView(context);
		// Fill-viewport stretches the RelativeLayout to at least the screen height. This lets the
		// inflated bottom layout, aligned to the parent bottom, sit at the bottom of the screen
		// even when the form is short.
		scrollView.setFillViewport(true);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, MP);
		mainContainer.addView(scrollView, ll_lp1);

		RelativeLayout BaserLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MP, MP);
		scrollView.addView(BaserLayout, rlp);

		LinearLayout scrollContainer = new LinearLayout(context);
		// Tapping any empty part of the form hides the keyboard. The cast requires the page's
		// context to be an Activity.
		scrollContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity) context);
			}
		});
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		BaserLayout.addView(scrollContainer, fl_lp);

		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(topLayout, ll_lp2);

		LinearLayout edLayout = new LinearLayout(context);
		edLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		topLayout.addView(edLayout, ll_lp3);

		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(650), WC);
		LinearLayout phLayout = new LinearLayout(context);
		phLayout.setOrientation(LinearLayout.HORIZONTAL);
		phLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(phLayout, ll_lp4);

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
		phTv.setTextColor(0xFF333333);
		phTv.setText("+86");
		phLayout.addView(phTv, ll_lp6);

		LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp7.leftMargin = Utils.getRealPixel(30);
		ll_lp7.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 makes the phone field take whatever row width is left after the icon and the
		// "+86" label.
		ll_lp7.weight = 1;
		mPhoneNumInput = new EditText(context);
		// Removing the EditText's own background lets the row's login_edit drawable act as the
		// field's frame.
		mPhoneNumInput.setBackgroundDrawable(null);
		mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPhoneNumInput.setTextColor(0xFF333333);
		mPhoneNumInput.setHintTextColor(0xFFAAAAAA);
		mPhoneNumInput.setSingleLine();
		mPhoneNumInput.setHint("手机号");
		// Number-class input brings up a numeric keyboard for the phone number.
		mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phLayout.addView(mPhoneNumInput, ll_lp7);

		LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(650), 1);
		ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view = new ImageView(context);
		view.setBackgroundColor(0xFFEDEDED);
		edLayout.addView(view, ll_lp8);

		LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(650), WC);
		LinearLayout paLayout = new LinearLayout(context);
		paLayout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(paLayout, ll_lp9);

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
		mPasswordInput.setTextColor(0xFF333333);
		mPasswordInput.setHintTextColor(0xFFAAAAAA);
		mPasswordInput.setSingleLine();
		mPasswordInput.setHint("密码");
		// The password variation masks the text at first. showPa later switches between hidden and
		// plain display through the transformation method.
		mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		paLayout.addView(mPasswordInput, ll_lp11);

		LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp12.gravity = Gravity.CENTER_VERTICAL;
		showPa = new ImageView(context);
		showPa.setImageResource(R.drawable.login_shwo_pass_icon);
		paLayout.addView(showPa, ll_lp12);
		showPa.setOnClickListener(mOnClickListener);

		LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(650), 1);
		ll_lp13.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view1 = new ImageView(context);
		view1.setBackgroundColor(0xFFEDEDED);
		edLayout.addView(view1, ll_lp13);

		// The OK button's enabled state follows only the password field; an empty phone number is
		// caught on click instead. For example, typing one character enables the button and
		// deleting the last one disables it again. The null check guards against callbacks that
		// arrive before mOkBtn is created further down.
		mPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mOkBtn != null) {
					if (mPasswordInput.getText().toString().length() > 0) {
						mOkBtn.setEnabled(true);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
						mOkBtn.setTextColor(0xFFFFFFFF);
					} else {
						mOkBtn.setEnabled(false);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
						mOkBtn.setTextColor(0xFFDADADA);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(650), WC);
		ll_lp14.topMargin = Utils.getRealPixel(80);
		ll_lp14.gravity = Gravity.CENTER_HORIZONTAL;
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);
		mOkBtn.setText("登录");
		mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
		mOkBtn.setTextColor(0xFFDADADA);
		mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Starts disabled to match the empty password field; the watcher above enables it.
		mOkBtn.setEnabled(false);
		mOkBtn.setOnClickListener(mOnClickListener);

		topLayout.addView(mOkBtn, ll_lp14);

		RelativeLayout registerLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp15.topMargin = Utils.getRealPixel(40);
		ll_lp15.bottomMargin = Utils.getRealPixel2(300);
		topLayout.addView(registerLayout, ll_lp15);

		RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp3.leftMargin = Utils.getRealPixel2(70);
		mLosePassword = new TextView(context);
		mLosePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLosePassword.setTextColor(0xFF96A8D0);
		mLosePassword.setText("忘记密码？");
		mLosePassword.setOnClickListener(mOnClickListener);
		registerLayout.addView(mLosePassword, rl_lp3);

		RelativeLayout.LayoutParams rl_lp4 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_lp4.rightMargin = Utils.getRealPixel2(70);
		mRegister = new TextView(context);
		mRegister.setText("注册");
		mRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mRegister.setOnClickListener(mOnClickListener);
		mRegister.setTextColor(0xFF96A8D0);
		registerLayout.addView(mRegister, rl_lp4);

		LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(240));
		ll_lp16.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp16.topMargin = Utils.getRealPixel2(280);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(MP, WC);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Inflating with a null root drops the XML root's layout attributes, so rlp1 supplies the
		// size and the bottom alignment.
		LinearLayout bottomLayout = (LinearLayout) mInflater.inflate(
				R.layout.other_app_layout, null);
		BaserLayout.addView(bottomLayout, rlp1);

		// Third-party login area
		bomLayout = new LinearLayout(context);
		bomLayout.setOrientation(LinearLayout.VERTICAL);
		// INVISIBLE, not GONE, keeps the third-party block's space in the layout when it is
		// hidden. setThirdVisible can change this later.
		bomLayout.setVisibility(Configure.getShowThirdPartyLogin() ? View.VISIBLE
				: View.INVISIBLE);
		topLayout.addView(bomLayout, ll_lp16);
		LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp17.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout thrLayout = new LinearLayout(context);
		thrLayout.setOrientation(LinearLayout.HORIZONTAL);
		thrLayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20),
				0);
		bomLayout.addView(thrLayout, ll_lp17);

		LinearLayout.LayoutParams ll_lp18 = new LinearLayout.LayoutParams(MP,
				WC);
		ll_lp18.weight = 1;
		ll_lp18.gravity = Gravity.CENTER_VERTICAL;
		ImageView view2 = new ImageView(context);
		view2.setImageResource(R.drawable.three_login_line);
		view2.setLayoutParams(ll_lp18);
		thrLayout.addView(view2);

		LinearLayout.LayoutParams ll_lp19 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp19.gravity = Gravity.CENTER_VERTICAL;
		TextView thLoginTv = new TextView(context);
		thLoginTv.setText("第三方账号直接登录");
		thLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thLoginTv.setTextColor(0xFFCDCDCD);
		thLoginTv.setGravity(Gravity.CENTER);
		thrLayout.addView(thLoginTv, ll_lp19);

		LinearLayout.LayoutParams ll_lp20 = new LinearLayout.LayoutParams(MP,
				WC);
		ll_lp20.weight = 1;
		ll_lp20.gravity = Gravity.CENTER_VERTICAL;
		ImageView view3 = new ImageView(context);
		view3.setImageResource(R.drawable.three_login_line);
		view3.setLayoutParams(ll_lp20);
		thrLayout.addView(view3);

		LinearLayout.LayoutParams ll_lp21 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp21.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp21.topMargin = Utils.getRealPixel(80);
		LinearLayout thLayout = new LinearLayout(context);
		thLayout.setOrientation(LinearLayout.HORIZONTAL);
		bomLayout.addView(thLayout, ll_lp21);

		LinearLayout.LayoutParams ll_lp22 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp22.gravity = Gravity.CENTER;
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout1, ll_lp22);

		LinearLayout.LayoutParams ll_lp23 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp23.gravity = Gravity.CENTER;
		qq = new TextView(context);
		qq.setBackgroundResource(R.drawable.qq_login_selector);
		qq.setOnClickListener(mOnClickListener);
		layout1.addView(qq, ll_lp23);

		LinearLayout.LayoutParams ll_lp24 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp24.gravity = Gravity.CENTER_VERTICAL;
		ll_lp24.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout2, ll_lp24);

		LinearLayout.LayoutParams ll_lp25 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp25.gravity = Gravity.CENTER;
		weixin = new TextView(context);
		weixin.setBackgroundResource(R.drawable.weixin_login_selector);
		weixin.setOnClickListener(mOnClickListener);
		layout2.addView(weixin, ll_lp25);

		LinearLayout.LayoutParams ll_lp26 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp26.gravity = Gravity.CENTER_VERTICAL;
		ll_lp26.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout3, ll_lp26);

		LinearLayout.LayoutParams ll_lp27 = new LinearLayout.LayoutParams(WC,
				WC);
		ll_lp27.gravity = Gravity.CENTER;
		weibo = new TextView(context);
		weibo.setBackgroundResource(R.drawable.weibo_login_selector);
		weibo.setOnClickListener(mOnClickListener);
		layout3.addView(weibo, ll_lp27);

		// Pre-fills the last saved phone number. Both an empty value and the literal text "null"
		// become "", so "null" never shows in the field.
		String phoneNum = Configure.getLoginPhoneNum();
		if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("null")) {
			phoneNum = "";
		}
		setPhoneNum(phoneNum);
		setTongJiInfo(new TongjiModeInfo());
	}

	public void allowOnback() {
		this.allowOnback = true;
	}

	/**
	 * Uses the same VISIBLE/INVISIBLE pair as initView, so hiding the block keeps its space.
	 */
	public void setThirdVisible(boolean visable) {
		bomLayout.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setOnLoginListener(OnLoginListener listener) {
		mOnLoginListener = listener;
	}

	/**
	 * Replaces the number pre-filled from Configure in initView.
	 */
	public void setPhoneNum(String num) {
		mPhoneNumInput.setText(num);
	}

	/**
	 * The phone, password and login type are sent as a JSON body ("username", "password", "type").
	 * The result is handled back on mHandler's thread.
	 */
	private void login(final String phone, final String pwd, final String type) {
		// Dismisses any dialog left from an earlier attempt, so repeated taps do not stack
		// spinners.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		// The server call runs on a fresh thread so the UI thread is not blocked while the dialog
		// spins.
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
				final PageDataInfo.LoginInfo info = ServiceUtils.login(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A null result is reported as a network failure. A non-null result counts
						// as success only with code 0 and non-empty userId, token and
						// refreshToken. Otherwise the server's msg is shown, or "登录失败" (login
						// failed) if msg is empty.
						if (info != null) {
							if (info.code != 0 || info.userId == null
									|| info.userId.length() <= 0
									|| info.token == null
									|| info.token.length() <= 0
									|| info.refreshToken == null
									|| info.refreshToken.length() <= 0) {
								String msg = "登录失败";
								if (info.msg != null && info.msg.length() > 0) {
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, 0, 0);
							} else {
								// Password login records login type "1"; the Weibo path records
								// "4".
								Configure.setstrLoginType("1");
								Configure.setKOL(info.kol);
								Configure.setLoginUid(info.userId);
								Configure.setLoginToken(info.token);
								Configure.setRefreshToken(info.refreshToken);
								// Missing values get defaults before storing: an empty expiry, the
								// userId as nickname, and an empty icon.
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
								if (!android.text.TextUtils.isEmpty(info.rule)) {
									Configure.setUserRule(info.rule);
								}
								UserPermissionManager.updatePermissionList(info.mPermissionList);
								Configure.setAttach(info.attach != null ? info.attach
										: "");
								Configure.setUserSig(info.sig);
								Configure.setAccountType(info.acctype);
								Configure.setAppid(info.appid);
								Configure.setAppid3rd(info.appid3rd);
								// Persists all the setters above in one save. The login target is
								// saved a second time only in the branch where both flags are "1".
								Configure
										.saveConfig((getContext()));

								// The page is closed before the follow-up is chosen, and the login
								// target starts as "half-login". Example: with p_flag "1" and
								// t_flag "0", the target stays "half-login" and
								// mOnInfoDataListener gets the info. In both branches
								// mOnLoginListener.onLogin is called if it is set.
								AppContext.close(LoginPageForShare.this);
								Configure.setLoginTarget("half-login");
								
								if ("1".equals(info.p_flag)
										&& "1".equals(info.t_flag)) {
									Configure.setLoginTarget("login");
									Configure
											.saveConfig((getContext()));
								} else if (mOnInfoDataListener != null) {
									mOnInfoDataListener.getData(info);
								}
								
								if (mOnLoginListener != null) {
									mOnLoginListener.onLogin();
								}

							}
						} else {
							DialogUtils.showToast(getContext(), "登录失败，网络异常",
									0, 0);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Only false has an effect, hiding the link and setting doFinishPage. Passing true does not
	 * make the link visible again.
	 */
	public void setForgetPasswordVisable(boolean visable) {
		if (!visable) {
			mLosePassword.setVisibility(View.INVISIBLE);
			doFinishPage = true;
		}
	}

	/**
	 * Dispatches by comparing the clicked view with each stored field, so every view wired in
	 * initView needs a matching branch here.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity) getContext()).onBackPressed();

			} else if (v == mOkBtn) {

				// Spaces are removed from the phone number before it is checked. For example, "
				// 138 1234 5678 " becomes "13812345678". The "name" branch neither rejects spaces
				// in the password nor hides the keyboard.
				if (userNameLogin) {
					String phone = mPhoneNumInput.getText().toString();
					phone = phone.trim().replace(" ", "");
					if (phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					} else {
						String pwd = mPasswordInput.getText().toString();
						if (pwd.length() == 0) {
							DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
						} else {
							login(phone, pwd, "name");
						}
					}
				} else {
					String phone = mPhoneNumInput.getText().toString();
					phone = phone.trim().replace(" ", "");
					if (phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					} else {
						String pwd = mPasswordInput.getText().toString();
						if (pwd.length() == 0) {
							DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
						} else {
							// In mobile mode a password containing a space is refused with a
							// toast, and no request is made.
							if (pwd.contains(" ")) {
								DialogUtils.showToast(getContext(), "密码中不能包含空格", 0, 0);
							} else {
								login(phone, pwd, "mobile");
								Utils.hideInput((Activity) getContext());
							}
						}
					}
				}
			} else if (v == mLosePassword) {
				// 忘记密码
				Utils.hideInput((Activity) getContext());
				TongJi.add_using_count_id(R.integer.登录页_忘记密码);
				// Clears the typed password and passes the space-stripped phone number to the
				// reset page, so the user does not retype it.
				mPasswordInput.setText("");
				String phone = mPhoneNumInput.getText().toString();
				phone = phone.trim().replace(" ", "");
				ResetPasswordPage page = new ResetPasswordPage(getContext());
				page.setAccount(phone);
				page.setOnLoginListener(mOnLoginListener);
				AppContext.popup(page, true);

			} else if (v == mRegister) {
				RegisterPage page = new RegisterPage(getContext());
				page.setOnLoginListener(mOnLoginListener);
				page.setIsShare(true);
				AppContext.popup(page, true);

			} else if (v == showPa) {
				// When masked, the password is switched to plain display and the icon to the
				// "shown" state; otherwise it is masked again and the icon restored.
				if (flag) {

					mPasswordInput
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					showPa.setImageResource(R.drawable.login_has_shwoed_pass);

				} else {

					mPasswordInput
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}

				flag = !flag;
				mPasswordInput.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = mPasswordInput.getText();
				// Changing the transformation method can move the cursor. The field's text is
				// normally an Editable, which is Spannable, so the selection is placed at the end.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			} else if (v == qq) {
				loginbyQQ();
			} else if (v == weixin) {
				loginbyweixin();
			} else if (v == weibo) {
				loginbyweibo();
			}
		}
	};

	/**
	 * Shows Ldialog, registers the bind callback, then calls bindSina. The callback must be set
	 * before bindSina so a result is not lost.
	 */
	protected void loginbyweibo() {
		Ldialog = new ProgressDialog(getContext());
		Ldialog.setMessage("正在加载新浪微博授权登录页...");
		Ldialog.setCancelable(true);
		Ldialog.show();
		isLogin = true;
		// 设置Sina回调
		score.setOnBindListener(new ShareCore.OnBindListener() {

			@Override
			public void onCancel(int flag) {

			}

			@Override
			public void onBind(int flag, final String uid, final String token,
					String tokenSecret, String expiresIn, String name,
					String nick) {
				// Only flag value 2 continues to the server exchange; other values and onCancel
				// leave Ldialog for onStop to dismiss.
				if (flag == 2) {

					Log.d("cgfstag", "sina uid" + uid);

					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					// Uses the same mProgressDialog field as password login, replacing any dialog
					// already showing.
					mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();

					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonObject = new JSONObject();
							try {
								// Only the uid (sent as "openid") and the token are forwarded to
								// the server; the other bind values are not sent.
								jsonObject.put("openid", uid);
								jsonObject.put("access_token", token);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final PageDataInfo.WXLoginInfo info = ServiceUtils
									.Sinalogin(jsonObject);

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									// Records the Weibo login type and saves it before setinfo
									// checks whether the server result is valid.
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

	protected void loginbyweixin() {
		// Without the WeChat client installed, a toast is shown and no dialog or listener is set
		// up.
		if (!api.isWXAppInstalled()) {
			DialogUtils.showToast(mContext, "没有安装微信客户端", 0, 0);
			return;
		} else {

			// The listener is registered before registerWeiXin starts authorisation. onFinish
			// posts to mHandler so that setinfo runs on the handler's thread whichever thread
			// delivers the result.
			score.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
				@Override
				public void onFinish(final PageDataInfo.WXLoginInfo info) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setinfo(info);
						}
					});
				}

				@Override
				public void onCancel(int type) {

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
	 * Common end point for Weibo, WeChat and QQ. A null info is treated as a network failure. A
	 * result counts as valid only with code 0 and non-empty access and refresh tokens.
	 */
	void setinfo(PageDataInfo.WXLoginInfo minfo) {
		System.out.println("---进来啦");
		final PageDataInfo.WXLoginInfo info = minfo;
		// Dismissed without being set to null, so onClose may call dismiss on the same dialog
		// again.
		if (WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
		if (info != null) {
			if (info.code != 0 || info.access_token == null
					|| info.access_token.length() <= 0
					|| info.refresh_token == null
					|| info.refresh_token.length() <= 0) {
				String msg = "登录失败";
				if (info.msg != null && info.msg.length() > 0) {
					msg = info.msg;
				}
				DialogUtils.showToast(getContext(), msg, 0, 0);
			} else {
				// user_id and expire_time are stored through String.valueOf. Missing nickname,
				// avatar, login_mobile and zone_num become "" before being saved.
				Configure.setLoginUid(String.valueOf(info.user_id));
				Configure.setLoginToken(info.access_token);
				Configure.setRefreshToken(info.refresh_token);
				Configure.setLoginTokenExpireIn(String
						.valueOf(info.expire_time));
				if (info.nickname == null) {
					info.nickname = "";
				}
				Configure.setNickname(info.nickname);
				if (info.avatar == null) {
					info.avatar = "";
				}
				// 保存头像地址
				Configure.setUserIcon(info.avatar);
				if (info.login_mobile == null) {
					info.login_mobile = "";
				}
				// 保存手机号
				Configure.setLoginPhoneNum(info.login_mobile);
				if (info.zone_num == null) {
					info.zone_num = "";
				}
				Configure.setZoneNum(info.zone_num);
				Configure.setUserSig(info.sig);
				Configure.setAccountType(info.acctype);
				Configure.setAppid(info.appid);
				Configure.setAppid3rd(info.appid3rd);
				if (!android.text.TextUtils.isEmpty(info.rule)) {
					Configure.setUserRule(info.rule);
				}
				UserPermissionManager.updatePermissionList(info.mPermissionList);

				Configure.setAttach(info.attach != null ? info.attach : "");
				Configure.saveConfig((getContext()));

				// Closes this page before opening the follow-up page chosen below.
				AppContext.close(this);
				
				// Branches in this order: first login (closes all pages, then opens the page
				// loaded by id 1280334 with setStep 1, 3); p_flag "0" (same page, without closing
				// others); p_flag "1" with t_flag "0" (page 1280327 with setStep 2, 3). Otherwise,
				// with a listener set, the target becomes "login" and onLogin is called. Example:
				// is_first_login 0, p_flag "1" and t_flag "1" reach the last branch; if no
				// listener is set, nothing further happens.
				if (info.is_first_login==1) {
					AppContext.closeAll();
					// 显示注册页面
					IPage page = PageLoader.loadPage(1280334,
							getContext());
					page.callMethod("setRegisterUserId",
							String.valueOf(info.user_id), info.avatar,
							info.nickname, info.sex,info.birthday_year,info.birthday_month,info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 3);
					page.callMethod("allowClose", true);
					AppContext.popup(page, true);
				} else if ("0".equals(info.p_flag)) {
					System.out.println("进入完善个人信息页面");
					// 显示注册页面
					IPage page = PageLoader.loadPage(1280334,
							getContext());
					page.callMethod("setRegisterUserId",
							String.valueOf(info.user_id), info.avatar,
							info.nickname, info.sex,info.birthday_year,info.birthday_month,info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 3);
					page.callMethod("allowClose", true);
					AppContext.popup(page, true);
				} else if ("1".equals(info.p_flag) && "0".equals(info.t_flag)) {
					System.out.println("进入选择Tag页面");
					// 显示推荐标签页面
					IPage page = PageLoader.loadPage(
							1280327, getContext());
					// Reads the uid back from Configure, which the lines above have just set to
					// info.user_id.
					page.callMethod("setRegisterUserId",
							Configure.getLoginUid());
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 2, 3);
					page.callMethod("setData", 2);
					page.callMethod("allowClose", true);
					AppContext.popup(page, true);
				} else if (mOnLoginListener != null) {
					Configure.setLoginTarget("login");
					Configure.saveConfig((getContext()));
					mOnLoginListener.onLogin();
				}
			}
		} else {
			DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
		}
	}

	/**
	 * Unlike the WeChat path, LoginQQ is started before Ldialog is created and shown.
	 */
	protected void loginbyQQ() {
		if (!score.isQQAppInstalled(mContext)) {
			DialogUtils.showToast(mContext, "没有安装QQ客户端", 0, 0);
			return;
		} else {
			// onFinish posts to mHandler so setinfo runs on the handler's thread; onCancel does
			// nothing, leaving Ldialog for onStop.
			score.setQQBindListener(new ShareCore.OnQQBindListener() {
				@Override
				public void onFinish(final PageDataInfo.WXLoginInfo info) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setinfo(info);
						}
					});

				}

				@Override
				public void onCancel(int type) {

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

	@Override
	public void onRestore() {

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 返回登陆状态回call上一个界面
	@Override
	public boolean onBack() {
		// Back always sends 1 through XAlien.main.returnMsg and exits through AppContext, then
		// returns true.
		XAlien.main.returnMsg(1);
		AppContext.exit();
		return true;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		// Every activity result is handed to ShareCore. False is returned in all cases.
		if (score != null) {
			score.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;

	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;

	}

	@Override
	public void onClose() {
		super.onClose();
		
		// Hides the keyboard when the page closes; the cast requires an Activity context.
		Utils.hideInput((Activity) getContext());
		if (WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		// Dismisses Ldialog only if a third-party login set isLogin. Clearing the flag stops a
		// later onStop from dismissing it again.
		if (Ldialog != null && isLogin) {
			Ldialog.dismiss();
			isLogin = false;
		}
		super.onStop();
	}
	
	/**
	 * getData receives the PageDataInfo.LoginInfo from password login, typed as Object.
	 */
	public interface OnInfoDataListener {
		public void getData(Object resp);
	}
}

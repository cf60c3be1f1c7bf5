/*
 * Builds a registration screen in code and runs sign-up against the server. A phone number, SMS
 * verification code and password, or a user name and password, are posted on worker threads, and
 * the replies come back to the UI thread through mHandler. A successful reply writes the session
 * into Configure, saves it and hands over to a follow-up profile page loaded through PageLoader.
 * The WeChat, QQ and Weibo buttons start third-party logins through ShareCore, and the results
 * reach setinfo, which stores the session and chooses the next page. The event listener is added
 * when the view is built and removed in onClose.
 */
package com.gardenix.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.share.ShareCore;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPage extends BasePage {
	private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	
	private TextView title;
	private ProgressDialog mProgressDialog;
	/**
	 * Created while the page is being built, so it is bound to that thread's looper. Worker
	 * threads post server replies through it so that dialogs, toasts and views are changed on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private EditText mPhoneNumInput;
	private EditText mVerificationCodeInput;
	private EditText mPasswordInput;
	private ImageButton mBackBtn;
	private TextView mVerificationcodeTx;
	private TextView mOkBtn;
	private TextView acceptxieyi;
	private OnLoginListener mOnLoginListener;
	private ImageView showPa;
	/**
	 * True while the password is masked. Each tap on showPa flips it together with the
	 * transformation method and the eye icon.
	 */
	private boolean flag = true;
	/**
	 * Holds the result of score.registerWeiXin from the WeChat button. onResume exchanges mCode
	 * for a token only when this is true.
	 */
	private boolean mRegisterResult;
	/**
	 * Public and static, so it can be set from outside this instance. onResume treats a non-empty
	 * value as a WeChat authorization code.
	 */
	public static String mCode;
	/**
	 * Loading dialog shown while a third-party authorization screen opens. onStop dismisses it
	 * when isLogin is set.
	 */
	private ProgressDialog Ldialog;
	/**
	 * Shown by onResume while the WeChat code is exchanged. setinfo and onClose dismiss it.
	 */
	private ProgressDialog WeixinProgressDialog;
	/**
	 * phoneNum and verityCode are stored by checkVerityCode after the server accepts the code, and
	 * onInputPasswordOk passes them on to register together with mPSW.
	 */
	private String phoneNum;
	private String verityCode;
	private String mPSW;
	/**
	 * Set from a successful registration reply and passed to the profile page by onVerifyOk02, so
	 * it must be assigned before that call.
	 */
	private String mUserId;
	
	/**
	 * Shared ShareCore instance that runs the QQ, Weibo and WeChat authorizations and receives
	 * forwarded activity results.
	 */
	ShareCore score = ShareCore.getInstance(getContext());	// 第三方登陆注册
	Context mContext;
	/**
	 * When true, the register button reads the phone field as a user name and calls registerByUser
	 * with no verification code. When false, it takes the phone, code and password path.
	 */
	boolean userNameRegister = false;
	/**
	 * Set whenever a third-party loading dialog is shown, so that onStop knows Ldialog is still
	 * open.
	 */
	boolean isLogin = false;
	/**
	 * WeChat API handle. It is used to check that the app is installed and is passed to
	 * score.registerWeiXin.
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
	private TextView qq;
	private TextView weixin;
	private TextView weibo;

	/**
	 * Field initializers, including mOnClickListener, mOnEventListener and mtimer, run after
	 * super(context) and before this body. That is why initView can wire them and why getContext()
	 * already works for score and api.
	 */
	public RegisterPage(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Builds the view tree by hand: a title bar with the back button, then a ScrollView holding
	 * the input rows, the register button, the agreement line and the third-party row. It ends by
	 * attaching statistics and registering the event listener.
	 */
	private void initView(Context context) {
		mContext = context;
		this.setBackgroundColor(Color.WHITE);
		
		LinearLayout llayout = new LinearLayout(context);
		// A tap on empty background closes the soft keyboard. The cast requires the view's context
		// to be an Activity.
		llayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity) v.getContext());
			}
		});
		llayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		this.addView(llayout, rl_lp);

		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, WC);
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundColor(0xff96a8d0);
		llayout.addView(rLayout, ll_lp);

		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		// The back button goes through mOnClickListener, which calls onBackPressed on the hosting
		// Activity.
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		mBackBtn.setOnClickListener(mOnClickListener);
		rLayout.addView(mBackBtn, rl_lp1);

		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(1, 18);
		title.setText("注册");
		rLayout.addView(title, rl_lp2);
		// 消费标题的长按事件
		title.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// A height of 1 with weight 1 makes the ScrollView take all the vertical space left under
		// the title bar.
		ScrollView scrollView = new ScrollView(context);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, 1);
		ll_lp1.weight = 1;
		llayout.addView(scrollView, ll_lp1);
		
		// The scrolling content also hides the keyboard on a background tap, because taps there do
		// not reach llayout.
		LinearLayout llayout_ = new LinearLayout(context);
		llayout_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity) v.getContext());
			}
		});
		
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
		llayout_.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(llayout_, fl_lp);
		
		
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		llayout_.addView(topLayout,ll_lp2);	
		
		LinearLayout edLayout = new LinearLayout(context);
		edLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp3.topMargin = Utils.getRealPixel(90);
		ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		topLayout.addView(edLayout, ll_lp3);	
		
		// Each input row is 650 by 90 units passed through Utils.getRealPixel. A 1-pixel light
		// grey line separates the rows.
		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp4.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout phLayout = new LinearLayout(context);
		phLayout.setOrientation(LinearLayout.HORIZONTAL);
		phLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(phLayout, ll_lp4);
		
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
		ImageView phoneImage = new ImageView(context);
		ll_lp5.gravity = Gravity.CENTER_VERTICAL;
		phoneImage.setImageResource(R.drawable.login_phone_icon);
		phLayout.addView(phoneImage,ll_lp5);	
		
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp6.leftMargin = Utils.getRealPixel(8);
		ll_lp6.gravity = Gravity.CENTER_VERTICAL;
		TextView phTv = new TextView(context);
		phTv.setTextSize(1, 14);
		phTv.setTextColor(0xff333333);
		// The country code is fixed text. register stores zone 86 to match it.
		phTv.setText("+86");
		
		phLayout.addView(phTv,ll_lp6);	
		
		LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp7.leftMargin = Utils.getRealPixel(30);
		ll_lp7.gravity = Gravity.CENTER_VERTICAL;
		ll_lp7.weight = 1;
		mPhoneNumInput = new EditText(context);
		mPhoneNumInput.setBackgroundDrawable(null);
		mPhoneNumInput.setTextSize(1, 16);
		mPhoneNumInput.setTextColor(0xff333333);
		mPhoneNumInput.setHintTextColor(0xffaaaaaa);
		mPhoneNumInput.setSingleLine();
		mPhoneNumInput.setHint("手机号");
		// Numeric keyboard only. Spaces that reach the text anyway are stripped in the click
		// handler.
		mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phLayout.addView(mPhoneNumInput,ll_lp7);	
		
		LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view1 = new ImageView(context);
		view1.setBackgroundColor(0xffededed);
		edLayout.addView(view1,ll_lp8);	
		
		LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp9.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout paLayout = new LinearLayout(context);
		paLayout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.setBackgroundResource(R.drawable.login_vercode_edit);
		edLayout.addView(paLayout, ll_lp9);
		
		LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
		ImageView passImage = new ImageView(context);
		ll_lp10.gravity = Gravity.CENTER_VERTICAL;
		passImage.setImageResource(R.drawable.verification_code_icon);
		paLayout.addView(passImage,ll_lp10);	
		
		LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp11.leftMargin = Utils.getRealPixel(82);
		ll_lp11.gravity = Gravity.CENTER_VERTICAL;
		ll_lp11.weight = 1;
		mVerificationCodeInput = new EditText(context);
		mVerificationCodeInput.setBackgroundDrawable(null);
		mVerificationCodeInput.setTextSize(1, 16);
		mVerificationCodeInput.setTextColor(0xff333333);
		mVerificationCodeInput.setHintTextColor(0xffaaaaaa);
		mVerificationCodeInput.setSingleLine();
		mVerificationCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Numeric and capped at six characters by the LengthFilter, so longer pastes are cut to
		// six.
		mVerificationCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		mVerificationCodeInput.setHint("验证码");
		paLayout.addView(mVerificationCodeInput,ll_lp11);	
		
		LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(Utils.getRealPixel(174), WC);
		ll_lp12.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.addView(layout, ll_lp12);
		
		LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp13.gravity = Gravity.CENTER_VERTICAL;
		ImageView view = new ImageView(context);
		view.setBackgroundResource(R.drawable.login_vertical_line);
		layout.addView(view,ll_lp13);	
		
		LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp14.gravity = Gravity.CENTER;
		ll_lp14.weight=1;
		// Also serves as the countdown display. mtimer rewrites its text, colour and boldness, and
		// the click handler ignores it until isTimerDone is true again.
		mVerificationcodeTx = new TextView(context);
		mVerificationcodeTx.setGravity(Gravity.CENTER);
		TextPaint tp = mVerificationcodeTx.getPaint();
		tp.setFakeBoldText(true);
		mVerificationcodeTx.setText("获取验证码");
		mVerificationcodeTx.setTextColor(0xff96a8d0);
		mVerificationcodeTx.setTextSize(1, 14);
		mVerificationcodeTx.setOnClickListener(mOnClickListener);
		layout.addView(mVerificationcodeTx,ll_lp14);	
		
		LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp15.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view2 = new ImageView(context);
		view2.setBackgroundColor(0xffededed);
		edLayout.addView(view2,ll_lp15);	
		
		LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp16.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout paLayout1 = new LinearLayout(context);
		paLayout1.setOrientation(LinearLayout.HORIZONTAL);
		paLayout1.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(paLayout1, ll_lp16);
		
		LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(WC, WC);
		ImageView passImage1 = new ImageView(context);
		ll_lp17.gravity = Gravity.CENTER_VERTICAL;
		passImage1.setImageResource(R.drawable.login_password_icon);
		paLayout1.addView(passImage1,ll_lp17);	
		
		LinearLayout.LayoutParams ll_lp18 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp18.leftMargin = Utils.getRealPixel(82);
		ll_lp18.gravity = Gravity.CENTER_VERTICAL;
		ll_lp18.weight = 1;
		mPasswordInput = new EditText(context);
		mPasswordInput.setBackgroundDrawable(null);
		mPasswordInput.setTextSize(1, 16);
		mPasswordInput.setTextColor(0xff333333);
		mPasswordInput.setHintTextColor(0xffaaaaaa);
		mPasswordInput.setSingleLine();
		mPasswordInput.setHint("密码");
		// Starts masked. showPa later switches only the transformation method, so the input type
		// stays a password type.
		mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		paLayout1.addView(mPasswordInput,ll_lp18);	
		
		LinearLayout.LayoutParams ll_lp19 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp19.gravity = Gravity.CENTER_VERTICAL;
		// Eye icon that toggles password visibility through mOnClickListener, using flag to track
		// the current state.
		showPa = new ImageView(context);
		showPa.setImageResource(R.drawable.login_shwo_pass_icon);
		showPa.setOnClickListener(mOnClickListener);
		paLayout1.addView(showPa,ll_lp19);	
		
		LinearLayout.LayoutParams ll_lp20 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp20.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view3 = new ImageView(context);
		view3.setBackgroundColor(0xffededed);
		edLayout.addView(view3,ll_lp20);	
		
		// Keeps the register button in step with the password field. A non-empty password enables
		// it with the active background and white text; an empty one disables it and greys it out.
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mOkBtn != null) {
					if (mPasswordInput.getText().toString().length() > 0) {
						mOkBtn.setEnabled(true);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
						mOkBtn.setTextColor(0xffffffff);
					} else {
						mOkBtn.setEnabled(false);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
						mOkBtn.setTextColor(0xffdadada);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		LinearLayout.LayoutParams ll_lp21 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		ll_lp21.topMargin = Utils.getRealPixel(90);
		ll_lp21.gravity = Gravity.CENTER_HORIZONTAL;
		// Starts disabled. The watchers enable it, and the click handler still checks each field
		// because the enabled state reflects only the last field that changed.
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);
		mOkBtn.setText("立即注册");
		mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
		mOkBtn.setTextColor(0xffdadada);
		mOkBtn.setTextSize(1, 16);
		mOkBtn.setEnabled(false);
		mOkBtn.setOnClickListener(mOnClickListener);
		topLayout.addView(mOkBtn,ll_lp21);	

		LinearLayout.LayoutParams ll_lp22 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp22.topMargin = Utils.getRealPixel(40);
		ll_lp22.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setOnClickListener(mOnClickListener);
		topLayout.addView(layout1, ll_lp22);
		
		LinearLayout.LayoutParams ll_lp23 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp23.gravity = Gravity.CENTER_HORIZONTAL;
		TextView accept = new TextView(context);
		accept.setTextSize(1, 12);
		accept.setTextColor(0xffcccccc);
		accept.setText("注册即表示同意");
		layout1.addView(accept,ll_lp23);	
		
		LinearLayout.LayoutParams ll_lp24 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp24.gravity = Gravity.CENTER_HORIZONTAL;
		acceptxieyi = new TextView(context);
		acceptxieyi.setTextSize(1, 12);
		acceptxieyi.setTextColor(0xff899dca);
		// The agreement title is built from the app_name string resource and wrapped in book-title
		// brackets.
		acceptxieyi.setText("《" + getResources().getString(R.string.app_name) + "用户协议》");
		acceptxieyi.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// A tap here opens the user agreement through the click handler.
		acceptxieyi.setOnClickListener(mOnClickListener);
		layout1.addView(acceptxieyi,ll_lp24);	
		
		/**
		 * 第三方登录
		 */
		LinearLayout.LayoutParams ll_lp25 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(240));
		ll_lp25.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp25.topMargin = Utils.getRealPixel2(180);
		LinearLayout bomLayout = new LinearLayout(context);
		bomLayout.setOrientation(LinearLayout.VERTICAL);
		// Visible only when Configure.getShowThirdPartyLogin() is true. Otherwise it is INVISIBLE,
		// which keeps its space in any layout that holds it.
		bomLayout.setVisibility(Configure.getShowThirdPartyLogin() ? View.VISIBLE : View.INVISIBLE);
		
		LinearLayout.LayoutParams ll_lp26 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp26.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout thrLayout = new LinearLayout(context);
		thrLayout.setOrientation(LinearLayout.HORIZONTAL);
		thrLayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
		bomLayout.addView(thrLayout,ll_lp26);	
		
		LinearLayout.LayoutParams ll_lp27 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp27.weight =1;
		ll_lp27.gravity = Gravity.CENTER_VERTICAL;
		ImageView view4 = new ImageView(context);
		view4.setImageResource(R.drawable.three_login_line);
		thrLayout.addView(view4,ll_lp27);	
		
		LinearLayout.LayoutParams ll_lp28 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp28.gravity = Gravity.CENTER_VERTICAL;
		TextView thLoginTv = new TextView(context);
		thLoginTv.setText("第三方账号直接登录");
		thLoginTv.setTextSize(1, 12);	
		thLoginTv.setTextColor(0xffcdcdcd);
		thLoginTv.setGravity(Gravity.CENTER);
		thrLayout.addView(thLoginTv,ll_lp28);	
		
		LinearLayout.LayoutParams ll_lp29 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp29.weight =1;
		ll_lp29.gravity = Gravity.CENTER_VERTICAL;
		ImageView view5 = new ImageView(context);
		view5.setImageResource(R.drawable.three_login_line);
		thrLayout.addView(view5,ll_lp29);	
		
		LinearLayout.LayoutParams ll_lp30 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp30.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp30.topMargin = Utils.getRealPixel(80);
		LinearLayout thLayout = new LinearLayout(context);
		thLayout.setOrientation(LinearLayout.HORIZONTAL);
		bomLayout.addView(thLayout, ll_lp30);
		
		LinearLayout.LayoutParams ll_lp31 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp31.gravity = Gravity.CENTER_VERTICAL;
		// The three provider icons are TextViews whose backgrounds are selectors. mOnClickListener
		// tells them apart by reference.
		qq = new TextView(context);
		qq.setBackgroundResource(R.drawable.qq_login_selector);
		qq.setOnClickListener(mOnClickListener);
		thLayout.addView(qq,ll_lp31);	
		
		LinearLayout.LayoutParams ll_lp32 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp32.gravity = Gravity.CENTER_VERTICAL;
		ll_lp32.leftMargin =Utils.getRealPixel(74);
		weixin = new TextView(context);
		weixin.setBackgroundResource(R.drawable.weixin_login_selector);
		weixin.setOnClickListener(mOnClickListener);
		thLayout.addView(weixin,ll_lp32);	
		
		LinearLayout.LayoutParams ll_lp33 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp33.gravity = Gravity.CENTER_VERTICAL;
		ll_lp33.leftMargin =Utils.getRealPixel(74);
		weibo = new TextView(context);
		weibo.setBackgroundResource(R.drawable.weibo_login_selector);
		weibo.setOnClickListener(mOnClickListener);
		thLayout.addView(weibo,ll_lp33);	
		
		// Enables the button from the code field alone. Unlike the password watchers, it leaves
		// the background and text colour as they are, so the enabled state follows whichever field
		// changed last.
		mVerificationCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mOkBtn != null) {
					if (mVerificationCodeInput.getText().toString().length() > 0) {
						mOkBtn.setEnabled(true);
					} else {
						mOkBtn.setEnabled(false);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Applies the same password check as the first watcher. Both set identical state on every
		// change, so their order has no effect on the result.
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mOkBtn != null) {
					if (mPasswordInput.getText().toString().length() > 0) {
						mOkBtn.setEnabled(true);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
						mOkBtn.setTextColor(0xffffffff);
					} else {
						mOkBtn.setEnabled(false);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
						mOkBtn.setTextColor(0xffdadada);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Attaches an empty statistics descriptor, then registers mOnEventListener. onClose
		// removes the listener again.
		setTongJiInfo(new TongjiModeInfo());
		InitEvent();
	}
	
	private void InitEvent() {
		Event.addListener(mOnEventListener);
	}
	
	/**
	 * Builds a StateListDrawable whose entries are matched in the order added. Enabled and checked
	 * gives idChecked; enabled alone gives idNormal; the empty state set catches everything else,
	 * including disabled, with idNormal. An id of -1 yields a null drawable for that state.
	 */
	public StateListDrawable newSelector(Context context,int idNormal, int idChecked) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable checked = idChecked == -1 ? null : context.getResources().getDrawable(idChecked);
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_checked }, checked);
		bg.addState(new int[] { android.R.attr.state_enabled}, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}
	/**
	 * Single dispatcher for every clickable view on the page. The first chain handles back,
	 * register, code request, agreement and password toggle; the provider buttons are checked by
	 * separate if statements after it.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity)getContext()).onBackPressed();
			} else if (v == mOkBtn) {
				// User-name path: only a non-empty name and password are required, and no
				// verification code is sent.
				if (userNameRegister) {
					String str = mPhoneNumInput.getText().toString();
					// Trims the ends and removes inner spaces, so " 138 0013 " becomes "1380013".
					// A value that is only spaces becomes empty and is rejected.
					str = str.trim().replace(" ", "");
					if (str.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写用户名", 0, 0);
						return;
					}
					
					String pwd = mPasswordInput.getText().toString();
					if (TextUtils.isEmpty(pwd)) {
						DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
						return;
					}
					registerByUser(str, pwd);
				} else {
					String str = mPhoneNumInput.getText().toString();
					str = str.trim().replace(" ", "");
					if (str.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
						return;
					}
					
					// The local named pwd here holds the verification code. register receives it
					// as vcode and the password field as pwd.
					String pwd = mVerificationCodeInput.getText().toString();
					if (TextUtils.isEmpty(pwd)) {
						DialogUtils.showToast(getContext(), "请填写验证码", 0, 0);
						return;
					}
					
					String password = mPasswordInput.getText().toString();
					if (TextUtils.isEmpty(password)) {
						DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
						return;
					}
					
					// The checks run in the order phone, code, password, and each failure shows
					// its own toast and returns before any network call.
					register("mobile", str, password, pwd);
				}
			} else if(v == mVerificationcodeTx){
				// 屏蔽连续获取
				if (isTimerDone) {
					String str = mPhoneNumInput.getText().toString();
					str = str.trim().replace(" ", "");
					if (str.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
						return;
					}
					// Cleared before the request, so further taps do nothing until mtimer finishes
					// or getVerityCode reports a failure.
					isTimerDone = false;
					getVerityCode(str);
				}
			}else if (v == acceptxieyi) {
				// Hides the keyboard, then opens the agreement through XAlien.main.openLink as an
				// inner_web link carrying showtitle=1.
				Utils.hideInput((Activity)getContext());
				Link link = new Link();
				link.url = "http://wap.example/index.php?r=index/userProtocol";
				link.type = "inner_web";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("showtitle", "1");
				link.values = map;
				XAlien.main.openLink(link);
				
			}  else if (v == showPa) {
				// When flag is true the password is masked, so this reveals it and shows the
				// "shown" icon. Otherwise it masks the password again.
				if(flag){
					mPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_has_shwoed_pass);
				}else{
					mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				flag = !flag;
				mPasswordInput.postInvalidate();
                // setTransformationMethod puts the cursor back at the start of the text. Setting
                // the selection to the text length moves it to the end, so typing continues after
                // the last character.
                Editable editable = mPasswordInput.getText();
                CharSequence charSequence = editable;  
                if(charSequence instanceof Spannable){  
                    Spannable spanText = (Spannable)charSequence;  
                    Selection.setSelection(spanText, charSequence.length());  
                    //将光标定位到此字符串末尾  
                }  
			}
			// Provider handling: each branch records a usage count, starts authorization through
			// score, shows a cancelable loading dialog and sets isLogin.
			if(v == weixin){
				TongJi.add_using_count_id(R.integer.注册页_微信登录);
				// When the app is missing, only a toast is shown and the method returns before any
				// dialog or isLogin is set.
				if (!api.isWXAppInstalled()) {
					DialogUtils.showToast(mContext, "没有安装微信客户端", 0, 0);
					return;
				}
				// The returned flag is kept for onResume. Coming back to this page with mCode
				// filled in triggers the token exchange.
				mRegisterResult = score.registerWeiXin(api);
				Ldialog = new ProgressDialog(getContext());
				Ldialog.setMessage("正在加载微信授权登录页...");
				Ldialog.setCancelable(true);
				Ldialog.show();
				// isLogin lets onStop close Ldialog once another screen covers this page.
				isLogin = true;
			}
			if(v == qq){
				TongJi.add_using_count_id(R.integer.注册页_qq登录);
				// QQ follows the same pattern as WeChat: check the install, call score.LoginQQ,
				// then show the dialog.
				if(!score.isQQAppInstalled(mContext)){
					DialogUtils.showToast(mContext, "没有安装QQ客户端", 0, 0);
					return;
				}
				score.LoginQQ();
				Ldialog = new ProgressDialog(getContext());
				Ldialog.setMessage("正在加载QQ授权登录页...");
				Ldialog.setCancelable(true);
				Ldialog.show();
				isLogin = true;
			}
			// Weibo has no install check. The bind listener is set before bindSina so the callback
			// is already in place when authorization returns.
			if(v == weibo){
				TongJi.add_using_count_id(R.integer.注册页_微信登录);
				Ldialog = new ProgressDialog(getContext());
				Ldialog.setMessage("正在加载新浪微博授权登录页...");
				Ldialog.setCancelable(true);
				Ldialog.show();
				isLogin = true;
				score.setOnBindListener(new ShareCore.OnBindListener() {
					@Override
					public void onCancel(int type) {

					}

					@Override
					public void onBind(int type, final String uid, final String token, final String tokenSecret, final String expiresIn, String name, String nick) {
						// 2: 新浪微博
						if (type == 2) {
							Log.d("cgfstag", "sina uid" + uid);
							// Any earlier progress dialog is closed before a new one replaces
							// mProgressDialog, so the field never keeps a stale dialog open.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialog.show();
							// Sends the Weibo uid as openid, together with the access token, to
							// ServiceUtils.Sinalogin on a worker thread, so the network call stays
							// off the UI thread.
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
									// Back on the handler's thread: closes the spinner, counts the
									// login, lets setinfo store or reject the result, then records
									// login type 4 and saves the config.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
												mProgressDialog = null;
											}
											TongJi.add_using_count_id(R.integer.登录页_微博登录);
											setinfo(info);
											Configure.setstrLoginType("4");
											Configure.saveConfig(mContext);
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
	};
	
	/**
	 * Routes the WX_GET_INFO and QQ_GET_INFO events to setinfo. Both are expected to carry a
	 * WXLoginInfo, or null, in args[0].
	 */
	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] args) {
			
			if (eventId == EventId.WX_GET_INFO) {
				// args[0] is read without a length check, so these events must carry at least one
				// argument. A null argument reaches setinfo as null and produces the
				// network-failure toast.
				if(args[0] != null){
					setinfo((PageDataInfo.WXLoginInfo) args[0]);
				}else{
					setinfo(null);
				}
			}
			if (eventId == EventId.QQ_GET_INFO) {
				if(args[0] != null){
					setinfo((PageDataInfo.WXLoginInfo) args[0]);
				}else{
					setinfo(null);
				}
			}
			
		}
	};
	
	/**
	 * Finishes a third-party login. On a valid reply it writes the session into Configure, saves
	 * it, closes this page and then opens a profile page, a tag page or the login listener.
	 * Otherwise it shows a toast.
	 */
	void setinfo(PageDataInfo.WXLoginInfo info){
		System.out.println("---进来啦");
		// Closes the WeChat exchange dialog whatever the outcome, so a failed reply does not leave
		// it spinning.
		if (WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
		if (info != null) {
			// Success requires code 0 plus a non-empty access_token and refresh_token. Any other
			// combination falls to the failure toast below.
			if (info.code == 0
					&& info.access_token != null && info.access_token.length() > 0
					&& info.refresh_token != null && info.refresh_token.length() > 0) {
				Configure.setLoginUid(String.valueOf(info.user_id));
				Configure.setLoginToken(info.access_token);
				Configure.setRefreshToken(info.refresh_token);
				Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
				// Missing nickname, avatar, phone and zone are stored as empty strings. Because
				// the info object is changed in place, the profile page below also receives these
				// empty values.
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
				// The rule is written only when non-empty, so an empty rule leaves any previously
				// stored rule unchanged.
				if (!TextUtils.isEmpty(info.rule)) {
					Configure.setUserRule(info.rule);
				}
				//初始化个人权限
				UserPermissionManager.updatePermissionList(info.mPermissionList);
				Configure.saveConfig(getContext());
				
				// This page closes before any follow-up page opens, whichever branch below is
				// taken.
				XAlien.main.closePopupPage(RegisterPage.this);
				
				// The first matching branch wins. For example, is_first_login 0, p_flag "1" and
				// t_flag "0" skip the first two branches and open page 1280018 as step 2 of 2.
				// With p_flag "1" and t_flag "1", only the listener is called.
				if (info.is_first_login == 1) {
					// Only a first login closes every popup before opening page 1280016 with the
					// profile fields from the reply.
					XAlien.main.closeAllPopupPage();
					IPage page = PageLoader.loadPage(1280016, getContext());
					page.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				} else if ("0".equals(info.p_flag)) {
					System.out.println("进入完善个人信息页面");
					IPage page = PageLoader.loadPage(1280016, getContext());
					page.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar, info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				} else if ("1".equals(info.p_flag) && "0".equals(info.t_flag)) {
					System.out.println("进入选择Tag页面");
					IPage page = PageLoader.loadPage(1280018, getContext());
					// Reads the uid that was just stored from info.user_id above.
					page.callMethod("setRegisterUserId", Configure.getLoginUid());
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 2, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				} else if (mOnLoginListener != null) {
					Configure.setLoginTarget("login");
					Configure.saveConfig(getContext());
					mOnLoginListener.onLogin();
				}
			} else {
				// Uses the server's message when one is present, otherwise a generic login-failure
				// text.
				String str = "登录失败";
				if (info.msg != null && info.msg.length() > 0) {
					str = info.msg;
				}
				DialogUtils.showToast(getContext(), str, 0, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
		}
	}

	/**
	 * Checks a phone and code pair with the server on a worker thread behind a spinner. Codes 1
	 * and 2 count as accepted, which opens the profile step; anything else shows the server
	 * message or a default.
	 */
	private void checkVerityCode(final String phone, final String vcode) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("phone", phone);
					postJson.put("verify_code", vcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final PageDataInfo.ResultMessage info = ServiceUtils.checkVerityCode(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (info != null) {
							String str = "注册失败";
							if (info.code == 1 || info.code == 2) {
								onVerifyOk02();
																
								// Stored after onVerifyOk02 has already opened the next page, for
								// later use by onInputPasswordOk.
								phoneNum = phone;
								verityCode = vcode;
								
							} else {
								if (info.msg != null && info.msg.length() > 0) {
									str = info.msg;
								}
								DialogUtils.showToast(getContext(), str, 0, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "注册失败，网络异常", 0, 0);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Pops up InputPasswordPage. When it returns a password, the password is kept in mPSW and
	 * registration runs with the stored phoneNum and verityCode.
	 */
	private void onVerifyOk() {
		InputPasswordPage page = new InputPasswordPage(getContext());
		page.setOnGetPasswordListener(new InputPasswordPage.OnGetPasswordListener() {
			@Override
			public void onGetPass(String psw) {
				mPSW = psw;
				onInputPasswordOk();
			}
		});
		XAlien.main.popupPage(page);
	}
	
	/**
	 * Counts the step, closes this page and opens page 1280016 as step 1 of 2. It passes mUserId
	 * and six empty profile strings, so mUserId must already be set, which register and
	 * registerByUser do just before calling here.
	 */
	private void onVerifyOk02() {
		TongJi.add_using_count_id(R.integer.注册页_下一步操作);
		XAlien.main.closePopupPage(RegisterPage.this);
		IPage page = PageLoader.loadPage(1280016, getContext());
		page.callMethod("setRegisterUserId", mUserId, "", "", "", "", "", "");
		page.callMethod("setOnLoginListener", mOnLoginListener);
		page.callMethod("setStep", 1, 2);
		page.callMethod("allowClose", true);
		XAlien.main.popupPage(page, true);
	}
	
	/**
	 * Calls register with the phone and code kept by checkVerityCode and the password from
	 * InputPasswordPage.
	 */
	private void onInputPasswordOk() {
		register("mobile", phoneNum, mPSW, verityCode);
	}
	
	/**
	 * A 60-second countdown with one tick per second, started only after a code is sent
	 * successfully. It locks the code button and shows the remaining seconds on it.
	 */
	private CountDownTimer mtimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Held false on every tick, so taps on the code button are ignored for the whole
			// countdown.
			isTimerDone = false;
			TextPaint tp = mVerificationcodeTx.getPaint();   
			tp.setFakeBoldText(false);
			mVerificationcodeTx.setTextColor(0xff666666);  
			// Integer division drops the fraction. For example, 42500 ms left shows "42s".
			mVerificationcodeTx.setText(millisUntilFinished/1000 +"s");
		}

		@Override
		public void onFinish() {
			// Re-enables requests and restores the bold blue prompt text.
			isTimerDone = true;
			TextPaint tp = mVerificationcodeTx.getPaint();   
			tp.setFakeBoldText(true);  
			mVerificationcodeTx.setTextColor(0xff96a8d0);  
			mVerificationcodeTx.setText("获取验证码");
		}
	};
	
	/**
	 * Starts true so the first tap on the code button is accepted.
	 */
	private boolean isTimerDone = true;
	/**
	 * Requests an SMS code for the phone on a worker thread and handles the reply on the handler's
	 * thread. Code 0 starts the countdown; any other result, or no reply, sets the label to retry
	 * and re-enables the button.
	 */
	private void getVerityCode(final String phone){
		mVerificationcodeTx.setText("正在获取...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.ResultMessage info = ServiceUtils.getVerityCodeVerSns(postJson);
				mHandler.post(new Runnable() {						
					@Override
					public void run() {
						if (info != null) {
							String str = "获取验证码失败";
							// Code 0 means the SMS was sent. The server's message replaces the
							// default text when present, and the toast uses a different last
							// argument from the error toasts.
							if (info.code == 0) {
								str = "验证码发送成功";
								if (info.msg != null && info.msg.length() > 0) {
									str = info.msg;
								}
								DialogUtils.showToast(getContext(), str, 0, 1);
							}else if (info.code == 10010) {
								Utils.hideInput((Activity)getContext());
								final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
								dialog.setText("这个号码已经注册过了\n\n你可以选择", 16, "", 0);							
								dialog.setPositiveButton("登录", new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Reads the phone field again at tap time, so an edit made
										// after the request is what the login page receives.
										String phoneNum = mPhoneNumInput.getText().toString();
										IPage mPage = PageLoader.loadPage(1280003, getContext());
										mPage.callMethod("setOnLoginListener", mOnLoginListener);
										mPage.callMethod("allowOnback");
										mPage.callMethod("setPhoneNum", phoneNum);
										XAlien.main.popupPage(mPage);
										
										// The login page is popped up first, and this page is
										// closed after it.
										XAlien.main.closePopupPage(RegisterPage.this);
										dialog.dismiss();
									}
								});
								dialog.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});						
								dialog.show();
							}else {
								if (info.msg != null && info.msg.length() > 0) {
									str = info.msg;
								}
								DialogUtils.showToast(getContext(), str, 0, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "获取验证码失败，网络异常", 0, 0);
						}
						// Only a successful send starts the countdown. Every other outcome resets
						// the label and isTimerDone right away.
						if (info != null && info.code == 0) {							
							mtimer.start();
						}else {
							mVerificationcodeTx.setText("重新获取");
							isTimerDone = true;
						}
					}
				});
			}				
		}).start();		
	}
	
	/**
	 * Registers by phone on a worker thread behind a spinner and handles the reply on the
	 * handler's thread. Success stores the session and moves to the profile step, code 10007
	 * offers login instead, and anything else shows a toast.
	 */
	private void register(final String regType, final String phone, final String pwd, final String vcode) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();	
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// The body carries reg_type, mobile, verify_code and pwd, and is sent to
					// ServiceUtils.mobileRegisterVerSns.
					postJson.put("reg_type", regType);
					postJson.put("mobile", phone);
					postJson.put("verify_code", vcode);
					postJson.put("pwd", pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final PageDataInfo.LoginInfo info = ServiceUtils.mobileRegisterVerSns(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (info != null) {
							String str = "注册失败";
							// Success requires code 0 and a non-empty userId, token and
							// refreshToken. A reply with code 0 that lacks any of them is shown as
							// a failure.
							if (info.code == 0 && info.userId != null && info.userId.length() > 0 && info.token != null
									&& info.token.length() > 0 && info.refreshToken != null && info.refreshToken.length() > 0) {
								mUserId = info.userId;

								Configure.setLoginUid(info.userId);
								Configure.setLoginToken(info.token);
								Configure.setRefreshToken(info.refreshToken);
								// A missing expiry is stored as empty, a missing nickname falls
								// back to the user id, and a missing icon is stored as empty.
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
								Configure.setUserIcon(info.icon);
								// The phone comes from the argument rather than the reply, and
								// zone 86 matches the fixed prefix shown in the form.
								Configure.setLoginPhoneNum(phone);
								Configure.setZoneNum("86");
								Configure.setUserSig(info.sig);
								Configure.setAccountType(info.acctype);
								Configure.setAppid(info.appid);
								Configure.setAppid3rd(info.appid3rd);
								Configure.saveConfig(getContext());
								onVerifyOk02();
							} else if (info.code == 10007) {
								Utils.hideInput((Activity)getContext());
								final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
								dialog.setText("这个号码已经注册过了\n\n你可以选择", 16, "", 0);
								
								dialog.setPositiveButton("登录", new OnClickListener() {
									@Override
									public void onClick(View v) {
										String phoneNum = mPhoneNumInput.getText().toString();
										IPage mPage = PageLoader.loadPage(1280003, getContext());
										mPage.callMethod("setOnLoginListener", mOnLoginListener);
										mPage.callMethod("allowOnback");
										mPage.callMethod("setPhoneNum", phoneNum);
										XAlien.main.popupPage(mPage);
										
										XAlien.main.closePopupPage(RegisterPage.this);
										dialog.dismiss();
									}
								});
								
								dialog.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								dialog.show();
							} else {
								if (info.msg != null && info.msg.length() > 0) {
									str = info.msg;
								}
								DialogUtils.showToast(getContext(), str, 0, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "注册失败，网络异常", 0, 0);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Registers by user name through the same service call as phone registration, with reg_type
	 * "name" and no verification code. The reply is handled the same way as in register.
	 */
	private void registerByUser(final String userName, final String pwd) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("reg_type", "name");
					postJson.put("user_name", userName);
					postJson.put("pwd", pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				final PageDataInfo.LoginInfo info = ServiceUtils.mobileRegisterVerSns(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (info != null) {
							String str = "注册失败";
							if (info.code == 0 && info.userId != null && info.userId.length() > 0 && info.token != null
									&& info.token.length() > 0 && info.refreshToken != null && info.refreshToken.length() > 0) {
								mUserId = info.userId;
								
								Configure.setLoginUid(info.userId);
								Configure.setLoginToken(info.token);
								Configure.setRefreshToken(info.refreshToken);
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
								Configure.setUserIcon(info.icon);
								// The name path stores no phone or zone, and it sets login type 1
								// before saving.
								Configure.setUserSig(info.sig);
								Configure.setAccountType(info.acctype);
								Configure.setAppid(info.appid);
								Configure.setAppid3rd(info.appid3rd);
								Configure.setstrLoginType("1");
								Configure.saveConfig(getContext());
								onVerifyOk02();
							} else if (info.code == 10007) {
								Utils.hideInput((Activity)getContext());
								final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
								dialog.setText("这个号码已经注册过了\n\n你可以选择", 16, "", 0);
								
								dialog.setPositiveButton("登录", new OnClickListener() {
									@Override
									public void onClick(View v) {
										String phoneNum = mPhoneNumInput.getText().toString();
										IPage mPage = PageLoader.loadPage(1280003, getContext());
										mPage.callMethod("setOnLoginListener", mOnLoginListener);
										mPage.callMethod("allowOnback");
										mPage.callMethod("setPhoneNum", phoneNum);
										XAlien.main.popupPage(mPage);
										
										XAlien.main.closePopupPage(RegisterPage.this);
										dialog.dismiss();
									}
								});
								
								dialog.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								dialog.show();
							} else {
								if (info.msg != null && info.msg.length() > 0) {
									str = info.msg;
								}
								DialogUtils.showToast(getContext(), str, 0, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "注册失败，网络异常", 0, 0);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The listener is passed to every follow-up page and called by setinfo's last branch, so it
	 * should be set before a login or registration finishes.
	 */
	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
		Utils.hideInput((Activity)getContext());
		if (WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
		if (mOnEventListener != null) {
			Event.removeListener(mOnEventListener);
		}
	}

	@Override
	public void onResume() {
		if (mRegisterResult) {
			System.out.println("注册完成");
			if (mCode != null && mCode.length() > 0) {
				System.out.println("mCode->" + mCode);
				WeixinProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
				WeixinProgressDialog.show();
				score.getAccessTokenAndOpenid(mCode);
			}
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Closes the third-party loading dialog once another screen covers this page, then clears
		// isLogin so a later stop does not repeat it.
		if (Ldialog != null && isLogin) {
			Ldialog.dismiss();
			isLogin = false;
		}
		super.onStop();
	}
}

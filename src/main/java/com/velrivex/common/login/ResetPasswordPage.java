/*
 * Builds and runs a password reset screen where the user enters a phone number, requests an SMS
 * verification code and submits a new password. Three flags (isPhoneSeted, isCodeSeted,
 * isPWDSeted) are kept up to date by text watchers on the three inputs, and together they set how
 * the submit button looks. Both server calls run on a new background thread, then post their
 * result to mHandler, which updates views and toasts on the thread that built the page. A
 * 60-second countdown and the isTimerDone flag keep the code button from firing again until a
 * request has finished or the countdown has run out.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen page built in code: a blurred background, a top bar with a back button and title,
 * and a scrolling form with three input rows and a submit button.
 */
public class ResetPasswordPage extends BasePage{
	/**
	 * -1 and -2 are the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, used as
	 * shorthand for every layout size below.
	 */
	private static final int MP = -1;
	private static final int WC = -2;

	private EditText mPhoneNumInput;

	private EditText mVerificationCodeInput;
	
	private EditText mNewPasswordInput;
	private TextView mVerificationcodeTx;

	private ProgressDialog mProgressDialog;

	private LinearLayout mContent;

	private OnLoginListener mOnLoginListener;
	
	private ImageView showPa;
	
	private Handler mHandler = new Handler();
	
	private RotateAnimation refreshingAnimation;
	
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	private TextView title;
	
	/**
	 * True while the new password is masked, so the first tap on the eye icon shows the text and
	 * the next tap hides it again.
	 */
	private boolean flag = true;
	
	RelativeLayout mRegisterLayout;
	ImageView mRegisterLoadImageView;
	Bitmap mBg;
	private TextView mOkBtn;
	/**
	 * Each flag is true while its input is non-empty; for the password, whitespace alone counts as
	 * empty. They are read by all three text watchers and by the submit check.
	 */
	boolean isPhoneSeted = false;
	boolean isCodeSeted = false;
	boolean isPWDSeted = false;
	private GradientDrawable mOkNormal;
	private GradientDrawable mOkPress;
	
	/**
	 * False from the tap that asks for a code until the request fails or the countdown finishes;
	 * the code button ignores taps while it is false.
	 */
	private boolean isTimerDone = true;
	/**
	 * Counts 60 seconds in 1-second steps and shows whole seconds left on the code button, e.g.
	 * millisUntilFinished 59400 gives 59400/1000 = 59 and the label "59s". When it finishes, it
	 * puts back the retry label and reopens the button.
	 */
	private CountDownTimer mtimer = new CountDownTimer(60*1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			isTimerDone = false;
			mVerificationcodeTx.setTextColor(Color.WHITE);
			mVerificationcodeTx.setText((millisUntilFinished/1000) + "s");
		}

		@Override
		public void onFinish() {
			isTimerDone = true;
			mVerificationcodeTx.setTextColor(Color.WHITE);
			mVerificationcodeTx.setText("重新获取");
		}
	};
	
	/**
	 * All views are built here, so setAccount and the listeners can be used as soon as the
	 * constructor returns.
	 */
	public ResetPasswordPage(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Creates the view tree in order: background bitmap, scroll view, top bar, the three input
	 * rows with divider lines, the submit button with its loading spinner, and bottom spacers. It
	 * also attaches the text watchers that keep the three flags current.
	 */
	private void initView(Context context) {
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
		
		// The blurred background is cached in the static XAlien.gaosiBmp, so only the first page
		// to need it decodes and blurs the drawable; later pages reuse the same bitmap.
		if(XAlien.gaosiBmp != null){
			mBg = XAlien.gaosiBmp;
		}else{
			mBg = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
			mBg = BitmapUtil.getBlurBmpWithColor(mBg, 10, 0x9A4D5D88, 0x09000000);
			XAlien.gaosiBmp = mBg;
		}
		
		setBackgroundColor(Color.WHITE);
		
		ScrollView scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		addView(scrollView, rl_lp);
		
		
		// The top bar is added to the page after the scroll view, so it is drawn above the
		// scrolling content, which gets a matching top margin further down.
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(96));
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(0x96A8D0);
		addView(topBar, rl_lp1);
		
		//back
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		mBackBtn.setOnClickListener(mOnClickListener);
		topBar.addView(mBackBtn, rl_lp);
		
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(getContext());
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		title.setText("密码重置");
		topBar.addView(title, rl_lp);
		
		// Takes the top strip of the shared blurred bitmap, getRealPixel2(48) rows high, for the
		// bar background. Bitmap.createBitmap throws if the source bitmap is shorter than that.
		Bitmap bitmap = Bitmap.createBitmap(mBg, 0, 0, mBg.getWidth(), Utils.getRealPixel2(48));
		topBar.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		RelativeLayout BaserLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MP, Utils.getScreenH() - 96);
		BaserLayout.setBackgroundDrawable(new BitmapDrawable(mBg));
		scrollView.addView(BaserLayout, rlp);
		
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		BaserLayout.addView(llayout, fl_lp);
		
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		// The margin pushes the form below the top bar, which covers the top of the scroll view.
		ll_lp.topMargin = Utils.getRealPixel2(96);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		llayout.addView(topLayout, ll_lp);
			
			LinearLayout edLayout = new LinearLayout(context);
			edLayout.setOrientation(LinearLayout.VERTICAL);
			ll_lp = new LinearLayout.LayoutParams(MP, WC);
			ll_lp.topMargin = Utils.getRealPixel2(90);
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			topLayout.addView(edLayout, ll_lp);
				
				ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(640), Utils.getRealPixel2(90));
				ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
				LinearLayout phLayout = new LinearLayout(context);
				phLayout.setOrientation(LinearLayout.HORIZONTAL);
				edLayout.addView(phLayout, ll_lp);
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ImageView phoneImage = new ImageView(context);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					phoneImage.setImageResource(R.drawable.login_phone_icon);
					phLayout.addView(phoneImage, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					TextView phTv = new TextView(context);
					phTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					phTv.setTextColor(0xffffffff);
					phTv.setText("+86");
					phLayout.addView(phTv, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.leftMargin = Utils.getRealPixel2(49);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					ll_lp.weight = 1;
					// Each input is inflated from the shared login_edittext layout and then styled
					// in code, with the background removed so only the divider lines mark it.
					mPhoneNumInput = (EditText) LayoutInflater.from(context).inflate(R.layout.login_edittext, null);
					mPhoneNumInput.setBackgroundDrawable(null);
					mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					mPhoneNumInput.setTextColor(0xffffffff);
					mPhoneNumInput.setHintTextColor(0x80ffffff);
					mPhoneNumInput.setSingleLine();
					mPhoneNumInput.setHint("手机号");
					mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					Utils.showInput(mPhoneNumInput);
					// Updates isPhoneSeted on every change. The button becomes active only when
					// the other two flags are already set. mRegisterLayout and mOkBtn are assigned
					// later in initView, so this watcher must not fire before initView has
					// finished.
					mPhoneNumInput.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (mPhoneNumInput.getText().length() > 0) {
								isPhoneSeted = true;
								if(isCodeSeted && isPWDSeted){
									mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
									mOkBtn.setTextColor(0xff6a8bd5);
								}else{
									mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
									mOkBtn.setTextColor(0x336a8bd5);
								}
							}else{
								isPhoneSeted = false;
								mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
	                            mOkBtn.setTextColor(0x336a8bd5);
							}
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
						@Override
						public void afterTextChanged(Editable s) {}
					});
					phLayout.addView(mPhoneNumInput, ll_lp);
					
					//line
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(650), 1);
					ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
					ImageView view1 = new ImageView(context);
					view1.setBackgroundColor(0x4bffffff);
					edLayout.addView(view1, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(640), Utils.getRealPixel2(90));
					ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
					LinearLayout paLayout = new LinearLayout(context);
					paLayout.setOrientation(LinearLayout.HORIZONTAL);
					edLayout.addView(paLayout, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ImageView passImage = new ImageView(context);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					passImage.setImageResource(R.drawable.verification_code_icon);
					paLayout.addView(passImage, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);					
					ll_lp.leftMargin = Utils.getRealPixel2(101);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					ll_lp.weight = 1;
					mVerificationCodeInput = (EditText) LayoutInflater.from(context).inflate(R.layout.login_edittext, null);
					mVerificationCodeInput.setBackgroundDrawable(null);
					mVerificationCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					mVerificationCodeInput.setTextColor(0xffffffff);
					mVerificationCodeInput.setHintTextColor(0x80ffffff);
					mVerificationCodeInput.setSingleLine();
					mVerificationCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Limits the code to six characters, and the input type already limits it to
					// digits.
					mVerificationCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					mVerificationCodeInput.setHint("验证码");
					mVerificationCodeInput.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (mVerificationCodeInput.getText().length() > 0) {
								isCodeSeted = true;
								if(isPhoneSeted && isPWDSeted){
									mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
									mOkBtn.setTextColor(0xff6a8bd5);
								}else{
									mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
									mOkBtn.setTextColor(0x336a8bd5);
								}
							}else{
								isCodeSeted = false;
								mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
	                            mOkBtn.setTextColor(0x336a8bd5);
							}
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void afterTextChanged(Editable s) {}
					});
					paLayout.addView(mVerificationCodeInput, ll_lp);
					
					// Fixed-width part on the right of the code row, holding a vertical divider
					// and the tappable "get code" label that the countdown rewrites.
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(174), WC);
					ll_lp.gravity = Gravity.CENTER_VERTICAL ;
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					paLayout.addView(layout,ll_lp);
					
					//line
					ll_lp = new LinearLayout.LayoutParams(1, Utils.getRealPixel2(52));
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					ll_lp.leftMargin = Utils.getRealPixel2(4);
					ImageView view = new ImageView(context);
					view.setBackgroundColor(0x89ffffff);
					layout.addView(view, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.gravity = Gravity.CENTER;
					ll_lp.weight = 1;
					mVerificationcodeTx = new TextView(context);
					mVerificationcodeTx.setGravity(Gravity.CENTER);
					TextPaint tp = mVerificationcodeTx.getPaint(); 
					tp.setFakeBoldText(true);
					mVerificationcodeTx.setText("获取验证码");
					mVerificationcodeTx.setTextColor(Color.WHITE);
					mVerificationcodeTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					mVerificationcodeTx.setOnClickListener(mOnClickListener);
					layout.addView(mVerificationcodeTx, ll_lp);
					
					
					//line
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(650), 1);
					ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
					ImageView view2 = new ImageView(context);
					view2.setBackgroundColor(0x4bffffff);
					edLayout.addView(view2, ll_lp);
					
					
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(640), Utils.getRealPixel2(90));
					ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
					LinearLayout paLayout1 = new LinearLayout(context);
					paLayout1.setOrientation(LinearLayout.HORIZONTAL);
					edLayout.addView(paLayout1, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ImageView passImage1 = new ImageView(context);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					passImage1.setImageResource(R.drawable.login_password_icon);
					paLayout1.addView(passImage1, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);					
					ll_lp.leftMargin = Utils.getRealPixel2(101);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					ll_lp.weight = 1;
					mNewPasswordInput = (EditText) LayoutInflater.from(context).inflate(R.layout.login_edittext, null);
					// Caps the new password at 22 characters; there is no minimum length.
					mNewPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});
					mNewPasswordInput.setBackgroundDrawable(null);
					mNewPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					mNewPasswordInput.setTextColor(0xffffffff);
					mNewPasswordInput.setHintTextColor(0x80ffffff);
					mNewPasswordInput.setSingleLine();
					mNewPasswordInput.setHint("请输入新密码");
					// Starts masked; the eye icon (showPa) switches the transformation method at
					// run time without changing the input type.
					mNewPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
					paLayout1.addView(mNewPasswordInput, ll_lp);
					
					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					ll_lp.rightMargin = Utils.getRealPixel2(9);
					showPa = new ImageView(context);
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
					showPa.setOnClickListener(mOnClickListener);
					paLayout1.addView(showPa, ll_lp);

					//line
					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(650), 1);
					ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
					ImageView view3 = new ImageView(context);
					view3.setBackgroundColor(0x4bffffff);
					edLayout.addView(view3, ll_lp);
				
			// Acts as the submit button. Taps on the whole layout are routed to mOnClickListener,
			// and mOkBtn and the spinner sit centred inside it.
			mRegisterLayout = new RelativeLayout(context);		
			ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(650), WC);
			ll_lp.topMargin = Utils.getRealPixel2(80);
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			// Starts with the active background but pale text; the first change to any input sets
			// both to match the flags.
			mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
			mRegisterLayout.setOnClickListener(mOnClickListener);
			topLayout.addView(mRegisterLayout, ll_lp);
			
			mOkBtn = new TextView(context);
			
			rl_lp = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			mOkBtn.setText("完成");
			mOkBtn.setTextColor(0x336a8bd5);
			mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mRegisterLayout.addView(mOkBtn, rl_lp);
			
			// Hidden spinner in the same centre as the label; startLoading and stopLoading swap
			// which one is shown.
			mRegisterLoadImageView = new ImageView(context);
			rl_lp = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRegisterLoadImageView.setVisibility(View.GONE);
			mRegisterLoadImageView.setImageResource(R.drawable.register_load_icon);
			mRegisterLayout.addView(mRegisterLoadImageView, rl_lp);
			
			ll_lp = new LinearLayout.LayoutParams(MP, WC);
			// The bottom spacer's top margin is 224 scaled pixels, or 324 when Utils.noBottomBar()
			// is true.
			if(!Utils.noBottomBar()){
			    ll_lp.topMargin = Utils.getRealPixel2(224);
			}else{
			    ll_lp.topMargin = Utils.getRealPixel2(324);
			}
			ll_lp.gravity = Gravity.BOTTOM;
			LinearLayout layout2 = new LinearLayout(context);
			llayout.addView(layout2, ll_lp);
			
			ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(218));
			LinearLayout bomLayout = new LinearLayout(context);
			bomLayout.setOrientation(LinearLayout.VERTICAL);
			llayout.addView(bomLayout, ll_lp);
			
			// Attached only after mOkBtn and mRegisterLayout exist. Unlike the other two watchers,
			// it trims the text, so a password of spaces leaves isPWDSeted false.
			mNewPasswordInput.addTextChangedListener(new TextWatcher() {
				
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					if (mOkBtn != null) {
						if (mNewPasswordInput.getText().toString().trim().length() > 0) {
							isPWDSeted = true;
							if(isCodeSeted && isPhoneSeted){
								mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
								mOkBtn.setTextColor(0xff6a8bd5);
							}else{
								mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
								mOkBtn.setTextColor(0x336a8bd5);
							}
						}else{
							isPWDSeted = false;
							mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                            mOkBtn.setTextColor(0x336a8bd5);
						}
					}
				}
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void afterTextChanged(Editable s) {}
			});
			// Gives the page an empty statistics info object via setTongJiInfo.
			TongjiModeInfo tongji = new TongjiModeInfo();
			setTongJiInfo(tongji);
	}

	/**
	 * Prefills the phone field, which also runs the phone watcher and sets isPhoneSeted when the
	 * account is non-empty.
	 */
	public void setAccount(String account) {
		mPhoneNumInput.setText(account);
	}
	
	@Override
	public void setParams(HashMap<String, String> values) {
		super.setParams(values);
	}
	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}
	
	
	//重置密码
	private void resetPassword(final String phone, final String vcode, final String pwd){
		// The spinner replaces the label at once on the calling thread; the network call then runs
		// on a new thread, and the UI update is posted back through mHandler.
		startLoading();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// JSONObject.put only throws for a null key or a non-finite number, so with these
				// string keys the catch just logs.
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("mobile", phone);
					postJson.put("password", pwd);
					postJson.put("verify_code", vcode);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking server call; a null result means no usable response.
				final PageDataInfo.LoginInfo info = ServiceUtils.getResetPassword(postJson);
				// Posted results are dropped if onClose has already cleared mHandler's queue.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						stopLoading();
						// Code 0 means success: show a success toast and close this page. On any
						// other code the server's msg is shown. On a null result the spinner stops
						// and no toast appears.
						if (info != null && info.code == 0 ) {
							DialogUtils.showToast(getContext(), "修改成功，重新登录", 0, 1);
							AppContext.close(ResetPasswordPage.this);
						} else {
							if(info != null)DialogUtils.showToast(getContext(), "" + info.msg, 0, 0);
						}
					}
				});
				
			}
		}).start();
	}
	
	//获取验证码
	private void getVerityCode(final String phone){
		// Counts first requests and repeat requests under separate statistics ids, chosen by the
		// label still on the button: the initial label counts as a first request, any other label
		// as a repeat.
		if("获取验证码".equals(mVerificationcodeTx.getText())){
            TongJi.add_using_count_id(R.integer.登录_密码重置页_点击获取验证码);
		}else{
            TongJi.add_using_count_id(R.integer.登录_密码重置页_点击重新获取);
		}
		// Replaces the label while the request runs, which also makes the next tap count as a
		// repeat request.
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
				// Runs off the UI thread; a null return is treated as a network failure.
				final PageDataInfo.ResultMessage info = ServiceUtils.getFindPasswordVerityCode(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Picks the toast text: a default success or failure message, replaced by
						// the server's msg when that is non-empty. For example, code 0 with an
						// empty msg shows the default success text.
						if (info != null) {
							String msg = "获取验证码失败";
							if (info.code == 0) {
								msg = "验证码发送成功";
								if(info.msg != null && info.msg.length() > 0){
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, 0, 1);
							} else {
								
								if(info.msg != null && info.msg.length() > 0){
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, 0, 0);
							}
						}else{
							DialogUtils.showToast(getContext(), "获取验证码失败，网络异常", 0, 0);
						}
						// Only a successful send starts the countdown. Any other result puts back
						// the retry label and reopens the button at once, so the user can try
						// again without waiting.
						if(info != null && info.code == 0){
							mtimer.start();
						}else{
							mVerificationcodeTx.setText("重新获取");
							isTimerDone = true;
						}
					}
				});
				
			}
		}).start();
	}

	/**
	 * Hides the label and spins the load icon inside the submit button while the reset request
	 * runs.
	 */
	private void startLoading(){
		mOkBtn.setVisibility(View.GONE);
		mRegisterLoadImageView.setVisibility(View.VISIBLE);
		if(mRegisterLoadImageView != null){
			mRegisterLoadImageView.startAnimation(refreshingAnimation);
		}
	}
	
	/**
	 * Undoes startLoading in reverse order: stops the animation, hides the icon and shows the
	 * label again.
	 */
	private void stopLoading(){
		mRegisterLoadImageView.clearAnimation();
		mRegisterLoadImageView.setVisibility(View.GONE);
		mOkBtn.setVisibility(View.VISIBLE);
		if(refreshingAnimation != null){
			refreshingAnimation.cancel();
		}
	}
	
	/**
	 * Tells the login listener, if one is set, that the user cancelled; it returns false every
	 * time.
	 */
	@Override
	public boolean onBack() {
		if (mOnLoginListener != null)
			mOnLoginListener.onCancel();
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
		// Casts the context to Activity to close the soft keyboard, so the page must be hosted
		// directly by an Activity.
		Utils.hideInput((Activity) getContext());
		// Drops only this page's reference; the shared bitmap stays cached in XAlien.gaosiBmp.
		mBg = null;
		// Clears posted Runnables, so server results that come back after closing do not touch
		// views or start the timer.
		if(mHandler != null)mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRestore() {

	}
	
	/**
	 * One listener for the back button, the code button, the submit button and the eye icon, told
	 * apart by which view was tapped.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity) getContext()).onBackPressed();
			} else if (v == mVerificationcodeTx) {
				// Ignores taps while a code request or countdown is running.
				if(!isTimerDone)return;
				String phone = mPhoneNumInput.getText().toString();
				// Trims the number and removes inner spaces, e.g. " 138 0013 " becomes "1380013".
				phone = phone.trim().replace(" ", "");
				if(phone.length() == 0){
					DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					return;
				}
				// Cleared before the request starts, so a second tap made while it is still
				// running is ignored.
				isTimerDone = false;
				getVerityCode(phone);//获取验证码
			} else if (v == mRegisterLayout) {
				//完成
				String phone = mPhoneNumInput.getText().toString();
				phone = phone.trim().replace(" ", "");
				// Shakes the phone and shows a hint only when all three fields are empty. If at
				// least one is filled, the checks below then test the phone number and the code
				// one by one.
				if(!isPhoneSeted && !isPWDSeted && !isCodeSeted){
					Utils.shakePhone(400, getContext());
					DialogUtils.showToast(getContext(), "是不是忘记填写这里的信息了", 0, 0);
					return;
				}
				// Uses the cleaned number, so a field with only spaces still counts as empty here
				// even if isPhoneSeted is true.
				if (phone.length() == 0) {
					DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					return;
				}
				String pwd = mNewPasswordInput.getText().toString();
				String vcode = mVerificationCodeInput.getText().toString();
				// The code is checked for empty and for more than six characters; the password
				// text is passed on as typed.
				if (vcode.length() == 0) {
					DialogUtils.showToast(getContext(), "请填写验证码", 0, 0);
					return;
				}
				if (vcode.length() > 6) {
					DialogUtils.showToast(getContext(), "验证码错误", 0, 0);
					return;
				}
				// Sends the cleaned phone number, the code and the raw password to the background
				// request.
				resetPassword(phone,vcode,pwd);
				//发送完成请求
			} else if (v == showPa) {//点击小眼睛按钮
				// Shows the password as plain text when flag is true and masks it when false, and
				// sets the eye icon to match.
				if(flag){
					mNewPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_has_shwoed_pass);
				}else{
					mNewPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				flag=!flag;
				mNewPasswordInput.postInvalidate();
				
		        // Moves the caret after the last character so that typing continues at the end
		        // after the switch.
		        CharSequence charSequence = mNewPasswordInput.getText();
		        if (charSequence instanceof Spannable) {
		            Spannable spanText = (Spannable) charSequence;
		            Selection.setSelection(spanText, charSequence.length());
		        }
			}
		}
	};

}

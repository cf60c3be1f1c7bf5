/*
 * Builds a full-screen form for resetting an account password: the user enters a phone number,
 * requests a verification code, types the code and a new password, then submits. Taps on the back
 * arrow, the code link, the finish button and the eye icon all go through one shared click
 * listener, which checks the input and then calls getVerityCode or resetPassword. Both of those
 * make the server call on a new thread and post the result back through mHandler, so views are
 * only changed on the thread that built the page. The isTimerDone field ties the code request, its
 * 60-second countdown and the retry label together, so taps on the code link are ignored while a
 * request or countdown is running.
 */
package com.gardenix.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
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

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BasePage whose whole view tree is built in code from the constructor; callers may prefill the
 * phone with setAccount and hear about cancellation through setOnLoginListener.
 */
public class ResetPasswordPage extends BasePage {
	private LinearLayout mContent;
	private RelativeLayout mTopBar;
	private ProgressDialog mProgressDialog;
	private OnLoginListener mOnLoginListener;
	private EditText mPhoneNumInput, mVerificationcodeInput, mNewPasswordInput;
    /**
     * Created by the no-argument constructor during field initialization, so it is bound to the
     * Looper of the thread that constructs the page; worker threads post their results here so
     * views are updated on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView title,mVerificationcodeTx;
	private TextView mOkBtn;
	private GradientDrawable mOkNormal, mOkPress;
	private ImageButton mBackBtn;
	private ImageView showPa;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Field initializers such as mOnClickListener and mtimer run after super() and before
	 * initView, so the listener is already non-null when initView attaches it to the controls.
	 */
	public ResetPasswordPage(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Nests ScrollView, FrameLayout and a vertical LinearLayout holding a top column (title bar,
	 * three input rows with dividers, finish button) and a bottom spacer; the input, code link,
	 * eye icon and finish button fields are assigned here and read later by the watchers and the
	 * click listener.
	 */
	private void initView(Context context){
		setBackgroundColor(0xffffffff);
		
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		addView(scrollView, rl_lp);
		// Gives the frame a fixed height of Utils.sScreenH inside the ScrollView instead of
		// wrapping its content.
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, Utils.sScreenH);
		FrameLayout frameLayout = new FrameLayout(context);
		scrollView.addView(frameLayout, fl_lp);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(MP, MP);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(llayout, fl_lp1);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		llayout.addView(topLayout, ll_lp);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
		
		//title
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundColor(0xff96a8d0);
		topLayout.addView(rLayout, ll_lp1);
		
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
		// Every clickable control shares mOnClickListener, which tells them apart by comparing the
		// clicked view with these fields.
		mBackBtn.setOnClickListener(mOnClickListener);
		rLayout.addView(mBackBtn, rl_lp1);
		
		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setText("重置密码");
		rLayout.addView(title, rl_lp2);
		
		LinearLayout edLayout = new LinearLayout(context);
		edLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
		ll_lp2.topMargin = Utils.getRealPixel(90);
		ll_lp2.gravity = Gravity.CENTER_HORIZONTAL;
		topLayout.addView(edLayout, ll_lp2);
		
		// Each input row is getRealPixel(650) wide by getRealPixel(90) tall, centred, and is
		// followed by a divider of the same width that is one pixel high.
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout phLayout = new LinearLayout(context);
		phLayout.setOrientation(LinearLayout.HORIZONTAL);
		phLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(phLayout, ll_lp3);
		
		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(WC, WC);
		ImageView phoneImage = new ImageView(context);
		ll_lp4.gravity = Gravity.CENTER_VERTICAL;
		phoneImage.setImageResource(R.drawable.login_phone_icon);
		phLayout.addView(phoneImage, ll_lp4);
		
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp5.leftMargin = Utils.getRealPixel(8);
		ll_lp5.gravity = Gravity.CENTER_VERTICAL;
		TextView phTv = new TextView(context);
		phTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		phTv.setTextColor(0xff333333);
		phTv.setText("+86");
		phLayout.addView(phTv, ll_lp5);
		
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp6.leftMargin = Utils.getRealPixel(30);
        ll_lp6.gravity = Gravity.CENTER_VERTICAL;
        ll_lp6.weight = 1;
	    mPhoneNumInput = new EditText(context);
	    mPhoneNumInput.setBackgroundDrawable(null);
	    mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPhoneNumInput.setTextColor(0xff333333);
		mPhoneNumInput.setHintTextColor(0xffaaaaaa);
		mPhoneNumInput.setSingleLine();
		mPhoneNumInput.setHint("注册手机号");
		// TYPE_CLASS_NUMBER brings up a numeric keyboard; spaces can still arrive through
		// setAccount, which is why the click handler strips them.
		mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	    phLayout.addView(mPhoneNumInput, ll_lp6);
	    
	    // Keeps the code link enabled only while the phone field holds a non-blank value; it uses
	    // mVerificationcodeTx, which is assigned later in initView, so no text change may reach
	    // this field before initView finishes.
	    mPhoneNumInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank means empty after trim, e.g. "   " disables the link and dims it to half
				// opacity.
				if(s.toString().trim().length()>0){//手机号不能为空
					mVerificationcodeTx.setEnabled(true);
					mVerificationcodeTx.setAlpha(1.0f);
				}else{
					mVerificationcodeTx.setEnabled(false);
					mVerificationcodeTx.setAlpha(0.5f);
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
	    
	    LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp7.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view1 = new ImageView(context);
		view1.setBackgroundColor(0xffededed);
		edLayout.addView(view1, ll_lp7);
		
		LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout paLayout = new LinearLayout(context);
		paLayout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.setBackgroundResource(R.drawable.login_vercode_edit);
		edLayout.addView(paLayout, ll_lp8);
		
		LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(WC, WC);
		ImageView passImage = new ImageView(context);
		ll_lp9.gravity = Gravity.CENTER_VERTICAL;
		passImage.setImageResource(R.drawable.verification_code_icon);
		paLayout.addView(passImage, ll_lp9);
	    
	    LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp10.leftMargin = Utils.getRealPixel(82);
        ll_lp10.gravity = Gravity.CENTER_VERTICAL;
        ll_lp10.weight = 1;
		mVerificationcodeInput = new EditText(context);
		mVerificationcodeInput.setBackgroundDrawable(null);
		mVerificationcodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mVerificationcodeInput.setTextColor(0xff333333);
		mVerificationcodeInput.setHintTextColor(0xffaaaaaa);
		mVerificationcodeInput.setSingleLine();
		mVerificationcodeInput.setHint("验证码");
		mVerificationcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps the code at six characters as it is typed.
		mVerificationcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6) });
		paLayout.addView(mVerificationcodeInput, ll_lp10);
		
		LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(Utils.getRealPixel(174), WC);
		ll_lp11.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.addView(layout, ll_lp11);
		
		LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp12.gravity = Gravity.CENTER_VERTICAL;
		ImageView view = new ImageView(context);
		view.setBackgroundResource(R.drawable.login_vertical_line);
		layout.addView(view, ll_lp12);
		
		
		LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp13.gravity = Gravity.CENTER;
		ll_lp13.weight = 1;
		mVerificationcodeTx = new TextView(context);
		mVerificationcodeTx.setGravity(Gravity.CENTER);
		mVerificationcodeTx.setText("获取验证码");
		mVerificationcodeTx.setTextColor(0xff96a8d0);
		mVerificationcodeTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mVerificationcodeTx.setOnClickListener(mOnClickListener);
		layout.addView(mVerificationcodeTx, ll_lp13);
		
		LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp14.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view2 = new ImageView(context);
		view2.setBackgroundColor(0xffededed);
		edLayout.addView(view2, ll_lp14);
		
		LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(90));
		ll_lp15.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout paLayout1 = new LinearLayout(context);
		paLayout1.setOrientation(LinearLayout.HORIZONTAL);
		paLayout1.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(paLayout1, ll_lp15);
		
		LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(WC, WC);
		ImageView passImage1 = new ImageView(context);
		ll_lp16.gravity = Gravity.CENTER_VERTICAL;
		passImage1.setImageResource(R.drawable.login_password_icon);
		paLayout1.addView(passImage1, ll_lp16);
	    
	    LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp17.leftMargin = Utils.getRealPixel(82);
        ll_lp17.gravity = Gravity.CENTER_VERTICAL;
        ll_lp17.weight = 1;
		mNewPasswordInput = new EditText(context);
		// Caps the new password at 22 characters.
		mNewPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22) });
		mNewPasswordInput.setBackgroundDrawable(null);
		mNewPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mNewPasswordInput.setTextColor(0xff333333);
		mNewPasswordInput.setHintTextColor(0xffaaaaaa);
		mNewPasswordInput.setSingleLine();
		mNewPasswordInput.setHint("请输入新密码");
		// Starts masked; the eye icon switches between masked and plain text by changing the
		// transformation method, not this input type.
		mNewPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		paLayout1.addView(mNewPasswordInput, ll_lp17);
		
		LinearLayout.LayoutParams ll_lp18 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp18.gravity = Gravity.CENTER_VERTICAL;
		showPa = new ImageView(context);
		showPa.setImageResource(R.drawable.login_shwo_pass_icon);
		showPa.setOnClickListener(mOnClickListener);
		paLayout1.addView(showPa, ll_lp18);
		
		LinearLayout.LayoutParams ll_lp19 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp19.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view3 = new ImageView(context);
		view3.setBackgroundColor(0xffededed);
		edLayout.addView(view3, ll_lp19);
		
		LinearLayout.LayoutParams ll_lp20 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), WC);
		ll_lp20.topMargin = Utils.getRealPixel(90);
		ll_lp20.gravity = Gravity.CENTER_HORIZONTAL;
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);
		mOkBtn.setText("完成");
		// Starts disabled with the grey background; the password watcher below is the only code
		// that enables it.
		mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
		mOkBtn.setTextColor(0xffdadada);
		mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mOkBtn.setEnabled(false);
		mOkBtn.setOnClickListener(mOnClickListener);
		topLayout.addView(mOkBtn, ll_lp20);
		
		//bottom
		LinearLayout.LayoutParams ll_lp21 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(218));
		LinearLayout bomLayout = new LinearLayout(context);
		bomLayout.setOrientation(LinearLayout.VERTICAL);
		llayout.addView(bomLayout, ll_lp21);
		
		// Enables and restyles the finish button whenever the new password is non-blank after
		// trim; the phone and code are checked only on click.
		mNewPasswordInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(mOkBtn!=null){
					if(mNewPasswordInput.getText().toString().trim().length()>0){
						mOkBtn.setEnabled(true);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
						mOkBtn.setTextColor(0xffffffff);
					}else{
						mOkBtn.setEnabled(false);
						mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
						mOkBtn.setTextColor(0xffdadada);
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
				
		
		// Hands a default-constructed TongjiModeInfo to setTongJiInfo.
		TongjiModeInfo item = new TongjiModeInfo();
		setTongJiInfo(item);
	}
	
	/**
	 * Setting the text fires the phone watcher, so a non-blank account also enables the code link.
	 */
	public void setAccount(String account) {
		mPhoneNumInput.setText(account);
	}
	
	/**
	 * The listener is only told about cancellation, from onBack.
	 */
	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}
	 /**
	  * True while the password is masked; each eye-icon tap flips it after swapping the
	  * transformation.
	  */
	 private boolean flag = true;
	 /**
	  * False from the moment a code request starts until the countdown finishes or the request
	  * fails; while false, taps on the code link do nothing.
	  */
	 private boolean isTimerDone = true;
	 //60秒倒计时
	 private CountDownTimer mtimer = new CountDownTimer(60000,1000){  
		// Runs 60000 ms after start with a tick every 1000 ms; when it ends, the link returns to
		// its normal colour and offers a retry.
		@Override  
        public void onFinish() {
			isTimerDone = true;
			mVerificationcodeTx.setTextColor(0xff96a8d0);
			mVerificationcodeTx.setText("重新获取");
        }  
        @Override  
        public void onTick(long millisUntilFinished) {
        	// Integer division truncates, e.g. 59400 ms left shows "59s"; clearing isTimerDone on
        	// each tick keeps code taps blocked for the whole countdown.
        	isTimerDone = false;
	        mVerificationcodeTx.setTextColor(0xff666666);
        	mVerificationcodeTx.setText(millisUntilFinished / 1000 + "s");  
        }
	 };
	    
	 private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast requires the page's context to be an Activity; back is routed through the
			// Activity's own back handling.
			if(v == mBackBtn){
				((Activity)getContext()).onBackPressed();
			} else if(v == mVerificationcodeTx){
				// Only a blank number is rejected here; any non-blank digits are sent to the
				// server as they are.
				if(isTimerDone){
					String phone = mPhoneNumInput.getText().toString();
					// Trims, then removes every inner space, e.g. " 12 34 " becomes "1234".
					phone = phone.trim().replace(" ", "");
					if(phone.length() == 0){
						DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
						return;
					}
					// Cleared before the request so a second tap during the network call does
					// nothing; getVerityCode sets it back to true if the request fails.
					isTimerDone = false;
					getVerityCode(phone);
				}
			} else if(v == mOkBtn){
				// The phone is normalised the same way as for the code request, so both calls send
				// the same number for the same input.
				String phone = mPhoneNumInput.getText().toString();
				phone = phone.trim().replace(" ", "");
				if(phone.length() == 0){
					DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
					return;
				}
				// The password is sent exactly as typed, untrimmed, although the finish button's
				// enabling looks at its trimmed length.
				String pwd=mNewPasswordInput.getText().toString();
				String vcode = mVerificationcodeInput.getText().toString();
				// Only empty and over-six lengths are rejected; a short code such as "12" is
				// passed on to the server.
				if(vcode.length() == 0){
					DialogUtils.showToast(getContext(), "请填写验证码", 0, 0);
					return;
				}else if(vcode.length()>6){
					DialogUtils.showToast(getContext(), "验证码错误", 0, 0);
					return;
				}
				resetPassword(phone, vcode, pwd);
			}else if(v == showPa){
				// The first tap (flag true) shows the password as plain text and switches to the
				// shown icon; the next tap masks it again.
				if(flag){
					mNewPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_has_shwoed_pass);
				}else{
					mNewPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				flag = !flag;
				mNewPasswordInput.postInvalidate();
				//切换后将EditText光标置于末尾  
				CharSequence charSequence = mNewPasswordInput.getText();  
		        // Selection.setSelection needs a Spannable, hence the instanceof check; the end
		        // position is the text length, e.g. 8 for an eight-character password.
		        if (charSequence instanceof Spannable) {  
		            Spannable spanText = (Spannable) charSequence;  
		            Selection.setSelection(spanText, charSequence.length());  
		        }  
			}
		}
	 };
	 
	 
    // 重置密码
	private void resetPassword(final String phone,final String vcode,final String pwd){
		// Dismisses any earlier dialog first, so repeated submits leave at most one spinner open.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "","请稍后...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		mProgressDialog.show();

		// The blocking server call runs on a new thread for each submit, keeping the UI thread
		// free while it waits.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Body keys are mobile, password and verify_code; the code request in
				// getVerityCode sends the number under phone instead.
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("mobile", phone);
					postJson.put("password", pwd);
					postJson.put("verify_code", vcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// getResetPassword is called directly on this worker thread; its result is read
				// only inside the posted runnable.
				final PageDataInfo.LoginInfo info = ServiceUtils.getResetPassword(postJson);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The spinner is closed in every outcome, including a null result, before
						// any toast.
						if(mProgressDialog!=null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A null result produces no message at all; only the spinner disappears.
						if(info != null){
							if(info.code==0){
								DialogUtils.showToast(getContext(), "修改成功，重新登陆", 0, 1);
								// On code 0 the page closes itself through XAlien.main right after
								// the success toast.
								XAlien.main.closePopupPage(ResetPasswordPage.this);
							}else{
								// Any non-zero code shows the server's msg; concatenating with ""
								// turns a null msg into the text "null".
								DialogUtils.showToast(getContext(), info.msg+"", 0, 0);
							}
						}
					}
				});
			}
		}).start();
	}
	
	
//  获取验证码
	private void getVerityCode(final String phone) {
		// The label shows progress at once on the UI thread; the request itself runs on a new
		// thread, and its outcome is posted back through mHandler.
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
				final PageDataInfo.ResultMessage info = ServiceUtils.getFindPasswordVerityCode(postJson);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (info != null) {
							// Message choice: a code of 0 with an empty msg shows the default
							// success text; any code with a non-empty msg shows that msg; a
							// non-zero code with an empty msg keeps this failure text; a null
							// result gets the network-error text.
							String msg = "获取验证码失败";
							if (info.code == 0) {
								msg = "验证码发送成功";
								if(info.msg!=null && info.msg.length() > 0){
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, 0, 1);
							} else {
								if(info.msg!=null && info.msg.length() > 0){
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, 0, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "获取验证码失败，网络异常", 0, 0);
						}
						// Only a code-0 result starts the countdown, which keeps isTimerDone
						// false; every other outcome resets the label and sets isTimerDone to true
						// so the user can tap again at once.
						if(info!=null && info.code==0){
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
	 * Notifies the listener, if one is set, each time onBack is called, then returns false.
	 */
	@Override
	public boolean onBack() {
		if (mOnLoginListener != null)
			mOnLoginListener.onCancel();
		
		return false;
	}

	@Override
	public void onRestore() {
	}

	/**
	 * Hides the soft keyboard when the page closes; like the back button, this requires the
	 * context to be an Activity.
	 */
	@Override
	public void onClose() {
		Utils.hideInput((Activity)getContext());
	}
	
	/**
	 * Handle activity result.
	 */
	@Override
	public boolean onActivityResult_2(final int requestCode, final int resultCode, final Intent data) {
				
		// Activity results and key events are not handled; each of these hooks returns false.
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
}

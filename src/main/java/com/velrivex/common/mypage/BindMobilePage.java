/*
 * Builds and drives a page that binds a mobile number to the current account: the user enters a
 * phone number, requests a verification code, types the code and a password, and submits. initView
 * builds the whole view tree in code, and initListener then wires the clicks; initialize must call
 * them in that order because the listeners use the views. Requesting a code starts a one-second
 * countdown (mRunnable, mTimer, isStop) on the shared handler while GetBindPhoneCodeTask calls the
 * server. Submitting runs BindPhoneTask, whose success saves the number to Configure, closes this
 * page and opens the next step page using the step numbers from setParams. One blurred bitmap
 * backs both the scroll content and the title bar and is recycled in onClose.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.HashMap;

public class BindMobilePage extends BasePage{

	/**
	 * Same values as the Android LayoutParams constants: -1 is MATCH_PARENT and -2 is
	 * WRAP_CONTENT.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	private EditText	 		etMobile;
	private EditText 			etCode;
	private EditText 			etPwd; 
	private LinearLayout 		llayout1,llayout,llayout2;
	private TextView 			tvCode,tvLine1,tvVerticalLine,tvLine,tvLine2;
	private TextView 			mTitleText,mBtnNext,mLoginText,mIvRight;
	private ImageView 			mBtnBack,ivPwdType;
	private RelativeLayout 		mNextLayout;
	private LinearLayout 		mLoginLayout,mobilelayout;
	private ProgressDialog 		dialog;
	private ScrollView 			mScrollView;
	private Bitmap				mBg;
	private ImageView 			mTitleBg;
	private ImageView 			mNextLoadImage;
	private FrameLayout 		mTitleLayout;
	private LinearLayout 		mTipsLayout;
	private TextView 			mTipsText;
	private LinearLayout 		mScrollChildLayout;
	private ImageView 			mPhoneIcon;
	private TextView 			mAreaCodeText;
	private ImageView 			mCodeIcon;
	private ImageView 			mPwdIcon;	
	private RotateAnimation 	refreshingAnimation;
	private RelativeLayout 		mPageLayout;
	private TextView 			mPage;
	
	public BindMobilePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public BindMobilePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BindMobilePage(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Step position and step count of a multi-page flow; both stay 0 until setParams runs, and
	 * BindPhoneTask passes mCurrentStep + 1 on to the next page.
	 */
	int mCurrentStep = 0; //步骤
	int mTotalStep = 0; //总
	
	@Override
	public void setParams(HashMap<String, String> values) {
		// Both keys must be present and numeric, because Integer.valueOf throws
		// NumberFormatException on a missing (null) or non-numeric value. For example, step "1"
		// and cstep "4" give the label "1/4", while any value of 0 or less leaves the label empty.
		mCurrentStep = Integer.valueOf(values.get("step"));
		mTotalStep = Integer.valueOf(values.get("cstep"));
		String page = "";
		if(mCurrentStep > 0 && mTotalStep > 0)
		{
			page = mCurrentStep + "/" + mTotalStep;
		}
		// Only the text changes here; initView creates mPage as GONE, and this method does not
		// change its visibility.
		mPage.setText(page);
	}
	
	/**
	 * Runs on the thread that created the page, so every view change it makes happens on the UI
	 * thread. It also carries the countdown runnable posted from the code button.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 3 masks the password and shows the "show password" icon. Message 4 reveals
			// the text and swaps the icon, so isNewPwdShow always matches what the field displays.
			if(msg.what == 3)
			{
				isNewPwdShow = false;
				ivPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
				etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				setSelection(etPwd);
			}
			else if(msg.what == 4)
			{
				isNewPwdShow = true;
				ivPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
				etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				setSelection(etPwd);
			}
			else if(msg.what == 5)
			{
				tvCode.setClickable(false);
			}
			else if(msg.what == 6)
			{
				// Message 6 works like one countdown tick: at 0 it first restores 60, so the field
				// then shows "59s".
				if(mTimer == 0)
				{
					resetTimerTask();
				}
				-- mTimer;
				tvCode.setText(mTimer + "s");
			}
		}
	};
	
	/**
	 * True while the password is shown as plain text; the eye icon's click handler reads it to
	 * choose between messages 3 and 4.
	 */
	private boolean isNewPwdShow = false;
	private String curCode = "";
	
	private void initialize(Context context)
	{
		// Decodes the background once, then blurs and tints it with radius 25 and the two colour
		// values. The resulting bitmap is shared by the scroll background and the title image
		// until onClose recycles it.
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
		mBg = BitmapUtil.getBlurBmpWithColor(mBg, 25, 0x9a4d5d88, 0x09000000);
		
		initView(context);
		initListener(context);
		
		// The rotation animation is loaded after the views exist and is started only by
		// startLoading, when a bind request begins.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
	}
	
	/**
	 * Moves the caret to the end of the text. It is called after the transformation method changes
	 * so the cursor stays after the last character; non-Spannable text is left untouched.
	 */
	private void setSelection(EditText et)
	{
		CharSequence charSequence = et.getText(); 
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable)charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
	
	/**
	 * Dimensions go through Utils.getRealPixel, so the numbers here are design units scaled to the
	 * screen rather than raw pixels.
	 */
	private void initView(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍后.....");
		dialog.setCancelable(true);
		
		// The scroll view fills the page, and setFillViewport stretches its child to at least the
		// viewport height. This lets the weighted llayout push the login link down to the bottom
		// on tall screens.
		mScrollView = new ScrollView(context);
		mScrollView.setFillViewport(true);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mScrollView, scrollParams);
		
		mScrollChildLayout = new LinearLayout(context);
		// setBackground exists only from API 16, so older devices take the deprecated
		// setBackgroundDrawable branch.
		if(Build.VERSION.SDK_INT >= 16){
			mScrollChildLayout.setBackground(new BitmapDrawable(getResources(), mBg));
		}else{
			mScrollChildLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBg));
		}
		mScrollChildLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams scrollchildparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mScrollChildLayout.setGravity(Gravity.CENTER);
		mScrollView.addView(mScrollChildLayout,scrollchildparams);
		
		// Zero height with weight 1 makes the form block take all the vertical space left over by
		// mLoginLayout below it.
		LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		llayoutParams.weight = 1;
		llayoutParams.bottomMargin = Utils.getRealPixel(100);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		mScrollChildLayout.addView(llayout, llayoutParams);
		
		LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsLayoutParams.topMargin = Utils.getRealPixel(96);
		mTipsLayout = new LinearLayout(context);
		mTipsLayout.setOrientation(LinearLayout.VERTICAL);
		mTipsLayout.setGravity(Gravity.CENTER);
		llayout.addView(mTipsLayout, tipsLayoutParams);
		
		mTipsText = new TextView(context);
		LinearLayout.LayoutParams tipsTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsTextParams.topMargin = Utils.getRealPixel(47);
		tipsTextParams.bottomMargin = Utils.getRealPixel(40);
		tipsTextParams.leftMargin = Utils.getRealPixel(120);
		tipsTextParams.rightMargin = Utils.getRealPixel(120);
		mTipsText.setLineSpacing(Utils.getRealPixel(11), 1.0f);
		mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTipsText.setTextColor(0xffffffff);
		mTipsText.setText("手机号绑定与完善资料后能进行更多\n操作，查看更多内容");
		mTipsText.setGravity(Gravity.CENTER);
		mTipsLayout.addView(mTipsText, tipsTextParams);
		
		mobilelayout = new LinearLayout(context);
		LinearLayout.LayoutParams mobileLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		mobileLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mobileLayoutParams.topMargin = Utils.getRealPixel(16);
		mobilelayout.setGravity(Gravity.CENTER_VERTICAL);
		mobilelayout.setLayoutParams(mobileLayoutParams);
		mobilelayout.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(mobilelayout);
		
		mPhoneIcon = new ImageView(context);
		LinearLayout.LayoutParams mPhoneIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPhoneIconParams.gravity = Gravity.CENTER_VERTICAL;
		mPhoneIcon.setImageResource(R.drawable.login_phone_icon);
		mobilelayout.addView(mPhoneIcon, mPhoneIconParams);
		
		LinearLayout.LayoutParams mAreaCodeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mAreaCodeTextParams.leftMargin = Utils.getRealPixel(8);
		mAreaCodeTextParams.gravity = Gravity.CENTER_VERTICAL;
		mAreaCodeText = new TextView(context);
		mAreaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mAreaCodeText.setTextColor(0xffffffff);
		mAreaCodeText.setText("+86");
		mobilelayout.addView(mAreaCodeText, mAreaCodeTextParams);
		
		// Inflated with a null parent, so any layout params from the XML root are dropped and the
		// params passed to addView are used instead.
		etMobile = (EditText) inflater.inflate(R.layout.login_edittext, null);
		etMobile.setPadding(Utils.getRealPixel(42), 0, 0, 0);
		etMobile.setHint("手机号");
		etMobile.setSingleLine(true);
		etMobile.setHintTextColor(0x80ffffff);
		etMobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		etMobile.setTextColor(0xffffffff);
		etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		LinearLayout.LayoutParams mobileTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mobileTextParams.weight = 1;
		mobileTextParams.gravity = Gravity.CENTER_VERTICAL;
		mobileTextParams.leftMargin = Utils.getRealPixel(30);
		mobilelayout.addView(etMobile, mobileTextParams);
		
		tvLine1 = new TextView(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		lineParams.gravity = Gravity.CENTER_HORIZONTAL;
		tvLine1.setAlpha(0.3f);
		tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
		llayout.addView(tvLine1, lineParams);
		
		llayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout1Params = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		llayout1Params.gravity = Gravity.CENTER_HORIZONTAL;
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(llayout1Params);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(llayout1);
		
		mCodeIcon = new ImageView(context);
		LinearLayout.LayoutParams mCodeIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCodeIconParams.gravity = Gravity.CENTER_VERTICAL;
		mCodeIcon.setImageResource(R.drawable.verification_code_icon);
		llayout1.addView(mCodeIcon, mCodeIconParams);
		
		etCode = (EditText) inflater.inflate(R.layout.login_edittext, null);
		etCode.setPadding(Utils.getRealPixel(42), 0, 0, 0);
		etCode.setHint("验证码");
		etCode.setSingleLine(true);
		etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		etCode.setHintTextColor(0x80ffffff);
		etCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		// Limits the code field to at most 6 characters; longer pasted input is cut by the filter.
		etCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});
		etCode.setTextColor(0xffffffff);
		LinearLayout.LayoutParams codeTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		codeTextParams.leftMargin = Utils.getRealPixel(86);
		codeTextParams.weight = 1;
		codeTextParams.gravity = Gravity.CENTER_VERTICAL;
		llayout1.addView(etCode, codeTextParams);
		
		tvVerticalLine = new TextView(context);
		LinearLayout.LayoutParams verticalLineParams = new LinearLayout.LayoutParams(Utils.getRealPixel(1), Utils.getRealPixel(60));
		tvVerticalLine.setBackgroundResource(R.drawable.verification_code_line);
		llayout1.addView(tvVerticalLine, verticalLineParams);
		
		tvCode = new TextView(context);
		LinearLayout.LayoutParams tvCodeParams = new LinearLayout.LayoutParams(Utils.getRealPixel(174), LayoutParams.WRAP_CONTENT);
		tvCode.setGravity(Gravity.CENTER);
		tvCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvCode.setTextColor(0xffffffff);
		TextPaint tp = tvCode.getPaint();
		tp.setFakeBoldText(true);
		tvCode.setText("获取验证码");
		llayout1.addView(tvCode, tvCodeParams);
		
		tvLine = new TextView(context);
		LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		lineParams1.gravity = Gravity.CENTER_HORIZONTAL;
		tvLine.setAlpha(0.3f);
		tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
		llayout.addView(tvLine, lineParams1);	
		
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout2Params = new LinearLayout.LayoutParams(Utils.getRealPixel(650), Utils.getRealPixel(88));
		llayout2Params.gravity = Gravity.CENTER_HORIZONTAL;
		llayout2.setGravity(Gravity.CENTER_VERTICAL);
		llayout2.setLayoutParams(llayout2Params);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(llayout2);
		
		mPwdIcon = new ImageView(context);
		LinearLayout.LayoutParams mPwdIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPwdIconParams.gravity = Gravity.CENTER_VERTICAL;
		mPwdIcon.setImageResource(R.drawable.login_password_icon);
		llayout2.addView(mPwdIcon, mPwdIconParams);
		
		etPwd = (EditText) inflater.inflate(R.layout.login_edittext, null);
		etPwd.setPadding(Utils.getRealPixel(42), 0, 0, 0);
		etPwd.setHint("密码");
		etPwd.setSingleLine(true);
		// The input type starts masked, which matches isNewPwdShow being false and the "show
		// password" icon set on ivPwdType below.
		etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		etPwd.setHintTextColor(0x80ffffff);
		etPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		etPwd.setTextColor(0xffffffff);
		LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		pwdParams.leftMargin = Utils.getRealPixel(86);
		pwdParams.weight = 1;
		pwdParams.gravity = Gravity.CENTER_VERTICAL;
		llayout2.addView(etPwd, pwdParams);
		
		ivPwdType = new ImageView(context);
		LinearLayout.LayoutParams ivPwdTypeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivPwdTypeParams.rightMargin = Utils.getRealPixel(30);
		ivPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
		llayout2.addView(ivPwdType, ivPwdTypeParams);
		
		tvLine2 = new TextView(context);
		LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		lineParams2.gravity = Gravity.CENTER_HORIZONTAL;
		tvLine2.setAlpha(0.3f);
		tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
		llayout.addView(tvLine2, lineParams2);
		
		mNextLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel(650), LayoutParams.WRAP_CONTENT);
		nextLayoutParams.topMargin = Utils.getRealPixel(90);
		nextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mNextLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
		llayout.addView(mNextLayout, nextLayoutParams);
		
		mBtnNext = new TextView(context);
		RelativeLayout.LayoutParams btnNextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnNextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBtnNext.setText("下一步");
		// The faded alpha (0x33) marks the button as inactive until the code field has text; the
		// etCode watcher switches it to full alpha.
		mBtnNext.setTextColor(0x336a8bd5);
		mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		
		mNextLayout.addView(mBtnNext, btnNextParams);
		
		// The spinner sits on the same centre point as the button text; startLoading and
		// stopLoading swap the two so only one shows at a time.
		mNextLoadImage = new ImageView(context);
		RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mNextLoadImage.setVisibility(View.GONE);
		mNextLoadImage.setImageResource(R.drawable.register_load_icon);
		mNextLayout.addView(mNextLoadImage, loadParams);
		
		mLoginLayout = new LinearLayout(context);
		LinearLayout.LayoutParams loginLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLoginLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Uses a larger top gap when Utils.noBottomBar() is true, giving 337 design units instead
		// of 237 above the direct-login link.
		if(!Utils.noBottomBar())
			loginLayoutParams.topMargin = Utils.getRealPixel(237);
		else 
			loginLayoutParams.topMargin = Utils.getRealPixel(337);
		loginLayoutParams.gravity = Gravity.BOTTOM;
		loginLayoutParams.bottomMargin = Utils.getRealPixel(40);
		mLoginLayout.setGravity(Gravity.CENTER);
		mScrollChildLayout.addView(mLoginLayout,loginLayoutParams);
		
		mIvRight = new TextView(context);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIvRight.setText("若手机已注册示例账号通行证，请");
		mIvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		mIvRight.setTextColor(0xffeeeeee);
		mLoginLayout.addView(mIvRight, rightParams);
		
		mLoginText = new TextView(context);
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLoginText.setText("直接登录");
		mLoginText.setTextColor(0xffffffff);
		mLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		mLoginLayout.addView(mLoginText, loginParams);
		
		// The title bar is added after the scroll view, so in this RelativeLayout it is drawn on
		// top of the scrolling content.
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(96));
		mTitleLayout = new FrameLayout(context);
		addView(mTitleLayout, titleLayoutParams);
		
		mTitleBg = new ImageView(context);
		// The image is as tall as the screen and centre-cropped, so the title bar shows a slice of
		// the same blurred bitmap used behind the form.
		FrameLayout.LayoutParams titleBgParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenH());
		mTitleBg.setScaleType(ScaleType.CENTER_CROP);
		mTitleBg.setImageBitmap(mBg);
		mTitleLayout.addView(mTitleBg, titleBgParams);
		
		mBtnBack = new ImageView(context);
		FrameLayout.LayoutParams mBtnBackParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mBtnBackParams.gravity = Gravity.LEFT;
		mBtnBackParams.gravity = Gravity.CENTER_VERTICAL;
		mBtnBack.setImageResource(R.drawable.back_btn_img_selector);
		mTitleLayout.addView(mBtnBack, mBtnBackParams);
		
		mPageLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams mPageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPageLayoutParams.gravity = Gravity.CENTER;
		mTitleLayout.addView(mPageLayout, mPageLayoutParams);
		
		mTitleText = new TextView(context);
		// The id is needed because the step label below uses RelativeLayout.BELOW with it.
		mTitleText.setId(R.id.bindmobilepage_titletext_id);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTitleText.setTextColor(0xffffffff);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		mTitleText.setText("绑定手机号");
		mPageLayout.addView(mTitleText, textParams);

		mPage = new TextView(context);
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pageParams.addRule(RelativeLayout.BELOW, mTitleText.getId());
		pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative top margin pulls the step label 10 units up, closer to the title.
		pageParams.topMargin = -Utils.getRealPixel(10);
		mPage.setVisibility(View.GONE);
		mPage.setTextColor(0xffffffff);
		mPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		mPage.setText("1/4");
		mPageLayout.addView(mPage, pageParams);
	}
	
	/**
	 * Phone number last used to request a code. It stays null until the code button has been
	 * pressed with a non-empty number, and both logout calls pass it on.
	 */
	private String mPhone;
	
	
	private void initListener(final Context context)
	{
		mNextLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three inputs are trimmed, so an entry made only of spaces counts as empty
				// and only inner spaces reach the password check.
				String mobile = etMobile.getText().toString().trim();
				
				String pwd = etPwd.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				
				// Checks run in this order: all empty (vibrate for 400 and a toast), then phone,
				// code and password one by one, then spaces inside the password. Only the first
				// failing check shows a message.
				if(TextUtils.isEmpty(mobile)&&
						TextUtils.isEmpty(code)&&
						TextUtils.isEmpty(pwd))
				{
					Utils.shakePhone(400,context);
					DialogUtils.showToast(BindMobilePage.this.getContext(),"是不是忘记填写这里的信息了",Toast.LENGTH_SHORT,0);
				}else if(TextUtils.isEmpty(mobile)){
					DialogUtils.showToast(BindMobilePage.this.getContext(),"请输入手机号",Toast.LENGTH_SHORT,0);
				}else if(TextUtils.isEmpty(code)){
					DialogUtils.showToast(BindMobilePage.this.getContext(),"请输入验证码",Toast.LENGTH_SHORT,0);
				}else if(TextUtils.isEmpty(pwd)){
					DialogUtils.showToast(BindMobilePage.this.getContext(),"请输入密码",Toast.LENGTH_SHORT,0);
				}else if(pwd.contains(" ")){
					DialogUtils.showToast(BindMobilePage.this.getContext(),"密码中不能包含空格",Toast.LENGTH_SHORT,0);
				}else {
					// Argument order is mobile, password, code, which BindPhoneTask.doInBackground
					// reads back as params[0], [1] and [2].
					new BindPhoneTask().execute(mobile,pwd,code);
				}
			}
		});
		
		ivPwdType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles by message: shown text sends 3 (mask) and masked text sends 4 (reveal);
				// the handler also flips isNewPwdShow.
				if(isNewPwdShow)
				{
					handler.sendEmptyMessage(3);
				}
				else {
					handler.sendEmptyMessage(4);
				}
			}
		});
		
		etCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any code text at all turns the next-button text fully opaque, and clearing the
				// field fades it again; only the colour changes, not the click handling.
				if(s.length() > 0)
				{
					mBtnNext.setTextColor(0xff6a8bd5);
				}else {
					mBtnNext.setTextColor(0x336a8bd5);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tvCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored in the mPhone field so the later logout callbacks can use the same
				// number.
				mPhone = etMobile.getText().toString().trim();
				if(TextUtils.isEmpty(mPhone))
				{
					Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}else {
					// A delay of 0 runs the first tick on the next handler pass: the button
					// becomes unclickable and shows "59s" before the network request returns.
					handler.postDelayed(mRunnable, 0);
					
					new GetBindPhoneCodeTask().execute(mPhone);
				}
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity)getContext());
				AppContext.close(BindMobilePage.this);
			}
		});
		
		mLoginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the current uid and token first, then clears the share time and saves the
				// configuration before logging out with mPhone and mode 4. On login all pages are
				// closed, the my-page refresh event is sent and the main login hook runs.
				String uid = Configure.getLoginUid();
				String token = Configure.getLoginToken();
				Configure.setShareTime(0);
				Configure.saveConfig(AppContext.activity());
				AppContext.logout(uid, token, mPhone, 4, new OnLoginListener() {
					
					@Override
					public void onLogin() {
						AppContext.closeAll();
						Event.sendEvent(EventId.REFRESH_MYPAGE);
						XAlien.main.onLogin();
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				
			}
		});
	}
	
	/**
	 * Replaces the next-button text with the spinning load icon while BindPhoneTask runs.
	 */
	private void startLoading(){
		mBtnNext.setVisibility(View.GONE);
		mNextLoadImage.setVisibility(View.VISIBLE);
		if(mNextLoadImage != null){
			mNextLoadImage.startAnimation(refreshingAnimation);
		}
	}
	
	
	
	
	/**
	 * Seconds left on the code button. 60 is the idle value; it counts down to 0, and
	 * resetTimerTask restores 60.
	 */
	private int mTimer = 60;
	/**
	 * Set by either task to end the countdown early; the next tick sees it, resets the button and
	 * clears the flag again.
	 */
	private boolean isStop = false;
	
	/**
	 * Clears the spinner and cancels the shared animation so the button text can reappear.
	 */
	private void stopLoading(){
		mNextLoadImage.clearAnimation();
		mNextLoadImage.setVisibility(View.GONE);
		mBtnNext.setVisibility(View.VISIBLE);
		if(refreshingAnimation != null){
			refreshingAnimation.cancel();
		}
	}
	
	/**
	 * Puts the code button back to its idle state: 60 seconds, clickable, and the original "get
	 * code" label.
	 */
	private void resetTimerTask()
	{
		mTimer = 60;
		tvCode.setClickable(true);
		tvCode.setText("获取验证码");
	}
	
	// 验证码按钮倒计时，每秒减一
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: starting at 60, each tick takes one off and reposts itself after 1000 ms.
			// The tick that reaches 0 shows "0s"; the next tick sees 0, resets to 60 and stops, so
			// about 60 seconds pass before the button works again.
			if(mTimer == 0 || isStop)
			{
				isStop = false;
				resetTimerTask();
				// No repost follows on this branch; removeCallbacks also drops any copy of this
				// runnable still queued on the handler.
				handler.removeCallbacks(this);
			}
			else
			{
				if(tvCode.isClickable())
				{
					tvCode.setClickable(false);
				}
				
				-- mTimer;
				tvCode.setText(mTimer + "s");
				
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	
	class GetBindPhoneCodeTask extends AsyncTask<String, Void, ResultMessage>{

		@Override
		protected ResultMessage doInBackground(String... params) {
			// Runs off the UI thread; a null result is treated as a network failure in
			// onPostExecute.
			ResultMessage result = ReqData.getBindVerifyCode(params[0]);
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultMessage result) {
			// Every outcome hides the keyboard before any message is shown.
			Utils.hideInput((Activity)getContext());
			if(result == null)
			{
				// On failure the countdown is stopped and the button is reset at once; the tick
				// already queued then sees isStop and ends the loop.
				isStop = true;
				resetTimerTask();
				DialogUtils.showToast(BindMobilePage.this.getContext(),"网络君已阵亡",Toast.LENGTH_SHORT,0);
			}
			else if(result.code != 0)
			{
				isStop = true;
				resetTimerTask();
				if(!TextUtils.isEmpty(result.text2))
				{
					// Turns the two-character sequence backslash-n from the server text into real
					// line breaks for the dialog.
					result.text2 = result.text2.replace("\\n", "\n");
					final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setText("", result.text2);
					dialog.setPositiveButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirming logs out with the current uid, token and mPhone in mode
							// 4, then closes all pages and runs the main login hook. Unlike the
							// direct-login link, it does not reset the share time or send the
							// refresh event.
							String uid = Configure.getLoginUid();
							String token = Configure.getLoginToken();
							AppContext.logout(uid, token, mPhone, 4, new OnLoginListener() {
								
								@Override
								public void onLogin() {
									AppContext.closeAll();
									XAlien.main.onLogin();
								}
								
								@Override
								public void onCancel() {
									
								}
							});
						}
					});
					dialog.setNegativeButton("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else {
					// Without text2, only the server message is shown as a toast, and no dialog
					// appears.
					DialogUtils.showToast(BindMobilePage.this.getContext(), result.msg, Toast.LENGTH_SHORT, 0);
				}
			}else {
				// On success the code button becomes clickable, while a countdown tick that runs
				// while mTimer is above 0 sets it unclickable again. The returned text1 is kept in
				// curCode.
				tvCode.setClickable(true);
				curCode = result.text1;
				super.onPostExecute(result);
			}
		}
		
	}
	
	@Override
	public boolean onBack()
	{
		// Hides the soft keyboard before the base class handles the back action.
		Utils.hideInput((Activity)getContext());
		return super.onBack();
	}
	
	@Override
	public void onClose() {
		// The bitmap backs both the scroll background and the title image, so it is recycled only
		// when the page closes. The null check makes a second close harmless.
		if(mBg != null)
		{
			mBg.recycle();
			mBg = null;
		}
		super.onClose();
	}
	
	class BindPhoneTask extends AsyncTask<String, Void, ResultMessage>{

		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage result = ReqData.bindPhone(params[0], params[1], params[2]);
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// The spinner starts on the UI thread before doInBackground runs.
			startLoading();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultMessage result) {
			// Whatever the result, the spinner stops and the code countdown is reset and flagged
			// to stop, so a new code can be requested.
			stopLoading();
			isStop = true;
			resetTimerTask();
			if(result == null)
			{
				DialogUtils.showToast(BindMobilePage.this.getContext(),
						"绑定失败,请检查网络",Toast.LENGTH_SHORT,0);
			}else if(result.code != 0)
			{
				DialogUtils.showToast(BindMobilePage.this.getContext(),
						result.msg,Toast.LENGTH_SHORT,0);
			}else{
				Utils.hideInput((Activity)getContext());
				DialogUtils.showToast(BindMobilePage.this.getContext(),
						result.msg,Toast.LENGTH_SHORT,1);
				
				// Saves the phone field text as it is, together with zone "86", an optional
				// non-empty attach value and fill-in step "2". All of it is written to disk by
				// saveConfig in a single call.
				Configure.setLoginPhoneNum(etMobile.getText().toString());
				
				//手机号默认持久化前一位的86
				Configure.setZoneNum("86");
				
				if(result.attach != null && result.attach.length() > 0)
				{
					Configure.setAttach(result.attach);
				}
				
				Configure.setstrFillInPageStep("2");
				Configure.saveConfig(getContext());

				// This page closes before the next one is loaded, and the usage counter records
				// the confirmed bind.
				Event.sendEvent(EventId.REFRESH_BINDMOBILE);
				
				AppContext.close(BindMobilePage.this);
				TongJi.add_using_count_id(R.integer.游客模式_确认_绑定手机号第二页);
				
				// The next page gets the logged-in uid plus six empty strings, then the step
				// number. For example, on step 1 of 4 it receives setStep(2, 4) and may be closed.
				IPage page = PageLoader.loadPage(1280334,getContext());
				
				page.callMethod("setRegisterUserId",Configure.getLoginUid(),
						"","","","","","");
				page.callMethod("setStep", mCurrentStep + 1,mTotalStep);

				page.callMethod("allowClose", true);
				AppContext.popup(page, true);
				
				super.onPostExecute(result);
			}
		}
		
	}

}

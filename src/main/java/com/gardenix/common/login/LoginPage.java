/*
 * Builds a phone-and-password login screen in code, with optional QQ, WeChat and Weibo login
 * buttons below it. A password login sends the credentials to ServiceUtils.login on a worker
 * thread and posts the result back through mHandler. On success the result is written into
 * Configure and saved, this page closes, and either a follow-up page opens or
 * mOnLoginListener.onLogin() runs. Third-party results all end in setinfo. Weibo reaches it
 * through a ShareCore bind callback, and QQ and WeChat reach it through WX_GET_INFO or QQ_GET_INFO
 * events. The event listener is registered in the constructor and removed in onClose, so the two
 * calls must stay paired.
 */
package com.gardenix.common.login;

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
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.WXLoginInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.share.ShareCore;
import com.gardenix.common.share.ShareCore.OnBindListener;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.Event.OnEventListener;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BasePage {
	private TextView mOkBtn ;
	private TextView mLosePassword ;
	private TextView mRegister ;
	private RelativeLayout mTopBar ;
	private ImageButton mBackBtn ;
	private LinearLayout mContent ; 
	private EditText mPhoneNumInput ; 
	private EditText mPasswordInput ;

	/**
	 * Holds the result of score.registerWeiXin from the last WeChat attempt; onResume only
	 * exchanges mCode when this is true.
	 */
	private boolean mRegisterResult ;
	
	private static final int WC = LayoutParams.WRAP_CONTENT ;
	private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT ;
	/**
	 * Passed on to every page this one opens (reset password, register, follow-up pages), so a
	 * login finished on any of them reaches the same callback.
	 */
	private OnLoginListener mOnLoginListener ;
	
	private TextView title; //标题
	private TextView qq;//QQ第三方登录
	private TextView weixin;//微信第三方登录
	private TextView weibo;//微博第三方登录
	private ImageView showPa;//显示密码
	/**
	 * Created on the thread that builds the page, and used to post network results back to it so
	 * that views and dialogs are only touched there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Read in onResume as the WeChat authorization code to exchange; this class never writes it.
	 */
	public static String mCode;
	/**
	 * Progress dialog for the third-party flows, shown while the authorization page loads and
	 * dismissed in onStop when isLogin is set.
	 */
	private ProgressDialog Ldialog;
	/**
	 * True while the password is masked, so the next tap on showPa reveals it; the click handler
	 * flips it after each tap.
	 */
	private boolean flag = true;
	Context mContext;
	/**
	 * Spinner shared by password login and the Weibo exchange; any old one is dismissed before a
	 * new one is shown, so at most one is open.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set when a third-party flow shows Ldialog, so onStop dismisses only a dialog that was
	 * actually started.
	 */
	boolean isLogin = false;
	private GradientDrawable mOkNormal;
	private GradientDrawable mOkPress;
	/**
	 * Shown in onResume while the WeChat code is exchanged; dismissed in setinfo when the result
	 * arrives, or in onClose.
	 */
	private ProgressDialog WeixinProgressDialog;
	private LinearLayout bomLayout;

	public LoginPage(Context context) {
		super(context);
		mContext = context;
		 // The field initializers (mHandler, api, score, the listeners) have already run by this
		 // point, so initView can attach mOnClickListener and InitEvent can register
		 // mOnEventListener.
		 initView(context);
	}
	
	/**
	 * Chooses the validation branch and login type: true sends type "name" without the space
	 * check, false sends type "mobile" and rejects passwords containing spaces.
	 */
	private boolean userNameLogin = false;
	/**
	 * Read by onBack: while false, back asks to confirm exit instead of leaving the page.
	 */
	private boolean allowOnback = false;
	
	public void allowOnback() {
		allowOnback = true;
	}
	
	private void initView(Context context) {
		setBackgroundColor(0xffffffff);
		
		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		// The root vertical column fills the page: the top bar sits above, and the scroll area
		// takes the rest.
		addView(mainContainer, rl_lp);

		// 顶部栏
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundColor(0xff96a8d0);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, WC);
		mainContainer.addView(rLayout, ll_lp);

		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(
				R.drawable.back_icon,
				R.drawable.back_icon_clik);
		mBackBtn.setOnClickListener(mOnClickListener);
		rLayout.addView(mBackBtn, rl_lp1);

		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setText("登录");
		rLayout.addView(title, rl_lp2);
		// Returning true consumes the long press, so no other long-click handling runs on the
		// title.
		title.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
			
		});
		
		ScrollView scrollView = new ScrollView(context);
		// A height of 1 with weight 1 lets the ScrollView take all the height left under the top
		// bar, whatever its content measures.
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, 1);
		ll_lp1.weight = 1;
		mainContainer.addView(scrollView, ll_lp1);
		
		LinearLayout scrollContainer = new LinearLayout(context);
		// Tapping empty space in the form hides the soft keyboard; the cast requires the page's
		// context to be an Activity.
		scrollContainer.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Utils.hideInput((Activity)context);
				
			}
		});
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollContainer, fl_lp);
		
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(topLayout, ll_lp2);
		
		LinearLayout edLayout = new LinearLayout(context);
		edLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sizes go through Utils.getRealPixel so the fixed design values (90 here, 650 for row
		// widths) scale to the screen.
		ll_lp3.topMargin = Utils.getRealPixel(90);
		ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		topLayout.addView(edLayout, ll_lp3);
		
		// 手机号
		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), LayoutParams.WRAP_CONTENT);
		LinearLayout phLayout = new LinearLayout(context);
		phLayout.setOrientation(LinearLayout.HORIZONTAL);
		phLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(phLayout,ll_lp4);
		
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView phoneImage = new ImageView(context);
		ll_lp5.gravity = Gravity.CENTER_VERTICAL;
		phoneImage.setImageResource(R.drawable.login_phone_icon);
		phLayout.addView(phoneImage,ll_lp5);
		
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_lp6.leftMargin =  Utils.getRealPixel(8);// 8
		ll_lp6.gravity = Gravity.CENTER_VERTICAL;
		TextView phTv = new TextView(context);
		phTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		phTv.setTextColor(0xff333333);
		// The "+86" prefix is only a label; login sends just the digits typed into mPhoneNumInput.
		phTv.setText("+86");
		phLayout.addView(phTv,ll_lp6);
		
		LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_lp7.leftMargin = Utils.getRealPixel(30);//30
		ll_lp7.gravity = Gravity.CENTER_VERTICAL;
		ll_lp7.weight = 1;
		mPhoneNumInput = new EditText(context);
		mPhoneNumInput.setBackgroundDrawable(null);
		mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mPhoneNumInput.setTextColor(0xff333333);
		mPhoneNumInput.setHintTextColor(0xffaaaaaa);
		mPhoneNumInput.setSingleLine();
		mPhoneNumInput.setHint("手机号");
		// A numeric input type, so the keyboard offers digits only.
		mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phLayout.addView(mPhoneNumInput,ll_lp7);
		
		// A 1-pixel-high row of the same 650 width, drawn in light gray as the divider under the
		// phone field.
		LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view = new ImageView(context);
		view.setBackgroundColor(0xffededed);
		edLayout.addView(view, ll_lp8);
		
		
		//密码
		LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), LayoutParams.WRAP_CONTENT);
		LinearLayout paLayout = new LinearLayout(context);
		paLayout.setOrientation(LinearLayout.HORIZONTAL);
		paLayout.setBackgroundResource(R.drawable.login_edit);
		edLayout.addView(paLayout,ll_lp9);
		
		LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView passImage = new ImageView(context);
		ll_lp10.gravity = Gravity.CENTER_VERTICAL;
		passImage.setImageResource(R.drawable.login_password_icon);
		paLayout.addView(passImage,ll_lp10);
		
		LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
		// Starts masked; the showPa branch of the click handler swaps the transformation method to
		// reveal or hide the text.
		mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		paLayout.addView(mPasswordInput,ll_lp11);
		
		LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_lp12.gravity = Gravity.CENTER_VERTICAL;
		showPa = new ImageView(context);
		showPa.setImageResource(R.drawable.login_shwo_pass_icon);
		paLayout.addView(showPa,ll_lp12);
		showPa.setOnClickListener(mOnClickListener);
		
		LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(Utils.getRealPixel(650), 1);
		ll_lp13.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView view1 = new ImageView(context);
		view1.setBackgroundColor(0xffededed);
		edLayout.addView(view1, ll_lp13);

		// The OK button follows only the password field: any password text enables it and an empty
		// field disables it again. The phone number is checked when the button is tapped.
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is attached before mOkBtn is created further down, so the null check
				// covers any text change in that window.
				if(mOkBtn != null)
				{
					if(mPasswordInput.getText().toString().length() > 0) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});

		//登录
		LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(Utils.getRealPixel(650),LayoutParams.WRAP_CONTENT);
		ll_lp14.topMargin = Utils.getRealPixel(80);
		ll_lp14.gravity = Gravity.CENTER_HORIZONTAL;
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);
		mOkBtn.setText("登录");
		mOkBtn.setBackgroundResource(R.drawable.next_bgk_disable);
		mOkBtn.setTextColor(0xffdadada);
		mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Disabled until the password watcher sees text, matching the grey disabled background set
		// above.
		mOkBtn.setEnabled(false);
		mOkBtn.setOnClickListener(mOnClickListener);
		topLayout.addView(mOkBtn, ll_lp14);
				
		//忘记密码
		LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_lp15.topMargin = Utils.getRealPixel(40);
		ll_lp15.gravity = Gravity.CENTER_HORIZONTAL;
		mLosePassword = new TextView(context);
		mLosePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLosePassword.setTextColor(0xff96a8d0);
		mLosePassword.setText("忘记密码？");
		mLosePassword.setOnClickListener(mOnClickListener);
		topLayout.addView(mLosePassword,ll_lp15);

		//注册
		LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_lp16.topMargin =  Utils.getRealPixel(20);//20
		ll_lp16.gravity = Gravity.CENTER_HORIZONTAL;
		mRegister = new TextView(context);
		mRegister.setText("新用户注册");
		mRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mRegister.setOnClickListener(mOnClickListener);
		mRegister.setTextColor(0xff96d8a0);
		// Hidden, so the mRegister click branch only runs if something makes this link visible.
		mRegister.setVisibility(View.GONE);
		topLayout.addView(mRegister,ll_lp16);
		
		//第三方登陆
		LinearLayout.LayoutParams hidelp = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(240));
		hidelp.gravity = Gravity.CENTER_HORIZONTAL;
		hidelp.topMargin = Utils.getRealPixel2(280);
		bomLayout = new LinearLayout(context);
		bomLayout.setOrientation(LinearLayout.VERTICAL);
		// INVISIBLE rather than GONE keeps the 240-unit block in the layout when third-party login
		// is off; setThirdVisible can change this later.
		bomLayout.setVisibility(Configure.getShowThirdPartyLogin()?VISIBLE:INVISIBLE);
		
		LinearLayout.LayoutParams hidelp2 = new LinearLayout.LayoutParams(
				MP, LayoutParams.WRAP_CONTENT);
		hidelp2.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout thrLayout = new LinearLayout(context);
		thrLayout.setOrientation(LinearLayout.HORIZONTAL);
		thrLayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
		bomLayout.addView(thrLayout, hidelp2);
		
		LinearLayout.LayoutParams line1lp = new LinearLayout.LayoutParams(
				MP, LayoutParams.WRAP_CONTENT);
		// The two divider images each take weight 1, so they share the row width left over on
		// either side of the centred label.
		line1lp.weight = 1;
		line1lp.gravity = Gravity.CENTER_VERTICAL;
		ImageView view2 = new ImageView(context);
		view2.setImageResource(R.drawable.three_login_line);
		view2.setLayoutParams(line1lp);
		thrLayout.addView(view2);
		
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvlp.gravity = Gravity.CENTER_VERTICAL;
		TextView thLoginTv = new TextView(context);
		thLoginTv.setText("第三方账号直接登录");
		thLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thLoginTv.setTextColor(0xffcdcdcd);
		thLoginTv.setGravity(Gravity.CENTER);
		thrLayout.addView(thLoginTv, tvlp);
		
		LinearLayout.LayoutParams line2lp = new LinearLayout.LayoutParams(
				MP, LayoutParams.WRAP_CONTENT);
		line2lp.weight = 1;
		line2lp.gravity = Gravity.CENTER_VERTICAL;
		ImageView view3 = new ImageView(context);
		view3.setImageResource(R.drawable.three_login_line);
		view3.setLayoutParams(line2lp);
		thrLayout.addView(view3);
		
		
		LinearLayout.LayoutParams hidelp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hidelp3.gravity = Gravity.CENTER_HORIZONTAL;
		hidelp3.topMargin = Utils.getRealPixel(80);
		LinearLayout thLayout = new LinearLayout(context);
		thLayout.setOrientation(LinearLayout.HORIZONTAL);
		bomLayout.addView(thLayout, hidelp3);
		
		LinearLayout.LayoutParams personlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		personlp.gravity = Gravity.CENTER;
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout1, personlp);
		
		LinearLayout.LayoutParams personlp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		personlp2.gravity = Gravity.CENTER;
		qq = new TextView(context);
		qq.setBackgroundResource(R.drawable.qq_login_selector);
		qq.setOnClickListener(mOnClickListener);
		layout1.addView(qq, personlp2);
		
		LinearLayout.LayoutParams juzhonglp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		juzhonglp.gravity = Gravity.CENTER_VERTICAL;
		juzhonglp.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout2, juzhonglp);
		
		LinearLayout.LayoutParams juzhonghlp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		juzhonghlp3.gravity = Gravity.CENTER;
		weixin = new TextView(context);
		weixin.setBackgroundResource(R.drawable.weixin_login_selector);
		weixin.setOnClickListener(mOnClickListener);
		layout2.addView(weixin, juzhonghlp3);
		
		LinearLayout.LayoutParams juzhonghlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		juzhonghlp.gravity = Gravity.CENTER_VERTICAL;
		juzhonghlp.leftMargin = Utils.getRealPixel(74);
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(layout3, juzhonghlp);
		
		LinearLayout.LayoutParams juzhonghlp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		juzhonghlp2.gravity = Gravity.CENTER;
		weibo = new TextView(context);
		weibo.setBackgroundResource(R.drawable.weibo_login_selector);
		weibo.setOnClickListener(mOnClickListener);
		layout3.addView(weibo, juzhonghlp2);
		
		
		// Prefills the last saved phone number. A stored literal "null" counts as empty, so the
		// field shows blank rather than the text "null".
		String phoneNum = Configure.getLoginPhoneNum();
		if(TextUtils.isEmpty(phoneNum) || phoneNum.equals("null")){
			phoneNum = "";
		}
		setPhoneNum(phoneNum);
		setTongJiInfo(new TongjiModeInfo());
		// Must run once per page: onClose removes the same listener, and a second registration
		// would make setinfo run twice for one event.
		InitEvent();
	}
	
	public void setThirdVisible(boolean visible){
		// INVISIBLE still reserves the block's height, so the form above does not shift when the
		// buttons are hidden.
		bomLayout.setVisibility(visible?VISIBLE:INVISIBLE);
	}

	/**
	 * Both events carry a WXLoginInfo in params[0] and are handled the same way; a null payload
	 * reaches setinfo as null, which shows the network-error toast.
	 */
	private OnEventListener mOnEventListener = new OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			
			if(event == EventId.WX_GET_INFO){
				if(params[0] != null) {
					setinfo(((PageDataInfo.WXLoginInfo)params[0]));
				} else {
					setinfo(null);
				}
			}
			if(event == EventId.QQ_GET_INFO){
				if(params[0] != null) {
					setinfo(((PageDataInfo.WXLoginInfo)params[0]));
				} else {
					setinfo(null);
				}
			}
		}
	};
	
	private void InitEvent(){
		Event.addListener(mOnEventListener);
	}
	
	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}
	
	public void setPhoneNum(String number) {
		mPhoneNumInput.setText(number);
	}

	/**
	 * Dispatches on the identity of the clicked view, since one listener is shared by the back
	 * button, OK, forgot password, register, the show-password icon and the three third-party
	 * buttons.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == mBackBtn) {
				((Activity) getContext()).onBackPressed();
			}
			else if(v == mOkBtn) {
				if(userNameLogin) {
					String phone = mPhoneNumInput.getText().toString();
					// Spaces are removed anywhere in the number, e.g. " 138 0000 " becomes
					// "1380000", and an input of only spaces counts as empty.
					phone = phone.trim().replace(" ", "");
					if(phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", Toast.LENGTH_SHORT, 0);
					} else {
						String pwd = mPasswordInput.getText().toString();
						if(pwd.length() == 0) {
							DialogUtils.showToast(getContext(), "请填写密码", Toast.LENGTH_SHORT, 0);
						} else {
							login(phone, pwd, "name");
						}
					}
				} else {
					// The mobile path repeats the phone checks and also rejects any password
					// containing a space before sending type "mobile".
					String phone = mPhoneNumInput.getText().toString();
					phone = phone.trim().replace(" ", "");
					if(phone.length() == 0) {
						DialogUtils.showToast(getContext(), "请正确填写手机号码", Toast.LENGTH_SHORT, 0);
					} else {
						String pwd = mPasswordInput.getText().toString();
						if(pwd.length() == 0) {
							DialogUtils.showToast(getContext(), "请填写密码", Toast.LENGTH_SHORT, 0);
						} 
						else if(pwd.contains(" ")) {
							DialogUtils.showToast(getContext(), "密码中不能包含空格", Toast.LENGTH_SHORT, 0);
						} else {
							login(phone, pwd, "mobile");
						}
					}
				}
				
			}
			else if(v == mLosePassword) {
				Utils.hideInput((Activity)getContext());
				// Counts the forgot-password tap, then opens the reset page with the cleaned phone
				// number, which may be empty.
				TongJi.add_using_count_id(R.integer.登录页_忘记密码);
				String phone = mPhoneNumInput.getText().toString();
				phone = phone.trim().replace(" ", "");
					ResetPasswordPage page = new ResetPasswordPage(getContext());
					page.setAccount(phone);
					page.setOnLoginListener(mOnLoginListener);
					XAlien.main.popupPage(page, true);
			}
			else if(v == mRegister) {
				final RegisterPage page = new RegisterPage(getContext());
				page.setOnLoginListener(mOnLoginListener);
				// Hands the register page three named callbacks; each closes that page first and
				// then starts the matching third-party login on this page.
				page.callMethod("doqqlogin", new OnClickListener(){

					@Override
					public void onClick(View v) {
						((XAlien) getContext()).closePopupPage(page);
						System.out.println("qq");
						loginbyQQ() ;
					}
				});
				page.callMethod("doweixinlogin", new OnClickListener(){

					@Override
					public void onClick(View v) {
						((XAlien) getContext()).closePopupPage(page);
						System.out.println("weixin");
						loginbyweixin() ;
					}
				});
				page.callMethod("doweibologin", new OnClickListener(){

					@Override
					public void onClick(View v) {
						((XAlien) getContext()).closePopupPage(page);
						System.out.println("weibo");
						loginbyweibo() ;
					}
				});
				XAlien.main.popupPage(page, true);
			}
			else if(v == showPa){
				if (flag) {
					// 如果选中，显示密码
					mPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_has_shwoed_pass);
				} else {
					// 否则隐藏密码
					mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				flag = !flag;
				// 调用postInvalidate使设置生效
				mPasswordInput.postInvalidate();

				// 获取密码框中的text，使光标永远在字符的末尾
				CharSequence text = mPasswordInput.getText();
				// 判断text是否为Spannable，如果是则使选择范围为text的长度。
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					// Changing the transformation method can move the cursor, so the selection is
					// set back to the end of the text.
					Selection.setSelection(spanText, text.length());
				}
			}
			else if(v == qq){
				loginbyQQ() ;
			}
			else if(v == weixin){
				loginbyweixin();
			}
			else if(v == weibo){
				loginbyweibo() ;
			}
		}
	};
	
	/**
	 * Runs on the UI thread: it shows a spinner, then does the blocking ServiceUtils.login call on
	 * a new thread and handles the result in a Runnable posted to mHandler.
	 */
	private void login(final String phone, final String pwd, final String type) {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A JSONException is only printed, so the request is still sent with whatever
				// fields were added.
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("username", phone);
					postJson.put("password", pwd);
					postJson.put("type", type);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final PageDataInfo.LoginInfo info = ServiceUtils.login(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Dismissed before branching, so the spinner closes on success, failure
						// and network error alike.
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(info != null) {
							// Success needs code 0 plus a non-empty userId, token and
							// refreshToken; a code of 0 with any of these missing is treated as a
							// failed login.
							if(info.code == 0 && (info.userId != null && info.userId.length() > 0) 
									&& (info.token != null && info.token.length() > 0)
									&& (info.refreshToken != null && info.refreshToken.length() > 0)) {
								
								TongJi.add_using_count_id(R.integer.登录页_登录操作);
								// Login type "1" marks a password login; the Weibo path writes "4"
								// instead.
								Configure.setstrLoginType("1") ;
								Configure.setLoginUid(info.userId);
								Configure.setLoginToken(info.token);
								Configure.setRefreshToken(info.refreshToken);
								// Missing values get defaults before saving: tokenExp and icon
								// become "" and nickname falls back to the userId.
								if(info.tokenExp == null) {
									info.tokenExp = "";
								}
								Configure.setLoginTokenExpireIn(info.tokenExp);
								if(info.nickname == null) {
									info.nickname = info.userId;
								}
								Configure.setNickname(info.nickname);
								if(info.icon == null) {
									info.icon = "";
								}
								Configure.setZoneNum(info.zone_num);
								Configure.setLoginPhoneNum(info.mobile);
								Configure.setUserIcon(info.icon);
								// The stored rule is only replaced when the server sends a
								// non-empty one, so an earlier rule otherwise stays.
								if(!android.text.TextUtils.isEmpty(info.rule)){
									Configure.setUserRule(info.rule);
								}
								UserPermissionManager.updatePermissionList(info.mPermissionList);
								Configure.setUserSig(info.sig);
								Configure.setAccountType(info.acctype);
								Configure.setAppid(info.appid);
								Configure.setAppid3rd(info.appid3rd);
								// Saved before the page closes, because the follow-up page setup
								// reads Configure.getLoginUid() back from this saved state.
								Configure.saveConfig(getContext());
								
								
								
								XAlien.main.closePopupPage(LoginPage.this);
								
								// Routing after close: p_flag "0" opens page 1280016 with step
								// arguments (1, 2); p_flag "1" with t_flag "0" opens page 1280018
								// with (2, 2); anything else, including null flags, calls onLogin.
								if("0".equals(info.p_flag)) {
									IPage page = PageLoader.loadPage(1280016, getContext());
									page.callMethod("setRegisterUserId", info.userId);
									page.callMethod("setOnLoginListener", mOnLoginListener);
									page.callMethod("setStep", 1, 2);
									page.callMethod("allowClose", true);
									XAlien.main.popupPage(page, true);
								} else if("1".equals(info.p_flag) && "0".equals(info.t_flag)) {
									IPage page = PageLoader.loadPage(1280018, getContext());
									page.callMethod("setRegisterUserId", Configure.getLoginUid());
									page.callMethod("setOnLoginListener", mOnLoginListener);
									page.callMethod("setStep", 2, 2);
									page.callMethod("allowClose", true);
									XAlien.main.popupPage(page, true);
								} else {
									// With no listener set, the page still closes but login target
									// and onLogin are skipped.
									if(mOnLoginListener != null) {
										Configure.setLoginTarget("login");
										Configure.saveConfig(getContext());
										mOnLoginListener.onLogin();
									}
								}
								
							} else {
								// The server message is preferred; the generic failure text is
								// used only when msg is null or empty.
								String msg = "登录失败";
								if(info.msg != null && info.msg.length() > 0) {
									msg = info.msg;
								}
								DialogUtils.showToast(getContext(), msg, Toast.LENGTH_SHORT, 0);
							}
						} else {
							DialogUtils.showToast(getContext(), "登录失败，网络异常", Toast.LENGTH_SHORT, 0);
						}
					}
				});
				
				
			}
		}).start();
	}
	
	/**
	 * Starts Weibo authorization through ShareCore. Ldialog is cancelable and is dismissed in
	 * onStop, and the bind listener must be set before bindSina so the callback finds it.
	 */
	protected void loginbyweibo() {
		Ldialog = new ProgressDialog(getContext());
		Ldialog.setMessage("正在加载新浪微博授权登录页...");
		Ldialog.setCancelable(true);
		Ldialog.show();
		isLogin = true;
		score.setOnBindListener(new OnBindListener() { 
			@Override
			public void onCancel(int platform) {
			}
			@Override
			public void onBind(int platform, final String uid, final String token, String tokenSecret, String expiresIn,
					String name, String nick) {
				// 新浪微博
				if(platform == 2){
					Log.d("cgfstag", "sina uid" + uid);
					Log.d("cgfstag", "sina token received");
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The Weibo uid and token are sent as openid and access_token, and the
							// exchange runs off the UI thread like the password login.
							JSONObject jsonObject = new JSONObject() ;
							try {
								jsonObject.put("openid", uid) ;
								jsonObject.put("access_token", token) ;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final PageDataInfo.WXLoginInfo info = ServiceUtils.Sinalogin(jsonObject);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									TongJi.add_using_count_id(R.integer.登录页_微博登录);
									// Login type "4" is saved before setinfo checks the result, so
									// it is written even when the exchange fails.
									Configure.setstrLoginType("4") ;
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
	 * Created during field initialization, before initView runs, and used only for the install
	 * check and WeChat registration.
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID") ;
	/**
	 * Shared ShareCore instance used by all three third-party flows and by onActivityResult_2.
	 */
	ShareCore score = ShareCore.getInstance(getContext()) ;
	protected void loginbyweixin() {
		if(!api.isWXAppInstalled()){
			DialogUtils.showToast(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT, 0);
		} else {
			// The WeChat result does not come back to this method; onResume picks up mCode when
			// this registration succeeded.
			mRegisterResult = score.registerWeiXin(api) ;
			Ldialog = new ProgressDialog(getContext());
			Ldialog.setMessage("正在加载微信授权登录页...");
			Ldialog.setCancelable(true);
			Ldialog.show();
			isLogin = true;
		}
	}

	/**
	 * Finishes every third-party login from a WXLoginInfo, reached by Weibo directly and by QQ and
	 * WeChat through events. No login type is written here.
	 */
	void setinfo(WXLoginInfo minfo){
		System.out.println("---进来啦");
		final WXLoginInfo info = minfo;
		if(WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
		if(info != null) {
			// Success needs code 0 plus a non-empty access_token and refresh_token. Unlike the
			// password path, user_id and expire_time are converted with String.valueOf rather than
			// checked.
			if(info.code == 0 && (info.access_token != null && info.access_token.length() > 0)
					&& (info.refresh_token != null && info.refresh_token.length() > 0)) {
				
				Configure.setLoginUid(String.valueOf(info.user_id));
				Configure.setLoginToken(info.access_token);
				Configure.setRefreshToken(info.refresh_token);
				Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
				// Null nickname, avatar, login_mobile and zone_num are all stored as "". The
				// password path instead falls back to the userId for a missing nickname.
				if(info.nickname == null) {
					info.nickname = "";
				}
				Configure.setNickname(info.nickname);
				if(info.avatar == null) {
					info.avatar = "";
				}
				Configure.setUserIcon(info.avatar);
				if(info.login_mobile == null) {
					info.login_mobile = "";
				}
				Configure.setLoginPhoneNum(info.login_mobile);
				if(info.zone_num == null) {
					info.zone_num = "";
				}
				Configure.setZoneNum(info.zone_num);
				Configure.setUserSig(info.sig);
				Configure.setAccountType(info.acctype);
				Configure.setAppid(info.appid);
				Configure.setAppid3rd(info.appid3rd);
				if(!android.text.TextUtils.isEmpty(info.rule)){
					Configure.setUserRule(info.rule);
				}
				UserPermissionManager.updatePermissionList(info.mPermissionList);
				Configure.saveConfig(getContext());
				
				// The page closes before the follow-up routing, and those pages get
				// mOnLoginListener, so completion still reaches the caller.
				XAlien.main.closePopupPage(this);	
				
				// A first login takes priority over the flags: it closes every popup page, then
				// opens page 1280016 with the account's avatar, nickname, sex and birthday parts.
				if(info.is_first_login == 1) {
					XAlien.main.closeAllPopupPage();
					IPage page = PageLoader.loadPage(1280016, getContext());
					page.callMethod("setRegisterUserId", String.valueOf(info.user_id),info.avatar,info.nickname,info.sex,
							info.birthday_year,info.birthday_month,info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				}
				else if("0".equals(info.p_flag)) {
					System.out.println("进入完善个人信息页面");
					IPage page = PageLoader.loadPage(1280016, getContext());
					page.callMethod("setRegisterUserId", String.valueOf(info.user_id),info.avatar,info.nickname,info.sex,
							info.birthday_year,info.birthday_month,info.birthday_day);
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 1, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				} else if("1".equals(info.p_flag) && "0".equals(info.t_flag)) {
					System.out.println("进入选择Tag页面");
					IPage page = PageLoader.loadPage(1280018, getContext());
					page.callMethod("setRegisterUserId", Configure.getLoginUid());
					page.callMethod("setOnLoginListener", mOnLoginListener);
					page.callMethod("setStep", 2, 2);
					page.callMethod("allowClose", true);
					XAlien.main.popupPage(page, true);
				} else {
					if(mOnLoginListener != null) {
						Configure.setLoginTarget("login");
						Configure.saveConfig(getContext());
						mOnLoginListener.onLogin();
					}
				}
			} else {
				String msg = "登录失败";
				if(info.msg != null && info.msg.length() > 0) {
					msg = info.msg;
				}
				DialogUtils.showToast(getContext(), msg, Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "登录失败，网络异常", Toast.LENGTH_SHORT, 0);
		}
	
	}
	
	
	protected void loginbyQQ() {
		// QQ results reach this page only through the QQ_GET_INFO event handled by
		// mOnEventListener; this method just starts LoginQQ and shows Ldialog.
		if(!score.isQQAppInstalled(mContext)){
			DialogUtils.showToast(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT, 0);
		} else{
			score.LoginQQ() ;
			Ldialog = new ProgressDialog(getContext());
			Ldialog.setMessage("正在加载QQ授权登录页...");
			Ldialog.setCancelable(true);
			Ldialog.show();
			isLogin = true;
		}
	}
	
	@Override
	public void onResume() {
		System.out.println("dd注册") ;
		
		// Runs when the page comes back to the front: if WeChat registration succeeded and a code
		// is present, it shows WeixinProgressDialog and exchanges the code; the WX_GET_INFO event
		// then leads to setinfo, which dismisses it.
		if(mRegisterResult){
			System.out.println("注册完成") ;
			if(mCode != null && mCode.length() > 0) {
				System.out.println("mCode->"+mCode);
				WeixinProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
				WeixinProgressDialog.show();
				score.getAccessTokenAndOpenid(mCode);
			}
		}
		super.onResume();
	}
	
	@Override
	public boolean onBack() {
		// While allowOnback is false, back asks to confirm exit and returns true to consume the
		// key; after allowOnback() it returns false.
		if(allowOnback) {
		} else {
			XAlien.main.confirmExit(getContext());
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to ShareCore so third-party authorization screens can report
		// back; returns false either way.
		if(score != null) {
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
		// Hides the keyboard, closes any WeChat dialog and unregisters the event listener, so
		// later WX_GET_INFO or QQ_GET_INFO events no longer reach setinfo on this closed page.
		Utils.hideInput((Activity)getContext());
		if(WeixinProgressDialog != null) {
			WeixinProgressDialog.dismiss();
		}
		if(mOnEventListener != null){
			Event.removeListener(mOnEventListener);
		}
	}
	
	@Override
	public void onRestore() {
	}

	@Override
	public void onStop() {
		
		// Dismisses the authorization-loading dialog only when a third-party flow showed it, and
		// clears isLogin so it is not dismissed again.
		if(Ldialog != null && isLogin) {
			Ldialog.dismiss();
			
			isLogin = false;
		}
		
		super.onStop();
	}
}

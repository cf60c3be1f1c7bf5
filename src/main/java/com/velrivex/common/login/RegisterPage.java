/*
 * Builds and runs a phone-number registration screen as a BasePage: a blurred background, fields
 * for phone, verification code and password, a next button, an agreement link, a login link and
 * buttons for third-party sign-in. Three TextWatchers keep isPhoneSeted, isCodeSeted and
 * isPWDSeted in step with the fields, and they style the next button as active only when all three
 * are set. mOnClickListener handles every tap. Fetching a code goes through getVerityCode and
 * starts a 60-second countdown, and the next button calls register, which posts to the server on a
 * worker thread and returns the result through mHandler. A successful registration stores
 * credentials in Configure and hands off to a follow-up page, while each third-party sign-in ends
 * in setinfo, which stores the returned account and picks the next page.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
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
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen page whose whole view tree is built in code by initView. The constructor runs
 * initView before anything else, so the watchers and the click listener can rely on the views
 * existing when user input arrives.
 */
public class RegisterPage extends BasePage
{
	/**
	 * Shorthand sizes used throughout initView. These are the shared ViewGroup constants, so the
	 * same values work for LinearLayout, RelativeLayout and FrameLayout params.
	 */
	private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    Context mContext;
    LayoutInflater mInflater;
    private EditText mVerificationCodeInput, mPasswordInput;
    private TextView mVerificationcodeTx;
    private TextView mOkBtn;
    private TextView tologin;
    private TextView title;
    private ImageButton mBackBtn;
    private RotateAnimation refreshingAnimation;
    private ImageView mRegisterLoadImageView;
    public static String mCode;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the page. The
     * worker threads in getVerityCode, register and the weibo flow use it to get back to that
     * thread before touching views or dialogs.
     */
    private Handler mHandler = new Handler();
    private EditText mPhoneNumInput;
    private TextView acceptxieyi;
    private ProgressDialog WeixinProgressDialog;
    private RelativeLayout mRegisterLayout;
    private TextView qq;
    private TextView weixin;
    private TextView weibo;
    
    /**
     * Handed on to every page this one opens, and called by setinfo when no follow-up page is
     * needed. It may stay null, and setinfo checks for that before calling it.
     */
    private OnLoginListener mOnLoginListener;
    /**
     * Assigned only from a successful register response, and read by onVerifyOk02 right after
     * that.
     */
    private String mUserId ;
    private String mPSW;
    
    private ProgressDialog mProgressDialog;
    private boolean mRegisterResult;
    private ImageView showPa;
    /**
     * True while the password is masked. Each tap on showPa flips it, and the branch in
     * mOnClickListener picks the transformation method from it.
     */
    private boolean flag = true;
    
    /**
     * Shared sign-in helper used by the weixin, qq and weibo branches. It also receives activity
     * results through onActivityResult_2.
     */
    ShareCore score = ShareCore.getInstance(getContext());
    /**
     * Marks that Ldialog is showing for a third-party sign-in, so onStop knows it has to dismiss
     * it.
     */
    boolean isLogin = false;
    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
    /**
     * Read only by the login-link branch when isOpenByLogin is false. When it is true, tapping the
     * link just closes this page instead of opening a login page.
     */
    boolean isShare = false;
    boolean isPhoneSeted = false;
    boolean isCodeSeted = false;
    boolean isPWDSeted = false;
    /**
     * True when this page was pushed over the login page. The login link then slides this page
     * away instead of opening a second login page.
     */
    boolean isOpenByLogin = false;
    /**
     * Set when closeAni starts and never cleared. onBack and the login link check it, so the
     * slide-out animation starts at most once.
     */
    boolean isDoAni = false;
    
    /**
     * Progress dialog for the third-party authorization screens. It is replaced on each sign-in
     * tap and dismissed only by onStop.
     */
    private ProgressDialog Ldialog;
    
    public RegisterPage(Context context) 
    {
        super(context);
        // All views, watchers and click targets exist once this returns.
        initView(context);
    }

    /**
     * Lets the opener choose how the login link behaves. See isOpenByLogin.
     */
    public void setIsOpenByLogin(boolean b)
    {
    	isOpenByLogin = b;
    }
    
    /**
     * Slides the page in from the right when flag is true: the X offset runs from one full page
     * width to zero over 300 ms, slowing toward the end. A false flag does nothing.
     */
    public void OpenAni(boolean flag)
    {
    	if(flag)
    	{
    		TranslateAnimation mHiddenAction = new TranslateAnimation(
    	            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
    	            0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    	            Animation.RELATIVE_TO_SELF, 0.0f);
    	    // With fill-before on and fill-after off, the start offset is applied before the first
    	    // frame and removed at the end, so the page comes to rest at its layout position.
    	    mHiddenAction.setFillAfter(false);
    	    mHiddenAction.setFillBefore(true);
    	    mHiddenAction.setDuration(300);
    	    mHiddenAction.setInterpolator(new DecelerateInterpolator());
    	    this.startAnimation(mHiddenAction);
    	}
    	
    }
    
    /**
     * Reverse of OpenAni: the page slides from zero to one page width to the right over 300 ms,
     * and it is closed through AppContext only when the animation ends. isDoAni is set first so
     * repeated back presses or login taps do not restart the slide.
     */
    public void closeAni()
    {
    	isDoAni = true;
    	TranslateAnimation mHiddenAction = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	            1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f);
	    mHiddenAction.setFillAfter(false);
	    mHiddenAction.setFillBefore(true);
	    mHiddenAction.setDuration(300);
	    mHiddenAction.setInterpolator(new DecelerateInterpolator());
	    this.startAnimation(mHiddenAction);
	    
	    mHiddenAction.setAnimationListener(new Animation.AnimationListener()
	    {
			
			@Override
			public void onAnimationStart(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// Closing waits for the end of the animation so the page stays visible while it
				// slides out.
				AppContext.close(RegisterPage.this);
			}
		});
    	
    }
    
    private void initView(final Context context) 
    {
        // Spinner for the next button, loaded from R.anim.rotating. The LinearInterpolator makes
        // it turn at a constant speed, and startLoading and stopLoading run and stop it.
        refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        refreshingAnimation.setInterpolator(lir);
        // The blurred background is cached in XAlien.gaosiBmp, so only the first page built
        // decodes and blurs the resource. Later pages reuse the same bitmap object.
        if(XAlien.gaosiBmp!=null)
        {
        	mBg = XAlien.gaosiBmp;
        }else
        {
        	mBg = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
        	// BitmapUtil blurs and tints the decoded resource, and the result replaces mBg before
        	// it is cached.
        	mBg = BitmapUtil.getBlurBmpWithColor(mBg, 10, 0x9a4d5d88, 0x09000000);
        	XAlien.gaosiBmp = mBg;
        }

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.setBackgroundColor(0xffffffff);
        
        LinearLayout mainContainer = new LinearLayout(context);
        // A tap on empty space hides the soft keyboard. The cast requires the page's context to be
        // an Activity, and the same holds for every Utils.hideInput call below.
        mainContainer.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Utils.hideInput((Activity) context);
			}
		});
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
                MP, MP);
        this.addView(mainContainer, rl_lp);

        ScrollView scrollView = new ScrollView(context);
        // Stretches the content to at least the ScrollView's height, so the blurred background
        // covers the whole screen even when the form is shorter.
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
        mainContainer.addView(scrollView,ll_lp);
        
        RelativeLayout BaserLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MP, MP);
        // View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16)
        	BaserLayout.setBackground(new BitmapDrawable(mBg));
		else
			BaserLayout.setBackgroundDrawable(new BitmapDrawable(mBg));
        scrollView.addView(BaserLayout,rlp);
        
        LinearLayout llayout = new LinearLayout(context);
        llayout.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v) 
			{
				Utils.hideInput((Activity) context);
			}
		});
        // The parent is a RelativeLayout, which converts these FrameLayout params to its own type
        // when the child is added, keeping both sizes at MATCH_PARENT.
        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, MP);
        llayout.setOrientation(LinearLayout.VERTICAL);
        BaserLayout.addView(llayout, fl_lp);
        
        // Header row: the back button is pinned to the left and the title is centered below it.
        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
        RelativeLayout rLayout = new RelativeLayout(context);
        llayout.addView(rLayout, ll_lp1);
        
        //返回按钮
        RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
        rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_lp1.topMargin = Utils.getRealPixel2(4);
        
        mBackBtn = new ImageButton(getContext());
        mBackBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
        mBackBtn.setOnClickListener(mOnClickListener);
        rLayout.addView(mBackBtn, rl_lp1);
        
        RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC,WC);
        rl_lp2.topMargin = Utils.getRealPixel2(49);
        rl_lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The title has no text set, so what it shows comes only from its background drawable.
		title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		title.setBackgroundResource(R.drawable.tongxingzheng_icon);
        rLayout.addView(title,rl_lp2);
        
        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp2.topMargin = Utils.getRealPixel2(51);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(topLayout,ll_lp2);
        
        //edittext
        LinearLayout edLayout = new LinearLayout(context);
        edLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp3.gravity = Gravity.CENTER_HORIZONTAL;
        topLayout.addView(edLayout,ll_lp3);
        
        //phone
        LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(Utils.getRealPixel2(640),Utils.getRealPixel2(90));
        ll_lp4.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout phLayout = new LinearLayout(context);
        phLayout.setOrientation(LinearLayout.HORIZONTAL);
        edLayout.addView(phLayout,ll_lp4);
        
        LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
        ImageView phoneImage = new ImageView(context);
        ll_lp5.gravity = Gravity.CENTER_VERTICAL;
        phoneImage.setImageResource(R.drawable.login_phone_icon);
        phLayout.addView(phoneImage,ll_lp5);
        
        LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp6.gravity = Gravity.CENTER_VERTICAL;
        TextView phTv = new TextView(context);
        phTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        phTv.setTextColor(0xffffffff);
        // The +86 prefix is fixed text. The field itself holds only the local number, and register
        // stores the zone as "86" to match.
        phTv.setText("+86");
        phLayout.addView(phTv,ll_lp6);
        
        LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp7.leftMargin = Utils.getRealPixel2(49);
        ll_lp7.gravity = Gravity.CENTER_VERTICAL;
        ll_lp7.weight = 1;
        // Inflated with a null parent, so any layout_ attributes in R.layout.login_edittext are
        // ignored, and the params passed to addView decide the size.
        mPhoneNumInput = (EditText) LayoutInflater.from(mContext).inflate(
				R.layout.login_edittext, null);
        mPhoneNumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        mPhoneNumInput.setTextColor(0xffffffff);
        mPhoneNumInput.setHintTextColor(0x80ffffff);
        mPhoneNumInput.setSingleLine();
        mPhoneNumInput.setHint("手机号");
        mPhoneNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps isPhoneSeted equal to whether the field has text, and restyles the next button.
        // The active selector and opaque text appear only when all three flags are true; otherwise
        // the button gets the unclickable background with text at alpha 0x33. For example, typing
        // a phone while the code is filled and the password is empty leaves the button dimmed. The
        // styling is only visual, because the click handler runs its own checks.
        mPhoneNumInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Reads the field itself, which already holds the new text when onTextChanged
				// runs.
				if(mPhoneNumInput.getText().length() > 0)
				{
					isPhoneSeted = true;
					if( isCodeSeted && isPWDSeted)
		    		{
		    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
		    			mOkBtn.setTextColor(0xff6a8bd5);
		    		}else
		    		{
		    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
		    			mOkBtn.setTextColor(0x336a8bd5);
		    		}
				}else
    			{
    				isPhoneSeted = false;
    				mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
	    			mOkBtn.setTextColor(0x336a8bd5);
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
        phLayout.addView(mPhoneNumInput,ll_lp7);
        
        // The 650-unit divider is 10 units wider than the 640-unit row above it, and it is one
        // pixel high in white at alpha 0x4b.
        LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel2(650),1);
        ll_lp8.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView view1 = new ImageView(context);
        view1.setBackgroundColor(0x4bffffff);
        edLayout.addView(view1,ll_lp8);
        
        //code
        LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(Utils.getRealPixel2(640),Utils.getRealPixel2(90));
        ll_lp9.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout paLayout = new LinearLayout(context);
        paLayout.setOrientation(LinearLayout.HORIZONTAL);
        edLayout.addView(paLayout,ll_lp9);
        
        LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
        ImageView passImage = new ImageView(context);
        ll_lp10.gravity = Gravity.CENTER_VERTICAL;
        passImage.setImageResource(R.drawable.verification_code_icon);
        paLayout.addView(passImage,ll_lp10);
        
        LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp11.leftMargin = Utils.getRealPixel2(101);
        ll_lp11.gravity = Gravity.CENTER_VERTICAL;
        ll_lp11.weight = 1;
        mVerificationCodeInput = (EditText) LayoutInflater.from(mContext).inflate(
				R.layout.login_edittext, null);
        // This field alone has its background drawable removed in code.
        mVerificationCodeInput.setBackgroundDrawable(null);
        mVerificationCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        mVerificationCodeInput.setTextColor(0xffffffff);
        mVerificationCodeInput.setHintTextColor(0x80ffffff);
        mVerificationCodeInput.setSingleLine();
        mVerificationCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the code at six characters, so anything typed or pasted beyond that is cut off.
        mVerificationCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        mVerificationCodeInput.setHint("验证码");
        // Same rule as the phone watcher, except that this watcher owns isCodeSeted.
        mVerificationCodeInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(mVerificationCodeInput.getText().length() > 0)
				{
					isCodeSeted = true;
					if( isPhoneSeted && isPWDSeted)
		    		{
		    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
		    			mOkBtn.setTextColor(0xff6a8bd5);
		    		}else
		    		{
		    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
		    			mOkBtn.setTextColor(0x336a8bd5);
		    		}
				}else
    			{
    				isCodeSeted = false;
    				mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
	    			mOkBtn.setTextColor(0x336a8bd5);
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
        
        paLayout.addView(mVerificationCodeInput,ll_lp11);
        
        // The right side of the code row is a 174-unit block holding a thin vertical separator and
        // the get-code label.
        LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(Utils.getRealPixel2(174), WC);
        ll_lp12.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        paLayout.addView(layout,ll_lp12);
        
        LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(1, Utils.getRealPixel2(52));
        ll_lp13.gravity = Gravity.CENTER_VERTICAL;
        ll_lp13.leftMargin = Utils.getRealPixel2(4);
        ImageView view = new ImageView(context);
        view.setBackgroundColor(0x89ffffff);
        layout.addView(view,ll_lp13);
        
        LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp14.gravity = Gravity.CENTER;
        ll_lp14.weight = 1;
        // Acts both as the get-code button and as the countdown display. getVerityCode also
        // compares its text to decide which statistic to count.
        mVerificationcodeTx = new TextView(context);
        mVerificationcodeTx.setGravity(Gravity.CENTER);
        TextPaint tp = mVerificationcodeTx.getPaint();
        tp.setFakeBoldText(true);
        mVerificationcodeTx.setText("获取验证码");
        mVerificationcodeTx.setTextColor(0xffffffff);
        mVerificationcodeTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        mVerificationcodeTx.setOnClickListener(mOnClickListener);
        layout.addView(mVerificationcodeTx,ll_lp14);
        
        LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(Utils.getRealPixel2(650),1);
        ll_lp15.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView view2 = new ImageView(context);
        view2.setBackgroundColor(0x4bffffff);
        edLayout.addView(view2,ll_lp15);
        
        //password
        LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(Utils.getRealPixel2(640),Utils.getRealPixel2(90));
        ll_lp16.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout paLayout1 = new LinearLayout(context);
        paLayout1.setOrientation(LinearLayout.HORIZONTAL);
        edLayout.addView(paLayout1,ll_lp16);
      
        LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(WC, WC);
        ImageView passImage1 = new ImageView(context);
        ll_lp17.gravity = Gravity.CENTER_VERTICAL;
        passImage1.setImageResource(R.drawable.login_password_icon);
        paLayout1.addView(passImage1,ll_lp17);
        
        LinearLayout.LayoutParams ll_lp18 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp18.leftMargin = Utils.getRealPixel2(101);
        ll_lp18.gravity = Gravity.CENTER_VERTICAL;
        ll_lp18.weight = 1;
        mPasswordInput = (EditText) LayoutInflater.from(mContext).inflate(
        				R.layout.login_edittext, null);
        mPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        mPasswordInput.setTextColor(0xffffffff);
     	mPasswordInput.setHintTextColor(0x80ffffff);
     	mPasswordInput.setSingleLine();
        mPasswordInput.setHint("密码");
        // Class text with the password variation masks the input. The showPa branch later swaps
        // only the transformation method, not this input type.
        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        paLayout1.addView(mPasswordInput,ll_lp18);
        
        LinearLayout.LayoutParams ll_lp19 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp19.gravity = Gravity.CENTER_VERTICAL;
        ll_lp19.rightMargin = Utils.getRealPixel2(9);
        showPa = new ImageView(context);
        showPa.setImageResource(R.drawable.login_shwo_pass_icon);
        showPa.setOnClickListener(mOnClickListener);
        paLayout1.addView(showPa,ll_lp19);
        
        LinearLayout.LayoutParams ll_lp20 = new LinearLayout.LayoutParams(Utils.getRealPixel2(650),1);
        ll_lp20.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView view3 = new ImageView(context);
        view3.setBackgroundColor(0x4bffffff);
        edLayout.addView(view3,ll_lp20);
        
        // Same rule as the other two watchers, for isPWDSeted. It also does nothing while mOkBtn
        // is still null.
        mPasswordInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(mOkBtn != null)
				{
					if(mPasswordInput.getText().toString().length() > 0)
					{
						isPWDSeted = true;
		    			if( isCodeSeted && isPhoneSeted)
			    		{
			    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
			    			mOkBtn.setTextColor(0xff6a8bd5);
			    		}else
			    		{
			    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
			    			mOkBtn.setTextColor(0x336a8bd5);
			    		}
		    			
					}else
					{
						isPWDSeted = false;
    	    			mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
    	    			mOkBtn.setTextColor(0x336a8bd5);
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
        
        //下一步按钮
        mRegisterLayout = new RelativeLayout(context);
    	LinearLayout.LayoutParams ll_lp21 = new LinearLayout.LayoutParams(Utils.getRealPixel2(650),WC);
    	ll_lp21.topMargin = Utils.getRealPixel2(80);
    	ll_lp21.gravity = Gravity.CENTER_HORIZONTAL;
    	// The button starts dimmed, and only the watchers switch it to the active selector. The
    	// whole RelativeLayout is the click target, so taps on the non-clickable mOkBtn or on the
    	// spinner fall through to it.
    	mRegisterLayout.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
    	mRegisterLayout.setOnClickListener(mOnClickListener);
    	topLayout.addView(mRegisterLayout,ll_lp21);
    	
    	mOkBtn = new TextView(context);
    	RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(WC, WC);
    	rl_lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
    	mOkBtn.setText("下一步");
    	mOkBtn.setTextColor(0x336a8bd5);
    	mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    	mRegisterLayout.addView(mOkBtn,rl_lp3);
    	
    	// Spinner placed over the same spot as the label. It stays hidden until startLoading swaps
    	// the two.
    	mRegisterLoadImageView = new ImageView(context);
        RelativeLayout.LayoutParams rl_lp4 = new RelativeLayout.LayoutParams(WC,WC);
        rl_lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRegisterLoadImageView.setVisibility(View.GONE);
        mRegisterLoadImageView.setImageResource(R.drawable.register_load_icon);
        mRegisterLayout.addView(mRegisterLoadImageView, rl_lp4);
        
    	LinearLayout.LayoutParams ll_lp22 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp22.topMargin = Utils.getRealPixel2(25);
        ll_lp22.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        // Taps on this row outside acceptxieyi reach mOnClickListener but match none of its
        // branches, so only the bold agreement text opens the agreement.
        layout1.setOnClickListener(mOnClickListener);
        topLayout.addView(layout1,ll_lp22);
        
    	LinearLayout.LayoutParams ll_lp23 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp23.gravity = Gravity.CENTER_HORIZONTAL;
        TextView accept = new TextView(context);
        accept.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        accept.setTextColor(0xffeeeeee);
        accept.setText("我已阅读和同意");
        layout1.addView(accept,ll_lp23);
        
        LinearLayout.LayoutParams ll_lp24 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp24.gravity = Gravity.CENTER_HORIZONTAL;
        acceptxieyi = new TextView(context);
        acceptxieyi.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        acceptxieyi.setTextColor(0xffffffff);
        // The agreement title wraps the app_name string resource in book-title brackets.
        acceptxieyi.setText("《"+getResources().getString(R.string.app_name)+"用户协议》");
        acceptxieyi.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        acceptxieyi.setOnClickListener(mOnClickListener);
        layout1.addView(acceptxieyi,ll_lp24);
        
        LinearLayout.LayoutParams ll_lp25 = new LinearLayout.LayoutParams(MP, WC);
        // The bottom login link sits 312 scaled units below the form, or 412 when
        // Utils.noBottomBar() is true.
        if(!Utils.noBottomBar()){
        	ll_lp25.topMargin = Utils.getRealPixel2(312);
        }else{
        	ll_lp25.topMargin = Utils.getRealPixel2(412);
        }
        
        ll_lp25.gravity = Gravity.BOTTOM;
        
        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setOnClickListener(mOnClickListener);
        layout2.setGravity(Gravity.CENTER);
        llayout.addView(layout2,ll_lp25);
        
        LinearLayout.LayoutParams ll_lp26 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp26.gravity = Gravity.CENTER_HORIZONTAL;
        TextView accept2 = new TextView(context);
        accept2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        accept2.setTextColor(0xffeeeeee);
        accept2.setText("已注册美人通行证用户可直接用手机");
        layout2.addView(accept2,ll_lp26);
        
        LinearLayout.LayoutParams ll_lp27 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp27.gravity = Gravity.CENTER_HORIZONTAL;
        tologin = new TextView(context);
        tologin.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        tologin.setTextColor(0xffffffff);
        tologin.setText("登录");
        // The bottom padding lifts the login text by 16 scaled units against the label beside it.
        tologin.setPadding(0, 0, 0, Utils.getRealPixel2(16));
        tologin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tologin.setOnClickListener(mOnClickListener);
        layout2.addView(tologin,ll_lp27);
        
        //第三方
        LinearLayout.LayoutParams ll_lp28 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(240));
        ll_lp28.gravity = Gravity.CENTER_HORIZONTAL;
        ll_lp28.topMargin = Utils.getRealPixel2(180);
        LinearLayout bomLayout = new LinearLayout(context);
        bomLayout.setOrientation(LinearLayout.VERTICAL);
        // When Configure.getShowThirdPartyLogin() is false, the section is INVISIBLE rather than
        // GONE, so it still takes up its space.
        bomLayout.setVisibility(Configure.getShowThirdPartyLogin()?View.VISIBLE:View.INVISIBLE);
        
        LinearLayout.LayoutParams ll_lp29 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp29.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout thrLayout = new LinearLayout(context);
        thrLayout.setOrientation(LinearLayout.HORIZONTAL);
        thrLayout.setPadding(Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20), 0);
        bomLayout.addView(thrLayout,ll_lp29);
        
        LinearLayout.LayoutParams ll_lp30 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp30.weight = 1;
        ll_lp30.gravity = Gravity.CENTER_VERTICAL;
        ImageView view4 = new ImageView(context);
        view4.setImageResource(R.drawable.three_login_line);
        thrLayout.addView(view4, ll_lp30);
        
        LinearLayout.LayoutParams ll_lp31 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp31.gravity = Gravity.CENTER_VERTICAL;
        TextView thLoginTv = new TextView(context);
        thLoginTv.setText("第三方账号直接登录");
        thLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        thLoginTv.setTextColor(0xffcdcdcd);
        thLoginTv.setGravity(Gravity.CENTER);
        thrLayout.addView(thLoginTv, ll_lp31);
        
        LinearLayout.LayoutParams ll_lp32 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp32.weight = 1;
        ll_lp32.gravity = Gravity.CENTER_VERTICAL;
        ImageView view5 = new ImageView(context);
        view5.setImageResource(R.drawable.three_login_line);
        thrLayout.addView(view5, ll_lp32);
        
        LinearLayout.LayoutParams ll_lp33 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp33.gravity = Gravity.CENTER_HORIZONTAL;
        ll_lp33.topMargin =Utils.getRealPixel2(80);
        LinearLayout  thLayout = new LinearLayout(context);
        thLayout.setOrientation(LinearLayout.HORIZONTAL);
        bomLayout.addView(thLayout,ll_lp33);
        
        LinearLayout.LayoutParams ll_lp34= new LinearLayout.LayoutParams(WC, WC);
        ll_lp34.gravity = Gravity.CENTER_VERTICAL;
        
        // Each sign-in button is a TextView with no text, drawn only by its selector background
        // and wired to mOnClickListener.
        qq = new TextView(context);
        qq.setBackgroundResource(R.drawable.qq_login_selector);
        qq.setOnClickListener(mOnClickListener);
        thLayout.addView(qq,ll_lp34);
        
        LinearLayout.LayoutParams ll_lp35= new LinearLayout.LayoutParams(WC, WC);
        ll_lp35.gravity = Gravity.CENTER_VERTICAL;
        ll_lp35.leftMargin = Utils.getRealPixel2(74) ;
        weixin = new TextView(context);
        weixin.setBackgroundResource(R.drawable.weixin_login_selector);
        weixin.setOnClickListener(mOnClickListener);
        thLayout.addView(weixin,ll_lp35);
        
        LinearLayout.LayoutParams ll_lp36= new LinearLayout.LayoutParams(WC, WC);
        ll_lp36.gravity = Gravity.CENTER_VERTICAL;
        ll_lp36.leftMargin = Utils.getRealPixel2(74) ;
        weibo = new TextView(context);
        weibo.setBackgroundResource(R.drawable.weibo_login_selector);
        weibo.setOnClickListener(mOnClickListener);
        thLayout.addView(weibo,ll_lp36);
        
        // Registers an empty TongjiModeInfo with the base page for statistics.
        setTongJiInfo(new TongjiModeInfo());
        
    }
    
    /**
     * A 60-second countdown that ticks every second. onTick shows the whole seconds left: for
     * example, 45,300 ms remaining gives 45300/1000 = 45 and the label "45s", shown without fake
     * bold. onFinish restores the bold default label and sets isTimerDone, so the label works as a
     * button again. The same instance is restarted after each successful code request.
     */
    private CountDownTimer mtimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			isTimerDone = false;
			TextPaint tp = mVerificationcodeTx.getPaint();
		    tp.setFakeBoldText(false);
		    mVerificationcodeTx.setText(millisUntilFinished/1000+"s");
		}

		@Override
		public void onFinish() {
			isTimerDone = true;
			TextPaint tp = mVerificationcodeTx.getPaint();
		    tp.setFakeBoldText(true);
		    mVerificationcodeTx.setText("获取验证码");
		}
	};
	
    public void setIsShare(boolean b)
    {
    	isShare = b;
    }
    
    /**
     * Builds a two-state background. An id of -1 gives a null drawable for that state.
     */
    public StateListDrawable newSelector(Context context, int idNormal, int idChecked) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable checked = idChecked == -1 ? null : context.getResources().getDrawable(idChecked);

        // StateListDrawable uses the first entry whose states all match, so enabled-and-checked
        // has to come before enabled alone. The empty set at the end catches every other state,
        // including disabled.
        bg.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_checked}, checked);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{}, normal);
        return bg;
    }
    
    /**
     * Shared end point for the weixin, qq and weibo flows. It stores the returned account in
     * Configure, closes this page and chooses what comes next. A null info means the request
     * failed at the network level.
     */
    void setinfo(PageDataInfo.WXLoginInfo minfo)
    {
    	System.out.println("---进来啦");
    	PageDataInfo.WXLoginInfo info = minfo;
    	if(WeixinProgressDialog != null)
    		WeixinProgressDialog.dismiss();
    	if(info != null)
        {
            // Success needs code 0 together with a non-empty access and refresh token. Numeric
            // user_id and expire_time are stored as strings.
            if (info.code == 0 && info.access_token != null && info.access_token.length() > 0
                    && info.refresh_token != null && info.refresh_token.length() > 0) {
                Configure.setLoginUid(String.valueOf(info.user_id));
                Configure.setLoginToken(info.access_token);
                Configure.setRefreshToken(info.refresh_token);
                Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
                // Null text fields become empty strings before they are stored and, for nickname
                // and avatar, before they are passed to the next page.
                if(info.nickname==null) info.nickname="";
                Configure.setNickname(info.nickname);
                if(info.avatar==null) info.avatar="";
                Configure.setUserIcon(info.avatar);
                if(info.login_mobile==null) info.login_mobile="";
                Configure.setLoginPhoneNum(info.login_mobile);
                if(info.zone_num==null) info.zone_num="";
                Configure.setZoneNum(info.zone_num);
                Configure.setUserSig(info.sig);
                Configure.setAccountType(info.acctype);
                Configure.setAppid(info.appid);
                Configure.setAppid3rd(info.appid3rd);
                // The rule is stored only when non-empty; otherwise any earlier saved value is
                // kept.
                if (!TextUtils.isEmpty(info.rule)) {
                	Configure.setUserRule(info.rule);
                }
                //权限list
				UserPermissionManager.updatePermissionList(info.mPermissionList);
				Configure.setAttach(info.attach != null ? info.attach : "");
                // Saved once after all the setters, so the values above persist together.
                Configure.saveConfig(getContext());
                
                // This page closes before the next one pops up, so the follow-up page replaces it.
                AppContext.close(this); 
                // Routing: is_first_login of 1 closes every page first and opens page 1280334 at
                // step 1 of 2. Otherwise, p_flag "0" opens the same page without closing the
                // others; p_flag "1" with t_flag "0" opens page 1280334 at step 2 of 2; anything
                // else calls the listener.
                if(info.is_first_login==1){
                	AppContext.closeAll();// 关闭后再弹出
                	IPage page=PageLoader.loadPage(1280334, getContext());
                    // Arguments in order are the user id, avatar, nickname, sex and the three
                    // birthday parts, taken from the response after the empty-string defaults
                    // above.
                    page.callMethod("setRegisterUserId", String.valueOf(info.user_id),info.avatar,info.nickname, info.sex,info.birthday_year,info.birthday_month,info.birthday_day);
                    page.callMethod("setOnLoginListener", mOnLoginListener);
                    page.callMethod("setStep", 1 , 2);
                    page.callMethod("allowClose", true);
                    AppContext.popup(page,true);
                }else{
                	 if("0".equals(info.p_flag)){
                         System.out.println("进入完善个人信息页面");
                         IPage page=PageLoader.loadPage(1280334, getContext());
                         page.callMethod("setRegisterUserId", String.valueOf(info.user_id),info.avatar,info.nickname, info.sex,info.birthday_year,info.birthday_month,info.birthday_day);
                         page.callMethod("setOnLoginListener", mOnLoginListener);
                         page.callMethod("setStep", 1 , 2);
                         page.callMethod("allowClose", true);
                         AppContext.popup(page,true);
                    }else if("1".equals(info.p_flag)&&"0".equals(info.t_flag)){
                   	 System.out.println("进入选择Tag页面");
                   	 IPage page=PageLoader.loadPage(1280327, getContext());
                        page.callMethod("setRegisterUserId", Configure.getLoginUid());
                        page.callMethod("setOnLoginListener", mOnLoginListener);
                        page.callMethod("setStep", 2, 2);
                        page.callMethod("allowClose", true);
                        AppContext.popup(page,true);
                   }else{
                   	// With no listener set, nothing further happens, and the page is already
                   	// closed.
                   	if (mOnLoginListener != null) {
                        Configure.setLoginTarget("login");
                        Configure.saveConfig(getContext());
                        mOnLoginListener.onLogin();
                    }
                   }
                }
               
            }else
            {
	        	// The server message replaces the default failure text only when it is non-empty.
	        	String msg = "登录失败";
				if(info.msg != null && info.msg.length() > 0)
					msg = info.msg;
				DialogUtils.showToast(getContext(), msg, 0, 0);
            }
        }else{
        	DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
        }
    }
    
    /**
     * Follow-up after a successful phone registration. It counts the statistic, closes this page
     * and opens page 1280334 at step 1 of 3, with mUserId and six empty strings in place of the
     * profile fields.
     */
    private void onVerifyOk02()
    {
    	TongJi.add_using_count_id(R.integer.注册页_下一步操作);
    	AppContext.close(this); 
    	IPage page = PageLoader.loadPage(1280334, getContext());
        page.callMethod("setRegisterUserId",mUserId,"","","","","","");
        page.callMethod("setOnLoginListener", mOnLoginListener);
        page.callMethod("setStep", 1 , 3);
        page.callMethod("allowClose", true);
        AppContext.popup(page,true);
    }
    
    /**
     * Hides the label and shows the turning spinner in the same button while a request runs.
     */
    private void startLoading()
    {
    	mOkBtn.setVisibility(View.GONE);
    	mRegisterLoadImageView.setVisibility(View.VISIBLE);
    	if (mRegisterLoadImageView != null) {
            mRegisterLoadImageView.startAnimation(refreshingAnimation);
        }
    }
    
    /**
     * Undoes startLoading: it stops the spinner, hides it and shows the label again. It is also
     * called on every register outcome.
     */
    private void stopLoading()
    {
    	mRegisterLoadImageView.clearAnimation();
        mRegisterLoadImageView.setVisibility(View.GONE);
    	mOkBtn.setVisibility(View.VISIBLE);
        
        if (refreshingAnimation != null) {
            refreshingAnimation.cancel();
        }
    }
    private Bitmap mBg;
    
    private void onInputPasswordOk(int i)
    {
    	register("mobile", phoneNum, mPSW, verityCode);
    }
    
    private String verityCode;
    /**
     * True when a new code may be requested. The click handler clears it, and it is restored by a
     * failed request or when mtimer finishes.
     */
    private boolean isTimerDone = true;
    private String phoneNum;
    
  //获取验证码
    private void getVerityCode(String phone)
    {
    	// Before any request, and again after a countdown finishes, the label shows the default
    	// text and counts as a first request. After a failure it shows 重新获取 and counts as a retry.
    	if("获取验证码".equals(mVerificationcodeTx.getText()))
    	{
    		TongJi.add_using_count_id(R.integer.注册页_点击获取验证码);
    	}else
    	{
    		TongJi.add_using_count_id(R.integer.注册页_点击重新获取);
    	}
    	// This interim text stays until the response arrives.
    	mVerificationcodeTx.setText("正在获取...");
		new Thread(new Runnable()
	    {
	        public void run ()
	        {
	        	 JSONObject postJson = new JSONObject();
		        try {
		            // A failed put is only printed; the request is still sent.
		            postJson.put("phone", phone);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        final PageDataInfo.ResultMessage info = ServiceUtils.getVerityCodeVerSns(postJson);
		        // The response is handled on the handler's thread, so the dialogs, toasts and
		        // label changes below run where the views were created.
		        mHandler.post(new Runnable()
		        {
					@Override
					public void run() 
					{
						if(info != null)
						{
							String msg = "获取验证码失败";
							if(info.code == 0)
							{
								
								msg = "验证码发送成功";
								if(info.msg != null && info.msg.length() > 0)
									msg = info.msg;
								DialogUtils.showToast(getContext(), msg, 0, 1);
							}else if(info.code == 10010)
							{
								Utils.hideInput((Activity) getContext());
								
								msg = "这个号码已经注册过了你可以选择";
								if(info.msg != null && info.msg.length() > 0)
									msg = info.msg.replace("\\n", "\n");
								
								final CustomGenericDialog dialog = new CustomGenericDialog(mContext);
								dialog.setText("", 15, msg, 15);
								dialog.setPositiveButton("直接登录", new OnClickListener() {
				    				@Override
				    				public void onClick(View v) {
				    					TongJi.add_using_count_id(R.integer.注册页_弹出账号已注册提醒弹框_点击直接登录);
				    					// Reads the field text as it is, untrimmed, to fill in the
				    					// login page.
				    					String phoneNum = mPhoneNumInput.getText().toString();
				    					{
				    					IPage mPage = PageLoader.loadPage(PageLoader.PAGE_LOGIN,getContext());
				    	        		mPage.callMethod("setOnLoginListener",mOnLoginListener);
				    	        		mPage.callMethod("allowOnback");
				    	        		mPage.callMethod("setPhoneNum",phoneNum);
				    	        		AppContext.popup(mPage);
				    					}
				    					// The login page pops up first, then this page closes and
				    					// the dialog is dismissed.
				    					AppContext.close(RegisterPage.this); 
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
							}else
							{
								if(info.msg != null && info.msg.length() > 0)
									msg = info.msg;
								DialogUtils.showToast(getContext(), msg, 0, 0);
							}
						}else
						{
							DialogUtils.showToast(getContext(), "获取验证码失败，网络异常", 0, 0);
						}
						// The countdown starts only on code 0. Any other outcome, including a null
						// response, relabels the button 重新获取 and sets isTimerDone, so it can be
						// tapped again at once.
						if(info != null && info.code == 0)
						{
							mtimer.start();
						}else
							{
								mVerificationcodeTx.setText("重新获取");
								isTimerDone = true;
							}
					}
		        	
		        });
	        }
	    }).start();
    }
    
    //注册
    private void register(final String regType,final String phone,final String password,final String vCode)
    {
    	// startLoading runs on the calling thread before the worker starts, so the spinner shows
    	// for the whole request. The callback calls stopLoading first, whatever the outcome.
    	startLoading();
    	new Thread(new Runnable()
	    {
	        public void run ()
	        {
	        	// Request body keys are reg_type, mobile, verify_code and pwd. A failed put is
	        	// only printed.
	        	JSONObject postJson = new JSONObject();
		        try {
		            postJson.put("reg_type", regType);
		            postJson.put("mobile", phone);
		            postJson.put("verify_code", vCode);
		            postJson.put("pwd", password);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        final PageDataInfo.LoginInfo info = ServiceUtils.mobileRegisterVerSns(postJson);
		        mHandler.post(new Runnable()
		        {
					@Override
					public void run() 
					{
						stopLoading();
						if(info != null)
						{
							String msg = "注册失败";
							// Success needs code 0 and a non-empty user id, token and refresh
							// token. A missing nickname falls back to the user id, and a missing
							// expiry or icon becomes an empty string.
							if (info.code == 0 && info.userId != null && info.userId.length() > 0
                                    && info.token != null && info.token.length() > 0
                                    && info.refreshToken != null && info.refreshToken.length() > 0) {
                                mUserId = info.userId;
                                Configure.setLoginUid(info.userId);
                                Configure.setLoginToken(info.token);
                                Configure.setRefreshToken(info.refreshToken);
                                if(info.tokenExp==null) info.tokenExp="";
                                Configure.setLoginTokenExpireIn(info.tokenExp);
                                if(info.nickname==null) info.nickname=info.userId;
                                Configure.setNickname(info.nickname);
                                if(info.icon==null) info.icon="";
                                Configure.setUserIcon(info.icon);
                                // Stores the trimmed phone that was passed in, and fixes the zone
                                // at "86" to match the +86 label.
                                Configure.setLoginPhoneNum(phone);
                                Configure.setZoneNum("86");
                                Configure.setUserSig(info.sig);
                                Configure.setAccountType(info.acctype);
                                Configure.setAppid(info.appid);
                                Configure.setAppid3rd(info.appid3rd);
                                Configure.saveConfig(getContext());
                                onVerifyOk02();
                            } else if(info.code == 10007) {
                                Utils.hideInput((Activity) getContext());
                                final CustomGenericDialog dialog = new CustomGenericDialog(mContext);
                                msg = "这个号码已经注册过了你可以选择";
                                dialog.setText("", 16, msg, 16);
                                dialog.setPositiveButton("登录", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String phoneNum = mPhoneNumInput.getText().toString();
                                        IPage mPage = PageLoader.loadPage(PageLoader.PAGE_LOGIN, getContext());
                                        mPage.callMethod("setOnLoginListener",mOnLoginListener);
                                        mPage.callMethod("allowOnback");
                                        mPage.callMethod("setPhoneNum",phoneNum);
                                        AppContext.popup(mPage);
                                        AppContext.close(RegisterPage.this);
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
                                if (info.msg != null && info.msg.length() > 0)
                                    msg = info.msg;
                                DialogUtils.showToast(getContext(), msg, 0, 0);
                            }
						}else
						{
							DialogUtils.showToast(getContext(), "注册失败，网络异常", 0, 0);
						}
					}
		        	
		        });
	        }
	    }).start();
    }
    
    /**
     * A single listener for every tappable view, chosen by comparing the clicked view to the
     * fields. The first chain uses else-if; the weixin, qq and weibo checks are separate ifs, but
     * each view matches at most one branch.
     */
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        public void onClick(View v) 
        {
        	 // The back button goes through the Activity's back handling rather than closing the
        	 // page directly.
        	 if(v == mBackBtn)
             {
            	((Activity)getContext()).onBackPressed();
             }
        	 else if(v == tologin)
        	 {
        		 TongJi.add_using_count_id(R.integer.注册页_点击美人通行证登录);
        		 // Three outcomes: slide this page away when it was opened by the login page (once
        		 // only, guarded by isDoAni); otherwise open a login page marked as opened by
        		 // register; or, when isShare is set, just close.
        		 if(isOpenByLogin)
        		 {
        			 if(!isDoAni)
        			 {
        				 closeAni();
        			 }
        		 }else
        		 {
		        	if(!isShare)
		    		{
		    			 IPage page=PageLoader.loadPage(PageLoader.PAGE_LOGIN, getContext());
		    			 page.callMethod("setOnLoginListener", mOnLoginListener);
		    			 page.callMethod("allowOnback");
		    			 page.callMethod("setIsOpenByRegister",true);
		    	    	 AppContext.popup(page);	 
		     		}
		    		else
		    		{
		    			AppContext.close(RegisterPage.this);
		    		}
        		 }
        	 }
        	 else if( v == mRegisterLayout)
        	 {
        		 String phone = mPhoneNumInput.getText().toString();
        		// Spaces are removed anywhere in the number, so " 12 34 " becomes "1234".
        		phone = phone.trim().replace(" ", "");
        		 // The shake and the hint appear only when all three flags are false. If any one
        		 // is set, the checks below report the first empty field in the order phone, code,
        		 // password.
        		 if(!(isPhoneSeted || isCodeSeted || isPWDSeted))
        		 {
        			 Utils.shakePhone(400,mContext);
        			 DialogUtils.showToast(getContext(), "是不是忘记填写这里的信息了", 0, 0);
        			 return;
        		 }
        		 if(phone.length() == 0)
        		 {
        			 DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
        			 return;
        		 }
        		 String vcode = mVerificationCodeInput.getText().toString();
        		 if(TextUtils.isEmpty(vcode))
        		 {
        			 DialogUtils.showToast(getContext(), "请填写验证码", 0, 0);
        			 return;
        		 }
        		 String password = mPasswordInput.getText().toString();
        		 if(TextUtils.isEmpty(password))
        		 {
        			 DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
        			 return;
        		 }
        		 // Uses the trimmed phone and the raw code and password text.
        		 register("mobile", phone, password, vcode);
        		 
        	 }else if( v == mVerificationcodeTx)
        	 {
        		 // Taps are ignored while a code request or its countdown is running.
        		 if(!isTimerDone)
        			 return;
        		 
        		 String phone = mPhoneNumInput.getText().toString();
        		 phone = phone.trim().replace(" ", "");
        		 if(phone.length() == 0)
        		 {
        			 DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
        			 return;
        		 }
        		 // Cleared before the request so a quick second tap cannot send another one.
        		 isTimerDone =false;
        		 getVerityCode(phone);
        	 }else if( v == acceptxieyi)
        	 {
        		 Utils.hideInput((Activity)getContext());
        		 Link link = new Link();
        		 // The agreement address comes from ServiceUtils with an empty JSON body, and it
        		 // opens as an inner web link whose request value is the same URL.
        		 link.url = ServiceUtils.getLink(ServiceUtils.URL_AGREEMENT[0], new JSONObject(), ServiceUtils.URL_AGREEMENT[1]);
        		 link.type = "inner_web";
        		 HashMap<String, String> convertMap = new HashMap<String, String>();
        		 convertMap.put("request", link.url);
        		 link.values = convertMap;
        		 XAlien.main.openLink(link);
        	 }else if(v == showPa)
        	 {
        		 // Masked text becomes plain, and the eye icon changes to match; the second branch
        		 // reverses both.
        		 if (flag)
				 {
						mPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						showPa.setImageResource(R.drawable.login_has_shwoed_pass);
				 }else
				 {
						mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						showPa.setImageResource(R.drawable.login_shwo_pass_icon);
				}
				flag = !flag;
				// Asks the field to redraw with the new transformation.
				mPasswordInput.postInvalidate();
				//切换后将EditText光标置于末尾
				CharSequence charSequence = mPasswordInput.getText();
				// The Spannable check guards the cast before the caret is moved to the end.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
        	 }
        	 
        	 // The weixin sign-in stops with a toast when the WeChat SDK reports the app as
        	 // missing.
        	 if(v == weixin)
        	 {
        		 if(!api.isWXAppInstalled())
        		 {
        			 DialogUtils.showToast(mContext, "没有安装微信客户端", 0,0);
        			 return;
        		 }
        		
        		// The result is posted through mHandler, so setinfo runs on the page's thread
        		// whichever thread ShareCore calls back on. Cancel does nothing, and Ldialog stays
        		// up until onStop.
        		score.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
					@Override
					public void onCancel(int type) {
					}
					
					@Override
					public void onFinish(final PageDataInfo.WXLoginInfo loginInfo) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setinfo(loginInfo) ;
							}
						});
					}
				});
        		// The dialog can be cancelled by the user; otherwise onStop dismisses it because
        		// isLogin is set.
        		Ldialog = new ProgressDialog(getContext());
        		Ldialog.setMessage("正在加载微信授权登录页...");
        		Ldialog.setCancelable(true);
        		Ldialog.show();
        		isLogin = true;
        		score.registerWeiXin(api) ;
        	 }
        	 
        	 // Same pattern as weixin, except that LoginQQ is called before the progress dialog is
        	 // shown.
        	 if(v == qq){
        		 if(!score.isQQAppInstalled(mContext)){
        			 DialogUtils.showToast(mContext, "没有安装QQ客户端", 0, 0);
        			 return;
        		 }
        		 
        		 score.setQQBindListener(new ShareCore.OnQQBindListener() {
					
					@Override
					public void onCancel(int type) {
						
					}
					
					@Override
					public void onFinish(final PageDataInfo.WXLoginInfo loginInfo) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								setinfo(loginInfo);
							}
						});
					}
				});
        		
        		score.LoginQQ();
        		Ldialog = new ProgressDialog(getContext());
        		Ldialog.setMessage("正在加载QQ授权登录页...");
        		Ldialog.setCancelable(true);
        		Ldialog.show();
        		isLogin = true;
        	 }
        	 
        	 // Here the progress dialog shows first, then the listener is set, and bindSina starts
        	 // authorization last.
        	 if(v == weibo){
        		 Ldialog = new ProgressDialog(getContext());
        		 Ldialog.setMessage("正在加载新浪微博授权登录页...");
        		 Ldialog.setCancelable(true);
        		 Ldialog.show();
        		 isLogin = true;
        		 score.setOnBindListener(new ShareCore.OnBindListener() {
					
					@Override
					public void onCancel(int platform) {
						
					}
					
					@Override
					public void onBind(int type, final String uid, final String token,
							String tokenSecret, String expiresIn,  String name,  String nick) {
						// Only type 2 is handled; other types return without a login call, leaving
						// Ldialog to onStop.
						if (type == 2) {
							Log.d("cgfstag", "sina uid" + uid);
							// Any earlier mProgressDialog is dismissed and dropped before a new
							// one is shown.
							if (null != mProgressDialog) {
		                        mProgressDialog.dismiss();
		                        mProgressDialog = null;
		                    }
		                    mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
		                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		                    mProgressDialog.show();
							// token作登录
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
									// Exchanges the uid and token for an account on a worker
									// thread, then returns through mHandler.
									final PageDataInfo.WXLoginInfo info = ServiceUtils.Sinalogin(jsonObject);
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (null != mProgressDialog) {
						                        mProgressDialog.dismiss();
						                        mProgressDialog = null;
						                    }
											// setinfo runs before the login type "4" is stored and
											// saved, so pages that setinfo opens are already up by
											// then.
											TongJi.add_using_count_id(R.integer.登录页_微博登录);
											setinfo(info);
											Configure.setstrLoginType("4");
							              	Configure.saveConfig(getContext());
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
     * Passes activity results on to ShareCore so its sign-in flows can finish. It returns false in
     * every case.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
    	if (score != null) {
    		score.onActivityResult(requestCode, resultCode, data);
    	}
    	return false;
    }

    /**
     * Key events are never consumed here.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Always returns true and never closes the page directly. The first back press starts
     * closeAni, which closes the page when the slide ends, and later presses do nothing.
     */
    @Override
    public boolean onBack() 
    {
    	if(!isDoAni)
			 {
				 closeAni();
			 }
        return true;
    }

    /**
     * Hides the keyboard, dismisses WeixinProgressDialog when present and cancels the spinner.
     */
    @Override
    public void onClose() 
    {
        super.onClose();
        Utils.hideInput((Activity)getContext());
        if (WeixinProgressDialog != null) {
        	WeixinProgressDialog.dismiss();
        }
        if(refreshingAnimation != null)
        	  refreshingAnimation.cancel();
        // Clears only this field. XAlien.gaosiBmp still holds the cached bitmap for the next page.
        if(mBg != null)
        	mBg = null;
        
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Pages opened later receive whichever listener is held at that moment, so this must be set
     * before any hand-off.
     */
    public void setOnLoginListener(OnLoginListener l)
    {
    	mOnLoginListener = l;
    }
    
    /**
     * Dismisses the third-party progress dialog when a sign-in set isLogin, then clears the flag.
     */
    @Override
    public void onStop() {
    	if (Ldialog != null && isLogin) {
    		Ldialog.dismiss();
    		isLogin = false;
    	}
    	super.onStop();
    }
    
}

/*
 * Builds a phone-binding form entirely in code and drives it with two background tasks. The form
 * has three rows: a mobile number with a fixed +86 prefix, an SMS verification code with a
 * countdown button, and a password with a show/hide toggle. Tapping the code button starts a
 * 60-second countdown on the main-thread handler and runs GetBindPhoneCodeTask, whose successful
 * reply stores the expected code in curCode. The next button checks the typed code against curCode
 * and then runs BindPhoneTask, which on success saves the phone number and step to Configure and
 * opens the next page as step 2 of 3. The countdown state in mTimer and isStop is shared by the
 * Runnable, the handler and both tasks' result callbacks, all on the UI thread.
 */
package com.gardenix.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.login.OnLoginListener;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

/**
 * 绑定手机号页面
 */
public class BindMobilePage extends BasePage {

    private ImageView mBtnBack;
    private TextView mBtnNext;
    private ImageView mPhoneIcon, mCodeIcon, mPwdIcon;
    private RelativeLayout mTitleLayout;
    private TextView mTitleText, mPage;
    private LinearLayout mobilelayout;
    private EditText etMobile, etCode, etPwd;



    private LinearLayout mLoginLayout;
    private TextView mLoginText;
    private ImageView mIvRight;


    private TextView tvCode;

    private LinearLayout llayout, llayout1, llayout2;
    private ProgressDialog dialog;

    private TextView mTipsText;
    private LinearLayout mTipsLayout;

    private ImageView ivPwdType;

    /**
     * Shorthand for the layout parameter size constants; WC sizes the login link container and its
     * children.
     */
    public final static int MP = ViewGroup.LayoutParams.FILL_PARENT;
    public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    private TextView tvLine, tvVerticalLine, tvLine1;

    private TextView mAreaCodeText;


    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the page,
     * which is the UI thread. The countdown Runnable is also posted here. Message 3 masks the
     * password and message 4 reveals it; the ivPwdType click picks between them.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Swapping the transformation method changes how the text is displayed, so
            // setSelection then puts the cursor back at the end of what was typed.
            if (msg.what == 3) {
                isNewPwdShow = false;
                ivPwdType
                        .setImageResource(R.drawable.login_shwo_pass_icon);
                etPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                setSelection(etPwd);
            } else if (msg.what == 4) {
                isNewPwdShow = true;
                ivPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
                etPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                setSelection(etPwd);
            }else if (msg.what == 5) {
                tvCode.setClickable(false);
            }else if (msg.what == 6) {
                // This path resets before it decrements. With mTimer at 0 it first goes back to
                // 60, then drops to 59, so the label reads "59s".
                if (mTimer == 0) {
                    resetTimerTask();
                }
                mTimer--;
                tvCode.setText(mTimer + "s");
            }

        }
    };
    /**
     * True while the password shows as plain text; it starts false to match the masked input type
     * and the show icon set in initView.
     */
    private boolean isNewPwdShow = false;
    /**
     * Holds the code returned by the last successful code request. It is empty until then, so any
     * non-empty code typed before that fails the comparison in the next button handler.
     */
    private String curCode = "";




    /**
     * Every constructor ends in initialize, so the views and listeners exist however the page is
     * created.
     */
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
     * initView must run before initListener, because the listeners are attached to fields that
     * initView creates; in the other order those fields would still be null.
     */
    private void initialize(Context context) {
        this.setBackgroundColor(0xffffffff);
        initView(context);
        initListener(context);
    }

    /**
     * Moves the cursor to the end of the field's text. It only acts when the text is Spannable,
     * which an EditText's editable text is.
     */
    private void setSelection(EditText et) {
        CharSequence text = et.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

    }

    /**
     * Builds the tree top to bottom inside the vertical llayout: title bar, tip text, mobile row,
     * divider, code row, divider, password row, next button and login link. Every size goes
     * through Utils.getRealPixel. The progress dialog made here is shown and dismissed by
     * BindPhoneTask.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        dialog = new ProgressDialog(context);
        dialog.setMessage("请稍后.....");
        // Nothing listens for the dialog being cancelled, so dismissing it with back leaves
        // BindPhoneTask running.
        dialog.setCancelable(true);
        RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(llayoutParams);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(96));
        mTitleLayout = new RelativeLayout(context);
        mTitleLayout.setBackgroundColor(0xff96a8d0);
        llayout.addView(mTitleLayout, titleLayoutParams);

        mBtnBack = new ImageView(context);
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBtnBack.setImageResource(R.drawable.back_btn_img_selector);
        mTitleLayout.addView(mBtnBack, backBtnParams);

        mTitleText = new TextView(context);
        // The id lets mPage be placed BELOW the title in the same RelativeLayout; both places must
        // use the same value, 16.
        mTitleText.setId(16);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTextParams.topMargin = Utils.getRealPixel(17);
        mTitleText.setTextColor(0xffffffff);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTitleText.setText("绑定手机号");
        mTitleLayout.addView(mTitleText, titleTextParams);

        mPage = new TextView(context);
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        pageParams.addRule(RelativeLayout.BELOW, 16);
        pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative top margin pulls the step indicator up 10 scaled pixels, closer to the
        // title.
        pageParams.topMargin = -Utils.getRealPixel(10);
        mPage.setTextColor(0xffffffff);
        mPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // This page shows step 1 of 3; on success BindPhoneTask hands the next page step 2 of 3.
        mPage.setText("1/3");
        mTitleLayout.addView(mPage, pageParams);

        LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mTipsLayout = new LinearLayout(context);
        mTipsLayout.setOrientation(LinearLayout.VERTICAL);
        mTipsLayout.setGravity(Gravity.CENTER);
        llayout.addView(mTipsLayout, tipsLayoutParams);

        mTipsText = new TextView(context);
        LinearLayout.LayoutParams tipsTextParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tipsTextParams.topMargin = Utils.getRealPixel(70);
        tipsTextParams.bottomMargin = Utils.getRealPixel(70);
        tipsTextParams.leftMargin = Utils.getRealPixel(120);
        tipsTextParams.rightMargin = Utils.getRealPixel(120);
        mTipsText.setLineSpacing(Utils.getRealPixel(25), 1.0f);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTipsText.setTextColor(0xff4c4c4c);
        mTipsText.setText("亲爱的用户，绑定手机号、完善资料后才能查看更多内容和进行更多操作哟~");
        mTipsLayout.addView(mTipsText, tipsTextParams);

        mobilelayout = new LinearLayout(context);
        LinearLayout.LayoutParams mobileLayoutParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), Utils.getRealPixel(88));
        mobileLayoutParams.topMargin = Utils.getRealPixel(40);
        mobileLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mobilelayout.setBackgroundColor(Color.WHITE);
        mobilelayout.setGravity(Gravity.CENTER_VERTICAL);
        mobilelayout.setLayoutParams(mobileLayoutParams);
        mobilelayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mobilelayout);

        mPhoneIcon = new ImageView(context);
        LinearLayout.LayoutParams phoneIconParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        phoneIconParams.gravity = Gravity.CENTER_VERTICAL;
        mPhoneIcon.setImageResource(R.drawable.login_phone_icon);
        mobilelayout.addView(mPhoneIcon, phoneIconParams);
        LinearLayout.LayoutParams areaCodeParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        areaCodeParams.leftMargin = Utils.getRealPixel(8);
        areaCodeParams.gravity = Gravity.CENTER_VERTICAL;
        mAreaCodeText = new TextView(context);
        mAreaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mAreaCodeText.setTextColor(0xff333333);
        mAreaCodeText.setText("+86");
        mobilelayout.addView(mAreaCodeText, areaCodeParams);
        // Inflated with no parent, so layout attributes in the XML root are not applied. The row's
        // layout params are supplied in addView instead.
        etMobile = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        etMobile.setPadding(Utils.getRealPixel(42), 0, 0, 0);
        etMobile.setHint("请输入手机号");
        etMobile.setSingleLine(true);
        etMobile.setHintTextColor(0xffb2b2b2);
        etMobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        etMobile.setTextColor(0xff000000);
        etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        // Zero width with weight 1 makes the edit box take whatever width is left after the phone
        // icon and the +86 label.
        LinearLayout.LayoutParams mobileEditParams = new LinearLayout.LayoutParams(
                0, FrameLayout.LayoutParams.WRAP_CONTENT);
        mobileEditParams.weight = 1;
        mobileEditParams.gravity = Gravity.CENTER_VERTICAL;
        mobileEditParams.leftMargin = Utils.getRealPixel(30);
        mobilelayout.addView(etMobile, mobileEditParams);

        tvLine1 = new TextView(context);
        LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), Utils.getRealPixel(2));
        line1Params.gravity = Gravity.CENTER_HORIZONTAL;
        tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
        llayout.addView(tvLine1, line1Params);

        llayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams llayout1Params = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), Utils.getRealPixel(88));
        llayout1Params.gravity = Gravity.CENTER_HORIZONTAL;
        llayout1.setBackgroundColor(Color.WHITE);
        llayout1.setGravity(Gravity.CENTER_VERTICAL);
        llayout1.setLayoutParams(llayout1Params);
        llayout1.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(llayout1);
        mCodeIcon = new ImageView(context);

        LinearLayout.LayoutParams codeIconParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        codeIconParams.gravity = Gravity.CENTER_VERTICAL;
        mCodeIcon.setImageResource(R.drawable.verification_code_icon);
        llayout1.addView(mCodeIcon, codeIconParams);
        etCode = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        etCode.setPadding(Utils.getRealPixel(42), 0, 0, 0);
        etCode.setHint("验证码");
        etCode.setSingleLine(true);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, which gives a numeric keyboard for the
        // code.
        etCode.setInputType(2);
        etCode.setHintTextColor(0xffb2b2b2);
        etCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // The length filter stops both typed and pasted text at six characters.
        etCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6) });
        etCode.setTextColor(0xff000000);
        LinearLayout.LayoutParams codeEditParams = new LinearLayout.LayoutParams(
                0, FrameLayout.LayoutParams.WRAP_CONTENT);
        codeEditParams.leftMargin = Utils.getRealPixel(86);
        codeEditParams.weight = 1;
        codeEditParams.gravity = Gravity.CENTER_VERTICAL;
        llayout1.addView(etCode, codeEditParams);
        tvVerticalLine = new TextView(context);
        LinearLayout.LayoutParams verticalLineParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(1), Utils.getRealPixel(60));
        tvVerticalLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        llayout1.addView(tvVerticalLine, verticalLineParams);

        // tvCode is both the request button and the countdown display; its text switches between
        // "获取验证码" and "Ns" by resetTimerTask and the Runnable. Its fixed width keeps the row from
        // reflowing as the text changes.
        tvCode = new TextView(context);
        LinearLayout.LayoutParams tvCodeParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(174),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tvCode.setGravity(Gravity.CENTER);
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvCode.setTextColor(0xff96a8d0);
        tvCode.setText("获取验证码");
        llayout1.addView(tvCode, tvCodeParams);

        tvLine = new TextView(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), Utils.getRealPixel(2));
        lineParams.gravity = Gravity.CENTER_HORIZONTAL;
        tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        llayout.addView(tvLine, lineParams);
        llayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams llayout2Params = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), Utils.getRealPixel(88));
        llayout2Params.gravity = Gravity.CENTER_HORIZONTAL;
        llayout2.setBackgroundColor(Color.WHITE);
        llayout2.setGravity(Gravity.CENTER_VERTICAL);
        llayout2.setLayoutParams(llayout2Params);
        llayout2.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(llayout2);
        mPwdIcon = new ImageView(context);
        LinearLayout.LayoutParams pwdIconParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        pwdIconParams.gravity = Gravity.CENTER_VERTICAL;
        mPwdIcon.setImageResource(R.drawable.login_password_icon);
        llayout2.addView(mPwdIcon, pwdIconParams);
        etPwd = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        etPwd.setPadding(Utils.getRealPixel(42), 0, 0, 0);
        etPwd.setHint("请输入密码");
        etPwd.setSingleLine(true);
        // Text class plus password variation masks the entry from the start, which agrees with
        // isNewPwdShow being false.
        etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etPwd.setHintTextColor(0xffb2b2b2);
        etPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        etPwd.setTextColor(0xff000000);
        LinearLayout.LayoutParams pwdEditParams = new LinearLayout.LayoutParams(
                0, FrameLayout.LayoutParams.WRAP_CONTENT);
        pwdEditParams.leftMargin = Utils.getRealPixel(86);
        pwdEditParams.weight = 1;
        pwdEditParams.gravity = Gravity.CENTER_VERTICAL;
        llayout2.addView(etPwd, pwdEditParams);
        ivPwdType = new ImageView(context);
        LinearLayout.LayoutParams ivPwdTypeParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ivPwdTypeParams.rightMargin = Utils.getRealPixel(30);
        ivPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
        llayout2.addView(ivPwdType, ivPwdTypeParams);
        LinearLayout.LayoutParams btnNextParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(650), FrameLayout.LayoutParams.WRAP_CONTENT);
        btnNextParams.topMargin = Utils.getRealPixel(90);
        btnNextParams.gravity = Gravity.CENTER_HORIZONTAL;
        mBtnNext = new TextView(context);
        mBtnNext.setGravity(Gravity.CENTER);
        mBtnNext.setText("下一步");
        mBtnNext.setBackgroundResource(R.drawable.next_bgk_disable);
        mBtnNext.setTextColor(0xffdadada);
        mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The button starts disabled and greyed out; only the etCode watcher turns it on or off.
        mBtnNext.setEnabled(false);
        llayout.addView(mBtnNext, btnNextParams);

        mLoginLayout = new LinearLayout(context);
        LinearLayout.LayoutParams loginLayoutParams = new LinearLayout.LayoutParams(
                WC, WC);
        mLoginLayout.setOrientation(LinearLayout.HORIZONTAL);
        loginLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        loginLayoutParams.topMargin = Utils.getRealPixel(45);
        mLoginLayout.setGravity(Gravity.CENTER);
        llayout.addView(mLoginLayout, loginLayoutParams);

        mLoginText = new TextView(context);
        LinearLayout.LayoutParams loginTextParams = new LinearLayout.LayoutParams(
                WC, WC);
        mLoginText.setText("已注册，直接登录");
        mLoginText.setTextColor(getResources().getColor(R.color.app_main_color));
        mLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mLoginLayout.addView(mLoginText, loginTextParams);

        mIvRight = new ImageView(context);
        LinearLayout.LayoutParams ivRightParams = new LinearLayout.LayoutParams(
                WC, WC);
        ivRightParams.leftMargin = Utils.getRealPixel(6);
        mIvRight.setImageResource(R.drawable.bindmobile_right_arrow);
        mLoginLayout.addView(mIvRight, ivRightParams);

        // Attaches the whole built tree as this page's child.
        addView(llayout);
    }

    private void initListener(Context context) {

        mBtnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // All three fields are read when the button is clicked, so edits made after the
                // code request still count.
                String mobile = etMobile.getText().toString();
                String pwd = etPwd.getText().toString();
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(mobile)) {

                    DialogUtils.showToast(getContext(), "请输入手机号", 0, 0);
                } else if (TextUtils.isEmpty(code)) {
                    DialogUtils.showToast(getContext(), "请输入验证码", 0, 0);
                } else if (TextUtils.isEmpty(pwd)) {

                } else {
                    // The code is checked here against curCode before any bind request is sent.
                    // For example, a user who types "123456" without having requested a code has
                    // curCode "", so they see "验证码错误" and no task starts.
                    if (!code.equals(curCode)) {
                        DialogUtils.showToast(getContext(), "验证码错误", 0, 0);
                    } else {
                        // The argument order mobile, pwd, code must match params[0], params[1] and
                        // params[2] in BindPhoneTask.doInBackground.
                        BindPhoneTask task = new BindPhoneTask();
                        task.execute(mobile, pwd, code);
                    }

                }

            }
        });

        // The toggle is sent through the handler, so isNewPwdShow and the icon change on a later
        // pass of the message loop, not inside this click.
        ivPwdType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNewPwdShow) {
                    handler.sendEmptyMessage(3);

                } else {

                    handler.sendEmptyMessage(4);
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Whether the button is enabled depends only on the code field having text; the
                // mobile and password fields are checked only when the button is clicked.
                if (mBtnNext != null) {
                    if (s.length() > 0) {
                        mBtnNext.setEnabled(true);
                        mBtnNext.setBackgroundResource(R.drawable.next_bgk_enable_selector);
                        mBtnNext.setTextColor(0xffffffff);
                    } else {
                        mBtnNext.setEnabled(false);
                        mBtnNext.setBackgroundResource(R.drawable.next_bgk_disable);
                        mBtnNext.setTextColor(0xffdadada);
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
        // mPhone is kept in a field because the login link also passes it to XAlien.main.logout.
        // It stays null until this button has been pressed with a number entered.
        tvCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhone = etMobile.getText().toString();

                if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(getContext(), "请输入手机号", 0).show();
                } else {
                    // A zero delay runs the first countdown tick on the next loop pass. That tick
                    // makes tvCode unclickable and shows "59s", so further taps are ignored until
                    // resetTimerTask runs. The code request is started right away, without waiting
                    // for that tick.
                    handler.postDelayed(mRunnable, 0);
                    GetBindPhoneCodeTask task = new GetBindPhoneCodeTask();
                    task.execute(mPhone);
                }

            }
        });

        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the page closes; the cast requires the page's
                // context to be an Activity.
                Utils.hideInput((Activity) getContext());
                XAlien.main.closePopupPage(BindMobilePage.this);

            }
        });

        mLoginLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the stored uid and token, mPhone (which may be null) and the value 4 to
                // XAlien.main.logout. When the listener's onLogin fires, every popup page is
                // closed, REFRESH_MYPAGE is broadcast and XAlien.main.onLogin is called, in that
                // order.
                final String uid = Configure.getLoginUid();
                final String token = Configure.getLoginToken();
                XAlien.main.logout(uid, token, mPhone, 4,
                        new OnLoginListener() {

                            @Override
                            public void onLogin() {
                                XAlien.main.closeAllPopupPage();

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
     * Only doInBackground runs off the UI thread, and it touches no views. The dialog, the
     * countdown state and navigation are handled in onPreExecute and onPostExecute, which
     * AsyncTask runs on the UI thread.
     */
    class BindPhoneTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            PageDataInfo.ResultMessage ret = ReqData.bindPhone(params[0], params[1],
                    params[2]);
            return ret;
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {

            dialog.dismiss();
            // Every outcome stops the countdown. isStop makes the next Runnable tick clear the
            // flag, reset again and stop posting itself, and resetTimerTask restores the button
            // straight away. For example, at "42s" the label returns at once to "获取验证码" and the
            // pending tick ends the loop.
            isStop = true;
            resetTimerTask();
            // A null result is reported as a network failure, and a non-zero code shows the
            // server's msg. Only code 0 goes on to save state and navigate.
            if (result == null) {

                DialogUtils.showToast(getContext(), "绑定失败,请检查网络", 0, 0);
            } else if (result.code != 0) {
                DialogUtils.showToast(getContext(), result.msg, 0, 0);
            } else {
                Utils.hideInput((Activity) getContext());
                DialogUtils.showToast(getContext(), result.msg, 0,
                        1);
                // Saves the number as typed, zone "86" to match the fixed +86 label, and fill-in
                // step "2", then writes the config to storage before leaving.
                Configure.setLoginPhoneNum(etMobile.getText().toString());
                Configure.setZoneNum("86");
                Configure.setstrFillInPageStep("2");
                Configure.saveConfig(getContext());
                XAlien.main.closeAllPopupPage();
                TongJi.add_using_count_id(R.integer.游客模式_确认_绑定手机号第二页);
                // Loads the next page by its numeric id and calls setRegisterUserId with the
                // current uid followed by six empty strings. It then calls setStep with 2 and 3,
                // which continues the "1/3" shown here.
                IPage fillInInfoPage = PageLoader.loadPage(
                        1280222, getContext());
                fillInInfoPage.callMethod("setRegisterUserId", Configure.getLoginUid(),"","","","","","");
                fillInInfoPage.callMethod("setStep", 2,3);

                XAlien.main.popupPage(fillInInfoPage, true);
                super.onPostExecute(result);
            }

        }
    }
    /**
     * Requests a verification code for the number while the countdown started by the click is
     * already running. A null or non-zero result stops the countdown the same way BindPhoneTask
     * does.
     */
    class GetBindPhoneCodeTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            PageDataInfo.ResultMessage ret = ReqData.getBindVerifyCode(params[0]);
            return ret;
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            if (result == null) {
                isStop = true;
                resetTimerTask();
                DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
            } else if (result.code != 0) {
                isStop = true;
                resetTimerTask();
                DialogUtils.showToast(getContext(), result.msg, 0, 0);
            } else {
                // This makes tvCode clickable only until the Runnable's next tick, which sets it
                // back to unclickable while the countdown carries on.
                tvCode.setClickable(true);

                // text1 from the reply becomes the value the next button compares the typed code
                // against.
                curCode = result.text1;
                Utils.hideInput((Activity) getContext());
                super.onPostExecute(result);
            }
        }
    }

    /**
     * mTimer holds the seconds left, starting at 60. isStop asks the Runnable to end early. Both
     * are read and written by the Runnable, the handler, resetTimerTask and both tasks, all on the
     * UI thread.
     */
    private int mTimer = 60;
    private boolean isStop = false;
    private String mPhone;

    // 验证码倒计时，每秒刷新一次按钮文字
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop ends on either condition. Clearing isStop lets the next countdown run, and
            // removeCallbacks drops any tick still queued. Traced from 60: sixty ticks show "59s"
            // down to "0s", and the next tick sees 0 and resets, so the button comes back about 61
            // seconds after the tap.
            if (mTimer == 0 || isStop) {
                isStop = false;
                resetTimerTask();
                handler.removeCallbacks(this);
                return;
            }
            // Each tick forces the button unclickable again, which undoes the clickable set by a
            // successful GetBindPhoneCodeTask while the count is still running.
            if (tvCode.isClickable()) {
                tvCode.setClickable(false);
            }
            mTimer--;
            tvCode.setText(mTimer + "s");
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Puts the countdown back to its start: 60 seconds, button clickable and the original label.
     * It is called by the Runnable when it ends, by handler message 6 and by both tasks' result
     * callbacks.
     */
    private void resetTimerTask() {
        mTimer = 60;
        tvCode.setClickable(true);
        tvCode.setText("获取验证码");
    }
    /**
     * The keyboard is hidden first, then the base class's answer is returned unchanged.
     */
    @Override
    public boolean onBack() {
        Utils.hideInput((Activity)getContext());
        return super.onBack();
    }
}

/*
 * A login page that signs users in either with phone number and password or through QQ, WeChat or
 * Weibo authorization. Password login runs ServiceUtils.login on a worker thread and posts the
 * result back through mHandler. The three third-party paths hand a WXLoginInfo to setinfo, which
 * saves the session into Configure and then routes to a profile page, a tag page or the login
 * listener. Password login stores its own session, hands unfinished profiles to
 * OnInfoDataListener, and calls the login listener. Both paths clear the shared blurred background
 * bitmap in XAlien.gaosiBmp after a successful login, so the next login page rebuilds it.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo.LoginInfo;
import com.velrivex.common.serverapi.PageDataInfo.WXLoginInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.share.ShareCore.OnBindListener;
import com.velrivex.common.share.ShareCore.OnQQBindListener;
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

public class LoginPageV161ForShare extends BasePage {
    LinearLayout content_layout,third_layout;
    RelativeLayout bottom_layout;
    EditText phonenumEdit;
    EditText passwordEdit;
    ImageView showPassword;
    TextView loginBtn;
    ImageView login_progress_icon;
    TextView forgetpswBtn;
    TextView registerBtn;
    ImageButton backBtn;
    LayoutInflater mInflate;

    ImageView QQBtn;
    ImageView weixinBtn;
    ImageView weiboBtn;
    TextView third_login_title;

    MyClickListener onClickListener;
    private OnLoginListener mOnLoginListener;

    ProgressDialog mProgressDialog;
    ProgressDialog Ldialog;

    Context mContext;
    boolean isShowPwd = false;

    private boolean allowOnback = false;
    boolean isLogin = false;
    /**
     * True while the phone field has text; the phone watcher keeps it current, and the login
     * button reads it together with passwordIsSeted.
     */
    boolean phoneNumIsSeted = false;
    boolean passwordIsSeted = false;
    /**
     * Field initializers run after the BasePage constructor, so getContext() already returns the
     * page context here; only the WeChat path uses this object.
     */
    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
    Bitmap bmp = null;
    /**
     * Created during construction, so posted runnables run on the thread that built the page;
     * onClose clears its queue.
     */
    Handler mHandler = new Handler();
    ShareCore score;
    boolean doFinishPage = false;
    private RotateAnimation loginAnimation;
    OnInfoDataListener mOnInfoDataListener;
    /**
     * ShareCore is fetched before initView, so the third-party buttons wired up there always find
     * it set.
     */
    public LoginPageV161ForShare(Context context) {
        super(context);
        score = ShareCore.getInstance(getContext());
        mContext = context;
        initView();
    }

    public void setInfoDataListener(OnInfoDataListener l){
        mOnInfoDataListener=l;
    }

    private void initView() {
        mInflate = LayoutInflater.from(mContext);
        // The ScrollView fills the page; every other view is looked up inside it, so these ids
        // must exist in login_main.
        ScrollView baseLayout = (ScrollView) mInflate.inflate(R.layout.login_main, null);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(baseLayout, rl_lp);
        onClickListener = new MyClickListener();

        content_layout = (LinearLayout) baseLayout.findViewById(R.id.content_layout);
        bottom_layout = (RelativeLayout) baseLayout.findViewById(R.id.bottom_layout);
        third_layout = (LinearLayout) baseLayout.findViewById(R.id.third_layout);
        phonenumEdit = (EditText) baseLayout.findViewById(R.id.phonenumEdit);
        // Number-only input keyboard for the phone field; the click handler still strips spaces
        // before use.
        phonenumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit = (EditText) baseLayout.findViewById(R.id.passwordEdit);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPassword = (ImageView) baseLayout.findViewById(R.id.showPassword);
        loginBtn = (TextView) baseLayout.findViewById(R.id.loginBtn);
        login_progress_icon = (ImageView) baseLayout.findViewById(R.id.login_progress_icon);
        forgetpswBtn = (TextView) baseLayout.findViewById(R.id.forgetpswBtn);
        registerBtn = (TextView) baseLayout.findViewById(R.id.registerBtn);
        backBtn = (ImageButton) baseLayout.findViewById(R.id.backBtn);
        backBtn.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);

        QQBtn = (ImageView) baseLayout.findViewById(R.id.QQBtn);
        weixinBtn = (ImageView) baseLayout.findViewById(R.id.weixinBtn);
        weiboBtn = (ImageView) baseLayout.findViewById(R.id.weiboBtn);
        third_login_title = (TextView) baseLayout.findViewById(R.id.third_login_title);


        initListener();
        // The blurred background is applied before the watchers are attached and before the stored
        // phone number is filled in.
        setgaosiBGK();
        phonenumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            // Runs on each edit and does nothing while the login button is disabled during a
            // request. With text present it sets the flag and shows the active style only if the
            // password is also filled; when the field is empty it shows the dimmed style.
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (loginBtn == null)
                    return;
                if (!loginBtn.isEnabled()) {
                    return;
                }
                if (phonenumEdit.getText().toString().length() > 0) {
                    phoneNumIsSeted = true;
                    if (passwordIsSeted) {
                        loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                        loginBtn.setTextColor(0xff6a8bd5);
                    }
                } else {
                    phoneNumIsSeted = false;
                    loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                    loginBtn.setTextColor(0x336a8bd5);
                }


            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }

        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // Mirror of the phone watcher: the active style needs both flags true, and clearing
            // either field dims the button again.
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (loginBtn == null)
                    return;
                if (!loginBtn.isEnabled()) {
                    return;
                }
                if (passwordEdit.getText().toString().length() > 0) {
                    passwordIsSeted = true;
                    if (phoneNumIsSeted) {
                        loginBtn.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                        loginBtn.setTextColor(0xff6a8bd5);
                    }
                } else {
                    passwordIsSeted = false;
                    loginBtn.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                    loginBtn.setTextColor(0x336a8bd5);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }
        });

        // INVISIBLE rather than GONE, so the third-party row keeps its space in the layout while
        // hidden.
        setThirdVisible(false);
        String phoneNum = Configure.getLoginPhoneNum();
        // A stored value of the literal string "null" is treated like an empty one. Setting the
        // text fires the phone watcher, so a saved number already marks phoneNumIsSeted.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("null")) {
            phoneNum = "";
        }
        setPhoneNum(phoneNum);
        setTongJiInfo(new TongjiModeInfo());
        loginAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.rotating);
        // A linear interpolator keeps the rotation at a constant speed for the spinner.
        loginAnimation.setInterpolator(new LinearInterpolator());
    }

    public void allowOnback() {
        allowOnback = true;
    }

    /**
     * Shows or hides the third-party buttons and their title together.
     */
    public void setThirdVisible(boolean visible) {
        third_layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        third_login_title.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnLoginListener(OnLoginListener l) {
        mOnLoginListener = l;
    }

    /**
     * Goes through setText, so the phone watcher updates the flag and the button style.
     */
    public void setPhoneNum(String number) {
        phonenumEdit.setText(number);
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
     * One listener shared by all eight clickable views, dispatched by view id.
     */
    class MyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                // Toggles between masked and plain password display and swaps the eye icon to
                // match.
                case R.id.showPassword:
                    if (isShowPwd) {
                        isShowPwd = false;
                        showPassword.setBackgroundResource(R.drawable.login_shwo_pass_icon);
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        isShowPwd = true;
                        showPassword.setBackgroundResource(R.drawable.login_has_shwoed_pass);
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    passwordEdit.postInvalidate();
                    // The caret is moved back to the end of the text so that it does not stay
                    // wherever the transformation swap leaves it.
                    CharSequence charSequence = passwordEdit.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                    break;

                case R.id.backBtn:
                    ((Activity) getContext()).onBackPressed();
                    break;

                case R.id.loginBtn:
                    String phone = phonenumEdit.getText().toString();
                    // Trimming and removing inner spaces means, for example, " 138 0000 " is sent
                    // as "1380000"; a field holding only spaces becomes empty and is rejected
                    // below.
                    phone = phone.trim().replace(" ", "");

                    // The shake and toast happen only when both fields are empty; a single empty
                    // field falls through to the specific checks below.
                    if (!phoneNumIsSeted && !passwordIsSeted) {//若用户没有填，就给抖动一下，并做出提示~
                        Utils.shakePhone(400, mContext);
                        DialogUtils.showToast(getContext(), "是不是忘记填写这里的信息了", 0, 0);
                        break;
                    }
                    if (phone.length() == 0) {
                        DialogUtils.showToast(getContext(), "请正确填写手机号码", 0, 0);
                        break;
                    }

                    String pwd = passwordEdit.getText().toString();
                    if (pwd.length() == 0) {
                        DialogUtils.showToast(getContext(), "请填写密码", 0, 0);
                        break;
                    }
                    if (pwd.contains(" ")) {
                        DialogUtils.showToast(getContext(), "密码中不能包含空格", 0, 0);
                        break;
                    }
                    // Login starts before the soft keyboard is hidden; the request itself runs on
                    // a background thread.
                    login(phone, pwd, "mobile");
                    Utils.hideInput((Activity)getContext());
                    break;

                case R.id.forgetpswBtn:
                    Utils.hideInput((Activity)getContext());
                    TongJi.add_using_count_id(R.integer.登录页_忘记密码);
                    // The password is cleared before the reset page opens; the trimmed phone
                    // number and the same login listener are passed to that page.
                    passwordEdit.setText("");
                    String phonenum = phonenumEdit.getText().toString();
                    phonenum = phonenum.trim().replace(" ", "");
                    IPage page = PageLoader.loadPage(PageLoader.PAGE_RESET_PASSWORD,
                            mContext);
                    page.callMethod("setAccount",phonenum);
                    page.callMethod("setOnLoginListener",mOnLoginListener);
                    AppContext.popup(page, true);
                    break;

                case R.id.registerBtn:
                    IPage page1 = PageLoader.loadPage(PageLoader.PAGE_REGISTER,
                            mContext);
                    page1.callMethod("setOnLoginListener",mOnLoginListener);
                    // The register page gets the same login listener and is flagged with
                    // setIsShare true.
                    page1.callMethod("setIsShare", true);
                    AppContext.popup(page1);
                    break;

                case R.id.QQBtn:
                    loginbyQQ();
                    break;


                case R.id.weixinBtn:
                    loginbyweixin();
                    break;

                case R.id.weiboBtn:

                    loginbyweibo();
                    break;
            }
        }
    }

    /**
     * Shows the spinner and disables the button. The disabled state also makes both text watchers
     * return early. The text colour has a zero alpha byte, so the label is not visible while the
     * spinner turns.
     */
    private void startLoginAni() {
        login_progress_icon.setVisibility(View.VISIBLE);
        loginBtn.setTextColor(0x6a8bd5);
        if (login_progress_icon != null) {
            login_progress_icon.startAnimation(loginAnimation);
        }
        loginBtn.setEnabled(false);
    }

    /**
     * Reverses startLoginAni and restores the opaque text colour. It runs first in the posted
     * result handler, so the button is enabled again on success, failure and network error alike.
     */
    private void stopLoginAni() {
        login_progress_icon.clearAnimation();
        login_progress_icon.setVisibility(View.GONE);
        loginBtn.setTextColor(0xff6a8bd5);
        if (loginAnimation != null) {
            loginAnimation.cancel();
        }
        loginBtn.setEnabled(true);
    }

    //QQ登录
    protected void loginbyQQ() {
        // The bind listener is registered before LoginQQ is called, so the result callback always
        // has a receiver. Its result is posted to mHandler so that setinfo runs on the page's
        // thread.
        if (score.isQQAppInstalled(mContext)) {
            score.setQQBindListener(new OnQQBindListener() {

                @Override
                public void onFinish(final WXLoginInfo loginInfo) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setinfo(loginInfo);
                        }
                    });
                }

                @Override
                public void onCancel(int Platform) {

                }


            });

            score.LoginQQ();
            Ldialog = new ProgressDialog(getContext());
            Ldialog.setMessage("正在加载QQ授权登录页...");
            Ldialog.setCancelable(true);
            Ldialog.show();
            // isLogin tells onStop that Ldialog belongs to an ongoing authorization and should be
            // dismissed.
            isLogin=true;
        } else {
            DialogUtils.showToast(mContext, "没有安装QQ客户端", 0, 0);
        }
    }

    //微信登录
    protected void loginbyweixin() {
        // Installation is checked through the IWXAPI instance. The listener and the progress
        // dialog are set up before registerWeiXin starts the flow.
        if (api.isWXAppInstalled()) {
            score.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
                @Override
                public void onCancel(int platform) {

                }

                @Override
                public void onFinish(final WXLoginInfo loginInfo) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setinfo(loginInfo);
                        }
                    });

                }
            });
            Ldialog = new ProgressDialog(getContext());
            Ldialog.setMessage("正在加载微信授权登录页...");
            Ldialog.setCancelable(true);
            Ldialog.show();
            isLogin=true;
            score.registerWeiXin(api);
        } else {
            DialogUtils.showToast(mContext, "没有安装微信客户端", 0, 0);
        }
    }

    //微博登录
    protected void loginbyweibo() {
        // Unlike the other two paths, the dialog is shown before the listener is set, and onCancel
        // here dismisses Ldialog and clears the reference.
        if (score.isInstallWeiBo(mContext)) {
            Ldialog = new ProgressDialog(getContext());
            Ldialog.setMessage("正在加载新浪微博授权登录页...");
            Ldialog.setCancelable(true);
            Ldialog.show();
            isLogin=true;
            score.setOnBindListener(new OnBindListener() {

                @Override
                public void onCancel(int Platform) {
                    if (Ldialog != null) {
                        Ldialog.dismiss();
                        Ldialog = null;
                    }
                }


                @Override
                public void onBind(int Platform, final String uid, final String token,
                                   String ntoken, String openType, String name, final String pName) {
                    // Only platform code 2 is handled; any other code reaching onBind is ignored.
                    if (Platform == 2) {
                        Log.d("cgfstag", "sina uid"+uid);
                        Log.d("cgfstag", "sina token received");
                        // An earlier progress dialog is dismissed first so that only one "logging
                        // in" dialog is ever referenced.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.show();

                        new Thread(new Runnable() {
                            public void run() {
                                // The uid and token are sent as openid and access_token; a
                                // JSONException leaves those keys missing, and the request is
                                // still made.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("openid", uid);
                                    jsonObject.put("access_token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final WXLoginInfo info;
                                // A blocking server call, which is why it runs on this worker
                                // thread; a null result reaches setinfo and shows the
                                // network-error toast.
                                info = ServiceUtils.Sinalogin(jsonObject);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                            mProgressDialog = null;
                                        }
                                        TongJi.add_using_count_id(R.integer.登录页_微博登录);
                                        // The statistic, the login type and a config save happen
                                        // before setinfo, so they run even when the server result
                                        // is a failure.
                                        Configure.setstrLoginType("4");//记录当前登录模式
                                        Configure.saveConfig(getContext());
                                        setinfo(info);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
            score.bindSina();

        } else {
            DialogUtils.showToast(mContext, "没有安装微博客户端", 0, 0);
        }
    }

    /**
     * Shared finish step for all three third-party logins. A null info means a network failure.
     * Success needs code 0 plus a non-empty access token and refresh token; anything else shows
     * the server message or a default failure toast.
     */
    void setinfo(WXLoginInfo minfo) {
        System.out.println("---进来啦");
        WXLoginInfo info = minfo;
        if (info != null) {
            if (info.code == 0 && info.access_token != null && info.access_token.length() > 0
                    && info.refresh_token != null && info.refresh_token.length() > 0) {
                Configure.setLoginUid(String.valueOf(info.user_id));
                Configure.setLoginToken(info.access_token);
                Configure.setRefreshToken(info.refresh_token);
                Configure.setLoginTokenExpireIn(String.valueOf(info.expire_time));
                Configure.setKOL(info.kol);
                Configure.setShowTagTips(info.add_tag_popup_flag);
                // Null nickname, avatar, mobile and zone are stored as empty strings; the nickname
                // and avatar are passed on to the next page as well.
                if (info.nickname == null)
                    info.nickname = "";
                Configure.setNickname(info.nickname);
                if (info.avatar == null)
                    info.avatar = "";
                Configure.setUserIcon(info.avatar);
                if (info.login_mobile == null)
                    info.login_mobile = "";
                Configure.setLoginPhoneNum(info.login_mobile);
                if(info.zone_num==null){
                    info.zone_num = "";
                }
                Configure.setZoneNum(info.zone_num);
                Configure.setUserSig(info.sig);
                Configure.setAccountType(info.acctype);
                Configure.setAppid(info.appid);
                Configure.setAppid3rd(info.appid3rd);
                Configure.setMainPage(info.defhome!=null?info.defhome:"");

                // An empty rule leaves the stored user rule unchanged instead of overwriting it.
                if (!android.text.TextUtils.isEmpty(info.rule)) {
                    Configure.setUserRule(info.rule);
                }
                Configure.setAttach(info.attach != null ? info.attach : "");
                UserPermissionManager.updatePermissionList(info.mPermissionList); //更新权限列表
                Configure.saveConfig(getContext());
                // This page closes before any follow-up page is pushed. The first branch below
                // also closes every other page before opening its own.
                AppContext.close(this);

                // The routing order matters: first login wins over the flags. The first two
                // branches open the same page (step 1 of 2). p_flag "1" with t_flag "0" opens the
                // tag page (step 2 of 2). Only the final branch notifies the login listener.
                if(info.is_first_login==1){//第一次登录
                    AppContext.closeAll();
                    IPage page = PageLoader.loadPage(1280334, getContext());
                    //直接利用注册的方法，注入个人信息和登录信息
                    page.callMethod("setRegisterUserId", String.valueOf(info.user_id), info.avatar,
                            info.nickname, info.sex, info.birthday_year, info.birthday_month, info.birthday_day);
                    page.callMethod("setOnLoginListener", mOnLoginListener);
                    page.callMethod("setStep", 1, 2);
                    page.callMethod("allowClose", true);
                    AppContext.popup(page, true);
                }else if ("0".equals(info.p_flag)) {//跳完善个人信息页面
                    System.out.println("进入完善个人信息页面");
                    IPage page = PageLoader.loadPage(1280334, getContext());
                    //直接利用注册的方法，注入个人信息和登录信息
                    page.callMethod("setRegisterUserId",String.valueOf(info.user_id),info.avatar,
                            info.nickname,info.sex,info.birthday_year,info.birthday_month,info.birthday_day);
                    page.callMethod("setOnLoginListener",mOnLoginListener);
                    page.callMethod("setStep",1,2);
                    page.callMethod("allowClose",true);
                    AppContext.popup(page, true);
                } else if ("1".equals(info.p_flag) && "0".equals(info.t_flag)) {//跳选择Tag页面
                    System.out.println("进入选择Tag页面");
                    IPage page = PageLoader.loadPage(1280327, getContext());
                    // The tag page reads the user id back from Configure instead of taking
                    // info.user_id directly.
                    page.callMethod("setRegisterUserId",Configure.getLoginUid());
                    page.callMethod("setOnLoginListener",mOnLoginListener);
                    page.callMethod("setStep",2,2);
                    page.callMethod("setData",2);
                    page.callMethod("allowClose",true);
                    AppContext.popup(page, true);
                } else {

                    // When no listener is set, this branch neither sets the login target nor opens
                    // the pending link.
                    if (mOnLoginListener != null) {
                        Configure.setLoginTarget("login");
                        Configure.saveConfig(getContext());
                        mOnLoginListener.onLogin();
                        // A pending web link is opened once and then cleared, so a later login
                        // will not reopen it.
                        if (XAlien.wapLink != null && XAlien.wapLink.length() > 0) {
                            AppContext.openLink(XAlien.wapLink);
                            XAlien.wapLink = "";
                        }
                    }

                }

                // Cleared for every successful result, so the next login page blurs its background
                // again.
                XAlien.gaosiBmp = null;
            } else {
                String msg = "登录失败";
                if (info.msg != null && info.msg.length() > 0) {
                    msg = info.msg;
                }
                DialogUtils.showToast(getContext(), msg, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
        }
    }

    /**
     * Starts the spinner, then sends username, password and type from a worker thread. The result
     * is handled on the page's thread via mHandler.
     */
    private void login(String phone, String pwd, String type) {
        startLoginAni();
        new Thread(new Runnable() {
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("username", phone);
                    postJson.put("password", pwd);
                    postJson.put("type", type);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                final LoginInfo info = ServiceUtils.login(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoginAni();
                        if (info != null) {

                            // Success requires code 0 and non-empty userId, token and
                            // refreshToken; a missing expiry is stored as an empty string.
                            if (info.code == 0 && info.userId != null && info.userId.length() > 0 &&
                                    info.token != null && info.token.length() > 0 &&
                                    info.refreshToken != null && info.refreshToken.length() > 0) {
                                TongJi.add_using_count_id(R.integer.登录页_登录操作);
                                Configure.setstrLoginType("1");//记录当前登录模式
                                Configure.setShowTagTips(info.add_tag_popup_flag);
                                Configure.setKOL(info.kol);
                                Configure.setLoginUid(info.userId);
                                Configure.setLoginToken(info.token);
                                Configure.setRefreshToken(info.refreshToken);
                                if (info.tokenExp == null)
                                    info.tokenExp = "";
                                Configure.setLoginTokenExpireIn(info.tokenExp);

                                // A missing nickname falls back to the user id, so the stored
                                // nickname is never null.
                                if (info.nickname == null)
                                    info.nickname = info.userId;
                                Configure.setNickname(info.nickname);
                                if (info.icon == null)
                                    info.icon = "";
                                Configure.setZoneNum(info.zone_num);
                                Configure.setLoginPhoneNum(info.mobile);
                                Configure.setUserIcon(info.icon);
                                Configure.setMainPage(info.defhome!=null?info.defhome:"");

                                if(!android.text.TextUtils.isEmpty(info.rule))
                                {
                                    Configure.setUserRule(info.rule);
                                }
                                UserPermissionManager.updatePermissionList(info.mPermissionList);
                                Configure.setAttach(info.attach != null ? info.attach : "");
                                System.out.println("info.attach->"+info.attach);
                                Configure.setUserSig(info.sig);
                                Configure.setAccountType(info.acctype);
                                Configure.setAppid(info.appid);
                                Configure.setAppid3rd(info.appid3rd);
                                Configure.saveConfig(getContext());
                                // The page closes before the login target is decided. "half-login"
                                // is upgraded to "login" only when p_flag and t_flag are both "1";
                                // any other combination hands the LoginInfo to mOnInfoDataListener
                                // instead.
                                AppContext.close(LoginPageV161ForShare.this);
                                Configure.setLoginTarget("half-login");
                                if ("1".equals(info.p_flag) && "1".equals(info.t_flag)) {
                                    Configure.setLoginTarget("login");
                                    Configure.saveConfig(getContext());

                                }else {
                                    if(mOnInfoDataListener!=null){
                                        mOnInfoDataListener.getData(info);
                                    }
                                }

                                // The login listener is called in both cases, after the info
                                // listener when there is one.
                                if (mOnLoginListener != null) {
                                    mOnLoginListener.onLogin();
                                }
                                XAlien.gaosiBmp = null;

                            } else {
                                String msg = "登录失败";
                                if (info.msg != null && info.msg.length() > 0) {
                                    msg = info.msg;
                                }
                                DialogUtils.showToast(getContext(), msg, 0, 0);

                            }

                        } else {
                            DialogUtils.showToast(getContext(), "登录失败，网络异常", 0, 0);
                        }

                    }
                });
            }

        }).start();
    }


    /**
     * Reuses the blurred bitmap cached in XAlien.gaosiBmp; otherwise it decodes the resource,
     * blurs it with radius 10 and the two overlay colours, and caches the result for later pages.
     */
    private void setgaosiBGK() {
        if (XAlien.gaosiBmp != null) {
            bmp = XAlien.gaosiBmp;
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
            bmp = BitmapUtil.getBlurBmpWithColor(bmp, 10, 0x9a4d5d88, 0x09000000);
            XAlien.gaosiBmp = bmp;
        }
        Drawable drawable = new BitmapDrawable(bmp);
        content_layout.setBackgroundDrawable(drawable);
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
        // When Utils.noBottomBar() returns false the bottom area is 432 design units high,
        // otherwise 532, each scaled by getRealPixel. The params object is changed in place.
        boolean have = Utils.noBottomBar();
        if (have == false) {
            rlp.height = Utils.getRealPixel(432);
        } else {
            rlp.height = Utils.getRealPixel(532);
        }
    }

    /**
     * Only hiding is handled: passing true leaves the button and doFinishPage as they are.
     */
    public void setForgetPasswordVisable(boolean visable) {
        if(!visable){
            forgetpswBtn.setVisibility(INVISIBLE);
            doFinishPage=true;
        }

    }

    /**
     * Back always exits the app after sending message 1 to XAlien.main, and it reports the event
     * as handled.
     */
    @Override
    public boolean onBack() {
        XAlien.main.returnMsg(1);
        AppContext.exit();
        return true;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (score != null) {
            score.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
        Utils.hideInput((Activity)getContext());
        // Removing queued runnables keeps a login result that arrives late from running setinfo or
        // stopLoginAni on a closed page.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        bmp = null;
    }

    @Override
    public void onStop() {

        // The authorization dialog is dismissed only while a third-party attempt is marked active,
        // and the flag is cleared at the same time.
        if (Ldialog != null&&isLogin) {
            Ldialog.dismiss();
            isLogin = false;
        }
        super.onStop();
    }



    /**
     * Receives the LoginInfo from a password login whose profile flags are not both "1"; it is
     * typed as Object, so the receiver must cast it.
     */
    public interface OnInfoDataListener {
        void getData(Object info);
    }
}

/*
 * Builds a settings screen entirely in code as one vertical stack of tappable rows: home settings,
 * account, messages, privacy, clear cache, feedback, about, share and logout. Each row's click
 * listener opens another page, runs the share flow, clears the image cache or logs out. Every
 * constructor calls initialize, which builds the views before attaching listeners, because the
 * listeners use fields that initView creates. setData stores the profile info that the share row
 * needs and measures the cache folder on a worker thread. The clear-cache row confirms in a bottom
 * popup, then deletes that same folder in an AsyncTask and resets the size label to "0".
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.GetCallBackMsg;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.FileUtils;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.io.File;

public class SettingPage extends BasePage {
    /**
     * Shorthand for the layout size constants, reused by every LayoutParams built below, including
     * the RelativeLayout ones, whose constants have the same values.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Vertical column that holds the title bar and all rows; it is the only direct child added to
     * this page.
     */
    private LinearLayout llayout;
    private TitleBarView title;
    /**
     * Clickable row containers; initListener attaches one click listener to each, so they must be
     * created in initView first.
     */
    private LinearLayout indexLayout, changpwdlayout, unloginlayout, clearlayout, feedbacklayout,
            aboutlayout, mShareLayout;

    private LinearLayout llayout1, llayout2, mMsgPushLayout,mPrivacyManagerLayout;
    /**
     * Separator containers: each one is a one-pixel white strip wrapping an inset line view,
     * described where lineLayout1 is built.
     */
    private LinearLayout lineLayout1, lineLayout2, lineLayout3, lineLayout4;
    private ImageView ivRight1, ivRight2, ivRight3, ivRight4, ivRight5,mCacheRight;
    /**
     * Assigned here but not read by any code in this class.
     */
    private boolean isMale = true;
    private TextView tvUnLogin;
    /**
     * Row labels and the inner line views of the separators; the line views only draw a
     * background.
     */
    private TextView tvFeedback,tvClear, tvAbout, tvMsgPush, tvLine, tvLine1, tvLine2, tvLine3;
    private TextView tvAboutPwd , tvPrivaceManager;
    private TextView mCacheSizeText;
    private TextView mShareText;
    private LinearLayout setIndexLayout;
    /**
     * Set when the share row is clicked and used by the share callbacks and by shareSendListner,
     * so those run only after that click.
     */
    private ShareCore shareCore;
    /**
     * Profile data from setData; the share row does nothing while this is null.
     */
    private MyInfo mCurrentInfo;
    /**
     * Shown when a cache clear starts and dismissed in ClearCacheTask.onPostExecute, so the task
     * relies on setBottom having shown it.
     */
    private ProgressDialog mProgressDialog;
    private ImageView mShareRight;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the page, so the
     * runnables posted from setData's worker thread run there and can touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * All three constructors end in initialize, so a page built from XML or from code gets the
     * same rows and listeners.
     */
    public SettingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SettingPage(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Stores the profile for later share clicks, then measures the size of the page image cache
     * directory off the calling thread. The formatted size is posted back through mHandler because
     * views must not be changed from the worker thread. Each call starts a new thread, and the
     * label shows "0" until the first result arrives. The directory path matches the one
     * ClearCacheTask deletes, so the label and the clear action refer to the same folder.
     */
    public void setData(MyInfo info) {
        mCurrentInfo = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = FileUtils.getFilesSize(new File(Utils.getSdcardPath() + "/XAlien/local/pageimgcache"));
                final String sizeStr = FileUtils.FormetFileSize(size);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCacheSizeText.setText(sizeStr);
                    }
                });
            }
        }).start();

    }
    /**
     * init
     */
    private void initialize(Context context) {
        // The light grey page background shows through the top and bottom margins between row
        // groups, which makes the white rows appear as separate blocks.
        setBackgroundColor(0xFFF5F5F5);
        // Views must exist before initListener runs, because it calls setOnClickListener on the
        // row fields; swapping these two calls would throw a NullPointerException.
        initView(context);
        initListener(context);
    }

    /**
     * Builds every row with the same pattern: a horizontal LinearLayout of scaled fixed height 88
     * with a selector background, a weighted label that takes the free width, and a right-arrow
     * icon with a 30-unit right margin. A 20-unit top margin starts a new visual group. Rows
     * without that margin sit directly under the previous row or under a separator.
     */
    private void initView(Context context) {
        // Not cancelable, so the user cannot dismiss it with back while the cache is being
        // cleared; only ClearCacheTask closes it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        // RelativeLayout params are used here, which assumes BasePage lays out its children as a
        // RelativeLayout.
        llayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
        llayout.setLayoutParams(p);
        llayout.setOrientation(LinearLayout.VERTICAL);


        title = new TitleBarView(context);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
        title.setTitle("设置");
        llayout.addView(title, p1);


        //首页设置
        indexLayout = new LinearLayout(context);
        // Heights and margins pass through Utils.getRealPixel instead of being raw pixel counts.
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        p11.topMargin = Utils.getRealPixel(20);
        indexLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        indexLayout.setGravity(Gravity.CENTER_VERTICAL);
        indexLayout.setLayoutParams(p11);
        indexLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(indexLayout);


        TextView tv = new TextView(context);
        tv.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        // Zero width with weight 1 lets the label take all width left after the arrow icon, which
        // pushes the arrow to the right edge.
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(0, WC);
        p12.weight = 1;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tv.setTextColor(0xff333333);
        tv.setGravity(Gravity.START);
        tv.setText("首页设置");
        // The colour state list set here replaces the fixed colour set two lines above, so the
        // label follows the selector's pressed and normal colours; every row label repeats this
        // pair of calls.
        tv.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        indexLayout.addView(tv, p12);

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
        p13.rightMargin = Utils.getRealPixel(30);
        iv.setImageResource(R.drawable.mypage_right_icon);
        indexLayout.addView(iv, p13);

        //账号管理
        changpwdlayout = new LinearLayout(context);
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        p14.topMargin = Utils.getRealPixel(20);
        changpwdlayout.setBackgroundResource(R.drawable.textview_white_selector3);
        changpwdlayout.setGravity(Gravity.CENTER_VERTICAL);
        changpwdlayout.setLayoutParams(p14);
        changpwdlayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(changpwdlayout);

        tvAboutPwd = new TextView(context);
        tvAboutPwd.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(0, WC);
        p15.weight = 1;
        tvAboutPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvAboutPwd.setTextColor(0xff333333);
        tvAboutPwd.setGravity(Gravity.START);
        tvAboutPwd.setText("账号管理");
        tvAboutPwd.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        changpwdlayout.addView(tvAboutPwd, p15);

        ivRight3 = new ImageView(context);
        LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
        p16.rightMargin = Utils.getRealPixel(30);
        ivRight3.setImageResource(R.drawable.mypage_right_icon);
        changpwdlayout.addView(ivRight3, p16);

        //---------------------------线----------------------------------------------------

        lineLayout1 = new LinearLayout(context);
        // The separator is a container of height 1 with a white background holding a line view
        // inset 30 units from the left. The white strip fills the left gap, so the line appears to
        // start where the row text starts rather than at the screen edge.
        LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(MP, 1);
        lineLayout1.setBackgroundColor(0xffffffff);
        lineLayout1.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(lineLayout1, p17);

        tvLine2 = new TextView(context);
        LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(MP, 1);
        p18.leftMargin = Utils.getRealPixel(30);
        tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
        lineLayout1.addView(tvLine2, p18);

        //消息管理
        mMsgPushLayout = new LinearLayout(context);
        // This row has no top margin, so it sits directly under the separator, in the same group
        // as the account row.
        LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        mMsgPushLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        mMsgPushLayout.setGravity(Gravity.CENTER_VERTICAL);
        mMsgPushLayout.setLayoutParams(p19);
        mMsgPushLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mMsgPushLayout);

        tvMsgPush = new TextView(context);
        tvMsgPush.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(0, WC);
        p110.weight = 1;
        tvMsgPush.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvMsgPush.setTextColor(0xff333333);
        tvMsgPush.setGravity(Gravity.START);
        tvMsgPush.setText("消息管理");
        tvMsgPush.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        mMsgPushLayout.addView(tvMsgPush, p110);

        ivRight4 = new ImageView(context);
        LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(WC, WC);
        p111.rightMargin = Utils.getRealPixel(30);
        ivRight4.setImageResource(R.drawable.mypage_right_icon);
        mMsgPushLayout.addView(ivRight4, p111);

        lineLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(MP, 1);
        lineLayout2.setBackgroundColor(0xffffffff);
        lineLayout2.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(lineLayout2, p112);

        tvLine1 = new TextView(context);
        LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(MP, 1);
        p113.leftMargin = Utils.getRealPixel(30);
        tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
        lineLayout2.addView(tvLine1, p113);

        //隐私管理
        mPrivacyManagerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        mPrivacyManagerLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        mPrivacyManagerLayout.setGravity(Gravity.CENTER_VERTICAL);
        mPrivacyManagerLayout.setLayoutParams(p114);
        mPrivacyManagerLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mPrivacyManagerLayout);

        tvPrivaceManager = new TextView(context);
        tvPrivaceManager.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p115 = new LinearLayout.LayoutParams(0, WC);
        p115.weight = 1;
        tvPrivaceManager.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvPrivaceManager.setTextColor(0xff333333);
        tvPrivaceManager.setGravity(Gravity.START);
        tvPrivaceManager.setText("隐私管理");
        tvPrivaceManager.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        mPrivacyManagerLayout.addView(tvPrivaceManager, p115);

        ivRight5 = new ImageView(context);
        LinearLayout.LayoutParams p116 = new LinearLayout.LayoutParams(WC, WC);
        p116.rightMargin = Utils.getRealPixel(30);
        ivRight5.setImageResource(R.drawable.mypage_right_icon);
        mPrivacyManagerLayout.addView(ivRight5, p116);

        //清除缓存
        clearlayout = new LinearLayout(context);
        // The clear-cache row has margins on both sides, which sets it apart from the rows above
        // and the feedback group below.
        LinearLayout.LayoutParams p117 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        p117.topMargin = Utils.getRealPixel(20);
        p117.bottomMargin = Utils.getRealPixel(20);
        clearlayout.setBackgroundResource(R.drawable.textview_white_selector3);
        clearlayout.setGravity(Gravity.CENTER_VERTICAL);
        clearlayout.setLayoutParams(p117);
        clearlayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(clearlayout);


        tvClear = new TextView(context);
        tvClear.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        // Unlike the other labels, this one has wrap-content width with weight 1, so it and the
        // size text share the leftover width. Its text width is added before that share, which
        // keeps the label readable while the size text is right-aligned.
        LinearLayout.LayoutParams p118 = new LinearLayout.LayoutParams(WC, WC);
        p118.weight = 1;
        tvClear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvClear.setTextColor(0xff333333);
        tvClear.setGravity(Gravity.START);
        tvClear.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        tvClear.setText("清除缓存");
        clearlayout.addView(tvClear, p118);

        mCacheSizeText = new TextView(context);
        // The size text has zero width and weight 1, so it fills the remaining middle space and
        // its RIGHT gravity places the size just before the arrow.
        LinearLayout.LayoutParams p119 = new LinearLayout.LayoutParams(0,WC);
        p119.weight = 1;
        p119.rightMargin = Utils.getRealPixel(25);
        mCacheSizeText.setGravity(Gravity.RIGHT);
        mCacheSizeText.setTextColor(0xffacacac);
        mCacheSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Placeholder until setData's background measurement posts the real size; ClearCacheTask
        // also resets the label to this value.
        mCacheSizeText.setText("0");
        clearlayout.addView(mCacheSizeText,p119);

        mCacheRight = new ImageView(context);
        LinearLayout.LayoutParams p120 = new LinearLayout.LayoutParams(WC, WC);
        p120.rightMargin = Utils.getRealPixel(30);
        mCacheRight.setImageResource(R.drawable.mypage_right_icon);
        clearlayout.addView(mCacheRight,p120);

        //意见反馈
        feedbacklayout = new LinearLayout(context);
        LinearLayout.LayoutParams p121 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        p121.topMargin = Utils.getRealPixel(20);
        feedbacklayout.setBackgroundResource(R.drawable.textview_white_selector3);
        feedbacklayout.setGravity(Gravity.CENTER_VERTICAL);
        feedbacklayout.setOrientation(LinearLayout.HORIZONTAL);
        // This row passes its params to addView instead of calling setLayoutParams, which has the
        // same effect.
        llayout.addView(feedbacklayout, p121);

        tvFeedback = new TextView(context);
        tvFeedback.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p122 = new LinearLayout.LayoutParams(0, WC);
        p122.weight = 1;
        tvFeedback.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvFeedback.setTextColor(0xff333333);
        tvFeedback.setGravity(Gravity.START);
        tvFeedback.setText("意见反馈");
        tvFeedback.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        feedbacklayout.addView(tvFeedback, p122);

        ivRight1 = new ImageView(context);
        LinearLayout.LayoutParams p123 = new LinearLayout.LayoutParams(WC, WC);
        p123.rightMargin = Utils.getRealPixel(30);
        ivRight1.setImageResource(R.drawable.mypage_right_icon);
        feedbacklayout.addView(ivRight1, p123);


        //---------------------------线----------------------------------------------------


        lineLayout3 = new LinearLayout(context);
        LinearLayout.LayoutParams p124 = new LinearLayout.LayoutParams(MP, 1);
        lineLayout3.setBackgroundColor(0xffffffff);
        lineLayout3.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(lineLayout3, p124);

        tvLine = new TextView(context);
        LinearLayout.LayoutParams p125 = new LinearLayout.LayoutParams(MP, 1);
        p125.leftMargin = Utils.getRealPixel(30);
        tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        lineLayout3.addView(tvLine, p125);


        //关于在一起
        aboutlayout = new LinearLayout(context);
        LinearLayout.LayoutParams p126 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        aboutlayout.setBackgroundResource(R.drawable.textview_white_selector3);
        aboutlayout.setGravity(Gravity.CENTER_VERTICAL);
        aboutlayout.setLayoutParams(p126);
        aboutlayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(aboutlayout);

        tvAbout = new TextView(context);
        tvAbout.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p127 = new LinearLayout.LayoutParams(0, WC);
        p127.weight = 1;
        tvAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvAbout.setTextColor(0xff333333);
        tvAbout.setGravity(Gravity.START);
        tvAbout.setText("关于在一起");
        tvAbout.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        aboutlayout.addView(tvAbout, p127);

        ivRight2 = new ImageView(context);
        LinearLayout.LayoutParams p128 = new LinearLayout.LayoutParams(WC, WC);
        p128.rightMargin = Utils.getRealPixel(30);
        ivRight2.setImageResource(R.drawable.mypage_right_icon);
        aboutlayout.addView(ivRight2, p128);


        //---------------------------线----------------------------------------------------

        lineLayout4 = new LinearLayout(context);
        LinearLayout.LayoutParams p129 = new LinearLayout.LayoutParams(MP, 1);
        lineLayout4.setBackgroundColor(0xffffffff);
        lineLayout4.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(lineLayout4, p129);

        tvLine3 = new TextView(context);
        LinearLayout.LayoutParams p130 = new LinearLayout.LayoutParams(MP, 1);
        p130.leftMargin = Utils.getRealPixel(30);
        tvLine3.setBackgroundResource(R.drawable.mypage_vertival_line);
        lineLayout4.addView(tvLine3, p130);


        // Share row, which follows the about row without a separator above it.
        mShareLayout = new LinearLayout(context);
        LinearLayout.LayoutParams p131 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        mShareLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        mShareLayout.setGravity(Gravity.CENTER_VERTICAL);
        mShareLayout.setLayoutParams(p131);
        mShareLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mShareLayout);

        mShareText = new TextView(context);
        mShareText.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p132 = new LinearLayout.LayoutParams(0, WC);
        p132.weight = 1;
        mShareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mShareText.setTextColor(0xff333333);
        mShareText.setGravity(Gravity.START);
        mShareText.setText("分享在一起");
        mShareText.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        mShareLayout.addView(mShareText, p132);


        mShareRight = new ImageView(context);
        LinearLayout.LayoutParams p133 = new LinearLayout.LayoutParams(WC, WC);
        p133.rightMargin = Utils.getRealPixel(30);
        mShareRight.setImageResource(R.drawable.mypage_right_icon);
        mShareLayout.addView(mShareRight, p133);

        // The logout row has the largest top margin and no arrow, which separates it from the rows
        // above.
        unloginlayout = new LinearLayout(context);
        LinearLayout.LayoutParams p134 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        p134.topMargin = Utils.getRealPixel(60);
        unloginlayout.setBackgroundResource(R.drawable.textview_white_selector3);
        unloginlayout.setGravity(Gravity.CENTER_VERTICAL);
        unloginlayout.setLayoutParams(p134);
        unloginlayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(unloginlayout);

        tvUnLogin = new TextView(context);

        LinearLayout.LayoutParams p135 = new LinearLayout.LayoutParams(0, WC);
        p135.weight = 1;
        tvUnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // This state list is immediately replaced by the fixed colour on the next line, so the
        // logout label keeps a single colour whether pressed or not.
        tvUnLogin.setTextColor(this.getResources().getColorStateList(R.color.textview_selector2));
        tvUnLogin.setTextColor(0xffff6666);
        // CENTER gravity with full weight and no padding centres the logout text across the row.
        tvUnLogin.setGravity(Gravity.CENTER);
        tvUnLogin.setText("退出登录");
        unloginlayout.addView(tvUnLogin, p135);


        // Only the column is added to the page; all rows reach the screen through it.
        addView(llayout);
    }


    /**
     * Attaches one click behaviour to the title back button and to each row. Most rows follow the
     * same pattern: load a page through PageLoader or construct one, then push it with
     * AppContext.popup. Pages that need input receive it through callMethod after the popup.
     */
    private void initListener(Context context) {
        title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {

            @Override
            public void onBackClick(View v) {
                AppContext.close(SettingPage.this);
                // The cast requires that the page's Context be an Activity; another Context type
                // would throw a ClassCastException here.
                Utils.hideInput((Activity) getContext());
            }
        });

        clearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No work happens on the click itself; setBottom asks for confirmation before
                // anything is deleted.
                setBottom();
            }
        });

        //消息管理
        mMsgPushLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB,getContext());
                AppContext.popup(page,true);
                // The URL and the title are passed through callMethod by method name after the
                // page is shown, so the loaded page must respond to "loadUrl" with these two
                // arguments.
                page.callMethod("loadUrl",ReqData.getSettingPageUrl(),"消息管理");
            }
        });

        //隐私管理
        mPrivacyManagerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPage page = PageLoader.loadPage(PageLoader.PAGE_PRIVACY_MANAGER,getContext());
                AppContext.popup(page,true);
            }
        });

        feedbacklayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Records a usage count under this resource id before the feedback page opens; the
                // same pattern is used for the other counted actions.
                TongJi.add_using_count_id(R.integer.我的_设置_问题反馈);
                AppContext.popup(
                        new EditFeedbackPage(getContext()), true);
            }
        });

        aboutlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TongJi.add_using_count_id(R.integer.我的_设置_关于我们);
                IPage page = PageLoader.loadPage(PageLoader.PAGE_ABOUT,getContext());
                AppContext.popup(page,true);
            }
        });

        changpwdlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IPage page = PageLoader.loadPage(PageLoader.PAGE_NUMBERANDPWD,getContext());
                AppContext.popup(page,true);
                // The page receives its data by method name through callMethod after it has been
                // pushed.
                page.callMethod("setData","");

            }
        });

        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without data from setData the click does nothing, because every share target
                // reads its text, title and link from mCurrentInfo.
                if (mCurrentInfo != null) {
                    TongJi.add_using_count_id(R.integer.我的_推荐好友);
                    // The launcher icon is decoded, scaled through Utils.scaleBitmap with 150 and
                    // saved as a temporary file. The QQ targets receive the file path, and the
                    // WeChat targets receive the scaled bitmap directly.
                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher_square);
                    final Bitmap bmp = Utils.scaleBitmap(bitmap,150);
                    final String path = Utils.saveTempImage(bmp);

                    // Stored in the field so the callbacks below and shareSendListner can reach it
                    // after this click handler returns.
                    shareCore = ShareCore.getInstance(getContext());
                    IPage ipage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
                    AppContext.popup(ipage);
                    // The share chooser page calls back one of the listener methods below. Each
                    // target records its own usage count, installs the result toast through
                    // shareSendListner, and checks mCurrentInfo again before reading the share
                    // content for that platform.
                    ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void toqqzone() {
                            TongJi.add_using_count_id(R.integer.我的_推荐好友_qq空间);
                            shareSendListner();
                            if(mCurrentInfo != null) {
                                shareCore.shareToQZone(mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.text, mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.title, path, mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.link);
                            }
                        }

                        @Override
                        public void toqqfriend() {
                            TongJi.add_using_count_id(R.integer.我的_推荐好友_qq好友);
                            shareSendListner();
                            if(mCurrentInfo != null) {
                                shareCore.shareToQQ(mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.text, mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.title, path, mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.link);
                            }
                        }

                        @Override
                        public void toweixinfriend() {
                            TongJi.add_using_count_id(R.integer.我的_推荐好友_微信好友);
                            shareSendListner();
                            if(mCurrentInfo != null) {
                                // The final argument is true here and false in tofriendcircle; it
                                // is the only flag that distinguishes the two WeChat targets in
                                // these calls.
                                shareCore.shareUrlToWx(bmp, mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.link, mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.text, mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.title, true);
                            }
                        }

                        @Override
                        public void tofriendcircle() {
                            TongJi.add_using_count_id(R.integer.我的_推荐好友_朋友圈);
                            shareSendListner();
                            if(mCurrentInfo != null) {
                                shareCore.shareUrlToWx(bmp, mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.link, mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.title, mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.text, false);
                            }
                        }

                        @Override
                        public void toweibo() {
                            TongJi.add_using_count_id(R.integer.我的_推荐好友_微博);
                            shareSendListner();
                            // The GetCallBackMsg page is pushed before the Weibo share starts.
                            GetCallBackMsg msg = new GetCallBackMsg(getContext());
                            AppContext.popup(msg);
                            if(mCurrentInfo != null) {
                                // Fills slot 1 of the ShareCore Weibo arrays, matching the index 1
                                // passed to sharetosinabySSO below. An empty configured title
                                // falls back to the fixed default text, but a null title would
                                // throw on length().
                                shareCore.Weibotitle[1] = mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.title.length() > 0 ? mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.title : "在一起-让一切美好发生";
                                shareCore.Weibodec[1] = mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.text;
                                shareCore.WeiboWenAn[1] = mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.text;
                                shareCore.sharetosinabySSO(mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.link, "", 1, null);
                            }
                        }

                        // Cancelling the chooser needs no cleanup, because nothing has been shared
                        // or registered at that point.
                        @Override
                        public void tocancel() {
                        }
                    });
                }
            }
        });

        unloginlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout is confirmed in a dialog; only the positive button starts it.
                final CustomAlertDialog dialog = new CustomAlertDialog(
                        getContext());
                dialog.setText("", "确定要退出？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current login uid and token are read when the button is pressed and
                        // handed to AppContext.logout.
                        String uid = Configure.getLoginUid();
                        String token = Configure.getLoginToken();
                        AppContext.logout(uid, token, "", 1, new OnLoginListener() {

                            @Override
                            public void onLogin() {


                                // After logout succeeds, every open page is closed before the main
                                // entry's onLogin runs, so that flow starts with no pages left on
                                // the stack.
                                AppContext.closeAll();
                                XAlien.main.onLogin();
                            }

                            // Nothing happens when logout is cancelled; the user stays logged in
                            // on this page.
                            @Override
                            public void onCancel() {

                            }
                        });

                    }
                });

                dialog.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        indexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The page opens only when ViewOnClickAction.viewOnClick returns true for this id;
                // otherwise the click is ignored.
                if (ViewOnClickAction.viewOnClick(R.integer.我的_编辑)) {
                    // Loads the page by its numeric id rather than by a named PageLoader constant.
                    IPage page = PageLoader.loadPage(1280000011, getContext());
                    AppContext.popup(page, true);
                }
            }
        });

    }

    /**
     * Replaces the send listener on the ShareCore fetched by the share click, so only the latest
     * registration shows results. The toast shows the message reported for the share whatever the
     * platform or success flag.
     */
    private void shareSendListner() {
        shareCore.setOnSendListener(new ShareCore.OnSendListener() {
            @Override
            public void onSend(int platform, boolean ret, String msg) {
                Toast.makeText(getContext(), "msg:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A fixed-size box, scaled from 560 by 292, that centres one line of text asking whether to
     * clear cached data and images. Nothing else in this class creates it.
     */
    class DialogTisView extends LinearLayout {
        private LinearLayout llayout;
        private TextView tvTis;

        public DialogTisView(Context context) {
            super(context);
            llayout = new LinearLayout(context);
            LayoutParams p = new LayoutParams(Utils.getRealPixel(560),
                    Utils.getRealPixel(292));
            llayout.setGravity(Gravity.CENTER);
            llayout.setLayoutParams(p);

            tvTis = new TextView(context);
            LayoutParams p1 = new LayoutParams(WC, WC);
            tvTis.setTextColor(0xff000000);
            tvTis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tvTis.setText("确定清除缓存的数据和图片?");
            llayout.addView(tvTis, p1);

            addView(llayout);

        }
    }

    /**
     * Deletes the page image cache folder off the UI thread, then updates the UI in onPostExecute,
     * which runs on the UI thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Same path that setData measures, so after this runs the next measurement reflects
            // the deleted files.
            DataCleanManager.deleteFilesByDirectory(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
            // Always reports success, so onPostExecute always resets the label, closes the
            // progress dialog and shows the toast.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The label is set to "0" directly instead of measuring the folder again.
                mCacheSizeText.setText("0");
                mProgressDialog.dismiss();
                DialogUtils.showToast(getContext(),"缓存已清除",Toast.LENGTH_SHORT,1);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Shows a bottom popup with one confirm button. Confirming closes the popup, records the
     * count, shows the blocking progress dialog and starts ClearCacheTask. The dialog must be
     * shown before the task starts, because the task's completion handler dismisses it.
     */
    private void setBottom() {
        final BottomPopuWindow window = new BottomPopuWindow(getContext());
        window.setTitle("确定要清除缓存");
        window.addCustomBtn("确定", false, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup closes first so that it is not left on screen behind the progress
                // dialog.
                window.dismiss();
                try {
                    TongJi.add_using_count_id(R.integer.我的_设置_清除缓存);
                    mProgressDialog.show();
                    // Each confirmation starts a new task, because an AsyncTask instance can be
                    // executed only once.
                    new ClearCacheTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The popup is shown relative to this page's view.
        window.show(this);
    }

}

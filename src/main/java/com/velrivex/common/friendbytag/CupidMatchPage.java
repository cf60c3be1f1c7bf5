/*
 * Shows a stack of profile cards fetched page by page from the server, where the user throws the
 * top card right (like) or left (dislike) by dragging it or by pressing the love and
 * without_intersesting buttons. GetUserData runs on the thread pool and posts back to mHandler,
 * which calls addcontent, then Rinit, then firstsetdata to inflate, cache and fill the card views.
 * card_index counts thrown cards and indexes mCupidData, object_id and operate_sign alike.
 * doReMoveAni removes the thrown card, pulls a blank card in at the bottom and sends the like or
 * dislike request; once card_index reaches the list size it shows the matching animation and loads
 * the next page. pageIsLive, set false in onClose, stops posted work from touching the views once
 * the page is closed.
 */
package com.velrivex.common.friendbytag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page view that owns the card stack in CardGroup. In CardGroup the last child is the top card, so
 * array slot 0 of the R* arrays is the top card when a page loads, and slot card_index is always
 * the card currently on top.
 */
public class CupidMatchPage extends BasePage implements View.OnTouchListener, View.OnClickListener {
    /**
     * Server page number sent with each request; it starts at 1 and GetUserData increments it only
     * after a page that carries card data.
     */
    private int page = 1, page_size = 10;
    Context mContext;
    LinearLayout layout;
    ImageView match_bgk;
    LinearLayout cuipd_match_view;
    TextView username, city, sign, level;
    ImageView sex, master_sign, match_loading, cupid_news_point;
    private int _xDelta, _yDelta;
    Handler mHandler = new Handler();
    RoundedImageView matching_bgk;
    RoundedImageView myimgscroll;
    TextView to_matchlist, tipsText, to_all_circle, like_sign, dislike_sign;
    LinearLayout to_all_circle_tips;
    ImageView back, love, without_intersesting;
    ImageView circle01, circle02;
    RelativeLayout match_success, matching;
    LinearLayout newcard;
    /**
     * Length of every per-card array built in Rinit, so a loaded page must hold at most this many
     * entries; page_size asks for 10.
     */
    final int maxcard = 10;//最大纸牌数量
    ArrayList<CupidData> mCupidData = new ArrayList<CupidData>();
    RoundedImageView dot1, dot2, dot3, dot4, dot5, dot6;
    private DnImg mDnImg = new DnImg();
    /**
     * Raw pointer position at ACTION_DOWN (X1, Y1), the latest ACTION_MOVE position (X2, Y2) and
     * the drag offset between them, which ACTION_UP compares against distance.
     */
    float X1, Y1, X2, Y2, offset_X, offset_Y, Y_end, X_end, ro;
    float rate_X, rate_Y;
    /**
     * card_index is the number of cards thrown from the current page, and so the index of the card
     * now on top; Scrwidth is the screen width used to derive distance.
     */
    int card_index = 0, Scrwidth;
    boolean isUnClick = false;
    /**
     * Recomputed on every ACTION_DOWN and on every button press; it decides whether the following
     * move and up events act on the card.
     */
    boolean isCanOperate = true;
    boolean isSlide;
    LayoutInflater inflater;
    LinearLayout midcard, topcard, bottomcard;
    RelativeLayout CardGroup;
    RelativeLayout.LayoutParams topparams, midparams, bottomparams;
    protected int dis = 0;
    protected boolean moving = true;
    /**
     * False while a button-started throw animates, so a second press cannot start another throw on
     * the same card.
     */
    protected boolean isSlideFinish = true;
    RoundedImageView[] Rmyimgscroll;
    TextView[] Rusername, Rcity, Rsign, Rlevel;
    ImageView[] Rsex, Rmaster;
    LinearLayout[] Rtags_layout;
    /**
     * ScaleX1 and ScaleX2 are the resting horizontal scales of the second and third cards, read
     * back in setLayoutParam; drags grow those two cards from these values, and the animations
     * settle them back to these values.
     */
    float ScaleX1, ScaleX2, card2_endx, card2_endy, card3_endx, card3_endy;
    //新增标签参数
    LinearLayout tags_layout;
    //header背景图
    Bitmap bgk_bmp;
    /**
     * Per-card values copied from mCupidData in firstsetdata: the id sent in the like or dislike
     * request, and the flag that lets an action run without the click-count check.
     */
    String object_id[], operate_sign[], operate_text[];
    boolean addTag = false;
    float distance;
    /**
     * Cleared in onClose; each runnable posted from a background task checks it before touching
     * views or showing dialogs.
     */
    boolean pageIsLive = true;
    LinearLayout topBlankLayout;
    /**
     * Set when the mutual-like page is popped up and cleared in onResume; while it is set, dialogs
     * from GetUserData are suppressed or deferred.
     */
    boolean isHaveMatchPage = false;
    /**
     * Set when an empty-result message arrives while the mutual-like page is up; onResume then
     * shows the message from tempDatas.
     */
    boolean needToShowDialog = false;
    /**
     * Runs the page fetch and the like and dislike requests off the main thread; onClose shuts it
     * down and nulls it, and each submitter checks for null.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(11);

    /**
     * Inflates the page, loads the user's own icon as a round bitmap into match_bgk, then runs the
     * shared init; the XML constructors skip the icon load.
     */
    public CupidMatchPage(Context context) {
        super(context);
        mContext = context;
        layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_match, null);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(layout, params1);
        match_bgk = (ImageView) layout.findViewById(R.id.match_bgk);
        setimagedata(Configure.getUserIcon(), match_bgk, true, 1);
        init();
    }

    public CupidMatchPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Constructor used from XML; it builds the same view tree as the one-argument constructor but
     * leaves match_bgk without an image.
     */
    public CupidMatchPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_match, null);
        this.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    /**
     * Wires the buttons, lays out the card stack, starts the first page load and the matching
     * animation, and syncs the red dot with the cached notification count. The layout step must
     * run before initcard and the load, because both rely on the card children already being in
     * CardGroup.
     */
    void init() {
        TongJi.add_using_count_id(R.integer.遇见_丘比特页);//遇见＿心过页面（页面统计）
        mylistener = new Mylistener();
        cuipd_match_view = (LinearLayout) layout.findViewById(R.id.cuipd_match_view);
        to_matchlist = (TextView) layout.findViewById(R.id.to_matchlist);
        to_matchlist.setOnClickListener(mylistener);
        circle01 = (ImageView) layout.findViewById(R.id.circle01);
        circle02 = (ImageView) layout.findViewById(R.id.circle02);

        topBlankLayout = (LinearLayout) layout.findViewById(R.id.topBlankLayout);

        without_intersesting = (ImageView) layout.findViewById(R.id.without_intersesting);
        without_intersesting.setOnClickListener(mylistener);
        love = (ImageView) layout.findViewById(R.id.love);

        love.setOnClickListener(mylistener);
        back = (ImageView) layout.findViewById(R.id.back);

        back.setOnClickListener(mylistener);
        tipsText = (TextView) layout.findViewById(R.id.tipsText);

        to_all_circle = (TextView) layout.findViewById(R.id.to_all_circle);
        to_all_circle.setOnClickListener(mylistener);

        to_all_circle_tips = (LinearLayout) layout.findViewById(R.id.to_all_circle_tips);
        dot1 = (RoundedImageView) layout.findViewById(R.id.dot1);
        dot2 = (RoundedImageView) layout.findViewById(R.id.dot2);
        dot3 = (RoundedImageView) layout.findViewById(R.id.dot3);
        dot4 = (RoundedImageView) layout.findViewById(R.id.dot4);
        dot5 = (RoundedImageView) layout.findViewById(R.id.dot5);
        dot6 = (RoundedImageView) layout.findViewById(R.id.dot6);
        //纸牌初始化
        CardGroup = (RelativeLayout) layout.findViewById(R.id.CardGroup);
        // Gives the top three cards their stacked margins and scales and records ScaleX1/ScaleX2,
        // which the drag and revert code read later.
        setLayoutParam();
        //匹配页面初始化
        match_loading = (ImageView) layout.findViewById(R.id.match_loading);
        matching_bgk = (RoundedImageView) layout.findViewById(R.id.matching_bgk);
        cupid_news_point = (ImageView) layout.findViewById(R.id.cupid_news_point);

        //匹配成功页面
        match_success = (RelativeLayout) layout.findViewById(R.id.match_success);
        //正在匹配页面
        matching = (RelativeLayout) layout.findViewById(R.id.matching);
        initcard();

        // Asynchronous: cards appear only when the posted runnable runs, so the matching views are
        // shown first and stay up until then.
        GetUserData();//请求服务器获取cupid数据

        matching.setVisibility(View.VISIBLE);
        match_success.setVisibility(View.INVISIBLE);
        setanimal();
        // Reads the locally cached count first; the listener registered below keeps the dot in
        // sync afterwards.
        if (NotificationDataUtils.getInstance().getNoticCountLocal().cupid_new) {
            setRedPointVisible();
        } else {
            setRedPointGone();
        }

        // Removed again in onClose, so the listener cannot outlive the page.
        NotificationDataUtils.getInstance().addNotificationUpdateListener(listener);

        System.out.println("Configure.getLoginUid()->" + Configure.getLoginUid());

    }

    /**
     * Sizes the blank header and the cards in design units converted by Utils.getRealPixel2. On
     * devices with a bottom bar, abc is 50, so a card is (440-50)*2 = 780 units high instead of
     * 880 and the header is 820 instead of 920. Every card is 682 units wide; only the top margin
     * and scaleX differ, so the cards peek out stacked.
     */
    private void setLayoutParam() {
        int abc = 0;
        if (!Utils.noBottomBar()){
            abc = 50;
        }
        LinearLayout.LayoutParams pm= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2((460-abc)*2));
        topBlankLayout.setLayoutParams(pm);
        int len = CardGroup.getChildCount();
        bottomparams = new RelativeLayout.LayoutParams(
                Utils.getRealPixel2(682), Utils.getRealPixel2((440-abc)*2));
        bottomparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomparams.topMargin = Utils.getRealPixel2(46);
        // Children up to len-3 get the bottom style at scale 642/682 ≈ 0.941 with a 46-unit top
        // margin. The second card from the top (len-2) gets 662/682 ≈ 0.971 at 36 units, and the
        // top card keeps scale 1 at 26 units.
        for (int i = 0; i < len; i++) {
            if (i <= len - 3) {
                CardGroup.getChildAt(i).setLayoutParams(bottomparams);
                CardGroup.getChildAt(i).setScaleX((float)642/682);
            }
            else if (i == len - 2){
                midparams = new RelativeLayout.LayoutParams(
                        Utils.getRealPixel2(682), Utils.getRealPixel2((440-abc)*2));
                midparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                midparams.topMargin = Utils.getRealPixel2(36);
                CardGroup.getChildAt(i).setLayoutParams(midparams);
                CardGroup.getChildAt(i).setScaleX((float)662/682);
            }
            else if ( i== len - 1) {
                topparams = new RelativeLayout.LayoutParams(
                        Utils.getRealPixel2(682), Utils.getRealPixel2((440 - abc) * 2));
                topparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                topparams.topMargin = Utils.getRealPixel2(26);
                CardGroup.getChildAt(i).setLayoutParams(topparams);
            }
        }
        // Read back from the views instead of recomputed, so they match whatever scales the loop
        // set; at least three cards are needed for both lookups.
        ScaleX1 = CardGroup.getChildAt(CardGroup.getChildCount() - 2).getScaleX();
        ScaleX2 = CardGroup.getChildAt(CardGroup.getChildCount() - 3).getScaleX();
    }

    void setRedPointVisible() {
        cupid_news_point.setVisibility(View.VISIBLE);
    }

    void setRedPointGone() {
        cupid_news_point.setVisibility(View.GONE);
    }

    /**
     * Allocates maxcard-length arrays and fills one slot per loaded item. Slot i-1 holds the views
     * found inside child getChildCount()-i, so slot 0 is the top card and slot k is k cards below
     * it.
     */
    private void Rinit() {
        Rusername = new TextView[maxcard];
        Rmaster = new ImageView[maxcard];
        Rcity = new TextView[maxcard];
        Rsign = new TextView[maxcard];
        Rlevel = new TextView[maxcard];
        Rsex = new ImageView[maxcard];
        Rmyimgscroll = new RoundedImageView[maxcard];
        Rtags_layout = new LinearLayout[maxcard];
        object_id = new String[maxcard];
        operate_sign = new String[maxcard];
        operate_text = new String[maxcard];
        // Uses the child count as it is at load time; it must run after addcontent has put a
        // cupid_card_content into each of these children, because the findViewById lookups search
        // those inflated rows.
        for (int i = 1; i <= mCupidData.size(); i++) {
            Rusername[i - 1] = (TextView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.username);
            Rmaster[i - 1] = (ImageView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.master_sign);
            Rsex[i - 1] = (ImageView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.sex);
            Rcity[i - 1] = (TextView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.city);
            Rsign[i - 1] = (TextView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.sign);
            Rlevel[i - 1] = (TextView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.level);
            Rmyimgscroll[i - 1] = (RoundedImageView) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.myimgscroll);
            Rmyimgscroll[i - 1].setCornerRadius(Utils.getRealPixel2(6));
            Rmyimgscroll[i - 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
            Rtags_layout[i - 1] = (LinearLayout) CardGroup.getChildAt(CardGroup.getChildCount() - i).findViewById(R.id.tags_layout);
            operate_sign[i - 1] = new String();
            operate_text[i - 1] = new String();
        }
    }

    /**
     * Grabs the stack children and derives the drag threshold; only the top child listens for
     * touches, and doReMoveAni moves the listener to the next card after each throw.
     */
    private void initcard() {
        bottomcard = (LinearLayout) CardGroup.findViewById(R.id.bottomcard);
        midcard = (LinearLayout) CardGroup.findViewById(R.id.midcard);
        topcard = (LinearLayout) CardGroup.findViewById(R.id.topcard);
        inflater = LayoutInflater.from(mContext);
        Scrwidth = Utils.getScreenW();
        // distance = 0.8 * width / 5 * 2 = 0.32 * screen width; on a 1080 px wide screen it is
        // 345.6 px. A horizontal drag past this, or a vertical drag past half of it, throws the
        // card.
        distance = (float) 0.8 * Scrwidth / 5 * 2;
        CardGroup.getChildAt(CardGroup.getChildCount() - 1).setOnTouchListener(this);
    }

    Animation scaleAnimation;
    Animation rotateAnimation;

    /**
     * Starts the matching-screen animations, and runs again each time a page runs out. The spinner
     * turns once every 1.6 s at a linear rate. Two rings grow to 3.5x while fading out over 3 s,
     * the second one 1.5 s behind the first so a ring always shows. The six dots blink with
     * different periods so they do not flash together.
     */
    protected void setanimal() {
        scaleAnimation = new ScaleAnimation(0.98f, 0.85f, 0.98f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(100000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);//设置反方向执行


        // The linear interpolator keeps the spin speed constant across each turn instead of easing
        // at the ends.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1600);
        rotateAnimation.setRepeatCount(100000);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 设置旋转插值器
        match_loading.startAnimation(rotateAnimation);
        //圆圈渐出效果
        AnimationSet circleAnimSet = new AnimationSet(getContext(), null);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(3000);
        sa.setRepeatCount(Animation.INFINITE);
        circleAnimSet.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(3000);
        aa.setRepeatCount(Animation.INFINITE);
        circleAnimSet.addAnimation(aa);
        circle01.startAnimation(circleAnimSet);

        // Built as a separate set because one AnimationSet cannot run on two views with different
        // start times.
        final AnimationSet circleAnimSet1 = new AnimationSet(this.getContext(), null);
        ScaleAnimation sa1 = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa1.setDuration(3000);
        sa1.setRepeatCount(Animation.INFINITE);
        circleAnimSet1.addAnimation(sa1);
        AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.0f);
        aa1.setDuration(3000);
        aa1.setRepeatCount(Animation.INFINITE);
        circleAnimSet1.addAnimation(aa1);
        //延时 1.5s
        postDelayed(new Runnable() {
            @Override
            public void run() {
                circle02.startAnimation(circleAnimSet1);
            }
        },1500);
        //动画出现效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        // Each dot goes from transparent to opaque and back; the 600 ms here and the 530, 550,
        // 500, 380 and 450 ms below keep the dots out of step.
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        dot1.startAnimation(alphaAnimation);

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation1.setDuration(530);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
        dot2.startAnimation(alphaAnimation1);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation2.setDuration(550);
        alphaAnimation2.setRepeatCount(Animation.INFINITE);
        alphaAnimation2.setRepeatMode(AlphaAnimation.REVERSE);
        dot3.startAnimation(alphaAnimation2);

        AlphaAnimation alphaAnimation3 = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation3.setDuration(500);
        alphaAnimation3.setRepeatCount(Animation.INFINITE);
        alphaAnimation3.setRepeatMode(AlphaAnimation.REVERSE);
        dot4.startAnimation(alphaAnimation3);

        AlphaAnimation alphaAnimation4 = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation4.setDuration(380);
        alphaAnimation4.setRepeatCount(Animation.INFINITE);
        alphaAnimation4.setRepeatMode(AlphaAnimation.REVERSE);
        dot5.startAnimation(alphaAnimation4);

        AlphaAnimation alphaAnimation5 = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation5.setDuration(450);
        alphaAnimation5.setRepeatCount(Animation.INFINITE);
        alphaAnimation5.setRepeatMode(AlphaAnimation.REVERSE);
        dot6.startAnimation(alphaAnimation5);
    }

    /**
     * Fills the cached views of every loaded card from mCupidData, slot for slot, then adds the
     * shared-tag chips. The method relies on Rinit having run for the same list. The sex icon is
     * chosen by comparing the trimmed sex string with a fixed value; any other value gets the
     * female icon.
     */
    protected void firstsetdata() {
        if (mCupidData != null && mCupidData.get(0).isgetinfo) {
            for (int i = 0; i < mCupidData.size(); i++) {
                object_id[i] = mCupidData.get(i).uid;
                Rusername[i].setText(mCupidData.get(i).nickname.toString().trim());
                if ("男".equals(mCupidData.get(i).sex.trim())) {
                    Rsex[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
                } else {
                    Rsex[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
                }
                if ("1".equals(mCupidData.get(i).kol)) {
                    Rmaster[i].setVisibility(View.VISIBLE);
                } else {
                    Rmaster[i].setVisibility(View.GONE);
                }
                // A missing or empty location hides the city view instead of showing an empty
                // label.
                if ((mCupidData.get(i).location_name != null && mCupidData.get(i).location_name.length() > 0)) {
                    Rcity[i].setText(mCupidData.get(i).location_name);
                } else {
                    Rcity[i].setVisibility(View.GONE);
                }
                Rsign[i].setText(mCupidData.get(i).signature == null ? ""
                        : mCupidData.get(i).signature);
                // Only the first image of img_show is shown on the card, downloaded at the larger
                // size (type 1).
                if (mCupidData.get(i).img_show != null && mCupidData.get(i).img_show.length > 0)
                    setimagedata(mCupidData.get(i).img_show[0], Rmyimgscroll[i], false, 1);
                operate_sign[i] = mCupidData.get(i).operate;
                operate_text[i] = mCupidData.get(i).operate_text;
            }
            addtagtogroup(1);
        }
    }

    /**
     * Loads one page of candidates. The outcome is one of three: no response gives a network
     * toast; a list whose first entry has isgetinfo set becomes mCupidData and advances page;
     * anything else shows the server's result message in place of the cards. The view work is
     * posted to mHandler because the request runs on the pool.
     */
    void GetUserData() {
        if (executorService != null)
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    System.out.println("Configure.getLoginUid()->" + Configure.getLoginUid());
                    try {
                        jsonObject.put("page", page);
                        jsonObject.put("page_size", page_size);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Blocking network call; it runs on the executor thread, so the UI is never
                    // touched directly below this point.
                    final PageDataInfo.CupidDatas datas = ServiceUtils.getcupiddata(jsonObject);
                    if (datas == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pageIsLive)
                                    DialogUtils.showToast(
                                            mContext,
                                            "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT,0);
                            }
                        });
                        return;
                    }
                    // Kept so onResume can still show the empty-result message after the
                    // mutual-like page closes.
                    tempDatas = datas;
                    // When the server asks for it (text_show is "1"), a dialog shows the server
                    // text and offers to open the edit-user page; the negative button only
                    // dismisses it.
                    if ("1".equals(datas.text_show) && pageIsLive){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomGenericDialog dialog = new CustomGenericDialog(mContext);
                                dialog.setText("", datas.text.toString());
                                dialog.setPositiveButton("上传真实头像", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        IPage page = PageLoader.loadPage(PageLoader.PAGE_EDITUSER, mContext);
                                        page.callMethod("setData");
                                        AppContext.popup(page, true);
                                    }
                                });
                                dialog.setNegativeButton("继续看看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                //设置弹框时应判定下此时是否在匹配页面
                                if (!isHaveMatchPage)
                                    dialog.show();
                            }
                        });
                    }
                    // Only the first entry's isgetinfo is checked; when it is set, the whole list
                    // replaces mCupidData. mCupidData is replaced here on the pool thread, before
                    // the UI runnable below runs.
                    if ((datas.cupidDatalist != null && datas.cupidDatalist.get(0).isgetinfo)) {
                        mCupidData = datas.cupidDatalist;
                        page++;
                    } else {
                        // No cards to show: the first entry's result_message is shown with the
                        // link to all circles, and the card and matching views are hidden. If the
                        // mutual-like page is on top, the message is deferred to onResume through
                        // needToShowDialog.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pageIsLive && datas.cupidDatalist != null) {
                                    if (!isHaveMatchPage) {
                                        tipsText.setText(datas.cupidDatalist.get(0).result_message.toString());
                                        to_all_circle_tips.setVisibility(View.VISIBLE);
                                        match_success.setVisibility(View.GONE);
                                        matching.setVisibility(View.GONE);
                                    } else {
                                        needToShowDialog = true;
                                    }
                                }
                            }
                        });
                        return;
                    }

                    // Order matters: addcontent inflates the card rows, Rinit finds views inside
                    // them, and firstsetdata fills them. card_index restarts at 0 because the new
                    // list is indexed from the top card again.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageIsLive) {
                                matching.setVisibility(View.GONE);
                                match_success.setVisibility(View.VISIBLE);
                                love.setEnabled(true);
                                without_intersesting.setEnabled(true);
                                addcontent();
                                Rinit();
                                firstsetdata();
                                card_index = 0;
                            }
                        }
                    });
                }
            });
    }

    /**
     * Joins the names of the first ten or fewer shared tags with commas, for example three tags a,
     * b and c give "a,b,c".
     */
    public String getSameTagName(int index) {
        String sameTagName = "";
        int len = mCupidData.get(index).sametags.size();
        if (mCupidData.get(index).sametags.size() > 10)
            len = 10;
        for (int i = 0; i < len; i++) {
            if (i < mCupidData.get(index).sametags.size() - 1) {
                sameTagName += mCupidData.get(index).sametags.get(i).tagName
                        + ",";
            } else {
                sameTagName += mCupidData.get(index).sametags.get(i).tagName;
            }
        }
        return sameTagName;
    }


    /**
     * For label 1, rebuilds each card's tag row from its sametags list. The row keeps its first
     * child and drops every later child, so a reload never stacks old chips under the new ones. A
     * row with no shared tags is made invisible, keeping its space, and at most four chips are
     * added per card.
     */
    private void addtagtogroup(int label) {
        if (label == 1 && pageIsLive) {
            for (int j = 0; j < mCupidData.size(); j++) {
                Rtags_layout[j].removeViews(1, (Rtags_layout[j].getChildCount()) - 1);
                if (mCupidData.get(j).sametags.size() <= 0) {
                    Rtags_layout[j].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < mCupidData.get(j).sametags.size(); i++) {
                    if (i < 4) {
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                                R.layout.cupid_tag_img_text_combo, null);
                        TextView view = (TextView) layout.findViewById(R.id.tagtxt);
                        view.setClickable(true);
                        view.setText(mCupidData.get(j).sametags.get(i).tagName);
                        Rtags_layout[j].addView(layout);
                    }
                }
            }

        }
    }

    Mylistener mylistener;

    @Override
    public void onClick(View v) {

    }

    /**
     * Type 4 updates carry the cupid_new flag that drives the red dot next to the match-list
     * entry.
     */
    NotificationDataUtils.OnNotificationUpdateListener listener = new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdate(PageDataInfo.NoticCountData data, int id, int type) {
            if (type == 4 && data !=null) {
                if (data.cupid_new) {
                    setRedPointVisible();
                } else {
                    setRedPointGone();
                }
            }
        }
    };

    //发送不喜欢请求
    void WithoutInterestTask() {
        // Sends the dislike for the card just thrown. doReMoveAni has already incremented
        // card_index, so the card is at card_index - 1.
        if (executorService != null)
            executorService.submit(new Runnable() {

				@Override
				public void run() {
					final JSONObject jsonObject = new JSONObject();
					try {
                        // Caps card_index at the list size, so the index read below is at most the
                        // last entry.
                        if (card_index - 1 >= mCupidData.size())
                            card_index = mCupidData.size();
                        jsonObject.put("object_id",
                                object_id[card_index - 1]);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Any reply other than "success" is shown to the user as a long toast; a null
                    // reply shows nothing and is not counted.
                    final String result = ServiceUtils.withoutinterest(jsonObject);
                    if (result != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!"success".equals(result.toString()) && pageIsLive)
                                    DialogUtils.showToast(mContext, result.toString(), Toast.LENGTH_LONG,0);
                            }
                        });
				    TongJi.add_using_count_id(R.integer.遇见_丘比特页_不喜欢按钮_左滑动);//页面＿遇见＿心过页面不喜欢＿左滑动
                    }
				}
	        });

    }

    //发送喜欢请求
    void InterestTask() {
        // Sends the like for the card just thrown, at card_index - 1 for the same reason as in
        // WithoutInterestTask. The two branches differ only in how card_index is capped: after a
        // drag (isSlide), card_index - 1 is compared with the size; otherwise card_index itself
        // is.
        if (executorService != null)
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        if (isSlide){
                            if (card_index - 1 >= mCupidData.size())
                                card_index = mCupidData.size();
                            jsonObject.put("object_id", object_id[card_index - 1]);
                        }
                        else{
                            if (card_index >= mCupidData.size())
                                card_index = mCupidData.size();
                            jsonObject
                                    .put("object_id", object_id[card_index - 1]);

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A non-null reply is counted; if its text_show is "1", it also shows the same
                    // upload-avatar dialog as GetUserData, and here it does not check
                    // isHaveMatchPage.
                    final CupidData.cupidstate result = ServiceUtils.interest(jsonObject);
                    if (result != null) {
                        if ("1".equals(result.text_show) && pageIsLive){
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CustomGenericDialog dialog = new CustomGenericDialog(mContext);
                                    dialog.setText("", result.text.toString());
                                    dialog.setPositiveButton("上传真实头像", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            IPage page = PageLoader.loadPage(PageLoader.PAGE_EDITUSER, mContext);
                                            page.callMethod("setData");
                                            AppContext.popup(page, true);
                                        }
                                    });
                                    dialog.setNegativeButton("继续看看", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
				    TongJi.add_using_count_id(R.integer.遇见_丘比特页_喜欢按钮_右滑动);//页面＿遇见＿心过页面喜欢＿右滑动
                }
				}
	        });
    }

    /**
     * Handles the page's buttons. The like and dislike buttons run the same permission check as a
     * drag, then start the same throw animation as a drag that passes the threshold.
     */
    class Mylistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    IPage page = CupidMatchPage.this;
                    AppContext.close(page);
                    break;
                case R.id.to_all_circle:
                    IPage circlepage = PageLoader.loadPage(PageLoader.PAGE_ALLCIRCLEPAGE, mContext);
                    AppContext.popup(circlepage);
                    break;
                case R.id.to_matchlist:
                    if (ViewOnClickAction.viewOnClick(R.integer.进入心过页按钮))//进入心过页面（点击统计）
                    {
                        IPage cpage = PageLoader.loadPage(PageLoader.PAGE_CUPID_MATCH_LIST, mContext);
                        AppContext.popup(cpage, true);
                    }
                    break;
                case R.id.without_intersesting://左滑动操作
                    // Once card_index has passed the last card, the last card's operate flag is
                    // used, so the lookup stays inside the list. A "1" lets the action through
                    // without the click-count check; otherwise ViewOnClickAction decides.
                    if ("1".equals(operate_sign[card_index>=mCupidData.size()?mCupidData.size()-1:card_index]))//有些操作不需要凭证就可以完成
                    {
                        isCanOperate = true;
                    } else if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动))//点击统计凭证
                    {
                        isCanOperate = true;
                    } else {
                        isCanOperate = false;
                    }

                    // Reveals the card four from the top, so the stack still looks full while the
                    // top card flies off.
                    if (isCanOperate) {
                        setviewvisiable(true);
                        // Both conditions are needed: isSlideFinish stops a second press
                        // mid-animation, and the size check stops a throw once every loaded card
                        // is gone. The other button is disabled until doReMoveAni's end callback
                        // enables it again.
                        if (isSlideFinish && card_index < mCupidData.size()) {
                            isSlideFinish = false;
                            love.setEnabled(false);
                            moving = true;
                            dis = 0;
                            ro = 0;
                            // 左滑，不喜欢
                            doReMoveAni(CardGroup.getChildAt(CardGroup.getChildCount() - 1), -1);
                        }
                    }
                    break;
                case R.id.love://右滑动操作中存在弹出层数据的初始化
                    if ("1".equals(operate_sign[card_index>=mCupidData.size()?mCupidData.size()-1:card_index]))//有些操作不需要凭证就可以完成
                    {
                        isCanOperate = true;
                    } else if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动))//点击统计凭证
                    {
                        isCanOperate = true;
                    } else {
                        isCanOperate = false;
                    }
                    if (isCanOperate) {
                        setviewvisiable(true);
                        if (isSlideFinish && card_index < mCupidData.size()) {
                            isSlideFinish = false;
                            without_intersesting.setEnabled(false);
                            moving = true;
                            // 发送喜欢 纸牌右滑消失
                            doReMoveAni(CardGroup.getChildAt(CardGroup.getChildCount() - 1), 1);
                            // State "1" marks a mutual like: the device vibrates for 400 ms and
                            // the like page opens with the follow state, uid, first image, header
                            // bitmap and nickname. This check reads card_index before the
                            // animation ends, so it still points at the card being thrown.
                            if ("1".equals(mCupidData.get(card_index).state)) {
                                isHaveMatchPage = true;
                                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(400);
                                boolean iscare;
                                if ("follow".equals(mCupidData.get(card_index).follow_state)) {
                                    iscare = true;
                                } else {
                                    iscare = false;
                                }
                                IPage likepage = PageLoader.loadPage(PageLoader.PAGE_LIKE, mContext);
                                AppContext.popup(likepage);
                                likepage.callMethod("setdata", iscare, mCupidData.get(card_index).uid, mCupidData.get(card_index).img_show != null && mCupidData.get(card_index).img_show.length > 0 ? mCupidData.get(card_index).img_show[0] : null, bgk_bmp, mCupidData.get(card_index).nickname);

                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //释放内存
    @Override
    public void onClose() {
        // Must come first: runnables already queued, and network replies still on their way, check
        // this flag and skip their UI work.
        pageIsLive = false;
        for (int i = 0; i < mCupidData.size(); i++) {
            if (Rmyimgscroll[i] != null)
                Rmyimgscroll[i].setImageBitmap(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mDnImg.stopAll();

        NotificationDataUtils.getInstance().removeNotificationUpdateListener(listener);

        // Nulling the executor makes every later GetUserData, InterestTask or WithoutInterestTask
        // call a no-op, because each of them checks for null.
        if (executorService != null) {
            executorService.shutdown();
            executorService.shutdownNow();
            executorService = null;
        }
        mContext = null;
        super.onClose();
    }

    /**
     * @param imgUrl    下载图片的地址
     * @param mOpusImage 设置的ImageView
     * @param isround 是否设置为圆形
     */
    public void setimagedata(final String imgUrl, final ImageView mOpusImage, final boolean isround, int type) {
        // Downloads the image through mDnImg, which onClose stops. Type 1 asks for size 468 and
        // any other type for 150. A null URL leaves the view unchanged.
        if (imgUrl != null)
            mDnImg.dnImg(
                    imgUrl, type == 1 ? 468 : 150,
                    new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize,
                                               int totalSize) {
                        }

                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            // The URL check drops a callback whose URL differs from the requested
                            // one, so a different image never lands in this view.
                            if (imgUrl.equals(url)) {
                                if (isround) {
                                    Bitmap roundBitmap = BitmapUtil
                                            .toRoundBitmap(bmp);
                                    mOpusImage.setImageBitmap(roundBitmap);
                                } else {
                                    mOpusImage.setImageBitmap(bmp);
                                }
                            }
                        }
                    });
    }

    /**
     * Drags the top card. ACTION_DOWN records the start point, ACTION_MOVE moves and tilts the
     * card while the two cards below grow toward the top position, and ACTION_UP either opens the
     * profile (tap), springs the card back (short drag) or throws it (long drag). The event is
     * always consumed, so the card keeps getting the rest of the gesture.
     */
    public boolean onTouch(View view, MotionEvent event) {
        TextView view1=(TextView)CardGroup.getChildAt(CardGroup.getChildCount() - 1).findViewById(R.id.like_sign);
        TextView view2 = (TextView)CardGroup.getChildAt(CardGroup.getChildCount() - 1).findViewById(R.id.dislike_sign);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isUnClick = false;
                // Same permission check as the buttons, with the same clamp on card_index, so a
                // gesture whose check fails leaves the card in place.
                if ("1".equals(operate_sign[card_index>=mCupidData.size()?mCupidData.size()-1:card_index]))//有些操作不需要凭证就可以完成
                {
                    isCanOperate = true;
                } else if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动))//点击统计凭证
                {
                    isCanOperate = true;
                } else {
                    isCanOperate = false;
                }
                if (isCanOperate) {

                    // Ignores a new touch while a throw or spring-back is still animating;
                    // returning false makes the card skip the rest of that gesture.
                    if (!isFinishAni)
                        return false;

                    X1 = event.getRawX();
                    Y1 = event.getRawY();
                    // The rates and offsets are reset here so that a tap with no ACTION_MOVE reaches
                    // ACTION_UP with both rates at 0 and is taken as a tap.
                    rate_X = 0;
                    rate_Y = 0;
                    offset_X = 0;
                    offset_Y = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanOperate) {
                    if (view.getX() <= -0.1 * distance || view.getX() >= 0.1 * distance) {
                        isUnClick = true;
                    }
                    X2 = event.getRawX();
                    Y2 = event.getRawY();

                    offset_X = X2 - X1;
                    offset_Y = Y2 - Y1;
                    // Drag measured in units of distance: on a 1080 px screen (distance 345.6), a
                    // 172.8 px drag gives rate 0.5.
                    rate_X = offset_X / distance;
                    rate_Y = offset_Y / distance;
                    X_end = 100 * rate_X *1.5f;//位移的时候稍微放大系数
                    Y_end = 100 * rate_Y *1.5f;

                    // Tilt is 3 degrees per unit of rate, held at 0 while under 0.68 degrees.
                    // Small drags, below about 0.227 * distance (about 78 px on a 1080 px screen),
                    // therefore stay straight, and rate 0.5 tilts 1.5 degrees.
                    float rotation = 3*rate_X;
                    if (rotation <(float) 0.68&&rotation >(float) -0.68){
                        rotation = 0f;//在一定范围内不旋转
                    }
                    Log.i("rotation","rotation:"+rotation);
                    CardGroup.getChildAt(CardGroup.getChildCount() - 1).setRotation(rotation);
                    CardGroup.getChildAt(CardGroup.getChildCount() - 1).setTranslationX(offset_X);
                    CardGroup.getChildAt(CardGroup.getChildCount() - 1).setTranslationY(offset_Y);

                    card2_endy = 15f;
                    card3_endy = 15f;
                    // The larger axis drives the lower cards. The second card grows from ScaleX1
                    // by 0.2 per unit of rate, capped at 1, and rises by up to 15 px. The third
                    // card grows from ScaleX2, capped at ScaleX1. At rate 0.1 the second card
                    // reaches about 0.971 + 0.02 = 0.991, and from rate 0.15 upward it is at 1.
                    if (Math.abs(rate_X) > Math.abs(rate_Y)) {
                        CardGroup.getChildAt(CardGroup.getChildCount() - 2).setScaleX(ScaleX1 + Math.abs(rate_X) * 0.2f >= 1 ?
                                1 : (ScaleX1 + Math.abs(rate_X) * 0.2f));//左右滑动的时候第二张纸牌放大系数
                        CardGroup.getChildAt(CardGroup.getChildCount() - 2).setTranslationY(Math.abs(card2_endy * rate_X) >= card2_endy ?
                                -card2_endy : -Math.abs(card2_endy * rate_X));//第二张向上移动

                        CardGroup.getChildAt(CardGroup.getChildCount() - 3).setScaleX(ScaleX2 + Math.abs(rate_X) * 0.2f >= ScaleX1 ?
                                ScaleX1 : (ScaleX2 + Math.abs(rate_X) * 0.2f));
                        CardGroup.getChildAt(CardGroup.getChildCount() - 3).setTranslationY(Math.abs(card3_endy * rate_X) >= card3_endy ?
                                -card3_endy : -Math.abs(card3_endy * rate_X));

                        // Also passes the horizontal offset, so the button highlight uses the same
                        // ±distance threshold as the throw on release.
                        scaleAndChangeBGK(rate_X,offset_X,true);
                    } else {
                        //上下滑动的时候第二张纸牌放大系数
                        CardGroup.getChildAt(CardGroup.getChildCount() - 2).setScaleX(ScaleX1 + Math.abs(rate_Y) * 0.2f >= 1 ?
                                1 : ScaleX1 + Math.abs(rate_Y) * 0.2f);
                        //第二张向上移动
                        CardGroup.getChildAt(CardGroup.getChildCount() - 2).setTranslationY(Math.abs(card2_endy * rate_Y) >= card2_endy ?
                                -card2_endy : -Math.abs(card2_endy * rate_Y));

                        CardGroup.getChildAt(CardGroup.getChildCount() - 3).setScaleX(ScaleX2 + Math.abs(rate_Y) * 0.2f >= ScaleX1 ?
                                ScaleX1 : ScaleX2 + Math.abs(rate_Y) * 0.2f);
                        CardGroup.getChildAt(CardGroup.getChildCount() - 3).setTranslationY(Math.abs(card3_endy * rate_Y) >= card3_endy ?
                                -card3_endy : -Math.abs(card3_endy * rate_Y));
                        // A vertical drag still passes rate_X, so the sign of the sideways motion
                        // picks which button lights up.
                        scaleAndChangeBGK(rate_X,offset_Y,false);
                    }

                }
                break;
            // The delayed runnable resets both buttons to normal size and background 200 ms after
            // release, whichever branch runs below.
            case MotionEvent.ACTION_UP:

                if (isCanOperate) {
                    Log.i("wxf", "ACTION_UP");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            love.setScaleX(1.0f);
                            love.setScaleY(1.0f);
                            without_intersesting.setScaleX(1.0f);
                            without_intersesting.setScaleY(1.0f);
                            love.setBackgroundResource(R.drawable.cupid_like_img_selector);
                            without_intersesting.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
                        }
                    }, 200);

                    //未超出阈值：点击进入个人空间，或纸牌回弹
                    if (offset_X > -distance && offset_X < distance && offset_Y > -(float)0.5 * distance && offset_Y < (float)0.5 * distance) {

                        // Both rates are reset on ACTION_DOWN and change only on ACTION_MOVE, so
                        // exact zeros mean the finger never moved: the tap opens the top card's
                        // profile page, if the click-count check allows it.
                        if (rate_X == 0 && rate_Y == 0) {
                            //进入心过点击人物（点击统计）
                            if (ViewOnClickAction.viewOnClick(R.integer.心过列表_点击进入个人空间)) {
                                IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, mContext);
                                page.callMethod("setData", mCupidData.get(card_index).uid);
                                AppContext.popup(page);
                            }
                            break;
                        }
                        // Blocks new touches until the spring-back ends. The tilt is cleared
                        // first, so the spring-back animation moves the card without turning it.
                        isFinishAni = false;
                        CardGroup.getChildAt(CardGroup.getChildCount() - 1).setRotation(0);//还原旋转角度，保持动画只有位移
                        doRevertAni(CardGroup.getChildAt(CardGroup.getChildCount() - 1),

                            CardGroup.getChildAt(CardGroup.getChildCount() - 2),
                            CardGroup.getChildAt(CardGroup.getChildCount() - 3));
                        break;
                    } else {
                        //已经出发滑动了，此后的操作按松手的时候是否到达可以接受的地方来决定是否执行操作
                        isUnClick = true;
                        // Marks a throw started by a drag; InterestTask reads this flag to choose
                        // its bound check.
                        isSlide = true;//判断是否是手指滑动松开而成

                        setviewvisiable(true);
                        isFinishAni = false;
                        // Only the horizontal sign picks the side, so a vertical throw counts as a
                        // like when it ends slightly right of the start, and as a dislike
                        // otherwise.
                        if (offset_X > 0) {
                            doReMoveAni(view, 1);
                            if (!"0"
                                    .equals(mCupidData.get(card_index).state) && "1".equals(mCupidData.get(card_index).state)) {
                                isHaveMatchPage = true;
                                Vibrator vibrator = (Vibrator) mContext
                                        .getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(400);
                                boolean iscare;
                                if ("follow"
                                        .equals(mCupidData.get(card_index).follow_state)) {
                                    iscare = true;
                                } else {
                                    iscare = false;
                                }
                                IPage likepage = PageLoader.loadPage(
                                        PageLoader.PAGE_LIKE,
                                        mContext);
                                AppContext.popup(likepage);
                                likepage.callMethod("setdata", iscare, mCupidData.get(card_index).uid,
                                        mCupidData.get(card_index).img_show != null && mCupidData.get(card_index).img_show.length > 0
                                                ? mCupidData.get(card_index).img_show[0] : null, bgk_bmp,
                                        mCupidData.get(card_index).nickname);

                            }
                        } else {
                            doReMoveAni(view, -1);

                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("ACTION_CANCEL", "ACTION_CANCEL");
                break;
        }
        return true;
    }

    /**
     * Gives live feedback on the buttons during a drag. The button on the drag side grows by 8%
     * per unit of rate (1.08x at rate 1) while the other stays at 1x. It switches to its
     * highlighted background once the throw threshold is reached.
     */
    private void scaleAndChangeBGK(float rate_X,float offset,boolean b) {
        if (rate_X>0){
            love.setScaleX((float) (1+rate_X*0.08));
            love.setScaleY((float) (1+rate_X*0.08));
            without_intersesting.setScaleX(1.0f);
            without_intersesting.setScaleY(1.0f);
        }
        else{
            love.setScaleX(1.0f);
            love.setScaleY(1.0f);
            without_intersesting.setScaleX((float) (1-rate_X*0.08));
            without_intersesting.setScaleY((float) (1-rate_X*0.08));
        }

        // The horizontal check uses the full distance and the vertical one half of it, the same
        // limits ACTION_UP uses, so the highlight shows exactly when releasing would throw the
        // card.
        if (b){//横向
            if (offset<-distance||offset==-distance){
                without_intersesting.setBackgroundResource(R.drawable.dislike_clik);
                love.setBackgroundResource(R.drawable.cupid_like_img_selector);
            }
            else if (offset>distance||offset==distance){
                love.setBackgroundResource(R.drawable.like_clik);
                without_intersesting.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
            }
        }
        else{
            if (rate_X <0 && Math.abs(offset)>=distance*0.5f){//纵向
                without_intersesting.setBackgroundResource(R.drawable.dislike_clik);
                love.setBackgroundResource(R.drawable.cupid_like_img_selector);
            }
            else if (rate_X>0 && Math.abs(offset)>=distance*0.5f){
                love.setBackgroundResource(R.drawable.like_clik);
                without_intersesting.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
            }

        }
    }


    /**
     * True when no throw or spring-back is running; ACTION_DOWN refuses to start a drag while it
     * is false.
     */
    boolean isFinishAni = true;

    /**
     * Slides the card off the screen over 300 ms, to the right when signal is 1 and to the left
     * when it is -1, starting from wherever the drag left it. All the stack bookkeeping waits for
     * the animation's end.
     */
    private void doReMoveAni(final View card1, final float signal) {
        ObjectAnimator aniTX1 = ObjectAnimator.ofFloat(card1, "translationX",
                new float[]{card1.getTranslationX(), Utils.sScreenW*signal});

        aniTX1.setDuration(300);
        aniTX1.start();
        aniTX1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isFinishAni = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the thrown card makes the next card the last child, so the lookups
                // below now see the new top, second and third cards.
                CardGroup.removeView(card1);

                // Touch handling moves to the new top card; the removed card had the only
                // listener.
                CardGroup.getChildAt(CardGroup.getChildCount() - 1)
                        .setOnTouchListener(CupidMatchPage.this);
                CardGroup.getChildAt(CardGroup.getChildCount() - 1).setLayoutParams(topparams);
                CardGroup.getChildAt(CardGroup.getChildCount() - 2).setLayoutParams(midparams);
                CardGroup.getChildAt(CardGroup.getChildCount() - 1).setScaleX(1f);
                CardGroup.getChildAt(CardGroup.getChildCount() - 1).setTranslationY(0);
                CardGroup.getChildAt(CardGroup.getChildCount() - 2).setScaleX(ScaleX1);
                CardGroup.getChildAt(CardGroup.getChildCount() - 2).setTranslationY(0);
                CardGroup.getChildAt(CardGroup.getChildCount() - 3).setScaleX(ScaleX2);
                CardGroup.getChildAt(CardGroup.getChildCount() - 3).setTranslationY(0);
                // A blank card goes in at index 1, above the bottom child, with the bottom style,
                // so the stack keeps the same number of children after every throw.
                LinearLayout newcard = (LinearLayout) inflater.inflate(
                        R.layout.newcard, null);
                newcard.setScaleX(ScaleX2);
                CardGroup.addView(newcard, 1, bottomparams);
                isSlideFinish = true;
                isFinishAni = true;
                // Incremented before the request is queued, which is why both request tasks read
                // object_id[card_index - 1].
                ++card_index;
                // The button that was disabled when the throw started is enabled again, and the
                // request matching the direction is sent.
                if (signal>0){
                    without_intersesting.setEnabled(true);
                    InterestTask();//发送喜欢请求
                }
                else{
                    love.setEnabled(true);
                    WithoutInterestTask();
                }
                // Every card of this page is gone: both buttons are disabled, the next page is
                // requested, and the matching animation shows until it arrives.
                if (card_index >= mCupidData.size()) {
                    love.setEnabled(false);
                    without_intersesting.setEnabled(false);
                    GetUserData();
                    matching.setVisibility(View.VISIBLE);
                    match_success.setVisibility(View.INVISIBLE);
                    setanimal();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Springs a dragged card back when the drag ended short of the threshold. Its translation
     * overshoots to -0.4 times the release offset before settling at 0, and the tilt returns to 0.
     * The lower two cards go back to their resting scale and height over 300 ms.
     */
    private void doRevertAni(View card1, View card2, View card3) {
        ObjectAnimator aniTX = ObjectAnimator.ofFloat(
                card1,
                "translationX",
                new float[]{card1.getTranslationX(),
                        -card1.getTranslationX() * 0.4f, 0});
        ObjectAnimator aniTY = ObjectAnimator.ofFloat(
                card1,
                "translationY",
                new float[]{card1.getTranslationY(),
                        -card1.getTranslationY() * 0.4f, 0});
        ObjectAnimator rota = ObjectAnimator.ofFloat(card1, "rotation",
                new float[]{card1.getRotation(), 0});
        AnimatorSet aniSet1 = new AnimatorSet();
        aniSet1.setInterpolator(new AccelerateDecelerateInterpolator());
        aniSet1.play(aniTX).with(aniTY).with(rota);
        // Duration grows with the larger drag rate: 1500 ms per unit plus 300, so rate 0.5 gives
        // 1050 ms and a bare nudge gives about 300 ms.
        if (Math.abs(rate_X) > Math.abs(rate_Y)) {
            aniSet1.setDuration((int) Math.abs(1500 * rate_X) + 300);
        } else {
            aniSet1.setDuration((int) Math.abs(1500 * rate_Y) + 300);
        }
        aniSet1.start();
        aniSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the top card's set re-enables touches; the lower cards finish in 300 ms,
                // which is never later than this set.
                isFinishAni = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator aniT2 = ObjectAnimator.ofFloat(card2, "translationY",
                new float[]{card2.getTranslationY(), 0});
        ObjectAnimator aniS2 = ObjectAnimator.ofFloat(card2, "scaleX",
                new float[]{card2.getScaleX(), ScaleX1});
        AnimatorSet aniSet2 = new AnimatorSet();
        aniSet2.setInterpolator(new LinearInterpolator());
        aniSet2.play(aniT2).with(aniS2);
        aniSet2.setDuration(300);
        aniSet2.start();

        ObjectAnimator aniT3 = ObjectAnimator.ofFloat(card3, "translationY",
                new float[]{card3.getTranslationY(), 0});
        ObjectAnimator aniS3 = ObjectAnimator.ofFloat(card3, "scaleX",
                new float[]{card3.getScaleX(), ScaleX2});
        AnimatorSet aniSet3 = new AnimatorSet();
        aniSet3.setInterpolator(new LinearInterpolator());
        aniSet3.play(aniT3).with(aniS3);
        aniSet3.setDuration(300);
        aniSet3.start();
    }

    //显示或隐藏纸牌下面（index-4）的纸
    private void setviewvisiable(boolean b) {

        // Shows or hides the fourth child from the top; the stack must hold at least four
        // children, which the blank cards added in doReMoveAni keep true.
        if (b) {
            CardGroup.getChildAt(CardGroup.getChildCount() - 4).setVisibility(View.VISIBLE);
        } else {
            CardGroup.getChildAt(CardGroup.getChildCount() - 4).setVisibility(View.GONE);
        }
    }

    //向每张纸牌上面添加信息
    private void addcontent() {
        // Puts one content row into each of the top mCupidData.size() cards, top card first. The
        // like and dislike labels start fully transparent. The shared fields end up pointing at
        // the views of the last card filled; Rinit rebuilds the per-card references.
        for (int i = 1; i <= mCupidData.size(); i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.cupid_card_content, null);
            tags_layout = (LinearLayout) layout.findViewById(R.id.tags_layout);
            myimgscroll = (RoundedImageView) layout
                    .findViewById(R.id.myimgscroll);
            myimgscroll.setCornerRadius(Utils.getRealPixel2(6));
            myimgscroll.setScaleType(ImageView.ScaleType.CENTER_CROP);
            level = (TextView) layout.findViewById(R.id.level);

            dislike_sign = (TextView) layout.findViewById(R.id.dislike_sign);
            like_sign = (TextView) layout.findViewById(R.id.like_sign);
            dislike_sign.setAlpha(0);
            like_sign.setAlpha(0);

            sex = (ImageView) layout.findViewById(R.id.sex);
            master_sign = (ImageView) layout.findViewById(R.id.master_sign);
            username = (TextView) layout.findViewById(R.id.username);
            city = (TextView) layout.findViewById(R.id.city);
            sign = (TextView) layout.findViewById(R.id.sign);
            ((LinearLayout) CardGroup.getChildAt(CardGroup.getChildCount() - i)).addView(layout);
        }

    }

    /**
     * Last page response from GetUserData, kept so a deferred empty-result message can be shown
     * later.
     */
    PageDataInfo.CupidDatas tempDatas= null;
    @Override
    public void onResume() {
        Log.i("wxf", "onResume");
        // addTag asks for a fresh page on the next resume; nothing shown here sets it, so the
        // reload runs only if it is set from outside.
        if (addTag) {
            addTag = false;
            GetUserData();
        }
        // Resuming means the page is on top again, so dialogs and messages are allowed from here
        // on.
        isHaveMatchPage = false;
        // Shows the empty-result message that GetUserData held back while the mutual-like page was
        // open, using the response saved in tempDatas.
        if (needToShowDialog){
            needToShowDialog = false;
                        tipsText.setText(tempDatas.cupidDatalist.get(0).result_message.toString());
                        to_all_circle_tips.setVisibility(View.VISIBLE);
                        match_success.setVisibility(View.GONE);
                        matching.setVisibility(View.GONE);
        }
        super.onResume();
    }

    // 返回
    @Override
    public boolean onBack() {
        return super.onBack();
    }
}

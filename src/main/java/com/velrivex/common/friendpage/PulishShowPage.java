/*
 * Builds the screen for publishing a post made of text with #topic# tags, one image and an
 * optional place, and sends it in two network steps. A caller first passes an image through
 * setData, setData1 or setData2; these show a thumbnail and start GetHotOpusTopic, which fills the
 * suggested-topic list. Tapping a suggestion appends a colored #topic#, and the click and key
 * listeners keep a topic preset by setData1 from being split or deleted. The publish button checks
 * profile flags, image, length and topic count, then runs UpLoadBitmapTask, which on success
 * starts PostNewOpusTask, which reports to OnPublishCompletedListener. The flag mIsPublish and the
 * shared progress dialog span both tasks, and both are released only when the chain ends.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.gaode.GetAddressInfoListener;
import com.velrivex.common.linktextview.TopicEntity;
import com.velrivex.common.linktextview1.CirclePatterns;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发布页面
 */
public class PulishShowPage extends BasePage {
    /**
     * Entry-point constants for isPageIn; only FRIENDPAGE_IN is used here, as its default value.
     */
    public final static int USERPAGE_IN = 1;
    public final static int FRIENDPAGE_IN = 2;
    public final static int OPUSTOPIC_IN = 3;
    /**
     * Limit on the number of '#' characters, not on topics: each #topic# has two, so 30 allows 15
     * topics, which is what the warning toast says.
     */
    private final static int TOPIC_COUNT = 30;

    /**
     * Static, so one value is shared by every instance of this page.
     */
    public static int isPageIn = FRIENDPAGE_IN;

    public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    private LinearLayout mlayout;

    /**
     * Fixed target file for the camera capture; openCamera deletes it before each capture so that
     * onActivityResult_2 sees only a new photo.
     */
    private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.img";


    private EditText etText;
    private ImageView btnAdd;
    private FrameLayout flayout;

    private LinearLayout llayout, llayout1, llayout2;
    private RelativeLayout rlayout;
    /**
     * Local path of the image that will be uploaded; setData may later replace it with a
     * re-encoded copy, and the publish button refuses to continue while it is empty.
     */
    private String imgPath = null;
    private int mWidth = 0;
    private int mHight = 0;
    /**
     * Remote URL returned by the image upload and passed to PostNewOpusTask.
     */
    private String mImgPath = null;
    private String mContent = null;
    /**
     * Guard against double publishing: set before UpLoadBitmapTask starts and cleared on every
     * failure path and after success.
     */
    private boolean mIsPublish = false;
    /**
     * Tag value from setData2, read by PostNewOpusTask at run time and sent with the post.
     */
    private int mTag = 0;



    private ImageView opusImageView;
    private TranslateAnimation tranAnim;
    private ImageView btnBack;
    private TextView tvTitle;
    private TextView tvTagTitle;
    private TextView btnNext;//发布按钮
    private List<PageDataInfo.InterestTagInfo> selectTag = new ArrayList<>();

    /**
     * One non-cancelable progress dialog, shared by the image re-encoding in setData and by the
     * upload chain.
     */
    private ProgressDialog dialog;//等待对话框
    /**
     * Created on the thread that builds the page, so posted runnables run there; setData's worker
     * uses it to dismiss the dialog.
     */
    private Handler handler = new Handler();
    PageDataInfo.LoginInfo mLoginInfo = null;
    OnPublishCompletedListener listener;

    private ScrollView mScrollView;
    private List<String> topics = new ArrayList<>();
    private ListView mTopicListView;
    private OpusTopicAdapter mTopicAdapter;
    private MergeAdapter mMergeAdapter;
    private ListView mMergeListView;
    private LinearLayout mLocationLayout;
    private ImageView mLocationIcon;
    private TextView mLocationText;
    private ImageView mLocDelIcon;
    /**
     * True only after a place was picked; the location click handler depends on it so that
     * Double.valueOf never parses the empty strings left by the delete icon.
     */
    private boolean isLocation = false;
    private String mLocLat;
    private String mLocLon;
    private String mLocName;
    private String mLocAddress;
    private TextView mLocVerticalLine;
    private String mSourceImage;
    private MyGridView mGridView;

    /**
     * The preset topic from setData1 in "#name#" form; the click and delete-key listeners protect
     * only this topic.
     */
    private String mTopic;
    /**
     * Every topic inserted into the text, in insertion order, each with a random number from 0 to
     * 99; the listeners search the text for these names in this order.
     */
    private List<TopicEntity> mList = new ArrayList<>();

    public PulishShowPage(Context context) {
        super(context);
        initialize(context);
    }

    public PulishShowPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PulishShowPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shows a 100-unit thumbnail right away, then re-encodes the image off the main thread at up
     * to 2048x2048 and swaps imgPath, mWidth and mHight for the saved copy. The non-cancelable
     * dialog stays up until the worker posts its dismiss. An empty path changes nothing.
     */
    public void setData(String img, int width, int hight) {
        if (!TextUtils.isEmpty(img)) {
            imgPath = img;
            mWidth = width;
            mHight = hight;
            opusImageView.setVisibility(VISIBLE);
            opusImageView.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(img, Utils.getRealPixel(100)));
            dialog.show();
            new GetHotOpusTopic().execute();
            // Decoding and saving run on a plain thread, so the main thread keeps drawing while
            // the large image is processed.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (!TextUtils.isEmpty(imgPath)) {
                        Bitmap b = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgPath,
                                2048, 2048);
                        if (b != null) {
                            // When decoding returns null, the original path and the caller's width
                            // and height stay in place.
                            imgPath = Utils.saveShareTempImage(b);
                            mWidth = b.getWidth();
                            mHight = b.getHeight();
                            b.recycle();
                        }
                    }
                    // The dismiss is posted even when decoding fails, so the dialog always closes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            dialog.dismiss();

                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Reads the width and height from the file itself, fills the text box (null becomes ""),
     * stores the tag, then hands off to setData for the thumbnail, re-encoding and topic loading.
     */
    public void setData2(String imgPath, String content, int tag) {
        if (!TextUtils.isEmpty(imgPath)) {
            PageDataInfo.ImageRect irect = BitmapUtil.getWidthAndHightInImagePath(imgPath);
            int width = irect.width;
            int high = irect.hight;
            etText.setText(content == null ? "" : content);
            mTag = tag;
            setData(imgPath, width, high);
            // Shows the profile-completion prompt through the permission manager; the if body is
            // empty, so the return value changes nothing here.
            if (!UserPermissionManager.checkPermission(R.integer.好朋友_发布照片_右上角icon, "完善个人信息\n才能把内容分享到在一起呦", "前往", "取消")) {

            }
        }
    }

    public void setLoginInfo(PageDataInfo.LoginInfo loginInfo) {
        this.mLoginInfo = loginInfo;
    }

    /**
     * Like setData, but with no re-encoding and no dialog: the image is shown straight from the
     * path, and the topic is appended as a protected preset. For example, topic "trip" on an empty
     * box becomes "#trip#", colored over characters 0 to 6 and stored in mTopic and mList.
     */
    public void setData1(String imgPath, int width, int hight, String topic) {
        if (!TextUtils.isEmpty(imgPath)) {
            this.imgPath = imgPath;
            mWidth = width;
            mHight = hight;
            opusImageView.setVisibility(VISIBLE);
            opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));
            new GetHotOpusTopic().execute();

            int color = new Random().nextInt(100);
            String newTopic = "#" + topic + "#";
            mTopic = newTopic;
            // The span start is the text length before the append, so only the new topic is
            // colored.
            int start = etText.getText().length();
            etText.append(newTopic);
            Editable editable = etText.getEditableText();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the topic from
            // taking on its color.
            editable.setSpan(new ForegroundColorSpan(0xff96a8d0), start, start + newTopic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etText.setSelection(etText.getText().toString().length());
            mList.add(new TopicEntity(newTopic, color));
            etText.setFocusable(true);
        }

    }

    /**
     * Counts a page visit, then builds the views before adding listeners, since initListener uses
     * views created by initView1.
     */
    private void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.发布兴趣秀页);
        initView1(context);
        initListener(context);
    }

    /**
     * Builds the whole layout in code: a title bar with back, title and publish controls above a
     * ScrollView that holds the text box, the image slot, the location row, the "推荐话题" header and
     * the topic ListView.
     */
    private void initView1(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        LayoutInflater inflater = LayoutInflater.from(context);
        {
            // Not cancelable, so the user cannot interact while an image is being re-encoded or
            // uploaded.
            dialog = new ProgressDialog(context);
            dialog.setIcon(R.drawable.progressbar_anim_dark);
            dialog.setCancelable(false);
            dialog.setMessage("请稍后.....");
        }

        {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
            llayout = new LinearLayout(context);
            llayout.setOrientation(LinearLayout.VERTICAL);
            llayout.setLayoutParams(p);
        }

        {
            // 标题背景
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
            rlayout = new RelativeLayout(context);
            rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
            rlayout.setLayoutParams(p1);

            // 标题
            tvTitle = new TextView(context);
            tvTitle.setText("发布秀");
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextColor(0xff666666);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WC, WC);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlayout.addView(tvTitle, lp);

        /*返回按钮*/
            btnBack = new ImageView(context);
            RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(WC, WC);
            lp31.addRule(RelativeLayout.CENTER_VERTICAL);
            lp31.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnBack.setImageResource(R.drawable.framework_back_btn);
            rlayout.addView(btnBack, lp31);

            //发布按钮
            btnNext = new TextView(context);
            RelativeLayout.LayoutParams lp32 = new RelativeLayout.LayoutParams(WC, WC);
            lp32.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp32.addRule(RelativeLayout.CENTER_VERTICAL);
            lp32.rightMargin = Utils.getRealPixel(35);
            btnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            btnNext.setTextColor(0xff96a8d0);
            btnNext.setText("发布");
            rlayout.addView(btnNext, lp32);
            llayout.addView(rlayout);

            //ScrollView布局
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, MP);
            // onInterceptTouchEvent always returns false, so the ScrollView never takes touches
            // from its children, and the nested topic ListView and the text box scroll by
            // themselves.
            mScrollView = new ScrollView(context) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return false;
                }
            };
            mScrollView.setLayoutParams(p3);


            llayout1 = new LinearLayout(context);
            LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(MP, MP);
            llayout1.setOrientation(LinearLayout.VERTICAL);
            llayout1.setLayoutParams(p31);


            //内容输入框
            etText = (EditText) inflater.inflate(R.layout.custom_edittext, null);
            // Top gravity puts the first line at the top of the fixed-height box rather than at
            // its vertical center.
            etText.setGravity(Gravity.TOP);
            etText.setLineSpacing(Utils.getRealPixel(10), 1f);
            etText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(40), Utils.getRealPixel(30), 0);
            LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(182));
            p33.topMargin = Utils.getRealPixel(2);
            etText.setHint("分享这个世界的美好");

            etText.setBackgroundColor(0xffffffff);
            llayout1.addView(etText, p33);
            //上传图片布局
            flayout = new FrameLayout(context);
            flayout.setBackgroundColor(0xffffffff);
            flayout.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(28));
            LinearLayout.LayoutParams p34 = new LinearLayout.LayoutParams(MP, WC);
            flayout.setLayoutParams(p34);
            llayout1.addView(flayout);

            //添加图片按钮
            btnAdd = new ImageView(context);
            btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(162), Utils.getRealPixel(162));
            btnAdd.setImageResource(R.drawable.post_opus_page_add_image);
            btnAdd.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
            // btnAdd and opusImageView share one FrameLayout at the same size, so the picked image
            // covers the add button when it is made visible.
            flayout.addView(btnAdd, fl_lp);

            //取得接口上传的图片并展示
            opusImageView = new ImageView(context);
            opusImageView.setVisibility(GONE);
            opusImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(162), Utils.getRealPixel(162));
            flayout.addView(opusImageView, fl_lp1);

            //分割线
            mLocVerticalLine = new TextView(context);
            LinearLayout.LayoutParams p35 = new LinearLayout.LayoutParams(MP, 1);
            p35.leftMargin = Utils.getRealPixel(30);
            mLocVerticalLine.setBackgroundColor(0xe6e6e6);
            llayout1.addView(mLocVerticalLine, p35);

            mLocationLayout = new LinearLayout(context);
            LinearLayout.LayoutParams p36 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(90));
            mLocationLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLocationLayout.setGravity(Gravity.CENTER_VERTICAL);
            mLocationLayout.setBackgroundColor(0xffffffff);
            llayout1.addView(mLocationLayout, p36);

            {
                //定位点
                mLocationIcon = new ImageView(context);
                LinearLayout.LayoutParams p37 = new LinearLayout.LayoutParams(WC, WC);
                p37.leftMargin = Utils.getRealPixel(30);
                p37.rightMargin = Utils.getRealPixel(11);
                mLocationIcon.setImageResource(R.drawable.location_def_icon);
                mLocationLayout.addView(mLocationIcon, p37);

                //地点
                mLocationText = new TextView(context);
                LinearLayout.LayoutParams p38 = new LinearLayout.LayoutParams(0, WC);
                p38.weight = 1;
                p38.rightMargin = Utils.getRealPixel(62);
                mLocationText.setText("添加位置");
                mLocationText.setSingleLine();
                mLocationText.setEllipsize(TextUtils.TruncateAt.END);
                mLocationText.setTextColor(0xff4c4c4c);
                mLocationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                mLocationLayout.addView(mLocationText, p38);

                mLocDelIcon = new ImageView(context);
                mLocDelIcon.setImageResource(R.drawable.publish_location_right_icon);
                LinearLayout.LayoutParams p39 = new LinearLayout.LayoutParams(WC, WC);
                mLocationLayout.addView(mLocDelIcon, p39);

            }

            llayout2 = new LinearLayout(context);
            LinearLayout.LayoutParams p310 = new LinearLayout.LayoutParams(WC, WC);
            llayout2.setOrientation(LinearLayout.VERTICAL);
            llayout2.setBackgroundColor(0xfff0f0f0);
            llayout2.setLayoutParams(p310);
            llayout1.addView(llayout2);
            tvTagTitle = new TextView(context);
            LinearLayout.LayoutParams p311 = new LinearLayout.LayoutParams(WC, WC);
            {
                tvTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tvTagTitle.setTextColor(0xff808080);
                tvTagTitle.setText("推荐话题");
                p311.leftMargin = Utils.getRealPixel(26);
                p311.topMargin = Utils.getRealPixel(21);
                p311.bottomMargin = Utils.getRealPixel(16);
                llayout2.addView(tvTagTitle, p311);

                mTopicListView = new ListView(context);
                // The list gets a fixed height of the screen height less the status bar and a
                // scaled allowance, because inside a ScrollView a ListView cannot size itself from
                // its content.
                LinearLayout.LayoutParams p312 = new LinearLayout.LayoutParams(MP, Utils.getScreenH() - Utils.getStatusBarHeight(context) - Utils.getRealPixel2(564));
                mTopicListView.setDivider(null);
                mTopicAdapter = new OpusTopicAdapter(context, topics);
                mTopicListView.setAdapter(mTopicAdapter);
                llayout1.addView(mTopicListView, p312);


                mScrollView.addView(llayout1);
                llayout.addView(mScrollView);
            }

            addView(llayout);
        }
    }

    /**
     * Builds a smaller variant of the input area (text box, image slot and topic header) into a
     * new mlayout and returns it. It reassigns etText, flayout, btnAdd, opusImageView, llayout1,
     * llayout2 and tvTagTitle, so the fields then point at these views instead of those from
     * initView1.
     */
    private View getView(Context context) {
        {
            //全部添加到mlayout上
            mlayout = new LinearLayout(context);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        {
            //外层布局
            llayout1 = new LinearLayout(context);
            llayout1.setFocusable(true);
            llayout1.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llayout1.setOrientation(LinearLayout.VERTICAL);
            mlayout.addView(llayout1, p3);
        }
        {
            etText = (EditText) inflater.inflate(R.layout.custom_edittext, null);
            etText.setGravity(Gravity.TOP);
            etText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30));
            LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(220));
            p33.topMargin = Utils.getRealPixel(2);
            etText.setHint("请输入你的内容");
            etText.setBackgroundColor(0xffffffff);
            llayout1.addView(etText, p33);
        }
        {
            //底层布局
            flayout = new FrameLayout(context);
            flayout.setBackgroundColor(0xffffffff);
            flayout.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(15));
            LinearLayout.LayoutParams p32 = new LinearLayout.LayoutParams(MP, WC);
            flayout.setLayoutParams(p32);
            llayout1.addView(flayout);
        }
        {
            //添加图片按钮
            btnAdd = new ImageView(context);
            btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(152), Utils.getRealPixel(152));
            btnAdd.setImageResource(R.drawable.post_opus_page_add_image);
            btnAdd.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
            flayout.addView(btnAdd, fl_lp);
        }
        {
            //取得接口上传的图片并展示
            opusImageView = new ImageView(context);
            opusImageView.setVisibility(GONE);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(152), Utils.getRealPixel(152));
            flayout.addView(opusImageView, fl_lp);
        }
        {
            //标签
            llayout2 = new LinearLayout(context);
            llayout2.setOrientation(LinearLayout.VERTICAL);
            llayout2.setBackgroundColor(0xfff0f0f0);
            LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(MP, WC);
            llayout1.addView(llayout2, p33);
        }
        {
            tvTagTitle = new TextView(context);
            LinearLayout.LayoutParams p34 = new LinearLayout.LayoutParams(WC, WC);
            {
                tvTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tvTagTitle.setTextColor(0xffb7b7b7);
                tvTagTitle.setText("推荐话题");
                p34.leftMargin = Utils.getRealPixel(26);
                p34.topMargin = Utils.getRealPixel(21);
                p34.bottomMargin = Utils.getRealPixel(12);
                llayout2.addView(tvTagTitle, p34);
            }
        }
        return mlayout;
    }

    /**
     * Wires all user input: keyboard hiding, protection of the preset topic, topic suggestions,
     * publishing, location picking and deleting, and the back button.
     */
    private void initListener(Context context) {
        //为整个内容框加事件
        llayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard on any touch in the content, then returns false so the
                // touch still reaches the touched view.
                Utils.hideInput(AppContext.activity());
                return false;
            }
        });
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 光标落在预设话题内时移到话题末尾
        etText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds each stored topic in the text, each search starting where the previous one
                // ended. When the cursor is inside the preset topic at the start of the text, the
                // cursor is moved to that topic's end. Example: text "#trip# nice", mTopic
                // "#trip#", tap at 3; the topic is found at 0, 3 is in (0, 6], so the selection
                // moves to 6.
                int point = 0;
                int startPos = etText.getSelectionStart();
                for (int i = 0; i < mList.size(); i++) {
                    point = etText.getText().toString().indexOf(mList.get(i).topicName, point);
                    if (point != -1) {
                        // The range excludes the topic's first position, since a cursor there is
                        // in front of the '#', and includes its last, right after the closing '#'.
                        if (startPos > point && startPos <= (point + mList.get(i).topicName.length())) {
                            // startPos <= topic length limits the protection to an occurrence at
                            // the very start of the text, where setData1 inserts the preset on an
                            // empty box.
                            if (mList.get(i).topicName.equals(mTopic) && startPos <= mList.get(i).topicName.length()) {
                                etText.setSelection(point + mList.get(i).topicName.length());
                            }
                        } else {

                            // The search moves past this topic so that the next stored topic is
                            // looked for only further along the text.
                            point = point + mList.get(i).topicName.length();
                        }
                    } else {
                        // When the topic is not found, point is -1 here, so the next search starts
                        // at length - 1 instead of 0.
                        point = point + mList.get(i).topicName.length();
                    }
                }
            }
        });
        // 拦截删除键，预设话题不能被删除
        etText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only backspace, and only on key-down, so that one press is counted once.
                if (keyCode == KeyEvent.KEYCODE_DEL) {//keyCode 67
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int point = 0;
                        int startPos = etText.getSelectionStart();
                        for (int i = 0; i < mList.size(); i++) {
                            // The same scan as the click listener: each stored topic is searched
                            // for after the end of the one before it.
                            point = etText.getText().toString().indexOf(mList.get(i).topicName, point);
                            if (point != -1) {
                                if (startPos > point && startPos <= (point + mList.get(i).topicName.length())) {
                                    Editable editable = etText.getText();
                                    // Returning true consumes the backspace, so no character of
                                    // the preset topic at the start of the text can be deleted;
                                    // example: text "#trip# nice" with the cursor at 6 keeps its
                                    // text.
                                    if (mList.get(i).topicName.equals(mTopic) && startPos <= mList.get(i).topicName.length()) {
                                        return true;
                                    }
                                    // A cursor inside any other topic ends the scan and lets the
                                    // backspace go through.
                                    return false;

                                } else {
                                    point = point + mList.get(i).topicName.length();
                                }
                            } else {
                                point = point + mList.get(i).topicName.length();
                            }

                        }
                    }
                }
                return false;
            }
        });
        // Appends a tapped suggestion as "#name#", unless the same topic already appears in the
        // text, in which case a toast is shown and nothing changes.
        mTopicAdapter.setOnTopicClickListener(new OnSomethingClickListener() {
            @Override
            public void onClick(View view, Object... params) {
                // A random number from 0 to 99 stored with the topic; it is not used for the span
                // color, which is fixed.
                int color = new Random().nextInt(100);
                String topic = "#" + (String) params[0] + "#";
                // Compares whole regex matches, so "#trip#" is a duplicate only when it appears as
                // a complete topic match, not when it is merely part of longer text.
                if (isTopicExist(etText.getText().toString(), topic)) {
                    DialogUtils.showToast(getContext(), "同一话题只能添加一次", Toast.LENGTH_SHORT, 0);
                } else {
                    // Captured before the append so that the span covers only the new topic.
                    int start = etText.getText().length();
                    etText.setText(etText.getText());
                    etText.append(topic);
                    Editable editable = etText.getEditableText();
                    editable.setSpan(new ForegroundColorSpan(0xff96a8d0), start, start + topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Puts the cursor at the end so that typing continues after the inserted
                    // topic.
                    etText.setSelection(etText.getText().toString().length());
                    // Recorded so the click and key listeners can find the topic; only mTopic is
                    // protected, so suggested topics can still be deleted.
                    mList.add(new TopicEntity(topic, color));
                }
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first one to fail stops the publish: the permission
                // action, the profile flags, the image, the length, the topic count, and the
                // in-flight flag.
                Utils.hideInput((Activity) getContext());
                // A false result from the permission action cancels the publish before any other
                // check.
                if (!ViewOnClickAction.viewOnClick(R.integer.好朋友_发布照片_右上角icon)) {
                    return;
                }
                // Profile checks apply only when setLoginInfo was called; with no login info this
                // step is skipped.
                if (mLoginInfo != null) {
                    final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                    dialog.setText("", "完善个人信息\n才能把内容分享到在一起呦");
                    dialog.setPositiveButton("前往", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkInfo();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Either flag equal to "0" shows the prompt and stops; "前往" continues in
                    // checkInfo.
                    if ("0".equals(mLoginInfo.p_flag) || "0".equals(mLoginInfo.t_flag)) {
                        dialog.show();
                        return;
                    }
                }
                // The trimmed text is what gets posted and what the topic count is taken from.
                mContent = etText.getText().toString().trim();
                // Checked before the length, so a missing image is reported first.
                if (TextUtils.isEmpty(imgPath)) {
                    DialogUtils.showToast(getContext(), "未添加图片", Toast.LENGTH_SHORT, 0);
                    return;
                }
                int count = 0;
                // The limit is tested on the untrimmed text, so leading and trailing spaces count
                // toward the 1000.
                if (etText.getText().length() > 1000) {
                    DialogUtils.showToast(getContext(), "字数超过限制", Toast.LENGTH_SHORT, 0);
                } else {
                    // Counts the '#' characters one at a time; for example, "#a# #b# hi" gives 4,
                    // which passes the limit of 30.
                    for (int i = 0; i < mContent.length(); i++) {

                        String newYear = mContent.substring(i, i + 1);
                        if ("#".equals(newYear)) {
                            count++;
                        }
                    }
                    if (count > TOPIC_COUNT) {
                        DialogUtils.showToast(getContext(), "话题数不能超过15个", Toast.LENGTH_SHORT, 0);
                    } else {
                        // A second tap while an upload or post is running does nothing, because
                        // the flag stays set until the chain ends.
                        if (mIsPublish == false) {
                            mIsPublish = true;
                            TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步);
                            new UpLoadBitmapTask().execute(Configure.getLoginUid(), imgPath);
                        }
                    }

                }
            }
        });

        // 位置
        mLocationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nearby-place search and, when a place is already chosen, passes its
                // coordinates back so the search can start from it.
                IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH_NEAR, getContext());
                // The coordinates were stored with String.valueOf(double), so Double.valueOf reads
                // them back unchanged; without a chosen place they are null or "", which is why
                // this is guarded.
                if (isLocation) {
                    page.callMethod("setCurPositionInfo", Double.valueOf(mLocLat), Double.valueOf(mLocLon), mLocName, mLocAddress, true);
                }
                // The callback stores the picked place as strings and switches the row to its
                // selected icons and text color.
                page.callMethod("setCallBackListener", new GetAddressInfoListener() {
                    @Override
                    public void OnComplete(double lat, double lon, String name, String addr, int type) {
                        isLocation = true;
                        mLocLat = String.valueOf(lat);
                        mLocLon = String.valueOf(lon);
                        mLocName = name;
                        mLocAddress = addr;
                        mLocationIcon.setImageResource(R.drawable.location_sel_icon);
                        mLocationText.setText(name);
                        mLocationText.setTextColor(0xff333333);
                        mLocDelIcon.setImageResource(R.drawable.publish_location_del_selector);
                    }
                });
                // The row's click handler opens the page last, after the prefill and the callback
                // have been set on it.
                AppContext.popup(page, true);
            }
        });

        // 删除位置
        mLocDelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the place to empty strings rather than null, so a later post sends "" for
                // each location field, and resets the row to its unselected look.
                isLocation = false;
                mLocLat = "";
                mLocLon = "";
                mLocName = "";
                mLocAddress = "";
                mLocationIcon.setImageResource(R.drawable.location_def_icon);
                mLocationText.setTextColor(0xff333333);
                mLocationText.setText("添加位置");
                mLocDelIcon.setImageResource(R.drawable.publish_location_right_icon);
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideInput((Activity) getContext());
                onBack();

            }
        });
    }

    /**
     * 审核资料
     */
    private void checkInfo() {
        // Opens the first step of three when p_flag is "0". Otherwise the second step of three
        // opens when p_flag is "1" and t_flag is "0"; any other pair opens nothing.
        if ("0".equals(mLoginInfo.p_flag)) {
            IPage page = PageLoader.loadPage(1280334, getContext());
            page.callMethod("setLoginInfo", mLoginInfo);
            page.callMethod("setRegisterUserId", mLoginInfo.userId, mLoginInfo.icon, mLoginInfo.nickname, mLoginInfo.sex, mLoginInfo.birthday_year, mLoginInfo.birthday_month, mLoginInfo.birthday_day);
            page.callMethod("setStep", 1, 3);
            page.callMethod("allowClose", true);
            AppContext.popup(page, true);
        } else if ("1".equals(mLoginInfo.p_flag) && "0".equals(mLoginInfo.t_flag)) {
            // This step is given the current login uid instead of the fields of mLoginInfo, and is
            // also told setData 2.
            IPage page = PageLoader.loadPage(1280327, getContext());
            page.callMethod("setRegisterUserId", Configure.getLoginUid());
            page.callMethod("setLoginInfo", mLoginInfo);
            page.callMethod("setStep", 2, 3);
            page.callMethod("setData", 2);
            page.callMethod("allowClose", true);
            AppContext.popup(page, true);
        }
    }

    /**
     * Walks every match of CirclePatterns.TOPIC_URL in content and reports whether any match
     * equals topic exactly; empty content has no matches and gives false.
     */
    private boolean isTopicExist(String content, String topic) {
        Pattern p = CirclePatterns.TOPIC_URL;
        Matcher m = p.matcher(content);
        while (m.find()) {
            if (topic.equals(m.group())) {
                return true;
            }
        }
        return false;
    }

    public void setOnPublishCompleted(OnPublishCompletedListener l) {
        listener = l;
    }

    /**
     * Returns a new slide-up animation that moves from a scaled 340 below its place to its final
     * position in 300 ms, speeding up as it goes; fillAfter keeps the view at the end position. It
     * does not set tranAnim.
     */
    public TranslateAnimation doUpAnimation() {
        // 出现的时候的动画
        TranslateAnimation ta = new TranslateAnimation(
                0,
                0,
                Utils.getRealPixel(340),
                0);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setFillAfter(true);
        return ta;

    }

    /**
     * Opens the photo picker; a chosen file that exists and is not empty goes to the clip page,
     * and the clipped result replaces imgPath and the preview.
     */
    private void openPickerPage() {
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setMode(0, true);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] paths) {
                // The picker closes before any check, so it is gone even when the chosen file is
                // rejected.
                AppContext.close(page);
                try {
                    if (paths == null || paths.length == 0) {
                        DialogUtils.showToast(getContext(), "选图异常", Toast.LENGTH_SHORT, 0);
                    }

                    File file = new File(paths[0]);
                    // A missing or zero-length file is rejected with a toast before the clip page
                    // opens.
                    if (file.exists() && file.length() != 0) {
                        OpusImageClipPage page1 = new OpusImageClipPage(getContext());
                        page1.callMethod("setData", paths[0]);
                        page1.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {
                            @Override
                            public void onClipComplete(String imgPath, int width, int hight) {
                                PulishShowPage.this.imgPath = imgPath;
                                opusImageView.setVisibility(VISIBLE);
                                opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));
                            }
                        });
                        AppContext.popup(page1, true);
                    } else {
                        DialogUtils.showToast(getContext(), "无法加载此图", Toast.LENGTH_SHORT, 0);
                    }
                } catch (Exception e) {
                    // Any exception during choosing or clipping is only printed, and the page
                    // stays as it was.
                    e.printStackTrace();
                    return;
                }
            }
        });
        AppContext.popup(page, true);
    }


    /**
     * Makes sure the cache directory exists, removes any old capture, and starts the camera with
     * request code 1, asking it to write to CAMERA_TEMPIMG through the "output" extra.
     */
    private void openCamera() {
        Uri u = null;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Deleting the old file first means that the exists check in onActivityResult_2 is true
        // only for a new capture.
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }
        u = Uri.fromFile(temp);
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.putExtra("orientation", 0);
        i.putExtra("output", u);
        ((Activity) getContext()).startActivityForResult(i, 1);
    }

    // 获取activity回调
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1 from openCamera: a successful capture whose file exists is
        // opened in the clip page, and its result becomes imgPath and the preview.
        super.onActivityResult_2(requestCode, resultCode, data);
        ContentResolver resolver = AppContext.activity().getContentResolver();
        if (requestCode == 1) // 这个是拍照后返回的数据
        {
            File temp = new File(CAMERA_TEMPIMG);
            // A cancelled capture, or no file, leaves the current image as it is.
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                try {
                    OpusImageClipPage page = new OpusImageClipPage(getContext());
                    page.callMethod("setData", CAMERA_TEMPIMG);
                    page.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {
                            PulishShowPage.this.imgPath = imgPath;
                            opusImageView.setVisibility(VISIBLE);
                            opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));
                        }
                    });
                    AppContext.popup(page, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns true for every request code.
        return true;
    }

    /****************
     * 返回事件
     ***************/
    @Override
    public boolean onBack() {
        // Stops any running slide animation, then asks for confirmation; the back press is always
        // consumed and closes nothing unless the user confirms.
        if (tranAnim != null) {
            tranAnim.cancel();
        }
        String dialogText;
        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(getContext());
        dialogText = "真的要取消这次发布么";
        dialog.setBlueComfirmButton(true);
        dialog.setText("", dialogText);
        dialog.setPositiveButton("确认", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, calls returnMsg(1) and then AppContext.exit().
                XAlien.main.returnMsg(1);
                AppContext.exit();
            }
        });
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true stops the back press from closing the page directly.
        return true;
    }

    // 页面被关闭
    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * First step of publishing: uploads the local image with the login uid and, on success, starts
     * PostNewOpusTask with the returned URL. On failure it closes the dialog and clears mIsPublish
     * so the user can try again.
     */
    class UpLoadBitmapTask extends AsyncTask<String, Void, PageDataInfo.AliyunUploadPhotoResultInfo> {

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(String... params) {
            String uid = params[0];    // 用户id
            String bitmapPath = params[1];
            // Runs off the main thread; the parameters are the uid and then the image path, in the
            // order passed by the publish button.
            return ReqData.uploadImage(uid, bitmapPath);
        }

        @Override
        protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo result) {
            // A null result is reported as a network problem; a non-zero code shows the server's
            // message.
            if (result == null) {
                dialog.dismiss();
                mIsPublish = false;
                DialogUtils.showToast(getContext(), "上传失败,请检查网络", Toast.LENGTH_SHORT, 0);
            } else if (result.code != 0) {
                dialog.dismiss();
                mIsPublish = false;
                DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
            } else {
                // On success the dialog stays open, because PostNewOpusTask dismisses it when it
                // finishes.
                mImgPath = result.portfolioUrl;

                // 上传图片成功 开始提交数据
                new PostNewOpusTask(null, mContent, mImgPath, mWidth, mHight, mLocLat, mLocLon, mLocName, mLocAddress).execute();
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Second step: submits the text, image URL, size, tag and location taken at construction time,
     * then dismisses the dialog, clears mIsPublish and tells the listener the outcome.
     */
    class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
        private String[] arrs;
        private String content;
        private String imgUrl;
        private int width;
        private int hight;
        private String loclat;
        private String loclon;
        private String locname;
        private String locaddress;

        /**
         * Each value is copied into a field when the task is built, so changes made to the page
         * afterwards do not reach this post, except for mTag, which is read when the task runs.
         */
        public PostNewOpusTask(String[] arr, String content, String imgUrl, int width, int hight, String loclat, String loclon, String locname, String locaddress) {
            this.arrs = arr;
            this.content = content;
            this.imgUrl = imgUrl;
            this.width = width;
            this.hight = hight;
            this.loclat = loclat;
            this.loclon = loclon;
            this.locname = locname;
            this.locaddress = locaddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {

            // Passes null for the first argument and reads mTag from the page when the request
            // runs.
            return ReqData.subNewOpus(null, content, imgUrl, width, hight, mTag, loclat, loclon, locname, locaddress);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            // Dismissed first, so the dialog closes on every outcome.
            dialog.dismiss();
            if (result == null) {
                if (listener != null) {
                    listener.onFail();
                }

                mIsPublish = false;
                DialogUtils.showToast(getContext(), "发布失败,请检查网络", Toast.LENGTH_SHORT, 0);
            } else if (result.code != 0) {
                if (listener != null) {
                    listener.onFail();
                }
                mIsPublish = false;
                TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布失败);
                DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
            } else {
                if (listener != null) {
                    // On success the listener gets result.text1 as the new post's id; no toast is
                    // shown here.
                    listener.onSuccess(result.text1);
                }
                // Cleared on success too, so the page can publish again if it stays open.
                mIsPublish = false;
                TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布成功);
                super.onPostExecute(result);
            }


        }
    }

    /**
     * Loads the hot topics and appends them to the list shown by mTopicAdapter; each call of
     * setData or setData1 starts one.
     */
    private class GetHotOpusTopic extends AsyncTask<String, Void, CircleInfo.OpusTopic> {
        @Override
        protected CircleInfo.OpusTopic doInBackground(String... params) {
            return ReqData.getHotOpusTopic();
        }

        @Override
        protected void onPostExecute(CircleInfo.OpusTopic result) {
            // A null result is ignored without a message; a non-zero code shows the server's
            // message.
            if (result != null) {
                if (result.code != 0) {
                    DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
                } else {
                    // Appends to the existing list rather than replacing it, and then tells the
                    // adapter to redraw.
                    topics.addAll(result.topics);
                    mTopicAdapter.notifyDataSetChanged();
                    super.onPostExecute(result);
                }
            }
        }
    }

    /**
     * Callback for the end of the publish chain: onSuccess with the new post's id, or onFail when
     * the post request fails. A failed image upload does not call it.
     */
    public interface OnPublishCompletedListener {
        public void onSuccess(String opusId);

        public void onFail();
    }
}

/*
 * Builds, in code, the first step of creating a circle: a cover image, a circle avatar, a name
 * field, a description box and a Next button that stays disabled until the server confirms the
 * name is free. Each edit to the name runs a TextWatcher that resets the hints and, for 1 to 15
 * trimmed characters, starts checkName on a background thread. The reply comes back through
 * mHandler and is applied only if the field still holds the same text; it then sets isExitName and
 * the button state. Tapping the avatar or the cover opens a camera-or-album chooser. The chosen
 * image is clipped and then uploaded on a thread, and the returned URL goes to mCircleIconUrl or
 * mCircleCoverUrl depending on ICON_ONCLICK (1) or COVER_ONCLICK (2). Next needs a name, an avatar
 * URL and isExitName false before it opens the tag page with the collected data.
 */
package com.velrivex.common.circle;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 创建圈子第一页
 */

public class CircleEstablishV120 extends BasePage {
    /**
     * Each constructor ends in initialize, so the view tree and its listeners exist whichever way
     * the page is created.
     */
    public CircleEstablishV120(Context context) {
        super(context);
        initialize(context);
    }

    public CircleEstablishV120(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleEstablishV120(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Stays false until the user confirms the exit dialog; onBack reads it to decide between
     * showing that dialog and letting the base class handle the back press.
     */
    private boolean isExit = false;
    /**
     * Passed unchanged as the third argument of the tag page's setData; nothing in this class
     * assigns it.
     */
    private boolean ischeck = false;

    private EditText mCircleName;
    private ImageView tagIcon;
    private RoundedImageView mCircleIcon;
    private CircleEstabListEditText mDescrEditext;
    private ScrollView mScrollView;
    private Button mBtnNext;
    private LinearLayout mScrollContainLayout;
    private LinearLayout mCoverlayout;
    private ImageView uploadIcon;
    private final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LinearLayout mCircleIconLayout;
    /**
     * Set only by a successful avatar upload (onClickId 1); Next refuses to continue and shows a
     * toast while it is empty.
     */
    private String mCircleIconUrl;
    /**
     * Target file of the most recent openCamera call; onActivityResult_2 hands this path to
     * clipPhoto, so a newer camera launch replaces it.
     */
    private String mCircleIconPath;
    /**
     * The same two values serve as click ids, camera request codes and the branch selectors in
     * clipPhoto and upLoadCircleIcon, so they must stay 1 and 2 to match the literals used there.
     */
    private final static int ICON_ONCLICK = 1;
    private final static int COVER_ONCLICK = 2;
    /**
     * May stay null when no cover is uploaded; it is passed to the tag page either way, because
     * only the avatar is required.
     */
    private String mCircleCoverUrl;
    private LinearLayout mCountTislayout;
    private ImageView mIvCountTisIcon;
    private TextView mTvCountTisText;
    private ImageView cover;
    /**
     * Created when the page is constructed, so the runnables posted from the upload and name-check
     * threads run on that thread, where the views may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * True means Next must not advance; every text change sets it back to true, and only a
     * matching "notExit" reply in checkName clears it.
     */
    private boolean isExitName = true;
    /**
     * False while the trimmed name is empty or longer than 15 characters; a late "notExit" reply
     * enables Next only when this is still true.
     */
    private boolean hasInput = true;
    /**
     * Screenshot used as the chooser's background; taken on the first showPopuWindow, reused by
     * later ones, and recycled in onClose.
     */
    private Bitmap gaosiBitmap=null;
    private LinearLayout mEtlayout;
    private ImageView mIvInputTis;
    private TextView mTvCoverText;
    private RelativeLayout mIconLayout;

    /**
     * initView must run first because CustomListener attaches listeners to views that initView
     * creates.
     */
    private void initialize(Context context) {
        initView(context);
        CustomListener(context);
    }

    /**
     * Shown by upLoadCircleIcon for the length of an upload; checkName's reply also calls dismiss
     * on it.
     */
    private ProgressDialog mDialog;

    private void initView(Context context) {
        setBackgroundColor(0xffffffff);

        // 初始化dialog
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");

        // Root column: the inflated action bar on top, then the scroll view holding the form.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
        addView(linearLayout);

        // 创建actionBar
        FrameLayout actionbar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.create_circle_actionbar, null);
        TextView cancle = (TextView) actionbar.findViewById(R.id.create_circle_cancle);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        linearLayout.addView(actionbar);

        // A zero height with weight 1 lets the scroll view take all the height left under the
        // action bar.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        p1.weight = 1;
        mScrollView = new ScrollView(context);
        mScrollView.setLayoutParams(p1);

        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mScrollContainLayout = new LinearLayout(context);
        mScrollContainLayout.setOrientation(LinearLayout.VERTICAL);
        mScrollContainLayout.setLayoutParams(p11);
        mScrollView.addView(mScrollContainLayout);

        // 封面
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(475));
        mIconLayout = new RelativeLayout(context);
        mScrollContainLayout.addView(mIconLayout, lp);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(384));
        // 封面
        cover = new ImageView(context);
        cover.setImageResource(R.drawable.circle_icon);
        cover.setScaleType(ScaleType.CENTER_CROP);
        mIconLayout.addView(cover, rParams);
        // 灰色的阴影
        RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(384));
        ImageView bg = new ImageView(context);
        // Black at alpha 0x80 (128 of 255) laid over the cover at the same size to darken it
        // behind the prompt.
        bg.setBackgroundColor(0x80000000);
        mIconLayout.addView(bg, rParams1);

        // "上传封面"提示
        mCircleIconLayout = new LinearLayout(context);
        mCircleIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        mCircleIconLayout.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
        RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC, WC);
        rParams2.topMargin = Utils.getRealPixel(140);
        rParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIconLayout.addView(mCircleIconLayout, rParams2);
        // 相机图标
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(WC, WC);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.create_circle_icon_selector);
        mCircleIconLayout.addView(view, lp1);
        // 提示文字
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WC, WC);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.leftMargin = Utils.getRealPixel(16);
        TextView textView = new TextView(context);
        textView.setText("圈子封面");
        ColorStateList stateList = getResources().getColorStateList(R.color.circle_infomation_modify);
        textView.setTextColor(stateList);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mCircleIconLayout.addView(textView, lp2);

        // 圈子头像图标
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.getRealPixel(188), Utils.getRealPixel(156));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.bottomMargin = Utils.getRealPixel(14);
        FrameLayout mFrameLayout = new FrameLayout(context);
        mIconLayout.addView(mFrameLayout, rl);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(Utils.getRealPixel(136), Utils.getRealPixel(136));
        fParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Placeholder box; tapping it picks the avatar, and after an upload its image and label
        // are cleared so that tagIcon shows through.
        mCoverlayout = new LinearLayout(context);
        mCoverlayout.setBackgroundResource(R.drawable.circle_cover_bg);
        mCoverlayout.setOrientation(LinearLayout.VERTICAL);
        mFrameLayout.addView(mCoverlayout, fParams);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(WC, WC);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        lp3.topMargin = Utils.getRealPixel(14);
        mCircleIcon = new RoundedImageView(context);
        mCircleIcon.setImageResource(R.drawable.circle_create_cover_pre);
        mCircleIcon.setScaleType(ScaleType.CENTER_CROP);
        mCoverlayout.addView(mCircleIcon, lp3);
        // 占位
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(WC, WC);
        lp4.gravity = Gravity.CENTER_HORIZONTAL;
        lp4.topMargin = Utils.getRealPixel(10);
        mTvCoverText = new TextView(context);
        mTvCoverText.setTextColor(0xff999999);
        mTvCoverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTvCoverText.setText("圈子头像");
        mCoverlayout.addView(mTvCoverText, lp4);
        FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(Utils.getRealPixel(136), Utils.getRealPixel(136));
        fParams1.gravity = Gravity.CENTER_HORIZONTAL;
        // Empty until an avatar upload succeeds; it was added after mCoverlayout, so it draws on
        // top of it.
        tagIcon = new ImageView(context);
        tagIcon.setScaleType(ScaleType.CENTER_CROP);
        tagIcon.setPadding(Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4));
        mFrameLayout.addView(tagIcon, fParams1);
        // 上传
        FrameLayout.LayoutParams fParams2 = new FrameLayout.LayoutParams(WC, WC);
        fParams2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        uploadIcon = new ImageView(context);
        uploadIcon.setImageResource(R.drawable.circle_upload_icon_selector);
        // INVISIBLE keeps the badge's space in the frame; it is made visible after the first
        // successful avatar upload.
        uploadIcon.setVisibility(View.INVISIBLE);
        mFrameLayout.addView(uploadIcon, fParams2);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(MP, WC);
        lp5.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(lp5);
        mScrollContainLayout.addView(mLayout);

        // 圈子名称
        mEtlayout = new LinearLayout(context);
        final LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(MP, WC);
        lp6.setMargins(Utils.getRealPixel(50), Utils.getRealPixel(44), Utils.getRealPixel(30), Utils.getRealPixel(6));
        mEtlayout.setOrientation(LinearLayout.HORIZONTAL);
        mEtlayout.setGravity(Gravity.CENTER_VERTICAL);
        mLayout.addView(mEtlayout, lp6);

        // 输入框
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(0, WC);
        lp7.weight = 1;
        // The name field; its text drives the name check and the Next button state through the
        // listeners added in CustomListener.
        mCircleName = new EditText(context);
        mCircleName.setBackgroundColor(0xffffffff);
        mCircleName.setSingleLine();
        mCircleName.setHint("输入圈子名称");
        mCircleName.setHintTextColor(0xffc1c1c1);
        mCircleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mCircleName.setPadding(0, Utils.getRealPixel(5), 0, Utils.getRealPixel(5));
        // Caps the raw text at 15 characters, the same upper bound the TextWatcher checks against
        // the trimmed length.
        mCircleName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        mEtlayout.addView(mCircleName, lp7);

        // 输入提示小叶子图标
        LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(WC, WC);
        lp8.rightMargin = Utils.getRealPixel(30);
        // Shows the "usable" image after a successful name check; it is set to GONE when the name
        // is empty and to INVISIBLE when the name is taken.
        mIvInputTis = new ImageView(context);
        mEtlayout.addView(mIvInputTis, lp8);

        // 分割线
        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp9.setMargins(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
        View line = new View(context);
        line.setBackgroundColor(0xffd6d6d6);
        mLayout.addView(line, lp9);

        // 信息文案
        mCountTislayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp10.setMargins(Utils.getRealPixel(50), Utils.getRealPixel(10), Utils.getRealPixel(30), 0);
        mCountTislayout.setOrientation(LinearLayout.HORIZONTAL);
        mCountTislayout.setLayoutParams(lp10);
        mLayout.addView(mCountTislayout);

        // 小怪物图标
        mIvCountTisIcon = new ImageView(context);
        LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(WC, WC);
        lp11.gravity = Gravity.CENTER_VERTICAL;
        lp11.rightMargin = Utils.getRealPixel(4);
        mIvCountTisIcon.setImageResource(R.drawable.circle_create_input_tis);
        mCountTislayout.addView(mIvCountTisIcon, lp11);

        // 信息文案
        mTvCountTisText = new TextView(context);
        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvCountTisText.setTextColor(0xff979797);
        mTvCountTisText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // Default tip text; the watcher and a successful check restore it after a "name exists"
        // warning.
        mTvCountTisText.setText("目前您只能创建1个圈子，请好好珍惜哟");
        mCountTislayout.addView(mTvCountTisText, lp12);

        // 写描述
        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(200));
        lp13.gravity = Gravity.CENTER_HORIZONTAL;
        lp13.setMargins(Utils.getRealPixel(30), Utils.getRealPixel(55), Utils.getRealPixel(30), 0);
        // Inflated without a parent, so its size comes only from lp13 given in addView.
        mDescrEditext = ((CircleEstabListEditText) LayoutInflater.from(context).inflate(R.layout.circle_descri_edittext_layout, null));
        mLayout.addView(mDescrEditext, lp13);

        // 下一步
        mBtnNext = new Button(context);
        LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(96));
        lp14.gravity = Gravity.CENTER_HORIZONTAL;
        lp14.setMargins(Utils.getRealPixel(30), Utils.getRealPixel(50), Utils.getRealPixel(30), Utils.getRealPixel(62));
        mBtnNext.setTextColor(0xffe0e0e0);
        mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
        mBtnNext.setText("下一步");
        // Next starts disabled; only the success path in checkName makes it clickable and swaps in
        // the active background.
        mBtnNext.setClickable(false);
        mLayout.addView(mBtnNext, lp14);

        linearLayout.addView(mScrollView);

        // Handles a delete key press when the trimmed text is already empty, which changes no text
        // and so reaches no TextWatcher callback; it keeps Next disabled.
        mCircleName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    String content = mCircleName.getText().toString().trim();
                    int len = content.length();
                    if (len <= 0) {
                        mIvInputTis.setVisibility(View.GONE);
                        mBtnNext.setClickable(false);
                        mBtnNext.setTextColor(0xffe0e0e0);
                        mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                    }
                }
                // Returning false lets the EditText still perform the deletion itself.
                return false;
            }

        });

    }

    // 监听下一步按钮状态的变化
    private void CustomListener(Context context) {
        // Wires the name watcher, the Next click, the image-pick taps and the keyboard-hiding tap;
        // all of these use views created in initView.
        mCircleName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change restores the default tip, so a "name exists" warning clears as soon
                // as the user edits.
                mIvCountTisIcon.setImageResource(R.drawable.circle_create_input_tis);
                mTvCountTisText.setTextColor(Color.argb(0xff, 0xb1, 0xb1, 0xb1));
                mTvCountTisText.setText("目前您只能创建1个圈子，请好好珍惜哟");
                String str = s.toString();
                int length = str.trim().length();
                // Both flags are reset before the checks below, so an earlier positive reply no
                // longer counts. Next may still look clickable, but its handler does nothing while
                // isExitName is true.
                hasInput = true;
                isExitName = true;
                if (length == 0) {
                    hasInput = false;
                    mIvInputTis.setVisibility(View.GONE);
                    mBtnNext.setClickable(false);
                    mBtnNext.setTextColor(0xffe0e0e0);
                    mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }

                // Worked example: "  ab " trims to length 2, so checkName receives the untrimmed "
                // ab ", and the reply is later compared with the raw field text.
                if (length <= 15 && length > 0) {
                    checkName(s.toString());
                } else if (length > 15) {
                    hasInput = false;
                    mIvInputTis.setVisibility(View.GONE);
                    mBtnNext.setClickable(false);
                    mBtnNext.setTextColor(0xffe0e0e0);
                    mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Sees the text before the edit: if it was blank, Next is disabled before
                // onTextChanged runs its own checks.
                String str = s.toString().trim();
                int textSum = str.length();
                if (textSum == 0) {
                    mIvInputTis.setVisibility(View.GONE);
                    mBtnNext.setClickable(false);
                    mBtnNext.setTextColor(0xffe0e0e0);
                    mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 跳转到另一个页面
        mBtnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 去数据校验
                final String content = mCircleName.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                    return;
                if (TextUtils.isEmpty(mCircleIconUrl)) {
                    DialogUtils.showToast(getContext(), "请上传圈子头像!", 0, 0);
                    return;
                }
                // The description is sent untrimmed and may be empty; it is not checked.
                String summery = mDescrEditext.getText().toString();
                // Hides the keyboard before the next page opens, even when the name check below
                // stops navigation.
                Utils.hideInput(AppContext.activity());
                if (!isExitName) {
                    TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_填写完圈子封面和圈子名称);
                    // The page is loaded by id and shown before its methods are called by name, so
                    // the argument order (name, avatar URL, ischeck, cover URL, description) must
                    // match the target's setData.
                    IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CREATE_CIRCLE_CHOOSE_TAG, getContext());
                    AppContext.popup(loadPage, true);
                    loadPage.callMethod("setData", content, mCircleIconUrl, ischeck, mCircleCoverUrl, summery);
                    // When the tag page reports that creation is complete, this page closes too,
                    // so the user does not return to a finished form.
                    loadPage.callMethod("setOnCreateCircleCompleteListener", new CircleEstablishChooseTagPage.OnCreateCircleCompleteListener() {

                        @Override
                        public void onComplete() {
                            AppContext.close(CircleEstablishV120.this);
                        }
                    });
                }

            }
        });

        // 都可以去设置圈子logo
        mCoverlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopuWindow(ICON_ONCLICK);
            }
        });
        uploadIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopuWindow(ICON_ONCLICK);
            }
        });
        mCircleIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopuWindow(COVER_ONCLICK);
            }
        });

        // 里面的layout控制收起软键盘
        mScrollContainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideInput((Activity) getContext());
            }
        });
        // ScrollView的滑动监听事件
        mScrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

    }

    // 显示更换圈子logo dialog
    private void showPopuWindow(final int onclickId) {

        Utils.hideInput(AppContext.activity());

        final PublishEntryPage mEntry =new PublishEntryPage(getContext());
        mEntry.useBeautyCamera(false);
        // The screenshot is taken once and kept, so later openings show the backdrop as it was the
        // first time.
        if(gaosiBitmap==null){
            gaosiBitmap=Utils.takeFakeGlassScreenShot(CircleEstablishV120.this,0xDBFFFFFF);
        }
        mEntry.setGaoSiBgk(gaosiBitmap);
        mEntry.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
            @Override
            public void clickCamera() {
                // With camera permission the camera opens at once; otherwise it opens only after
                // the user allows. On denial nothing happens and the chooser stays open.
                boolean has = PermissionUtil.with(AppContext.activity()).has(Manifest.permission.CAMERA);
                if(has){
                    openCamera(onclickId);
                    // The chooser closes after the camera intent is started.
                    AppContext.close(mEntry);
                }else{
                    AppContext.requestPermission(new String[]{Manifest.permission.CAMERA.toString()}, new OnPermissionResult() {
                        @Override
                        public void onAllow() {
                            openCamera(onclickId);
                            AppContext.close(mEntry);
                        }

                        @Override
                        public void onDanied() {

                        }
                    });
                }
            }

            @Override
            public void clickPhotos() {
                // The album path goes through openPickerPage, which ends in clipPhoto just as the
                // camera path does.
                openPickerPage(onclickId);
                AppContext.close(mEntry);
            }


            @Override
            public void clickBeautyCamera() {

            }
        });
        AppContext.popup(mEntry);
    }

    /**
     * Builds a cache file named from a 14-digit timestamp to the second plus ".img". Two captures
     * in the same second reuse the name, so any existing file is deleted first.
     */
    private void openCamera(int onclickId) {
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());
        mCircleIconPath = dir + File.separator + strDate + ".img";
        File temp = new File(mCircleIconPath);
        if (temp.exists()) {
            temp.delete();
        }
        // Passing a file Uri as EXTRA_OUTPUT asks the camera app to write the full image to
        // mCircleIconPath rather than return only a thumbnail in the result intent.
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);

        // The request code equals onclickId, so onActivityResult_2 can tell which slot the photo
        // is for; any other id starts nothing.
        if (onclickId == 1) {
            ((Activity) getContext()).startActivityForResult(i, 1);
        } else if (onclickId == 2) {
            ((Activity) getContext()).startActivityForResult(i, 2);
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(mCircleIconPath)) {
                    clipPhoto(mCircleIconPath, 1);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(mCircleIconPath)) {
                    clipPhoto(mCircleIconPath, 2);
                }
            }
        }
        return true;
    }

    /**
     * Opens the album picker; cancelling only dismisses it, and a choice is checked and then
     * clipped.
     */
    private void openPickerPage(final int onClickId) {
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setMode(0);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] imgs) {
                // Closes the picker before checking the result. Only the first path is used, and a
                // missing or zero-length file gets a toast instead of clipping.
                AppContext.close(page);
                if (imgs == null || imgs.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常!", 0, 0);
                    return;
                }
                File file = new File(imgs[0]);
                if (!file.exists() || file.length() == 0) {
                    DialogUtils.showToast(getContext(), "无法加载此图!", 0, 0);
                } else {
                    clipPhoto(imgs[0], onClickId);
                }
            }

        });
        AppContext.popupAnim(page, 3);
    }

    // 选择完图片之后开始去裁剪
    private void clipPhoto(final String path, final int onClickId) {
        try {
            IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());
            loadPage.callMethod("hideModeIcon");
            if (onClickId == 1) {
                loadPage.callMethod("setData", path);
            } else if (onClickId == 2) {
                loadPage.callMethod("setData", path, Utils.getScreenW(), Utils.getRealPixel(384));
            }

            // The clip listener is set before popup, so the clipped result always reaches
            // upLoadCircleIcon. Any exception while loading the page is printed and swallowed, and
            // then no clip page appears.
            loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {

                @Override
                public void onClipComplete(final String path, int width, int hight) {
                    upLoadCircleIcon(path, onClickId);
                }
            });
            AppContext.popup(loadPage, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传圈子logo 到阿里云
    private void upLoadCircleIcon(final String path, final int onClickId) {
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PageDataInfo.AliyunUploadPhotoResultInfo result = ServiceUtils.uploadPhotoToAliyun(path);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mDialog.dismiss();
                        if (result != null && result.code == 0) {
                            if (onClickId == 1) {// 设置圈子logo
                                if (path != null) {
                                    // The preview is decoded from the local clipped file, not from
                                    // the uploaded URL.
                                    Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), path, 0, -1, -1, -1);
                                    tagIcon.setImageBitmap(bm);
                                    // Clears the placeholder image and label so that only
                                    // tagIcon's picture shows.
                                    mCircleIcon.setImageBitmap(null);
                                    mTvCoverText.setText("");
                                    uploadIcon.setVisibility(View.VISIBLE);
                                }
                                mCircleIconUrl = result.portfolioUrl;
                            } else if (onClickId == 2) {// 设置背景
                                if (path != null) {
                                    Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), path, 0, -1, -1, -1);
                                    cover.setImageBitmap(bm);
                                }
                                mCircleCoverUrl = result.portfolioUrl;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // 验证输入Circle Name
    private void checkName(final String name) {
        String str = name.trim();
        if (str.length() <= 0) {
            mIvInputTis.setVisibility(View.GONE);
            mBtnNext.setClickable(false);
            mBtnNext.setTextColor(0xffe0e0e0);
            mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    JSONObject postJson = new JSONObject();
                    try {
                        // A failure to build the JSON is only printed; the request is still sent
                        // with whatever the object holds.
                        postJson.put("quan_name", name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final CircleInfo.YONSuccessInfo info = ServiceUtils.getExitQuanName(postJson);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // dismiss runs whether or not the dialog is showing, so a name reply
                            // also closes a dialog an upload left open.
                            mDialog.dismiss();
                            // Compares the untrimmed name sent with the raw current text, so even
                            // a change in spaces makes the reply stale.
                            if (info != null && name.equals(mCircleName.getText().toString())) {
                                // Only code 0 with result "notExit" counts as free. Any other code
                                // or result, including an error reply, falls to the "exists"
                                // branch; a null reply changes nothing.
                                if (info.code == 0 && "notExit".equals(info.result)) {
                                    // A free name enables Next only if the input is still valid (1
                                    // to 15 trimmed characters).
                                    if (hasInput) {
                                        isExitName = false;
                                        mIvCountTisIcon.setImageResource(R.drawable.circle_create_input_tis);
                                        mTvCountTisText.setTextColor(Color.argb(0xff, 0xb1, 0xb1, 0xb1));
                                        mTvCountTisText.setText("目前您只能创建1个圈子，请好好珍惜哟");
                                        mIvInputTis.setVisibility(View.VISIBLE);
                                        mBtnNext.setClickable(true);
                                        mBtnNext.setTextColor(0xffffffff);
                                        mBtnNext.setBackgroundResource(R.drawable.circle_create_next_selecter);
                                        mIvInputTis.setImageResource(R.drawable.circle_create_title_useable);
                                    }
                                } else {
                                    // Marks the name as unusable, shows the red warning and
                                    // disables Next until the next edit starts a new check.
                                    isExitName = true;
                                    mIvInputTis.setVisibility(View.INVISIBLE);
                                    mTvCountTisText.setTextColor(Color.argb(0xff, 0xff, 0x66, 0x66));
                                    mTvCountTisText.setText("圈子名字已存在，请换一个试试");
                                    mIvCountTisIcon.setImageResource(R.drawable.circle_create_title_worm);
                                    mBtnNext.setClickable(false);
                                    mBtnNext.setTextColor(0xffe0e0e0);
                                    mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                                }
                            }
                        }
                    });
                }
            }).start();

        }
    }

    // 退出创建
    private void exit() {
        DialogUtils.showMsgDialog(getContext(), "", "是否要退出创建", new OnClickListener() {

            @Override
            public void onClick(View v) {
                isExit = !isExit;
                AppContext.back();
            }
        });
    }

    @Override
    public boolean onBack() {
        if (!isExit) {
            exit();
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClose() {
        if(gaosiBitmap!=null){
            gaosiBitmap.recycle();
            gaosiBitmap=null;
        }
        super.onClose();
        Utils.hideInput((Activity) getContext());
        mHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Runs the page for writing a new circle thread: a title field, a content field, a grid of photo
 * cells with an add tile, and an emoji bar. On construction, a background thread loads the newest
 * kept draft for the circle from DraftsDatabaseHelper, refills the fields and grid on the main
 * thread, and asks whether to continue editing it. Photos come from the camera (returned through
 * onActivityResult_2) or from the picker page, and are inserted as PhotoItem children before the
 * add tile, so the photo count is the grid's child count minus one. Posting writes a record
 * through preserveData("1") and hands releaseInfo to CirclePageModel.uploadThread. Leaving through
 * exit, onBack or onStop saves or deletes drafts, steered by the shared flags isStop, isRelease,
 * isPerserve and isExit.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.EmojiPage;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ThreadReleasePage extends BasePage {
    /**
     * Request code passed to startActivityForResult in openCamera and matched again in
     * onActivityResult_2 to recognise the camera result.
     */
    private static final int ALTERDIALOGCARMER = 1;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private TextView tv_actionBar, action_bar_title;
    private FrameLayout llayout1, actionbar_layout1;
    private ImageView btnAdd;
    private EditText editText, editText2;
    private CustomTextWatcher editText01Watcher = new CustomTextWatcher();
    private CustomTextWatcher editText02Watcher = new CustomTextWatcher();
    private GridLayout mImageLayout;
    /**
     * Also passed to the picker as its choose limit. changeLayout hides the add tile once the
     * child count exceeds it: 20 photos plus the tile gives 21 children, and 21 > 20 hides the
     * tile.
     */
    private final int MAX_PHOTOS_COUNT = 20;// 最多20张照片
    /**
     * Stays -1 until setCircleId runs. Its string form is the circle key for draft queries and is
     * stored as drafts_circle_id.
     */
    private int mCircleId = -1;
    private ImageView back;
    private String cameraPath;
    private DnImg mDnImg = new DnImg();
    /**
     * Set by a tap on emoBtn. The layout listener shows the emoji panel when the keyboard is
     * closed and this is true, and clears it once the keyboard is detected open again.
     */
    private boolean flag = false;
    private LinearLayout layout;
    private FrameLayout fLayout;
    private Button emoBtn;
    private EmojiPage emoji;
    /**
     * Toggled each time the page leaves through exit, preserveData or the "否" button. While it is
     * true, onBack skips the save-draft prompt.
     */
    private boolean isExit = false;
    private Handler mHandler = new Handler();
    /**
     * Computed only by updatePostBtn. A tap on the post button does nothing while this is false.
     */
    private boolean canRelease = false;
    /**
     * Record built by the latest preserveData call. The post path reads it right after
     * preserveData("1") to pass it to the upload.
     */
    private CircleInfo.DraftsInfo releaseInfo;
    private ProgressDialog mDialog;
    /**
     * The keyboard layout listener and the content focus listener change the emoji bar only when
     * this is true.
     */
    private boolean hasEmoji;

    /**
     * Holds -1 while no stored draft is loaded. When it is not -1, setPerserveInfo updates the
     * loaded row instead of adding a new one, and deleteDrafts deletes by tagId instead of
     * clearing every kept draft of the circle.
     */
    public int tagDraftsId = -1;

    /**
     * Row key used by deleteByCircleTagId. It comes from the loaded draft, or from the last record
     * added by setPerserveInfo, so the next save can replace that row.
     */
    public String tagId;
    /**
     * Read by decodeImage before each image. When it is false, decodeImage clears the grid, sets
     * it back to true and stops adding images.
     */
    private boolean loadImageTag = true;

    /**
     * onStop autosaves only while this is true. Every path that leaves the page on purpose sets it
     * to false first.
     */
    private boolean isStop = true;
    /**
     * When true, the fall-through branch of onBack skips deleteDrafts.
     */
    private boolean isPerserve = false;
    /**
     * Set before posting and before opening the camera, picker or image browser, so the onStop
     * those screens cause does not autosave. onStart resets it to false.
     */
    private boolean isRelease = false;
    /**
     * Screenshot of this page taken on the first openCameraAndPhoto call and reused as the chooser
     * background. onClose recycles it.
     */
    private Bitmap gaosiBitmap = null;

    private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {
            // The event's first parameter is the grid child index of the photo to remove.
            // deleteImage(true) also refreshes the post button.
            if (event == EventId.REFRESH_RELEASE_TOPIC) {
                if (params.length > 0) {
                    // A child that is not a PhotoItem, such as the add tile, is ignored.
                    View itemView = mImageLayout.getChildAt((int) params[0]);
                    if (itemView != null && itemView instanceof PhotoItem)
                        ((PhotoItem) itemView).deleteImage(true);
                }
            }
        }
    };

    public ThreadReleasePage(Context context) {
        super(context);
        // Each constructor routes to the same initialize, so the views, listeners and draft
        // loading are set up the same way.
        initialize(context);
    }

    public ThreadReleasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ThreadReleasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");

        // Adds one to the usage counter for this page each time it is built.
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖子页);
        initView(context);
        initListener(context);
        // Registered here and removed in onClose, so the listener lives as long as the page.
        Event.addListener(mOnEventListener);
        // Runs last because the draft loader writes into editText, editText2 and mImageLayout,
        // which initView creates.
        initData();
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query below reads mCircleId only after this pause, so a setCircleId call
                    // made within the 200 ms is the one used.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes "0", the same value exit and onBack store in info.state when they keep a
                // draft. The query runs off the main thread.
                final ArrayList<CircleInfo.DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId + "", "0");
                // The field and grid updates must run on the UI thread, so the result is posted
                // through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infos != null && infos.size() > 0) {
                            // When several rows match, only the last one in the returned list is
                            // restored.
                            CircleInfo.DraftsInfo info = infos.get(infos.size() - 1);
                            // 有草稿箱中的信息
                            editText.setText(info.drafts_title);
                            editText2.setText(info.drafts_content);
                            tagDraftsId = info.drafts_id;
                            ThreadReleasePage.this.tagId = info.tagId;
                            String[] imgs;
                            // An empty path string means the draft had no photos. Otherwise the
                            // string is split on the ";" that getPerserveInfo used to join the
                            // paths, so "a.jpg;b.jpg" becomes two images.
                            if (StrUtils.isEnpty(info.drafts_imgpath)) {
                            } else if (info.drafts_imgpath.contains(";")) {
                                imgs = info.drafts_imgpath.split(";");
                                int len = imgs.length;
                                // getImagePath returns a copy of the same paths, so each restored
                                // photo's source path and cache path are equal.
                                decodeImage(len, imgs, getImagePath(imgs));
                            } else {
                                imgs = new String[1];
                                imgs[0] = info.drafts_imgpath;
                                decodeImage(1, imgs, getImagePath(imgs));
                            }
                            // A row read back from the database is expected to carry an id above
                            // -1, and only then is the continue-or-discard prompt shown.
                            if (info.drafts_id > -1) { // 草稿箱中信息id达到提醒用户信息已草稿的目地
                                showEditDialog(info);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * The "放弃" button empties both fields, removes every photo and deletes the loaded row in the
     * background. The "继续" button only closes the dialog and keeps the restored content.
     */
    private void showEditDialog(final CircleInfo.DraftsInfo info) {
        final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
        dialog.setTitleTextBold(false);
        dialog.setInfomationDialog(true);
        dialog.setText("", "是否编辑上次未发布的内容");
        dialog.setNegativeButton("放弃", new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Stays false until the next decodeImage call. That call then clears the grid,
                // sets the flag back to true and returns without adding images.
                loadImageTag = false; // 图片没有渲染完毕禁止渲染，下次启动窗口重置为可渲染
                editText.setText("");
                editText2.setText("");
                deleLayoutImage();
                new Thread(new Runnable() { // 点击放弃后异步删除数据库里对应id的记录
                    @Override
                    public void run() {
                        // The row is deleted by the loaded draft's tagId. Resetting tagDraftsId
                        // afterwards makes a later save add a new row instead of updating the
                        // deleted one.
                        DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DraftsDatabaseHelper.DATABASE_PATH);
                        tagDraftsId = -1;
                    }
                }).start();
            }
        });
        dialog.setPositiveButton("继续", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Matching photo cells are collected first and removed afterwards, because each removal shifts
     * later children down. With three photos, removing index 0 moves the next photo to 0, so
     * deleting while counting up would skip it.
     */
    private void deleLayoutImage() {
        int len = mImageLayout.getChildCount();
        ArrayList<View> list = new ArrayList<View>();
        for (int i = 0; i < len; i++) {
            View itemView = mImageLayout.getChildAt(i);
            if (itemView != null && itemView instanceof PhotoItem)
                list.add(itemView);
        }
        for (int i = 0; i < list.size(); i++) {
            ((PhotoItem) list.get(i)).deleteImage(false);
        }
        // deleteImage(false) skips the per-item refresh, so the post button is updated once here
        // after all removals.
        updatePostBtn();
    }

    public void initView(Context context) {
        // Fires on every layout pass. A difference of more than 100 px between the root view
        // height and this page's height is taken as the soft keyboard being open; the emoji panel
        // is then hidden, and the bar is shown only while the content field has focus.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (hasEmoji) {
                    // 根视图与本页高度差较大时视为软键盘已弹出
                    if ((getRootView().getHeight() - getHeight()) > 100) {
                        flag = false;
                        emoji.setVisibility(View.GONE);
                        if (editText2.isFocused()) {
                            layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (flag) {
                            layout.setVisibility(View.VISIBLE);
                            emoji.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                            emoji.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
        LinearLayout tLayout = new LinearLayout(context);
        tLayout.setLayoutParams(ll_lp);
        tLayout.setOrientation(LinearLayout.VERTICAL);
        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        tLayout.addView(actionbar_layout1);

        // 顶部布局
        action_bar_title = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        action_bar_title.setText(R.string.circle_establish_topic);

        tv_actionBar = (TextView) actionbar_layout1.findViewById(R.id.action_bar_btn);
        // Alpha 0x33 gives the dimmed, not-ready colour. updatePostBtn swaps it for the opaque
        // 0xFF form once posting is allowed.
        tv_actionBar.setTextColor(0x3396A8D0);
        tv_actionBar.setVisibility(View.VISIBLE);
        tv_actionBar.setPadding(0, 0, Utils.getRealPixel2(20), 0);
        tv_actionBar.setText(R.string.circle_release_mytopic); // 发帖
        tv_actionBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tv_actionBar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // session 1 标题
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(1));
        View line01 = new View(context);
        line01.setBackgroundColor(0xFFF0F0F0);
        tLayout.addView(line01, lParams);

        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, WC);
        lParams1.gravity = Gravity.CENTER_HORIZONTAL;
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.custom_edittext, null);
        editText.setPadding(Utils.getRealPixel2(26), Utils.getRealPixel2(26), Utils.getRealPixel2(26), Utils.getRealPixel2(26));
        editText.setSingleLine();
        editText.setHint("请输入标题");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setTextColor(Color.BLACK);
        // Caps the title at 30 characters while typing. The title watcher shows a warning toast
        // once the trimmed text reaches that length.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        editText.addTextChangedListener(editText01Watcher); // 是否可点击的监听
        tLayout.addView(editText, lParams1);

        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(1));
        lParams2.leftMargin = Utils.getRealPixel2(26);
        View line02 = new View(context);
        line02.setBackgroundColor(0xFFF0F0F0);
        tLayout.addView(line02, lParams2);

        // session 2 内容
        LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(MP, WC);
        lParams3.gravity = Gravity.CENTER_HORIZONTAL;
        editText2 = new EditText(context);
        editText2.setPadding(Utils.getRealPixel2(26), Utils.getRealPixel2(30), Utils.getRealPixel2(26), Utils.getRealPixel2(26));
        editText2.setHint("请输入内容");
        editText2.setTextColor(Color.BLACK);
        editText2.setEnabled(true);
        editText2.setVerticalScrollBarEnabled(true);
        editText2.setMinLines(6);
        editText2.setMaxLines(6);
        editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText2.setGravity(Gravity.TOP);
        editText2.setHintTextColor(0xFFB2B2B2);
        editText2.setBackgroundColor(Color.WHITE);
        editText2.addTextChangedListener(editText02Watcher); // 是否可点击的监听
        tLayout.addView(editText2, lParams3);
        // GridLayout布局
        LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(WC, WC);
        lParams4.setMargins(Utils.getRealPixel2(26), Utils.getRealPixel2(10), Utils.getRealPixel2(26), 0);
        mImageLayout = new GridLayout(context);
        // The grid uses 7 columns and 7 rows, which leaves room for the 20 photos plus the add
        // tile.
        mImageLayout.setColumnCount(7);
        mImageLayout.setRowCount(7);
        tLayout.addView(mImageLayout, lParams4);

        // 相册按钮
        llayout1 = new FrameLayout(context);
        llayout1.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams gl_lp = new GridLayout.LayoutParams();
        llayout1.setLayoutParams(gl_lp);
        mImageLayout.addView(llayout1);
        // 照相机
        btnAdd = new ImageView(context);
        btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel2(92), Utils.getRealPixel2(92));
        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
        llayout1.addView(btnAdd, fl_lp);

        // 键盘
        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
        // Holds the emoji button bar and the emoji panel. It starts hidden and is shown by the
        // focus and layout listeners.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setVisibility(View.GONE);
        tLayout.addView(layout, ll_lp1);
        // 键盘内部
        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
        fLayout = new FrameLayout(context);
        fLayout.setBackgroundColor(0xFFCDCDCD);
        layout.addView(fLayout, ll_lp2);
        // emoji
        FrameLayout.LayoutParams fr_lp = new FrameLayout.LayoutParams(WC, WC);
        fr_lp.gravity = Gravity.LEFT;
        fr_lp.leftMargin = Utils.getRealPixel2(10);
        emoBtn = new Button(context);
        emoBtn.setText("表情");
        emoBtn.setOnClickListener(mOnClickListener); // 表情图标监听

        fLayout.addView(emoBtn, fr_lp);
        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(MP, WC);
        emoji = new EmojiPage(context);
        emoji.setVisibility(View.GONE);
        layout.addView(emoji, ll_lp3);

        addView(tLayout);

    }

    /**
     * Posting is allowed when the title is not empty and there is either content or at least one
     * photo. For example, title "Hi", empty content and one photo gives len = 2 - 1 = 1, so
     * posting is enabled. The title is not trimmed here, although the post handler trims it.
     */
    private void updatePostBtn() {
        int len = 0;
        if (mImageLayout != null)
            len = mImageLayout.getChildCount() - 1;

        if (TextUtils.isEmpty(editText.getText()) || (TextUtils.isEmpty(editText2.getText().toString()) && len <= 0)) {
            tv_actionBar.setTextColor(0x3396A8D0);
            canRelease = false;
        } else {
            tv_actionBar.setTextColor(0xFF96A8D0);
            canRelease = true;
        }
    }

    private void initListener(Context context) {
        llayout1.setOnClickListener(mOnClickListener);// 打开照相机按钮
        tv_actionBar.setOnClickListener(mOnClickListener);// 上传图片，帖子

        emoji.setOnItemChooseListener(new EmojiPage.OnItemChooseListener() {
            @Override
            public void onItemChoose(EmojiInfo info) {
                SmileyParser parser = new SmileyParser(getContext());
                // Appends the chosen emoji's resource name to the current text, then SmileyParser
                // turns the result into the displayed form before it is written back.
                String str = editText2.getText() + info.resName;
                editText2.setText(parser.replace4List(str));
                editText2.requestFocus();
            }

            @Override
            public void onClickDel() {
                emoji.setVisibility(View.GONE);
                editText2.requestFocus();
            }
        });

        editText01Watcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
            @Override
            public void textChanged(CharSequence s, int start, int before, int count) {
                // Because of the 30-character LengthFilter, this toast fires when the trimmed
                // title reaches the limit, not when it goes past it.
                String str = s.toString().trim();
                if (str.length() >= 30)
                    DialogUtils.showToast(getContext(), "标题不可以超过30个字!", 0, 0);
                updatePostBtn();
            }
        });

        editText02Watcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
            @Override
            public void textChanged(CharSequence s, int start, int before, int count) {
                updatePostBtn();
            }
        });

        editText2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the emoji bar while the content field has focus and hides the bar and
                // panel when focus leaves.
                if (hasEmoji) {
                    if (editText2.isFocused()) {
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        emoji.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void setCircleId(int circleId) {
        // Must run before the draft loader's query, after its 200 ms pause, for the restored draft
        // to match this circle. The value is also stored in every saved draft.
        mCircleId = circleId;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A separate if, not else-if: a tap on emoBtn hides the keyboard and sets flag, so the
            // layout listener shows the panel on the next pass.
            if (v == emoBtn) {
                Utils.hideInput((Activity) getContext());
                flag = true;
            }
            if (v == llayout1) { // 照相机位置的监听
                openCameraAndPhoto();
            } else if (v == tv_actionBar) {
                if (canRelease) {
                    String title = editText.getText().toString();
                    title = title.trim();
                    String content = editText2.getText().toString();
                    content = content.trim();
                    // Subtracting one leaves out the trailing add tile, so the loop below visits
                    // only photo cells.
                    int len = mImageLayout.getChildCount() - 1;

                    AliyunUploadManager.MultiUploadData imgs = new AliyunUploadManager.MultiUploadData();
                    imgs.files = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
                    for (int i = 0; i < len; i++) {
                        View item = mImageLayout.getChildAt(i);
                        if (item != null && item instanceof PhotoItem) {
                            PageDataInfo.AliyunUploadPhotoResultInfo mInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            mInfo.imgPath = ((PhotoItem) item).mPath;
                            // The cache path goes in extObject, and the source path goes in
                            // imgPath.
                            mInfo.extObject = ((PhotoItem) item).cachePath;
                            imgs.files.add(mInfo);
                        }
                    }
                    // Only the trimmed title is checked here. The content-or-photo check below
                    // silently does nothing when both are missing.
                    if (TextUtils.isEmpty(title)) {
                        DialogUtils.showToast(getContext(), "请填写标题", 0, 0);
                    } else if (title.length() > 30) {
                        DialogUtils.showToast(getContext(), "标题不可以超过30个字!", 0, 0);
                    } else {
                        // Order matters: hide the keyboard, mark isRelease so onStop does not
                        // autosave, write the record that sets releaseInfo, then upload with
                        // releaseInfo. preserveData deletes the draft and closes the page after the
                        // write.
                        if (!TextUtils.isEmpty(content) || len > 0) {
                            Utils.hideInput(AppContext.activity());
                            isRelease = true;
                            preserveData("1"); // 点击发帖后，保存草稿箱

                            // preserveData assigns releaseInfo before it starts its thread, so the
                            // record passed here is already set.
                            CirclePageModel.uploadThread(getContext(), releaseInfo, imgs);
                        }
                    }
                }
            }
        }
    };

    // 弹出拍照/相册选择页
    private void openCameraAndPhoto() {
        Utils.hideInput(AppContext.activity());
        final PublishEntryPage mEntry = new PublishEntryPage(getContext());
        mEntry.useBeautyCamera(false);
        if (gaosiBitmap == null) {
            // Taken only on the first call. Later openings reuse the same blurred screenshot, even
            // if the page has changed since.
            gaosiBitmap = Utils.takeFakeGlassScreenShot(this, 0xDBFFFFFF);
        }
        mEntry.setGaoSiBgk(gaosiBitmap);
        mEntry.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
            @Override
            public void clickCamera() {
                // With permission already granted, the chooser is closed before the camera opens.
                // Otherwise a runtime request is made, and openCamera runs only from onAllow.
                boolean hasPermisstion = PermissionUtil.with(AppContext.activity()).has("android.permission.CAMERA");
                if (hasPermisstion) {
                    AppContext.close(mEntry);
                    openCamera();
                } else {
                    AppContext.requestPermission(new String[]{"android.permission.CAMERA"}, new OnPermissionResult() {
                        @Override
                        public void onAllow() {
                            openCamera();
                        }

                        @Override
                        public void onDanied() {
                        }
                    });
                }
            }

            @Override
            public void clickPhotos() {
                // Set before the picker appears, so the page's onStop does not autosave while
                // choosing.
                isRelease = true;
                openPickerPage();
                AppContext.close(mEntry);
            }

            @Override
            public void clickBeautyCamera() {
            }
        });
        AppContext.popup(mEntry);
    }

    @Override
    public Object callMethod(String method, Object... params) {
        return super.callMethod(method, params);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALTERDIALOGCARMER) {
            // cameraPath was set by openCamera before the capture intent started. The file is
            // passed to the media scanner whatever the result code is.
            File temp = new File(cameraPath);
            Utils.fileScan(getContext(), cameraPath);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                String cachePath = getImagePath(cameraPath);
                // -1 makes addImgLayout use the insertion index as the item's index, placing the
                // new photo just before the add tile.
                addImgLayout(cameraPath, -1, cachePath);
                changeLayout();
                return true;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    private void openPickerPage() {
        ArrayList<String> imgList = new ArrayList<String>();

        // The cache paths of the current photos go to the picker as its preselected list.
        int len = mImageLayout.getChildCount() - 1;
        for (int i = 0; i < len; i++) {
            View item = mImageLayout.getChildAt(i);
            if (item != null && item instanceof PhotoItem) {
                imgList.add(((PhotoItem) item).cachePath);
            }
        }

        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setChooseMaxNumber(MAX_PHOTOS_COUNT);
        page.setQuitWithoutDialog(true);
        page.setDoBackListener(imgList, true, null);
        page.setMode(1, false, true);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

            @Override
            public void onCancel(View v) {
            }
        });
        // On choose, the grid is cleared and rebuilt from the returned array, so the picker's
        // selection replaces the current photos instead of adding to them.
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] imgs) {
                AppContext.close(page);
                if (imgs == null || imgs.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
                    return;
                }
                // Only the first returned file is checked for existence and non-zero length before
                // all of the images are loaded.
                File file = new File(imgs[0]);
                if (file.exists() && file.length() != 0) {
                    deleLayoutImage();
                    int len = imgs.length;
                    loadImageTag = true;
                    decodeImage(len, imgs, getImagePath(imgs));
                } else {
                    DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
                }
            }
        });
        AppContext.popupAnim(page, 3);
    }

    /**
     * Returns a new array holding the same strings, so each photo's cache path equals its source
     * path.
     */
    private String[] getImagePath(String[] imgs) {
        String[] images = new String[imgs.length];
        for (int i = 0; i < imgs.length; i++) {
            images[i] = imgs[i];
        }
        return images;
    }

    /**
     * Returns the same path string it is given.
     */
    private String getImagePath(String imgPath) {
        String path = new String();
        path = imgPath;
        return path;
    }

    /**
     * Adds images in order at their position i, then refreshes the add tile and post button once.
     * If loadImageTag is false on any pass, the grid is cleared and the loop stops.
     */
    private void decodeImage(int len, String[] imgs, String[] cachePath) {
        for (int i = 0; i < len; i++) {
            if (!loadImageTag) {
                deleLayoutImage();
                loadImageTag = true;
                return;
            }
            addImgLayout(imgs[i], i, cachePath[i]);

        }
        changeLayout();
    }

    private void addImgLayout(String path, int i, String cacheImgPath) {

        PhotoItem item = new PhotoItem(getContext());
        ViewGroup.LayoutParams gl_lp = new GridLayout.LayoutParams();
        // Gives the add tile a fresh set of GridLayout parameters each time a photo is added.
        llayout1.setLayoutParams(gl_lp);

        int childCount = mImageLayout.getChildCount();
        // Inserting at childCount - 1 keeps the add tile last. With two photos and the tile there
        // are three children, so the new photo goes to index 2 and the tile moves to index 3.
        int index = childCount - 1;
        if (i == -1) {
            item.setImagePath(path, index, cacheImgPath);
        } else {
            item.setImagePath(path, i, cacheImgPath);
        }
        mImageLayout.addView(item, index);
    }

    /**
     * Hides the add tile once the limit is reached, switches its icon between the empty and
     * already-added forms, then refreshes the post button.
     */
    private void changeLayout() {
        if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
            llayout1.setVisibility(GONE);
        } else {
            llayout1.setVisibility(View.VISIBLE);

            if (mImageLayout.getChildCount() > 1) {
                btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
            } else {
                btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
            }
        }
        updatePostBtn();
    }

    // 使用照相机获取图片
    private void openCamera() {
        // Marked before the camera activity starts, so the onStop it causes does not autosave.
        isRelease = true;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Names the file with second precision. A file left over with the same name is deleted, so
        // the capture never sees an old image.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());
        cameraPath = dir + File.separator + strDate + ".jpg";
        File temp = new File(cameraPath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri u = Uri.fromFile(temp);
        // EXTRA_OUTPUT makes the camera app write into cameraPath. The result is picked up in
        // onActivityResult_2 with request code ALTERDIALOGCARMER.
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
    }

    /**
     * With the title, content and photos all empty, it deletes the circle's drafts and leaves
     * straight away. Otherwise it asks whether to keep a draft: "是" saves state "0" through
     * preserveData, and "否" in showMsgDialog deletes the drafts.
     */
    private void exit() {
        String title = editText.getText().toString().trim();
        String content = editText2.getText().toString().trim();
        int len = mImageLayout.getChildCount() - 1;
        // The flags are set before AppContext.back, so the following onBack and onStop neither
        // prompt nor autosave again.
        if (StrUtils.isEnpty(title) && StrUtils.isEnpty(content) && len <= 0) {
            deleteDrafts();
            isPerserve = true; // 保存草稿箱
            isStop = false; // 在点击返回按钮时，不在执行onStop()
            isExit = !isExit;
            AppContext.back();
        } else {
            showMsgDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    preserveData("0");
                }
            });
        }
    }

    @Override
    public boolean onBack() {
        Log.i("lwjtag", "onBack()");
        boolean flag = true;
        String title = editText.getText().toString().trim();
        String content = editText2.getText().toString().trim();
        int len = mImageLayout.getChildCount() - 1;
        Utils.hideInput(AppContext.activity());
        // When isExit is true, the page is already leaving through one of the exit paths, so no
        // second prompt is shown.
        if (!isExit && (!StrUtils.isEnpty(title) || !StrUtils.isEnpty(content) || len > 0)) {
            showMsgDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    preserveData("0");
                }
            });
            flag = true;
        } else {
            // Drafts are deleted only when no exit path has marked isPerserve. The assignment
            // inside only restates its current false value.
            if (!isPerserve) {
                isPerserve = false;
                deleteDrafts();
            }
            isStop = false;
            flag = super.onBack();
        }

        return flag;
    }

    /**
     * Builds the record on the calling thread, so it reflects the fields at the time of the call.
     * A background thread writes it and, for state "1", clears the drafts. The main thread then
     * sends RELEASE_ADD_THREAD_LIST for posts, sets the leaving flags and goes back.
     */
    private void preserveData(final String state) {
        final CircleInfo.DraftsInfo info = getPerserveInfo();
        info.state = state;
        releaseInfo = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPerserveInfo(info);
                if ("1".equals(state)) {
                    deleteDrafts(); // 发布后删除草稿箱信息
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(state)) {
                            Event.sendEvent(EventId.RELEASE_ADD_THREAD_LIST);
                        }
                        isPerserve = true;
                        // isStop and isPerserve are set before AppContext.back, so the onStop and
                        // onBack that follow neither autosave nor delete again.
                        isStop = false;
                        isExit = !isExit;
                        AppContext.back();
                    }
                });
            }
        }).start();
    }

    /**
     * A loaded draft is updated in place. Otherwise the previous row under tagId is removed before
     * the new one is added, and its key is remembered. For example, a first onStop adds row T1; a
     * second onStop deletes T1 and adds T2, so one autosaved row remains.
     */
    private void setPerserveInfo(CircleInfo.DraftsInfo info) {
        if (tagDraftsId != -1) {
            DraftsDatabaseHelper.update(info, DraftsDatabaseHelper.DATABASE_PATH);
        } else {
            if (!TextUtils.isEmpty(tagId)) {
                DraftsDatabaseHelper.deleteByCircleTagId(tagId, DraftsDatabaseHelper.DATABASE_PATH);
            }
            DraftsDatabaseHelper.add(DraftsDatabaseHelper.DATABASE_PATH, info);
            tagId = info.tagId;
        }
    }

    /**
     * Reads the trimmed fields and joins the photo cache paths with ";", then drops the trailing
     * separator, so two photos give "a;b". The key is the current milliseconds followed by
     * Math.random(): 1234 ms and 0.5 give "12340.5", which makes keys from the same millisecond
     * unlikely to collide.
     */
    private CircleInfo.DraftsInfo getPerserveInfo() {
        String title = editText.getText().toString();
        title = title.trim();
        String content = editText2.getText().toString();
        content = content.trim();
        int len = mImageLayout.getChildCount() - 1;

        String imgstr = "";
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                View item = mImageLayout.getChildAt(i);
                if (item != null && item instanceof PhotoItem) {
                    imgstr += ((PhotoItem) item).cachePath + ";";
                }
            }
            if (imgstr.endsWith(";")) {
                imgstr = imgstr.substring(0, imgstr.length() - 1);
            }
        }

        String timestamp = System.currentTimeMillis() + "";
        timestamp = timestamp + Math.random();
        CircleInfo.DraftsInfo info = new CircleInfo.DraftsInfo();
        info.drafts_imgpath = imgstr;
        info.drafts_circle_id = mCircleId + "";
        // Every saved record carries the logged-in user's id from Configure.
        info.drafts_user_id = Configure.getLoginUid();
        info.drafts_content = content;
        info.drafts_title = title;
        // Carries the loaded draft's id, or -1, which setPerserveInfo uses to choose between
        // update and add.
        info.drafts_id = tagDraftsId;
        info.tagId = timestamp;
        info.msg = "正在发布";
        info.code = 0;
        info.extendsStr = "";
        info.htmls = "";
        info.portfoliourl = "";
        return info;
    }

    /**
     * Runs on its own thread, so callers do not wait for it. With a loaded draft it removes only
     * that row by tagId; otherwise it removes every state "0" row of the circle.
     */
    private void deleteDrafts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tagDraftsId != -1) {
                    DraftsDatabaseHelper.deleteByCircleTagId(tagId, DraftsDatabaseHelper.DATABASE_PATH);
                } else {
                    ArrayList<CircleInfo.DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId + "", "0");
                    if (infos != null && infos.size() > 0) {
                        for (CircleInfo.DraftsInfo info : infos) {
                            DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DraftsDatabaseHelper.DATABASE_PATH);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The positive button runs the caller's listener. The negative button discards: it deletes the
     * drafts, sets the leaving flags so onBack and onStop do nothing more, and goes back.
     */
    private void showMsgDialog(Context context, String title, String message, OnClickListener l) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleTextBold(false);
        dialog.setInfomationDialog(true);
        dialog.setText(title, message);
        dialog.setPositiveButton("是", l);
        dialog.setNegativeButton("否", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteDrafts();
                isPerserve = true; // 保存草稿箱
                isStop = false; // 在点击返回按钮时，不在执行onStop()
                isExit = !isExit;
                AppContext.back();
            }
        });
        dialog.show();
    }

    @Override
    public void onStop() {
        Log.i("lwjtag", "onStop");
        // Autosaves only when no exit path has cleared isStop and no post, camera, picker or
        // browser flow has set isRelease. The record is read on the main thread and written on a
        // background thread.
        if (isStop && !isRelease) {
            isRelease = false;
            final CircleInfo.DraftsInfo info = getPerserveInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setPerserveInfo(info);
                }
            }).start();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.i("lwjtag", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        // Reset when the page becomes visible again, so returning from the camera or picker
        // re-enables autosave on the next stop.
        isRelease = false;
        Log.i("lwjtag", "onStart");
        super.onStart();
    }

    @Override
    public void onClose() {
        // Matches the addListener call in initialize, so the event source no longer holds this
        // page.
        if (mOnEventListener != null) {
            Event.removeListener(mOnEventListener);
        }
        if (gaosiBitmap != null) {
            gaosiBitmap.recycle();
            gaosiBitmap = null;
        }
       // Drops any runnables still posted from initData or preserveData, so they do not touch the
       // page after it closes.
       mHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    /**
     * One photo cell in the grid. mPath is the source file that is shown and uploaded, and
     * cachePath is what drafts store and what the picker gets as preselected.
     */
    private class PhotoItem extends FrameLayout {
        private String mPath;
        private String mUrl;
        private ImageView photo;
        private ImageView delete;
        private String cachePath;

        public PhotoItem(Context context) {
            super(context);
            initialize(context);
        }

        public PhotoItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public PhotoItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize(context);
        }

        public void initialize(Context context) {
            FrameLayout contant = new FrameLayout(context);
            contant.setPadding(0, 0, Utils.getRealPixel2(5), Utils.getRealPixel2(5));
            ViewGroup.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
            contant.setLayoutParams(fl_lp);
            addView(contant);
            photo = new ImageView(context);
            photo.setBackgroundColor(Color.GRAY);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel2(92), Utils.getRealPixel2(92));
            fl_lp1.gravity = Gravity.CENTER;
            photo.setLayoutParams(fl_lp1);
            contant.addView(photo);
            delete = new ImageView(context);
            // The delete icon starts hidden (GONE). Removal in the shown code goes through
            // deleteImage, called by the event listener and deleLayoutImage.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageLayout.removeView(PhotoItem.this);
                    if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
                        llayout1.setVisibility(View.GONE);
                    } else {
                        llayout1.setVisibility(View.VISIBLE);
                        if (mImageLayout.getChildCount() > 1) {
                            btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                        } else {// 照片暂时为0张
                            btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                        }
                    }
                }
            });
            delete.setVisibility(View.GONE);
            delete.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
            FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
            fl_lp2.gravity = Gravity.TOP | Gravity.RIGHT;
            delete.setLayoutParams(fl_lp2);
            contant.addView(delete);

        }

        /**
         * Removes this cell and refreshes the add tile. changBtn is false when deleLayoutImage
         * removes cells in a batch, so the post button is refreshed once at the end instead of
         * once per cell.
         */
        public void deleteImage(boolean changBtn) {
            mImageLayout.removeView(PhotoItem.this);
            if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
                llayout1.setVisibility(View.GONE);
            } else {
                llayout1.setVisibility(View.VISIBLE);
                if (mImageLayout.getChildCount() > 1) {
                    btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                } else {// 照片暂时为0张
                    btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                }
            }
            if (changBtn) {
                updatePostBtn();
            }
        }

        /**
         * Stores both paths and shows a downsampled bitmap decoded from the source path. A tap
         * opens the image browser over every photo path in grid order.
         */
        public void setImagePath(String path, int itemIndex, String cacheImgPath) {
            mPath = path;
            cachePath = cacheImgPath;
            photo.setImageBitmap(Utils.decodeFile(mPath, Utils.getRealPixel2(200)));
            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the browser opens, so the page's onStop does not autosave
                    // meanwhile.
                    isRelease = true;
                    Utils.hideInput(AppContext.activity());
                    ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
                    ArrayList<String> images = new ArrayList<String>();
                    imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
                    int len = mImageLayout.getChildCount();
                    int imageItemIndex = 0;
                    for (int i = 0; i < len; i++) {
                        View item = mImageLayout.getChildAt(i);
                        if (item != null && item instanceof PhotoItem) {
                            images.add(((PhotoItem) item).mPath);
                        }
                        // Photo cells occupy indices 0 to n-1 ahead of the add tile, so this child
                        // index is also the position of this photo in the images list.
                        if (item == PhotoItem.this) {
                            imageItemIndex = i;
                        }
                    }
                    int leng = images.size();
                    String[] str = new String[leng];
                    for (int j = 0; j < leng; j++) {
                        str[j] = images.get(j);
                    }
                    imageBrowser.setImages(str, imageItemIndex);
                    imageBrowser.setDialogText("确认要删除这张照片");
                    AppContext.popup(imageBrowser);
                }
            });

        }

        /**
         * Keeps the URL and loads the image through the page's shared DnImg at the 130-pixel size.
         * The bitmap is set only when the download finishes, and progress is ignored.
         */
        public void setImageUrl(String url) {
            mUrl = url;
            mDnImg.dnImg(url, Utils.getRealPixel2(130), new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    photo.setImageBitmap(bmp);
                }
            });
        }

    }
}

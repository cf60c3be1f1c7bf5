/*
 * Shows and edits a circle's profile: a cover banner, an avatar, and tappable rows for name, type
 * and summary, filled from the CircleInfo.CirclePageInfo passed to getParams. Name, type and
 * summary edits open sub-pages laid over this view. Their results come back through the Event
 * listener, which updates circleInfo and notifies an OnCompleModifyListener. Avatar and cover
 * changes run as a chain: openCameraAndPhoto, then the camera or the picker, then clipPhoto, then
 * upLoadCircleIcon on a worker thread, then updateCircle on another worker thread, then setReuslt
 * on the handler's thread. circlePath is shared state carried through that chain. The click
 * handler reads circleInfo for the three rows, so getParams is expected to run before they are
 * tapped.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 修改圈子资料页
 */

public class ModifyCircle extends BasePage {
    /**
     * -2 and -1 are the values Android uses for WRAP_CONTENT and MATCH_PARENT, so these serve as
     * layout sizes below.
     */
    private static final int WC = -2;
    private static final int MP = -1;

    /**
     * Tells which image an edit targets: 1 is the avatar shown in cover, 2 is the banner shown in
     * bgImageView. openCamera reuses the same numbers as activity request codes, and
     * onActivityResult_2 matches on them.
     */
    private static final int ICON_ONCLICK = 1;
    private static final int COVER_ONCLICK = 2;

    /**
     * Data the page shows. getParams sets it, and the event listener changes name_edit, tag_edit,
     * circleName, tag and summary in place when a sub-page reports a change.
     */
    private CircleInfo.CirclePageInfo circleInfo;

    private ImageView cover;
    private TextView mCircleName;
    private TextView mCircleMaster;
    private TextView name;
    private TextView type;
    private ImageView bgImageView;

    private RelativeLayout nameLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout decriLayout;

    /**
     * DnImg downloader that loadImage uses for both network images.
     */
    private DnImg dnImg;
    /**
     * Sub-pages created on each tap of a row and added as full-size children. Event handling and
     * onBack use these fields to close them.
     */
    private ModifyCircleName modifyCircleName;
    private EditDescriPage mEditDescirPage;
    private SelectCircleTag mCircletag;

    /**
     * Scratch layout params reassigned before each addView, so every child gets its own instance.
     * The click handler also reuses rParams for the sub-pages.
     */
    private LinearLayout.LayoutParams lParams;
    private RelativeLayout.LayoutParams rParams;

    private ImageView coverIcon;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Progress dialog shown only while an upload runs. mHandler posts worker-thread results back
     * to the thread that built the page, so views are only touched there.
     */
    private ProgressDialog mDialog;
    private Handler mHandler = new Handler();
    /**
     * URLs returned by a successful upload. updateCircle's worker thread reads them from these
     * fields when building the request.
     */
    private String mCircleIconUrl;
    private String mCircleCoverUrl;
    private LinearLayout mLayout;

    private LinearLayout mCircleIconLayout;

    private LinearLayout mCircleMasterContainer;

    private ImageView mBack;

    private OnCompleModifyListener mOnCompleModifyListener;

    /**
     * Camera output path set by openCamera and read by onActivityResult_2. After a successful
     * upload it is replaced by the clipped file's path, which setReuslt decodes to show the new
     * image locally.
     */
    private String circlePath;

    /**
     * Blurred screenshot used as the background of the camera/photo chooser. It is made on first
     * use, reused afterwards, and recycled in onClose.
     */
    private Bitmap gaosiBitmap = null;

    /**
     * Each constructor hands off to initlize, so the page is built the same way however it is
     * inflated.
     */
    public ModifyCircle(Context context) {
        super(context);
        initlize(context);
    }

    public ModifyCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initlize(context);
    }

    public ModifyCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initlize(context);
    }

    /**
     * Builds the progress dialog and the view tree, creates the downloader, then registers the
     * event listener. The listener stays registered until onClose removes it.
     */
    private void initlize(Context context) {

        setBackgroundColor(0xfff0f0f0);
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");
        initView(context);
        dnImg = new DnImg();
        Event.addListener(mEventListenr);
    }

    /**
     * mLayout stacks the cover area, the title block and the three-row list vertically. The avatar
     * container and its upload badge are added to this page directly, not to mLayout, so they can
     * float over the seam between the cover and the title block.
     */
    private void initView(Context context) {//初始化每个控件
        setBackgroundColor(0xfff0f0f0);
        rParams = new RelativeLayout.LayoutParams(MP, MP);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout, rParams);

        //封面布局*******************
        lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(384));
        // Cover area is 384 scaled pixels high. clipPhoto crops cover images to that same height,
        // so the crop matches what is shown here.
        RelativeLayout coverLayout = new RelativeLayout(context);
        mLayout.addView(coverLayout, lParams);

        //背景图片
        rParams = new RelativeLayout.LayoutParams(MP, MP);
        bgImageView = new ImageView(context);
        bgImageView.setBackgroundColor(0xff707070);
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverLayout.addView(bgImageView, rParams);

        //中间透明的蒙板
        rParams = new RelativeLayout.LayoutParams(MP, MP);
        ImageView bg = new ImageView(context);
        bg.setBackgroundColor(0x80000000);
        coverLayout.addView(bg, rParams);

        //返回按钮
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBack = new ImageView(context);
        mBack.setImageResource(R.drawable.back_btn_img_selector);
        mBack.setOnClickListener(mListener);
        coverLayout.addView(mBack, rParams);

        //修改资料文字
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rParams.topMargin = Utils.getRealPixel2(20);
        TextView title = new TextView(context);
        title.setText("修改资料");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        coverLayout.addView(title, rParams);

        //添加封面文字********
        mCircleIconLayout = new LinearLayout(context);
        mCircleIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        mCircleIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        mCircleIconLayout.setOnClickListener(mListener);
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverLayout.addView(mCircleIconLayout, rParams);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.create_circle_icon_selector);
        mCircleIconLayout.addView(view, lp);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(WC, WC);
        lp1.leftMargin = Utils.getRealPixel2(16);
        TextView textView = new TextView(context);
        textView.setText("圈子封面");
        textView.setTextColor(getResources().getColorStateList(R.color.textview_white_selector5));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mCircleIconLayout.addView(textView, lp1);
        //****************************************

        //圈子名字布局*******************
        mCircleMasterContainer = new LinearLayout(context);
        mCircleMasterContainer.setOrientation(LinearLayout.VERTICAL);
        lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(180));
        mCircleMasterContainer.setBackgroundColor(Color.WHITE);
        mCircleMasterContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mLayout.addView(mCircleMasterContainer, lParams);

        //圈子名字
        mCircleName = new TextView(context);
        lParams = new LinearLayout.LayoutParams(WC, WC);
        lParams.topMargin = Utils.getRealPixel(80);
        mCircleName.setTextColor(0xff000000);
        mCircleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        TextPaint tp = mCircleName.getPaint();
        tp.setFakeBoldText(true);
        mCircleMasterContainer.addView(mCircleName, lParams);

        mCircleMaster = new TextView(context);
        lParams = new LinearLayout.LayoutParams(WC, WC);
        lParams.topMargin = Utils.getRealPixel(12);
        mCircleMaster.setTextColor(0xff6d6d6d);
        mCircleMaster.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        mCircleMasterContainer.addView(mCircleMaster, lParams);
        //****************************************

        //文字列表的布局
        lParams = new LinearLayout.LayoutParams(MP, WC);
        lParams.topMargin = Utils.getRealPixel2(20);
        LinearLayout myLayout = new LinearLayout(context);
        myLayout.setOrientation(LinearLayout.VERTICAL);
        myLayout.setBackgroundColor(Color.WHITE);
        mLayout.addView(myLayout, lParams);

        // Name row. A tap opens ModifyCircleName, or shows a toast when renaming is no longer
        // allowed.
        lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(88));
        nameLayout = new RelativeLayout(context);
        nameLayout.setOnClickListener(mListener);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);

        nameLayout.setBackgroundResource(R.drawable.circle_hot_item_selector);
        myLayout.addView(nameLayout, lParams);

        //圈子名称文字
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParams.leftMargin = Utils.getRealPixel(30);
        TextView tv = new TextView(context);
        tv.setText("圈子名称");
        ColorStateList stateList=getResources().getColorStateList(R.color.textview_333333_selector5);
        tv.setTextColor(stateList);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameLayout.addView(tv, rParams);
        //************************

        //圈子名
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.rightMargin = Utils.getRealPixel2(20);
        LinearLayout nLayout = new LinearLayout(context);
        nLayout.setOrientation(LinearLayout.HORIZONTAL);
        nLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameLayout.addView(nLayout, rParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        name = new TextView(context);
        // Placeholder text that setData replaces only when circleInfo.circleName is non-null.
        name.setText("一起来摄影");
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.setTextColor(0xff999999);
        nLayout.addView(name, lParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        lParams.leftMargin = Utils.getRealPixel2(20);
        iv1 = new ImageView(context);
        iv1.setImageResource(R.drawable.mypage_right_icon);
        nLayout.addView(iv1, lParams);
        //**************************
        lParams = new LinearLayout.LayoutParams(MP, 1);
        lParams.leftMargin = Utils.getRealPixel2(30);
        View line1 = new View(context);
        line1.setBackgroundColor(0xffEDEDED);
        myLayout.addView(line1, lParams);


        // Type row, built the same way as the name row. A tap opens SelectCircleTag when tag_edit
        // allows it.
        lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(88));
        typeLayout = new RelativeLayout(context);
        typeLayout.setOnClickListener(mListener);
        typeLayout.setGravity(Gravity.CENTER_VERTICAL);
        typeLayout.setBackgroundResource(R.drawable.circle_hot_item_selector);
        myLayout.addView(typeLayout, lParams);

        // 圈子类型文字
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParams.leftMargin = Utils.getRealPixel2(30);
        TextView tv1 = new TextView(context);
        tv1.setText("圈子类型");
        stateList=getResources().getColorStateList(R.color.textview_333333_selector5);
        tv1.setTextColor(stateList);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        typeLayout.addView(tv1, rParams);

        //圈子类型
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.rightMargin = Utils.getRealPixel2(20);
        LinearLayout tLayout = new LinearLayout(context);
        tLayout.setOrientation(LinearLayout.HORIZONTAL);
        tLayout.setGravity(Gravity.CENTER_VERTICAL);
        typeLayout.addView(tLayout, rParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        type = new TextView(context);
        type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        type.setTextColor(0xff999999);
        tLayout.addView(type, lParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        lParams.leftMargin = Utils.getRealPixel2(20);
        iv2 = new ImageView(context);
        iv2.setImageResource(R.drawable.mypage_right_icon);
        tLayout.addView(iv2, lParams);
        //**************************
        lParams = new LinearLayout.LayoutParams(MP, 1);
        lParams.leftMargin = Utils.getRealPixel2(30);
        View line2 = new View(context);
        line2.setBackgroundColor(0xffEDEDED);
        myLayout.addView(line2, lParams);
        //*******************

        lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(88));
        decriLayout = new RelativeLayout(context);
        decriLayout.setOnClickListener(mListener);
        decriLayout.setGravity(Gravity.CENTER_VERTICAL);
        decriLayout.setBackgroundResource(R.drawable.circle_hot_item_selector);
        myLayout.addView(decriLayout, lParams);

        //圈子简介文字
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParams.leftMargin = Utils.getRealPixel2(30);
        TextView tv2 = new TextView(context);
        tv2.setText("圈子简介");
        stateList=getResources().getColorStateList(R.color.textview_333333_selector5);
        tv2.setTextColor(stateList);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        decriLayout.addView(tv2, rParams);

        //描述
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.rightMargin = Utils.getRealPixel2(20);
        LinearLayout tLayout1 = new LinearLayout(context);
        tLayout1.setOrientation(LinearLayout.HORIZONTAL);
        tLayout1.setGravity(Gravity.CENTER_VERTICAL);
        decriLayout.addView(tLayout1, rParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        TextView descri = new TextView(context);
        descri.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descri.setTextColor(0xff999999);
        tLayout1.addView(descri, lParams);

        lParams = new LinearLayout.LayoutParams(WC, WC);
        lParams.leftMargin = Utils.getRealPixel2(20);
        iv3 = new ImageView(context);
        iv3.setImageResource(R.drawable.mypage_right_icon);
        tLayout1.addView(iv3, lParams);
        //**************************

        //圈子头像
        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rParams.topMargin = Utils.getRealPixel(300);
        RelativeLayout fLayout = new RelativeLayout(context);
        // An id is needed so the upload badge, a sibling in this RelativeLayout, can align to the
        // container with ALIGN_BOTTOM and ALIGN_RIGHT.
        fLayout.setId(R.id.circle_page_modify_circle_flayout_id);

        addView(fLayout, rParams);

        // Avatar is 136 scaled pixels square. The 4-pixel padding lets the circle_cover_bg
        // background show as a frame around the image.
        rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(136), Utils.getRealPixel2(136));
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundResource(R.drawable.circle_cover_bg);
        cover.setOnClickListener(mListener);

        cover.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
        fLayout.addView(cover, rParams);

        rParams = new RelativeLayout.LayoutParams(WC, WC);
        rParams.addRule(RelativeLayout.ALIGN_BOTTOM, fLayout.getId());
        rParams.addRule(RelativeLayout.ALIGN_RIGHT, fLayout.getId());
        // Negative margins push the badge 25 scaled pixels past the avatar's bottom-right corner
        // so it overhangs the edge.
        rParams.rightMargin = -Utils.getRealPixel2(25);
        rParams.bottomMargin = -Utils.getRealPixel2(25);
        coverIcon = new ImageView(context);
        coverIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverIcon.setImageResource(R.drawable.circle_upload_icon_selector);
        coverIcon.setOnClickListener(mListener);
        addView(coverIcon, rParams);
    }

    /**
     * Picks the action by checking which view was clicked. Views not listed here are ignored.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves the page through AppContext rather than onBack, so any open sub-page is not
            // closed first.
            if (v == mBack) {
                AppContext.back();
            } else if (v == nameLayout) {
                //圈子名字修改
                if (circleInfo.name_edit == 1) {
                    rParams = new RelativeLayout.LayoutParams(MP, MP);
                    modifyCircleName = new ModifyCircleName(getContext());
                    modifyCircleName.setCircleId(circleInfo.circle_page_id, circleInfo.circleName);
                    TranslateAnimation animation = Utils.doInAnimation();
                    modifyCircleName.startAnimation(animation);
                    addView(modifyCircleName, rParams);
                } else if (circleInfo.name_edit == 0) {
                    DialogUtils.showToast(getContext(), "您已修改过一次名称，不能再次修改了", Toast.LENGTH_SHORT, 0);
                    iv1.setVisibility(INVISIBLE);
                }

            } else if (v == typeLayout) {
                // Same one-time rule as the name row, applied to tag_edit. SelectCircleTag is
                // given the current qtag_id.
                if (circleInfo.tag_edit == 1) {
                    rParams = new RelativeLayout.LayoutParams(MP, MP);
                    mCircletag = new SelectCircleTag(getContext());
                    mCircletag.setCircleId(circleInfo.circle_page_id, circleInfo.qtag_id);
                    addView(mCircletag, rParams);

                    TranslateAnimation animation = Utils.doInAnimation();
                    mCircletag.startAnimation(animation);
                } else if (circleInfo.tag_edit == 0) {
                    DialogUtils.showToast(getContext(), "您已修改过一次类型，不能再次修改了", Toast.LENGTH_SHORT, 0);
                    iv2.setVisibility(INVISIBLE);
                }

            } else if (v == decriLayout) {
                // Opens the summary editor with the current summary and records a usage-count
                // event on each open.
                rParams = new RelativeLayout.LayoutParams(MP, MP);
                mEditDescirPage = new EditDescriPage(getContext());
                mEditDescirPage.setParams(circleInfo.circle_page_id, circleInfo.summary);
                TranslateAnimation animation = Utils.doInAnimation();
                mEditDescirPage.startAnimation(animation);
                addView(mEditDescirPage, rParams);

                TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子简介修改);
            } else if (v == cover || v == coverIcon) {//圈子头像修改
                openCameraAndPhoto(ICON_ONCLICK);
            } else if (v == mCircleIconLayout) {
                openCameraAndPhoto(COVER_ONCLICK);//圈子封面修改
            }
        }
    };

    /**
     * Fills the views from circleInfo. Null fields leave the current text, so a null circleName
     * keeps the placeholder in the name row. Does nothing if getParams passed null.
     */
    private void setData() {
        if (circleInfo != null) {
            if (circleInfo.circleName != null) {
                name.setText(circleInfo.circleName);
                mCircleName.setText(circleInfo.circleName);
            }
            if (circleInfo.tag != null) {
                type.setText(circleInfo.tag);
            }
            if (circleInfo.createrInfo != null && circleInfo.createrInfo.name != null) {
                mCircleMaster.setText("圈主：" + circleInfo.createrInfo.name);
            }

            // Avatar is requested at 200 scaled pixels and the banner at 500.
            loadImage(cover, circleInfo.circle_img_path, 200);
            loadImage(bgImageView, circleInfo.cover_img_url, 500);
        }
    }


    /**
     * Starts a download of loadUrl when it is non-empty. The callback sets the bitmap only if it
     * is non-null and belongs to the URL that was asked for. Every call also requests
     * circleInfo.cover_img_url at size 200 for bgImageView when it is non-null, so circleInfo must
     * be set before this runs.
     */
    private void loadImage(final ImageView icon, final String loadUrl, int bmpSize) {
        if (!TextUtils.isEmpty(loadUrl)) {
            dnImg.dnImg(loadUrl, Utils.getRealPixel2(bmpSize), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int received, int total) {
                }

                @Override
                public void onFinish(String url, String imgPath, Bitmap bmp) {
                    if (bmp != null) {
                        // Compares against the URL captured for this call, so a callback for a
                        // different URL does not change this view.
                        if (url.equals(loadUrl)) {
                            icon.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
        if (circleInfo.cover_img_url != null) {
            dnImg.dnImg(circleInfo.cover_img_url, Utils.getRealPixel2(200), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int received, int total) {
                }

                @Override
                public void onFinish(String url, String imgPath, Bitmap bmp) {
                    if (bmp != null) {
                        if (url.equals(circleInfo.cover_img_url)) {
                            bgImageView.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard and pops up a chooser offering the camera or the photo library for the
     * image chosen by onClickId. The chooser closes itself only after the next step has started. A
     * denied camera permission leaves it open.
     */
    private void openCameraAndPhoto(final int onClickId) {
        Utils.hideInput(AppContext.activity());

        final PublishEntryPage mEntry = new PublishEntryPage(getContext());

        mEntry.useBeautyCamera(false);
        // Takes the screenshot with a white tint of alpha 0xdb only once, so later chooser pop-ups
        // reuse the first capture.
        if (gaosiBitmap == null) {
            gaosiBitmap = Utils.takeFakeGlassScreenShot(ModifyCircle.this, 0xdbffffff);
        }
        mEntry.setGaoSiBgk(gaosiBitmap);
        mEntry.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
            @Override
            public void clickCamera() {
                // With the CAMERA permission already granted, the camera opens at once. Otherwise
                // it opens only from the onAllow callback of the permission request.
                boolean hasPermisstion = PermissionUtil.with(AppContext.activity()).has(Manifest.permission.CAMERA);
                if (hasPermisstion) {
                    openCamera(onClickId);
                    AppContext.close(mEntry);
                } else {
                    AppContext.requestPermission(new String[]{Manifest.permission.CAMERA.toString()}, new OnPermissionResult() {
                        @Override
                        public void onAllow() {
                            openCamera(onClickId);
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
                openPickerPage(onClickId);
                AppContext.close(mEntry);
            }

            @Override
            public void clickBeautyCamera() {

            }
        });
        AppContext.popup(mEntry);
    }


    /**
     * Opens the photo picker. Only the first chosen path is used, and it goes to clipping only if
     * the file exists and has a non-zero length. An empty or null selection shows an error toast.
     */
    private void openPickerPage(final int onclickId) {

        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setMode(0);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {

            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] paths) {
                // The picker is closed before the selection is checked, so it closes on both the
                // success and the error paths.
                AppContext.close(page);
                //选择图片的回调
                if (paths == null || paths.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常!", Toast.LENGTH_SHORT, 0);
                    return;
                }
                File file = new File(paths[0]);
                if (file.exists() && file.length() != 0) {
                    clipPhoto(paths[0], onclickId);
                } else {

                    DialogUtils.showToast(getContext(), "无法加载此图!", Toast.LENGTH_SHORT, 0);
                }
            }
        });
        AppContext.popupAnim(page, 3);
    }

    /**
     * Sends a camera capture intent that writes to a new file in the app's cache folder on
     * external storage. The folder is created if it is missing.
     */
    private void openCamera(final int onclickId) {
        File f = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!f.exists()) {
            f.mkdirs();
        }
        // A yyyyMMddHHmmss timestamp gives one name per second. A second shot in the same second
        // reuses the name, so the old file is deleted first.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());
        circlePath = f + File.separator + strDate + ".img";

        File temp = new File(circlePath);
        if (temp.exists()) {
            temp.delete();
        }

        // A file Uri in EXTRA_OUTPUT makes the camera save the full image to circlePath. The
        // result intent is therefore ignored in onActivityResult_2.
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);

        // The request code equals onclickId (1 or 2), which is how the result is routed back. The
        // cast needs the page's context to be an Activity.
        if (onclickId == ICON_ONCLICK) {
            ((Activity) getContext()).startActivityForResult(i, 1);
        } else if (onclickId == COVER_ONCLICK) {
            ((Activity) getContext()).startActivityForResult(i, 2);
        }

    }

    /**
     * Sends the camera image at circlePath to clipping for the target named by the request code,
     * but only on RESULT_OK. Returns true for every request code, including ones this page did not
     * start.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(circlePath)) {
                clipPhoto(circlePath, ICON_ONCLICK);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(circlePath)) {
                clipPhoto(circlePath, COVER_ONCLICK);
            }
        }
        return true;
    }

    /**
     * Loads the image-clip page through PageLoader and configures it by method name. The avatar
     * uses the one-argument setData. The banner passes screen width by 384 scaled pixels so the
     * crop matches the cover area. Any exception is printed and the flow stops with no message to
     * the user.
     */
    private void clipPhoto(final String paths, final int onClickId) {
        try {
            final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());

            loadPage.callMethod("hideModeIcon");
            if (onClickId == ICON_ONCLICK) {
                loadPage.callMethod("setData", paths);
            } else if (onClickId == COVER_ONCLICK) {
                loadPage.callMethod("setData", paths, Utils.getScreenW(), Utils.getRealPixel(384));
            }
            // When clipping finishes, the clipped file, not the original photo, is uploaded.
            loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {


                @Override
                public void onClipComplete(String filePath, int width, int hight) {
                    upLoadCircleIcon(filePath, onClickId);
                }
            });
            AppContext.popup(loadPage, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the progress dialog, uploads the file on a new thread, then posts the result to
     * mHandler. On code 0 it keeps the local path and the returned URL, records a usage count and
     * calls updateCircle. A non-zero code shows the server's msg, and a null result shows a
     * network error.
     */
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
                        if (result != null) {
                            if (result.code == 0) {
                                if (onClickId == ICON_ONCLICK) {

                                    TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子头像修改);

                                    // Storing the clipped file's path here lets setReuslt show the
                                    // new image from disk instead of downloading it.
                                    circlePath = path;
                                    mCircleIconUrl = result.portfolioUrl;
                                    updateCircle(mCircleIconUrl, ICON_ONCLICK);
                                } else if (onClickId == COVER_ONCLICK) {
                                    TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子封面修改);

                                    circlePath = path;
                                    mCircleCoverUrl = result.portfolioUrl;
                                    updateCircle(mCircleCoverUrl, COVER_ONCLICK);
                                }
                            } else {
                                DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
                            }
                        } else {
                            DialogUtils.showToast(getContext(), "网络错误", Toast.LENGTH_SHORT, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the circle-modify request on a worker thread with user_id, quan_id and either
     * quan_icon or cover_img_url depending on code. The URL is read from the field, not from the
     * url argument. If building the JSON fails, the error is printed and whatever was put is still
     * sent.
     */
    private void updateCircle(final String url, final int code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("quan_id", circleInfo.circle_page_id);
                    if (code == ICON_ONCLICK) {
                        postJson.put("quan_icon", mCircleIconUrl);
                    } else if (code == COVER_ONCLICK) {
                        postJson.put("cover_img_url", mCircleCoverUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.modifyCircle(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result handling is posted to mHandler because setReuslt changes views
                        // and shows toasts.
                        setReuslt(info, code);
                    }
                });
            }
        }).start();
    }

    /**
     * On code 0, decodes the local file at circlePath into the avatar or banner view. It then
     * broadcasts MODIFY_CIRCLE_ICON or MODIFY_CIRCLE_COVER with that path so other listeners can
     * react. A non-zero code shows the server message, and a null info shows a network error.
     */
    private void setReuslt(CircleInfo.YONSuccessInfo info, int code) {
        if (info != null) {
            if (info.code == 0) {
                if (code == ICON_ONCLICK) {
                    if (circlePath != null) {
                        Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), circlePath, 0, -1, -1, -1);
                        cover.setImageBitmap(bm);
                    }
                    Event.sendEvent(EventId.MODIFY_CIRCLE_ICON, circlePath);
                    DialogUtils.showToast(getContext(), "更改圈子头像成功", Toast.LENGTH_SHORT, 1);
                } else if (code == COVER_ONCLICK) {
                    if (circlePath != null) {
                        Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), circlePath, 0, -1, -1, -1);
                        bgImageView.setImageBitmap(bm);
                    }
                    Event.sendEvent(EventId.MODIFY_CIRCLE_COVER, circlePath);
                    DialogUtils.showToast(getContext(), "更改圈子封面成功", Toast.LENGTH_SHORT, 1);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, Toast.LENGTH_SHORT, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "网络错误", Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * Handles the three events the sub-pages send when they finish. Each branch expects params[0]
     * to be a String and trims it. A valid value updates circleInfo, the visible text and the
     * listener. The sub-page is then closed, and removed with a slide-out only if it is still
     * visible.
     */
    private Event.OnEventListener mEventListenr = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {

            if (event == EventId.MODIFY_CIRCLE_NAME) {
                String nameStr = (String) params[0];
                nameStr = nameStr.trim();
                if (nameStr != null && nameStr.length() > 0 && circleInfo != null) {
                    // Setting name_edit to 0 makes the next tap on the name row show the
                    // already-renamed toast instead of the editor.
                    circleInfo.name_edit = 0;
                    circleInfo.circleName = nameStr;
                    name.setText(nameStr);
                    mCircleName.setText(nameStr);
                    if (mOnCompleModifyListener != null) {
                        mOnCompleModifyListener.compleUpdateName(nameStr);
                    }
                }

                if (modifyCircleName != null) {
                    modifyCircleName.onClose();
                    if (modifyCircleName.getVisibility() == View.VISIBLE) {
                        TranslateAnimation animation = Utils.doOutAnimation();
                        modifyCircleName.startAnimation(animation);
                        modifyCircleName.setVisibility(GONE);
                        removeView(modifyCircleName);
                    }
                }
            }

            if (event == EventId.MODIFY_CIRCLE_TPYE) {
                String tagName = (String) params[0];
                tagName = tagName.trim();
                // A tag that is empty after trimming is ignored, though the sub-page is still
                // closed below.
                if (tagName != null && tagName.length() > 0 && circleInfo != null) {
                    circleInfo.tag_edit = 0;
                    circleInfo.tag = tagName;
                    type.setText(tagName);
                    if (mOnCompleModifyListener != null) {
                        mOnCompleModifyListener.compleUpdateTag(tagName);
                    }
                }
                if (mCircletag != null) {
                    mCircletag.onClose();
                    if (mCircletag.getVisibility() == View.VISIBLE) {
                        TranslateAnimation animation = Utils.doOutAnimation();
                        mCircletag.startAnimation(animation);
                        mCircletag.setVisibility(GONE);
                        removeView(mCircletag);
                    }
                }
            }

            if (event == EventId.REFRESH_CIRCLE_SUMMARY) {
                String summery = (String) params[0];
                summery = summery.trim();
                // Unlike name and tag, an empty summary is accepted, because there is no length
                // check.
                if (summery != null && circleInfo != null) {
                    circleInfo.summary = summery;
                    if (mOnCompleModifyListener != null) {
                        mOnCompleModifyListener.compleUpdateSummary(summery);
                    }
                }

                if (mEditDescirPage != null) {
                    mEditDescirPage.onClose();
                    if (mEditDescirPage.getVisibility() == View.VISIBLE) {
                        TranslateAnimation animation = Utils.doOutAnimation();
                        mEditDescirPage.startAnimation(animation);
                        mEditDescirPage.setVisibility(GONE);
                        removeView(mEditDescirPage);
                    }
                }
            }
        }
    };

    /**
     * Entry point for the data. Stores the object and fills the views.
     */
    public void getParams(CircleInfo.CirclePageInfo info) {
        circleInfo = info;
        setData();
    }

    /**
     * Closes open sub-pages one at a time in the order name, type, summary. The first visible one
     * is animated out and removed, and true is returned. Each non-null sub-page checked has
     * onClose called even if it is hidden. With none visible, the back press goes to BasePage.
     */
    @Override
    public boolean onBack() {
        boolean ret = false;
        Utils.hideInput(AppContext.activity());
        if (modifyCircleName != null) {
            modifyCircleName.onClose();
            if (modifyCircleName.getVisibility() == View.VISIBLE) {
                ret = true;
                TranslateAnimation animation = Utils.doOutAnimation();
                modifyCircleName.startAnimation(animation);
                modifyCircleName.setVisibility(GONE);
                removeView(modifyCircleName);
                return ret;
            }
        }
        if (mCircletag != null) {
            mCircletag.onClose();
            if (mCircletag.getVisibility() == View.VISIBLE) {
                ret = true;
                TranslateAnimation animation = Utils.doOutAnimation();
                mCircletag.startAnimation(animation);
                mCircletag.setVisibility(GONE);
                removeView(mCircletag);
                return ret;
            }
        }
        if (mEditDescirPage != null) {
            mEditDescirPage.onClose();
            if (mEditDescirPage.getVisibility() == View.VISIBLE) {
                ret = true;
                TranslateAnimation animation = Utils.doOutAnimation();
                mEditDescirPage.startAnimation(animation);
                mEditDescirPage.setVisibility(GONE);
                removeView(mEditDescirPage);
                return ret;
            }
        }
        ret = super.onBack();
        return ret;
    }

    public void setOnCompleModifyListener(OnCompleModifyListener l) {
        mOnCompleModifyListener = l;
    }

    /**
     * Unregisters the event listener, recycles the screenshot, and drops pending mHandler posts so
     * a late upload or modify result does not touch this page's views. It then calls onStart on
     * the page PageLoader returns for PAGE_CIRCLE_INFOMATION.
     */
    @Override
    public void onClose() {
        if (mEventListenr != null) {
            Event.removeListener(mEventListenr);
        }
        if (gaosiBitmap != null) {
            gaosiBitmap.recycle();
            gaosiBitmap = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_INFOMATION, getContext());
        loadPage.onStart();
        super.onClose();
    }


    /**
     * Callbacks fired after a name, tag or summary change is accepted, each receiving the trimmed
     * new value.
     */
    public interface OnCompleModifyListener {
        void compleUpdateName(String name);

        void compleUpdateTag(String tag);

        void compleUpdateSummary(String summary);

    }
}

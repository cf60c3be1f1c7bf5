/*
 * Builds the profile-editing page: a scrolling header with the avatar, a blurred backdrop and a
 * four-column photo grid, above rows for nickname, sex, a value derived from month and day,
 * birthday, city, signature and two tag groups. User data and tags are fetched on plain threads
 * and applied through mHandler. Edits made on child pages come back through mEventListener, which
 * updates both the visible row and myInfo. A picked or captured image goes through the clip page
 * and then a chain of AsyncTasks, chosen by a request code that separates avatar from album. The
 * list data drives the grid, and the album tasks change it and notify the adapter. Back navigation
 * reports isChanged and isImageChanged as refresh events, and onClose releases the cached bitmap,
 * the grid loader and the event listener.
 */
package com.velrivex.common.mypage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.circle.ImageBrowserNoTitle;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.mypage.AlbumGridViewAdapter.AlbumView1;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.AliyunUploadPhotoResultInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.PageDataInfo.UploadAlbumData;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.PickerDatePage;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.RoundedImageView;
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
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditUserInfoPage2 extends BasePage implements View.OnClickListener {

    /**
     * Tile states stored in UploadAlbumData.type. The grid click handler acts on NORMAL (browse or
     * delete), FAIL (retry or remove) and ADD (pick a new image). UPLOAD tiles have no case there,
     * so taps on them are ignored while their upload runs.
     */
    public static final int ALBUM_NORMAL = 5;
    public static final int ALBUM_UPLOAD = 6;
    public static final int ALBUM_FAIL = 7;
    public static final int ALBUM_ADD = 8;
    public static final int ALBUM_NOTHING = 9;

    private FrameLayout avatarlayout;
    private RoundedImageView ivPicture;                                                /*头像*/
    private ImageView ivUploadAvatarIcon;

    private TextView btnCamera, btnAlbum, btnCancel, btnBeautyCamera;
    private LinearLayout buttomlayout;
    private LinearLayout dialoglayout;
    /**
     * A single fixed capture path shared by openCamera, openBeautifyCamera and onActivityResult_2.
     * The camera intent writes here, and the result handler only goes on when this file exists.
     */
    private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.img";
    /**
     * Set by selectIconImage (true) and selectImage (false). The in-page camera and album buttons
     * read it to choose between the avatar and album request codes.
     */
    private boolean isSelectAvatar = true;
    /**
     * Becomes true after a profile field or the birthday is saved. On back it triggers the
     * REFRESH_AFTER_EDIT_USER event with the current nickname and sex text.
     */
    private boolean isChanged = false;
    /**
     * Becomes true when the avatar image reloads or an album image is added or deleted. On back it
     * triggers REFRESH_MYPAGE.
     */
    private boolean isImageChanged = false;
    /**
     * True while the bottom sheet slides. onTouchEvent then consumes touches that reach the page.
     */
    private boolean isAnim = false;

    private LinearLayout dllayout1, dllayout2, dllayout3, dllayout4, dllayout5, dllayout6, dllayout7;
    private LinearLayout starLayout;
    private LinearLayout signlayout;
    private LinearLayout mtagLayout;
    private ImageView btnBack;                                                    /*返回按钮*/
    private TextView tvNickName, tvSex, tvCity, tvBirthDay, tvSign, starTV, tvImCount, tvILikeCount;/*个人信息View*/
    private ImageView ivSetName, ivSetSex,  ivSetBirthDay, ivSetCity, ivSetSign, ivSetIm, ivSetILike;                        /*个人信息按钮*/

    private TextView tvLine1, tvLine2, tvLine3, tvLine4, tvLine5, tvLine6;                            /*分隔线View*/
    private LinearLayout hllayout, dllayout;                                      /*HeadView/DetailView布局*/
    private RelativeLayout hrlayout;                                                  /*HeadView布局*/
    private TextView tvCateName, tvCateSex, tvCateBirthDay, tvCateCity, tvCateSign, tvCateIm, tvCateILike;
    String upicon_success_after_reload_auth;
    private LinearLayout mImageLayoutIm, mImageLayoutILike;
    private IMHorizontalLeftAlignView mImHorizontalLayout;
    private LikeHorizontalLeftAlignView mLikeFlowLayout;
    /**
     * Latest tag lists from the server. This is null until the first fetch returns, and stays null
     * if that fetch fails. The tag rows only pass it on to their child pages when it is non-null.
     */
    private PageDataInfo.TagList mTagLists;
    /**
     * Bound to the looper of the thread that constructs the page. The worker threads post their
     * results here so that view updates run back on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The glass-style screenshot is taken once, on the first showBottom, and reused for later
     * sheets. onClose recycles it and clears the reference.
     */
    private Bitmap mGaoSiBG;

    /**
     * Null until setMyInfo or setData delivers a user. onClick, openCamera, openBeautifyCamera and
     * openPickerPage all do nothing while it is null, so no edit can start before data arrives.
     */
    private MyInfo myInfo;
    private ImageView mTitleImageView;
    private FrameLayout mTitleLayout;
    private TextView mTitleText;

    private ScrollView mScrollView;
    private LinearLayout mLinearLayout;

    private DnImg mDnImg = new DnImg();
    private ProgressDialog dialog;
    /**
     * URL returned by UpLoadImageTask. EditUserInfoTask uses it to save and reload the avatar,
     * then empties it once the download finishes.
     */
    private String mUploadAvatar;

    private GridView mGridView;
    private AlbumGridViewAdapter mAlbumGridViewAdapter;
    /**
     * The backing list for the grid. The same list object is handed to AlbumGridViewAdapter, so
     * every change here must be followed by notifyDataSetChanged (or a direct child update) to
     * appear on screen.
     */
    private List<PageDataInfo.UploadAlbumData> data = new ArrayList<>();
    /**
     * The trailing add tile. New uploads are inserted at data.size() - 1 so that they land just
     * before it.
     */
    private PageDataInfo.UploadAlbumData addalbumdata;
    /**
     * The full-screen overlay made by initPupWin. onBack checks its visibility and swallows the
     * back press while it is shown.
     */
    LinearLayout layout;
    /**
     * One listener handles every event the page cares about. Text events carry the new value in
     * params[0]; it is written both to the row and to myInfo.mInfo, so later child pages start
     * from the edited value. Tag events only refetch the lists.
     */
    Event.OnEventListener mEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {
            // Each if is independent rather than else-if. An event matches at most one branch,
            // because every branch compares against a different EventId.
            if (event == EventId.AFTER_EDITSIGN) {
                tvSign.setText((String) params[0]);
                myInfo.mInfo.motto = (String) params[0];
            }

            if (event == EventId.AFTER_EDITNICKNAME) {
                tvNickName.setText((String) params[0]);
                myInfo.mInfo.nickName = (String) params[0];
            }

            if (event == EventId.AFTER_EDITSEX) {
                tvSex.setText((String) params[0]);
                myInfo.mInfo.gender = (String) params[0];
            }

            if (event == EventId.AFTER_EDITCITY) {
                tvCity.setText((String) params[0]);
                myInfo.mInfo.locationName = (String) params[0];
            }

            // Both tag events reload everything from the server instead of patching mTagLists
            // locally.
            if (event == EventId.REFRESH_AFTER_EDIT_TAG) {
                getUserTag();
            }
            if (event == EventId.SEND_TO_MYTAG) {
                getUserTag();
            }
        }
    };

    /**
     * All three constructors funnel into initialize, so the page is built the same way whether it
     * is created in code or inflated.
     */
    public EditUserInfoPage2(Context context) {
        super(context);
        initialize(context);
    }

    public EditUserInfoPage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EditUserInfoPage2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The order matters. Views must exist before initListener wires them, and the listener is
     * registered before the first tag fetch so that no tag event is missed.
     */
    private void initialize(Context context) {
        setBackgroundColor(0xfff5f5f5);
        initView(context);
        initListener(context);
        Event.addListener(mEventListener);
        getUserTag();
        // The flag is compared as a string. Only the exact value "1" shows the in-page
        // external-camera button; any other value hides it.
        if (Configure.getBeautyCameraisUse().equals("1")) {
            btnBeautyCamera.setVisibility(VISIBLE);
        } else {
            btnBeautyCamera.setVisibility(GONE);
        }
    }

    /**
     * Fetches both tag lists for the logged-in user off the main thread. The UI part runs through
     * mHandler. A null result resets both rows to the add-tag prompt, and each list is handled on
     * its own: an empty or null list gets the prompt, and a non-empty list gets chips.
     */
    private void getUserTag() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mTagLists is written from the worker thread and read later by the posted
                // runnable and by the click listeners.
                mTagLists = ReqData.getUserTagNew(Configure.getLoginUid());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch hides both chip areas and shows the prompt text without
                        // bold. The prompt's grey colour is not applied on this path.
                        if (mTagLists == null) {
                            tvImCount.getPaint().setFakeBoldText(false);
                            tvILikeCount.getPaint().setFakeBoldText(false);
                            mImageLayoutIm.setVisibility(View.GONE);
                            mImageLayoutILike.setVisibility(View.GONE);
                            tvImCount.setText("添加标签，让TA了解独特的你");
                            tvILikeCount.setText("添加标签，让TA了解独特的你");
                        } else {

                            // A non-empty list switches the count label to bold pink, ready for
                            // the "+N" overflow text.
                            if (mTagLists.mImTagList != null && mTagLists.mImTagList.size() > 0) {
                                tvImCount.getPaint().setFakeBoldText(true);
                                mImageLayoutIm.setVisibility(View.VISIBLE);
                                tvImCount.setTextColor(0xfff5c0bc);

                                // Old chips are cleared first, because this method runs again
                                // after every tag edit event.
                                if (mImHorizontalLayout != null) {
                                    if (mImHorizontalLayout.getChildCount() > 0) {
                                        mImHorizontalLayout.removeAllViews();
                                    }
                                }
                                final int mImCount = mTagLists.mImTagList.size();
                                // At most five chips are built. For example, 8 tags build 5 chips,
                                // and 3 tags build 3.
                                int imc = mTagLists.mImTagList.size() > 5 ? 5 : mTagLists.mImTagList.size();
                                LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                for (int i = 0; i < imc; i++) {
                                    ItemView imView = new ItemView(getContext());
                                    imView.tv.setPadding(Utils.getRealPixel(16), Utils.getRealPixel(5), Utils.getRealPixel(16), Utils.getRealPixel(5));
                                    imView.tv.setText(mTagLists.mImTagList.get(i).tagName);
                                    mImHorizontalLayout.addView(imView, rParams);
                                }
                                // The delay gives the flow layout time to measure, so
                                // getIMVisiableNum reports how many chips actually fit.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Whatever is not visible is shown as "+N". With 8 tags of
                                        // which 3 fit, the label reads "+5". When every tag is
                                        // shown the label is cleared.
                                        int imCount = mImCount - mImHorizontalLayout.getIMVisiableNum();
                                        if (imCount > 0) {
                                            tvImCount.setText("+" + imCount);
                                        } else {
                                            tvImCount.setText("");
                                        }
                                    }
                                }, 100);

                            } else {
                                tvImCount.getPaint().setFakeBoldText(false);
                                mImageLayoutIm.setVisibility(View.GONE);
                                tvImCount.setText("添加标签，让TA了解独特的你");
                                tvImCount.setTextColor(0xffbebebe);
                            }
                            // Same steps as the first group, for the second list, with the blue
                            // colour.
                            if (mTagLists.mLikeTagList != null && mTagLists.mLikeTagList.size() > 0) {
                                tvILikeCount.getPaint().setFakeBoldText(true);
                                mImageLayoutILike.setVisibility(View.VISIBLE);
                                tvILikeCount.setTextColor(0xff96a8d0);

                                if (mLikeFlowLayout != null) {
                                    if (mLikeFlowLayout.getChildCount() > 0) {
                                        mLikeFlowLayout.removeAllViews();
                                    }
                                }
                                final int mLikeCount = mTagLists.mLikeTagList.size();
                                LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                // The bound is computed inline but equals min(size, 5), the same
                                // cap used for the first list.
                                for (int i = 0; i < (mTagLists.mLikeTagList.size() > 5 ? 5 : mTagLists.mLikeTagList.size()); i++) {
                                    LikeItemView likeItem = new LikeItemView(getContext());
                                    likeItem.liketv.setPadding(Utils.getRealPixel(16), Utils.getRealPixel(5), Utils.getRealPixel(16), Utils.getRealPixel(5));
                                    likeItem.liketv.setText(mTagLists.mLikeTagList.get(i).tagName);
                                    mLikeFlowLayout.addView(likeItem, rParams);
                                }
                                // Same delayed overflow count, using getLikeVisiableNum from the
                                // second flow layout.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int likeCount = mLikeCount - mLikeFlowLayout.getLikeVisiableNum();
                                        if (likeCount > 0) {
                                            tvILikeCount.setText("+" + likeCount);
                                        } else {
                                            tvILikeCount.setText("");
                                        }
                                    }
                                }, 100);
                            } else {
                                tvILikeCount.getPaint().setFakeBoldText(false);
                                mImageLayoutILike.setVisibility(View.GONE);
                                tvILikeCount.setTextColor(0xffbebebe);
                                tvILikeCount.setText("添加标签，让TA了解独特的你");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Lets a caller supply user data directly instead of waiting for setData. A null argument is
     * ignored and keeps any data already shown.
     */
    public void setMyInfo(MyInfo info) {
        if (null != info) {
            myInfo = info;
            setUserData(info);
        }
    }

    @Override
    public void setParams(HashMap<String, String> values) {
        // HashMap.get returns null when the key is absent, so the field may stay null. setData
        // then always starts a fresh fetch.
        upicon_success_after_reload_auth = values.get("upicon_success_after_reload_auth");
        setData();
    }

    /**
     * Loads the logged-in user on a plain thread and hands the result to the UI thread. A null
     * response leaves myInfo and the screen unchanged.
     */
    public void setData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MyInfo reqLoginUserData = ReqData.reqLoginUserData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reqLoginUserData != null) {
                            myInfo = reqLoginUserData;
                            setUserData(reqLoginUserData);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the static frame in z-order: the scrolling content first, then the title bar pinned
     * on top, then the hidden bottom-sheet overlay last so it covers both.
     */
    private void initView(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIcon(R.drawable.progressbar_anim_dark);
        dialog.setCancelable(true);
        dialog.setMessage("请稍后.....");

        // The unqualified LayoutParams come from the page's own class and accept addRule below, so
        // the page lays out its children as a RelativeLayout.
        LayoutParams p = new LayoutParams(MP, WC);
        mScrollView = new ScrollView(context);
        mScrollView.setLayoutParams(p);
        mLinearLayout = new LinearLayout(context);
        LayoutParams p1 = new LayoutParams(MP, WC);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(p1);
        mLinearLayout.addView(getEditHeadView(context));
        mLinearLayout.addView(getDetailView(context));
        mScrollView.addView(mLinearLayout);
        addView(mScrollView);

        mTitleLayout = new FrameLayout(context);
        // The title bar is a fixed strip at the top. The scroll view is added first and sits
        // underneath it.
        LayoutParams p2 = new LayoutParams(MP, Utils.getRealPixel2(96));
        p2.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(mTitleLayout, p2);

        mTitleImageView = new ImageView(context);
        mTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is taller than its 96-unit frame, so only the top band of the blurred avatar
        // shows. That band lines up with the top of the header background set in setUserData.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, Utils.getRealPixel2(710));
        mTitleLayout.addView(mTitleImageView, fp);

        btnBack = new ImageView(context);
        btnBack.setId(BTNBACK);
        FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(WC, WC);
        fp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        btnBack.setImageResource(R.drawable.back_btn_img_selector);
        mTitleLayout.addView(btnBack, fp1);

        mTitleText = new TextView(context);
        FrameLayout.LayoutParams fp2 = new FrameLayout.LayoutParams(WC, WC);
        fp2.gravity = Gravity.CENTER;
        mTitleText.setText("个人资料");
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        mTitleText.setTextColor(Color.WHITE);
        mTitleLayout.addView(mTitleText, fp2);

        // A full-screen, half-transparent backdrop. Its own click listener routes to
        // BUTTOMDIALOGID, so a tap outside the buttons slides the sheet away.
        dialoglayout = new LinearLayout(context);
        dialoglayout.setId(BUTTOMDIALOGID);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, MP);
        dialoglayout.setBackgroundColor(0x7f000000);
        dialoglayout.setVisibility(View.GONE);
        dialoglayout.setGravity(Gravity.BOTTOM);
        dialoglayout.setLayoutParams(p3);

        // The sheet's buttons stack vertically. Small bottom margins let the 0xffebebeb background
        // show through as divider lines, and the album button gets a larger gap before Cancel.
        buttomlayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, WC);
        p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomlayout.setBackgroundColor(0xffebebeb);
        buttomlayout.setOrientation(LinearLayout.VERTICAL);
        buttomlayout.setLayoutParams(p4);

        // Starts hidden. initialize shows it only when the configuration flag is "1", and
        // selectImage hides it again.
        btnBeautyCamera = new TextView(context);
        btnBeautyCamera.setId(BTNBEAUTYCAMERAID);
        btnBeautyCamera.setGravity(Gravity.CENTER);
        btnBeautyCamera.setVisibility(View.GONE);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p11.bottomMargin = Utils.getRealPixel(2);
        btnBeautyCamera.setText("美人相机");
        btnBeautyCamera.setTextColor(0xff000000);
        btnBeautyCamera.setBackgroundColor(0xfffdfdfd);
        btnBeautyCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        buttomlayout.addView(btnBeautyCamera, p11);


        btnCamera = new TextView(context);
        btnCamera.setId(BTNCAMERAID);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p12.bottomMargin = Utils.getRealPixel(2);
        btnCamera.setGravity(Gravity.CENTER);
        btnCamera.setText("拍照");
        btnCamera.setTextColor(0xff000000);
        btnCamera.setBackgroundColor(0xfffdfdfd);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        buttomlayout.addView(btnCamera, p12);

        btnAlbum = new TextView(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p13.bottomMargin = Utils.getRealPixel(10);
        btnAlbum.setGravity(Gravity.CENTER);
        btnAlbum.setId(BTNABLUMID);
        btnAlbum.setText("从手机相册选择");
        btnAlbum.setTextColor(0xff000000);
        btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        btnAlbum.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnAlbum, p13);


        btnCancel = new TextView(context);
        btnCancel.setId(BTNCABCELID);
        btnCancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p14.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(0xff666666);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnCancel, p14);
        dialoglayout.addView(buttomlayout);

        addView(dialoglayout);
    }

    /**
     * Fills the header and the detail rows from one user record, then rebuilds the grid entries.
     * Avatar decoding happens in the DnImg callback, not here.
     */
    public void setUserData(MyInfo result) {
        // Only an empty string skips the download. A null picture still reaches dnImg.
        if (!"".equals(result.mInfo.picture)) {
            mDnImg.dnImg(result.mInfo.picture, Utils.getRealPixel(440), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    // One downloaded bitmap feeds three views: a round copy for the avatar, and a
                    // blurred, darkened copy for both the header background and the title image.
                    if (bmp != null) {
                        Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
                        ivPicture.setImageBitmap(roundBitmap);
                        Bitmap blurBmp = BitmapUtil.getBlurBmpWithColor(bmp, 25, 0x66000000);
                        BitmapDrawable db = new BitmapDrawable(getResources(), blurBmp);
                        hrlayout.setBackgroundDrawable(db);
                        mTitleImageView.setImageBitmap(blurBmp);
                    }
                }
            });
        }

        tvNickName.setText(result.mInfo.nickName);
        tvCity.setText(result.mInfo.locationName);
        tvBirthDay.setText(result.mInfo.birthday);
        tvSex.setText(result.mInfo.gender);
        // Both month and day must be present and numeric. Integer.parseInt throws
        // NumberFormatException on any non-digit text.
        if (result.mInfo.mouth != null && result.mInfo.day != null) {
            starTV.setText(Utils.dateMatchXingzuo(Integer.parseInt(result.mInfo.mouth), Integer.parseInt(result.mInfo.day)));
        }
        // An empty motto falls back to motto_default. A null motto is not empty by this test, so
        // it is passed straight to setText.
        if (!"".equals(result.mInfo.motto)) {
            tvSign.setText(result.mInfo.motto);
        } else {
            tvSign.setText(result.mInfo.motto_default);
        }

        // Every server image becomes a NORMAL tile in server order.
        if (null != result.imgPagers && result.imgPagers.size() > 0) {
            for (int i = 0; i < result.imgPagers.size(); i++) {
                PageDataInfo.UploadAlbumData albumdata = new PageDataInfo.UploadAlbumData();
                albumdata.imgPath = result.imgPagers.get(i);
                albumdata.type = ALBUM_NORMAL;
                data.add(albumdata);
            }
        }


        // The add tile goes last, after the photos. tisDel and the upload constructor both rely on
        // it being at index size - 1.
        addalbumdata = new PageDataInfo.UploadAlbumData();
        addalbumdata.imgPath = "localadd";
        addalbumdata.type = ALBUM_ADD;
        data.add(addalbumdata);
        mAlbumGridViewAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a one-off guide overlay over the whole page, using the pup_win_view layout and the
     * tag guide image.
     */
    private void initPupWin(Context context) {
        View view1 = LayoutInflater.from(context).inflate(
                R.layout.pup_win_view, null);
        final ImageView tagImageView = (ImageView) view1.findViewById(R.id.pup_win_image);
        tagImageView.setImageResource(R.drawable.editpage_tag_guide);
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.BOTTOM);
        layout.setBackgroundColor(0x5a000000);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Added after the other children, so it draws above the content and the bottom sheet.
        addView(layout, rp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
        lp.gravity = Gravity.BOTTOM;
        // The negative margin pulls the guide image slightly below the overlay's bottom edge.
        lp.bottomMargin = -Utils.getRealPixel2(30);
        layout.addView(view1, lp);

        // The empty listener makes the dim backdrop consume taps, so nothing underneath reacts
        // while the guide is shown.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Only a tap on the guide image itself dismisses the overlay, by hiding it; the view stays
        // attached.
        tagImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(View.GONE);
            }
        });

        // Bobs the image by animating translationY 10 → 0 → 10 over one second, repeated without
        // end.
        ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(tagImageView, "translationY", 10, 0, 10);
        scaleXOA.setDuration(1000);
        scaleXOA.setRepeatCount(ValueAnimator.INFINITE);
        scaleXOA.start();
    }

    /**
     * Builds the white detail column. Each editable row is a horizontal LinearLayout with a label,
     * a right-aligned value that takes the spare width by weight, and an arrow icon. The rows are
     * separated by one-pixel lines inset 30 units from the left.
     */
    private View getDetailView(Context context) {
        dllayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
        dllayout.setOrientation(LinearLayout.VERTICAL);
        dllayout.setBackgroundColor(Color.WHITE);
        dllayout.setLayoutParams(p1);


        // A grey section header strip for the basic-info block.
        LinearLayout mbaseLayout = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(60));
        mbaseLayout.setLayoutParams(p);
        mbaseLayout.setOrientation(LinearLayout.HORIZONTAL);
        mbaseLayout.setBackgroundColor(0xfff5f5f5);
        dllayout.addView(mbaseLayout);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(WC, WC);
        p2.setMargins(Utils.getRealPixel(20), Utils.getRealPixel(20), 0, 0);
        TextView baseTv = new TextView(context);
        baseTv.setText("基础信息");
        baseTv.setTextColor(0xffa5a5a5);
        baseTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        mbaseLayout.addView(baseTv, p2);


        dllayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        dllayout1.setLayoutParams(p3);
        // Row ids are how onClick tells the rows apart; the rows themselves carry no other state.
        dllayout1.setId(BTN1ID);
        dllayout1.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout1.setOrientation(LinearLayout.HORIZONTAL);

        tvCateName = new TextView(context);
        tvCateName.setText("昵称");
        LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC, WC);
        p4.leftMargin = Utils.getRealPixel(30);
        p4.gravity = Gravity.CENTER_VERTICAL;
        tvCateName.setTextColor(0xff333333);
        tvCateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout1.addView(tvCateName, p4);

        // Width 0 with weight 1 makes the value take every pixel left over by the label and the
        // arrow, so long text is squeezed rather than pushing the arrow off screen.
        tvNickName = new TextView(context);
        LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(0, WC);
        p5.weight = 1;
        p5.gravity = Gravity.CENTER_VERTICAL;
        p5.leftMargin = Utils.getRealPixel(10);
        tvNickName.setGravity(Gravity.RIGHT);
        tvNickName.setTextColor(0xff999999);
        tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        dllayout1.addView(tvNickName, p5);


        ivSetName = new ImageView(context);
        LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
        p6.rightMargin = Utils.getRealPixel(30);
        p6.leftMargin = Utils.getRealPixel(26);
        p6.gravity = Gravity.CENTER_VERTICAL;
        ivSetName.setImageResource(R.drawable.mypage_right_icon);
        dllayout1.addView(ivSetName, p6);
        dllayout.addView(dllayout1);

        // The separators are TextViews used only for their one-pixel background.
        tvLine1 = new TextView(context);
        LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(MP, 1);
        p7.leftMargin = Utils.getRealPixel(30);
        tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(tvLine1, p7);

        dllayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        dllayout2.setGravity(Gravity.CENTER_VERTICAL);
        dllayout2.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout2.setId(BTN2ID);
        dllayout2.setLayoutParams(p8);
        dllayout2.setOrientation(LinearLayout.HORIZONTAL);

        tvCateSex = new TextView(context);
        tvCateSex.setText("性别");
        LinearLayout.LayoutParams p9 = new LinearLayout.LayoutParams(WC, WC);
        p9.leftMargin = Utils.getRealPixel(30);
        p9.gravity = Gravity.CENTER_VERTICAL;
        tvCateSex.setTextColor(0xff333333);
        tvCateSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout2.addView(tvCateSex, p9);

        tvSex = new TextView(context);
        LinearLayout.LayoutParams p10 = new LinearLayout.LayoutParams(0, WC);
        p10.weight = 1;
        p10.gravity = Gravity.CENTER_VERTICAL;
        tvSex.setGravity(Gravity.RIGHT);
        tvSex.setTextColor(0xff999999);
        tvSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        dllayout2.addView(tvSex, p10);

        ivSetSex = new ImageView(context);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
        p11.rightMargin = Utils.getRealPixel(30);
        p11.leftMargin = Utils.getRealPixel(26);
        p11.gravity = Gravity.CENTER_VERTICAL;
        ivSetSex.setImageResource(R.drawable.mypage_right_icon);
        dllayout2.addView(ivSetSex, p11);
        dllayout.addView(dllayout2);


        tvLine2 = new TextView(context);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, 1);
        p12.leftMargin = Utils.getRealPixel(30);
        tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(tvLine2, p12);

        // The row for the derived value. Its arrow is hidden and onClick has no case for BTN6ID,
        // so tapping it changes nothing; its text is recomputed whenever the birthday changes.
        starLayout = new LinearLayout(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        starLayout.setGravity(Gravity.CENTER_VERTICAL);
        starLayout.setBackgroundResource(R.drawable.textview_white_selector4);
        starLayout.setId(BTN6ID);
        starLayout.setLayoutParams(p13);
        starLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView startag = new TextView(context);
        startag.setText("星座");
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
        p14.leftMargin = Utils.getRealPixel(30);
        p14.gravity = Gravity.CENTER_VERTICAL;
        startag.setTextColor(0xff333333);
        startag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        starLayout.addView(startag, p14);

        starTV = new TextView(context);
        LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(0, WC);
        p15.weight = 1;
        p15.gravity = Gravity.CENTER_VERTICAL;
        p15.rightMargin = Utils.getRealPixel(30);
        starTV.setGravity(Gravity.RIGHT);
        starTV.setTextColor(0xff999999);
        starTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        starLayout.addView(starTV, p15);

        // Kept in the layout but GONE, so the row shows no arrow icon.
        ImageView starIV = new ImageView(context);
        starIV.setVisibility(GONE);
        LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
        p16.rightMargin = Utils.getRealPixel(30);
        p16.leftMargin = Utils.getRealPixel(26);
        p16.gravity = Gravity.CENTER_VERTICAL;
        starIV.setImageResource(R.drawable.mypage_right_icon);
        starLayout.addView(starIV, p16);
        dllayout.addView(starLayout);


        TextView starLine = new TextView(context);
        LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(MP, 1);
        p17.leftMargin = Utils.getRealPixel(30);
        starLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(starLine, p17);

        dllayout3 = new LinearLayout(context);
        LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
        dllayout3.setGravity(Gravity.CENTER_VERTICAL);
        dllayout3.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout3.setLayoutParams(p18);
        dllayout3.setId(BTN3ID);
        dllayout3.setOrientation(LinearLayout.HORIZONTAL);

        tvCateBirthDay = new TextView(context);
        tvCateBirthDay.setText("生日");
        LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC, WC);
        p19.leftMargin = Utils.getRealPixel(30);
        p19.gravity = Gravity.CENTER_VERTICAL;
        tvCateBirthDay.setTextColor(0xff333333);
        tvCateBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout3.addView(tvCateBirthDay, p19);

        tvBirthDay = new TextView(context);
        LinearLayout.LayoutParams p20 = new LinearLayout.LayoutParams(0, WC);
        p20.weight = 1;
        p20.gravity = Gravity.CENTER_VERTICAL;
        tvBirthDay.setGravity(Gravity.RIGHT);
        tvBirthDay.setTextColor(0xff999999);
        tvBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        dllayout3.addView(tvBirthDay, p20);


        ivSetBirthDay = new ImageView(context);
        LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(WC, WC);
        p21.rightMargin = Utils.getRealPixel(30);
        p21.leftMargin = Utils.getRealPixel(26);
        p21.gravity = Gravity.CENTER_VERTICAL;
        ivSetBirthDay.setImageResource(R.drawable.mypage_right_icon);
        dllayout3.addView(ivSetBirthDay, p21);
        dllayout.addView(dllayout3);


        tvLine3 = new TextView(context);
        LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(MP, 1);
        p22.leftMargin = Utils.getRealPixel(30);
        tvLine3.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(tvLine3, p22);


        // The city row's height is WRAP_CONTENT while its label is fixed at 88, so a long city
        // name can wrap and make the row taller.
        dllayout4 = new LinearLayout(context);
        LinearLayout.LayoutParams p23 = new LinearLayout.LayoutParams(MP, WC);
        dllayout4.setGravity(Gravity.CENTER_VERTICAL);
        dllayout4.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout4.setId(BTN4ID);
        dllayout4.setLayoutParams(p23);
        dllayout4.setOrientation(LinearLayout.HORIZONTAL);

        tvCateCity = new TextView(context);
        tvCateCity.setText("城市");
        LinearLayout.LayoutParams p24 = new LinearLayout.LayoutParams(WC, Utils.getRealPixel(88));
        p24.leftMargin = Utils.getRealPixel(30);
        p24.gravity = Gravity.CENTER_VERTICAL;
        tvCateCity.setGravity(Gravity.CENTER);
        tvCateCity.setTextColor(0xff333333);
        tvCateCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout4.addView(tvCateCity, p24);

        tvCity = new TextView(context);
        LinearLayout.LayoutParams p25 = new LinearLayout.LayoutParams(0, WC);
        p25.weight = 1;
        p25.gravity = Gravity.CENTER_VERTICAL;
        // The wide left margin keeps wrapped city text clear of the label. The 24-unit top and
        // bottom margins keep padding when the text wraps.
        p25.leftMargin = Utils.getRealPixel(150);
        p25.bottomMargin = Utils.getRealPixel(24);
        p25.topMargin = Utils.getRealPixel(24);
        tvCity.setGravity(Gravity.RIGHT);
        tvCity.setTextColor(0xff999999);
        tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        dllayout4.addView(tvCity, p25);


        ivSetCity = new ImageView(context);
        LinearLayout.LayoutParams p26 = new LinearLayout.LayoutParams(WC, WC);
        p26.rightMargin = Utils.getRealPixel(30);
        p26.leftMargin = Utils.getRealPixel(26);
        p26.gravity = Gravity.CENTER_VERTICAL;
        ivSetCity.setImageResource(R.drawable.mypage_right_icon);
        dllayout4.addView(ivSetCity, p26);
        dllayout.addView(dllayout4);

        tvLine4 = new TextView(context);
        LinearLayout.LayoutParams p27 = new LinearLayout.LayoutParams(MP, 1);
        p27.leftMargin = Utils.getRealPixel(30);
        tvLine4.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(tvLine4, p27);

        // A taller row (126) so that the signature can use two lines.
        dllayout5 = new LinearLayout(context);
        LinearLayout.LayoutParams p28 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(126));
        dllayout5.setGravity(Gravity.CENTER_VERTICAL);
        dllayout5.setId(BTN5ID);
        dllayout5.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout5.setLayoutParams(p28);
        dllayout5.setOrientation(LinearLayout.HORIZONTAL);

        tvCateSign = new TextView(context);
        tvCateSign.setText("态度宣言");
        LinearLayout.LayoutParams p29 = new LinearLayout.LayoutParams(WC, WC);
        p29.leftMargin = Utils.getRealPixel(30);
        tvCateSign.setTextColor(0xff333333);
        tvCateSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout5.addView(tvCateSign, p29);

        // A wrapper aligns the signature text to the right edge inside the weighted space.
        signlayout = new LinearLayout(context);
        LinearLayout.LayoutParams p30 = new LinearLayout.LayoutParams(0, WC);
        p30.weight = 1;
        p30.leftMargin = Utils.getRealPixel(82);
        signlayout.setGravity(Gravity.RIGHT);
        signlayout.setOrientation(LinearLayout.HORIZONTAL);
        signlayout.setLayoutParams(p30);
        tvSign = new TextView(context);
        LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(WC, WC);
        tvSign.setGravity(Gravity.END);
        tvSign.setTextColor(0xff999999);
        tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        // Long signatures stop at two lines and end with an ellipsis.
        tvSign.setMaxLines(2);
        tvSign.setEllipsize(TextUtils.TruncateAt.END);
        tvSign.setText("态度宣言");
        signlayout.addView(tvSign, p31);
        dllayout5.addView(signlayout);


        ivSetSign = new ImageView(context);
        LinearLayout.LayoutParams p32 = new LinearLayout.LayoutParams(WC, WC);
        p32.rightMargin = Utils.getRealPixel(30);
        p32.leftMargin = Utils.getRealPixel(26);
        p32.gravity = Gravity.CENTER_VERTICAL;
        ivSetSign.setImageResource(R.drawable.mypage_right_icon);

        dllayout5.addView(ivSetSign, p32);
        dllayout.addView(dllayout5);


        tvLine5 = new TextView(context);
        LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(MP, 1);
        p33.leftMargin = Utils.getRealPixel(30);
        tvLine5.setBackgroundResource(R.drawable.mypage_vertival_line);
        // Invisible rather than gone, so the one-pixel gap before the tag header is kept.
        tvLine5.setVisibility(View.INVISIBLE);
        dllayout.addView(tvLine5, p33);

        mtagLayout = new LinearLayout(context);
        LinearLayout.LayoutParams p34 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(60));
        mtagLayout.setLayoutParams(p34);
        mtagLayout.setOrientation(LinearLayout.HORIZONTAL);
        mtagLayout.setBackgroundColor(0xfff5f5f5);
        dllayout.addView(mtagLayout);

        LinearLayout.LayoutParams p35 = new LinearLayout.LayoutParams(WC, WC);
        p35.setMargins(Utils.getRealPixel(20), Utils.getRealPixel(20), 0, 0);
        TextView tagtv = new TextView(context);
        tagtv.setText("我的标签");
        tagtv.setTextColor(0xffa5a5a5);
        tagtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        mtagLayout.addView(tagtv, p35);

        // The tag rows have no id. They get their own listeners in initListener instead of going
        // through onClick.
        dllayout6 = new LinearLayout(context);
        LinearLayout.LayoutParams p36 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(156));
        dllayout6.setGravity(Gravity.CENTER_VERTICAL);
        dllayout6.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout6.setLayoutParams(p36);
        dllayout6.setOrientation(LinearLayout.HORIZONTAL);
        dllayout.addView(dllayout6);

        tvCateIm = new TextView(context);
        tvCateIm.setText("我是");
        // A fixed-width label keeps the chip area in the same place in both tag rows.
        LinearLayout.LayoutParams p37 = new LinearLayout.LayoutParams(Utils.getRealPixel(150), WC);
        p37.leftMargin = Utils.getRealPixel(30);
        p37.gravity = Gravity.CENTER_VERTICAL;
        tvCateIm.setTextColor(0xff333333);
        tvCateIm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout6.addView(tvCateIm, p37);

        mImageLayoutIm = new LinearLayout(context);
        // The chip area is a fixed 390-unit width. The flow layout inside decides how many chips
        // fit, and getUserTag reads that count back.
        LinearLayout.LayoutParams p38 = new LinearLayout.LayoutParams(Utils.getRealPixel(390), MP);
        mImageLayoutIm.setGravity(Gravity.CENTER_VERTICAL);
        mImageLayoutIm.setOrientation(LinearLayout.VERTICAL);
        dllayout6.addView(mImageLayoutIm, p38);

        // The flow layout takes the chip area's spare height by weight, below a 10-unit top
        // margin.
        LinearLayout.LayoutParams p39 = new LinearLayout.LayoutParams(MP, WC, 1);
        p39.topMargin = Utils.getRealPixel(10);
        mImHorizontalLayout = new IMHorizontalLeftAlignView(context);
        mImageLayoutIm.addView(mImHorizontalLayout, p39);

        // This label shows either the add-tag prompt or the "+N" overflow count, depending on what
        // getUserTag finds.
        tvImCount = new TextView(context);
        LinearLayout.LayoutParams p40 = new LinearLayout.LayoutParams(0, WC);
        p40.weight = 1;
        p40.gravity = Gravity.CENTER_VERTICAL;
        p40.leftMargin = Utils.getRealPixel(17);
        tvImCount.setTextColor(0xfff5c0bc);
        tvImCount.setGravity(Gravity.RIGHT);
        tvImCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tvImCount.getPaint().setFakeBoldText(true);
        dllayout6.addView(tvImCount, p40);


        ivSetIm = new ImageView(context);
        LinearLayout.LayoutParams p41 = new LinearLayout.LayoutParams(WC, WC);
        p41.rightMargin = Utils.getRealPixel(30);
        p41.leftMargin = Utils.getRealPixel(26);
        p41.gravity = Gravity.CENTER_VERTICAL;
        ivSetIm.setImageResource(R.drawable.mypage_right_icon);
        dllayout6.addView(ivSetIm, p41);

        tvLine6 = new TextView(context);
        LinearLayout.LayoutParams p42 = new LinearLayout.LayoutParams(MP, 1);
        p42.leftMargin = Utils.getRealPixel(30);
        tvLine6.setBackgroundResource(R.drawable.mypage_vertival_line);
        dllayout.addView(tvLine6, p42);

        // Same structure as the row above, for the second tag list.
        dllayout7 = new LinearLayout(context);
        LinearLayout.LayoutParams p43 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(156));
        dllayout7.setGravity(Gravity.CENTER_VERTICAL);
        dllayout7.setBackgroundResource(R.drawable.textview_white_selector4);
        dllayout7.setLayoutParams(p43);
        dllayout7.setOrientation(LinearLayout.HORIZONTAL);
        dllayout.addView(dllayout7);

        tvCateILike = new TextView(context);
        tvCateILike.setText("我喜欢");
        LinearLayout.LayoutParams p44 = new LinearLayout.LayoutParams(Utils.getRealPixel(150), WC);
        p44.leftMargin = Utils.getRealPixel(30);
        p44.gravity = Gravity.CENTER_VERTICAL;
        tvCateILike.setTextColor(0xff333333);
        tvCateILike.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        dllayout7.addView(tvCateILike, p44);

        mImageLayoutILike = new LinearLayout(context);
        LinearLayout.LayoutParams p45 = new LinearLayout.LayoutParams(Utils.getRealPixel(390), MP);
        mImageLayoutILike.setGravity(Gravity.CENTER_VERTICAL);
        mImageLayoutILike.setOrientation(LinearLayout.VERTICAL);
        dllayout7.addView(mImageLayoutILike, p45);

        // Unlike the first tag row, this flow layout fills the chip area by MATCH_PARENT instead
        // of weight.
        LinearLayout.LayoutParams p46 = new LinearLayout.LayoutParams(MP, MP);
        p46.topMargin = Utils.getRealPixel(10);
        mLikeFlowLayout = new LikeHorizontalLeftAlignView(context);
        mImageLayoutILike.addView(mLikeFlowLayout, p46);

        tvILikeCount = new TextView(context);
        LinearLayout.LayoutParams p47 = new LinearLayout.LayoutParams(0, WC);
        p47.weight = 1;
        p47.gravity = Gravity.CENTER_VERTICAL;
        p47.leftMargin = Utils.getRealPixel(17);
        tvILikeCount.setTextColor(0xff96a8d0);
        tvILikeCount.setGravity(Gravity.RIGHT);
        tvILikeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tvILikeCount.getPaint().setFakeBoldText(true);
        dllayout7.addView(tvILikeCount, p47);


        ivSetILike = new ImageView(context);
        LinearLayout.LayoutParams p48 = new LinearLayout.LayoutParams(WC, WC);
        p48.rightMargin = Utils.getRealPixel(30);
        p48.leftMargin = Utils.getRealPixel(26);
        p48.gravity = Gravity.CENTER_VERTICAL;
        ivSetILike.setImageResource(R.drawable.mypage_right_icon);
        dllayout7.addView(ivSetILike, p48);


        // A grey spacer at the bottom so that the last row doesn't touch the end of the scroll
        // content.
        LinearLayout.LayoutParams p49 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(60));
        View v = new View(context);
        v.setBackgroundColor(0xfff5f5f5);
        dllayout.addView(v, p49);
        return dllayout;
    }

    /**
     * Builds the header: the avatar centred near the top, with the photo grid in a fixed band
     * along the bottom. setUserData later paints the blurred avatar as this layout's background.
     */
    private View getEditHeadView(Context context) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(680));
        hrlayout = new RelativeLayout(context);
        hrlayout.setLayoutParams(p);

        avatarlayout = new FrameLayout(context);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC, WC);
        // This id lets onClick route taps on the avatar frame to selectIconImage.
        avatarlayout.setId(IVICON);
        p1.topMargin = Utils.getRealPixel2(100);
        p1.addRule(CENTER_HORIZONTAL);
        avatarlayout.setLayoutParams(p1);


        ivPicture = new RoundedImageView(context);
        ivPicture.setBackgroundResource(R.drawable.mypage_edit_avatar_bg);
        // The corner radius is close to half of the 180-unit size, less the padding, so the image
        // appears round inside the bordered background.
        ivPicture.setCornerRadius(Utils.getRealPixel(86));
        ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivPicture.setPadding(Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4));
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(Utils.getRealPixel(180), Utils.getRealPixel(180));
        avatarlayout.addView(ivPicture, p2);


        // A small overlay icon pinned to the bottom-right corner of the avatar frame.
        ivUploadAvatarIcon = new ImageView(context);
        ivUploadAvatarIcon.setImageResource(R.drawable.mypage_edit_upload_avatar_selector);
        FrameLayout.LayoutParams p21 = new FrameLayout.LayoutParams(WC, WC);
        p21.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        p21.rightMargin = Utils.getRealPixel(8);
        p21.bottomMargin = Utils.getRealPixel(8);
        avatarlayout.addView(ivUploadAvatarIcon, p21);


        hrlayout.addView(avatarlayout);


        // The 350-unit band aligned to the header's bottom holds the grid. Its padding insets the
        // tiles from the sides and the bottom.
        hllayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(350));
        hllayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), Utils.getRealPixel(20));
        p3.addRule(ALIGN_PARENT_BOTTOM);
        p3.addRule(CENTER_HORIZONTAL);
        hllayout.setOrientation(LinearLayout.VERTICAL);
        hllayout.setLayoutParams(p3);

        mGridView = new GridView(context) {
            // Move events are swallowed so the grid itself never scrolls
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        // Four columns. The band's fixed height limits how many rows can be seen, since the grid
        // ignores move events.
        mGridView.setNumColumns(4);
        // A transparent selector removes the default highlight on tapped tiles.
        mGridView.setSelector(new ColorDrawable(0));
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, 0);
        p11.weight = 1;
        mGridView.setHorizontalSpacing(Utils.getRealPixel(18));
        mGridView.setVerticalSpacing(Utils.getRealPixel(18));
        hllayout.addView(mGridView, p11);
        // The adapter is given data itself, not a copy, which is why the tasks only need to call
        // notifyDataSetChanged after changing the list.
        mAlbumGridViewAdapter = new AlbumGridViewAdapter(context, data);
        mGridView.setAdapter(mAlbumGridViewAdapter);

        hrlayout.addView(hllayout);
        return hrlayout;
    }


    /**
     * Routes the id-based rows, the avatar and the bottom-sheet buttons to this class's onClick.
     * Grid taps and the two tag rows get dedicated listeners.
     */
    private void initListener(Context context) {
        btnBack.setOnClickListener(this);
        dllayout1.setOnClickListener(this);
        dllayout2.setOnClickListener(this);
        dllayout3.setOnClickListener(this);
        dllayout4.setOnClickListener(this);
        dllayout5.setOnClickListener(this);
        starLayout.setOnClickListener(this);
        avatarlayout.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnBeautyCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialoglayout.setOnClickListener(this);
        // Grid taps are decided by the tapped tile's type, not by its position.
        mGridView.setOnItemClickListener(new OnGridViewItemClickListener());


        // Counts the tap with TongJi, then opens the first tag page. The lists and mode 2 are
        // passed only when tags have loaded; otherwise the page opens without setData.
        dllayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongJi.add_using_count_id(R.integer.我的_编辑_我是);
                IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_MYTAG_IAM, getContext());
                AppContext.popup(loadPage);
                if (mTagLists != null) {
                    // callMethod runs after popup, so the page is already shown when it receives
                    // its data.
                    loadPage.callMethod("setData", mTagLists, 2);
                }
            }
        });

        dllayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongJi.add_using_count_id(R.integer.我的_编辑_我喜欢);
                IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_MYTAG_ILIKE, getContext());
                AppContext.popup(loadPage);

                if (mTagLists != null) {
                    // The second tag page gets the same lists, but with mode 1.
                    loadPage.callMethod("setData", mTagLists, 1);
                }
            }
        });
    }

    /**
     * Shows the entry sheet (PublishEntryPage) that starts image selection. isAvatar is captured
     * by the callbacks and picks the avatar request codes or the album ones. Each callback closes
     * the sheet before starting its action.
     */
    private void showBottom(final boolean isAvatar) {
        // Captured only when no cached copy exists. Later calls reuse the first screenshot, even
        // if the page has changed since then.
        if (mGaoSiBG == null) {
            mGaoSiBG = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
        }
        final PublishEntryPage page = new PublishEntryPage(getContext());
        page.setGaoSiBgk(mGaoSiBG);
        // Same rule as in initialize: only the exact string "1" enables the external camera
        // option.
        if ("1".equals(Configure.getBeautyCameraisUse()))
            page.useBeautyCamera(true);
        else
            page.useBeautyCamera(false);
        page.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
            @Override
            public void clickCamera() {
                AppContext.close(page);
                if (isAvatar) {
                    openCamera(CAMERA_RESULTCODE_ICON);
                } else {
                    openCamera(CAMERA_RESULTCODE_ALBUM);
                }
            }

            @Override
            public void clickPhotos() {
                AppContext.close(page);
                if (isAvatar) {
                    openPickerPage(PHOTOPICK_RESULTCODE_ICON);
                } else {
                    openPickerPage(PHOTOPICK_RESULTCODE_ALBUM);
                }
            }

            @Override
            public void clickBeautyCamera() {
                AppContext.close(page);
                // Looks up the external camera package. A null result means it is not installed,
                // and the user is sent to the market page instead.
                PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);
                TongJi.add_using_count_id(R.integer.关心_发布_美人相机);
                if (null != appPackageInfo) {
                    // Versions with versionCode 160 or lower get a "too old" toast and the market
                    // page. Only 161 and up are started directly.
                    if (appPackageInfo.versionCode > 160) {
                        if (isAvatar) {
                            openBeautifyCamera(CAMERA_RESULTCODE_ICON);
                        } else {
                            openBeautifyCamera(CAMERA_RESULTCODE_ALBUM);
                        }
                    } else {
                        Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
                        // startActivity throws ActivityNotFoundException when nothing handles
                        // market: URIs. The catch turns that into a toast instead of a crash.
                        try {
                            Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(it);
                        } catch (ActivityNotFoundException notFoundException) {
                            Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                            notFoundException.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException notFoundException) {
                        Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                        notFoundException.printStackTrace();
                    }
                }
            }
        });


        // The sheet is shown only after its listener is set, so no tap can arrive before the
        // callbacks exist.
        AppContext.popup(page);
    }

    /**
     * Dispatches grid taps by tile type. ALBUM_UPLOAD has no case, so taps on uploading tiles do
     * nothing.
     */
    class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
            // data.get(position) assumes the adapter's positions map one-to-one onto the list.
            switch (data.get(position).type) {
                case ALBUM_NORMAL:
                    tisDel(position);
                    break;
                case ALBUM_FAIL:
                    doFail(getContext(), position);
                    break;
                case ALBUM_ADD:
                    selectImage(getContext());
                    break;
            }
        }

    }

    /**
     * Opens a full-screen browser over the album photos and wires its delete action to the server.
     * It needs at least one photo besides the add tile, and num must not be the add tile's index.
     */
    private void tisDel(int num) {
        if (null != data && data.size() > 1) {
            // The last entry is the add tile, so position data.size() - 1 is excluded.
            if (num < data.size() - 1) {
                final ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
                ArrayList<String> images = new ArrayList<>();
                imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
                images.size();
                // The browser gets every path except the add tile. With three photos plus the add
                // tile, data.size() is 4 and the array holds paths 0 to 2, opened at index num.
                String[] str = new String[data.size() - 1];
                for (int i = 0; i < data.size() - 1; i++) {
                    str[i] = data.get(i).imgPath;
                }
                imageBrowser.setImages(str, num);
                AppContext.popup(imageBrowser);
                imageBrowser.setDialogText("是否删除这张头像");
                // The browser reports the index the user chose to delete. The path is read from
                // data at that index when the callback runs.
                imageBrowser.setIDelImageListener(new ImageBrowserNoTitle.IDelImage() {
                    @Override
                    public void getDelIndex(int index) {
                        // Indices up to size - 1 pass this check, and only a non-empty path starts
                        // a DeleteImageTask. The tile is removed from data only after the server
                        // confirms.
                        if (index <= data.size() - 1) {
                            if (data != null) {
                                if (!TextUtils.isEmpty(data.get(index).imgPath))
                                    new DeleteImageTask(data.get(index).imgPath).execute();
                            }
                        } else {
                            Log.i("dev", "删除失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * While a sheet animation runs, touches that reach the page are consumed instead of handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isAnim ? true : super.onTouchEvent(event);
    }

    /**
     * View ids from resources. The switch in onClick matches on them, and the int values of R.id
     * fields are compile-time constants, so they can be used as case labels.
     */
    private static final int BTN1ID = R.id.editpage_btn1id;
    private static final int BTN2ID = R.id.editpage_btn2id;
    private static final int BTN3ID = R.id.editpage_btn3id;
    private static final int BTN4ID = R.id.editpage_btn4id;
    private static final int BTN5ID = R.id.editpage_btn5id;
    private static final int BTN6ID = R.id.editpage_btn6id;
    private static final int BTNCAMERAID = R.id.editpage_btncamera;
    private static final int BTNBEAUTYCAMERAID = R.id.editpage_beauty_camera;
    private static final int BTNABLUMID = R.id.editpage_btnablumid;
    private static final int BTNCABCELID = R.id.editpage_btncabcelid;
    private static final int BTNBACK = R.id.editpage_btnback;
    private static final int BUTTOMDIALOGID = R.id.editpage_buttomdialogid;
    private static final int IVICON = R.id.editpage_avatarlayout_id;

    /**
     * The request codes for camera capture and picker selection. The picker path compares against
     * the literal values 3 and 4, so these numbers must not change.
     */
    private static final int CAMERA_RESULTCODE_ICON = 1;
    private static final int CAMERA_RESULTCODE_ALBUM = 2;
    private static final int PHOTOPICK_RESULTCODE_ICON = 3;
    private static final int PHOTOPICK_RESULTCODE_ALBUM = 4;


    /**
     * Handles taps from the id-based rows, the avatar, the bottom-sheet buttons and the back
     * button. Every profile row needs myInfo loaded; without it the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The avatar starts selection with isSelectAvatar set to true, so the avatar request
            // codes are used.
            case IVICON:
                selectIconImage(getContext());
                break;
            // The nickname page is seeded from the text on screen, not from myInfo. Its result
            // returns through AFTER_EDITNICKNAME.
            case BTN1ID:
                if (myInfo != null) {
                    EditNickNamePage namepage = new EditNickNamePage(getContext());
                    AppContext.popup(namepage, true);
                    namepage.callMethod("setData", tvNickName.getText().toString());
                }
                break;
            case BTN2ID:
                if (myInfo != null) {
                    EditSexPage sexpage = new EditSexPage(getContext());
                    AppContext.popup(sexpage, true);
                    sexpage.callMethod("setData", tvSex.getText().toString());
                }
                break;
            // Opens the date picker. The fields it parses come from myInfo.mInfo.
            case BTN3ID:
                if (myInfo != null) {
                    editBirthDay();
                }
                break;
            // The city page receives no data here. Its result returns through the AFTER_EDITCITY
            // event.
            case BTN4ID:
                if (myInfo != null) {
                    EditCountryPage cPage = new EditCountryPage(getContext());
                    AppContext.popup(cPage,true);
                }
                break;
            // The signature page is loaded through PageLoader and receives the whole mInfo record.
            // The inner null check repeats the outer one and also covers mInfo.
            case BTN5ID:
                if (myInfo != null) {
                    IPage signpage = PageLoader.loadPage(PageLoader.PAGE_EDITSIGN, getContext());
                    AppContext.popup(signpage, true);
                    if (null != myInfo && null != myInfo.mInfo) {
                        signpage.callMethod("setData", myInfo.mInfo);
                    }
                }
                break;
            // The sheet is hidden directly here, without the slide-down animation.
            case BTNCAMERAID:
                if (isSelectAvatar) {
                    openCamera(CAMERA_RESULTCODE_ICON);
                } else {
                    openCamera(CAMERA_RESULTCODE_ALBUM);
                }
                dialoglayout.setVisibility(GONE);
                break;
            // Same install and version checks as showBottom's beauty-camera path.
            case BTNBEAUTYCAMERAID:
                dialoglayout.setVisibility(GONE);
                PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);
                if (null != appPackageInfo) {
                    if (appPackageInfo.versionCode > 160) {
                        // This button always passes CAMERA_RESULTCODE_ICON, whatever
                        // isSelectAvatar holds.
                        openBeautifyCamera(CAMERA_RESULTCODE_ICON);
                    } else {
                        Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
                        try {
                            Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(it);
                        } catch (ActivityNotFoundException notFoundException) {
                            Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                            notFoundException.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException notFoundException) {
                        Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                        notFoundException.printStackTrace();
                    }
                }
                break;
            case BTNABLUMID:
                if (isSelectAvatar) {
                    openPickerPage(PHOTOPICK_RESULTCODE_ICON);
                } else {
                    openPickerPage(PHOTOPICK_RESULTCODE_ALBUM);
                }
                dialoglayout.setVisibility(GONE);
                break;
            // Cancel and a tap on the backdrop both slide the sheet down. doDownAnimation's end
            // callback hides the overlay. The animation is kept in tranAnim so onClose can cancel
            // it.
            case BTNCABCELID:
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
                break;
            case BUTTOMDIALOGID:
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
                break;
            // Closes the page first, then sends the refresh events. The same two events are sent
            // by onBack's normal path.
            case BTNBACK:
                AppContext.close(EditUserInfoPage2.this);
                if (isChanged) {
                    Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER, tvNickName.getText().toString(), tvSex.getText().toString());
                }
                if (isImageChanged) {
                    Event.sendEvent(EventId.REFRESH_MYPAGE);
                }
                break;
        }
    }

    /**
     * Starts album image selection. The in-page external-camera button is hidden, the flag moves
     * to album mode, and the shared entry sheet is shown with isAvatar false.
     */
    public void selectImage(Context context) {
        btnBeautyCamera.setVisibility(View.GONE);
        isSelectAvatar = false;
        showBottom(false);
    }

    /**
     * Opens a non-cycling date picker seeded with the stored year, month and day. Each must be
     * numeric text, or Integer.parseInt throws before the picker appears.
     */
    private void editBirthDay() {
        final PickerDatePage page = new PickerDatePage(getContext());
        page.setCyclic(false);
        page.setPicker(Integer.parseInt(myInfo.mInfo.year), Integer.parseInt(myInfo.mInfo.mouth), Integer.parseInt(myInfo.mInfo.day));
        page.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int year, int month, int day) {

                // Without a network the pick is dropped and a toast is shown, so the screen keeps
                // the old date.
                if (!Utils.hasNetwork(getContext())) {
                    DialogUtils.showToast(getContext(), "网络君已阵亡!", Toast.LENGTH_SHORT, 0);
                    return;
                } else {
                    if (myInfo != null) {
                        // The UI and myInfo are updated at once, before the server replies.
                        // EditBirthdayTask puts the old birthday text back if the request fails.
                        new EditBirthdayTask().execute(String.valueOf(year), String.valueOf(month), String.valueOf(day));
                        // The text is built without zero padding: picking 2001, 3, 7 shows
                        // "2001-3-7".
                        tvBirthDay.setText(year + "-" + month + "-" + day);
                        myInfo.mInfo.year = String.valueOf(year);
                        myInfo.mInfo.mouth = String.valueOf(month);
                        myInfo.mInfo.day = String.valueOf(day);
                        starTV.setText(Utils.dateMatchXingzuo(Integer.parseInt(myInfo.mInfo.mouth), Integer.parseInt(myInfo.mInfo.day)));
                    }
                }
            }
        });
        AppContext.popup(page);
    }

    /**
     * Starts avatar selection: avatar mode for the in-page buttons, and the shared entry sheet
     * with isAvatar true.
     */
    public void selectIconImage(Context context) {
        isSelectAvatar = true;
        showBottom(true);
    }

    /**
     * Starts the system capture intent so the photo is written to CAMERA_TEMPIMG. The result
     * arrives with the given request code.
     */
    private void openCamera(int resultcode) {
        if (myInfo != null) {
            File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
            if (!dir.exists())
                dir.mkdirs();
            // Any earlier file is deleted first. onActivityResult_2 tests temp.exists(), and a
            // leftover capture would otherwise pass that test even when nothing new was written.
            File temp = new File(CAMERA_TEMPIMG);
            if (temp.exists())
                temp.delete();
            // "output" is the value of the EXTRA_OUTPUT key for the capture intent, so the camera
            // saves the full image to this Uri.
            Uri u = Uri.fromFile(temp);
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra("orientation", 0);
            i.putExtra("output", u);
            ((Activity) getContext()).startActivityForResult(i, resultcode);
        }
    }

    /**
     * The same capture setup as openCamera, but sent to the external camera activity named by
     * beautifyPkg and beautifyCls.
     */
    private void openBeautifyCamera(int resultcode) {
        if (myInfo != null) {
            File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
            if (!dir.exists())
                dir.mkdirs();
            File temp = new File(CAMERA_TEMPIMG);
            if (temp.exists())
                temp.delete();
            Uri u = Uri.fromFile(temp);
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra("orientation", 0);
            i.putExtra("output", u);
            // An explicit component skips the system chooser. startActivityForResult throws
            // ActivityNotFoundException if that activity is not present, and nothing here catches
            // it.
            i.setComponent(new ComponentName(beautifyPkg, beautifyCls));
            ((Activity) getContext()).startActivityForResult(i, resultcode);
        }
    }

    /**
     * Opens the photo picker. The chosen image goes through the clip page, and then into the
     * avatar upload (code 3) or the album upload (code 4). Nothing happens until myInfo is loaded.
     */
    private void openPickerPage(final int code) {
        if (myInfo != null) {
            final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
            // Mode 0 is passed unchanged to MPhotoPickerPage.
            page.setMode(0);
            page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                }
            });
            page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
                @Override
                public void onChoose(final String[] imgs) {
                    // The picker is closed before validation, so an error toast appears over this
                    // page.
                    AppContext.close(page);
                    if (imgs == null || imgs.length == 0) {
                        Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the first chosen image is used. A missing or zero-length file is
                    // rejected before the clip page opens.
                    File file = new File(imgs[0]);
                    if (!file.exists() || file.length() == 0) {
                        Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
                    } else {
                        final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());
                        loadPage.callMethod("hideModeIcon");
                        // Both codes call showCheckBox, so the clip page always offers the option
                        // that isPulish later reads.
                        if (code == 4)
                            loadPage.callMethod("showCheckBox");
                        if (code == 3) {
                            loadPage.callMethod("showCheckBox");
                        }
                        AppContext.popup(loadPage, true);
                        loadPage.callMethod("setData", imgs[0]);
                        loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                            @Override
                            public void onClipComplete(String imgPath, int width, int hight) {
                                // isPulish is read from the clip page when clipping completes, so
                                // it reflects the checkbox state at that moment.
                                int isPulish = (int) loadPage.callMethod("isPulish");
                                // For an avatar, the clipped file always goes to UpLoadImageTask.
                                // It also goes to UpLoadAvatarToAliyunTask only when isPulish is
                                // 1.
                                if (code == 3) {
                                    new UpLoadImageTask().execute(myInfo.mInfo.userId, imgPath);
                                    if (isPulish == 1) {
                                        new UpLoadAvatarToAliyunTask(imgPath, isPulish, width, hight).execute();
                                    }
                                } else if (code == 4) {
                                    new UpLoadBitmapToAlbumTask(imgPath, isPulish, width, hight).execute();
                                }
                            }
                        });
                    }
                }
            });
            // The picker is shown with the animation chosen by the argument 3.
            AppContext.popupAnim(page, 3);
        }
    }

    /**
     * Marks the first tile whose path equals path as failed, then redraws the grid. Tiles with no
     * match are left as they are, and the grid is still refreshed.
     */
    private void changFail(final String path) {
        for (int i = 0; i < data.size(); i++) {
            if (path.equals(data.get(i).imgPath)) {
                data.get(i).type = ALBUM_FAIL;
                break;
            }
        }
        mAlbumGridViewAdapter.notifyDataSetChanged();
    }


    /**
     * Handles the camera results for both modes and sends the captured file through the clip page.
     * The parameter data is the Intent and hides the album list field of the same name; the tasks
     * started here still reach the field. The method returns true for every request code.
     */
    @Override
    public boolean onActivityResult_2(final int requestCode, final int resultCode, final Intent data) {
        // The album capture always goes to the album upload. The clip result's isPulish becomes
        // the new tile's isShow.
        if (requestCode == CAMERA_RESULTCODE_ALBUM) {
            final File temp = new File(CAMERA_TEMPIMG);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                // A page-loading or callMethod failure is caught and printed, so the capture is
                // silently dropped rather than crashing the page.
                try {
                    final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());
                    AppContext.popup(loadPage, true);
                    loadPage.callMethod("hideModeIcon");
                    loadPage.callMethod("showCheckBox");
                    loadPage.callMethod("setData", CAMERA_TEMPIMG);
                    loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {
                            int isPulish = (int) loadPage.callMethod("isPulish");
                            new UpLoadBitmapToAlbumTask(imgPath, isPulish, width, hight).execute();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAMERA_RESULTCODE_ICON) {
            // The avatar capture follows the same avatar chain as openPickerPage with code 3.
            final File temp = new File(CAMERA_TEMPIMG);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                try {
                    final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());
                    AppContext.popup(loadPage, true);
                    loadPage.callMethod("hideModeIcon");
                    loadPage.callMethod("showCheckBox");
                    loadPage.callMethod("setData", CAMERA_TEMPIMG);
                    loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {
                            int isPulish = (int) loadPage.callMethod("isPulish");
                            new UpLoadImageTask().execute(myInfo.mInfo.userId, imgPath);
                            if (isPulish == 1) {
                                new UpLoadAvatarToAliyunTask(imgPath, isPulish, width, hight).execute();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reports the result as handled whatever the request code was.
        return true;
    }


    /**
     * Uploads a clipped avatar file as a separate image. When isShow is non-zero, a success then
     * starts a second request that passes the returned portfolioUrl and size to ReqData.subNewOpus
     * on a plain thread. Failures at either step only show a toast.
     */
    class UpLoadAvatarToAliyunTask extends AsyncTask<String, Void, AliyunUploadPhotoResultInfo> {
        private String imgPath;
        private int isShow = 0;
        private int width;
        private int hight;

        public UpLoadAvatarToAliyunTask(String imgPath, int isshow, int w, int h) {
            this.imgPath = imgPath;
            isShow = isshow;
            width = w;
            hight = h;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The upload uses the login uid from Configure and the path given to the constructor. The
         * execute arguments are ignored.
         */
        @Override
        protected AliyunUploadPhotoResultInfo doInBackground(String... params) {
            return ReqData.uploadImage(Configure.getLoginUid(), imgPath);
        }


        @Override
        protected void onPostExecute(final AliyunUploadPhotoResultInfo result) {
            if (null == result) {
                DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
            } else {
                // A non-zero code is a server-side refusal; its message is shown as-is.
                if (result.code != 0) {
                    DialogUtils.showToast(getContext(), result.msg, 0, 0);
                } else {
                    // With isShow 0 the first upload is the whole job, and only its message is
                    // shown.
                    if (isShow == 0) {
                        DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 1);
                    } else {
                        // onPostExecute runs on the UI thread, so the second request gets its own
                        // thread and posts its outcome back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //result.portfolioUrl线上传的地址  传给发布服务器确定发布
                                final ResultMessage resultMessage = ReqData.subNewOpus(null, "", result.portfolioUrl, width, hight);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null == resultMessage) {
                                            DialogUtils.showToast(getContext(), "发布秀失败，请检查网络！", 0, 0);
                                        } else {
                                            if (resultMessage.code != 0) {
                                                DialogUtils.showToast(getContext(), resultMessage.msg, 0, 0);
                                            } else {
                                                if (isShow == 1) {
                                                    DialogUtils.showToast(getContext(), "发布秀成功", 0, 1);
                                                } else {
                                                    DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 1);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    // Reached only when the first upload succeeded, after the follow-up has
                    // started or the toast has been shown.
                    super.onPostExecute(result);
                }
            }
        }
    }

    /**
     * Uploads the clipped avatar, then hands the resulting URL to EditUserInfoTask as the
     * user_icon field. The progress dialog opened here is closed by EditUserInfoTask, or here if
     * the upload fails.
     */
    class UpLoadImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown before any work, so it covers both this upload and the profile update that
            // follows it.
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Callers pass (userId, path). Only params[1], the clipped path, is read.
            return ReqData.uploadImgVerRuixin(params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                dialog.dismiss();
                Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
            } else {
                // The URL is kept in the field so that EditUserInfoTask can save it to Configure
                // and reload the avatar.
                mUploadAvatar = result;
                if (null != myInfo) {
                    // Chains the next task only when myInfo is present.
                    new EditUserInfoTask().execute(myInfo.mInfo.userId, "user_icon", result);
                    super.onPostExecute(result);
                }
            }
        }
    }

    /**
     * Uploads one album image, then starts AddImgToAlbumTask to register it. The tile's state
     * moves UPLOAD → NORMAL, or UPLOAD → FAIL if either step fails. The two constructors differ
     * only in where the tile comes from.
     */
    class UpLoadBitmapToAlbumTask extends AsyncTask<String, Void, AliyunUploadPhotoResultInfo> {
        private String imgPath;
        private int isShow = 0;
        private int width;
        private int hight;

        /**
         * Retry constructor. It reuses the failed tile at index i, marks it uploading and copies
         * the isShow and size stored on it. It runs on the caller's thread, before execute.
         */
        public UpLoadBitmapToAlbumTask(int i) {
            data.get(i).type = ALBUM_UPLOAD;
            imgPath = data.get(i).imgPath;
            isShow = data.get(i).isShow;
            width = data.get(i).width;
            hight = data.get(i).hight;
            mAlbumGridViewAdapter.notifyDataSetChanged();
        }


        /**
         * New-upload constructor. It inserts an UPLOAD tile for imgPath just before the add tile,
         * so the grid shows progress at once.
         */
        public UpLoadBitmapToAlbumTask(String imgPath, int isShow, int w, int h) {
            this.imgPath = imgPath;
            this.isShow = isShow;
            width = w;
            hight = h;
            UploadAlbumData uadata = new UploadAlbumData();
            uadata.imgPath = imgPath;
            uadata.type = ALBUM_UPLOAD;
            uadata.isShow = isShow;
            uadata.width = w;
            uadata.hight = h;
            // For example, with [p1, p2, add] the new tile goes in at index 2, giving [p1, p2,
            // new, add]. An empty list would make the index -1 and List.add would throw.
            data.add(data.size() - 1, uadata);
            mAlbumGridViewAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AliyunUploadPhotoResultInfo doInBackground(String... params) {
            return ReqData.uploadImage(Configure.getLoginUid(), imgPath);
        }


        @Override
        protected void onPostExecute(final AliyunUploadPhotoResultInfo result) {
            // A null result flags the tile by the local path this task holds.
            if (null == result) {
                changFail(imgPath);
                DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
            } else {
                if (result.code != 0) {
                    // On a refusal the tile is looked up by the path carried in the result. If it
                    // doesn't equal the local path, changFail finds no tile to mark.
                    changFail(result.imgPath);
                    DialogUtils.showToast(getContext(), result.msg, 0, 0);
                } else {
                    // Registration is the second network step. The tile stays UPLOAD until
                    // AddImgToAlbumTask finishes.
                    new AddImgToAlbumTask(result, isShow, width, hight).execute();
                    super.onPostExecute(result);
                }
            }
        }
    }

    /**
     * Registers an uploaded file in the user's album on the server. On success it turns the
     * matching tile into a NORMAL tile that points at the remote URL.
     */
    class AddImgToAlbumTask extends AsyncTask<String, Void, ResultMessage> {
        private AliyunUploadPhotoResultInfo upfile;
        private int isShow = 0;
        private int width;
        private int hight;

        public AddImgToAlbumTask(AliyunUploadPhotoResultInfo upfile, int isshow, int w, int h) {
            this.upfile = upfile;
            isShow = isshow;
            width = w;
            hight = h;
        }

        @Override
        protected ResultMessage doInBackground(String... params) {
            // Sends the remote portfolioUrl, not the local path, with the isShow flag and size
            // carried from the clip page.
            return ReqData.addImageToAlbumImage(Configure.getLoginUid(), upfile.portfolioUrl, isShow, width, hight);
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            // Both failure paths mark the tile failed by upfile.imgPath, so the user can retry or
            // remove it.
            if (null == result) {
                changFail(upfile.imgPath);
                DialogUtils.showToast(getContext(), "网络君已阵亡", Toast.LENGTH_SHORT, 0);
            } else {
                if (result.code != 0) {
                    changFail(upfile.imgPath);
                    DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
                } else {
                    if (isShow == 1) {
                        DialogUtils.showToast(getContext(), "发布秀成功", 0, 1);
                    } else {
                        DialogUtils.showToast(getContext(), result.msg, 0, 1);
                    }

                    // The tile is found by comparing upfile.imgPath with the stored local path.
                    // Only the first match is updated.
                    for (int i = 0; i < data.size(); i++) {
                        if (upfile.imgPath.equals(data.get(i).imgPath)) {
                            // Maps the data index to the grid child index by the first visible
                            // position. Tiles that are not laid out have no child and are shown
                            // in their new state when the grid binds them.
                            AlbumView1 child = (AlbumView1) mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                            if (child != null) {
                                child.showCompleteView();
                            }
                            // Swapping in the remote URL means a later delete from tisDel sends
                            // this URL to DeleteImageTask.
                            data.get(i).imgPath = upfile.portfolioUrl;
                            data.get(i).type = ALBUM_NORMAL;
                            break;
                        }
                    }
                    // Any successful album addition makes back navigation send REFRESH_MYPAGE.
                    isImageChanged = true;
                    super.onPostExecute(result);

                }
            }
        }
    }

    /**
     * Deletes one album image on the server, and only then drops its tile from data.
     */
    class DeleteImageTask extends AsyncTask<String, Void, ResultMessage> {
        private String imgPath;

        public DeleteImageTask(String imgPath) {
            this.imgPath = imgPath;
        }

        @Override
        protected ResultMessage doInBackground(String... params) {
            return ReqData.deleteImage(Configure.getLoginUid(), imgPath);
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            if (result == null) {
                DialogUtils.showToast(getContext(), "网络君已阵亡", Toast.LENGTH_SHORT, 0);
            } else {
                // The local list is touched only when the server reports code 0. Errors leave the
                // tile in place and show the message.
                if (result.code == 0) {
                    isImageChanged = true;
                    // Removes the first tile with the same path. If duplicate paths exist, a
                    // second tile with that path stays.
                    for (int i = 0; i < data.size(); i++) {
                        if (imgPath.equals(data.get(i).imgPath)) {
                            data.remove(i);
                            break;
                        }
                    }
                    mAlbumGridViewAdapter.notifyDataSetChanged();
                    super.onPostExecute(result);
                } else {
                    DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
                }
            }
        }
    }


    /**
     * Shown for a failed tile. Retry restarts the upload for that tile in place, and delete
     * removes it locally without any server call.
     */
    public void doFail(final Context context, final int position) {
        final CustomGenericDialog dialog = new CustomGenericDialog(context);
        dialog.setText("是否重新上传图片", "");
        dialog.setPositiveButton("重新上传", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry constructor reads data at position right away, so the tile must still
                // be at that index when the button is pressed.
                new EditUserInfoPage2.UpLoadBitmapToAlbumTask(position).execute();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check avoids IndexOutOfBoundsException if the list shrank while the
                // dialog was open.
                if (data.size() > position) {
                    data.remove(position);
                    mAlbumGridViewAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A general confirm dialog with a custom content view. The positive button uses the caller's
     * listener and does not dismiss the dialog itself, while the negative button only dismisses.
     */
    public void showDialog(Context context, View v, String title, String message, OnClickListener listener) {
        final CustomGenericDialog dialog = new CustomGenericDialog(context);
        dialog.setText(title, message);
        dialog.setContentView(v);
        dialog.setPositiveButton("确定", listener);
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Holds the most recent sheet animation so that onClose can clear and cancel it.
     */
    private TranslateAnimation tranAnim;

    /**
     * Slides the sheet up from 340 units below its place into position over 300 ms. fillAfter
     * keeps the final position, and isAnim spans the whole run.
     */
    public TranslateAnimation doUpAnimation() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.getRealPixel(340), 0);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
            }
        });
        return ta;
    }

    /**
     * The reverse slide, down by 340 units. The overlay is hidden only when the slide ends, so the
     * sheet stays visible while it moves.
     */
    public TranslateAnimation doDownAnimation() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Utils.getRealPixel(340));
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
                // Hiding the overlay here instead of at the start lets the backdrop stay behind
                // the sliding sheet.
                dialoglayout.setVisibility(View.GONE);
            }
        });
        return ta;
    }

    /**
     * The back press is handled in order: a visible guide overlay swallows it; a visible bottom
     * sheet slides away; otherwise pending refresh events are sent and the base class handles the
     * press. Only the last path returns the base result; the other two return true.
     */
    @Override
    public boolean onBack() {
        if (null != layout && layout.getVisibility() == View.VISIBLE) {
            return true;
        } else if (dialoglayout.getVisibility() == View.VISIBLE) {
            tranAnim = doDownAnimation();
            buttomlayout.startAnimation(tranAnim);
        } else {
            // Events are sent before super.onBack, while the views still hold the current nickname
            // and sex text.
            if (isChanged) {
                Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER, tvNickName.getText().toString(), tvSex.getText().toString());
            }
            if (isImageChanged) {
                Event.sendEvent(EventId.REFRESH_MYPAGE);
            }
            return super.onBack();
        }
        return true;
    }


    /**
     * Stops in-flight avatar downloads so that their callbacks don't run after the page stops.
     */
    @Override
    public void onStop() {
        if (mDnImg != null) {
            mDnImg.stopAll();
        }
        super.onStop();
    }


    /**
     * Releases page-owned resources: the cached screenshot bitmap, the grid's image loader, the
     * event listener and any sheet animation.
     */
    @Override
    public void onClose() {
        if (null != mGaoSiBG) {
            // The screenshot is used only as the entry sheet's background, so it is recycled here
            // and the field cleared; a later showBottom would take a new one.
            mGaoSiBG.recycle();
            mGaoSiBG = null;
        }
        if (mAlbumGridViewAdapter != null) {
            mAlbumGridViewAdapter.closeLoader();
        }
        if (null != mEventListener) {
            Event.removeListener(mEventListener);
        }
        if (null != tranAnim) {
            // clearAnimation comes before cancel, so the sheet is detached from the animation
            // before it is stopped.
            buttomlayout.clearAnimation();
            tranAnim.cancel();
        }
        super.onClose();
    }

    /**
     * Short aliases used for the size arguments of every LayoutParams built in this class.
     */
    public static final int WC = LayoutParams.WRAP_CONTENT;
    public static final int MP = LayoutParams.MATCH_PARENT;
    /**
     * The external camera's package and activity. They are used for the install lookup, the
     * version check, the market URI and the explicit capture intent.
     */
    String beautifyPkg = "my.beautyCamera";
    String beautifyCls = "my.beautyCamera.PocoCamera";

    /**
     * Saves one profile field. Callers pass (userId, field name, value). On success with a pending
     * avatar URL it also stores that URL as the user icon and reloads the avatar.
     */
    class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {

        @Override
        protected ResultMessage doInBackground(String... params) {
            // The three arguments are passed to reqEditData in the same order they were given to
            // execute.
            return ReqData.reqEditData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            // This closes the progress dialog opened by UpLoadImageTask, before the result is
            // checked.
            dialog.dismiss();
            if (result == null) {
                Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
            } else {
                if (result.code == 0) {
                    // A non-empty mUploadAvatar marks this call as the avatar update started by
                    // UpLoadImageTask.
                    if (!TextUtils.isEmpty(mUploadAvatar)) {
                        // When the stored user rule is not exactly "*", the permission list is
                        // fetched again on a separate thread after the avatar change.
                        if (!"*".equals(Configure.getUserRule())) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UserPermissionManager.getPermissionList();
                                }
                            }).start();
                        }
                        // The new icon URL is stored in Configure and saved at once, before the
                        // image download starts.
                        Configure.setUserIcon(mUploadAvatar);
                        Configure.saveConfig(getContext());
                        // Downloads at 172 units, smaller than the 440 used in setUserData. Only
                        // the round avatar is refreshed here, not the blurred header.
                        mDnImg.dnImg(mUploadAvatar, Utils.getRealPixel(172), new DnImg.OnDnImgListener() {
                            @Override
                            public void onProgress(String url, int downloadedSize, int totalSize) {
                            }

                            @Override
                            public void onFinish(String url, String file, Bitmap bmp) {
                                isImageChanged = true;
                                if (bmp != null) {
                                    Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
                                    ivPicture.setImageBitmap(roundBitmap);
                                }
                                // Cleared after the download finishes, even if bmp is null, so
                                // that a later EditUserInfoTask does not repeat the avatar update.
                                mUploadAvatar = "";
                            }
                        });
                    }

                    // Any successful save marks the profile as changed for the refresh event sent
                    // on back.
                    isChanged = true;
                    super.onPostExecute(result);
                } else {
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Saves the birthday picked in editBirthDay. Callers pass year, month and day as strings.
     */
    class EditBirthdayTask extends AsyncTask<String, Void, ResultMessage> {

        @Override
        protected ResultMessage doInBackground(String... params) {
            return ReqData.reqEditBirthDayData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            if (result == null) {
                // On failure the text returns to mInfo.birthday. editBirthDay does not change that
                // field, so it still holds the loaded value.
                tvBirthDay.setText(myInfo.mInfo.birthday);
                Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
            } else {
                if (result.code == 0) {
                    // On success the new date text and its parts are broadcast, taken from
                    // tvBirthDay and myInfo, which editBirthDay has already updated.
                    Event.sendEvent(EventId.AFTER_EDITBIRTHDAY, tvBirthDay.getText().toString(), myInfo.mInfo.year, myInfo.mInfo.mouth, myInfo.mInfo.day);
                    isChanged = true;
                    super.onPostExecute(result);
                } else {
                    tvBirthDay.setText(myInfo.mInfo.birthday);
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A chip for the second tag list, styled with the blue text and the edit_me_like_bg
     * background. getUserTag sets the text and sets the padding again.
     */
    class LikeItemView extends RelativeLayout {
        public TextView liketv;


        public LikeItemView(Context context) {
            super(context);
            initItemView(context);
        }

        private void initItemView(Context context) {
            LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 12-unit top margin and a 10-unit right margin give the spacing between chips in
            // the flow layout.
            rParams.setMargins(0, Utils.getRealPixel(12), Utils.getRealPixel(10), 0);
            liketv = new TextView(context);
            liketv.setPadding(Utils.getRealPixel(16), Utils.getRealPixel(5), Utils.getRealPixel(16), Utils.getRealPixel(5));
            liketv.setTextColor(0xff6b8cd5);
            liketv.setGravity(Gravity.CENTER);
            liketv.setBackgroundResource(R.drawable.edit_me_like_bg);
            liketv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            addView(liketv, rParams);
        }
    }


    /**
     * A chip for the first tag list, built like LikeItemView but with the pink text and the
     * edit_me_im_bg background.
     */
    class ItemView extends RelativeLayout {

        public TextView tv;

        public ItemView(Context context) {
            super(context);
            initItemView(context);
        }

        private void initItemView(Context context) {
            LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rParams.setMargins(0, Utils.getRealPixel(12), Utils.getRealPixel(10), 0);
            tv = new TextView(context);
            tv.setPadding(Utils.getRealPixel(16), Utils.getRealPixel(5), Utils.getRealPixel(16), Utils.getRealPixel(5));
            tv.setTextColor(0xffec8e87);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.edit_me_im_bg);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            addView(tv, rParams);
        }
    }
}

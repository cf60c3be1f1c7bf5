/*
 * Builds a compose screen where the user types text and attaches up to nine photos, then sends
 * both to CirclePageModel.speakThread with the ids stored by setIds. initView builds the whole
 * view tree in code, and initListener then wires the clicks. The add cell opens a bottom sheet
 * that slides up and offers the camera, whose result comes back through onActivityResult_2, or
 * MPhotoPickerPage. Photos are PhotoItem children of a GridLayout whose last child is always the
 * add-cell frame, so the photo count is the child count minus one and each new photo is inserted
 * just before that cell. After photos are added or removed, the code recomputes whether the add
 * cell shows and, where updatePostBtn is called, whether the release text is dimmed.
 */
package com.gardenix.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * After any constructor returns, every view field is set; cameraPath and tranAnim stay null until
 * openCamera or the first sheet animation runs.
 */
public class CircleSpeaking3 extends BasePage {

    /**
     * Upper bound on attached photos. openPickerPage subtracts the current count from it, and the
     * separate childCount > 9 checks agree with it because the add cell is one extra child.
     */
    private final int MAX_PHOTOS_COUNT = 9;
    private GridLayout mImageLayout;
    private Button btnCamera;
    private Button btnAlbum;
    private LinearLayout dialoglayout;
    private Button btnCancel;
    private LinearLayout buttomlayout;
    private FrameLayout actionbar_layout1;
    private TextView releaseBtn;
    private EditText editText2;
    private TranslateAnimation tranAnim;
    private ImageView back;
    private FrameLayout llayout1;
    private ImageView btnAdd;
    private TextView mActionbarTitle;
    /**
     * mQuanId and mThreadId stay 0 unless setIds runs before release, and both go unchanged to
     * speakThread.
     */
    private int mQuanId;
    private int mThreadId;

    /**
     * Downloader used only by PhotoItem.setImageUrl.
     */
    private DnImg mDnImg = new DnImg();

    /**
     * No work is posted to this handler in the class; onClose clears its queue.
     */
    private Handler mUiHandler = new Handler();

    private final static int WC = LayoutParams.WRAP_CONTENT;
    private final static int MP = LayoutParams.MATCH_PARENT;

    private final static int ALTERDIALOGPHONE = 0;
    /**
     * Request code given to startActivityForResult in openCamera and matched in onActivityResult_2
     * to recognize the capture result.
     */
    private final static int ALTERDIALOGCARMER = 1;

    /**
     * Absolute path of the file the camera app is told to write; openCamera sets it and
     * onActivityResult_2 reads it once the capture returns.
     */
    private String cameraPath;

    public CircleSpeaking3(Context context) {
        super(context);
        initialize(context);
    }

    public CircleSpeaking3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleSpeaking3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        initView(context);
        initListener(context);
    }

    /**
     * Builds a vertical column (action bar, divider, text box, photo grid) and then, added last so
     * it draws on top, the full-screen overlay holding the photo-source sheet; initListener relies
     * on every view created here.
     */
    public void initView(Context context) {
        setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(ll_lp);
        addView(linearLayout);

        // action_bar
        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        linearLayout.addView(actionbar_layout1);
        FrameLayout line01 = new FrameLayout(context);
        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
        linearLayout.addView(line01, ll_lp1);
        View line = new View(context);
        // One-pixel light grey divider under the action bar, scaled through Utils.getRealPixel.
        line.setBackgroundColor(0xfff0f0f0);
        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(1));
        line01.addView(line, fl_lp);

        mActionbarTitle = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        mActionbarTitle.setText(R.string.circle_topic_speaking);
        releaseBtn = (TextView) actionbar_layout1.findViewById(R.id.action_bar_btn);
        releaseBtn.setPadding(0, 0, Utils.getRealPixel(20), 0);
        releaseBtn.setVisibility(View.VISIBLE);
        // Starts with the low-alpha (0x33) colour because both text and photos are empty;
        // updatePostBtn switches between this and the opaque 0xff variant.
        releaseBtn.setTextColor(0x3396a8d0);
        releaseBtn.setText(R.string.circle_release_mytopic);
        back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Goes through the host activity's back handling rather than closing this page
                // directly.
                XAlien.main.onBackPressed();
            }
        });
        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp2.gravity = Gravity.CENTER_HORIZONTAL;
        editText2 = (EditText) LayoutInflater.from(context).inflate(R.layout.custom_edittext, null);
        editText2.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(32), Utils.getRealPixel(26), Utils.getRealPixel(26));
        // Each text change re-evaluates the release colour, so it turns opaque as soon as there is
        // text, even with no photos.
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePostBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText2.setHint(R.string.circle_speaking_context);
        editText2.setTextColor(Color.BLACK);
        editText2.setEnabled(true);
        editText2.setVerticalScrollBarEnabled(true);
        // Equal min and max lines fix the box at eight lines; longer text scrolls inside it.
        editText2.setMinLines(8);
        editText2.setMaxLines(8);
        editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText2.setGravity(Gravity.TOP);
        editText2.setLayoutParams(ll_lp2);
        linearLayout.addView(editText2);

        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp3.setMargins(Utils.getRealPixel2(30), Utils.getRealPixel2(10), Utils.getRealPixel2(30), 0);
        mImageLayout = new GridLayout(context);
        // Four columns by three rows give 12 cells, room for nine photos plus the add cell.
        mImageLayout.setColumnCount(4);
        mImageLayout.setRowCount(3);
        mImageLayout.setLayoutParams(ll_lp3);
        linearLayout.addView(mImageLayout);

        // Removes a photo when REFRESH_RELEASE_TOPIC arrives with a grid child index in params[0].
        // Photos sit at grid positions 0..n-1 in order, so the index is also the one PhotoItem
        // passes to ImageBrowserNoTitle.setImages; an event carrying 1 selects getChildAt(1), the
        // second photo. An index that lands on the add cell or past the end is skipped by the null
        // and instanceof checks.
        Event.addListener(new Event.OnEventListener() {

            @Override
            public void onEvent(EventId event, Object[] params) {
                if (event == EventId.REFRESH_RELEASE_TOPIC && params.length > 0) {
                    View itemView = mImageLayout.getChildAt((Integer) params[0]);
                    if (itemView != null && itemView instanceof PhotoItem) {
                        ((PhotoItem) itemView).deleteImage();
                    }
                }
            }
        });

        // The add cell is added first and stays last because every photo is inserted at childCount
        // - 1. The photo counts in release, updatePostBtn and openPickerPage all depend on this.
        llayout1 = new FrameLayout(context);
        llayout1.setBackgroundColor(0xffffffff);
        GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
        llayout1.setLayoutParams(gl_lp);
        mImageLayout.addView(llayout1);

        btnAdd = new ImageView(context);
        btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
        llayout1.addView(btnAdd, fl_lp1);

        // ///////////////////////////////////////popup_alertDialog///////////////////////////////////////////////////
        dialoglayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1, -1);
        dialoglayout.setBackgroundColor(0x7f000000);
        dialoglayout.setVisibility(View.GONE);
        // Bottom gravity pins the sheet to the overlay's lower edge.
        dialoglayout.setGravity(Gravity.BOTTOM);
        dialoglayout.setLayoutParams(p);

        buttomlayout = new LinearLayout(context);
        // The sheet is 340 real pixels tall, the same distance doUpAnimation and doDownAnimation
        // slide it, so it moves fully in from and out to just below the overlay's bottom edge.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(-1, Utils.getRealPixel(340));
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomlayout.setBackgroundColor(0xffebebeb);
        buttomlayout.setOrientation(LinearLayout.VERTICAL);
        buttomlayout.setLayoutParams(p1);

        btnCamera = new Button(context);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(-1, Utils.getRealPixel(110));
        p11.bottomMargin = Utils.getRealPixel(2);
        btnCamera.setText("拍照");
        btnCamera.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnCamera.setBackgroundColor(0xfffdfdfd);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttomlayout.addView(btnCamera, p11);

        btnAlbum = new Button(context);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(-1, Utils.getRealPixel(110));
        // The larger bottom margin under the album button separates Cancel from the two source
        // choices.
        p12.bottomMargin = Utils.getRealPixel(10);
        btnAlbum.setText("从手机相册选择");
        btnAlbum.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnAlbum.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnAlbum, p12);

        btnCancel = new Button(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(-1, Utils.getRealPixel(110));
        p13.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnCancel, p13);

        dialoglayout.addView(buttomlayout);
        addView(dialoglayout);
        // ///////////////////////////////////////popup_alertDialog end///////////////////////////////////////////////////
    }

    /**
     * Must run after initView, because it dereferences the views created there.
     */
    private void initListener(Context context) {
        btnAdd.setOnClickListener(mOnClickListener);
        releaseBtn.setOnClickListener(mOnClickListener);
        // Cancel only starts the slide-down; the overlay itself is hidden when that animation
        // ends, in doDownAnimation's listener.
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
            }
        });
        btnCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The overlay is hidden at once, with no animation, before the camera app is
                // launched.
                dialoglayout.setVisibility(View.GONE);
                openCamera();
            }
        });
        btnAlbum.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same as the camera path: the overlay is hidden immediately before the picker
                // page opens.
                dialoglayout.setVisibility(View.GONE);
                openPickerPage();
            }
        });
        dialoglayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
            }
        });
    }

    /**
     * One handler serves btnAdd and releaseBtn, told apart by identity.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btnAdd) {
                // The soft keyboard is dismissed first so it does not cover the sheet as it slides
                // up.
                Utils.hideInput((XAlien) getContext());
                dialoglayout.setVisibility(View.VISIBLE);
                tranAnim = doUpAnimation();
                buttomlayout.startAnimation(tranAnim);
            } else if (v == releaseBtn) {
                Utils.hideInput((XAlien) getContext());
                // the last child of the grid is the add button
                int len = mImageLayout.getChildCount() - 1;
                String[] images = new String[len];
                for (int i = 0; i < len; i++) {
                    View item = mImageLayout.getChildAt(i);
                    if (item != null && item instanceof PhotoItem) {
                        images[i] = ((PhotoItem) item).mPath;
                    }
                }
                // Posting is refused only when text and photos are both empty; either one alone is
                // enough. This is the same rule updatePostBtn uses for the colour, but the button
                // stays clickable while dimmed, so the toast is the real guard.
                if (TextUtils.isEmpty(editText2.getText().toString()) && len <= 0) {
                    DialogUtils.showToast(getContext(), "请添加发言内容", 0, 0);
                    return;
                }

                // The page closes before speakThread is called with the ids, the text and the
                // local file paths.
                XAlien.main.closePopupPage(CircleSpeaking3.this);
                CirclePageModel.speakThread(getContext(), mThreadId, mQuanId, editText2.getText().toString(), images);
            }
        }
    };

    /**
     * Slides the sheet from 340 real pixels below its resting place up to it in 300 ms; fillAfter
     * holds the final position after the animation ends.
     */
    public TranslateAnimation doUpAnimation() {
        TranslateAnimation doUpAction = new TranslateAnimation(
                0,
                0,
                Utils.getRealPixel(340),
                0);
        doUpAction.setDuration(300);
        doUpAction.setInterpolator(new AccelerateDecelerateInterpolator());
        doUpAction.setFillAfter(true);
        return doUpAction;

    }

    /**
     * Reverse of doUpAnimation. Its end listener hides the overlay, which is how every animated
     * dismissal (Cancel, backdrop tap, back key) finishes.
     */
    public TranslateAnimation doDownAnimation() {
        TranslateAnimation doDownAction = new TranslateAnimation(
                0,
                0,
                0,
                Utils.getRealPixel(340));
        doDownAction.setDuration(300);
        doDownAction.setInterpolator(new AccelerateDecelerateInterpolator());
        doDownAction.setFillAfter(true);
        doDownAction.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                dialoglayout.setVisibility(View.GONE);
            }
        });
        return doDownAction;
    }

    /**
     * Stores the ids that release sends to speakThread.
     */
    public void setIds(int quanId, int threadId) {
        mQuanId = quanId;
        mThreadId = threadId;
    }

    /**
     * Prefills the text and photos. createOrEdit true selects the creation title resource and
     * false the edit title.
     */
    public void setPostParams(int circleId, boolean createOrEdit, String title, String contant, String[] imgs) {
        editText2.setText(contant);
        if(createOrEdit){
            mActionbarTitle.setText(R.string.circle_establish_topic);
        } else {
            mActionbarTitle.setText("编辑帖子");
        }
        if (imgs != null) {
            int len = imgs.length;
            // Each path is inserted just before the add cell, so order is kept: two paths on an
            // empty grid give children [p0, p1, add cell].
            for (int i = 0; i < len; i++) {
                PhotoItem item = new PhotoItem(getContext());
                GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
                llayout1.setLayoutParams(gl_lp);
                int childCount = mImageLayout.getChildCount();
                int index = childCount - 1;
                item.setImagePath(imgs[i], i);
                mImageLayout.addView(item, index);
            }
            // More than nine children means nine photos plus the add cell, so the cell is set
            // GONE. It is still a child, so the minus-one counts stay right. Nine photos (10
            // children) hide it; eight (9 children) show it with the added-photo icon.
            if (mImageLayout.getChildCount() > 9) {
                llayout1.setVisibility(View.GONE);
            } else {
                llayout1.setVisibility(View.VISIBLE);
                // With at least one photo the add cell shows the added-photo icon; with none it
                // shows the plain add icon.
                if (mImageLayout.getChildCount() > 1) {
                    btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                } else {
                    btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                }
            }
        }
    }

    /**
     * The watcher is attached in initView before mImageLayout is created, so the null check covers
     * a text change that comes first; len then stays 0.
     */
    private void updatePostBtn() {
        int len = 0;
        if (mImageLayout != null) {
            len = mImageLayout.getChildCount() - 1;
        }

        if (TextUtils.isEmpty(editText2.getText().toString()) && len <= 0) {
            releaseBtn.setTextColor(0x3396a8d0);
        } else {
            releaseBtn.setTextColor(0xff96a8d0);
        }
    }

    @Override
    public Object callMethod(String method, Object... params) {
        return super.callMethod(method, params);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALTERDIALOGCARMER) {
            // Relies on cameraPath having been set by openCamera before the capture was launched.
            File temp = new File(cameraPath);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                PhotoItem item = new PhotoItem(getContext());
                GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
                llayout1.setLayoutParams(gl_lp);
                int childCount = mImageLayout.getChildCount();
                // childCount - 1 is the add cell's position, so inserting there keeps it last.
                int index = childCount - 1;
                item.setImagePath(cameraPath, index);
                mImageLayout.addView(item, index);
                // Same visibility and icon rule as the other add and remove paths, followed by a
                // release-colour refresh.
                if (mImageLayout.getChildCount() > 9) {
                    llayout1.setVisibility(View.GONE);
                } else {
                    llayout1.setVisibility(View.VISIBLE);
                    if (mImageLayout.getChildCount() > 1) {
                        btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                    } else {
                        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                    }
                }
                updatePostBtn();
                return true;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Lets the picker choose only as many photos as still fit.
     */
    private void openPickerPage() {
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());

        // With four photos the grid has five children, so 9 - 4 = 5 may be chosen; with eight,
        // only 1. The add cell is hidden at nine photos, so when the picker is reached from it the
        // value is at least 1.
        int maxSelection = MAX_PHOTOS_COUNT - (mImageLayout.getChildCount() - 1);
        page.setChooseMaxNumber(maxSelection);
        // The picker gets mode 1 when more than one image may be chosen and mode 0 when only one
        // may.
        if (maxSelection > 1) {
            page.setMode(1);
        } else {
            page.setMode(0);
        }

        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            public void onCancel(View v) {
            }
        });
        // Closes the picker before validating, so the user returns here even when the selection is
        // rejected.
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

            @Override
            public void onChoose(String[] imgs) {

                XAlien.main.closePopupPage(page);
                if (imgs == null || imgs.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
                    return;
                }

                // Only the first chosen path is checked for existence and non-zero length; the
                // other paths are added as given.
                File file = new File(imgs[0]);
                if (file == null || (file != null && (!file.exists() || file.length() == 0))) {
                    DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
                    return;
                }

                // Selected images are inserted before the add cell in selection order.
                int len = imgs.length;
                for (int i = 0; i < len; i++) {
                    PhotoItem item = new PhotoItem(getContext());
                    GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
                    llayout1.setLayoutParams(gl_lp);
                    int childCount = mImageLayout.getChildCount();
                    int index = childCount - 1;
                    item.setImagePath(imgs[i], i);
                    mImageLayout.addView(item, index);
                }
                if (mImageLayout.getChildCount() > 9) {
                    llayout1.setVisibility(View.GONE);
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
        });
        XAlien.main.popupPage(page, true);
    }

    /**
     * Creates the cache folder if needed and names the output by the current time down to the
     * second. Two captures in the same second share a name, and any earlier file with that name is
     * deleted first.
     */
    private void openCamera() {
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());

        cameraPath = dir + File.separator + strDate + ".img";
        File temp = new File(cameraPath);
        if (temp.exists()) {
            temp.delete();
        }
        // EXTRA_OUTPUT makes the camera app write the full image to this file, which is why
        // onActivityResult_2 reads cameraPath rather than the returned intent.
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity)getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
    }

    /**
     * While the sheet is showing, back slides it away and returns true so the page stays open;
     * otherwise the base class decides.
     */
    @Override
    public boolean onBack() {

        Utils.hideInput((XAlien) getContext());
        boolean ret = false;
        if (dialoglayout.getVisibility() == View.VISIBLE) {
            tranAnim = doDownAnimation();
            buttomlayout.startAnimation(tranAnim);
            ret = true;
        } else {
            ret = super.onBack();
        }
        return ret;
    }

    @Override
    public void onStop() {

        // Cancels any sheet slide still running when the page stops.
        if (tranAnim != null)
            tranAnim.cancel();
        super.onStop();
    }


    @Override
    public void onClose() {
        // Clears pending callbacks and messages before the page closes.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        super.onClose();
    }

    /**
     * One grid cell: a 156-pixel center-cropped thumbnail with a hidden delete icon in its
     * top-right corner. Release and the sibling items read mPath from each cell.
     */
    private class PhotoItem extends FrameLayout {
        private ImageView photo;
        private ImageView delete;

        private String mUrl;
        private String mPath;

        public PhotoItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize(context);
        }

        public PhotoItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public PhotoItem(Context context) {
            super(context);
            initialize(context);
        }

        public void initialize(Context context) {
            FrameLayout contant = new FrameLayout(context);
            // Right and bottom padding space the thumbnails apart inside the grid.
            contant.setPadding(0, 0, Utils.getRealPixel(12), Utils.getRealPixel(12));
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
            contant.setLayoutParams(fl_lp);
            addView(contant);

            photo = new ImageView(context);
            photo.setBackgroundColor(Color.GRAY);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(156),
                    Utils.getRealPixel(156));
            fl_lp1.gravity = Gravity.CENTER;
            photo.setLayoutParams(fl_lp1);
            contant.addView(photo);

            delete = new ImageView(context);
            // Removes this cell, then reapplies the add cell's visibility and icon for the new
            // count.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageLayout.removeView(PhotoItem.this);
                    if (mImageLayout.getChildCount() > 9) {
                        llayout1.setVisibility(View.GONE);
                    } else {
                        llayout1.setVisibility(View.VISIBLE);
                        if (mImageLayout.getChildCount() > 1) {
                            btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                        } else {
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
         * Removes this cell, then refreshes the add cell and the release colour. Going from nine
         * photos to eight drops the child count from 10 to 9, so the add cell reappears.
         */
        public void deleteImage() {
            mImageLayout.removeView(this);
            if (mImageLayout.getChildCount() > 9) {
                llayout1.setVisibility(View.GONE);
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

        /**
         * Records the local path read by release and by the browser list, and shows a bitmap
         * decoded with a size of getRealPixel(130).
         */
        public void setImagePath(final String path, int i) {
            mPath = path;
            Bitmap bitmap = Utils.decodeFile(mPath, Utils.getRealPixel(130));
            photo.setImageBitmap(bitmap);

            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
                    ArrayList<String> images = new ArrayList<String>();
                    imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
                    // Collects every photo path in grid order and this cell's grid index. Photos
                    // fill positions 0..n-1, so that index is also its array index: tapping the
                    // third of four photos gives four paths and index 2.
                    int len = mImageLayout.getChildCount();
                    int imageItemIndex = 0;
                    for (int i = 0; i < len; i++) {
                        View item = mImageLayout.getChildAt(i);
                        if (item != null && item instanceof PhotoItem) {
                            images.add(((PhotoItem) item).mPath);
                        }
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
                    // The browser's prompt asks whether to delete this image.
                    imageBrowser.setDialogText("要删除这张图片吗？");
                    XAlien.main.popupPage(imageBrowser);
                }
            });
        }

        /**
         * Records the URL and fills the thumbnail when the download's onFinish delivers a bitmap;
         * mPath is left untouched.
         */
        public void setImageUrl(String url) {
            mUrl = url;
            mDnImg.dnImg(url, Utils.getRealPixel(130), new DnImg.OnDnImgListener() {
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

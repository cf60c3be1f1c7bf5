/*
 * Builds a page where the user collects up to nine photos, either taken with the camera or picked
 * from the album, into a four-column grid, and hands their file paths back when the page is left.
 * The grid's children are the photo cells, followed by one add cell kept in last place, so the
 * photo count is always the child count minus one. Tapping the add cell slides a bottom sheet up
 * with camera, album and cancel buttons. Camera results come back through onActivityResult_2 using
 * the path stored by openCamera, while album picks arrive through the picker page's choose
 * callback. Every add or remove re-runs the same check that hides the add cell once nine photos
 * are present.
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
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

public class SelecteImage extends BasePage{
	/**
	 * Photo cap. Because the add cell is also a grid child, the cap is reached when the child
	 * count exceeds this value: with 9 photos plus the add cell there are 10 children.
	 */
	private final int MAX_PHOTOS_COUNT = 9;
    private LinearLayout buttomlayout;
    private LinearLayout dialoglayout;
    private FrameLayout llayout1;
    private FrameLayout actionbar_layout1;
    private TextView mActionbarTitle;
    private TextView releaseBtn;
    private ImageView back;
    private GridLayout mImageLayout;
    /**
     * Most recent slide animation of the sheet, kept so onStop can cancel it.
     */
    private TranslateAnimation tranAnim;

    /**
     * Camera output file chosen by openCamera and read back in onActivityResult_2, so it must be
     * set before the camera activity starts.
     */
    private String cameraPath;
    /**
     * Request code that lets onActivityResult_2 recognise results from the camera intent it
     * started.
     */
    private static final int ALTERDIALOGCARMER = 1;
    private Button btnCamera;
    private Button btnAlbum;
    private Button btnCancel;
    private ImageView btnAdd;

    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private DnImg mDnImg = new DnImg();
    /**
     * Only used in onClose, where its pending callbacks are cleared.
     */
    private Handler mUiHandler = new Handler();
    private Event.OnEventListener mOnEventListener;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
           // Only the add cell opens the sheet; the keyboard is hidden first so it does not cover
           // the sheet as it slides in.
           if(v == btnAdd){
            	Utils.hideInput((XAlien) getContext());
            	dialoglayout.setVisibility(View.VISIBLE);
            	tranAnim = doUpAnimation();
            	buttomlayout.startAnimation(tranAnim);
           }
		}
	};

    public SelecteImage(Context context) {
        super(context);
        initialize(context);
    }

    public SelecteImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }

    public SelecteImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);

    }

    private void initialize(Context context) {
        // Counts one use of this page under the given statistics id before any view is built.
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_回帖页);
        // initView must run before initListener, because the listeners are attached to buttons
        // that initView creates.
        initView(context);
        initListener(context);
    }

    @SuppressWarnings("deprecation")
	public void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        
        // Builds, top to bottom: the inflated action bar, a 1 px divider, and the photo grid. The
        // dimmed sheet overlay is added to the page last, so it draws above everything else.
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(ll_lp);
        addView(linearLayout);

        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar,null);
        linearLayout.addView(actionbar_layout1);
        FrameLayout line01 = new FrameLayout(context);
        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP,WC);
        linearLayout.addView(line01,ll_lp1);
        View line = new View(context);
        line.setBackgroundColor(0xfff0f0f0);
        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Utils.getRealPixel(1));
        line01.addView(line,fl_lp);
        mActionbarTitle = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        // The action bar title and action button are hidden, leaving only its back arrow visible.
        mActionbarTitle.setVisibility(View.GONE);
        releaseBtn = (TextView) actionbar_layout1.findViewById(R.id.action_bar_btn);
        releaseBtn.setVisibility(View.GONE);
        back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        back.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                XAlien.main.onBackPressed();
            }
        });
        
        
        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp2.topMargin = Utils.getRealPixel(40);
        LinearLayout ilayout = new LinearLayout(context);
		ilayout.setOrientation(LinearLayout.VERTICAL);
		ilayout.setLayoutParams(ll_lp2);
		linearLayout.addView(ilayout);

        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp3.setMargins(Utils.getRealPixel2(30), Utils.getRealPixel2(10), Utils.getRealPixel2(30),0);
        mImageLayout = new GridLayout(context);
        // Four columns and three rows give twelve slots, enough for nine photos plus the add cell.
        mImageLayout.setColumnCount(4);
        mImageLayout.setRowCount(3);
        mImageLayout.setLayoutParams(ll_lp3);
		ilayout.addView(mImageLayout);

        // Lets other pages remove a photo by sending REFRESH_RELEASE_TOPIC with a grid child index
        // in params[0]. An index that points at the add cell or past the end is ignored by the
        // PhotoItem check. The listener stays registered until onClose removes it.
        mOnEventListener = new Event.OnEventListener() {
            @Override
            public void onEvent(EventId event, Object[] params) {
                if(event == EventId.REFRESH_RELEASE_TOPIC) {
                    if (params.length > 0) {
                        View itemView = mImageLayout.getChildAt((Integer)params[0]);
                        if(itemView != null && itemView instanceof PhotoItem) {
                            ((PhotoItem) itemView).deleteImage();
                        }
                    }
                }
            }
        };
        Event.addListener(mOnEventListener);

        // the add-photo cell always stays the last child of the grid
        llayout1 = new FrameLayout(context);
        llayout1.setBackgroundColor(0xffffffff);

        GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
        llayout1.setLayoutParams(gl_lp);
        mImageLayout.addView(llayout1);

        btnAdd = new ImageView(context);
        btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(156),
                Utils.getRealPixel(156));
        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
        llayout1.addView(btnAdd,fl_lp1);

        
        // Full-size, semi-transparent overlay that starts hidden. Its bottom gravity keeps the 340
        // px button sheet at the foot of the screen.
        dialoglayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,MP);
        dialoglayout.setBackgroundColor(0x7f000000);
        dialoglayout.setVisibility(View.GONE);
        dialoglayout.setGravity(Gravity.BOTTOM);
        dialoglayout.setLayoutParams(p);

        buttomlayout = new LinearLayout(context);
        // The sheet height of 340 px matches the distance used by doUpAnimation and
        // doDownAnimation, so the sheet slides exactly its own height.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(340));
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomlayout.setBackgroundColor(0xffebebeb);
        buttomlayout.setOrientation(LinearLayout.VERTICAL);
        buttomlayout.setLayoutParams(p1);

        btnCamera = new Button(context);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p11.bottomMargin = Utils.getRealPixel(2);
        btnCamera.setText("拍照");
        btnCamera.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnCamera.setBackgroundColor(0xfffdfdfd);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttomlayout.addView(btnCamera, p11);

        btnAlbum = new Button(context);
        LinearLayout.LayoutParams p12= new LinearLayout.LayoutParams(MP,  Utils.getRealPixel(110));
        p12.bottomMargin = Utils.getRealPixel(10);
        btnAlbum.setText("从手机相册选择");
        btnAlbum.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnAlbum.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnAlbum, p12);

        btnCancel = new Button(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(110));
        p13.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnCancel,p13);
        dialoglayout.addView(buttomlayout);
        addView(dialoglayout);
    }

    private void initListener(Context context) {
        btnAdd.setOnClickListener(mOnClickListener);

        // Cancel and taps on the dimmed background both slide the sheet down; the overlay is then
        // hidden when that animation ends.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
            }
        });

        btnCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Camera and album hide the overlay at once, with no slide, before starting the
            	// next screen.
            	dialoglayout.setVisibility(View.GONE);
                openCamera();
            }
        });

        btnAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialoglayout.setVisibility(View.GONE);
                openPickerPage();
            }
        });

        dialoglayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tranAnim = doDownAnimation();
                buttomlayout.startAnimation(tranAnim);
            }

        });
    }

	public TranslateAnimation doUpAnimation() {
		// Starts the sheet 340 px below its resting place and moves it to 0 over 300 ms.
		// setFillAfter keeps it at the end position after the animation finishes.
		TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.getRealPixel(340), 0);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}

	public TranslateAnimation doDownAnimation() {
		// Mirror of doUpAnimation, moving from 0 down to 340 px. Unlike the up animation, it hides
		// the whole overlay in onAnimationEnd, so the sheet is only hidden after it has slid out
		// of view.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Utils.getRealPixel(340));
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
			}
		});
		return ta;
	}

	@Override
    public Object callMethod(String method, Object... params) {
        return super.callMethod(method, params);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Only handles camera results. If the camera was cancelled or no file was written, it
        // falls through to the base class like any other request code.
        if (requestCode == ALTERDIALOGCARMER) {
            File temp = new File(cameraPath);

            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                PhotoItem item = new PhotoItem(getContext());
                GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
                // Fresh grid params with no fixed row or column, so the add cell is placed
                // automatically after the new photo.
                llayout1.setLayoutParams(gl_lp);
                int childCount = mImageLayout.getChildCount();
                // insert before the add-photo cell
                int index = childCount - 1;
                item.setImagePath(cameraPath,index);

                mImageLayout.addView(item,index);
                // Same visibility rule used after every add and remove: hide the add cell at 9
                // photos; otherwise show it, using the "added" icon when at least one photo exists
                // and the plain icon when none do.
                if(mImageLayout.getChildCount() > MAX_PHOTOS_COUNT){
                    llayout1.setVisibility(View.GONE);
                }else {
                    llayout1.setVisibility(View.VISIBLE);
                    if(mImageLayout.getChildCount() > 1){
                        btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                    }else{
                        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                    }
                }

                return true;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    private void openPickerPage() {
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        // Remaining room is the cap minus the current photo count. Example: 3 photos means 4
        // children, so 9 - 3 = 6 may still be picked and mode 1 is used. With 8 photos only 1
        // remains, so mode 0 is used.
        int maxSelection = MAX_PHOTOS_COUNT - (mImageLayout.getChildCount() - 1);
        page.setChooseMaxNumber(maxSelection);
        if(maxSelection > 1){
            page.setMode(1);
        }else{
            page.setMode(0);
        }
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {

            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] files) {
                // The picker is closed before the result is checked, so it also closes when an
                // error toast is shown.
                XAlien.main.closePopupPage(page);

                if (files == null || files.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
                    return;
                }

                // Only the first returned file is checked for existence and a non-zero size before
                // all files are added.
                File file = new File(files[0]);
                if (!file.exists() || file.length() == 0) {
                    DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
                    return;
                }

                int len = files.length;
                // Each file is inserted just before the add cell, so the photos keep the order the
                // picker returned them in.
                for(int i = 0; i < len; i++) {
                    PhotoItem item = new PhotoItem(getContext());
                    GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
                    llayout1.setLayoutParams(gl_lp);
                    int childCount = mImageLayout.getChildCount();
                    int index = childCount - 1;
                    item.setImagePath(files[i],i);
                    mImageLayout.addView(item,index);
                }
                if(mImageLayout.getChildCount() > MAX_PHOTOS_COUNT){
                    llayout1.setVisibility(View.GONE);
                }else {
                    llayout1.setVisibility(View.VISIBLE);
                    if(mImageLayout.getChildCount() > 1){
                        btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
                    }else{
                        btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
                    }
                }
            }
        });
        XAlien.main.popupPage(page, true);
    }

    private void openCamera() {
        // Photos are stored under the app's cache folder on external storage; the folder is
        // created if it is missing.
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata" + "/cache");
        if (!dir.exists())
            dir.mkdirs();
        // The file name is a timestamp to the second, so two shots in the same second reuse one
        // name; any old file with that name is deleted first.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new java.util.Date());
        cameraPath = dir + java.io.File.separator + strDate + ".img";
        File temp = new File(cameraPath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        // EXTRA_OUTPUT tells the camera app to write the full image to cameraPath instead of
        // returning a thumbnail in the result intent.
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
    }

    @Override
    public boolean onBack() {
        Utils.hideInput((XAlien) getContext());
        // While the sheet is hidden, back publishes the chosen paths and leaves the page. While it
        // is showing, back only slides it down and returns true, so the page stays open.
        if(dialoglayout.getVisibility() != View.VISIBLE) {
            // Stops before the last child, so the add cell is never read as a photo.
            int len = mImageLayout.getChildCount() - 1;
            ArrayList<String> mImags = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                View item = mImageLayout.getChildAt(i);
                if (item != null && item instanceof PhotoItem) {
                    mImags.add(((PhotoItem) item).mPath);
                }
            }
            // Listeners of CIRCLE_SELECTE_IAMGE receive the paths in grid order; the list is empty
            // when no photo was added.
            Event.sendEvent(EventId.CIRCLE_SELECTE_IAMGE, mImags);

            return super.onBack();
        }else{
            tranAnim = doDownAnimation();
            buttomlayout.startAnimation(tranAnim);
            return true;
        }
    }

    /**
     * Fills the grid with paths passed in by the caller, using the same insertion and add-cell
     * visibility rules as a picker result. An empty list only refreshes the add cell.
     */
    public void getImgs(ArrayList<String> imgs){
        int len = imgs.size();
        for (int i = 0; i < len; i++) {

            PhotoItem item = new PhotoItem(getContext());
            GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
            llayout1.setLayoutParams(gl_lp);
            int childCount = mImageLayout.getChildCount();
            int index = childCount - 1;
            item.setImagePath(imgs.get(i),i);
            mImageLayout.addView(item,index);
        }
        if(mImageLayout.getChildCount() > MAX_PHOTOS_COUNT){
            llayout1.setVisibility(View.GONE);
        }else {
            llayout1.setVisibility(View.VISIBLE);
            if(mImageLayout.getChildCount() > 1){
                btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
            }else{
                btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
            }
        }

    }

    @Override
    public void onStop() {
        // Cancels a slide that may still be running when the page stops.
        if (tranAnim != null) {
            tranAnim.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClose() {
        // Clears handler work and unregisters the event listener, so no event can reach this
        // page's grid after it has closed.
        if(mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if (mOnEventListener != null) {
            Event.removeListener(mOnEventListener);
        }
        super.onClose();
    }

    /**
     * One grid cell holding a square thumbnail and a close icon in its top-right corner. It reads
     * and updates the outer page's grid, add cell and add icon directly.
     */
    private class  PhotoItem extends FrameLayout{
        private ImageView photo;
        private ImageView delete;
        /**
         * Local file path shown in this cell; it is read by onBack and by the image browser.
         */
        private String mPath;
        private String mUrl;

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
            // Right and bottom padding of 12 px gives the gap between neighbouring cells in the
            // grid.
            contant.setPadding(0,0, Utils.getRealPixel(12),Utils.getRealPixel(12));
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
            contant.setLayoutParams(fl_lp);
            addView(contant);

            photo = new ImageView(context);
            photo.setBackgroundColor(android.graphics.Color.GRAY);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(156),
                    Utils.getRealPixel(156));
            fl_lp1.gravity = Gravity.CENTER;
            photo.setLayoutParams(fl_lp1);
            contant.addView(photo);

            delete = new ImageView(context);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this cell, then re-runs the add-cell rule so the add cell reappears
                    // once the count drops below nine.
                    mImageLayout.removeView(PhotoItem.this);
                    if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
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
            // The close icon starts hidden, so its click handler only fires once something makes
            // it visible.
            delete.setVisibility(View.GONE);
            delete.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
            FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
            fl_lp2.gravity = Gravity.RIGHT | Gravity.TOP;
            delete.setLayoutParams(fl_lp2);
            contant.addView(delete);
        }

        /**
         * Called by the REFRESH_RELEASE_TOPIC listener; it does the same removal and add-cell
         * update as the close icon.
         */
        public void deleteImage(){
            mImageLayout.removeView(PhotoItem.this);
            if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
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

        public void setImagePath(String path, int i){
            mPath = path;
            // Decodes the file through Utils.decodeFile with a 130 px size argument, rather than
            // loading it at full size, before showing it.
            photo.setImageBitmap(Utils.decodeFile(mPath, Utils.getRealPixel(130)));
            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageBrowserNoTitle imageBrowser;
                    imageBrowser = new ImageBrowserNoTitle(getContext());
                    // Opening the browser collects every photo path in grid order and starts at
                    // this cell's position. That child index equals its index in the path list,
                    // because every photo cell comes before the add cell.
                    int imageItemIndex = 0;

                    ArrayList<String> images = new ArrayList<String>();
                    imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");

                    int len = mImageLayout.getChildCount();
                    for (int i = 0; i < len; i++) {
                        View item = mImageLayout.getChildAt(i);
                        if (item != null && item instanceof PhotoItem) {
                            images.add(((PhotoItem) item).mPath);
                        }

                        if(item == PhotoItem.this){
                            imageItemIndex = i;
                        }
                    }

                    int leng = images.size();
                    String str[] = new String[leng];
                    for(int j = 0; j < leng; j++){
                        str[j] = images.get(j);
                    }
                    imageBrowser.setImages(str, imageItemIndex);
                    // The browser is given a confirmation text to show before a photo is deleted
                    // from it.
                    imageBrowser.setDialogText("要删除这张照片吗？");
                    XAlien.main.popupPage(imageBrowser);
                }
            });

        }

        public void setImageUrl(String url){
            mUrl = url;
            // Downloads the image through the shared DnImg with a 130 px size argument; the
            // thumbnail only changes when onFinish delivers the bitmap, and progress updates are
            // ignored.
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

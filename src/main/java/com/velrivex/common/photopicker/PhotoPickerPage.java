/*
 * A photo picker page that shows either a merged grid of the whole photo library or a list of
 * folders, tracks the images the user picks, and hands their file paths to an
 * OnChooseImageListener. The body area mContainer holds one child IPage at a time. setActivePage
 * builds that child fresh, closes the previous one and records the move in mPageStack, which
 * onBack later walks back through. The current selection lives in mChoosedImages and is mirrored
 * by the inner ImageList thumbnail strip at the bottom. A grid tap first goes through
 * mOnPreChooseImageListener for limit and file checks, and changeChooseList then syncs the list
 * with the images' selected flags. Lifecycle calls are forwarded to the current child, and onClose
 * also clears ImageStore's shared data.
 */
package com.velrivex.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.common.friendbytag.MImagePage;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerPage extends BasePage
{
    private ImageButton mAllFolderBtn;
    private ImageButton mDefaultFolderBtn;
    private ImageButton mCancelBtn;

    private RelativeLayout mTopBar;
    private RelativeLayout mContainer;
    private RelativeLayout mGroupByPopupMenu;

    private ImageList mImageList;
    private RelativeLayout mBottomContainer;

    /**
     * These ids key both setActivePage and mPageStack; popPageStack uses -1 for "nothing to go
     * back to", so no page id may be -1.
     */
    private final int PAGE_FOLDERLIST = 1;
    private final int PAGE_MYPHOTO = 2;
    private final int PAGE_IMAGELIST = 3;
    /**
     * The kind of page now in mContainer; delImage and onBack rely on it to know whether mPage can
     * be treated as an MImagePage.
     */
    private int mCurrentPage;

    /**
     * SINGLE delivers the first tapped image at once, MULTI and PUZZLES count picks against
     * mChooseMaxNumber, and REPEAT lets the same image be added more than once.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int MODE_PUZZLES = 2;
    public static final int MODE_REPEAT = 4;

    private int mMode = MODE_SINGLE;
    /**
     * -1 turns off the upper limit; the checks in the pre-choose listener and the label in
     * ImageList.setMaxNumber all test for it.
     */
    private int mChooseMaxNumber = 1;
    /**
     * Only checked when the OK or Send button is pressed, never while images are being picked.
     */
    private int mChooseMinNumber = 1;

    private int mSortType = 1;

    /**
     * Threshold for the shorter side divided by the longer side, 5/16 = 0.3125; a 640x2400 image
     * gives 0.2667 and is refused while mRatioRestrictMode is on, and a 900x1600 image gives
     * 0.5625 and passes.
     */
    private float mRatioRestrict = (float)5 / 16;

    private OnChooseImageListener mOnChooseImageListener;
    private OnCancelListener mOnCancelListener;

    /**
     * Kept in the order images were picked and turned into paths in that order; in REPEAT mode the
     * same ImageInfo object can appear several times.
     */
    private ArrayList<ImageStore.ImageInfo> mChoosedImages = new ArrayList<ImageInfo>();

    /**
     * Holds each page id at most once, with the most recent page last; see pushToPageStack and
     * popPageStack.
     */
    private ArrayList<Integer> mPageStack = new ArrayList<Integer>();

    private String[] mFolders = null;

    private boolean mRatioRestrictMode = false;

    private boolean mPressedPuzzlesBtn = false;

    /**
     * The child currently shown in mContainer, and the target of the forwarded back, lifecycle and
     * activity-result calls.
     */
    private IPage mPage;

    public PhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    public PhotoPickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public PhotoPickerPage(Context context, String[] folders){
        super(context);

        mFolders = folders;

        initialize(context);
    }

    public PhotoPickerPage(Context context) {
        super(context);

        initialize(context);
    }

    public void setOnChooseListener(OnChooseImageListener l) {
        mOnChooseImageListener = l;
    }

    public void setOnCancelListener(OnCancelListener l){
        mOnCancelListener = l;
    }

    /**
     * The strip label is built from mChooseMaxNumber only once, when ImageList is created, so this
     * also pushes the new value into the strip right away.
     */
    public void setChooseMaxNumber(int max) {
        mChooseMaxNumber = max;
        if(mImageList != null){
            mImageList.setMaxNumber(mChooseMaxNumber);
        }
    }

    /**
     * Only the SINGLE, MULTI and PUZZLES path of the pre-choose listener reads this flag; REPEAT
     * picks skip the ratio check.
     */
    public void setRatioRestrict(boolean restrict){
        mRatioRestrictMode = restrict;
    }

    public void setChooseMinNumber(int min) {
        mChooseMinNumber = min;
    }

    public void setFolders(String[] folders) {
        mFolders = folders;
    }

    /**
     * SINGLE hides the bottom strip because a single tap already finishes the pick; the other
     * three modes show it. A value outside the four modes leaves visibility and the OK label as
     * they were.
     */
    public void setMode(int mode) {
        mMode = mode;
        if(mMode == MODE_SINGLE)
        {
            mBottomContainer.setVisibility(GONE);
            if(mImageList != null) mImageList.setVisibility(GONE);
        }
        else if (mMode == MODE_MULTI || mMode == MODE_PUZZLES || mMode == MODE_REPEAT)
        {
            mBottomContainer.setVisibility(VISIBLE);
            if(mImageList != null) mImageList.setVisibility(VISIBLE);
        }

        // Only the label changes here; SINGLE keeps whatever text the OK button already had.
        switch(mMode)
        {
            case MODE_MULTI :
            case MODE_REPEAT :
                mImageList.setOkBtnText("确定");
                break;
            case MODE_PUZZLES :
                mImageList.setOkBtnText("开始拼图");
                break;
        }
    }

    public void setOkBtnText(String text) {
        mImageList.setOkBtnText(text);
    }

    public void setPreViewVisibility(int visible) {
        mImageList.setPreViewVisibility(visible);
    }

    /**
     * Builds the top bar with its two folder buttons, the hidden group-by overlay, the bottom
     * strip and the body container, then loads the library grid. openMyPhoto must run last because
     * it restyles the folder buttons and swaps the child of mContainer, both of which are created
     * above.
     */
    private void initialize(Context context) {
        /* 设置全局默认图片目录 */
        mFolders = new String[1];
        mFolders[0] = Configure.getMainFolder();

        /* 设置背景 */
        setBackgroundColor(0xffebebeb);

        LayoutParams params;

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTopBar = new RelativeLayout(context);
        addView(mTopBar, params);
        // The id must be set before the overlay and the body container use it as their BELOW
        // anchor.
        mTopBar.setId(R.id.photopickerpage_topBar_id);
        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
            View bg = new View(context);
            bg.setBackgroundResource(R.drawable.photo_picker_page_topbar);
            mTopBar.addView(bg, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            LinearLayout relata = new LinearLayout(context);
            mTopBar.addView(relata, params);
            {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mDefaultFolderBtn = new ImageButton(context);
                mDefaultFolderBtn.setScaleType(ScaleType.FIT_END);
                mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
                relata.addView(mDefaultFolderBtn, lparams);
                mDefaultFolderBtn.setOnClickListener(mOnClickListener);

                lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mAllFolderBtn = new ImageButton(context);
                mAllFolderBtn.setScaleType(ScaleType.FIT_START);
                mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
                relata.addView(mAllFolderBtn, lparams);
                mAllFolderBtn.setOnClickListener(mOnClickListener);

            }
        }

        // 分组方式菜单
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mTopBar.getId());
        mGroupByPopupMenu = new RelativeLayout(context);
        addView(mGroupByPopupMenu, params);
        mGroupByPopupMenu.setOnClickListener(mOnClickListener);
        mGroupByPopupMenu.setVisibility(View.GONE);
        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout popupMenu = new LinearLayout(context);
            popupMenu.setOrientation(LinearLayout.VERTICAL);
            mGroupByPopupMenu.addView(popupMenu, params);
            popupMenu.setId(R.id.photopickerpage_popumen_id);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_LEFT, popupMenu.getId());
            params.addRule(ALIGN_RIGHT, popupMenu.getId());
            params.addRule(ALIGN_TOP, popupMenu.getId());
            params.addRule(ALIGN_BOTTOM, popupMenu.getId());
            View bgView = new View(context);
            bgView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
            // Inserted at index 0 and aligned on all four edges to the menu, so the background
            // draws behind the menu and takes exactly its bounds.
            mGroupByPopupMenu.addView(bgView, 0, params);

        }

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        mBottomContainer = new RelativeLayout(context);
        addView(mBottomContainer, params);
        mBottomContainer.setId(R.id.photopickerpage_mBottomContainer_id);
        {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mImageList = new ImageList(context);
            mBottomContainer.addView(mImageList, params);
            // mMode still holds its field default, MODE_SINGLE, at this point, so the strip always
            // starts hidden until setMode picks another mode.
            if (mMode == MODE_SINGLE){
                mImageList.setVisibility(GONE);
            }
        }

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(BELOW, mTopBar.getId());
        params.addRule(ABOVE, mBottomContainer.getId());
        mContainer = new RelativeLayout(context);
        // Added at index 0 so the top bar, the overlay and the bottom strip draw above it; the
        // BELOW and ABOVE rules fit it between the two bars.
        addView(mContainer, 0, params);
        mContainer.setBackgroundColor(0xffebebeb);

        // 首页加载“我”的目录
        ImageStore.clearCache();
        openMyPhoto();
    }

    /**
     * A tapped folder in the folder list opens a grid of just that folder, which also pushes
     * PAGE_IMAGELIST onto the page stack; a null item is ignored.
     */
    private GroupItemView.OnItemClickListener mFolderItemClickListener = new GroupItemView.OnItemClickListener(){
        @Override
        public void onItemClick(GroupItemView.GroupInfo info){
            if(info == null) return;

            openImageList(info.name);
        }
    };

    /**
     * Called by the grid before it changes any selection. Returns false for null input and when
     * the count check lets the tap through, and true whenever this page has already handled the
     * tap itself or refused it.
     */
    private MImagePage.OnPreChooseImageListener mOnPreChooseImageListener = new MImagePage.OnPreChooseImageListener(){
        @Override
        public boolean onPreChoose(final ImageInfo[] imgs) {
            if(imgs == null) return false;

            // Only the first image counts here, and it is appended straight to the list without
            // touching its selected flag, so the grid's selection state is not used to track
            // repeat picks.
            if(mMode == MODE_REPEAT){   // 允许重复
                if(imgs.length > 0){
                    final ImageInfo img = imgs[0];
                    // With a max of 5 and 5 already chosen the tap only shows a toast; a max of -1
                    // never blocks.
                    if(mChoosedImages.size() >= mChooseMaxNumber && mChooseMaxNumber != -1){
                        Toast.makeText(getContext(), "当前已选择了" + mChooseMaxNumber + "张图片", Toast.LENGTH_SHORT).show();
                    }else{
                        if(!mChoosedImages.contains(img)){
                            mChoosedImages.add(img);
                            if(mImageList != null){
                                mImageList.addImage(img);
                            }
                        }else{
                            // The dialog does not block: this method has already returned true
                            // when the user answers, so the add happens later inside the
                            // positive-button callback, and the negative button adds nothing.
                            AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
                            dlg.setTitle("确实添加");
                            dlg.setMessage("这张图刚才已经选过了，是否继续添加？");
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.setButton(AlertDialog.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mChoosedImages.add(img);
                                    if(mImageList != null){
                                        mImageList.addImage(img);
                                    }
                                }
                            });
                            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null);
                            dlg.show();
                        }
                    }
                }
                return true;
            }else if(mMode == PhotoPickerPage.MODE_PUZZLES || mMode == PhotoPickerPage.MODE_SINGLE || mMode == PhotoPickerPage.MODE_MULTI){

                // Only images that are not yet selected are checked, so deselecting never fails;
                // the bounds-only decode reads the size without loading pixels.
                for(int i = 0; i < imgs.length; i++){
                    ImageStore.ImageInfo info = imgs[i];
                    if(!info.selected && info.image != null){
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(info.image, opts);
                        // The ratio is turned into shorter side over longer side, so 2400x640 and
                        // 640x2400 both give 0.2667; the first image that fails ends the whole
                        // batch with true.
                        if(opts.outWidth > 0 && opts.outHeight > 0){
                            float ration = (float)opts.outWidth / opts.outHeight;
                            if(ration > 1.0f){
                                ration = 1.0f/ration;
                            }
                            if(ration < mRatioRestrict && mRatioRestrictMode){
                                Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                return true;
                            }
                        }else{
                            // When no size can be read, a missing file is refused; a file that
                            // exists but cannot be decoded falls through and is allowed.
                            if(new File(info.image).exists() == false){
                                Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                return true;
                            }
                        }
                    }
                }
            }

            // The first image's path goes straight to the listener and the rest of the array is
            // ignored; nothing is added to mChoosedImages.
            if(mMode == MODE_SINGLE){
                onChoosedImages(new String[]{imgs[0].image});
                return true;
            }else{
                // Start from the current count, subtract every tapped image that is already
                // chosen and still marked selected, because such a tap is a deselection, and add
                // every tapped image not yet chosen. With max 3 and 3 chosen, re-tapping a chosen
                // one gives 2 and is let through, while a new one gives 4 and is refused.
                int number = mChoosedImages.size();
                for(int i = 0; i < imgs.length; i++){
                    ImageInfo info = imgs[i];
                    if(mChoosedImages.contains(info) && info.selected){
                        number --;
                    }else if(!mChoosedImages.contains(info) && !info.selected){
                        number ++;
                    }
                }
                // Only MULTI and PUZZLES are capped here; a max of -1 disables the cap.
                if((mMode == MODE_MULTI || mMode == MODE_PUZZLES) && number > mChooseMaxNumber && mChooseMaxNumber != -1){
                    Toast.makeText(getContext(), "当前已选择了" + mChooseMaxNumber + "张图片", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        }
    };

    /**
     * Runs after the grid has changed the selected flags, so changeChooseList can bring
     * mChoosedImages into line with them.
     */
    private MImagePage.OnImageSelectListener mImageChooseListener = new MImagePage.OnImageSelectListener(){
        @Override
        public void onSelected(ImageInfo[] imgs) {
            if(imgs == null || imgs.length <= 0) return;
            changeChooseList(imgs);
        }
    };

    /**
     * Builds a new grid for one folder, keeps only images that are neither encrypted nor video,
     * and wires it to the same selection listeners as the library grid.
     */
    public void openImageList(String folder){

        IPage page = setActivePage(PAGE_IMAGELIST);
        if(page != null){
            ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
            // The folder goes in as a one-element array; unlike openMyPhoto, the result is used
            // without a null check.
            ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), new String[]{folder}, false);
            int size = imgs.size();
            for(int i = 0; i < size; i++){
                ImageStore.ImageInfo imgInfo = imgs.get(i);
                if(!imgInfo.isEncrypted && !imgInfo.isVideo){
                    images.add(imgInfo);
                }
            }
            MImagePage imgPage = (MImagePage)page;
            imgPage.loadImages(images, false, mSortType);
            imgPage.setOnImageSelectListener(mImageChooseListener);
            imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
        }
    }

    /**
     * Reloads the library grid with the new sort, even when the folder list or a folder grid was
     * on screen.
     */
    public void setSortType(int sortType){
        mSortType  = sortType;
        openMyPhoto();
    }

    /**
     * Marks the default-folder button as current and the all-folders button as not, then fills a
     * new grid from the whole library.
     */
    public void openMyPhoto(){
        mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
        mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_choose_normal, R.drawable.photo_picker_page_default_folder_choose_hover);

        IPage page = setActivePage(PAGE_MYPHOTO);
        if(page != null){
            ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

            // The null folder is cast to String to select this overload of getImages; the last
            // argument is passed on as is.
            ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), (String)null ,false, 10 * 1024);
            if(imgs != null){
                int size = imgs.size();
                for(int i = 0; i < size; i++){
                    ImageStore.ImageInfo imgInfo = imgs.get(i);
                    // Besides encrypted and video entries, any image for which JniUtils.imgFilter
                    // returns true is left out of the library grid.
                    if(!imgInfo.isEncrypted && !imgInfo.isVideo && !JniUtils.imgFilter(imgInfo.image)){
                        images.add(imgInfo);
                    }
                }
            }
            MImagePage imgPage = (MImagePage)page;
            imgPage.loadImages(images, false, mSortType);
            imgPage.setOnImageSelectListener(mImageChooseListener);
            imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
        }
    }

    /**
     * setActivePage(PAGE_FOLDERLIST) always builds a FolderListView, so the cast holds; load runs
     * before the click listener is set.
     */
    public void openFolderList()
    {
        mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
        mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_choose_normal, R.drawable.photo_picker_page_all_folder_choose_hover);

        FolderListView page = (FolderListView)setActivePage(PAGE_FOLDERLIST);
        page.load();
        page.setOnItemClickListener(mFolderItemClickListener);
    }

    /**
     * Each switch tears down the old child with onClose and builds a new view, so returning to a
     * page reloads its content. Returns null only for an id the switch does not know.
     */
    private IPage setActivePage(int page)
    {
        mCurrentPage = page;

        mContainer.removeAllViews();

        if(mPage != null){
            mPage.onClose();
            mPage = null;
        }

        // Recorded before the view is built, so a back press from the new page goes to the page
        // that was shown before it.
        pushToPageStack(page);

        View view = null;
        switch(page){
            case PAGE_FOLDERLIST :
                view = new FolderListView(getContext());
                break;
            case PAGE_MYPHOTO :
                view = new MImagePage(getContext());
                break;
            case PAGE_IMAGELIST :
                view = new MImagePage(getContext());
                break;
        }
        if(view != null){
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mContainer.addView(view, params);
            // Keeping the new child here lets back, lifecycle and activity-result calls reach it.
            mPage = (IPage)view;
        }

        return mPage;
    }

    /**
     * Clears the flag first so the grid can be told the new state. The grid is updated only while
     * an MImagePage is showing. After that the image leaves the chosen list and the thumbnail
     * strip.
     */
    private void delImage(ImageInfo img){
        if(img != null){
            img.selected = false;
        }
        if(mCurrentPage == PAGE_MYPHOTO || mCurrentPage == PAGE_IMAGELIST){
            // Both PAGE_MYPHOTO and PAGE_IMAGELIST build an MImagePage, so the cast matches
            // mCurrentPage.
            MImagePage page = (MImagePage)mPage;
            page.setSelected(img, img.selected);
        }
        // remove drops only the first equal entry, so in REPEAT mode one deleted thumbnail takes
        // away one copy of the image.
        if(mChoosedImages.contains(img)){
            mChoosedImages.remove(img);
        }
        if(mImageList != null){
            mImageList.delImage(img);
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void onChoosedImages(String[] imgs)
    {
        if(mOnChooseImageListener != null) mOnChooseImageListener.onChoose(imgs);
    }

    /**
     * Removes any earlier entry for the id and then appends it, so each id appears once and the
     * newest is last: [2, 1] with 2 pushed becomes [1, 2].
     */
    private void pushToPageStack(int page){
        for(int i = 0; i < mPageStack.size(); i++){
            if(mPageStack.get(i) == page){
                mPageStack.remove(i);
                break;
            }
        }

        mPageStack.add(page);
    }

    /**
     * Drops the top entry and returns the one under it, which stays in place because opening it
     * pushes it again: [2, 1, 3] returns 1 and leaves [2, 1]. With one entry or none it returns
     * -1.
     */
    private int popPageStack(){
        int page;
        if(mPageStack.size() > 1){
            page = mPageStack.get(mPageStack.size() - 2);
            mPageStack.remove(mPageStack.size() - 1);
        }else{
            page = -1;
        }

        return page;
    }

    /**
     * Returns null rather than an empty array when nothing is chosen; the array is a fresh copy of
     * the list.
     */
    public ImageInfo[] getSelImgs()
    {
        ImageInfo[] imgs;
        if(mChoosedImages.size() > 0){
            imgs = mChoosedImages.toArray(new ImageInfo[mChoosedImages.size()]);
        }else{
            imgs = null;
        }
        return imgs;
    }

    /**
     * Seeds the selection, for example before the page is shown. In REPEAT mode the flags are
     * cleared because repeat picks are not tracked by flags. Entries are appended without checking
     * for duplicates, and a null array is ignored.
     */
    public void setSelImgs(ImageInfo[] selImgs)
    {
        if(selImgs != null){
            for(int i = 0; i < selImgs.length; i++){
                ImageInfo img = selImgs[i];
                if(mMode != MODE_REPEAT){
                    img.selected = true;
                }else{
                    img.selected = false;
                }

                mChoosedImages.add(img);
                mImageList.addImage(img);
            }
        }
    }

    /**
     * Brings the list in line with each image's selected flag: an image not in the list that is
     * flagged gets added, and an image in the list that is no longer flagged is removed. Images
     * whose flag already matches the list stay as they are, and SINGLE mode ignores the call.
     */
    private void changeChooseList(ImageInfo[] imgs){
        if(imgs == null || imgs.length <= 0 || mMode == MODE_SINGLE) return;

        for(int i = 0; i < imgs.length; i++){
            ImageInfo info = imgs[i];
            if(!mChoosedImages.contains(info)){  //  选择的图片不在选择列表中
                if(info.selected){
                    mChoosedImages.add(info);
                    if(mImageList != null) mImageList.addImage(info);
                }
            }else{  //  反选图片
                if(info.selected == false){
                    mChoosedImages.remove(info);
                    if(mImageList != null) mImageList.delImage(info);
                    // delImage also pushes the cleared flag to the grid when a grid page is
                    // showing.
                    delImage(info);
                }
            }
        }
    }

    private void popupGroupByMenu(boolean show){
        if(show){
            mGroupByPopupMenu.setVisibility(VISIBLE);
        }else{
            mGroupByPopupMenu.setVisibility(GONE);
        }
    }

    /**
     * Returns true when the back press was handled here. The child page gets the first chance; if
     * it declines, the page stack decides where to go, and when there is nowhere to go the cancel
     * listener is told and false is returned. From library to folder list to a folder grid, the
     * stack goes [2, 1, 3], then [2, 1] (folder list), then [2] (library), and the next back press
     * cancels.
     */
    @Override
    public boolean onBack() {
        boolean result = true;

        // In this state, back clears the selected flag on every image from ImageStore.getImages,
        // empties the selection and the strip, and stays on the page instead of navigating.
        if (mPressedPuzzlesBtn && mCurrentPage == PAGE_MYPHOTO) {
            mPressedPuzzlesBtn = false;
            ArrayList<ImageInfo> images = ImageStore.getImages(getContext());
            if (images != null) {
                ImageInfo[] imgs = images.toArray(new ImageInfo[images.size()]);
                for (int i = 0; i < imgs.length; i++) {
                    ImageInfo img = imgs[i];
                    img.selected = false;
                }
            }
            mChoosedImages.clear();
            mImageList.clear();

        } else {
            boolean isdeal = false;
            if (mPage != null) {
                isdeal = mPage.onBack();
                if (!isdeal) {
                    int page = popPageStack();
                    // A popped PAGE_IMAGELIST is not reopened here, since rebuilding it needs a
                    // folder name; that case ends in cancel.
                    if (page == PAGE_FOLDERLIST) {
                        openFolderList();
                        isdeal = true;

                    } else if (page == PAGE_MYPHOTO) {
                        openMyPhoto();
                        isdeal = true;
                    }
                }
            }

            if (!isdeal) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(this);
                }
            }
            result = isdeal;
        }

        return result;
    }

    /**
     * The lifecycle calls below reach only the current child; a child replaced by setActivePage
     * already got onClose there.
     */
    @Override
    public void onStop() {
        if(mPage != null){
            mPage.onStop();
        }
    }

    @Override
    public void onPause() {
        if(mPage != null){
            mPage.onPause();
        }
    }

    @Override
    public void onStart() {
        if(mPage != null){
            mPage.onStart();
        }
    }

    @Override
    public void onResume() {
        if(mPage != null){
            mPage.onResume();
        }
    }

    /**
     * Gives back the child's result, or false when no child is shown.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if(mPage != null){
            return mPage.onActivityResult_2(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * The child is closed first, then ImageStore.clear(true) releases the shared image data this
     * page loaded.
     */
    @Override
    public void onClose(){
        super.onClose();
        if(mPage != null){
            mPage.onClose();
        }

        ImageStore.clear(true);
    }

    @Override
    public void onRestore(){
        if(mPage != null){
            mPage.onRestore();
        }
    }

    /**
     * Key events are never consumed here, so they fall through to whoever called.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event){
        return false;
    }

    /**
     * The bottom strip: a header bar with the preview button, the "chosen N (max M)" labels and
     * the OK button, and under it a horizontal row of ThumbItems with one per chosen entry. Its
     * count label shows the number of thumbnails, which callers keep in step with mChoosedImages.
     */
    private class ImageList extends RelativeLayout
    {
        private Button mBtnOk;
        private ImageView mBtnPreView;
        private HorizontalScrollView mScrollContainer;
        private LinearLayout mThumbIconLayout;
        private TextView mTxNumber, mTxMax;
        private int mMax = 0;
        private ArrayList<ThumbItem> mThumbItems = new ArrayList<ThumbItem>();

        public ImageList(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initialize(context);
        }

        public ImageList(Context context, AttributeSet attrs) {
            super(context, attrs);

            initialize(context);
        }

        public ImageList(Context context) {
            super(context);

            initialize(context);
        }

        private void initialize(Context context)
        {
            LayoutParams params;

            // The header's id must be set because the scroll container is placed BELOW it.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
            RelativeLayout topBar = new RelativeLayout(context);
            addView(topBar, params);
            topBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
            topBar.setId(R.id.photopickerpage_topbar_id);
            {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, topBar.getId());
                mScrollContainer = new HorizontalScrollView(context);
                mScrollContainer.setHorizontalScrollBarEnabled(false);
                addView(mScrollContainer, params);
                mScrollContainer.setId(R.id.photopickerpage_mScrollContainer_id);
                mScrollContainer.setBackgroundColor(0xfff2f2f2);
                {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200));
                    mThumbIconLayout = new LinearLayout(context);
                    mThumbIconLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mScrollContainer.addView(mThumbIconLayout, params);
                }


                params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(55));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = Utils.getRealPixel2(15);
                mBtnPreView = new ImageView(context);
                mBtnPreView.setBackgroundDrawable(Utils.newSelector(context, R.drawable.photo_picker_page_preview_normal, R.drawable.photo_picker_page_preview_hover));
                mBtnPreView.setId(R.id.photopickerpage_mBtnPreView_id);
                // Stays hidden until setPreViewVisibility shows it.
                mBtnPreView.setVisibility(View.GONE);
                mBtnPreView.setOnClickListener(mListItemOnClickListener);
                topBar.addView(mBtnPreView, params);

                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, mBtnPreView.getId());
                params.leftMargin = Utils.getRealPixel2(15);
                TextView tx1 = new TextView(context);
                tx1.setText("当前选中  ");
                tx1.setTextColor(0xff666666);
                tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                topBar.addView(tx1, params);
                tx1.setId(R.id.photopickerpage_tx1_id);

                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, tx1.getId());
                mTxNumber = new TextView(context);
                mTxNumber.setText("0");
                mTxNumber.setTextColor(0xff666666);
                mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                topBar.addView(mTxNumber, params);
                mTxNumber.setId(R.id.photopickerpage_mTxNumber_id);

                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, mTxNumber.getId());
                mTxMax = new TextView(context);
                // Built from the outer mChooseMaxNumber at creation time, 1 by default, until
                // setMaxNumber updates it.
                mTxMax.setText(" 张  ( 最多" + mChooseMaxNumber + "张 )");
                mTxMax.setTextColor(0xff666666);
                mTxMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                topBar.addView(mTxMax, params);

                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = Utils.getRealPixel2(20);
                mBtnOk = new Button(context);
                mBtnOk.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover));
                mBtnOk.setText("确定");
                mBtnOk.setGravity(Gravity.CENTER);
                mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mBtnOk.setTextColor(Color.WHITE);
                topBar.addView(mBtnOk, params);
                mBtnOk.setOnClickListener(mListItemOnClickListener);
            }
        }

        /**
         * A max of -1 drops the limit part and leaves just the unit.
         */
        public void setMaxNumber(int max){
            mMax = max;
            if(max != -1){
                mTxMax.setText(" 张  ( 最多" + mMax + "张 )");
            }else{
                mTxMax.setText(" 张");
            }
        }

        public void setOkBtnText(String text) {
            mBtnOk.setText(text);
        }

        public void setPreViewVisibility(int visible) {
            mBtnPreView.setVisibility(visible);
        }

        /**
         * Appends a thumbnail and updates the count; a null image is ignored, and the same
         * ImageInfo may be added twice in REPEAT mode.
         */
        public void addImage(ImageInfo img){
            if(img == null) return;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.getRealPixel2(8);
            params.rightMargin = Utils.getRealPixel2(8);
            params.gravity = Gravity.CENTER_VERTICAL;
            ThumbItem item = new ThumbItem(getContext());
            mThumbIconLayout.addView(item, params);
            mThumbItems.add(item);

            item.setImage(img);

            // Posting defers the scroll until after the new thumbnail has been laid out, so the
            // widths include it: a row 1200 wide in a 720 viewport scrolls to 480.
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    if(mThumbIconLayout.getWidth() >= mScrollContainer.getWidth()){
                        mScrollContainer.smoothScrollTo(mThumbIconLayout.getWidth() - mScrollContainer.getWidth(), 0);
                    }
                }
            });

            mTxNumber.setText("" + mThumbItems.size());
        }

        /**
         * Matches by object identity and removes only the first matching thumbnail, so duplicates
         * go one at a time; with no match the strip is unchanged but the label is still refreshed.
         */
        public void delImage(ImageInfo img){
            int count = mThumbItems.size();
            for(int i = 0; i < count; i++){
                ThumbItem item = mThumbItems.get(i);
                if(item.getImage() == img){
                    mThumbIconLayout.removeView(item);
                    mThumbItems.remove(item);
                    break;
                }
            }

            mTxNumber.setText("" + mThumbItems.size());
        }

        public void clear(){
            mThumbIconLayout.removeAllViews();
            mThumbItems.clear();

            mTxNumber.setText("" + mThumbItems.size());
        }

        /**
         * Preview opens an ImageBrowser popup over the chosen images, starting at index 0, and any
         * choice change made there goes back through changeChooseList. OK and the browser's Send
         * button both check the minimum before calling onChoosedImages.
         */
        private View.OnClickListener mListItemOnClickListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v == mBtnPreView){
                    if(mChoosedImages != null && mChoosedImages.size() > 0){
                        final ImageBrowser page = new ImageBrowser(getContext());
                        page.setBtnBarVisible(true);
                        page.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
                        AppContext.popup(page);
                        page.setImages(getSelImgs(), 0);
                        page.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener(){

                            @Override
                            public void OnOnChooseChange(ImageStore.ImageInfo[] imgs) {
                                changeChooseList(imgs);
                            }

                        });
                        page.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {

                            @Override
                            public void OnSendClick() {
                                AppContext.close(page);

                                // The browser is closed before the minimum is checked, so a
                                // refused send leaves the user back on the picker.
                                String[] imgs = new String[mChoosedImages.size()];
                                for(int i = 0; i < imgs.length; i++){
                                    imgs[i] = mChoosedImages.get(i).image;
                                }

                                if(imgs.length < mChooseMinNumber){
                                    Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                                }else{
                                    onChoosedImages(imgs);
                                }
                            }
                        });
                    }

                }else if(v == mBtnOk){
                    // With a minimum of 2 and one chosen image, only the toast appears and the
                    // listener is not called; the maximum is not checked here because it is
                    // enforced while picking.
                    String[] imgs = new String[mChoosedImages.size()];
                    for(int i = 0; i < imgs.length; i++){
                        imgs[i] = mChoosedImages.get(i).image;
                    }

                    if(imgs.length < mChooseMinNumber){
                        Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
                    }else{
                        onChoosedImages(imgs);
                    }

                }
            }

        };

        /**
         * A thumbnail cell built through Utils.getRealPixel2: a 172 frame is pinned to the
         * bottom-right of a 180 box, which leaves room for the close button at the top-right to
         * overlap the image's corner.
         */
        class ThumbItem extends FrameLayout{
            public ImageView  mImgPic;
            public ImageButton mBtnColose;

            public ThumbItem(Context context) {
                super(context);

                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(180), Utils.getRealPixel2(180));
                frameParams.gravity = Gravity.CENTER;
                RelativeLayout cLayout = new RelativeLayout(context);
                addView(cLayout, frameParams);

                RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setBackgroundResource(R.drawable.photo_pick_sel_bg);
                relLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                relLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                frameLayout.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
                cLayout.addView(frameLayout, relLayoutParams);

                FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
                mImgPic = new ImageView(context);
                mImgPic.setScaleType(ScaleType.CENTER_CROP);
                frameParams1.gravity = Gravity.CENTER;
                frameLayout.addView(mImgPic, frameParams1);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_TOP);
                mBtnColose = new ImageButton(context);
                mBtnColose.setScaleType(ScaleType.CENTER_INSIDE);
                mBtnColose.setBackgroundResource(R.drawable.thumbitem_choose_close);
                cLayout.addView(mBtnColose,  params);
                mBtnColose.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // The deletion is posted so that this item is removed from its parent only
                        // after the click has finished dispatching.
                        Handler handler = new Handler();
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                PhotoPickerPage.this.delImage(mImg);
                            }
                        });
                    }
                });
            }

            /**
             * The key that ImageList.delImage matches by identity, so it must be the same object
             * held in mChoosedImages.
             */
            public ImageInfo mImg;
            public void setImage(ImageInfo img){
                mImg = img;

                if(mImg != null){
                    // A null image clears the picture instead of loading a thumbnail.
                    Bitmap bmp = ImageStore.getThumbnail(getContext(), mImg);
                    mImgPic.setImageBitmap(bmp);
                }else{
                    mImgPic.setImageBitmap(null);
                }
            }

            public ImageInfo getImage(){
                return mImg;
            }
        }
    }

    /**
     * Folder list child: one group per ImageStore folder, carrying its name and images. Its IPage
     * methods do nothing, and onBack returns false so the outer page's page stack decides what
     * back does.
     */
    private class FolderListView extends GroupItemView implements IPage{
        public FolderListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        public FolderListView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        public FolderListView(Context context) {
            super(context);

        }

        /**
         * Returns an empty list when ImageStore.getFolders returns null.
         */
        @Override
        public ArrayList<GroupItemView.GroupInfo> loadGroupsProc(){
            ArrayList<GroupItemView.GroupInfo> groups = new ArrayList<GroupItemView.GroupInfo>();
            ArrayList<ImageStore.FolderInfo> folders = ImageStore.getFolders(getContext());
            if(folders != null){
                int size = folders.size();
                for(int i = 0; i < size; i++){
                    GroupItemView.GroupInfo group = new GroupInfo();
                    group.imgs = folders.get(i).imgs;
                    group.name = folders.get(i).folder;

                    groups.add(group);
                }
            }

            return groups;
        }

        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public boolean onActivityKeyDown(int keyCode, KeyEvent event){
            return false;
        }

        @Override
        public boolean onActivityKeyUp(int keyCode, KeyEvent event){
            return false;
        }

        @Override
        public void onClose(){

        }

        @Override
        public void onRestore(){

        }

        @Override
        public Object callMethod(String method, Object... params){
            return null;
        }

    }

    /**
     * The folder buttons switch the body between the folder list and the library grid; the cancel
     * branch notifies the cancel listener before closing the page through AppContext.
     */
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if(v == mCancelBtn){
                if(mOnCancelListener != null){
                    mOnCancelListener.onCancel(PhotoPickerPage.this);
                }
                AppContext.close(PhotoPickerPage.this);
            }else if(v == mAllFolderBtn){
                openFolderList();
            }else if(v == mDefaultFolderBtn){
                openMyPhoto();
            }
        }

    };

    /**
     * Receives file paths in choice order; in SINGLE mode the array has one element.
     */
    public interface OnChooseImageListener
    {
        void onChoose(String[] imgs);
    }

    /**
     * Receives the picker page itself as the view.
     */
    public interface OnCancelListener
    {
        void onCancel(View v);
    }

    public interface AlbumEventListener {
        void onCamera();

        void onShare(String[] imgs);

        void onBeautify(String img);

        void onPuzzles(String[] imgs);
    }
}

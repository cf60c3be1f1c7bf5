/*
 * Lets the user pick photos for a chat message. The top bar switches between an all-photos grid
 * and a folder list, and the bottom strip holds chosen thumbnails with preview and send buttons.
 * setActivePage swaps a single child page into mContainer and records it on mPageStack, and the
 * back key walks that stack. The chosen set lives in mChoosedImages and is kept in step with each
 * ImageInfo.selected flag and the strip's thumbnails: onPreChoose runs before a grid tap and can
 * refuse it, and onSelected merges the result through changeChooseList. Send hands the chosen
 * paths to OnChooseImageListener once the minimum is met; in single mode a tap sends at once.
 */
package com.velrivex.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.common.friendbytag.MImagePage;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.LineEdgingButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;

public class ChatPhotoPickerPage extends BasePage 
{
	/**
	 * Page ids used by setActivePage and mPageStack. PAGE_MYPHOTO and PAGE_IMAGELIST both build an
	 * MImagePage and differ only in which images get loaded into it.
	 */
	private final int PAGE_FOLDERLIST = 1;
	private final int PAGE_MYPHOTO = 2;
	private final int PAGE_IMAGELIST = 3;
	
	/**
	 * Each mode is compared by equality, never as bit flags, so a value outside these four skips
	 * every mode-specific branch.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	public static final int MODE_PUZZLES = 2;
	public static final int MODE_REPEAT = 4;
	
	private int mMode = MODE_SINGLE;
	/**
	 * A value of -1 removes the cap; onPreChoose checks for it before comparing counts.
	 */
	private int mChooseMaxNumber = 1;
	/**
	 * Enforced only when the send button is pressed, either in the strip or in the preview
	 * browser, never while tapping in the grid.
	 */
	private int mChooseMinNumber = 1;
	/**
	 * Passed unchanged to MImagePage.loadImages on every reload.
	 */
	private int mSortType = 1;
	/**
	 * Short side divided by long side, so 16:5 and 5:16 both give 0.3125. It is only applied when
	 * mRatioRestrictMode is true.
	 */
	private float mRatioRestrict = 5/16.0f;	// 过滤长宽超过16:5的照片
	/**
	 * Holds images in the order they were chosen, which is also the order their paths are sent. In
	 * repeat mode the same ImageInfo can appear more than once.
	 */
	private ArrayList<ImageStore.ImageInfo> mChoosedImages = new ArrayList<ImageStore.ImageInfo>();
	private IPage mPage;
	private RelativeLayout mContainer;
	private RelativeLayout mTopBar;
	private RelativeLayout mBottomContainer;
	/**
	 * Holds each page id at most once, with the most recent page last; pushToPageStack moves an
	 * existing id to the end instead of adding a copy.
	 */
	private ArrayList<Integer> mPageStack = new ArrayList<Integer>();
	private int mCurrentPage;
	private ImageButton mAllFolderBtn;
	private ImageButton mDefaultFolderBtn;
	private ImageButton mCancelBtn;
	private OnChooseImageListener mOnChooseImageListener;
	private OnCancelListener mOnCancelListener;
	private ImageList mImageList;
	private String[] mFolders = null;
	//编辑模式
	private RelativeLayout mGroupByPopupMenu;
	/**
	 * Off by default, so every aspect ratio is accepted unless setRatioRestrict(true) is called.
	 */
	private boolean mRatioRestrictMode = false;

	public ChatPhotoPickerPage(Context context, String[] folders)
	{
		super(context);
		mFolders = folders;
		
		initialize(context);
	}

	public ChatPhotoPickerPage(Context context)
	{
		super(context);
		
		initialize(context);
	}

	public ChatPhotoPickerPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize(context);
	}
	
	public ChatPhotoPickerPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initialize(context);
	}
	
	/**
	 * Builds the view tree in a fixed order, because mContainer's layout rules refer to the ids of
	 * the top bar and the bottom container, so both must exist first. It ends by clearing the
	 * ImageStore cache and opening the all-photos page, so the picker always starts on
	 * PAGE_MYPHOTO.
	 */
	private void initialize(Context context)
	{
		mFolders = new String[1];
		mFolders[0] = Configure.getMainFolder();
		
		// 设置背景颜色，步骤a
		// begin
		{
			setBackgroundColor(0xffebebeb);
		}
		// end
		
		// 设置顶部工具条，步骤b
		// begin
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mTopBar = new RelativeLayout(context);
			addView(mTopBar, params);
			// This id is what mContainer's BELOW rule points to.
			mTopBar.setId(R.id.chat_topbar03);
			
			//背景
			{
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
				View bg = new View(context);
				bg.setBackgroundResource(R.drawable.photo_picker_page_topbar);
				mTopBar.addView(bg, params1);
			}
			
			//文件夹按钮
			{
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.CENTER_IN_PARENT);
				LinearLayout relata= new LinearLayout(context);
				mTopBar.addView(relata, params2);
				LinearLayout.LayoutParams lparams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mDefaultFolderBtn = new ImageButton(context);
				mDefaultFolderBtn.setScaleType(ImageView.ScaleType.FIT_END);
				// Both toggles start with their plain images; openMyPhoto at the end of initialize
				// switches the default-folder toggle to its "choose" images.
				mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
				relata.addView(mDefaultFolderBtn, lparams);
				mDefaultFolderBtn.setOnClickListener(mOnClickListener);
				
				LinearLayout.LayoutParams lparams1  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mAllFolderBtn = new ImageButton(context);
				mAllFolderBtn.setScaleType(ImageView.ScaleType.FIT_START);
				mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
				relata.addView(mAllFolderBtn, lparams1);
				mAllFolderBtn.setOnClickListener(mOnClickListener);
				
			}
		}
		//end
		
		//编辑模式菜单弹窗部分
		{
			RelativeLayout.LayoutParams papa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			papa.addRule(RelativeLayout.BELOW, 6);
			// This layer starts GONE, and popupGroupByMenu toggles its visibility.
			mGroupByPopupMenu = new RelativeLayout(context);
			addView(mGroupByPopupMenu, papa);
			mGroupByPopupMenu.setOnClickListener(mOnClickListener);
			mGroupByPopupMenu.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout popupMenu = new LinearLayout(context);
			popupMenu.setOrientation(LinearLayout.VERTICAL);
			mGroupByPopupMenu.addView(popupMenu, params);
			popupMenu.setId(R.id.qrscan_popupMenu);
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_LEFT, 1);
			params1.addRule(RelativeLayout.ALIGN_RIGHT, 1);
			params1.addRule(RelativeLayout.ALIGN_TOP, 1);
			params1.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			View bgView = new View(context);
			bgView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
			// Inserting at index 0 draws the background behind the popup list.
			mGroupByPopupMenu.addView(bgView, 0, params1); 
		}
		
		// 设置底部显示图片的容器，步骤c
		// begin
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mBottomContainer = new RelativeLayout(context);
			addView(mBottomContainer, params);
			// This id is what mContainer's ABOVE rule points to.
			mBottomContainer.setId(R.id.qrscan_bottomContainer);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mImageList = new ImageList(context);
			mBottomContainer.addView(mImageList, params1);
			
			// mMode is still MODE_SINGLE during construction, so the strip always starts hidden;
			// setMode shows it for the multi-pick modes.
			if(mMode == MODE_SINGLE)
				mImageList.setVisibility(View.GONE);
		}
		// end

		// 设置主要内容，包括文件夹列表和图片列表，步骤d
		// begin
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, mTopBar.getId());
			params.addRule(RelativeLayout.ABOVE, mBottomContainer.getId());
			mContainer = new RelativeLayout(context);
			// Index 0 puts the content under the bars in drawing order, and the BELOW and ABOVE
			// rules size it to the space between them.
			addView(mContainer, 0, params);
			mContainer.setBackgroundColor(0xffebebeb);
		}
		// end
		
		ImageStore.clearCache();
		
		//加载全盘图片
		openMyPhoto();
	}
	
	public void setOnChooseListener(OnChooseImageListener l)
	{
		mOnChooseImageListener = l;
	}
	
	public void setOnCancelListener(OnCancelListener l)
	{
		mOnCancelListener = l;
	}
	
	/**
	 * Pass -1 for no upper limit.
	 */
	public void setChooseMaxNumber(int max)
	{
		mChooseMaxNumber = max;
	}
	
	public void setRatioRestrict(boolean restrict)
	{
		mRatioRestrictMode = restrict;
	}
	
	public void setChooseMinNumber(int min)
	{
		mChooseMinNumber = min;
	}
	
	/**
	 * 设置要打开的文件夹列表及文件夹顺序(暂未使用)
	 * @param folders
	 */
	public void setFolders(String[] folders)
	{
		mFolders = folders;
	}
	
	/**
	 * 设置浏览模式
	 * @param mode MODE_SINGLE、MODE_MULTI、MODE_PUZZLES或MODE_REPEAT
	 */
	public void setMode(int mode)
	{
		// Only the three multi-pick modes show the bottom strip, and MODE_SINGLE hides it. Any
		// other value leaves visibility unchanged. Call this before setSelImgs, because that
		// method reads mMode.
		mMode = mode;
		if(mMode == MODE_SINGLE)
		{
			mBottomContainer.setVisibility(View.GONE);
			if(mImageList != null)
				mImageList.setVisibility(View.GONE);
		}
		else if(mMode==MODE_MULTI || mMode == MODE_PUZZLES || mMode == MODE_REPEAT)
		{
			mBottomContainer.setVisibility(View.VISIBLE);
			if(mImageList != null)
				mImageList.setVisibility(View.VISIBLE);
		}
		switch(mMode)
		{
		}
	}
	
	/**
	 * 获取已经选择的图片
	 * @return 已经选择的图片集合
	 */
	public ImageStore.ImageInfo[] getSelImgs()
	{
		// Returns null rather than an empty array when nothing is chosen, so callers must test for
		// null.
		return mChoosedImages.size() > 0 ? mChoosedImages.toArray(new ImageInfo[mChoosedImages.size()]) : null;
	}
	
	/**
	 * 设置默认已经选择的图片
	 * @param selImgs 已经选择的图片
	 */
	public void setSelImgs(ImageStore.ImageInfo[] selImgs)
	{
		// Appends without clearing or de-duplicating. In repeat mode the entries are left
		// unselected, so the grid does not tick them and the same photo can still be tapped again.
		if(selImgs != null)
		{
			for(int i = 0; i < selImgs.length; i++)
			{
				ImageStore.ImageInfo img = selImgs[i];
				if(mMode != MODE_REPEAT)
					img.selected = true;
				else
					img.selected = false;
				mChoosedImages.add(img);
				mImageList.addImage(img);
			}
		}
	}
	
	/**
	 * Loads every image in one folder, dropping encrypted and video entries, into a fresh grid
	 * page that is pushed onto the page stack. The top-bar toggle images are left as they were.
	 */
	public void openImageList(String folder)
	{
		IPage page = setActivePage(PAGE_IMAGELIST);
		if(page != null)
		{
			ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
			ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), new String[]{folder}, false);
			int size = imgs.size();
			for(int i = 0; i < size; i++)
			{
				ImageStore.ImageInfo imgInfo = imgs.get(i);
				if(imgInfo.isEncrypted || imgInfo.isVideo)
					continue;
				images.add(imgInfo);
			}
			
			MImagePage imgPage = (MImagePage)page;
			imgPage.loadImages(images, false, mSortType);
			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
		}
	}
	
	/**
	 * 设置图片排序方式
	 * @param sortType
	 */
	public void setSortType(int sortType)
	{
		// Always reloads the all-photos page, even if a folder list or folder grid was showing.
		mSortType = sortType;
		openMyPhoto();
	}
	
	/**
	 * Marks the default-folder toggle as active and loads a fresh grid of all photos. Encrypted
	 * items, videos and images for which JniUtils.imgFilter returns true are dropped. Unlike
	 * openImageList, it tolerates a null result from ImageStore.
	 */
	public void openMyPhoto()
	{
		mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
		mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_choose_normal, R.drawable.photo_picker_page_default_folder_choose_hover);
		IPage page = setActivePage(PAGE_MYPHOTO);
		if(page != null)
		{
			ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
			// The (String) cast selects the single-folder overload of getImages when passing null.
			ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), (String)null, false, 10240);
			if(imgs != null)
			{
				int size = imgs.size();
				for(int i = 0; i < size; i++)
				{
					ImageStore.ImageInfo imgInfo = imgs.get(i);
					if(imgInfo.isEncrypted || imgInfo.isVideo || JniUtils.imgFilter(imgInfo.image))
						continue;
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
	 * Marks the all-folders toggle as active, loads the folder groups and routes folder taps to
	 * openImageList.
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
	 * Every call closes the current child page and builds a brand-new view, so no scroll position
	 * or grid state carries over between switches. An id not in the switch leaves mPage null and
	 * returns null, although the id is still pushed onto the stack.
	 */
	private IPage setActivePage(int page)
	{
		mCurrentPage = page;
		mContainer.removeAllViews();
		if(mPage != null)
		{
			mPage.onClose();
			mPage = null;
		}
		pushToPageStack(page);
		View view = null;
		switch(page)
		{
		case PAGE_FOLDERLIST:
			view = new FolderListView(getContext());
			break;
			
		case PAGE_MYPHOTO:
			view = new MImagePage(getContext());
			break;
			
		case PAGE_IMAGELIST:
			view = new MImagePage(getContext());
			break;
		}
		
		if(view != null)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContainer.addView(view, params);
			mPage = (IPage)view;
		}		
		
		return mPage;
	}
	
	/**
	 * Undoes one choice in four places: it clears the selected flag, unticks the cell if a grid
	 * page is showing, removes the first matching entry from mChoosedImages and removes the first
	 * matching thumbnail. In repeat mode each call removes only one copy.
	 */
	private void delImage(ImageInfo img)
	{
		if(img != null)
			img.selected = false;
		
		// The folder list has no image cells, so nothing needs unticking there.
		if(mCurrentPage == PAGE_MYPHOTO || mCurrentPage == PAGE_IMAGELIST)
		{
			// Both of these page ids build an MImagePage.
			MImagePage page = (MImagePage)mPage;
			page.setSelected(img, img.selected);
		}
		
		if(mChoosedImages.contains(img))
			mChoosedImages.remove(img);

		if(mImageList != null)
			mImageList.delImage(img);
	}
	
	private void onChoosedImages(String[] imgs)
	{
		if(mOnChooseImageListener != null)
			mOnChooseImageListener.onChoose(imgs);
	}
	
	/**
	 * Moves the id to the end of the stack. Example: pushing 2 onto [2, 1] gives [1, 2].
	 */
	private void pushToPageStack(int page)
	{
		for(int i = 0; i < mPageStack.size(); i++)
		{
			int pageId = mPageStack.get(i);
			if(pageId == page)
			{
				mPageStack.remove(i);
				break;
			}
		}
		mPageStack.add(page);
	}
	
	/**
	 * Drops the top entry and returns the new top without removing it, because reopening that page
	 * pushes it again. Example: [2, 1, 3] returns 1 and leaves [2, 1]; openFolderList then pushes
	 * 1, which keeps [2, 1]. With fewer than two entries it returns -1 and leaves the stack as it
	 * is.
	 */
	private int popPageStack()
	{
		int pageId = -1;
		if(mPageStack.size() > 1)
		{
			pageId = mPageStack.get(mPageStack.size() - 2);
			mPageStack.remove(mPageStack.size() - 1);
		}
		return pageId;
	}
	
	/**
	 * Treats each image's selected flag as the truth and syncs mChoosedImages and the strip to it.
	 * A newly selected image is added, and a chosen image that is now unselected is removed.
	 * Images whose flag already matches are untouched. Single mode is ignored, because it sends
	 * straight away instead of keeping a list.
	 */
	private void changeChooseList(ImageInfo[] imgs)
	{
		if(imgs != null && imgs.length > 0 && mMode != MODE_SINGLE)
		{
			for(int i = 0; i < imgs.length; i++)
			{
				ImageInfo info = imgs[i];
				if(!mChoosedImages.contains(info))
				{
					if(info.selected)
					{
						mChoosedImages.add(info);
						if(mImageList != null)
							mImageList.addImage(info);
					}
				}
				else
				{
					if(!info.selected)
					{
						mChoosedImages.remove(info);
						if(mImageList != null)
							mImageList.delImage(info);
						// After the list and strip are updated, this call also unticks the image
						// in the grid that is currently showing.
						delImage(info);
					}
				}
			}
		}
	}
	
	private void popupGroupByMenu(boolean show)
	{
        if(show)
        	mGroupByPopupMenu.setVisibility(View.VISIBLE); 
        else 
        	mGroupByPopupMenu.setVisibility(View.GONE); 
	}
	
	/**
	 * Opening a folder pushes PAGE_IMAGELIST, so back returns to the folder list.
	 */
	private GroupItemView.OnItemClickListener mFolderItemClickListener =new GroupItemView.OnItemClickListener() {
		
		@Override
		public void onItemClick(GroupItemView.GroupInfo info) {
			if(info != null)
				openImageList(info.name);
		}
	};
	
	/**
	 * Shared by the two top-bar toggles; each one rebuilds its page from scratch.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mCancelBtn)
			{
				if(mOnCancelListener != null)
					mOnCancelListener.onCancel(ChatPhotoPickerPage.this);
				AppContext.close(ChatPhotoPickerPage.this);
			}
			else if(v == mAllFolderBtn)
			{
				openFolderList();
			}
			else if(v == mDefaultFolderBtn)
			{
				openMyPhoto();
			}
		}
	};
	
	/**
	 * Runs before the grid applies a tap. It returns true on every refusal, and also in single and
	 * repeat modes, where this listener has already sent or added the image itself. In all other
	 * cases it returns false. A null array is treated as nothing to handle.
	 */
	private MImagePage.OnPreChooseImageListener mOnPreChooseImageListener = new MImagePage.OnPreChooseImageListener() {
		
		@Override
		public boolean onPreChoose(ImageInfo[] imgs) {
			if(imgs == null)
				return false;
			// Repeat mode looks only at the first image and never changes selected flags. The cap
			// is checked before anything is added, and a photo that is already chosen is added
			// again only after the dialog's positive button is pressed.
			if(mMode == MODE_REPEAT)
			{
				if(imgs.length > 0)
				{
					final ImageStore.ImageInfo img = imgs[0];
					// Example: with a max of 3 and 3 chosen, any tap shows the toast and adds
					// nothing.
					if(mChoosedImages.size() >= mChooseMaxNumber && mChooseMaxNumber != -1)
					{
						Toast.makeText(getContext(), "最多可选择" + mChooseMaxNumber + "张图片", Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(mChoosedImages.contains(img) == false)
						{
							mChoosedImages.add(img);
							if(mImageList != null)
								mImageList.addImage(img);
						}
						else
						{
							AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
							dlg.setTitle("确实添加");
							dlg.setMessage("这张图刚才已经选过了，是否继续添加？");
							dlg.setCanceledOnTouchOutside(false);
							dlg.setButton(AlertDialog.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mChoosedImages.add(img);
									if(mImageList != null)
										mImageList.addImage(img);
								}
							});
							dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null);
							dlg.show();
						}
					}
				}
				return true;
			}
			else
			{
				if(mMode == MODE_PUZZLES || mMode == MODE_SINGLE || mMode == MODE_MULTI)
				{
					for(int i = 0; i < imgs.length; i++)
					{
						ImageStore.ImageInfo info = imgs[i];
						// Images already ticked are skipped, because tapping them deselects them
						// and needs no check. Decoding bounds only reads the image size without
						// loading its pixels.
						if(info.selected || info.image == null)
							continue;
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(info.image, opts);
						if(opts.outWidth > 0 && opts.outHeight > 0)
						{
							// Example: 1600x500 gives 3.2, which inverts to 0.3125; that is not
							// below 5/16, so the image passes. 1700x500 gives about 0.294, which
							// is refused when restriction is on.
							float ratio = opts.outWidth / (float)opts.outHeight;
							if(ratio > 1)
								ratio = 1 / ratio;
							if(ratio < mRatioRestrict && mRatioRestrictMode)
							{
								Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
								toast.show();
								toast.setGravity(Gravity.CENTER, 0, 0);
								return true;
							}
						}
						else
						{
							// When no size can be read, the image is refused only if its file is
							// gone. A file that exists but cannot be decoded still passes.
							File file = new File(info.image);
							if(file.exists() == false)
							{
								Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
								toast.show();
								toast.setGravity(Gravity.CENTER, 0, 0);
								return true;
							}
						}
					}
				}
				// Sends the first tapped image's path at once; the minimum count and the chosen
				// list are not used here.
				if(mMode == MODE_SINGLE)
				{
					String[] selectedImage = new String[]{imgs[0].image};
					onChoosedImages(selectedImage);
					return true;
				}
				else
				{
					// Starts from the current count, subtracts each image in this batch that is
					// already chosen and still marked selected, since tapping it will deselect it,
					// and adds each image not yet chosen. With max 9 and 9 chosen, tapping a ticked
					// image gives 8 and passes; tapping a new one gives 10 and is refused.
					int number = mChoosedImages.size();
					for(int i = 0; i < imgs.length; i++)
					{
						ImageInfo info = imgs[i];
						if(mChoosedImages.contains(info) && info.selected)
							number--;
						else if(!mChoosedImages.contains(info) && !info.selected)
							number++;
					}
					
					// Any mode value outside the four constants reaches this point and lets the
					// tap through without a cap check.
					if(mMode != MODE_MULTI && mMode != MODE_PUZZLES)
						return false;
					
					if(number > mChooseMaxNumber && mChooseMaxNumber != -1)
					{
						Toast.makeText(getContext(), "最多可选择" + mChooseMaxNumber + "张图片", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				return false;
			}
		}
	};
	
	/**
	 * Runs after the grid changes selection; changeChooseList merges the new flags into the chosen
	 * list.
	 */
	private MImagePage.OnImageSelectListener mImageChooseListener = new MImagePage.OnImageSelectListener() {
		
		@Override
		public void onSelected(ImageInfo[] imgs) {
			if(imgs != null && imgs.length > 0)
				changeChooseList(imgs);
		}
	};
	
	private boolean mPressedPuzzlesBtn = false;
	
	/**
	 * The bottom strip: a horizontally scrolling row of thumbnails with a preview button and a
	 * send button. mThumbItems mirrors the row's children, and the send label always shows the
	 * thumbnail count.
	 */
	private class ImageList extends RelativeLayout
	{
		private ArrayList<ThumbItem> mThumbItems = new ArrayList<ThumbItem>();
		private HorizontalScrollView mScrollContainer;
		private LinearLayout mThumbIconLayout;
		private LineEdgingButton mBtnOk;
		private LineEdgingButton mBtnPreView;
		
		public ImageList(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initialize(context);
		}

		public ImageList(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initialize(context);
		}
		
		public ImageList(Context context)
		{
			super(context);
			initialize(context);
		}
		
		private void initialize(Context context)
		{
			//容器
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			RelativeLayout topBar = new RelativeLayout(context);
			addView(topBar, params3);
			topBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
			topBar.setId(R.id.qrscan_topbar04);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, topBar.getId());
			mScrollContainer = new HorizontalScrollView(context);
			mScrollContainer.setHorizontalScrollBarEnabled(false);
			mScrollContainer.setHorizontalFadingEdgeEnabled(false);
			mScrollContainer.setPadding(0, Utils.getRealPixel2(10), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
			addView(mScrollContainer, params);
			mScrollContainer.setId(R.id.qrscan_scrollcontainer);
			mScrollContainer.setBackgroundColor(0xfff2f2f2);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200));
			mThumbIconLayout = new LinearLayout(context);
			mThumbIconLayout.setOrientation(LinearLayout.HORIZONTAL);
			mScrollContainer.addView(mThumbIconLayout, params1);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
			//预览按钮
			{
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				params2.leftMargin = Utils.getRealPixel2(15);
				mBtnPreView = new LineEdgingButton(context);
				mBtnPreView.setId(R.id.qrscan_btnpreview);
				mBtnPreView.setText("预览");
				mBtnPreView.setTextSize(14);
				mBtnPreView.setTextColor(0xff333333, 0xff666666);
				mBtnPreView.setInsideColor(0xffffffff);
				mBtnPreView.setLineColor(0x00000000, 0x00000000);
				mBtnPreView.setLineWitdth(2);
				mBtnPreView.setRadius(Utils.getRealPixel2(10));
				mBtnPreView.setTextLeftRightPadding(Utils.getRealPixel2(20));
				mBtnPreView.setOnClickListener(mListItemOnClickListener);
				topBar.addView(mBtnPreView, params2);
			}
			
			//发送
			{
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params4.addRule(RelativeLayout.CENTER_VERTICAL);
				params4.rightMargin = Utils.getRealPixel2(20);
				mBtnOk = new LineEdgingButton(context);
				mBtnOk.setText("发送( 0 )");
				mBtnOk.setTextSize(14);
				mBtnOk.setTextColor(0xffffffff, 0xffffffff);
				mBtnOk.setInsideColor(0xff555555, 0xffaaaaaa);
				mBtnOk.setRadius(Utils.getRealPixel2(10));
				mBtnOk.setTextLeftRightPadding(Utils.getRealPixel2(20));
				topBar.addView(mBtnOk, params4);
				mBtnOk.setId(R.id.qrscan_btnok);
				mBtnOk.setOnClickListener(mListItemOnClickListener);
			}

		}
		
		/**
		 * Adds a new thumbnail on every call, so a photo chosen twice in repeat mode appears
		 * twice. The scroll is posted so it runs after layout has measured the new width. Example:
		 * with a row 800 wide in a 600 viewport, it scrolls to 200.
		 */
		public void addImage(ImageInfo img)
		{
			if(img == null)
				return;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			ThumbItem item = new ThumbItem(getContext());
			mThumbIconLayout.addView(item, params);
			
			mThumbItems.add(item);
			item.setImage(img);
			Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// 滚动到最右侧，显示最新加入的缩略图
					if(mThumbIconLayout.getWidth() >= mScrollContainer.getWidth())
						mScrollContainer.smoothScrollTo(mThumbIconLayout.getWidth() - mScrollContainer.getWidth(), 0);
				}
			});
			mBtnOk.setText("发送( " + mThumbItems.size() + " )");
		}
		
		/**
		 * Removes the first thumbnail holding this exact ImageInfo, compared by reference, and
		 * refreshes the count even when nothing matched.
		 */
		public void delImage(ImageInfo img)
		{
			int count = mThumbItems.size();
			for(int i = 0; i < count; i++)
			{
				ThumbItem item = mThumbItems.get(i);
				if(item.getImage() == img)
				{
					mThumbIconLayout.removeView(item);
					mThumbItems.remove(item);
					break;
				}
			}
			mBtnOk.setText("发送( " + mThumbItems.size() + " )");
		}
		
		public void clear()
		{	
			mThumbIconLayout.removeAllViews();
			mThumbItems.clear();
			mBtnOk.setText("发送( " + mThumbItems.size() + " )");
		}
		
		
		
		/**
		 * A fixed-size tile with the thumbnail centre-cropped and a close button in the top-right
		 * corner.
		 */
		class ThumbItem extends FrameLayout
		{
			public ImageView mImgPic;
			public ImageButton mBtnColose;
			public ImageInfo mImg;
			public ThumbItem(Context context)
			{
				super(context);

				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(195), Utils.getRealPixel2(190));
				frameParams.gravity = Gravity.CENTER;
				RelativeLayout cLayout = new RelativeLayout(context);
				addView(cLayout,frameParams);
				
				RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
				
				FrameLayout frameLayout = new FrameLayout(getContext());
				frameLayout.setBackgroundResource(R.drawable.photo_pick_sel_bg);
				relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				frameLayout.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
				cLayout.addView(frameLayout,relLayoutParams);
				
				FrameLayout.LayoutParams frameParams1 =  new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
				mImgPic = new ImageView(context);
				mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				frameParams1.gravity = Gravity.CENTER;
				frameLayout.addView(mImgPic,frameParams1);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mBtnColose= new ImageButton(context);
				mBtnColose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mBtnColose.setBackgroundResource(R.drawable.thumbitem_choose_close);
				cLayout.addView(mBtnColose,params);
				mBtnColose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Posting defers the call until the current click has been dispatched;
						// delImage removes this very tile from the row.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								ChatPhotoPickerPage.this.delImage(mImg);
							}
						});
					}
				});
			}
			
			/**
			 * Loads the thumbnail through ImageStore; passing null clears the picture.
			 */
			public void setImage(ImageInfo img)
			{
				mImg = img;
				if(mImg != null)
				{
					Bitmap bmp = ImageStore.getThumbnail(getContext(), mImg);
					mImgPic.setImageBitmap(bmp);
				}
				else
					mImgPic.setImageBitmap(null);
			}
			
			public ImageInfo getImage()
			{
				return mImg;
			}
		}
		
		/**
		 * Preview opens an ImageBrowser popup over the chosen images, starting at index 0. Choice
		 * changes made there flow back through changeChooseList, and its send button runs the same
		 * minimum check as the strip's send button.
		 */
		private View.OnClickListener mListItemOnClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(v == mBtnPreView)
				{
					if(mChoosedImages != null && mChoosedImages.size() > 0)
					{
						final ImageBrowser page = new ImageBrowser(getContext());
						page.setBtnBarVisible(true);							
						page.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
						AppContext.popup(page);
						page.setImages(getSelImgs(), 0);
						page.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() {
							
							@Override
							public void OnOnChooseChange(ImageInfo[] imgs) {
								changeChooseList(imgs);
							}
						});
						page.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {
							
							@Override
							public void OnSendClick() {
								// The browser is closed before the check, so a count below the
								// minimum leaves the user back on the picker with a toast.
								AppContext.close(page);
								String[] imgs = new String[mChoosedImages.size()];
								for(int i = 0; i < imgs.length; i++)
									imgs[i] = mChoosedImages.get(i).image;
								if(imgs.length < mChooseMinNumber)
								{
									Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
								}
								else
									onChoosedImages(imgs);
							}
						});
					}	
					else
						Toast.makeText(getContext(), "请先选择图片", Toast.LENGTH_SHORT).show();			
				}
				else if(v == mBtnOk)
				{
					// Example: with a minimum of 2 and one image chosen, only the toast appears
					// and nothing is sent. With the default minimum of 1 and nothing chosen, the
					// same thing happens.
					String[] imgs = new String[mChoosedImages.size()];
					for(int i = 0; i < imgs.length; i++)
						imgs[i] = mChoosedImages.get(i).image;
					if(imgs.length < mChooseMinNumber)
					{
						Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
					}
					else
						onChoosedImages(imgs);
				}
			}
		};
	}
	
	/**
	 * Adapts GroupItemView to IPage for the folder list. Its lifecycle methods do nothing, and
	 * onBack returns false, so the outer page's back handling pops the page stack.
	 */
	private class FolderListView extends GroupItemView implements IPage
	{
		public FolderListView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		public FolderListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		public FolderListView(Context context)
		{
			super(context);
		}

		@Override
		public void onResume()
		{
			
		}

		@Override
		public void onStart()
		{
			
		}

		@Override
		public void onPause()
		{
			
		}

		@Override
		public void onStop()
		{
	
		}

		@Override
		public Object callMethod(String methodName, Object... args)
		{
			return null;
		}

		@Override
		public ArrayList<GroupInfo> loadGroupsProc()
		{
			// Turns each ImageStore folder into one group carrying the folder name and its images;
			// it returns an empty list when ImageStore gives null.
			ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
			ArrayList<ImageStore.FolderInfo> folders = ImageStore.getFolders(getContext());
			if(folders != null)
			{
				int size = folders.size();
				for(int i = 0; i < size; i++)
				{
					GroupInfo group = new GroupInfo();
					group.imgs = folders.get(i).imgs;
					group.name = folders.get(i).folder;
					groups.add(group);
				}
			}
			
			return groups;
		}

		@Override
		public boolean onBack()
		{
			
			return false;
		}

		@Override
		public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
		{
			
			return false;
		}

		@Override
		public boolean onActivityKeyDown(int keyCode, KeyEvent event)
		{
			return false;
		}

		@Override
		public boolean onActivityKeyUp(int keyCode, KeyEvent event)
		{
			return false;
		}

		@Override
		public void onClose()
		{
			
		}

		@Override
		public void onRestore()
		{
			
		}

	}
	
	/**
	 * Back is handled in order: first the puzzles reset, then the child page's own onBack, then
	 * the page stack. If none of these handles it, the cancel listener is told and false is
	 * returned. Example: with [2, 1, 3] on a folder grid, the pop returns 1 and the folder list
	 * reopens. With only [2], the pop returns -1 and the cancel listener runs. A popped
	 * PAGE_IMAGELIST is not reopened, because no folder name is kept, so it falls through to
	 * cancel.
	 */
	@Override
	public boolean onBack()
	{
		if(mPressedPuzzlesBtn && mCurrentPage == PAGE_MYPHOTO)
		{
			mPressedPuzzlesBtn = false;
			// This clears the selected flag on every image the store returns, not just the chosen
			// ones, before emptying the list and the strip.
			ArrayList<ImageStore.ImageInfo> images = ImageStore.getImages(getContext());
			if(images != null)
			{
				ImageStore.ImageInfo[] imgs = images.toArray(new ImageStore.ImageInfo[images.size()]);
				for(int i = 0; i < imgs.length; i++)
				{
					ImageStore.ImageInfo img = imgs[i];
					img.selected = false;
				}
			}
			mChoosedImages.clear();
			mImageList.clear();
			return true;
		}
		boolean handled = false;
		if(mPage != null)
		{
			handled = mPage.onBack();
			if(!handled)
			{
				int pageId = popPageStack();
				if(pageId == PAGE_FOLDERLIST)
				{
					openFolderList();
					handled = true;
				}
				else if(pageId == PAGE_MYPHOTO)
				{
					openMyPhoto();
					handled = true;
				}
			}
		}
		
		if(!handled && mOnCancelListener != null)
			mOnCancelListener.onCancel(this);
		return handled;
	}
	
	/**
	 * This and the following lifecycle methods forward only to the child page currently showing;
	 * earlier pages have already been closed by setActivePage.
	 */
	@Override
	public void onStop()
	{
		if(mPage != null)
			mPage.onStop();
	}
	
	@Override
	public void onPause()
	{
		if(mPage != null)
			mPage.onPause();
		
	}
	
	@Override
	public void onStart()
	{
		if(mPage != null)
			mPage.onStart();
		
	}
	
	@Override
	public void onResume()
	{
		if(mPage != null)
			mPage.onResume();
		
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return mPage != null ? mPage.onActivityResult_2(requestCode, resultCode, data) : false;
	}
	
	/**
	 * Closes the active child, then clears ImageStore with true, so the store is cleared each time
	 * the picker closes.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		if(mPage != null)
			mPage.onClose();
		ImageStore.clear(true);
	}
	
	@Override
	public void onRestore()
	{
		if(mPage != null)
			mPage.onRestore();
		
	}
	
	/**
	 * Key events are never consumed here or passed on to the child page.
	 */
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	/**
	 * Receives image file paths in the order they were chosen, or a single path in single mode.
	 */
	public static interface OnChooseImageListener
	{
		public void onChoose(String[] imgs);
	}
	
	public static interface OnCancelListener
	{
		/**
		 * Receives the picker page itself, both from the cancel button and from an unhandled back.
		 */
		public void onCancel(View view);
	}
	
	public static interface AlbumEventListener
	{
		public void onPuzzles(String[] imgs);
		public void onCamera();
		public void onShare(String[] imgs);
		public void onBeautify(String img);
	}
}

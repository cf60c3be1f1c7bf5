/*
 * Lets the user pick one or more device photos and hands their file paths to an
 * OnChooseImageListener. A grid page (MImagePage) sits in a container that setActivePage swaps. A
 * title-bar toggle slides a folder-list overlay down and up; choosing a folder reloads the grid
 * with that folder's images. Chosen images are kept in order in mChoosedImages, mirrored as
 * selection marks on the grid and as thumbnails in ImageList, and kept in step with preview pages
 * through event and callback hooks. Static fields carry the image array, pick counter and limits
 * between pages until onClose resets them. setDoBackListener and setMode need the grid and infos
 * built by the constructor's openMyPhoto call.
 */
package com.velrivex.common.friendbytag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.MImagePage.OnFinishListener;
import com.velrivex.common.friendbytag.MImagePage.OnImageSelectListener;
import com.velrivex.common.friendbytag.MImagePage.OnPreChooseImageListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.photopicker.GroupItemView;
import com.velrivex.common.photopicker.GroupItemView.GroupInfo;
import com.velrivex.common.photopicker.ImageBrowser;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageStore.FolderInfo;
import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;

public class MPhotoPickerPage extends BasePage 
{
	/**
	 * Mode values stored in mMode; MODE_REPEAT lets one image be chosen more than once and skips
	 * the ratio and missing-file checks in onPreChoose.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	public static final int MODE_PUZZLES = 2;
	public static final int MODE_REPEAT = 4;
	/**
	 * Static, so the limit is shared by every instance until onClose puts it back to 1; -1 means
	 * no limit in onPreChoose and ImageList.setMaxNumber.
	 */
	public static int mChooseMaxNumber = 1;
	/**
	 * Every non-encrypted, non-video image from the last openMyPhoto call, each with index set to
	 * its array position; setDoBackListener searches it by path, and onClose sets it to null.
	 */
	public static ImageInfo[] infos;
	/**
	 * Running pick counter shared with preview pages: addImage on the preview path increments it
	 * and stamps the result into chooseIndex, so images are numbered 1, 2, 3 in the order they
	 * were picked.
	 */
	public static int curPicIndex = 0;
	/**
	 * Static; only set and reset in the shown code, by setMode and onClose.
	 */
	public static boolean IsLimitSize=false;
	
	private final int PAGE_FOLDERLIST = 1;
	private final int PAGE_MYPHOTO = 2;
	private final int PAGE_IMAGELIST = 3;
	
	/**
	 * Holds one of the PAGE_ constants; delImage and addImage check it before casting mPage to
	 * MImagePage.
	 */
	private int mCurrentPage;
	private IPage mPage;
	private int mMode = MODE_SINGLE;
	
	private int mChooseMinNumber = 1;
	private int mSortType = 1;
	/**
	 * Lower bound on short side over long side, checked only when mRatioRestrictMode is on.
	 */
	private float mRatioRestrict = 0.3125f;
	
	/**
	 * Chosen images in pick order; the path arrays sent to the listener are built from this list
	 * in the same order. In repeat mode the same object may be in it more than once.
	 */
	private ArrayList<ImageInfo> mChoosedImages = new ArrayList<ImageInfo>();
	/**
	 * Page ids with the most recent one last; pushToPageStack keeps each id at most once.
	 */
	private ArrayList<Integer> mPageStack = new ArrayList<Integer>();
	private OnChooseImageListener mOnChooseImageListener;
	private OnCancelListener mOnCancelListener;
	
	private DoBackListener mDoBackListener;
	
	private RelativeLayout mContainer;
	private RelativeLayout mBottomContainer;
	
	private RelativeLayout mTopBar;
	private ImageButton mDefaultFolderBtn;
	private ImageButton mAllFolderBtn;
	private ImageButton mCancelBtn;
	
	private RelativeLayout mGroupByPopupMenu;
	private String[] mFolders = null;
	private ImageList mImageList;
	private boolean mRatioRestrictMode = false;
	
	private boolean isChoose = false;
	TextView photobooktxt;
	TextView pic_back;
	private TextView mTxNumber;
	MImagePage imgPage;
	boolean isFromPreview = false;
	boolean isOpenFolderListView = false;
	
	boolean isPressBack = false;
	TextView title;
	TextView continueBtn;
	RelativeLayout layout;
	private final String ALLPICTURE = "所有图片";
	Handler handler = new Handler();
	/**
	 * Passed unchanged to DoBackListener.back and, when false, locks preselected images via
	 * isAllowEdit.
	 */
	boolean mIsCanclePublish = true;												   //当前是否可以取消发布
	ArrayList<String> mSelectedImgList = null;										   //当前要选中的图片list
	
	Event.OnEventListener mEventListener = new Event.OnEventListener() 
	{
		// Receives selection changes from preview pages. Each payload is read by position: for
		// both events params[0] is an int array of indices and params[1] is a count.
		public void onEvent(EventId eventId, Object[] params) 
		{
			// Removes the chosen images at the given positions of mChoosedImages. The items are
			// collected first because each delImage shrinks the list; deleting by index inside the
			// same loop would shift later indices onto the wrong images.
			if (eventId == EventId.SET_UNPICK_PIC)
			{
				int j = Integer.parseInt(params[1].toString());
				int[] index = (int[]) params[0];
				ArrayList<ImageInfo> deleitem = new ArrayList<ImageInfo>();
				for (int i = 0; i < j; i++) 
				{
					deleitem.add(mChoosedImages.get(index[i]));
				}

				for (int i = 0; i < j; i++) 
				{
					// Set before each call because delImage clears it after one use.
					isFromPreview = true;
					delImage(deleitem.get(i));
				}
			}

			// Replaces the whole choice with the preview's set. params[2] is the preview's image
			// array and params[0] holds positions into it; the current choice is cleared and the
			// new set is added back in chooseIndex order.
			if (eventId == EventId.ALLOW_ADD_DEL_PICK) 
			{
				int j = Integer.parseInt(params[1].toString());
				int[] index = (int[]) params[0];
				ImageInfo[] infos = (ImageInfo[]) params[2];

				ImageInfo[] chooseinfos = new ImageInfo[j];
				int[] chooseindex = new int[j];
				int tmp = 0;
				// Collects the existing positive chooseIndex values in array order; the i-th value
				// is later given to the i-th image named in index, so the count of positive
				// entries must not exceed j.
				for (int k = 0; k < infos.length; k++) 
				{
					if (infos[k].chooseIndex > 0) 
					{
						chooseindex[tmp] = infos[k].chooseIndex;
						tmp++;
					}
				}

				// Deletes from the front until empty, since delImage removes its argument from
				// mChoosedImages on every call.
				while (mChoosedImages.size() > 0) 
				{
					isFromPreview = true;
					delImage(mChoosedImages.get(0));
				}

				for (int i = 0; i < j; i++) 
				{
					chooseinfos[i] = infos[index[i]];
					chooseinfos[i].chooseIndex = chooseindex[i];
					Log.i("imageInfo.chooseIndex", "-1-:" + chooseindex[i]);
				}

				// Sorting before adding means addImage's renumbering from curPicIndex keeps the
				// previous relative order.
				rankByChooseIndex(chooseinfos);
				for (int i = 0; i < j; i++) 
				{

					Log.i("imageInfo.chooseIndex",
							"-3-:" + chooseinfos[i].chooseIndex);

					isFromPreview = true;
					addImage(chooseinfos[i]);
				}
			}
		}
	};
	boolean isQuitWithoutDialog = false;
	
	public MPhotoPickerPage(Context context,String[] folders) 
	{
		super(context);
		mFolders = folders;
		initialize(context);
	}
	
	public MPhotoPickerPage(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public MPhotoPickerPage(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}

	public MPhotoPickerPage(Context context) 
	{
		super(context);
		initialize(context);
	}
	
	/**
	 * Builds the views top to bottom and then loads the full image list. openMyPhoto at the end
	 * uses the buttons, title, back view and ImageList created above, so it must stay the last UI
	 * step.
	 */
	private void initialize(Context context)
	{
		// Resets the shared pick counter so numbering starts at 1 for this page.
		curPicIndex = 0;
		mFolders = new String[1];
		mFolders[0] = Configure.getMainFolder();
		
		setBackgroundColor(0xFFFFFFFF);
		
		// 顶部栏.
		RelativeLayout pictopbar = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.photo_top_bar, null);
		RelativeLayout.LayoutParams picparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel2(96));
		addView(pictopbar, picparams);
  
		pic_back = (TextView)pictopbar.findViewById(R.id.pic_back);
		pic_back.setOnClickListener(mOnClickListener);
		
		photobooktxt = (TextView)pictopbar.findViewById(R.id.photobooktxt);
		
		continueBtn = (TextView)pictopbar.findViewById(R.id.cancel_txt);
		continueBtn.setOnClickListener(mOnClickListener);
		title = (TextView)pictopbar.findViewById(R.id.title);
		my_layout = (FrameLayout)pictopbar.findViewById(R.id.my_layout);
		mTxNumber = (TextView)my_layout.findViewById(R.id.choose_num);
		mTxNumber.setText("0");
		// The count badge and the continue button stay hidden and disabled until setIsAble sees a
		// count above zero.
		my_layout.setVisibility(View.INVISIBLE);
		continueBtn.setEnabled(false);
		continueBtn.setAlpha(0.6f);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Hidden bar holding the default-folder and all-folder buttons; it still gives the pop-up
		// menu and container the id they are laid out below.
		mTopBar = new RelativeLayout(context);
		mTopBar.setVisibility(View.INVISIBLE);
		addView(mTopBar, params);
		mTopBar.setId(R.id.mphotopickerpage_topbar_id);
		{
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(96));
			
			View bg = new View(context);
			bg.setBackgroundResource(R.drawable.photo_picker_page_topbar);
			mTopBar.addView(bg, params1);
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			LinearLayout relata = new LinearLayout(context);
			mTopBar.addView(relata, params2);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mDefaultFolderBtn = new ImageButton(context);
			mDefaultFolderBtn.setScaleType(ImageView.ScaleType.FIT_END);
			mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
			relata.addView(mDefaultFolderBtn, lparams);
			mDefaultFolderBtn.setOnClickListener(mOnClickListener);
	
			LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mAllFolderBtn = new ImageButton(context);
			mAllFolderBtn.setScaleType(ImageView.ScaleType.FIT_START);
			mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
			relata.addView(mAllFolderBtn, lparams1);
			mAllFolderBtn.setOnClickListener(mOnClickListener);
		}
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params3.addRule(RelativeLayout.BELOW, mTopBar.getId());
		
		// Group-by pop-up, hidden here and toggled only by popupGroupByMenu.
		mGroupByPopupMenu = new RelativeLayout(context);
		addView(mGroupByPopupMenu, params3);
		mGroupByPopupMenu.setOnClickListener(mOnClickListener);
		mGroupByPopupMenu.setVisibility(View.GONE);
		
		{
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout popupMenu = new LinearLayout(context);
			popupMenu.setOrientation(LinearLayout.VERTICAL);
			mGroupByPopupMenu.addView(popupMenu, params4);
			popupMenu.setId(R.id.mphotopickerpage_popumen_id);
			
			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params5.addRule(RelativeLayout.ALIGN_LEFT, popupMenu.getId());
			params5.addRule(RelativeLayout.ALIGN_RIGHT, popupMenu.getId());
			params5.addRule(RelativeLayout.ALIGN_TOP, popupMenu.getId());
			params5.addRule(RelativeLayout.ALIGN_BOTTOM, popupMenu.getId());
			
			View bgView = new View(context);
			bgView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
			// Inserted at index 0 and pinned to all four edges of popupMenu, so the background is
			// drawn beneath the menu and takes its size.
			mGroupByPopupMenu.addView(bgView, 0, params5);
		}
		
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomContainer = new RelativeLayout(context);
		addView(mBottomContainer, params6);
		mBottomContainer.setId(R.id.mphotopickerpage_mBottomContainer_id);
		
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mImageList = new ImageList(context);
		mBottomContainer.addView(mImageList, params7);
		
		// mMode still holds its default MODE_SINGLE during construction, so the strip starts
		// hidden; setMode shows or hides it later.
		if (mMode == MODE_SINGLE) 
		{
			mImageList.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params8.addRule(RelativeLayout.BELOW, mTopBar.getId());
		params8.addRule(RelativeLayout.ABOVE, mBottomContainer.getId());
		mContainer = new RelativeLayout(context);
		// Added at index 0 so the page container is drawn beneath the bars and overlays added
		// before it.
		addView(mContainer, 0, params8);
		mContainer.setBackgroundColor(0xFFEBEBEB);
		
		ImageStore.clearCache();
		openMyPhoto();
		
		// Paired with removeListener in onClose; without that the listener would keep receiving
		// events for a closed page.
		Event.addListener(mEventListener);
	}
	
	/**
	 * Bubble sort in place by ascending chooseIndex; equal values keep their order. Example:
	 * indexes [3, 1, 2] become [1, 2, 3] after two passes.
	 */
	private void rankByChooseIndex(ImageInfo[] chooseinfos) 
	{
		ImageInfo tempinfo;
		for (int i = 0; i < chooseinfos.length; i++) 
		{
			for (int j = 0; j < chooseinfos.length - i - 1; j++) 
			{
				if (chooseinfos[j].chooseIndex > chooseinfos[j+1].chooseIndex) 
				{
					tempinfo = chooseinfos[j];
					chooseinfos[j] = chooseinfos[j+1];
					chooseinfos[j+1] = tempinfo;
				}
			}
		}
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
	 * 
	 * @param imgList 当前要选中的图片list
	 * @param isCanclePublish 当前是否可以取消发布
	 * @param dolistener 点击back时的回调
	 */
	public void setDoBackListener(ArrayList<String> imgList,boolean isCanclePublish,DoBackListener dolistener)
	{
		mIsCanclePublish = isCanclePublish;
		mDoBackListener = dolistener;
		mSelectedImgList = imgList;
		if(mSelectedImgList != null && mSelectedImgList.size() > 0)
		{
			int index = 1;
			for(String temp:mSelectedImgList)									//初始化带进来的选中的图片
			{
				for(int i = 0;i < infos.length;i++)
				{
					if(infos[i].image.equals(temp))
					{
						infos[i].selected = true;
						infos[i].chooseIndex = index;
						// Added before addImage, whose contains check then skips a second add to
						// mChoosedImages.
						mChoosedImages.add(infos[i]);						//初始化 之前选中的 图片
						isFromPreview = true;
						if(!mIsCanclePublish)								//如果当前为不可取消当前dialog弹窗的页面则设置主动不可取消当前选中的列表
						{
							infos[i].isAllowEdit = false;
						}
						addImage(infos[i]);				//初始化小图标栏
						
						index++;
					}
				}
			}
		}
	}
	
	public void setBackIcon(boolean bool)
	{
		if(bool)
		{
			pic_back.setBackgroundResource(R.drawable.framework_photo_picker_back_btn);
		}else {
			pic_back.setBackgroundResource(R.drawable.framework_back_btn);
		}
	}
	
	/**
	 * Also updates the strip's limit text; -1 there means no limit.
	 */
	public void setChooseMaxNumber(int max)
	{
		mChooseMaxNumber = max;
		if(mImageList != null)
		{
			mImageList.setMaxNumber(mChooseMaxNumber);
		}
	}
	
	public void setRatioRestrict(boolean ratioRestrict)
	{
		mRatioRestrictMode = ratioRestrict;
	}
	
	public void setChooseMinNumber(int min)
	{
		mChooseMinNumber = min;
	}
	
	public void setFolders(String[] folders)
	{
		mFolders = folders;
	}
	
	public void setMode(int mode)
	{
		setMode(mode, false);
	}
	
	public void setMode(int mode, boolean iscontinue)
	{
		setMode(mode, iscontinue, false);
	}
	
	/**
	 * Needs imgPage from openMyPhoto. Single mode hides the continue button and bottom bar. The
	 * multi, puzzle and repeat modes show the bottom container but keep the strip hidden until a
	 * folder is opened.
	 */
	public void setMode(int mode, boolean iscontinue, boolean isLimitSize)
	{
		mMode = mode;
		if(iscontinue)
		{
			continueBtn.setText("继续");
		}
		IsLimitSize = isLimitSize;
		if(mMode == 0){
			imgPage.setmode(true);
			continueBtn.setVisibility(View.GONE);
		}else{
			imgPage.setmode(false);
		}
		if(mMode == MODE_SINGLE)
		{
			mBottomContainer.setVisibility(View.GONE);
			
			if (mImageList != null) 
			{
				mImageList.setVisibility(View.GONE);
			}
		}
		else if(mMode == MODE_MULTI || mMode == MODE_PUZZLES || mMode == MODE_REPEAT)
		{
			mBottomContainer.setVisibility(View.VISIBLE);
			
			if (mImageList != null) 
			{
				mImageList.setVisibility(View.GONE);
			}
		}
		
		switch(mMode)
		{
		case MODE_MULTI:
		case MODE_REPEAT:
			mImageList.setOkBtnText("确定");
			break;
		case MODE_PUZZLES:
			mImageList.setOkBtnText("开始拼图");
			break;
		}
	}
	
	public void setOkBtnText(String text)
	{
		mImageList.setOkBtnText(text);
	}
	
	public void setPreViewVisibility(int vis)
	{
		mImageList.setPreViewVisibility(vis);
	}
	
	public void setQuitWithoutDialog(boolean sign) {
		isQuitWithoutDialog = sign;
	}
	
	/**
	 * Returns null rather than an empty array when nothing is chosen.
	 */
	public ImageInfo[] getSelImgs()
	{
		return (mChoosedImages.size() > 0) ? mChoosedImages.toArray(new ImageInfo[mChoosedImages.size()]) : null;
	}
	
	public void setSelImgs(ImageInfo[] selImgs)
	{
		if (selImgs == null)
			return;
		
		ImageInfo img;
		for (int i = 0; i < selImgs.length; ++i)
		{
			img = selImgs[i];
			
			// In repeat mode the images are not marked selected, so the grid lets them be picked
			// again.
			if (mMode != MODE_REPEAT)
				img.selected = true;
			else
				img.selected = false;
			
			mChoosedImages.add(img);
			mImageList.addImage(img);
		}
	}
	
	/**
	 * The all-pictures label is compared by reference; it matches because FolderListView names its
	 * first group with the same constant. That case passes null to ImageStore.getImages, as
	 * openMyPhoto does, and any other name is loaded as a single folder.
	 */
	public void openImageList(String folder)
	{
		String[] folderArray;
		if (folder == ALLPICTURE) 
		{
			folderArray = null;
		} 
		else 
		{
			folderArray = new String[] { folder };
		}

		IPage page = setActivePage(PAGE_IMAGELIST);
		if (page != null) 
		{
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

			final ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(),
					folderArray, false);

			int size = imgs.size();
			for (int i = 0; i < size; ++i) 
			{
				ImageInfo imgInfo = imgs.get(i);
				// Encrypted and video entries are dropped so the grid holds only plain images.
				if (!imgInfo.isEncrypted && !imgInfo.isVideo) 
				{
					images.add(imgInfo);
				}
			}

			// Unlike openMyPhoto, this grid is not stored in imgPage or infos, so
			// setDoBackListener and setMode keep using the full-list grid.
			MImagePage imgPage = (MImagePage) page;
			if (mMode == MODE_SINGLE) 
			{
				imgPage.setmode(true);
			} 
			else 
			{
				imgPage.setmode(false);
			}
			imgPage.loadImages(images, false, mSortType);
			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
			imgPage.setOnFinishListener(mOnFinishListener);
		}
	}
	
	/**
	 * Reloads the full list so the new order takes effect at once.
	 */
	public void setSortType(int sortType)
	{
		mSortType = sortType;
		
		openMyPhoto();
	}
	
	/**
	 * Shows the full image grid, rebuilds infos from it and re-attaches the select, pre-choose and
	 * finish hooks to the new grid. It also rebuilds the hidden folder overlay and rewires the
	 * title to toggle it, so both follow each reload.
	 */
	public void openMyPhoto() 
	{
		mAllFolderBtn.setButtonImage(
				R.drawable.photo_picker_page_all_folder_normal,
				R.drawable.photo_picker_page_all_folder_hover);
		mDefaultFolderBtn
				.setButtonImage(
						R.drawable.photo_picker_page_default_folder_choose_normal,
						R.drawable.photo_picker_page_default_folder_choose_hover);

		IPage page = setActivePage(PAGE_MYPHOTO);
		if (page != null) 
		{
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			
			ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), (String[]) null, false);

			if (imgs != null) 
			{
				int size = imgs.size();
				for (int i = 0; i < size; ++i) 
				{
					ImageInfo imgInfo = imgs.get(i);
					if (!imgInfo.isEncrypted && !imgInfo.isVideo) 
					{
						images.add(imgInfo);
					}
				}
			}

			imgPage = ((MImagePage) page);
			// Rebuilt on every call, so indexes always match positions in the grid just loaded.
			infos = new ImageInfo[images.size()];
			for (int j = 0; j < images.size(); j++) 
			{
				infos[j] = images.get(j);
				infos[j].index = j;
			}

			imgPage.loadImages(images, false, mSortType);

			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
			imgPage.setOnFinishListener(mOnFinishListener);
		}

		pic_back.setVisibility(View.VISIBLE);
		photobooktxt.setVisibility(View.INVISIBLE);
		continueBtn.setVisibility(View.VISIBLE);
		mImageList.setVisibility(View.GONE);

		createFloderList();
		baseLayout.setVisibility(View.GONE);
		// Toggles the folder overlay: opening makes it visible and slides it down, closing slides
		// it up; isOpenFolderListView tracks which way the next tap goes and swaps the title's
		// arrow icon.
		title.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				if (!isOpenFolderListView) {
					Drawable drawable = getContext().getResources()
							.getDrawable(R.drawable.photo_up_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title.setCompoundDrawables(null, null, drawable, null);
					baseLayout.setVisibility(View.VISIBLE);
					doFloderDownAnimation();
					isOpenFolderListView = true;
				} else {
					Drawable drawable = getContext().getResources()
							.getDrawable(R.drawable.photo_down_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title.setCompoundDrawables(null, null, drawable, null);
					doFloderUpAnimation();
					isOpenFolderListView = false;
				}
			}
		});
	}

	LinearLayout baseLayout;
	FolderListView folderPage;
	FrameLayout my_layout;

	/**
	 * Builds the dimmed overlay holding a divider line and the folder list, and adds it to this
	 * page. A tap on the dim area or on the list's background closes it the same way the title
	 * toggle does. The margins leave room for the top bar above and a gap below the list.
	 */
	private void createFloderList() {
		baseLayout = new LinearLayout(getContext());
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.photo_down_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				title.setCompoundDrawables(null, null, drawable, null);
				doFloderUpAnimation();
				isOpenFolderListView = false;
			}
		});
		View line = new View(getContext());
		line.setBackgroundResource(R.drawable.line);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		params.topMargin = Utils.getRealPixel(96);
		baseLayout.addView(line, params);

		folderPage = new FolderListView(getContext());
		folderPage.load();
		folderPage.setOnItemClickListener(mFolderItemClickListener);
		folderPage.setBackgroundColor(Color.TRANSPARENT);
		folderPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.photo_down_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				title.setCompoundDrawables(null, null, drawable, null);
				doFloderUpAnimation();
				isOpenFolderListView = false;
			}
		});
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.bottomMargin = Utils.getRealPixel(256);

		baseLayout.addView(folderPage, params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.topMargin = Utils.getRealPixel(95);
		baseLayout.setBackgroundColor(0x89000000);
		// Added last, so it is drawn above the container and bars; openMyPhoto hides it right
		// after.
		addView(baseLayout, params2);
	}

	private GroupItemView.OnItemClickListener mFolderItemClickListener = new GroupItemView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(GroupInfo info) 
		{
			// Loads the tapped folder, shows its name as the title and reveals the thumbnail strip
			// before the overlay slides away.
			if (info != null) 
			{
				openImageList(info.name);
				title.setText(info.name);
				pic_back.setVisibility(View.VISIBLE);
				mImageList.setVisibility(View.VISIBLE);
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.photo_down_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				title.setCompoundDrawables(null, null, drawable, null);
				isOpenFolderListView = false;
				doFloderUpAnimation();
			}
		}		
	};
	
	/**
	 * Not reached from the title-bar overlay; it runs only from the hidden all-folder button or an
	 * outside call. It replaces the grid with a full-page folder list using the same item handler.
	 */
	public void openFolderList()
	{
		mDefaultFolderBtn.setButtonImage(
				R.drawable.photo_picker_page_default_folder_normal,
				R.drawable.photo_picker_page_default_folder_hover);
		mAllFolderBtn
				.setButtonImage(
						R.drawable.photo_picker_page_all_folder_choose_normal,
						R.drawable.photo_picker_page_all_folder_choose_hover);

		FolderListView page = (FolderListView) setActivePage(PAGE_FOLDERLIST);
		
		page.load();
		
		title.setText(ALLPICTURE);
		pic_back.setVisibility(View.INVISIBLE);
		photobooktxt.setVisibility(View.INVISIBLE);
		continueBtn.setVisibility(View.VISIBLE);
		mImageList.setVisibility(View.GONE);
		page.setOnItemClickListener(mFolderItemClickListener);
		mImageList.setVisibility(View.GONE);
	}
	
	/**
	 * Closes the current page, clears the container and builds a fresh view for the id, so nothing
	 * is reused between switches. An unknown id leaves mPage null and returns null, which each
	 * caller checks except openFolderList.
	 */
	private IPage setActivePage(int page) 
	{
		mCurrentPage = page;
		
		mContainer.removeAllViews();
		
		if (mPage != null) 
		{
			mPage.onClose();
			mPage = null;
		}
		
		pushToPageStack(page);
		
		View view = null;
		switch (page) 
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
		default:
			break;
		}
		
		if (view != null) 
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mContainer.addView(view, params);
			mPage = (IPage)view;
		}
		return mPage;
	}
	
	private void delImage(ImageInfo img) 
	{
		if (img != null) 
		{
			img.selected = false;
		}

		if (mCurrentPage == PAGE_MYPHOTO || mCurrentPage == PAGE_IMAGELIST) 
		{
			MImagePage page = ((MImagePage) mPage);
			if (isFromPreview) 
			{
				isFromPreview = false;
				if (img.selected) 
				{
					curPicIndex++;
				} 
				else 
				{
					Log.i("curPicIndex", "img.chooseIndex:" + img.chooseIndex);
					page.scanAllImage(img);
				}
			}
			page.setSelected(img, img.selected);
		}

		if (mChoosedImages.contains(img)) 
		{
			mChoosedImages.remove(img);
		}
		
		if (mImageList != null) 
		{
			mImageList.delImage(img);
		}
	}
	
	private void addImage(ImageInfo img) 
	{
		if (img != null) 
		{
			img.selected = true;
		}

		if (mCurrentPage == PAGE_MYPHOTO || mCurrentPage == PAGE_IMAGELIST) 
		{
			MImagePage page = (MImagePage) mPage;
			if (isFromPreview) 
			{
				isFromPreview = false;
				if (img.selected) 
				{
					curPicIndex++;
					Log.i("curPicIndex", "img.chooseIndex:" + img.chooseIndex);
					img.chooseIndex = curPicIndex;
				} 
				else 
				{
					page.scanAllImage(img);
				}
			}
			page.setSelected(img, img.selected);
		}

		if (!mChoosedImages.contains(img)) 
		{
			mChoosedImages.add(img);
		}
		
		if (mImageList != null) 
		{
			mImageList.addImage(img);
		}
	}
	
	private void onChoosedImages(String[] imgs) 
	{
		
		if (mOnChooseImageListener != null) 
		{
			if(!isChoose)
			{
				isChoose = true;
				mOnChooseImageListener.onChoose(imgs);
			}
		}
	}
	
	/**
	 * Moves an id to the top instead of stacking it twice. Example: [2, 3] pushed with 2 becomes
	 * [3, 2].
	 */
	private void pushToPageStack(int page) 
	{
		for (int i = 0; i < mPageStack.size(); i++) 
		{
			if (mPageStack.get(i).intValue() == page) 
			{
				mPageStack.remove(i);
				break;
			}
		}
		mPageStack.add(page);
	}
	
	/**
	 * Returns the page below the top and drops the top; with one entry or none it returns -1 and
	 * leaves the stack as is. Example: [3, 2] returns 3 and leaves [3].
	 */
	private int popPageStack() 
	{
		int page = -1;
		if (mPageStack.size() > 1) 
		{
			page = mPageStack.get(mPageStack.size() - 2).intValue();
			mPageStack.remove(mPageStack.size() - 1);
		}
		return page;
	}
	
	/**
	 * 从上一个页面传回来的list和本地的list相差的东西 .
	 * 
	 * @param imgs
	 */
	private void changeChooseList(ImageInfo[] imgs) 
	{
		if (imgs != null && imgs.length > 0 && mMode != MODE_SINGLE) 
		{
			for (int i = 0; i < imgs.length; i++) 
			{
				ImageInfo info = imgs[i];
				if (!mChoosedImages.contains(info)) 
				{
					if (info.selected) 
					{
						mChoosedImages.add(info);
						
						if (mImageList != null) 
						{
							mImageList.addImage(info);
						}
					}
				} 
				else if (!info.selected) 
				{
					mChoosedImages.remove(info);
					
					if (mImageList != null) 
					{
						mImageList.delImage(info);
					}
					
					// Its list and strip removals now find nothing; the call still clears the flag
					// and updates the grid's mark.
					delImage(info);
				}
			}
		}
	}
	
	/**
	 * 是否弹出分组方式的菜单.
	 * 
	 * @param show
	 */
	private void popupGroupByMenu(boolean show) 
	{
		if (show) 
		{
			mGroupByPopupMenu.setVisibility(View.VISIBLE);
		} 
		else 
		{
			mGroupByPopupMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置可用还是不可用.
	 * 
	 * @param len
	 */
	private void setIsAble(int len) 
	{
		if (len > 0) 
		{
			my_layout.setVisibility(View.VISIBLE);
			continueBtn.setEnabled(true);
			continueBtn.setAlpha(1f);
		} 
		else 
		{
			my_layout.setVisibility(View.INVISIBLE);
			continueBtn.setEnabled(false);
			continueBtn.setAlpha(0.6f);
		}
	}
	
	/**
	 * 显示文件夹目录.
	 */
	private void doFloderDownAnimation() 
	{
		// Slides the folder list from 900 scaled pixels above its place down into view over 600
		// ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -Utils.getRealPixel2(900), 0);
		animation.setDuration(600);
		animation.setFillAfter(false);
		folderPage.startAnimation(animation);
	}
	
	/**
	 * 隐藏文件夹目录.
	 */
	private void doFloderUpAnimation() 
	{
		// Slides the list 900 scaled pixels up over 400 ms; since fill-after is off, the overlay
		// is hidden only when the animation ends.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel2(900));
		animation.setDuration(400);
		animation.setFillAfter(false);
		folderPage.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation arg0) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0) 
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				// Hidden here rather than at the start so the slide stays visible while it runs.
				baseLayout.setVisibility(View.GONE);
				
				// If isPressBack is set, it is cleared and the full grid is reopened once the
				// overlay is gone.
				if (isPressBack) 
				{
					isPressBack = false;
					openMyPhoto();
				}
			}
		});
	}
	
	@Override
	public boolean onBack() 
	{
		if(isOpenFolderListView)
		{
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.photo_down_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			title.setCompoundDrawables(null, null, drawable, null);
			isOpenFolderListView = false;
			doFloderUpAnimation();
		}else{
			if (mDoBackListener != null) 
			{
				mDoBackListener.back(mIsCanclePublish);
			}
			AppContext.close(this);
		}
		return true;
	}

	@Override
	public void onStop() 
	{
		if (mPage != null) 
		{
			mPage.onStop();
		}
	}

	@Override
	public void onPause() {
		if (mPage != null) 
		{
			mPage.onPause();
		}
	}

	@Override
	public void onStart() 
	{
		if (mPage != null) 
		{
			mPage.onStart();
		}
	}

	@Override
	public void onResume() 
	{
		// Lets onChoosedImages deliver again after the page comes back, since it fires only once
		// while isChoose is set.
		if(isChoose)
		{
			isChoose = false;
		}
		if (mPage != null) 
		{
			mPage.onResume();
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) 
	{
		return (mPage != null) ? mPage.onActivityResult_2(requestCode, resultCode, data) : false;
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
		// Ends the active grid, leaves the event bus and resets the static fields. It also drops
		// pending handler posts so queued scrolls or thumbnail removals do not run on a closed
		// page.
		super.onClose();
		
		if (mPage != null) 
		{
			mPage.onClose();
		}
		
		ImageStore.clear(true);
		
		if (mEventListener != null) 
		{
			Event.removeListener(mEventListener);
		}
		
		folderPage.close();
		
		infos = null;
		
		IsLimitSize = false;

		mChooseMaxNumber = 1;
		
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		
		mChoosedImages.clear();
	}

	@Override
	public void onRestore() 
	{
		if (mPage != null) 
		{
			mPage.onRestore();
		}
	}
	
	private OnPreChooseImageListener mOnPreChooseImageListener = new OnPreChooseImageListener() 
	{
		@Override
		public boolean onPreChoose(final ImageInfo[] imgs) 
		{
			if(imgs == null)
			{
				return false;
			}
			if(mMode == MODE_REPEAT)
			{
				if(imgs.length > 0)
				{
					final ImageInfo img = imgs[0];
					// The limit counts list entries, so a picture added twice uses two places; -1
					// turns the check off.
					if(mChoosedImages.size() >= mChooseMaxNumber && mChooseMaxNumber != -1)
					{
						DialogUtils.showToast(getContext(), "当前已选择了"+mTxNumber.getText()+"张图片" , Toast.LENGTH_SHORT, 0);
					}else{
						if(!mChoosedImages.contains(img))
						{
							mChoosedImages.add(img);
							
							if (mImageList != null) 
					        {
					        	mImageList.addImage(img);
					        }
						}else{
							// Picking an image already in the list asks for confirmation;
							// accepting adds a second entry and a second thumbnail.
							AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
							dlg.setTitle("确实添加");
							dlg.setMessage("这张图刚才已经选过了，是否继续添加？");
							dlg.setCanceledOnTouchOutside(false);
							dlg.setButton(AlertDialog.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1) 
									{
										mChoosedImages.add(img);
										
										if (mImageList != null) 
								        {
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
			}
			else
			{
				if(mMode == MODE_PUZZLES || mMode == MODE_SINGLE || mMode == MODE_MULTI)
				{
					for (int i = 0; i < imgs.length; i++) 
					{
						ImageInfo info = imgs[i];

						// Only images about to be selected are checked, so deselecting a chosen
						// image is never refused here.
						if (!info.selected && info.image != null)
						{
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// Reads only the header for width and height, so the full bitmap is
							// not loaded.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(info.image, opts);
							if(opts.outWidth > 0 && opts.outHeight > 0)
							{
								// Short side over long side, always at most 1. Example: 1000x4000
								// gives 0.25, below 0.3125, so it is refused when the restriction
								// is on; 1080x1920 gives 0.5625 and passes.
								float r = (float)opts.outWidth / opts.outHeight;
								if(r > 1)
									r = 1 / r;
								
								if(r < mRatioRestrict && mRatioRestrictMode) 
								{
									Toast toast = Toast.makeText(getContext(),"不支持此比例的图片", Toast.LENGTH_SHORT);
									toast.show();
									toast.setGravity(Gravity.CENTER, 0, 0);
									return true;
								}
							}else{
								// Refused only if the file is gone; a file that exists but gives
								// no size still passes.
								if(!new File(info.image).exists())
								{
				 					Toast toast = Toast.makeText(getContext(),"无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
									toast.show();
								    toast.setGravity(Gravity.CENTER, 0, 0);
									return true;
								}
							}
						}
					}
				}	
				
				if(mMode == MODE_SINGLE)
				{
					// Single mode delivers the first image at once instead of building a
					// selection.
					onChoosedImages(new String[]{ imgs[0].image });
					
					return true;
				}
				else
				{
					// Start from the current count, leave out images in this batch that are
					// already chosen and still selected, since tapping them deselects them, and
					// add images not yet chosen. Example: 9 chosen with a maximum of 9; tapping a
					// chosen one gives 8 and is let through, tapping a new one gives 10 and is
					// refused.
					int number = mChoosedImages.size();
					for (int i = 0; i < imgs.length; i++) 
					{
						ImageInfo info = imgs[i];
						if (mChoosedImages.contains(info)) 
						{
							if (info.selected) 
							{
								number--;
							}
						}
						else if (!info.selected)
						{
							number++;
						}
					}
					
					// Only the multi and puzzle modes reach this check, and -1 means no maximum.
					if((mMode == MODE_MULTI || mMode == MODE_PUZZLES) && 
						number > mChooseMaxNumber && mChooseMaxNumber != -1)
					{
						DialogUtils.showToast(getContext(), "当前已选择了"+mTxNumber.getText()+"张图片" , Toast.LENGTH_SHORT, 0);
						
						return true;
					}
				}
				
				return false;
			}
		}
	};
	
	private OnImageSelectListener mImageChooseListener = new OnImageSelectListener() 
	{
		@Override
		public void onSelected(ImageInfo[] imgs) 
		{
			if (imgs != null && imgs.length > 0) 
			{
				changeChooseList(imgs);
			}
		}
	};
	
	/**
	 * Does nothing when no image is chosen; otherwise it enforces the minimum before delivering
	 * the paths.
	 */
	private OnFinishListener mOnFinishListener = new OnFinishListener()
	{
		@Override
		public void onFinish() 
		{
			if (mChoosedImages != null && mChoosedImages.size() > 0) 
			{
				String[] imgs = new String[mChoosedImages.size()];
				for (int i = 0; i < imgs.length; i++) 
				{
					imgs[i] = mChoosedImages.get(i).image;
				}
				
				if (imgs.length < mChooseMinNumber) 
				{
					Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					onChoosedImages(imgs);
				}
			}
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if (v == mCancelBtn) 
			{
				if (mOnCancelListener != null) 
				{
					mOnCancelListener.onCancel(MPhotoPickerPage.this);
				}
				AppContext.close(MPhotoPickerPage.this);
			} 
			else if (v == mAllFolderBtn) 
			{
				openFolderList();
			} 
			else if (v == mDefaultFolderBtn) 
			{
				openMyPhoto();
			} 
			else if (v == continueBtn) 
			{
				// Counts the tap for usage statistics before validating. The button is disabled
				// while nothing is chosen.
				TongJi.add_using_count_id(R.integer.关心_发布_选图页_继续按钮);
				String[] imgs = new String[mChoosedImages.size()];
				for (int i = 0; i < imgs.length; i++) 
				{
					imgs[i] = mChoosedImages.get(i).image;
				}
				
				if (imgs.length < mChooseMinNumber) 
				{
					Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					onChoosedImages(imgs);
				}
			} 
			else if (v == pic_back) 
			{
				// Back closes an open overlay first, and only on a second press leaves the page.
				if (isOpenFolderListView) 
				{
					Drawable drawable = getContext().getResources().getDrawable(R.drawable.photo_down_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					title.setCompoundDrawables(null, null, drawable, null);
					isOpenFolderListView = false;
					doFloderUpAnimation();
				} 
				else 
				{
					if (mIsCanclePublish) 
					{
						// The exit is counted only when publishing may be cancelled.
						TongJi.add_using_count_id(R.integer.关心_发布_选图页_退出选图X按钮);
					}
					if (mDoBackListener != null) 
					{
						mDoBackListener.back(mIsCanclePublish);
					}
					AppContext.close(MPhotoPickerPage.this);
				}
			}
		}
	};
	
	/**
	 * Bottom strip of chosen thumbnails with confirm and preview controls. The count badge and
	 * continue button in the page's top bar are driven by its thumbnail count, so that count is
	 * what the user sees even where mChoosedImages holds the same image twice.
	 */
	private class ImageList extends RelativeLayout
	{
		private HorizontalScrollView mScrollContainer;
		private LinearLayout mThumbIconLayout;
		private Button mBtnOk;
		private ImageView  mBtnPreView;
		private TextView mTxMax;
		private int mMax = 0;
		TextView finish_pick,preview;
		
		private ArrayList<ThumbItem> mThumbItems = new ArrayList<ThumbItem>();
		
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
			// Starts hidden, as do the inflated bar, the inner top bar and the scroll row; only
			// the controls inside them are wired here.
			setVisibility(View.GONE);
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			layout = (RelativeLayout)inflater.inflate(R.layout.pick_photo_bottom_bar, null);
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(98));
			layout.setVisibility(View.GONE);
			addView(layout, param);
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			RelativeLayout topBar = new RelativeLayout(context);
			addView(topBar, params);
			topBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
			topBar.setId(R.id.mphotopickerpage_topBar_id);
			topBar.setVisibility(View.GONE);
			
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW, topBar.getId());
			mScrollContainer = new HorizontalScrollView(context);
			mScrollContainer.setHorizontalScrollBarEnabled(false);
			addView(mScrollContainer, params1);
			mScrollContainer.setId(R.id.mphotopickerpage_mScrollContainer_id);
			mScrollContainer.setBackgroundColor(0xFFF2F2F2);
			mScrollContainer.setVisibility(View.GONE);
			{
				LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200));
				mThumbIconLayout = new LinearLayout(context);
				mThumbIconLayout.setOrientation(LinearLayout.HORIZONTAL);
				mScrollContainer.addView(mThumbIconLayout, params2);
			}
			{
				LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(55));
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				params2.leftMargin = Utils.getRealPixel2(15);
				mBtnPreView = new ImageView(context);
				mBtnPreView.setBackgroundDrawable(Utils.newSelector(context, R.drawable.photo_picker_page_preview_normal, R.drawable.photo_picker_page_preview_hover));
				mBtnPreView.setId(R.id.mphotopickerpage_mBtnPreView_id);
				mBtnPreView.setVisibility(View.GONE);
				topBar.addView(mBtnPreView, params2);
				mBtnPreView.setOnClickListener(mListItemOnClickListener);
			}
			
			LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.CENTER_VERTICAL);
			params4.addRule(RelativeLayout.RIGHT_OF, mBtnPreView.getId());
			params4.leftMargin = Utils.getRealPixel2(15);
			TextView tx1 = new TextView(context);
			tx1.setText("当前选中  ");			
			tx1.setTextColor(0xFF666666);
			tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			topBar.addView(tx1, params4);
			tx1.setId(R.id.mphotopickerpage_tx1_id);
			{
				LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params5.addRule(RelativeLayout.CENTER_VERTICAL);
				params5.addRule(RelativeLayout.RIGHT_OF, tx1.getId());
			}
			{
				LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params6.addRule(RelativeLayout.CENTER_VERTICAL);
				params6.addRule(RelativeLayout.RIGHT_OF, 2);
				
				mTxMax = new TextView(context);
				mTxMax.setText(" 张  ( 最多" + mChooseMaxNumber + "张 )");			
				mTxMax.setTextColor(0xFF666666);
				mTxMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				topBar.addView(mTxMax, params6);
			}
			{				
				LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params7.addRule(RelativeLayout.CENTER_VERTICAL);
				params7.rightMargin = Utils.getRealPixel2(20);
				mBtnOk = new Button(context);
				mBtnOk.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover));
				mBtnOk.setText("确定");
				mBtnOk.setGravity(Gravity.CENTER);
				mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mBtnOk.setTextColor(Color.WHITE);
				topBar.addView(mBtnOk, params7);				
				mBtnOk.setOnClickListener(mListItemOnClickListener);
			}
			
			finish_pick = (TextView)layout.findViewById(R.id.finish_pick);
			finish_pick.setOnClickListener(mListItemOnClickListener);
			
			preview = (TextView)layout.findViewById(R.id.preview);
			preview.setOnClickListener(mListItemOnClickListener);
	     
		}
		
		public void setMaxNumber(int max)
		{
			mMax = max;
			if(mMax != -1)
			{
				mTxMax.setText(" 张  ( 最多" + mMax + "张 )");
			}
			else
			{
				mTxMax.setText(" 张");
			}
		}
		
		public void setOkBtnText(String text)
		{
			mBtnOk.setText(text);
		}
		
		public void setPreViewVisibility(int vis)
		{
			mBtnPreView.setVisibility(vis);
		}
		
		/**
		 * Each call adds a new thumbnail, including one for an image already shown. Null input
		 * changes nothing, not even the count.
		 */
		public void addImage(ImageInfo img)
		{
			if (img != null) 
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(8);
				params.rightMargin = Utils.getRealPixel2(8);
				params.gravity = Gravity.CENTER_VERTICAL;
				ThumbItem item = new ThumbItem(getContext());
				mThumbIconLayout.addView(item, params);
				mThumbItems.add(item);
				item.setImage(img);
				
				// Posted so the widths are read after layout. Example: a 1200-pixel thumbnail row
				// in a 720-pixel scroll view scrolls to 480, showing the newest thumbnail at the
				// right end.
				handler.post(new Runnable() 
				{
					@Override
					public void run() {
						if (mThumbIconLayout.getWidth() >= mScrollContainer.getWidth()) 
						{
							mScrollContainer.smoothScrollTo(mThumbIconLayout.getWidth() - mScrollContainer.getWidth(), 0);
						}
					}
				});
				mTxNumber.setText("" + mThumbItems.size());
				setIsAble(mThumbItems.size());
			}
		}
		
		/**
		 * Removes only the first thumbnail whose image is the same object; the count is refreshed
		 * even when none matches.
		 */
		public void delImage(ImageInfo img)
		{
			int count = mThumbItems.size();
			for (int i = 0; i < count; i++) 
			{
				ThumbItem item = mThumbItems.get(i);
				if (item.getImage() == img) 
				{
					mThumbIconLayout.removeView(item);
					mThumbItems.remove(item);
					break;
				}
			}
			mTxNumber.setText("" + mThumbItems.size());
			setIsAble(mThumbItems.size());
		}
		
		public void clear()
		{
			mThumbIconLayout.removeAllViews();
			mThumbItems.clear();
			mTxNumber.setText("" + mThumbItems.size());
			setIsAble(mThumbItems.size());
		}
		
		class ThumbItem extends FrameLayout
		{
			public ImageInfo mImg;
			public ImageView mImgPic;
			public ImageButton mBtnColose;
			
			public ThumbItem(Context context)
			{
				super(context);
				
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(180), Utils.getRealPixel2(180));
				frameParams.gravity = Gravity.CENTER;
				RelativeLayout cLayout = new RelativeLayout(context);
				addView(cLayout, frameParams);
				{
					RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
					FrameLayout frameLayout = new FrameLayout(getContext());
					frameLayout.setBackgroundResource(R.drawable.photo_pick_sel_bg);
					relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					frameLayout.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
					cLayout.addView(frameLayout, relLayoutParams);
					{
						FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
						mImgPic = new ImageView(context);
						mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
						frameParams1.gravity = Gravity.CENTER;
						frameLayout.addView(mImgPic, frameParams1);
					}
				}
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					mBtnColose = new ImageButton(context);
					mBtnColose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mBtnColose.setBackgroundResource(R.drawable.thumbitem_choose_close);
					cLayout.addView(mBtnColose, params);
					// Removes the image from the whole page, not just from the strip, so the grid
					// mark and the list update too.
					mBtnColose.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// Posted rather than run at once, so the thumbnail's view is removed
							// after this click callback has returned.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									MPhotoPickerPage.this.delImage(mImg);
								}
							});
						}
					});
				}
			}
			
			/**
			 * Null clears the picture; otherwise the thumbnail comes from ImageStore.getThumbnail.
			 */
			public void setImage(ImageInfo img)
			{
				mImg = img;
				if (mImg != null) 
				{
					Bitmap bmp = ImageStore.getThumbnail(getContext(), mImg);
					mImgPic.setImageBitmap(bmp);
				}
				else
				{
					mImgPic.setImageBitmap(null);
				}
			}
			
			public ImageInfo getImage()
			{
				return mImg;
			}
		}
		
		private OnClickListener mListItemOnClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Opens a browser over the chosen images. Changes made there are synced back
				// through changeChooseList, and its send button closes it and delivers under the
				// same minimum check.
				if (v == mBtnPreView) 
				{
					if (mChoosedImages != null && mChoosedImages.size() > 0) 
					{
						final ImageBrowser page = new ImageBrowser(getContext());
						page.setBtnBarVisible(true);
						page.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
						AppContext.popup(page);
						page.setImages(getSelImgs(), 0);
						page.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() 
						{
							@Override
							public void OnOnChooseChange(ImageInfo[] imgs) 
							{
								changeChooseList(imgs);
							}
						});
						page.setOnSendClickListener(new ImageBrowser.OnSendClickListener() 
						{
							@Override
							public void OnSendClick() 
							{
								AppContext.close(page);
								String[] imgs = new String[mChoosedImages.size()];
								
								for (int i = 0; i < imgs.length; i++) 
								{
									imgs[i] = mChoosedImages.get(i).image;
								}

								if (imgs.length < mChooseMinNumber) 
								{
									Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
								} 
								else 
								{
									onChoosedImages(imgs);
								}
							}
						});
					}
				} 
				else if (v == mBtnOk) 
				{
					String[] imgs = new String[mChoosedImages.size()];
					for (int i = 0; i < imgs.length; i++) 
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					
					if (imgs.length < mChooseMinNumber) 
					{
						Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						onChoosedImages(imgs);
					}
				}
				else if(v == finish_pick)
				{
					String[] imgs = new String[mChoosedImages.size()];
					for (int i = 0; i < imgs.length; i++) 
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					
					if (imgs.length < mChooseMinNumber) 
					{
						Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						onChoosedImages(imgs);
					}
				}
				else if(v == preview)
				{
					// Opens a browser without a title bar over the chosen paths. Its finish hook
					// delivers the choice under the minimum check; when the count is below the
					// minimum, a toast shows instead and the browser is never opened.
					final MImageBrowserNoTitle imageBrowser = new MImageBrowserNoTitle(getContext());
					imageBrowser.callMethod("dofinish", new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							AppContext.close(imageBrowser);
							
							String[] imgs = new String[mChoosedImages.size()];
							for (int i = 0; i < imgs.length; i++) 
							{
								imgs[i] = mChoosedImages.get(i).image;
							}
							
							if (imgs.length < mChooseMinNumber) 
							{
								Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
							} 
							else 
							{
								onChoosedImages(imgs);
							}
							
						}
					});
					
					imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
					String[] imgs = new String[mChoosedImages.size()];
					for (int i = 0; i < imgs.length; i++) 
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					if (imgs.length < mChooseMinNumber) 
					{
						Toast.makeText(getContext(), "当前未选择图片", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						imageBrowser.setImages(imgs,0);
						AppContext.popup(imageBrowser);
					}
				}
			}
		};
		
	}
	
	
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
		public ArrayList<GroupItemView.GroupInfo> loadGroupsProc() 
		{
			ArrayList<GroupItemView.GroupInfo> groups = new ArrayList<GroupItemView.GroupInfo>(); 
			ArrayList<FolderInfo> folders = ImageStore.getFolders(getContext());
			if (folders != null) 
			{
				int size = folders.size();
				for (int i = 0; i <= size; i++)
				{
					GroupItemView.GroupInfo group = new GroupItemView.GroupInfo();
					if (i == 0) 
					{
						group.imgs = ImageStore.getImages(getContext(), (String)null, false);
						group.name = ALLPICTURE;
					}
					else
					{
						group.imgs = folders.get(i - 1).imgs;
						group.name = folders.get(i - 1).folder;
					}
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
		public void onStop() 
		{
		}

		@Override
		public void onPause() 
		{
		}

		@Override
		public void onStart() 
		{
		}

		@Override
		public void onResume() 
		{
		}

		@Override
		public boolean onActivityResult_2(int requestCode, int resultCode,
				Intent data) 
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

		@Override
		public Object callMethod(String name, Object... args)
		{
			return null;
		}
	}
	
	/**
	 * Receives the chosen file paths in pick order, at most once until the page resumes.
	 */
	public interface OnChooseImageListener
	{
		public void onChoose(String[] imgs);
	}
	
	public interface OnCancelListener
	{
		public void onCancel(View v);
	}
	
	public interface AlbumEventListener
	{
		public void onCamera();
		public void onBeautify(String image);
		public void onShare(String[] imgs);
		public void onPuzzles(String[] imgs);
	}
	
	/**
	 * 选择图片页面返回时的回调.
	 * */
	public interface DoBackListener
	{
		public void back(boolean isCanclePublish);
	}
	
}

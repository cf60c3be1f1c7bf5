/*
 * Lets the user browse image albums or a flat list of device images, pick one or several, and
 * hands the chosen file paths to an OnChooseImageListener. One child page at a time (a folder list
 * or an MImagePage grid) lives in mContainer; setActivePage swaps it in and records it in
 * mPageStack, which onBack uses to return to the previous page. Selection state is kept in three
 * places that must move together: mChoosedImages, each ImageInfo's selected flag, and the
 * thumbnail strip in the inner ImageList, which addImage, delImage and changeChooseList keep in
 * step. Before the grid applies a pick it asks onPreChoose, which applies the mode, the maximum
 * count and the aspect-ratio rule. Every confirm path checks the minimum count and then calls
 * onChoosedImages, which delivers at most once until onResume clears isChoose.
 */
package com.gardenix.common.friendbytag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.photopicker.GroupItemView;
import com.gardenix.common.photopicker.GroupItemView.GroupInfo;
import com.gardenix.common.photopicker.ImageBrowser;
import com.gardenix.common.photopicker.ImageStore;
import com.gardenix.common.photopicker.ImageStore.FolderInfo;
import com.gardenix.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MPhotoPickerPage extends BasePage
{	
	/**
	 * The code compares mMode with these values by equality only, so each value is used on its own
	 * and a sum of two matches no branch.
	 */
	public static final int MODE_SINGLE = 0; // 单选模式
	public static final int MODE_MULTI = 1; // 选择模式
	public static final int MODE_PUZZLES = 2; // 多图拼接
	public static final int MODE_REPEAT = 4; // 允许重复选择同一张图

	/**
	 * Page ids used by setActivePage, the page stack and onBack; only these three produce a child
	 * page.
	 */
	private final int PAGE_FOLDERLIST = 1;
	private final int PAGE_MYPHOTO = 2;
	private final int PAGE_IMAGELIST = 3;
	private int mMode = MODE_SINGLE;
	/**
	 * Upper bound on chosen images; -1 turns off the limit in onPreChoose and in the strip's
	 * label.
	 */
	private int mChooseMaxNumber = 1;
	/**
	 * Lower bound checked on every confirm path (OK button, finish listener, both previews) before
	 * the paths are delivered.
	 */
	private int mChooseMinNumber = 1;
	/**
	 * Passed unchanged to MImagePage.loadImages for both the album view and the "my photo" view.
	 */
	private int mSortType = 1;
	private RelativeLayout mTopBar;
	private ImageButton mCancelBtn;
	private ImageButton mDefaultFolderBtn;
	private ImageButton mAllFolderBtn;
	private ImageList mImageList;
	private RelativeLayout mBottomContainer;
	/**
	 * Chosen images in the order they were picked; in MODE_REPEAT the same ImageInfo may appear
	 * more than once.
	 */
	private ArrayList<ImageInfo> mChoosedImages = new ArrayList<ImageInfo>();
	/**
	 * Visited page ids, most recent last; pushToPageStack keeps each id at most once.
	 */
	private ArrayList<Integer> mPageStack = new ArrayList<Integer>();
	private OnCancelListener mOnCancelListener;
	private OnChooseImageListener mOnChooseImageListener;
	private RelativeLayout mContainer;
	/**
	 * The child page currently in mContainer; setActivePage calls its onClose before replacing it,
	 * and lifecycle calls are forwarded to it.
	 */
	private IPage mPage;
	private int mCurrentPage;
	private String[] mFolders = null;
	private RelativeLayout mGroupByPopupMenu;
	/**
	 * Smallest allowed ratio of short side to long side. For example 1000x3200 gives 0.3125 and
	 * passes, while 1000x4000 gives 0.25 and is refused, but only when mRatioRestrictMode is on.
	 */
	private float mRatioRestrict = 0.3125f;
	private boolean mRatioRestrictMode = false; //强制按照比例
	/**
	 * Set when paths are delivered so a second tap cannot deliver again; onResume clears it.
	 */
	private boolean isChoose=false;//防止重复提交
	private boolean mPressedPuzzlesBtn;
	/**
	 * The inflated bottom bar; ImageList.initialize assigns it and reads the counter, finish and
	 * preview views from it.
	 */
	RelativeLayout layout;
	TextView title;
	TextView pic_back;
	TextView cancel_txt;
	TextView photobooktxt;
	public void setOnChooseListener(OnChooseImageListener l)
	{
		this.mOnChooseImageListener = l;
	}
	
	public void setOnCancelListener(OnCancelListener l)
	{
		this.mOnCancelListener = l;
	}
	
	/**
	 * Also updates the strip's "at most N" label when the strip exists; -1 means no limit.
	 */
	public void setChooseMaxNumber(int max)
	{
		this.mChooseMaxNumber = max;
		if(mImageList != null)
		{
			mImageList.setMaxNumber(max);
		}
	}
	
	/**
	 * Turns on the aspect-ratio check that onPreChoose applies to images that are about to be
	 * selected.
	 */
	public void setRatioRestrict(boolean restrict)
	{
		this.mRatioRestrictMode = restrict;
	}
	public void setChooseMinNumber(int min)
	{
		this.mChooseMinNumber = min;
	}
	
	public void setFolders(String[] folders)
	{
		this.mFolders = folders;
	}
	
	/**
	 * 选择模式
	 * @param mode
	 */
	public void setMode(int mode)
	{
		this.mMode = mode;
		if(mMode == MODE_SINGLE)
		{
			mBottomContainer.setVisibility(View.GONE);
			if(mImageList != null)
			{
				mImageList.setVisibility(View.GONE);
			}
		}
		else if(mMode == MODE_MULTI || mMode == MODE_PUZZLES || mMode == MODE_REPEAT)
		{
			mBottomContainer.setVisibility(View.VISIBLE);
			if(mImageList != null)
			{
				mImageList.setVisibility(View.GONE);
			}
		}
		// Sets the text of the top-bar OK button for each mode; single mode keeps the current
		// text.
		switch (mMode)
		{
		case MODE_MULTI:
			this.mImageList.setOkBtnText("确定");
			break;
		case MODE_PUZZLES:
			this.mImageList.setOkBtnText("开始拼图");
			break;
		case MODE_REPEAT:
			this.mImageList.setOkBtnText("确定");
			break;
		default:
			break;
		}
	}
	public void setOkBtnText(String text)
	{
		this.mImageList.setOkBtnText(text);
	}
	
	public void setPreViewVisibility(int visible)
	{
		this.mImageList.setPreViewVisibility(visible);
	}
	
	/**
	 * Returns null, not an empty array, when nothing is chosen, so callers must test for null.
	 * Otherwise it returns a new array in pick order.
	 */
	public ImageInfo[] getSelImgs()
	{
		return mChoosedImages.size() > 0 ? mChoosedImages.toArray(new ImageInfo[mChoosedImages.size()]) : null;
	}
	
	/**
	 * Preloads a selection into both the list and the strip without checking for duplicates. It
	 * reads mMode, so setMode must be called first: in MODE_REPEAT the flag is cleared so the grid
	 * does not mark the image, while the image is still counted as chosen.
	 */
	public void setSelImgs(ImageInfo[] selImgs)
	{
		if(selImgs != null)
		{
			for(int i = 0; i < selImgs.length; i++)
			{
				ImageInfo img = selImgs[i];
				if(mMode != MODE_REPEAT)
				{
					img.selected = true;
				}
				else {
					img.selected = false;
				}
				
				mChoosedImages.add(img);
				mImageList.addImage(img);
			}
		}
	}
	
	/**
	 * Wraps GroupItemView as an IPage so setActivePage can hold it in mPage. Its lifecycle methods
	 * do nothing, and onBack returns false so the outer page stack decides where back goes.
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
		public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
		{
			return false;
		}

		@Override
		public Object callMethod(String method, Object... params)
		{
			return null;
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
		public ArrayList<GroupInfo> loadGroupsProc()
		{
			ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
			
			ArrayList<FolderInfo> folders = ImageStore.getFolders(getContext());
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
				return groups;
			}
			
			return groups;
		}
	}
	
	/**
	 * The selection bar at the bottom of the picker. The inflated bar provides the counter, finish
	 * and preview controls. It also holds a top bar with a preview button, a label and an OK
	 * button, plus a horizontal strip of thumbnails; the top bar, the strip and the view itself
	 * all start hidden.
	 */
	private class ImageList extends RelativeLayout
	{
		private ImageView mBtnPreView;
		private LinearLayout mThumbIconLayout;
		private Button mBtnOk;
		private HorizontalScrollView mScrollContainer;
		private TextView mTxNumber;
		private TextView mTxMax;
		TextView preview;
		TextView finish_pick;
		/**
		 * Only used to build the label text.
		 */
		private int mMax = 0;
		/**
		 * Kept in the same order as the children of mThumbIconLayout; the counter shows its size.
		 */
		private ArrayList<ThumbItem> mThumbItems = new ArrayList<ThumbItem>();
		
		/**
		 * One listener for the four bar controls, dispatched by view identity. Each confirm branch
		 * builds the path array from mChoosedImages and refuses with a toast when there are fewer
		 * than mChooseMinNumber.
		 */
		private View.OnClickListener mListItemOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(v == mBtnPreView)
				{
					// Opens an ImageBrowser on a snapshot of the chosen images. Toggles made
					// inside the browser are merged back through changeChooseList, and its send
					// button closes the browser before checking the minimum.
					if(mChoosedImages != null && mChoosedImages.size() > 0)
					{
						final ImageBrowser page = new ImageBrowser(getContext());
						page.setBtnBarVisible(true);
						page.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
						XAlien.main.popupPage(page);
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
								XAlien.main.closePopupPage(page);
								String[] imgs = new String[mChoosedImages.size()];
								for(int i = 0; i < imgs.length; i++)
								{
									imgs[i] = mChoosedImages.get(i).image;
								}
								if(imgs.length < mChooseMinNumber)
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
				else if(v == mBtnOk)
				{
					String[] imgs = new String[mChoosedImages.size()];
					for(int i = 0; i < imgs.length; i++)
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					if(imgs.length < mChooseMinNumber)
					{
						Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					onChoosedImages(imgs);
				}
				else if(v == finish_pick)
				{
					String[] imgs = new String[mChoosedImages.size()];
					for(int i = 0; i < imgs.length; i++)
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					if(imgs.length < mChooseMinNumber)
					{
						Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					onChoosedImages(imgs);
				}
				else if(v == preview)
				{
					// The browser's "dofinish" hook closes it and then runs the same minimum check
					// before delivering.
					final MImageBrowserNoTitle imageBrowser = new MImageBrowserNoTitle(getContext());
					imageBrowser.callMethod("dofinish", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							((XAlien)getContext()).closePopupPage(imageBrowser);
							String[] imgs = new String[mChoosedImages.size()];
							for(int i = 0; i < imgs.length; i++)
							{
								imgs[i] = mChoosedImages.get(i).image;
							}
							if(imgs.length < mChooseMinNumber)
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
					for(int i = 0; i < imgs.length; i++)
					{
						imgs[i] = mChoosedImages.get(i).image;
					}
					// Shows nothing when fewer than mChooseMinNumber images are chosen; with the
					// default minimum of 1 this means nothing is chosen yet.
					if(imgs.length < mChooseMinNumber)
					{
						Toast.makeText(getContext(), "当前未选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					imageBrowser.setImages(imgs, 0);
					XAlien.main.popupPage(imageBrowser);
				}
			}
		};
		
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
			// Hidden until an album is opened; mFolderItemClickListener makes it visible.
			this.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			layout = (RelativeLayout) inflater.inflate(
					R.layout.pick_photo_bottom_bar, null);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.getRealPixel2(98));
			addView(layout, param);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			RelativeLayout topBar = new RelativeLayout(context);
			this.addView(topBar, params);
			topBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
			// The ids here act only as anchors for the BELOW and RIGHT_OF rules. RelativeLayout
			// resolves those among siblings, so tx1 reusing id 1 inside topBar does not clash with
			// the scroll container's id 1 in this view.
			topBar.setId(2);
			topBar.setVisibility(View.GONE);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 2);
			mScrollContainer = new HorizontalScrollView(context);
			mScrollContainer.setHorizontalScrollBarEnabled(false);
			this.addView(mScrollContainer, params);
			mScrollContainer.setId(1);
			mScrollContainer.setBackgroundColor(0xffF2F2F2);
			mScrollContainer.setVisibility(View.GONE);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200));
			mThumbIconLayout = new LinearLayout(context);
			mThumbIconLayout.setOrientation(LinearLayout.HORIZONTAL);
			mScrollContainer.addView(mThumbIconLayout, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(55));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = Utils.getRealPixel2(15);
			mBtnPreView = new ImageView(context);
			mBtnPreView.setBackgroundDrawable(Utils.newSelector(context, R.drawable.photo_picker_page_preview_normal, R.drawable.photo_picker_page_preview_hover));
			mBtnPreView.setId(11);
			mBtnPreView.setVisibility(View.GONE);
			mBtnPreView.setOnClickListener(mListItemOnClickListener);
			topBar.addView(mBtnPreView, params);
			
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, 11);
			params.leftMargin = Utils.getRealPixel2(15);
			TextView tx1 = new TextView(context);
			tx1.setText("当前选中  ");
			tx1.setTextColor(0xff666666);
			tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			topBar.addView(tx1, params);
			tx1.setId(1);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, 1);
			// The counter shown to the user comes from the inflated bar, nested inside its
			// my_layout frame.
			mTxNumber = (TextView) ((FrameLayout) layout.findViewById(R.id.my_layout)).findViewById(R.id.choose_num);
			mTxNumber.setText("0");
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, 2);
			mTxMax = new TextView(context);
			mTxMax.setText(" 张  ( 最多" + mChooseMaxNumber + "张 )");
			mTxMax.setTextColor(0xff666666);
			mTxMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			topBar.addView(mTxMax, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.rightMargin = Utils.getRealPixel2(20);
			mBtnOk = new Button(context);
			mBtnOk.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover));
			mBtnOk.setText("确定");
			mBtnOk.setGravity(Gravity.CENTER);
			mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mBtnOk.setTextColor(0xffffffff);
			topBar.addView(mBtnOk, params);
			mBtnOk.setId(4);
			mBtnOk.setOnClickListener(mListItemOnClickListener);		
			
			// The finish and preview labels from the inflated bar share the same click listener as
			// the top-bar buttons.
			finish_pick = (TextView) layout.findViewById(R.id.finish_pick);
			finish_pick.setOnClickListener(mListItemOnClickListener);
			preview = (TextView)layout.findViewById(R.id.preview);
			preview.setOnClickListener(mListItemOnClickListener);
		}
		
		/**
		 * A max of -1 drops the "at most N" part of the label.
		 */
		public void setMaxNumber(int max)
		{
			mMax = max;
			if (max != -1) {
				mTxMax.setText(" 张  ( 最多" + mMax + "张 )");
			}else {
				mTxMax.setText(" 张");
			}
			
		}
		
		public void setOkBtnText(String text)
		{
			mBtnOk.setText(text);
		}
		
		public void setPreViewVisibility(int visible)
		{
			mBtnPreView.setVisibility(visible);
		}
		
		/**
		 * Appends a thumbnail for a non-null image and updates the counter; null is ignored. No
		 * duplicate check is done here, so each call adds a tile.
		 */
		public void addImage(ImageInfo img)
		{
			if(img != null)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(8);
				params.rightMargin = Utils.getRealPixel2(8);
				params.gravity = Gravity.CENTER_VERTICAL;
				
				ThumbItem item = new ThumbItem(getContext());
				mThumbIconLayout.addView(item, params);
				mThumbItems.add(item);
				item.setImage(img);
				
				// The scroll is posted so it runs after layout has measured the wider row. For
				// example a 900 px row in a 720 px container scrolls to 180, showing the newest
				// tile at the right.
				Handler handler = new Handler();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(mThumbIconLayout.getWidth() >= mScrollContainer.getWidth())
						{
							mScrollContainer.smoothScrollTo(mThumbIconLayout.getWidth() - mScrollContainer.getWidth(), 0);
						}
					}
				});
				mTxNumber.setText(""+mThumbItems.size());
			}
		}
		
		/**
		 * Removes the first tile whose image is the same instance (reference equality). When an
		 * image was added twice, one call removes only one tile.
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
			mTxNumber.setText(""+mThumbItems.size());
		}
		
		/**
		 * Empties only the strip and counter; the caller must also clear mChoosedImages and the
		 * selected flags.
		 */
		public void clear()
		{
			mThumbIconLayout.removeAllViews();
			mThumbItems.clear();
			mTxNumber.setText(""+mThumbItems.size());
		}
		
		/**
		 * A 180-unit tile: a 172-unit bordered frame pinned bottom-right holds a 160-unit
		 * center-cropped thumbnail, and a close button overlaps the top-right corner.
		 */
		class ThumbItem extends FrameLayout
		{
			public ImageInfo mImg;
			public ImageView mImgPic;
			public ImageButton  mBtnColose;
			public ThumbItem(Context context)
			{
				super(context);
	
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(180), Utils.getRealPixel2(180));
				frameParams.gravity = Gravity.CENTER;
				RelativeLayout cLayout = new RelativeLayout(context);
				this.addView(cLayout, frameParams);

				RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
				FrameLayout frameLayout = new FrameLayout(getContext());
				frameLayout.setBackgroundResource(R.drawable.photo_pick_sel_bg);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				frameLayout.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
				cLayout.addView(frameLayout, relLayoutParams);

				FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
				mImgPic = new ImageView(context);
				mImgPic.setScaleType(ScaleType.CENTER_CROP);
				frameParams1.gravity = Gravity.CENTER;
				frameLayout.addView(mImgPic, frameParams1);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mBtnColose = new ImageButton(context);
				mBtnColose.setScaleType(ScaleType.CENTER_INSIDE);
				mBtnColose.setBackgroundResource(R.drawable.thumbitem_choose_close);
				cLayout.addView(mBtnColose, params);
				mBtnColose.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Posting defers removal of this tile to a later pass of the message loop,
						// after the click callback has returned. The outer delImage clears the
						// flag, the grid mark, the list entry and the tile.
						Handler handler = new Handler();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								MPhotoPickerPage.this.delImage(mImg);
							}
						});
					}
				});
			}
			
			/**
			 * Loads the thumbnail through ImageStore.getThumbnail; a null image clears the
			 * picture.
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
				{
					mImgPic.setImageBitmap(null);
				}
			}
			
			public ImageInfo getImage()
			{
				return mImg;
			}
		}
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
	
	public MPhotoPickerPage(Context context, String[] folders)
	{
		super(context);
		this.mFolders = folders;
		initialize(context);
	}

	public MPhotoPickerPage(Context context)
	{
		super(context);
		initialize(context);
	}
	
	/**
	 * Builds the header, top bar, popup menu, bottom bar and content container, then opens the
	 * folder list. That order matters: openFolderList uses the title views, the folder buttons,
	 * mContainer and mImageList.
	 */
	private void initialize(Context context)
	{
		mFolders = new String[1];
		mFolders[0] = Configure.getMainFolder();

		setBackgroundColor(0xffebebeb);
		RelativeLayout pictopbar = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.photo_top_bar, null);
		RelativeLayout.LayoutParams picparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
		addView(pictopbar, picparams);
		pic_back = (TextView) pictopbar.findViewById(R.id.pic_back);
		pic_back.setOnClickListener(mOnClickListener);
		photobooktxt = (TextView) pictopbar.findViewById(R.id.photobooktxt);
		cancel_txt = (TextView) pictopbar.findViewById(R.id.cancel_txt);
		cancel_txt.setOnClickListener(mOnClickListener);
		title = (TextView) pictopbar.findViewById(R.id.title);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTopBar = new RelativeLayout(context);
		// INVISIBLE rather than GONE, so the bar still takes its height and views laid out BELOW
		// id 6 start under it.
		mTopBar.setVisibility(View.INVISIBLE);
		this.addView(mTopBar, params);
		mTopBar.setId(6);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		View bg = new View(context);
		bg.setBackgroundResource(R.drawable.photo_picker_page_topbar);
		mTopBar.addView(bg, params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout relata = new LinearLayout(context);
		mTopBar.addView(relata, params2);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDefaultFolderBtn = new ImageButton(context);
		mDefaultFolderBtn.setScaleType(ScaleType.FIT_END);
		mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
		relata.addView(mDefaultFolderBtn, lparams);
		mDefaultFolderBtn.setOnClickListener(mOnClickListener);
		
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mAllFolderBtn = new ImageButton(context);
		mAllFolderBtn.setScaleType(ScaleType.FIT_START);
		mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
		relata.addView(mAllFolderBtn, lparams1);
		mAllFolderBtn.setOnClickListener(mOnClickListener);
		
		//弹出分类菜单
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Fills the area under the top bar. It is clickable itself so touches on it reach
		// mOnClickListener, and it starts hidden.
		params3.addRule(RelativeLayout.BELOW, 6);
		mGroupByPopupMenu = new RelativeLayout(context);
		this.addView(mGroupByPopupMenu, params3);
		mGroupByPopupMenu.setOnClickListener(mOnClickListener);
		mGroupByPopupMenu.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout popupMenu = new LinearLayout(context);
		popupMenu.setOrientation(LinearLayout.VERTICAL);
		mGroupByPopupMenu.addView(popupMenu, params4);
		popupMenu.setId(1);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.ALIGN_LEFT, 1);
		params5.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		params5.addRule(RelativeLayout.ALIGN_TOP, 1);
		params5.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		View bgView = new View(context);
		bgView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
		// Inserted at index 0 and aligned on all four edges to the menu (id 1), so the background
		// is sized to the menu and drawn behind it.
		mGroupByPopupMenu.addView(bgView, 0, params5);
		
		
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomContainer = new RelativeLayout(context);
		this.addView(mBottomContainer, params6);
		mBottomContainer.setId(7);
	
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImageList = new ImageList(context);
		mBottomContainer.addView(mImageList, params7);
		// mMode still has its initial value here, since setMode can only run after construction.
		if(mMode == MODE_SINGLE)
		{
			mImageList.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params8.addRule(RelativeLayout.BELOW, 6);
		params8.addRule(RelativeLayout.ABOVE, 7);
		mContainer = new RelativeLayout(context);
		// Added at index 0 so the header and bars added earlier draw over it. It is stretched
		// between the top bar (id 6) and the bottom container (id 7).
		this.addView(mContainer, 0, params8);
		mContainer.setBackgroundColor(0xffebebeb);
		
		// Dropped before the first page loads so folders and images are read fresh.
		ImageStore.clearCache();
		
		openFolderList();
		// Removed again in onClose.
		Event.addListener(mEventListener);
	}
	
	/**
	 * Replaces the current page with a new grid for one folder, leaving out encrypted images and
	 * videos. The grid is told to use its single-choice behaviour when mMode is 0, and the
	 * listeners are attached after the images are loaded.
	 */
	public void openImageList(String folder)
	{
		IPage page = setActivePage(PAGE_IMAGELIST);
		if(page != null)
		{
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), new String[] {folder}, false);
			
			int size = imgs.size();
			for(int i = 0; i < size; i++)
			{
				ImageInfo imgInfo = imgs.get(i);
				if(imgInfo.isEncrypted == false  && imgInfo.isVideo == false)
				{
					images.add(imgInfo);
				}
			}
			
			MImagePage imgPage = (MImagePage)page;
			
			if(mMode == 0)
			imgPage.setmode(true);
			imgPage.loadImages(images, false, mSortType);
			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
			imgPage.setOnFinishListener(mOnFinishListener);
		}
	}
	
	/**
	 * Reloads the "my photo" view whatever page is showing, so the new order takes effect at once.
	 */
	public void setSortType(int sortType)
	{
		this.mSortType = sortType;
		
		openMyPhoto();
	}
	
	/**
	 * Swaps the two top-bar button images to mark the default view as active, then fills a new
	 * grid with images from ImageStore. Encrypted images, videos and any path that
	 * JniUtils.imgFilter rejects are left out; a null result from getImages gives an empty grid.
	 */
	public void openMyPhoto()
	{
		mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
		mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_choose_normal, R.drawable.photo_picker_page_default_folder_choose_hover);
		
		IPage page = setActivePage(PAGE_MYPHOTO);
		if(page != null)
		{
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			ArrayList<ImageInfo> imgs = ImageStore.getImages(getContext(), (String) null, false, 10240);

			if (imgs != null) {
				int size = imgs.size();
				for (int i = 0; i < size; i++) {
					ImageInfo imgInfo = imgs.get(i);
					if (imgInfo.isEncrypted == false && imgInfo.isVideo == false&& !JniUtils.imgFilter(imgInfo.image)) {
						images.add(imgInfo);
					}
				}
			}
			
			MImagePage imgPage = (MImagePage)page;
			
			imgPage.loadImages(images, false, mSortType);
			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
			imgPage.setOnFinishListener(mOnFinishListener);
		}
	}
	/**
	 * Restores the album header: the title text, back and album labels hidden, cancel shown, and
	 * the strip hidden. The click listener is attached after load() has been called.
	 */
	public void openFolderList()
	{

		mDefaultFolderBtn.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
		mAllFolderBtn.setButtonImage(R.drawable.photo_picker_page_all_folder_choose_normal, R.drawable.photo_picker_page_all_folder_choose_hover);
		
		FolderListView page = (FolderListView)setActivePage(PAGE_FOLDERLIST);
		page.load();
		title.setText("相簿");
		pic_back.setVisibility(View.INVISIBLE);
		photobooktxt.setVisibility(View.INVISIBLE);
		cancel_txt.setVisibility(View.VISIBLE);
		mImageList.setVisibility(View.GONE);
		page.setOnItemClickListener(mFolderItemClickListener);
		mImageList.setVisibility(View.GONE);
	}
	
	/**
	 * Empties the container and closes the old page before creating the new one, then records the
	 * id on the page stack. An unknown id leaves mPage null, and that null is returned.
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
			mPage = (IPage) view;
		}
		return mPage;
	}
	
	/**
	 * Undoes one pick: clears the flag, updates the grid when it is the current page, removes the
	 * first matching entry from the list, and removes one tile from the strip.
	 */
	private void delImage(ImageInfo img)
	{
		if(img != null)
		{
			img.selected = false;
		}
		if (mCurrentPage == PAGE_MYPHOTO || mCurrentPage == PAGE_IMAGELIST)
		{
			MImagePage page = (MImagePage)mPage;
			page.setSelected(img, img.selected);
		}
		
		if(mChoosedImages.contains(img))
		{
			mChoosedImages.remove(img);
		}
		if(mImageList != null)
		{
			mImageList.delImage(img);
		}
	}
	
	/**
	 * Marks an image as picked in the flag, the grid and the list; the list skips an image it
	 * already holds. Used when a whole selection is replaced by an event.
	 */
	private void addImage(ImageInfo img)
	{
		if (img != null) 
		{
			img.selected = true;
		}
		if ((mCurrentPage == PAGE_MYPHOTO)||(mCurrentPage == PAGE_IMAGELIST) )
		{ 
			MImagePage page = (MImagePage) mPage; 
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
	/**
	 * Delivers only when a listener is set and nothing has been delivered since the last onResume.
	 * Without a listener the flag stays false.
	 */
	private void onChoosedImages(String[] imgs)
	{
		if(mOnChooseImageListener != null && isChoose==false)
		{
			isChoose=true;
			mOnChooseImageListener.onChoose(imgs);
		}
	}
	
	/**
	 * Moves an already recorded id to the top instead of adding it twice. For example [1,3] pushed
	 * with 1 becomes [3,1].
	 */
	private void pushToPageStack(int page)
	{
		for(int i = 0; i < mPageStack.size(); i++)
		{
			if(mPageStack.get(i) == page)
			{
				mPageStack.remove(i);
				break;
			}
		}
		mPageStack.add(Integer.valueOf(page));
	}
	
	/**
	 * Drops the top entry and returns the one now on top; with fewer than two entries it returns
	 * -1 and leaves the stack unchanged. For example [1,3] returns 1 and leaves [1].
	 */
	private int popPageStack()
	{
		int page = -1;
		if(mPageStack.size() > 1)
		{
			page = mPageStack.get(mPageStack.size() - 2);
			mPageStack.remove(mPageStack.size() - 1);
		}
		return page;
	}
	
	/**
	 * Brings the list and strip in line with the selected flags reported by the grid or browser: a
	 * flagged image not in the list is added, and a listed image whose flag is false is removed.
	 * Single mode ignores the update.
	 */
	private void changeChooseList(ImageInfo[] imgs)
	{
		if(imgs != null && imgs.length > 0 && mMode != MODE_SINGLE)
		{
			for(int j = 0; j < imgs.length; j++)
			{
				ImageInfo info = imgs[j];
				if(!mChoosedImages.contains(info))
				{
					if(info.selected == true)
					{
						mChoosedImages.add(info);
						if(mImageList != null)
						{
							mImageList.addImage(info);
						}
					}
				}
				else 
				{
					if(info.selected == false)
					{
						mChoosedImages.remove(info);
						if(mImageList != null)
						{
							mImageList.delImage(info);
						}
						
						delImage(info);
					}
				}
			}
		}
	}
	
	private void popupGroupByMenu(boolean show)
	{
		if(show)
		{
			mGroupByPopupMenu.setVisibility(View.VISIBLE);
		}
		else 
		{
			mGroupByPopupMenu.setVisibility(View.GONE);
		}
	}
	
	public static interface OnCancelListener
	{
		public void onCancel(View v);
	}
	
	public static interface OnChooseImageListener
	{
		public void onChoose(String[] imgs);
	}
	
	public static interface AlbumEventListener
	{
		public void onShare(String[] imgs);
		public void onPuzzles(String[] imgs);
		public void onBeautify(String img);
		public void onCamera();
	}
	
	/**
	 * Called by the grid's finish action; it applies the minimum check and then delivers.
	 */
	private MImagePage.OnFinishListener mOnFinishListener = new MImagePage.OnFinishListener()
	{
		@Override
		public void onFinish()
		{
			String[] imgs = new String[mChoosedImages.size()];
			for(int i = 0; i < imgs.length; i++)
			{
				imgs[i] = mChoosedImages.get(i).image;
			}
			if(imgs.length < mChooseMinNumber)
			{
				Toast.makeText(getContext(), "至少选择" + mChooseMinNumber + "张图片", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				onChoosedImages(imgs);
			}
		}
	};
	/**
	 * cancel_txt closes the page without notifying mOnCancelListener. pic_back restores the album
	 * header, then passes the back press to XAlien.main and hides the strip.
	 */
	private View.OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == mCancelBtn)
			{
				if(mOnCancelListener != null)
				{
					mOnCancelListener.onCancel(MPhotoPickerPage.this);
				}
				XAlien.main.closePopupPage(MPhotoPickerPage.this);
			}
			else if(v == mAllFolderBtn)
			{
				openFolderList();
			}
			else if(v == mDefaultFolderBtn)
			{
				openMyPhoto();
			}
			else if(v == cancel_txt){
				((XAlien)getContext()).closePopupPage(MPhotoPickerPage.this);
			}else if(v == pic_back){
				title.setText("相簿");
				pic_back.setVisibility(View.INVISIBLE);
				photobooktxt.setVisibility(View.INVISIBLE);
				cancel_txt.setVisibility(View.VISIBLE);
				XAlien.main.onBackPressed();
				mImageList.setVisibility(View.GONE);
				
			}
		}
	};
	
	/**
	 * Ignores empty or null updates and merges the rest through changeChooseList.
	 */
	private MImagePage.OnImageSelectListener mImageChooseListener = new MImagePage.OnImageSelectListener()
	{
		@Override
		public void onSelected(ImageInfo[] imgs)
		{
			if(imgs != null && imgs.length > 0)
			{
				changeChooseList(imgs);
			}
		}
	};
	/**
	 * Called before the grid applies a pick. It returns true when it has handled or refused the
	 * pick itself, and false only when a multi-choice or puzzle pick passes every check.
	 */
	private MImagePage.OnPreChooseImageListener mOnPreChooseImageListener = new MImagePage.OnPreChooseImageListener()
	{
		@Override
		public boolean onPreChoose(ImageInfo[] imgs) {
			if (imgs == null) {
				return false;
			}
			if (mMode == MODE_REPEAT) 
			{//同一张图可重复添加，重复时先确认
				// Repeat mode adds the picked image to the list and strip directly, without
				// touching its flag. A full list is refused unless the limit is -1. An image
				// already chosen needs confirmation in a dialog, and confirming adds another copy.
				if (imgs.length > 0){
				final ImageInfo img = imgs[0];
				if (mChoosedImages.size() >= mChooseMaxNumber && mChooseMaxNumber!=-1) {
					Toast.makeText(getContext(), "当前已选择了"+mChooseMaxNumber+"张图片", Toast.LENGTH_SHORT).show();
				}else if(!mChoosedImages.contains(img)){
						mChoosedImages.add(img);
						if(mImageList != null)
						{
							mImageList.addImage(img);
						}
				} else {
					AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
					dlg.setTitle("确实添加");
					dlg.setMessage("这张图刚才已经选过了，是否继续添加？");
					dlg.setCanceledOnTouchOutside(false);
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mChoosedImages.add(img);
							if(mImageList != null)
							{
								mImageList.addImage(img);
							}
						}
					});
					dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			}
			return true;
		}if (mMode == MODE_PUZZLES || mMode==MODE_SINGLE || mMode == MODE_MULTI){
			for(int i = 0; i < imgs.length; i++)
			{
				if (imgs[i].selected == false && imgs[i].image != null) {
					BitmapFactory.Options opts=new BitmapFactory.Options();  
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgs[i].image, opts);
					if (opts.outWidth>0&&opts.outHeight>0) {
						float w = opts.outWidth;
						float h = opts.outHeight;
						float rati = w/h;
						// Folds the ratio to 1 or below so portrait and landscape images are
						// judged the same way. For example 4000x1000 becomes 0.25.
						if (rati>1) {
							rati = 1/rati;
						}
						if (rati<mRatioRestrict&&mRatioRestrictMode) {
							Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
							toast.show();
							toast.setGravity(Gravity.CENTER, 0, 0);
							return true;
						}
					}else if (!new File(imgs[i].image).exists()) {
						Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
						toast.show();
						toast.setGravity(Gravity.CENTER, 0, 0);
						return true;
					}
				}
			}
		}
			// Single mode delivers the first image's path at once, without the minimum check or
			// the page's own selection.
			if (mMode == MODE_SINGLE) //单选模式
			{
				onChoosedImages(new String[] {imgs[0].image});
				return true;
			}
			
			if(mMode != MODE_SINGLE)
			{
				// Images already chosen and still flagged are being deselected, so they are taken
				// off the count. For example with a maximum of 3 and 3 chosen, tapping a chosen
				// image gives 2 and is allowed, while tapping a new image gives 3 and is refused.
				int number = mChoosedImages.size();
				for(int i = 0; i < imgs.length; i++)
				{
					ImageInfo img = imgs[i];
					if(mChoosedImages.contains(img) && img.selected)
					{
						number--;
					}
				}
				
				if(mMode == MODE_MULTI || mMode == MODE_PUZZLES)
				{
					if(number >= mChooseMaxNumber && mChooseMaxNumber!=-1)
					{
						Toast.makeText(getContext(), "当前已选择了"+mChooseMaxNumber+"张图片", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}
			return false;
		}
	};
	
	private Event.OnEventListener mEventListener = new Event.OnEventListener()
	{
		@Override
		public void onEvent(EventId event, Object[] params)
		{
			// params[0] holds indices into mChoosedImages and params[1] how many of them to use.
			// All targets are collected before any is deleted, because each removal shifts later
			// indices: removing index 0 first would move the old index 2 to index 1.
			if(event == EventId.SET_UNPICK_PIC)
			{
				int j=Integer.parseInt(params[1].toString());
				int[] index=(int[])params[0];
				
				ArrayList<ImageInfo> deleitem=new ArrayList<ImageInfo>();
				for(int i=0;i<j;i++){
					deleitem.add(mChoosedImages.get(index[i]));
				}
				for(int i=0;i<j;i++){
					delImage( deleitem.get(i));
				}
			}
			
		if(event == EventId.ALLOW_ADD_DEL_PICK)
		{
			// Replaces the whole selection: every chosen image is removed one at a time, then
			// infos[index[i]] is added for the first j indices.
			int j=Integer.parseInt(params[1].toString());
			int[] index=(int[])params[0];
			ImageInfo[] infos = (ImageInfo[])params[2];
			System.out.println("j="+j);
			while(mChoosedImages.size()>0){
				delImage(mChoosedImages.get(0));
			}
			for(int i=0;i<j;i++){
				ImageInfo imageInfo=infos[index[i]];
				addImage(imageInfo);
			}

		}
		}
	};
	
	/**
	 * Opens the folder's grid, shows its name as the title, switches the header to album mode and
	 * shows the selection strip.
	 */
	private GroupItemView.OnItemClickListener mFolderItemClickListener = new GroupItemView.OnItemClickListener() {
		
		@Override
		public void onItemClick(GroupInfo info) {
			if (info!=null) {
				openImageList(info.name);
				title.setText(info.name);
				pic_back.setVisibility(View.VISIBLE);
				photobooktxt.setVisibility(View.VISIBLE);
				cancel_txt.setVisibility(View.INVISIBLE);
				 mImageList.setVisibility(View.VISIBLE);
				}
		}
	};
	/**
	 * Back first lets the child page handle it. If the page declines, the stack is popped and only
	 * the folder list or "my photo" view is reopened. If nothing handled it, the cancel listener
	 * is told and false is returned. For example, after opening an album the stack is [1,3], so
	 * back reopens the folder list; with only [1] left it returns false.
	 */
	@Override
	public boolean onBack()
	{
		
		if(mPressedPuzzlesBtn)
		{
			if(mCurrentPage == PAGE_MYPHOTO)
			{
				mPressedPuzzlesBtn = false;
				// Clears the flag on every image ImageStore returns, then empties the list and
				// strip, so no old selection remains.
				ArrayList<ImageInfo> infos = ImageStore.getImages(getContext());
				if(infos != null)
				{
					ImageInfo[] imgs = infos.toArray(new ImageInfo[infos.size()]);
					for(int i = 0; i < imgs.length; i++)
					{
						ImageInfo img = imgs[i];
						img.selected = false;
					}
				}
				mChoosedImages.clear();
				mImageList.clear();
				return true;
			}
		}
		
		boolean result = false;
		
		if (mPage != null) 
		{
			result = mPage.onBack();
			if (result == false) 
			{
				int lastPage = this.popPageStack();
				if (lastPage == PAGE_FOLDERLIST)
				{
					openFolderList();
					
					result = true;
				}
				else if (lastPage == PAGE_MYPHOTO) 
				{
					openMyPhoto();
					result = true;
				}
			}
		}
		
		if(!result && mOnCancelListener != null)
		{
			mOnCancelListener.onCancel(MPhotoPickerPage.this);
		}
		return result;
	}

	@Override
	public void onStop()
	{
		if(mPage != null)
		{
			mPage.onStop();
		}
	}

	@Override
	public void onPause()
	{
		if(mPage != null)
		{
			mPage.onPause();
		}
	}

	@Override
	public void onStart()
	{
		if(mPage != null)
		{
			mPage.onStart();
		}
	}

	@Override
	public void onResume()
	{
		// Allows a new delivery after the page is shown again.
		if(isChoose){
			isChoose=false;
		}
		if(mPage != null)
		{
			mPage.onResume();
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		if(mPage != null)
		{
			result = mPage.onActivityResult_2(requestCode, resultCode, data);
		}
		return result;
	}

	/**
	 * Closes the child page, clears ImageStore and removes the event listener registered in
	 * initialize.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		if(mPage != null)
		{
			mPage.onClose();
		}
		ImageStore.clear(true);
		
		if(mEventListener != null)
		{
			Event.removeListener(mEventListener);
		}
	}

	@Override
	public void onRestore()
	{
		if(mPage != null)
		{
			mPage.onRestore();
		}
	}

	/**
	 * Key events are not handled here and are left to other handlers.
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
}

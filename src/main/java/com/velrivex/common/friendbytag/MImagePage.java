/*
 * A scrolling image grid that shows pictures as rows of thumbnails, optionally grouped under one
 * title row per calendar day, and lets the user select them in a numbered order. Data enters
 * through loadFiles, which scans folders through ImageStore on a worker thread, or through
 * loadImages, which takes a ready list. Both build mListItemInfos, a flat sequence of title rows
 * and icon rows, and ImageAdapter binds it onto recycled ListItem views. Binding a row queues
 * CacheImage slots that background runnables decode and post back to the UI thread through
 * mHandler. Selection state lives on each ImageInfo and is shared with the static infos and
 * curPicIndex of MPhotoPickerPage; mExited stops background work after clear or onClose.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.IconButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Hosted as a BasePage; the key and activity-result hooks further down all return false, so the
 * hosting framework keeps handling those events itself.
 */
public class MImagePage extends BasePage
{
	/**
	 * SORT_TYPE_DATE puts images under one title row per local calendar day; SORT_TYPE_GRID keeps
	 * input order with no titles. The folder loader treats any value other than SORT_TYPE_GRID as
	 * date sorting, while the list loader returns an empty row list for any other value.
	 */
	public static final int SORT_TYPE_DATE = 1;
	public static final int SORT_TYPE_GRID = 2;
	
	/**
	 * Of these modes, only MODE_CHOOSE changes behaviour in this class: it shows the select-all
	 * button on each title row in place of the image count.
	 */
	public static final int MODE_NORMAL = 1;
	public static final int MODE_CHOOSE = 2;
	public static final int MODE_PUZZLES = 3;
	
	private GridView mListView;
	private ImageAdapter mAdapter;
	/**
	 * Set by clear and onClose and reset by reload, loadFiles and loadImages; while it is true,
	 * background loaders break at their next check and results posted to the UI thread are
	 * dropped.
	 */
	private boolean mExited = false;
	/**
	 * Initial sizes only; onSizeChanged recomputes both from the real view width before rows are
	 * laid out for display.
	 */
	private int mItemSize = Utils.getRealPixel2(234);
	private int mItemSpace = Utils.getRealPixel2(6);
	/**
	 * Upper bound on the number of CacheImage slots kept in mCacheImages; onSizeChanged resets it
	 * to about one screen of cells plus one extra row.
	 */
	private int mCacheSize = 25;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, normally the main
	 * thread, so bitmaps and progress text posted from worker threads are applied there.
	 */
	private Handler mHandler = new Handler();
	

	public MImagePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
    public MImagePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }
    public MImagePage(Context context)
    {
        super(context);
        initialize(context);
    }
    
    
    public void setOnFinishListener(OnFinishListener l)
    {
    	mOnFinishListener = l;
    }
    
    private void initialize(Context context)
    {
    	setBackgroundColor(0xffffffff);
    	mAdapter = new ImageAdapter();
    	{
    		RelativeLayout.LayoutParams params
    		= new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, 
    				RelativeLayout.LayoutParams.MATCH_PARENT);
    		// Each adapter item is a whole row built by ListItem, which lays out its own
    		// thumbnails side by side, so the grid itself only stacks rows.
    		mListView = new GridView(context);
    		mListView.setVerticalFadingEdgeEnabled(false);
    		mListView.setAdapter(mAdapter);
    		// A fully transparent selector drawable hides the default touch highlight behind rows.
    		ColorDrawable c = new ColorDrawable();
        	c.setAlpha(0);
        	mListView.setSelector(c);
        	mListView.setCacheColorHint(0xf0f0f0);
        	addView(mListView, params);
    	}
    	
    	// Scroll state drives idle pre-caching: any state change marks the list as scrolling and
    	// clears mIdle, which makes a running mLoadCacheRunnable stop at its next check; returning
    	// to SCROLL_STATE_IDLE clears the flag and calls idleProcess, which may start a new
    	// caching pass.
    	mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView v, int scrollState)
			{
				mIsScrolling = true;
				mIdle = false;
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					mIsScrolling = false;
					idleProcess();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
    }
    
    private ProgressBar mProgressBar;
	/**
	 * The null check keeps only one spinner in the layout; hideProgressBar nulls the field so a
	 * later load can add a fresh one.
	 */
	private void showProgressBar()
	{
		if(mProgressBar == null)
		{
			RelativeLayout.LayoutParams params
			= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mProgressBar = new ProgressBar(getContext());
			addView(mProgressBar, params);
		}
	}
	
	private void hideProgressBar()
	{
		if(mProgressBar != null)
		{
			removeView(mProgressBar);
			mProgressBar = null;
		}
	}
	
	/**
	 * True after loadFiles and false after loadImages.
	 */
	private boolean mIsLoadFromFolder;
	
	
	
	public void setOnImageSelectListener(OnImageSelectListener l)
	{
		mOnImageSelectListener = l;
	}
	
	public void setOnPreChooseImageListener(OnPreChooseImageListener l)
	{
		mOnPreChooseImageListener = l;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener l)
	{
		mOnItemLongClickListener = l;
	}
	
	public void setOnGetImageSizeListener(OnGetImageSizeListener l)
	{
		mOnGetImageSizeListener = l;
	}
	
	private OnFinishListener mOnFinishListener;
    private OnImageSelectListener mOnImageSelectListener;
    private OnPreChooseImageListener mOnPreChooseImageListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnGetImageSizeListener mOnGetImageSizeListener;

	/**
	 * Chooses between the encrypted and unencrypted images: reload and updateList drop any image
	 * whose isEncrypted flag differs from it.
	 */
	private boolean mIsEncryptedImg = false;
	/**
	 * Columns per icon row. onSizeChanged recomputes it; the row builders chunk images by it, and
	 * ListItem sizes its cell array from it.
	 */
	private int mColNumber = 3;
	/**
	 * Read when cells are created (addThumbItems and ThumbItem.initialize), so it must be set
	 * before rows exist. When true, the whole cell is clickable and the number badge is invisible;
	 * when false, the badge and the image get separate click handling.
	 */
	private boolean mode;
	public void setmode(boolean m){
		mode = m;
	}
	/**
	 * Stores the flag on img, then searches only the rows currently attached to the grid for a
	 * cell holding that same ImageInfo instance and refreshes its badge. It stops at the first
	 * match. Off-screen rows pick up the new flag when setItemInfo rebinds them.
	 */
	public void setSelected(ImageStore.ImageInfo img, boolean selected)
	{
		if(img != null)
		{
			img.selected = selected;
		}
		// The grid's children are recycled ListItem views, so only on-screen rows are visited
		// here.
		int count = mListView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			ListItem listItem = (ListItem)mListView.getChildAt(i);
			ListItemInfo info = listItem.getItemInfo();
			if(info != null)
			{
				int find = -1;
				for(int j = 0; j < info.thumbs.size(); j++)
				{
					if(info.thumbs.get(j).img == img)
					{
						find = j;
						break;
					}
				}
				
				if(find != -1)
				{
					ThumbItem thumbItem = listItem.getThumbItem(find);
					if(thumbItem != null)
					{
						thumbItem.setChecked(selected, img);
					}
					break;
				}
			}
		}
	}

	private ProgressDialog mProgressDialog;
	private int mMode = MODE_NORMAL;
	private boolean mHideProgressDialog = false;
	ArrayList<TextView> chooseViewList = new ArrayList<TextView>();
	private Runnable mDeleteCb = null;
	private ProgressRunnable mProgressRunnable = new ProgressRunnable();
	/**
	 * Progress callbacks may arrive on worker threads, so each one posts a runnable to mHandler
	 * that writes "index/size" into the dialog on the UI thread. Nothing is written while no
	 * dialog exists.
	 */
	private ImageStore.ProgressListener mEncryptProgressCb = new ImageStore.ProgressListener()
	{
		public void onProgress(final int size, final int index)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if(mProgressDialog != null)
					{
						mProgressDialog.setMessage("正在处理图片..." + index + "/" + size);
					}
				}
			});
		}
	};
	private ImageStore.ProgressListener mDeleteProgressCb = new ImageStore.ProgressListener()
	{
		public void onProgress(final int size, final int index)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if(mProgressDialog != null)
					{
						mProgressDialog.setMessage("正在删除图片..." + index + "/" + size);
					}
				}
			});
		}
	};
	public void reload()
	{
		reload(false);
	}
	/**
	 * Scans every row for an image that has been deleted or whose isEncrypted no longer matches
	 * mIsEncryptedImg. One such image, or force, triggers a full rebuild through updateList;
	 * otherwise the adapter only rebinds the visible rows. It also clears mExited so loaders can
	 * run again after clear, and reports the new total either way.
	 */
	public void reload(boolean force)
	{
		boolean changed = false;
		for(int i = 0, size = mListItemInfos.size(); i < size; i++)
		{
			ListItemInfo info = mListItemInfos.get(i);
			for(int j = 0; j < info.thumbs.size(); j++)
			{
				ThumbInfo thumbInfo = info.thumbs.get(j);
				if(thumbInfo.img.deleted 
							|| !mIsEncryptedImg && thumbInfo.img.isEncrypted
							|| mIsEncryptedImg && !thumbInfo.img.isEncrypted)
				{
					changed = true;
					break;
				}
			}
		}
		mExited = false;
		
		if(changed || force)
		{	
			updateList();
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
		getImageSize();
	}
	/**
	 * Removes the first thumb that references this exact ImageInfo and returns. Rows are not
	 * re-split and title counts are not changed, and the adapter is not notified here, so the grid
	 * shows the change on its next refresh.
	 */
	public void removeImage(ImageStore.ImageInfo imgsinfo){
    	for(int i = 0;i<mListItemInfos.size();i++){
    		ListItemInfo listItemInfo = mListItemInfos.get(i);
    		for(int j =0;j<listItemInfo.thumbs.size();j++){
    			ArrayList<ThumbInfo> s = listItemInfo.thumbs;
    			for(int k = 0;k<s.size();k++){
    				if(imgsinfo == s.get(k).img){
    					s.remove(k);
    					return;
    				}
    			}
    		}
    	}
	}
	
	/**
	 * Counts thumbs over all rows; title rows have empty thumb lists and add nothing. For example,
	 * a title followed by rows of 3, 3 and 1 reports 7. Deleted images still held in rows are
	 * counted too.
	 */
	private void getImageSize()
	{
		int totleSize = 0;
		for(ListItemInfo infos : mListItemInfos)
		{
			totleSize += infos.thumbs.size();
		}
		if(mOnGetImageSizeListener != null)
			mOnGetImageSizeListener.onGetImageSize(totleSize);
	}
	
	/**
	 * Empties the bitmap cache under the same lock the loaders use, then sets mExited so running
	 * loaders stop at their next check.
	 */
	public void clear()
	{
		ImageStore.clear(false);
		synchronized(mCacheImages)
		{
			mCacheImages.clear();
		}
		mExited = true;
	}
	/**
	 * Safe to call from any thread, since it posts updateList to the main looper and the model is
	 * rebuilt on the UI thread.
	 */
	public void AdapternotifyDataSetChanged(){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run()
			{
				updateList();
			}
		});
	}
	
	/**
	 * Only visual: it unchecks the badges on attached rows but leaves each ImageInfo.selected
	 * unchanged, so rebinding a row shows the stored state again.
	 */
	public void clearSelected()
	{
		int count = mListView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			ListItem listItem = (ListItem)mListView.getChildAt(i);
			for(int j = 0, size = listItem.mThumbItems.length; j < size; j++)
			{
				ThumbItem thumbItem = listItem.getThumbItem(j);
				if(thumbItem != null)
				{
					thumbItem.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Flattens the rows in display order and skips deleted images; loadFiles relies on this order
	 * when it numbers ImageInfo.index.
	 */
	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
		
		for(int i = 0, size = mListItemInfos.size(); i < size; i++)
		{
			ListItemInfo info = mListItemInfos.get(i);
			for(int j = 0; j < info.thumbs.size(); j++)
			{
				ThumbInfo thumbInfo = info.thumbs.get(j);
				if(!thumbInfo.img.deleted)
					imgs.add(thumbInfo.img);
			}
		}
		
		return imgs;
	}
	
	/**
	 * Sets a flag that loadFiles checks: while it is set, a centered spinner is shown for the
	 * duration of each folder load.
	 */
	public void hideProgressDialog()
	{
		mHideProgressDialog = true;
	}
	
	private String[] mFolders;
	/**
	 * load image list from folder
	 * @param context
	 * @param folders, folders which to load images
	 * @param isEncryptedImg, true-load encrypted images, false-load unencrypted images
	 * @param sortType SORT_TYPE_DATE or SORT_TYPE_GRID
	 */
	public void loadFiles(Context context, 
			String[] folders, 
			boolean isEncryptedImg, 
			int sortType)
	{
		loadFiles(context, folders, isEncryptedImg, 0, false, sortType);
	}
	
	/**
	 * Records the source state and dismisses any open dialog on the calling thread, then builds
	 * the rows on a new thread. The result is applied on the UI thread, where it replaces
	 * mListItemInfos and rebuilds imgInfos.
	 */
	public void loadFiles(
			final Context context, 
			final String[] folders, 
			final boolean isEncryptedImg, 
			final int sizeLimit, 
			final boolean filter, 
			final int sortType)
	{
		mIsLoadFromFolder = true;
		mIsEncryptedImg = isEncryptedImg;
		mFolders = folders;
		mExited = false;
		
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if(mHideProgressDialog)
			showProgressBar();
		new Thread(new Runnable()
		{
			public void run()
			{
				final ArrayList<ListItemInfo> items = loadFileListProc(mFolders, isEncryptedImg, sizeLimit, filter, sortType);
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// The dialog is dismissed only while the hosting activity is not
						// finishing.
						if((Activity)context != null 
								&& !((Activity)context).isFinishing() 
								&& mProgressDialog != null)
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						
						// If clear or onClose ran during the load, the result is discarded and the
						// current rows stay. A null result, from ImageStore returning null, also
						// keeps the current rows.
						if(!mExited)
						{
							hideProgressBar();
							if(items != null)
							{
								mListItemInfos = items;
								// imgInfos is the flat display-order array handed to the preview
								// browser. Each ImageInfo.index is set to its position in it, and
								// a tapped thumbnail opens the preview at that index.
								imgInfos = getImages().toArray(new ImageStore.ImageInfo[0]);
								for(int j = 0;j<imgInfos.length;j++){
									imgInfos[j].index = j;
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Shared with the preview opened from mOnItemClickListener, which reads selection flags and
	 * positions from it.
	 */
	ImageStore.ImageInfo[] imgInfos;
	private ArrayList<ImageStore.ImageInfo> imageInfos = new ArrayList<ImageStore.ImageInfo>();
	/**
	 * Numbers ImageInfo.index in the caller's list order at once, on the calling thread, before
	 * any grouping. With SORT_TYPE_DATE the rows may therefore show images in an order that
	 * differs from those indexes. The caller's list is kept by reference, and its ImageInfo
	 * objects are modified.
	 */
	public void loadImages(final ArrayList<ImageStore.ImageInfo> imgs, 
			final boolean isEncryptedImg, final int sortTyoe)
	{
		mIsLoadFromFolder = false;
		mIsEncryptedImg = isEncryptedImg;
		mExited = false;
		mFolders = null;
		
		 if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		 imageInfos =  imgs;
		 imgInfos = new ImageStore.ImageInfo[imageInfos.size()];
		 for(int j = 0;j<imageInfos.size();j++){
			 imgInfos[j] = (imageInfos.get(j));
			 imgInfos[j].index = (j);
		 }
		new Thread(new Runnable()
		{
			public void run()
			{
				// Builds the rows off the UI thread; only the swap of mListItemInfos and the
				// adapter notification happen on the UI thread.
				final ArrayList<ListItemInfo> items = loadFileListProc(imgs, sortTyoe);
				mHandler.post(new Runnable()
				{
					public void run()
					{
						 if(mProgressDialog != null)
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						
						if(!mExited)
						{
							if(items != null)
							{
								mListItemInfos = items;
								mAdapter.notifyDataSetChanged();
							}
							getImageSize();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Shows or hides the select-all buttons on rows already attached; rows bound later read mMode
	 * in getView.
	 */
	public void setMode(int mode)
	{
		mMode = mode;
		boolean show = false;
		if(mMode == MODE_CHOOSE)
		{
			show = true;
		}
		for(int i = 0, count = mListView.getChildCount(); i < count; i++)
		{
			ListItem item = (ListItem)mListView.getChildAt(i);
			item.showSelAllBtn(show);
		}
	}
	
	/**
	 * Flat model behind the adapter. A TYPE_TITLE entry holds title, title2, number and an empty
	 * thumb list; a TYPE_ICON entry holds 1 to mColNumber thumbs. The loaders and updateList
	 * replace it as a whole on the UI thread.
	 */
	private ArrayList<ListItemInfo> mListItemInfos = new ArrayList<ListItemInfo>();
	
	/**
	 * Rebuilds rows from the current model. It first keeps, in their existing order, the images
	 * that are not deleted and that match the encryption mode; then it re-splits them by
	 * mColNumber. It does not sort or merge days: a new title starts each time consecutive images
	 * fall on different days, so the input is expected to be ordered by day already. onSizeChanged
	 * also calls it to re-chunk rows after the column count changes.
	 */
	private void updateList()
	{
		ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
		for(int i = 0, size = mListItemInfos.size(); i < size; i++)
		{
			ListItemInfo info = mListItemInfos.get(i);
			for(int j = 0; j < info.thumbs.size(); j++)
			{
				ThumbInfo thumbInfo = info.thumbs.get(j);
				if(!thumbInfo.img.deleted 
						&& (mIsEncryptedImg && thumbInfo.img.isEncrypted
							|| !mIsEncryptedImg && !thumbInfo.img.isEncrypted))
				{
					imgs.add(thumbInfo.img);
				}
			}
		}
		
		ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
		{
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			ListItemInfo titleItemInfo = null;
			int count = 0;
			Date d = new Date();
			
			int yearNow = calendar.get(Calendar.YEAR);
			int monthNow = calendar.get(Calendar.MONTH);
			int dayNow = calendar.get(Calendar.DATE);
			
			long lastModified = 0;
			int size = imgs.size();
			int i = 0;
			nextDay:
			while(i < size)
			{
				ImageStore.ImageInfo img = imgs.get(i);
				
				// lastModified is in seconds, so it is multiplied by 1000 to get the milliseconds
				// that Calendar and Date expect.
				calendar.setTimeInMillis(img.lastModified * 1000L);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int date = calendar.get(Calendar.DATE);
				int week = calendar.get(Calendar.DAY_OF_WEEK);
				
				// Clearing hours, minutes and seconds gives local midnight. Because lastModified
				// is whole seconds, the leftover milliseconds are already zero, so getTime()/1000
				// is an exact day key. For example, images at 09:10 and 21:45 on the same date
				// share one key.
				d.setTime(img.lastModified * 1000L);
				d.setHours(0);
				d.setMinutes(0);
				d.setSeconds(0);
				if(d.getTime() / 1000 != lastModified)
				{
					lastModified = d.getTime() / 1000;
					if(titleItemInfo != null)
					{
						// A title's count is known only after its images are consumed, so it is
						// written when the next day begins; the last title receives its count
						// after the loop.
						titleItemInfo.number = "" + count;
					}
					
					count = 0;
					titleItemInfo = new ListItemInfo();
					// Only meaningful when year and month match today. A difference of 0 selects
					// DAYS[0], "today", and 1 selects DAYS[1], "yesterday", with the date and
					// weekday moved into title2. For example, today the 15th and an image from the
					// 14th gives 1. Otherwise the title is the yyyy-MM-dd date and title2 the
					// weekday in parentheses.
					int dayOfYearDiff = dayNow - date;
					d.setTime(img.lastModified * 1000L);
					if(year == yearNow && month == monthNow && dayOfYearDiff < 2 && dayOfYearDiff >= 0)
					{
						titleItemInfo.title = DAYS[dayOfYearDiff];
						titleItemInfo.title2 = df.format(d);
						titleItemInfo.title2 += "(" + WEEKS[week] + ")";
					}
					else
					{
						titleItemInfo.title = df.format(d);
						titleItemInfo.title2 = "(" + WEEKS[week] + ")";
					}
					
					titleItemInfo.type = ListItemInfo.TYPE_TITLE;
					items.add(titleItemInfo);
				}
				
				// Fills icon rows of up to mColNumber thumbs for the current day. On a day change
				// in mid-row, the partial row is kept if it is non-empty, and control jumps to
				// nextDay to emit the next title. For example, with 3 columns, day A with 4 images
				// and day B with 2 give: title A, row of 3, row of 1, title B, row of 2.
				for(;i < size;)
				{
					ListItemInfo itemInfo = new ListItemInfo();
					itemInfo.type = ListItemInfo.TYPE_ICON;
					int iPre = i;
					
					int k = 0;
					// Once i reaches size, k still counts up to mColNumber, so the last row simply
					// stays partly filled.
					while(k < mColNumber)
					{
						if(i < size)
						{
							ImageStore.ImageInfo img1 = imgs.get(i);

							d.setTime(img1.lastModified * 1000L);
							d.setHours(0);
							d.setMinutes(0);
							d.setSeconds(0);
							if(d.getTime() / 1000 != lastModified)
							{
								if(i > iPre)
								{
									items.add(itemInfo);
								}
								// a new day starts here, go back and add its title
								continue nextDay;
							}
							ThumbInfo thumbInfo = new ThumbInfo();
							thumbInfo.img = img1;
							itemInfo.thumbs.add(thumbInfo);
							count++;
							i++;
						}
						k++;
					}
					
					if(i > iPre)
					{
						items.add(itemInfo);
					}
				}
			}
			
			if(titleItemInfo != null)
			{
				titleItemInfo.number = "" + count;
			}
		}
		
		mListItemInfos = items;
		mAdapter.notifyDataSetChanged();
		getImageSize();
	}
	
	/**
	 * Runs on a worker thread; a null list returns null so the UI keeps its rows. GRID chunks
	 * images in input order into rows. DATE buckets images by local-midnight key through the
	 * HashMap, keeps buckets in first-seen order, sorts the buckets newest first by each bucket's
	 * first image, then emits a title row plus icon rows per bucket. Order inside a bucket stays
	 * as given.
	 */
	private ArrayList<ListItemInfo> loadFileListProc(
			final ArrayList<ImageStore.ImageInfo> imgs, int sortType)
	{
		if(imgs == null)
		{
			return null;
		}

		ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
		ImageStore.ImageInfo[] aimgs = imgs.toArray(new ImageStore.ImageInfo[imgs.size()]);
		
		
		if(sortType == SORT_TYPE_GRID)
		{
			ListItemInfo itemInfo = new ListItemInfo();
			for(int i = 0, size = aimgs.length; i < size;)
			{
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				int k = 0;
				while(k < mColNumber)
				{
					if(i < size)
					{
						ThumbInfo info = new ThumbInfo();
						info.img = aimgs[i];
						itemInfo.thumbs.add(info);
						i++;
					}
					k++;
				}
			}
		}
		else if(sortType == SORT_TYPE_DATE)
		{
		
			ArrayList<ArrayList<ImageStore.ImageInfo>> groups = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
			HashMap<Long, ArrayList<ImageStore.ImageInfo>> maps = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
			int size = aimgs.length;
			Date d = new Date();
			for(int i = 0; i < size; i++)
			{
				ImageStore.ImageInfo imgInfo = aimgs[i];
					
				d.setTime(imgInfo.lastModified * 1000L);
				d.setHours(0);
				d.setMinutes(0);
				d.setSeconds(0);
				long date = d.getTime();
				ArrayList<ImageStore.ImageInfo> group = maps.get(date);
				if(group == null)
				{
					group = new ArrayList<ImageStore.ImageInfo>();
					maps.put(date, group);
					groups.add(group);
				}
				group.add(imgInfo);
			}
			
			// Orders day groups newest first by comparing the lastModified of each group's first
			// image.
			Collections.sort(groups, new Comparator<ArrayList<ImageStore.ImageInfo>>()
			{
				public int compare(ArrayList<ImageStore.ImageInfo> object1, ArrayList<ImageStore.ImageInfo> object2)
				{
					if(object1.size() > 0 && object2.size() > 0)
					{
						return object1.get(0).lastModified < object2.get(0).lastModified ? 1 : -1;
					}
					else
					{
						return 0;
					}
				}
			});
			
	    	Calendar calendar = Calendar.getInstance();
	    	int yearNow = calendar.get(Calendar.YEAR);
	    	int monthNow = calendar.get(Calendar.MONTH);
	    	int dayNow = calendar.get(Calendar.DATE);
	    	
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			for(ArrayList<ImageStore.ImageInfo> g : groups)
			{
				if(g == null)
					continue;
				
				size = g.size();
				if(size > 0)
				{
					long date = g.get(0).lastModified * 1000L;
					calendar.setTimeInMillis(date);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int date_ = calendar.get(Calendar.DATE);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					
					ListItemInfo itemInfo = new ListItemInfo();
					int dayOfYearDiff = dayNow - date_;
					d.setTime(date);
					if(year == yearNow && month == monthNow && dayOfYearDiff < 2 && dayOfYearDiff >= 0)
					{
						itemInfo.title = DAYS[dayOfYearDiff];
						itemInfo.title2 = df.format(d);
						itemInfo.title2 += "(" + WEEKS[week] + ")";
					}
					else
					{
						itemInfo.title = df.format(d);
						itemInfo.title2 = "(" + WEEKS[week] + ")";
					}
					// The count is stored as text; ListItem shows it with "张" appended.
					itemInfo.number = "" + size;
					itemInfo.type = ListItemInfo.TYPE_TITLE;
					items.add(itemInfo);
					
					for(int i = 0; i < size;)
					{
						itemInfo = new ListItemInfo();
						itemInfo.type = ListItemInfo.TYPE_ICON;
						items.add(itemInfo);
						
						int k = 0;
						while(k < mColNumber)
						{
							if(i < size)
							{
								ThumbInfo info = new ThumbInfo();
								info.img = g.get(i);
								itemInfo.thumbs.add(info);
								i++;
							}
							k++;
						}
					}
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Same row layout as the list version, except images come from ImageStore.getImages for these
	 * folders, the encryption flag and sizeLimit, and any sortType other than SORT_TYPE_GRID goes
	 * down the date branch.
	 */
	private ArrayList<ListItemInfo> loadFileListProc(
			final String[] folders, 
			final boolean isEncryptedImg, 
			final int sizeLimit, 
			final boolean filter, 
			final int sortType)
	{
		ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(getContext(), folders, isEncryptedImg, sizeLimit);
		if(imgs == null)
		{
			return null;
		}
		
		ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
		ImageStore.ImageInfo[] aimgs = imgs.toArray(new ImageStore.ImageInfo[imgs.size()]);
		
		if(sortType == SORT_TYPE_GRID)
		{
			ListItemInfo itemInfo = new ListItemInfo();
			for(int i = 0, size = aimgs.length; i < size;)
			{
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ICON;
				items.add(itemInfo);
				int k = 0;
				while(k < mColNumber)
				{
					if(i < size)
					{
						ThumbInfo info = new ThumbInfo();
						info.img = aimgs[i];
						itemInfo.thumbs.add(info);
						i++;
					}
					k++;
				}
			}
		}
		else
		{
		
			ArrayList<ArrayList<ImageStore.ImageInfo>> groups = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
			HashMap<Long, ArrayList<ImageStore.ImageInfo>> maps = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
			int size = aimgs.length;
			Date d = new Date();
			for(int i = 0; i < size; i++)
			{
				ImageStore.ImageInfo imgInfo = aimgs[i];
				if(filter)
				{
					// Filtering applies only in the date branch: images for which
					// JniUtils.imgFilter returns true are left out before grouping, so they also
					// do not count toward a day's title number.
					if(JniUtils.imgFilter(imgInfo.image))
						continue;
				}
					
				d.setTime(imgInfo.lastModified * 1000L);
				d.setHours(0);
				d.setMinutes(0);
				d.setSeconds(0);
				long date = d.getTime();
				ArrayList<ImageStore.ImageInfo> group = maps.get(date);
				if(group == null)
				{
					group = new ArrayList<ImageStore.ImageInfo>();
					maps.put(date, group);
					groups.add(group);
				}
				group.add(imgInfo);
			}
			
			Collections.sort(groups, new Comparator<ArrayList<ImageStore.ImageInfo>>()
			{
				public int compare(ArrayList<ImageStore.ImageInfo> object1, ArrayList<ImageStore.ImageInfo> object2)
				{
					if(object1.size() > 0 && object2.size() > 0)
					{
						return object1.get(0).lastModified < object2.get(0).lastModified ? 1 : -1;
					}
					else
					{
						return 0;
					}
				}
			});
			
	    	Calendar calendar = Calendar.getInstance();
	    	int yearNow = calendar.get(Calendar.YEAR);
	    	int monthNow = calendar.get(Calendar.MONTH);
	    	int dayNow = calendar.get(Calendar.DATE);
	    	
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			for(ArrayList<ImageStore.ImageInfo> g : groups)
			{
				if(g == null)
					continue;
				
				size = g.size();
				if(size > 0)
				{
					long date = g.get(0).lastModified * 1000L;
					calendar.setTimeInMillis(date);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int date_ = calendar.get(Calendar.DATE);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					
					ListItemInfo itemInfo = new ListItemInfo();
					int dayOfYearDiff = dayNow - date_;
					d.setTime(date);
					if(year == yearNow && month == monthNow && dayOfYearDiff < 2 && dayOfYearDiff >= 0)
					{
						itemInfo.title = DAYS[dayOfYearDiff];
						itemInfo.title2 = df.format(d);
						itemInfo.title2 += "(" + WEEKS[week] + ")";
					}
					else
					{
						itemInfo.title = df.format(d);
						itemInfo.title2 = "(" + WEEKS[week] + ")";
					}
					itemInfo.type = ListItemInfo.TYPE_TITLE;
					itemInfo.number = "" + size;
					items.add(itemInfo);
					
					for(int i = 0; i < size;)
					{
						itemInfo = new ListItemInfo();
						itemInfo.type = ListItemInfo.TYPE_ICON;
						items.add(itemInfo);
						
						int k = 0;
						while(k < mColNumber)
						{
							if(i < size)
							{
								ThumbInfo info = new ThumbInfo();
								info.img = g.get(i);
								itemInfo.thumbs.add(info);
								i++;
							}
							k++;
						}
					}
				}
			}
		}
		
		return items;
	}
	
	private boolean mIsFirstSizeChanged = true;
	private int mLastWidth = 0;
	/**
	 * Derives the layout from the real size. For example, if getRealPixel2 returned 234 and 6, a
	 * width of 1080 gives 1080/240 = 4 columns, an item size of 1080/4 - 6 = 264, and for a height
	 * of 1920 a cache of (1920/264 + 1) * 4 = 32 slots. The first callback only records the width;
	 * a later change of width rebuilds rows so they match the new column count.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0 && h > 0)
		{
			PLog.out("onSizeChanged");
			mItemSpace = Utils.getRealPixel2(6);
			mItemSize = Utils.getRealPixel2(234);
			mColNumber = w / (mItemSize + mItemSpace);
			mItemSize = w / mColNumber - mItemSpace;
			mCacheSize = (h / mItemSize + 1) * mColNumber;
			if(!mIsFirstSizeChanged && mLastWidth != w)
			{
				updateList();
			}
			
			mLastWidth = w;
			mIsFirstSizeChanged = false;
		}
	}
	/**
	 * Compacts the selection order after an image is deselected: every entry in
	 * MPhotoPickerPage.infos with a higher chooseIndex moves down by one. For example, with A=1,
	 * B=2, C=3, deselecting B makes C 2, lowers curPicIndex from 3 to 2 and sets B to -1. It must
	 * run while item.chooseIndex still holds its old number.
	 */
	public void scanAllImage(ImageStore.ImageInfo item){
		Log.i("wxf", "scanAllImage");
		for(int j = 0;j<MPhotoPickerPage.infos.length;j++){
			int temp = MPhotoPickerPage.infos[j].chooseIndex;
				if(temp > item.chooseIndex){
						MPhotoPickerPage.infos[j].chooseIndex = MPhotoPickerPage.infos[j].chooseIndex - 1;
				}
			}
			MPhotoPickerPage.curPicIndex--;
			item.chooseIndex = -1;
	}
	
	/**
	 * One cache slot per thumb. loaded becomes true when a loader claims the slot, before decoding
	 * finishes, and bmp is filled in after decoding.
	 */
	private class CacheImage
	{
		public ThumbInfo thumbInfo;
		public Bitmap bmp = null;
		public boolean loaded = false;
	}
	
	private ArrayList<CacheImage> mCacheImages = new ArrayList<CacheImage>();
	/**
	 * Returns the bitmap only if a loaded slot exists for this very ThumbInfo instance; otherwise
	 * it returns null and queues a new slot, and the bitmap arrives later through
	 * updateItemBitmap. A slot still waiting for decode does not match, so rebinding before decode
	 * queues another slot. When the cache is full, the oldest slot is evicted first.
	 */
	private Bitmap getItemBitmap(ThumbItem item, ThumbInfo info)
	{
		Bitmap bmp = null;
		synchronized(mCacheImages)
		{
			for(int i = 0, count = mCacheImages.size(); i < count; i++)
			{
				CacheImage cacheInfo = mCacheImages.get(i);
				if(cacheInfo.thumbInfo == info && cacheInfo.loaded)
				{
					bmp = cacheInfo.bmp;
					return bmp;
				}
			}
			if(mCacheImages.size() >= mCacheSize)
			{
				//recycle bitmaps
				CacheImage cacheInfo = mCacheImages.get(0);
				cacheInfo.bmp = null;
				mCacheImages.remove(0);
			}
			// Points the round-robin loader near the newest slots, which belong to the cells just
			// bound: with 20 slots and 12 visible cells it becomes 8, so the next pick is index 9.
			// A negative result is clamped to 0.
			mCounter = mCacheImages.size() - getItemCount();
			if(mCounter < 0)
				mCounter = 0;
			
			CacheImage cacheInfo = new CacheImage();
			cacheInfo.thumbInfo = info;
			mCacheImages.add(cacheInfo);
			startLoader();
			// The fast loader handles only images whose bytes are already present. It is started
			// only when the main loader last decoded an image without bytes, which is recorded in
			// mNeedFastLoad.
			if(info.img.bytes != null && mNeedFastLoad)
				startFastLoader();
			return bmp;
		}
	}
	
	/**
	 * Visible rows times columns, with title rows counted as rows. For example, positions 2 to 6
	 * give 5 rows; with 3 columns that is 15 cells. When the difference comes out as 0, for
	 * instance on an empty grid, it falls back to 15.
	 */
	private int getItemCount()
	{
		int s = mListView.getFirstVisiblePosition();
		int e = mListView.getLastVisiblePosition();
		int rowNumber = Math.abs(e - s + 1);
		int count = 15;
		if(rowNumber > 0)
			count = rowNumber * mColNumber;
		return count;
	}
	

	private boolean mStarted = false;
	private int mCounter = 0;
	private boolean mNeedFastLoad = false;
	/**
	 * mStarted keeps a single main loader thread; the runnable clears the flag when it exits, so
	 * the next queued slot starts a new thread.
	 */
	private void startLoader()
	{
		if(!mStarted)
		{
			new Thread(mLoadThumbRunnable).start();
			mStarted = true;
		}
	}
	
	/**
	 * Under the cache lock it stops once every slot is loaded. Otherwise it advances mCounter
	 * round-robin and takes that slot, which may already be loaded, in which case it just loops
	 * again. Decoding and the UI post happen outside the lock, so getItemBitmap on the UI thread
	 * is not blocked during a decode. On exit it calls idleProcess to allow pre-caching.
	 */
	private Runnable mLoadThumbRunnable = new Runnable()
	{
		public void run()
		{
			mIdle = false;
			while(true)
			{
				CacheImage cacheInfo = null;
				synchronized(mCacheImages)
				{
					boolean finished = true;
					for(int i = 0, count = mCacheImages.size(); i < count; i++)
					{
						cacheInfo = mCacheImages.get(i);
						if(!cacheInfo.loaded)
						{
							finished = false;
							break;
						}
					}
					
					if(finished)
					{
						break;
					}
					// Reached only when some slot is still unloaded, so the list is non-empty and
					// the modulo never divides by zero.
					mCounter = (mCounter + 1) % mCacheImages.size();
					cacheInfo = mCacheImages.get(mCounter);
				}
				
				if(!cacheInfo.loaded)
				{
					cacheInfo.loaded = true;
					
					final ThumbInfo thumbInfo = cacheInfo.thumbInfo;
					ImageStore.ImageInfo item = thumbInfo.img;
					// Records whether the slot just decoded had no bytes yet; getItemBitmap reads
					// this to decide whether to start the fast loader.
					mNeedFastLoad = false;
					if(item.bytes == null)
						mNeedFastLoad = true;
					cacheInfo.bmp = ImageStore.getThumbnail(getContext(), item);
					final Bitmap bmp = cacheInfo.bmp;
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if(!mExited)
							{
								updateItemBitmap(thumbInfo, bmp);
							}
						}
					});
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
					}
				}
				
				if(mExited)
					break;
			}
			mStarted = false;
			idleProcess();
		}
	};

	private boolean mFastLoadStarted = false;
	private void startFastLoader()
	{
		if(!mFastLoadStarted)
		{
			new Thread(mFastLoadRunnable).start();
			mFastLoadStarted = true;
		}
	}
	
	/**
	 * Runs alongside the main loader but takes, in list order, only the first unloaded slot whose
	 * image already has bytes. It stops when none is left, when the cache is empty, or on mExited,
	 * then calls idleProcess.
	 */
	private Runnable mFastLoadRunnable = new Runnable()
	{
		public void run()
		{
			mIdle = false;
			CacheImage cacheInfo = null;
			while(true)
			{
				synchronized(mCacheImages)
				{
					boolean finished = true;
					for(int i = 0, count = mCacheImages.size(); i < count; i++)
					{
						cacheInfo = mCacheImages.get(i);
						if(!cacheInfo.loaded && cacheInfo.thumbInfo.img.bytes != null)
						{
							finished = false;
							break;
						}
					}
					
					if(finished)
					{
						break;
					}
				}
				
				if(cacheInfo == null)
					break;
				
				if(!cacheInfo.loaded)
				{
					cacheInfo.loaded = true;
					
					final ThumbInfo thumbInfo = cacheInfo.thumbInfo;
					ImageStore.ImageInfo item = thumbInfo.img;
					cacheInfo.bmp = ImageStore.getThumbnail(getContext(), item);
					final Bitmap bmp = cacheInfo.bmp;
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if(!mExited)
							{
								updateItemBitmap(thumbInfo, bmp);
							}
						}
					});
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
					}
				}
				
				if(mExited)
					break;
			}
			mFastLoadStarted = false;
			idleProcess();
		}
	};
	
	/**
	 * Finds the attached row holding this ThumbInfo instance and sets the bitmap on its cell. If
	 * that row has been recycled to other data, nothing changes, and the bitmap stays in the cache
	 * for the next bind.
	 */
	private void updateItemBitmap(ThumbInfo thumbInfo, Bitmap bmp)
	{
		int count = mListView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			ListItem listItem = (ListItem)mListView.getChildAt(i);
			ListItemInfo info = listItem.getItemInfo();
			if(info != null)
			{
				int find = -1;
				for(int j = 0; j < info.thumbs.size(); j++)
				{
					if(info.thumbs.get(j) == thumbInfo)
					{
						find = j;
						break;
					}
				}
				
				if(find != -1)
				{
					ThumbItem thumbItem = listItem.getThumbItem(find);
					if(thumbItem != null)
					{
						thumbItem.setImageBitmap(bmp);
					}
					break;
				}
			}
		}
	}
	

	/**
	 * Returning false leaves key and activity-result handling to the host.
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

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data)
	{
		return false;
	}

	/**
	 * Setting mExited makes the loaders stop at their next check, and results they have already
	 * posted skip the UI update.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		mExited = true;
	}

	@Override
	public void onRestore()
	{
	}

	// indexed by Calendar.DAY_OF_WEEK, which starts at 1 for Sunday
	private static final String[] WEEKS = {"周一","周日","周一","周二","周三","周四","周五","周六"};
	/**
	 * Indexed by the day difference computed in the row builders: 0 for today and 1 for yesterday.
	 */
	private static final String[] DAYS = {"今天","昨天"};
	
	/**
	 * One adapter row: either a day title, with an empty thumbs list, or an icon row whose thumbs
	 * fill the cells from the left.
	 */
	static class ListItemInfo
	{
		public static final int TYPE_ICON = 1;
		public static final int TYPE_TITLE = 2;
		
		public ArrayList<ThumbInfo> thumbs = new ArrayList<ThumbInfo>();
		public String title;
		public String title2;
		public String number;
		public int type = TYPE_ICON;
	}
	
	/**
	 * The identity of this wrapper is the key for getItemBitmap and updateItemBitmap. Rebuilding
	 * rows creates new wrappers, so bitmaps cached for the old wrappers no longer match.
	 */
	class ThumbInfo
	{
		public ImageStore.ImageInfo img;
	}
	
	/**
	 * One adapter item per ListItemInfo. getItem and getItemId return constants, since rows are
	 * bound straight from mListItemInfos by position.
	 */
	class ImageAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return mListItemInfos.size();
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new ListItem(getContext());
			}
			ListItem item = (ListItem)convertView;
			item.showSelAllBtn(mMode == MODE_CHOOSE);
			item.setItemInfo(mListItemInfos.get(position));
			if(position == 0)
			{
				item.hideLine();
			}
			return convertView;
		}
	}
	
	/**
	 * A single recycled view that acts either as a title bar or as an icon row. Both sub-layouts
	 * are built once, and setItemInfo hides the one not needed.
	 */
	private class ListItem extends RelativeLayout
	{
		private LinearLayout mIconGroup;
		private RelativeLayout mTitleBar;
		private TextView mTxTitle;
		private TextView mTxNumber;
		private TextView mTxTitle1;
		private IconButton mSelAllBtn;
		
		public ListItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initialize(context);
		}
		
		public ListItem(Context context)
		{
			super(context);
			initialize(context);
		}
		
		public ListItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		private ThumbItem[] mThumbItems;
		public void initialize(Context context)
		{
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = Utils.getRealPixel(mItemSpace);
				mIconGroup = new LinearLayout(context);
				addView(mIconGroup, params);
			}
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = Utils.getRealPixel2(40);
				params.bottomMargin = Utils.getRealPixel2(20);
				mTitleBar = new RelativeLayout(context);
				addView(mTitleBar, params);
			}
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.bottomMargin = Utils.getRealPixel2(20);
				params.leftMargin = Utils.getRealPixel2(20);
				mTxTitle = new TextView(context);
				mTitleBar.addView(mTxTitle, params);
				mTxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				mTxTitle.setTextColor(0xff888888);
				mTxTitle.setId(R.id.mimagepage_titletext_id);
			}
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, mTxTitle.getId());
				params.leftMargin= Utils.getRealPixel2(5);
				params.bottomMargin = Utils.getRealPixel2(10);
				mTxTitle1 = new TextView(context);
				mTitleBar.addView(mTxTitle1, params);
				mTxTitle1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				mTxTitle1.setTextColor(0xff888888);
			}
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = Utils.getRealPixel(5);
				params.bottomMargin = Utils.getRealPixel(10);
				mTxNumber = new TextView(context);
				mTitleBar.addView(mTxNumber, params);
				mTxNumber.setTextSize(14);
				mTxNumber.setTextColor(0xff797980);
			}
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						Utils.getRealPixel(50));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = Utils.getRealPixel(5);
				params.bottomMargin = Utils.getRealPixel(10);
				mSelAllBtn = new IconButton(context);
				mSelAllBtn.setButtonImage(R.drawable.main_sel_all_normal, R.drawable.main_sel_all_hover);
				mTitleBar.addView(mSelAllBtn, params);
				mSelAllBtn.setOnClickListener(mOnClickListener);
				mSelAllBtn.setVisibility(View.GONE);
			}
			
			addThumbItems(context);
		}
		
		/**
		 * Select-all for one day, in two passes. The first finds this title row and scans the icon
		 * rows up to the next title; any unselected image makes the target state "selected",
		 * otherwise it becomes "deselected". The second applies that state to the same rows. For
		 * example, with 4 of 5 images selected, one click selects all 5 and the next clears them.
		 * The listener then gets null to signal a bulk change.
		 */
		private OnClickListener mOnClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean selected = false;
				for(int cursor = 0, size = mListItemInfos.size(); cursor < size; cursor++)
				{
					ListItemInfo info = mListItemInfos.get(cursor);
					if(info == mItemInfo)
					{
						for(int k = cursor + 1; k < size; k++)
						{
							info = mListItemInfos.get(k);
							if(info.type == ListItemInfo.TYPE_TITLE)
							{
								break;
							}
							
							// Once one unselected image is found, the remaining rows need no scan.
							if(selected)
								break;
							
							for(int j = 0, size2 = info.thumbs.size(); j < size2; j++)
							{
								ThumbInfo thumbInfo = info.thumbs.get(j);
								if(!thumbInfo.img.selected)
								{
									selected = true;
									break;
								}
							}
						}
						break;
					}
				}
				
				for(int i = 0, size = mListItemInfos.size(); i < size; i++)
				{
					ListItemInfo info = mListItemInfos.get(i);
					if(info == mItemInfo)
					{
						for(int k = i + 1; k < size; k++)
						{
							info = mListItemInfos.get(k);
							if(info.type == ListItemInfo.TYPE_TITLE)
							{
								break;
							}
							
							for(int j = 0, size2 = info.thumbs.size(); j < size2; j++)
							{
								ThumbInfo thumbInfo = info.thumbs.get(j);
								thumbInfo.img.selected = selected;
							}
						}
						break;
					}
				}

				if(mOnImageSelectListener != null)
				{
					mOnImageSelectListener.onSelected(null);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		};
		
		private boolean mIsLongClick = false;
		/**
		 * Tells the listener, marks the pressed cell selected and checked, and sets mIsLongClick.
		 * Returning false leaves the long press unconsumed, so the click that follows on release
		 * also arrives, and mOnItemClickListener swallows it once.
		 */
		private OnLongClickListener mOnLongClickListener = new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if(mOnItemLongClickListener != null)
				{
					mOnItemLongClickListener.onLongClick(v);
				}
				
				for(int i = 0; i < mThumbItems.length; i++)
				{
					if(mThumbItems[i] == v)
					{
						ThumbInfo item = mItemInfo.thumbs.get(i);
						item.img.selected = true;
						mThumbItems[i].setChecked(true);
						break;
					}
				}
				
				mIsLongClick = true;
				
				return false;
			}
		};
		
		/**
		 * Dispatches by the view that was clicked: a whole ThumbItem (when mode is true), its
		 * number badge, or its image. Each path first offers the image to
		 * mOnPreChooseImageListener, which can veto by returning true.
		 */
		private OnClickListener mOnItemClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				if(mIsLongClick)
				{
					mIsLongClick = false;
				}
				else
				{
					if(mItemInfo != null)
					{
						for(int i = 0; i < mThumbItems.length; i++)
						{
							if(mThumbItems[i] == v)
							{
								ThumbInfo item = mItemInfo.thumbs.get(i);
								boolean handled = false;
								if(mOnPreChooseImageListener != null)
								{
									handled = mOnPreChooseImageListener.onPreChoose(new ImageStore.ImageInfo[]{item.img});
								}
								
								if(!handled)
								{
									item.img.selected = !item.img.selected;
									mThumbItems[i].setChecked(item.img.selected,item.img);
									if(mOnImageSelectListener != null)
									{
										mOnImageSelectListener.onSelected(new ImageStore.ImageInfo[]{item.img});
									}
								}
								break;
							}
							else if(mThumbItems[i].mIvSelected == v){
								ThumbInfo item = mItemInfo.thumbs.get(i);
								 if(item.img.isAllowEdit){
									 if(MPhotoPickerPage.IsLimitSize &&  Utils.IsLargePicture(item.img.image)){
										 DialogUtils.showToast(getContext(), "图片比例小于16:9会更美", Toast.LENGTH_SHORT, 1);
										break;
									 }
									 boolean handled = false;
										if(mOnPreChooseImageListener != null)
										{
											handled = mOnPreChooseImageListener.onPreChoose(new ImageStore.ImageInfo[]{item.img});
										}
										if(!handled)
										{
											isAllowRefresh = true;
											item.img.selected = !item.img.selected;
											if(item.img.selected){
												MPhotoPickerPage.curPicIndex = MPhotoPickerPage.curPicIndex + 1;
												item.img.chooseIndex = MPhotoPickerPage.curPicIndex;
											}else{
												scanAllImage( item.img);
											}
											mThumbItems[i].setChecked(item.img.selected,item.img);
											if(mOnImageSelectListener != null)
											{
												mOnImageSelectListener.onSelected(new ImageStore.ImageInfo[]{item.img});
											}
										}
										break;
								 }
							
							}else if(mThumbItems[i].mImage == v){
									ThumbInfo item = mItemInfo.thumbs.get(i);
									boolean handled = false;
									if(mOnPreChooseImageListener != null)
									{
										handled = mOnPreChooseImageListener.onPreChoose(new ImageStore.ImageInfo[]{item.img});
									}
									if(!handled)
									{	ArrayList<Integer> list = new ArrayList<Integer>();
										ArrayList<Integer> listall = new ArrayList<Integer>();
										for(int j = 0;j<MPhotoPickerPage.infos.length;j++){
											if(MPhotoPickerPage.infos[j].selected){
												listall.add(j);
											}
										}
										for(int j = 0;j<imgInfos.length;j++){
											if(imgInfos[j].selected){
												list.add(j);
											}
										}
										final MImageBrowserNoTitle imageBrowser = new MImageBrowserNoTitle(getContext());
										imageBrowser.callMethod("dofinish",
												new OnClickListener()
										{
											public void onClick(View v)
											{
												AppContext.close(imageBrowser);
												if(mOnFinishListener != null)
												{
													mOnFinishListener.onFinish();
												}
											}
										});
										imageBrowser.setImagessinglepreview(MPhotoPickerPage.infos,imgInfos,item.img.index,list,listall,true);
                                        AppContext.popup(imageBrowser);
									}
									break;
							
							}
						}
					}
				}
			}
		};
		
		public void hideLine(){
			
		}

		public ListItemInfo getItemInfo()
		{
			return mItemInfo;
		}
		
		/**
		 * The select-all button and the image count share the right edge of the title bar, so
		 * exactly one of them is visible.
		 */
		public void showSelAllBtn(boolean bShow)
		{
			mSelAllBtn.setVisibility(bShow ? View.VISIBLE : View.GONE);
			mTxNumber.setVisibility(!bShow ? View.VISIBLE : View.GONE);
		}

		/**
		 * Creates mColNumber cells of equal weight, with a left margin on every cell after the
		 * first and one extra pixel on the last. Click handlers are attached to the whole cell or
		 * to its badge and image, depending on mode.
		 */
		private void addThumbItems(Context context)
		{
			mThumbItems = new ThumbItem[mColNumber];
			for(int i = 0; i < mThumbItems.length; i++)
			{
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(mItemSize, mItemSize);
				lparams.weight = 1;
				if(i != 0)
					lparams.leftMargin = Utils.getRealPixel2(mItemSpace);
				if(i == mThumbItems.length - 1)
					lparams.leftMargin = Utils.getRealPixel2(mItemSpace) + 1;
				ThumbItem item = new ThumbItem(context);
				mIconGroup.addView(item, lparams);
				if(mode){
					item.setOnClickListener(mOnItemClickListener);
				}else{
					item.mIvSelected.setOnClickListener(mOnItemClickListener);
					item.mImage.setOnClickListener(mOnItemClickListener);
				}
				mThumbItems[i] = item;
			}
		}
		
		private ListItemInfo mItemInfo;
		/**
		 * Rebuilds the cells when the column count has changed since this view was made, for
		 * example after onSizeChanged. For icon rows it requests each bitmap, which may be null
		 * until decoded, and restores the check state from ImageInfo. Unused cells become
		 * INVISIBLE rather than GONE, so a partial row keeps its cell widths and stays
		 * left-aligned.
		 */
		public void setItemInfo(ListItemInfo info)
		{
			if(mThumbItems.length != mColNumber)
			{
				mIconGroup.removeAllViews();
				addThumbItems(getContext());
			}
			
			mItemInfo = info;
			if(info.type == ListItemInfo.TYPE_ICON)
			{
				mTitleBar.setVisibility(View.GONE);
				mIconGroup.setVisibility(View.VISIBLE);
				for(int i = 0; i < mThumbItems.length; i++)
				{
					ThumbItem item = mThumbItems[i];
					if(i < info.thumbs.size())
					{
						final ThumbInfo thumbInfo = info.thumbs.get(i);
						item.setImageBitmap(getItemBitmap(item, thumbInfo));
						item.setChecked(thumbInfo.img.selected,thumbInfo.img);
						item.showVideoIcon(thumbInfo.img.isVideo);
						item.setVisibility(View.VISIBLE);
					}
					else
					{
						item.setVisibility(View.INVISIBLE);
					}
				}
			}
			else if(info.type == ListItemInfo.TYPE_TITLE)
			{
				mTitleBar.setVisibility(View.VISIBLE);
				mIconGroup.setVisibility(View.GONE);
				mTxTitle.setText(info.title);
				mTxNumber.setText(info.number + "张");
				if(info.title2 != null)
					mTxTitle1.setText(info.title2);
			}
		}
		
		/**
		 * Returns null for an out-of-range index, so callers can pass any position found in a
		 * row's thumb list.
		 */
		public ThumbItem getThumbItem(int index)
		{
			if(index < 0 || index >= mThumbItems.length)
				return null;
			return mThumbItems[index];
		}
	}
	
	/**
	 * One-shot flag set by a badge click. The next setChecked that sees it clears it first and
	 * then redraws every visible badge whose chooseIndex is at least the changed image's, so its
	 * own nested setChecked calls do not repeat the sweep.
	 */
	boolean isAllowRefresh = false;
	private class ThumbItem extends RelativeLayout
	{
		private ImageView mImage;
		private ImageView mChooseShade;
		private TextView mIvSelected;
		private ImageView mVideoIcon;
		
		/**
		 * When show is false, the video overlay is cleared; when it is true, whatever image the
		 * overlay already holds is left as it is.
		 */
		public void showVideoIcon(boolean show)
		{
			if(!show)
			{
				mVideoIcon.setImageBitmap(null);
			}
		}
		
		public ThumbItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initialize(context);
		}
		
		public ThumbItem(Context context)
		{
			super(context);
			initialize(context);
		}
		
		public ThumbItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		/**
		 * Layers from bottom to top: a grey background, the center-cropped thumbnail, the video
		 * overlay, a hidden choose shade and the number badge at the top right.
		 */
		public void initialize(Context context)
		{
			setBackgroundColor(0xffe7e7e7);
			{
				RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mImage = new ImageView(context);
				mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(mImage, params);
			}
			
			{
				RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mVideoIcon = new ImageView(context);
				mVideoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(mVideoIcon, params);
			}
			
			{
				RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mChooseShade = new ImageView(context);
				addView(mChooseShade, params);
				mChooseShade.setImageResource(R.drawable.main_choose_shade);
				mChooseShade.setVisibility(View.GONE);
			}
			
			{
				RelativeLayout.LayoutParams params 
							= new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = Utils.getRealPixel2(1);
				params.rightMargin = Utils.getRealPixel2(1);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mIvSelected =new TextView(context);
				mIvSelected.setGravity(Gravity.CENTER);
				mIvSelected.setTextColor(0xffffffff);
				mIvSelected.setPadding(
						Utils.getRealPixel2(8), 
						Utils.getRealPixel2(8), 
						Utils.getRealPixel2(8), 
						Utils.getRealPixel2(8));
				addView(mIvSelected, params);
				if(mode){
					mIvSelected.setVisibility(View.INVISIBLE);
				}
				mIvSelected.setBackgroundResource(R.drawable.pic_uncheck);
			}
		}
		
		public void setImageBitmap(Bitmap bmp)
		{
			mImage.setImageBitmap(bmp);
		}
		
		public void setChecked(boolean checked)
		{
			setChecked(checked, null);
		}
		
		/**
		 * The badge drawable follows checked. The text is the image's chooseIndex only when it is
		 * checked and an ImageInfo is given, and blank otherwise.
		 */
		public void setChecked(boolean checked, ImageStore.ImageInfo item)
		{	
				mIvSelected.setBackgroundResource(checked ? R.drawable.pic_checked : R.drawable.pic_uncheck);
			if(item != null){
				mIvSelected.setText( checked ? ""+item.chooseIndex : "");
			}
			else{
				mIvSelected.setText("");
			}
			if(MImagePage.this.isAllowRefresh){
				isAllowRefresh = false;
				int count = mListView.getChildCount();
				for(int i = 0; i < count; i++)
				{
					ListItem listItem = (ListItem)mListView.getChildAt(i);
					ListItemInfo info = listItem.getItemInfo();
					if(info != null)
					{
						int find = -1;
						for(int j = 0; j < info.thumbs.size(); j++)
						{
							if(info.thumbs.get(j).img.chooseIndex >= item.chooseIndex)
							{
								find = j;
								ThumbItem thumbItem = listItem.getThumbItem(find);
								if(thumbItem != null)
								{
									thumbItem.setChecked(info.thumbs.get(j).img.selected,info.thumbs.get(j).img);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posting this to mHandler after setting msg updates the dialog text on the UI thread; it does
	 * nothing while msg or the dialog is null.
	 */
	private class ProgressRunnable implements Runnable
	{
		public String msg;
		
		public void run()
		{
			if(msg != null && mProgressDialog != null)
			{
				mProgressDialog.setMessage(msg);
			}
		}
	}
	
	public static interface OnFinishListener
	{
		public void onFinish();
	}
	public static interface OnImageSelectListener
	{
		public void onSelected(ImageStore.ImageInfo[] imgs);
	}
	
	public static interface OnPreChooseImageListener
	{
		/**
		 * called before choose image, return true to cancel choose
		 */
		public boolean onPreChoose(ImageStore.ImageInfo[] imgs);
	}
	
	public static interface OnItemLongClickListener
	{
		public void onLongClick(View v);
	}
	
	public static interface OnGetImageSizeListener
	{
		public void onGetImageSize(int totalSize);
	}
	
	/**
	 * Snapshot of the last visible row taken in idleProcess; the pre-cache pass starts from it.
	 */
	private int mLastVisiblePosition = 0;
	private boolean mIsScrolling = false;
	private boolean mIdle = false;

	/**
	 * Runs only when neither loader thread is active, the page is open and the list is not
	 * scrolling. The scroll listener and both loaders call it when they finish, and it marks the
	 * page idle before starting the cache thread.
	 */
	private void idleProcess()
	{
		if(!mStarted && !mFastLoadStarted && !mExited && !mIsScrolling)
		{
			mIdle = true;
			mLastVisiblePosition = mListView.getLastVisiblePosition();
			startCacheProc();
		}
	}
	
	private boolean mCachedAll = false;
	private boolean mCacheStarted = false;
	/**
	 * Starts one cache thread at a time. Once a full pass has set mCachedAll, later idle periods
	 * start no further passes.
	 */
	private void startCacheProc()
	{
		if(!mCacheStarted && !mCachedAll)
		{
			new Thread(mLoadCacheRunnable).start();
			mCacheStarted = true;
		}
	}
	
	/**
	 * Walks the rows once, starting at the last visible row and wrapping around; for example, with
	 * 10 rows from row 6 it visits 6 to 9, then 0 to 5, and then sets mCachedAll. For each image
	 * without bytes it calls ImageStore.makeCacheBitmap. A scroll or exit ends the pass early, and
	 * the next idle period starts again from the new position.
	 */
	private Runnable mLoadCacheRunnable = new Runnable()
	{
		public void run()
		{
			int index = mLastVisiblePosition;
			int count = 0;
			while(true)
			{
				if(index >= 0 && index < mListItemInfos.size())
				{
					ListItemInfo itemInfo = mListItemInfos.get(index);
					for(int i = 0; i < itemInfo.thumbs.size(); i++)
					{
						ThumbInfo iconInfo = itemInfo.thumbs.get(i);
						if(iconInfo.img.bytes == null)
						{
							ImageStore.makeCacheBitmap(getContext(), iconInfo.img);
						}
						if(mExited || !mIdle)
						{
							break;
						}
					}
				}
				
				if(++count >= mListItemInfos.size())
				{
					mCachedAll = true;
					break;
				}
				index = (index + 1) % mListItemInfos.size();
				
				if(mExited || !mIdle)
				{
					break;
				}

				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
				}
			}
			mCacheStarted = false;
		}
	};

}

/*
 * Shows photo groups as rows in a one-column GridView, where each row has up to three stacked
 * thumbnails, a title and an image count. A subclass supplies the groups through loadGroupsProc,
 * which load() runs on a worker thread before swapping the list in on the main looper. Binding a
 * row asks getItemBitmap for thumbnails from a cache of at most 16 groups. A cache miss starts a
 * loader thread, and sometimes a second fast loader, and both post decoded bitmaps back through
 * mHandler to whichever visible row shows that group. When scrolling stops and neither loader
 * runs, idleProcess starts a third thread that pre-caches images for every group. close() sets
 * mExited, which ends these loops and drops pending updates.
 */
package com.gardenix.common.photopicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public abstract class GroupItemView extends RelativeLayout {
	private ProgressDialog mProgressDialog;
	private ImageAdapter mAdapter;
	private OnItemClickListener mItemClickListener;
	private GridView mListView;
	/**
	 * Set only by close(); every loader loop and posted update checks it, so nothing touches the
	 * views afterwards.
	 */
	private boolean mExited = false;
	/**
	 * Largest number of CacheImage entries; getItemBitmap evicts the oldest once this is reached.
	 */
	private int mCacheSize = 16;
	/**
	 * Raised on every scroll state change and cleared only when the list comes to rest;
	 * idleProcess refuses to run while it is set.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Set by idleProcess and cleared by scrolling or by either loader starting; the cache thread
	 * stops as soon as it sees false.
	 */
	private boolean mIdle = false;
	/**
	 * Replaced in initialize by scaled 350 minus scaled 20, and used by getItemCount to estimate
	 * rows per screen.
	 */
	private int mItemSize = 350;
	private int mFirstItemIndex = -1;
	private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupItemView.GroupInfo>();
	/**
	 * Shared by every ListItem, which registers it in its own initialize, so the cast to ListItem
	 * holds for all clicks it receives.
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				ListItem item = (ListItem)v;
				GroupInfo info = item.getItemInfo();
				if (info != null) {
					mItemClickListener.onItemClick(info);
				}
			}
		}
	};
	
	/**
	 * Rows reach their data through ListItem.getItemInfo rather than getItem, so getItem and
	 * getItemId return fixed values.
	 */
	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mGroupInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound with setItemInfo, which also re-requests their bitmaps
			// from the cache.
			if (convertView == null) {
				convertView = new ListItem(getContext());
			}
			
			ListItem item = (ListItem)convertView;
			item.setItemInfo(mGroupInfos.get(position));
			return convertView;
		}
	}
	
	private class ListItem extends RelativeLayout {
		private TextView icon;
		private RelativeLayout mIconHolder;
		private LinearLayout mTitleBar;
		private ImageView[] mIcons = new ImageView[3];
		private TextView mTxTitle;
		private TextView mTxNumber;
		private GroupInfo mItemInfo;

		public ListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public ListItem(Context context) {
			super(context);
			initialize(context);
		}

		public ListItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		public void initialize(Context context) {
			setOnClickListener(mOnItemClickListener);
			
			LinearLayout.LayoutParams	cparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER_VERTICAL);
			addView(container, cparams);
			
			LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
			params.leftMargin = Utils.getRealPixel2(18);
			params.topMargin = Utils.getRealPixel2(10);
			// The inflated layout must have ImageView children at positions 0 to 2, or the casts
			// below fail.
			mIconHolder = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.photo_book, null);
			container.addView(mIconHolder, params);
			mIconHolder.setId(1);
			
			// The layout stacks its images bottom-up, so store them in reverse order
			ImageView imgv;
			for (int i = 0; i < 3; i++) {
				imgv = (ImageView)mIconHolder.getChildAt(i);
				imgv.setScaleType(ScaleType.CENTER_CROP);
				// Slot i of mIcons matches bitmap slot i of the group's cache entry, so a group's
				// first image goes to the last child.
				mIcons[2-i] = imgv;
			}

			// Zero width with weight 1 lets the title column fill whatever space the icon holder
			// and trailing icon leave.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params1.leftMargin = Utils.getRealPixel2(32);
			mTitleBar = new LinearLayout(context);
			mTitleBar.setOrientation(LinearLayout.VERTICAL);
			mTitleBar.setGravity(Gravity.LEFT);
			container.addView(mTitleBar, params1);
			
			LinearLayout.LayoutParams	params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTxTitle = new TextView(context);
			mTitleBar.addView(mTxTitle, params2);
			mTxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			TextPaint tp = mTxTitle.getPaint();
			tp.setFakeBoldText(true);
			mTxTitle.setTextColor(0xff000000);
			mTxTitle.setId(1);
			
			LinearLayout.LayoutParams	params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTxNumber = new TextView(context);
			mTitleBar.addView(mTxNumber, params3);
			mTxNumber.setTextColor(0xff000000);
			mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mTxNumber.setText("0");
			mTxNumber.setId(2);
			
			LinearLayout.LayoutParams	params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params4.rightMargin = Utils.getRealPixel2(30);
			icon = new TextView(context);
			// This TextView has no text and serves only to show the background drawable at the end
			// of the row.
			icon.setBackgroundResource(R.drawable.icon_rush);
			container.addView(icon, params4);
		}
		
		public GroupInfo getItemInfo() {
			return mItemInfo;
		}
		
		/**
		 * Out-of-range indexes are ignored; loaders post cache slots 0 to 3, so slot 3 of the
		 * four-slot cache never reaches a view.
		 */
		public void setImageBitmap(Bitmap bmp, int index) {
			if (index >= 0 && index < mIcons.length) {
				if (mItemInfo != null && mItemInfo.imgs.size() == 2) {
					mIcons[index].setImageBitmap(bmp);
				} else {
					mIcons[index].setImageBitmap(bmp);
				}
			}
		}
		
		public void setItemInfo(GroupInfo info) {
			// A null info leaves the row showing its previous group.
			if (info != null) {
				mItemInfo = info;
				// Byte length uses the platform default charset (UTF-8 on Android), so a 10-letter
				// ASCII name of 10 bytes stays whole, while 10 three-byte characters (30 bytes)
				// become their first 8 plus "...".
				if(info.name != null && info.name.getBytes().length > 16 && info.name.length() > 8){
					mTxTitle.setText(info.name.substring(0, 8)+"...");
				}else{
					mTxTitle.setText(info.name);
				}
				mTxNumber.setText(info.imgs.size()+"");
				// One name, matched ignoring case, gets its own colours and a prefixed count; the
				// else branch resets colours because recycled rows keep those of their last group.
				if(info.name!=null&&info.name.equalsIgnoreCase("EZShare")){
					mTxTitle.setTextColor(0xffc90000);
					mTxNumber.setTextColor(0xffd3b172);
					mTxNumber.setText("(已导入"+info.imgs.size()+")");
				}else{
					mTxTitle.setTextColor(0xff000000);
					mTxNumber.setTextColor(0xff000000);
				}
				// All three slots are shown again before hiding extras, so a reused row never
				// keeps slots hidden by an earlier group; a size of 0 falls to default and keeps
				// all three.
				mIcons[0].setVisibility(View.VISIBLE);
				mIcons[1].setVisibility(View.VISIBLE);
				mIcons[2].setVisibility(View.VISIBLE);
				int size = info.imgs.size();
				switch (size) {
				case 2:
					mIcons[2].setVisibility(View.GONE);
					break;
				case 1:
					mIcons[2].setVisibility(View.GONE);
					mIcons[1].setVisibility(View.GONE);
					break;
				case 3:
				default:
					break;				
				}
				// On a group's first bind getItemBitmap returns null and creates the cache entry;
				// images arrive later through updateItemBitmap.
				for (int i = 0; i < mIcons.length; i++) {
					Bitmap bmp = getItemBitmap(info, i);
					setImageBitmap(bmp, i);
				}
			}
		}
	}

	
	public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public GroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GroupItemView(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
		mAdapter = new ImageAdapter();
		setBackgroundColor(0xffffffff);
		// The row height estimate that getItemCount divides the screen height by.
		mItemSize = Utils.getRealPixel2(350)-Utils.getRealPixel2(20);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, 6);
		mListView = new GridView(context);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setNumColumns(1);
		mListView.setColumnWidth(Utils.getRealPixel2(140));
		mListView.setVerticalSpacing(Utils.getRealPixel2(30));
		// A zero hint tells the list not to use a solid colour while scrolling, so the white
		// background shows through.
		mListView.setCacheColorHint(0);
		addView(mListView, params);
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change ends idle mode at once, which makes a running cache thread quit
				// at its next check.
				mIsScrolling = true;
				mIdle = false;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					mFirstItemIndex = mListView.getFirstVisiblePosition();
					if (mFirstItemIndex >= 0 && mFirstItemIndex < mGroupInfos.size()) {
						GroupInfo info = mGroupInfos.get(mFirstItemIndex);
						int count = mListView.getChildCount();
						for (int i = 0; i < count; i++) {
							ListItem listItem = (ListItem)mListView.getChildAt(i);
							if (listItem.getItemInfo() == info) {
								// Treat a mostly scrolled-out first item as the next one
								if (listItem.getTop() < -(listItem.getHeight() * 0.4) && mFirstItemIndex < mGroupInfos.size() - 1) {
									// With a row height of 200 the limit is -80, so a first row
									// whose top is at -90 counts as the next index.
									mFirstItemIndex += 1;
								}
								break;
							}
						}
					}
					// Only when the list rests is scrolling cleared, letting idleProcess decide
					// whether to start caching.
					mIsScrolling = false;
					idleProcess();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}
	/**
	 * loadGroupsProc runs off the main thread; its result is applied on the main looper, so the
	 * adapter only changes on the UI thread.
	 */
	public void load() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<GroupInfo> items = loadGroupsProc();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A result that arrives after close() is discarded.
						if (mExited)
							return;
						// A null result keeps the current list.
						if (items != null) {
							mGroupInfos = items;
							mFirstItemIndex = 0;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
	
	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	/**
	 * Threads already running are not stopped here; each one leaves its loop at its next check of
	 * mExited.
	 */
	public void close() {
		mExited = true;
	}




	/**
	 * Holds up to four thumbnails for one group; loaded marks that a loader has claimed the entry,
	 * not that its bitmaps are ready.
	 */
	private class CacheImage {
		public GroupInfo info;
		public Bitmap[] bmps = new Bitmap[4];
		public boolean loaded = false;
	}
	
	/**
	 * The list also serves as the lock for every scan and change made by the loaders and
	 * getItemBitmap.
	 */
	ArrayList<CacheImage> mCacheImages = new ArrayList<GroupItemView.CacheImage>();
	/**
	 * Bound to the looper of the thread that builds this view; posted bitmap updates run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Guards startLoader so that only one main loader thread is started at a time.
	 */
	private boolean mStarted = false;
	/**
	 * Round-robin cursor for the main loader, reset by getItemBitmap whenever it adds an entry.
	 */
	private int mCounter = 0;
	/**
	 * Written by the main loader for each image it reads, then read by getItemBitmap to decide
	 * whether to start the fast loader.
	 */
	private boolean mNeedFastLoad = false;
	// Cycles through the cached groups and loads the thumbnails of those not yet loaded
	private Runnable mLoadThumbRunnable = new Runnable() {
		@Override
		public void run() {
			mIdle = false;
			do {
				CacheImage img;
				synchronized (mCacheImages) {
					// The loop ends once no entry is unloaded; otherwise the cursor moves on even
					// if it lands on a loaded entry, which just costs an empty pass.
					boolean finished = true;
					int count = mCacheImages.size();
					for (int j = 0; j < count; j++) {
						img = mCacheImages.get(j);
						if (!img.loaded) {
							finished = false;
							break;
						}
					}
					if (finished)
						break;
					// With 5 entries and the cursor at 4, the next pick is (4+1)%5 = 0.
					mCounter = (mCounter + 1) % mCacheImages.size();
					img = mCacheImages.get(mCounter);
				}
				
				if (!img.loaded) {
					// Marking the entry before decoding stops the fast loader from claiming it
					// too.
					img.loaded = true;
					int counter = 0;
					final GroupInfo info = img.info;
					if (info != null && info.imgs.size() > 0) {
						final int imgSize = info.imgs.size();
						ImageInfo imageInfo;
						for (int i = 0; i < img.bmps.length; i++) {
							// The modulo wraps short groups: a group of 2 images fills slots 0 to
							// 3 with images 0, 1, 0, 1.
							imageInfo = info.imgs.get(counter % imgSize);
							counter++;
							if(imageInfo.bytes==null){
								mNeedFastLoad = true;
							}else{
								mNeedFastLoad = false;
							}
							// Decoding happens on this worker thread; only the view update is
							// posted to mHandler.
							img.bmps[i] = ImageStore.getThumbnail(getContext(), imageInfo);
							final int index = i;
							final Bitmap bmp = img.bmps[i];
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mExited)
										return;
									updateItemBitmap(info, bmp, index);
								}
							});
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			} while (!mExited);
			
			// Clearing the flag lets a later cache miss start a new loader, after which idle
			// caching may begin.
			mStarted = false;
			idleProcess();
		}
	};
	private boolean mFastLoadStarted = false;
	// Loads groups whose first image already has its bytes available
	private Runnable mFastLoadRunnable = new Runnable() {
		@Override
		public void run() {
			mIdle = false;
			// Kept across iterations, so after a scan that finds nothing it holds the last entry
			// scanned.
			CacheImage img = null;
			ImageInfo imgInfo = null;
			do {
				
				synchronized (mCacheImages) {
					boolean finished = true;
					int count = mCacheImages.size();
					for (int j = 0; j < count; j++) {
						img = mCacheImages.get(j);
						imgInfo = null;
						if(img.info!=null&&img.info.imgs.size()>0){
							imgInfo = img.info.imgs.get(0);
						}
						// Only unloaded groups whose first image already has bytes qualify for the
						// fast path.
						if (!img.loaded&&imgInfo!=null&& imgInfo.bytes!=null) {
							finished = false;
							break;
						}
					}
					if (finished)
						break;
					
				}
				if (img == null)
					break;
				if (!img.loaded) {
					img.loaded = true;
					final GroupInfo info = img.info;
					for (int i = 0; i < img.bmps.length; i++) {
						// Unlike the main loader, images do not wrap: a group of 2 fills only
						// slots 0 and 1.
						if(i<info.imgs.size()){
							img.bmps[i] = ImageStore.getThumbnail(getContext(), info.imgs.get(i));
							final int index = i;
							final Bitmap bmp = img.bmps[i];
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mExited)
										return;
									updateItemBitmap(info, bmp, index);
								}
							});
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
							}	
						}
				
					}
				}
			} while (!mExited);
			
			mFastLoadStarted = false;
			idleProcess();
		}
	};
	/**
	 * Returns the cached bitmap for this group and slot, or null while it is still loading or when
	 * the group was just added.
	 */
	private Bitmap getItemBitmap(GroupInfo info, int index) {
		Bitmap ret = null;
		synchronized(mCacheImages) {
			final int count = mCacheImages.size();
			for (int i = 0; i < count; i++) {
				CacheImage cache = mCacheImages.get(i);
				// Groups are matched by identity, so a reloaded list with new GroupInfo objects
				// gets new entries.
				if (cache.info == info) {
					if (index >= 0 && index < cache.bmps.length && cache.bmps[index] != null)
						ret = cache.bmps[index];
					return ret;
				}
			}
			
			CacheImage cache;
			PLog.out("getItemBitmap");
			// When the cache is full, the entry at index 0 (the oldest) has its bitmap references
			// cleared and is removed.
			if (mCacheImages.size() >= mCacheSize) {
				int remove = 0;
				cache = mCacheImages.get(remove);
				for (int i = 0; i < cache.bmps.length; i++) {
					cache.bmps[i] = null;
				}
				mCacheImages.remove(remove);
			}
			// With 10 entries and 5 rows per screen the cursor becomes 5; the new entry goes to
			// index 10 and the loader's next pick is 6.
			mCounter = mCacheImages.size() - getItemCount();
			if (mCounter < 0)
				mCounter = 0;
			cache = new CacheImage();
			cache.info = info;
			mCacheImages.add(cache);
			startLoader();
			// The fast loader starts only if the main loader's last image had no bytes and this
			// group's first image does.
			if(mNeedFastLoad&&info!=null&&info.imgs.size()>0&&info.imgs.get(0).bytes!=null){
				startFastLoader();
			}
		}
		return ret;
	}
	
	private int getItemCount() {
		// Integer division gives whole rows; a screen height of 1920 with mItemSize 330 gives 5.
		int rowNumber = Utils.getScreenH() / mItemSize;
		return rowNumber;
	}
	
	private void startLoader() {
		if (!mStarted) {
			new Thread(mLoadThumbRunnable).start();
			mStarted = true;
		}
	}
	
	/**
	 * Only a visible row showing the same group is updated; if it has scrolled away, the bitmap
	 * stays cached for its next bind.
	 */
	private void updateItemBitmap(GroupInfo itemInfo, Bitmap bmp, int index) {
		int count = mListView.getChildCount();
		for (int i = 0; i < count; i++) {
			ListItem listItem = (ListItem)mListView.getChildAt(i);
			if (listItem.getItemInfo() == itemInfo) {
				listItem.setImageBitmap(bmp, index);
				break;
			}
		}
	}
	
	private void startFastLoader() {
		if (!mFastLoadStarted) {
			new Thread(mFastLoadRunnable).start();
			mFastLoadStarted = true;
		}
	}
	/**
	 * Caching starts only when neither loader runs, the view is open and the list is still; the
	 * last visible row becomes its starting point.
	 */
	private void idleProcess() {
		if (!mStarted && !mFastLoadStarted && !mExited && !mIsScrolling) {
			mIdle = true;
			mLastVisiblePosition = mListView.getLastVisiblePosition();
			startCacheProc();
		}
	}
	
	private int mLastVisiblePosition = 0;
	/**
	 * Nothing here resets it, so once a full caching pass finishes, no further pass is started.
	 */
	private boolean mCachedAll = false;
	private boolean mCacheStarted = false;
	// While idle, pre-caches bitmaps of all groups starting at the last visible one
	private Runnable mLoadCacheRunnable = new Runnable() {
		@Override
		public void run() {
			int index = mLastVisiblePosition;
			for (int i = 0; true; ) {
				if (index >= 0 && index < mGroupInfos.size()) {
					final GroupInfo info = mGroupInfos.get(index);
					if (info != null && info.imgs.size() > 0) {
						// Covers up to four images per group, and only those whose bytes are not
						// yet held.
						for (int j = 0; j < 4 && j < info.imgs.size(); j++) {
							ImageInfo imgInfo = info.imgs.get(j);
							if(imgInfo.bytes==null)
								ImageStore.makeCacheBitmap(getContext(), imgInfo);
						}
					}
				}
				
				i++;
				// i counts groups visited, so each group is visited at most once per pass; with 5
				// groups starting at 3 the order is 3, 4, 0, 1, 2.
				if (i >= mGroupInfos.size()) {
					mCachedAll = true;
					break;
				}
				index = (index + 1) % mGroupInfos.size();
				// Leaving early keeps mCachedAll false, so a later idle period starts a new pass
				// from the last visible row.
				if (mExited || !mIdle)
					break;
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}//end for
			
			mCacheStarted = false;
		}
	};
	private void startCacheProc() {
		if (!mCacheStarted && !mCachedAll) {
			new Thread(mLoadCacheRunnable).start();
			mCacheStarted = true;
		}
	}
	
	public interface OnItemClickListener {
		public void onItemClick(GroupInfo itemInfo);
	}
	
	/**
	 * Called on a worker thread by load(); returning null leaves the shown groups unchanged.
	 */
	public abstract ArrayList<GroupInfo> loadGroupsProc();
	
	/**
	 * name may be null, which setItemInfo handles; imgs supplies the count and the thumbnails.
	 */
	public static class GroupInfo {
		public String name;
		public ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
	}
}

/*
 * Shows photo groups as a single-column list, each row with a cover thumbnail, a title and a
 * picture count, and fills the thumbnails from background threads. load() runs the subclass's
 * loadGroupsProc off the main thread and hands the groups that have at least one picture to the
 * adapter. Binding a row asks getItemBitmap for its cover; on a miss this queues a CacheImage and
 * starts the thumbnail loader. The loader threads decode into the shared mCacheImages list and
 * post each bitmap through mHandler to whichever visible row still shows that group. When no
 * loader runs and scrolling has stopped, idleProcess starts a pass that pre-caches bitmaps for
 * every group, and close() ends all of these loops.
 */
package com.velrivex.common.photopicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.util.ArrayList;

public abstract class GroupItemView extends RelativeLayout {

	/**
	 * Set only by close(). Every worker loop checks it to stop, and posted bitmap updates check it
	 * before touching a row.
	 */
	private boolean mExited = false;
	private GridView mListView;
	private ArrayList<GroupInfo> mGroupInfos;
	/**
	 * Cap on mCacheImages entries. At this size the oldest entry is dropped before a new one is
	 * added.
	 */
	private int mCacheSize = 16;
	private boolean mIsScrolling = false;
	private boolean mIdle = false;
	/**
	 * Replaced in initialize and used only by getItemCount to estimate how many rows fit on a
	 * screen.
	 */
	private int mItemSize = 350;
	private int mFirstItemIndex = -1;
	private ImageAdapter mAdapter;
	private OnItemClickListener mItemClickListener;
	private ProgressDialog mProgressDialog;

	/**
	 * Shared by every row. It forwards the row's group only when a listener is set and the row has
	 * been bound.
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				ListItem item = (ListItem) v;
				GroupInfo info = item.getItemInfo();
				if (info != null) {
					mItemClickListener.onItemClick(info);
				}
			}
		}
	};

	/**
	 * Thumbnails for one group, with four slots. loaded is set as soon as a loader claims the
	 * entry, before any decoding, so the other loader skips it.
	 */
	private class CacheImage {
		public GroupInfo info;
		public Bitmap[] bmps = new Bitmap[4];
		public boolean loaded = false;
	}

	/**
	 * Read and changed by the UI thread and the loader threads, and always locked on the list
	 * itself.
	 */
	ArrayList<CacheImage> mCacheImages = new ArrayList<CacheImage>();
	private Handler mHandler = new Handler();
	private boolean mStarted = false;
	/**
	 * Round-robin index into mCacheImages. The thumbnail loader advances it before each read, and
	 * getItemBitmap repositions it.
	 */
	private int mCounter = 0;
	/**
	 * Set by the thumbnail loader from the bytes field of the last image it handled. getItemBitmap
	 * reads it to decide whether to also start the fast loader.
	 */
	private boolean mNeedFastLoad = false;
	private Runnable mLoadThumbRunnable = new Runnable() {

		@Override
		public void run() {
			mIdle = false;
			// Each pass claims one unloaded entry. The loop ends when no unloaded entry is left or
			// close() has been called.
			do {
				CacheImage img;
				synchronized (mCacheImages) {
					boolean finished = true;
					int count = mCacheImages.size();
					for (int i = 0; i < count; i++) {
						CacheImage cached = mCacheImages.get(i);
						if (cached.loaded == false) {
							finished = false;
							break;
						}
					}
					if (finished) {
						break;
					}
					// Example: with 5 entries and mCounter at 4, the next entry read is index 0.
					mCounter = (mCounter + 1) % mCacheImages.size();
					img = mCacheImages.get(mCounter);
				}
				// continue jumps to the while condition, so close() still ends the loop.
				if (img.loaded) {
					continue;
				}
				img.loaded = true;
				GroupInfo info = img.info;
				if (info != null && info.imgs.size() > 0) {
					int index = 0;
					int imgSize = info.imgs.size();
					// Example: a group with 2 images fills slots 0..3 from images 0, 1, 0, 1.
					for (int i = 0; i < img.bmps.length; i++) {
						ImageStore.ImageInfo imageInfo;
						imageInfo = info.imgs.get(index % imgSize);
						index++;
						if (imageInfo.bytes == null) {
							mNeedFastLoad = true;
						} else {
							mNeedFastLoad = false;
						}
						img.bmps[i] = ImageStore.getThumbnail(getContext(),
								imageInfo);
						// The handler posts are made from this worker thread, so the slot and
						// bitmap are copied into locals the posted Runnable can capture.
						int x = i;
						Bitmap bmp = img.bmps[i];
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (!mExited)
									updateItemBitmap(info, bmp, x);
							}
						});
						try {
							// The short pause between thumbnails gives the posted updates and the
							// UI thread time to run.
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			} while (!mExited);
			// Clearing the flag before idleProcess lets the idle cache pass start once both
			// loaders are done.
			mStarted = false;
			idleProcess();
		}
	};

	private boolean mFastLoadStarted = false;
	private Runnable mFastLoadRunnable = new Runnable() {
		@Override
		public void run() {
			mIdle = false;
			CacheImage img = null;
			// Unlike the main loader, this one only takes entries whose first image has bytes set,
			// scanning from the front of the list.
			do {
				synchronized (mCacheImages) {
					boolean finished = true;
					int count = mCacheImages.size();
					for (int i = 0; i < count; i++) {
						img = mCacheImages.get(i);
						ImageStore.ImageInfo imgInfo = null;
						if (img.info != null && img.info.imgs.size() > 0) {
							imgInfo = img.info.imgs.get(0);
						}

						if (img.loaded == false && imgInfo != null
								&& imgInfo.bytes != null) {
							finished = false;
							break;
						}
					}
					if (finished) {
						break;
					}
				}
				// img stays null only when the list was empty, which the finished check already
				// covers.
				if (img == null) {
					break;
				}
				if (img.loaded) {
					continue;
				}
				img.loaded = true;
				GroupInfo info = img.info;
				// Loads up to the group's image count, with no wrap-around. A 2-image group fills
				// slots 0 and 1 only.
				for (int i = 0; i < img.bmps.length; i++) {
					if (i >= info.imgs.size()) {
						break;
					}
					img.bmps[i] = ImageStore.getThumbnail(getContext(),
							info.imgs.get(i));
					int x = i;
					Bitmap bmp = img.bmps[i];
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (!mExited)
								updateItemBitmap(info, bmp, x);
						}
					});

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

					}
				}
			} while (!mExited);
			mFastLoadStarted = false;
			idleProcess();
		}
	};

	private int mLastVisiblePosition = 0;
	private boolean mCachedAll = false;
	private boolean mCacheStarted = false;
	private Runnable mLoadCacheRunnable = new Runnable() {
		@Override
		public void run() {
			// Starts at the last visible row captured by idleProcess, so the rows just below the
			// screen are cached first.
			int position = mLastVisiblePosition;
			int count = 0;
			do {
				if (position >= 0 && position < mGroupInfos.size()) {
					GroupInfo info = mGroupInfos.get(position);
					if (info != null && info.imgs.size() > 0) {
						// Only the first four images of a group are cached, and only those whose
						// bytes are still null.
						for (int i = 0; i < 4 && i < info.imgs.size(); i++) {
							ImageStore.ImageInfo imgInfo = info.imgs.get(i);
							if (imgInfo.bytes == null) {
								ImageStore.makeCacheBitmap(
										getContext(), imgInfo);
							}
						}
					}
				}
				count++;
				// One full lap over all groups marks the work as done for good, so startCacheProc
				// never starts this pass again.
				if (count >= mGroupInfos.size()) {
					mCachedAll = true;
					break;
				}
				position = (position + 1) % mGroupInfos.size();
				// Scrolling clears mIdle, which stops the pass. A later idleProcess resumes from
				// the new last visible row.
				if (mExited || !mIdle) {
					break;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} while (true);
			mCacheStarted = false;
		}
	};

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

		mGroupInfos = new ArrayList<GroupInfo>();
		mAdapter = new ImageAdapter();
		setBackgroundColor(0xFFFFFFFF);
		// Height estimate for one row, used only by getItemCount.
		mItemSize = Utils.getRealPixel2(350) - Utils.getRealPixel2(20);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Utils.getRealPixel(256);
		params.addRule(RelativeLayout.BELOW, 6);
		mListView = new GridView(context);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setAdapter(mAdapter);
		// With one column the grid behaves as a vertical list of ListItem rows.
		mListView.setNumColumns(1);
		mListView.setColumnWidth(Utils.getRealPixel2(140));
		mListView.setVerticalSpacing(0);
		mListView.setBackgroundColor(0xffffffff);
		mListView.setCacheColorHint(0);
		addView(mListView, params);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change marks the list as busy, and clearing mIdle halts a running
				// cache pass at its next check.
				mIsScrolling = true;
				mIdle = false;
				if (scrollState == SCROLL_STATE_IDLE) {
					mFirstItemIndex = mListView.getFirstVisiblePosition();
					if (mFirstItemIndex >= 0
							&& mFirstItemIndex < mGroupInfos.size()) {
						GroupInfo info = mGroupInfos.get(mFirstItemIndex);
						int count = mListView.getChildCount();
						for (int i = 0; i < count; i++) {
							ListItem listItem = (ListItem) mListView
									.getChildAt(i);
							if (listItem.getItemInfo() == info) {
								// treat the first item as scrolled past when less than 60% of it is visible
								if (listItem.getTop() < -(double)(listItem
										.getHeight()) * 0.4
										&& mFirstItemIndex < mGroupInfos.size() - 1) {
									// Example: a row 200 px tall with top at -90 is more than 40%
									// hidden (-90 < -80), so the next row counts as first.
									mFirstItemIndex++;
								}
								break;
							}
						}
					}
					mIsScrolling = false;
					// Scrolling has stopped, so idle caching may begin if no loader is running.
					idleProcess();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public interface OnItemClickListener {
		public void onItemClick(GroupInfo info);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mItemClickListener = l;
	}
	
	public static class GroupInfo {
		public String name;
		public ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
	}

	public abstract ArrayList<GroupInfo> loadGroupsProc();

	public void load() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// The subclass's loadGroupsProc runs on this new thread, and the result is applied on the
		// main looper because it changes the adapter's data.
		new Thread(new Runnable() {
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
						// The results are dropped when the view has been closed or the loader
						// returned null.
						if (mExited || items == null) {
							return;
						}
						ArrayList<GroupInfo> temp = new ArrayList<GroupInfo>();

						// keep only groups that contain at least one picture
						for (GroupInfo info : items) {
							// Videos are excluded from the count. A group of 3 videos gives 0 and
							// is left out.
							int picSize = info.imgs.size();
							for (int i = 0; i < info.imgs.size(); i++) {
								if (info.imgs.get(i).isVideo)
									picSize--;
							}
							if (picSize > 0)
								temp.add(info);
						}
						mGroupInfos = temp;
						// The list is replaced rather than changed in place, so the adapter sees
						// one consistent list.
						mFirstItemIndex = 0;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	public void setSelection(int i) {
		mListView.setSelection(i);
	}

	/**
	 * The worker loops see the flag only at their next check, so a thumbnail that is already
	 * decoding still finishes.
	 */
	public void close() {
		mExited = true;
	}

	/**
	 * Returns a decoded bitmap if one is cached. Otherwise it returns null and registers the
	 * group, so its bitmap arrives later through updateItemBitmap. A cached entry that is still
	 * loading also returns null for slots not yet filled.
	 */
	private Bitmap getItemBitmap(GroupInfo info, int index) {
		synchronized (mCacheImages) {
			int count = mCacheImages.size();
			for (int i = 0; i < count; i++) {
				CacheImage img = mCacheImages.get(i);
				if (img.info == info) {
					if (index >= 0 && index < img.bmps.length) {
						return img.bmps[index];
					}
					return null;
				}
			}
			PLog.out("getItemBitmap");
			// Evicts the oldest entry, clearing its bitmap references before removing it.
			if (mCacheImages.size() >= mCacheSize) {
				CacheImage img = mCacheImages.get(0);
				for (int i = 0; i < img.bmps.length; i++) {
					img.bmps[i] = null;
				}
				mCacheImages.remove(0);
			}
			// Example: with 15 entries left and 4 rows per screen, mCounter becomes 11. After the
			// add the loader reads index 12 next, so the entries added most recently, for the rows
			// just bound, load first.
			mCounter = mCacheImages.size() - getItemCount();
			if (mCounter < 0) {
				mCounter = 0;
			}
			CacheImage img = new CacheImage();
			img.info = info;
			mCacheImages.add(img);
			startLoader();
			// The fast loader is also started when the last thumbnail decoded had no bytes but
			// this group's first image has them.
			if (mNeedFastLoad && info != null && info.imgs.size() > 0
					&& info.imgs.get(0).bytes != null) {
				startFastLoader();
			}
			return null;
		}
	}

	/**
	 * Integer division. A screen height smaller than mItemSize gives 0.
	 */
	private int getItemCount() {
		return Utils.getScreenH() / mItemSize;
	}

	/**
	 * Runs the thumbnail loader on at most one thread, going by mStarted. A running loader picks
	 * up new entries without a restart.
	 */
	private void startLoader() {
		if (!mStarted) {
			new Thread(mLoadThumbRunnable).start();
			mStarted = true;
		}
	}

	/**
	 * Does nothing when the group's row has scrolled away or been rebound to another group.
	 */
	private void updateItemBitmap(GroupInfo itemInfo, Bitmap bmp, int loc) {

		int count = mListView.getChildCount();
		for (int i = 0; i < count; i++) {
			ListItem listItem = (ListItem) mListView.getChildAt(i);
			if (listItem.getItemInfo() == itemInfo) {
				listItem.setImageBitmap(bmp, loc);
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
	 * Proceeds only when no loader is running, the list is at rest and the view is open. The last
	 * visible row is recorded as the start point for the cache pass.
	 */
	private void idleProcess() {
		if (mStarted || mFastLoadStarted || mExited || mIsScrolling) {
			return;
		}
		mIdle = true;
		mLastVisiblePosition = mListView.getLastVisiblePosition();
		startCacheProc();
	}

	/**
	 * Never starts a second pass while one is running, or any pass after a full lap has finished.
	 */
	private void startCacheProc() {
		if (mCacheStarted || mCachedAll) {
			return;
		}
		new Thread(mLoadCacheRunnable).start();
		mCacheStarted = true;
	}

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
			// Rows are recycled. setItemInfo rebinds every field, including clearing a stale image
			// with a null bitmap.
			if (convertView == null) {
				convertView = new ListItem(getContext());
				convertView.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			}
			ListItem item = (ListItem) convertView;
			item.setItemInfo(mGroupInfos.get(position));
			return convertView;
		}
	}

	/**
	 * One list row with a cover image, a title and a count, laid out in a horizontal bar above a
	 * thin divider line.
	 */
	private class ListItem extends RelativeLayout {

		private RelativeLayout mIconHolder;
		private TextView mTxTitle;
		private TextView mTxNumber;
		private GroupInfo mItemInfo;
		private LinearLayout mTitleBar;
		private TextView icon;

		/**
		 * Only one image slot exists, so thumbnails for slots 1 to 3 are ignored by
		 * setImageBitmap.
		 */
		private ImageView[] mIcons = new ImageView[1];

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

			LinearLayout.LayoutParams params;

			setOnClickListener(mOnItemClickListener);

			// content view
			LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout contentview = new LinearLayout(context);
			contentview.setOrientation(LinearLayout.VERTICAL);
			contentview.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(contentview, cparams);

			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER_VERTICAL);
			contentview.addView(container, cparams);

			View line = new View(context);
			line.setBackgroundResource(R.drawable.line);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					2);
			lineParams.leftMargin = Utils.getRealPixel(24);
			contentview.addView(line, lineParams);

			// icon holder
			params = new LinearLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
			params.leftMargin = Utils.getRealPixel(28);
			params.topMargin = Utils.getRealPixel(14);
			params.bottomMargin = Utils.getRealPixel(10);
			// The inflated holder's first child must be an ImageView, because it is cast directly
			// and becomes the only cover slot.
			mIconHolder = (RelativeLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.photo_book, null);
			container.addView(mIconHolder, params);
			mIconHolder.setId(R.id.photo_icon);
			ImageView imgv = (ImageView) mIconHolder.getChildAt(0);
			imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcons[0] = imgv;

			// title and number
			params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = Utils.getRealPixel(28);
			mTitleBar = new LinearLayout(context);
			mTitleBar.setOrientation(LinearLayout.VERTICAL);
			mTitleBar.setGravity(Gravity.LEFT);
			container.addView(mTitleBar, params);

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mTxTitle = new TextView(context);
			mTitleBar.addView(mTxTitle, params);
			mTxTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mTxTitle.setTextColor(0xFF000000);
			mTxTitle.setId(R.id.photo_title);

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = Utils.getRealPixel(28);
			mTxNumber = new TextView(context);
			mTxNumber.setTextColor(0xFFB8B8B8);
			mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTxNumber.setText("0");
			mTxNumber.setId(R.id.photo_number);
			container.addView(mTxNumber, params);
		}

		public GroupInfo getItemInfo() {
			return mItemInfo;
		}

		/**
		 * Out-of-range slots are silently ignored.
		 */
		public void setImageBitmap(Bitmap bmp, int index) {
			if (index < 0 || index >= mIcons.length) {
				return;
			}
			if (mItemInfo != null && mItemInfo.imgs.size() == 2) {
				mIcons[index].setImageBitmap(bmp);
			} else {
				mIcons[index].setImageBitmap(bmp);
			}
		}

		public void setItemInfo(GroupInfo info) {
			if (info == null) {
				return;
			}

			mItemInfo = info;
			// Truncates only when the name is over 16 bytes in the platform charset and over 8
			// characters. Example: a 17-letter ASCII name shows as its first 8 letters plus "...",
			// while a 10-letter one shows in full.
			if (info.name != null && info.name.getBytes().length > 16 && info.name.length() > 8) {
				mTxTitle.setText(info.name.substring(0, 8) + "...");
			} else {
				mTxTitle.setText(info.name);
			}

			int picSize = info.imgs.size();
			for (int i = 0; i < info.imgs.size(); i++) {
				if (info.imgs.get(i).isVideo)
					picSize--;
			}
			mTxNumber.setText("" + picSize);
			// For a group whose name matches this literal (ignoring case), the title turns red and
			// the count text shows imgs.size(), videos included, inside a fixed label.
			if (info.name != null && info.name.equalsIgnoreCase("EZShare")) {
				mTxTitle.setTextColor(0xFFC90000);
				mTxNumber.setTextColor(0xFFB8B8B8);
				mTxNumber.setText("(已导入" + info.imgs.size() + ")");
			} else {
				mTxTitle.setTextColor(0xFF000000);
				mTxNumber.setTextColor(0xFFB8B8B8);
			}

			mIcons[0].setVisibility(View.VISIBLE);

			// Requests each cover slot. A cache miss returns null, which blanks the slot until the
			// loader posts the bitmap.
			for (int i = 0; i < mIcons.length; i++) {
				Bitmap bmp = null;
				bmp = getItemBitmap(info, i);
				setImageBitmap(bmp, i);
			}
		}
	}
}

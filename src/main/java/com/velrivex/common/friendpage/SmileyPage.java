/*
 * Shows emoji as a paged grid, with a row of page-indicator dots below it. Each page is a GridView
 * kept in mViewLists, which the pager adapter serves by position. Only the first one or two pages
 * are built at the start; each further page is built when the user reaches the last page built so
 * far. A main-looper handler makes both kinds of view change: it redraws the dots for the current
 * page and appends new page grids. Taps on cells go to the chooser listener, and the delete cell
 * goes to onClickDel.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class SmileyPage extends RelativeLayout {

	private EmojiInfo[] data ;
	private List<View> mViewLists = new ArrayList<View>();
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private OnSmileyItemChooseListener mOnItemChooseListener;
	private GridView viewitem;
	private RelativeLayout mContent;
	private RelativeLayout mpageState;
	/**
	 * rowCount is passed as the grid's column count, so a page holds 4 columns by 2 rows, which is
	 * 8 emoji.
	 */
	private int rowCount = 4;
	private int lineCount = 2;
	private int pagesize = lineCount * rowCount;
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;
	private int totalpage = 0;
	private int currentPage = 0;

	/**
	 * Only this constructor sets data. The others leave it null, which gives two empty pages and
	 * no dots.
	 */
	public SmileyPage(Context context, EmojiInfo[] mData) {
		super(context);
		data = mData;
		init(context);
	}

	public SmileyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SmileyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setBackgroundColor(Color.WHITE);

		// totalpage must be set before the dot message below is handled, because the handler draws
		// one dot per page.
		readData(context);

		android.widget.RelativeLayout.LayoutParams alp = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(466));
		mContent = new RelativeLayout(context);
		mContent.setGravity(Gravity.TOP);
		addView(mContent);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel(340));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Utils.getRealPixel(10);

		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(R.id.smileypage_viewpager_id);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager, lp);
		mViewPager.addOnPageChangeListener(new myOnPageChangeListener());

		initPage();

		RelativeLayout.LayoutParams pageStatelp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(15));
		pageStatelp.addRule(RelativeLayout.BELOW, mViewPager.getId());
		pageStatelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context);
		mContent.addView(mpageState, pageStatelp);

		mPagerAdapter.notifyDataSetChanged();

		// The message is queued rather than handled at once; when it runs, the handler draws the
		// dots with page 0 as current.
		Message ms = mhandler.obtainMessage();
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();
	}

	/**
	 * Ceiling division: 20 emoji give 20/8 = 2 plus 1 for the remainder of 4, so 3 pages, while 16
	 * emoji give exactly 2.
	 */
	private void readData(Context context) {
		int count = data == null ? 0 : data.length;
		totalpage = count / pagesize
				+ (count % pagesize == 0 ? 0 : 1);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
		this.mOnItemChooseListener = l;
	}

	/**
	 * Builds page 0, plus page 1 when there is more than one page of data. Later pages come from
	 * onPageSelected.
	 */
	public void initPage() {
		if (data == null || data.length > pagesize) {
			addGridView(0);
			addGridView(1);
		} else {
			addGridView(0);
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cell view is the EmojiItem made by PageAdapter.getView, and its mEmojiInfo holds
			// the tapped entry.
			if( mOnItemChooseListener == null)return;
			EmojiInfo temp = ((EmojiItem) view).mEmojiInfo;
			if(temp==null)return;
			if(temp.resName.equals(EMOJI_DEL_RESNAME)){
				mOnItemChooseListener.onClickDel();
			}else
				mOnItemChooseListener.onItemChoose(temp);
		}
	};

	/**
	 * Each call appends a new grid to mViewLists, so pages must be added in the order 0, 1, 2 for
	 * list positions to match page numbers. viewitem refers only to the latest grid.
	 */
	private void addGridView(int page) {
		viewitem = new GridView(getContext());
		PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
		viewitem.setAdapter(mAdapter);
		viewitem.setNumColumns(rowCount);
		viewitem.setHorizontalSpacing(Utils.getRealPixel(38));
		viewitem.setVerticalSpacing(Utils.getRealPixel(68));
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);
	}


	private ArrayList<EmojiInfo> getdata(int page) {
		ArrayList<EmojiInfo> dataList=new ArrayList<EmojiInfo>();
		
		// Copies a full page when its last index fits in the data. Otherwise it copies the tail
		// from page*pagesize to the end, which is empty when the page starts past the data.
		if(data != null && (page + 1) * pagesize <= data.length){
			for (int i = page * pagesize; i < (page + 1) * pagesize; i++)
				dataList.add(data[i]);
		}else{
			for (int i = page * pagesize; data != null && i < data.length ; i++)
				dataList.add(data[i]);
		}
		return dataList;
	}

	/**
	 * Pages are served directly from mViewLists. getCount grows as addGridView appends grids,
	 * which is followed by notifyDataSetChanged.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewLists.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViewLists.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewLists.get(position), 0);
			return mViewLists.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 2 is ViewPager's settling state, reached when a swipe is released, so the dots
			// update as the page snaps into place.
			if (state == 2) {
				currentPage = mViewPager.getCurrentItem();
				Message ms = mhandler.obtainMessage();
				ms.what = CHANGE_CURRENT_STATE;
				ms.arg1 = currentPage;
				ms.sendToTarget();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Fires only on reaching the last page built so far, and not on the first page. With 3
			// pages, selecting page 1 asks for page 2. Selecting page 2 asks for page 3, which the
			// handler drops because 3 is not below totalpage.
			if (mViewLists.size() == page + 1 && page + 1 > 1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message ms = mhandler.obtainMessage();
						ms.what = LODE_PAGE_DATA;
						ms.arg1 = page + 1;
						ms.sendToTarget();
					}
				}).start();
			}
		}

	}

	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE:
				// change current point state
				if (mpageState != null) {
					// The dots are rebuilt from scratch each time. Dot s gets id s+1 and sits
					// right of id s, which chains the dots left to right; the dot at arg1 is drawn
					// as current.
					mpageState.removeAllViews();
					for (int s = 0; s < totalpage; s++) {
						RelativeLayout.LayoutParams stateLp = new RelativeLayout.LayoutParams(
								Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
						stateLp.addRule(RelativeLayout.CENTER_VERTICAL);
						ImageView showCurrent = new ImageView(getContext());
						showCurrent.setId(s + 1);
						if (s != 0) {
							stateLp.addRule(RelativeLayout.RIGHT_OF, s);
						}
						if (s == msg.arg1) {
							showCurrent.setImageResource(R.drawable.indicate_1);
						} else {
							showCurrent.setImageResource(R.drawable.indicate_2);
						}
						mpageState.addView(showCurrent, stateLp);
					}
				}
				break;
			case LODE_PAGE_DATA:
				// Stops a grid being built past the last page, since onPageSelected asks for
				// page+1 without checking totalpage.
				if (msg.arg1 < totalpage) {
					addGridView(msg.arg1);
					mPagerAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * One grid cell: a 120-unit image centred in a selectable background. The click listener reads
	 * mEmojiInfo back from it.
	 */
	class EmojiItem extends RelativeLayout{
		public EmojiInfo mEmojiInfo;
		private ImageView iv;
		public EmojiItem(Context context){
			super(context);
			initItem(context);
		}
		private void initItem(Context context){
			setBackgroundResource(R.drawable.textview_white_selector3);
			RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(120), Utils.getRealPixel(120));
			iv_lp.addRule(CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv,iv_lp);
		}
		private Handler handler=new Handler();
		public void setItemInfo(EmojiInfo info){
			mEmojiInfo =info;
			// The delete entry is recognised by its resName, and it shows the fixed delete
			// drawable instead of its own resource.
			if(info!=null && info.resId != 0 && info.resName.equals(EMOJI_DEL_RESNAME))
			{
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
				return;
			}
			if(info!=null && info.resId != 0){
				// Decodes at half size when the longer side exceeds 140. The result is not cached,
				// so the decode runs each time the cell is bound.
				Bitmap bitmap  = getMaxLengthOfSource(info.resId,140);
				if(bitmap != null){
					iv.setImageBitmap(bitmap);
				}
			}
		}
	}

	private class PageAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> AdapterList;
		public PageAdapter(Context context, ArrayList<EmojiInfo> list){
			AdapterList=list;
		}
		@Override
		public int getCount() {
			return AdapterList.size();
		}

		@Override
		public Object getItem(int p) {

			return p;
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		/**
		 * A null observer is ignored rather than passed to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null)
				super.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmojiItem item = null;
			// Recycled cells are reused and bound to the entry at position.
			if(convertView == null){
				item = new EmojiItem(getContext());
			}else
				item = (EmojiItem) convertView;
			item.setItemInfo(AdapterList.get(position));
			return item;
		}

	}

	public Bitmap getMaxLengthOfSource(int miniature, int length) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// The bounds-only pass sets outWidth and outHeight. The full decode follows, at half size
		// only when the longer side exceeds length.
		BitmapFactory.decodeResource(getResources(), miniature, opt);
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int outMaxLength = opt.outWidth > opt.outHeight ? opt.outWidth
				: opt.outHeight;
		Log.i("aaa", "setItemInfo: " + outMaxLength);
		opt.inJustDecodeBounds = false;
		if (outMaxLength > length) {
			opt.inSampleSize = 2;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), miniature,
				opt);
		return bitmap;
	}
	
}

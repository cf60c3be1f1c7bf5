/*
 * Shows emoji as a horizontal pager of grid pages, each ending with a delete cell, with a row of
 * dots under the pager marking the current page. readData loads all emoji and computes the page
 * count. initPage builds the first one or two grids. Further grids are built one page ahead as the
 * user swipes. Pager and indicator work is done by messages to a main-looper handler. A tap on a
 * cell goes to the registered OnItemChooseListener: onClickDel for the delete cell, onItemChoose
 * for any other emoji.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPage extends RelativeLayout {

	/**
	 * resName of the delete entry that getdata adds to every page; click handling and EmojiItem
	 * compare against it to tell that cell from a real emoji.
	 */
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";

	/**
	 * Message codes for mhandler: this one redraws the page indicator with arg1 as the highlighted
	 * page, and the next one builds the grid for page arg1.
	 */
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;

	private OnItemChooseListener mOnItemChooseListener;

	public interface OnItemChooseListener {
		void onItemChoose(EmojiInfo info);
		void onClickDel();
	}

	private EmojiInfo data[];
	private List<View> mViewLists;
	private MyPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private RelativeLayout mContent, mpageState;

	/**
	 * Used as the grid's column count; with 3 lines this gives 21 cells per page.
	 */
	private int rowCount = 7;
	private int lineCount = 3;
	// one cell per page is reserved for the delete button
	private int pagesize = lineCount * rowCount - 1;
	/**
	 * Set once in readData; it caps both the number of indicator dots and how far lazy page
	 * loading goes.
	 */
	private int totalpage = 0;
	private int currentPage = 0;

	public EmojiPage(Context context) {
		super(context);
		mViewLists = new ArrayList<View>();
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.WHITE);
		// Must run before initPage, which reads data to decide how many grids to build up front.
		readData(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				Utils.getRealPixel2(300));

		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel2(20));
		addView(mContent);

		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(254));
		param1.addRule(CENTER_HORIZONTAL);
		param1.topMargin = Utils.getRealPixel2(20);

		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(R.id.ctrls_viewpage);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager, param1);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		initPage();

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				Utils.getRealPixel2(15));

		param2.addRule(RelativeLayout.BELOW, mViewPager.getId());
		param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context);
		mpageState.setId(R.id.ctrls_pagestate);
		mContent.addView(mpageState, param2);

		mPagerAdapter.notifyDataSetChanged();
		// The handler runs on the main looper, so the indicator is drawn after init returns, with
		// page 0 highlighted.
		Message ms = mhandler.obtainMessage();
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();
	}

	private void readData(Context context) {
		SmileyParser mSmileyParser = new SmileyParser(context);
		data = mSmileyParser.readExpression();
		// Ceiling division: 45 emoji give 45/20 = 2 full pages plus 1 for the remaining 5, so 3
		// pages.
		totalpage = data.length / pagesize + (data.length % pagesize != 0 ? 1 : 0);
		PLog.out("totalpage =" + totalpage);
		PLog.out("data.length =" + data.length);
	}
	
	public void setOnItemChooseListener(OnItemChooseListener listener){
		mOnItemChooseListener = listener;
	}

	/**
	 * Builds only page 0 when everything fits on one page, otherwise pages 0 and 1; later pages
	 * are added by onPageSelected.
	 */
	public void initPage() {

		if (data != null && data.length <= pagesize) {
			addGridView(0);
		} else {
			addGridView(0);
			addGridView(1);
		}
	}
	
	private GridView viewitem;

	/**
	 * Each call appends to mViewLists, and the pager reads views by list index. Pages must
	 * therefore be added in order 0, 1, 2 so that the index equals the page number.
	 */
	private void addGridView(int page) {
		viewitem = new GridView(getContext());
		PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
		viewitem.setAdapter(mAdapter);
		viewitem.setNumColumns(rowCount);
		viewitem.setVerticalSpacing(Utils.getRealPixel2(20));
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mOnItemChooseListener != null) {
				// Every cell is an EmojiItem created by PageAdapter.getView, so the cast reads the
				// info bound to the tapped cell.
				EmojiInfo info = ((EmojiItem) view).mEmojiInfo;
				if (info != null) {
					if (info.resName.equals(EMOJI_DEL_RESNAME)) {
						mOnItemChooseListener.onClickDel();
					} else{
						mOnItemChooseListener.onItemChoose(info);
					}
				}
			}
		}
	};

	/**
	 * Returns up to pagesize emoji plus a trailing delete entry. With 45 emoji, page 0 gets
	 * indices 0–19 and then delete, giving 21 cells in three rows of 7. Page 2 fails the full-page
	 * test (60 > 45), so it gets indices 40–44 and then delete.
	 */
	private ArrayList<EmojiInfo> getdata(int page) {
		ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
		if (data != null && (page + 1) * pagesize <= data.length) {
			for (int i = page * pagesize; i < (page + 1) * pagesize; i++) {
				dataList.add(data[i]);
			}
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
		} else {
			for (int i = page * pagesize; i < data.length; i++) {
				dataList.add(data[i]);
			}
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
		}
		return dataList;
	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mViewLists.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mViewLists.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViewLists.get(arg1), 0);
			return mViewLists.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE:
				if (mpageState != null) {
					mpageState.removeAllViews();
					// One dot per page. Each ImageView gets id s+1 and is placed RIGHT_OF id s,
					// which is the previous dot, so the dots chain into a row.
					for (int s = 0; s < totalpage; s++) {
						RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(
								Utils.getRealPixel2(30),
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						pa.addRule(RelativeLayout.CENTER_VERTICAL);
						ImageView img = new ImageView(getContext());
						img.setId(s + 1);
						if (s != 0) {
							pa.addRule(RelativeLayout.RIGHT_OF, s);
						}
						if (s == msg.arg1)
							img.setImageResource(R.drawable.indicate_1);
						else
							img.setImageResource(R.drawable.indicate_2);
						mpageState.addView(img, pa);
					}
				}
				break;
			case LODE_PAGE_DATA:
				// Requests past the last page arrive when the final page is selected and are
				// dropped here.
				if (msg.arg1 < totalpage) {
					addGridView(msg.arg1);
					mPagerAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 2 is ViewPager.SCROLL_STATE_SETTLING, so the indicator updates as soon as a swipe
			// settles toward its target.
			if (arg0 == 2) {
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
		public void onPageSelected(final int page) {
			// load the next page lazily once the last loaded page is reached
			if (mViewLists.size() == page + 1 && page + 1 > 1) {
				// The thread only posts a message; the grid itself is built on the main looper in
				// mhandler. With pages 0 and 1 built, selecting page 1 (size 2 == 1+1) requests
				// page 2. Selecting page 0 never triggers a request, because page+1 > 1 fails.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message ms = mhandler.obtainMessage();
						ms.what = LODE_PAGE_DATA;
						ms.arg1 = page + 1;
						ms.sendToTarget();
					}
				});
				thread.start();
			}
		}
	}

	class EmojiItem extends RelativeLayout {
		private ImageView iv;
		public EmojiInfo mEmojiInfo;

		public EmojiItem(Context context) {
			super(context);
			initItem(context);
		}

		private void initItem(Context context) {
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv, params);
		}
		
		public void setItemInfo(EmojiInfo info) {
			mEmojiInfo = info;
			// The delete entry is drawn as a background with its own drawable rather than its
			// resId. A null info or a zero resId leaves the ImageView as it was.
			if ( info != null && info.resId != 0 && info.resName.equals(EMOJI_DEL_RESNAME) ) {
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if (info != null && info.resId != 0) {
				iv.setImageResource(info.resId);
			}
		}
	}

	private class PageAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> AdapterList;
		
		public PageAdapter(Context context, ArrayList<EmojiInfo> arrayList) {
			AdapterList = arrayList;
		}

		@Override
		public int getCount() {
			return AdapterList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the EmojiInfo; click handling reads the info from the
			// EmojiItem view instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored rather than passed on to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled EmojiItem views are rebound to this position's info.
			if (convertView == null) {
				convertView = new EmojiItem(getContext());
			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position));
			return convertView;
		}
	}
}

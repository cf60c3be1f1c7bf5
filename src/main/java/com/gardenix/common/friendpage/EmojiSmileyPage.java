/*
 * Shows a paged grid of emoji read from SmileyParser, 20 per page plus a delete cell, above a row
 * of page indicator dots. The constructor reads the data, builds the first one or two grids, and
 * asks the main-thread handler to draw the dots. Further grids are built one at a time as the user
 * reaches the last built page. Taps go through one shared click listener, which calls onClickDel
 * for the delete cell and onItemChoose for any other emoji. mViewLists is the shared list of built
 * grids that the pager adapter serves by position.
 */
package com.gardenix.common.friendpage;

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

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSmileyPage extends RelativeLayout
{
	private OnSmileyItemChooseListener mOnItemChooseListener;
	/**
	 * Holds the grid most recently built by addGridView; every grid is also kept in mViewLists.
	 */
	private GridView viewitem;
	private MyPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private RelativeLayout mpageState,mContent;
	/**
	 * Grids in page order, so an index in this list is both the pager position and the page number
	 * that was passed to getdata.
	 */
	private List<View> mViewLists = new ArrayList<View>();
	/**
	 * rowCount is used as the grid's column count, giving 7 columns by 3 rows per page.
	 */
	private int rowCount = 7,lineCount = 3;
	// one cell per page is reserved for the delete button
	private int pagesize = rowCount * lineCount - 1;
	/**
	 * Ceiling of data.length / pagesize, set by readData; it is both the dot count and the upper
	 * bound for lazily loaded pages.
	 */
	private int totalpage = 0;
	/**
	 * Page the pager was moving to at the last SETTLING event.
	 */
	private int currentPage = 0;
	private EmojiInfo[] data;

	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	private static final int CHANGE_CURRENT_STATE = 1 ;
	private static final int LODE_PAGE_DATA = 2 ;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mOnItemChooseListener != null) {
				// Every cell comes from PageAdapter.getView, so the clicked view is an EmojiItem;
				// the delete cell is recognised by its reserved resName, not by its position.
				EmojiInfo item = ((EmojiItem) view).mEmojiInfo;
				if(item != null) {
					if(item.resName.equals(EMOJI_DEL_RESNAME)) {
						mOnItemChooseListener.onClickDel();
					} else {
						mOnItemChooseListener.onItemChoose(item);
					}
				}
			}
		}
	};
	/**
	 * Bound to the main looper, so view changes posted from the constructor, the page listener and
	 * the background thread in onPageSelected all run on the UI thread.
	 */
	private Handler mhandler = new Handler (Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case CHANGE_CURRENT_STATE:
					if(mpageState != null) {
						// Rebuilds the dots from scratch, one per page, each with id s+1 and
						// placed RIGHT_OF the previous dot's id s, so they chain left to right;
						// the dot at index arg1 is highlighted. With 3 pages and arg1 of 1, the
						// middle dot gets indicate_1.
						mpageState.removeAllViews();
						for (int s = 0; s < totalpage; s++) {
							LayoutParams params = new LayoutParams(Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
							ImageView showCurrent = new ImageView(getContext());
							showCurrent.setId(s + 1);
							if (s != 0)
								params.addRule(RelativeLayout.RIGHT_OF, s);
							if (s == msg.arg1) {
								showCurrent.setImageResource(R.drawable.indicate_1);

							} else {
								showCurrent.setImageResource(R.drawable.indicate_2);
							}
							mpageState.addView(showCurrent, params);
						}
					}
				break;
				case LODE_PAGE_DATA:
					// Drops requests past the last page: selecting the final page of 3 asks for
					// page 3, which is ignored. Otherwise the grid is appended and the pager is
					// told its count grew.
					if(msg.arg1 < totalpage) {
						addGridView(msg.arg1);
						mPagerAdapter.notifyDataSetChanged();
					}
				break;
			}
		}
	};

	public EmojiSmileyPage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.WHITE);
		// Must run first, because initPage and the dot count depend on data and totalpage.
		readData(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,Utils.getRealPixel(350));
		mContent = new RelativeLayout(context);
		mContent.setPadding(0,0,0,Utils.getRealPixel(18));
		addView(mContent);
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel(360));
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = Utils.getRealPixel(30);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(1);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager,params1);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		initPage();
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context);
		mpageState.setId(2);
		mContent.addView(mpageState,params2);
		mPagerAdapter.notifyDataSetChanged();
		// The dot message is sent only after mpageState has been added, so the handler finds it
		// non-null when it runs.
		Message ms = mhandler.obtainMessage();
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();
	}

	private void readData(Context context){
		SmileyParser sp = new SmileyParser(context);
		data = sp.readEmojiExpression();
		// With pagesize 20 and 45 emoji, 45/20 gives 2 full pages and 45%20 leaves 5, so totalpage
		// is 3; an empty array gives 0.
		int i = data.length/pagesize;
		totalpage = i + (data.length%pagesize == 0 ? 0:1);
		PLog.out("totalpage ="+totalpage);
		PLog.out("data.length ="+data.length);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
		mOnItemChooseListener = l;
	}

	public void initPage(){
		// Twenty or fewer emoji fit on one page. Otherwise only pages 0 and 1 are built up front,
		// and onPageSelected builds the rest on demand.
		if(data != null &&data.length <= pagesize){
			addGridView(0);
			return;
		}
		for (int i = 0; i < 2 ; i++) {
			addGridView(i);
		}
	}

	private void addGridView(int page){
	   	viewitem = new GridView(getContext());
	   	PageAdapter mAdapter = new PageAdapter(getContext(),getdata(page));
	   	viewitem.setAdapter(mAdapter);
	   	viewitem.setNumColumns(rowCount);
	   	viewitem.setVerticalSpacing(Utils.getRealPixel(38));
	   	viewitem.setGravity(Gravity.CENTER);
	   	viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	   	viewitem.setBackgroundColor(Color.TRANSPARENT);
	   	viewitem.setSelector(R.drawable.list_items_selecter);
	   	mViewLists.add(viewitem);
	   	viewitem.setOnItemClickListener(mOnItemClickListener);
	}

	private ArrayList<EmojiInfo> getdata(int page) {
		ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>() ;
		// A page is full when its end index fits inside data, and then it gets exactly pagesize
		// emoji. The last partial page takes what remains: with 45 emoji, page 2 gets items 40 to
		// 44. Both branches append the delete cell last, so it sits in the final occupied cell.
		if (data != null && (page + 1) * pagesize <= data.length) {
			for (int i = page * pagesize; i < (page + 1) * pagesize; i++) {
				dataList.add(data[i]);
			}
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
			return dataList;
		} else {
			for (int i = page * pagesize; i < data.length; i++) {
				dataList.add(data[i]);
			}
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
			return dataList;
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
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv, params);
		}

		public void setItemInfo(EmojiInfo info) {
			mEmojiInfo = info;

			// The delete cell is drawn with its own background drawable instead of its resId; any
			// other cell with a non-zero resId shows that image.
			if(info != null && info.resId != 0 && info.resName.equals(EMOJI_DEL_RESNAME)) {
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if(info != null && info.resId != 0) {
				iv.setImageResource(info.resId);
			}
		}
	}

	/**
	 * Serves grids straight from mViewLists; instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mViewLists.get(position));
		}
		@Override
		public int getCount() {
			return mViewLists.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mViewLists.get(position), 0);
			return mViewLists.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		@Override
		public void finishUpdate(View container) {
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
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			// Redraws the dots as soon as a swipe settles toward its target page, reading that
			// target from the pager instead of waiting for the idle state.
			if(state == ViewPager.SCROLL_STATE_SETTLING) {
				currentPage = mViewPager.getCurrentItem();
				Message ms = mhandler.obtainMessage();
				ms.what = CHANGE_CURRENT_STATE;
				ms.arg1 = currentPage;
				ms.sendToTarget();
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			final int page = position;
			// reaching the last loaded page loads the next one
			if (mViewLists.size() == position + 1) {
				// Position 0 never triggers a load, so a single-page set never asks for page 1.
				// From position 1 onward, the background thread only posts the next page index;
				// the main-thread handler builds the view.
				if (position + 1 > 1) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message ms = mhandler.obtainMessage();
							ms.what = LODE_PAGE_DATA;
							ms.arg1 = page+1;
							ms.sendToTarget();
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Backs one grid with its page's list. getItem returns the position, because clicks read the
	 * EmojiInfo from the EmojiItem view instead.
	 */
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
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are skipped instead of being passed to the base class.
			if(observer == null) return;
			super.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells stay EmojiItem instances and only have their info replaced.
			if(convertView == null) {
				convertView = new EmojiItem(getContext());

			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position));
			return convertView;
		}
	}
}

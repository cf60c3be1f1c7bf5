/*
 * Shows animated smiley entries as swipeable grid pages on a white panel, with a row of page
 * indicator dots underneath. Entries are read once into an array and split into pages of eight,
 * four columns by two rows. Each page becomes a GridView appended to mViewLists, and the pager
 * adapter serves these views by position. Only the first one or two pages are built at start;
 * selecting the last built page posts a message that builds the next. A main-looper handler does
 * both the lazy page build and the dot redraw, and taps go to an OnSmileyItemChooseListener.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GifSmileyPage extends RelativeLayout {
	/**
	 * Every entry from SmileyParser, in display order; getdata slices it by page index.
	 */
	private EmojiInfo[] data;
	private OnSmileyItemChooseListener mOnItemChooseListener;

	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private List<View> mViewLists = new ArrayList<View>();
	private RelativeLayout mContent, mpageState;
	private GridView viewitem;

	/**
	 * Message codes handled by mhandler.
	 */
	private static final int LODE_PAGE_DATA = 2;
	private static final int CHANGE_CURRENT_STATE = 1;

	/**
	 * Entries with this resName are drawn with the delete drawable and reported through onClickDel
	 * instead of onItemChoose.
	 */
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";

	/**
	 * rowCount is passed to setNumColumns, so it is the column count; lineCount is the row count,
	 * giving pagesize 8.
	 */
	private int rowCount = 4, lineCount = 2;
	private int pagesize = rowCount * lineCount;
	/**
	 * Set in readData; it bounds both the number of indicator dots and which pages may be lazily
	 * built.
	 */
	private int totalpage = 0;
	private int currentPage = 0;

	public GifSmileyPage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.WHITE);
		// Must run before initPage, which needs data and pagesize to decide how many grids to
		// prebuild.
		readData(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(500));
		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel2(18));
		addView(mContent);
		LayoutParams lp_view = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_view.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(1);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager, lp_view);

		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		initPage();

		LayoutParams lp_test = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_test.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_test.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context);
		mpageState.setId(2);
		mContent.addView(mpageState, lp_test);
		// Tells the pager that initPage added views after the adapter was attached.
		mPagerAdapter.notifyDataSetChanged();
		// Posts the first dot drawing with page 0 selected; the handler runs it later on the main
		// looper, once mpageState exists.
		Message ms = mhandler.obtainMessage();
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();
	}

	private void readData(Context context) {
		SmileyParser sp = new SmileyParser(context);
		data = sp.readGifSelienceExpression();
		// Ceiling division: 20 entries give 20/8 = 2 plus 1 for the remainder 4, so 3 pages; 16
		// entries give exactly 2.
		totalpage = data.length / pagesize + (data.length % pagesize != 0 ? 1 : 0);
		PLog.out("totalpage =" + totalpage);
		PLog.out("data.length =" + data.length);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
		mOnItemChooseListener = l;
	}

	public void initPage() {
		// One page when everything fits; otherwise pages 0 and 1 are prebuilt so the first swipe
		// has a target, and later pages come from onPageSelected.
		if (data != null && data.length <= pagesize) {
			addGridView(0);
		} else {
			addGridView(0);
			addGridView(1);
		}
	}

	/**
	 * The pager adapter indexes mViewLists by position, so pages must be added in page order for
	 * index and page number to match.
	 */
	private void addGridView(int page) {
		viewitem = new GridView(getContext());
		PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
		viewitem.setAdapter(mAdapter);
		viewitem.setNumColumns(rowCount);
		viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);
	}

	private ArrayList<EmojiInfo> getdata(int page) {
		ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
		// Full page when it ends inside the data: with 20 entries, page 1 takes indices 8 to 15,
		// while page 2 takes the tail 16 to 19.
		if (data != null && (page + 1) * pagesize <= data.length) {
			for (int i = page * pagesize; i < (page + 1) * pagesize; i++) {
				dataList.add(data[i]);
			}
		} else {
			for (int i = page * pagesize; i < data.length; i++) {
				dataList.add(data[i]);
			}
		}
		return dataList;
	}

	private class PageAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> AdapterList;

		public PageAdapter(Context context, ArrayList<EmojiInfo> datas) {
			AdapterList = datas;
		}

		@Override
		public int getCount() {
			return AdapterList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; the click handler reads the entry from the
			// EmojiItem view instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Passes only non-null observers on to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled EmojiItem when the grid supplies one; either way the entry for
			// this position is bound below.
			if (convertView == null) {
				convertView = new EmojiItem(getContext());
			}

			((EmojiItem) convertView).setItemInfo((EmojiInfo) AdapterList.get(position));

			return convertView;
		}
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

			if (mOnItemChooseListener != null) {
				// The entry was stored on the view by setItemInfo during getView.
				EmojiInfo info = ((EmojiItem) view).mEmojiInfo;
				if (info != null) {
					if (info.resName.equals(EMOJI_DEL_RESNAME)) {
						mOnItemChooseListener.onClickDel();
					} else {
						mOnItemChooseListener.onItemChoose(info);
					}
				}
			}
		}
	};

	class EmojiItem extends RelativeLayout {
		private TextView tv;
		private ImageView iv;
		public EmojiInfo mEmojiInfo;

		public EmojiItem(Context context) {
			super(context);
			initItem(context);
		}

		private void initItem(Context context) {
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			LayoutParams rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl_lp.setMargins(0, Utils.getRealPixel(20), 0, 0);
			addView(container, rl_lp);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(120), Utils.getRealPixel(120));
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			iv = new ImageView(context);
			iv.setId(12);
			container.addView(iv, ll_lp);
			tv = new TextView(context);
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp1.gravity = Gravity.CENTER_HORIZONTAL;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setTextColor(0xff666666);
			container.addView(tv, ll_lp1);
		}

		public void setItemInfo(EmojiInfo info) {
			mEmojiInfo = info;
			// The delete entry gets only a background drawable and no text; other entries get
			// their image and their name with the outer characters removed. An entry with resId 0
			// leaves the view as it was.
			if (info != null && info.resId != 0 && info.resName.equals(EMOJI_DEL_RESNAME)) {
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if (info != null && info.resId != 0) {
				iv.setImageResource(info.resId);
				tv.setText(replace(info.resName));
			}
		}

		/** Strips the first and last character of the given text. */
		public String replace(String text) {
			String ss = "";
			char[] temp = text.toCharArray();

			// For "(abc)" this yields "abc"; text of two characters or fewer yields "".
			for (int i = 1; i < temp.length - 1; i++) {
				ss += temp[i];
			}
			return ss;
		}
	}

	/**
	 * Serves the prebuilt grids; instantiateItem returns the view itself, so isViewFromObject
	 * compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewLists.get(position));
		}

		@Override
		public int getCount() {
			// Grows as pages are lazily added; each growth is followed by notifyDataSetChanged.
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

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 2 is the settling state, when getCurrentItem already holds the target page, so
			// the dots are redrawn for it.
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
		public void onPageSelected(int arg0) {
			final int page = arg0;
			// Reaching the last loaded page triggers loading of the next one
			if ((mViewLists.size() == (arg0 + 1)) && (arg0 + 1 > 1)) {
				// The worker thread only posts the message; the grid is built by mhandler on the
				// main looper.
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
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE:
				if (mpageState != null) {
					mpageState.removeAllViews();
					// One dot per page, with ids 1 to totalpage; each dot after the first is
					// placed right of the dot whose id is i, the previous one.
					for (int i = 0; i < totalpage; i++) {
						LayoutParams lp = new LayoutParams(Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
						ImageView showCurrent = new ImageView(getContext());
						showCurrent.setId(i + 1);
						if (i != 0) {
							lp.addRule(RelativeLayout.RIGHT_OF, i);
						}
						// The selected page gets indicate_1 and all others indicate_2.
						if (i == msg.arg1) {
							showCurrent.setImageResource(R.drawable.indicate_1);
						} else {
							showCurrent.setImageResource(R.drawable.indicate_2);
						}
						mpageState.addView(showCurrent, lp);
					}
				}

				break;
			case LODE_PAGE_DATA:
				// Requests past the end are ignored: with totalpage 3, a request for page 3 builds
				// nothing.
				if (msg.arg1 < totalpage) {
					addGridView(msg.arg1);
					mPagerAdapter.notifyDataSetChanged();
				}

				break;

			}
		}
	};

}

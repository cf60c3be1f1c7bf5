/*
 * Shows emoji in swipeable grid pages with a row of page dots below, and reports taps on an emoji
 * or on the delete cell to an OnItemChooseListener. readData loads every emoji once and counts the
 * pages. initPage builds the first one or two grids, and the main-thread handler appends later
 * grids one at a time as the user reaches the last built page. The same handler redraws the dot
 * row whenever a swipe settles. mViewLists is the shared list of built grids that the pager
 * adapter reads by page index.
 */
package com.gardenix.common.chatpage;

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

public class EmojiPage extends RelativeLayout {
	/**
	 * Callback for the host: onClickDel fires for the appended delete cell, and onItemChoose fires
	 * for any other emoji cell.
	 */
	public interface OnItemChooseListener {
		public void onItemChoose(EmojiInfo info);
		public void onClickDel();
	}
	
	
	/**
	 * mContent holds the pager and, below it, mpageState, which holds one dot image per page.
	 */
	private RelativeLayout mpageState,mContent;
	private ViewPager mViewPager; //表情分页的容器
	private MyPagerAdapter mPagerAdapter; //Viewpager适配器
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn"; //删除按钮名
	/**
	 * These two values serve both as message codes for mhandler and as view ids; the pager gets id
	 * 1 so the dot row can be placed below it.
	 */
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;
	private EmojiInfo[] data; //总的数据源
	private OnItemChooseListener mOnItemChooseListener;
	/**
	 * Grids built so far, indexed by page; pages are only appended in order, so the list size is
	 * the number of loaded pages.
	 */
	private List<View> mViewLists = new ArrayList<View>();
	private int rowCount = 7, lineCount = 3; //定义每页表情行列数
	/**
	 * Each page holds 7 × 3 = 21 cells, one of them reserved for the delete button, so a page
	 * shows 20 emoji.
	 */
	private int pagesize = (rowCount * lineCount) - 1, totalpage = 0, currentPage = 0;
	private GridView viewitem;
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mOnItemChooseListener != null) {
				// Every grid cell is built as an EmojiItem, so the clicked view carries its own
				// EmojiInfo; the delete cell is told apart only by its resName.
				EmojiInfo info =  ((EmojiItem)view).mEmojiInfo;
				if (info != null) {
					if(info.resName.equals(EMOJI_DEL_RESNAME))//点击了删除按钮
						mOnItemChooseListener.onClickDel();
					else//不是删除按钮，则加载表情
						mOnItemChooseListener.onItemChoose(info);
				}
			}
		}
	};

	public EmojiPage(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * readData must run before initPage and the first dot message, because both rely on data and
	 * totalpage.
	 */
	private void init(Context context) {
		setBackgroundColor(Color.WHITE);
		readData(context);
		RelativeLayout.LayoutParams itemPr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(300));
		
		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel2(20));
		addView(mContent);
		
		RelativeLayout.LayoutParams pager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(254));
		pager.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pager.topMargin = Utils.getRealPixel2(20);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		// Id 1 lets the dot row below use RelativeLayout.BELOW against the pager.
		mViewPager.setId(CHANGE_CURRENT_STATE);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager, pager);//把ViewPager添加到相对布局
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		initPage();
		
		RelativeLayout.LayoutParams statepr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(15));
		statepr.addRule(RelativeLayout.BELOW,CHANGE_CURRENT_STATE);
		statepr.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mpageState = new RelativeLayout(context);
		mpageState.setId(LODE_PAGE_DATA);
		mContent.addView(mpageState, statepr);//添加状态item布局
		
		// Tells the pager that initPage has added grids, since addGridView itself does not notify.
		mPagerAdapter.notifyDataSetChanged();//更新视图
		
		// Queues the first dot drawing on the main looper with page 0 selected, instead of drawing
		// it at once.
		Message ms = mhandler.obtainMessage();//发送一个更新状态Item的消息
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;//默认显示第一屏表情
		ms.sendToTarget();
		
	}
	
	// 读取所有表情
	private void readData(Context context) {
		SmileyParser sp = new SmileyParser(context);
		data = sp.readExpression();
		
		// Rounds up; for example, 45 emoji give 45 / 20 = 2 full pages plus one page for the
		// remaining 5, so 3 pages.
		totalpage = (data.length / pagesize);//能分几屏表情
		if (data.length % pagesize != 0) {//不能整除，需要多添加一屏
			totalpage += 1;
		}
		PLog.out("totalpage ="+totalpage);
		PLog.out("data.length ="+data.length);
	}
	
	public void setOnItemChooseListener(OnItemChooseListener listener) {
		mOnItemChooseListener = listener;
	}
	
	/**
	 * Builds page 0, and also page 1 when there are more than 20 emoji, so the pager can already
	 * swipe once; onPageSelected adds later pages.
	 */
	public void initPage() {
		if (data != null && data.length <= pagesize) {//如果表情数据源不够一屏
			addGridView(0);
		} else {
			addGridView(0);
			addGridView(1);
		}
	}
	
	/**
	 * Bound to the main looper, so grid building and dot drawing requested from another thread
	 * still touch views on the UI thread.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE://变换状态Item
				if (mpageState != null) {
					mpageState.removeAllViews();
					// Rebuilds every dot each time: dot s gets id s + 1 and sits right of the dot
					// with id s, forming one row; the dot at arg1 gets indicate_1 and the rest get
					// indicate_2.
					for (int s = 0; s < totalpage; s++) {
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
						p.addRule(RelativeLayout.CENTER_VERTICAL);
						ImageView showCurrent = new ImageView(getContext());
						showCurrent.setId(s + 1);
						if (s != 0) {
							p.addRule(RelativeLayout.RIGHT_OF, s);
						}
						if (s == msg.arg1) {
							showCurrent.setImageResource(R.drawable.indicate_1);
						} else {
							showCurrent.setImageResource(R.drawable.indicate_2);
						}
						mpageState.addView(showCurrent,p);
					}
				}
				break;
			case LODE_PAGE_DATA:
				// Ignores requests past the last page; with 3 pages, a request for page 3 does
				// nothing.
				if (msg.arg1 < totalpage) {
					addGridView(msg.arg1);
					mPagerAdapter.notifyDataSetChanged();	
				}
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Serves the grids in mViewLists by position; each page object is the grid view itself, so
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter() {
			super();

		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mViewLists.get(position));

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
			((ViewPager) container).addView(mViewLists.get(position),0);	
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
	
	/**
	 * Builds the grid for one page and appends it to mViewLists, so callers must request pages in
	 * order and call notifyDataSetChanged afterwards.
	 */
	private void addGridView(final int page) {
		
		viewitem = new GridView(getContext());
		PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
		viewitem.setAdapter(mAdapter);
		// rowCount is used as the column count: 7 columns, so the 21 cells fill 3 rows.
		viewitem.setNumColumns(rowCount);
		viewitem.setVerticalSpacing(Utils.getRealPixel2(20));
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);

	}

	/**
	 * Returns this page's slice of data with a delete entry appended as the last cell.
	 */
	private ArrayList<EmojiInfo> getdata(int page) {
		
		ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
		// A full page is taken when its end index fits; with 45 emoji, page 1 covers indices 20 to
		// 39.
		if(data != null && (page+1) * pagesize <= data.length) { //够一整屏表情
			for(int i = page * pagesize;i < (page+1) * pagesize;i++) {
				dataList.add(data[i]);
			}
			//追加一个删除对象
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
			
		} else {
			// Last, partial page: with 45 emoji, page 2 takes indices 40 to 44, giving 5 emoji
			// plus the delete cell.
			for(int i = page * pagesize;i < data.length;i++) {
				dataList.add(data[i]);
			}
			EmojiInfo info = new EmojiInfo();
			info.resId = R.drawable.editpage_delete_smile_btn_out;
			info.resName = EMOJI_DEL_RESNAME;
			dataList.add(info);
		}
		return dataList;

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

			// Click handling reads the EmojiInfo from the EmojiItem view, not from getItem, so
			// only the position is returned.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		/**
		 * Passes only non-null observers on to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		    if(observer != null) {
		           super.unregisterDataSetObserver(observer);
		    }
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reuses a recycled EmojiItem when one is given and only rebinds its info.
			if(convertView == null) {
				convertView = new EmojiItem(getContext());
			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position));
			return convertView;
		}

	}
	/**
	 * @功能简述 emoji表情item信息
	 */
	class EmojiItem extends RelativeLayout {
		private ImageView iv;
		public EmojiInfo mEmojiInfo;
		public EmojiItem(Context context) {
			super(context);
			initItem(context);
			
		}
		private void initItem(Context context) {
			RelativeLayout.LayoutParams emojiItemPr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			emojiItemPr.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv,emojiItemPr);
		}
		
		/**
		 * The delete entry is drawn with emoji_del_btn as its background rather than its resId; an
		 * entry with resId 0 leaves the view's image unchanged.
		 */
		public void setItemInfo(EmojiInfo info) {
			mEmojiInfo = info;
			if (info != null && info.resId != 0) {
				if (info.resName.equals(EMOJI_DEL_RESNAME)) {
					iv.setBackgroundResource(R.drawable.emoji_del_btn);
				} else {
					iv.setImageResource(info.resId);
				}
			}
		}
	}
	
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 2 is ViewPager.SCROLL_STATE_SETTLING, so the dots are redrawn for the pager's
			// current item as soon as a swipe starts settling.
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
		public void onPageSelected(int arg0) {//第一次加载不执行该方法
			final int page = arg0; 
			// Fires only when the selected page is the last loaded one and is not page 0; with
			// pages 0 and 1 loaded, selecting page 1 requests page 2.
			if(mViewLists.size() == arg0+1 && arg0+1 > 1) {
	
				// The thread only posts LODE_PAGE_DATA; mhandler builds the grid on the main
				// looper.
				new Thread(new Runnable() {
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
}

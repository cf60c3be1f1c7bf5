/*
 * Builds a paged emoji picker: a ViewPager whose pages are 7-column grids of emojis from
 * SmileyParser, each followed by a delete entry, with a row of indicator dots underneath. init
 * reads the data, works out the page count, builds the first one or two pages, and posts a
 * main-thread message that draws the dots. Later pages are added to the shared mViewLists one at a
 * time when the user reaches the last built page. Emoji taps and the delete button reach the
 * caller only through the listener given to setOnItemChooseListener.
 */
package com.velrivex.common.friendpage;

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

/**
 * 表情选择控件
 * 
 */
public class EmojiSmileyPage extends RelativeLayout{

	/**
	 * resName of the delete entry that getdata appends to every page; setItemInfo sets no image
	 * for it and the item-click listener ignores it, so deletion is reported only by the btnDel
	 * overlay.
	 */
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	
	private EmojiInfo[] data;
	/**
	 * A page's index in this list equals its page number because addGridView always appends;
	 * onPageSelected compares the list's size with the selected page to decide whether to build
	 * the next page.
	 */
	private List<View> mViewLists = new ArrayList<View>(); 		// 将要分页显示的View装入数组中
	private MyPagerAdapter mPagerAdapter;
	// 一行的表情数量
	private int rowCount = 7;
	// 行数
	private int lineCount = 3;
	// 每页的表情数量
	private int pagesize = lineCount * rowCount - 1;
	// 表情总页数
	private int totalpage = 0;
	private int currentPage = 0;
	
	private RelativeLayout mContent;
	private ViewPager mViewPager;	// 表情分页Viewpager
	private GridView viewitem;
	private RelativeLayout mpageState;
	private OnSmileyItemChooseListener mOnItemChooseListener;
	
    public EmojiSmileyPage(Context context) {
		super(context);
		init(context);
	}
    
    private void init(Context context){
    	// 设置表情页面的背景色
    	setBackgroundColor(0xfffafafa);
    	
    	// Must run before initPage, because getdata and the page count depend on data and
    	// totalpage.
    	readData(context);

		LayoutParams pre = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(350));
		mContent = new RelativeLayout(context);
		mContent.setPadding(0,0,0,Utils.getRealPixel(30));
		addView(mContent);
		
		// vp
		LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(360));
		vp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vp.topMargin = Utils.getRealPixel(30);
		
		// 表情切换页面适配器
		mPagerAdapter = new MyPagerAdapter();
		
		mViewPager = new ViewPager(getContext());	// 初始化表情分页Viewpager
		mViewPager.setId(R.id.ctrls_viewpage);
		mViewPager.setAdapter(mPagerAdapter);	// 填入适配器
		mContent.addView(mViewPager, vp);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());

		initPage();
			
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);    

		mpageState = new RelativeLayout(context);
		mpageState.setId(R.id.ctrls_pagestate);
		mContent.addView(mpageState, lp);
		
		// Needed because initPage filled mViewLists after setAdapter, so the pager has to pick up
		// the new pages.
		mPagerAdapter.notifyDataSetChanged();	// 更新适配器的显示
		
		// 初始刷新底部小点，标出当前所在页面
		Message ms = mhandler.obtainMessage();
		// Sent through the main-looper handler instead of drawn inline, so the dots for page 0 are
		// built once the queue reaches this message.
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();
    }
    
	/**
	 * 读取本地数据
	 * 
	 * @param context
	 */
	private void readData(Context context) {
        SmileyParser parser = new SmileyParser(context);
		data = parser.readEmojiExpression();
		
		// Ceiling division: 45 emojis at 20 per page give 45/20 = 2, plus 1 for the remainder of
		// 5, so 3 pages; 40 emojis give exactly 2.
		totalpage = data.length/pagesize + (data.length%pagesize!=0?1:0);
		
		PLog.out("totalpage ="+totalpage);
		PLog.out("data.length ="+data.length);
	}
	
	/**
	 * 设置表情点击监听器接口
	 * 
	 * @param listener
	 */
	public void setOnItemChooseListener(OnSmileyItemChooseListener listener) {
		mOnItemChooseListener = listener;
	}

	/**
	 * 初始化表情分页
	 */
	public void initPage() {
		// Builds page 1 up front only when the data overflows one page, so the first swipe already
		// has a page; further pages come from LODE_PAGE_DATA.
		if (data != null && data.length <= pagesize) {
			addGridView(0);
		} else {
			addGridView(0);
			addGridView(1);
		}
	}
	
	/**
	 * 创建填充表情的网格View,并放入Viewpager分页显示表情;
	 * 
	 * @param page
	 *            分页页码
	 */
	private void addGridView(int page) {
		// 每页表情view
        RelativeLayout itemLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        
        viewitem = new GridView(getContext());
        PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
		viewitem.setAdapter(mAdapter);
		// Seven columns over a full page's 21 items give three rows: 20 emojis and the delete
		// entry.
		viewitem.setNumColumns(rowCount);
		viewitem.setVerticalSpacing(Utils.getRealPixel(38));
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		viewitem.setOnItemClickListener(mOnItemClickListener);
		itemLayout.addView(viewitem, rp);
		
		// Placed over the grid's bottom-right corner, which on a full page is the 21st cell, the
		// delete entry.
		ImageView btnDel = new ImageView(getContext());
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(56), Utils.getRealPixel(56));
		rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp1.rightMargin = Utils.getRealPixel2(28);
		rp1.bottomMargin = Utils.getRealPixel(115);
		btnDel.setImageResource(R.drawable.emoji_del_btn);
		btnDel.setOnClickListener(mOnDelClickListener);
		
		itemLayout.addView(btnDel, rp1);
		
		mViewLists.add(itemLayout);
	}

	///////////////////////////////////////////////////////////////////////
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;
	
	/**
	 * Bound to the main looper, so rebuilding the dots and adding pages happen on the UI thread
	 * even though onPageSelected sends from a background thread.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE:
				if (mpageState != null) {
					mpageState.removeAllViews();
					// One dot for each page counted in totalpage, including pages not yet built.
					for (int i = 0; i < totalpage; i++) {
						LayoutParams layoutParams = new LayoutParams(
								Utils.getRealPixel2(20),
								LayoutParams.WRAP_CONTENT);
						ImageView showCurrent = new ImageView(getContext());
						// Ids start at 1 because a RelativeLayout rule anchor of 0 means no
						// anchor; dot i goes right of id i, so dot 2 (id 3) follows dot 1 (id 2).
						showCurrent.setId(i+1);
						if(i!=0) layoutParams.addRule(RelativeLayout.RIGHT_OF,i);
						if (msg.arg1 == i) {
							 showCurrent.setImageResource(R.drawable.indicate_1);
						} else {
							 showCurrent.setImageResource(R.drawable.indicate_2);
						}
						mpageState.addView(showCurrent , layoutParams);
					}
				}
				break;
			
			case LODE_PAGE_DATA:
				// With 3 pages, selecting page 2 requests page 3, which this check rejects.
				if (msg.arg1 < totalpage) {
					addGridView(msg.arg1);	// 添加指定页面的表情列表
					mPagerAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
	
	////////////////////////////表情分页适配器////////////////////////////
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * Only detaches the view; it stays in mViewLists so instantiateItem can add it again.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mViewLists.get(arg1));
		}
	
		public void finishUpdate(View arg0) {
		}
	
		public int getCount() {
			return mViewLists.size();
		}
	
		/**
		 * Returns the page view itself as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViewLists.get(arg1), 0);
			return mViewLists.get(arg1);
		}
	
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	
		public Parcelable saveState() {
			return null;
		}
	
		public void startUpdate(View arg0) {
		}

	}
	
	private View.OnClickListener mOnDelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mOnItemChooseListener != null) {
				mOnItemChooseListener.onClickDel();
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mOnItemChooseListener != null) {
				// The cast holds because PageAdapter.getView only produces EmojiItem views.
				EmojiInfo info = ((EmojiItem)view).mEmojiInfo;
				
				if (info != null && !info.resName.equals(EMOJI_DEL_RESNAME)) {
					mOnItemChooseListener.onItemChoose(info);	
				}
			}
		}
	};
	private class PageAdapter extends BaseAdapter{
		
		ArrayList<EmojiInfo> AdapterList;
		
		public PageAdapter(Context context , ArrayList<EmojiInfo> arrayList){
			AdapterList = arrayList;
		}
		
		public int getCount() {
			return AdapterList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
        
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null)
				super.unregisterDataSetObserver(observer);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new EmojiItem(getContext());
			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position));
			return convertView;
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
			LayoutParams params = new LayoutParams(Utils.getRealPixel(56), Utils.getRealPixel(56));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv, params);
		}

		public void setItemInfo(EmojiInfo info) {
			// Stored before the early return, so the delete entry's cell still carries its info
			// for the click listener to check.
			mEmojiInfo = info;

			if ((info == null || info.resId == 0)
					|| info.resName.equals(EMOJI_DEL_RESNAME)) {
				return;
			}

			if (info != null && info.resId != 0) {
				iv.setImageResource(info.resId);
			}
		}
	}
    
  //获取指定页的表情，末尾附加删除按钮项
  	private ArrayList<EmojiInfo> getdata(int page){
  		ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
  		// A full page is taken when its last index fits: with 45 emojis, page 1 needs 40 <= 45 and
  		// takes indices 20–39, while page 2 would need 60, so the else branch takes the tail
  		// 40–44.
  		if(data!=null && (page+1)*pagesize <= data.length){
          	for(int i=page*pagesize ; i<(page+1)*pagesize ;i++){
          		dataList.add(data[i]);
          	}

       		// Each page's list ends with a new delete entry, making 21 items on a full page.
       		EmojiInfo info = new EmojiInfo();
    		info.resId = R.drawable.editpage_delete_smile_btn_out;
        	info.resName = EMOJI_DEL_RESNAME;
        	dataList.add(info);
          }else{
          	for(int i=page*pagesize ; i< data.length ;i++){
          		dataList.add(data[i]);
          	}
          	
    		EmojiInfo info = new EmojiInfo();
    		info.resId = R.drawable.editpage_delete_smile_btn_out;
        	info.resName = EMOJI_DEL_RESNAME;
        	dataList.add(info);
          }
  		return dataList;
  	}
	
	/**
	 * ViewPager的滑动状态监听器
	 * 
	 */
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 2 is ViewPager.SCROLL_STATE_SETTLING, so the dots move when the swipe is released
			// and the target item is known.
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
			// Fires only when the selected page is the last one built and is not page 0: with
			// pages 0 and 1 built, selecting 1 requests 2, and selecting 1 again later does
			// nothing because the list has grown.
			if (mViewLists.size() == page+1 && page+1>1) {
				// The thread only posts the message, and addGridView runs on the main thread
				// through mhandler.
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
	};
}

/*
 * Shows a paged emoji picker. Entries read through SmileyParser are split into pages of eight.
 * Each page is a four-column GridView inside a ViewPager, with a row of dot indicators below it.
 * Only the first one or two pages are built at start; when the user reaches the last built page, a
 * message to a main-looper Handler appends the next grid and refreshes the pager adapter. The same
 * Handler redraws the dots after each settled swipe. Taps on a cell go to the registered
 * OnSmileyItemChooseListener, either as a chosen emoji or as a delete request.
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

public class SmileyPage extends RelativeLayout{

	
	private ViewPager mViewPager;
	private ArrayList<View> mViewLists = new ArrayList<View>();
	private MyPagerAdapter mPagerAdapter;
	private EmojiInfo[] data;
	/**
	 * rowCount is the number of grid columns (passed to setNumColumns) and lineCount the number of
	 * rows; pagesize is computed once when the fields are initialized, so changing either value
	 * later leaves it at 8.
	 */
	private int rowCount =4;
	private int lineCount =2;
	private int pagesize = lineCount*rowCount;
	private int totalpage=0;
	private GridView viewitem;
	private int currentPage=0;
	private RelativeLayout mpageState;
	private RelativeLayout mContent;
	private static final int CHANGE_CURRENT_STATE=1;
	private static final int LODE_PAGE_DATA=2;
	private OnSmileyItemChooseListener mOnItemChooseListener;
	private final static String EMOJI_DEL_RESNAME = "delEmojiBtn";

	public SmileyPage(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters here: readData must run before initPage so that data and totalpage exist. The
	 * pager gets id 1 so the indicator row can be placed BELOW it. The final message (what 1 is
	 * CHANGE_CURRENT_STATE) is handled later on the main looper, where it draws the dots with page
	 * 0 highlighted once mpageState exists.
	 */
	private void init(Context context) {
		
		setBackgroundColor(Color.WHITE);
		readData(context);
		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(466));
		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel(36));
		addView(mContent);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel(400));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=Utils.getRealPixel(70);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(1);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager,params);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		initPage();
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,Utils.getRealPixel2(15));
		params1.addRule(RelativeLayout.BELOW,1);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context);
		mpageState.setId(2);
		mContent.addView(mpageState,params1);
		mPagerAdapter.notifyDataSetChanged();
		Message ms = mhandler.obtainMessage();
		ms.what=1;
		ms.arg1 = 0;
		ms.sendToTarget();
		
	}

	/**
	 * totalpage is the ceiling of data.length / pagesize: with 19 entries and a pagesize of 8,
	 * 19/8 gives 2 and the remainder 3 adds one, so there are 3 pages.
	 */
	private void readData(Context context) {
		SmileyParser sp = new SmileyParser(context);
		data =sp.readCustomExpression();
		int i = (int) (data.length/pagesize);
		totalpage=i+(data.length%pagesize!=0?1:0);
		PLog.out("totalpage ="+totalpage);
		PLog.out("data.length ="+data.length);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
		mOnItemChooseListener = l;
	}
        
        /**
         * A set that fits on one page gets one grid; otherwise pages 0 and 1 are built up front so
         * the neighbouring page is ready to swipe to, and later pages arrive through
         * LODE_PAGE_DATA messages.
         */
        public void initPage(){
        	if(data!=null&&data.length<=pagesize){
        		addGridView(0);
        	}else{
        		addGridView(0);
        		addGridView(1);
        	}
        }
        
        /**
         * Appends a grid for the given page to mViewLists, so a list index equals a page number
         * only while pages are added in the order 0, 1, 2 and so on. The caller must call
         * notifyDataSetChanged on the pager adapter for the new page to appear; viewitem keeps
         * only the most recently built grid.
         */
        private void addGridView(int page){
			viewitem = new GridView(getContext());
			PageAdapter mAdapter = new PageAdapter(getContext(),getdata(page));
			viewitem.setAdapter(mAdapter);
			viewitem.setNumColumns(rowCount);
			viewitem.setHorizontalSpacing(Utils.getRealPixel(38));
			viewitem.setVerticalSpacing(Utils.getRealPixel(68));
			viewitem.setGravity(Gravity.CENTER);
			viewitem.setBackgroundColor(0);
			viewitem.setSelector(R.drawable.list_items_selecter);
			mViewLists.add(viewitem);
			viewitem.setOnItemClickListener(mOnItemClickListener);
        }
	
	/**
	 * Each clicked cell is an EmojiItem built by PageAdapter, so the emoji is read from the view
	 * rather than from the adapter, whose getItem returns only the position. An entry whose
	 * resName is delEmojiBtn is reported as a delete press; clicks are dropped when no listener is
	 * set or the cell has no EmojiInfo.
	 */
	private AdapterView.OnItemClickListener	mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mOnItemChooseListener != null) {
				EmojiInfo item = ((EmojiItem)view).mEmojiInfo;
				if(item != null) {
					if ( item.resName.equals(EMOJI_DEL_RESNAME)) {
						mOnItemChooseListener.onClickDel();
					} else {
						mOnItemChooseListener.onItemChoose(item);
					}
				}
			}
		}
		
	};
	
	
	 
	/**
	 * Returns the entries from page*pagesize up to the end of that page or the end of data,
	 * whichever comes first. With 19 entries and a pagesize of 8, page 1 takes indices 8–15, while
	 * page 2 fails the full-page test (24 > 19) and takes 16–18. A page that starts past the end
	 * yields an empty list.
	 */
	private ArrayList<EmojiInfo> getdata(int page) {
		 ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
		 if(data!=null&&(page+1)*pagesize<=data.length){
			 for(int i = page*pagesize;i<(page+1)*pagesize;i++){
				 dataList.add(data[i]);
			 }
		 }else{
			 for(int i = page*pagesize;i<data.length;i++){
				 dataList.add(data[i]);
			 }
		 }
	     
		 
		 return dataList;
	 }
	 
	/**
	 * One grid cell: a 140-unit ImageView centred in a selectable background.
	 */
	class EmojiItem extends RelativeLayout {
		private ImageView iv; 
		public EmojiInfo mEmojiInfo;

		public EmojiItem(Context context) {
			super(context);
			initItem(context);
		}
		
		private void initItem(Context context) {
			setBackgroundResource(R.drawable.textview_white_selector3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(140),Utils.getRealPixel(140));
			params.addRule(CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv,params);
			
		}
		
		/**
		 * The delete entry is drawn as a background using a fixed drawable, and every other entry
		 * uses its own resId as the image; a null info or a zero resId leaves the ImageView as it
		 * was.
		 */
		public void setItemInfo(EmojiInfo info) {
			this.mEmojiInfo = info;
			if (info != null && info.resId != 0 ) {
				if ( info.resName.equals(EMOJI_DEL_RESNAME)) {
					iv.setBackgroundResource(R.drawable.emoji_del_btn);
				} else {
					iv.setImageResource(info.resId);
				}
			}
			
		}

	}
	
 	/**
 	 * Serves the prebuilt grids in mViewLists as pages. Each page object is the view itself, which
 	 * is why isViewFromObject compares identity, and getCount grows as grids are appended.
 	 */
 	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {


			((ViewPager) container).addView((View)mViewLists.get(position), 0);
			return mViewLists.get(position);
		}

		@Override
		public void finishUpdate(View container) {			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved, so restoreState has nothing to receive.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}	    


	}
	
	/**
	 * Backs one page's grid with its slice of emoji entries, recycling EmojiItem cells through
	 * convertView.
	 */
	private class PageAdapter extends BaseAdapter {
		
		ArrayList<EmojiInfo> AdapterList;
		
		public PageAdapter(Context context , ArrayList<EmojiInfo> arrayList) {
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
		
		/**
		 * Null observers are ignored instead of being passed to the base class.
		 */
		@Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				
			if (convertView == null) {
				convertView = new EmojiItem(getContext());
			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position));
			return convertView;
		}

	}
 	
 	/**
 	 * Runs on the main looper, so grids and indicator views are created on the UI thread even when
 	 * the message comes from a worker thread.
 	 */
 	private Handler mhandler = new Handler(Looper.getMainLooper()){
		 public void handleMessage(Message Msg){
			 super.handleMessage(Msg);
			
			switch(Msg.what){
				case CHANGE_CURRENT_STATE:
					 if(mpageState!=null){
						 
							// Rebuilds the whole dot row each time: dot s gets id s+1 and is
							// placed RIGHT_OF id s, the previous dot. With totalpage 3 and arg1 1,
							// the dots get ids 1, 2 and 3, and the middle one uses indicate_1.
							mpageState.removeAllViews();
							for(int s =0;s<totalpage;s++){
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(30),LayoutParams.WRAP_CONTENT);
							params.addRule(CENTER_VERTICAL);
							ImageView showCurrent = new ImageView(SmileyPage.this.getContext());
							showCurrent.setId(s+1);
							if(s!=0){
								params.addRule(RIGHT_OF, s);
							}
							if(s==Msg.arg1){
								showCurrent.setImageResource(R.drawable.indicate_1);
								
							}else{
								showCurrent.setImageResource(R.drawable.indicate_2);
							}
							mpageState.addView(showCurrent, params);
							}
						
						
					}
					break;
					case LODE_PAGE_DATA:
						// Requests past the last page are ignored: with totalpage 3, a request for
						// page 3 adds nothing.
						if(Msg.arg1<totalpage){
							addGridView(Msg.arg1);
							mPagerAdapter.notifyDataSetChanged();
						}
						break;
			}
			 
		 }
	 };
 	
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 2 is ViewPager's settling state; reading getCurrentItem there gives the page
			// the swipe is landing on, which is sent as the highlighted dot.
			if(arg0==2){
				currentPage = mViewPager.getCurrentItem();
				Message ms= mhandler.obtainMessage();
				ms.what = 1;
				ms.arg1 = currentPage;
				ms.sendToTarget();
			}
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			
		}

		@Override
		public void onPageSelected(int arg0) {
			// With pages 0 and 1 built, selecting page 1 gives size 2 == 1+1, so page 2 is
			// requested; selecting page 0 never triggers a load because of the arg0+1>1 test.
			final int page = arg0;
			// when the last loaded page is selected, request the next one
			if(mViewLists.size()==arg0+1&&arg0+1>1){
				// The worker thread only posts a message; the grid itself is built by the handler
				// on the main thread.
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

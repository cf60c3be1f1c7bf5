/*
 * Shows a white panel of GIF emoji, split into 8-item grid pages inside a ViewPager, with a row of
 * page dots along the bottom. Emoji come from SmileyParser once, in readData, and pages are cut
 * from that array by index. Only the first one or two grids are built at start; each later grid is
 * built when the user reaches the last built page. Both dot redraws and page loads go through one
 * main-looper Handler, so views are only touched on the UI thread. Taps are routed to the chooser
 * listener, with the delete item sent to onClickDel instead.
 */
package com.velrivex.common.friendpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class GifSmileyPage extends RelativeLayout{
	/**
	 * Every emoji for the panel, in display order. It is filled once by readData and sliced by
	 * getdata.
	 */
	private EmojiInfo[] data;
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	/**
	 * Grids built so far, indexed by pager position. The list only grows, and the pager adapter
	 * reads its count and pages straight from it.
	 */
	private List<View> mViewLists = new ArrayList<>();
	/**
	 * rowCount is used as the number of grid columns, so a page holds 4 x 2 = 8 items. totalpage
	 * is set in readData from data.length.
	 */
	private int rowCount=4,lineCount=2,pagesize=lineCount*rowCount,totalpage=0;
	private ViewPager mViewPager;
	private RelativeLayout mpageState,mContent;
	private OnSmileyItemChooseListener mOnItemChooseListener;
	private GridView viewitem;
	private int currentPage = 0;
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;
	private MyPagerAdapter mPagerAdapter;

	/**
	 * Shared by every grid. The cast holds because PageAdapter.getView only returns EmojiItem
	 * cells.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mOnItemChooseListener != null){
				EmojiInfo item = ((EmojiItem)view).mEmojiInfo;
				if (item != null) {
					String resname = item.resName ;
					// The delete key sits among the emoji and is told apart only by its resName.
					if(resname.equals(EMOJI_DEL_RESNAME)){
						mOnItemChooseListener.onClickDel();
					}else{
						mOnItemChooseListener.onItemChoose(item);
					}
				}
			}
		}
	};

	public GifSmileyPage(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(Looper.getMainLooper()) {  
		@Override  
		public void handleMessage(Message msg) {             
			super.handleMessage(msg);                      
			switch (msg.what) {  
			case CHANGE_CURRENT_STATE:	
				if (mpageState != null) {
					mpageState.removeAllViews();
					RelativeLayout.LayoutParams mLayoutParams;
					// Rebuilds one dot per page. Each dot gets id s+1 and is placed RIGHT_OF id s,
					// so the dots chain left to right. The dot whose index equals arg1 is drawn as
					// the current page.
					for (int s = 0; s < totalpage; s++) {
						mLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
						ImageView showCurrent = new ImageView(getContext());
						showCurrent.setId(s + 1);
						if (s!=0) {
							mLayoutParams.addRule(RelativeLayout.RIGHT_OF, s);
						}
						if (s== msg.arg1) {
							showCurrent.setImageResource(R.drawable.indicate_1);
						}else {
							showCurrent.setImageResource(R.drawable.indicate_2);
						}
						mpageState.addView(showCurrent, mLayoutParams);
					}
				}
				break;  
			case LODE_PAGE_DATA: {
				// arg1 is the page to build. A request past the last page is ignored. For example,
				// with 3 pages, arg1 = 3 does nothing.
				if (msg.arg1<totalpage) {
					addGridView(msg.arg1);
					// The pager only picks up the new grid's higher count after this call.
					mPagerAdapter.notifyDataSetChanged();
				}
			}
			default:
				break;
			}
		}  
	};  

	private void init(Context context){
		setBackgroundColor(Color.WHITE);
		// Must run first, since initPage and the dot row both depend on data and totalpage.
		readData(context);
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,Utils.getRealPixel2(500));		
		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel2(18));	
		addView(mContent);
		RelativeLayout.LayoutParams pagerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		pagerLayoutParams.addRule(CENTER_HORIZONTAL);	
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(R.id.gifsmileypage_viewpager_id);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager,pagerLayoutParams);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());	
		initPage();	
		android.widget.RelativeLayout.LayoutParams mLayoutParams2 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mLayoutParams2.addRule(ALIGN_PARENT_BOTTOM);
		mLayoutParams2.addRule(CENTER_HORIZONTAL);
		mpageState = new  RelativeLayout(context);
		mpageState.setId(R.id.gifsmileypage_rl1_id);
		mContent.addView(mpageState , mLayoutParams2);
		mPagerAdapter.notifyDataSetChanged();
		// Draws the first set of dots with page 0 marked. It runs later from the handler, after
		// mpageState has been added.
		Message ms = mhandler.obtainMessage();
		ms.what = CHANGE_CURRENT_STATE;
		ms.arg1 = 0;
		ms.sendToTarget();						
	}

	private void readData(Context context){
		SmileyParser sp = new SmileyParser(context);
		data = sp.readGifSelienceExpression();
		// Rounds the page count up. For example, 20 items gives 20/8 = 2, and the remainder 4 adds
		// 1, so there are 3 pages.
		totalpage= data.length/pagesize + (data.length%pagesize!=0?1:0);
		PLog.out("totalpage ="+totalpage);
		PLog.out("data.length ="+data.length);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener listener){
		mOnItemChooseListener = listener;
	}

	public void initPage(){
		// When everything fits on one page, only page 0 is built. Otherwise the first two are
		// built, so the pager can swipe right away.
		if(data!=null&&data.length<=pagesize){
			addGridView(0);
		}else{
			addGridView(0);
			addGridView(1);		
		}
	}

	private void addGridView(int page) {
		viewitem = new GridView(getContext());
		PageAdapter mAdapter = new PageAdapter(getContext(),getdata(page));
		viewitem.setAdapter(mAdapter);
		viewitem.setNumColumns(rowCount);
		viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setBackgroundColor(Color.TRANSPARENT);
		viewitem.setSelector(R.drawable.list_items_selecter);
		// Appended at the end, so callers must build pages in order for list index to equal page
		// number.
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);
	}

	private ArrayList<EmojiInfo>  getdata(int page) {
		ArrayList<EmojiInfo> dataList = new ArrayList<>();
		int x;
		// A full page copies exactly pagesize items. The last, partial page copies up to the end
		// instead. For example, with 20 items, page 2 fails the check (24 > 20) and gets items 16
		// to 19.
		if(data!=null && (page+1)*pagesize <= data.length){
			for(x =page * pagesize; x< (page+1) * pagesize; x++){
				dataList.add(data[x]);
			}
		}else{
			for(x =page * pagesize; x< data.length; x++){
				dataList.add(data[x]);
			}
		}
		return dataList;
	}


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
			// Grows as pages are loaded lazily, so it can be lower than totalpage.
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

	private class myOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			// The dots are redrawn once a swipe starts settling, using the pager's current item at
			// that moment.
			if (state==ViewPager.SCROLL_STATE_SETTLING) {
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
		public void onPageSelected(int position) {
			final int page=position;
			// on reaching the last loaded page, load the next one
			if(mViewLists.size()==position+1 && position+1>1){
				// The thread does nothing but post LODE_PAGE_DATA. The grid itself is built by the
				// handler on the UI thread.
				Thread thread =new Thread(new Runnable() {			
					@Override
					public void run() {
						Message ms = mhandler.obtainMessage();
						ms.what = LODE_PAGE_DATA;
						ms.arg1 = page+1;
						ms.sendToTarget();			
					}
				});				
				thread.start();
			}
		}	
	}

	class EmojiItem extends RelativeLayout{
		private ImageView iv;
		private TextView tv;
		public EmojiInfo mEmojiInfo;

		public EmojiItem(Context context) {
			super(context);
			initItem(context);
		}

		private void initItem(Context context ){		
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
			RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
			LinearLayout Content =new LinearLayout(context);
			Content.setOrientation(LinearLayout.VERTICAL);		
			mLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);       					
			mLayoutParams2.addRule(CENTER_HORIZONTAL);
			mLayoutParams2.setMargins(0, Utils.getRealPixel(20), 0, 0);
			addView(Content,mLayoutParams2);		
			LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel(120),Utils.getRealPixel(120));
			mLayoutParams1.gravity=Gravity.CENTER_HORIZONTAL;
			iv = new ImageView(context);
			iv.setId(R.id.gifsmileypage_iv1_id);
			Content.addView(iv,mLayoutParams1);		
			tv =  new TextView(context);
			mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
			mLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setTextColor(0xff666666);
			Content.addView(tv,mLayoutParams);		
		}

		public void setItemInfo(EmojiInfo info) {	
			mEmojiInfo = info;
			// The delete item shows its fixed drawable as a background and gets no label. Other
			// items show their own image and a trimmed name. An item with resId 0 leaves the cell
			// unchanged.
			if(info !=null&&info.resId!=0 &&info.resName.equals(EMOJI_DEL_RESNAME)){
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if (info!=null&&info.resId!=0) {
				iv.setImageResource(info.resId);
				tv.setText(replace(info.resName));
			}
		}

		// strips the first and last character of the name
		public String replace(String text){
			String s= "";
			char[] array = text.toCharArray();
			// For example, "abcd" becomes "bc". Any text shorter than 2 characters gives an empty
			// string.
			for(int i =1;i<array.length-1;i++){
				s+=array[i];
			}
			return s;
		}
	}

	private class PageAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> AdapterList;		
		public PageAdapter(Context context, ArrayList<EmojiInfo> list) {
			AdapterList = list;
		}
		@Override
		public int getCount() {
			return AdapterList.size();
		}
		@Override
		public Object getItem(int position) {		
			// Returns the position, not the EmojiInfo. Click handling reads the item from the cell
			// view instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(final DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);	
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. setItemInfo then changes the icon and label only when the
			// new item has a non-zero resId.
			if (convertView==null) {
				convertView =new EmojiItem(getContext());
			}
			((EmojiItem)convertView).setItemInfo(AdapterList.get(position) );
			return convertView;
		}
	}
}

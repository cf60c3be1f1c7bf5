/*
 * A white panel that shows the user's saved custom emoticons as pages of 4 by 2 grids in a
 * ViewPager, with a row of dot indicators below. loadData reads every SmileyInfo from SmileyDao
 * once and builds the first one or two pages. Further pages are built one at a time when the user
 * reaches the last built page. addData appends a new emoticon to the data list and to the grid
 * pages. Page changes and page loading go through a main-looper Handler, which redraws the dots
 * and builds new grids. Thumbnails are loaded through a shared ListViewImgLoader, and a tap on an
 * item is passed to the OnCustomSmileyItemChooseListener.
 */
package com.velrivex.common.smiley;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情
 */
public class CustomSmileyPage extends RelativeLayout{
	
	private static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	private RelativeLayout mContent; //整个创建表情布局
	private ViewPager mViewPager;//分页轮动viewpager
	private RelativeLayout mpageState;//页面指示器
	private MyPagerAdapter mPagerAdapter;
	private List<View> mViewLists= new ArrayList<View>();
	private SmileyDao mSmileyDao;//数据库操作
	private List<SmileyInfo> data;
	private RelativeLayout mBlankContainer;
	private TextView mBlankText;
	
	private OnCustomSmileyItemChooseListener mOnItemChooseListener;
	/**
	 * rowCount is used as the number of grid columns; lineCount is the number of rows per page.
	 */
	private int rowCount = 4, lineCount = 2; 
	/**
	 * Items per page, 4 * 2 = 8.
	 */
	private int pagesize = lineCount * rowCount;
	/**
	 * Pages needed for all data, rounded up: for example, 17 items give 17 / 8 = 2 plus 1 for the
	 * remainder, so 3 pages.
	 */
	private int totalpage = 0;//所有数据页
	private int currentPage = 0;
	
	private GridView viewitem;
	/**
	 * A single loader is shared by all grid items, so closeBuilder stops it for the whole panel.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Makes loadData read the database only on its first call.
	 */
	private boolean isFirst = true;
	
	@SuppressWarnings("unused")
	private void readData(Context context){
		SmileyDao sd = new SmileyDao(context);
		data =  sd.getLists();
		totalpage = data.size() / pagesize + (data.size() %pagesize !=0? 1:0);
	}
	
	/**
	 * Message codes for mhandler: redraw the indicator dots, or build the grid for the page in
	 * arg1.
	 */
	private static final int CHANGE_CURRENT_STATE = 1;
	private static final int LODE_PAGE_DATA = 2;
	/**
	 * 设置点击表情时的监听
	 */
	public void setOnItemChooseListener(OnCustomSmileyItemChooseListener l){
		mOnItemChooseListener = l;
	}
	
	public CustomSmileyPage(Context context) {
		super(context);
		init(context);
	}
	
	public CustomSmileyPage(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public CustomSmileyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 初始化布局
	 * @param context
	 */
	private void init(Context context) {
		// Builds the view tree: mContent holds the pager (360 px scaled, 30 px top margin) and the
		// dot row under it. A white blank container with a centred text is laid over everything
		// and stays hidden until loadData finds no data.
		setBackgroundColor(0xffffffff);//设置整个创建表情布局的背景颜色
		mSmileyDao = new SmileyDao(context);
        mLoader.setVisibleItemCount(10);
        mLoader.setMemoryCacheSize(10*1024*1024);
		RelativeLayout.LayoutParams mMainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,Utils.getRealPixel(466));
		mContent = new RelativeLayout(context);
		mContent.setPadding(0, 0, 0, Utils.getRealPixel(18));
		addView(mContent);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(360));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=Utils.getRealPixel(30);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager = new ViewPager(getContext());
		mViewPager.setId(R.id.smileypage_viewpager_id);
		mViewPager.setAdapter(mPagerAdapter);
		mContent.addView(mViewPager,params);
		// Page changes drive both the dot redraw and the lazy loading of the next page.
		mViewPager.addOnPageChangeListener(new myOnPageChangeListener());
		// The dot row sits below the pager, is pinned to the bottom of mContent and is centred.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.BELOW, mViewPager.getId());
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mpageState = new RelativeLayout(context); //用来放页面指示的圆点
		mContent.addView(mpageState,params1);
		
		mBlankContainer = new RelativeLayout(context); //无表情时的布局
		RelativeLayout.LayoutParams bcp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBlankContainer.setBackgroundColor(0xffffffff);
		mBlankContainer.setVisibility(View.GONE);
		addView(mBlankContainer, bcp);
		
		mBlankText = new TextView(context);
		mBlankText.setText("还没有表情~~");
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBlankText.setTextColor(0xff000000);
		mBlankContainer.addView(mBlankText, tp);
	}
	
	/**
	 * Pages are the GridViews kept in mViewLists, in order. The adapter adds and removes the
	 * stored views and does not create any. getCount grows only when addGridView appends a page
	 * and notifyDataSetChanged is called.
	 */
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mViewLists.size();
		}

		/**
		 * Pages are matched by identity, because instantiateItem returns the view itself as the
		 * key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager)container).removeView(mViewLists.get(position)); 
		} 
		
		public Object instantiateItem(View container, int position) {  
			((ViewPager)container).addView(mViewLists.get(position), 0);  
			return  mViewLists.get(position); 
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No page state is saved, so pages are rebuilt from mViewLists rather than restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**
	 * 页面改变的监听
	 *
	 */
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 2 is ViewPager's settling state. At that point the target item is already current,
			// so the dots are redrawn for that page.
			if (arg0==2) {
				currentPage=mViewPager.getCurrentItem();
				Message ms=mhandler.obtainMessage();
				ms.what=CHANGE_CURRENT_STATE;
				ms.arg1=currentPage;
				ms.sendToTarget();
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(final int page) {
			// Lazy loading: when the selected page is the last one built and at least two pages
			// exist, the next index is requested. Example: with 3 pages and pages 0 and 1 built,
			// selecting page 1 sends arg1 = 2.
			int size = mViewLists.size();
			if (size>1) {
				if (size==(page+1)&&(page+1)>1) {
					// The message goes to a main-looper handler, so the grid is still built on the
					// UI thread.
					new Thread(new Runnable(){
						@Override
						public void run() {
							Message ms=mhandler.obtainMessage();
							ms.what=LODE_PAGE_DATA;
							ms.arg1=page+1;
							ms.sendToTarget();
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * Tied to the main looper, so messages sent from the loader thread in onPageSelected are
	 * handled where views may be changed.
	 */
	private Handler mhandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_CURRENT_STATE: //更新页面状态
				// Stops if the indicator container has not been created yet.
				if (mpageState!=null) {
					mpageState.removeAllViews();
				}else {
					return ;
				}
				// Draws one dot per page in totalpage and highlights the page in arg1.
				for(int s=0;s<totalpage;s++)
				{
					RelativeLayout.LayoutParams  buttonRadio=new RelativeLayout.LayoutParams(Utils.getRealPixel2(30),LayoutParams.WRAP_CONTENT);
					buttonRadio.addRule(RelativeLayout.CENTER_VERTICAL);
					ImageView show=new ImageView(getContext());
					// Ids start at 1, so each dot can anchor to the previous one's nonzero id. A
					// RelativeLayout rule with anchor 0 would mean no anchor, so the first dot has
					// none and the rest line up to its right.
					show.setId(s+1);
					if (s!=0){
						buttonRadio.addRule(RelativeLayout.RIGHT_OF, s);
					}
					if(s==msg.arg1)
					{
						show.setImageResource(R.drawable.indicate_1);
					}else{
						show.setImageResource(R.drawable.indicate_2);
					}
					mpageState.addView(show,buttonRadio);
				}			
				break;
			case LODE_PAGE_DATA: //更新页面数据
				// Pages past the end of the data are not built. This also stops the chain when the
				// user reaches the final page.
				if (msg.arg1<totalpage) {
					addGridView(msg.arg1);
					mPagerAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * 加载数据
	 */
	public void loadData(){
		if (isFirst) {  //控制加载所有数据
			isFirst = false;
			data = mSmileyDao.getLists();
			// With no data the blank text is shown. initPage still builds an empty page 0, so
			// viewitem exists for a later addData.
			if (data.size()<=0) {
				mBlankContainer.setVisibility(View.VISIBLE);
			}
			// The page count must be set before initPage, because the dot redraw it sends reads
			// totalpage.
			totalpage = data.size() / pagesize + ((data.size() %pagesize != 0)? 1:0); //计算有多少页
			initPage();
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加一个新的图片，添加到最后面
	 */
	public void addData(SmileyInfo src){
		// Requires loadData to have run, since data and viewitem are set there. A null argument is
		// ignored.
		if (src!=null) {
			// The first page is already full, so the new item starts page 1 and a new grid is
			// built for it.
			if (data.size() == pagesize ) {
				data.add(src);
				addGridView(1);
				mPagerAdapter.notifyDataSetChanged();
			} else {
				data.add(src);
				// Otherwise the item goes into the last built grid. addInfo ignores it if that
				// grid already holds pagesize items.
				PageAdapter mAdapter = (PageAdapter)viewitem.getAdapter();
				mAdapter.addInfo(src);
			}
			totalpage = data.size() / pagesize + ((data.size() %pagesize != 0)? 1:0); //计算有多少页
			// True when the new item opened a new page: the 1st item, or the 9th item, since 8 % 8
			// == 0. The dots are then redrawn so the new page gets its own dot, with page 0
			// highlighted.
			if ((data.size()-1)%pagesize == 0) {
				Message ms=mhandler.obtainMessage();
				ms.what=CHANGE_CURRENT_STATE;
				ms.arg1=0;
				ms.sendToTarget();
			}
			// The first added item replaces the empty-state text.
			if (mBlankContainer.getVisibility()==View.VISIBLE) {
				mBlankContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 初始化一页
	 */
	public void initPage(){
		// At most one page of data builds page 0 only; more data also builds page 1 so the user
		// can swipe to it. Later pages come from onPageSelected.
		if (data !=null && data.size()<=pagesize) {//小于一页的大小时
			addGridView(0);
		} else {
			addGridView(0);
			addGridView(1);
		}
		// The dot redraw is queued, not run at once, so it takes place after the pages are added.
		Message ms=mhandler.obtainMessage();
		ms.what=CHANGE_CURRENT_STATE;
		ms.arg1=0;
		ms.sendToTarget();
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mOnItemChooseListener!=null) {
				// Each grid cell is an EmojiItem, so the chosen SmileyInfo is read from the view
				// itself rather than by position. Cells with no info are ignored.
				SmileyInfo info = ((EmojiItem)view).mEmojiInfo;
				if (info!=null) {
					mOnItemChooseListener.onItemChoose(info);
				}
			}
		}
	};

	/**
	 * 添加页面
	 */
	private void addGridView(int page){
		// Builds one grid for the given page, appends it to mViewLists and keeps it in viewitem as
		// the latest grid. The caller must call notifyDataSetChanged on the pager adapter
		// afterwards.
		viewitem=new GridView(getContext());
		PageAdapter mAdapter=new PageAdapter(getContext(),getdata(page));
		viewitem.setAdapter(mAdapter);
		viewitem.setNumColumns(rowCount);
		viewitem.setHorizontalSpacing(Utils.getRealPixel(38));
		viewitem.setVerticalSpacing(Utils.getRealPixel(68));
		viewitem.setGravity(Gravity.CENTER);
		viewitem.setBackgroundColor(0x00000000);
		viewitem.setSelector(R.drawable.list_items_selecter);
		mViewLists.add(viewitem);
		viewitem.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * 获取适配器中处理的数据
	 */
	private ArrayList<SmileyInfo> getdata(int page){
		ArrayList<SmileyInfo> adapterList = new ArrayList<SmileyInfo>();
		// A full page is taken when its last index fits inside the data; otherwise the tail from
		// the page start is used. Example: with 11 items, page 1 needs 16 > 11, so items 8 to 10
		// are taken.
		if (data!=null && (page+1)*pagesize<=data.size()) {
			for(int i = page*pagesize; i < (page+1)*pagesize ; i++){
				adapterList.add(data.get(i));
			}
		} else {
			for(int i = page*pagesize; i < data.size() ; i++){
				adapterList.add(data.get(i));
			}
		}
		return adapterList;
	}
	
	/**
	 * 结束 停止下载
	 */
	public void closeBuilder(){
		// Stops the thumbnail loader.
		if (mLoader!=null) {
			mLoader.close();
		}
	}
	
	class EmojiItem extends RelativeLayout{
		
		public SmileyInfo mEmojiInfo;
		private ImageView iv;
		/**
		 * This handler is created on the thread that builds the item, which is the UI thread in
		 * getView.
		 */
		private Handler handler=new Handler();
		
		public EmojiItem(Context context) {
			super(context);
			initItem(context);
		}
		
		private void initItem(Context context) {
			setBackgroundResource(R.drawable.textview_white_selector3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(120), Utils.getRealPixel(120));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv= new ImageView(context);
			addView(iv,params);
		}
		
		public void setItemInfo(final SmileyInfo info){
			mEmojiInfo = info;
			// The image view's hash code is the loader key, so a recycled cell asks for its new
			// thumbnail under the same key. The thumbnail is requested at a size of 120, the same
			// number used for the cell's image size in initItem.
			mLoader.loadImage(iv.hashCode(), info.img_thumb, 120, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// The image is set only when a bitmap arrived. On failure the cell keeps what
					// it showed before.
					if (bmp!=null) {
						iv.setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	/**
	 * Holds the items of one page. The list is the one built by getdata, so addInfo changes only
	 * this page's copy, not data.
	 */
	private class PageAdapter extends BaseAdapter{
		ArrayList<SmileyInfo> AdapterList;
		
		public PageAdapter(Context context,ArrayList<SmileyInfo> arrayList){
			AdapterList=arrayList;
		}
		
		public void addInfo(SmileyInfo src){
			// Caps the page at pagesize items.
			if (AdapterList.size()<pagesize) {
				AdapterList.add(src);
				this.notifyDataSetChanged();
			}
		}
		
		public int getCount() {
			return AdapterList.size();
		}
		
		/**
		 * Returns the position, not the SmileyInfo; clicks get the info from EmojiItem instead.
		 */
		public Object getItem(int itemposition) {
			return itemposition;
		}
		
		/**
		 * Null observers are skipped rather than passed to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer!=null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		
		public long getItemId(int arg0) {
			return arg0;
		}   
		
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {  
			View view=arg1;
			// Reuses the recycled cell when there is one, and always rebinds it to the item at
			// this position.
			if (arg1==null) {
				view = new EmojiItem(CustomSmileyPage.this.getContext());
			}
			((EmojiItem)view).setItemInfo(AdapterList.get(arg0)); 
			return view;
		}  
	}
	
	@SuppressWarnings("unused")
	public Bitmap getMaxLengthOfSource(int sourceId,int length){
		BitmapFactory.Options opt=new BitmapFactory.Options();
		// The first decode reads only the image size, so no pixels are loaded yet.
		opt.inJustDecodeBounds=true;
		BitmapFactory.decodeResource(getResources(), sourceId,opt);
		opt.inDither=false;
		opt.inPreferredConfig=Bitmap.Config.RGB_565;
		// The longer side decides the scaling.
		int maxlength=(opt.outWidth>opt.outHeight?opt.outWidth:opt.outHeight);
		opt.inJustDecodeBounds = false;
		if (maxlength>length) {
			// A sample size of 2 halves each side: for example, 800 x 600 with a length of 500
			// decodes at 400 x 300. Images of any size above the limit are halved only once.
			opt.inSampleSize=2;
			opt.inJustDecodeBounds = false;
		}
		// Decodes the pixels as RGB_565, two bytes per pixel, without dithering.
		return BitmapFactory.decodeResource(this.getResources(), sourceId,opt);
	}
	
}

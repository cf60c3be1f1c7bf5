/*
 * Shows an app market screen with two tabs, each a ListView inside a ViewPager. Construction
 * starts a background thread that sends the user id to the market service. The result comes back
 * through mHandler on the thread that built the page, is split by class id into the find and
 * boutique lists, and is then shown. Tab taps and page swipes both set m_isChooseFind and call
 * updata, which restyles the tab headers and attaches the chosen tab's adapter the first time that
 * tab has data. onClose empties and nulls the shared lists and drops any result still waiting to
 * be posted.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.AppMarketRes;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketPage extends BasePage {
	private LinearLayout 				mRecommentItem;
	private TextView 					mRecommentItemText;
	private ImageView 					mRecommentItemLine;
	private LinearLayout 				mProductsItem;
	private TextView 					mProductsItemText;
	private ImageView 					mProductsItemLine;
	private ViewPager 					mViewPager;
	private ArrayList<ListView> 		m_ListViewArr;
	protected ListView 					m_ListViewApp1;
	protected ListView 					m_ListViewApp2;
	/**
	 * This is true while the first (find) tab is selected. updata reads it to pick which header to
	 * highlight and which list to fill.
	 */
	private boolean 					m_isChooseFind = true;
	private MarketPageAdapter 			mRecommentListAdapter = null;
	private MarketPageAdapter 			mProductsListAdapter = null;
	private TextView					mTitle;
	private ImageView					mBack;
	private Handler						mHandler = new Handler();
	/**
	 * Only classify fills these lists from the server result. m_classID 1 goes to m_findArr and
	 * every other id goes to m_boutiqueArr.
	 */
	protected ArrayList<AppMarketRes>	m_findArr = new ArrayList<PageDataInfo.AppMarketRes>();
	protected ArrayList<AppMarketRes>	m_boutiqueArr = new ArrayList<PageDataInfo.AppMarketRes>();
	private View 						line01;
	private View						line02;
	
	private OnClickListener 			mOnclickListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A header tap sets the flag and restyles before moving the pager. If the page
			// actually changes, the page listener runs updata again for the same tab, and that
			// second call only repeats the styling because each adapter is built once.
			if (v == mRecommentItem) {
				m_isChooseFind = true;
				updata();
				mViewPager.setCurrentItem(0);
			} else if (v == mProductsItem) {
				m_isChooseFind = false;
				updata();
				mViewPager.setCurrentItem(1);
			} else if (v == mBack) {
				AppContext.back();
			}
		}
	};
	/**
	 * Each tab's MergeAdapter holds a grey spacer view followed by the market adapter. Both are
	 * created empty here and filled only by updata.
	 */
	private MergeAdapter mRecommentMergeAdapter = new MergeAdapter();
	private MergeAdapter mProductsMergeAdapter = new MergeAdapter();
	
	public MarketPage(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		setBackgroundColor(0xffededed);
		// initData runs before initView, but the posted result cannot run until this constructor
		// returns. mHandler delivers it on this same thread after the current task, so the views
		// and spacer lines that updata uses already exist.
		initData();
		initView(context);
	}
	
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// A failed put is only printed, and the request still goes out without a user
					// id.
					postJson.put("user_id", Configure.getLoginUid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// This is a blocking service call, so it runs off the UI thread. The result may be
				// null or empty, and classify accepts both.
				final ArrayList<AppMarketRes> result = ServiceUtils.getMarketResoure(postJson, getContext());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						classify(result);
						updata();
					}
				});
				
			}
		}).start();
	}

	private void classify(ArrayList<AppMarketRes> result) {
		// After onClose both lists are null, so a result that arrives later is dropped here
		// instead of throwing.
		if (m_findArr == null || m_boutiqueArr == null) {
			return;
		}
		
		if (result != null && result.size() > 0) {
			for (int i = 0, size = result.size(); i < size; i++) {
				AppMarketRes temp = result.get(i);
				// For example, class ids 1, 2, 1 put items one and three in the find tab and item
				// two in the boutique tab.
				if (temp.m_classID == 1)
					m_findArr.add(temp);
				else
					m_boutiqueArr.add(temp);
			}
		}
	}

	private void initView(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.market_layout, null);
		this.addView(layout, params);
		
		mBack = (ImageView)layout.findViewById(R.id.market_back);
		mBack.setOnClickListener(mOnclickListenr);
		
		mTitle = (TextView)layout.findViewById(R.id.market_title);
		mTitle.setTextColor(0xff666666);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		
		//发现
		mRecommentItem = (LinearLayout) layout.findViewById(R.id.market_layout_btn01);
		mRecommentItem.setOnClickListener(mOnclickListenr);
		mRecommentItemText = (TextView) layout.findViewById(R.id.market_layout_text_01);
		mRecommentItemLine = (ImageView) layout.findViewById(R.id.market_layout_line01);
		//精品
		mProductsItem = (LinearLayout) layout.findViewById(R.id.market_layout_btn02);
		mProductsItem.setOnClickListener(mOnclickListenr);
		mProductsItemText = (TextView) layout.findViewById(R.id.market_layout_text_02);
		mProductsItemLine = (ImageView) layout.findViewById(R.id.market_layout_line02);
		mProductsItemLine.setVisibility(View.INVISIBLE);
		//内容部分
		mViewPager = (ViewPager) layout.findViewById(R.id.market_viewpager);
		m_ListViewArr = new ArrayList<ListView>();
		//发现
		m_ListViewApp1 = new AppList1(getContext()).m_ListViewApp;
		m_ListViewApp1.setOnScrollListener(new MyScrollListener());
		
		//精品
		m_ListViewApp2 = new AppList2(getContext()).m_ListViewApp;
		m_ListViewApp2.setOnScrollListener(new MyScrollListener());
		
		m_ListViewArr.add(m_ListViewApp1);
		m_ListViewArr.add(m_ListViewApp2);
		
		// The pager adapter keeps this same ArrayList, not a copy, so clearing it in onClose also
		// empties the pager's page list.
		mViewPager.setAdapter(new MyPagerAdapter(m_ListViewArr));
		mViewPager.addOnPageChangeListener(new MyPageChangeListener());
		
		//top line
		AbsListView.LayoutParams lvParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		line01 = new View(context);
		line01.setBackgroundColor(0xffededed);
		line01.setLayoutParams(lvParams);
		
		AbsListView.LayoutParams lvParams2 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		line02 = new View(context);
		line02.setBackgroundColor(0xffededed);
		line02.setLayoutParams(lvParams2);
	}

	private void updata() {
		if (m_isChooseFind) {
			mRecommentItemText.setTextColor(0xff96a8d0);
			mProductsItemText.setTextColor(0xff666666);
			mRecommentItemLine.setVisibility(View.VISIBLE);
			mProductsItemLine.setVisibility(View.INVISIBLE);
			// The adapter is created once per tab, and only if that tab has data. An empty tab is
			// checked again on every later updata, but it stays empty because classify fills the
			// lists only once.
			if (mRecommentListAdapter == null) {
				if (m_findArr != null && m_findArr.size() > 0) {
					mRecommentMergeAdapter.addView(line01);
					mRecommentListAdapter = new MarketPageAdapter(getContext());
					mRecommentListAdapter.setMarketData(m_findArr);
					mRecommentMergeAdapter.addAdapter(mRecommentListAdapter);
					m_ListViewApp1.setAdapter(mRecommentMergeAdapter);
				}
			}
			
		} else {
			mRecommentItemText.setTextColor(0xff666666);
			mProductsItemText.setTextColor(0xff96a8d0);
			
			mRecommentItemLine.setVisibility(View.INVISIBLE);
			mProductsItemLine.setVisibility(View.VISIBLE);
			// The boutique adapter is likewise held back until this tab is first selected after
			// the data has arrived.
			if (mProductsListAdapter == null) {
				if (m_boutiqueArr != null && m_boutiqueArr.size() > 0) {
					mProductsMergeAdapter.addView(line02);
					mProductsListAdapter = new MarketPageAdapter(getContext());
					mProductsListAdapter.setMarketData(m_boutiqueArr);
					mProductsMergeAdapter.addAdapter(mProductsListAdapter);
					m_ListViewApp2.setAdapter(mProductsMergeAdapter);
				}
			}
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				m_isChooseFind = true;
				updata();
				break;
			case 1:
				m_isChooseFind = false;
				updata();
				break;
			default:
				break;
			}
		}
	}
	
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<ListView> listviews;

		public MyPagerAdapter(ArrayList<ListView> list) {
			listviews = list;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so each ListView is removed from its previous
			// parent (at first its AppList frame) before it joins the pager.
			if(listviews.get(position).getParent()!=null){
				((ViewGroup) listviews.get(position).getParent()).removeView(listviews.get(position));
			}
			container.addView(listviews.get(position));
			
			return listviews.get(position);
		}

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the ListView itself, so comparing identity is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page is removed by position from the held list, not by the object passed in.
			if(object!=null){
				((ViewPager) container).removeView(listviews.get(position)); // 删除页卡
			}
		}

	}
	
	@Override
	public void onClose() {
		if (m_findArr != null) {
			m_findArr.clear();
			m_findArr = null;
		}
		
		if (m_boutiqueArr != null) {
			m_boutiqueArr.clear();
			m_boutiqueArr = null;
		}
		
		// Nulling this field does not reach MyPagerAdapter, which still holds the list, now empty.
		if (m_ListViewArr != null) {
			m_ListViewArr.clear();
			m_ListViewArr = null;
		}

		if(mRecommentListAdapter != null){
			// This closes each adapter's image loader. An adapter exists only for a tab that was
			// shown with data.
			mRecommentListAdapter.closeLoader();
		}
		if(mProductsListAdapter != null){
			mProductsListAdapter.closeLoader();
		}
		
		// This drops the posted classify-and-updata task if the fetch finishes after close. The
		// fetch thread itself keeps running.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	
	/**
	 * AppList1 and AppList2 are the same wrapper: each creates a ListView with no divider that
	 * fills the frame.
	 */
	protected static class AppList1 extends FrameLayout {
        protected ListView	m_ListViewApp;
        public AppList1(Context context) {
            super(context);
            InitLayout(context);
        }
        
        private void InitLayout(Context context) {
        	FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
            		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	m_ListViewApp = new ListView(context);
        	m_ListViewApp.setDividerHeight(0);
        	addView(m_ListViewApp, fl);
        }
    }
	
	protected static class AppList2 extends FrameLayout {
        protected ListView	m_ListViewApp;
        public AppList2(Context context) {
            super(context);
            InitLayout(context);
        }
        
        private void InitLayout(Context context) {
        	FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
            		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	m_ListViewApp = new ListView(context);
        	m_ListViewApp.setDividerHeight(0);
        	addView(m_ListViewApp, fl);
        }
    }
	
	protected class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		
			// When the user starts dragging a list, focus is cleared from the focused child.
			// getFocusedChild here resolves to MarketPage, not to the list.
			if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				View currentFocus = getFocusedChild(); 
				if(currentFocus != null){
					currentFocus.clearFocus(); 
				}
			}
		}
	}
}

/*
 * Hosts four notice and list pages in a swipeable ViewPager with matching TabLayout tabs, and
 * shares one pull-to-refresh layout among them. Selecting a page re-points that layout at the
 * page's RecyclerView and may load the page once. A pull dispatches to the page named by
 * currentPageIndex, and each page's completion callback stops the spinner. A listener on the
 * NotificationDataUtils singleton toggles the red dots on the tabs and re-arms the load-once
 * flags. onClose closes the pages and unregisters that listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.friendbytag.MatchLikeListPage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动页
 */
public class InteracitonPage extends BasePage{

	private LinearLayout contentArea;

	private ViewPager viewPager;
	private MyViewPagerAdapter viewPagerAdapter;
	private TabLayout tabLayout ;

	private LayoutInflater mInfalter;

	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Insertion order in initPage fixes each page's position (0 show, 1 circle, 2 visitors, 3
	 * cupid), which the switch statements on currentPageIndex and position rely on.
	 */
	private List<View> pageViews = new ArrayList<>();

	private ShowNotice showNoticePage;
	private CircleNotice circleNoticePage;
	private MatchLikeListPage cupidPage;
	private VisitorsListPage visitorsListPage;

	private OpusToolBarItemView toolBarItemVisit;
	private OpusToolBarItemView toolBarItemCupid;
	private OpusToolBarItemView toolBarItemShowNotice;
	private OpusToolBarItemView toolBarItemCircleNotice;

	private PullRefreshLayout refreshLayout;

	/**
	 * Starts at 0 because onPageSelected is not called for the initially shown page; refresh and
	 * scrollToTop both act on the page at this index.
	 */
	private int currentPageIndex = 0;

	/**
	 * Each flag being true means the next selection of that page triggers a load (if
	 * ViewOnClickAction.viewOnClick allows it). A load clears the flag, and the notification
	 * listener sets it again when that page has new content.
	 */
	private boolean isRefreshShowPage = true;
	private boolean isCirclePageFirst = true;
	private boolean isCupidPageFirst = true;
	private boolean isVisitPageFirst = true;

	public InteracitonPage(Context context) {
		super(context);
		init(context);
	}

	public InteracitonPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InteracitonPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * initView must precede initListener, because the listeners dereference the pages and
	 * refreshLayout that initView creates. The registration here is undone in onClose.
	 */
	private void init(Context context){
		this.setBackgroundColor(0xfff0f0f0);
		mInfalter = LayoutInflater.from(context);
		initView(context);
		initListener(context);
		NotificationDataUtils.getInstance().startGetUnreadNoticCount();
		NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationUpdateListener);
	}

	private void initView(Context context){
		View interactionPageView = mInfalter.inflate(R.layout.page_interaction, null);
		this.addView(interactionPageView);

		tabLayout = (TabLayout) interactionPageView.findViewById(R.id.toolbar_tab);
		viewPager = (ViewPager) interactionPageView.findViewById(R.id.viewpager_interaction);
		contentArea = (LinearLayout) interactionPageView.findViewById(R.id.contentArea);
		refreshLayout = (PullRefreshLayout) interactionPageView.findViewById(R.id.layout_refresh_interaction);

		// Pages must be in pageViews before the adapter is built. setupWithViewPager creates one
		// tab per adapter item, so initToolBar runs afterwards to find tabs 0 to 3.
		initPage(context);
		viewPagerAdapter = new MyViewPagerAdapter(pageViews);
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		initToolBar(context);
	}

	private void initPage(Context context){
		showNoticePage = new ShowNotice(context);
		pageViews.add(showNoticePage);
		circleNoticePage = new CircleNotice(context);
		pageViews.add(circleNoticePage);
		visitorsListPage = new VisitorsListPage(context);
		visitorsListPage.setTitleVisibale(false);
		pageViews.add(visitorsListPage);
		cupidPage = new MatchLikeListPage(context);
		pageViews.add(cupidPage);
	}

	private void initToolBar(Context context){
		if(Configure.getUiId()==2){
			tabLayout.setTabTextColors(0xff8e8e8e,
					0xffc33040);
		}
		PageDataInfo.NoticCountData noticCountData = NotificationDataUtils.getInstance().getNoticCountLocal();
		// Read after the optional override above, so tabs 2 to 4 share whichever state-list
		// colours the tab layout ends up with.
		ColorStateList color = tabLayout.getTabTextColors();
		TabLayout.Tab item1 = tabLayout.getTabAt(0);
		TabLayout.Tab item2 = tabLayout.getTabAt(1);
		TabLayout.Tab item3 = tabLayout.getTabAt(2);
		TabLayout.Tab item4 = tabLayout.getTabAt(3);

		if(item1!=null){
			toolBarItemShowNotice = new OpusToolBarItemView(context);
			toolBarItemShowNotice.setText("秀动态");
			// With no cached counts (null), the red dots keep their default state until the
			// notification listener reports.
			if(noticCountData!=null){
				toolBarItemShowNotice.setRedTipsVisitable(noticCountData.show_new);
			}
			// The first tab gets a fixed selected-looking colour because it is shown first.
			// onPageSelected switches it to the state-list colour once any other page is chosen.
			if(Configure.getUiId()==2){
				toolBarItemShowNotice.setContentTextColor(0xffc33040);
			}else {
				toolBarItemShowNotice.setContentTextColor(0xff809fd8);
			}
			item1.setCustomView(toolBarItemShowNotice);
		}
		if(item2!=null){
			toolBarItemCircleNotice = new OpusToolBarItemView(context);
			toolBarItemCircleNotice.setText("圈动态");
			if(noticCountData!=null){
				toolBarItemCircleNotice.setRedTipsVisitable(noticCountData.circle_new);
			}
			toolBarItemCircleNotice.setContentTextColor(color);
			item2.setCustomView(toolBarItemCircleNotice);
		}
		if(item3!=null){
			toolBarItemVisit = new OpusToolBarItemView(context);
			toolBarItemVisit.setText("访客");
			if(noticCountData!=null){
				toolBarItemVisit.setRedTipsVisitable(noticCountData.visitor_new);
			}
			toolBarItemVisit.setContentTextColor(color);
			item3.setCustomView(toolBarItemVisit);
		}
		if(item4!=null){
			toolBarItemCupid = new OpusToolBarItemView(context);
			toolBarItemCupid.setText("丘比特");
			if(noticCountData!=null){
				toolBarItemCupid.setRedTipsVisitable(noticCountData.cupid_new);
			}
			toolBarItemCupid.setContentTextColor(color);
			item4.setCustomView(toolBarItemCupid);
		}
	}

	private void initListener(final Context context){
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only the visible page reloads. An index outside 0 to 3 leaves the spinner
				// running, since no page will call back.
				switch (currentPageIndex) {
					case 0:
						showNoticePage.refreshShowNotice();
						break;
					case 1:
						circleNoticePage.refreshCircleNotice();
						break;
					case 2:
						visitorsListPage.updateData();
						break;
					case 3:
						cupidPage.dorefresh();
						break;
					default:
						break;
				}
			}

			@Override
			public void downHight(float hight) {

			}
		});

		// Every page signals completion through its own listener type, and each one stops the
		// shared spinner.
		showNoticePage.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
			@Override
			public void refreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		visitorsListPage.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		circleNoticePage.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
			@Override
			public void refreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		cupidPage.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				currentPageIndex = position;
				// Drops the first tab's fixed colour so it can render as unselected.
				if(position!=0){
					toolBarItemShowNotice.setContentTextColor(tabLayout.getTabTextColors());
				}
				switch (position) {
					case 0:
						// The pull gesture inspects whichever RecyclerView is set here, so it must
						// follow the page change before any refresh.
						refreshLayout.setRecyclerView(showNoticePage.getRecyclerView());
						refreshShowNoticePage(isRefreshShowPage);
						break;
					case 1:
						refreshLayout.setRecyclerView(circleNoticePage.getRecyclerView());
						// Loads only once per flag arming: if viewOnClick returns false, the flag
						// stays true and the next selection tries again.
						if(isCirclePageFirst){
							if(ViewOnClickAction.viewOnClick(R.integer.关心_圈动态)){
								isCirclePageFirst = false;
								circleNoticePage.refreshCircleNotice();
							}
						}
						break;
					case 2:
						refreshLayout.setRecyclerView(visitorsListPage.getRecyclerView());
						if(isVisitPageFirst){
							if(ViewOnClickAction.viewOnClick(R.integer.我的_最近访客)){
								isVisitPageFirst = false;
								visitorsListPage.updateData();
							}
						}
						break;
					case 3:
						refreshLayout.setRecyclerView(cupidPage.getRecyclerView());
						if(isCupidPageFirst){
							if(ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_心过)){
								isCupidPageFirst=false;
								cupidPage.dorefresh();
							}
						}
						break;
					default:
						break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		showNoticePage.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
			@Override
			public void refreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		visitorsListPage.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		circleNoticePage.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
			@Override
			public void refreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		cupidPage.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		// One listener serves all lists; the cupid page has two RecyclerViews, and both are wired.
		showNoticePage.getRecyclerView().addOnScrollListener(scrollListener);
		circleNoticePage.getRecyclerView().addOnScrollListener(scrollListener);
		visitorsListPage.getRecyclerView().addOnScrollListener(scrollListener);
		cupidPage.getmLRecyclerView().addOnScrollListener(scrollListener);
		cupidPage.getmMRecyclerView().addOnScrollListener(scrollListener);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tapping a tab moves the pager, which in turn fires onPageSelected.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				scrollToTop();
			}
		});
	}

	/**
	 * Enables pulling only when the list is at its top. findFirstCompletelyVisibleItemPosition
	 * gives -1 when no item is fully visible (an empty list or one item taller than the view), and
	 * that also enables it. The cast requires every attached list to use a LinearLayoutManager or
	 * subclass.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			int index = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
			refreshLayout.setEnabled(index <= 0);
		}
	};

	/**
	 * Callers pass the flag explicitly; onPageSelected passes isRefreshShowPage, so a true
	 * argument loads and clears that field.
	 */
	public void refreshShowNoticePage(Boolean isShowFirst){
		refreshLayout.setRecyclerView(showNoticePage.getRecyclerView());
		if(isShowFirst){
			if(ViewOnClickAction.viewOnClick(R.integer.关心_秀动态)){
				isRefreshShowPage = false;
				showNoticePage.refreshShowNotice();
			}
		}
	}

	/**
	 * If the list is far down, it jumps to item 4 first so the smooth scroll stays short. For
	 * example, with the first visible item at 30, it jumps to 4 and then animates 4 items up; at
	 * 3, it animates directly.
	 */
	public void scrollToTop(){
		if(currentPageIndex == 0){
			if(showNoticePage.getLayoutManager().findFirstVisibleItemPosition() > 4){
				showNoticePage.getRecyclerView().scrollToPosition(4);
			}
			showNoticePage.getRecyclerView().smoothScrollToPosition(0);
		}

		if(currentPageIndex == 1){
			if(circleNoticePage.getLayoutManager().findFirstVisibleItemPosition() > 4){
				circleNoticePage.getRecyclerView().scrollToPosition(4);
			}
			circleNoticePage.getRecyclerView().smoothScrollToPosition(0);
		}

		if(currentPageIndex ==2){
			if(visitorsListPage.getLayoutManager().findFirstVisibleItemPosition() > 4){
				visitorsListPage.getRecyclerView().scrollToPosition(4);
			}
			visitorsListPage.getRecyclerView().smoothScrollToPosition(0);
		}

		if(currentPageIndex == 3){
			cupidPage.scrollToTop();
		}

	}

    /**
     * tab_no selects a tab: 5 the first, 6 the second, 7 the third, 4 the fourth; other values are
     * ignored. A true flag shows the dot and re-arms that page's load-once flag, and a false flag
     * only hides the dot.
     */
    NotificationDataUtils.OnNotificationUpdateListener notificationUpdateListener = new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdate(PageDataInfo.NoticCountData noticCountData, int noticeCount, int tab_no) {
            if (noticCountData != null) {
	            switch (tab_no) {
		            case 7:
			            if (noticCountData.visitor_new) {
				            isVisitPageFirst = true;
				            toolBarItemVisit.setRedTipsVisitable(true);
			            } else {
				            toolBarItemVisit.setRedTipsVisitable(false);
			            }
			            break;
		            case 5:
			            if (noticCountData.show_new) {
				            isRefreshShowPage = true;
				            toolBarItemShowNotice.setRedTipsVisitable(true);
			            } else {
				            toolBarItemShowNotice.setRedTipsVisitable(false);
			            }
			            break;
		            case 6:
			            if (noticCountData.circle_new) {
				            isCirclePageFirst = true;
				            toolBarItemCircleNotice.setRedTipsVisitable(true);
			            } else {
				            toolBarItemCircleNotice.setRedTipsVisitable(false);
			            }
			            break;
		            case 4:
			            if (noticCountData.cupid_new) {
				            isCupidPageFirst = true;
				            toolBarItemCupid.setRedTipsVisitable(true);
			            } else {
				            toolBarItemCupid.setRedTipsVisitable(false);
			            }
			            break;
		            default:
			            break;
	            }
            }
        }
    };

	/**
	 * The page views are created once and reused. instantiateItem re-adds the same object, and
	 * destroyItem only detaches it, so a page keeps its state when swiped back. isViewFromObject
	 * therefore compares identity.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mLists;

		public MyViewPagerAdapter(List<View> lists){
			mLists = lists;
		}

		@Override
		public int getCount()
		{
			// The count reads the shared list live; after onClose clears pageViews, it reports 0.
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(mLists.get(position));
			return mLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mLists.get(position));
		}
	}

	/**
	 * Only the first page receives the resume, pause and stop lifecycle calls.
	 */
	public void onResume() {
		super.onResume();
		if(showNoticePage!=null){
			showNoticePage.onResume();
		}
	}

    public void onPause() {
		super.onPause();
		if(showNoticePage!=null){
			showNoticePage.onPause();
		}
	}

	public void onStop() {
		super.onStop();
		if(showNoticePage!=null){
			showNoticePage.onStop();
		}
	}

	public void onStart() {
		super.onStart();
	}

	public boolean onBack() {
		return super.onBack();
	}

	/**
	 * Clears the adapter's list, closes and drops each page, and unregisters the notification
	 * listener so the singleton no longer calls into this page.
	 */
	public void onClose() {
		pageViews.clear();
		if(showNoticePage!=null){
			showNoticePage.onClose();
			showNoticePage = null;
		}
		if(circleNoticePage!=null){
			circleNoticePage.onClose();
			circleNoticePage = null;
		}
		if(visitorsListPage!=null){
			visitorsListPage.onClose();
			visitorsListPage = null;
		}
		if(cupidPage!=null){
			cupidPage.onClose();
			cupidPage = null;
		}
		if(viewPager!=null){
			viewPager = null;
		}
		if(notificationUpdateListener != null){
			NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationUpdateListener);
			notificationUpdateListener = null;
		}
		System.gc();
		super.onClose();
	}

}

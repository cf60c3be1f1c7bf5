/*
 * Builds a member-management page for one circle entirely in code: a top bar with a back button
 * and title, a pull-up list with a search header, a loading label and an alphabetical side bar.
 * getCircleMembers stores the circle id and then builds the views and listeners. A pull-up runs
 * getMember, which fetches and sorts members off the main thread and posts the result back through
 * mHandler. CircleMemberSort holds the sorted manager and ordinary-member lists.
 * circleMemberContainer.infos is rebuilt from it after each load, manager change, removal or
 * search cancel, followed by an adapter refresh and setTagList.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendbytag.CircleMemberSearchPage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.SideTagBar;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成员管理页面
 * 
 */
public class CircleMemberV151 extends BasePage {

	/**
	 * Scratch layout params, replaced several times in initView and again on every setTagList
	 * call; they hold no lasting state.
	 */
	private FrameLayout.LayoutParams fp;
	
	private PullupRefreshListview mListview;
	private FrameLayout actionbar_layout1;
    private ImageView tv_back;
    private LinearLayout loadingViewLayout;
    private TextView percent;
    private Button searchBtn;
    
    /**
     * Backing container handed to the adapter; its infos list is cleared and refilled in place and
     * never reassigned here.
     */
    private CircleInfo.CircleMemberContainer circleMemberContainer;
    private CircleMemberListV151Adapter circleMemberListV151Adapter;
    /**
     * Owns the ordered manager and member lists; positions passed to options refer to its
     * getAllList order.
     */
    public CircleMemberSort memberSort;
    private List<CircleInfo.CircleMemberInfo> managerList;
    private List<CircleInfo.CircleMemberInfo> simpleMemberList;
    private List<String> firstLetterList;
    
    private SideTagBar sideTagBar;
    private RelativeLayout sidetagBarLayout;
    
    /**
     * Created during construction, so posted work runs on the thread that built the page.
     */
    private Handler mHandler =  new Handler();
    
	private int mPage = 1; //默认从第一页开始获取
	private static final int PAGE_SIZE = 2000;  //每页获取2000条
	private String mQuanId;
	/**
	 * Written by the loader thread and read in the posted runnable; null until a first fetch
	 * returns.
	 */
	private CircleInfo.CircleMemberContainer mCircleMemberContainer = null;
	private List<CircleInfo.CircleMemberInfo> mTemList;
	/**
	 * Gates pull-up loading; setMemberListData sets it back to true after every result.
	 */
	private boolean isloadmore = true;
	private int managerNum = 0;
	
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private CircleInfo.CircleMemberContainer searchPageContainer;
	public CircleMemberV151(Context context) {
		super(context);
	}

	public CircleMemberV151(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleMemberV151(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
	}

	/**
	 * Must run after mQuanId is set, because initView passes mQuanId to the adapter constructor;
	 * getCircleMembers keeps that order.
	 */
	private void initialize(Context context) {
		circleMemberContainer = new CircleInfo.CircleMemberContainer();
		circleMemberContainer.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
		managerList = new ArrayList<CircleInfo.CircleMemberInfo>();
		simpleMemberList = new ArrayList<CircleInfo.CircleMemberInfo>();
		memberSort = new CircleMemberSort();
		firstLetterList = new ArrayList<String>();
		searchPageContainer = new CircleInfo.CircleMemberContainer();
		searchPageContainer.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
		initView(context);
		initListener(context);
	}

	private void initView(Context context){
		setBackgroundColor(0xfff0f0f0);	
		
		FrameLayout frameLayout = new FrameLayout(context);
		fp = new FrameLayout.LayoutParams(MP, MP);	
		addView(frameLayout, fp);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(linearLayout);
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, WC);	
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		linearLayout.addView(aLayout, lParams);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(WC, WC);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv_back = new ImageView(context);
		tv_back.setImageResource(R.drawable.framework_back_btn);
		aLayout.addView(tv_back, rParams);
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC, WC);
		rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("成员管理");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		aLayout.addView(title,rParams1);
				
		LinearLayout.LayoutParams lv_lp = new LinearLayout.LayoutParams(MP, MP);
		// Header row height is 80 design units, scaled by Utils.getRealPixel.
		AbsListView.LayoutParams list_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(80));	
		
		mListview = new PullupRefreshListview(context);
		mListview.setDivider(null);
		mListview.setLayoutParams(lv_lp);
		mListview.setBackgroundColor(0xfff0f0f0);
		mListview.setVerticalScrollBarEnabled(false);
		linearLayout.addView(mListview);
		
		LinearLayout searchLayout = new LinearLayout(context);
		searchLayout.setBackgroundColor(0xfff0f0f0);
		searchLayout.setLayoutParams(list_lp);
		// The search row is a list header, so it takes list position 0 and every member row sits
		// one position after its index in infos.
		mListview.addHeaderView(searchLayout);
		
		searchBtn = new Button(context);
		list_lp = new AbsListView.LayoutParams(MP, WC);
		searchBtn.setText("搜索");
		searchLayout.addView(searchBtn, lv_lp);
		
		circleMemberListV151Adapter = new CircleMemberListV151Adapter(context,circleMemberContainer,mQuanId);
		mListview.setAdapter(circleMemberListV151Adapter);
		
		
		fp = new FrameLayout.LayoutParams(MP, WC);
		loadingViewLayout = new LinearLayout(context);
		fp.topMargin = Utils.getRealPixel(316);
		loadingViewLayout.setGravity(Gravity.CENTER);
		loadingViewLayout.setLayoutParams(fp);
		frameLayout.addView(loadingViewLayout);
		loadingViewLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(WC, WC);	
		lParams1.gravity = Gravity.CENTER;
		percent = new TextView(context);
		percent.setTextColor(0xffcccccc);
		loadingViewLayout.addView(percent, lParams1);
		percent.setText("加载中...");
		// firstLetterList is still empty here, so the side bar starts with zero height and stays
		// invisible until setTagList sizes it.
		fp = new FrameLayout.LayoutParams(Utils.getRealPixel(40), Utils.getRealPixel(firstLetterList.size()*50));
		sidetagBarLayout = new RelativeLayout(context);
		fp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		sidetagBarLayout.setLayoutParams(fp);
		frameLayout.addView(sidetagBarLayout);
		sidetagBarLayout.setVisibility(View.INVISIBLE);
		
		sideTagBar = new SideTagBar(context, firstLetterList);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(WC, WC);
		sidetagBarLayout.addView(sideTagBar, rp2);
		
		// Row actions from the adapter arrive with a position in infos and go straight to options.
		circleMemberListV151Adapter.setOnClickManagerListener(new CircleMemberListV151Adapter.OnClickManagerListener() {
			@Override
			public void onClick(int pos, int operator, int type) {
				
				options(pos,operator,type);
			}
		});
	}
	
	private void initListener(final Context context){
		// 加载更多数据。。。。。。。。。。。。。。。。。。。。。
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				if(isloadmore){
					getMember();
					mListview.isLoadingMore();
				}
			}
		});
		
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.back();
			}
		});
		
		memberSort.setOnCompareListener(new CircleMemberSort.OnCompareListener() {
			@Override
			public void onCompare(final int num) {
				// Routed through mHandler so the TextView is only touched on the handler's thread;
				// the sort in getMember runs on a background thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						percent.setText(""+num+"%");
					}
				});
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(circleMemberContainer != null){
					// This makes searchPageContainer the same object as circleMemberContainer. The
					// clearing and refilling below therefore also rewrites the list the adapter
					// shows, with managers first and ordinary members after.
					searchPageContainer = circleMemberContainer;
				}
				if (searchPageContainer.infos!=null||
						searchPageContainer.infos.size()>0) {
					searchPageContainer.infos.removeAll(searchPageContainer.infos);
					
				}
				
				searchPageContainer.infos.addAll(memberSort.getManagerList());
				searchPageContainer.infos.addAll(memberSort.getSimpleMemberList());
				IPage page = PageLoader
						.loadPage(
								PageLoader.PAGE_MEMBERADMINSEARCH,
								CircleMemberV151.this.getContext());
				
				
				/* 回调参数 */
				page.callMethod(
						"setAllMemberList",
						circleMemberContainer,mQuanId);
			
				//接回调，执行置管、免管、踢人操作。
				page.callMethod("setOnClickManagerListener", new CircleMemberSearchPage.OnClickManagerListener() {
					
					@Override
					public void onClick(CircleInfo.CircleMemberInfo item, int operator, int type) {
						
						// The search page reports the member object, so its index in
						// memberSort.getAllList() is looked up to give options the same kind of
						// position the main list uses; this relies on infos matching that order.
						options(memberSort.getAllList().indexOf(item),operator,type);
					}
				});
				//搜索页面取消回调
				page.callMethod("setOnClickCancelListener", new CircleMemberSearchPage.OnClickCancelListener() {
					
					@Override
					public void onClick() {
						
						if(circleMemberContainer.infos!=null)
						{
							circleMemberContainer.infos.removeAll(circleMemberContainer.infos);
						}
						// Cancelling the search restores the full sorted order from memberSort
						// before refreshing the list.
						circleMemberContainer.infos.addAll(memberSort.getAllList());
						circleMemberListV151Adapter.notifyDataSetChanged();
					}
				});
				AppContext.popup(page);
			}
		});
		
		sideTagBar.setOnTouchBarLisstener(new SideTagBar.OnTouchBarListener() {
			@Override
			public void onTouch(String letter,int pos, boolean state) {
				if(state){
					if(pos==0){
							mListview.setSelectionFromTop(0, 0);
					}else{
						// The +1 skips the search header. Example: if the letter's first member is
						// at index 5 in infos, the list scrolls to position 6. If the item is not
						// found, indexOf gives -1 and the list goes to position 0.
						mListview.setSelectionFromTop(circleMemberContainer.infos.indexOf(memberSort.getFirstLetterItem(letter))+1, 0);
					}
				}
			}
		});
	}

	
	/**
	 * Only a page-1 request contacts the server. Example: a first pull with 120 members appends
	 * all 120 and moves mPage to 2. The next pull skips the request, sees mPage is 2 and calls
	 * setMemberListData(null), which stops further loading and resets managerNum to 0.
	 */
	private void getMember() {
		if (mQuanId != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("page", mPage);
						postjson.put("page_size", PAGE_SIZE);
						postjson.put("quan_id", mQuanId);
						postjson.put("user_id", Configure.getLoginUid());
						postjson.put("access_token", Configure.getLoginToken());
						if(mPage == 1){
							mCircleMemberContainer = ServiceUtils.getMemberListInfo(postjson);
							// Sorting happens on this background thread, and the sorted list
							// replaces the server order before it reaches the UI.
							mTemList = memberSort.getCircleMembersSortWithTag(mCircleMemberContainer.infos, mCircleMemberContainer.managerNum);
							mCircleMemberContainer.infos = mTemList;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posted even when the request throws, so the list always leaves its
					// refreshing state; a null or empty container is treated as no more data.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mCircleMemberContainer != null && mCircleMemberContainer.infos.size()>0 && mPage == 1){
								setMemberListData(mCircleMemberContainer.infos);
								managerNum = mCircleMemberContainer.managerNum;
								managerList = memberSort.getManagerList();
								simpleMemberList = memberSort.getSimpleMemberList();
							}else{
								setMemberListData(null);
								managerNum = 0;
							}
						}
					});
				}
			}).start();
		}
	}


	/**
	 * A null or empty list ends paging through setHasMore(false). A non-empty one is appended,
	 * advances mPage and refreshes both the adapter and the side bar. The loading label is hidden
	 * only while mPage is still 1, that is, on the first result.
	 */
	private void setMemberListData(List<CircleInfo.CircleMemberInfo> memberInfo) {
		isloadmore = true;
		mListview.refreshFinish();
		if(mPage == 1){
			loadingViewLayout.setVisibility(View.GONE);
		}
		if (memberInfo != null && memberInfo.size() > 0) {
			if (memberInfo != null) {
				mPage++;
				circleMemberContainer.infos.addAll(memberInfo);
				circleMemberListV151Adapter.notifyDataSetChanged();
				 setTagList();
			} 
		} else {
			mListview.setHasMore(false);
		}
	}

	// 处理取消管理员、设置管理员、踢人操作
	private void options(int pos,int operator,int type){
		//取消管理员
		if(operator == 0&&circleMemberContainer.infos != null){
			// Each branch replaces infos wholesale with the list memberSort returns after the
			// change, then re-reads the manager and member lists and rebuilds the side bar.
			// Operator 0 demotes the member at pos.
			List<CircleInfo.CircleMemberInfo> temList = memberSort.getAfterCancelManagerList(pos);
			circleMemberContainer.infos.removeAll(circleMemberContainer.infos);
			circleMemberContainer.infos.addAll(temList);
			managerList = memberSort.getManagerList();
			simpleMemberList = memberSort.getSimpleMemberList();
			circleMemberListV151Adapter.notifyDataSetChanged();
			setTagList();
		}
		//设置管理员
		if(operator == 1&&circleMemberContainer.infos != null){
			// Operator 1 promotes the member at pos; the sorter also receives the container's
			// managerNum.
			List<CircleInfo.CircleMemberInfo> temList = memberSort.getAfterSetManagerList(pos, circleMemberContainer.managerNum);
			circleMemberContainer.infos.removeAll(circleMemberContainer.infos);
			circleMemberContainer.infos.addAll(temList);
			managerList = memberSort.getManagerList();
			simpleMemberList = memberSort.getSimpleMemberList();
			circleMemberListV151Adapter.notifyDataSetChanged();
			setTagList();
			
		}
		//踢人
		if(operator == 2){
			// Operator 2 removes the member. The row's type is read from infos before the list is
			// cleared, so pos must still be a valid index at this point.
			List<CircleInfo.CircleMemberInfo> temList = memberSort.getAfterRemoveMemberList(pos,circleMemberContainer.infos.get(pos).type);
			circleMemberContainer.infos.removeAll(circleMemberContainer.infos);
			circleMemberContainer.infos.addAll(temList);
			circleMemberListV151Adapter.notifyDataSetChanged();
			managerList = memberSort.getManagerList();
			simpleMemberList = memberSort.getSimpleMemberList();
			setTagList();
		}	
		
	}
	
	
	/**
	 * Rebuilds the letter list from memberSort and resizes the side bar to fit it, or hides the
	 * bar when no letters remain.
	 */
	public void setTagList(){
		if(firstLetterList != null){
			firstLetterList.removeAll(firstLetterList);
		}
		firstLetterList.addAll(memberSort.getFirstLetterList());
		if(firstLetterList.size()>0 && firstLetterList != null){
			sideTagBar.setLetterList(firstLetterList);
			// Height is 50 design units per letter. With 6 letters the bar is
			// Utils.getRealPixel(300) tall and 40 units wide, pinned to the right edge and centred
			// vertically.
			fp = new FrameLayout.LayoutParams(Utils.getRealPixel(40), Utils.getRealPixel(firstLetterList.size()*50));
			fp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			sidetagBarLayout.setLayoutParams(fp);
			sidetagBarLayout.setVisibility(View.VISIBLE);
		}else{
			sidetagBarLayout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Entry point for the page: stores the circle id, then builds the whole view tree and its
	 * listeners.
	 */
	public void getCircleMembers(String quanId, String circle_name,
			String circle_url, String circle_num) {
		mQuanId = quanId;
		initialize(getContext());
	}

}

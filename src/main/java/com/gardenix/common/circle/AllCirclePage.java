/*
 * Shows the full list of circles as a page: a title bar with back, title and a create button sits
 * above a pull-down refresh container that holds a pull-up-to-load list. Pull-down and the
 * REFRESH_CIRCLE_LIST event reset the page counter to 1, and pull-up asks for the current page.
 * getNetAllCircleInfo runs the request on a worker thread and posts the result to mHandler, where
 * setAllCircle ends both loading states, clears the list when a flag asks for it, appends rows and
 * advances the counter. Lifecycle calls are forwarded to the adapter's image loader, and onClose
 * also drops the event listener and any pending posts.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo.CirclePageInfo;
import com.gardenix.common.circle.CircleInfo.NCirclePageInfo;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 圈子页面---全部圈子
 * 
 *
 */
public class AllCirclePage extends BasePage{
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	
	private PullupRefreshListview mListView;
	private RefreshableView mRefreshLay;
	private AllCirclePageAdapter mAdapter;
	private MergeAdapter mergeAdapter;
	/**
	 * Number of circles asked for per request, sent as "page_size".
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Next page number to request. Pull-down and the refresh event reset it to 1, and setAllCircle
	 * raises it only when a non-empty result arrives. For example, loading page 1 with 10 circles
	 * makes it 2, so the next pull-up asks for page 2.
	 */
	private int page = 1;
	/**
	 * Created on the thread that builds the page, so results posted through it are applied on that
	 * thread rather than on the network worker.
	 */
	private Handler mHandler = new Handler();
	private ImageView backView;
	private RelativeLayout.LayoutParams params;
	private LinearLayout.LayoutParams lp;
	private LinearLayout crateLayout;

	private TextView title;
	/**
	 * Set by pull-down so that setAllCircle empties the list and restores "has more" before adding
	 * the fresh first page.
	 */
	private boolean mIsFreshAll = false;
	/**
	 * Set by the refresh event. The old rows are cleared only when the new result is non-empty, so
	 * after a failed or empty reload the old rows stay.
	 */
	private boolean mIsCreateAllCircle = false;
	
	

	public AllCirclePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);
	}
	public AllCirclePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);
	}
	public AllCirclePage(Context context) {
		super(context);
		initlize(context);
	}

	/**
	 * Order matters: initView creates the views and the adapter that initListner attaches
	 * listeners to, so swapping the two calls would hit null fields.
	 */
	private void initlize(Context context) {
		setBackgroundColor(0xffededed);
		initView(context);
		initListner(context);
	}

	private void initView(Context context) {
		mergeAdapter = new MergeAdapter();
		
		params = new RelativeLayout.LayoutParams(MP, MP);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.addView(layout, params);
		
		{
			//标题
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(84));
			RelativeLayout abLayout = new RelativeLayout(context);
			abLayout.setBackgroundColor(0xffffffff);
			layout.addView(abLayout, lp);
			
			//添加返回按钮
			params = new RelativeLayout.LayoutParams(WC, WC);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			backView = new ImageView(context);
			backView.setBackgroundResource(R.drawable.framework_back_btn);
			abLayout.addView(backView,params);
			
			//标题
			params = new RelativeLayout.LayoutParams(WC, WC);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			title = new TextView(context);
			title.setText("全部圈子");
			title.setTextColor(0xff666666);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			abLayout.addView(title, params);
			
			//创建按钮
			{
				params = new RelativeLayout.LayoutParams(WC, WC);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				crateLayout = new LinearLayout(context);
				crateLayout.setOrientation(LinearLayout.HORIZONTAL);
				crateLayout.setGravity(Gravity.CENTER_VERTICAL);
				abLayout.addView(crateLayout, params);
				
				params = new RelativeLayout.LayoutParams(WC, WC);
				TextView tView = new TextView(context);
				tView.setText("创建");
				tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				tView.setTextColor(0xff96a8d0);
				crateLayout.addView(tView, params);
				
				params = new RelativeLayout.LayoutParams(WC, WC);
				ImageView view = new ImageView(context);
				view.setBackgroundResource(R.drawable.circle_create_selector);
				crateLayout.addView(view, params);
			}
				
		}
		
		lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout  mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mLayout, lp);
		
		{
			// A wrap-content height with weight 1 lets the refresh container take all the height
			// left in mLayout.
			lp = new LinearLayout.LayoutParams(MP, WC);
			lp.weight = 1;
			mRefreshLay = new RefreshableView(context);
			mRefreshLay.setLoadingBg(10);
			mRefreshLay.setOrientation(LinearLayout.VERTICAL);
			mLayout.addView(mRefreshLay, lp);
				
			
			lp = new LinearLayout.LayoutParams(MP, MP);
			mListView = new PullupRefreshListview(context);
			mListView.setLayoutParams(lp);
			mListView.setBackgroundColor(0xffffffff);
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
			//去LISTVIEW背景边界功能
			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(0);
			ColorDrawable c = new ColorDrawable();
			c.setAlpha(0);
			mListView.setSelector(c);
			
			mRefreshLay.addView(mListView);
			
			// A 20-pixel gray spacer is added to mergeAdapter before the circle adapter, so it
			// shows as the first row above all circles.
			AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(20));
			View view = new View(context);
			view.setBackgroundColor(0xffededed);
			view.setLayoutParams(lv_lp);
			mergeAdapter.addView(view);
			
			// The adapter is given an empty list, so it keeps its own list; the page later fills
			// mAdapter.infos directly.
			mAdapter = new AllCirclePageAdapter(context,  new ArrayList<CirclePageInfo>());
			mergeAdapter.addAdapter(mAdapter);
			mListView.setAdapter(mergeAdapter);
			
		}
		
		
	}
	
	private void initListner(Context context){
		crateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The create page opens only when the permission check passes; otherwise the tap
				// does nothing.
				if(UserPermissionManager.checkPermission(R.integer.圈子首页_创建圈子)){
					IPage page = (IPage) PageLoader.loadPage(1280085, getContext());
					((XAlien) getContext()).popupPage(page, true);
				}
			}
		});
		
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				XAlien.main.onBackPressed();
				
			}
		});
		
		// Pull-up fetches the page held in page and disables pull-down until setAllCircle
		// re-enables it, so the two loads do not overlap.
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				getNetAllCircleInfo();
				mRefreshLay.setRefreshEnabled(false);
				mListView.isLoadingMore();
			}
		});
		
		// 下拉更新的监听
		mRefreshLay.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				page = 1;
				mIsFreshAll = true;
				getNetAllCircleInfo();
				mRefreshLay.setRefreshEnabled(false);
			}

			@Override
			public void onDownHeight(int hight) {
			}
		});
		
		// Item taps record a usage count, open the detail page and then hand it the tapped circle
		// through callMethod("setParams").
		mAdapter.setOnAllCircleItemClickListner(new AllCirclePageAdapter.OnAllCircleItemClickListner() {
			
			@Override
			public void setAllCircleItemClick(CirclePageInfo info) {
				TongJi.add_using_count_id(R.integer.圈子首页_全部圈子);
				Log.i("lwjTag", "圈子首页／全部圈子");
				IPage page = (IPage) PageLoader.loadPage(1280091, getContext());
				((XAlien) getContext()).popupPage(page, true);
				page.callMethod("setParams", info);
				
			}
		});
		
		// Registered here and removed in onClose, so the page gets REFRESH_CIRCLE_LIST only while
		// it is open.
		Event.addListener(mEventListener);
	}
	
	/**
	 * Sends {page, page_size} to the server on a new thread and posts whatever comes back. A null
	 * reply is passed on as null, which setAllCircle treats as "no more data".
	 */
	private void getNetAllCircleInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// page is read on the worker thread when the request is built, not when the
					// load was triggered.
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final NCirclePageInfo nAllcirlceinfo = ServiceUtils.getAllCircleListInfo(postJson,page);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (nAllcirlceinfo != null){
						setAllCircle(nAllcirlceinfo.infos);
						}else{
							setAllCircle(null);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Runs on the handler thread. It always ends the pull-up and pull-down states first, so a
	 * failed request still unlocks both gestures.
	 */
	private void setAllCircle(List<CirclePageInfo> result) {
		mListView.refreshFinish();
		mRefreshLay.setRefreshEnabled(true);
		mRefreshLay.finishRefresh(true);

		if (mIsFreshAll) { // 每张页面的第一个数操作
			mIsFreshAll = false;
			mAdapter.infos.clear();
			mAdapter.notifyDataSetChanged();
			mListView.setHasMore(true);
		}
		
		// An empty or null result stops further pull-up loads. After a pull-down that returns
		// nothing, the list stays empty.
		if(result == null || result.size() <= 0){
			mListView.setHasMore(false);
		}else{
			if (result != null) {
				
				// Advanced only on data, so a failed pull-up retries the same page next time.
				page ++;
				
				if (mIsCreateAllCircle) { // 每张页面的第一个数操作
					mAdapter.infos.clear();
					mIsCreateAllCircle = false;
				}
				
				mAdapter.infos.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Ignores every other event id. It reloads from page 1 without disabling pull-down and
	 * replaces the rows once data arrives.
	 */
	private  Event.OnEventListener mEventListener = new Event.OnEventListener() {

		@Override
		public void onEvent(EventId eventId, Object[] params) {
			if(eventId == EventId.REFRESH_CIRCLE_LIST)
			{
				mIsCreateAllCircle = true;
				page = 1;
				getNetAllCircleInfo();
			}
		}
	};
	
	
	@Override
	public void onResume() {
		// Resumes image loading for visible rows when the page comes back.
		if (mAdapter != null)
			mAdapter.resumeLoader();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mAdapter != null)
			mAdapter.pauseLoader();
		super.onPause();
	}

	@Override
	public void onClose() {
		if (mAdapter != null)
			mAdapter.closeLoader();
		
		if(mEventListener != null){
			Event.removeListener(mEventListener);
		}
		
		// Removes result runnables still waiting in the queue, so they are not applied after the
		// page is closed.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

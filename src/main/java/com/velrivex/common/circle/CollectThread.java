/*
 * A page that lists the user's collected threads in a pull-to-refresh list that also loads more
 * rows on pull-up. initialize records a usage count, builds the action bar and list, and wires the
 * listeners. Pull-down refresh and pull-up load both call getCollectData, which fetches one page
 * on a worker thread and posts the result to setCollectThreadData through mHandler. The shared
 * fields page and mIsfresh tie these together: a refresh resets page to 1 and sets mIsfresh, so
 * the next result replaces the list instead of being appended. Lifecycle calls are forwarded to
 * the adapter's loader, and onClose drops pending posts.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @desc 收藏动态界面
 */
public class CollectThread extends BasePage {
	private FrameLayout mActionbarLayout;
	private ImageView back;
	private TextView title;
	private PullupRefreshListview mListview;
	private CollectThreadAdapter adapter;
	private PullRefreshLayout mPullRefreshLayout;
	private boolean mIsfresh = false;
	private int page = 1;
	/**
	 * Sent as page_size and reused as the threshold for the last page: a result shorter than this
	 * stops further loading.
	 */
	private static final int PAGE_ZISE = 10;

	public CollectThread(Context context) {
		super(context);
		initialize(context);
	}

	public CollectThread(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CollectThread(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.我的_我的收藏);
		initView(context);
		initListner(context);
	}

	private void initView(Context context) {
		this.setBackgroundColor(0xffededed);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, ll_lp);

		mActionbarLayout = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.action_bar, null);
		layout.addView(mActionbarLayout);
		title = (TextView) mActionbarLayout.findViewById(R.id.action_bar_title);
		title.setText("我的收藏");
		title.setTypeface(Typeface.DEFAULT);
		back = (ImageView) mActionbarLayout.findViewById(R.id.action_bar_back);
		back.setOnClickListener(listener);

		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A weight of 1 with WRAP_CONTENT height lets the refresh layout fill the height left
		// below the action bar.
		ll_lp1.weight = 1;
		mPullRefreshLayout = new PullRefreshLayout(context);
		layout.addView(mPullRefreshLayout, ll_lp1);

		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mListview = new PullupRefreshListview(context);
		mListview.setCacheColorHint(0);
		mListview.setDividerHeight(0);
		mListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A zero-alpha selector together with a cache color hint of 0 means pressed rows show no
		// highlight.
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		mListview.setBackgroundColor(0xffededed);
		mPullRefreshLayout.addView(mListview, ll_lp2);
		// Starts empty; setCollectThreadData fills adapter.infos directly.
		adapter = new CollectThreadAdapter(context, new ArrayList<CircleInfo.CollectThreadInfo>());
		mListview.setAdapter(adapter);
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == back) {
				AppContext.back();
			}
		}
	};

	private boolean mIsfirstloading = true;
	/** 获取到的收藏数据 **/
	private List<CircleInfo.CollectThreadInfo> mCollectThreadInfos = null;

	/**
	 * Builds a request from page, page size, login uid and token, then calls the server off the UI
	 * thread. Any exception leaves infos null, which setCollectThreadData treats as no more data.
	 */
	private void getCollectData() {
		if (mIsfirstloading) {
			mIsfirstloading = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				List<CircleInfo.CollectThreadInfo> infos = null;
				try {
					postJson.put("page", page);
					postJson.put("page_size", PAGE_ZISE);
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("access_token", Configure.getLoginToken());
					infos = ServiceUtils
							.getCircleCollectThread(postJson);
					mCollectThreadInfos = infos;
					// infos is assigned before the sleep, so an interrupted sleep still delivers
					// the fetched list.
					Thread.currentThread().sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<CircleInfo.CollectThreadInfo> result = infos;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setCollectThreadData(result);
					}
				});
			}
		}).start();
	}

	private Handler mHandler = new Handler();

	/**
	 * Always ends both loading indicators and re-enables pull-down. Trace from page 1: 10 rows
	 * append and page becomes 2 with more still allowed; 7 rows append, page becomes 2 and loading
	 * stops; null or empty stops loading and leaves page unchanged.
	 */
	private void setCollectThreadData(List<CircleInfo.CollectThreadInfo> result) {
		mListview.refreshFinish();
		mPullRefreshLayout.setRefreshing(false);
		mPullRefreshLayout.setNotPullDownRefresh(false);
		// On a refresh, existing rows are cleared and loading more is re-enabled before appending,
		// so a refresh replaces the list.
		if (mIsfresh) {
			mIsfresh = false;
			mListview.setHasMore(true);
			adapter.infos.clear();
			adapter.notifyDataSetChanged();
		}
		if (result != null && result.size() > 0) {
			page++;
			adapter.infos.addAll(result);
			adapter.notifyDataSetChanged();
			if (result.size() < PAGE_ZISE) {
				mListview.setHasMore(false);
			}
		} else {
			mListview.setHasMore(false);
		}
	}

	private void initListner(Context context){
		// Pull-down is disabled while a pull-up load is in flight; setCollectThreadData turns it
		// back on when the result arrives.
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				getCollectData();
				mListview.isLoadingMore();
				mPullRefreshLayout.setNotPullDownRefresh(true);
			}
		});
		
		mPullRefreshLayout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// page is reset before the fetch so that the request asks for the first
						// page.
						page = 1;
						mIsfresh = true;
						getCollectData();
					}

					@Override
					public void downHight(float hight) {
					}
				});
		
		adapter.setOnclickItemListner(new CollectThreadAdapter.OnclickItemListner() {
			
			@Override
			public void setItemOnclick(CircleInfo.CollectThreadInfo info) {
				// A status of 0 opens the delete page; any other status opens the reply-topic page
				// and passes it thread_id after it is shown.
				if(info.status == 0){
						IPage page = PageLoader.loadPage(PageLoader.DEFAULT_DELETE_PAGE, getContext());
						AppContext.popup(page, true);
				}else{
					IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
					AppContext.popup(page, true);
					page.callMethod("getThreadID", Integer.valueOf(info.thread_id), "");
				}
			}
		});
	}
	
	/**
	 * The adapter's loader is paused before the base class handles the pause.
	 */
	@Override
	public void onPause() {
		if(adapter != null){
			adapter.pauseLoader();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if(adapter != null){
			adapter.resumeLoader();
		}
		super.onResume();
	}
	
	@Override
	public void onClose() {
		if(adapter != null){
			adapter.closeLoader();
		}
		// Removing every queued callback keeps a fetch result that was already posted from
		// updating views after close.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

/*
 * Shows the logged-in user's posts as a paged list, with pull-down refresh and pull-up load-more.
 * getMyThread builds a request from the shared `page` counter and runs it on a worker thread. The
 * result is posted back through mHandler to setMyThread, which appends rows to the adapter's list,
 * advances `page` and decides whether more can load. A pull-down refresh resets `page` to 1 and
 * sets mIsfresh, so the next result replaces the old rows. Tapping a row opens another page for
 * that post, and the pause, resume and close events are forwarded to the adapter's image loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MyThread extends BasePage {
	/**
	 * Items requested per call; a reply shorter than this tells setMyThread the last page was
	 * reached.
	 */
	private static final int	PAGE_SIZE		= 10;
	private static final int	MP				= ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int	WC				= ViewGroup.LayoutParams.WRAP_CONTENT;

	private PullupRefreshListview mListview;
	private PullRefreshLayout			mPullRefreshLayout;
	/**
	 * One-based page number sent with the next request; only a non-empty reply advances it, and a
	 * pull-down refresh resets it to 1.
	 */
	private int									page						= 1;
	/**
	 * Bound to the thread that builds the page, so results posted from the worker run there, where
	 * views may be touched.
	 */
	private Handler							mHandler				= new Handler();
	private List<CircleInfo.MyThreadInfo>			mInfos					= null;
	/**
	 * Set by a pull-down refresh so the next result replaces the list instead of being appended.
	 */
	private boolean									mIsfresh				= false;
	private MyThreadAdapter					mMyThreadAdapter;
	private ImageView								back;
	private boolean									mIsfirstloading	= true;

	public MyThread(Context context) {
		super(context);
		initialize(context);
	}

	public MyThread(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MyThread(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		// Records a usage count through TongJi before the views are built.
		TongJi.add_using_count_id(R.integer.我的_我的发言);
		Log.i("lwjTag", "我的／我的发言");
		initView(context);
		initListner(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xffededed);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, rp);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, WC);
		// add title
		RelativeLayout acLayout = new RelativeLayout(context);
		acLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		llayout.addView(acLayout, lp);
		// 标题
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(WC, WC);
		rp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		title.setTextColor(0xff666666);
		title.setText("我的发言");
		acLayout.addView(title, rp1);
		// 返回按钮
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(WC, WC);
		rp2.addRule(RelativeLayout.BELOW);
		back = new ImageView(context);
		back.setImageResource(R.drawable.framework_back_normal);
		acLayout.addView(back, rp2);
		// add view
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(MP, WC);
		// Weight 1 lets the refresh layout take the height left below the title bar.
		lp1.weight = 1;
		mPullRefreshLayout = new PullRefreshLayout(context);
		llayout.addView(mPullRefreshLayout, lp1);
		// add listview
		mListview = new PullupRefreshListview(context);
		mListview.setCacheColorHint(0);
		mListview.setDividerHeight(0);
		mListview.setOverScrollMode(View.OVER_SCROLL_NEVER);// 设置listview的上下拖动到边界的阴影
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);// 设置listview的点击颜色
		mListview.setBackgroundColor(0xffededed);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(MP, WC);
		mPullRefreshLayout.addView(mListview, lp2);
		// add adapter
		mMyThreadAdapter = new MyThreadAdapter(context, new ArrayList<CircleInfo.MyThreadInfo>());
		mListview.setAdapter(mMyThreadAdapter);
	}

	private void getMyThread() {
		if (mIsfirstloading) {
			mIsfirstloading = false;
		}
		// The request runs off the main thread; the result, or null if any step threw, is handed
		// to setMyThread through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				List<CircleInfo.MyThreadInfo> infos = null;
				try {
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("access_token", Configure.getLoginToken());
					infos = ServiceUtils.getMyThread(postJson);
					Thread.currentThread();
					// Waits 200 ms after the reply before posting it back.
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can capture it.
				final List<CircleInfo.MyThreadInfo> result = infos;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setMyThread(result);
					}
				});
			}
		}).start();
	}

	/**
	 * 设置我的发言列表
	 * 
	 * @param result
	 */
	private void setMyThread(List<CircleInfo.MyThreadInfo> result) {
		// Ends both loading indicators and re-enables pull-down, which onPullupRefresh turned off.
		mListview.refreshFinish();
		mPullRefreshLayout.setRefreshing(false);
		mPullRefreshLayout.setNotPullDownRefresh(false);
		// On a refresh the old rows are cleared and load-more is re-armed before page 1 is added;
		// after three pages, 30 rows are replaced by the new first page.
		if (mIsfresh) {
			mIsfresh = false;
			mListview.setHasMore(true);
			mMyThreadAdapter.infos.clear();
			mMyThreadAdapter.notifyDataSetChanged();
		}
		// With PAGE_SIZE 10, a reply of 10 items advances `page` and keeps load-more on, and 4
		// items are appended and end it; a null or empty reply ends it without advancing `page`.
		if (result != null && result.size() > 0) {
			page++;
			mMyThreadAdapter.infos.addAll(result);
			mMyThreadAdapter.notifyDataSetChanged();
			if (result.size() < PAGE_SIZE) {
				mListview.setHasMore(false);
			}
		} else {
			mListview.setHasMore(false);
		}
	}

	private void initListner(Context context) {
		mMyThreadAdapter.setOnclickMyThreadItemListner(new MyThreadAdapter.OnclickMyThreadItemListner() {
			@Override
			public void OnclicItem(CircleInfo.MyThreadInfo info) {
				// The loaded page is shown first, then given the item's follow_id through
				// getThreadID.
				IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
				AppContext.popup(page, true);
				page.callMethod("getThreadID", Integer.valueOf(info.follow_id), "");
			}
		});
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// Pull-down stays off until setMyThread turns it back on, so a refresh cannot
				// reset `page` during this request.
				getMyThread();
				mListview.isLoadingMore();
				mPullRefreshLayout.setNotPullDownRefresh(true);
			}
		});
		mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			/**
			 * 刷新
			 */
			@Override
			public void onRefresh() {
				// The counter and flag are set before the fetch starts, so it asks for page 1 and
				// its result clears the old rows.
				page = 1;
				mIsfresh = true;
				getMyThread();
			}

			@Override
			public void downHight(float hight) {
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppContext.back();
			}
		});
	}

	@Override
	public void onPause() {
		if (mMyThreadAdapter != null) {
			mMyThreadAdapter.pauseLoader();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMyThreadAdapter != null) {
			mMyThreadAdapter.resumeLoader();
		}
		super.onResume();
	}

	@Override
	public void onClose() {
		if (mMyThreadAdapter != null) {
			mMyThreadAdapter.closeLoader();
		}
		// Drops any result still queued, so setMyThread does not run after the page is closed.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

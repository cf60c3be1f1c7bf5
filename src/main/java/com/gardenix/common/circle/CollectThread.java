/*
 * Shows the logged-in user's collected threads as a paged list inside a pull-to-refresh container.
 * Construction builds the views, then wires the listeners, then starts the first fetch. Each fetch
 * runs the server call on a new thread and posts the result through mHandler to
 * setCollectThreadData. That method either appends the page or, after a pull-down refresh,
 * replaces the list with it. mCount holds the next page number and mIsfresh marks that the next
 * result replaces the rows. Tapping a row opens one of two pages, chosen by the row's status.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectThread extends BasePage {
	private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	private TextView title;
	private ImageView back;
	private PullupRefreshListview mListview;
	private CollectThreadAdapter adapter;
	private RefreshableView mRefreView;
	private FrameLayout mActionbarLayout;
	private ProgressDialog mDialog;
	/**
	 * Set by the pull-down listener; setCollectThreadData clears it and empties the adapter's list
	 * before adding the new page.
	 */
	private boolean mIsfresh = false;
	/**
	 * Next page number sent as "page". It starts at 1, rises only after a non-empty page and is
	 * reset to 1 by a pull-down refresh; after two non-empty pages it is 3.
	 */
	private int mCount = 1;
	/**
	 * Makes the progress dialog show only for the first fetch, not for later pull-up or pull-down
	 * loads.
	 */
	private boolean mIsfirstloading = true;
	/**
	 * Written by the background thread in getCollectData and read by the runnable it posts to
	 * mHandler.
	 */
	private List<CircleInfo.CollectThreadInfo> mCollectThreadInfos = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the page, so posted
	 * results run on that thread.
	 */
	private Handler mHandler = new Handler();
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

	/**
	 * Views must exist before initListner, which dereferences mListview, mRefreView and adapter.
	 * The fetch comes last because its result writes into those views.
	 */
	private void initialize(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		TongJi.add_using_count_id(R.integer.我的_我的收藏);
		Log.i("lwjTag", "我的／我的发言");
		initView(context);
		initListner(context);
		getCollectData();
	}
	
	private void initView(Context context) {
		setBackgroundColor(0xffededed);
		
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, ll_lp);
		
		mActionbarLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
		layout.addView(mActionbarLayout);

		title = (TextView)mActionbarLayout.findViewById(R.id.action_bar_title);
		title.setText("我的收藏");
		back = (ImageView)mActionbarLayout.findViewById(R.id.action_bar_back);
		back.setOnClickListener(listener);

		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
		// Weight 1 lets the refreshable area take the height left below the action bar.
		ll_lp1.weight = 1;
		mRefreView = new RefreshableView(context);
		mRefreView.setOrientation(LinearLayout.VERTICAL);
		mRefreView.setLoadingBg(10);
		layout.addView(mRefreView,ll_lp1);
		
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
		mListview = new PullupRefreshListview(context);
		mListview.setCacheColorHint(Color.TRANSPARENT);
		mListview.setDividerHeight(0);
		mListview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		mListview.setBackgroundColor(0xffededed);
		mRefreView.addView(mListview, ll_lp2);
		
		// The adapter starts empty; setCollectThreadData fills its public infos list directly and
		// then calls notifyDataSetChanged.
		adapter = new CollectThreadAdapter(context, new ArrayList<CircleInfo.CollectThreadInfo>());
		mListview.setAdapter(adapter);
	}
	
	/**
	 * Asks the server for page mCount, 10 items per page, using the stored login uid and token.
	 * The call runs off the UI thread and its result is handed back through mHandler.
	 */
	private void getCollectData() {
		if(mIsfirstloading) {
			mIsfirstloading = false;
			if(mDialog != null) mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("page", mCount);
					postJson.put("page_size", 10);
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("access_token", Configure.getLoginToken());
					mCollectThreadInfos = ServiceUtils.getCircleCollectThread(postJson);
					Thread.currentThread().sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The post sits outside the try block, so it runs even when the request throws,
				// and the list, refresh view and dialog always leave their loading state.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setCollectThreadData(mCollectThreadInfos);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Runs on the handler's thread after each fetch. After a pull-down, the old rows are cleared
	 * and "has more" is restored before the new page is added. A non-empty page advances mCount; a
	 * null or empty page turns off further pull-up loading. Example: a refresh sets mCount to 1,
	 * 10 items return, the list is replaced by those 10 and mCount becomes 2.
	 */
	private void setCollectThreadData(List<CircleInfo.CollectThreadInfo> result) {
		mListview.refreshFinish();
		mRefreView.setRefreshEnabled(true);
		if(mDialog != null) mDialog.dismiss();
		if(mIsfresh) {
			mIsfresh = false;
			mRefreView.finishRefresh(true);
			mListview.setHasMore(true);
			adapter.infos.clear();
		}
		if(result != null && result.size() > 0) {
			mCount++;
			adapter.infos.addAll(result);
			adapter.notifyDataSetChanged();
		} else {
			mListview.setHasMore(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initListner(Context context) {
		
		// Pull-up loads page mCount. Pull-down is disabled until setCollectThreadData re-enables
		// it, so the two loads do not overlap.
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				getCollectData();
				mRefreView.setRefreshEnabled(false);
				mListview.isLoadingMore();
			}
		});
		
		mRefreView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Restarting at page 1 with mIsfresh set makes the result replace the rows instead
				// of appending.
				mCount = 1;
				mIsfresh = true;
				mRefreView.setRefreshEnabled(false);
				getCollectData();
			}

			@Override
			public void onDownHeight(int hight) {
			}
		});
		
		adapter.setOnclickItemListner(new CollectThreadAdapter.OnclickItemListner() {
			@Override
			public void setItemOnclick(CircleInfo.CollectThreadInfo info) {
				// status 0: the thread was deleted, show the placeholder page
				if(info.status == 0) {
					IPage page = PageLoader.loadPage(1280210, getContext());
					((XAlien)getContext()).popupPage(page, true);
				} else {
					// The page is popped up first and then receives the thread id through
					// callMethod.
					IPage page = PageLoader.loadPage(1280105, getContext());
					((XAlien)getContext()).popupPage(page, true);
					page.callMethod("getThreadID", info.thread_id, "");
				}
					
			}
		});
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the action bar's back button is handled here.
			if (v == back) {
				((XAlien) getContext()).onBackPressed();
			}
		}
	};
	
	/**
	 * Static helper that shows a CustomAlertDialog with a single positive button, which only
	 * dismisses it.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		final CustomAlertDialog dialog=new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setPositiveButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} 

	@Override
	public void onPause() {
		if(adapter != null) {
			// Image loading is paused with the page and resumed in onResume.
			adapter.pauseLoader();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(adapter != null) {
			adapter.resumeLoader();
		}
		super.onResume();
	}

	@Override
	public void onClose() {
		if(adapter != null) {
			adapter.closeLoader();
		}
		// Drops any fetch result already posted but not yet run, so it cannot touch the views
		// after close.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

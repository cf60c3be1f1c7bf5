/*
 * A page that lists a circle's members awaiting review and lets each one be accepted, rejected or
 * opened as a user profile. The list uses a MergeAdapter: a spacer row followed by
 * CheckCircleMemberAdapter. Pages of PAGE_SIZE members are fetched on a background thread, started
 * only from the pull-up callback, and the results are posted back through mHandler. Accept and
 * reject each post the member and circle ids on their own thread and, when the response code is 0,
 * remove that member from the adapter. getParams must supply the circle id before the first fetch,
 * because every request sends mCircleId.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 *  审核圈子成员
 */

public class CheckCircleMember extends BasePage {

	private MergeAdapter adapter;
	private RelativeLayout.LayoutParams rParams;
	private android.widget.LinearLayout.LayoutParams lParams;
	private ImageView mBack;
	private PullupRefreshListview mListview;
	private CheckCircleMemberAdapter checkAdapter;
	/**
	 * The 1-based page number sent with each request; setData increments it after every response,
	 * including an empty or failed one.
	 */
	private int page = 1;
	private static final int PAGE_SIZE = 20;
	/**
	 * Created on the thread that builds the page; worker threads post their results through it so
	 * that the adapter and views change on that thread. onClose removes any posts still pending.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the fetch thread and read in the runnable it posts; each fetch overwrites it.
	 */
	private List<CircleInfo.CircleMemberInfo> infos = null;
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	/**
	 * Stays 0 until getParams sets it.
	 */
	private int mCircleId;

	public CheckCircleMember(Context context) {
		super(context);
		initialize(context);
	}

	public CheckCircleMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CheckCircleMember(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		setBackgroundColor(0xfff0f0f0);
		adapter = new MergeAdapter();
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		//布局
		rParams = new RelativeLayout.LayoutParams(MP, MP);
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(rParams);
		addView(linear);
		
		//头部区域
		lParams = new LinearLayout.LayoutParams(MP, WC);
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		linear.addView(aLayout,lParams);
		rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.framework_back_btn);
		aLayout.addView(mBack, rParams);
		rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("成员审核");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setTextColor(0xff666666);
		aLayout.addView(title,rParams);

		//列表区域
		lParams = new LinearLayout.LayoutParams(MP, MP);
		mListview = new PullupRefreshListview(context);
		mListview.setBackgroundColor(0xfff0f0f0);
		mListview.setCacheColorHint(Color.TRANSPARENT);
		mListview.setDividerHeight(0);
		mListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		linear.addView(mListview,lParams);		
		// The spacer row is added to the merge adapter before checkAdapter, so it becomes the
		// first row of the list.
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP,Utils.getRealPixel(20));
		View line = new View(getContext());
		line.setBackgroundColor(0xfff0f0f0);
		line.setLayoutParams(lv_lp);
		adapter.addView(line);
		
		//适配器
		checkAdapter = new CheckCircleMemberAdapter(context,new ArrayList<CircleInfo.CircleMemberInfo>());
		adapter.addAdapter(checkAdapter);
		mListview.setAdapter(adapter);
	}

	private void initListener(Context context) {	
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext.back();				
			}
		});
		
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				getCheckMember();
				mListview.isLoadingMore();
			}
		});
		
		checkAdapter.setOnclickCheckCircleMemberItemListener(new CheckCircleMemberAdapter.OnclickCheckCircleMemberItemListener() {
			
			@Override
			public void reject(final CircleInfo.CircleMemberInfo info) {
				unPass(info);
			}
			
			@Override
			public void onUserCover(final CircleInfo.CircleMemberInfo info) {
				// The profile page is opened even when info is null; only the setData call, which
				// passes the member id as a string, depends on info.
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(loadPage);
				if (info != null) {
					loadPage.callMethod("setData", String.valueOf(info.id));
				}
			}
			
			@Override
			public void accept(final CircleInfo.CircleMemberInfo info) {
				memberPass(info);
			}
		});
	}
	
	protected void unPass(final CircleInfo.CircleMemberInfo info) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// ServiceUtils.memberUnpass runs on this worker thread. A null result reaches
				// setUnPass, which reports it as a network problem.
				org.json.JSONObject postJson = new org.json.JSONObject();
				try {
					postJson.put("mem_id", info.id);
					postJson.put("quan_id", info.circle_id);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				final CircleInfo.YONSuccessInfo mInfo = ServiceUtils.memberUnpass(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setUnPass(mInfo,info);
					}
				});
			}
		}).start();
	}

	/**
	 * Code 0 shows the rejected toast and removes the member. Any other code shows the server's
	 * message and keeps the row. A null response shows the check-network text.
	 */
	private void setUnPass(final CircleInfo.YONSuccessInfo mInfo, CircleInfo.CircleMemberInfo info) {
		if (mInfo != null) {
			if (mInfo.code == 0) {
				DialogUtils.showShortToast(getContext(), "已拒绝", 0, 1);
				removeItem(info);
			} else {
				DialogUtils.showShortToast(getContext(), mInfo.message, 0, 0);
			}
		} else {
			DialogUtils.showShortToast(getContext(), "请检查网络", 0, 0);
		}
	}

	protected void memberPass(final CircleInfo.CircleMemberInfo info) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				org.json.JSONObject postJson = new org.json.JSONObject();
				try {
					postJson.put("quan_id", info.circle_id);
					postJson.put("mem_id", info.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				final CircleInfo.YONSuccessInfo mInfo = ServiceUtils.memberPass(postJson);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setPass(mInfo,info);
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Follows the same rules as setUnPass, differing only in the success text.
	 */
	private void setPass(final CircleInfo.YONSuccessInfo mInfo,CircleInfo.CircleMemberInfo info) {
		if (mInfo != null) {
			if (mInfo.code == 0) {
				DialogUtils.showShortToast(getContext(), "已通过", 0, 1);
				removeItem(info);
			} else {
				DialogUtils.showShortToast(getContext(), mInfo.message, 0, 0);
			}
		} else {
			DialogUtils.showShortToast(getContext(), "请检查网络", 0, 0);
		}
	}
	
	/**
	 * Matches entries by id rather than by object identity, removes them, and then notifies the
	 * adapter once.
	 */
	private void removeItem(CircleInfo.CircleMemberInfo info) {
		if (info != null && checkAdapter != null && checkAdapter.infos != null && checkAdapter.infos.size() > 0) {
			for (int i = 0; i < checkAdapter.infos.size(); i++) {
				CircleInfo.CircleMemberInfo item = checkAdapter.infos.get(i);
				if (item.id == info.id) {
					checkAdapter.infos.remove(i);
				}
			}
			checkAdapter.notifyDataSetChanged();
		}
	}
	
	private void getCheckMember() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				org.json.JSONObject postJson = new org.json.JSONObject();
				try {
					postJson.put("quan_id", mCircleId);
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// May be null or empty; setData treats both as the end of the list.
				infos = ServiceUtils.getCircleCheckMember(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setData(infos);						

					}
				});
			}
		}).start();
	}
	
	/**
	 * Ends the refresh indicator and advances the page. A short page such as 12 of 20, or a null
	 * or empty result, turns off further loading; a full page of 20 leaves loading on.
	 */
	private void setData(List<CircleInfo.CircleMemberInfo> result) {
		mListview.refreshFinish();
		page++;
		if (result != null && result.size() > 0) {
			if (result != null) {
				checkAdapter.infos.addAll(result);
				checkAdapter.notifyDataSetChanged();
				if (result.size() < PAGE_SIZE) {
					mListview.setHasMore(false);
				}
			}			
		} else {
			mListview.setHasMore(false);
		}
	}
	
	public void getParams(int mCircleId) {
		this.mCircleId = mCircleId;
	}
	
	/**
	 * Closes the adapter's loader and drops pending handler posts, so no fetch or review result is
	 * applied after the page closes.
	 */
	@Override
	public void onClose() {
		if (checkAdapter != null) {
			checkAdapter.closeLoader();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	@Override
	public void onPause() {
		if (checkAdapter != null) {
			checkAdapter.paustLoader();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		if (checkAdapter != null) {
			checkAdapter.resumeLoader();
		}
		super.onResume();
	}
	
}

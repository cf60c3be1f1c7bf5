/*
 * Shows a circle's member list in a page with a title bar, a hidden search row and a
 * pull-up-to-load list. getCircleMembers stores the circle id and builds the views; the list is
 * bound to CircleMemberListV150Adapter over a member container that later pages are appended to.
 * Each pull-up fetches the next page on a background thread, and the result is posted back through
 * a Handler so the container and adapter are updated on the thread that created the page. Tapping
 * a manager control moves that row to just after the manager block.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMemberV150 extends BasePage {

	private static final int PAGE_SIZE = 20;// 每页展示条数
	/**
	 * Equal to the MATCH_PARENT and WRAP_CONTENT layout constants.
	 */
	private static final int MP = -1;
	private static final int WC = -2;
	private String mQuanId;// 圈子ID
	private Handler mHandler = new Handler();
	/**
	 * Next page to request, starting at 1; it advances only when a non-empty page arrives.
	 */
	private int mPage = 1;

	private FrameLayout actionbar_layout1;
	private ImageView tv_back;

	private PullupRefreshListview mListview;
	/**
	 * Backing data shared with the adapter; each loaded page is appended to infos.
	 */
	private CircleInfo.CircleMemberContainer circleMemberContainer;
	/**
	 * Latest fetch result, written on the worker thread and read in the runnable posted back to
	 * mHandler.
	 */
	private CircleInfo.CircleMemberContainer mCircleMemberContainer = null;
	private boolean isloadmore = true;
	private CircleMemberListV150Adapter circleMemberListV150Adapter;
	private int managerNum = 0;
	
	public CircleMemberV150(Context context) {
		super(context);
	}

	public CircleMemberV150(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleMemberV150(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
	}
	
	/**
	 * The container must exist before initView, because the adapter is built around it;
	 * initListener needs the views that initView creates.
	 */
	private void initialize(Context context) {
		circleMemberContainer = new CircleInfo.CircleMemberContainer();
		circleMemberContainer.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xfff0f0f0);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayout_lp = new LinearLayout.LayoutParams(MP, MP);
		linearLayout.setLayoutParams(linearLayout_lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// actionbar_layout
		LinearLayout.LayoutParams action_lp = new LinearLayout.LayoutParams(MP, WC);
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		linearLayout.addView(aLayout, action_lp);

		RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(WC, WC);

		// back button and title
		{
			aParams = new RelativeLayout.LayoutParams(WC, WC);
			aParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tv_back = new ImageView(context);
			tv_back.setImageResource(R.drawable.framework_back_btn);
			aLayout.addView(tv_back, aParams);

			aParams = new RelativeLayout.LayoutParams(WC, WC);
			aParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			TextView title = new TextView(context);
			title.setText("成员管理");
			title.setTextColor(0xFF666666);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

			aLayout.addView(title, aParams);
		}

		addView(linearLayout);
		
		LinearLayout searchLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lv_lp;
		lv_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(80));
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.setBackgroundColor(0xFFffffff);
		linearLayout.addView(searchLayout, lv_lp);
		
		EditText searchText = new EditText(context);
		lv_lp = new LinearLayout.LayoutParams(WC, Utils.getRealPixel(75));
		lv_lp.weight = 1;
		searchLayout.addView(searchText, lv_lp);
		
		Button searchBtn = new Button(context);
		lv_lp = new LinearLayout.LayoutParams(WC, WC);
		searchBtn.setText("搜索");
		searchLayout.addView(searchBtn, lv_lp);
		
		searchLayout.setVisibility(View.GONE);

		lv_lp = new LinearLayout.LayoutParams(MP, MP);
		mListview = new PullupRefreshListview(context);
		mListview.setDivider(null);
		mListview.setLayoutParams(lv_lp);
		mListview.setBackgroundColor(0xfff0f0f0);
		linearLayout.addView(mListview);
		
		AbsListView.LayoutParams list_lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getRealPixel(40));
		View line = new View(context);
		line.setBackgroundColor(0xFFf0f0f0);
		line.setLayoutParams(list_lp);
		mListview.addHeaderView(line);

		// mQuanId is read here, so it has to be set before initialize runs, as getCircleMembers
		// does.
		circleMemberListV150Adapter = new CircleMemberListV150Adapter(context, circleMemberContainer, mQuanId);
		mListview.setAdapter(circleMemberListV150Adapter);

		circleMemberListV150Adapter.setOnClickManagerListener(new CircleMemberListV150Adapter.OnClickManagerListener() {
			@Override
			public void onClick(int pos) {
				CircleInfo.CircleMemberInfo tem = circleMemberContainer.infos.get(pos);
				circleMemberContainer.infos.remove(pos);
				// Reinserts the tapped row just after the managers, e.g. index 3 when managerNum
				// is 2, using the static count from the last response.
				circleMemberContainer.infos.add(CircleInfo.CircleMemberContainer.managerNum+1,tem);
				circleMemberListV150Adapter.notifyDataSetChanged();

			}
		});

	}

	private void initListener(Context context) {
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				if (isloadmore) {
					getMember();
					mListview.isLoadingMore();
				}
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.back();
			}
		});
	}

	/**
	 * Does nothing without a circle id; otherwise fetches page mPage of PAGE_SIZE members for the
	 * logged-in user.
	 */
	private void getMember() {
		if (mQuanId == null)
			return;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postjson = new JSONObject();
				try {
					postjson.put("page", mPage);
					postjson.put("page_size", PAGE_SIZE);
					postjson.put("quan_id", mQuanId);
					postjson.put("user_id", Configure.getLoginUid());
					postjson.put("access_token", Configure.getLoginToken());
					// Any exception while building or sending the request leaves a null result,
					// which is handled as an empty page.
					mCircleMemberContainer = ServiceUtils.getMemberListInfo(postjson);
				} catch (Exception e) {
					mCircleMemberContainer = null;
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCircleMemberContainer != null) {
							setMemberListData(mCircleMemberContainer.infos);
							// Copies the static manager count that the response parsing leaves on
							// CircleMemberContainer.
							managerNum = CircleInfo.CircleMemberContainer.managerNum;
						} else {
							setMemberListData(null);
							managerNum = 0;
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * A null or empty page marks the list as having no more data; otherwise the page counter
	 * advances and the rows are appended.
	 */
	private void setMemberListData(List<CircleInfo.CircleMemberInfo> memberInfo) {
		isloadmore = true;
		// Ends the loading state whether or not the page had rows.
		mListview.refreshFinish();
		if (memberInfo != null && memberInfo.size() > 0) {
			mPage += 1;
			circleMemberContainer.infos.addAll(memberInfo);
			circleMemberListV150Adapter.notifyDataSetChanged();
		} else {
			mListview.setHasMore(false);
		}
	}

	/**
	 * Stores the circle id and builds the page; member pages are then fetched from the pull-up
	 * listener.
	 */
	public void getCircleMembers(String quanId, String circle_name,String circle_url,String circle_num) {
		mQuanId = quanId;
		initialize(getContext());
	}

}

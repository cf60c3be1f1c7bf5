/*
 * Shows a scrolling list of like and reply notifications for the logged-in user, loaded from the
 * server one page at a time. `initialize` builds the views, starts the first fetch and wires the
 * listeners. `getZanData` runs the request on a worker thread, then posts the result through
 * `mHandler` to `setZanMsg`, which appends rows to the adapter and advances the page counter.
 * Pulling up at the end of the list fetches the next page. Tapping a row opens another page,
 * chosen from the item's `type` and `source_exist`, through `PageLoader` and `popupPage`.
 */
package com.gardenix.common.chatlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo.ZanPageInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZanPage extends BasePage {
	private final static int WC = LayoutParams.WRAP_CONTENT;
	private final static int MP = LayoutParams.MATCH_PARENT;
	/**
	 * Sent as `page_size` with every request. The end of the list is detected only by an empty or
	 * null response, not by a short page.
	 */
	private static final int PAGE_SIZE = 10;
	private ImageView mActionbarBack;
	private TextView mTitleTv;
	private LinearLayout.LayoutParams ll_lp;
	private MergeAdapter mergeAdapter;// 合并 Adapter

	private FrameLayout mActionBar;

	private ProgressDialog mDialog;
	/**
	 * Next page number to request. It starts at 1, is read on the worker thread in `getZanData`,
	 * and is advanced on the handler thread in `setZanMsg`.
	 */
	private int page = 1;
	/**
	 * `mIsFirstLoad` limits the progress dialog to the first fetch. When `mIsfresh` is true, the
	 * next non-empty response replaces the rows instead of being appended, and the flag is reset
	 * after one response.
	 */
	private boolean mIsfresh = false, mIsFirstLoad = true;
	private PullupRefreshListview mListview;

	/**
	 * Latest server response. The worker thread writes it and the posted runnable reads this field
	 * rather than a local copy.
	 */
	private List<ZanPageInfo> mZanInfos = null;
	private ZanPageAdapter mZanAdapter;
	/**
	 * Bound to the thread that constructs the page, so that results from the worker thread are
	 * delivered back to it.
	 */
	private Handler mHandler = new Handler();

	public ZanPage(Context context) {
		super(context);
		initialize(context);
	}

	public ZanPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ZanPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		// Created before `initView`, which adds the spacer row and the notification adapter to it.
		mergeAdapter = new MergeAdapter();

		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");

		TongJi.add_using_count_id(R.integer.聊天页_互动提醒页_查看被点赞页);
		initView(context);

		// The fetch starts before the listeners are set. Its result arrives through a handler
		// post, which runs only after `initialize` has returned.
		getZanData();
		initListner(context);

	}

	private void initView(Context context) {
		this.setBackgroundColor(0xffededed);

		// root layout
		ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, ll_lp);

		// ActionBar
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		// Inflated with a null root, so the view takes its size from the `ll_lp` passed to
		// `addView`.
		mActionBar = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.action_bar, null);
		layout.addView(mActionBar, ll_lp);

		mTitleTv = (TextView)mActionBar.findViewById(R.id.action_bar_title);
		mTitleTv.setText("赞");
		mActionbarBack = (ImageView)mActionBar.findViewById(R.id.action_bar_back);
		mActionbarBack.setOnClickListener(listener);

		// ListView
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		mListview = new PullupRefreshListview(context);
		mListview.setCacheColorHint(0x00000000);

		// A fully transparent selector, so pressing a row shows no highlight.
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		mListview.setDividerHeight(0);
		mListview.setBackgroundColor(0xffededed);

		mListview.setOverScrollMode(OVER_SCROLL_NEVER);
		
		layout.addView(mListview, ll_lp);

		// A spacer row of `Utils.getRealPixel(20)` height is added first, so it always sits above
		// the first notification card.
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(20));
		View line = new View(getContext());
		line.setBackgroundColor(0xffededed);
		line.setLayoutParams(lv_lp);
		mergeAdapter.addView(line);

		// Starts empty. `setZanMsg` fills `mZanAdapter.mInfos` in place.
		mZanAdapter = new ZanPageAdapter(getContext(), new ArrayList<ZanPageInfo>());
		mergeAdapter.addAdapter(mZanAdapter);
		mListview.setAdapter(mergeAdapter);
	}

	private void initListner(Context context) {
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				// Requests whatever page number the last successful response left in `page`.
				getZanData();
				mListview.isLoadingMore();
			}
		});

		mZanAdapter.setOnClickZanPageListner(new ZanPageAdapter.OnClickZanPageItemListner() {
			@Override
			public void OnClickItem(ZanPageInfo info)
			{
				// Marks the item read locally. Rows show the red spot only for `is_read` "0", and
				// `OnclickSpot` hides the spot at once.
				if(info != null && info.notice_id != null)
				{
					info.is_read = "1";
				}
				if(info != null){
				// For each type group, `source_exist` 0 and 1 each open a different page. Any
				// other value opens nothing.
				if(info.type.equals("quan_thread_like") || info.type.equals("quan_thread_reply"))
				{
					if(info.source_exist == 0)
					{
						IPage page = PageLoader.loadPage(1280210, getContext());
						((XAlien) getContext()).popupPage(page, true);
					}else if(info.source_exist == 1 && info.notice_id != null)
					{
						IPage page = PageLoader.loadPage(1280105, getContext());
						((XAlien) getContext()).popupPage(page,true);
						// `content_id` must be a decimal integer string here, because
						// `Integer.valueOf` throws otherwise.
						page.callMethod("getThreadID", Integer.valueOf(info.content_id), "");
					}
				}
				if(info.type.equals("quan_reply_like") || info.type.equals("quan_reply_reply"))
				{
					if(info.source_exist == 0)
					{
						IPage page = PageLoader.loadPage(1280211, getContext());
						((XAlien) getContext()).popupPage(page, true);
					}else if(info.source_exist == 1)
					{
						CircleInfo.PostBaseInfo mInfo = new CircleInfo.PostBaseInfo();
						mInfo.topic_id 	= 	info.content_id;
						mInfo.post_id 	=	info.assist_id;
						
						//圈子ID暂时不明确
						mInfo.quan_id	=	"0";
						// A `post_id` of "0" falls back to the topic. For example, `content_id`
						// "55" with `assist_id` "0" gives `post_id` "55".
						if("0".equals(mInfo.post_id))
						{
							mInfo.post_id	=	mInfo.topic_id;
						}

						IPage page = PageLoader.loadPage(1280117, getContext());
						// Unlike the other branches, the data is passed before the page is shown,
						// and it is shown through `XAlien.main`.
						page.callMethod("setPostInfo", mInfo);
						XAlien.main.popupPage(page, true);
					}
				}
				if(info.type.equals("show_cmt") || info.type.equals("show_like"))
				{
					if(info.source_exist == 0)
					{
						IPage page = PageLoader.loadPage(1280212, getContext());
						((XAlien) getContext()).popupPage(page, true);
					}else if(info.source_exist == 1)
					{
						IPage page = PageLoader.loadPage(1280073, getContext());
						((XAlien) getContext()).popupPage(page, true);
						// `setData` is skipped when there is no `content_id`, so the page opens
						// without it.
						if(!TextUtils.isEmpty(info.content_id))
							page.callMethod("setData", info.content_id);
					}
				}
				}
			}

			@Override
			public void OnClickIcon(ZanPageInfo info)
			{
				if(info != null && info.send_user_id != null)
				{
					IPage page = PageLoader.loadPage(1280175, getContext());
					page.callMethod("setData", info.send_user_id);
					((XAlien) getContext()).popupPage(page, true);
				}

			}

			@Override
			public void OnclickSpot(View view) {
				view.setVisibility(View.GONE);
			}

		});

	}

	public void getZanData()
	{
		// The dialog is shown only for the first call, and `setZanMsg` dismisses it.
		if (mIsFirstLoad) {
			mIsFirstLoad = false;
			if (mDialog != null)
				mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first, so that if the request throws before assignment, `setZanMsg`
				// receives null, leaves `page` unchanged and stops further loading.
				mZanInfos = null;
				JSONObject postObject = new JSONObject();
				try {
					postObject.put("user_id", Configure.getLoginUid());
					postObject.put("page", page);
					postObject.put("page_size", PAGE_SIZE);
					postObject.put("access_token", Configure.getLoginToken());

					mZanInfos = ServiceUtils.getZanMsg(postObject);
					// Waits 200 ms after the response before handing it back.
					Thread.currentThread().sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result goes back to the handler's thread, because the list and adapter are
				// changed there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setZanMsg(mZanInfos);
					}
				});
			}
		}).start();
	}

	private void setZanMsg(List<ZanPageInfo> result)
	{
		// Called on every outcome, so the pull-up loading state always ends.
		mListview.refreshFinish();
		// The page number advances after every response that returned a list. The first load asks
		// for page 1 and the first pull-up asks for page 2, each with PAGE_SIZE (10) items.
		if (result != null)
			page ++;   	//单纯累加页面计数,给与下次请求数据
		if (mDialog!=null) {
			mDialog.dismiss();
		}
		// On a refresh, loading is re-enabled, and old rows are cleared only when new rows
		// arrived, so a failed refresh keeps what is shown.
		if (mIsfresh) {
			mIsfresh = false;
			mListview.setHasMore(true);
			if (result != null && result.size()>0) {
				// 非第一次加载,则需要清空信息集合,此处非第一次
				mZanAdapter.mInfos.clear();
			}
		}

		// A non-empty result marks likes read through `NotificationDataUtils` and appends the
		// rows. An empty or null result stops pull-up loading. For example, if page 3 returns an
		// empty list, `page` still becomes 4 (the list is non-null) but no further pull-up
		// requests follow.
		if(result != null && result.size() > 0)
		{
			if (result != null) {
				NotificationDataUtils.getInstance().setLikeRead();
				mZanAdapter.mInfos.addAll(result);
				mZanAdapter.notifyDataSetChanged();
			}
		} else {
			mListview.setHasMore(false);
		}
	}


	public void onPause()
	{
		// Each lifecycle call is forwarded to the adapter's image loader before the base page
		// handles it.
		if (mZanAdapter != null)
			mZanAdapter.pauserLoader();
		super.onPause();
	}

	public void onResume()
	{
		if (mZanAdapter != null)
			mZanAdapter.resumeLoader();
		super.onResume();
	}

	public void onClose()
	{
		if (mZanAdapter != null)
			mZanAdapter.closeLoader();
		super.onClose();
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the action bar back icon uses this listener, and it triggers the main
			// activity's back handling.
			if (v ==mActionbarBack) {
				XAlien.main.onBackPressed();
			}
		}
	};

}

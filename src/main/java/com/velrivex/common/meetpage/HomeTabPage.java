/*
 * A home tab view that stacks a header row (find people by tag, group chat), a two-button mode
 * switcher and two paged lists, circle topics and "秀" opus items, inside one merged adapter; only
 * one of the two lists is active at a time. Fetch requests are built as JSON on the calling thread
 * and posted to a GetDatasThreadHandler running on its own HandlerThread, with message codes 1/5
 * for opus append/refresh and 3/7 for circle append/refresh. UIHandler, which is handed to that
 * worker handler, handles the same codes: it appends to or replaces the backing lists, updates the
 * has-more flags and notifies the merged adapter. isCircleMode decides which list pull-up paging
 * and pull-down refresh act on, and loadDatas must run before pull-up paging does anything.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.OpusDetailListAdapter;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RefreshableView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabPage extends TabBasePage{
	/**
	 * Sits inside refreshableView; pulling up past its end calls mPullupRefreshListener for the
	 * next page.
	 */
	private PullupRefreshListview mListView;
	/**
	 * Stays false until loadDatas has issued a first fetch, so pull-up paging is ignored before
	 * then.
	 */
	private boolean mAllowDatasLoad = false;

	/**
	 * Runs the fetch messages on mImageThread's looper and is given mUIHandler for the results.
	 */
	private GetDatasThreadHandler mImageHandler;
	private HandlerThread mImageThread;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that calls initialize.
	 */
	private UIHandler mUIHandler;
	/**
	 * Holds, in display order, the header view, the switcher row, the circle adapter and the opus
	 * adapter; setActive shows or hides one list adapter without removing it.
	 */
	private MergeAdapter mListViewAdapter;


	/**
	 * Set false when an append or refresh returns no topics, and set true again only by a
	 * non-empty refresh (code 7).
	 */
	private boolean circleHasMore = true;

	/**
	 * True shows circle topics, false shows the opus list; only the two switcher buttons change
	 * it.
	 */
	private boolean isCircleMode = true;

	private TextView btn01;
	private ImageView triangle01;
	private TextView btn02;
	private ImageView triangle02;
	/**
	 * Its mFriendsOpusList is the list given to mTagPopularUserListAdapter and filled by
	 * UIHandler; the artId of its last item is the paging cursor for getOpusDatas.
	 */
	private PageDataInfo.FriendsOpusListInfo friendsOpusListInfo;
	private OpusDetailListAdapter mTagPopularUserListAdapter;
	/**
	 * Opus counterpart of circleHasMore, cleared by an empty result and restored only by a
	 * non-empty refresh (code 5).
	 */
	private boolean opusHasMore = true;
	/*
	 * 更改标签栏位置的回调函数
	 */
	private updateTabBarY mCallBack;

	private RefreshableView refreshableView;

	private LinearLayout mFindPeopleByTag;
	private LinearLayout mGroupChat;

	/**
	 * The list given to mCircleTopicListAdapter; UIHandler changes this same object, and its size
	 * is the offset for the next circle page.
	 */
	private ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mCircleAdapterData;
	private CircleTopicListAdapter mCircleTopicListAdapter;

	public HomeTabPage(Context context) {
		super(context);

		initialize(context);
	}

	public HomeTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public HomeTabPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	/**
	 * Asks for the next page of the active mode only when that mode still has more, and only then
	 * enables pull-up paging; super.loadDatas runs in every case.
	 */
	public void loadDatas() {
		if(isCircleMode && circleHasMore)
		{
			getCircleDatas();

			
			this.mAllowDatasLoad = true;
			mListView.isLoadingMore();
		}
		else if(!isCircleMode && opusHasMore)
		{
			getOpusDatas();
			
			
			this.mAllowDatasLoad = true;
			mListView.isLoadingMore();
		}
		super.loadDatas();
	}

	/**
	 * Acts only after loadDatas has set mAllowDatasLoad, and fetches for whichever mode is active.
	 * It checks no has-more flag itself; the list view is told those through setHasMore.
	 */
	private PullupRefreshListview.PullupRefreshListener mPullupRefreshListener = new PullupRefreshListview.PullupRefreshListener() {

		@Override
		public void onPullupRefresh() {
			if (HomeTabPage.this.mAllowDatasLoad){
				if(isCircleMode){
					mListView.isLoadingMore();
					getCircleDatas();
				}
				else{
					mListView.isLoadingMore();
					getOpusDatas();
				}
				
			}
		}
	};


	/**
	 * The worker thread is started before getLooper is called, because HandlerThread.getLooper
	 * returns null for a thread that has not started.
	 */
	private void initialize(Context context) {
		this.setBackgroundColor(0xfff0f0f0);

		mUIHandler = new UIHandler();

		mImageThread = new HandlerThread("my_meet_page_get_data_thread");

		mImageThread.start();

		mImageHandler = new GetDatasThreadHandler(mImageThread.getLooper(), getContext(), mUIHandler);


		LayoutInflater m_inflater = LayoutInflater.from(context);

		int MP = LinearLayout.LayoutParams.MATCH_PARENT;

		//refresh
		refreshableView=new RefreshableView(context);
		refreshableView.setOrientation(LinearLayout.VERTICAL);
		// Each pull-down turns further refreshes off until UIHandler handles the reply (code 5 or
		// 7) and turns them back on, so refreshes can't overlap.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView va) {
				if(isCircleMode){
					refreshableView.setRefreshEnabled(false);
					refreshCircleDatas();
				}
				else{
					refreshableView.setRefreshEnabled(false);
					refreshOpusDatas();
				}
			}

			@Override
			public void onDownHeight(int down_hight) {
				
			}

		});

		RelativeLayout.LayoutParams rl_lp=new RelativeLayout.LayoutParams(MP,MP);
		refreshableView.setLayoutParams(rl_lp);
		this.addView(refreshableView);

		mListView = new PullupRefreshListview(context);
		// A zero cache hint, a fully transparent selector and no divider keep the list from
		// drawing its own tint, highlight or separators.
		mListView.setCacheColorHint(0);
		ColorDrawable c = new ColorDrawable(0x00000000);
		c.setAlpha(0);
		mListView.setSelector(c);
		mListView.setDividerHeight(0);
		mListView.setPullupRefreshListener(mPullupRefreshListener);
		LinearLayout.LayoutParams ll_lp=new LinearLayout.LayoutParams(MP, MP);
		mListView.setLayoutParams(ll_lp);
		refreshableView.addView(mListView);

		mListViewAdapter = new MergeAdapter();


		// The header is added to the merged adapter first, so it scrolls as the first row of the
		// list.
		FrameLayout findPeople = (FrameLayout) (m_inflater.inflate(R.layout.meetpage_findpeople, null));
		mFindPeopleByTag = (LinearLayout) (findPeople.findViewById(R.id.meetpage_find_people_by_tag));
		mFindPeopleByTag.setOnClickListener(mOnClickListener);
		mGroupChat = (LinearLayout)(findPeople.findViewById(R.id.chat_item_contact_icon));
		mGroupChat.setOnClickListener(mOnClickListener);
		mListViewAdapter.addView(findPeople);


		LinearLayout chooseBtn = new LinearLayout(context);
		chooseBtn.setOrientation(LinearLayout.HORIZONTAL);
		{
			LinearLayout chooseContainer01 = new LinearLayout(context);
			chooseContainer01.setOrientation(LinearLayout.VERTICAL);
			chooseContainer01.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			chooseContainer01.setLayoutParams(ll_lp1);
			chooseBtn.addView(chooseContainer01);

			btn01 = new TextView(context);
			btn01.setTextColor(0xff3f2721);
			btn01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			btn01.setText("圈子话题");
			// Switches to circle mode only when opus mode is active: it shows the circle adapter,
			// hides the opus adapter, moves the marker and highlight colour, and gives the list
			// view the circle has-more state before setting the flag.
			btn01.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isCircleMode==false)
					{
						if (mCircleTopicListAdapter!=null)
						{
							mListViewAdapter.setActive(mCircleTopicListAdapter,true);
							triangle01.setVisibility(View.VISIBLE);
							btn01.setTextColor(0xff3f2721);
						}
						
						if(mTagPopularUserListAdapter != null){
							mListViewAdapter.setActive(mTagPopularUserListAdapter,false);
							triangle02.setVisibility(View.GONE);
							btn02.setTextColor(0xff84706b);
						}
						mListView.setHasMore(circleHasMore);
						isCircleMode = true;
					}
				}
			});
			LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			chooseContainer01.addView(btn01, ll_lp2);

			triangle01 = new ImageView(context);
			triangle01.setImageResource(R.drawable.homepage_triangle);
			LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_lp3.setMargins(0, Utils.getRealPixel(28),0,0);
			chooseContainer01.addView(triangle01, ll_lp3);
		}

		{
			LinearLayout chooseContainer02 = new LinearLayout(context);
			chooseContainer02.setOrientation(LinearLayout.VERTICAL);
			chooseContainer02.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_lp4.setMargins(Utils.getRealPixel(100),0,0,0);
			chooseContainer02.setLayoutParams(ll_lp4);
			chooseBtn.addView(chooseContainer02);

			btn02 = new TextView(context);
			btn02.setTextColor(0xff84706b);
			btn02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			btn02.setText("秀");
			// Mirror of btn01's handler: it runs only in circle mode, activates the opus adapter
			// and gives the list view opusHasMore.
			btn02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isCircleMode)
					{
						if(mCircleTopicListAdapter!=null)
						{
							mListViewAdapter.setActive(mCircleTopicListAdapter,false);
							triangle01.setVisibility(View.GONE);
							btn01.setTextColor(0xff84706b);
						}
						if(mTagPopularUserListAdapter != null){
							mListViewAdapter.setActive(mTagPopularUserListAdapter,true);
							triangle02.setVisibility(View.VISIBLE);
							btn02.setTextColor(0xff3f2721);
						}
						mListView.setHasMore(opusHasMore);
						isCircleMode = false;
					}
				}
			});
			LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			chooseContainer02.addView(btn02, ll_lp5);

			triangle02 = new ImageView(context);
			triangle02.setImageResource(R.drawable.homepage_triangle);
			// Hidden at start because the page opens in circle mode, which shows triangle01.
			triangle02.setVisibility(View.GONE);
			LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_lp6.setMargins(0,Utils.getRealPixel(28),0,0);
			chooseContainer02.addView(triangle02, ll_lp6);
		}


		// The switcher row goes after the header and before both lists, so it scrolls with the
		// content.
		mListViewAdapter.addView(chooseBtn);


		mCircleAdapterData = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();

		mCircleTopicListAdapter = new CircleTopicListAdapter(context, mCircleAdapterData);
		mCircleTopicListAdapter.setTopicOnItemClickListener(mCirlceTopicAdapterlinstener);
		mListViewAdapter.addAdapter(mCircleTopicListAdapter);
		circleHasMore = true;

		friendsOpusListInfo = new PageDataInfo.FriendsOpusListInfo();
		friendsOpusListInfo.mFriendsOpusList = new ArrayList<>();

		// Built on the same list object that UIHandler appends to, so notifyDataSetChanged on the
		// merged adapter shows new items.
		mTagPopularUserListAdapter = new OpusDetailListAdapter(getContext(), friendsOpusListInfo.mFriendsOpusList, 101);
		mTagPopularUserListAdapter.setOnCommentClickListener(mHotOpusClickListener);
		mListViewAdapter.addAdapter(mTagPopularUserListAdapter);
		// The opus adapter is added but stays inactive until btn02 is tapped.
		mListViewAdapter.setActive(mTagPopularUserListAdapter, false);
		opusHasMore = true;
		mListView.setAdapter(mListViewAdapter);


		// The page opens in circle mode, so the list view starts with the circle has-more state.
		mListView.setHasMore(circleHasMore);

		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventId, Object[] params) {

			}
		});
	}


	/**
	 * Fetches the next opus page by cursor, not by offset: limit is always "0,10" and last_min_id
	 * is the artId of the last loaded item, for example "523" when the tenth item has artId 523,
	 * or "0" when nothing is loaded. A user_id of "0" is sent when no login uid exists. Code 1
	 * appends the reply.
	 */
	public void getOpusDatas() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("limit", "0,10");
			String user_id = Configure.getLoginUid();
			if (TextUtils.isEmpty(user_id)) {
				user_id = "0";
			}
			postJson.put("user_id", user_id);
			postJson.put("max_id", 0);

			String last_min_id = "0";
			if (friendsOpusListInfo.mFriendsOpusList != null && friendsOpusListInfo.mFriendsOpusList.size() > 0) {
				last_min_id = friendsOpusListInfo.mFriendsOpusList.get(friendsOpusListInfo.mFriendsOpusList.size() - 1).artId;
			}

			postJson.put("last_min_id", last_min_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		saveMsg.postJson = postJson;

		Message msg = mImageHandler.obtainMessage();
		msg.what = 1;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}


	/**
	 * Same request as getOpusDatas but always with last_min_id "0", so it asks for the newest
	 * page; code 5 makes UIHandler replace the list rather than append to it.
	 */
	public void refreshOpusDatas() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("limit", "0,10");
			String user_id = Configure.getLoginUid();
			if (TextUtils.isEmpty(user_id)) {
				user_id = "0";
			}
			postJson.put("user_id", user_id);
			postJson.put("max_id", 0);

			String last_min_id = "0";

			postJson.put("last_min_id", last_min_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		saveMsg.postJson = postJson;

		Message msg = mImageHandler.obtainMessage();
		msg.what = 5;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Pages by offset: with 20 topics loaded the limit is "20,10", and with none it is "0,10".
	 * Code 3 appends the reply.
	 */
	public void getCircleDatas() {

		JSONObject postJson = new JSONObject();
		try {

			int last_min_id = 0;
			if (mCircleAdapterData != null && mCircleAdapterData.size() > 0) {
				last_min_id = mCircleAdapterData.size();
			}

			postJson.put("limit", last_min_id + ",10");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 3;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Always asks for "0,10", and code 7 replaces the loaded topics with the reply.
	 */
	public void refreshCircleDatas() {
		JSONObject postJson = new JSONObject();
		try {

			int last_min_id = 0;
			postJson.put("limit", last_min_id + ",10");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 7;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Handles the fetch results on the UI thread, where the lists and views may be changed.
	 */
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// An append reply: a non-empty list is added to the end; an empty or missing one
				// ends opus paging, and the list view is told only when opus mode is showing, so
				// circle mode's state is left alone.
				case 1:{
					GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg)msg.obj;
					mListView.refreshFinish();
					if (params.mFriendsOpusList!=null&&params.mFriendsOpusList.size()>0){
						friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
					}else{
						opusHasMore = false;
						if(!isCircleMode){
							mListView.setHasMore(opusHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					break;
			}

				// A refresh reply: only a non-empty result replaces the old items, so an empty
				// refresh keeps what was shown and only marks opus paging finished. Pull-down
				// refresh is turned back on in both cases.
				case 5:{
					GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg)msg.obj;
					mListView.refreshFinish();
					if (params.mFriendsOpusList!=null&&params.mFriendsOpusList.size()>0){
						friendsOpusListInfo.mFriendsOpusList.clear();
						friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
						opusHasMore = true;
						if(!isCircleMode){
							mListView.setHasMore(opusHasMore);
						}

					}else{
						opusHasMore = false;
						if(!isCircleMode){
							mListView.setHasMore(opusHasMore);
						}

					}
					mListViewAdapter.notifyDataSetChanged();
					refreshableView.finishRefresh(true);
					refreshableView.setRefreshEnabled(true);
					break;
				}


				// Circle counterpart of case 1; because the next offset is the list size,
				// appending here moves the next request forward by the number of topics received.
				case 3:{
					GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg)msg.obj;
					mListView.refreshFinish();
					if(params.mCircleTopicList != null && params.mCircleTopicList.size()>0){
						mCircleAdapterData.addAll(params.mCircleTopicList);
					}else{
						circleHasMore = false;
						if(isCircleMode){
							mListView.setHasMore(circleHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					break;
				}
				// Circle counterpart of case 5; clearing before addAll resets the offset used by
				// getCircleDatas to the size of the fresh page.
				case 7:{
					GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg)msg.obj;
					mListView.refreshFinish();
					if(params.mCircleTopicList != null && params.mCircleTopicList.size()>0){
						mCircleAdapterData.clear();
						mCircleAdapterData.addAll(params.mCircleTopicList);
						circleHasMore = true;
						if(isCircleMode){
							mListView.setHasMore(circleHasMore);
						}
					}else{
						circleHasMore = false;
						if(isCircleMode){
							mListView.setHasMore(circleHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					refreshableView.finishRefresh(true);
					refreshableView.setRefreshEnabled(true);
					break;
				}
				default: break;
			}
		}
	}

	/**
	 * Opens the topic detail page only for a non-null topic with a positive thread_id. The page is
	 * popped up first and then given the topic through callMethod("getNoteParamInfo").
	 */
	private CircleTopicListAdapter.TopicOnClickListener mCirlceTopicAdapterlinstener= new CircleTopicListAdapter.TopicOnClickListener() {
		@Override
		public void onItemClick(CircleTopicListAdapter.CircleTopicItemInfo info){
			if(info != null && (info.thread_id > 0)){
				Log.i("CircleNote", "circleNote_id------>" + info.thread_id);
				IPage circleDetailPage = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC,getContext());
				AppContext.popup(circleDetailPage,true);

				circleDetailPage.callMethod("getNoteParamInfo",info);
			}
		}

		@Override
		public void onIconClick(CircleTopicListAdapter.CircleTopicItemInfo info) {

		}

	};
	/**
	 * 按标签找人点击事件
	 */
	private OnClickListener mOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The find-people-by-tag entry opens the interesting-friend page as a popup.
			if (mFindPeopleByTag == v ) {
				IPage circleDetailPage = PageLoader.loadPage(PageLoader.PAGE_INTERESTINGFRIEND,getContext());
				AppContext.popup(circleDetailPage,true);
			} else if (v == mGroupChat) {
			}
		}
	};
	/**
	 * 秀评论点击事件
	 */
	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick() {

		// Opens the create-comment page and then passes it the artId of the item whose comment
		// button was tapped.
		@Override
		public void CommentClick(final String artId) {
			IPage pubepage = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
			AppContext.popup(pubepage);
			pubepage.callMethod("setData", artId);
		}
	};

	/**
	 * 更改标签栏位置的回调函数
	 * @param mCallBack
     */
	public void setCallback(updateTabBarY mCallBack) {
		this.mCallBack = mCallBack;
	}


	/**
	 * 更改标签栏位置的回调函数
	 */
    public interface updateTabBarY{
		/**
		 * 更新Y轴坐标
		 * @param y
         */
		public void updateY(int y);
	}

	/**
	 * Closes the opus adapter's image loader before the base class stops the page.
	 */
	@Override
	public void onStop() {
		mTagPopularUserListAdapter.closeImgLoader();
		super.onStop();
	}

	/**
	 * After quit, mImageHandler's looper stops, so later fetch requests are not handled.
	 */
	@Override
	public void onClose() {
		// The worker thread started in initialize is quit when the page closes.
		mImageThread.quit();
		super.onClose();
	}

}

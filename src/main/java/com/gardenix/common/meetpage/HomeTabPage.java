/*
 * Builds a home tab page whose pull-to-refresh list merges a find-people header, a two-button mode
 * switch and two data adapters, circle topics and user opus posts, with only one adapter active at
 * a time. Requests are built as JSON on the calling thread and posted to a GetDatasThreadHandler
 * running on a dedicated HandlerThread, which is given UIHandler for its replies. UIHandler
 * appends or replaces the adapter data and updates the list's has-more and refresh states.
 * isCircleMode decides which source loadDatas, pull-up paging and pull-down refresh use, and each
 * source keeps its own has-more flag.
 */
package com.gardenix.common.meetpage;

import android.content.Context;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.OpusDetailListAdapter;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabPage extends TabBasePage {
	
	/**
	 * Created without an explicit looper, so it handles messages on the thread that constructed
	 * the page; it is handed to the worker handler as the reply target.
	 */
	private UIHandler mUIHandler;
	/**
	 * Started in initialize and quit in onClose; mImageHandler runs on its looper, so request
	 * handling is kept off the constructing thread.
	 */
	private HandlerThread mImageThread;
	private GetDatasThreadHandler mImageHandler;

	/**
	 * Stays false until loadDatas has issued a request; pull-up paging is ignored before that.
	 */
	private boolean mAllowDatasLoad = false;

	private MergeAdapter mListViewAdapter;
	private PullupRefreshListview mListView;
	private RefreshableView refreshableView;
	
	private LinearLayout mFindPeopleByTag;
	private LinearLayout mGroupChat;
	private TextView btn01;
	private TextView btn02;
	private ImageView triangle01;
	private ImageView triangle02;
	
	/**
	 * Its mFriendsOpusList is the list given to mTagPopularUserListAdapter, so UIHandler changes
	 * it in place and then notifies the merge adapter.
	 */
	private PageDataInfo.FriendsOpusListInfo friendsOpusListInfo;
	/**
	 * Per-mode has-more flags: cleared when a load returns nothing, set again by a refresh that
	 * returns items; only the active mode's flag is pushed to mListView.
	 */
	private boolean circleHasMore = true;
	private boolean isCircleMode = true;			//圈子模式(Yes：圈子模式，No：用户秀模式)
	private boolean opusHasMore = true;
	
	private OpusDetailListAdapter mTagPopularUserListAdapter;
	private CircleTopicListAdapter mCircleTopicListAdapter;
	/**
	 * List shared with mCircleTopicListAdapter; its size is also the paging offset used by
	 * getCircleDatas.
	 */
	private ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>mCircleAdapterData;
	
	private updateTabBarY mCallBack;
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
	 * Issues a first load for the active mode only while that mode still has more, then allows
	 * pull-up paging; otherwise only the base method runs.
	 */
	@Override
	public void loadDatas() {
		if(isCircleMode && circleHasMore){
			getCircleDatas();
			mAllowDatasLoad = true;
			mListView.isLoadingMore();
		}else if(!isCircleMode && opusHasMore){
			getOpusDatas();
			mAllowDatasLoad = true;
			mListView.isLoadingMore();
		}
		super.loadDatas();
	}
	
	/**
	 * The merge adapter lists, in order, the find-people header, the mode switch row, the circle
	 * adapter and the opus adapter; the opus adapter starts inactive, so circle mode is what shows
	 * first.
	 */
	private void initialize(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		
		mUIHandler = new UIHandler();
		// The thread has to be started before getLooper, which returns null while the thread is
		// not running.
		mImageThread = new HandlerThread("my_meet_page_get_data_thread");
		mImageThread.start();
		mImageHandler = new GetDatasThreadHandler(mImageThread.getLooper(),getContext(), mUIHandler);
		
		LayoutInflater m_inflater = LayoutInflater.from(context);
		int MP = ViewGroup.LayoutParams.MATCH_PARENT;

		refreshableView = new RefreshableView(context);
		refreshableView.setOrientation(LinearLayout.VERTICAL);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Pull-down refresh is disabled here and re-enabled only in UIHandler case 5 or 7,
				// so a second refresh cannot start while one is pending.
				if(isCircleMode){
					refreshableView.setRefreshEnabled(false);
					refreshCircleDatas();
				}else{
					refreshableView.setRefreshEnabled(false);
					refreshOpusDatas();
				}
			}
			
			@Override
			public void onDownHeight(int hight) {
				
			}
		});
		
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		refreshableView.setLayoutParams(rl_lp);
		this.addView(refreshableView);
		
		mListView = new PullupRefreshListview(context);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// A transparent selector and zero divider height hide row highlighting and separators.
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		c.setAlpha(0);
		mListView.setSelector(c);
		mListView.setDividerHeight(0);
		mListView.setPullupRefreshListener(mPullupRefreshListener);
 		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
 		mListView.setLayoutParams(ll_lp);
 		refreshableView.addView(mListView);
		
		mListViewAdapter = new MergeAdapter();

		FrameLayout findPeople = (FrameLayout) m_inflater.inflate(R.layout.meetpage_findpeople, null);
		mFindPeopleByTag = (LinearLayout) findPeople.findViewById(R.id.meetpage_find_people_by_tag);
		mFindPeopleByTag.setOnClickListener(mOnClickListener);
		mGroupChat = (LinearLayout) findPeople.findViewById(R.id.chat_item_contact_icon);
		mGroupChat.setOnClickListener(mOnClickListener);
		mListViewAdapter.addView(findPeople);
		
		LinearLayout chooseBtn = new LinearLayout(context);
		chooseBtn.setOrientation(LinearLayout.HORIZONTAL);
 		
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
		btn01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when leaving opus mode: swaps which adapter the merge adapter shows,
				// moves the triangle marker and text colour, and restores the circle has-more
				// state on the list.
				if(!isCircleMode){
					if(mCircleTopicListAdapter!=null){
						mListViewAdapter.setActive(mCircleTopicListAdapter, true);
						triangle01.setVisibility(VISIBLE);
						btn01.setTextColor(0xff3f2721);
					}
					if(mTagPopularUserListAdapter!=null){
						mListViewAdapter.setActive(mTagPopularUserListAdapter, false);
						triangle02.setVisibility(GONE);
						btn02.setTextColor(0xff84706b);
					}
					mListView.setHasMore(circleHasMore);
					isCircleMode = true;
				}
			}
		});
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		chooseContainer01.addView(btn01,ll_lp2);
		triangle01 = new ImageView(context);
		triangle01.setImageResource(R.drawable.homepage_triangle);
		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_lp3.setMargins(0, Utils.getRealPixel(28), 0, 0);
		chooseContainer01.addView(triangle01,ll_lp3);
		
		LinearLayout chooseContainer02 = new LinearLayout(context);
		chooseContainer02.setOrientation(LinearLayout.VERTICAL);
		chooseContainer02.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_lp4.setMargins(Utils.getRealPixel(100), 0, 0, 0);
		chooseContainer02.setLayoutParams(ll_lp4);
		chooseBtn.addView(chooseContainer02);
		
		btn02 = new TextView(context);
		btn02.setTextColor(0xff84706b);
		btn02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		btn02.setText("用户秀");
		btn02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of btn01's handler, switching into opus mode.
				if(isCircleMode){
					if(mCircleTopicListAdapter !=null){
						mListViewAdapter.setActive(mCircleTopicListAdapter, false);
						triangle01.setVisibility(GONE);
						btn01.setTextColor(0xff84706b);
					}
					if(mTagPopularUserListAdapter!=null){
						mListViewAdapter.setActive(mTagPopularUserListAdapter, true);
						triangle02.setVisibility(VISIBLE);
						btn02.setTextColor(0xff3f2721);
					}
					mListView.setHasMore(opusHasMore);
					isCircleMode = false;
				}
			}
		});
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		chooseContainer02.addView(btn02,ll_lp5);
		
		triangle02 = new ImageView(context);
		triangle02.setImageResource(R.drawable.homepage_triangle);
		// Only the circle marker starts visible, matching isCircleMode's initial true.
		triangle02.setVisibility(GONE);
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_lp6.setMargins(0, Utils.getRealPixel(28), 0, 0);
		chooseContainer02.addView(triangle02,ll_lp6);
		
		mListViewAdapter.addView(chooseBtn);
		
		mCircleAdapterData = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();
		mCircleTopicListAdapter = new CircleTopicListAdapter(context, mCircleAdapterData);
		mCircleTopicListAdapter.setTopicOnItemClickListener(mCirlceTopicAdapterlinstener);
		mListViewAdapter.addAdapter(mCircleTopicListAdapter);
		circleHasMore = true;
		
		friendsOpusListInfo = new PageDataInfo.FriendsOpusListInfo();
		friendsOpusListInfo.mFriendsOpusList = new ArrayList<>();
		mTagPopularUserListAdapter = new OpusDetailListAdapter(getContext(), friendsOpusListInfo.mFriendsOpusList,101);
		mTagPopularUserListAdapter.setOnCommentClickListener(mHotOpusClickListener);
		mListViewAdapter.addAdapter(mTagPopularUserListAdapter);
		// Added and then deactivated, so the opus rows keep their place after the circle rows but
		// stay hidden until btn02 is pressed.
		mListViewAdapter.setActive(mTagPopularUserListAdapter, false);
		opusHasMore=true;
		
		mListView.setAdapter(mListViewAdapter);
		// The list starts in circle mode, so it takes the circle has-more flag.
		mListView.setHasMore(circleHasMore);
		
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId event, Object[] params) {
			}
		});
	}
	
	private PullupRefreshListview.PullupRefreshListener mPullupRefreshListener = new PullupRefreshListview.PullupRefreshListener() {
		@Override
		public void onPullupRefresh() {
			// The active mode decides which source gets the next page.
			if (mAllowDatasLoad) {
				if(isCircleMode){
					mListView.isLoadingMore();
					getCircleDatas();
				}else{
					mListView.isLoadingMore();
					getOpusDatas();
				}
			}
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening a page casts the context to XAlien, so this page must be hosted in an XAlien
			// context.
			if (mFindPeopleByTag == v) {
				IPage page = PageLoader.loadPage(1280026, getContext());
				((XAlien) getContext()).popupPage(page, true);
			}
		}
	};
	/**
	 * Requests the next opus page: limit stays "0,10" and paging relies on last_min_id, the artId
	 * of the last loaded item, or "0" when the list is empty; an empty login uid is sent as "0". A
	 * JSONException is only printed, and the request still goes out with whatever fields were set.
	 */
	public void getOpusDatas(){
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("limit", "0,10");
			String user_id = Configure.getLoginUid();
			if (TextUtils.isEmpty(user_id))
				user_id = "0";
			postJson.put("user_id", user_id);
			postJson.put("max_id", 0);
			String last_min_id = "0";
			if (friendsOpusListInfo.mFriendsOpusList != null && friendsOpusListInfo.mFriendsOpusList.size() > 0)
				last_min_id = friendsOpusListInfo.mFriendsOpusList.get(friendsOpusListInfo.mFriendsOpusList.size() - 1).artId;
			postJson.put("last_min_id", last_min_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		// Request code 1 pairs with UIHandler case 1, which appends; refreshOpusDatas uses 5, and
		// the circle requests use 3 and 7.
		msg.what = 1;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}
	
	/**
	 * Same request as getOpusDatas but always from the start (last_min_id "0"), under code 5,
	 * whose UIHandler case replaces the list and ends the pull-down refresh.
	 */
	public void refreshOpusDatas(){
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("limit", "0,10");
			String user_id = Configure.getLoginUid();
			if (TextUtils.isEmpty(user_id))
				user_id = "0";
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
	 * Pages circle topics by offset: limit is "offset,10", where offset is the number of topics
	 * already loaded; 20 loaded topics give "20,10", and an empty list gives "0,10".
	 */
	public void getCircleDatas(){
		JSONObject postJson = new JSONObject();
		try {
			int last_min_id = 0;
			if ( mCircleAdapterData != null && mCircleAdapterData.size() > 0)
				last_min_id = mCircleAdapterData.size();
			postJson.put("limit", last_min_id+","+ "10");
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
	 * Always asks for the first ten topics ("0,10") under code 7, whose UIHandler case replaces
	 * the topic list and ends the pull-down refresh.
	 */
	public void refreshCircleDatas(){
		JSONObject postJson = new JSONObject();
		try {
			int last_min_id = 0;
			postJson.put("limit", last_min_id+","+ "10");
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
	 * Append cases (1 opus, 3 circle) add a non-empty page, or clear that source's has-more flag
	 * when the page is null or empty. Replace cases (5, 7) swap in a non-empty page and set
	 * has-more again, and they also finish and re-enable pull-down refresh. The list's has-more is
	 * changed only when the result belongs to the active mode.
	 */
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
				mListView.refreshFinish();
				if(params.mFriendsOpusList != null && params.mFriendsOpusList.size() > 0){
					friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
				}else{
					opusHasMore = false;
					if(!isCircleMode)
						mListView.setHasMore(opusHasMore);
				}
				// The adapters' lists were changed in place, so the merge adapter must be notified
				// to redraw the list.
				mListViewAdapter.notifyDataSetChanged();
				break;

			case 5:
				GetDatasThreadHandler.GetHotOpusDatasMsg p = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
				mListView.refreshFinish();
				if(p.mFriendsOpusList != null && p.mFriendsOpusList.size() > 0){
					friendsOpusListInfo.mFriendsOpusList.clear();
					friendsOpusListInfo.mFriendsOpusList.addAll(p.mFriendsOpusList);
					opusHasMore = true;
					if(!isCircleMode)
						mListView.setHasMore(opusHasMore);
				}else{
					opusHasMore = false;
					if(!isCircleMode)
						mListView.setHasMore(opusHasMore);
				}
				mListViewAdapter.notifyDataSetChanged();
				// Runs whether or not the page had items, which undoes the disable done in
				// onRefresh.
				refreshableView.finishRefresh(true);
				refreshableView.setRefreshEnabled(true);
				break;
			
			case 3:
				GetDatasThreadHandler.GetCircleDatasMsg temp = (GetDatasThreadHandler.GetCircleDatasMsg)msg.obj;
				mListView.refreshFinish();
				if(temp.mCircleTopicList != null && temp.mCircleTopicList.size() > 0){
					mCircleAdapterData.addAll(temp.mCircleTopicList);
				}else{
					circleHasMore = false;
					if(isCircleMode)
						mListView.setHasMore(circleHasMore);
				}
				mListViewAdapter.notifyDataSetChanged();
				break;
				
			case 7:
				GetDatasThreadHandler.GetCircleDatasMsg tempTemp = (GetDatasThreadHandler.GetCircleDatasMsg)msg.obj;
				mListView.refreshFinish();
				if(tempTemp.mCircleTopicList != null && tempTemp.mCircleTopicList.size() > 0){
					mCircleAdapterData.clear();
					mCircleAdapterData.addAll(tempTemp.mCircleTopicList);
					circleHasMore = true;
					if(isCircleMode)
					mListView.setHasMore(circleHasMore);
				}else{
					circleHasMore = false;
					if(isCircleMode)
						mListView.setHasMore(circleHasMore);
				}
				mListViewAdapter.notifyDataSetChanged();
				refreshableView.finishRefresh(true);
				refreshableView.setRefreshEnabled(true);
				break;
			}
		};
	}
	
	public interface updateTabBarY{
		public void updateY(int y);
	}
	
	public void setCallback(updateTabBarY callback){
		this.mCallBack = callback;
	}
	
	/**
	 * Closes the opus adapter's image loader before the base stop handling.
	 */
	@Override
	public void onStop() {
		mTagPopularUserListAdapter.closeImgLoader();
		super.onStop();
	}

	@Override
	public void onClose() {
		// The worker thread started in initialize is quit when the page closes.
		mImageThread.quit();
		super.onClose();
	}
	
	/**
	 * Pops up the detail page first and then passes the artId through callMethod("setData").
	 */
	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick() {
		@Override
		public void CommentClick(String artId) {
			IPage page = PageLoader.loadPage(1280073, getContext());
			((XAlien) getContext()).popupPage(page, true);
			page.callMethod("setData", artId);
		}
	};
	
	private CircleTopicListAdapter.TopicOnClickListener mCirlceTopicAdapterlinstener = new CircleTopicListAdapter.TopicOnClickListener() {
		
		@Override
		public void onItemClick(CircleTopicListAdapter.CircleTopicItemInfo info) {
			// Only topics with a positive thread_id open the detail page; the whole info object is
			// passed through callMethod after the popup.
			if(info != null && info.thread_id > 0){
				Log.i("CircleNote", "circleNote_id------>"+info.thread_id);
				IPage page = PageLoader.loadPage(1280105,
						getContext());
				((XAlien) getContext()).popupPage(page, true);
				page.callMethod("getNoteParamInfo",info);
			}
		}

		@Override
		public void onIconClick(CircleTopicListAdapter.CircleTopicItemInfo info) {
			
		}
	};
}

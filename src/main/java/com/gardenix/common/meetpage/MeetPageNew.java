/*
 * Builds a home feed page: a search bar, a pull-down refresh wrapper around a merged list, and a
 * bottom navigation bar. The list shows a find-people header, a two-tab switch row, and then
 * either circle topics or opus items, depending on isCircleMode. Each fetch posts a message to
 * GetDatasThreadHandler on a background HandlerThread, keyed by `what` (13/15 cached, 1/3 next
 * page, 5/7 refresh). The replies arrive on UIHandler, which merges them into the shared backing
 * lists and notifies the MergeAdapter. Once the list scrolls past its first row, a pinned shadow
 * bar slides in, and its small icons open the FindpeopleFloat panel. onClose quits the background
 * thread and unregisters the listeners that initialize registered.
 */
package com.gardenix.common.meetpage;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.chatlist.NotificationDataUtils;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusDetailListAdapter;
import com.gardenix.common.friendpage.OpusDetailShowView;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.share.ShareCore;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetPageNew extends BasePage {


	/**
	 * Pinned copy of the tab switch row, overlaid on the list. It starts GONE, and its visibility
	 * is the state that onScroll tests to decide whether to show it and play the icon animation.
	 */
	private RelativeLayout shadowContainer;

	/**
	 * Icons inside the shadow bar. mSmallIconAnimatorSetIn fans out the four small icons, and
	 * clicking any of them or the down arrow unfolds the find-people panel.
	 */
	ImageView smallIconChat, smallIconCupid, smallIconNear, smallIconTag, mDownArrow, mUpArrow;

	ShareCore shareCore;
	private RelativeLayout mSerachBar;
	private ImageView mSearchIcon;
	private ImageView locationBmp;
	private TextView mLocationText;
	private ProgressBar mLocationLoading;
	private PullupRefreshListview mListView;
	/**
	 * mTabHeight, searchHeight and chooseHeight are all set to Utils.getRealPixel(100) in
	 * initialize, so the bars share one height.
	 */
	private int mTabHeight;
	private HomePageNavigationBar mTabGroup;
	private MergeAdapter mListViewAdapter;
	private int searchBarColor = 0xff96a8d0;
	private int searchHeight;
	private OpusDetailShowView curChildView;
	private LinearLayout mMainContainer;
	private ImageView mChatItemImage;
	private LinearLayout mFindPeopleByTag, mCupidMatch, mNearPerson, mGroupChat;
	private ImageView mCupidRedSpot;
	private LinearLayout chooseBtn, chooseBtnShadow;
	private FrameLayout chooseContainerTopic, chooseContainerOpus, chooseShadowContainerOpus, chooseShadowContainerTopic;
	private TextView btnOpus, btnTopic, btnShadowOpus, btnShadowTopic;
	private ImageView triangleTopic, triangleOpus, triangleShadowTopic, triangleShadowOpus;
	/**
	 * Gates pull-up paging. It stays false until a cached-data reply (what 13 or 15) has arrived
	 * and has already queued the first network page, so a pull-up cannot race that first request.
	 */
	private boolean mAllowDatasLoad = false;
	private CircleTopicListAdapter mCircleTopicListAdapter;
	/**
	 * Backing list of mCircleTopicListAdapter. It is changed in place only inside UIHandler, and
	 * each change is followed by notifyDataSetChanged on the merge adapter.
	 */
	private ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mCircleAdapterData;
	/**
	 * Its mFriendsOpusList is the same list instance handed to mTagPopularUserListAdapter.
	 * UIHandler and the event listener therefore edit it in place and then notify the merge
	 * adapter.
	 */
	private PageDataInfo.FriendsOpusListInfo friendsOpusListInfo;
	private RefreshableView refreshableView;
	private int chooseHeight;
	private int scrollXSize;
	private int chooseTextColorNormal = 0xff999999;
	private int chooseTextColorChoosed = 0xff333333;
	private int  shadowChooseTextColorNormal = 0x7fffffff;
	private int shadowChooseTextColorChoosed = Color.WHITE;
	/**
	 * Only the first switch to the topic tab while the shadow bar is visible jumps the list to the
	 * switch row at position 1.
	 */
	private boolean isFirstClickTopic = true;
	/**
	 * Each mode keeps its own hasMore flag and page counter. The list footer is fed from the flag
	 * of whichever mode is active, and switching tabs reapplies that flag.
	 */
	private boolean circleHasMore = true;
	private boolean isCircleMode = false;
	/**
	 * Page counters start at 1 and grow only after a non-empty reply. A refresh resets a counter
	 * to 1 before sending, so after a successful refresh it is 2 and the next pull-up asks for
	 * page 2.
	 */
	private int circlePage = 1;

	private Context m_context;
	private int visiblenum;
	AnimatorSet mSmallIconAnimatorSetIn;
	private OpusDetailListAdapter mTagPopularUserListAdapter;
	private boolean opusHasMore = true;
	private int opusPage = 1;
	/**
	 * mImageThread supplies the background looper for mImageHandler, which does the fetching.
	 * mUIHandler is built on the thread that runs initialize and receives the replies there.
	 */
	private HandlerThread mImageThread;
	private UIHandler mUIHandler;
	private GetDatasThreadHandler mImageHandler;
	private FindpeopleFloat mFindpeopleFloat;
	/**
	 * Used by the notification listener to move red-spot updates onto the thread that created this
	 * page.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * Registered at the end of initialize and removed in onClose.
	 */
	NotificationDataUtils.OnNotificationUpdateListener listener = new MyNotificationListener();

	/**
	 * The update callback may come from another thread, so it posts the view change to mUiHandler.
	 * A null count object is ignored.
	 */
	private class MyNotificationListener implements NotificationDataUtils.OnNotificationUpdateListener {

		@Override
		public void onNotificationUpdate(final PageDataInfo.NoticCountData noticCountData, final int imUnread) {
			if (noticCountData != null) {
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						setRedSpotVisable(noticCountData.cupid_new);
					}
				});
			}
		}
	}

	/**
	 * Keeps two red dots in sync with one flag: the cupid dot in the list header and the cupid
	 * item dot inside the find-people float.
	 */
	private void setRedSpotVisable(final boolean visable) {
		mCupidRedSpot.setVisibility(visable ? View.VISIBLE : View.GONE);
		mFindpeopleFloat.showRedSpot(visable);
	}

	/**
	 * Receives the replies to the requests sent to mImageHandler. The `what` codes match the
	 * request codes, and the reply objects are the same message classes the requests carried.
	 * Every case ends by notifying the merge adapter so the active sub-adapter redraws.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Next opus page. An empty or null page ends paging for opus, and the footer is
				// updated at once only when opus is the visible mode. Otherwise it is applied
				// later when the user switches tabs.
				case 1: { // next page of opus
					GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
					if (params.mFriendsOpusList != null && params.mFriendsOpusList.size() > 0) {
						// isOpusCache is true only for the first network page after a non-empty
						// cache was shown, so mFriendsOpusList.get(0) exists here. The first items
						// are compared by artId, username, userImage and commentCount. If all
						// match, the first cached row is kept and the rest is rewritten from the
						// new page. If any differ, the whole list is replaced.
						if(isOpusCache) {
							isOpusCache = false;
							if(params.mFriendsOpusList.get(0).artId.equals(friendsOpusListInfo.mFriendsOpusList.get(0).artId) && params.mFriendsOpusList.get(0).username.equals(friendsOpusListInfo.mFriendsOpusList.get(0).username) && BitmapUtil.toCompare(params.mFriendsOpusList.get(0).userImage, friendsOpusListInfo.mFriendsOpusList.get(0).userImage) && params.mFriendsOpusList.get(0).commentCount.equals(friendsOpusListInfo.mFriendsOpusList.get(0).commentCount)) {
								// Each pass swaps index i for the new item i. When the new page is
								// shorter, i is decremented, so the next pass removes the next
								// element, which now sits at that same index. Example: 5 cached
								// items and a 3-item page give the first cached item followed by
								// new items 1 and 2.
								int i = 1;
								for(i = 1; i < friendsOpusListInfo.mFriendsOpusList.size(); i++) {
									friendsOpusListInfo.mFriendsOpusList.remove(i);
									if(params.mFriendsOpusList.size()>i)
										friendsOpusListInfo.mFriendsOpusList.add(i, params.mFriendsOpusList.get(i));
									else
										i--;
								}
								
							} else {
								friendsOpusListInfo.mFriendsOpusList.clear();
								friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
							}
						} else
							friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
						// Incremented only on a non-empty page, so an empty reply makes the next
						// pull-up ask for the same page again.
						opusPage++;
						if (!isCircleMode) {
							triangleOpus.setVisibility(View.VISIBLE);
						}
					} else {
						opusHasMore = false;
						if (!isCircleMode) {
							mListView.setHasMore(opusHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					mListView.refreshFinish();
				}
				break;
				// Next circle page. The first network page after cached topics discards the cached
				// ones outright, with no comparison, and then appends.
				case 3: { // next page of circle topics
					GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
					if (params.mCircleTopicList != null && params.mCircleTopicList.size() > 0) {
						if(isPostCache) {
							mCircleAdapterData.clear();
							isPostCache = false;
						}
						circlePage++;
						mCircleAdapterData.addAll(params.mCircleTopicList);
						if (MeetPageNew.this.isCircleMode) {
							triangleTopic.setVisibility(View.VISIBLE);
						}
					} else {
						circleHasMore = false;
						if (MeetPageNew.this.isCircleMode) {
							mListView.setHasMore(circleHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					mListView.refreshFinish();
				}
				break;
				// Reply to a pull-down refresh of topics. It replaces the list, restores hasMore,
				// and re-enables the pull-down that onRefresh disabled.
				case 7: { // refreshed circle topics
					GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
					if (params.mCircleTopicList != null && params.mCircleTopicList.size() > 0) {
						circlePage++;
						mCircleAdapterData.clear();
						mCircleAdapterData.addAll(params.mCircleTopicList);
						circleHasMore = true;
						if (MeetPageNew.this.isCircleMode) {
							mListView.setHasMore(circleHasMore);
						}
					} else {
						circleHasMore = false;
						if (MeetPageNew.this.isCircleMode) {
							mListView.setHasMore(circleHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					refreshableView.finishRefresh(true);
					refreshableView.setRefreshEnabled(true);
					mListView.refreshFinish();
				}
				break;
				// Reply to a pull-down refresh of opus items. It mirrors case 7 for the opus list
				// and counters.
				case 5: { // refreshed opus
					GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
					if (params.mFriendsOpusList != null && params.mFriendsOpusList.size() > 0) {
						opusPage++;
						friendsOpusListInfo.mFriendsOpusList.clear();
						friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
						opusHasMore = true;
						if (!MeetPageNew.this.isCircleMode) {
							mListView.setHasMore(opusHasMore);
						}
					} else {
						opusHasMore = false;
						if (!MeetPageNew.this.isCircleMode) {
							mListView.setHasMore(opusHasMore);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					refreshableView.finishRefresh(true);
					refreshableView.setRefreshEnabled(true);
					mListView.refreshFinish();
				}
				break;
				// Cached opus data. A non-empty cache is appended and isOpusCache is flagged, so
				// case 1 later reconciles it with fresh data. The first network page is then
				// queued at once on the same looper, and pull-up paging is enabled.
				case 13: { // cached opus
					GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
					if (params.mFriendsOpusList != null && params.mFriendsOpusList.size() > 0) {
						isOpusCache = true;
						friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
						if (!isCircleMode) {
							triangleOpus.setVisibility(View.VISIBLE);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					mListView.isLoadingMore();
					MeetPageNew.this.getOpusDatas();
					mAllowDatasLoad = true;
				}
				break;
				// Cached circle topics. This follows the same sequence as case 13: show the cache,
				// flag isPostCache, queue the first network page, and allow pull-up paging.
				case 15: { // cached circle topics
					GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
					if (params.mCircleTopicList != null && params.mCircleTopicList.size() > 0) {
						isPostCache = true;
						mCircleAdapterData.addAll(params.mCircleTopicList);
						if (MeetPageNew.this.isCircleMode) {
							triangleTopic.setVisibility(View.VISIBLE);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					mListView.isLoadingMore();
					MeetPageNew.this.getCircleDatas();
					mAllowDatasLoad = true;
				}
				break;
			}
		}
	}

	/**
	 * Every constructor funnels into initialize, so the page is fully built whichever inflation
	 * path is used.
	 */
	public MeetPageNew(Context context) {
		super(context);
		initialize(context);
	}

	public MeetPageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MeetPageNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * The background thread must be started before getLooper is used to build mImageHandler. The
	 * add order also sets the drawing order. The refresh wrapper is inserted at index 0, beneath
	 * the shadow bar, the float, the search bar and the tab bar.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.遇见页);
		m_context = context;
		setBackgroundColor(0xfff0f0f0);
		mUIHandler = new UIHandler();
		mImageThread = new HandlerThread("my_meet_page_get_data_thread");
		mImageThread.start();
		mImageHandler = new GetDatasThreadHandler(mImageThread.getLooper(), getContext(), mUIHandler);
		LayoutInflater m_inflater = LayoutInflater.from(context);
		int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
		int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams rl_lp;
		searchHeight = Utils.getRealPixel(100);
		mTabHeight = Utils.getRealPixel(100);
		chooseHeight = Utils.getRealPixel(100);
		// Assigned here but not read anywhere in this class.
		scrollXSize = (Utils.getScreenW() - Utils.getRealPixel2(364)) / 2;
		
		InitShadowView(context);
		initFindpeopleFloat(context);

		// add mSerachBar
		rl_lp = new RelativeLayout.LayoutParams(MP, searchHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mSerachBar = (RelativeLayout) m_inflater.inflate(R.layout.meetpage_search_bar, null);
		mSerachBar.setId(1);
		mSerachBar.setLayoutParams(rl_lp);
		addView(mSerachBar);
		// The search bar is inflated with a null root, so its children can be found through this
		// page only after addView. These lookups must stay after that call.
		locationBmp = (ImageView) findViewById(R.id.location);
		locationBmp.setOnClickListener(mOnClickListener);
		locationBmp.setVisibility(View.GONE);
		mLocationLoading = (ProgressBar) findViewById(R.id.location_loading);
		mLocationLoading.setVisibility(View.GONE);
		mLocationText = (TextView) findViewById(R.id.location_name);
		mLocationText.setOnClickListener(mOnClickListener);
		mLocationText.setVisibility(View.GONE);
		mSearchIcon = (ImageView) findViewById(R.id.homepage_search_icon);
		mSearchIcon.setOnTouchListener(mTouchListener);
		mSearchIcon.setOnClickListener(mOnClickListener);

		// add listview
		refreshableView = new RefreshableView(context);
		// Bottom padding equal to the tab bar height keeps the last list rows from sitting under
		// the navigation bar, which overlays the bottom edge.
		refreshableView.setPadding(0,0,0, mTabHeight);
		refreshableView.setId(2);
		refreshableView.setOrientation(LinearLayout.VERTICAL);
		refreshableView.setBackgroundColor(searchBarColor);
		// A pull-down disables further pull-downs and refreshes only the visible mode. The
		// matching reply (case 5 or 7) re-enables it.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				if (MeetPageNew.this.isCircleMode) {
					refreshableView.setRefreshEnabled(false);
					refreshCircleDatas();
				} else {
					refreshableView.setRefreshEnabled(false);
					refreshOpusDatas();
				}
			}

			@Override
			public void onDownHeight(int hight) {
			}
		});
		rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		refreshableView.setLayoutParams(rl_lp);
		addView(refreshableView, 0);

		mListView = new PullupRefreshListview(context);
		mListView.setBackgroundColor(0xfff0f0f0);
		// A zero cache hint and a fully transparent selector and divider give rows no pressed
		// highlight and no gaps.
		mListView.setCacheColorHint(0);
		ColorDrawable c = new ColorDrawable(0);
		c.setAlpha(0);
		mListView.setSelector(c);
		mListView.setDividerHeight(0);
		mListView.setPullupRefreshListener(mPullupRefreshListener);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		mListView.setLayoutParams(ll_lp);
		refreshableView.addView(mListView);
		// Any drag on the list closes the open find-people panel, but only after its unfold
		// animation has finished. Returning false lets the list still handle the scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					if (mFindpeopleFloat != null && mFindpeopleFloat.getVisibility() == View.VISIBLE && bFindpeopleFloatViewAnimFinished) {
						resetFindpeopleFloatView();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				}
				return false;
			}
		});
		mListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A first visible position of 1 or more means the header row has left the screen.
				// The shadow bar and its animation start only on the GONE-to-VISIBLE change, so
				// repeated scroll callbacks do not restart it.
				if (firstVisibleItem >= 1) {
					if (shadowContainer.getVisibility() == View.GONE) {
						shadowContainer.setVisibility(View.VISIBLE);
						mSmallIconAnimatorSetIn.start();
					}
				} else {
					// Back at the top, the animation is first forced to its end and then every
					// icon is put back to its start values (chat scale 0, the others alpha 0 and
					// translation 0). The next entry therefore animates from scratch, and any open
					// panel is reset.
					shadowContainer.setVisibility(View.GONE);
					mSmallIconAnimatorSetIn.end();
					smallIconChat.setScaleX(0);
					smallIconChat.setScaleY(0);
					smallIconCupid.setAlpha(0);
					smallIconCupid.setTranslationX(0);
					smallIconNear.setAlpha(0);
					smallIconNear.setTranslationX(0);
					smallIconTag.setAlpha(0);
					smallIconTag.setTranslationX(0);
					resetFindpeopleFloatView();
				}
				// Starts or stops comment playback per visible row. Child 0 is skipped when the
				// list top is the header row. Rows that are not OpusDetailShowView throw on the
				// cast, and the catch ends that pass silently.
				try {
					visiblenum = view.getChildCount()+1;
					if(visibleItemCount == visiblenum-1) {
						for (int i = 0; i < visiblenum; i++) {
			                if (firstVisibleItem == 0 && i == 0) {
			                	continue;
			                } 
			                OpusDetailShowView childView = (OpusDetailShowView) view.getChildAt(i);
			                curChildView = childView;
			                // A row plays when its top is at most a tenth of its height below the
			                // list top, or when it is scrolled up by less than four fifths. For a
			                // 500px row, that means a top in 0..50 or -399..0.
			                if ((childView.getTop() >= 0 && childView.getTop()<=childView.getHeight()/10) || (childView.getTop()<=0&&childView.getTop()>-childView.getHeight()*4/5)) {
			                	childView.cmtPlay();
						    } else {
			                	childView.cmtStop();
						    }
			                
			            }
					} 
					if(visibleItemCount == visiblenum) {
						for (int i = 0; i < visiblenum; i++) {
			                if (firstVisibleItem == 0 && i == 0) {
			                	continue;
			                } 
			                OpusDetailShowView childView = (OpusDetailShowView) view.getChildAt(i);
			                curChildView = childView;
			                // In this branch, only the first condition applies: the row's top must
			                // be within a tenth of its height below the list top.
			                if (childView.getTop() >= 0 && childView.getTop()<=childView.getHeight()/10) {
			                	childView.cmtPlay();
						    } else {
			                	childView.cmtStop();
						    }
			                
			            }
					}
	            } catch (Exception e) {
	            }


			}
		});

		// Merge order fixes the list positions: 0 is the find-people header, 1 is the tab switch
		// row, and after them come the topic adapter and the opus adapter. Only one of the two
		// adapters is active at a time.
		mListViewAdapter = new MergeAdapter();

		// add find people;
		FrameLayout findPeople = (FrameLayout) m_inflater.inflate(R.layout.meetpage_findpeople, null);
		mFindPeopleByTag = (LinearLayout) findPeople.findViewById(R.id.meetpage_find_people_by_tag);
		mFindPeopleByTag.setOnTouchListener(mTouchListener);
		mFindPeopleByTag.setOnClickListener(mOnClickListener);
		mCupidMatch = (LinearLayout) findPeople.findViewById(R.id.cupid_match);
		mCupidRedSpot = (ImageView) findPeople.findViewById(R.id.cupid_item_red_spot);
		mCupidMatch.setOnTouchListener(mTouchListener);
		mCupidMatch.setOnClickListener(mOnClickListener);
		mNearPerson = (LinearLayout)findPeople.findViewById(R.id.near_person);
		mNearPerson.setOnTouchListener(mTouchListener);
		mNearPerson.setOnClickListener(mOnClickListener);
		mGroupChat = (LinearLayout)findPeople.findViewById(R.id.chat_item_contact_icon);
		mChatItemImage = (ImageView)findPeople.findViewById(R.id.chat_item_image);
		mGroupChat.setOnClickListener(mOnClickListener);
		mGroupChat.setOnTouchListener(mTouchListener);

		// Header row at list position 0, holding the four find-people entries. Their clicks share
		// mOnClickListener with the shadow icons and the float items.
		mListViewAdapter.addView(findPeople);

		// add choose button
		chooseBtn = new LinearLayout(context);
		chooseBtn.setOrientation(LinearLayout.HORIZONTAL);

		chooseContainerOpus = new FrameLayout(context);
		chooseContainerOpus.setOnClickListener(mOnClickListener);
		ll_lp = new LinearLayout.LayoutParams(WC, chooseHeight);
		ll_lp.setMargins(Utils.getRealPixel(45), 0, 0, 0);
		chooseContainerOpus.setLayoutParams(ll_lp);
		chooseBtn.addView(chooseContainerOpus);

		btnOpus = new TextView(context);
		btnOpus.setTextColor(chooseTextColorChoosed);
		btnOpus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnOpus.setGravity(Gravity.TOP);
		btnOpus.setText(R.string.meetpage_choose_btn_opus);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.TOP;
		fl_lp.setMargins(0, Utils.getRealPixel(20), 0, 0);
		chooseContainerOpus.addView(btnOpus, fl_lp);

		triangleOpus = new ImageView(context);
		triangleOpus.setImageResource(R.drawable.homepage_triangle);
		// The marker starts INVISIBLE, which keeps its space, and appears once opus data arrives
		// in case 1 or 13 while opus mode is active.
		triangleOpus.setVisibility(View.INVISIBLE);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseContainerOpus.addView(triangleOpus, fl_lp);

		chooseContainerTopic = new FrameLayout(context);
		ll_lp = new LinearLayout.LayoutParams(WC, chooseHeight);
		ll_lp.setMargins(Utils.getRealPixel(74), 0, 0, 0);
		chooseContainerTopic.setLayoutParams(ll_lp);
		chooseContainerTopic.setOnClickListener(mOnClickListener);
		chooseBtn.addView(chooseContainerTopic);

		btnTopic = new TextView(context);
		btnTopic.setTextColor(chooseTextColorNormal);
		btnTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnTopic.setGravity(Gravity.TOP);
		btnTopic.setText(R.string.meetpage_choose_btn_post);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.setMargins(0, Utils.getRealPixel(20), 0, 0);
		fl_lp.gravity = Gravity.TOP;
		chooseContainerTopic.addView(btnTopic,fl_lp);

		triangleTopic = new ImageView(context);
		triangleTopic.setImageResource(R.drawable.homepage_triangle);
		triangleTopic.setVisibility(View.INVISIBLE);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseContainerTopic.addView(triangleTopic, fl_lp);
		mListViewAdapter.addView(chooseBtn);
		
		// Add Opus List
		mCircleAdapterData = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();
		mCircleTopicListAdapter = new CircleTopicListAdapter(context, mCircleAdapterData);
		mCircleTopicListAdapter.setTopicOnItemClickListener(mCirlceTopicAdapterlinstener);
		mListViewAdapter.addAdapter(mCircleTopicListAdapter);
		// Topics start inactive, so the page opens in opus mode, matching isCircleMode = false.
		mListViewAdapter.setActive(mCircleTopicListAdapter, false);
		circleHasMore = true;
		
		friendsOpusListInfo = new PageDataInfo.FriendsOpusListInfo();
		friendsOpusListInfo.mFriendsOpusList = new ArrayList<PageDataInfo.OpusInfo>();
		mTagPopularUserListAdapter = new OpusDetailListAdapter(getContext(), friendsOpusListInfo.mFriendsOpusList, 101);
		mTagPopularUserListAdapter.setOnCommentClickListener(mHotOpusClickListener);
		mListViewAdapter.addAdapter(mTagPopularUserListAdapter);
		opusHasMore = true;
		mListView.setAdapter(mListViewAdapter);
		mListView.setHasMore(opusHasMore);

		// Add TabGroup
		mTabGroup = new HomePageNavigationBar(context);
		mTabGroup.setCheckById(0);
		mTabGroup.setAutoChangeBtnState(false);
		rl_lp = new RelativeLayout.LayoutParams(MP, mTabHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTabGroup.setLayoutParams(rl_lp);
		addView(mTabGroup);
		mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onChecked(int checkedId) {
				switch (checkedId) {
				case 0:
					// Jumping to position 3 before the smooth scroll bounds the animation to a few
					// rows. From position 40, for example, the list snaps to 3 and then animates
					// only 3 rows to the top.
					if (mListView.getFirstVisiblePosition() >= 3) {
						mListView.setSelection(3);
					}
					mListView.smoothScrollToPosition(0);
					break;
				case 1:
					XAlien.main.openFriendPage();
					break;
				case 2:
					XAlien.main.openCirclePage();
					break;
				case 3:
					XAlien.main.openChatListPage();
					break;
				case 4:
					XAlien.main.openMePage();
					break;
				}			
			}		
		});

		// Both cache requests go to the same background looper and are handled in order. Their
		// replies (13, 15) then queue the first network page of each mode.
		getCacheOpusDatas();
		getCacheCircleDatas();
		
		// Shows the loading footer until the first data reply arrives.
		mListView.isLoadingMore();
		mListView.showLoadingMore();
		
		postLocation();
		Event.addListener(mOnEventListener);
		// Seeds the cupid red dots from the locally stored counts before any live update arrives.
		setRedSpotVisable(NotificationDataUtils.getInstance().getNoticCountLocal().cupid_new);
		NotificationDataUtils.getInstance().addNotificationUpdateListener(listener);
	}
	
	/**
	 * Requests cached topics with no postJson. The reply comes back to UIHandler as what 15.
	 */
	public void getCacheCircleDatas() {
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		Message msg = mImageHandler.obtainMessage();
		msg.what = 15;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}
	
	/**
	 * Requests cached opus items with no postJson. The reply comes back to UIHandler as what 13.
	 */
	public void getCacheOpusDatas() {
		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		Message msg = mImageHandler.obtainMessage();
		msg.what = 13;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Reads the device location once and posts the coordinates on a fresh thread, so the network
	 * call stays off the calling thread. The JSON keys are sent as written ("log" and "lat").
	 */
	public void postLocation() {
		new LocationReader().getLocation(getContext(), new LocationReader.OnLocationListener() {

			@Override
			public void onComplete(double mLon, double mLat, int errorCode) {
				final double lon = mLon, lat = mLat;
				new Thread(new Runnable() {
					public void run() {
						JSONObject requestParams = new JSONObject();
						try {
							requestParams.put("log", lon);
							requestParams.put("lat", lat);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ServiceUtils.postLocationService(requestParams);
					}
				}).start();
			}

		});

	}

	/**
	 * Builds the pinned bar. The chat icon is added last in z-order terms, while cupid, near and
	 * tag are each inserted at index 0, so they stack beneath chat at the same 20px left margin.
	 * The animation later slides them right by 12, 24 and 36 to fan them out.
	 */
	public void InitShadowView(Context context) {
		int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		shadowContainer = new RelativeLayout(context);
		shadowContainer.setVisibility(View.GONE);
		shadowContainer.setBackgroundColor(searchBarColor);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, chooseHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadowContainer.setLayoutParams(rl_lp);

		addView(shadowContainer);

		smallIconChat = new ImageView(context);
		smallIconChat.setImageResource(R.drawable.meetpage_chat_small_icon);
		smallIconChat.setOnClickListener(mOnClickListener);
		smallIconChat.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconChat, rl_lp);

		smallIconCupid = new ImageView(context);
		smallIconCupid.setImageResource(R.drawable.meetpage_cupid_small_icon);
		smallIconCupid.setOnClickListener(mOnClickListener);
		smallIconCupid.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconCupid, 0, rl_lp);

		smallIconNear = new ImageView(context);
		smallIconNear.setImageResource(R.drawable.meetpage_near_small_icon);
		smallIconNear.setOnClickListener(mOnClickListener);
		smallIconNear.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconNear, 0, rl_lp);

		smallIconTag = new ImageView(context);
		smallIconTag.setImageResource(R.drawable.meetpage_tag_small_icon);
		smallIconTag.setOnClickListener(mOnClickListener);
		smallIconTag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconTag, 0, rl_lp);

		mDownArrow = new ImageView(context);
		mDownArrow.setImageResource(R.drawable.meetpage_down_arrow);
		mDownArrow.setOnClickListener(mOnClickListener);
		mDownArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(110);
		shadowContainer.addView(mDownArrow, rl_lp);

		mUpArrow = new ImageView(context);
		mUpArrow.setImageResource(R.drawable.meetpage_up_arrow);
		mUpArrow.setOnClickListener(mOnClickListener);
		mUpArrow.setVisibility(View.GONE);
		rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		shadowContainer.addView(mUpArrow, rl_lp);

		// Shadow copy of the tab switch row, centred at the bottom of the bar. Its opus marker
		// starts visible and its topic marker invisible, matching the default opus mode.
		chooseBtnShadow = new LinearLayout(context);
		chooseBtnShadow.setOrientation(LinearLayout.HORIZONTAL);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		chooseBtnShadow.setLayoutParams(rl_lp);
		shadowContainer.addView(chooseBtnShadow);

		chooseShadowContainerOpus = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, chooseHeight);
		chooseShadowContainerOpus.setLayoutParams(ll_lp);
		chooseShadowContainerOpus.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerOpus);

		btnShadowOpus = new TextView(context);
		btnShadowOpus.setTextColor(shadowChooseTextColorChoosed);
		btnShadowOpus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnShadowOpus.setGravity(Gravity.TOP);
		btnShadowOpus.setText(R.string.meetpage_choose_btn_opus);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.CENTER;
		chooseShadowContainerOpus.addView(btnShadowOpus, fl_lp);

		triangleShadowOpus = new ImageView(context);
		triangleShadowOpus.setImageResource(R.drawable.homepage_choose_bar_rect);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerOpus.addView(triangleShadowOpus, fl_lp);

		chooseShadowContainerTopic = new FrameLayout(context);
		ll_lp = new LinearLayout.LayoutParams(WC, chooseHeight);
		ll_lp.setMargins(Utils.getRealPixel(44), 0, 0, 0);
		chooseShadowContainerTopic.setLayoutParams(ll_lp);
		chooseShadowContainerTopic.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerTopic);

		btnShadowTopic = new TextView(context);
		btnShadowTopic.setTextColor(shadowChooseTextColorNormal);
		btnShadowTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnShadowTopic.setGravity(Gravity.TOP);
		btnShadowTopic.setText(R.string.meetpage_choose_btn_post);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.CENTER;
		chooseShadowContainerTopic.addView(btnShadowTopic, fl_lp);

		triangleShadowTopic = new ImageView(context);
		triangleShadowTopic.setImageResource(R.drawable.homepage_choose_bar_rect);
		triangleShadowTopic.setVisibility(View.INVISIBLE);
		fl_lp = new FrameLayout.LayoutParams(WC, WC);
		fl_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerTopic.addView(triangleShadowTopic, fl_lp);

		// Plays in sequence: the bar slides down from -chooseHeight to 0 over 300ms, the chat icon
		// pops 0→1.5→1 over 200ms, and cupid, near and tag then slide out one after another at
		// 100ms each. The whole run takes about 800ms.
		mSmallIconAnimatorSetIn = new AnimatorSet();
		ObjectAnimator containerInAnim = ObjectAnimator.ofFloat(shadowContainer, "translationY", -chooseHeight, 0);
		containerInAnim.setInterpolator(new DecelerateInterpolator());
		containerInAnim.setDuration(300);
		ObjectAnimator smallIconChatScaleXAnim = ObjectAnimator.ofFloat(smallIconChat, "scaleX", 0, 1.5F, 1);
		smallIconChatScaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleXAnim.setDuration(200);
		ObjectAnimator smallIconChatScaleYAnim = ObjectAnimator.ofFloat(smallIconChat, "scaleY", 0, 1.5F, 1);
		smallIconChatScaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleYAnim.setDuration(200);
		smallIconChatScaleYAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The three stacked icons become visible only once the chat pop finishes, so they
				// never show before the chat icon.
				smallIconCupid.setAlpha(1);
				smallIconNear.setAlpha(1);
				smallIconTag.setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		ObjectAnimator smallIconCupidAnim = ObjectAnimator.ofFloat(smallIconCupid, "translationX", 0, Utils.getRealPixel(12));
		smallIconCupidAnim.setDuration(100);
		ObjectAnimator smallIconNearAnim = ObjectAnimator.ofFloat(smallIconNear, "translationX", 0, Utils.getRealPixel(24));
		smallIconNearAnim.setDuration(100);
		ObjectAnimator smallIconTagAnim = ObjectAnimator.ofFloat(smallIconTag, "translationX", 0, Utils.getRealPixel(36));
		smallIconTagAnim.setDuration(100);
		mSmallIconAnimatorSetIn.play(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconChatScaleXAnim).with(smallIconChatScaleYAnim).after(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconCupidAnim).after(smallIconChatScaleYAnim);
		mSmallIconAnimatorSetIn.play(smallIconNearAnim).after(smallIconCupidAnim);
		mSmallIconAnimatorSetIn.play(smallIconTagAnim).after(smallIconNearAnim);
	}
	
	/**
	 * Press feedback: halves alpha on down and restores it on up, cancel or outside. Returning
	 * false lets the click still fire.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1f);
				break;
			}
			return false;
		}
	};
	/**
	 * Dispatches by view identity. Target pages are loaded by numeric id and pushed with
	 * popupPage. The location views are wired up but deliberately do nothing.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == locationBmp || mLocationText == v) {
				// location views have no action
			}
			else if (mSearchIcon == v) {
				IPage page = PageLoader.loadPage(1280027, getContext());
				((XAlien)getContext()).popupPage(page);
			} else if (mFindPeopleByTag == v) {
				IPage page = PageLoader.loadPage(1280026, getContext());
				((XAlien)getContext()).popupPage(page);
			} else if (v == mGroupChat) {
				// Group chat opens only if RECORD_AUDIO is already granted. Otherwise a long toast
				// is shown and nothing opens.
				if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
					IPage page = PageLoader.loadPage(1280209, getContext());
					((XAlien)getContext()).popupPage(page, true);
				} else {
					DialogUtils.showToast(getContext(), "请先前往设置，开启语音权限！", Toast.LENGTH_LONG, 0);
				}
			} else if (v == mNearPerson) {
				IPage page = PageLoader.loadPage(1280025, getContext());
				((XAlien)getContext()).popupPage(page, true);
			} else if (v == mCupidMatch) {
				IPage page = PageLoader.loadPage(1280024, getContext());
				((XAlien)getContext()).popupPage(page);
			} else if (v == chooseShadowContainerTopic || v == chooseContainerTopic) {
				// Switches to topics only when not already in circle mode. It activates the topic
				// adapter, deactivates opus, restyles both tab rows, and hands the footer the
				// topic hasMore flag.
				if (!isCircleMode) {
					TongJi.add_using_count_id(R.integer.遇见页_圈子话题);
					if (mCircleTopicListAdapter != null) {
						mListViewAdapter.setActive(mCircleTopicListAdapter, true);
						triangleTopic.setVisibility(View.VISIBLE);
						btnTopic.setTextColor(chooseTextColorChoosed);
						triangleShadowTopic.setVisibility(View.VISIBLE);
						btnShadowTopic.setTextColor(shadowChooseTextColorChoosed);
					}
					if (mTagPopularUserListAdapter != null) {
						mListViewAdapter.setActive(mTagPopularUserListAdapter, false);
						triangleOpus.setVisibility(View.INVISIBLE);
						btnOpus.setTextColor(chooseTextColorNormal);
						triangleShadowOpus.setVisibility(View.INVISIBLE);
						btnShadowOpus.setTextColor(shadowChooseTextColorNormal);
					}
					mListView.setHasMore(circleHasMore);
					isCircleMode = true;
					// Jumping to position 1 puts the tab switch row at the top, so the newly shown
					// topics start from their first item rather than the old opus scroll offset.
					if (isFirstClickTopic && shadowContainer.getVisibility() == View.VISIBLE) {
						mListView.setSelection(1);
						isFirstClickTopic = false;
					}
				}
			} else if (v == chooseShadowContainerOpus || v == chooseContainerOpus) {
				// Mirror of the topic switch: it reactivates opus, restyles both tab rows, and
				// restores the opus hasMore flag on the footer.
				if (isCircleMode) {
					TongJi.add_using_count_id(R.integer.遇见页_用户秀);
					if (mCircleTopicListAdapter != null) {
						mListViewAdapter.setActive(mCircleTopicListAdapter, false);
						triangleTopic.setVisibility(View.INVISIBLE);
						btnTopic.setTextColor(chooseTextColorNormal);
						triangleShadowTopic.setVisibility(View.INVISIBLE);
						btnShadowTopic.setTextColor(shadowChooseTextColorNormal);
					}
					if(mTagPopularUserListAdapter != null) {
						mListViewAdapter.setActive(mTagPopularUserListAdapter, true);
						triangleOpus.setVisibility(View.VISIBLE);
						btnOpus.setTextColor(chooseTextColorChoosed);
						triangleShadowOpus.setVisibility(View.VISIBLE);
						btnShadowOpus.setTextColor(shadowChooseTextColorChoosed);
					}
					mListView.setHasMore(opusHasMore);
					isCircleMode = false;
				}
			} else if ((bFindpeopleFloatViewAnimFinished && v == smallIconChat) || v == smallIconCupid || v == smallIconNear || v == smallIconTag || v == mDownArrow) {
				
				showDownArrow(true);
			} else if (bFindpeopleFloatViewAnimFinished && v == mUpArrow) {
				resetFindpeopleFloatView();
			}
		}
	};

	/**
	 * Ignored until the first cached reply has arrived. After that, it asks for the next page of
	 * whichever mode is visible, using that mode's page counter.
	 */
	private PullupRefreshListview.PullupRefreshListener mPullupRefreshListener = new PullupRefreshListview.PullupRefreshListener() {

		@Override
		public void onPullupRefresh() {
			if(mAllowDatasLoad) {
				if(isCircleMode) {
					mListView.isLoadingMore();
					MeetPageNew.this.getCircleDatas();
				} else {
					mListView.isLoadingMore();
					MeetPageNew.this.getOpusDatas();
				}
			}
			
		}
		
	};
	/**
	 * The target page is pushed first and then given the artId through callMethod.
	 */
	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick() {
		
		@Override
		public void CommentClick(String artId) {
			TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
					IPage loadPage = PageLoader.loadPage(1280073, getContext());
					((XAlien) getContext()).popupPage(loadPage, true);
					loadPage.callMethod("setData", artId);
		}
	};
	
	/**
	 * Items without a positive thread_id are ignored. Otherwise the thread page is loaded and
	 * handed the id.
	 */
	private CircleTopicListAdapter.TopicOnClickListener mCirlceTopicAdapterlinstener = new CircleTopicListAdapter.TopicOnClickListener() {

		@Override
		public void onItemClick(CircleTopicListAdapter.CircleTopicItemInfo data) {
			if (data != null && data.thread_id > 0) {
				IPage page = PageLoader.loadPage(1280105, getContext());
				((XAlien)getContext()).popupPage(page, true);
				page.callMethod("getThreadID", data.thread_id);
				XAlien.main.popupPage(page);
			}
		}

		@Override
		public void onIconClick(CircleTopicListAdapter.CircleTopicItemInfo data) {
		}
	};
	
	private int hotOpusIndex = 0;
	/**
	 * Set by case 13 or 15 when non-empty cached data was shown, and cleared by the first
	 * next-page reply for that mode.
	 */
	boolean isOpusCache = false;
	boolean isPostCache = false;

	/**
	 * Sends the current opusPage. The counter advances only in UIHandler after a non-empty reply,
	 * so repeated pull-ups before a reply ask for the same page.
	 */
	public void getOpusDatas() {

		JSONObject postJson = new JSONObject();
		try {
			postJson.put("page", opusPage);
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
	 * Resets the counter to 1 before building the request. Case 5 replaces the list and advances
	 * the counter to 2.
	 */
	public void refreshOpusDatas() {

		JSONObject postJson = new JSONObject();
		try {
			opusPage = 1;
			postJson.put("page", opusPage);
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
	 * Sends the current circlePage, which only UIHandler advances after a non-empty reply.
	 */
	public void getCircleDatas() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("page", circlePage);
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
	 * Resets circlePage to 1 before building the request. Case 7 replaces the topics and advances
	 * it to 2.
	 */
	public void refreshCircleDatas() {
		JSONObject postJson = new JSONObject();
		try {
			circlePage = 1;
			postJson.put("page", circlePage);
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
	 * Always consumes the back key and asks for exit confirmation instead of closing the page.
	 */
	@Override
	public boolean onBack(){
		XAlien.main.confirmExit(getContext());
		return true;
	}

	/**
	 * Forwards the result to shareCore when one is set, then lets the base page handle it.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (shareCore != null)
			shareCore.onActivityResult(requestCode, resultCode, data);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	/**
	 * Quitting the looper drops any queued fetch messages. The event and notification listeners
	 * added in initialize are removed here so they no longer reach this page.
	 */
	@Override
	public void onClose() {
		if (mImageThread != null)
			mImageThread.quit();
		Event.removeListener(mOnEventListener);
		mTabGroup.clear();
		NotificationDataUtils.getInstance().removeNotificationUpdateListener(listener);
		super.onClose();
	}
	/**
	 * Keeps the opus list in step with other pages. A delete event removes the first item whose
	 * artId matches. A comment event swaps the matching item for the updated one at the same
	 * index.
	 */
	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			if (event == EventId.REFRESH_AFTER_DELETE_OPUS) {
				int found_position = -1;
				String opusId = (String)params[0];
				if (friendsOpusListInfo.mFriendsOpusList != null) {
					int size = friendsOpusListInfo.mFriendsOpusList.size();
					for (int i = 0; i < size; i++) {
						if (friendsOpusListInfo.mFriendsOpusList.get(i).artId.equals(opusId)) {
							found_position = i;
							break;
						}
					}
					if (found_position >= 0) {
						friendsOpusListInfo.mFriendsOpusList.remove(found_position);
					}
					mListViewAdapter.notifyDataSetChanged();
				}
			}

			if(event == EventId.REFRESH_AFTER_CMT) {
				PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo)params[0];
				for(int i = 0; i < friendsOpusListInfo.mFriendsOpusList.size(); i++) {
					if(friendsOpusListInfo.mFriendsOpusList.get(i).artId.equals(info.artId)) {
						friendsOpusListInfo.mFriendsOpusList.remove(i);
						friendsOpusListInfo.mFriendsOpusList.add(i, info);
						mListViewAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	/**
	 * False while the panel's unfold or fold animation runs. It gates the drag-to-close in the
	 * list touch listener, the chat icon and the up arrow.
	 */
	boolean bFindpeopleFloatViewAnimFinished = true;
	/**
	 * Closes the panel with no animation. It restores the small icons, hides the float, and
	 * returns every item to scale 0 and alpha 0 so the next unfold starts from hidden. It leaves
	 * the animation flag as it is.
	 */
	public void resetFindpeopleFloatView() {
		smallIconChat.setVisibility(View.VISIBLE);
		smallIconCupid.setVisibility(View.VISIBLE);
		smallIconNear.setVisibility(View.VISIBLE);
		smallIconTag.setVisibility(View.VISIBLE);
		mDownArrow.setVisibility(View.VISIBLE);
		mUpArrow.setVisibility(View.GONE);
		if (mFindpeopleFloat != null) {
			mFindpeopleFloat.setVisibility(View.GONE);
			mFindpeopleFloat.reset();
		}
	}

	/**
	 * With true, it swaps the small icons for the up arrow and unfolds the panel. The flag is
	 * cleared until the tag item's show animation ends, since that item starts last. With false,
	 * it restores the icons and folds the panel, hiding the float when the chat item's hide
	 * animation, the last to start, ends.
	 */
	public void showDownArrow(boolean show) {
		if (show) {
			bFindpeopleFloatViewAnimFinished = false;
			smallIconChat.setVisibility(View.GONE);
			smallIconCupid.setVisibility(View.GONE);
			smallIconNear.setVisibility(View.GONE);
			smallIconTag.setVisibility(View.GONE);
			mDownArrow.setVisibility(View.GONE);
			mUpArrow.setVisibility(View.VISIBLE);
			if (mFindpeopleFloat != null) {
				mFindpeopleFloat.setVisibility(View.VISIBLE);
				mFindpeopleFloat.unfold(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						bFindpeopleFloatViewAnimFinished = true;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
			}
		} else {
			bFindpeopleFloatViewAnimFinished = false;
			smallIconChat.setVisibility(View.VISIBLE);
			smallIconCupid.setVisibility(View.VISIBLE);
			smallIconNear.setVisibility(View.VISIBLE);
			smallIconTag.setVisibility(View.VISIBLE);
			mDownArrow.setVisibility(View.VISIBLE);
			mUpArrow.setVisibility(View.GONE);
			if (mFindpeopleFloat != null) {
				mFindpeopleFloat.fold(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						bFindpeopleFloatViewAnimFinished = true;
						mFindpeopleFloat.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
			}
		}
	}

	/**
	 * The float's item indexes 1–4 are routed through the header click path (chat, cupid, near,
	 * tag), so the permission check and the page targets are shared.
	 */
	public void initFindpeopleFloat(Context context) {
		mFindpeopleFloat = new FindpeopleFloat(context);
		mFindpeopleFloat.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mFindpeopleFloat.setLayoutParams(rl_lp);
		addView(mFindpeopleFloat);
		mFindpeopleFloat.setOnItemClickListener(new FindpeopleFloat.onItemClickListener() {
			@Override
			public void onItemClick(int index) {
				switch (index) {
					case 1:
						mOnClickListener.onClick(mGroupChat);
						break;
					case 2:
						mOnClickListener.onClick(mCupidMatch);
						break;
					case 3:
						mOnClickListener.onClick(mNearPerson);
						break;
					case 4:
						mOnClickListener.onClick(mFindPeopleByTag);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Find-people panel: a background strip 260px tall starting 100px from the top, under the bar
	 * height, with four equal-weight items over it. Items start hidden and are revealed by unfold.
	 */
	static class FindpeopleFloat extends RelativeLayout {
		View bg;
		ItemView cupidItem, nearItem, tagItem, chatItem;
		ObjectAnimator bgAnim;
		onItemClickListener mOnItemClickListener;
		public interface onItemClickListener{
			void onItemClick(int index);
		}

		public FindpeopleFloat(Context context) {
			super(context);
			initialize(context);
		}

		public FindpeopleFloat(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public FindpeopleFloat(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public FindpeopleFloat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
			initialize(context);
		}

		private void initialize(Context context) {
			bg = new View(context);
			bg.setBackgroundColor(0xff96a8d0);
			LayoutParams rl_lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(260));
			rl_lp.topMargin = Utils.getRealPixel(100);
			addView(bg, rl_lp);

			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER_VERTICAL);
			int padding = Utils.getRealPixel(13);
			container.setPadding(padding, 0, padding, 0);
			rl_lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(260));
			rl_lp.topMargin = Utils.getRealPixel(100);
			addView(container, rl_lp);

			chatItem = new ItemView(context);
			chatItem.setData(R.drawable.homepage_group_chat, "语音群聊");
			chatItem.setOnTouchListener(mTouchListener);
			chatItem.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(chatItem, ll_lp);

			cupidItem = new ItemView(context);
			cupidItem.setData(R.drawable.homepage_cupid, "丘比特配对");
			cupidItem.setOnTouchListener(mTouchListener);
			cupidItem.setOnClickListener(mOnClickListener);
			cupidItem.setRedSpotVisable(false);
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(cupidItem, ll_lp);

			nearItem = new ItemView(context);
			nearItem.setData(R.drawable.homepage_nearby, "附近");
			nearItem.setOnTouchListener(mTouchListener);
			nearItem.setOnClickListener(mOnClickListener);
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(nearItem, ll_lp);

			tagItem = new ItemView(context);
			tagItem.setData(R.drawable.homepage_tagfriend, "趣友");
			tagItem.setOnTouchListener(mTouchListener);
			tagItem.setOnClickListener(mOnClickListener);
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(tagItem, ll_lp);
		}

		/**
		 * Hides the items right to left, staggered by 50ms (tag, near, cupid, chat). The listener
		 * sits on chat because its animation starts last.
		 */
		public void fold(Animator.AnimatorListener listener) {
			chatItem.setHideAnimatorListener(listener);
			tagItem.hide(0);
			nearItem.hide(50);
			cupidItem.hide(100);
			chatItem.hide(150);
		}

		/**
		 * Shows the items left to right with the same 50ms stagger. The listener sits on tag
		 * because it starts last.
		 */
		public void unfold(Animator.AnimatorListener listener) {
			tagItem.setShowAnimatorListener(listener);
			chatItem.show(0);
			cupidItem.show(50);
			nearItem.show(100);
			tagItem.show(150);
		}

		public void reset() {
			chatItem.reset();
			cupidItem.reset();
			nearItem.reset();
			tagItem.reset();
		}

		public void showRedSpot(boolean isShow) {
			cupidItem.setRedSpotVisable(isShow);
		}

		public void setOnItemClickListener(onItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		/**
		 * Same press feedback as the page-level listener. Returning false keeps the item clicks
		 * working.
		 */
		private OnTouchListener mTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						v.setAlpha(1f);
						break;
				}
				return false;
			}
		};

		/**
		 * Maps each item view to the index passed to the page: chat 1, cupid 2, near 3, tag 4.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cupidItem) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(2);
				} else if (v == chatItem) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(1);
				} else if (v == tagItem) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(4);
				} else if (v == nearItem) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(3);
				}
			}
		};

		/**
		 * One panel entry: an icon, a red dot and a label. The icon starts at scale 0 and the
		 * label at alpha 0. The dot has two independent switches, visibility from
		 * setRedSpotVisable and alpha from the animations, and both must be on for it to show.
		 */
		class ItemView extends RelativeLayout {
			ImageView icon;
			ImageView mRedSpot;
			TextView text;
			AnimatorSet mHideAnimatorSet, mShowAnimatorSet;

			public ItemView(Context context) {
				super(context);
				initialize(context);
			}

			public ItemView(Context context, AttributeSet attrs) {
				super(context, attrs);
				initialize(context);
			}

			public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
				initialize(context);
			}

			private void initialize(Context context) {
				RelativeLayout container = new RelativeLayout(context);
				// The fixed id lets the label use a BELOW rule anchored to this container.
				container.setId(R.id.meetpage_findpeople_item_icon);
				LayoutParams rl_lp = new LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(128));
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				addView(container, rl_lp);

				icon = new ImageView(context);
				icon.setScaleX(0);
				icon.setScaleY(0);
				rl_lp = new LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(128));
				rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				container.addView(icon, rl_lp);

				mRedSpot = new ImageView(context);
				mRedSpot.setImageResource(R.drawable.meetpage_cupid_red_spot);
				mRedSpot.setAlpha(0);
				mRedSpot.setVisibility(View.GONE);
				rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl_lp.addRule(ALIGN_PARENT_TOP);
				rl_lp.setMargins(0, Utils.getRealPixel(4), Utils.getRealPixel(4), 0);
				container.addView(mRedSpot, rl_lp);

				text = new TextView(context);
				text.setAlpha(0);
				text.setId(R.id.meetpage_findpeople_item_text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				text.setTextColor(0xffffffff);
				rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.BELOW, container.getId());
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rl_lp.topMargin = Utils.getRealPixel(14);
				addView(text, rl_lp);

				// Hide: the icon shrinks to 0 over 100ms, then the label and the red dot fade out
				// together.
				mHideAnimatorSet = new AnimatorSet();
				ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(icon, "scaleX", 1, 0);
				scaleXOA.setDuration(100);
				ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(icon, "scaleY", 1, 0);
				scaleYOA.setDuration(100);
				ObjectAnimator alphaOA = ObjectAnimator.ofFloat(text, "alpha", 1, 0);
				alphaOA.setDuration(50);
				ObjectAnimator alphaOA02 = ObjectAnimator.ofFloat(mRedSpot, "alpha", 1, 0);
				alphaOA.setDuration(50);
				mHideAnimatorSet.play(scaleXOA).with(scaleYOA);
				mHideAnimatorSet.play(alphaOA).with(alphaOA02).after(scaleXOA);

				// Show: the icon grows from 0 over 100ms, then the label and the red dot fade in
				// together.
				mShowAnimatorSet = new AnimatorSet();
				scaleXOA = ObjectAnimator.ofFloat(icon, "scaleX", 0, 1);
				scaleXOA.setDuration(100);
				scaleYOA = ObjectAnimator.ofFloat(icon, "scaleY", 0, 1);
				scaleYOA.setDuration(100);
				alphaOA = ObjectAnimator.ofFloat(text, "alpha", 0, 1);
				alphaOA.setDuration(50);
				alphaOA02 = ObjectAnimator.ofFloat(mRedSpot, "alpha", 0, 1);
				alphaOA.setDuration(50);
				mShowAnimatorSet.play(scaleXOA).with(scaleYOA);
				mShowAnimatorSet.play(alphaOA).with(alphaOA02).after(scaleXOA);
			}

			public void setData(int iconResource, String name) {
				icon.setImageResource(iconResource);
				text.setText(name);
			}

			/**
			 * The same AnimatorSet is reused on every call, with only its start delay changed
			 * before it starts.
			 */
			public void show(long delay) {
				mShowAnimatorSet.setStartDelay(delay);
				mShowAnimatorSet.start();
			}

			public void hide(long delay) {
				mHideAnimatorSet.setStartDelay(delay);
				mHideAnimatorSet.start();
			}

			/**
			 * Returns the entry to its hidden start values without animation. The dot's visibility
			 * is left untouched.
			 */
			public void reset() {
				icon.setScaleX(0);
				icon.setScaleY(0);
				text.setAlpha(0);
				mRedSpot.setAlpha(0);
			}

			public void setRedSpotVisable(boolean visable) {
				mRedSpot.setVisibility(visable ? View.VISIBLE : View.GONE);
			}

			/**
			 * Clearing old listeners first keeps repeated unfolds from stacking callbacks on this
			 * set. setHideAnimatorListener below does the same for the hide set.
			 */
			public void setShowAnimatorListener(Animator.AnimatorListener listener) {
				mShowAnimatorSet.removeAllListeners();
				mShowAnimatorSet.addListener(listener);
			}

			public void setHideAnimatorListener(Animator.AnimatorListener listener) {
				mHideAnimatorSet.removeAllListeners();
				mHideAnimatorSet.addListener(listener);
			}
		}
	}
}

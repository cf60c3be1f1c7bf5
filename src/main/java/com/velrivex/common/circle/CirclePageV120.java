/*
 * Builds the circle home page: an action bar, a pull-to-refresh list and a bottom navigation bar.
 * The list's header shows the user's circles in a horizontal strip, and hot threads grouped by tag
 * follow below it. Cached data is drawn first during construction, then background threads fetch
 * fresh data and post it back through one Handler, which replaces what is shown. Fields shared by
 * the refresh callback and the result handlers decide whether a result replaces or extends the
 * thread list, and whether the cached circle list stands in for an empty server reply. Circle
 * events from other pages reload both cache and network, and onClose detaches the listener and
 * drops queued callbacks.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageV120 extends BasePage {

    /**
     * Short aliases for the two layout sizes used throughout initView.
     */
    private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Full-size params for the root vertical layout; initView declares a local of the same name,
     * so only the first addView uses this field.
     */
    private RelativeLayout.LayoutParams params;
    private TextView mCreateCircle;
    private TextView mAllCircle;
    private LinearLayout mSearch;
    private HomePageNavigationBar mTabGroup;
    private HorizontalRecyclerView mCircleList;
    private PullupRefreshListview mListView;
    private LinearLayout mContent;
    private TextView mToAllCircle;
    private LinearLayout mDefault_layout;
    private MergeAdapter mMergeAdapter;
    private HotThreadAdapter mHotAdapter;
    private MyCircleRecycViewAdapter myCircleAdapter;
    /**
     * Root vertical column: action bar, then the weighted refresh area, then the tab bar.
     */
    private LinearLayout mLayout;
    /**
     * Created on the constructing thread; background threads post their results here so views are
     * only touched from that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Page number sent with hot-thread requests; onRefresh resets it to 1, and no shown code
     * changes it elsewhere.
     */
    private int threadPage = 1;
    private ArrayList<CircleInfo.ContainHotThreadInfo> mThreadData = new ArrayList<CircleInfo.ContainHotThreadInfo>();
    private List<CircleInfo.CirclePageInfo> mNetMyCircleInfos = new ArrayList<CircleInfo.CirclePageInfo>();
    private PullRefreshLayout mPullRefreshLayout;
    /**
     * True while no hot-thread request is pending; onRefresh ignores pulls while it is false, and
     * setHotThreadData sets it back to true.
     */
    private boolean unlock = true;
    /**
     * Set by getHotThreadData so the next non-empty result clears mThreadData before adding,
     * instead of appending.
     */
    private boolean isRefreshThread = false;
    private LinearLayout selectLayout;

    /**
     * True when the last server reply had no circles; setMyCircle then falls back to the cached
     * circle list if hasCache allows.
     */
    private boolean withoutCircle = true;
    /**
     * Starts true and is set false by getCircleCache when the cache exists but lists no circles.
     */
    private boolean hasCache = true;
    /**
     * Marks that the next setHotThreadData call carries cached data, so it must start a network
     * fetch afterwards.
     */
    private boolean getThreadCache = false;
    /**
     * Create permission from the server or cache; only the value 1 opens the create-circle page.
     */
    private int canCreate = 0;


    public CirclePageV120(Context context) {
        super(context);
        initialize(context);
    }

    public CirclePageV120(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CirclePageV120(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Order matters: views and adapters must exist before the cache loaders fill them, and the
     * cache is shown before the network calls can replace it. Then the listeners are attached.
     */
    private void initialize(Context context) {
        initView(context);
        getCircleCache();
        getThreadCache();
        getMyCircleInfo();
        initListener();
        Event.addListener(mOnEventListener);

        // The set-as-home dialog appears only when boolShowDialog passes and the user holds the
        // create-circle permission; confirming it calls setIndexforNet.
        if (boolShowDialog()) {
            if (UserPermissionManager.checkPermission(R.integer.圈子首页_创建圈子)) {
                DialogUtils.setIndexDialog(context, "我的首页我做主\n将圈子设置为在一起首页", "*默认首页可在设置-首页设置进行修改", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIndexforNet();
                    }
                });
            }
        }

    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        params = new RelativeLayout.LayoutParams(MP, MP);

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout, params);

        // actionbar
        LinearLayout.LayoutParams ll_lp;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.getRealPixel2(88));
        // Inflated with no parent, so the size comes only from the params passed to addView.
        LinearLayout actionbar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circlepage_bar, null);

        mLayout.addView(actionbar, params);

        mSearch = (LinearLayout) actionbar.findViewById(R.id.search);
        mSearch.setOnClickListener(mOnClickListener);
        mCreateCircle = (TextView) actionbar.findViewById(R.id.create);
        mCreateCircle.setOnClickListener(mOnClickListener);
        mAllCircle = (TextView) actionbar.findViewById(R.id.all_circle);
        mAllCircle.setOnClickListener(mOnClickListener);

        // When the UI id is 2, the action bar buttons get a different text colour; the same check
        // restyles mToAllCircle below.
        if (Configure.getUiId() == 2) {
            mCreateCircle.setTextColor(0xffc33040);
            mAllCircle.setTextColor(0xffc33040);
        }

        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        // Weight 1 lets the refresh area take all height left after the action bar and tab bar.
        ll_lp.weight = 1;
        mPullRefreshLayout = new PullRefreshLayout(context);
        mLayout.addView(mPullRefreshLayout, ll_lp);

        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, MP);
        mListView = new PullupRefreshListview(context);
        mListView.setLayoutParams(ll_lp1);
        mListView.setBackgroundColor(0xfff0f0f0);
        mListView.setDividerHeight(0);
        mPullRefreshLayout.addView(mListView);

        // Top section holding the horizontal my-circle strip, the empty-state layout and the
        // all-circles button; it becomes the merged list's first row.
        mContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_page_top, null);
        mCircleList = (HorizontalRecyclerView) mContent.findViewById(R.id.my_circle_layout);
        mCircleList.setHasFixedSize(true);
        mCircleList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCircleList.setLayoutManager(layoutManager);
        selectLayout = (LinearLayout) mContent.findViewById(R.id.selecte_item);
        // INVISIBLE rather than GONE, so this layout still takes its space in the header.
        selectLayout.setVisibility(View.INVISIBLE);

        mDefault_layout = (LinearLayout) mContent.findViewById(R.id.default_layout);

        mToAllCircle = (TextView) mContent.findViewById(R.id.to_all_circle);
        mToAllCircle.setOnClickListener(mOnClickListener);

        if (Configure.getUiId() == 2) {
            mToAllCircle.setTextColor(0xffffe1a1);
            mToAllCircle.setBackgroundResource(R.drawable.all_circle_btn_img_selector_newyear);
        }

        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp2.gravity = Gravity.BOTTOM;
        RelativeLayout hotLayout = (RelativeLayout) mContent.findViewById(R.id.hotlayout);
        hotLayout.setLayoutParams(ll_lp2);
        myCircleAdapter = new MyCircleRecycViewAdapter(context, mNetMyCircleInfos);
        mCircleList.setAdapter(myCircleAdapter);
        // Header added after setAdapter; the adapter's own code decides how header and circle
        // items are laid out.
        myCircleAdapter.addHeaderView(LayoutInflater.from(context).inflate(R.layout.mycircle_head_layout, null));

        // The merge adapter shows mContent as a fixed row followed by every hot-thread row, so
        // both scroll as one list.
        mMergeAdapter = new MergeAdapter();
        mMergeAdapter.addView(mContent);

        mHotAdapter = new HotThreadAdapter(context, mThreadData);
        mMergeAdapter.addAdapter(mHotAdapter);
        mListView.setAdapter(mMergeAdapter);

        mTabGroup = new HomePageNavigationBar(context);
        // Index 2 is the circle tab, matching the case 2 branch below that refreshes this page
        // instead of opening another.
        mTabGroup.setCheckById(2);
        // Auto state change is off, so tapping another tab opens that page without moving the
        // checked mark away from this tab.
        mTabGroup.setAutoChangeBtnState(false);
        mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            @Override
            public void onChecked(int checkedId) {
                switch (checkedId) {
                    case 0:  //匹配
                        AppContext.openMeetPage();
                        break;
                    case 1: //好友
                        AppContext.openFriendPage();
                        break;
                    case 2:  //圈子
                        setScrollTop();
                        break;
                    case 3: //聊天
                        AppContext.openChatListPage();
                        break;

                    case 4: //我
                        AppContext.openMePage();
                        break;

                    default:
                        break;
                }

            }
        });
        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
        mTabGroup.setLayoutParams(ll_lp3);
        mLayout.addView(mTabGroup);

    }

    /**
     * Called when the already-selected circle tab is tapped: scrolls to the top and starts a
     * refresh 200 ms later.
     */
    private void setScrollTop() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshLayout.autoRefresh();
            }
        }, 200);
        // From far down the list, jumping to row 10 first keeps the smooth scroll to row 0 short,
        // e.g. from row 40 only about 10 rows are animated.
        if (mListView.getFirstVisiblePosition() >= 10) {
            mListView.setSelection(10);
        }
        mListView.smoothScrollToPosition(0);
    }

    private void initListener() {


        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Ignores pulls while a hot-thread request is pending, so only one fetch runs at a
                // time.
                if (unlock) {
                    unlock = false;
                    threadPage = 1;
                    getHotThreadData();
                    getMyCircleInfo();
                    // Clears any end-of-list state left on the list view before the new data
                    // arrives.
                    mListView.setHasMore(true);
                }

            }

            @Override
            public void downHight(float hight) {

            }
        });
        myCircleAdapter.setOnclickMyCircleItemListener(new MyCircleRecycViewAdapter.OnclickMyCircleItemListener() {

            @Override
            public void oncliItem(View view, CircleInfo.CirclePageInfo info, View threadNumTv) {
                // Marks the circle read locally and hides its badge at once, without waiting for
                // the server.
                info.thread_unread = "0";
                threadNumTv.setVisibility(View.INVISIBLE);
                //tongji我的圈子点击次数
                TongJi.add_using_count_id(R.integer.圈子首页_我的圈子);
                IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
                AppContext.popup(page, true);
                // The target page receives the circle id through callMethod after it has been
                // popped up.
                page.callMethod("getCircleId", Integer.valueOf(info.circle_page_id));
            }
        });
        // 点击帖子
        mHotAdapter.setOnclickHotThreadItemListener(new HotThreadAdapter.OnclickHotThreadItemListener() {

            @Override
            public void onClickItem(CircleInfo.HotThreadInfo info) {
                TongJi.add_using_count_id(R.integer.圈子_热门贴);
                IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
                AppContext.popup(page, true);
                page.callMethod("getThreadID", Integer.valueOf(info.topic_id));
            }

        });

        mHotAdapter.setOnClickLoadMoreHotThreadItemListener(new HotThreadAdapter.OnClickLoadMoreHotThreadItemListener() {
            @Override
            public void onClickLoadMore(CircleInfo.ContainHotThreadInfo tagInfo) {
                IPage page = PageLoader.loadPage(PageLoader.PAGE_HOTTHREAD, getContext());
                // qtag_id must hold a decimal integer for parseInt to succeed.
                page.callMethod("getHotThreadId", Integer.parseInt(tagInfo.qtag_id));
                AppContext.popup(page);
            }
        });
    }

    /**
     * Fetches up to 1000 of the user's circles on a new thread and applies them on the Handler's
     * thread.
     */
    public void getMyCircleInfo() {
        new Thread(new Runnable() {

            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("page", 1);
                    postJson.put("page_size", 1000);
                    postJson.put("user_id",Configure.getLoginUid());
                    postJson.put("access_token",Configure.getLoginToken());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.NCirclePageInfo nMycirlceinfo =  ServiceUtils.getMyCircleListInfo(postJson);
                mHandler.post(new Runnable() {
                    public void run() {
                        // A null reply or code -1 leaves the current list and canCreate untouched.
                        if (nMycirlceinfo != null && nMycirlceinfo.code != -1) {
                            if (nMycirlceinfo != null) {
                                canCreate = nMycirlceinfo.can_create;
                            }
                            // A non-empty reply clears withoutCircle and is shown; an empty one
                            // sets it and passes null, so setMyCircle may show the cache instead.
                            if (nMycirlceinfo.infos != null && nMycirlceinfo.infos.size() > 0) {
                                withoutCircle = false;
                                setMyCircle(nMycirlceinfo.infos);
                            } else {
                                withoutCircle = true;
                                setMyCircle(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decides between the circle strip and the empty-state layout. Example: the server returns no
     * circles while the cache holds three; withoutCircle is true and hasCache true, so result
     * becomes the cached three and the strip shows them.
     */
    private void setMyCircle(List<CircleInfo.CirclePageInfo> result) {
        if (withoutCircle) {
            // Clears the shared adapter list before any fallback is picked.
            mNetMyCircleInfos.clear();
            if (hasCache) {
                CircleInfo.NCirclePageInfo minfos= ServiceUtils.getCacheMyCirclePageData();
                if (minfos!=null) {
                    result = (ArrayList<CircleInfo.CirclePageInfo>) minfos.infos;
                }
            }
        }

        // The list is cleared again before addAll, so cached and server entries are never mixed.
        if (result != null && result.size() > 0) {
            mNetMyCircleInfos.clear();
            mDefault_layout.setVisibility(View.GONE);
            mCircleList.setVisibility(View.VISIBLE);
            mNetMyCircleInfos.addAll(result);
            myCircleAdapter.notifyDataSetChanged();
        } else {
            mDefault_layout.setVisibility(View.VISIBLE);
            mCircleList.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cached circle reply; a missing cache changes nothing, while a cache with no
     * circles sets hasCache to false before drawing.
     */
    private void getCircleCache() {
        CircleInfo.NCirclePageInfo mMyCircleCache = ServiceUtils.getCacheMyCirclePageData();
        if (mMyCircleCache != null) {
            canCreate = mMyCircleCache.can_create;
            List<CircleInfo.CirclePageInfo> mCircleCache = mMyCircleCache.infos;
            if (mCircleCache != null && mCircleCache.size() > 0) {
                withoutCircle = false;
                hasCache = true;
            } else {
                hasCache = false;
            }
            setMyCircle(mCircleCache);
        }
    }

    /**
     * getThreadCache is set before setHotThreadData runs, so that call treats the cached threads
     * as a first pass and starts a network fetch.
     */
    private void getThreadCache() {
        getThreadCache = true;

        List<CircleInfo.ContainHotThreadInfo> mHotThreadCache = ServiceUtils.getCacheHotPostsListInfo();
        setHotThreadData(mHotThreadCache);
    }

    /**
     * Flags the coming result as a replacement and locks refresh; the result is posted to
     * setHotThreadData on the Handler's thread.
     */
    private void getHotThreadData() {
        isRefreshThread = true;
        unlock = false;
        new Thread(new Runnable() {

            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", Configure.getLoginUid());
                    // threadPage is read on the worker thread when the request is built.
                    jsonObject.put("page", threadPage);
                    final List<CircleInfo.ContainHotThreadInfo> data = ServiceUtils
                            .getHotByTag(jsonObject);
                    mHandler.post(new Runnable() {
                        public void run() {
                            setHotThreadData(data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The header button and the action bar button both open the all-circles page.
            if (v == mToAllCircle || v == mAllCircle) {
                //tongji全部圈子首页
                TongJi.add_using_count_id(R.integer.圈子首页_全部圈子);
                IPage iPage = PageLoader.loadPage(PageLoader.PAGE_ALLCIRCLEPAGE, getContext());
                AppContext.popup(iPage);
            } else if (v == mCreateCircle) {
                // Both branches go through ViewOnClickAction.viewOnClick for the same permission
                // id; canCreate only decides whether the create page or a notice dialog follows.
                if (canCreate == 1) {
                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_创建圈子)) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_ESTABLISHCIRCLE, getContext());
                        AppContext.popup(page, true);
                    }
                } else {
                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_创建圈子)) {
                        DialogUtils.showCreateCircleDialog(getContext(), "", "暂时不能创建更多了，去其他圈子看看吧");
                    }
                }
            } else if (v == mSearch) {
                if (ViewOnClickAction.viewOnClick(R.integer.圈子_搜索)) {

                    IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH, getContext());
                    // Search type 2 and an empty default text are set on the search page before it
                    // is shown.
                    page.callMethod("setSearchType", 2);
                    page.callMethod("setSearchDefaultText", "");
                    AppContext.popup(page);
                }
            }
        }
    };

    /**
     * Handles cached and network thread lists. On the cache pass with data, the cache is shown and
     * a fetch starts, whose result then replaces it. With an empty cache a fetch starts with more
     * data allowed. An empty network result marks the list as having no more.
     */
    public void setHotThreadData(List<CircleInfo.ContainHotThreadInfo> data) {
        // Unlocks before any branch; getHotThreadData locks it again when a fetch follows the
        // cache pass.
        unlock = true;
        mListView.refreshFinish();
        mPullRefreshLayout.setRefreshing(false);
        if (data != null && data.size() > 0) {
            if (isRefreshThread) {
                isRefreshThread = false;
                // Clearing happens only on non-empty data, so an empty network reply keeps the old
                // threads on screen.
                mThreadData.clear();
                mListView.setHasMore(false);
            }
            if (getThreadCache) {
                getThreadCache = false;
                getHotThreadData();
                mListView.setHasMore(false);
            }

            mThreadData.addAll(data);

            mHotAdapter.notifyDataSetChanged();
        } else {
            if (getThreadCache) {
                getThreadCache = false;
                mListView.setHasMore(true);
                getHotThreadData();
            } else {
                mListView.setHasMore(false);
            }

        }

    }


    /**
     * Sends page 2 as the user's home page on a new thread and posts the reply to setIndexResult.
     */
    private void setIndexforNet() {
        new Thread(new Runnable() {

            public void run() {
                JSONObject postJson = new JSONObject();

                try {
                    postJson.put("page", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 setResult = ServiceUtils.setIndexOfNet(postJson);
                mHandler.post(new Runnable() {
                    public void run() {
                        setIndexResult(setResult);
                    }
                });
            }
        }).start();
    }

    private void setIndexResult(PageDataInfo.ResultMessageV2 result) {
        if (result != null ) {
            // Code 0 also stores home page "2" locally; any other code shows the server message,
            // or a network-error toast when the message is empty.
            if(result.code == 0){
                Configure.setMainPage("2");
                DialogUtils.showShortToast(getContext(), "设置成功", 0, 1);
            }else{
                if (!TextUtils.isEmpty(result.msg)) {
                    DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
                } else {
                    DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
                }
            }
        }else {
            DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Builds a list ordered by the configured choice names, moving each match out of infos.
     * Example: names [A, B] with infos tagged B, C, A; the first pass takes A, the second B, the
     * third finds j past the names. The result is [A, B] and infos keeps C.
     */
    private List<CircleInfo.ContainHotThreadInfo> selectSort(List<CircleInfo.ContainHotThreadInfo> infos) {
        List<CircleInfo.ContainHotThreadInfo> mInfos = new ArrayList<CircleInfo.ContainHotThreadInfo>();
        String[] choiceStr = Utils.splitStr(Configure.getChoicenessList());
        if (infos != null && infos.size() > 0) {
            // The outer loop runs infos.size() passes only as an upper bound; j advances one name
            // per match and never repeats.
            for (int i = infos.size() - 1, j = 0; i >= 0; i--) {
                for (CircleInfo.ContainHotThreadInfo info : infos) {
                    if (j < choiceStr.length && info.tag_name.equals(choiceStr[j])) {
                        mInfos.add(info);
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never continues over the changed list.
                        infos.remove(info);
                        j++;
                        break;
                    }
                }
            }
        }

        return mInfos;
    }

    /**
     * The join, quit and refresh events, and name or icon changes with a non-blank value, all
     * redraw from the cache and then refetch from the server.
     */
    private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId event, Object[] params) {
            if (event == EventId.REFRESH_CIRCLE_LIST) {
                getCircleCache();
                getMyCircleInfo();
            }

            if (event == EventId.JOIN_REFRESH_CIRCLE) {
                getCircleCache();
                getMyCircleInfo();
            }
            if (event == EventId.QUIT_REFRESH_CIRCLE) {
                getCircleCache();
                getMyCircleInfo();
            }

            if (event == EventId.MODIFY_CIRCLE_NAME) {
                // params[0] must be a String; a name that is blank after trimming causes no
                // reload.
                String nameStr = (String) params[0];
                nameStr = nameStr.trim();
                if (nameStr == null || nameStr.length() <= 0) {
                    return;
                } else {
                    getCircleCache();
                    getMyCircleInfo();
                }
            }
            if (event == EventId.MODIFY_CIRCLE_ICON) {
                String circleIconPath = (String) params[0];
                if (!TextUtils.isEmpty(circleIconPath)) {
                    getCircleCache();
                    getMyCircleInfo();
                }
            }
        }
    };

    /**
     * True only when the page count is exactly 10 and a main page value is already stored.
     */
    private boolean boolShowDialog() {
        boolean flag = false;
        if (Configure.getCirclePageCount() == 10) {
            if (!TextUtils.isEmpty(Configure.getMainPage())) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean onBack() {
        // Returning true marks back as handled here; the exit confirmation is shown instead of
        // closing only this page.
        AppContext.confirmExit(getContext());
        return true;
    }

    public void onStart() {
        // Updates the chat tab's red spot with the current unread count each time the page starts.
        mTabGroup.mChatBtn.showRedSpot(NotificationDataUtils.getInstance().getChatIconUnreadCount());
        super.onStart();

    }

    @Override
    public void onClose() {
        if (myCircleAdapter != null) {
            myCircleAdapter.closeLoader();
        }
        if (mHotAdapter != null) {
            mHotAdapter.closeLoader();
        }
        if (mOnEventListener != null) {
            Event.removeListener(mOnEventListener);
        }
        // Drops the pending autoRefresh and any network results already queued, so none of them
        // touch views after close.
        mHandler.removeCallbacksAndMessages(null);
        if (mTabGroup != null) {
            mTabGroup.clear();
        }
        super.onClose();
    }
}

/*
 * Builds the circle home screen in code and fills it from a local cache and then the network. The
 * view tree is an action bar, a pull-to-refresh container holding one list, and a bottom
 * navigation bar. The list is driven by a single MergeAdapter that chains a "my circles" header
 * and adapter, then an "all circles" header and adapter. Each load reads the cache on a worker
 * thread, then fetches from the server on another, and posts every result back through mHandler,
 * so adapter lists are only changed on the handler's thread. One-shot boolean flags, set by
 * refresh gestures and framework events, tell the next arriving result whether to clear the rows
 * it would otherwise append to.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo.CirclePageInfo;
import com.gardenix.common.circle.CircleInfo.NCirclePageInfo;
import com.gardenix.common.meetpage.HomePageNavigationBar;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CirclePage extends BasePage {
    private PullupRefreshListview mListView;
    private HomePageNavigationBar mTabGroup;
    /**
     * Sent as page_size with each all-circles request; mPage selects which page.
     */
    private static final int PAGE_SIZE = 10;
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private LinearLayout myLayout;

    private MergeAdapter mMergeAdapter;
    private MyCirclePageAdapter mMyCircleAdapter;
    private AllCirclePageAdapter mAllCirclePageAdapter;

    private LinearLayout.LayoutParams ll_lp;
    private RefreshableView mRefreshLay;
    private LinearLayout ab_layout;

    private TextView my_circle;
    private TextView all_circle;

    /**
     * Gate whether initData adds each section's header and adapter to the merge adapter.
     */
    private boolean mMyCircleFlag = true;
    private boolean mAllCircleFlag = true;

    /**
     * Next all-circles page to request. setAllCircle advances it after every response, even an
     * empty one. Pull-down refresh and REFRESH_CIRCLE_LIST reset it to 1.
     */
    private int mPage = 1;
    /**
     * One-shot flags set by events. The next setMyCircle call clears the my-circle rows before
     * appending, then resets each flag.
     */
    private boolean mIsCretaCircle = false;
    private boolean mIsJionFresh = false;
    private boolean mIsQuitFresh = false;

    /**
     * Same role as the flags above, but for the all-circles rows. The next non-empty page clears
     * those rows first.
     */
    private boolean mIsCreateAllCircle = false;
    /**
     * Set by the judge methods when the network list differs from the rows on screen, so the set
     * methods replace rather than append.
     */
    private boolean mClearCache = false;
    private boolean mClearAllCircleCache = false;

    /**
     * Set by pull-down refresh so the next all-circles result turns load-more back on.
     */
    private boolean mIsFreshAll = false;

    /**
     * Written on the worker thread with the last page returned by getNetAllCircleInfo.
     */
    private List<CirclePageInfo> mCircleListInfo = null;
    /**
     * Last successful my-circle list from the network. It is not reset when a request fails, so
     * the previous list is judged again in that case.
     */
    private List<CirclePageInfo> mNetMyCircleInfos = null;

    /**
     * Bound to the Looper of the thread that constructs the page. Worker threads post their
     * results through it so adapters and views are touched on that thread.
     */
    private Handler mHandler = new Handler();

    public CirclePage(Context context) {
        super(context);
        initialize(context);
    }

    public CirclePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CirclePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Order matters. initView creates mListView, which initData needs for setAdapter. initData
     * creates the adapters and the my_circle header, which getMyCircleCache and initListener use.
     * mEventListener is already set because field initializers run before this constructor body.
     */
    private void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.圈子首页);
        mMergeAdapter = new MergeAdapter();

        initView(context);
        initData();
        getMyCircleCache();
        initListener(context);

        // Removed again in onClose.
        Event.addListener(mEventListener);
    }

    /**
     * When the list is 8 or more rows down, it first jumps to row 8 so the smooth scroll animates
     * over at most 8 rows. For example, at row 40 it jumps to 8, then animates to 0.
     */
    private void setScrollTop() {
        if (mListView.getFirstVisiblePosition() >= 8) {
            mListView.setSelection(8);
        }
        mListView.smoothScrollToPosition(0);
    }

    /**
     * Vertical stack: inflated action bar, refresh container, then the navigation bar at a fixed
     * scaled height of 100.
     */
    public void initView(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(ll_lp);

        ab_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_page_actionbar, null);
        layout.addView(ab_layout);
        myLayout = (LinearLayout) ab_layout.findViewById(R.id.circle_id);


        // Zero-or-more height with weight 1 lets the refresh container take all space left between
        // the action bar and the navigation bar.
        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        ll_lp.weight = 1;

        mRefreshLay = new RefreshableView(context);
        mRefreshLay.setLoadingBg(10);
        mRefreshLay.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mRefreshLay, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        mListView = new PullupRefreshListview(context);
        mListView.setLayoutParams(ll_lp);
        mListView.setBackgroundColor(0xffffffff);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setDividerHeight(0);
        // A zero cache hint and a fully transparent selector remove the pressed-row highlight.
        mListView.setCacheColorHint(0);
        ColorDrawable c = new ColorDrawable();
        c.setAlpha(0);
        mListView.setSelector(c);
        mRefreshLay.addView(mListView);

        mTabGroup = new HomePageNavigationBar(context);
        // Index 2 is this page's tab. In the listener, picking 2 scrolls this list to the top, and
        // the other indexes open their own pages.
        mTabGroup.setCheckById(2);
        mTabGroup.setAutoChangeBtnState(false);
        mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            @Override
            public void onChecked(int checkedId) {

                switch (checkedId) {

                    case 0:
                        XAlien.main.openMeetPage();
                        break;
                    case 1:
                        XAlien.main.openFriendPage();
                        break;
                    case 2:
                        setScrollTop();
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
        ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
        mTabGroup.setLayoutParams(ll_lp);
        layout.addView(mTabGroup);
        this.addView(layout);
    }

    /**
     * The merged order is: my-circles header, my-circles rows, all-circles header, all-circles
     * rows. Both adapters start with empty lists that the loaders fill later.
     */
    public void initData() {
        mMyCircleAdapter = new MyCirclePageAdapter(getContext(), new ArrayList<CirclePageInfo>());

        if (mMyCircleFlag) {

            AbsListView.LayoutParams my_circle_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(78));
            my_circle = new TextView(getContext());
            my_circle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            my_circle.setTextColor(0xff808080);
            my_circle.setBackgroundColor(0xfff0f0f0);
            my_circle.setLayoutParams(my_circle_lp);
            my_circle.setGravity(Gravity.LEFT);
            my_circle.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), 0, Utils.getRealPixel(14));
            my_circle.setText(R.string.my_circle);
            mMergeAdapter.addView(my_circle);
            // The my-circles header starts inactive. getMyCircleCache and setMyCircle turn it on
            // only when there are rows to show under it.
            mMergeAdapter.setActive(my_circle, false);

            if (mMyCircleAdapter != null) {
                mMergeAdapter.addAdapter(mMyCircleAdapter);

            }
        }

        mAllCirclePageAdapter = new AllCirclePageAdapter(getContext(), new ArrayList<CirclePageInfo>());
        if (mAllCircleFlag) {

            AbsListView.LayoutParams all_circle_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(78));
            all_circle = new TextView(getContext());
            all_circle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            all_circle.setTextColor(0xff808080);
            all_circle.setBackgroundColor(0xfff0f0f0);
            all_circle.setLayoutParams(all_circle_lp);
            all_circle.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), 0, Utils.getRealPixel(14));
            all_circle.setText(R.string.all_circle);
            all_circle.setGravity(Gravity.LEFT);
            mMergeAdapter.addView(all_circle);
            if (mAllCirclePageAdapter != null) {
                mMergeAdapter.addAdapter(mAllCirclePageAdapter);
            }
        }

        mListView.setAdapter(mMergeAdapter);

    }

    /**
     * Reads the cached all-circles list off the handler's thread, appends it to the rows, then
     * chains the network fetch. This means the page 1 comparison in judgeAllCircleInfo is made
     * against these cached rows.
     */
    private void getCacheAllCircle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CirclePageInfo> cacheAllCircleInfos = getCacheAllCircleInfo();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cacheAllCircleInfos != null) {
                            mAllCirclePageAdapter.infos.addAll(cacheAllCircleInfos);
                        }
                        mAllCirclePageAdapter.notifyDataSetChanged();
                        getNetAllCircleInfo();
                    }
                });
            }
        }).start();

    }

    /**
     * Returns null when there is no cached data.
     */
    public static List<CirclePageInfo> getCacheAllCircleInfo() {
        List<CirclePageInfo> cacheAllCircleInfos = null;
        NCirclePageInfo nAllInfo = ServiceUtils.getCacheAllCirclePageData();
        if (nAllInfo != null) {
            cacheAllCircleInfos = nAllInfo.infos;

        }
        return cacheAllCircleInfos;
    }

    /**
     * Posts page and page_size for the current mPage. An exception is printed and treated as no
     * data. Page 1 results go through judgeAllCircleInfo so matching cached rows are kept. Later
     * pages are appended directly by setAllCircle.
     */
    private void getNetAllCircleInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NCirclePageInfo nAllcirlceinfo = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("page", mPage);
                    postJson.put("page_size", PAGE_SIZE);

                    nAllcirlceinfo = ServiceUtils.getAllCircleListInfo(postJson, mPage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null when the request returned nothing or threw.
                final List<CirclePageInfo> pageInfos = nAllcirlceinfo != null ? nAllcirlceinfo.infos : null;
                mCircleListInfo = pageInfos;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPage == 1) {
                            judgeAllCircleInfo(pageInfos);
                        } else {
                            setAllCircle(pageInfos);
                        }

                    }
                });


            }
        }).start();
    }

    /**
     * Passes on the network list only when it differs from the rows shown, and sets
     * mClearAllCircleCache so those rows are replaced. It differs when the sizes differ, or when
     * any position has a different id (compared as strings), image path or name. Example: 3 cached
     * rows and 3 identical network rows leave judgeInfos null, so setAllCircle(null) keeps the
     * rows. A changed name at index 1 replaces all 3. An empty or null result also gives null.
     */
    private void judgeAllCircleInfo(List<CirclePageInfo> result) {
        List<CirclePageInfo> judgeInfos = null;
        if (result != null && result.size() > 0) {
            if (mAllCirclePageAdapter.infos != null && mAllCirclePageAdapter.infos.size() > 0) {

                if (result.size() == mAllCirclePageAdapter.infos.size()) {

                    for (int i = 0; i < result.size(); i++) {
                        if (!String.valueOf(result.get(i).circle_page_id).equals(String.valueOf(mAllCirclePageAdapter.infos.get(i).circle_page_id))
                                || !result.get(i).circle_img_path.equals(mAllCirclePageAdapter.infos.get(i).circle_img_path)
                                || !result.get(i).circleName.equals(mAllCirclePageAdapter.infos.get(i).circleName)) {
                            mClearAllCircleCache = true;
                            judgeInfos = result;
                            break;
                        }
                    }
                } else {
                    mClearAllCircleCache = true;
                    judgeInfos = result;
                }
            } else {
                mClearAllCircleCache = true;
                judgeInfos = result;
            }
        }
        setAllCircle(judgeInfos);
    }

    /**
     * Always ends both loading indicators and re-enables pull-down, which was disabled when the
     * load started. A non-empty result advances mPage, clears rows if a flag asks for it, and
     * appends. A null or empty result still advances mPage and, past page 1, turns load-more off.
     */
    private void setAllCircle(List<CirclePageInfo> result) {
        mListView.refreshFinish();
        mRefreshLay.setRefreshEnabled(true);
        mRefreshLay.finishRefresh(true);
        // After a pull-down refresh, load-more is turned back on even if an earlier empty page had
        // turned it off.
        if (mIsFreshAll) {
            mIsFreshAll = false;
            mListView.setHasMore(true);
        }

        if (result != null && result.size() > 0) {
            {
                if (result != null) {
                    mPage++;
                    if (mIsCreateAllCircle) {
                        mAllCirclePageAdapter.infos.clear();
                        mIsCreateAllCircle = false;
                    }

                    if (mClearAllCircleCache) {
                        mAllCirclePageAdapter.infos.clear();
                        mClearAllCircleCache = false;
                    }

                    mAllCirclePageAdapter.infos.addAll(result);

                }
                mAllCirclePageAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty page 1 can mean "unchanged from cache" (judgeAllCircleInfo passed null), so
            // it does not end paging. Example: page 1 matches the cache, mPage goes from 1 to 2
            // with load-more still on, and the next pull-up fetches page 2.
            if (mPage != 1) {
                mListView.setHasMore(false);
            }
            mPage++;
        }
    }

    /**
     * Same cache-then-network chain as getCacheAllCircle, for the user's circles. The header is
     * shown only if the cache has rows, and cached rows are appended to any already shown.
     * getMyCircleInfo then runs and may replace them.
     */
    private void getMyCircleCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CirclePageInfo> mCacheMyCircleInfos = getCacheMyCircleInfo();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (mCacheMyCircleInfos != null && mCacheMyCircleInfos.size() > 0) {
                            mMergeAdapter.setActive(my_circle, true);
                            mMyCircleAdapter.infos.addAll(mCacheMyCircleInfos);
                        } else {
                            mMergeAdapter.setActive(my_circle, false);
                        }

                        mMyCircleAdapter.notifyDataSetChanged();

                        getMyCircleInfo();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when there is no cached data.
     */
    public List<CirclePageInfo> getCacheMyCircleInfo() {
        List<CirclePageInfo> mCacheMyCircleInfos = null;
        NCirclePageInfo nMyInfo = ServiceUtils.getCacheMyCirclePageData();
        if (nMyInfo != null) {
            mCacheMyCircleInfos = nMyInfo.infos;
        }
        return mCacheMyCircleInfos;
    }

    /**
     * Asks for page 1 with page_size 1000 so the user's circles arrive in one request,
     * authenticated with the login uid and token. Nothing is posted when no list has ever been
     * received.
     */
    public void getMyCircleInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NCirclePageInfo nMycirlceinfo = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("page", 1);
                    postJson.put("page_size", 1000);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());

                    nMycirlceinfo = ServiceUtils.getMyCircleListInfo(postJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (nMycirlceinfo != null) {
                    mNetMyCircleInfos = nMycirlceinfo.infos;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNetMyCircleInfos != null) {
                            judgeMyCircleInfo(mNetMyCircleInfos);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same comparison rule as judgeAllCircleInfo. It returns the network list only when its size
     * or any position's id, image path or name differs from the rows shown, and in that case sets
     * mClearCache.
     */
    private void judgeMyCircleInfo(List<CirclePageInfo> result) {
        List<CirclePageInfo> judgeInfos = null;
        if (result != null && result.size() > 0) {
            if (mMyCircleAdapter.infos != null && mMyCircleAdapter.infos.size() > 0) {

                if (result.size() == mMyCircleAdapter.infos.size()) {

                    for (int i = 0; i < result.size(); i++) {
                        if (!String.valueOf(result.get(i).circle_page_id).equals(String.valueOf(mMyCircleAdapter.infos.get(i).circle_page_id))
                                || !result.get(i).circle_img_path.equals(mMyCircleAdapter.infos.get(i).circle_img_path)
                                || !result.get(i).circleName.equals(mMyCircleAdapter.infos.get(i).circleName)) {
                            mClearCache = true;
                            judgeInfos = result;
                            break;
                        }

                    }
                } else {
                    mClearCache = true;
                    judgeInfos = result;
                }

            } else {
                mClearCache = true;
                judgeInfos = result;
            }

        }
        setMyCircle(judgeInfos);

    }

    /**
     * Any of the four flags clears the rows before the new list is added, and each flag is reset
     * once used. A null result keeps whatever rows remain, and the header follows whether any rows
     * are left.
     */
    private void setMyCircle(List<CirclePageInfo> result) {
        if (mIsQuitFresh) {
            mIsQuitFresh = false;
            mMyCircleAdapter.infos.clear();
        }

        if (mIsJionFresh) {
            mMyCircleAdapter.infos.clear();
            mIsJionFresh = false;
        }

        if (mIsCretaCircle) {
            mIsCretaCircle = false;
            mMyCircleAdapter.infos.clear();
        }

        if (mClearCache) {
            mClearCache = false;
            mMyCircleAdapter.infos.clear();
        }

        // The judge only passes a non-null list when that list is non-empty, so the header is
        // shown here.
        if (result!=null)  {
            mMergeAdapter.setActive(my_circle, true);
            mMyCircleAdapter.infos.addAll(result);
        } else {
            if (mMyCircleAdapter.infos!=null&&mMyCircleAdapter.infos.size()>0) {
                mMergeAdapter.setActive(my_circle, true);
            } else {
                mMergeAdapter.setActive(my_circle, false);
            }
        }
        mMyCircleAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the action bar tap, pull-up paging, pull-down refresh, and row taps in both sections.
     * The two row handlers open the same page and pass it the tapped CirclePageInfo.
     */
    public void initListener(Context context) {
        myLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the page registered under this id and pushes it over this one.
                IPage page = PageLoader.loadPage(1280085, getContext());
                ((XAlien) getContext()).popupPage(page, true);
            }
        });
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onPullupRefresh() {
                // The first pull-up goes through the cache, which chains the network fetch for
                // page 1. Later pull-ups fetch mPage directly. Pull-down stays disabled until
                // setAllCircle re-enables it.
                if (mPage == 1) {
                    getCacheAllCircle();
                } else {
                    getNetAllCircleInfo();
                }

                mRefreshLay.setRefreshEnabled(false);
                mListView.isLoadingMore();
            }
        });
        mRefreshLay.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                // Restarts paging from page 1 and reloads both sections from the network.
                // mIsFreshAll lets the result turn load-more back on.
                mPage = 1;
                mIsFreshAll = true;
                getMyCircleInfo();
                getNetAllCircleInfo();
                mRefreshLay.setRefreshEnabled(false);
            }

            @Override
            public void onDownHeight(int hight) {
            }
        });

        mMyCircleAdapter.setOnMycircleItemClickListner(new MyCirclePageAdapter.OnMyCircleItemClickListner() {
            @Override
            public void setItemClick(CirclePageInfo info) {
                TongJi.add_using_count_id(R.integer.圈子首页_我的圈子);
                Log.i("devTag", "圈子首页／我的圈子");
                IPage page = PageLoader.loadPage(1280091, getContext());
                ((XAlien) getContext()).popupPage(page, true);
                // Parameters are passed after the page is pushed, using the page's callMethod
                // hook.
                page.callMethod("setParams", info);
            }
        });

        mAllCirclePageAdapter.setOnAllCircleItemClickListner(new AllCirclePageAdapter.OnAllCircleItemClickListner() {
            @Override
            public void setAllCircleItemClick(CirclePageInfo info) {
                TongJi.add_using_count_id(R.integer.圈子首页_全部圈子);
                Log.i("devTag", "圈子首页／全部圈子");
                IPage page = PageLoader.loadPage(1280091, getContext());
                ((XAlien) getContext()).popupPage(page, true);
                page.callMethod("setParams", info);
            }
        });
    }

    /**
     * Asks the main activity to confirm exit and returns true so the back press is consumed here.
     */
    @Override
    public boolean onBack() {
        XAlien.main.confirmExit(getContext());
        return true;
    }

    /**
     * Pauses image loading in both sections while the page is not visible. onResume resumes it.
     */
    @Override
    public void onPause() {
        if (mMyCircleAdapter != null) {
            mMyCircleAdapter.pauseLoader();
        }
        if (mAllCirclePageAdapter != null) {
            mAllCirclePageAdapter.pauseLoader();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mMyCircleAdapter != null) {
            mMyCircleAdapter.resumeLoader();
        }
        if (mAllCirclePageAdapter != null) {
            mAllCirclePageAdapter.resumeLoader();
        }
        super.onResume();
    }

    /**
     * Closes both image loaders, removes the event listener registered in initialize, and clears
     * the navigation bar before the base close.
     */
    @Override
    public void onClose() {
        if (mMyCircleAdapter != null) {
            mMyCircleAdapter.closeLoader();
        }
        if (mAllCirclePageAdapter != null) {
            mAllCirclePageAdapter.closeLoader();
        }
        if (mEventListener != null) {
            Event.removeListener(mEventListener);
        }
        mTabGroup.clear();
        super.onClose();
    }

    /**
     * REFRESH_CIRCLE_LIST resets paging and reloads both sections from cache and then network,
     * with flags that make the results replace the old rows. JOIN_REFRESH_CIRCLE and
     * QUIT_REFRESH_CIRCLE reload only the user's circles, clearing them when the network result
     * arrives.
     */
    private Event.OnEventListener mEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {

            if (event == EventId.REFRESH_CIRCLE_LIST) {
                mIsCretaCircle = true;
                mIsCreateAllCircle = true;
                mPage = 1;
                getMyCircleCache();
                getCacheAllCircle();
            }

            if (event == EventId.JOIN_REFRESH_CIRCLE) {
                mIsJionFresh = true;
                getMyCircleCache();
            }

            if (event == EventId.QUIT_REFRESH_CIRCLE) {
                mIsQuitFresh = true;
                getMyCircleCache();
            }

        }
    };
    /**
     * Pauses all-circles image loading while a finger drags the list and resumes it when scrolling
     * stops. During a fling the loader keeps whatever state the drag left it in.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                //暂停加载图片
                if (mAllCirclePageAdapter != null) {
                    mAllCirclePageAdapter.pauseLoader();
                }
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mAllCirclePageAdapter != null) {

                    mAllCirclePageAdapter.resumeLoader();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
}

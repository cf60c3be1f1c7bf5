/*
 * Shows a two-column staggered grid of FeedPost items for one activity, fetched page by page from
 * NetworkApi.getActivityOpus on a worker thread and applied on the thread that owns mainHandler.
 * refreshPage restarts from page 1, and reaching the end of the list asks for the next page
 * through the load-more listener. Both paths go through getActivityNewlyInfo, whose loading flag
 * allows one request at a time and is reported to an optional OnRefreshStateChangeListener. A
 * global event listener, added at construction and removed in onClose, copies like changes onto
 * posts already shown. setPullDownRefreshLayout must be called before a fetch completes or
 * load-more fires.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.resource.ResourceIds;
import com.velrivex.common.friendpage.OpusAdapter;
import com.velrivex.common.friendpage.OpusListAdapter2;
import com.velrivex.common.friendpage.SpacingItemDecoration;
import com.velrivex.common.data.CommunityData.FeedPost;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.velrivex.utils.Utils;

/**
 * 圈子页--活动 最新
 */

public class ActivityNewlyPage extends BasePage {
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * page; fetch results are applied there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Next page number to request. It starts at 1, is advanced only after a non-empty result, and
     * is reset by refreshPage.
     */
    private int page = 1;
    /**
     * A result shorter than this ends paging: for example, 3 posts back with a size of 5 calls
     * setHasMore(false).
     */
    private int pageSize = 5;
    private String activityId;
    /**
     * Sent as the "type" field of every request; nothing in this page changes it.
     */
    private int type = 1;

    private RelativeLayout bottomLayout;
    private boolean loading = false;//是否正在加载数据
    /**
     * The same list is handed to OpusAdapter, so every change to it is followed by a notify call
     * on the RecyclerView's adapter.
     */
    public List<FeedPost> opusInfos = new ArrayList<>();

    private OpusAdapter adapter;
    private OnRefreshStateChangeListener refreshStateListener;

    private static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private LoadMoreRecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private PullRefreshLayout refreshLayout = null;

    /**
     * Matches on postId and updates only the first post found. objs[0] must be a FeedPost for
     * REFRESH_AFTER_LIKE events; other event ids are ignored.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId type, Object[] objs) {
            if(type == EventId.REFRESH_AFTER_LIKE){
                FeedPost feedPost = (FeedPost) objs[0];
                for(int i = 0 ; i< opusInfos.size() ; i++){
                    if(opusInfos.get(i).postId.equals(feedPost.postId)){
                        // The like-user list is replaced only when the incoming one exists. The
                        // like count below is copied regardless, so stats must be non-null on both
                        // posts; the like state is copied only when the incoming likeInfo exists.
                        if(feedPost.likeInfo != null && feedPost.likeInfo.users != null){
                            opusInfos.get(i).likeInfo.users.clear();
                            opusInfos.get(i).likeInfo.users.addAll(feedPost.likeInfo.users);
                        }
                        opusInfos.get(i).stats.likeCount = (feedPost.stats.likeCount);
                        if(feedPost.likeInfo != null){
                            opusInfos.get(i).likeInfo.state = (feedPost.likeInfo.state);
                        }
                        break;
                    }
                }
            }
        }
    };

    public ActivityNewlyPage(Context context) {
        super(context);
        init(context);
    }

    public ActivityNewlyPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityNewlyPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The view must be built first, because initListeners attaches to recyclerView and adapter
     * created there.
     */
    private void init(Context context) {
        initView(context);
        initListeners(context);
        Event.addListener(eventListener);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        //外层布局
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, rlp);

        //中间内容区域
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Weight 1 gives the list all height left above the bottom bar.
        llp.weight = 1;
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setStaggeredStyle();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(Utils.getRealPixel(12)));
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        layout.addView(recyclerView, llp);

        //底部Tab区域
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setBackgroundColor(0xfff0f0f0);
        // The bottom bar stays hidden until setBottomVisibility(true).
        bottomLayout.setVisibility(GONE);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixel(98));
        llp1.gravity = Gravity.BOTTOM;
        layout.addView(bottomLayout, llp1);

        //实例化Adapter
        adapter = new OpusAdapter(context, opusInfos, 1);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners(Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips triggers while a request runs. Pull-down is disabled until the posted
                // result re-enables it.
                if (!loading) {
                    getActivityNewlyInfo();
                    refreshLayout.setNotPullDownRefresh(true);
                    recyclerView.showLoadMore();
                }
            }
        });
        adapter.setOnItemClickListener(new OpusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String namekey, int position_) {
                ActionTracker.track(ResourceIds.String.活动_活动详情_最新页面_点击查看作品);
            }
        });
    }

    /**
     * Fetch results still go into opusInfos but notify whichever adapter is attached, so a
     * replacement adapter should read the same list.
     */
    public void setAdapter(OpusListAdapter2 adapter) {
        recyclerView.setAdapter(adapter);
    }

    public LoadMoreRecyclerView getRecyleView() {
        return recyclerView;
    }

    public void setBottomVisibility(boolean visibility) {
        bottomLayout.setVisibility(visibility == true ? VISIBLE : GONE);
    }

    /**
     * Written by the worker thread and read in the runnable it posts to mainHandler.
     */
    private List<FeedPost> fetchedInfos = new ArrayList<>();

    /**
     * Sets loading, reports it, then on a new thread builds the request from activityId, type,
     * page and pageSize. The result is handed back to mainHandler, which applies it and clears
     * loading. A call while loading is true does nothing.
     */
    private void getActivityNewlyInfo() {
        if (!loading) {
            loading = true;
            if (refreshStateListener != null) {
                refreshStateListener.onStateChanged(loading);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject objects = new JSONObject();
                    try {
                        objects.put("topic_id", activityId);
                        objects.put("type", type);
                        objects.put("page", page);
                        objects.put("page_size", pageSize);
                        fetchedInfos = NetworkApi.getActivityOpus(objects);
                        // Waits 200 ms before the result is posted.
                        Thread.currentThread().sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fetchedInfos != null && fetchedInfos.size() > 0) {
                                // Page 1 replaces the whole list; later pages append and notify
                                // only the new range. Example: 5 posts shown and 5 fetched gives
                                // notifyItemRangeInserted(5, 5).
                                if (page == 1) {
                                    opusInfos.clear();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    int curIndx = opusInfos.size();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyItemRangeInserted(curIndx, fetchedInfos.size());
                                }
                                recyclerView.finishLoadMore();
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setNotPullDownRefresh(false);
                                // loading is cleared only here and in the empty branch, on the
                                // handler's thread, so a new request cannot start before this
                                // result is applied.
                                loading = false;
                                if (refreshStateListener != null) {
                                    refreshStateListener.onStateChanged(loading);
                                }
                                // Advanced after the append, so the next request asks for the
                                // following page.
                                page++;
                                if (fetchedInfos.size() < pageSize) {
                                    recyclerView.setHasMore(false);
                                }
                            } else {
                                // A null or empty result ends paging. The refresh indicator is
                                // stopped and pull-down re-enabled on this path too.
                                recyclerView.setHasMore(false);
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setNotPullDownRefresh(false);
                                loading = false;
                                if (refreshStateListener != null) {
                                    refreshStateListener.onStateChanged(loading);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Clears the list and restores hasMore before fetching, so old posts disappear at once. If a
     * request is still running, the list is cleared but no new fetch starts.
     */
    public void refreshPage() {
        page = 1;
        recyclerView.setHasMore(true);
        opusInfos.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getActivityNewlyInfo();
    }

    /**
     * Only the first layout passed in is kept; later calls are ignored.
     */
    public void setPullDownRefreshLayout(PullRefreshLayout refreshLayout) {
        if (this.refreshLayout == null) {
            this.refreshLayout = refreshLayout;
        }
    }

    public void setActivityID(String id) {
        this.activityId = id;
    }

    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener) {
        this.refreshStateListener = listener;
    }

    /**
     * Receives true when a fetch starts and false once its result, empty or not, has been applied.
     */
    public interface OnRefreshStateChangeListener {
        void onStateChanged(boolean isRefresh);
    }

    /**
     * LinearLayoutManager whose vertical scrolling is turned off while setScrollable(false) is in
     * effect.
     */
    public class CustomLayoutManager extends LinearLayoutManager {
        private boolean scrollable = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollable && super.canScrollVertically();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // Drops results still queued on mainHandler so they are not applied after close, and stops
        // like events reaching this page.
        mainHandler.removeCallbacksAndMessages(null);
        Event.removeListener(eventListener);
    }
}

/*
 * Lists an activity's posts in a paged, load-more RecyclerView backed by OpusListAdapter2 over the
 * public opusInfos list. getActivityHotInfo fetches a page on a background thread and posts the
 * result back through the Handler, replacing the list for page 1 and appending after that; the
 * loading flag blocks overlapping fetches. setPullDownRefreshLayout must be called before any
 * load, because both load paths dereference that layout, and setActivityID before refreshPage so
 * the request carries the topic. Scrolling starts GIF covers near the top and stops the rest, and
 * lifecycle calls are passed on to ScrollStateHelper.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.res.R;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.data.CommunityData.FeedPost;
import com.velrivex.common.friendpage.OpusListAdapter2;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.helper.ScrollStateHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityHotPage extends BasePage {
    private Handler handler = new Handler();

    /**
     * One-based page to request next; advanced only after a non-empty result and reset to 1 by
     * refreshPage.
     */
    private int page = 1;
    /**
     * Page size asked of the server; a shorter reply marks the end of the list.
     */
    private int pageSize = 5;
    /**
     * Sent unchanged as the request's "type" field.
     */
    private int type = 3;
    private String activityId;

    /**
     * Set when a fetch starts and cleared only on the UI thread after its result is applied, so
     * load-more and refresh never overlap.
     */
    private boolean loading = false;
    private static int matchParent = -1;
    private static int wrapContent = -2;

    private LoadMoreRecyclerView recyclerView;
    private CustomLayoutManager layoutManager;
    private RelativeLayout bottomLayout;
    public List<FeedPost> opusInfos = new ArrayList<>();
    private RefreshStateListener refreshListener;
    private OpusListAdapter2 adapter;

    private PullRefreshLayout pullRefreshLayout = null;
    /**
     * Written by the worker thread and read by the posted runnable that follows it.
     */
    private List<FeedPost> fetchedInfos = new ArrayList<FeedPost>();

    public ActivityHotPage(Context context) {
        super(context);
        init(context);
    }

    public ActivityHotPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityHotPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initLayout(context);
        initListeners(context);
    }

    private void initLayout(Context context) {
        setBackgroundColor(0xfff0f0f0);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, lp);

        // Weight 1 lets the list take all height left over after the bottom bar.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(matchParent, wrapContent);
        llp.weight = 1;
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setupFooter();
        recyclerView.setIsNormalPro(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        layoutManager = new CustomLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        content.addView(recyclerView, llp);

        bottomLayout = new RelativeLayout(context);
        bottomLayout.setBackgroundColor(0xfff0f0f0);
        bottomLayout.setVisibility(GONE);
        llp = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(98));
        llp.gravity = Gravity.BOTTOM;
        content.addView(bottomLayout, llp);

        adapter = new OpusListAdapter2(context, opusInfos);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners(final Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are inclusive, so first 3 and last 6 give 4 visible items.
                int visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                updateGifPlayback(recyclerView, visibleItemCount);
                ScrollStateHelper.onScrolled(visibleItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //找出显示的item个数
                        int visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                        ScrollStateHelper.onScrollIdle(recyclerView, visibleItemCount);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a fetch runs, load-more requests are dropped; otherwise pull-down refresh
                // is disabled until the result arrives.
                if (!loading) {
                    getActivityHotInfo();
                    pullRefreshLayout.setNotPullDownRefresh(true);
                    recyclerView.startLoadMore();
                }
            }
        });
    }

    /**********
     * play gifs near the top, stop the others
     ************/
    private void updateGifPlayback(RecyclerView rv, int count) {
        // Walks the first count children by index. A child whose top lies strictly between -400
        // and 400 pixels plays its GIF cover, for example top 350; any other, such as top 450, is
        // stopped. Non-GIF covers are left alone, and a child that fails the casts or lookup is
        // logged and skipped.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                try {
                    LinearLayout ll_real = (LinearLayout) rv.getChildAt(i);
                    ImageView iv_cover = (ImageView) ll_real.findViewById(R.id.cover_image);
                    Drawable drawable = iv_cover.getDrawable();
                    if (ll_real.getTop() > -400 && ll_real.getTop() < 400) {
                        if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).start();
                        }
                    } else {
                        if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setAdapter(OpusListAdapter2 adapter) {
        recyclerView.setAdapter(adapter);
    }

    public LoadMoreRecyclerView getRecyleView() {
        return this.recyclerView;
    }

    /**
     * Turns vertical scrolling on or off through the layout manager without touching the adapter.
     */
    public void setRecycleViewScrollable(boolean canScrollVertical) {
        layoutManager.setScrollEnabled(canScrollVertical);
    }

    public void setBottomVisibility(boolean show) {
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**********
     * fetch data
     ************/
    private void getActivityHotInfo() {
        // The refresh listener hears true here and false after every result, empty or not. Request
        // errors are only logged; the UI-side step still runs with whatever fetchedInfos holds.
        if (!loading) {
            loading = true;
            if (refreshListener != null) {
                refreshListener.onRefreshStateChanged(loading);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("topic_id", activityId);
                        jsonObject.put("type", type);
                        jsonObject.put("page", page);
                        jsonObject.put("page_size", pageSize);
                        fetchedInfos = NetworkApi.getActivityOpus(jsonObject);
                        // Holds the worker 200 ms after the request before handing the result
                        // back.
                        Thread.currentThread().sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fetchedInfos != null && fetchedInfos.size() > 0) {
                                if (page == 1) {
                                    opusInfos.clear();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    // Appending notifies only the new range: with 10 items and 5
                                    // fetched, positions 10 to 14 are inserted.
                                    int preSize = opusInfos.size();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyItemRangeInserted(preSize, fetchedInfos.size());
                                }
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);
                                pullRefreshLayout.setNotPullDownRefresh(false);
                                loading = false;
                                if (refreshListener != null) {
                                    refreshListener.onRefreshStateChanged(loading);
                                }
                                page++;
                                // A short page, such as 3 items when 5 were asked for, tells the
                                // list no more pages follow.
                                if (fetchedInfos.size() < pageSize) {
                                    recyclerView.setHasMore(false);
                                }
                            } else {
                                // A null or empty result also ends paging, without advancing page.
                                recyclerView.setHasMore(false);
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);
                                pullRefreshLayout.setNotPullDownRefresh(false);
                                loading = false;
                                if (refreshListener != null) {
                                    refreshListener.onRefreshStateChanged(loading);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Empties the list at once, then fetches page 1; while a fetch is already running no new
     * request starts.
     */
    public void refreshPage() {
        page = 1;
        recyclerView.setHasMore(true);
        opusInfos.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getActivityHotInfo();
    }

    public void setPullDownRefreshLayout(PullRefreshLayout r) {
        // Only the first layout given is kept; later calls are ignored.
        if (pullRefreshLayout == null) pullRefreshLayout = r;
    }

    public void setActivityID(String aID) {
        activityId = aID;
    }

    /**
     * Lets the page lock vertical scrolling, for example while a parent handles the gesture, by
     * reporting false from canScrollVertically.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    public interface RefreshStateListener {
        public void onRefreshStateChanged(boolean loading);
    }

    public void setOnRefreshStateChangeListener(RefreshStateListener l) {
        refreshListener = l;
    }

    @Override
    public void onPause() {
        ScrollStateHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ScrollStateHelper.resume();
        super.onResume();
    }

    @Override
    public void onClose() {
        super.onClose();
        ScrollStateHelper.release();
        // Drops results already queued on the handler so they do not touch views after close.
        handler.removeCallbacksAndMessages(null);//移除所有消息
    }
}

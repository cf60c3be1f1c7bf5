/*
 * A ListView that stretches a blank header or footer while the finger drags past the top or bottom
 * of the list, then shrinks it back after release, and can show a progress bar that triggers a
 * refresh callback. onScroll records which rows are visible. On ACTION_MOVE, onTouchEvent uses
 * those indices to enter pull-down or pull-up mode and resize the spacer. On ACTION_UP or
 * ACTION_CANCEL it starts a scheduler that posts messages to mHandler, which shrinks the spacer on
 * the handler's thread and shuts the scheduler down at zero height. Only setPullType sets a pull
 * flag to true, and it clears the other, so at most one is set.
 */
package com.velrivex.common.chatpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 带下拉刷新和回弹效果的列表
 */
public class PullToRefreshListView extends ListView implements
        AbsListView.OnScrollListener {

    private static final String TAG = PullToRefreshListView.class
            .getSimpleName();
    /**
     * Fraction of finger travel applied to the spacer height; dragging 200 px gives (int)(200 *
     * 0.35) = 70 px.
     */
    private static final float PULL_FACTOR = 0.35F;
    private static final int PULL_BACK_TASK_PERIOD = 500000; // 500000纳秒，即0.5毫秒
    /**
     * Pixels removed per rebound message; at one message per 0.5 ms the spacer shrinks by at most
     * 2000 px per second, so a 70 px header needs about 70 messages.
     */
    private static final int PULL_BACK_REDUCE_STEP = 1;
    /**
     * These values serve both as Message.what for mHandler and as the argument to setPullType.
     */
    private static final int PULL_DOWN_BACK_ACTION = 1;
    private static final int PULL_UP_BACK_ACTION = 2;
    /**
     * Container added as the list's header; it holds mHeadView and the progress bar, and the
     * refresh thresholds in onTouchEvent read its measured height.
     */
    private RelativeLayout mHeadViewContent;
    private View mHeadView;
    /**
     * Y of the touch at the moment pull-down mode began; every later offset is measured from it,
     * not from the previous event.
     */
    private int startPullDownY;
    private int startPullUpY;
    private boolean isRecordPullDown;
    private boolean isRecordPullUp;
    /**
     * Updated in onScroll; lastItemIndex is one past the last visible row, so it equals getCount()
     * when the end of the list is on screen.
     */
    private int firstItemIndex;
    private int lastItemIndex;
    /**
     * Replaced on each release; the previous instance is shut down first so an earlier rebound
     * stops posting before a new one starts.
     */
    private ScheduledExecutorService schedulor;
    private MessageProgressBar progressBar;
    private boolean pullToRefreshEnable = false;
    private View mFooterView;
    private int currentScrollState;
    private ScrollListener mOnScrollListener;
    private PullToRefreshListener mPullToRefreshListener;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {   //根据消息类型逐步减小mHeadView或mFooterView的高度，回弹到原始状态
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DOWN_BACK_ACTION:
                    RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
                    // Math.max keeps the height at 0, so messages still queued when shutdownNow
                    // runs cannot make it negative; stopping the scheduler at zero ends the stream
                    // of messages every 0.5 ms.
                    params.height = Math.max(0, params.height - PULL_BACK_REDUCE_STEP);
                    mHeadView.setLayoutParams(params);
                    mHeadView.invalidate();
                    if (params.height <= 0) { // 已经拉回至初始状态
                        schedulor.shutdownNow(); // 停止此schedlor
                    }
                    break;
                case PULL_UP_BACK_ACTION:
                    // When the list was built without a footer the message is ignored.
                    if (mFooterView != null) {
                        AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) mFooterView.getLayoutParams();
                        params2.height = Math.max(0, params2.height - PULL_BACK_REDUCE_STEP);
                        mFooterView.setLayoutParams(params2);
                        mFooterView.invalidate();
                        if (params2.height <= 0) { // 已经拉回至初始状态
                            schedulor.shutdownNow(); // 停止此schedlor
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Layout-inflation constructor; it always creates both the header and the footer.
     */
    public PullToRefreshListView(Context context, AttributeSet attr) {
        super(context, attr);
        init(true, true);
    }

    /**
     * isTailViewNeed  是否需要在listview的底部添加footer
     */
    public PullToRefreshListView(Context context, boolean isHeadViewNeed,
                                 boolean isTailViewNeed) {
        super(context);
        init(isHeadViewNeed, isTailViewNeed);
    }

    private void init(boolean isHeadViewNeed,
                      boolean isFooterViewNeed) { //初始化头部和底部布局
        if (isHeadViewNeed) {
            // Resolves to ListView's setOnScrollListener because this class implements
            // AbsListView.OnScrollListener, not ScrollListener; it registers this view's own
            // onScroll, which keeps firstItemIndex and lastItemIndex current.
            setOnScrollListener(this);
            mHeadViewContent = new RelativeLayout(getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mHeadViewContent.setLayoutParams(layoutParams);//添加高度是wrapContent
            addHeaderView(mHeadViewContent);//添加一个view作为listview的头部
            mHeadView = new View(getContext());
            mHeadView.setBackgroundColor(getResources().getColor(R.color.app_bg_color));      //设置背景色
            // 初始高度为0，不显示在list中
            mHeadView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
            mHeadViewContent.addView(mHeadView);
            // The bar is pinned to the bottom of the container and centred; it starts hidden and
            // onTouchEvent shows it once the container is tall enough.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(20);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progressBar = new MessageProgressBar(getContext());
            progressBar.setId(R.id.chatpage_emoji_progress);
            progressBar.setVisibility(View.GONE);
            mHeadViewContent.addView(progressBar, params);
        }
        if (isFooterViewNeed) {  //在底部添加一个footerview  颜色和headerview一样
            setOnScrollListener(this);
            // 设置背景颜色
            mFooterView = new View(getContext());
            mFooterView.setBackgroundColor(getResources().getColor(
                    R.color.app_bg_color));
            // The footer starts at height 0 and is resized only by ACTION_MOVE and the rebound
            // handler.
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 0));
            addFooterView(mFooterView);
        }
    }

    /**
     * 设置headView和tailView的背景色
     */
    public void setHeadandTailViewViewBackgroundColor(int color) {
        // Either view is null when its constructor flag was false; null views are skipped.
        if (mHeadView != null)
            mHeadView.setBackgroundColor(color);
        if (mFooterView != null)
            mFooterView.setBackgroundColor(color);
    }

    public void setPullToRefreshEnable(boolean pullToRefreshEnable) {
        this.pullToRefreshEnable = pullToRefreshEnable;
    }

    public void setPullToRefreshListener(PullToRefreshListener l) {
        mPullToRefreshListener = l;
    }

    /**
     * 是否在刷新
     */
    public boolean isOnRefresh() {
        // False when refresh is disabled; otherwise whether the bar is visible, which stays true
        // from a triggering release until pullToRefreshFinish. progressBar exists only when the
        // header was created.
        return pullToRefreshEnable ?
                progressBar.getVisibility() == View.VISIBLE : pullToRefreshEnable;
    }

    /**
     * 完成刷新
     */
    public void pullToRefreshFinish() {
        // Only hides the bar; the header is already being shrunk by the rebound started on
        // release.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores an external listener; onScroll and onScrollStateChanged forward every callback to it
     * after updating their own fields.
     */
    public void setOnScrollListener(ScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {  //手指拉动头部或底部时改变其高度，释放手指时回弹到原始状态
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never entered a pull mode goes straight to the normal ListView
                // handling.
                if (!isRecordPullDown && !isRecordPullUp) {  //未处于下拉或上拉状态
                    break;
                }
                if (isPullDownState()) {
                    // Refresh fires only when the bar is visible, refresh is enabled and the
                    // container is more than Utils.getRealPixel2(40) taller than the bar; the bar
                    // is then left visible, otherwise it is hidden.
                    if (progressBar.getVisibility() == View.VISIBLE && pullToRefreshEnable
                            && mHeadViewContent.getHeight() - progressBar.getHeight() > Utils.getRealPixel2(40)) {
                        if (mPullToRefreshListener != null)
                            mPullToRefreshListener.needToRefresh();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Stops any earlier rebound so that two periodic tasks do not post at once and
                    // the field refers to the running one.
                    if (schedulor != null) schedulor.shutdownNow();
                    schedulor = Executors.newScheduledThreadPool(1);
                    // Initial delay 0, so the first shrink message is posted at once.
                    schedulor.scheduleAtFixedRate(new Runnable() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(PULL_DOWN_BACK_ACTION);
                        }
                    }, 0, PULL_BACK_TASK_PERIOD, TimeUnit.NANOSECONDS);//以固定周期执行回弹任务，时间单位是纳秒

                    // isRecordPullDown is true on this branch, so this sets it to false.
                    setPullDownState(!isRecordPullDown);//释放手指后结束下拉状态
                } else if (isPullUpState()) {
                    // Same restart of the scheduler as for the header, posting footer messages
                    // instead.
                    if (schedulor != null) schedulor.shutdownNow();
                    schedulor = Executors.newScheduledThreadPool(1);
                    schedulor.scheduleAtFixedRate(new Runnable() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(PULL_UP_BACK_ACTION);
                        }
                    }, 0, PULL_BACK_TASK_PERIOD, TimeUnit.NANOSECONDS);
                    setPullUpState(!isRecordPullUp);
                }
                break;
            // 当触屏移动时
            case MotionEvent.ACTION_MOVE:
                // 向下拉时
                if (!isRecordPullDown && firstItemIndex == 0 && mHeadView != null) {
                    startPullDownY = (int) event.getY();
                    setPullType(PULL_DOWN_BACK_ACTION);
                }
                // 向上拉时
                else if (!isRecordPullUp && lastItemIndex == getCount()
                        && firstItemIndex != 0 && mFooterView != null) {
                    startPullUpY = (int) event.getY();
                    setPullType(PULL_UP_BACK_ACTION);
                }
                // 向下拉时mHeadView的高度增减
                if (isRecordPullDown) {
                    int tempY = (int) event.getY();
                    int moveY = tempY - startPullDownY;// 获取Y轴偏移量
                    // The pull ends here; a later move while the top row is visible starts again
                    // from that move's Y.
                    if (moveY < 0) {
                        setPullDownState(false);
                        break;
                    }
                    // 当偏移量为负数时，则为手指向上移动，不重新设置各mHeadView的height
                    int viewMoveHeight = (int) (moveY * PULL_FACTOR);//按偏移量的0.35倍设置高度
                    // Height is absolute from the start point, not incremental: moving from Y=300
                    // to Y=500 gives 70 px whatever events came between.
                    mHeadView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, viewMoveHeight));
                    mHeadView.invalidate();
                    // getHeight returns the size from the last layout, so it can lag this move's
                    // setLayoutParams by one pass.
                    if (mHeadViewContent.getHeight() > Utils.getRealPixel2(80)
                            && pullToRefreshEnable) {//头部高度足够时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                } else if (isRecordPullUp) {
                    int tempY = (int) event.getY();
                    // The sign is reversed because pulling up moves toward smaller Y; starting at
                    // 800 and now at 600 gives moveY 200 and a 70 px footer.
                    int moveY = startPullUpY - tempY;// 获取Y轴偏移量
                    if (moveY < 0) {
                        setPullUpState(false);
                        break;
                    } else if (mFooterView != null) {
                        int viewMoveHeight = (int) (moveY * PULL_FACTOR);//按偏移量的0.35倍设置高度
                        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                viewMoveHeight));
                        mFooterView.invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is still passed on, so the list keeps scrolling during and after a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Writes to the flag take the view's monitor.
     */
    private synchronized void setPullDownState(boolean state) {
        this.isRecordPullDown = state;
    }

    public boolean isPullDownState() {
        return isRecordPullDown;
    }

    private synchronized void setPullUpState(boolean state) {   //记录是否处于上拉状态
        this.isRecordPullUp = state;
    }

    public boolean isPullUpState() {
        return isRecordPullUp;
    }

    /**
     * Enters one pull mode and clears the other; any other action value leaves both flags
     * unchanged.
     */
    private synchronized void setPullType(int action) {
        switch (action) {
            case PULL_DOWN_BACK_ACTION:
                isRecordPullUp = false;
                isRecordPullDown = true;
                break;
            case PULL_UP_BACK_ACTION:
                isRecordPullUp = true;
                isRecordPullDown = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,//当scroll 滚动时  被回调
                         int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisiableItem;
        // Counts header and footer rows as getCount does: first 5 with 7 visible gives 12,
        // matching a count of 12 when the footer is on screen.
        lastItemIndex = firstVisiableItem + visibleItemCount;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisiableItem,
                    visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {   //滚动状态改变时
        currentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @SuppressWarnings("unused")
    private String getScrollStateString(int flag) {
        switch (flag) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                return "SCROLL_STATE_IDLE";
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                return "SCROLL_STATE_TOUCH_SCROLL";
            case OnScrollListener.SCROLL_STATE_FLING:
                return "SCROLL_STATE_FLING";
            default:
                return "wrong state";
        }
    }

    /**
     * Called from onTouchEvent on a release that passes the refresh threshold; the bar stays
     * visible until pullToRefreshFinish.
     */
    public static interface PullToRefreshListener {
        void needToRefresh();
    }

    /**
     * Receives the same callbacks as AbsListView.OnScrollListener, forwarded by this view.
     */
    public static interface ScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

}

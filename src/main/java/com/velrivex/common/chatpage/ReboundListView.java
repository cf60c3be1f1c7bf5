/*
 * A ListView whose blank top and bottom spacers grow with the finger when it drags past either end
 * and then shrink back one pixel per message after release, with an optional progress bar that
 * asks a listener to refresh. onScroll stores the visible row range. onTouchEvent compares that
 * range with getCount to pick pull-down or pull-up on ACTION_MOVE and sizes the spacer from the
 * distance to the recorded start Y. On release it replaces the scheduler, which feeds mHandler
 * until the spacer reaches zero. The mechanics match PullToRefreshListView; here the spacers use a
 * fixed color constant rather than a resource.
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
 * 带回弹效果的列表
 */
public class ReboundListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = ReboundListView.class.getSimpleName();
    /**
     * Spacer height is this share of finger travel: 300 px of drag gives (int)(300 * 0.35) = 105
     * px.
     */
    private static final float PULL_FACTOR = 0.35F;
    private static final int PULL_BACK_TASK_PERIOD = 500000; // 500000纳秒，即0.5毫秒
    /**
     * With one message per 0.5 ms, a 105 px header takes about 105 messages, roughly 52 ms if the
     * handler keeps pace.
     */
    private static final int PULL_BACK_REDUCE_STEP = 1;
    /**
     * Used as the what of rebound messages and as the mode passed to setPullType.
     */
    private static final int PULL_DOWN_BACK_ACTION = 1;
    private static final int PULL_UP_BACK_ACTION = 2;

    /**
     * Header container; its measured height, not mHeadView's, decides when the progress bar shows
     * and when a release triggers refresh.
     */
    private RelativeLayout mHeadViewContent;
    private View mHeadView;

    /**
     * Touch Y recorded when a pull mode starts; both offsets are computed from these, not from the
     * previous event.
     */
    private int startPullDownY;
    private int startPullUpY;

    /**
     * Only setPullType sets either flag to true, and it clears the other at the same time.
     */
    private boolean isRecordPullDown;
    private boolean isRecordPullUp;

    /**
     * Kept current by onScroll; lastItemIndex reaching getCount() marks the bottom as visible.
     */
    private int firstItemIndex;
    private int lastItemIndex;

    /**
     * Each release creates a new single-thread scheduler after shutting down the old one.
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
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DOWN_BACK_ACTION:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
                    // Clamped at zero, so shrink messages already queued when the scheduler is
                    // shut down leave the height at 0.
                    params.height = Math.max(0, params.height - PULL_BACK_REDUCE_STEP);//不断更新高度
                    mHeadView.setLayoutParams(params);
                    mHeadView.invalidate();
                    if (params.height <= 0) { // 已经拉回至初始状态
                        schedulor.shutdownNow(); // 停止此schedlor
                    }
                    break;
                case PULL_UP_BACK_ACTION:
                    // Footer messages are ignored when the list has no footer.
                    if (mFooterView != null) {
                        AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) mFooterView.getLayoutParams();
                        params2.height = Math.max(0, params2.height - PULL_BACK_REDUCE_STEP);  //减小一个单位(1px)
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
     * Used when inflated from a layout; header and footer are both always created.
     */
    public ReboundListView(Context context, AttributeSet attr) {
        super(context, attr);
        init(true, true);
    }

    /**
     * isTailViewNeed  是否需要在listview的底部添加footer
     */
    public ReboundListView(Context context, boolean isHeadViewNeed, boolean isTailViewNeed) {
        super(context);
        init(isHeadViewNeed, isTailViewNeed);
    }

    private void init(boolean isHeadViewNeed, boolean isFooterViewNeed) { //初始化头部和底部布局
        if (isHeadViewNeed) {
            // Binds to ListView's method, since this class is an AbsListView.OnScrollListener and
            // not a ScrollListener, so the view receives its own scroll callbacks.
            setOnScrollListener(this);
            mHeadViewContent = new RelativeLayout(getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mHeadViewContent.setLayoutParams(layoutParams);//添加高度是wrapContent
            addHeaderView(mHeadViewContent);//添加一个view作为listview的头部
            mHeadView = new View(getContext());
            mHeadView.setBackgroundColor(0xFFE6E6E6);      //设置背景色
            // 初始高度为0，不显示在list中
            mHeadView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
            mHeadViewContent.addView(mHeadView);
            // Centred at the bottom of the container and initially hidden.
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
            mFooterView.setBackgroundColor(0xFFE6E6E6);
            // Zero height keeps the footer invisible until a pull-up stretches it.
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            addFooterView(mFooterView);
        }

    }

    /**
     * 设置headView和tailView的背景色
     */
    public void setHeadandTailViewViewBackgroundColor(int color) {
        // A view missing because its constructor flag was false is skipped.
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
        // progressBar exists only when the header was built; with refresh enabled the result is
        // true from a triggering release until pullToRefreshFinish.
        if (pullToRefreshEnable) {
            return progressBar.getVisibility() == View.VISIBLE;
        }
        return pullToRefreshEnable;
    }

    /**
     * 完成刷新
     */
    public void pullToRefreshFinish() {
        // The header rebound is already running from the release; this only hides the bar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The stored listener receives every scroll callback after this view updates its row indices.
     */
    public void setOnScrollListener(ScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {  //手指拉动头部或底部时改变其高度，释放手指时回弹到原始状态
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With neither pull active, the release is left to ListView alone.
                if (!isRecordPullDown && !isRecordPullUp) {  //未处于下拉或上拉状态
                    break;
                }
                if (isPullDownState()) { //向下拉动
                    // The listener is called only when the bar is visible, refresh is enabled and
                    // the container exceeds the bar's height by more than Utils.getRealPixel2(40);
                    // the bar then stays visible.
                    if (progressBar.getVisibility() == View.VISIBLE && pullToRefreshEnable
                            && mHeadViewContent.getHeight() - progressBar.getHeight() > Utils.getRealPixel2(40)) {//如果此时progress处于可见状态
                        if (mPullToRefreshListener != null)
                            mPullToRefreshListener.needToRefresh();
                    } else {
                        progressBar.setVisibility(View.GONE);//不然设置progressBar的可见性为GONE
                    }
                    // Shutting down the previous scheduler first stops its periodic task, so two
                    // rebounds never post at once.
                    if (schedulor != null) {
                        schedulor.shutdownNow();
                    }
                    schedulor = Executors.newScheduledThreadPool(1);
                    schedulor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(PULL_DOWN_BACK_ACTION);  //发送回弹消息
                        }
                    }, 0, PULL_BACK_TASK_PERIOD, TimeUnit.NANOSECONDS); //以固定周期执行回弹任务，时间单位是纳秒
                    // The flag is true on this branch, so negating it ends the pull.
                    setPullDownState(!isRecordPullDown);  //释放手指后结束下拉状态
                } else if (isPullUpState()) {  //向上滑动
                    // The footer rebound replaces any running scheduler the same way.
                    if (schedulor != null) {
                        schedulor.shutdownNow();
                    }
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
            case MotionEvent.ACTION_MOVE: // 当触屏移动时
                // Requires the top row, the header when present, to be visible; the first such
                // move's Y becomes the origin.
                if (!isRecordPullDown && firstItemIndex == 0 && mHeadView != null) { // 向下拉时
                    startPullDownY = (int) event.getY();
                    setPullType(PULL_DOWN_BACK_ACTION);
                } else if (!isRecordPullUp && lastItemIndex == getCount()
                        && firstItemIndex != 0 && mFooterView != null) {// 向上拉时
                    startPullUpY = (int) event.getY();
                    setPullType(PULL_UP_BACK_ACTION);
                }
                if (isRecordPullDown) { // 向下拉时mHeadView的高度增减
                    int tempY = (int) event.getY();
                    int moveY = tempY - startPullDownY;// 获取Y轴偏移量
                    // Moving above the origin ends pull-down; a later move with the top row
                    // visible restarts from that move's Y.
                    if (moveY < 0) {
                        setPullDownState(false);
                        break;
                    }// 当偏移量为负数时，则为手指向上移动，不重新设置各mHeadView的height
                    int viewMoveHeight = (int) (moveY * PULL_FACTOR);//按偏移量的0.35倍设置高度
                    // A new LayoutParams each move sets the absolute height, so from origin 400 to
                    // Y 700 the header is 105 px.
                    mHeadView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, viewMoveHeight));
                    mHeadView.invalidate();
                    // getHeight reflects the last completed layout, so it may trail the height
                    // just set by one pass.
                    if (mHeadViewContent.getHeight() > Utils.getRealPixel2(80) && pullToRefreshEnable) { //头部高度足够时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (isRecordPullUp) {
                    int tempY = (int) event.getY();
                    // Positive when the finger rises: origin 900 and current 600 give 300 and a
                    // 105 px footer.
                    int moveY = startPullUpY - tempY;// 获取Y轴偏移量
                    if (moveY < 0) {
                        setPullUpState(false);
                        break;
                    } else if (mFooterView != null) {
                        int viewMoveHeight = (int) (moveY * PULL_FACTOR);//按偏移量的0.35倍设置高度
                        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewMoveHeight));
                        mFooterView.invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Events always reach ListView as well, so scrolling continues during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Flag writes hold the view's monitor.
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
     * Sets exactly one flag for a known action; other values change nothing.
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
        // getCount includes header and footer rows, as this sum does: first 3 with 9 visible gives
        // 12.
        lastItemIndex = firstVisiableItem + visibleItemCount;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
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
     * Invoked from onTouchEvent on a qualifying release; pullToRefreshFinish hides the bar
     * afterwards.
     */
    public static interface PullToRefreshListener {
        public void needToRefresh();
    }

    /**
     * Mirrors AbsListView.OnScrollListener so callers receive the callbacks this view forwards.
     */
    public static interface ScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

}

/*
 * Shows a list of notices that is filled page by page. It has an action bar that is added but
 * hidden, with a load-more list below it. getShowNoticeData fetches one page from
 * ServiceUtils.getShowNoticeMsg on a new thread and posts the result through mHandler to
 * setShowNotice. setShowNotice then edits the adapter's public infos list and advances page.
 * refreshShowNotice restarts from page 1, and load-more requests only start after the first result
 * has been handled. Row clicks come back from the adapter's listener and open the comment link,
 * the original content or the sender's page. The page lifecycle calls are passed on to the
 * adapter's image loader.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 秀动态提醒
 */
public class ShowNotice extends FriendPageBasePage {
    private static final int MP = LayoutParams.MATCH_PARENT;
    private static final int WC = LayoutParams.WRAP_CONTENT;
    /**
     * Sent as page_size on every request.
     */
    private static final int PAGE_SIZE = 10;
    // 头部
    private FrameLayout actionbar;
    private ImageView ab_back;
    private TextView ab_title;
    private LoadMoreRecyclerView mMoreRecycleView;
    private ShowNoticeRecycleViewAdapter sAdapter;
    private LinearLayout.LayoutParams ll_lp;
    private LinearLayoutManager layoutManager;
    /**
     * The 1-based page number for the next request. Refresh sets it back to 1, and it advances
     * only after a non-empty result.
     */
    private int page = 1;
    private List<ReplayPageInfo> mShowInfos = null;
    private Handler mHandler = new Handler();
    /**
     * Set by refreshShowNotice so that the next result replaces the list instead of being appended
     * to it.
     */
    private boolean isfresh = false;
    /**
     * Stays false until the first result has been handled, and stays true after that. Load-more
     * triggers are ignored while it is false.
     */
    private boolean flag = false;
    /**
     * Called on the first result after a refresh, even when that result is null or empty.
     */
    public RefreshCompleteShowListener completeShowListener;

    public ShowNotice(Context context) {
        super(context);
        initialize(context);
    }

    public ShowNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ShowNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mMoreRecycleView;
    }

    public void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.关心_秀动态);
        initView(context);
        initListner(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MP,
                WC);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionbar = (FrameLayout) LayoutInflater.from(context).inflate(
                R.layout.action_bar, null);
        // The id is needed because the list layout below is placed with a BELOW rule against it.
        actionbar.setId(R.id.chatlist_actionbar2);
        actionbar.setVisibility(View.GONE);
        addView(actionbar, rlp);

        ab_title = (TextView) actionbar.findViewById(R.id.action_bar_title);
        ab_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ab_title.setText("秀动态");
        ab_back = (ImageView) actionbar.findViewById(R.id.action_bar_back);

        rlp = new RelativeLayout.LayoutParams(MP, MP);
        rlp.addRule(RelativeLayout.BELOW, actionbar.getId());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, rlp);

        ll_lp = new LinearLayout.LayoutParams(MP, MP);

        mMoreRecycleView = new LoadMoreRecyclerView(context);
        mMoreRecycleView.setIsNormalPro(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager
                .setOrientation(LinearLayoutManager.VERTICAL);
        mMoreRecycleView.setLayoutManager(layoutManager);
        layout.addView(mMoreRecycleView, ll_lp);
        // Starts with an empty list; setShowNotice adds to and clears sAdapter.infos directly.
        sAdapter = new ShowNoticeRecycleViewAdapter(context,
                new ArrayList<PageDataInfo.ReplayPageInfo>());
        mMoreRecycleView.setAdapter(sAdapter);
    }

    /**
     * isfresh and page must be set before the fetch starts, because the worker thread reads page
     * when it builds the request.
     */
    public void refreshShowNotice() {
        isfresh = true;
        page = 1;
        getShowNoticeData();
    }

    /**
     * Posts the request as user_id, page, page_size and access_token. Any exception is printed and
     * leaves the result null. The result is handed back through mHandler, so setShowNotice runs on
     * the thread that created this view and not on the worker thread.
     */
    public void getShowNoticeData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                List<ReplayPageInfo> infos = null;
                try {
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("page", page);
                    postJson.put("page_size", PAGE_SIZE);
                    postJson.put("access_token", Configure.getLoginToken());
                    infos = ServiceUtils.getShowNoticeMsg(postJson);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a final local so the posted Runnable can capture it.
                final List<ReplayPageInfo> result = infos;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setShowNotice(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Trace for a refresh that gets 10 items: isfresh is cleared, hasMore is set to true, the
     * listener fires and the old items are cleared. Then page goes from 1 to 2, the items are
     * appended, the adapter is notified and a load-more check is scheduled. A null or empty result
     * turns hasMore off and leaves page unchanged.
     */
    private void setShowNotice(List<ReplayPageInfo> result) {
        flag = true;
        // Runs before any branch, so the loading state ends even when the request failed.
        mMoreRecycleView.loadingMoreFinish();
        if (isfresh) {
            isfresh = false;
            mMoreRecycleView.setHasMore(true);
            if (completeShowListener != null) {
                completeShowListener.refreshComplete();
            }
            // The list is cleared only when new data arrived, so a refresh that fails or comes
            // back empty keeps the old rows on screen.
            if (result != null && result.size() > 0) {
                NotificationDataUtils.getInstance().setShowRead();
                sAdapter.infos.clear();
            }
        }

        // A null result (exception) and an empty page both stop further load-more.
        if (result == null || result.size() <= 0) {
            mMoreRecycleView.setHasMore(false);
            return;
        }
        if (result != null) {
            page++;
            NotificationDataUtils.getInstance().setReplyRead();
            sAdapter.infos.addAll(result);
            mMoreRecycleView.getAdapter().notifyDataSetChanged();
            // Asks the list to check again for load-more after 200 ms, once the new rows have been
            // added.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMoreRecycleView.checkLoadmore();
                }
            }, 200);
        }

    }

    private void initListner(Context context) {
        mMoreRecycleView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void loadmore() {
                // Prevents load-more requests before the initial fetch has returned.
                if (flag) {
                    getShowNoticeData();
                    mMoreRecycleView.isLoadingMore();
                }
            }
        });
        ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.back();
            }
        });

        sAdapter.setOnclickShowNoticeItem(new ShowNoticeRecycleViewAdapter.OnclickShowListner() {

            @Override
            public void OnclickSpot(View view) {
                view.setVisibility(View.GONE);
            }

            // item
            @Override
            public void OnclickSNoticeItem(ReplayPageInfo info) {
                // The notice is marked read only when notice_id is present. The adapter shows the
                // red spot only for "0".
                if (info != null && info.notice_id != null) {
                    info.is_read = "1";
                }
                if (info != null) {
                    clickItem(info);
                }
            }

            @Override
            public void OnclickIcon(ReplayPageInfo info) {
                // Without a sender id nothing is opened.
                if (info == null || TextUtils.isEmpty(info.send_user_id)) {
                    return;
                }
                TongJi.add_using_count_id(R.integer.关心_秀动态页面_点击头像);
                // Loads the PAGE_SOMEONE page and hands it the sender id through
                // callMethod("setData", ...) before showing it.
                IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
                page.callMethod("setData", info.send_user_id);
                AppContext.popup(page);
            }

            // 原内容详情
            @Override
            public void OnClickReplay(ReplayPageInfo info, View view) {
                if (info != null) {
                    // When notice_id is present, the notice is marked read and its red spot is
                    // hidden, then the content is opened.
                    if (info != null && info.notice_id != null) {
                        info.is_read = "1";
                        view.setVisibility(View.GONE);
                    }
                    if (info != null) {
                        clickContent(info);
                    }
                }
            }

        });
    }

    // 打开评论，评论已删除时提示
    private void clickItem(ReplayPageInfo info) {
        // An empty comment_link means the comment is gone, so a toast is shown instead of opening
        // a link.
        if (StrUtils.isEnpty(info.comment_link)) {
            DialogUtils.showShortToast(getContext(), "该评论已被删除，不能回复", 0, 0);
        } else {
            // 打开条目
            AppContext.openLink(info.comment_link);
        }
    }

    // 跳转秀正文
    private void clickContent(ReplayPageInfo info) {
        goToShowInfo(info);
    }

    // 跳转秀正文
    private void goToShowInfo(ReplayPageInfo info) {

        // An empty main_link pops up the DEFAULT_OPUS_DELETE_PAGE. Otherwise the click is counted
        // and main_link is opened.
        if (StrUtils.isEnpty(info.main_link)) {
            IPage page = PageLoader.loadPage(PageLoader.DEFAULT_OPUS_DELETE_PAGE, getContext());
            AppContext.popup(page, true);
        } else {
            TongJi.add_using_count_id(R.integer.关心_秀动态页面_点击原内容);
            AppContext.openLink(info.main_link);
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setRefreshCompleteShowListener(
            RefreshCompleteShowListener listener) {
        this.completeShowListener = listener;
    }

    public interface RefreshCompleteShowListener {
        public void refreshComplete();
    }

    /**
     * onPause, onResume and onClose each forward to the adapter's image loader before calling
     * super.
     */
    @Override
    public void onPause() {
        if (sAdapter != null) {
            sAdapter.pauseLoader();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (sAdapter != null) {
            sAdapter.resumeLoader();
        }
        super.onResume();
    }

    /**
     * Closing the page closes the adapter's loader.
     */
    @Override
    public void onClose() {
        if (sAdapter != null) {
            sAdapter.closeLoader();
        }
        super.onClose();
    }

}

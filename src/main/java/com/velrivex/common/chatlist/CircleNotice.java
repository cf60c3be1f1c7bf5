/*
 * Shows a paged list of circle reply notices in a load-more RecyclerView, placed below an action
 * bar that is hidden. getNoticeInfos fetches one page on a background thread. It then posts the
 * result through mHandler to setNoticeData, which appends the rows to the adapter's list and
 * advances page. refreshCircleNotice resets page to 1 and sets isfresh, so the next non-empty
 * result replaces the list and notifies completeListener. Clicks from the adapter come back
 * through the listener set in initListner, which opens links, pops up pages and records usage
 * counts. The pause, resume and close calls are forwarded to the adapter's image loader.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class CircleNotice extends FriendPageBasePage {
    private static final int MP = FrameLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
    private TextView ab_title;
    private ImageView ab_back;
    private FrameLayout actionbar;
    private LoadMoreRecyclerView mMoreRecycleView;
    private LinearLayout.LayoutParams ll_lp;
    private LinearLayoutManager layoutManager;
    private CircleNoticeRecycleAdapter cAdapter;
    /**
     * Sent as page_size on each request; together with page it selects which slice the server
     * returns.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * One-based number of the next page to request. It only advances after a non-empty result, so
     * a failed or empty fetch asks for the same page again.
     */
    private int page = 1;
    private List<PageDataInfo.ReplayPageInfo> mNoticeInfos = null;
    /**
     * Created when the view is constructed and bound to that thread; background fetches post their
     * results back through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by refreshCircleNotice and cleared by the next setNoticeData, so only the first result
     * after a refresh is treated as a refresh.
     */
    private boolean isfresh = false;
    /**
     * Stays false until the first fetch result arrives; until then the load-more callback does
     * nothing, so scrolling cannot start a second fetch before the first page is in.
     */
    private boolean mflag = false;

    public CircleNotice(Context context) {
        super(context);
        initialize(context);
    }

    public CircleNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mMoreRecycleView;
    }

    /**
     * Called from every constructor. Views must be built before listeners, because initListner
     * dereferences mMoreRecycleView, ab_back and cAdapter.
     */
    public void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.关心_圈动态);
        initView(context);
        initListner(context);
    }

    private void initView(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MP, WC);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionbar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        // The id is needed because the list container below is positioned with a BELOW rule that
        // refers to it.
        actionbar.setId(R.id.chatlist_actionbar);
        // The bar is hidden, so the list starts at the top, but its back button is still wired up
        // in initListner.
        actionbar.setVisibility(View.GONE);
        this.addView(actionbar, lp);

        ab_title = (TextView) actionbar.findViewById(R.id.action_bar_title);
        ab_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ab_title.setText("圈动态");
        ab_back = (ImageView) actionbar.findViewById(R.id.action_bar_back);

        RelativeLayout.LayoutParams main_lp = new RelativeLayout.LayoutParams(MP, MP);
        main_lp.addRule(RelativeLayout.BELOW, actionbar.getId());
        LinearLayout main = new LinearLayout(context);
        main.setId(R.id.chatlist_layout02);
        main.setOrientation(LinearLayout.VERTICAL);
        this.addView(main, main_lp);

        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        mMoreRecycleView = new LoadMoreRecyclerView(context);
        mMoreRecycleView.setIsNormalPro(false);
        //缺省的LinearLayoutManager
        layoutManager = new LinearLayoutManager(context);
        //设置RecyclerView布局方式为纵向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置RecyclerView的LayoutManager
        mMoreRecycleView.setLayoutManager(layoutManager);
        main.addView(mMoreRecycleView, ll_lp);

        // Starts with a mutable empty list, because setNoticeData clears and appends to
        // cAdapter.infos directly.
        cAdapter = new CircleNoticeRecycleAdapter(context, new ArrayList<PageDataInfo.ReplayPageInfo>());
        mMoreRecycleView.setAdapter(cAdapter);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The request is for page 1, but the old rows are only cleared when that result arrives and is
     * non-empty.
     */
    public void refreshCircleNotice() {
        isfresh = true;
        page = 1;
        getNoticeInfos();
    }

    /**
     * Each call starts its own thread. The request carries the login uid, the current page,
     * PAGE_SIZE and the login token. Any exception leaves infos null, and setNoticeData treats
     * null as "no more data".
     */
    public void getNoticeInfos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                List<PageDataInfo.ReplayPageInfo> infos = null;
                try {
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("page", page);
                    postJson.put("page_size", PAGE_SIZE);
                    postJson.put("access_token", Configure.getLoginToken());
                    infos = ServiceUtils.getCircleNoticeMsg(postJson);
                    // Waits 200 ms after the fetch before the result is posted to the UI thread.
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final List<PageDataInfo.ReplayPageInfo> result = infos;
                mHandler.post(new Runnable() {
                    public void run() {
                        setNoticeData(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on mHandler's thread and first ends the loading state. For a refresh, it re-enables
     * hasMore and calls refreshComplete. It discards the old rows and marks circle notifications
     * read only when the new page has data, so a failed refresh keeps the old list. Example: after
     * a refresh, page 1 returns 10 items; the list is cleared, the 10 items are added and page
     * becomes 2.
     */
    private void setNoticeData(List<PageDataInfo.ReplayPageInfo> result) {
        mflag = true;
        mMoreRecycleView.loadingMoreFinish();
        if (isfresh) {
            isfresh = false;
            mMoreRecycleView.setHasMore(true);
            if (completeListener != null) {
                completeListener.refreshComplete();
            }
            if (result != null && result.size() > 0) {
                cAdapter.infos.clear();
                //是刷新则清空原来所有通知 置之前通知消息已读
                NotificationDataUtils.getInstance().setCircleRead();
            }
        }
        // A non-empty page marks reply notifications read, appends the rows and advances page. A
        // null or empty page turns off load-more, even right after a refresh re-enabled it.
        if (result != null && result.size() > 0) {
            if (result != null) {
                page++;
                //置回复圈子消息已读
                NotificationDataUtils.getInstance().setReplyRead();
                cAdapter.infos.addAll(result);
                mMoreRecycleView.getAdapter().notifyDataSetChanged();
                //延时检查是否显示加载更多
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMoreRecycleView.checkLoadmore();
                    }
                }, 200);
            }
        } else {
            mMoreRecycleView.setHasMore(false);
        }
    }

    private void initListner(Context context) {
        mMoreRecycleView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void loadmore() {
                // Ignored until a first result has been delivered; see mflag.
                if (mflag) {
                    getNoticeInfos();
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
        cAdapter.setOnclickNoticeItem(new CircleNoticeRecycleAdapter.OnclickCircleNoticeItemListner() {
            @Override
            public void OnclickSpot(View view) {
                // The adapter passes its unread red dot here, so clicking a row hides that row's
                // dot.
                view.setVisibility(View.GONE);
            }

            @Override
            public void OnclickNoticeItem(PageDataInfo.ReplayPageInfo info) {
                // Only the local copy is marked read, and only for notices that have a notice_id.
                if (info != null && info.notice_id != null) {
                    info.is_read = "1";
                }
                if (info != null) {
                    TongJi.add_using_count_id(R.integer.关心_圈动态页面_点击回复);
                    clickItem(info);
                }
            }

            @Override
            public void OnclickIcon(PageDataInfo.ReplayPageInfo info) {
                TongJi.add_using_count_id(R.integer.关心_圈动态页面_点击头像);
                // Opens the sender's page by passing send_user_id to the loaded page's setData
                // method, then pops it up.
                IPage otherInfo = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
                otherInfo.callMethod("setData", info.send_user_id);
                AppContext.popup(otherInfo);
            }

            @Override
            public void OnClickReplay(PageDataInfo.ReplayPageInfo info, View view) {
                if (info != null) {
                    // The view here is the row's red dot; it is hidden only when the notice has an
                    // id, but the original content opens either way.
                    if (info != null && info.notice_id != null) {
                        info.is_read = "1";
                        view.setVisibility(View.GONE);
                    }
                    TongJi.add_using_count_id(R.integer.关心_圈动态页面_点击原内容);
                    clickContent(info);
                }
            }
        });
    }

    private void clickContent(PageDataInfo.ReplayPageInfo info) {
        goToThreadInfo(info);
    }

    /**
     * An empty comment_link shows a toast saying the comment was deleted and cannot be replied to;
     * otherwise the link is opened.
     */
    private void clickItem(PageDataInfo.ReplayPageInfo info) {
        if (info != null) {
            if (StrUtils.isEnpty(info.comment_link)) {
                DialogUtils.showShortToast(getContext(), "该评论已被删除，不能回复", 0, 0);
            } else {
                AppContext.openLink(info.comment_link);
            }
        }
    }

    /**
     * An empty main_link pops up the default deleted-content page instead of opening a link.
     */
    private void goToThreadInfo(PageDataInfo.ReplayPageInfo info) {
        if (info != null) {
            if (StrUtils.isEnpty(info.main_link)) {
                IPage page = PageLoader.loadPage(PageLoader.DEFAULT_DELETE_PAGE, getContext());
                AppContext.popup(page, true);
            } else {
                AppContext.openLink(info.main_link);
            }
        }
    }

    public void setRefreshCompleteCircleListener(RefreshCompleteCircleListener l) {
        completeListener = l;
    }

    /**
     * 是否刷新完成
     */
    public RefreshCompleteCircleListener completeListener;

    /**
     * 是否刷新完成接口
     */
    public interface RefreshCompleteCircleListener {
        void refreshComplete();
    }

    /**
     * The adapter's image loader is paused before the base page pauses, and resumed or closed in
     * the same way below.
     */
    public void onPause() {
        if (cAdapter != null) {
            cAdapter.pauseLoader();
        }
        super.onPause();
    }

    public void onResume() {
        if (cAdapter != null) {
            cAdapter.resumeLoader();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        if (cAdapter != null) {
            cAdapter.closeLoader();
        }
        super.onClose();
    }
}

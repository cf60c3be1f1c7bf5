/*
 * Lists the user's comment, reply and like notifications in a pull-up list that loads ten items
 * per request. On construction it builds the views, starts the first load and wires the list and
 * item listeners. getReplayData fetches the current page on a worker thread and hands the list to
 * setReplayData on the UI thread. That method appends the items, advances page and marks replies
 * as read. Item taps route by the notice type and by whether the source still exists to other
 * pages loaded by number. Pause, resume and close are passed on to the adapter's loader.
 */
package com.gardenix.common.chatlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.chatlist.ReplayPageAdapter.OnclickReplayPageListner;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplayPage extends BasePage {
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private FrameLayout actionbar;
    /**
     * Sent as page_size in every request.
     */
    private static final int PAGE_SIZE = 10;

    private TextView ab_title, btn;
    private ImageView ab_back;
    private LinearLayout.LayoutParams ll_lp;
    /**
     * The next page number to request. It starts at 1 and is raised only in setReplayData.
     */
    private int page = 1;
    /**
     * When set, the next non-empty result replaces the list instead of being appended to it.
     */
    private boolean isfresh = false;
    /**
     * Makes the progress dialog appear only for the first load.
     */
    private boolean isfirstLoading = true;
    private ProgressDialog dialog;
    /**
     * Filled by the worker thread and read by the runnable it posts, so the list reaches
     * setReplayData through this field.
     */
    private List<ReplayPageInfo> mRePlayInfos = null;
    private Handler mHandler = new Handler();
    private PullupRefreshListview mListview;
    /**
     * Holds a spacer row followed by the notification adapter, so the spacer is always the list's
     * first row.
     */
    private MergeAdapter mergeAdapter;
    private ReplayPageAdapter adapter;

    public ReplayPage(Context context) {
        super(context);
        initialize(context);
    }

    public ReplayPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ReplayPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The dialog and views are created before getReplayData, because setReplayData later dismisses
     * the dialog and uses mListview and adapter. TongJi records one use of this page each time it
     * is built.
     */
    public void initialize(Context context) {
        mergeAdapter = new MergeAdapter();
        dialog = new ProgressDialog(context);
        dialog.setIcon(R.drawable.progressbar_anim_dark);
        dialog.setCancelable(true);
        dialog.setMessage("请稍后.....");
        TongJi.add_using_count_id(R.integer.聊天页_互动提醒页_查看评论页);
        initView(context);
        getReplayData();
        initListner(context);
    }

    private void initView(Context context) {
        this.setBackgroundColor(0xFFEDEDED);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, WC);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionbar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        // Id 1 is what the content layout's BELOW rule refers to, so the list sits under the
        // action bar.
        actionbar.setId(1);
        addView(actionbar, params);

        ab_title = (TextView) actionbar.findViewById(R.id.action_bar_title);
        ab_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ab_title.setText("评论和回帖");
        btn = (TextView) actionbar.findViewById(R.id.action_bar_btn);
        btn.setText("标志为已读");
        ab_back = (ImageView) actionbar.findViewById(R.id.action_bar_back);
        ab_back.setOnClickListener(listener);

        params = new RelativeLayout.LayoutParams(MP, MP);
        params.addRule(RelativeLayout.BELOW, 1);
        LinearLayout layout = new LinearLayout(context);
        layout.setId(2);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, params);
        // content
        // list
        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        mListview = new PullupRefreshListview(context);
        mListview.setBackgroundColor(0xFFEDEDED);
        // A zero cache hint, zero divider height and a selector with alpha 0 remove the list's own
        // backgrounds, separators and press highlight.
        mListview.setCacheColorHint(0);
        mListview.setDividerHeight(0);
        mListview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        ColorDrawable c = new ColorDrawable();
        c.setAlpha(0);
        mListview.setSelector(c);
        layout.addView(mListview, ll_lp);

        // A spacer 20 real pixels tall, in the page's background colour, is placed above the first
        // notification.
        AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(20));
        View line = new View(getContext());
        line.setBackgroundColor(0xFFEDEDED);
        line.setLayoutParams(lv_lp);
        mergeAdapter.addView(line);
        // The adapter starts with an empty list, and setReplayData appends to adapter.infos.
        adapter = new ReplayPageAdapter(context, new ArrayList<ReplayPageInfo>());
        mergeAdapter.addAdapter(adapter);
        mListview.setAdapter(mergeAdapter);
    }

    private void initListner(Context context) {
        mListview.setPullupRefreshListener(new PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                // Each pull-up requests whatever page currently holds, so a failed load is retried
                // with the same number.
                getReplayData();
                mListview.isLoadingMore();
            }
        });
        adapter.setOnclickReplayPage(new OnclickReplayPageListner() {

            @Override
            public void OnclickReplayItem(ReplayPageInfo info) {
                if (info != null) {
                    if (info != null && info.notice_id != null) {
                        // Marks the item read only in memory, and only for items that carry a
                        // notice_id.
                        info.is_read = "1";
                    }
                    if (info != null) {
                        // Thread likes and replies open page 1280105 only when notice_id is also
                        // present.
                        if ((info.type).equals("quan_thread_like") || (info.type).equals("quan_thread_reply")) {
                            if (info.source_exist == 0) {
                                IPage page = PageLoader.loadPage(1280210, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                            } else if (info.source_exist == 1 && info.notice_id != null) {
                                IPage page = PageLoader.loadPage(1280105, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                                // Integer.valueOf requires content_id to be a decimal integer
                                // string, otherwise it throws.
                                page.callMethod("getThreadID", Integer.valueOf(info.content_id), "");
                            }
                        }
                        if ((info.type).equals("quan_reply_like") || (info.type).equals("quan_reply_reply")) {
                            if (info.source_exist == 0) {
                                IPage page = PageLoader.loadPage(1280211, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                            } else if (info.source_exist == 1) {
                                // Builds the post reference from the notice. For example,
                                // content_id "55" with assist_id "0" gives topic_id "55" and
                                // post_id "55", while assist_id "7" gives post_id "7".
                                CircleInfo.PostBaseInfo mInfo = new CircleInfo.PostBaseInfo();
                                mInfo.topic_id = info.content_id;
                                mInfo.post_id = info.assist_id;
                                mInfo.quan_id = "0";
                                if ("0".equals(mInfo.post_id)) {
                                    mInfo.post_id = mInfo.topic_id;
                                }
                                IPage page = PageLoader.loadPage(1280117, getContext());
                                // Unlike the other branches, the data is set before the page is
                                // shown.
                                page.callMethod("setPostInfo", mInfo);
                                XAlien.main.popupPage(page, true);
                            }
                        }
                        // Comment, like and comment-reply notices open page 1280073. setData is
                        // passed content_id only when it is not empty.
                        if ((info.type).equals("show_cmt") || (info.type).equals("show_like")
                                || "show_cmt_reply".equals(info.type)) {
                            if (info.source_exist == 0) {
                                IPage page = PageLoader.loadPage(1280212, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                            } else if (info.source_exist == 1) {
                                IPage page = PageLoader.loadPage(1280073, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                                if (!TextUtils.isEmpty(info.content_id)) {
                                    page.callMethod("setData", info.content_id);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void OnclickIcon(ReplayPageInfo info) {
                IPage page = PageLoader.loadPage(1280175, getContext());
                page.callMethod("setData", info.send_user_id);
                ((XAlien) getContext()).popupPage(page, true);
            }

            @Override
            public void OnclickSpot(View v) {
                // Hides whatever view the adapter passes in for the spot tap.
                v.setVisibility(View.GONE);
            }

            @Override
            public void OnClickReplay(ReplayPageInfo info, View v) {
                if (info != null) {
                    if (info != null && info.notice_id != null) {
                        // The read flag and the hidden view change together, only for items with a
                        // notice_id.
                        info.is_read = "1";
                        v.setVisibility(View.GONE);
                    }
                    if (info != null) {
                        if ((info.type).equals("quan_thread_reply")) {
                            if (info.source_exist == 0) {
                                IPage page = PageLoader.loadPage(1280210, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                            } else if (info.source_exist == 1 && info.notice_id != null) {
                                IPage page = PageLoader.loadPage(1280105, getContext());
                                ((XAlien) getContext()).popupPage(page, true);
                                page.callMethod("getThreadID", Integer.valueOf(info.content_id), "");
                            }
                        }
                        if ((info.type).equals("quan_reply_reply")) {
                            // A source_exist of 0 or a uid of "0" is treated as a deleted comment,
                            // and only a toast is shown.
                            if ((info.source_exist == 0) || "0".equals(info.uid)) {
                                DialogUtils.showShortToast(getContext(), "该评论已被删除，不能回复", 0, 0);
                            } else if (info.source_exist == 1) {
                                // Page 1281 gets four values: content id, user name, uid and the
                                // sender's id.
                                IPage page = PageLoader.loadPage(1281, getContext());
                                page.callMethod("getParams", info.content_id, info.user_name, info.uid,
                                        info.send_user_id);
                                XAlien.main.popupPage(page);
                            }
                        }
                        if ((info.type).equals("show_cmt") || "show_cmt_reply".equals(info.type)) {
                            if ((info.source_exist == 0) || "0".equals(info.uid)) {
                                DialogUtils.showShortToast(getContext(), "该评论已被删除，不能回复", 0, 0);
                            } else if (info.source_exist == 1) {
                                // Page 1282 is shown before its data is set. getParams gets three
                                // values, and is skipped when content_id is empty.
                                IPage page = PageLoader.loadPage(1282, getContext());
                                ((XAlien) getContext()).popupPage(page);
                                if (!TextUtils.isEmpty(info.content_id)) {
                                    page.callMethod("getParams", info.content_id, info.uid, info.send_user_id);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The progress dialog shows on the first call only. page is read on the worker thread and
     * advanced only in setReplayData on the UI thread, so each request that returned a list moves
     * it on by one. Example: the first load asks for page 1, and the next pull-up asks for page 2.
     */
    public void getReplayData() {
        if (isfirstLoading) {
            isfirstLoading = false;
            if (dialog != null) {
                dialog.show();
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared first, so an exception in the JSON building or in getReplayMsg hands
                // null to setReplayData.
                mRePlayInfos = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("page", page);
                    postJson.put("page_size", PAGE_SIZE);
                    postJson.put("access_token", Configure.getLoginToken());
                    mRePlayInfos = ServiceUtils.getReplayMsg(postJson);
                    Thread.currentThread();
                    // The posted result is held back for 200 ms after the response arrives.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setReplayData(mRePlayInfos);
                    }
                });
            }
        }).start();
    }

    private void setReplayData(final List<ReplayPageInfo> result) {
        // Ends the list's refresh state on every result, including a failed one.
        mListview.refreshFinish();
        // Example: page 1 returns a list, possibly empty, and page becomes 2. A null result leaves
        // it at 1, so the next pull-up asks for page 1 again.
        if (result != null)
            page++;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The old items are cleared only when the new result has items, so an empty or failed
        // refresh keeps the current list shown.
        if (isfresh) {
            isfresh = false;
            mListview.setHasMore(true);
            if (result != null && result.size() > 0) {
                adapter.infos.clear();
            }
        }
        if (result != null && result.size() > 0) {
            if (result != null) {
                // Runs for every non-empty page, after which the items are appended and the list
                // is redrawn.
                NotificationDataUtils.getInstance().setReplyRead();
                adapter.infos.addAll(result);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty result marks the list as having no more pages.
            mListview.setHasMore(false);
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // The adapter's loader is paused before the base page handles the pause, and resumed
            // or closed the same way in the two methods below.
            adapter.pauserLoader();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.resumeLoader();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        if (adapter != null) {
            adapter.closeLoader();
        }
        super.onClose();
    }

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back arrow uses this listener, and it routes to the activity's back
            // handling.
            if (v == ab_back) {
                XAlien.main.onBackPressed();
            }
        }
    };

}

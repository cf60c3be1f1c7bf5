/*
 * Shows the logged-in user's own posts in a list that supports both pull-down refresh and pull-up
 * paging, ten posts per page. Construction builds a progress dialog, records a usage count, builds
 * the view tree, wires the listeners and starts the first fetch. getMyThread runs the server
 * request on a background thread and passes the result through mHandler to setMyThread on the UI
 * thread. setMyThread appends the rows and advances mCount, or marks the list as having no more
 * data. Lifecycle hooks pause, resume and close the adapter's image loader.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyThread extends BasePage {
    /**
     * MP and WC hold the platform values of MATCH_PARENT (-1) and WRAP_CONTENT (-2), used for
     * every layout param below.
     */
    private static final int MP =-1;
    private static final int WC = -2;
    private PullupRefreshListview mListview;
    private RefreshableView mRefreView;
    private MyThreadAdapter mMyThreadAdapter;
    /**
     * One-based page number sent as "page". It goes up only when a non-empty page arrives and is
     * reset to 1 by pull-down refresh, so it always names the next page to request.
     */
    private int mCount = 1;
    /**
     * Created on the constructing thread, so results posted through it run on the UI thread, where
     * views may be touched.
     */
    private Handler mHandler = new Handler();
    private List<CircleInfo.MyThreadInfo> mInfos = null;
    private ProgressDialog mDialog;
    private ImageView back;
    /**
     * Set by pull-down refresh so the next result replaces the existing rows instead of being
     * appended to them.
     */
    private boolean mIsfresh = false;
    /**
     * Only the very first fetch shows the blocking progress dialog; later fetches rely on the
     * list's own refresh indicators.
     */
    private boolean mIsfirstloading = true;

    public MyThread(Context context) {
        super(context);
        initialize(context);
    }

    public MyThread(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MyThread(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The order matters: initListner attaches to the adapter, list, refresh view and back button
     * that initView creates. getMyThread comes last because its result touches those same views.
     */
    private void initialize(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");
        TongJi.add_using_count_id(R.integer.我的_我的发言);
        Log.i("lwjTag", "我的／我的发言");
        initView(context);
        initListner(context);
        getMyThread();
    }

    private void initView(Context context) {
        setBackgroundColor(0xffededed);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
        LinearLayout llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.VERTICAL);
        addView(llayout, rp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, WC);
        RelativeLayout acLayout = new RelativeLayout(context);
        acLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        llayout.addView(acLayout, lp);
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(WC, WC);
        rp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(0xff666666);
        title.setText("我的发言");
        acLayout.addView(title, rp1);
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(WC, WC);
        rp2.addRule(RelativeLayout.BELOW);
        back = new ImageView(context);
        back.setImageResource(R.drawable.framework_back_normal);
        acLayout.addView(back, rp2);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(MP, WC);
        // Weight 1 lets the refresh view take all the height left below the top bar.
        lp1.weight = 1;
        mRefreView = new RefreshableView(context);
        mRefreView.setOrientation(LinearLayout.VERTICAL);
        mRefreView.setLoadingBg(10);
        llayout.addView(mRefreView, lp1);
        mListview = new PullupRefreshListview(context);
        mListview.setCacheColorHint(Color.TRANSPARENT);
        mListview.setDividerHeight(0);
        mListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A fully transparent selector hides the pressed highlight on list rows.
        ColorDrawable c = new ColorDrawable();
        c.setAlpha(0);
        mListview.setSelector(c);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(MP, WC);
        mRefreView.addView(mListview,lp2);
        // The adapter starts empty; setMyThread later adds to and clears the adapter's own infos
        // list directly.
        mMyThreadAdapter = new MyThreadAdapter(context,new ArrayList<CircleInfo.MyThreadInfo>());
        mListview.setAdapter(mMyThreadAdapter);
    }

    private void getMyThread() {
        if (mIsfirstloading) {
            mIsfirstloading = false;
            if (mDialog != null) {
                mDialog.show();
            }
        }
        // The request runs on a new thread because network access must not block the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                List<CircleInfo.MyThreadInfo> infos = null;
                try {
                    // mCount is read when the worker runs. For example, page 3 with page_size 10
                    // asks for the third batch of ten posts.
                    postJson.put("page", mCount);
                    postJson.put("page_size", 10);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                    infos = ServiceUtils.getMyThread(postJson);
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed so the anonymous Runnable can capture the result.
                final List<CircleInfo.MyThreadInfo> result = infos;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setMyThread(result);
                    }

                });

            }
        }).start();
    }

    /**
     * Runs on the UI thread. Whatever the outcome, it first ends the pull-up indicator, re-enables
     * pull-down and dismisses the dialog.
     */
    private void setMyThread(List<CircleInfo.MyThreadInfo> result) {
        // 隐藏下拉刷新框
        mListview.refreshFinish();
        mRefreView.setRefreshEnabled(true);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Clearing happens only once the new result has arrived, so old rows stay visible while a
        // refresh is loading. setHasMore(true) re-enables paging after an earlier end of list.
        if (mIsfresh) {
            mIsfresh = false;
            mRefreView.finishRefresh(true);
            mListview.setHasMore(true);
            mMyThreadAdapter.infos.clear();
            mMyThreadAdapter.notifyDataSetChanged();
        }
        // For example, a first load of 10 items moves mCount from 1 to 2 and shows 10 rows. If the
        // next pull-up returns an empty list, hasMore becomes false and mCount stays at 2.
        if (result != null && result.size() > 0) {
            mCount++;
            mMyThreadAdapter.infos.addAll(result);
            mMyThreadAdapter.notifyDataSetChanged();
        } else {
            mListview.setHasMore(false);
        }

    }

    private void initListner(Context context) {
        mMyThreadAdapter.setOnclickMyThreadItemListner(new MyThreadAdapter.OnclickMyThreadItemListner() {

            @Override
            public void OnclicItem(CircleInfo.MyThreadInfo info) {
                // The post's page is loaded by numeric id and shown through the hosting context,
                // which must be an XAlien for the cast to succeed. The thread id is handed over
                // only after the page has been popped up.
                IPage page = PageLoader.loadPage(1280105, getContext());
                ((XAlien) getContext()).popupPage(page, true);
                // 把帖子ID传给新页面
                page.callMethod("getThreadID", info.follow_id, "");
            }
        });
        mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                // No page reset is needed here: mCount already points at the next page after the
                // last successful load.
                getMyThread();
                // 加载中禁用下拉刷新
                mRefreView.setRefreshEnabled(false);
                mListview.isLoadingMore();
            }
        });
        mRefreView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                // The page is reset before fetching so the first page is requested again; mIsfresh
                // then makes setMyThread discard the old rows.
                mCount = 1;
                mIsfresh = true;
                // 加载中禁用下拉刷新
                mRefreView.setRefreshEnabled(false);
                getMyThread();
            }

            @Override
            public void onDownHeight(int hight) {

            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Goes back through the static XAlien.main instance rather than through this
                // view's context.
                XAlien.main.onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        if (mMyThreadAdapter != null) {
            mMyThreadAdapter.pauseLoader();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mMyThreadAdapter != null) {
            mMyThreadAdapter.resumeLoader();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        if (mMyThreadAdapter != null) {
            mMyThreadAdapter.closeLoader();
        }
        // Drops any fetch result that has been posted but not yet delivered, so setMyThread does
        // not run after the page has closed.
        mHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}

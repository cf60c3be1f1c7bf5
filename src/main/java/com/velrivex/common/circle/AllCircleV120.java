/*
 * Shows circles grouped by tag as swipeable pages under a scrollable tab strip, with a back button
 * and a create-circle button. On construction it inflates the layout, starts a loading animation
 * and fetches every tag's circle list on a worker thread. The result is posted back to the main
 * thread, which builds one AllCirclePage per tag, then the tabs, then fills page 0. As the user
 * swipes, addLocalData fills a page on its first visit from the prefetched data and reopens closed
 * neighbours on later visits, while onPageSelected closes filled pages more than two positions
 * away. The mIsLoads flags, kept by index like mBasePages and the tag list, record which pages
 * have been filled.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllCircleV120 extends BasePage {
    /**
     * This is the same list object the adapter reads, so pages added here appear after
     * notifyDataSetChanged. Index i matches tab i and circleInfos entry i.
     */
    private List<AllCirclePage> mBasePages = new ArrayList<>();
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    private TabLayout mTabLayout;
    private CircleInfo.AllCirclePageInfo mAllCircleInfo;
    private AllCircleTabItemView mSelectBarItem;
    private static final int PAGE_SIZE = 10;
    private Handler mHandler = new Handler();
    /**
     * Copied from the server's can_create. Only 1 opens the create page, so while it stays 0
     * (before the data arrives or when the fetch fails) the create button shows a notice instead.
     */
    private int canCreate = 0;
    /**
     * Per-page flags: "0" until addLocalData first fills that page and "1" afterwards. They stay
     * "1" after a page is closed, which is how onPageSelected picks pages to close and
     * addLocalData takes the reopen path.
     */
    private String[] mIsLoads;
    private ImageView back;
    private LinearLayout create;
    private LinearLayout mAnmationLayout;
    private ImageView animView;
    private AnimationDrawable animationDrawable;

    public AllCircleV120(Context context) {
        super(context);
        initialize(context);
    }

    public AllCircleV120(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AllCircleV120(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        setBackgroundColor(0xfff0f0f0);
        initView(context);
        getAllTypeList();
        TranslateAnimation animation = Utils.doInAnimation();
        startAnimation(animation);
    }

    private void initView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.all_circle_page, null);
        addView(mLayout, params);
        back = (ImageView) mLayout.findViewById(R.id.back);
        back.setOnClickListener(mOnclickListener);
        create = (LinearLayout) mLayout.findViewById(R.id.create_layout);
        create.setOnClickListener(mOnclickListener);
        mViewPager = (ViewPager) mLayout.findViewById(R.id.all_circle_viewpager);
        mTabLayout = (TabLayout) mLayout.findViewById(R.id.circle_toolbar_tab);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setVisibility(INVISIBLE);
        mViewPagerAdapter = new MyViewPagerAdapter(mBasePages);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(mPagerChangeListener);

        mAnmationLayout = (LinearLayout) mLayout.findViewById(R.id.animation_layout);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animView = new ImageView(context);
        animView.setImageResource(R.drawable.anim_loading_more);
        // The cast holds only because anim_loading_more is an animation-list drawable. The
        // animation keeps running until the fetch result is handled on the main thread.
        animationDrawable = (AnimationDrawable) animView.getDrawable();
        mAnmationLayout.addView(animView, lParams);
        animView.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    private void getAllTypeList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("page_size", PAGE_SIZE);
                    // The network call runs off the main thread. If it or the sleep throws, the
                    // exception is only printed and mAllCircleInfo keeps whatever it held, so the
                    // posted update may find null.
                    mAllCircleInfo = ServiceUtils.getAllTagCircleListInfo(postJson);
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views may be touched only on the main thread, so the result is handed to the
                // Handler created with this page. The loading animation is hidden whether or not
                // data arrived.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                        animView.setVisibility(View.GONE);
                        mAnmationLayout.setVisibility(GONE);
                        if (mAllCircleInfo != null) {
                            canCreate = mAllCircleInfo.can_create;
                            // Pages must exist before initTab, because setupWithViewPager creates
                            // one tab per adapter page and getTabAt(i) there relies on those tabs.
                            initViewPageData(getContext(), mAllCircleInfo.circleInfos);
                            initTab(getContext(), mAllCircleInfo.circleInfos);
                        }
                    }
                });

            }
        }).start();
    }

    //初始化tab内容
    private void initTab(Context context, List<CircleInfo.NCirclePageInfo> mAllCircleInfos) {
        // Tab titles come from the custom views, since the adapter supplies no page titles. Tab 0
        // starts selected, so its view gets the highlight colour and is recorded for
        // onPageSelected to reset; the others take the tab layout's default text colours. With an
        // empty list the strip is shown but has no tabs.
        mTabLayout.setVisibility(VISIBLE);
        ColorStateList color = mTabLayout.getTabTextColors();
        if (mAllCircleInfos != null && mAllCircleInfos.size() > 0) {
            mTabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < mAllCircleInfos.size(); i++) {
                CircleInfo.NCirclePageInfo info = mAllCircleInfos.get(i);
                TabLayout.Tab item = mTabLayout.getTabAt(i);
                AllCircleTabItemView mBarItem = new AllCircleTabItemView(context);
                mBarItem.setText(info.tagName);
                if (i == 0) {
                    mSelectBarItem = mBarItem;
                    mBarItem.setContentTextColor(0xff809fd8);
                } else {
                    mBarItem.setContentTextColor(color);
                }
                item.setCustomView(mBarItem);
            }
        }
    }

    private void initViewPageData(Context context, List<CircleInfo.NCirclePageInfo> mAllCircleInfos) {
        if (mAllCircleInfos != null && mAllCircleInfos.size() > 0) {
            mIsLoads = new String[mAllCircleInfos.size()];
            for (int i = 0; i < mAllCircleInfos.size(); i++) {
                AllCirclePage page = new AllCirclePage(context);
                mIsLoads[i] = "0";
                mBasePages.add(page);
            }
            // Without this notify the ViewPager would keep its count of 0. Page 0 is then filled
            // directly here rather than through onPageSelected.
            mViewPagerAdapter.notifyDataSetChanged();
            addLocalData(0);
        }
    }

    /**
     * On the first visit to a position ("0"), it marks the position "1" and passes the tag's
     * point_num and prefetched infos to the page. It then calls loadCircleInfo with qtagId parsed
     * as an integer, or -1 when qtagId is null. Later visits reopen the page and its neighbours up
     * to two positions away, matching the window onPageSelected keeps open. Example with 6 pages:
     * position 4 (size - 2) reopens 3, 2 and 5; position 5 reopens 4 and 3.
     */
    private void addLocalData(int position) {
        if (mIsLoads != null && mIsLoads[position].equals("0")) {
            mIsLoads[position] = "1";
            if (mAllCircleInfo != null && mAllCircleInfo.circleInfos != null && mAllCircleInfo.circleInfos.size() > 0
                    && mAllCircleInfo.circleInfos.get(position) != null && mBasePages != null && mBasePages.size() > 0) {
                Log.i("lwj", "initData");
                if (mAllCircleInfo.circleInfos.get(position) != null){
                    mBasePages.get(position).setPointNum(mAllCircleInfo.circleInfos.get(position).point_num);
                    if (mAllCircleInfo.circleInfos.get(position).infos != null) {
                        mBasePages.get(position).setDataAndNotify(mAllCircleInfo.circleInfos.get(position).infos);
                    }
                }
                if (mAllCircleInfo.circleInfos.get(position).qtagId != null){
                    mBasePages.get(position).loadCircleInfo(Integer.valueOf(mAllCircleInfo.circleInfos.get(position).qtagId));
                }else {
                    mBasePages.get(position).loadCircleInfo(-1);
                }
            }
        } else {
            loadView(mBasePages.get(position));
            // For short lists the branches overlap. With 3 pages, position 1 takes the position ==
            // 1 branch and asks for 0, 2 and 3; loadView(int) drops 3.
            if (position == 0) {
                loadView(position + 1);
                loadView(position + 2);
            } else if (position == 1) {
                loadView(position - 1);
                loadView(position + 1);
                loadView(position + 2);
            } else if (position == mBasePages.size() - 2) {
                loadView(position - 1);
                loadView(position - 2);
                loadView(position + 1);
            } else if (position == (mBasePages.size() - 1)) {
                loadView(position - 1);
                loadView(position - 2);
            } else {
                loadView(position - 1);
                loadView(position - 2);
                loadView(position + 1);
                loadView(position + 2);
            }
        }
    }

    // Skips neighbour indexes that fall outside the page list
    private void loadView(int index) {
        if (index >= 0 && index < mBasePages.size()) {
            loadView(mBasePages.get(index));
        }
    }

    /**
     * Only closed pages are rebuilt through initListView. For a page that is still open, this call
     * does nothing.
     */
    private void loadView(AllCirclePage page) {
        if (page.getCloseState()) {
            page.initListView();
        }
    }

    private View.OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == back) {
                AppContext.back();
            } else if (v == create) {
                // Both branches act only when ViewOnClickAction.viewOnClick returns true for the
                // create-circle resource id. The permission from the server then chooses between
                // opening the create page as a popup and showing the notice.
                if (canCreate == 1){
                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_创建圈子)) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_ESTABLISHCIRCLE, getContext());
                        AppContext.popup(page, true);
                    }
                }else {
                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_创建圈子)) {
                        CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                        // The notice has an empty title, a message that no more circles can be
                        // created for now, and one confirm button that only dismisses it.
                        dialog.setText("", "暂时不能创建更多了，去其他圈子看看吧");
                        dialog.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    };

    private class MyViewPagerAdapter extends PagerAdapter {
        private List<AllCirclePage> mBasePageInfos = null;

        private MyViewPagerAdapter(List<AllCirclePage> datas) {
            mBasePageInfos = datas;
        }

        @Override
        public int getCount() {
            return mBasePageInfos == null ? 0 : mBasePageInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough to match view and key.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The page stays in the list with its state and is added again
            // by instantiateItem.
            container.removeView(mBasePageInfos.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mBasePageInfos.get(position));
            return mBasePageInfos.get(position);
        }
    }

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets the view recorded in initTab to the default tab colours before the new
            // position is handled.
            mSelectBarItem.setContentTextColor(mTabLayout.getTabTextColors());
            addLocalData(position);
            if (mBasePages != null){
                for (int i = 0; i < mBasePages.size(); i++){
                    Log.i("lwj","i---->" + i + "---position---------->" + position);
                    // Closes every filled page more than two positions away. For example,
                    // selecting 5 in a list of 9 closes filled pages 0, 1, 2 and 8, which
                    // addLocalData reopens when the user comes back near them.
                    if (i != position && i != (position -1) && i != (position -2) && i != (position + 1)
                            && i != (position + 2)){
                        if (mBasePages.get(i) != null && mIsLoads != null && mIsLoads[i].equals("1")){
                            mBasePages.get(i).closeView();
                            Log.i("lwj","closeView()");
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClose() {
        if (mBasePages != null && mBasePages.size() > 0){
            for (int i = 0; i < mBasePages.size(); i++){
                // Each page gets onClose before the handler is cleared and the base class closes.
                mBasePages.get(i).onClose();
            }
        }
        // Drops a fetch-result runnable already queued, so it does not touch views after the page
        // closes. A post made later by the still-running worker thread is not covered.
        mHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    @Override
    public boolean onBack() {
        setTag(true);
        return super.onBack();
    }

}

/*
 * Shows hot threads grouped by tag as a swipeable pager under a scrollable tab strip, with one
 * HotThreadPage per tag. Construction starts a worker thread that fetches the tag list for mQTagId
 * while a loading animation plays. The result is posted back through mHandler, which stops the
 * animation, builds the pages, then the tabs, and selects the page whose qtag_id matches mQTagId.
 * Each page's data is filled lazily the first time it is shown. containHotThreadInfos,
 * hotThreadPageList and mIsLoads share indices, so position i means the same tag in all three.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.common.circle.CircleInfo.ContainHotThreadInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllHotThreadPage extends BasePage {
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyViewPagerAdapter myViewPagerAdapter;
    private ImageView back;

    /**
     * Shared by reference with MyViewPagerAdapter, so adding pages here and then calling
     * notifyDataSetChanged is how the pager learns of them.
     */
    private List<HotThreadPage> hotThreadPageList = new ArrayList<>();

    /**
     * Created on the thread that builds the page, so runnables posted from the worker threads run
     * there and may touch views; onClose drops whatever is still queued.
     */
    private Handler mHandler = new Handler();

    private ImageView animView;
    private LinearLayout animationLayout;
    private AnimationDrawable animationDrawable;
    private List<ContainHotThreadInfo> containHotThreadInfos;

    /**
     * Set by the first lazy-load callback after it switches every page to its loading view, so
     * that switch happens once per instance.
     */
    private boolean isShow = false;
    /**
     * One entry per tag: "0" until addLocalData has been triggered for that index, then "1". It is
     * null until the tag list arrives, which makes addLocalData do nothing before that.
     */
    private String[] mIsLoads;

    private int mQTagId = 0;

    private static final int PAGE = 1;
    private static final int PAGE_SIZE = 10;
    private int pos = 0;

    public AllHotThreadPage(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public AllHotThreadPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public AllHotThreadPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private void init(final Context context) {
        setBackgroundColor(0xfff0f0f0);
        initView(context);
        getAllTypeList();
        TranslateAnimation animation = Utils.doInAnimation();
        startAnimation(animation);
    }

    private void initView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hot_thread_page, null);
        addView(mLayout, params);
        back = (ImageView) mLayout.findViewById(R.id.back);
        back.setOnClickListener(mOnclickListener);

        viewPager = (ViewPager) mLayout.findViewById(R.id.hot_thread_viewpager);
        tabLayout = (TabLayout) mLayout.findViewById(R.id.hot_thread_toolbar_tab);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Hidden until initTab has built tabs from a non-empty result, so a failed or empty fetch
        // never shows an empty strip.
        tabLayout.setVisibility(INVISIBLE);

        myViewPagerAdapter = new MyViewPagerAdapter(hotThreadPageList);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerChangeListener);

        animationLayout = (LinearLayout) mLayout.findViewById(R.id.animationLayout);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        animView = new ImageView(context);
        animView.setImageResource(R.drawable.anim_loading_more);
        animationDrawable = (AnimationDrawable) animView.getDrawable();
        animationLayout.addView(animView, lParams);
        animView.setVisibility(VISIBLE);
        // Runs until the fetch callback stops and hides it, whether or not the fetch succeeded.
        animationDrawable.start();
    }

    private OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == back) {
                AppContext.back();
            }
        }
    };

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Puts the tab highlighted at load time back to the normal tab text colour, then loads
            // the newly selected page if it has not been loaded yet.
            selectBarItem.setContentTextColor(tabLayout.getTabTextColors());
            addLocalData(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void getAllTypeList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    // The request fields, mQTagId included, are read only after this 200 ms pause.
                    Thread.sleep(200);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("qtag", mQTagId);
                    postJson.put("page_size", PAGE_SIZE);
                    postJson.put("page", PAGE);
                    containHotThreadInfos = ServiceUtils.getHotThreadPageTagList(postJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                        animView.setVisibility(GONE);
                        animationLayout.setVisibility(GONE);

                        if (containHotThreadInfos != null) {
                            // Pages are built before the tabs because setupWithViewPager creates
                            // one tab per adapter item, which initTab then fetches with
                            // getTabAt(i). setCurrentItem reports a selection only when pos
                            // differs from the current item.
                            pos = getPosition(mQTagId, containHotThreadInfos);
                            initViewPageData(getContext(), containHotThreadInfos, pos);
                            initTab(getContext(), containHotThreadInfos, pos);
                            viewPager.setCurrentItem(pos);
                        }
                    }
                });
            }
        }).start();
    }


    private AllCircleTabItemView selectBarItem;

    /**
     * Attaches the strip to the pager, which creates one tab per page, then gives each tab an
     * AllCircleTabItemView with the tag name. The tab at positon gets colour 0xff809fd8 and the
     * rest the layout's normal tab colours.
     */
    private void initTab(Context context, List<ContainHotThreadInfo> mAllCircleInfos, int positon) {
        ColorStateList color = tabLayout.getTabTextColors();
        if (mAllCircleInfos != null && mAllCircleInfos.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < mAllCircleInfos.size(); i++) {
                ContainHotThreadInfo info = mAllCircleInfos.get(i);
                final TabLayout.Tab item = tabLayout.getTabAt(i);
                AllCircleTabItemView mBarItem = new AllCircleTabItemView(context);
                mBarItem.setText(info.tag_name);
                if (i == positon) {
                    selectBarItem = mBarItem;
                    mBarItem.setContentTextColor(0xff809fd8);
                } else {
                    mBarItem.setContentTextColor(color);
                }
                item.setCustomView(mBarItem);
            }
            tabLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Creates one HotThreadPage per tag with its loading indicator hidden and marks every index
     * unloaded. It loads the starting position directly, because setCurrentItem(0) on a pager
     * already at 0 does not report a selection.
     */
    private void initViewPageData(Context context, List<ContainHotThreadInfo> mAllCircleInfos, int position) {
        if (mAllCircleInfos != null && mAllCircleInfos.size() > 0) {
            mIsLoads = new String[mAllCircleInfos.size()];

            for (int i = 0; i < mAllCircleInfos.size(); i++) {
                HotThreadPage page = new HotThreadPage(context);
                page.mListView.hideLoding(true);
                mIsLoads[i] = "0";
                hotThreadPageList.add(page);
            }
            myViewPagerAdapter.notifyDataSetChanged();
            addLocalData(position);
        }
    }

    /**
     * Runs at most once per index, since the flag flips to "1" before the async work starts and
     * later reselection does nothing. position must be below the tag count. After a 200 ms pause
     * on a worker thread, the rest runs on the main thread.
     */
    private void addLocalData(final int position) {
        if (mIsLoads != null && mIsLoads[position].equals("0")) {
            mIsLoads[position] = "1";
            if (containHotThreadInfos != null && containHotThreadInfos.size() > 0) {
                if (containHotThreadInfos.get(position) != null) {
                    if (hotThreadPageList != null && hotThreadPageList.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isShow) {
                                            for (int i = 0; i < hotThreadPageList.size(); i++) {
                                                hotThreadPageList.get(i).mListView.hideLoding(false);
                                                hotThreadPageList.get(i).mListView.showLoadingView();
                                                isShow = true;
                                            }
                                        }
                                        // Only the preselected page is affected: if it is still on
                                        // page 1 it moves to 2. With pos 3, loading index 3 bumps
                                        // its counter, while loading index 1 does not.
                                        if (pos == position && hotThreadPageList.get(position).page == 1) {
                                            hotThreadPageList.get(position).page = 2;
                                        }

                                        // Hot threads that came with the tag list are shown
                                        // directly, after the page's point number is cleared.
                                        if (containHotThreadInfos.get(position).hotInfos != null) {
                                            hotThreadPageList.get(position).setPointNum(null);
                                            hotThreadPageList.get(position).setDataAndNotify(containHotThreadInfos.get(position).hotInfos);
                                        }
                                        // qtag_id is parsed with Integer.valueOf, so a non-numeric
                                        // id throws NumberFormatException on the main thread; a
                                        // missing id loads with -1.
                                        if (containHotThreadInfos.get(position).qtag_id != null) {
                                            hotThreadPageList.get(position).loadCircleInfo(Integer.valueOf(containHotThreadInfos.get(position).qtag_id));
                                        } else {
                                            hotThreadPageList.get(position).loadCircleInfo(-1);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Compares each qtag_id with mQTagId. The last match wins, and 0 is returned when nothing
     * matches. A null qtag_id is skipped; a non-numeric one throws NumberFormatException.
     */
    private int getPosition(int id, List<ContainHotThreadInfo> containHotThreadInfoList) {
        int i = 0;
        int position = 0;
        for (ContainHotThreadInfo info : containHotThreadInfoList) {
            if (info.qtag_id != null && Integer.parseInt(info.qtag_id) == mQTagId) {
                position = i;
            }
            i++;
        }
        return position;
    }

    /**
     * Stores the tag to preselect. The worker reads mQTagId after its pause to build the request,
     * and getPosition reads it again when the result arrives.
     */
    public void getHotThreadId(int id) {
        this.mQTagId = id;
    }


    private List<ContainHotThreadInfo> selectSort(List<ContainHotThreadInfo> infos) {
        List<ContainHotThreadInfo> mInfos = new ArrayList<>();
        String[] choiceStr = Utils.splitStr(Configure.getChoicenessList());
        if (infos != null && infos.size() > 0) {
            for (int i = infos.size() - 1, j = 0; i >= 0; i--) {
                for (ContainHotThreadInfo info : infos) {
                    if (j < choiceStr.length && info.tag_name.equals(choiceStr[j])) {
                        mInfos.add(info);
                        infos.remove(info);
                        ++j;
                        break;
                    }
                }
            }
        }
        return mInfos;
    }

    @Override
    public void onClose() {
        // Every page is closed first, then callbacks still queued on mHandler, such as a pending
        // fetch result or lazy load, are removed.
        if (hotThreadPageList != null && hotThreadPageList.size() > 0) {
            for (int i = 0; i < hotThreadPageList.size(); i++) {
                hotThreadPageList.get(i).onClose();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    @Override
    public boolean onBack() {
        setTag(true);
        return super.onBack();
    }

    /**
     * The pages are the page views themselves: instantiateItem adds the HotThreadPage and returns
     * it as the key, so isViewFromObject is an identity check. destroyItem detaches the same page
     * by index, and pages are reattached later rather than recreated.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private List<HotThreadPage> mBasePageInfos = null;

        private MyViewPagerAdapter(List<HotThreadPage> datas) {
            mBasePageInfos = datas;
        }

        @Override
        public int getCount() {
            return mBasePageInfos == null ? 0 : mBasePageInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mBasePageInfos.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mBasePageInfos.get(position));
            return mBasePageInfos.get(position);
        }
    }
}

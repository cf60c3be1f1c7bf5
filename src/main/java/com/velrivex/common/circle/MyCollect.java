/*
 * Shows a "my collections" screen: a CustomViewPager with two pages, two tab labels that switch
 * between them, and a back button. Both pages are CollectThread instances, created in order and
 * held in mBasepages. CollectViewPagerAdaper uses that list directly, adding and removing the page
 * views inside the pager. One shared click listener maps the first tab to page 0, the second to
 * page 1, and the back button to AppContext.back().
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MyCollect extends BasePage {
    private CustomViewPager mViewPager;
    private TextView mThreadTV;
    private TextView mActivityTV;
    private ImageView mBack;
    /**
     * List order sets the page index: entry 0 is the thread tab's page and entry 1 is the activity
     * tab's page.
     */
    private List<BasePage> mBasepages = new ArrayList<BasePage>();
    private CollectViewPagerAdaper mViewPagerAdapter;
    public MyCollect(Context context) {
        super(context);
        initialize(context);
    }

    public MyCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MyCollect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_mycollect_layout, null);
        addView(contentView, layoutParams);
        mViewPager = (CustomViewPager) contentView.findViewById(R.id.collect_viewpager);
        mThreadTV = (TextView) contentView.findViewById(R.id.thread);
        mActivityTV = (TextView) contentView.findViewById(R.id.activity);
        mBack = (ImageView) contentView.findViewById(R.id.back);
        mThreadTV.setOnClickListener(mOnclickListener);
        mActivityTV.setOnClickListener(mOnclickListener);
        mBack.setOnClickListener(mOnclickListener);
        // Pages must be added before the adapter is created, since the adapter reads this list for
        // its count and its views.
        addBasePage(context);
        mViewPagerAdapter = new CollectViewPagerAdaper(mBasepages);
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    /*** 添加ViewPager分页 */
    private void addBasePage(Context context) {
        // Both tabs currently use a CollectThread page, each its own instance so each can have its
        // own parent.
        CollectThread threpage = new CollectThread(context);
        mBasepages.add(threpage);
        CollectThread threpage1 = new CollectThread(context);
        mBasepages.add(threpage1);
    }

    /**
     * viewpager 改变的监听
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * 点击的事件 监听Button Click遇到的View
     */
    private OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The indices 0 and 1 match the order pages were added in addBasePage.
            if (v == mThreadTV) {
                    mViewPager.setCurrentItem(0);
            } else if (v == mActivityTV) {
                    mViewPager.setCurrentItem(1);
            } else if (v == mBack) {
                // The back button leaves the page through AppContext instead of changing the
                // pager.
                AppContext.back();
            }
        }
    };

    /**
     * 我的收藏 ViewPager Adaper
     */
    private class CollectViewPagerAdaper extends PagerAdapter {
        private List<BasePage> mDatas = null;

        public CollectViewPagerAdaper(List<BasePage> mInfos) {
            mDatas = mInfos;
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, so the check is a plain identity comparison.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view when the pager drops it; the BasePage itself stays in mDatas
            // and can be added again later.
            container.removeView(mDatas.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored page view to the pager and returns that same view as the key that
            // isViewFromObject later matches.
            container.addView(mDatas.get(position));
            return mDatas.get(position);
        }
    }
}

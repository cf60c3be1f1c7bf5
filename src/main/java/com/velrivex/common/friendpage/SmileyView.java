/*
 * Hosts a pager of SmileyViewItem pages above a SmileyBottomBar, keeping the bar's highlighted
 * icon in step with the selected page. setData builds one page per SmileyInfos entry. Each page's
 * emoji grid is filled lazily when the pager selects it, and the entry's hasData flag records
 * which pages are already filled. Picks and delete taps from any page are funnelled to the single
 * listener set through setOnItemChooseListener. The adapter wraps the same mPagerViews list that
 * initData appends to, so it must be notified after each change.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class SmileyView extends FrameLayout {
    
    private LayoutInflater mInflater;
    private SmileyBottomBar mSmileyBottomBar;
    private ChildViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private PageDataInfo.SmileyInfo mSmileyInfo;
    private PageDataInfo.SmileyInfo mDatas = new PageDataInfo.SmileyInfo();
    private List<View> mPagerViews = new ArrayList<>();
    
    
    private OnSmileyItemChooseListener listener;

    public SmileyView(Context context) {
        this(context, null);
    }
    
    public SmileyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SmileyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * A null info is ignored. Otherwise the pages are built before the bottom bar gets the same
     * data. Calling it again appends more pages, since mPagerViews is never cleared.
     */
    public void setData(PageDataInfo.SmileyInfo info, ListViewImgLoader dnImg) {
    	if (info != null) {
    		mDatas = info;
    		initData(info);
    		mSmileyBottomBar.setData(info, dnImg);
    	}
    }
    
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_smiley, null);
        addView(view);
        mSmileyBottomBar = (SmileyBottomBar) view.findViewById(R.id.smiley_bottom_bar);
        mViewPager = (ChildViewPager) view.findViewById(R.id.viewpager_smiley_view);
        mPagerAdapter = new ViewPagerAdapter(mPagerViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Selecting page 3 loads SmileyInfos entry 3 into pager view 3 if it is not filled
                // yet, then highlights bar icon 3. Pager position and entry index must therefore
                // match one to one.
                loadData(mSmileyInfo, position);
                mSmileyBottomBar.setItemSelect(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        mSmileyBottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            
            @Override
            public void onImageClick(View v, int position) {
                // Tapping bar icon n jumps straight to page n; onPageSelected then loads that page
                // and re-highlights the icon.
                mViewPager.setCurrentItem(position);
            }
        });
    }
    
    private void initData(PageDataInfo.SmileyInfo info) {
        if (info != null) {
            // Kept so onPageSelected can pass the same info to loadData later.
            mSmileyInfo = info;
            
            int size = info.SmileyInfos.size();
            for (int i = 0; i < size; i++) {
            	SmileyViewItem item = new SmileyViewItem(getContext());
                item.setData(info.SmileyInfos.get(0).localSmileyDatas);
                info.SmileyInfos.get(0).hasData = true;
               
                mPagerViews.add(item);
                // The wrapper reads the listener field when an event fires, so
                // setOnItemChooseListener works whether it is called before or after setData.
                item.setOnItemChooseListener(new OnSmileyItemChooseListener() {
					
					@Override
					public void onItemChoose(EmojiInfo info) {
						if (listener != null) {
							listener.onItemChoose(info);
						}
					}

					@Override
					public void onClickDel() {
						if (listener != null) {
							listener.onClickDel();
						}
					}
				});
            }
            
            // The adapter holds mPagerViews itself, so the pages appended above only reach the
            // pager after this notification.
            mPagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The hasData flag stops a page from loading twice, because SmileyViewItem.setData adds a
     * fresh SmileyPage on every call. An index at or past the entry count is ignored, and
     * mPagerViews must already hold a view for each entry index.
     */
    public void loadData(PageDataInfo.SmileyInfo info, int index) {
        if (info.SmileyInfos.size() > index) {
            if (!info.SmileyInfos.get(index).hasData) {
                info.SmileyInfos.get(index).hasData = true;
                SmileyViewItem item = (SmileyViewItem) mPagerViews.get(index);
                item.setData(info.SmileyInfos.get(index).localSmileyDatas);
            }
            mPagerAdapter.notifyDataSetChanged();
        }
    }
    
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> lists;
        
        public ViewPagerAdapter(List<View> view) {
            lists = view;
        }
        
        @Override
        public int getCount() {
            return lists != null ? lists.size() : 0;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches only its
            // own key object.
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(lists.get(position));
            return lists.get(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in mPagerViews with its loaded grid, so
            // instantiateItem re-adds the same instance later.
            container.removeView((View) object);
        }
    }
    
    public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
        this.listener = l;
    }
}

/*
 * Emoji picker whose pager starts with one EmojiSmileyPage followed by SmileyViewPagerItem pages,
 * with a SmileyBottomBar and a two-dot indicator kept in step with it. setData builds one pager
 * page per SmileyInfos entry, hands the data to the bar and starts with the dots hidden. Pages
 * after the first get their emoji lazily from loadData when selected, and they share one
 * SmileyImageBuilder whose cache clearCache empties. Bar and pager number things differently: bar
 * icon n maps to page 2n − 1, and page p maps back to icon (p + 1) / 2, so each icon after the
 * first covers two pages, which the dots tell apart. Picks from the first page go to
 * emojilistener; picks from the others go to listener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class SmileyView1 extends FrameLayout {
    
    private LayoutInflater mInflater;
    private SmileyBottomBar mSmileyBottomBar;
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private PageDataInfo.SmileyInfo mSmileyInfo;
    private PageDataInfo.SmileyInfo mDatas = new PageDataInfo.SmileyInfo();
    private PageDataInfo.SmileyInfo mDataPages = new PageDataInfo.SmileyInfo();
    private SmileyViewPagerItem mViewItem;
    private List<View> mPagerViews = new ArrayList<>();
    private OnSmileyItemChooseListener listener;
    private OnSmileyItemChooseListener emojilistener;

    private int rowCount = 4;
    private int lineCount = 2;
    /**
     * rowCount 4 times lineCount 2 gives 8.
     */
    private int pageSize = rowCount * lineCount ;     // 每页表情数
    private List<EmojiInfo> localSmileyDatas = new ArrayList<EmojiInfo>();
    private SmileyImageBuilder mBuilder;
    private LinearLayout mDotsLayout;

    public SmileyView1(Context context) {
        this(context, null);
    }
    
    public SmileyView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SmileyView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * A null info is ignored.
     */
    public void setData(PageDataInfo.SmileyInfo info, ListViewImgLoader dnImg) {
    	if (info != null) {
    		mDatas = info;
    		// localSmileyDatas gets one empty EmojiInfo first, then every entry's emoji in order.
    		// It is never cleared, so it keeps growing across repeated calls.
    		EmojiInfo emoji = new EmojiInfo();
    		localSmileyDatas.add(emoji);
    		for (int i = 0; i < info.SmileyInfos.size(); i++) {
    			localSmileyDatas.addAll(info.SmileyInfos.get(i).localSmileyDatas);
    		}
    		// One pager page per SmileyInfos entry, so page index p lines up with entry p for
    		// loadData.
    		addPagerItem(info.SmileyInfos.size());
    		mSmileyBottomBar.setData(info, dnImg);
    		// Draws the dots for page 1 but then hides them, because the pager opens on page 0,
    		// where onPageSelected also keeps the dots hidden.
    		changedDots(1);
    		mDotsLayout.setVisibility(View.GONE);
    	}
    }

    
    private void init(Context context) {
    	// One builder serves every lazily loaded page, so their images share one cache that
    	// clearCache can empty.
    	mBuilder = new SmileyImageBuilder(context);
        setBackgroundColor(0xfffaf9f6);
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_smiley1, null);
        addView(view);
        mSmileyBottomBar = (SmileyBottomBar) view.findViewById(R.id.smiley_bottom_bar1);
        mDotsLayout = (LinearLayout)view.findViewById(R.id.layout_smiley_dots);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_smiley_view1);
        mPagerAdapter = new ViewPagerAdapter(mPagerViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(myOnPageChangeListener);
        mSmileyBottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            
            @Override
            public void onImageClick(View v, int position) {
               // Bar icon 2 jumps to page 3; onPageSelected maps 3 back to (3 + 1) / 2 = 2,
               // keeping the same icon highlighted.
               mViewPager.setCurrentItem(position * 2 - 1);
            }
        });
    }
    
    private void initData(PageDataInfo.SmileyInfo info) {
        if (info != null) {
        	info.SmileyInfos.get(0).hasData = true;
        	SmileyViewPagerItem item = (SmileyViewPagerItem) mPagerViews.get(0);
        	item.setData(info.SmileyInfos.get(0).localSmileyDatas, mBuilder);
        	mPagerAdapter.notifyDataSetChanged();
        }
    }
    
    public void loadData(PageDataInfo.SmileyInfo info, int index) {
        // A missing list or an index past the last entry is ignored entirely, including the
        // adapter refresh.
        if (info.SmileyInfos != null && info.SmileyInfos.size() > index) {
            // Page 0 is an EmojiSmileyPage, not a SmileyViewPagerItem, so the index > 0 test keeps
            // the cast below away from it. The hasData flag makes each later page load only once.
            if (index > 0 && !info.SmileyInfos.get(index).hasData) {
                info.SmileyInfos.get(index).hasData = true;
                SmileyViewPagerItem item = (SmileyViewPagerItem) mPagerViews.get(index);
                item.setData(info.SmileyInfos.get(index).localSmileyDatas,mBuilder);
            }
            mPagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds the EmojiSmileyPage at index 0 and an empty SmileyViewPagerItem for each other index,
     * which loadData fills later. A size of 0 adds no pages.
     */
    private void addPagerItem(int size) {
    	for (int i = 0; i < size; i++) {
    		if (i == 0) {
    			EmojiSmileyPage emoji = new EmojiSmileyPage(getContext());
            	mPagerViews.add(emoji);
                // Reads emojilistener when an event fires, so setOnEmojiChooseListener may be
                // called before or after setData.
                emoji.setOnItemChooseListener(new OnSmileyItemChooseListener() {
					
					@Override
					public void onItemChoose(EmojiInfo info) {
						if (emojilistener != null) {
							emojilistener.onItemChoose(info);
						}
					}
					
					@Override
					public void onClickDel() {
						if (emojilistener != null) {
							emojilistener.onClickDel();
						}
					}
				});
            }else {
                SmileyViewPagerItem item = new SmileyViewPagerItem(getContext());
                // Pages after the first report to listener instead, set through
                // setOnItemChooseListener.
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
                mPagerViews.add(item);
            }
		}
    	
    	mPagerAdapter.notifyDataSetChanged();
    }
    
    /**
     * Redraws both dots from scratch. An odd page lights dot 1 and an even page lights dot 2, so
     * page 3 gives id 1 and page 4 gives id 2; these are the two pages that share bar icon 2.
     */
    private void changedDots(int page) {
        if (mDotsLayout != null) {
            mDotsLayout.removeAllViews();
        }else {
			return;
		}
        
        int id = 0;
        if (page % 2 == 0) {
        	id = 2;
		}else {
			id = 1;
		}
        for (int i = 0; i < 2; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(20), LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView showCurrent = new ImageView(getContext());
			// Ids 1 and 2 are the values compared with id just below.
			showCurrent.setId(i+1);
			if ((i + 1) == id) {
				showCurrent.setImageResource(R.drawable.indicate_1);
			}else {
				showCurrent.setImageResource(R.drawable.indicate_2);
			}
			mDotsLayout.addView(showCurrent, params);
		}
   }
    
    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // Uses mDatas, the info stored by setData, to fill the newly selected page.
            loadData(mDatas, position);
            // Page 0 is the emoji page, so it shows icon 0 and no dots. Later pages show the dots
            // and map to icon (position + 1) / 2; for example, page 2 maps to icon 1.
            if (position == 0) {
				mSmileyBottomBar.setItemSelect(0);
				mDotsLayout.setVisibility(View.GONE);
			}else {
				mDotsLayout.setVisibility(View.VISIBLE);
				mSmileyBottomBar.setItemSelect((position + 1) / 2);
				changedDots(position);
			}
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        
        @Override
        public void onPageScrollStateChanged(int state) {}
    };
    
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
            // Detaches only. The view, and any grid loadData gave it, stays in mPagerViews to be
            // re-added later.
            container.removeView((View) object);
        }
    }
    
    /**
     * 清空表情缓存
     */
    public void clearCache() {
        // Empties the cache of the builder shared by every SmileyViewPagerItem that loadData has
        // filled.
        if (mBuilder != null) {
            mBuilder.clearCache();
        }
    }
    
    public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
        this.listener = l;
    }
    
    public void setOnEmojiChooseListener(OnSmileyItemChooseListener l) {
    	this.emojilistener = l;
    }
}

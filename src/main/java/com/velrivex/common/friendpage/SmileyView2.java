/*
 * A white smiley picker: a horizontal pager whose pages each show one batch of smileys, a bottom
 * bar of categories, and a row of two indicator dots. Data passed to setSmileyData is appended to
 * pageList, which is the list the adapter reads, and the same data goes to the bar. The bar and
 * the pager are linked by a two-pages-per-category rule. Tapping bar entry n scrolls to page 2n,
 * and landing on page p selects bar entry p / 2 for pages 0 to 11. Smiley picks and delete taps
 * pass from a page view to the adapter's listener, then to the listener set on this view.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.recyclerviewpager.RecyclerViewPager;
import cn.garmevio.resource.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import com.velrivex.utils.Utils;

/**
 * 表情选择面板的新布局
 */
public class SmileyView2 extends FrameLayout {
    private LinearLayout dotsLayout; // 指示dots
    private SmileyBottomBar bottomBar;
    private RecyclerViewPager viewPager;
    private SmileyPagerAdapter pagerAdapter;

    private LayoutInflater inflater;
    private SmileyImageBuilder itemHelper;
    private OnSmileyItemChooseListener itemChooseListener;

    private int columns = 4; // 列数

    private int rows = 2; // 行数

    private int itemsPerPage = rows * columns;// 每页item数量

    private PageDataInfo.SmileyInfo smileyData = new PageDataInfo.SmileyInfo();
    private PageDataInfo.SmileyInfo selectedData = new PageDataInfo.SmileyInfo();
    /**
     * Shared by reference with pagerAdapter, which is built over this same list, so adding to it
     * and then notifying the adapter is how pages appear.
     */
    private List<PageDataInfo.SmileyDatas> pageList = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private SmileyViewPagerItem pageItem;

    public SmileyView2(Context context) {
        this(context, null);
    }

    public SmileyView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the child views, adapter and listeners exist before any
        // setter can be called.
        initView(context);
    }


    /**
     * 设置Smiley数据
     */
    public void setSmileyData(PageDataInfo.SmileyInfo data, ListViewImgLoader imageCache) {
        if (null != data) {
            smileyData = data;
            // Appends rather than replaces, so each call with non-null data adds its pages after
            // those already held; a null argument changes nothing.
            pageList.addAll(smileyData.SmileyInfos);
            pagerAdapter.notifyDataSetChanged();
            bottomBar.setData(smileyData, imageCache);
            // Index 1 is odd, which lights the first dot, matching page 0.
            updateIndicator(1);
        }
    }


    private void initView(Context context) {
        itemHelper = new SmileyImageBuilder(context);
        setBackgroundColor(Color.WHITE);
        inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the layout root's own layout attributes are not applied;
        // addView gives it FrameLayout's default parameters.
        View view = inflater.inflate(ResourceIds.Layout2.view_smiley2, null);
        addView(view);
        bottomBar = (SmileyBottomBar) view.findViewById(ResourceIds.Id.smiley_bottom_bar1);
        dotsLayout = (LinearLayout) view.findViewById(ResourceIds.Id.layout_smiley_dots);
        viewPager = (RecyclerViewPager) view.findViewById(ResourceIds.Id.viewpager_smiley_view2);
        // The adapter keeps this pageList reference rather than a copy, and shares itemHelper with
        // refresh().
        pagerAdapter = new SmileyPagerAdapter(context, pageList, itemHelper);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(linearLayoutManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangedListener(pageChangeListener);


        bottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int index) {
                // Each bar entry covers two pages, so tapping entry 2 jumps to page 4, the first
                // page of that category.
                viewPager.scrollToPosition(2 * index);
            }
        });

        // Wraps the outer listener instead of handing it over, so setOnItemChooseListener can be
        // called at any time; the null check runs when the click arrives.
        pagerAdapter.setItemChooseListener(new OnSmileyItemChooseListener() {
            @Override
            public void onItemChoose(EmojiInfo smiley) {
                if (null != itemChooseListener) {
                    itemChooseListener.onItemChoose(smiley);
                }
            }

            @Override
            public void onClickDel() {
                if (null != itemChooseListener) {
                    itemChooseListener.onClickDel();
                }
            }
        });
    }

    /**
     * Pages are paired per bar entry: page p selects entry p / 2, so page 7 selects entry 3. Pages
     * past 11 leave the bar's selection unchanged, while the dots still update.
     */
    private RecyclerViewPager.OnPageChangedListener pageChangeListener = new RecyclerViewPager.OnPageChangedListener() {
        @Override
        public void OnPageChanged(int oldPosition, int newPosition) {
            updateIndicator(newPosition + 1);
            if (newPosition == 0 || newPosition == 1) {
                bottomBar.setItemSelect(0);
            } else if (newPosition == 2 || newPosition == 3) {
                bottomBar.setItemSelect(1);
            } else if (newPosition == 4 || newPosition == 5) {
                bottomBar.setItemSelect(2);
            } else if (newPosition == 6 || newPosition == 7) {
                bottomBar.setItemSelect(3);
            } else if (newPosition == 8 || newPosition == 9) {
                bottomBar.setItemSelect(4);
            } else if (newPosition == 10 || newPosition == 11) {
                bottomBar.setItemSelect(5);
            }
        }
    };


    /**
     * 更新下面的dot
     */
    private void updateIndicator(int index) {
        if (null != dotsLayout ) {
            // The dots are rebuilt from scratch on every call, so the row always holds exactly
            // two.
            dotsLayout.removeAllViews();
            // 当前显示的页数
            int onlyIndex = index % 2 == 0 ? 2 : 1;
            for (int i = 0; i < 2; i++) {
                ImageView image;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel(30), LinearLayout.LayoutParams.WRAP_CONTENT);
                image = new ImageView(getContext());
                // Ids 1 and 2 equal the dot numbers compared against onlyIndex just below.
                image.setId(i + 1);
                if (i + 1 == onlyIndex) {
                    image.setImageResource(ResourceIds.Drawable2.indicate_1);
                } else {
                    image.setImageResource(ResourceIds.Drawable2.indicate_2);
                }
                dotsLayout.addView(image, layoutParams);
            }
        }
    }

    public void refresh() {
        // Clears the image cache of the builder that the adapter also uses; pages already drawn
        // are not rebound here.
        if (null != itemHelper) {
            itemHelper.clearCache();
        }
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener onItemChooseListener) {
        this.itemChooseListener = onItemChooseListener;
    }



    /**
     * One item per entry of the shared page list, and every item view is a SmileyViewPagerItem.
     */
    class SmileyPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class SmileyPageHolder extends RecyclerView.ViewHolder {
            public SmileyViewPagerItem pagerItem;

            public SmileyPageHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder only ever creates SmileyViewPagerItem
                // views.
                pagerItem = (SmileyViewPagerItem) itemView;
            }
        }

        private Context context;
        private List<PageDataInfo.SmileyDatas> smileys;
        private SmileyImageBuilder itemHelper;
        OnSmileyItemChooseListener itemChooseListener;

        public SmileyPagerAdapter(Context context, List<PageDataInfo.SmileyDatas> smileys, SmileyImageBuilder itemHelper) {
            this.context = context;
            this.smileys = smileys;
            this.itemHelper = itemHelper;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SmileyViewPagerItem pagerItem = new SmileyViewPagerItem(context);
            return new SmileyPageHolder(pagerItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SmileyPageHolder) {
                SmileyViewPagerItem pagerItem = ((SmileyPageHolder) holder).pagerItem;
                // Each page shows the localSmileyDatas of its own entry, and every page gets the
                // same itemHelper.
                pagerItem.setSmileys(smileys.get(position).localSmileyDatas, itemHelper);
                // A fresh listener is attached on every bind; it reads the adapter's
                // itemChooseListener when a click arrives, so a listener set after binding still
                // receives events.
                pagerItem.setOnItemChooseListener(new OnSmileyItemChooseListener() {
                    @Override
                    public void onItemChoose(EmojiInfo smiley) {
                        if (itemChooseListener != null) {
                            itemChooseListener.onItemChoose(smiley);
                        }
                    }

                    @Override
                    public void onClickDel() {
                        if (itemChooseListener != null) {
                            itemChooseListener.onClickDel();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return smileys.size();
        }

        public void setItemChooseListener(OnSmileyItemChooseListener itemChooseListener) {
            this.itemChooseListener = itemChooseListener;
        }
    }

}

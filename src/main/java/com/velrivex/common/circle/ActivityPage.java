/*
 * Lists the activities of one circle (quanId) in a vertical RecyclerView, fetching pages of
 * ApiModels.ActivityInfo from NetworkApi.getActivityList on a worker thread and applying them on
 * the handler's thread. dataList is handed to ActivityListAdapter as its items, so the page and
 * the adapter share one list. Fetches start from load-more, from refreshActivityPage(true), or
 * from pullDownRefresh, which first resets to page 1. After each non-empty result an optional
 * OnFinishRefreshListener gets the total item count. The adapter binds rows, loads avatar and
 * cover images, and opens the activity or user page on click.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.resource.ResourceIds;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.Configure;

/**
 * 圈子页--活动
 */

public class ActivityPage extends BasePage {
    /**
     * Bound to the Looper of the thread that builds the page; results are applied there.
     */
    private Handler handler = new Handler();
    private int page = 1;
    /**
     * A page shorter than 20 entries ends paging.
     */
    private int pageSize = 20;

    private static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ActivityListAdapter adapter;
    private boolean firstPage = true;
    /**
     * Set by isPullDownRefresh. refreshActivityPage(false) fetches only while it is true and
     * clears it first.
     */
    private boolean pullDown = false;
    private LoadMoreRecyclerView recyclerView;

    private int quanId;//圈子id
    /**
     * Becomes adapter.items in initView, so both names refer to the same list.
     */
    private List<ApiModels.ActivityInfo> dataList = new ArrayList<>();

    private PullRefreshLayout refreshLayout = null;
    private CustomLayoutManager layoutManager;
    private OnFinishRefreshListener finishListener;

    public ActivityPage(Context context) {
        super(context);
        init(context);
    }

    public ActivityPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initView(context);
        initListeners(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        //------圈子列表区域-----

        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setIsNormalPro(false);
        recyclerView.setFocusable(false);
        // With no item animator, inserted and reloaded rows appear without animation.
        recyclerView.setItemAnimator(null);

        // A CustomLayoutManager lets setRecycleViewScrollable stop vertical scrolling.
        layoutManager = new CustomLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ActivityListAdapter(context, dataList);
        setAdapter(adapter);
        addView(recyclerView, rlp);

    }

    private void initListeners(Context context) {
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each trigger starts a new request. Pull-down is disabled until the request
                // completes.
                getActivityInfo();
                refreshLayout.setNotPullDownRefresh(true);
                recyclerView.showLoadMore();
            }
        });
    }

    public void setAdapter(ActivityListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public ActivityListAdapter getAdapter() {
        return adapter;
    }

    public LoadMoreRecyclerView getRecyleView() {
        return recyclerView;
    }

    /**
     * true fetches the current page number without resetting anything; for example, after two
     * loads page is 3, so page 3 is requested. false resets to page 1 and reloads, but only when a
     * pull-down was flagged.
     */
    public void refreshActivityPage(Boolean refreshAll) {
        if (refreshAll == true) {
            firstPage = false;
            getActivityInfo();
        } else {
            if (pullDown) {
                page = 1;
                pullDown = false;
                // Cleared before the request so old rows vanish at once; the notify is needed
                // because the adapter reads this same list.
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                getActivityInfo();
            }
        }
    }

    /**
     * Written by the worker thread and read in the runnable it posts to handler.
     */
    private List<ApiModels.ActivityInfo> fetchedList = new ArrayList<>();

    /**
     * A null or empty result leaves the list, paging state and finishListener as they were, and
     * only ends the loading and refresh indicators.
     */
    private void getActivityInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject objects = new JSONObject();
                try {
                    objects.put("quan_id", quanId);
                    objects.put("user_id", Configure.getLoginUid());
                    objects.put("page", page);
                    objects.put("page_size", pageSize);
                    fetchedList = NetworkApi.getActivityList(objects);
                } catch (Exception e) {
                    // Set to null so a failed request takes the empty branch rather than
                    // reapplying the previous batch.
                    fetchedList = null;
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fetchedList != null && fetchedList.size() > 0) {
                            // Page 1 replaces the list and turns hasMore back on. Example: 20 rows
                            // on page 1 keep hasMore true and move page to 2; 7 rows on page 2 are
                            // inserted at index 20 and turn hasMore off.
                            if (page == 1) {
                                adapter.items.clear();
                                adapter.items.addAll(fetchedList);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.setHasMore(true);
                            } else {
                                int curIndx = adapter.items.size();
                                adapter.items.addAll(fetchedList);
                                recyclerView.getAdapter().notifyItemRangeInserted(curIndx, fetchedList.size());
                            }
                            recyclerView.finishLoadMore();
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setNotPullDownRefresh(false);
                            page++;
                            if (fetchedList.size() < pageSize) {
                                recyclerView.setHasMore(false);
                            }
                            if(finishListener != null){
                                // Reports the total number of rows now in the list, not the size
                                // of this batch.
                                finishListener.onRefreshFinished(adapter.items.size());
                            }
                        } else {
                            // Only the indicators are stopped; hasMore stays as it was, so a later
                            // load-more can retry.
                            recyclerView.finishLoadMore();
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setNotPullDownRefresh(false);
                        }
                    }
                });
            }
        }).start();
    }

    public void setQuan_id(int quan_id) {
        this.quanId = quan_id;
    }

    /**
     * Only sets the flag; the reload happens in refreshActivityPage(false).
     */
    public void isPullDownRefresh(boolean isDown) {
        pullDown = isDown;
    }

    public void setPullDownRefreshLayout(PullRefreshLayout refreshLayout) {
        if (this.refreshLayout == null) {
            this.refreshLayout = refreshLayout;
        }
    }

    /**
     * Sets the pull-down flag and then reloads from page 1 through refreshActivityPage(false).
     */
    public void pullDownRefresh() {
        isPullDownRefresh(true);
        refreshActivityPage(false);
    }

    /**
     * 禁止RecycleView滑动
     */
    public void setRecycleViewScrollable(boolean scroll) {
        layoutManager.setScrollable(scroll);
    }

    /**
     * While scrollable is false, canScrollVertically returns false and the RecyclerView does not
     * scroll vertically on drags; layout is unaffected.
     */
    public class CustomLayoutManager extends LinearLayoutManager {
        private boolean scrollable = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollable && super.canScrollVertically();
        }
    }

    public void setOnFinshRefreshActivityPage(OnFinishRefreshListener listener){
        this.finishListener = listener;
    }

    /**
     * Called only after a non-empty result, with the total row count.
     */
    public interface OnFinishRefreshListener{
        void onRefreshFinished(int itemCount);
    }

    /**
     * Renders ApiModels.ActivityInfo rows. items is the same list as the page's dataList.
     */
    class ActivityListAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Replaced in the constructor by the list passed in.
         */
        public List<ApiModels.ActivityInfo> items = new ArrayList<>();
        private ListViewImgLoader imageLoader;
        private LayoutInflater inflater;

        public ActivityListAdapter(Context context, List<ApiModels.ActivityInfo> data) {
            this.context = context;
            this.items = data;

            imageLoader = new ListViewImgLoader();
            // Memory cache of 1024 * 1024, with 20 items treated as visible.
            imageLoader.setMemoryCacheSize(1024 * 1024);
            imageLoader.setVisibleItemCount(20);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout's root must be a LinearLayout for this cast. Its params are reset to
            // full width and wrapped height.
            LinearLayout view = (LinearLayout) inflater.inflate(ResourceIds.Layout2.circle_detail_info_activity_item_community, parent, false);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            view.setLayoutParams(llp);
            return new ActivityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((ActivityViewHolder) holder, items.get(position));
        }

        @Override
        public long getItemId(int pos) {
            return super.getItemId(pos);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items != null ? items.size() : 0;
        }

        public void bindItem(final ActivityViewHolder holder, ApiModels.ActivityInfo info) {
            // Skips the rebind when this exact object is already bound. boundInfo starts as an
            // empty ApiModels.ActivityInfo, so the first bind always runs.
            if (info != null && info != holder.boundInfo) {
                if (info.nickname != null) {
                    holder.userName.setText(info.nickname);
                }
                if (info.title != null) {
                    holder.activityTitle.setText(info.title);
                }
                // isMaster values other than 1 and 0 leave the icon's visibility unchanged.
                if (info.isMaster == 1) {
                    holder.kolIcon.setVisibility(VISIBLE);
                } else if (info.isMaster == 0) {
                    holder.kolIcon.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(info.sex)) {
                    // "男" after trimming selects the male icon, and any other non-empty value the
                    // female icon. An empty sex leaves the icon unchanged.
                    if (info.sex.trim().equals("男")) {
                        holder.sexIcon.setImageResource(ResourceIds.Drawable2.user_male_icon);
                    } else {
                        holder.sexIcon.setImageResource(ResourceIds.Drawable2.user_female_icon);
                    }
                    holder.sexIcon.setVisibility(VISIBLE);
                }
                if (info.endText != null) {
                    holder.label.setText(info.endText);
                }
                if (info.opusCount != null) {
                    holder.opusNum.setText(info.opusCount);
                }
                if (info.likeCount != null) {
                    holder.likeNum.setText(info.likeCount);
                }
                //发布用户头像
                holder.userIcon.setImageBitmap(null);
                holder.userIcon.setBackgroundResource(ResourceIds.Drawable2.avatar_icon_default_bg4);
                holder.userIcon.setPadding(1, 1, 1, 1);
                if (!TextUtils.isEmpty(info.avatarUrl)) {
                    if (holder.boundInfo.avatarUrl != info.avatarUrl) {
                        loadImage(holder.userIcon, info.avatarUrl, 1);
                    }
                } else {
                    holder.userIcon.setBackgroundResource(ResourceIds.Drawable2.avatar_icon_default_bg4);
                    holder.userIcon.setPadding(1, 1, 1, 1);
                }
                //封面图
                holder.coverImage.setImageBitmap(null);
                if (!TextUtils.isEmpty(info.coverUrl) && holder.boundInfo.coverUrl != info.coverUrl) {
                    loadImage(holder.coverImage, info.coverUrl, 2);
                }

                // Remembered for the rebind check above and read by the click handlers for topicId
                // and userId.
                holder.boundInfo = info;
            }
        }

        class ActivityViewHolder extends RecyclerView.ViewHolder {

            /**
             * Starts as an empty object, so clicks before the first bind read its default fields.
             */
            private ApiModels.ActivityInfo boundInfo = new ApiModels.ActivityInfo();
            private ImageView userIcon, sexIcon, kolIcon;
            private ImageView coverImage;
            private TextView userName, activityTitle;
            private TextView opusNum, likeNum, label;
            private LinearLayout activityItem;

            public ActivityViewHolder(View itemView) {
                super(itemView);

                activityItem = (LinearLayout) itemView.findViewById(ResourceIds.Id.activity_item);
                userIcon = (ImageView) itemView.findViewById(ResourceIds.Id.user_icon);
                userName = (TextView) itemView.findViewById(ResourceIds.Id.user_name);
                coverImage = (ImageView) itemView.findViewById(ResourceIds.Id.cover_image);
                activityTitle = (TextView) itemView.findViewById(ResourceIds.Id.activity_title);
                label = (TextView) itemView.findViewById(ResourceIds.Id.label);
                opusNum = (TextView) itemView.findViewById(ResourceIds.Id.opus_num);
                likeNum = (TextView) itemView.findViewById(ResourceIds.Id.like_num);
                kolIcon = (ImageView) itemView.findViewById(ResourceIds.Id.kol);
                sexIcon = (ImageView) itemView.findViewById(ResourceIds.Id.sex);

                // Name and title are drawn in fake bold; the name size comes from a dimension
                // resource in pixels.
                userName.getPaint().setFakeBoldText(true);
                userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(ResourceIds.Dimen.name_size));
                activityTitle.getPaint().setFakeBoldText(true);

                activityItem.setOnClickListener(clickListener);
                userIcon.setOnClickListener(clickListener);
                userName.setOnClickListener(clickListener);
                label.setOnClickListener(clickListener);
            }

            /**
             * Field initializers run before the constructor body, so this listener already exists
             * when the constructor attaches it.
             */
            private View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row and its label open the same page with boundInfo.topicId. Only the
                    // tracking event differs.
                    if (v == activityItem || v == label) {
                        if (v == activityItem) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_圈子_圈子页面);
                        } else if (v == label) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_圈子_圈子页面);
                        }

                        IPage proxy = PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_INFO, getContext());
                        proxy.callMethod("getActivityID", Integer.valueOf(boundInfo.topicId));
                        AppContext.pageNavigator.openPage(proxy, true);
                    } else if (v == userIcon || v == userName) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击发布用户头像_昵称, ResourceIds.String.页面_圈子_圈子页面);
                        // Here the user page is opened first and then given the userId.
                        IPage proxy = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
                        AppContext.pageNavigator.openPage(proxy, 1);
                        proxy.callMethod("setData", boundInfo.userId);
                    }
                }
            };

        }

        /**
         * type 1 is an avatar, loaded at 100 scaled pixels and cropped round; type 2 is a cover at
         * 500. URLs starting with "http" go through the image loader keyed by the ImageView's
         * hash. Any other string is read as a file path and decoded at 200 scaled pixels.
         */
        private void loadImage(final ImageView imageView, final String imgUrl, final int type) {
            int width = type == 1 ? 100 : 500;
            if (imgUrl.startsWith("http") || imgUrl.startsWith("https")) {
                imageLoader.loadImage(imageView.hashCode(), imgUrl, Utils.getRealPixel(width), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int loagingType, int progress) {

                    }

                    @Override
                    public void onFinish(String url, String cacheFile, Bitmap fullFile) {
                        // Ignores a finished load whose URL is not the one this call asked for.
                        if (fullFile != null && url.equals(imgUrl)) {
                            if (type == 1) {
                                Bitmap btm = BitmapUtil.toRoundBitmap(fullFile);
                                imageView.setImageBitmap(btm);
                            } else if (type == 2) {
                                imageView.setImageBitmap(fullFile);
                            }
                        }
                    }
                });
            } else {
                Bitmap bitmap = Utils.decodeFile(imgUrl, Utils.getRealPixel(200));
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * resume, pause and release pass straight to the image loader when one exists.
         */
        public void resume() {
            if (imageLoader != null) {
                imageLoader.resume();
            }
        }

        public void pause() {
            if (imageLoader != null) {
                imageLoader.pause();
            }
        }

        public void release() {
            if (imageLoader != null) {
                imageLoader.close();
            }
        }

    }

    @Override
    public void onClose() {
        super.onClose();
        // Closes the adapter's image loader.
        if (adapter != null) {
            adapter.release();
        }
    }
}

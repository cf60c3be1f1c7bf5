/*
 * Shows a pull-to-refresh, load-more list of recommended works and keeps it in step with events
 * raised elsewhere in the app. Page requests carry page, time and mp in a JSON object and are sent
 * as messages to a DataWorker on its own HandlerThread. Replies arrive on DataHandler, which
 * appends to or replaces opusList.items, advances the paging fields and notifies the adapter. The
 * adapter holds the same opusList object, so the event listener only mutates items in place and
 * then notifies. onClose must run to unregister the listener, quit the thread and clear pending
 * handler work.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.friendpage.WrapperLinearLayoutManager;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.helper.ScrollStateHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppContext;
import cn.garmevio.resource.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.utils.Utils;

/**
 * 遇见更多页面
 *
 */
public class MeetMorepage extends BasePage {


    private ImageView backButton;
    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private WrapperLinearLayoutManager layoutManager;
    /**
     * Built in initView around the same opusList instance, so every in-place change to
     * opusList.items is what the adapter renders after a notify call.
     */
    private OpusAdapter adapter;
    private Context context;

    /**
     * Hosts the looper that dataWorker runs on; requests queue there and are dropped once onClose
     * quits it.
     */
    private HandlerThread dataThread;
    private DataHandler dataHandler;
    private DataWorker dataWorker;

    /**
     * Assigned once in initData and never replaced, so the adapter and the listener always share
     * one list object.
     */
    private CommunityData.OpusList opusList; //作品
    private CommunityData.FeedPost pendingLikeOpus; //返回时若不为空则发送点赞刷新事件

    /**
     * Registered in initData and removed in onClose; each event type is checked by its own if, and
     * the layout of objects differs per type as read below.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId type, Object[] objects) {

            if(type == EventId.REFRESH_AFTER_DELETE_OPUS) {//删除作品
                // objects[0] is the post id; only the first type-1 item whose post has that id is
                // removed.
                String post_id = (String)objects[0];
                if(opusList.items != null) {
                    int position = -1;
                    for(int i = 0; i < opusList.items.size(); i++) {
                        if(opusList.items.get(i).type == 1 && opusList.items.get(i).post != null && opusList.items.get(i).post.postId.equals(post_id)) {
                            position = i;
                            break;
                        }
                    }

                    if(position != -1) {
                        opusList.items.remove(position);//移除数据
                        // A full refresh is used because removing a row shifts the position of
                        // every row after it.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            if(type == EventId.REFRESH_AFTER_CMT) {
                // Two payload shapes are handled: a FeedBase, read as a FeedPost, or an
                // OpusCommentResult; any other payload is ignored.
                if(objects[0] instanceof CommunityData.FeedBase) {
                    CommunityData.FeedPost feedPost = (CommunityData.FeedPost) objects[0];
                    if(feedPost == null) {//数据为空
                        return;
                    }
                    for(int i = 0; i < opusList.items.size(); i++) {
                        if(opusList.items.get(i).post != null && opusList.items.get(i).post.postId.equals(feedPost.postId)) {//匹配文章id,更新数据
                            if(feedPost.comments != null && feedPost.comments.list != null) {
                                // The preview is rebuilt from the incoming comments, skipping type
                                // "2", until it holds 3; for incoming types 1, 2, 1, 1, 1 it keeps
                                // the first, third and fourth.
                                opusList.items.get(i).post.comments.list.clear();
                                for(int j = 0; j < feedPost.comments.list.size(); j++) {
                                    if(!"2".equals(feedPost.comments.list.get(j).type)) {
                                        opusList.items.get(i).post.comments.list.add(feedPost.comments.list.get(j));
                                        if(opusList.items.get(i).post.comments.list.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusList.items.get(i).post.likeInfo.state = feedPost.likeInfo.state;
                            opusList.items.get(i).post.stats.likeCount = feedPost.stats.likeCount;
                            opusList.items.get(i).post.stats.commentCount = feedPost.stats.commentCount;
                            // hasMore is 1 only when more than 3 comments exist, so "4" gives 1
                            // and "3" gives 0; Integer.parseInt throws NumberFormatException if
                            // the count is not a decimal integer.
                            if(Integer.parseInt(feedPost.stats.commentCount) > 3) {
                                opusList.items.get(i).post.comments.hasMore = 1;
                            } else {
                                opusList.items.get(i).post.comments.hasMore = 0;
                            }
                            break;
                        }
                    }
                } else if(objects[0] instanceof CommunityData.OpusCommentResult) {
                    CommunityData.OpusCommentResult commentResult = (CommunityData.OpusCommentResult) objects[0];
                    if(commentResult == null) {//数据为空
                        return;
                    }
                    for(int i = 0; i < opusList.items.size(); i++) {
                        // Unlike the FeedPost branch, comments here are appended to the existing
                        // preview without clearing it, and adding stops only when the size becomes
                        // exactly 3.
                        if(opusList.items.get(i).type == 1 && opusList.items.get(i).post.postId.equals(commentResult.postId)) {//匹配文章id,更新数据
                            if(commentResult.comments != null) {
                                for(int j = 0; j < commentResult.comments.size(); j++) {
                                    if(!"2".equals(commentResult.comments.get(j).type)) {
                                        opusList.items.get(i).post.comments.list.add(commentResult.comments.get(j));
                                        if(opusList.items.get(i).post.comments.list.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusList.items.get(i).post.likeInfo.state = commentResult.likeState;
                            // likeCount arrives as a string in this payload and is parsed, while
                            // the FeedPost branch copies it across directly.
                            opusList.items.get(i).post.stats.likeCount = Integer.parseInt(commentResult.likeCount);
                            opusList.items.get(i).post.stats.commentCount = commentResult.commentCount;
                            if(Integer.parseInt(commentResult.commentCount) > 3) {
                                opusList.items.get(i).post.comments.hasMore = 1;
                            } else {
                                opusList.items.get(i).post.comments.hasMore = 0;
                            }
                            recyclerView.getAdapter().notifyItemRangeChanged(0,opusList.items.size()-1);
                            break;
                        }
                    }
                }
            }

            if(type == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                // objects holds the post id, the deleted comment's id and a comment list, in that
                // order.
                String post_id = (String)objects[0];
                String cmt_id = (String)objects[1];
                ArrayList<CommunityData.Comment> list = (ArrayList<CommunityData.Comment>)objects[2];

                List<CommunityData.OpusItem> opusList = MeetMorepage.this.opusList.items;
                for(int i = 0; i < opusList.size(); i++) {
                    if(opusList.get(i).type == 1 && opusList.get(i).post.postId.equals(post_id)) {
                        // With more than 3 comments in the list, the preview is rebuilt from its
                        // first three entries not of type "2"; otherwise the deleted comment is
                        // removed by id and, if the list has exactly 3 entries, its third is added
                        // when not type "2". Example: preview A, B, C, delete B, list of 3 gives
                        // A, C plus list[2].
                        if(list.size() > 3) {
                            opusList.get(i).post.comments.hasMore = 1;
                            opusList.get(i).post.comments.list.clear();
                            for(int j = 0; j < list.size(); j++) {
                                if(!"2".equals(list.get(j).type)) {
                                    opusList.get(i).post.comments.list.add(list.get(j));
                                    if(opusList.get(i).post.comments.list.size() == 3) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            opusList.get(i).post.comments.hasMore = 0;
                            for(int j = 0; j < opusList.get(i).post.comments.list.size(); j++) {
                                if(opusList.get(i).post.comments.list.get(j).id.equals(cmt_id)) {//删除评论 从自身数据中
                                    opusList.get(i).post.comments.list.remove(j);
                                    if(list.size() == 3) {
                                        if(!"2".equals(list.get(2).type)) {
                                            opusList.get(i).post.comments.list.add(list.get(2));
                                        }
                                    }
                                }
                            }
                        }
                        // The count is decremented in both branches, so "5" becomes "4".
                        opusList.get(i).post.stats.commentCount = String.valueOf(Integer.valueOf(opusList.get(i).post.stats.commentCount)-1);//减少评论
                        recyclerView.getAdapter().notifyItemRangeChanged(0,opusList.size()-1);
                        break;
                    }
                }

            }

            if(type == EventId.REFRESH_AFTER_LIKE) { //点赞
                // Unlike the comment events, the whole comment list from the payload replaces the
                // preview, with no limit of 3 and no type filter.
                CommunityData.FeedPost feedPost = (CommunityData.FeedPost) objects[0];
                for(int i = 0; i < opusList.items.size(); i++) {
                    if(opusList.items.get(i).type == 1 && opusList.items.get(i).post.postId.equals(feedPost.postId)) {//匹配文章id,更新数据
                        if(feedPost.comments != null && feedPost.comments.list != null) {
                            opusList.items.get(i).post.comments.list.clear();
                            opusList.items.get(i).post.comments.list.addAll(feedPost.comments.list);
                        }
                        opusList.items.get(i).post.likeInfo.state = feedPost.likeInfo.state;
                        opusList.items.get(i).post.stats.likeCount = feedPost.stats.likeCount;
                        opusList.items.get(i).post.stats.commentCount = feedPost.stats.commentCount;
                        recyclerView.getAdapter().notifyItemRangeChanged(0,opusList.items.size()-1);
                        break;
                    }
                }
            }

            if(type == EventId.ADD_FOLLOW) {
                String status = (String)objects[0];
                String uid = (String)objects[1];
                // Only a "follow" status is applied; every item by that user is updated, and per
                // item only the first matching field among post, article and active is changed.
                if("follow".equals(status)) {
                    for(int i = 0; i < opusList.items.size(); i++) {
                        if(opusList.items.get(i).post != null && uid.equals(opusList.items.get(i).post.userId)) {//匹配uid
                            opusList.items.get(i).post.followState = status;
                        } else if(opusList.items.get(i).article != null && uid.equals(opusList.items.get(i).article.userId)) {//匹配uid
                            opusList.items.get(i).article.followState = status;
                        } else if(opusList.items.get(i).active != null && uid.equals(opusList.items.get(i).active.userId)) {//匹配uid
                            opusList.items.get(i).active.followState = status;
                        }
                    }
                    recyclerView.getAdapter().notifyItemRangeChanged(0,opusList.items.size()-1);
                }
            }

            if(type == EventId.CANCEL_FOLLOW) {
                String status = (String)objects[0];
                String uid = (String)objects[1];
                // Mirrors ADD_FOLLOW for the "none" status, but refreshes with
                // notifyDataSetChanged.
                if("none".equals(status)) {
                    for(int i = 0; i < opusList.items.size(); i++) {
                        if(opusList.items.get(i).post != null && uid.equals(opusList.items.get(i).post.userId)) {//匹配uid
                            opusList.items.get(i).post.followState = status;
                        } else if(opusList.items.get(i).article != null && uid.equals(opusList.items.get(i).article.userId)) {//匹配uid
                            opusList.items.get(i).article.followState = status;
                        } else if(opusList.items.get(i).active != null && uid.equals(opusList.items.get(i).active.userId)) {//匹配uid
                            opusList.items.get(i).active.followState = status;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            if(type == EventId.POST_OPUS_1) {
                AppContext.pageNavigator.onOpusPosted();
            }

        }
    };


    /**
     * Paging cursor sent with each request: page starts at 1 and lastTime at 0, and both are
     * advanced only when DataHandler receives a non-empty reply.
     */
    private int page = 1;
    private int lastTime;
    /**
     * Sent as "mp" in every request and not changed anywhere in this class.
     */
    private int mpType = 2;
    private boolean hasMore = true;

    /**
     * Lets startFirstGif run once; it is set false when the GIF task is posted and set true again
     * only by a refresh reply.
     */
    boolean canStartGif = true;


    public MeetMorepage(Context context) {
        this(context, null);
    }

    public MeetMorepage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initData runs before initView, so the first page request is queued before recyclerView
     * exists; its reply is a message on this thread's looper, so it cannot be handled until the
     * constructor returns.
     */
    public MeetMorepage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initData();
        initView();
        initListeners();
    }

    private void initData() {

        // The no-argument Handler constructor binds DataHandler to the looper of the thread that
        // builds the page.
        dataHandler = new DataHandler();
        dataThread = new HandlerThread("my_meetmore_page_get_data_thread");
        // The thread must be started before getLooper, which otherwise has no looper to return.
        dataThread.start();
        dataWorker = new DataWorker(dataThread.getLooper(),context,dataHandler);

        opusList = new CommunityData.OpusList("");
        // Starts with an empty, non-null items list so the adapter and listener can iterate before
        // the first reply.
        opusList.items = new ArrayList<CommunityData.OpusItem>();

        getOpusDatas();

        Event.addListener(eventListener);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceIds.Layout2.meetmore_page,null);
        // The inflated layout is wrapped in a RelativeLayout that carries the app background
        // color.
        RelativeLayout out = new RelativeLayout(context);
        out.setBackgroundColor(context.getResources().getColor(ResourceIds.Color.app_bg_color));
        out.addView(view);

        this.addView(out);

        View actionbar = view.findViewById(ResourceIds.Id.meetmore_actionbar);
        actionbar.getLayoutParams().height = Utils.getRealPixel(90);

        backButton = (ImageView) actionbar.findViewById(ResourceIds.Id.action_bar_back);
        TextView textView = (TextView) actionbar.findViewById(ResourceIds.Id.action_bar_title);
        textView.setText(context.getString(ResourceIds.String.meetmore_edit_recommend));
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);//设置大小

        refreshLayout = (PullRefreshLayout) view.findViewById(ResourceIds.Id.meetmore_pullrefreshlayout);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(ResourceIds.Id.meetmore_recyclerview);

        layoutManager = new WrapperLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OpusAdapter(context, opusList, 101);
        recyclerView.setAdapter(adapter);

        // Defaults are kept when appType is 1 or no theme color is set; the block below still
        // applies whenever themeColor is non-zero, so the back button may be themed twice.
        if(AppConfig.appType == 1 || AppConfig.themeColor == 0) {
            //默认图片
        } else {
            AppConfig.applyTheme(backButton);
            refreshLayout.setLoadColor(AppConfig.themeColor);
        }
        //状态栏换肤
        if((AppConfig.themeColor != 0)) {
            actionbar.setBackgroundColor(AppConfig.themeColor);
            textView.setTextColor(AppConfig.themeTextColor);
            AppConfig.applyTheme(backButton);
        }
    }

    /**
     * count is the number of visible adapter positions and is used as a child index bound; with
     * one or no visible rows nothing is done. Article rows whose top lies strictly between -400
     * and 400 px start a GIF cover, the rest stop it, and other row types are left alone.
     */
    private void playVisibleGifs(RecyclerView recyclerView, int count) {
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            try {
                View children = recyclerView.getChildAt(i);
                //文章
                if (children instanceof OpusArticleView) {
                    OpusArticleView opusArticleView = (OpusArticleView) children;
                    Drawable d = opusArticleView.getCoverImageView().getDrawable();
                    if (opusArticleView.getTop() > -400 && opusArticleView.getTop() < 400) {
                        if (d instanceof GifDrawable) {
                            ((GifDrawable) d).start();
                        }
                    } else {
                        if (d instanceof GifDrawable) {
                            ((GifDrawable) d).stop();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initListeners() {

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionTracker.track(ResourceIds.String.遇见_更多_遇见_更多页面_点击返回);
                AppContext.pageNavigator.closePage(MeetMorepage.this);//关闭
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onPull(float force) {

            }

            @Override
            public void onRefresh() {
                // The spinner is stopped in DataHandler case 5 once the refresh reply arrives.
                refreshLayout.setRefreshing(true);//真正开始刷新
                refreshOpusDatas();
            }
        });

        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if(opusList != null) {
                    // Requests the next page with the current cursor; finishLoading is called in
                    // DataHandler case 1.
                    getOpusDatas();

                    recyclerView.startLoading();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Visible rows counted inclusively, e.g. first 3 and last 6 gives 4.
                int count = lastVisibleItem - firstVisibleItem+1;
                playVisibleGifs(recyclerView, count);

                ScrollStateHelper.onScrolled(count);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ScrollStateHelper.onScrollIdle(recyclerView, layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取最近的推荐
     */
    public void getOpusDatas() {
        // The cursor fields are read here but advanced only in DataHandler, so a second request
        // sent before a reply reuses the same page and time.
        JSONObject info = new JSONObject();
        try {
            info.put("page", page);
            info.put("time", lastTime);
            info.put("mp",mpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataWorker.WorkRequest workRequest = new DataWorker.WorkRequest();
        workRequest.params = info;
        Message msg = dataWorker.obtainMessage();
        // Code 1 is the one DataHandler treats as an append of the next page.
        msg.what = 1;
        msg.obj = workRequest;
        dataWorker.sendMessage(msg);
    }

    /**
     * 刷新
     */
    public void refreshOpusDatas() {
        JSONObject info = new JSONObject();
        try {
            // Resets the cursor before it is written into the request, so a refresh always asks
            // for the first page.
            page = 1;
            lastTime = 0;

            info.put("page", page);
            info.put("time", lastTime);
            info.put("mp",mpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataWorker.WorkRequest workRequest = new DataWorker.WorkRequest();
        workRequest.params = info;
        Message msg = dataWorker.obtainMessage();
        // Code 5 is the one DataHandler treats as replacing the whole list.
        msg.what = 5;
        msg.obj = workRequest;
        dataWorker.sendMessage(msg);
    }

    /**
     * 启动第一个动图
     */

    private void startFirstGif(final CommunityData.OpusList list) {
        // Runs once per gate opening; the 100 ms delay on dataHandler comes after
        // notifyDataSetChanged, giving the RecyclerView time to lay out the new rows. Adapter
        // positions 0 and 1 are checked and the first article GIF cover found is started; a
        // missing holder or article view throws and is caught for that position.
        if (canStartGif && list != null) {
            canStartGif = false;
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (list.items != null && list.items.size() > 0) {
                        for (int i = 0; i < 2; i++) {
                            try {
                                OpusViewHolder viewHolder = (OpusViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                //文章
                                OpusArticleView articleView = viewHolder.articleView;
                                Drawable d = articleView.getCoverImageView().getDrawable();
                                if (d instanceof GifDrawable) {
                                    ((GifDrawable) d).start();
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 100);

        }
    }

    /**
     * Calls onDestroy on the three known row view types among the children currently attached to
     * the RecyclerView.
     */
    public void closeItem(){
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if(child != null) {
                if(child instanceof OpusArticleView) {
                    ((OpusArticleView)child).onDestroy();
                }else if(child instanceof OpusActiveView) {
                    ((OpusActiveView)child).onDestroy();
                }else if(child instanceof OpusPostView) {
                    ((OpusPostView)child).onDestroy();
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Broadcasts pendingLikeOpus as a like event before the page goes back.
        if(pendingLikeOpus != null) { //有点赞数据
            Event.sendEvent(EventId.REFRESH_AFTER_LIKE, pendingLikeOpus);
        }
        return super.onBack();
    }

    @Override
    public void onClose() {
        // Order matters: the listener is removed so no event touches released views, the worker
        // thread is quit and released, then queued callbacks and replies on dataHandler, including
        // a pending startFirstGif task, are discarded before the adapter is released.
        super.onClose();
        closeItem();
        if(eventListener != null){
            Event.removeListener(eventListener);
        }
        if(dataThread != null) {
            dataThread.quit();
            dataThread = null;
        }

        if(dataWorker != null) {
            dataWorker.release();
        }
        ScrollStateHelper.release();
        if(dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }

        if(adapter != null) {
            adapter.release();
        }
        context = null;
    }

    @Override
    public void onPause() {
        // Scroll helper state is paused and resumed together with the page.
        ScrollStateHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ScrollStateHelper.resume();
        super.onResume();
    }

    /**
     * Handles replies on the page's thread; case 1 appends a page and case 5 replaces the list
     * after a refresh.
     */
    private class DataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Called first so the load-more indicator stops whatever the reply holds.
                    recyclerView.finishLoading();
                    DataWorker.WorkRequest workRequest = (DataWorker.WorkRequest) msg.obj;
                    CommunityData.OpusList list = workRequest.result;
                    // A non-empty reply is appended and moves the cursor, e.g. page 3 becomes 4
                    // and lastTime takes list.time; a null or empty reply turns off further
                    // loading.
                    if(list != null && list.items != null && list.items.size() > 0){
                        try{
                            opusList.items.addAll(list.items);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        page += 1;//页数加1
                        lastTime = list.time;
                    }else{//无数据
                        hasMore = false;
                        recyclerView.setHasMore(hasMore);
                    }
                    // Notified in both cases; startFirstGif does nothing for a null list or while
                    // the gate is closed.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    //播放第一个
                    startFirstGif(list);
                    break;

                case 5:
                    DataWorker.WorkRequest workRequest1 = (DataWorker.WorkRequest) msg.obj;
                    CommunityData.OpusList list1 = workRequest1.result;
                    // A non-empty reply replaces all items, moves page from 1 to 2 and re-enables
                    // loading; a non-null empty reply leaves list and hasMore unchanged; a null
                    // reply sets hasMore false without calling setHasMore.
                    if(list1 != null) {
                        if(list1.items != null && list1.items.size() > 0){

                            page += 1;//页数加1
                            lastTime = list1.time;
                            opusList.items.clear();
                            opusList.items.addAll(list1.items);
                            hasMore = true;
                            recyclerView.setHasMore(hasMore);
                        }

                    } else {
                        hasMore = false;
                    }

                    // Reopens the gate so the refreshed list can start its first GIF.
                    canStartGif = true;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    recyclerView.finishLoading();

                    //播放第一个
                    startFirstGif(list1);
                    break;

                default:
                    break;
            }
        }
    }
}

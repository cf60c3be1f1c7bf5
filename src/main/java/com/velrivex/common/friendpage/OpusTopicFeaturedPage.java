/*
 * Shows a topic's featured posts in a load-more list, with an upload-status header above it, and
 * keeps both in step with upload progress and app-wide events. Page requests are built as JSON and
 * sent as message 130 to a TopicRequestHandler that runs on its own HandlerThread. Results come
 * back as message 132 on handler, where onDataLoaded and handleList replace or extend opusData,
 * the list the adapter also reads. The refresh flag chooses between replacing and appending, and
 * lastId carries the paging cursor from one load to the next. Upload callbacks and Event
 * notifications edit items in place or update the header, then notify the adapter; release undoes
 * the registrations and stops the thread.
 */
package com.velrivex.common.friendpage;


import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.meetpage.OpusAdapter;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.meetpage.OpusPostView;
import com.velrivex.common.meetpage.OpusViewHolder;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.helper.ScrollStateHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import cn.garmevio.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusTopicFeaturedPage extends BasePage {

    private LoadMoreRecyclerView recyclerView;
    /**
     * Backing list shared with the adapter, which is built on it. handleList and the event
     * listener change its items directly and then call a notify method, so any new edit here needs
     * the matching notification.
     */
    private CommunityData.OpusList opusData;
    /**
     * Topic tag sent as "tag" in page requests and passed to SendSuccessListener after an upload
     * succeeds; it is null until setTopic is called.
     */
    private String topic;
    private OpusAdapter adapter;
    private WrapperLinearLayoutManager layoutManager;
    private Context context;
    private HandlerThread handlerThread;
    private TopicRequestHandler requestHandler;
    /**
     * Paging cursor: the id of the last item in opusData after each non-empty load, sent as
     * last_id when the list asks for more.
     */
    private String lastId;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * When true, the next non-empty list replaces opusData and the flag drops to false;
     * getRefreshOpusData, a successful upload and setRefresh raise it.
     */
    private boolean refresh = true;   //数据是否刷新
    private FriendListHead head;
    /**
     * Set from the latest POST_OPUS event and read only by release, which detaches sendCallback
     * from it.
     */
    private PostOpusManagerV2.PostOpusInfo pendingPost;   //还未成功发布的任务
    private EmptyDataListener emptyDataListener;
    private GetDataListener dataListener;
    private SendSuccessListener sendSuccessListener;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the page. It takes upload states 1 to 6 from sendCallback and list results as 132 from
     * TopicRequestHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress: onProgress puts the bytes sent in arg2 and the total in arg1, so
            // setCompleteCount receives (current, total).
            if (msg.what == 1) {
                head.postLayout.setVisibility(VISIBLE);
                head.setCompleteCount(msg.arg2, msg.arg1);
            } else if (msg.what == 2) {
                head.postLayout.setVisibility(GONE);
                head.dismissDialog();
                if (sendSuccessListener != null) {
                    sendSuccessListener.onSend(topic);
                }
                refresh = true;
                DialogUtils.showToast(getContext(), "发布成功", 0, 1);
            } else if (msg.what == 3) {
                head.postLayout.setVisibility(VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.setCompleteCount(msg.arg2, msg.arg1);
            } else if (msg.what == 4) {
                head.postLayout.setVisibility(VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.progressBar.setProgress(0);
            } else if (msg.what == 5) {
                head.postLayout.setVisibility(VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.progressBar.setProgress(0);
            } else if (msg.what == 6) {
                head.upFail();
            } else if (msg.what == 132) {
                CommunityData.OpusList opusList = (CommunityData.OpusList) msg.obj;
                onDataLoaded(opusList);
            }
        }
    };

    /**
     * Every constructor ends in init, so the view tree, adapter, background thread and event
     * registration all exist as soon as the page is built.
     */
    public OpusTopicFeaturedPage(Context context) {
        super(context);
        init(context);
    }

    public OpusTopicFeaturedPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusTopicFeaturedPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Views must exist before the adapter and listeners are set up, because initAdapter and
     * initListeners both use recyclerView and head.
     */
    private void init(Context context) {
        this.context = context;
        opusData = new CommunityData.OpusList("");
        opusData.items = new ArrayList<CommunityData.OpusItem>();
        initViews();
        initAdapter();
        initListeners();
        // The thread must be started before getLooper so TopicRequestHandler gets a running looper for
        // its requests; handler is passed in so results come back to this page.
        handlerThread = new HandlerThread("Opus_topic_thread");
        handlerThread.start();
        requestHandler = new TopicRequestHandler(this.context, handlerThread.getLooper(), handler);
        // The listener stays registered until release removes it.
        Event.addListener(eventListener);
    }

    private void initViews() {
        // Inflated without a parent and then attached with addView, so the layout becomes the
        // page's only child view built here.
        View root = LayoutInflater.from(context).inflate(ResourceIds.Layout2.page_topic_featured_page, null);
        head = (FriendListHead) root.findViewById(ResourceIds.Id.opus_topic_featured_head);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(ResourceIds.Id.opus_topic_featured_recyclerview);
        addView(root);
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Visible span taken from layout positions: first 3 and last 6 give 4.
                        // onScrolled computes the same value and passes it to playVisibleGifs and
                        // ScrollStateHelper.
                        int childCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                        ScrollStateHelper.onScrollIdle(recyclerView, childCount);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                playVisibleGifs(recyclerView, childCount);
                ScrollStateHelper.onScrolled(childCount);
            }
        });
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored while the list is empty, so no last_id request goes out
                // before a first page has filled lastId.
                if (opusData.items.size() > 0) {
                    recyclerView.showLoading();
                    requestMoreData(topic, lastId);
                }
            }
        });

        // Cancel only hides the header; the upload task itself is not touched here.
        head.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onClick(View v, Object... params) {
                head.postLayout.setVisibility(View.GONE);
            }
        });
        head.setOnResendClick(new OnSomethingClickListener() {
            @Override
            public void onClick(View v, Object... params) {
                head.setResend();
            }
        });
    }

    /**
     * 在某个区域内的所有gif，都会调用start方法，其他则调用stop方法
     */
    private void playVisibleGifs(RecyclerView recyclerView, int childCount) {
        // Does nothing when one item or none is visible. Children are read by index 0 to
        // childCount-1 among the attached views. An article whose top is strictly between -400 and
        // 400 px starts its GIF cover, so top 120 plays while top 450 or exactly -400 stops.
        // Failures are printed per child and the loop goes on.
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                try {
                    View child = recyclerView.getChildAt(i);
                    if (child instanceof OpusArticleView) {
                        OpusArticleView opusArticleView = (OpusArticleView) child;
                        Drawable drawable = opusArticleView.getCoverImageView().getDrawable();
                        //播放区域
                        if (opusArticleView.getTop() > -400 && opusArticleView.getTop() < 400) {
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                            }
                        } else {
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).stop();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initAdapter() {
        // The adapter receives opusData itself, so the page and adapter read and write one items
        // list.
        adapter = new OpusAdapter(context, opusData, 103);
        layoutManager = new WrapperLinearLayoutManager(context);
        recyclerView.initLoadMore();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 刷新帖子
     */
    public void getRefreshOpusData(String topic) {
        // Raising refresh first makes the answer replace the list; first_id 0 without last_id asks
        // for the first page. Nothing is sent while requestHandler is null.
        refresh = true;
        if (requestHandler != null) {
            Message m = new Message();
            JSONObject params = new JSONObject();
            try {
                params.put("tag", topic);
                params.put("type", 2);
                params.put("first_id", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m.obj = params;
            // Requests go to TopicRequestHandler as 130 on the background thread; results are expected
            // back on handler as 132.
            m.what = 130;
            requestHandler.sendMessage(m);
        }
    }

    /**
     * 加载下一页帖子
     */
    private void requestMoreData(String topic, String last_id) {
        // Same request as a refresh plus last_id. refresh is left unchanged, so a non-empty answer
        // is appended unless a refresh is still pending.
        if (requestHandler != null) {
            Message m = new Message();
            JSONObject params = new JSONObject();
            try {
                params.put("tag", topic);
                params.put("type", 2);
                params.put("first_id", 0);
                params.put("last_id", last_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m.obj = params;
            m.what = 130;
            requestHandler.sendMessage(m);
        }
    }

    /**
     * 没有更多数据；刷新时列表为空则通知空数据
     */
    private void checkEmpty() {
        // Load-more is always switched off here. The empty notice fires only during a refresh with
        // no items, and the footer is hidden only when a listener is set.
        recyclerView.setHasMore(false);
        if (refresh) {
            if (opusData.items.size() == 0) {
                if (emptyDataListener != null) {
                    emptyDataListener.onEmpty(true);
                    recyclerView.hideFooter();
                }
            }
        }
    }

    /**
     * 处理帖子列表请求结果
     */
    private void onDataLoaded(CommunityData.OpusList opusList) {
        // The pull-to-refresh spinner is stopped on every outcome, failure included.
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setNotPullDownRefresh(false);
        }
        // No list at all: a network toast, then checkEmpty, which reports empty if this was a
        // refresh and nothing is held.
        if (opusList == null) {
            Toast.makeText(getContext(), ResourceIds.String.network_dead_try_again, Toast.LENGTH_SHORT).show();
            checkEmpty();
            return;
        }
        // A non-zero code shows the server's message. Existing items stay, but checkEmpty switches
        // load-more off.
        if (opusList.code != 0) {
            DialogUtils.showToast(getContext(), opusList.message, 0);
            checkEmpty();
        } else {
            handleList(opusList.items);
        }
    }

    private void handleList(List<CommunityData.OpusItem> list) {
        // A null or empty list is read as the end of data and goes to checkEmpty. On refresh the
        // old items are cleared, the empty notice is withdrawn, load-more is re-enabled, the whole
        // list is redrawn and the first GIF is started.
        if (list != null && list.size() > 0) {
            if (refresh) {
                opusData.items.clear();
                if (refresh && emptyDataListener != null) {
                    emptyDataListener.onEmpty(false);
                }
                // refresh turns false only here, so after an empty refresh answer the next
                // non-empty list still replaces the items.
                refresh = false;
                recyclerView.setHasMore(true);
                opusData.items.addAll(list);
                recyclerView.getAdapter().notifyDataSetChanged();
                playFirstGif();
            } else {
                // Append path: with 10 items held and 5 arriving, start is 10 and positions 10 to
                // 14 are announced as inserted.
                int start = opusData.items.size();
                opusData.items.addAll(list);
                recyclerView.getAdapter().notifyItemRangeInserted(start, list.size());
            }
            // Taken after the add, so it is the last item of the page just loaded in both paths.
            lastId = opusData.items.get(opusData.items.size() - 1).id;
            if (dataListener != null) {
                dataListener.onGetData(opusData.items);
            }
        } else {
            checkEmpty();
        }
    }

    private void playFirstGif() {
        // Runs 100 ms later on handler, after notifyDataSetChanged. Positions without a laid-out
        // holder give null and are skipped. Positions 0 and 1 are checked; each holder found goes
        // to ScrollStateHelper.play, and the first GIF cover started ends the search.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    try {
                        if (recyclerView.findViewHolderForAdapterPosition(i) instanceof OpusViewHolder) {
                            OpusViewHolder opusViewHolder = (OpusViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            ScrollStateHelper.play(opusViewHolder.articleView);
                            Drawable drawable = opusViewHolder.articleView.getCoverImageView().getDrawable();
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                                return;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }

    public void setHasMore(boolean hasmore) {
        if (recyclerView != null) recyclerView.setHasMore(hasmore);
    }

    public void loadingMoreFinish() {
        if (recyclerView != null) {
            recyclerView.finishLoading();
        }
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Lets a caller pass a list through the same replace-or-append path as a network result. A
     * null or empty list ends paging through checkEmpty.
     */
    public void setRefresh(boolean refresh, List<CommunityData.OpusItem> list) {
        this.refresh = refresh;
        handleList(list);
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout) {
        // A null argument keeps whatever layout was set before.
        if (pullRefreshLayout != null) {
            this.pullRefreshLayout = pullRefreshLayout;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ScrollStateHelper.pause();
    }

    @Override
    public void onResume() {
        ScrollStateHelper.resume();
        super.onResume();
    }

    public void closeItem() {
        // Only views currently attached as children are destroyed; items already scrolled off are
        // not reached by this loop.
        int viewCount = recyclerView.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                if (view instanceof OpusArticleView) {
                    ((OpusArticleView) view).onDestroy();
                } else if (view instanceof OpusPostView) {
                    ((OpusPostView) view).onDestroy();
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    @Override
    public void onClose() {
        super.onClose();
    }


    /**
     * Steps run in this order: close items, release playback state, detach the upload listener
     * from the pending task and every queued task, stop receiving events, quit the request
     * thread, then release the adapter.
     */
    public void release() {
        closeItem();
        ScrollStateHelper.release();
        if (pendingPost != null && sendCallback != null) {
            pendingPost.removeOnPostListener(sendCallback);
        }
        ArrayList<PostOpusManagerV2.PostOpusInfo> tasks = PostOpusManagerV2.getInstance().getOpstList();
        // Each task in the manager's list has sendCallback detached, not just pendingPost, because
        // POST_OPUS attaches it to every queued task in state 5.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).removeOnPostListener(sendCallback);
        }
        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        if (handlerThread != null) {
            // Once the looper quits, later messages to requestHandler are no longer handled.
            handlerThread.quit();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Runs for each Event. Each branch matches one EventId and casts params by position, so
     * senders must keep that order and those types.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId eventType, Object[] params) {
            // A new upload scrolls the list to the top and shows that task in the header before
            // the queued tasks are scanned.
            if (eventType == EventId.POST_OPUS) {
                recyclerView.smoothScrollToPosition(0);
                pendingPost = (PostOpusManagerV2.PostOpusInfo) params[0];
                head.postLayout.setVisibility(VISIBLE);
                head.setSendData(pendingPost);
                if (PulishShowPageV2.isPageIn == 3) {
                }
                ArrayList<PostOpusManagerV2.PostOpusInfo> tasks = PostOpusManagerV2.getInstance().getOpstList();
                for (int i = 0; i < tasks.size(); i++) {
                    // A task in state 5 puts the header into resend mode with its progress, and
                    // sendCallback is removed and then added again. A task in state 3 shows the
                    // failed state instead.
                    if (tasks.get(i).mState == 5) {
                        head.setResend();
                        head.setCompleteCount((int) tasks.get(i).m_currentSize, (int) tasks.get(i).m_totalSize);
                        tasks.get(i).removeOnPostListener(sendCallback);
                        tasks.get(i).addOnPostListener(sendCallback);
                    } else if (tasks.get(i).mState == 3) {
                        head.upFail();
                    }
                }
            }
            if (eventType == EventId.REFRESH_AFTER_CMT) {
                // Only the first matching post changes, then the loop stops. Its comment preview
                // is rebuilt from the result, skipping type "2" and stopping at 3: five comments
                // whose second is type "2" keep the first, third and fourth.
                if (params[0] instanceof CommunityData.PostDetail) {
                    CommunityData.FeedPost postResult = (CommunityData.FeedPost) params[0];
                    if (postResult == null || opusData == null) {
                        return;
                    }
                    for (int i = 0; i < opusData.items.size(); i++) {
                        if (opusData.items.get(i).post.postId.equals(postResult.postId)) {
                            if (postResult.comments != null && postResult.comments.list != null) {
                                opusData.items.get(i).post.comments.list.clear();
                                opusData.items.get(i).post.comments.list.clear();
                                for (int j = 0; j < postResult.comments.list.size(); j++) {
                                    if (!"2".equals(postResult.comments.list.get(j).type)) {
                                        opusData.items.get(i).post.comments.list.add(postResult.comments.list.get(j));
                                        if (opusData.items.get(i).post.comments.list.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusData.items.get(i).post.likeInfo.state = postResult.likeInfo.state;
                            opusData.items.get(i).post.stats.likeCount = postResult.stats.likeCount;
                            opusData.items.get(i).post.stats.commentCount = postResult.stats.commentCount;
                            // hasMore follows the count text, so "4" gives 1 and "3" gives 0. A
                            // non-numeric count throws NumberFormatException.
                            if (Integer.parseInt(postResult.stats.commentCount) > 3) {
                                opusData.items.get(i).post.comments.hasMore = 1;
                            } else {
                                opusData.items.get(i).post.comments.hasMore = 0;
                            }

                            break;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else if (params[0] instanceof CommunityData.OpusCommentResult) {
                    CommunityData.OpusCommentResult commentResult = (CommunityData.OpusCommentResult) params[0];
                    if (commentResult == null || opusData == null) {
                        return;
                    }

                    for (int i = 0; i < opusData.items.size(); i++) {
                        if (opusData.items.get(i).type == 1 && opusData.items.get(i).post.postId.equals(commentResult.postId)) {
                            if (opusData.items.get(i).post.comments.list != null) {
                                for (int j = 0; j < commentResult.comments.size(); j++) {
                                    if (!"2".equals(commentResult.comments.get(j).type)) {
                                        opusData.items.get(i).post.comments.list.add(commentResult.comments.get(j));
                                        if (opusData.items.get(i).post.comments.list.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusData.items.get(i).post.likeInfo.state = commentResult.likeState;
                            // The like count arrives as text here and is parsed into the stats
                            // field.
                            opusData.items.get(i).post.stats.likeCount = Integer.parseInt(commentResult.likeCount);
                            opusData.items.get(i).post.stats.commentCount = commentResult.commentCount;
                            if (Integer.parseInt(commentResult.commentCount) > 3) {
                                opusData.items.get(i).post.comments.hasMore = 1;
                            } else {
                                opusData.items.get(i).post.comments.hasMore = 0;
                            }
                            break;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();

                }
            }

            // Only a type 1 item matches. Its preview is replaced with the whole list, without the
            // type filter or the cap of 3.
            if (eventType == EventId.REFRESH_AFTER_LIKE) {
                CommunityData.FeedPost likesList = (CommunityData.FeedPost) params[0];
                for (int i = 0; i < opusData.items.size(); i++) {
                    if (opusData.items.get(i).type == 1 && opusData.items.get(i).post.postId.equals(likesList.postId)) {
                        if (likesList.comments != null && likesList.comments.list != null) {
                            opusData.items.get(i).post.comments.list.clear();
                            opusData.items.get(i).post.comments.list.addAll(likesList.comments.list);
                        }
                        opusData.items.get(i).post.likeInfo.state = likesList.likeInfo.state;
                        opusData.items.get(i).post.stats.likeCount = likesList.stats.likeCount;
                        opusData.items.get(i).post.stats.commentCount = likesList.stats.commentCount;
                        break;
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // params hold the post id, the deleted comment's id and the post's comment list, in
            // that order.
            if (eventType == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                String cmtId = (String) params[0];
                String currentId = (String) params[1];
                ArrayList<CommunityData.Comment> commentsList = (ArrayList<CommunityData.Comment>) params[2];
                List<CommunityData.OpusItem> lists = opusData.items;
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).type == 1 && lists.get(i).post.postId.equals(cmtId)) {
                        // With more than 3 comments, the preview is rebuilt to 3 entries that are
                        // not type "2" and hasMore is set. Otherwise the deleted entry is removed
                        // by id, and when the list holds exactly 3, its third entry is appended
                        // unless it is type "2".
                        if (commentsList.size() > 3) {
                            lists.get(i).post.comments.hasMore = 1;
                            lists.get(i).post.comments.list.clear();
                            for (int j = 0; j < commentsList.size(); j++) {
                                if (!"2".equals(commentsList.get(j).type)) {
                                    lists.get(i).post.comments.list.add(commentsList.get(j));
                                    if (lists.get(i).post.comments.list.size() == 3) {
                                        break;
                                    }
                                }
                            }

                        } else {
                            lists.get(i).post.comments.hasMore = 0;
                            for (int j = 0; j < lists.get(i).post.comments.list.size(); j++) {
                                if (lists.get(i).post.comments.list.get(j).id.equals(currentId)) {
                                    lists.get(i).post.comments.list.remove(j);
                                    if (commentsList.size() == 3) {
                                        if (!"2".equals(commentsList.get(2).type)) {
                                            lists.get(i).post.comments.list.add(commentsList.get(2));
                                        }
                                    }
                                }
                            }
                        }
                        // The count text drops by one, so "5" becomes "4"; it is parsed, so it
                        // must be numeric.
                        lists.get(i).post.stats.commentCount = String.valueOf(Integer.valueOf(lists.get(i).post.stats.commentCount) - 1);
                        break;
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();

            }

            // Removes the first type 1 item whose post id matches and announces that one position.
            // If the list is then empty, the empty notice fires when a listener is set.
            if (eventType == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String cmtId = (String) params[0];
                for (int i = 0; i < opusData.items.size(); i++) {
                    if (opusData.items.get(i).type == 1 && opusData.items.get(i).post.postId.equals(cmtId)) {
                        opusData.items.remove(i);
                        recyclerView.getAdapter().notifyItemRemoved(i);
                        if (opusData.items.size() <= 0) {
                            if (emptyDataListener != null) {
                                emptyDataListener.onEmpty(true);
                                recyclerView.hideFooter();
                            }
                        }
                        break;
                    }
                }
            }
            // Marks every item by the followed user. For each item, post is checked first, then
            // active, then article, and only the first non-null match changes. The adapter is
            // refreshed even when status is not "follow".
            if (eventType == EventId.ADD_FOLLOW) {
                String status = (String) params[0];
                String uid = (String) params[1];
                if ("follow".equals(status)) {
                    for (int i = 0; i < opusData.items.size(); i++) {
                        if (opusData.items.get(i).post != null && uid.equals(opusData.items.get(i).post.userId)) {
                            opusData.items.get(i).post.followState = "follow";
                        } else if (opusData.items.get(i).active != null && uid.equals(opusData.items.get(i).active.userId)) {
                            opusData.items.get(i).active.followState = "follow";
                        } else if (opusData.items.get(i).article != null && uid.equals(opusData.items.get(i).article.userId)) {
                            opusData.items.get(i).article.followState = "follow";
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Mirrors ADD_FOLLOW, writing "none" on each matching item when status is "none".
            if (eventType == EventId.CANCEL_FOLLOW) {
                String status = (String) params[0];
                String uid = (String) params[1];
                if ("none".equals(status)) {
                    for (int i = 0; i < opusData.items.size(); i++) {
                        if (opusData.items.get(i).post != null && uid.equals(opusData.items.get(i).post.userId)) {
                            opusData.items.get(i).post.followState = "none";
                        } else if (opusData.items.get(i).active != null && uid.equals(opusData.items.get(i).active.userId)) {
                            opusData.items.get(i).active.followState = "none";
                        } else if (opusData.items.get(i).article != null && uid.equals(opusData.items.get(i).article.userId)) {
                            opusData.items.get(i).article.followState = "none";
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };
    /**
     * Upload callbacks leave views alone; each one sends a message to handler, which updates the
     * header on handler's thread.
     */
    private PostOpusManagerV2.OnPostListener sendCallback = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onSuccess() {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onFail() {
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(long current, long total) {
            Message msg = new Message();
            msg.what = 1;
            // total goes in arg1 and current in arg2, and the casts narrow both long sizes to int.
            msg.arg1 = (int) total;
            msg.arg2 = (int) current;
            handler.sendMessage(msg);
        }

    };


    /**
     * Called with true when a refresh or a deletion leaves no items, and with false when a refresh
     * brings items.
     */
    public void setOnDataEmptyListener(EmptyDataListener listener) {
        this.emptyDataListener = listener;
    }


    public interface EmptyDataListener {
        void onEmpty(boolean isEmpty);
    }

    /**
     * Receives the whole opusData list after each non-empty load, not only the newest page.
     */
    public void setOnGetDataSuccessListener(GetDataListener listener) {
        this.dataListener = listener;
    }

    public interface GetDataListener {
        void onGetData(List<CommunityData.OpusItem> list);

    }

    /**
     * Gets the topic when handler processes an upload success.
     */
    public void setOnSendSuccessListener(SendSuccessListener listener) {
        this.sendSuccessListener = listener;
    }

    public interface SendSuccessListener {
        void onSend(String topic);

    }

}

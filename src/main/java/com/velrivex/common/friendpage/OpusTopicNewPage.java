/*
 * Shows the newest works for one topic tag in a two-column staggered grid, with a header that
 * tracks an in-progress upload. Requests are built as JSON and sent as message 125 to a
 * TopicRequestHandler whose looper runs on its own HandlerThread. uiHandler handles message 127 by
 * passing its OpusList to onOpusDataLoaded and then to showOpusList. showOpusList replaces or
 * extends the shared dataList that the adapter reads, depending on the refresh flag. lastId, taken
 * from the last item received, drives paging. Upload callbacks are routed through uiHandler, while
 * post, like and delete events change dataList directly. release stops the thread and detaches the
 * listeners.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.velrivex.common.data.CommunityData.FeedPost;
import com.velrivex.common.data.CommunityData.OpusItem;
import com.velrivex.common.data.CommunityData.OpusList;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garmevio.res.R;
import com.velrivex.utils.Utils;

/**
 * 新话题
 */
public class OpusTopicNewPage extends BasePage{

    private FriendListHead head;
    private LoadMoreRecyclerView recyclerView;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * When true, the next non-empty result replaces the list instead of being appended to it.
     * showOpusList sets it back to false after a replace.
     */
    private boolean refresh = true;
    private OpusList dataList;
    private OpusAdapter adapter;
    private WrapperStaggeredGridLayoutManager layoutManager;
    /**
     * Id of the last item in the most recent non-empty batch, sent as last_id when the next page
     * is requested.
     */
    private String lastId;
    private HandlerThread handlerThread;
    private boolean hasMoreData;

    private EmptyDataListener emptyListener;
    private GetDataSuccessListener successListener;
    private String topic;
    private TopicRequestHandler requestHandler;


    private Context context;

    /**
     * The upload announced by the latest POST_OPUS event; release detaches uploadListener from it.
     */
    private PostOpusManagerV2.PostOpusInfo pendingOpus;


    public OpusTopicNewPage(Context context) {
        super(context);
        initView(context);
    }

    public OpusTopicNewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpusTopicNewPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The views must exist before listeners are attached to them. uiHandler and eventListener are
     * field initializers, which run before this constructor body, so both are already set when
     * used here.
     */
    private void initView(Context context) {
        this.context = context;
        initViews();
        initRecycler();
        initListeners();
        // Messages posted to requestHandler are handled on this background thread's looper instead
        // of the calling thread.
        handlerThread = new HandlerThread("Opus_topic_new_thread");
        handlerThread.start();
        requestHandler = new TopicRequestHandler(this.context,handlerThread.getLooper(), uiHandler);

        Event.addListener(eventListener);
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView = inflater.inflate(R.layout.page_topic_new_page, null);

        head = (FriendListHead) pageView.findViewById(R.id.opus_topic_new_head);
        recyclerView = (LoadMoreRecyclerView) pageView.findViewById(R.id.opus_topic_new_recyclerview);
        addView(pageView);
    }

    private void initListeners(){

        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging is only tried once items are shown, which means an earlier batch has
                // already set lastId.
                if (dataList.items.size() > 0) {

                    requestOpusPage(topic, lastId);
                    recyclerView.startLoading();
                }
            }
        });

        head.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onClick(View v, Object... args) {
                // This handler only hides the upload header row.
                head.postLayout.setVisibility(GONE);
            }
        });

        head.setOnResendClick(new OnSomethingClickListener() {
            @Override
            public void onClick(View v, Object... args) {
                head.setResend();
            }
        });
    }


    private void initRecycler(){
        // dataList is the same object the adapter receives, so every later change to
        // dataList.items is followed by an adapter notify call.
        dataList = new OpusList("");
        dataList.items = new ArrayList<OpusItem>();
        layoutManager = new WrapperStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.init();
        recyclerView.addItemDecoration(new SpacingItemDecoration(Utils.getRealPixel(12)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OpusAdapter(context, dataList, 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Set when a refresh request is sent and cleared only when a result reaches onOpusDataLoaded.
     * While it is set, further refresh calls are dropped.
     */
    boolean requesting = false;

    /**
     * Requests the first page with first_id 0 and no last_id. Setting refresh makes the result
     * replace the current list. After release, requestHandler is null and nothing is sent.
     */
    public void getRefreshOpusData(String topic) {
        if (!requesting){//防止pull refresh 和上拉refresh 同时刷新
            requesting = true;
            refresh = true;

            if(requestHandler != null){
                Message msg = new Message();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tag",topic);
                    jsonObject.put("type", 1);
                    jsonObject.put("first_id", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.obj = jsonObject;

                msg.what = 125;
                requestHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Requests the next page with the same fields as a refresh plus last_id. It leaves requesting
     * and refresh untouched, so the result is appended while refresh is false.
     */
    private void requestOpusPage(String topic,String lastId) {
        if(requestHandler != null){
            Message msg = new Message();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tag",topic);
                jsonObject.put("type", 1);
                jsonObject.put("first_id", 0);
                jsonObject.put("last_id",lastId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = jsonObject;

            msg.what = 125;
            requestHandler.sendMessage(msg);
        }
    }

    public void loadingMoreFinish() {
        if (recyclerView != null) {
            recyclerView.finishLoading();
        }
    }

    public void setRefresh(boolean refresh){
        this.refresh = refresh;
    }

    /**
     * Pushes a caller's list through the same replace-or-append path as a network result; a null
     * or empty list goes to handleNoData.
     */
    public void setRefresh(boolean refresh, List<OpusItem> datalist){
        this.refresh = refresh;
        showOpusList(datalist);
    }

    public void setTopic(String topic){
        this.topic = topic;
    }

    public void setTopicAndRefresh(String topic){
        this.topic =topic;
        getRefreshOpusData(topic);
    }

    /**
     * A null argument is ignored and keeps any layout set earlier.
     */
    public void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout){
        if(pullRefreshLayout != null){
            this.pullRefreshLayout = pullRefreshLayout;
        }
    }

    /**
     * Always turns off load-more. Emptiness is reported, and the empty view shown, only after a
     * refresh that leaves the list empty, and only when an emptyListener is registered.
     */
    private void handleNoData(){
        recyclerView.setHasMore(false);
        if (refresh && dataList.items.size() == 0) {
            if(emptyListener != null){
                emptyListener.onDataEmpty(true);
                recyclerView.showEmpty();
            }
        }
    }

    /**
     * The spinner is stopped and requesting is cleared before the result is checked, so a failed
     * request still allows the next refresh. A null result shows the network toast and a nonzero
     * code shows the server message; both cases end in handleNoData.
     */
    private void onOpusDataLoaded(OpusList data) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setNotPullDownRefresh(false);
        }
        requesting = false;
        if (data == null) {
            Toast.makeText(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT).show();
            handleNoData();
        } else {
            if (data.code != 0) {//请求出错
                DialogUtils.showToast(getContext(), data.message, Toast.LENGTH_SHORT);
                handleNoData();
            } else {
                showOpusList(data.items);
            }
        }
    }

    /**
     * Example: with 20 items shown and refresh false, a batch of 10 is appended and
     * notifyItemRangeInserted(20, 10) runs. With refresh true, the 20 items are cleared and
     * replaced by the 10, and the whole adapter is notified.
     */
    private void showOpusList(List<OpusItem> list){
        if (list != null && list.size() > 0) {
            if (refresh) {
                dataList.items.clear();
                if(refresh && emptyListener != null){
                    emptyListener.onDataEmpty(false);
                }
                refresh = false;
                // A refresh that returns items turns load-more back on after handleNoData switched
                // it off.
                recyclerView.setHasMore(true);
                dataList.items.addAll(list);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int startPos = dataList.items.size();
                dataList.items.addAll(list);
                recyclerView.getAdapter().notifyItemRangeInserted(startPos, list.size());
            }
            lastId = list.get(list.size() - 1).id;
            recyclerView.finishLoading();
            if(successListener != null){
                successListener.onGetDataSuccess(dataList.items);
            }
        } else {
            handleNoData();
        }

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (eventListener == null) {
            Event.addListener(eventListener);
        }
    }


    /**
     * Only views currently attached to the RecyclerView are visited, so cells that are off screen
     * are not reset.
     */
    public void closeItem() {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null && childAt instanceof NewStaggerGridView) {
                ((NewStaggerGridView) childAt).reset();
            }
        }
    }

    @Override
    public boolean onBack(){
        return super.onBack();
    }

    @Override
    public void onClose(){
        super.onClose();
    }

    /**
     * Steps, in order: detach uploadListener from the pending upload and from every queued task,
     * unregister the event listener, and stop the looper. Then drop the queued messages on both
     * handlers and null them, after which refresh and paging requests are skipped.
     */
    public void release(){
        closeItem();
        if (pendingOpus!=null && uploadListener!=null){
            pendingOpus.removeOnPostListener(uploadListener);
        }
        for (PostOpusManagerV2.PostOpusInfo task : PostOpusManagerV2.getInstance().getOpstList()) {
            task.removeOnPostListener(uploadListener);
        }
        if (eventListener!=null){
            Event.removeListener(eventListener);
        }
        if ( handlerThread!= null){
            handlerThread.quit();
        }
        if (uiHandler!=null){
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (requestHandler != null){
            requestHandler.removeCallbacksAndMessages(null);
            requestHandler = null;
        }
        if (handlerThread != null){
            handlerThread = null;
        }
    }

    public interface EmptyDataListener{
        void onDataEmpty(boolean isEmpty);
    }

    public void setOnDataEmptyListener(EmptyDataListener listener){
        this.emptyListener = listener;
    }

    public interface GetDataSuccessListener{
        void onGetDataSuccess(List<OpusItem> dataList);
    }

    public void setOnGetDataSuccessListener(GetDataSuccessListener listener){
        this.successListener = listener;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the page. Message 1 carries upload progress (arg2 done, arg1 total), 2 a finished upload, 6
     * a failure, 3 to 5 an upload info in obj, and 127 a loaded OpusList.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                head.postLayout.setVisibility(View.VISIBLE);
                // Example: onProgress(300, 1000) arrives here with arg1 1000 and arg2 300, so
                // setCompleteCount(300, 1000) is called.
                head.setCompleteCount(msg.arg2,msg.arg1);
            } else if (msg.what == 2) {
                head.postLayout.setVisibility(View.GONE);
                head.dismissDialog();
                //发表作品完成,也要刷新
                refresh = true;
                // A finished upload forces a first-page reload of the topic; if a refresh is still
                // in flight, this reload is dropped.
                getRefreshOpusData(topic);
                DialogUtils.showToast(getContext(),  context.getString(R.string.post_success), 0, 1);
            } else if ( msg.what == 3){

                head.postLayout.setVisibility(VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.setCompleteCount(msg.arg2,msg.arg1);
            } else if ( msg.what == 4){
                head.postLayout.setVisibility(View.VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.progressBar.setProgress(0);

            }else if ( msg.what == 5){
                head.postLayout.setVisibility(View.VISIBLE);
                head.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                head.progressBar.setProgress(0);
            }else if (msg.what == 6) {
                head.upFail();
            } else if (msg.what == 127) {

                OpusList opusList = (OpusList) msg.obj;
                onOpusDataLoaded(opusList);

            }
        }
    };

    //上传作品的监听(更新UI)
    private PostOpusManagerV2.OnPostListener uploadListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onSuccess() {
            // Each callback only posts a message to uiHandler, so all header updates happen on
            // that handler's thread.
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onFail() {
            //上传失败
            Message msg = new Message();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(long progress, long max) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = (int)max;
            msg.arg2 = (int) progress;
            uiHandler.sendMessage(msg);
        }
    };

    //发表、点赞、删除作品的事件, 更新UI
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId type, Object[] args) {
            if (type == EventId.POST_OPUS) {
                //有作品
                recyclerView.smoothScrollToPosition(0);
                // args[0] must be a PostOpusManagerV2.PostOpusInfo. Every queued task with status 5
                // shows its saved progress and gets uploadListener attached; a task with status 3
                // shows the failure state.
                pendingOpus = (PostOpusManagerV2.PostOpusInfo) args[0];
                head.postLayout.setVisibility(View.VISIBLE);
                head.setSendData(pendingOpus);
                final ArrayList<PostOpusManagerV2.PostOpusInfo> tasks = PostOpusManagerV2.getInstance().getOpstList();
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).mState == 5) {
                        //先显示上次发表的进度
                        head.setResend();
                        head.setCompleteCount((int) tasks.get(i).m_currentSize, (int) tasks.get(i).m_totalSize);
                        // Removing before adding leaves a single registration of uploadListener on
                        // the task when POST_OPUS arrives again for it.
                        tasks.get(i).removeOnPostListener(uploadListener);
                        tasks.get(i).addOnPostListener(uploadListener);
                    } else if (tasks.get(i).mState == 3) {
                        head.upFail();
                    }
                }
            } if (type == EventId.REFRESH_AFTER_LIKE) {
                FeedPost post = (FeedPost) args[0];
                for (int i = 0; i < dataList.items.size(); i++) {
                    int viewType = dataList.items.get(i).type;
                    if (viewType != 1) {
                        continue;
                    }

                    // Copies the like users, like state, like count and comment count into the
                    // matched item in place, then redraws only that cell. The loop stops at the
                    // first match.
                    if (dataList.items.get(i).post.postId.equals(post.postId)) {
                        if (post.likeInfo != null && post.likeInfo.users != null){
                            dataList.items.get(i).post.likeInfo.users.clear();
                            dataList.items.get(i).post.likeInfo.users.addAll(post.likeInfo.users);
                        }
                        if (post.likeInfo != null) {
                            dataList.items.get(i).post.likeInfo.state = post.likeInfo.state;
                        }
                        dataList.items.get(i).post.stats.likeCount = post.stats.likeCount;
                        dataList.items.get(i).post.stats.commentCount = post.stats.commentCount;
                        recyclerView.getAdapter().notifyItemRangeChanged(i,1);
                        break;
                    }
                }
            }
            //作品删除
            if (type == EventId.REFRESH_AFTER_DELETE_OPUS) {
                // Removes the first matching item, notifies only that position and breaks, so the
                // index shift caused by the removal never affects the loop. Removing the last item
                // shows the empty view.
                String opusId = (String) args[0];

                for (int i = 0; i < dataList.items.size(); i++) {
                    int viewType = dataList.items.get(i).type;
                    if (viewType != 1) {
                        continue;
                    }
                    if (dataList.items.get(i).post.postId.equals(opusId)) {
                        dataList.items.remove(i);
                        recyclerView.getAdapter().notifyItemRemoved(i);
                        recyclerView.finishLoading();
                        if (dataList.items.size() == 0){
                            if(emptyListener!= null){
                                emptyListener.onDataEmpty(true);
                                recyclerView.showEmpty();
                            }
                        } else {
                            if(emptyListener!= null){
                                emptyListener.onDataEmpty(false);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };
}

/*
 * Shows the logged-in user's feed of friends' posts in a scrolling list, with pull-to-refresh,
 * load-more and a header that tracks uploads from PostOpusManagerV2. Requests run on the
 * background HandlerThread through getDataHandler as messages 110 (cache), 111 (page) and 112
 * (refresh). The main-thread handler consumes the results as 113, 114 and 115 and merges them into
 * datas. The adapter holds that same datas list, so each merge is followed by
 * notifyDataSetChanged. Upload callbacks and app events are also turned into handler messages or
 * direct list edits, and onClose must run to stop the thread and detach every listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FriendOpusListPage extends FriendPageBasePage
{
    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LayoutInflater mInflater;
    private FriendDefaultView mDefaultView;//默认视图
    private PullRefreshLayout mPullRefreshLayout;//自定义下拉刷新加载更多ViewGroup
    private LoadMoreRecyclerView mRecyclerView;//带加载更多功能的RecyclerView
    private LinearLayoutManager mLayoutManager;//布局管理器
    private OpusRecyclerAdapter mAdapter;//适配器
    /**
     * Upload status header; it stays hidden until an upload state or POST_OPUS event shows it, and
     * its cancel click hides it again.
     */
    private FriendListHead listHead;

    public FriendOpusListPage(Context context)
    {
        this(context, null);
    }

    public FriendOpusListPage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FriendOpusListPage(Context context, AttributeSet attrs, int defStyle)
    {
        // The super constructor runs first, then field initializers and the instance block that
        // creates datas, and only then init, so handler, the listeners and datas already exist
        // here.
        super(context, attrs, defStyle);
        init(context);
    }

    //初始化方法
    private void init(Context context)
    {
        // Same grey as the header spacer row, so the spacer blends into the page.
        setBackgroundColor(0xfff0f0f0);
        initView(context);//初始化视图
        initListener(context);///初始化监听器
        mGetOpusListThread = new HandlerThread("get_opus_list");
        mGetOpusListThread.start();
        // The thread must be started before getLooper, since a HandlerThread that is not running
        // has no looper to return. Requests sent to getDataHandler run on that thread, and it is
        // given handler for its replies. getCacheDatas, the next call, needs getDataHandler to be
        // set already.
        getDataHandler = new GetOpusDatasHandler(mGetOpusListThread.getLooper(),handler);
        //加载缓存数据
        getCacheDatas();
        // Registered once per page and removed again in onClose.
        Event.addListener(mEventListener);
        // Runs after initView because it writes into listHead and replays upload state into it.
        checkUpload();
    }

    /**
     * The upload callbacks only post messages to handler, so all header updates run on the thread
     * that built the page: 1 is progress, 2 is success and 6 is failure.
     */
    private PostOpusManagerV2.OnPostListener mOnPostListener = new PostOpusManagerV2.OnPostListener(){
        @Override
        public void onSuccess()
        {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onFail()
        {
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(long currentSize, long totalSize)
        {
            Message msg  = new Message();
            // The progress message carries total size in arg1 and current size in arg2, both
            // narrowed to int. The handler uses arg1 as the bar maximum and arg2 as its value.
            msg.arg1 = (int) totalSize;
            msg.arg2 = (int) currentSize;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Replays the state of each queued upload into the header after subscribing to it. State 5
     * sends progress, 3 shows the header with empty progress, 1 takes the success path and 8 shows
     * stored progress. Other states send nothing.
     */
    private void checkUpload()
    {
        ArrayList<PostOpusManagerV2.PostOpusInfo> opstList = PostOpusManagerV2.getInstance().getOpstList();
        for(int i=0;i<opstList.size();i++)
        {
            if(opstList.get(i) == null)
            {
                continue;
            }
            else
            {
                opstList.get(i).addOnPostListener(mOnPostListener);
            }

            // postData ends as the last non-null upload; onClose removes the listener from every
            // listed upload.
            postData = opstList.get(i);
            switch(opstList.get(i).mState)
            {
                // The header data is set directly here, but the progress bar values go through
                // message 1 like a live progress callback.
                case 5:
                    listHead.setSendData(opstList.get(i));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = (int) opstList.get(i).m_totalSize;
                    msg.arg2 = (int) opstList.get(i).m_currentSize;
                    handler.sendMessage(msg);
                    break;

                case 3:
                    // An image URL starting with "http" sends message 4, and anything else sends
                    // 5. The handler treats both the same way, shows the header with progress 0
                    // and ignores the sizes placed in message 4.
                    if(opstList.get(i)!=null && !TextUtils.isEmpty(opstList.get(i).imgUrl) && opstList.get(i).imgUrl.startsWith("http"))
                    {
                        Message msg0 = new Message();
                        msg0.obj = opstList.get(i);
                        msg0.what = 4;
                        msg0.arg1 = (int) opstList.get(i).m_totalSize;
                        msg0.arg2 = (int) opstList.get(i).m_currentSize;
                        handler.sendMessage(msg0);
                    }
                    else
                    {
                        Message msg0 = new Message();
                        msg0.obj = opstList.get(i);
                        msg0.what = 5;
                        handler.sendMessage(msg0);
                    }

                    break;

                case 1:
                    Message msg1 = new Message();
                    msg1.what = 2;
                    handler.sendMessage(msg1);
                    break;

                case 8:
                    Message msg2 = new Message();
                    msg2.obj = opstList.get(i);
                    msg2.what = 3;
                    msg2.arg1 = (int) opstList.get(i).m_totalSize;
                    msg2.arg2 = (int) opstList.get(i).m_currentSize;
                    handler.sendMessage(msg2);
                    break;
            }
        }
    }
    /**
     * The upload the header is bound to. Message 1 hides the resend control while it is set, and
     * onClose detaches the listener from it.
     */
    private PostOpusManagerV2.PostOpusInfo postData;

    //初始化视图
    private void initView(Context context)
    {
        // Full-size, centered and hidden. The GET_OPUS_FINISH branch shows it when the feed turns
        // out empty.
        mDefaultView = new FriendDefaultView(context);
        mDefaultView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDefaultView.setLayoutParams(p);
        addView(mDefaultView);

        mInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's own root layout attributes are not applied;
        // addView then gives it default parameters.
        View view = mInflater.inflate(R.layout.page_friendopuslist, null);
        addView(view);
        listHead = (FriendListHead) view.findViewById(R.id.friendopus_head);
        listHead.setVisibility(GONE);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.layout_refresh_care);
        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.friendopus_recyclerview);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager( mLayoutManager );
        // The adapter keeps this exact list reference. Every later edit to datas must be followed
        // by a notify call for the list to show it.
        mAdapter = new OpusRecyclerAdapter(context,datas);
        mRecyclerView.setAdapter( mAdapter );
    }

    //初始化监听器
    private void initListener(Context context)
    {
        // Opens the comment-creation page only when the click check passes, then passes the post
        // id to it through callMethod("setData").
        mAdapter.setOnCommentClickListener(new OnCommentClick() {
            @Override
            public void CommentClick(String artId) {
                if(ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论)){
                    IPage cmt;
                    cmt = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
                    AppContext.popup(cmt);
                    if(cmt != null && !TextUtils.isEmpty(artId)){
                        cmt.callMethod("setData", artId);
                    }
                }
            }
        });
        //上拉加载更多监听器
        mRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void loadmore()
            {
                // Load-more uses the last loaded post's artId as the cursor, with type "3". While
                // mLastData is null, such as before the first page or after an empty first load,
                // nothing is requested.
                if(mLastData != null)
                {
                    getOpusData(mLastData.artId,"3");
                    mRecyclerView.isLoadingMore();
                }
            }
        });
        //下拉刷新监听器
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void downHight(float hight)
            {
            }
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh shares one path with the refresh events.
                refreshList();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    boolean isRefreshEnable;
                    int itemCount = mLayoutManager.getChildCount();
                    // Pull-to-refresh is allowed only while adapter position 0, the spacer row, is
                    // visible, so dragging down mid-list scrolls instead of refreshing.
                    if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        isRefreshEnable = true;
                    } else {
                        isRefreshEnable = false;
                    }
                    mPullRefreshLayout.setEnabled(isRefreshEnable);
                    // getChildCount counts only the views currently attached, not every adapter
                    // item, so the loop covers what is on screen.
                    for (int itemNum = 0; itemNum < itemCount; itemNum++) {
                        View child = mLayoutManager.getChildAt(itemNum);
                        if (!(child instanceof OpusDetailShowView)) {
                            continue;
                        }
                        OpusDetailShowView childView = (OpusDetailShowView) child;
                        // Each detail view found moves the previous one into preChildView. After
                        // the loop, curChildView is the last attached detail view and preChildView
                        // the one before it; these are what onPause, onResume and onClose act on.
                        if (curChildView != null) {
                            preChildView = curChildView;
                        }
                        curChildView = childView;
                        // cmtPlay is called when the top edge sits between 0 and a tenth of the
                        // height below the list top, or when the view is scrolled up but still
                        // shows more than 10 px. For a height of 500, a top of 0 to 50 or of -490
                        // to 0 plays, while 60 or -495 calls cmtStop.
                        if ((childView.getTop() >= 0 && childView.getTop() <= childView.getHeight() / 10) || (childView.getTop() <= 0 && childView.getTop() >= -childView.getHeight() + 10)) {
                            childView.cmtPlay();
                        }else {
                            childView.cmtStop();
                        }
                    }
                }catch (Exception e){
                    Log.i("abc","exception: "+e.getMessage());
                }
            }
        });

        listHead.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onClick(View v, Object... objects) {
                listHead.setVisibility(GONE);
            }
        });
    }
    OpusDetailShowView curChildView;
    OpusDetailShowView preChildView;
    //得到布局管理器
    public LinearLayoutManager getLayoutManager()
    {
        return mLayoutManager;
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return mRecyclerView;
    }

    //刷新列表
    public void refreshList()
    {
        // The cursor is the newest loaded artId, or "0" when the list is empty, and the type is
        // "2". The reply comes back as UPDATE_OPUS_FINISH.
        isRefresh = true;
        if(datas.size() <= 0){
            updateOpusData("0","2");
        } else {
            updateOpusData(datas.get(0).artId,"2");
        }
    }

    //设置自动刷新
    public void setAutoRefresh()
    {
        mPullRefreshLayout.autoRefresh();
    }

    private OnCompleteListener mCompleteListener;

    //设置刷新回调
    @Override
    public void setCompleteRefresh(OnCompleteListener l)
    {
        // Called whenever an UPDATE_OPUS_FINISH reply arrives, whether or not it brought posts.
        mCompleteListener = l;
    }


    public void setOnPublish(OnClickListener l){
        // Invoked with a null view when a POST_OPUS event arrives.
        mPublish = l;
    }
    private OnClickListener mPublish;
    //点击回调接口
    public interface OnCommentClick
    {
        /**
         * Receives the artId of the post whose comment button was tapped.
         */
        void CommentClick(String artId);
    }
    //item类型
    public enum ITEM_TYPE
    {
        /**
         * The ordinals are used as RecyclerView view types: 0 for the spacer row at position 0 and
         * 1 for every post row.
         */
        ITEM_HEADVIEW,
        ITEM_DETAILVIEW;
    }
    //用户秀详情项ViewHolder
    class OpusDetailViewHolder extends RecyclerView.ViewHolder
    {
        //用户秀详情项显示视图
        public OpusDetailShowView item;

        public OpusDetailViewHolder(View itemView)
        {
            super(itemView);
            // onCreateViewHolder only builds this holder around an OpusDetailShowView, so the cast
            // holds.
            item = (OpusDetailShowView) itemView;
        }
    }

    //头布局ViewHolder
    class OpusHeadViewHolder extends RecyclerView.ViewHolder
    {
        public TextView item;

        public OpusHeadViewHolder(View itemView)
        {
            super(itemView);
            item = (TextView) itemView;
            // The header row is a bare TextView used as a 20-unit spacer, scaled through
            // Utils.getRealPixel.
            item.setLayoutParams(new AppBarLayout.LayoutParams(MP, Utils.getRealPixel(20)));
            item.setBackgroundColor(0xfff0f0f0);
        }
    }

    //用户秀列表适配器
    private class OpusRecyclerAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context context;
        private List<PageDataInfo.OpusInfo> infos ;
        private ListViewImgLoader mLoader = null;
        private ListViewImgLoader mLoader1 = null;
        private OnCommentClick cmtListener;
        private int pageIn;

        /**
         * pageIn is fixed at 100 here and given to every row. It also selects the click-tracking
         * id in the comment click, so with 100 the second branch runs.
         */
        public  OpusRecyclerAdapter(Context context, List<PageDataInfo.OpusInfo> infos) {
            this.context = context;
            this.infos = infos ;
            pageIn = 100;
            mLoader = new ListViewImgLoader();
            // Main image loader with a 3 MB memory cache and 20 visible items. The second loader
            // exists only when Utils.isLoader() is true; otherwise rows receive null for it.
            mLoader.setMemoryCacheSize(3 * 1024 * 1024);
            mLoader.setVisibleItemCount(20);
            if(Utils.isLoader())
            {
                initLoader();
            }
        }

        private void initLoader(){
            mLoader1 = new ListViewImgLoader();
            mLoader1.setMemoryCacheSize(3 * 1024 * 1024);
            mLoader1.setVisibleItemCount(5);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewholder;
            // The view type decides the holder: the spacer type gets a TextView and everything
            // else a detail view.
            if( viewType == ITEM_TYPE.ITEM_HEADVIEW.ordinal() )
                viewholder = new OpusHeadViewHolder(new TextView(context));
            else
                viewholder = new OpusDetailViewHolder(new OpusDetailShowView(context));
            return viewholder;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the spacer, so post rows are shifted by one. With 3 posts
            // getItemCount returns 4, and positions 1 to 3 read infos 0 to 2 through position-1.
            if(position == 0){
                return ITEM_TYPE.ITEM_HEADVIEW.ordinal();
            }else{
                return ITEM_TYPE.ITEM_DETAILVIEW.ordinal();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if( holder instanceof OpusDetailViewHolder){
                OpusDetailShowView item = ((OpusDetailViewHolder) holder).item;
                item.setData(infos.get(position-1), mLoader, mLoader1);
                item.setPageIn(pageIn);
                item.setTagHide();
                // Like toggles change the shared list in place. Every entry equal to the tapped
                // info is updated, and no notify is issued because the row draws its own state.
                item.setOnZanClickListener(new OnZanClickListener() {
                    @Override
                    public void onZanClick(Object obj,int flag) {
                        PageDataInfo.OpusInfo oif = (PageDataInfo.OpusInfo) obj;
                        for (int i = 0 ; i < infos.size() ; i++) {
                            if(infos.get(i).equals(oif)){
                                // A literal "null" count is first turned into "0". Any other value
                                // must parse as an int. Flag 1 turns "12" into "13" and sets
                                // isLike to 1, flag 0 subtracts one and clears it, and other flags
                                // change nothing.
                                if("null".equals(infos.get(i).likeCount)){
                                    infos.get(i).likeCount = "0";
                                }
                                if(flag == 1) {
                                    infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) + 1);
                                    infos.get(i).isLike = 1;
                                }
                                else if(flag == 0) {
                                    infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) - 1);
                                    infos.get(i).isLike = 0;
                                }
                            }
                        }
                    }
                });
                if( infos != null && infos.size() > 0 ){
                    item.setData(infos.get(position-1), mLoader, mLoader1);
                    item.setOnCmtClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(cmtListener != null) {
                                // The captured bind position picks the post, so a click reports
                                // the artId of the row as it was bound.
                                if(pageIn == 101){
                                    if(ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论))
                                        cmtListener.CommentClick(infos.get(position - 1).artId);

                                }else{
                                    if(ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_评论))
                                    cmtListener.CommentClick(infos.get(position-1).artId);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return infos.size() + 1;
        }

        /**
         * Clears Glide's memory cache and closes both loaders. The nulled context leaves the
         * adapter unable to create rows afterwards, so this belongs only to page teardown.
         */
        public void closeImgLoader(){
            Glide.get(context).clearMemory();
            if(mLoader!=null) {
                mLoader.close();
                mLoader = null;
            }
            if(mLoader1 != null){
                mLoader1.close();
                mLoader1 = null;
            }
            context = null;
        }

        /**
         * Both pause and resume skip a loader that is null because it was never created or already
         * closed.
         */
        public void pauseImgLoader(){
            if(mLoader != null){
                mLoader.pause();
            }
            if(mLoader1 != null){
                mLoader1.pause();
            }
        }

        public void resumeImgLoader(){
            if(mLoader != null){
                mLoader.resume();
            }
            if(mLoader1 != null){
                mLoader1.resume();
            }
        }

        //设置点击回调监听
        public void setOnCommentClickListener(OnCommentClick l){
            cmtListener = l;
        }
    }
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the page. It is the only place where upload callbacks and background results touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                    listHead.setVisibility(VISIBLE);
                    // The maximum is set before the progress so the new value is not measured
                    // against an old maximum.
                    listHead.progressBar.setMax(msg.arg1);
                    listHead.postLayout.setVisibility(VISIBLE);
                    listHead.progressBar.setProgress(msg.arg2);
                if(postData!=null)
                {
                    listHead.setResendVisiable(GONE);
                }
            }
            else if(msg.what == 2)
            {
                // Success hides the header, pulls newer posts starting from the first artId, shows
                // a toast, then rescans the upload list for any remaining uploads.
                listHead.postLayout.setVisibility(GONE);
                listHead.setVisibility(GONE);
                isRefresh = true;
                if(datas.size() <= 0){
                    updateOpusData("0","2");
                } else {
                    updateOpusData(datas.get(0).artId,"2");
                }
                DialogUtils.showToast(getContext(),"发布成功",Toast.LENGTH_SHORT,1);
                checkUpload();
            }
            else if(msg.what == 3)
            {
                // Message 3 restores a stored upload into the header, with its sizes taken from
                // arg1 and arg2.
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.progressBar.setMax(msg.arg1);
                listHead.progressBar.setProgress(msg.arg2);
            }
            else if(msg.what == 4)
            {
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.progressBar.setProgress(0);
            }
            else if(msg.what == 5)
            {
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.progressBar.setProgress(0);
            }
            else if(msg.what == 6){
                // Failure shows the header and switches it to its failed state.
                listHead.setVisibility(VISIBLE);
                listHead.upFail();
            }
            else if(msg.what == GET_CACHE_FINISH)
            {
                // Cached posts are appended as they are. The network's first page ("0", type "1")
                // is always requested after the cache reply, even when the cache was empty, so the
                // network load starts only after the cache read.
                ReqOpusParam params = (ReqOpusParam) msg.obj;
                //下载缓存数据完成
                if(params.result != null && params.result.mFriendsOpusList.size()>0) {
                    datas.addAll(params.result.mFriendsOpusList);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                //下载缓存结束后请求网络数据
                getOpusData("0","1");
            }
            else if(msg.what == GET_OPUS_FINISH)//加载
            {
                if( mRecyclerView != null ){
                    mRecyclerView.loadingMoreFinish();
                    ReqOpusParam params = (ReqOpusParam) msg.obj;
                    // A null result is treated as a failed request: no more paging, the empty view
                    // if nothing is loaded, and a network toast.
                    if(params.result == null ){
                        mRecyclerView.setHasMore(false);
                        if( datas.size() <= 0 ){
                            mDefaultView.setVisibility(View.VISIBLE);
                            mRecyclerView.reMoveLoadText();
                        }
                        DialogUtils.showToast(getContext(),"当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                    }else{
                        // Paging is switched back on before the result's contents are checked; an
                        // empty result turns it off again below.
                        mRecyclerView.setHasMore(true);

                        List<PageDataInfo.OpusInfo> result = params.result.mFriendsOpusList;
                        if(result != null && result.size() > 0) {
                            mDefaultView.setVisibility(View.GONE);
                            mRecyclerView.setLoadTexVISI();
                            //第一次加载数据先从缓存获取
                            if (isFirstLoad) {
                                // On the first network page the cached list is checked against the
                                // new one using only their first items.
                                isFirstLoad = false;
                                //缓存数据和网络数据第一条是否相同
                                if(datas.size()>0) {
                                    // If the first items differ in id, user name, avatar, likes or
                                    // comments, the cache is dropped and the network page is
                                    // appended below. Otherwise only index 1 is swapped and the
                                    // rest of the cache is kept.
                                    if (!datas.get(0).artId.equals(result.get(0).artId)
                                            || !datas.get(0).username.equals(result.get(0).username)
                                            || !BitmapUtil.toCompare(result.get(0).userImage, datas.get(0).userImage)
                                            || !datas.get(0).likeCount.equals(result.get(0).likeCount)
                                            || !datas.get(0).commentCount.equals(result.get(0).commentCount)) {
                                        datas.clear();
                                    }else {
                                        //只替换第二条数据
                                        int i = 1;
                                        // For cache [A,B,C] and network [A,B2,D] with an unchanged
                                        // A, the list becomes [A,B2,C]. The early return skips the
                                        // append, so D is not added.
                                        if (i < datas.size()) {
                                            datas.remove(i);
                                            if(result.size() > i) {
                                                datas.add(i, result.get(i));
                                            }
                                        }
                                        if(datas.size()>0) {
                                            mLastData = datas.get(datas.size() - 1);
                                        }
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                            // Load-more pages and first loads after a dropped cache both append
                            // here. mLastData then becomes the next load-more cursor.
                            datas.addAll(result);
                            if(datas.size()>0) {
                                mLastData = datas.get(datas.size() - 1);
                            }
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }else {
                            // An empty page stops paging. On the first load, code 0 means the user
                            // truly has no feed, so the list is cleared and the empty view shown;
                            // any other code shows the server message instead.
                            isRefresh = false;
                            mRecyclerView.setHasMore(false);
                            if(isFirstLoad && params.result.code == 0) {
                                mDefaultView.setVisibility(View.VISIBLE);
                                mRecyclerView.reMoveLoadText();
                                isFirstLoad = false;
                                mLastData = null;
                                datas.clear();
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                            if(isFirstLoad && params.result.code != 0){
                                Toast.makeText(getContext(),params.result.msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            else if(msg.what == UPDATE_OPUS_FINISH) {//刷新状态
                // The spinner and the completion callback are reset on every reply, even an empty
                // or failed one.
                mPullRefreshLayout.setRefreshing(false);
                if(mCompleteListener != null) {
                        mCompleteListener.onComplete();
                }
                ReqOpusParam params = (ReqOpusParam) msg.obj;
                if(params.result != null) {
                    List<PageDataInfo.OpusInfo> result = params.result.mFriendsOpusList;
                    if(result != null && result.size() > 0) {
                        mDefaultView.setVisibility(View.GONE);
                        mRecyclerView.setLoadTexVISI();
                        isRefresh = false;
                        int size = datas.size();
                        boolean hasData = false;
                        // Only the first returned artId is checked against the loaded posts. If it
                        // is already present, the whole reply is ignored as containing nothing
                        // new.
                        for(int i = 0;i < size;i++) {
                            if (result.get(0).artId.equals(datas.get(i).artId)) {
                                hasData = true;
                                break;
                            }
                        }
                        if(hasData)return;

                        // New posts are placed ahead of the existing ones. Existing [C,D] plus
                        // reply [A,B] gives [A,B,C,D], and mLastData stays the oldest item.
                        List<PageDataInfo.OpusInfo> temp = new ArrayList<PageDataInfo.OpusInfo>();
                        temp.addAll(datas);
                        datas.clear();
                        datas.addAll(result);
                        datas.addAll(temp);
                        mLastData = datas.get(datas.size() - 1);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    //得到缓存数据事件常量标识
    private static final int GET_CACHE_FINISH = 113;
    //得到用户秀数据事件常量标识
    private static final int GET_OPUS_FINISH = 114;
    //更新用户秀数据事件常量标识
    private static final int UPDATE_OPUS_FINISH = 115;
    /**
     * Runs on mGetOpusListThread and is cleared in onClose.
     */
    private GetOpusDatasHandler getDataHandler;
    //数据集合
    private List<PageDataInfo.OpusInfo> datas;
    /**
     * Load-more cursor, set to the last element after each merge and cleared when the first load
     * is empty.
     */
    private PageDataInfo.OpusInfo mLastData;
    private HandlerThread mGetOpusListThread;

    //从缓存获取数据
    private void getCacheDatas(){
        // Message 110 carries only the user id and reads the cached feed.
        Message msg = new Message();
        msg.what = 110;
        ReqOpusParam params = new ReqOpusParam();
        params.userId = Configure.getLoginUid();
        msg.obj = params;
        getDataHandler.sendMessage(msg);
    }

    private boolean isRefresh = false;
    //从网络获取数据
    public void getOpusData(String artId, String type)
    {
        // Message 111 uses artId as the cursor: "0" with type "1" for the first page, or the last
        // artId with type "3" for load-more.
        Message msg = new Message();
        msg.what = 111;
        ReqOpusParam params = new ReqOpusParam();
        params.userId = Configure.getLoginUid();
        params.artId = artId;
        params.type = type;
        msg.obj = params;
        getDataHandler.sendMessage(msg);
    }

    //更新数据
    public void updateOpusData(String artId, String type)
    {
        // Message 112 sends the current first artId with type "2" to fetch posts newer than it.
        Message msg = new Message();
        msg.what = 112;
        ReqOpusParam params = new ReqOpusParam();
        params.userId = Configure.getLoginUid();
        params.artId = artId;
        params.type = type;
        msg.obj = params;
        getDataHandler.sendMessage(msg);
    }

    public void closeItem(){
        // getItemCount can exceed the number of attached children. The layout manager returns null
        // for indexes past the attached ones, and the null check skips them.
        int itemNum = mLayoutManager.getItemCount();
        for (int itemPosition = 0; itemPosition < itemNum; itemPosition++) {
            View holder = mLayoutManager.getChildAt(itemPosition);
            if (holder != null && holder instanceof OpusDetailShowView) {
                ((OpusDetailShowView) holder).close();
            }
        }
    }

    @Override
    public void onPause() {
        // Only the two views tracked in onScrolled are stopped, both before the base class pauses.
        if(curChildView!=null)
        {
            curChildView.stopPlay();
        }
        if(preChildView!=null)
        {
            preChildView.stopPlay();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only one tracked view is restarted, preferring preChildView when both are set.
        if(preChildView!=null)
        {
            preChildView.cmtPlay();
        }
        else if(curChildView!=null)
        {
            curChildView.cmtPlay();
        }
        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onClose()
    {
        // Rows are closed first, then the tracked views are stopped and their loaders closed while
        // the references are still valid.
        closeItem();
        if(curChildView!=null)
        {
            curChildView.cmtStop();
            curChildView.closeBarrageLoader();
            curChildView = null;
        }

        if(preChildView!=null)
        {
            preChildView.cmtStop();
            preChildView.closeBarrageLoader();
            preChildView = null;
        }

        // After this, mAdapter and mRecyclerView are null and, further down, datas is null, so the
        // page cannot be reused after onClose.
        if(mAdapter!= null){
            mAdapter.closeImgLoader();
            mAdapter = null;
        }
        if(mRecyclerView!=null)
        {
            mRecyclerView = null;
        }

        // Quitting stops the background looper, and clear empties getDataHandler before any queued
        // request can run.
        if(mGetOpusListThread!=null){
            mGetOpusListThread.quit();
            getDataHandler.clear();
        }

        if(mEventListener!=null){
            Event.removeListener(mEventListener);
        }

        // The listener is detached from the bound upload and again from every listed upload, since
        // checkUpload and POST_OPUS may have attached it to several.
        if(postData != null && mOnPostListener != null)
        {
            postData.removeOnPostListener(mOnPostListener);
            postData = null;
        }
        ArrayList<PostOpusManagerV2.PostOpusInfo> opstList = PostOpusManagerV2.getInstance().getOpstList();
        for(int i=0;i<opstList.size();i++)
        {
            if(opstList.get(i) != null)
            {
                opstList.get(i).removeOnPostListener(mOnPostListener);
            }
        }
        // Drops every pending upload or result message so none reaches the views after they are
        // released.
        handler.removeCallbacksAndMessages(null);

        Glide.get(getContext()).clearMemory();

        // The list is shared with the adapter, so it is emptied before the reference is dropped.
        datas.clear();
        datas = null;

        super.onClose();
    }

    /**
     * True until the first network page is merged or found empty with code 0; a follow-state event
     * sets it again to force a reconciling reload.
     */
    private boolean isFirstLoad = true;

    //初始化数据集合
    {
        // Runs before init because instance blocks run right after the super constructor, so the
        // adapter is never handed a null list.
        datas = new ArrayList<PageDataInfo.OpusInfo>();
    }

    /**
     * App-wide events come in here. Refresh events reuse the refreshList request, and edit events
     * change datas in place and then notify the adapter.
     */
    Event.OnEventListener mEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {
            // Also hides the upload progress area before refreshing.
            if(event == EventId.REFRESH_FRIEND_OPUS){
                listHead.postLayout.setVisibility(GONE);
                isRefresh = true;
                if(datas.size() <= 0){
                    updateOpusData("0","2");
                } else {
                    updateOpusData(datas.get(0).artId, "2");
                }
            }
            if(event == EventId.REFRESH_AFTER_NEW_OPUS){
                isRefresh = true;
                if(datas.size() <= 0){
                    updateOpusData("0","2");
                } else {
                    updateOpusData(datas.get(0).artId, "2");
                }
            }
            if(event == EventId.REFRESH_AFTER_DELETE_OPUS_CMT){
                String artid = (String)params[0];
                String cmtid = (String)params[1];
                // params[0] is the post id and params[1] the comment id. Only the first matching
                // post is searched, and its comment count drops by one for each comment removed.
                for (int i = 0; i < datas.size(); i++) {
                    if(datas.get(i).artId.equals(artid)){
                        for (int j = 0;j < datas.get(i).cmtInfo.size(); j++) {
                            if(datas.get(i).cmtInfo.get(j).cmtId.equals(cmtid)){
                                datas.get(i).cmtInfo.remove(j);
                                datas.get(i).commentCount = String.valueOf(Integer.valueOf(datas.get(i).commentCount) - 1);
                            }
                        }
                        break;
                    }
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();

            }
            if(event == EventId.REFRESH_AFTER_DELETE_OPUS){
                String artid = (String)params[0];
                int index = -1;
                // Removes only the first post with that id, and nothing at all when none matches.
                for (int i = 0; i < datas.size(); i++) {
                    if(datas.get(i).artId.equals(artid)){
                        index = i;
                        break;
                    }
                }
                if(index != -1){
                    datas.remove(index);
                }
                if(datas.size() <= 0){
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            if(event == EventId.REFRESH_AFTER_CMT){
                // New comments go to the front of the post's list, and like state and counts are
                // copied from the event's info onto the first matching post.
                PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo)params[0];
                for (int i = 0; i < datas.size(); i++) {
                    if(datas.get(i).artId.equals(info.artId)) {
                        if(info.cmtInfo!=null) {
                            datas.get(i).cmtInfo.addAll(0, info.cmtInfo);
                        }
                        datas.get(i).isLike = info.isLike;
                        datas.get(i).likeCount = info.likeCount;
                        datas.get(i).commentCount = info.commentCount;
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }
            if(event == EventId.POST_OPUS)
            {
                // Scrolls to the top so the header is visible, and binds it to the new upload.
                mRecyclerView.smoothScrollToPosition(0);
                postData = (PostOpusManagerV2.PostOpusInfo)params[0];
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData(postData);
                ArrayList<PostOpusManagerV2.PostOpusInfo> opstList = PostOpusManagerV2.getInstance().getOpstList();
                // Each upload in state 5 gets resend mode, its stored progress and this page's
                // listener; an upload in state 3 puts the header into the failed state.
                for(int i=0;i<opstList.size();i++)
                {
                    if(opstList.get(i).mState == 5)
                    {
                        listHead.setResend();
                        listHead.progressBar.setMax((int)opstList.get(i).m_totalSize);
                        listHead.progressBar.setProgress((int)opstList.get(i).m_currentSize);
                        opstList.get(i).addOnPostListener(mOnPostListener);
                    }
                    else if(opstList.get(i).mState == 3){
                        listHead.upFail();
                    }
                }
                if(mPublish != null)
                {
                    mPublish.onClick(null);
                }
            }
            if(event == EventId.AFTER_CANCEL_PUBLISH){
                if(listHead != null) {
                    listHead.postLayout.setVisibility(GONE);
                }
            }
            if(event == EventId.REFRESH_FOLLOW_STATE){
                String fuserid = (String)params[0];
                PageDataInfo.FollowStateInfo info = (PageDataInfo.FollowStateInfo)params[1];
                if(info!=null) {
                    // Following in either direction ("both" or "follow") needs nothing, so only
                    // other states can drop the user's posts from the feed.
                    if ("both".equals(info.state) || "follow".equals(info.state)) {
                    } else {
                        boolean isObtain = false;
                        for (int i = 0; i < datas.size(); i++) {
                            if (!TextUtils.isEmpty(fuserid)) {
                                if(datas.get(i).userId.equals(fuserid)) {
                                    isObtain = true;
                                    break;
                                }
                            }
                        }
                        if(isObtain){
                            // When some loaded post belongs to that user, the first page is
                            // fetched again with isFirstLoad reset. datas is not cleared here, so
                            // the first-item comparison decides whether the old list is kept or
                            // replaced.
                            isFirstLoad = true;
                            getOpusData("0","1");
                        }
                    }
                }
            }
        }
    };
}

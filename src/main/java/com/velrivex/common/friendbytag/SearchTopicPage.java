/*
 * Shows a full-screen topic search that slides in, then builds a list of one "add <keyword>" row
 * followed by paged search results fetched on a thread pool. Typing starts a fresh page-1 search,
 * and pulling up asks for the next page. Results come back to the main thread through the handler,
 * and a result for outdated input is dropped and the search is rerun with the current input.
 * Picking a topic, the cancel button, back, or touching the list before results arrive all go
 * through closeSearch, which plays exit animations and then closes the page. The active flag lets
 * the close run only once, and the loading flag keeps one request in flight at a time.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.AppConfig;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;
import android.app.Activity;

public class SearchTopicPage extends BasePage{

    /**
     * Inflated layout, added as a child that fills the page; other views are looked up from it.
     */
    RelativeLayout rootView;

    Context context;

    LinearLayout searchBarContainer;

    /**
     * Receives the chosen topic; when it is null, selectTopic shows a toast instead.
     */
    OnTopicClickListener itemClickListener;
    private AutoCompleteTextView inputEditText;

    LayoutInflater inflater;

    RelativeLayout searchBar;

    RelativeLayout listBackground;

    ImageView clearButton;

    TextView cancelButton;

    /**推荐列表为空时显示*/
    LinearLayout emptyView;

    PullupRefreshListview topicList;

    TopicAdapter topicAdapter;

    RelativeLayout addTopicItem;

    TextView addTopicText;

    PageCloseListener pageCloseListener;

    /**
     * True from animateIn until its animation ends; onBack ignores back presses during this time.
     */
    boolean animating = false;

    /**
     * Rows shown by TopicAdapter; cleared for each new keyword and appended once per loaded page.
     * TopicAdapter's constructor replaces it with a fresh empty list.
     */
    ArrayList<CommunityData.Topic> topics = new ArrayList<>();

    /**
     * Created on the constructing thread, which is the UI thread. It carries results back from the
     * pool and the delayed focus requests, and onClose clears everything still pending on it.
     */
    Handler handler = new Handler();

    /**
     * The add row is added before the topic adapter, so it sits above all results.
     */
    MergeAdapter adapterWrapper = new MergeAdapter();

    /**
     * Has five threads, but the loading flag means at most one search runs at a time.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * When the app returns to the foreground, focus goes back to the input after 500 ms.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId type, Object[] args) {
            if(type == EventId.BACK_TO_FRONT){//返回前台时回到话题搜索界面
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputEditText.requestFocus();
                    }
                }, 500);
            }
        }
    };

    /**
     * One-based number of the next page to request; it grows only when a page comes back
     * non-empty. After two non-empty pages it is 3.
     */
    int page = 1;

    int pageSize = 15;

    boolean loading = false;//标识正在加载最新的关键词话题数据，和正在加载更多话题数据

    /**
     * Current input text, updated on every change; loadTopics compares its own keyword against
     * this to spot outdated results.
     */
    String keyword = "";

    /**
     * Keyword of the search in progress or last finished, so identical text does not restart it.
     * It is reset to "" when the input clears, so typing the same word again searches again.
     */
    String lastKeyword = "";

    /**
     * True until the first close; every close path checks and clears it so closeSearch runs once.
     */
    boolean active = true;


    /**
     * Builds and shows the search bar, then starts the entrance animation. The list views and the
     * text watcher are wired only later, in initList, once that animation ends.
     */
    public SearchTopicPage(Context context){
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        rootView = (RelativeLayout)inflater.inflate(ResourceIds.Layout2.search_topic, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, params);

        searchBarContainer = (LinearLayout)findViewById(ResourceIds.Id.searchtopicbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)searchBarContainer.getLayoutParams();
        lp.width = Utils.getRealPixel(586);
        searchBarContainer.setLayoutParams(lp);


        inputEditText = (AutoCompleteTextView)findViewById(ResourceIds.Id.input_edittext);
        AppConfig.applyTheme(inputEditText);

        searchBar = (RelativeLayout)rootView.findViewById(ResourceIds.Id.search_bar_layout);

        listBackground = (RelativeLayout)rootView.findViewById(ResourceIds.Id.listbgk);

        clearButton = (ImageView)rootView.findViewById(ResourceIds.Id.clearText);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which empties and
                // hides the list.
                Utils.showInput(inputEditText);

                inputEditText.setText("");
                lastKeyword = "";
            }
        });

        emptyView = (LinearLayout)rootView.findViewById(ResourceIds.Id.without_info);

        cancelButton = (TextView)rootView.findViewById(ResourceIds.Id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(active){
                    closeSearch();
                    active = false;
                }
            }
        });

        animateIn();

        // Paired with Event.removeListener in onClose.
        Event.addListener(eventListener);
    }

    /**
     * Runs once, at the end of the entrance animation. Until then topicList and addTopicItem are
     * null, so the text watcher is not attached before they exist.
     */
    private void initList(){
        topicList = (PullupRefreshListview)findViewById(ResourceIds.Id.inputlist);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                keyword = s.toString();

                if(keyword.length() <= 0){//搜索词汇为空

                    topics.clear();
                    lastKeyword = "";
                    if(topicAdapter != null)topicAdapter.notifyDataSetChanged();

                    topicList.refreshFinish();
                    addTopicItem.setVisibility(View.GONE);
                    topicList.setVisibility(View.INVISIBLE);

                    // Without a keyword the area behind the list becomes translucent black; a new
                    // search switches it to light grey.
                    listBackground.setBackgroundColor(0x4C000000);

                }else{
                    topicList.setVisibility(View.VISIBLE);
                    addTopicItem.setVisibility(View.VISIBLE);
                    // The add row text follows every change, even when no search starts.
                    addTopicText.setText("添加：" + keyword);
                    // Changes made while a load is in flight are not searched here. The result
                    // handler of that load searches the current keyword.
                    if(!loading && !lastKeyword.equals(keyword)){

                        // Recorded before the request so further edits to the same text do not
                        // start another one.
                        lastKeyword = keyword;

                        topics.clear();
                        page = 1;
                        topicList.isLoadingMore();
                        listBackground.setBackgroundColor(0xfff0f0f0);

                        loading = true;
                        loadTopics(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Utils.showInput(inputEditText);

        topicAdapter = new TopicAdapter();

        // Uses the same layout as a result row. Its topic has id "0" and is passed at position -1
        // so the listener can tell it apart from search results.
        addTopicItem = (RelativeLayout)inflater.inflate(ResourceIds.Layout2.search_topic_item, null);
        addTopicItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityData.Topic topic = new CommunityData.Topic();
                topic.title = keyword;
                topic.id = "0";
                selectTopic(-1, topic);
            }
        });
        // Assumes the first child of the row layout is the TextView.
        addTopicText = (TextView)addTopicItem.getChildAt(0);
        if(AppConfig.themeColor != 0){
            addTopicText.setTextColor(AppConfig.themeColor);
        }else {
            addTopicText.setTextColor(0xff96a8d0);
        }
        addTopicItem.setVisibility(View.GONE);
        adapterWrapper.addView(addTopicItem);
        adapterWrapper.addAdapter(topicAdapter);
        topicList.setAdapter(adapterWrapper);
        // No load-more until a page has come back non-empty.
        topicList.setHasMore(false);
        topicList.invisiFooterContainer();//不显示底部加载等待布局
        // Any touch on the list closes the page. loadTopics removes this listener when a non-empty
        // page arrives, so from then on touches scroll and select. Returning false lets the list
        // still handle the event.
        topicList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(active){
                    closeSearch();
                    active = false;
                }
                return false;
            }
        });
        topicList.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change in scroll state hides the keyboard.
                Utils.hideInput((Activity) context);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        topicList.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onPullupRefresh() {
                // Pull-up with no keyword just ends the refresh and turns off load-more.
                if(keyword.length() <= 0){//搜索词汇为空
                    topicList.setHasMore(false);
                    topicList.refreshFinish();
                }else {
                    // Requests the next page of the current keyword, using page as left by the
                    // last result.
                    if(!loading){
                        loading = true;
                        loadTopics(keyword);
                    }
                }
            }
        });

    }

    /**
     *加载话题
     *keyword 关键词
     */
    private void loadTopics(final String keyword){

        // After onClose sets executor to null, nothing is submitted and loading stays true.
        if(executor != null){
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Builds the request on the pool thread; page is read at this moment, so it
                    // must not change until the result is handled.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("key_word", keyword);
                        params.put("page", page);
                        params.put("page_size", pageSize);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // A null result is treated the same as an empty page below.
                    final ArrayList<CommunityData.Topic> list = NetworkApi.searchTopics(params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Compares the keyword this request was made for with the current
                            // input. For example, a request for "ca" returning after the user
                            // typed "cat" is dropped, lastKeyword becomes "cat", and page 1 of
                            // "cat" is requested while loading stays true.
                            String current = SearchTopicPage.this.keyword;
                            if(!keyword.equals(current)){
                                // The input changed while this request ran, so its result is dropped.
                                if(current.length() > 0){
                                    lastKeyword = current;
                                    topics.clear();
                                    topicAdapter.notifyDataSetChanged();
                                    page = 1;
                                    topicList.isLoadingMore();
                                    listBackground.setBackgroundColor(0xfff0f0f0);
                                    loadTopics(current);
                                }else{
                                    // The input was cleared meanwhile, so no search follows and
                                    // loading is released.
                                    loading = false;
                                }
                                return;
                            }
                            // Ends the refresh or the load-more, whichever made the request.
                            topicList.refreshFinish();
                            // A non-empty page is appended and page advances. An empty or null
                            // page turns off load-more, so pull-up stops asking.
                            if(list != null && list.size() > 0){
                                topics.addAll(list);
                                page++;
                                topicList.setHasMore(true);
                                topicList.setBackgroundColor(0xfff0f0f0);

                                emptyView.setVisibility(View.INVISIBLE);

                                // Once results are shown, touching the list no longer closes the
                                // page.
                                topicList.setOnTouchListener(null);
                            }else if(list == null || list.size() <= 0){
                                topicList.setHasMore(false);
                            }
                            topicAdapter.notifyDataSetChanged();

                            // Released only after the list is updated, so a text change during the
                            // request waits for this result.
                            loading = false;

                        }
                    });
                }
            });
        }
    }

    /**
     * 选择话题
     * @param position
     * @param topic
     */
    private void selectTopic(int position, CommunityData.Topic topic){
        // A blank title, or no listener set, shows the empty-name toast instead. Either way the
        // page then closes.
        if(itemClickListener != null && topic.title.trim().length() > 0){
            itemClickListener.onTopicClick(position, topic);
        }else {
            DialogUtils.showToast(getContext(), "话题名称不得为空", Toast.LENGTH_SHORT);
        }
        if(active){
            closeSearch();
            active = false;
        }
    }

    /**
     * Slides the search bar and the list background up from 90 scaled pixels, and slides the input
     * in from 215 scaled pixels to the right, all over 300 ms. The shared translate's end callback
     * builds the list, clears animating, and focuses the input after 500 ms.
     */
    private void animateIn(){
        animating = true;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Utils.getRealPixel(90), 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(false);
        searchBar.startAnimation(translateAnimation);
        listBackground.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                initList();
                animating = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputEditText.requestFocus();
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation translateAnimation1 = new TranslateAnimation(Utils.getRealPixel(215), 0, 0, 0);
        translateAnimation1.setDuration(300);
        translateAnimation1.setFillAfter(false);
        inputEditText.startAnimation(translateAnimation1);
    }

    /**
     * 关闭搜索话题界面
     */
    void closeSearch(){
        // The close listener is told first, before the animations start.
        if(pageCloseListener != null){
            pageCloseListener.onPageClose(null);
        }

        // Through the text watcher, emptying the input clears and hides the list once initList has
        // run.
        inputEditText.setText("");
        emptyView.setVisibility(View.INVISIBLE);

        // Slides down by the title bar height while the input slides out to the right. closePage
        // runs from the translate's end callback, so the page stays until the slide finishes.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getResources().getDimension(ResourceIds.Dimen.custom_titlebar_height));
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(translateAnimation);
        set.setDuration(300);
        set.setFillAfter(false);
        searchBar.startAnimation(set);
        listBackground.startAnimation(set);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, Utils.getRealPixel(215), 0, 0);
        translateAnimation1.setDuration(300);
        translateAnimation1.setFillAfter(false);
        inputEditText.startAnimation(translateAnimation1);

        if(topicList != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(100);
            // Keeps the list transparent after its 100 ms fade, until the page closes.
            alphaAnimation.setFillAfter(true);
            topicList.startAnimation(alphaAnimation);
        }

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppContext.pageNavigator.closePage(SearchTopicPage.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

     public void setPageCloseListener(PageCloseListener listener){
        pageCloseListener = listener;
     }

    public void setOnItemClickListener(OnTopicClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Always consumes back; a press during the entrance animation does nothing.
     */
    @Override
    public boolean onBack() {
        if(!animating){
            if(active){
                closeSearch();
                active = false;
            }
        }
        return true;
    }

    /**
     * Shuts down and drops the pool so later loadTopics calls submit nothing. It removes pending
     * handler posts so no result or focus request touches views after close, and detaches the
     * event listener.
     */
    @Override
    public void onClose() {
        Utils.hideInput((Activity) AppContext.mainContext);
        if(executor != null){
            executor.shutdown();
            executor.shutdownNow();
            executor = null;
        }
        handler.removeCallbacksAndMessages(null);
        Event.removeListener(eventListener);
        super.onClose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refocuses the input 500 ms after resuming.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
            }
        }, 500);
    }

    public interface OnTopicClickListener{
        void onTopicClick(int index, CommunityData.Topic topic);
    }

    /**
     * Shows the titles in topics; getItem and getItemId carry no data, so clicks are handled by a
     * listener set on each row view.
     */
    class TopicAdapter extends BaseAdapter {

        TopicAdapter(){
            // Created in initList, so any topics gathered before then are replaced by this empty
            // list.
            topics = new ArrayList<>();

        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            TopicViewHolder holder = null;
            if(view == null){
                view = inflater.inflate(ResourceIds.Layout2.search_topic_item, null);
                holder = new TopicViewHolder();
                holder.titleView = (TextView)view.findViewById(ResourceIds.Id.topic_title);

                view.setTag(holder);
            }else {
                holder = (TopicViewHolder)view.getTag();
            }
            // The empty-string prefix turns a null title into the text "null" instead of failing.
            holder.titleView.setText("" + topics.get(position).title);

            // The listener is replaced on every bind so it always uses this row's position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(topics.size() > 0){
                        // topics may have been cleared since the row was bound, so the position is
                        // checked again before use.
                        if(position < topics.size()){
                            selectTopic(position, topics.get(position));
                        }

                    }
                }
            });

            return view;
        }
    }

    class TopicViewHolder{
        TextView titleView;
    }

}

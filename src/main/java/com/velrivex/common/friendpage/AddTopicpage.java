/*
 * Builds a full-screen page where the user picks up to six topic strings and then confirms or
 * cancels. The constructor builds the view tree in code and inflates the body layout. It starts a
 * background fetch of topic lists and binds two tag adapters: one over fetched topics and one over
 * the current selection. The tag, tab and search listeners all edit the shared selectedTopics
 * list, then refresh both adapters and the empty-state views. Complete closes the page and hands
 * the selection to the listener. Cancel and back go through handleCancel, which asks for
 * confirmation when the selection no longer matches the list passed to addCheckTopicsList.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.common.friendbytag.SearchTopicPage;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.AppContext;
import com.zhy.view.flowlayout.TagFlowLayout;

import cn.garmevio.circle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppConfig;

/**
 * 描述：添加话题页面
 * <p>
 * setOnAddTopicCompleteListener()设置话题添加完成监听，
 * 话题添加完成回调会返回已选话题集合
 * 设置已选话题：addCheckTopicsList()
 */

public class AddTopicpage extends BasePage {
    /**
     * Shorthands for the layout-param size constants; both are negative sentinels (MATCH_PARENT is
     * -1), which is why matchParent also works as the true value in addRule calls below.
     */
    private static final int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;
    private static final int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;

    private Context context;
    private OnTopicsCompleteListener completeListener;
    private LayoutInflater inflater;
    /**
     * Reference to the caller's list from addCheckTopicsList, kept only so handleCancel can
     * compare it against the current selection; stays null until a non-empty list is passed.
     */
    private List<String> checkedTopics;
    private ArrayList pendingTopics;
    /**
     * Both lists are created once in initState and only cleared and refilled in place, so the
     * adapters bound to them in setupAdapters see every change after refresh().
     */
    private ArrayList<String> fetchedTopics, selectedTopics;
    private TopicTagAdapter topicsAdapter, selectedAdapter;
    RelativeLayout container;
    private RadioButton recommendRadio, partOfRadio;
    private TagFlowLayout topicsFlow, selectedTopicsFlow;
    /**
     * True while the recommended tab is active; the fetch task reads it when results arrive to
     * pick which list to show, and the tag click uses it to choose the tracking event.
     */
    private boolean recommendMode = true;
    /**
     * Set by handleCancel just before it calls pageNavigator.onBack(), so this page's onBack
     * passes through to super instead of starting the cancel check again.
     */
    private boolean confirmedExit;
    private TextView cancelButton, completeButton, titleText, selectedTip, emptyTip, noTopicsTip;
    private RelativeLayout titleBar, searchContainer;
    private RadioGroup tabGroup;
    private ImageView recommendLine, partOfLine;
    private String defaultTopic;

    public AddTopicpage(Context context) {
        this(context, null);
    }

    public AddTopicpage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The call order matters: the lists must exist before setupAdapters binds them, and
     * setListeners needs the views from initViews and the adapters from setupAdapters.
     */
    public AddTopicpage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initState();
        initViews();
        setupAdapters();
        setListeners();
    }

    private void initState() {
        // The cast requires the page to be built with an Activity context; any other Context
        // throws ClassCastException here.
        Utils.init((Activity) getContext());
        fetchedTopics = new ArrayList<String>();
        selectedTopics = new ArrayList<String>();
    }

    private void initViews() {
        setBackgroundColor(0xFFFFFFFF);
            /*Container*/
        container = new RelativeLayout(context);
        container.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(matchParent, matchParent);
        container.addView(mainContainer, mlp);

        /*标题栏*/
        titleBar = new RelativeLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(matchParent,(int)context.getResources().getDimension(R.dimen.custom_titlebar_height));
        mainContainer.addView(titleBar, rlp);

            /*取消按钮*/
        cancelButton = new TextView(context);
        cancelButton.setText(context.getString(R.string.cancel));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        cancelButton.setTextColor(context.getResources().getColor(R.color.comment_replay_text));
        rlp.leftMargin = Utils.getRealPixel(28);
        // RelativeLayout.TRUE is -1, the same value as MATCH_PARENT, so passing matchParent turns
        // the rule on.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, matchParent);
        titleBar.addView(cancelButton, rlp);

            /*标题*/
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setText(context.getString(R.string.addtopic));
        titleText.setTextColor(context.getResources().getColor(R.color.addtopic_title));
        rlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, matchParent);
        titleBar.addView(titleText, rlp);

            /*完成按钮*/
        completeButton = new TextView(context);
        completeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        completeButton.setText(context.getString(R.string.complete));
        completeButton.setTextColor(context.getResources().getColor(R.color.app_main_color));
        rlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        rlp.rightMargin = Utils.getRealPixel(28);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, matchParent);
        titleBar.addView(completeButton, rlp);

        /*分割线*/
        View dividerLine = new View(context);
        dividerLine.setBackgroundResource(R.drawable.line);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(matchParent, 1);
        mainContainer.addView(dividerLine, llp);

            /*搜索栏*/
        searchContainer = new RelativeLayout(context);
        searchContainer.setGravity(Gravity.CENTER);
        llp = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(88));
        mainContainer.addView(searchContainer, llp);

        LinearLayout searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setBackgroundResource(R.drawable.search_bar);
        searchBar.setGravity(Gravity.CENTER);
        rlp = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        rlp.setMargins(Utils.getRealPixel(28), 0, Utils.getRealPixel(28), 0);
        searchContainer.addView(searchBar, rlp);

        ImageView searhIcon = new ImageView(context);
        searhIcon.setImageResource(R.drawable.topic_search_icon);
        llp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        searchBar.addView(searhIcon, llp);

        TextView searchTip = new TextView(context);
        searchTip.setText(R.string.addtopic);
        searchTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        searchTip.setTextColor(Color.parseColor("#999999"));
        llp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        llp.leftMargin = Utils.getRealPixel(10);
        searchBar.addView(searchTip, llp);

        /*主体*/
        View body = inflater.inflate(R.layout.page_addtopic, null);
        selectedTopicsFlow = (TagFlowLayout) body.findViewById(R.id.my_topics);
        emptyTip = (TextView)body.findViewById(R.id.addtopic_tip2);
        selectedTip = (TextView)body.findViewById(R.id.addtopic_tip1);
        recommendRadio = (RadioButton) body.findViewById(R.id.rb_recommend_topic);
        recommendLine = (ImageView) body.findViewById(R.id.recommend_topic_line);
        partOfRadio = (RadioButton) body.findViewById(R.id.rb_partof_topic);
        partOfLine = (ImageView) body.findViewById(R.id.partof_topic_line);
        noTopicsTip = (TextView)body.findViewById(R.id.addtopic_tip3);
        topicsFlow = (TagFlowLayout) body.findViewById(R.id.topics);
        tabGroup = (RadioGroup) body.findViewById(R.id.rg_addtopic_tab);
        // Overrides the XML height of the tab row with a value scaled by Utils.getRealPixel.
        tabGroup.getLayoutParams().height = Utils.getRealPixel(80);
        mainContainer.addView(body);

            /*添加到页面*/
        rlp = new RelativeLayout.LayoutParams(matchParent, matchParent);
        addView(container, rlp);

        applyTheme();
    }

    private void applyTheme() {
        // Color.TRANSPARENT is 0, so the two checks agree and both blocks run together. When a
        // theme colour is set, the complete button therefore ends with themeTextColor, the second
        // assignment.
        if(AppConfig.themeColor != Color.TRANSPARENT) {
            completeButton.setTextColor(AppConfig.themeColor);
            recommendRadio.setTextColor(AppConfig.themeColor);
            AppConfig.applyTheme(recommendLine);
        }

        if((AppConfig.themeColor != 0)) {
            titleBar.setBackgroundColor(AppConfig.themeColor);
            cancelButton.setTextColor(AppConfig.themeTextColor);
            titleText.setTextColor(AppConfig.themeTextColor);
            completeButton.setTextColor(AppConfig.themeTextColor);
        }
    }

    private void setupAdapters() {
        // The fetch is started before the adapters exist. onPostExecute is posted to the main
        // thread, so when the page is built there it cannot run until after this method has bound
        // topicsAdapter.
        new TopicsFetchTask().execute();
        topicsAdapter = new TopicTagAdapter(context, fetchedTopics, false);
        topicsFlow.setAdapter(topicsAdapter);
        selectedAdapter = new TopicTagAdapter(context, selectedTopics, true);
        // Only the selected-topics adapter shows removable tags; its remove listener is wired in
        // setListeners.
        selectedAdapter.setRemovable(true);
        selectedTopicsFlow.setAdapter(selectedAdapter);

        // Sets up the empty or non-empty state for the selection, which is still empty at this
        // point.
        updateEmptyState();
    }

    private void setListeners()
    {
        selectedAdapter.setOnTagRemoveListener(new TopicTagAdapter.OnTagRemoveListener() {
            @Override
            public void onTagRemove(int position) {
                if (selectedTopics != null && selectedTopics.size() > 0) {
                    ActionTracker.track(R.integer.添加话题_点击移除话题);
                    ActionTracker.track(R.string.添加话题_添加话题页面_点击移除话题);
                    // The position comes from selectedAdapter, which is built over this same list,
                    // so it indexes selectedTopics directly. The size guard skips removal when the
                    // list is already empty.
                    selectedTopics.remove(position);
                    // Resets the tag text colour, then pushes the shortened selection so the topic
                    // grid can redraw which tags are chosen.
                    topicsAdapter.setTextColor(context.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
                    topicsAdapter.setSelectedTopics(selectedTopics);
                }

                updateEmptyState();
                selectedAdapter.refresh();
                topicsAdapter.refresh();
            }
        });

        topicsAdapter.setOnTagClickListener(new TopicTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String topic) {
                // Duplicates are rejected first. For example, tapping a topic already in the list
                // only shows a toast, and the list is left unchanged.
                if (selectedTopics.contains(topic)) {
                    DialogUtils.showToast(context, "同一话题只能添加一次", Toast.LENGTH_SHORT);
                    //选中的列表中不能有相同的话题
                } else {
                    // Enforces the cap of six. With six topics selected, a seventh tap shows a
                    // toast and adds nothing.
                    if (selectedTopics.size() >= 6) {
                        DialogUtils.showToast(context, "最多添加6个话题", Toast.LENGTH_SHORT);
                        //选中的列表不能超过6个
                    } else {
                        ActionTracker.track(R.integer.添加话题_点击添加话题);
                        if(recommendMode) {
                            ActionTracker.track(R.string.添加话题_添加话题页面_添加推荐话题);
                        } else {
                            ActionTracker.track(R.string.添加话题_添加话题页面_添加参与过的话题);
                        }
                        selectedTopics.add(topic);
                        topicsAdapter.setSelectedTopics(selectedTopics);

                    }
                }

                // Runs on every tap, including rejected ones, so the empty tip and both tag grids
                // always match selectedTopics.
                updateEmptyState();
                selectedAdapter.refresh();
                topicsAdapter.refresh();
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // Each branch swaps which underline is visible and which radio gets the active
                // colour. It uses the theme colour when one is set and the default tab colours
                // otherwise.
                if (id == R.id.rb_recommend_topic) {
                    ActionTracker.track(R.integer.添加话题_选择推荐话题);
                    recommendLine.setVisibility(View.VISIBLE);
                    partOfLine.setVisibility(View.GONE);
                    noTopicsTip.setVisibility(GONE);
                    recommendMode = true;
                    if(AppConfig.themeColor != Color.TRANSPARENT) {
                        recommendRadio.setTextColor(AppConfig.themeColor);
                        AppConfig.applyTheme(recommendLine);
                    } else {
                        recommendRadio.setTextColor(context.getResources().getColor(R.color.addtopic_tab_normal));
                    }
                    partOfRadio.setTextColor(context.getResources().getColor(R.color.addtopic_tab_press));
                } else if (id == R.id.rb_partof_topic) {
                    ActionTracker.track(R.integer.添加话题_选择参与过的话题);
                    recommendLine.setVisibility(View.GONE);
                    partOfLine.setVisibility(View.VISIBLE);
                    recommendMode = false;
                    if(AppConfig.themeColor != Color.TRANSPARENT) {
                        partOfRadio.setTextColor(AppConfig.themeColor);
                        AppConfig.applyTheme(partOfLine);
                    } else {
                        partOfRadio.setTextColor(context.getResources().getColor(R.color.addtopic_tab_normal));
                    }
                    recommendRadio.setTextColor(context.getResources().getColor(R.color.addtopic_tab_press));
                }

                // Refetches both lists on every tab switch; onPostExecute then picks the list that
                // matches the recommendMode just set above.
                new TopicsFetchTask().execute();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.添加话题_添加话题页面_点击取消);
                handleCancel();
            }
        });

        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.添加话题_添加话题页面_点击完成);
                ActionTracker.track(R.integer.添加话题_点击完成);
                //主动关闭这个页面
                AppContext.pageNavigator.closePage(AddTopicpage.this);

                if (completeListener != null) {
                    completeListener.onComplete(selectedTopics);
                }
            }
        });

        searchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.添加话题_添加话题页面_点击添加话题_搜索栏);
                // Slides this page's content up before the search page opens; hideSearch reverses
                // it when the search page reports that it has closed.
                showSearch();

                SearchTopicPage search = new SearchTopicPage(getContext());
                search.setPageCloseListener(new PageCloseListener() {
                    @Override
                    public void onPageClose(Object arg0) {
                        hideSearch();
                    }
                });
                search.setOnItemClickListener(new SearchTopicPage.OnTopicClickListener() {
                    @Override
                    public void onTopicClick(int position, CommunityData.Topic topic) {
                        // Applies the same duplicate check and six-topic cap as a grid tap,
                        // compared by topic title. This path refreshes only selectedAdapter and
                        // does not call topicsAdapter.setSelectedTopics.
                        if(selectedTopics.contains(topic.title)) {
                            DialogUtils.showToast(getContext(), "同一话题只能添加一次", Toast.LENGTH_SHORT,0);
                            //选中的列表中不能有相同的话题
                        } else {
                            if (selectedTopics.size() >= 6) {
                                DialogUtils.showToast(context, "最多添加6个话题", Toast.LENGTH_SHORT);
                                //选中的列表不能超过6个
                            } else {
                                selectedTopics.add(topic.title);
                            }
                            updateEmptyState();
                            selectedAdapter.refresh();
                        }
                    }
                });
                AppContext.pageNavigator.openPage(search,false,false);


            }
        });

    }

    /**
     * An empty or null topic is stored but not forwarded. selectedAdapter is set in the
     * constructor, so the null check only matters if this is reached during construction.
     */
    public void setDefaultTopic(String topic) {
        defaultTopic = topic;
        if(!TextUtils.isEmpty(defaultTopic)) {
            if(selectedAdapter != null) {
                selectedAdapter.setDefaultTopic(defaultTopic);
                selectedAdapter.refresh();
            }
        }
    }

    private void showSearch() {
        // Fixes the container height to a scaled 1480 before the slide, so the content does not
        // stretch while it is shifted. setFillAfter keeps it at the shifted position after the 300
        // ms animation.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)container.getLayoutParams();
        rlp.height = Utils.getRealPixel_h(1480);
        container.setLayoutParams(rlp);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel_h(96));
        anim.setDuration(300);
        anim.setFillAfter(true);
        container.startAnimation(anim);

    }

    private void hideSearch() {
        // Slides from the shifted position back to zero. When it ends, the container gets fresh
        // match-parent params, undoing the fixed height from showSearch.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -Utils.getRealPixel_h(96), 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        container.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(matchParent, matchParent);
                container.setLayoutParams(rlp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Switches between the selected-tags grid with its header tip and the empty-state tip, based
     * only on the size of selectedTopics.
     */
    private void updateEmptyState() {
        if (selectedTopics.size() == 0) {
            selectedTopicsFlow.setVisibility(View.GONE);
            selectedTip.setVisibility(View.GONE);
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            selectedTopicsFlow.setVisibility(View.VISIBLE);
            selectedTip.setVisibility(View.VISIBLE);
            emptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is shown unless checkedTopics is set and holds the same topics as the selection,
     * checked with containsAll plus equal sizes. While checkedTopics is null, the dialog always
     * appears, even with nothing selected.
     */
    private void handleCancel() {
        //已添加话题变 了
        boolean same = false;
        // Example: checked [A, B]. The user removes B and adds C, giving [A, C]. The sizes match,
        // but containsAll fails, so the dialog is shown. Restoring [B, A] skips it and closes at
        // once.
        if (selectedTopics != null && checkedTopics != null && selectedTopics.containsAll(checkedTopics) && selectedTopics.size() == checkedTopics.size()) {
            same = false;
        } else {
            same = true;
        }
        if (same){
            // The callback only runs on the dialog's confirm action; dismissing the dialog leaves
            // confirmedExit unchanged and the page open.
            DialogUtils.showAlertDialog(context,"", context.getString(R.string.give_up_add_topic), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionTracker.track(R.integer.添加话题_点击取消);
                    // Flipped before AppContext.pageNavigator.onBack() so that this page's onBack() takes the
                    // super path instead of calling handleCancel again.
                    confirmedExit = !confirmedExit;
                    AppContext.pageNavigator.onBack();
                }
            });
        } else {
            //主动关闭这个页面
            ActionTracker.track(R.integer.添加话题_点击取消);
            // Same exit path as the dialog's confirm action, taken when nothing changed.
            confirmedExit = !confirmedExit;
            AppContext.pageNavigator.onBack();
        }
    }

    /**
     * Fetches both topic lists off the main thread and shows only the one for the current tab.
     */
    private class TopicsFetchTask extends AsyncTask<Void, Void, CommunityData.TopicLists> {

        @Override
        protected CommunityData.TopicLists doInBackground(Void... params) {
            // Sends an empty JSON object as the request parameters.
            return NetworkApi.getTopicLists(new JSONObject());
        }

        @Override
        protected void onPostExecute(CommunityData.TopicLists topicList) {
            // A null result leaves the previous topics, the no-topics tip and the adapter
            // untouched.
            if (topicList != null) {
                fetchedTopics.clear();
                if (recommendMode) {
                    fetchedTopics.addAll(topicList.recommendTopics);
                }else fetchedTopics.addAll(topicList.joinedTopics);
                // Shows the no-topics tip when the chosen list is empty; the tab listener also
                // hides this tip when switching to the recommended tab.
                if(fetchedTopics.size() == 0){
                    noTopicsTip.setVisibility(VISIBLE);
                }else noTopicsTip.setVisibility(GONE);
                topicsAdapter.refresh();
                super.onPostExecute(topicList);

            }
        }
    }

    /**
     * A null or empty list is ignored entirely. Otherwise the selection is replaced by a copy of
     * its contents, and both grids and the empty state are updated.
     */
    public void addCheckTopicsList(List<String> checkedTopicSet) {
        if (checkedTopicSet != null) {
            if (checkedTopicSet.size() != 0) {
                // Keeps the caller's list itself, not a copy, as the baseline handleCancel
                // compares against.
                checkedTopics = checkedTopicSet;
                selectedTopics.clear();
                selectedTopics.addAll(checkedTopicSet);
                topicsAdapter.setTextColor(context.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
                topicsAdapter.setSelectedTopics(selectedTopics);
                updateEmptyState();
                selectedAdapter.refresh();
                topicsAdapter.refresh();
            }
        }
    }
    /**
     * Receives the selection when Complete is tapped; it is the same list object the page keeps
     * editing.
     */
    public interface OnTopicsCompleteListener {
        public void onComplete(List<String> selectedTopics);
    }


    @Override
    public boolean onBack() {
        boolean ret = false;
        if(!confirmedExit) {
            handleCancel();
            ret = true;
        } else {
            ret = super.onBack();
        }
        return ret;
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnAddTopicCompleteListener(OnTopicsCompleteListener listener) {
        completeListener = listener;
    }
}

/*
 * Shows received greeting messages from the MQTT chat store as a list. In an edit mode the user
 * can select and delete them, and tapping a row adds that sender as a friend and opens a chat. The
 * row list is built once in the constructor from MQTTChat's message list. Selection state lives in
 * static fields, selectedPositions and allChecked here and editMode on SayHelloAdapter, so it
 * outlives the page and onClose resets it. A UserInfoLoader listener updates rows when profiles
 * arrive and is removed on back or close.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.circle.ApiResult;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.Configure;

public class SayHelloListPage extends BasePage {
    private Context context;
    private RecyclerView recyclerView;
    private SayHelloAdapter adapter;
    /**
     * The same instance is handed to the adapter and never reassigned after initAdapter, so every
     * change is made in place (clear, addAll, removeAll) and followed by a notify call.
     */
    private ArrayList<HelloItem> helloList;    //打招呼的list
    private ImageView backButton;
    private TextView editButton;    //编辑按钮
    private RelativeLayout titleLayout;
    TextView titleText;
    TranslateAnimation titleAnimation;
    TranslateAnimation bottomAnimation;
    private ProgressBar progressBar;
    /**
     * Staging list for a partial delete; it is filled and emptied within a single confirmed delete
     * click.
     */
    private ArrayList<HelloItem> pendingDeleteList = new ArrayList<>();
    //标记是否是全选
    static boolean allChecked = false;
    private TextView allCheckButton;    //全选按钮
    private LinearLayout deleteButton;    //删除按钮
    /**
     * Holds indices into helloList. Because it is static it survives the page, which is why
     * onClose clears it.
     */
    static ArrayList<Integer> selectedPositions = new ArrayList<>();    //勾选列表item对应的position
    private ListViewImgLoader imageCache;
    /**
     * Replaces the profile on every row whose id equals the incoming profile's id, then redraws
     * the whole range, since several rows may match.
     */
    private UserInfoLoader.NetAccessListener messageListener = new UserInfoLoader.NetAccessListener() {

        @Override
        public void onGetUserInfo(MQTTChatUser info) {
            for (int i = 0; i < helloList.size(); i++) {
                if (info.id.equals(helloList.get(i).userInfo.id)) {    //查找到哪一条目需要刷新
                    helloList.get(i).userInfo = info;
                }
            }
            adapter.notifyItemRangeChanged(0, helloList.size());
        }

        @Override
        public void onGetLocalIcon(String userId, String iconPath) {

        }
    };

    public SayHelloListPage(Context context) {
        this(context, null);
    }

    public SayHelloListPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initView creates editButton, which getHelloList2 inside initAdapter
     * enables or disables, and initListeners needs both the views and the adapter.
     */
    public SayHelloListPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAdapter();
        initListeners();
    }

    /**
     * 初始化subView
     */
    private void initView() {
        this.setBackgroundColor(context.getResources().getColor(cn.garmevio.resource.ResourceIds.Color.app_bg_color));
        //将创建的View添加到容器里
        View view = LayoutInflater.from(context).inflate(cn.garmevio.resource.ResourceIds.Layout2.page_sayhellolist, null);
        // The inflated page is wrapped in a RelativeLayout that it fills, and that wrapper becomes
        // this page's child.
        RelativeLayout containerRelative = new RelativeLayout(context);
        containerRelative.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(containerRelative);

        backButton = (ImageView) view.findViewById(cn.garmevio.resource.ResourceIds.Id.back);
        editButton = (TextView) view.findViewById(cn.garmevio.resource.ResourceIds.Id.edit);
        allCheckButton = (TextView) view.findViewById(cn.garmevio.resource.ResourceIds.Id.all_check_btn);
        recyclerView = (RecyclerView) view.findViewById(cn.garmevio.resource.ResourceIds.Id.say_hello_rv);
        deleteButton = (LinearLayout) view.findViewById(cn.garmevio.resource.ResourceIds.Id.delete_btn);
        progressBar = (ProgressBar) view.findViewById(cn.garmevio.resource.ResourceIds.Id.progress_bar);
        // Delete starts dimmed and disabled; setDeleteBtnEnable turns it on once selectedPositions
        // is non-empty.
        deleteButton.setAlpha(0.3f);
        deleteButton.setEnabled(false);

        // Looked up through the page itself, which finds the title bar only because the inflated
        // view was already added above.
        titleLayout = (RelativeLayout) findViewById(cn.garmevio.resource.ResourceIds.Id.relativeLayout1);
        titleText = (TextView) titleLayout.findViewById(cn.garmevio.resource.ResourceIds.Id.titleText);

        applyTheme();
    }

    /**
     * 应用主题资源
     */
    private void applyTheme() {
        // A themeColor of 0 means no theme. When one is set, the title takes themeColor as its
        // background and the text uses themeTextColor, because the second block runs after the
        // first and overrides its text colors.
        AppConfig.applyTheme(backButton);
        if (AppConfig.themeColor != 0) {
            editButton.setTextColor(AppConfig.themeColor);
            allCheckButton.setTextColor(AppConfig.themeColor);
        }
        if ((AppConfig.themeColor != 0)) {
            titleLayout.setBackgroundColor(AppConfig.themeColor);
            editButton.setTextColor(AppConfig.themeTextColor);
            titleText.setTextColor(AppConfig.themeTextColor);
            allCheckButton.setTextColor(AppConfig.themeTextColor);
            AppConfig.applyTheme(backButton);
        }
    }

    /**
     * The title slides up by its own height and back over 2 × 250 ms, because one REVERSE repeat
     * returns it to place. The delete bar slides in from below or out downward and stays there
     * (fillAfter). Callers pass the edit mode as it was before the toggle.
     */
    public void doHideShowAni(boolean isEditMode) {
        //顶部上移
        titleAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1);
        titleAnimation.setDuration(250);
        titleAnimation.setRepeatCount(1);
        titleAnimation.setRepeatMode(Animation.REVERSE);    //动画执行完恢复原状
        titleLayout.startAnimation(titleAnimation);

        // false means edit mode is being entered, so the bar moves from one height below up into
        // place.
        if (!isEditMode) {
            //底部上移
            bottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        } else {
            //底部下移
            bottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1
            );
        }
        bottomAnimation.setDuration(250);
        bottomAnimation.setFillAfter(true);    //动画执行完后保持在当前位置
        deleteButton.startAnimation(bottomAnimation);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Builds the rows, attaches the adapter with the shared image loader, then registers the
        // profile listener, which onBack and onClose unregister.
        imageCache = new ListViewImgLoader();
        // The image cache holds at most 3 MB and loads the 20 newest requests first.
        imageCache.setMemoryCacheSize(3 * 1024 * 1024);
        imageCache.setVisibleItemCount(20);
        // Must run after initView because getHelloList2 also sets editButton's enabled state.
        helloList = getHelloList2();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SayHelloAdapter(context, helloList, imageCache);
        recyclerView.setAdapter(adapter);

        // The listener is an inner class holding this page, so any registration keeps the page
        // reachable until it is removed.
        UserInfoLoader.addNetAccessListener(messageListener);
    }

    /**
     * 监听器的初始化
     */
    private void initListeners() {
        //返回按钮点击事件
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_聊天_打招呼页面_点击返回);
                // Closes through the app-wide page navigator rather than by hiding the view.
                AppContext.pageNavigator.closePage(SayHelloListPage.this);
            }
        });

        //编辑按钮点击事件
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows there is nothing to edit, so the tap is ignored.
                if (helloList == null || helloList.size() <= 0) {
                    return;
                }
                //切换编辑模式
                if (SayHelloAdapter.editMode) {
                    //切换动画
                    doHideShowAni(true);

                    // Leaving edit mode restores back and hides delete and select-all;
                    // selectedPositions and allChecked are left unchanged.
                    SayHelloAdapter.editMode = false;
                    backButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    allCheckButton.setVisibility(View.GONE);
                    editButton.setText(context.getString(cn.garmevio.resource.ResourceIds.String.my_page_title_edit_text));    //标记为非编辑模式
                    ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_编辑页面_点击完成);
                } else {
                    ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_聊天_打招呼页面_点击编辑);//编辑按钮点击统计
                    doHideShowAni(false);

                    SayHelloAdapter.editMode = true;
                    backButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    allCheckButton.setVisibility(View.VISIBLE);
                    editButton.setText(context.getString(cn.garmevio.resource.ResourceIds.String.complete));
                }
                // A full rebind, so each row redraws under the new SayHelloAdapter.editMode.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        //全选按钮点击事件
        allCheckButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current label decides the direction. If it reads the select-all text, every
                // index is selected (3 rows give [0, 1, 2]) and the label flips; otherwise the
                // selection is emptied.
                if (SayHelloAdapter.editMode) {
                    if (allCheckButton.getText().equals(context.getString(cn.garmevio.resource.ResourceIds.String.sayhellolist_all_check))) {
                        allChecked = true;
                        selectedPositions.clear();
                        for (int i = 0; i < helloList.size(); i++) {
                            selectedPositions.add(i);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                        allCheckButton.setText(context.getString(cn.garmevio.resource.ResourceIds.String.sayhellolist_delete_cancel));    //标记为取消全选
                        ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_编辑页面_点击全选);
                    } else {
                        allChecked = false;
                        selectedPositions.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        deleteButton.setAlpha(0.3f);
                        deleteButton.setEnabled(false);
                        allCheckButton.setText(context.getString(cn.garmevio.resource.ResourceIds.String.sayhellolist_all_check));    //标记不是全选
                        ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_编辑页面_取消全选);
                    }
                }
            }
        });
        //删除按钮点击事件
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion itself lives in the listener passed here and runs from the
                // confirmation dialog.
                DialogUtils.showAlertDialog(getContext(), "", context.getString(cn.garmevio.resource.ResourceIds.String.sayhellolist_delete_toast), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing selected, only the tracking event is sent.
                        boolean isNeedDelete = selectedPositions.size() > 0;
                        ActionTracker.track(cn.garmevio.resource.ResourceIds.String.聊天_打招呼_编辑页面_点击删除);

                        if (isNeedDelete) {
                            //全选
                            if (helloList.size() == selectedPositions.size()) {
                                // Every row is removed and each message is deleted from the store.
                                // Edit is then disabled, as getHelloList2 does for an empty list.
                                recyclerView.getAdapter().notifyItemRangeRemoved(0, selectedPositions.size());
                                for (int i = 0; i < helloList.size(); i++) {
                                    deleteHelloMsg(helloList.get(i).chatMessage);
                                }
                                selectedPositions.clear();
                                helloList.clear();
                                backButton.setVisibility(View.VISIBLE);
                                allCheckButton.setVisibility(View.GONE);
                                editButton.setText(context.getString(cn.garmevio.resource.ResourceIds.String.my_page_title_edit_text));    //标记为非编辑模式

                                deleteButton.setAlpha(0.3f);
                                deleteButton.setEnabled(false);
                                editButton.setEnabled(false);
                                editButton.setAlpha(0.5f);
                            } else {
                                // Highest first, so earlier notices shift none of the later positions.
                                Collections.sort(selectedPositions, Collections.reverseOrder());
                                for (int i = 0; i < selectedPositions.size(); i++) {
                                    // Example: selection [1, 3] is sorted to [3, 1], so the items
                                    // at 3 and 1 are staged and their removals are notified in
                                    // that order.
                                    pendingDeleteList.add(helloList.get(selectedPositions.get(i)));
                                    recyclerView.getAdapter().notifyItemRemoved(selectedPositions.get(i));
                                }
                                for (int j = 0; j < pendingDeleteList.size(); j++) {
                                    deleteHelloMsg(pendingDeleteList.get(j).chatMessage);
                                }
                                selectedPositions.clear();
                                // HelloItem does not override equals, so removeAll drops exactly
                                // the staged objects by identity.
                                helloList.removeAll(pendingDeleteList);
                                pendingDeleteList.clear();
                            }
                        }
                    }
                });
            }
        });

        //设置adapter的监听器，点击条目进入聊天
        adapter.setItemListener(new SayHelloAdapter.ItemListener() {

            @Override
            public void onSelectionChanged(boolean isAllSelected) {
                // The flag is ignored; the button state is recomputed from selectedPositions.
                setDeleteBtnEnable();
            }

            @Override
            public void onItemClick(View v, final int position) {
                // The spinner stays up until sayHello posts either an error toast or the chat
                // opening back to the UI thread.
                progressBar.setVisibility(View.VISIBLE);
                // The work runs on a new thread because sayHello calls addFriend and waits for its
                // result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sayHello(helloList.get(position).userId, helloList.get(position).userInfo.name);
                    }
                }).start();
            }
        });
    }

    /**
     * One row: the received message, a profile parsed from its extra JSON (later replaced by the
     * listener), and the message peer used as the user id.
     */
    public class HelloItem {
        MQTTChatUser userInfo;
        MQTTChatMsg chatMessage;
        String userId;
    }

    /**
     * Sets readState to 1 on every row whose profile name equals nickName, then redraws.
     * TextUtils.equals treats two nulls as equal, and rows with the same name are all marked.
     */
    private void markItemAsRead(String nickName) {
        // The copy shares its MQTTChatUser objects with helloList, so the change below shows in both
        // lists.
        ArrayList<HelloItem> hellolist = new ArrayList<HelloItem>();
        hellolist.addAll(helloList);
        for (int i = 0; i < hellolist.size(); i++) {
            MQTTChatUser userInfo = hellolist.get(i).userInfo;
            if (TextUtils.equals(nickName, userInfo.name)) {
                userInfo.readState = 1;
            }
        }
        // Clearing and refilling keeps the same list instance the adapter holds, so the notify
        // below sees the result.
        helloList.clear();
        helloList.addAll(hellolist);
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * 设置删除按钮是否可编辑
     */
    public void setDeleteBtnEnable() {
        // Alpha 1.0 with enabled, or 0.3 with disabled, depending only on whether anything is
        // selected.
        if (selectedPositions.size() > 0) {
            deleteButton.setAlpha(1.0f);
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setAlpha(0.3f);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * 获取本地消息列表
     */
    private ArrayList<HelloItem> getHelloList2() {
        // Only messages whose owntype is TYPE_RECEIVE become rows. Each profile takes nickname,
        // avatar and sex from the extra JSON when those keys exist. Missing keys leave the field
        // unset, and malformed JSON is only logged, leaving a row whose profile has just the id.
        ArrayList<HelloItem> list = new ArrayList<>();
        ArrayList<MQTTChatMsg> messageList = MQTTChat.getInstance().getMessageList();
        // A null or empty store list yields an empty list, and edit is disabled below.
        if (messageList != null && messageList.size() > 0) {
            for (MQTTChatMsg msg : messageList) {
                HelloItem item = new HelloItem();
                // The message's peer serves as the user id for the item.
                item.userId = msg.peer;
                //只取打招呼类型的消息
                if (msg != null && msg.owntype == MQTTChatMsg.TYPE_RECEIVE) {
                    item.chatMessage = msg;
                    MQTTChatUser userInfo = new MQTTChatUser();
                    userInfo.id = item.userId;
                    if (!TextUtils.isEmpty(msg.extra)) {
                        try {
                            JSONObject json = new JSONObject(msg.extra);
                            if (json.has("nickname")) {
                                userInfo.name = json.getString("nickname");
                            }
                            if (json.has("avatar")) {
                                userInfo.icon = json.getString("avatar");
                            }
                            if (json.has("sex")) {
                                userInfo.sex = json.getString("sex");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    item.userInfo = userInfo;
                    // Saves the parsed profile for the chat pages as the list is built.
                    UserDBTools.setUserInfo(userInfo.id, userInfo.icon, userInfo.name, -1, -1, -1);
                    list.add(item);
                }
            }
        }
        //有数据时才允许编辑
        if (list != null && list.size() > 0) {
            editButton.setEnabled(true);
            editButton.setAlpha(1.0f);
        } else {
            editButton.setEnabled(false);
            editButton.setAlpha(0.5f);
        }
        return list;
    }

    /**
     * 添加好友并生成聊天提示消息
     *
     * @param userId   对方id
     * @param nickname 对方昵称
     */
    private void sayHello(final String userId, final String nickname) {
        // Runs on a worker thread. A null result or a nonzero code shows a network error. On
        // success it records the user, sends a "tips" message into the new conversation, and on
        // delivery opens the chat and marks matching rows read.
        JSONObject jo = new JSONObject();
        try {
            // A failed put is only logged, and the request is still sent.
            jo.put("friend_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiResult result = NetworkApi.addFriend(jo);
        if (result == null || result.code != 0) {
            // View.post moves the UI work onto the main thread, since this method runs on the
            // worker thread.
            post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToast(context, "网络错误", Toast.LENGTH_SHORT);
                    progressBar.setVisibility(View.GONE);
                }
            });
            return;
        }

        UserDBTools.setUserInfo(userId, null, null, -1, -1, -1);

        final MQTTChatMsg msg = new MQTTChatMsg();
        // Seconds since the epoch, not milliseconds.
        msg.time = System.currentTimeMillis() / 1000;
        msg.sender = Configure.getLoginUid();
        msg.from = "client";
        msg.txt_content = "你已与 " + nickname + " 生成聊天\n快开始聊聊吧！";
        msg.userId = userId;
        // peer and userId both carry the other user's id, while sender is the logged-in uid, so
        // the tip is filed under that conversation.
        msg.peer = userId;
        msg.to = "client";
        msg.type = "tips";
        msg.msg_id = MQTTChat.getInstance().buildMsgId();
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", Configure.getNickname());
            json.put("avatar", Configure.getUserIcon());
            json.put("type", "sayHelloToChat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // extra carries the sender's own nickname and avatar plus a type marker for this kind of
        // tip.
        msg.extra = json.toString();
        MQTTChat.getInstance().sendMsg(msg, new MQTTChat.SendMsgCallback() {

            @Override
            public void onSuccess(MQTTChatMsg msg) {
                // Posted so the navigation and list updates happen on the UI thread, whatever
                // thread reports the send.
                post(new Runnable() {

                    @Override
                    public void run() {
                        for (HelloItem item : pendingDeleteList) {
                            if (userId.equals(item.userInfo.id)) {
                                item.userInfo.readState = 1;
                            }
                        }
                        // The chat opens first; rows are then marked read by nickname, not by id.
                        AppContext.pageNavigator.openChat(Configure.getLoginUid(), userId, Configure.getNickname(), nickname);
                        markItemAsRead(nickname);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onProgress(long soFarBytes, long totalBytes) {

            }

            @Override
            public void onFailure(final MQTTChatMsg msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(context, "网络错误", Toast.LENGTH_SHORT);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 删除打招呼消息
     */
    public void deleteHelloMsg(MQTTChatMsg... msgs) {
        // A null or empty argument does nothing. Each message is deleted from the store one at a
        // time, while helloList is left for the caller to update.
        if (msgs != null && msgs.length > 0) {
            for (MQTTChatMsg msg : msgs) {
                MQTTChat.getInstance().deleteOneMsgRecord(msg);
            }
        }
    }

    @Override
    public boolean onBack() {
        if (messageListener != null) {
            // Unregisters before the default back handling, so no further profile updates reach
            // this page.
            UserInfoLoader.removeNetAccessListener(messageListener);
        }
        return super.onBack();
    }

    @Override
    public void onClose() {
        // Releases the adapter and image loader and drops their references. It then resets the
        // static selection state and SayHelloAdapter.editMode so the next page starts out of edit
        // mode, and setDeleteBtnEnable dims delete now that the selection is empty.
        super.onClose();
        allChecked = false;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (imageCache != null) {
            imageCache.close();
            imageCache = null;
        }

        if (messageListener != null) {
            UserInfoLoader.removeNetAccessListener(messageListener);
        }

        allChecked = false;
        selectedPositions.clear();
        pendingDeleteList.clear();
        setDeleteBtnEnable();
        SayHelloAdapter.editMode = false;
    }
}

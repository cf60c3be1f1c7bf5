package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage {
	private String name;
	private ArrayList<String> displayTimeList;
	private ArrayList<MQTTChatMsg> chatDataList;
    private HashMap<String, GroupChatUser> groupChatUserDatas;
	private Bitmap mClientIcon;
	private Bitmap mReceiverIcon;
	private ListViewImgLoader mListViewImgLoader = new ListViewImgLoader();
	
	/**
	 * Per-sender cache entry held in groupChatUserDatas, keyed by sender id and shared by every
	 * row from that sender.
	 */
	private class GroupChatUser{
		boolean updatedFromServer = false;
		MQTTChatUser mqttChatUser;
	}
	
    /**
     * Builds one row view per chat message. It picks the view class from the message type and
     * side, and reuses convertView when the class fits.
     */
    public class ChatAdapter extends BaseAdapter {
        private Context context;

        /**
         * The values run from 1 to 15 in steps of one from MEDIATYPE_TEXT_LEFT. getViewTypeCount
         * returns 15, the same number of types.
         */
        public static final int MEDIATYPE_TEXT_LEFT = 0x01;
        public static final int MEDIATYPE_TEXT_RIGHT = MEDIATYPE_TEXT_LEFT + 1;
        public static final int MEDIATYPE_SOUND_LEFT = MEDIATYPE_TEXT_LEFT + 2;
        public static final int MEDIATYPE_SOUND_RIGHT = MEDIATYPE_TEXT_LEFT + 3;
        public static final int MEDIATYPE_IMAGE_LEFT = MEDIATYPE_TEXT_LEFT + 4;
        public static final int MEDIATYPE_IMAGE_RIGHT = MEDIATYPE_TEXT_LEFT + 5;
        public static final int MEDIATYPE_CARD_LEFT = MEDIATYPE_TEXT_LEFT + 6;
        public static final int MEDIATYPE_CARD_RIGHT = MEDIATYPE_TEXT_LEFT + 7;
        public static final int MEDIATYPE_LOCATION_LEFT = MEDIATYPE_TEXT_LEFT + 8;
        public static final int MEDIATYPE_LOCATION_RIGHT = MEDIATYPE_TEXT_LEFT + 9;
        public static final int MEDIATYPE_CONSULT_LEFT = MEDIATYPE_TEXT_LEFT + 10;
        public static final int MEDIATYPE_CONSULT_RIGHT = MEDIATYPE_TEXT_LEFT + 11;
        public static final int MEDIATYPE_NOTICE = MEDIATYPE_TEXT_LEFT + 12;
        public static final int MEDIATYPE_TIPS = MEDIATYPE_TEXT_LEFT + 13;
        public static final int MEDIATYPE_GOODS = MEDIATYPE_TEXT_LEFT + 14;

        public ChatAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            return 15;
        }

        @Override
        public int getCount() {
            return chatDataList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            MQTTChatMsg msg = chatDataList.get(position);
            View view = setConvertViewMsg(msg, convertView);
            if (view != null) {
                // Only the last row gets extra bottom space, 60 units scaled by getRealPixel2.
                // Every other row is reset to 0 so that a recycled former last row loses that
                // padding.
                if (position == (chatDataList.size() - 1)) {
                    view.setPadding(0, 0, 0, Utils.getRealPixel2(60));
                } else {
                    view.setPadding(0, 0, 0, 0);
                }
            }
            return view;
        }

        private int getMessageType(MQTTChatMsg msg) {
            // Types other than text, sound, image and tips give 0, which matches no case in
            // setConvertViewMsg or newInstanceView. An owntype of 2 puts the row on the left side,
            // and any other owntype puts it on the right.
            int messageType = 0;
            if (msg.type.equals("text")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_TEXT_LEFT;
                } else {
                    messageType = MEDIATYPE_TEXT_RIGHT;
                }
            } else if (msg.type.equals("sound")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_SOUND_LEFT;
                } else {
                    messageType = MEDIATYPE_SOUND_RIGHT;
                }
            } else if (msg.type.equals("image")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_IMAGE_LEFT;
                } else {
                    messageType = MEDIATYPE_IMAGE_RIGHT;
                }
            } else if (msg.type.equals("tips")) {
                messageType = MEDIATYPE_TIPS;
            }
            return messageType;
        }

        /**
         * The icon is the receiver icon for owntype 2 and the client icon otherwise. It serves as
         * the shown icon until a per-user avatar loads.
         */
        private View setConvertViewMsg(MQTTChatMsg msg, View convertView) {
            int msgType = getMessageType(msg);
            View resultConvertView = convertView;
            Bitmap icon;
            if(msg.owntype == 2) {
                icon = mReceiverIcon;
            }else{
                icon = mClientIcon;
            }
            // The time header is shown only for messages whose id appears in displayTimeList.
            boolean showTime = displayTimeList.contains(msg.msg_id);
            // A recycled view is refilled only when its class matches the needed type. Otherwise a
            // fresh view is built, so a left text row never draws into a right or sound layout.
            if (resultConvertView == null) {
                return newInstanceView(msg, msgType, showTime, icon);
            }
            switch (msgType) {
                case MEDIATYPE_TEXT_LEFT:
                    if (!(resultConvertView instanceof TypeLeftText)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftText) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    if (!(resultConvertView instanceof TypeRightText)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightText) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    if (!(resultConvertView instanceof TypeLeftSound)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftSound) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    if (!(resultConvertView instanceof TypeRightSound)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightSound) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    if (!(resultConvertView instanceof TypeLeftImage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftImage) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    if (!(resultConvertView instanceof TypeRightImage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightImage) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    if (!(resultConvertView instanceof TypeLeftConsult)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftConsult) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    if (!(resultConvertView instanceof TypeRightConsult)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightConsult) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_TIPS:
                    if (!(resultConvertView instanceof TypeTopMessage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeTopMessage) resultConvertView, showTime, msg, icon);
                    }
                    break;
            }
            return resultConvertView;
        }

        private View newInstanceView(MQTTChatMsg msg, int msgType, boolean showTime, Bitmap icon) {
            View newView = null;
            switch (msgType) {
                case MEDIATYPE_TEXT_LEFT:
                    TypeLeftText leftTextTypeView = new TypeLeftText(context);
                    newView = leftTextTypeView;
                    setMessage(leftTextTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    TypeRightText rightTextTypeView = new TypeRightText(context);
                    newView = rightTextTypeView;
                    setMessage(rightTextTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    TypeLeftSound leftSoundTypeView = new TypeLeftSound(context);
                    newView = leftSoundTypeView;
                    setMessage(leftSoundTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    TypeRightSound rightSoundTypeView = new TypeRightSound(context);
                    newView = rightSoundTypeView;
                    setMessage(rightSoundTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    TypeLeftImage leftImageTypeView = new TypeLeftImage(context);
                    newView = leftImageTypeView;
                    setMessage(leftImageTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    TypeRightImage rightImageTypeView = new TypeRightImage(context);
                    newView = rightImageTypeView;
                    setMessage(rightImageTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    TypeLeftConsult leftConsultTypeView = new TypeLeftConsult(context);
                    newView = leftConsultTypeView;
                    setMessage(leftConsultTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    TypeRightConsult rightConsultTypeView = new TypeRightConsult(context);
                    newView = rightConsultTypeView;
                    setMessage(rightConsultTypeView, showTime, msg, icon);
                    break;
                // A new tips view gets only the time flag and the message. No name, icon or send
                // state is set here, unlike the reuse path, which goes through setMessage.
                case MEDIATYPE_TIPS:
                    TypeTopMessage topMsgTypeView = new TypeTopMessage(context);
                    newView = topMsgTypeView;
                    topMsgTypeView.dispalyTime(showTime);
                    topMsgTypeView.setMqttChatMsg(msg);
                    break;
            }
            // the view type is kept as the tag
            if (newView != null) {
                newView.setTag(Integer.valueOf(msgType));
            }
            return newView;
        }

        /**
         * Fills any row view with sender name, icon, time flag, message and send state. Group
         * members other than the user are resolved through the per-sender cache.
         */
        private void setMessage(BaseAction baseAction, boolean showTime, MQTTChatMsg msg, Bitmap icon) {
            GroupChatUser groupChatUser;
            if (msg.owntype == 2) {//群里的其他人
                groupChatUser = groupChatUserDatas.get(msg.sender);
                // The first message from a sender creates one cache entry. It is filled from the
                // local database, stored in the map, and then handed to UserInfoLoader. Later
                // messages from the same sender reuse the entry and skip both lookups.
                if (groupChatUser == null) {
                    groupChatUser = new GroupChatUser();
                    MQTTChatUser mqttChatUser = new MQTTChatUser();
                    mqttChatUser.id = msg.sender;
                    UserDBTools.getUserInfoFormDataBase(mqttChatUser);
                    groupChatUser.mqttChatUser = mqttChatUser;
                    groupChatUserDatas.put(mqttChatUser.id, groupChatUser);
                    UserInfoLoader.getUserInfo(groupChatUser.mqttChatUser);
                }
                // The name falls back in order: the cached name, then a non-empty "nickname" in
                // the message's extra JSON, then the raw sender id. Malformed extra JSON is
                // printed and the id or cached name is kept.
                String name = groupChatUser.mqttChatUser.id;
                if (!TextUtils.isEmpty(groupChatUser.mqttChatUser.name)) {
                    name = groupChatUser.mqttChatUser.name;
                } else if (!TextUtils.isEmpty(msg.extra)) {
                    try {
                        JSONObject jsExtra = new JSONObject(msg.extra);
                        if (jsExtra.has("nickname") && !TextUtils.isEmpty(jsExtra.getString("nickname"))) {
                            name = jsExtra.getString("nickname");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                baseAction.setName(name);
                baseAction.setGroupChatUser(groupChatUser);
                baseAction.setIcon(icon);
                if (!TextUtils.isEmpty(groupChatUser.mqttChatUser.icon)) {
                    // The request is keyed by this view's hash, so a recycled view reuses its own
                    // slot. The default icon set just above stays until the download finishes.
                    mListViewImgLoader.loadImage(baseAction.hashCode(), groupChatUser.mqttChatUser.icon,
                            Bitmap.Config.RGB_565, Utils.getRealPixel2(80), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int downloadedSize, int totalSize) {
                                }

                                @Override
                                public void onFinish(final String url, String file, final Bitmap bmp) {
                                    // The view may have been recycled for another sender while the
                                    // download ran, so the bitmap is applied only if the URL still
                                    // matches the icon of the user now bound to this view.
                                    GroupChatUser groupChatUser = baseAction.getGroupChatUser();
                                    if (groupChatUser != null && url.equals(groupChatUser.mqttChatUser.icon) && bmp != null) {
                                        baseAction.setIcon(bmp);
                                    }
                                }
                            });
                }
            } else {
                // Rows whose owntype is not 2 are the user's own messages. They take the
                // configured nickname and the client icon, and they get no group user.
                baseAction.setName(Configure.getNickname());
                baseAction.setIcon(icon);
            }
            baseAction.dispalyTime(showTime);
            baseAction.setMqttChatMsg(msg);
            // A sendStatus of 0 gives SEND_FAIL and 2 gives SENDING. A value of 1 or any other
            // value leaves NORMAL.
            MessageState state = MessageState.NORMAL;
            switch (msg.sendStatus) {
                case 0:
                    state = MessageState.SEND_FAIL;
                    break;
                case 1://发送成功
                    break;
                case 2://发送中
                    state = MessageState.SENDING;
                    break;
            }

            baseAction.setMessageState(state);
        }

    }

    /**
     * 消息的发送/加载状态
     */
    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING;
    }

    /**
     * Implemented by every row view. setMessage calls it for name, icon, time, message and state,
     * and the icon callback reads getGroupChatUser back.
     */
    public interface BaseAction extends View.OnClickListener {
        void setGroupChatUser(GroupChatUser groupChatUser);

        GroupChatUser getGroupChatUser();

        void dispalyTime(boolean isDisplay);

        void setIcon(Bitmap icon);

        void setName(String name);

        void setMessageState(MessageState messageState);

        void setMqttChatMsg(MQTTChatMsg mqttChatMsg);

        MQTTChatMsg getItemInfo();
    }

    public interface ImageAction {
        void onLoadFinish(MQTTChatMsg mqttChatMsg, Bitmap bitmap);

        void onProgress(MQTTChatMsg mqttChatMsg, int finishedLength, int totalLength);

        void onProgressFinish(MQTTChatMsg mqttChatMsg);
    }

    public interface SoundAction {
        void play();

        void stop();

        void updateSoundLength(int totalLength);
    }

}

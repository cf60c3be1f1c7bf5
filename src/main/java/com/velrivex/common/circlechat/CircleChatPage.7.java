package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.ChatConsultLayout;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

public class CircleChatPage extends BasePage {
    private String mClientID;
    private FileLoader mFileLoader;

    private SpeexPlayer mSoundPlayer;
    private String NET_HEAD;
    private DnImg mDnImg = new DnImg();
    private MemoryCache memoryCache;

    private boolean isClientKol;
    private boolean isReceiverKol;

    private String name;
    private long time;

    /**
     * These are the send and load states a row can be shown in through setMessageState.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING,
    }

    private class NameView extends RelativeLayout {
        private TextView mName;
        private String mId;

        public NameView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            RelativeLayout.LayoutParams rl_lp = null;
            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mName.setTextColor(0xff6B6B6B);
            mName.setSingleLine();

            rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rl_lp.setMargins(0, 0, 0, Utils.getRealPixel2(10));
            this.addView(mName, rl_lp);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing until a user id has been set.
                    if (mId != null) {
                        openUserZone(mId);
                    }
                }
            });
        }

        public void setUserId(String userId) {
            mId = userId;
        }

        public void setName(String name) {
            // An empty name falls back to the user id. That id is still null until setUserId is
            // called.
            mName.setText(TextUtils.isEmpty(name)?mId:name);
        }
    }

    /**
     * Every chat row implements this, so the page can bind a message, sender, icon and time to any
     * row type the same way.
     */
    public interface BaseAction extends View.OnClickListener {
        void setIcon(Bitmap bitmap);
        void setName(String name);

        MQTTChatMsg getItemInfo();
        void setMqttChatMsg(MQTTChatMsg msg);
        void setMessageState(MessageState state);

        void setGroupChatUser(GroupChatUser user);
        GroupChatUser getGroupChatUser();

        void dispalyTime(boolean isDisplay);
    }

    /**
     * Rows that play voice messages implement this as well. The page can then start and stop their
     * animation and resize them by length.
     */
    public interface SoundAction {
        void play();
        void stop();
        void updateSoundLength(int soundLength);
    }

    /**
     * This row shows a consult message on the right, next to the local client's icon.
     */
    private class TypeRightConsult extends RelativeLayout implements CircleChatPage.BaseAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private ChatConsultLayout mChatConsultLayout;
        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            // The same ids are reused by every row type. They only need to be unique inside one
            // row, where RelativeLayout resolves its rules.
            mTimeView.setId(R.id.chatpage_timeview);
            // The time is hidden by default. dispalyTime decides per row whether it shows.
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            // The content sits below the time view. While the time is GONE, it moves up to the top
            // margin.
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconp.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            iconp.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);

            iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            iconp.addRule(LEFT_OF, mIconView.getId());
            iconp.addRule(BELOW, mNameView.getId());
            iconp.rightMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_r_balloom_other);
            mChatConsultLayout.setOnClickListener(this);
            mContent.addView(mChatConsultLayout, iconp);
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // The message is read with no null check, so setMqttChatMsg must bind a non-null
            // message before setIcon is called. owntype 2 takes the badge from isReceiverKol and
            // every other value from isClientKol.
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            mMQTTChatMsg = msg;
            if (mMQTTChatMsg != null) {
                // The right consult row always shows the local client's id. The left row uses the
                // message sender.
                mIconView.setUserId(mClientID);
                mTimeView.setTime(msg.time);
                mChatConsultLayout.setConsultInfo(msg, mDnImg, memoryCache);
            }
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * This row shows a consult message on the left, next to the sender's icon.
     */
    private class TypeLeftConsult extends RelativeLayout implements CircleChatPage.BaseAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private ChatConsultLayout mChatConsultLayout;
        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeLeftConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            iconp.leftMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView, iconp);

            iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            iconp.addRule(RelativeLayout.BELOW, mNameView.getId());
            iconp.leftMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setOnClickListener(this);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_l_balloom_other);
            mContent.addView(mChatConsultLayout, iconp);
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // setMqttChatMsg must bind a non-null message before this is called. The badge rule is
            // the same one setMqttChatMsg applies.
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay?View.VISIBLE:View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            mMQTTChatMsg = msg;
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(msg.sender);
                // The badge is also set here, so it is correct even before an icon bitmap arrives.
                if (msg.owntype == 2) {
                    mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
                } else {
                    mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
                }

                mTimeView.setTime(msg.time);
                mChatConsultLayout.setConsultInfo(msg, mDnImg, memoryCache);
            }
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * This row shows a voice message on the right, with send progress, an unread dot and a
     * playback animation.
     */
    private class TypeRightSound extends RelativeLayout implements BaseAction, SoundAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private RelativeLayout mChatSoundBalloon;
        private ImageView mChatSoundIcon;
        private ImageView mChatSoundIconAnimation;
        private TextView mChatSoundMsg;
        private MessageProgress mProgress;
        private ImageView mChatSoundUnRead;

        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightSound(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconp.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            iconp.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView, iconp);

            // 聊天内容
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.addRule(RelativeLayout.BELOW, mNameView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatSoundContent = new RelativeLayout(context);
            // Even the shortest sound keeps a balloon at least 100 scaled pixels wide.
            mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
            mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
            mContent.addView(mChatSoundContent, layoutParams);

            // 聊天气泡
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundBalloon = new RelativeLayout(context);
            mChatSoundBalloon.setOnClickListener(this);
            mChatSoundBalloon.setBackgroundResource(R.drawable.chat_r_balloom);
            mChatSoundBalloon.setId(R.id.chatpage_balloon);
            mChatSoundContent.addView(mChatSoundBalloon, params);

            // 静态图片
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIcon = new ImageView(context);
            mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
            mChatSoundIcon.setId(R.id.chatpage_soundicon);
            mChatSoundBalloon.addView(mChatSoundIcon, layoutParams1);

            // 动态图片
            RelativeLayout.LayoutParams layoutParamImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamImg.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIconAnimation = new ImageView(context);
            mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_r);
            // The animated icon takes the static icon's place only while playing.
            mChatSoundIconAnimation.setVisibility(View.GONE);
            mChatSoundBalloon.addView(mChatSoundIconAnimation, layoutParamImg);

            // 声音时间长度
            layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundMsg = new TextView(context);
            mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mChatSoundMsg.setId(R.id.chatpage_soundmsg);
            mChatSoundMsg.setTextColor(0xffffffff);
            mChatSoundBalloon.addView(mChatSoundMsg, layoutParams1);

            // 消息提示进度条
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            // The chain runs unread dot, then progress, then balloon, from left to right. Each id
            // must be set before a later rule reads it through getId(), or the rule refers to no
            // view.
            layoutParams2.addRule(RelativeLayout.LEFT_OF, mChatSoundBalloon.getId());
            layoutParams2.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mProgress.setId(R.id.chatpage_progress);
            mChatSoundContent.addView(mProgress, layoutParams2);

            // 显示查看未读提示
            layoutParams2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
            layoutParams2.rightMargin = Utils.getRealPixel2(10);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.addRule(RelativeLayout.LEFT_OF, mProgress.getId());
            mChatSoundUnRead = new ImageView(context);
            mChatSoundUnRead.setImageResource(R.drawable.chat_list_page_unreaded_bg);
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundContent.addView(mChatSoundUnRead, layoutParams2);

            // Tapping the failure mark offers resend or delete for the message bound at tap time.
            mProgress.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            // The spinner is shown before resending, so the row leaves the failed
                            // look at once.
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });

                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);

                        }
                    });

                    XAlien.main.popupPage(page);
                }
            });

            // 长按删除
            mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);

                        }
                    });

                    XAlien.main.popupPage(page);
                    return true;
                }
            });
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // With no message bound, the kol badge falls back to isClientKol.
            if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            // A null message is ignored and the earlier binding stays. This differs from the
            // consult rows, which store the null.
            if (msg != null) {
                mMQTTChatMsg = msg;
                mIconView.setUserId(mClientID);
                mTimeView.setTime(msg.time);
                updateSoundLength(msg.soundLength);

                // When a view is bound to another message, its animation has to match the player
                // again. It keeps animating only if the player is playing this message's file,
                // given either as the sound URL or as its local cached path. In every other case
                // it is stopped, so a view never shows playback for a sound that is not playing.
                if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null && mSoundPlayer.isPlaying()) {
                    if (mSoundPlayer.getSpxFile().equals(msg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))) {
                        play();
                    } else {
                        stop();
                    }
                } else {
                    stop();
                }
            }
        }

        @Override
        public void setMessageState(MessageState state) {
            // Only SENDING and SEND_FAIL show the progress view. LOADING and LOAD_FAIL hide it,
            // just as NORMAL does.
            if (state == MessageState.NORMAL) {
                mProgress.hide();
            } else if (state == MessageState.SENDING) {
                mProgress.onProgress();
            } else if (state == MessageState.SEND_FAIL) {
                mProgress.onFail();
            } else {
                mProgress.hide();
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void play() {
            // Playing a sound also clears its unread dot.
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundIcon.setVisibility(View.GONE);

            mChatSoundIconAnimation.setVisibility(View.VISIBLE);
            // The cast only works while chat_sound_anim_r is an animation-list drawable. Any other
            // drawable throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) (mChatSoundIconAnimation.getDrawable());
            animationDrawable.start();
        }
        
        @Override
        public void stop() {
            // A missing drawable makes this a no-op, and the static icon stays as it is.
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
                mChatSoundIcon.setVisibility(View.VISIBLE);
                mChatSoundIconAnimation.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateSoundLength(int soundLength) {
            // 更新声音文件的长度显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChatSoundBalloon.getLayoutParams();
            // The width changes with the length. The balloon is pinned to the right edge of its
            // container, so it grows to the left.
            params.width = getSoundW(soundLength);
            mChatSoundBalloon.setLayoutParams(params);
            // The length is padded to at least two digits and followed by a double quote, e.g. 5
            // gives 05", 12 gives 12" and 125 gives 125".
            mChatSoundMsg.setText(String.format("%02d", soundLength) + "\"");
        }

        @Override
        public void onClick(View v) {
            if (mMQTTChatMsg != null) {
                // Tapping the message that is playing stops both the player and the animation. A
                // tap on any other message stops the current sound first and then starts this one.
                if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_path) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path)))) {
                    mSoundPlayer.stop();
                    stop();
                } else {
                    mSoundPlayer.stop();
                    // 清除所有的正在播放的声音消息
                    clearOnShowAnimation();

                    // The local cached copy is preferred when owntype is 2. Otherwise a path not
                    // starting with NET_HEAD is played as it is. A NET_HEAD path with no local
                    // copy returns here, after the player was already stopped, so the tap only
                    // ends the current playback.
                    if (mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_path) != null) {
                        // 本地
                        mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path));
                    } else if (!mMQTTChatMsg.sound_path.startsWith(NET_HEAD)) {
                        mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_path);
                    } else {
                        return;
                    }

                    // The animation starts before the player does. Only owntype 2 messages are
                    // marked as read.
                    play();
                    if (mMQTTChatMsg.owntype == 2) {
                        setSoundReaded(mMQTTChatMsg);
                    }

                    mSoundPlayer.play();

                }
            }
        }
    }

    /**
     * updatedFromServer starts false for every new instance.
     */
    private class GroupChatUser {
        MQTTChatUser mqttChatUser;
        boolean updatedFromServer = false;
    }
}

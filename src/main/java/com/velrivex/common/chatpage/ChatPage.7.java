package com.velrivex.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

public class ChatPage extends BasePage {
    private FileLoader mFileLoader;
    private String mReceiverID;
    private String mClientID;
    private boolean isReceiverKol;
    private boolean isClientKol;

    private MemoryCache memoryCache;
    private DnImg mDnImg;

    private String NET_HEAD;
    private SpeexPlayer mSoundPlayer;

    /**
     * Only TypeRightSound reacts to these states. The consult rows ignore them.
     */
    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }

    /**
     * Common contract for chat rows, so the page can bind a message, avatar, time visibility and
     * send state without knowing the row type.
     */
    public interface BaseAction extends View.OnClickListener {
        void setIcon(Bitmap bitmap);

        void dispalyTime(boolean isDisplay);

        void setMqttChatMsg(MQTTChatMsg mqttChatMsg);

        void setMessageState(MessageState state);

        MQTTChatMsg getItemInfo();
    }

    /**
     * Implemented by voice rows. play and stop only change the row's icon and animation; the
     * shared SpeexPlayer is driven separately.
     */
    public interface SoundAction {
        void play();

        void stop();

        void updateSoundLength(int length);

    }


    /**
     * Round avatar with an optional badge in the bottom-right corner. A tap opens the user zone
     * only after setUserId has given it an id.
     */
    private class IconView extends RelativeLayout {
        private com.velrivex.ctrls.RoundedImageView mIcon;
        private ImageView mKolView;
        private String mId;

        public IconView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {

            mIcon = new com.velrivex.ctrls.RoundedImageView(context);
            mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mIcon.setCornerRadius(Utils.getRealPixel(10));
            mIcon.setMutateBackground(true);
            mIcon.setOval(true);
            android.widget.RelativeLayout.LayoutParams rl_lp = new android.widget.RelativeLayout.LayoutParams(
                    -1, -1);
            addView(mIcon, rl_lp);

            mKolView = new ImageView(context);
            mKolView.setImageResource(R.drawable.master_round_icon);
            mKolView.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams rl_lp1 = new android.widget.RelativeLayout.LayoutParams(
                    -2, -2);
            rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(mKolView, rl_lp1);

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Before setUserId is called, taps are ignored.
                    if (mId != null) {
                        openUserZone(mId);
                    }
                }
            });
        }

        public void setUserId(String id) {
            this.mId = id;
        }

        public void setImageBitmap(Bitmap bmp) {
            mIcon.setImageBitmap(bmp);
        }

        public void setKolVisibility(int visibility) {
            mKolView.setVisibility(visibility);
        }
    }


    /**
     * Incoming consult row: the avatar sits on the left and the consult card is placed to its
     * right, 475 units wide.
     */
    private class TypeLeftConsult extends RelativeLayout implements BaseAction {

        private IconView mIconView;
        private TimeView mTimeView;
        private ChatConsultLayout mChatConsultLayout;

        private MQTTChatMsg mMQTTChatMsg;

        public TypeLeftConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            // The time view starts hidden and is shown only through dispalyTime. The content below
            // it keeps a 26-unit top margin either way.
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            // getId is read when the rule is built, so setId must already have been called on the
            // time view. The same ordering holds for every LEFT_OF, RIGHT_OF and BELOW rule in
            // these rows.
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(475),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            layoutParams.leftMargin = Utils.getRealPixel2(10);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setOnClickListener(this);
            mChatConsultLayout
                    .setBackgroundResource(R.drawable.chat_l_balloom_other);
            mContent.addView(mChatConsultLayout, layoutParams);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if (mMQTTChatMsg != null) {
                // owntype 2 shows mReceiverID; every other value shows mClientID. The same split
                // decides which KOL flag drives the badge.
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                if (mMQTTChatMsg.owntype == 2) {
                    mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
                } else {
                    mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
                }
                mTimeView.setTime(mMQTTChatMsg.time);
                mChatConsultLayout.setConsultInfo(mMQTTChatMsg, mDnImg, memoryCache);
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
     * Outgoing voice row. From right to left: avatar, then balloon, then send progress, then
     * unread dot. Each is positioned relative to the one before it.
     */
    private class TypeRightSound extends RelativeLayout implements BaseAction,
            SoundAction {

        private IconView mIconView;
        private TimeView mTimeView;
        private RelativeLayout mChatSoundBalloon;
        private ImageView mChatSoundIcon;
        private ImageView mChatSoundIconAnimation;
        private TextView mChatSoundMsg;
        private ImageView mChatSoundUnRead;

        private MessageProgress mProgress;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightSound(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatSoundContent = new RelativeLayout(context);
            // Keeps very short clips wide enough to tap.
            mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
            mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
            mContent.addView(mChatSoundContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundBalloon = new RelativeLayout(context);
            mChatSoundBalloon.setOnClickListener(this);
            mChatSoundBalloon.setBackgroundResource(R.drawable.chat_r_balloom);
            mChatSoundBalloon.setId(R.id.chatpage_balloon);
            mChatSoundContent.addView(mChatSoundBalloon, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIcon = new ImageView(context);
            mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
            mChatSoundIcon.setId(R.id.chatpage_soundicon);
            mChatSoundBalloon.addView(mChatSoundIcon, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIconAnimation = new ImageView(context);
            mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_r);
            mChatSoundIconAnimation.setVisibility(View.GONE);
            mChatSoundBalloon.addView(mChatSoundIconAnimation, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundMsg = new TextView(context);
            mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mChatSoundMsg.setId(R.id.chatpage_soundmsg);
            mChatSoundMsg.setTextColor(Color.WHITE);
            mChatSoundBalloon.addView(mChatSoundMsg, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The progress view sits just left of the balloon, so a wider balloon moves it along
            // with it.
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    mChatSoundBalloon.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mProgress.setId(R.id.chatpage_progress);
            mChatSoundContent.addView(mProgress, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(20),
                    Utils.getRealPixel2(20));
            layoutParams.rightMargin = Utils.getRealPixel2(10);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // mProgress gets its id before this rule reads it. Setting the id later would leave
            // the unread dot without an anchor.
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    mProgress.getId());

            mChatSoundUnRead = new ImageView(context);
            mChatSoundUnRead
                    .setImageResource(R.drawable.chat_list_page_unreaded_bg);
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundContent.addView(mChatSoundUnRead, layoutParams);

            // The fail control offers resend and delete. Resend puts the progress back into its
            // spinning state before the message is sent again. Both buttons act on whichever
            // message is bound when they are tapped.
            mProgress.setOnFailClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });
                    page.addCustomBtn("删除", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    XAlien.main.popupPage(page);
                }
            });

            // Returning true consumes the long press, so the balloon's click listener does not
            // also start playback.
            mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final BottomDialogPage page = new BottomDialogPage(
                            getContext());
                    page.addCustomBtn("删除", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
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
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                mTimeView.setTime(mMQTTChatMsg.time);
                // Resizes the balloon before the playing check, so a reused row never keeps the
                // width of the previous message.
                updateSoundLength(mMQTTChatMsg.soundLength);
                // Rows are reused for different messages, so the animation state is rebuilt from
                // the shared player on every bind. Only the row whose message matches the playing
                // file, directly or through its local path, keeps animating. All other rows are
                // reset to the still icon.
                if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null
                        && mSoundPlayer.isPlaying()) {
                    if (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url)
                            || mSoundPlayer.getSpxFile().equals(
                            mFileLoader.getLocalPath(mMQTTChatMsg.sound_url))) {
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
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundIcon.setVisibility(View.GONE);
            mChatSoundIconAnimation.setVisibility(View.VISIBLE);
            // The cast requires chat_sound_anim_r to be an animation list. Hiding the unread dot
            // here is what clears it once the clip is heard.
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation
                    .getDrawable();
            animationDrawable.start();
        }

        @Override
        public void stop() {
            // The icons are swapped back only when the image view has a drawable. With no
            // drawable, the row is left as it is.
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation
                    .getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
                mChatSoundIcon.setVisibility(View.VISIBLE);
                mChatSoundIconAnimation.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateSoundLength(int second) {
            // The cast holds because the balloon was added to a RelativeLayout in initView. The
            // width comes from getSoundW for the given seconds. The label is zero-padded to two
            // digits followed by a double quote, e.g. 7 gives 07" and 125 gives 125".
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mChatSoundBalloon
                    .getLayoutParams();
            layoutParams.width = getSoundW(second);
            mChatSoundBalloon.setLayoutParams(layoutParams);
            mChatSoundMsg.setText(String.format("%02d", second) + "\"");
        }

        /**
         * Tapping the balloon of the message that is already playing, matched by its path or its
         * cached local copy, stops playback instead of restarting it. Assumes mSoundPlayer is
         * non-null.
         */
        @Override
        public void onClick(View v) {
            if (mMQTTChatMsg != null) {
                if (mSoundPlayer.isPlaying()
                        && (mSoundPlayer.getSpxFile().equals(
                        mMQTTChatMsg.sound_path) || mSoundPlayer
                        .getSpxFile().equals(
                                mFileLoader
                                        .getLocalPath(mMQTTChatMsg.sound_path)))) {
                    mSoundPlayer.stop();
                    stop();
                } else {
                    // Any other clip is stopped first, so only one voice message plays at a time.
                    // This happens even when the branch below returns without playing anything.
                    mSoundPlayer.stop();
                    clearOnShowAnimation();
                    // For owntype 2, a downloaded local copy is played when one exists. Any other
                    // path that still starts with NET_HEAD is a remote file with no local copy, so
                    // nothing is played.
                    if (mMQTTChatMsg.owntype == 2
                            && mFileLoader.getLocalPath(mMQTTChatMsg.sound_path) != null) {
                        mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path));

                    } else {
                        if (mMQTTChatMsg.sound_path.startsWith(NET_HEAD)) {
                            return;
                        } else {
                            mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_path);
                        }
                    }
                    // The animation starts before the player does. Only owntype 2 messages are
                    // marked as read, and only just before playback begins.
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
     * Outgoing consult row: the avatar is on the right and the consult card sits to its left. This
     * row has no send state and no click action.
     */
    private class TypeRightConsult extends RelativeLayout implements BaseAction {

        private IconView mIconView;
        private TimeView mTimeView;

        private ChatConsultLayout mChatConsultLayout;

        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(475),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout
                    .setBackgroundResource(R.drawable.chat_r_balloom_other);
            mChatConsultLayout.setOnClickListener(this);
            mContent.addView(mChatConsultLayout, layoutParams);
        }

        /**
         * Same precondition as the other rows: a message must already be bound before the icon is
         * set.
         */
        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            // Unlike the incoming consult row, this bind leaves the badge visibility unchanged
            // until setIcon is called.
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                mTimeView.setTime(mMQTTChatMsg.time);
                mChatConsultLayout.setConsultInfo(mMQTTChatMsg, mDnImg, memoryCache);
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
}

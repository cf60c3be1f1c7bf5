/*
 * Builds and runs a voice group-chat room screen. The constructor lays out a top bar, a swipeable
 * topic strip, a tip line with a countdown badge, an eight-seat member grid and two bottom
 * buttons, then binds the page to the shared AudioChatRoom's socket room and audio manager through
 * initRoom. Room events and audio endpoint updates flow into updateMember, updateTopic, updateTips
 * and updateVoiceStatus, which rewrite mMemberInfos and refresh the grid adapter. A topic swipe in
 * TopicHolder reports through OnTopicUpdateListener, waits two seconds, asks the socket room to
 * change topic, and on success starts a per-second countdown that blocks swiping until it ends.
 * Topic history lives in static fields, so every instance shares it.
 */
package com.gardenix.socketiochat;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.tencent.av.sdk.AVEndpoint;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.RoleInfo;
import com.gardenix.common.serverapi.PageDataInfo.TopicInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.IconButton;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.socketiochat.AudioChatManger.OnAudioOutputModeListener;
import com.gardenix.socketiochat.SocketIOAudioRoom.OnRoomConnectListener;
import com.gardenix.socketiochat.SocketIOAudioRoom.OnRoomStateListener;
import com.gardenix.socketiochat.SocketIOAudioRoom.RoomInfo;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A popup page whose BasePage lifecycle calls (onStart, onStop, onBack, onClose) drive the
 * proximity wake lock, the keep-screen-on flag and cleanup.
 */
public class ChatRoomPage extends BasePage {
    /**
     * Static, so the swipe-back history is shared by all instances. mHistoryIndex points at the
     * last entry, or is -1 when empty. TopicHolder.prev can only step back while the index is
     * above 0, so a single entry cannot be undone.
     */
    private static ArrayList<PageDataInfo.TopicInfo> mHistoryTopics = new ArrayList<PageDataInfo.TopicInfo>();
    private static int mHistoryIndex = -1;

    private TextView mTitleTxt;
    private ImageButton mBackBtn;
    private SocketIOAudioRoom mSocketIORoom;
    private AudioChatManger mAudioChatManager;
    private IconButton mChangeRoomBtn, mSpeakerBtn;
    private TopicHolder mTopicHolder;

    private ImageView mSlideIcon;
    private TextView mTips, mTipsIcon;
    private GridView mMemberGridView;

    /**
     * Ensures the proximity wake lock is created and acquired only on the first qualifying sensor
     * reading; later readings do nothing.
     */
    private boolean isFirstSensorChenge = true;
    private DnImg mDnImg = new DnImg();

    private AudioChatRoom mAudioChatRoom;
    private Bitmap mBackgroundBitmap;

    private Sensor sensor;
    private SensorManager sm;
    private SensorEventListener sensorEventListener;

    private MemberAdapter mMemberAdapter;
    /**
     * One slot per seat, indexed by a member's site value, where null means an empty seat. Its
     * length of 8 matches MemberAdapter.getCount, so the grid shows eight cells.
     */
    private MemberInfo[] mMemberInfos = new MemberInfo[8];

    /**
     * Receives the room's otherRoles reference on each updateMember call.
     */
    private ArrayList<PageDataInfo.RoleInfo> mRoles = new ArrayList<PageDataInfo.RoleInfo>();
    private PageDataInfo.RoleInfo mMyRole = null;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mProximityWakeLock;
    private ProgressDialog mProgresssDialog;

    /**
     * Bound to the main looper, so the countdown, the delayed topic change and the delayed room
     * entry all run on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Tip text that replaces the default tip while no countdown runs. The countdown clears it when
     * it reaches zero.
     */
    private String mTipsString;
    private RoomInfo mRoomInfo;

    /**
     * Seconds left before another topic swipe is allowed. It is loaded from
     * RoomInfo.countdownForChangeTopic and decremented once a second by
     * mCountDownForChangeTopicRunnable.
     */
    private int mCountDownForChangeTopic;

    public ChatRoomPage(Context context) {
        super(context);
        initialize(context);
    }


    /**
     * Registers the proximity listener, builds the whole view tree in code, then resumes the
     * shared chat room, empties the topic history and binds to the room. initRoom must come last
     * because it writes into the views created here.
     */
    private void initialize(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sm =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorEventListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                float[] its = event.values;
                // Guards against an event with no readings before index 0 is read.
                if (its == null || its.length <= 0) {
                    return;
                }
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    for (int i = 0; i < its.length; i++) {
                        // Only values[0] is examined; the other loop passes do nothing. A reading
                        // of 5 or more triggers the one-time wake lock creation.
                        if (i == 0 && its[0] >= 5) {
                            if (isFirstSensorChenge) {
                                isFirstSensorChenge = false;
                                // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while
                                // something covers the proximity sensor. onStart and onStop
                                // re-acquire and release it, and onClose releases it if it is
                                // still held.
                                mProximityWakeLock = mPowerManager.newWakeLock(
                                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity wake lock");
                                if(mProximityWakeLock != null){
                                    mProximityWakeLock.acquire();
                                }
                            }
                        }
                    }
                }
            }
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // SENSOR_DELAY_UI keeps the sampling rate modest; onClose unregisters this listener.
        sm.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);

        mAudioChatRoom = AudioChatRoom.getInstance(getContext());

        RelativeLayout.LayoutParams params = null;

        // The top bar is 100 units tall, scaled by Utils.getRealPixel2. Its id of 1 lets later
        // views be placed BELOW it.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        RelativeLayout topbar = new RelativeLayout(context);
        addView(topbar, params);
        topbar.setId(1);

        ImageView line = new ImageView(context);
        line.setBackgroundDrawable(getResources().getDrawable(R.drawable.chatroom_line));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topbar.addView(line, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        mTitleTxt = new TextView(context);
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTitleTxt.setTextColor(Color.WHITE);
        mTitleTxt.setText("语音群聊");
        topbar.addView(mTitleTxt, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        mBackBtn = new ImageButton(context);
        mBackBtn.setButtonImage(R.drawable.chatrom_back_defaul, R.drawable.chatrom_back_press_new);
        topbar.addView(mBackBtn, params);
        mBackBtn.setOnClickListener(mOnClickListener);

        // The topic strip. Its fixed id anchors the slide-tip row below it, and its swipes report
        // through mTopicCompleteListener.
        mTopicHolder = new TopicHolder(getContext());
        mTopicHolder.setId(8431);
        mTopicHolder.setTextColor(Color.WHITE);
        mTopicHolder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mTopicHolder.setOnTopicUpdateListener(mTopicCompleteListener);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, topbar.getId());

        addView(mTopicHolder, params);
        mTopicHolder.setPadding(0, Utils.getRealPixel2(53), 0, Utils.getRealPixel2(38));

        // Row holding the slide icon and the tip text, which updateTips shows or hides.
        LinearLayout slideTipLayout = new LinearLayout(getContext());
        slideTipLayout.setId(4542);
        slideTipLayout.setGravity(Gravity.CENTER);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, mTopicHolder.getId());
        addView(slideTipLayout, params);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSlideIcon = new ImageView(context);
        mSlideIcon.setBackgroundResource(R.drawable.chatroom_slide_icon);
        slideTipLayout.addView(mSlideIcon, lparams);

        mTips = new TextView(context);
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTips.setTextColor(Color.WHITE);
        mTips.setAlpha(0.3f);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slideTipLayout.addView(mTips, lparams1);

        // Countdown badge, hidden until updateTips sees a positive countdown. Its id anchors the
        // member grid below it.
        mTipsIcon = new TextView(context);
        mTipsIcon.setId(8989);
        mTipsIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTipsIcon.setTextColor(Color.WHITE);
        mTipsIcon.setGravity(Gravity.CENTER);
        mTipsIcon.setVisibility(View.INVISIBLE);
        mTipsIcon.getPaint().setFakeBoldText(true);
        mTipsIcon.setBackgroundResource(R.drawable.times_icon);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, slideTipLayout.getId());
        params.topMargin = Utils.getRealPixel2(20);
        addView(mTipsIcon, params);

        // Four columns over eight adapter cells give two rows of seats.
        mMemberGridView = new GridView(getContext());
        mMemberGridView.setId(4352);
        mMemberGridView.setNumColumns(4);
        mMemberGridView.setVerticalSpacing(Utils.getRealPixel2(50));
        mMemberGridView.setVerticalScrollBarEnabled(false);
        mMemberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mMemberGridView.setGravity(Gravity.CENTER);
        mMemberGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mTipsIcon.getId());
        params.setMargins(0, Utils.getRealPixel2(15), 0, 0);
        addView(mMemberGridView, params);

        // Bottom bar holding the change-room and speaker buttons, both routed to mOnClickListener.
        LinearLayout buttonLayout = new LinearLayout(getContext());

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.getRealPixel2(77);
        addView(buttonLayout, params);

        mChangeRoomBtn = new IconButton(getContext());
        mChangeRoomBtn.setOrientation(LinearLayout.VERTICAL);
        mChangeRoomBtn.setButtonImage(R.drawable.chatroom_changeroom_icon_press, R.drawable.chatroom_changeroom_icon_hover);
        mChangeRoomBtn.setTextColor(Color.WHITE);
        mChangeRoomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mChangeRoomBtn.setTextAlpha(0.4f);
        mChangeRoomBtn.setText("换房间");
        mChangeRoomBtn.setSpace(Utils.getRealPixel2(20));
        mChangeRoomBtn.setOnClickListener(mOnClickListener);

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.leftMargin = Utils.getRealPixel2(182);
        buttonLayout.addView(mChangeRoomBtn, lparams);

        mSpeakerBtn = new IconButton(getContext());
        mSpeakerBtn.setOrientation(LinearLayout.VERTICAL);
        // Starts with the open-speaker image. initRoom and mOnAudioOutputModeListener replace it
        // to match the actual output mode.
        mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
        mSpeakerBtn.setTextColor(Color.WHITE);
        mSpeakerBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mSpeakerBtn.setTextAlpha(0.4f);
        mSpeakerBtn.setText("免提");
        mSpeakerBtn.setSpace(Utils.getRealPixel2(20));
        mSpeakerBtn.setOnClickListener(mOnClickListener);

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.leftMargin = Utils.getRealPixel2(78);
        buttonLayout.addView(mSpeakerBtn, lparams);

        // The adapter must be set before initRoom, because updateMember calls notifyDataSetChanged
        // on it.
        mMemberAdapter = new MemberAdapter();
        mMemberGridView.setAdapter(mMemberAdapter);
        mAudioChatRoom.suspend(false);
        // Clearing the static history means a new page starts with no swipe-back entries left by
        // an earlier instance.
        clearHistoryTopic();
        initRoom();
    }

    /**
     * Keeps the bitmap so openClosePage can pass the same background to the close page.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
    }

    /**
     * Reads the socket room and audio manager from the shared AudioChatRoom on every call, so
     * after a room change the page re-binds to whatever that object now holds. Members, topic and
     * tips are drawn from the latest RoomInfo before the listeners are attached. The speaker icon
     * follows the current output mode; a mode other than 0 or 1 leaves the image unchanged.
     */
    private void initRoom() {
        mSocketIORoom = mAudioChatRoom.getSocketIORoom();
        mAudioChatManager = mAudioChatRoom.getAudioChatManager();

        updateMember();
        updateTopic();
        updateTips();

        //初始化多人通话界面
        // output mode 1: speaker, 0: earpiece
        int audioOutMode = mAudioChatManager.getOutputMode();
        if(audioOutMode==1){
            mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
        }else if(audioOutMode==0){
            mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_close, R.drawable.chatroom_speaker_close);
        }
        mAudioChatManager.setOnAudioOutputModeListener(mOnAudioOutputModeListener);

        mAudioChatManager.setOnRoomListener(mOnTAVRoomStatusListener);

        // Turns the microphone on each time the page binds to a room.
        mAudioChatManager.setMic(true);
        mSocketIORoom.setRoomConnectListener(mOnRoomConnectListener);
        mSocketIORoom.setRoomStateListener(mOnRoomStatusListener);

        mAudioChatManager.getAvContext().getAudioCtrl().setIsSystemApp(true);
    }

    /**
     * Does nothing until a RoomInfo has been seen. Disabling the strip makes
     * TopicHolder.dispatchTouchEvent skip swipe detection. Pending ticks are removed first so two
     * tick chains never run at once and count down twice as fast. Example: a
     * countdownForChangeTopic of 10 shows 10 now and 9 after one second, and swiping is re-enabled
     * after ten ticks.
     */
    private void startChangeTopicCountDown() {
        if (mRoomInfo != null) {
            mTopicHolder.setEnabled(false);
            mCountDownForChangeTopic = mRoomInfo.countdownForChangeTopic;
            updateTips();
            mHandler.removeCallbacks(mCountDownForChangeTopicRunnable);
            mHandler.postDelayed(mCountDownForChangeTopicRunnable, 1000);
        }
    }

    /**
     * The topic id is held as a String and parsed here, and Integer.parseInt throws
     * NumberFormatException for a non-numeric value. On failure, the tip line shows an error text
     * that stays until a countdown clears it. On success, the swipe countdown starts.
     */
    private void changeTopic(PageDataInfo.TopicInfo topic) {
        mSocketIORoom.updateTopic(Integer.parseInt(topic.id), new SocketIOAudioRoom.UpdateTopicListener() {
            @Override
            public void onFinish(boolean result) {
                if (!result) {
                    updateTips("话题切换失败，请重试！");
                } else {
                    startChangeTopicCountDown();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and leaves the current room, then enters a random
     * room after 2000 ms. If leaveRoom reports failure, the dialog is dismissed and a retry dialog
     * offers to run changeRoom again or close the page.
     */
    private void changeRoom() {
        // Dismisses any dialog left from an earlier attempt, so only one is showing at a time.
        if (mProgresssDialog != null) {
            mProgresssDialog.dismiss();
            mProgresssDialog = null;
        }
        TongJi.add_using_count_id(R.integer.遇见_语音群聊页_换一个房间);

        mProgresssDialog = new ProgressDialog(getContext());
        mProgresssDialog.setCancelable(false);
        mProgresssDialog.setMessage("正在切换房间...");
        mProgresssDialog.show();

        if (mAudioChatRoom.leaveRoom()) {
            // The 2000 ms gap separates leaving from entering. The progress dialog stays up until
            // enterRandomRoom's callback dismisses it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterRandomRoom();
                }
            }, 2000);
        } else {
            if (mProgresssDialog != null) {
                mProgresssDialog.dismiss();
                mProgresssDialog = null;
            }
            CustomAlertDialog dailog = new CustomAlertDialog(getContext());
            dailog.setText(null, "切换房间失败，是否重试？");
            dailog.setPositiveButton("重试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeRoom();
                }
            });
            dailog.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    XAlien.main.closePopupPage(ChatRoomPage.this);
                }
            });
            dailog.show();
        }
    }

    /**
     * Asks the shared room for a random room for the logged-in user, and every outcome dismisses
     * the progress dialog first. Error code 10004 loads page 1280188, points it at the audio chat
     * URL built from an empty JSON object, pops it up and closes this page 500 ms later. Other
     * errors offer a retry that calls this method again. Success clears the topic history and
     * re-runs initRoom, so the page reads the new room's members and topic and re-attaches its
     * listeners.
     */
    private void enterRandomRoom() {
        mAudioChatRoom.enterRandomRoom(Configure.getLoginUid(), new SocketIOAudioRoom.EnterRoomListener() {
            @Override
            public void onEnterRoom(boolean success, String errorMsg, int errorCode) {
                if (mProgresssDialog != null) {
                    mProgresssDialog.dismiss();
                    mProgresssDialog = null;
                }

                if (!success) {
                    switch (errorCode) {
                        case 10004:
                            IPage page = PageLoader.loadPage(1280188, getContext());  //加载一个页面
                            JSONObject jsData = new JSONObject();
                            String url = ServiceUtils.getAudioChatPageUrl(jsData);//组成url
                            page.callMethod("loadUrl", url); //调用页面的实例方法
                            XAlien.main.popupPage(page, true);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    XAlien.main.closePopupPage(ChatRoomPage.this);
                                }
                            }, 500);
                            break;
                        default:
                            CustomAlertDialog dailog = new CustomAlertDialog(getContext());
                            dailog.setText(null, "切换房间失败，是否重试？");
                            dailog.setPositiveButton("重试", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    enterRandomRoom();
                                }
                            });
                            dailog.setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    XAlien.main.closePopupPage(ChatRoomPage.this);
                                }
                            });
                            dailog.show();
                            break;
                    }
                } else {
                    Toast.makeText(getContext(), "房间切换成功", Toast.LENGTH_SHORT).show();
                    clearHistoryTopic();
                    initRoom();
                }
            }

            @Override
            public void onLockUI(boolean lockUI) {

            }
        });
    }

    /**
     * Reports eight cells. getView reuses a MemberItem when the grid passes one back and fills it
     * from mMemberInfos at the same position, where null yields an empty seat. getItem returns
     * null, so seat data must be read from mMemberInfos directly.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberItem memberItem;
            if (convertView != null) {
                // The cast holds because this adapter returns only MemberItem views.
                memberItem = (MemberItem) convertView;
            } else {
                memberItem = new MemberItem(getContext());
            }
            memberItem.setInfo(mMemberInfos[position]);
            return memberItem;
        }
    }

    /**
     * One seat cell: a 160-unit frame holding three stacked ring images behind a 128-unit round
     * avatar, with the name below. Two of the rings pulse outward while the member is talking.
     */
    class MemberItem extends RelativeLayout {

        private RoundedImageView mIconView;
        private TextView mName;
        private RoundedImageView mBackgroundImgView, mBackgroundImgView2, mBackgroundImgView3;
        private boolean mIsChatting = false;
        private boolean animPlaying = false;

        public MemberItem(Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutParams params;
            RelativeLayout iconLayout = new RelativeLayout(getContext());
            iconLayout.setGravity(Gravity.CENTER);
            // Id 1 is local to this cell and lets mName be laid out BELOW the frame.
            iconLayout.setId(1);

            params = new LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(iconLayout, params);

            // Added first so it draws behind the avatar. This ring and the next one carry the
            // pulse animation.
            mBackgroundImgView3 = new RoundedImageView(getContext());
            mBackgroundImgView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBackgroundImgView3.setOval(true);
            mBackgroundImgView3.setBackgroundResource(R.drawable.voice_background);

            params = new LayoutParams(Utils.getRealPixel2(132), Utils.getRealPixel2(132));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconLayout.addView(mBackgroundImgView3, params);
            mBackgroundImgView3.setVisibility(View.INVISIBLE);

            mBackgroundImgView2 = new RoundedImageView(getContext());
            mBackgroundImgView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBackgroundImgView2.setOval(true);
            mBackgroundImgView2.setBackgroundResource(R.drawable.voice_background);

            params = new LayoutParams(Utils.getRealPixel2(132), Utils.getRealPixel2(132));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconLayout.addView(mBackgroundImgView2, params);
            mBackgroundImgView2.setVisibility(View.INVISIBLE);

            mBackgroundImgView = new RoundedImageView(getContext());
            mBackgroundImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBackgroundImgView.setOval(true);
            mBackgroundImgView.setImageResource(R.drawable.chatroom_chating_unalpha_background);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconLayout.addView(mBackgroundImgView, params);
            mBackgroundImgView.setVisibility(View.INVISIBLE);

            mIconView = new RoundedImageView(getContext());
            mIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mIconView.setImageResource(R.drawable.shape_voice_chat_icon_bg);
            mIconView.setOval(true);
            params = new LayoutParams(Utils.getRealPixel2(128), Utils.getRealPixel2(128));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconLayout.addView(mIconView, params);

            mName = new TextView(getContext());
            mName.setTextColor(Color.WHITE);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mName.setAlpha(0.7f);
            mName.setGravity(Gravity.CENTER);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, iconLayout.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = Utils.getRealPixel2(5);
            addView(mName, params);
        }

        /**
         * Fills the cell from one seat. A non-null seat sets the name, starts an avatar download
         * and shows or hides the talking rings. The null branch resets the name, avatar, rings and
         * talking flag, so a reused cell shows no leftover member.
         */
        private void setInfo(final MemberInfo memberInfo) {
            if (memberInfo != null) {
                mName.setText(memberInfo.name);
                mDnImg.dnImg(memberInfo.icon, Utils.getRealPixel2(128), new OnDnImgListener() {
                    @Override
                    public void onProgress(String imgUrl, int downloadedSize, int total) {

                    }

                    @Override
                    public void onFinish(String imgUrl, String filePath, Bitmap bitmap) {
                        if (bitmap != null) {
                            // Applies the bitmap only when the finished URL equals this member's
                            // icon field.
                            if (imgUrl.equals(memberInfo.icon)) {
                                mIconView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
                // mIsChatting is read by the ring animation's end callback to decide whether to
                // loop.
                mIsChatting = memberInfo.isTalking;
                if (memberInfo.isTalking) {
                    mBackgroundImgView2.setVisibility(View.VISIBLE);
                    mBackgroundImgView3.setVisibility(View.VISIBLE);
                    mBackgroundImgView.setVisibility(View.VISIBLE);
                    // animateBackground ignores the call while a cycle is already running, so
                    // repeated adapter refreshes do not restart the pulse.
                    animateBackground();
                } else {
                    mBackgroundImgView.clearAnimation();
                    mBackgroundImgView2.setVisibility(View.INVISIBLE);
                    mBackgroundImgView3.setVisibility(View.INVISIBLE);
                    mBackgroundImgView.setVisibility(View.INVISIBLE);
                }
            } else {
                mBackgroundImgView.clearAnimation();
                mName.setText("");
                mIconView.setImageResource(R.drawable.shape_voice_chat_icon_bg);
                mBackgroundImgView2.setVisibility(View.INVISIBLE);
                mBackgroundImgView3.setVisibility(View.INVISIBLE);
                mBackgroundImgView.setVisibility(View.INVISIBLE);
                mIsChatting = false;
            }


            // Tapping a filled seat opens a person page for that member's id. An empty seat has
            // its listener removed, so a reused cell cannot open the previous member.
            if (memberInfo != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatRoomPersonPage personPage = new ChatRoomPersonPage(getContext());
                        personPage.setUserID(memberInfo.id);
                        XAlien.main.popupPage(personPage);
                    }
                });
            } else {
                setOnClickListener(null);
            }
        }

        /**
         * Runs a one-second scale-to-1.2 and fade-out pulse on ring 2, and the same pulse 300 ms
         * later on ring 3. When ring 3's set ends, both restart if the member is still talking.
         * Otherwise animPlaying is reset so the next talking update can start a new cycle.
         * animPlaying keeps each cell to one running chain.
         */
        private void animateBackground() {
            if (!animPlaying) {
                animPlaying = true;
                AnimationSet as2 = new AnimationSet(true);
                // Pivots at 0.5, 0.5 relative to the view itself, so the ring scales about its
                // center.
                ScaleAnimation sa2 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa2.setDuration(1000);

                AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0f);
                aa2.setDuration(1000);

                as2.addAnimation(sa2);
                as2.addAnimation(aa2);
                mBackgroundImgView2.clearAnimation();
                mBackgroundImgView2.startAnimation(as2);

                AnimationSet as3 = new AnimationSet(true);
                ScaleAnimation sa3 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa3.setDuration(1000);

                AlphaAnimation aa3 = new AlphaAnimation(1.0f, 0f);
                aa3.setDuration(1000);

                as2.addAnimation(sa3);
                as2.addAnimation(aa3);

                as3.addAnimation(sa3);
                as3.addAnimation(aa3);
                as3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mIsChatting) {
                            mBackgroundImgView2.startAnimation(as2);
                            mBackgroundImgView3.startAnimation(as3);
                        } else {
                            animPlaying = false;
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The offset staggers ring 3 behind ring 2, so its end callback fires about 1300
                // ms after start.
                as3.setStartOffset(300);

                mBackgroundImgView3.clearAnimation();
                mBackgroundImgView3.startAnimation(as3);
            }
        }
    }

    /**
     * Reads the room's topic list and current topic, selects that topic in the strip (which also
     * appends it to history) and starts the swipe countdown. A null RoomInfo leaves everything
     * unchanged. mRoomInfo.topic is dereferenced directly, so the room info must carry a current
     * topic.
     */
    private void updateTopic() {
        RoomInfo roomInfo = mSocketIORoom.getRoomInfo();
        if (roomInfo != null) {
            mRoomInfo = roomInfo;
            mTopicHolder.setTopics(mRoomInfo.topics);
            TopicInfo topic = mRoomInfo.topic;
            mTopicHolder.setCurSelById(topic.id);
            startChangeTopicCountDown();
        }
    }

    /**
     * Rebuilds all eight seats from the latest RoomInfo. Every slot is cleared, the local user is
     * placed at its site, then the other roles fill their sites. A taken site keeps its first
     * occupant, so the local user wins any clash. The loop stops at the first role whose site is 8
     * or more, and roles after it are not placed. Example: myRole at site 2 and others at sites 0,
     * 2 and 5 fill slots 0, 2 (local user) and 5.
     */
    private void updateMember() {
        RoomInfo roomInfo = mSocketIORoom.getRoomInfo();
        if (roomInfo != null) {
            mRoomInfo = roomInfo;
            mMyRole = mRoomInfo.myRole;
            mRoles = mRoomInfo.otherRoles;

            // Fresh MemberInfo objects are created below, so every talking flag returns to false
            // on each rebuild.
            for (int i = 0; i < mMemberInfos.length; i++) {//初始化
                mMemberInfos[i] = null;
            }

            if (mMyRole != null && mMyRole.site < mMemberInfos.length) {
                mMemberInfos[mMyRole.site] = new MemberInfo();
                mMemberInfos[mMyRole.site].setInfo(mMyRole, true);
            }

            for (int i = 0; i < mRoles.size() && i < mMemberInfos.length; i++) {
                int site = mRoles.get(i).site;

                if (site >= mMemberInfos.length) {
                    break;
                }

                if (mMemberInfos[site] == null) {
                    mMemberInfos[site] = new MemberInfo();
                    mMemberInfos[site].setInfo(mRoles.get(i), false);
                }
            }
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores a replacement tip, redraws the tip line and rebuilds the member seats.
     */
    private void updateTips(String tips) {
        mTipsString = tips;
        updateTips();
        updateMember();
    }

    /**
     * Picks the tip line in priority order. A disconnected room shows the reconnecting text.
     * Otherwise a positive countdown shows the slide tip with the seconds badge. Otherwise a
     * stored replacement text is shown and the slide icon is hidden. Otherwise the plain slide tip
     * appears. Example: connected, countdown 0 and mTipsString set to the switching text shows
     * only that text.
     */
    private void updateTips() {
        if (mSocketIORoom.isConnected()) {
            if (mCountDownForChangeTopic > 0) {
                mSlideIcon.setVisibility(View.VISIBLE);
                mTips.setText("滑动更换主题");
                mTipsIcon.setVisibility(View.VISIBLE);
                mTipsIcon.setText(mCountDownForChangeTopic + "");
            } else if (mTipsString != null) {
                mSlideIcon.setVisibility(View.GONE);
                mTipsIcon.setVisibility(View.INVISIBLE);
                mTips.setText(mTipsString);
            } else {
                mSlideIcon.setVisibility(View.VISIBLE);
                mTipsIcon.setVisibility(View.INVISIBLE);
                mTips.setText("滑动更换主题");
            }
        } else {
            mSlideIcon.setVisibility(View.GONE);
            mTipsIcon.setVisibility(View.INVISIBLE);
            mTips.setText("已掉线,正在重新连接...");
        }
    }

    /**
     * Marks a seat as talking or silent by user id, then refreshes the grid; an unknown id still
     * triggers a refresh. The flag lasts until the next updateMember rebuilds the seats.
     */
    private void updateVoiceStatus(String uid, boolean isTalking) {
        MemberInfo memberInfo = getMemberByID(uid);
        if (memberInfo != null) {
            memberInfo.isTalking = isTalking;
        }
        mMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Pops up the close page with this page's background. Its onBack does nothing, onPack closes
     * this page and keeps the topic history, and onExit clears the history before closing.
     */
    private void openClosePage() {
        ChatClosePage closePage = new ChatClosePage(getContext());
        closePage.setBackgroundBitmap(mBackgroundBitmap);
        closePage.setResultCallBack(new ChatClosePage.ResultCallBack() {
            @Override
            public void onBack() {
            }

            @Override
            public void onPack() {
                XAlien.main.closePopupPage(ChatRoomPage.this);
            }

            @Override
            public void onExit() {
                clearHistoryTopic();
                XAlien.main.closePopupPage(ChatRoomPage.this);
            }
        });
        XAlien.main.popupPage(closePage);
    }

    /**
     * Swipeable topic label. A horizontal drag of more than 20 px to the left picks a random
     * topic, and a drag to the right steps back through the shared history. Each change slides the
     * old text out and reports the new topic to the listener.
     */
    public class TopicHolder extends RelativeLayout {
        private ArrayList<PageDataInfo.TopicInfo> mTopics;
        private ImageView mAnimView;
        private TextView mTextView;
        /**
         * Index into mTopics of the shown topic; setTopics clamps it when a shorter list arrives.
         */
        private int mIndex = 0;
        private boolean mDown;
        private int mOx;
        private OnTopicUpdateListener mOnTopicUpdateListener;

        /**
         * Created once and reused by every back swipe that has nowhere to go.
         */
        Toast noPrevTopicsToast = Toast.makeText(getContext(), "没有上一个话题", Toast.LENGTH_SHORT);

        public TopicHolder(Context context) {
            super(context);
            initialize(context);
        }

        private void initialize(Context context) {
            // mAnimView sits beneath mTextView in the same space; doAnimation fills it with a
            // snapshot of the old text.
            android.widget.RelativeLayout.LayoutParams params;
            params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mAnimView = new ImageView(context);
            addView(mAnimView, params);
            mAnimView.setVisibility(View.GONE);

            params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mTextView = new TextView(context);
            addView(mTextView, params);
            mTextView.setGravity(Gravity.CENTER);
            setClickable(true);
        }

        /**
         * Ignores a null or empty list, so the strip keeps its previous topics. Example: index 5
         * with a new list of three topics clamps to 2 and shows that title.
         */
        public void setTopics(ArrayList<PageDataInfo.TopicInfo> topics) {
            if (topics != null && topics.size() > 0) {
                mTopics = topics;
                if(mIndex>=topics.size()) mIndex = topics.size()-1;
                mTextView.setText(topics.get(mIndex).title);
            }
        }

        public void setTextSize(int unit, float size) {
            mTextView.setTextSize(unit, size);
        }

        public void setTextColor(int color) {
            mTextView.setTextColor(color);
        }

        public void setOnTopicUpdateListener(OnTopicUpdateListener listener) {
            mOnTopicUpdateListener = listener;
        }

        /**
         * Selects the topic whose id equals the given id and records it in history. If none
         * matches, mIndex keeps its previous value and that topic is recorded instead.
         */
        public void setCurSelById(String id) {
            if (mTopics != null && id != null) {
                for (int i=0; i<mTopics.size(); i++) {
                    if (mTopics.get(i).id.equals(id)) {
                        mIndex = i;
                        break;
                    }
                }

                addHistoryTopic(mTopics.get(mIndex));
                mTextView.setText(mTopics.get(mIndex).title);
            }
        }

        /**
         * While disabled during the countdown, events go straight to normal dispatch and no swipe
         * is detected. mDown arms one swipe per press: once the horizontal distance from the down
         * point passes 20 px either way, it is cleared and the rest of the drag does nothing.
         * Example: down at x=100, a move to x=125 gives +25 and calls prev, while a move to x=70
         * gives -30 and calls next. Every event is then passed to normal dispatch.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if(!isEnabled()){
                return super.dispatchTouchEvent(ev);
            }
            int action = ev.getAction();
            int x = (int) ev.getX();
            if (action == MotionEvent.ACTION_DOWN) {
                mDown = true;
                mOx = x;
            } else if (action == MotionEvent.ACTION_MOVE && mDown) {
                int ox = x - mOx;
                if (ox > 20) {
                    prev();
                    mDown = false;
                } else if (ox < -20) {
                    mDown = false;
                    next();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Picks a uniformly random index, which can equal the current one. Math.random stays below
         * 1, so the index stays below the list size. The snapshot animation starts before the text
         * changes, so the old title slides out. The new topic is appended to history and passed to
         * the listener, which schedules the server update.
         */
        private void next() {
            TongJi.add_using_count_id(R.integer.遇见_语音群聊页_左滑动切换话题_或者点击交叉);
            if (mTopics != null) {
                mIndex = (int) ((mTopics.size()) * Math.random());
                doAnimation(true);
                addHistoryTopic(mTopics.get(mIndex));
                mTextView.setText(mTopics.get(mIndex).title);
                if(mOnTopicUpdateListener!=null){
                    mOnTopicUpdateListener.onTopicChanged(mTopics.get(mIndex));
                }
            }
        }

        /**
         * Steps the history back by one and drops the entry it leaves, so the history works as a
         * stack. With one entry or none, it shows the toast instead. Example: history [A, B, C] at
         * index 2 moves to index 1, removes C, and shows and reports B.
         */
        private void prev() {
            TongJi.add_using_count_id(R.integer.遇见_语音群聊页_右滑动回到上一个话题_或者点击心);
            if (mHistoryTopics != null && mHistoryTopics.size() > 0 && mHistoryIndex > 0) {
                mHistoryIndex--;
                mHistoryTopics.remove(mHistoryIndex + 1);
                doAnimation(false);
                mTextView.setText(mHistoryTopics.get(mHistoryIndex).title);
                if(mOnTopicUpdateListener!=null){
                    mOnTopicUpdateListener.onTopicChanged(mHistoryTopics.get(mHistoryIndex));
                }
            } else {
                noPrevTopicsToast.show();
            }
        }

        /**
         * Draws mTextView into a bitmap, shows it in mAnimView and slides that snapshot out while
         * the real text slides in from the other side, both over 300 ms with deceleration. For
         * next, the snapshot moves from 0 to -w and the text enters from +w; a back swipe negates
         * w, so the motion reverses. A zero width or height skips the whole block, so nothing
         * animates before layout.
         */
        private void doAnimation(boolean next) {
            int w = mTextView.getWidth();
            int h = mTextView.getHeight();
            if (w > 0 && h > 0) {
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                mTextView.draw(canvas);
                mAnimView.setImageBitmap(bmp);
                mAnimView.setVisibility(View.VISIBLE);

                if (!next) {
                    w = -w;
                }

                AnimationSet animSet = new AnimationSet(false);
                Animation anim = new TranslateAnimation(0, -w, 0, 0);
                anim.setDuration(300);
                anim.setFillAfter(false);
                anim.setFillBefore(false);
                anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
                animSet.addAnimation(anim);

                mAnimView.startAnimation(animSet);

                animSet = new AnimationSet(false);
                anim = new TranslateAnimation(w, 0, 0, 0);
                anim.setDuration(300);
                anim.setFillAfter(false);
                anim.setFillBefore(false);
                anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
                animSet.addAnimation(anim);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimView.setVisibility(View.GONE);
                        mTextView.clearAnimation();
                        mAnimView.clearAnimation();
                    }
                });
                mTextView.startAnimation(animSet);
            }
        }
    }

    /**
     * Keeps the speaker icon in step with the audio manager: mode 1 shows it open and mode 0 shows
     * it closed. Any other mode leaves it unchanged.
     */
    private OnAudioOutputModeListener mOnAudioOutputModeListener = new OnAudioOutputModeListener() {
        @Override
        public void onOutputModeChange(int mode) {
            if(mode==1){
                mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
            }else if(mode==0){
                mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_close, R.drawable.chatroom_speaker_close);
            }
        }
    };

    /**
     * Connection changes redraw the tip line. On connect, the seats are also rebuilt from the room
     * info.
     */
    private OnRoomConnectListener mOnRoomConnectListener = new OnRoomConnectListener() {
        @Override
        public void onDisconnected() {
            updateTips();
        }

        @Override
        public void onConnected() {
            updateTips();
            updateMember();
        }
    };

    /**
     * Debounces swipes. Each swipe shows the switching tip and re-posts the same runnable, so only
     * a topic left in place for 2000 ms is sent to the server. Example: three swipes half a second
     * apart send only the third topic, 2 s after it.
     */
    private OnTopicUpdateListener mTopicCompleteListener = new OnTopicUpdateListener() {
        @Override
        public void onTopicChanged(TopicInfo topic) {
            updateTips("话题切换中...");
            mChangeTopicRunnable.topic = topic;
            mHandler.removeCallbacks(mChangeTopicRunnable);
            mHandler.postDelayed(mChangeTopicRunnable, 2000);
        }
    };

    private AudioChatManger.OnRoomListener mOnTAVRoomStatusListener = new AudioChatManger.OnRoomListener() {
        @Override
        public void onEnterRoomComplete(int result) {}

        @Override
        public void onExitRoomComplete(int result) {}

        @Override
        public void OnPrivilegeDiffNotify(int privilege) {}

        // For each updated endpoint id, looks up the endpoint and sets that member's talking flag
        // from whether it has audio; ids with no endpoint are skipped. The endpoint's openId must
        // equal a seat's id for the flag to take effect, and the grid refreshes once per found
        // endpoint.
        @Override
        public void onEndpointsUpdateInfo(int eventid, String[] updateList) {
            for (int i = 0; i < updateList.length; i++) {
                AVEndpoint endpoint = mAudioChatManager.getMultiEndpoint(updateList[i]);
                if (endpoint != null) {
                    AVEndpoint.Info updateUsetInfo = endpoint.getInfo();
                    updateVoiceStatus(updateUsetInfo.openId, endpoint.hasAudio());
                }
            }
        }
    };

    /**
     * Joins, leaves and topic updates all reread RoomInfo. The ids, names, counts and topic id
     * passed in are not used here.
     */
    private OnRoomStateListener mOnRoomStatusListener = new OnRoomStateListener() {
        @Override
        public void onUserJoin(String uid, String unm, int count) {
            updateMember();
        }

        @Override
        public void onUserLeft(String uid, String unm, int count) {
            updateMember();
        }

        @Override
        public void onUpdateTopic(int topicId) {
            updateTopic();
            updateMember();
        }
    };

    /**
     * Linear search over the eight seats that returns the first one with a matching id, or null.
     */
    private MemberInfo getMemberByID(String id) {
        MemberInfo memberInfo = null;
        for (int i=0; i<mMemberInfos.length; i++) {
            if (mMemberInfos[i] != null && mMemberInfos[i].id.equals(id)) {
                memberInfo = mMemberInfos[i];
                break;
            }
        }
        return memberInfo;
    }

    /**
     * Shared by the back, change-room and speaker buttons, which it tells apart by identity. The
     * speaker button toggles between output modes 1 and 0, and any mode other than 1 switches to
     * 1. This handler does not change the icon.
     */
    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==mBackBtn){
                openClosePage();
            }
            if(v==mChangeRoomBtn){
                changeRoom();
            }
            if(v==mSpeakerBtn){
                if(mAudioChatRoom!=null){
                    if(mAudioChatManager.getOutputMode()!=1){
                        TongJi.add_using_count_id(R.integer.遇见_语音群聊页_免提);
                        mAudioChatManager.setOutputMode(1);
                    }else{
                        mAudioChatManager.setOutputMode(0);
                    }
                }
            }
        }
    };

    /**
     * Resets the static history shared by all instances; an index of -1 marks it empty.
     */
    public void clearHistoryTopic() {
        mHistoryTopics.clear();
        mHistoryIndex = -1;
    }

    /**
     * Appends the topic and points the index at the new last entry, so prev steps back from the
     * newest entry.
     */
    public void addHistoryTopic(PageDataInfo.TopicInfo topic) {
        if (mHistoryTopics != null) {
            mHistoryTopics.add(topic);
            mHistoryIndex = mHistoryTopics.size() - 1;
        }
    }

    /**
     * One countdown tick. It decrements the count and re-posts itself while the count is above
     * zero. At zero it clears the replacement tip and re-enables swiping. updateTips runs on every
     * tick, so the badge shows the new count. Example: from 1, the tick reaches 0, stops and
     * restores the plain slide tip.
     */
    private Runnable mCountDownForChangeTopicRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDownForChangeTopic--;
            if (mCountDownForChangeTopic > 0) {
                mHandler.postDelayed(mCountDownForChangeTopicRunnable, 1000);
            } else {
                mTipsString = null;
                mTopicHolder.setEnabled(true);
            }
            updateTips();
        }
    };

    /**
     * A single reusable runnable, so removeCallbacks in mTopicCompleteListener can cancel a
     * pending change. Its topic field is overwritten on each swipe.
     */
    private ChangeTopicRunnable mChangeTopicRunnable = new ChangeTopicRunnable();

    private class ChangeTopicRunnable implements Runnable {
        public TopicInfo topic;
        @Override
        public void run() {
            changeTopic(topic);
        }
    }

    interface OnTopicUpdateListener{
        void onTopicChanged(TopicInfo topic);
    }

    /**
     * Per-seat data filled from a RoleInfo; updateVoiceStatus changes isTalking afterwards.
     */
    class MemberInfo {
        public String id;
        public String name;
        public String icon;
        public int site = -1;
        public boolean isTalking;

        /**
         * Talking resets to false on every fill. The local user's name gets a " (我)" suffix to
         * mark the user's own seat.
         */
        public void setInfo(RoleInfo roleInfo, boolean isMe) {
            id = roleInfo.id;
            icon = roleInfo.icon;
            site = roleInfo.site;
            isTalking = false;
            if (isMe) {
                name = roleInfo.name + " (我)";
            } else {
                name = roleInfo.name;
            }
        }
    }

    /**
     * Releases the proximity lock and drops the keep-screen-on flag while the page is stopped;
     * onStart re-acquires both.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mProximityWakeLock != null) {
            mProximityWakeLock.release();
        }
        XAlien.main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lock exists only after the sensor has produced a qualifying reading, so until then
        // only the screen flag is set.
        if (mProximityWakeLock != null) {
            mProximityWakeLock.acquire();
        }
        XAlien.main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Back opens the close page instead of closing directly; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onBack() {
        openClosePage();
        return true;
    }

    /**
     * Stops image downloads, unregisters the sensor listener and releases the lock only if it is
     * still held, then lets the base class finish closing.
     */
    @Override
    public void onClose() {
        mDnImg.stopAll();
        sm.unregisterListener(sensorEventListener);
        if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
            mProximityWakeLock.release();
        }
        super.onClose();
    }
}

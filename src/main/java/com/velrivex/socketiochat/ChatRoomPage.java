/*
 * Shows a voice group chat room page with a title bar, a swipeable topic strip with a countdown,
 * an eight-seat member grid, and buttons to change room or switch the speaker. The page takes the
 * shared AudioChatRoom and gets its MQTTAudioRoom and AudioChatManger in initRoom. It registers
 * listeners so that joins, leaves, topic updates, endpoint audio changes and disconnects come back
 * through updateMember, updateTopic and updateTips, which rebuild mMemberInfos and refresh the
 * grid. A topic swipe goes through TopicHolder to a delayed ChangeTopicRunnable and then to the
 * room, and a per-second countdown blocks swiping until it runs out. A proximity sensor listener
 * takes a screen-off wake lock, which onStop, onStart and onClose release or take again.
 */
package com.velrivex.socketiochat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.RoleInfo;
import com.velrivex.common.serverapi.PageDataInfo.TopicInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.IconButton;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.socketiochat.AudioChatManger.OnAudioOutputModeListener;
import com.velrivex.socketiochat.ChatClosePage.ResultCallBack;
import com.velrivex.socketiochat.MQTTAudioRoom.LeaveRoomListener;
import com.velrivex.socketiochat.MQTTAudioRoom.OnRoomConnectListener;
import com.velrivex.socketiochat.MQTTAudioRoom.OnRoomStateListener;
import com.velrivex.socketiochat.MQTTAudioRoom.RoomInfo;
import com.velrivex.socketiochat.MQTTAudioRoom.UpdateTopicListener;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.tencent.av.sdk.AVEndpoint;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasePage, so the framework calls onStart, onStop, onBack and onClose. All views are
 * built in code inside the constructor.
 */
public class ChatRoomPage extends BasePage {

	/**
	 * Static, so every ChatRoomPage instance shares this topic history and it outlives any single
	 * page. clearHistoryTopic resets it when the page is built, after a successful room switch,
	 * and on exit.
	 */
	private static ArrayList<TopicInfo> mHistoryTopics = new ArrayList<PageDataInfo.TopicInfo>();
	/**
	 * Index of the current entry in mHistoryTopics, or -1 when the history is empty.
	 * addHistoryTopic always moves it to the last entry. prev only steps back while it is above 0,
	 * so a swipe can never remove the first entry.
	 */
	private static int mHistoryIndex = -1;

	/**
	 * True after onStop or onClose has released mProximityWakeLock. onStart uses it to take the
	 * lock again only once, and it stops release from being called twice on the same hold.
	 */
	private boolean proximityReleased = false;
	private PowerManager mPowerManager;
	private WakeLock mProximityWakeLock;
	private SensorManager sm = null;
	private Sensor sensor = null;
	private SensorEventListener sensorEventListener;
	/**
	 * Lets the sensor callback create and acquire the wake lock only once, on the first qualifying
	 * reading. Later readings change nothing.
	 */
	private boolean isFirstSensorChenge = true;

	private Bitmap mBackgroundBitmap;
	private TopicHolder mTopicHolder;
	private ImageView mSlideIcon;
	private TextView mTipsIcon;
	private TextView mTips;
	private DnImg mDnImg = new DnImg();
	private String mTipsString;
	private TextView mTitleTxt;
	private ImageButton mBackBtn;
	private IconButton mChangeRoomBtn;
	private IconButton mSpeakerBtn;

	/**
	 * One slot per seat, indexed by the role's site. Empty seats stay null, and the grid always
	 * draws eight cells because MemberAdapter.getCount returns 8.
	 */
	private MemberInfo[] mMemberInfos = new MemberInfo[8];
	private MemberAdapter mMemberAdapter;

	/**
	 * Replaced by the room's otherRoles list each time updateMember finds room info.
	 */
	private ArrayList<RoleInfo> mRoles = new ArrayList<PageDataInfo.RoleInfo>();
	private RoleInfo mMyRole = null;
	private AudioChatRoom mAudioChatRoom;
	private MQTTAudioRoom mMqttAudioRoom;
	private AudioChatManger mAudioChatManager;
	/**
	 * Last non-null room info read by updateTopic or updateMember. It supplies the countdown
	 * length and the room id sent in the logout when the user exits.
	 */
	private RoomInfo mRoomInfo;

	/**
	 * Bound to the main looper, so the delayed topic change, the countdown ticks and the delayed
	 * room re-entry all run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keeps the speaker button image in step with the audio manager's output mode. A mode other
	 * than 0 or 1 leaves the image as it was.
	 */
	private OnAudioOutputModeListener mOnAudioOutputModeListener = new OnAudioOutputModeListener() {

		@Override
		public void onOutputModeChange(int outputMode) {
			if (outputMode == 1) { // 切换到扬声器播放
				mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
			} else if (outputMode == 0) { // 切换到听筒播放
				mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_close, R.drawable.chatroom_speaker_close);
			}
		}
	};

	private MQTTAudioRoom.OnRoomConnectListener mOnRoomConnectListener = new OnRoomConnectListener() {

		@Override
		public void onConnected() {
		}

		// Leaves the audio room without a callback, then shows a dialog that a tap outside cannot
		// dismiss. Its positive button tries a random room through enterRandomRoom, and its
		// negative button closes this page.
		@Override
		public void onDisconnected() {
			AudioChatRoom.getInstance(getContext()).leaveRoom(null);

			CustomGenericDialog dialog = new CustomGenericDialog(getContext());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setText(null, "与房间连接已断开");
			dialog.setPositiveButton("换一个", new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterRandomRoom();
				}

			});
			dialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppContext.close(ChatRoomPage.this);
				}

			});

			dialog.show();
		}

	};

	/**
	 * Only endpoint updates are acted on here; the other callbacks are empty. For each id in
	 * updateList, the manager looks up the endpoint, and that endpoint's openId and hasAudio
	 * decide whether the matching seat shows as talking.
	 */
	private AudioChatManger.OnRoomListener mOnTAVRoomStatusListener = new AudioChatManger.OnRoomListener() {

		@Override
		public void onEnterRoomComplete(int result) {
		}

		@Override
		public void onExitRoomComplete(int result) {
		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
		}

		@Override
		public void onEndpointsUpdateInfo(int eventid, String[] updateList) {
			for (int i = 0; i < updateList.length; ++i) {
				AVEndpoint endpoint = mAudioChatManager.getMultiEndpoint(updateList[i]);
				// Ids for which the manager returns no endpoint are skipped.
				if (endpoint != null) {

					AVEndpoint.Info userInfo = endpoint.getInfo();

					updateVoiceStatus(userInfo.openId, endpoint.hasAudio());
				}
			}
		}

	};

	/**
	 * A join or a leave rebuilds the seats from the latest room info. A topic update also reloads
	 * the topic list and restarts the change countdown before the seats are rebuilt.
	 */
	private OnRoomStateListener mOnRoomStatusListener = new OnRoomStateListener() {

		@Override
		public void onUserJoin(String uid, String nick, int userCount) {
			updateMember();
		}

		@Override
		public void onUserLeft(String uid, String nick, int userCount) {
			updateMember();
		}

		@Override
		public void onUpdateTopic(int topicId) {
			updateTopic();
			updateMember();
		}

	};

	/**
	 * TopicHolder calls this after each swipe. The chosen topic is stored in the single shared
	 * runnable and any pending post is removed first. So after a burst of swipes within 2 seconds,
	 * only the last topic reaches the room. Example: swipes at 0 s and 1.5 s send only the second
	 * topic, at 3.5 s.
	 */
	private OnTopicUpdateListener mTopicCompleteListener = new OnTopicUpdateListener() {
		@Override
		public void onTopicChanged(TopicInfo topicInfo) {
			updateTips("话题切换中...");
			mChangeTopicRunnable.topic = topicInfo;
			mHandler.removeCallbacks(mChangeTopicRunnable);
			mHandler.postDelayed(mChangeTopicRunnable, 2000);
		}
	};

	/**
	 * Seconds left before the topic may change again. While it is above 0, updateTips shows this
	 * number in the badge, and startChangeTopicCountDown has disabled the topic strip.
	 */
	private int mCountDownForChangeTopic;

	/**
	 * The clicked view is matched by identity in three separate checks. The speaker branch sends
	 * any mode other than 1 to 1 and calls TongJi.add_using_count_id only then. Mode 1 goes back
	 * to 0. The image change arrives through mOnAudioOutputModeListener, not here.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				openClosePage();
			}
			if (v == mChangeRoomBtn) {
				changeRoom();
			}
			if ((v == mSpeakerBtn) && (mAudioChatRoom != null)) {
				if (mAudioChatManager.getOutputMode() != 1) {
					TongJi.add_using_count_id(R.integer.遇见_语音群聊页_免提);
					mAudioChatManager.setOutputMode(1);
				} else {
					mAudioChatManager.setOutputMode(0);
				}
			}
		}
	};

	/**
	 * At most one progress dialog is kept while a room switch runs. It is dismissed when entering
	 * a room finishes, whatever the result, or when leaving fails.
	 */
	private ProgressDialog mProgresssDialog;

	public ChatRoomPage(Context context) {
		super(context);
		initialize(context);

	}

	/**
	 * The order of steps matters. mAudioChatRoom is fetched before the views are built, the room
	 * is resumed with suspend(false), and the history is cleared. initRoom runs last because it
	 * reads mSpeakerBtn, mTopicHolder and mMemberAdapter, which must already exist.
	 */
	private void initialize(Context context) {
		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] eventValues = event.values;
				// The platform reports proximity as a distance in values[0]. The first event at 5
				// or more creates a PROXIMITY_SCREEN_OFF_WAKE_LOCK and acquires it, and from then
				// on the platform turns the screen off while something is near. Only index 0 can
				// pass the test, so the loop acts at most once per event.
				if ((eventValues != null) && (eventValues.length > 0) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY)) {
					for (int i = 0; i < eventValues.length; i++) {
						if ((i == 0) && (eventValues[0] >= 5) && isFirstSensorChenge) {
							isFirstSensorChenge = false;

							mProximityWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity wake lock");
							if (mProximityWakeLock != null) {
								mProximityWakeLock.acquire();
							}
						}
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// Events arrive at the SENSOR_DELAY_UI rate until onClose unregisters the listener.
		sm.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);

		mAudioChatRoom = AudioChatRoom.getInstance(getContext());
		// Create title bar
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		RelativeLayout topbar = new RelativeLayout(context);
		addView(topbar, params);
		// The id is set before any sibling refers to it with BELOW. That is all RelativeLayout
		// needs, even though it comes after addView.
		topbar.setId(R.id.chat_topbar);

		ImageView line = new ImageView(context);
		line.setBackgroundDrawable(getResources().getDrawable(R.drawable.chatroom_line));
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topbar.addView(line, params1);

		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitleTxt = new TextView(context);
		mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mTitleTxt.setTextColor(0xff666666);
		mTitleTxt.setText("语音群聊");
		topbar.addView(mTitleTxt, params2);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		mBackBtn = new ImageButton(context);
		mBackBtn.setButtonImage(R.drawable.chatrom_back_defaul, R.drawable.chatrom_back_press_new);
		topbar.addView(mBackBtn, params);
		mBackBtn.setOnClickListener(mOnClickListener);

		// Topic
		mTopicHolder = new TopicHolder(getContext());
		// This id anchors the slide tip row. That row anchors the countdown badge, and the badge
		// anchors the member grid, which makes a vertical chain under the top bar.
		mTopicHolder.setId(R.id.chat_topic);
		mTopicHolder.setTextColor(Color.WHITE);
		mTopicHolder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mTopicHolder.setOnTopicUpdateListener(mTopicCompleteListener);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, topbar.getId());
		addView(mTopicHolder, params);
		mTopicHolder.setPadding(0, Utils.getRealPixel2(50 + 3), 0, Utils.getRealPixel2(35 + 3));

		// Tips
		LinearLayout slideTipLayout = new LinearLayout(getContext());
		slideTipLayout.setId(R.id.chat_slide);
		slideTipLayout.setGravity(Gravity.CENTER);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, mTopicHolder.getId());
		addView(slideTipLayout, params);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSlideIcon = new ImageView(context);
		mSlideIcon.setBackgroundResource(R.drawable.chatroom_slide_icon);
		slideTipLayout.addView(mSlideIcon, lparams);

		mTips = new TextView(context);
		mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		mTips.setTextColor(Color.WHITE);
		mTips.setAlpha(0.3f);

		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		slideTipLayout.addView(mTips, lparams);

		mTipsIcon = new TextView(context);
		mTipsIcon.setId(R.id.chat_tip);
		mTipsIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		mTipsIcon.setTextColor(Color.WHITE);
		mTipsIcon.setGravity(Gravity.CENTER);
		// INVISIBLE rather than GONE keeps the badge's space, so the grid below does not jump when
		// the countdown appears or ends.
		mTipsIcon.setVisibility(View.INVISIBLE);
		mTipsIcon.getPaint().setFakeBoldText(true);
		mTipsIcon.setBackgroundResource(R.drawable.times_icon);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, slideTipLayout.getId());
		params.topMargin = Utils.getRealPixel2(20);
		addView(mTipsIcon, params);

		GridView memberGridView = new GridView(getContext());
		memberGridView.setId(R.id.chat_member);
		// Four columns over eight cells gives two rows of seats. The transparent selector hides
		// the default press highlight.
		memberGridView.setNumColumns(4);
		memberGridView.setVerticalSpacing(Utils.getRealPixel2(50));
		memberGridView.setVerticalScrollBarEnabled(false);
		memberGridView.setSelector(new ColorDrawable(0));
		memberGridView.setGravity(Gravity.CENTER);
		memberGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, mTipsIcon.getId());
		params.setMargins(0, Utils.getRealPixel2(15), 0, 0);
		addView(memberGridView, params);

		LinearLayout buttonLayout = new LinearLayout(getContext());
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.leftMargin = Utils.getRealPixel2(182);
		buttonLayout.addView(mChangeRoomBtn, lparams);

		mSpeakerBtn = new IconButton(getContext());
		mSpeakerBtn.setOrientation(LinearLayout.VERTICAL);
		mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
		mSpeakerBtn.setTextColor(Color.WHITE);
		mSpeakerBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mSpeakerBtn.setTextAlpha(0.4f);
		mSpeakerBtn.setText("免提");
		mSpeakerBtn.setSpace(Utils.getRealPixel2(20));
		mSpeakerBtn.setOnClickListener(mOnClickListener);
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.leftMargin = Utils.getRealPixel2(78);
		buttonLayout.addView(mSpeakerBtn, lparams);

		mMemberAdapter = new MemberAdapter();
		memberGridView.setAdapter(mMemberAdapter);

		// Undoes the suspend(true) made on the shared room when the page is left through a
		// member's menu, so the room is active again while this page is shown.
		mAudioChatRoom.suspend(false);

		clearHistoryTopic();
		initRoom();
	}

	/**
	 * The bitmap is kept so that openClosePage can give ChatClosePage the same background. A null
	 * bitmap falls back to the default background drawable.
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;
		if (mBackgroundBitmap != null) {
			this.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
		} else {
			this.setBackgroundResource(R.drawable.chatroom_defult_bg);
		}
	}

	/**
	 * Runs once from initialize and again after each successful room switch. It re-reads the room
	 * and the manager from mAudioChatRoom and registers the page's listeners on them. The speaker
	 * image is synced from the current output mode before the output listener is attached, and the
	 * mic is switched on.
	 */
	private void initRoom() {
		mMqttAudioRoom = mAudioChatRoom.getSocketIORoom();
		mAudioChatManager = mAudioChatRoom.getAudioChatManager();

		// updateMember runs first and fills mRoomInfo. updateTopic then restarts the countdown,
		// which already calls updateTips, and the last call repeats it.
		updateMember();
		updateTopic();
		updateTips();

		int audioOutMode = mAudioChatManager.getOutputMode();
		if (audioOutMode == 1) {
			mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_open, R.drawable.chatroom_speaker_open);
		} else if (audioOutMode == 0) {
			mSpeakerBtn.setButtonImage(R.drawable.chatroom_speaker_close, R.drawable.chatroom_speaker_close);
		}
		mAudioChatManager.setOnAudioOutputModeListener(mOnAudioOutputModeListener);
		mAudioChatManager.setOnRoomListener(mOnTAVRoomStatusListener);
		mAudioChatManager.setMic(true);

		mMqttAudioRoom.setRoomConnectListener(mOnRoomConnectListener);
		mMqttAudioRoom.setRoomStateListener(mOnRoomStatusListener);

		mAudioChatManager.getAvContext().getAudioCtrl().setIsSystemApp(true);
	}

	/**
	 * Disables swiping on the strip and counts down from the room's countdownForChangeTopic, one
	 * tick per second. Pending ticks are removed first so that a restart never runs two
	 * countdowns. Example: 5 shows 5 now, then 4, 3, 2, 1, and the fifth tick reaches 0 and
	 * enables the strip again. A value of 0 still blocks the strip for one tick. Without room info
	 * nothing happens.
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
	 * The topic id is a string and is parsed into an int for the room; a non-numeric id throws
	 * NumberFormatException. On success the countdown restarts. On failure the failure tip is
	 * stored, and updateTips(String) also rebuilds the seats.
	 */
	private void changeTopic(TopicInfo topic) {
		mMqttAudioRoom.updateTopic(Integer.parseInt(topic.id), new UpdateTopicListener() {
			@Override
			public void onFinish(boolean success) {
				if (!success) {
					updateTips("话题切换失败，请重试！");
				} else {
					startChangeTopicCountDown();
				}
			}
		});
	}

	/**
	 * Replaces any open progress dialog with a new one that cannot be cancelled, then leaves the
	 * room. On success enterRandomRoom runs 2 seconds later and dismisses the dialog itself. On
	 * failure the dialog is dismissed here, and a retry dialog either calls changeRoom again or
	 * closes the page.
	 */
	private void changeRoom() {
		if (mProgresssDialog != null) {
			mProgresssDialog.dismiss();
			mProgresssDialog = null;
		}
		TongJi.add_using_count_id(R.integer.遇见_语音群聊页_换一个房间);
		mProgresssDialog = new ProgressDialog(getContext());
		mProgresssDialog.setCancelable(false);
		mProgresssDialog.setMessage("正在切换房间...");
		mProgresssDialog.show();
		mAudioChatRoom.leaveRoom(new LeaveRoomListener() {

			@Override
			public void onLockUI(boolean lock) {
			}

			@Override
			public void onLeaveRoom(boolean success, String error, int errorno) {
				if (success) {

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
					CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setText(null, "切换房间失败，是否重试？");
					dialog.setPositiveButton("重试", new OnClickListener() {

						@Override
						public void onClick(View v) {
							changeRoom();
						}

					});
					dialog.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppContext.close(ChatRoomPage.this);
						}

					});

					dialog.show();
				}
			}
		});
	}

	/**
	 * Joins a random room for the logged-in uid, and the progress dialog is dismissed first in
	 * every outcome. Success clears the topic history and runs initRoom again to bind the new
	 * room. Error number 10004 opens a web page with the URL from getAudioChatPageUrl and closes
	 * this page 500 ms later. Any other error offers a retry or closing the page.
	 */
	private void enterRandomRoom() {
		mAudioChatRoom.enterRandomRoom(Configure.getLoginUid(), new MQTTAudioRoom.EnterRoomListener() {
			@Override
			public void onEnterRoom(boolean success, String error, int errno) {

				if (mProgresssDialog != null) {
					mProgresssDialog.dismiss();
					mProgresssDialog = null;
				}
				if (!success) {
					if (errno == 10004) {
						IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, ChatRoomPage.this.getContext());
						// args stays empty when the URL is built.
						JSONObject args = new JSONObject();
						page.callMethod("loadUrl", ServiceUtils.getAudioChatPageUrl(args));
						AppContext.popup(page, true);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								AppContext.close(ChatRoomPage.this);
							}
						}, 500);
					} else {
						CustomGenericDialog dialog = new CustomGenericDialog(getContext());
						dialog.setText(null, "切换房间失败，是否重试？");
						dialog.setPositiveButton("重试", new OnClickListener() {

							@Override
							public void onClick(View v) {
								enterRandomRoom();
							}

						});
						dialog.setNegativeButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
								AppContext.close(ChatRoomPage.this);
							}

						});

						dialog.show();
					}
				} else {
					Toast.makeText(getContext(), "房间切换成功", Toast.LENGTH_SHORT).show();
					clearHistoryTopic();
					initRoom();
				}
			}

			@Override
			public void onLockUI(boolean lock) {
			}
		});
	}

	/**
	 * Resets the shared history to empty, with index -1, so prev shows the no-previous toast until
	 * at least two topics are recorded again.
	 */
	public void clearHistoryTopic() {
		mHistoryTopics.clear();
		mHistoryIndex = -1;
	}

	/**
	 * Appends with no duplicate check and moves the index to the new last entry. Example: after
	 * topics A, B and C the index is 2. prev removes C and shows B (index 1), prev again removes B
	 * and shows A (index 0), and a third prev only shows the toast.
	 */
	public void addHistoryTopic(TopicInfo topic) {
		if (mHistoryTopics != null) {
			mHistoryTopics.add(topic);
			mHistoryIndex = mHistoryTopics.size() - 1;
		}
	}

	/**
	 * Does nothing until the room has info. Otherwise it gives the strip the topic list and moves
	 * it to the room's current topic, which also appends that topic to the history. Then it
	 * restarts the change countdown. Each call can therefore add the same topic to the history
	 * again.
	 */
	private void updateTopic() {
		RoomInfo roomInfo = mMqttAudioRoom.getRoomInfo();
		if (roomInfo != null) {
			mRoomInfo = roomInfo;
			mTopicHolder.setTopics(mRoomInfo.topics);
			if (mRoomInfo.topic != null) {
				mTopicHolder.setCurSelById(mRoomInfo.topic.id);
			}

			startChangeTopicCountDown();
		}
	}

	/**
	 * Rebuilds all eight seats from scratch. Every slot is cleared, then the user's own role is
	 * placed first and marked as the user's. Other roles fill only seats that are still empty, so
	 * another role reporting the user's site never replaces it. Role processing stops at the first
	 * role whose site is 8 or more. setInfo resets isTalking, so each rebuild hides the talking
	 * rings until the next endpoint update.
	 */
	private void updateMember() {
		RoomInfo roomInfo = mMqttAudioRoom.getRoomInfo();
		if (roomInfo != null) {
			mRoomInfo = roomInfo;

			mMyRole = mRoomInfo.myRole;
			mRoles = mRoomInfo.otherRoles;

			int i = 0;
			for (i = 0; i < mMemberInfos.length; i++) {
				mMemberInfos[i] = null;
			}
			if ((mMyRole != null) && (mMyRole.site < mMemberInfos.length)) {
				mMemberInfos[mMyRole.site] = new MemberInfo();
				mMemberInfos[mMyRole.site].setInfo(mMyRole, true);
			}
			for (i = 0; (i < mRoles.size()) && (i < mMemberInfos.length); i++) {
				final int site = mRoles.get(i).site;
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
	 * Stores a message and redraws, and also rebuilds the seats. The message shows only while no
	 * countdown is running, because updateTips checks the countdown first. The countdown's last
	 * tick then clears it.
	 */
	private void updateTips(String tips) {
		mTipsString = tips;
		updateTips();
		updateMember();
	}

	/**
	 * Does nothing unless the MQTTChat singleton reports a connection. A running countdown wins:
	 * the slide icon, the slide hint and the number badge are shown. Otherwise a stored message
	 * replaces the hint and hides the icon. With neither, the default hint shows without a badge.
	 */
	private void updateTips() {
		if (MQTTChat.getInstance().isConnected()) {
			if (mCountDownForChangeTopic > 0) {
				mSlideIcon.setVisibility(View.VISIBLE);
				mTips.setText("滑动更换主题");
				mTipsIcon.setVisibility(View.VISIBLE);
				mTipsIcon.setText("" + mCountDownForChangeTopic);
			} else if (mTipsString != null) {
				mSlideIcon.setVisibility(View.GONE);
				mTipsIcon.setVisibility(View.INVISIBLE);
				mTips.setText(mTipsString);
			} else {
				mSlideIcon.setVisibility(View.VISIBLE);
				mTipsIcon.setVisibility(View.INVISIBLE);
				mTips.setText("滑动更换主题");
			}

		}

	}

	/**
	 * Marks the seat whose member id equals uid. The mark lasts until the next updateMember resets
	 * it. The adapter is notified even when no seat matches.
	 */
	private void updateVoiceStatus(String uid, boolean talking) {
		MemberInfo info = getMemberByID(uid);
		if (info != null) {
			info.isTalking = talking;
		}
		mMemberAdapter.notifyDataSetChanged();
	}

	/**
	 * Pops up ChatClosePage with this page's background and acts on the user's choice. onExit
	 * sends a logout with the current room id on a new thread, off the UI thread, then clears the
	 * topic history and closes this page. onPack only closes this page. onBack keeps this page as
	 * it is.
	 */
	private void openClosePage() {
		ChatClosePage closePage = new ChatClosePage(getContext());
		closePage.setBackgroundBitmap(mBackgroundBitmap);
		closePage.setResultCallBack(new ResultCallBack() {

			@Override
			public void onExit() {

				new Thread(new Runnable() {

                @Override
                public void run() {
                	JSONObject object = new JSONObject();
					try {
						object.put("curr_room_id", mRoomInfo.rid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	ServiceUtils.audioChatLogOut(object);
                }
                }).start();

				clearHistoryTopic();
				AppContext.close(ChatRoomPage.this);
			}

			@Override
			public void onPack() {
				AppContext.close(ChatRoomPage.this);

			}

			@Override
			public void onBack() {
			}
		});
		AppContext.popup(closePage);
	}

	/**
	 * Linear scan of the eight seats that skips null slots. It returns the first member whose id
	 * equals the given id, or null if none does.
	 */
	private MemberInfo getMemberByID(String id) {
		MemberInfo memberInfo = null;
		for (int j = 0; j < mMemberInfos.length; j++) {
			if (mMemberInfos[j] != null && mMemberInfos[j].id.equals(id)) {
				memberInfo = mMemberInfos[j];
				break;
			}
		}
		return memberInfo;
	}

	/**
	 * One grid cell. A 160-unit icon area holds the avatar above three oval layers that show and
	 * pulse while the member talks, plus a corner badge for isKol; the name sits below.
	 * MemberAdapter recycles cells, so setInfo must reset every view when a seat is empty.
	 */
	class MemberItem extends RelativeLayout {
		private boolean mIsChatting = false;
		private RoundedImageView mIconView;
		private TextView mName;
		private RoundedImageView mBackgroundImgView2;
		private RoundedImageView mBackgroundImgView3;
		private RoundedImageView mBackgroundImgView;
		private ImageView mMaster;
		/**
		 * Stops animateBackground from starting a second loop when the adapter rebinds a talking
		 * cell. It is cleared only when a cycle ends while mIsChatting is false.
		 */
		private boolean animPlaying = false;

		public MemberItem(Context context) {
			super(context);
			init();
		}

		/**
		 * Later children draw on top, so the two pulse rings go in first, then the talking
		 * background, then the avatar, then the badge.
		 */
		private void init() {
			RelativeLayout iconLayout = new RelativeLayout(getContext());
			iconLayout.setGravity(Gravity.CENTER);
			iconLayout.setId(R.id.chat_icon);
			LayoutParams params = new LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(iconLayout, params);
			// animation
			mBackgroundImgView3 = new RoundedImageView(getContext());
			mBackgroundImgView3.setScaleType(ScaleType.CENTER_CROP);
			mBackgroundImgView3.setOval(true);
			mBackgroundImgView3.setBackgroundResource(R.drawable.voice_background);
			LayoutParams params1 = new LayoutParams(Utils.getRealPixel2(132), Utils.getRealPixel2(132));
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconLayout.addView(mBackgroundImgView3, params1);
			mBackgroundImgView3.setVisibility(View.INVISIBLE);

			// mBackgroundImgView2
			mBackgroundImgView2 = new RoundedImageView(getContext());
			mBackgroundImgView2.setScaleType(ScaleType.CENTER_CROP);
			mBackgroundImgView2.setOval(true);
			mBackgroundImgView2.setBackgroundResource(R.drawable.voice_background);
			LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(132), Utils.getRealPixel2(132));
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconLayout.addView(mBackgroundImgView2, params2);
			mBackgroundImgView2.setVisibility(View.INVISIBLE);
			// animation
			mBackgroundImgView = new RoundedImageView(getContext());
			mBackgroundImgView.setScaleType(ScaleType.CENTER_CROP);
			mBackgroundImgView.setOval(true);
			mBackgroundImgView.setImageResource(R.drawable.chatroom_chating_unalpha_background);
			LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconLayout.addView(mBackgroundImgView, params3);
			mBackgroundImgView.setVisibility(View.INVISIBLE);

			mIconView = new RoundedImageView(getContext());
			mIconView.setId(R.id.qav_member_icon);
			mIconView.setScaleType(ScaleType.CENTER_CROP);
			mIconView.setImageResource(R.drawable.shape_voice_chat_icon_bg);
			mIconView.setOval(true);
			LayoutParams params4 = new LayoutParams(Utils.getRealPixel2(128), Utils.getRealPixel2(128));
			params4.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconLayout.addView(mIconView, params4);

			LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// These rules rely on mIconView's id, which is set before the badge is added.
			params5.addRule(RelativeLayout.ALIGN_RIGHT, mIconView.getId());
			params5.addRule(RelativeLayout.ALIGN_BOTTOM, mIconView.getId());
			mMaster = new ImageView(getContext());
			mMaster.setImageResource(R.drawable.master_round_icon);
			mMaster.setScaleType(ScaleType.CENTER_CROP);
			mMaster.setVisibility(View.GONE);
			iconLayout.addView(mMaster, params5);

			mName = new TextView(getContext());
			mName.setTextColor(Color.WHITE);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mName.setAlpha(0.7f);
			mName.setGravity(Gravity.CENTER);
			LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.BELOW, iconLayout.getId());
			params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params6.topMargin = Utils.getRealPixel2(5);
			addView(mName, params6);
		}

		/**
		 * Binds a seat or clears it. The download callback sets the bitmap only when it is
		 * non-null and its url equals this member's icon. A member with a null icon therefore
		 * keeps whatever image the cell already shows.
		 */
		private void setInfo(final MemberInfo memberInfo) {
			if (memberInfo != null) {
				mName.setText(memberInfo.name);
				mDnImg.dnImg(memberInfo.icon, Utils.getRealPixel2(128), new OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloaded_size, int total_size) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						if (bmp != null && url.equals(memberInfo.icon)) {
							mIconView.setImageBitmap(bmp);
						}
					}
				});

				mMaster.setVisibility(memberInfo.isKol ? View.VISIBLE : View.GONE);
				mIsChatting = memberInfo.isTalking;
				// Talking shows all three layers and starts the pulse. animateBackground ignores
				// the call while a loop is already running.
				if (mIsChatting) {
					mBackgroundImgView2.setVisibility(View.VISIBLE);
					mBackgroundImgView3.setVisibility(View.VISIBLE);
					mBackgroundImgView.setVisibility(View.VISIBLE);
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
				mMaster.setVisibility(View.GONE);
				mBackgroundImgView2.setVisibility(View.INVISIBLE);
				mBackgroundImgView3.setVisibility(View.INVISIBLE);
				mBackgroundImgView.setVisibility(View.INVISIBLE);
				mIsChatting = false;
			}
			// Only occupied seats get a click handler. Empty seats have it removed, so a recycled
			// cell cannot open the menu for a member it no longer shows.
			if (memberInfo != null) {
				setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The profile button is always added. The complaint button is added only
						// when the member is not the logged-in user.
						final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(getContext());

						bottomPopuWindow.addCustomBtn("去Ta空间", false, new OnClickListener() {

							@Override
							public void onClick(View v) {

								bottomPopuWindow.dismiss();

								// On API 23 and above the overlay permission is checked first.
								// Without it, a dialog offers either to suspend the room and close
								// this page, or to open the overlay settings screen for this
								// package. Either way the profile page is not opened on this tap.
								if (Build.VERSION.SDK_INT >= 23) {
									if (!Settings.canDrawOverlays(AppContext.activity())) {

										final CustomGenericDialog customAlertDialog = new CustomGenericDialog(getContext());
										customAlertDialog.setText("", "需要你打开权限，才可以看到悬浮按钮的哦");
										customAlertDialog.setClickDismissEnabled(true);
										customAlertDialog.setNegativeButton("忽略", new OnClickListener() {

											@Override
											public void onClick(View v) {

												TongJi.add_using_count_id(R.integer.遇见_语音群聊页_挂起);
												AudioChatRoom.getInstance(getContext()).suspend(true);

												AppContext.close(ChatRoomPage.this);

										}
										});

										customAlertDialog.setPositiveButton("设置权限", new OnClickListener() {

											@Override
											public void onClick(View v) {
												// 此方法需要API>=23才能使用
												Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
														Uri.parse("package:" + AppContext.activity().getPackageName()));
												AppContext.activity().startActivityForResult(intent, ChatClosePage.OVERLAY_PERMISSION_REQ_CODE);
											}
										});

										customAlertDialog.show();

										return;

									}
								}

								// 适配MIUI
								if (CheakMIUIUtil.isMIUI()) {
									if (!CheakMIUIUtil.isAlertPermission(getContext())) {

										 final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
										 dialog.setText(null, "MIUI需要你打开权限，才可以看到悬浮按钮的哦");
										 dialog.setPositiveButton("设置权限", new OnClickListener() {
										
										 @Override
										 public void onClick(View v) {
											
										 Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
										 Uri uri = Uri.fromParts("package", getContext().getPackageName(),
										 null);
										 i.setData(uri);
										 getContext().startActivity(i);
											
										 }
										 });
										 dialog.setNegativeButton("忽略", new OnClickListener() {
										
										 @Override
										 public void onClick(View v) {
										
										AudioChatRoom.getInstance(getContext()).suspend(true);
										AppContext.close(ChatRoomPage.this);
											
										 }
										 });
										 dialog.show();

										return;

									}
								}

								// With both checks passed, the room is suspended and this page is
								// closed. The page loaded for PAGE_SOMEONE is popped up and given
								// the member id through setData.
								TongJi.add_using_count_id(R.integer.遇见_语音群聊页_挂起);
								AudioChatRoom.getInstance(getContext()).suspend(true);

								AppContext.close(ChatRoomPage.this);

								IPage teahcer_page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());

								AppContext.popup(teahcer_page);

								teahcer_page.callMethod("setData", memberInfo.id);

								AppContext.close(ChatRoomPage.this);

						}
						});

						if (!Configure.getLoginUid().equals(memberInfo.id))
						{

							// Puts the complaint type and this member's id into a JSON request,
							// gets a URL from ServiceUtils.complain, and opens it in a web page.
							bottomPopuWindow.addCustomBtn("举报", true, new OnClickListener() {

								@Override
								public void onClick(View v) {

									bottomPopuWindow.dismiss();

									JSONObject paramsJson = new JSONObject();
									try {
										paramsJson.put("cmp_type", "user_complain");
										paramsJson.put("cmp_content_id", memberInfo.id);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String htmlUrl = ServiceUtils.complain(paramsJson);
									IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
									AppContext.popup(page, true);
									page.callMethod("loadUrl", htmlUrl);

								}
							});
						}

						bottomPopuWindow.show(ChatRoomPage.this);
					}
				});
			} else {
				setOnClickListener(null);
			}
		}

		/**
		 * Starts a pulse loop on the two ring layers. Each ring grows from 1.0 to 1.2 times its
		 * size about its centre while fading from opaque to clear over 1000 ms, and the second
		 * ring starts 300 ms after the first. When the second ring's set ends, both rings restart
		 * if the member is still talking. Otherwise animPlaying is cleared so that a later talking
		 * update can start a new loop.
		 */
		private void animateBackground() {
			if (false == animPlaying) {
				animPlaying = true;
				// mBackgroundImgView2
				AnimationSet animationSet1 = new AnimationSet(true);
				ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(1000);
				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(1000);
				animationSet1.addAnimation(scaleAnim);
				animationSet1.addAnimation(alphaAnim);
				mBackgroundImgView2.clearAnimation();
				mBackgroundImgView2.startAnimation(animationSet1);
				// mBackgroundImageView3
				final AnimationSet animationSet2 = new AnimationSet(true);
				ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation2.setDuration(1000);
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation2.setDuration(1000);
				animationSet1.addAnimation(scaleAnimation2);
				animationSet1.addAnimation(alphaAnimation2);
				animationSet2.addAnimation(scaleAnimation2);
				animationSet2.addAnimation(alphaAnimation2);
				animationSet2.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// mIsChatting is read only at the end of each cycle, so a stop takes
						// effect after the current cycle, even though setInfo hides the rings at
						// once.
						if (mIsChatting) {
							mBackgroundImgView2.startAnimation(animationSet1);
							mBackgroundImgView3.startAnimation(animationSet2);
						} else {
							animPlaying = false;
						}
					}
				});
				animationSet2.setStartOffset(300);
				mBackgroundImgView3.clearAnimation();
				mBackgroundImgView3.startAnimation(animationSet2);
			}
		}
	}

	interface OnTopicUpdateListener {
		void onTopicChanged(TopicInfo topic);
	}

	/**
	 * Shows one topic title and turns horizontal drags into topic changes. A drag left picks a
	 * random topic, and a drag right steps back through the shared history. A bitmap snapshot of
	 * the old title slides out while the new title slides in.
	 */
	public class TopicHolder extends RelativeLayout {
		private TextView mTextView;
		private ArrayList<TopicInfo> mTopics;
		private ImageView mAnimView;
		/**
		 * Position of the shown topic in mTopics. setTopics clamps it when a shorter list arrives,
		 * and setCurSelById moves it to a matching id.
		 */
		private int mIndex = 0;

		private boolean mDown;
		private int mOx;
		private OnTopicUpdateListener mOnTopicUpdateListener;
		/**
		 * Created once, so repeated right swipes with no history reuse the same toast.
		 */
		Toast noPrevTopicsToast = Toast.makeText(getContext(), "没有上一个话题", Toast.LENGTH_SHORT);

		public TopicHolder(Context context) {
			super(context);
			initialize(context);

		}

		private void initialize(Context context) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mAnimView = new ImageView(context);
			addView(mAnimView, params);
			mAnimView.setVisibility(View.GONE);

			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mTextView = new TextView(context);
			addView(mTextView, params);
			mTextView.setGravity(Gravity.CENTER);

			setClickable(true);
		}

		/**
		 * A null or empty list is ignored and the previous list is kept. Example: with mIndex 5
		 * and a new list of 3 topics, mIndex becomes 2 and the third title is shown.
		 */
		public void setTopics(ArrayList<TopicInfo> topics) {
			if ((topics != null) && (topics.size() > 0)) {
				mTopics = topics;
				if (mIndex >= mTopics.size()) {
					mIndex = mTopics.size() - 1;
				}
				mTextView.setText(mTopics.get(mIndex).title);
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
		 * If no topic matches the id, mIndex keeps its old value, and that topic is still appended
		 * to the history and shown.
		 */
		public void setCurSelById(String topicId) {
			if ((mTopics != null) && (topicId != null)) {
				for (int i = 0; i < mTopics.size(); i++) {
					if (mTopics.get(i).id.equals(topicId)) {
						mIndex = i;
						break;
					}
				}
				addHistoryTopic(mTopics.get(mIndex));
				mTextView.setText(mTopics.get(mIndex).title);
			}
		}

		/**
		 * Sees touches before the children and always passes the event on. While disabled during
		 * the countdown, drags are ignored. A drag of more than 20 pixels from the down point
		 * fires once per gesture, because mDown is then cleared. Example: down at x=100 and a move
		 * to x=125 give an offset of 25 and call prev; a move to x=70 gives -30 and calls next.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (!isEnabled()) {
				return super.dispatchTouchEvent(ev);
			}

			int action = ev.getAction();
			int x = (int) ev.getX();
			if (action == MotionEvent.ACTION_DOWN) {
				mDown = true;
				mOx = x;
			} else if ((action == MotionEvent.ACTION_MOVE) && (mDown)) {
				int offset = (x - mOx);
				if (offset > 20) {
					prev();
					mDown = false;
				} else if (offset < -20) {
					mDown = false;
					next();
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		/**
		 * Picks a uniform random index from 0 to size-1, so the same topic can come up again.
		 * Example: with 4 topics, Math.random() of 0.6 gives (int) 2.4 = 2. doAnimation must run
		 * before setText so that the snapshot captures the old title. Then the pick is recorded in
		 * the history and reported.
		 */
		private void next() {
			TongJi.add_using_count_id(R.integer.遇见_语音群聊页_左滑动切换话题_或者点击交叉);
			if (mTopics != null) {
				mIndex = (int) (mTopics.size() * Math.random());
				doAnimation(true);
				addHistoryTopic(mTopics.get(mIndex));
				mTextView.setText(mTopics.get(mIndex).title);
				if (mOnTopicUpdateListener != null) {
					mOnTopicUpdateListener.onTopicChanged(mTopics.get(mIndex));
				}
			}
		}

		/**
		 * Drops the newest history entry and reports the one before it. mIndex is not changed, but
		 * next never reads mIndex before picking a new one.
		 */
		private void prev() {
			TongJi.add_using_count_id(R.integer.遇见_语音群聊页_右滑动回到上一个话题_或者点击心);
			if ((mHistoryTopics != null) && (mHistoryTopics.size() > 0) && (mHistoryIndex > 0)) {
				mHistoryIndex--;
				mHistoryTopics.remove(mHistoryIndex + 1);
				doAnimation(false);
				mTextView.setText(mHistoryTopics.get(mHistoryIndex).title);
				if (mOnTopicUpdateListener != null) {
					mOnTopicUpdateListener.onTopicChanged(mHistoryTopics.get(mHistoryIndex));
				}
			} else {
				noPrevTopicsToast.show();
			}
		}

		/**
		 * Skipped when the text view has not been laid out yet and has zero width or height. The
		 * old text is drawn into a bitmap shown in mAnimView, which slides out by one width while
		 * the real text slides in from the other side over 300 ms. Example: with width 600 and
		 * next, the snapshot moves from 0 to -600 and the text from 600 to 0. For prev, w is
		 * negated and both move the other way.
		 */
		private void doAnimation(boolean next) {
			int w = mTextView.getWidth();
			int h = mTextView.getHeight();
			if ((w > 0) && (h > 0)) {
				Bitmap bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				mTextView.draw(canvas);
				mAnimView.setImageBitmap(bmp);
				mAnimView.setVisibility(View.VISIBLE);

				if (next == false) {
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
				animSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Both translations share the same duration, so the snapshot can be hidden
						// once the incoming text has arrived.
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
	 * 将服务器返回的RoleInfo封装为本地成员信息
	 */
	class MemberInfo {
		public String id;
		public String name;
		public String icon;
		public boolean isKol = false;
		/**
		 * Stays -1 until setInfo copies the role's seat.
		 */
		public int site = -1;
		/**
		 * Set by updateVoiceStatus from endpoint audio, and reset to false by setInfo.
		 */
		public boolean isTalking;

		/**
		 * Copies the role's fields and always resets isTalking. For the user's own seat, a marker
		 * is appended to the name.
		 */
		public void setInfo(RoleInfo roleInfo, boolean isMine) {
			id = roleInfo.id;
			icon = roleInfo.icon;
			site = roleInfo.site;
			isKol = roleInfo.isKol;
			isTalking = false;
			if (isMine) {
				name = roleInfo.name + " (我)";
			} else {
				name = roleInfo.name;
			}
		}
	}

	/**
	 * Always reports eight cells, matching mMemberInfos, so empty seats still draw as blank
	 * placeholders. getItem returns null because getView reads mMemberInfos directly by position.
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
			MemberItem item;
			// This grid only ever receives MemberItem views from this adapter, so a recycled view
			// can be cast and bound again.
			if (convertView != null) {
				item = (MemberItem) convertView;
			} else {
				item = new MemberItem(getContext());
			}
			item.setInfo(mMemberInfos[position]);
			return item;
		}

	}

	/**
	 * Releases the proximity wake lock if it is held, so the sensor cannot switch the screen off
	 * while the page is hidden. It also clears the activity's keep-screen-on flag.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if ((mProximityWakeLock != null) && (!proximityReleased)) {
			mProximityWakeLock.release();
			proximityReleased = true;
		}
		AppContext.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Takes the wake lock again only if onStop or onClose released it, and keeps the screen on
	 * while the page is visible. Before the first qualifying sensor reading there is no lock, so
	 * only the flag is set.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if ((mProximityWakeLock != null) && (proximityReleased)) {
			mProximityWakeLock.acquire();
			proximityReleased = false;
		}
	 AppContext.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

	}

	/**
	 * Back never closes the page directly. It opens the close page and returns true to consume the
	 * event.
	 */
	@Override
	public boolean onBack() {
		openClosePage();
		return true;
	}

	/**
	 * Stops image downloads and unregisters the proximity listener, so no new wake lock can be
	 * created. Then it releases any held lock before the base close.
	 */
	@Override
	public void onClose() {
		mDnImg.stopAll();
		sm.unregisterListener(sensorEventListener);
		if ((mProximityWakeLock != null) && (!proximityReleased)) {
			mProximityWakeLock.release();
			proximityReleased = true;
		}
		super.onClose();
	}

	/**
	 * A single instance is reused, so removeCallbacks can cancel a pending change. topic holds the
	 * latest choice.
	 */
	private class ChangeTopicRunnable implements Runnable {
		public TopicInfo topic;

		@Override
		public void run() {
			changeTopic(topic);
		}
	}

	/**
	 * Each tick decrements before checking, so the badge shows one less each second. At 0 it
	 * clears any stored tip, so the default hint replaces an old message, and it enables the topic
	 * strip again.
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
	 * Declared after mTopicCompleteListener, which uses it. The listener reads it only when a
	 * swipe happens, long after all field initialisers have run.
	 */
	private ChangeTopicRunnable mChangeTopicRunnable = new ChangeTopicRunnable();
}

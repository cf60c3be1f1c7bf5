/*
 * Keeps one shared manager for an IM login plus an AV audio context, used for two-person
 * invitations and multi-person rooms. loginAudioChat stores the config, initializes TIMManager on
 * the main looper, and then logs in on a worker thread; on success startSDK starts the AV context,
 * and the outcome reaches OnLoginResultConnectCallBack as 0 or 1. enterRoom must follow a login,
 * because getAvContext builds the context from the stored config. Room, invitation and output-mode
 * events come back through SDK delegates held in fields, which translate SDK results into 0/1/2
 * codes for the registered listeners. While in a room, a main-looper runnable keeps reapplying the
 * microphone state.
 */
package com.gardenix.socketiochat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.garnefen.circle.PLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVInvitation;
import com.tencent.av.sdk.AVRoom;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.openqq.IMSdkInt;

public class AudioChatManger {
	/**
	 * The shared instance; the setters below write to it rather than to this.
	 */
	static AudioChatManger mAudioChatManger;
	long mRid = 0;
	/**
	 * One of the AV_ROOM_* constants; it is reset to AV_ROOM_NONE when entering a multi room
	 * fails.
	 */
	int mRoomType = AV_ROOM_NONE;
	private String mPairAotherID = "";// 对方的ID
	private int mPairAction = PAIR_ACTION_INVITATE; // 对方的邀请动作 （邀请，接受，拒绝）
	private AVContext mAvContext;
	public static final int AV_ERROR = 1;
	public static final int AV_OK = 0;
	public static final int AV_CHANGE = 2;
	public static final int AV_ROOM_NONE = 0x00;
	public static final int AV_ROOM_PAIR = 0x01;// 双人通讯
	public static final int AV_ROOM_MULTI = 0x02;// 多人通讯
	public static final int PAIR_ACTION_INVITATE = 0x00; // 邀请
	public static final int PAIR_ACTION_ACCEPT = 0x01;// 接受
	public static final int PAIR_ACTION_REFUSE = 0x02;// 拒绝
	public static final int OUTPUT_MODE_HEADSET = 0;
	public static final int OUTPUT_MODE_SPEAKER = 1;
	private AVContext.Config mConfig;
	private String mSigStr;
	/**
	 * -1 means no output mode has been reported yet; it is set by mDelegate and read by startAudio
	 * and getOutputMode.
	 */
	private int mOutputMode = -1;
	private boolean ismic;
	/**
	 * False from enterRoom on, until exitRoom is called; while it is false, a completed room exit
	 * leads straight to re-entering mRid.
	 */
	private boolean isExitRoom = true;
	
	
	private AudioChatManger(Context context) {
		this.mContext = context;
	}

	/**
	 * 得到聊天管理类对象
	 * 
	 * @param context
	 * @return
	 */
	public static AudioChatManger getInstance(Context context) {
		// Only the first call's context is kept; contexts passed later are ignored.
		if (mAudioChatManger == null) {
			mAudioChatManger = new AudioChatManger(context);
		}
		return mAudioChatManger;
	}

	public static void setAudioChatManger(AudioChatManger audioChatManger) {
		AudioChatManger.mAudioChatManger = audioChatManger;
	}

	/**
	 * 登录
	 */
	public void loginAudioChat(String identifier, int sdkAppId,
			String account_type, String app_id_at3rd, String sigStr) {
		// getAvContext builds the context from this config, so it must be set before any room
		// call.
		mConfig = new AVContext.Config();
		mConfig.sdk_app_id = sdkAppId;
		mConfig.account_type = account_type;
		mConfig.app_id_at3rd = app_id_at3rd;
		mConfig.identifier = identifier;
		this.mSigStr = sigStr;

		// TIMManager.init runs on the main thread, and the blocking login is then moved to its own
		// thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 初始化消息系统
				TIMManager.getInstance().init(
						mContext.getApplicationContext());
				new Thread() {
					public void run() {
						login();
					}
				}.start();
			}
		});

	}

	/**
	 * 聊天管理登录
	 */
	private void login() {
		TIMUser userId = new TIMUser();
		userId.setAccountType(mConfig.account_type);
		userId.setAppIdAt3rd(mConfig.app_id_at3rd);
		userId.setIdentifier(mConfig.identifier);
		PLog.out("cc", "userId.setAccountType===" + userId.getAccountType()
				+ "--------" + "userId.setAppIdAt3rd==" + userId.getAppIdAt3rd()
				+ "-----------" + "userId.setIdentifier=="
				+ userId.getIdentifier());
		TIMManager.getInstance().login(mConfig.sdk_app_id, userId,
				mSigStr, new TIMCallBack() {
					@Override
					public void onSuccess() {
						PLog.out(
								"cc",
								"登录成功"+"init successfully. tiny id = " + IMSdkInt.get().getTinyId());
						// If a context already exists, success is reported here at once; startSDK
						// reports again through mStartContextCompleteCallback.
						if (mAvContext != null)
							mOnLoginResultConnectCallBack.onLoginResult(0);

						startSDK();
					}

					@Override
					public void onError(int code, String desc) {
						PLog.out("cc",
								"登录失败"+"init failed, imsdk error code  = " + code + ", desc = "
										+ desc);
						// A login failure is passed through the start-context callback, which
						// clears mAvContext and reports 1 to the login listener.
						mStartContextCompleteCallback.OnComplete(code);

					}
				});
	}

	/**
	 * 初始化SDK
	 */
	private void startSDK() {
		mAvContext = getAvContext();
		mAvContext.startContext(mContext, mStartContextCompleteCallback);
	}

	/**
	 * 初始化回调
	 */
	private AVContext.StartContextCompleteCallback mStartContextCompleteCallback = new AVContext.StartContextCompleteCallback() {
		public void OnComplete(int result) {
			PLog.out("cc","异步返回启动结果之后的操作="+result);
			// Clearing the context makes the next getAvContext create a fresh one; any nonzero
			// result is reported as 1.
			if (result != 0) {
				mAvContext = null;
			}
			mOnLoginResultConnectCallBack.onLoginResult(result == 0 ? 0 : 1);
		}
	};

	/**
	 * 进入房间
	 * 
	 * @param relationId
	 * @param roomType
	 */
	public void enterRoom(long relationId, int roomType) {
		PLog.out("cc","enterRoom进入房间，房间号"+"WL_DEBUG enterRoom relationId = " + relationId +"房间类型mRoomType="+ mRoomType);
		this.mRid = relationId;
		this.mRoomType = roomType;
		mAvContext = getAvContext();
		// Marks that a room exit should be followed by entering mRid, mRoomType again.
		isExitRoom=false;
		AVAudioCtrl avAudioCtrl = mAvContext.getAudioCtrl();
		avAudioCtrl.startTRAEService();
		// When already in a room, the current one is left first; onExitRoomComplete then calls
		// enterRoom again with the stored id and type.
		if (isRoom()) {
			mAvContext.exitRoom();
		} else {
			mLastRid = relationId;
			switch (mRoomType) {
			case AV_ROOM_PAIR:// 双人通讯
				// No room is entered for pair mode here; the invitation manager is prepared and
				// doPairAction drives invite, accept or refuse.
				initPairInvitation();
				PLog.out("cc",
						"双人房间enterRoom");
				if(mPairAction == PAIR_ACTION_INVITATE){
					
				}else{
					
				}
				break;
			case AV_ROOM_MULTI:// 多人通讯
				// 音频场景类别 0
				AVRoom.EnterRoomParam enterRoomParamMulti = new AVRoomMulti.EnterRoomParam(
						(int) relationId, -1L, null, "", 0,
						true);
				mAvContext.enterRoom(AV_ROOM_MULTI,
						mMultiDelegate, enterRoomParamMulti);
				break;
			default:
				break;
			}
		}
	}

	
	private long mLastRid;
	/**
	 * Relays multi-room events to mOnRoomListener: a successful enter starts audio and reports 0,
	 * and a failed one clears the room type and reports 1.
	 */
	private AVRoomMulti.Delegate mMultiDelegate = new AVRoomMulti.Delegate() {
		@Override
		public void onEnterRoomComplete(int result) {
			PLog.out("cc",
					"多人房间房间创建onEnterRoomComplete = " + result);
			int mStaus;
			if (result == 0) {
				startAudio();
				mStaus = 0;
			} else {
				mRoomType = AV_ROOM_NONE;
				mStaus = 1;
			}
			if(mOnRoomListener!=null){
				mOnRoomListener.onEnterRoomComplete(mStaus);
			}
		}

		@Override
		public void onExitRoomComplete(int result) {
			PLog.out("cc","多人房间离开房间WL_DEBUG mRoomDelegate.onExitRoomComplete");
			int mStaus;
			if (result == 0) {
				mStaus = 0;
			} else {
				mStaus = 1;
			}
			// While a re-entry is pending, the room is entered again and the status becomes 2,
			// matching AV_CHANGE.
			if (!isExitRoom) {
				PLog.out("cc","退出多人房间，进入其他房间onExitRoomComplete 房间ID= "+ mRid);
				enterRoom(mRid, mRoomType);
				mStaus=2;
			} 
			mOnRoomListener.onExitRoomComplete(mStaus);
		}

		@Override
		public void onEndpointsUpdateInfo(int eventid, String[] identifierList) {
			PLog.out("cc","多人房间当房间内有成员状态发生变化时触发。WL_DEBUG onEndpointsUpdateInfo. eventid = " + eventid);
			if(mOnRoomListener != null){
				mOnRoomListener.onEndpointsUpdateInfo(eventid, identifierList);
			}
		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
			PLog.out("cc","多人房间当房成员权限异常通知OnPrivilegeDiffNotify. privilege = " + privilege);
			mOnRoomListener.OnPrivilegeDiffNotify(privilege);
		}

	};
	
	OnLoginResultConnectCallBack mOnLoginResultConnectCallBack;

	public interface OnLoginResultConnectCallBack {
		void onLoginResult(int results);
	}
	
	

	/**
	 * 双人
	 */
	public void initPairInvitation() {
		// The manager is created only once, and only when a context exists; init and setDelegate
		// run on every call, so it can be re-armed after onPause uninitializes it.
		if (mAvContext != null && mAvInvitation == null) {
			mAvInvitation = new AVInvitation();
			PLog.out("cc", "初始化双人邀请管理器");
		}
		mAvInvitation.init();
		mAvInvitation.setDelegate(mAVInvitationDelegate);
	}

	/**
	 * 双人邀请管理器及其回调
	 */
	private AVInvitation mAvInvitation;
	private AVInvitation.Delegate mAVInvitationDelegate = new AVInvitation.Delegate() {

		protected void onInvitationReceived(String fromIdentifier, long roomId,
				int avMode) {
			super.onInvitationReceived(fromIdentifier, roomId, avMode);
			PLog.out("cc", "别人邀请onInvitationReceived");
			// Records the caller and room and sets pair mode with the accept action, so the UI can
			// answer through doPairAction.
			mRid = roomId;
			mPairAotherID = fromIdentifier;
			setRoomType(AudioChatManger.AV_ROOM_PAIR);
			setPairAction(AudioChatManger.PAIR_ACTION_ACCEPT);
			// 别人 发起邀请操作 监听
			mOnPairInvitationListener.onAnotherInvitation(fromIdentifier,
					roomId, avMode);
		}

		
		protected void onInvitationRefused() {
			super.onInvitationRefused();
			PLog.out("cc", "别人拒绝");
			mOnPairInvitationListener.onAnotherRefused();
		}

		
		protected void onInvitationCanceled(String sponsorIdentifier) {
			super.onInvitationCanceled(sponsorIdentifier);
			PLog.out("cc", "拒绝别人邀请onInvitationCanceled");
			mOnPairInvitationListener.OnMeRefused(sponsorIdentifier);
		}

		
		protected void onInvitationAccepted() {
			super.onInvitationAccepted();
			PLog.out("cc", "发起邀请委托类onInvitationAccepted");
			mOnPairInvitationListener.onMeInvitation();
		}
	};

	public interface OnPairInvitationActionListener {
		void onAccepted();

		void onInvitation();

		void onRefused();
	}

	/**
	 * 回调 别人 发起邀请操作 监听
	 */
	public interface OnPairInvitationListener {
		void onAnotherInvitation(String closerIdentifier, long relationId,
				int type);

		void onAnotherRefused();

		void OnMeRefused(String closerIdentifier);

		void onMeInvitation();
	}

	/**
	 * 开始双人邀请请求
	 * 
	 * @param actionCode
	 * @param closerIdentifier
	 * @param relationId
	 */

	public void doPairAction(int actionCode, String closerIdentifier,
			long relationId) {
		PLog.out("cc", "双人动作pairAction" + actionCode);
		// Maps each PAIR_ACTION_* constant to the matching AVInvitation call; initPairInvitation
		// must have run first, and any other code does nothing.
		switch (actionCode) {
		case PAIR_ACTION_INVITATE:
			// 发送邀请 委托方类
			mAvInvitation.invite(closerIdentifier, relationId,
					mInviteCompleteCallback);
			break;
		case PAIR_ACTION_ACCEPT:
			mAvInvitation.accept(closerIdentifier, mAcceptCompleteCallback);
			break;
		case PAIR_ACTION_REFUSE:
			mAvInvitation.refuse(closerIdentifier, mRefuseCompleteCallback);
			break;
		default:

			break;
		}
	}

	/**
	 * 发起邀请回调
	 */
	AVInvitation.InviteCompleteCallback mInviteCompleteCallback = new AVInvitation.InviteCompleteCallback() {
		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("cc", "邀请动作回调result====" + result);
			int mReslut;
			if (result == 0) {
				mReslut = 0;
			} else {
				mReslut = 1;
			}
			mOnPairResultCallback.onInvitationResult(mReslut);
		}
	};

	/**
	 * 同意邀请回调
	 */
	AVInvitation.AcceptCompleteCallback mAcceptCompleteCallback = new AVInvitation.AcceptCompleteCallback() {
		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("cc", "接受动作回调result====" + result);
			int mReslut;
			if (result == 0) {
				// After a successful accept, an existing room is left first, so that the exit
				// delegate can re-enter; otherwise enterRoom runs directly. The TRAE service is
				// started whatever the result.
				if (mAvContext.getRoom() != null) {
					mAvContext.exitRoom();
				} else {
					enterRoom(mRid, mRoomType);
				}
				mReslut = 0;
			} else {
				mReslut = 1;
			}
			mAvContext.getAudioCtrl().startTRAEService();
			mOnPairResultCallback.onAcceptedResult(mReslut);
		}
	};

	/**
	 * 拒绝邀请回调
	 */
	AVInvitation.RefuseCompleteCallback mRefuseCompleteCallback = new AVInvitation.RefuseCompleteCallback() {
		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("cc", "拒绝邀请回调result====" + result);
			int mReslut;
			if (result == 0) {
				mReslut = 0;
			} else {
				mReslut = 1;
			}
			mOnPairResultCallback.onRefuseResult(mReslut);
		}
	};

	/**
	 * avAudioctl 设置音频输出设备（扬声器代理器）
	 */
	private AVAudioCtrl.Delegate mDelegate = new AVAudioCtrl.Delegate() {
		@Override
		protected void onOutputModeChange(int outputMode) {
			super.onOutputModeChange(outputMode);
			PLog.out("cc", "通知输出设备变化Delegate:outputMode="
					+ outputMode);
			// Caches the new mode, tells the listener, and applies it to the audio control.
			mOutputMode=outputMode;
			mOnOutputModeListener.onOutputModeChange(outputMode);
			mAvContext.getAudioCtrl().setAudioOutputMode(outputMode);
			
		}
	};

	/**
	 * 开始通话
	 */
	public void  startAudio() {
		// Registers the output-mode delegate and turns the speaker on; a cached mode is applied as
		// is, otherwise the current mode is read, and the speaker mode also switches on the
		// speakerphone through the "audio" system service.
		AVAudioCtrl avAudioCtrl=mAvContext.getAudioCtrl();
		avAudioCtrl.setDelegate(mDelegate);
		avAudioCtrl.enableSpeaker(true);
		if (mOutputMode != -1) {
			avAudioCtrl.setAudioOutputMode(mOutputMode);
		} else {
			if (mAvContext == null || mAvContext.getAudioCtrl() == null)
				return;
			if (getOutputMode() == OUTPUT_MODE_SPEAKER) {
				AudioManager localAudioManager = (AudioManager) mContext
						.getSystemService("audio");
				localAudioManager.setSpeakerphoneOn(true);
				avAudioCtrl.setAudioOutputMode(OUTPUT_MODE_SPEAKER);
			} else if (getOutputMode() == OUTPUT_MODE_HEADSET) {
				avAudioCtrl.setAudioOutputMode(OUTPUT_MODE_HEADSET);
			}
		}
		
	}

	/**
	 * Tears down in order: invitation manager, TRAE service, then room exit, then context stop;
	 * the context is destroyed and cleared only in the stop callback.
	 */
	private void onClose() {
		if (mAvContext != null) {
			if (mAvInvitation != null)
				mAvInvitation.uninit();
			if (mAvContext.getAudioCtrl() != null) {
				mAvContext.getAudioCtrl().stopTRAEService();
			}
			exitRoom();

			mAvContext.stopContext(new AVContext.StopContextCompleteCallback() {
				@Override
				public void OnComplete() {
					super.OnComplete();
					mAvContext.onDestroy();
					mAvContext = null;
				}
			});
		}
	}

	public void onResume() {
		if (mAvContext != null) {
			mAvContext.onResume();
		}
	}

	public void onPause() {
		if (mAvContext != null) {
			// The invitation manager is uninitialized on pause, so initPairInvitation must run
			// again before any further pair action.
			if (mAvInvitation != null) {
				mAvInvitation.uninit();
			}
			mAvContext.onPause();
		}

	}


	Context mContext;

	public AVContext getAvContext() {
		// Creates the context lazily from mConfig; it stays cached until a start failure or
		// onClose clears it.
		if (mAvContext == null)
			mAvContext = AVContext.createContext(mConfig);
		return mAvContext;
	}

	public AVContext.Config getAvConfig() {
		return mConfig;
	}

	public String getSig() {
		return mSigStr;
	}

	public String getPairAotherID() {
		return mPairAotherID;
	}

	public void setPairAotherID(String identifierID) {
		// Like the other setters here, this writes to the shared instance.
		mAudioChatManger.mPairAotherID = identifierID;
	}

	public void setOnLoginResultConnectCallBack(
			OnLoginResultConnectCallBack onLoginResultConnectCallBack) {
		mAudioChatManger.mOnLoginResultConnectCallBack = onLoginResultConnectCallBack;
	}

	public void setPairAction(int pairAction) {
		mPairAction = pairAction;
		PLog.out("cc", "mPairAction===" + mPairAction);
	}

	/**
	 * 对方的邀请动作
	 */
	public int getPairAction() {
		return mPairAction;
	}

	public int getRoomType() {
		return mRoomType;
	}

	/**
	 * 设置房间类型
	 * 
	 * @param roomType
	 */
	public void setRoomType(int roomType) {
		mAudioChatManger.mRoomType = roomType;
	}

	public AVRoom getRoom() {
		return getAvContext().getRoom();
	}

	public Long getRoomID() {
		return mRid;
	}

	public AVEndpoint getMultiEndpoint(String identifier) {
		AVRoomMulti mm = (AVRoomMulti) getRoom();
		return mm.getEndpointById(identifier);
	}

	public AVEndpoint getEndpoint(String identifier) {
		AVEndpoint endpoint = null;
		// Endpoints are looked up only in multi rooms; in any other room type this returns null.
		if (mRoomType == AV_ROOM_MULTI)
			endpoint = getMultiEndpoint(identifier);
		return endpoint;
	}

	/**
	 * 回调接口 连接进入房间回调
	 * 
	 * @param mOnResultConnectCallBack
	 */
	public void setOnResultConnectCallBack(
			OnLoginResultConnectCallBack mOnResultConnectCallBack) {
		mAudioChatManger.mOnLoginResultConnectCallBack = mOnResultConnectCallBack;
	}

	OnRoomListener mOnRoomListener;

	public interface OnRoomListener {
		
		void onEnterRoomComplete(int resultCode);
		
		void onExitRoomComplete(int resultCode);
		
		void onEndpointsUpdateInfo(int eventid, String[] identifierList);

		void OnPrivilegeDiffNotify(int privilege);
	}

	public void setOnRoomListener(OnRoomListener onRoomListener) {
		mAudioChatManger.mOnRoomListener = onRoomListener;
	}

	private OnAudioOutputModeListener mOnOutputModeListener;

	public interface OnAudioOutputModeListener {
		void onOutputModeChange(int result);
	}

	public void setOnAudioOutputModeListener(
			OnAudioOutputModeListener mOnOutputModeListener) {
		this.mOnOutputModeListener = mOnOutputModeListener;
	}

	private OnPairInvitationListener mOnPairInvitationListener;

	/**
	 * 设置 别人 发起邀请操作 监听
	 * 
	 * @param mOnPairInvitationListener
	 */
	public void setOnPairInvitationListener(
			OnPairInvitationListener mOnPairInvitationListener) {
		mAudioChatManger.mOnPairInvitationListener = mOnPairInvitationListener;
	}

	public interface OnPairResultCallback {
		void onInvitationResult(int result);

		void onAcceptedResult(int result);

		void onRefuseResult(int result);
	}

	private OnPairResultCallback mOnPairResultCallback;

	public void setOnPairResultCallback(
			OnPairResultCallback onPairResultCallback) {
		mAudioChatManger.mOnPairResultCallback = onPairResultCallback;
	}

	public void setOutputMode(int outputMode) {
		mAvContext.getAudioCtrl().setAudioOutputMode(outputMode);
	}

	/**
	 * 获得通讯设备输出模式
	 */
	public int getOutputMode() {
		// Without a live audio control, the last mode reported by mDelegate is returned, or -1 if
		// none has been reported.
		if (mAvContext == null || mAvContext.getAudioCtrl() == null)
			return mOutputMode;
		return mAvContext.getAudioCtrl().getAudioOutputMode();
	}

	public void setMic(boolean isopen) {
		// The new state is applied on the main looper by runnable, which keeps reapplying it.
		isMic = isopen;
		handler.post(runnable);
	}

	boolean isMic = true;
	Handler handler = new Handler(Looper.getMainLooper());
	// 在房间内时每 500ms 重新应用一次麦克风开关状态
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Leaving the room ends the loop, because nothing is posted again.
			if (mAvContext == null || mAvContext.getAudioCtrl() == null
					|| !isRoom()) {
				return;
			}
			boolean isSucess = mAvContext.getAudioCtrl().enableMic(isMic);
			PLog.out("bb", " enableMic=="+isSucess + " \t---getDynamicVolume()=="
					+ mAvContext.getAudioCtrl().getDynamicVolume()
					+ " \t麦克风---getVolume()=="
					+ mAvContext.getAudioCtrl().getVolume());
			// Removing pending copies before posting keeps one scheduled run, even after setMic
			// has posted an extra one.
			handler.removeCallbacks(runnable);
			
			
			handler.postDelayed(runnable, 500);
		}
	};

	
	public boolean isRoom() {
		return mAvContext != null && mAvContext.getRoom() != null;
	}
	public void setLoginConnectListener(TIMConnListener mTimConnListener){
		TIMManager.getInstance().setConnectionListener(mTimConnListener);
	}
	
	/**
	 * Setting the flag stops onExitRoomComplete from re-entering; outside a room nothing happens.
	 */
	public void exitRoom(){
		if (isRoom()) {
			isExitRoom = true;
			mAvContext.exitRoom();
		}
	}
	
	
	public void exit() {
		// Shuts down the invitation manager, audio service, room and context through onClose.
		onClose();
	}
	




}

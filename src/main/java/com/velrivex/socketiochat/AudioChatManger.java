package com.velrivex.socketiochat;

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

/**
 * Process-wide singleton that logs in to TIM, owns one AVContext, and handles multi-user rooms,
 * pair invitations, audio output and the mic state.
 */
public class AudioChatManger {

	static AudioChatManger mAudioChatManger;
	public static final int PAIR_ACTION_INVITATE = 0;
	public static final int PAIR_ACTION_ACCEPT = 1;
	public static final int PAIR_ACTION_REFUSE = 2;

	public static final int AV_OK = 0;
	public static final int AV_ERROR = 1;
	public static final int AV_CHANGE = 2;

	public static final int AV_ROOM_NONE = 0;
	public static final int AV_ROOM_PAIR = 1;
	public static final int AV_ROOM_MULTI = 2;

	public static final int OUTPUT_MODE_HEADSET = 0;
	public static final int OUTPUT_MODE_SPEAKER = 1;

	private int mPairAction;
	private int mRoomType;
	private String mPairAotherID = "";
	/**
	 * -1 means no output mode has been chosen yet.
	 */
	private int mOutputMode = -1;
	private String mSigStr;
	private AVContext.Config mConfig;
	private AVContext mAvContext;
	private AVInvitation mAvInvitation;
	private long mLastRid;
	private boolean ismic;
	Context mContext;
	/**
	 * The room to enter. It is kept so a room switch can enter it once the old room has closed.
	 */
	long mRid = 0l;

	public interface OnRoomListener {
		public void onEndpointsUpdateInfo(int eventId, String[] updateList);

		public void onEnterRoomComplete(final int result);

		public void onExitRoomComplete(final int result);

		public void OnPrivilegeDiffNotify(int priv);
	}
	public interface OnLoginResultConnectCallBack{
		public void onLoginResult(final int result);
	}

	/**
	 * True when the next exit completion is final. False means a room switch caused the exit, and
	 * the room in mRid is entered again.
	 */
	private boolean isExitRoom = true;


	private AVRoomMulti.Delegate mMultiDelegate = new AVRoomMulti.Delegate() {
		public void onEnterRoomComplete(final int result) {
			PLog.out("qav", "多人房间房间创建onEnterRoomComplete = " + result);
			int ret;
			if (result == 0) { // 进房成功
				ret = AV_OK;
				// Audio starts only after a successful entry. A failure resets the room type.
				startAudio();
			} else {
				ret = AV_ERROR;// 失败
				mRoomType = AV_ROOM_NONE;
			}
			if(mOnRoomListener != null){
				mOnRoomListener.onEnterRoomComplete(ret);
			}
		}
		public void onExitRoomComplete(int result) {

			PLog.out("qav", "多人房间离开房间WL_DEBUG mRoomDelegate.onExitRoomComplete");
			int ret;
			if (result == 0) {
				ret = AV_OK;
			} else {
				ret = AV_ERROR;
			}
			// On a room switch, enterRoom exited the old room first, so this enters the stored
			// room again and reports AV_CHANGE instead of the exit result.
			if(!isExitRoom){
				PLog.out("qav", "退出多人房间，进入其他房间onExitRoomComplete 房间ID= " + mRid);
				enterRoom(mRid, mRoomType);
				ret = AV_CHANGE;
			}
			mOnRoomListener.onExitRoomComplete(ret);
		}

		public void onEndpointsUpdateInfo(final int eventId,
									final String[] updateList) {
			PLog.out("qav","多人房间当房间内有成员状态发生变化时触发。WL_DEBUG onEndpointsUpdateInfo. eventid = " + eventId);
			if (mOnRoomListener != null)
				mOnRoomListener.onEndpointsUpdateInfo(eventId, updateList);
		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
			PLog.out("qav","多人房间当房成员权限异常通知OnPrivilegeDiffNotify. privilege = " + privilege);
			mOnRoomListener.OnPrivilegeDiffNotify(privilege);
		}
	};



	private AudioChatManger(Context context) {
		mContext = context;
	}

	/**
	 * Only the first caller's context is kept. Later arguments are ignored.
	 */
	public static AudioChatManger getInstance(Context context){
		if(mAudioChatManger == null ){
			mAudioChatManger = new AudioChatManger(context);
		}
		return mAudioChatManger;
	}

	public static void setAudioChatManger(AudioChatManger audioChat) {
		mAudioChatManger = audioChat;
	}

	public void loginAudioChat(final String uid,int sdkAppId, String accountType, String appId3rd, String mSig){
		mConfig = new AVContext.Config();
		mConfig.sdk_app_id = sdkAppId;
		mConfig.account_type = accountType;
		mConfig.app_id_at3rd = appId3rd;
		mConfig.identifier = uid;
		mSigStr = mSig;
		// TIM is initialised on the main looper, and login then runs on a new thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				TIMManager.getInstance().init(mContext.getApplicationContext());
				new Thread(){
					public void run() {
						login();
					};
				}.start();
			}
		});
	}

	private void login() {
		TIMUser userId = new TIMUser();
		userId.setAccountType(mConfig.account_type);
		userId.setAppIdAt3rd(mConfig.app_id_at3rd);
		userId.setIdentifier(mConfig.identifier);
		PLog.out("qav","userId.setAccountType==="+userId.getAccountType()+"--------"
				+ "userId.setAppIdAt3rd=="+userId.getAppIdAt3rd() + "-----------"
				+ "userId.setIdentifier=="+userId.getIdentifier());
		TIMManager.getInstance().login(mConfig.sdk_app_id, userId, mSigStr, new TIMCallBack() {
			@Override
			public void onSuccess() {
				PLog.out("qav","登录成功init successfully. tiny id = "+IMSdkInt.get().getTinyId());
				// An existing context gets AV_OK at once. startSDK still runs and reports again
				// through mStartContextCompleteCallback.
				if(mAvContext != null){
					mOnLoginResultConnectCallBack.onLoginResult(AV_OK);
				}
				startSDK();
			}

			@Override
			public void onError(int arg0, String arg1) {
				PLog.out("qav","登录失败init failed, imsdk error code  = " + arg0 + ", desc = " + arg1);
				// Login errors go through the start-context callback, which maps any non-zero code
				// to AV_ERROR and drops the context.
				mStartContextCompleteCallback.OnComplete(arg0);
			}
		});

	}

	private void startSDK() {
		mAvContext = getAvContext();
		mAvContext.startContext(mContext, mStartContextCompleteCallback);
	}

	public void enterRoom(long relationId,  int roomType) {
		PLog.out("qav", "enterRoom进入房间，房间号WL_DEBUG enterRoom relationId = " + relationId
				+ "房间类型mRoomType=" + mRoomType);
		mRid = relationId;
		this.mRoomType = roomType;
		mAvContext = getAvContext();
		// Cleared before any exit below so that onExitRoomComplete enters the new room.
		isExitRoom = false;
		final AVAudioCtrl avAudioCtrl = mAvContext.getAudioCtrl();
		avAudioCtrl.startTRAEService();

		// When already in a room, this only exits. The entry happens in onExitRoomComplete, using
		// the mRid and mRoomType set above.
		if (isRoom()) {
			// 已在房间enterRoom就先退出房间，退出房间后进入新房间
			mAvContext.exitRoom();

		} else {
			mLastRid = relationId;
			switch (mRoomType) {
				case AV_ROOM_MULTI :
					// The room id is narrowed to int for this parameter.
					AVRoom.EnterRoomParam enterRoomParamMulti = new AVRoomMulti.EnterRoomParam(
							(int) relationId, -1L, null, "",
							0, true);
					mAvContext
							.enterRoom(AV_ROOM_MULTI, mMultiDelegate,
									enterRoomParamMulti);
					break;
				// Pair rooms are not entered here. This only prepares the invitation manager.
				case AV_ROOM_PAIR :
					initPairInvitation();
					PLog.out("qav", "双人房间enterRoom");
					if (mPairAction == PAIR_ACTION_INVITATE) {// 自己发起房间

					}
					break;
			}
		}
	}


	private AVContext.StartContextCompleteCallback mStartContextCompleteCallback = new AVContext.StartContextCompleteCallback() {
		@Override
		public void OnComplete(int result) {
			PLog.out("qav", "异步返回启动结果之后的操作="+result);
			// Dropping a failed context makes the next getAvContext create a new one.
			if (result != 0)
				mAvContext = null;
			mOnLoginResultConnectCallBack.onLoginResult(result == 0 ? AV_OK : AV_ERROR);
		};

	};
	private OnPairInvitationListener mOnPairInvitationListener;

	public void initPairInvitation() {
		// The invitation object is created once, and only while a context exists. init and the
		// delegate are applied on every call, including after onPause has uninitialised it.
		if (mAvContext != null && mAvInvitation == null) {
			mAvInvitation = new AVInvitation();
			PLog.out("qav", "初始化双人邀请管理器");
		}
		mAvInvitation.init();
		mAvInvitation.setDelegate(mAVInvitationDelegate);
	}

	private AVInvitation.Delegate mAVInvitationDelegate = new AVInvitation.Delegate() {

		//發起邀請委託類
		@Override
		protected void onInvitationAccepted() {
			super.onInvitationAccepted();
			PLog.out("qav", "发起邀请委托类onInvitationAccepted");
			mOnPairInvitationListener.onMeInvitation();
		}

		//邀請被取消
		@Override
		protected void onInvitationCanceled(String sender) {
			super.onInvitationCanceled(sender);
			PLog.out("qav", "拒绝别人邀请onInvitationCanceled");
			mOnPairInvitationListener.OnMeRefused(sender);
		}

		//接收邀請
		@Override
		protected void onInvitationReceived(String sender, long rid,
											int avModuleType) {
			super.onInvitationReceived(sender, rid, avModuleType);
			PLog.out("qav", "别人邀请onInvitationReceived");
			// Stored so that accepting later enters the inviter's room as a pair room.
			mRid = rid;
			mPairAotherID = sender;
			setRoomType(AV_ROOM_PAIR);
			setPairAction(PAIR_ACTION_ACCEPT);
			mOnPairInvitationListener.onAnotherInvitation(sender, rid, avModuleType);
		}



		@Override
		protected void onInvitationRefused() {
			super.onInvitationRefused();
			PLog.out("qav", "别人拒绝");
			mOnPairInvitationListener.onAnotherRefused();
		}
	};

	AVInvitation.InviteCompleteCallback mInviteCompleteCallback = new AVInvitation.InviteCompleteCallback() {

		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("qav", "邀请动作回调result====" + result);
			int mReslut;
			if (result == 0) {
				mReslut = AV_OK;
			} else {
				mReslut = AV_ERROR;
			}
			mOnPairResultCallback.onInvitationResult(mReslut);
		}

	};

	AVInvitation.AcceptCompleteCallback mAcceptCompleteCallback = new AVInvitation.AcceptCompleteCallback() {

		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("qav", "接受动作回调result====" + result);
			int mReslut;
			if (result == 0) {
				// This calls exitRoom on the context directly, so isExitRoom is unchanged. The
				// exit callback enters the new room only while isExitRoom is false.
				if (mAvContext.getRoom() != null) { // 已在房间enterRoom就先退出房间，退出房间后进入新房间
					mAvContext.exitRoom();
				} else {
					enterRoom(mRid, mRoomType);
				}
				mReslut = AV_OK;
			} else {
				mReslut = AV_ERROR;
			}
			// Restarted whatever the accept result.
			mAvContext.getAudioCtrl().startTRAEService()
;
			mOnPairResultCallback.onAcceptedResult(mReslut);
		}

	};

	AVInvitation.RefuseCompleteCallback mRefuseCompleteCallback = new AVInvitation.RefuseCompleteCallback() {

		@Override
		protected void onComplete(int result) {
			super.onComplete(result);
			PLog.out("qav", "拒绝邀请回调result====" + result);
			int mReslut;
			if (result == 0) {
				mReslut = AV_OK;
			} else {
				mReslut = AV_ERROR;
			}
			mOnPairResultCallback.onRefuseResult(mReslut);
		}

	};

	public void doPairAction(int action, String userId,
							 long roomId) {
		PLog.out("qav", "双人动作pairAction" + action);
		switch (action) {
			case PAIR_ACTION_INVITATE :
				mAvInvitation.invite(userId, roomId, mInviteCompleteCallback);
				break;
			case PAIR_ACTION_ACCEPT :
				mAvInvitation.accept(userId, mAcceptCompleteCallback);
				break;
			case PAIR_ACTION_REFUSE :
				mAvInvitation.refuse(userId, mRefuseCompleteCallback);
				break;
		}
	}


	public void startAudio() {
		AVAudioCtrl avAudioCtrl = mAvContext.getAudioCtrl();
		avAudioCtrl.setDelegate(mDelegate);
		avAudioCtrl.enableSpeaker(true);
		// A mode saved from an output-mode change wins. Otherwise the mode the audio control
		// reports is applied again, and speaker mode also turns on the system speakerphone.
		if (mOutputMode != -1)
			avAudioCtrl.setAudioOutputMode(mOutputMode);
		else if (mAvContext != null && mAvContext.getAudioCtrl() != null) {
			if (getOutputMode() == OUTPUT_MODE_SPEAKER) {
				AudioManager mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setSpeakerphoneOn(true);
				avAudioCtrl.setAudioOutputMode(OUTPUT_MODE_SPEAKER);
			} else if (getOutputMode() == OUTPUT_MODE_HEADSET) {
				avAudioCtrl.setAudioOutputMode(OUTPUT_MODE_HEADSET);
			}
		}
	}

	private AVAudioCtrl.Delegate mDelegate = new AVAudioCtrl.Delegate() {
		@Override
		protected void onOutputModeChange(final int outputMode) {
			super.onOutputModeChange(outputMode);
			PLog.out("qav", "通知输出设备变化Delegate:outputMode=" + outputMode);
			// Cached so the next startAudio restores it.
			mOutputMode = outputMode;
			mOnOutputModeListener.onOutputModeChange(outputMode);
			mAvContext.getAudioCtrl().setAudioOutputMode(outputMode);
		}
	};

	private void onClose() {
		if (mAvContext != null) {
			if (mAvInvitation != null) {
				mAvInvitation.uninit();
			}
			if (mAvContext.getAudioCtrl() != null) {
				mAvContext.getAudioCtrl().stopTRAEService();
			}

			// The room is left before the context stops. The context is destroyed and cleared only
			// in the stop completion.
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
			if (mAvInvitation != null) {
				mAvInvitation.uninit();
			}
			mAvContext.onPause();
		}
	}

	/**
	 * Created lazily from mConfig, so loginAudioChat must have set the config first.
	 */
	public AVContext getAvContext() {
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

	public void setPairAotherID(String mPairAcceptID) {
		// This setter and the ones below write through the static singleton, not necessarily this
		// object.
		this.mAudioChatManger.mPairAotherID = mPairAcceptID;
	}

	public void setOnLoginResultConnectCallBack(OnLoginResultConnectCallBack mOnLoginResultConnectCallBack) {
		this.mAudioChatManger.mOnLoginResultConnectCallBack = mOnLoginResultConnectCallBack;
	}

	public void setPairAction(int mPairAction) {
		this.mPairAction = mPairAction;
		PLog.out("qav", "mPairAction===" + this.mPairAction);
	}

	public int getPairAction() {
		return mPairAction;
	}

	public int getRoomType() {
		return mRoomType;
	}

	public void setRoomType(int mRoomType) {
		this.mAudioChatManger.mRoomType = mRoomType;
	}

	public AVRoom getRoom() {
		return getAvContext().getRoom();
	}

	public Long getRoomID() {
		return mRid;
	}

	public AVEndpoint getMultiEndpoint(String id) {
		return ((AVRoomMulti) getRoom()).getEndpointById(id);
	}

	public AVEndpoint getEndpoint(String id) {
		AVEndpoint endpoint = null;
		switch (mRoomType) {
			case AV_ROOM_MULTI :
				endpoint = getMultiEndpoint(id);
				break;

		}
		return endpoint;
	}

	OnLoginResultConnectCallBack mOnLoginResultConnectCallBack;

	public void setOnResultConnectCallBack(
			OnLoginResultConnectCallBack mOnResultConnectCallBack) {
		this.mAudioChatManger.mOnLoginResultConnectCallBack = mOnResultConnectCallBack;
	}

	OnRoomListener mOnRoomListener;
	private OnAudioOutputModeListener mOnOutputModeListener;

	public interface OnAudioOutputModeListener {
		void onOutputModeChange(int outputMode);
	}

	public void setOnRoomListener(OnRoomListener mOnRoomListener) {
		this.mAudioChatManger.mOnRoomListener = mOnRoomListener;
	}

	public void setOnAudioOutputModeListener(OnAudioOutputModeListener mOnOutputModeListener) {
		this.mOnOutputModeListener = mOnOutputModeListener;
	}

	public interface OnPairInvitationListener {
		void onMeInvitation();

		void onAnotherInvitation(String sender, long rid, int avModuleType);

		void OnMeRefused(String sender);

		void onAnotherRefused();
	}

	public void setOnPairInvitationListener(
			OnPairInvitationListener mOnPairInvitationListener) {
		this.mAudioChatManger.mOnPairInvitationListener = mOnPairInvitationListener;
	}

	private OnPairResultCallback mOnPairResultCallback;

	public interface OnPairResultCallback {

		public void onInvitationResult(int result);

		public void onAcceptedResult(int result);

		public void onRefuseResult(int result);
	}

	public void setOnPairResultCallback(
			OnPairResultCallback mOnPairResultCallback) {
		this.mAudioChatManger.mOnPairResultCallback = mOnPairResultCallback;
	}

	public interface OnPairInvitationActionListener {
		public void onInvitation();

		public void onRefused();

		public void onAccepted();
	}

	/**
	 * 设置输出设备更新音频设备状态
	 *
	 * @param mode 设备
	 */
	public void setOutputMode(int mode) {
		mAvContext.getAudioCtrl().setAudioOutputMode(mode);
	}

	/**
	 * Falls back to the cached mode, or -1, when there is no audio control.
	 */
	public int getOutputMode() {
		if (mAvContext != null && mAvContext.getAudioCtrl() != null) {
			return mAvContext.getAudioCtrl().getAudioOutputMode();
		} else {
			return mOutputMode;
		}

	}

	public void setMic(boolean flag) {
		this.isMic = flag;
		handler.post(runnable);
	}

	boolean isMic = true;
	Handler handler = new Handler(Looper.getMainLooper());
	// Re-applies the mic state every 500 ms while in a room
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mAvContext != null
					&& mAvContext.getAudioCtrl() != null
					&& isRoom()) {
				boolean flag = mAvContext.getAudioCtrl()
						.enableMic(isMic);
				PLog.out("bb", " enableMic==" + flag + " \t" + "---"
						+ "getDynamicVolume()=="
						+ mAvContext.getAudioCtrl()
						.getDynamicVolume()
						+ " \t" +
						"麦克风"+"---"+"getVolume()=="
						+mAvContext.getAudioCtrl().getVolume());

				// Removing before posting keeps one pending copy, so repeated setMic calls do not
				// start parallel loops. The loop stops once isRoom is false.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 500);
			}
		}
	};

	public boolean isRoom() {
		return mAvContext != null && mAvContext.getRoom() != null;
	}

	public void setLoginConnectListener(TIMConnListener mTimConnListener) {
		TIMManager.getInstance().setConnectionListener(mTimConnListener);
	}

	public void exitRoom(){
		if(isRoom()){
			//退出房间
			isExitRoom = true;
			// Marks this exit as final so the exit callback does not enter a room again.
			mAvContext.exitRoom();
		}
	}

	public void exit(){
		onClose();
	}
}

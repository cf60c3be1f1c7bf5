/*
 * Joins an audio chat room in two stages. enterRandomRoom first enters the room through
 * SocketIOAudioRoom; on success, loginTencent logs into AudioChatManger and then enters the audio
 * room on the main thread, and mOnRoomListener receives the result. Every path ends in onLoginOk
 * or onLoginError, which report to the caller's EnterRoomListener, clear it and reset mIsLogining.
 * cancelEnter only raises mCancelLogining and drops the listener, so later callbacks fall into
 * onLoginError and tear the session down without notifying anyone.
 */
package com.gardenix.socketiochat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garnefen.circle.Configure;

public class AudioChatRoom {

	private SocketIOConnection mSocketIOConnection;
	private SocketIOAudioRoom mSocketIOAudioRoom;
	private AudioChatManger mAudioChatManager;
	private Context mContext;

	private SocketIOAudioRoom.EnterRoomListener mEnterRoomListener;
	private static AudioChatRoom sAudioChatRoomInstance = null;
	/**
	 * Reset when an attempt starts and again in onLoginOk, so after a successful entry it holds
	 * the moment audio chat began; suspend hands it to ChatRoomService as "recordTime".
	 */
	private long mStartTime = System.currentTimeMillis();
	private boolean mCancelLogining = false;
	private boolean mIsLogining = false;
	private boolean mIsChatting = false;


	public AudioChatRoom(Context context){
		mContext = context;

	}

	/**
	 * The first call creates the shared instance; later calls ignore their context, so the
	 * instance keeps the first context it was given.
	 */
	public static AudioChatRoom getInstance(Context context){
		if(sAudioChatRoomInstance == null){
			sAudioChatRoomInstance = new AudioChatRoom(context);
		}
		return sAudioChatRoomInstance;
	}

	public void enterRandomRoom(String roomID, SocketIOAudioRoom.EnterRoomListener enterRoomListener){
		mStartTime = System.currentTimeMillis();
		mEnterRoomListener = enterRoomListener;
		mSocketIOConnection = SocketIOInstance.getInstance();
		mCancelLogining = false;
		// A missing connection or an empty room id fails at once with error code 1 through
		// onLoginError.
		if(mSocketIOConnection == null || roomID == null || roomID.length() == 0){
			onLoginError(null, 1);
		}else{
			// The listener was already replaced above, so a repeat call during a running attempt
			// makes that attempt report to the newer listener.
			if(mIsLogining)
				return;
			mIsLogining = true;
			if(mSocketIOAudioRoom == null){
				mSocketIOAudioRoom = new SocketIOAudioRoom(mSocketIOConnection);
			}
			mSocketIOAudioRoom.enterRoom(new SocketIOAudioRoom.EnterRoomListener() {
				@Override
				public void onEnterRoom(boolean success, String msg, int errorCode) {
					// A cancel during the socket enter still runs onLoginError, which closes the
					// room; cancelEnter cleared the listener, so nothing is reported.
					if(!mCancelLogining){
						if(success){
							loginTencent(mContext);
						}else{
							onLoginError(msg, errorCode);
						}
					}else{
						onLoginError(null, errorCode);
					}
				}
				@Override
				public void onLockUI(boolean showLoading) {
				}
			}, 20000);
		}
	}

	public AudioChatManger getAudioChatManager() {
		return mAudioChatManager;
	}

	public SocketIOAudioRoom getSocketIORoom() {
		return mSocketIOAudioRoom;
	}

	public boolean isChatting(){
		return mIsChatting;
	}

	public boolean isConnecting() {
		return mSocketIOAudioRoom != null ? mSocketIOAudioRoom.isConnected() : false;
	}

	public boolean leaveRoom(){
		mIsChatting = false;
		if(mAudioChatManager != null){
			mAudioChatManager.exitRoom();
		}
		suspend(false);
		// Returns true when there is no socket room to leave; otherwise it returns the room's own
		// leaveRoom result.
		return mSocketIOAudioRoom != null ? mSocketIOAudioRoom.leaveRoom() : true;

	}

	public void cancelEnter(){
		mCancelLogining = true;
		mEnterRoomListener = null;
	}


	public void suspend(boolean isSuspend) {
		Intent intent = new Intent(mContext, ChatRoomService.class);
		if(isSuspend){
			intent.putExtra("recordTime", mStartTime);
			mContext.startService(intent);
		}else{
			mContext.stopService(intent);
		}
	}

	public void close(){
		leaveRoom();
		if(mSocketIOAudioRoom != null){
			mSocketIOAudioRoom.close();
			mSocketIOAudioRoom = null;
		}
		if(mAudioChatManager != null){
			mAudioChatManager.exit();
			mAudioChatManager = null;
		}
	}

	private void loginTencent(Context context){

		SocketIOAudioRoom.RoomInfo roomInfo = mSocketIOAudioRoom.getRoomInfo();
		// Throws NumberFormatException if tencentAppId is not a decimal integer.
		int appId = Integer.parseInt(roomInfo.tencentAppId);
		mAudioChatManager = AudioChatManger.getInstance(context);
		mAudioChatManager.loginAudioChat(Configure.getLoginUid(), appId,
				roomInfo.tencentAccType, roomInfo.tencentAppId3rd,
				roomInfo.tencentSig);
		mAudioChatManager.setOnLoginResultConnectCallBack(new AudioChatManger.OnLoginResultConnectCallBack() {
			@Override
			public void onLoginResult(int result) {
				if(!mCancelLogining){
					if(result == 0){
						// Entry continues on the main looper, where the caller's loading UI is
						// locked first. Both fields are checked again because close can null them
						// before the posted task runs.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run()
							{
								if(mAudioChatManager != null && mSocketIOAudioRoom != null){
									if(mEnterRoomListener != null){
										mEnterRoomListener.onLockUI(true);
									}
									mAudioChatManager.enterRoom(mSocketIOAudioRoom.getRid(), 2);
									mAudioChatManager.setOnRoomListener(mOnRoomListener);
									
								}
							}
						});
					}else{
						onLoginError(null, result);
					}

				}else{
					onLoginError(null, result);
				}
			}
		});

	}

	private AudioChatManger.OnRoomListener mOnRoomListener = new AudioChatManger.OnRoomListener() {
		@Override
		public void onEnterRoomComplete(int result) {
			if(!mCancelLogining){
				if(result == 0){
					onLoginOk();
				}else{
					onLoginError(null, result);
				}

			}else{
				onLoginError(null, result);
			}
		}
		@Override
		public void onExitRoomComplete(int result) {
		}
		@Override
		public void onEndpointsUpdateInfo(int eventid, String[] updateList) {
		}
		@Override
		public void OnPrivilegeDiffNotify(int result) {
		}
	};

	private void onLoginOk() {
		mStartTime = System.currentTimeMillis();
		mIsChatting = true;
		if(mEnterRoomListener != null){
			mEnterRoomListener.onLockUI(false);
			mEnterRoomListener.onEnterRoom(true, null, 0);
		}
		mEnterRoomListener = null;
		mIsLogining = false;
	}

	private void onLoginError(String msg, int errorCode) {
		if(mSocketIOAudioRoom != null){
			mSocketIOAudioRoom.close();
			mSocketIOAudioRoom = null;
		}
		// exit is called but the reference is kept, so getAudioChatManager can still return the
		// exited manager.
		if(mAudioChatManager != null){
			mAudioChatManager.exit();
		}
		if(mEnterRoomListener != null){
			mEnterRoomListener.onLockUI(false);
			mEnterRoomListener.onEnterRoom(false, msg, errorCode);
		}
		mEnterRoomListener = null;
		mIsLogining = false;
	}


}

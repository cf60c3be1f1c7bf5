/*
 * Runs entry into an audio chat room in three asynchronous stages and reports the outcome once to
 * an MQTTAudioRoom.EnterRoomListener. enterRandomRoom first enters the MQTTAudioRoom; on success
 * loginTencent logs the AudioChatManger in with credentials read from that room's RoomInfo; when
 * login returns code 0, a main-thread task enters the audio room and mOnRoomListener receives the
 * final result. Every failure or cancellation ends in onLoginError, which closes both objects and
 * notifies the listener. The flags mCancelLogining, mIsLogining and mIsChatting are shared by all
 * the callbacks, and getInstance hands out one shared instance.
 */
package com.velrivex.socketiochat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.garnefen.circle.Configure;

public class AudioChatRoom {
	private Context mContext;
	/**
	 * Created lazily by getInstance, so the context from the first call is kept for every later
	 * call.
	 */
	private static AudioChatRoom sAudioChatRoomInstance = null;
	/**
	 * Reset when an entry starts and again when it completes; suspend(true) hands it to
	 * ChatRoomService as "recordTime".
	 */
	private long mStartTime = System.currentTimeMillis();

	/**
	 * Set by cancelEnter and checked in every asynchronous callback, so a result that arrives
	 * after a cancel is routed to onLoginError and torn down.
	 */
	private boolean mCancelLogining = false;
	/**
	 * Blocks a second entry while one is running; only onLoginOk and onLoginError clear it.
	 */
	private boolean mIsLogining = false;
	private boolean mIsChatting = false;
	private MQTTAudioRoom.EnterRoomListener mEnterRoomListener;
	private MQTTAudioRoom.LeaveRoomListener mLeaveRoomListener;
	private AudioChatManger mAudioChatManager;
	private MQTTAudioRoom mMqttAudioRoom;
	
	/**
	 * Final stage, registered only after the audio login returns 0: code 0 without a cancel calls
	 * onLoginOk, and anything else calls onLoginError with the same code.
	 */
	private AudioChatManger.OnRoomListener mOnRoomListener = new AudioChatManger.OnRoomListener() {

		@Override
		public void onEnterRoomComplete(int nErrCode) {
			if(!mCancelLogining){
				if(nErrCode == 0){
					onLoginOk();
				}else{
					onLoginError(null,nErrCode);
				}
			}else{
				onLoginError(null,nErrCode);
			}

		}

		@Override
		public void onExitRoomComplete(int nErrCode) {
		}

		@Override
		public void onEndpointsUpdateInfo(int eventId,
				String[] openIdList) {
		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
		}

	};
	
	public AudioChatRoom(Context context){
		mContext = context;
	}
	
	public static AudioChatRoom getInstance(Context context){
		
		if(sAudioChatRoomInstance == null){
			sAudioChatRoomInstance = new AudioChatRoom(context);
		}
		return sAudioChatRoomInstance;
	}
	

	
	/**
	 * A disconnected MQTTChat or a null or empty rid fails at once: onLoginError reports
	 * onEnterRoom(false, null, 1). A call made while an entry is already running only replaces the
	 * listener, so the pending result goes to the new one.
	 */
	public void enterRandomRoom(String rid, MQTTAudioRoom.EnterRoomListener l){
		mStartTime = System.currentTimeMillis();
		mEnterRoomListener = l;
		// Clears any earlier cancelEnter so it cannot affect this attempt.
		mCancelLogining = false;
		if(!MQTTChat.getInstance().isConnected() || rid == null || rid.length() == 0){
			onLoginError(null,1);
			return ;
		}
		if(!mIsLogining){
			mIsLogining = true;
			
			// onLoginError and close set this to null, so an attempt after a failure starts with a
			// new room object.
			if(mMqttAudioRoom == null){
				mMqttAudioRoom = new MQTTAudioRoom();
			}
			mMqttAudioRoom.enterRoom(new MQTTAudioRoom.EnterRoomListener() {

				@Override
				public void onLockUI(boolean lock) {
				}

				@Override
				public void onEnterRoom(boolean successOnNot, String errorMsg, int code) {
					Log.v("audiochat","关闭成功mSocketIOAudioRoom onEnterRoom");

					// Success starts the second stage; a failure forwards the room's message and
					// code; after a cancel, the message is dropped and only the code is passed on.
					if(!mCancelLogining){
						if(successOnNot){
							loginTencent(mContext);
						}else{
							onLoginError(errorMsg, code);
						}
					}else{
						onLoginError(null, code);
					}
				}
				
			}, 20000);

		}
	}
	

	public AudioChatManger getAudioChatManager(){
		return mAudioChatManager;
	}
	
	public MQTTAudioRoom getSocketIORoom(){
		return mMqttAudioRoom;
	}
	
	public boolean isChatting(){
		return mIsChatting;
	}
	
	/**
	 * Exits the audio room, stops the suspend service, then leaves the MQTT room. The room
	 * reference is kept; exitChat drops it.
	 */
	public void leaveRoom(MQTTAudioRoom.LeaveRoomListener listener){
		mIsChatting = false;
		if(mAudioChatManager != null){
			
			mAudioChatManager.exitRoom();
			
		}
		suspend(false);
		if(mMqttAudioRoom != null){
			mMqttAudioRoom.leaveMqttRoom(listener);
		}
	}
	

	/**
	 * Only drops the reference and does not close the room. ChatClosePage calls this right after
	 * leaveRoom.
	 */
	public void exitChat(){
		mMqttAudioRoom = null;
	}
	
	/**
	 * Does not stop work already in flight. Later callbacks see the flag and tear down through
	 * onLoginError, and because the listener is null, nobody is notified.
	 */
	public void cancelEnter(){
		mCancelLogining = true;
		mEnterRoomListener = null;
	}
	
	/**
	 * Both branches target ChatRoomService: true starts it with the current mStartTime, and false
	 * stops it.
	 */
	public void suspend(boolean suspend){
		Intent intent = new Intent(mContext, ChatRoomService.class);
		if(suspend){
			intent.putExtra("recordTime", mStartTime);
			mContext.startService(intent);
		}else{
			mContext.stopService(intent);
		}
	}
	
	/**
	 * Unlike leaveRoom, this closes both objects and sets both to null.
	 */
	public void close(){
		mIsChatting = false;
		suspend(false);
		if(mMqttAudioRoom != null){
			mMqttAudioRoom.close();
			mMqttAudioRoom = null;
		}
		if(mAudioChatManager != null){
			mAudioChatManager.exit();
			mAudioChatManager = null;
		}
	}
	
	/**
	 * The parameter shadows the field of the same name. tencentAppId must parse as an int;
	 * otherwise Integer.parseInt throws NumberFormatException.
	 */
	private void loginTencent(Context mContext){
		if(mEnterRoomListener != null){
			mEnterRoomListener.onLockUI(true);
		}
		
		MQTTAudioRoom.RoomInfo roomInfo = mMqttAudioRoom.getRoomInfo();
		
		int appId = Integer.parseInt(roomInfo.tencentAppId);
		
		mAudioChatManager = AudioChatManger.getInstance(mContext);
		
		
		mAudioChatManager.loginAudioChat(Configure.getLoginUid(), appId, roomInfo.tencentAccType, roomInfo.tencentAppId3rd, roomInfo.tencentSig);
		
		// Registered after loginAudioChat has been called, on the same manager instance that
		// getInstance returned.
		mAudioChatManager.setOnLoginResultConnectCallBack(new AudioChatManger.OnLoginResultConnectCallBack() {
			
			@Override
			public void onLoginResult(final int code) {
				if(!mCancelLogining){
					if(code == 0){
						// The runnable rechecks both objects because close or onLoginError may
						// have set them to null before it runs on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								if(mAudioChatManager != null  && mMqttAudioRoom != null){
									if(mEnterRoomListener != null){
										mEnterRoomListener.onLockUI(true);
									}
									mAudioChatManager.enterRoom(mMqttAudioRoom.getRid(), 2);
									// The room listener is attached after enterRoom is issued; its
									// onEnterRoomComplete decides the outcome.
									mAudioChatManager.setOnRoomListener(mOnRoomListener);
								}
							}
						});
					}else{
						onLoginError(null,code);
					}
				}else{
					onLoginError(null,code);
				}
			}
		});
	}


	/**
	 * Restarting the clock here makes the recorded time count from the actual join. The listener
	 * is cleared so success is reported only once.
	 */
	private void onLoginOk(){
		mStartTime = System.currentTimeMillis();
		mIsChatting = true;
		if(mEnterRoomListener != null){
			mEnterRoomListener.onLockUI(false);
			mEnterRoomListener.onEnterRoom(true,null, 0);
		} 
		
		mEnterRoomListener = null;
		mIsLogining = false;
	}
	
	/**
	 * The manager is exited but its reference is kept, while the room object is discarded.
	 * Clearing mIsLogining lets the next enterRandomRoom start again.
	 */
	private void onLoginError(String errorMsg,int code){

		if(mMqttAudioRoom != null){
			Log.v("audiochat","关闭房间mSocketIOAudioRoom close");
			mMqttAudioRoom.close();
			mMqttAudioRoom = null;
		}
		if(mAudioChatManager != null){
			Log.v("audiochat","退出房间mAudioChatManager exit");
			mAudioChatManager.exit();
		}	
		if(mEnterRoomListener != null){
			mEnterRoomListener.onLockUI(false);
			mEnterRoomListener.onEnterRoom(false,errorMsg, code);
		}
		mEnterRoomListener = null;
		mIsLogining = false;
	}
	
	
}

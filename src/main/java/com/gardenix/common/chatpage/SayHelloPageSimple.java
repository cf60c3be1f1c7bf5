/*
 * Shows a greeting popup whose dialog holds one single-line text box with send and cancel buttons.
 * Every constructor runs init, which builds and shows that dialog at once, and setData then
 * supplies the sender and receiver ids that the send path reads. Pressing send builds a text chat
 * message and hands it to the receiver's MessageManager. The shared send listener, registered by
 * setData only for a receiver other than the sender, reports the result back through mhandler.
 * onClose dismisses both dialogs, drops pending handler work and unregisters the connection and
 * send listeners.
 */
package com.gardenix.common.chatpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.MQTTConnection;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloPageSimple extends BasePage{
	private TextView mSend, mCancel;
	private RelativeLayout mMainLayout;
	private EditText mInput;
	private ProgressDialog mProgressDlg;
	private CustomAlertDialog alertDialog;
	/**
	 * Set only by setData and null until then; setData calls equals on the receiver id, so
	 * receiverId must not be null.
	 */
	private String mClientID, mReceiverID;
	
	/**
	 * Created at the end of init and shown when send is pressed with blank input.
	 */
	private Toast mToast;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mSend) {
				TongJi.add_using_count_id(R.integer.打招呼页_发送);
				if (mInput.getText().toString().trim().length() > 0) {
					if (mProgressDlg == null)
						mProgressDlg = new ProgressDialog(getContext());
					mProgressDlg.show();
					String s = mInput.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();
					mMsg.time = System.currentTimeMillis() / 1000;
					mMsg.sender = mClientID;
					mMsg.to = "client";
					mMsg.txt_content = s;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					sendMsg(mMsg);
				} else
					mToast.show();
			} else if (v == mCancel) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				TongJi.add_using_count_id(R.integer.打招呼页_取消);
				XAlien.main.closePopupPage(SayHelloPageSimple.this);
			}
		}
	};

	/**
	 * Every callback is empty; initUserInfo registers it with MQTTChat and clearMqtt removes it
	 * again in onClose.
	 */
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {
		@Override
		public void onConnectLost(boolean isForceOffline) {
		}
		
		@Override
		public void onAutoReconnecting() {
		}
		
		@Override
		public void onAutoReconnected(boolean isOk) {
		}

		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnected(boolean isOk) {
		}
	};
	
	/**
	 * finish posts its work to mhandler instead of touching the dialogs directly. On success it
	 * closes the progress dialog, the input dialog and the page. On failure only the progress
	 * dialog closes and a toast shows, so the input stays open for another try.
	 */
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		@Override
		public void onWriteProgress(MQTTChatMsg info, int totalSize, int writedSize) {}
		@Override
		public void onReadProgress(MQTTChatMsg info, int totalSize, int writedSize) {}
		@Override
		public void finish(MQTTChatMsg info, final boolean success) {
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(mProgressDlg != null){
						mProgressDlg.dismiss();
					}
					if(success){
						if(alertDialog != null){
							alertDialog.dismiss();
						}
						DialogUtils.showToast(getContext(), "发送成功", 0, 1);
						XAlien.main.closePopupPage(SayHelloPageSimple.this);
					}else{
						DialogUtils.showToast(getContext(), "发送失败", 0, 0);
					}
				}
			});
		}
	};
	
	/**
	 * Bound to this page; onClose clears its pending callbacks, so a send result that arrives
	 * after closing is not applied.
	 */
	private HandlerHelper mhandler = new HandlerHelper(this);

	public SayHelloPageSimple(Context context) {
		super(context);
		init(context);
	}

	public SayHelloPageSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SayHelloPageSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The dismiss listener set below closes the page on any dismissal of the input dialog, whether
	 * by the success path, by onClose or otherwise.
	 */
	public void init(Context context){
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		FrameLayout container = new FrameLayout(context);
		container.setBackgroundColor(Color.BLACK);
		// The one-pixel padding lets the black container background show as a frame around the
		// white input.
		container.setPadding(1, 1, 1, 1);
		mInput = (EditText)mLayoutInflater.inflate(R.layout.custom_edittext, null);
		mInput.setSingleLine();
		mInput.setBackgroundColor(Color.WHITE);
		mInput.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(15), Utils.getRealPixel(20), Utils.getRealPixel(15));
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(432), ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(mInput, fl_lp);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp.setMargins(0, Utils.getRealPixel(36), 0, 0);
		alertDialog = new CustomAlertDialog(getContext());
		alertDialog.setText("破冰有技巧，10字不能少", 18, Gravity.CENTER_HORIZONTAL, "", 18, Gravity.LEFT);
		alertDialog.setClickDismissEnabled(false);
		alertDialog.addCustomView(container, ll_lp);
		alertDialog.setPositiveButton("发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.打招呼页_发送);
				// Whitespace-only input counts as empty: "   " trims to length 0 and shows the
				// toast instead of sending.
				if (mInput.getText().toString().trim().length() > 0) {
					if (mProgressDlg == null){
						mProgressDlg = new ProgressDialog(getContext());
						// The progress text is set only when the dialog is first created; later
						// presses reuse that instance.
						mProgressDlg.setMessage("正在发送");
					}
					mProgressDlg.show();
					String s = mInput.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();
					// Time in whole seconds, truncated by integer division: 12345678 ms becomes
					// 12345.
					mMsg.time = System.currentTimeMillis() / 1000;
					mMsg.sender = mClientID;
					mMsg.to = "client";
					mMsg.txt_content = s;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					// The sender's nickname and avatar travel as a JSON string in extra. If put
					// throws, the trace is printed and extra holds whatever keys were added before
					// the failure.
					JSONObject json = new JSONObject();
					try {
						json.put("sender_nickname", Configure.getNickname());
						json.put("sender_avatar", Configure.getUserIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mMsg.extra = json.toString();
					sendMsg(mMsg);
				} else
					mToast.show();
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.打招呼页_取消);
				XAlien.main.closePopupPage(SayHelloPageSimple.this);
			}
		});
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				XAlien.main.closePopupPage(SayHelloPageSimple.this);
			}
		});
		alertDialog.show();
		mToast = DialogUtils.makeCustomToast(getContext(), "打招呼不能少于10个字", 0, 0);
		// The keyboard is requested 200 ms after the dialog is shown rather than at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showInput(mInput);
			}
		}, 200);
	}
	
	/**
	 * Sending goes through the MessageManager instance obtained for the receiver id.
	 */
	private void sendMsg(MQTTChatMsg info){
		MessageManager.getInstance(mReceiverID).send(info);
	}
	
	public void setData(String clientId, String receiverId){
		this.mReceiverID = receiverId;
		this.mClientID = clientId;
		// Sending to oneself is refused with a notice dialog whose dismissal closes the page; no
		// listeners are registered on this path.
		if(mReceiverID.equals(mClientID)){
			CustomAlertDialog dialog = new CustomAlertDialog(getContext());
			dialog.setText(null, "不能和自己聊天");
			dialog.setPositiveButton("确定", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					XAlien.main.closePopupPage(SayHelloPageSimple.this);
				}
			});
			dialog.show();
		}else{
			// A background thread waits for the page animation, then posts to mhandler. After 100
			// ms the listeners are registered on the handler's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.waitAnimation(SayHelloPageSimple.this);
					mhandler.postDelayedRunnable(new Runnable() {
						@Override
						public void run() {
							initUserInfo();
							MessageManager.setOnSendMsgListener(mSendMsgListener);
						}
					}, 100);
				}
			}).start();
			
		}
	}
	
	private void initUserInfo(){
		MQTTChat.getInstance().addConnectListener(mConnectListener);
	}
	
	private void clearMqtt(){
		// Checked because onClose reaches this even when setData never registered the listener.
		if(MQTTChat.getInstance() != null){
			MQTTChat.getInstance().removeConnectListener(mConnectListener);
		}
	}
	
	@Override
	public void onClose(){
		// Dialogs are dismissed before the handler is cleared. Clearing the handler keeps a late
		// finish from reopening toasts or closing the page again.
		super.onClose();
		if(mProgressDlg != null){
			mProgressDlg.dismiss();
		}
		if(alertDialog != null){
			alertDialog.dismiss();
		}
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		Utils.hideInput((Activity)getContext());
		MessageManager.removeOnSendMsgListener(mSendMsgListener);
	}
}

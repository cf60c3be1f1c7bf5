/*
 * Shows a say-hello dialog as soon as the page is built, with a single-line text field, a send
 * button and a cancel button, and hands the typed text to MessageManager as one text chat message
 * for the receiver set through setData. init builds and shows the dialog, setData stores both IDs
 * and registers the connection and send listeners, and the send listener's finish callback reports
 * the outcome. Every dismissal of the dialog closes the page, and onClose unregisters what setData
 * added and drops work queued on mhandler.
 */
package com.velrivex.common.chatpage;

import android.view.Gravity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomSayHelloDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloPageSimple extends BasePage {

	private TextView mCancel;
	private TextView mSend;
	private EditText mInput;
	private String mReceiverID;//接收者ID
	private String mClientID;//自己的ID
	private RelativeLayout mMainLayout;
	/**
	 * Created on the first send and reused for later attempts; the finish callback and onClose
	 * dismiss it.
	 */
	private ProgressDialog mProgressDlg;
	private Toast mToast;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSend) {
				TongJi.add_using_count_id(R.integer.打招呼页_发送);
				if (mInput.getText().toString().trim().length() > 0) {
					if (mProgressDlg == null) {
						mProgressDlg = new ProgressDialog(getContext());
					}
					mProgressDlg.show();
					String content = mInput.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();
					mMsg.time = System.currentTimeMillis()/1000;
					mMsg.sender = mClientID;
					mMsg.to = "client";
					mMsg.txt_content = content;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					sendMsg(mMsg);
				} else {
					mToast.show();
				}
			} else if (v == mCancel) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				TongJi.add_using_count_id(R.integer.打招呼页_取消);
				AppContext.close(SayHelloPageSimple.this);
			}
		}
	};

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

	private CustomSayHelloDialog alertDialog;
	
	/**
	 * Called from every constructor after super, so field initializers such as mhandler and both
	 * listeners have already run, but mReceiverID and mClientID stay null until setData.
	 */
	public void init(Context context) {
		
		mInput = new EditText(context);
		mInput.setSingleLine();
		mInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		mInput.setBackgroundResource(R.drawable.edittext_background);
		mInput.setTextColor(Color.BLACK);
		
		// The field is 502 design units wide after Utils.getRealPixel scaling, centred, with a
		// 26-unit top margin.
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(502), ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		ll_lp.setMargins(0, Utils.getRealPixel(26), 0, 0);
		
		alertDialog = new CustomSayHelloDialog(getContext());
		alertDialog.setText("破冰有技巧,10字不能少!", 16, "", 0);
		alertDialog.setClickDismissEnabled(false);
		alertDialog.addCustomView(mInput,ll_lp);
		
		// Input that is empty after trimming, such as "   ", only shows the toast, but the text is
		// sent untrimmed, so " hi " goes out with its spaces.
		alertDialog.setPositiveButton("发送", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.打招呼页_发送);
				if (mInput.getText().toString().trim().length() > 0) {
					
					if (mProgressDlg == null) {
						mProgressDlg = new ProgressDialog(getContext());
						mProgressDlg.setMessage("正在发送");
					}
					mProgressDlg.show();
					
					String content = mInput.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();
					// Time is kept in whole seconds: 1700000000999 ms becomes 1700000000.
					mMsg.time = System.currentTimeMillis()/1000;
					mMsg.sender = mClientID;
					mMsg.to = "client";
					mMsg.txt_content = content;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					
					
					// Sender nickname and avatar from Configure travel as a JSON string in the
					// message's extra field; if a put fails, the exception is printed and the
					// partly filled object is still attached.
					JSONObject json = new JSONObject();
					try {
						json.put("sender_nickname", Configure.getNickname());
						json.put("sender_avatar", Configure.getUserIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mMsg.extra = json.toString();
					
					// The dialog stays open while sending; the finish callback of mSendMsgListener
					// dismisses it only on success.
					sendMsg(mMsg);
				} else {
					mToast.show();
				}
			}
		});
		
		// Dismissing here fires the dismiss listener below, which closes the page; the cast needs
		// the page's context to be an Activity.
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.打招呼页_取消);
				alertDialog.dismiss();
				Utils.hideInput((Activity) getContext());
			}
		});
		
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppContext.close(SayHelloPageSimple.this);
			}
		});
		
		alertDialog.show();
		mToast = DialogUtils.makeCustomToast(getContext(), "发送内容不能为空", Toast.LENGTH_SHORT, 0);
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Utils.showInput(mInput);
			}
		}, 150);
	}

	/**
	 * The result arrives later through mSendMsgListener.finish, which setData registered.
	 */
	private void sendMsg(MQTTChatMsg info) {
		MessageManager.getInstance(mReceiverID)
				.send(info);
	}

	/**
	 * Needs a non-null receiverId, since equals is called on it. When both IDs match, an error
	 * dialog is shown, closing it closes the page, and no listeners are registered.
	 */
	public void setData(String clientId, String receiverId) {
		mReceiverID = receiverId;
		mClientID = clientId;
		
		if (mReceiverID.equals(mClientID)) {
			CustomGenericDialog dialog = new CustomGenericDialog(getContext());
			dialog.setText(null, "不能和自己聊天");
			dialog.setPositiveButton("确定", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppContext.close(SayHelloPageSimple.this);
				}
			});
			dialog.show();
		} else {
			// Utils.waitAnimation runs on a new thread, and the listener registration is then
			// posted through mhandler with a 100 ms delay.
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

	private void initUserInfo() {
		MQTTChat.getInstance().addConnectListener(mConnectListener);
	}

	private void clearMqtt() {
		if (MQTTChat.getInstance() != null) {
			MQTTChat.getInstance().removeConnectListener(mConnectListener);
		}
	}

	/**
	 * Every callback is empty; the listener is added only in initUserInfo and removed in
	 * clearMqtt.
	 */
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {

		@Override
		public void onConnected(boolean isReconnect) {

		}

		@Override
		public void onAutoReconnecting() {

		}

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnectLost(boolean isNetErr) {

		}

		@Override
		public void onAutoReconnected(boolean success) {
			
		}
		

	};


	private HandlerHelper mhandler = new HandlerHelper(this);
	
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {

		@Override
		public void onWriteProgress(MQTTChatMsg info, int totalSize,
				int writedSize) {

		}

		@Override
		public void onReadProgress(MQTTChatMsg info, int totalSize,
				int writedSize) {

		}

		// Runs its UI work through mhandler. On success it dismisses the dialog, whose dismiss
		// listener closes the page, shows a success toast and also closes the page itself; on
		// failure only a toast appears and the dialog keeps the text for another try. The last
		// showToast argument is 1 on success, 0 on failure.
		@Override
		public void finish(MQTTChatMsg info, final boolean success) {
			mhandler.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDlg != null) {
						mProgressDlg.dismiss();
					}
					if (success) {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						DialogUtils.showToast(getContext(), "发送成功", Toast.LENGTH_SHORT, success?1:0);
						AppContext.close(SayHelloPageSimple.this);
					} else {
						DialogUtils.showToast(getContext(), "发送失败", Toast.LENGTH_SHORT, success?1:0);
					}
				}
			});
		}
	};
	

	@Override
	public void onClose() {
		super.onClose();
		Utils.hideInput((Activity) getContext());
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		MessageManager.removeOnSendMsgListener(mSendMsgListener);
	}

}

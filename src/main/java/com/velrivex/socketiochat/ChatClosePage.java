/*
 * Shows a full-screen page with back, pack and exit buttons for the active chat room. Each button
 * finishes by calling one ResultCallBack method and closing the page. Packing runs ChatRoomService
 * through AudioChatRoom.suspend(true), but first checks overlay permission. On API 23 and later it
 * uses Settings.canDrawOverlays; on MIUI it uses CheakMIUIUtil. If permission is missing, a dialog
 * offers either the settings screen or continuing anyway. Exiting leaves the room and drops the
 * room object, so the next entry builds a new one.
 */
package com.velrivex.socketiochat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

public class ChatClosePage extends BasePage {

	private ImageView mBackBtn;
	private ImageView mExitBtn;
	private ImageView mPackBtn;
	private long mRecordTime;
	private Bitmap mBackgroundBitmap;
	private ResultCallBack mResultCallBack;
	/**
	 * Request code used by the overlay settings screen and compared again in onActivityResult_2.
	 */
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	/**
	 * For each completed tap, exactly one method runs before the page closes: onBack, onPack after
	 * suspending, or onExit after leaving. The "设置权限" buttons call none of them.
	 */
	interface ResultCallBack{
		public void onBack();
		public void onExit();
		public void onPack();
	}

	public ChatClosePage(Context context) {
		super(context);
		initializecon(context);
	}

	/**
	 * The back button has no position rules, so it sits at the top left. The pack button is
	 * centered 284 units from the top, and each label and the exit button are chained by BELOW
	 * rules. Only the anchored views get ids, so the last label has none.
	 */
	private void initializecon(Context context){
		
		mBackBtn = new ImageView(context);
		mBackBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_back_hover,
				R.drawable.chatroom_closepage_back_press));
		mBackBtn.setOnClickListener(mOnClickListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(mBackBtn,params);
		
		mPackBtn = new ImageView(context);
		mPackBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_pack_hover,
				R.drawable.chatroom_closepage_pack_press));
		mPackBtn.setOnClickListener(mOnClickListener);
		mPackBtn.setId(R.id.chat_pack_btn);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utils.getRealPixel2(284);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mPackBtn,params2);
		
		
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setTextColor(Color.WHITE);
		textView.setAlpha(0.56f);
		textView.setText("收起");
		textView.setId(R.id.chat_pack_text);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params3.topMargin = Utils.getRealPixel2(30);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.BELOW, mPackBtn.getId());
		addView(textView,params3);
		
		
		mExitBtn = new ImageView(context);
		mExitBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_exit_hover,
				R.drawable.chatroom_closepage_exit_press));
		mExitBtn.setOnClickListener(mOnClickListener);
		mExitBtn.setId(R.id.chat_exit);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params4.topMargin = Utils.getRealPixel2(125);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.addRule(RelativeLayout.BELOW, textView.getId());
		addView(mExitBtn,params4);
		
		
		TextView textView1 = new TextView(context);
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView1.setTextColor(Color.WHITE);
		textView1.setAlpha(0.56f);
		textView1.setText("退出");
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params5.topMargin = Utils.getRealPixel2(30);
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5.addRule(RelativeLayout.BELOW, mExitBtn.getId());
		addView(textView1,params5);
		
	}
	
	/**
	 * Must be set before any tap, because onClick calls it without a null check.
	 */
	public void setResultCallBack(ResultCallBack resultCallBack){
		mResultCallBack = resultCallBack;
	}
	
	/**
	 * A null bitmap falls back to the default background resource.
	 */
	public void setBackgroundBitmap(Bitmap bitmap){
		mBackgroundBitmap = bitmap;
		if(mBackgroundBitmap != null){
			setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
		}else{
			setBackgroundResource(R.drawable.chatroom_defult_bg);
		}
	}
	
	public void setRecordTime(long recordTime){
		mRecordTime = recordTime;
	}

	/**
	 * The three checks are independent ifs, but each view matches at most one because the buttons
	 * are distinct objects.
	 */
	View.OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if(view == mBackBtn){
				mResultCallBack.onBack();
				AppContext.close(ChatClosePage.this);
			}
			
			if(view == mPackBtn){
				// Reached on API 23 and later when overlay drawing is not allowed. "忽略" suspends
				// anyway, and "设置权限" opens this package's overlay screen with
				// OVERLAY_PERMISSION_REQ_CODE. On that path the page stays open and nothing is
				// suspended.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(AppContext.activity())){
					CustomGenericDialog customAlertDialog = new CustomGenericDialog(getContext());
					customAlertDialog.setText("", "需要你打开权限，才可以看到悬浮按钮的哦");
					customAlertDialog.setClickDismissEnabled(true);
					customAlertDialog.setNegativeButton("忽略", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							TongJi.add_using_count_id(R.integer.遇见_语音群聊页_挂起);
							AudioChatRoom.getInstance(getContext()).suspend(true);
							mResultCallBack.onPack();
							AppContext.close(ChatClosePage.this);
						}
					});
					customAlertDialog.setPositiveButton("设置权限", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppContext.activity().getPackageName()));
							AppContext.activity().startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
						}
					});
					customAlertDialog.show();
				}else if(CheakMIUIUtil.isMIUI() && !CheakMIUIUtil.isAlertPermission(getContext())){
					CustomGenericDialog customAlertDialog = new CustomGenericDialog(getContext());
					customAlertDialog.setText(null, "MIUI需要你打开权限，才可以看到悬浮按钮的哦");
					customAlertDialog.setPositiveButton("设置权限", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							final Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
							intent.setData(uri);
							getContext().startActivity(intent);
						}
					});
					customAlertDialog.setNegativeButton("忽略", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							AudioChatRoom.getInstance(getContext()).suspend(true);
							mResultCallBack.onPack();
							AppContext.close(ChatClosePage.this);
						}
					});
					customAlertDialog.show();
				}else{
					TongJi.add_using_count_id(R.integer.遇见_语音群聊页_挂起);
					AudioChatRoom.getInstance(getContext()).suspend(true);
					mResultCallBack.onPack();
					AppContext.close(ChatClosePage.this);
				}
				
			}
			
			// leaveRoom receives no listener, so nothing hears when the MQTT leave completes.
			// exitChat then discards the room reference.
			if(view == mExitBtn){
				TongJi.add_using_count_id(R.integer.遇见_语音群聊页_退出);
				AudioChatRoom.getInstance(getContext()).leaveRoom(null);
				AudioChatRoom.getInstance(getContext()).exitChat();
				mResultCallBack.onExit();
				AppContext.close(ChatClosePage.this);
			}
		}
	};

	@Override
	public void onClose() {
		super.onClose();
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == OVERLAY_PERMISSION_REQ_CODE && !Settings.canDrawOverlays(AppContext.activity())){
			
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
}

/*
 * Full-screen popup with a back button plus centred "收起" (pack) and "退出" (exit) buttons, each with
 * a dimmed label beneath it. Back only reports onBack. Pack calls AudioChatRoom.suspend(true),
 * which starts ChatRoomService, and exit calls AudioChatRoom.leaveRoom. Each action then reports
 * to the ResultCallBack and closes the page through XAlien.main.closePopupPage. setResultCallBack
 * must be called before the user can click, because every handler calls the callback without a
 * null check.
 */
package com.gardenix.socketiochat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class ChatClosePage extends BasePage{
	private ImageView mBackBtn, mPackBtn, mExitBtn;
	private Bitmap mBackgroundBitmap;
	private ResultCallBack mResultCallBack;
	private long mRecordTime;

	public ChatClosePage(Context context) {
		super(context);

		initializecon(context);
	}

	private void initializecon(Context context) {

		mBackBtn = new ImageView(context);
		mBackBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_back_hover,
				R.drawable.chatroom_closepage_back_press));
		mBackBtn.setOnClickListener(mOnClickListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The back button gets no position rules, so it sits at the page's top-left corner.
		addView(mBackBtn, params);

		mPackBtn = new ImageView(context);
		mPackBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_pack_hover,
				R.drawable.chatroom_closepage_pack_press));
		mPackBtn.setOnClickListener(mOnClickListener);
		// Ids 1, 2 and 3 exist only so that the BELOW rules can anchor the next view. The exit
		// label gets none because nothing is placed under it.
		mPackBtn.setId(1);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.topMargin = Utils.getRealPixel2(284);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mPackBtn, params1);
		TextView packText = new TextView(context);
		packText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		packText.setTextColor(Color.WHITE);
		packText.setAlpha(0.56f);
		packText.setText("收起");
		packText.setId(2);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utils.getRealPixel2(30);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.addRule(RelativeLayout.BELOW, mPackBtn.getId());
		addView(packText, params2);

		mExitBtn = new ImageView(context);
		mExitBtn.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.chatroom_closepage_exit_hover,
				R.drawable.chatroom_closepage_exit_press));
		mExitBtn.setOnClickListener(mOnClickListener);
		mExitBtn.setId(3);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.topMargin = Utils.getRealPixel2(125);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The vertical order is the pack button, its label, a 125-unit gap, the exit button, then
		// its label. Each step is measured from the view above it through these BELOW rules.
		params3.addRule(RelativeLayout.BELOW, packText.getId());
		addView(mExitBtn, params3);

		TextView exitText = new TextView(context);
		exitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		exitText.setTextColor(Color.WHITE);
		exitText.setAlpha(0.56f);
		exitText.setText("退出");
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.topMargin = Utils.getRealPixel2(30);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.addRule(RelativeLayout.BELOW, mExitBtn.getId());
		addView(exitText, params4);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				mResultCallBack.onBack();
				XAlien.main.closePopupPage(ChatClosePage.this);
			}
			if (v == mPackBtn) {
				// MIUI hides the floating button unless the permission is granted
				if (CheakMIUIUtil.isMIUI() && !CheakMIUIUtil.isAlertPermission(getContext())) {
					CustomAlertDialog dialog = new CustomAlertDialog(
							getContext());
					dialog.setText(null, "MIUI需要你打开权限，才可以看到悬浮按钮的哦");
					dialog.setPositiveButton("设置权限", new
							View.OnClickListener() {
								@Override
									public void onClick(View v) {
									// Opens the system app-details screen for this package so the
									// user can grant the permission. This page stays open and
									// nothing is suspended on this path.
									Intent intent =  new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
									Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
									intent.setData(uri);
									getContext().startActivity(intent);
								}
							});
					dialog.setNegativeButton("忽略", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "忽略" still packs the chat as the else branch does, but it skips the
							// TongJi usage count.
							AudioChatRoom.getInstance(getContext()).suspend(true);
							mResultCallBack.onPack();
							XAlien.main.closePopupPage(ChatClosePage.this);
						}
					});
					dialog.show();
				} else {

					TongJi.add_using_count_id(R.integer.遇见_语音群聊页_挂起);
					// The service is started before onPack and before the page closes, so the chat
					// keeps its start time through "recordTime" once the page is gone.
					AudioChatRoom.getInstance(getContext()).suspend(true);
					mResultCallBack.onPack();
					XAlien.main.closePopupPage(ChatClosePage.this);
				}
			}
			if (v == mExitBtn) {
				TongJi.add_using_count_id(R.integer.遇见_语音群聊页_退出);
				// leaveRoom also calls suspend(false), so a ChatRoomService started by an earlier
				// pack is stopped as well.
				AudioChatRoom.getInstance(getContext()).leaveRoom();
				mResultCallBack.onExit();
				XAlien.main.closePopupPage(ChatClosePage.this);
			}
		}
	};

	public void setResultCallBack(ResultCallBack resultCallBack) {
		mResultCallBack = resultCallBack;
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	public void setBackgroundBitmap(Bitmap bmp) {
		mBackgroundBitmap = bmp;
		// The bitmap is kept in mBackgroundBitmap and shown as the page background, stretched by
		// the BitmapDrawable to fill the page.
		BitmapDrawable drawable = new BitmapDrawable(mBackgroundBitmap);
		this.setBackgroundDrawable(drawable);
	}

	public void setRecordTime(long time){
		mRecordTime = time;
	}

	/**
	 * Each click on back, pack or exit calls exactly one of these methods, always before
	 * closePopupPage removes the page.
	 */
	interface ResultCallBack{
		void onPack();
		void onExit();
		void onBack();
	}

}

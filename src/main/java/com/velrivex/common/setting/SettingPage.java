/*
 * Builds a settings screen entirely in code: a top bar with a centred title and a back button,
 * above a scroll view holding a vertical column of tappable rows and a centred logout text. One
 * shared click listener compares the tapped view with the stored row fields and then either pushes
 * a sub-page through AppContext.popup, opens the stored payment-binding link, starts an update
 * check, or asks to confirm logout. The update check and onBack share mProgressDialog, and onBack
 * dismisses it if it is still visible. The payment row only acts after setUrls has supplied a
 * non-empty link.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.login.ResetPasswordPage;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.services.appupdate.AppUpdateClient;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

public class SettingPage extends BasePage {
	/**
	 * Page and module ids that the constructor packs into a TongjiModeInfo and passes to
	 * setTongJiInfo.
	 */
	public static final String PID_SETTINGPAGE = "1220043";
	public static final String MID_SETTINGPAGE = "122LT08003";
	/**
	 * Kept as fields so mOnClickListener can identify the tapped row by reference.
	 */
	private SettingItem mPasswordItem, mAboultItem, mCheckUpdateItem,mNotificationItem,mClearMemoryItem,mFeedbackItem,mAliPayItem;
	private TextView mExitItem;
	private LinearLayout mContent;
	private ScrollView mScrollView;
	private ProgressDialog mProgressDialog;
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	/**
	 * Set only through setUrls; while it is null or empty, tapping the payment row does nothing.
	 */
	private String mAliPayUrl;
	public SettingPage(Context context) {
		super(context);
		// Field initializers run after super(context) returns and before this line, so
		// mOnClickListener is already non-null when initView hands it to the views.
		initView(context);
		TongjiModeInfo mInfo = new TongjiModeInfo();
		mInfo.pid = PID_SETTINGPAGE;
		mInfo.mid = MID_SETTINGPAGE;
		setTongJiInfo(mInfo);
	}

	// 初始化界面
	private void initView(Context context) {
		
		setBackgroundColor(0xffebebeb);
	
		
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.getRealPixel2(100));
		lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mTopBar = new RelativeLayout(context);
		// The id is required because the scroll view is placed BELOW this bar by id further down.
		mTopBar.setId(R.id.Setting_mTopBar_id);
		RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		View bg = new View(context);
		bg.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mTopBar.addView(bg, lparams1);
		addView(mTopBar, lparams1);
		
		//标题
		lparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams1.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView title = new TextView(getContext());
		title.setText("设置");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setTextColor(0xff333333);
		mTopBar.addView(title, lparams1);

		// 返回按钮
		lparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams1.addRule(RelativeLayout.CENTER_VERTICAL);

		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);

		mTopBar.addView(mBackBtn, lparams1);
		
		// This fills the space under the top bar, so the rows scroll while the bar stays fixed.
		lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.addRule(RelativeLayout.BELOW, mTopBar.getId());
		mScrollView = new ScrollView(context);
		addView(mScrollView, lparams);

		FrameLayout.LayoutParams glparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The top margin leaves a gap between the bar and the first row.
		glparams.topMargin = Utils.getRealPixel2(40);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mContent, glparams);

		// Each row gets its own full-width LayoutParams with the same fixed height as the top bar.
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mPasswordItem = new SettingItem(context);
		mPasswordItem.setTitle("修改密码");
		mPasswordItem.setOnClickListener(mOnClickListener);
		mContent.addView(mPasswordItem, llparams);
		
		//信息
		LinearLayout.LayoutParams llparams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mNotificationItem = new SettingItem(context);
		mNotificationItem.setTitle("新消息通知");
		mNotificationItem.setOnClickListener(mOnClickListener);
		mContent.addView(mNotificationItem, llparams1);
		
		//清理缓存
		LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mClearMemoryItem = new SettingItem(context);
		mClearMemoryItem.setTitle("清理缓存");
		mClearMemoryItem.setOnClickListener(mOnClickListener);
		mContent.addView(mClearMemoryItem, llparams2);
		
		LinearLayout.LayoutParams llparams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mAliPayItem = new SettingItem(context);
		mAliPayItem.setTitle("支付宝绑定");
		mAliPayItem.setOnClickListener(mOnClickListener);
		mContent.addView(mAliPayItem, llparams3);

		LinearLayout.LayoutParams llparams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		// This extra top margin splits the rows into two visual groups, starting at the about row.
		llparams4.topMargin = Utils.getRealPixel2(40);
		mAboultItem = new SettingItem(context);
		mAboultItem.setTitle("关于约约");
		mAboultItem.setOnClickListener(mOnClickListener);
		mContent.addView(mAboultItem, llparams4);

		LinearLayout.LayoutParams llparams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mCheckUpdateItem = new SettingItem(context);
		mCheckUpdateItem.setTitle("检查新版本");
		// The badge reflects AppInfo.hasAppUpdate only at the time the page is built; finishing a
		// check does not refresh it.
		mCheckUpdateItem.hasNews(AppInfo.hasAppUpdate);
		mCheckUpdateItem.setOnClickListener(mOnClickListener);
		mContent.addView(mCheckUpdateItem, llparams5);
		
		LinearLayout.LayoutParams llparams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mFeedbackItem = new SettingItem(context);
		mFeedbackItem.setTitle("意见反馈");
		mFeedbackItem.setRightText("提交您的意见，让我们做得更好");
		mFeedbackItem.setOnClickListener(mOnClickListener);
		mContent.addView(mFeedbackItem, llparams6);

		
		LinearLayout.LayoutParams llparams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		// The logout entry is a plain TextView with a pressed-state selector rather than a
		// SettingItem, so it has no arrow, badge or divider.
		mExitItem = new TextView(context);
		mExitItem.setText("退出当前账号");
		mExitItem.setGravity(Gravity.CENTER);
		mExitItem.setTextColor(0xff000000);
		mExitItem.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
		mExitItem.setOnClickListener(mOnClickListener);
		mContent.addView(mExitItem, llparams7);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Branches test identity against the stored fields; a view that matches no branch is
			// ignored.
			if (v == mBackBtn) {
				((Activity) getContext()).onBackPressed();
			} else if (v == mClearMemoryItem) {
				ClearMemarySettingPage page = new ClearMemarySettingPage(getContext());
				AppContext.popup(page, true);
			} else if (v == mCheckUpdateItem) {
				checkUpdate();
			} else if (v == mExitItem) {
				logout();
			}  else if (v == mAboultItem) {
				AboutPage page = new AboutPage(getContext());
				AppContext.popup(page, true);
			} else if (v == mPasswordItem) {
				final ResetPasswordPage page = new ResetPasswordPage(getContext());
				// Prefills the reset form with the phone number stored by Configure for the
				// current login.
				page.setAccount(Configure.getLoginPhoneNum());
				page.setOnLoginListener(new OnLoginListener() {
					@Override
					public void onLogin() {
						// A successful reset closes only the popped reset page, which returns the
						// user to this settings page; onCancel does nothing.
						AppContext.close(page);
					}
					@Override
					public void onCancel() {

					}
				});
				AppContext.popup(page, true);
			}else if (v== mAliPayItem) {
				// Guards against both a null link and an empty one before opening it.
				if (mAliPayUrl != null && mAliPayUrl.length()>0) {
					AppContext.openLink(mAliPayUrl);
				}
			}

		}
	};

	/**
	 * Only the first argument is stored.
	 */
	public void setUrls(String AliPayUrl, String PasswordUrl) {
		mAliPayUrl = AliPayUrl;
	}

	private void checkUpdate() {
		// Dismisses any dialog left from an earlier tap, so repeated taps never leave two progress
		// dialogs stacked.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// The arguments are an empty title, an indeterminate spinner and cancelable set to true,
		// so the back key can also dismiss it.
		mProgressDialog = ProgressDialog.show(getContext(), "", "正在检测更新...", true, true);

		XAlien.main.checkAppUpdate(new AppUpdateClient.OnCheckUpdateListener() {
			@Override
			public void onCheckFinish(boolean result, boolean needUpdate) {

				// The null check is needed because this callback may arrive after an earlier path
				// has already dismissed and cleared the dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				AlertDialog.Builder dialog = DialogUtils.getAlertDialog(getContext(), false);
				// There are three outcomes: a failed check shows an error, a successful check with
				// nothing new shows "no update", and when needUpdate is true this page shows no
				// dialog of its own.
				if (!result) {
					dialog.setMessage("\n检测更新失败!\n");
					dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				} else if (!needUpdate) {
					dialog.setMessage("\n没有检测到更新!\n");
					dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				}
			}
		}, true);
	}

	private void logout() {
		// The uid and token are read when the dialog is built and captured as finals, so the
		// confirm button logs out with those values even if the stored ones change later.
		final String uid = Configure.getLoginUid();
		final String token = Configure.getLoginToken();

		AlertDialog.Builder dialog = DialogUtils.getAlertDialog(getContext(), false);
		dialog.setMessage("\n是否退出当前账号!\n");
		// The negative button carries the confirm label and performs the logout, while the
		// positive button carries the cancel label and does nothing, so each button's position
		// follows the builder's negative and positive slots.
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				XAlien.main.logout(uid, token, "", 1, null);
			}
		});
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	@Override
	public boolean onBack() {
		// Dismisses the update spinner if the user leaves while a check is still running, but
		// keeps the reference, which checkUpdate later clears.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		return false;
	}

	@Override
	public void onRestore() {
		
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClose() {
		super.onClose();
	}

	/**
	 * This is a non-static inner row layout: a title on the left, a chevron on the right, an
	 * optional unread dot and grey hint text to the chevron's left, and a bottom divider.
	 */
	class SettingItem extends RelativeLayout {
		ImageView  icon,unRead;
		TextView title, rightTex;

		public SettingItem(Context context) {
			super(context);
			initItem(context);
		}

		private void initItem(Context context) {

			// The row background is a selector built from two colour resources, one for the normal
			// state and one for the pressed state.
			setBackgroundDrawable(Utils.newSelector(context, R.color.white, R.color.item_cilck));

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.addRule(CENTER_VERTICAL);
			lparams.leftMargin = Utils.getRealPixel2(30);
			title = new TextView(context);
			title.setTextColor(0xff000000);
			title.setTextSize(14);
			addView(title, lparams);

			// 箭头
			lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.addRule(CENTER_VERTICAL);
			lparams.addRule(ALIGN_PARENT_RIGHT);
			lparams.rightMargin = Utils.getRealPixel2(30);
			ImageView mArrows = new ImageView(context);
			// The arrow needs an id because the unread dot is placed LEFT_OF it.
			mArrows.setId(R.id.Setting_arrows_id);
			mArrows.setBackgroundResource(R.drawable.framework_arrows);
			addView(mArrows, lparams);

			// 未读指示
			lparams = new LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			lparams.addRule(CENTER_VERTICAL);
			lparams.addRule(LEFT_OF, mArrows.getId());
			lparams.rightMargin = Utils.getRealPixel2(30);
			unRead = new ImageView(context);
			// Likewise, the hint text is anchored LEFT_OF this dot, which gives the right-to-left
			// order arrow, dot, text.
			unRead.setId(R.id.Setting_unRead_id);
			unRead.setBackgroundResource(R.drawable.chat_list_page_unreaded_bg);
			addView(unRead, lparams);
			// The dot starts hidden and appears only when hasNews is called with true.
			unRead.setVisibility(View.GONE);

			lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.addRule(CENTER_VERTICAL);
			lparams.addRule(LEFT_OF, unRead.getId());
			lparams.rightMargin = Utils.getRealPixel2(30);
			rightTex = new TextView(context);
			rightTex.setTextColor(0xffaaaaaa);
			rightTex.setTextSize(12);
			addView(rightTex, lparams);
			rightTex.setVisibility(View.GONE);

			// The divider is one pixel high, pinned to the bottom, and inset on the left by the
			// same margin as the title.
			lparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lparams.leftMargin = Utils.getRealPixel2(30);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			View line = new View(context);
			line.setBackgroundColor(0xffeeeeee);
			addView(line, lparams);
		}

		public void setIconResoure(int id) {
			icon.setImageResource(id);
		}

		public void setTitle(String msg) {
			title.setText(msg);
		}

		public void hasNews(boolean hasNews) {
			unRead.setVisibility(hasNews ? View.VISIBLE : View.GONE);
		}

		public void setRightText(String text) {
			// A null value hides the hint view, but an empty string still leaves it visible with
			// no text.
			rightTex.setVisibility(text == null ? View.GONE : View.VISIBLE);
			rightTex.setText(text);
		}
	}
}

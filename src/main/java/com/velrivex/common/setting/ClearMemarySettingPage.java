/*
 * Builds a settings page with two tappable rows, one for chat image cache and one for page cache,
 * each with a label showing its size. Sizes are computed on a worker thread, which walks the
 * directories with getCacheFileSize and formats the total with FormetFileSize. The results are
 * posted to a main-looper Handler, which writes them into ChatCacheSize or WebCacheSize according
 * to the message code. Tapping a row builds that cache's directory list and calls clearCache.
 * clearCache asks for confirmation, deletes the directories on a worker thread, then dismisses the
 * progress dialog, shows a toast and recomputes both sizes on the main thread.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * The BasePage lifecycle and key hooks below handle nothing themselves; the only navigation is the
 * top-bar back button, which calls the activity's onBackPressed.
 */
public class ClearMemarySettingPage extends BasePage {

	private ImageButton mBackBtn;
	private RelativeLayout mTopBar;
	private RelativeLayout mContent;

	private RelativeLayout clearChatCacheContent;
	private TextView clearChatCache;
	private TextView ChatCacheSize;
	private RelativeLayout clearWebCacheContent;
	private TextView clearWebCache;
	private TextView WebCacheSize;
	/**
	 * Message codes read by mhandler; each message carries the formatted size string in obj, and
	 * unknown codes are ignored.
	 */
	private static final int UPDATE_CHAT = 1;
	private static final int UPDATE_WEB = 2;

	public ClearMemarySettingPage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		setBackgroundColor(0xffebebeb);

		RelativeLayout.LayoutParams topbar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
		topbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		// The id must be set before the scroll view's BELOW rule reads mTopBar.getId(); without it
		// the scroll view would overlap the bar.
		mTopBar.setId(R.id.setting_topbar);
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
		View topBarIcon = new View(context);
		topBarIcon.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mTopBar.addView(topBarIcon, topBarParams);
		addView(mTopBar, topBarParams);

		// 标题
		RelativeLayout.LayoutParams frametitleparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frametitleparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView mTitle = new TextView(getContext());
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTitle.setTextColor(0xff333333);
		mTitle.setText("清理缓存");
		mTopBar.addView(mTitle, frametitleparams);

		// 添加返回按钮
		RelativeLayout.LayoutParams mBackBtnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBackBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBackBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal,
				R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, mBackBtnParams);

		RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the scrollable list under the 100-unit top bar so the title and back button stay
		// fixed while the rows scroll.
		container.addRule(RelativeLayout.BELOW, mTopBar.getId());
		mScrollView = new ScrollView(context);

		addView(mScrollView, container);

		FrameLayout.LayoutParams content = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		content.topMargin = Utils.getRealPixel2(40);
		content.gravity = Gravity.CENTER_HORIZONTAL;
		mContent = new RelativeLayout(context);
		mScrollView.addView(mContent, content);

		RelativeLayout.LayoutParams clearChatCachep = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(90));
		clearChatCacheContent = new RelativeLayout(context);
		clearChatCacheContent.setBackgroundColor(0xFFFFFFFF);
		// The web row's BELOW rule refers to this id, so removing it would stack the two rows on
		// top of each other.
		clearChatCacheContent.setId(R.id.setting_clear);
		clearChatCacheContent.setOnClickListener(mOnClickListener);
		clearChatCacheContent.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.framework_list_item_bg_normal,
				R.drawable.framework_list_item_bg_hover));
		mContent.addView(clearChatCacheContent, clearChatCachep);

		RelativeLayout.LayoutParams clearChatCacheP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearChatCacheP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clearChatCacheP.addRule(RelativeLayout.CENTER_VERTICAL);
		clearChatCacheP.leftMargin = Utils.getRealPixel2(25);
		clearChatCache = new TextView(context);
		clearChatCache.setText("清除聊天图片缓存");
		clearChatCache.setTextSize(14);
		clearChatCache.setTextColor(0xdd000000);
		// Gives the caption an id so the size label can be positioned RIGHT_OF it with a 30-unit
		// gap.
		clearChatCache.setId(R.id.setting_cache);
		clearChatCacheContent.addView(clearChatCache, clearChatCacheP);

		RelativeLayout.LayoutParams clearChatCacheSize = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearChatCacheSize.leftMargin = Utils.getRealPixel2(30);
		clearChatCacheSize.addRule(RelativeLayout.RIGHT_OF,
				clearChatCache.getId());
		clearChatCacheSize.addRule(RelativeLayout.CENTER_VERTICAL);
		ChatCacheSize = new TextView(context);
		// Placeholder text that stays until the worker thread's UPDATE_CHAT message replaces it
		// with the formatted size.
		ChatCacheSize.setText("正在计算缓存大小...");
		ChatCacheSize.setTextSize(12);
		ChatCacheSize.setTextColor(0xcc000000);
		clearChatCacheContent.addView(ChatCacheSize, clearChatCacheSize);

		RelativeLayout.LayoutParams clearWebCachep = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(90));
		clearWebCachep.topMargin = Utils.getRealPixel2(20);
		clearWebCachep.addRule(RelativeLayout.BELOW,
				clearChatCacheContent.getId());
		clearWebCacheContent = new RelativeLayout(context);
		clearWebCacheContent.setBackgroundColor(0xFFFFFFFF);
		clearWebCacheContent.setId(R.id.setting_web);
		clearWebCacheContent.setOnClickListener(mOnClickListener);
		clearWebCacheContent.setBackgroundDrawable(Utils.newSelector(context,
				R.drawable.framework_list_item_bg_normal,
				R.drawable.framework_list_item_bg_hover));
		mContent.addView(clearWebCacheContent, clearWebCachep);

		RelativeLayout.LayoutParams clearWebCacheP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearWebCacheP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clearWebCacheP.addRule(RelativeLayout.CENTER_VERTICAL);
		clearWebCacheP.leftMargin = Utils.getRealPixel2(25);
		clearWebCache = new TextView(context);
		clearWebCache.setText("清除页面缓存");
		clearWebCache.setTextSize(14);
		clearWebCache.setTextColor(0xdd000000);
		clearWebCache.setId(R.id.setting_web2);
		clearWebCacheContent.addView(clearWebCache, clearWebCacheP);

		RelativeLayout.LayoutParams clearWebCacheSize = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearWebCacheSize.leftMargin = Utils.getRealPixel2(30);
		clearWebCacheSize.addRule(RelativeLayout.RIGHT_OF,
				clearWebCache.getId());
		clearWebCacheSize.addRule(RelativeLayout.CENTER_VERTICAL);
		WebCacheSize = new TextView(context);
		WebCacheSize.setText("正在计算缓存大小...");
		WebCacheSize.setTextSize(12);
		WebCacheSize.setTextColor(0xcc000000);
		clearWebCacheContent.addView(WebCacheSize, clearWebCacheSize);
		// Started last, so both size TextViews already exist when the handler writes into them.
		calcuCacheSize();
	}

	/**
	 * Assigned in init and used only there, as the host of mContent.
	 */
	private ScrollView mScrollView;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button and the two row containers register this listener, so those are
			// the views that reach these branches.
			if (v == mBackBtn) {
				((Activity) getContext()).onBackPressed();
			} else if (v == clearChatCacheContent || v == clearChatCache || v == ChatCacheSize) {
				// All chat paths sit under the sdcard root returned by Utils; this branch deletes
				// three directories, while calcuCacheSize measures only chatrec and imageCahe.
				String chatLocal = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
				String chatPic = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
				String chatCamer = Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe";
				String msg = "\n聊天缓存清理后将不可恢复，确定清除所有缓存？\n";
				String[] dirs = new String[] {chatLocal, chatPic,chatCamer};
				clearCache(dirs, msg);
			} else if (v == clearWebCacheContent || v == clearWebCache || v == WebCacheSize) {
					// getDir returns the app-private "webcache" directory, creating it if absent,
					// so this path always exists even before anything is cached.
					String appCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
					String img = Utils.getSdcardPath() + "/XAlien/appdata/webimgcache";
					String pageImg = Utils.getSdcardPath() + "/XAlien/local/pageimgcache";
					String pageData = Utils.getSdcardPath() + "/XAlien/local/pagecache";
					String msg = "\n确定清除所有页面缓存？\n";
					PLog.out("webcache dir = " + appCacheDir);
					String[] dirs = new String[] {appCacheDir, img,pageImg, pageData };
					clearCache(dirs, msg);
			}

		}
	};

	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the main looper so the size thread and the delete thread can hand UI updates back
	 * to the thread that owns the views.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CHAT:
				ChatCacheSize.setText(msg.obj.toString());
				break;
			case UPDATE_WEB:
				WebCacheSize.setText(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 计算聊天缓存和网页页面占用空间大小
	 */
	private void calcuCacheSize() {
		// One thread measures both caches in turn and sends a separate message after each, so the
		// chat label can update before the slower web scan finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String chatLocal = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
				String chatPic = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
				// FormetFileSize turns the summed byte count into text; a total of 0 yields a
				// single space, which blanks the label.
				String chatCacheSize = FormetFileSize(getCacheFileSize(new String[] { chatLocal, chatPic }));;
				Message m = new Message();
				m.what = UPDATE_CHAT;
				m.obj = chatCacheSize;
				mhandler.sendMessage(m);

				String appCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
				String img = Utils.getSdcardPath() + "/XAlien/appdata/webimgcache";
				String pageImg = Utils.getSdcardPath() + "/XAlien/local/pageimgcache";
				String pageData = Utils.getSdcardPath() + "/XAlien/local/pagecache";
				String webCacheSize = FormetFileSize(getCacheFileSize(new String[] { appCacheDir, img, pageImg, pageData }));
				Message msg = new Message();
				msg.what = UPDATE_WEB;
				msg.obj = webCacheSize;
				mhandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 清理缓存
	 */
	private void clearCache(final String[] dirs, String msg) {
		// A null array shows no dialog; an empty array would show it and then delete nothing.
		if (dirs != null) {
			AlertDialog.Builder dialog = DialogUtils.getAlertDialog(getContext(), false);
			dialog.setMessage(msg);
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// ProgressDialog.show already displays the dialog; it is stored in the field
					// so the runnable posted after deletion can dismiss it.
					mProgressDialog = ProgressDialog.show(getContext(), "", "正在删除...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();

					new Thread(new Runnable() {

						@Override
						public void run() {
							// Directories are deleted one after another; an IOException from one
							// is ignored, so the remaining directories are still processed.
							for (String dir : dirs) {
								try {
									Utils.delDir(dir);
								} catch (IOException e) {
								}

							}
							// Posted to the main-thread handler because the dialog, the toast and
							// the label updates must run on the UI thread; the labels keep their
							// old values until calcuCacheSize reports again.
							mhandler.post(new Runnable() {

								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}

									Toast.makeText(getContext(), "清理完成", Toast.LENGTH_SHORT).show();
									calcuCacheSize();
								}
							});
						}
					}).start();
				}
			});
			dialog.show();
		}
	}

	/******
	 * 格式化文件大小
	 */
	private String FormetFileSize(long fileS) { // 转换文件大小
		// "#.00" always prints two decimals but no forced integer digit, e.g. 1536 bytes gives
		// 1536/1024 = 1.5, which prints as "1.50K".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Each branch keeps the value below 1024 of its unit: 1048576 is 1024² and 1073741824 is
		// 1024³, e.g. 3145728 bytes prints "3.00M"; sizes of 0 or less print a single space.
		if (fileS < 1) {
			fileSizeString = " ";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 获取目录占用空间大小
	 */
	private long getCacheFileSize(String[] dirs) {
		// Sums file lengths recursively; a null array returns 0, and any entry that is missing or
		// is not a directory contributes nothing.
		long fileSzie = 0;
		if (dirs == null) {
			return fileSzie;
		}

		for (String dir : dirs) {
			File cacheF = new File(dir);
			if (!cacheF.exists() || !cacheF.isDirectory()) {
				continue;
			}
			// listFiles can return null when the directory can't be read, so that case is skipped
			// just like an empty directory.
			File[] files = cacheF.listFiles();
			if (files == null || files.length <= 0) {
				continue;
			}

			for (File file : files) {
				// A subdirectory is counted twice over: once through the recursive total of its
				// contents and once through its own length below, e.g. a.txt of 100 bytes plus
				// sub/b of 50 bytes gives 150 plus length(sub).
				if (file.isDirectory()) {
					fileSzie += getCacheFileSize(new String[] { file.getAbsolutePath() });
				}

				if (file.exists()) {
					fileSzie += file.length();
				}
			}
		}
		return fileSzie;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onClose() {
		super.onClose();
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
	public void onRestore() {
	}
}

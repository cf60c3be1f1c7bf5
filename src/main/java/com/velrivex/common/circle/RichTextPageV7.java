/*
 * A page for writing a post to a circle, built on a rich-text editor view, with drafts kept
 * through DraftsDatabaseHelper. On construction it loads the newest stored draft for the circle on
 * a worker thread. It then either deletes that draft or loads it into the editor and asks whether
 * to keep editing. Leaving by back or the back button offers to save a draft. The release button
 * saves the post with state "1", closes the page and hands it to CirclePageModel.uploadThread. The
 * flags isStop, isRelease, isPerserve and isExit decide whether onStop auto-saves and whether
 * onBack prompts or deletes drafts.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.TextPicView.FullTextBaseView;
import com.velrivex.common.TextPicView.FullTextListener;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.TextPicView.FullTextViewV7;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor, database access and dialogs are built in the constructors. Database work runs on
 * short-lived threads, and results come back through mHandler.
 */
public class RichTextPageV7 extends BasePage {
	private FrameLayout actionbar_layout1;
	private TextView mBack, mTitle, mReleaseBtn;

	private FullTextBaseView mFullTextView;

	/**
	 * Limit handed to the photo picker. The camera button checks the same limit as a literal 9
	 * against the editor's picture list.
	 */
	private final int MAX_PHOTOS_COUNT = 9;
	/**
	 * Request code for the camera intent, matched again in onActivityResult_2.
	 */
	private final static int ALTERDIALOGCARMER = 1;
	/**
	 * 从照相机
	 */
	private String cameraPath;

	/**
	 * Stays -1 until setCircleId is called. initData reads it only after a 200 ms sleep on a
	 * worker thread, so a call made right after construction is still used for the draft query.
	 */
	private int mCircleId = -1;
	private boolean isExit = false;
	/**
	 * Created on the constructing thread, so posted runnables run there; that is the UI thread for
	 * a page built from the UI.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Mirrors the editor's last canPublish report, and the release button does nothing while it is
	 * false.
	 */
	private boolean canRelease = false;

	public RichTextPageV7(Context context) {
		super(context);
		initialize(context);
	}

	public RichTextPageV7(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public RichTextPageV7(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public void setCircleId(int circleId) {
		mCircleId = circleId;
	}

	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖子页);
		initView(context);
		initListener(context);
		initData();
	}

	@SuppressWarnings("deprecation")
	public void initView(Context context) {
		this.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		this.addView(mLayout, lParams);

		actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.action_bar_for_release_thread, null);
		mLayout.addView(actionbar_layout1);
		mTitle = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_title);
		mTitle.setText(R.string.circle_establish_topic);
		mReleaseBtn = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_btn);
		// Alpha 0x33 shows the button dimmed; the publish listener sets the same colour with alpha
		// 0xff once content allows release.
		mReleaseBtn.setTextColor(0x3396a8d0);
		mReleaseBtn.setVisibility(View.VISIBLE);
		mReleaseBtn.setPadding(0, 0, Utils.getRealPixel2(20), 0);
		mReleaseBtn.setText(R.string.circle_release_mytopic);
		mReleaseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mReleaseBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mReleaseBtn.setOnClickListener(mOnClickListener);
		mBack = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_back);
		mBack.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		View line01 = new View(context);
		line01.setBackgroundColor(0xffdbdbdb);
		
		mLayout.addView(line01, lParams1);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		String OSName = Build.BRAND.trim().toUpperCase();
		// Build.BRAND is trimmed and upper-cased before the comparison. API level 24, or any brand
		// in this list, gets FullTextViewV7, and every other device gets FullTextView.
		if(Build.VERSION.SDK_INT == 24 || ("MEIZU").equals(OSName) || ("OPPO").equals(OSName) 
				|| ("SMARTISAN").equals(OSName) || ("LEECO").equals(OSName) || ("VIVO").equals(OSName)){
			mFullTextView = new FullTextViewV7(context);
		}else{
			mFullTextView = new FullTextView(context);
		}
		mLayout.addView(mFullTextView, lParams2);
		
	}

	private void initData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// State "0" selects stored drafts, as opposed to the "1" rows written on release.
				final ArrayList<DraftsInfo> infos = DraftsDatabaseHelper
						.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId+"", "0");

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (infos != null) {
							if (infos.size() > 0) {
								
								// Only the last row returned is restored, and any earlier rows are
								// left as they are.
								final DraftsInfo info = infos.get(infos.size() - 1);
								// Keeping the row's id and tagId means later saves through
								// setPerserveInfo update or replace this row instead of adding a
								// second one.
								tagDraftsId = info.drafts_id;
								tagId = info.tagId;
								// A draft whose JSON lacks either key, or does not parse, is
								// dropped. For example, {"title":"a"} counts as clear and is
								// deleted.
								if(isClear(info.drafts_content)){
									
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											 DraftsDatabaseHelper.deleteByCircleTagId(tagId, DraftsDatabaseHelper.DATABASE_PATH);
											 tagDraftsId = -1;
											 tagId = "";
										}
									}).start();
									
								}else{
								
									mFullTextView.setContentFromJson(info.drafts_content);
									// The continue/discard dialog appears only for rows carrying a
									// real drafts_id; otherwise the content is loaded silently.
									if(info.drafts_id > -1){
										showEditDialog(info);
									}
								}

							}
						}
					}
				});

			}
		}).start();
	}
	
	/**
	 * "Discard" empties the editor and deletes the draft row by its tagId on a worker thread,
	 * after which tagDraftsId is -1 so the next save inserts. "Continue" only dismisses the
	 * dialog, keeping the restored content.
	 */
	private void showEditDialog(final DraftsInfo info){
		final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText("", "是否编辑上次未发布的内容");
		dialog.setNegativeButton("放弃", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mFullTextView.clearContent();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DraftsDatabaseHelper.DATABASE_PATH);
						tagDraftsId = -1;
					}
				}).start();
				
			}
		});
		
		dialog.setPositiveButton("继续", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	private void initListener(Context context) {
		mFullTextView
				.setOnBottomItemClickListener(new FullTextListener.OnBottomItemClickListener() {

					@Override
					public void clickphoto() {

						// 图片
						openPickerPage();
					}

					@Override
					public void clickcamera() {
						// A null list is treated as zero pictures, so the camera opens.
						if (mFullTextView.getPictureList() != null && mFullTextView.getPictureList().size() >= 9) {
							DialogUtils.showShortToast(getContext(), "当前已选择了9张图片", 0, 0);
						}else {
							openCamera();
						}
					}

					@Override
					public void clickinput() {
						
					}
				});

		// The editor reports whether its content is publishable, and that decides both the button
		// colour and canRelease.
		mFullTextView.setOnPublishIsAbleListener(new FullTextListener.OnPublishIsAbleListener() {

			@Override
			public void canPublish(boolean is) {
				canRelease = is;

				if (canRelease) {
					mReleaseBtn.setTextColor(0xff96a8d0);
					canRelease = true;
				} else {
					mReleaseBtn.setTextColor(0x3396a8d0);
					canRelease = false;
				}

			}
		});

	}
	
	private void openPickerPage() {
		// Set before the picker covers the page, so an onStop in the meantime skips the auto-save;
		// onStart clears it again.
		isRelease = true;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(MAX_PHOTOS_COUNT);
		page.setQuitWithoutDialog(true);
		page.setDoBackListener(mFullTextView.getPictureList(),false,null);
		page.setMode(1, false, true);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
					return;
				}
				// Only the first returned path is checked for an existing, non-empty file before
				// every path is passed on.
				File file = new File(imgs[0]);
				if (file.exists() && file.length() != 0) {
					insertPic(imgs);
				} else {
					DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
				}
			}
		});
		AppContext.popupAnim(page, 3);
	}
	
	/**
	 * Compares the picked paths to the editor's list position by position and passes on only those
	 * that differ. Existing [a,b] with picked [a,b,c] gives [c]; existing [a,b] with picked [b,c]
	 * gives [b,c].
	 */
	private void insertPic(String[] imgs) {
		ArrayList<String> imgList = new ArrayList<String>();
		ArrayList<String> images = mFullTextView.getPictureList();
		if (images != null && images.size() > 0) {
			for (int i = 0; i < imgs.length; i++) {
				if (images.size() > i) {
					if (!images.get(i).equals(imgs[i])) {
						imgList.add(imgs[i]);
					}
				} else {
					imgList.add(imgs[i]);
				}
			}
		} else {
			for (int i = 0; i < imgs.length; i++) {
				imgList.add(imgs[i]);
			}
		}
		mFullTextView.insertPic(imgList);
	}


	private String getImagePath(String imgPath) {
		return new String(imgPath);
	}

	/**
	 * Writes the photo to a timestamped .jpg under the sd-card cache folder, deleting any file
	 * already at that path. The getContext() cast needs the page to be hosted in an Activity.
	 */
	private void openCamera() {

		isRelease = true;
		File dir = new File(Utils.getSdcardPath()
				+ "/XAlien/appdata/cameraImageCahe");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String strDate = df.format(new Date());
		// The name has second resolution (yyyyMMddHHmmss), so two shots in the same second share a
		// path and the second deletes the first file.
		cameraPath = dir + File.separator + strDate + ".jpg";
		File temp = new File(cameraPath);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i,
				ALTERDIALOGCARMER);
	}
	
	/**
	 * 执行完操作之后返回
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {

		// 判断requestCode 是否是拍照
		if (requestCode == ALTERDIALOGCARMER) {
			// 验证SD卡文件是否存在
			File temp = new File(cameraPath);
			// The media scan runs on every return from the camera, whether or not the shot
			// succeeded.
			Utils.fileScan(getContext(), cameraPath);
			// The photo is inserted only when the result is OK and the file exists. Any other case
			// falls through to the superclass.
			if (resultCode == Activity.RESULT_OK) {
				// 已经有了拍照的图片，
				if (temp.exists()) {

					getImagePath(cameraPath);
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(cameraPath);
					mFullTextView.insertPic(paths);
					return true;
				}
			}
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBack) {
				exit();
			} else if (v == mReleaseBtn) {
				// Taps are ignored until the editor has reported publishable content.
				if (canRelease) {
					Utils.hideInput(AppContext.activity());
					AliyunUploadManager.MultiUploadData imgs = new AliyunUploadManager.MultiUploadData();
					imgs.files = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
					if (mFullTextView.getPictureList() != null
							&& mFullTextView.getPictureList().size() > 0) {

						// Each picture's local path is used as both imgPath and extObject of the
						// upload entry.
						for (int i = 0; i < mFullTextView.getPictureList()
								.size(); i++) {

							PageDataInfo.AliyunUploadPhotoResultInfo mInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
							mInfo.imgPath = mFullTextView.getPictureList()
									.get(i);
							mInfo.extObject = mFullTextView.getPictureList()
									.get(i);
							imgs.files.add(mInfo);
						}
					}
					// isRelease stops the onStop that follows closing from auto-saving again.
					// preserveData assigns releaseInfo synchronously, so the uploadThread call
					// below sees the row just built.
					isRelease = true;
					preserveData("1");
					AppContext.close(RichTextPageV7.this);
					CirclePageModel.uploadThread(getContext(), releaseInfo,
							imgs);
				}
			}
		}
	};

	/**
	 * true while onStop should auto-save a draft. Every exit path sets it false so a deliberate
	 * exit does not write one.
	 */
	private boolean isStop = true;
	/**
	 * Once an exit path has run this is true, and onBack then skips deleting drafts.
	 */
	private boolean isPerserve = false;
	private boolean isRelease = false;

	/**
	 * With savable content, "yes" saves as state "0" and goes back, while "no" (in showMsgDialog)
	 * deletes drafts and goes back. Without savable content it deletes drafts and goes back at
	 * once.
	 */
	private void exit() {

		if (isCanPreserve(mFullTextView.getContentByJson())) {

			showMsgDialog(getContext(), "", "是否保存草稿", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							preserveData("0");
						}
					});
		} else {
			deleteDrafts();
			isPerserve = true;
			isStop = false;
			// Flips false to true; once true, onBack no longer shows the save prompt.
			isExit = !isExit ? true : false;
			AppContext.back();

		}
	}
	
	/**
	 * True when "title" is a non-empty string or "content" is a non-empty array.
	 * {"title":"","content":[]} gives false, and text that fails to parse, including an empty
	 * string, also gives false.
	 */
	public boolean isCanPreserve(String json){
		boolean flag = false;
		if(json.length() <= 0){
			flag = false;
		}
		
		try {
			JSONObject object = new JSONObject(json);
			if(object.has("title")){
				if(!TextUtils.isEmpty(object.getString("title"))){
					flag = true;
				}
			}
			if(object.has("content")){
				JSONArray jsonArray = object.getJSONArray("content");
				if(jsonArray.length() > 0){
					flag = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * Defaults to true and turns false only when parsed JSON has both keys, whatever their values.
	 */
	private boolean isClear(String json){
		boolean flag = true;
		if(json.length() <= 0){
			flag = true;
		}
		
		try {
			JSONObject object = new JSONObject(json);
			if(object.has("title") && object.has("content")){
				flag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return flag;
	
	}

	@Override
	public boolean onBack() {

		Log.i("devtag", "onBack()");
		Utils.hideInput(AppContext.activity());
		// Returning true consumes the back press while the save dialog is shown.
		if (!isExit && isCanPreserve(mFullTextView.getContentByJson())) {

			showMsgDialog(getContext(), "", "是否保存草稿", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							preserveData("0");
						}
					});
			return true;
		} else {
			// Drafts are deleted only when no exit path has already handled them.
			if (!isPerserve) {
				isPerserve = false;
				deleteDrafts();
			}
			isStop = false;
			return super.onBack();
		}
	}

	/**
	 * Row handed to uploadThread on release; set by preserveData before its worker thread starts.
	 */
	private DraftsInfo releaseInfo;

	/**
	 * The draft is written on a worker thread. Afterwards, on the UI thread, state "1" only sends
	 * RELEASE_ADD_THREAD_LIST, as the page has already closed, and state "0" navigates back.
	 */
	private void preserveData(final String state) {
		final DraftsInfo info = getPerserveInfo();
		info.state = state;
		releaseInfo = info;

		new Thread(new Runnable() {

			@Override
			public void run() {

				// For state "1" the draft clean-up runs after the new row is written. With
				// tagDraftsId at -1 deleteDrafts removes only state "0" rows, so the state "1" row
				// just added stays.
				setPerserveInfo(info);
				if ("1".equals(state)) {
					deleteDrafts();
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if ("1".equals(state)) {
							Event.sendEvent(EventId.RELEASE_ADD_THREAD_LIST);
							return;
						}
						isPerserve = true;
						isStop = false;
						isExit = !isExit ? true : false;
						AppContext.back();

					}
				});
			}
		}).start();
	}

	/**
	 * -1 means no stored draft row is tied to this page, so saves insert; any other value makes
	 * setPerserveInfo update.
	 */
	public int tagDraftsId = -1;
	/**
	 * tagId of the row this page last loaded or inserted, used for deletes.
	 */
	public String tagId;

	/**
	 * 保存草稿
	 */
	private void setPerserveInfo(DraftsInfo info) {

		// Without a loaded row it deletes the previous row by tagId, then inserts and records the
		// new tagId. Repeated auto-saves therefore keep one row: the first adds T1, and the next
		// deletes T1 and adds T2.
		if (tagDraftsId != -1) {
			DraftsDatabaseHelper.update(info,
					DraftsDatabaseHelper.DATABASE_PATH);
		} else {
			if (!TextUtils.isEmpty(tagId)) {
				DraftsDatabaseHelper.deleteByCircleTagId(tagId, DraftsDatabaseHelper.DATABASE_PATH);
			}
			DraftsDatabaseHelper.add(DraftsDatabaseHelper.DATABASE_PATH, info);
			tagId = info.tagId;
		}
	}

	private DraftsInfo getPerserveInfo() {

		String imgstr = "";
		// Paths are joined with ';' and the trailing separator removed, so [a.jpg,b.jpg] becomes
		// "a.jpg;b.jpg" and an empty list gives "".
		if (mFullTextView.getPictureList().size() > 0) {

			for (int i = 0; i < mFullTextView.getPictureList().size(); i++) {
				imgstr += mFullTextView.getPictureList().get(i) + ";";
			}
			if (imgstr.endsWith(";")) {
				imgstr = imgstr.substring(0, imgstr.length() - 1);
			}
		}

		String JsonStr = "";
		String title = "";
		if (!TextUtils.isEmpty(mFullTextView.getContentByJson())) {

			JsonStr = mFullTextView.getContentByJson();
			title = CirclePageModel.getPromptFormJson(mFullTextView
					.getContentByJson());
		}

		// The millisecond count followed by the decimal text of a random double, so two saves in
		// the same millisecond still get different tagIds.
		String timestamp = System.currentTimeMillis() + "";
		timestamp = timestamp + Math.random();
		DraftsInfo info = new DraftsInfo();
		info.drafts_imgpath = imgstr;
		info.drafts_circle_id = mCircleId + "";
		info.drafts_user_id = Configure.getLoginUid();
		info.drafts_content = JsonStr;
		info.drafts_title = title;
		// Carries the loaded row's id so update in setPerserveInfo targets that row.
		info.drafts_id = tagDraftsId;
		info.tagId = timestamp;
		info.msg = "正在发布";
		info.cachePath = "";
		info.code = 0;
		info.extendsStr = "";
		info.htmls = "";
		info.portfoliourl = "";
		return info;
	}

	/**
	 * With a loaded row it deletes by tagId; otherwise it deletes every state "0" row returned for
	 * this circle.
	 */
	private void deleteDrafts() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (tagDraftsId != -1) {
					DraftsDatabaseHelper.deleteByCircleTagId(tagId, DraftsDatabaseHelper.DATABASE_PATH);	
				}else{
					
					ArrayList<DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId+"", "0");
					if(infos != null && infos.size() > 0){
						
						for (DraftsInfo _info : infos) {
							DraftsDatabaseHelper.deleteByCircleTagId(_info.tagId, DraftsDatabaseHelper.DATABASE_PATH);
						}
					}
					
				}
				
			}
		}).start();
	
	}

	/**
	 * The positive button runs the caller's listener. The negative button dismisses the dialog,
	 * deletes drafts, sets the exit flags and goes back.
	 */
	private void showMsgDialog(Context context, String title, String message,
			View.OnClickListener l) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText(title, message);
		dialog.setPositiveButton("是", l);
		dialog.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteDrafts();
				isPerserve = true;
				isStop = false;
				isExit = !isExit ? true : false;
				AppContext.back();

			}
		});
		dialog.show();

	}

	@Override
	public void onStop() {

		Log.i("devtag", "onStop");

		// Auto-saves only when no exit path has run and no picker, camera or release is in
		// progress. The draft is built from the editor on this thread, and only the database write
		// moves to a worker.
		if (isStop) {
			
			if(!isRelease){
				isRelease = false;
				final DraftsInfo info = getPerserveInfo();
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						setPerserveInfo(info);
					}
				}).start();
			}
		}
		super.onStop();
	}

	@Override
	public void onResume() {

		Log.i("devtag", "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		// Clears the flag set for the picker, camera or release, so the next onStop can auto-save
		// again.
		isRelease = false;
		Log.i("devtag", "onStart");
		super.onStart();
	}

	@Override
	public void onClose() {
		mFullTextView.release();
		// Drops runnables still queued on mHandler, such as a draft restore posted by initData
		// that has not yet run.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

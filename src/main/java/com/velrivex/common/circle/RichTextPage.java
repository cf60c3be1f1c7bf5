/*
 * Runs the page for writing a new thread in a circle: it builds an action bar and a FullTextView
 * editor, then restores the newest unsent draft for the circle from the drafts database on a
 * worker thread. Pictures come from a photo picker or the camera, capped at nine. The release
 * button is enabled through the editor's canPublish callback; publishing stores the post as a
 * state "1" record and hands it to CirclePageModel.uploadThread. Leaving asks whether to save a
 * state "0" draft, and onStop saves one on its own unless a picker, camera or publish flow set
 * isRelease. Worker threads change the shared flags and draft ids, and the Handler returns their
 * results to the thread that built the page.
 */
package com.velrivex.common.circle;

import static com.velrivex.common.circle.DraftsDatabaseHelper.DATABASE_PATH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.TextPicView.FullTextListener;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.aliyun.AliyunUploadManager.MultiUploadData;
import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo.AliyunUploadPhotoResultInfo;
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

public class RichTextPage extends BasePage {

	private TextView mTitle;
	/**
	 * Limit passed to the picker, and the count at which the camera button refuses to open.
	 */
	private final int MAX_PHOTOS_COUNT = 9;
	private FullTextView mFullTextView;
	/**
	 * Stays -1 until setCircleId is called; it is the circle key for draft queries and for saved
	 * records.
	 */
	private int mCircleId = -1;
	private TextView mBack;

	/**
	 * Request code for the camera intent, matched again in onActivityResult_2.
	 */
	private static final int ALTERDIALOGCARMER = 1;

	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Flipped each time a leave path runs; onBack only offers the save prompt while it is false.
	 */
	private boolean isExit = false;// 是否退出

	/**
	 * Mirrors the editor's last canPublish value; a release click does nothing while it is false.
	 */
	private boolean canRelease;// 能否发表主题

	private FrameLayout actionbar_layout1;// actionbar布局

	private TextView mReleaseBtn;// 发表按钮

	/**
	 * Created on the thread that builds the page, so posted runnables run there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler();

	public void setCircleId(int circleId) {
		mCircleId = circleId;
	}

	public RichTextPage(Context context) {
		super(context);
		initialize(context);
	}

	public RichTextPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public RichTextPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Order matters: initListener and initData both use mFullTextView, which only exists once
	 * initView has run.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖子页);
		initView(context);
		initListener(context);
		initData();
	}

	public void initView(Context context) {
		super.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mLayout, lParams);

		actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.action_bar_for_release_thread, null);
		mLayout.addView(actionbar_layout1);

		mTitle = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
		mTitle.setText(R.string.circle_establish_topic);
		mReleaseBtn = (TextView) actionbar_layout1.findViewById(R.id.action_bar_btn);
		// The 0x33 alpha shows a dimmed button until canPublish(true) switches it to the opaque
		// 0xff colour.
		mReleaseBtn.setTextColor(0x3396a8d0);
		mReleaseBtn.setVisibility(View.VISIBLE);
		mReleaseBtn.setPadding(0, 0, Utils.getRealPixel2(20), 0);
		mReleaseBtn.setText(R.string.circle_release_mytopic);
		mReleaseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mReleaseBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mReleaseBtn.setOnClickListener(mOnClickListener);

		mBack = (TextView) actionbar_layout1.findViewById(R.id.action_bar_back);
		mBack.setOnClickListener(mOnClickListener);

		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, 1);
		View line01 = new View(context);
		line01.setBackgroundColor(0xffdbdbdb);
		mLayout.addView(line01, lParams1);

		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, MP);
		mFullTextView = new FullTextView(context);
		mLayout.addView(mFullTextView, lParams2);
	}

	// 初始化数据
	public String tagId;
	/**
	 * -1 means no draft was loaded from the database; any other value makes setPerserveInfo update
	 * instead of insert.
	 */
	public int tagDraftsId = -1;
	/**
	 * While true, onStop saves the current content as a draft; every leave path clears it.
	 */
	private boolean isStop = true;
	private DraftsInfo releaseInfo;
	private boolean isPerserve = false;
	/**
	 * Set when the page hands off to the picker, the camera or publishing, so the onStop that
	 * follows does not save a draft; onStart clears it.
	 */
	private boolean isRelease = false;

	private void initData() {
		new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// mCircleId is read only after this 200 ms pause, so a setCircleId
							// call made within that time is used by the query.
							Thread.sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reads the state "0" drafts for this circle; the last element of the list
						// is the one restored.
						final ArrayList<DraftsInfo> infos = DraftsDatabaseHelper.queryData(DATABASE_PATH, mCircleId + "", "0");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (infos != null && infos.size() > 0) {
									DraftsInfo info = infos.get(infos.size() - 1);
									tagDraftsId = info.drafts_id;
									tagId = info.tagId;
									// A draft whose JSON lacks a title or content key, or does not
									// parse, is deleted on a worker thread and the saved ids are
									// reset.
									if (isClear(info.drafts_content)) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												DraftsDatabaseHelper.deleteByCircleTagId(tagId,
														DATABASE_PATH);
												tagDraftsId = -1;
												tagId = "";
											}
										}).start();
									} else {
										mFullTextView.setContentFromJson(info.drafts_content);
										// The continue/discard choice is only offered for a draft
										// that carries a real database id.
										if (info.drafts_id > -1) {
											showEditDialog(info);
										}
									}
								}
							}
						});

					}
				}).start();
	}

	/**
	 * Discard empties the editor and deletes the draft by its tagId; continue only closes the
	 * dialog and keeps the content already restored.
	 */
	private void showEditDialog(final DraftsInfo info) {
		final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText("", "是否编辑上次未发布的内容");
		dialog.setNegativeButton("放弃", new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFullTextView.clearContent();
				new Thread(new Runnable() {

					@Override
					public void run() {
						DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DATABASE_PATH);
						tagDraftsId = -1;
					}
				}).start();
			}
		});
		dialog.setPositiveButton("继续", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void initListener(Context context) {
		mFullTextView.setOnBottomItemClickListener(new FullTextListener.OnBottomItemClickListener() {

			@Override
			public void clickphoto() {
				openPickerPage();
			}

			@Override
			public void clickcamera() {
				// The camera adds one picture per shot, so it is blocked once nine are present;
				// the picker enforces its own limit.
				if (mFullTextView.getPictureList() != null
						&& mFullTextView.getPictureList().size() >= MAX_PHOTOS_COUNT) {
					DialogUtils.showShortToast(getContext(), "当前已选择了" + MAX_PHOTOS_COUNT
							+ "张图片", 0, 0);
				} else {
					openCamera();
				}
			}

			@Override
			public void clickinput() {
			}

		});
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
		isRelease = true;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(MAX_PHOTOS_COUNT);
		page.setQuitWithoutDialog(true);
		// The picker starts with the editor's current pictures, so onChoose receives the whole
		// selection and not only new picks.
		page.setDoBackListener(mFullTextView.getPictureList(), false, null);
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
				// Only the first path is checked for a readable, non-empty file before insertion.
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
					return;
				}
				File file = new File(imgs[0]);
				if (!file.exists() || file.length() == 0) {
					DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
				} else {
					insertPic(imgs);
				}
			}
		});

		AppContext.popupAnim(page, 3);

	}

	/**
	 * Inserts only the paths that differ by position from the editor's list. Example: current [a,
	 * b] and picked [a, c, d] give [c, d], since index 1 differs and index 2 is past the end of
	 * the list.
	 */
	private void insertPic(String[] imgs) {
		ArrayList<String> imgList = new ArrayList<String>();
		ArrayList<String> images = mFullTextView.getPictureList();
		if (images != null && images.size() > 0) {
			for (int i = 0; i < imgs.length; i++) {
				if (images.size() > i) {
					if (!images.get(i).equals(imgs[i])) {// 图片路径不一样 插入图片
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

	/**
	 * Returns its argument unchanged; the call in onActivityResult_2 ignores the result.
	 */
	private String getImagePath(String imgPath) {
		String path = new String();
		path = imgPath;
		return path;
	}

	private String cameraPath;

	private void openCamera() {
		isRelease = true;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The file name uses one-second resolution, and a file already at that path is deleted so
		// the capture writes to a fresh file.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String strDate = df.format(new Date());
		cameraPath = dir + File.separator + strDate + ".jpg";

		File temp = new File(cameraPath);
		if (temp.exists())
			temp.delete();

		Uri uri = Uri.fromFile(temp);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		((Activity) getContext()).startActivityForResult(intent, ALTERDIALOGCARMER);// 采用ForResult打开
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// The media scan runs for any camera result; the picture is inserted only when the result
		// is OK and the file exists, and otherwise handling passes to the super class.
		if (requestCode == ALTERDIALOGCARMER) {
			File temp = new File(cameraPath);
			Utils.fileScan(getContext(), cameraPath);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				getImagePath(cameraPath);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(cameraPath);
				mFullTextView.insertPic(paths);
				return true;

			}
		}

		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == mBack){
				exit();
			}else if (v == mReleaseBtn) {
				if (canRelease) {
					Utils.hideInput(AppContext.activity());
					MultiUploadData imgs = new MultiUploadData();
					imgs.files = new ArrayList<AliyunUploadPhotoResultInfo>();

					if (mFullTextView.getPictureList() != null
							&& mFullTextView.getPictureList().size() > 0) {

						// Each picture becomes one upload entry, with its path stored as both
						// imgPath and extObject.
						for (int i = 0; i < mFullTextView.getPictureList().size(); i++) {
							AliyunUploadPhotoResultInfo mInfo = new AliyunUploadPhotoResultInfo();
							mInfo.imgPath = mFullTextView.getPictureList().get(i);
							mInfo.extObject = mFullTextView.getPictureList().get(i);
							imgs.files.add(mInfo);
						}
					}
					isRelease = true;
					// preserveData fills releaseInfo before its thread starts, so the uploadThread
					// call below receives the new record even though the page is already closed.
					preserveData("1");
					AppContext.close(RichTextPage.this);
					CirclePageModel.uploadThread(getContext(), releaseInfo, imgs);
				}
			}

		}
	};

	/**
	 * Asks about saving only when isCanPreserve finds something to keep; otherwise it deletes the
	 * drafts and goes back straight away.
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
			isExit = isExit ? false : true;
			AppContext.back();
		}
	}

	/** 判断当前内容可否保存 **/
	public boolean isCanPreserve(String json) {
		boolean flag = false;
		if (json.length() <= 0)
			flag = false;
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("title") && !TextUtils.isEmpty(object.getString("title"))) {
				flag = true;
			}
			if (object.has("content")) {
				JSONArray jsonArray = object.getJSONArray("content");
				if (jsonArray.length() > 0) {
					flag = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns true unless the JSON parses and has both a title key and a content key; the values
	 * themselves are not checked.
	 */
	private boolean isClear(String json) {
		boolean flag = true;
		if (json.length() <= 0)
			flag = true;
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("title") && object.has("content")) {
				flag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public boolean onBack() {// 当进入此Page，按键原本的作用将别屏蔽掉
		Log.i("lwjtag", "onBack()");
		Utils.hideInput(AppContext.activity());
		// Prompts only on the first back press; after a leave path has flipped isExit, it falls
		// through to the normal back handling.
		if (!isExit && isCanPreserve(mFullTextView.getContentByJson())) {
			showMsgDialog(getContext(), "", "是否保存草稿", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					preserveData("0");
				}
			});

			return true;
		}
		// Drafts are deleted unless a save or leave path has already set isPerserve.
		if (!isPerserve) {
			isPerserve = false;
			deleteDrafts();
		}
		isStop = false;
		return super.onBack();
	}

	/** state为0时存草稿 ,为1时发布 **/
	private void preserveData(final String state) {
		final DraftsInfo info = getPerserveInfo();
		info.state = state;
		releaseInfo = info;

		new Thread(new Runnable() {

			@Override
			public void run() {
				if ("1".equals(state)) {
					deleteDraftsNow();
					DraftsDatabaseHelper.add(DATABASE_PATH, info);
				} else {
					setPerserveInfo(info);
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
						isExit = isExit ? false : true;
						AppContext.back();
					}
				});

			}
		}).start();
	}

	/**
	 * A loaded draft is updated in place; otherwise the record saved earlier by this page, if any,
	 * is deleted, the new one is added and its tagId kept so the next save replaces it.
	 */
	private void setPerserveInfo(DraftsInfo info) {
		if (tagDraftsId != -1) {
			DraftsDatabaseHelper.update(info, DATABASE_PATH);
		} else {
			if (!TextUtils.isEmpty(tagId)) {
				DraftsDatabaseHelper.deleteByCircleTagId(tagId, DATABASE_PATH);
			}
			DraftsDatabaseHelper.add(DATABASE_PATH, info);
			tagId = info.tagId;
		}
	}

	/**
	 * Pictures are joined with ";", e.g. [a, b] gives "a;b". The tagId is the current millis
	 * followed by Math.random(), e.g. "12345" + "0.42" gives "123450.42".
	 */
	private DraftsInfo getPerserveInfo() {

		String imgstr = "";
		if (mFullTextView.getPictureList().size() > 0) {
			for (int i = 0; i < mFullTextView.getPictureList().size(); i++) {
				imgstr = imgstr + mFullTextView.getPictureList().get(i) + ";";
			}
			if (imgstr.endsWith(";")) {
				imgstr = imgstr.substring(0, imgstr.length() - 1);
			}
		}

		String contentStr = "";
		String title = "";
		// The title is derived from the content JSON by CirclePageModel, so both stay empty when
		// the editor returns nothing.
		if (!TextUtils.isEmpty(mFullTextView.getContentByJson())) {
			contentStr = mFullTextView.getContentByJson();
			title = CirclePageModel.getPromptFormJson(mFullTextView.getContentByJson());
		}

		String timestamp = System.currentTimeMillis() + "";
		timestamp += Math.random();
		DraftsInfo info = new DraftsInfo();
		info.drafts_imgpath = imgstr;
		info.drafts_circle_id = mCircleId + "";
		info.drafts_user_id = Configure.getLoginUid();
		info.drafts_content = contentStr;
		info.drafts_title = title;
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

	private void deleteDrafts() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteDraftsNow();
			}
		}).start();
	}

	/**
	 * Runs on the calling thread. With a loaded draft, only that draft is deleted by tagId;
	 * otherwise every state "0" draft of the circle is deleted.
	 */
	private void deleteDraftsNow() {
		if (tagDraftsId != -1) {
			DraftsDatabaseHelper.deleteByCircleTagId(tagId, DATABASE_PATH);
		} else {
			ArrayList<DraftsInfo> infos = DraftsDatabaseHelper.queryData(DATABASE_PATH,
					mCircleId + "", "0");
			if (infos != null && infos.size() > 0) {
				for (DraftsInfo info : infos) {
					DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DATABASE_PATH);
				}
			}
		}
	}

	/**
	 * "是" runs the given listener; "否" deletes the drafts and leaves the page with the same flag
	 * updates as the other leave paths.
	 */
	private void showMsgDialog(Context context, String title, String message,
			final OnClickListener l) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText(title, message);
		dialog.setPositiveButton("是", l);
		dialog.setNegativeButton("否", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteDrafts();
				isPerserve = true;
				isStop = false;
				isExit = isExit ? false : true;
				AppContext.back();
			}
		});
		dialog.show();
	}

	@Override
	public void onStop() {
		Log.i("lwjtag", "onStop");
		// Saves the content when the page stops outside a picker, camera or publish flow, for
		// example when the app goes to the background.
		if (isStop && !isRelease) {
			isRelease = false;
			final DraftsInfo info = getPerserveInfo();
			new Thread(new Runnable() {

				@Override
				public void run() {
					setPerserveInfo(info);
				}
			}).start();
		}
		super.onStop();
	}
	
	

	@Override
	public void onResume() {
		Log.i("lwjtag", "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		// Clears isRelease once the page is visible again, so the next stop saves a draft.
		isRelease = false;
		Log.i("lwjtag", "onStart");
		super.onStart();
	}

	@Override
	public void onClose() {
		// Removing pending posts stops queued database callbacks from touching the editor after
		// the page is closed.
		mFullTextView.release();
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

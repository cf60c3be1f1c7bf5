/*
 * A full-screen post editor built in code inside a RelativeLayout, with a top bar (back, title,
 * publish), a status-tips overlay, a rich edit view and a bottom add-picture button. Every button
 * click goes through one shared listener. Both the add-picture button and the editor's insert
 * callback check the image count against the 20-image cap. Publish first checks the total text
 * length against the 5000-character cap. It then turns the editor's rich objects into a JSON array
 * of type/content items and passes it to postData. The counts are recomputed from the editor's
 * objects on each call, so no count is kept in a field.
 */
package com.gardenix.common.richtextview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.photopicker.PhotoPickerPage;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.ctrls.StatusTips;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditPage extends BasePage{
	private ImageButton mBackBtn;
	private TextView mSaveBtn;
	private TextView mTitle;
	private RelativeLayout mTopBar;
	private StatusTips mTips;
	private RichEditView mRichEdit;
	private TextView mBtnAddPic;
	
	/**
	 * At most one dialog is held: postData dismisses any previous one before showing a new one,
	 * and the main-thread callback clears the field.
	 */
	private ProgressDialog mProgressDialog;

	/** 拍照临时文件 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()+"/XAlien/appdata/cache"+"/avatartemp.img";
	/**
	 * Request code sent with the camera intent in openCamera, so the result can be matched when it
	 * returns to the hosting Activity.
	 */
	private int CAMERA_RESULTCODE = 3;
	
	private Handler mUiHandler;
	private HandlerThread mUploadThread;
	private Handler mUploadThreadHandler;
	
	/**
	 * Cap on IMAGE entries in the editor, checked by getPicNumber callers.
	 */
	private int mPicMax = 20;
	/**
	 * Cap on characters summed over STRING entries only, so images do not count toward it.
	 */
	private int mCharMax = 5000;
	
	public RichEditPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public RichEditPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public RichEditPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(final Context context) {
		setBackgroundColor(0xffffffff);
		
		// The bar gets id 1 so the editor below can be anchored BELOW it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		mTopBar.setId(1);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(mTopBar, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, params);
		
		// Same height as the bar, so the publish tap target fills the bar vertically.
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(100));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mSaveBtn = new TextView(context);
		mSaveBtn.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(30), 0);
		mSaveBtn.setTextColor(Utils.createColorStateList(0xff666666, 0xffaaaaaa));
		mSaveBtn.setText("发布");
		mSaveBtn.setGravity(Gravity.CENTER);
		mSaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mSaveBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mSaveBtn, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitle = new TextView(context);
		mTitle.setSingleLine();
		mTitle.setTextColor(0xff333333);
		mTitle.setTextSize(18);
		mTitle.setText("创建帖子");
		mTitle.setGravity(Gravity.CENTER);
		mTopBar.addView(mTitle, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTips = new StatusTips(context);
		addView(mTips, params);
		mTips.setVisibility(View.GONE);
		// The editor is hidden while the tips are visible and shown again when they hide, so the
		// two never overlap.
		mTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			@Override
			public void onVisibleChanged(boolean visible) {
				mRichEdit.setVisibility(visible ? GONE : VISIBLE);
			}
		});
		mTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtnAddPic = new TextView(context);
		mBtnAddPic.setText("添加图片");
		mBtnAddPic.setGravity(Gravity.CENTER);
		mBtnAddPic.setTextColor(0xffffffff);
		mBtnAddPic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(0xff2c2c2c);
		GradientDrawable press = new GradientDrawable();
		press.setColor(0xff555555);
		mBtnAddPic.setBackgroundDrawable(Utils.newSelector(getContext(), normal, press));
		mBtnAddPic.setOnClickListener(mOnClickListener);
		addView(mBtnAddPic, params);
		mBtnAddPic.setId(2);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The editor fills the space between the bar (id 1) and the add-picture button (id 2),
		// with 30-unit margins on the top and sides.
		params.addRule(RelativeLayout.BELOW, 1);
		params.addRule(RelativeLayout.ABOVE, 2);
		params.topMargin = Utils.getRealPixel2(30);
		params.leftMargin = Utils.getRealPixel2(30);
		params.rightMargin = Utils.getRealPixel2(30);
		mRichEdit = new RichEditView(context);
		addView(mRichEdit, params);
		mRichEdit.setInsertClickListener(new RichEditView.OnInsertClickListener() {
			
			@Override
			public void onClick(int insertPos) {
				// With 20 images, 20 - 20 = 0 and the limit toast shows; with 19 there is 1 slot
				// left and no toast.
				int picNum = getPicNumber();
				int currnetAddPicNum = mPicMax - picNum;
				if (currnetAddPicNum <= 0) {
					Toast.makeText(getContext(), "图片数量已达上限(" + mPicMax + "张)", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mRichEdit.setReplaceClickListener(new RichEditView.OnReplaceClickListener() {
			
			@Override
			public void onClick(int insertPos) {
			}
		});
		// Starts the editor with empty content.
		mRichEdit.setUBBString("");
	}
	
	/**
	 * Shows the loading tips, then builds the request JSON on a new thread. The user id, token and
	 * request type are added only when config info is present.
	 */
	private void loadData() {
		mTips.showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					ConfigInfo configInfo = Configure.getConfigInfo(false);
					if (configInfo != null) {
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("access_token", Configure.getLoginToken());
						postJson.put("request_type", "seller");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A Handler on the main looper moves the follow-up back to the UI thread, where
				// views may be touched.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}).start();
	}
	
	/**
	 * Shows a saving dialog, then builds the request on a background thread. The user id, token
	 * and the serialized array go under "introduce" only when config info exists.
	 */
	private void postData(final JSONArray arr) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Runs on the UI thread because it is called from the click handler, and
		// ProgressDialog.show needs that thread.
		mProgressDialog = ProgressDialog.show(getContext(), "", "正在保存...");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					ConfigInfo configInfo = Configure.getConfigInfo(false);
					if (configInfo != null) {
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("access_token", Configure.getLoginToken());
						postJson.put("introduce", arr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Dismissing the dialog has to happen on the main thread, so it is posted through
				// a main-looper Handler instead of being run on the worker thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sums the lengths of the STRING entries only. For example, "abc", an image and "de" give 3 +
	 * 2 = 5. A null list gives 0.
	 */
	private int getCharNumber() {
		int count = 0;
		ArrayList<RichObject> richObjs = mRichEdit.getRichObjs();
		if (richObjs != null) {
			for (RichObject richObject : richObjs) {
				if (richObject.type == RichObject.STRING) {
					count += richObject.string.length();
				}
			}
		}
		return count;
	}
	
	/**
	 * Counts IMAGE entries; a null list gives 0.
	 */
	private int getPicNumber() {
		int count = 0;
		ArrayList<RichObject> richObjs = mRichEdit.getRichObjs();
		if (richObjs != null) {
			for (RichObject richObject : richObjs) {
				if (richObject.type == RichObject.IMAGE) {
					count ++;
				}
			}
		}
		return count;
	}
	
	/**
	 * One listener shared by the back, add-picture and publish buttons, told apart by comparing
	 * view identity.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is delegated to the hosting Activity, so the context must be an Activity or the
			// cast throws ClassCastException.
			if (v == mBackBtn) {
				((Activity)getContext()).onBackPressed();
			} else if (v == mBtnAddPic) {
				int picNum = getPicNumber();
				int currnetAddPicNum = mPicMax - picNum;
				if (currnetAddPicNum <= 0) {
					Toast.makeText(getContext(), "图片数量已达上限(" + mPicMax + "张)", Toast.LENGTH_SHORT).show();
				}
			} else if (v == mSaveBtn) {
				int charNum = getCharNumber();
				// The limit is checked before anything is serialized. For example, 5001 characters
				// shows the toast and nothing is posted.
				if (charNum > mCharMax) {
					Toast.makeText(getContext(), "输入的字数不能超过" + mCharMax + "字", Toast.LENGTH_SHORT).show();
				} else {
					// Each entry becomes {"type": "image" or "text", "content": string}. Style,
					// alignment, size, link and localImg fields are not included.
					JSONArray arr = new JSONArray();
					ArrayList<RichObject> richObjs = mRichEdit.getRichObjs();
					if (richObjs != null) {
						try {
							for (RichObject richObject : richObjs) {
								JSONObject item = new JSONObject();
								if (richObject.type == RichObject.IMAGE) {
									item.put("type", "image");
								} else {
									item.put("type", "text");
								}
								item.put("content", richObject.string);
								arr.put(item);
							}
						} catch (JSONException e) {
						}
					}
					// postData is reached even when the list is null, and then receives an empty
					// array.
					postData(arr);
				}
			}
		}
	};
	
	/**
	 * Opens a picker in mode 0 as a popup page. On choose, it closes the page before checking the
	 * result, so the picker is gone even when a toast follows.
	 */
	private void openPickerPage() {
		final PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnCancelListener(new PhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {
			}
		});
		page.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				XAlien.main.closePopupPage(page);
				// A null or empty selection shows an error toast and stops.
				if (imgs == null || imgs.length == 0) {
					Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the first chosen path is checked. A missing or zero-length file triggers
				// the "cannot load" toast.
				File imgFile = new File(imgs[0]);
				if (!imgFile.exists() || imgFile.length() == 0) {
					Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();					
				}
			}
		});
		XAlien.main.popupPage(page);
	}
	
	private void openCamera(){
		/*****拍照显示临时图片*******/
		File dir = new File(Utils.getSdcardPath()+"/XAlien/appdata/cache");
		// Creates the cache directory if needed, so the camera has somewhere to write the output
		// file.
		if(!dir.exists())
			dir.mkdirs();
		
		File file = new File(CAMERA_TEMPIMG);//创建临时存放图片文件
		// Any old temp file is deleted first, so an image left there cannot be mistaken for the
		// new capture.
		if(file.exists())
			file.delete();
		Uri u = Uri.fromFile(file);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        // EXTRA_OUTPUT makes the camera write the full image to the temp file, not return a
        // thumbnail in the result intent.
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity)getContext()).startActivityForResult(i, CAMERA_RESULTCODE);
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
}

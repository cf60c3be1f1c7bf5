/*
 * Lets the user type a tag name and choose an avatar, then creates a private tag on the server.
 * Tapping the avatar opens a popup offering the gallery or the camera. Either source goes through
 * a clip page, then UpLoadImageTask uploads the clip, downloads it back and shows it round. The
 * finish button turns on only once tagNameSelected and tagPicSelected are both set. Finish sends
 * the name, the uploaded URL and PageType from a worker thread; on success it closes the page and
 * broadcasts REFRESH_MANAGE_TAG. Camera results arrive through onActivityResult_2. The blurred
 * background bitmap is cached across popups and recycled in onClose.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.MPhotoPickerPage.OnCancelListener;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo.AliyunUploadPhotoResultInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.PublishEntryPage.OnClickBtnListener;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterPage extends BasePage {

	EditText inputTagName;
	LinearLayout default_ava_area;
	RoundedImageView uploadpic;
	ImageView back;
	TextView finish;
	Bitmap gaoSiBmp;
	Context mContext;
	
	/**
	 * The two page types; createTag sends the chosen one to the server as the string "type" and
	 * stores it on the new tag, e.g. ILIKE goes out as "1".
	 */
	final int IAM = 2;
	final int ILIKE = 1;

	/**
	 * Starts as ILIKE; setPageType has to be called before finish is tapped, because createTag
	 * reads this field when it builds the request.
	 */
	int PageType = ILIKE;
	
	/**
	 * Request codes for the two image sources; the camera code is 1, the value onActivityResult_2
	 * tests for.
	 */
	private static final int CAMERA_RESULTCODE_ICON = 1;
	private static final int PHOTOPICK_RESULTCODE_ICON = 3;
	/**
	 * The camera app writes its photo to this path through EXTRA_OUTPUT, and onActivityResult_2
	 * reads it back from the same path.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()
			+ "/XAlien/appdata/cache/avatartemp.img";

	LayoutInflater inflater;
	private String mUploadAvatar;
	ProgressDialog mProgressDialog;
	/**
	 * Created while the page is constructed, so posted runnables run on that thread; the worker
	 * thread in createTag and the download callback use it to reach the UI.
	 */
	Handler mHandler = new Handler();
	
	public CharacterPage(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public void setPageType(int pageType) {
		PageType = pageType;
	}
	
	private void init() {
		inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.character, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
		inputTagName = (EditText)layout.findViewById(R.id.inputTagName);
		inputTagName.addTextChangedListener(watcher);
		// The 16-character cap is applied before the watcher sees the text, so filtering only ever
		// shortens an already capped name.
		inputTagName.setFilters(new InputFilter[]{new LengthFilter(16)}); 
		default_ava_area = (LinearLayout)layout.findViewById(R.id.default_ava_area);
					
		back = (ImageView)layout.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				AppContext.close(CharacterPage.this);
			}
		});
		
		finish = (TextView)layout.findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				createTag();
			}
		});
		
		uploadpic = (RoundedImageView)layout.findViewById(R.id.uploadpic);
		uploadpic.setOval(true);
		uploadpic.setScaleType(ScaleType.CENTER_CROP);
		uploadpic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Utils.hideInput(AppContext.activity());//隐藏键盘
				final PublishEntryPage page = new PublishEntryPage(getContext());
				page.useBeautyCamera(false);
				// The blurred screenshot is taken on the first tap only and reused on later taps;
				// onClose recycles it.
				if (gaoSiBmp == null) {
					gaoSiBmp = Utils.takeFakeGlassScreenShot(CharacterPage.this,
							0xdbffffff);
				}
				page.setGaoSiBgk(gaoSiBmp);
				page.setOnClickBtnListener(new OnClickBtnListener() {
							
					@Override
					public void clickPhotos() {
						// The entry popup is closed before the picker or camera is opened, so only
						// one overlay is active at a time.
						AppContext.close(page);
						openPhotoPicker(PHOTOPICK_RESULTCODE_ICON);
					}
					@Override
					public void clickCamera() {
						AppContext.close(page);
						openCamera(CAMERA_RESULTCODE_ICON);
					}
					@Override
					public void clickBeautyCamera() {
						
					}
				});
				AppContext.popup(page);
			}
		});
	}
	
	/**
	 * Builds the request from the current name, the uploaded avatar URL and PageType, then runs
	 * the blocking server call on a new thread and posts the result handling back through
	 * mHandler.
	 */
	protected void createTag() {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				JSONObject resObj = new JSONObject();
				try {
					resObj.put("name", inputTagName.getText().toString());
					resObj.put("img", mUploadAvatar);
					resObj.put("type", String.valueOf(PageType));
					
					// Blocking network call; a null result is handled below as a generic failure
					// toast.
					final ResultMessage mResult = ServiceUtils.createPrivateTagTask(resObj);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if (mResult != null) {
								// Code 0 means success. The new tag is wrapped as the single child
								// of a parent tag with id "0", so listeners get a two-level
								// structure; e.g. a server result of 57 becomes the child tagId
								// "57".
								if(mResult.code == 0) {
									DialogUtils.showToast(mContext, mResult.msg, Toast.LENGTH_SHORT, 1);
									AppContext.close(CharacterPage.this);
									UserTag mTag = new UserTag();
									mTag.tagId = "0";
									mTag.tagName = "个性";
									UserTag mSecTag = new UserTag();
									mSecTag.tagId = mResult.result+"";
									mSecTag.tagName = inputTagName.getText().toString();
									mSecTag.tagimg = mUploadAvatar;
									mSecTag.type = String.valueOf(PageType);
									mSecTag.isPrivate = "yes";
									mTag.secondTags = new ArrayList<UserTag>();
									mTag.secondTags.add(mSecTag);
									Event.sendEvent(EventId.REFRESH_MANAGE_TAG, mTag);
								} else {
									DialogUtils.showToast(mContext, mResult.msg, Toast.LENGTH_SHORT, 0);
								}
							} else {
								DialogUtils.showToast(mContext, "创建失败", Toast.LENGTH_SHORT, 0);
							}
						}
					});
												
				
				} catch (JSONException e) {
					// If building the JSON fails, nothing is sent and the user sees no message.
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	private boolean isChanged = false;
	private boolean isImageChanged = false;
	
	/**
	 * Matches any character that is not an ASCII letter, an ASCII digit or in the CJK range U+4E00
	 * to U+9FA5; the watcher strips every match.
	 */
	String reg = "[^a-zA-Z0-9\u4E00-\u9FA5]";// 要过滤的东西就写入这里,自己可以添加
	/**
	 * Both flags gate the finish button: the name watcher enables it only if a picture is already
	 * set, and the download callback enables it only if a name is already set.
	 */
	boolean tagNameSelected = false;
	boolean tagPicSelected = false;
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = s.toString();
			if (editable.length() > 0) {
				Pattern p = Pattern.compile(reg); 
				String filterStr = p.matcher(editable).replaceAll("").trim();  //过滤后的
				 // The text is rewritten only when something was stripped. setText fires this
				 // watcher again, and the second pass finds nothing to strip, so it stops. For
				 // example, "ab#1" becomes "ab1" with the cursor at 3.
				 if (!editable.equals(filterStr)) {
					inputTagName.setText(filterStr);
					inputTagName.setSelection(filterStr.length());
				  } 

			tagNameSelected = true;
			if (tagPicSelected) {
				finish.setTextColor(0xffffffff);
				finish.setBackgroundResource(R.drawable.next_bgk_enable_selector);
				finish.setEnabled(true);
			}
			} else {
				// An empty name disables finish even when a picture has already been uploaded.
				tagNameSelected = false;
				finish.setTextColor(0xffd9d9d9);
				finish.setBackgroundResource(R.drawable.next_bgk_disable);
				finish.setEnabled(false);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	

	
 	private DnImg mDnImg = new DnImg();
	
	/**
	 * Shows the gallery picker. The first chosen file is checked and then passed to the clip page
	 * through named callMethod calls, and the clipped result is uploaded.
	 */
	protected void openPhotoPicker(final int code) {

		final MPhotoPickerPage mPhotoPickerPage = new MPhotoPickerPage(mContext);
		mPhotoPickerPage.setMode(0);
		mPhotoPickerPage.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(View v) {
			}
		});
		mPhotoPickerPage.setOnChooseListener(
				new MPhotoPickerPage.OnChooseImageListener() {

					public void onChoose(String imgs[]) {
						AppContext.close(mPhotoPickerPage);
						// A null or empty selection closes the picker with an error toast and
						// starts no upload.
						if (imgs == null || imgs.length == 0) {
							Toast.makeText(getContext(), "选图异常！",
									Toast.LENGTH_LONG).show();
							return;
						}
						File file = new File(imgs[0]);
						// Only the first path is used; a missing or zero-length file is rejected
						// before the clip page is loaded.
						if (!file.exists() || file.length() == 0) {
							Toast.makeText(getContext(), "无法加载此图！",
									Toast.LENGTH_LONG).show();
						} else {
							final IPage mPage = PageLoader
									.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());

							mPage.callMethod("hideModeIcon");
							AppContext.popup(mPage, true);
							mPage.callMethod("setData", imgs[0]);
							mPage.callMethod("setOnClipCompleteListener",
									new OpusImageClipPage.OnClipCompleteListener() {

										@Override
										public void onClipComplete(String imgPath,
												int width, int hight) {
 											// Uploads only for the gallery request code, which is
 											// the only code passed here from the entry popup.
 											if (code == PHOTOPICK_RESULTCODE_ICON) {
 												new UpLoadImageTask().execute(
 														Configure.getLoginUid(),
 														imgPath);
 											}
										}
									});
						}
					}
				});
		AppContext.popupAnim(mPhotoPickerPage, 3);
	}

	private void openCamera(int resultcode) {
		// The cache directory is created first so the camera app has somewhere to write.
		if (!new File(Utils.getSdcardPath() + "/XAlien/appdata/cache").exists()) {
			new File(Utils.getSdcardPath() + "/XAlien/appdata/cache").mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		// A leftover photo is deleted so that the existence check in onActivityResult_2 passes
		// only after a new capture.
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, resultcode);
	}
	
	/**
	 * Uploads a clipped image and then shows it as the avatar. The progress dialog is stored in
	 * the page's field so that both onPostExecute and the download callback can dismiss it.
	 */
	class UpLoadImageTask extends AsyncTask<String, Void, AliyunUploadPhotoResultInfo>{

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在上传图片...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			super.onPreExecute();
		}

		/**
		 * params[0] is the login uid and params[1] is the clipped image path, the order both clip
		 * listeners use when they call execute.
		 */
		@Override
		protected AliyunUploadPhotoResultInfo doInBackground(String... params) {
			//uid photopath
			AliyunUploadPhotoResultInfo uploadImg = ReqData.uploadImage(params[0],
					params[1]);
			return uploadImg;
		}

		@Override
		protected void onPostExecute(AliyunUploadPhotoResultInfo result) {
			if (result == null) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// createTag later sends this URL as "img".
				mUploadAvatar = result.portfolioUrl;
				if (!TextUtils.isEmpty(mUploadAvatar)) {
					// The uploaded image is downloaded again at 172 scaled pixels to build the
					// preview, and the dialog stays up until that download finishes.
					mDnImg.dnImg(mUploadAvatar,Utils.getRealPixel(172),new OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							isImageChanged = true;
							
							// The dismissal is posted through mHandler so that it runs on the
							// page's thread whichever thread delivers onFinish.
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
								}
							});
							// Shows the round preview, hides the default placeholder area and
							// marks the picture as chosen before checking whether finish can be
							// enabled.
							Bitmap roundBmp = BitmapUtil.toRoundBitmap(bmp);
							uploadpic.setImageBitmap(roundBmp);
 							tagPicSelected = true;
							default_ava_area.setVisibility(View.INVISIBLE);
							if (tagPicSelected && tagNameSelected) {
								finish.setTextColor(0xffffffff);
								finish.setBackgroundResource(R.drawable.next_bgk_enable_selector);
								finish.setEnabled(true);	
							}
 						}
					});
				}
				super.onPostExecute(result);
			}
		}
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 is CAMERA_RESULTCODE_ICON. The captured file must exist and the result
		// must be OK before the clip page is opened on it.
		if (requestCode == 1) {
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				try {
					final IPage mPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE,
							getContext());
					AppContext.popup(mPage, true);
					mPage.callMethod("hideModeIcon");
					mPage.callMethod("setData", CAMERA_TEMPIMG);
					mPage.callMethod("setOnClipCompleteListener",
							new OpusImageClipPage.OnClipCompleteListener() {

								@Override
								public void onClipComplete(String imgPath,
										int width, int hight) {
									new UpLoadImageTask().execute(
											Configure.getLoginUid(),
											imgPath);							
									}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns true to mark the result as consumed, even if setting up the clip page
				// threw.
				return true;
			}
		}
		// Any other request code, or a cancelled capture, goes to the base class.
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	@Override
	public void onClose(){
		// Hides the keyboard and frees the cached blurred bitmap before the base close runs.
		Utils.hideInput(AppContext.activity());
		if (gaoSiBmp != null) {
			gaoSiBmp.recycle();
			gaoSiBmp = null;
		}
		super.onClose();
	}
	
}

/*
 * Collects a newly registered user's avatar, nickname, gender and birthday on one step of a
 * sign-up flow, then sends them to the server and hands off to the next page. The host calls
 * setRegisterUserId, setStep, allowClose and setOnLoginListener; these prefill the fields and
 * store what the next page receives. The avatar goes through a chooser (photo picker or camera),
 * then a clip page, then an upload whose returned URL becomes avatarUrl. Two flags, avaratIsSeted
 * and nicknameIsSeted, are updated from the download, upload and text-watcher callbacks and decide
 * when the Next button looks enabled. Upload and save results from worker threads are posted back
 * through mHandler before any view is touched.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.velrivex.common.clip.ClipPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OpusClipView;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.io.File;

import org.json.JSONObject;

public class RegisterInformationPage extends BasePage {
	/**
	 * Created with the page, so it binds to the constructing thread's looper; worker threads post
	 * their UI updates through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Fixed camera output path shared by openCamera, which deletes and targets it, and
	 * onActivityResult_2, which clips it once the camera returns.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache" + "/avatartemp.img";
	/**
	 * Request code passed to startActivityForResult; onActivityResult_2 treats only this code as
	 * its own.
	 */
	private int CAMERA_RESULTCODE = 3;

	private RoundedImageView mAvatar;
	private EditText mNickNameInput;
	private RelativeLayout mGenderChoosContainer;
	private TextView mGenderChoos;
	private RelativeLayout mBirthdayTextContainer;
	private TextView mBirthdayText;
	private TextView mStepView;
	private int mCurrentStep;
	private int mTotalStep;
	private TextView mNextBtn;
	private TextView mCloseBtn;
	private ImageView mBackBtn;
	private OnLoginListener mOnLoginListener;
	/**
	 * Set only after an avatar bitmap is shown, either downloaded in setRegisterUserId or uploaded
	 * after clipping; together with nicknameIsSeted it controls how the Next button looks.
	 */
	private boolean avaratIsSeted = false;
	private boolean nicknameIsSeted = false;
	private String mUserId;
	/**
	 * Server URL of the avatar; the Next click refuses to submit while it is empty, and it is sent
	 * as user_icon.
	 */
	private String avatarUrl = "";
	private DnImg mDnImg = new DnImg();
	private ProgressDialog mProgressDialog;
	/**
	 * Birthday with a 0-based month, as DatePicker uses; it is converted to 1-based only for
	 * display and for the request.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Remembered so the following page gets the same close permission through allowClose.
	 */
	private boolean mAllowClose = false;
	
	private RelativeLayout mContentView;
	
	public RegisterInformationPage(Context context) {
		super(context);
		
		initView(context);
	}
	
	public RegisterInformationPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	public RegisterInformationPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}

	/**
	 * Inflates the layout, wires each clickable view to the shared mOnClickListener and sets the
	 * default birthday. The close button starts hidden until allowClose(true), and the back button
	 * stays invisible.
	 */
	public void initView(Context context){

		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		mContentView = (RelativeLayout) mLayoutInflater.inflate(R.layout.register_information_page_main, null);
		addView(mContentView, params);
		
		mNextBtn = (TextView) findViewById(R.id.register_next_btn);
		mNextBtn.setOnClickListener(mOnClickListener);
		
		mStepView = (TextView) findViewById(R.id.register_step);
		
		mCloseBtn = (TextView) findViewById(R.id.register_close_btn);
		mCloseBtn.setOnClickListener(mOnClickListener);
		mCloseBtn.setVisibility(View.GONE);
		
		mBackBtn = (ImageView) findViewById(R.id.register_back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mBackBtn.setVisibility(View.INVISIBLE);
		
		mAvatar = (RoundedImageView) findViewById(R.id.register_avatar);
		mAvatar.setOnClickListener(mOnClickListener);
		
		mNickNameInput = (EditText) findViewById(R.id.register_nickname_input);
		mNickNameInput.addTextChangedListener(watcher);
		
		mGenderChoosContainer = (RelativeLayout) findViewById(R.id.gender_choose_container);
		mGenderChoosContainer.setOnClickListener(mOnClickListener);
		mGenderChoos = (TextView) findViewById(R.id.gender_choose);
		mGenderChoos.setOnClickListener(mOnClickListener);
		
		mBirthdayTextContainer = (RelativeLayout) findViewById(R.id.register_birthday_container);
		mBirthdayTextContainer.setOnClickListener(mOnClickListener);
		mBirthdayText = (TextView) findViewById(R.id.register_birthday);
		mBirthdayText.setOnClickListener(mOnClickListener);
		// Default birthday is 5 January 1992, which getBirthday shows as "1992-1-5"; the label
		// itself is not set until a date is given or picked.
		mYear = 1992;
		mMonth = 0;
		mDay = 5;
		
		// ChooseSexPage reports the chosen gender through this event rather than a callback, so
		// the label is updated here with the first parameter's text.
		Event.addListener(new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId event, Object[] params) {
				if(event == EventId.CHOOSE_SEX_TXT) {
					mGenderChoos.setText(params[0].toString());
				}
				
			}
		});
	}
	
	/**
	 * Shifts the 0-based month up by one with no zero padding, e.g. (1992, 0, 5) gives "1992-1-5"
	 * and (2001, 10, 23) gives "2001-11-23".
	 */
	public String getBirthday(int year, int month, int day) {
		return year + "-" + (month + 1) + "-" + day;
	}
	
	/**
	 * Shows or hides the close button and remembers the choice so the next page in the flow
	 * receives it too.
	 */
	public void allowClose(boolean allowClose) {
		mAllowClose = allowClose;
		mCloseBtn.setVisibility(allowClose ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows "current/total" only when both are positive, e.g. (1, 3) shows "1/3"; zero or a
	 * negative value in either clears the label. The values are kept so the next page can be given
	 * current + 1.
	 */
	public void setStep(int currentStep, int totalStep) {
		mCurrentStep = currentStep;
		mTotalStep = totalStep;
		String step = "";
		if(mCurrentStep > 0 && mTotalStep > 0) {
			step = mCurrentStep + "/" + mTotalStep;
		}
		mStepView.setText(step);
	}
	
	/**
	 * Prefills the form from existing profile data; a null or empty argument leaves that field as
	 * it was. Numeric strings go through Integer.parseInt, so a non-numeric year, month or day
	 * throws NumberFormatException. The month arrives 1-based, e.g. "3" is stored as 2, and the
	 * birthday label is refreshed only when a day is given.
	 */
	public void setRegisterUserId(String id, String avaurl, String nickname, String sex, String year, String month, String day) {
		mUserId = id;
		avatarUrl = avaurl;
		if(year != null && year.length() > 0) {
			mYear = Integer.parseInt(year);
		}
		if(month != null && month.length() > 0) {
			mMonth = Integer.parseInt(month);
			mMonth -= 1;
		}
		if(day != null && day.length() > 0) {
			mDay = Integer.parseInt(day);
			mBirthdayText.setText(getBirthday(mYear, mMonth, mDay));
		}
		if(nickname != null && nickname.length() > 0) {
			// setText also fires the text watcher, which sets the same flag and may restyle Next.
			mNickNameInput.setText(nickname);
			nicknameIsSeted = true;
		}
		if(sex != null && sex.length() > 0) {
			mGenderChoos.setText(sex);
		}
		
		// Without a URL there is nothing to download, so the avatar stays unset and Next keeps its
		// current look.
		if(avaurl == null || avaurl.length() <= 0) {
			return;
		}
		
		// A non-null bitmap marks the avatar as set; Next turns white and enabled only if the
		// nickname was already filled in, while a null bitmap leaves the flag unchanged.
		mDnImg.dnImg(avatarUrl, 200, new DnImg.OnDnImgListener() {
			
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			
			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				if(bmp != null) {
					mAvatar.setImageBitmap(bmp);
					avaratIsSeted = true;
				}
				
				if(avaratIsSeted && nicknameIsSeted) {
					mNextBtn.setTextColor(Color.WHITE);
					mNextBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
				}
			}
		});
	}
	
	/**
	 * One listener serves every clickable view, branching by comparing the clicked view with the
	 * fields.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v == mNextBtn) {
				// Checked on every click because the button is never actually disabled, only
				// restyled; a disabled-looking Next still reaches here and shows a toast instead
				// of submitting.
				if(!avaratIsSeted || TextUtils.isEmpty(avatarUrl)) {
					Toast toast = Toast.makeText(getContext(), "请上传头像", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
					return;
				}
				// Trimmed here, unlike in the text watcher, so a nickname of only spaces makes
				// Next look enabled but is rejected at this point.
				final String nickNmae = mNickNameInput.getText().toString().trim();
				if(TextUtils.isEmpty(nickNmae)) {
					Toast toast = Toast.makeText(getContext(), "请填写昵称", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
					return;
				}
				// Keyboard hidden and a spinner shown before the request thread starts; the
				// spinner is dismissed in the posted result handler.
				Utils.hideInput((Activity) getContext());
				mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
                new Thread(new Runnable() {
                	public void run() {
                		
            			try {
            				JSONObject reqJson = new JSONObject();
            				reqJson.put("user_id", mUserId);
            				reqJson.put("nickname", nickNmae);
							reqJson.put("sex", mGenderChoos.getText().toString());
							reqJson.put("birthday_year", mYear);
							// mMonth is 0-based, so +1 sends the calendar month, e.g. a stored 0
							// is sent as 1 for January.
							reqJson.put("birthday_month", mMonth + 1);
							reqJson.put("birthday_day", mDay);
							reqJson.put("user_icon", avatarUrl);
							reqJson.put("is_optimize", "1");
							// Blocking server call made on this worker thread; its result is
							// handed to the UI thread through mHandler.post.
							final PageDataInfo.ResultMessage reqResult = ServiceUtils.reqEditUserInfo(reqJson);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {

									// A null result and a non-zero code both count as failure; a
									// non-zero code shows the server's message when it has one,
									// otherwise the default text.
									if(reqResult != null) {
										if(mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										if(reqResult.code == 0) {
											// On success the new icon, nickname and flow step are
											// stored locally and saved before moving on.
											Configure.setUserIcon(avatarUrl);
											Configure.setNickname(nickNmae);
											Configure.setstrFillInPageStep("3");
											Configure.saveConfig(getContext());
											
											TongJi.add_using_count_id(R.integer.注册页_下一步操作_完善信息页_下一步操作);//统计
											
											// The next page is configured by method name: it gets
											// the same user id, login listener and close
											// permission, and the step advanced by one, e.g. 1/3
											// here becomes 2/3 there, while a step of 0 is passed
											// as 0. It is popped up before this page closes.
											IPage page = PageLoader.loadPage(1280327, getContext());
											page.callMethod("setRegisterUserId", mUserId);
											page.callMethod("setOnLoginListener", mOnLoginListener);
											page.callMethod("setStep", mCurrentStep > 0 ? (mCurrentStep + 1) : 0, mTotalStep);
											page.callMethod("setData", 2);
											page.callMethod("allowClose", mAllowClose);
											AppContext.popup(page, true);
											
											AppContext.close(RegisterInformationPage.this);
											
										} else {
											
											String msg = "更新资料失败";
											if(!TextUtils.isEmpty(reqResult.msg)) {
												msg = reqResult.msg;
											}
											Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
											toast.show();
										}
									} else {
										
										if(mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										Toast toast = Toast.makeText(getContext(), "更新资料失败", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
										toast.show();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
                	}
                }).start();
			} else if(v == mCloseBtn) {
				
				// Closes without submitting; reachable only after allowClose(true) made the button
				// visible.
				AppContext.close(RegisterInformationPage.this);
			} else if(v == mBackBtn) {
				// the back button has no action on this page
			} else if(v == mBirthdayText
					|| v == mBirthdayTextContainer) {
				
				// Builds a spinner-style date picker inside a plain dialog, starting at the stored
				// birthday.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				
				final DatePicker mDatePicker = new DatePicker(getContext());
				mDatePicker.init(mYear, mMonth, mDay, null);
				mDatePicker.setCalendarViewShown(false);
				// Latest selectable date is the current time, so a future birthday can't be
				// picked.
				mDatePicker.setMaxDate(System.currentTimeMillis());
				// Keeps the picker's number fields from taking focus, so values change by
				// scrolling rather than typing.
				mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				builder.setView(mDatePicker);

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Only the OK button copies the picker's values; getMonth is 0-based like
						// mMonth, so no conversion is needed before getBirthday.
						mYear = mDatePicker.getYear();
						mMonth = mDatePicker.getMonth();
						mDay = mDatePicker.getDayOfMonth();
						mBirthdayText.setText(getBirthday(mYear, mMonth, mDay));
					}
				});

				// Cancel leaves the stored birthday and its label unchanged.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if(v == mAvatar) {
				//选择图片页
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				String[] mTempList = {"从相册选", "拍一张"};
				// Item 0 opens the in-app photo picker and item 1 the system camera; both paths
				// end in openClipPageV2.
				builder.setItems(mTempList, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	switch(which){
		            	case  0:
		            		openPickerPage();
		            		break;
		            	case  1:
		            		openCamera();
		            		break;
		            	}
		            }
		        });
				builder.setTitle("选择图片来源");
				AlertDialog dlg = builder.create();
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
				dlg.show();
			} else if(v == mGenderChoos
					|| v == mGenderChoosContainer) {
				
				// The chosen gender comes back through the CHOOSE_SEX_TXT event registered in
				// initView, not from this page object.
				ChooseSexPage cspage = new ChooseSexPage(getContext());
				AppContext.popup(cspage, false);
			}
		}
	};

	/**
	 * Copies a picked date into the 0-based fields but leaves the birthday label as it is.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};
	
	private class MyPage extends BasePage {
		
		private OpusClipView mView;
		
		public MyPage(Context context) 
		{
			super(context);
		}
		public MyPage(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		public MyPage(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
		
		private void initVIew(Context context){
			
		}
		
		public void setData(String imgPath) {
			if(!TextUtils.isEmpty(imgPath)) {
				Bitmap bmp = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgPath, 0, -1, -1, -1);
				mView.setImageBitmap(bmp);
			}
		}
	}
	
	/**
	 * A choice closes the picker first, then checks the result before clipping.
	 */
	private void openPickerPage()
	{
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			
			@Override
			public void onCancel(View v) {

			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			
			@Override
			public void onChoose(String[] img) {

				AppContext.close(page);
				// An empty selection or a missing or zero-length first file shows a toast and
				// stops; only img[0] is ever clipped.
				if(img == null || img.length == 0) {
					Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
					return;
				}
				File file = new File(img[0]);
				if(!file.exists() || file.length() == 0) {
					Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
					return;
				}
				openClipPageV2(img);
			}
		});
		AppContext.popup(page, true);
	}
	
	/**
	 * Ensures the cache directory exists and removes any previous capture, so the existence check
	 * in onActivityResult_2 can only pass for a file written after this call.
	 */
	private void openCamera() {
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if(!dir.exists()){
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if(temp.exists()){
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		// With EXTRA_OUTPUT the camera writes its full-size photo to the temp file instead of
		// returning a thumbnail in the result intent.
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity)getContext()).startActivityForResult(i, CAMERA_RESULTCODE);
	}
	
	/**
	 * Opens the clip page for the first image and, once clipping finishes, uploads the clipped
	 * file on a worker thread. The clip page is closed before anything else, and an empty clipped
	 * path shows a failure toast without uploading.
	 */
	private void openClipPageV2(final String[] imgs) {
		final IPage clipPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE, getContext());
		clipPage.callMethod("setData", imgs[0]);
		clipPage.callMethod("hideModeIcon");
		clipPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
			
			@Override
			public void onClipComplete(String imgPath, int width, int hight) {

				AppContext.close(clipPage);
				if(!TextUtils.isEmpty(imgPath)) {
					final String img = imgPath;
					if(img != null) {
	                	mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
	                	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                	mProgressDialog.show();
	                    new Thread(new Runnable() {
	                    	public void run() {
	                    		// Returns the uploaded image's URL; an empty result is treated as
	                    		// a failed upload.
	                    		final String uploadImg = ReqData.uploadImgVerRuixin(img);
	                    		mHandler.post(new Runnable() {
	    							
	    							@Override
	    							public void run() {
	    								
	    								if(TextUtils.isEmpty(uploadImg)) {
	    									Toast.makeText(getContext(), "上传头像失败", Toast.LENGTH_LONG).show();
	    								} else {
	    									Toast.makeText(getContext(), "上传头像成功", Toast.LENGTH_LONG).show();
	    									// On success the URL becomes avatarUrl for the Next
	    									// request and the local clipped file is shown; Next
	    									// looks enabled only if the nickname is also set.
	    									avatarUrl = uploadImg;
	        								mAvatar.setImageBitmap(BitmapFactory.decodeFile(img));
	        								avaratIsSeted = true;
	        								if(nicknameIsSeted) {
	        									mNextBtn.setTextColor(Color.WHITE);
	        									mNextBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
	        								} else {
	        									mNextBtn.setTextColor(0xffd9d9d9);
	        									mNextBtn.setBackgroundResource(R.drawable.next_bgk_disable);
	        								}
	    								}
	    								
	    								// Dismissed after both outcomes, so the spinner does not
	    								// outlive the upload.
	    								if(mProgressDialog != null) {
	    									mProgressDialog.dismiss();
	    									mProgressDialog = null;
	    								}
	    							}
	    						});
	                    	}
	                    }).start();
	                } else {
	                	Toast.makeText(getContext(), "保存临时图片失败！", Toast.LENGTH_LONG).show();
	                }
				} else {
					
					Toast.makeText(getContext(), "图片裁剪失败！", Toast.LENGTH_LONG).show();
				}
			}
		});
		AppContext.popup(clipPage, true);
	}
	
	/**
	 * Receives a clipped bitmap, saves it to a temp file with Utils.saveTempImage, then uploads
	 * it. Unlike openClipPageV2, a successful upload writes the URL to Configure and saves the
	 * config rather than setting avatarUrl.
	 */
	private void openClipPage(final String[] imgs) {
		final ClipPage clipPage = new ClipPage(getContext());
		clipPage.setImage(imgs[0], 200);
		clipPage.addOnClipListener(new ClipPage.OnClipListener() {

			@Override
            public void onClipComplete(Bitmap bmp) {

				AppContext.close(clipPage);
				if(bmp != null) {
					final String img = Utils.saveTempImage(bmp);
					if(img != null) {
	                	//临时图片保存成功
	                	mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
	                	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                	mProgressDialog.show();
	                    new Thread(new Runnable() {
	                    	public void run() {
	                    		final String uploadImg = ReqData.uploadImgVerRuixin(img);
	                    		mHandler.post(new Runnable() {
	    							
	    							@Override
	    							public void run() {
	    								
	    								if(TextUtils.isEmpty(uploadImg)) {
	    									Toast.makeText(getContext(), "上传头像失败", Toast.LENGTH_LONG).show();
	    								} else {
	    									Toast.makeText(getContext(), "上传头像成功", Toast.LENGTH_LONG).show();
	        								Configure.setUserIcon(uploadImg);
	        								Configure.saveConfig(getContext());
	        								mAvatar.setImageBitmap(BitmapFactory.decodeFile(img));
	        								avaratIsSeted = true;
	        								if(nicknameIsSeted) {
	        									mNextBtn.setTextColor(Color.WHITE);
	        									mNextBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
	        								} else {
	        									mNextBtn.setTextColor(0xffd9d9d9);
	        									mNextBtn.setBackgroundResource(R.drawable.next_bgk_disable);
	        								}
	    								}
	    								
	    								if(mProgressDialog != null) {
	    									mProgressDialog.dismiss();
	    									mProgressDialog = null;
	    								}
	    							}
	    						});
	                    	}
	                    }).start();
	                } else {
	                	Toast.makeText(getContext(), "保存临时图片失败！", Toast.LENGTH_LONG).show();
	                }
				} else {
					
					Toast.makeText(getContext(), "图片裁剪失败！", Toast.LENGTH_LONG).show();
				}
            }
			
			@Override
			public void onCancel() {

				
			}
		});

		AppContext.popup(clipPage);
	}
	
	/**
	 * Stored only to be passed on to the next page after a successful save.
	 */
	public void setOnLoginListener(OnLoginListener listener) {
		mOnLoginListener = listener;
	}
	
	/**
	 * 完善资料流程的后续页（选标签页）完成关闭时通知
	 */
	public interface OnCloseListener {
		void onClose();
	}
	
	/**
	 * Tracks whether the nickname box holds any text, untrimmed. Any text sets the flag and
	 * enables Next only when the avatar is set too; clearing the box always disables Next.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if(s.toString().length() > 0) {
				nicknameIsSeted = true;
				if(avaratIsSeted) {
					mNextBtn.setTextColor(Color.WHITE);
					mNextBtn.setBackgroundResource(R.drawable.next_bgk_enable_selector);
				}
			} else {
				nicknameIsSeted = false;
				mNextBtn.setTextColor(0xffd9d9d9);
				mNextBtn.setBackgroundResource(R.drawable.next_bgk_disable);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Handles only the camera request code and reports it handled even when the capture was
	 * cancelled or produced no file; other codes go to the base class.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		boolean result = true;
		if(requestCode == CAMERA_RESULTCODE){
			File temp = new File(CAMERA_TEMPIMG);
			// The temp file was deleted before capture, so its presence together with RESULT_OK
			// means a fresh photo is ready to clip.
			if(resultCode == Activity.RESULT_OK && temp.exists()) {
				openClipPageV2(new String[]{CAMERA_TEMPIMG});
			}
		}
		else{
			result = super.onActivityResult_2(requestCode, resultCode, data);
		}
		
		return result;
	}
	
	@Override
	public boolean onBack() 
	{
		// Returns true for every call and runs nothing else, leaving the page open.
		return true;
	}
	
	@Override
	public void onClose() 
	{
		// Hides the soft keyboard, which the nickname field may have opened, before the base class
		// closes the page.
		Utils.hideInput((Activity)getContext());
		super.onClose();
	}

}

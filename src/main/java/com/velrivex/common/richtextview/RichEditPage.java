/*
 * Builds a post-editing page: a top bar with back, publish and title, a status-tips overlay, a
 * bottom add-picture button, and a RichEditView stretched between them. A publish tap counts the
 * text characters against mCharMax, turns the editor's rich objects into a JSON array of
 * type/content pairs and hands it to postData. postData shows mProgressDialog, builds the request
 * JSON on a worker thread, then posts back to the main looper to dismiss the dialog. Picture and
 * character counts are recomputed from mRichEdit.getRichObjs() on each call, with type 1 read as
 * an image and type 0 as text.
 */
package com.velrivex.common.richtextview;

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

import com.velrivex.common.photopicker.PhotoPickerPage;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.StatusTips;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditPage extends BasePage {
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	private TextView mSaveBtn;
	private TextView mTitle;
	
	private StatusTips mTips;
	
	private RichEditView mRichEdit;
	
	private TextView mBtnAddPic;
	
	private HandlerThread mUploadThread;
	private Handler mUploadThreadHandler;
	private Handler mUiHandler;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * openCamera deletes any file at this path before launching the camera, so whatever is found
	 * here afterwards was written by that capture.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()+"/XAlien/appdata/cache/avatartemp.img";
	/**
	 * Request code passed to startActivityForResult in openCamera.
	 */
	private int CAMERA_RESULTCODE = 3;
	
	/**
	 * With 20 pictures already in the editor, leftPicNum is 20-20=0, so the add-picture checks
	 * show the limit toast.
	 */
	private int mPicMax = 20;
	private int mCharMax = 5000;
	
	/**
	 * One listener serves the back, add-picture and publish buttons, choosing the branch by
	 * comparing the clicked view's identity.
	 */
	private OnClickListener mOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (v==mBackBtn){
				((Activity)getContext()).onBackPressed();
			}else if(v==mBtnAddPic){
				int picNum = getPicNumber();
				int leftPicNum = mPicMax-picNum;
				if (leftPicNum<=0){
					Toast.makeText(getContext(), "图片数量已达上限("+mPicMax+"张)", Toast.LENGTH_SHORT).show();
				}
			}else if (v==mSaveBtn){
				// Only type 0 objects count, so text runs of 3000 and 2500 characters give 5500,
				// which exceeds 5000 and blocks publishing; images add nothing.
				int charNum = getCharNumber();
				if (charNum>mCharMax){
					Toast.makeText(getContext(), "输入的字数不能超过"+mCharMax+"字", Toast.LENGTH_SHORT).show();
				}else{
					JSONArray postArr = new JSONArray();					
					// Objects are converted in the editor's order: type 1 becomes "image" and any
					// other type becomes "text", with obj.string as the content either way.
					ArrayList<RichObject> objs = mRichEdit.getRichObjs();
					if (objs!=null){
						// The try wraps the whole loop, so a JSONException ends it and postArr
						// keeps only the objects added before the failure.
						try {
							for (RichObject obj : objs){
								JSONObject json = new JSONObject();
								if (obj.type==1){
									json.put("type", "image");
								}else{
									json.put("type", "text");
								}
								json.put("content", obj.string);
								
								postArr.put(json);
							}
						} catch (JSONException e) {
						}
					}
					
					// Reached even when objs is null, in which case an empty array is posted.
					postData(postArr);
				}
			}
		}
	};
	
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
	
	/**
	 * Views are added in an order that lets later rules work: mTopBar and mBtnAddPic get their ids
	 * before lp6 references them with BELOW and ABOVE.
	 */
	private void initialize(Context context){
		setBackgroundColor(0xffffffff);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		mTopBar.setId(R.id.richeditpage_mTopBar_id);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(mTopBar, lp1);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, lp2);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(100));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		mSaveBtn = new TextView(context);
		mSaveBtn.setPadding(Utils.getRealPixel2(30), 0, Utils.getRealPixel2(30), 0);
		mSaveBtn.setTextColor(Utils.createColorStateList(0xff666666, 0xffaaaaaa));
		mSaveBtn.setText("发布");
		mSaveBtn.setGravity(Gravity.CENTER);
		mSaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mSaveBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mSaveBtn, lp3);
		
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitle = new TextView(context);
		mTitle.setSingleLine();
		mTitle.setTextColor(0xff333333);
		mTitle.setTextSize(18);
		mTitle.setText("创建帖子");
		mTitle.setGravity(Gravity.CENTER);
		mTopBar.addView(mTitle, lp4);
		
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTips = new StatusTips(context);
		addView(mTips, lp7);
		// The tips start hidden; the listener below keeps the tips and the editor mutually
		// exclusive, hiding the editor whenever the tips become visible.
		mTips.setVisibility(View.GONE);
		mTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener(){
			@Override
			public void onVisibleChanged(boolean visible) {
				mRichEdit.setVisibility(visible?View.GONE:View.VISIBLE);
			}
		});
		mTips.setOnRetryListener(new StatusTips.OnRetryListener(){
			@Override
			public void onRetry() {
				
			}
		});
		
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtnAddPic = new TextView(context);
		mBtnAddPic.setText("添加图片");
		mBtnAddPic.setGravity(Gravity.CENTER);
		mBtnAddPic.setTextColor(0xffffffff);
		mBtnAddPic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(0xff2c2c2c);
		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(0xff555555);
		mBtnAddPic.setBackgroundDrawable(Utils.newSelector(getContext(), gd1, gd2));
		mBtnAddPic.setOnClickListener(mOnClickListener);
		addView(mBtnAddPic, lp5);
		mBtnAddPic.setId(R.id.richeditpage_mBtnAddPic_id);
		
		// The editor fills the space left between the top bar and the bottom button, inset by 30
		// scaled pixels on the top and sides.
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp6.addRule(RelativeLayout.BELOW, mTopBar.getId());
		lp6.addRule(RelativeLayout.ABOVE, mBtnAddPic.getId());
		lp6.topMargin = Utils.getRealPixel2(30);
		lp6.leftMargin = Utils.getRealPixel2(30);
		lp6.rightMargin = Utils.getRealPixel2(30);
		mRichEdit = new RichEditView(context);
		addView(mRichEdit, lp6);
		mRichEdit.setInsertClickListener(new RichEditView.OnInsertClickListener(){
			@Override
			public void onClick(int charPos) {
				int picNum = getPicNumber();
				int leftPicNum = mPicMax-picNum;
				if (leftPicNum<=0){
					Toast.makeText(getContext(), "图片数量已达上限("+mPicMax+"张)", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mRichEdit.setReplaceClickListener(new RichEditView.OnReplaceClickListener(){
			@Override
			public void onClick(int charPos) {
			}
		});
		// Starts the editor with no content.
		mRichEdit.setUBBString("");
	}
	
	/**
	 * Shows the loading state, then builds the request JSON off the UI thread; the fields are
	 * filled only when getConfigInfo(false) returns non-null.
	 */
	private void loadData(){
        mTips.showLoading();
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					ConfigInfo serverInfo = Configure.getConfigInfo(false);
					if (serverInfo!=null){
			            postJson.put("user_id", Configure.getLoginUid());
			            postJson.put("access_token", Configure.getLoginToken());
			            postJson.put("request_type", "seller");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A handler bound to the main looper runs the posted runnable on the UI thread,
				// where views may be touched.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run() {
						
					}
				});
			}
		}).start();
	}
	
	/**
	 * Any dialog still open is dismissed first, so repeated publish taps replace the dialog rather
	 * than stacking a second one.
	 */
	private void postData(final JSONArray arr){
		if (mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Shown on the UI thread before the worker starts, so the dialog is already up while the
		// request is prepared.
		mProgressDialog = ProgressDialog.show(getContext(), "","正在保存...");
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					ConfigInfo serverInfo = Configure.getConfigInfo(false);
					// If no config info is available, postJson stays empty and the array is not
					// attached.
					if (serverInfo!=null){
			            postJson.put("user_id", Configure.getLoginUid());
			            postJson.put("access_token", Configure.getLoginToken());
			            postJson.put("introduce", arr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run() {
						// Runs on the main thread like the other uses of the field; clearing it
						// afterwards stops a later postData from dismissing the same dialog twice.
						if (mProgressDialog!=null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sums String.length() of the text objects, which counts UTF-16 code units; a null object list
	 * yields 0.
	 */
	private int getCharNumber(){
		int num = 0;
		
		ArrayList<RichObject> objs = mRichEdit.getRichObjs();
		if (objs!=null){
			for (RichObject obj : objs){
				if (obj.type==0){
					num = num+obj.string.length();
				}
			}
		}
		
		return num;
	}
	
	/**
	 * Counts type 1 objects; a null object list yields 0.
	 */
	private int getPicNumber(){
		int num = 0;
		
		ArrayList<RichObject> objs = mRichEdit.getRichObjs();
		if (objs!=null){
			for (RichObject obj : objs){
				if (obj.type==1){
					num++;
				}
			}
		}
		
		return num;
	}
	
	/**
	 * Opens the picker in mode 0; on choose it closes the page first, then checks only the first
	 * returned path, and shows a toast if the array is null or empty, or if that file is missing
	 * or zero-length.
	 */
	private void openPickerPage(){
		final PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnCancelListener(new PhotoPickerPage.OnCancelListener(){
			@Override
			public void onCancel(View view) {
			}
		});
		page.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener(){
			@Override
			public void onChoose(String[] imagePath) {
				AppContext.close(page);
				
				if (imagePath==null || imagePath.length==0){
					Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
					return;
				}
				
				File file = new File(imagePath[0]);
				if (!file.exists() || file.length()==0){
					Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
				}
			}});
		AppContext.popup(page);
	}
	
	/**
	 * Makes sure the cache directory exists and removes any stale temp image, then asks the camera
	 * app to write its capture to that file through EXTRA_OUTPUT.
	 */
	private void openCamera(){
		File f = new File(Utils.getSdcardPath()+"/XAlien/appdata/cache");
		if (!f.exists()){
			f.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()){
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		
		// The result comes back through the hosting Activity with CAMERA_RESULTCODE as the request
		// code.
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE"); 
		i.putExtra("orientation",0); 
		i.putExtra(MediaStore.EXTRA_OUTPUT, u); 
		((Activity)getContext()).startActivityForResult(i,CAMERA_RESULTCODE); 
	}
	
    /**
     * Passes every result straight to BasePage and returns its answer unchanged.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
    	return super.onActivityResult_2(requestCode, resultCode, data);
    }

}

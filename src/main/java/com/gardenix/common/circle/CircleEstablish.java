/*
 * Builds a page where the user names a new circle and uploads a cover image before moving on to
 * the next creation step. All views are built in code by initView, and CustomListener then wires
 * their listeners. The name field's length decides whether the next button is usable. A tap on the
 * cover slides up a bottom sheet that leads either to the camera or to the photo picker. Either
 * path ends in the clip page and UpLoadImageTask, whose returned URL in mCircleIconUrl is
 * required, along with a non-empty name, before the next page is opened.
 */
package com.gardenix.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleEstablishChooseTagPage.OnCreateCircleCompleteListener;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusImageClipPage;
import com.gardenix.common.mypage.ScrollViewExtend;
import com.gardenix.common.serverapi.PageDataInfo.UploadFile;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleEstablish extends BasePage{
	private final static int MP = FrameLayout.LayoutParams.MATCH_PARENT;
	private final static int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
	private FrameLayout actionbar;
	private LinearLayout mScrollContainLayout;
	private EditText mCircleName;
	private RoundedImageView mCircleIcon;
	private RelativeLayout mCoverlayout;
	private Button mBtnNext;
	private LinearLayout mCountTislayout;
	private ImageView mIvInputTis, mIvCountTisIcon;
	/**
	 * Starts false; it becomes true only after the user confirms the exit dialog, which lets
	 * onBack fall through to the base class on the next back press.
	 */
	private boolean isExit = false;
	private TextView mTvCoverText, mTvCountTisText, mTitle;
	/**
	 * mCircleIconUrl holds the server URL of the uploaded cover, while mCircleIconPath holds the
	 * local file the camera writes to, kept so onActivityResult_2 can find it.
	 */
	private String mCircleIconUrl, mCircleIconPath;
	private LinearLayout mEtlayout, dialoglayout, buttomlayout;
	private Button btnCamera, btnAlbum, btnCancel;
	/**
	 * Kept in a field so onStop can cancel whichever sheet animation was started last.
	 */
	private TranslateAnimation tranAnim;
	private final static int ALTERDIALOGPHONE = 0;
	/**
	 * Request code passed to startActivityForResult in openCamera and matched again in
	 * onActivityResult_2.
	 */
	private final static int ALTERDIALOGCARMER = 1;
	private ScrollViewExtend mScrollView;
	public CircleEstablish(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public CircleEstablish(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CircleEstablish(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Views must exist before CustomListener runs, because it attaches listeners to the fields
	 * that initView fills.
	 */
	private void initialize(Context context){
		initView(context);
		CustomListener(context);
	}
	private ProgressDialog mDialog;
	/**
	 * Builds a vertical root holding the action bar and a scroll view weighted to take the
	 * remaining height. The bottom-sheet overlay is added to this page after that root, so it is
	 * drawn over the content.
	 */
	private void initView(Context context){
		this.setBackgroundColor(0xFFFFFFFF);
		// One shared progress dialog, shown and dismissed by UpLoadImageTask around each upload.
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
		addView(layout);
		
		actionbar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar,null);
		mTitle = (TextView) actionbar.findViewById(R.id.action_bar_title);
		mTitle.setText(R.string.circle_establish);
		ImageView back = (ImageView) actionbar.findViewById(R.id.action_bar_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
						
			}
		});
		layout.addView(actionbar);
		
		// Zero height with weight 1 makes the scroll view fill whatever height the action bar
		// leaves.
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, 0);
		p1.weight = 1.0f;
		mScrollView = new ScrollViewExtend(context);
		mScrollView.setLayoutParams(p1);
		
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, MP);
		mScrollContainLayout = new LinearLayout(context);
		mScrollContainLayout.setOrientation(LinearLayout.VERTICAL);
		mScrollContainLayout.setLayoutParams(p11);
		mScrollView.addView(mScrollContainLayout);
		
		mCoverlayout = new RelativeLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
		lp.topMargin = Utils.getRealPixel(160);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mCoverlayout.setBackgroundResource(R.drawable.circle_create_cover_bg);
		mCoverlayout.setLayoutParams(lp);
		mCircleIcon = new RoundedImageView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRealPixel(220), Utils.getRealPixel(220));
		mCircleIcon.setImageResource(R.drawable.circle_create_cover_pre);
		mCircleIcon.setScaleType(ScaleType.CENTER_CROP);
		mCircleIcon.setCornerRadius(Utils.getRealPixel(12));
		mCoverlayout.addView(mCircleIcon,p);
		mTvCoverText = new TextView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(WC, WC);
			p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p2.topMargin = Utils.getRealPixel(130);
		mTvCoverText.setTextColor(0xFF999999);
		mTvCoverText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mTvCoverText.setText("圈子封面");
		mCoverlayout.addView(mTvCoverText, p2);
		mScrollContainLayout.addView(mCoverlayout);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(512), WC);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setLayoutParams(lp1);
		mScrollContainLayout.addView(mLayout);
		
		
		mEtlayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Utils.getRealPixel(512), WC);
		lp2.topMargin = Utils.getRealPixel(100);
		lp2.gravity = Gravity.CENTER_HORIZONTAL;
		mEtlayout.setOrientation(LinearLayout.HORIZONTAL);
		mEtlayout.setBackgroundResource(R.drawable.circle_create_edittext_bg);
		mEtlayout.setLayoutParams(lp2);
		mLayout.addView(mEtlayout);
		mCircleName = new EditText(context);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, WC);
		lp3.weight = 1;
		lp3.gravity = Gravity.CENTER_VERTICAL;
		mCircleName.setBackgroundColor(0x00FFFFFF);
		mCircleName.setSingleLine();
		mCircleName.setHint("输入圈子名称");
		mCircleName.setHintTextColor(0xFFB2B2B2);
		mCircleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mEtlayout.addView(mCircleName, lp3);
		mIvInputTis = new ImageView(context);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(WC, WC);
		lp4.gravity = Gravity.CENTER_VERTICAL;
		lp4.rightMargin = Utils.getRealPixel(30);
		mEtlayout.addView(mIvInputTis, lp4);
		mCountTislayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(WC, WC);
			lp5.topMargin = Utils.getRealPixel(20);
		mCountTislayout.setOrientation(LinearLayout.HORIZONTAL);
		mCountTislayout.setLayoutParams(lp5);
		mLayout.addView(mCountTislayout);
		mIvCountTisIcon = new ImageView(context);
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(WC, WC);
		lp6.gravity = Gravity.CENTER_VERTICAL;
		lp6.rightMargin = Utils.getRealPixel(8);
		mIvCountTisIcon.setImageResource(R.drawable.circle_create_input_tis);
		mCountTislayout.addView(mIvCountTisIcon, lp6);
		mTvCountTisText = new TextView(context);
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(WC, WC);
		mTvCountTisText.setTextColor(0xFFB2B2B2);
		mTvCountTisText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mTvCountTisText.setText("字数控制在15个字以内，创建后不可更改");
		mCountTislayout.addView(mTvCountTisText, lp7);
		// The button starts greyed and not clickable; the name watcher in CustomListener changes
		// this once the text length is between 1 and 15.
		mBtnNext = new Button(context);
		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(Utils.getRealPixel(512), WC);
		lp8.gravity = Gravity.CENTER_HORIZONTAL;
		lp8.topMargin = Utils.getRealPixel(112);
		mBtnNext.setTextColor(0xFFE0E0E0);
		mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
		mBtnNext.setText("下一步");
		mBtnNext.setClickable(false);
		mLayout.addView(mBtnNext, lp8);
		
		layout.addView(mScrollView);
		
		
		// Full-screen overlay with a semi-transparent black background, hidden until the cover is
		// tapped. Bottom gravity keeps the button sheet at the foot of the screen.
		dialoglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, MP);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p3);
	
		buttomlayout = new LinearLayout(context);
		// The sheet height of 340 scaled pixels matches the distance used by doUpAnimation and
		// doDownAnimation, so the sheet slides exactly its own height.
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP,  Utils.getRealPixel(340));	
		p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xFFEBEBEB);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p4);
		
		btnCamera = new Button(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p12.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(this.getResources().getColorStateList(R.drawable.textview_selector2));
		btnCamera.setBackgroundColor(0xFFFDFDFD);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, p12);
		
		btnAlbum = new Button(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p13.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(this.getResources().getColorStateList(R.drawable.textview_selector2));
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xFFFDFDFD);
		buttomlayout.addView(btnAlbum, p13);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p14.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(this.getResources().getColorStateList(R.drawable.textview_selector2));
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xFFFDFDFD);
		buttomlayout.addView(btnCancel, p14);
		
		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);
	}
	/**
	 * Slides the sheet from 340 scaled pixels below its place up to its rest position over 300 ms.
	 * Fill-after keeps it at the end position.
	 */
	public TranslateAnimation doUpAnimation() {
	    TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.getRealPixel(340), 0);
	    ta.setDuration(300);
	    ta.setInterpolator(new AccelerateDecelerateInterpolator());
	    ta.setFillAfter(true);
	    return ta;
	}
	/**
	 * Reverse of doUpAnimation. When the slide ends, the listener hides the whole overlay, so the
	 * dim background stays until the sheet is fully out of view.
	 */
	public TranslateAnimation doDownAnimation() {
	    final TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Utils.getRealPixel(340));
	    ta.setDuration(300);
	    ta.setInterpolator(new AccelerateDecelerateInterpolator());
	    ta.setFillAfter(true);
	    ta.setAnimationListener(new AnimationListener() {
		    public void onAnimationEnd(Animation animation) {
		    	dialoglayout.setVisibility(GONE);
		    }
		    public void onAnimationRepeat(Animation animation) {
		    }
		    public void onAnimationStart(Animation animation) {
		    }
	  });
	  return ta;
	}
	/**
	 * Wires every interactive view. Cancel and a tap on the dim area slide the sheet away with
	 * animation, while camera and album hide the overlay at once before leaving the page.
	 */
	private void CustomListener(Context context){
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(GONE);
				openCamera();
			}
		});
		
		btnAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(GONE);
				openPickerPage();
			}
		});
		
		dialoglayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		
		
		// The three branches follow the length. At 0 the icon is hidden and the next button is
		// disabled. From 1 to 15 a usable icon shows and the button is enabled. Above 15 a warning
		// icon shows and the button is disabled again. For example, typing a 16th character
		// switches the icon and greys the button.
		mCircleName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				int length = s.length();
				
				
				if(length == 0){
					mIvInputTis.setVisibility(View.GONE);
					mBtnNext.setClickable(false);
					mBtnNext.setTextColor(0xFFE0E0E0);
					mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
				}
				if(length <= 15 && length > 0){
					mIvInputTis.setVisibility(View.VISIBLE);
					mIvInputTis.setImageResource(R.drawable.circle_create_title_useable);
					mBtnNext.setClickable(true);
					mBtnNext.setTextColor(0xFFFFFFFF);
					mBtnNext.setBackgroundResource(R.drawable.circle_create_next_selecter);
				}else if(length > 15){
					mIvInputTis.setImageResource(R.drawable.circle_create_title_worm);
					mBtnNext.setClickable(false);
					mBtnNext.setTextColor(0xFFE0E0E0);
					mBtnNext.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Both a name and an uploaded cover URL are needed before moving on. If both are present,
		// the keyboard is hidden, a usage count is recorded, and the next page is loaded by id and
		// shown as a popup. That page then receives the name and URL.
		mBtnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String content = mCircleName.getText().toString();
		        if(TextUtils.isEmpty(content)){
		        	DialogUtils.showToast(getContext(), "请输入圈子名称!", 0,0);
					return;
				}else if(TextUtils.isEmpty(mCircleIconUrl)){
					DialogUtils.showToast(getContext(), "请上传图片!", 0,0);
					return;
				}else{
					Utils.hideInput((XAlien)getContext());
					TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_填写完圈子封面和圈子名称);
					final IPage circleCreate = PageLoader.loadPage(1280087,context);
		        	XAlien.main.popupPage(circleCreate, true);
		        	circleCreate.callMethod("setData", content, mCircleIconUrl);
		        	// When the next page reports that creation is complete, this page closes
		        	// itself, so the user does not come back to the form.
		        	circleCreate.callMethod("setOnCreateCircleCompleteListener", new OnCreateCircleCompleteListener() {
		        		public void onComplete() {
		        			XAlien.main.closePopupPage(CircleEstablish.this);
		        		}
		        	});
				}
			}
		});
		
		// Hides the keyboard first, then shows the overlay and starts the slide-up on the sheet,
		// not on the overlay, so only the buttons move.
		mCircleIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideInput((XAlien)getContext());
				Log.i("circletag", "alerdialog");
				dialoglayout.setVisibility(VISIBLE);
				tranAnim = doUpAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		mScrollContainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity)getContext());
				
			}
		});
		// Returns false so the scroll view still handles the touch and scrolls. The keyboard is
		// only dismissed when a finger lifts.
		mScrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					Utils.hideInput((Activity)getContext());
				    }
				return false;
			}
		});
	}
	
	/**
	 * Ensures the cache folder exists, then names the output file with a 14-digit timestamp to the
	 * second. Any old file at that path is deleted first, so two captures within the same second
	 * reuse one name. The path is stored in mCircleIconPath before the camera starts, because the
	 * result handler reads it from there.
	 */
	private void openCamera() {
		File file = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if(!file.exists()){
			file.mkdirs();
		}
		Uri u;
		File temp;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);  
		String strDate = df.format(new Date());
	    mCircleIconPath = file + File.separator + strDate + ".img";
	    temp = new File(mCircleIconPath);
		if(temp.exists()) temp.delete();
		u = Uri.fromFile(temp);
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("orientation", 0);
	    i.putExtra(MediaStore.EXTRA_OUTPUT, u);
	    ((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
	}
	
	/**
	 * Mode 0 is passed as is to the picker. The cancel listener does nothing, so cancelling just
	 * leaves this page as it was.
	 */
	private void openPickerPage(){
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
			}
		});

		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] imgs) {
				// The picker is closed before the result is checked, so it also goes away when an
				// error toast is shown.
				XAlien.main.closePopupPage(page);
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常!", 0,0);
					return;
				}
				
				// Only the first chosen path is used. A missing file or a zero-length file shows
				// an error toast instead of opening the clip page.
				File file = new File(imgs[0]);
				if (file.exists() && file.length() != 0) {
					clipPhoto(imgs[0]);
				} else {
					DialogUtils.showToast(getContext(), "无法加载此图!", 0,0);
				}
			}
		});
		XAlien.main.popupPage(page, true);
	}
	
	/**
	 * Configures the clip page through callMethod before popping it up, and its completion starts
	 * the upload of the clipped file. Any exception while loading or configuring is printed, and
	 * the page is then not shown.
	 */
	private void clipPhoto(String path) {
		try {
			IPage page = PageLoader.loadPage(1280186,getContext());
			page.callMethod("hideModeIcon");
			page.callMethod("setData", path);
			page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
				@Override
				public void onClipComplete(String path, int width, int hight) {
					new UpLoadImageTask().execute(path);
				}
			});
			XAlien.main.popupPage(page, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 /**
	  * onPreExecute and onPostExecute run on the UI thread around the network call in
	  * doInBackground. circleIconPath keeps the clipped file path so the preview can be decoded
	  * after the upload.
	  */
	 private class UpLoadImageTask extends AsyncTask<String , Void, UploadFile>{
		 private String circleIconPath;
		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected UploadFile doInBackground(String... params) {
			circleIconPath = params[0];
			final UploadFile file = uploadImage(circleIconPath);
			return file;
		}
		 
		@Override
		protected void onPostExecute(UploadFile result) {
			mDialog.dismiss();
			if(result != null){
				if(result.code != 0){
					DialogUtils.showToast(getContext(),result.msg, 0,0);
				}else{
					if(circleIconPath != null){
						Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), circleIconPath, 0, -1, -1, -1);
						mCircleIcon.setImageBitmap(bm);
						mTvCoverText.setText("");
					}
					DialogUtils.showToast(getContext(), "已上传圈子封面", 0,1);
					// Setting mCircleIconUrl is what lets the next button's check for an uploaded
					// cover pass.
					mCircleIconUrl = result.portfolioUrl;
					mBtnNext.setBackgroundResource(R.drawable.circle_create_next_selecter);
					super.onPostExecute(result);
				}
			}else{
				DialogUtils.showToast(getContext(), "上传失败", 0,0);
			}
		}
		 
	 }
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode == ALTERDIALOGCARMER && resultCode == Activity.RESULT_OK){
			 if(!TextUtils.isEmpty(mCircleIconPath)){
				clipPhoto(mCircleIconPath);
			 }
		}
		return true;
	}
	
	/**
	 * Wraps the single path in a list for the portfolio upload call. The result stays null if
	 * building the JSON throws, and the task treats that as an upload failure.
	 */
	private UploadFile uploadImage(String picturePath){
		JSONObject postJson = new JSONObject();
		UploadFile result = null;
	     try {
			postJson.put("uid", "12345");
			ArrayList<String> mFiles = new ArrayList<String>();
			mFiles.add(picturePath);
			result = ServiceUtils.postUserPortfolioV2(postJson, mFiles , null);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	     return result;
	}
	 
	/**
	 * Shows the same confirm dialog as onBack. On confirm, isExit flips to true and a back press
	 * is raised, so onBack then reaches super.onBack.
	 */
	private void exit() {
		DialogUtils.showMsgDialog(getContext(), "", "是否要退出创建", new OnClickListener() {
			@Override
			public void onClick(View v) {
				isExit = !isExit;
				XAlien.main.onBackPressed();
			}
		});
	}
	
	@Override
	public boolean onBack() {
		if (dialoglayout.getVisibility() == VISIBLE) {
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
		} else if (!isExit) {
			DialogUtils.showMsgDialog(getContext(), "", "是否要退出创建", new OnClickListener() {
				@Override
				public void onClick(View v) {
					isExit = !isExit;
					XAlien.main.onBackPressed();
				}
			});
		} else {
			return super.onBack();
		}
		return true;
	}
	
	@Override
	public void onStop() {
		// Cancels a sheet slide still running when the page stops. Cancelling ends the animation,
		// so doDownAnimation's listener can still hide the overlay.
		if(tranAnim != null){
			tranAnim.cancel();
		}
		super.onStop();
	}
	
	@Override
	public void onClose() {
		// The keyboard is hidden after the base close runs, so it does not stay open over whatever
		// page is shown next.
		super.onClose();
		Utils.hideInput((Activity) getContext());
	}
}

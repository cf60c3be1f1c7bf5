/*
 * A page that loads an image from a file path into a square OpusClipView as wide as the screen and
 * lets the user switch between two modes with radio buttons. The title bar's next button exports
 * the crop and saves it to a temporary file. The path and the crop's width and height go to an
 * OnClipCompleteListener, which must be set first, and the page then closes itself. The title
 * bar's back button and the system back key open the same confirmation sheet; a page set up
 * through setData1 asks again before calling AppContext.exit(). hideModeIcon and showCheckBox post
 * to a Handler, so their view changes are applied when it handles the message.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

public class OpusImageClipPage extends BasePage {

	private ImageView btnBack;
	private LinearLayout btnNext;
	private RadioGroup mGroup;
	
	private RadioButton ivModelBig;
	private RadioButton ivModelReduce;
	private OpusClipView opusClip;
	
	private OnClipCompleteListener listener;
	private   LinearLayout llayout;
	private String mSourceImage;
	private CheckBox mCheckBox;
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	private String mTips = "是否要取消上传图片";
	//三方分享
	private boolean isThreeShare = false;
	private ImageView ivCancel;
	private ImageView ivSure;
	/**
	 * Mirrors the check box state; isPulish reports it as 1 or 0.
	 */
	private boolean isChecked = false;
	public OpusImageClipPage(Context context) {
		super(context);
		initialize(context);
	}

	public OpusImageClipPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public OpusImageClipPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	public void setData(String imgPath) {
		// An empty or null path closes the page at once; otherwise the file is decoded with 2048
		// and 2048 passed as the size arguments and handed to the clip view.
		if(TextUtils.isEmpty(imgPath)){
			AppContext.close(OpusImageClipPage.this);
		}else{
			mSourceImage =imgPath;
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgPath, 2048, 2048));

		}
	}
	/**
	 * Same as setData, but marks the page as a third-party share. Cancelling then shows a confirm
	 * dialog leading to AppContext.exit() instead of just closing the page.
	 */
	public void setData1(String imgPath) {
		isThreeShare = true;
		if(TextUtils.isEmpty(imgPath)){
			 AppContext.close(OpusImageClipPage.this);
		}else{
			mSourceImage =imgPath;
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgPath, 2048, 2048));

		}
	}
	/**
	 * The flag only chooses the mTips text; loading works like the one-argument setData.
	 */
	public void setData(String imgPath, boolean b) {
		if(b){
			mTips = "是否退出上传";
		}else{
			mTips = "是否要取消上传图片";
		}
		if(TextUtils.isEmpty(imgPath)){
			AppContext.close(OpusImageClipPage.this);
		}else{
			mSourceImage =imgPath;
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgPath, 2048, 2048));

		}
	}
	public void setData(String imgPath , int w, int h) {
		if(TextUtils.isEmpty(imgPath)){
			 AppContext.close(OpusImageClipPage.this);
		}else{
			mSourceImage =imgPath;
			// The requested output size reaches the clip view before its bitmap is set.
			opusClip.setRequestSize(w,h);
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgPath, 2048, 2048));

		}
	}

	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.图片剪切页);
		setBackgroundColor(0xffffffff);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent and given explicit params 96 scaled pixels high, so the clip
		// view's topMargin of the same 96 places it just under the bar.
		View titlebar = inflater.inflate(R.layout.clip_single_image_title_bar, null);
		//top title
		titlebar.setId(R.id.opusimageclippage_new_titlebar_id);
		RelativeLayout.LayoutParams titlebar_lp = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(96));
		addView(titlebar, titlebar_lp);
		btnBack = (ImageView)titlebar.findViewById(R.id.iv_back_single_image_title_bar);
		btnNext = (LinearLayout) titlebar.findViewById(R.id.btn_next_single_image_title_bar);

		//beside
		RelativeLayout.LayoutParams opusClip_lp = new RelativeLayout.LayoutParams(Utils.getScreenW(),Utils.getScreenW());
		// Square on both counts: screen width by screen width as its layout size and as the size
		// passed to its constructor.
		opusClip = new OpusClipView(context,Utils.getScreenW(),Utils.getScreenW());
		opusClip.setId(R.id.opusimageclippage_opusclip_id);
		opusClip.setOnTouchListener(mOnTouchListener);
		opusClip_lp.topMargin = Utils.getRealPixel(96);
		addView(opusClip,opusClip_lp);
		 llayout = new LinearLayout(context);
			//bottom
		 RelativeLayout.LayoutParams redioGroup_lp = new RelativeLayout.LayoutParams(WC,WC);
		 // The column holding the radio group and check box sits 40 scaled pixels below the clip
		 // view; the BELOW rule relies on the id set on opusClip.
		 redioGroup_lp.addRule(RelativeLayout.BELOW,opusClip.getId());
		 redioGroup_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 redioGroup_lp.topMargin =  Utils.getRealPixel(40);
		 llayout.setOrientation(LinearLayout.VERTICAL);
		 llayout.setLayoutParams(redioGroup_lp);
		addView(llayout);

		mGroup = new RadioGroup(context);
		LinearLayout.LayoutParams redioGroup1_lp = new LinearLayout.LayoutParams(WC,WC);
		mGroup.setOrientation(LinearLayout.HORIZONTAL);
		mGroup.setLayoutParams(redioGroup1_lp);
		llayout.addView(mGroup);

		ivModelBig = new RadioButton(context); //自适应
		ivModelBig.setId(R.id.opusimageclippage_modefit_id);
		RadioGroup.LayoutParams ivModelBig_lp = new RadioGroup.LayoutParams(WC,WC);
		ivModelBig.setButtonDrawable(android.R.color.transparent);
		// Checked before the group listener is attached in initListener, so this initial state
		// causes no setMode call.
		ivModelBig.setChecked(true);

		ivModelBig.setBackgroundResource(R.drawable.opus_clip_model_reduce_selector);
		ivModelBig_lp.rightMargin = Utils.getRealPixel(60);
		mGroup.addView(ivModelBig,ivModelBig_lp);

		ivModelReduce = new RadioButton(context); //剪切
		ivModelReduce.setId(R.id.opusimageclippage_modeclip_id);
		RadioGroup.LayoutParams ivModelReduce_lp = new RadioGroup.LayoutParams(WC,WC);
		ivModelReduce.setButtonDrawable(android.R.color.transparent);
		ivModelReduce.setBackgroundResource(R.drawable.opus_clip_model_big_selector);
		mGroup.addView(ivModelReduce,ivModelReduce_lp);

		mCheckBox = (CheckBox) inflater.inflate(R.layout.imageclip_checkbox, null);
		LinearLayout.LayoutParams mCheckBox_lp = new LinearLayout.LayoutParams(WC,WC);
		mCheckBox_lp.topMargin = Utils.getRealPixel(24);
		// Hidden until showCheckBox runs; isPulish reads its state.
		mCheckBox.setVisibility(View.GONE);
		llayout.addView(mCheckBox,mCheckBox_lp);

		ivCancel = new ImageView(context);
		ivCancel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams ivNextBtn_lp = new RelativeLayout.LayoutParams(WC,WC);
		ivNextBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivNextBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ivNextBtn_lp.leftMargin = Utils.getRealPixel(40);
		ivNextBtn_lp.bottomMargin = Utils.getRealPixel(40);
		ivCancel.setBackgroundColor(0x00ffffff);
		ivCancel.setImageResource(R.drawable.opus_clip_cancel_btn_selector);
		addView(ivCancel,ivNextBtn_lp);

		ivSure = new ImageView(context);
		ivSure.setVisibility(View.GONE);
		RelativeLayout.LayoutParams ivNextBtn_lp1 = new RelativeLayout.LayoutParams(WC,WC);
		ivNextBtn_lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivNextBtn_lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ivNextBtn_lp1.rightMargin= Utils.getRealPixel(40);
		ivNextBtn_lp1.bottomMargin = Utils.getRealPixel(40);
		ivSure.setBackgroundColor(0x00ffffff);
		ivSure.setImageResource(R.drawable.opus_clip_sure_btn_selector);
		addView(ivSure,ivNextBtn_lp1);
	}
	
	private void initListener(Context context) {
		btnNext.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // If the crop comes back null nothing happens and the page stays open. Width and
				 // height are read before recycle frees the bitmap, and the listener must already
				 // be set.
				 Bitmap bmpRect = opusClip.getProfileBmp(2048);
					if (null != bmpRect) {
						int w = bmpRect.getWidth();
						int hight = bmpRect.getHeight();
					    String imgPath = Utils.saveTempImage(bmpRect);
						bmpRect.recycle();

			    		listener.onClipComplete(imgPath,w,hight);
			    		AppContext.close(OpusImageClipPage.this);
				    }
			}

		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBottom();
		}
	});
		//切换剪切 / 自适应模式
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The fit button maps to mode 1 and the clip button to mode 0.
				int id = group.getCheckedRadioButtonId();
				switch(id){
					case R.id.opusimageclippage_modefit_id:
						opusClip.setMode(1);

						break;
					case R.id.opusimageclippage_modeclip_id:
						opusClip.setMode(0);

						break;
				}
			}
		});
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isChecked = b;
			}
		});
	}

	private void setBottom(){
		final BottomPopuWindow window = new BottomPopuWindow(getContext());
		window.setTitle("确定要取消上传图片");
		// Confirming dismisses the sheet first; a third-party share then needs a second confirm in
		// a dialog whose cancel only closes the dialog, while any other page just closes.
		// Exceptions here are printed, not rethrown.
		window.addCustomBtn("确定", false, new OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
				try{
					if(isThreeShare){
						final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
						String dialogText = "确定要退出分享吗？";
						dialog.setText("", 16, Gravity.CENTER, dialogText, 18, Gravity.CENTER);
						dialog.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppContext.exit();
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}else{
						AppContext.close(OpusImageClipPage.this);
					}

				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		window.show(this);
	}

	@Override
	public boolean onBack() {
		setBottom();
		return true;
	}
	public int isPulish(){
		return isChecked ? 1 : 0;
	}
	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * page; callers of hideModeIcon and showCheckBox see the change only after the message is
	 * handled.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Hiding the mode choice also forces mode 0, the clip button's mode.
				mGroup.setVisibility(View.GONE);
				opusClip.setMode(0);
			}else if(msg.what == 2){
				mCheckBox.setVisibility(View.VISIBLE);
			}
		}
	};

	public void hideModeIcon(){
		handler.sendEmptyMessage(1);
	}

	public void showCheckBox(){
		handler.sendEmptyMessage(2);
	}
	public interface OnClipCompleteListener{
		public void onClipComplete(String path,int w,int h);
	}
	public void setOnClipCompleteListener(OnClipCompleteListener l){
		listener = l;
	}
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Stops parent containers from intercepting the drag, and returns false so the clip
			// view still handles the event itself.
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	@Override
	public void onClose() {
		if(opusClip!=null){
			// Releases the clip view's memory before BasePage's own close handling.
			opusClip.releaseMem();
		}
		super.onClose();
	}

}

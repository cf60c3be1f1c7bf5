/*
 * Full-screen popup page that shows an image in a square clip view as wide as the screen, offers
 * two clip modes through a pair of radio buttons, and returns the clipped result through
 * OnClipCompleteListener. setData decodes the image into the clip view, or closes the page when
 * the path is empty. Confirming asks the clip view for a bitmap, saves it to a temporary file,
 * reports its path and size, and then closes the page. Cancelling or pressing back first shows a
 * confirmation dialog with mTips as its message. onClose frees the clip view's memory.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.utils.Utils;

public class OpusImageClipPage extends BasePage{
	public static interface OnClipCompleteListener{

		/**
		 * @param imgPath path of the saved clipped image
		 * @param imgWidth width of the clipped image
		 * @param imgHeight height of the clipped image
		 */
		public void onClipComplete(String imgPath, int imgWidth, int imgHeight);
	}

	public int MP = LayoutParams.MATCH_PARENT;
	public int WC = LayoutParams.WRAP_CONTENT;
	private OpusClipView opusClip;
	private ImageView ivCancel;
	private ImageView ivSure;
	private RadioButton ivModelReduce;
	private RadioButton ivModelBig;
	private LinearLayout llayout;
	private RadioGroup mGroup;
	private OnClipCompleteListener listener;

	/**
	 * Message for the cancel and back confirmation dialog; setData(String, boolean) replaces it
	 * depending on isTopic.
	 */
	private String mTips = "是否要取消上传图片";

	/**
	 * Bound to the looper of the thread that builds the page. Message what 1 hides the mode radio
	 * group and switches the clip view to mode 0, so hideModeIcon only queues the change.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				mGroup.setVisibility(View.GONE);
				opusClip.setMode(0);
				break;
			}
		};
	};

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

	/**
	 * A null or empty path closes the popup instead of showing anything; otherwise the file is
	 * decoded with MyDecodeImage and shown in the clip view. mTips is left unchanged.
	 */
	public void setData(String imgPath){
		if(TextUtils.isEmpty(imgPath)){
			XAlien.main.closePopupPage(this);
		}else{
			opusClip.setImageBitmap(MyBitmapFactoryV2.MyDecodeImage(getContext(), imgPath, 0, -1, -1, -1));
		}
	}

	/**
	 * Same as setData(String), but first picks the dialog message: isTopic selects the topic text,
	 * otherwise the default image text is restored.
	 */
	public void setData(String imgPath,boolean isTopic) {
		if(isTopic){
			mTips = "是否退出上传";
		}else{
			mTips = "是否要取消上传图片";
		}
		if(TextUtils.isEmpty(imgPath)){
			XAlien.main.closePopupPage(this);
		}else{
			opusClip.setImageBitmap(MyBitmapFactoryV2.MyDecodeImage(getContext(), imgPath, 0, -1, -1, -1));
		}
	}

	/**
	 * Runs after super and after the field initializers, so handler and mOnTouchListener already
	 * exist when initView attaches them. Listeners are wired last because they reference views
	 * that initView creates.
	 */
	private void initialize(Context context){
		TongJi.add_using_count_id(R.integer.图片剪切页);
		this.setBackgroundColor(0xFFFFFFFF);
		initView(context);
		initListener(context);
	}

	private void initView(Context context){
		// The clip view is a square with screen width on each side, placed 88 scaled pixels below
		// the top. Id 1005 lets the mode row be placed below it.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getScreenW(),Utils.getScreenW());
		opusClip = new OpusClipView(context, Utils.getScreenW(),Utils.getScreenW());
		opusClip.setId(1005);
		opusClip.setOnTouchListener(mOnTouchListener);
		p.topMargin = Utils.getRealPixel(88);
		addView(opusClip,p);

		llayout = new LinearLayout(context);
		llayout.setId(1006);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC,WC);
		p1.addRule(RelativeLayout.BELOW, 1005);
		p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p1.topMargin = Utils.getRealPixel(40);
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		llayout.setLayoutParams(p1);

		// Both radio buttons sit in one group, so only one mode can be checked at a time.
		// onCheckedChanged switches on ids 1007 and 1008.
		mGroup = new RadioGroup(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
		mGroup.setOrientation(RadioGroup.HORIZONTAL);
		mGroup.setLayoutParams(p11);
		ivModelBig = new RadioButton(context);
		ivModelBig.setId(1007);
		RadioGroup.LayoutParams p2 = new RadioGroup.LayoutParams(WC,WC);
		ivModelBig.setButtonDrawable(android.R.color.transparent);
		// This button is checked before the change listener exists, so the initial check does not
		// call setMode.
		ivModelBig.setChecked(true);
		ivModelBig.setBackgroundResource(R.drawable.opus_clip_model_reduce_selector);
		p2.rightMargin = Utils.getRealPixel(60);
		mGroup.addView(ivModelBig,p2);
		
		ivModelReduce = new RadioButton(context);
		ivModelReduce.setId(1008);
		RadioGroup.LayoutParams p21 = new RadioGroup.LayoutParams(WC,WC);
		ivModelReduce.setButtonDrawable(android.R.color.transparent);
		ivModelReduce.setBackgroundResource(R.drawable.opus_clip_model_big_selector);
		mGroup.addView(ivModelReduce,p21);
		llayout.addView(mGroup);
		addView(llayout);

		ivCancel = new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC,WC);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p3.leftMargin = Utils.getRealPixel(40);
		p3.bottomMargin = Utils.getRealPixel(40);
        // 0xffffff has zero alpha, so the background is fully transparent.
        ivCancel.setBackgroundColor(0xffffff);
        ivCancel.setImageResource(R.drawable.opus_clip_cancel_btn_selector);
		addView(ivCancel,p3);

		ivSure = new ImageView(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(WC,WC);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p4.rightMargin = Utils.getRealPixel(40);
		p4.bottomMargin = Utils.getRealPixel(40);
        ivSure.setBackgroundColor(0xffffff);
        ivSure.setImageResource(R.drawable.opus_clip_sure_btn_selector);
		addView(ivSure,p4);
	}

	private void initListener(Context context){
		ivSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks the clip view for the clipped bitmap, passing 2048. A null result leaves
				// the page open and reports nothing.
				Bitmap bmp = opusClip.getProfileBmp(2048);
				if(bmp != null){
					// Width and height are read before recycle, because recycle releases the
					// bitmap's pixels once it has been saved.
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					String path = Utils.saveTempImage(bmp);
					bmp.recycle();
					// listener is called without a null check, so setOnClipCompleteListener must
					// be called before the user can confirm.
					listener.onClipComplete(path, w, h);
					IPage page = OpusImageClipPage.this;
					XAlien.main.closePopupPage(page);
				}
			}
		});

		ivCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The page closes only through the dialog's click listener, and any exception
				// thrown while closing is caught and ignored.
				DialogUtils.showAlertDialog1(getContext(), "", mTips, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try{
						IPage page = OpusImageClipPage.this;
						XAlien.main.closePopupPage(page);
						}catch(Exception e){
						}
					}
				});
			}
		});

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Id 1007 (ivModelBig) selects mode 1, and id 1008 (ivModelReduce) selects mode 0.
				switch (checkedId) {
				case 1007:
					opusClip.setMode(1);
					break;
				case 1008:
					opusClip.setMode(0);
					break;
				}
			}
		});
	}

	/**
	 * Returns true so the back press is consumed. As with the cancel button, the page closes only
	 * through the dialog's listener.
	 */
	@Override
	public boolean onBack() {
		DialogUtils.showAlertDialog1(getContext(), "", mTips, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
				IPage page = OpusImageClipPage.this;
				XAlien.main.closePopupPage(page);
				}catch(Exception e){
				}
			}
		});
		return true;
	}

	/**
	 * Posts a message instead of touching views directly, so the change runs on the handler's
	 * thread.
	 */
	public void hideModeIcon(){
		handler.sendEmptyMessage(1);
	}

	public void setOnClipCompleteListener(OnClipCompleteListener l){
		listener = l;
	}

	@Override
	public void onClose() {
		// Releases the clip view's memory before the base class close runs.
		if(opusClip != null)
			opusClip.releaseMem();
		super.onClose();
	}

	// keeps the parent from intercepting the clip view's touch gestures
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The request is made again on every event, and returning false lets the clip view
			// still handle the event itself.
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};
}

/*
 * Shows a bottom action sheet in a full-screen PopupWindow and dims the host Activity window while
 * it is open. Buttons, a title and an icon are added to one container; title and icon go above
 * existing buttons. A tap on the cancel button or the background dismisses the sheet. On dismiss,
 * the caller's listener runs first, and 300 ms later the dim is lifted and the context is
 * released. show ignores repeated calls while the sheet is showing.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class BottomPopuWindow {
	
	TextView mCancle;
	LinearLayout mCustomBtnContainer;
	RelativeLayout contentlayout;
	PopupWindow mWindow;
	boolean IsShow = false;
	Handler mUIHandler = new Handler();
	Context mContext;
	LayoutInflater mInflater;
	OnDialogDismissListener mDismissListener;
	
	public BottomPopuWindow(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		init();
	}
	
	private void init(){
		// The layout's own background is made transparent; the dimming comes from darkenBackground
		// on the host window.
		contentlayout 			= (RelativeLayout) mInflater.inflate(R.layout.bottom_dialog_page, null);
		contentlayout.setBackgroundColor(0x00000000);
		contentlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();									
			}
		});
		
		
		mCustomBtnContainer = (LinearLayout)contentlayout.findViewById(R.id.bottom_dialog_custom_btn_container);		
		mCancle 			= (TextView) contentlayout.findViewById(R.id.bottom_dialog__cancel);
		mCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setBottomBtnText(String text){
		String btntext = "取消";
		// Null or empty text keeps the default cancel label.
		if (text!=null && text.length()>0) {
			btntext = text.toString();
		}
		mCancle.setText(btntext);				
	}
	
	
	public void addCustomBtn(String name, boolean isRed, View.OnClickListener l) {
		if (mCustomBtnContainer != null && !TextUtils.isEmpty(name)) {
			
			TextView btn = new TextView(mContext);			
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			btn.setTextColor(mContext.getResources().getColorStateList(isRed ? R.color.near_top_txt_selector : R.color.dialog_item_btn_txt_selector));
			btn.setGravity(Gravity.CENTER);
			btn.setText(name);
			btn.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
			if (mCustomBtnContainer.getChildCount() > 0) {
				ll_lp.topMargin = 1;
			}
			
			// Appending at getChildCount keeps buttons in call order below any title or icon.
			mCustomBtnContainer.addView(btn,mCustomBtnContainer.getChildCount(), ll_lp);
			btn.setOnClickListener(l);
		}
	}
	
	public void setTitle(String title)
	{
		setTitle(title, 15, 110);
	}
	
	/**
	 * The text is drawn one dip smaller than textsize: the defaults 15 and 110 give 14-dip text in
	 * a 110-real-pixel row. The row is inserted at index 0, above every button. Its click listener
	 * is null, so it does not act as a button.
	 */
	public void setTitle(String title, int textsize, int height)
	{
		if (mCustomBtnContainer != null && !TextUtils.isEmpty(title)) {
			
			TextView btn = new TextView(mContext);			
			btn.setLineSpacing(Utils.getRealPixel(10), 1.0f);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize-1);
			btn.setTextColor(0xa05c5c5c);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(Utils.getRealPixel(28), 0, Utils.getRealPixel(28), 0);
			btn.setText(title);
			
			btn.setBackgroundColor(0xffffffff);
			
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(height));
			if (mCustomBtnContainer.getChildCount() > 0) {
				ll_lp.topMargin = 1;
			}
			
			mCustomBtnContainer.addView(btn,0, ll_lp);
			btn.setOnClickListener(null);
		}
	}
	
	/**
	 * 在标题上方放一个图标（引导下载等）
	 */
	public void setIcon(int res)
	{
		// Also inserted at index 0: the icon ends up above the title only if setIcon is called
		// after setTitle.
		if (mCustomBtnContainer != null && res != 0) {
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(res);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			icon.setBackgroundColor(0xffffffff);
			icon.setOnClickListener(null);
			mCustomBtnContainer.addView(icon, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(160)));
		}
	}

	public void dismiss(){
		if (mWindow!=null) {
			mWindow.dismiss();			
		}
	}
	
	
	/**
	 * A new PopupWindow is created on every show. The BitmapDrawable background lets outside
	 * touches and the back key dismiss it while it is focusable.
	 */
	public void show(View baselayout){
		
		if (!IsShow) {
			IsShow = true;
			mWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			mWindow.setContentView(contentlayout);			
			mWindow.setFocusable(true);
			mWindow.setOutsideTouchable(true);
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.setAnimationStyle(R.style.popwin_anim_style); //设置动画
			mWindow.showAtLocation(baselayout, Gravity.BOTTOM, 0, 0);
	
			darkenBackground(0.7f, mContext);
	
			// 监听dismiss回调
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					 if (mDismissListener!=null) {
						 mDismissListener.onDismiss();
					 }
					 // The 300 ms delay lets the exit animation play before the dim is lifted.
					 // mContext is set to null here, so a new BottomPopuWindow is needed for the
					 // next showing.
					 mUIHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							IsShow = false;
							darkenBackground(1.0f, mContext);
							mContext = null;
						}
					}, 300);
				}
			});
		}
	}
	
	public void setOnDialogDismissListener(OnDialogDismissListener l)
	{
		mDismissListener = l;
	}

   /**
    * The context must be an Activity. Its window alpha is set to bgcolor, and FLAG_DIM_BEHIND is
    * removed only when bgcolor is exactly 1.0f: 0.7f dims, 1.0f restores.
    */
   public void darkenBackground(Float bgcolor, Context mContext) {  
       WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
       //修改窗口透明度
       lp.alpha = bgcolor;  
       //声明背景变暗效果
       ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
       ((Activity)mContext).getWindow().setAttributes(lp);  
       if(bgcolor==1.0f){  
    	   ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
       }
   }
	
	public interface OnDialogDismissListener{
		void onDismiss();
	}	
}

/*
 * Builds, on creation, a full-screen overlay with a half-transparent black backdrop and a bottom
 * panel of three stacked buttons: take photo (拍照), pick from album (从手机相册选择) and cancel (取消). The
 * overlay starts GONE, and all three constructors run the same initView. This class attaches no
 * click listeners and keeps every view private.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class DialogPage extends BasePage{
	private LinearLayout dialoglayout;	
	private Button btnCamera;
	private LinearLayout buttomlayout;
	private Button btnAlbum;
	private Button btnCancel;
	public DialogPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView( context);
	}
	public DialogPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public DialogPage(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Constant expressions, so they already hold their values when the constructors call initView.
	 */
	public final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private void initView(Context context){
		RelativeLayout.LayoutParams rlParams;
		LinearLayout.LayoutParams llParams;
		dialoglayout=new LinearLayout(context);
		rlParams=new RelativeLayout.LayoutParams(MP, MP);
		// Alpha 0x7f gives a roughly half-transparent black backdrop; BOTTOM gravity pushes the
		// panel to the lower edge.
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(rlParams);
		
		buttomlayout=new LinearLayout(context);
		// ALIGN_PARENT_BOTTOM is a RelativeLayout rule, while the panel's parent is a
		// LinearLayout; its bottom placement comes from dialoglayout's gravity.
		rlParams=new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(rlParams);
		
		btnCamera=new Button(context);
		// Each option is 110 scaled units tall; the 10-unit gap under the album button sets cancel
		// apart from the two choices.
		llParams=new LinearLayout.LayoutParams(MP,Utils.getRealPixel(110));
		llParams.bottomMargin=Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(0xff000000);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		buttomlayout.addView(btnCamera,llParams);
		
		btnAlbum=new Button(context);
		llParams=new LinearLayout.LayoutParams(MP,Utils.getRealPixel(110));
		llParams.bottomMargin=Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(0xff000000);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum,llParams);
		
		btnCancel=new Button(context);
		llParams=new LinearLayout.LayoutParams(MP,Utils.getRealPixel(110));
		llParams.bottomMargin=Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel,llParams);
		
    	dialoglayout.addView(buttomlayout);
		this.addView(dialoglayout);
	}
}

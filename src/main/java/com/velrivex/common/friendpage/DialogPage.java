/*
 * Builds a bottom sheet offering a camera action, an album action and a cancel action. A
 * full-screen translucent overlay holds a grey panel with three stacked 110-unit buttons. The
 * overlay starts hidden and nothing here attaches click handlers, so showing the sheet and
 * reacting to its buttons is up to whatever holds the page.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class DialogPage extends BasePage{
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;
	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;

	public DialogPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DialogPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DialogPage(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		dialoglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MP, MP);
		// The half-transparent black dims whatever lies behind the sheet. Because the overlay
		// starts as GONE, the page draws nothing until its visibility is changed.
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		// Bottom gravity places the button panel at the foot of the overlay.
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(lp);

		buttomlayout = new LinearLayout(context);	
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		       lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Gaps between the buttons let this grey show through as divider lines.
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(lp4);

		btnCamera = new Button(context);
		LinearLayout.LayoutParams camrealp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		camrealp.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(Color.BLACK);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, camrealp);

		btnAlbum = new Button(context);
		LinearLayout.LayoutParams albumrealp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		// The larger gap under the album button separates cancel from the two actions above it.
		albumrealp.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(Color.BLACK);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, albumrealp);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams chancealp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		chancealp.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, chancealp);

		dialoglayout.addView(buttomlayout);

		addView(dialoglayout);
	}

}

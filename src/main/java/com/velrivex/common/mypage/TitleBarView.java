/*
 * Provides a title bar: a row with a centered title, a back button on the left and, on the right,
 * a confirm button and a "more" icon that both start hidden. The title and confirm-button setters
 * do not touch views directly; they queue messages on a Handler created with the view, and
 * handleMessage applies them, so the change shows after the call returns. Taps are passed to
 * optional listener interfaces set through the setters, and a tap with no listener set is ignored.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.velrivex.utils.Utils;

public class TitleBarView extends LinearLayout
{
	public final static int WC = LayoutParams.WRAP_CONTENT;
	public final static int MP = LayoutParams.MATCH_PARENT;
	private RelativeLayout rlayout;
	private TextView tvTitle;
	private ImageButton btnBack;
	private Button btnOk;
	private ImageView btnMore;
	public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public TitleBarView(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
		setBackgroundColor(Color.WHITE);
		initView(context);
		initListener(context);
	}

	private void initView(Context context)
	{
		rlayout = new RelativeLayout(context);
		// The bar's height comes from Utils.getRealPixel(96); the children are placed by
		// RelativeLayout rules.
		LayoutParams rlayoutParams = new LayoutParams(MP,Utils.getRealPixel(96));
		rlayout.setLayoutParams(rlayoutParams);
		{
			tvTitle = new TextView(context);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP,WC);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tvTitle.setTextColor(0xff666666);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setGravity(Gravity.CENTER);
			rlayout.addView(tvTitle,titleParams);
		}
		{
			btnBack = new ImageButton(context);
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(WC,WC);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// With a zero alpha byte this color is fully transparent, so only the image shows; the
			// same holds for btnOk's 0xf4d160 background.
			btnBack.setBackgroundColor(0xffffff);
			btnBack.setImageResource(R.drawable.framework_back_btn);
			rlayout.addView(btnBack,backParams);
		}
		{
			btnOk = new Button(context);
			RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(WC,WC);
			okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btnOk.setBackgroundColor(0xf4d160);
			btnOk.setText("完成");
			btnOk.setVisibility(View.GONE);
			rlayout.addView(btnOk,okParams);
		}
		{
			btnMore = new ImageView(context);
			RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(WC,WC);
			// Both right-side controls align to the parent's right edge, so they overlap when both
			// are visible; the icon is offset by a 15-unit margin.
			moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			moreParams.rightMargin = Utils.getRealPixel(15);
			btnMore.setImageResource(R.drawable.framework_top_bar_more_btn);
			btnMore.setVisibility(View.GONE);
			rlayout.addView(btnMore, moreParams);
		}
		addView(rlayout);
	}
	
	
	/**
	 * Field initializers run before the constructor body, so this handler exists before any setter
	 * can be called. Message codes: 1 sets the title, 2 shows the confirm button with the given
	 * text, 3 sets its color from an Integer, and 4 and 5 switch between two colors with the same
	 * RGB, the second partly transparent.
	 */
	private Handler handler = new Handler()
	{
			public void handleMessage(Message msg){
			if(msg.what==1)
			{
				String text = (String) msg.obj;
				tvTitle.setText(text);
			}
			if(msg.what==2)
			{
				btnOk.setVisibility(View.VISIBLE);
				btnOk.setText((String) msg.obj);
			}
			if(msg.what==3)
			{
				btnOk.setTextColor((Integer) msg.obj);
			}
			if(msg.what==4)
			{
				btnOk.setTextColor(0xff96a8d0);
			}
			if(msg.what==5)
			{
				btnOk.setTextColor(0x8996a8d0);
			}
		}
	};
	
	private void initListener(Context context)
	{
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so setting it after construction still works.
				if(listener != null)	listener.onBackClick(v);
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(oklistener != null) oklistener.onOkClick(v);
			}
		});
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morelistener != null) {
					morelistener.onMoreClick(v);
				}
			}
		});
	}
	
	private OnBackBtnClickListener listener;
	private OnOkBtnClickListener oklistener;
	private OnMoreBtnClickListener morelistener;
	
	/**
	 * Applied directly rather than queued, unlike setTitle.
	 */
	public void setTitleColor(int color) {
		tvTitle.setTextColor(color);
	}

	public void setTitle(String text) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = text;
		handler.sendMessage(msg);
	}
	/**
	 * Passing false sends nothing; it neither hides the button nor changes its text.
	 */
	public void setOkBtn(String text,boolean visible) {
		if(visible)
		{
			Message msg = new Message();
			msg.what = 2;
			msg.obj = text;
			handler.sendMessage(msg);
		}
	}
	public void setOkBtnColor(int color)
	{
		Message msg = new Message();
		msg.what = 3;
		msg.obj = color;
		handler.sendMessage(msg);
	}
	/**
	 * Only recolors the button through codes 4 and 5; its click listener stays attached either
	 * way.
	 */
	public void setOkBtnClickable(boolean clickable)
	{
		if(clickable)
		{
			handler.sendEmptyMessage(4);
		}
		else
		{
			handler.sendEmptyMessage(5);
		}
	}
	/**
	 * Changes visibility immediately, without going through the handler.
	 */
	public void setMoreBtnVisibility(boolean visibility) {
		if (visibility) {
			btnMore.setVisibility(View.VISIBLE);
		} else {
			btnMore.setVisibility(View.GONE);
		}
	}
	public void setOnBackBtnClickListener(OnBackBtnClickListener backListener){
		this.listener = backListener;
	}
	public void setOnOkBtnClickListener(OnOkBtnClickListener okListener) {
		this.oklistener = okListener;
	}
	public void setOnMoreBtnClickListener(OnMoreBtnClickListener moreListener) {
		this.morelistener = moreListener;
	}
	public interface OnBackBtnClickListener
	{
		public void onBackClick(View v);
	}
	public interface OnOkBtnClickListener
	{
		public void onOkClick(View v);
	}
	public interface OnMoreBtnClickListener {
		public void onMoreClick(View v);
	}
}

/*
 * Builds a white welcome page with an image carousel filling the space above a bottom bar of two
 * equal-width text buttons. Tapping either button creates the matching register or login page,
 * hands it this page's OnLoginListener, shows it as a popup and closes this page. The listener set
 * here therefore travels on to whichever page the user picks. Pressing back instead reports
 * onCancel to that same listener.
 */
package com.gardenix.common.login;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.XAlien;
import com.gardenix.ctrls.ImgScrollerHolder;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class IntroducePage extends BasePage{
	private ImgScrollerHolder mImgScroller;
	/**
	 * The three image addresses given to the carousel in initialize, in this order.
	 */
	private String[] urls = new String[]{
		"http://img1.gtimg.com/digi/pics/hv1/226/5/1689/109828726.png",
		"http://img1.gtimg.com/digi/pics/hv1/226/5/1689/109828726.png",
		"http://img1.gtimg.com/digi/pics/hv1/226/5/1689/109828726.png"
	};
	private LinearLayout mContant;
	private LinearLayout mBottomBar;
	private TextView mLoginBtn;
	private TextView mRegisterBtn;
	/**
	 * Null until setOnLoginListener is called. It is only read when a button is tapped or back is
	 * pressed, so it must be set before then for the next page or the cancel to reach a listener.
	 */
	private OnLoginListener mOnLoginListener;
	/**
	 * One listener serves both buttons, which are told apart by identity. The new page is popped
	 * up before this one is closed, so the host already has the next page when the intro page goes
	 * away.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mRegisterBtn){
				RegisterPage page = new RegisterPage(getContext());
				page.setOnLoginListener(mOnLoginListener);
				XAlien.main.popupPage(page);
				XAlien.main.closePopupPage(IntroducePage.this);
			}else if(v == mLoginBtn){
				LoginPage page = new LoginPage(getContext());
				page.setOnLoginListener(mOnLoginListener);
				XAlien.main.popupPage(page);
				XAlien.main.closePopupPage(IntroducePage.this);
			}
		}
	};
	
	public IntroducePage(Context context) {
		super(context);
		initialize(context);
		Log.d("cgfstag", "initialize IntroducePage");
	}

	public IntroducePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IntroducePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Runs from every constructor. The vertical column fills this page, and the carousel inside it
	 * gets height 0 with weight 1, so it takes whatever height the wrap-content bottom bar leaves.
	 */
	public void initialize(Context context){
		setBackgroundColor(Color.WHITE);
		int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
		int MP = ViewGroup.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams rl_lp;
		LinearLayout.LayoutParams ll_lp;
		rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		mContant = new LinearLayout(context);
		mContant.setOrientation(LinearLayout.VERTICAL);
		mContant.setLayoutParams(rl_lp);
		addView(mContant);
		
		mImgScroller = new ImgScrollerHolder(context);
		mImgScroller.setImages(urls);
		mImgScroller.setRoundCover(false);
		ll_lp = new LinearLayout.LayoutParams(MP, 0);
		ll_lp.weight = 1;
		mImgScroller.setLayoutParams(ll_lp);
		mContant.addView(mImgScroller);
		
		mBottomBar = new LinearLayout(context);
		mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		mBottomBar.setLayoutParams(ll_lp);
		mContant.addView(mBottomBar);
		
		mRegisterBtn = new TextView(context);
		// Vertical padding is scaled through Utils.getRealPixel2, and the same value is used for
		// both buttons so they line up.
		mRegisterBtn.setPadding(0, Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20));
		mRegisterBtn.setTextColor(Color.BLACK);
		mRegisterBtn.setOnClickListener(mOnClickListener);
		mRegisterBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mRegisterBtn.setGravity(Gravity.CENTER);
		mRegisterBtn.setText("注册");
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		// Both buttons have weight 1 in the horizontal bar, so each gets half its width.
		ll_lp.weight = 1;
		mRegisterBtn.setLayoutParams(ll_lp);
		mBottomBar.addView(mRegisterBtn);
		
		mLoginBtn = new TextView(context);
		mLoginBtn.setPadding(0, Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20));
		mLoginBtn.setTextColor(Color.BLACK);
		mLoginBtn.setOnClickListener(mOnClickListener);
		mLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mLoginBtn.setGravity(Gravity.CENTER);
		mLoginBtn.setText("登录");
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		ll_lp.weight = 1;
		mLoginBtn.setLayoutParams(ll_lp);
		mBottomBar.addView(mLoginBtn);
	}
	
	public void setOnLoginListener(OnLoginListener l){
		this.mOnLoginListener = l;
	}
	
    @Override
    public boolean onBack(){
		// With no listener set, back reports nothing and still returns false.
		if(mOnLoginListener != null){
			mOnLoginListener.onCancel();
		}
        return false;
    }
}

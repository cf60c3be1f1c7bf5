/*
 * Presents a sequence of intro images as a full-screen swipeable page that removes itself when the
 * viewer is done. Each constructor builds a HelpPager without dot indicators inside a
 * RelativeLayout and wires its finish callback to closeHelpPage. Callers then add pages with
 * setIntorImage for stretched images or setIntorImagePai for centred images that carry a close
 * button. They may also register a Runnable, which closeHelpPage runs after tearing the pager
 * down. setBackgroundColor has to be called before pages are added, since each page copies the
 * color when it is created.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.common.intropage.HelpPager.HelpCallback;
import com.velrivex.common.intropage.HelpPager.PagePositionCallback;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class IntroViewPager extends BasePage{

	private HelpPager m_UIHelp;
	/**
	 * In Android's ARGB color ints this default has a zero alpha byte, so pages stay transparent
	 * unless setBackgroundColor is called first.
	 */
	private int mBackgroundColor = 0xFFFFFF;
	
	/**
	 * Every constructor builds the pager, and the setters below rely on it.
	 */
	public IntroViewPager(Context context) {
		super(context);
		initialize(context);
	}

	public IntroViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IntroViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context)
	{
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mainLay = new RelativeLayout(context);
		addView(mainLay,rparams);
		RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_UIHelp = new HelpPager(context);
		m_UIHelp.p_hasDot = false;
		// Swiping past the last page or tapping it reaches this callback, which closes the intro.
		m_UIHelp.InitData(new HelpCallback() {
			@Override
			public void OnHelpFinish() {
				closeHelpPage();
			}
		});
		m_UIHelp.setLayoutParams(rparams1);
		mainLay.addView(m_UIHelp);
		return;
	}
	
	/**
	 * Adds one page per resource id, in array order, and FIT_XY stretches each image to fill the
	 * page without keeping its aspect ratio. A null or empty array adds nothing, and repeated
	 * calls append after the earlier pages.
	 */
	public void setIntorImage(int[] res)
	{
		if( res != null && res.length > 0)
		{
			for(int i = 0; i < res.length; i++)
			{
				ImageView img = new ImageView(getContext());
				img.setScaleType(ScaleType.FIT_XY);
				img.setImageResource(res[i]);
				img.setBackgroundColor(mBackgroundColor);
				m_UIHelp.AddPage(img);
			}
		}
	}
	/**
	 * Each page centres its image without scaling and carries a button that closes the whole intro
	 * from any page, not only the last.
	 */
	public void setIntorImagePai(int[] res)
	{
		if( res != null && res.length > 0)
		{
			for(int i = 0; i < res.length; i++)
			{
				ViewPagerItem mItem = new ViewPagerItem(getContext());
				mItem.setImage(res[i]);
				mItem.setBackgroundColor(mBackgroundColor);
				m_UIHelp.AddPage(mItem);
			}
		}
	}
	/**
	 * Does not call the superclass, so this view's own background is unchanged; the color applies
	 * only to pages added afterwards.
	 */
	@Override
	public void setBackgroundColor(int color)
	{
		mBackgroundColor = color;
	}
	
	public void setPagePositionCallback(PagePositionCallback calllback)
	{
		m_UIHelp.setPagePositionCallback(calllback);
	}
	
	private Runnable mCompleteListener;
	public void setCompleteListener(Runnable listener)
	{
		mCompleteListener = listener;
	}
	/**
	 * ClearAll empties the pager before it is detached from its parent, and the listener runs
	 * last, so it finds the pager already removed. A second call finds no parent and only reruns
	 * the listener.
	 */
	private void closeHelpPage() 
	{
		m_UIHelp.ClearAll();
		if(m_UIHelp.getParent() instanceof ViewGroup)
		{
			((ViewGroup)m_UIHelp.getParent()).removeView(m_UIHelp);
		}
		
		if(mCompleteListener != null)
		{
			mCompleteListener.run();
		}
	}	
	
	private class ViewPagerItem extends RelativeLayout
	{
		public ViewPagerItem(Context context) {
			super(context);
			initialize(context);
		}
		
		private ImageView mIntroImg;
		private ImageButton mBtn1;
		private LinearLayout mBtnlay;
		
		/**
		 * Being final with a literal initializer makes this a constant expression, which the
		 * switch in mOnClickListener needs as a case label.
		 */
		final int ID_BTN_1 = 10 ;
		private void initialize(Context context)
		{
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout mainLay = new RelativeLayout(context);
			addView(mainLay,rparams);
	
			rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mIntroImg = new ImageView(context);
			mIntroImg.setScaleType(ScaleType.CENTER);
			mainLay.addView(mIntroImg,rparams);
			// The id must be set before the button's rules read getId; if this line were moved
			// later, ALIGN_TOP and ALIGN_RIGHT would not receive the image's id and the button
			// would not anchor to it.
			mIntroImg.setId(R.id.intro_img);
			
			rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.ALIGN_TOP, mIntroImg.getId());
			rparams.addRule(RelativeLayout.ALIGN_RIGHT, mIntroImg.getId());
			// Negative margins push the button row 10 scaled pixels above and to the right of the
			// image's top-right corner, so the button overlaps that corner.
			rparams.topMargin = -Utils.getRealPixel2(10);
			rparams.rightMargin = -Utils.getRealPixel2(10);
			mBtnlay = new LinearLayout(context);
			mBtnlay.setOrientation(LinearLayout.VERTICAL);
			mBtnlay.setGravity(Gravity.CENTER_HORIZONTAL);
			mainLay.addView(mBtnlay,rparams);
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.weight = 1;
			mBtn1 = new ImageButton(context);
			mBtn1.setId(ID_BTN_1);
			mBtn1.setButtonImage(R.drawable.intro_pai_btn, R.drawable.intro_pai_btn);
			mBtnlay.addView(mBtn1,lParams);
			mBtn1.setOnClickListener(mOnClickListener);
			
			return;
		}
		
		public void setImage(int introId)
		{
			mIntroImg.setImageResource(introId);
		}
		
		View.OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch(id)
				{
					case ID_BTN_1:
					{
						closeHelpPage();
					}
				}
			}
		};
	}

	/**
	 * Each BasePage hook here returns false and takes no action of its own, and onRestore is
	 * empty.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClose(){
		super.onClose();
	}

	@Override
	public void onRestore() {
		
	}
}

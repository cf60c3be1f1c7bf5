/*
 * Popup page offering two choices and a cancel button, inflated from a layout in every
 * constructor. A tap on either choice broadcasts its label under CHOOSE_SEX_TXT. Each tap on any
 * of the three buttons then closes the popup through the hosting context.
 */
package com.gardenix.common.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;

public class ChooseSexPage extends BasePage{
	
	LinearLayout male,female,cancel;
	Context mContext;
	
	public ChooseSexPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ChooseSexPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ChooseSexPage(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Must run after mContext is set, since inflation uses it; findViewById works right after
	 * addView because the inflated children are now inside this page.
	 */
	void init(){
		RelativeLayout chi = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.choose_sex, null);
		this.addView(chi);
		Mylistener listener = new Mylistener();
		male = (LinearLayout) findViewById(R.id.male);
		female = (LinearLayout) findViewById(R.id.female);
		cancel = (LinearLayout) findViewById(R.id.cancel);
		male.setOnClickListener(listener);
		female.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}
	
	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			IPage page = ChooseSexPage.this;
			switch (v.getId()) {
			case R.id.male:
				Event.sendEvent(EventId.CHOOSE_SEX_TXT, "男");
				((XAlien) mContext).closePopupPage(page);
				break;
			case R.id.female:
				Event.sendEvent(EventId.CHOOSE_SEX_TXT, "女");
				((XAlien) mContext).closePopupPage(page);
				break;
			case R.id.cancel:
				((XAlien) mContext).closePopupPage(page);
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Shows a small picker, inflated from choose_sex, with male, female and cancel rows, and one
 * shared click listener handles all three. Choosing either sex broadcasts EventId.CHOOSE_SEX_TXT
 * with the matching label string and then closes the page. Cancel only closes it, so whoever needs
 * the choice receives it through the Event bus rather than as a return value.
 */
package com.velrivex.common.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class ChooseSexPage extends BasePage {

	Context mContext;
	
	public ChooseSexPage(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ChooseSexPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ChooseSexPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	LinearLayout male;
	LinearLayout female;
	LinearLayout cancel;
	
	/**
	 * Every constructor calls this after storing mContext, which the inflater needs. The three
	 * lookups succeed because findViewById searches the inflated layout just added as a child.
	 */
	void init() {
		RelativeLayout title = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.choose_sex, null);
		addView(title);
        
        Mylistener mylistener = new Mylistener();
        male = (LinearLayout)findViewById(R.id.male); 
        female = (LinearLayout)findViewById(R.id.female); 
        cancel = (LinearLayout)findViewById(R.id.cancel); 
        male.setOnClickListener(mylistener);
        female.setOnClickListener(mylistener);
        cancel.setOnClickListener(mylistener);
	}
	
	class Mylistener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {IPage page = ChooseSexPage.this;
			// The same listener instance serves all three rows, so the view id alone decides the
			// branch; ids other than the three rows do nothing.
			switch (v.getId()) {
			case R.id.cancel:
				AppContext.close(page);
				break;
			case R.id.male:
				Event.sendEvent(EventId.CHOOSE_SEX_TXT,"男");
				AppContext.close(page);
				break;
			case R.id.female:
				Event.sendEvent(EventId.CHOOSE_SEX_TXT,"女");
				AppContext.close(page);
				break;
			default:
				break;
			}
		}
	}

}

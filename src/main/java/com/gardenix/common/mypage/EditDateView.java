/*
 * Wraps a spinner-style DatePicker that blocks dates after the moment of creation and converts
 * between the picker's 0-based months and the 1-based month strings its callers pass in and read
 * out.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class EditDateView extends LinearLayout{
	public  DatePicker picker;
	public static final int WC = LayoutParams.WRAP_CONTENT; 
	public static final int MP = LayoutParams.MATCH_PARENT;
	public EditDateView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutParams p = new LayoutParams(MP, WC);
		p.setMargins(20, 20, 20, 20);
		picker = new DatePicker(context);
		picker.setCalendarViewShown(false);
		picker.setMaxDate(System.currentTimeMillis());
		addView(picker, p);
	}
	
	public void setData(String year,String mouth,String day){
		// Month is shifted to 0-based, so "3" becomes 2 (March); any non-numeric string makes
		// parseInt throw NumberFormatException.
		picker.init(Integer.parseInt(year), Integer.parseInt(mouth)-1, Integer.parseInt(day), null);
	}
	
	public String[] getData(){
		// Returned as {year, month+1, day} without zero-padding, so a picker month of 2 and day 5
		// yields "3" and "5".
		String[] date = new String[]{String.valueOf(picker.getYear()),String.valueOf(picker.getMonth()+1),String.valueOf(picker.getDayOfMonth())};
		return date;
	}
}

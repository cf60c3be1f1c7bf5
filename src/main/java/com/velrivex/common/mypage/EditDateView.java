/*
 * Wraps a DatePicker with the calendar hidden and the latest allowed date set to the moment it was
 * built. The setData overloads take 1-based months and convert them to the picker's 0-based
 * months; getData converts back and returns year, month and day as strings.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.garnefen.circle.R;

public class EditDateView extends LinearLayout {
	public DatePicker picker;
	
	public EditDateView(Context context) {
		super(context);
		initView(context);
	}
	
	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private void initView(Context context) {

		LayoutParams p = new LayoutParams(MP, WC);
		p.setMargins(20, 20, 20, 20);
		picker = new DatePicker(context, null, R.style.custom_theme);
		picker.setCalendarViewShown(false);
		// Dates after this moment cannot be picked.
		picker.setMaxDate(System.currentTimeMillis());
		addView(picker, p);
	}
	
	public void setData(int year, int mouth, int dayOfMonth) {
		// Example: setData(2001, 7, 15) selects 15 July 2001, because the picker receives month
		// index 6.
		picker.init(year, mouth - 1, dayOfMonth, null);		
	}
	
	public void setData(String year, String mouth, String dayOfMonth) {
		// An empty year, or a year of 1900 or less, falls back to 5 January 1992 (month index 0).
		// Otherwise all three strings must parse as integers, or parsing throws
		// NumberFormatException; for example "2001", "7", "15" becomes init(2001, 6, 15).
		if (!TextUtils.isEmpty(year) && Integer.valueOf(year) > 1900) {
			picker.init(Integer.parseInt(year), Integer.parseInt(mouth)-1, Integer.parseInt(dayOfMonth), null);
		} else {
			picker.init(1992, 0, 5, null);
		}		
	}
	
	public String[] getData() {
		// The +1 undoes the 0-based month, so the output round-trips through setData(String...).
		return new String[] {String.valueOf(picker.getYear()), String.valueOf(picker.getMonth()+1), String.valueOf(picker.getDayOfMonth())};
	}
}

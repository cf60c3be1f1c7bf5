/*
 * ClickableSpan holding a URL string and drawing its text in a set foreground color, without
 * underline and optionally fake-bold. Its onClick and onLongClick do nothing, so taps are handled
 * by touch code that reads getURL. The Parcel constructor and writeToParcel handle only the URL.
 */
package com.velrivex.common.linktextview1;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyURLSpan extends ClickableSpan {
	private String mForeColor = "#96a8d0";
	/**
	 * Not used for drawing here; touch code reads it through getBackColor to highlight a pressed
	 * span.
	 */
	private String mBackColor = "#8096a8d0";
	private boolean isBold = false;
	private final String mURL;

	public MyURLSpan(Parcel src) {
		mURL = src.readString();
	}

	public MyURLSpan(String url) {
		mURL = url;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mURL);
	}

	public String getURL() {
		return mURL;
	}

	public void setTextBold(boolean b){
		isBold = b;
	}
	
	public void setForeColor(String color) {
		mForeColor = color;
	}

	public void setBackColor(String color) {
		mBackColor = color;
	}

	public String getForeColor() {
		return mForeColor;
	}

	public String getBackColor() {
		return mBackColor;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Color.parseColor throws IllegalArgumentException for a malformed color string, so the
		// fore color must be a valid color string.
		ds.setColor(Color.parseColor(mForeColor));
		ds.setUnderlineText(false);
		ds.setFakeBoldText(isBold);
	}

	public void onClick(View view) {

	}
	
	public void onLongClick(View view) {
		
	}
}

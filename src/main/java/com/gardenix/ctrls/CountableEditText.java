/*
 * Wraps an EditText in a white RelativeLayout with a grey counter label pinned to the bottom-right
 * corner. A LengthFilter caps input at LIMITE characters, 140 unless setLimit is called. A
 * TextWatcher rewrites the counter as current length over that limit after each change. Clicking
 * anywhere on the layout focuses the field and toggles the soft keyboard, and the other setters
 * forward text, hint and size to the inner EditText.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.utils.Utils;

public class CountableEditText extends RelativeLayout {

	private EditText mEditText;
	
	/**
	 * Maximum character count, shared by the length filter and the counter text, so setLimit has
	 * to keep both in step.
	 */
	private int LIMITE = 140;
	
	private TextView mLimiteTv;
	
	public CountableEditText(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) { 
		setBackgroundColor(Color.WHITE);
		LayoutParams rl_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp.bottomMargin = Utils.getRealPixel2(10);
		mEditText = new EditText(context);
		mEditText.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(25), Utils.getRealPixel2(30), 0);
		mEditText.setBackgroundResource(0);
		mEditText.setTextColor(Color.BLACK);
        // The filter cuts typed or pasted text at LIMITE, so the count never passes it; for
        // example, pasting 150 characters keeps 140 and the counter shows 140/140.
        InputFilter[] filters = { new InputFilter.LengthFilter(LIMITE) };   
        mEditText.setFilters(filters); 
        mEditText.setFocusable(true);
        mEditText.setCursorVisible(true);
		addView(mEditText, rl_lp);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int curLength = s.length();
				
				// mLimiteTv is only assigned further down in initialize, but no text change can
				// happen before initialize returns, so it is set by the time this runs.
				mLimiteTv.setText(new StringBuilder().append(curLength).append("/").append(LIMITE).toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_lp.setMargins(0, 0, Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		mLimiteTv = new TextView(context);
		mLimiteTv.setTextColor(0xff999999);
		mLimiteTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		addView(mLimiteTv, rl_lp);
		// Taps on the layout around the field land here; focus moves to the field first so that
		// the toggled keyboard types into it.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	public void setLimit(int limit){
		// setFilters replaces the whole filter array, so only the new length filter stays in
		// force.
		this.LIMITE = limit;
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LIMITE) });
	}
	
	public void hideLimiteTips(){
		mLimiteTv.setVisibility(GONE);
	}
	
	public void setTextSize(float size) {
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	public void setHintColor(int color) {
		mEditText.setHintTextColor(color);
	}
	
	public void setHint(String hint) {
		mEditText.setHint(hint);
	}
	
	public void setText(String text) {
		// setText fires onTextChanged, which refreshes the counter, and focus then moves to the
		// field.
		mEditText.setText(text);
		mEditText.requestFocus();
	}
	
	public String getText() {
		return mEditText.getText().toString();
	}
}

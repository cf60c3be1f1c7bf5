/*
 * A white text box with a character counter: an EditText across the full width with a length
 * filter, and a grey "count/limit" label pinned to the bottom right. A text watcher rewrites the
 * label on each change, and LIMITE is shared by the filter and the label. A tap anywhere on the
 * layout focuses the EditText and toggles the soft keyboard.
 */
package com.velrivex.ctrls;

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

import com.velrivex.utils.Utils;

public class CountableEditText extends RelativeLayout {

    private EditText mEditText;
    private TextView mLimiteTv;
    /**
     * Default maximum length. setLimit changes both this and the filter, and the counter reads it
     * on each text change.
     */
    private int LIMITE = 140;
    
    public CountableEditText(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.bottomMargin = Utils.getRealPixel2(10);
        mEditText = new EditText(context);
        mEditText.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(25), Utils.getRealPixel2(30), 0);
        mEditText.setBackgroundResource(0);
        mEditText.setTextColor(Color.BLACK);
        // Input that would go past LIMITE characters is cut by the filter, so typing cannot push
        // the count above the limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(LIMITE)};
        mEditText.setFilters(filters);
        mEditText.setFocusable(true);  
        mEditText.setCursorVisible(true);  
        addView(mEditText, params);
        
        // mLimiteTv is assigned only further down, which works because the watcher runs on a later
        // text change. The label stays empty until the text first changes; for example, typing
        // five characters with the default limit shows "5/140".
        mEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int size = s.length();
            	mLimiteTv.setText(size + "/" + LIMITE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.setMargins(0, 0, Utils.getRealPixel2(30), Utils.getRealPixel2(30));
        mLimiteTv = new TextView(context);
        mLimiteTv.setTextColor(0xff999999);
        mLimiteTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(mLimiteTv, params1);
        
        // Taps on the layout outside the EditText land here. toggleSoftInput shows the keyboard if
        // it is hidden and hides it if it is shown, so a second tap can close it.
        setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
    }
    
    /**设置较大字数限制*/
    public void setLimit(int limit) {
    	// The label keeps showing the old limit until the next text change, since only the watcher
    	// writes it.
    	LIMITE = limit;
    	mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(limit)});
    }
    
    /**不显示字数限制*/
    public void hideLimiteTips() {
    	mLimiteTv.setVisibility(View.GONE);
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
        // This also moves focus to the EditText; the watcher updates the counter for the new text.
        mEditText.setText(text);
        mEditText.requestFocus();
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}

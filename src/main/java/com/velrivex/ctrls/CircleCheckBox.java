/*
 * An image-based check box that draws a checked or unchecked background drawable. Each click flips
 * the state while its own clickable flag is on, then reports the new state to an optional
 * listener. setGray turns toggling off and shows a neutral drawable; turning gray off again
 * redraws the stored state.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnefen.circle.R;

public class CircleCheckBox extends ImageView {

    /**
     * Public, so other code can write it directly, but that bypasses the drawable update done by
     * setChecked.
     */
    public boolean                       isChecked         = false;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * This flag gates only click toggling. setGray and setBoxClickable change it, and setChecked
     * does not read it.
     */
    private boolean                      isClickable = true;
    public CircleCheckBox(Context context) {
        super(context);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.checkbox_unchecked);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isClickable) {
                    // The state is flipped before the listener runs, so the listener receives the
                    // new value. setChecked itself never calls the listener.
                    if (isChecked) {
                        setChecked(false);
                    } else {
                        setChecked(true);
                    }
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckChanged(isChecked);
                    }
                }
            }
        });
    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state has changed.
         * 
         * @param isChecked
         *            The new checked state of a button or compoundbutton.参数为选中框是否已经选中
         */
        void onCheckChanged(boolean isChecked);
    }

    /**
     * isClickable() here is the View method, not the isClickable field; the View becomes clickable
     * when init sets a click listener. The background is cleared first, so if that View flag is
     * off the box is left with no drawable.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        setBackgroundResource(0);
        if (isClickable()) {
            if (isChecked) {
                setBackgroundResource(R.drawable.checkbox_checked);
            } else {
                setBackgroundResource(R.drawable.checkbox_unchecked);
            }
        }
    }
    
    /** 置灰 */
    public void setGray(boolean gray) {
    	setBoxClickable(!gray);
    	if(gray) {
    		setBackgroundResource(0);
    		setBackgroundResource(R.drawable.checkbox_normal);
    	} else {
    		// Un-graying goes through setChecked(isChecked) to redraw the stored state without
    		// changing it or calling the listener.
    		setChecked(isChecked);
    	}
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        onCheckedChangeListener = l;
    }
    
    public void setBoxClickable(boolean clickable) {
    	isClickable = clickable;
    }
    
    public boolean isBoxClickable() {
    	return isClickable;
    }
}

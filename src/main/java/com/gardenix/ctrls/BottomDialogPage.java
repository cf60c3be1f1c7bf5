/*
 * Shows a popup page whose panel slides up from the bottom, holding caller-added buttons above a
 * cancel button. When shown, the panel plays its slide-in animation. Closing goes through
 * downAnimation: the panel slides out, touches are swallowed while it moves, and when the
 * animation ends the page asks XAlien.main to remove it. Tapping the area around the panel does
 * the same as the cancel button, because both read the current mCancleListener.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class BottomDialogPage extends BasePage {
    /**
     * True only while the exit animation runs; it stops further taps from starting a second close.
     */
    private boolean lockView = false;
    private LinearLayout mCustomBtnContainer;
    private RelativeLayout mainContainer;
    private TextView mCancle;
    private View.OnClickListener mCancleListener;
    
    public BottomDialogPage(Context context) {
        super(context);
        initialize(context);
    }

    public BottomDialogPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BottomDialogPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks every event as handled, so no child gets touches during the
        // slide-out.
        if (lockView) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private void initialize(Context context) {
        LayoutInflater m_inflater = LayoutInflater.from(context);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout MainView = (RelativeLayout)m_inflater.inflate(R.layout.bottom_dialog_page, null);
        // The root layout catches taps outside the panel and passes mCancle as the clicked view.
        // It reads the field at tap time, so it always follows the latest setOnCancleListener.
        MainView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCancleListener != null) {
                    mCancleListener.onClick(mCancle);
                }
            }
        });
        addView(MainView, rl_lp);
        
        // The lookups only work after MainView has been added, since they search this page's
        // children.
        mCancle = (TextView) findViewById(R.id.bottom_dialog__cancel);
        // The default cancel action is the host's back handling.
        mCancleListener = new View.OnClickListener() {
            public void onClick(View v) {
                XAlien.main.onBackPressed();
            }
        };
        mCancle.setOnClickListener(mCancleListener);
        
        mCustomBtnContainer = (LinearLayout) findViewById(R.id.bottom_dialog_custom_btn_container);
        mainContainer = (RelativeLayout) findViewById(R.id.bottom_dialog_main_container);
        
        // Must run after mainContainer is found, or startAnimation would hit a null field.
        upAnimation();
    }
    
    public void setOnCancleListener(View.OnClickListener l) {
        if (mCancle != null) {
            // This replaces the action of both the cancel button and the outside area. Passing
            // null leaves both doing nothing.
            mCancleListener = l;
            mCancle.setOnClickListener(mCancleListener);
        }
    }
    
    public void addCustomBtn(String cause, boolean red, android.view.View.OnClickListener l) {
        // Null or empty text adds no button.
        if (mCustomBtnContainer != null && !TextUtils.isEmpty(cause)) {
            TextView btn = new TextView(getContext());
            btn.setBackgroundColor(0xFFFFFFFF);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            // The red flag picks which text color selector is used, so the text color changes with
            // the pressed state.
            btn.setTextColor(getResources().getColorStateList(red?R.drawable.near_top_txt_selector:R.drawable.cancel_btn_txt_selector));
            btn.setGravity(Gravity.CENTER);
            btn.setText(cause);
            
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
            // Every button after the first is pushed down by 1 pixel, leaving a thin gap between
            // stacked buttons.
            if (mCustomBtnContainer.getChildCount() > 0) {
                ll_lp.topMargin = 1;
            }
            mCustomBtnContainer.addView(btn, ll_lp);
            btn.setOnClickListener(l);
        }
    }
    
    private void upAnimation() {
        mainContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
    }
    
    public void downAnimation() {
        lockView = true;
        // The cast requires that resource to be a translate animation; any other type throws
        // ClassCastException here.
        TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            // The page is removed only once the slide-out finishes, and only then are touches let
            // through again.
            public void onAnimationEnd(Animation animation) {
                XAlien.main.closePopupPage(BottomDialogPage.this);
                lockView = false;
            }
        });
        mainContainer.startAnimation(animation);
    }
    
    @Override
    public boolean onBack() {
        downAnimation();
        return true;
    }
}

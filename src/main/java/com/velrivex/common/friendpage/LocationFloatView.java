/*
 * Shows a floating location label beside an icon: tapping the icon animates the text area hidden
 * or shown and reports which through OnSomethingClickListener (1 for hide, 2 for show). Tapping
 * the text goes to a plain click listener. isShow tracks the target state, and isAnim rejects icon
 * taps while an animation runs.
 */
package com.velrivex.common.friendpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class LocationFloatView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout mLocationTextLayout;
    private TextView mLocationText;
    private ImageView mLocationIcon;

    /**
     * Set as soon as an animation starts, so it holds the target state rather than what is
     * currently drawn.
     */
    private boolean isShow = false;

    /**
     * Set in the animation start callback and cleared at the end; onClick ignores icon taps while
     * it is true.
     */
    private boolean  isAnim = false;

    public LocationFloatView(Context context) {
        this(context, null);
    }

    public LocationFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.location_float_view, null);
        this.addView(view);

        mLocationTextLayout = (LinearLayout)view.findViewById(R.id.location_float_text_layout);
        mLocationText = (TextView)view.findViewById(R.id.location_float_text);
        mLocationIcon = (ImageView) view.findViewById(R.id.location_float_icon);
        mLocationTextLayout.setVisibility(VISIBLE);
        mLocationIcon.setOnClickListener(this);
        mLocationTextLayout.setOnClickListener(this);
        // Caps the label at a device-scaled width of 410 and truncates longer text with a trailing
        // ellipsis on one line.
        mLocationText.setMaxWidth(Utils.getRealPixel(410));
        mLocationText.setSingleLine();
        mLocationText.setEllipsize(TextUtils.TruncateAt.END);

        isShow = true;
    }

    public void setText(String text){
        mLocationText.setText(text);
    }

    public void setOnTextClickListener(OnClickListener cl){
        listener = cl;
    }

    public void setOnLocationIconClickListener(OnSomethingClickListener oocl){
        slistener = oocl;
    }

    OnClickListener listener;
    OnSomethingClickListener slistener;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.location_float_icon:
                if (isAnim) {
                    return;
                }
                // Toggle: a shown label hides, and a hidden one shows. The listener is told the
                // action just started, with 1 for hide and 2 for show.
                if (isShow) {
                    doHideAnim();
                    if(slistener != null){
                        slistener.onClick(v, 1);
                    }

                }else{
                    doShowAnim();
                    if(slistener != null){
                        slistener.onClick(v, 2);
                    }
                }
                break;
            case R.id.location_float_text_layout:
                if(listener != null){
                    listener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Property-animator variant: it grows the layout from its left-centre edge, scaling 0 to 1.2
     * and back to 1 over 300 ms. It also sets visibility and isShow before starting.
     */
    private void ainm(){
        mLocationTextLayout.setVisibility(VISIBLE);
        isShow = true;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scalex = ObjectAnimator.ofFloat(mLocationTextLayout, "scaleX", 0f, 1.2f, 1f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(mLocationTextLayout, "scaleY", 0f, 1.2f, 1f);
        mLocationTextLayout.setPivotX(0);
        mLocationTextLayout.setPivotY(mLocationTextLayout.getHeight() / 2f);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animator) {
                isAnim = true;
                super.onAnimationStart(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnim = false;
                super.onAnimationEnd(animator);
            }
        });
        animatorSet.play(scalex);
        animatorSet.play(scaley);
        animatorSet.start();
    }


    private void doShowAnim() {
        isShow = true;
        mLocationTextLayout.setVisibility(VISIBLE);
        AnimationSet as = new AnimationSet(false);
        // Scales X from 0 to 1 and Y from half to full height, pivoting at the left edge and
        // vertical centre, so the label grows outward from the icon's side; the overshoot applies
        // to the scale only.
        ScaleAnimation sa = new ScaleAnimation(0, 1f, 0.5f, 1f,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(0, 1f);
        as.setDuration(300);
        // No fill is needed after showing, because the view's own state is already visible at full
        // size.
        as.setFillAfter(false);
        sa.setInterpolator(new OvershootInterpolator(1f));
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        as.addAnimation(sa);
        as.addAnimation(aa);
        mLocationTextLayout.startAnimation(as);
    }

    private void doHideAnim() {
        // isShow flips at once, but GONE waits for the animation end so the fade stays visible.
        // Since fillAfter is false, without that GONE the label would reappear at full size.
        isShow = false;
        AnimationSet as = new AnimationSet(false);
        ScaleAnimation sa = new ScaleAnimation(1f, 0, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(1f, 0);
        as.setDuration(300);
        as.setFillAfter(false);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
                mLocationTextLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        as.addAnimation(sa);
        as.addAnimation(aa);
        mLocationTextLayout.startAnimation(as);
    }
}

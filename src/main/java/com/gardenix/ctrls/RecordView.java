/*
 * Builds a voice-record page from the record_view layout: pressing the microphone area starts
 * recording feedback, dragging outside it arms a delete area, and releasing reports the outcome.
 * One touch listener, installed from initview, consumes every event and hit-tests each down, move
 * and up point against the microphone bounds. It calls the OnEventListener with onDown, then onUp
 * if the finger is released inside or onDelete if it is released outside. isRecording plays a
 * pulse on the bottom voice image whose size grows with the swing level, and flags shared with the
 * touch handler keep one pulse at a time. initRecordview puts those flags and images back to idle.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class RecordView extends BasePage {
    /**
     * Static, so its value is shared by every RecordView instance rather than kept per page.
     */
    static int lastSwing = -1;
    private int _xDelta;
    private int _yDelta;
    RelativeLayout viewgroup;
    RelativeLayout microphone;
    RelativeLayout delete_area;
    RelativeLayout movetag;
    ImageView voice_bgk_top_view;
    ImageView voice_bgk_bottom_view;
    ImageView delete_bgk_view;
    ImageView delete_view;
    TextView text;
    /**
     * Left margin given to movetag in initview, chosen from the screen width.
     */
    int lm;
    private OnEventListener mOnEventListener;
    float distance;
    boolean isfirst = true;
    boolean is2K = false;
    int lx = 0;
    int mleft, mtop, mright, mbottom;
    int rx = 0;
    float screenW = 0;
    boolean isPressRight = false;
    boolean isdoanimation = false;
    /**
     * True when no pulse is running; isRecording builds a new ScaleAnimation only while it is
     * true, and the animation's end callback sets it back.
     */
    boolean isfinishanimation = true;
    boolean isinit = true;
    Context mContext;
    Animation scaleAnimation;

    public RecordView(Context context) {
        super(context);
        mContext = context;
        initview();
    }

    void initview() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.record_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(layout, params);
        viewgroup = (RelativeLayout) layout.findViewById(R.id.viewgroup);
        microphone = (RelativeLayout) layout.findViewById(R.id.microphone);
        delete_area = (RelativeLayout) layout.findViewById(R.id.delete_area);
        movetag = (RelativeLayout) layout.findViewById(R.id.movetag);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) movetag.getLayoutParams();
        screenW = Utils.getScreenW();
        // Only a width of exactly 1440 takes the wider 230 margin and sets is2K; every other
        // width, including 1080 and 720, uses 210.
        switch (Utils.getScreenW()) {
            case 1440:
                lm = Utils.getRealPixel2(230);
                rp.leftMargin = lm;
                movetag.setLayoutParams(rp);
                is2K = true;
                lx = 360;
                rx = 320;
                break;
            case 1080:
            case 720:
            default:
                lm = Utils.getRealPixel2(210);
                rp.leftMargin = lm;
                movetag.setLayoutParams(rp);
                is2K = false;
                break;
        }
        text = (TextView) layout.findViewById(R.id.text);
        delete_bgk_view = (ImageView) layout.findViewById(R.id.delete_bgk_view);
        delete_view = (ImageView) layout.findViewById(R.id.delete_view);
        voice_bgk_top_view = (ImageView) layout.findViewById(R.id.voice_bgk_top_view);
        voice_bgk_bottom_view = (ImageView) layout.findViewById(R.id.voice_bgk_bottom_view);
        readytomove();
    }

    public void isRecording(boolean state, int swing) {
        // Clamps the level to 6, so the pulse tops out at 1.06 + 6 × 0.04 = 1.30 times the view
        // size.
        if (swing > 6) {
            swing = 6;
        }
        // When swing equals lastSwing while a press is active, no new pulse starts and the running
        // one is left alone.
        if (lastSwing == swing && isdoanimation) {
            lastSwing = swing;
            if (!isdoanimation) {
                voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
                voice_bgk_bottom_view.setAnimation(null);
            }
        } else if (isfinishanimation) {
            isfinishanimation = false;
            // Each level step adds 0.04 to the scale; for swing 3 the rate is 0.12 and the view
            // grows to 1.18 times its size around its center.
            float rate = (float) ((float) swing * 0.04);
            scaleAnimation = new ScaleAnimation(1.0f, 1.06f + rate, 1.0f, 1.06f + rate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            // One repeat in mode 2 (reverse) plays the growth and then shrinks back, so one pulse
            // lasts 2 × 300 = 600 ms.
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(2);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isfinishanimation = true;
                }
            });
            // With state false the new animation is not started; the bottom image's animation is
            // cleared instead.
            if (state) {
                voice_bgk_bottom_view.startAnimation(scaleAnimation);
            } else {
                voice_bgk_bottom_view.clearAnimation();
                voice_bgk_bottom_view.setAnimation(null);
            }

        }

    }

    private void readytomove() {
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Strict comparisons of the event's x and y against the microphone's
                        // position and size decide whether the press is inside; a point exactly on
                        // the edge counts as outside.
                        if (event.getX() > microphone.getX() && event.getX() < microphone.getX() + microphone.getWidth()
                                && event.getY() > microphone.getY() && event.getY() < microphone.getY() + microphone.getHeight()) {
                            delete_area.setVisibility(View.VISIBLE);
                            isRecording(true, 0);
                            if (mOnEventListener != null)
                                mOnEventListener.onDown();
                            isPressRight = true;
                            isdoanimation = true;
                            voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top);
                            // Set after the isRecording call above, so the next level update can
                            // start a fresh pulse at once.
                            isfinishanimation = true;
                        } else {
                            isPressRight = false;
                            isRecording(false, 0);
                            voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a press that began inside the microphone reports a result; the
                        // delete area returns to its 50-pixel margins and normal images before the
                        // release point picks onUp or onDelete.
                        if (isPressRight == true) {
                            isRecording(false, 0);
                            text.setVisibility(View.INVISIBLE);
                            delete_area.setVisibility(View.INVISIBLE);
                            delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk);
                            delete_view.setBackgroundResource(R.drawable.voice_delete);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
                            rl.rightMargin = Utils.getRealPixel2(50);
                            rl.topMargin = Utils.getRealPixel2(50);
                            delete_area.setLayoutParams(rl);
                            if (event.getX() > microphone.getX() && event.getX() < microphone.getX() + microphone.getWidth()
                                    && event.getY() > microphone.getY() && event.getY() < microphone.getY() + microphone.getHeight()) {
                                if (mOnEventListener != null)
                                    mOnEventListener.onUp();
                            } else {
                                if (mOnEventListener != null)
                                    mOnEventListener.onDelete();
                            }
                        }
                        // Whatever the press, the page returns to idle, and no pulse can start
                        // until the next down event sets isfinishanimation again.
                        isPressRight = false;
                        isRecording(false, 0);
                        voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
                        isdoanimation = false;
                        isfinishanimation = false;
                        break;
                    // Second-pointer events change nothing, so only the first finger drives the
                    // gesture.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While the press is held, each move toggles the delete area: inside the
                        // microphone it keeps 50-pixel margins and plain images; outside it moves
                        // to 32-pixel margins, shows the text and swaps in the highlighted images,
                        // matching the onDelete outcome of a release there.
                        if (isPressRight) {
                            if (event.getX() > microphone.getX() && event.getX() < microphone.getX() + microphone.getWidth()
                                    && event.getY() > microphone.getY() && event.getY() < microphone.getY() + microphone.getHeight()) {
                                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
                                rl.rightMargin = Utils.getRealPixel2(50);
                                rl.topMargin = Utils.getRealPixel2(50);
                                delete_area.setLayoutParams(rl);
                                text.setVisibility(View.INVISIBLE);
                                delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk);
                                delete_view.setBackgroundResource(R.drawable.voice_delete);
                            } else {
                                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
                                rl.rightMargin = Utils.getRealPixel2(32);
                                rl.topMargin = Utils.getRealPixel2(32);
                                delete_area.setLayoutParams(rl);
                                text.setVisibility(View.VISIBLE);
                                delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk_enter);
                                delete_view.setBackgroundResource(R.drawable.voice_delete_enter);
                            }
                        }
                        break;
                }
                // Consuming every event keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Resets the same flags and images as a finished touch without calling any listener;
     * isfinishanimation stays false until the next down event sets it.
     */
    public void initRecordview() {
        isdoanimation = false;
        isfinishanimation = false;
        isPressRight = false;
        voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
        voice_bgk_bottom_view.clearAnimation();
        voice_bgk_bottom_view.setAnimation(null);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        public void onDown();

        public void onUp();

        public void onDelete();
    }
}

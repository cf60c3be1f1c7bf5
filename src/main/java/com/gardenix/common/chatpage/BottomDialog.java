/*
 * Builds a full-width dialog anchored to the bottom of the screen. It has two white rows: an
 * action row whose text comes from setMenuTitle, and a cancel row, with a line image between them.
 * Both rows share one touch listener that greys the row while it is pressed. They also share one
 * click listener that dismisses the dialog and then reports onChooseOk or onChooseCancel to the
 * registered OnDialogChooseListener. The constructor builds everything, so show, dissmiss and
 * setMenuTitle can be called as soon as the object exists.
 */
package com.gardenix.common.chatpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class BottomDialog {
    Dialog mDialog;
    RelativeLayout content;
    LinearLayout linear;
    ImageView view;
    TextView menu, cancel;

    /**
     * Stays null until setOnDialogChooseListener is called; while it is null, clicking either row
     * neither dismisses the dialog nor reports anything.
     */
    OnDialogChooseListener mOnDialogChooseListener;

    public BottomDialog(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        content = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        content.addView(linear, params);
        // Both text rows have a fixed height of Utils.getRealPixel2(100), while the divider
        // between them takes the height of its drawable.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        menu = new TextView(context);
        menu.setGravity(Gravity.CENTER);
        menu.setTextSize(18);
        menu.setTextColor(Color.rgb(255, 73, 120));
        menu.setBackgroundColor(Color.rgb(255, 255, 255));
        linear.addView(menu, lparams);
        // mOnTouchListener and mOnClickListener are field initializers, which run before the
        // constructor body, so they already exist when initView attaches them here.
        menu.setOnTouchListener(mOnTouchListener);
        menu.setOnClickListener(mOnClickListener);

        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view = new ImageView(context);
        view.setBackgroundResource(R.drawable.chatpage_reportdialog_line);
        linear.addView(view, lparams1);

        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        cancel = new TextView(context);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(Color.rgb(153, 153, 153));
        cancel.setBackgroundColor(Color.rgb(255, 255, 255));
        linear.addView(cancel, lparams2);

        cancel.setOnTouchListener(mOnTouchListener);
        cancel.setOnClickListener(mOnClickListener);
        mDialog = new Dialog(context, R.style.mydialog);
        mDialog.setContentView(content);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting the width to the screen width makes the bottom sheet span the whole screen;
        // alpha 0.97 makes the window itself slightly translucent.
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f;
        //设置背景昏暗度
        lp.dimAmount = 0.7f;
        window.setWindowAnimations(R.anim.animated_slide_bottom_in);
        // The edited attributes take effect only once they are passed back through setAttributes.
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Tapping outside closes the dialog without calling either listener method.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        if (mDialog != null) mDialog.show();
    }

    public void dissmiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == menu) {
                if (mOnDialogChooseListener != null) {
                    // Dismissal happens before the callback, so the callback runs with the dialog
                    // already closed.
                    dissmiss();
                    mOnDialogChooseListener.onChooseOk();
                }
            } else if (v == cancel) {
                if (mOnDialogChooseListener != null) {
                    dissmiss();
                    mOnDialogChooseListener.onChooseCancel();
                }
            }
        }
    };

    public void setOnDialogChooseListener(OnDialogChooseListener l) {
        this.mOnDialogChooseListener = l;
    }

    /**
     * On ACTION_DOWN the row turns grey (245) and on ACTION_UP it turns white again; returning
     * false leaves the event unconsumed, so the View's own click handling still fires
     * mOnClickListener.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.rgb(245, 245, 245));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            default:
            }
            return false;
        }
    };

    public interface OnDialogChooseListener {
        void onChooseOk();

        void onChooseCancel();
    }

    /**
     * menu is created in the constructor, so this works before or after show.
     */
    public void setMenuTitle(String title) {
        menu.setText(title);
    }
}

/*
 * Builds a bottom-anchored action sheet entirely in code: a white menu row, a divider image and a
 * grey cancel row stacked in a vertical layout inside a dialog as wide as the screen. The
 * constructor runs initView, which creates every view and the dialog that show, dissmiss and
 * setMenuTitle later use. Taps on either row go through one shared click listener, which closes
 * the dialog and reports the choice to the registered OnDialogChooseListener. A shared touch
 * listener only tints the pressed row.
 */
package com.gardenix.common.photopicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class BottomDialog {
    RelativeLayout content;
    LinearLayout linear;
    TextView menu;
    ImageView view;
    TextView cancel;
    Dialog mDialog;
    OnDialogChooseListener mOnDialogChooseListener;


    public BottomDialog(Context context) {
        initView(context);
    }
    private void initView(Context context) {
        content = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        content.addView(linear, params);

        // Both text rows get the same fixed height from Utils.getRealPixel2, and the divider
        // between them takes the height of its drawable.
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        menu = new TextView(context);
        menu.setGravity(Gravity.CENTER);
        menu.setTextSize(18);
        menu.setTextColor(Color.rgb(0, 0, 0));
        menu.setBackgroundColor(Color.rgb(255, 255, 255));
        linear.addView(menu, lparams1);
        // The touch listener is attached before the click listener, but both are kept because the
        // touch handler does not consume the event.
        menu.setOnTouchListener(mOnTouchListener);
        menu.setOnClickListener(mOnClickListener);

        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view = new ImageView(context);
        view.setBackgroundResource(R.drawable.chatpage_reportdialog_line);
        linear.addView(view, lparams2);

        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        cancel = new TextView(context);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(Color.rgb(153, 153, 153));
        cancel.setBackgroundColor(Color.rgb(255, 255, 255));
        linear.addView(cancel, lparams3);
        cancel.setOnTouchListener(mOnTouchListener);
        cancel.setOnClickListener(mOnClickListener);



        mDialog = new Dialog(context, R.style.mydialog);
        mDialog.setContentView(content);
        Window window = mDialog.getWindow();

        // The attributes are fetched, edited and written back by setAttributes below, so changes
        // to lp reach the window only at that call.
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width makes the sheet span edge to edge, and the MATCH_PARENT rows follow
        // it.
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f;
        lp.dimAmount=0.7f;

        window.setWindowAnimations(R.anim.animated_slide_bottom_in);
        window.setAttributes(lp);
        // Bottom gravity together with the slide-in animation makes the sheet rise from the lower
        // edge.
        window.setGravity(Gravity.BOTTOM);
        // An outside touch closes the dialog without calling either listener method, because no
        // cancel callback is wired here.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dissmiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface OnDialogChooseListener{
        public void onChooseOk();
        public void onChooseCancel();
    }

    public void setOnDialogChooseListener(OnDialogChooseListener l) {
        mOnDialogChooseListener = l;
    }

    /**
     * Until this is called the menu row shows no text, so call it before show.
     */
    public void setMenuTitle(String title) {
        menu.setText(title);
    }
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two rows are told apart by reference. With no chooser registered a tap does
            // nothing and the dialog stays open. Otherwise the dialog is dismissed first and the
            // callback runs afterwards.
            if (v == menu) {
                if (mOnDialogChooseListener != null) {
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
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down paints the row light grey as pressed feedback, and up restores white.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.rgb(245, 245, 245));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs and mOnClickListener fires.
            return false;
        }
    };

}

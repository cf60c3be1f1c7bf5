/*
 * Builds and shows an update-notice dialog: a card with a round logo placed against its top edge,
 * a bold heading, a divider row holding a version badge, a scrolling list of message lines with an
 * icon each, and up to two stacked buttons. The outer class owns the Dialog and passes the content
 * setters on to the inner ContentView. ContentView builds the whole view tree once in its
 * constructor. After that it only changes text, visibility, colors and children of that tree. Both
 * button clicks go through one shared listener, which calls the caller's listener and then
 * dismisses unless that was turned off.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CustomUpdateAlertDialog{
    private Context mContext;
    private Dialog mDialog;
    /**
     * The inner view tree; inside ContentView the same name refers to that class's own
     * LinearLayout card, not to this field.
     */
    private ContentView mContentView;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * 确定按钮加粗
     */
    private boolean mIsOkTextBold = true;
    /**
     * 取消按钮加粗
     */
    private boolean mIsCancelTextBold = false;

    /**
     * All three constructors ignore attrs and defStyle and run the same setup, so every setter can
     * be called right after construction.
     */
    public CustomUpdateAlertDialog(Context context, AttributeSet attrs, int defStyle) {
        initDialog(context);
    }
    public CustomUpdateAlertDialog(Context context, AttributeSet attrs) {
        initDialog(context);
    }
    public CustomUpdateAlertDialog(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.custom_alter_dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is set to Utils.getScreenW(); the visible card is only 572 scaled
        // pixels wide and is centered inside this content.
        lp.width = Utils.getScreenW();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        mContentView = new ContentView(context);
        mDialog.setContentView(mContentView);
        // The wrapper reads mOnDismissListener at dismiss time, so setOnDismissListener works
        // before or after show, and null means nothing is notified.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mOnDismissListener != null){
                    mOnDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mOnDismissListener = l;
    }

    public void show() {
        // The context must be an Activity or the cast throws ClassCastException. While that
        // Activity is finishing, show does nothing, because adding a dialog window for a finishing
        // Activity can fail.
        if(mContext == null || ((Activity)mContext).isFinishing()){
            return;
        }
        mDialog.show();
    }

    /**
     * setOkTextBold toggles fake bold on mBtn2, the button set by setNegativeButton.
     * setCancelTextBold does the same for mBtn1, the one set by setPositiveButton.
     */
    public void setOkTextBold(boolean b){
        mContentView.setBtn2TextBold(b);
    }
    public void setCancelTextBold(boolean b){
        mContentView.setBtn1TextBold(b);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Both setContentView overloads replace everything in the scrolling area, including message
     * lines from setText; addCustomView appends instead.
     */
    public void setContentView(View view) {
        mContentView.setContentView(view);
    }

    public void setContentView(View view, LinearLayout.LayoutParams params) {
        mContentView.setContentView(view, params);
    }

    public void addCustomView(View view, LinearLayout.LayoutParams params) {
        mContentView.addCustomView(view, params);
    }

    public void setNegativeButton(String text, View.OnClickListener l) {
        mContentView.setNegativeButton(text, l);
    }

    public void setPositiveButton(String text, View.OnClickListener l) {
        mContentView.setPositiveButton(text, l);
    }

    public void setPositiveTextColor(int color){
        mContentView.setPositiveTextColor(color);
    }
    
    public void setNegativeTextColor(int color){
        mContentView.setNegativeTextColor(color);
    }

    public void setClickDismissEnabled(boolean dismissAble) {
        mContentView.setClickDismissEnabled(dismissAble);
    }
    
    public void setPositiveButtonEnabled(boolean enabled){
        mContentView.setPositiveButtonEnabled(enabled);
    }
    
    public void setNegativeButtonEnabled(boolean enabled){
        mContentView.setNegativeButtonEnabled(enabled);
    }

    /**
     * defTextSize is read while ContentView is built in the constructor; Java runs field
     * initializers before the constructor body, so it already holds 17 there.
     */
    private int defTextSize = 17;
    private int defBtnTextSize = 15;
    private int defSpace = 30;

    /**
     * Uses 17 dip for the heading, 15 dip for each message line and gravity 3, which is
     * Gravity.LEFT, for both. For example, setText("New", {"a","b"}) ends as the seven-argument
     * call with ("New", 17, 3, {"a","b"}, 15, 3, 30).
     */
    public void setText(String versionText, String[] message){
        setText(versionText, defTextSize, message, defBtnTextSize);
    }

    public void setVersionCode(String text){
        mContentView.setVersion(text);
    }

    public void setText(String text1, int size1, String[] text2, int size2){
        setText(text1, size1, 3, text2, size2, 3);
    }

    public void setText(String text1, int size1,int gravity1, String[] text2, int size2,int gravity2){
        setText(text1, size1, gravity1, text2, size2, gravity2, defSpace);
    }

    public void setText(String text1, int size1,int gravity1, String[] text2, int size2,int gravity2,int space){
        mContentView.setText(text1, size1, gravity1, text2, size2, gravity2,space);
    }

    /**
     * A non-static inner class, so it can read the outer bold flags and default text size and call
     * the outer dismiss.
     */
    private class ContentView extends RelativeLayout {
        private TextView mVersionText;
        private TextView mVersionCode;
        private ScrollView mScrollView;
        private LinearLayout mContent;
        private LinearLayout mContentView;
        private TextView mBtn1;
        private TextView mBtn2;
        private OnClickListener mPositiveClickListener;
        private OnClickListener mNegativeClickListener;
        private boolean mClickDismissAble = true;

        /**
         * One listener serves both buttons and tells them apart by identity. The caller's listener
         * receives ContentView.this, not the clicked button, and runs before the optional dismiss,
         * while the dialog is still showing.
         */
        private OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                if(view == mBtn2) {
                    if(mNegativeClickListener != null) {
                        mNegativeClickListener.onClick(ContentView.this);
                    }
                    if(mClickDismissAble) {
                        CustomUpdateAlertDialog.this.dismiss();
                    }
                }else if(view == mBtn1){
                    if(mPositiveClickListener != null){
                        mPositiveClickListener.onClick(ContentView.this);
                    }
                    if(mClickDismissAble){
                        CustomUpdateAlertDialog.this.dismiss();
                    }
                }
            }
        };

        /**
         * Applies to both buttons at once; with false, clicks only call the listeners, and the
         * caller must dismiss the dialog.
         */
        public void setClickDismissEnabled(boolean enabled) {
            mClickDismissAble = enabled;
        }

        public ContentView(Context context) {
            super(context);
            initialize(context);
        }

        private void initialize(Context context) {
            // The wrapper holds both the card and the logo, so the logo can be placed against the
            // card's top edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(572), LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout layout = new RelativeLayout(context);
            addView(layout,params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The card starts 76 pixels below the wrapper top while the logo is aligned to that
            // top, so the logo begins above the card. The heading's 100-pixel top margin below
            // moves the text down past it.
            params1.topMargin = Utils.getRealPixel2(76);
            mContentView = new LinearLayout(context);
            mContentView.setOrientation(LinearLayout.VERTICAL);
            mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
            mContentView.setGravity(Gravity.CENTER_HORIZONTAL);
            mContentView.setPadding(Utils.getRealPixel(40), 0, Utils.getRealPixel(40), 0);
            layout.addView(mContentView, params1);

            //version
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lparams.topMargin = Utils.getRealPixel2(100);
            mVersionText = new TextView(context);
            mVersionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defTextSize);
            mVersionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVersionText.setTextColor(0xff333333);
            // Default heading, replaced or hidden by setText.
            mVersionText.setText("发现新版本");
            mContentView.addView(mVersionText, lparams);

            //分割线
            LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lparams1.topMargin = Utils.getRealPixel2(26);
            LinearLayout lineLayout = new LinearLayout(context) ;
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setGravity(Gravity.CENTER_VERTICAL);
            mContentView.addView(lineLayout, lparams1);

            // Both lines are MATCH_PARENT with weight 1 around a WRAP_CONTENT badge, so
            // LinearLayout splits the negative leftover evenly. Each line ends up (row width -
            // badge width) / 2; a 400-pixel row with a 60-pixel badge gives two 170-pixel lines.
            LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            lparams2.weight = 1;
            View line01 = new View(context) ;
            line01.setBackgroundColor(Color.LTGRAY);
            lineLayout.addView(line01, lparams2);

            LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mVersionCode = new TextView(context);
            mVersionCode.setBackgroundResource(R.drawable.custom_dialog_circle_version_bg);
            // Empty until setVersion gives text; the badge is visible from the start, so its
            // background is drawn even with no text.
            mVersionCode.setText("");
            mVersionCode.setTextColor(Color.BLACK);
            mVersionCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            lineLayout.addView(mVersionCode, lparams3);
            //分割线
            LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            lparams4.weight = 1;
            View line02 = new View(context) ;
            line02.setBackgroundColor(Color.LTGRAY);
            lineLayout.addView(line02, lparams4);

            LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mScrollView = new ScrollView(context);
            mContentView.addView(mScrollView, lparams5);
            mScrollView.setVerticalFadingEdgeEnabled(false);

            // The positive button keeps a 40-pixel bottom margin while it is the last item;
            // setNegativeButton sets that margin to 0 so the negative button sits directly below.
            LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(Utils.getRealPixel2(420), Utils.getRealPixel( 84));
            lparams6.bottomMargin = Utils.getRealPixel2(40);
            mBtn1 = new TextView(context);
            mContentView.addView(mBtn1, lparams6);
            mBtn1.setGravity(Gravity.CENTER);
            mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mBtn1.setTextColor(Color.WHITE);
            // Field initializers have already run, so mIsCancelTextBold (false) applies here;
            // setCancelTextBold changes it later.
            mBtn1.getPaint().setFakeBoldText(mIsCancelTextBold); 
            mBtn1.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
            mBtn1.setText("确认");
            mBtn1.setOnClickListener(mOnClickListener);
            // Both buttons start GONE and appear only when setPositiveButton or setNegativeButton
            // gets non-empty text.
            mBtn1.setVisibility(View.GONE);

            LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(Utils.getRealPixel2(420), Utils.getRealPixel2(70));
            mBtn2 = new TextView(context);
            mContentView.addView(mBtn2, lparams7);
            mBtn2.setGravity(Gravity.CENTER);
            mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
            mBtn2.getPaint().setFakeBoldText(mIsOkTextBold); 
            mBtn2.setText("跳过");
            mBtn2.setOnClickListener(mOnClickListener);
            mBtn2.setVisibility(View.GONE);

            // mContent is the single child the ScrollView allows; message rows and custom views
            // all go inside it, with 38 pixels of padding above and 50 below.
            mContent = new LinearLayout(context);
            mContent.setPadding(0, Utils.getRealPixel(38), 0,Utils.getRealPixel(50));
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            mScrollView.addView(mContent, fl_lp);
            mContent.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Added after the card, so under RelativeLayout's default child order the logo draws
            // on top of the card where they overlap.
            ImageView logoView = new ImageView(context);
            logoView.setImageResource(R.drawable.custom_dialog_upload_logo);
            logoView.setBackgroundResource(R.drawable.custom_circle_logo_bg);
            layout.addView(logoView,params2);
        }

        public void setBtn1TextBold(boolean b){
            mBtn1.getPaint().setFakeBoldText(b); 
        }
        
        public void setBtn2TextBold(boolean b){
            mBtn2.getPaint().setFakeBoldText(b); 
        }

        /**
         * A null or empty text hides the negative button but still stores the listener, and leaves
         * mBtn1's bottom margin as it is if an earlier call zeroed it.
         */
        public void setNegativeButton(String text, OnClickListener l) {
            mNegativeClickListener = l;
            if(text != null && text.length() > 0) {
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mBtn1.getLayoutParams();
                lparams.bottomMargin = 0;
                mBtn1.setLayoutParams(lparams);
                mBtn2.setVisibility(View.VISIBLE);
                mBtn2.setText(text);
            } else {
                mBtn2.setVisibility(View.GONE);
            }
        }

        public void setPositiveButton(String text, OnClickListener l) {
            mPositiveClickListener = l;
            if(text != null && text.length() > 0) {
                mBtn1.setVisibility(View.VISIBLE);
                mBtn1.setText(text);
            } else {
                mBtn1.setVisibility(View.GONE);
            }
        }

        /**
         * A color set here lasts only until setPositiveButtonEnabled, which overwrites it with
         * 0xff333333 or 0xffaaaaaa; the same holds for the negative button.
         */
        public void setPositiveTextColor(int color) {
            if(mBtn1 != null) {
                mBtn1.setTextColor(color);
            }
        }

        public void setNegativeTextColor(int color) {
            if(mBtn2 != null) {
                mBtn2.setTextColor(color);
            }
        }
        
        /**
         * Disabling also stops clicks, since a disabled view does not call its OnClickListener.
         * Enabling replaces the white default text color of mBtn1 with 0xff333333.
         */
        public void setPositiveButtonEnabled(boolean enabled){
            if(mBtn1 != null){
                mBtn1.setEnabled(enabled);
                if(enabled){
                    mBtn1.setTextColor(0xff333333);
                }else{
                    mBtn1.setTextColor(0xffaaaaaa);
                }
            }
        }
        
        public void setNegativeButtonEnabled(boolean enabled){
            if(mBtn2 != null){
                mBtn2.setEnabled(enabled);
                if(enabled){
                    mBtn2.setTextColor(0xff333333);
                }else{
                    mBtn2.setTextColor(0xffaaaaaa);
                }
            }
        }

        /**
         * Heading size and gravity are applied even when text1 is empty; empty text makes the
         * heading INVISIBLE, which keeps its space, unlike GONE.
         */
        public void setText(String text1, int size1, int gravity1, String[] text2,
                            int size2, int gravity2, int space){
            mVersionText.setGravity(gravity1);
            mVersionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size1);
            if(text1 != null && text1.length() > 0) {
                mVersionText.setVisibility(View.VISIBLE);
                mVersionText.setText(text1);
            } else {
                mVersionText.setVisibility(View.INVISIBLE);
            }

            // Each call rebuilds the list from scratch and also drops views added by
            // setContentView or addCustomView; a null or empty array leaves the list empty. Three
            // strings give three horizontal rows, each holding an icon followed by the text.
            mContent.removeAllViews();
            if(text2 != null && text2.length>0){
                for(int i =0;i<text2.length;i++){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    params.topMargin = Utils.getRealPixel(8);;

                    LinearLayout versionLayout = new LinearLayout(getContext()) ;
                    versionLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mContent.addView(versionLayout, params);

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    // The icon starts 16 pixels below the row top while the text starts at the
                    // top; the row's own 8-pixel top margin spaces consecutive entries.
                    params1.topMargin = Utils.getRealPixel(16);
                    ImageView tip = new ImageView(getContext());
                    tip.setImageResource(R.drawable.custom_dialog_tip);
                    versionLayout.addView(tip, params1) ;

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    params2.leftMargin =  Utils.getRealPixel(12);
                    TextView tv2 = new TextView(getContext());
                    tv2.setTextColor(0xff666666);
                    tv2.setGravity(gravity2);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
                    tv2.setText(text2[i]);
                    versionLayout.addView(tv2, params2);
                }
            }
        }

        public void setContentView(View view) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            setContentView(view, params);
        }

        public void setContentView(View view, LinearLayout.LayoutParams params) {
            mContent.removeAllViews();
            mContent.addView(view, params);
        }

        public void addCustomView(View view, LinearLayout.LayoutParams params) {
            mContent.addView(view, params);
        }

        /**
         * A null or empty version clears the badge text but leaves its visibility as it was.
         */
        public void setVersion(String version){
            if(version != null && version.length() > 0) {
                mVersionCode.setVisibility(View.VISIBLE);
                mVersionCode.setText(version);
            } else {
                mVersionCode.setText("");
            }
        }
    }

    public interface onBackKeyListener{
        void onBack();
    }

    /**
     * Replaces any key listener already on the dialog; keys other than back return false, so the
     * dialog handles them as usual.
     */
    public void setonBackKeyListener(final onBackKeyListener backKeyListener){
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // This runs for every back key event, both key down and key up; onBack runs
                    // only on the up. Returning true consumes the key, so the dialog is not
                    // cancelled by back. The listener must not be null.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backKeyListener.onBack();
                    }
                    result = true;
                }
                return result;
            }
        });
    }
}

/*
 * A reusable alert dialog built in code: a Dialog with a custom style, sized from
 * Utils.getScreenW, whose view is a ContentView holding a scrollable message area above a positive
 * and a negative button. The outer methods mostly forward to ContentView, which creates all its
 * views once and afterwards shows, hides, restyles or refills them. Both buttons start hidden and
 * appear only when set with non-empty text. A click calls the caller's listener and then dismisses
 * the dialog unless that is turned off. Dismiss and back-key events are passed on to caller
 * listeners.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CustomAlertDialog {

    private Dialog mDialog;
    private ContentView mContentView;
    private Context mContext;
    /**
     * Chooses the button background drawable. It is read when setPositiveButton or
     * setNegativeButton runs, so it must be set before those calls to take effect.
     */
    private boolean infomationDialog = false;
    
    /**
     * The OK and cancel flags are read only while ContentView builds its buttons. Later changes go
     * through setOkTextBold and setCancelTextBold, which write to the buttons directly.
     */
    private boolean mIsOkTextBold = true;
    private boolean mIsCancelTextBold = true;
    /**
     * Read by ContentView.setText each time it builds the first text, so setTitleTextBold affects
     * only later setText calls.
     */
    private boolean mIsTitleTextBold = true;
    
    /** 内容字体 */
    private int defTextSize = 16;
    /** 确认字体 */
    private int defOKBtnTextSize = 14;
    /** 取消字体 */
    private int defCancelBtnTextSize = 13;
    /** 内容上间距 */
    private int defTop = 49;
    /** 内容下间距 */
    private int defBottom = 57;
    /** 内容中间距 */
    private int defSpace = 30;
    

    /**
     * The AttributeSet and style arguments are not used; every constructor only runs initDialog
     * with the context.
     */
    public CustomAlertDialog(Context context, AttributeSet attrs, int defStyle) {
        initDialog(context);
    }

    public CustomAlertDialog(Context context, AttributeSet attrs) {
        initDialog(context);
    }

    public CustomAlertDialog(Context context) {
        initDialog(context);
    }

    /**
     * The context is kept for the isFinishing check in show, which casts it to Activity.
     */
    private void initDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.custom_alter_dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getScreenW();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        mContentView = new ContentView(context);
        mDialog.setContentView(mContentView);
        // The inner listener reads mOnDismissListener at dismiss time, so setOnDismissListener
        // works whether it is called before or after show.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
    
    /** 设置title加粗 */
    public void setTitleTextBold(boolean isBold) {
    	mIsTitleTextBold = isBold;
    }
    
    /** 设置确定按钮加粗 */
    public void setOkTextBold(boolean isBold) {
    	mContentView.setBtn1TextBold(isBold);
    }
    
    /** 设置取消按钮加粗 */
    public void setCancelTextBold(boolean isBold) {
    	mContentView.setBtn2TextBold(isBold);
    }

    public void show() {
        // Showing is skipped when the owning Activity is finishing. A context that is not an
        // Activity makes the cast throw ClassCastException.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        mDialog.show();
    }
    public void setInfomationDialog(boolean i){
    	infomationDialog = i;
    }
    public void dismiss() {
        mDialog.dismiss();
    }
    
    public void setContentView(View view) {
        mContentView.setContentView(view);
    }
    public void setContentView(View view,LinearLayout.LayoutParams params){
        mContentView.setContentView(view,params);
    }
    public void addCustomView(View view,LinearLayout.LayoutParams params) {
        mContentView.addCustomView(view,params);
    }
    
    public void setNegativeButton(String text, View.OnClickListener listener) {
        mContentView.setNegativeButton(text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        mContentView.setPositiveButton(text, listener);
    }
    
    public void setPositiveTextColor(int color) {
        mContentView.setPositiveTextColor(color);
    }
    
    public void setNegativeTextColor(int color) {
        mContentView.setNegativeTextColor(color);
    }
    
    /** 设置点击按钮后是否自动dismiss掉dialog, 默认自动dismiss */
    public void setClickDismissEnabled(boolean dismissAble) {
    	mContentView.setClickDismissEnabled(dismissAble);
    }

    
    public void setPositiveButtonEnabled(boolean b){
    	mContentView.setPositiveButtonEnabled(b);
    }
    public void setNegativeButtonEnabled(boolean b){
    	mContentView.setNegativeButtonEnabled(b);
    }

    /**
     * Each overload fills in one default and passes on. For example, setText("A", "B") reaches
     * ContentView.setText with both texts at defTextSize 16, centered horizontally, and a gap of
     * defSpace 30 between them.
     */
    public void setText(String text1, String text2) {
    	setText(text1, defTextSize, text2, defTextSize);
    }

    public void setText(String text1, int size1, String text2, int size2) {
    	setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2, Gravity.CENTER_HORIZONTAL);
    }

    public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2) {
    	setText(text1, size1, gravity1, text2, size2, gravity2, defSpace);
    }
    
    public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int height) {
        mContentView.setText(text1, size1, gravity1, text2, size2, gravity2, height);
    }

    
    /**
     * Top to bottom inside a centered vertical LinearLayout: a ScrollView wrapping mContent for
     * texts or custom views, then the positive button mBtn1, then the negative button mBtn2.
     * Because it is a non-static inner class, it reads the outer flags, and dismiss() in its click
     * handler resolves to CustomAlertDialog.dismiss.
     */
    private class ContentView extends RelativeLayout {
        private TextView mBtn1;
        private TextView mBtn2;
        private LinearLayout mContent;
        /**
         * Shares its name with the outer field, but this one is the inner LinearLayout that holds
         * the scroll view and both buttons.
         */
        private LinearLayout mContentView;
        private OnClickListener mNegativeClickListener;
        private OnClickListener mPositiveClickListener;
        /**
         * True by default. When false, button clicks only call the listeners and the caller has to
         * dismiss the dialog.
         */
        private boolean mClickDismissAble = true;
        private ScrollView mScrollView;
        
        public ContentView(Context context) {
            super(context);
            initialize(context);
        }

        public void setClickDismissEnabled(boolean dismissAble) {
        	mClickDismissAble = dismissAble;
        }
        
        private void initialize(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(496),
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            mContentView = new LinearLayout(context);
            mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
            addView(mContentView, params);
            mContentView.setOrientation(LinearLayout.VERTICAL);
            
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mScrollView = new ScrollView(context);
            mContentView.addView(mScrollView, lparams);
            mScrollView.setVerticalFadingEdgeEnabled(false);
            
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(418),Utils.getRealPixel2(84));
            ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
            // This is the gap below the positive button. setNegativeButton with text sets it to 0
            // so the negative button sits directly underneath, and a later call with empty text
            // does not restore it.
            ll_lp.bottomMargin = Utils.getRealPixel2(40);
            mBtn1 = new TextView(context);
            mContentView.addView(mBtn1, ll_lp);
            mBtn1.setGravity(Gravity.CENTER);
            mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defOKBtnTextSize);
            mBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mBtn1.setTextColor(Color.WHITE);
            mBtn1.getPaint().setFakeBoldText(mIsOkTextBold);
            mBtn1.setBackgroundResource(R.drawable.custom_dialog_exit_btn);
            mBtn1.setText("确认");
            mBtn1.setPadding(0, Utils.getRealPixel2(22),0,Utils.getRealPixel2(22));
            // mOnClickListener is declared further down, but Java runs field initializers before
            // the constructor body calls initialize, so the reference is already set here.
            mBtn1.setOnClickListener(mOnClickListener);
            mBtn1.setVisibility(View.GONE);
            
            LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel2(418),Utils.getRealPixel2(70));
            ll_lp1.gravity = Gravity.CENTER;
            mBtn2 = new TextView(context);
            mContentView.addView(mBtn2, ll_lp1);
            mBtn2.setGravity(Gravity.CENTER);
            mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defCancelBtnTextSize);
            mBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
            mBtn2.getPaint().setFakeBoldText(mIsCancelTextBold);
            mBtn2.setText("取消");
            mBtn2.setOnClickListener(mOnClickListener);
            mBtn2.setVisibility(View.GONE);
            
            mContent = new LinearLayout(context);
            // defTop and defBottom give the message area fixed padding above and below its texts
            // or custom views.
            mContent.setPadding(0, Utils.getRealPixel2(defTop), 0, Utils.getRealPixel2(defBottom));
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mScrollView.addView(mContent, fl_lp);
            mContent.setOrientation(LinearLayout.VERTICAL);
        }
        
        /** 设置确定加粗 */
        public void setBtn1TextBold(boolean isBold) {
        	mBtn1.getPaint().setFakeBoldText(isBold);
        }
        
        /** 设置取消加粗 */
        public void setBtn2TextBold(boolean isBold) {
        	mBtn2.getPaint().setFakeBoldText(isBold);
        }

        /**
         * One handler serves both buttons and tells them apart by identity. The caller's listener
         * receives the ContentView, not the button, and runs before dismiss().
         */
        private OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(View arg0) {
				if(arg0 == mBtn2) {
					if (mNegativeClickListener != null) {
						mNegativeClickListener.onClick(ContentView.this);
					}
					if(mClickDismissAble) {
						dismiss();
					}
				} else if(arg0 == mBtn1) {
					if (mPositiveClickListener != null) {
						mPositiveClickListener.onClick(ContentView.this);
					}
					if(mClickDismissAble) {
						dismiss();
					}
				}
			}
		};

        /**
         * The listener is stored even when the text is null or empty, but the button then stays
         * hidden and cannot be clicked.
         */
        public void setNegativeButton(String text, OnClickListener listener) {
            mNegativeClickListener = listener;
            if (text != null && text.length() > 0) {
            	LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) mBtn1.getLayoutParams();
            	ll_lp.bottomMargin = 0;
            	mBtn1.setLayoutParams(ll_lp);
                mBtn2.setVisibility(View.VISIBLE);
                mBtn2.setText(text);
                // Both button setters write mBtn1's background, so whichever runs last decides it.
                mBtn1.setBackgroundResource(infomationDialog?R.drawable.custom_dialog_comfirm_selector:R.drawable.custom_dialog_exit_selector);
            } else {
            	mBtn2.setVisibility(View.GONE);
            }
        }

        /**
         * Non-empty text shows the button and picks its background from infomationDialog; null or
         * empty text hides it.
         */
        public void setPositiveButton(String text, OnClickListener listener) {
            mPositiveClickListener = listener;
            if (text != null && text.length() > 0) {
                mBtn1.setVisibility(View.VISIBLE);
                mBtn1.setText(text);
                mBtn1.setBackgroundResource(infomationDialog?R.drawable.custom_dialog_comfirm_selector:R.drawable.custom_dialog_exit_selector);
            } else {
                mBtn1.setVisibility(View.GONE);
            }
        }
        
        public void setPositiveTextColor(int color) {
            if (mBtn1 != null) {
                mBtn1.setTextColor(color);
            }
        }
        
        public void setNegativeTextColor(int color) {
            if (mBtn2 != null) {
                mBtn2.setTextColor(color);
            }
        }
        
        /**
         * Enabling or disabling overwrites any color set by setPositiveTextColor with dark or
         * light grey. The negative button below behaves the same way.
         */
        public void setPositiveButtonEnabled(boolean b){
            if (mBtn1 != null) {
            	mBtn1.setEnabled(b);
            	if(b)
					mBtn1.setTextColor(0xFF333333);
				else{
					mBtn1.setTextColor(0xFFAAAAAA);
				}
            }
        }
        public void setNegativeButtonEnabled(boolean b){
            if (mBtn2 != null) {
            	mBtn2.setEnabled(b);
            	if(b)
            		mBtn2.setTextColor(0xFF333333);
				else{
					mBtn2.setTextColor(0xFFAAAAAA);
				}
            }
        }

        /**
         * mContent is cleared first, so custom views and earlier texts are removed. If both texts
         * are non-empty, text1 goes above text2 with height as the gap between them. If only one
         * is non-empty, only that one is shown, without the gap; if neither is, the area stays
         * empty. text1 uses 60-unit side margins and text2 uses 30.
         */
        public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int height) {
            mContent.removeAllViews();
            
            TextView tv1 = new TextView(getContext());
            tv1.getPaint().setFakeBoldText(mIsTitleTextBold);
            tv1.setTextColor(Color.BLACK);
            tv1.setGravity(gravity1);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
            TextView tv2 = new TextView(getContext());
            tv2.setTextColor(Color.BLACK);
            tv2.setGravity(gravity2);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
            if (text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.getRealPixel2(60);
                params.rightMargin = Utils.getRealPixel2(60);
                params.bottomMargin = Utils.getRealPixel2(height);
                tv1.setText(text1);
                mContent.addView(tv1, params);
                
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.leftMargin = Utils.getRealPixel2(30);
                params1.rightMargin = Utils.getRealPixel2(30);
                tv2.setText(text2);
                mContent.addView(tv2, params1);
            } else if (text1 != null && text1.length() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.getRealPixel2(60);
                params.rightMargin = Utils.getRealPixel2(60);
                tv1.setText(text1);
                mContent.addView(tv1, params);
            } else if (text2 != null && text2.length() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.getRealPixel2(30);
                params.rightMargin = Utils.getRealPixel2(30);
                tv2.setText(text2);
                mContent.addView(tv2, params);
            }
        }
        public void setContentView(View view) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.setContentView(view,params);
        }

        /**
         * Replaces everything in mContent, including texts from setText; addCustomView appends
         * instead.
         */
        public void setContentView(View view,LinearLayout.LayoutParams params) {
            mContent.removeAllViews();
            mContent.addView(view,params);
        }
        
        public void addCustomView(View view,LinearLayout.LayoutParams params) {
            // Appends below whatever setText or setContentView put there, without clearing it.
            mContent.addView(view,params);
        }
    }
    
    public static interface onBackKeyListener {
        public void onBack();
    }

    /**
     * Every back-key event, down and up, is consumed, so the dialog's own back handling does not
     * run. onBack is called once per press, on key-up. Other keys return false and keep their
     * default handling. backKeyListener must not be null.
     */
    public void setonBackKeyListener(final onBackKeyListener backKeyListener){
    	mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						backKeyListener.onBack();
					}
					handled = true;
				}
				return handled;
			}
		});
    }
}

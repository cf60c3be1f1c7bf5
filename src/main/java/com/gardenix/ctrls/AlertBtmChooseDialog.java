/*
 * Shows a full-screen-width dialog pinned to the bottom of the window that lists text options
 * above a separate cancel row, and reports the user's pick. The outer class owns the Dialog and
 * its window settings, and forwards setup calls to an inner ContentView. ContentView builds one
 * ListItem row per string and routes every tap through a single click listener. Callers should
 * call setChoooseItems and setOnChooseListener before show(). A tap on an option dismisses the
 * dialog and passes that option's index; the cancel row, back or an outside tap all end in
 * OnCancel.
 */
package com.gardenix.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

/*
 * 底部弹窗
 */
public class AlertBtmChooseDialog {
	private Dialog mDialog;
	private ContentView mContentView;
    /**
     * Read only when the dialog is dismissed, so it can be set before or after show().
     */
    private OnDismissListener mOnDismissListener;
    
	public AlertBtmChooseDialog(Context context) {
		initDialog(context);
	}
	
	private void initDialog(Context context) {
		mDialog = new Dialog(context, R.style.mydialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes the full screen width and sits at the bottom, at 97% opacity, with the
        // content behind it dimmed to 0.7.
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView, new ViewGroup.LayoutParams(Utils.getScreenW(), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Wraps the caller's listener so that setOnDismissListener can replace it at any time
		// without touching the Dialog again.
		mDialog.setOnDismissListener(new OnDismissListener() {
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
	
	public void show() {
		mDialog.show();
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	public void setChoooseItems(String[] strings) {
		mContentView.setChoooseItems(strings);
	}
	
	/**
	 * The same listener gets OnCancel both from the cancel row and from a cancel of the Dialog
	 * itself, such as back or an outside tap. The cancel row calls dismiss(), which does not fire
	 * the Dialog's cancel listener, so OnCancel is not reported twice there.
	 */
	public void setOnChooseListener(final OnItemChooseListener l) {
		mContentView.setOnChooseListener(l);
		mDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (l != null) {
					l.OnCancel();
				}
			}
		});
	}
	
	public void setOnDismissListener(OnDismissListener l) {
		mOnDismissListener = l;
	}
	
	/**
	 * Vertical stack of option rows followed by the cancel row; a row's child position is used as
	 * the reported index.
	 */
	private class ContentView extends LinearLayout {
		private OnItemChooseListener mOnItemChooseListener;
		private ListItem mCancle;
		public ContentView(Context context) {
			super(context);
			initContentView(context);
		}
		
		private void initContentView(Context context) {
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setOrientation(LinearLayout.VERTICAL);
		}
		
		public void setChoooseItems(String[] strings) {
			// Each call rebuilds the rows from scratch. A null array leaves the view empty, with
			// no cancel row, while an empty array gives just the cancel row.
			removeAllViews();
			if (strings != null) {
				for (int i = 0; i < strings.length; i++) {
					LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
					ListItem li = new ListItem(getContext());
					li.setText(strings[i]);
					li.setOnClickListener(mOnClickListener);
					addView(li, lp2);
					// The divider under the last option is hidden because the cancel row below is
					// set apart by its own top margin.
					if ( i == strings.length - 1) {
						li.setBtmLineVisibility(View.GONE);
					}
				}
				
				LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
				lp2.topMargin = Utils.getRealPixel2(30);
				mCancle = new ListItem(getContext());
				mCancle.setText("取消");
				mCancle.setOnClickListener(mOnClickListener);
				addView(mCancle, lp2);
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
			}
		}
		
		public void setOnChooseListener(OnItemChooseListener l) {
			mOnItemChooseListener = l;
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				// Compared by reference against the cancel row made in the latest setChoooseItems
				// call.
				if (v == mCancle) {
					startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
					
					dismiss();
					if (mOnItemChooseListener != null) {
						mOnItemChooseListener.OnCancel();
					}
				} else if (v instanceof ListItem) {
					if (mOnItemChooseListener != null) {
						// Options are added before the cancel row, so a row's child position
						// equals its array index. With {"A","B"}, tapping "B" finds it at child 1
						// and reports 1, while the cancel row sits at 2.
						int index = -1;
						int count = getChildCount();
						for (int i = 0; i < count; i++) {
							if (v == getChildAt(i)) {
								index = i;
								break;
							}
						}
						// With no listener set, tapping an option does nothing and the dialog
						// stays open.
						dismiss();
						mOnItemChooseListener.OnItemChoose(index);
					}
				}
			}
		};
	}
	
    /**
     * One tappable row: centered title text over a white background that changes color when
     * pressed, with a 1-pixel divider along the bottom, inset on both sides.
     */
    class ListItem extends RelativeLayout {
		TextView title;
		View line;
		
		public ListItem(Context context) {
			super(context);
			initItem(context);
		}
		
		private void initItem(Context context) {
			setBackgroundDrawable(Utils.newSelector(context, R.color.white, R.color.item_cilck));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			title = new TextView(context);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(0xFF333333);
			addView(title, lp);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp2.leftMargin = Utils.getRealPixel2(30);
			lp2.rightMargin = Utils.getRealPixel2(30);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			line = new View(context);
			line.setBackgroundColor(0xFFDDDDDD);
			addView(line, lp2);
		}
		
		/**
		 * Holds the same text that is shown in the title, so it can be read back through
		 * getCause().
		 */
		private String mCause;
		public void setText(String cause) {
			title.setText(cause);
			mCause = cause;
		}
		
		public String getCause() {
			return mCause;
		}
	
		public void setBtmLineVisibility(int visble) {
			line.setVisibility(visble);
		}
	}
	
	/**
	 * OnItemChoose receives the zero-based position in the array passed to setChoooseItems.
	 */
	public interface OnItemChooseListener {
		public void OnCancel();
		public void OnItemChoose(int which);
	}
}

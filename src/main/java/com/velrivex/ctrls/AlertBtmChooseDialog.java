/*
 * Builds a bottom-anchored choice sheet on a Dialog: a vertical list of text rows followed by a
 * separate cancel row. The outer class owns the Dialog and forwards setup calls to the private
 * ContentView, which rebuilds its rows whenever setChoooseItems is called. A tap on a row
 * dismisses the dialog and reports the row's index to the OnItemChooseListener. The cancel row,
 * back key or outside tap report OnCancel instead. Dismissal from any path is forwarded to the
 * optional dismiss listener.
 */
package com.velrivex.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class AlertBtmChooseDialog {
	public interface OnItemChooseListener {
		public void OnItemChoose(int choose);
		public void OnCancel();
	}
	
	private Dialog mDialog;
	private ContentView mContentView;
	
	private DialogInterface.OnDismissListener mOnDismissListener;
	
	public AlertBtmChooseDialog(Context context) {
		initDialog(context);
	}

	/**
	 * The window spans the full screen width, sits at the bottom, is slightly translucent (alpha
	 * 0.97) and dims what lies behind it to 0.7.
	 */
	private void initDialog(Context context) {
		mDialog = new Dialog(context, R.style.mydialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getScreenW();
		lp.alpha = 0.97f;
		lp.dimAmount = 0.7f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView, new ViewGroup.LayoutParams(Utils.getScreenW(), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Registered once here and reading the field at dismiss time, so setOnDismissListener may
		// be called before or after show and still takes effect.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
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
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
	
	public void setChoooseItems(String[] items) {
		mContentView.setChoooseItems(items);
	}
	
	/**
	 * The dialog's cancel listener covers back-key and outside-touch cancellation. The cancel row
	 * calls dismiss rather than cancel, so ContentView reports OnCancel itself for that path.
	 */
	public void setOnChooseListener(final OnItemChooseListener l) {
		mContentView.setOnChooseListener(l);
		
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (l != null) {
					l.OnCancel();
				}
			}
		});
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		mOnDismissListener = l;
	}
	
	private class ContentView extends LinearLayout{
		private OnItemChooseListener mOnItemChooseListener;
		private ListItem mCancle;
		
		public ContentView(Context context) {
			super(context);
			initContentView(context);
		}
		
		private void initContentView(Context context) {
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setOrientation(LinearLayout.VERTICAL);
		}
		
		/**
		 * Each call clears all rows first. With null items, nothing is added back, not even the
		 * cancel row, so the sheet shows empty. Items {"A","B"} give children A, B, cancel: each
		 * is 100 real pixels tall, and the cancel row has a 30-pixel top gap.
		 */
		public void setChoooseItems(String[] items) {
			
			removeAllViews();
			if (items != null) {
				LinearLayout.LayoutParams lparams;
				for (int i = 0; i < items.length; i ++) {
					lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
					ListItem listItem = new ListItem(getContext());
					listItem.setText(items[i]);
					listItem.setOnClickListener(mOnClickListener);
					addView(listItem, lparams);
					
					// The last item has no divider, since the cancel row below it is already set
					// apart by its top margin.
					if (i == items.length - 1) {
						listItem.setBtmLineVisibility(View.GONE);
					}
				}
				
				lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
				lparams.topMargin = Utils.getRealPixel2(30);
				
				mCancle = new ListItem(getContext());
				mCancle.setText("取消");
				mCancle.setOnClickListener(mOnClickListener);
				addView(mCancle, lparams);
				
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
			}
		}
		
		public void setOnChooseListener(OnItemChooseListener l) {
			mOnItemChooseListener = l;
		}
		
		/**
		 * Reads mOnItemChooseListener at click time, so the listener may be set before or after
		 * the rows are built.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cancel row is checked first because it is also a ListItem and would
				// otherwise be reported as an index.
				if (v == mCancle) {
					startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
					dismiss();
					if (mOnItemChooseListener != null) {
						mOnItemChooseListener.OnCancel();
					}
					return;
				}
				
				if (v instanceof ListItem) {
					if (mOnItemChooseListener != null) {
						// the chosen index is the item's position among the children
						int choose = -1;
						// Items are added in array order ahead of the cancel row, so the child
						// index equals the array index: tapping "B" in {"A","B"} yields 1.
						for (int i = 0, count = getChildCount(); i < count; i ++) {
							if (v == getChildAt(i)) {
								choose = i;
								break;
							}
						}
						
						dismiss();
						mOnItemChooseListener.OnItemChoose(choose);
					}
				}
			}
		};
	}
	
	/**
	 * One row: centred 16-dip text with a 1-pixel divider along the bottom, inset 30 real pixels
	 * on each side. The background selector switches colour while the row is pressed.
	 */
	class ListItem extends RelativeLayout {
  		
  		View line;
  		TextView title;
  		private String mCause;
  		
  		public ListItem(Context context) {
  			super(context);
  			
  			initItem(context);
  		}
  		
  		private void initItem(Context context) {
  			
  			setBackgroundDrawable(Utils.newSelector(context, R.color.white, R.color.item_cilck));
  			
  			LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  			lparams.addRule(RelativeLayout.CENTER_VERTICAL);
  			title = new TextView(context);
  			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
  			title.setGravity(Gravity.CENTER);
  			title.setTextColor(0xff333333);
  			addView(title, lparams);
  			
  			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
  			lparams.leftMargin = Utils.getRealPixel2(30);
  			lparams.rightMargin = Utils.getRealPixel2(30);
  			lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  			line = new View(context);
  			line.setBackgroundColor(0xffdddddd);
  			addView(line, lparams);
  		}
  		
  		/**
  		 * The text is also kept in mCause, which getCause returns.
  		 */
  		public void setText(String text) {
  			title.setText(text);
  			mCause = text;
  		}
  		
  		public String getCause(){
  			return mCause;
  		}
  		
  		public void setBtmLineVisibility(int visble) {
  			line.setVisibility(visble);
  		}
  	}
}

/*
 * Builds a dialog-style panel that lists pending messages as numbered, clickable rows. Each row
 * shows the message description and a right-hand arrow. Clicking a row passes its PendingMsg to
 * the registered OnListItemChooseListener. With more than five entries, the rows sit inside a
 * centred ScrollView of fixed height so the list scrolls. Otherwise the row container is centred
 * directly in this layout.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.serverapi.ServiceUtils.PendingMsg;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public class NotificationListDialog extends RelativeLayout{
	/**
	 * Read at click time, so a listener set after construction still receives clicks.
	 */
	private OnListItemChooseListener mOnListItemChooseListener;
	private LinearLayout linear;
	private ScrollView sc;
	public interface OnListItemChooseListener
	{
		void OnListItemChoose(ServiceUtils.PendingMsg info);
	}
	public NotificationListDialog(Context context,ArrayList<PendingMsg> infos) {
		super(context);
		initview(context,infos);
	}

	/**
	 * The row count decides the container: more than five rows go inside a scroll view 450 scaled
	 * pixels tall, while five or fewer let the container wrap its content.
	 */
	private void initview(Context context,ArrayList<PendingMsg> infos) {
		LayoutParams params = new LayoutParams(Utils.getRealPixel2(600), Utils.getRealPixel2(600));
		if(infos.size()>5){
			params = new LayoutParams(Utils.getRealPixel2(600), Utils.getRealPixel2(450));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			sc=new ScrollView(context);
			sc.setFadingEdgeLength(0); 
			addView(sc, params);
		}
		params = new LayoutParams(Utils.getRealPixel2(600), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		linear=new LinearLayout(context);
		linear.setBackgroundResource(R.drawable.frame_input_bg);
		linear.setOrientation(LinearLayout.VERTICAL);
		if(infos.size()>5){
			sc.addView(linear, params);
		}else{
			addView(linear, params);
		}
		
		// Rows are numbered from 1 and each is 90 scaled pixels tall.
		for (int i = 0; i < infos.size(); i++) {
			LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			ListItem item=new ListItem(context);
			item.setInfo(i+1,infos.get(i));
			linear.addView(item, lparams);
			// mOnClickListener is a field initializer, so it is already set when the constructor
			// calls initview.
			item.setOnClickListener(mOnClickListener);
		}
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only row views carry a PendingMsg; any other view is ignored.
			if (v instanceof ListItem)
			{
			    ListItem item = (ListItem)v;
				if (mOnListItemChooseListener != null) {

					mOnListItemChooseListener.OnListItemChoose(item.info);
				}
			}
		}
	};
	
	/**
	 * One row: a grey line number, the message text to its right, and an arrow button aligned to
	 * the right edge.
	 */
	class ListItem extends RelativeLayout {
		TextView lineNumTv;
		TextView msg;
		public String mCause;
		public PendingMsg info;
		ImageButton sel;
		public ListItem(Context context) {
			super(context);
			initItem(context);
		}
		private void initItem(Context context) {
			setBackgroundDrawable(Utils.newSelector(context, R.color.white, R.color.item_cilck));
			RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin=Utils.getRealPixel2(30);
			params.addRule(CENTER_VERTICAL);
			lineNumTv = new TextView(context);
			lineNumTv.setTextSize(14);
			// This id lets the message text be placed RIGHT_OF the number within this row.
			lineNumTv.setId(1);
			lineNumTv.setTextColor(Color.rgb(170, 170, 170));
			addView(lineNumTv, params);
			
			RelativeLayout.LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.leftMargin=Utils.getRealPixel2(30);
			params1.addRule(CENTER_VERTICAL);
			params1.addRule(RIGHT_OF, 1);
			msg = new TextView(context);
			msg.setTextSize(17);
			msg.setTextColor(Color.rgb(51, 51, 51));
			addView(msg, params1);
			
			RelativeLayout.LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(CENTER_VERTICAL);
			params2.rightMargin=Utils.getRealPixel2(30);
			sel = new ImageButton(context);
			sel.setBackgroundDrawable(Utils.newSelector(getContext(), R.drawable.framework_arrows, R.drawable.framework_arrows));
			addView(sel, params2);
		}
		
		public void setButtonImage(int resNormal, int resPress) {
			sel.setBackgroundDrawable(Utils.newSelector(getContext(), resNormal, resPress));
		}
		
		/**
		 * Stores the text as the cause returned by getCause. setInfo does not update the cause.
		 */
		public void setText(String text) {
			msg.setText(text);
			mCause = text;
		}
		public String getCause() {
			return mCause;
		}
		
		/**
		 * Keeps the PendingMsg so the click handler can pass it back, and shows its desc next to
		 * the row number.
		 */
		public void setInfo(int lineNum,PendingMsg info){
			this.info=info;
			msg.setText(info.desc);
			lineNumTv.setText(lineNum+"");
		}
	}
	public void setOnListItemChooseListener(OnListItemChooseListener l) {
		mOnListItemChooseListener = l;
	}
}

/*
 * Shows a list of topics as one horizontally scrolling row of tappable labels, and hides the whole
 * view when the list is null or empty. Construction builds a HorizontalScrollView holding a
 * horizontal LinearLayout. Each setData call rebuilds that row, one TextView per topic. A tap dims
 * the label while pressed, reports the topic's index to the registered listener, then opens the
 * topic's url through AppContext.pageNavigator when it is non-empty.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.resource.R;

import com.velrivex.common.data.CommunityData;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;
import com.velrivex.utils.Utils;

public class TopicContainerView extends RelativeLayout{
	int wrapSize = LayoutParams.WRAP_CONTENT;
	int matchSize = LayoutParams.MATCH_PARENT;
	
	RelativeLayout.LayoutParams scrollLayoutParams ;
	HorizontalScrollView scrollView;
	
	int textColor = 0xff737373;
	
	LinearLayout itemContainer;
	LinearLayout.LayoutParams itemLayoutParams;
	
	List<CommunityData.Topic> data;
	
	public TopicContainerView(Context context) {
		super(context);
		// The context field must be set before initViews, which reads it to create the child
		// views.
		this.context = context;
		initViews();
	}
	
	public TopicContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public TopicContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		
		scrollView = new HorizontalScrollView(context);
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollLayoutParams = new LayoutParams(wrapSize, wrapSize);
		addView(scrollView, scrollLayoutParams);
		
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemLayoutParams = new LinearLayout.LayoutParams(matchSize, wrapSize);
		scrollView.addView(itemContainer, itemLayoutParams);
	}
	
	/**
	 * Copies the array into a fresh list. A null array leaves the field as it was, so the
	 * previously stored list is applied again.
	 */
	public void setData(CommunityData.Topic [] datas){
		if(datas != null){
			data = new ArrayList<CommunityData.Topic>();
			for (CommunityData.Topic topic : datas) {
				data.add(topic);
			}
		}
		setData(data);
	}
	
	public void setData(List<CommunityData.Topic>data){
		this.data = data;
		// A null or empty list sets the view to GONE so it takes no layout space; otherwise the
		// row is rebuilt.
		if(this.data == null || this.data.size()<=0){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
			populateTopics();
		}
	}
	
	int containerMargin = 28;
	/**
	 * Only labels built by a later setData use the new margin.
	 */
	public void setContainerMargin(int margin){
		this.containerMargin = margin;
	}
	
	int itemSpacing = 10;
	int paddingLeft = 3 + 15;
	int paddingRight = 5 + 15;
	private void populateTopics() {
		// Resets the scroll position and drops the old labels so that repeated calls don't stack
		// rows.
		scrollView.scrollTo(0, 0);
		itemContainer.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			TextView v = new TextView(context);
			v.setGravity(Gravity.CENTER);
			v.setTextColor(textColor);
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			Drawable topicIcon = context.getResources().getDrawable(R.drawable.topic_icon);
			// setCompoundDrawables does not size drawables itself, so each icon needs bounds here
			// from its minimum size.
			topicIcon.setBounds(0, 0, topicIcon.getMinimumWidth(), topicIcon.getMinimumHeight());
			v.setBackgroundResource(R.drawable.topic_bgk);
			v.setCompoundDrawables(topicIcon, null, null, null);
			v.setCompoundDrawablePadding(Utils.getRealPixel(4));
			v.setLines(1);
			
			itemLayoutParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
			// Only the first label gets the outer left margin and only the last gets the outer
			// right one, so plain spacing sits between labels. With three topics and the default
			// values the margins are 28 left, then 10 left, then 10 left plus 28 right, each
			// passed through Utils.getRealPixel. A single topic takes the first branch and gets no
			// right margin.
			if(i==0){
				itemLayoutParams.setMargins(Utils.getRealPixel(containerMargin), 0, 0, 0);
			}else if(i==data.size()-1){
				itemLayoutParams.setMargins(Utils.getRealPixel(itemSpacing),0, Utils.getRealPixel(containerMargin), 0);
			}else{
				itemLayoutParams.setMargins(Utils.getRealPixel(itemSpacing),0, 0, 0);
			}
			
			v.setPadding(Utils.getRealPixel(paddingLeft), 0, Utils.getRealPixel(paddingRight), 0);
			v.setText(data.get(i).title + "");
			// The index is captured per label, while the url is read from the current data list at
			// tap time.
			final int index = i;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onItemClickListener!=null){
						onItemClickListener.onItemClick(index);
					}
					String url = data.get(index).url;
					if(!TextUtils.isEmpty(url)){
						AppContext.pageNavigator.openUrl(url);
					}
				}
			});
			v.setOnTouchListener(touchAlphaListener);
			itemContainer.addView(v, itemLayoutParams);
		}
	}
	
	/**
	 * Dims a label to half opacity on press and restores it on up, cancel or outside. Returning
	 * false leaves the event to the view's own handling, so the click listener still fires.
	 */
	private OnTouchListener touchAlphaListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:	
			case MotionEvent.ACTION_UP:
				v.setAlpha(1f);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private OnItemClickListener onItemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	
	Context context;
	public interface OnItemClickListener{
		public void onItemClick(int idx);
	}
}

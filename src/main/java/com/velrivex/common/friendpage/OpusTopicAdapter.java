/*
 * Lists topic names as rows, each a TopicItem showing "#name#", an empty spacer filling the rest
 * of the row, and a one-pixel divider below. getItem and getItemId return null and 0, so callers
 * can tell rows apart only by position. A row click is passed to the listener set through
 * setOnTopicClickListener, together with that row's name.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.List;

public class OpusTopicAdapter  extends BaseAdapter
{

	private OnSomethingClickListener listener;	
	private Context mContext;
	private List<String> topics;
	
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public OpusTopicAdapter(Context context, List<String> topics)
	{
		mContext = context;
		this.topics = topics;
	}
	@Override
	public int getCount() 
	{
		// The topics list must be non-null; its size is read on every call.
		return topics.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Recycled rows are reused as they are; the cast below assumes every convertView was
		// created by this adapter.
		if(convertView == null)
		{
			convertView = new TopicItem(mContext);
		}
		TopicItem item = (TopicItem)convertView;
		item.setData(topics.get(position));
		
		// A new listener is attached on each bind, so a recycled row reports the topic at its
		// current position instead of an older one.
		item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				listener.onClick(v, topics.get(position));
			} 
		});
		return convertView;
	}
	
	public void setOnTopicClickListener(OnSomethingClickListener l)
	{
		listener = l;
	}
	class TopicItem extends LinearLayout
    {
		private LinearLayout llayout;
		private TextView tvName; 
		private ImageView ivRight;
		private TextView tvNone;
		private TextView tvLine;
		public TopicItem(Context context)
		{
			super(context);
			initView(context);
		}
		
		private void initView(Context context)
		{
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.drawable.textview_white_selector3);
			
			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					MP, Utils.getRealPixel(88));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			llayout.setLayoutParams(p);
			
			tvName = new TextView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					WC, WC);
			p1.leftMargin = Utils.getRealPixel(26);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tvName.setTextColor(0xff555555);
			llayout.addView(tvName,p1);
			
			tvNone = new TextView(context);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
					0, WC);
			// Zero width with weight 1 makes this empty view take up all the width left after the
			// name.
			p2.weight = 1;
			llayout.addView(tvNone,p2);
			addView(llayout);
			
			tvLine = new TextView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
					MP, 1);
			p3.leftMargin = Utils.getRealPixel(26);
			tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
			addView(tvLine, p3);
			
		}
		
		public void setData(String name)
		{
			// A null name leaves whatever text the row already had, which on a recycled row is the
			// earlier topic.
			if(name != null)
			{
				tvName.setText("#" + name + "#");
			}
		}
    }

}

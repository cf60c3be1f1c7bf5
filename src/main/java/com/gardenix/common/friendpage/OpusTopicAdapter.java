/*
 * Adapter for a list of topic names, each drawn as a TopicItem row that shows the name wrapped in
 * # signs above a thin divider. Tapping a row passes the view and its topic string to the
 * OnSomethingClickListener set through setOnTopicClickListener.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

import java.util.List;

public class OpusTopicAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount and getView read the caller's list directly.
	 */
	private List<String> topics;
	private Context mContext;

	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private OnSomethingClickListener listener;

	public OpusTopicAdapter(Context context, List<String> topics) {
		mContext = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId, so the topic string reaches callers only through
		// the click listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TopicItem(mContext);
		}
		TopicItem item = (TopicItem) convertView;
		item.setData(topics.get(position));
		// The listener is attached again on each call, so its captured position matches the row's
		// current item. listener must be set before any tap.
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onClick(arg0, topics.get(position));

			}
		});
		return convertView;
	}
	
	public void setOnTopicClickListener(OnSomethingClickListener l){
		listener = l;
	}

	/**
	 * A row of fixed height, 88 scaled pixels, above a divider 1 pixel tall that is inset 26
	 * scaled pixels on the left.
	 */
	class TopicItem extends LinearLayout {
		private TextView tvName;
		private TextView tvNone;
		private TextView tvLine;
		private ImageView ivRight;
		private LinearLayout llayout;

		public TopicItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(0xffffffff);

			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			llayout.setLayoutParams(p);

			tvName = new TextView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(WC, WC);
			p1.leftMargin = Utils.getRealPixel(26);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvName.setTextColor(0xff555555);
			llayout.addView(tvName, p1);

			tvNone = new TextView(context);
			// With zero width and weight 1, this empty view fills the rest of the row, which keeps
			// the name on the left.
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, WC);
			p2.weight = 1.0f;
			llayout.addView(tvNone, p2);

			addView(llayout);

			tvLine = new TextView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, 1);
			p3.leftMargin = Utils.getRealPixel(26);
			tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
			addView(tvLine, p3);
		}

		/**
		 * For example, "news" becomes "#news#". A null name leaves the text unchanged.
		 */
		public void setData(String name) {
			if (name != null) {
				tvName.setText("#" + name + "#");
			}
		}
	}
}

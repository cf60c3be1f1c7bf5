/*
 * Builds one TextView per topic for a TagFlowLayout, written as #topic# with an optional × and
 * coloured by selection. The setters only change fields that getView reads, so the caller calls
 * refresh afterwards to rebuild the tags. A tap either asks for the tag to be removed by position
 * or reports the topic, depending on whether removable mode is on.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加话题页的话题标签（TagFlowLayout）：点标签告诉 OnTagClickListener；可删除时标签带“×”，点它告诉 OnTagRemoveListener；
 * 已选中的话题用选中颜色。
 */
public class TopicTagAdapter extends TagAdapter<String> {
	private Context mContext;
	/**
	 * When true, every tag uses the selected colour whatever mSelected holds.
	 */
	private boolean mSelectedList;
	private boolean mRemovable;
	private int mTextColor = 0xff333333;
	/**
	 * Compared with equals against each topic. The setter never stores null.
	 */
	private List<String> mSelected = new ArrayList<String>();
	private String mDefaultTopic;
	private OnTagClickListener mClickListener;
	private OnTagRemoveListener mRemoveListener;

	public interface OnTagClickListener {
		void onTagClick(String topic);
	}

	public interface OnTagRemoveListener {
		void onTagRemove(int position);
	}

	/** @param selectedList 是已选话题的列表（都按选中颜色显示） */
	public TopicTagAdapter(Context context, List<String> topics, boolean selectedList) {
		super(topics);
		mContext = context;
		mSelectedList = selectedList;
	}

	public void setRemovable(boolean removable) {
		mRemovable = removable;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setSelectedTopics(List<String> selected) {
		mSelected = selected != null ? selected : new ArrayList<String>();
	}

	/** 默认带上的话题：不能删除 */
	public void setDefaultTopic(String topic) {
		mDefaultTopic = topic;
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		mClickListener = l;
	}

	public void setOnTagRemoveListener(OnTagRemoveListener l) {
		mRemoveListener = l;
	}

	public void refresh() {
		notifyDataChanged();
	}

	@Override
	public View getView(FlowLayout parent, final int position, final String topic) {
		TextView tag = new TextView(mContext);
		tag.setGravity(Gravity.CENTER);
		tag.setTextSize(14);
		tag.setPadding(Utils.getRealPixel(24), Utils.getRealPixel(10), Utils.getRealPixel(24), Utils.getRealPixel(10));
		// The default topic is never removable. With removable mode on and default topic A, tag A
		// shows as #A# while tag B shows as #B# ×.
		final boolean removable = mRemovable && !topic.equals(mDefaultTopic);
		tag.setText("#" + topic + "#" + (removable ? " ×" : ""));
		boolean selected = mSelectedList || mSelected.contains(topic);
		tag.setTextColor(selected ? 0xffff6e6e : mTextColor);
		tag.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In removable mode a tap on the default topic does nothing: it is neither removed
				// nor reported as a click.
				if (removable) {
					if (mRemoveListener != null) {
						mRemoveListener.onTagRemove(position);
					}
				} else if (!mRemovable && mClickListener != null) {
					mClickListener.onTagClick(topic);
				}
			}
		});
		return tag;
	}
}

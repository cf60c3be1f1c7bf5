/*
 * Stand-in for the flowlayout library's TagAdapter (not served by Maven Central): hands a
 * TagFlowLayout one view per item of its list. Written from this project's callers.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
	private List<T> mTagDatas;
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas != null ? datas : new ArrayList<T>();
	}

	public int getCount() {
		return mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	/** 数据变了：重新生成绑定的 TagFlowLayout 的子 View */
	public void notifyDataChanged() {
		if (mLayout != null)
			mLayout.changeAdapter();
	}

	void attach(TagFlowLayout layout) {
		mLayout = layout;
	}
}

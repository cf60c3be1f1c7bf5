/*
 * Stand-in for the flowlayout library's TagFlowLayout (not served by Maven Central): a
 * FlowLayout whose children come from a TagAdapter. Written from this project's callers.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
	private TagAdapter mTagAdapter;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		adapter.attach(this);
		changeAdapter();
	}

	public TagAdapter getAdapter() {
		return mTagAdapter;
	}

	@SuppressWarnings("unchecked")
	void changeAdapter() {
		removeAllViews();
		if (mTagAdapter == null)
			return;
		for (int i = 0; i < mTagAdapter.getCount(); i++) {
			// Each view is added as it is, with no selection or tag clicks, unlike the library,
			// which wraps it in a checkable TagView.
			View v = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
			if (v != null)
				addView(v);
		}
	}
}

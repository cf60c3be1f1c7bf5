/*
 * Base page for tabbed content, holding a title that defaults to "tag" and can be replaced through
 * setTitle, plus an empty loadDatas hook for subclasses to override.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.util.AttributeSet;

import com.velrivex.framework.BasePage;

public class TabBasePage extends BasePage {

	public String mTitle = "tag";

	public TabBasePage(Context context) {
		super(context);
	}

	public TabBasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabBasePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void loadDatas() {
	}
}

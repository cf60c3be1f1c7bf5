/*
 * Base page for the friend pages, with default hooks that do nothing.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.framework.BasePage;

public class FriendPageBasePage extends BasePage {

	public FriendPageBasePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FriendPageBasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendPageBasePage(Context context) {
		super(context);
	}
	
	/**
	 * The default gives no list, so callers get null unless a subclass overrides it; updateData
	 * and setCompleteRefresh below ignore their arguments.
	 */
	public RecyclerView getRecyclerView(){
		return null;
	}

	public void updateData(Object... params){
		
	}
	
	public void setCompleteRefresh(OnCompleteListener onCompleteListener){
		
	}

}

/*
 * Turns taps on a FindpeopleFloat's four item views into numbered item clicks; the float's views
 * and listener are read on every click, so later changes to them take effect without
 * re-registering.
 */
package com.gardenix.common.meetpage;

import android.view.View;

class FindpeopleFloatClickListener implements View.OnClickListener {

	final MeetPageV108.FindpeopleFloat findpeopleFloat;

	FindpeopleFloatClickListener(MeetPageV108.FindpeopleFloat ff) {
		this.findpeopleFloat = ff;
	}

	/**
	 * Codes: chatItem 1, cupidItem 2, nearItem 3, tagItem 4; a view that matches none of these, or
	 * a null mOnItemClickListener, does nothing.
	 */
	public void onClick(View v) {
		if (v == this.findpeopleFloat.cupidItem) {
			if (this.findpeopleFloat.mOnItemClickListener != null) {
				this.findpeopleFloat.mOnItemClickListener.onItemClick(2);
			}
		} else if (v == this.findpeopleFloat.chatItem) {
			if (this.findpeopleFloat.mOnItemClickListener != null) {
				this.findpeopleFloat.mOnItemClickListener.onItemClick(1);
			}
		} else if (v == this.findpeopleFloat.tagItem) {
			if (this.findpeopleFloat.mOnItemClickListener != null) {
				this.findpeopleFloat.mOnItemClickListener.onItemClick(4);
			}
		} else if (v == this.findpeopleFloat.nearItem && this.findpeopleFloat.mOnItemClickListener != null) {
			this.findpeopleFloat.mOnItemClickListener.onItemClick(3);
		}
	}
}

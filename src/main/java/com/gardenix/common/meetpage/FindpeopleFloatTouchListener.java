/*
 * Gives touch feedback: a view is dimmed to half opacity on press and returned to full opacity on
 * release, outside touch or cancel.
 */
package com.gardenix.common.meetpage;

import android.view.MotionEvent;
import android.view.View;

class FindpeopleFloatTouchListener implements View.OnTouchListener {

	final MeetPageV108.FindpeopleFloat findpeopleFloat;

	FindpeopleFloatTouchListener(MeetPageV108.FindpeopleFloat ff) {
		this.findpeopleFloat = ff;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.5f);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1.0f);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}

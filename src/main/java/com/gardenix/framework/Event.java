/*
 * Static publish-subscribe hub: listeners sit in one shared list, and sendEvent hands each of them
 * an event id and its parameters. Delivery always runs on the main thread, directly when the
 * caller is already on it and otherwise through a posted runnable.
 */
package com.gardenix.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Event {
	private static ArrayList<OnEventListener> sEventListeners = new ArrayList<OnEventListener>();
	public interface OnEventListener {
		public void onEvent(EventId event, Object[] params);
	}
	
	public static void sendEvent(final EventId event, final Object... params) {
		// With no listeners at call time the event is dropped, even if a listener registers before
		// a posted delivery would have run.
		if (event == null || sEventListeners.size() <= 0)
			return;
		
		if (Looper.getMainLooper() == Looper.myLooper()) {
			synchronized(sEventListeners) {
				// Iterating a copy lets a listener add or remove listeners during dispatch, and
				// the lock is reentrant on the same thread.
				for (OnEventListener l : new ArrayList<OnEventListener>(sEventListeners)) {
					if (l != null)
						l.onEvent(event, params);
				}
			}
		} else {
			// Listeners are always notified on the main thread
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized(sEventListeners) {
						for (OnEventListener l : new ArrayList<OnEventListener>(sEventListeners)) {
							if (l != null)
								l.onEvent(event, params);
						}
					}
				}
			});
		}
	}
	
	public static void addListener(OnEventListener l) {
		synchronized(sEventListeners) {
			// Duplicates are skipped by equals, so a listener is notified once per event.
			if (!sEventListeners.contains(l))
				sEventListeners.add(l);
		}
	}
	
	public static void removeAllListener() {
		synchronized(sEventListeners) {
			sEventListeners.clear();
		}
	}
	
	public static void removeListener(final OnEventListener li) {
		synchronized(sEventListeners) {
			if (sEventListeners.size() > 0) {
				// Matches by reference and steps i back after each removal, so the element shifted
				// into slot i is still checked.
				for (int i = 0; i < sEventListeners.size(); i++) {
					if (li == sEventListeners.get(i)) {
						sEventListeners.remove(i);
						i--;
					}
				}
			}
		}
	}
}

/*
 * Process-wide event bus: listeners register in one static list, and sendEvent calls every
 * non-null listener on the main thread, posting there when sent from another thread, so listeners
 * never run off the main looper.
 */
package com.velrivex.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Event {

	public interface OnEventListener {
		void onEvent(EventId eventId, Object[] params);
	}
	
	private static ArrayList<OnEventListener> sEventListeners = new ArrayList<Event.OnEventListener>();

	public static void sendEvent(final EventId event, final Object... params) {
		if (event == null || sEventListeners.size() <= 0) {
			return;
		}
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (sEventListeners) {
						// Dispatch walks a copy, so a listener that adds or removes listeners
						// during onEvent does not disturb the loop.
						for (OnEventListener l : new ArrayList<OnEventListener>(sEventListeners)) {
							if (l != null) {
								l.onEvent(event, params);
							}
						}
					}
					
				}
			});
		} else {
			synchronized (sEventListeners) {
				for (OnEventListener l : new ArrayList<OnEventListener>(sEventListeners)) {
					if (l != null) {
						l.onEvent(event, params);
					}
				}
			}
		}
		
		
	}

	public static void addListener(OnEventListener l) {
		synchronized (sEventListeners) {
			if (!sEventListeners.contains(l)) {
				sEventListeners.add(l);
			}
		}
		
	}

	public static void removeAllListener() {
		synchronized (sEventListeners) {
			sEventListeners.clear();
		}
	}

	public static void removeListener(OnEventListener l) {
		synchronized (sEventListeners) {
			if (sEventListeners.size() > 0) {
				for (int i = 0; i < sEventListeners.size(); i++) {
					if (l == sEventListeners.get(i)) {
						sEventListeners.remove(i);
						// Stepping back after a removal rechecks the element that shifted into
						// this slot, so every copy of the listener is removed.
						i--;
					}
				}
			}
		}
	}
}

/*
 * Stand-in for Baidu mobile statistics' StatService (an analytics SDK not served by Maven Central
 * and not reachable here): only the members the app calls. It keeps the settings and the page
 * views, page times and events in memory (events(), in the order they came) and writes each to the
 * log; nothing leaves the device.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatService {
	private static final String TAG = "StatService";
	private static final List<String> sEvents = new ArrayList<String>();
	private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();
	private static String sChannel;
	private static int sSessionTimeOut = 30;
	private static int sLogSenderDelayed;
	private static SendStrategyEnum sStrategy = SendStrategyEnum.APP_START;
	private static boolean sDebug;

	private static synchronized void record(String event) {
		sEvents.add(event);
		if (sDebug || Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, event);
		}
	}

	/** What was recorded so far, oldest first. */
	public static synchronized List<String> events() {
		return new ArrayList<String>(sEvents);
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
		sChannel = channel;
		record("channel " + channel);
	}

	public static void setSessionTimeOut(int seconds) {
		sSessionTimeOut = seconds;
	}

	public static void setLogSenderDelayed(int seconds) {
		sLogSenderDelayed = seconds;
	}

	/**
	 * The interval is dropped and the strategy is stored but never read in this stub, whereas
	 * Baidu's SDK schedules its uploads by them.
	 */
	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours) {
		sStrategy = strategy;
	}

	public static void setDebugOn(boolean debug) {
		sDebug = debug;
	}

	public static synchronized void onPageStart(Context context, String page) {
		sPageStarts.put(page, SystemClock.elapsedRealtime());
		record("pageStart " + page);
	}

	/** Records the page with the time since its onPageStart (ms), or -1 without one. */
	public static synchronized void onPageEnd(Context context, String page) {
		Long start = sPageStarts.remove(page);
		record("pageEnd " + page + " " + (start != null ? SystemClock.elapsedRealtime() - start : -1));
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		record("event " + eventId + " " + label + " " + acc);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}
}

/*
 * Keeps at most one list video playing through the static sPlaying, which every list in the
 * process shares. Scroll callbacks decide what to play or stop, while pause, resume, release and
 * reset act on the current one.
 */
package com.velrivex.ctrls.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.ctrls.video.ListVideoView;

/**
 * 列表里视频的自动播放：滚动停下时播放第一个完整可见的视频，滚出屏幕的视频停止；同一时间只播一个。
 */
public class ScrollStateHelper {
	private static ListVideoView sPlaying;

	/** 滚动停下：从上往下找第一个完整可见的视频播放 */
	public static void onScrollIdle(ViewGroup list, int visibleCount) {
		// Only the first visibleCount children are searched; if none holds a fully visible video,
		// the current one stops.
		int n = Math.min(visibleCount, list.getChildCount());
		for (int i = 0; i < n; i++) {
			ListVideoView video = findVideo(list.getChildAt(i));
			if (video != null && fullyVisible(video)) {
				play(video);
				return;
			}
		}
		stop();
	}

	/** 滚动中：正在播的视频滚出屏幕就停 */
	public static void onScrolled(int visibleCount) {
		// getLocalVisibleRect returns false only when no part of the view is on screen, so partly
		// visible videos keep playing.
		if (sPlaying != null && !sPlaying.getLocalVisibleRect(new Rect())) {
			stop();
		}
	}

	/** 播放 view 里的视频（停掉正在播的另一个） */
	public static void play(View view) {
		ListVideoView video = findVideo(view);
		if (video == null || video == sPlaying) {
			return;
		}
		stop();
		sPlaying = video;
		video.start();
	}

	public static void pause() {
		if (sPlaying != null) {
			sPlaying.pause();
		}
	}

	public static void resume() {
		if (sPlaying != null) {
			sPlaying.resume();
		}
	}

	public static void release() {
		stop();
	}

	/** 新页面开始时清掉之前的播放状态 */
	public static void reset() {
		stop();
	}

	private static void stop() {
		if (sPlaying != null) {
			sPlaying.stop();
			sPlaying = null;
		}
	}

	private static boolean fullyVisible(View view) {
		Rect r = new Rect();
		// A clipped view reports a shorter visible height, so only uncut views qualify.
		return view.getLocalVisibleRect(r) && r.height() == view.getHeight();
	}

	private static ListVideoView findVideo(View view) {
		// Hidden subtrees are skipped, and the depth-first search returns the first match.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ListVideoView) {
			return (ListVideoView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListVideoView v = findVideo(group.getChildAt(i));
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}

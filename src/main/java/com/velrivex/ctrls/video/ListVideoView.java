/*
 * Stacks a VideoView under a cover ImageView, which is added second and so draws on top. The cover
 * hides only once the player is prepared, so the still image shows until video frames are ready,
 * and stop brings it back. mPlaying records that a start was issued and stays true while paused.
 */
package com.velrivex.ctrls.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

/**
 * 列表里的视频：先显示第一帧（封面图），开始播放后换成视频，静音循环；由 ScrollStateHelper 按滚动开始、停止。
 */
public class ListVideoView extends FrameLayout {
	private VideoView mVideo;
	private ImageView mCover;
	private String mPath;
	private boolean mPlaying;

	public ListVideoView(Context context) {
		this(context, null);
	}

	public ListVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideo = new VideoView(context);
		addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mCover = new ImageView(context);
		mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				mp.setVolume(0, 0);
				mCover.setVisibility(GONE);
			}
		});
	}

	public void setFirstFrame(String url) {
		mCover.setVisibility(VISIBLE);
		Glide.with(getContext()).load(url).into(mCover);
	}

	public void setPath(String path) {
		// A different non-null path stops playback; null leaves playback running but makes later
		// start calls return early.
		if (path != null && !path.equals(mPath)) {
			stop();
		}
		mPath = path;
	}

	public void start() {
		// Because mPlaying stays true while paused, start cannot restart a paused video; resume
		// does that.
		if (mPath == null || mPlaying) {
			return;
		}
		mPlaying = true;
		mVideo.setVideoPath(mPath);
		mVideo.start();
	}

	public void pause() {
		if (mPlaying) {
			mVideo.pause();
		}
	}

	public void resume() {
		if (mPlaying) {
			mVideo.start();
		}
	}

	public void stop() {
		if (mPlaying) {
			mPlaying = false;
			mVideo.stopPlayback();
			mCover.setVisibility(VISIBLE);
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}

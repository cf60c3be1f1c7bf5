/*
 * Plays one video full screen on a black page through a VideoView with a MediaController, with a
 * centred spinner on top until playback renders or fails. All three constructors end in initViews,
 * which builds the views and registers the listeners. setVideoPath only hands the source over, and
 * the prepared listener starts playback by itself once preparation finishes. clear stops playback
 * and drops the VideoView, so later setVideoPath calls do nothing.
 */
package com.velrivex.common.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.velrivex.framework.BasePage;

public class VideoPage extends BasePage {
	private VideoView videoView;
	private MediaController mediaController;
	private ProgressBar loadingBar;
	private ImageView poster;
	private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
	private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

	public VideoPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public VideoPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPage(Context context) {
		this(context, null);
	}

	/**
	 * The spinner is added after the VideoView, so it draws over the video. It starts visible and
	 * is hidden only by the listeners registered in setupListeners.
	 */
	private void initViews(Context context) {
		this.setBackgroundColor(0xff000000);
		mediaController = new MediaController(context);
		videoView = new VideoView(context);
		RelativeLayout.LayoutParams params = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		videoView.setMediaController(mediaController);
		// Anchoring the controller to the VideoView makes its transport bar position itself over
		// the video area.
		mediaController.setAnchorView(videoView);

		this.addView(videoView, params);

		loadingBar = new ProgressBar(context);
		params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		loadingBar.setVisibility(View.VISIBLE);
		addView(loadingBar, params);

		setupListeners(context);
	}

	private void setupListeners(Context context) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as preparation ends, so a caller needs only setVideoPath
				// and never calls start itself.
				videoView.start();

			}
		});

		// The info listener is attached only from API level 17. Below that no rendering-start
		// event would ever hide the spinner, so it is hidden right away.
		if(Build.VERSION.SDK_INT >= 17) {
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch(what) {
						case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
							//继续播放．．．
							loadingBar.setVisibility(View.GONE);
							break;
						}
					}
					return false;
				}
			});
		}else{
			loadingBar.setVisibility(View.GONE);
		}

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The spinner is hidden on error as well, so it does not keep spinning over a
				// failed video. The two codes are only logged.
				loadingBar.setVisibility(View.GONE);
				Log.i("aaa", "onError: " + what + "  " + extra);
				return false;
			}
		});
	}

	public void setVideoPath(String path) {
		// A null or empty path is ignored, and so is any call after clear has set videoView to
		// null.
		if (!TextUtils.isEmpty(path) && videoView != null) {
			videoView.setVideoPath(path);
			videoView.requestFocus();
		}
	}

	public void clear() {
		if(videoView != null) {
			// Playback is stopped before the reference is dropped. The view itself stays in the
			// layout.
			videoView.stopPlayback();
			videoView = null;
		}
	}
}

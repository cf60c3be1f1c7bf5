/*
 * Full-screen activity that plays one video described by a VideoInfo passed in the launching
 * intent under "VIDEOINFO". onCreate builds a black root layout that closes the player when
 * tapped, and it registers an event listener. The first onResume creates the AutoPlayVideoView,
 * and later lifecycle calls forward pause and start to it. A tap, the back key or a
 * CLOSE_VIDEOPLAY event all close the player through closePlayer. onDestroy releases the video
 * view and unregisters the listener.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrivex.ctrls.AutoPlayVideoView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import cn.garmevio.res.ResourceIds;
import com.velrivex.common.friendpage.DialogUtils;

/**
 * 视频自动播放
 */
public class AutoPlayActivity extends Activity
{
	Context context;
	AutoPlayVideoView videoView;
	RelativeLayout rootLayout;
	VideoInfo videoInfo;
	Intent intent;
	RelativeLayout.LayoutParams layoutParams;
	Handler handler = new Handler();
	/**
	 * Makes onResume build the video view only once; later resumes reuse the same view.
	 */
	boolean pendingPlay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;

		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(0xff000000);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				closePlayer();

			}
		});

		setContentView(rootLayout);
		intent = getIntent();
		// videoInfo stays null when the extra is absent, and onResume then shows a toast and
		// closes at once.
		if(intent != null) videoInfo = (VideoInfo)intent.getSerializableExtra("VIDEOINFO");

		// Paired with the removal in onDestroy. The listener field is initialized before onCreate
		// runs, so it is non-null here.
		Event.addListener(closeListener);
	}

	public void closePlayer()
	{
		finish();
		// Called right after finish so the close uses the fade animations instead of the default
		// transition.
		overridePendingTransition(ResourceIds.Anim.anim_alpha_in, ResourceIds.Anim.anim_alpha_out);
	}

	@Override
	protected void onResume()
	{
		if(pendingPlay)
		{
			pendingPlay = false;
			if(videoInfo != null)
			{
				videoView = new AutoPlayVideoView(context);
				videoView.setFirstFrame(videoInfo.firstFrame);
				videoView.setFinishBtnEnable(videoInfo.finishBtnEnable);
				videoView.setPath(videoInfo.path);
				videoView.setIsFixTime(videoInfo.isFixTime);
				videoView.setVoiceVisable(videoInfo.voiceVisible);
				rootLayout.addView(videoView, layoutParams);
			}
			else
			{
				DialogUtils.showToast(context, "无法播放该视频", Toast.LENGTH_SHORT);
				closePlayer();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if(videoView != null) videoView.onClose();
		if(closeListener != null) Event.removeListener(closeListener);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if(videoView != null)
		{
			videoView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		// On the first start the view does not exist yet, because it is created in onResume; the
		// call is forwarded only on later starts.
		if(videoView != null)
		{
			videoView.onStart();
		}
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		closePlayer();
	}

	Event.OnEventListener closeListener = new Event.OnEventListener()
	{
		@Override
		public void onEvent(EventId eventType, Object[] objArray)
		{
			// Any other event type is ignored.
			if(eventType == EventId.CLOSE_VIDEOPLAY)
			{
				closePlayer();
			}
		}
	};
}

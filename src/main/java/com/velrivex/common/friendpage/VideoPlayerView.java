/*
 * Shows a local video file in a SurfaceView inflated from a layout, with audio on the music
 * stream. Every constructor leads to initView, which inflates the layout, creates a MediaPlayer
 * and registers this view as the surface callback. When the surface is created, a background
 * thread attaches the fixed first path and the display to the player and prepares it. When the
 * surface is destroyed, the player is released and cleared, so a later surfaceCreated builds a new
 * one.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.res.ResourceIds;

import java.io.IOException;

public class VideoPlayerView extends FrameLayout
        implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    /**
     * Set in initView from the inflated SurfaceView; the callbacks for its surface arrive in
     * surfaceCreated and surfaceDestroyed below.
     */
    SurfaceHolder surfaceHolder;
    /**
     * Null after surfaceDestroyed and rebuilt by surfaceCreated, so the player only lives as long
     * as a surface.
     */
    private MediaPlayer mediaPlayer;
    private LayoutInflater inflater;

    private String firstVideoPath = "/storage/emulated/0/DCIM/Camera/VID_20170224_143738.mp4";

    private SurfaceView secondSurfaceView;
    private MediaPlayer secondMediaPlayer;
    private String secondVideoPath = "/storage/emulated/0/DCIM/Camera/VID_20170224_143945.mp4";

    private SurfaceView thirdSurfaceView;
    private MediaPlayer thirdMediaPlayer;
    private String thirdVideoPath = "/storage/emulated/0/DCIM/Camera/VID_20170224_143956.mp4";

    private SurfaceView fourthSurfaceView;
    private MediaPlayer fourthMediaPlayer;
    private String fourthVideoPath = "/storage/emulated/0/DCIM/Camera/VID_20170224_144005.mp4";

    private Handler handler = new Handler();

    /**
     * The one- and two-argument constructors pass null attrs and a zero style on, so initView runs
     * once on every construction path.
     */
    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        inflater = LayoutInflater.from(context);
        // The layout is inflated with a null root, so p below supplies the MATCH_PARENT size when
        // it is added.
        View v = inflater.inflate(ResourceIds.layout.activity_videoplayer, null);
        surfaceView = (SurfaceView) v.findViewById(ResourceIds.id.sv);
        addView(v, p);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        surfaceHolder = surfaceView.getHolder();
        // Playback loading starts only after this registration, once the surface exists and
        // surfaceCreated is called.
        surfaceHolder.addCallback(VideoPlayerView.this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Copied into a final local so the background thread keeps using this instance even if
        // surfaceDestroyed nulls the field meanwhile.
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(firstVideoPath);
                    player.setDisplay(holder);
                    // prepare() blocks until the source is ready, which is why it runs on a
                    // separate thread rather than the UI thread.
                    player.prepare();
                } catch (IOException e) {
                    // On an IOException from setDataSource or prepare the player is released here,
                    // but the field keeps pointing at it until surfaceDestroyed.
                    player.release();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Nulling after release lets surfaceCreated create a fresh player the next time the
            // surface appears.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

/*
 * Plays a bundled welcome video full-width at the bottom of a white page and, once playback is
 * ready, overlays a logo chosen by channel version. initialize builds the layout and, through
 * openSurFaceView and initMediaPlayer, the SurfaceView and MediaPlayer. The surface callback loads
 * and prepares the video the first time a surface exists, and onPrepared then shows the logo and
 * starts playback. onPause saves the position and time, surfaceDestroyed marks the surface lost,
 * and the next surfaceCreated resumes with the hidden time skipped; onClose dismisses the logo
 * popup and releases the player.
 */
package com.garnefen.circle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class WelcomePage extends BasePage {

    /**
     * Playback position in ms saved by onPause; together with startHideTime and endHideTime it
     * sets where playback resumes.
     */
    int mCurPosition = 0;
    PopupWindow mWindow;
    FrameLayout.LayoutParams fl_lp;
    MediaPlayer mp;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * Set once the first surface is destroyed; from then on surfaceCreated resumes the existing
     * player instead of loading the video again.
     */
    boolean isSurfaceViewDestory = false;
    long startHideTime = 0, endHideTime = 0;

    public WelcomePage(Context context) {
        super(context);
        initialize(context);
    }

    public WelcomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WelcomePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        FrameLayout fl = new FrameLayout(context);
        fl.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(fl, rl_lp);

        openSurFaceView();
        // Height keeps a 1280:720 ratio to the screen width, minus the status bar, and is anchored
        // at the bottom. A 720 px screen with a 50 px status bar gives 720×1280/720−50 = 1230 px.
        fl_lp = new FrameLayout.LayoutParams(Utils.getScreenW(), (int) (Utils.getScreenW() * 1280f / 720f - Utils.getStatusBarHeight(getContext())));
        fl_lp.gravity = Gravity.BOTTOM;

        fl.addView(surfaceView, fl_lp);
    }

    private void openSurFaceView() {
        surfaceView = new SurfaceView(getContext());
        // The surface is z-ordered above this page's window; the logo is shown in a PopupWindow,
        // which is its own window, rather than in this layout.
        surfaceView.setZOrderOnTop(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(mCallback);
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        mp = new MediaPlayer();
        // The logo and playback start only after the asynchronous prepare begun in surfaceCreated
        // has finished.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                showStoreIcon();
                mp.start();
            }
        });

        // At the end the player is paused, then released on a separate thread rather than on the
        // thread running this callback.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mp.pause();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mp.release();
                    }
                }).start();
            }
        });
    }


    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("wwee", "surfaceCreated");
            try {
                // On the first surface the video is attached and loaded from assets; later
                // surfaces reuse the already prepared player.
                if (!isSurfaceViewDestory) {
                    mp.setDisplay(holder);
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd("welcome_video_720_1280.mp4");
                    mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    mp.prepareAsync();
                } else {
                    // 恢复显示后按隐藏的时长跳转续播
                    mp.setDisplay(holder);
                    mp.start();
                    endHideTime = System.currentTimeMillis();
                    // Example: paused at 3000 ms and hidden for 2000 ms, playback resumes at 5000
                    // ms, as though it had kept running while hidden.
                    mp.seekTo(mCurPosition + (int)(endHideTime - startHideTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("wwee", "surfaceDestroyed");
            // Only sets the flag; pausing and saving the position happen in onPause, not here.
            isSurfaceViewDestory = true;
        }
    };


    /**
     * Picks the logo drawable by a case-insensitive match of ConfigIni.getMiniVer() when
     * ConfigIni.showChannelLogo is set; a null or unmatched version keeps the default logo. The
     * logo is centred Utils.getRealPixel(80) above the bottom, inside a full-screen PopupWindow
     * shown over this page.
     */
    private void showStoreIcon() {
        int res = R.drawable.main_welcome_logo;
        String ver = ConfigIni.getMiniVer();

        if (ver != null && ConfigIni.showChannelLogo) {
            if (ver.equalsIgnoreCase("_r34")) {
                res = R.drawable.main_welcome_logo_r34;
            } else if (ver.equalsIgnoreCase("_r33")) {
                res = R.drawable.main_welcome_logo_r33;
            } else if (ver.equalsIgnoreCase("_r31")) {
                res = R.drawable.main_welcome_logo_r31;
            } else if (ver.equalsIgnoreCase("_r20")) {
                res = R.drawable.main_welcome_logo_r20;
            } else if (ver.equalsIgnoreCase("_r19")) {
                res = R.drawable.main_welcome_logo_r19;
            } else if (ver.equalsIgnoreCase("_r18")) {
                res = R.drawable.main_welcome_logo_r18;
            } else if (ver.equalsIgnoreCase("_r12")) {
                res = R.drawable.main_welcome_logo_r12;
            } else if (ver.equalsIgnoreCase("_r10")) {
                res = R.drawable.main_welcome_logo_r10;
            } else if (ver.equalsIgnoreCase("_r3")) {
                res = R.drawable.main_welcome_logo_r3;
            } else if (ver.equalsIgnoreCase("_r35")) {
                res = R.drawable.main_welcome_logo_r35;
            } else if (ver.equalsIgnoreCase("_r40")) {
                res = R.drawable.main_welcome_logo_r40;
            } else if (ver.equalsIgnoreCase("_r39")) {
                res = R.drawable.main_welcome_logo_r39;
            }
        }
        RelativeLayout ll = new RelativeLayout(getContext());
        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(tlp);

        ImageView image = new ImageView(getContext());
        image.setImageResource(res);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.setMargins(0, 0, 0, Utils.getRealPixel(80));
        ll.addView(image, rlp);

        mWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setContentView(ll);
        // Not focusable, so key events stay with the page underneath instead of going to the
        // popup.
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.showAtLocation(WelcomePage.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onBack() {
        return true;
    }

    /**
     * Saves the current position and the moment hiding began, for the resume in surfaceCreated;
     * any exception, such as from an already released player, is only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            mCurPosition = mp.getCurrentPosition();
            startHideTime = System.currentTimeMillis();
            mp.pause();
            Log.i("wwee", "onPause-mCurPosition:" + mCurPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the logo window and releases the player; exceptions from release are printed, not
     * thrown.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (mWindow != null) {
            mWindow.dismiss();
        }

        try {
            // 释放视频占用的内存
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws its bitmap at the screen width with height kept in proportion, anchored at the top so
     * any overflow is cut off at the bottom. For example, a 1080×1920 bitmap on a 720 px screen is
     * drawn at 720×1280.
     */
    private class TopAlignImageView extends View {

        private Bitmap mBitmap;
        private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private Rect mDst = new Rect();
        private Rect mSrc = new Rect();

        public TopAlignImageView(Context context, AttributeSet attrs,
                                 int defStyle) {
            super(context, attrs, defStyle);
        }

        public TopAlignImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TopAlignImageView(Context context) {
            super(context);
        }

        public void setImageBitmap(Bitmap bmp) {
            mBitmap = bmp;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap != null) {
                canvas.setDrawFilter(mDrawFilter);
                int bw = mBitmap.getWidth();
                int bh = mBitmap.getHeight();
                int h = Utils.getScreenW() * bh / bw;
                mDst.set(0, 0, Utils.getScreenW(), h);
                mSrc.set(0, 0, bw, bh);
                canvas.drawBitmap(mBitmap, mSrc, mDst, null);
            }
        }
    }
}

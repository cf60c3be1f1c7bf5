/*
 * Plays a video automatically and in a loop, showing a cover image and a spinning loading icon
 * while the clip buffers. Remote sources go through a local caching HTTP proxy, and a countdown
 * with a mute toggle is laid over the picture. After construction, callers set the cover with
 * setFirstFrame and the source with setPath, and from then on the VideoView listeners drive
 * everything: prepare starts playback, info events swap the cover and spinner around buffering,
 * completion restarts the clip, and errors purge partial cache files and close the hosting
 * AutoPlayActivity. One Handler runs the one-second countdown, and onPause, onStart and onClose
 * pause, restart and release the player, the ticker and the proxy.
 */
package com.velrivex.ctrls;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.framework.BasePage;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.AppContext;
import cn.garmevio.resource.ResourceIds;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.Configure;

/**
 * 自动播放的播放器
 */
public class AutoPlayVideoView extends BasePage {
    /**
     * Created by each remote setPath call and shut down in onClose.
     */
    HttpProxyCacheServer proxyServer;
    Context context;
    VideoView videoView;

    LinearLayout.LayoutParams linearParams;
    RelativeLayout.LayoutParams relativeParams;
    LayoutInflater inflater;

    int MATCH_PARENT = LayoutParams.MATCH_PARENT;
    int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

    LinearLayout contentLayout;
    RelativeLayout titleBar;
    ImageView backButton;

    /**
     * Lives in the title bar. It has no click behaviour until setFinishListener assigns one.
     */
    TextView finishButton;
    //用来显示第一帧的图片
    ImageView firstFrame;

    //Loading图标
    ImageView loadingIcon;
    //时间
    TextView timeText;
    //播放时长
    int duration;
    //剩余秒数
    int seconds;
    //剩余分钟数
    int minutes;
    //时间格式化对象
    Format timeFormat = new DecimalFormat("00");

    //视频播放组件
    MediaPlayer mediaPlayer;
    //控制计时的handler
    Handler handler = new Handler();
    //存放视频缓存的文件夹
    String cacheDir;
    //获取第一帧的ImageLoader实例
    ListViewImgLoader imageLoader;
    //视频通过代理服务器中转地址
    String videoPath;
    //缓冲是否完毕
    boolean bufferReady = false;
    //是否正在缓冲中
    boolean isLoading = false;
    //声音开关按钮
    ImageView voiceButton;
    //声音开关按钮的容器
    LinearLayout voiceContainer;
    //声音是否开启
    boolean voiceOn = true;
    //是否修正计时
    boolean fixTime = true;
    //载入框
    ProgressDialog progressDialog;
    //视频内容的根容器
    RelativeLayout videoContainer;

    /**
     * 更新界面已经时间显示的任务
     */
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // When the seconds drop below zero, a minute is borrowed. From 01:00 the next tick
            // shows 00:59. At 00:00 the display stays 00:00 because minutes is already 0.
            if (--seconds < 0) {
                seconds = 0;
                // This removes only other pending posts of the runnable. The postDelayed below
                // still reschedules it, so ticking continues every second until buffering, onPause
                // or onClose removes it.
                handler.removeCallbacks(timeTicker);
                if (minutes > 0) {
                    minutes--;
                    seconds = 59;
                }
            }
            timeText.setText(timeFormat.format(minutes) + ":" + timeFormat.format(seconds));

            handler.postDelayed(timeTicker, 1000);
        }
    };

    public AutoPlayVideoView(Context context) {
        super(context);
        this.context = context;
        // The same directory is handed to the caching proxy and scanned by deleteDownloadedFiles.
        cacheDir = Utils.getSdcardPath() + AppConfig2.VIDEO_CACHE_PATH;
        initViews();

    }

    /**
     * 初始化ui元素
     */
    private void initViews() {
        // Builds a vertical column: the title bar, which is 96 scaled pixels tall, above a
        // container that fills the rest. The container stacks the VideoView, the voice/time
        // overlay, the cover image and the loading icon in that order, so later children draw over
        // earlier ones.
        this.setBackgroundColor(0xFF000000);
        inflater = LayoutInflater.from(context);

        //根容器
        contentLayout = new LinearLayout(context);
        relativeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout, relativeParams);

        //************************标题栏*************************//
        titleBar = (RelativeLayout) inflater.inflate(ResourceIds.Layout2.video_preview_title_bar, null);
        // Hidden at start. The titleBar is shown or hidden in setIsShowTitle.
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixel_h(96));
        titleBar.setVisibility(View.GONE);
        contentLayout.addView(titleBar, linearParams);

        //返回按钮
        backButton = (ImageView) titleBar.findViewById(ResourceIds.Id.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this page through the page navigator, and that leads on to onClose.
                AppContext.pageNavigator.closePage(AutoPlayVideoView.this);
            }
        });
        //完成按钮
        finishButton = (TextView) titleBar.findViewById(ResourceIds.Id.finish);

        //************************视频内容*************************//
        videoContainer = new RelativeLayout(context);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        contentLayout.addView(videoContainer, linearParams);
        //videoview的布局参数
        relativeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        relativeParams.addRule(CENTER_IN_PARENT);
        //Videoview
        initVideoView();
        // initVideoView must run before this addView, because it is what creates videoView.
        videoContainer.addView(videoView, relativeParams);
        //声音开关按钮
        voiceContainer = new LinearLayout(context);
        // Kept invisible until showVoiceControl runs in onPrepared, so the countdown never shows
        // before a duration is known.
        voiceContainer.setVisibility(INVISIBLE);
        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        videoContainer.addView(voiceContainer, relativeParams);
        voiceButton = new ImageView(context);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.getRealPixel(10);
        voiceButton.setBackgroundResource(ResourceIds.Drawable2.voice_on_icon);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume changes only once a player is prepared. The flag flips either way,
                // and startPlayback and onStart apply it later.
                if (voiceOn) {
                    voiceButton.setBackgroundResource(ResourceIds.Drawable2.voice_off_icon);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                } else {
                    voiceButton.setBackgroundResource(ResourceIds.Drawable2.voice_on_icon);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1, 1);
                    }
                }
                voiceOn = !voiceOn;
            }
        });
        voiceContainer.addView(voiceButton, linearParams);
        timeText = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.getRealPixel(2);
        linearParams.gravity = Gravity.CENTER_VERTICAL;

        timeText.setTextColor(0xFFFFFFFF);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeText.setShadowLayer(10,0,0,0x70000000);
        voiceContainer.addView(timeText, linearParams);
        //用来显示第一帧的图片
        firstFrame = new ImageView(context);
        // This id is the anchor for the ALIGN_LEFT and ALIGN_TOP rules in layoutLoadingIcon and
        // showVoiceControl.
        firstFrame.setId(ResourceIds.Id.autoplay_firstframe);
        firstFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
        relativeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        relativeParams.addRule(CENTER_IN_PARENT);
        videoContainer.addView(firstFrame, relativeParams);
        //loading图标
        loadingIcon = new ImageView(context);
        // Stays invisible until showLoading, which runs when a cover arrives before buffering ends
        // or when buffering starts.
        loadingIcon.setVisibility(INVISIBLE);
        loadingIcon.setImageResource(ResourceIds.Drawable2.video_loading_icon);
        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        videoContainer.addView(loadingIcon, relativeParams);
    }

    /**
     * 设置播放视频的第一帧截图
     *
     * @param uri 截图地址
     */
    public void setFirstFrame(String uri) {
        // A null or empty uri loads no cover, and the video area then shows black until rendering.
        if (!TextUtils.isEmpty(uri)) {
            imageLoader = new ListViewImgLoader();
            // A 640-pixel-wide image is requested on screens wider than 720 pixels, and 440
            // otherwise. The uri's hash code is the request key.
            int width = Utils.getScreenW() > 720 ? 640 : 440;
            imageLoader.loadImage(uri.hashCode(), uri, width, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String uri, int pos, int total) {

                }

                @Override
                public void onFinish(String uri, String filepath, final Bitmap bitmap) {
                    // The result is posted to the handler, so the layout and image changes run on
                    // the thread that built this view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && firstFrame != null) {
                                int width = bitmap.getWidth();
                                float ratio = bitmap.getHeight() * 1f / width;
                                relativeParams = (RelativeLayout.LayoutParams) firstFrame.getLayoutParams();
                                // The cover keeps the bitmap's aspect ratio at full screen width.
                                // A 720x1280 bitmap on a 1080-pixel screen gives a ratio of
                                // 1.777…, so the height is 1920.
                                relativeParams.height = (int) (ratio * Utils.getScreenW());
                                firstFrame.setLayoutParams(relativeParams);

                                layoutLoadingIcon();
								// If buffering already finished before the cover arrived, the
								// cover is not shown, so it cannot hide a video that is already
								// playing.
								if(!bufferReady) {
                                    firstFrame.setImageBitmap(bitmap);
                                    showLoading();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void initVideoView() {
        videoView = new VideoView(context);
        videoView.setId(ResourceIds.Id.autoplay_surfaceview);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With app type 1, playback needs a logged-in user. Otherwise the hosting context,
                // which must be an AutoPlayActivity, closes the player.
                if (AppConfig.appType == 1) {
                    if(Configure.isLogin()) {
                        // The player is kept for volume changes, duration reads and restarts in
                        // startPlayback, the voice toggle and onStart.
                        mediaPlayer = mp;
                        startPlayback();
                        showVoiceControl();
                        layoutLoadingIcon();

                        //如果是４.3以下，则视频准备好了后，就切换播放
                        if (Build.VERSION.SDK_INT < 18) {
                            // Below API 18 no info listener exists to signal rendering, so the
                            // cover is faded out as soon as preparation finishes.
                            fadeOutFirstFrame();
                        }
                    }else{
                        ((AutoPlayActivity)context).closePlayer();
                    }
                }else{
                    mediaPlayer = mp;
                    startPlayback();
                    showVoiceControl();
                    layoutLoadingIcon();

                    //如果是４.3以下，则视频准备好了后，就切换播放
                    if (Build.VERSION.SDK_INT < 18) {
                        fadeOutFirstFrame();
                    }
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放
                try {
                    // Restarting from the completion callback gives looping. startPlayback also
                    // reapplies the volume, rereads the duration and resets the countdown.
                    startPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Partial downloads are removed when playback fails, so the next attempt
                    // downloads again from scratch.
                    deleteDownloadedFiles(cacheDir);
                    DialogUtils.showToast(getContext(), "播放出错", 0);
                    ((AutoPlayActivity)context).closePlayer();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any player error is treated as fatal: partial cache files are purged, a toast is
                // shown and the hosting activity closes the player.
                deleteDownloadedFiles(cacheDir);
                DialogUtils.showToast(getContext(), "播放器出错", 0);
                ((AutoPlayActivity)context).closePlayer();
                return false;
            }
        });
        //4.3及以上才监听播放信息
        if (Build.VERSION.SDK_INT >= 18) {
            // Buffering and rendering events are observed only from API 18. Older versions rely on
            // the fade in onPrepared.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {//开始缓冲
                            // Clearing bufferReady means a cover that arrives now is still shown.
                            // The countdown is frozen while buffering.
                            bufferReady = false;
                            showLoading();
                            handler.removeCallbacks(timeTicker);//停止计时
                            Log.i("setOnInfoListener", "正在缓冲。。。");
                            break;
                        }
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {//缓冲完毕
                            bufferReady = true;
                            fadeOutFirstFrame();
                            hideLoading();
                            Log.i("setOnInfoListener", "缓冲完成");
                            // Once buffering ends, the countdown resumes after half a second.
                            handler.postDelayed(timeTicker, 500);
                            break;
                        }
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                            //继续播放．．．
                            bufferReady = true;
                            fadeOutFirstFrame();
                            hideLoading();
                            Log.i("setOnInfoListener", "开始播放");
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 切换视频与第一帧
     */
    private void fadeOutFirstFrame() {
        // A 30 ms fade from opaque to transparent. fillAfter keeps it transparent until
        // onAnimationEnd makes it INVISIBLE.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(30);
        animation.setFillAfter(true);
        firstFrame.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstFrame.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 视频缓冲错误时删除正在下载的文件
     *
     * @param path 缓存目录
     */
    private void deleteDownloadedFiles(String path) {
        try {
            ArrayList<File> ls = new ArrayList<File>();
            // Only files directly inside the cache directory are gathered. Subdirectories are not
            // searched.
            collectFiles(ls, path);
            for (int i = 0; i < ls.size(); i++) {
                File f = ls.get(i);
                // Only names ending in .download are deleted. Files named by UrlFileNameGenerator
                // (.cmp4) are left in place.
                if(f.getName().endsWith(".download")){
                    Log.i("deleteFile", f.getName());
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收集缓存目录中的文件
     *
     * @param ls 收集结果
     * @param path 缓存目录
     */
    private void collectFiles(ArrayList<File> ls, String path) {
        File parent = new File(path);
        // listFiles returns null when the path is not a readable directory. The loop then throws,
        // and the try block in deleteDownloadedFiles catches it.
        File[] files = parent.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                ls.add(f);
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Requires mediaPlayer, which onPrepared sets. It is called on prepare and on every
        // completion.
        mediaPlayer.start();
        if (voiceOn) {
            mediaPlayer.setVolume(1, 1);
        } else {
            mediaPlayer.setVolume(0, 0);
        }
        // The duration is in milliseconds, and updateTimeText turns it into the minutes and
        // seconds the ticker counts down.
        duration = mediaPlayer.getDuration();
        updateTimeText();
        // Removing before posting ensures only one ticker is pending, even when called again on
        // completion.
        handler.removeCallbacks(timeTicker);
        handler.postDelayed(timeTicker, 1000);

    }

    public void setVoiceVisable(boolean visable) {
        voiceButton.setVisibility(visable ? VISIBLE : GONE);
        // With the button gone, the time text's left margin grows to 20 scaled pixels.
        if (!visable) {
            //重新布局时间文字
            linearParams = (LinearLayout.LayoutParams) timeText.getLayoutParams();
            linearParams.leftMargin = Utils.getRealPixel(20);
            timeText.setLayoutParams(linearParams);
        }
    }

    /**
     * 设置是否需要修正计时
     */
    public void setIsFixTime(boolean b) {
        // Takes effect the next time updateTimeText runs, which is on start, loop or pause.
        fixTime = b;
    }

    public void setIsShowTitle(boolean b) {
        titleBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置完成按钮是否可用
     */
    public void setFinishBtnEnable(boolean b) {
        if (!b) {
            // A disabled finish button is drawn at 70% opacity and ignores clicks.
            finishButton.setAlpha(0.7f);
            finishButton.setEnabled(false);
        } else {
            finishButton.setAlpha(1);
            finishButton.setEnabled(true);
        }
    }

    public void setFinishListener(OnClickListener onClickListener) {
        finishButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置视频文件地址
     *
     * @param path 本地路径或网络地址
     */
    public void setPath(String path) {
        // A path naming an existing local file is played directly. Anything else is treated as a
        // remote address and sent through the proxy.
        File file = new File(path);
        if (file != null && file.exists()) {
            videoPath = path;
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
        } else {
            checkNetworkTip();
            try {
                proxyServer = getProxy();
                // The proxy URL points at a local server, which downloads into cacheDir while
                // serving the stream to the VideoView.
                videoPath = proxyServer.getProxyUrl(path);
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
                // If the proxy cannot be set up, partial downloads are purged and a toast is
                // shown. Nothing is played.
                deleteDownloadedFiles(cacheDir);
                DialogUtils.showToast(getContext(), "读取视频失败", 0);
            }
        }
    }

    /**
     * 检测网络状态给出提示
     */
    private void checkNetworkTip() {
        // The mobile-data toast appears once per process, guarded by the shared AppContext flag.
        // The no-network toast appears on every call.
        if (!Utils.isWifi() && !AppContext.mobileDataTipShown && Utils.hasNetwork(getContext())) {
            AppContext.mobileDataTipShown = true;
            DialogUtils.showToast(getContext(), "您正在使用流量观看视频", 0);
        }
        if (!Utils.hasNetwork(getContext())) {
            DialogUtils.showToast(getContext(), "网络不给力,请稍后再试", 0);
        }
    }

    /**
     * 布局ＬｏａｄｉｎｇＩｃｏｎ的位置
     */
    private void layoutLoadingIcon() {
        // The icon sits at the cover's top-left corner, offset 20 scaled pixels down and right.
        // This makes it follow the resized cover.
        relativeParams = (RelativeLayout.LayoutParams) loadingIcon.getLayoutParams();
        relativeParams.addRule(ALIGN_LEFT, ResourceIds.Id.autoplay_firstframe);
        relativeParams.addRule(ALIGN_TOP, ResourceIds.Id.autoplay_firstframe);
        relativeParams.topMargin = Utils.getRealPixel(20);
        relativeParams.leftMargin = Utils.getRealPixel(20);
        loadingIcon.setLayoutParams(relativeParams);
    }

    /**
     * 显示声音按钮
     */
    private void showVoiceControl() {
        voiceContainer.setVisibility(VISIBLE);
        //布局声音按钮位置
        relativeParams = (RelativeLayout.LayoutParams) voiceContainer.getLayoutParams();
        // The overlay's top is aligned with the cover's top, 10 scaled pixels lower.
        relativeParams.addRule(ALIGN_TOP, ResourceIds.Id.autoplay_firstframe);
        relativeParams.topMargin = Utils.getRealPixel(10);
        voiceContainer.setLayoutParams(relativeParams);
    }

    /**
     * 显示缓冲Loading图标
     */
    private void showLoading() {
        // The guard keeps repeated calls from restarting the spin. hideLoading resets it.
        if (!isLoading) {
            isLoading = true;
            loadingIcon.setVisibility(View.VISIBLE);
            // The icon turns a full circle around its centre every 1000 ms. A repeat count of -1
            // repeats it forever, and the linear interpolator keeps the speed even.
            RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(-1);
            animation.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(animation);
        }
    }

    /**
     * 隐藏缓冲loading图标
     */
    private void hideLoading() {
        isLoading = false;
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
    }

    /**
     * 获取代理服务器（用于缓存，边下边播）
     */
    private HttpProxyCacheServer getProxy() {
        // Each call builds a new server with a cache limit of 1024*1024*1024 bytes (1 GiB),
        // storing files in cacheDir under names from UrlFileNameGenerator.
        return new HttpProxyCacheServer.Builder(context)
                .fileNameGenerator(new UrlFileNameGenerator())
                .maxCacheSize(1024 * 1024 * 1024)
                .cacheDirectory(new File(cacheDir))
                .build();
    }

    /**
     * 修改时间显示
     */
    void updateTimeText() {
        // The duration is rounded to whole seconds and the seconds part is nudged. With 15400 ms,
        // round(15.4)=15, which is above 10, so the display becomes 00:14. With 61000 ms, 61 % 60
        // = 1, which is below 2, so the display becomes 01:02.
        if (fixTime) {
            //获取完整的秒这个单位
            seconds = Math.round(duration * 1f / 1000) % 60;
            if (seconds > 10) {
                seconds--;
            }
            if (seconds < 2) {
                seconds++;
            }
        } else {
            seconds = Math.round(duration * 1f / 1000) % 60;
        }
        // Integer division truncates: 61000 / 60 = 1016, then 1016 / 1000 = 1 minute.
        minutes = duration / 60 / 1000;
        timeText.setText(timeFormat.format(minutes) + ":" + timeFormat.format(seconds));
    }

    @Override
    public void onPause() {
        try {
            // The ticker is stopped and the text is reset to the full length, because onStart
            // restarts the clip from 0.
            handler.removeCallbacks(timeTicker);
            updateTimeText();
            if (videoView != null) {
                videoView.pause();
                if (mediaPlayer != null) {
                    // Muting here leaves voiceOn unchanged, so onStart can restore the user's
                    // choice.
                    mediaPlayer.setVolume(0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        try {
            if (videoView != null) {
                // Resuming always restarts from the beginning, which matches the countdown reset
                // done in onPause.
                videoView.seekTo(0);
                videoView.start();
                handler.removeCallbacks(timeTicker);
                handler.postDelayed(timeTicker, 1000);
                if (mediaPlayer != null) {
                    if (voiceOn) {
                        mediaPlayer.setVolume(1, 1);
                    } else {
                        mediaPlayer.setVolume(0, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    public void onClose() {
        // The proxy is shut down before the view is released, so its server stops along with the
        // page.
        if (proxyServer != null) {
            proxyServer.shutdown();
            proxyServer = null;
        }
        try {
            videoView.pause();
            videoView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageLoader != null) {
            imageLoader.close();
        }

        if (firstFrame != null) {
            firstFrame.setImageBitmap(null);
            firstFrame = null;
        }
        //移除所有消息
        handler.removeCallbacksAndMessages(null);

        super.onClose();
    }

    /**
     * The name is the MD5 of the source URL plus ".cmp4", so the same URL maps to the same cache
     * file across proxy instances.
     */
    class UrlFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String s) {
            String uri = Utils.md5sum(s);
            return uri + ".cmp4";
        }
    }
}

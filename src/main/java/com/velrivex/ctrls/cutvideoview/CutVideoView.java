/*
 * A compound view that previews a video on a SurfaceView, shows a horizontal RecyclerView strip
 * with one slot per second, and uses a VideoSeekBar with two tags to pick a clip range whose
 * initial span is capped at ten seconds. setVideoUrl drives setup: loadVideo reads metadata, sizes
 * the surface, builds the strip and delays preparePlayer until the surface exists; playback then
 * loops the chosen range while a progress bar slides across it. Tag drags and strip scrolls both
 * go through updateCutRange, which turns tag pixels into startSec/endSec, the shared fields read
 * by playback, the animation and startCut. startCut runs VideoCutUtils on a worker thread and
 * posts results back through the handler; the host must forward onStart, onResume and onPause and
 * finally call release.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.resource.R;
import cn.garmevio.utils.VideoCutUtils;
import cn.garmevio.video.NativeUtils;

import com.garnefen.circle.AppConfig;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.ctrls.CircleProgressView;
import com.velrivex.common.friendbytag.CutVideoPage;

import java.io.File;
import java.util.ArrayList;

/**
 *视频裁剪View
 */
public class CutVideoView extends RelativeLayout{
    LinearLayoutManager layoutManager;//水平布局管理器
    RecyclerView recyclerView;
    LinearLayout linearContainer;
    LinearLayout.LayoutParams linearParams;
    RelativeLayout.LayoutParams layoutParams;

    LayoutInflater inflater;

    /**
     * Its movingBar child is the progress indicator that startProgressAnimation slides between the
     * two tags.
     */
    VideoSeekBar seekBar;

    TextView tvChooseDuration;//选择时长

    /**
     * Filled by loadVideo with two more placeholder items than the video has whole seconds, then
     * handed to the adapter.
     */
    ArrayList<FrameItem> frames;

    int frameScrollOffset = 0;//滑动的偏移量

    /**
     * Created without an explicit looper, so it posts to the thread that built the view; startCut
     * uses it to move results off its worker thread.
     */
    Handler handler = new Handler();

    int durationSeconds;//视频时长
    int videoWidth;//视频的宽
    int videoHeight;//视频的高
    int videoRotation;//视频旋转的角度

    /**
     * Video length in milliseconds: the native duration scaled by 1000. Used to clamp the
     * animation and to derive durationSeconds.
     */
    float vTime;

    String videoUrl = "";

    SurfaceView mSurfaceView;
    MediaPlayer mMediaPlayer;

    /**
     * While true, startPlayback only seeks and never starts the player or the animation, so the
     * preview stays paused during a cut.
     */
    boolean clip = false;//True--进行裁剪
    /**
     * Set and cleared by the surface callback; the delayed prepare runnables check it before
     * touching the player.
     */
    boolean surfaceViewCreated = false;//SurfaceView创建好了 True 否则 false
    boolean isActive = true;//当前view是否存活

    /**
     * Pixel width of one second, shared by the strip items and the seek bar; pixelToSecond divides
     * by it.
     */
    int secondwidth;//1s的宽度

    OnCompleteListener completeListener;

    public void setOnCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * 裁剪状态改变的回调
     */
    public interface OnCompAndClipListener {
        //true--开始裁剪 false--裁剪结束
        void onClipStateChanged(boolean clipping);
    }

    /**
     * Makes setupSurface swap and size the surface only once; without it a second call would swap
     * width and height back.
     */
    boolean layoutChanged = false;//true布局改变了

    OnCompAndClipListener onCompAndClipListener;

    public void setOnCompAndClipListener(OnCompAndClipListener onCompAndClipListener) {
        this.onCompAndClipListener = onCompAndClipListener;
    }

    Context mContext;
    public CutVideoView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public CutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public CutVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * The MediaPlayer is created here but gets no display until surfaceCreated hands it the
     * holder.
     */
    private void init(){
        inflater = LayoutInflater.from(mContext);

        linearContainer = (LinearLayout) inflater.inflate(R.layout.cut_video_container, null);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(linearContainer, layoutParams);

        tvChooseDuration = (TextView) linearContainer.findViewById(R.id.tvChooseDuration);
        TextPaint paint = tvChooseDuration.getPaint();
        paint.setFakeBoldText(true);

        //初始化seekbar
        initSeekBar();
        //初始化recyclerView
        initRecyclerView();

        mMediaPlayer = new MediaPlayer();
        mSurfaceView =(SurfaceView) linearContainer.findViewById(R.id.showimage);
    }

    int thumbWidth;
    /**
     * 初始化RecyclerView并进行滚动监听
     */
    private void initRecyclerView(){
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) linearContainer.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // State 0 is the idle state: once the strip stops, the stored tag positions map to new
        // seconds, so the range is recomputed and playback restarts. Any other state hides the bar
        // and pauses.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case 0:
                        updateCutRange(startSecOnBar, endSecOnBar);
                        startPlayback();
                        break;
                    default:
                        hideProgressIndicator();
                        pausePlayback();
                        break;
                }
            }
        });
    }

    /**
     * 初始化 SeekBar
     */
    private void initSeekBar(){
        seekBar = (VideoSeekBar) linearContainer.findViewById(R.id.seekbar);

        // The final tag positions are stored so a later strip scroll can re-map them without
        // another drag.
        seekBar.setOnFinishMoveTagListener(new VideoSeekBar.OnFinishMoveTagListener() {
            @Override
            public void onFinishMoveTag(int leftPositionInSecond, int rightPositionInSecond) {
                startSecOnBar = leftPositionInSecond;
                endSecOnBar = rightPositionInSecond;

                updateCutRange(startSecOnBar, endSecOnBar);
                startPlayback();
            }
        });
        // moveTag 0 means the left tag; the other side is passed as -1 so updateCutRange leaves it
        // alone. Comparing the backup before and after the update seeks only when the mapped
        // second actually changes, e.g. dragging within second 4 causes no seek, crossing into 5
        // seeks to 5000 ms.
        seekBar.setOnMoveTagListener(new VideoSeekBar.OnMoveTagListener() {
            @Override
            public void onMoveTag(int progress, int moveTag) {

                hideProgressIndicator();
                if (mMediaPlayer!=null) {

                    if(moveTag == 0){//移动左游标
                        int startSecp = startSecBackup;
                        updateCutRange(progress, -1);
                        if (startSecp != startSecBackup) {
                            mMediaPlayer.seekTo(startSecBackup*1000);
                            Log.i("moveStart", "moveStart:"+ startSecBackup);
                        }
                    }else {//移动右游标
                        int endSecp = endSecBackup;
                        updateCutRange(-1, progress);
                        if (endSecp != endSecBackup) {
                            mMediaPlayer.seekTo(endSecBackup*1000);
                        }
                    }
                    if(mMediaPlayer.isPlaying()){
                        pausePlayback();
                    }
                }
            }
        });
    }

    /**
     * A fresh list must exist before loadVideo appends placeholders. layoutChanged stays true, so
     * a later URL does not resize the surface.
     */
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
        /* 初始化帧 */
        frames = new ArrayList<>();

        loadVideo();
    }

    /**
     * pausePlayback zeroes the volume, so it is restored before starting. Any exception from the
     * player is printed and ignored.
     */
    private void startPlayback(){
        try {
            if(clip){
                mMediaPlayer.seekTo(startSec*1000);
            }else {//未裁剪
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.start();
                mMediaPlayer.seekTo(startSec*1000);

                startProgressAnimation();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 暂停视频 和 音频
     */
    private void pausePlayback(){
        try {
            // Volume is zeroed too, so audio stays silent until startPlayback raises it again.
            mMediaPlayer.pause();
            mMediaPlayer.setVolume(0, 0);
            hideProgressIndicator();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /*需要播放选中的帧*/
    private void startProgressAnimation(){
        seekBar.movingBar.clearAnimation();
        seekBar.movingBar.setVisibility(View.VISIBLE);

        // Bar moves from tagLeftPx to tagRightPx. The range includes endSec, so it lasts
        // (endSec+1-startSec)*1000 ms unless that runs past the video end, then vTime minus the
        // start. E.g. vTime 7400, startSec 3: endSec 6 gives 4000 ms; endSec 7 would end at 8000 >
        // 7400, giving 4400 ms.
        TranslateAnimation transAnim = new TranslateAnimation(tagLeftPx, tagRightPx, 0, 0);
        //设置时长
        if((endSec+1)*1000 > (int)vTime){
            transAnim.setDuration((int)vTime - startSec*1000);
        }else {
            transAnim.setDuration((endSec+1 - startSec)*1000);
        }
        // Repeats until hideProgressIndicator clears it; each repeat restarts the video too.
        transAnim.setRepeatCount(Animation.INFINITE);
        transAnim.setInterpolator(new LinearInterpolator());

        seekBar.movingBar.startAnimation(transAnim);
        transAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Rewinds the player to startSec on each cycle so video and bar restart together,
                // looping the selected range.
                try {
                    mMediaPlayer.pause();
                    mMediaPlayer.seekTo(startSec*1000);
                    mMediaPlayer.start();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /** 隐藏 移动的bar */
    private void hideProgressIndicator(){
        seekBar.movingBar.clearAnimation();
        seekBar.movingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Screen x positions of the tags, used as the animation endpoints.
     */
    int tagLeftPx = 0;
    int tagRightPx = 0;

    //游标坐标
    int startSecOnBar = 0;
    /**
     * Last tag positions from the seek bar, replayed by the scroll listener after the strip moves.
     */
    int endSecOnBar = 0;
    //截取的起始位置和结束位置 为了播放方便而已
    int startSec = 0;
    /**
     * Default inclusive range 0..9, i.e. ten seconds.
     */
    int endSec = 9;
    /**
     * Copies of startSec/endSec that onMoveTag compares before and after an update to detect a
     * changed second.
     */
    int startSecBackup = 0;
    int endSecBackup = 9;


    /** 拖动后左右标签改变后需要更新下截取的范围 */
    private void updateCutRange(int startPx, int endPx){

        int firstP;//第一个可视的item的位置

        int firstVisibleItemLeft = 0;//第一个可视item的偏移量

        try {
            // The first visible holder's left edge anchors the pixel-to-second mapping. When
            // position 0 is first visible, position 1 is used instead.
            firstP = layoutManager.findFirstVisibleItemPosition();
            if(firstP == 0){//第一个不可见时
                firstP = firstP+1;
            }
            OpusListAdapter.FrameHolder fHolder = (OpusListAdapter.FrameHolder) recyclerView.findViewHolderForPosition(firstP);
            firstVisibleItemLeft = fHolder.itemView.getLeft();

        } catch (Exception e) {
            e.printStackTrace();
            tagLeftPx = startPx+Utils.getRealPixel(20)*2+3;
            tagRightPx = Utils.getScreenW()-Utils.getRealPixel_h(20)*2-endPx-3;
            return;
        }

        // -1 means keep this side. The left tag sits its offset plus two 20-unit margins from the
        // screen's left edge.
        if(startPx != -1){
            tagLeftPx = startPx+Utils.getRealPixel(20)*2;
            startSec = pixelToSecond(tagLeftPx, firstVisibleItemLeft, firstP);
            startSecBackup = startSec;
        }

        if(endPx != -1){
            // The right tag is measured inward from the screen's right edge by its offset, the
            // margins and 3 px.
            tagRightPx = Utils.getScreenW()-Utils.getRealPixel_h(20)*2-endPx-3;
            endSec = pixelToSecond(tagRightPx, firstVisibleItemLeft, firstP);
            endSecBackup = endSec;
        }

        // endSec is inclusive, so start 2 and end 6 show 5s.
        setCurDuration(endSec+1 - startSec);

        Log.i("distanceToPosition", "startS:"+startSec);
        Log.i("distanceToPosition", "endS:"+endSec );
    }

    /**
     * The label shows at most 10s; the values 10 and 2 get the theme color, or a fixed fallback
     * when none is set, and all others are gray.
     */
    private void setCurDuration(int cur){
        if(cur > 10){
            cur = 10;
        }
        if(cur == 10 || cur == 2){
            if(AppConfig.themeColor != 0){
                tvChooseDuration.setTextColor(AppConfig.themeColor);
            }else {
                tvChooseDuration.setTextColor(0xff96a8d0);
            }
        }else {
            tvChooseDuration.setTextColor(0xff666666);
        }
        tvChooseDuration.setText(cur+"s");

    }

    /**
     *
     * @param pixel 像素值
     * @param firstVisibleItemLeft 可视item的偏移量
     * @param firstP 可视item的位置
     * @return 像素值对应的秒数
     */
    private int pixelToSecond(int pixel, int firstVisibleItemLeft, int firstP){

        // Half the gap between screen width and strip width, treating the strip as centered.
        int dealPx = (Utils.getScreenW()-recyclerView.getWidth())/2;
        // Integer division truncates. Example: dealPx 0, secondwidth 80, firstP 3, item left -30,
        // pixel 250: (250-0+30)/80 = 3, plus 3 minus 1 gives second 5.
        return (pixel -dealPx- firstVisibleItemLeft)/secondwidth +firstP -1;
    }

    /**
     * Milliseconds per strip item; loadVideo fixes it at 1000 to match one item per second.
     */
    int frameStepMs;//步长 每一个步进的时间

    /** 读取视频文件 */
    private void loadVideo(){
        // Released in the finally block even when any step below fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            thumbWidth = Utils.getRealPixel_h(76);
            retriever.setDataSource(videoUrl);

            vTime = NativeUtils.getDurationFromFile(videoUrl)*1000;
            Log.i("time", "vTime:"+vTime);
            //視頻的寬高
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Range restarts at 0..9, then is cut to the video length: vTime 7400 rounds to 7 s,
            // so endSec becomes 6 and the label shows 7s.
            startSec = 0;
            endSec = 9;
            int videoDuration = Math.round(vTime/1000);//视频的时长
            durationSeconds = videoDuration;
            if(videoDuration-1<endSec){
                endSec = videoDuration-1;
            }
            setCurDuration(endSec+1 - startSec);

            setupSurface();

            //延迟一会儿再准备播放器
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(surfaceViewCreated){
                        preparePlayer();
                    }
                }
            }, 100);

            // Width left after fixed margins is split into ten seconds; e.g. margins of 240 px on
            // a 1080 px screen give 84 px per second.
            secondwidth = (Utils.getScreenW()-Utils.getRealPixel(200)-Utils.getRealPixel(40))/10;
            // The seek bar span covers the whole video when it is ten seconds or shorter, else ten
            // seconds.
            int maxRange = videoDuration<=10?videoDuration:10;
            seekBar.resetPositions(maxRange*secondwidth);//重置
            seekBar.setThumbWid(secondwidth);

            frameStepMs = 1000;
            for(int i=0; i<videoDuration+2; i++){
                FrameItem frame = new FrameItem();
                frame.thumbnail = null;
                frames.add(frame);
            }

            adapter = new OpusListAdapter(mContext, frames, frameStepMs, secondwidth, thumbWidth, videoUrl, videoRotation);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            try{
                retriever.release();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 设置初始化 自定义SurfaceView */
    private void setupSurface(){
        // The callback sets surfaceViewCreated and attaches the player's display.
        mSurfaceHolder = mSurfaceView.getHolder();
        //添加surface回调
        mSurfaceHolder.addCallback(callback);

        if(!layoutChanged){
            // A 90 or 270 degree rotation is displayed sideways, so width and height are swapped
            // before fitting.
            if(videoRotation == 90 || videoRotation == 270){
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }

            android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            p.addRule(CENTER_IN_PARENT);

            int containerHeight = getVideoLayoutHeight();
            float actualHeight = videoHeight;
            float actualWidth = videoWidth;

            // videoRatio is the width the video would take at full container height. Example,
            // container 1200, screen 1080: 1920x1080 gives 2133 > 1080, so width 1080 and height
            // 607; 1080x1920 gives 675, so height 1200 and width 675.
            float videoRatio = actualWidth * containerHeight / actualHeight;
            if(videoRatio <= Utils.getScreenW()){ // 高度铺满
                p.height = containerHeight;
                p.width = (int)(containerHeight * actualWidth / actualHeight);
            }
            else{ // 宽度铺满
                p.height = (int)(Utils.getScreenW() * actualHeight / actualWidth);
                p.width = Utils.getScreenW();
            }

            mSurfaceView.setLayoutParams(p);

            layoutChanged = true;
        }
    }

    /** 获取播放器view的高度 */
    private int getVideoLayoutHeight()
    {
        // Screen height minus title bar, navigation bar, status bar, the picker bar below and a
        // margin.
        int height = Utils.getScreenH() ;//总高度
        height -= (int)getResources().getDimension(R.dimen.custom_titlebar_height);//减去标题栏的高度
        height -= Utils.getVirtualBarHeigh(getContext());//减去导航条 要么是虚拟按键 要么是nothing
        height -= Utils.getStatusBarHeight(getContext());//减去statubar的高度

        height -= Utils.getRealPixel(160);//选择器底部栏的高度

        height -= Utils.getRealPixel(60);//留白一些空间

        return height;
    }

    SurfaceHolder mSurfaceHolder;

    /** 设置 Prepare MediaPlayer */
    private void preparePlayer(){
        // reset clears any earlier state so this can run again after onResume; onPrepared starts
        // playback, which still honours clip.
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse(videoUrl));
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startPlayback();
            }
        });
    }

    /**
     * A destroyed surface leaves the player stopped, so it must be prepared again through
     * preparePlayer before playing.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("wwee", "surfaceDestroyed");

            surfaceViewCreated = false;
            try {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("wwee", "surfaceCreated");

            surfaceViewCreated = true;
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

    };

    OpusListAdapter adapter;

    /** 开启裁剪 */
    public void startCut(){
        // clip is set first so any startPlayback fired meanwhile, e.g. from a scroll, only seeks.
        clip = true;
        CutVideoPage.isCancelDecodeFrame = true;

        seekBar.movingBar.clearAnimation();
        pausePlayback();

        showLoadingPopup();

        if(onCompAndClipListener != null){//开始进行裁剪
            onCompAndClipListener.onClipStateChanged(true);
        }

        // Cutting runs off the UI thread; every callback below posts back through handler before
        // touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeUtils.endDecodeFrameBySeekTime();
                final long classTime = System.currentTimeMillis();

                boolean bCompress = true;
                try{
                    File file = new File(videoUrl);
                    // Files under the threshold pass -1 instead of a size limit, so they are not
                    // compressed.
                    if(file.length()<5242880L){//小于5M
                        bCompress = false;
                    }
                }catch (Exception e){e.printStackTrace();}

                // End is endSec+1 for spans under ten seconds and endSec otherwise. Example: 0..9
                // passes 10; 2..12 has span 10 and passes 12.
                VideoCutUtils.cutVideo(videoUrl, 1136, bCompress?5242880:-1, startSec, endSec-startSec>=10 ?endSec:endSec+1, new VideoCutUtils.OnCutResultListener() {
                    @Override
                    public void onSuccess(final String savePath) {
                        Log.i("cuttime", "time:"+(System.currentTimeMillis()-classTime));
                        // After 500 ms the popup closes and the listener gets the path plus its
                        // file URI. clip stays true until cancelCut.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String uri = Uri.fromFile(new File(savePath)).toString();
                                if(loadingPopup != null){
                                    loadingPopup.dismiss();
                                }
                                if(completeListener != null){
                                    completeListener.onComplete(savePath, uri);
                                }
                            }
                        },500);
                    }

                    @Override
                    public void onProgress(final int now, final int total) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setProgress(now, total);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // Failure undoes startCut's state: popup gone, clip false, listener told,
                        // then playback resumes.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingPopup != null){
                                    loadingPopup.dismiss();
                                }
                                clip = false;
                                if(onCompAndClipListener != null){
                                    onCompAndClipListener.onClipStateChanged(false);
                                }
                                DialogUtils.showToast(getContext(),"\u88c1\u526a\u5931\u8d25", 0);
                                startPlayback();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Reverses startCut's flags and redraws the strip.
     */
    public void cancelCut(){
        clip = false;
        CutVideoPage.isCancelDecodeFrame = false;

        if(onCompAndClipListener != null){//裁剪结束
            onCompAndClipListener.onClipStateChanged(false);
        }
        adapter.notifyDataSetChanged();
    }

    RelativeLayout loadingBox;
    PopupWindow loadingPopup;
    CircleProgressView progressView;
    /** 生成视频时的进度条 */
    private void showLoadingPopup(){
        // Full-screen translucent overlay with a centered box holding the circular progress that
        // onProgress updates.
        RelativeLayout rootLayout = new RelativeLayout(mContext);
        rootLayout.setBackgroundColor(0x4d000000);

        loadingBox = new RelativeLayout(mContext);
        loadingBox.setBackgroundResource(R.drawable.loading_white_bgk);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        rootLayout.addView(loadingBox, layoutParams);

        progressView = new CircleProgressView(mContext);
        progressView.setArcBackgroudColor(0x18000000);
        progressView.setStrokeWidth(Utils.getRealPixel(3));
        progressView.setArcColor(0xff809fd8);
        if(AppConfig.themeColor != 0){
            progressView.setArcColor(AppConfig.themeColor);
        }
        progressView.setRadius(Utils.getRealPixel(40));
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel_h(126), Utils.getRealPixel_h(126));
        layoutParams.addRule(CENTER_IN_PARENT);
        loadingBox.addView(progressView, layoutParams);

        // Not focusable and not closed by outside touches, so it stays up until a result dismisses
        // it.
        loadingPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingPopup.setContentView(rootLayout);
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setBackgroundDrawable(new BitmapDrawable());

        loadingPopup.setAnimationStyle(R.style.popwin_alpha_anim_style);
        loadingPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    /**
     * Re-registers the surface callback after the surface was lost; the one-time sizing is
     * skipped.
     */
    public void onStart() {
        if(!surfaceViewCreated){
            Log.i("wwee", "OnStart");
            setupSurface();
        }
    }

    /**
     * Prepares the player again after 100 ms if the surface exists, e.g. after surfaceDestroyed
     * stopped it.
     */
    public void onResume() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(surfaceViewCreated){
                    Log.i("wwee", "onResume");
                    preparePlayer();
                }
            }
        }, 100);
    }

    public void onPause() {
        pausePlayback();
    }

    /** 资源回收 */
    public void release(){
        // stop has its own catch so release still runs when the player is in a state stop rejects;
        // the player is null afterwards.
        isActive = false;
        NativeUtils.endDecodeFrameBySeekTime();
        try {

            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        catch (Exception e) {
            mMediaPlayer = null;
            e.printStackTrace();
        }

        if(adapter != null){
            adapter.releaseFrames();
        }

        // The popup reference is cleared only when it was showing.
        if(loadingPopup != null){
            if(loadingPopup.isShowing()){
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
        // Drops queued runnables such as the delayed prepare and pending cut results so none reach
        // the listeners.
        handler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    /**
     * vFile is the saved path; vFileUrl is the same file as a URI string.
     */
    public interface OnCompleteListener{
        public void onComplete(String vFile, String vFileUrl);
    }
}

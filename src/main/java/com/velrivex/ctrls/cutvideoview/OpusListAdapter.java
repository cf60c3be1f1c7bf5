/*
 * Feeds a horizontal RecyclerView of fixed-width thumbnail cells framed by two spacer cells.
 * Binding a real cell that has no bitmap starts a background thread. That thread pulls a frame
 * with MediaMetadataRetriever, rotates it and posts it to the main thread, where it is stored in
 * the shared FrameItem and the cell is rebound. releaseFrames sets released so that results
 * arriving later are dropped, then recycles the stored bitmaps.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

/**
 * 剪视频的时间条：每格宽 itemWidth，是视频第 (position-1)*frameStepMs 毫秒的一帧缩略图
 * （首尾各一格空白，宽到游标处：第 0 秒从左游标起）。缩略图在后台线程取出后缓存在 FrameItem 里。
 */
public class OpusListAdapter extends RecyclerView.Adapter<OpusListAdapter.FrameHolder> {

    public static class FrameHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public FrameHolder(ImageView v) {
            super(v);
            image = v;
        }
    }

    private final Context context;
    private final ArrayList<FrameItem> frames;
    /**
     * Milliseconds of video between consecutive real cells.
     */
    private final int frameStepMs;
    private final int itemWidth;
    private final int thumbHeight;
    private final String videoUrl;
    /**
     * Degrees applied to each extracted frame; 0 skips the extra rotated bitmap.
     */
    private final int rotation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    public OpusListAdapter(Context context, ArrayList<FrameItem> frames, int frameStepMs, int itemWidth, int thumbHeight, String videoUrl, int rotation) {
        this.context = context;
        this.frames = frames;
        this.frameStepMs = frameStepMs;
        this.itemWidth = itemWidth;
        this.thumbHeight = thumbHeight;
        this.videoUrl = videoUrl;
        this.rotation = rotation;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, thumbHeight));
        return new FrameHolder(iv);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, final int position) {
        // Spacer cells take half the screen width left beside the real cells: screen 1080,
        // itemWidth 60 and 20 real cells give (1080 - 10*60)/2 = 240, while 5 real cells give
        // (1080 - 300)/2 = 390.
        final FrameItem item = frames.get(position);
        // 游标间是 min(时长,10) 秒，居中（见 VideoSeekBar.resetPositions）
        holder.itemView.getLayoutParams().width = position == 0 || position == frames.size() - 1 ? (Utils.getScreenW() - Math.min(frames.size() - 2, 10) * itemWidth) / 2 : itemWidth;
        // Setting even a null bitmap clears whatever a reused holder still shows.
        holder.image.setImageBitmap(item.thumbnail);
        if (item.thumbnail == null && position > 0 && position < frames.size() - 1) {
            // The long cast keeps large positions from overflowing int; position 3 with a step of
            // 1000 asks for 2000 ms.
            loadThumbnail(item, (long) (position - 1) * frameStepMs, position);
        }
    }

    private void loadThumbnail(final FrameItem item, final long timeMs, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bmp = null;
                try {
                    retriever.setDataSource(videoUrl);
                    // getFrameAtTime takes microseconds, hence the factor 1000; CLOSEST_SYNC
                    // returns the nearest key frame, which may not fall exactly at timeMs.
                    bmp = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bmp != null && rotation != 0) {
                        Matrix m = new Matrix();
                        m.postRotate(rotation);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    }
                } catch (Exception e) {
                    // Any failure yields no bitmap, so the cell stays blank and is tried again on
                    // its next bind.
                    bmp = null;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so this check and releaseFrames never
                        // interleave.
                        if (!released && result != null) {
                            item.thumbnail = result;
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    /** 释放已取出的缩略图 */
    public void releaseFrames() {
        // Set first so that pending posts stop storing bitmaps into frames being cleared.
        released = true;
        for (FrameItem f : frames) {
            if (f.thumbnail != null) {
                f.thumbnail.recycle();
                f.thumbnail = null;
            }
        }
    }
}

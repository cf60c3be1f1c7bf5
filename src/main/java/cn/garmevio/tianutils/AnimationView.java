/*
 * Plays a list of frames as a bitmap slideshow in a custom View. start decodes the first frame on
 * the calling thread and draws it; each later frame is queued in FrameLoader, which decodes it on
 * a background HandlerThread and hands it back on the constructing thread only once both the
 * decode has finished and the previous frame's duration has elapsed. The DecodeListener built in
 * init then swaps the shown bitmap, recycles the old one and schedules the next frame, so frames
 * advance in a chain of enqueue and onDecoded calls. Frames marked waitClick break that chain
 * until the view is clicked, and a null frame at the end leads to onFinish.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class AnimationView extends View {
    /**
     * onClick2 fires on every click while playing; onFinish fires when the frame list runs out,
     * when a waiting last frame is clicked, or when start finds no frames.
     */
    public interface Callback {
        void onClick2();
        void onFinish();
    }

    public static class Frame {
        /**
         * Shared by all frames; each constructor increments it before assigning, so the first
         * frame built gets serial 2.
         */
        protected static int idCounter = 1;

        /**
         * A file path String, an Integer passed to BitmapLoader, or a Bitmap; any other type
         * decodes to null.
         */
        public Object source;
        public long duration;
        /**
         * When true, playback stays on this frame until the view is clicked, and its duration is
         * not used to advance.
         */
        public boolean waitClick = false;

        protected int serial;

        public Frame() {
            this.serial = ++idCounter;
        }

        public Frame(Object source, long duration, boolean waitClick) {
            this.serial = ++idCounter;
            this.source = source;
            this.duration = duration;
            this.waitClick = waitClick;
        }
    }

    /**
     * Full-size decoding is chosen by playLoop and scaled decoding by playOnce, through the flag
     * each caller passes.
     */
    protected static Bitmap decodeBitmap(Context context, Object source, boolean fullSize) {
        return fullSize ? decodeOriginal(context, source) : decodeScaled(context, source);
    }

    /**
     * String and Integer sources are decoded at full size. A Bitmap source is handed back as a
     * copy, because the view recycles currentBitmap when the next frame arrives, and the source
     * is shown again on the next loop pass.
     */
    protected static Bitmap decodeOriginal(Context context, Object source) {
        if (!(source instanceof String) && !(source instanceof Integer)) {
            return source instanceof Bitmap ? ((Bitmap)source).copy(Bitmap.Config.ARGB_8888, false) : null;
        }
        return BitmapLoader.loadBitmap(context, source, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
    }

    /**
     * File paths are resized by half the display density: density 3.0 gives zoom 1.5, so a 100x60
     * file becomes 150x90, with each side clamped to at least 1 pixel.
     */
    protected static Bitmap decodeScaled(Context context, Object source) {
        if (source instanceof String) {
            float zoom = DimenUtils.density / 2.0f;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only pass reads the file's size without allocating pixels; a missing or
            // unreadable file leaves the size below 1 and yields null.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile((String)source, opts);
            if (opts.outWidth < 1 || opts.outHeight < 1) {
                return null;
            }
            float bw = opts.outWidth * zoom;
            if (bw < 1.0f) bw = 1.0f;
            float bh = opts.outHeight * zoom;
            if (bh < 1.0f) bh = 1.0f;
            Bitmap temp = BitmapLoader.loadBitmap(context, source, 0, -1.0f, (int)bw, (int)bh, Bitmap.Config.ARGB_8888);
            if (temp != null) {
                // The loaded bitmap is rescaled to exactly the computed size and the intermediate
                // one is recycled, so only the result stays allocated.
                Bitmap result = ImageUtils.scaleBitmap(temp, (int)bw, (int)bh, 2, 0, Bitmap.Config.ARGB_8888);
                temp.recycle();
                return result;
            }
            return null;
        }

        if (source instanceof Integer) {
            return BitmapLoader.loadBitmap(context, source, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
        }

        // Bitmaps are copied so the view can recycle what it shows without destroying the caller's
        // source.
        return source instanceof Bitmap ? ((Bitmap)source).copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    /**
     * Gravity flags read by onDraw to place the bitmap and optionally scale it.
     */
    public int gravity;

    /**
     * Set by playOnce (false) or playLoop (true) and mirrored into the loader's flag.
     */
    protected boolean fullSize;
    protected FrameLoader loader;
    /**
     * When set, showNext wraps from the last frame back to the first, so the loader never delivers
     * the end marker.
     */
    protected boolean loop;
    protected ArrayList<? extends Frame> frames;
    /**
     * Position of the frame most recently requested from the loader, which may be ahead of the
     * frame currently shown.
     */
    protected int index;
    protected Callback callback;
    /**
     * playing gates click handling; running decides whether decoded frames are shown or discarded.
     */
    protected boolean playing;
    protected boolean running;
    public Bitmap currentBitmap;
    public Frame currentFrame;

    public AnimationView(Context context) {
        super(context);
        init();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Prepares scaled-size playback but does not start it; start must be called afterwards, and
     * wrapping is still decided by setLoop.
     */
    public void playOnce(ArrayList<? extends Frame> data, Callback callback) {
        frames = data;
        fullSize = false;
        this.callback = callback;
        if (loader != null) {
            loader.loop = false;
        }
    }

    /**
     * Same as playOnce but with full-size decoding; the loop flag is left to setLoop.
     */
    public void playLoop(ArrayList<? extends Frame> data, Callback callback) {
        frames = data;
        fullSize = true;
        this.callback = callback;
        if (loader != null) {
            loader.loop = true;
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * The first frame is decoded synchronously on the calling thread, and later frames come from
     * the loader; a null or empty list reports onFinish at once.
     */
    public void start() {
        playing = true;
        running = true;
        index = 0;
        if (frames != null && index < frames.size()) {
            currentFrame = frames.get(index);
            currentBitmap = decodeBitmap(getContext(), currentFrame.source, fullSize);
            invalidate();
            if (!currentFrame.waitClick) {
                showNext(currentFrame.duration);
            }
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Advances index and queues the next frame with the given delay; past the end without loop it
     * queues a null frame, which the listener turns into onFinish after that delay.
     */
    protected void showNext(long delay) {
        ++index;

        if (loop && index >= frames.size()) { // loop to the beginning
            index = 0;
        }

        if (frames != null && index < frames.size()) {
            loader.enqueue(frames.get(index), delay);
        } else { // Done, no more frame
            loader.enqueue(null, delay);
        }
    }

    /**
     * Stops the worker thread and drops queued frames; clearing running makes onDecoded recycle
     * any bitmap it receives instead of showing it.
     */
    public void release() {
        playing = false;
        running = false;
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    Matrix matrix = new Matrix();
    /**
     * Each axis is placed on its own first; FILL on one axis then gives the other axis the same
     * scale and re-places it using the scaled size, keeping the aspect ratio. With both FILL flags
     * the axes stretch independently, and with neither the bitmap is drawn unscaled.
     */
    @Override protected void onDraw(Canvas canvas) {
        if (currentBitmap == null || currentBitmap.isRecycled()) return;

        int offsetX = 0, offsetY = 0;
        float scaleX = 1.0f, scaleY = 1.0f;

        // Offsets here use the unscaled bitmap size and go negative when the bitmap is larger than
        // the view.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.LEFT:
             offsetX = 0;
            break;
        case Gravity.CENTER_HORIZONTAL:
             offsetX = (getWidth() - currentBitmap.getWidth()) / 2;
            break;
        case Gravity.RIGHT:
             offsetX = getWidth() - currentBitmap.getWidth();
            break;
        case Gravity.FILL_HORIZONTAL:
            int bw = currentBitmap.getWidth();
            if (bw > 0)  {
                scaleX = getWidth() / (float)bw;
                offsetX = 0;
            }
            break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
             offsetY = 0;
            break;
        case Gravity.CENTER_VERTICAL:
             offsetY = (getHeight() - currentBitmap.getHeight()) / 2;
            break;
        case Gravity.BOTTOM:
             offsetY = getHeight() - currentBitmap.getHeight();
            break;
        case Gravity.FILL_VERTICAL:
            int bh = currentBitmap.getHeight();
            if (bh > 0)  {
                scaleY = getHeight() / (float)bh;
                offsetY = 0;
            }
            break;
        }

        // Example: a 400x300 view and a 200x100 bitmap with FILL_VERTICAL and CENTER_HORIZONTAL
        // give scaleY 3, so scaleX becomes 3 and offsetX = (400 - 600) / 2 = -100.
        if(scaleX == 1 && scaleY != 1) {
            scaleX = scaleY;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                offsetX = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                offsetX = (getWidth() - (int)(currentBitmap.getWidth() * scaleY)) / 2;

                break;
            case Gravity.RIGHT:
                offsetX = getWidth() - (int)(currentBitmap.getWidth() * scaleY);

                break;
            }
        }else if(scaleX != 1 && scaleY == 1){
            scaleY = scaleX;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                offsetY = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                offsetY = (getHeight() - (int)(currentBitmap.getHeight() * scaleY)) / 2;

                break;
            case Gravity.BOTTOM:
                offsetY = getHeight() - (int)(currentBitmap.getHeight() * scaleY);
                break;
            }
        }

        // Scale is applied before translation, so the offsets are in view pixels.
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(currentBitmap, matrix, null);
    }

    protected void init() {
        // Clicks do nothing unless playing; otherwise onClick2 always fires, and a frame that
        // waits for a click is advanced.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View arg0) {
                if (!playing) return;

                if (callback != null) {
                    callback.onClick2();
                }

                if (currentFrame != null && currentFrame.waitClick) {
                    // Looks one past index without wrapping, so clicking a waiting last frame ends
                    // playback even when loop is set.
                    int nextIndex = index + 1;
                    if (frames != null && nextIndex < frames.size()) {
                        currentFrame = frames.get(nextIndex);
                        // currentFrame is set before the decode, so a second click before the
                        // bitmap arrives checks the new frame's waitClick; the 1 ms delay lets the
                        // loader deliver as soon as decoding ends.
                        showNext(1);
                    } else {
                        playing = false;
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }
            }
        });

        // The loader's flag is taken from fullSize as it is now, false; playOnce and playLoop
        // update it later.
        loader = new FrameLoader(getContext(), fullSize, new DecodeListener() {
            @Override public void onDecoded(Frame frame, Bitmap bitmap) {
                if (running) {
                    // The old bitmap is recycled before the new one is installed; a null frame
                    // means the list has ended.
                    if (currentBitmap != null) {
                        currentBitmap.recycle();
                        currentBitmap = null;
                    }

                    if (frame != null) {
                        currentFrame = frame;
                        currentBitmap = bitmap;
                        invalidate();
                        if (!currentFrame.waitClick) {
                            showNext(currentFrame.duration);
                        }
                    } else {
                        if(callback != null) callback.onFinish();
                    }
                } else {
                    // Once running is false nothing will draw this bitmap, so it is recycled here.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    protected interface DecodeListener {
        void onDecoded(Frame frame, Bitmap bitmap);
    }

    /**
     * One queued request: the frame, the delay before it may be shown, and the bitmap the worker
     * fills in.
     */
    protected static class PendingFrame {
        public Frame frame;
        public Bitmap bitmap;
        public long delay;

        public PendingFrame(Frame frame, long delay) {
            this.frame = frame;
            this.delay = delay;
        }
    }

    /**
     * Delivers frames one at a time. Each frame needs two events, the delay timer and the worker's
     * decode, and is handed to the listener when the second of them arrives.
     */
    protected static class FrameLoader {
        protected Context context;
        // passed to decodeBitmap as its full-size flag
        protected boolean loop;
        protected DecodeListener listener;
        protected HandlerThread thread;
        protected Handler workHandler, mainHandler;
        protected boolean active;

        protected PendingFrame current;
        /**
         * Count of outstanding events for current; 0 means the loader is idle and may dispatch the
         * next queued frame.
         */
        protected int pending = 0;
        protected ArrayList<PendingFrame> queue = new ArrayList<PendingFrame>();

        public FrameLoader(Context context, boolean loop, DecodeListener listener) {
            this.context = context;
            this.loop = loop;
            this.listener = listener;

            thread = new HandlerThread("my_anim_thread");
            thread.start();

            // Runs on the background thread and forwards every non-null request to mainHandler,
            // decoding first only when the frame is not null, so the end marker still completes
            // its cycle.
            workHandler = new Handler(thread.getLooper()) {
                @Override public void handleMessage(Message msg)  {
                    if (msg.obj != null) {
                        Message result = mainHandler.obtainMessage();
                        result.obj = msg.obj;
                        if (msg.obj instanceof PendingFrame) {
                            if (((PendingFrame)msg.obj).frame != null) {
                                ((PendingFrame)msg.obj).bitmap = decodeBitmap(FrameLoader.this.context, ((PendingFrame)msg.obj).frame.source, FrameLoader.this.loop);
                            }
                        }
                        mainHandler.sendMessage(result);
                    }
                }
            };

            // Bound to the looper of the thread that builds the loader, so onDecoded runs on that
            // thread.
            mainHandler = new Handler() {
                @Override public void handleMessage(Message msg)  {
                    if (msg.obj != null)  {
                        --pending;
                        onFrameReady();
                    }
                }
            };

            active = true;
        }

        public void enqueue(Frame f, long delay) {
            queue.add(new PendingFrame(f, delay));
            dispatchNext();
        }

        protected void dispatchNext() {
            if (active && pending == 0 && queue.size() > 0) {
                // Example: with a 500 ms delay and an 80 ms decode, the decode drops pending to 1
                // at 80 ms and the timer drops it to 0 at 500 ms, when the frame is shown; a 700
                // ms decode would show it at 700 ms.
                pending = 2; // delay for frame.duration, wait for decode
                current = queue.remove(0);

                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        --pending;
                        onFrameReady();
                    }
                }, current.delay);

                Message msg = workHandler.obtainMessage();
                msg.obj = current;
                workHandler.sendMessage(msg);
            }
        }

        /**
         * Called after each of the two events; only the call that brings pending to 0 delivers
         * current and starts the next queued frame.
         */
        protected void onFrameReady() {
            if (pending > 0) {
                return;
            }

            PendingFrame p = current;
            current = null;
            pending = 0;

            if (p != null) {
                listener.onDecoded(p.frame, p.bitmap);
            }

            dispatchNext();
        }

        /**
         * Quitting the thread stops further decodes, active false stops dispatchNext from starting
         * new work, and clearing current makes any late timer or result deliver nothing.
         */
        public void release() {
            if (thread != null) {
                thread.quit();
                thread = null;
            }
            current = null;
            active = false;
            queue.clear();
        }
    }
}

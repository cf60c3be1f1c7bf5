/*
 * A zoomable image cropper view: a bitmap is laid out in a clip box centered in the view, the user
 * drags and pinches it, and the resulting offset and zoom are rendered into a new bitmap on
 * request. setImageBitmap, setMode, setRequestSize and onMeasure all rebuild the Shape through
 * updateShape, which derives the box size and a base scale from view size, bitmap size and mode.
 * onTouchEvent changes only the ClipParams and the panning box. onDraw and getAbsoluteProfileBmp
 * build the same three-step matrix: center the bitmap on the box, scale it about the box center,
 * then shift it by the user offset.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OpusClipView extends View {

    /**
     * In MODE_CLIP the box has the reqWidth:reqHeight aspect, the bitmap covers it and drawing is
     * clipped to it. In MODE_FILL the box matches the bitmap's aspect and the bitmap fits inside
     * it on a white background.
     */
    public static final int MODE_CLIP = 0;
    public static final int MODE_FILL = 1;


    /**
     * Bounds for the user zoom in ClipParams.scale, applied during a pinch. A minimum of 1 keeps
     * the bitmap at least at its base fit or cover size.
     */
    private float maxScale = 10.0f;
    private float minScale = 1.0f;
    /**
     * Current user offset in view pixels, zoom and mode. mOrgClipParams is the baseline that
     * isChanged compares against, and only setClipParams sets it.
     */
    private ClipParams mClipParams;
    private ClipParams mOrgClipParams;
    private Shape mOrgBmpShape;
    private PorterDuffXfermode src_in_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode dst_out_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private PorterDuffXfermode dst_over_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private PathEffect pathEffect = new DashPathEffect(new float[]{10, 10}, 1);
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();

    /**
     * Set on ACTION_DOWN and cleared on any pointer up. Single-finger moves pan only while it is
     * set, so after a pinch the remaining finger does not pan until a new touch begins.
     */
    boolean isObbEvent = false;
    /**
     * Last single-pointer position. Each move adds the difference to the offset and then replaces
     * it, so panning is incremental.
     */
    float downX;
    float downY;


    /**
     * Positions of the first two pointers when the second one went down, and their midpoint.
     * getScale measures against this initial spacing.
     */
    float point1X;
    float point1Y;
    float point2X;
    float point2Y;
    float centerX;
    float centerY;

    private int viewWidth;
    private int viewHeight;

    /**
     * orgClipWidth and orgClipHeight are the box from updateShape. clipWidth and clipHeight are
     * the box used to clamp panning; in MODE_FILL it grows with zoom, up to the view size.
     */
    private int orgClipWidth, orgClipHeight;
    private int clipWidth, clipHeight;
    /**
     * Offset and zoom captured at pinch start, so each move computes from this snapshot instead of
     * adding up changes.
     */
    private int mLastMainX, mLastMainY;
    private float mLastScaleForAll;

    private Bitmap mOrgBmp;

    //触屏框高宽比
    private int reqWidth = 1;
    private int reqHeight = 1;

    public OpusClipView(Context context) {
        super(context);
        initailize();
    }

    public OpusClipView(Context context, int reqWidth, int reqHeight) {
        super(context);
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        initailize();
    }

    public OpusClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initailize();
    }

    public OpusClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initailize();
    }

    private void initailize() {
        mOrgClipParams = new ClipParams();
        mClipParams = new ClipParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Fill mode first paints the whole view white. Clip mode instead limits drawing to the
        // centered clip box, so any part of the bitmap outside it is hidden.
        if (mClipParams.mode == MODE_FILL) {
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_OVER);
        } else {
            canvas.clipRect((viewWidth - orgClipWidth) / 2f, (viewHeight - orgClipHeight) / 2f,
                    (viewWidth - orgClipWidth) / 2f + orgClipWidth, (viewHeight - orgClipHeight) / 2f + orgClipHeight);
        }

        if (mOrgBmpShape != null && mOrgBmpShape.bmp != null && !mOrgBmpShape.bmp.isRecycled()) {
            // Example: view 1080 wide, box 1080x540, bitmap 2000x1000, base scale 0.54.
            // Translating by (-460,-230) centers the bitmap on the box, and scaling by 0.54 about
            // (540,270) shrinks it to exactly fill the box. The last translate moves the box to
            // the view center plus the drag offset.
            mMatrix.reset();
            mMatrix.postTranslate(mOrgBmpShape.mX, mOrgBmpShape.mY);
            mMatrix.postScale(mClipParams.scale * mOrgBmpShape.scale,
                    mClipParams.scale * mOrgBmpShape.scale, (orgClipWidth / 2), (orgClipHeight / 2));
            mMatrix.postTranslate((viewWidth - orgClipWidth) / 2f + mClipParams.x, (viewHeight - orgClipHeight) / 2f + mClipParams.y);
            mPaint.reset();
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);
            canvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);
        }
        canvas.restore();
    }


    /**
     * A null bitmap is ignored. Otherwise the layout is rebuilt and the user offset and zoom are
     * reset.
     */
    public void setImageBitmap(Bitmap srcPath) {
        if (srcPath != null) {
            mOrgBmp = srcPath;
            updateShape();
            resetClipParams();
            invalidate();
        }
    }

    public void setMode(int mode) {
        mClipParams.mode = mode;
        updateShape();
        resetClipParams();
        invalidate();
    }

    public void setRequestSize(int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        updateShape();
        resetClipParams();
        invalidate();
    }

    /**
     * Resets only the offset and zoom. The mode is kept and mOrgClipParams is left as it is.
     */
    private void resetClipParams() {
        mClipParams.scale = 1;
        mClipParams.x = 0;
        mClipParams.y = 0;
    }

    private void updateShape() {
        // Does nothing until a usable bitmap is set. Before the first measure, viewWidth and
        // viewHeight are 0, so onMeasure runs this again with the real size.
        if (mOrgBmp != null && !mOrgBmp.isRecycled()) {
            if (mClipParams.mode == MODE_FILL) {
                mOrgBmpShape = new Shape();
                mOrgBmpShape.bmp = mOrgBmp;
                mOrgBmpShape.width = mOrgBmpShape.bmp.getWidth();
                mOrgBmpShape.height = mOrgBmpShape.bmp.getHeight();
                mOrgBmpShape.centerX = mOrgBmpShape.width / 2;
                mOrgBmpShape.centerY = mOrgBmpShape.height / 2;

                // Cross-multiplying in long compares the bitmap and view aspect ratios without int
                // overflow. A relatively wider bitmap gets the full view width, otherwise the full
                // height. Example: a 2000x1000 bitmap in a 1080x1920 view gives a 1080x540 box.
                if (1L * mOrgBmpShape.width * viewHeight > 1L * mOrgBmpShape.height * viewWidth) {
                    orgClipWidth = viewWidth;
                    orgClipHeight = (int) (1f * orgClipWidth * mOrgBmpShape.height / mOrgBmpShape.width);
                } else {
                    orgClipHeight = viewHeight;
                    orgClipWidth = (int) (1f * orgClipHeight * mOrgBmpShape.width / mOrgBmpShape.height);
                }

                clipWidth = orgClipWidth;
                clipHeight = orgClipHeight;

                float temp1 = (1f * orgClipWidth / mOrgBmpShape.width);
                float temp2 = (1f * orgClipHeight / mOrgBmpShape.height);
                // Taking the smaller ratio fits the whole bitmap inside the box. mX and mY center
                // the unscaled bitmap on the box before this scale is applied about the box
                // center.
                mOrgBmpShape.scale = (temp1 < temp2) ? temp1 : temp2;
                mOrgBmpShape.mX = (int) ((orgClipWidth - mOrgBmpShape.width) / 2f);
                mOrgBmpShape.mY = (int) ((orgClipHeight - mOrgBmpShape.height) / 2f);
            } else {
                mOrgBmpShape = new Shape();
                mOrgBmpShape.bmp = mOrgBmp;
                mOrgBmpShape.width = mOrgBmpShape.bmp.getWidth();
                mOrgBmpShape.height = mOrgBmpShape.bmp.getHeight();
                mOrgBmpShape.centerX = mOrgBmpShape.width / 2;
                mOrgBmpShape.centerY = mOrgBmpShape.height / 2;

                // The box is the largest reqWidth:reqHeight rectangle that fits in the view. With
                // 1:1 in a 1080x1920 view, ratio is min(1080, 1920) = 1080, giving a 1080x1080
                // box.
                float widthRatio = 1f * viewWidth / reqWidth;
                float heightRatio = 1f * viewHeight / reqHeight;
                float ratio = Math.min(widthRatio, heightRatio);
                orgClipWidth = (int) (reqWidth * ratio);
                orgClipHeight = (int) (1f * orgClipWidth * reqHeight / reqWidth);

                clipWidth = orgClipWidth;
                clipHeight = orgClipHeight;

                float temp1 = (1f * orgClipWidth / mOrgBmpShape.width);
                float temp2 = (1f * orgClipHeight / mOrgBmpShape.height);
                // Taking the larger ratio makes the bitmap cover the box. A 2000x1000 bitmap in a
                // 1080x1080 box gets max(0.54, 1.08) = 1.08, so its height fills the box and its
                // sides run past it.
                mOrgBmpShape.scale = (temp1 > temp2) ? temp1 : temp2;
                mOrgBmpShape.mX = (int) ((orgClipWidth - mOrgBmpShape.width) / 2f);
                mOrgBmpShape.mY = (int) ((orgClipHeight - mOrgBmpShape.height) / 2f);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable bitmap the events are ignored, but true is still returned, so the
        // view keeps receiving the gesture.
        if (mOrgBmpShape != null && mOrgBmpShape.bmp != null && !mOrgBmpShape.bmp.isRecycled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    isObbEvent = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    point1X = event.getX(0);
                    point1Y = event.getY(0);
                    point2X = event.getX(1);
                    point2Y = event.getY(1);
                    centerX = (point1X + point2X) / 2;
                    centerY = (point1Y + point2Y) / 2;

                    mLastScaleForAll = mClipParams.scale;
                    mLastMainX = mClipParams.x;
                    mLastMainY = mClipParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        float tempScale = getScale(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        // The zoom is the pinch-start zoom times the ratio of current to initial
                        // finger spacing, clamped to minScale..maxScale.
                        mClipParams.scale = mLastScaleForAll * tempScale;
                        if (mClipParams.scale < minScale) {
                            mClipParams.scale = minScale;
                        }
                        if (mClipParams.scale > maxScale) {
                            mClipParams.scale = maxScale;
                        }
                        if (mClipParams.mode == MODE_FILL) {
                            // In fill mode the panning box widens with zoom but never past the
                            // view. Example: a 1080x540 box at zoom 2 becomes 1080x1080 in a
                            // 1080x1920 view.
                            clipWidth = (int) (orgClipWidth * mClipParams.scale > viewWidth ? viewWidth : orgClipWidth * mClipParams.scale);
                            clipHeight = (int) (orgClipHeight * mClipParams.scale > viewHeight ? viewHeight : orgClipHeight * mClipParams.scale);
                        }

                        // tempX and tempY shift the image so the point under the initial pinch
                        // midpoint stays under the fingers as the scale changes. The midpoint's
                        // own movement is then added as a pan.
                        float tempX = (mLastMainX + viewWidth / 2 - centerX) * (tempScale - 1);
                        float tempY = (mLastMainY + viewHeight / 2 - centerY) * (tempScale - 1);
                        mClipParams.x = (int) (mLastMainX + (event.getX(0) + event.getX(1)) / 2 - centerX + tempX);
                        mClipParams.y = (int) (mLastMainY + (event.getY(0) + event.getY(1)) / 2 - centerY + tempY);

                        // Offsets are clamped to half the difference between the box size and the
                        // displayed bitmap size. Example: a 1080-wide box with the bitmap at
                        // 2000*0.54*2 = 2160 gives maxX 540; at zoom 1 it gives 0, so there is no
                        // horizontal pan.
                        int maxX = (int) Math.abs((clipWidth - mOrgBmpShape.width * mOrgBmpShape.scale * mClipParams.scale) / 2);
                        int maxY = (int) Math.abs((clipHeight - mOrgBmpShape.height * mOrgBmpShape.scale * mClipParams.scale) / 2);

                        if (mClipParams.x < -maxX) {
                            mClipParams.x = -maxX;
                        }
                        if (mClipParams.x > maxX) {
                            mClipParams.x = maxX;
                        }
                        if (mClipParams.y < -maxY) {
                            mClipParams.y = -maxY;
                        }
                        if (mClipParams.y > maxY) {
                            mClipParams.y = maxY;
                        }

                        invalidate();
                    } else {
                        if (isObbEvent) {
                            // Adds the movement since the previous event. The int fields drop the
                            // fraction of each step.
                            mClipParams.x += (event.getX() - downX);
                            mClipParams.y += (event.getY() - downY);

                            int maxX = (int) Math.abs((clipWidth - mOrgBmpShape.width * mOrgBmpShape.scale * mClipParams.scale) / 2);
                            int maxY = (int) Math.abs((clipHeight - mOrgBmpShape.height * mOrgBmpShape.scale * mClipParams.scale) / 2);

                            if (mClipParams.x < -maxX) {
                                mClipParams.x = -maxX;
                            }
                            if (mClipParams.x > maxX) {
                                mClipParams.x = maxX;
                            }
                            if (mClipParams.y < -maxY) {
                                mClipParams.y = -maxY;
                            }
                            if (mClipParams.y > maxY) {
                                mClipParams.y = maxY;
                            }

                            downX = event.getX();
                            downY = event.getY();

                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    isObbEvent = false;
                    break;
            }
        }
        // Always consumes the event, so the later moves and ups of the same gesture are delivered
        // here.
        return true;
    }

    /**
     * 两点间距离与原先两点间距离的比值
     */
    public float getScale(float r1x, float r1y, float r2x, float r2y) {
        // Compares the spacing of the two pointers at pinch start with the given current positions
        // and returns current over initial, so spreading the fingers to twice the distance returns
        // 2.
        float rectF1 = (float) Math.sqrt((point1X - point2X) * (point1X - point2X) + (point1Y - point2Y) * (point1Y - point2Y));
        float rectF2 = (float) Math.sqrt((r1x - r2x) * (r1x - r2x) + (r1y - r2y) * (r1y - r2y));
        return rectF2 / rectF1;
    }

    /**
     * True once the offset, zoom or mode differ from the baseline. The scale is compared with
     * exact float equality.
     */
    public boolean isChanged() {
        return !(mClipParams.myEquals(mOrgClipParams));
    }

    //MODE_FILL 按裁剪框尺寸输出
    //MODE_CLIP 按指定宽高比输出，内存不足时尺寸减半重试
    private Bitmap getAbsoluteProfileBmp(int reqWH) {
        // Expects mOrgBmpShape to exist; updateShape builds it once a bitmap is set. The output
        // redraws onDraw's layout in output pixels: offsets are scaled by output size over box
        // size, and the base scale is worked out again for the output size.
        Bitmap out = null;
        if (mOrgBmpShape.bmp != null && !mOrgBmpShape.bmp.isRecycled()) {
            int tempWidth, tempHeight;
            if (mClipParams.mode == MODE_FILL) {
                // Fill mode puts reqWH on the bitmap's shorter side and takes the box aspect for
                // the other side. Example: a 1080x540 box with reqWH 1000 gives a 2000x1000
                // output.
                if (mOrgBmpShape.width > mOrgBmpShape.height) {
                    tempHeight = reqWH;
                    tempWidth = clipWidth * reqWH / clipHeight;
                } else {
                    tempWidth = reqWH;
                    tempHeight = clipHeight * reqWH / clipWidth;
                }


                out = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(out);
                tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                int mX = (int) (Math.ceil((tempWidth - mOrgBmpShape.width) / 2f));
                int mY = (int) (Math.ceil((tempHeight - mOrgBmpShape.height) / 2f));
                float temp1 = (1f * tempWidth / mOrgBmpShape.width);
                float temp2 = (1f * tempHeight / mOrgBmpShape.height);
                float scale = (temp1 < temp2) ? temp1 : temp2;


                mMatrix.reset();
                mMatrix.postTranslate(mX, mY);
                mMatrix.postScale(mClipParams.scale * scale,
                        mClipParams.scale * scale, (tempWidth / 2), (tempHeight / 2));
                // Offsets are view pixels measured against the current clipWidth and clipHeight,
                // so they are scaled by the output-to-box ratio. A 100 px drag in a 1080-wide box
                // becomes about 185 px in a 2000-wide output.
                mMatrix.postTranslate(1f * mClipParams.x * tempWidth / clipWidth,
                        1f * mClipParams.y * tempHeight / clipHeight);
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setFilterBitmap(true);
                tempCanvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);

            } else {
                boolean isCreate = false;

                // The longer side of the requested aspect gets reqWH. Example: 3:2 with reqWH 900
                // gives 900x600.
                float ratio = 1f * reqWidth / reqHeight;
                if (ratio > 1f) {
                    tempWidth = reqWH;
                    tempHeight = (int) (tempWidth / ratio);
                } else {
                    tempHeight = reqWH;
                    tempWidth = (int) (tempHeight * ratio);
                }

                // On OutOfMemoryError both sides are halved and creation is tried again: 900x600,
                // then 450x300, and so on. If a side reaches 0 first, out stays null and null is
                // returned.
                do {
                    try {
                        out = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
                        isCreate = true;
                    } catch (OutOfMemoryError mError) {
                        isCreate = false;
                        tempWidth /= 2;
                        tempHeight /= 2;
                        mError.printStackTrace();
                    }
                } while (!isCreate && tempWidth > 0 && tempHeight > 0);

                if (out != null) {
                    Canvas tempCanvas = new Canvas(out);
                    tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    int mX = (tempWidth - mOrgBmpShape.width) / 2;
                    int mY = (tempHeight - mOrgBmpShape.height) / 2;
                    // Uses the same cover scale as updateShape, but worked out for a size two
                    // pixels larger in each direction, so the bitmap reaches slightly past the
                    // output edges.
                    float temp1 = (1f * (tempWidth + 2) / mOrgBmpShape.width);
                    float temp2 = (1f * (tempHeight + 2) / mOrgBmpShape.height);
                    float scale = (temp1 > temp2) ? temp1 : temp2;

                    mMatrix.reset();
                    mMatrix.postTranslate(mX, mY);
                    mMatrix.postScale(mClipParams.scale * scale,
                            mClipParams.scale * scale, (tempWidth / 2), (tempHeight / 2));
                    // In clip mode the box does not grow with zoom, so offsets are mapped by
                    // output size over orgClipWidth and orgClipHeight.
                    mMatrix.postTranslate(1f * mClipParams.x * tempWidth / orgClipWidth,
                            1f * mClipParams.y * tempHeight / orgClipHeight);
                    mPaint.reset();
                    mPaint.setAntiAlias(true);
                    mPaint.setFilterBitmap(true);
                    tempCanvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);
                }
            }
        }
        return out;
    }

    public Bitmap getProfileBmp() {
        Bitmap out = null;
        if (mOrgBmp != null && !mOrgBmp.isRecycled()) {
            // The source bitmap's shorter side is the default target size, so the output stays
            // close to the source resolution.
            int compareValue = Math.min(mOrgBmp.getWidth(), mOrgBmp.getHeight());
            out = getAbsoluteProfileBmp(compareValue);
        }
        return out;
    }

    public Bitmap getProfileBmp(int reqWH) {
        Bitmap out = null;
        if (mOrgBmp != null && !mOrgBmp.isRecycled()) {
            int compareValue = Math.min(mOrgBmp.getWidth(), mOrgBmp.getHeight());
            // A request larger than the source's shorter side is capped to that side. Example:
            // 1500 for a 2000x1000 bitmap becomes 1000.
            reqWH = Math.min(compareValue, reqWH);
            out = getAbsoluteProfileBmp(reqWH);
        }
        return out;
    }

    /**
     * Recycles the shown bitmap. mOrgBmp refers to the same object, so later draws, touches,
     * measures and getProfileBmp calls see it as recycled and skip it.
     */
    public void releaseMem() {
        if (mOrgBmpShape != null && mOrgBmpShape.bmp != null) {
            mOrgBmpShape.bmp.recycle();
            mOrgBmpShape.bmp = null;
            invalidate();
        }
    }

    public ClipParams getClipParams() {
        // Returns a copy, so callers cannot change the live parameters.
        return mClipParams.copyParams();
    }

    public void setClipParams(ClipParams mClipParams) {
        // Current and baseline both take the given values, so isChanged is false right after this
        // call. The restored offset and zoom stay, because resetClipParams is not called here.
        this.mClipParams.setParams(mClipParams);
        this.mOrgClipParams.setParams(mClipParams);
        updateShape();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);
        viewWidth = width;
        viewHeight = height;
        // The clip box depends on the view size, so the shape is rebuilt on every measure.
        updateShape();
        setMeasuredDimension(width, height);
    }

    //根据宽度的MeasureSpec获取其在View中的宽度值
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            /*
             * 如果是确切值或精确值，如EditText的layout_width="123dp"或
             * "fill_parent"时 此尺寸为父窗口剩余空间或等于父窗口
             */
            result = specSize;
        } else {
            // Without an EXACTLY size, the view asks for the bitmap's own size plus padding, or
            // only the padding when no usable bitmap is set.
            result = mOrgBmp != null && !mOrgBmp.isRecycled() ? mOrgBmp.getWidth() : 0;
            result += getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                /*
                 * 一般为如EditText的"wrap_content"时，独立自约束(原始宽度+自适应位置调整),
                 * 最大值specSize不能超过父窗口
                 */
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    //根据高度的MeasureSpec获取其在View中的高度值
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            /*
             * 如果是确切值或精确值，如EditText的layout_height="123dp"或
             * "fill_parent"时 此尺寸为父窗口剩余空间或等于父窗口
             */
            result = specSize;
        } else {
            result = mOrgBmp != null && !mOrgBmp.isRecycled() ? mOrgBmp.getHeight() : 0;
            result += getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                /*
                 * 一般为如EditText的"wrap_content"时，独立自约束(原始高度+自适应位置调整),
                 * 最大值specSize不能超过父窗口
                 */
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Crop state: x and y are the bitmap's offset from the box center in view pixels, scale is the
     * user zoom on top of the Shape's base scale, and mode is MODE_FILL or MODE_CLIP. The defaults
     * for x, y and scale match what resetClipParams restores.
     */
    public class ClipParams {

        int x = 0;
        int y = 0;
        float scale = 1f;
        int mode = MODE_FILL;

        public ClipParams copyParams() {
            ClipParams out = new ClipParams();
            out.x = x;
            out.y = y;
            out.scale = scale;
            out.mode = mode;
            return out;
        }

        public void setParams(ClipParams params) {
            this.x = params.x;
            this.y = params.y;
            this.scale = params.scale;
            this.mode = params.mode;
        }

        public boolean myEquals(ClipParams mClipParams) {
            return this.x == mClipParams.x && this.y == mClipParams.y &&
                    this.scale == mClipParams.scale && this.mode == mClipParams.mode;
        }

    }

    /**
     * Layout of the current bitmap in the clip box: its pixel size, mX and mY that center it on
     * the box before scaling, and scale, the base fit or cover factor set by updateShape.
     */
    public class Shape {

        private int width;
        private int height;

        private int centerX, centerY;

        private int mX, mY;
        private float scale = 1f;

        private Bitmap bmp;

    }
}

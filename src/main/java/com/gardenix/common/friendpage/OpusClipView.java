/*
 * Lets the user pan and pinch-zoom one bitmap inside a crop rectangle centred in the view, then
 * renders that framing into a new bitmap. setImageBitmap and setMode build a Shape holding the
 * bitmap's size, base scale and centring offset, and reset zoom and pan. onTouchEvent changes
 * mainScale, mainX and mainY and invalidates. onDraw and getAbsoluteProfileBmp both turn that same
 * state into a matrix, resetting the shared mMatrix and mPaint before each use. In MODE_CLIP the
 * crop is a square the image covers; in MODE_FILL it takes the bitmap's aspect and the whole image
 * fits.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class OpusClipView extends View{
	
	public static final int MODE_CLIP = 0x00;
	public static final int MODE_FILL = 0x01;

	/**
	 * Last finger position for one-finger dragging; each move adds the delta since this point and
	 * then moves the point to the new position.
	 */
	float downX, downY;
	/**
	 * Both pointer positions when the second finger went down; getScale measures the pinch against
	 * their distance.
	 */
	float point1X, point1Y, point2X, point2Y;
	/**
	 * Pinch midpoint at the start of the gesture, used as the zoom anchor and as the origin for
	 * measuring how far the two fingers have moved together.
	 */
	float centerX, centerY;

	/** 初始裁剪的宽高 */
	private int orgClipWidth, orgClipHeight;
	/** 当前裁剪的宽高 */
	private int clipWidth, clipHeight;
	/**
	 * Used to centre the crop rectangle; these stay zero unless the two-int constructor set them.
	 */
	private int viewWidth, viewHeight;
	/**
	 * Pan offset of the image from the view centre in view pixels, clamped in onTouchEvent.
	 */
	private int mainX, mainY;

	/**
	 * Zoom applied on top of the Shape's base scale, so the drawn scale is mainScale *
	 * shape.scale; reset to 1 whenever the shape is rebuilt.
	 */
	private float mainScale = 1.0f;
	private float maxScale = 10.0f;// 最大放大倍数
	private float minScale = 1.0f;// 最小缩小倍数
	private float mLastScaleForAll;// 双指控制时用到
	private Bitmap mOrgBmp;

	private int mLastMainX;
	private int mLastMainY;
	private PorterDuffXfermode src_in_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private PorterDuffXfermode dst_out_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	private PorterDuffXfermode dst_over_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	private PathEffect pathEffect = new DashPathEffect(new float[] { 10, 10 }, 1);
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private Shape mOrgBmpShape;
	private int mMode = MODE_FILL;

	public OpusClipView(Context context) {
		super(context);
	}
	
	/**
	 * The crop starts as a square on the shorter view side, e.g. 720x1280 gives 720x720.
	 */
	public OpusClipView(Context context, int viewWidth, int viewHeight) {
		super(context);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		clipWidth = viewWidth < viewHeight ? viewWidth : viewHeight;
		orgClipWidth = clipWidth;
		clipHeight = clipWidth;
		orgClipHeight = clipHeight;
	}
	
	public OpusClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OpusClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Per-image layout: bitmap size, the base scale that fits or covers the crop, and the offset
	 * mX, mY that puts the bitmap's centre on the crop rectangle's centre before scaling.
	 */
	public class Shape{
		private Bitmap bmp;
		private int width, height;
		private int centerX, centerY;
		private float scale = 1.0f;// 控件的scale
		private int mX, mY;// 控件的坐标
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xfff0f0f0, PorterDuff.Mode.SRC_OVER);
		if (mOrgBmpShape != null && mOrgBmpShape.bmp != null) {
			if(!mOrgBmpShape.bmp.isRecycled()){
				// Order matters: centre the bitmap on the crop rectangle, scale about that
				// rectangle's centre so the centre stays put, then move the rectangle to the view
				// centre plus the pan. E.g. MODE_FILL, view 720x1280, bitmap 1000x500: offset
				// (-140,-70), scale 0.72 about (360,180) gives 720x360, then a shift of 460 down.
				mMatrix.reset();
				mMatrix.postTranslate(mOrgBmpShape.mX, mOrgBmpShape.mY);
				mMatrix.postScale(mainScale * mOrgBmpShape.scale, mainScale * mOrgBmpShape.scale, orgClipWidth / 2, orgClipHeight / 2);
				mMatrix.postTranslate((viewWidth - orgClipWidth) / 2f + mainX, (viewHeight - orgClipHeight) / 2f + mainY);
				mPaint.reset();
				mPaint.setFilterBitmap(true);
				mPaint.setAntiAlias(true);
				canvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);
			}
		}
	}
	
	/**
	 * Null is ignored and the previous image stays.
	 */
	public void setImageBitmap(Bitmap bmp){
		if(bmp != null){
			mOrgBmp = bmp;
			updateShape();
		}
	}
	
	/**
	 * Any value other than MODE_FILL is handled as MODE_CLIP by updateShape; zoom and pan are
	 * reset either way.
	 */
	public void setMode(int mode){
		mMode = mode;
		updateShape();
	}
	
	private void updateShape(){
		if(mOrgBmp != null){
			// The crop takes the bitmap's aspect: a landscape bitmap spans the view width, any
			// other the view height.
			if(mMode == MODE_FILL){
				mOrgBmpShape = new Shape();
				mOrgBmpShape.bmp = mOrgBmp;
				mOrgBmpShape.width = mOrgBmpShape.bmp.getWidth();
				mOrgBmpShape.height = mOrgBmpShape.bmp.getHeight();
				mOrgBmpShape.centerX = mOrgBmpShape.width / 2;
				mOrgBmpShape.centerY = mOrgBmpShape.height / 2;
				
				if(mOrgBmpShape.width > mOrgBmpShape.height){
					clipWidth = viewWidth;
					clipHeight = (int) (clipWidth * 1f * mOrgBmpShape.height / mOrgBmpShape.width);
				}else{
					clipHeight = viewHeight;
					clipWidth = (int) (clipHeight * 1f * mOrgBmpShape.width / mOrgBmpShape.height);
				}
				
				orgClipWidth = clipWidth;
				orgClipHeight = clipHeight;
				
				float scaleW = clipWidth * 1f / mOrgBmpShape.width;
				float scaleH = clipHeight * 1f / mOrgBmpShape.height;
				// The smaller ratio makes the whole bitmap fit; here the two differ only by
				// integer rounding of the crop side.
				mOrgBmpShape.scale = (scaleW < scaleH? scaleW: scaleH);
				mOrgBmpShape.mX = (int) ((clipWidth - mOrgBmpShape.width) / 2f);
				mOrgBmpShape.mY = (int) ((clipHeight - mOrgBmpShape.height) / 2f);
				mainScale = 1.0f;
				mainX = 0;
				mainY = 0;
				invalidate();
			}else{
				// Square crop on the shorter view side with the larger ratio, so the bitmap covers
				// it: a 1000x500 bitmap in a 720 square gets scale 1.44 and shows as 1440x720.
				clipWidth = clipHeight = (viewWidth < viewHeight? viewWidth: viewHeight);
				orgClipWidth = clipWidth;
				orgClipHeight = clipHeight;
				mOrgBmpShape = new Shape();
				mOrgBmpShape.bmp = mOrgBmp;
				mOrgBmpShape.width = mOrgBmpShape.bmp.getWidth();
				mOrgBmpShape.height = mOrgBmpShape.bmp.getHeight();
				mOrgBmpShape.centerX = mOrgBmpShape.width / 2;
				mOrgBmpShape.centerY = mOrgBmpShape.height / 2;
				float scaleW = clipWidth * 1f / mOrgBmpShape.width;
				float scaleH = clipHeight * 1f / mOrgBmpShape.height;
				mOrgBmpShape.scale = (scaleW > scaleH? scaleW: scaleH);
				mOrgBmpShape.mX = (int) ((clipWidth - mOrgBmpShape.width) / 2f);
				mOrgBmpShape.mY = (int) ((clipHeight - mOrgBmpShape.height) / 2f);
				mainScale = 1.0f;
				mainX = 0;
				mainY = 0;
				invalidate();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event so the view keeps receiving the rest of the gesture.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 记录点击的位置
			downX = event.getX();
			downY = event.getY();
			isObbEvent = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			point1X = event.getX(0);
			point1Y = event.getY(0);
			point2X = event.getX(1);
			point2Y = event.getY(1);

			// 中心点
			centerX = (point1X + point2X) / 2;
			centerY = (point1Y + point2Y) / 2;

			// Snapshot of zoom and pan, so each move in this pinch is computed from the pinch's
			// starting state rather than from the previous event.
			mLastScaleForAll = mainScale;
			mLastMainX = mainX;
			mLastMainY = mainY;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers stops dragging until the next ACTION_DOWN, because downX
			// and downY still hold the first finger's old position and would make the image jump.
			isObbEvent = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// 还没有设置图片时不处理移动
			if (mOrgBmpShape == null) {
				break;
			}
			if (event.getPointerCount() > 1) {// 两点触控
				// 求缩放因子
				float scale = getScale(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				// The new zoom is the starting zoom times the distance ratio, clamped to 1..10.
				mainScale = mLastScaleForAll * scale;
				if (mainScale < minScale) {
					mainScale = minScale;
				}
				if (mainScale > maxScale) {
					mainScale = maxScale;
				}
				
				// In MODE_FILL the crop rectangle grows with the zoom but never past the view
				// size.
				if (mMode == MODE_FILL) {
					clipWidth = orgClipWidth * mainScale > viewWidth ? viewWidth : (int) (orgClipWidth * mainScale);
					clipHeight = orgClipHeight * mainScale > viewHeight ? viewHeight : (int) (orgClipHeight * mainScale);
				}

				// Keeps the point under the pinch fixed: the image centre, at view centre plus the
				// old pan, moves away from the midpoint by (scale - 1) times its distance, e.g.
				// centre 360, midpoint 260, scale 2 gives +100. This uses the unclamped ratio.
				float centerOffsetX = (viewWidth / 2 + mLastMainX - centerX) * (scale - 1);
				float centerOffsetY = (viewHeight / 2 + mLastMainY - centerY) * (scale - 1);

				// How far the midpoint has travelled since the pinch began, so two fingers also
				// pan.
				float translatOffsetX = (event.getX(0) + event.getX(1)) / 2 - centerX;
				float translatOffsetY = (event.getY(0) + event.getY(1)) / 2 - centerY;
				mainX = (int) (mLastMainX + translatOffsetX + centerOffsetX);
				mainY = (int) (mLastMainY + translatOffsetY + centerOffsetY);

				// The pan may reach half the difference between the shown image and the crop on
				// each axis, so a larger image keeps covering the crop's edges; 1440 wide in a 720
				// crop allows ±360.
				int x = (int) Math.abs((clipWidth - mOrgBmpShape.width * mOrgBmpShape.scale * mainScale) / 2);
				int y = (int) Math.abs((clipHeight - mOrgBmpShape.height * mOrgBmpShape.scale * mainScale) / 2);

				if (mainX < -x) {
					mainX = -x;
				}
				if (mainX > x) {
					mainX = x;
				}
				if (mainY < -y) {
					mainY = -y;
				}
				if (mainY > y) {
					mainY = y;
				}
				invalidate();
			} else if (isObbEvent) {// 单点滑动
				// Compound assignment to the int fields truncates the float sum.
				mainX += event.getX() - downX;
				mainY += event.getY() - downY;
				int x = (int) Math.abs((clipWidth - mOrgBmpShape.width * mOrgBmpShape.scale * mainScale) / 2);
				int y = (int) Math.abs((clipHeight - mOrgBmpShape.height * mOrgBmpShape.scale * mainScale) / 2);
				if (mainX < -x) {
					mainX = -x;
				}
				if (mainX > x) {
					mainX = x;
				}
				if (mainY < -y) {
					mainY = -y;
				}
				if (mainY > y) {
					mainY = y;
				}
				downX = event.getX();
				downY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			isObbEvent = false;
			break;
		}

		return true;
	}

	boolean isObbEvent = false;// 单指拖动是否有效

	/** 求缩放因子 */
	public float getScale(float x1, float y1, float x2, float y2) {
		// Ratio of the current finger distance to the distance at ACTION_POINTER_DOWN; a zero
		// starting distance makes the float division give infinity or NaN.
		float oldSpace = (float) Math.sqrt((point1X - point2X) * (point1X - point2X) + (point1Y - point2Y) * (point1Y - point2Y));
		float newSpace = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return newSpace / oldSpace;
	}

	/** 生成裁剪后的头像，裁剪模式下为正方形 */
	private Bitmap getAbsoluteProfileBmp(int size) {
		// Stays null, and is returned, when the bitmap has been recycled; callers only get here
		// with mOrgBmp set, and setImageBitmap always builds the shape alongside it.
		Bitmap tempBmp = null;
		if(mOrgBmpShape.bmp != null && !mOrgBmpShape.bmp.isRecycled()){
			// Repeats the on-screen matrix on a size x size canvas with a cover scale for that
			// size, converting the pan by size / clipWidth on both axes since the crop is square.
			// E.g. bitmap 1000x500, size 500: offset (-250,0), scale 1, and a pan of 100 becomes
			// about 69.
			if(mMode == MODE_CLIP){
				tempBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBmp);
				
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				tempCanvas.setDrawFilter(pfd);
				int x = (size - mOrgBmpShape.width) / 2;
				int y = (size - mOrgBmpShape.height) / 2;

				float scaleW = size * 1f / mOrgBmpShape.width;
				float scaleH = size * 1f / mOrgBmpShape.height;
				float scale = scaleW > scaleH ? scaleW: scaleH;
				mMatrix.reset();
				mMatrix.postTranslate(x, y);
				mMatrix.postScale(mainScale * scale, mainScale * scale, size / 2, size / 2);
				mMatrix.postTranslate(1f * mainX * size / clipWidth, 1f * mainY * size / clipWidth);
				
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				tempCanvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);
			}else{
				// The output keeps the current crop's aspect with its shorter side equal to size;
				// bitmap 1000x500, crop 720x360 and size 500 give 1000x500. Integer division
				// truncates the longer side.
				int width, height;
				if(mOrgBmpShape.width > mOrgBmpShape.height){
					height = size;
					width = clipWidth * height / clipHeight;
				}else{
					width = size;
					height = clipHeight * width / clipWidth;
				}
				
				tempBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBmp);
				
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				tempCanvas.setDrawFilter(pfd);
				int x = (width - mOrgBmpShape.width) / 2;
				int y = (height - mOrgBmpShape.height) / 2;

				float scaleW = width * 1f / mOrgBmpShape.width;
				float scaleH = height * 1f / mOrgBmpShape.height;
				float scale = scaleW < scaleH ? scaleW: scaleH;
				mMatrix.reset();
				mMatrix.postTranslate(x, y);
				mMatrix.postScale(mainScale * scale, mainScale * scale, width / 2, height / 2);
				// Pan converted per axis from crop pixels to output pixels.
				mMatrix.postTranslate(1f * mainX * width / clipWidth, 1f * mainY * height / clipHeight);
				
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				tempCanvas.drawBitmap(mOrgBmpShape.bmp, mMatrix, mPaint);
			}
		}
		return tempBmp;
	}
	
	public Bitmap getProfileBmp(){
		if(mOrgBmp != null){
			// The output side is the bitmap's shorter side.
			int size = (mOrgBmp.getWidth() < mOrgBmp.getHeight() ? mOrgBmp.getWidth() : mOrgBmp.getHeight());
			return getAbsoluteProfileBmp(size);
		}
		return null;
	}
	
	public Bitmap getProfileBmp(int maxSize){
		if(mOrgBmp != null){
			int size = (mOrgBmp.getWidth() < mOrgBmp.getHeight() ? mOrgBmp.getWidth() : mOrgBmp.getHeight());
			// A maxSize at or above the shorter side leaves the size unchanged.
			if(size > maxSize) size = maxSize;
			return getAbsoluteProfileBmp(size);
		}
		return null;
	}
	
	public void releaseMem(){
		// Recycles the same bitmap passed to setImageBitmap, so the caller cannot use it
		// afterwards; onDraw then draws only the background and the exports return null.
		if(mOrgBmpShape != null){
			if(mOrgBmpShape.bmp != null){
				mOrgBmpShape.bmp.recycle();
			}
		}
	}
}

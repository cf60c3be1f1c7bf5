/*
 * An abstract view that turns one- and two-finger touches into edits of an ImageTransform's
 * position, rotation and scale. onTouchEvent records the touch-down and both pointer positions,
 * then hands each action to abstract handlers that subclasses implement. Each begin method saves
 * the transform and the finger state into the protected sm_ fields, and its paired item method
 * computes new values relative to that saved state, so a begin call must come before its paired
 * call. applyItemTransform builds the drawing matrix, and findSelectedIndex reuses it for hit
 * testing.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.FrameState;
import cn.garmevio.graphics.ImageTransform;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.MathUtil;

import java.util.ArrayList;

public abstract class BaseViewV3 extends View implements Cloneable {
	public BaseViewV3(Context _context, AttributeSet attr, int style)
	{
		super(_context, attr, style);
		init();
	}
	
	public BaseViewV3(Context _context, AttributeSet attr)
	{
		super(_context, attr);
		init();
	}
	
	public BaseViewV3(Context _context)
	{
		super(_context);
		init();
	}
	
	/**
	 * Every constructor calls this; a subclass that overrides it should call super, or touch
	 * starts out disabled.
	 */
	protected void init()
	{
		mTouchEnabled = true;

	}
	
	protected abstract void onActionDown(MotionEvent arg0);
	protected abstract void onActionUp(MotionEvent arg0);
	protected abstract void onActionMove(MotionEvent arg0);
	protected abstract void onPointerDown(MotionEvent arg0);
	protected abstract void onPointerUp(MotionEvent arg0);
	protected abstract void onMultiTouchMove(MotionEvent arg0);
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mTouchEnabled)
		{
			// The mask removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
			// any finger. ACTION_OUTSIDE is handled the same as UP.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				mLastMouseX = event.getX();
				mLastMouseY = event.getY();
				onActionDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				onActionUp(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first two pointers are recorded, even when more fingers are down.
				sm_point0X = event.getX(0);
				sm_point0Y = event.getY(0);
				sm_point1X = event.getX(1);
				sm_point1Y = event.getY(1);
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move with two or more pointers goes to the multi-touch handler.
				if(event.getPointerCount() > 1)
					onMultiTouchMove(event);
				else
					onActionMove(event);
				break;
			}
		}
		// Returns true even when touch is disabled, so the view still reports every event as
		// handled.
		return true;
	}
	
	public void setTouchEnabled(boolean _enabled)
	{
		mTouchEnabled = _enabled;
	}
	
	//移动
	protected float sm_startX;
	/**
	 * These hold the transform position and the touch point saved by beginMove.
	 * beginMatrixTransform reuses sm_downX/Y to store a corner offset instead.
	 */
	protected float sm_startY;
	protected float sm_downX;
	protected float sm_downY;
	protected void beginMove(ImageTransform transform, float x, float y)
	{
		sm_downX = x;
		sm_downY = y;
		sm_startX = transform.x;
		sm_startY = transform.y;
	}
	protected void moveItem(ImageTransform transform, float x, float y)
	{
		// Adds the finger's offset from the down point to the start position. For example, down at
		// (100,100) with start x 20, and the finger now at (130,90), gives x 50 and y equal to
		// start y minus 10.
		transform.x = x - sm_downX + sm_startX;
		transform.y = y - sm_downY + sm_startY;
	}
	//旋转
	protected float sm_downAngle;
	protected float sm_startAngle;
	protected void beginRotate(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		float dx = x0 - x1;
		float dy = y0 - y1;
		// Computes the angle in degrees of the vector from finger 1 to finger 0. Lines along an
		// axis are handled before atan, and the dx == 0 case avoids dividing by zero.
		if(dx == 0)
		{
			if(y0 >= y1)
			{
				sm_downAngle = 90f;
			}
			else
			{
				sm_downAngle = -90f;
			}
		}
		else if(dy == 0)
		{
			if(x0 >= x1)
			{
				sm_downAngle = 0f;
			}
			else
			{
				sm_downAngle = 180f;
			}
		}
		else
		{
			sm_downAngle = (float)Math.toDegrees(Math.atan((double)dy / dx));
			// atan only returns -90 to 90, so a vector pointing left gets 180 added. For example,
			// dx -1 and dy -1 gives 45 + 180 = 225.
			if(x0 < x1)
			{
				sm_downAngle = sm_downAngle + 180f;
			}
		}
		sm_startAngle = transform.degree;
	}
	protected void rotateItem(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		float angle = 0;
		// Same angle calculation as beginRotate, applied to the current finger positions.
		float dx = x0 - x1;
		float dy = y0 - y1;
		if(dx == 0)
		{
			if(y0 >= y1)
			{
				angle = 90f;
			}
			else
			{
				angle = -90f;
			}
		}
		else if(dy == 0)
		{
			if(x0 >= x1)
			{
				angle = 0f;
			}
			else
			{
				angle = 180f;
			}
		}
		else
		{
			angle = (float)Math.toDegrees(Math.atan((double)dy / dx));
			if(x0 < x1)
			{
				angle = angle + 180f;
			}
		}
		// The new angle is the start angle plus how far the finger line has turned since
		// beginRotate. For example, start 30, down angle 45 and current angle 90 give 75.
		transform.degree = sm_startAngle + angle - sm_downAngle;
	}

	//缩放
	protected float sm_downDistance;
	/**
	 * Scales saved at touch-down; scaleItem and scaleAndMoveItem compute their results relative to
	 * these.
	 */
	protected float sm_startScaleX;
	protected float sm_startScaleY;
	protected void beginScale(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		float dx0 = x0 - x1;
		float dy0 = y0 - y1;
		// Finger distance at touch-down; the scale methods divide the current distance by it.
		sm_downDistance = MathUtil.distance(dx0, dy0);

		sm_startScaleX = transform.scaleX;
		sm_startScaleY = transform.scaleY;
	}
	protected void scaleItem(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		float dx1 = x0 - x1;
		float dy1 = y0 - y1;
		float d = MathUtil.distance(dx1, dy1);
		// If the fingers are 10 or less apart, the scale is left unchanged.
		if(d > 10.0f)
		{
			// The scale is relative to the start. For example, start scales 1.0 and 2.0 with the
			// distance going from 100 to 150 give 1.5 and 3.0.
			float scale = d / sm_downDistance;
			float scaleX = scale *  sm_startScaleX;
			float scaleY = scale *  sm_startScaleY;
			// Each clamp also rescales the other axis by its start ratio, which keeps the start
			// aspect ratio. For example, with max 2.5 and a result of 1.5 and 3.0, the second
			// clamp sets scaleY to 2.5 and scaleX to 2.5 / 2.0 * 1.0 = 1.25.
			if(scaleX > transform.maxScale)
			{
				scaleX = transform.maxScale;
				scaleY = scaleX /  sm_startScaleX * sm_startScaleY;
			}
			if(scaleY > transform.maxScale)
			{
				scaleY = transform.maxScale;
				scaleX = scaleY / sm_startScaleY *  sm_startScaleX;
			}
			if(scaleX < transform.minScale)
			{
				scaleX = transform.minScale;
				scaleY = scaleX / sm_startScaleX *  sm_startScaleY;
			}
			if(scaleY < transform.minScale)
			{
				scaleY = transform.minScale;
				scaleX = scaleY / sm_startScaleY *  sm_startScaleX;
			}
			transform.setScale(scaleX, scaleY);
		}
	}
	//同时旋转缩放
	protected void beginRotateAndScale(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		// Both begin calls take the same two points, so rotation and scale share one touch-down
		// snapshot.
		beginRotate(transform, x0, y0, x1, y1);
		beginScale(transform, x0, y0, x1, y1);
	}
	protected void rotateAndScaleItem(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		rotateItem(transform, x0, y0, x1, y1);
		scaleItem(transform, x0, y0, x1, y1);
	}
	
	//同时旋转缩放移动
	protected void beginMoveRotateScale(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		// The midpoint of the two fingers serves as the single move point.
		beginMove(transform, (x0 + x1) / 2, (y0 + y1) / 2);
		beginRotate(transform, x0, y0, x1, y1);
		beginScale(transform, x0, y0, x1, y1);
	}
	protected void moveRotateScaleItem(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		moveItem(transform, (x0 + x1) / 2, (y0 + y1) / 2);
		rotateItem(transform, x0, y0, x1, y1);
		scaleItem(transform, x0, y0, x1, y1);
	}
	//同时多点触摸缩放移动
	protected void beginMoveScale(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		beginMove(transform, (x0 + x1) / 2, (y0 + y1) / 2);
		beginScale(transform, x0, y0, x1, y1);
	}
	protected void scaleAndMoveItem(ImageTransform transform, float x0, float y0, float x1, float y1)
	{
		//对中点缩放
		float scaleX = 0;
		float scaleY = 0;
		float scaleOffsetX = 0;
		float scaleOffsetY = 0;

		float dx1 = x0 - x1;
		float dy1 = y0 - y1;
		float d = MathUtil.distance(dx1, dy1);
		if(d > 10.0f)
		{
			float scale = d / sm_downDistance;
			scaleX = scale *  sm_startScaleX;
			scaleY = scale *  sm_startScaleY;
			if(scaleX > transform.maxScale)
			{
				scaleX = transform.maxScale;
				scaleY = scaleX /  sm_startScaleX * sm_startScaleY;
			}
			if(scaleY > transform.maxScale)
			{
				scaleY = transform.maxScale;
				scaleX = scaleY / sm_startScaleY *  sm_startScaleX;
			}
			if(scaleX < transform.minScale)
			{
				scaleX = transform.minScale;
				scaleY = scaleX / sm_startScaleX *  sm_startScaleY;
			}
			if(scaleY < transform.minScale)
			{
				scaleY = transform.minScale;
				scaleX = scaleY / sm_startScaleY *  sm_startScaleX;
			}
			transform.setScale(scaleX, scaleY);
			
			// scaleDelta is the factor actually applied after clamping, taken from whichever start
			// scale is nonzero. If both are zero, it keeps the raw distance ratio.
			float scaleDelta = scale;
			if(sm_startScaleX != 0)
			{
				scaleDelta = scaleX / sm_startScaleX;
			}
			else if(sm_startScaleY != 0)
			{
				scaleDelta = scaleY / sm_startScaleY;
			}
			// Moves the item so it scales about the fingers' down midpoint instead of its own
			// center: the vector from that midpoint to the item center grows by scaleDelta - 1.
			// For example, start x 0, centerX 50, down midpoint 30 and scaleDelta 2 give an offset
			// of 20.
			scaleOffsetX = (sm_startX + transform.centerX - sm_downX) * (scaleDelta - 1f);
			scaleOffsetY = (scaleDelta - 1f) * (sm_startY + transform.centerY - sm_downY);
		}
		//移动
		transform.x = (x0 + x1) / 2 - sm_downX + sm_startX + scaleOffsetX;
		transform.y = (y0 + y1) / 2 - sm_downY + sm_startY + scaleOffsetY;
	}
	//任意矩阵变换（基于移动、旋转、缩放）
	protected Matrix inverseMatrix;
	protected float[] pt = {0, 0};			//输出点
	protected float[] pts = {0, 0};			//输入点
	protected void beginMatrixTransform(ImageTransform transform, float x, float y)
	{
		// Rebuilds applyItemTransform's translate, scale and rotate order, without the flip.
		Matrix temp = new Matrix();
		temp.postTranslate(transform.x, transform.y);
		temp.postScale(transform.scaleX, transform.scaleY, transform.x + transform.centerX, transform.y + transform.centerY);
		temp.postRotate(transform.degree, transform.x + transform.centerX, transform.y + transform.centerY);
		
		// map the item's top-right corner into view coordinates
		pts[0] = transform.width;
		pts[1] = 0;
		temp.mapPoints(pt, pts);
		
		// Here sm_downX/Y hold the offset from the touch to the mapped corner, not the touch
		// itself, so dragItem can add it back to later touch points.
		sm_downX = pt[0] - x;
		sm_downY = pt[1] - y;
		
		if(inverseMatrix == null)
		{
			inverseMatrix = new Matrix();
		}
		inverseMatrix.reset();
		temp.invert(inverseMatrix);
		// Reapplies the start scale about the item center, so points mapped through the inverse
		// come out in item coordinates that carry the current scale but no rotation or
		// translation.
		inverseMatrix.postScale(transform.scaleX, transform.scaleY, transform.centerX, transform.centerY);
		//记录起始缩放
		sm_startScaleX = transform.scaleX;
		sm_startScaleY = transform.scaleY;
	}
	protected void dragItem(ImageTransform transform, float x, float y)
	{
		pts[0] = x + sm_downX;
		pts[1] = y + sm_downY;
		// Depends on beginMatrixTransform having created inverseMatrix.
		inverseMatrix.mapPoints(pt, pts);
		//映射到图片上
		if(pt[0] < transform.centerX)
		{
			pt[0] = transform.centerX;
		}
		if(pt[1] > transform.centerY)
		{
			pt[1] = transform.centerY;
		}
		//记录变换量
		transform.setScale((pt[0] - transform.centerX) * 2f / transform.width, (transform.centerY - pt[1])  * 2f / transform.height);
	}
	
	protected void applyItemTransform(Matrix matrix, ImageTransform transform)
	{
		// The flip values are set first, so the mirror applies in item space before translate,
		// scale and rotate. Vertical maps y to height - y, and horizontal maps x to width - x.
		matrix.reset();
		float[] hvMatrix = null;
		if(transform.flip == FrameState.FlipDirection.VERTICAL)
		{
			hvMatrix = new float[]{1, 0, 0, 0, -1, transform.height, 0, 0, 1};
		}
		else if(transform.flip == FrameState.FlipDirection.HORIZONTAL)
		{
			hvMatrix = new float[]{-1, 0, transform.width, 0, 1, 0, 0, 0, 1};
		}
		if(hvMatrix != null) 
		{
			matrix.setValues(hvMatrix);
		}
		matrix.postTranslate(transform.x, transform.y);
		matrix.postScale(transform.scaleX, transform.scaleY, transform.x + transform.centerX, transform.y + transform.centerY);
		// Scale and rotate both pivot on the item center in view coordinates, which is the
		// position plus centerX and centerY.
		matrix.postRotate(transform.degree, transform.x + transform.centerX, transform.y + transform.centerY);
	}

	//判断点中的是哪个item
	protected int findSelectedIndex(ArrayList<? extends ImageTransform> transformArr, float x, float y)
	{	
		// One matrix and one value array are reused for every item.
		float[] matrixValue = new float[9];
		int size = transformArr.size();
		Matrix matrix = new Matrix();
		// Scans from the last index down, so among overlapping items the highest index is
		// returned; -1 means nothing was hit.
		for (int i = (size - 1); i >= 0; --i)
		{
			ImageTransform transform = transformArr.get(i);
			
			//求位图点
			applyItemTransform(matrix, transform);
			matrix.getValues(matrixValue);
			//判断是否点中图片
			if(ProcessorV2.IsSelectTarget(matrixValue, transform.width, transform.height, x, y))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Position of the most recent ACTION_DOWN; move events do not update it.
	 */
	protected float mLastMouseX;
	protected float mLastMouseY;
	
	/**
	 * Positions of the first two pointers at the most recent POINTER_DOWN.
	 */
	protected float sm_point0X;
	protected float sm_point0Y;

	protected float sm_point1X;
	protected float sm_point1Y;
	
	/**
	 * init sets this to true; when it is false, onTouchEvent dispatches nothing but still returns
	 * true.
	 */
	protected boolean mTouchEnabled;
}

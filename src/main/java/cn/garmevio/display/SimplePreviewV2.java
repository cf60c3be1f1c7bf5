/*
 * Shows one still image or animated GIF inside a view, lets the user pan and pinch-zoom the still
 * image, and eases it back within bounds on release. setImage clears the old content, loads a file
 * path, Bitmap or resource id into an ImageTransform (or a Movie for GIF files) and calls
 * fitImage, which sets the start, minimum, maximum and default scales; onSizeChanged repeats that
 * once the view has a size. Touch callbacks inherited from BaseViewV3 move or scale the transform.
 * onActionUp picks a target and either snaps to it or starts the animator, and onDraw both renders
 * and advances that animation. GIFs are only played, never moved, since every touch path requires
 * image.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.scroll.FlingScroller;
import cn.garmevio.graphics.ImageTransform;
import cn.garmevio.tianutils.BitmapLoader;
import cn.garmevio.tianutils.DimenUtils;
import cn.garmevio.tianutils.MathUtil;
import cn.garmevio.tianutils.SimpleHorizontalListView;
import cn.garmevio.tianutils.ViewUtils;

public class SimplePreviewV2 extends BaseViewV3
{
	public static final int MODE_FIT = 1;
	public static final int MODE_FILL = 2;
	
	protected ImageTransform image;
	protected Movie movie;
	/**
	 * Natural size of the loaded content, filled for all three source kinds including GIFs, and
	 * handed to onMeasure as the preferred size.
	 */
	protected int imageWidth;
	protected int imageHeight;
	
	protected int fitMode;
	
	protected FlingScroller animator;
	protected boolean dragging;
	/**
	 * Start values and distances of the settle animation; onDraw adds each delta times the
	 * animator's progress to its start.
	 */
	protected float animStartScale;
	protected float animStartX;
	protected float animStartY;
	protected float animDeltaScale;
	protected float animDeltaX;
	protected float animDeltaY;
	protected long movieStartTime;
	/**
	 * A press stays a click only while the finger remains within this many pixels of mLastMouseX
	 * and mLastMouseY.
	 */
	protected int touchSlop;
	
	public Object source;	
	/**
	 * animCurve is handed to FlingScroller.setEaseType, and animDuration is the length in ms of
	 * the settle animation after release.
	 */
	public int animCurve = 18;
	public int animDuration = 400;	
	/**
	 * Gap in pixels kept between the image and the view edges, both when fitting and when clamping
	 * after a drag.
	 */
	public int padding = 5;
	
	/**
	 * Set by a single-finger down and cleared once the finger moves past touchSlop or a second
	 * finger lands; onActionUp fires performClick only if it is still set.
	 */
	protected boolean clickPending = false;
	
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();
		
	public SimplePreviewV2(Context context)
	{
		super(context);
		init();
	}
	
	public SimplePreviewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void init()
	{
		setFitMode(MODE_FILL);

		animator = new FlingScroller();
		
		mTouchEnabled = true;
		touchSlop = DimenUtils.toPixel(20);
		
	}
	
	/**
	 * clear runs first, while source still holds the previous object, so clear can tell a
	 * caller-owned Bitmap from one this view decoded. For a path only the bounds are decoded at
	 * first; if that decode fails, outMimeType stays empty and the view stays blank. GIF data goes
	 * to a Movie with hardware acceleration turned off, and other formats become a full ARGB_8888
	 * bitmap. Other object types leave only source set.
	 */
	public void setImage(Object img)
	{
		clear();
		
		this.source = img;
		if(img != null)
		{
			if(img instanceof String)
			{
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inJustDecodeBounds = true;
				BitmapFactory.decodeFile((String)img, ops);
				if(ops.outMimeType != null && ops.outMimeType.length() > 0)
				{
					this.imageWidth = ops.outWidth;
					this.imageHeight = ops.outHeight;
					if(ops.outMimeType.equals("image/gif"))
					{
						ViewUtils.disableHardwareAcceleration(this);
						try
						{
							byte[] data = ViewUtils.readFile((String)img);
							this.movie = Movie.decodeByteArray(data, 0, data.length);
						}
						catch(Throwable t)
						{
							t.printStackTrace();
						}
					}
					else
					{
						ViewUtils.enableHardwareAcceleration(this);
						this.image = new ImageTransform();
						this.image.bitmap = BitmapLoader.loadBitmap(getContext(), (String)img, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
						this.image.width = this.image.bitmap.getWidth();
						this.image.height = this.image.bitmap.getHeight();
						this.image.centerX = this.image.width / 2.0f;
						this.image.centerY = this.image.height / 2.0f;
						fitImage(getWidth(), getHeight());
					}
				}
			}
			else if(img instanceof Bitmap)
			{
				this.imageWidth = ((Bitmap)img).getWidth();
				this.imageHeight = ((Bitmap)img).getHeight();
				ViewUtils.enableHardwareAcceleration(this);
				this.image = new ImageTransform();
				this.image.bitmap = (Bitmap)img;
				this.image.width = this.image.bitmap.getWidth();
				this.image.height = this.image.bitmap.getHeight();
				this.image.centerX = this.image.width / 2.0f;
				this.image.centerY = this.image.height / 2.0f;
				fitImage(getWidth(), getHeight());
			}
			else if(img instanceof Integer)
			{
				Bitmap b = BitmapFactory.decodeResource(getResources(), ((Integer)img).intValue());
				this.imageWidth = b.getWidth();
				this.imageHeight = b.getHeight();
				ViewUtils.enableHardwareAcceleration(this);
				this.image = new ImageTransform();
				this.image.bitmap = b;
				this.image.width = this.image.bitmap.getWidth();
				this.image.height = this.image.bitmap.getHeight();
				this.image.centerX = this.image.width / 2.0f;
				this.image.centerY = this.image.height / 2.0f;
				fitImage(getWidth(), getHeight());
			}
			
		}
		// requestLayout is needed because onMeasure depends on imageWidth and imageHeight, which
		// may just have changed.
		invalidate();
		requestLayout();
	}
	
	/**
	 * Values other than MODE_FIT and MODE_FILL are ignored, so the previous mode stays; the new
	 * mode takes effect at the next fitImage.
	 */
	public void setFitMode(int mode)
	{
		switch(mode)
		{
			case MODE_FIT:
				this.fitMode = mode;
				break;
			case MODE_FILL:
				this.fitMode = mode;
				break;
		}
	}
	
	/**
	 * Centers the image and sets its scale limits. It does nothing until the view has a size,
	 * which is why onSizeChanged calls it again. x and y are an unscaled top-left offset, and
	 * drawing scales around x plus centerX, so this offset puts the image center on the view
	 * center.
	 */
	protected void fitImage(int w, int h)
	{
		if(w > 0 && h > 0 && this.image != null)
		{
			this.image.x = w / 2.0f - image.centerX;
			this.image.y = h / 2.0f - image.centerY;
			// The start scale is the smaller ratio that fits the image inside the padded view. For
			// a 1080 by 1920 view, padding 5 and a 500 by 1000 image, s1 is 1070/500 = 2.14 and s2
			// is 1910/1000 = 1.91, so the result is 1.91; MODE_FIT lowers it to 1.0 so small
			// images are not enlarged.
			float s1 = (w - (this.padding << 1)) / (float)this.image.width;
			float s2 = (h - (this.padding << 1)) / (float)this.image.height;
			s1 = s1 > s2? s2: s1;
			if(this.fitMode == MODE_FIT && s1 > 1.0f)
			{
				s1 = 1.0f;
			}
			
			this.image.minScale = s1;
			this.image.scaleX = this.image.minScale;
			this.image.scaleY = this.image.scaleX;

			// Largest zoom: twice the view size, at least the original size
			s1 = (w << 1) / (float)this.image.width;
			s2 = (h << 1) / (float)this.image.height;
			s1 = s1 > s2? s1: s2;
			this.image.maxScale = s1;
			if(this.image.maxScale < 1.0f)
			{
				this.image.maxScale = 1.0f;
			}
			// defaultScale equals minScale here; onActionUp returns to it when the image was
			// pinched down to or below the minimum.
			this.image.defaultScale = this.image.scaleX;
		}
	}
	
	@Override
	protected void scaleAndMoveItem(ImageTransform item, float point0X, float point0Y, float point1X, float point1Y)
	{
		float offsetX = 0, offsetY = 0;
		float d = MathUtil.distance(point0X - point1X, point0Y - point1Y);
		if(d > 10)
		{
			float scale = d / this.sm_downDistance;
			offsetX = (this.sm_startX + item.centerX - this.sm_downX) * (scale - 1);
			offsetY = (this.sm_startY + item.centerY - this.sm_downY) * (scale - 1);
			item.scaleX = scale * this.sm_startScaleX;
			item.scaleY = item.scaleX;
		}
		item.x = (point0X + point1X) / 2 - this.sm_downX + this.sm_startX + offsetX;
		item.y = (point0Y + point1Y) / 2 - this.sm_downY + this.sm_startY + offsetY;
	}

	@Override
	protected void onActionDown(MotionEvent ev)
	{
		this.dragging = true;
		this.clickPending = true;
		if(this.image != null)
		{
			// Stopping the animator keeps onDraw from overwriting the finger's position with a
			// leftover settle step.
			this.animator.stop();
			beginMove(this.image, this.mLastMouseX, this.mLastMouseY);
			invalidate();
		}
	}

	@Override
	protected void onActionMove(MotionEvent ev)
	{
		if(this.dragging && this.image != null)
		{
			moveItem(this.image, ev.getX(), ev.getY());
			invalidate();
		}
		
		if(this.clickPending && MathUtil.distance(this.mLastMouseX - ev.getX(), this.mLastMouseY - ev.getY()) > this.touchSlop)
		{
			this.clickPending = false;
		}
	}

	@Override
	protected void onActionUp(MotionEvent ev)
	{
		if(this.dragging && this.image != null)
		{
			float toScale;
			// The target scale is clamped down when above maxScale, kept when inside the range,
			// and reset to defaultScale when at or below minScale.
			if(this.image.scaleX > this.image.maxScale)
			{
				toScale = this.image.maxScale;
			}
			else if(this.image.scaleX > this.image.minScale)
			{
				toScale = this.image.scaleX;
			}
			else
			{
				toScale = this.image.defaultScale;
			}
			
			float toX, toY;
			float w = this.image.width * toScale;
			// When the scaled width exceeds the padded view, the image center is clamped between
			// left and right so that no gap opens at either side. With a 1000 px view, padding 5
			// and a 2000 px wide image, left is -5 and right is 1005, so a center at 1100 is
			// pulled to 1005, which puts the left edge at 5. A narrower image is centered instead.
			if(w > getWidth() - (this.padding << 1))
			{
				float left = getWidth() - this.padding - w / 2;
				float right = this.padding + w / 2;
				if(this.image.x + this.image.centerX < left)
				{
					toX = left - this.image.centerX;
				}
				else if(this.image.x + this.image.centerX > right)
				{
					toX = right - this.image.centerX;
				}
				else
				{
					toX = this.image.x;
				}
			}
			else
			{
				toX = getWidth() / 2.0f - this.image.centerX;
			}
			
			float h = this.image.height * toScale;
			// The vertical axis follows the same rule, using top and bottom.
			if(h > getHeight() - (this.padding << 1))
			{
				float top = getHeight() - this.padding - h / 2;
				float bottom = this.padding + h / 2;
				if(this.image.y + this.image.centerY < top)
				{
					toY = top - this.image.centerY;
				}
				else if(this.image.y + this.image.centerY > bottom)
				{
					toY = bottom - this.image.centerY;
				}
				else
				{
					toY = this.image.y;
				}
			}
			else
			{
				toY = getHeight() / 2.0f - this.image.centerY;
			}

			// Animate back into range when far off, otherwise snap
			if(Math.abs(this.image.scaleX - toScale) > 0.1 || Math.abs(this.image.x - toX) > 5 || Math.abs(this.image.y - toY) > 5)
			{
				this.animStartScale = this.image.scaleX;
				this.animStartX = this.image.x;
				this.animStartY = this.image.y;
				this.animDeltaScale = toScale - this.image.scaleX;
				this.animDeltaX = toX - this.image.x;
				this.animDeltaY = toY - this.image.y;
				this.animator.startScroll(0, 1, this.animDuration);
				this.animator.setEaseType(this.animCurve);
			}
			else
			{
				this.image.x = toX;
				this.image.y = toY;
				this.image.scaleX = toScale;
				this.image.scaleY = toScale;
			}
			
			invalidate();
		}
		this.dragging = false;
		
		if(this.clickPending)
		{
			this.clickPending = false;
			performClick();
		}
	}
	
	/**
	 * The two-finger midpoint becomes the move anchor, and the finger distance and scales at this
	 * moment become the base that scaleAndMoveItem divides and multiplies by.
	 */
	protected void startPinch(ImageTransform item, float point0X, float point0Y, float point1X, float point1Y)
	{
		beginMove(item, (point0X + point1X) / 2, (point0Y + point1Y) / 2);
		this.sm_downDistance = MathUtil.distance(point0X - point1X, point0Y - point1Y);
		this.sm_startScaleX = item.scaleX;
		this.sm_startScaleY = item.scaleY;
	}
	
	@Override
	protected void onPointerDown(MotionEvent ev)
	{
		this.dragging = true;
		// A second finger means the gesture can no longer be a click.
		this.clickPending = false;
		if(this.image != null)
		{
			this.animator.stop();
			startPinch(this.image, this.sm_point0X, this.sm_point0Y, this.sm_point1X, this.sm_point1Y);
			invalidate();
		}
	}
	
	@Override
	protected void onMultiTouchMove(MotionEvent ev)
	{
		if(this.dragging && this.image != null)
		{
			scaleAndMoveItem(this.image, ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
			invalidate();
		}
	}
	
	@Override
	protected void onPointerUp(MotionEvent ev)
	{
		this.clickPending = false;
		if(this.dragging && this.image != null)
		{
			// getPointerCount still counts the lifted pointer, so two means one finger remains;
			// the move restarts from that finger so the image does not jump to the old anchor.
			if(ev.getPointerCount() == 2)
			{
				int index = ev.getActionIndex() == 0? 1: 0;
				this.mLastMouseX = ev.getX(index);
				this.mLastMouseY = ev.getY(index);
				beginMove(this.image, this.mLastMouseX, this.mLastMouseY);
				invalidate();
			}
			else if(ev.getPointerCount() > 2)
			{
				// With three or more fingers, the two lowest indices other than the lifted one
				// become the new pinch pair.
				int index0 = 0;
				int index1 = 0;
				
				if(ev.getActionIndex() == 0)
				{
					index0 = 1;
					index1 = 2;
				}
				else if(ev.getActionIndex() == 1)
				{
					index0 = 0;
					index1 = 2;
				}
				else
				{
					index0 = 0;
					index1 = 1;
				}
				
				this.sm_point0X = ev.getX(index0);
				this.sm_point0Y = ev.getY(index0);
				this.sm_point1X = ev.getX(index1);
				this.sm_point1Y = ev.getY(index1);
				startPinch(this.image, this.sm_point0X, this.sm_point0Y, this.sm_point1X, this.sm_point1Y);
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.image != null)
		{
			canvas.save();
			
			canvas.setDrawFilter(this.drawFilter);
			
			this.paint.reset();
			this.paint.setAntiAlias(true);
			this.paint.setFilterBitmap(true);
			
			this.matrix.reset();
			this.matrix.postTranslate(image.x, image.y);
			// The image is translated first, then scaled and rotated around the translated image
			// center, which is the pivot every other method assumes when it sets x and y.
			this.matrix.postScale(this.image.scaleX, this.image.scaleY, image.x + image.centerX, image.y + image.centerY);
			this.matrix.postRotate(this.image.degree, image.x + image.centerX, image.y + image.centerY);
			canvas.drawBitmap(this.image.bitmap, this.matrix, this.paint);
			
			canvas.restore();
			
			// The next animation step is applied after drawing, with a fresh invalidate, so each
			// frame shows the previous step until the animator finishes. A touch in progress
			// pauses the animation.
			if(!this.dragging && !this.animator.isFinished())
			{
				float p = this.animator.getCurrentValue();
				this.image.scaleX = this.animStartScale + this.animDeltaScale * p;
				this.image.scaleY = this.image.scaleX;
				this.image.x = this.animStartX + this.animDeltaX * p;
				this.image.y = this.animStartY + this.animDeltaY * p;
				invalidate();
			}
		}
		else if(this.movie != null)
		{
			float w = getWidth();
			float h = getHeight();
			// s is the side of a square box. In MODE_FILL, or when the GIF is larger than the box,
			// the GIF is scaled by the smaller of s/width and s/height around the view center;
			// with s at 540 px, a 270 by 180 GIF gets scale 2 and shows at 540 by 360.
			float s = DimenUtils.toPixel(540);
			if(w > 0 && h > 0)
			{
				canvas.save();
				
				canvas.setDrawFilter(this.drawFilter);
				
				long t = SystemClock.uptimeMillis();
				if(this.movieStartTime == 0)
				{
					this.movieStartTime = t;
				}
				
				int duration = this.movie.duration();
				// A zero duration would make the modulo below divide by zero, so it is treated as
				// one second; playback time wraps at each duration, and the invalidate below keeps
				// frames coming.
				if(duration == 0)
				{
					duration = 1000;
				}
				
				int time = (int)((t - this.movieStartTime) % duration);
				this.movie.setTime(time);
				if(this.fitMode == MODE_FILL || s < this.movie.width() || s < this.movie.height())
				{
					float sx = s / this.movie.width();
					float sy = s / this.movie.height();
					float scale = sx < sy? sx: sy;
					canvas.scale(scale, scale, w / 2, h / 2);
				}
				this.movie.draw(canvas, (w - this.movie.width()) / 2, (h - this.movie.height()) / 2);
				
				canvas.restore();
				
				invalidate();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(SimpleHorizontalListView.resolveMeasure(this.imageWidth, widthMeasureSpec), SimpleHorizontalListView.resolveMeasure(this.imageHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// A size change refits the image and so resets any pan or zoom the user made.
		fitImage(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * A Bitmap passed in by the caller, which is the same object as source, is left alone, while
	 * bitmaps decoded by this view are recycled. movieStartTime returns to 0 so the next GIF plays
	 * from its first frame.
	 */
	public void clear()
	{
		if(this.image != null)
		{
			if(this.image.bitmap != null && this.source != this.image.bitmap)
			{
				this.image.bitmap.recycle();
				this.image.bitmap = null;
			}
		}
		this.source = null;
		this.image = null;
		this.movie = null;
		this.movieStartTime = 0;
	}
}

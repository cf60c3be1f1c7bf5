/*
 * Shows one image on a surface: either a still bitmap, from a file path or a Bitmap, that the user
 * can drag and pinch-zoom, or a GIF that loops by itself. Touch handlers on the UI thread change
 * the shared ImageTransform in item. Each change posts a copy of it to PreviewRenderer, which runs
 * on its own HandlerThread and draws to the stored SurfaceHolder under the renderer's lock.
 * Drawing needs surfaceCreated to store the holder and fitToSize to get a nonzero size and turn
 * the renderer on; surfaceDestroyed turns it off. When a gesture ends, endGesture clamps scale and
 * position, and a large change is played back as precomputed FrameState steps.
 */
package cn.garmevio.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.graphics.FrameState;
import cn.garmevio.graphics.ImageTransform;
import cn.garmevio.graphics.RenderHandler;
import cn.garmevio.scroll.FlingScroller;
import cn.garmevio.tianutils.BitmapLoader;
import cn.garmevio.tianutils.FrameAnimator;
import cn.garmevio.tianutils.MathUtil;
import cn.garmevio.tianutils.SimpleQueue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@Deprecated
public class SimplePreview extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Gap in pixels kept between the image and the view edges when fitting and clamping; padding
	 * << 1 doubles it to cover both sides.
	 */
	public int padding = 5;

	protected HandlerThread renderThread;
	protected PreviewRenderer renderer;
	protected Object source;
	/**
	 * Holds one of PreviewRenderer's MODE constants, which is also passed as the message code for
	 * drawing.
	 */
	protected int mode = 0;
	/**
	 * Cleared by setSource so the next fitToSize with a real size sets position and scale limits
	 * again; later surface size changes keep the user's zoom.
	 */
	protected boolean fitted = false;
	/**
	 * Live transform edited by touch handlers; the renderer only ever gets copies made in
	 * render().
	 */
	protected ImageTransform item;
	protected SurfaceHolder surfaceHolder;

	/**
	 * Spring-back steps, taken from the front one per animator tick.
	 */
	protected ArrayList<FrameState> frames = new ArrayList<FrameState>();
	protected FrameAnimator animator;
	protected float touchX, touchY;
	protected float firstPointerX, firstPointerY;
	protected float secondPointerX, secondPointerY;
	protected float dragOriginX;//拖动起始点（多点触碰时为两指中点）
	protected float dragOriginY;
	/**
	 * Snapshot taken at gesture start; drag and zoom compute absolute values from it instead of
	 * adding deltas, so error does not build up across MOVE events.
	 */
	protected float zoomStartDistance;
	protected float itemStartX;
	protected float itemStartY;
	protected float itemStartScaleX;
	protected float itemStartScaleY;
	protected boolean touching;

	public SimplePreview(Context context)
	{
		super(context);
		initRenderer();
	}

	public SimplePreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initRenderer();
	}

	public SimplePreview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initRenderer();
	}

	protected void initRenderer()
	{
		// The thread must be started before getLooper at the end, which waits until the thread's
		// looper exists.
		renderThread = new HandlerThread("preview");
		renderThread.start();

		getHolder().addCallback(this);
		renderer = new PreviewRenderer(renderThread.getLooper());
	}

	public void setSource(Object source)
	{
		this.source = source;
		fitted  = false;
		if(source instanceof String)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decode reads the header to learn the MIME type without allocating
			// pixels; if the file cannot be decoded, outMimeType stays null and the mode is left
			// unchanged.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)source, options);
			if(options.outMimeType != null && !options.outMimeType.equals(""))
			{
				if(options.outMimeType.equals("image/gif"))
				{
					// A GIF is read fully into memory and decoded as a Movie; item is left as it
					// was, but render() in movie mode never reads it.
					mode = PreviewRenderer.MODE_MOVIE;
					try
					{
						byte[] data = readAll(new FileInputStream((String)source));
						renderer.setMovie(Movie.decodeByteArray(data, 0, data.length));
						// Does nothing while the view has no size yet; surfaceChanged calls
						// fitToSize again once the surface has dimensions.
						fitToSize(getWidth(), getHeight());
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					mode = PreviewRenderer.MODE_ITEM;
					renderer.setMovie(null);
					item = new ImageTransform();
					// This bitmap is loaded by the view itself, so release() recycles it.
					item.bitmap = BitmapLoader.loadBitmap(getContext(), (String)source, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
					item.width = item.bitmap.getWidth();
					item.height = item.bitmap.getHeight();
					// The centre is the pivot that drawItem uses for scaling and rotation, and the
					// point that fitting and clamping place.
					item.centerX = item.width / 2.0f;
					item.centerY = item.height / 2.0f;

					fitToSize(getWidth(), getHeight());
				}
			}
		}
		else if(source instanceof Bitmap)
		{
			mode = PreviewRenderer.MODE_ITEM;
			renderer.setMovie(null);
			item = new ImageTransform();
			// The caller's bitmap is used as is; release() skips recycling it because it is the
			// same object as source.
			item.bitmap = (Bitmap)source;
			item.width = item.bitmap.getWidth();
			item.height = item.bitmap.getHeight();
			item.centerX = item.width / 2.0f;
			item.centerY = item.height / 2.0f;

			fitToSize(getWidth(), getHeight());
		}
		else if(source instanceof Integer)
		{

		}
	}

	protected void fitToSize(int width, int height)
	{
		// Zero-size calls leave fitted false, so a later call with a real size still does the fit.
		if(renderer != null && width > 0 && height > 0)
		{
			if(!fitted)
			{
				if(item != null)
				{
					// Puts the bitmap's centre at the view's centre.
					item.x = width / 2.0f - item.centerX;
					item.y = height / 2.0f - item.centerY;
					// Fit scale is the smaller of the two axis ratios, capped at 1 so small images
					// are never enlarged. Example: view 1080x1920, padding 5, bitmap 2000x1000
					// gives 1070/2000 = 0.535 and 1910/1000 = 1.91, so 0.535.
					float minScale = (width - (padding << 1)) / (float)item.width;
					float minScaleY = (height - (padding << 1)) / (float)item.height;
					minScale = minScale > minScaleY ? minScaleY : minScale;
					if(minScale > 1.0f)
					{
						minScale = 1.0f;
					}
					item.minScale = minScale;
					item.scaleX = item.minScale;
					item.scaleY = item.minScale;
					item.defaultScale = item.minScale;
					// Max scale is the larger ratio of twice the view size to the bitmap size, at
					// least 1. Same example: 2160/2000 = 1.08 and 3840/1000 = 3.84, so 3.84.
					item.maxScale = width * 2 / (float)item.width;
					minScaleY = height * 2 / (float)item.height;
					item.maxScale = item.maxScale > minScaleY ? item.maxScale : minScaleY;
					if(item.maxScale < 1.0f)
					{
						item.maxScale = 1.0f;
					}
				}

				// Set even with no item, as in movie mode, so later size changes skip the fit.
				fitted = true;
			}
			renderer.setSize(width, height);
			// Switches drawing back on after surfaceDestroyed turned it off.
			renderer.setRunning(true);
			render();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored outside item mode, but true is always returned so the view keeps
		// receiving the event stream.
		if(mode == PreviewRenderer.MODE_ITEM && item != null)
		{
			switch(event.getPointerCount())
			{
				case 1:
					// getAction is not masked here, so with one pointer only the plain codes
					// match; any other code, such as a cancel, ends the gesture through
					// onTouchCancel.
					switch(event.getAction())
					{
						//多点和单点触碰，ACTION_DOWN都是ACTION_DOWN
						case MotionEvent.ACTION_DOWN:
						{
							touchX = event.getX();
							touchY = event.getY();
							onTouchDown(event);
						}
						break;

						case MotionEvent.ACTION_MOVE:
						{
							onDrag(event);
						}
						break;

						case MotionEvent.ACTION_UP:
						{
							endGesture(event);
						}
						break;

						default:
						{
							onTouchCancel(event);
						}
						break;
					}
					break;

				case 2:
				{
					// With two pointers, MOVE zooms and a pointer going down snapshots both finger
					// positions as the zoom baseline.
					switch(event.getAction())
					{
						case MotionEvent.ACTION_MOVE:
						{
							onZoom(event);
						}
						break;

						//根据封装数据的不同以及取出方式的不同，分为ACTION_POINTER_X相关（封装了index+event）和ACTION_POINTER_ID_X相关（封装了id+event）
						case MotionEvent.ACTION_POINTER_1_DOWN:
						case MotionEvent.ACTION_POINTER_2_DOWN:
						{
							firstPointerX = event.getX(0);
							firstPointerY = event.getY(0);
							secondPointerX = event.getX(1);
							secondPointerY = event.getY(1);
							onPointerDown(event);
						}
						break;
	
						// When the first finger lifts, the remaining finger at index 1 becomes the
						// new drag anchor, so the next single-pointer MOVE does not make the image
						// jump.
						case MotionEvent.ACTION_POINTER_1_UP:
						{
							onPointerUp(event);
						}
						break;
	
						// When the second finger lifts, the first finger stays and becomes the
						// drag anchor.
						case MotionEvent.ACTION_POINTER_2_UP:
						{
							onPointerChange(event);
						}
						break;

					}
				}
				break;
			}
		}
		return true;
	}


//========================================================================
//方法名：	readAll
//功  能：	把输入流转为byte数组
//------------------------------------------------------------------------
//参  数：	@in	从中读取二进制数据的输入流
//------------------------------------------------------------------------
//返回值：	把输入流转成的byte数组
//========================================================================
	private static byte[] readAll(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] b = new byte[1024];
		int count;

		try
		{
			// Reads in 1024-byte chunks until read returns -1; after an exception, the bytes read
			// so far are returned.
			while((count = in.read(b)) >= 0)
			{
				out.write(b, 0, count);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	protected void render()
	{
		if(mode == PreviewRenderer.MODE_ITEM)
		{
			if(item != null && renderer != null)
			{
				// A copy is queued so UI-thread edits cannot change a transform while it is drawn;
				// each copy is paired with exactly one message.
				renderer.queueItem(PreviewRenderer.MODE_ITEM, (ImageTransform)item.copy());
			}
		}
		else
		{
			// In movie mode this posts a single draw; drawMovie then posts each next frame itself.
			renderer.scheduleDraw(mode);
		}
	}

	protected void onTouchDown(MotionEvent event)
	{
		touching = true;

		// Stops any spring-back first so it does not overwrite the position under the finger.
		stopAnimation();
		saveDragState(touchX, touchY);
		render();
	}

	protected void saveDragState(float x, float y)
	{
		dragOriginX = x;
		dragOriginY = y;
		itemStartX = item.x;
		itemStartY = item.y;
	}

	protected void onPointerDown(MotionEvent event)
	{
		touching = true;

		stopAnimation();
		saveZoomState(firstPointerX, firstPointerY, secondPointerX, secondPointerY);
		render();
	}

	protected void saveZoomState(float x1, float y1, float x2, float y2)
	{
		// The two-finger midpoint serves as the drag origin, so a two-finger move pans as well as
		// zooms.
		saveDragState((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
		zoomStartDistance = MathUtil.distance(x1 - x2, y1 - y2);

		itemStartScaleX = item.scaleX;
		itemStartScaleY = item.scaleY;
	}

	protected void onDrag(MotionEvent event)
	{
		dragTo(event.getX(), event.getY());
		render();
	}

	protected void dragTo(float x, float y)
	{
		// Example: origin (100,100), item start (20,30), finger at (150,90) gives item (70,20).
		item.x = x - dragOriginX + itemStartX;
		item.y = y - dragOriginY + itemStartY;
	}

	protected void onZoom(MotionEvent event)
	{
		zoomTo(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		render();
	}

	protected void zoomTo(float x1, float y1, float x2, float y2)
	{
		float dx = 0, dy = 0;
		float zoomDistance = MathUtil.distance(x1 - x2, y1 - y2);
		// While the fingers are 10 px apart or closer, the scale keeps its last value and only
		// panning is applied.
		if(zoomDistance > 10)
		{
			float scale = zoomDistance / zoomStartDistance;
			// Moves the item's centre away from the start midpoint by the same factor, so the
			// image point under the fingers stays there. Example: centre 200 px right of the
			// midpoint and scale 1.5 give dx = 100, putting the centre 300 px away.
			dx = (itemStartX + item.centerX - dragOriginX) * (scale - 1);
			dy = (itemStartY + item.centerY - dragOriginY) * (scale - 1);
			item.scaleX = scale * itemStartScaleX;
			item.scaleY = item.scaleX;
		}

		item.x = dx + ((x1 + x2) / 2.0f - dragOriginX + itemStartX);
		item.y = dy + ((y1 + y2) / 2.0f - dragOriginY + itemStartY);
	}

	protected void endGesture(MotionEvent event)
	{
		touching = false;

		//超过最大比例则回到最大比例；不大于最小比例则回到默认比例；在两者之间则保持当前比例
		float targetScale;
		// A scale equal to minScale also falls through to defaultScale, which fitToSize sets to
		// the same value.
		if(item.scaleX > item.maxScale)
		{
			targetScale = item.maxScale;
		}
		else if(item.scaleX > item.minScale)
		{
			targetScale = item.scaleX;
		}
		else
		{
			targetScale = item.defaultScale;
		}

		//如果图片宽度超出屏幕可用宽度，则限制左右不留间隙；否则居中
		float targetX;
		float width = item.width * targetScale;
		if(width > getWidth() - (padding << 1))
		{
			// When wider than the space, the centre may range over [minDragX, maxDragX] so no edge
			// pulls inside the padding. Example: view 1080, padding 5, width 2000 gives 75..1005;
			// a centre at 75 puts the right edge at 1075.
			float minDragX = getWidth() - padding - width / 2;
			float maxDragX = width / 2 + padding;

			if(item.x + item.centerX < minDragX)
			{
				//minDragX到maxDragX之间的距离为实际最大可拖区域，宽度为从小于minDragX的边界处拉回的位置
				targetX = minDragX - item.centerX;
			}
			else if(item.x + item.centerX > maxDragX)
			{
				targetX = maxDragX - item.centerX;
			}
			else
			{
				targetX = item.x;
			}
		}
		else
		{
			targetX = getWidth() / 2.0f - item.centerX;
		}

		float targetY;
		float height = item.height * targetScale;
		if(height > getHeight() - (padding << 1))
		{
			float minDragY = getHeight() - padding - height / 2;
			float maxDragY = height / 2 + padding;

			if(item.y + item.centerY < minDragY)
			{
				targetY = minDragY - item.centerY;
			}
			else if(item.y + item.centerY > maxDragY)
			{
				targetY = maxDragY - item.centerY;
			}
			else
			{
				targetY = item.y;
			}
		}
		else
		{
			targetY = getHeight() / 2.0f - item.centerY;
		}
		
		//如果无变化，则渲染结束，如果有变化，则回弹
		if(Math.abs(item.scaleX - targetScale) > 0.1d || Math.abs(item.x - targetX) > 5 || Math.abs(item.y - targetY) > 5)
		{
			FlingScroller scroller = new FlingScroller();

			// All three tracks use the same duration and arguments; the loop below reads xList and
			// yList by scaleList's length.
			scroller.setup(item.scaleX, targetScale, 500L);
			float[] scaleList = scroller.compute(258, 30);

			scroller.setup(item.x, targetX, 500L);
			float[] xList = scroller.compute(258, 30);

			scroller.setup(item.y, targetY, 500L);
			float[] yList = scroller.compute(258, 30);

			int count = scaleList.length;
			frames.clear();
			FrameState state;
			for(int i = 0; i < count; i++)
			{
				state = new FrameState();
				state.x = xList[i];
				state.y = yList[i];
				state.scaleX = scaleList[i];
				state.scaleY = state.scaleX;
				frames.add(state);
			}
			startAnimation();
		}
		else
		{
			item.x = targetX;
			item.y = targetY;
			item.scaleX = targetScale;
			item.scaleY = targetScale;
		}
		// Draws either the snapped state or the current state before the animation's first tick.
		render();
	}

	protected void onPointerUp(MotionEvent event)
	{
		touchX = event.getX(1);
		touchY = event.getY(1);
		saveDragState(touchX, touchY);
	}

	protected void onPointerChange(MotionEvent event)
	{
		touchX = event.getX(0);
		touchY = event.getY(0);

		saveDragState(touchX, touchY);
	}

	protected void onTouchCancel(MotionEvent event)
	{
		endGesture(event);
	}

	/**
	 * Synchronized because the render thread reads the holder while the surface callbacks set it.
	 */
	public synchronized SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}

	public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder)
	{
		this.surfaceHolder = surfaceHolder;
	}

	public void release()
	{
		if(renderThread != null)
		{
			// Quitting the looper ends the render thread; messages still queued are not handled.
			renderThread.quit();
		}

		stopAnimation();

		if(item != null && item.bitmap != null && item.bitmap != source && renderer != null)
		{
			// Recycling under the renderer's lock keeps it from happening in the middle of a draw.
			synchronized(renderer.lock)
			{
				item.bitmap.recycle();
				item.bitmap = null;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		setSurfaceHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		fitToSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(renderer != null)
		{
			// With running false, handleMessage discards draw messages, polling item copies so the
			// queue stays matched.
			renderer.setRunning(false);
		}
		setSurfaceHolder(null);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		if(renderer != null)
		{
			renderer.setBackgroundColor(color);
		}
	}

	public void setBackgroundBitmap(Bitmap bitmap)
	{
		if(renderer != null)
		{
			renderer.setBackgroundBitmap(bitmap);
		}
	}

	protected void startAnimation()
	{
		stopAnimation();

		int total = frames.size();
		if(total > 0)
		{
			// Each tick applies and removes the head of frames and renders it; the listener checks
			// animator so ticks arriving after stopAnimation do nothing.
			animator = new FrameAnimator(30, total, new FrameAnimator.FrameListener()
			{
				@Override
				public void onFrame(int index)
				{
					if(item != null && animator != null && frames.size() > 0)
					{
						FrameState state = frames.remove(0);
						item.x = state.x;
						item.y = state.y;
						item.scaleX = state.scaleX;
						item.scaleY = state.scaleY;
						render();
					}
				}
			});
			animator.start();
		}
	}

	protected void stopAnimation()
	{
		if(animator != null)
		{
			animator.stop();
			animator = null;
		}
	}

	protected class PreviewRenderer extends RenderHandler
	{
		public static final int MODE_NONE = 0;
		/**
		 * These values double as Message.what codes for draw requests.
		 */
		public static final int MODE_ITEM = 16;
		public static final int MODE_MOVIE = 32;

		/**
		 * Holds the transform copies from queueItem, consumed one per MODE_ITEM message.
		 */
		protected SimpleQueue itemQueue = new SimpleQueue();

		protected Movie movie;
		/**
		 * Zero means no frame has been drawn yet; the first drawMovie sets it, and playback time
		 * counts from it.
		 */
		protected long movieStartTime;
		protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		protected Paint paint = new Paint();
		protected Matrix matrix = new Matrix();

		public PreviewRenderer(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message message)
		{
			// All drawing runs under the lock shared with setMovie and release.
			synchronized(lock)
			{
				if(running)
				{
					try
					{
						SurfaceHolder holder = getSurfaceHolder();
						if(holder != null)
						{
							switch(message.what)
							{
								case MODE_ITEM:
								drawItem(holder);
								break;

								case MODE_MOVIE:
								drawMovie(holder);
								break;

								default:
								drawFrame(holder);
								break;
							}
						}
						else if(message.what == MODE_ITEM)
						{
							// With no surface, the paired copy is still removed so the queue stays
							// matched with its messages.
							itemQueue.poll();
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
				else if(message.what == MODE_ITEM)
				{
					itemQueue.poll();
				}
			}
		}

		protected void drawFrame(SurfaceHolder holder)
		{
			// lockCanvas can return null when the surface is not ready, in which case nothing is
			// drawn.
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{
				drawBackground(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}

		protected void drawBackground(Canvas canvas)
		{
			canvas.save();
			// Clears the canvas first so a translucent background colour does not build up across
			// frames.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			if(bgShader != null)
			{
				canvas.setDrawFilter(drawFilter);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setShader(bgShader);
				canvas.drawRect(0, 0, width, height, paint);
			}
			else
			{
				canvas.drawColor(bgColor);
			}
			canvas.restore();
		}

		protected void drawItem(SurfaceHolder holder)
		{
			ImageTransform item = (ImageTransform)itemQueue.poll();
			if(item != null)
			{
				if(item.bitmap != null && !item.bitmap.isRecycled())
				{
					Canvas canvas = holder.lockCanvas();
					if(canvas != null)
					{
						drawBackground(canvas);
						canvas.save();
						canvas.setDrawFilter(drawFilter);
						paint.reset();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						matrix.reset();
						// Translate first, then scale and rotate around the item's centre in view
						// coordinates, so zoom pivots on the image's middle.
						matrix.postTranslate(item.x, item.y);
						matrix.postScale(item.scaleX, item.scaleY, item.x + item.centerX, item.y + item.centerY);
						matrix.postRotate(item.degree, item.x + item.centerX, item.y + item.centerY);
						canvas.drawBitmap(item.bitmap, matrix, paint);
						canvas.restore();

						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		protected void drawMovie(SurfaceHolder holder)
		{
			Movie movie = this.movie;
			if(movie != null)
			{
				Canvas canvas = holder.lockCanvas();
				if(canvas != null)
				{
					long now = SystemClock.uptimeMillis();

					drawBackground(canvas);
					canvas.save();
					canvas.setDrawFilter(drawFilter);

					if(movieStartTime == 0)
					{
						movieStartTime = now;
					}

					int duration = movie.duration();
					// A zero duration becomes 1000 so the modulo below never divides by zero.
					if(duration == 0)
					{
						duration = 1000;
					}
					movie.setTime((int)((now - movieStartTime) % duration));

					// A movie larger than the surface is shrunk around the view centre to fit; it
					// is never enlarged.
					if(width < movie.width() || height < movie.height())
					{
						float scale = width / (float)movie.width();
						float scaleY = height / (float)movie.height();
						scale = scale < scaleY ? scale : scaleY;
						canvas.scale(scale, scale, width / 2.0f, height / 2.0f);
					}

					movie.draw(canvas, (width - movie.width()) / 2, (height - movie.height()) / 2);
					canvas.restore();

					long elapsed = SystemClock.uptimeMillis() - now;
					// Aims at about one frame per 34 ms: a draw taking 10 ms waits 24, and one
					// over 33 ms waits 1. Posting here keeps the loop going for as long as the
					// movie and surface exist.
					sendEmptyMessageDelayed(MODE_MOVIE, (elapsed > 33 ? 1 : 34 - elapsed));

					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		public void setMovie(Movie movie)
		{
			synchronized(lock)
			{
				this.movie = movie;
			}
		}

		public void scheduleDraw(int mode)
		{
			// Posts the draw with a 1 ms delay on the render thread.
			sendEmptyMessageDelayed(mode, 1);
		}

		public void queueItem(int mode, ImageTransform item)
		{
			itemQueue.offer(item);
			sendEmptyMessageDelayed(mode, 1);
		}
	}
}

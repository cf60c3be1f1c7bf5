/*
 * Abstract Android view that loads an image file on a background thread and lets the user drag it
 * with one finger and pinch-zoom it with two. It keeps a Matrix of scale plus translation for
 * subclasses to draw with. The first onDraw reads the canvas's maximum bitmap size and then starts
 * a thread that decodes the file within a memory budget and calls initBitmap; a Handler then sets
 * loadFinished and notifies the listener. Touch moves update startX/startY, finalScale and
 * bitmapWidth/bitmapHeight, let the subclass border checks adjust them, and rebuild the matrix.
 * setImage has to be called before the first draw, because that is when the loader reads fileSrc.
 */
package com.velrivex.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.utils.Utils;

import java.lang.reflect.Method;

/**
 * Subclasses supply the border checks, initBitmap and createImage; this class owns loading,
 * gesture state and the matrix.
 */
public abstract class ClipView extends View{

	//底下的按钮栏高度
	protected final int BTM_BAR_HEIGHT = Utils.getRealPixel2(100);
	//当前的缩放比例
	private float tempScale = 1.0f;
	//最终的缩放比例
	protected float finalScale = 1.0f;
	//最小的缩放比例
	protected float minScale = 1.0f;
	//最大的缩放比例
	protected float maxScale = 20.0f;
	//视窗宽高	
	protected int viewWidth, viewHeight;
	/**
	 * Unscaled size; a pinch multiplies it by finalScale to get bitmapWidth/bitmapHeight.
	 */
	protected int oriBitmapWidth, oriBitmapHeight;
	protected float bitmapWidth, bitmapHeight;

	protected PorterDuffXfermode xfermode;
	protected Paint invalidAreaPaint;
	protected Paint validAreaPaint;
	protected Paint edgingPaint;
	protected int saveFlags;
	/**
	 * 图片按比例缩放后整个图片的起始画点
	 **/
	protected float startX = 0, startY = 0;
	//按下时的初始 X，Y坐标
	private float downX;
	private float downY;
	//X，Y轴方向上的位移
	private float disX = 0.0f, disY = 0.0f;
	//移动中上一移动步骤中的X，Y轴方向上的位移
	private float preDisX;
	/**
	 * Snapshot taken at the first move of a drag or pinch; later moves are measured against it,
	 * not accumulated.
	 */
	private float preDisY;
	private float preStartX;
	private float preStartY;
	private float preW;
	private float preH;
	//上一个捏合手势两个手指的初始距离
	private double preFingerDis;
	//上一个捏合手势时的初始缩放比例
	private float preScale;
	//上一个捏合手势两个手指的中间点X，Y坐标自身对应的缩放基准点X，Y坐标的比例值
	private float scaleCenXBase;
	/**
	 * Position of the pinch midpoint as a fraction of the scaled image, e.g. 0.25 when the
	 * midpoint sits a quarter of the way across.
	 */
	private float scaleCenYBase;
	//有效的裁剪区域宽高
	protected int validWidth, validHeight;
	//裁剪图和缩放描画的相关类
	protected Matrix matrix;
	protected Bitmap mBitmap;	
	protected PaintFlagsDrawFilter mDrawFilter;
	private int mMaxBitmapWidth;
	private int mMaxBitmapHeight;
	/**
	 * Makes the canvas-size query and the load thread happen once, on the first draw only.
	 */
	private boolean mInitializedBitmapSize = false;

	//触摸状态标识符
	private boolean isMoving = false;
	private boolean isInflating = false;

	//bitmap是否load完成标识符
	protected boolean loadFinished = false;
	//bitmapload完成给外界的接口
	private OnLoadFinished listener;
	private String fileSrc;
	//handler
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
			{
				loadFinished = true;
				if (listener != null)
				{
					listener.onFinished();
				}
				invalidate();
			}
			else if(msg.what == 2)
			{
				loadFinished = true;
				if (listener != null)
				{
					listener.onBitmapInvalid();
				}
			}
		}
		
	};
	
	//线程
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			// 0.4f is the fraction of the maximum heap that decodeBigImage may budget for the
			// pixels.
			mBitmap = decodeBigImage(fileSrc, 0.4f);
			if (mBitmap != null)
			{
				// initBitmap runs on this worker thread before the message is sent, so subclass
				// setup is done by the time loadFinished turns true.
				initBitmap();
				msg.what = 1;
			}
			else{
				msg.what = 2;
			}
			mHandler.sendMessage(msg);
		}
	};
	public ClipView(Context context){

		super(context);
		init();
		
	}
	public ClipView(Context context, AttributeSet attrs){

		super(context, attrs);
		init();
	}
	public ClipView(Context context, AttributeSet attrs, int defStyle){

		super(context, attrs, defStyle);
		init();
	}
	protected void init(){

		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		// Combined layer-save flags kept for subclasses; nothing in this class uses them.
		saveFlags = Canvas.MATRIX_SAVE_FLAG |  Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
		matrix = new Matrix();
		// 裁剪图抗锯齿 
		mDrawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		//剪切无效域的绘图对象
		invalidAreaPaint = new Paint();
		invalidAreaPaint.setAntiAlias(true);
		invalidAreaPaint.setColor(Color.BLACK);
		// Alpha 150 of 255 gives the semi-transparent dark veil over the area outside the crop.
		invalidAreaPaint.setAlpha(150);
		//剪切有效域的绘图对象
		validAreaPaint = new Paint();
		validAreaPaint.setAntiAlias(true);
		//剪切外沿边框的绘图对象
		edgingPaint = new Paint();
		edgingPaint.setAntiAlias(true);
		edgingPaint.setColor(Color.WHITE);
		edgingPaint.setStyle(Paint.Style.STROKE);
		edgingPaint.setStrokeWidth(2);
	}	
	@Override
    protected void onDraw(Canvas canvas) {

		if (!mInitializedBitmapSize){
			mInitializedBitmapSize = true;
			// Must run before the thread starts, since decodeBigImage reads
			// mMaxBitmapWidth/Height; they stay 0 when unavailable.
			initCanvasMaxBitmapSize(canvas);
			new Thread(loadRunnable).start();
		}
		canvas.setDrawFilter(mDrawFilter);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){

		int actionMasked = event.getActionMasked();
		switch (actionMasked)
		{
			case MotionEvent.ACTION_UP: 
			// Lifting any finger ends both gestures, so the next MOVE takes a fresh snapshot
			// instead of jumping.
			case MotionEvent.ACTION_POINTER_UP:
			{
				isMoving = false;
				isInflating = false;
				break;
			}
			case MotionEvent.ACTION_DOWN:
			// getX() reads pointer index 0, so a second finger going down re-anchors the drag
			// origin.
			case MotionEvent.ACTION_POINTER_DOWN:
			{

				downX = event.getX();
				downY = event.getY();
				isMoving = false;
				isInflating = false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float currentX = event.getX();
				float currentY = event.getY();

				if(event.getPointerCount() == 1){

					disX = currentX - downX;
					disY = currentY - downY;
					// The first move only records a baseline. Trace: down at x=100, first move at
					// 105 sets preDisX=5, a move at 130 then translates 25, so the first few
					// pixels are not applied.
					if(! isMoving){

						isMoving = true;
						preDisX = disX;
						preDisY = disY;
						preStartX = startX;
						preStartY = startY;
					}
					else {
						matrix.reset(); 

						float translateX = disX - preDisX;
						float translateY = disY - preDisY;
						startX = preStartX + translateX;
						startY = preStartY + translateY;
						// Runs before the matrix is rebuilt, so any change it makes to
						// startX/startY is what gets drawn.
						movingCheckBorder(bitmapWidth, bitmapHeight);
						// Scale about the origin first, then shift to the start point; swapping
						// the order would scale the offset too.
						matrix.postScale(finalScale, finalScale);
						matrix.postTranslate(startX, startY);
						invalidate();
					}
				}
				else if (event.getPointerCount() == 2)
				{
					int FirstX = (int)event.getX(0);
					int FirstY = (int)event.getY(0);
					int SecondX = (int)event.getX(1);
					int SecondY = (int)event.getY(1);
					float mXoffset = Math.abs(FirstX - SecondX);
					float mYoffset = Math.abs(FirstY - SecondY);
					double fingerDis =  calculateFingersDis(event);
					if(!isInflating){
						isInflating = true;
						initInflating(FirstX, SecondX, FirstY, SecondY, mXoffset, 
								mYoffset, fingerDis);
					}
					else {
						// Example: start distance 200, now 300, so tempScale is 1.5; with preScale
						// 2, finalScale becomes 3, then it is clamped into [minScale, maxScale].
						tempScale = (float) (fingerDis/preFingerDis);//着两个手指的比例因子
						finalScale = preScale * tempScale;//缩放倍数
						if(finalScale > maxScale){

							finalScale = maxScale;		
						}
						else if (finalScale < minScale){

							finalScale = minScale;
						}	

						float mToScaleHeight = oriBitmapHeight * finalScale;
						float mToScaleWidth = oriBitmapWidth * finalScale;
						bitmapWidth = mToScaleWidth;
						bitmapHeight = mToScaleHeight;
						// Keeps the pinch midpoint fixed. With preW 1000, new width 1500 and
						// scaleCenXBase 0.25, saveDitX is -125, and the int cast truncates toward
						// zero.
						int saveDitX = (int)((preW - mToScaleWidth) * scaleCenXBase);
						int saveDitY = (int)((preH - mToScaleHeight) * scaleCenYBase);

						startX = preStartX + saveDitX;
						startY = preStartY + saveDitY;
						zoomingCheckBorder(FirstX, SecondX, FirstY, SecondY, mXoffset, mYoffset, fingerDis, mToScaleWidth, mToScaleHeight);
						//刷新matrix部分
						matrix.reset();
						matrix.postScale(finalScale, finalScale);
						matrix.postTranslate(startX, startY);
						invalidate();
					}
				}
			}
		}
		return true;
	}
	/**
	*   初始化缩放前的参数
	*   @param FirstX 第一点X坐标
	*   @param SecondX 第二点X坐标
	*   @param FirstY 第一点Y坐标
	*   @param SecondY 第二点Y坐标
	*   @param mXoffset X坐标差
	*   @param mYoffset Y坐标差
	*   @param fingerDis 两点距离差

	*/
	protected void initInflating(float FirstX, float SecondX, float FirstY, 
			float SecondY, float mXoffset, float mYoffset, double fingerDis){
		
		// The midpoint is the smaller coordinate plus half the gap. Dividing by
		// bitmapWidth/bitmapHeight needs them set to non-zero sizes before any pinch.
		preStartX = startX;
		preStartY = startY;
		float lastY = (FirstY < SecondY ? FirstY : SecondY);
		float lastX = (FirstX < SecondX ? FirstX : SecondX);
		lastX += mXoffset/2;
		lastY += mYoffset/2;
		scaleCenXBase = (lastX - startX) / bitmapWidth;  
		scaleCenYBase = (lastY - startY) / bitmapHeight;
		preFingerDis = fingerDis;
		preScale = finalScale;
		preH = bitmapHeight;
		preW = bitmapWidth;
	}
	 /**
	    *   移动时的边界检测
	    * @param mToScaledBitmapWidth 
	 * @param mToScaledBitmapHeight 
	    */
	abstract public void movingCheckBorder(float mToScaledBitmapWidth, float mToScaledBitmapHeight);

	/**
	    *   缩放时的边界检测
	  * @param FirstX 第一点X坐标
	    * @param SecondX 第二点X坐标
	    * @param FirstY 第一点Y坐标
	    * @param SecondY 第二点Y坐标
	    * @param mXoffset X坐标差
	    * @param mYoffset Y坐标差
	    * @param fingerDis 两点距离差
	    * @param mToScaleWidth 缩放后的宽
	    * @param mToScaleHeight 缩放后的高
	    */
	abstract public void zoomingCheckBorder(float FirstX, float SecondX, float FirstY, 
			float SecondY, float mXoffset, float mYoffset, double fingerDis, float mToScaleWidth, float mToScaleHeight);

	/**
	 * 根据缩放倍率来生成Bitmap
	 * 
	 * @param multiple
	 *            倍率
	 * @return 生成的Bitmap
	 */
	public abstract Bitmap createImage(int multiple);

	/**
	    *   两手指间的距离长度
	    */
	private double calculateFingersDis(MotionEvent event){

		// Euclidean distance between pointers 0 and 1; the caller checks that the pointer count is
		// 2.
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		double length = Math.sqrt(x * x + y * y);

		return length;
	}
	/**
	 * Only stored; the load thread reads it on the first draw.
	 */
	public void setImage(String img) {
		this.fileSrc = img;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		// Sizes are cached on every layout for subclasses' border and draw code.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
	}
	/**
	 * Canvas.getMaximumBitmapWidth/Height are looked up by reflection. Any exception is swallowed
	 * and leaves both limits at 0, which decodeBigImage treats as "no canvas limit"; the fields
	 * are assigned only after both calls succeed.
	 */
	private void initCanvasMaxBitmapSize(Canvas canvas) { 
		int w = 0, h = 0; 
		int tmpSize = 0; 
		try { 
			Method getmbh = Canvas.class.getMethod("getMaximumBitmapHeight"); 
			Method getmbw = Canvas.class.getMethod("getMaximumBitmapWidth");

			if (getmbh != null) 
			{ 
				Object objh = getmbh.invoke(canvas, (Object[]) null);

				if (objh != null) 
				{ 
					tmpSize = ((Integer) objh).intValue(); 
					if (tmpSize != 0) h = tmpSize; 
				} 
			} 
			if (getmbw != null) 
			{ 
				Object objw = getmbw.invoke(canvas, (Object[]) null); 
				if (objw != null) 
				{ 
					tmpSize = ((Integer) objw).intValue(); 
					if (tmpSize != 0) w = tmpSize; 
				} 
			} 
			mMaxBitmapWidth = w; 
			mMaxBitmapHeight = h; 
		} 
		catch (Exception e) 
		{ 
		} 
	}
	public Bitmap decodeBigImage(String file, float maxMem) {

		// 按可用内存的比例计算图片最大边长
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() * maxMem);
		int maxSize = (int) (Math.sqrt((maxMemory / 4)) / 2);

		// Smaller canvas maximum; 0 when the query failed.
		int limitSize = mMaxBitmapWidth < mMaxBitmapHeight ? mMaxBitmapWidth : mMaxBitmapHeight;
		if (limitSize > 0)
		{
			if (maxSize > limitSize)
				maxSize = limitSize;
		}

		// 从文件中获取尺寸
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only pass fills outWidth/outHeight and outMimeType without allocating pixels.
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(file, opt);

		// 之后真正解码图片
		opt.inJustDecodeBounds = false;

		// 检测图片大小
		int bigOne = (opt.outWidth > opt.outHeight ? opt.outWidth
				: opt.outHeight);

		// 检测是否需要采样
		int sampleSize = bigOne / maxSize;
		// Integer division, e.g. a 6000 px side over 2590 gives 2; images smaller than maxSize
		// give 0, which becomes 1 (no subsampling).
		sampleSize = (sampleSize == 0) ? 1 : sampleSize;

		opt.inSampleSize = sampleSize;


		Bitmap bitmap = null;
		// 生成缩小图
		for (int i = 0; i < 3; i++) {
			try {
				bitmap = BitmapFactory.decodeFile(file, opt);			
				break;

			} catch (OutOfMemoryError e) {
				opt.inSampleSize++;
			}
		}
		if(bitmap != null) {
			int iw = bitmap.getWidth();
			int ih = bitmap.getHeight();

			System.out.println("bitmap width:" + iw);
			System.out.println("bitmap height:" + ih);

			int big = (iw > ih ? iw : ih);

			// Still larger than the canvas can draw, so Utils.scaleBitmap is given limitMaxSize,
			// which is halved after each OutOfMemoryError.
			if (limitSize > 0)
			{
				if(big > limitSize) {
					int limitMaxSize = limitSize;
					for (int i = 0; i< 3; i++)
					{
						try{
							bitmap = Utils.scaleBitmap(bitmap, limitMaxSize);
						}
						catch (OutOfMemoryError e) {
							limitMaxSize = limitMaxSize / 2;
						} 
					}
				}
			}
		}
		// EXIF-style rotation is applied only when the type is JPEG or unknown; Matrix.setRotate
		// takes degrees, and the unrotated bitmap is recycled once the rotated copy exists.
		if (null != bitmap && (opt.outMimeType == null || opt.outMimeType.equals("image/jpeg"))){
			int jpgRotate = Utils.getJpgRotation(file);
			if (jpgRotate != 0){
				Matrix m = new Matrix();  
				m.setRotate(jpgRotate);			
				Bitmap bmpTemp = bitmap;
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
				bmpTemp.recycle();
			}
		}
		return bitmap;
	}

	abstract protected void initBitmap();

	/**
	 * Frees the pixels and drops the reference; it expects a bitmap to be loaded.
	 */
	public void recycleBitmap()
	{
		mBitmap.recycle();
		mBitmap = null;
	}
	/**
	 * Callbacks arrive through mHandler, after loadFinished is set.
	 */
	public void setOnBitmapLoadFinishedListener(OnLoadFinished loadFinishedListener)
	{
		listener = loadFinishedListener;
	}
	/**
	 * onFinished follows a successful decode and initBitmap; onBitmapInvalid follows a decode that
	 * returned null.
	 */
	public interface OnLoadFinished
	{
		public void onFinished();
		public void onBitmapInvalid();
	}
}

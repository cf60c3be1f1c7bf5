/*
 * Draws a horizontally scrolling row of fixed-size cells onto a single View, with no child views.
 * Each visible item is painted into the bitmap of a reusable HorizontalListCell, and onDraw blits
 * those bitmaps at positions taken from scrollOffset. Touch handling tells a tap from a drag by
 * touchSlop, drags scrollOffset within overscroll bounds, and on release either starts a fling or
 * springs back through FlingScroller; onDraw then keeps polling the scroller and invalidating
 * until it finishes. layoutCells, run after setList and on size changes, recomputes the scroll
 * limits and resizes the active and recycled cell pools. Subclasses override createCell, the
 * cell's draw method and the onItem callbacks.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.scroll.FlingScroller;

import java.util.ArrayList;

/**
 * 横向简单滑动列表 <br>
 * 子类覆盖createCell()创建自己的格子，并在格子的draw函数中绘制格子内容 <br>
 */
public class SimpleHorizontalListView extends View {

	/*
	 * 常量
	 */
	final protected static float MAX_VELOCITY = 1200.0f;

	/*
	 * 预定义值
	 */
	//缓冲池大小（回收格子的数量）
	public int poolSize = 4;
	/**
	 * Sizes and margins are in pixels. itemWidth must be positive before layoutCells builds any
	 * cells, and marginLeft plus itemWidth plus marginRight forms the stride used for all index
	 * and offset math.
	 */
	public int itemWidth = 0;
	public int itemHeight = 0;
	public int marginLeft = 0;
	public int marginRight = 0;
	/**
	 * overscrollDistance is how far a drag may pass either end; it also scales the spring-back
	 * time in onPressUp.
	 */
	public int overscrollDistance = 0;
	public int touchSlop = 0;

	/*
	 * 内部变量
	 */
	protected ArrayList<HorizontalListItem> items = new ArrayList<HorizontalListItem>();
	/**
	 * activeCells holds the cells drawn in the last frame. recycledCells is the spare pool, and
	 * onDraw takes cells from it without checking that it is non-empty.
	 */
	protected ArrayList<HorizontalListCell> activeCells = new ArrayList<HorizontalListCell>();
	protected ArrayList<HorizontalListCell> recycledCells = new ArrayList<HorizontalListCell>();
	protected FlingScroller scroller;
	/**
	 * scrollOffset is the pixel distance of the row start left of the view's left edge. It is
	 * negative only while overscrolled past the first item.
	 */
	protected int scrollOffset = 0;
	protected int flingTarget = 0;
	protected int maxScroll = 0;
	protected int minBound = 0;
	protected int maxBound = 0;
	protected boolean pressed = false;
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();

	protected VelocityTracker velocityTracker;
	protected int activePointerId;
	protected float velocityX;
	protected int downX = 0;
	protected int downY = 0;
	protected int scrollAtPress = 0;
	protected int pressedIndex = -1;

	protected boolean clickPending = false;

	public SimpleHorizontalListView(Context context) {
		super(context);
		initScroller();
	}

	public SimpleHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public SimpleHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	protected void initScroller(){
		scroller = new FlingScroller();
	}

	/**
	 * 绘制可见的滑动格子
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		///////////////////////////////////////////////////////////////////回收不必要的格子，并缓存能利用的格子到画格子列表，尽最大可能的利用格子
		int stride = marginLeft + itemWidth + marginRight;
		// Example: stride 100, width 300, scrollOffset 250 gives cap ceil(400/100) = 4, startID 2
		// and endID 5, clamped to the last item.
		if(stride > 0 && items != null && items.size() > 0) {
			//可视格子容量
			int cap = visibleCount(getWidth(), stride);
			//可视格子列表的起始与终止ID
			int startID = scrollOffset/stride;
			if(startID < 0){
				startID = 0;
			}else if(startID >= items.size()){
				startID = items.size() - 1;
			}
			int endID = startID + cap - 1;
			if(endID >= items.size()){
				endID = items.size() - 1;
			}
			cap = endID - startID + 1;

			if(cap > 0){
				//回收不必要的格子
				recycledCells.addAll(activeCells);
				activeCells.clear();

				//准备格子列表
				HorizontalListCell tmpCells[] = new HorizontalListCell[cap];

				//尽最大可能的利用已有的格子
				for(int i = 0; i < cap; i++){
					HorizontalListItem tmpItem = items.get(i + startID);
					for(int j = 0; j < recycledCells.size(); j++){
						if(recycledCells.get(j).item != null && tmpItem.itemId == recycledCells.get(j).item.itemId){
							tmpCells[i] = recycledCells.remove(j);
							break;
						}
					}
				}

				//规划余下的格子
				for(int i = 0; i < cap; i++){
					if(tmpCells[i] == null){
						tmpCells[i] = recycledCells.remove(0);
					}
				}

				///////////////////////////////////////////////////////////////////绘制格子
				//开始绘制的X坐标
				int startX = 0;
				// While overscrolled left, startID is 0 and the row is shifted right by the
				// overscroll. Otherwise the first cell starts partly off screen; for scrollOffset
				// 250 and stride 100 it starts at -50 + marginLeft.
				if(scrollOffset < 0){
					startX = -scrollOffset + marginLeft;
				}else{
					startX = -(scrollOffset%stride) + marginLeft;
				}

				// Cells are centred vertically in the view.
				int startY = (getHeight() - itemHeight)/2;

				paint.reset();
				for(int i = 0; i < cap; i++){
					activeCells.add(tmpCells[i]);
					tmpCells[i].setItem(items.get(i + startID));
					canvas.drawBitmap(tmpCells[i].bitmap, startX, startY, paint);
					//相邻格子之间间距必须包含
					startX += stride;
				}
			}
		}

		///////////////////////////////////////////////////////////////////更新滚动，实现滚动无限连贯
		if(!pressed && !scroller.isFinished()) {
			scrollOffset = (int)scroller.getCurrentValue();
			invalidate();
		}
	}

	public void setList(ArrayList<?> list) {
		if(list != null) {
			// A shallow copy is kept, so later adds or removes on the caller's list do not change
			// the displayed items; a null list keeps the old items.
			items = (ArrayList)list.clone();
		}
		layoutCells();
	}

	/**
	 * 释放VelocityTracker对象
	 */
	public void stopTracking(){
		releaseVelocityTracker();
	}

	protected int visibleCount(int width, int stride) {
		// One stride is added to the width so that cells partly visible at both edges are counted;
		// e.g. width 300 and stride 100 give 4.
		return stride > 0 ? (int)Math.ceil((float)(width + stride)/stride) : 0;
	}

	/**
	 * 根据itemWidth与itemHeight创建单个控件格子对象
	 * @return 新的格子
	 */
	public HorizontalListCell createCell(){
		return(new HorizontalListCell(itemWidth, itemHeight));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				onPressDown(event);
				// Remember where the motion event started
				resetVelocityTracker();
				velocityTracker.addMovement(event);
				activePointerId = event.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				onPressMove(event);

				// Movement is tracked only once the gesture is a drag, so the fling velocity
				// ignores the slop phase of a tap.
				if(!clickPending) {
					// Track the pointer movement
					ensureVelocityTracker();
					velocityTracker.addMovement(event);
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if(velocityTracker != null) {
					//更新滑动速度
					velocityTracker.addMovement(event);
					// Velocity is in pixels per second, capped by the platform's maximum fling
					// velocity.
					velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
					velocityX = velocityTracker.getXVelocity(activePointerId);
					releaseVelocityTracker();
				}else {
					velocityX = 0.0f;
				}

				onPressUp(event);

				break;
			}

			// A cancelled gesture produces no click and no fling velocity, but onPressUp still
			// clamps the offset or springs it back.
			case MotionEvent.ACTION_CANCEL:
				releaseVelocityTracker();
				clickPending = false;
				velocityX = 0.0f;
				onPressUp(event);
				break;

			default:
				break;
		}

		return true;
	}

	protected void resetVelocityTracker() {
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}

	protected void ensureVelocityTracker() {
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	protected void releaseVelocityTracker() {
		if(velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	protected void onPressDown(MotionEvent event) {
		pressed = true;
		scrollAtPress = scrollOffset;
		downX = (int)event.getX();
		downY = (int)event.getY();
		//刷新滑动停止目标点
		flingTarget = scrollOffset;

		pressedIndex = indexAt(downX);
		if(pressedIndex >= 0) {
			onItemPressed(pressedIndex);
			invalidate();
		}

		// Every press starts as a possible click until onPressMove sees movement past touchSlop.
		clickPending = true;
	}

	protected void onPressUp(MotionEvent event) {
		if(pressed) {
			if(pressedIndex >= 0) {
				onItemReleased(pressedIndex);

				//检测点击事件
				if(clickPending) {
					onItemClicked(pressedIndex);
				}

				invalidate();
			}

			clickPending = false;
			pressedIndex = -1;

			//根据抬起时的速度计算惯性滚动的目标位置
			float startX = -velocityX;
			float accelX = MAX_VELOCITY;
			if(startX > 0.0f) {
				accelX = -MAX_VELOCITY;
			}

			float flingTime = Math.abs(startX/accelX);

			flingTarget = (int)(flingTime * (accelX * flingTime) / 2.0f + startX * flingTime) + scrollOffset;

			// If the row is already at or past an edge and would stay there, it springs back to
			// the edge instead of flinging.
			if((scrollOffset >= maxScroll && flingTarget >= maxScroll) || (scrollOffset <= 0 && flingTarget <= 0)) {
				//已越界，回弹到边界
				if(flingTarget > maxScroll) {
					flingTarget = maxScroll;
				}else if(flingTarget < 0) {
					flingTarget = 0;
				}
				if(Math.abs(flingTarget -scrollOffset) > 4 && overscrollDistance > 0) {
					// The duration is distance divided by overscrollDistance, times 350 ms; e.g.
					// 50 px back with overscrollDistance 100 takes 175 ms. Short distances snap at
					// once.
					scroller.startScroll(scrollOffset, flingTarget, (long)((float)Math.abs(flingTarget -scrollOffset)/overscrollDistance*350));
					scroller.setEaseType(0xff/14);
				}else {
					scrollOffset = flingTarget;
				}
			}else {
				// Fling
				if(flingTarget > maxScroll) {
					flingTarget = maxScroll;
				}else if(flingTarget < 0) {
					flingTarget = 0;
				}
				if(Math.abs(flingTarget -scrollOffset) <= 3) {
					scrollOffset = flingTarget;
				}else {
					scroller.startFling(scrollOffset, flingTarget, 0, startX, accelX);
				}
			}
		}

		invalidate();
		pressed = false;
	}

	protected void onPressMove(MotionEvent event) {
		if(pressed) {
			int xDelta = (int)(downX -event.getX());

			if(clickPending) {
				int yDelta = (int)(downY -event.getY());
				// The vertical slop is twice the horizontal slop. Once the slop is passed, downX
				// and downY are reset to the current point, so the drag starts from there with no
				// jump; scrollAtPress is kept.
				if(Math.abs(xDelta) > touchSlop || Math.abs(yDelta) > (touchSlop << 1)) {
					// 移动超出阈值，不再视为点击
					clickPending = false;

					downX = (int)event.getX();
					downY = (int)event.getY();
				}
			}else {
				// The finger delta is added to the offset saved at press time, and the result is
				// clamped to the overscroll bounds, not to 0..maxScroll.
				scrollOffset = scrollAtPress + xDelta;

				if(scrollOffset > maxBound) {
					scrollOffset = maxBound;
				}else if(scrollOffset < minBound) {
					scrollOffset = minBound;
				}


				flingTarget = scrollOffset;

				invalidate();
			}
		}
	}

	/**
	 * 根据按下点的X坐标得到对应的控件列表项的索引 <br>
	 * 注意：若不在有效列表项范围内则返回-1
	 * @param x X坐标
	 * @return 结果索引
	 */
	protected int indexAt(int x) {
		int stride = marginLeft + itemWidth + marginRight;
		if(stride > 0 && items != null && items.size() > 0) {
			// The index comes from the press position downX plus scrollOffset; e.g. stride 100,
			// downX 30 and scrollOffset 250 give item 2.
			int index = (downX + scrollOffset)/stride;
			if(index >= 0 && index < items.size()) {
				return(index);
			}
		}
		return(-1);
	}

	/**
	 * 处理列表项的按下事件 <br>
	 * 子类覆盖实现
	 * @param id 列表项的索引
	 */
	protected void onItemPressed(int id) {}

	/**
	 * 处理列表项的抬起事件 <br>
	 * 子类覆盖实现
	 * @param id 列表项的索引
	 */
	protected void onItemReleased(int id) {}

	/**
	 * 处理列表项的点击事件 <br>
	 * 子类覆盖实现
	 * @param id 列表项的索引
	 */
	protected void onItemClicked(int id) {}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width defaults to 0, so it is non-zero only under an EXACTLY spec; the height
		// defaults to itemHeight.
		widthMeasureSpec = resolveMeasure(0, widthMeasureSpec);
		heightMeasureSpec = resolveMeasure(itemHeight, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The size is replaced unless the mode is EXACTLY. The mode is kept, but UNSPECIFIED becomes
	 * EXACTLY, as View.onMeasure takes no size from an UNSPECIFIED spec.
	 */
	public static int resolveMeasure(int defaultSize, int spec) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(spec);
		int specSize = MeasureSpec.getSize(spec);
		switch(specMode) {
			case MeasureSpec.UNSPECIFIED:
				result = defaultSize;
				specMode = MeasureSpec.EXACTLY;
				break;
			case MeasureSpec.AT_MOST:
				result = defaultSize;
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
		}

		return MeasureSpec.makeMeasureSpec(result, specMode);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width changes maxScroll and how many cells are visible, so both are rebuilt.
		layoutCells();
	}

	protected void updateScrollBounds() {
		// update scroll limits and current offset限制更新最大滚动距离和当前偏移
		if(itemWidth > 0 && items != null) {
			// Example: 10 items, stride 100 and width 300 give maxScroll 700; content narrower
			// than the view gives 0.
			maxScroll = (marginLeft + itemWidth + marginRight)*items.size() - getWidth();
			if(maxScroll < 0) {
				maxScroll = 0;
			}
			if(scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}else if(scrollOffset < 0) {
				scrollOffset = 0;
			}
			flingTarget = scrollOffset;
		}else {
			scrollOffset = 0;
			flingTarget = scrollOffset;
			maxScroll = 0;
		}
		// Overscroll room is allowed only when the content can scroll at all; otherwise dragging
		// is pinned at 0.
		if(maxScroll > 0) {
			minBound = 0 -overscrollDistance;
			maxBound = maxScroll + overscrollDistance;
		}else {
			minBound = 0;
			maxBound = maxScroll;
		}
	}

	protected void layoutCells() {
		if(itemWidth > 0 && items != null) {
			//停止滚动并更新滚动范围
			scroller.stop();
			updateScrollBounds();

			int stride = marginLeft + itemWidth + marginRight;
			int cap = visibleCount(getWidth(), stride);

			//////////////////////刷新已有列表
			if(activeCells.size() > cap){
				//可视格子列表的起始与终止ID
				int startID = scrollOffset/stride;
				if(startID < 0){
					startID = 0;
				}else if(startID >= items.size()){
					startID = items.size() - 1;
				}
				int endID = startID + cap - 1;
				if(endID >= items.size()){
					endID = items.size() - 1;
				}
				//回收不可见的cell
				for(int i = 0, len = activeCells.size(); i < len; i++){
					HorizontalListCell tmpCell = activeCells.get(i);
					boolean isCut = true;
					for(int j = startID; j <= endID; j++){
						if(tmpCell.item != null && tmpCell.item.itemId == items.get(j).itemId){
							isCut = false;
							break;
						}
					}
					if(isCut){
						recycledCells.add(activeCells.get(i));
						activeCells.remove(i);
						// len and i are stepped back after a removal, so the element that shifts
						// into slot i is not skipped.
						len--;
						i--;
					}
				}

				int dif = activeCells.size() - cap;
				if(dif > 0){
					for(int i = 0; i < dif; i++){
						recycledCells.add(activeCells.remove(0));
					}
				}else if(dif < 0){
					dif = -dif;
					for(int i = 0; i < dif; i++){
						activeCells.add(recycledCells.remove(0));
					}
				}
			}
			// match number of cells动态匹配cell数量
			else if(activeCells.size() < cap){
				for(int i = activeCells.size(); i < cap; i++) {
					activeCells.add(createCell());
				}
			}

			// prep cell pool准备格子池（只是准备，并未展示）
			int spare = poolSize - recycledCells.size();
			if(spare > 0){
				for(int i = 0; i < spare; i++){
					recycledCells.add(createCell());
				}
			}else if(spare < 0){
				spare = -spare;
				for(int i = 0; i < spare; i++){
					recycledCells.remove(0);
				}
			}
		}
	}

	public static class HorizontalListItem {
		public static final int NO_ID = -16;

		public int itemId = NO_ID;
		/**
		 * needsRender makes the next setItem repaint even when the same item is already shown; set
		 * it after changing an item's content.
		 */
		public boolean needsRender = true;
	}

	public static class HorizontalListCell {
		/*
		 * 内部变量
		 */
		public Bitmap bitmap;
		public HorizontalListItem item;
		public int width;
		public int height;


		/*
		 * 构造函数
		 */
		public HorizontalListCell(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/*
		 * public methods 公共函数
		 */

		public void setItem(HorizontalListItem item) {
			// The bitmap is created lazily at the cell's fixed size, and again after release.
			if(bitmap == null) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}

			// Set item up if needed设置需要的事项
			if(this.item == null || this.item.itemId != item.itemId || item.needsRender) {
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				draw(canvas, item);

				this.item = item;
				item.needsRender = false;
			}
		}

		public void release() {
			if(bitmap != null) {
				// After release the bitmap is recycled; a later setItem creates a new one before
				// drawing.
				bitmap.recycle();
				bitmap = null;
			}
		}

		/**
		 * 在格子位图上绘制列表项内容 <br>
		 * 子类覆盖实现
		 */
		protected void draw(Canvas canvas, HorizontalListItem item) {}
	}
}

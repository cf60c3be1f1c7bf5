/*
 * Base horizontal strip view: a flat list of CoreItems placed in fixed slots of marginLeft +
 * itemWidth + marginRight, measured as that span times the item count. onDraw draws only the slots
 * overlapping the viewport that the host passes in through setScroll, calling drawItem with the
 * canvas shifted to each slot. Touch handling turns a single-pointer down, small movement and an
 * up over the same slot into the onItemPressed, onItemReleased and onItemClicked hooks for
 * subclasses.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FastHSVCore extends View
{
	public static class CoreItem
	{
		/**
		 * Items are matched by id; NO_ID is the value an item gets before one is assigned.
		 */
		public static final int NO_ID = -16;
		public int id = NO_ID;
	}

	protected ArrayList<CoreItem> items = new ArrayList<CoreItem>();

	/**
	 * Viewport width and scroll offset, set by the host through setScroll rather than by this
	 * view's own scrolling.
	 */
	protected int viewWidth = 0;
	protected int scrollX = 0;
	public int itemWidth = 0;
	public int itemHeight = 0;
	public int marginLeft = 0;
	public int marginRight = 0;

	/**
	 * Largest horizontal drift in pixels before a press stops counting as a click; vertically
	 * twice this is allowed. At 0, any movement cancels the click.
	 */
	public int touchSlop = 0;

	protected boolean pressed = false;
	protected boolean tracking = false;
	/**
	 * False after clear, which makes onDraw draw nothing until setItems sets it again.
	 */
	protected boolean ready = false;
	protected float downX = 0;
	protected float downY = 0;
	protected int pressedIndex = -1;

	public FastHSVCore(Context context)
	{
		super(context);
		init();
	}

	public FastHSVCore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FastHSVCore(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		ready = true;
	}

	public void clear()
	{
		ready = false;
		scrollX = 0;
		items.clear();
		requestLayout();
	}

	/**
	 * Copies references into the internal list. Every element must be a CoreItem, or the cast
	 * throws.
	 */
	public void setItems(ArrayList<?> items)
	{
		this.items.clear();
		if(items != null)
		{
			int len = items.size();
			for(int i = 0; i < len; i++)
			{
				this.items.add((CoreItem)items.get(i));
			}
		}
		ready = true;
		requestLayout();
		invalidate();
	}

	public void setScroll(int viewWidth, int scrollX)
	{
		this.viewWidth = viewWidth;
		this.scrollX = scrollX;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(ready == false)
		{
			//after clear
			return;
		}

		int span = marginLeft + itemWidth + marginRight;
		int itmLen = items.size();
		if(span > 0 && items != null && itmLen > 0)
		{
			// Worked case: viewWidth 320, span 100 and scrollX 250 give count 5, start 2 and end
			// 6, clipped to the last item, with the first slot drawn at x 200.
			int availableCount = visibleCount(viewWidth, span);
			int start = scrollX / span;
			if(start < 0)
			{
				start = 0;
			}
			else
			{
				if(start >= itmLen)
				{
					// A scroll past the content still draws the last item instead of nothing.
					start = itmLen - 1;
				}
			}
			int end = start + availableCount - 1;
			if(end >= itmLen)
			{
				end = itmLen - 1;
			}

			if(end - start + 1 > 0)
			{
				int x = start * span;
				for(int i = start; i <= end; i++)
				{
					canvas.save();
					// Each item draws in slot-local coordinates, shifted by its left margin.
					canvas.translate(marginLeft + x, 0);
					drawItem(canvas, i, items.get(i));
					canvas.restore();
					x += span;
				}
			}
		}
	}

	protected void drawItem(Canvas canvas, int index, CoreItem item)
	{
	}

	protected int visibleCount(int length, int span)
	{
		int vc = 0;

		if(span > 0)
		{
			// One extra slot covers the partly visible slots at both edges. Length 320 and span
			// 100 give ceil(4.2) = 5.
			vc = (int)Math.ceil((float)(length + span) / span);
		}

		return vc;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			handleDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;
		case MotionEvent.ACTION_UP:
			handleUp(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops tracking first, so onItemReleased still fires but no click does.
			tracking = false;
			handleUp(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		return true;
	}

	protected void handleMove(MotionEvent event)
	{
		if(tracking)
		{
			float dx = downX - event.getX();
			float dy = downY - event.getY();
			// With touchSlop 8, a horizontal move of 9 cancels the click, while a vertical move of
			// up to 16 is allowed.
			if(Math.abs(dx) > touchSlop || Math.abs(dy) > (touchSlop << 1))
			{
				tracking = false;
			}
		}
	}

	protected void handleDown(MotionEvent event)
	{
		pressed = true;
		// A down with more than one pointer is not tracked, and nothing is pressed or clicked.
		if(event.getPointerCount() == 1)
		{
			tracking = true;
		}
		else
		{
			tracking = false;
		}
		if(tracking)
		{
			downX = event.getX();
			downY = event.getY();
			// x is in the strip's own coordinates, so the scroll offset is already included.
			pressedIndex = indexAt((int)downX);
			if(pressedIndex >= 0)
			{
				onItemPressed(pressedIndex);
			}
		}
	}

	protected void handleUp(MotionEvent event)
	{
		int length = event.getPointerCount();
		if(length == 1)
		{
			pressed = false;
		}
		if(pressedIndex >= 0)
		{
			onItemReleased(pressedIndex);
			if(tracking)
			{
				int index = indexAt((int)event.getX());
				// A click needs the release over the same slot as the press.
				if(pressedIndex == index)
				{
					onItemClicked(pressedIndex);
				}
				tracking = false;
			}
			pressedIndex = -1;
		}
	}

	protected int indexAt(int x)
	{
		if(items != null)
		{
			int span = marginLeft + itemWidth + marginRight;
			int index = -1;
			int itmLen = items.size();
			if(span > 0 && itmLen > 0)
			{
				// The slot is found by integer division; an x past the last slot gives -1.
				index = x / span;
				if(index < 0 || index >= itmLen)
				{
					index = -1;
				}
			}
			return index;
		}
		else
		{
			return -1;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measure specs are ignored. The size is span times item count by itemHeight, which lets
		// the scroll container scroll across the whole strip.
		setMeasuredDimension((marginLeft + itemWidth + marginRight) * items.size(), itemHeight);
	}

	protected void onItemPressed(int index)
	{
	}

	protected void onItemReleased(int index)
	{
	}

	protected void onItemClicked(int index)
	{
	}
}

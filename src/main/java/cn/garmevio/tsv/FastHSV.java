/*
 * Horizontal scroll container that hosts one FastItemList and passes it the viewport width and
 * scroll offset, so the list draws only its visible items. setList swaps in a list, and
 * requestScroll centres the selected item once layout has happened. An optional touch listener
 * sees every touch event before normal dispatch.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class FastHSV extends HorizontalScrollView
{
	protected boolean laidOut = false;
	protected boolean posted = false;
	protected boolean scrollWanted = false;

	public FastItemList list;
	protected OnTouchListener touchListener;

	public FastHSV(Context context)
	{
		super(context);
		hideScrollBar();
	}

	public FastHSV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		hideScrollBar();
	}

	public FastHSV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		hideScrollBar();
	}

	protected void hideScrollBar()
	{
		setHorizontalScrollBarEnabled(false);
	}

	public void setList(FastItemList list)
	{
		// Clearing the old list also drops the touch listener, so setTouchListener has to be
		// called after setList.
		clearList();

		this.list = list;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.list.setLayoutParams(params);
		addView(this.list);
		// Gives the new list the current viewport at once; before the first layout, getWidth
		// returns 0.
		this.list.setScroll(getWidth(), getScrollX());
	}

	protected void scrollToSelected(boolean smooth)
	{
		if(list != null)
		{
			int index = list.getSelectedIndex();
			if(index >= 0)
			{
				int itemSpan = list.marginLeft + list.itemWidth + list.marginRight;
				// Centres the selected slot. With span 100, index 5 and an inner width of 400,
				// target = 500 - 150 = 350, which shows 350 to 750 with the slot at 500 to 600 in
				// the middle. HorizontalScrollView clamps targets outside the scroll range.
				int target = index * itemSpan - (getWidth() - getPaddingLeft() - getPaddingRight() - itemSpan) / 2;
				if(smooth)
				{
					smoothScrollTo(target, 0);
				}
				else
				{
					scrollTo(target, 0);
				}
			}
			else
			{
				// With no selection, the view scrolls back to the start.
				scrollTo(0, 0);
			}
		}
	}

	@Deprecated
	public void scrollToCurrent(final int delay, final boolean smooth)
	{
		requestScroll(smooth);
	}

	public void requestScroll(final boolean smooth)
	{
		// Both flags are set before posting. posted stops onLayout from scrolling a second time.
		// If the runnable runs before the first layout, scrollWanted stays set and onLayout
		// performs the scroll then, without animation.
		scrollWanted = true;
		posted = true;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				posted = false;
				if(laidOut)
				{
					scrollWanted = false;
					scrollToSelected(smooth);
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		if(changed)
		{
			// laidOut is set on a layout that changes bounds.
			laidOut = true;
			if(scrollWanted && !posted)
			{
				scrollWanted = false;
				scrollToSelected(false);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(list != null)
		{
			// Keeps the list's visible range in step with every scroll.
			list.setScroll(getWidth(), l);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(list != null)
		{
			list.setScroll(w, getScrollX());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(touchListener != null)
		{
			// The listener's return value is ignored, so it can observe events but not consume
			// them.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void clearList()
	{
		if(list != null)
		{
			removeView(list);
			// clear empties the list and recycles its bitmaps before the reference is dropped.
			list.clear();
			list = null;
		}
		touchListener = null;
	}

	public void setTouchListener(OnTouchListener l)
	{
		this.touchListener = l;
	}
}

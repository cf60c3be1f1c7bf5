/*
 * Draws the adapter's items as rows, each twice the text size high, around a central band, and
 * lets a vertical drag scroll them. selectedItem and scrollOffset together give the scroll
 * position. onTouchEvent adds finger movement to scrollOffset, normalizeOffset moves whole rows
 * from it into selectedItem, and onDraw places each row from both. On release the offset is
 * rounded to the nearest row and cleared, and the listener hears the new index if it differs from
 * the one at touch-down.
 */
package com.velrivex.common.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.common.pickerview.adapter.WheelAdapter;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;

/**
 * Wheel view: shows the adapter's items in rows, the selected one in the middle between two lines.
 * Dragging scrolls the rows; on release it snaps to the nearest row and reports the new index.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private OnItemSelectedListener onItemSelectedListener;
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLine = new Paint();
	private int selectedItem;
	private boolean cyclic = true;
	private boolean customTextSize = false;
	private int gravity = Gravity.CENTER;
	private float textSize;
	private float scrollOffset; // pixels moved from the selected row, positive = dragged up
	private float lastY;
	/**
	 * Index at touch-down, compared at release so a drag that ends where it started reports
	 * nothing.
	 */
	private int dragStartItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default text size is 16sp; row height and measured size both derive from it.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		paintOuter.setColor(0xffa8a8a8);
		paintCenter.setColor(0xff2a2a2a);
		paintLine.setColor(0xffd5d5d5);
		applyTextSize();
	}

	private void applyTextSize() {
		paintOuter.setTextSize(textSize);
		paintCenter.setTextSize(textSize);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int currentItem) {
		selectedItem = currentItem;
		scrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return selectedItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		invalidate();
	}

	public void setCustomTextSizeEnable(boolean enable) {
		customTextSize = enable;
	}

	/** 字号（sp），setCustomTextSizeEnable(true) 之后生效 */
	public void setTextSize(int size) {
		// Ignored unless custom sizes were enabled first, and ignored for sizes that are not
		// positive.
		if (customTextSize && size > 0) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
			applyTextSize();
			requestLayout();
			invalidate();
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; i < count(); i++) {
			widest = Math.max(widest, paintCenter.measureText(String.valueOf(adapter.getItem(i))));
		}
		// Width fits the widest item plus one text size of margin; height fits five rows, e.g. 48
		// px text gives 96 px rows and a 480 px view.
		int w = (int) (widest + textSize * 2);
		int h = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		if (n == 0) {
			return;
		}
		float ih = itemHeight();
		// Top of the middle row, which lies between the two divider lines.
		float centerTop = (getHeight() - ih) / 2;
		canvas.drawLine(0, centerTop, getWidth(), centerTop, paintLine);
		canvas.drawLine(0, centerTop + ih, getWidth(), centerTop + ih, paintLine);
		// Seven rows, three on either side, are drawn rather than five so that partly scrolled
		// rows at the edges are still filled.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = selectedItem + k;
			if (cyclic) {
				// Wraps negative indices too, e.g. -1 with 12 items becomes 11.
				index = ((index % n) + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			String text = String.valueOf(adapter.getItem(index));
			// A positive offset, meaning dragged up, shifts every row up.
			float top = centerTop + k * ih - scrollOffset;
			// The row whose top lies within half a row of the centre row's top uses the dark
			// paint.
			Paint p = (top > centerTop - ih / 2 && top < centerTop + ih / 2) ? paintCenter : paintOuter;
			float tw = p.measureText(text);
			float x;
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
				x = textSize / 2;
			} else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
				x = getWidth() - tw - textSize / 2;
			} else {
				x = (getWidth() - tw) / 2;
			}
			canvas.drawText(text, x, top + (ih + textSize) / 2 - p.descent() / 2, p);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				dragStartItem = selectedItem;
				// Keeps parents from taking the gesture as their own scroll while the wheel is
				// being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += lastY - event.getY();
				lastY = event.getY();
				normalizeOffset(false);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				normalizeOffset(true);
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** 把拖动的距离换算成行数；snap 时取最近的一行并通知选中 */
	private void normalizeOffset(boolean snap) {
		int n = count();
		if (n == 0) {
			scrollOffset = 0;
			return;
		}
		float ih = itemHeight();
		// While dragging, truncation moves only whole rows and keeps the remainder; on release,
		// rounding picks the nearest row. Example with 96 px rows: an offset of 150 moves one row
		// and leaves 54, and releasing then rounds 54/96 up to one more row.
		int rows = snap ? Math.round(scrollOffset / ih) : (int) (scrollOffset / ih);
		int target = selectedItem + rows;
		if (cyclic) {
			target = ((target % n) + n) % n;
		} else {
			// Without cycling, the index stops at the first or last item.
			target = Math.max(0, Math.min(n - 1, target));
		}
		scrollOffset = snap ? 0 : scrollOffset - rows * ih;
		// At either end the rows cannot be pulled past the limit, so a leftover offset pointing
		// outward is dropped.
		if (!cyclic && ((target == 0 && scrollOffset < 0) || (target == n - 1 && scrollOffset > 0))) {
			scrollOffset = 0;
		}
		selectedItem = target;
		if (snap && selectedItem != dragStartItem && onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(selectedItem);
		}
	}
}

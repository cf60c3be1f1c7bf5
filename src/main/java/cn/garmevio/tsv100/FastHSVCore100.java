/*
 * Lays out a list of items side by side, draws only those that overlap the visible viewport, and
 * turns touches into down, up and click callbacks per item. layoutItems gives each item an offset
 * equal to the running sum of the widths before it and sets the content size. onMeasure reports
 * that size so an enclosing scroller can scroll over it. The host supplies the viewport width and
 * scroll offset through setViewport, and onDraw and findItemIndex use them to pick the first
 * visible item. scrollToItem computes a centering scroll position and hands it to the
 * ScrollListener, which performs the actual scroll.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FastHSVCore100 extends View {

    public FastHSVCore100(Context context) {
        super(context);
        init();
    }

    public FastHSVCore100(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastHSVCore100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * reset clears this flag, and onDraw draws nothing while it is false.
     */
    private void init() {
        ready = true;
    }

    /**
     * Empties the items and drops both listeners; layoutItems then sets the content size to zero
     * and requests a new layout.
     */
    public void reset() {
        ready = false;
        scrollOffset = 0;
        items.clear();
        scrollListener = null;
        itemListener = null;
        layoutItems();
    }

    /**
     * With the default 0, any pointer movement cancels a tap unless the caller sets a slop.
     */
    public int touchSlop = 0;
    protected int contentWidth = 0;
    protected int contentHeight = 0;
    protected ArrayList<HsvItem> items = new ArrayList<HsvItem>();

    /**
     * Each element is cast to HsvItem, so a foreign element throws at that point, after the
     * earlier ones have been added. The same item objects are kept, and layoutItems writes their
     * offset field.
     */
    public void setItems(ArrayList<?> items, ItemEventListener listener) {
        this.items.clear();
        if (items != null) {
            for (int i = 0, len = items.size(); i < len; i++) {
                HsvItem item = (HsvItem) items.get(i);
                this.items.add(item);
            }
        }
        this.itemListener = listener;
        layoutItems();
    }

    /**
     * The list is a new one but the item objects are shared, so their offsets remain live.
     */
    public ArrayList<?> getItems() {
        return items != null ? (ArrayList<?>) items.clone() : null;
    }

    protected ScrollListener scrollListener;
    protected ItemEventListener itemListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected int viewportWidth = 0;
    protected int scrollOffset = 0;
    protected boolean pressing = false;
    protected boolean tapCandidate = false;
    protected boolean ready = false;
    protected float downX = 0F;
    protected float downY = 0F;

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready || items == null || items.size() <= 0) {
            return;
        }
        int count = items.size();
        // Nothing is visible when the viewport lies wholly outside the content; for example, with
        // viewport 300 and content 1000, a scroll of -300 or of 1000 draws nothing.
        if (scrollOffset <= -viewportWidth || scrollOffset >= contentWidth) {
            return;
        }
        int startIndex = findItemIndex(scrollOffset);
        if (startIndex > -1) {
            // Drawing uses content coordinates, because this view spans the whole content and the
            // parent scroller does the shifting.
            int tx = items.get(startIndex).offset;
            int right = scrollOffset + viewportWidth;
            for (int i = startIndex; i < count; i++) {
                HsvItem item = items.get(i);
                canvas.save();
                canvas.translate(tx, 0);
                canvas.clipRect(0, 0, item.measureWidth(this), item.measureHeight(this));
                item.draw(this, canvas, i);
                canvas.restore();
                tx += item.measureWidth(this);
                // Stops once the next item would start at or past the viewport's right edge. With
                // scroll 250, viewport 300 and items 100 wide, right is 550; drawing starts at
                // item 2 (offset 200), and after item 5 tx is 600, so items 2 to 5 are drawn.
                if (tx >= right) {
                    //over next viewport
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, and pointer down and up actions match no case, so they
        // are ignored.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                onTouchUp(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture still gets its up callback but never a click.
                pressing = false;
                tapCandidate = false;
                if (pressedIndex >= 0) {
                    dispatchItemUp(pressedIndex, downX - items.get(pressedIndex).offset, downY);
                    pressedIndex = -1;
                }
                break;
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    protected void onTouchDown(MotionEvent event) {
        pressing = true;
        if (event.getPointerCount() == 1) {
            tapCandidate = true;
        } else {
            tapCandidate = false;
        }
        if (tapCandidate) {
            // The event coordinates are view-local, which equal content coordinates here, so they
            // compare directly with item offsets.
            downX = event.getX();
            downY = event.getY();
            pressedIndex = findItemIndexAt(downX, downY);
            if (pressedIndex >= 0) {
                dispatchItemDown(pressedIndex, downX - items.get(pressedIndex).offset, downY);
            }
        }
    }

    protected void onTouchMove(MotionEvent event) {
        if (tapCandidate) {
            float x = downX - event.getX();
            float y = downY - event.getY();
            // The vertical threshold is twice the slop; with touchSlop 8, moving more than 8 px
            // across or 16 px down cancels the tap.
            if (Math.abs(x) > touchSlop || Math.abs(y) > (touchSlop << 1)) {
                tapCandidate = false;
            }
        }
    }

    protected int pressedIndex = -1;

    protected void onTouchUp(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            pressing = false;
        }
        // The up callback for the pressed item fires only if the finger lifts over some item. The
        // click fires only if it lifts over the same item and the tap was not cancelled by
        // movement.
        if (pressedIndex >= 0) {
            float x = event.getX();
            float y = event.getY();
            int clickedIndex = findItemIndexAt(x, y);
            int offset = 0;
            if (clickedIndex >= 0) {
                offset = items.get(clickedIndex).offset;
                dispatchItemUp(pressedIndex, downX - offset, downY);
            }
            if (tapCandidate) {
                if (pressedIndex == clickedIndex
                        && clickedIndex >= 0) {
                    dispatchItemClick(pressedIndex, downX - offset, downY);
                }
                tapCandidate = false;
            }
            pressedIndex = -1;
        }
    }

    public void setViewport(int viewportWidth, int scrollOffset) {
        this.viewportWidth = viewportWidth;
        this.scrollOffset = scrollOffset;
        // Redraws so onDraw picks the newly visible items.
        invalidate();
    }

    /**
     * Returns the index of the item whose span holds pos, or -1 when pos is outside the range
     * onDraw accepts. With offsets 0, 100, 200, 300 and content 400, pos 150 takes the forward
     * branch: item 2 (offset 200) is the first offset past it, giving 1. Pos 350 scans backward
     * and stops at item 3. A negative pos in range maps to item 0.
     */
    protected int findItemIndex(float pos) {
        if (items == null || pos <= -viewportWidth || pos >= contentWidth) {
            return -1;
        }
        int count = items.size();
        int index = -1;
        // Positions in the left half scan from the start, the rest from the end.
        if (pos < (contentWidth >> 1)) {
            //search forward
            index = count - 1;
            for (int i = 1; i < count; i++) {
                HsvItem item = items.get(i);
                if (pos < item.offset) {
                    index = i - 1;
                    break;
                }
            }
        } else {
            //search backward
            for (int i = count - 1; i >= 0; i--) {
                HsvItem item = items.get(i);
                if (pos >= item.offset) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * Only x picks the candidate item; the item's contains then decides with content-coordinate x
     * and y.
     */
    protected int findItemIndexAt(float x, float y) {
        int index = findItemIndex(x);
        if (hitTest(x, y, index)) {
            return index;
        }
        return -1;
    }

    protected boolean hitTest(float x, float y, int index) {
        if (items == null || index < 0) {
            return false;
        }
        return items.get(index).contains(this, x, y);
    }

    /**
     * With widths 80, 120 and 100, the offsets become 0, 80 and 200, the content width 300, and
     * the height the tallest item's.
     */
    public void layoutItems() {
        contentWidth = 0;
        contentHeight = 0;
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                HsvItem item = items.get(i);
                item.offset = contentWidth;
                contentWidth += item.measureWidth(this);
                if (contentHeight < item.measureHeight(this)) {
                    contentHeight = item.measureHeight(this);
                }
            }
        }
        // Needed so onMeasure reports the new content size and the parent's scroll range follows.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always exactly the content size.
        setMeasuredDimension(contentWidth, contentHeight);
    }

    /**
     * Each dispatch method is a no-op without an item listener; the listener receives the item and
     * its index.
     */
    protected void dispatchItemDown(int pressedIndex, float x, float y) {
        if (itemListener != null) {
            HsvItem item = items.get(pressedIndex);
            itemListener.onItemDown(this, item, pressedIndex);
        }
    }

    protected void dispatchItemUp(int pressedIndex, float x, float y) {
        if (itemListener != null) {
            HsvItem item = items.get(pressedIndex);
            itemListener.onItemUp(this, item, pressedIndex);
        }
    }

    protected void dispatchItemClick(int pressedIndex, float x, float y) {
        if (itemListener != null) {
            HsvItem item = items.get(pressedIndex);
            itemListener.onItemClick(this, item, pressedIndex);
        }
    }

    public void scrollToItem(int index, boolean smooth) {
        if (scrollListener == null || items == null || index <= -1 || index >= items.size()) {
            return;
        }
        HsvItem item = items.get(index);
        // Centers the item in the viewport: with offset 200, width 100 and viewport 300, the
        // scroll is 200 + (100 - 300) / 2 = 100. Near the start the result can be negative.
        float scroll = item.offset + (item.measureWidth(this) - viewportWidth) / 2F;
        this.scrollListener.onScroll(this, scroll, smooth);
    }

    public interface ScrollListener {
        void onScroll(FastHSVCore100 hsv, float scroll, boolean smooth);
    }

    public interface ItemEventListener {
        void onItemDown(FastHSVCore100 hsv, HsvItem item, int index);

        void onItemUp(FastHSVCore100 hsv, HsvItem item, int index);

        void onItemClick(FastHSVCore100 hsv, HsvItem item, int index);
    }

    /**
     * offset is the item's left edge in content coordinates and is overwritten by each layoutItems
     * call.
     */
    public static abstract class HsvItem {
        public int offset;
        public int spacing;

        public abstract int getLeadingGap(FastHSVCore100 hsv);

        public abstract int measureWidth(FastHSVCore100 hsv);

        public abstract int measureHeight(FastHSVCore100 hsv);

        public abstract int getTrailingGap(FastHSVCore100 hsv);

        public abstract void draw(FastHSVCore100 hsv, Canvas canvas, int index);

        /**
         * x arrives in content coordinates rather than item-local ones, so implementations must
         * account for offset.
         */
        public abstract boolean contains(FastHSVCore100 hsv, float x, float y);
    }

}

/*
 * Shows a scrollable horizontal row of Item child views held in a LinearLayout. setItems rebuilds
 * the row, attaches one shared click listener that maps the clicked view back to its index, and
 * restores the previous selection by id. Items learn of selection changes through their
 * setSelectedState and setUnselectedState hooks. Centering the selected item needs laid-out
 * widths, so scrollToSelectedDelayed posts the scroll. If layout has not happened yet when it
 * runs, a pending request is left for the container's next changed layout.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SimpleBtnList100 extends HorizontalScrollView {

    public SimpleBtnList100(Context context) {
        super(context);
        initLayout(context);
    }

    public SimpleBtnList100(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public SimpleBtnList100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    protected void initLayout(Context context) {
        setHorizontalScrollBarEnabled(false);
        // The container's layout marks the row as laid out and performs any owed scroll.
        container = new LinearLayout(getContext()) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (changed) {
                    laidOut = true;
                    // If a posted scroll is still pending, the layout leaves the work to it, so
                    // the scroll does not run twice.
                    if (scrollRequested && !scrollPosted) {
                        scrollRequested = false;
                        scrollToSelected(false);
                    }
                }
            }
        };
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
        container.setLayoutParams(lp);
        addView(container);
    }

    protected LinearLayout container;
    /**
     * laidOut becomes true after the container's first changed layout and is never reset;
     * scrollPosted is true while a posted scroll is pending; scrollRequested means a scroll is
     * still owed.
     */
    protected boolean laidOut = false;
    protected boolean scrollPosted = false;

    protected boolean scrollRequested = false;

    protected ArrayList<Item> items = new ArrayList<SimpleBtnList100.Item>();
    protected ItemClickListener itemClickListener;
    protected int selectedIndex = -1;

    /**
     * Returns the live backing list, not a copy; editing it does not update the container.
     */
    public ArrayList<Item> getItems() {
        return this.items;
    }

    /**
     * The caller's list becomes the backing list. A different list passed earlier is emptied in
     * place, while passing the same list again keeps its contents.
     */
    public void setItems(ArrayList<Item> items, ItemClickListener listener) {
        // The selected id is read before the old list is cleared, so the selection can be
        // restored.
        Integer selectedId = null;
        if (this.items != null) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
                selectedId = this.items.get(this.selectedIndex).id;
            }
        }
        this.itemClickListener = listener;
        this.selectedIndex = -1;
        container.removeAllViews();
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items = items;
        if (this.items != null) {
            for (int i = 0, len = this.items.size(); i < len; i++) {
                Item item = this.items.get(i);
                container.addView(item);
                item.setOnClickListener(this.clickListener);
                // With duplicate ids, each match gets the selected state and selectedIndex ends on
                // the last one.
                if (selectedId != null && selectedId.intValue() == item.id) {
                    this.selectedIndex = i;
                    item.setSelectedState(i);
                } else {
                    item.setUnselectedState(i);
                }
            }
        }
    }

    /**
     * Sums the width plus horizontal margins of the items before the selected one, then backs off
     * by half the spare inner width. With three items 100 wide and 10 px margins each side (outer
     * 120), selecting index 2 gives 240 - (300 - 120) / 2 = 150 for an inner width of 300. That
     * puts the item's center at the viewport's center. Without a valid selection it scrolls to 0.
     */
    protected void scrollToSelected(boolean smooth) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            int offset = 0;
            for (int i = 0; i < selectedIndex; i++) {
                Item item = items.get(i);
                // The cast holds because every item is a child of the LinearLayout container.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                int l = 0, r = 0;
                if (lp != null) {
                    l = lp.leftMargin;
                    r = lp.rightMargin;
                }
                offset += item.getWidth() + l + r;
            }
            Item item = items.get(selectedIndex);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            int l = 0, r = 0;
            if (lp != null) {
                l = lp.leftMargin;
                r = lp.rightMargin;
            }
            int xOffset = getWidth() - (getPaddingLeft() + getPaddingRight());
            offset -= (xOffset - (item.getWidth() + l + r)) / 2;
            if (smooth) {
                smoothScrollTo(offset, 0);
            } else {
                scrollTo(offset, 0);
            }
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * Marks the scroll as owed and posts it. If layout has not happened by the time the post runs,
     * the request stays owed and the container's onLayout performs it later without animation,
     * whatever smooth was.
     */
    public void scrollToSelectedDelayed(final boolean smooth) {
        scrollRequested = true;
        scrollPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                scrollPosted = false;
                if (laidOut) {
                    scrollRequested = false;
                    scrollToSelected(smooth);
                }
            }
        });
    }

    /**
     * Invalid indexes leave nothing selected; selecting does not scroll.
     */
    public void selectItem(int index) {
        clearSelection();
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        items.get(index).setSelectedState(index);
        selectedIndex = index;
    }

    public void clearSelection() {
        if (items == null) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            Item item = items.get(selectedIndex);
            item.setUnselectedState(selectedIndex);
        }
        selectedIndex = -1;
    }

    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is found at click time by identity, so it reflects the current order of
            // the list.
            if (items != null) {
                for (int i = 0, len = items.size(); i < len; i++) {
                    Item item = items.get(i);
                    if (item == v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item, i);
                        }
                        break;
                    }
                }
            }
        }
    };

    public void clear() {
        container.removeAllViews();
        if (items != null) {
            items.clear();
        }
        this.itemClickListener = null;
        // The backing list, which may be the caller's, is emptied and both listeners are dropped.
        this.touchListener = null;
    }

    public interface ItemClickListener {
        void onItemClick(Item item, int index);
    }

    public static class Item extends FrameLayout {
        /**
         * setItems compares this id to keep the selection across rebuilds.
         */
        public int id;

        public Item(Context context) {
            super(context);
        }

        public Item(Context context, AttributeSet attr) {
            super(context, attr);
        }

        public Item(Context context, AttributeSet attr, int defStyle) {
            super(context, attr, defStyle);
        }

        public void setUnselectedState(int position) {
            // hook for subclasses
        }

        public void setSelectedState(int position) {
            // hook for subclasses
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener only observes: its return value is ignored and normal dispatch always
        // follows.
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    protected View.OnTouchListener touchListener;

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

}

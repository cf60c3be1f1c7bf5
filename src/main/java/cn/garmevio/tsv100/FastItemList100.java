/*
 * Extends the drawing core with id-based lookup, a single selected index, and list edits (insert,
 * remove, reorder). Each edit keeps the selection on the same item and then re-runs layout.
 * insertItem refuses an item whose id is already present, and every lookup returns the first
 * match. All stored items must be ListItem instances, because the id lookups cast them. Each
 * selection change calls invalidate.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class FastItemList100 extends FastHSVCore100 {

    public FastItemList100(Context context) {
        super(context);
    }

    public FastItemList100(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastItemList100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static abstract class ListItem extends HsvItem {
        /**
         * Items left at NO_ID share one id, so after one such item is present insertItem rejects
         * any other.
         */
        public static final int NO_ID = -16;

        public ListItem(FriendHeadView data) {
            this.data = data;
        }

        public FriendHeadView data;
        public int id = NO_ID;
    }

    /**
     * A linear scan returning the first matching index, or -1 for a null list or an absent id.
     */
    public static <T extends ListItem> int indexOfId(ArrayList<T> items, int id) {
        if (items != null) {
            for (int i = 0, len = items.size(); i < len; i++) {
                T item = items.get(i);
                if (item.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T extends ListItem> T findById(ArrayList<T> items, int id) {
        int index = indexOfId(items, id);
        if (index >= 0) {
            return items.get(index);
        }
        return null;
    }

    public ListItem getItemById(int id) {
        return findById((ArrayList) this.items, id);
    }

    public int selectedIndex = -1;

    /**
     * The selection is cleared first, so an out-of-range index leaves nothing selected and returns
     * -1.
     */
    public int setSelectedPosition(int index) {
        clearSelection();
        if (items == null || items.size() <= index || index < 0) {
            return -1;
        }
        selectedIndex = index;
        invalidate();
        return index;
    }

    public int getSelected() {
        return selectedIndex;
    }

    public int selectById(int id) {
        clearSelection();
        // On a miss the selection stays cleared and -1 is returned.
        int searchedIndex = indexOfId((ArrayList) items, id);
        if (searchedIndex >= 0) {
            selectedIndex = searchedIndex;
            invalidate();
        }
        return searchedIndex;
    }

    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    public void insertItem(int position, ListItem item) {
        if (items == null || item == null) {
            return;
        }
        ListItem existed = getItemById(item.id);
        if (existed != null) {
            return;
        }
        // A selection at or after the insertion point shifts right by one. With selection 3,
        // inserting at 2 makes it 4; appending at or past the end leaves it unchanged.
        if (position <= 0) {
            items.add(0, item);
            if (selectedIndex >= 0) {
                selectedIndex++;
            }
        } else if (position < items.size()) {
            items.add(position, item);
            if (selectedIndex >= position) {
                selectedIndex++;
            }
        } else {
            items.add(item);
        }
        layoutItems();
    }

    public int removeAt(int position) {
        if (items == null || items.size() <= position || position < 0) {
            return -1;
        }
        // With selection 4, removing index 2 makes it 3; removing index 4 clears it.
        if (selectedIndex > position) {
            selectedIndex--;
        } else if (selectedIndex == position) {
            selectedIndex = -1;
        }
        items.remove(position);
        layoutItems();
        return position;
    }

    public int removeById(int id) {
        int removedIndex = indexOfId((ArrayList) items, id);
        // An unknown id gives index -1, which removeAt rejects with -1.
        return removeAt(removedIndex);
    }

    /**
     * Moves the listed items to the front in the order of ids, skipping unknown ids and repeats.
     * Ids [c, a] on items [a, b, c, d] give [c, a, b, d]. The selection follows its item by id.
     */
    public void moveToFront(int[] ids) {
        if (items == null || ids == null || ids.length <= 0) {
            return;
        }
        // The selected id is captured before the reorder so the index can be found again
        // afterwards.
        Integer selectedId = selectedIndex > -1 ? ((ListItem) items.get(selectedIndex)).id : null;
        ArrayList<HsvItem> removed = new ArrayList<HsvItem>();
        for (int i = 0; i < ids.length; i++) {
            int index = indexOfId((ArrayList) items, ids[i]);
            if (index >= 0) {
                removed.add(items.remove(index));
            }
        }
        items.addAll(0, removed);
        if (selectedId != null) {
            selectedIndex = indexOfId((ArrayList) items, selectedId);
        }
        layoutItems();
    }

}

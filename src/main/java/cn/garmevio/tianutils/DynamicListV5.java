/*
 * A horizontal item list that adds a badge item and per-item status icons on top of what
 * ItemListV5 draws. loadPage inserts one badge item, marked by itemId BADGE_TYPE, at a given
 * position and records that loading is active, so setList can put it back when the list is
 * replaced. Item states and the badge number change through setters that flag the affected item
 * with needsRender and invalidate. The ItemRenderer cells built by createCell then draw either the
 * badge with its number or the icon for the item's state.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

public class DynamicListV5 extends ItemListV5 {
    /**
     * List entry with a load state; every entry in items must be an ItemData, because the setters
     * and the renderer cast without checking.
     */
    public static class ItemData extends Item {
        /**
         * itemId that marks the badge item; loadPage creates it and stopLoading removes it by this
         * id.
         */
        public static final int BADGE_TYPE = -15;

        public enum State {
            LOADING (1),
            WAIT (2),
            FAIL (3),
            COMPLETE (4),
            READY (5);

            private final int value;

            State(int v) {
                value = v;
            }

            public int getValue() { return value; }
        };

        /**
         * New entries start as COMPLETE, which draws no icon.
         */
        public State state = State.COMPLETE;
        public ItemData() {
            super();
        }
    }

    public class ItemRenderer extends ItemDrawer {
        public ItemRenderer(int width, int height) {
            super(width, height);
        }

        /**
         * Draws over the base cell: the badge item gets its image and number, and any other item
         * gets the icon for its state.
         */
        @Override protected void draw(Canvas canvas, SimpleHorizontalListView.HorizontalListItem item) {
            super.draw(canvas, item);

            ItemData data = (ItemData)item;

            if(data.itemId == ItemData.BADGE_TYPE) {
                // The badge image is decoded on every draw and recycled at the end of it.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), badgeRes);
                canvas.drawBitmap(bitmap, badgeX, badgeY, null);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setTextSize(badgeTextSize);
                paint.setColor(0xffffffff);
                float fontWidth =  paint.measureText(badgeNumber + "");
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Centres the number in the badge, nudged left by 1/30 of its width and up by 1/20
                // of its height; a 60x40 badge with text 20 wide, size 24 and ascent -22 gives x =
                // badgeX + 18 and y = badgeY + 28.
                canvas.drawText(badgeNumber + "", (bitmap.getWidth() - fontWidth) / 2.0f + badgeX - bitmap.getWidth() / 30.0f, badgeY+(bitmap.getHeight() - badgeTextSize) / 2.0f - fm.ascent  - bitmap.getHeight() / 20.0f, paint);
                bitmap.recycle();
            } else {
                Bitmap bitmap = null;
                // FAIL and COMPLETE choose no bitmap, so nothing extra is drawn for them.
                switch (data.state) {
                    case WAIT:
                        bitmap = BitmapFactory.decodeResource(getResources(), waitIconRes);
                        break;
                    case LOADING:
                        bitmap = BitmapFactory.decodeResource(getResources(), loadingIconRes);
                        break;
                    case READY:
                        bitmap = readyBitmap;
                        break;
                }

                if (bitmap != null)
                {
                    float width = imageWidth;
                    float height = imageHeight;
                    float x = imageX;
                    float y = imageY;
                    // With no image box set, the inherited selected area is used instead.
                    if (width <= 0.0f || height <= 0.0)
                    {
                        width = selectedWidth;
                        height = selectedHeight;
                        x = selectedOffsetX;
                        y = selectedOffsetY;
                    }

                    Matrix matrix = new Matrix();
                    // Stretches the icon to fill the box without keeping its ratio; a 50x50 icon
                    // in a 100x80 box scales by 2 and 1.6.
                    matrix.postScale(width / (float)bitmap.getWidth(), height / (float)bitmap.getHeight());
                    matrix.postTranslate(x, y);
                    canvas.drawBitmap(bitmap, matrix, null);
                    // readyBitmap is shared by all cells and kept; only icons decoded for this
                    // draw are recycled.
                    if (bitmap != readyBitmap) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    public int waitIconRes = 0;
    public int loadingIconRes = 0;
    public int placeholderRes = 0;
    /**
     * Copied into the badge item's image field when loadPage builds it.
     */
    public int totalCount = 0;

    public int badgeRes = 0;
    public int badgeX = 0;
    public int badgeY = 0;
    public float badgeTextSize = 0.0f;

    public int imageX = 0;
    public int imageY = 0;
    public int imageWidth = 0;
    public int imageHeight = 0;

    protected int badgeNumber = 0;
    protected Bitmap readyBitmap;
    protected boolean loading = false;
    /**
     * Index where the badge item is inserted; start clamps a negative value to 0.
     */
    protected int position = 0;

    public DynamicListV5(Context context) {
        super(context);
    }

    public DynamicListV5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListV5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * placeholderRes must be set before this call, since the READY bitmap is decoded only here.
     */
    @Override public void setListener(ItemListener listener) {
        readyBitmap = BitmapFactory.decodeResource(getResources(), placeholderRes);
        super.setListener(listener);
    }

    /**
     * While loading, start re-inserts the badge item into the new list at the saved position.
     */
    @Override public void setList(ArrayList<?> list) {
        super.setList(list);
        if (loading) {
            start();
        }
    }

    public void start() {
        if (position < 0) {
            position = 0;
        }
        loadPage(position);
    }

    /**
     * Any existing badge item is removed first, so repeated calls move it rather than add a second
     * one.
     */
    public void loadPage(int page) {
        stopLoading();

        ItemData item;
        position = page;

        item = new ItemData();
        item.needsRender = true;
        item.image = totalCount;
        item.itemId = ItemData.BADGE_TYPE;

        loading = true;
        addItem(position, item);
    }

    public void stopLoading() {
        removeItemById(ItemData.BADGE_TYPE);
        loading = false;
    }

    /**
     * Returns pos on success, or -1 when the list is null or pos is past its end.
     */
    public int setItemState(int pos, ItemData.State state) {
        if (items != null && items.size() > pos) {
            ItemData item = (ItemData)(items.get(pos));
            item.state = state;
            item.needsRender = true;
            invalidate();
        } else {
            pos = -1;
        }

        return pos;
    }

    /**
     * Updates only the first item with the given itemId and returns its index, or -1 if none
     * matches.
     */
    public int setStateByType(int type, DynamicListV5.ItemData.State state) {
        if(items != null) {
            final int size = items.size();
            for(int i = 0; i < size; ++i) {
                ItemData data = (ItemData) items.get(i);
                if(data.itemId == type) {
                    data.state = state;
                    data.needsRender = true;
                    invalidate();
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only the badge item is flagged for redraw; the renderer reads badgeNumber at draw time.
     */
    public void setBadgeNumber(int num) {
        badgeNumber = num;

        if (items != null) {
            for (int i = 0, count = items.size(); i < count; ++i) {
                ItemData item = (ItemData)items.get(i);
                if (item.itemId == ItemData.BADGE_TYPE) {
                    item.needsRender = true;
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Every cell is an ItemRenderer sized by the inherited itemWidth and itemHeight.
     */
    @Override public SimpleHorizontalListView.HorizontalListCell createCell() {
        return new ItemRenderer(itemWidth, itemHeight);
    }
}

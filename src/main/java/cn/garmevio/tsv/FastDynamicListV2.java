/*
 * Extends the item list with one inserted "dynamic" entry and per-item status overlays.
 * startDynamic inserts a DynamicItem with the reserved id DYNAMIC_ID at a position and stopDynamic
 * removes it. While running is true, setItems inserts the entry again, so it survives a list
 * replacement. Each DynamicItem carries a state and a marked flag, and drawItem paints the
 * matching overlay over the base item; each overlay bitmap is decoded on first use and shared by
 * all items until clear recycles it. While the entry runs, onDraw adds a badge bitmap with centred
 * white text.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.garmevio.tianutils.MathUtil;

import java.util.ArrayList;

public class FastDynamicListV2 extends FastItemList
{
	/**
	 * Reserved id of the inserted entry. addItem refuses a second item with this id, and
	 * stopDynamic finds the entry by it.
	 */
	public static final int DYNAMIC_ID = -15;

	/**
	 * Item type this list expects for every entry. drawItem and the state setters cast each item
	 * to it, so a plain ListItem throws ClassCastException.
	 */
	public static class DynamicItem extends ListItem
	{
		public static enum ItemState
		{
			/**
			 * In drawItem, NEED_DOWNLOAD, NEW, WAIT and LOADING each draw their own overlay
			 * bitmap; NORMAL and FAIL draw none.
			 */
			NORMAL(0), NEED_DOWNLOAD(1), LOADING(2), WAIT(3), FAIL(4), NEW(5);

			private final int code;

			private ItemState(int code)
			{
				this.code = code;
			}

			public int getCode()
			{
				return code;
			}
		};

		public ItemState state = ItemState.NORMAL;
		public boolean marked = false;
	}

	/**
	 * Position of the state overlay relative to the item's slot, because the canvas is already
	 * translated for each item when drawItem runs.
	 */
	public int stateX = 0;
	public int stateY = 0;
	/**
	 * Target width and height, used with scale, that state overlays are scaled to when first
	 * decoded.
	 */
	public int itemWidth2 = 0;
	public int itemHeight2 = 0;
	public int waitResId = 0;
	public int loadingResId = 0;
	public int downloadResId = 0;
	public int newResId = 0;
	public int markX = 0;
	public int markY = 0;
	public int markResId = 0;
	/**
	 * When true, the LOADING overlay rotates instead of being drawn still, and the view keeps
	 * redrawing while any item shows it.
	 */
	public boolean spinning = false;
	public int spinColor = 0;
	/**
	 * Stored as the data of the dynamic entry. Being an Integer, it is decoded by the image cache
	 * loader as a drawable resource id.
	 */
	public int tag = 0;
	public String label = "";
	public int badgeResId = 0;
	/**
	 * Badge position in list content coordinates, not per item. onDraw compares badgeX against
	 * scrollX to skip the badge when it is off screen.
	 */
	public int badgeX = 0;
	public int badgeY = 0;
	public float badgeTextSize = 0;
	protected Bitmap badgeBitmap;
	protected String badgeText = "";
	protected Bitmap downloadBitmap;
	protected Bitmap newBitmap;
	protected Bitmap waitBitmap;
	protected Bitmap loadingBitmap;
	protected Bitmap markBitmap;
	/**
	 * True between startDynamic and stopDynamic. It gates the badge and the re-insertion done in
	 * setItems.
	 */
	protected boolean running = false;
	protected int currentPosition;

	public FastDynamicListV2(Context context)
	{
		super(context);
		currentPosition = 0;
	}

	public FastDynamicListV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastDynamicListV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setItems(ArrayList<?> items)
	{
		// Replacing the items drops the dynamic entry, so it is inserted again at currentPosition
		// while running.
		super.setItems(items);
		if(running)
		{
			showDynamic();
		}
	}

	public void showDynamic()
	{
		if(currentPosition < 0)
		{
			currentPosition = 0;
		}
		startDynamic(currentPosition);
	}

	public void startDynamic(int position)
	{
		// Removing first keeps at most one dynamic entry. Without this, addItem would ignore the
		// new entry because its id already exists, and the old position, tag and label would stay.
		stopDynamic();
		currentPosition = position;
		DynamicItem item = new DynamicItem();
		item.id = DYNAMIC_ID;
		item.data = tag;
		item.label = label;
		running = true;
		// Through addItem, a position of zero or less prepends and one past the end appends.
		addItem(currentPosition, item);
	}

	public void stopDynamic()
	{
		// Does nothing when no entry exists, since removeItem rejects index -1.
		removeItemById(DYNAMIC_ID);
		running = false;
	}

	public int setItemState(int index, DynamicItem.ItemState state)
	{
		// Returns -1 when the list is missing or the index is past the end; otherwise returns the
		// index.
		if(items == null || items.size() <= index)
		{
			index = -1;
		}
		else
		{
			DynamicItem item = (DynamicItem) items.get(index);
			item.state = state;
			invalidate();
		}

		return index;
	}

	public int setItemStateById(int id, DynamicItem.ItemState state)
	{
		int index = FastItemList.indexOfId(items, id);
		if(index >= 0)
		{
			DynamicItem item = (DynamicItem) items.get(index);
			item.state = state;
			invalidate();
		}
		return index;
	}

	public void showMark(int id)
	{
		// The argument is an item id, not an index. The view redraws even when no item matches.
		DynamicItem item = (DynamicItem) getItem(id);
		if(item != null)
		{
			item.marked = true;
		}
		invalidate();
	}

	public void hideMark(int id)
	{
		DynamicItem item = (DynamicItem) getItem(id);
		if(item != null)
		{
			item.marked = false;
		}
		invalidate();
	}

	public void setBadgeText(String text)
	{
		badgeText = text;
		// null is stored as empty text, which hides the badge.
		if(badgeText == null)
		{
			badgeText = "";
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The badge shows only while the dynamic entry runs, and it is decoded lazily from
		// badgeResId.
		if(ready && running)
		{
			if(badgeBitmap == null)
			{
				if(badgeResId != 0)
				{
					badgeBitmap = BitmapFactory.decodeResource(getResources(), badgeResId);
				}
			}

			// Horizontal visibility test. With a badge 30 wide, scrollX 500 and viewWidth 400,
			// badgeX must lie between 471 and 899.
			if(badgeBitmap != null
				&& badgeX - scrollX > -badgeBitmap.getWidth()
				&& badgeX - scrollX < viewWidth)
			{
				// Empty text and "0" both hide the badge.
				if(badgeText != null && !badgeText.equals("") && !badgeText.equals("0"))
				{
					canvas.drawBitmap(badgeBitmap, badgeX, badgeY, null);

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setTextSize(badgeTextSize);
					paint.setColor(0xffffffff);
					float len = paint.measureText(badgeText);
					Paint.FontMetrics fm = paint.getFontMetrics();
					// The text is centred horizontally. Vertically, a box of height badgeTextSize
					// is centred and the baseline is moved down by the ascent, which is negative
					// so subtracting it adds. It is then raised by one twentieth of the badge
					// height. For a badge 40 high and text size 20, the box top is at badgeY + 10,
					// the baseline at badgeY + 10 + |ascent| - 2.
					canvas.drawText(badgeText, badgeX + (badgeBitmap.getWidth() - len) / 2, badgeY + (badgeBitmap.getHeight() - badgeTextSize) / 2 - fm.ascent - badgeBitmap.getHeight() / 20f, paint);
				}
			}
		}
	}

	@Override
	protected void drawItem(Canvas canvas, int index, CoreItem itm)
	{
		super.drawItem(canvas, index, itm);

		Bitmap tmpBitmap = null;
		// This cast requires every item to be a DynamicItem.
		switch(((DynamicItem) itm).state)
		{
		case NEED_DOWNLOAD:
			// A zero resource id leaves this overlay undrawn.
			if(downloadBitmap == null)
			{
				if(downloadResId != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), downloadResId);
					downloadBitmap = MathUtil.scaleBitmap(temp, itemWidth2, itemHeight2, scale);

					// scaleBitmap may return its input, so the decoded source is recycled only
					// when a separate scaled copy was made.
					if(downloadBitmap != temp)
					{
						temp.recycle();
					}
				}
			}
			tmpBitmap = downloadBitmap;
			break;
		case NEW:
			if(newBitmap == null)
			{
				if(newResId != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), newResId);
					newBitmap = MathUtil.scaleBitmap(temp, itemWidth2, itemHeight2, scale);

					if(newBitmap != temp)
					{
						temp.recycle();
					}
				}
			}
			tmpBitmap = newBitmap;
			break;
		case WAIT:
			if(waitBitmap == null)
			{
				if(waitResId != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), waitResId);
					waitBitmap = MathUtil.scaleBitmap(temp, itemWidth2, itemHeight2, scale);

					if(waitBitmap != temp)
					{
						temp.recycle();
					}
				}
			}
			tmpBitmap = waitBitmap;
			break;
		case LOADING:
			if(loadingBitmap == null)
			{
				if(loadingResId != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), loadingResId);
					loadingBitmap = MathUtil.scaleBitmap(temp, itemWidth2, itemHeight2, scale);

					if(loadingBitmap != temp)
					{
						temp.recycle();
					}
				}
			}
			tmpBitmap = loadingBitmap;
			if(spinning && tmpBitmap != null)
			{
				// Optional solid fill behind the spinner, covering the item's image rectangle.
				if(spinColor != 0)
				{
					paint.reset();
					paint.setColor(spinColor);
					canvas.drawRect(imageX, imageY, imageX + imageWidth, imageY + imageHeight, paint);
				}

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				matrix.reset();
				// The angle grows with wall-clock time, one full turn per second. At 250 ms into a
				// second, the bitmap is turned 90 degrees about its own centre and then moved to
				// stateX, stateY.
				matrix.postRotate(System.currentTimeMillis() % 1000 / 1000f * 360, tmpBitmap.getWidth() / 2f, tmpBitmap.getHeight() / 2f);
				matrix.postTranslate(stateX, stateY);
				canvas.drawBitmap(tmpBitmap, matrix, paint);
				// Cleared so the still draw below does not paint a second, unrotated copy.
				tmpBitmap = null;
				invalidate(); // keeps the spinner animating
			}
			break;
		}

		if(tmpBitmap != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(tmpBitmap, stateX, stateY, paint);
		}

		// The mark is drawn unscaled at markX, markY, whatever the state.
		if(((DynamicItem) itm).marked)
		{
			if(markResId != 0)
			{
				if(markBitmap == null)
				{
					markBitmap = BitmapFactory.decodeResource(getResources(), markResId);
				}
				if(markBitmap != null)
				{
					canvas.drawBitmap(markBitmap, markX, markY, null);
				}
			}
		}
	}

	@Override
	public void clear()
	{
		// Overlays are recycled and nulled so that later draws decode them again.
		super.clear();
		if(downloadBitmap != null)
		{
			downloadBitmap.recycle();
			downloadBitmap = null;
		}
		if(newBitmap != null)
		{
			newBitmap.recycle();
			newBitmap = null;
		}
		if(waitBitmap != null)
		{
			waitBitmap.recycle();
			waitBitmap = null;
		}
		if(loadingBitmap != null)
		{
			loadingBitmap.recycle();
			loadingBitmap = null;
		}
		if(badgeBitmap != null)
		{
			badgeBitmap.recycle();
			badgeBitmap = null;
		}
		if(markBitmap != null)
		{
			markBitmap.recycle();
			markBitmap = null;
		}
	}
}

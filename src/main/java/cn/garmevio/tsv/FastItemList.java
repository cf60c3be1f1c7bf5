/*
 * Image list built on the strip core. Each ListItem is drawn as a normal or selected background,
 * an image taken from an ImageCache by item id, and optional centred label text. setItemListener
 * must run after the size and resource fields are set: it decodes the placeholder and background
 * bitmaps and creates the cache, whose loader decodes item data, an Integer resource id or a
 * String file path, scaled to imageWidth by imageHeight. selectedIndex is kept on the same item as
 * items are added, removed or moved. Press, release and click go to the ItemListener.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import cn.garmevio.tianutils.DimenUtils;
import cn.garmevio.tianutils.MathUtil;

import java.util.ArrayList;

public class FastItemList extends FastHSVCore
{
	public static class ListItem extends CoreItem
	{
		/**
		 * Time in milliseconds until which the item counts as highlighted; set by the cache's
		 * highlight callback.
		 */
		public long expireTime = 0;
		public String label;
		/**
		 * Image source passed to the cache: an Integer resource id or a String file path.
		 */
		public Object data;
		public Object extra;
	}

	public interface ItemListener
	{
		void onItemDown(FastItemList itemList, ListItem item, int index);

		void onItemUp(FastItemList itemList, ListItem item, int index);

		void onItemClick(FastItemList itemList, ListItem item, int index);
	}

	public int placeholderResId = 0;
	public int placeholderDrawableId = 0;
	public int normalBackgroundResId = 0;
	public int selectedBackgroundResId = 0;
	public int normalBackgroundDrawableId = 0;
	public int selectedBackgroundDrawableId = 0;
	public int backgroundX = 0;
	public int backgroundY = 0;
	public int backgroundWidth = 0;
	public int backgroundHeight = 0;
	public int imageX = 0;
	public int imageY = 0;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public float scale = 0;
	public boolean showText = false;
	public int normalTextColor = 0xFF606060;
	public int selectedTextColor = 0xFF606060;
	public float textSize = 0;
	public int textBottomOffset = 0;
	public int highlightDuration = 500;

	/**
	 * -1 means nothing is selected.
	 */
	protected int selectedIndex = -1;
	protected Bitmap placeholderBitmap;
	protected Bitmap normalBackground;
	protected Bitmap selectedBackground;
	protected ItemListener itemListener;
	protected ImageCache imageCache;
	/**
	 * Set on the canvas for each item so that drawing is filtered and antialiased.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();

	public FastItemList(Context context)
	{
		super(context);
	}

	public FastItemList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastItemList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setItemListener(ItemListener l)
	{
		itemListener = l;

		// A resource id takes precedence over a drawable id. When both are zero, the bitmap stays
		// null and nothing is drawn for it.
		if(placeholderResId != 0)
		{
			placeholderBitmap = MathUtil.decodeScaledResource(getContext(), placeholderResId, imageWidth, imageHeight, scale);
		}
		else if(placeholderDrawableId != 0)
		{
			placeholderBitmap = MathUtil.createScaledBitmap(placeholderDrawableId, imageWidth, imageHeight, scale);
		}

		if(normalBackgroundResId != 0)
		{
			normalBackground = MathUtil.decodeScaledResource(getContext(), normalBackgroundResId, backgroundWidth, backgroundHeight, scale);
		}
		else if(normalBackgroundDrawableId != 0)
		{
			normalBackground = MathUtil.createScaledBitmap(normalBackgroundDrawableId, backgroundWidth, backgroundHeight, scale);
		}

		if(selectedBackgroundResId != 0)
		{
			selectedBackground = MathUtil.decodeScaledResource(getContext(), selectedBackgroundResId, backgroundWidth, backgroundHeight, scale);
		}
		else if(selectedBackgroundDrawableId != 0)
		{
			selectedBackground = MathUtil.createScaledBitmap(selectedBackgroundDrawableId, backgroundWidth, backgroundHeight, scale);
		}

		imageCache = new ImageCache(new ImageCache.Loader()
		{
			@Override
			public void onItemHighlight(int key)
			{
				// The cache key is treated as an item id; the highlight ends highlightDuration
				// milliseconds from now, 500 by default.
				ListItem item = getItem(key);
				if(item != null)
				{
					item.expireTime = System.currentTimeMillis() + highlightDuration;
				}
				invalidate();
			}

			@Override
			public Bitmap load(ImageCache.LoadRequest request)
			{
				Bitmap ret = null;
				if(request != null)
				{
					ret = null;
					Bitmap src = null;
					// Sources other than Integer or String give null, so the item keeps showing
					// the placeholder.
					if(request.source instanceof Integer)
					{
						src = BitmapFactory.decodeResource(getResources(), ((Integer)request.source).intValue());
					}
					else if(request.source instanceof String)
					{
						src = BitmapFactory.decodeFile((String)request.source);
					}
					if(src != null)
					{
						ret = MathUtil.scaleBitmap(src, imageWidth, imageHeight, scale);
						// The source is recycled only when scaling produced a separate bitmap.
						if(ret != src)
						{
							src.recycle();
						}
					}
					else
					{
						ret = src;
					}
				}
				return ret;
			}
		});
		// The cache holds about one screen of items. A screenWidth of 1080 and a span of 200 give
		// ceil(1280 / 200) = 7.
		imageCache.setCacheSize(visibleCount(DimenUtils.screenWidth, marginLeft + itemWidth + marginRight));
	}

	@Override
	public void setItems(ArrayList<?> items)
	{
		super.setItems(items);
		// Selection is stored as an index, so it is reset when the contents are replaced.
		selectedIndex = -1;
	}

	@Override
	public void clear()
	{
		super.clear();

		imageCache.clear();

		if(placeholderBitmap != null)
		{
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
		if(normalBackground != null)
		{
			normalBackground.recycle();
			normalBackground = null;
		}
		if(selectedBackground != null)
		{
			selectedBackground.recycle();
			selectedBackground = null;
		}
	}

	@Override
	protected void drawItem(Canvas canvas, int index, CoreItem item)
	{
		canvas.setDrawFilter(drawFilter);
		Bitmap bm = null;
		if(selectedIndex == index)
		{
			bm = selectedBackground;
		}
		else
		{
			bm = normalBackground;
		}
		if(bm != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bm, backgroundX, backgroundY, paint);
		}

		// On a miss, the load is requested with the item's data and the placeholder is drawn
		// meanwhile; later draws pick up the cached bitmap.
		bm = imageCache.get(item.id, true);
		if(bm == null)
		{
			imageCache.request(item.id, ((ListItem)item).data);
			bm = placeholderBitmap;
		}
		if(bm != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bm, imageX, imageY, paint);
		}

		if(showText && ((ListItem)item).label != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setTextSize(textSize);
			if(selectedIndex == index)
			{
				paint.setColor(selectedTextColor);
			}
			else
			{
				paint.setColor(normalTextColor);
			}
			float len = paint.measureText(((ListItem)item).label);
			// Centred under the image: with imageWidth 80 and text 40 wide, the text starts at
			// imageX + 20, and the baseline sits textBottomOffset above the item's bottom.
			canvas.drawText(((ListItem)item).label, imageX + (imageWidth - len) / 2f, itemHeight - textBottomOffset, paint);
		}
	}

	@Override
	protected void onItemPressed(int index)
	{
		if(itemListener != null)
		{
			itemListener.onItemDown(this, (ListItem)(items.get(index)), index);
		}
	}

	@Override
	protected void onItemReleased(int index)
	{
		if(itemListener != null)
		{
			itemListener.onItemUp(this, (ListItem)(items.get(index)), index);
		}
	}

	@Override
	protected void onItemClicked(int index)
	{
		if(itemListener != null)
		{
			itemListener.onItemClick(this, (ListItem)(items.get(index)), index);
		}
	}

	public ListItem getItem(int id)
	{
		ListItem item = null;
		int index = indexOfId(items, id);
		if(index >= 0)
		{
			item = (ListItem)items.get(index);
		}
		return item;
	}

	/**
	 * Linear search for the first match; returns -1 for no match or a null list.
	 */
	public static <T extends CoreItem> int indexOfId(ArrayList<T> arr, int id)
	{
		int index = -1;
		if(arr != null)
		{
			int src_len = arr.size();
			for(int i = 0; i < src_len; i++)
			{
				if(arr.get(i).id == id)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public int setSelectedIndex(int index)
	{
		clearSelection();
		// The selection is cleared first, so an out-of-range index leaves nothing selected and
		// returns -1.
		if(items == null || items.size() <= index || index < 0)
		{
			index = -1;
		}
		else
		{
			selectedIndex = index;
			invalidate();
		}

		return index;
	}

	public int selectById(int id)
	{
		clearSelection();
		int index = indexOfId(items, id);
		if(index >= 0)
		{
			selectedIndex = index;
			invalidate();
		}
		return index;
	}

	public void addItem(int index, ListItem item)
	{
		if(items != null)
		{
			if(item != null)
			{
				// An item whose id already exists is ignored.
				if(getItem(item.id) == null)
				{
					// A zero or negative index prepends. An index at or past the end appends
					// without touching the selection. In between, the selected index moves up by
					// one when the new item lands at or before it.
					if(index <= 0)
					{
						items.add(0, item); // add front
						if(selectedIndex >= 0)
						{
							selectedIndex++;
						}
					}
					else if(index < items.size())
					{
						items.add(index, item);
						if(selectedIndex >= index)
						{
							selectedIndex++;
						}
					}
					else
					{
						items.add(item);
					}
					requestLayout();
				}
			}
		}
	}

	public int removeItem(int index)
	{
		if(items == null || items.size() <= index || index < 0)
		{
			index = -1;
		}
		else
		{
			// Keeps the selection on the same item: removing an earlier slot shifts it down by
			// one, and removing the selected slot clears it.
			if(selectedIndex > index)
			{
				selectedIndex--;
			}
			else if(selectedIndex == index)
			{
				selectedIndex = -1;
			}
			items.remove(index);
			requestLayout();
		}
		return index;
	}

	public int removeItemById(int id)
	{
		int index = indexOfId(items, id);
		return removeItem(index);
	}

	public void moveToFront(int[] ids)
	{
		if(items != null && ids != null && ids.length > 0)
		{
			Integer selectedId = null;
			if(selectedIndex > -1)
			{
				selectedId = items.get(selectedIndex).id;
			}
			ArrayList<CoreItem> _items = new ArrayList<CoreItem>();
			int index = -1;
			// Ids move in the order given, and ids not found are skipped. Ids {3, 1} over items 1,
			// 2, 3, 4 give 3, 1, 2, 4.
			for(int i = 0; i < ids.length; i++)
			{
				index = indexOfId(items, ids[i]);
				if(index >= 0)
				{
					_items.add(items.remove(index));
				}
			}
			items.addAll(0, _items);
			if(selectedId != null)
			{
				// The selection follows the selected item by its id.
				selectedIndex = indexOfId(items, selectedId.intValue());
			}
			invalidate();
		}
	}

	public void clearSelection()
	{
		selectedIndex = -1;
		invalidate();
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public ArrayList<?> getItems()
	{
		if(items != null)
		{
			// Shallow copy: callers can reorder the returned list, but the item objects are
			// shared.
			return (ArrayList<?>)items.clone();
		}
		else
		{
			return null;
		}
	}
}

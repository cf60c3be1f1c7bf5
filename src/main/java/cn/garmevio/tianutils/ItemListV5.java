/*
 * Draws a horizontally scrolling strip of items. Each cell shows a background bitmap that switches
 * between normal and selected states, a content image decoded from a resource id or a file path,
 * and an optional centered label. Selection is held in two places that must agree: the per-item
 * selected flag read while drawing, and selectedIndex used for scrolling. The select, remove and
 * add methods keep both in step and mark changed items for re-rendering. Content images are cached
 * per itemId behind soft references and rebuilt on demand. setListener also builds the background
 * bitmaps, so the resource, color and size fields must be set before it is called.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ItemListV5 extends SimpleHorizontalListView
{
	public int normalResId = 0;
	public int selectedResId = 0;
	public int placeholderResId = 0;
	public int selectedFillColor = 0;//圆角矩形的填充颜色
	public int selectedOffsetX = 0;//圆角矩形相对于条目左上角的偏移
	public int selectedOffsetY = 0;
	public int selectedWidth = 0;//圆角矩形的大小
	public int selectedHeight = 0;
	public int contentOffsetX = 0;//条目内容相对于条目左上角的偏移
	public int contentOffsetY = 0;
	public int contentWidth = 0;//条目内容的大小
	public int contentHeight = 0;
	public float cornerRadius = 0;//圆角矩形的圆角半径：0代表直角

	public boolean textVisible = false;
	public int normalTextColor = 0xFF606060;
	public int selectedTextColor = 0xFF606060;
	public float textSize = 0;
	public int textOffsetY = 0;//条目底部到文字底部的距离

	/**
	 * -1 means nothing is selected; otherwise it equals the position of the item whose selected
	 * flag is set.
	 */
	protected int selectedIndex = -1;

	protected ItemListener listener;

	protected Bitmap normalBitmap;
	protected Bitmap selectedBitmap;

	/**
	 * Keyed by itemId rather than position, so cached images stay valid after inserts and
	 * removals; the VM may clear soft references under memory pressure, and draw then decodes the
	 * image again.
	 */
	protected SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();

	protected boolean sizeReady = false;//是否已经知道控件的尺寸

/*****************************************************************/

	public ItemListV5(Context context)
	{
		super(context);
	}

	public ItemListV5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ItemListV5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public interface ItemListener
	{
		void onItemClick(ItemListV5 list, Item item, int position);
		void onItemLongClick(ItemListV5 list, Item item, int position);
		void onItemDoubleClick(ItemListV5 list, Item item, int position);
	}

	/**
	 * Besides storing the listener, decodes normalBitmap and prepares selectedBitmap; the fill
	 * color is only used when no selected resource id is given.
	 */
	public void setListener(ItemListener l)
	{
		listener = l;

		if(normalResId != 0)
		{
			normalBitmap = BitmapFactory.decodeResource(getResources(), normalResId);
		}
		else if(placeholderResId != 0)
		{

		}

		if(selectedResId != 0)
		{
			selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedResId);
		}
		else if(selectedFillColor != 0)
		{
			// Bitmap.createBitmap rejects a zero width or height, so selectedWidth and
			// selectedHeight must be positive when only a fill color is set.
			selectedBitmap = Bitmap.createBitmap(selectedWidth, selectedHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(selectedBitmap);
			canvas.setDrawFilter(drawFilter);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setColor(selectedFillColor);
			paint.setStyle(Paint.Style.FILL);
			if(cornerRadius != 0)
			{
				canvas.drawRoundRect(new RectF(0, 0, selectedWidth, selectedHeight), cornerRadius, cornerRadius, paint);
			}
			else
			{
				canvas.drawRect(0, 0, selectedWidth, selectedHeight, paint);
			}
		}
	}

	@Override
	public void setList(ArrayList<?> l)
	{
		super.setList(l);
		// Indices from the previous list no longer point at the same items, so the selection is
		// dropped.
		selectedIndex = -1;
	}

	/**
	 * Press, release and click from the base view are forwarded to onItemClick, onItemLongClick
	 * and onItemDoubleClick respectively.
	 */
	@Override
	protected void onItemPressed(int index)
	{
		if(listener != null)
		{
			listener.onItemClick(this, (Item)items.get(index), index);
		}
	}

	@Override
	protected void onItemReleased(int index)
	{
		if(listener != null)
		{
			listener.onItemLongClick(this, (Item)items.get(index), index);
		}
	}

	@Override
	protected void onItemClicked(int index)
	{
		if(listener != null)
		{
			listener.onItemDoubleClick(this, (Item)items.get(index), index);
		}
	}

	public int selectByIndex(int index)
	{
		// Clears first so at most one item stays selected; an out-of-range index leaves nothing
		// selected and returns -1.
		clearSelection();
		if(items != null && items.size() > index && index >= 0)
		{
			final Item item = (Item)items.get(index);
			item.selected = true;
			item.needsRender = true;
			selectedIndex = index;

			invalidate();
		}
		else
		{
			index = -1;
		}
		return index;
	}

	public int selectById(int itemId)
	{
		// Only the first item with a matching itemId is selected; if none matches, the earlier
		// clear still applies and -1 is returned.
		clearSelection();
		int index = -1;
		if(items != null)
		{
			final int len = items.size();
			for(int i = 0; i < len; ++i)
			{
				final Item item = (Item)items.get(i);
				if(item.itemId == itemId)
				{
					item.selected = true;
					item.needsRender = true;
					selectedIndex = i;
					index = selectedIndex;

					invalidate();
					return index;
				}
			}
		}
		return index;
	}

	public int removeItemAt(int index)
	{
		if(items != null && items.size() > index && index >= 0)
		{
			// Keeps selectedIndex on the same item: with the selection at 5, removing index 2
			// moves it to 4, and removing index 5 clears it.
			if(selectedIndex > index)
			{
				selectedIndex--;
			}
			else if(selectedIndex ==index)
			{
				selectedIndex = -1;
			}

			items.remove(index);
			// Cells are laid out again because every item after the removed one shifts left.
			layoutCells();
			invalidate();
		}
		else
		{
			index = -1;
		}
		return index;
	}

	public int removeItemById(int itemId)
	{
		int index = -1;
		if(items != null)
		{
			final int len = items.size();
			for(int i = 0; i < len; ++i)
			{
				final SimpleHorizontalListView.HorizontalListItem item = items.get(i);
				if(item.itemId == itemId)
				{
					index = i;
					break;
				}
			}
		}
		// An id that is not found leaves index at -1, which removeItemAt rejects and returns as
		// -1.
		return removeItemAt(index);
	}

	public void clearSelection()
	{
		if(items != null && items.size() > 0)
		{
			// Only items that were selected are flagged for re-rendering, so untouched cells keep
			// their drawn content.
			final int len = items.size();
			for(int i = 0; i < len; ++i)
			{
				final Item item = (Item)items.get(i);
				if(item.selected)
				{
					item.selected = false;
					item.needsRender = true;
				}
			}
		}
		selectedIndex = -1;

		invalidate();
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	//释放缓存，但不释放滚动数值
	@Override
	public void stopTracking()
	{
		// Empties the item list and the image cache.
		if(items != null)
		{
			items.clear();
		}

		//清理缓存的条目内容图片
		if(bitmapCache != null)
		{
			bitmapCache.clear();
		}
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
	{
		// sizeReady becomes true only once both dimensions are positive and is never reset.
		if(newWidth > 0 && newHeight > 0)
		{
			sizeReady = true;
		}
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
	}

	//把选中的条目滚动到控件中间
	public void updateScroll(int viewWidth)
	{
		// Centers the selected cell. With margins of 10 and 10, itemWidth 100 and viewWidth 600,
		// space is 120, so index 3 gives 360 - 240 = 120, and the cell lands at 240..360 in the
		// 600-wide view. Index 0 or no selection scrolls to the start.
		if(selectedIndex <= 0)
		{
			flingTarget = 0;
		}
		else
		{
			final int space = marginLeft + itemWidth + marginRight;
			flingTarget = selectedIndex * space - (viewWidth - space) / 2;
		}
		// Clamping to 0..maxScroll and redrawing happen only once the view has a size; before that
		// the raw target is stored in scrollOffset.
		if(sizeReady)
		{
			if(flingTarget > maxScroll)
			{
				flingTarget = maxScroll;
			}
			else if(flingTarget < 0)
			{
				flingTarget = 0;
			}

			invalidate();
		}
		scrollOffset = flingTarget;
	}

	//浅复制
	public ArrayList<?> copyItems()
	{
		// The new list holds the same item objects, so changing an item's fields also changes it
		// in this list.
		return (ArrayList<?>)items.clone();
	}

	//查找对应ID的条目
	public Item findItemById(int itemId)
	{
		// Returns the first item with the given itemId, or null when none matches.
		Item item = null;
		final int len = items.size();
		for(int i = 0; i < len; ++i)
		{
			if(items.get(i).itemId == itemId)
			{
				item = (Item)items.get(i);
				break;
			}
		}
		return item;
	}

	public void addItem(int index, Item item)
	{
		if(items != null && item != null)
		{
			// An item whose itemId is already present is ignored, which keeps ids unique for the
			// image cache and the id lookups.
			final Item oldItem = findItemById(item.itemId);
			if(oldItem == null)
			{
				// Inserting at or before the selected position moves selectedIndex along. With the
				// selection at 2, inserting at 2 makes it 3. An index past the end appends and
				// leaves the selection unchanged.
				if(index <= 0)
				{
					items.add(0, item);
					selectedIndex = selectedIndex >= 0 ? selectedIndex + 1 : selectedIndex;
				}
				else if(index < items.size())
				{
					items.add(index, item);
					selectedIndex = selectedIndex >= index ? selectedIndex + 1 : selectedIndex;
				}
				else
				{
					items.add(item);
				}

				layoutCells();
				invalidate();
			}
		}
	}

	@Override
	public SimpleHorizontalListView.HorizontalListCell createCell()
	{
		// Every cell gets the same itemWidth by itemHeight size.
		return new ItemDrawer(itemWidth, itemHeight);
	}

	public static class Item extends SimpleHorizontalListView.HorizontalListItem
	{
		/**
		 * Read in draw as an Integer resource id or a String file path; any other value draws no
		 * content image.
		 */
		public Object image;
		public String label;
		public Object payload;

		public boolean selected = false;
	}

	public class ItemDrawer extends SimpleHorizontalListView.HorizontalListCell
	{
		protected Paint paint = new Paint();

		public ItemDrawer(int w, int h)
		{
			super(w, h);
		}

		@Override
		protected void draw(Canvas canvas, SimpleHorizontalListView.HorizontalListItem item1)
		{
			canvas.setDrawFilter(drawFilter);
			final Item item = (Item)item1;
			final Matrix matrix = new Matrix();
			Bitmap bitmap = null;

			//画背景图
			bitmap = item.selected ? selectedBitmap : normalBitmap;
			if(bitmap != null)
			{
				matrix.reset();
				matrix.postScale((float)selectedWidth / bitmap.getWidth(), (float)selectedHeight / bitmap.getHeight());
				matrix.postTranslate(selectedOffsetX, selectedOffsetY);

				canvas.drawBitmap(bitmap, matrix, null);
				bitmap = null;
			}

			//获取或者生成缓存的图片
			SoftReference<Bitmap> ref = bitmapCache.get(item.itemId);
			if(ref != null)
			{
				bitmap = ref.get();
			}
			// A cache miss, a cleared soft reference or a recycled bitmap each cause a fresh
			// decode.
			if(bitmap == null || bitmap.isRecycled())
			{
				if(item.image instanceof Integer)
				{
					bitmap = BitmapFactory.decodeResource(getResources(), (int)item.image);
				}
				else if(item.image instanceof String)
				{
					bitmap = BitmapFactory.decodeFile((String)item.image);
				}

				if(bitmap != null)
				{
					if(cornerRadius != 0)
					{
						// The radius is converted to source pixels so it looks right after scaling
						// to contentWidth. Radius 10, a 200-pixel-wide image and contentWidth 100
						// give 20 source pixels, which shrink back to 10 on screen. The decoded
						// original is recycled, and only the rounded copy is cached.
						Bitmap round = ItemListV5.roundCornerBitmap(bitmap, cornerRadius * bitmap.getWidth() / contentWidth);
						bitmap.recycle();
						bitmap = round;
					}

					//缓存图片
					bitmapCache.put(item.itemId, new SoftReference<Bitmap>(bitmap));
				}
			}

			//画条目内容
			if(bitmap != null)
			{
				matrix.reset();
				// Content is stretched to contentWidth by contentHeight whatever the image's
				// aspect ratio.
				matrix.postScale((float)contentWidth / bitmap.getWidth(), (float)contentHeight / bitmap.getHeight());
				matrix.postTranslate(contentOffsetX, contentOffsetY);

				canvas.drawBitmap(bitmap, matrix, null);
			}

			//文字内容
			if(textVisible && item.label != null)
			{
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setTextSize(textSize);
				if(item.selected)
				{
					paint.setColor(selectedTextColor);
				}
				else
				{
					paint.setColor(normalTextColor);
				}

				// The label is centered over the content area, with its baseline textOffsetY above
				// the cell height. With contentOffsetX 10 and contentWidth 100, a 40-pixel-wide
				// label starts at 10 + 30 = 40.
				final float textWidth = paint.measureText(item.label);
				canvas.drawText(item.label, contentOffsetX + (contentWidth - textWidth) / 2f, height - textOffsetY, paint);
			}
		}
	}

	//图片圆角剪裁
	public static Bitmap roundCornerBitmap(Bitmap source, float cornerRadius)
	{
		// Delegates to MathUtil.roundCorner.
		return MathUtil.roundCorner(source, cornerRadius);
	}
}

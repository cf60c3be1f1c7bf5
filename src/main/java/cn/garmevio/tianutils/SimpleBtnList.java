/*
 * Builds a horizontally scrollable row of TextView buttons from ButtonItem entries and marks one
 * as selected by switching its text color. Listener callbacks receive the item's itemId in their
 * index argument and the view's position in layoutIndex. Centering the selection waits until the
 * inner LinearLayout has been laid out, with the laidOut, scrollPending and scrollOnLayout flags
 * coordinating a posted runnable and the container's onLayout.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@Deprecated
public class SimpleBtnList extends HorizontalScrollView
{
	public ArrayList<ButtonItem> items;

	public int normalTextColor = 0xFF8C8C8C;
	public int selectedTextColor = 0xFF32BEA0;
	public float textSize = 12;
	public int itemLeftMargin = 0;
	public int itemRightMargin = 0;

	protected LinearLayout container;
	protected boolean laidOut = false;
	protected boolean scrollPending = false;
	protected boolean scrollOnLayout = false;
	public ArrayList<View> itemViews = new ArrayList<>();
	protected int selectedIndex = -1;
	protected ButtonClickListener listener;

	/**
	 * Finds the clicked view's position by identity in itemViews, which relies on items and
	 * itemViews being in the same order.
	 */
	protected View.OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(itemViews != null)
			{
				final int len = itemViews.size();
				for(int i = 0; i < len; ++i)
				{
					final View view = itemViews.get(i);
					if(view == v)
					{
						if(listener != null)
						{
							listener.onItemClick(v, items.get(i).itemId, i);
						}
						break;
					}
				}
			}
		}
	};

	protected OnTouchListener touchListener;

	public interface ButtonClickListener
	{
		void onItemClick(View view, int index, int layoutIndex);
		void onItemSelected(View view, int index, int layoutIndex);
		void onItemDeselected(View view, int index, int layoutIndex);
	}

	public SimpleBtnList(Context context)
	{
		super(context);
		init(context);
	}

	public SimpleBtnList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SimpleBtnList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context)
	{
		setHorizontalScrollBarEnabled(false);

		//layout
		{
			container = new LinearLayout(getContext())
			{
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b)
				{
					super.onLayout(changed, l, t, r, b);
					if(changed)
					{
						laidOut = true;

						// Scrolls here only when a request is waiting and no posted runnable is
						// queued to serve it, so each request is handled once.
						if(scrollOnLayout && !scrollPending)
						{
							scrollOnLayout = false;
							scrollToSelected(false);
						}
					}
				}
			};
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			container.setLayoutParams(params);
			this.addView(container);
		}
	}

	public void setItems(ArrayList<ButtonItem> items, ButtonClickListener listener)
	{
		//查找状态，需先查找后清理
		int itemId = 0;
		boolean newSelected = false;
		// The selected itemId is read before the old items are discarded, so the selection can be
		// restored by id in the new list.
		if(this.items != null && selectedIndex >= 0 && selectedIndex < this.items.size())
		{
			itemId = this.items.get(selectedIndex).itemId;
			newSelected = true;
		}

		//清理资源
		this.listener = listener;
		selectedIndex = -1;
		container.removeAllViews();
		itemViews.clear();

		//创建条目
		this.items = items;
		if(this.items != null)
		{
			final int len = this.items.size();
			for(int i = 0; i < len; ++i)
			{
				final ButtonItem item = this.items.get(i);
				final TextView itemView = new TextView(getContext());
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				itemView.setTextColor(normalTextColor);
				itemView.setText(item.label);
				itemView.setGravity(Gravity.CENTER);
				itemViews.add(itemView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = itemLeftMargin;
				params.rightMargin = itemRightMargin;
				itemView.setLayoutParams(params);
				itemView.setOnClickListener(clickListener);
				container.addView(itemView);

				//恢复选中状态
				if(newSelected && itemId == item.itemId)
				{
					selectedIndex = i;
					itemView.setTextColor(selectedTextColor);
					if(listener != null) listener.onItemSelected(itemView, item.itemId, i);
				}
				else if(listener != null)
				{
					listener.onItemDeselected(itemView, item.itemId, i);
				}
			}
		}
	}

	public void selectItem(int index)
	{
		// Clears first so only one button shows the selected color; an out-of-range index leaves
		// nothing selected.
		clearSelection();

		if(itemViews != null && index >= 0 && index < itemViews.size())
		{
			final TextView itemView = (TextView)itemViews.get(index);
			itemView.setTextColor(selectedTextColor);
			if(listener != null) listener.onItemSelected(itemView, items.get(index).itemId, index);
			selectedIndex = index;
		}
	}

	public void clearSelection()
	{
		if(itemViews != null)
		{
			if(selectedIndex >= 0 && selectedIndex < itemViews.size())
			{
				final TextView itemView = (TextView)itemViews.get(selectedIndex);
				itemView.setTextColor(normalTextColor);
				if(listener != null) listener.onItemDeselected(itemView, items.get(selectedIndex).itemId, selectedIndex);
			}
			selectedIndex = -1;
		}
	}

	public void clearItems()
	{
		if(itemViews != null)
		{
			itemViews.clear();
		}
		items = null;
		touchListener = null;
	}

	//把选中的条目滚动到控件中间，没有选中时滚动到开头
	protected void scrollToSelected(boolean animate)
	{
		// Places the selected slot, margins included, at the center. Margins of 8 and 8, earlier
		// widths of 60 and 80, a selected width of 50 and an inner width of 300 give x = 172 - 117
		// = 55. It uses laid-out view widths, which are zero before layout, so callers go through
		// scheduleScrollToSelected.
		if(selectedIndex >= 0 && selectedIndex < itemViews.size())
		{
			int x = 0;
			for(int i = 0; i < selectedIndex; ++i)
			{
				x += itemLeftMargin + itemViews.get(i).getWidth() + itemRightMargin;
			}
			x -= (getWidth() - getPaddingLeft() - getPaddingRight() - itemLeftMargin - itemViews.get(selectedIndex).getWidth() - itemRightMargin) / 2;

			if(animate)
			{
				smoothScrollTo(x, 0);
			}
			else
			{
				scrollTo(x, 0);
			}
		}
		else
		{
			scrollTo(0, 0);
		}
	}

/****************************************************************/

	public void scheduleScrollToSelected(final boolean animate)
	{
		// Both flags are set first. The posted runnable scrolls if the container has already been
		// laid out; otherwise scrollOnLayout stays set, and the container's next changed layout
		// scrolls without animation.
		scrollOnLayout = true;
		scrollPending = true;
		this.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollPending = false;
				if(laidOut)
				{
					scrollOnLayout = false;
					scrollToSelected(animate);
				}
			}
		});
	}

/*****************************************************************/

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(touchListener != null)
		{
			// The touch listener sees every event before normal dispatch; its return value is
			// ignored, so it cannot consume events.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setTouchListener(OnTouchListener listener)
	{
		touchListener = listener;
	}

/*****************************************************************/

	public static class ButtonItem
	{
		/**
		 * Passed to the listener as the index argument and used to restore the selection in
		 * setItems.
		 */
		public int itemId;
		public String label;

		public ButtonItem(int itemId, String label)
		{
			this.itemId = itemId;
			this.label = label;
		}
	}
}

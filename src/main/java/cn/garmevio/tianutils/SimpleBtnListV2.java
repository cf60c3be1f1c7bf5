/*
 * Turns each item of a list into a tappable FrameLayout cell holding a centred TextView, and can
 * add an optional icon in the cell's top-left corner. setItems rebuilds every cell in the
 * inherited container and keeps the old selection by itemId, not by position, reporting a select
 * or deselect callback for each new cell. selectItem and clearSelection change only the text
 * colour of the chosen cell, and keep selectedIndex in step with the listener callbacks.
 * showIconAt and showIconById add or remove the icon bitmap, which setItems decodes from
 * iconResId.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 水平文字选项列表 <br>
 * (该类已废弃)
 */
@Deprecated
public class SimpleBtnListV2 extends SimpleBtnList{

	/**
	 * Cell for one item; it keeps direct references to its child views so that later calls can
	 * recolour the text or swap the icon without searching the children.
	 */
	public static class SubLayout extends FrameLayout {
		public SubLayout(Context context) {
			super(context);
		}

		public SubLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SubLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Only showIconAt sets or clears iconView; it is null while the cell shows no icon.
		 */
		public View textView;
		public View iconView;
	}

	public SimpleBtnListV2(Context context) {
		super(context);
	}

	public SimpleBtnListV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleBtnListV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * iconResId is read only by setItems, and only while no bitmap is loaded yet. The offsets
	 * become the icon's left and top margins, truncated to whole pixels.
	 */
	public int iconKind = 0;
	public int iconResId = 0;
	public float iconOffsetX = 0;
	public float iconOffsetY = 0;
	protected Bitmap iconBitmap;

	@Override
	public void setItems(ArrayList<ButtonItem> items, ButtonClickListener listener) {
		// The selected itemId is read before this.items is replaced, so the selection follows the
		// id. For example, if the old index 2 had id 7 and the new list holds id 7 at index 0,
		// selectedIndex becomes 0.
		Integer selectId = null;
		if(this.items != null && selectedIndex >= 0 && selectedIndex < this.items.size()) {
			selectId = this.items.get(selectedIndex).itemId;
		}

		// 若尚未加载图标且指定了图标资源，则加载该图标
		if(iconBitmap == null && iconResId != 0) {
			// The bitmap is decoded once; changing iconResId after it has loaded has no effect on
			// later calls.
			iconBitmap = BitmapFactory.decodeResource(getResources(), iconResId);
		}

		this.listener = listener;
		// Every old view and the old selection are dropped here, so a cell is selected again only
		// if its id matches in the loop below.
		selectedIndex = -1;
		container.removeAllViews();
		itemViews.clear();
		this.items = items;
		if(this.items != null) {
			int len = this.items.size();
			for(int a = 0; a < len; a++) {
				ButtonItem item = this.items.get(a);
				SubLayout layout = new SubLayout(getContext());
				itemViews.add(layout);

				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = itemLeftMargin;
					params.rightMargin = itemRightMargin;
					layout.setLayoutParams(params);
				}
				layout.setOnClickListener(clickListener);
				this.container.addView(layout);

				TextView textView = new TextView(getContext());
				layout.textView = textView;
				// textSize is taken in dip units.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				textView.setTextColor(normalTextColor);
				textView.setText(item.label);
				textView.setGravity(Gravity.CENTER);
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					textView.setLayoutParams(params);
				}
				layout.addView(textView);

				// Every item gets exactly one callback, either selected or deselected, unless the
				// listener is null.
				if(selectId != null && selectId == item.itemId) {
					selectedIndex = a;
					((TextView)layout.textView).setTextColor(selectedTextColor);
					if(this.listener != null) this.listener.onItemSelected((TextView)layout.textView, item.itemId, a);
				}else if(this.listener != null) {
					this.listener.onItemDeselected((TextView)layout.textView, item.itemId, a);
				}
			}
		}
	}

	/**
	 * 在指定位置的文字按钮上显示或移除图标
	 */
	public int showIconAt(int index, boolean isNew){
		if(itemViews != null){
			int len = itemViews.size();
			if(index >= 0 && index < len){
				SubLayout layout = (SubLayout)itemViews.get(index);
				if(layout != null){
					// Any existing icon is removed first, so repeated calls never stack icons; a
					// call with isNew false only removes it.
					if(layout.iconView != null){
						layout.removeView(layout.iconView);
						layout.iconView = null;
					}

					// An icon is added only when iconBitmap has been loaded by an earlier setItems
					// with a non-zero iconResId.
					if(isNew && iconBitmap != null){
						ImageView imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						imageView.setImageBitmap(iconBitmap);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.LEFT|Gravity.TOP;
						params.leftMargin = (int)iconOffsetX;
						params.topMargin = (int)iconOffsetY;
						imageView.setLayoutParams(params);
						layout.iconView = imageView;
						layout.addView(imageView);
					}
				}
			}
		}

		// The result is -1 whether or not an icon was changed.
		return(-1);
	}

	/**
	 * 选中某一项（及其对应的选中状态）
	 * @param index 列表项索引
	 */
	@Override
	public void selectItem(int index){
		// The previous cell is deselected first, with its callback, so at most one cell has the
		// selected colour. An index out of range leaves nothing selected.
		clearSelection();

		if(itemViews != null && index >= 0 && index < itemViews.size()){
			SubLayout layout = (SubLayout)(itemViews.get(index));
			((TextView)layout.textView).setTextColor(selectedTextColor);
			if(listener != null) listener.onItemSelected((TextView)layout.textView, items.get(index).itemId, index);
			// selectedIndex is set after the callback, so the listener still sees the old value
			// during onItemSelected.
			selectedIndex = index;
		}
	}

	/**
	 * 清空当前的选中项
	 */
	@Override
	public void clearSelection(){
		// If itemViews is null, selectedIndex is left as it was.
		if(itemViews != null){
			if(selectedIndex >= 0 && selectedIndex < itemViews.size()){
				SubLayout layout = (SubLayout)(itemViews.get(selectedIndex));
				((TextView)layout.textView).setTextColor(normalTextColor);
				if(listener != null) listener.onItemDeselected((TextView)layout.textView, items.get(selectedIndex).itemId, selectedIndex);
			}
			selectedIndex = -1;
		}
	}

	/**
	 * Searches the items in order and changes the icon on the first one whose itemId matches; if
	 * no item matches, nothing changes and the result is -1.
	 */
	public int showIconById(int id, boolean isNew){
		if(items != null){
			int len = items.size();
			for(int i = 0; i < len; i++){
				ButtonItem item = this.items.get(i);
				if(item.itemId == id){
					return(showIconAt(i, isNew));
				}
			}
		}

		return(-1);
	}
}

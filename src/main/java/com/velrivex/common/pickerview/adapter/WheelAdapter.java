package com.velrivex.common.pickerview.adapter;

/**
 * Adapter supplying the items of a wheel view
 */
public interface WheelAdapter<T> {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param position the item index
	 * @return the wheel item
	 */
	public T getItem(int position);
	
	/**
	 * Get the item position in current data
	 */
	public int indexOf(T t);
}

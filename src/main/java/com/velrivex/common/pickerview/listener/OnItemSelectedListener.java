package com.velrivex.common.pickerview.listener;

/**
 * Listener when item selected
 */
public interface OnItemSelectedListener {
	
	/**
	 * when item selected, the index 
	 * @param index
	 */
	void onItemSelected(int index);
}

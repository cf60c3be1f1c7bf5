/*
 * Callback that fills a SwipeMenu when an item needs one.
 */
package com.gardenix.common.chatlist;

/**
 * 菜单创建器，在Item要创建菜单的时候调用。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}

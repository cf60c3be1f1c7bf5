package com.velrivex.common.chatlist;

/**
 * Creates the menu for a swipe list item.
 */
public interface SwipeMenuCreator {
    /**
     * Fills the given menu for one list item.
     */
    public void create(SwipeMenu menu);
}

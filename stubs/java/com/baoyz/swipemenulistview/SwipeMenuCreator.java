package com.baoyz.swipemenulistview;

/**
 * Stand-in for the com.baoyz.swipemenulistview library: fills the menu of each row of a
 * SwipeMenuListView.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

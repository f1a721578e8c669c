/*
 * One boolean query with no arguments, answered by the implementer on each call.
 */
package com.raltetor.view.im.base;

/**
 *判断是否listview到顶部的listener
 *
 */
public interface OnListViewTopListener {
    boolean getIsListViewToTop();
}

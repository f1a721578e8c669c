/*
 * One boolean query with no arguments, answered by the implementer on each call.
 */
package com.raltetor.view.im.base;

/**
 *判断是否listview到底部
 *
 */
public interface OnListViewBottomListener {
    boolean getIsListViewToBottom();
}

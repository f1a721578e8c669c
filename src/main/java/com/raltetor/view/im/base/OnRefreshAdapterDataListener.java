/*
 * One no-argument callback with no return value, for reloading list data.
 */
package com.raltetor.view.im.base;

/**
 *刷新当前列表的listener
 */
public interface OnRefreshAdapterDataListener {

    void refreshData();
}

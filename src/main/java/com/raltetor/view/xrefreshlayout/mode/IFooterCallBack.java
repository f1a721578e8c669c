/*
 * Contract for a list footer view: show or hide it, report its height, and react to loading
 * states.
 */
package com.raltetor.view.xrefreshlayout.mode;

public interface IFooterCallBack {
	public void show();
	public void hide();
	public int getFooterHeight();
	public void onStateReady();
	public void onStateRefreshing();
	public void onStateFinish();
	public void onStateComplete();
	public void onStateChange(HeaderState state);
}

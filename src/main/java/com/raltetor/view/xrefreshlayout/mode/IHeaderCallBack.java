/*
 * Contract for a pull-to-refresh header view: visibility, height, drag progress, refresh states
 * and the last refresh time.
 */
package com.raltetor.view.xrefreshlayout.mode;

public interface IHeaderCallBack {
	public void show();
	public void hide();
	public void onHeaderMove(double moveDistance,float moveRate);
	public int getHeaderHeight();
	public void onStateNormal();
	public void onStateReady();
	public void onStateRefreshing();
	public void onStateFinish();
	public void onStateChange(HeaderState state);
	public void setRefreshTime(long lastRefreshTime);
}

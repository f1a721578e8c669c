package com.raltetor.view.xrefreshlayout.mode;

/**
 * Refresh states; both the header and footer callbacks receive them through onStateChange.
 */
public enum HeaderState {
	NOMAL,// 正常状态
	READY, // 准备刷新
	FRESHING,// 正在刷新
	COMPLETE,
	OVER
}

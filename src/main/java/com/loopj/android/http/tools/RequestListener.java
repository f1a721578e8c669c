/*
 * Callback contract for a request: start, per-id progress, and completion with a result code.
 */
package com.loopj.android.http.tools;

public interface RequestListener {

	static final int OK = 0;
	static final int ERR = 1;
	
	void onStart();
	void onProgress(int id, int progress, int total);
	void onCompleted(int result, byte[] content, String err, int total);
}

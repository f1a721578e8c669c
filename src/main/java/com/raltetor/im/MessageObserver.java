/*
 * Receives IM messages; returning true stops IM from offering them further.
 */
package com.raltetor.im;

import com.yuntongxun.ecsdk.ECMessage;

public interface MessageObserver {
	public boolean receiveMessage(ECMessage message);
}

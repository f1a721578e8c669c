/*
 * Single-method contract MessageCenter uses to dispatch a received message.
 */
package com.raltetor.message;

import com.yuntongxun.ecsdk.ECMessage;

public interface IHandler {
    public void handle(ECMessage msg);
}

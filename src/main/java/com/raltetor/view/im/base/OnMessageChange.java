/*
 * Callback that receives the changed message content as a String.
 */
package com.raltetor.view.im.base;

public interface OnMessageChange {
    void onChanged(String content);
}

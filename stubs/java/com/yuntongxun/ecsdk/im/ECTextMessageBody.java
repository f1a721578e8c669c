/*
 * Stands in for the IM SDK (not served by any registry): the text body of a message.
 */
package com.yuntongxun.ecsdk.im;

public class ECTextMessageBody {
    private final String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

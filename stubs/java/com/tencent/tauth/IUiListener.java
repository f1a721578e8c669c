/*
 * Stand-in for the QQ sign-in SDK the app was written against (not served by any registry).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

/*
 * Stand-in for the QQ sign-in SDK the app was written against (not served by any registry).
 */
package com.tencent.tauth;

public class UiError {
}

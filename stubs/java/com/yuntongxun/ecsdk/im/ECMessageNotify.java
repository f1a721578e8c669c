/*
 * Stands in for the IM SDK (not served by any registry): a message-state notification; the app
 * uses the type only and the stand-in never sends one.
 */
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}

/*
 * Stands in for the IM SDK (not served by any registry): a group notice; the app uses the type
 * only and the stand-in never sends one.
 */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}

/*
 * Stands in for the IM SDK (not served by any registry): the error the SDK hands to its listeners.
 * The app reads none of its members.
 */
package com.yuntongxun.ecsdk;

public class ECError {
}

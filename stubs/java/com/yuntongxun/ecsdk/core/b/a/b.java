/*
 * Stands in for the IM SDK (not served by any registry): only the shape that
 * com/yuntongxun/ecsdk/core/b/a/c.java needs to compile.
 */
package com.yuntongxun.ecsdk.core.b.a;

class b {
    static boolean access$4800(b owner) {
        return false;
    }
}

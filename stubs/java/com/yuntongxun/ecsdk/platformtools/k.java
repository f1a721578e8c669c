/*
 * Stands in for the IM SDK (not served by any registry): only the shape that
 * com/yuntongxun/ecsdk/core/b/a/c.java needs to compile.
 */
package com.yuntongxun.ecsdk.platformtools;

public class k {
    public interface a {
        boolean a();
    }
}

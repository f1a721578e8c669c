/*
 * Stand-in for the view-injection library the app was written against (not served by any registry):
 * written from the app's own uses.
 */
package me.xiaonian.android.ioc.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds the method as the listener of every view whose id is listed. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemSelected {
    int[] value();
}

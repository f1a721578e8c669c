/*
 * Stand-in for the view-injection library the app was written against (not served by any registry):
 * written from the app's own uses.
 */
package me.xiaonian.android.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}

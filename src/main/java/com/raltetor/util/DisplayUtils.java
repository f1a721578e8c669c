/*
 * Reads the default display's metrics of the given activity's window and returns the pixel width
 * and height as a two-element array.
 */
package com.raltetor.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /** The screen's size in pixels: [0] width, [1] height. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed object in place, so it has to be created first.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}

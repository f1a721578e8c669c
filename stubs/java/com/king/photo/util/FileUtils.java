/*
 * Stand-in for the file helper of the photo-browsing code the app was written against (not served
 * by any registry): only the picture folder the app reads.
 */
package com.king.photo.util;

import android.os.Environment;

public class FileUtils {

    /** Folder for pictures on external storage, with a trailing slash. */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";
}

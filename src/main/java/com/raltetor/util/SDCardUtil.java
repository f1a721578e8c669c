/*
 * True only for a read-write mount of external storage; a read-only mount returns false.
 */
package com.raltetor.util;

import android.os.Environment;

public class SDCardUtil {
	
	public static boolean hasSdcard() {  
        String state = Environment.getExternalStorageState();  
        if (state.equals(Environment.MEDIA_MOUNTED)) return true;
        return false;  
    }
}

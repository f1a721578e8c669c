/*
 * Holds a custom permission name as a string constant.
 */
package com.raltetor;

public final class Manifest {
	
    public static final class permission {
        public static final String mentor = "getui.permission.GetuiService.com.mentor";
    }
  
}

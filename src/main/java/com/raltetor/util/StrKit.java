/*
 * Null-or-empty checks. A string of only spaces counts as not blank.
 */
package com.raltetor.util;

public class StrKit {

	public static boolean isBlank(String str){
		return str == null || str.length() == 0;
	}
	
	public static boolean notBlank(String str){
		return str != null && str.length() > 0;
	}
}

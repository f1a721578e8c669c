/*
 * Reads an EditText as a string or an int, with a caller default for empty or non-numeric text,
 * and moves the cursor to the end.
 */
package com.raltetor.util;

import android.widget.EditText;

public class EditTextUtil{
	
	public static String getStringValue(EditText editText){
		return getStringValue(editText, null);
	}
	
	public static String getStringValue(EditText editText, String defaultString){
		String str = editText.getText().toString();
		if(str == null || str.length() == 0) return defaultString;
		return str;
	}
	
	public static int getIntValue(EditText editText){
		return getIntValue(editText, 0);
	}
	
	public static int getIntValue(EditText editText, int defaultValue){
		int value = defaultValue;
		try{
			String str = editText.getText().toString();
			// Integer.valueOf rejects empty text, spaces and out-of-range numbers, so "" or
			// "3000000000" leaves the default, while "42" gives 42.
			value = Integer.valueOf(str);
		}catch(NumberFormatException ex){
			ex.printStackTrace();
		}
		return value;
	}

	public static void setCursorToEnd(EditText editText){
		editText.setSelection(editText.getText().toString().length());
	}
	
}

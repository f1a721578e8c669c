/*
 * Copies the content that the intent's data uri points to into a new file named chat_ plus the
 * current millis and .jpg in the given directory, then returns that file's absolute path.
 */
package com.raltetor.view.im.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DemoUtils {

	/**
	 * Copies the picture a picker returned (the intent's data uri) into dir and returns the copy's
	 * path.
	 */
	public static String resolvePhotoFromIntent(Context context, Intent data, String dir) {
		File file = new File(dir, "chat_" + System.currentTimeMillis() + ".jpg");
		// Creates any missing directories; the result is not checked, so a failure surfaces as an
		// IOException when the file is opened.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns no bytes, which is -1 at the end of the
			// stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so the caller gets no path.
			throw new IllegalStateException(e);
		}
		return file.getAbsolutePath();
	}
}

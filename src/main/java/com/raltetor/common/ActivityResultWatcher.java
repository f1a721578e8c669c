/*
 * Receives each activity result an ActivityResultOrigin passes on to its watchers.
 */
package com.raltetor.common;

import android.content.Intent;

public interface ActivityResultWatcher {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

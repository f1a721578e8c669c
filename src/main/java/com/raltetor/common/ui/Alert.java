package com.raltetor.common.ui;

import android.widget.Toast;

import com.raltetor.App;

/** Short messages to the user, from anywhere in the app. */
public class Alert {

    public static void info(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show();
        }
    }
}

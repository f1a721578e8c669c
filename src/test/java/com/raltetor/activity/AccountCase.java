package com.raltetor.activity;

import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.AppCase;

/** Base of the start and account tests: screens are followed as Android would start them. */
public abstract class AccountCase extends AppCase {

    /** Taps the row as a list click without its view, with the adapter's item id. */
    protected static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    protected static JSONObject savedUser() {
        return JSONObject.parseObject(App.instance.getSharedPreferences("user"));
    }

    /** Whether the IM stand-in is logged in as this account (it polls the relay on a named thread). */
    protected static boolean imPolling(String account) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("im-poll-" + account));
    }
}

package com.raltetor.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.AppCase;
import com.raltetor.activity.MainActivity;
import com.raltetor.fragment.NoticeFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Base of the notice and chat tests: the other user's acts go to the backend stand-in over HTTP. */
public abstract class ImCase extends AppCase {

    protected MainActivity main;

    /** The main screen as it starts, once its notice tab is made and counts this many unread messages. */
    protected void openMain(int count) {
        main = start(MainActivity.class);
        waitFor(() -> NoticeFragment.instance != null && MessageCenter.getInstance().getMessageCount() == count);
    }

    /** POSTs a form (name, value, …) to the backend stand-in as another user's app would; returns data. */
    protected static JSONObject post(String url, Object... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            JSONObject answer = JSONObject.parseObject(bytes.toString("UTF-8"));
            if (!answer.getBooleanValue("ok")) throw new IllegalStateException(answer.getString("error"));
            return answer.getJSONObject("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The notice tab's list. */
    protected static ListView noticeList() {
        return (ListView) NoticeFragment.instance.getView().findViewById(R.id.list);
    }

    /** Position of the notice tab's row for a notice category, or for the chat with a user id; -1 if none. */
    protected static int row(Object key) {
        List<JSONObject> data = MessageCenter.getInstance().getMessageData();
        for (int i = 0; i < data.size(); i++) {
            if (key.equals(data.get(i).getString("category")) || key.equals(data.get(i).getInteger("userId"))) return i;
        }
        return -1;
    }

    /** The text of a view in the notice tab's row, or null when that view is hidden. */
    protected static String rowText(Object key, int id) {
        TextView view = noticeList().getAdapter().getView(row(key), null, noticeList()).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Taps the notice tab's row and returns the screen it starts. */
    protected static Intent tapRow(Activity main, Object key) {
        tapRow(noticeList(), row(key));
        return nextStarted(main);
    }

    /** Messages the IM relay holds for an account, taken as that account's app would poll them. */
    protected static JSONArray poll(int account) {
        return post("http://service.example/im/poll", "account", account).getJSONArray("messages");
    }

    /** The other user's chat message, as their app sends it. */
    protected static void chatFrom(int from, int to, String content) {
        post("http://api.example/api/chat/chat", "from", from, "to", to, "content", content);
    }
}

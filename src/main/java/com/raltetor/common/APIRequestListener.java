package com.raltetor.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.tools.RequestListener;
import com.raltetor.common.ui.Alert;

import java.nio.charset.StandardCharsets;

/**
 * Reads the server's answer. Every API answer is a JSON object:
 * <pre>
 *   success: {"ok": true,  "data": {...}}   → onResultData(json, data)
 *   failure: {"ok": false, "error": "..."}  → onResultError(true, json, error)
 * </pre>
 * where error is a code that callers compare ("exist", "apply_exist", "code_error", …) or a
 * readable text. A request that gets no answer calls onResultError(false, null, reason).
 * onRequestDone follows either.
 */
public class APIRequestListener implements RequestListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int id, int progress, int total) {
    }

    @Override
    public void onCompleted(int result, byte[] content, String err, int total) {
        try {
            if (result != OK) {
                onResultError(false, null, err);
                return;
            }
            JSONObject json;
            try {
                json = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                onResultError(false, null, "服务器返回数据错误");
                return;
            }
            if (json != null && json.getBooleanValue("ok")) {
                onResultData(json, json.getJSONObject("data"));
            } else {
                onResultError(true, json, json == null ? null : json.getString("error"));
            }
        } finally {
            onRequestDone();
        }
    }

    public void onResultData(JSONObject json, JSONObject data) {
    }

    public void onResultError(boolean requestOK, JSONObject json, String message) {
        Alert.info(requestOK ? message : "网络连接失败，请稍后再试");
    }

    public void onRequestDone() {
    }
}

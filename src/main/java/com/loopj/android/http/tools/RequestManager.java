package com.loopj.android.http.tools;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's requests on one shared client and reports them to a RequestListener on the
 * thread that sent them: onStart, onProgress while sending, then onCompleted once with OK and the
 * answer's bytes, or ERR and the reason.
 */
public class RequestManager {

    private static RequestManager instance;

    /**
     * The client hands every request the same HttpContext, where each request puts its pooled
     * connection; requests under way at once would read each other's connection, released by then.
     * Each request gets a context of its own, over the shared one.
     */
    private final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
        }
    };

    /** The context is not used: services are built while their screen is still being constructed. */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void post(String url, RequestParams params, final RequestListener listener, final int id) {
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                listener.onProgress(id, (int) bytesWritten, (int) totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onCompleted(RequestListener.OK, responseBody, null,
                        responseBody == null ? 0 : responseBody.length);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onCompleted(RequestListener.ERR, responseBody,
                        error == null ? "HTTP " + statusCode : error.toString(), 0);
            }
        });
    }
}

/*
 * Shows a page in an embedded WebView under a titled action bar with an up arrow. Callers build
 * the launch intent with makeIntent; handleIntent reads the same two extras back. BaseActivity's
 * call order then lets initActionBar use the title and initUI load the url.
 */
package com.raltetor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

/**
 * Shows a web page (http(s) or file:///android_asset/) inside the app.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity<WebViewActivity> {

    @ViewInject(R.id.web_view)
    WebView webView;

    protected String url;

    protected String title;

    /**
     * The extra keys here must match those read in handleIntent, or the screen opens with a null
     * title and url.
     */
    public static Intent makeIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow that initActionBar enables, so pressing it just closes this
        // screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void initActionBar() {
        // Must run after handleIntent so that title is already set when setTitle reads it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle(title);
    }

    @Override
    protected void initUI() {
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Runs after the WebViewClient is set, so links on the first page stay in this view too.
        webView.loadUrl(url);
    }
}

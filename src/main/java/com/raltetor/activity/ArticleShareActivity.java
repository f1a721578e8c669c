package com.raltetor.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.raltetor.R;

import me.xiaonian.android.ioc.ContentView;

/**
 * An article of the feed (extras url, title, image) in the web view, with a share button.
 */
@ContentView(R.layout.activity_web_view)
public class ArticleShareActivity extends WebViewActivity {

    private String image;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        image = intent.getStringExtra("image");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_article_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("content", title);
            intent.putExtra("shareImage", image);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

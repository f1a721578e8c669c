/*
 * Shows a user's head image full screen with no action bar. It relies on BaseActivity calling
 * handleIntent before initUI, so the url extra is already read when the image is loaded; a tap on
 * the image closes the screen.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * A user's head image full screen (extra url, null for a user without one); a tap closes it.
 */
@ContentView(R.layout.activity_show_head_image)
public class ShowHeadImageActivity extends BaseActivity<ShowHeadImageActivity> {

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;

    /**
     * Null when the intent carries no "url" extra.
     */
    private String url;

    @Override
    protected void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
    }

    @Override
    protected void initActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    protected void initUI() {
        // Glide takes either a String url or an Integer drawable id, hence the Object; with no
        // url, the default head drawable is shown.
        Object image = url != null ? url : R.drawable.default_male_user_head;
        Glide.with(this).load(image).into(headImageView);
    }

    @OnClick(R.id.head_image_view)
    public void close(View view) {
        // The image fills the screen and the action bar is hidden, so tapping the image is the way
        // this screen offers to close it.
        finish();
    }
}

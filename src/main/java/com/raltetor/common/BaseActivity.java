package com.raltetor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltetor.App;
import com.raltetor.DataManager;
import com.raltetor.common.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ViewInjectUtils;

/**
 * Base of the app's screens: injects the annotated layout, views and events, then calls
 * handleIntent, initActionBar, initUI and initData in that order. T is the screen's own class.
 */
public class BaseActivity<T extends Activity> extends AppCompatActivity implements ActivityResultOrigin {

    @SuppressWarnings("unchecked")
    protected T self = (T) this;

    /** Set while the screen is constructed, so subclass field initialisers may read it. */
    protected DataManager globalData = App.instance.getDataManager();

    protected LoadingDialog loadingDialog = new LoadingDialog(this);

    private List<ActivityResultWatcher> resultWatchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInjectUtils.inject(this);
        handleIntent(getIntent());
        initActionBar();
        initUI();
        initData();
    }

    protected void handleIntent(Intent intent) {
    }

    protected void initActionBar() {
    }

    protected void initUI() {
    }

    protected void initData() {
    }

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void addResultWatcher(ActivityResultWatcher watcher) {
        resultWatchers.add(watcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultWatcher watcher : new ArrayList<>(resultWatchers)) {
            watcher.onActivityResult(requestCode, resultCode, data);
        }
    }
}

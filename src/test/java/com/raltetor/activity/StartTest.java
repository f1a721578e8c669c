package com.raltetor.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltetor.App;
import com.raltetor.message.MessageCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher opens the browse-only main screen for a new install, the main screen for a
 * saved user, with the config loaded and IM and MessageCenter started as that user.
 */
public class StartTest extends AccountCase {

    private Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void newInstallOpensBrowseOnlyMain() {
        MainActivity main = start(MainActivity.class, launcher());
        started(main, FakeMainActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedUserOpensMainWithConfig() {
        login(2);
        App.instance.getDataManager().user = null;
        App.instance.onCreate(); // the app starts again: App.loadData reads the saved user
        MainActivity main = start(MainActivity.class, launcher());
        waitFor(() -> App.instance.getDataManager().activityTypes != null);
        assertNotNull(main.mainTabBar);
        assertNotNull(App.instance.getDataManager().cities);
        assertNotNull(MessageCenter.getInstance().findSystemTypeItem("system"));
        waitFor(() -> imPolling("2"));
    }
}

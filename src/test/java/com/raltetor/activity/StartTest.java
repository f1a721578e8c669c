package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltetor.App;
import com.raltetor.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher opens the browse-only main screen for a new install, the main screen for a saved user. */
public class StartTest extends AppCase {

    private Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void newInstallOpensBrowseOnlyMain() {
        MainActivity main = start(MainActivity.class, launcher());
        settle();
        Intent next = nextStarted(main);
        assertEquals(FakeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedUserOpensMainWithConfig() {
        login(2);
        MainActivity main = start(MainActivity.class, launcher());
        waitFor(() -> App.instance.getDataManager().activityTypes != null);
        assertNotNull(main.mainTabBar);
        assertNotNull(App.instance.getDataManager().cities);
    }
}

package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.AppCase;
import com.raltetor.im.IM;
import com.raltetor.message.MessageCenter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Base of the start and account tests: screens are followed as Android would start them. */
public abstract class AccountCase extends AppCase {

    @Before
    public void resetStatics() {
        IM.getInstance().close(); // an earlier test's IM account stops polling
        MessageCenter.getInstance().release();
        MainActivity.instance = null;
        FakeMainActivity.instance = null;
    }

    @After
    public void closeIm() {
        IM.getInstance().close(); // no poller outlives the test
    }

    /** Waits until the given screen starts another, checks its class and returns its intent. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the given one starts next, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    protected static void giveBack(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    protected static JSONObject savedUser() {
        return JSONObject.parseObject(App.instance.getSharedPreferences("user"));
    }

    /** Picks an image file from the gallery in the PictureObtainer dialog the screen just opened. */
    protected static void pickImage(Activity activity) throws IOException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent request = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File file = File.createTempFile("pick", ".png", activity.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Whether the IM stand-in is logged in as this account (it polls the relay on a named thread). */
    protected static boolean imPolling(String account) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("im-poll-" + account));
    }
}

package com.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.tools.RequestManager;
import com.raltetor.activity.FakeMainActivity;
import com.raltetor.activity.MainActivity;
import com.raltetor.activity.PickCityActivity;
import com.raltetor.common.APIRequestListener;
import com.raltetor.fragment.HomeChildFragment;
import com.raltetor.fragment.HomeFragment;
import com.raltetor.fragment.NoticeFragment;
import com.raltetor.im.IM;
import com.raltetor.im.MessageObserver;
import com.raltetor.message.MessageCenter;
import com.raltetor.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in-process and starts each test afresh. IM,
 * MessageCenter and the screens' static instances live across tests in one JVM, so each test
 * starts them afresh too, as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppCase {

    protected BackendServer server;

    /** Every screen the test started, in the order it started them. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** How many of the app's requests are sent or being answered; each ends after its answer is posted to the main looper. */
    private static final AtomicInteger requestsUnderWay = new AtomicInteger();

    /** The app's cached request pool, counting its requests: RequestManager's client sends on it. */
    private static final ExecutorService requestPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable request) {
            requestsUnderWay.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable error) {
            requestsUnderWay.decrementAndGet();
        }
    };

    @Before
    public void startAfresh() {
        IM.getInstance().close(); // an earlier test's IM account stops polling
        server = BackendServer.start();
        server.reset();
        countRequests();
        // The host has no media data: the notice sound (MessageCenter) plays as an empty clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        freshMessaging();
        MainActivity.instance = null;
        FakeMainActivity.instance = null;
        NoticeFragment.instance = null;
    }

    /**
     * Ends what the test started, so none of it lands in the next test: IM stops, the answers
     * under way arrive, then every screen the test started is paused, stopped and destroyed (the
     * screens' own lifecycle code stops their maps, image loads, banner timers and countdowns).
     * Last, the threads they started end and the answers that closing asked for arrive.
     */
    @After
    public void finishTest() {
        IM.getInstance().close();
        waitFor(AppCase::answered);
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        screens.clear();
        waitFor(() -> !threadsAtWork() && answered());
    }

    /** RequestManager's client sends on the counting pool. */
    private static void countRequests() {
        try {
            Field client = RequestManager.class.getDeclaredField("client");
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(RequestManager.getInstance(RuntimeEnvironment.getApplication()))).setThreadPool(requestPool);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether no request is under way and the main looper has handled every answer. */
    private static boolean answered() {
        return requestsUnderWay.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Whether a thread other than the main one runs the app's code (a captcha countdown) or the map
     * SDK's (the key check each map starts); both report to the main looper when they end.
     */
    private static boolean threadsAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.raltetor.") || frame.getClassName().startsWith("com.amap.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** IM and MessageCenter as a process just started has them: MessageCenter alone subscribed, holding no messages. */
    @SuppressWarnings("unchecked")
    protected static void freshMessaging() {
        try {
            Field observers = IM.class.getDeclaredField("observers");
            observers.setAccessible(true);
            ((List<MessageObserver>) observers.get(IM.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        IM.getInstance().subscribe(MessageCenter.getInstance());
        MessageCenter.getInstance().release();
    }

    /** Runs the main looper, where the backend's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits until the screen's loading dialog has closed on the answer it waits for, as the user waits before a tap. */
    protected static void loaded() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    /** Runs the main looper for a moment, so that pending answers arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's clock moves on as a phone's does while the user looks (delayed posts, animations and layout run). */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user is logged in on this device, as RegisterActivity leaves it after a login. */
    protected JSONObject login(int userId) {
        final JSONObject[] user = new JSONObject[1];
        new UserService(RuntimeEnvironment.getApplication()).getUser(userId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                user[0] = data.getJSONObject("user");
            }
        });
        waitFor(() -> user[0] != null);
        App.instance.getDataManager().user = user[0];
        App.instance.saveSharedPreferences("user", user[0].toJSONString());
        return user[0];
    }

    /** The app's config, loaded as the main screen loads it before it shows. */
    protected static void loadConfig() {
        boolean[] done = new boolean[1];
        MainActivity.loadConfig(App.instance, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Builds the screen as Android would start it; it is closed after the test. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        return controller;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return build(cls, intent).setup().visible().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity that the given one started last, as Android would start it. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the screen that the given one started last, checks its class and returns its intent.
     * While none is started yet, the answers that start one are waited for; when one is, the main
     * looper is left as it is.
     */
    protected static Intent started(Activity from, Class<?> cls) {
        if (shadowOf(from).peekNextStartedActivity() == null) {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        }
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

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** How many items the list holds. */
    protected static int rows(Activity activity, int listId) {
        return list(activity, listId).getAdapter().getCount();
    }

    /** The content of the list's item (a comment or an answer). */
    protected static String row(Activity activity, int listId, int position) {
        return ((JSONObject) list(activity, listId).getAdapter().getItem(position)).getString("content");
    }

    /** The text of a view in the screen's list (R.id.list) row, as the row shows it. */
    protected static String listText(Activity activity, int position, int id) {
        ListView list = list(activity, R.id.list);
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** An activity as the activity lists show it, its user at "@". */
    protected static final String ACT = "{name:'a',time:'2020-01-01 10:00:00',type:'t',reward:0,number:5,apply_count:1@}";

    /** Two items of the template: at "@" the first has a user (done, with content), the second none of these. */
    protected static List<JSONObject> userThenNone(String template) {
        String user = "{name:'n',lastname:'l',type:0,company:'c',sex:'男'}";
        return Arrays.asList(JSON.parseObject(template.replace("@", ",done:1,content:'c',userInfo:" + user + ",user:" + user)),
                JSON.parseObject(template.replace("@", "")));
    }

    /** Binds item first + 1 into the row that showed item first once its picture loaded, as a scrolled list reuses a row. */
    protected static View reuse(Adapter adapter, ViewGroup parent, int first, int pictureId) {
        View row = adapter.getView(first, null, parent);
        waitFor(() -> picture(row, pictureId) != null);
        return adapter.getView(first + 1, row, parent);
    }

    /** The picture an image view of the row shows; null when none. */
    protected static Drawable picture(View row, int id) {
        return ((ImageView) row.findViewById(id)).getDrawable();
    }

    /** Taps row position of the list, as the user would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The screen's fragment of the given class, once its view is made; null until then. */
    protected static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        }
        return null;
    }

    /** The home tab's page of the given type ("activity", "qa", "gossip", "courses"); null until it is made. */
    protected static HomeChildFragment homePage(MainActivity main, String type) {
        HomeFragment home = fragment(main, HomeFragment.class);
        if (home == null) return null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeChildFragment && type.equals(f.getArguments().getString("param1"))) {
                return (HomeChildFragment) f;
            }
        }
        return null;
    }

    /** The TipDialog shown last. */
    protected static PopupWindow tip() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The message of the TipDialog shown last. */
    protected static String tipText() {
        return text(tip().getContentView(), R.id.message_text_view);
    }

    /** Taps "是" in the TipDialog on screen. */
    protected static void confirm() {
        tip().getContentView().findViewById(R.id.button_2).performClick();
    }

    /** The first view of the given class in the tree under view, or null. */
    protected static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the date in the date picker dialog on screen and presses its OK button. */
    protected static void pickDate(int year, int month, int day) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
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

    /** Picks the named city in the city picker the screen just opened; the choice goes back to the screen. */
    protected static void pickCity(Activity from, String name) {
        PickCityActivity picker = start(PickCityActivity.class, nextStarted(from));
        ListView cities = picker.findViewById(R.id.list);
        for (int i = 0; i < cities.getCount(); i++) {
            Object item = cities.getItemAtPosition(i);
            if (item instanceof JSONObject && name.equals(((JSONObject) item).getString("name"))) {
                cities.performItemClick(null, i, 0);
            }
        }
        giveBack(picker, from);
    }
}

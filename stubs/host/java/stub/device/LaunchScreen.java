/*
 * Stand-in for the phone's launcher, run by Launch: opens the launcher activity as a tap on the app
 * icon does, lets the app's requests to the backend stand-in complete, prints the visible texts and
 * saves a PNG of the window. With -Duser=ID the device is one where that user logged in before: the
 * user, as the backend stand-in has it, is saved where the app keeps it and the app reads it again.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String user = System.getProperty("user", "none");
        if (!user.equals("none")) {
            savedUser(user);
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        settle();
        // A screen that hands over to another and closes: the phone shows the next one.
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("then: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, 0);

        String shot = System.getProperty("screenshot", "none");
        if (shot.equals("none")) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(shot);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void savedUser(String id) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://service.example/api/user/getUser").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("user.id=" + id).getBytes(StandardCharsets.UTF_8));
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject user = JSON.parseObject(body).getJSONObject("data").getJSONObject("user");
        App.instance.saveSharedPreferences("user", user.toJSONString());
        Method loadData = App.class.getDeclaredMethod("loadData");
        loadData.setAccessible(true);
        loadData.invoke(App.instance);
    }

    /** Runs the main looper for a while, so that answers from the backend reach the screen. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            // The app's clock moves on with the real wait, as a phone's does (delayed posts run).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each TextView (Button, EditText, ...) that is shown and on screen, indented by depth. */
    private static void print(View v, int depth) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "(hint) " + t.getHint();
            if (!text.isEmpty()) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }
}

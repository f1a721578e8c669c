/*
 * Application subclass that, when the process starts, publishes itself through a static instance,
 * restores the saved user JSON into a shared DataManager, initializes the database and subscribes
 * the message center to the IM singleton. Preference reads and writes both use the same private
 * "mentor" file, so loadData only finds a user that was stored under key "user" through
 * saveSharedPreferences. The other helpers wrap system services: reading the top running task,
 * posting a notification with a bundled ringtone, and pointing at an app folder on external
 * storage. checkRealNameAuth gates actions on a user flag and shows a dialog when that flag is
 * false.
 */
package com.raltetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.activity.RealNameAuthActivity;
import com.raltetor.db.Db;
import com.raltetor.im.IM;
import com.raltetor.im.MessageObserver;
import com.raltetor.message.MessageCenter;
import com.raltetor.view.TipDialog;

import java.io.File;
import java.util.List;

public class App extends Application {

    /**
     * One DataManager per application object; its fields are filled in place and handed out by
     * getDataManager, so every caller shares the same data.
     */
    private DataManager dataManager = new DataManager();

    /**
     * Assigned in onCreate and null before the application object is created.
     */
    public static App instance;

    public void onCreate() {
        super.onCreate();
        // The instance is assigned first so code reached from the later steps can already use
        // getInstance().
        instance = this;
        loadData();
        Db.getInstance(getApplicationContext()).init();
        iniMessageCenter();
    }

    /**
     * Returns null for a key that was never saved, which loadData relies on to skip parsing.
     */
    public String getSharedPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("mentor",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public void saveSharedPreferences(String key, String value) {
        SharedPreferences mySharedPreferences = getSharedPreferences("mentor",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    public String getRunningActivityName() {
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task and returns the class name of its top activity.
        return manager.getRunningTasks(1).get(0).topActivity
                .getClassName();
    }

    public void sendNotification(String msg, PendingIntent pendingIntent) {

        NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        BitmapDrawable large_icon = (BitmapDrawable) getResources().getDrawable(
                R.drawable.notice_pressed);

        Notification notification = new Notification.Builder(this)
                .setContentTitle("门徒 - 消息通知").setContentText(msg)
                .setSmallIcon(R.drawable.notice_normal)
                .setLargeIcon(large_icon.getBitmap()).setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(getNotificationRingtone())
                .setContentIntent(pendingIntent).setAutoCancel(true).build();

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        nm.notify(0, notification);
    }

    public Uri getNotificationRingtone() {
        return Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.notice);
    }

    public boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list counts as still in the foreground.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // The app counts as backgrounded when the top activity's package name does not start
            // with this app's package name.
            if (!topActivity.getPackageName().startsWith(getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public File getAppDir() {
        File parent = Environment.getExternalStorageDirectory();
        return new File(parent, "mentor");
    }

    public boolean checkRealNameAuth(final Activity context) {
        // When real_name_auth is false, false is returned right after the dialog is shown, without
        // waiting for the user to respond.
        if (dataManager.user.getBoolean("real_name_auth") == false) {
            final TipDialog tipDialog = new TipDialog(context);
            tipDialog.setMessage("既然来了,做个有身份的人");
            tipDialog.setButton1("进行实名认证", new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, RealNameAuthActivity.class);
                    context.startActivity(intent);
                    tipDialog.dismiss();
                }
            });
            // The dialog is anchored at the centre of the activity's content view.
            tipDialog.showAtLocation((View) context.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            return false;
        }
        return true;
    }

    private void loadData() {
        String userString = getSharedPreferences("user");

        // With no saved user, dataManager.user keeps its default of null.
        if (userString != null) {
            JSONObject userJSON = JSONObject.parseObject(userString);
            dataManager.user = userJSON;
        }
    }

    private void iniMessageCenter() {
        MessageObserver messageObserver = MessageCenter.getInstance();
        // Registers the message center singleton as an observer so that IM events reach it.
        IM.getInstance().subscribe(messageObserver);
    }

    public static App getInstance() {
        return instance;
    }
}

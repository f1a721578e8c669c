/*
 * Holds one SQLiteOpenHelper for the app database and prepares its tables through init rather than
 * through the helper callbacks, which are empty. init compares a version kept in shared
 * preferences and recreates both tables when it differs. It then purges rows whose content is not
 * valid JSON.
 */
package com.raltetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltetor.App;

public class Db extends SQLiteOpenHelper {
    private static final String DB_NAME = "mentor.db";
    private static final int version = 1;
    private static Db instance;

    private Db(Context context) {
        super(context, DB_NAME, null, version);
    }

    /**
     * The helper is created lazily on the first call. Later calls ignore their context and return
     * that first instance.
     */
    public static Db getInstance(Context context){
        if(instance == null){
            instance = new Db(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void init() {
        String dbVer = App.instance.getSharedPreferences("db_version");
        // When the stored version differs from version, both tables are dropped and their rows
        // are lost.
        if (!("" + version).equals(dbVer)) {
            NoticeDao.dropTable(getWritableDatabase());
            MessageDao.dropTable(getWritableDatabase());
            App.instance.saveSharedPreferences("db_version", "" + version);
        }
        // Both creates use IF NOT EXISTS, so running them on every call leaves existing tables and
        // rows in place.
        NoticeDao.createTable(getWritableDatabase());
        MessageDao.createTable(getWritableDatabase());

        new NoticeDao().clearInvalidData();
        new MessageDao().clearInvalidData();
    }
}

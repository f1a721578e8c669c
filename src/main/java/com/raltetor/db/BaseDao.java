/*
 * Gives table-specific DAOs shared read, delete and insert code over the single Db helper.
 * Subclasses supply the table name and getItem, which maps the cursor's current row to a
 * JSONObject. find, findById and list step through a cursor and call getItem once per row, while
 * both save overloads turn key-value pairs into ContentValues through putValue and insert them.
 * Every instance fetches the Db singleton when it is constructed, so App.instance must already be
 * set.
 */
package com.raltetor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseDao {
    protected Db db;

    protected abstract JSONObject getItem(Cursor cursor);
    protected abstract String getTableName();

    public BaseDao() {
        db = Db.getInstance(App.instance.getApplicationContext());
    }

    /**
     * These helpers read from the cursor's current row, so the caller positions it first, and the
     * named column must be in the query's result set.
     */
    protected long getLongColumnValue(Cursor cursor, String columeName) {
        int index = cursor.getColumnIndex(columeName);
        return cursor.getLong(index);
    }
    protected int getIntColumnValue(Cursor cursor, String columeName) {
        int index = cursor.getColumnIndex(columeName);
        return cursor.getInt(index);
    }
    protected String getStringColumnValue(Cursor cursor, String columeName) {
        int index = cursor.getColumnIndex(columeName);
        return cursor.getString(index);
    }

    /**
     * Runs any SQL with bound arguments. Row order is whatever the SQL sets, and an empty result
     * gives an empty list, never null.
     */
    public List<JSONObject> find(String sql, String[] selectionArgs) {
        List<JSONObject> list = new ArrayList<>();

        Cursor cursor = db.getWritableDatabase().rawQuery(sql, selectionArgs);
        while(cursor.moveToNext()) {
            JSONObject json = getItem(cursor);
            list.add(json);
        }
        cursor.close();

        return list;
    }

    public JSONObject findById(long id) {
        String tableName = getTableName();
        String[] args = {"" + id};
        // The id is bound as text. Only the first matching row is returned, or null when none
        // matches, and the finally block closes the cursor on both paths.
        Cursor cursor = db.getWritableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE id=?", args);

        try {
            if (cursor.moveToNext()) {
                return getItem(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public List<JSONObject> list() {
        List<JSONObject> list = new ArrayList<>();

        Cursor cursor = db.getWritableDatabase().rawQuery("select * from " + getTableName(), null);
        while(cursor.moveToNext()) {
            JSONObject json = getItem(cursor);
            list.add(json);
        }
        cursor.close();

        return list;
    }

    public void deleteById(long id) {
        db.getWritableDatabase().delete(getTableName(), "id=?", new String[] {"" + id});
    }

    /**
     * Only String, Integer and Long values are stored. Any other type, null included, is skipped,
     * so that key is left out of the insert. A Long is stored as its decimal text, so 42L becomes
     * "42".
     */
    private void putValue(ContentValues cv, String key, Object value) {
        if (value instanceof String) {
            cv.put(key, (String) value);
        } else if (value instanceof Integer) {
            cv.put(key, (Integer) value);
        } else if (value instanceof Long) {
            cv.put(key, "" + value);
        }
    }

    public long save(Map<String,Object> data) {
        ContentValues cv = new ContentValues();

        String[] keys = data.keySet().toArray(new String[0]);
        for (String key : keys) {
            Object value = data.get(key);
            putValue(cv, key, value);
        }
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.getWritableDatabase().insert(getTableName(), null, cv);
    }

    public long save(JSONObject data) {
        ContentValues cv = new ContentValues();

        String[] keys = data.keySet().toArray(new String[0]);
        for (String key : keys) {
            Object value = data.get(key);
            putValue(cv, key, value);
        }
        return db.getWritableDatabase().insert(getTableName(), null, cv);
    }

    /**
     * Lets static code reach the same database without a DAO instance.
     */
    protected static SQLiteDatabase getWritableDatabase() {
        return Db.getInstance(App.instance.getApplicationContext()).getWritableDatabase();
    }
}

/*
 * Stores notices in the notice table and serves the queries that list, find and mark them read for
 * one user. Static methods create and drop the table, and rows are read through BaseDao.find and
 * mapped by getItem. The setUser…Read methods set read to 1, which removes those rows from
 * listNoticeByUser's unread list. clearInvalidData deletes rows whose content is not valid JSON.
 */
package com.raltetor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class NoticeDao extends BaseDao {

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS notice(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user INTEGER NOT NULL, " +
                "from_user INTEGER NOT NULL, " +
                "type VARCHAR(10) NOT NULL , " +
                "content TEXT NOT NULL, " +
                "read INTEGER, " +
                "time VARCHAR(15) " +
                ");";
        sqLiteDatabase.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase sqLiteDatabase) {
        String sql = "DROP TABLE IF EXISTS notice";
        sqLiteDatabase.execSQL(sql);
    }


    @Override
    protected String getTableName() {
        return"notice";
    }

    public JSONObject findNotice(String type, String content) {
        String[] args = new String[] {type, content};
        // type and content must both match exactly. Only the first matching row is returned, or
        // null, and the cursor is closed either way.
        Cursor cursor = db.getWritableDatabase().rawQuery("select * from notice where type=? AND content=?", args);

        try {
            if (cursor.moveToNext()) {
                return getItem(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * This is the same purge as in MessageDao. Rows are loaded into a list first, and any
     * exception from parsing content deletes that row by id.
     */
    public void clearInvalidData() {
        String sql = "SELECT * FROM notice";
        String[] selectionArgs = new String[0];
        List<JSONObject> list = find(sql, selectionArgs);
        for (JSONObject json : list) {
            String content = json.getString("content");
            try {
                JSONObject.parse(content);
            } catch(Exception e) {
                long id = json.getInteger("id");
                deleteById(id);
            }
        }
    }

    public List<JSONObject> listNoticeByUser(int userId) {

        // Only unread rows are returned, because read=0 excludes rows whose read is 1 or NULL.
        // time is text, so ORDER BY compares strings: "999" sorts after "1000". The order is
        // numeric only while all timestamps have the same number of digits.
        String sql = "SELECT * FROM notice WHERE user=? AND read=0 ORDER BY time";
        String[] selectionArgs = new String[] {"" + userId};
        return find(sql, selectionArgs);
    }

    public List<JSONObject> listChatNoticeByUser(int userId) {

        // from_user above 0 selects notices sent by another user. Both read and unread rows are
        // returned, newest first under the same text ordering.
        String sql = "SELECT * FROM notice WHERE user=? AND from_user>0 ORDER BY time DESC";
        String[] selectionArgs = new String[] {"" + userId};
        return find(sql, selectionArgs);
    }

    public List<JSONObject> listSystemNoticeByUser(int userId, String type) {

        // Filters by type alone, whatever the read state.
        String sql = "SELECT * FROM notice WHERE user=? AND type=? ORDER BY time DESC";
        String[] selectionArgs = new String[] {String.valueOf(userId), type};
        return find(sql, selectionArgs);
    }

    public void setUserChatNoticeRead(int userId, int fromUser) {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        String[] args = new String[] {String.valueOf(userId), String.valueOf(fromUser)};
        // Marks every notice from fromUser to userId as read, however many rows match.
        db.getWritableDatabase().update(getTableName(), cv, "user=? AND from_user=?", args);
    }

    public void setUserSystemNoticeRead(int userId, String type) {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        String[] args = new String[] {String.valueOf(userId), type};
        // Sets read to 1 on every notice of this type for the user, which drops them from
        // listNoticeByUser.
        db.getWritableDatabase().update(getTableName(), cv, "user=? AND type=?", args);
    }

    @Override
    protected JSONObject getItem(Cursor cursor) {
        JSONObject json = new JSONObject();
        json.put("id", getIntColumnValue(cursor, "id"));
        json.put("type", getStringColumnValue(cursor, "type"));
        json.put("content", getStringColumnValue(cursor, "content"));
        json.put("read", getIntColumnValue(cursor, "read"));
        json.put("from_user", getIntColumnValue(cursor, "from_user"));
        json.put("user", getIntColumnValue(cursor, "user"));
        json.put("time", Long.valueOf(getStringColumnValue(cursor, "time")));
        return json;
    }
}

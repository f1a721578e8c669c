/*
 * Stores chat messages in the message table. Static methods create and drop the table, and
 * instance methods page through one conversation and purge rows whose content does not parse as
 * JSON. Rows come back through getItem, which turns the text time column into a Long.
 */
package com.raltetor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MessageDao extends BaseDao {

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS message(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user INTEGER NOT NULL, " +
                "talker INTEGER NOT NULL, " +
                "sender INTEGER NOT NULL, " +
                "content TEXT NOT NULL, " +
                "read INTEGER, " +
                "time VARCHAR(15) " +
                ");";
        sqLiteDatabase.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase sqLiteDatabase) {
        String sql = "DROP TABLE IF EXISTS message";
        sqLiteDatabase.execSQL(sql);
    }

    public void clearInvalidData() {
        String sql = "SELECT * FROM message";
        String[] selectionArgs = new String[0];
        // All rows are copied into a list before any delete. find has already closed its cursor,
        // so deleting by id cannot disturb the iteration.
        List<JSONObject> list = find(sql, selectionArgs);
        for (JSONObject json : list) {
            String content = json.getString("content");
            try {
                // Only whether parsing throws matters, and any exception marks the row for
                // deletion.
                JSONObject.parse(content);
            } catch(Exception e) {
                long id = json.getInteger("id");
                deleteById(id);
            }
        }
    }

    public List<JSONObject> listMessageByUser(int userId, int talker, int lastId, int number) {

        // Pages backwards by id. With lastId 100 and number 20 it returns up to 20 rows with ids
        // 99 and below, newest first. Passing the smallest returned id fetches the next page.
        String sql = "SELECT * FROM message WHERE user=? AND talker=? AND id<? ORDER BY id DESC LIMIT ?";
        String[] selectionArgs = new String[] {"" + userId, "" + talker, "" + lastId, "" + number};

        return find(sql, selectionArgs);
    }

    public JSONObject getUserLastChatMessage(int userId, int talker) {
        // The highest id is the most recently inserted row. The method returns null when the
        // conversation has none.
        String sql = "SELECT * FROM message WHERE user=? AND talker=? ORDER BY id DESC LIMIT 1";
        String[] selectionArgs = new String[] {String.valueOf(userId), String.valueOf(talker)};

        List<JSONObject> list = find(sql, selectionArgs);

        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    protected String getTableName() {
        return "message";
    }

    @Override
    protected JSONObject getItem(Cursor cursor) {
        JSONObject json = new JSONObject();
        json.put("id", getIntColumnValue(cursor, "id"));
        json.put("content", getStringColumnValue(cursor, "content"));
        json.put("read", getIntColumnValue(cursor, "read"));
        json.put("user", getIntColumnValue(cursor, "user"));
        json.put("talker", getIntColumnValue(cursor, "talker"));
        // time is stored as VARCHAR and parsed here, so a non-numeric value throws
        // NumberFormatException.
        json.put("time", Long.valueOf(getStringColumnValue(cursor, "time")));
        json.put("sender", getIntColumnValue(cursor, "sender"));

        return json;
    }
}

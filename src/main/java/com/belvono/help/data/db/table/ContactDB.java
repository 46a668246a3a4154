/*
 * Stores contact profiles (user id, head image, nickname) in a SQLite table keyed by user id,
 * mapping them to and from BaseUserInfo. insertContact upserts a profile in a transaction and
 * notifies observers of this table and of the chat list table; getUserInfoByID reads one back.
 * Both do their database work while holding DatabaseHelper.dbLock.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.handler.MessageProcessor;

public class ContactDB {

    public static final String TABLENAME = "contact";
    public static final String AUTHORITY = "com.belvono.help.im";
    /**
     * Uses the same AUTHORITY as ChatManDB but ends in this table's name, so observers of the two
     * tables are notified separately.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);

    public static final String USER_ID = "user_id";
    public static final String HEAD = "head";
    public static final String NICK = "nick";

    public static final String createTableSQL = "create table if not exists "
            + TABLENAME + " (" + USER_ID
            + " TEXT PRIMARY KEY  , " + HEAD + " Text , " + NICK + " Text )";

    private Context context;

    public ContactDB() {
        context = JHDApp.getAppContext();
    }

    public void notifyChange() {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }


    /**
     * The id is read through getLong and concatenated into a String; head and nick are read as
     * text.
     */
    private BaseUserInfo getbaseUserInfo(Cursor cursor) {
        BaseUserInfo baseUserInfo = new BaseUserInfo();
        baseUserInfo.setId(cursor.getLong(cursor.getColumnIndex(USER_ID)) + "");
        baseUserInfo.setHead(cursor.getString(cursor.getColumnIndex(HEAD)));
        baseUserInfo.setNick(cursor.getString(cursor.getColumnIndex(NICK)));
        return baseUserInfo;
    }

    /**
     * All three fields are put even when null, so an update replaces every column of the matched
     * row.
     */
    private static ContentValues parseContenValues(BaseUserInfo baseUserInfo) {
        if (baseUserInfo == null) return null;

        ContentValues values = new ContentValues();
        values.put(USER_ID, baseUserInfo.getId());
        values.put(HEAD, baseUserInfo.getHead());
        values.put(NICK, baseUserInfo.getNick());
        return values;
    }

    /**
     * Tries an update on user_id first and inserts only when no row changed, all in one
     * transaction; null input returns at once. Exceptions are printed and not rethrown, and
     * without setTransactionSuccessful the endTransaction in finally rolls back.
     */
    public void insertContact(BaseUserInfo baseUserInfo) {
        if (baseUserInfo == null) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            try {
                db.beginTransaction();
                ContentValues cValue = parseContenValues(baseUserInfo);
                //  查询有没有这一行数据，更新
                long result = db.update(TABLENAME, cValue, USER_ID + "=?", new String[]{String.valueOf(baseUserInfo.getId())});
                if (result == 0) {
                    db.insert(TABLENAME, null, cValue);
                }

                db.setTransactionSuccessful();
                notifyChange();
                MessageSender.getInstance().getChatListDb().notifyChange();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DatabaseHelper.closeCursor(db, null);
            }
        }
    }

    /**
     * Looks up the row by the id MessageProcessor.getUserId derives from userID, not by userID
     * itself. Returns the first match, or null when nothing matches or the input is empty.
     */
    public BaseUserInfo getUserInfoByID(String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = null;
            BaseUserInfo baseUserInfo = null;
            try {
                cursor = db.query(TABLENAME, null, USER_ID + "=?", new String[]{ MessageProcessor.getInstance().getUserId(userID)}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    baseUserInfo = getbaseUserInfo(cursor);
                }
            } finally {
                DatabaseHelper.closeCursor(db, cursor);
            }
            return baseUserInfo;
        }
    }
}

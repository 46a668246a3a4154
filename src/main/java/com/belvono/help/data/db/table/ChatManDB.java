/*
 * Caches chat partner profiles (account id, avatar, nickname) in a SQLite table keyed by account
 * id. insert upserts a ChatMan, getChatManByID and queryAll read rows back through
 * getbaseUserInfo, and delete removes a row. Each method gets the database from DatabaseHelper and
 * runs its statements while holding DatabaseHelper.dbLock, so these calls are serialized with
 * other code using that lock. Writes notify content observers of both this table and the chat list
 * table.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.handler.MessageProcessor;
import com.belvono.help.module.im.v2.bean.ChatMan;

import java.util.ArrayList;
import java.util.List;

public class ChatManDB {

    public static final String TABLENAME = "chat_man_table";
    public static final String AUTHORITY = "com.belvono.help.im";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);

    public static final String USER_ID = "accountID";
    public static final String HEAD = "avatar";
    public static final String NICK = "nick";

    /**
     * Because of "if not exists", the statement does nothing once the table is there; the primary
     * key on accountID allows at most one row per id.
     */
    public static final String createTableSQL = "create table if not exists "
            + TABLENAME + " (" + USER_ID
            + " TEXT PRIMARY KEY  , " + HEAD + " Text , " + NICK + " Text )";

    private Context context;

    public ChatManDB() {
        context = JHDApp.getAppContext();
    }

    public void notifyChange() {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }


    /**
     * The id is read with getLong and then turned into a String by appending "", while avatar and
     * nick are read as stored text.
     */
    private ChatMan getbaseUserInfo(Cursor cursor) {
        ChatMan chatMan = new ChatMan();
        chatMan.accountID = cursor.getLong(cursor.getColumnIndex(USER_ID)) + "";
        chatMan.avatar = cursor.getString(cursor.getColumnIndex(HEAD));
        chatMan.nick = cursor.getString(cursor.getColumnIndex(NICK));
        return chatMan;
    }

    /**
     * Returns null for a null ChatMan; otherwise all three fields are put, nulls included, so an
     * update overwrites every column of the matched row.
     */
    private static ContentValues parseContenValues(ChatMan chatMan) {
        if (chatMan == null) return null;

        ContentValues values = new ContentValues();
        values.put(USER_ID, chatMan.accountID);
        values.put(HEAD, chatMan.avatar);
        values.put(NICK, chatMan.nick);
        return values;
    }

    /**
     * Upserts: an update by accountID runs first, and a new row is inserted only when it changed
     * zero rows, both inside one transaction. Null input does nothing. Any exception is printed
     * and swallowed; setTransactionSuccessful is then skipped, so endTransaction rolls the work
     * back.
     */
    public void insert(ChatMan chatMan) {
        if (chatMan == null) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            try {
                db.beginTransaction();
                ContentValues cValue = parseContenValues(chatMan);
                //  查询有没有这一行数据，更新
                long result = db.update(TABLENAME, cValue, USER_ID + "=?", new String[]{String.valueOf(chatMan.accountID)});
                if (result == 0) {
                    db.insert(TABLENAME, null, cValue);
                }

                db.setTransactionSuccessful();
                // Both content URIs are notified, so anything observing either this table or the
                // chat list table hears of the change.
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
     * Returns the first matching row, or null when chatId is empty or nothing matches. The key
     * compared to accountID is the value MessageProcessor.getUserId derives from chatId, not
     * chatId itself.
     */
    public ChatMan getChatManByID(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = null;
            ChatMan chatMan = null;
            try {
                cursor = db.query(TABLENAME, null, USER_ID + "=?", new String[]{ MessageProcessor.getInstance().getUserId(chatId)}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    chatMan = getbaseUserInfo(cursor);
                }
            } finally {
                DatabaseHelper.closeCursor(db, cursor);
            }
            return chatMan;
        }
    }

    /**
     * Unlike getChatManByID, the raw chatId is compared to accountID with no mapping through
     * MessageProcessor. Empty input does nothing, and no observers are notified.
     */
    public void delete(String chatId) {

        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            try {
                db.delete(TABLENAME, USER_ID + "=?", new String[]{chatId});
            } finally {
                DatabaseHelper.closeCursor(db, null);
            }
        }

    }

    /**
     * Returns every row in whatever order SQLite yields them. The result is an empty list, never
     * null, when the table is empty; after an exception, the rows read before it are still
     * returned.
     */
    public List<ChatMan> queryAll() {
        List<ChatMan> list = new ArrayList<ChatMan>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = null;
            String queryAllSql = "SELECT * FROM " + TABLENAME;
            try {
                cursor = db.rawQuery(queryAllSql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ChatMan onef = getbaseUserInfo(cursor);
                        list.add(onef);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeCursor(db, cursor);
            }
            return list;
        }
    }
}

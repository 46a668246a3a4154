/*
 * Persists the signed-in user's profile in one SQLite table and maps rows to and from User. Every
 * read, write and existence check takes DatabaseHelper.dbLock, and update() can call checkIsUser()
 * while holding it because Java monitors are reentrant. update() turns a User into ContentValues,
 * leaving out -1 numbers and null strings. It then inserts when no row has that id, and otherwise
 * overwrites the other columns of that row. getUser() reads the table back and returns the last
 * row the cursor yields, and tableUpgrade() adds the description column only when it is missing.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.User;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.utils.LogUtils;

import java.io.Serializable;

/**
 * Local store for the signed-in user. update() inserts a row only when the id is absent and
 * otherwise rewrites the row with that id.
 */
public class User_Table implements Serializable {

    protected static final String TABLE_NAME = "user";
    /**
     * These names are both the column names in createTableSQL and the ContentValues keys; id is
     * the primary key, so the table holds at most one row per user id.
     */
    public static final String id_flag = "id", head_flag = "head", nick_flag = "nick", description_flag = "description", birthday_flag = "birthday", age_flag = "age", current_domicile_flag = "current_domicile";
    public static final String login_name_flag = "login_name", mobile_phone_flag = "mobile_phone", password_flag = "password", login_type_flag = "login_type";
    public static final String gender_flag = "gender", login_time_flag = "login_time", create_time_flag = "create_time", device_uid_flag = "device_uid";
    //数据库的创建
    public final static String createTableSQL = "create table if not exists " + TABLE_NAME + " ( "
            + id_flag + " long primary key , "
            + head_flag + " String, "
            + nick_flag + " String ,"
            + login_name_flag + " String,"
            + mobile_phone_flag + " String,"
            + password_flag + " String,"
            + login_type_flag + " integer,"
            + gender_flag + " integer,"
            + login_time_flag + " long,"
            + create_time_flag + " long,"
            + device_uid_flag + " String,"
            + age_flag + " integer,"
            + birthday_flag + " String,"
            + description_flag + " String,"
            + current_domicile_flag + " String)";

    public static final long serialVersionUID = -2082250262391516412L;
    public static Object mSynObject = new Object();

    /**
     * 获取本用户的信息
     */
    public User getUser() {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Stays null when the table is empty or the query throws, so callers must handle a
            // null user.
            User userinfo = null;
            try {
                db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getReadableDatabase();
                cursor = db.query(TABLE_NAME, null, null, null, null,
                        null, null);
                if (cursor != null) {
                    // Each row overwrites userinfo, so when there are several rows, the last one
                    // the cursor returns wins.
                    while (cursor.moveToNext()) {
                        userinfo = getUser(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeCursor(db, cursor);
            }

            return userinfo;
        }
    }

    /**
     * 更新本用户的信息
     */
    public boolean update(User user) {
        SQLiteDatabase db = null;
        // A null user or the id "-1" is rejected before any database work. Any other id must parse
        // as a long, because parseContenValues and the existence check both call Long.parseLong; a
        // NumberFormatException there is caught below.
        if (user == null || user.getId().equals("-1")) {
            return false;
        }
        synchronized (DatabaseHelper.dbLock) {
            try {
                db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getReadableDatabase();
                ContentValues cv = parseContenValues(user);
                //不存在，新增
                if (!checkIsUser(Long.parseLong(user.getId()))) {
                    long number = db.insert(TABLE_NAME, null, cv);
                    LogUtils.logDebug("UserDB insert user-------number==" + number + " data===");
                } else {
                    // The id stays only in the where clause, so the update never tries to rewrite
                    // the primary key.
                    cv.remove("id");
                    // Only the row with this user's id is rewritten.
                    long number = db.update(TABLE_NAME, cv, id_flag + "=?", new String[]{Long.parseLong(user.getId()) + ""});
                    LogUtils.logDebug("UserDB update user---------number==" + number + " data===");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeCursor(db, null);
            }
            // True means only that the guard passed; the row counts above are logged, not
            // returned.
            return true;
        }
    }

    /**
     * 检查是否存在
     */
    private boolean checkIsUser(long userId) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getReadableDatabase();
                cursor = db.query(TABLE_NAME, null, id_flag
                        + "=?", new String[]{userId + ""}, null, null, null);
                // One matching row is enough, since moveToNext() is true only when the id query
                // produced at least one row.
                if (cursor != null && cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeCursor(db, cursor);
            }
        }
        // Reached when no row matched or the query threw, so an error counts as "no user" and
        // leads update() to insert.
        return false;
    }

    public boolean deleteUsersForID() {
        SQLiteDatabase db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getWritableDatabase();
        // Clears every row, not one id. Returns true only when at least one row was deleted, so an
        // already empty table gives false.
        return db != null && db.delete(TABLE_NAME, null, null) > 0;

    }

    /**
     * Maps the cursor's current row to a User; id and create time are stored as numbers and are
     * turned back into strings here.
     */
    private User getUser(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getLong(cursor.getColumnIndex(id_flag)) + "");
        user.setHead(cursor.getString(cursor.getColumnIndex(head_flag)));
        user.setNick(cursor.getString(cursor.getColumnIndex(nick_flag)));
        user.setLoginName(cursor.getString(cursor.getColumnIndex(login_name_flag)));
        user.setMobilePhone(cursor.getString(cursor.getColumnIndex(mobile_phone_flag)));
        user.setPassword(cursor.getString(cursor.getColumnIndex(password_flag)));
        user.setLoginType(cursor.getInt(cursor.getColumnIndex(login_type_flag)));
        user.setGender(cursor.getInt(cursor.getColumnIndex(gender_flag)));
        user.setLoginTime(cursor.getLong(cursor.getColumnIndex(login_time_flag)));
        user.setCreateTime(cursor.getLong(cursor.getColumnIndex(create_time_flag)) + "");
        user.setDeviceUid(cursor.getString(cursor.getColumnIndex(device_uid_flag)));
        user.setDescription(cursor.getString(cursor.getColumnIndex(description_flag)));
        user.setAge(cursor.getInt(cursor.getColumnIndex(age_flag)));
        user.setBirthday(cursor.getLong(cursor.getColumnIndex(birthday_flag)));
        user.setCurrentDomicile(cursor.getString(cursor.getColumnIndex(current_domicile_flag)));
        return user;
    }

    /**
     * Returns null only for a null user. The putValue helpers skip -1 numbers and null strings, so
     * an update leaves those columns as they were and an insert leaves them empty. For example,
     * age -1 with nick "A" writes nick but not age.
     */
    private static ContentValues parseContenValues(User user) {
        if (user == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        putValueLong(id_flag, Long.parseLong(user.getId()), cv);
        putValueString(head_flag, user.getHead(), cv);
        putValueString(nick_flag, user.getNick(), cv);
        putValueString(login_name_flag, user.getLoginName(), cv);
        putValueString(mobile_phone_flag, user.getMobilePhone(), cv);
        putValueString(password_flag, user.getPassword(), cv);
        putValueInt(login_type_flag, user.getLoginType(), cv);
        putValueInt(gender_flag, user.getGender(), cv);
        putValueLong(login_time_flag, user.getLoginTime(), cv);
        // A missing create time is written as 0, which is not -1 and so is stored. A non-numeric
        // string throws NumberFormatException to the caller.
        putValueLong(create_time_flag, user.getCreateTime() != null ? Long.parseLong(user.getCreateTime()) : 0, cv);
        putValueString(device_uid_flag, user.getDeviceUid(), cv);
        putValueString(description_flag, user.getDescription(), cv);
        putValueInt(age_flag, user.getAge(), cv);
        putValueLong(birthday_flag, user.getBirthday(), cv);
        putValueString(current_domicile_flag, user.getCurrentDomicile(), cv);
        return cv;
    }

    /**
     * Null strings are left out rather than written as SQL NULL, so they never clear a stored
     * value.
     */
    private static void putValueString(String key, String value, ContentValues cv) {
        if (value != null) {
            cv.put(key, value);
        }
    }

    /**
     * -1 is the "unset" marker for ints; 0 and other negative values are still stored.
     */
    private static void putValueInt(String key, int value, ContentValues cv) {
        if (value != -1) {
            cv.put(key, value);
        }
    }

    private static void putValueLong(String key, long value, ContentValues cv) {
        if (value != -1l) {
            cv.put(key, value);
        }
    }

    /**
     * Adds the description column to an existing database. The columnExists check keeps a second
     * run from failing on a duplicate column.
     */
    public void tableUpgrade(SQLiteDatabase mDb) {
        String sqlAdd1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + description_flag + " text";
        if (!DatabaseHelper.columnExists(mDb, TABLE_NAME, description_flag)) {
            mDb.execSQL(sqlAdd1);
        } else {
            LogUtils.logInfo(TABLE_NAME + " 中" + description_flag + " 的字段  已经存在了。。");
        }
    }
}

/*
 * Stores notification pushes as rows of one SQLite table and reads them back as NotifyMessage
 * beans. Incoming JSON goes through saveMessage to insert, which skips rows whose push_messageId
 * is already stored. It then either adds a new row for notifyType 1 or 2, or merges notifyType 3
 * pushes into one row per rewardId. Reads use the type, notifyType, targetType and messageType
 * columns as filters and go through getMessageSaveBean, and paged lists sort by createTime, newest
 * first. No write method calls notifyChange, so callers must call it after writing if observers of
 * CONTENT_URI should refresh.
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
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessageDB {

    public final static String AUTHORITY = "com.belvono.help.im";
    public final static String TABLENAME = "notify_message_table";
    /**
     * Within this class the URI is only used by notifyChange to signal observers; nothing here
     * resolves it to the table.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NotifyMessageDB mInstance = null;
    /**
     * Reassigned on every getInstance call, so a caller that keeps the returned instance keeps
     * whatever helper was current at that moment.
     */
    private DatabaseHelper mDatabaseHelper;
    private Context context;

    public final static String ID = "id";
    public final static String MESSAGE_ID = "messageId";
    public final static String PUSH_MESSAGE_ID = "push_messageId";
    public final static String ACCOUNT_ID = "accountId";
    public final static String AVATAR = "avatar";
    public final static String NICK = "nick";
    public final static String TYPE = "type";


    public final static String NOTIFY_TYPE = "notifyType";


    public final static String TARGET_TYPE = "targetType";


    public final static String ACTION_TYPE = "actionType";


    public final static String OPERATED_ACCOUNT = "operatedAccount";


    public final static String REWARD_ID = "rewardId";


    public final static String REWARD_TITLE = "rewardTitle";


    public final static String REWARD_STATUS = "rewardStatus";


    public final static String ARTICLE_ID = "articleId";


    public final static String ARTICLE_TITLE = "articleTitle";


    public final static String COMMENT_CONTENT = "commentContent";


    public final static String TITLE = "title";

    public final static String CONTENT = "content";

    public final static String ACTIVITY_TYPE = "activityType";

    public final static String MESSAGE_TYPE = "messageType";

    public final static String MESSAGE = "message";

    public final static String CREATE_TIME = "createTime";

    public final static String ENDAT = "endAt";

    public final static String ADMIN_NAME = "adminName";

    public final static String USER_NAME = "userName";

    public final static String USER_CONTENT = "userContent";

    public final static String ADMIN_CONTENT = "adminContent";

    public final static String IS_READ = "isRead";
    public final static String COUNT = "count";


    public final static String CONTENT_TYPE = "contentType";

    /**
     * Column types declared as "String" contain none of SQLite's affinity keywords, so they get
     * NUMERIC affinity. Numeric-looking text such as "3" is then stored as the number 3, which is
     * why the filters below match both unquoted numbers and bound string arguments. The id column
     * is INTEGER primary key, so it aliases the rowid and is assigned by SQLite, because
     * parseContenValues never sets it.
     */
    public final static String createTableSQL = "create table if not exists " + TABLENAME
            + "(" + ID + " INTEGER primary key , "
            + MESSAGE_ID + " String,"
            + PUSH_MESSAGE_ID + " String,"

            + ACCOUNT_ID + " String, " + NICK + " String, " + AVATAR + " String, "

            + TYPE + " String, "
            + NOTIFY_TYPE + " String, "
            + TARGET_TYPE + " String, "
            + ACTION_TYPE + " String, "

            + REWARD_ID + " String,"
            + REWARD_TITLE + " String,"
            + REWARD_STATUS + " String,"


            + OPERATED_ACCOUNT + " String,"

            + ARTICLE_ID + " String,"
            + ARTICLE_TITLE + " String,"

            + TITLE + " String,"
            + CONTENT + " String,"

            + ACTIVITY_TYPE + " Integer,"
            + COMMENT_CONTENT + " String,"
            + MESSAGE_TYPE + " String,"
            + MESSAGE + " String,"

            + CREATE_TIME + " String,"
            + ENDAT + " Long,"
            + ADMIN_NAME + " String,"
            + ADMIN_CONTENT + " String,"
            + USER_NAME + " String,"
            + USER_CONTENT + " String,"
            + CONTENT_TYPE + " String,"
            + IS_READ + " Integer,"
            + COUNT + " String)";

    /**
     * Uses the application context so the singleton never holds on to an Activity.
     */
    private NotifyMessageDB() {
        context = JHDApp.getAppContext();
        mDatabaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Uses double-checked locking on the class, so at most one instance is built even when several
     * threads call at once.
     */
    public static NotifyMessageDB getInstance() {
        if (null == mInstance) {
            synchronized (NotifyMessageDB.class) {
                if (null == mInstance) {
                    mInstance = new NotifyMessageDB();
                }
            }
        }
        // Follows DatabaseHelper, whose file changes with the account after destroyInstance.
        mInstance.mDatabaseHelper = DatabaseHelper.getInstance(mInstance.context);
        return mInstance;
    }

    /**
     * Passing a null observer notifies every ContentObserver registered on CONTENT_URI or its
     * descendants.
     */
    public void notifyChange() {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Looks up each column by name, so the cursor must include every column (null projection or
     * SELECT *). Otherwise getColumnIndex returns -1 and the read fails. The Integer column
     * activityType is read as a string, and the String column count is read with getInt.
     */
    private NotifyMessage getMessageSaveBean(Cursor cursor) {
        NotifyMessage message = new NotifyMessage();
        message.id = cursor.getInt(cursor.getColumnIndex(ID));
        message.messageId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
        message.push_messageId = cursor.getString(cursor.getColumnIndex(PUSH_MESSAGE_ID));
        message.accountId = cursor.getString(cursor.getColumnIndex(ACCOUNT_ID));
        message.avatar = cursor.getString(cursor.getColumnIndex(AVATAR));
        message.nick = cursor.getString(cursor.getColumnIndex(NICK));
        message.type = cursor.getString(cursor.getColumnIndex(TYPE));
        message.notifyType = cursor.getString(cursor.getColumnIndex(NOTIFY_TYPE));
        message.targetType = cursor.getString(cursor.getColumnIndex(TARGET_TYPE));
        message.actionType = cursor.getString(cursor.getColumnIndex(ACTION_TYPE));
        message.rewardId = cursor.getString(cursor.getColumnIndex(REWARD_ID));
        message.rewardTitle = cursor.getString(cursor.getColumnIndex(REWARD_TITLE));
        message.rewardStatus = cursor.getString(cursor.getColumnIndex(REWARD_STATUS));
        message.operatedAccount = cursor.getString(cursor.getColumnIndex(OPERATED_ACCOUNT));
        message.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
        message.articleTitle = cursor.getString(cursor.getColumnIndex(ARTICLE_TITLE));
        message.commentContent = cursor.getString(cursor.getColumnIndex(COMMENT_CONTENT));
        message.title = cursor.getString(cursor.getColumnIndex(TITLE));
        message.content = cursor.getString(cursor.getColumnIndex(CONTENT));
        message.activityType = cursor.getString(cursor.getColumnIndex(ACTIVITY_TYPE));
        message.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
        message.messageType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
        message.createTime = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
        message.endAt = cursor.getString(cursor.getColumnIndex(ENDAT));
        message.adminName = cursor.getString(cursor.getColumnIndex(ADMIN_NAME));
        message.adminContent = cursor.getString(cursor.getColumnIndex(ADMIN_CONTENT));
        message.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
        message.contentType = cursor.getString(cursor.getColumnIndex(CONTENT_TYPE));
        message.userContent = cursor.getString(cursor.getColumnIndex(USER_CONTENT));
        message.isRead = cursor.getInt(cursor.getColumnIndex(IS_READ));
        message.count = cursor.getInt(cursor.getColumnIndex(COUNT));
        return message;
    }

    /**
     * 将nifyMessage转换成ContentValues
     *
     * @param message
     * @return ContentValues
     */
    public ContentValues parseContenValues(NotifyMessage message) {

        // A null message yields null values instead of an empty row.
        if (message == null) {
            return null;
        }
        // ID is left out so SQLite assigns the next rowid.
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, message.messageId);
        values.put(PUSH_MESSAGE_ID, message.push_messageId);
        values.put(ACCOUNT_ID, message.accountId);
        values.put(AVATAR, message.avatar);
        values.put(NICK, message.nick);
        values.put(TYPE, message.type);
        values.put(NOTIFY_TYPE, message.notifyType);
        values.put(TARGET_TYPE, message.targetType);
        values.put(ACTION_TYPE, message.actionType);
        values.put(REWARD_ID, message.rewardId);
        values.put(REWARD_TITLE, message.rewardTitle);
        values.put(REWARD_STATUS, message.rewardStatus);
        values.put(OPERATED_ACCOUNT, message.operatedAccount);
        values.put(ARTICLE_ID, message.articleId);
        values.put(ARTICLE_TITLE, message.articleTitle);
        values.put(COMMENT_CONTENT, message.commentContent);

        values.put(TITLE, message.title);
        values.put(CONTENT, message.content);
        values.put(ACTIVITY_TYPE, message.activityType);
        values.put(MESSAGE, message.message);
        values.put(MESSAGE_TYPE, message.messageType);
        values.put(CREATE_TIME, message.createTime);
        values.put(ENDAT, message.endAt);
        values.put(USER_NAME, message.userName);
        values.put(USER_CONTENT, message.userContent);
        values.put(ADMIN_NAME, message.adminName);
        values.put(ADMIN_CONTENT, message.adminContent);
        values.put(CONTENT_TYPE, message.contentType);

        // Each new row starts with count 1, and the notifyType 3 merge in insert raises it from
        // here.
        values.put(COUNT, 1);

        // Every newly stored row starts unread, and the set...AllRead methods later flip it to 1.
        values.put(IS_READ, 0);
        return values;
    }

    /**
     * A parse or insert failure is caught and printed, so the message is dropped and the caller is
     * never told.
     */
    public void saveMessage(String msg) {
        try {
            NotifyMessage notifyMessage = GsonUtils.fromJson3(msg, NotifyMessage.class);
            insert(notifyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储NotifyMessage
     *
     * @param message
     */
    public synchronized void insert(NotifyMessage message) {
        // Passing null makes the two-argument insert open the writable database itself.
        insert(message, null);
    }

    /**
     * Counts stored rows with the same push_messageId, so a push delivered twice is stored once. A
     * null bean counts as not existing.
     */
    private boolean isExsit(NotifyMessage saveBean, SQLiteDatabase writableDatabase) {
        if (saveBean != null) {
            Cursor cursor = writableDatabase.rawQuery(
                    "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + PUSH_MESSAGE_ID + " = ?  ",
                    new String[]{saveBean.push_messageId});
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on the instance, like the other insert methods, so a dedupe check and its
     * following write are not interleaved with another insert. Exceptions are caught and printed,
     * so one bad message never aborts a batch.
     */
    public synchronized void insert(NotifyMessage message, SQLiteDatabase sqLiteDatabase) {
        if (message != null) {
            try {
                // A null handle means a standalone call, while the batch insert passes its own
                // handle so the write joins its transaction.
                if (sqLiteDatabase == null) {
                    sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
                }
                // The duplicate check runs before the branch, so it covers all three notifyType
                // cases.
                if (isExsit(message, sqLiteDatabase)) {
                    return;
                }

                // Only notifyType "1", "2" and "3" are handled, and a message with any other
                // notifyType is neither stored nor reported.
                if (String.valueOf(1).equals(message.notifyType) ||
                        String.valueOf(2).equals(message.notifyType)) {

                    sqLiteDatabase.insert(TABLENAME, null, parseContenValues(message));

                } else if (String.valueOf(3).equals(message.notifyType)) {  //领赏推送
                    // The lookup uses the same type=1, notifyType=3, messageType=2 and rewardId
                    // filter as the update below, so both reach the same row.
                    NotifyMessage notifyMessage = queryNotifyMessage(message.rewardId);
                    if (notifyMessage == null) {
                        sqLiteDatabase.insert(TABLENAME, null, parseContenValues(message));
                    } else {
                        // Only count and rewardStatus change on a merge, and the stored row keeps
                        // its first push_messageId and other fields. Example: a row for rewardId R
                        // with count 1 receives a push with rewardStatus "2", giving count 2 and
                        // rewardStatus 2. A later push with status "1" only sets the status to 1.
                        ContentValues values = new ContentValues();
                        if (message.rewardStatus.equals("2")) {
                            values.put(COUNT, notifyMessage.count + 1);
                        }
                        values.put(REWARD_STATUS, message.rewardStatus);
                        sqLiteDatabase.update(TABLENAME, values, "type=1 and notifyType=3 and messageType=2 and rewardId=?", new String[]{message.rewardId});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first matching row, or null when nothing matches or rewardId is null or empty,
     * in which case no query runs. Query exceptions are not caught, but the finally block still
     * closes the cursor.
     */
    public NotifyMessage queryNotifyMessage(String rewardId) {
        NotifyMessage message = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(rewardId)) {
            return null;
        }

        try {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query(TABLENAME,
                    null, "type" + "=" + "1" + " and " + NOTIFY_TYPE + "="
                            + "3" + " and " + MESSAGE_TYPE + "=" + "2" + " and " + REWARD_ID + "=? ",
                    new String[]{rewardId}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                message = getMessageSaveBean(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 批量存储NotifyMessage
     *
     * @param list
     */
    public synchronized boolean insert(List<NotifyMessage> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();

        try {
            sqLiteDatabase.beginTransaction();
            // Each item goes through the same dedupe and merge as a single insert. Because the
            // inner insert catches its own exceptions, a failing item is skipped and the loop goes
            // on.
            for (NotifyMessage notifyMessage : list) {
                insert(notifyMessage, sqLiteDatabase);
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
        }
        return true;
    }


    /**
     * Removes the merged reward row that insert maintains for this rewardId. A null or empty id
     * deletes nothing, and delete errors are printed.
     */
    public synchronized void deleteReward(String rewardId) {
        if (!TextUtils.isEmpty(rewardId)) {
            try {
                mDatabaseHelper.getWritableDatabase().delete(TABLENAME,
                        "type" + "=" + 1 + " and " + NOTIFY_TYPE + "="
                                + 3 + " and " + MESSAGE_TYPE + "=" + 2 + " and " + REWARD_ID + "=?",
                        new String[]{rewardId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The condition "0 = 0" holds for every row, so the whole table is emptied, and any failure is
     * ignored.
     */
    public void clear() {
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(
                    "delete from " + TABLENAME + " where 0 = 0");
        } catch (Exception e) {
        }
    }

    /**
     * @param status 领赏状态
     */
    public List<NotifyMessage> queryRewardByState(int status) {
        List<NotifyMessage> list = new ArrayList<NotifyMessage>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
        try {
            cursor = sqLiteDatabase
                    .rawQuery(
                            String.format("SELECT * FROM " + TABLENAME + " WHERE " + TYPE + "=1 AND " + NOTIFY_TYPE + "=3 "
                                    + " AND " + MESSAGE_TYPE + "=2 "
                                    + " AND " + REWARD_STATUS + "=" + status),
                            null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(getMessageSaveBean(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            DatabaseHelper.closeCursor(sqLiteDatabase, cursor);
        }
        return list;
    }

    /**
     * Counts reward rows with rewardStatus 2 whose endAt is later than the current epoch
     * milliseconds, so endAt must hold epoch milliseconds for the filter to work.
     */
    public int getRewardingCount() {
        List<NotifyMessage> list = new ArrayList<NotifyMessage>();
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabase
                    .rawQuery(
                            String.format("SELECT  COUNT(*)  FROM " + TABLENAME + " WHERE " + TYPE + "=1 AND " + NOTIFY_TYPE + "=3 "
                                    + " AND " + MESSAGE_TYPE + "=2 "
                                    + " AND " + REWARD_STATUS + "=2"
                                    + " AND " + ENDAT + " > " + System.currentTimeMillis()),// 过滤掉过期的
                            null);

            if (cursor != null) {
                // COUNT(*) returns exactly one row, so the loop adds once. If the query fails, the
                // count stays 0.
                while (cursor.moveToNext()) {
                    count = count + cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(sqLiteDatabase, cursor);
        }
        return count;
    }


    /**
     * Same reward-row filter as getRewardingCount but for rewardStatus 1, with the filter values
     * bound in the order notifyType=3, type=1, messageType=2, rewardStatus=1, and endAt still
     * compared with now.
     */
    public int getProgressCount() {
        int count = 0;
        Cursor cursor = mDatabaseHelper.getWritableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + NOTIFY_TYPE + " = ? AND " + TYPE
                        + " = ? AND " + MESSAGE_TYPE + " = ? AND " + REWARD_STATUS + "= ?"
                        + " AND " + ENDAT + " > " + System.currentTimeMillis(),// 过滤掉过期的
                new String[]{String.valueOf(3), String.valueOf(1), String.valueOf(2), String.valueOf(1),});
        // Query exceptions are not caught here and reach the caller.
        if (cursor.moveToFirst()) {
            count = (int) cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * @return 查询最后一条官方消息.
     */
    public NotifyMessage queryLastOfficalInfoMessge() {
        List<NotifyMessage> pushMessage = queryPushMessage(1,
                1, new String[]{"3"}, "1");
        if (pushMessage != null && pushMessage.size() > 0) {
            return (NotifyMessage) pushMessage.get(0);
        }
        return null;

    }

    /**
     * Deletes by the local rowid, so nm must have been read back from this table. A bean that was
     * never stored has an id that matches no row.
     */
    public void deleteMessage(NotifyMessage nm) {
        if (nm != null) {
            mDatabaseHelper.getWritableDatabase().delete(TABLENAME, ID + " =? ", new String[]{"" + nm.id});
        }
    }

    /**
     * 设置官方消息全部已读
     */
    public void setOfficialNotifyAllRead() {
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_READ, 1);
        sqLiteDatabase.update(TABLENAME, values, TYPE + " = 1"
                        + " AND " + NOTIFY_TYPE + " = 1"
                        + " AND " + TARGET_TYPE + " = 3" + " AND " + IS_READ + " = 0",
                null);
    }

    /**
     * 查询官方消息是否全部已读
     */
    public boolean isOfficialNotifyAllRead() {
        Cursor cursor = mDatabaseHelper.getReadableDatabase()
                .rawQuery(
                        "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + NOTIFY_TYPE + " = 1 AND " + TYPE + " = 1"
                                + " AND " + TARGET_TYPE + " = 3"
                                + " AND " + IS_READ + "= 0  ", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return (count <= 0 ? true : false);
    }

    /**
     * 设置官方活动消息全部已读
     */
    public void setOfficialActiveAllRead() {
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_READ, 1);
        sqLiteDatabase.update(TABLENAME, values, TYPE + " = 1"
                        + " AND " + NOTIFY_TYPE + " = 1"
                        + " AND " + TARGET_TYPE + " = 4" + " AND " + IS_READ + " = 0",
                null);
    }

    /**
     * 查询官方活动消息是否全部已读
     */
    public boolean isOfficialActiveAllRead() {
        Cursor cursor = mDatabaseHelper.getReadableDatabase()
                .rawQuery(
                        "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + NOTIFY_TYPE + " = 1 AND " + TYPE + " = 1"
                                + " AND " + TARGET_TYPE + " = 4"
                                + " AND " + IS_READ + "= 0  ", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return (count <= 0 ? true : false);
    }

    /**
     * 设置点赞评论、通知消息全部已读
     */
    public void setMessageAllRead() {
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_READ, 1);
        sqLiteDatabase.update(TABLENAME, values, TYPE + " = 1"
                        + " AND " + NOTIFY_TYPE + " = 2"
                        + " AND " + IS_READ + " = 0",
                null);
    }

    /**
     * 查询点赞评论、通知消息全部已读
     */
    public boolean isMessageAllRead() {
        Cursor cursor = mDatabaseHelper.getReadableDatabase()
                .rawQuery(
                        "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + NOTIFY_TYPE + " = 2 AND " + TYPE + " = 1"
                                + " AND " + IS_READ + "= 0  ", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return (count <= 0 ? true : false);
    }


    /**
     * @return 查询最后一条官方活动消息.
     */
    public NotifyMessage queryLastOfficalActiveMessge() {
        List<NotifyMessage> pushMessage = queryPushMessage(1,
                1, new String[]{"4"},
                "1");
        if (pushMessage != null && pushMessage.size() > 0) {
            return (NotifyMessage) pushMessage.get(0);
        }
        return null;

    }


    /**
     * @param pageIndex 页码，从1开始
     * @param pageSize  每页个数数
     * @return 查询点赞、评论、通知列表  [1, n]
     */
    public List<NotifyMessage> queryNotifyMessge(int pageIndex, int pageSize) {
        List<NotifyMessage> list = null;
        if (pageIndex >= 1) {//[1, n]
            List<NotifyMessage> pushMessage = queryPushMessage(1,
                    2, null, (pageIndex - 1) * pageSize + "," + pageSize);

            if (pushMessage != null && pushMessage.size() > 0) {
                list = pushMessage;
            }
        }

        return list;
    }

    /**
     * Deletes every type 1, notifyType 2 row, the same set that queryNotifyMessge pages through.
     */
    public void deleteAllPushMessage() {
        mDatabaseHelper.getWritableDatabase().delete(TABLENAME,
                TYPE + " = ?" + " AND  " + NOTIFY_TYPE + " = ?",
                new String[]{"1", "2"});
    }

    /**
     * targetType is an int concatenated into the clause, and only type 1, notifyType 1 rows with
     * that targetType are removed.
     */
    public void deleteAllOfficalMessage(int targetType) {
        mDatabaseHelper.getWritableDatabase().delete(TABLENAME,
                TYPE + " = 1" + " AND  " + NOTIFY_TYPE + " = 1"
                        + " AND " + TARGET_TYPE + " = "
                        + targetType,
                null);
    }

    /**
     * Pages type 1, notifyType 1 rows of one targetType with the same offset arithmetic and
     * null-on-empty result as queryNotifyMessge.
     */
    public List<NotifyMessage> queryOfficialMessageList(int targetType, int pageIndex, int pageSize) {
        List<NotifyMessage> list = null;
        if (pageIndex >= 1) {//[1, n]
            List<NotifyMessage> pushMessage = queryPushMessage(1,
                    1, new String[]{targetType + ""}, (pageIndex - 1) * pageSize + "," + pageSize);

            if (pushMessage != null && pushMessage.size() > 0) {
                list = pushMessage;
            }
        }

        return list;
    }

    /**
     * 查找NotifyMessage
     *
     * @param targetTypes 为空时不按targetType过滤
     */
    private List<NotifyMessage> queryPushMessage(int type, int notifyType, String[] targetTypes, String limit) {
        String whereCls = "type = " + type + " AND  " + "notifyType = " + notifyType;
        if (targetTypes != null) {
            whereCls = "targetType IN (" + TextUtils.join(", ", targetTypes) + ") AND " + whereCls;
        }
        return queryPushMessage(whereCls, limit);
    }

    /**
     * A null limit returns all matching rows. Rows come back newest first by createTime, which
     * sorts numerically when the stored times are numeric text. Query exceptions are not caught,
     * but the finally block still closes the cursor.
     */
    private List<NotifyMessage> queryPushMessage(String whereCls, String limit) {

        List<NotifyMessage> listBean = new ArrayList<NotifyMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
            cursor = sqLiteDatabase.query(TABLENAME, null, whereCls, null, null,
                    null, CREATE_TIME + " DESC ", limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NotifyMessage messageSaveBean = getMessageSaveBean(cursor);
                    if (messageSaveBean != null) {
                        listBean.add(messageSaveBean);
                    }
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return listBean;
    }

}

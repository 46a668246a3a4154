/*
 * Maps ConversationSession objects to rows of one SQLite table and back, keyed by partner id plus
 * type. Session writes update first and insert only when no row matched, so the key stays unique
 * without any table constraint. Reads run under the same lock as writes and return rows newest
 * first. Draft calls match on partner id alone, so they reach that partner's rows of every type.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list (table chatlist): one row per partner and type, with the last message, the
 * unread badge and an unsent draft. Writes hold DatabaseHelper.dbLock and tell CONTENT_URI
 * observers.
 */
public class ChatListDB {

    public static final String TABLENAME = "chatlist";
    public static final String AUTHORITY = "com.belvono.help.im";
    /**
     * Observers of this URI are told after writes; this class reads and writes the table directly
     * through SQLiteDatabase, not through a provider at this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);

    public static final String ID = "id";
    public static final String DST_USER_ID = "dst_user_id";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String FTYPE = "ftype";
    public static final String CONTENT = "content";
    public static final String UNSEND_MSG = "unSendMsg";
    public static final String BADGE = "badge";
    public static final String HIDE = "hide";
    public static final String DELETE_COUNT = "delete_count";
    public static final String MSG_ID = "msg_id";
    public static final String TIME = "time";

    /**
     * There is no primary key or unique constraint, so one row per key depends on writeSession;
     * time is TEXT, which is why query casts it before sorting. IF NOT EXISTS lets this statement
     * run without error when the table already exists.
     */
    public static final String createTableSQL = "CREATE TABLE IF NOT EXISTS chatlist(id INTEGER,dst_user_id  TEXT,title TEXT,type INTEGER,ftype INTEGER,content TEXT,unSendMsg TEXT,badge INTEGER DEFAULT 0,hide INTEGER DEFAULT 0,delete_count INTEGER DEFAULT 0,msg_id TEXT,time TEXT)";

    /**
     * Both the partner id and the type must match, with the type passed as its decimal string,
     * e.g. {"42", "1001"}.
     */
    private static final String KEY_WHERE = DST_USER_ID + "=? and " + TYPE + "=?";

    private Context context;

    public ChatListDB() {
        context = JHDApp.getAppContext();
    }

    public void notifyChange() {
        // Passing null as the observer means every registered observer of CONTENT_URI is told and
        // none is left out.
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    public void tableUpgrade(SQLiteDatabase db) {
        // Only creates the table when it is missing; it adds no columns to a table that already
        // exists.
        db.execSQL(createTableSQL);
    }

    /**
     * Badge and draft are left out; they change only through their own calls.
     */
    public static ContentValues parseContenValues(ConversationSession session) {
        // All columns except badge and unSendMsg are filled, so an update with these values
        // overwrites hide, delete_count, time and the rest with the session's current values.
        ContentValues values = new ContentValues();
        values.put(ID, session.getId());
        values.put(DST_USER_ID, session.getDst_user_id());
        values.put(TITLE, session.getTitle());
        values.put(TYPE, session.getType());
        values.put(FTYPE, session.getFtype());
        values.put(CONTENT, session.getContent());
        values.put(HIDE, session.getHide());
        values.put(DELETE_COUNT, session.getDelete_count());
        values.put(MSG_ID, session.getMsg_id());
        values.put(TIME, session.getTime());
        return values;
    }

    private ConversationSession parseSession(Cursor cursor) {
        ConversationSession session = new ConversationSession();
        // getColumnIndex returns -1 for a column that does not exist, and reading at -1 throws, so
        // every column named here must exist; query selects all columns.
        session.setId(cursor.getString(cursor.getColumnIndex(ID)));
        session.setDst_user_id(cursor.getString(cursor.getColumnIndex(DST_USER_ID)));
        session.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        session.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        session.setFtype(cursor.getInt(cursor.getColumnIndex(FTYPE)));
        session.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        session.setUnSendMsg(cursor.getString(cursor.getColumnIndex(UNSEND_MSG)));
        session.setBadge(cursor.getInt(cursor.getColumnIndex(BADGE)));
        session.setHide(cursor.getInt(cursor.getColumnIndex(HIDE)));
        session.setDelete_count(cursor.getInt(cursor.getColumnIndex(DELETE_COUNT)));
        session.setMsg_id(cursor.getString(cursor.getColumnIndex(MSG_ID)));
        // Read as a long although the column is TEXT; SQLite converts numeric text, and
        // non-numeric text reads as 0.
        session.setTime(cursor.getLong(cursor.getColumnIndex(TIME)));
        return session;
    }

    /**
     * Updates the row of the session's partner and type, or inserts it. addBadge (a received
     * message) raises the unread count by one.
     */
    public void updateChatHistory(ConversationSession session, boolean addBadge) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Only the write itself runs under dbLock; getting the database happens before the lock is
        // taken.
        synchronized (DatabaseHelper.dbLock) {
            writeSession(db, session, addBadge);
        }
        // Runs once per call, after the lock has been released.
        notifyChange();
    }

    public void updateChatHistorys(List<ConversationSession> sessions, boolean addBadge) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            // One transaction for the whole list: an exception rolls back every session written so
            // far and skips notifyChange, and on success observers get one notification instead of
            // one per session.
            db.beginTransaction();
            try {
                for (ConversationSession session : sessions) {
                    writeSession(db, session, addBadge);
                }
                // Without this mark, endTransaction in the finally block rolls back every write.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        notifyChange();
    }

    private void writeSession(SQLiteDatabase db, ConversationSession session, boolean addBadge) {
        // Selection arguments are strings; because the type column has INTEGER affinity, SQLite
        // converts "1001" to a number before comparing.
        String[] args = new String[]{session.getDst_user_id(), String.valueOf(session.getType())};
        ContentValues values = parseContenValues(session);
        // Update first, insert only when no row matched; e.g. a first message from a new partner
        // updates 0 rows, so a new row is inserted with badge 1 if addBadge is set and 0
        // otherwise.
        if (db.update(TABLENAME, values, KEY_WHERE, args) == 0) {
            // Only a new row takes its badge from here; an existing row keeps its badge, because
            // values holds no badge for the update above.
            values.put(BADGE, addBadge ? 1 : 0);
            db.insert(TABLENAME, null, values);
        } else if (addBadge) {
            // The count goes up in SQL, so no earlier read is needed; e.g. a badge of 3 becomes 4.
            db.execSQL("update chatlist set badge=badge+1 where " + KEY_WHERE, args);
        }
    }

    /**
     * Sets the unread count outright instead of adding to it; 0 clears the badge.
     */
    public void updeteUreadCount(String dstUserId, int count, int type) {
        ContentValues values = new ContentValues();
        values.put(BADGE, count);
        update(values, KEY_WHERE, new String[]{dstUserId, String.valueOf(type)});
    }

    /**
     * Reading a board session (type 1001) clears its unread count.
     */
    public void updateJieBang(String dstUserId) {
        // Works only on an existing row for this partner with type 1001; no row is created.
        updeteUreadCount(dstUserId, 0, 1001);
    }

    public void insertDraft(String draft, long time, String dstUserId) {
        ContentValues values = new ContentValues();
        values.put(UNSEND_MSG, draft);
        values.put(TIME, time);
        // Matches on partner id alone, so the draft and time go to that partner's rows of every
        // type and no row is created when none exists. Writing time also moves the conversation in
        // query's newest-first order.
        update(values, DST_USER_ID + "=?", new String[]{dstUserId});
    }

    public String selectDraft(String dstUserId) {
        List<ConversationSession> list = query(DST_USER_ID + "=?", new String[]{dstUserId});
        // Takes the newest row for the partner across all types, since query sorts by time
        // descending; the result is null when the partner has no row or when that row holds no
        // draft.
        return list.isEmpty() ? null : list.get(0).getUnSendMsg();
    }

    public ConversationSession getSessionListByTypeAndDstUserID(int type, String dstUserId) {
        // If more than one row shares the key, the newest one is returned.
        List<ConversationSession> list = query(KEY_WHERE, new String[]{dstUserId, String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ConversationSession> getAllSessionList() {
        // A null selection returns every row; hidden rows are not filtered out here.
        return query(null, null);
    }

    public List<ConversationSession> getAllSessionList(int[] types) {
        // One placeholder per type, e.g. {1, 1001} gives "type in (?,?)" with args {"1", "1001"}.
        StringBuilder where = new StringBuilder(TYPE + " in (");
        String[] args = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(types[i]);
        }
        return query(where.append(")").toString(), args);
    }

    public void deleteSessionListById(ConversationSession session) {
        // Always notifies; only the delete by type lets the caller skip notification.
        delete(KEY_WHERE, new String[]{session.getDst_user_id(), String.valueOf(session.getType())}, true);
    }

    /**
     * Deletes the sessions of a type; extraWhere (e.g. " and badge=? ") narrows it with one value.
     */
    public void deleteSessionListByType(int type, String extraWhere, String extraValue, boolean notify) {
        // Both arguments are always bound, so extraWhere must hold exactly one ? and extraValue
        // must not be null; e.g. type 1001 with " and badge=? " and "0" deletes that type's rows
        // that have no unread messages.
        delete(TYPE + "=?" + extraWhere, new String[]{String.valueOf(type), extraValue}, notify);
    }

    private void update(ContentValues values, String where, String[] args) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            // The count of rows changed is dropped, so callers cannot tell whether any row
            // matched; observers are told either way.
            db.update(TABLENAME, values, where, args);
        }
        notifyChange();
    }

    private void delete(String where, String[] args, boolean notify) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        synchronized (DatabaseHelper.dbLock) {
            db.delete(TABLENAME, where, args);
        }
        // With notify false, a caller can run several deletes and call notifyChange once at the
        // end.
        if (notify) {
            notifyChange();
        }
    }

    /**
     * Newest first.
     */
    private List<ConversationSession> query(String where, String[] args) {
        List<ConversationSession> list = new ArrayList<ConversationSession>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Reads take the same lock as writes, so a read waits until a multi-row transaction from
        // this class has finished.
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = null;
            try {
                // The cast gives numeric order; compared as text in descending order, "9" would
                // come before "10".
                cursor = db.query(TABLENAME, null, where, args, null, null, "cast(" + TIME + " as integer) desc");
                while (cursor != null && cursor.moveToNext()) {
                    list.add(parseSession(cursor));
                }
            } finally {
                // Runs in finally, so the cursor is handed back even when parsing a row throws.
                DatabaseHelper.closeCursor(db, cursor);
            }
        }
        return list;
    }
}

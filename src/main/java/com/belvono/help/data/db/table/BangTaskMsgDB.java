/*
 * Keeps task ("bang") messages in the local "tasklist" table, with one row per bang_id enforced by
 * the primary key. Rows are read through a mapper that is the mirror of parseContenValues.
 * updateBangTaskMsg replaces a stored row only when the incoming operation time is newer, and the
 * delete methods remove rows by bang id or by status. After a change, notifySend sends a message
 * through the app's MessageCenter and then fires a ContentResolver change on CONTENT_URI. Bulk
 * reads and updateBangTaskMsg hold DatabaseHelper.dbLock, but the single-row lookups and the
 * deletes do not take it.
 */
package com.belvono.help.data.db.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Message;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BangTaskMsgDB {

	public static final String AUTHORITY = "com.belvono.help.task";
	private Context context = null;
	public static final String TABLENAME = "tasklist";
	/**
	 * Used here only as the target of change notifications in notifyChange.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);

	public static final String BANF_ID = "bang_id";
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TITLE = "msg_title";
	public static final String MSG_CONTENT = "msg_content";
	public static final String MSG_TIME = "msg_time";
	public static final String MSG_FROM_ID = "msg_from_id";
	public static final String MSG_TO_ID = "msg_to_id";
	public static final String MSG_TYPE = "type";
	public static final String MSG_OPERATION_TYPE = "msg_operation_type";
	public static final String MSG_READ = "msg_read";
	public static final String BANG_STATUS = "bang_status";
	public static final String BANG_TITLE = "bang_title";
	public static final String BANG_OPERATION_TIME = "bang_operation_time";
	public static final String BANG_CREATE_USER_ID = "bang_create_user_id";
	public static final String BANG_APPLY_USER_ID = "bang_apply_user_id";
	public static final String BANG_IS_DEL = "bang_is_del";
	public static final String BANG_APPLY_USER_COUNT = "bang_apply_user_count";
	public static final String BANG_AFFIRM_USER_ID = "bang_affirm_user_id";

	/**
	 * 主要列语句定义
	 */
	public final static String createTableSQL = "create table if not exists " + TABLENAME + "(" + BANF_ID
			+ " long primary key , " + MSG_ID + " String, " + MSG_TITLE + " String, " + MSG_CONTENT + " String, " + MSG_TIME + " integer, " 
			+ MSG_FROM_ID + " long, " + MSG_TO_ID + " long, " 
			+ MSG_TYPE + " integer, " + MSG_OPERATION_TYPE + " integer, " +  MSG_READ + " integer, " 
			+ BANG_STATUS + " integer, " + BANG_TITLE + " String, " + BANG_OPERATION_TIME + " long, "
			+ BANG_CREATE_USER_ID + " long, " + BANG_APPLY_USER_ID + " long, " + BANG_IS_DEL + " integer " + ")";

	public BangTaskMsgDB() {
		super();
		// Takes the application context, so an instance can be created from any thread or
		// component without holding an Activity.
		context = JHDApp.getAppContext();
	}
	
	/**
	 * 通知变化
	 */
	public void notifyChange() {
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(CONTENT_URI, null);
	}

	private BangTaskMsg getBangTaskMsg(Cursor cursor) {
		// Columns are read by name, so every column used here must exist in createTableSQL or
		// getColumnIndex returns -1.
		BangTaskMsg msg = new BangTaskMsg();
		msg.setMsgId(cursor.getString(cursor.getColumnIndex(MSG_ID)));
		msg.setMsgTitle(cursor.getString(cursor.getColumnIndex(MSG_TITLE)));
		msg.setMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
		msg.setMsgTime(cursor.getLong(cursor.getColumnIndex(MSG_TIME)));
		msg.setMsgFromId(cursor.getLong(cursor.getColumnIndex(MSG_FROM_ID)));
		msg.setMsgToId(cursor.getLong(cursor.getColumnIndex(MSG_TO_ID)));
		msg.setMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
		msg.setMsgOperationType(cursor.getInt(cursor.getColumnIndex(MSG_OPERATION_TYPE)));
		msg.setMsgRead(cursor.getInt(cursor.getColumnIndex(MSG_READ)));
		msg.setBangId(cursor.getString(cursor.getColumnIndex(BANF_ID)));
		msg.setBangStatus(cursor.getInt(cursor.getColumnIndex(BANG_STATUS)));
		msg.setBangTitle(cursor.getString(cursor.getColumnIndex(BANG_TITLE)));
		msg.setBangOperationTime(cursor.getLong(cursor.getColumnIndex(BANG_OPERATION_TIME)));
		msg.setBangCreateId(cursor.getLong(cursor.getColumnIndex(BANG_CREATE_USER_ID)));
		msg.setBangApplyId(cursor.getLong(cursor.getColumnIndex(BANG_APPLY_USER_ID)));
		msg.setBangIsDel(cursor.getInt(cursor.getColumnIndex(BANG_IS_DEL)));
		return msg;
	}

	public ContentValues parseContenValues(BangTaskMsg msg) {
		if (msg == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		// Nulls are not filtered here, unlike the account table, so a null getter stores SQL NULL
		// in that column.
		values.put(BANF_ID, msg.getBangId());
		values.put(MSG_ID, msg.getMsgId());
		values.put(MSG_TITLE, msg.getMsgTitle());
		values.put(MSG_CONTENT, msg.getMsgContent());
		values.put(MSG_TIME, msg.getMsgTime());
		values.put(MSG_FROM_ID, msg.getMsgFromId());
		values.put(MSG_TO_ID, msg.getMsgToId());
		values.put(MSG_TYPE, msg.getMsgType());
		values.put(MSG_OPERATION_TYPE, msg.getMsgOpreationType());
		values.put(MSG_READ, msg.getMsgRead());
		values.put(BANG_STATUS, msg.getBangStatus());
		values.put(BANG_TITLE, msg.getBangTitle());
		values.put(BANG_OPERATION_TIME, msg.getBangOperationTime());
		values.put(BANG_CREATE_USER_ID, msg.getBangCreateId());
		values.put(BANG_APPLY_USER_ID, msg.getBangApplyId());
		values.put(BANG_IS_DEL, msg.getBangIsDel());
		return values;
	}
	
	public List<BangTaskMsg> getAllBangTaskMsg(){
		List<BangTaskMsg> msgs = new ArrayList<BangTaskMsg>();
		// Holding the shared dbLock keeps this read from interleaving with updateBangTaskMsg's
		// query-delete-insert sequence.
		synchronized(DatabaseHelper.dbLock){
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
				
				// Returns only rows whose msg_id equals the text "0".
				c = db.query(TABLENAME, null, MSG_ID + "=?",
						new String[] { "0" }, null, null,
						null);
				if (c != null) {
					while (c.moveToNext()) {
						msgs.add(getBangTaskMsg(c));
					}
				}
				
				LogUtils.logInfo("getCount===" + c.getCount());
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseHelper.closeCursor(db, c);
			}
			return msgs;
		}
	}

	public List<BangTaskMsg> getAllUnReadBangTaskMsg(long userID1, long userID2) {
		List<BangTaskMsg> msgs = new ArrayList<BangTaskMsg>();
		BangTaskMsg temp;
		synchronized (DatabaseHelper.dbLock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = DatabaseHelper
						.getInstance(context).getReadableDatabase();
				
				// The lookup runs in both directions. For userID1=5 and userID2=9, the first query
				// takes rows from 5 and keeps those sent to 9 with bang_status 1; the second takes
				// rows from 9 and keeps those sent to 5. Results are returned in that order, with
				// no sorting.
				c = db.query(TABLENAME, null, MSG_READ + "=? and " + MSG_FROM_ID + "=?",
						new String[] { "3", "" + userID1 }, null, null,
						null);
				if (c != null) {
					while (c.moveToNext()) {
						temp = getBangTaskMsg(c);
						// The to-id and bang_status filters are applied in Java after the query,
						// not in the SQL.
						if(temp.getMsgToId() == userID2 && temp.getBangStatus() == 1)
							msgs.add(temp);
					}
				}
				
				// The first cursor must be closed here, because the finally block closes only the
				// cursor that c refers to last.
				if (c != null)
					c.close();
				c = db.query(TABLENAME, null, MSG_READ + "=? and " + MSG_FROM_ID + "=?",
						new String[] { "3", "" + userID2 }, null, null,
						null);
				if (c != null) {
					while (c.moveToNext()) {
						temp = getBangTaskMsg(c);
						if(temp.getMsgToId() == userID1 && temp.getBangStatus() == 1)
							msgs.add(temp);	
					}
				}
				
				LogUtils.logInfo("getCount===" + c.getCount());
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseHelper.closeCursor(db, c);
			}
			return msgs;
		}
	}
	
	public List<BangTaskMsg> getAllUnReadBangTaskMsg(){
		List<BangTaskMsg> msgs = new ArrayList<BangTaskMsg>();
		synchronized(DatabaseHelper.dbLock){
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
				
				// msg_read = 3 is the value that every unread query in this class matches on.
				c = db.query(TABLENAME, null, MSG_READ + "=?",
						new String[] { "3" }, null, null,
						null);
				if (c != null) {
					while (c.moveToNext()) {
						msgs.add(getBangTaskMsg(c));
					}
				}
				
				LogUtils.logInfo("getCount===" + c.getCount());
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseHelper.closeCursor(db, c);
			}
			return msgs;
		}
	}
	
	public boolean checkUnReadBangTaskMsg() {
		synchronized (DatabaseHelper.dbLock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			boolean bHasUnRead = false;
			try {
				db = DatabaseHelper
						.getInstance(context).getReadableDatabase();
				
				c = db.query(TABLENAME, null, MSG_READ + "=?",
						new String[] { "3" }, null, null,
						null);
				if (c != null) {
					// One successful move is enough to know a matching row exists, so the rest of
					// the cursor is never read.
					if (c.moveToNext()) {
						bHasUnRead = true;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseHelper.closeCursor(db, c);
			}
			return bHasUnRead;
		}
		
	}
	
	public BangTaskMsg getBangTaskMsgByTypeAndDstUserID(int type, String dstid) {
		BangTaskMsg msg = null;
		SQLiteDatabase db = DatabaseHelper
				.getInstance(context).getWritableDatabase();
		// Only the first row matching both the operation type and the sender (msg_from_id) is
		// returned, or null if none matches. This method takes no lock.
		Cursor c = db.query(TABLENAME, null, MSG_OPERATION_TYPE + "=? and " + MSG_FROM_ID + "=?", new String[] {String.valueOf(type), dstid}, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				msg = getBangTaskMsg(c);
			}
			c.close();
		}
		return msg;
	}
	
	public BangTaskMsg getBangTaskMsgByBangID(long bangID) {
		BangTaskMsg msg = null;
		SQLiteDatabase db = DatabaseHelper
				.getInstance(context).getWritableDatabase();
		Cursor c = db.query(TABLENAME, null, BANF_ID + "=?",
				new String[] { String.valueOf(bangID) }, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				msg = getBangTaskMsg(c);
			}
			c.close();
		}
		return msg;
	}
	
	public void deleteBangTaskMsgByBangId(String id) {
		deleteBangTaskMsgByBangId(id, true);
	}
	
	public void deleteBangTaskMsgByBangId(String id, boolean bSendMsg) {
		// A non-numeric id makes Long.valueOf throw NumberFormatException, and that exception is
		// not caught here.
		long l = Long.valueOf(id);
		// A negative id deletes nothing and sends no notification, but it is still logged below.
		if (l >= 0) {
			SQLiteDatabase db = DatabaseHelper
					.getInstance(context).getWritableDatabase();
			boolean bResult = db.delete(TABLENAME, BANF_ID + "=? ",
					new String[] { String.valueOf(id) }) > 0;
			DatabaseHelper.closeCursor(db, null);
			// Listeners are notified only when a row was actually deleted and the caller asked for
			// it; the message object they receive is null.
			if (bResult && bSendMsg)
				notifySend(null);
		}
		LogUtils.logInfo("deleteBangTaskMsgByBangId----------MsgId=" + id);
	}
	
	public void deleteBangTaskMsgByBangStetus(int status, boolean bSendMsg) {
		// A status of zero or less deletes nothing.
		if (status > 0) {
			SQLiteDatabase db = DatabaseHelper
					.getInstance(context).getWritableDatabase();
			boolean bResult = db.delete(TABLENAME, BANG_STATUS + "=? ",
					new String[] { String.valueOf(status) }) > 0;
			DatabaseHelper.closeCursor(db, null);
			if (bResult && bSendMsg)
				notifySend(null);
		}
		LogUtils.logInfo("deleteBangTaskMsgByBangStetus----------MsgId=" + status);
	}

	public void updateBangTaskMsg(BangTaskMsg msg) {
		SQLiteDatabase db = DatabaseHelper
				.getInstance(context).getWritableDatabase();
		synchronized (DatabaseHelper.dbLock) {
			Cursor c = null;
			try {
				c = db.query(TABLENAME, null, BANF_ID + "=?",
						new String[] { String.valueOf(msg.getBangId()) }, null, null,
						null);
				if (c != null) {
					if (c.moveToNext()) {
						BangTaskMsg t = getBangTaskMsg(c);
						// An existing row is removed only when the incoming operation time is
						// strictly newer. If the stored row is equal or newer it stays, and
						// because bang_id is the primary key the insert below then conflicts and
						// returns -1.
						if(msg.getBangOperationTime() > t.getBangOperationTime())
							db.delete(TABLENAME, BANF_ID + "=? ", new String[] { String.valueOf(msg.getBangId())});
					}
				}
				
				// A message with msg_read 1 is never inserted, and no notification is sent for it.
				// If its row was deleted above, that row is simply gone.
				if (msg.getMsgRead() != 1) {
					db.insert(TABLENAME, null, parseContenValues(msg));
					// Runs after every insert attempt, whether or not the insert stored a row.
					notifySend(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseHelper.closeCursor(db, c);
			}
		}
	}
	
	public void notifySend(BangTaskMsg msg)
	{
		MessageCenter mc = JHDApp.getInstance().getMessageManager();
		Msg smsg = mc.obtainMsg();
		Message messgae = new Message();
		// The type code and the payload in obj1 (null when called from the delete methods) are
		// what MessageCenter handlers receive.
		smsg.type = 17;
		smsg.obj1 = msg;
		messgae.obj = smsg;
		// The message is passed straight to handleMessage rather than posted. The ContentResolver
		// notification then follows for observers of CONTENT_URI.
		mc.handleMessage(messgae);
		notifyChange();
	}

}

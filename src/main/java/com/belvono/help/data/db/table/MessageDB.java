/*
 * Stores message records for one id in its own SQLite table, named with a fixed prefix and created
 * in the constructor. Rows go in through toValues and the list and single-row reads turn them back
 * into MessageInfo through getMsgByCursor. Att and dst_user_id are held as JSON array text. Most
 * writes call notifyChange so observers of CONTENT_URI can reload, but a few state updates and
 * deleteAllMessage do not. insertMsg first asks getMessageForAtt whether an equivalent bang_id
 * message is already stored, and in that case it updates by msg_id instead of inserting.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDB {
	private final String TAG = MessageDB.class.getSimpleName();

	/**
	 * Column names, used both in the CREATE TABLE statement and as ContentValues and cursor keys,
	 * so renaming one changes the schema of newly created tables.
	 */
	public static final String MSG_ID = "msg_id";
	public static final String USER_ID = "user_id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String DST_USER_ID = "dst_user_id";
	public static final String ATT = "att";
	public static final String STATE = "state";
	public static final String ATT_TYPE = "att_type";
	public static final String PRIORITY = "priority";
	public static final String TIME = "time";

	public static final String LOCAL_FILE_ADDRESS = "local_file_address";
	/**
	 * Autoincrement row key; the same string is also the preference key read by deleteAllMessage.
	 */
	public static final String ID = "id";
	public static final String MSGPROTO = "msgProto";
	public static final String OFFLINE = "offline";
	public static final String MSGTYPE = "msgtype";
	public static final String OPERATING_STATE = "operating_state";

	/**
	 * Per-instance table name; it is concatenated straight into every SQL string below.
	 */
	private String tableName;
	private Context context;

	public static final String AUTHORITY = "com.belvono.help.im";
	/**
	 * One URI is shared by every table, so a change in any MessageDB instance notifies every
	 * observer of this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/message");
	public static final String TABLENAME_PREFIX = "msg_";

	/**
	 * For example, id 42 gives the table msg_42. Because the table is created here, the other
	 * methods can assume it exists.
	 */
	public MessageDB(String id) {
		tableName = TABLENAME_PREFIX + id;
		context = JHDApp.getAppContext();
		createTable();
	}

	/**
	 * A null observer means no registered observer is skipped.
	 */
	private void notifyChange() {
		context.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/**
	 * IF NOT EXISTS makes repeated construction harmless, but it also means columns added here
	 * never reach a table that already exists.
	 */
	public void createTable() {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(tableName);
		buffer.append("(");
		buffer.append(ID);
		buffer.append(" INTEGER PRIMARY KEY autoincrement,");
		buffer.append(MSG_ID);
		buffer.append(" TEXT,");
		buffer.append(USER_ID);
		buffer.append(" TEXT,");
		buffer.append(TYPE);
		buffer.append(" INTEGER,");
		buffer.append(TITLE);
		buffer.append(" TEXT,");
		buffer.append(MESSAGE);
		buffer.append(" TEXT,");
		buffer.append(DST_USER_ID);
		buffer.append(" TEXT,");
		buffer.append(ATT);
		buffer.append(" TEXT,");
		buffer.append(STATE);
		buffer.append(" INTEGER,");
		buffer.append(ATT_TYPE);
		buffer.append(" TEXT,");
		buffer.append(PRIORITY);
		buffer.append(" INTEGER,");
		buffer.append(TIME);
		buffer.append(" TEXT,");
		buffer.append(LOCAL_FILE_ADDRESS);
		buffer.append(" TEXT,");

		buffer.append(MSGPROTO);
		buffer.append(" TEXT,");
		buffer.append(OFFLINE);
		// The DEFAULT 0 only applies when a column is omitted; toValues always supplies offline
		// and operating_state.
		buffer.append(" INTEGER DEFAULT 0,");

		buffer.append(OPERATING_STATE);
		buffer.append(" INTEGER DEFAULT 0,");

		// msgtype is the last column, so it has no trailing comma before the closing parenthesis.
		buffer.append(MSGTYPE);
		buffer.append(" INTEGER ");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}

	/**
	 * dst_user_id is stored through toString, so getDst_user_id must not return null or this
	 * throws. A null att is stored as an empty string, which getMsgByCursor reads back as ""
	 * rather than null.
	 */
	private ContentValues toValues(MessageInfo msgInfo) {
		ContentValues values = new ContentValues();

		values.put(MSG_ID, msgInfo.getMsg_id());
		values.put(USER_ID, msgInfo.getUser_id());
		values.put(TYPE, msgInfo.getType());
		values.put(TITLE, msgInfo.getTitle());
		values.put(MESSAGE, msgInfo.getMessage());
		values.put(DST_USER_ID, msgInfo.getDst_user_id().toString());
		String att = msgInfo.getAtt() == null ? "" : msgInfo.getAtt()
				.toString();
		values.put(ATT, att);
		values.put(STATE, msgInfo.getState());
		values.put(PRIORITY, msgInfo.getPriority());
		values.put(TIME, msgInfo.getTime());
		values.put(LOCAL_FILE_ADDRESS, msgInfo.getLocal_file_address());
		values.put(MSGPROTO, msgInfo.getMsgProto());
		values.put(MSGTYPE, msgInfo.getMsgtype());
		values.put(OFFLINE, msgInfo.getOffline());
		values.put(ATT_TYPE, msgInfo.getAtt_type());
		values.put(OPERATING_STATE, msgInfo.getOperating_state());
		return values;
	}

	/**
	 * Looks each column up by name, so it works with any select * cursor on this table, but not
	 * with cursors that project only some columns.
	 */
	private MessageInfo getMsgByCursor(Cursor cursor) {
		MessageInfo msgInfo = new MessageInfo();

		msgInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
		msgInfo.setMsg_id(cursor.getString(cursor.getColumnIndex(MSG_ID)));
		msgInfo.setUser_id(cursor.getString(cursor.getColumnIndex(USER_ID)));
		msgInfo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
		msgInfo.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
		msgInfo.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
		Object att = null;
		JSONArray dstUserIds = null;
		try {
			// 空的 att 存为空字符串
			if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ATT)))) {
				att = "";
			} else {
				att = new JSONArray(cursor.getString(cursor.getColumnIndex(ATT)));
			}
			msgInfo.setAtt(att);

			 // This parse shares a try block with att, so a bad att string leaves dst_user_id
			 // unset too. The fields after the catch are still filled in.
			 dstUserIds = new JSONArray(
					 cursor.getString(cursor.getColumnIndex(DST_USER_ID)));
			 msgInfo.setDst_user_id(dstUserIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msgInfo.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
		msgInfo.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
		// The time column is declared TEXT but is read back as a long.
		msgInfo.setTime(cursor.getLong(cursor.getColumnIndex(TIME)));
		msgInfo.setLocal_file_address(cursor.getString(cursor
				.getColumnIndex(LOCAL_FILE_ADDRESS)));
		msgInfo.setMsgProto(cursor.getString(cursor.getColumnIndex(MSGPROTO)));
		msgInfo.setMsgtype(cursor.getInt(cursor.getColumnIndex(MSGTYPE)));
		msgInfo.setOffline(cursor.getInt(cursor.getColumnIndex(OFFLINE)));
		msgInfo.setAtt_type(cursor.getInt(cursor.getColumnIndex(ATT_TYPE)));
		msgInfo.setOperating_state(cursor.getInt(cursor
				.getColumnIndex(OPERATING_STATE)));
		return msgInfo;
	}

	/**
	 * Pages through rows by descending time using LIMIT offset,count. For example, startIndex 20
	 * and pageNumCount 20 return the 21st to 40th newest rows. With isInsertFirst each row is
	 * pushed to the front, so the list runs oldest to newest.
	 */
	public List<MessageInfo> getMessageList(int pageNumCount, int startIndex, boolean isInsertFirst) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		LinkedList<MessageInfo> list = new LinkedList<MessageInfo>();
		try {
			String sql = "select * from " + tableName
					+ " order by time desc limit ?,?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(startIndex), String.valueOf(pageNumCount)});

			while (cursor != null && cursor.moveToNext()) {
				if(isInsertFirst) {
					list.addFirst(getMsgByCursor(cursor));
				}else {
					list.add(getMsgByCursor(cursor));
				}
				
			}
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return list;
	}

	/**
	 * No ORDER BY, so the row order is whatever SQLite returns.
	 */
	public List<MessageInfo> getMessageList() {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		LinkedList<MessageInfo> list = new LinkedList<MessageInfo>();
		try {
			String sql = "select * from " + tableName;
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				list.add(getMsgByCursor(cursor));
			}
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return list;
	}

	/**
	 * 根据msg的类型返回msg列表
	 * 
	 * @param type
	 * @return
	 */
	public List<MessageInfo> getMessageListForType(int[] type) {
		// Builds one placeholder per entry and filters on the type column, not msgtype. For
		// example, {1,4} gives "type in(?,?)" with args "1","4". An empty array leaves str empty
		// and the substring call throws, so at least one type is needed.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		LinkedList<MessageInfo> list = new LinkedList<MessageInfo>();
		try {
			String msgTypes[] = new String[type.length];
			String str = "";
			for (int i = 0; i < type.length; i++) {
				int tmp_type = type[i];
				msgTypes[i] = String.valueOf(tmp_type);
				str += "?,";
			}
			str = str.substring(0, str.length() - 1);
			String sql = "select * from " + tableName + " where type in("
					+ str + ")";
			cursor = db.rawQuery(sql, msgTypes);
			while (cursor != null && cursor.moveToNext()) {
				list.add(getMsgByCursor(cursor));
			}
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return list;
	}

	/**
	 * Returns the new row id only when a row is inserted. It returns 0 when an existing match was
	 * updated instead or when any exception is caught and logged, and -1 if SQLiteDatabase.insert
	 * itself fails.
	 */
	public long insertMsg(MessageInfo msgInfo) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		long id = 0;
		try {
			ContentValues values = toValues(msgInfo);
			boolean isExists = getMessageForAtt(msgInfo);
			if (isExists) {
				// getAtt() cannot be null here, because getMessageForAtt only returns true after
				// parsing a non-null att.
				LogUtils.logInfo("insertMsg ----已经有数据了，只能update  info="
										+ msgInfo.getAtt().toString());
				updateMessage(msgInfo);
			} else {
				// notifyChange runs only on this insert path; the update path relies on
				// updateMessage notifying when rows change.
				id = db.insert(tableName, null, values);
				notifyChange();
				LogUtils.logInfo("insertMsg=insertId="
						+ id
						+ "  msg="
						+ msgInfo.getMessage()
						+ "===getMsgProto=="
						+ msgInfo.getMsgProto()
						+ "--localPath="
						+ msgInfo.getLocal_file_address()
						+ "--msgId="
						+ msgInfo.getMsg_id());
			}
		} catch (Exception e) {
			LogUtils.logInfo("insertMsg==" + e.getMessage());
		} finally {

		}
		return id;
	}

	/**
	 * 判断是否已存在 bang_id 和 apply_status 都相同的消息(msgtype 为 3 或 5),
	 * 存在时只更新不插入
	 * 
	 * @param msgInfo
	 * @return
	 */
	public boolean getMessageForAtt(MessageInfo msgInfo) {

		// Parses the caller's att, then scans rows with msgtype 3 or 5 and compares the first JSON
		// object of each. The first stored row with equal bang_id and apply_status decides the
		// result: status 0 or 1 gives true, status 7 gives true only with the same msg_id, and any
		// other status gives false. For example, an att with bang_id 5 and apply_status 7 that
		// matches a stored row with a different msg_id returns false at that row, and later rows
		// are not checked.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		int userBangId;
		int userApplyStatus;
		try {
			JSONArray userAttArry = null;
			if (msgInfo.getAtt() != null) {
				userAttArry = new JSONArray(msgInfo.getAtt().toString());
			} else {
				return false;
			}
			// An empty att array makes get(0) throw JSONException, which is caught and yields
			// false.
			if (!((JSONObject) userAttArry.get(0)).has("bang_id")) {
				return false;
			}
			cursor = db.query(tableName, null, "msgtype in(?,?) ",
					new String[] { String.valueOf(3), String.valueOf(5) },
					null, null, null);
			MessageInfo msgInfoMid = null;
			JSONArray array = null;
			while (cursor.moveToNext()) {
				msgInfoMid = getMsgByCursor(cursor);
				// A stored att of "" makes this parse throw, and a stored object without bang_id
				// or apply_status makes getInt throw. Either way the whole scan ends in the catch
				// and returns false.
				array = new JSONArray(msgInfoMid.getAtt().toString());
				int bangId = ((JSONObject) array.get(0)).getInt("bang_id");
				int applyStatus = ((JSONObject) array.get(0))
						.getInt("apply_status");
				userBangId = ((JSONObject) userAttArry.get(0)).getInt("bang_id");
				userApplyStatus = ((JSONObject) userAttArry.get(0)).getInt("apply_status");
				if (bangId == userBangId) {
					if (userApplyStatus == applyStatus) {
						if (userApplyStatus == 1) {
							return true;
						} else if (userApplyStatus == 7) {
							// 状态 7 只有同一条消息才算已存在
							if (msgInfo.getMsg_id().equals(msgInfoMid.getMsg_id())) {
								return true;
							}
						}
						if (userApplyStatus == 0) {
							return true;
						} else {
							// 其他不让更新
							return false;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return false;
	}

	/**
	 * Each msg_id is updated separately through updateMessageState, so each one fires its own
	 * change notification.
	 */
	public void updateMessageStates(List<String> msgIds, int changeState,
			int[] msgTypes) {
		ContentValues values = new ContentValues();
		for (String msgId : msgIds) {
			values.clear();
			values.put(STATE, changeState);
			updateMessageState(changeState, msgTypes, msgId);
		}
	}

	/**
	 * Counts rows with this msg_id whose msgtype is in the given types plus 3, which is always
	 * appended as the last argument. For example, types {1,2} and msgId "a" give "msg_id=? and
	 * msgtype in(?,?,?)" with args "a","1","2","3". An empty array still works and checks only 3.
	 * Any exception gives 0.
	 */
	public int getUnreadMessage(int[] types, String msgId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = null;
		int requestCount = 0;
		try {
			String[] msgTypes = new String[types.length + 2];
			msgTypes[0] = msgId;
			String whereClause = "msg_id=? and msgtype" + " in(";
			for (int i = 0; i < types.length; i++) {
				int tmp_type = types[i];
				whereClause += "?,";
				msgTypes[i + 1] = String.valueOf(tmp_type);
			}
			whereClause += "?)";
			msgTypes[msgTypes.length - 1] = String
					.valueOf(3);

			cursor = db.query(tableName, null, whereClause, msgTypes, null,
					null, null);
			requestCount = cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
			// Sends a change notification even though this method only reads.
			notifyChange();
		}

		return requestCount;
	}

	/**
	 * 获取该消息的ui提示数量
	 */
	public int getUnreadMessageAll(String msgId) {
		// Counts rows with this msg_id whose state, not msgtype, is 3. It returns 0 if the query
		// throws.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = null;
		int requestCount = 0;
		try {
			String whereClause = "msg_id=? and state=?";
			String[] msgTypes = new String[] { msgId,
					String.valueOf(3) };
			cursor = db.query(tableName, null, whereClause, msgTypes, null,
					null, null);
			requestCount = cursor.getCount();
			return requestCount;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return 0;
	}

	/**
	 * 通过msgId和消息type更新状态, 依次尝试每个type, 有更新就停止;
	 * 如果type是10000就只通过msgId更新
	 * 
	 * @param state
	 * @param msgTypes
	 * @param msgId
	 */
	public void updateMessageState(int state, int[] msgTypes, String msgId) {
		// The order of msgTypes matters, because the loop stops at the first type that updates at
		// least one row. For example, {2,10000} updates only type 2 rows if any exist, and
		// otherwise updates every row with the msgId. An empty array updates nothing but still
		// notifies.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		values.put(STATE, state);
		if (msgTypes != null) {
			String whereClause;
			String[] whereArgs;
			for (int msgType : msgTypes) {
				if (msgType == 10000) {
					whereClause = MessageDB.MSG_ID + "=?  ";
					whereArgs = new String[] { msgId };
				} else {
					whereClause = MessageDB.MSG_ID + "=? and ";
					whereClause += MessageDB.TYPE + "=? ";
					whereArgs = new String[] { msgId, String.valueOf(msgType) };

				}

				int index = db
						.update(tableName, values, whereClause, whereArgs);
				LogUtils.logInfo("index===" + index + " type=" + msgType);
				if (index > 0) {
					break;
				}
			}
		} else {
			// With null msgTypes, every row with the msgId is updated whatever its type.
			String whereClause = MessageDB.MSG_ID + "=?  ";
			String[] whereArgs = new String[] { msgId };
			int ucount = db.update(tableName, values, whereClause, whereArgs);
			LogUtils.logInfo("index===" + ucount);
		}
		// Notifies even when no row changed.
		notifyChange();
	}

	/**
	 * Returns false only if the delete or the preference read throws. It sends no change
	 * notification.
	 */
	public boolean deleteAllMessage() {
		boolean success = true;
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		try {
			// 保留首选项中保存的id对应的消息
			long upId = (Long) PreferenceHelper.getValue(
					JHDApp.getAppContext(), MessageDB.ID, -1L);
			if (upId == -1L) {
				db.execSQL("delete from " + tableName);
			} else {
				db.delete(tableName, "id !=? ",
						new String[] { String.valueOf(upId) });
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeCursor(db, null);
		}
		return success;
	}

	/**
	 * Picks the highest autoincrement id, which is the most recently inserted row rather than the
	 * one with the latest time. It returns null on an empty table.
	 */
	public MessageInfo getLastMesssage() {

		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		MessageInfo msg = null;
		String sql = "SELECT * FROM " + tableName + " ORDER BY id DESC LIMIT 0,1";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToNext()) {
				return null;
			}
			msg = getMsgByCursor(cursor);
		} finally {
			DatabaseHelper.closeCursor(null, cursor);
		}
		return msg;
	}

	/**
	 * Overwrites every column except id on all rows sharing this msg_id, and notifies only if at
	 * least one row changed. Exceptions are logged and swallowed.
	 */
	public void updateMessage(MessageInfo info) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context)
					.getReadableDatabase();
			ContentValues values = toValues(info);
			String where = MSG_ID + "=?";
			String[] whereValue = { info.getMsg_id() };
			int updateRows = db.update(tableName, values, where, whereValue);
			if (updateRows > 0) {
				notifyChange();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {

		}
	}

	/**
	 * 根据id删除消息
	 * 
	 * @param id
	 */
	public void deleteMessageById(String id) {
		// Deletes by the autoincrement row id, not by msg_id.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.delete(tableName, "id=?", new String[] { id });
		notifyChange();
	}

	/**
	 * 通过msgType获取需要的消息
	 * 
	 * @return
	 */
	public List<MessageInfo> getMessageByMsgType(int msgType) {
		// Ordered by id ascending, which is insertion order.
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			String whereClause = MSGTYPE + "=?";
			String[] whereArgs = new String[] { String.valueOf(msgType) };
			String orderBy = ID;
			cursor = db.query(tableName, null, whereClause, whereArgs, null,
					null, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				list.add(getMsgByCursor(cursor));
			}
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return list;
	}

	/**
	 * Only the id column is fetched; the result is true if at least one row has this msg_id.
	 */
	public boolean judgeMsgExists(String msgId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = null;
		boolean exists = false;
		try {
			String[] columns = new String[] { ID };
			String selection = MSG_ID + "=? ";
			String[] args = { msgId };
			cursor = db.query(tableName, columns, selection, args, null, null,
					null);
			exists = (cursor != null && cursor.moveToFirst());
		} finally {
			DatabaseHelper.closeCursor(db, cursor);
		}
		return exists;
	}

	/**
	 * 更新消息的状态 不走notify观察
	 */
	public void updateUpLoadStatusNonUi(MessageInfo info) {
		// Writes only the state column, for every row with the msg_id.
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context)
					.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(STATE, info.getState());
			String where = MSG_ID + "=?";
			String[] whereValue = { info.getMsg_id() };
			db.update(tableName, values, where, whereValue);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {

		}
	}

	/**
	 * 状态0的消息改为-1, 状态8的消息改为4, 不走notify观察
	 */

	public void updateMessageStates() {
		// The two updates are independent, because neither new value (-1 or 4) matches the other
		// update's filter (0 or 8). This means their order does not affect the result.
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context)
					.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(STATE, -1);
			String where = STATE + "=?";
			String[] whereValue = { String
					.valueOf(0) };
			db.update(tableName, values, where, whereValue);

			ContentValues values2 = new ContentValues();
			values2.put(STATE, 4);
			String where2 = STATE + "=?";
			String[] whereValue2 = { String
					.valueOf(8) };
			db.update(tableName, values2, where2, whereValue2);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {

		}
	}

	/**
	 * A null or empty msgId does nothing and sends no notification. Otherwise every row with the
	 * msg_id is updated and observers are notified.
	 */
	public void updateOperatingState(String msgId, int operatingState) {
		if (!TextUtils.isEmpty(msgId)) {
			try {
				SQLiteDatabase db = DatabaseHelper.getInstance(context)
						.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put(OPERATING_STATE, operatingState);
				String where = MSG_ID + "=?";
				String[] whereValue = { msgId };
				db.update(tableName, values, where, whereValue);
				notifyChange();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {

			}
		}
	}

}

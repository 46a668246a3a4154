/*
 * Stores the signed-in account as a single row of the local "account_information" table and
 * converts between that row and an AccountInfo. update clears the table before inserting, so at
 * most one account row is kept, and getLoginInformation returns the last row it reads. Each method
 * gets the shared DatabaseHelper instance from the application context; unlike the task table,
 * none of them takes DatabaseHelper.dbLock. Balance and freeze amount are written as text and
 * parsed back to int, and tableUpgrade rebuilds the table while keeping its rows.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.utils.LogUtils;

import java.io.Serializable;

/**
 * 登录用户的信息表
 */
public class AccountInfo_Table implements Serializable {
	public static final long serialVersionUID = -208225812L;
	/**
	 * 表名称
	 */
	protected static final String TABLE_NAME = "account_information";

	/**
	 * 列名
	 */

	public final static String id_flag = "id";
	public final static String user_id_flag = "user_id";
	public final static String mobile_phone_flag = "mobile_phone";
	public final static String account_status_flag = "account_status";
	public final static String account_name_flag = "account_name";
	public final static String balance_flag = "balance";
	public final static String freeze_amount_flag = "freeze_amount";
	public final static String password_status_flag = "password_status";


	/**
	 * 主要列语句定义
	 */
	public final static String createTableSQL = "create table if not exists " + TABLE_NAME + " ( " + id_flag
			+ " integer , " + user_id_flag + " integer,"
			+ mobile_phone_flag + " text, " + account_status_flag
			+ " integer," + account_name_flag + " text," + balance_flag
			+ " text," + freeze_amount_flag + " text," + password_status_flag
			+ " text)";
	/**
	 * 将数据库中的当前记录存到AccountInfo中
	 * 
	 * @param c
	 * @return
	 */
	private AccountInfo getLoginInformation(Cursor c) {
		// Builds an AccountInfo from the cursor's current row. Balance and freeze_amount are
		// parsed with Integer.parseInt, so a NULL or non-numeric value throws
		// NumberFormatException to the caller.
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccount_name(c.getString(c
				.getColumnIndex(account_name_flag)));
		accountInfo.setAccount_status(c.getInt(c
				.getColumnIndex(account_status_flag)));
		accountInfo
				.setBalance(Integer.parseInt(c.getString(c
						.getColumnIndex(balance_flag))));
		accountInfo.setFreeze_amount(Integer.parseInt(c.getString(c
				.getColumnIndex(freeze_amount_flag))));
		// Appending "" turns a NULL id into the text "null" rather than a Java null.
		accountInfo.setId(c.getString(c.getColumnIndex(id_flag)) + "");
		accountInfo.setMobile_phone(c.getString(c
				.getColumnIndex(mobile_phone_flag)));
		accountInfo.setPassword_status_v2(c.getInt(c
				.getColumnIndex(password_status_flag)));
		accountInfo.setUser_id(c.getString(c
				.getColumnIndex(user_id_flag)));
		return accountInfo;
	}

	/**
	 * 获取登录用户的信息
	 * 
	 * @return
	 */
	public AccountInfo getLoginInformation() {
		AccountInfo accountInfo = null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(JHDApp
				.getAppContext());
		SQLiteDatabase mSqliteDatabase = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = mSqliteDatabase.query(TABLE_NAME, null, null, null, null, null,
					null);
			if (c != null) {
				// Reads every row and keeps only the last one. If the table is empty the result is
				// null, and an exception inside the loop is swallowed, leaving either null or the
				// row built before the failure.
				while (c.moveToNext()) {
					accountInfo = getLoginInformation(c);
				}
			}
		} catch (Exception e) {
		} finally {
			DatabaseHelper.closeCursor(mSqliteDatabase, c);
		}
		return accountInfo;
	}

	/**
	 * 更新登陆用户的相关信息
	 * @param accountInfo
	 * @return
	 */
	public boolean update(AccountInfo accountInfo) {

		// 获取可写的数据库
		try {
			DatabaseHelper dbh = DatabaseHelper.getInstance(JHDApp
					.getAppContext());
			SQLiteDatabase sqd = dbh.getWritableDatabase();
			ContentValues cv = parseContenValues(accountInfo);
			// Deleting every row before the insert keeps the table at one account. The method
			// returns true in every case, including when insert returns -1 or an exception is
			// caught and only logged.
			sqd.delete(TABLE_NAME, null,null);
			long id = sqd.insert(TABLE_NAME, null, cv);
			LogUtils.logDebug("AccountInfo update token--------- ==" + id + " data===");
		} catch (Exception e) {
			LogUtils.logInfo("insertMsg==" + e.getMessage());
		}
		return true;
	}

	/**
	 * 删除登陆用户信息
	 * @return
	 */
	public boolean deleteLoginInfoForID() {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(JHDApp
				.getAppContext());
		SQLiteDatabase mdbHelper = dbHelper.getWritableDatabase();
		// True only if at least one row was removed, so calling it on an empty table gives false.
		return mdbHelper != null && mdbHelper.delete(TABLE_NAME, null, null) > 0;
	}

	private static ContentValues parseContenValues(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return null;
		}
		ContentValues cv = new ContentValues();

		putValueString(account_name_flag, accountInfo.getAccount_name(), cv);
		putValueInt(account_status_flag,
				accountInfo.getAccount_status(), cv);
		// Balance is written as text so that the parseInt read in the cursor mapper can turn it
		// back into an int.
		putValueString(balance_flag, accountInfo.getBalance() + "", cv);
		putValueString(freeze_amount_flag, accountInfo.getFreeze_amount() + "", cv);
		putValueString(id_flag, accountInfo.getId(), cv);
		putValueString(mobile_phone_flag, accountInfo.getMobile_phone(), cv);
		// Stored as 1 or 0 and never -1, so putValueInt always writes this column.
		putValueInt(password_status_flag,
				accountInfo.getPassword_status() ? 1 : 0, cv);
		putValueString(user_id_flag, accountInfo.getUser_id(), cv);
		return cv;
	}

	private static void putValueString(String tag, String val, ContentValues cv) {
		if (val != null) {
			cv.put(tag, val);
		}
	}

	private static void putValueInt(String tag, int val, ContentValues cv) {
		// -1 marks an int with no value. For example, account_status -1 leaves the column out, so
		// the inserted row holds NULL there.
		if (val != -1) {
			cv.put(tag, val);
		}
	}

	private static void putValueBoolean(String tag, boolean val, ContentValues cv) {
		cv.put(tag, val);
	}

	public void tableUpgrade(SQLiteDatabase db) {
		// Renaming first is required: the create statement uses "if not exists" and would do
		// nothing while the old table still had this name. The "select *" copy relies on the temp
		// table having the same column count and order as the new one.
		db.execSQL("alter table " + TABLE_NAME + " rename to " + TABLE_NAME
				+ "_temp ;");
		createTables(db);
		db.execSQL("insert into " + TABLE_NAME + " " + "select * from "
				+ TABLE_NAME + "_temp ;");
		db.execSQL("drop table " + TABLE_NAME + "_temp ;");
	}

	private void createTables(SQLiteDatabase db) {
		try{
			// Any failure in the create is swallowed, so tableUpgrade goes on to the copy step
			// regardless.
			db.execSQL(createTableSQL);
		}catch(Exception e){
			
		}
	}

}

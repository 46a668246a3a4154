/*
 * Manages one per-account SQLite database as a lazily built singleton whose file name embeds the
 * logged-in user id, captured when the helper is constructed. onCreate builds every table and
 * seeds two default chat-list rows, while onUpgrade brings older files forward with
 * create-if-not-exists statements and table helpers. getInstance and destroyInstance share dbLock,
 * so after a logout or account switch the instance must be destroyed before the next getInstance
 * can open the new user's file. Opening the database is refused on the main thread.
 */
package com.belvono.help.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.data.db.table.ChatListDB;
import com.belvono.help.data.db.table.User_Table;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper databaseHelper = null;
	private static final int databaseVersion = 6;
	/**
	 * Formatted with the account id, so user 42 gets 42_jhduo.db and an empty id gives _jhduo.db.
	 */
	private static final String databaseName = "%s_jhduo.db";
	/**
	 * Public so other code can synchronize on the same monitor that guards creation and
	 * destruction of the singleton.
	 */
	public static final Object dbLock = new Object();

	private DatabaseHelper(Context context) {
		// The file name is fixed here; SQLiteOpenHelper opens that file lazily on the first
		// getWritableDatabase or getReadableDatabase call.
		super(context, String.format(databaseName,getCurrentAccountId(context)), null, databaseVersion);
        LogUtils.logInfo("databaseHelper.........,....." + getCurrentAccountId(context));
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Column types such as String and long are not native SQLite types; SQLite accepts any
		// type name and derives a column affinity from it.
		database.execSQL("create table if not exists user ( id long primary key , head String, nick String ,login_name String,mobile_phone String,password String,login_type integer,gender integer,login_time long,create_time long,device_uid String,age integer,birthday String,description String,current_domicile String)");
		database.execSQL("CREATE TABLE IF NOT EXISTS chatlist(id INTEGER,dst_user_id  TEXT,title TEXT,type INTEGER,ftype INTEGER,content TEXT,unSendMsg TEXT,badge INTEGER DEFAULT 0,hide INTEGER DEFAULT 0,delete_count INTEGER DEFAULT 0,msg_id TEXT,time TEXT)");
		// 联系人
		database.execSQL("create table if not exists contact (user_id TEXT PRIMARY KEY  , head Text , nick Text )");

		database.execSQL("create table if not exists device_info ( device_uid String, device_model String ,device_sdk_version String,device_type integer,imei String,mac String,device_sn String,android_id String,display_dpi integer,display_screen_width integer,display_screen_height integer,app_version String,device_name String)");

		database.execSQL("create table if not exists account_information ( id integer , user_id integer,mobile_phone text, account_status integer,account_name text,balance text,freeze_amount text,password_status text)");

		// 帮小帮
		database.execSQL("create table if not exists tasklist(bang_id long primary key , msg_id String, msg_title String, msg_content String, msg_time integer, msg_from_id long, msg_to_id long, type integer, msg_operation_type integer, msg_read integer, bang_status integer, bang_title String, bang_operation_time long, bang_create_user_id long, bang_apply_user_id long, bang_is_del integer )");

        // Seeding runs after chatlist exists and inside the transaction SQLiteOpenHelper wraps
        // around onCreate, so a failure here leaves no half-built database.
        seedDefaultChatList(database);

		database.execSQL("create table if not exists notify_message_table(id INTEGER primary key , messageId String,push_messageId String,accountId String, nick String, avatar String, type String, notifyType String, targetType String, actionType String, rewardId String,rewardTitle String,rewardStatus String,operatedAccount String,articleId String,articleTitle String,title String,content String,activityType Integer,commentContent String,messageType String,message String,createTime String,endAt Long,adminName String,adminContent String,userName String,userContent String,contentType String,isRead Integer,count String)");

		database.execSQL("create table if not exists chat_man_table (accountID TEXT PRIMARY KEY  , avatar Text , nick Text )");
	}

	/**
	 * 初始化会话列表
     */
	public void seedDefaultChatList(SQLiteDatabase database){
		//评论界面
        ConversationSession session = new ConversationSession();
        session.setDst_user_id(String.valueOf(701));
        session.setType(701);
        // Titles and content come from string resources through the application context, so they
        // follow the device language at the moment the table is created and are not refreshed
        // later.
        session.setTitle(JHDApp.getAppContext().getResources().getString(
                R.string.comment));
        session.setContent(JHDApp.getAppContext().getString(R.string.comment_not));
        session.setTime(0L);

        ConversationSession ceremonial = new ConversationSession();
        ceremonial.setDst_user_id("10000");
        ceremonial.setTitle(JHDApp.getAppContext().getResources().getString(R.string.bang_xiao_bang));
        ceremonial.setType(1);
        ceremonial.setContent(JHDApp.getAppContext().getString(R.string.bang_xiao_bang_not));
        ceremonial.setTime(0L);

        // The bang_xiao_bang row goes in first, then the comment row. Insert results are not
        // checked, and chatlist has no primary key, so a second run would add duplicate rows.
        database.insert("chatlist", null,
                ChatListDB.parseContenValues(ceremonial));

        database.insert("chatlist", null,
                ChatListDB.parseContenValues(session));
    }

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogUtils.logDebug("android__log Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// The later branches test newVersion, which is databaseVersion (6) on every upgrade, so
		// the second and third blocks run whatever oldVersion is; each step must tolerate a schema
		// that already has it, hence create if not exists.
		if (oldVersion<2){
			// 会话表
			ChatListDB chatListDB = new ChatListDB();
			// This is the only step gated on oldVersion, so it runs only for files created before
			// version 2.
			chatListDB.tableUpgrade(database);
		}
		if (newVersion>2) {
			// 账户信息表
			AccountInfo_Table accountInfo_table = new AccountInfo_Table();
			accountInfo_table.tableUpgrade(database);

			// 帮小帮
			database.execSQL("create table if not exists tasklist(bang_id long primary key , msg_id String, msg_title String, msg_content String, msg_time integer, msg_from_id long, msg_to_id long, type integer, msg_operation_type integer, msg_read integer, bang_status integer, bang_title String, bang_operation_time long, bang_create_user_id long, bang_apply_user_id long, bang_is_del integer )");
		}
		if (newVersion>=5){
			// User 表
			User_Table user_table = new User_Table();
			user_table.tableUpgrade(database);

			// 消息表
			database.execSQL("create table if not exists notify_message_table(id INTEGER primary key , messageId String,push_messageId String,accountId String, nick String, avatar String, type String, notifyType String, targetType String, actionType String, rewardId String,rewardTitle String,rewardStatus String,operatedAccount String,articleId String,articleTitle String,title String,content String,activityType Integer,commentContent String,messageType String,message String,createTime String,endAt Long,adminName String,adminContent String,userName String,userContent String,contentType String,isRead Integer,count String)");

			database.execSQL("create table if not exists chat_man_table (accountID TEXT PRIMARY KEY  , avatar Text , nick Text )");
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		super.onDowngrade(database, oldVersion, newVersion);
		onCreate(database);
	}

	/**
	 * 得到用户的id，以作为文件名
	 */
	private static String getCurrentAccountId(Context context) {
        // An empty or null user id becomes an empty string, so a database opened before login
        // lives in the shared _jhduo.db file.
        String curUserId = LoginManager.getInstance().getUserId();
		return TextUtils.isEmpty(curUserId) ? "" : String.valueOf(curUserId);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
        // Threads without a Looper get null from myLooper(), which never equals the main looper,
        // so plain worker threads pass and only the main thread gets the exception.
        if (Looper.getMainLooper() == Looper.myLooper()) {//在UI线程中运行时抛出异常
            throw new IllegalStateException("It must run in backgroud thread.");
        }
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
        if (Looper.getMainLooper() == Looper.myLooper()) {//在UI线程中运行时抛出异常
            throw new IllegalStateException("It must run in backgroud thread.");
        }
		return super.getReadableDatabase();
	}

	/**
	 * 获取数据库的实例。
	 * 
	 */
	public static DatabaseHelper getInstance(Context context) {
		// The null check and creation run under dbLock, so concurrent callers receive the same
		// instance and never see one that destroyInstance is tearing down. The context argument
		// matters only on first creation; later calls ignore it.
		synchronized (dbLock) {
			if (databaseHelper == null) {
				databaseHelper = new DatabaseHelper(context);
			}
			return databaseHelper;
		}
	}

	/**
	 * 关闭 Cursor
	 */
	public static void closeCursor(SQLiteDatabase db, Cursor cusor) {
		// Null-safe and idempotent: a null or already closed cursor is left alone.
		if (null != cusor && !cusor.isClosed()) {
			cusor.close();
		}
	}
	
	/**
	 * 销毁数据库实例，调用clear数据库时调用。
	 * 
	 */
	public static void destroyInstance() {
		synchronized (dbLock) {
			if (databaseHelper != null) {
				// The helper is closed before the reference is cleared, which releases the open
				// file. The next getInstance then builds a new helper named after the account
				// current at that time.
				databaseHelper.close();
				LogUtils.logError("current db destoryDBHelper........");
				databaseHelper = null;
				
			}
		}
	}

	@Override
	public synchronized void close() {
		super.close();
		LogUtils.logError("current db close()........");
	}

    /**
     * 检查表中是否存在某字段
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cusor = null;
        boolean isExists = false;
        try {
            // LIMIT 0 returns no rows but still exposes the table's column names, which
            // getColumnIndex searches. The table name is concatenated unquoted, so it must be a
            // plain identifier.
            cusor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (null != cusor && cusor.getColumnIndex(columnName) != -1) {
                isExists = true;
            }
        } catch (Exception ex) {
            // A missing table makes rawQuery throw; the error is printed and false is returned,
            // e.g. columnExists(db, "nope", "id") gives false.
            ex.printStackTrace();
        } finally {
            if (null != cusor && !cusor.isClosed()) {
                cusor.close();
            }
        }
        return isExists;
    }
}

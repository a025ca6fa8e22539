/*
 * Keeps one shared SQLite database holding a key/value config table, a business table with the
 * same layout, a user table and a message table. getInstance builds the single instance and calls
 * open, which makes the nested helper create the tables on first use and rebuild them on a version
 * change. Config values are written by key, inserting or updating, and read back as strings.
 * Messages are inserted from MessageVO objects and read back either as a list or by notification
 * id. Every read and write goes through the handle set by open, so open must succeed before any of
 * them.
 */
package com.cyleno.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleno.model.MessageVO;

import java.util.ArrayList;
import java.util.Locale;

public class DBUtils {

	public static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "YueMa_DB";// 数据库名称

	public static final String CONFIG_TABLE = "cfg_table";// 配置表

	public static final String USER_TABLE = "user_info_table"; // 用户信息

	public static final String BUSINESS_INFO = "business_info";// 商户信息表

	public static final String MESSAGE_TABLE = "message_table"; // 消息表

	public static final String MESSAGE_TITLE = "message_title";// 消息标题

	public static final String MESSAGE_CONTENT = "message_content"; // 消息内容

	public static final String MESSAGE_EXTRA_NOTIFICATION_ID = "message_extra_notification_id"; // 消息ID

	public static final String MESSAGE_EXTRAS = "message_extras"; // 消息扩展字段

	public static final String MESSAGE_TIME = "message_time"; // 消息时间

	/**
	 * Created lazily by getInstance and reused for the rest of the process.
	 */
	private static DBUtils instance = null;

	/**
	 * Writable handle set by open; stays null if opening failed.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;

	private SQLiteOpenHelper mSqlOpenHelper;

	private Context mContext;// 上下文

	public static final String CONFIG_KEY = "cfg_key"; // 配置key

	public static final String CONFIG_VALUE = "cfg_value"; // 配置value

	public static final String USER_NAME = "username";// 用户名

	public static final String PASSWORD = "password"; // 密码

	public static final String IS_CARACCOUNT = "isCarAccount"; // 是否是车账号

	public static final String IS_PASSWORD = "isPassword";// 是否记住了密码

	public static final String LASLON = "lasLon"; // 上次的经度
	public static final String LASTLAT = "lastLat";

	public static final String LOGIN_SYSTEM = "loginSystem";

	/** 登录设备信息 */
	public static final String DEVICE = "device";
	/** 手机ID */
	public static final String PHONE_ID = "phoneid";
	/** 手机信息 */
	public static final String PHONE_INFO = "phoneinfo";
	public static final String IS_SHOW = "isshow";

	/** 手机缓存登录请求的返回的数据 */
	public static final String USER_RESP_INFO = "user_resp_info";

	/*** 获取DBUtils实例 */
	public static synchronized DBUtils getInstance(Context context) {
		// The method is synchronized, so concurrent first calls build only one instance; the
		// context from the first call is the one kept.
		if (instance == null) {
			instance = new DBUtils(context);
			instance.open();
		}
		return instance;
	}

	/**
	 * Does not open the database; callers using this directly must call open themselves.
	 */
	public DBUtils(Context context) {
		super();
		mContext = context;
	}

	/**
	 * getWritableDatabase is what creates or opens the file and runs onCreate or onUpgrade as
	 * needed. Any error is printed and swallowed, leaving the handle null.
	 */
	public void open() {
		try {
			mSqlOpenHelper = new DataBaseHelper(mContext, DATABASE_NAME, null,
					DATABASE_VERSION);
			mSQLiteDatabase = mSqlOpenHelper.getWritableDatabase();
			// Sets the locale used for localized text collation.
			mSQLiteDatabase.setLocale(Locale.CHINESE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " // 自增ID
					+ CONFIG_KEY + " text, " // 配置key
					+ CONFIG_VALUE + " text)";// 配置value
			db.execSQL(sql);

			// 商户
			sql = "CREATE TABLE IF NOT EXISTS "
					+ BUSINESS_INFO
					+ " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " // 自增ID
					+ CONFIG_KEY + " text, " // 配置key
					+ CONFIG_VALUE + " text)";// 配置value
			db.execSQL(sql);

			// 用户
			sql = "CREATE TABLE IF NOT EXISTS"
					+ " "
					+ USER_TABLE
					+ " "
					+ "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " // 自增ID
					+ USER_NAME + " text, " // 用户名
					+ PASSWORD + " text, " // 密码
					+ IS_CARACCOUNT + " INTEGER, "// 是否是车账号
					+ IS_PASSWORD + " INTEGER, "// 是否记住密码
					+ LASLON + " text, " // 上次的经度
					+ LASTLAT + " text, "// 上次的纬度
					+ LOGIN_SYSTEM + " text, " // 上次登录的系统
					+ DEVICE + " text, " // 登录设备信息
					+ PHONE_ID + " text, " // 手机ID
					+ PHONE_INFO + " text, " // 手机信息
					+ IS_SHOW + " INTEGER" +
					")";
			db.execSQL(sql);

			
			// 消息
			sql = "CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " // 自增ID
					+ MESSAGE_TITLE + " text, " // 消息标题
					+ MESSAGE_CONTENT + " text, " // 消息内容
					+ MESSAGE_EXTRA_NOTIFICATION_ID + " INTEGER, " + // 消息id
					MESSAGE_EXTRAS + " text, "// 消息扩展参数
					+ MESSAGE_TIME + " text)";// 消息时间
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// dropAll removes the user, business and message tables but not the config table,
				// so config rows survive a version change while everything else is emptied.
				dropAll(db);
				onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getInstance keeps returning this same instance afterwards, so open must be called again
	 * before further use.
	 */
	public void close() {
		if (mSqlOpenHelper != null) {
			mSqlOpenHelper.close();
		}
	}// end close

	// 查询操作
	public String queryCfgValueByKey(String key) {
		// Returns an empty string, not null, when no row matches; if several rows share the key,
		// the first row of the distinct result is used.
		String ret = "";
		String sql = CONFIG_KEY + "=?";
		Cursor c = mSQLiteDatabase.query(true, CONFIG_TABLE,
				new String[] { CONFIG_VALUE }, sql,
				new String[] { String.valueOf(key) }, null, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			ret = c.getString(c.getColumnIndex(CONFIG_VALUE));
		}
		c.close();
		return ret;
	}

	/** 插入一个cfg */
	public void insertCfg(String key, String value) {
		// A key with no row is inserted; a stored key is updated, even when its value is empty.
		if (DatabaseUtils.queryNumEntries(mSQLiteDatabase, CONFIG_TABLE, CONFIG_KEY + "=?",
				new String[] { key }) == 0) {
			ContentValues cv = new ContentValues();
			cv.put(CONFIG_KEY, key);
			cv.put(CONFIG_VALUE, value);
			mSQLiteDatabase.insert(CONFIG_TABLE, null, cv);
		} else {
			updateCfg(key, value);
		}
	}

	public void updateCfg(String key, String value) {
		// Rewrites every row whose key matches; when none match, nothing changes.
		ContentValues cv = new ContentValues();
		cv.put(CONFIG_KEY, key);
		cv.put(CONFIG_VALUE, value);
		mSQLiteDatabase.update(CONFIG_TABLE, cv, CONFIG_KEY + "=?",
				new String[] { String.valueOf(key) });
	}

	// 删除表
	private void dropAll(SQLiteDatabase db) {
		// The config table is deliberately left out, so its data outlives an upgrade.
		db.execSQL("drop table if exists " + USER_TABLE);
		db.execSQL("drop table if exists " + BUSINESS_INFO);
		db.execSQL("drop table if exists " + MESSAGE_TABLE);
	}
	
	/** 保存消息 */
	public void saveMessage(MessageVO msg) {
		// Always inserts a fresh row, so saving the same notification id twice stores two rows.
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE_CONTENT, msg.getContent());
		cv.put(MESSAGE_TIME, msg.getTime());
		cv.put(MESSAGE_TITLE, msg.getTitle());
		cv.put(MESSAGE_EXTRAS, msg.getExtras());
		cv.put(MESSAGE_EXTRA_NOTIFICATION_ID, msg.getId());
		mSQLiteDatabase.insert(MESSAGE_TABLE, null, cv);
	}

	/** 获取所有消息信息 */
	public ArrayList<MessageVO> getMessages() {
		ArrayList<MessageVO> ret = new ArrayList<MessageVO>();
		// The distinct flag collapses rows identical in all five columns, and no order is
		// requested. For example, two saves of the same message come back as one entry.
		Cursor c = mSQLiteDatabase.query(true, MESSAGE_TABLE, new String[] {
				MESSAGE_CONTENT, MESSAGE_EXTRA_NOTIFICATION_ID, MESSAGE_TIME,
				MESSAGE_EXTRAS, MESSAGE_TITLE }, null, null, null, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Walks every row from first to past-last, building one MessageVO per row.
			while (!c.isAfterLast()) {
				MessageVO vo = new MessageVO();
				vo.setContent(c.getString(c.getColumnIndex(MESSAGE_CONTENT)));
				vo.setTime(c.getString(c.getColumnIndex(MESSAGE_TIME)));
				vo.setTitle(c.getString(c.getColumnIndex(MESSAGE_TITLE)));
				vo.setExtras(c.getString(c.getColumnIndex(MESSAGE_EXTRAS)));
				vo.setId(c.getInt(c
						.getColumnIndex(MESSAGE_EXTRA_NOTIFICATION_ID)));
				ret.add(vo);
				c.moveToNext();
			}
			c.close();
			return ret;
		} else {
			// An empty table yields an empty list, never null.
			c.close();
			return ret;
		}
	}
	
	/** 通过message_extra_notification_id 获取消息 */
	public MessageVO getMessageById(int id) {
		MessageVO msg = null;
		// The int id is concatenated into the selection; as an int it cannot carry quotes or SQL.
		// Only the first matching row is read.
		Cursor c = mSQLiteDatabase.query(true, MESSAGE_TABLE, new String[] {
				MESSAGE_CONTENT, MESSAGE_EXTRA_NOTIFICATION_ID, MESSAGE_TIME,
				MESSAGE_EXTRAS, MESSAGE_TITLE }, MESSAGE_EXTRA_NOTIFICATION_ID
				+ " = " + id, null, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			msg = new MessageVO();
			msg.setContent(c.getString(c.getColumnIndex(MESSAGE_CONTENT)));
			msg.setExtras(c.getString(c.getColumnIndex(MESSAGE_EXTRAS)));
			msg.setId(c.getInt(c.getColumnIndex(MESSAGE_EXTRA_NOTIFICATION_ID)));
			msg.setTime(c.getString(c.getColumnIndex(MESSAGE_TIME)));
			msg.setTitle(c.getString(c.getColumnIndex(MESSAGE_TITLE)));
		}
		c.close();
		// Null when no row has this notification id.
		return msg;
	}
}

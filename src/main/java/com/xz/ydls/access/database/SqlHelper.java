/*
 * Opens the app's SQLite database as a process-wide singleton and creates the ring message table
 * on first open.
 */
package com.xz.ydls.access.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xz.base.util.StringUtil;

public class SqlHelper extends SQLiteOpenHelper {

	public static final String TABLE_RING_MESSAGE = "ring_Message";

	public static final String DB_NAME = "test.db";
	public static final int VERSION = 1;

	private static volatile SqlHelper instance = null;
	private static final Object lockObj = new Object();

	/**
	 * Double-checked locking on the volatile field creates exactly one helper. The context from
	 * the first call is kept, and later ones are ignored.
	 */
	public static SqlHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (lockObj) {
				if (instance == null) {
					instance = new SqlHelper(context);
				}
			}
		}
		return instance;
	}

	private SqlHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		// The column order here fixes the cursor indexes RingClipDao reads, so adding or moving a
		// column shifts them.
		final String[] ring_MessageSqlArray = {"create table if not exists ",TABLE_RING_MESSAGE," ( id integer primary key autoincrement, ","user_id text, ","name text, ","url text, ","author text, ","description text,","create_time text)"};
		final String ring_MessageSql = StringUtil.convertToString(ring_MessageSqlArray);
		sqLiteDatabase.execSQL(ring_MessageSql);
	}

	/**
	 * Runs only when VERSION exceeds the stored version, and its body is empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}
}

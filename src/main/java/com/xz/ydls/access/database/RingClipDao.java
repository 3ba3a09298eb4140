/*
 * Stores ring items in the local SQLite table that SqlHelper creates, using one writable database
 * handle opened in the constructor. Rows are inserted one at a time, read back newest first, and
 * deleted by URL or all at once; close releases the handle.
 */
package com.xz.ydls.access.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.xz.ydls.domain.entity.RingItem;

import java.util.ArrayList;
import java.util.List;

public class RingClipDao {

	private String TAG = "RingClipDao";

	protected Context mContext;

	/**
	 * This handle is obtained once from the shared SqlHelper, and every method uses it, so none
	 * may run after close.
	 */
	private SQLiteDatabase db;

	/**
	 * 构造函数
	 */
	public RingClipDao(Context context) {
		mContext = context;
		SqlHelper sqlHelper = SqlHelper.getInstance(context);
		db = sqlHelper.getWritableDatabase();
	}

	public void ringItemInsert(RingItem ringMessage) {

		if(ringMessage != null) {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// The item's id goes into the user_id column, and ringItemQuery reads it back as
			// column 1.
			values.put("user_id", ringMessage.getId());
			values.put("name", ringMessage.getName());
			values.put("url", ringMessage.getPlay_url());
			values.put("author", ringMessage.getAuthor());
			values.put("description", ringMessage.getDescription());
			values.put("create_time", ringMessage.getCreate_time());
			// insert returns -1 on failure instead of throwing, so the transaction is still marked
			// successful.
			long roowId = db.insert(SqlHelper.TABLE_RING_MESSAGE, null, values);
			Log.i("MyTest", "rowId:" + roowId);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public List<RingItem> ringItemQuery() {

		// The highest autoincrement id comes first, so the latest insert is returned first.
		String sql = "select * from " +SqlHelper.TABLE_RING_MESSAGE + " order by id desc";
		Cursor cursor = db.rawQuery(sql, null);

		List<RingItem> ringMessageList = new ArrayList<RingItem>();
		while (cursor.moveToNext()) {
			RingItem ringMessage = new RingItem();
			// Column indexes follow the create-table order in SqlHelper: id, user_id, name, url,
			// author, description, create_time.
			ringMessage.setIndex("" + cursor.getInt(0));
			ringMessage.setId(cursor.getString(1));
			ringMessage.setName(cursor.getString(2));
			ringMessage.setPlay_url(cursor.getString(3));
			ringMessage.setAuthor(cursor.getString(4));
			ringMessage.setDescription(cursor.getString(5));
			ringMessage.setCreate_time(cursor.getString(6));

			ringMessageList.add(ringMessage);
		}
		cursor.close();
		return ringMessageList;
	}

	public void ringItemDelete(String url) {
		// Removes every row with that URL, including duplicates.
		String sql = "delete from " + SqlHelper.TABLE_RING_MESSAGE + " where url = ? ";
		db.execSQL(sql,new String[]{url});
	}

	public void clear() {
		String sql = "delete from " + SqlHelper.TABLE_RING_MESSAGE;
		db.execSQL(sql);
	}

	public void close() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}
}

/*
 * Stores HTTP responses as key/value rows, each with an insertion timestamp, in the cache table of
 * httpcache.db through DBHelper. Every method opens the writable database into the shared db field
 * and closes it before returning, except queryTheCursor. queryTheCursor leaves the database open
 * for the returned Cursor, so the caller must close the cursor and then call closeDB.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyDBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public MyDBManager(Context context) {
		helper = new DBHelper(context, "httpcache.db", 1);
	}

	public void addHttpCache(String key, String value) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The null first value lets SQLite assign the row id, and the millisecond timestamp is
			// what deleteExpiresHttpCache compares. Adding a key that already exists inserts
			// another row instead of replacing the old one.
			db.execSQL("INSERT INTO cache VALUES(null, ?, ?, ?)", 
					new Object[] { System.currentTimeMillis(), key, value });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			closeDB();
		}
	}

	public String queryHttpCache(String key) {
		db = helper.getWritableDatabase();
		// The query has no ORDER BY, so when a key has several rows it does not define which value
		// is returned. It returns null when no row matches.
		Cursor c = db.rawQuery("SELECT * FROM cache where key=?", new String[] { String.valueOf(key) });
		String value = null;
		if (c.moveToNext()) {
			 value = c.getString(c.getColumnIndex("value"));
		}
		c.close();
		closeDB();
		return value;
	}
	
	/**
	 * 删除过期的缓存
	 */
	public void deleteExpiresHttpCache() {
		db = helper.getWritableDatabase();
		// 24*60*60*1000 = 86,400,000 ms, so rows inserted more than one day ago are deleted.
		long t = System.currentTimeMillis()-24*60*60*1000;
		db.delete("cache", "timestamp<"+t, null);
		closeDB();
	}

	/**
	 * 清空缓存
	 */
	public void clearHttpCache() {
		db = helper.getWritableDatabase();
		db.delete("cache", "1=1", null);
		closeDB();
	}
	/**
	 * 删除缓存
	 */
	public void removeHttpCache(String key) {
		db = helper.getWritableDatabase();
		// LIKE with wildcards on both sides deletes every key that contains the text; "shop" also
		// matches "myshop/list".
		db.delete("cache", "key like ?", new String[] { "%"+key+"%" });
		closeDB();
	}

	//查询数据库
	public Cursor queryTheCursor() {
		// 生成一个包含所有信息的Cursor
		db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM location", null);
		return c;
	}
	
	public void closeDB() {
		db.close();
	}
}

/*
 * Creates the cache table the first time the database opens, and rebuilds it empty whenever the
 * version given to the constructor rises. The null factory gives default cursors.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The HTTP cache database of MyDBManager: one table, cache(id, timestamp, key, value), in the
 * column order its INSERT uses.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow, so the id order follows insertion order.
		db.execSQL("CREATE TABLE IF NOT EXISTS cache (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, key TEXT, value TEXT)");
	}

	/** Only cached answers are kept here, so a new version starts with an empty cache. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cache");
		onCreate(db);
	}
}

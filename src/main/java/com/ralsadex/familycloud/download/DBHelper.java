package com.ralsadex.familycloud.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 说明：下载断点数据库。Keeps one resume record per download URL (url, start, end, complete) in its
 * own database, download.db. It is not common.DBHelper, which holds the share settings in coll.db.
 * The download service's helper is used from its worker thread and from the UI thread, so every
 * access is synchronized; after Close() reads give an empty record and writes do nothing.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "download.DBHelper";
	private static final String DB_NAME = "download.db"; //数据库名称
	private static final String TBL_NAME = "download_info"; //表名

	private static final String CREATE_TBL =
		" create table " + TBL_NAME +
		"(url text primary key," +
		"start_pos integer," +
		"end_pos integer," +
		"compelete_size integer) ";

	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			// isOpen() then reports false and the callers skip the record checks
			Log.v(TAG, "open failed: " + e.getMessage());
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * True when a record is stored for exactly this URL.
	 */
	public synchronized boolean isHasInfo(String url) {
		if (!isOpen() || url == null)
			return false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from " + TBL_NAME + " where url=?", new String[] { url });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * The stored record of this URL. Without one (unknown URL, deleted, or closed database) an
	 * empty LoadInfo comes back: null URL and all positions 0.
	 */
	public synchronized LoadInfo Query(String url) {
		LoadInfo info = new LoadInfo();
		if (!isOpen() || url == null)
			return info;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select url, start_pos, end_pos, compelete_size from " + TBL_NAME + " where url=?",
					new String[] { url });
			if (cursor.moveToFirst()) {
				info.SetUrl(cursor.getString(0));
				info.SetStartPos(cursor.getInt(1));
				info.SetEndPos(cursor.getInt(2));
				info.SetCompeleteSize(cursor.getInt(3));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return info;
	}

	/**
	 * Stores the record under its URL, replacing an older record of the same URL.
	 */
	public synchronized void Insert(LoadInfo info) {
		if (!isOpen() || info == null || info.GetUrl() == null)
			return;
		db.execSQL("insert or replace into " + TBL_NAME + "(url, start_pos, end_pos, compelete_size) values(?,?,?,?)",
				new Object[] { info.GetUrl(), info.GetStartPos(), info.GetEndPos(), info.GetCompeleteSize() });
	}

	/**
	 * Records the progress of a running download; the end position stays as inserted.
	 */
	public synchronized void Update(int startPos, int completeSize, String url) {
		if (!isOpen() || url == null)
			return;
		db.execSQL("update " + TBL_NAME + " set start_pos=?, compelete_size=? where url=?",
				new Object[] { startPos, completeSize, url });
	}

	public synchronized void Delete(String url) {
		if (!isOpen() || url == null)
			return;
		db.execSQL("delete from " + TBL_NAME + " where url=?", new Object[] { url });
	}

	public synchronized void Close() {
		if (db != null && db.isOpen())
			db.close();
		close();
	}
}

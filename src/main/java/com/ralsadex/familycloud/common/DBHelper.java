/*
 * Keeps a SQLite file, coll.db, with two tables: CollTbl holds shared paths and CollTb2 holds
 * shared types. Each public method opens the database with getWritableDatabase, does its work, and
 * closes the cursor and database before returning, so no connection is kept between calls. Lookups
 * and deletes read the whole table through a cursor and compare strings in Java instead of using
 * an SQL WHERE clause. A delete removes only the first matching row, found by its _id.
 */
package com.ralsadex.familycloud.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：数据助手，将数据库的操作进行了封装
 */
public class DBHelper extends SQLiteOpenHelper {  
	private static final String DB_NAME = "coll.db"; //数据库名称  
	private static final String TBL_NAME = "CollTbl"; //表名  
	/**
	 * Columns of CollTb2 by index: 0 is _id and 1 is sharedType. querySharedType, findSharedType
	 * and delSharedType read index 1.
	 */
	private static final String TBL_NAME1 = "CollTb2";
	/**
	 * Used to build the delete condition "_id=<n>" from the integer row id read at cursor index 0.
	 */
	private final String KEY_ROWID = "_id";  
/**
 * 创建表
 */
	private static final String CREATE_TBL1 =  
		" create table  CollTb2"+
		"(_id integer primary key autoincrement," +    
		"sharedType text) ";  
	
	/**
	 * Columns of CollTbl by index: 0 is _id, 1 is id and 2 is sharedPath. The path methods read
	 * index 2.
	 */
	private static final String CREATE_TBL =  
		" create table  CollTbl"+
		"(_id integer primary key autoincrement," +    
		"id text," +
		"sharedPath text) ";  
	         
	/**
	 * Set only in onCreate. All other methods use their own local database handle.
	 */
	private SQLiteDatabase db;
	
	public DBHelper(Context context) {  
		// Schema version 2. SQLiteOpenHelper calls onCreate only when the database file does not
		// exist yet.
		super(context, DB_NAME, null, 2);  
	}  
	
	@Override  
	/**  
	 * 由创建者自动调用  
	 */  
	public void onCreate(SQLiteDatabase db) {  
		this.db = db;  
		db.execSQL(CREATE_TBL1);  
		db.execSQL(CREATE_TBL);  
		Log.v(MyConstant.TAG, "create SQL");  
	}  
	@Override  
	/**  
	 * 由创建者自动调用  
	 */  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	}  
	
	/**  
	 * 完成具体的插入功能  
	 * @param values：插入的具体内容值  
	 */  
	public void insert(ContentValues values) {  
		SQLiteDatabase db = getWritableDatabase();  
		// The values must use CollTbl column names such as "sharedPath". The row id returned by
		// insert is discarded.
		db.insert(TBL_NAME, null, values);   
		if(db != null) {
			db.close();
			db = null;
		}
	}
	public void insertSharedType(ContentValues values) {  
		SQLiteDatabase db = getWritableDatabase();  
		db.insert(TBL_NAME1, null, values); 
		if(db != null) {
			db.close();
			db = null;
		}
	} 		
	
	/**  
	 *完成具体的查询功能   
	 *orderBy: 排序
     *返回共享路径列表 
	 */  
	public List<String> query(String orderBy) {  
		List<String> sharedPathList = new ArrayList<String>();
		// The inner loop visits indices 1 and 2 and keeps only index 2, so each row adds its
		// sharedPath, which may be null. Rows come in orderBy order, and null leaves the order to
		// SQLite.
		int fieldSize = 3;
		
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME, null, null, null, null, null, orderBy);  
		boolean hasNext = false;  
		int i = 0;
		if (cursor.moveToFirst()) {  
			//将数据保存在列表中，并返回列表
		    hasNext = true;  
			while (hasNext) {  
				for (i = 1; i < fieldSize; ++i)   {
					if(i == 2)
					{
						String str = cursor.getString(i);
						sharedPathList.add(str);
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return sharedPathList;
	}
	public List<String> querySharedType(String orderBy) {  
		List<String> sharedtypeList = new ArrayList<String>();
		// With fieldSize 2 the inner loop visits only index 1, so each row adds its sharedType.
		int fieldSize = 2;
		
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME1, null, null, null, null, null, orderBy);  
		boolean hasNext = false;  
		int i = 0;
		if (cursor.moveToFirst()) {  
		    hasNext = true;  
			while (hasNext) {  
				for (i = 1; i < fieldSize; ++i)   {
					if(i == 1)
					{
						String str = cursor.getString(i);
						sharedtypeList.add(str);
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return sharedtypeList;
	}  
	// 查找
	public boolean findSharedPath(String sharedPath){
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME, null, null, null, null, null, null); 
		boolean hasNext = false;  
		if (cursor.moveToFirst()) { 
		    hasNext = true;  
			while (hasNext) {  
				String str = cursor.getString(2);
				// A null argument never matches, so the result stays false.
				if(str!=null && sharedPath!=null){
					if(sharedPath.equals(str)){
						result = true;
						break;
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return result;
	}
	// 查找
	public boolean findSharedType(String sharedType){
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME1, null, null, null, null, null, null); 
		boolean hasNext = false;  
		if (cursor.moveToFirst()) { 
		    hasNext = true;  
			while (hasNext) {  
				String str = cursor.getString(1);
				if(str!=null && sharedType!=null){
					if(sharedType.equals(str)){
						result = true;
						break;
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return result;
	}
	// 删除
	public boolean delSharedType(String sharedType){
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME1, null, null,null,null,null,null);
		boolean hasNext = false;  
		if (cursor.moveToFirst()) { 
		    hasNext = true;  
			while (hasNext) {  
				String str = cursor.getString(1);
				int index = cursor.getInt(0);
				if(sharedType!=null && str != null){
					if(str.equals(sharedType)){
						// Deletes only the first row whose type matches and then stops scanning.
						// It returns true only if delete reported at least one removed row.
						int r = db.delete(TBL_NAME1, KEY_ROWID + "=" + index, null);
						if(r > 0){
							result = true;
							break;
						}
						else{
							result = false;
							break;
						}
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return result;
	}
	
	
	public boolean delSharedPath(String sharedPath){
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();  
		Cursor cursor = db.query(TBL_NAME, null, null,null,null,null,null);
		boolean hasNext = false;  
		//查找匹配的路径
		if (cursor.moveToFirst()) { 
		    hasNext = true;  
			while (hasNext) {  
				String str = cursor.getString(2);
				int index = cursor.getInt(0);
				if(sharedPath!=null && str != null){
					if(str.equals(sharedPath)){
						// 删除该记录
						int r = db.delete(TBL_NAME, KEY_ROWID + "=" + index, null);
						if(r > 0){
							result = true;
							break;
						}
						else{
							result = false;
							break;
						}
					}
				}
				hasNext = cursor.moveToNext();  
			}
		}
		if(cursor!=null)
		{
			cursor.close();
			cursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		return result;
	}
}

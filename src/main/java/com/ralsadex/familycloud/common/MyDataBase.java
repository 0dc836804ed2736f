/*
 * Wraps DBHelper as the app's store of shared paths and shared types. The set methods ignore null
 * strings and insert only after a lookup finds no equal entry, so each string is normally stored
 * once. The get methods return an empty list if the helper is absent.
 */
package com.ralsadex.familycloud.common;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：数据库处理，包括共享路径和共享类型的数据库管理
 */
public class MyDataBase {
	private Context ct = null;
	private DBHelper helpter = null;
	
	public MyDataBase(Context ct){
		this.ct = ct;
		// One helper serves all calls, and each DBHelper method opens and closes the database
		// itself.
		helpter = new DBHelper(this.ct);
		
	}
	
	public List<String> getSharedPathFromDatabase(){
		List<String> list = new ArrayList<String>();
		if (helpter != null) {
			// A null orderBy leaves the row order to SQLite.
			list = helpter.query(null);
		}
		return list;
	}
	public void setSharedTypeToDatabase(String str){
		if(helpter != null){
			if(str != null){
				// Check before insert: for example, calling this twice with "video" stores a
				// single row.
				boolean isFind = querySharedTypeFromDatabase(str);
				if(!isFind){
					ContentValues cv = new ContentValues();  
					cv.put("sharedType", str);
					helpter.insertSharedType(cv);
				}
			}
		}
	}
	public boolean querySharedTypeFromDatabase(String str){
		boolean result = false;
		if (helpter != null) {
			result = helpter.findSharedType(str);
		}
		return result;
	}
	public List<String> getSharedTypeFromDatabase(){
		List<String> list = new ArrayList<String>();
		
		if (helpter != null) {
			list = helpter.querySharedType(null);
		}
		return list;
	}
	
	public void delSharedTypeFromDatabase(String str){
		if (helpter != null) {
			if(str != null){
				helpter.delSharedType(str);
			}
		}
	}
	
	public void setSharedPathToDatabase(String str){
		if(helpter != null){
			if(str != null){
				// Same deduplication as for shared types, applied to CollTbl.
				boolean isFind = helpter.findSharedPath(str);
				if(!isFind){
					ContentValues cv = new ContentValues();  
					cv.put("sharedPath", str);
					helpter.insert(cv);
				}
			}
		}
	}
	
	public void delSharedPathFromDatabase(String str){
		if (helpter != null) {
			if(str != null){
				helpter.delSharedPath(str);
			}
		}
	}

}

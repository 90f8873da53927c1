/*
 * Singleton access to the URL cache table. queryUrl fetches the newest row for a url and params
 * pair, and isOverdue uses that row to decide whether the cached response can still be reused.
 * updatNew and insert write rows back. Each method wraps its work in opendb and closedb on the
 * shared DBHelper, so the reference count stays balanced.
 */
package com.lanrefen.healson.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.db.cache.UrlCacheData;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

public class BaseDBServer {
	private DBHelper dbHelper;
	private static volatile BaseDBServer instance;

	private BaseDBServer(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static BaseDBServer getInstance(Context context) {
		if (instance == null) {
			// Locks MsgDBServer.class, the same monitor that UrlCacheServer and DictServer use for
			// their own lazy creation.
			synchronized (MsgDBServer.class) {
				if (instance == null) {
					instance = new BaseDBServer(context);
				}
			}
		}
		return instance;
	}
	
	
	public UrlCache queryUrl(String url,String params){
		UrlCache cache = null;
		SQLiteDatabase db = dbHelper.opendb();
		// Sorted newest first by _id, so when duplicate url and params rows exist, the most
		// recently inserted one wins.
		Cursor cursor = db.query(UrlCacheData.TABLE_NAME, null, UrlCacheData.URL+"=? AND "+UrlCacheData.PARAMS+"=?", new String[]{url,params}, null, null, UrlCacheData._ID+" DESC");
		if(cursor.moveToNext()){
			cache = DBBeanUtils.createBean(cursor, UrlCache.class);
		}
		cursor.close();
		dbHelper.closedb();
		return cache;
	}
	
	public boolean isOverdue(String url,String params){//true已过期   false没过期
		UrlCache cache = queryUrl(url, params);
		// Expired when no row exists or when the gap between now and the stored overdue time
		// exceeds cacheTime, e.g. overdue 1000, cacheTime 500, now 1600 gives 600 > 500. Because
		// of Math.abs, an overdue far in the future also counts as expired.
		if(cache == null || Math.abs(cache.getOverdue()-System.currentTimeMillis())>cache.getCacheTime())
			return true;
		return false;
	}
	
	public void updatNew(UrlCache cache) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		values.put(UrlCacheData.OVERDUE, cache.getOverdue());
		values.put(UrlCacheData.JSON, cache.getJson());
		values.put(UrlCacheData.CACHE_TIME, cache.getCacheTime());
		// Only overdue, json and cacheTime change on the row matching the bean's _id; url and
		// params are left as they are.
		db.update(UrlCacheData.TABLE_NAME, values, UrlCacheData._ID+"=?", new String[]{cache.get_id()+""});
		dbHelper.closedb();
	}
	
	public void insert(UrlCache cache) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		DBBeanUtils.createValues(values, cache);
		// _id is dropped so that AUTOINCREMENT assigns a fresh key instead of using the bean's
		// value.
		values.remove(UrlCacheData._ID);
		db.insert(UrlCacheData.TABLE_NAME, null, values);
		dbHelper.closedb();
	}
}

/*
 * Second singleton over the URL cache table. It runs raw SQL reads mapped to UrlCache beans
 * through DBBeanUtils, inserts beans column for column, and can expire every cached row for a url
 * and params pair. Each public method opens the shared DBHelper connection first and closes it
 * last, so the private helpers always receive an already-open db.
 */
package com.lanrefen.healson.db.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlCacheServer {

	private DBHelper dbHelper;
	/**
	 * 任何一个类函数是否线程安全	 不仅要看自身是否加锁，还需要看调用它的类是否是加锁的，调用它的函数是否加锁，它所调用的函数是否加锁
	 */
	private static volatile UrlCacheServer instance;

	private UrlCacheServer(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static UrlCacheServer getInstance(Context context) {
		if (instance == null) {
			// Shares the MsgDBServer.class monitor with the other servers' getInstance methods.
			synchronized (MsgDBServer.class) {
				if (instance == null) {
					instance = new UrlCacheServer(context);
				}
			}
		}
		return instance;
	}

	public void insert(UrlCache cache) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		insertInside(cache, values, db);
		dbHelper.closedb();
	}

	private long insertInside(UrlCache cache, ContentValues values,
			SQLiteDatabase db) {
		// Cleared first so that a reused ContentValues carries no columns left over from a
		// previous bean.
		values.clear();
		DBBeanUtils.createValues(values, cache);
		// Unlike BaseDBServer.insert, nothing is removed from values, so whatever _id createValues
		// puts in goes into the insert. The call returns the new row id, or -1 when the insert
		// fails.
		return db.insert(UrlCacheData.TABLE_NAME, null, values);
	}

	/**
	 * sql and params go straight to rawQuery, so the number of params must match the ?
	 * placeholders. Returns an empty list when no row matches.
	 */
	public List<UrlCache> query(String sql, String[] params) {
		SQLiteDatabase db = dbHelper.opendb();
		List<UrlCache> cache = new ArrayList<UrlCache>();
		Cursor cursor = db.rawQuery(sql, params);
		while (cursor.moveToNext()) {
			cache.add(createUrlCacheInside(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return cache;
	}

	private UrlCache createUrlCacheInside(Cursor cursor) {
		return DBBeanUtils.createBean(cursor, UrlCache.class);
	}

	/**
	 * Expires every row for this url and params by setting overdue to 0. isOverdue then measures
	 * the distance as roughly the current epoch time, which exceeds any smaller cacheTime.
	 */
	public void overdue(String urlName, String params) {
		String sql = "select * from " + UrlCacheData.TABLE_NAME + " where "
				+ UrlCacheData.URL + "=? and " + UrlCacheData.PARAMS
				+ "=? order by " + UrlCacheData._ID + " desc";
		String[] selectionArgs = { urlName, params };

		SQLiteDatabase db = dbHelper.opendb();
		List<UrlCache> cache = new ArrayList<UrlCache>();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			cache.add(createUrlCacheInside(cursor));
		}
		cursor.close();
		// Rows are collected and the cursor closed before any update runs. The db stays open
		// through the loop because closedb comes only afterwards.
		for (UrlCache urlCache : cache) {
			ContentValues values = new ContentValues();
			values.put(UrlCacheData.OVERDUE, 0);
			db.update(UrlCacheData.TABLE_NAME, values, UrlCacheData._ID + "=?",
					new String[] { urlCache.get_id() + "" });
		}
		dbHelper.closedb();
	}
}

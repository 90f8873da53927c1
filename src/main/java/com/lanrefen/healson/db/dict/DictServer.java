/*
 * Singleton data access for the dictionary table. It offers batch insert of Dictionary beans,
 * lookups by codeTitle (optionally newest id first), translation of a single codeNo into its
 * codeName, and deletion of every row tied to one urlId. All reads go through query, which opens
 * the shared DBHelper connection, maps each row with DBBeanUtils.createBean and closes the
 * connection again.
 */
package com.lanrefen.healson.db.dict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class DictServer {

	private DBHelper dbHelper;
	private static volatile DictServer instance;

	private DictServer(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static DictServer getInstance(Context context) {
		if (instance == null) {
			synchronized (MsgDBServer.class) {
				if (instance == null) {
					instance = new DictServer(context);
				}
			}
		}
		return instance;
	}

	public void insert(List<Dictionary> dicts) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		// One ContentValues serves the whole batch, and no transaction wraps the loop, so each
		// insert commits on its own.
		for (Dictionary dict : dicts) {
			DBBeanUtils.createValues(values, dict);
			db.insert(DictData.TABLE_NAME, null, values);
		}
		dbHelper.closedb();
	}

	public List<Dictionary> queryByTitle(String codeTitle) {
		String sql = "select * from " + DictData.TABLE_NAME + " WHERE "
				+ DictData.CODE_TITLE + "=?";
		String[] params = { codeTitle };
		return query(sql, params);
	}

	public List<Dictionary> queryByTitleByDesc(String codeTitle) {
		String sql = "select * from " + DictData.TABLE_NAME + " WHERE "
				+ DictData.CODE_TITLE + "=? order by " + DictData.ID + " desc";
		String[] params = { codeTitle };
		return query(sql, params);
	}

	public String queryCodeName(String codeTitle, String codeNo) {
		// A null title or number returns null without opening the database.
		if (codeTitle == null || codeNo == null)
			return null;
		String sql = "select * from " + DictData.TABLE_NAME + " WHERE "
				+ DictData.CODE_TITLE + "=? and " + DictData.CODE_NO + "=?";
		String[] params = { codeTitle, codeNo };
		List<Dictionary> dicts = query(sql, params);
		if (dicts == null || dicts.isEmpty())
			return null;
		// With several matches, the first row SQLite returns is used, since the query has no ORDER
		// BY.
		return dicts.get(0).getCodeName();
	}

	public List<Dictionary> query(String sql, String[] params) {
		SQLiteDatabase db = dbHelper.opendb();
		List<Dictionary> codes = new ArrayList<Dictionary>();
		Cursor cursor = db.rawQuery(sql, params);
		while (cursor.moveToNext()) {
			codes.add(DBBeanUtils.createBean(cursor, Dictionary.class));
		}
		cursor.close();
		dbHelper.closedb();
		return codes;
	}

	public void deleteByUrl(int urlId) {
		// Only the WHERE clause is built here, with the integer urlId bound as a string; delete
		// adds the table name.
		String sql = DictData.URL_ID + "=?";
		String[] params = { urlId + "" };
		delete(sql, params);
	}

	public void delete(String sql, String[] params) {
		// The number of deleted rows returned by delete is discarded; closedb balances the opendb
		// on the same line.
		dbHelper.opendb().delete(DictData.TABLE_NAME, sql, params);
		dbHelper.closedb();
	}

}

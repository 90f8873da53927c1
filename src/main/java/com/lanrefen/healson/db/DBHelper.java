/*
 * Process-wide SQLite helper that creates the app's tables and hands out one shared database
 * handle. getInstance builds a single helper lazily, using double-checked locking on the volatile
 * field. opendb and closedb keep a reference count so that nested or concurrent callers share the
 * same SQLiteDatabase. That handle is opened on the first open and closed only when the count
 * falls back to zero, so each opendb must be matched by exactly one closedb.
 */
package com.lanrefen.healson.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrefen.healson.db.cache.UrlCacheData;
import com.lanrefen.healson.db.dict.DictData;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper{
	private SQLiteDatabase db;
	/**
	 * Number of callers currently holding db; it changes only inside the synchronized opendb and
	 * closedb.
	 */
	private AtomicInteger count = new AtomicInteger();
	public static final String DB_NAME = "htotnurse";
	public static final int DB_VERSION = 1;
	private volatile static DBHelper mDbHelper;
	
	/**
	 * The Context from the first call builds the helper, and later arguments are ignored.
	 */
	public static DBHelper getInstance(Context context){
		if (mDbHelper == null) {
			synchronized (DBHelper.class) {
				if (mDbHelper == null) {
					mDbHelper = new DBHelper(context);
				}
			}
		}
		return mDbHelper;
	}
	public synchronized SQLiteDatabase opendb(){
		// Only the step from 0 to 1 opens the database; later callers reuse the handle already
		// stored in db.
		if (count.incrementAndGet() == 1) {
			try {
				db = getWritableDatabase();
			} catch (Exception e) {
				// If getting a writable handle throws, this falls back to getReadableDatabase.
				db = getReadableDatabase();
			}
		}
		return db;
	}
	public synchronized void closedb(){
		// Closes only when the last holder releases it, so a handle returned by opendb stays
		// usable until every matching closedb has run.
		if (count.decrementAndGet() == 0) {
			db.close();
		}
	}
	
	
	protected DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs once, when the database file is first created, and builds five tables: two inline plus
	 * the ones whose statements come from UrlCacheData and DictData.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(""
				+ "create table T_Message("
				+ "id integer primary key, "
				+ "type integer default 1, "
				+ "title text, "
				+ "content text, "
				+ "fromUID integer not null, "
				+ "toUID integer not null, "
				+ "status integer default 0, "
				+ "readDate text, "
				+ "operateDate text, "
				+ "local integer default 0"
				+ ");");
		db.execSQL(UrlCacheData.CREATE_TABLE);
		db.execSQL(DictData.CREATE_TABLE);
		db.execSQL("CREATE TABLE T_usercache(id integer, cacheUrlId integer, username text, sex integer, brithday text, level text, height float, password text, nickname text, email text, phone text, status integer, createDate text, type integer, isDoctor integer)");
		db.execSQL("CREATE TABLE T_oldie_balse_info(id integer primary key, uid integer,seqNO text, name text, nickname text, sex integer, idType text, idNO text, birthday text, lunarBirthday text, literacy text, healthInsuranceNO text, maritalStatus text, spouseObiId integer, oldieType text, height double, country text, nativePlace text, residentAddr text, professional text, company text, phoneNum text, belief text, nation text, politicsStatus text, constituent text, medicare text, headPhotoURL text, orgId integer, operateUid integer, operateOrgId integer, operateDate text, familyAddress text, nlvId integer, careLevel text)");
	}

	/**
	 * Empty, so raising DB_VERSION leaves existing tables unchanged and schema edits in onCreate
	 * reach only newly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

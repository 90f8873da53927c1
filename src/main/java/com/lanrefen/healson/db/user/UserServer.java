/*
 * Singleton store for cached user rows in T_usercache, built on the shared DBHelper. Each public
 * method opens the database, runs its SQL, then calls closedb itself, so callers never hold a
 * connection. Beans are turned into ContentValues and back by DBBeanUtils, and queryInside lets a
 * method run several statements on one open connection. The type column marks the current user:
 * insertNowUser first resets every 1000 row to 0 and then writes the new row with 1000, which
 * queryNowUser reads back.
 */
package com.lanrefen.healson.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库管理<br>
 * 唯一实例<br>
 */
public class UserServer {
	
	/**
	 * Volatile so the double-checked null test in getInstance sees a fully built instance.
	 */
	private static volatile UserServer instance = null ;
	
	private DBHelper dbHelper  ;
	
	private UserServer(Context context){
		dbHelper=DBHelper.getInstance(context) ;
	}
	
	public static UserServer getInstance(Context context){
		if (instance==null) {
			// The lock is MsgDBServer's class object, so this creation also waits on any other
			// code synchronised on that class.
			synchronized (MsgDBServer.class) {
				if (instance==null) {
					instance = new UserServer(context) ;
				}
			}
		}
		return instance ;
	}
	/************************UserCache start **********************************/
	public void insert(UserCache user){
		// Inserts with no check for an existing row with the same id; the row ID from insertInside
		// is dropped.
		SQLiteDatabase db = dbHelper.opendb() ;
		
		ContentValues values = new ContentValues();
		insertInside(user, values, db);
		
		dbHelper.closedb();
	}
	/**
	 * Returns the SQLite row ID, or -1 if the insert fails.
	 */
	private long insertInside(UserCache user, ContentValues values,
			SQLiteDatabase db) {
		DBBeanUtils.createValues(values, user);
		return db.insert(UserData.TABLE_NAME, null, values);
	}
	/**
	 * Query that selects every row; it is meant to be passed to query with null params.
	 */
	public static final String QUERY_ALL="select * from "+UserData.TABLE_NAME ;
	/**
	 * Runs any caller SQL and maps each row, opening and closing the database around it.
	 */
	public List<UserCache>query(String sql,String[]params){
		SQLiteDatabase db = dbHelper.opendb() ;
		List<UserCache> users = new ArrayList<UserCache>() ;
		Cursor cursor = db.rawQuery(sql, params);
		// A null bean from a failed mapping is skipped instead of aborting the list.
		while(cursor.moveToNext()){
			UserCache cache = DBBeanUtils.createBean(cursor, UserCache.class) ;
			if (cache!=null) {
				users.add(cache);
			}
		}
		cursor.close();
		dbHelper.closedb();
		return users ;
	}
	/**
	 * Same mapping as query, but it uses the caller's open database and does not close it, so it
	 * can run inside a transaction or before further statements.
	 */
	private List<UserCache>queryInside(SQLiteDatabase db,String sql,String[]params){
		List<UserCache> users = new ArrayList<UserCache>() ;
		Cursor cursor = db.rawQuery(sql, params);
		while(cursor.moveToNext()){
			UserCache cache = DBBeanUtils.createBean(cursor, UserCache.class) ;
			if (cache!=null) {
				users.add(cache);
			}
		}
		cursor.close();
		return users ;
	}
	/**
	 * 删除重复的用户数据
	 * @param id 用户id
	 */
	public void deleteDuplication(int id) {
		SQLiteDatabase db = dbHelper.opendb() ;
		// The demotion and the delete happen in one transaction; if either throws,
		// setTransactionSuccessful is skipped and endTransaction rolls both back.
		db.beginTransaction() ;
		try {
			//把=1000变成=0  ，然后删除重复的数据，当前的用户是没有cacheurlid的
			//找到相同id的数据就删除
			ContentValues values = new ContentValues();
			values.put(UserData.TYPE, UserData.TYPE_USER);
			db.update(UserData.TABLE_NAME, values, UserData.TYPE+"=?", new String[]{UserData.TYPE_NOW+""});
			// After the update above no row still has type 1000, so this matches type 0 rows with
			// no cacheUrlId.
			String  sql="select * from "+UserData.TABLE_NAME+" where id=? and ("+UserData.TYPE+"=? or "+UserData.TYPE+"=?) and "+UserData.CACHE_URL_ID+"=0" ;
			List<UserCache>queryInside = queryInside(db, sql, new String[]{id+"",UserData.TYPE_USER+"",UserData.TYPE_NOW+""}) ;
			if (!queryInside.isEmpty()) {
				// Deletes every row with this id, whatever its type or cacheUrlId. Example: id 7
				// with rows (cacheUrlId 0) and (cacheUrlId 5): the first matches, so both are
				// removed.
				db.delete(UserData.TABLE_NAME, UserData.ID+"=?", new String[]{id+""}) ;
			}
			db.setTransactionSuccessful(); 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		db.endTransaction(); 
		}
		dbHelper.closedb();
	}
	/**
	 * 这里需要注意，是 无论当前的用户，和LOGIN时候的用户一样不一样，就把当前的用户 都换成现在的用户<br>
	 * @param user 当前用户
	 */
	public void insertNowUser(UserCache user){
		SQLiteDatabase db = dbHelper.opendb() ;
		
		ContentValues values = new ContentValues();
		//清除当前保持的用户信息
		values.put(UserData.TYPE, UserData.TYPE_USER);
		// Demotes any previous current user before the lookup, so the row written below ends up as
		// the marked one.
		db.update(UserData.TABLE_NAME, values,
    			UserData.TYPE+"=?", new String[]{UserData.TYPE_NOW+""});
		values.clear(); 
		String  sql="select * from "+UserData.TABLE_NAME+" where "+
    					UserData.ID+"=? and "+
						UserData.CACHE_URL_ID+"=0" ;//不是再CacheUrl中的
		List<UserCache>queryInside = queryInside(db, sql, 
				new String[]{user.getId()+""}) ;
		
		// createValues clears values again, so TYPE must be put after it.
		DBBeanUtils.createValues(values, user);
		values.put(UserData.TYPE, UserData.TYPE_NOW);//需要存储到 设置TYPE字段
		// The update changes every row with this id and cacheUrlId 0, not only the first. None of
		// these steps runs in a transaction.
		if (queryInside!=null&&!queryInside.isEmpty()) {
			//说明该用户已经存在 就update
			db.update(UserData.TABLE_NAME, values,
					UserData.ID+"=? and "+UserData.CACHE_URL_ID+"=0",
					new String[]{user.getId()+""});//更新非CacheUrl的
		}else{
			db.insert(UserData.TABLE_NAME, null, values) ;
		}
		
		
		
		dbHelper.closedb();
    	
	}
	/**
	 * 修改用户信息
	 * @param id 用户id
	 * @param values 要修改的字段
	 */
	public void update(int id, ContentValues values){
    	SQLiteDatabase db = dbHelper.opendb() ;
    	// Only rows whose type is 0 or 1000 are changed. Keys in values must be column names from
    	// UserData.
    	db.update(UserData.TABLE_NAME, values,
    			UserData.ID+"=? and ("+
    			UserData.TYPE+"=? or "+UserData.TYPE+"=?)",
    			new String[]{id+"",UserData.TYPE_USER+"",
    					UserData.TYPE_NOW+""});
    	dbHelper.closedb();
	}
	/**
	 * 清除当前用户标记
	 */
	public void clearNowUser() {
		// Afterwards queryNowUser returns null until insertNowUser runs again.
		SQLiteDatabase db = dbHelper.opendb() ;
    	ContentValues values = new ContentValues();
    	values.put(UserData.TYPE, UserData.TYPE_USER);
		db.update(UserData.TABLE_NAME, values, UserData.TYPE+"=?", new String[]{UserData.TYPE_NOW+""}) ;
		dbHelper.closedb();
		
	}
	/**
	 * Returns the first row marked 1000, or null when none is marked.
	 */
	public UserCache queryNowUser(){
		SQLiteDatabase db = dbHelper.opendb() ;
		String sql="select * from "+UserData.TABLE_NAME+" where "+UserData.TYPE+"=?" ;
		
		List<UserCache> queryInside = queryInside(db, sql, new String[]{UserData.TYPE_NOW+""}) ;
		dbHelper.closedb();
		return queryInside!=null&&!queryInside.isEmpty()?queryInside.get(0):null ;
	}
	/**************************UserCache end **********************************/
	
	/**
	 * 本地登陆
	 * @param uname
	 * @param md5
	 * @return 如果返回null 则是失败
	 */
	public UserCache loginCache(String uname, String md5) {
		// Compares the password column with md5 exactly as given, with no hashing here, across
		// rows of any type or cacheUrlId; the first match wins.
		SQLiteDatabase db = dbHelper.opendb() ;
		String sql="select * from "+UserData.TABLE_NAME+" where "+UserData.USER_NAME+"=? and "+UserData.PASSWORD+"=?" ;
		
		List<UserCache> queryInside = queryInside(db, sql, new String[]{uname,md5}) ;
		dbHelper.closedb();
		return queryInside!=null&&!queryInside.isEmpty()?queryInside.get(0):null;
	}
}

/*
 * Table name, column names and CREATE TABLE statement for the URL response cache.
 * DBHelper.onCreate uses the statement, and BaseDBServer and UrlCacheServer use the names in their
 * queries and ContentValues.
 */
package com.lanrefen.healson.db.cache;

/**
 * 缓存数据
 */

public class UrlCacheData {

 /** 表名 */
 public static final String TABLE_NAME = "T_urlcache";
 /** 字段 */
 public static final String URL = "url";
 public static final String PARAMS = "params";
 /**
  * Millisecond timestamp that BaseDBServer.isOverdue compares with System.currentTimeMillis;
  * UrlCacheServer.overdue sets it to 0 to expire a row.
  */
 public static final String OVERDUE = "overdue";
 public static final String START_TIME = "startTime";
 /**
  * Allowed age in the same millisecond unit as the distance from overdue.
  */
 public static final String CACHE_TIME = "cacheTime";
 public static final String END_TIME = "endTime";
 public static final String START_ID = "startId";
 public static final String END_ID = "endId";
 public static final String TYPE = "type";
 public static final String JSON = "json";
 public static final String _ID = "_id";

 /**
  * Values meant for the type column.
  */
 public static final int TYPE_ALL = 1;
 public static final int TYPE_TIME = 2;
 public static final int TYPE_PAGE = 3;

 // 创建Table创建语句
 @SuppressWarnings("nls")
 public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
   + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + URL
   + " TEXT, " + PARAMS + " TEXT, " + OVERDUE + " LONG, "
   + START_TIME + " LONG, " + CACHE_TIME + " LONG, " + END_TIME
   + " LONG, " + START_ID + " INTEGER, " + END_ID + " INTEGER, "
   + TYPE + " INTEGER, " + JSON + " TEXT)";

}

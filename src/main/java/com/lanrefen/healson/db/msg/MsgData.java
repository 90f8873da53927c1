/*
 * Holds the message table's name, column names and create statement, plus the integer codes stored
 * in its type, status and local columns, which MsgDBServer uses to build queries and rows.
 */
package com.lanrefen.healson.db.msg;

import android.net.Uri;

public class MsgData
{
	/**系统消息*/
	public static final int TYPE_SYS = 0;
	/**聊天消息*/
	public static final int TYPE_CHAT = 1;
	/**病历消息*/
	public static final int TYPE_RECORD = 2;
	/**
	 * Values of the status column; new rows default to unread.
	 */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;
	/**来自云端*/
	public static final int SYS_CLOUD = 0;
	/**来自本地*/
	public static final int SYS_LOCAL = 1;
	public final static String TABLE_NAME = "T_Message";
	/**
	 * id is the integer primary key, so it is also the row ID that insert returns.
	 */
	public final static String ID = "id";
	public final static String TYPE = "type";
	public final static String TITLE = "title";
	public final static String CONTENT = "content";
	public final static String FROM_UID = "fromUID";
	public final static String TO_UID = "toUID";
	public final static String STATUS = "status";
	public final static String READ_DATE = "readDate";
	public final static String OPERATE_DATE = "operateDate";
	public final static String LOCAL = "local";
	/** 表结构 */
	public final static String CREATE_TABLE = "create table " + TABLE_NAME + "(" + ID + " integer primary key, " + TYPE
			+ " integer default " + TYPE_CHAT + ", " + TITLE + " text, " + CONTENT + " text, " + FROM_UID
			+ " integer not null, " + TO_UID + " integer not null, " + STATUS + " integer default "
			+ STATUS_UNREAD + ", " + READ_DATE + " text, " + OPERATE_DATE + " text, " + LOCAL + " integer default "
			+ SYS_CLOUD + ");";
	
	/***************Content Provider********************/
	public final static String AUTHORITY="com.elverix.doctor";
	/**
	 * The scheme comes from the CONTENT column constant, whose value is content, giving a URI
	 * ending in /message.
	 */
	public final static Uri CONTENT_URI=Uri.parse(CONTENT+"://"+AUTHORITY+"/message");
}

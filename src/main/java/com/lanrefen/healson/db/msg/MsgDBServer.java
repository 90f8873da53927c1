/*
 * Stores and reads chat, record and system messages in one SQLite table through a shared helper,
 * and tells registered MsgObserver listeners about unread messages after a cloud sync. Each public
 * method opens the database through the helper, does its work and closes it again. The private and
 * Part helpers take an already open database, so several steps can share one opening, as in the
 * batch insert and the sync merge. Rows become Msg objects through a single cursor mapper, and
 * single-row lookups read only the first cursor row. Only the sync merge notifies observers.
 */
package com.lanrefen.healson.db.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.Observable;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgDBServer extends Observable<MsgObserver>
{

	private DBHelper dbHelper;
	/**
	 * volatile lets the double-checked locking in getInstance see a fully built instance from any
	 * thread.
	 */
	private static volatile MsgDBServer instance;

	private MsgDBServer(Context context)
	{
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Lazily creates the one shared instance; only the first call's context is used, and later
	 * calls ignore theirs.
	 */
	public static MsgDBServer getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (MsgDBServer.class)
			{
				if (instance == null)
				{
					instance = new MsgDBServer(context);
				}
			}
		}
		return instance;
	}

	public long insert(Msg msg)
	{
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();

		long id = insertSingleMsg(values, msg, db);
		dbHelper.closedb();
		return id;
	}

	/**
	 * Copies every Msg field, including its own id, into the reused values and inserts one row on
	 * the caller's open database. Because id is the integer primary key, the returned row ID
	 * equals msg.getId(), or -1 when the insert fails, for example on a duplicate id.
	 */
	private long insertSingleMsg(ContentValues values, Msg msg, SQLiteDatabase db)
	{
		// values is reused across a batch, so it is cleared first to keep the previous message's
		// fields out of this row.
		values.clear();
		values.put(MsgData.ID, msg.getId());
		values.put(MsgData.TYPE, msg.getType());
		values.put(MsgData.TITLE, msg.getTitle());
		values.put(MsgData.CONTENT, msg.getContent());
		values.put(MsgData.FROM_UID, msg.getFromUID());
		values.put(MsgData.TO_UID, msg.getToUID());
		values.put(MsgData.STATUS, msg.getStatus());
		values.put(MsgData.READ_DATE, msg.getReadDate());
		values.put(MsgData.OPERATE_DATE, msg.getOperateDate());
		values.put(MsgData.LOCAL, msg.getLocal());
		return db.insert(MsgData.TABLE_NAME, null, values);
	}

	/**
	 * Inserts the list over one opening and returns true only when every insert gave a positive
	 * row ID. A message whose id is 0 or negative counts as failed even when it is stored, and an
	 * empty list returns true.
	 */
	public boolean insertMsgs(List<Msg> list)
	{
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		int num = 0;
		for (Msg msg : list)
		{
			if (insertSingleMsg(values, msg, db) > 0)
			{
				num++;
			}
		}
		dbHelper.closedb();
		return num == list.size();
	}

	public Msg query(int mid)
	{
		SQLiteDatabase db = dbHelper.opendb();
		Msg msg = queryByIdPart(mid, db);
		dbHelper.closedb();
		return msg;
	}

	private Msg queryByIdPart(int mid, SQLiteDatabase db)
	{
		// The id is passed as a string selection argument rather than joined into the SQL.
		Cursor cursor = db.rawQuery("select * from " + MsgData.TABLE_NAME + " where id=?", new String[]
		{ mid + "" });
		Msg msg = null;
		if (cursor.moveToNext())
		{
			msg = createMsgBean(cursor);
		}
		cursor.close();
		return msg;
	}

	/**
	 * 获得最新的病历消息或者最新的聊天消息
	 * 
	 * @param myuid
	 * @param toUID
	 */
	public Msg queryRecent(int myuid, int toUID)
	{
		SQLiteDatabase db = dbHelper.opendb();
		// myuid is matched against the toUID column and the toUID parameter against fromUID, so
		// only messages the other user sent to me qualify. Descending id puts the newest first,
		// and only that row is read.
		Cursor cursor = db
				.rawQuery(
						"select * from " + MsgData.TABLE_NAME
								+ " where toUID=? and fromUID=? and (type=? or type=?) order by id desc",
						new String[]
				{ myuid + "", toUID + "", MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "" });
		Msg msg = null;
		if (cursor.moveToNext())
		{
			msg = createMsgBean(cursor);
		}
		cursor.close();
		dbHelper.closedb();
		return msg;
	}

	/**
	 * Same query as queryUnreadMsgsByToUID, but on a database the caller opened and will close;
	 * addMsgOnCloudTwo uses it before closing.
	 */
	public List<Msg> queryUnreadMsgsPart(SQLiteDatabase db, int toUID)
	{
		List<Msg> list = new ArrayList<Msg>();
		Cursor cursor = db.rawQuery(
				"select * from " + MsgData.TABLE_NAME + " where status=? and toUID=?", new String[]
				{ MsgData.STATUS_UNREAD + "", toUID + "" });
		while (cursor.moveToNext())
		{
			list.add(createMsgBean(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 获得所有未读消息
	 */
	public List<Msg> queryUnreadMsgsByToUID(int toUID)
	{
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> list = new ArrayList<Msg>();
		Cursor cursor = db.rawQuery(
				"select * from " + MsgData.TABLE_NAME + " where status=? and toUID=?", new String[]
				{ MsgData.STATUS_UNREAD + "", toUID + "" });
		while (cursor.moveToNext())
		{
			list.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return list;
	}

	/**
	 * Narrows the unread lookup to one sender; rows come back in no guaranteed order.
	 */
	public List<Msg> queryUnreadMsgsByToUIDAndFromUID(int toUID, int fromUID)
	{
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> list = new ArrayList<Msg>();
		Cursor cursor = db.rawQuery("select * from " + MsgData.TABLE_NAME
				+ " where status=? and toUID=? and fromUID=?", new String[]
		{ MsgData.STATUS_UNREAD + "", toUID + "", fromUID + "" });
		while (cursor.moveToNext())
		{
			list.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return list;
	}

	/**
	 * 查询所有未使用的系统消息
	 * 
	 * @param myuid
	 */
	public List<Msg> queryUnreadSysMsgsByToUID(int myuid)
	{
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> list = new ArrayList<Msg>();
		// Results come back in ascending id order, oldest first.
		Cursor cursor = db.rawQuery("select * from " + MsgData.TABLE_NAME
				+ " where type=? and toUID=? and status=? order by id", new String[]
		{ MsgData.SYS_CLOUD + "", myuid + "", MsgData.SYS_CLOUD + "" });
		while (cursor.moveToNext())
		{
			list.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return list;
	}

	public int delete(int id)
	{
		SQLiteDatabase db = dbHelper.opendb();
		int result = db.delete(MsgData.TABLE_NAME, MsgData.ID + "=?", new String[]
		{ id + "" });
		dbHelper.closedb();
		return result;
	}

	public int deleteAll()
	{
		SQLiteDatabase db = dbHelper.opendb();
		// Null where clause deletes every row; the count of removed rows is returned.
		int result = db.delete(MsgData.TABLE_NAME, null, null);
		dbHelper.closedb();
		return result;
	}

	/**
	 * 两个日期之间的消息 包括头尾
	 * 
	 * @param fromDate
	 * @param endDate
	 * @param toUID
	 */
	public List<Msg> queryBetweenDate(String fromDate, String endDate, int toUID)
	{
		List<Msg> msgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();
		// between is inclusive at both ends and compares the stored operateDate text with the two
		// strings.
		Cursor cursor = db.rawQuery("select * from " + MsgData.TABLE_NAME
				+ " where toUID=? and operateDate between ? and ?", new String[]
		{ toUID + "", fromDate, endDate });
		while (cursor.moveToNext())
		{
			msgs.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 通过消息ID往前找maxNum个历史消息
	 * 
	 * @param mid 当前消息ID
	 * @param toUID 收件人UID
	 * @param fromUID 发送人UID
	 */
	public List<Msg> queryChatHistoryByID(int mid, int toUID, int fromUID, int maxNum)
	{
		List<Msg> msgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();
		Cursor cursor = null;
		// A positive mid pages back from a known message; 0 or negative loads the newest messages
		// instead.
		if (mid > 0)
		{
			// Matches both directions of the conversation, only chat and record types. Example:
			// mid 50 and maxNum 20 give at most 20 rows with ids below 50, newest first.
			cursor = db
					.rawQuery(
							"select * from "
									+ MsgData.TABLE_NAME
									+ " where ((toUID=? and fromUID=?) or (toUID=? and fromUID=?)) and id<? and (type=? or type=?) order by id desc limit ?",
							new String[]
							{ toUID + "", fromUID + "", fromUID + "", toUID + "", mid + "", MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "",
									maxNum + "" });
		}
		else
		{
			cursor = db
					.rawQuery(
							"select * from "
									+ MsgData.TABLE_NAME
									+ " where ((toUID=? and fromUID=?) or (toUID=? and fromUID=?)) and (type=? or type=?) order by id desc limit ?",
							new String[]
							{ toUID + "", fromUID + "", fromUID + "", toUID + "", MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "", maxNum + "" });
		}
		while (cursor.moveToNext())
		{
			msgs.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 将第一次同步的消息转换为已读 并将云端推送的未被插入的消息放入list中返回
	 * 
	 * @param list
	 */
	public List<Msg> addMsgOnCloudTwo(List<Msg> list, int myUID)
	{
		List<Msg> unupdateMsgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();

		ContentValues values = new ContentValues();
		// minId starts from the first real id so Math.min works; an empty list leaves it 0.
		int minId = list.isEmpty() ? 0 : list.get(0).getId();
		for (Msg msg : list)
		{
			minId = Math.min(minId, msg.getId());
			// The existence check runs on the same open database as the inserts.
			Msg queryMsg = queryByIdPart(msg.getId(), db);
			if (queryMsg == null)
			{
				insertSingleMsg(values, msg, db);
				continue;
			}
			// A message the cloud still reports unread but that is already read locally is not
			// stored again; it is returned to the caller. Existing messages with any other status
			// pair are left untouched.
			if (msg.getStatus() == MsgData.STATUS_UNREAD && queryMsg.getStatus() == MsgData.STATUS_READ)
			{
				unupdateMsgs.add(msg);
				continue;
			}
		}
		// Marks every row older than the smallest synced id as read. Example: synced ids 7, 5 and
		// 9 give minId 5, so rows below 5 become read while 5, 7 and 9 keep their stored status.
		// Skipped for an empty list or when the smallest id is 0.
		if (minId != 0)
		{
			values.clear();
			values.put(MsgData.STATUS, MsgData.STATUS_READ);
			db.update(MsgData.TABLE_NAME, values, "id<?", new String[]
			{ minId + "" });
		}
		// Unread rows are read before closing; observers are then called on the calling thread
		// after the database is closed.
		List<Msg> unreadMsgs = queryUnreadMsgsPart(db, myUID);
		dbHelper.closedb();
		for (MsgObserver observer : mObservers)
		{
			observer.update(unreadMsgs);
		}
		return unupdateMsgs;
	}

	/**
	 * Sets the status of one row on the caller's open database; true when at least one row had
	 * that id.
	 */
	public boolean updateReadStatusPart(ContentValues values, int msgId, SQLiteDatabase db, int status)
	{
		values.clear();
		values.put(MsgData.STATUS, status);
		int result = db.update(MsgData.TABLE_NAME, values, MsgData.ID + "=?", new String[]
		{ msgId + "" });
		return result > 0;
	}

	/**
	 * The returned flag is only that of the last message, and false for an empty list.
	 */
	public boolean updateReadStatusList(List<Msg> list)
	{
		SQLiteDatabase db = dbHelper.opendb();
		boolean updated = false;
		ContentValues values = new ContentValues();
		for (Msg msg : list)
		{
			updated = updateReadStatusPart(values, msg.getId(), db, MsgData.STATUS_READ);
		}
		dbHelper.closedb();
		return updated;
	}

	public boolean updateReadStatus(int msgId, int status)
	{
		SQLiteDatabase db = dbHelper.opendb();

		ContentValues values = new ContentValues();
		boolean updated = updateReadStatusPart(values, msgId, db, status);
		dbHelper.closedb();
		return updated;
	}

	/**
	 * Reads each column by name, so the query must return every column, as select * does here.
	 */
	private Msg createMsgBean(Cursor cursor)
	{
		int id = cursor.getInt(cursor.getColumnIndex(MsgData.ID));
		int type = cursor.getInt(cursor.getColumnIndex(MsgData.TYPE));
		String title = cursor.getString(cursor.getColumnIndex(MsgData.TITLE));
		String content = cursor.getString(cursor.getColumnIndex(MsgData.CONTENT));
		int fromUID = cursor.getInt(cursor.getColumnIndex(MsgData.FROM_UID));
		int toUID = cursor.getInt(cursor.getColumnIndex(MsgData.TO_UID));
		int status = cursor.getInt(cursor.getColumnIndex(MsgData.STATUS));
		String readDate = cursor.getString(cursor.getColumnIndex(MsgData.READ_DATE));
		String operateDate = cursor.getString(cursor.getColumnIndex(MsgData.OPERATE_DATE));
		int local = cursor.getInt(cursor.getColumnIndex(MsgData.LOCAL));
		return new Msg(id, type, title, content, fromUID, toUID, status, readDate, operateDate, local);
	}
	
	public List<Msg> queryAll() {
		List<Msg> list=new ArrayList<Msg>();
		// Opens the database inline; closedb below still pairs with this opening.
		Cursor cursor = dbHelper.opendb().rawQuery("select * from "+MsgData.TABLE_NAME, null);
		while(cursor.moveToNext()){
			list.add(createMsgBean(cursor));
		}
		cursor.close();
		dbHelper.closedb();
		return list;
	}
}

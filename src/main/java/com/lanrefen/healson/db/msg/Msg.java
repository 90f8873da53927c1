/*
 * Message-centre entry with sender and receiver ids, type, status, read and operate dates and a
 * local flag. It can be built empty or with every field through the ten-argument constructor.
 * There are no setters, so within this class that constructor is the only way to give the fields
 * values.
 */
package com.lanrefen.healson.db.msg;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * Message-centre row of T_Message (type, status and local take the MsgData constants).
 */
public class Msg extends ArrayRequest<Msg> {

	private int id;
	private int type;
	private String title;
	private String content;
	private int fromUID;
	private int toUID;
	private int status;
	/**
	 * Dates are kept as the strings given. Nothing in this class parses or checks them.
	 */
	private String readDate;
	private String operateDate;
	private int local;

	public Msg() {
	}

	/**
	 * The arguments follow field order. Several of them are int, so swapping two, for example
	 * passing status where type belongs, still compiles.
	 */
	public Msg(int id, int type, String title, String content, int fromUID, int toUID,
			int status, String readDate, String operateDate, int local) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
		this.fromUID = fromUID;
		this.toUID = toUID;
		this.status = status;
		this.readDate = readDate;
		this.operateDate = operateDate;
		this.local = local;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getFromUID() {
		return fromUID;
	}

	public int getToUID() {
		return toUID;
	}

	public int getStatus() {
		return status;
	}

	public String getReadDate() {
		return readDate;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public int getLocal() {
		return local;
	}
}

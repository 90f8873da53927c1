package com.elverix.htoh.nurse.hint;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 提醒消息
 */
public class JgMessageDto extends ArrayRequest<JgMessageDto> {
	/**
	 * For shift-duty messages (type 2) the title is the record id.
	 */
	private String title;
	private String content;
	/**
	 * 0 未读, 1 已读
	 */
	private int status;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The field is a primitive int, so a reply without status reads as 0, unread.
	 */
	public int getStatus() {
		return status;
	}

}

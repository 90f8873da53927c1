/*
 * Holds one shift handover record with sender and receiver names, duty period, content, remark,
 * status and send time, all with getters only.
 */
package com.elverix.htoh.nurse.work.duty;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * 交接班记录
 */
public class JgShiftDutyInfoDto extends ObjectRequest<JgShiftDutyInfoDto> {
	private int id;
	private String sendNurseName;
	private String receiveNurseName;
	private String dutyTimeStart;
	private String dutyTimeEnd;
	/**
	 * HTML, may contain images
	 */
	private String content;
	private String remark;
	/**
	 * 0 待接班, 1 已接班
	 */
	private Integer status;
	private String sendTime;

	/**
	 * The id is a primitive int, so a record without an id reads as 0.
	 */
	public int getId() {
		return id;
	}

	public String getSendNurseName() {
		return sendNurseName;
	}

	public String getReceiveNurseName() {
		return receiveNurseName;
	}

	public String getDutyTimeStart() {
		return dutyTimeStart;
	}

	public String getDutyTimeEnd() {
		return dutyTimeEnd;
	}

	public String getContent() {
		return content;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * The status is boxed, so it is null when none was set. Unboxing it to compare with 0 or 1
	 * needs a null check first.
	 */
	public Integer getStatus() {
		return status;
	}

	public String getSendTime() {
		return sendTime;
	}

}

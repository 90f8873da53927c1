/*
 * Holds one patrol record as four strings. None has a setter, so values come from outside this
 * class, and any of them may be null.
 */
package com.elverix.htoh.nurse.main.bean;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 巡更记录
 */
public class XGBean extends ArrayRequest<XGBean> {
	private String oldieName;
	private String nurseName;
	private String content;
	private String operateDate;

	public String getOldieName() {
		return oldieName;
	}

	public String getNurseName() {
		return nurseName;
	}

	public String getContent() {
		return content;
	}

	public String getOperateDate() {
		return operateDate;
	}

}

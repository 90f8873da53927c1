package com.elverix.htoh.nurse.main.bean;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 巡更记录
 */
public class XGBean extends ArrayRequest<XGBean> {
	private Integer id;
	private Integer obiId;
	private String oldieName;
	private Integer nurseUid;
	private String nurseName;
	private String content;
	private String operateDate;

	public Integer getId() {
		return id;
	}

	public Integer getObiId() {
		return obiId;
	}

	public String getOldieName() {
		return oldieName;
	}

	public Integer getNurseUid() {
		return nurseUid;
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

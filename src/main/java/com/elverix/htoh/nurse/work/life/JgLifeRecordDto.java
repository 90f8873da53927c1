/*
 * Holds one life record. It links the record to a resident (obiId), a type (lftId) and a nurse,
 * and carries free-text content, the record time, a remark and a photopaths string. It also keeps
 * operator ids, an operation date, and display names for the nurse and the type. It extends
 * ObjectRequest with itself as the type parameter. Each field has a plain getter and setter with
 * no checks. The numeric fields are boxed Integers, so an unset value reads as null rather than 0.
 */
package com.elverix.htoh.nurse.work.life;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * 生活记录
 * 
 */
public class JgLifeRecordDto extends ObjectRequest<JgLifeRecordDto> {
	private Integer id;
	private Integer obiId;
	/**
	 * Matches the lftId that AddLifeRecordActivity sends for the chosen type.
	 */
	private Integer lftId;
	private Integer nurseUid;
	private String content;
	private String recordTime;
	/**
	 * Uses the same name as the photopaths form field that the add screen fills with attachment
	 * JSON, and is kept here as a plain string.
	 */
	private String photopaths;
	private String remark;
	private Integer operateUid;
	private Integer operateOrgId;
	private String operateDate;
	private String nurseWorkerName;
	private String lftname;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getObiId() {
		return obiId;
	}

	public void setObiId(Integer obiId) {
		this.obiId = obiId;
	}

	public Integer getLftId() {
		return lftId;
	}

	public void setLftId(Integer lftId) {
		this.lftId = lftId;
	}

	public Integer getNurseUid() {
		return nurseUid;
	}

	public void setNurseUid(Integer nurseUid) {
		this.nurseUid = nurseUid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getPhotopaths() {
		return photopaths;
	}

	public void setPhotopaths(String photopaths) {
		this.photopaths = photopaths;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getOperateUid() {
		return operateUid;
	}

	public void setOperateUid(Integer operateUid) {
		this.operateUid = operateUid;
	}

	public Integer getOperateOrgId() {
		return operateOrgId;
	}

	public void setOperateOrgId(Integer operateOrgId) {
		this.operateOrgId = operateOrgId;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	public String getNurseWorkerName() {
		return nurseWorkerName;
	}

	public void setNurseWorkerName(String nurseWorkerName) {
		this.nurseWorkerName = nurseWorkerName;
	}

	public String getLftname() {
		return lftname;
	}

	public void setLftname(String lftname) {
		this.lftname = lftname;
	}

}

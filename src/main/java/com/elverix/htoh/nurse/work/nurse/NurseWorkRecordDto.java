/*
 * Holds one nurse work record: time span, price, quantity, remark, attachments, operate date,
 * worker name and the nurse project it belongs to. Every field is exposed through a getter only.
 */
package com.elverix.htoh.nurse.work.nurse;

import com.lanrefen.healson.load.ObjectRequest;
import com.elverix.htoh.nurse.project.NurseProjectDto;

/**
 * 护理记录
 */
public class NurseWorkRecordDto extends ObjectRequest<NurseWorkRecordDto> {
	private Integer id;
	private String startTime;
	private String endTime;
	/**
	 * Price and quantity are boxed, so either may be null. Callers that unbox them must check for
	 * null first.
	 */
	private Double price;
	private Integer quantity;
	private String remark;
	/**
	 * JSON array of the record's attachments ({id, path}).
	 */
	private String photopaths;
	private String operateDate;
	private String nurseWorkerName;
	private NurseProjectDto projectDto;

	public Integer getId() {
		return id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Returns the raw JSON text unparsed. Callers turn it into attachments themselves, and it may
	 * be null.
	 */
	public String getPhotopaths() {
		return photopaths;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public String getNurseWorkerName() {
		return nurseWorkerName;
	}

	public NurseProjectDto getProjectDto() {
		return projectDto;
	}

}

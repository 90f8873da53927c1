/*
 * Holds one nurse worker's profile and can duplicate another instance field by field through the
 * copy constructor. Only some fields have setters. The id, uid, phoneNum and operateOrgId fields
 * can be read but are set within this class only by the copy constructor.
 */
package com.elverix.htoh.nurse.login;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * 护工信息
 */
public class NurseWorkerInfoDto extends ObjectRequest<NurseWorkerInfoDto> {
	private Integer id;
	private Integer uid;
	private String seqNO;
	private String realName;
	/**
	 * 0 男, 1 女
	 */
	private Integer sex;
	private String phoneNum;
	private String birthday;
	private String idCard;
	private String address;
	private String nation;
	private String literacy;
	private String position;
	private String headPhotoUrl;
	private Integer operateOrgId;

	public NurseWorkerInfoDto() {
		super();
	}

	/**
	 * This is a shallow copy: each field takes the reference from dto, which is harmless because
	 * Integer and String are immutable. Only the fields declared in this class are copied, and a
	 * null dto throws NullPointerException at the first read.
	 */
	public NurseWorkerInfoDto(NurseWorkerInfoDto dto) {
		this.id = dto.id;
		this.uid = dto.uid;
		this.seqNO = dto.seqNO;
		this.realName = dto.realName;
		this.sex = dto.sex;
		this.phoneNum = dto.phoneNum;
		this.birthday = dto.birthday;
		this.idCard = dto.idCard;
		this.address = dto.address;
		this.nation = dto.nation;
		this.literacy = dto.literacy;
		this.position = dto.position;
		this.headPhotoUrl = dto.headPhotoUrl;
		this.operateOrgId = dto.operateOrgId;
	}

	public Integer getId() {
		return id;
	}

	public Integer getUid() {
		return uid;
	}

	public String getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(String seqNO) {
		this.seqNO = seqNO;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * The value is a boxed Integer and is null when no value was set. Callers that compare it with
	 * 0 or 1 must check for null before unboxing.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getLiteracy() {
		return literacy;
	}

	public void setLiteracy(String literacy) {
		this.literacy = literacy;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public Integer getOperateOrgId() {
		return operateOrgId;
	}

}

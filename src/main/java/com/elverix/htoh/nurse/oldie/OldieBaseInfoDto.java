/*
 * Holds one resident's base record: identity and document fields, personal and contact details,
 * organisation and operator fields, and display-ready values such as type names, age, a head photo
 * path, nlvId and care level. It is a plain bean with a getter and setter per field. It can be
 * built empty or copied from another instance field by field. Among the shown callers, the grouped
 * adapter reads id, name, sex and headPhotoURL. The info activity reads id and nlvId, sending id
 * as the "obiId" extra and putting nlvId into the config request URL.
 */
package com.elverix.htoh.nurse.oldie;

import com.lanrefen.healson.load.ArrayRequest;

public class OldieBaseInfoDto extends ArrayRequest<OldieBaseInfoDto> {
	
	/**
	 * Primitive, so a record with no height reads 0.0 rather than null.
	 */
	private double height;
	private String nickname;
	/**
	 * The resident's id, sent as the "obiId" extra when opening the info and detail screens.
	 */
	private int id;
	private int uid;
	private String seqNO;
	private String name;
	/**
	 * An int code, not a label. The adapter shows the female icon for 1 and the male icon for any
	 * other value.
	 */
	private int sex;
	private String idType;
	private String idNO;
	private String birthday;
	private String lunarBirthday;
	private String nation;
	private String belief;
	private String nativePlace;
	private String residentAddr;
	private String familyAddress;
	private String phoneNum;
	private String healthInsuranceNO;
	private String politicsStatus;
	private String constituent ;
	private String professional ;
	private String maritalStatus;
	/**
	 * Primitive int, so an unset value reads 0.
	 */
	private int spouseObiId;
	private String oldieType ;
	private String company ;
	private String medicare ;
	private String country ;
	private String literacy ;
	private int orgId ;
	private int operateUid ;
	private int operateOrgId ;
	private String operateDate ;
	/**
	 * idTypeName and oldieTypeName are display names held apart from the raw idType and oldieType
	 * values. The copy constructor does not carry them over.
	 */
	private String idTypeName;
	private String oldieTypeName;
	/**
	 * Kept as a string, not computed from birthday in this class.
	 */
	private String age;
	/**
	 * A path, not a full URL. The adapter prepends BASE_URL_RES to it, and a null path makes the
	 * adapter fall back to a sex-based icon.
	 */
	private String headPhotoURL;
	
	/**
	 * Boxed Integer, so it can be null, unlike the primitive ids. The info activity concatenates
	 * it straight into its config request URL.
	 */
	private Integer nlvId; //护理记录使用
	
	private String careLevel;
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getOldieTypeName() {
		return oldieTypeName;
	}
	public void setOldieTypeName(String oldieTypeName) {
		this.oldieTypeName = oldieTypeName;
	}
	public String getIdTypeName() {
		return idTypeName;
	}
	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * Read by both screens to pass the resident on in the "obiId" extra.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSeqNO() {
		return seqNO;
	}
	public void setSeqNO(String seqNO) {
		this.seqNO = seqNO;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * See the field for how the adapter interprets each value.
	 */
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getFamilyAddress() {
		return familyAddress;
	}
	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getBelief() {
		return belief;
	}
	public void setBelief(String belief) {
		this.belief = belief;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getPoliticsStatus() {
		return politicsStatus;
	}
	public void setPoliticsStatus(String politicsStatus) {
		this.politicsStatus = politicsStatus;
	}
	public String getConstituent() {
		return constituent;
	}
	public void setConstituent(String constituent) {
		this.constituent = constituent;
	}
	public String getMedicare() {
		return medicare;
	}
	public void setMedicare(String medicare) {
		this.medicare = medicare;
	}
	public int getOrgId() {
		return orgId;
	}
	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
	public int getOperateUid() {
		return operateUid;
	}
	public void setOperateUid(int operateUid) {
		this.operateUid = operateUid;
	}
	public int getOperateOrgId() {
		return operateOrgId;
	}
	public void setOperateOrgId(int operateOrgId) {
		this.operateOrgId = operateOrgId;
	}
	public String getOperateDate() {
		return operateDate;
	}
	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdType(String idType) {
		this.idType = idType;
	}
	public String getIdNO() {
		return idNO;
	}
	public void setIdNO(String idNO) {
		this.idNO = idNO;
	}
	public String getLunarBirthday() {
		return lunarBirthday;
	}
	public void setLunarBirthday(String lunarBirthday) {
		this.lunarBirthday = lunarBirthday;
	}
	public String getLiteracy() {
		return literacy;
	}
	public void setLiteracy(String literacy) {
		this.literacy = literacy;
	}
	public String getHealthInsuranceNO() {
		return healthInsuranceNO;
	}
	public void setHealthInsuranceNO(String healthInsuranceNO) {
		this.healthInsuranceNO = healthInsuranceNO;
	}
	public String getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public int getSpouseObiId() {
		return spouseObiId;
	}
	public void setSpouseObiId(int spouseObiId) {
		this.spouseObiId = spouseObiId;
	}
	public String getOldieType() {
		return oldieType;
	}
	public void setOldieType(String oldieType) {
		this.oldieType = oldieType;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getNativePlace() {
		return nativePlace;
	}
	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public String getResidentAddr() {
		return residentAddr;
	}
	public void setResidentAddr(String residentAddr) {
		this.residentAddr = residentAddr;
	}
	public String getProfessional() {
		return professional;
	}
	public void setProfessional(String professional) {
		this.professional = professional;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * Null makes the adapter cancel any pending load on the recycled row before it sets a default
	 * icon.
	 */
	public String getHeadPhotoURL() {
		return headPhotoURL;
	}
	public void setHeadPhotoURL(String headPhotoURL) {
		this.headPhotoURL = headPhotoURL;
	}
	
	/**
	 * Leaves every field at its Java default, so numeric fields read 0 and references read null
	 * until set.
	 */
	public OldieBaseInfoDto(){
		
	}
	
	/**
	 * Copies 33 of the 38 fields through their setters; the copy shares the same String objects.
	 * idTypeName, oldieTypeName, age, nlvId and careLevel are not copied, so they start null in
	 * the new instance. Passing a null source throws a NullPointerException at the first getter
	 * call.
	 */
	public OldieBaseInfoDto(OldieBaseInfoDto o){
		setBelief(o.getBelief());
		setBirthday(o.getBirthday());
		setConstituent(o.getConstituent());
		setId(o.getId());
		setUid(o.getUid());
		setMedicare(o.getMedicare());
		setName(o.getName());
		setNation(o.getNation());
		setOperateDate(o.getOperateDate());
		setOperateOrgId(o.getOperateOrgId());
		setOperateUid(o.getOperateUid());
		setOrgId(o.getOrgId());
		setSeqNO(o.getSeqNO());
		setPhoneNum(o.getPhoneNum());
		setPoliticsStatus(o.getPoliticsStatus());
		setSex(o.getSex());
		setNativePlace(o.getNativePlace());
		setNickname(o.getNickname());
		setIdType(o.getIdType());
		setIdNO(o.getIdNO());
		setLiteracy(o.getLiteracy());
		setLunarBirthday(o.getLunarBirthday());
		setHeadPhotoURL(o.getHeadPhotoURL());
		setHealthInsuranceNO(o.getHealthInsuranceNO());
		setHeight(o.getHeight());
		setMaritalStatus( o.getMaritalStatus());
		setSpouseObiId( o.getSpouseObiId());
		setOldieType(o.getOldieType());
		setCompany(o.getCompany());
		setCountry(o.getCountry());
		setResidentAddr(o.getResidentAddr());
		setProfessional(o.getProfessional());
		setFamilyAddress(o.getFamilyAddress());
	}
	/**
	 * Returns the boxed value as stored, so callers must handle null.
	 */
	public Integer getNlvId() {
		return nlvId;
	}
	public void setNlvId(Integer nlvId) {
		this.nlvId = nlvId;
	}
	/**
	 * A free-text care level, kept separately from the numeric nlvId.
	 */
	public String getCareLevel() {
		return careLevel;
	}
	public void setCareLevel(String careLevel) {
		this.careLevel = careLevel;
	}
}

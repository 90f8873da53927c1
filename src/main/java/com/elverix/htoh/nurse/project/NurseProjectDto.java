/*
 * Describes one nursing project offered by an organisation, with its name, content, billing unit,
 * price, status, remarks and operator data, plus its NurseProjectTypeDto. Being Parcelable lets it
 * travel as an Intent extra, as ScanChooseNurseActivity sends it. writeToParcel and the Parcel
 * constructor work as a pair: they write and read the same fields in the same order. Android
 * rebuilds instances through CREATOR, while ordinary code uses the no-argument constructor.
 */
package com.elverix.htoh.nurse.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

public class NurseProjectDto extends ArrayRequest<NurseProjectDto> implements Parcelable{
    private Integer id;
    
    private Integer nptId;
    /**
     * 机构id
     */
    private Integer orgId;
    
    private Integer status;
    
    private Integer operateUid;
    
    private Integer operateOrgId;
    
    private String seqNO;
    /**
     * 项目名称
     */
    private String name;
    /**
     * 项目内容
     */
    private String content;
    /**
     * 计费单位
     */
    private String unitType;
    private String unitTypeName;
    /**
     * 说明
     */
    private String remark;
    
    private String operateDate;
    
    private Double price;

    /**
     * typeDto is written with writeParcelable and read back with NurseProjectTypeDto's class
     * loader, so that type must itself be Parcelable. A null typeDto is written and read back as
     * null.
     */
    private NurseProjectTypeDto typeDto;
    
    /**
     * 类型冗余Name
     */
    private String nptName;

    public NurseProjectDto() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public Integer getNptId() {
        return nptId;
    }

    public void setNptId(Integer nptId) {
        this.nptId = nptId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public NurseProjectTypeDto getTypeDto() {
        return typeDto;
    }

    public void setTypeDto(NurseProjectTypeDto typeDto) {
        this.typeDto = typeDto;
    }

    public String getNptName() {
        return nptName;
    }

    public void setNptName(String nptName) {
        this.nptName = nptName;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed Integer fields use writeValue, which writes a type tag before each value and
        // so accepts null. This order is the contract with the Parcel constructor. If a field is
        // added, removed or moved here, the same change must be made at the same position there,
        // or every later field is read from the wrong slot.
        dest.writeValue(id);
        dest.writeValue(nptId);
        dest.writeValue(orgId);
        dest.writeValue(status);
        dest.writeValue(operateOrgId);
        dest.writeValue(operateUid);
        // The String fields use writeString, which also carries null.
        dest.writeString(seqNO);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(unitType);
        dest.writeString(remark);
        dest.writeString(operateDate);
        // price may be null, so it is written as a value
        dest.writeValue(price);
        // Only the fields written in this method travel through a parcel. unitTypeName and nptName
        // are not written, so an instance rebuilt from a parcel has them null.
        dest.writeParcelable(typeDto, 0);
    }
    
    /**
     * Android looks up a public static field with exactly the name CREATOR when it unparcels this
     * type. newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<NurseProjectDto> CREATOR
            = new Parcelable.Creator<NurseProjectDto>() {
        public NurseProjectDto createFromParcel(Parcel in) {
            return new NurseProjectDto(in);
        }

        public NurseProjectDto[] newArray(int size) {
            return new NurseProjectDto[size];
        }
    };
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them. readValue(null) uses the
     * default class loader, which is enough for Integer and Double. Each cast holds only while the
     * matching write stays a writeValue of that same boxed type.
     */
    public NurseProjectDto(Parcel in) {
        id = (Integer) in.readValue(null);
        nptId = (Integer) in.readValue(null);
        orgId = (Integer) in.readValue(null);
        status = (Integer) in.readValue(null);
        operateOrgId = (Integer) in.readValue(null);
        operateUid = (Integer) in.readValue(null);
        seqNO = in.readString();
        name = in.readString();
        content = in.readString();
        unitType = in.readString();
        remark = in.readString();
        operateDate = in.readString();
        price = (Double) in.readValue(null);
        typeDto = in.readParcelable(NurseProjectTypeDto.class.getClassLoader());
    }

    
    

}

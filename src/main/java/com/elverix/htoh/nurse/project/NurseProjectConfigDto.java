/*
 * Holds one nursing configuration record for an elderly client as a plain bean. It keeps the ids
 * npjId and nlvId, a period type and its name, an execution time, charging and price fields, a
 * unit type and its name, a quantity, an order number and operator data. It also embeds a whole
 * NurseLevelDto and NurseProjectDto. Every getter returns its field as stored, and every setter
 * overwrites that field without any checks. The class extends ArrayRequest, typed on itself.
 */
package com.elverix.htoh.nurse.project;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 老人的护理配置记录
 */
public class NurseProjectConfigDto extends ArrayRequest<NurseProjectConfigDto>{
    /**
     * Every field is a boxed type or a reference, so an unset field reads as null rather than 0. A
     * caller that unboxes a value such as getQuantity() into an int must check it for null first.
     */
    private Integer id;
    
    private Integer npjId;
    
    private Integer nlvId;
    
    /**
     * peroidType and peroidTypeName are stored separately. Setting the code does not fill in or
     * change the name, so whoever builds the record has to set both.
     */
    private String peroidType;
    private String peroidTypeName;
    
    private String executeTime;
    
    private String remark;
    
    private Integer isCharge;
    
    private Integer priceType;
    
    /**
     * price is a Double kept exactly as given. Nothing in this class relates it to priceType,
     * quantity or isCharge, or checks it against them.
     */
    private Double price;
    
    /**
     * unitType and unitTypeName work the same way as the period pair: they are two independent
     * fields with no link between them.
     */
    private String unitType;
    private String unitTypeName;
    
    private Integer quantity;
    
    /**
     * seqNo is an Integer here, while NurseProjectDto keeps its seqNO as a String. Copying a value
     * between the two needs a conversion.
     */
    private Integer seqNo;
    
    private Integer operateUid;
    
    private Integer operateOrgId;
    
    private String operateDate;
    
    /**
     * levelDto and projectDto are separate from nlvId and npjId. None of the setters keeps an id
     * and its embedded object in step.
     */
    private NurseLevelDto levelDto;
    
    private NurseProjectDto projectDto;
    
    

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNlvId() {
        return nlvId;
    }

    public void setNlvId(Integer nlvId) {
        this.nlvId = nlvId;
    }

    public Integer getNpjId() {
        return npjId;
    }

    public void setNpjId(Integer npjId) {
        this.npjId = npjId;
    }

    public String getPeroidType() {
        return peroidType;
    }

    public void setPeroidType(String peroidType) {
        this.peroidType = peroidType;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(Integer isCharge) {
        this.isCharge = isCharge;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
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

    public NurseLevelDto getLevelDto() {
        return levelDto;
    }

    public void setLevelDto(NurseLevelDto levelDto) {
        this.levelDto = levelDto;
    }

    public NurseProjectDto getProjectDto() {
        return projectDto;
    }

    public void setProjectDto(NurseProjectDto projectDto) {
        this.projectDto = projectDto;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    public String getPeroidTypeName() {
        return peroidTypeName;
    }

    public void setPeroidTypeName(String peroidTypeName) {
        this.peroidTypeName = peroidTypeName;
    }
    
    

}

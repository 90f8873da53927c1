/*
 * Names the local table of elderly base records and each of its columns, and builds the CREATE
 * TABLE statement from those same constants. OldieServer uses the constants as ContentValues keys
 * when writing, as column lookups when reading a cursor, and inside its SQL, so a change to one
 * constant changes the schema and both mappings together. Adding a column means adding a constant
 * here, a line in CREATE_TABLE, and matching lines in OldieServer.insertSingle and createBean.
 */
package com.elverix.htoh.nurse.oldie.db;

/**
 * 老人表的相应字段和建立语句
 */
public class OldieData {
    /**
     * Every query, insert and delete in OldieServer targets this name; the string is used as
     * written.
     */
    public static final String TABLE_NAME="T_oldie_balse_info";
    /**
     * The id column is the integer primary key, so inserting a record whose id already exists
     * fails and SQLiteDatabase.insert returns -1.
     */
    public static final String id="id";
    public static final String uid="uid";
    public static final String seqNO="seqNO";
    public static final String name="name";
    public static final String nickname="nickname";
    /**
     * Stored as an integer code; OldieInfoDetailHolder shows 0 and 1 as words.
     */
    public static final String sex="sex";
    public static final String idType="idType";
    public static final String idNO="idNO";
    public static final String birthday="birthday";
    public static final String lunarBirthday="lunarBirthday";
    public static final String literacy="literacy";
    public static final String healthInsuranceNO="healthInsuranceNO";
    public static final String maritalStatus="maritalStatus";
    public static final String spouseObiId="spouseObiId";
    public static final String oldieType="oldieType";
    /**
     * The only real-number column; declared double, which SQLite gives REAL affinity.
     */
    public static final String height="height";
    public static final String country="country";
    public static final String nativePlace="nativePlace";
    public static final String residentAddr="residentAddr";
    public static final String professional="professional";
    public static final String company="company";
    public static final String phoneNum="phoneNum";
    public static final String belief="belief";
    public static final String nation="nation";
    public static final String politicsStatus="politicsStatus";
    public static final String constituent="constituent";
    public static final String medicare="medicare";
    public static final String headPhotoURL="headPhotoURL";
    public static final String orgId="orgId";
    public static final String operateUid="operateUid";
    public static final String operateOrgId="operateOrgId";
    public static final String operateDate="operateDate";
    public static final String familyAddress="familyAddress";
    public static final String nlvId="nlvId";
    public static final String careLevel="careLevel";


    /**
     * Column order and types here must agree with the ContentValues keys in
     * OldieServer.insertSingle: integer columns hold ids, codes and foreign ids, height is double,
     * and every other column is text. Each column name is also the constant's value, so for
     * example the sex column is created as "sex integer".
     */
    public static final String CREATE_TABLE="CREATE TABLE "+TABLE_NAME+"("
            +id+" integer primary key, "
            +uid+" integer,"
            +seqNO+" text, "
            +name+" text, "
            +nickname+" text, "
            +sex+" integer, "
            +idType+" text, "
            +idNO+" text, "
            +birthday+" text, "
            +lunarBirthday+" text, "
            +literacy+" text, "
            +healthInsuranceNO+" text, "
            +maritalStatus+" text, "
            +spouseObiId+" integer, "
            +oldieType+" text, "
            +height+" double, "
            +country+" text, "
            +nativePlace+" text, "
            +residentAddr+" text, "
            +professional+" text, "
            +company+" text, "
            +phoneNum+" text, "
            +belief+" text, "
            +nation+" text, "
            +politicsStatus+" text, "
            +constituent+" text, "
            +medicare+" text, "
            +headPhotoURL+" text, "
            +orgId+" integer, "
            +operateUid+" integer, "
            +operateOrgId+" integer, "
            +operateDate+" text, "
            +familyAddress+" text, "
            +nlvId+" integer, "
            +careLevel+" text)";



}

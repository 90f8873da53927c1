/*
 * Reads and writes elderly base records in the local SQLite table defined by OldieData, through a
 * shared DBHelper. One process-wide instance is created lazily with double-checked locking. Every
 * public method opens the database, does its work and calls closedb before returning. insertSingle
 * and createBean are the two mappings between OldieBaseInfoDto fields and table columns and must
 * stay in step with OldieData.CREATE_TABLE; reads always return newly built DTOs.
 */
package com.elverix.htoh.nurse.oldie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 老人的数据库操作
 */
public class OldieServer {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile OldieServer instance;
    private DBHelper dbHelper;
    private OldieServer(Context context) {
        // The context is used only to obtain the shared DBHelper.
        dbHelper=DBHelper.getInstance(context);
    }
    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static OldieServer getInstance(Context context){
        if(instance==null){
            synchronized (OldieServer.class){
                if(instance==null){
                    instance=new OldieServer(context);
                }
            }
        }
        return  instance;
    }

    /**
     * 增加单个数据
     */
    public long insert(OldieBaseInfoDto dto){
        SQLiteDatabase db=dbHelper.opendb();
        ContentValues values=new ContentValues();
        // Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails, for example
        // on a duplicate id.
        long id=insertSingle(values,dto,db);
        dbHelper.closedb();
        return id;
    }

    /**
     * 增加多个老人基本信息
     */
    public void insertList(List<OldieBaseInfoDto> dtos){
        SQLiteDatabase db=dbHelper.opendb();
        // One ContentValues object is reused for every row; insertSingle clears it before filling.
        ContentValues values=new ContentValues();
        // Each record is a separate insert with no enclosing transaction; a failed row returns -1
        // without throwing, its result is ignored, and the loop continues.
        for(OldieBaseInfoDto dto : dtos){
            insertSingle(values,dto,db);
        }
        dbHelper.closedb();
    }

    /**
     * 增加单个老人的基本信息
     */
    private long insertSingle(ContentValues values, OldieBaseInfoDto dto,SQLiteDatabase db){
        // Clears the previous record's values since the object is shared across calls from
        // insertList.
        values.clear();
        // The record's own id is written as the primary key, so stored ids match the ids that
        // get() is later called with.
        values.put(OldieData.id, dto.getId());
        values.put(OldieData.uid, dto.getUid());
        values.put(OldieData.seqNO, dto.getSeqNO());
        values.put(OldieData.name, dto.getName());
        values.put(OldieData.nickname, dto.getNickname());
        values.put(OldieData.sex, dto.getSex());
        values.put(OldieData.idType, dto.getIdType());
        values.put(OldieData.idNO, dto.getIdNO());
        values.put(OldieData.birthday, dto.getBirthday());
        values.put(OldieData.lunarBirthday, dto.getLunarBirthday());
        values.put(OldieData.literacy, dto.getLiteracy());
        values.put(OldieData.healthInsuranceNO, dto.getHealthInsuranceNO());
        values.put(OldieData.maritalStatus, dto.getMaritalStatus());
        values.put(OldieData.spouseObiId, dto.getSpouseObiId());
        values.put(OldieData.oldieType, dto.getOldieType());
        values.put(OldieData.height, dto.getHeight());
        values.put(OldieData.country, dto.getCountry());
        values.put(OldieData.nativePlace, dto.getNativePlace());
        values.put(OldieData.residentAddr, dto.getResidentAddr());
        values.put(OldieData.professional, dto.getProfessional());
        values.put(OldieData.company, dto.getCompany());
        values.put(OldieData.phoneNum, dto.getPhoneNum());
        values.put(OldieData.belief, dto.getBelief());
        values.put(OldieData.nation, dto.getNation());
        values.put(OldieData.politicsStatus, dto.getPoliticsStatus());
        values.put(OldieData.constituent, dto.getConstituent());
        values.put(OldieData.medicare, dto.getMedicare());
        values.put(OldieData.headPhotoURL, dto.getHeadPhotoURL());
        values.put(OldieData.orgId, dto.getOrgId());
        values.put(OldieData.operateUid, dto.getOperateUid());
        values.put(OldieData.operateOrgId, dto.getOperateOrgId());
        values.put(OldieData.operateDate, dto.getOperateDate());
        values.put(OldieData.familyAddress, dto.getFamilyAddress());
        values.put(OldieData.nlvId, dto.getNlvId());
        values.put(OldieData.careLevel, dto.getCareLevel());
        // With nullColumnHack null, the values must hold at least one column; here all columns are
        // always put.
        return db.insert(OldieData.TABLE_NAME,null,values);
    }

    /**
     * 获取Dto对象
     */
    private OldieBaseInfoDto createBean(Cursor cursor){
        OldieBaseInfoDto dto=new OldieBaseInfoDto();
        // Each column is found by name, so column order in the table does not matter here.
        dto.setId(cursor.getInt(cursor.getColumnIndex(OldieData.id)));
        dto.setUid(cursor.getInt(cursor.getColumnIndex(OldieData.uid)));
        dto.setSeqNO(cursor.getString(cursor.getColumnIndex(OldieData.seqNO)));
        dto.setName(cursor.getString(cursor.getColumnIndex(OldieData.name)));
        dto.setNickname(cursor.getString(cursor.getColumnIndex(OldieData.nickname)));
        // getInt reads a NULL integer column as 0, so a record stored with no sex comes back as 0;
        // the same holds for the other integer columns.
        dto.setSex(cursor.getInt(cursor.getColumnIndex(OldieData.sex)));
        dto.setIdType(cursor.getString(cursor.getColumnIndex(OldieData.idType)));
        dto.setIdNO(cursor.getString(cursor.getColumnIndex(OldieData.idNO)));
        dto.setBirthday(cursor.getString(cursor.getColumnIndex(OldieData.birthday)));
        dto.setLunarBirthday(cursor.getString(cursor.getColumnIndex(OldieData.lunarBirthday)));
        dto.setLiteracy(cursor.getString(cursor.getColumnIndex(OldieData.literacy)));
        dto.setHealthInsuranceNO(cursor.getString(cursor.getColumnIndex(OldieData.healthInsuranceNO)));
        dto.setMaritalStatus(cursor.getString(cursor.getColumnIndex(OldieData.maritalStatus)));
        dto.setSpouseObiId(cursor.getInt(cursor.getColumnIndex(OldieData.spouseObiId)));
        dto.setOldieType(cursor.getString(cursor.getColumnIndex(OldieData.oldieType)));
        // A NULL height reads back as 0.0.
        dto.setHeight(cursor.getDouble(cursor.getColumnIndex(OldieData.height)));
        dto.setCountry(cursor.getString(cursor.getColumnIndex(OldieData.country)));
        dto.setNativePlace(cursor.getString(cursor.getColumnIndex(OldieData.nativePlace)));
        dto.setResidentAddr(cursor.getString(cursor.getColumnIndex(OldieData.residentAddr)));
        dto.setProfessional(cursor.getString(cursor.getColumnIndex(OldieData.professional)));
        dto.setCompany(cursor.getString(cursor.getColumnIndex(OldieData.company)));
        dto.setPhoneNum(cursor.getString(cursor.getColumnIndex(OldieData.phoneNum)));
        dto.setBelief(cursor.getString(cursor.getColumnIndex(OldieData.belief)));
        dto.setNation(cursor.getString(cursor.getColumnIndex(OldieData.nation)));
        dto.setPoliticsStatus(cursor.getString(cursor.getColumnIndex(OldieData.politicsStatus)));
        dto.setConstituent(cursor.getString(cursor.getColumnIndex(OldieData.constituent)));
        dto.setMedicare(cursor.getString(cursor.getColumnIndex(OldieData.medicare)));
        dto.setHeadPhotoURL(cursor.getString(cursor.getColumnIndex(OldieData.headPhotoURL)));
        dto.setOrgId(cursor.getInt(cursor.getColumnIndex(OldieData.orgId)));
        dto.setOperateUid(cursor.getInt(cursor.getColumnIndex(OldieData.operateUid)));
        dto.setOperateOrgId(cursor.getInt(cursor.getColumnIndex(OldieData.operateOrgId)));
        dto.setOperateDate(cursor.getString(cursor.getColumnIndex(OldieData.operateDate)));
        dto.setFamilyAddress(cursor.getString(cursor.getColumnIndex(OldieData.familyAddress)));
        dto.setNlvId(cursor.getInt(cursor.getColumnIndex(OldieData.nlvId)));
        dto.setCareLevel(cursor.getString(cursor.getColumnIndex(OldieData.careLevel)));
        return dto;
    }

    /**
     * 根据Id获取老人
     */
    public OldieBaseInfoDto get(Integer id){
        OldieBaseInfoDto dto=null;
        SQLiteDatabase db=dbHelper.opendb();
        String sql="select * from "+OldieData.TABLE_NAME
                +" where "+OldieData.id+"=? order by "+OldieData.id+" desc limit 1";
        // The id is bound as text; the column's integer affinity converts "5" to 5 for the
        // comparison, while a null id becomes "null" and matches nothing.
        Cursor cursor=db.rawQuery(sql,new String[]{""+id});
        // With no matching row the method returns null, which callers such as
        // OldieInfoDetailActivity check for.
        if(cursor.moveToNext()){
            dto=createBean(cursor);
        }
        // The cursor is closed before the database so it is not read after closedb.
        cursor.close();
        dbHelper.closedb();
        return dto;
    }

    /**
     * 获取所有老人
     */
    public List<OldieBaseInfoDto> getAll(){
        List<OldieBaseInfoDto> dtos=new ArrayList<OldieBaseInfoDto>();
        SQLiteDatabase db=dbHelper.opendb();
        // There is no ORDER BY, so rows come back in the order SQLite returns them; an empty table
        // yields an empty list, never null.
        String sql="select * from "+OldieData.TABLE_NAME;
        Cursor cursor=db.rawQuery(sql,null);
        while (cursor.moveToNext()){
            dtos.add(createBean(cursor));
        }
        cursor.close();
        dbHelper.closedb();
        return dtos;
    }

    /**
     * 清除历史数据
     */
    public void clear()
    {
        SQLiteDatabase db=dbHelper.opendb();
        // A null where clause deletes every row in the table.
        db.delete(OldieData.TABLE_NAME,null,null);
        dbHelper.closedb();
    }

}

/*
 * Carries one elderly client's identity and display data between screens as a Parcelable. That
 * data covers ids, sex, organisation, type, names, address, sequence and client numbers, and a
 * photo URL. The scan activities receive it under the "oldie_bean" extra and pass it on unchanged.
 * writeToParcel and the Parcel constructor must list the fields in the same order. getShowNO picks
 * which of the two numbers to display.
 */
package com.elverix.htoh.nurse.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ObjectRequest;

public class ClientInforBean extends ObjectRequest<ClientInforBean> implements Parcelable{

	public int id;         //老人id
         
	public int uid;

	  private int sex;       //老人性别

	public String orgId;   //老人的机构id

	public String type;    //老人的类型id

  private String nickName;  //老人的昵称

	private String name; //老人姓名

	private String address; //老人的地址

	private String seqNO;  //老人的人员顺序号

	private String clinetNO; //老人的编号

	private String headPhotoURL;  //老人的头像

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * The client's name is stored in the field name but exposed only through getClinetName and
	 * setClinetName.
	 */
	public String getClinetName() {
		return name;
	}

	public void setClinetName(String clinetName) {
		this.name = clinetName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(String seqNO) {
		this.seqNO = seqNO;
	}

	public String getHeadPhotoURL() {
		return headPhotoURL;
	}

	public void setHeadPhotoURL(String headPhotoURL) {
		this.headPhotoURL = headPhotoURL;
	}

	public String getClinetNO() {
		return clinetNO;
	}

	public void setClinetNO(String clinetNO) {
		this.clinetNO = clinetNO;
	}

	/**
	 * Returns seqNO unless it is null, blank after trimming, or the text "null" in any letter
	 * case; in those cases it returns clinetNO instead. For example, seqNO " NULL " gives
	 * clinetNO, while "A07" gives "A07". The fallback clinetNO may itself be null.
	 */
	public String getShowNO() {
    if (seqNO == null || "".equals(seqNO.trim()) || "null".equalsIgnoreCase(seqNO.trim())) {
      return clinetNO;
    }

    return seqNO;
	}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The three int fields are autoboxed and written with writeValue. The Parcel constructor reads
    // them with readValue, casts each to Integer and unboxes it, so these writes and reads must
    // stay paired in the same order.
    dest.writeValue(id);
    dest.writeValue(uid);
    dest.writeValue(sex);
    dest.writeString(orgId);
    dest.writeString(address);
    dest.writeString(type);
    dest.writeString(nickName);
    dest.writeString(name);
    dest.writeString(seqNO);
    dest.writeString(clinetNO);
    dest.writeString(headPhotoURL);
  }

  public static final Parcelable.Creator<ClientInforBean> CREATOR
      = new Parcelable.Creator<ClientInforBean>() {
    public ClientInforBean createFromParcel(Parcel in) {
      return new ClientInforBean(in);
    }

    public ClientInforBean[] newArray(int size) {
      return new ClientInforBean[size];
    }
  };

  /**
   * Reads in exactly the order writeToParcel writes: three values first, then eight strings.
   */
  public ClientInforBean(Parcel in) {
    id = (Integer) in.readValue(null);
    uid = (Integer) in.readValue(null);
    sex = (Integer) in.readValue(null);
    orgId = in.readString();
    address = in.readString();
    type = in.readString();
    nickName = in.readString();
    name = in.readString();
    seqNO = in.readString();
    clinetNO = in.readString();
    headPhotoURL = in.readString();
  }
}

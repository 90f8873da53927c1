/*
 * Life record type with an id and a name that can travel between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same two fields in the same order.
 */
package com.elverix.htoh.nurse.work.life;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 生活记录类型
 */
public class JgLifeRecordTypeDto extends ArrayRequest<JgLifeRecordTypeDto> implements Parcelable {
	private Integer id;
	private String name;

	public JgLifeRecordTypeDto() {
		super();
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps a null id intact, which writeInt could not do.
		dest.writeValue(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<JgLifeRecordTypeDto> CREATOR
			= new Parcelable.Creator<JgLifeRecordTypeDto>() {
		public JgLifeRecordTypeDto createFromParcel(Parcel in) {
			return new JgLifeRecordTypeDto(in);
		}

		public JgLifeRecordTypeDto[] newArray(int size) {
			return new JgLifeRecordTypeDto[size];
		}
	};

	public JgLifeRecordTypeDto(Parcel in) {
		// Values are read in write order. A new field must be added at the same place in both
		// methods.
		id = (Integer) in.readValue(null);
		name = in.readString();
	}

}

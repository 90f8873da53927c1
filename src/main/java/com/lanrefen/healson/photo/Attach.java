package com.lanrefen.healson.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A record photo. id: 0 local file not uploaded yet, -1 local file missing, &gt;0 server
 * attachment id. path: the local file, or the server path under BASE_URL_RES once uploaded.
 */
public class Attach implements Parcelable {

	private int id;
	private String path;

	public Attach() {
	}

	/**
	 * Reads in the order writeToParcel writes: id, then path. A new field must be added to both
	 * methods at the same position, or every later value is read misaligned.
	 */
	protected Attach(Parcel in) {
		id = in.readInt();
		path = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(path);
	}

	public static final Creator<Attach> CREATOR = new Creator<Attach>() {
		@Override
		public Attach createFromParcel(Parcel in) {
			return new Attach(in);
		}

		@Override
		public Attach[] newArray(int size) {
			return new Attach[size];
		}
	};
}

/*
 * Nurse project type with an id, a name and its projects, which can be passed between components
 * as a Parcelable. Only id and name go through the parcel, so a copy rebuilt by CREATOR has a null
 * project list.
 */
package com.elverix.htoh.nurse.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

import java.util.List;

/**
 * 护理项目类型
 */
public class NurseProjectTypeDto extends ArrayRequest<NurseProjectTypeDto> implements Parcelable{
    private Integer id;
    
    private String name;
    
    /**
     * Not written to the parcel.
     */
    private List<NurseProjectDto> projectList;

    public NurseProjectTypeDto() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NurseProjectDto> getProjectList() {
        return projectList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip, which
        // writeInt could not do.
        dest.writeValue(id);
        dest.writeString(name);
    }
    
    public static final Parcelable.Creator<NurseProjectTypeDto> CREATOR
            = new Parcelable.Creator<NurseProjectTypeDto>() {
        public NurseProjectTypeDto createFromParcel(Parcel in) {
            return new NurseProjectTypeDto(in);
        }

        public NurseProjectTypeDto[] newArray(int size) {
            return new NurseProjectTypeDto[size];
        }
    };
    
    /**
     * Reads must follow the order that writeToParcel writes, id first and then name. Reordering
     * either side swaps or corrupts the values.
     */
    public NurseProjectTypeDto(Parcel in) {
        // A null class loader is enough here because the value read back is an Integer or null.
        id = (Integer) in.readValue(null);
        name = in.readString();
    }

}

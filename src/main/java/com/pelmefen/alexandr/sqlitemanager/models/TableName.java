/*
 * Wraps a single table name so it can be passed through a Parcel; the name is the only field
 * written and read, and a null name survives the round trip.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TableName implements Parcelable {
    public static final Creator<TableName> CREATOR = new Creator<TableName>() {
        @Override
        public TableName createFromParcel(Parcel source) {
            return new TableName(source);
        }

        @Override
        public TableName[] newArray(int size) {
            return new TableName[size];
        }
    };

    private final String name;

    public TableName(String name) {
        this.name = name;
    }

    private TableName(Parcel source) {
        // Reads back the one string that writeToParcel wrote.
        this.name = source.readString();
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
        dest.writeString(name);
    }
}

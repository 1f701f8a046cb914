/*
 * Describes one table column: name, declared type, NOT NULL, primary key, default value and a
 * separately set unique flag. It can be passed through a Parcel. getAffinity maps the declared
 * type text to one of four ColumnType values by substring tests. The parcel carries only name,
 * type, the two constraint flags and the default value, so unique reads back false after a round
 * trip, and equals ignores it as well.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ColumnInfo implements Parcelable {
    public static final Creator<ColumnInfo> CREATOR = new Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel source) {
            return new ColumnInfo(source);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };

    private String name;
    private String type;
    private boolean notNull;
    private String defaultValue;
    private boolean primaryKey;
    private boolean unique;

    public ColumnInfo(String name, String type, boolean notNull, boolean primaryKey,
                      String defaultValue) {
        this.name = name;
        this.type = type;
        this.notNull = notNull;
        this.primaryKey = primaryKey;
        this.defaultValue = defaultValue;

        // A null default is stored as an empty string, so objects built here never return null
        // from getDefaultValue.
        if (defaultValue == null) {
            this.defaultValue = "";
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ColumnType getAffinity() {
        // The checks run in order and match substrings, so "BIGINT" gives INTEGER, "VARCHAR(20)"
        // gives TEXT, and a type matching none, such as "NUMERIC", gives null; type must be
        // non-null.
        String type = this.type.toUpperCase();
        if (type.contains("INT") || type.contains("BOOL")) {
            return ColumnType.INTEGER;
        }

        if (type.contains("BLOB")) return ColumnType.BLOB;

        if (type.contains("TEXT") || type.contains("VARCHAR")) return ColumnType.TEXT;

        if (type.contains("REAL") || type.contains("FLOAT")) return ColumnType.REAL;

        return null;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public enum ColumnType {
        INTEGER, REAL, TEXT, BLOB
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnInfo) {
            ColumnInfo info = (ColumnInfo) obj;
            // name and type must be non-null on this object; the default value is compared
            // null-safely.
            return this.name.equals(info.name)
                    && this.type.equals(info.type)
                    && this.notNull == info.notNull
                    && this.primaryKey == info.primaryKey
                    && TextUtils.equals(this.defaultValue, info.defaultValue);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the order read in the Parcel constructor below.
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeByte((byte) (this.notNull ? 1 : 0));
        dest.writeByte((byte) (this.primaryKey ? 1 : 0));
        dest.writeString(this.defaultValue);
    }

    protected ColumnInfo(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.notNull = in.readByte() != 0;
        this.primaryKey = in.readByte() != 0;
        this.defaultValue = in.readString();
    }
}

/*
 * Holds a value entered for one column, as text or as BLOB bytes, with flags for NULL, BLOB and
 * NOT NULL, and carries it through a Parcel. Only the name is set at construction; type, value,
 * data and the flags are set afterward. writeToParcel and the private Parcel constructor must keep
 * the same field order: name, notNull, blob, null flag, value marker and value, data length and
 * bytes, then type. equals compares all seven fields.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ColumnOptions implements Parcelable {
    public static final Creator<ColumnOptions> CREATOR = new Creator<ColumnOptions>() {
        @Override
        public ColumnOptions createFromParcel(Parcel source) {
            return new ColumnOptions(source);
        }

        @Override
        public ColumnOptions[] newArray(int size) {
            return new ColumnOptions[size];
        }
    };

    private String name;
    private String type;
    private boolean notNull;
    /**
     * blob and nullValue are independent flags; nothing here makes them exclusive or checks them
     * against value and data.
     */
    private boolean blob = false;
    private boolean nullValue = false;
    private String value = null;
    private byte[] data = null;

    private ColumnOptions(Parcel source) {
        name = source.readString();
        notNull = source.readInt() == 1;

        blob = source.readInt() == 1;
        nullValue = source.readInt() == 1;

        // -1 means no value was written. Any other number means a string follows.
        int present = source.readInt();
        if (present != -1) {
            value = source.readString();
        }

        present = source.readInt();
        if (present != -1) {
            // The array is allocated at the written length, and readByteArray then fills it from
            // the parcel.
            data = new byte[present];
            source.readByteArray(data);
        }

        type = source.readString();
    }

    public ColumnOptions(String name) {
        // Type, value and data start null and every flag starts false until set.
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isBlob() {
        return blob;
    }

    public void setBlob(boolean blob) {
        this.blob = blob;
    }

    public boolean isNull() {
        return nullValue;
    }

    public void setNull(boolean nullValue) {
        this.nullValue = nullValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnOptions) {
            ColumnOptions options = (ColumnOptions) obj;
            // Byte data is compared by content. name must be non-null on this instance.
            return blob == options.blob
                    && nullValue == options.nullValue
                    && notNull == options.notNull
                    && name.equals(options.name)
                    && ((value == null && options.value == null)
                        || (value != null && value.equals(options.value)))
                    && Arrays.equals(data, options.data)
                    && (type == null ? options.type == null : type.equals(options.type));
        }
        // Here obj is not a ColumnOptions, so Object.equals returns false.
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value is flagged 1 or -1, while data is flagged by its length or -1. The reader
        // treats any value other than -1 as present.
        int present = value != null ? 1 : -1;
        // An empty array writes length 0, which still counts as present, so it reads back as an
        // empty array rather than null.
        int length = data != null ? data.length : -1;

        dest.writeString(name);
        dest.writeInt(notNull ? 1 : 0);

        dest.writeInt(blob ? 1 : 0);
        dest.writeInt(nullValue ? 1 : 0);

        dest.writeInt(present);
        if (present != -1) {
            dest.writeString(value);
        }

        dest.writeInt(length);
        if (length != -1) {
            dest.writeByteArray(data);
        }

        dest.writeString(type);
    }
}

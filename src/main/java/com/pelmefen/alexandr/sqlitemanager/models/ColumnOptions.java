package com.pelmefen.alexandr.sqlitemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Parcelable settings for one column. Optional fields are written behind presence markers.
 */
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
    private String comment;
    private boolean checked;
    private boolean hidden = false;
    private boolean locked = false;
    private String collation = null;
    private byte[] data = null;

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    private ColumnOptions(Parcel source) {
        name = source.readString();
        checked = source.readInt() == 1;

        hidden = source.readInt() == 1;
        locked = source.readInt() == 1;

        // -1 means no collation was written. Any other value means a string follows.
        int notNull = source.readInt();
        if (notNull != -1) {
            collation = source.readString();
        }

        // The variable is reused as the byte length, with -1 for null data. The array must be
        // pre-sized, because readByteArray requires an exact length match.
        notNull = source.readInt();
        if (notNull != -1) {
            data = new byte[notNull];
            source.readByteArray(data);
        }

        comment = source.readString();
    }

    public ColumnOptions(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCollation(String collation) {
        this.collation = collation;
    }

    public String getCollation() {
        return collation;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnOptions) {
            ColumnOptions options = (ColumnOptions) obj;
            // Byte data is compared by content. name must be non-null on this instance.
            return hidden == options.hidden
                    && locked == options.locked
                    && checked == options.checked
                    && name.equals(options.name)
                    && ((collation == null && options.collation == null)
                        || (collation != null && collation.equals(options.collation)))
                    && Arrays.equals(data, options.data)
                    && (comment == null ? options.comment == null : comment.equals(options.comment));
        }
        // Any other type falls back to Object identity.
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Collation is flagged 1 or -1, while data is flagged by its length or -1. The reader
        // treats any value other than -1 as present.
        int notNull = collation != null ? 1 : -1;
        int length = data != null ? data.length : -1;

        dest.writeString(name);
        dest.writeInt(checked ? 1 : 0);

        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);

        dest.writeInt(notNull);
        if (notNull != -1) {
            dest.writeString(collation);
        }

        dest.writeInt(length);
        if (length != -1) {
            dest.writeByteArray(data);
        }

        dest.writeString(comment);
    }
}

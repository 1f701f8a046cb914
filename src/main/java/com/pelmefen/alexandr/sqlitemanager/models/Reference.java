/*
 * Holds an immutable id, title and Uri that can travel through a Parcel, with the Uri written as
 * its string form and parsed back on reading.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Reference implements Parcelable {
    public static final Creator<Reference> CREATOR = new Creator<Reference>() {
        @Override
        public Reference createFromParcel(Parcel source) {
            return new Reference(source);
        }

        @Override
        public Reference[] newArray(int size) {
            return new Reference[size];
        }
    };

    private final int id;
    private final String title;
    private final Uri uri;

    public Reference(int id, String title, Uri uri) {
        this.id = id;
        this.title = title;
        this.uri = uri;
    }

    private Reference(Parcel source) {
        id = source.readInt();
        title = source.readString();
        // Uri.parse turns the written string back into a Uri equal to the one written.
        uri = Uri.parse(source.readString());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // uri must be non-null here because toString is called on it; writes stay in the order the
        // Parcel constructor reads them.
        dest.writeString(uri.toString());
    }
}

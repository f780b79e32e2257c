/*
 * A language made of an id and a name, carried between Android components as a Parcelable. Both
 * strings are written and read in the same order, id then name, so a change to one side must be
 * mirrored on the other.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language a specialist speaks, as listed in the reference data and on a visit. Gson reads it
 * from {"id", "name"}.
 */
public class Language implements Parcelable {
    private String id;
    private String name;

    /**
     * An empty instance that Gson fills from the JSON keys.
     */
    public Language() {
    }

    public String getId() {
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
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected Language(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}

/*
 * Holds a stored picture's id, blob key, serving URL and resource id, and carries them between
 * Android components as a Parcelable. The setters fill it when it is built by hand and Gson fills
 * it from JSON; of the four fields, only the resource id has a getter. writeToParcel and the
 * Parcel constructor must write and read the four fields in the same order.
 */
package com.alnovo.go_beauty.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored picture: read by RequestJsonBuilder.readPhoto from {"id", "blobKey", "servingUrl"} and
 * by Gson inside a visit's "photos", where "resourceId" names the uploaded resource.
 */
public class Photo implements Parcelable {
    private Integer id;
    private String blobKey;
    private String servingUrl;
    private String resourceId;

    public Photo() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBlobKey(String blobKey) {
        this.blobKey = blobKey;
    }

    public void setServingUrl(String servingUrl) {
        this.servingUrl = servingUrl;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the Integer with a type tag so that a null id survives the round trip;
        // the constructor reads it back with readValue.
        dest.writeValue(this.id);
        dest.writeString(this.blobKey);
        dest.writeString(this.servingUrl);
        dest.writeString(this.resourceId);
    }

    protected Photo(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.blobKey = in.readString();
        this.servingUrl = in.readString();
        this.resourceId = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}

package com.alnovo.go_beauty.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push notification payload that can be passed between components as a Parcelable.
 */
public class PushData implements Parcelable {

    private String title;
    private String body;
    private String type;
    private boolean read;
    private String imageUrl;
    private String actionUrl;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public PushData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. read is written after
        // the strings, not in declaration order, so add any new field at the same position in both
        // places.
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.type);
        dest.writeString(this.imageUrl);
        dest.writeString(this.actionUrl);
        // The boolean travels as one byte, and any nonzero byte reads back as true.
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
    }

    protected PushData(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        this.type = in.readString();
        this.imageUrl = in.readString();
        this.actionUrl = in.readString();
        this.read = in.readByte() != 0;
        this.count = in.readInt();
    }

    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel source) {
            return new PushData(source);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };
}

/*
 * Carries a push notification's request id, message, type, title, text, read flag and notification
 * id between Android components as a Parcelable. Instances are filled through setters after the
 * no-argument constructor. The parcel constructor restores the fields in exactly the order
 * writeToParcel writes them.
 */
package com.alnovo.go_beauty.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PushData implements Parcelable {

    private String requestId;
    private String message;
    private String type;
    private boolean read;
    private String notificationText;
    private String notificationTitle;
    private int notificationId;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public PushData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.notificationText);
        dest.writeString(this.notificationTitle);
        // The boolean is stored as a byte: 1 for true, 0 for false.
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeInt(this.notificationId);
    }

    protected PushData(Parcel in) {
        this.requestId = in.readString();
        this.message = in.readString();
        this.type = in.readString();
        this.notificationText = in.readString();
        this.notificationTitle = in.readString();
        // Any nonzero byte reads back as true.
        this.read = in.readByte() != 0;
        this.notificationId = in.readInt();
    }

    /**
     * Lets Android rebuild instances from a parcel, for example when one is passed in an Intent
     * extra or a Bundle.
     */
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

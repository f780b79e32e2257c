/*
 * Holds a client's name and profile picture id and flattens them into an Android Parcel so the
 * object can be passed between components. writeToParcel and the Parcel constructor must handle
 * the two strings in the same order, and CREATOR is how the platform rebuilds the object from a
 * parcel.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientUser implements Parcelable {
    private String name;
    private String profilePictureId;

    public ClientUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.profilePictureId);
    }

    protected ClientUser(Parcel in) {
        this.name = in.readString();
        this.profilePictureId = in.readString();
    }

    public static final Parcelable.Creator<ClientUser> CREATOR = new Parcelable.Creator<ClientUser>() {
        @Override
        public ClientUser createFromParcel(Parcel source) {
            return new ClientUser(source);
        }

        @Override
        public ClientUser[] newArray(int size) {
            return new ClientUser[size];
        }
    };
}

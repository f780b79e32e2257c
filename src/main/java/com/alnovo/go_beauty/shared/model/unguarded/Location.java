/*
 * Holds a visit address: the server's location id, the address text that is shown, directions for
 * finding the place and its coordinates. Gson fills it through the no-argument constructor, while
 * the five-argument constructor builds it in the app. Setters let the address text, directions and
 * coordinates change afterwards, but the id stays as it was set. It travels between components as
 * a Parcelable whose write and read sides share one field order.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The address of a visit. Gson reads it inside a visit under "location" with the keys id,
 * address, directions, latitude and longitude; RequestJsonBuilder writes the same keys.
 */
public class Location implements Parcelable {
    private String id;
    private String address;
    /**
     * The JSON key is plural while the field is singular; without this annotation Gson would look
     * for "direction" and leave the field null.
     */
    @SerializedName("directions")
    private String direction;
    private double latitude;
    private double longitude;

    public Location() {
    }

    /**
     * id is the supported-location id the server gave for the point, address the text shown for
     * it.
     */
    public Location(String id, double latitude, double longitude, String address, String direction) {
        // The constructor takes latitude and longitude before address and direction, which differs
        // from the field and parcel order, so callers must pass the arguments in this order.
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.direction = direction;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.address);
        dest.writeString(this.direction);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected Location(Parcel in) {
        this.id = in.readString();
        this.address = in.readString();
        this.direction = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}

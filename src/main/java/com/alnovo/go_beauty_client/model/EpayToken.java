/*
 * Holds an ePay session token with its expiry and the account's KIN, username and real name,
 * mapped from JSON by Gson and passable between components as a Parcelable. All six fields are
 * Strings, and they are parcelled in declaration order. status is the only field mapped from a
 * lower-case JSON key; the other five use upper-case keys. The no-argument constructor leaves
 * every field null until Gson or the setters fill it.
 */
package com.alnovo.go_beauty_client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpayToken implements Parcelable {


    /**
     * The JSON key here is lower-case "status", while every other key in this class is upper-case.
     */
    @Expose
    @SerializedName(value = "status")
    private String status;


    @Expose
    @SerializedName(value = "TOKEN")
    private String token;


    @Expose
    @SerializedName(value = "EXPIRES")
    private String expires;


    @Expose
    @SerializedName(value = "KIN")
    private String kin;


    @Expose
    @SerializedName(value = "USERNAME")
    private String username;


    @Expose
    @SerializedName(value = "REALNAME")
    private String realname;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getKin() {
        return kin;
    }

    public void setKin(String kin) {
        this.kin = kin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public EpayToken() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is status, token, expires, kin, username, realname. The Parcel constructor
     * reads back in exactly this order, so the two methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.token);
        dest.writeString(this.expires);
        dest.writeString(this.kin);
        dest.writeString(this.username);
        dest.writeString(this.realname);
    }

    /**
     * Each readString pairs with the writeString in the same position in writeToParcel. Reordering
     * either side would shift every later value into the wrong field.
     */
    protected EpayToken(Parcel in) {
        this.status = in.readString();
        this.token = in.readString();
        this.expires = in.readString();
        this.kin = in.readString();
        this.username = in.readString();
        this.realname = in.readString();
    }

    public static final Parcelable.Creator<EpayToken> CREATOR = new Parcelable.Creator<EpayToken>() {
        @Override
        public EpayToken createFromParcel(Parcel source) {
            return new EpayToken(source);
        }

        @Override
        public EpayToken[] newArray(int size) {
            return new EpayToken[size];
        }
    };
}

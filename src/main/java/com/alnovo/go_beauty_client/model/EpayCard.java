/*
 * Holds one payment card record that Gson fills from upper-case JSON keys such as ID, BALANCE and
 * EXPIRES, and that can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the seven fields in the same order, because a Parcel is read
 * back strictly in sequence. The CREATOR field is what Android uses to rebuild instances and
 * arrays from a Parcel. Every field except type is a plain String, including balance and verified,
 * so no parsing happens here.
 */
package com.alnovo.go_beauty_client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpayCard implements Parcelable {

    @Expose
    @SerializedName(value = "ID")
    private String id;


    @Expose
    @SerializedName(value = "VERIFIED")
    private String verified;


    @Expose
    @SerializedName(value = "PIC")
    private String pic;


    @Expose
    @SerializedName(value = "BALANCE")
    private String balance;


    @Expose
    @SerializedName(value = "NAME")
    private String name;


    /**
     * Unlike the other fields, type is a primitive int, so it reads as 0 when the JSON has no TYPE
     * key.
     */
    @Expose
    @SerializedName(value = "TYPE")
    private int type;


    @Expose
    @SerializedName(value = "EXPIRES")
    private String expires;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written in the order id, verified, pic, balance, name, type, expires. Any
     * field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.verified);
        dest.writeString(this.pic);
        dest.writeString(this.balance);
        dest.writeString(this.name);
        // writeValue boxes the int into an Integer and writes a type tag before it, which is why
        // the reader uses readValue rather than readInt.
        dest.writeValue(this.type);
        dest.writeString(this.expires);
    }

    public EpayCard() {
    }

    protected EpayCard(Parcel in) {
        this.id = in.readString();
        this.verified = in.readString();
        this.pic = in.readString();
        this.balance = in.readString();
        this.name = in.readString();
        // readValue returns an Object, so it is cast to Integer and then unboxed into the int
        // field. This matches the boxed value that writeToParcel wrote.
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.expires = in.readString();
    }

    public static final Parcelable.Creator<EpayCard> CREATOR = new Parcelable.Creator<EpayCard>() {
        @Override
        public EpayCard createFromParcel(Parcel source) {
            return new EpayCard(source);
        }

        @Override
        public EpayCard[] newArray(int size) {
            return new EpayCard[size];
        }
    };
}

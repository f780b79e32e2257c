/*
 * Describes a specialist: rating, biography, creation date, favourite flag, categories and profile
 * picture id. Gson fills it, and afterwards only the favourite flag can be changed. As a
 * Parcelable, writeToParcel and the Parcel constructor keep the same field order. The date and the
 * flag have no direct Parcel call, so they are encoded by hand, the date as epoch milliseconds and
 * the flag as one byte.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A specialist. Gson reads it from the provider lists and from a visit's "provider" with the keys
 * id, name, rating, ratingCount, professionalProducts, biography, createdAt (an ISO-8601 date),
 * isFavorite, categories and profilePictureId.
 */
public class ServiceProvider implements Parcelable {
    private String id;
    private String name;
    private double rating;
    private int ratingCount;
    private String professionalProducts;
    private String biography;
    private Date createdAt;
    private boolean isFavorite;
    private ArrayList<AppCategory> categories;
    private String profilePictureId;

    public ServiceProvider() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getProfessionalProducts() {
        return professionalProducts;
    }

    public String getBiography() {
        return biography;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * The favourite flag is the one field with a setter, so it can change after the object is
     * loaded.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public ArrayList<AppCategory> getCategories() {
        return categories;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.rating);
        dest.writeInt(this.ratingCount);
        dest.writeString(this.professionalProducts);
        dest.writeString(this.biography);
        // A null date is written as -1 and read back as null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        // The boolean goes out as one byte, 1 or 0, and the constructor treats any non-zero byte
        // as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        // writeTypedList writes the list length, or -1 for a null list, followed by each
        // AppCategory. createTypedArrayList rebuilds the list with AppCategory.CREATOR, so the two
        // calls must stay paired.
        dest.writeTypedList(this.categories);
        dest.writeString(this.profilePictureId);
    }

    protected ServiceProvider(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.rating = in.readDouble();
        this.ratingCount = in.readInt();
        this.professionalProducts = in.readString();
        this.biography = in.readString();
        long created = in.readLong();
        // The -1 marker written for a missing date becomes null here; any other value, for example
        // 0, becomes a Date at that epoch millisecond.
        this.createdAt = created == -1 ? null : new Date(created);
        this.isFavorite = in.readByte() != 0;
        this.categories = in.createTypedArrayList(AppCategory.CREATOR);
        this.profilePictureId = in.readString();
    }

    public static final Parcelable.Creator<ServiceProvider> CREATOR = new Parcelable.Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel source) {
            return new ServiceProvider(source);
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };
}

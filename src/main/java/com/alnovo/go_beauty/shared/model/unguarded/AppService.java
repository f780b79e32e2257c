/*
 * Gson model of a bookable service within a category, made Parcelable so it can be passed between
 * components. As in AppCategory, the name and description getters prefer the single server value
 * and otherwise pick the Bulgarian or English variant. Equality and hashing use only the id, so
 * services from different responses with the same id count as one in sets and maps. The isSelected
 * flag is neither serialized nor parceled.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppService implements Parcelable {

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("descriptionBg")
    @Expose
    private String descriptionBg;

    @SerializedName("descriptionEn")
    @Expose
    private String descriptionEn;

    @SerializedName("duration")
    @Expose
    private Integer duration;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;

    @SerializedName("nameBg")
    @Expose
    private String nameBg;

    @SerializedName("nameEn")
    @Expose
    private String nameEn;

    @SerializedName("orderNumber")
    @Expose
    private Integer orderNumber;

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("discountPrice")
    @Expose
    private double discountPrice;

    @SerializedName("serviceCategoryId")
    @Expose
    private String serviceCategoryId;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * transient makes Gson skip this field, and writeToParcel leaves it out, so a service rebuilt
     * from JSON or from a parcel always starts unselected.
     */
    public transient boolean isSelected;

    public AppService() {
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDescriptionBg() {
        return descriptionBg;
    }

    public void setDescriptionBg(String descriptionBg) {
        this.descriptionBg = descriptionBg;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getNameBg() {
        return nameBg;
    }

    public void setNameBg(String nameBg) {
        this.nameBg = nameBg;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getServiceCategoryId() {
        return serviceCategoryId;
    }

    public void setServiceCategoryId(String serviceCategoryId) {
        this.serviceCategoryId = serviceCategoryId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDescription() {
        // If description is set, it is returned in any language; otherwise descriptionBg is
        // returned when Bulgarian is active, else descriptionEn.
        return description == null ? AppPreferences.isBulgarian() ? descriptionBg : descriptionEn : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        // Uses the same fallback as getDescription, with name, nameBg and nameEn.
        return name == null ? AppPreferences.isBulgarian() ? nameBg : nameEn : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppService)) return false;

        AppService that = (AppService) o;

        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        // Matches equals: the hash comes from the id alone, which must also be non-null here.
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createdAt);
        dest.writeString(this.descriptionBg);
        dest.writeString(this.descriptionEn);
        dest.writeValue(this.duration);
        dest.writeString(this.id);
        dest.writeValue(this.isDeleted);
        dest.writeString(this.nameBg);
        dest.writeString(this.nameEn);
        dest.writeValue(this.orderNumber);
        dest.writeDouble(this.price);
        dest.writeDouble(this.discountPrice);
        dest.writeString(this.serviceCategoryId);
        dest.writeString(this.updatedAt);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    protected AppService(Parcel in) {
        this.createdAt = in.readString();
        this.descriptionBg = in.readString();
        this.descriptionEn = in.readString();
        // readValue gives back null when null was written, matching the writeValue calls above.
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id = in.readString();
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nameBg = in.readString();
        this.nameEn = in.readString();
        this.orderNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.price = in.readDouble();
        this.discountPrice = in.readDouble();
        this.serviceCategoryId = in.readString();
        this.updatedAt = in.readString();
        this.name = in.readString();
        this.description = in.readString();
    }

    public static final Creator<AppService> CREATOR = new Creator<AppService>() {
        @Override
        public AppService createFromParcel(Parcel source) {
            return new AppService(source);
        }

        @Override
        public AppService[] newArray(int size) {
            return new AppService[size];
        }
    };
}

/*
 * Gson model of a service category sent by the server, which can also be passed between Android
 * components as a Parcelable. Names and descriptions come as a single value plus Bulgarian and
 * English variants. The getters prefer the single value and otherwise return the variant chosen by
 * AppPreferences.isBulgarian(). writeToParcel and the parcel constructor keep one fixed field
 * order, and the boxed fields go through writeValue and readValue so that null survives the round
 * trip.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppCategory implements Parcelable {

    /**
     * Values expected in priceCalculationStrategy; this class itself uses only OPTION_SINGLE, as
     * the field's default.
     */
    public static final String OPTION_SINGLE = "SINGLE_CHOICE";
    public static final String OPTION_MULTI = "MULTIPLE_CHOICE";

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("descriptionBg")
    @Expose
    private String descriptionBg;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("descriptionEn")
    @Expose
    private String descriptionEn;

    @SerializedName("iconActiveId")
    @Expose
    private String iconActiveId;

    @SerializedName("iconInactiveId")
    @Expose
    private String iconInactiveId;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;

    @SerializedName("nameBg")
    @Expose
    private String nameBg;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("nameEn")
    @Expose
    private String nameEn;

    @SerializedName("orderNumber")
    @Expose
    private Integer orderNumber;

    @SerializedName("priceCalculationStrategy")
    @Expose
    private String priceCalculationStrategy = OPTION_SINGLE;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("iconHeaderId")
    @Expose
    private String iconHeaderId;

    public AppCategory() {
    }

    /**
     * Builds a minimal category with only an id and a header icon; every other field stays null
     * and the strategy is single choice.
     */
    public AppCategory(String id, String iconHeaderId) {
        this.id = id;
        this.iconHeaderId = iconHeaderId;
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

    public String getIconActiveId() {
        return iconActiveId;
    }

    public void setIconActiveId(String iconActiveId) {
        this.iconActiveId = iconActiveId;
    }

    public String getIconInactiveId() {
        return iconInactiveId;
    }

    public void setIconInactiveId(String iconInactiveId) {
        this.iconInactiveId = iconInactiveId;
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

    public String getPriceCalculationStrategy() {
        return priceCalculationStrategy;
    }

    public void setPriceCalculationStrategy(String priceCalculationStrategy) {
        this.priceCalculationStrategy = priceCalculationStrategy;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getIconHeaderId() {
        return iconHeaderId;
    }

    public void setIconHeaderId(String iconHeaderId) {
        this.iconHeaderId = iconHeaderId;
    }

    public String getDescription() {
        // If description is set, it is returned in any language. If it is null and the app is in
        // Bulgarian, descriptionBg is returned; otherwise descriptionEn. The result can still be
        // null when the chosen variant is missing.
        return description == null ? AppPreferences.isBulgarian() ? descriptionBg : descriptionEn : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        // Follows the same rule as getDescription: name when present, else nameBg or nameEn by the
        // current language.
        return name == null ? AppPreferences.isBulgarian() ? nameBg : nameEn : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createdAt);
        dest.writeString(this.descriptionBg);
        dest.writeString(this.description);
        dest.writeString(this.descriptionEn);
        dest.writeString(this.iconActiveId);
        dest.writeString(this.iconInactiveId);
        dest.writeString(this.id);
        // writeValue is used for Boolean and Integer so that a null is written as a null marker
        // instead of failing when unboxed.
        dest.writeValue(this.isDeleted);
        dest.writeString(this.nameBg);
        dest.writeString(this.name);
        dest.writeString(this.nameEn);
        dest.writeValue(this.orderNumber);
        dest.writeString(this.priceCalculationStrategy);
        dest.writeString(this.updatedAt);
        dest.writeString(this.iconHeaderId);
    }

    protected AppCategory(Parcel in) {
        this.createdAt = in.readString();
        this.descriptionBg = in.readString();
        this.description = in.readString();
        this.descriptionEn = in.readString();
        this.iconActiveId = in.readString();
        this.iconInactiveId = in.readString();
        this.id = in.readString();
        // readValue returns the boxed value, or null if null was written.
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nameBg = in.readString();
        this.name = in.readString();
        this.nameEn = in.readString();
        this.orderNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        // A parcel that carries null here yields null; the OPTION_SINGLE default is not applied
        // again on this path.
        this.priceCalculationStrategy = in.readString();
        this.updatedAt = in.readString();
        this.iconHeaderId = in.readString();
    }

    public static final Creator<AppCategory> CREATOR = new Creator<AppCategory>() {
        @Override
        public AppCategory createFromParcel(Parcel source) {
            return new AppCategory(source);
        }

        @Override
        public AppCategory[] newArray(int size) {
            return new AppCategory[size];
        }
    };
}

/*
 * Puts the category list and the language list into one Parcelable so both can travel between
 * components together. Each list is written with writeTypedList, which uses each element's own
 * writeToParcel. The lists are rebuilt through each element type's CREATOR, in the same order they
 * were written.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoriesAndLanguages implements Parcelable {

    private ArrayList<AppCategory> categories;
    private ArrayList<Language> languages;

    public ArrayList<AppCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<AppCategory> categories) {
        this.categories = categories;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public CategoriesAndLanguages() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Categories are written first, so the parcel constructor must read them first; a null
        // list is written as a marker and read back as null.
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.languages);
    }

    protected CategoriesAndLanguages(Parcel in) {
        this.categories = in.createTypedArrayList(AppCategory.CREATOR);
        this.languages = in.createTypedArrayList(Language.CREATOR);
    }

    public static final Creator<CategoriesAndLanguages> CREATOR = new Creator<CategoriesAndLanguages>() {
        @Override
        public CategoriesAndLanguages createFromParcel(Parcel source) {
            return new CategoriesAndLanguages(source);
        }

        @Override
        public CategoriesAndLanguages[] newArray(int size) {
            return new CategoriesAndLanguages[size];
        }
    };
}

/*
 * Describes who a visit is for: a type, a gender, a phone number, and an age split into years and
 * months, stored as plain strings and ints. It also defines the gender and type values, and the
 * words and format templates that Visit.getDetailsDependingOnPatientType combines into a one-line
 * description. The object is Parcelable and writes and reads its five fields in a fixed order.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

public class Patient implements Parcelable {
    /**
     * These fill the %1$s slot of the templates below. PATIENT_BOY and PATIENT_GIRL are used for
     * CHILD patients, and PATIENT_MALE and PATIENT_FEMALE for all other cases.
     */
    public static final String PATIENT_BOY = "момче";
    public static final String PATIENT_GIRL = "момиче";
    public static final String PATIENT_FEMALE = "жена";
    public static final String PATIENT_MALE = "мъж";
    /**
     * The templates take the patient word as %1$s and ints as %2$d and %3$d. Passing a value that
     * is not an integer to a %d slot makes String.format throw.
     */
    public static final String PATIENT_INFORMATION_WITH_AGE = "Пациентът е %1$s на %2$d години.";
    public static final String PATIENT_INFORMATION_WITH_MONTHS = "Пациентът е %1$s на %2$d месеца.";
    public static final String PATIENT_INFORMATION_WITH_AGE_AND_MONTHS = "Пациентът е %1$s на %2$d години и %3$d месеца.";

    /**
     * Visit compares these gender and type values in switch statements, so stored values must
     * match them exactly, including case.
     */
    public static final String MALE = "MALE";
    public static final String FEMALE = "FEMALE";
    public static final String TYPE_OWNER = "OWNER";
    public static final String TYPE_CHILD = "CHILD";
    public static final String TYPE_ANOTHER_PERSON = "ANOTHER_PERSON";

    private String type;
    private String gender;
    private String phone;
    private int age;
    private int months;

    public Patient() {
    }

    public Patient(String type, String gender, String phone, int age, int months) {
        this.type = type;
        this.gender = gender;
        this.phone = phone;
        this.age = age;
        this.months = months;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.gender);
        dest.writeString(this.phone);
        dest.writeInt(this.age);
        dest.writeInt(this.months);
    }

    protected Patient(Parcel in) {
        this.type = in.readString();
        this.gender = in.readString();
        this.phone = in.readString();
        this.age = in.readInt();
        this.months = in.readInt();
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}

/*
 * Models one booking: its id, category, location, requested services, appointment and date, the
 * patient, client and provider, a status string, a rating, photos, and pricing and flag fields.
 * The status predicates group the status constants into finished, cancelable and canceled sets.
 * Location accessors read through to a Location that is created on first write, and setPhotos
 * keeps attachedResources in step with the photos' resource ids. getDetailsDependingOnPatientType
 * builds a sentence from the Patient templates. The class is Parcelable with a long fixed field
 * order, and its protected fields let Visitation copy them directly.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnovo.go_beauty.shared.model.Photo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Visit implements Parcelable {
    public static final String FAKE_ID = "FAKE_ID";

    /**
     * These status values are compared with equals in the predicates below. COMPLETED,
     * CLIENT_CANCELED and REFUNDED count as finished but not canceled, while DECLINED,
     * SERVICE_PROVIDER_CANCEL and EXPIRED count as both.
     */
    public static final String PENDING = "PENDING"; //process
    public static final String ACCEPTED = "ACCEPTED"; //process
    public static final String DECLINED = "DECLINED"; //canceled
    public static final String COMPLETED = "COMPLETED"; //finished
    public static final String CLIENT_CANCELED = "CLIENT_CANCELED"; //finished
    public static final String SERVICE_PROVIDER_CANCEL = "SERVICE_PROVIDER_CANCEL"; //canceled
    public static final String EXPIRED = "EXPIRED"; //canceled
    public static final String REFUNDED = "REFUNDED"; //finished


    /**
     * These are protected so the Visitation copy constructor can assign them directly; the private
     * fields below are copied there through setters.
     */
    protected String id;
    protected String additionalInformation;
    protected AppCategory category;
    protected Location location;
    protected ArrayList<AppService> services;
    protected ArrayList<String> attachedResources;
    protected String appointment;
    protected Calendar date;

    private Patient patient;
    private String status;
    private int requestNumber;
    private ClientUser client;
    private ServiceProvider provider;
    private int ratingFromClient;
    private ArrayList<Photo> photos;

    private String timeZone;
    private boolean canDuplicateOrRefund;
    private boolean isRated;
    private String phone;
    private String genderPreference;
    /**
     * Starts null; writeTypedList and createTypedArrayList carry a null list through a parcel as
     * null.
     */
    protected List<Language> languages = null;
    /**
     * Boxed so it can be null, which is why it is parceled with writeValue rather than
     * writeDouble.
     */
    private Double price;
    private boolean isDirect;

    public Visit() {
    }

    public Visit(String id) {
        this.id = id;
    }

    /**
     * Builds a visit around a new Location only; every other field keeps its default.
     */
    public Visit(String locationId, double lat, double lon, String address, String direction) {
        location = new Location(locationId, lat, lon, address, direction);
    }

    /**
     * Requires a patient whose type and gender are non-null, because switching on a null String
     * throws. For example, a CHILD with gender FEMALE, age 3 and months 2 gives the
     * years-and-months template filled with PATIENT_GIRL, 3 and 2.
     */
    public String getDetailsDependingOnPatientType() {
        String patientWord = "";
        int age = getPatient().getAge();
        switch (getPatient().getType()) {
            case Patient.TYPE_CHILD:
                switch (getPatient().getGender()) {
                    case Patient.MALE:
                        patientWord = Patient.PATIENT_BOY;
                        break;
                    case Patient.FEMALE:
                        patientWord = Patient.PATIENT_GIRL;
                        break;
                }

                // Only CHILD patients get month-aware text. A child whose age and months are both
                // 0 matches none of the three branches and falls through to the adult wording
                // below.
                int months = getPatient().getMonths();

                if (age > 0 && months == 0)
                    return String.format(Patient.PATIENT_INFORMATION_WITH_AGE, patientWord, age);
                else if (age > 0 && months != 0)
                    return String.format(Patient.PATIENT_INFORMATION_WITH_AGE_AND_MONTHS, patientWord, age, months);
                else if (age == 0 && months != 0)
                    return String.format(Patient.PATIENT_INFORMATION_WITH_MONTHS, patientWord, months);
        }

        // Non-child types land here, and so does a CHILD with age 0 and months 0. A gender other
        // than MALE or FEMALE leaves patientWord at its initial value. The result always uses the
        // years template, so the zero-month child is described as age 0.
        switch (getPatient().getGender()) {
            case Patient.MALE:
                patientWord = Patient.PATIENT_MALE;
                break;
            case Patient.FEMALE:
                patientWord = Patient.PATIENT_FEMALE;
                break;
        }
        return String.format(Patient.PATIENT_INFORMATION_WITH_AGE, patientWord, age);
    }

    /**
     * Joins the service names with newlines, so two services give two lines. Services must be
     * non-null, because the loop iterates getServices() directly.
     */
    public String getServicesNames(boolean yes) {
        ArrayList<String> names = new ArrayList<>();
        for (AppService service : getServices())
            names.add(service.getName());
        return TextUtils.join("\n", names);
    }

    /**
     * A null status is never finished. PENDING and ACCEPTED are the only named statuses left out
     * here, and isCancelable covers exactly those two.
     */
    public boolean isFinished() {
        return status != null && (status.equals(COMPLETED) || status.equals(CLIENT_CANCELED) || status.equals(SERVICE_PROVIDER_CANCEL) || status.equals(EXPIRED) || status.equals(REFUNDED) || status.equals(DECLINED));
    }

    public boolean isCancelable() {
        return status != null && (status.equals(PENDING) || status.equals(ACCEPTED));
    }

    public boolean isCanceled() {
        return status != null && (status.equals(SERVICE_PROVIDER_CANCEL) || status.equals(EXPIRED) || status.equals(DECLINED));
    }

    public String getAddress() {
        return location != null ? location.getAddress() : null;
    }

    /**
     * The address, direction and coordinate setters create an empty Location on first use, so a
     * visit built without one can be filled in field by field. The getters return null, or fixed
     * coordinates, and do not create a Location.
     */
    public void setAddress(String address) {
        if (this.location == null)
            this.location = new Location();

        this.location.setAddress(address);
    }

    public String getDirection() {
        return location != null ? location.getDirection() : null;
    }

    public void setDirection(String direction) {
        if (this.location == null)
            this.location = new Location();

        this.location.setDirection(direction);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        // default latitude when no location is set
        return location != null ? location.getLatitude() : 42.697693;
    }

    public void setLat(double lat) {
        if (this.location == null)
            this.location = new Location();

        this.location.setLatitude(lat);
    }

    public double getLon() {
        // default longitude when no location is set
        return location != null ? location.getLongitude() : 23.321834;
    }

    public void setLon(double lon) {
        if (this.location == null)
            this.location = new Location();

        this.location.setLongitude(lon);
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ArrayList<AppService> getServices() {
        return services;
    }

    public void setServices(ArrayList<AppService> services) {
        this.services = services;
    }

    public ArrayList<String> getAttachedResources() {
        return attachedResources;
    }

    public void setAttachedResources(ArrayList<String> attachedResources) {
        this.attachedResources = attachedResources;
    }

    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public AppCategory getCategory() {
        return category;
    }

    public void setCategory(AppCategory category) {
        this.category = category;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(int requestNumber) {
        this.requestNumber = requestNumber;
    }

    public ClientUser getClient() {
        return client;
    }

    public void setClient(ClientUser client) {
        this.client = client;
    }

    public ServiceProvider getProvider() {
        return provider;
    }

    public void setProvider(ServiceProvider provider) {
        this.provider = provider;
    }

    public int getRatingFromClient() {
        return ratingFromClient;
    }

    public void setRatingFromClient(int ratingFromClient) {
        this.ratingFromClient = ratingFromClient;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Stores the list and, when it holds at least one photo, replaces attachedResources with the
     * non-null resource ids in photo order. For example, photos with ids a, null and b give
     * attached resources a and b. A null or empty list leaves attachedResources unchanged.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;

        if (this.photos != null && this.photos.size() > 0) {
            ArrayList<String> resourceIds = new ArrayList<>();
            for (Photo photo : this.photos) {
                if (photo.getResourceId() != null)
                    resourceIds.add(photo.getResourceId());
            }

            this.setAttachedResources(resourceIds);
        }
    }


    public boolean isCanDuplicateOrRefund() {
        return canDuplicateOrRefund;
    }

    public void setCanDuplicateOrRefund(boolean canDuplicateOrRefund) {
        this.canDuplicateOrRefund = canDuplicateOrRefund;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGenderPreference() {
        return genderPreference;
    }

    public void setGenderPreference(String genderPreference) {
        this.genderPreference = genderPreference;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.additionalInformation);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.languages);
        dest.writeStringList(this.attachedResources);
        dest.writeString(this.appointment);
        // Calendar goes through Java serialization, which works because Calendar implements
        // Serializable.
        dest.writeSerializable(this.date);
        dest.writeParcelable(this.patient, flags);
        dest.writeString(this.status);
        dest.writeInt(this.requestNumber);
        dest.writeParcelable(this.client, flags);
        dest.writeParcelable(this.provider, flags);
        dest.writeInt(this.ratingFromClient);
        dest.writeTypedList(this.photos);
        dest.writeString(this.timeZone);
        // Each boolean is written as one byte, 1 for true and 0 for false, and any non-zero byte
        // is read back as true.
        dest.writeByte(this.canDuplicateOrRefund ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRated ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeString(this.genderPreference);
        dest.writeValue(this.price);
        dest.writeByte(this.isDirect ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step for step. Parcelable fields are read with their own class
     * loaders, and typed lists are rebuilt through each element type's CREATOR.
     */
    protected Visit(Parcel in) {
        this.id = in.readString();
        this.additionalInformation = in.readString();
        this.category = in.readParcelable(AppCategory.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.services = in.createTypedArrayList(AppService.CREATOR);
        this.languages = in.createTypedArrayList(Language.CREATOR);
        this.attachedResources = in.createStringArrayList();
        this.appointment = in.readString();
        this.date = (Calendar) in.readSerializable();
        this.patient = in.readParcelable(Patient.class.getClassLoader());
        this.status = in.readString();
        this.requestNumber = in.readInt();
        this.client = in.readParcelable(ClientUser.class.getClassLoader());
        this.provider = in.readParcelable(ServiceProvider.class.getClassLoader());
        this.ratingFromClient = in.readInt();
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.timeZone = in.readString();
        this.canDuplicateOrRefund = in.readByte() != 0;
        this.isRated = in.readByte() != 0;
        this.phone = in.readString();
        this.genderPreference = in.readString();
        // readValue returns null when a null price was written, so the cast to Double keeps that
        // null.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.isDirect = in.readByte() != 0;
    }

    /**
     * PageVisits rebuilds its item list through this CREATOR.
     */
    public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel source) {
            return new Visit(source);
        }

        @Override
        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };
}

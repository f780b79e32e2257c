/*
 * Carries the logged-in user's profile and, in the same object, the payment card on file: its
 * digits, holder name, card name and expiry month and year. The copy constructor gives a second
 * instance that can be edited without touching the first. hasCard decides from the card name alone
 * whether a card exists. Most fields have a getter and setter pair, but language, type and image
 * have only setters, so this class writes them without reading them back.
 */
package com.alnovo.go_beauty_client.model;

import com.alnovo.go_beauty.shared.model.Photo;

import java.util.Date;

/**
 * The logged-in user with the payment card on file. ApiJsonMapper writes and reads it by hand
 * (serializeUser / parseUser); the card fields are null while no card is on file.
 */
public class CardInfo {
    private String id;
    private String name;
    private String email;
    private String password;
    private String phone;
    private String language;
    private String gender;
    private String profilePictureId;
    private String type;
    private Photo image;
    private Date dateOfBirth;
    private String cardDigits;
    private String cardHolderName;
    private String cardName;
    /**
     * Both expiry parts are boxed so they can stay null while no card is on file.
     */
    private Integer expiryMonth;
    private Integer expiryYear;

    public CardInfo() {
    }

    /**
     * Every field is copied one by one. Strings and Integers are immutable, but the Photo and the
     * Date are shared references, so changes made to other's image or dateOfBirth objects
     * afterwards show up in this copy too.
     */
    public CardInfo(CardInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.email = other.email;
        this.password = other.password;
        this.phone = other.phone;
        this.language = other.language;
        this.gender = other.gender;
        this.profilePictureId = other.profilePictureId;
        this.type = other.type;
        this.image = other.image;
        this.dateOfBirth = other.dateOfBirth;
        this.cardDigits = other.cardDigits;
        this.cardHolderName = other.cardHolderName;
        this.cardName = other.cardName;
        this.expiryMonth = other.expiryMonth;
        this.expiryYear = other.expiryYear;
    }

    /**
     * A card is on file while it has a name.
     */
    public boolean hasCard() {
        // Only the card name is checked, so an object with digits or an expiry set but a null card
        // name counts as having no card. Setting cardName to null is what makes this false,
        // whatever the other card fields hold.
        return cardName != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The full name is the first and last name joined by a space.
     */
    public void setNames(String firstName, String lastName) {
        // String concatenation turns a null part into the text "null": setNames("Ann", "Lee")
        // gives "Ann Lee", while setNames("Ann", null) gives "Ann null".
        this.name = firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImage(Photo image) {
        this.image = image;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCardDigits() {
        return cardDigits;
    }

    public void setCardDigits(String cardDigits) {
        this.cardDigits = cardDigits;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(Integer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(Integer expiryYear) {
        this.expiryYear = expiryYear;
    }
}

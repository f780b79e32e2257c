/*
 * Extends Visit with a doctor, a payment method and two dates, and can be built from an existing
 * Visit by copying its fields. Apart from that copy constructor, it has only plain getters and
 * setters.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import com.alnovo.go_beauty.shared.model.Doctor;

import java.util.Date;

public class Visitation extends Visit {
    private Doctor doctor;
    private String paymentMethod;
    private Date dateConfirmed;
    private Date dateDoctorSelected;

    public Visitation() {
        super();
    }

    /**
     * Copies references, so the location, the lists, the date and the nested objects are shared
     * with the source visit, and changes made through either visit show in both. Fields not
     * assigned here, such as timeZone, price, languages and the boolean flags, keep their
     * defaults.
     */
    public Visitation(Visit visit) {
        super();
        this.id = visit.id;
        this.additionalInformation = visit.additionalInformation;
        this.category = visit.category;
        this.location = visit.location;
        this.services = visit.services;
        this.attachedResources = visit.attachedResources;
        this.appointment = visit.appointment;
        this.date = visit.date;
        this.setPatient(visit.getPatient());
        this.setStatus(visit.getStatus());
        this.setRequestNumber(visit.getRequestNumber());
        this.setClient(visit.getClient());
        this.setProvider(visit.getProvider());
        this.setRatingFromClient(visit.getRatingFromClient());
        // Runs after attachedResources is copied, so a non-empty photo list replaces that list
        // with the photos' resource ids.
        this.setPhotos(visit.getPhotos());
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Date getDateConfirmed() {
        return dateConfirmed;
    }

    public void setDateConfirmed(Date dateConfirmed) {
        this.dateConfirmed = dateConfirmed;
    }

    public Date getDateDoctorSelected() {
        return dateDoctorSelected;
    }

    public void setDateDoctorSelected(Date dateDoctorSelected) {
        this.dateDoctorSelected = dateDoctorSelected;
    }
}

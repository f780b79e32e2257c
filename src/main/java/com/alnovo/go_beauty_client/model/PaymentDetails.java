/*
 * Bundles a chosen card, its ePay token and this device's id into the body that
 * ApiRequests.savePaymentDetails serializes to JSON.
 */
package com.alnovo.go_beauty_client.model;

import com.alnovo.go_beauty_client.settings.AppSettings;

public class PaymentDetails {

    private EpayCard paymentInstrument;

    private EpayToken token;

    private String deviceId;

    public PaymentDetails() {
    }

    /**
     * The device id is read from AppSettings at construction time, not when the object is
     * serialized. The no-argument constructor leaves deviceId null.
     */
    public PaymentDetails(EpayCard card, EpayToken token) {
        this.paymentInstrument = card;
        this.token = token;
        this.deviceId = AppSettings.getDeviceId();
    }

    public EpayCard getPaymentInstrument() {
        return paymentInstrument;
    }

    public void setPaymentInstrument(EpayCard paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }

    public EpayToken getToken() {
        return token;
    }

    public void setToken(EpayToken token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

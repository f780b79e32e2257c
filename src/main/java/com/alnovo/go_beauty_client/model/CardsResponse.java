/*
 * Gson fills the two fields from the payment gateway's JSON keys. @Expose keeps them when Gson
 * handles only exposed fields, and a missing key leaves its field null.
 */
package com.alnovo.go_beauty_client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The payment gateway's answer with the user's cards: {"status", "payment_instruments"}.
 */
public class CardsResponse {

    @Expose
    @SerializedName(value = "status")
    private String status;

    @Expose
    @SerializedName(value = "payment_instruments")
    private ArrayList<EpayCard> payment_instruments;

    public String getStatus() {
        return status;
    }

    public ArrayList<EpayCard> getPayment_instruments() {
        return payment_instruments;
    }
}

/*
 * Carries a list of ePay cards together with the token they were fetched with, as one Parcelable.
 * The list goes through writeList and readList, and the token goes through writeParcelable and
 * readParcelable. Both directions handle cards before token, and each read is given the class
 * loader of the element type.
 */
package com.alnovo.go_beauty_client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TokenWithCards implements Parcelable {

    private ArrayList<EpayCard> cards;

    private EpayToken token;

    public ArrayList<EpayCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<EpayCard> cards) {
        this.cards = cards;
    }

    public EpayToken getToken() {
        return token;
    }

    public void setToken(EpayToken token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each EpayCard element as a tagged value. It relies on EpayCard being
        // Parcelable.
        dest.writeList(this.cards);
        dest.writeParcelable(this.token, flags);
    }

    public TokenWithCards() {
    }

    protected TokenWithCards(Parcel in) {
        // A fresh empty list is created first because readList only appends into an existing list.
        this.cards = new ArrayList<>();
        in.readList(this.cards, EpayCard.class.getClassLoader());
        // readParcelable needs EpayToken's class loader to find its CREATOR. It is read second
        // because the cards list was written first.
        this.token = in.readParcelable(EpayToken.class.getClassLoader());
    }

    public static final Parcelable.Creator<TokenWithCards> CREATOR = new Parcelable.Creator<TokenWithCards>() {
        @Override
        public TokenWithCards createFromParcel(Parcel source) {
            return new TokenWithCards(source);
        }

        @Override
        public TokenWithCards[] newArray(int size) {
            return new TokenWithCards[size];
        }
    };
}

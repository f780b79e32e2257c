package com.alnovo.go_beauty.shared.model.unguarded;

/**
 * The payment card that travels in a CommandMessage to and from the Flutter screens. Gson writes
 * and reads it as {"cardDigits", "cardHolderName", "cardName", "expiryYear", "expiryMonth"}.
 */
public class CardDetails {
    private String cardDigits;
    private String cardHolderName;
    private String cardName;
    private int expiryYear;
    private Integer expiryMonth;

    public CardDetails(String cardDigits, String cardHolderName, String cardName, int expiryYear, Integer expiryMonth) {
        this.cardDigits = cardDigits;
        this.cardHolderName = cardHolderName;
        this.cardName = cardName;
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
    }

    public String getCardDigits() {
        return cardDigits;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardName() {
        return cardName;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }
}

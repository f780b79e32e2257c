/*
 * Plain mutable holder for a command message: a command string and session id, plus either card
 * details or a group of settings (locale, debug and client flags, flavor, base URL). Each
 * constructor fills a different subset, and fields it skips stay null, false or 0 until a setter
 * is called. No field is checked or defaulted, so any mix of values, including nulls, can be
 * stored.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

@SuppressWarnings("WeakerAccess")
public class CommandMessage {

    /**
     * String values that callers can store in command; this class never compares command against
     * them.
     */
    public static final String OPEN_SCREEN_FUNCTION = "OPEN_SCREEN";
    public static final String CONFIG_FUNCTION = "CONFIG";
    public static final String SHOW_CARD = "SHOW_CARD";
    public static final String RESULT_CARD = "RESULT_CARD";
    public static final String SHOW_COMPANY = "SHOW_COMPANY";

    private String command;
    private String sessionId;

    private String locale;
    /**
     * Accessors for these flags are isDebug()/setDebug and isClient()/setClient, without a
     * repeated "is" prefix.
     */
    private boolean isDebug;
    private boolean isClient;
    private CardDetails card;
    private int flavor;
    private String baseUrl;

    public CommandMessage() {
    }

    public CommandMessage(String command) {
        this.command = command;
    }

    public CommandMessage(String command, String sessionId) {
        this.command = command;
        this.sessionId = sessionId;
    }

    /**
     * Card-bearing form; locale and baseUrl stay null, both flags false and flavor 0.
     */
    public CommandMessage(String command, CardDetails card, String sessionId) {
        this.command = command;
        this.card = card;
        this.sessionId = sessionId;
    }

    /**
     * Settings form; command and card stay null, so the message carries no command until
     * setCommand is called.
     */
    public CommandMessage(String locale, boolean isDebug, boolean isClient, int flavor, String baseUrl, String sessionId) {
        this.locale = locale;
        this.isDebug = isDebug;
        this.isClient = isClient;
        this.flavor = flavor;
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isClient() {
        return isClient;
    }

    public void setClient(boolean client) {
        isClient = client;
    }

    public CardDetails getCard() {
        return card;
    }

    public void setCard(CardDetails card) {
        this.card = card;
    }

    public int getFlavor() {
        return flavor;
    }

    public void setFlavor(int flavor) {
        this.flavor = flavor;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

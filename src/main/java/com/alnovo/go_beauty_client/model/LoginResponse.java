package com.alnovo.go_beauty_client.model;

/**
 * A session as the server answers a login or a registration: {"sessionId", "userId", "user"}.
 */
public class LoginResponse {
    private String sessionId;
    private Integer userId;
    private CardInfo user;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public CardInfo getUser() {
        return user;
    }

    public void setUser(CardInfo user) {
        this.user = user;
    }
}

/*
 * Serializable, cloneable bean for a stored login: user id, email, token and the token's expiry
 * string, filled through a no-arg constructor and setters.
 */
package com.jalleza.tee.android.user.bean;

import java.io.Serializable;

/**
 * The login kept in the local DB (login_info, one row per e-mail).
 */
public class LoginInfo implements Serializable, Cloneable {

    private int userId;

    private String userEmail;

    private String userToken;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String tokenExpiry;

    public LoginInfo() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getTokenExpiry() {
        return tokenExpiry;
    }

    public void setTokenExpiry(String tokenExpiry) {
        this.tokenExpiry = tokenExpiry;
    }

    /**
     * The copy is shallow, but all fields are ints or Strings, so changing the clone never changes
     * the original. The catch cannot run because the class implements Cloneable.
     */
    @Override
    public LoginInfo clone() {
        try {
            return (LoginInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

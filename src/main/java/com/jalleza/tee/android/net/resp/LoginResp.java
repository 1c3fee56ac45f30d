/*
 * Serializable response bean for the user data returned after login or register: id, email, token
 * with its expiry string, name, picture and gender. It has no logic; the explicit no-arg
 * constructor and the setters let it be built empty and filled field by field.
 */
package com.jalleza.tee.android.net.resp;

import java.io.Serializable;

/**
 * Answer of login and register; also cached into the local user_info row.
 */
public class LoginResp implements Serializable {

    /**
     * LoginInfo holds the same four fields userId, userEmail, userToken and tokenExpiry with the
     * same types, so these can be copied across one to one.
     */
    private int userId;

    private String userEmail;

    private String userToken;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String tokenExpiry;

    private String userName;

    private String userPic;

    private int userGender;

    public LoginResp() {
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }
}

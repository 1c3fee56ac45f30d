/*
 * Serializable request bean for a login, made of a loginType string, account and passwd, a
 * guestType int and an authId. Fields are plain getter/setter pairs with no checks, so every
 * combination is passed on as given.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class LoginReq implements Serializable {

    private String loginType;

    private String account;

    private String passwd;

    /**
     * A primitive int, so it reads 0 when a caller never sets it.
     */
    private int guestType;

    private String authId;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

}

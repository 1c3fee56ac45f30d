/*
 * Serializable request bean for creating an account: registerType, account, userName, passwd, a
 * userPic string, userGender, and authId with authAccount. It has no logic; each field is a
 * getter/setter pair, the Strings are null and userGender 0 until set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class RegisterReq implements Serializable {

    private String registerType;

    private String account;

    private String userName;

    private String passwd;

    /**
     * A String here, while EditUserReq.userPic is an int id, so the two values cannot be copied
     * across directly.
     */
    private String userPic;

    private int userGender;

    /**
     * authId and authAccount are independent fields; nothing here requires them to be set together
     * or checks them against registerType.
     */
    private String authId;

    private String authAccount;

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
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

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

}

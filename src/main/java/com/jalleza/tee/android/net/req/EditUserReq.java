/*
 * Serializable request bean for editing a user's profile and password: user id, new and old
 * passwd, birthday, name, tel, picture id and gender. It has no logic; each field is a
 * getter/setter pair, the Strings stay null and the ints 0 until set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditUserReq implements Serializable {

    private int userId;

    private String passwd;

    private String oldPasswd;

    /**
     * The birthday is a plain String, so its format is whatever the caller puts in; nothing here
     * parses or checks it.
     */
    private String userBirthday;

    private String userName;

    private String userTel;

    /**
     * userPic is the int id returned by uploadPic (0 = picture unchanged), not a URL.
     */
    private int userPic;

    /**
     * A bare int with no range check; 0 is also what an unset request reads.
     */
    private int userGender;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getOldPasswd() {
        return oldPasswd;
    }

    public void setOldPasswd(String oldPasswd) {
        this.oldPasswd = oldPasswd;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public int getUserPic() {
        return userPic;
    }

    public void setUserPic(int userPic) {
        this.userPic = userPic;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

}

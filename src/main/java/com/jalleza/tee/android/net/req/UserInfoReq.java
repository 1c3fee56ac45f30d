/*
 * Serializable request bean for a user lookup by userType, userIds and keyWord, which can be
 * cloned to make a changed copy.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class UserInfoReq implements Serializable, Cloneable {

    private String userType;

    private String userIds;

    private String keyWord;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * The field copy is shallow, but every field is a String, so setters on the copy leave the
     * original unchanged; the catch cannot run because the class implements Cloneable.
     */
    @Override
    public UserInfoReq clone() {
        try {
            return (UserInfoReq) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

}

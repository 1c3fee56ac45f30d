/*
 * Serializable profile of one user: identity, contact data, counters, earnings, gender and
 * birthday, all in plain fields with unchecked accessors. Identity is userId alone. equals and
 * hashCode compare only it, so two copies of the same user loaded at different times match even
 * when their counts differ.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 用户信息. Answer of userInfo (field names = JSON keys) and the user_info row of the local DB.
 */
public class UserInfo implements Serializable {

    private int userId;

    private String userName;

    private String userEmail;

    /**
     * Relative path or http:// URL.
     */
    private String userPic;

    /**
     * Counters start at 0 and are never computed here; they hold whatever was set.
     */
    private int userScore;

    private int followCount;

    private int fansCount;

    /**
     * Current earnings.
     */
    private float userAccumulation;

    /**
     * Earnings in total.
     */
    private float accHistory;

    /**
     * 0 unset, 1 male, 2 female.
     */
    private int userGender;

    private String userTel;

    /**
     * yyyy-MM-dd
     */
    private String userBirthday;

    public UserInfo() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public float getUserAccumulation() {
        return userAccumulation;
    }

    public void setUserAccumulation(float userAccumulation) {
        this.userAccumulation = userAccumulation;
    }

    public float getAccHistory() {
        return accHistory;
    }

    public void setAccHistory(float accHistory) {
        this.accHistory = accHistory;
    }

    public int getUserGender() {
        return userGender;
    }

    /**
     * Takes any int; values other than 0, 1 and 2 are stored unchanged.
     */
    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    /**
     * Kept as a String; the format in its field comment is not checked.
     */
    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    /**
     * Equal by userId: UserListAct removes a user from lists that may have been reloaded since.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types; after that only userId decides, so indexOf and
        // remove on a list find the same user in a reloaded copy.
        return this == o || (o instanceof UserInfo && userId == ((UserInfo) o).getUserId());
    }

    @Override
    public int hashCode() {
        // Returns userId so that equal users share a hash bucket, as equals requires.
        return userId;
    }
}

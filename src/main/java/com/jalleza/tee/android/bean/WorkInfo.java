/*
 * Serializable and cloneable record of one design work: the work and its author, picture paths,
 * the tee item it is printed on, counters and a public flag. clone gives a shallow copy. That is
 * enough because every field is a primitive or an immutable String, so a clone can be edited
 * without touching the original.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 作品信息. Filled by Gson from workList/releaseWork answers (field names = JSON keys) and by the local DB.
 */
public class WorkInfo implements Serializable, Cloneable {

    private int workId;

    /**
     * Author of the work.
     */
    private int userId;

    private String userName;

    /**
     * Relative path or http:// URL of the author's picture.
     */
    private String userPic;

    private String workName;

    /**
     * One String; any separator inside it is not interpreted here.
     */
    private String workTags;

    /**
     * Relative path or http:// URL of the work picture.
     */
    private String workPic;

    /**
     * Tee item icon minus ".png", "<TeeInfo.teeIdentity>_<suffix>".
     */
    private String teeIdentity;

    private int likeCount;

    private int buyCount;

    /**
     * false until set.
     */
    private boolean publicSign;

    public WorkInfo() {
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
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

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getWorkTags() {
        return workTags;
    }

    public void setWorkTags(String workTags) {
        this.workTags = workTags;
    }

    public String getWorkPic() {
        return workPic;
    }

    public void setWorkPic(String workPic) {
        this.workPic = workPic;
    }

    public String getTeeIdentity() {
        return teeIdentity;
    }

    public void setTeeIdentity(String teeIdentity) {
        this.teeIdentity = teeIdentity;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public boolean isPublicSign() {
        return publicSign;
    }

    public void setPublicSign(boolean publicSign) {
        this.publicSign = publicSign;
    }

    @Override
    public WorkInfo clone() {
        try {
            // Object.clone copies every field bit for bit; the cast holds because the copy has
            // this object's runtime class.
            return (WorkInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable; wrapping the exception in
            // AssertionError keeps clone free of checked exceptions.
            throw new AssertionError(e);
        }
    }
}

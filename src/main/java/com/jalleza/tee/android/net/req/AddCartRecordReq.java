/*
 * Serializable request for adding one tee to a cart: who, which work, the tee's identity, name,
 * colour, type and size, and how many. Only the implicit no-argument constructor exists, so every
 * field must be set through its setter. An unset int stays 0 and an unset String stays null.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class AddCartRecordReq implements Serializable {

    private int userId;

    private int workId;

    private String teeIdentity;

    private String teeName;

    private String teeColor;

    private int teeType;

    private String teeSize;

    /**
     * No bound is enforced: 0 or a negative count is stored as given.
     */
    private int teeCount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public String getTeeIdentity() {
        return teeIdentity;
    }

    public void setTeeIdentity(String teeIdentity) {
        this.teeIdentity = teeIdentity;
    }

    public String getTeeName() {
        return teeName;
    }

    public void setTeeName(String teeName) {
        this.teeName = teeName;
    }

    public String getTeeColor() {
        return teeColor;
    }

    public void setTeeColor(String teeColor) {
        this.teeColor = teeColor;
    }

    public int getTeeType() {
        return teeType;
    }

    public void setTeeType(int teeType) {
        this.teeType = teeType;
    }

    public String getTeeSize() {
        return teeSize;
    }

    public void setTeeSize(String teeSize) {
        this.teeSize = teeSize;
    }

    public int getTeeCount() {
        return teeCount;
    }

    public void setTeeCount(int teeCount) {
        this.teeCount = teeCount;
    }

}

/*
 * Describes a T-shirt template: a numeric id, an identity string, a name, a price, a public flag,
 * timing and attachment strings, and a list of items. The name and identity getters turn null into
 * an empty string. Equality and hashing use teeId alone, so lists and sets match templates by id
 * whatever their other fields hold.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;
import java.util.List;

public class TeeInfo implements Serializable {

    private int teeId;
    private String teeIdentity;
    private String teeName;
    private float teePrice;
    private boolean publicSign;
    private String propertyTime;
    private String attachUrl;
    private String attachTime;

    /**
     * The stored reference is returned as it is, and it is null if never set.
     */
    private List<TeeItem> items;

    public float getTeePrice() {
        return teePrice;
    }

    public void setTeePrice(float teePrice) {
        this.teePrice = teePrice;
    }

    public List<TeeItem> getItems() {
        return items;
    }

    public void setItems(List<TeeItem> items) {
        this.items = items;
    }

    public int getTeeId() {
        return teeId;
    }

    public void setTeeId(int teeId) {
        this.teeId = teeId;
    }

    public String getTeeIdentity() {
        // Returns an empty string instead of null, so a missing identity can be compared or shown
        // without a null check.
        return teeIdentity == null ? "" : teeIdentity;
    }

    public void setTeeIdentity(String teeIdentity) {
        this.teeIdentity = teeIdentity;
    }

    public String getTeeName() {
        return teeName == null ? "" : teeName;
    }

    public void setTeeName(String teeName) {
        this.teeName = teeName;
    }

    public boolean isPublicSign() {
        return publicSign;
    }

    public void setPublicSign(boolean publicSign) {
        this.publicSign = publicSign;
    }

    public String getPropertyTime() {
        return propertyTime;
    }

    public void setPropertyTime(String propertyTime) {
        this.propertyTime = propertyTime;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachTime() {
        return attachTime;
    }

    public void setAttachTime(String attachTime) {
        this.attachTime = attachTime;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so a null argument gives false, and an instance of a
        // subclass with the same teeId counts as equal.
        return super.equals(o) || (o instanceof TeeInfo && teeId == ((TeeInfo) o).getTeeId());
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal templates always get the same hash.
        return teeId;
    }
}

/*
 * Serializable holder for one tee type's id, name, description, price and show flag, filled
 * through its setters and read back unchanged by its getters.
 */
package com.jalleza.tee.android.net.cache.bean;

import java.io.Serializable;

public class TeeTypeBean implements Serializable {

    private int teeTypeId;

    private String teeTypeName;

    private String teeTypeDesc;

    /**
     * Price is held as a float, so amounts such as 0.1 are stored only approximately, and the bean
     * does no rounding.
     */
    private float teePrice;

    private boolean teeShow;
    
    public int getTeeTypeId() {
        return teeTypeId;
    }

    public void setTeeTypeId(int teeTypeId) {
        this.teeTypeId = teeTypeId;
    }

    public String getTeeTypeName() {
        return teeTypeName;
    }

    public void setTeeTypeName(String teeTypeName) {
        this.teeTypeName = teeTypeName;
    }

    public String getTeeTypeDesc() {
        return teeTypeDesc;
    }

    public void setTeeTypeDesc(String teeTypeDesc) {
        this.teeTypeDesc = teeTypeDesc;
    }

    public float getTeePrice() {
        return teePrice;
    }

    public void setTeePrice(float teePrice) {
        this.teePrice = teePrice;
    }

    public boolean isTeeShow() {
        return teeShow;
    }

    public void setTeeShow(boolean teeShow) {
        this.teeShow = teeShow;
    }

}

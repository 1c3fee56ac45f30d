/*
 * Represents one item in the shopping cart: the T-shirt template with its type, name, colour and
 * size, the linked work and its picture, the piece count, the price and when the item was added.
 * All members are plain getters and setters over private fields with no checks or conversions, so
 * unset strings come back null and unset numbers come back as zero.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 购物车信息
 */
public class CartRecord implements Serializable {

    /**
     * 购物车ID
     */
    private int cartId;

    /**
     * T恤模板ID
     */
    private String teeIdentity;

    /**
     * T恤类型
     */
    private int teeType;

    /**
     * T恤名称
     */
    private String teeName;

    /**
     * T恤颜色
     */
    private String teeColor;

    /**
     * 加入时间
     */
    private String addTime;

    /**
     * T恤尺寸
     */
    private String teeSize;

    /**
     * 购买件数
     */
    private int teeCount;

    /**
     * T恤金额
     */
    private float teePrice;

    /**
     * 图片
     */
    private String workPic;

    /**
     * 作品id
     */
    private int workId;

    public int getCartId() {
        return cartId;
    }

    /**
     * cartId identifies the item, but this class defines no equals or hashCode, so two instances
     * with the same cartId are still unequal.
     */
    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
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

    public int getTeeType() {
        return teeType;
    }

    public void setTeeType(int teeType) {
        this.teeType = teeType;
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

    /**
     * addTime stays a raw string; unlike AccRecord, no Date form is derived from it.
     */
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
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

    /**
     * Count and price are separate fields, and nothing here multiplies them, so any line total
     * must be computed by the caller.
     */
    public void setTeeCount(int teeCount) {
        this.teeCount = teeCount;
    }

    public float getTeePrice() {
        return teePrice;
    }

    /**
     * The price is a float, so decimal values are approximated in binary.
     */
    public void setTeePrice(float teePrice) {
        this.teePrice = teePrice;
    }
}

/*
 * Carries one line of an order: the order and work it belongs to, the T-shirt template, type,
 * name, colour and size chosen, the number of pieces, the price and a thumbnail reference. It is a
 * plain Serializable bean with matching getters and setters and no logic. Every value is stored
 * and returned exactly as set, and fields never assigned come back as null strings or zero
 * numbers.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 订单详情
 */
public class BillDetail implements Serializable {
    /**
     * 订单信息详情ID
     */
    private int infoId;

    /**
     * 订单ID
     */
    private int billId;

    /**
     * 作品ID
     */
    private int workId;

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
     * T恤尺寸
     */
    private String teeSize;

    /**
     * 购买件数
     */
    private int teeCount;

    /**
     * 实际价格
     */
    private float teePrice;

    /**
     * 缩略图
     */
    private String workPic;

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    /**
     * workId links the line to a work, and workPic holds only a reference to its thumbnail, not
     * the image.
     */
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
     * The count is stored as given; nothing here rejects zero or negative counts.
     */
    public void setTeeCount(int teeCount) {
        this.teeCount = teeCount;
    }

    /**
     * The price is a float, so it holds a binary approximation rather than an exact decimal.
     */
    public float getTeePrice() {
        return teePrice;
    }

    public void setTeePrice(float teePrice) {
        this.teePrice = teePrice;
    }

    public String getWorkPic() {
        return workPic;
    }

    public void setWorkPic(String workPic) {
        this.workPic = workPic;
    }
}

/*
 * Plain serializable holder for one delivery address: an id, its owner, and the receiver's name,
 * phone, address, email and zip code. Every value is read and written only through the accessors
 * below, and none is checked.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 收货地址. Answer of getRecentAddr and the address_info row of the local DB.
 */
public class AddressInfo implements Serializable {

    /**
     * Stays 0 until set; the no-argument constructor leaves every int at 0 and every String null.
     */
    private int addrId;

    /**
     * Owner; 0 is stored as the logged-in user.
     */
    private int userId;

    private String receiverName;

    /**
     * Kept as a String, so leading zeros and a leading plus sign survive exactly as typed.
     */
    private String receiverPhone;

    private String receiverAddr;

    private String receiverEmail;

    /**
     * A String too, so a zip code with leading zeros is not turned into a smaller number.
     */
    private String addrZip;

    public AddressInfo() {
    }

    public int getAddrId() {
        return addrId;
    }

    public void setAddrId(int addrId) {
        this.addrId = addrId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddr() {
        return receiverAddr;
    }

    public void setReceiverAddr(String receiverAddr) {
        this.receiverAddr = receiverAddr;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getAddrZip() {
        return addrZip;
    }

    public void setAddrZip(String addrZip) {
        this.addrZip = addrZip;
    }
}

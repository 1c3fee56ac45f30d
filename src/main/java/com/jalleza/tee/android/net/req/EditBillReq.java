/*
 * Serializable request for changing one bill of one user, with editType naming the change. The
 * address id and receiver fields mirror those of AddressInfo by name, so an address can be copied
 * over field by field. All fields are set through setters and none is checked, so unset ints stay
 * 0 and unset Strings stay null.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditBillReq implements Serializable {

    private int userId;

    private int billId;

    /**
     * Free-form String; the accepted values are not defined in this class.
     */
    private String editType;

    /**
     * 0 until set, like userId and billId.
     */
    private int addrId;

    private String receiverName;

    private String receiverPhone;

    private String receiverAddr;

    private String receiverEmail;

    private String addrZip;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    public int getAddrId() {
        return addrId;
    }

    public void setAddrId(int addrId) {
        this.addrId = addrId;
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

/*
 * Serializable record of one order: its identity and time, the amounts, the payment state, a copy
 * of the receiver's address, and the order lines in list. Every field goes through plain accessors
 * with no checks, so the object holds whatever the parser or caller put in. Nothing here derives
 * billTotal from list or expressCost, or ties addressId to the copied receiver fields.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单信息. Answer of billList/createOrder and the bill_info row of the local DB (list is not stored there).
 */
public class BillInfo implements Serializable {

    /**
     * 0 until set, as every int here is.
     */
    private int billId;

    /**
     * Owner; 0 is stored as the logged-in user.
     */
    private int userId;

    private String billNo;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String billTime;

    /**
     * Stored as given; no code in this class sums the lines or adds expressCost to produce it.
     */
    private float billTotal;

    private float expressCost;

    /**
     * Free-form String; unlike billTime, no format is stated for it, and none is enforced.
     */
    private String payTime;

    /**
     * "aliPay" or "wechatPay".
     */
    private String payType;

    /**
     * false until set, so isPaySign reports false for a freshly built bill.
     */
    private boolean paySign;

    private String transactionNo;

    /**
     * Id of an address whose receiver fields are copied below; changing one does not update the
     * other.
     */
    private int addressId;

    private String receiverName;

    private String receiverPhone;

    private String receiverAddr;

    private String receiverEmail;

    private String addrZip;

    /**
     * Null until set; the no-argument constructor creates no empty list, so callers must check for
     * null before iterating.
     */
    private List<BillDetail> list;

    public BillInfo() {
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public float getBillTotal() {
        return billTotal;
    }

    public void setBillTotal(float billTotal) {
        this.billTotal = billTotal;
    }

    public float getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(float expressCost) {
        this.expressCost = expressCost;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isPaySign() {
        return paySign;
    }

    public void setPaySign(boolean paySign) {
        this.paySign = paySign;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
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

    /**
     * Returns the held list itself, not a copy, so changes made through it change this bill.
     */
    public List<BillDetail> getList() {
        return list;
    }

    public void setList(List<BillDetail> list) {
        this.list = list;
    }
}

/*
 * Serializable request naming one bill of one user by their two ids; both stay 0 until their
 * setters are called.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class BillInfoReq implements Serializable {

    private int userId;

    private int billId;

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

}

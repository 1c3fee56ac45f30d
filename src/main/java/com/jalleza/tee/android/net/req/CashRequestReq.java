/*
 * Serializable request for a cash withdrawal by one user: the user id and the amount as a float.
 * Neither is checked here, and both are 0 until set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class CashRequestReq implements Serializable {

    private int userId;

    private float requestAmount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public float getRequestAmount() {
        return requestAmount;
    }

    public void setRequestAmount(float requestAmount) {
        this.requestAmount = requestAmount;
    }

}

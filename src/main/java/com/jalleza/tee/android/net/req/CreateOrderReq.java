/*
 * Serializable request turning cart entries of one user into an order. Cart ids and counts travel
 * as two parallel comma-separated Strings.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class CreateOrderReq implements Serializable {

    private int userId;

    /**
     * Comma-separated cart ids, e.g. "5,8"; counts holds the counts in the same order.
     */
    private String cartIds;

    /**
     * Must hold as many values as cartIds; with "5,8" there, "1,3" means one of cart 5 and three
     * of cart 8. Nothing here checks this.
     */
    private String counts;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCartIds() {
        return cartIds;
    }

    public void setCartIds(String cartIds) {
        this.cartIds = cartIds;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

}

/*
 * Serializable request bean carrying only the userId whose recent addresses are asked for.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class GetRecentAddrReq implements Serializable {

    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}

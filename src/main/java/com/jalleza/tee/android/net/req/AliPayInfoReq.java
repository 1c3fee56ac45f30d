/*
 * Request body carrying a user id and a guest type.
 */
package com.jalleza.tee.android.net.req;

import com.jalleza.tee.android.base.DictitemConstants;

import java.io.Serializable;

public class AliPayInfoReq implements Serializable {

    private int userId;

    /**
     * Preset to DictitemConstants.GUEST_TYPE, so callers normally set only userId.
     */
    private int guestType = DictitemConstants.GUEST_TYPE;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }
}

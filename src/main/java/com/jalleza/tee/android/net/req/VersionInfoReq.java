package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class VersionInfoReq implements Serializable {

    /**
     * Defaults to 2, matching AliPayInfoReq.guestType.
     */
    private int guestType = 2;

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }

}

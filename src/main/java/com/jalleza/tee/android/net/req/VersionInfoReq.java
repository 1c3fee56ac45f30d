/*
 * Request body whose only field, guestType, is preset to DictitemConstants.GUEST_TYPE, so a new
 * instance needs no setup.
 */
package com.jalleza.tee.android.net.req;

import com.jalleza.tee.android.base.DictitemConstants;

import java.io.Serializable;

public class VersionInfoReq implements Serializable {

    private int guestType = DictitemConstants.GUEST_TYPE;

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }

}

/*
 * Serializable request bean holding one timestamp, lastTime, which its getter and setter pass
 * through unchanged, including null.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;
import java.util.Date;

public class FilterInfoReq implements Serializable {

    /**
     * A java.util.Date (or null), so Jackson writes it as epoch milliseconds, unlike
     * TeeInfoReq.lastTime which is a "yyyy-MM-dd HH:mm:ss" String.
     */
    private Date lastTime;

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

}

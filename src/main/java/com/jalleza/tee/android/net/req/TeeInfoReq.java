/*
 * Request body with only lastTime.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class TeeInfoReq implements Serializable {

    /**
     * Starts as "", so getLastTime returns null only if null is set explicitly.
     */
    private String lastTime = "";

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}

/*
 * Request body with one lastTime field, which, unlike TeeInfoReq's, starts as null.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class TeeTypeListReq implements Serializable {

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}

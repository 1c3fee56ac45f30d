/*
 * Request body filtering templates by lastTime and by tee type ids. Both fields stay null until
 * set, and teeTypeIds holds all ids as a single string.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class TeeTemplateListReq implements Serializable {

    private String lastTime;

    private String teeTypeIds;

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getTeeTypeIds() {
        return teeTypeIds;
    }

    public void setTeeTypeIds(String teeTypeIds) {
        this.teeTypeIds = teeTypeIds;
    }

}

/*
 * Request naming a user and a time bound for earnings records. Both values are fixed at
 * construction, since no setters exist and only getters follow.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class AccumulationRecordListReq implements Serializable {

    private int userId;

    /**
     * "yyyy-MM-dd HH:mm:ss", or "" for every record.
     */
    private String lastTime;

    public AccumulationRecordListReq(int userId, String lastTime) {
        this.userId = userId;
        this.lastTime = lastTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getLastTime() {
        return lastTime;
    }

}

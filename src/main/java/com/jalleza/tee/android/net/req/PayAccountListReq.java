/*
 * Serializable request bean asking for a user's pay accounts since lastTime. Fields are plain
 * getter/setter pairs with no checks, so null and "" are passed on as given.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class PayAccountListReq implements Serializable {

    private int userId;

    /**
     * "" asks for every account.
     */
    private String lastTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}

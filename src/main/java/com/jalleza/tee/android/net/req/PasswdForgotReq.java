/*
 * Serializable request bean carrying only the account string for a forgotten-passwd request.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class PasswdForgotReq implements Serializable {

    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}

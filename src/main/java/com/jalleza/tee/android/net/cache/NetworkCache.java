/*
 * Serializable pair of strings linking a request key to the answer text stored for it. Both start
 * null and are set by the caller.
 */
package com.jalleza.tee.android.net.cache;

import java.io.Serializable;

/**
 * One cached answer: the request (url + optcode + body JSON) and the answer body.
 */
public class NetworkCache implements Serializable {

    private String params;

    private String response;

    public NetworkCache() {
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}

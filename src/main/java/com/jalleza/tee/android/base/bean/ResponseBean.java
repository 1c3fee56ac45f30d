/*
 * Envelope for every server answer as Jackson reads it: a header with a numeric code and a
 * description, plus the raw body kept as a JsonNode tree. Client code converts that tree later and
 * stores the result through setBody.
 */
package com.jalleza.tee.android.base.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.jalleza.util.android.net.framework.bean.BaseResponse;

/**
 * 返回数据对象. Read by Jackson from {"responseHeader":{...},"responseBody":...}; body is the
 * client-side result parsed from responseBody (a List for an array, one object otherwise).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBean extends BaseResponse {

    private ResponseHeader responseHeader;

    /**
     * Kept untyped so an array and an object both fit; a missing responseBody key leaves it null.
     */
    private JsonNode responseBody;

    /**
     * Ignored by Jackson in both directions, so it stays null until client code sets it.
     */
    @JsonIgnore
    private Object body;

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public JsonNode getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(JsonNode responseBody) {
        this.responseBody = responseBody;
    }

    @JsonIgnore
    public Object getBody() {
        return body;
    }

    @JsonIgnore
    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * Static, so Jackson can build it without an outer ResponseBean; unknown header keys are
     * skipped instead of failing the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResponseHeader implements java.io.Serializable {

        /**
         * Defaults to 0 when the header omits it.
         */
        private int rspcode;

        private String rspdesc;

        public int getRspcode() {
            return rspcode;
        }

        public void setRspcode(int rspcode) {
            this.rspcode = rspcode;
        }

        public String getRspdesc() {
            return rspdesc;
        }

        public void setRspdesc(String rspdesc) {
            this.rspdesc = rspdesc;
        }
    }
}

/*
 * Builds the request parameters: a caller-supplied body plus a header that carries the app key,
 * the token and an operation code taken from the body's class name. The header values are read
 * once from BaseConfig, when the object is built.
 */
package com.jalleza.tee.android.base.bean;

import com.jalleza.util.android.base.BaseConfig;
import com.jalleza.util.android.net.framework.bean.BaseParams;

import java.io.Serializable;
import java.util.Locale;

/**
 * 请求参数
 */
public class ParamsBean extends BaseParams implements Serializable {

    /**
     * The constructor fills this header; a header set later through the setter carries only the
     * optcode it was given itself.
     */
    private RequestHeader requestHeader;

    /**
     * 请求参数
     */
    private Serializable requestBody;

    public ParamsBean(Serializable paramBean) {
        this.requestBody = paramBean;

        requestHeader = new RequestHeader();
        requestHeader.setAppkey(BaseConfig.APPKEY);
        requestHeader.setToken(BaseConfig.TOKEN);
        // The optcode comes from the simple class name. For example, LoginReq becomes loginReq and
        // then login, while UserInfo has no Req suffix and only loses its capital, giving
        // userInfo. An anonymous class has an empty simple name, so substring(0, 1) throws.
        String optCode = paramBean.getClass().getSimpleName();
        String firstChar = optCode.substring(0, 1);
        // The first match of that character is the one at index 0, so only the leading letter is
        // lowercased.
        optCode = optCode.replaceFirst(firstChar,
                firstChar.toLowerCase(Locale.ROOT));
        if (optCode.endsWith("Req")) {
            optCode = optCode.substring(0, optCode.length() - 3);
        }
        requestHeader.setOptcode(optCode);
    }

    public RequestHeader getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(RequestHeader requestHeader) {
        this.requestHeader = requestHeader;
    }

    public Serializable getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Serializable requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestHeader implements Serializable {
        private String appkey;
        private String token;
        private String optcode;

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getOptcode() {
            return optcode;
        }

        public void setOptcode(String optcode) {
            this.optcode = optcode;
        }
    }
}

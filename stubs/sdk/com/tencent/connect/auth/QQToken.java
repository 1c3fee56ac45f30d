/*
 * Stand-in for the Tencent Open SDK (QQ) class com.tencent.connect.auth.QQToken: the session
 * (access token, open id, expiry) that Tencent and UserInfo share.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken = "";

    private String openId = "";

    /** Expiry as System.currentTimeMillis() time. */
    private long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken == null ? "" : accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId == null ? "" : openId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isSessionValid() {
        return accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}

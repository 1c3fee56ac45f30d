/*
 * Stand-in for the Tencent Open SDK (QQ sign-in) class com.tencent.tauth.Tencent.
 * No QQ app or network is used: login(...) signs in as the stand-in's QQ user at once.
 *
 * Switches a test may set before the sign-in (static, with defaults):
 *   Tencent.testOpenId     the QQ open id every login answers (stable; default below)
 *   Tencent.testNickname   nickname answered by UserInfo.getUserInfo
 *   Tencent.testGender     gender answered by UserInfo.getUserInfo ("男" or "女")
 *   Tencent.testExpiresIn  token lifetime in seconds answered as expires_in
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    public static volatile String testOpenId = "5A3F0C9E1B7D4E2F8A6C0B1D2E3F4A5B";

    public static volatile String testNickname = "QQ测试用户";

    public static volatile String testGender = "男";

    public static volatile long testExpiresIn = 7776000L;

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken, expiresInSeconds);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    /** The expiry time (milliseconds since the epoch). */
    public long getExpiresIn() {
        return token.getExpiresAt();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Signs in as the stand-in user: posts to the main thread onComplete with a JSONObject
     * {access_token (random), expires_in, openid (testOpenId)}. Answers 0.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // The activity and scope are ignored, so no QQ screen opens and any scope is granted; each
        // call also replaces the shared token with a fresh access token.
        final JSONObject answer = new JSONObject();
        try {
            String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            answer.put("ret", 0);
            answer.put("openid", testOpenId);
            answer.put("access_token", accessToken);
            answer.put("expires_in", String.valueOf(testExpiresIn));
            token.setAccessToken(accessToken, String.valueOf(testExpiresIn));
            token.setOpenId(testOpenId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(answer);
                }
            }
        });
        return 0;
    }

    /** The stand-in never starts the QQ app, so there is no result to take. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}

/*
 * Stand-in for the Tencent Open SDK (QQ) class com.tencent.connect.UserInfo: answers the
 * stand-in user's profile (switches on com.tencent.tauth.Tencent: testNickname, testGender) and
 * the backend's QQ picture under the app's configured image URL.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalleza.tee.android.base.Config;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * Posts to the main thread onComplete with a JSONObject {ret 0, nickname, gender,
     * figureurl_qq_2}.
     */
    public void getUserInfo(final IUiListener listener) {
        // The real call asks the QQ servers with the token; here the answer is built locally and
        // comes even when no one has signed in.
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("nickname", Tencent.testNickname);
            answer.put("gender", Tencent.testGender);
            answer.put("figureurl_qq_2", Config.IMG_URL_HEADER + "/qq/figure.png");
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
    }
}

/*
 * Stand-in for the Umeng social share SDK base class com.umeng.socialize.sso.UMSsoHandler.
 * The stand-in shares without signing in, so registering and result callbacks do nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

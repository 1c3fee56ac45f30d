/*
 * Stand-in for the Umeng social share SDK class com.umeng.socialize.bean.SocializeConfig
 * (what UMSocialService.getConfig() answers). The stand-in shares without any SSO, so handlers
 * are not kept and no handler is found for an activity result.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler handler) {
    }

    /** The stand-in shows no toasts of its own anyway. */
    public void closeToast() {
    }

    /** No handler waits for an activity result in the stand-in. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}

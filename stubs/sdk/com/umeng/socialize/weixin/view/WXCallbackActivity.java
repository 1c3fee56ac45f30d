/*
 * Stand-in for the Umeng social share SDK class com.umeng.socialize.weixin.view.WXCallbackActivity
 * (base of the app's wxapi.WXEntryActivity, the page WeChat calls back). No WeChat app calls back
 * to the stand-in, so the page closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

package com.jalleza.tee.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @Description 微信中间页
 */
public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Stand-in for the Umeng social share SDK enum com.umeng.socialize.bean.SHARE_MEDIA.
 * Only the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}

/*
 * Stand-in for the Umeng social share SDK class com.umeng.socialize.sso.SinaSsoHandler.
 */
package com.umeng.socialize.sso;

/**
 * Empty here, while the Umeng class performs Sina Weibo single sign-on.
 */
public class SinaSsoHandler extends UMSsoHandler {
}

/*
 * Stand-in for the Umeng social share SDK class com.umeng.socialize.bean.SocializeEntity.
 * The app only receives it in SnsPostListener.onComplete and reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}

package com.jalleza.tee.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalleza.tee.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_360";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "V1.0.3";
}

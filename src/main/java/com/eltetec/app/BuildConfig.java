package com.eltetec.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.eltetec.oa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "3.8.25";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
  public static final String REG_ADDRESS = "http://reg.example:80";
}

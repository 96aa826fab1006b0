package com.cytavex.roadcontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cytavex.roadcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ROADCONTROL";
  public static final int VERSION_CODE = 20240819;
  public static final String VERSION_NAME = "1.0.5";

  public static final int g_current_oem = 1;
  public static final String g_appname = "Road Control";
}

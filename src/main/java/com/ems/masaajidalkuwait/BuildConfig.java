package com.ems.masaajidalkuwait;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ems.masaajidalkuwait";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2001;
  public static final String VERSION_NAME = "1.1";
  public static final boolean isRunFromStudio = false;
}

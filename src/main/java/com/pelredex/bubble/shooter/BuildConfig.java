package com.pelredex.bubble.shooter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelredex.bubble.shooter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1002019;
  public static final String VERSION_NAME = "1.2.19";
}

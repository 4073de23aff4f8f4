package com.syrotro.io;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syrotro.io";
  public static final String BUILD_TYPE = "release";
  public static final String DEVELOPER = "null";
}

package com.torviria.widget.edittext;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.edittext";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "周六 下午 2023-07-01 15:46:13.709 CST +0800";
}

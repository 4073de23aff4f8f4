package com.torviria.widget.vlinearmenu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.vlinearmenu";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "周日 下午 2023-06-18 16:12:41.684 CST +0800";
}

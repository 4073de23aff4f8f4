package com.torviria.widget.components;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.components";
  public static final String BUILD_TYPE = "release";

  public static final String AAR_NAME = "vcomponents";
  public static final String AAR_VERSION = "4.0.0.11";
  public static final String LOG_TAG = "vcomponents_4.0.0.11";
}

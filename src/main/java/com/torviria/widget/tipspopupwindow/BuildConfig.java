package com.torviria.widget.tipspopupwindow;

public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
  
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.tipspopupwindow";
  
  public static final String TAG = "vtipspopupwindow_4.0.0.6";
}

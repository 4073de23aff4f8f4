/*
 * Holds compile-time build constants: the debug flag, package name, build type, flavor, and
 * version code and name. Being static final primitives and strings, they are inlined into the code
 * that reads them.
 */
package com.vivo.connect.sdk.client;

public final class BuildConfig2 {
    // 调试标志
    public static final boolean DEBUG = false;
    // 包名
    public static final String PACKAGE_NAME = "com.vivo.connect";
    // 包名（已废弃）
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.vivo.connect";
    // 编译类型
    public static final String BUILD_TYPE = "release";
    // 分支类型
    public static final String FLAVOR = "sdk";
    // 版本号
    public static final int VERSION_CODE = 1021;
    // 版本信息
    public static final String VERSION_NAME = "1.0.2.1";
    // 构建时间
    public static final String BUILD_TIME = "2021-12-14 21:33";
}

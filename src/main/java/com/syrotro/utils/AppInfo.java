/*
 * Holds an app's name, package name, launcher class name and icon, each read and written through
 * its own getter and setter. All fields stay null until their setter is called.
 */
package com.syrotro.utils;

import android.graphics.drawable.Drawable;

/**
 * An app that can receive a shared file: its name, package, launcher activity and icon.
 */
public class AppInfo {
    private String appName;
    private String appPackageName;
    private String appLauncherCLassName;
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppLauncherCLassName() {
        return appLauncherCLassName;
    }

    public void setAppLauncherCLassName(String appLauncherCLassName) {
        this.appLauncherCLassName = appLauncherCLassName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}

package com.vivo.upgradelibrary.upmode.appdialog;

/**
 * Stand-in for the phone maker's upgrade SDK answer to a version query: its state (210: a newer
 * version is offered) and the version code it speaks of.
 */
public class AppUpdateInfo {

    /** A newer version is offered. */
    public static final int STAT_NEW_VERSION = 210;

    /** No newer version is offered. */
    public static final int STAT_NO_NEW_VERSION = 0;

    public int stat;
    public int vercode;

    public AppUpdateInfo(int stat, int vercode) {
        this.stat = stat;
        this.vercode = vercode;
    }
}

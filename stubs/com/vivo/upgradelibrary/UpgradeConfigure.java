package com.vivo.upgradelibrary;

/**
 * Stand-in for the phone maker's upgrade SDK query settings: the flags the query runs with.
 */
public class UpgradeConfigure {

    private final int mFlags;

    private UpgradeConfigure(int flags) {
        mFlags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public int getFlags() {
        return mFlags;
    }
}

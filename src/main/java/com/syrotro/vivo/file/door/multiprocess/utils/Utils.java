package com.syrotro.vivo.file.door.multiprocess.utils;

import android.content.Context;

/**
 * Helpers of the file door.
 */
public class Utils {

    /**
     * The package of the phone's private space, which opens its hidden files with us (FileDoorWrapper
     * sees it as "com.vivo.xspace.open_hide_file").
     */
    private static final String XSPACE_PACKAGE = "com.vivo.xspace";

    /**
     * Whether the app that sent the file (the referrer's package) is the private space.
     */
    public static boolean isXSpaceApp(Context context, String referrer) {
        return referrer != null && referrer.startsWith(XSPACE_PACKAGE);
    }
}

package com.vivo.penengine.manager;

import android.content.Context;

/**
 * Stand-in for the phone maker's pen engine loader. The engine (a native drawing and recognition engine of the maker's system) is
 * not on this system, so nothing loads: initLoad answers false and the pen SDK reports the
 * engine as not available.
 */
public final class LoadManager {

    private LoadManager() {
    }

    public static boolean initLoad(Context context) {
        return false;
    }
}

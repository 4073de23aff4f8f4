package com.vivo.identifier;

import android.content.Context;

/**
 * Stand-in for the phone maker's device identifier SDK. The advertising and vendor identifiers
 * (OAID, VAID, AAID, GUID) come from the maker's identifier service, which this system does not
 * have, so none is known: each answers null.
 */
public final class IdentifierManager {

    private IdentifierManager() {
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }

    public static String getGUID(Context context) {
        return null;
    }
}

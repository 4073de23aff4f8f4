package com.syrotro.vivo.office.vivo_sdk;

import android.content.Context;

/**
 * Static pass-throughs: each identifier is returned exactly as the device identifier service gives it for the context.
 */
public class IdentifierManager {
    public static String getOAID(Context context) {
        return com.vivo.identifier.IdentifierManager.getOAID(context);
    }

    public static String getGUID(Context context) {
        return com.vivo.identifier.IdentifierManager.getGUID(context);
    }

    public static String getVAID(Context context) {
        return com.vivo.identifier.IdentifierManager.getVAID(context);
    }

    public static String getAAID(Context context) {
        return com.vivo.identifier.IdentifierManager.getAAID(context);
    }
}

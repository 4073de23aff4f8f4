package com.syrotro.vivo.office.vivo_sdk;

import android.content.Context;

import emo.commonkit.isf.InkStroke;

/**
 * Static pass-throughs: each identifier is returned exactly as InkStroke gives it for the context.
 */
public class IdentifierManager {
    public static String getOAID(Context context) {
        return InkStroke.getOAID(context);
    }

    public static String getGUID(Context context) {
        return InkStroke.getGUID(context);
    }

    public static String getVAID(Context context) {
        return InkStroke.getVAID(context);
    }

    public static String getAAID(Context context) {
        return InkStroke.getAAID(context);
    }
}

/*
 * Static wrappers that pass a Context to IdentifierManager and return each of its four identifier
 * strings unchanged.
 */
package com.syrotro.ui.device;

import android.content.Context;

import com.vivo.identifier.IdentifierManager;

public class IdentifierHelper {


    public static String getAAID(Context context) {
        return IdentifierManager.getAAID(context);
    }
    public static String getGUID(Context context) {
        return IdentifierManager.getGUID(context);
    }
    public static String getOAID(Context context) {
        return IdentifierManager.getOAID(context);
    }
    public static String getVAID(Context context) {
        return IdentifierManager.getVAID(context);
    }
}

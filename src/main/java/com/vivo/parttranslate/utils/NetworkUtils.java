package com.vivo.parttranslate.utils;

/**
 * Network helpers of the part-translation module; NetWorkType names the kind of connection.
 */
public class NetworkUtils {

    /**
     * NULL is an ordinary enum constant and is distinct from a null reference.
     */
    public static enum NetWorkType {
        WIFI,
        MOBILE,
        BLUETOOTH,
        NULL
    }
}

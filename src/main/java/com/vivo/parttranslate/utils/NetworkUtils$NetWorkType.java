package com.vivo.parttranslate.utils;

/**
 * NULL is an ordinary enum constant and is distinct from a null reference.
 */
public enum NetworkUtils$NetWorkType {
    WIFI,
    MOBILE,
    BLUETOOTH,
    NULL
}

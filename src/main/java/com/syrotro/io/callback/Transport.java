/*
 * Holds the two string constants for a transport mode, "mtp" and "unmtp".
 */
package com.syrotro.io.callback;

public interface Transport {
    String UNMTP = "unmtp";
    String MTP = "mtp";
}

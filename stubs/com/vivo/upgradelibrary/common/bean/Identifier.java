package com.vivo.upgradelibrary.common.bean;

/**
 * Stand-in for the phone maker's upgrade SDK device identifiers, which the application gives
 * it; an identifier the application does not give is not known (null).
 */
public class Identifier {

    public String getVaid() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getSn() {
        return null;
    }

    public String getGuid() {
        return null;
    }
}

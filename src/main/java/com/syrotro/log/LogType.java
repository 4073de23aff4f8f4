package com.syrotro.log;

/**
 * Ordinals do not follow severity: ERROR comes before DEBUG.
 */
public enum LogType {

    /**
     * error
     */
    ERROR,
    /**
     * info
     */
    INFO,
    /**
     * debug
     */
    DEBUG,
    /**
     * wtf:大多用于 crash,或者其他严重的异常
     */
    WTF,
    /**
     * crash
     */
    CRASH,

}

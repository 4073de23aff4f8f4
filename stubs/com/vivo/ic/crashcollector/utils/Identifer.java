package com.vivo.ic.crashcollector.utils;

/**
 * Stand-in for the phone maker's crash-report SDK: the device identifiers the application
 * hands it.
 */
public interface Identifer {

    String getGuid();

    String getVaid();
}

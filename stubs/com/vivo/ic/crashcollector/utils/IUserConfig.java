package com.vivo.ic.crashcollector.utils;

/**
 * Stand-in for the phone maker's crash-report SDK: whether the user lets it use the network.
 */
public interface IUserConfig {

    boolean isUserAllowAccessNet();
}

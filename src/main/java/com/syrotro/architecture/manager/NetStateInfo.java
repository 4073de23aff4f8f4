package com.syrotro.architecture.manager;

/**
 * A change of the network state, sent through AppLiveDataManager.netStateLiveData.
 */
public class NetStateInfo {
}

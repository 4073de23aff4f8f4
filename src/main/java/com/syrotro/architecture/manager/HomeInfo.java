package com.syrotro.architecture.manager;

/**
 * An event of the home screen, sent through AppLiveDataManager.homeLiveData.
 */
public class HomeInfo {
}

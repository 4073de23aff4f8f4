/*
 * Receives version query results and upgrade status from VivoUpgrade.
 */
package com.syrotro.upgrade;

public interface VivoUpgradeCallback {

    public void upgradeStatus(boolean isCancel);
    public void versionInfo(int state , int versionCode);
}

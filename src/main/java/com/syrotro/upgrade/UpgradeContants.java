/*
 * Holds the shared-preferences key under which the last upgrade-reminder time is saved.
 */
package com.syrotro.upgrade;

public class UpgradeContants {
    public static final String UPDATEREMINDTIME = "update remind time";
}

/*
 * Holds two global switches, one for sharing and one for the cloud service. configByFlavor sets
 * both from a build flavor name: one internal flavor turns both off, and any other turns both on.
 */
package com.syrotro.architecture;

import com.syrotro.architecture.tools.Loger;

public class AppConfig {

    public static boolean ShareEnable = true;//用来屏蔽分享

    public static boolean CouldEnable = true;//用来屏蔽云服务端


    public static void configByFlavor(String flavor) {
        Loger.i("flavor:" + flavor);
        // A null flavor makes this String switch throw NullPointerException.
        switch (flavor) {
            case "yozoInternal":
                CouldEnable = false;
                ShareEnable = false;
                break;
            default:
                CouldEnable = true;
                ShareEnable = true;
                break;
        }
    }
}

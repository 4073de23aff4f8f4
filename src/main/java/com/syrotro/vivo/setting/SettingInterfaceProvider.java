/*
 * Holds one process-wide SettingInterface that supplies a host view: init stores it and destroy
 * clears it. getSettingInterface never returns null and substitutes a placeholder whose hostView
 * returns null.
 */
package com.syrotro.vivo.setting;

import android.view.View;

import androidx.annotation.NonNull;

public class SettingInterfaceProvider {
    public interface SettingInterface{
        View hostView();
    }

    private static SettingInterface settingInterface;

    public static void init(@NonNull SettingInterface settingInterface) {
        SettingInterfaceProvider.settingInterface = settingInterface;
    }

    /**
     * The placeholder is stored, so it stays until init replaces it or destroy clears it.
     */
    @NonNull
    public static SettingInterface getSettingInterface() {
        if(settingInterface == null) {
            settingInterface = () -> null;
        }
        return settingInterface;
    }

    public static void destroy() {
        settingInterface = null;
    }
}

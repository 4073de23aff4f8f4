/*
 * Sets up the crash collector and its report options. init must run first, since it initializes
 * the collector before setting overseas reporting from the system improvement-plan flag;
 * openSendLog switches log upload on afterwards.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;

public class CraskSDKUtil {

    public static void init(Application application, boolean isDebug, boolean isEnable) {
        // The identifier callbacks return fixed empty values, and the user config always reports
        // network access as allowed.
        CrashCollector.getInstance().init(application, isDebug, isEnable, new Identifer() {
            @Override
            public String getGuid() {
                return "";
            }

            @Override
            public String getVaid() {
                return "";
            }
        }, new IUserConfig() {
            @Override
            public boolean isUserAllowAccessNet() {
                return true;
            }
        });
        Log.i("crashsdk","crash sdk init");
        boolean isOpenOverseas = isAgreeImprovePlan(application);
        CrashCollector.getInstance().setEnableReportOversea(isOpenOverseas);
    }

    /**
     * 开启日志上传,调用 {@link CrashCollector#setSendLog(boolean)} **/
    public static void openSendLog() {
        CrashCollector.getInstance().setSendLog(true);
    }

    /**
     * 空实现
     */
    public static void openReportOversea(boolean iSCanUpLoad) {

    }

    /**
     * 判断是否同意软件改进计划
     */
    public static boolean isAgreeImprovePlan(Application application){
        boolean isAgree = false;
        try{
            // Reads the system setting as an int with a default of 0; only the value 1 counts as
            // agreement, and any exception leaves the result false.
            int result = Settings.System.getInt(
                    application.getContentResolver(), "user_experience_improve_plan", 0);
            if(result == 1){
                isAgree = true;
            }
            Log.v("yozo","user_experience_improve_plan:"+isAgree);
        }catch (Exception ignored){
        }
        return isAgree;
    }
}

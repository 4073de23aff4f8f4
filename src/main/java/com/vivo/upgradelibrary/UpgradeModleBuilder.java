/*
 * Holds the upgrade library's UI and behaviour settings as process-wide static fields with
 * built-in defaults, read back through static getters. The nested Builder writes these same fields
 * directly, so every setter takes effect at once and for the whole process. There is no build
 * step, and a later call overrides an earlier one. Most setters log the new value, and two of them
 * adjust the requested value against device capabilities before storing it. Getters can be called
 * before any Builder exists, and then they return the defaults.
 */
package com.vivo.upgradelibrary;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.common.utils.DeviceType;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;

public class UpgradeModleBuilder {

    //----------------默认配置------------------------
    private static String customDialogStyle = "vivo_upgrade_dialog_sytle";  //自定义Theme的名字
    private static boolean customLayout = false;    //是否是自定义布局
    private static boolean customXml = false;   //设置UI
    private static boolean vivoStyleDialog = true;  //是否使用定制风格弹框
    private static boolean buriedPointEnabled = true;   //是否进行埋点上报
    private static boolean toastEnabled = true; //是否显示Toast
    private static int notifyProgressGap = 10;  //下载进度通知间隔
    /**
     * Decided once, at class initialisation: devices for which DeviceType.needsCustomNightMode()
     * is true get CUSTOM_NIGHT_MODE, and all others get SYSTEM_AUTO_REVERSE_NIGHT_MODE.
     */
    private static NightMode nightMode = DeviceType.needsCustomNightMode() ?
            NightMode.CUSTOM_NIGHT_MODE : NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE; //默认夜间模式策略

    private static boolean removeExitSetupButton = false;
    private static boolean disableLaunchAppStore = false;//不拉起应用市场

    private static boolean supportBigFont = true;    //是否支持大字体自适应
    private static boolean supportGlobalTheme = true;    //是否支持跨OS的风格适配
    private static boolean supportMaterialYou = false;    //是否支持MaterialYou风格适配

    private static boolean supportDisplaySize = true;
    /**
     * Defaults to 7. setIgnoreDays stores any int as given, with no range check here.
     */
    private static int ignoreDays = 7;
    private static boolean reportBuried = true; // 是否上报海外风险数据
    /**
     * dialogListener and downloadFilePath stay null until a Builder setter assigns them.
     */
    private static DialogListener dialogListener;
    private static String downloadFilePath;
    private static boolean installIgnoreUnknownSource = false;
    /**
     * Public, so it can be written directly as well as through setIsDisplayOnlyOnMobile.
     */
    public static boolean displayOnlyOnMobile = false; //默认不限制移动网络更新
    private static boolean needUpgradeActivityInNewTask = true;


    public static boolean getIsDisableLaunchAppStore() {
        return disableLaunchAppStore;
    }

    public static boolean getIsReomveExitSetupButton() {
        return removeExitSetupButton;
    }

    public static NightMode getNightMode() {
        return nightMode;
    }

    public static String getsCustomDialogStyle() {
        return customDialogStyle;
    }

    public static DialogListener getsDialogListener() {
        return dialogListener;
    }

    public static String getsDownloadPath() {
        // Null and empty paths both come back as an empty string, so this getter never returns
        // null.
        if (TextUtils.isEmpty(downloadFilePath)) {
            return "";
        }
        return downloadFilePath;
    }

    public static int getsIgnoreDays() {
        return ignoreDays;
    }

    public static int getsNotifyProgressGap() {
        return notifyProgressGap;
    }
    public static boolean isDisplayOnlyOnMobile() {
        return displayOnlyOnMobile;
    }

    public static boolean isInstallIgnoreUnknown() {
        return installIgnoreUnknownSource;
    }

    public static boolean isSupportBigFont() {
        return supportBigFont;
    }

    public static boolean isSupportDisplaySize() {
        return supportDisplaySize;
    }

    public static boolean isSupportGlobalTheme() {
        return supportGlobalTheme;
    }

    public static boolean isSupportMaterialYou() {
        return supportMaterialYou;
    }

    public static boolean issCustomXML() {
        return customXml;
    }

    public static boolean issIsCustomLayout() {
        return customLayout;
    }

    public static boolean issIsReportBuried() {
        return reportBuried;
    }

    public static boolean issIsVivoStyleDialog() {
        return vivoStyleDialog;
    }
    /**
     * 需要将升级activity设置在新任务中
     */
    public static boolean issNeedUpgradeActivityInNewTask() {
        return needUpgradeActivityInNewTask;
    }


    public static boolean issToastEnabled() {
        return toastEnabled;
    }

    /**
     * Has no fields of its own. Each setter writes the enclosing class's statics and returns this
     * for chaining, so separate Builder instances share and overwrite one configuration.
     */
    public static class Builder {

        /**
         * 是否进行埋点上报
         */
        public Builder setBuriedPointEnabled(boolean isBuriedPoint) {
            Logger.log("UpgradeModleBuilder", "============= setBuriedPointEnabled  :" + isBuriedPoint + "=============");
            buriedPointEnabled = isBuriedPoint;
            return this;
        }

        /**
         * 自定义style
         */
        public Builder setCustomDialogStyleXml(String style) {
            Logger.log("UpgradeModleBuilder", "============= setCustomDialogStyleXml :" + style + " =============");
            // No null or empty check is made, so a null style replaces the default theme name.
            customDialogStyle = style;
            return this;
        }

        /**
         * 设置弹框监听器
         */
        public Builder setDialogListener(DialogListener dialogListener) {
            Logger.log("UpgradeModleBuilder", "=============  setDialogListener :" + dialogListener + "=============");
            // The class-qualified name is needed because the parameter shadows the static field;
            // without it the assignment would only overwrite the parameter.
            UpgradeModleBuilder.dialogListener = dialogListener;
            return this;
        }

        /**
         * 设置下载包路径
         */
        public Builder setDownloadFilePath(String path) {
            Logger.log("UpgradeModleBuilder", "=============  setDownloadFilePath :" + path + "=============");
            // A null or empty path stored here is later reported by getsDownloadPath() as an empty
            // string.
            downloadFilePath = path;
            return this;
        }

        /**
         * 设置忽略天数
         */
        public Builder setIgnoreDays(int ignoreDays) {
            Logger.log("UpgradeModleBuilder", "============= setIgnoreDays  :" + ignoreDays + "=============");
            // The qualified name is needed for the same reason: the parameter shadows the static
            // field of the same name.
            UpgradeModleBuilder.ignoreDays = ignoreDays;
            return this;
        }

        /**
         * 安装时是否可忽略未知来源应用提示
         */
        public Builder setInstallIgnoreUnknownSource(boolean isIgnore) {
            installIgnoreUnknownSource = isIgnore;
            return this;
        }

        /**
         * 是否是自定义布局
         */
        public Builder setIsCustomLayout(boolean isCustomLayout) {
            Logger.log("UpgradeModleBuilder", "============= setIsCustomLayout  :" + isCustomLayout + "=============");
            customLayout = isCustomLayout;
            return this;
        }

        /**
         * 不拉起应用市场
         */
        public Builder setIsDisableLaunchAppStore(boolean isDisable) {
            disableLaunchAppStore = isDisable;
            return this;
        }

        /**
         * 是否仅在移动网络下展示更新
         */
        public Builder setIsDisplayOnlyOnMobile(boolean isOnlyOnMobile) {
            displayOnlyOnMobile = isOnlyOnMobile;
            return this;
        }

        /**
         * 需要将升级activity设置在新任务中
         */
        public Builder setIsNeedUpgradeActivityInNewTask(boolean isNeed) {
            Logger.log("UpgradeModleBuilder", "============= sIsSupportDisplaySize  :" + isNeed + "=============");
            needUpgradeActivityInNewTask = isNeed;
            return this;
        }

        /**
         * 是否去掉退出设置按钮
         */
        public Builder setIsReomveExitSetupButton(boolean isReomve) {
            removeExitSetupButton = isReomve;
            return this;
        }

        /**
         * 设置是否支持大字体自适应
         */
        public Builder setIsSupportBigFont(boolean isSupportBigFont) {
            Logger.log("UpgradeModleBuilder", "============= setIsSupportBigFont  :" + isSupportBigFont + "=============");
            supportBigFont = isSupportBigFont;
            return this;
        }

        /**
         * 设置是否支持显示大小适配
         */
        public Builder setIsSupportDisplaySize(boolean isSupportDisplaySizeAdapter) {
            Logger.log("UpgradeModleBuilder", "============= sIsSupportDisplaySize  :" + isSupportDisplaySizeAdapter + "=============");
            supportDisplaySize = isSupportDisplaySizeAdapter;
            return this;
        }

        /**
         * 设置是否支持跨OS的风格适配
         */
        public Builder setIsSupportGlobalTheme(boolean isSupportGlobalTheme) {
            Logger.log("UpgradeModleBuilder", "============= setIsSupportThemeChangeAboveOS20  :" + isSupportGlobalTheme + "=============");
            supportGlobalTheme = isSupportGlobalTheme;
            return this;
        }

        /**
         * 设置是否支持MaterialYou主题样式
         */
        public Builder setIsSupportMaterialYou(boolean isSupportMaterialYou) {
            Logger.log("UpgradeModleBuilder", "============= setIsSupportMaterialYou  :" + isSupportMaterialYou + "=============");
            // Stores true only when the caller asks for it and
            // ActivityUtils.isMaterialYouAvailable() also reports support. For example, passing
            // true where that check fails stores false, so isSupportMaterialYou() can differ from
            // what was requested.
            UpgradeModleBuilder.supportMaterialYou = ActivityUtils.isMaterialYouAvailable() && isSupportMaterialYou;
            return this;
        }

        /**
         * 是否显示Toast
         */
        public Builder setIsToastEnabled(boolean isShow) {
            Logger.log("UpgradeModleBuilder", "============= setIsToastEnabled  :" + isShow + "=============");
            toastEnabled = isShow;
            return this;
        }

        /**
         * 设置夜间模式
         */
        public Builder setNightMode(NightMode nightMode) {
            Logger.log("UpgradeModleBuilder", "============= setNightMode  :" + nightMode + "=============");
            // A request for SYSTEM_AUTO_REVERSE_NIGHT_MODE on a device that needs custom night
            // mode becomes CUSTOM_NIGHT_MODE, the same rule as the static default. Any other
            // value, including null, is stored unchanged.
            UpgradeModleBuilder.nightMode = DeviceType.needsCustomNightMode() && nightMode == NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE
                    ? NightMode.CUSTOM_NIGHT_MODE : nightMode;
            return this;
        }

        /**
         * 设置通知栏通知进度间隔
         */
        public Builder setNotifyProgressGap(int gap) {
            Logger.log("UpgradeModleBuilder", "=============  setNotifyProgressGap :" + gap + "=============");
            // Stored as given, so zero or negative gaps are accepted here without adjustment.
            notifyProgressGap = gap;
            return this;
        }

        /**
         * 设置是否上报海外风险数据
         */
        public Builder setSupportReportOverSea(boolean reportBuried) {
            // Qualified assignment, because the parameter has the same name as the static field it
            // sets.
            UpgradeModleBuilder.reportBuried = reportBuried;
            return this;
        }

        /**
         * 设置默认弹框风格的开关
         */
        public Builder setVivoStyleDialog(boolean isVivoStyle) {
            Logger.log("UpgradeModleBuilder", "=============  setVivoStyleDialog :" + isVivoStyle + "=============");
            vivoStyleDialog = isVivoStyle;
            return this;
        }
    }
}

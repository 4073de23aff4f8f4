/*
 * Classifies the device as desk, phone or mini pad and keeps the result in static state that the
 * isX queries read. initDeviceType runs the detection chain in InitInternalHelper unless force has
 * pinned a type first. set writes a type directly, and both paths mark init so needInit turns
 * false. The chain tries a fixed Huawei model list, then Huawei models on a non-default display,
 * then screen size on supported hardware, and otherwise falls back to phone. In debug mode
 * nextMode restarts a main activity, passing the next type in the cycle as an extra.
 */
package com.syrotro.architecture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.IntDef;

import com.syrotro.architecture.tools.Loger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class DeviceInfo {


    public static final int DESK = 1;
    public static final int PHONE = 2;

    @IntDef({DESK, PHONE, MINI_PAD, WX_GOV})
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
    }

    public static final int MINI_PAD = 3;
    public static final int WX_GOV = 4;
    /**
     * Diagonal in inches at or above which screenSizeInitDevice makes a choice; smaller screens
     * fall through to PHONE.
     */
    private static final double MAX_PHONE_SIZ = 7.5;
    /**
     * Starts as PHONE until detection, set or force changes it.
     */
    @DeviceType
    private static int currentDeviceType = PHONE;
    /**
     * True once initDeviceType or set has run; needInit reports its inverse.
     */
    private static boolean init;

    /**
     * Set by force so that later initDeviceType calls keep the forced type and skip detection.
     */
    private static boolean forced;
    /**
     * Gate for nextMode; only debugMode sets it.
     */
    private static boolean debugMode;
    /**
     * Set through supportAllPadDevice, which ArchCore.init calls, so canSupportPadByBoss skips its
     * hardware check.
     */
    private static boolean supportAllPad;


    public static void debugMode() {
        debugMode = true;
    }

    /**
     * Pins the type for the rest of the process and also stores it under "force_mode" in the
     * private "device" preferences. ArchCore.init must have run first, or getContext is null and
     * this throws.
     */
    public static void force(@DeviceType int deviceType) {
        forced = true;
        DeviceInfo.currentDeviceType = deviceType;
        ArchCore.getContext().getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit().putInt("force_mode", deviceType).apply();
    }

    @DeviceType
    public static int getCurrentDeviceType() {
        return currentDeviceType;
    }

    /**
     * @param wm WindowManager
     */
    public static void initDeviceType(WindowManager wm) {

        // init is set even when forced, so needInit turns false either way.
        init = true;
        if (forced) {
            return;
        }

        InitInternalHelper.init(wm);
    }

    /**
     * Does not set forced, so a later initDeviceType can still overwrite this value.
     */
    public static void set(@DeviceType int deviceType) {
        DeviceInfo.currentDeviceType = deviceType;
        init = true;
    }

    public static void supportAllPadDevice() {
        supportAllPad = true;
    }

    public static boolean isDesk() {
        return currentDeviceType == DESK;
    }

    public static boolean isMiniPad() {
        return currentDeviceType == MINI_PAD;
    }

    public static boolean isPhone() {
        return currentDeviceType == PHONE;
    }

    public static boolean needInit() {
        return !init;
    }

    /**
     * Cycles DESK to PHONE to MINI_PAD and back to DESK. WX_GOV or any other value gives 0, which
     * is none of the type codes.
     */
    private static int next() {
        switch (currentDeviceType) {
            case DESK:
                return PHONE;
            case PHONE:
                return MINI_PAD;
            case MINI_PAD:
                return DESK;
            default:
                return 0;
        }
    }


    public static void nextMode(Activity activity) {
        // Only works after debugMode(); otherwise it logs and returns without restarting.
        if (!debugMode) {
            Loger.e("is not debugMode ,call debugMode() frist");
            return;
        }

        try {
            // The activity class is looked up by name at runtime. If it is absent, the
            // ClassNotFoundException is only printed and nothing restarts.
            Intent intent = Intent.makeMainActivity(new ComponentName(activity, Class.forName("com.syrotro.office.MainAppActivity")));
            intent.putExtra("mode", next());
            // NEW_TASK with CLEAR_TASK starts the activity in a fresh task, and finish() then
            // closes the calling one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    private static class InitInternalHelper {


        private interface SupportManufacturer {


            String HUA_WEI = "HUAWEI";
            /**
             * Model strings matched exactly, case included, by performWhitePaper.
             */
            String[] SPECIAL_HUA_WEI_PAD_MODELS = new String[]{"VRD-W09"};
        }

        /**
         * True when supportAllPad is set. Otherwise it checks whether Build.HARDWARE contains
         * "kirin", "hi" or "qcom"; the test is a case-sensitive substring match, so "qcom" matches
         * but "QCOM" does not.
         */
        private static boolean canSupportPadByBoss() {
            if (supportAllPad) {
                return true;
            }
            String HARDWARE = Build.HARDWARE;
            return HARDWARE.contains("kirin")//麒麟
                    || HARDWARE.contains("hi")//Hi系列
                    || HARDWARE.contains("qcom");//高通
        }

        private static boolean developerInitDevice(Display display) {
            if (SupportManufacturer.HUA_WEI.equals(Build.MANUFACTURER.toUpperCase())) {

                String MODEL = Build.MODEL;

                if (MODEL.endsWith("09") || MODEL.endsWith("19")) {
                    if (!isDefaultDisplay(display)) {
                        currentDeviceType = DESK;
                    } else {
                        currentDeviceType = MINI_PAD;
                    }
                    return true;

                }
            }
            return false;
        }

        /**
         * Order matters, because each step returns on its first match: the fixed model list beats
         * the display check, which beats the size check. A null wm skips all three, and any
         * unmatched case ends as PHONE.
         */
        private static void init(WindowManager wm) {
            if (wm != null) {
                Display defaultDisplay = wm.getDefaultDisplay();
                printDeviceInfo(defaultDisplay);
                if (performWhitePaper()) return;

                if (performReleaseDeskToMini(defaultDisplay)) return;


                if (systemModeInitDevice(defaultDisplay)) return;
            }
            currentDeviceType = PHONE;
        }

        private static boolean isDefaultDisplay(Display display) {
            return display.getDisplayId() == Display.DEFAULT_DISPLAY;
        }

        /**
         * 华为型号以09或19结尾且不在默认屏上时，作为mini pad
         */
        private static boolean performReleaseDeskToMini(Display display) {
            // The manufacturer is uppercased, so any casing of HUAWEI matches. On the default
            // display this returns false and the size check decides.
            if (SupportManufacturer.HUA_WEI.equals(Build.MANUFACTURER.toUpperCase())) {
                String MODEL = Build.MODEL;
                if (MODEL.endsWith("09") || MODEL.endsWith("19")) {
                    if (!isDefaultDisplay(display)) {
                        currentDeviceType = MINI_PAD;
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 特定华为型号或硬件直接作为mini pad
         */
        private static boolean performWhitePaper() {
            String manufacturer = Build.MANUFACTURER;
            if (SupportManufacturer.HUA_WEI.equals(manufacturer.toUpperCase())) {
//                HUAWEI VRD-W09
                if (Arrays.asList(SupportManufacturer.SPECIAL_HUA_WEI_PAD_MODELS).contains(Build.MODEL)) {
                    currentDeviceType = MINI_PAD;
                    return true;
                } else if (manufacturer.toLowerCase().contains("xbh") || manufacturer.toLowerCase().contains("unknown")) {
                    if (Build.HARDWARE.contains("mooney")) {
                        currentDeviceType = MINI_PAD;
                        return true;
                    }

                }
            }
            return false;
        }

        /**
         * Logs the build fields and the display id. The display mode is added only on API 23 (M)
         * and above, where Display.getMode exists.
         */
        private static void printDeviceInfo(Display display) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("model ").append(Build.MODEL).append("\n");
            stringBuilder.append("board ").append(Build.BOARD).append("\n");
            stringBuilder.append("product ").append(Build.PRODUCT).append("\n");
            stringBuilder.append("display ").append(Build.DISPLAY).append("\n");
            stringBuilder.append("hardware ").append(Build.HARDWARE).append("\n");
            stringBuilder.append("manufacturer ").append(Build.MANUFACTURER).append("\n");
            stringBuilder.append("sdk ").append(Build.VERSION.SDK_INT).append("\n");
            stringBuilder.append("display_id ").append(display.getDisplayId()).append("\n");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stringBuilder.append("display_mode ").append(display.getMode()).append("\n");
            }

            Loger.i("systemInfo :" + stringBuilder.toString());
        }

        /**
         * 支持pad的硬件上按屏幕尺寸判断设备类型
         *
         * @param display default display
         */
        private static boolean systemModeInitDevice(Display display) {
            if (!canSupportPadByBoss()) {
                System.out.println("can not support pad by boss");
                return false;
            }
            return screenSizeInitDevice(display);
        }

        /**
         * Physical width and height in inches are pixels divided by dpi on each axis, and the
         * diagonal follows from Pythagoras. Example: 1600 by 2560 px at 240 dpi each gives 6.67 by
         * 10.67 inches, a diagonal of about 12.6, so density decides.
         */
        private static boolean screenSizeInitDevice(Display display) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            double mScreenWidth = dm.widthPixels / dm.xdpi;
            double mScreenHeight = dm.heightPixels / dm.ydpi;
            //屏幕实际尺寸为两个屏幕的勾股定理求得
            double screenInches = Math.sqrt(Math.pow(mScreenWidth, 2) + Math.pow(mScreenHeight, 2));
            Loger.i("screenInches:" + screenInches);

            System.out.println("screenInches:" + screenInches);
            if (screenInches >= MAX_PHONE_SIZ) {
                Loger.i("density:" + dm.density);

                System.out.println("density:" + dm.density);
                // A large screen with density 3 or more is still taken as a phone; below 3 it is a
                // mini pad. In the example, a 240 densityDpi gives density 1.5, so the result is
                // MINI_PAD.
                if (dm.density >= 3) {
                    currentDeviceType = PHONE;
                } else {
                    currentDeviceType = MINI_PAD;//其他的pad
                }

                return true;
            }
            // Below 7.5 inches this returns false, and init falls back to PHONE.
            return false;
        }

    }

}

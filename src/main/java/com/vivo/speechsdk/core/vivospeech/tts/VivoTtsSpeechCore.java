/*
 * Holds process-wide device and app details, which init() copies once from a SpeechContext. It
 * also sets the shared OkHttp connection-pool options and the base directory for TTS audio and pcm
 * files. After a successful init, later calls return 0 without changing anything.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.content.Context;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.context.SpeechContext;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.io.File;

public final class VivoTtsSpeechCore {

    private static final String TAG = "VivoTtsSpeechCore";

    /**
     * Set only after every field is assigned, so a reader that sees true through this volatile
     * also sees those values.
     */
    private static volatile boolean hasInit = false;
    private static String imei = "";
    private static String model = "";
    private static String androidVer;
    private static String userId = "";
    private static String sysVer = "";
    private static String appVer = "";
    private static String product = "";
    private static String pkg = "";
    private static Context mContext;

    private static final int VERSION_CODE = 1110;
    private static final String VERSION_NAME = "1.1.1.0";
    public static String SDK_LOG_DIR = null;

    private VivoTtsSpeechCore() {

    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * A null context leaves everything unset and returns 20101, so init can be called again.
     */
    public static int init(SpeechContext speechContext) {
        if (!hasInit) {
            if (speechContext == null || speechContext.getContext() == null) {
                return 20101;
            }

            mContext = speechContext.getContext();
            imei = speechContext.getImei();
            model = speechContext.getModel();
            sysVer = speechContext.getSysVer();
            appVer = speechContext.getAppVer();
            product = speechContext.getProduct();
            androidVer = speechContext.getAndroidVer();
            pkg = speechContext.getPkg();
            userId = speechContext.getUserId();
            // A keep time of 0 disables pooling and any other value enables it; the value is
            // passed on to OkHttpWsUtils in both cases.
            long l = speechContext.getConnPoolKeepTime();
            if (l != 0L) {
                OkHttpWsUtils.getInstance().setConnPoolEnable(true);
            } else {
                OkHttpWsUtils.getInstance().setConnPoolEnable(false);
            }

            OkHttpWsUtils.getInstance().setConnPoolConnKeepTime(l);
            // Plain concatenation: a base of "/data/x/" gives "/data/x/tts/".
            SDK_LOG_DIR = speechContext.getBaseFileDir() + "tts" + File.separator;
            hasInit = true;
            LogUtil.d(TAG, "VivoTtsSpeechCore 初始化成功");
        }
        return 0;
    }

    public static String getSysVer() {
        return sysVer;
    }

    public static String getModel() {
        return model;
    }

    public static String getImei() {
        return imei;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getAnVer() {
        return androidVer;
    }

    public static String getProduct() {
        return product;
    }

    public static String getPkg() {
        return pkg;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isInit() {
        return hasInit;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * With the example base, this gives "/data/x/tts/audio". Before init, SDK_LOG_DIR is null and
     * this returns "nullaudio".
     */
    public static String getAudioFileCacheDir() {
        return SDK_LOG_DIR + "audio";
    }

    public static String getPcmFileCacheDir() {
        return SDK_LOG_DIR + "pcm";
    }
}

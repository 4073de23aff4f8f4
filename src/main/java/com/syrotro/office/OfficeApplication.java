/*
 * Sets up the app process when it starts. onCreate turns tracking off, sets a tracker identifier
 * through reflection on newer systems, turns off the file Uri exposure check, clears
 * shared-reading temp files, then sets up the core, logging and file modules, the WebView data
 * directory, stylus support and the touch-to-share tag callback. configBaseFileConfig fills static
 * BaseFileConfig fields and installs two service callbacks: one deletes guest cloud-cache files on
 * create, the other cleans old temp files on destroy. The class also keeps the active and last
 * times that its IReport callers read and write.
 */
package com.syrotro.office;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.syrotro.ui.device.StylusCompat;
import com.syrotro.ui.device.StylusInitializer;

import app.util.ErrorLogger;
import app.util.StoragePaths;

import com.google.gson.Gson;
import com.report.ReportHelper;
import com.vivo.connbase.nfc.Scene;
import com.vivo.connect.ConnectBase;
import com.vivo.connect.TagTouchedCallback;
import com.vivo.vcode.TrackerConfig;
import com.syrotro.GlobalParams;
import com.syrotro.IReport;
import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.utils.HomeFileNotifier;
import com.syrotro.architecture.ArchCore;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.IOModule;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.FileCheckTimeUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.office.BuildConfig;

import emo.main.OfficeBaseApplication;

import java.io.File;
import java.lang.reflect.Method;

public class OfficeApplication extends OfficeBaseApplication implements IReport {
    /**
     * The viewer's active time (IReport): its activities add the time from each start to the
     * stop, and report the total on leaving.
     */
    private long activeTime;
    /**
     * Only set and read through the IReport methods; this class never changes it itself.
     */
    private long lastTime;

    @Override
    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public long getActiveTime() {
        return activeTime;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    /**
     * init yozo component modules.
     */
    private void configAndroidFileModule() {
        AndroidFileModule.config(this); //配置 AndroidFileModule 模块
        //配置utils
        AndroidFileModule.configOfficeFileUtil();
        //配置 BaseFileConfig 类，为了解耦
        AndroidFileModule.initBaseConfig(this::configBaseFileConfig);
        AidlFileSystem.init(this);
        HomeFileNotifier.init(this);
        // The home screen lists files through the io module's FileRepository: it needs the
        // application and the file type rules.
        IOModule.configApplication(this, BuildConfig.VERSION_NAME, BuildConfig.FLAVOR);
        IOModule.configOfficeFileUtil();
    }

    private void configArchCore() {
        ArchCore.init(this);
        // Routes every message given to the proxy into ErrorLogger; tag "IO" with text "x" is
        // written as "tag-IO:x".
        Loger.setSimpleProxy(new Loger.SimpleProxy((tag, text) -> {
            ErrorLogger.writeLog("tag-"+tag+":"+text);
        }));
    }

    /**
     * 7.0以上在应用间共享文件必须使用FileProvider，这里通过反射关闭 file:// Uri 暴露检查。
     * @param b 为 false 时不做处理
     * @return 反射调用失败时返回 true，否则返回 false
     */
    public static boolean disableFileUriExposure(boolean b) {
        // When b is false, no reflection happens and the method returns false.
        if (b) {
            try {
                // The method is looked up by name at runtime, so the call compiles even though it
                // is not in the public SDK.
                Class  clazz = Class.forName("android.os.StrictMode");
                Method method = clazz.getMethod("disableDeathOnFileUriExposure");
                // The target is static, so invoke takes null as its receiver.
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * 清理Temp文件中2天前的临时文件
     */
    private void cleanTempFiles() {
        //save_content
        File tempFile = new File(FileUtil.USER_TEMP_CONTENT_PATH);
        if (tempFile.exists()) {
            // 172800000 ms is 2 × 24 × 60 × 60 × 1000, the same two-day window used for each temp
            // directory below.
            FileUtil.deleteTimeSlotFiles(tempFile, 172800000L);
        }
        //save_temp
        tempFile = new File(FileUtil.APP_TEMP_FILES_PATH);
        if (tempFile.exists()) {
            FileUtil.deleteTimeSlotFiles(tempFile, 172800000L);
        }
        FileCheckTimeUtils.checkFileTime(FileSystemShare.fileShareCachePath);
        // 清理.tmp_office 目录中的临时缓存
        String officeTempPath;
        // The Documents sub-folder is used only when both the app's target SDK and the device are
        // at API 30 or higher; otherwise the folder sits at the storage root.
        if (getApplicationInfo().targetSdkVersion >= 30 && Build.VERSION.SDK_INT>=30) {
            officeTempPath = StoragePaths.getStorageRoot()+ File.separator + "Documents" +  File.separator + ".tmp_office";
        }else {
            officeTempPath = StoragePaths.getStorageRoot() + File.separator + ".tmp_office";
        }
        File officeTempFile = new File(officeTempPath);
        if (officeTempFile.exists()) {
            FileUtil.deleteTimeSlotFiles(officeTempFile, 172800000L);
        }
        // 清理缩略图缓存目录
        String cacheThumbnailPath = BaseFileConfig.getThumbnailCachePath();
        File checkLogFile = new File(cacheThumbnailPath);
        if (checkLogFile.exists() && checkLogFile.isDirectory()) {
            // Thumbnails use a far shorter window, 1000 × 60 × 2 = 120000 against 172800000 above,
            // and this overload takes a third argument, 5 × 60 = 300.
            FileUtil.deleteTimeSlotFiles(checkLogFile, 1000 * 60 * 2, 5 * 60);
        }
    }

    /**
     * Always returns true.
     */
    private boolean configBaseFileConfig() {
        //配置常量
        BaseFileConfig.IS_SHOW_PIC = GlobalParams.IS_SHOW_PIC;
        BaseFileConfig.IS_SUPPORT_TIFF = GlobalParams.IS_SUPPORT_TIFF;
        BaseFileConfig.IS_SUPPORT_RAR_ZIP = GlobalParams.IS_SUPPORT_RAR_ZIP;

        // These four format switches are fixed here, unlike the three above, which copy
        // GlobalParams.
        BaseFileConfig.SUPPORT_OFD = false;
        BaseFileConfig.SUPPORT_UOF = false;
        BaseFileConfig.SUPPORT_TXT = true;
        BaseFileConfig.SUPPORT_PDF = true;

        //配置文件路径
        BaseFileConfig.USER_ADDATA_PATH = StoragePaths.yozoOfficeDir;
        BaseFileConfig.USER_TEMP_EIOFFICE = StoragePaths.tempOfficeDir;
        BaseFileConfig.USER_PDF_PATH = StoragePaths.tempPdfDir;
        BaseFileConfig.USER_DOWNLOAD_PATH = StoragePaths.tempDownloadDir;
        BaseFileConfig.USER_NOTE_PATH = StoragePaths.noteDir;
        BaseFileConfig.USER_AUTOSAVE_PATH = StoragePaths.autosaveDir;
        BaseFileConfig.USER_TEMP_CONTENT_PATH = StoragePaths.contentDir;

        //组织文稿保存路径
        BaseFileConfig.USER_AUTOSAVE_MANUSCRIPT_PATH_KEY = StoragePaths.manuscriptDir;

        //配置回调
        BaseFileConfig.serviceOnDestroyCallback = () -> {
            // When the file service is destroyed, temp files past their age limit are removed.
            cleanTempFiles();
        };
        BaseFileConfig.serviceOnCreateCallback = () -> {

            String clientList = (BaseFileConfig.clientList);
            // A null or empty client list skips the scan entirely.
            if (clientList != null && clientList.length() > 0) {
                String cloudCachePath = BaseFileConfig.getCloudCachePath();
                try {
                    // Any parse or file error is caught below and only printed, so a bad list
                    // never stops service creation.
                    TaskBean taskBean = new Gson().fromJson(clientList, TaskBean.class);
                    if (taskBean != null && taskBean.getResult() != null) {
                        for (TaskBean.ResultBean item : taskBean.getResult()) {
                            // Only entries with task id -1 whose path contains the cloud cache
                            // path are deleted; contains() matches anywhere in the path, not just
                            // as a prefix.
                            if (item.getTaskId() == -1 && item.getPath().contains(cloudCachePath)) {
                                File file = new File(item.getPath());
                                if (file.exists()) {
                                    // 删除云缓存目录中的游客模式文件
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return true;
    }


    private void initSubModule() {
        // Sets up ArchCore and its logging proxy first, so the proxy is in place before the file
        // modules are set up.
        Loger.d("-");
        configArchCore();
        configAndroidFileModule();
    }

    /**
     * 初始化NFC碰一碰
     */
    private void initVivoNFC() {
        // Registers under this app's package name, so touches are delivered only to this callback.
        ConnectBase.getScenceSync(this).setTagTouchedCallBack(this.getPackageName(), new TagTouchedCallback() {
            @Override
            public void onTouched() {
                //当用户碰一碰时回调该方法，自动写入到标签里内容：
                Scene scenceData = new Scene();
                // Fixed JSON extra with an empty transferPaths list, so every touch writes the
                // same content.
                scenceData.setExtra("{\"packageName\":\"com.yozo.vivo.office\",\"currentStatus\":1,\"transferPaths\":[]}");
                scenceData.setPackageName(OfficeApplication.this.getPackageName());
                // false is passed as the transfer-scene flag; only the extra and package name are
                // filled.
                scenceData.setTransferScene(false);
                ConnectBase.getScenceSync(OfficeApplication.this).sync(scenceData);
            }
        });
    }

    private void initWebview() {
        Loger.d("-");
        // 非主进程使用独立的 WebView 数据目录，避免多进程共用同一数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getProcessName exists only from API 28, hence the P check above.
            String processName = Application.getProcessName();
            // The main process keeps the default WebView directory; any other, such as
            // "com.syrotro.vivo.office:web", gets its own process name as the suffix.
            if (!"com.syrotro.vivo.office".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        // API level is read into a local before super.onCreate; the check below, hack > 28, means
        // API 29 and up.
        int hack = Build.VERSION.SDK_INT;
        super.onCreate();
        // Tracking is turned off before the identifier is set.
        TrackerConfig.setTrackerEnable(false);
        //编译时无法识别该方法, 因此使用反射调用
        if( hack > 28 ) {
            try {
                Class<?> clazz = Class.forName("com.vivo.vcode.TrackerConfig");
                Method setIdentifier = clazz.getMethod("setIdentifier", String.class, int.class);
                // A reflection failure is only printed, and start-up goes on.
                setIdentifier.invoke(null, "YOUR_VCODE_MODULE_ID", 0x00000003);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Loger.d("-start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The returned failure flag is ignored here.
            OfficeApplication.disableFileUriExposure(true);
            Loger.d("-");
        }
        //删除通过分享阅读临时文件
        TalraVelHelper.clearTalraVelTempFile(this);
        initSubModule();
        initWebview();//webview进程全局设置

        StylusCompat.init(this);
        StylusInitializer.initialize(this);
        initVivoNFC();
        Loger.d("-end");
        // Runs last, after all the modules are set up.
        ReportHelper.loadVersionCode(this);
    }
}

/*
 * Hosts an office document in an activity. onCreate attaches the shared yozoApplication engine
 * view to the subclass container, shows the agreement dialog until agree has written its marker,
 * obtains storage permission, and then openFile turns the launching intent into name, path, start
 * mode and options for the engine. The engine answers through openCallback and appActionListener,
 * which forward to a ViewControllerAbstract that the subclass builds once the application type is
 * known. Camera, recorder and pickers launch with request codes whose results onActivityResult
 * hands to the controller, and setReturnData reports edit status to callers that set the ISOA
 * extra.
 */
package com.syrotro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.ui.device.DeviceInfo2;

import app.util.StoragePaths;
import app.util.DialogFactory;

import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.sysafen.vivo_sdk.widget.HoverActivity;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.ReportHelper;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.SoftInputUtil;
import com.syrotro.callback.OnDialogConfigChangeListener;
import com.syrotro.dialog.ShareRemindPadDialog;
import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.AndroidBug5497Workaround;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.setting.UpgradeActivity;
import com.syrotro.widget.PermissionDetainmentDialog;
import com.syrotro.widget.PermissionDialogPhone;

import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.animatic.PGPlayActivity;
import emo.pg.animatic.PGPlayPadActivity;
import emo.system.link.ClipboardHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 应用主界面抽象类(Activity)
 */

public abstract class AppFrameActivityAbstract extends HoverActivity
        implements AndroidBug5497Workaround.GlobalLayoutListener, AppFrameActivityListener, AudioFileObserver.CreateCallBack {

    /**
     * Static, so every instance shares it. setReturnData reads it to choose the ViewStatus form
     * with the "_Type" suffix, for example "Edit_Type" instead of "Edit".
     */
    public static boolean closeFlag;

    // 源文件名
    private String firstFileName;
    /**
     * File timestamp captured together with firstFileName when the engine view is created.
     * setReturnData compares the current file against both to decide whether the document was
     * rewritten.
     */
    private long lastModified;
    /**
     * The start codes are multiples of 4096: WP 0, SS 4096, PG 4096 << 1 = 8192, PDF 12288 (3 ×
     * 4096) and TXT 4096 << 2 = 16384, so each type owns a separate 4096-wide block.
     */
    public static final int ACTIVITY_START_CODE_WP = 0;
    public static final int ACTIVITY_START_CODE_PG = 4096 << 1;
    public static final int ACTIVITY_START_CODE_SS = 4096;
    public static final int ACTIVITY_START_CODE_PDF = 12288;
    public static final int ACTIVITY_START_CODE_TXT = 4096 << 2;
    /**
     * Created by the subclass through createViewControllerInstance once the engine reports the
     * application type. It is null until then, which is why most dispatches below check it first.
     */
    protected ViewControllerAbstract viewController;

    /**
     * Optional listener told about every configuration change so that an open dialog can relayout.
     * It is set through setConfigChangeListener.
     */
    protected OnDialogConfigChangeListener mConfigChangeListener;

    /**
     * 型号以 EBEN 开头的设备返回 1，否则返回 0
     */
    @Override
    public int isSplitControl() {
        String model = Build.MODEL;
        if (model.startsWith("EBEN")) {
            return 1;
        }
        return 0;
    }

    /**
     * 是否已经解析过字体
     */
    protected boolean fontParsed = false;
    /**
     * 是否缩放
     */
    private boolean adjustSize = true;
    /**
     * Last usableHeight reported to onGlobalLayoutChanged, compared on the next call to detect a
     * height change.
     */
    private int keyboardHeight;
    private boolean statusBarVisible = true;
    /**
     * Last known usable height with the keyboard shown, one value per orientation. Both are
     * persisted in the "usable_height" preferences so a fresh activity starts from the saved
     * values, and they are 0 when nothing was ever stored.
     */
    private int usableHeightPortrait;
    private int usableHeightLandscape;
    private boolean keyboardVisible;
    protected AndroidBug5497Workaround workaround;
    /**
     * Watermark settings read from the intent extras in openFile and passed to the engine's
     * openFile call. A size or color of -1 means the extra was absent.
     */
    private String waterText = null;
    private int waterSize = -1;
    private int waterColor = -1;
    private boolean hideInk;
    /**
     * True when the configuration reports HARDKEYBOARDHIDDEN_YES. It is set in onCreate and
     * updated in onConfigurationChanged.
     */
    private boolean hardKeyboardHidden;
    /**
     * Engine application type received in appViewCreated or openInitView and returned by
     * getApplicationType. It is 0 until the engine reports one.
     */
    private int applicationType;
    /**
     * Marks a document the user is creating rather than opening. It is set for creation intents
     * and for files under the template or cache folders, and openCompleted passes its negation to
     * the view mode callback.
     */
    protected boolean isCreateFile = false;
    /**
     * Preferences named "contentpath", handed to FileUtil.ParseContentPath when the intent carries
     * a content: URI.
     */
    SharedPreferences sp;
    /**
     * Engine callbacks for one open. disposeFile sets this to null, so it only serves the document
     * that is currently loaded.
     */
    protected IYozoApplication.OpenCallback openCallback = new IYozoApplication.OpenCallback() {
        @Override
        public void appViewCreated(int type, int custorm) {
            // Records the path and timestamp before building the controller. setReturnData later
            // treats a different path or timestamp as an edited file.
            openFilePath = yozoApplication.getFilePath();
            File f = new File(openFilePath);
            firstFileName = f.getAbsolutePath();
            lastModified = f.lastModified();
            applicationType = type;
            Loger.d("------ app type: " + type);
            // The application type chooses the controller. preInit runs before the engine finishes
            // opening so the controller can prepare its views early.
            setViewController(createViewControllerInstance(type));
            if (viewController != null) {
                viewController.preInit();
            }
            updateThumbnail(false);
        }

        @Override
        public void openInitView(int type) {
            // Only phones get an early controller here; on other devices the controller comes from
            // appViewCreated. This branch repeats the path and timestamp capture and calls
            // preInitView instead of preInit.
            if(DeviceInfo.isPhone()){
                openFilePath = yozoApplication.getFilePath();
                File f = new File(openFilePath);
                firstFileName = f.getAbsolutePath();
                lastModified = f.lastModified();
                applicationType = type;
                Loger.d("------ app type: " + type);
                setViewController(createViewControllerInstance(type));
                if (viewController != null) {
                    viewController.preInitView();
                }
            }


        }

        @Override
        public void openCompleted(int errorCode, String path) {

            // Full controller initialisation waits until the document is open.
            if (viewController != null) {
                viewController.init();
            }

            if (viewModeCallback != null) {
                // The callback receives true for an opened file and false for a newly created one.
                viewModeCallback.onViewModeChanged(!isCreateFile);
            }


            // The caller sees RESULT_OK with OPEN_SUCCEED true as soon as opening finishes.
            // closeFile later replaces it with RESULT_CANCELED.
            final Intent it = new Intent();
            it.putExtra("OPEN_SUCCEED", true);

            AppFrameActivityAbstract.this.setResult(RESULT_OK, it);

            // Maps the engine app type to the report type: 0 gives 1, 2 gives 3, and any other
            // value gives 2.
            int appType = MainApp.getInstance().getAppType();
            switch (appType) {
                case 0:
                    mReportFileType = 1;
                    break;
                case 2:
                    mReportFileType = 3;
                    break;
                default:
                    mReportFileType = 2;
                    break;
            }
            // String concatenation turns a null path into the text "null", so the subclass hook
            // never receives null here.
            AppFrameActivityAbstract.this.openCompleted(path + "");
        }

        @Override
        public void openDownloadFile(String localPath) {

        }

        @Override
        public void openFileResult(int errorCode) {

        }

        @Override
        public void closeFile() {
            // Closing from inside the engine reports OPEN_SUCCEED false with RESULT_CANCELED, then
            // leaves through the normal back handling.
            Intent it = new Intent();
            it.putExtra("OPEN_SUCCEED", false);
            AppFrameActivityAbstract.this.setResult(RESULT_CANCELED, it);
            AppFrameActivityAbstract.this.onBackPressed();
        }

        @Override
        public void recordFile(String file) {
            recordFilePath(file);
        }

        @Override
        public void deleteRecord(String filePath) {
            deleteFileRecord(filePath);
        }

        @Override
        public void scrollView() {

        }

        @Override
        public void calculateCompleted(RectF rectBounds) {

        }

        @Override
        public void createBitmap(Bitmap drawBitmap) {

        }

        @Override
        public void callBack(int canshu, Object activity, Object code) {

        }

        @Override
        public void saveCompleted(int type, String savePath) {
            // Maps the engine save type to an extension: 0 gives "xls", 1 gives "doc" and anything
            // else gives "ppt". The broadcast carries that extension and the saved path.
            String typeStr;
            switch (type) {
                case 0:
                    typeStr = "xls";
                    break;
                case 1:
                    typeStr = "doc";
                    break;
                default:
                    typeStr = "ppt";
                    break;
            }
            VivoUtils.sendFileSavedBroadcast(AppFrameActivityAbstract.this, typeStr, savePath);

        }

        @Override
        public void layoutComplete(int page) {

        }

        @Override
        public void uploadThumbnail(boolean needUpload) {
            updateThumbnail(needUpload);
        }

        @Override
        public void onPGEndPlaying() {

        }
    };

    /**
     * Hook for subclasses, called with the opened path after the result intent and the report type
     * are set. It is empty here.
     */
    public void openCompleted(String filePath) {
    }

    public boolean getNeeReport() {
        return false;
    }

    public void changNeedReport() {
    }

    /**
     * Engine actions and value requests go to the controller when one exists and otherwise to this
     * activity's own handlers. The controller branch returns early, so the activity handler does
     * not also run.
     */
    private IYozoApplication.AppActionListener appActionListener = new IYozoApplication.AppActionListener() {
        @Override
        public void onAppActionPerformed(int actionId, Object actionValue) {
            if (viewController != null) {
                viewController.dispatchAppActionPerformed(actionId, actionValue);
                return;
            }
            AppFrameActivityAbstract.this.onAppActionPerformed(actionId, actionValue);
        }

        @Override
        public Object onAppRequestValue(int actionId, Object... actionValue) {
            if (viewController != null) {
                return viewController.dispatchAppRequestValue(actionId, actionValue);
            }
            return AppFrameActivityAbstract.this.onAppRequestValue(actionId, actionValue);
        }
    };
    /**
     * Path of the file outside the app. It is kept separately from openFilePath and accessed
     * through the getter and setter below.
     */
    protected String openFileOriginPath;
    /**
     * Report type set in openCompleted to 1, 2 or 3 depending on the engine app type. It is 0
     * before any file finishes opening.
     */
    public int mReportFileType = 0;
    /**
     * Taken from the ISOA intent extra. When it is true, setReturnData builds the result bundle
     * and the broadcast for the caller.
     */
    private boolean isOA = false;

    /**
     * 获取应用类型
     *
     * @return return the applicationType
     */
    @Override
    public int getApplicationType() {
        return applicationType;
    }


    public abstract boolean isCacheFile();

    public abstract void setCacheFile(boolean flag);

    /**
     * 是否为新建文件
     */
    public boolean isCreateFile() {
        return isCreateFile;
    }

    /**
     * 设置创建文件标志
     */
    public void setCreateFile(boolean flag) {
        this.isCreateFile = flag;
    }

    /**
     * Called by openFile with the target path on every branch, before the engine open call.
     */
    protected abstract void prepareOpenFile(String filePath);

    /**
     * Name of the recording file that AudioFileObserver reports through createCallBack. It is
     * cleared before each recording so onActivityResult can tell whether a file appeared.
     */
    private String audioName;
    /**
     * Output files and URIs of the current camera or crop request. They are kept while the
     * external activity runs so onActivityResult can report or delete them and then reset them to
     * null.
     */
    private File cropImageOutputFile;
    private Uri cropImageOutputUri;
    private File takePhotoOutputFile;
    private Uri takePhotoOutputUri;
    /**
     * Folder watched for new recordings. realRecordAudio sets it, and onActivityResult joins it
     * with audioName to build the recording URI.
     */
    private String audioDirectory = "";
    public PermissionDialogPhone permissionDialog;
    public PermissionDetainmentDialog detainmentDialog;
    public VDialog detainmentVDialog;
    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult switch on them, so each must stay distinct.
     * RESULT_CODE_TAKE_PHOTO_IMAGE is a result code, not a request code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 20000;
    private static final int REQUEST_CODE_CROP_AFTER_PICK_IMAGE = 20001;
    private static final int REQUEST_CODE_TAKE_PHOTO = 30000;
    private static final int REQUEST_CODE_CROP_AFTER_TAKE_PHOTO = 30001;
    private static final int REQUEST_CODE_TAKE_PHOTO_IMAGE = 40000;
    public static final int RESULT_CODE_TAKE_PHOTO_IMAGE = 40001;
    private static final int REQUEST_CODE_PICK_AUDIO = 50000;
    private static final int REQUEST_CODE_RECORD_AUDIO = 50001;
    private static final int REQUEST_CODE_PICK_VIDEO = 60000;
    private static final int REQUEST_CODE_RECORD_VIDEO = 60001;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 10000;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_CAMERA = 10001;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_CAMERA_RECORD_VIDEO = 10002;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_RECORD_AUDIO = 10003;

    /**
     * Created on the first recording and reused afterwards. It is stopped after each recording
     * result and when launching the recorder fails.
     */
    private AudioFileObserver audioFileObserver;

    public static String tag = "AppFrameActivityAbstract";

    @Override
    public void createCallBack(String audioName) {
        this.audioName = audioName;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // The engine view supplies the window token, so without it nothing is hidden.
        if (yozoApplication == null || yozoApplication.getMainApp() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(yozoApplication != null ? yozoApplication.getMainApp().getWindowToken() : null, 0);
        }
    }

    public void hideSoftInputDelay() {
        if (yozoApplication == null || yozoApplication.getMainApp() == null) {
            return;
        }
        // Posted on the engine view with a 300 ms delay. hideSoftInput then repeats its own null
        // checks when it runs.
        yozoApplication.getMainApp().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        }, 300);
    }

    public boolean isPortrait() {
        return isActivityPortrait();
    }

    /**
     * Both portrait checks end in isActivityPortrait, which reads this activity's configuration.
     * isApplicationPortrait reads the application context instead.
     */
    public boolean isPortraitEx() {
        return isPortrait();
    }

    /**
     * 获取应用是否纵向布局
     */
    public boolean isApplicationPortrait() {
        return isPortrait(getApplication());
    }

    /**
     * 获取Activity是否纵向布局
     */
    public boolean isActivityPortrait() {
        return isPortrait(this);
    }

    /**
     * 设置是否需要缩放
     */
    public void setAdjustSize(boolean adjustSize) {
        this.adjustSize = adjustSize;
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including undefined, yields false.
     */
    private static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void loadUsableHeight() {
        // Missing keys read as 0, which means no usable height has been recorded for that
        // orientation yet.
        SharedPreferences sp = getSharedPreferences("usable_height", Context.MODE_PRIVATE);
        usableHeightPortrait = sp.getInt("portrait", 0);
        usableHeightLandscape = sp.getInt("landscape", 0);
    }

    private void saveUsableHeight() {
        // apply writes asynchronously, so this can run from layout callbacks without blocking on
        // disk.
        SharedPreferences.Editor editor = getSharedPreferences("usable_height", Context.MODE_PRIVATE).edit();
        editor.putInt("portrait", usableHeightPortrait);
        editor.putInt("landscape", usableHeightLandscape);
        editor.apply();
    }

    @Override
    public int adjustUsableHeight(int usableHeight, boolean statusBarVisible, boolean keyboardVisible) {
        // Returns the height unchanged. AndroidBug5497Workaround calls this hook together with
        // shouldAdjustSize, which follows the adjustSize flag.
        return usableHeight;
    }

    @Override
    public boolean shouldAdjustSize(boolean statusBarVisible, boolean keyboardVisible) {
        return adjustSize;
    }

    @Override
    public void onGlobalLayoutChanged(boolean statusBarVisible, boolean keyboardVisible, int keyboardHeight,
                                      int usableHeight) {

        // The change flags are computed against the stored state before it is overwritten.
        // Swapping these steps would make every flag false.
        final boolean keyboardVisibleChanged = this.keyboardVisible != keyboardVisible;
        final boolean keyboardHeightChanged = this.keyboardHeight != usableHeight;

        this.keyboardVisible = keyboardVisible;
        this.keyboardHeight = usableHeight;

        // While the keyboard is shown, the keyboardHeight argument is stored for the current
        // orientation and written to preferences only when it differs. Example: in portrait with 0
        // stored, a height of 820 sets usableHeightPortrait to 820 and saves it, and a later call
        // with 820 saves nothing.
        if (keyboardVisible) {
            if (isPortraitEx()) {
                if (usableHeightPortrait != keyboardHeight) {
                    usableHeightPortrait = keyboardHeight;
                    saveUsableHeight();
                }
            } else {
                if (usableHeightLandscape != keyboardHeight) {
                    usableHeightLandscape = keyboardHeight;
                    saveUsableHeight();
                }
            }
        }

        final boolean statusBarVisibleChanged = this.statusBarVisible != statusBarVisible;
        this.statusBarVisible = statusBarVisible;

        // The controller hears about the keyboard when it opens or closes, or when the height
        // changes while it stays open. Status bar changes are dispatched separately. Without a
        // controller the state is still recorded.
        if (viewController != null) {
            if (keyboardVisibleChanged || keyboardVisible && keyboardHeightChanged) {
                viewController.dispatchKeyboardChanged(keyboardVisible, keyboardHeight);
            }

            if (statusBarVisibleChanged) {
                viewController.dispatchStatusBarChanged(statusBarVisible);
            }
        }
    }

    /**
     * 应用主界面中间负责软件控件的显示
     */
    protected YozoApplication yozoApplication;

    /**
     * 销毁文档
     */
    public void disposeFile() {
        // Views are removed from the container before the engine is disposed and the field is
        // nulled. After this, performAction and getActionValue do nothing and both listeners are
        // gone.
        if (yozoApplication != null) {
            getOfficeViewContainer().removeAllViews();
            yozoApplication.dispose();
            yozoApplication = null;
        }
        appActionListener = null;
        openCallback = null;

        SoftInputUtil.closeInputDecorView(this);
    }

    public void gotoPate(int pate) {
        yozoApplication.goToPage(pate);
    }

    /**
     * 获取应用主界面中的YozoApplication
     */
    public YozoApplication getYozoApplication() {
        return this.yozoApplication;
    }

    /**
     * 获取应用主界面Container
     */
    protected abstract ViewGroup getOfficeViewContainer();

    @Override
    public void performAction(int actionId, Object actionValue) {
        if (yozoApplication != null) {
            yozoApplication.performActionEvent(actionId, actionValue);
        }
    }

    @Override
    public Object getActionValue(int actionId, Object... actionValue) {
        if (yozoApplication != null) {
            return yozoApplication.getActionValue(actionId, actionValue);
        }
        return null;
    }

    public Object getApplicationInfo(int actionId, Object actionValue) {
        if (yozoApplication != null) {
            // Reaches the application pane through MainApp, so the engine's main view must be a
            // MainApp.
            return ((MainApp) yozoApplication.getMainApp()).getApplicationPane().getApplicationInfo(actionId, actionValue);
        }
        return null;
    }

    /**
     * 获取应用主界面中的文件路径
     */
    public String getOpenFilePath() {
        return openFilePath;
    }

    protected void onAppActionPerformed(int actionId, Object actionValue) {

    }

    protected Object onAppRequestValue(int actionId, Object... actionValue) {
        // For request 413, multi-window mode returns the real status bar height and other modes
        // return 0. Every other request yields null.
        switch (actionId) {
            // 请求状态栏高度
            case 413:
                return UiUtil.isInMultiWindow(this) ? StatusBarUtil.getStatusBarHeight(this) : 0;

            default:
                break;
        }
        return null;
    }

    /**
     * Subclasses may return their own playback activity classes for phones and pads.
     */
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity.class;
    }

    protected Class<? extends PGPlayPadActivity> getPGPlayPadActivityClass() {
        return PGPlayPadActivity.class;
    }

    /**
     * 获取外部文件路径
     */
    public String getOpenFileOriginPath() {
        return openFileOriginPath;
    }

    /**
     * 设置外部文件路径
     */
    public void setOpenFileOriginPath(String path) {
        this.openFileOriginPath = path;
    }

    /**
     * 记录打开的文件路径
     */
    public void recordFilePath(String file) {
    }

    /**
     * 删除文件记录
     */
    public void deleteFileRecord(String filePath) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化硬件键盘是否隐藏
        hardKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;

        // The no-title feature must be requested before initView sets content. The workaround is
        // attached after initView so it can observe the inflated layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(savedInstanceState);

        workaround = AndroidBug5497Workaround.assistActivity(this, this);

        // Saved usable heights are loaded before any layout callback can compare against them.
        loadUsableHeight();
        sp = getSharedPreferences("contentpath", Context.MODE_PRIVATE);
        // The engine is one shared instance. init binds it to this activity and the action
        // listener, and its main view then fills the subclass container.
        yozoApplication = YozoApplication.getInstance();
        yozoApplication.init(this, appActionListener);
        ViewGroup container = getOfficeViewContainer();
        Utils.setNightModeView(this, container, 0);
        container.addView(yozoApplication.getMainApp(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The permission is sampled once here and captured by the observer below, so the agreement
        // dialog uses the state at creation time.
        final boolean hasPermission = hasPermission();
        // FileUtil.readFile returns "true" only after agree has written that marker. Any other
        // content means the agreement dialog must be shown first.
        String readResult = FileUtil.readFile(this);
        if (!readResult.equals("true")) {
            // The dialog waits for the first onResume, and the observer then removes itself, so it
            // appears once per creation even if the activity pauses and resumes again.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    showAlertDialog2(hasPermission);
                    getLifecycle().removeObserver(this);
                }
            });
        } else {
            // Agreement was already given: the tracker starts, the source package is reported
            // after 1200 ms when one was passed, and the file opens, with storage permission
            // requested first if needed.
            TrackerReport.initTracker(OfficeBaseApplication.getInstance(), false);
            String openPackageName = getIntent().getStringExtra("openPackageName");
            if (!TextUtils.isEmpty(openPackageName)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportDocFromSource(openPackageName, getIntent().getStringExtra("File_Path"));
                    }
                }, 1200);
            }

            if (!hasPermission) {
                // The file opens and the lock screen observer is created only after the grant. A
                // refusal removes the task.
                requestWriteExternalStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        openFile();
                        lockScreenObserver = new LockScreenObserver(new Handler(), AppFrameActivityAbstract.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finishAndRemoveTask();
                    }
                });
            } else {
                openFile();
                lockScreenObserver = new LockScreenObserver(new Handler(), this);
            }
        }

        if (ContentDescriptionUtils.isTalkBackEnabled(this)) {
            ContentDescriptionUtils.setPageTitleForActivity(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine follows the activity lifecycle: MainApp receives onResume, onPause and
        // onSaveInstance from the matching callbacks.
        if (yozoApplication != null && yozoApplication.getMainApp() != null) {
            ((MainApp) yozoApplication.getMainApp()).onResume();
        }
        // Posted so it runs after the resume completes. If the pad permission dialog is still
        // showing, it is dismissed and the file opens, with storage permission requested first
        // when it is missing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (permissionDialog != null && permissionDialog.isVisible()) {
                    permissionDialog.dismiss();
                    if (hasPermission()) {
                        openFile();
                    } else {
                        requestWriteExternalStoragePermission(new Runnable() {
                            @Override
                            public void run() {
                                openFile();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                finishAndRemoveTask();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (yozoApplication != null && yozoApplication.getMainApp() != null) {
            ((MainApp) yozoApplication.getMainApp()).onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (yozoApplication != null && yozoApplication.getMainApp() != null) {
            ((MainApp) yozoApplication.getMainApp()).onSaveInstance();
        }
    }

    protected LockScreenObserver lockScreenObserver;





    /**
     * Called in onCreate after the no-title request and before the workaround and engine view are
     * attached, so it must leave getOfficeViewContainer ready for use.
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract int setLayoutResId();

    protected boolean showFindLayout;

    /**
     * Comes from the Can_Write extra and defaults to true. When it is false, openFile downgrades
     * edit start types.
     */
    private boolean canWrite = true;

    public boolean isShowFindLayout() {
        return showFindLayout;
    }

    public void setShowFindLayout(boolean showFindLayout) {
        this.showFindLayout = showFindLayout;
    }

    /**
     * Turns the launching intent into an engine open call along one of three branches: creation
     * intents, shortcut launches, and everything else (content:, http:, file: or plain paths with
     * extras). Each branch calls prepareOpenFile and then yozoApplication.openFile with
     * openCallback.
     */
    protected void openFile() {
        Intent intent = getIntent();
        // The OpenFileTime extra, or -1 when absent, is passed to the engine as the size argument.
        final long fileSize = intent.getLongExtra("OpenFileTime", -1);
        String[] info = new String[2];
        // When the intent asks to create a document, FileUtil fills info with the name at index 0
        // and the path at index 1.
        int type = FileUtil.getCreateType(this, intent, intent.getAction(), info);
        String fileName = "";
        String filePath = "";
        int newState = -1;
        boolean created = isNewFile;
        String autoSavePath = null;
        int createType = -1;
        String watermarkText = null;
        int watermarkSize = -1;
        int watermarkColor = -1;
        // Types 4, 5 and 6 create a new document. The engine gets created = true, new state 1 and
        // the type, with no watermark and no auto-save path.
        if (type == 4 || type == 5 || type == 6) {
            created = true;
            newState = 1;
            fileName = info[0];
            filePath = info[1];
            prepareOpenFile(filePath);
            WriteActionLog.onEvent(this, "NEW_FILE", filePath);
            isCreateFile = true;
            yozoApplication.openFile(openCallback,fileName, filePath, autoSavePath, fileSize, created, type,
                    newState, watermarkText, watermarkColor, watermarkSize, false, isReadOnlyStartType());

        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Start_Type may be an Integer or text. Text maps read to 0, edit to 1, handwrite
                // to 2 and fromshortcut to 10, and unknown text leaves startType unchanged.
                Object object = extras.get("Start_Type");
                if (object instanceof Integer) {
                    startType = (Integer) object;
                } else if (object != null) {
                    String valueStr = object.toString().toLowerCase();
                    if ("read".equals(valueStr)) {
                        startType = 0;
                    } else if ("edit".equals(valueStr)) {
                        startType = 1;
                    } else if ("handwrite".equals(valueStr)) {
                        startType = 2;
                    } else if ("fromshortcut".equals(valueStr)) {
                        startType = 10;
                    }
                }
            }

            // Uri.decode turns escapes such as %20 back into characters. A null data string stays
            // null and is replaced by an empty string below.
            String uriString = intent.getDataString();
            filePath = Uri.decode(uriString);
            // 从快捷方式打开
            if (startType == 10) {
                // A shortcut launch uses the decoded data as a plain path. The name is its last
                // segment and the create type stays -1.
                File shotFile = new File(filePath);
                fileName = shotFile.getName();
                prepareOpenFile(filePath);
                WriteActionLog.onEvent(this, "OPEN_FILE", filePath);
                yozoApplication.openFile(openCallback, fileName, filePath, autoSavePath, fileSize, isNewFile, createType,
                        (isNewFile) ? 1 : -1, watermarkText, watermarkColor, watermarkSize, false, isReadOnlyStartType());

            } else {
                if (filePath == null) {
                    filePath = "";
                }
                int index = filePath.indexOf("file:");
                if (index >= 0) {
                    filePath = filePath.substring(index + 7);
                }
                if (filePath.startsWith("content:")) {
                    // ParseContentPath returns the resolved path and reports options through the
                    // callback bundle: isNew, Start_Type (default -1), the revise flag and status,
                    // and the user name. The last three are applied as engine actions 505, 510 and
                    // 508.
                    filePath = FileUtil.ParseContentPath(this, intent, sp, filePath, new FileUtil.ParseFilePathCallback() {
                        @Override
                        public void bundleCallback(Bundle resultBundle) {
                            if (resultBundle != null) {

                                // ISOA is honoured here only when the caller also supplied a
                                // File_Path extra.
                                if (extras != null && extras.getString("File_Path") != null) {
                                    isOA = intent.getBooleanExtra("ISOA", false);
                                    yozoApplication.setIsOA(isOA);
                                }

                                isNewFile = resultBundle.getBoolean("isNew");
                                startType = resultBundle.getInt("Start_Type", -1);
                                final boolean revise = resultBundle.getBoolean("Revise_Flag");
                                reviseStatus = resultBundle.getInt("Revise_Status", -2);
                                String userName = resultBundle.getString("User_Name");
                                if (userName != null) {
                                    performAction(508, userName);
                                }
                                if (revise) {
                                    performAction(505, revise);
                                }

                                // -2 means the status was not supplied, so action 510 runs only
                                // when a revise status was given.
                                if (reviseStatus != -2) {
                                    performAction(510, reviseStatus);
                                }
                            }
                        }
                    });
                } else if (filePath.startsWith("http:")) {
                    // ParseHttpPath turns the http: URI into a path before the name is taken from
                    // it.
                    filePath = FileUtil.ParseHttpPath(this, intent, filePath);
                    int pos = filePath.lastIndexOf("/");
                    if (pos > 0) {
                        // The name starts after the slash at pos. For example, ".../dir/a.doc" gives
                        // "a.doc". When the only slash is at index 0, fileName stays empty.
                        fileName = filePath.substring(pos + 1);
                    }
                } else {
                    // 获取原始名称
                    if (index == -1 && intent.getExtras() != null) {
                        // Only plain paths without a file: prefix use the extras. File_Name and
                        // File_Path then replace what was parsed from the data URI, and either may
                        // be null.
                        fileName = extras.getString("File_Name");
                        filePath = extras.getString("File_Path");
                        Object tmpObj = extras.get("isNew");
                        String createTempType = extras.getString("CreateTemplateType");
                        // A path under the module cache, template download, external temp or file
                        // cache folders is treated as a file being created, which later gives new
                        // state 1.
                        if (filePath != null && (filePath.contains(BaseFileConfig.getModuleCachePath())
                                || filePath.contains(BaseFileConfig.MOULD_DOWN_PATH)
                                || filePath.contains(StoragePaths.externalTmpDir)
                                || filePath.contains(BaseFileConfig.FILE_CACHE_PATH))) {
                            isCreateFile = true;
                        }
                        if (tmpObj != null) {
                            // isNew may arrive as a Boolean or as text. Text counts as true only
                            // when it equals "true", ignoring case.
                            isNewFile = tmpObj instanceof Boolean ? ((Boolean) tmpObj).booleanValue()
                                    : tmpObj.toString().equalsIgnoreCase("true");
                        }
                        tmpObj = extras.get("Start_Type");
                        if (tmpObj != null) {
                            // An Integer start type is kept. Any other non-null value becomes -10,
                            // which triggers the string mapping below.
                            startType = (tmpObj instanceof Integer) ? Integer.parseInt(tmpObj.toString()) : -10;
                        }
                        final boolean revise = extras.getBoolean("Revise_Flag");
                        reviseStatus = extras.getInt("Revise_Status", -2);
                        final int newFileType = extras.getInt("File_Type");
                        String userName = extras.getString("User_Name");
                        boolean writeFlag = extras.getBoolean("Pen_Write");
                        String cDKey1 = intent.getStringExtra("CDKey1");
                        String cDKey2 = intent.getStringExtra("CDKey2");
                        // Defaults when absent: Can_Write true, Update_Text false, watermark size
                        // and color -1.
                        canWrite = extras.getBoolean("Can_Write", true);
                        updateText = extras.getBoolean("Update_Text", false);
                        resave_pdf_path = extras.getString("Resave_Pdf_Path");
                        waterText = extras.getString("WaterMarkText");
                        waterSize = extras.getInt("WaterMarkSize", -1);
                        waterColor = extras.getInt("WaterMarkColor", -1);
                        hideInk = extras.getBoolean("HIDE_INK");

                        // 如果开始参数是字符串
                        if (startType == -10) {
                            String startStr = extras.getString("Start_Type", "");
                            if (startStr.equalsIgnoreCase("read")) {
                                startType = 0;
                            } else if (startStr.equalsIgnoreCase("edit")) {
                                startType = 1;
                            } else if (startStr.equalsIgnoreCase("handwrite")) {
                                startType = 2;
                            }
                        }

                        // Custom button labels are collected only when given. ID_SUBMIT is skipped
                        // in read mode (startType 0).
                        if (extras.getString("ID_CLOSED") != null) {
                            if (buttonText == null) {
                                buttonText = new Hashtable<String, String>();
                            }
                            buttonText.put("ID_CLOSED", extras.getString("ID_CLOSED"));
                        }
                        if (startType != 0 && extras.getString("ID_SUBMIT") != null) {
                            if (buttonText == null) {
                                buttonText = new Hashtable<String, String>();
                            }
                            buttonText.put("ID_SUBMIT", extras.getString("ID_SUBMIT"));
                        }
                        if (extras.getString("AutoSavePath") != null) {
                            autoSavePath = extras.getString("AutoSavePath");
                        }
                        // The OA flag and both CDKey extras are always forwarded to the engine,
                        // with missing keys sent as empty strings.
                        isOA = intent.getBooleanExtra("ISOA", false);
                        if (isOA) {
                            WriteActionLog.onEvent(this, "ENTER_BY_OA");
                        }
                        yozoApplication.setIsOA(isOA);
                        yozoApplication.setCDKey1((cDKey1 != null ? cDKey1 : ""));
                        yozoApplication.setCDKey2((cDKey2 != null ? cDKey2 : ""));
                        // For a new file, File_Type selects the default template: 1 gives
                        // CREATE_WP, 0 gives CREATE_SS and 2 gives CREATE_PG. Another type leaves
                        // the template null, so getNewFileInfo returns null and the name and path
                        // from the extras stay. The start type is then forced to 1.
                        if (isNewFile) {
                            String createTemplateType = null;

                            switch (newFileType) {
                                case 1:
                                    createTemplateType = "CREATE_WP";
                                    break;

                                case 0:
                                    createTemplateType = "CREATE_SS";
                                    break;

                                case 2:
                                    createTemplateType = "CREATE_PG";
                                    break;

                                default:
                                    break;
                            }

                            isNewFileType = newFileType;

                            String[] pairs = getNewFileInfo(createTemplateType);
                            if (pairs != null) {
                                fileName = pairs[0];
                                filePath = pairs[1];
                            }
                            startType = 1;
                        }
                        // Without write access, start type 2 becomes 4 and 1 becomes 0, and other
                        // values are kept. Example: Can_Write false with Start_Type "edit" gives
                        // 0, so isReadOnlyStartType returns true.
                        if (!canWrite) {
                            if (startType == 2) {
                                startType = 4;
                            } else if (startType == 1) {
                                startType = 0;
                            }
                        }
                        // Pen_Write is always sent as action 513. The user name, revise flag and
                        // revise status are sent only when present, where a status of -2 means
                        // absent.
                        performAction(513, writeFlag);
                        if (userName != null) {
                            performAction(508, userName);
                        }
                        if (revise) {
                            performAction(505, revise);
                        }

                        if (reviseStatus != -2) {
                            performAction(510, reviseStatus);
                        }
                    }
                }
                // For content:, http: and extras-based paths alike, new state is 1 when the file
                // is new or being created and -1 otherwise. The watermark values from the extras
                // are passed along.
                WriteActionLog.onEvent(this, "OPEN_FILE", filePath);
                prepareOpenFile(filePath);
                yozoApplication.openFile(openCallback,fileName, filePath, autoSavePath, fileSize, isNewFile, createType,
                        (isNewFile || isCreateFile) ? 1 : -1, waterText, waterColor, waterSize, false, isReadOnlyStartType());
            }
        }
    }

    /**
     * Read-only means start type 0. It comes from "read", from Integer 0, or from an edit request
     * downgraded because Can_Write is false.
     */
    public boolean isReadOnlyStartType() {
        return startType == 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every case below is followed by clearing the engine's starting-activity flag, which the
        // launchers set before leaving the activity.
        switch (requestCode) {
            // Reached when the settings screen opened by goToAppSetting returns with this code.
            // The permission is checked again, the stored success or failure callback runs, and
            // both are then cleared so each fires at most once. Below API 23 neither runs.
            case REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (requestWriteExternalStoragePermissionSucceedCallback != null) {
                            requestWriteExternalStoragePermissionSucceedCallback.run();
                        }
                    } else {
                        if (requestWriteExternalStoragePermissionFailedCallback != null) {
                            requestWriteExternalStoragePermissionFailedCallback.run();
                        }
                    }
                }
                requestWriteExternalStoragePermissionSucceedCallback = null;
                requestWriteExternalStoragePermissionFailedCallback = null;
                break;

            // Reached when returning from the camera settings page. If the permission is granted
            // the photo is taken now, otherwise the controller hears null.
            case REQUEST_CODE_REQUEST_PERMISSION_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        realTakePhoto();
                    } else {
                        viewController.onTookPhoto(null);
                    }
                }
                break;

            case REQUEST_CODE_REQUEST_PERMISSION_CAMERA_RECORD_VIDEO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        realRecordVideo();
                    } else {
                        viewController.onRecordVideo(null);
                    }
                }
                break;

            // The picked image URI goes to the controller. Any leftover crop file is deleted and
            // the photo state is reset.
            case REQUEST_CODE_PICK_IMAGE: {
                if (resultCode == RESULT_OK) {
                    takePhotoOutputUri = data.getData();
                    if (viewController != null) {
                        viewController.onPickedImage(takePhotoOutputUri);
                    }

                    if (cropImageOutputFile != null) {
                        cropImageOutputFile.delete();
                        cropImageOutputFile = null;
                        cropImageOutputUri = null;
                    }
                    takePhotoOutputFile = null;
                    takePhotoOutputUri = null;
                } else {
                    if (viewController != null) {
                        viewController.onPickedImage(null);
                    }
                }
            }
            break;

            // After a crop, a successful result reports the cropped URI and a failed one falls
            // back to the uncropped photo URI. The crop file is deleted only when the crop failed
            // and a file exists. Without a controller only the references are cleared.
            case REQUEST_CODE_CROP_AFTER_PICK_IMAGE:
            case REQUEST_CODE_CROP_AFTER_TAKE_PHOTO: {
                if (viewController != null) {
                    Uri uri = (resultCode == RESULT_OK) ? cropImageOutputUri : takePhotoOutputUri;
                    if (requestCode == REQUEST_CODE_CROP_AFTER_PICK_IMAGE) {
                        viewController.onPickedImage(uri);
                    } else {
                        viewController.onTookPhoto(uri);
                    }

                    if (resultCode == RESULT_OK || cropImageOutputFile == null) {
                        cropImageOutputFile = null;
                        cropImageOutputUri = null;
                        takePhotoOutputFile = null;
                        takePhotoOutputUri = null;
                        break;
                    }
                    cropImageOutputFile.delete();
                    cropImageOutputFile = null;
                    cropImageOutputUri = null;
                } else {
                    cropImageOutputFile = null;
                    cropImageOutputUri = null;
                }
                takePhotoOutputFile = null;
                takePhotoOutputUri = null;
            }
            break;

            // The camera writes into the file created by realTakePhoto, so on success that URI is
            // reported. On cancel the unused file is deleted and null is reported.
            case REQUEST_CODE_TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    if (viewController != null) {
                        viewController.onTookPhoto(takePhotoOutputUri);
                    }

                    if (cropImageOutputFile != null) {
                        cropImageOutputFile.delete();
                        cropImageOutputFile = null;
                        cropImageOutputUri = null;
                    }
                } else {
                    if (viewController != null) {
                        viewController.onTookPhoto(null);
                    }
                    if (takePhotoOutputFile != null) {
                        takePhotoOutputFile.delete();
                    }
                }
                takePhotoOutputFile = null;
                takePhotoOutputUri = null;
            }
            break;

            // This request succeeds on RESULT_CODE_TAKE_PHOTO_IMAGE rather than RESULT_OK. One URI
            // is reported both as the taken photo and as the picked image.
            case REQUEST_CODE_TAKE_PHOTO_IMAGE:
                if (resultCode == RESULT_CODE_TAKE_PHOTO_IMAGE) {
                    Uri takePhotoImageUri = data.getData();

                    if (viewController != null) {
                        viewController.onTookPhoto(takePhotoImageUri);
                        viewController.onPickedImage(takePhotoImageUri);
                    }
                } else {
                    if (viewController != null) {
                        viewController.onPickedImage(null);
                        viewController.onTookPhoto(null);
                    }
                }
                break;

            case REQUEST_CODE_PICK_AUDIO:
                if (resultCode == RESULT_OK) {
                    Uri pickedAudioUri = data.getData();
                    if (viewController != null) {
                        viewController.onPickedAudio(pickedAudioUri);
                    }
                } else {
                    if (viewController != null) {
                        viewController.onPickedAudio(null);
                    }
                }
                break;
            case REQUEST_CODE_RECORD_AUDIO:
                Uri recordedAudioUri;
                if (audioName != null) {

                    String audioPath = "file" + File.pathSeparator + File.separator
                            + File.separator + audioDirectory + File.separator + audioName;
                    if (viewController != null) {
                        recordedAudioUri = Uri.parse(audioPath);
                        viewController.onRecordAudio(recordedAudioUri);
                    }
                } else if (resultCode == RESULT_OK) {
                    recordedAudioUri = data.getData();
                    if (viewController != null) {
                        viewController.onRecordAudio(recordedAudioUri);
                    }
                } else {
                    if (viewController != null) {
                        viewController.onRecordAudio(null);
                    }
                }
                // The observer is stopped in every case, so it stops reporting files once the
                // recording result is handled.
                if (audioFileObserver != null) {
                    audioFileObserver.stopWatching();
                }
                break;

            case REQUEST_CODE_PICK_VIDEO:
                if (resultCode == RESULT_OK) {
                    Uri pickedVideouri = data.getData();
                    if (viewController != null) {
                        viewController.onPickedVideo(pickedVideouri);
                    }
                } else {
                    if (viewController != null) {
                        viewController.onPickedVideo(null);
                    }
                }
                break;
            case REQUEST_CODE_RECORD_VIDEO:
                if (resultCode == RESULT_OK) {
                    Uri recordedVideouri = data.getData();
                    if (viewController != null) {
                        viewController.onRecordVideo(recordedVideouri);
                    }
                } else {
                    if (viewController != null) {
                        viewController.onRecordVideo(null);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        ((MainApp) yozoApplication.getMainApp()).setStartingActivity(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles direct answers to requestPermissions. Returns from the settings screen arrive in
        // onActivityResult instead.
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestWriteExternalStoragePermissionSucceedCallback != null) {
                        requestWriteExternalStoragePermissionSucceedCallback.run();
                    }
                    requestWriteExternalStoragePermissionSucceedCallback = null;
                    requestWriteExternalStoragePermissionFailedCallback = null;
                } else {
                    //禁止提示并且不再提示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Counts denials after which the system no longer shows a rationale,
                        // stored in the shared "count" preference. The first such denial (count 0
                        // to 1) finishes the task. From the second on (count 2 or more) the
                        // settings screen is offered, and cancelling runs the failure callback.
                        SharedPreferencesUtil.getInstance(this).putIntSP("count", (SharedPreferencesUtil.getInstance(this).getIntSP("count", 0) + 1));
                        if (SharedPreferencesUtil.getInstance(this).getIntSP("count", 0) > 1) {
                            int message = DeviceInfo2.isRomAtLeast14() ? R.string.yozo_ui_permission_text_tetainment_storage_rom14 : R.string.yozo_ui_permission_text_tetainment_storage;
                            notifyGoToAppSetting(REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                                    R.string.yozo_ui_write_external_storage_permission_tip_title,
                                    message,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (requestWriteExternalStoragePermissionFailedCallback != null) {
                                                requestWriteExternalStoragePermissionFailedCallback.run();
                                            }
                                            requestWriteExternalStoragePermissionSucceedCallback = null;
                                            requestWriteExternalStoragePermissionFailedCallback = null;
                                        }
                                    });
                        } else {
                            finishAndRemoveTask();
                        }
                    } else {
                        // A plain denial that can still be asked again also finishes the task.
                        finishAndRemoveTask();
                    }
                }
                break;

            case REQUEST_CODE_REQUEST_PERMISSION_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        realTakePhoto();
                    } else {
                        //禁止提示并且不再提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {
                            // The camera count is stored as a string. If it is empty or below 1,
                            // "1" is recorded and nothing else happens, so the settings dialog
                            // appears from the next permanent denial on. Cancelling that dialog
                            // tells the controller no photo was taken.
                            String countCamera = FileUtil.readCountCamera(this);
                            if (!countCamera.isEmpty() && Integer.parseInt(countCamera) >= 1) {
                                int message = DeviceInfo2.isRomAtLeast14() ? R.string.yozo_ui_permission_text_tetainment_camera_rom14 : R.string.yozo_ui_permission_text_tetainment_camera;
                                notifyGoToAppSetting(REQUEST_CODE_REQUEST_PERMISSION_CAMERA, R.string.yozo_ui_camera_permission_tip_title,
                                        message,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                viewController.onTookPhoto(null);
                                            }
                                        });
                            } else {
                                FileUtil.writerCountCamera("1", this);
                            }
                        }
                    }
                }
                break;

            // Same scheme as the photo case and the same camera count. A grant starts video
            // recording, and cancelling the settings dialog reports no video.
            case REQUEST_CODE_REQUEST_PERMISSION_CAMERA_RECORD_VIDEO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        realRecordVideo();
                    } else {
                        //禁止提示并且不再提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {
                            String countCamera = FileUtil.readCountCamera(this);
                            if (!countCamera.isEmpty() && Integer.parseInt(countCamera) >= 1) {
                                int message = DeviceInfo2.isRomAtLeast14() ? R.string.yozo_ui_permission_text_tetainment_camera_rom14 : R.string.yozo_ui_permission_text_tetainment_camera;
                                notifyGoToAppSetting(REQUEST_CODE_REQUEST_PERMISSION_CAMERA_RECORD_VIDEO, R.string.yozo_ui_camera_permission_tip_title,
                                        message,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                viewController.onRecordVideo(null);
                                            }
                                        });
                            } else {
                                FileUtil.writerCountCamera("1", this);
                            }
                        }
                    }
                }
                break;

            // Same scheme with its own audio count. A grant starts recording, and cancelling the
            // settings dialog reports no audio.
            case REQUEST_CODE_REQUEST_PERMISSION_RECORD_AUDIO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        realRecordAudio();
                    } else {
                        //禁止提示并且不再提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.RECORD_AUDIO)) {
                            String countRecord = FileUtil.readCountAudio(this);
                            if (!countRecord.isEmpty() && Integer.parseInt(countRecord) >= 1) {
                                int message = DeviceInfo2.isRomAtLeast14() ? R.string.yozo_ui_permission_text_tetainment_audio_rom14 : R.string.yozo_ui_permission_text_tetainment_audio;
                                notifyGoToAppSetting(REQUEST_CODE_REQUEST_PERMISSION_RECORD_AUDIO, R.string.yozo_ui_audio_permission_tip_title,
                                        message,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                viewController.onRecordAudio(null);
                                            }
                                        });
                            } else {
                                FileUtil.writerCountAudio("1", this);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The controller is disposed and dropped before the activity's own teardown.
        if (viewController != null) {
            viewController.dispose();
            viewController = null;
        }
        super.onDestroy();
    }

    public ViewControllerAbstract getViewController() {
        return viewController;
    }

    /**
     * Called from openCallback with the engine's application type. It may return null, in which
     * case the controller calls are skipped.
     */
    protected abstract ViewControllerAbstract createViewControllerInstance(int applicationType);

    public void setViewController(ViewControllerAbstract viewController) {
        this.viewController = viewController;
    }

    abstract FileModel getFileModel();

    public void taskItemClicked() {
    }

    public abstract int getTaskSize();

    public abstract void setBackFlag();

    /**
     * 从相册获得图片
     */
    public void pickImage() {
        // setStartingActivity(true) is set before the launch. Any exception, such as having no
        // gallery app, clears the flag and reports no picked image.
        try {
            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (Exception ex) {
            if (yozoApplication != null && yozoApplication.getMainApp() != null) {
                ((MainApp) yozoApplication.getMainApp()).setStartingActivity(false);
            }
            if (viewController != null) {
                viewController.onPickedImage(null);
            }
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // Below API 23 the permission is granted at install time, so the camera starts at once.
        // Otherwise a missing permission is requested, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_REQUEST_PERMISSION_CAMERA);
                return;
            }
        }
        realTakePhoto();
    }

    /**
     * Opens any app that returns audio content. The URI comes back under REQUEST_CODE_PICK_AUDIO.
     */
    public void pickAudio() {
        ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO);
    }

    public boolean hasPermission() {
        // True on any API level below 23, or when WRITE_EXTERNAL_STORAGE is granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 同意协议开启服务
     *
     * @param hasPermission
     */
    public void agree(boolean hasPermission) {
        // Runs when the user accepts the agreement dialog.
        TrackerReport.initTracker(OfficeBaseApplication.getInstance(), false);

        String openPackageName = getIntent().getStringExtra("openPackageName");
        // When UiUtil.fillWindowInfo returns false, UpgradeActivity starts with type 0, and the
        // source package, if any, is reported after 1200 ms. This method reports the source only
        // on that branch.
        if (!UiUtil.fillWindowInfo(this, new UiUtil.WindowInfo())) {
            startActivity(new Intent(this, UpgradeActivity.class).putExtra("type", 0));
            if (!TextUtils.isEmpty(openPackageName)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportDocFromSource(openPackageName, getIntent().getStringExtra("File_Path"));
                    }
                }, 1200);
            }
        }
        // Writing the marker makes onCreate skip the agreement dialog on later launches.
        FileUtil.writerFile("true", this);

        // Same open sequence as onCreate: storage permission first when missing, then openFile and
        // the lock screen observer. A refusal removes the task.
        if (!hasPermission) {
            requestWriteExternalStoragePermission(new Runnable() {
                @Override
                public void run() {
                    openFile();
                    lockScreenObserver = new LockScreenObserver(new Handler(), AppFrameActivityAbstract.this);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finishAndRemoveTask();
                }
            });
        } else {
            openFile();
            lockScreenObserver = new LockScreenObserver(new Handler(), AppFrameActivityAbstract.this);
        }
    }


    /**
     * Offers the app settings page after a permanent denial. Device type 2 or SystemConfig.PHONE
     * gets a non-cancelable VDialog, and other devices get a PermissionDetainmentDialog fragment.
     * Confirming opens settings with the same request code so onActivityResult re-checks the
     * permission. If settings cannot open, or on cancel, cancelCallback runs.
     */
    private void notifyGoToAppSetting(int requestCode, int titleId, int messageId, Runnable cancelCallback) {
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            VDialogBuilder vDialogBuilder = new VDialogBuilder(this, -2);
            vDialogBuilder.setTitle(R.string.yozo_ui_permission_text_tetainment_apply);
            vDialogBuilder.setMessage(messageId);
            vDialogBuilder.setPositiveButton(R.string.yozo_ui_permission_text_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    detainmentVDialog.dismiss();
                    if (!goToAppSetting(requestCode) && cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            });
            vDialogBuilder.setNegativeButton(R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            });

            detainmentVDialog = vDialogBuilder.create();
            detainmentVDialog.setAutoTitleScrollable();
            detainmentVDialog.setCancelable(false);
            detainmentVDialog.setCanceledOnTouchOutside(false);
            detainmentVDialog.show();

        } else {
            detainmentDialog = new PermissionDetainmentDialog(this, messageId,
                    new PermissionDetainmentDialog.Callback() {
                        @Override
                        public void sure() {
                            if (!goToAppSetting(requestCode) && cancelCallback != null) {
                                cancelCallback.run();
                            }
                        }

                        @Override
                        public void cancel() {
                            if (cancelCallback != null) {
                                cancelCallback.run();
                            }
                        }
                    });
            detainmentDialog.show(getSupportFragmentManager(), "");
            // The dialog registers itself so onConfigurationChanged can reach it through
            // PermissionDetainmentDialog.getUseDetainDialog and show it again.
            PermissionDetainmentDialog useDetainDialog = detainmentDialog;
            detainmentDialog.setDetainDialog(useDetainDialog);
        }
    }

    /**
     * Creates the public DCIM folder if needed, plus a new empty PNG file there. The name is the
     * current date-time text and "-", followed by the random part that File.createTempFile adds.
     */
    private static File createTempImageFile() throws IOException {
        File imgDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        imgDir.mkdirs();
        return File.createTempFile(FileUtil.getNowDateTimeString() + "-", ".png", imgDir);
    }

    /**
     * The output file is prepared first so the camera has somewhere to write. From API 24 a
     * FileProvider URI is needed to share a file with another app, and older versions use the file
     * URI directly. Returns false without launching when there is no URI or an exception occurs.
     */
    private boolean realTakePhoto() {
        try {
            File outputImgFile = createTempImageFile();
            Uri outputImgUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputImgUri = FileShareUriUtil.getUriFromFileProvider(this, outputImgFile);
            } else {
                outputImgUri = Uri.fromFile(outputImgFile);
            }
            if (outputImgUri == null) {
                return false;
            }
            // Stored for onActivityResult, which reports or deletes this file.
            takePhotoOutputFile = outputImgFile;
            takePhotoOutputUri = outputImgUri;
            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Grants the camera app write access to the output URI.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputImgUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private boolean cropImage(int requestCode) {
        try {
            File outputImgFile = createTempImageFile();
            Uri outputImgUri = Uri.fromFile(outputImgFile);

            cropImageOutputFile = outputImgFile;
            cropImageOutputUri = outputImgUri;

            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(takePhotoOutputUri, "image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputImgUri);
            startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same permission gate as takePhoto, but for RECORD_AUDIO.
     */
    public void recordAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_REQUEST_PERMISSION_RECORD_AUDIO);
                return;
            }
        }
        realRecordAudio();
    }

    /**
     * Launches the recorder app through its VIEW URI while a file observer watches the output
     * folder, so a new file name can be caught even if the recorder returns no data. From API 31
     * the folder is Recordings/Record under external storage; before that it is Record.
     */
    public boolean realRecordAudio() {
        try {
            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            // Cleared so a name left from an earlier recording cannot be reported for this one.
            audioName = null;
            if (Build.VERSION.SDK_INT > 30) {
                audioDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator + "Recordings" + File.separator + "Record";
            } else {
                audioDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator + "Record";
            }
            Intent pickintent = new Intent("android.intent.action.VIEW", Uri.parse("recorder://soundrecorder.example/soundrecorder?pkg=com.example.office&origin=AppFrameActivityAbstract&target=recorder"));
            if (audioFileObserver == null)
                audioFileObserver = new AudioFileObserver(audioDirectory);
            audioFileObserver.setCreateCallBack(this);
            audioFileObserver.startWatching();
            startActivityForResult(pickintent, REQUEST_CODE_RECORD_AUDIO);
            return true;
        } catch (Exception ex) {
            // On launch failure the observer stops and a fallback runs. On a mini pad the bundled
            // recorder package install is offered, otherwise the system record-sound intent is
            // used. The error dialog appears only if the fallback also fails.
            if (audioFileObserver != null)
                audioFileObserver.stopWatching();
            // 备用录音方式也失败时才提示错误
            if (DeviceInfo.isMiniPad() ? !installRecorder() : !normalRecordAudio()) {
                int title = R.string.a0000_key_ok;
                int negTitle = 0;
                String yozo_ui_record_audio_error = getResources().getString(R.string.yozo_ui_record_audio_error);
                DialogFactory.createTwoButtonDialogFromResIds(this, null, yozo_ui_record_audio_error,
                        title, negTitle, null, null).show();
            }
            return false;
        }
    }

    private boolean normalRecordAudio() {
        try {

            // The standard record-sound action. Its result arrives under
            // REQUEST_CODE_RECORD_AUDIO, like the main path.
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Looks for a recorder APK under the system partition's custom/app folder and, if it exists,
     * opens the package installer for it in a new task. Returns false if the file is missing or
     * the launch throws.
     */
    private boolean installRecorder() {
        try {
            File pkg = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "custom" + File.separator + "app" + File.separator +
                    "SystemSoundRecorder" + File.separator + "SystemSoundRecorder.apk");
            if (!pkg.exists()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //加入标识字段
            intent.putExtra("system_install", true);
            intent.setDataAndType(Uri.fromFile(pkg), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void recordVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_REQUEST_PERMISSION_CAMERA_RECORD_VIDEO);
                return;
            }
        }
        realRecordVideo();
    }

    /**
     * Launches the system video capture. The recorded video URI comes back under
     * REQUEST_CODE_RECORD_VIDEO.
     */
    private boolean realRecordVideo() {
        try {
            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void pickVideo() {
        ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
    }

    /**
     * Pending callbacks of the current storage permission request, kept until a result arrives.
     * The result handlers clear them after running one.
     */
    private Runnable requestWriteExternalStoragePermissionSucceedCallback;
    private Runnable requestWriteExternalStoragePermissionFailedCallback;

    /**
     * 请求外部文件存储空间写入权限
     */
    protected void requestWriteExternalStoragePermission(Runnable succeedCallback, Runnable failedCallback) {
        // The callbacks are stored only when a request is actually made. If the permission is
        // already granted, or the API level is below 23, the success callback runs at once and the
        // failure callback never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWriteExternalStoragePermissionSucceedCallback = succeedCallback;
                requestWriteExternalStoragePermissionFailedCallback = failedCallback;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
                return;
            }

        }

        if (succeedCallback != null) {
            succeedCallback.run();
        }
    }

    /**
     * Opens this app's details page in Settings with the given request code, so the return is
     * handled in onActivityResult. Returns false if it cannot be started.
     */
    private boolean goToAppSetting(int requestCode) {
        try {
            ((MainApp) yozoApplication.getMainApp()).setStartingActivity(true);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 分享文件
     */
    public void shareFile(String title) {
        // On phones, files the intent marks as X-space or safe-box files need confirmation first,
        // with a message that depends on which kind. Sharing then uses the engine's path at the
        // moment the button is pressed. Other phone files are shared at once, and non-phone
        // devices always show the pad reminder dialog first.
        if (DeviceInfo.isPhone()) {
            //判断是否为x区文件
            if (VivoUtils.isXSpaceFile(getIntent()) || VivoUtils.isSafeBox(getIntent())) {
                VigourDialogBuilder phoneVashionDialog = new VigourDialogBuilder(AppFrameActivityAbstract.this, -1);
                phoneVashionDialog.setTitle(R.string.yozo_ui_print_remind);
                int messageResid = (!VivoUtils.isXSpaceFile(getIntent())) ? R.string.yozo_ui_share_to_safe_remind_content : R.string.yozo_ui_share_remind_content;
                phoneVashionDialog.setMessage(messageResid);
                phoneVashionDialog.setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileSystemShare.shareFile(AppFrameActivityAbstract.this, yozoApplication.getFilePath(), title);
                    }
                });
                phoneVashionDialog.setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog d = phoneVashionDialog.create();
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
                d.show();
            } else {
                FileSystemShare.shareFile(AppFrameActivityAbstract.this, yozoApplication.getFilePath(), title);
            }
        } else {
            ShareRemindPadDialog dialog = new ShareRemindPadDialog(AppFrameActivityAbstract.this, new ShareRemindPadDialog.Callback() {
                @Override
                public void confirm() {
                    FileSystemShare.shareFile(AppFrameActivityAbstract.this, yozoApplication.getFilePath(), title);
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * 分享长图
     *
     * @param title
     * @param fileName
     */
    public void shareLongPicture(String title, String fileName) {
        FileSystemShare.shareFile(AppFrameActivityAbstract.this, fileName, title);
    }

    /**
     * 分享单页图
     *
     * @param title
     */
    public void shareSinglePictures(String title, ArrayList<String> path) {

        FileSystemShare.shareFiles(AppFrameActivityAbstract.this, path, title);
    }

    /**
     * 从系统分享
     */
    public void shareFileFromSystem() {
        // The one-entry list holds the engine's current path, and the X-space flag from the intent
        // goes with it to the system chooser.
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(yozoApplication.getFilePath());
        String fileName = "";
        File file = new File(yozoApplication.getFilePath());
        if (file.exists()) {
            fileName = file.getName();
        }
        FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(getIntent()), yozoApplication.getFilePath(), uriList, this);
    }

    public void shareCommonFile(String shareTypeMessage, String filePath) {

        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(yozoApplication.getFilePath());
        // The display name is the file's name when it exists on disk, otherwise an empty string.
        FileSystemShare.shareCommonFiles(shareTypeMessage, filePath, (new File(yozoApplication.getFilePath())).exists() ? (new File(yozoApplication.getFilePath())).getName() : "", uriList, this);
    }

    /**
     * Maps a template key to the default template name and path (array items 0 and 1) and marks a
     * new file of type 1, 0 or 2. Unknown keys return null and leave both flags unchanged.
     */
    private String[] getNewFileInfo(String createType) {
        String[] fileInfo = null;
        if ("CREATE_WP".equals(createType)) {
            isNewFile = true;
            isNewFileType = 1;
            fileInfo = getResources().getStringArray(R.array.yozo_ui_default_template_wp);
        } else if ("CREATE_SS".equals(createType)) {
            isNewFile = true;
            isNewFileType = 0;
            fileInfo = getResources().getStringArray(R.array.yozo_ui_default_template_ss);
        } else if ("CREATE_PG".equals(createType)) {
            isNewFile = true;
            isNewFileType = 2;
            fileInfo = getResources().getStringArray(R.array.yozo_ui_default_template_pg);
        }
        return fileInfo;
    }

    private static final boolean isCreateFile(String type) {
        if ("CREATE_WP".equals(type) || "CREATE_PG".equals(type)
                || "CREATE_SS".equals(type)) {
            return true;
        }
        return false;
    }

    public boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * The values come from onGlobalLayoutChanged or the saved preferences. They are 0 when no
     * keyboard has been seen in this orientation.
     */
    public int getUsableHeightWhenKeyboardOn() {
        return isPortraitEx() ? usableHeightPortrait : usableHeightLandscape;
    }

    private String openFilePath;

    /**
     * -1 until the intent supplies a start mode; openFile holds the mapping.
     */
    private int startType = -1;

    public boolean getLostAllFocus() {
        return lostAllFocus;
    }

    /**
     * -2 means no revise status was supplied.
     */
    private int reviseStatus = -2;

    /**
     * 返回
     */
    public void setReturnData() {
        Intent indent2 = new Intent();
        // The result is filled only for ISOA launches. Other launches keep whatever result was
        // already set.
        if (isOA) {
            // Status is 3 when no baseline was recorded, 0 when the path or modification time
            // changed, 1 when the file is unchanged on disk but the engine still asks to save, and
            // 2 otherwise. Example: the same path and time with unsaved edits gives 1, DocStatus
            // "Modifyed" and SignStatus "None".
            int status = 2;
            Uri resultUri = null;
            if (yozoApplication != null) {
                final String path = yozoApplication.getFilePath();
                final File file = new File(path);
                final boolean notEdited = file.getAbsolutePath().equals(firstFileName) && file.lastModified() == lastModified;
                boolean realModifyed = yozoApplication.needAlertSave();
                if (firstFileName == null) {
                    status = 3;
                } else if (!notEdited) {
                    status = 0;
                } else if (realModifyed) {
                    status = 1;
                }
                resultUri = Uri.fromFile(file);
            }
            indent2.setData(resultUri);
            Bundle bundle = new Bundle();
            bundle.putString("OpReturn", "Closed");
            bundle.putString("UriReturn", openFilePath);
            bundle.putString("DocStatus", ((status == 0) || (status == 1)) ? "Modifyed" : "Unmodified");
            // View mode 1 gives Edit, 0 gives Read and any other value gives Write. The "_Type"
            // suffix is added while the static closeFlag is set.
            bundle.putString("ViewStatus", closeFlag ? (yozoApplication.getViewMode() == 1 ? "Edit_Type" : (yozoApplication.getViewMode() == 0 ? "Read_Type" : "Write_Type"))
                    : ((yozoApplication.getViewMode() == 1 ? "Edit" : (yozoApplication.getViewMode() == 0 ? "Read" : "Write"))));
            bundle.putString("SignStatus", (status == 0) ? "Done" : "None");

            // For application type 1 with Update_Text set, action 523 supplies two lists, inserted
            // text and deleted text, which go into the bundle.
            if (updateText && yozoApplication.getApplicationType() == 1) {
                Object[] myList = (Object[]) getActionValue(523);

                if (myList != null) {
                    ArrayList<String> wpInsertText = (ArrayList<String>) myList[0];
                    ArrayList<String> wpDeleteText = (ArrayList<String>) myList[1];
                    bundle.putStringArrayList("InsertText", wpInsertText);
                    bundle.putStringArrayList("DeleteText", wpDeleteText);
                }

            }
            bundle.putString("UploadURL", "");
            bundle.putInt("FileStatus", status);
            bundle.putString("FilePath", yozoApplication.getFilePath());
            indent2.putExtras(bundle);
            // The status itself is the result code. The same status is broadcast as FILE_STATUS on
            // the FILE_CLOSE_STATUS action.
            setResult(status, indent2);

            Intent it = new Intent("FILE_CLOSE_STATUS");
            Bundle bd = new Bundle();
            bd.putInt("FILE_STATUS", status);
            it.putExtras(bd);
            sendBroadcast(it);
        }
    }

    /**
     * Set from the intent or by getNewFileInfo. It decides the isNew and new state arguments
     * passed to the engine.
     */
    private boolean isNewFile;
    private int isNewFileType = -1;

    public abstract void lunchHome();

    private String resave_pdf_path = null;

    /**
     * 是否插入更新文本
     */
    private boolean updateText = false;

    /**
     * 是否失去所有焦点
     */
    protected boolean lostAllFocus = false;

    /**
     * 指定的屏幕方向状态值
     */
    protected int requestedOrientationStatus = -1;

    /**
     * Custom button labels from the ID_CLOSED and ID_SUBMIT extras, null until one is given.
     */
    private Hashtable<String, String> buttonText;

    public int getRequestedOrientationStatus() {
        return requestedOrientationStatus;
    }

    public void setRequestedOrientationStatus(int requestedOrientationStatus) {
        this.requestedOrientationStatus = requestedOrientationStatus;
    }

    /**
     * Hook called with false after the engine view is created and with the engine's flag from
     * uploadThumbnail. It is empty here.
     */
    public void updateThumbnail(boolean needUpload) {
    }

    public boolean getHardKeyboardIsHidden() {
        return hardKeyboardHidden;
    }

    public void setConfigChangeListener(OnDialogConfigChangeListener mConfigChangeListener) {
        this.mConfigChangeListener = mConfigChangeListener;
    }

    public void setScrollFlag(boolean flag) {
        yozoApplication.setScrollFlag(flag);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Copied into a local before the checks. The controller gets the new configuration only
        // after its view exists.
        final ViewControllerAbstract pViewControllerAbstract = viewController;
        if (null != pViewControllerAbstract) {
            if (pViewControllerAbstract.hasCreateView) {
                pViewControllerAbstract.dispatchConfigurationChanged(newConfig);
            }
        }

        if (mConfigChangeListener != null) {
            mConfigChangeListener.onDialogConfigChange(newConfig);
        }

        // Only the definite NO and YES states change the flag; an undefined state keeps the
        // previous value.
        int keyboardStatus = newConfig.hardKeyboardHidden;
        if (keyboardStatus == Configuration.HARDKEYBOARDHIDDEN_NO) {
            hardKeyboardHidden = false;
        } else if (keyboardStatus == Configuration.HARDKEYBOARDHIDDEN_YES) {
            hardKeyboardHidden = true;
        }

        // A visible pad permission dialog is rebuilt for the new configuration. Whichever
        // agreement page was open on top of it is dismissed and shown again.
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            permissionDialog = null;
            showAlertDialog2(hasPermission());
            if (UserAgreementDialog.isVisablePrivacyPolicy) {
                UserAgreementDialog.userAgreementDialog.dismiss();
                UserAgreementDialog.userPrivacyPolicy(this).show(getSupportFragmentManager(), "UserAgreementDialog");
            }
            if (UserAgreementDialog.isVisableServiceAgreement) {
                UserAgreementDialog.userAgreementDialog.dismiss();
                UserAgreementDialog.userServiceAgreement(this).show(getSupportFragmentManager(), "UserAgreementDialog");
            }
        }

        // The detainment dialog is dismissed and shown again through its static reference, so it
        // is rebuilt for the new configuration.
        if (PermissionDetainmentDialog.detainmentIsShow) {
            PermissionDetainmentDialog.getUseDetainDialog().dismiss();
            PermissionDetainmentDialog.getUseDetainDialog().show(getSupportFragmentManager(), "");
        }

        // Every device type except 2 also receives engine action 442 with no value.
        if (DeviceInfo.getCurrentDeviceType() != 2) {
            performAction(442, null);
        }
    }

    public void showAlertDialog2(boolean hasPermission) {
        // On a phone, before any controller exists, the status bar is shown unless the window is
        // landscape and windowed.
        if (DeviceInfo.isPhone() && viewController == null) {
            ActivityStatusBarUtil.setStatusBarShowOrHide(this, !UiUtil.isLandscapeWindowed(AppFrameActivityAbstract.this));
        }

        // Device type 2 or SystemConfig.PHONE gets a VDialog whose layout depends on isAtomNote.
        // Other devices get the pad fragment dialog.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            if (VivoUtils.isAtomNote(this)) {
                showPhoneVDialog(LayoutInflater.from(this).inflate(R.layout.permmision_layout_phone_vdialog, null), hasPermission);
            } else {
                showPhoneVDialog(LayoutInflater.from(this).inflate(R.layout.permmision_layout_phone_old_vdialog, null), hasPermission);
            }

        } else {
            showPadDialog(hasPermission);
        }
    }

    public void showPadDialog(boolean hasPermission) {
        // Stored in the field so onResume, onConfigurationChanged, setPermissionDialogNightMode
        // and dismissPrivacyDialog can find it. Confirming runs agree, and cancelling removes the
        // task.
        permissionDialog = new PermissionDialogPhone(AppFrameActivityAbstract.this, new PermissionDialogPhone.Callback() {
            @Override
            public void sure() {
                agree(hasPermission);

            }

            @Override
            public void cancel() {
                finishAndRemoveTask();
            }
        });
        permissionDialog.show(getSupportFragmentManager(), "");

    }

    public void setPermissionDialogNightMode() {
        // The dialog is rebuilt rather than restyled: the visible one is dropped and
        // showAlertDialog2 creates a new one with the current permission state.
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            permissionDialog = null;
            showAlertDialog2(hasPermission());
        }
    }


    public boolean dismissPrivacyDialog() {
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            return true;
        }
        return false;
    }


    // 手机权限说明弹框
    public void showPhoneVDialog(View view, boolean hasPermission) {
        // The local VDialog shadows the permissionDialog field, so the field-based checks
        // elsewhere only cover the pad dialog. Agreeing runs agree, then stores two values and
        // checks the clipboard; declining removes the task. Back and outside touches cannot cancel
        // it.
        final VDialog permissionDialog = new VDialogBuilder(this, -2)
                .setPositiveButton(R.string.yozo_ui_permission_text_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agree(hasPermission);
                        VivoUtils.saveData(1, AppFrameActivityAbstract.this);
                        VivoUtils.saveData2(1, AppFrameActivityAbstract.this);
                        ClipboardHelper.checkClipboard(getApplicationContext(), true);
                    }
                })
                .setNegativeButton(R.string.yozo_ui_font_download_text_not_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAndRemoveTask();
                    }
                }).create();
        permissionDialog.setAutoTitleScrollable();
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setIcon(R.drawable.ic_yozo_vivo_logo);
        permissionDialog.setView(VivoUtils.permissionText(AppFrameActivityAbstract.this, view, permissionDialog));
        permissionDialog.show();

    }


    public void showSoftInputWindow(View view) {
        // Focus is requested first and the keyboard is shown 100 ms later, which gives the view
        // time to take focus.
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
            }
        }, 100);
    }

    public void showSoftInputWindowNow(View view) {
        view.requestFocus();
        // runOnUiThread runs the action at once when already on the UI thread, so unlike
        // showSoftInputWindow there is no fixed delay.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
            }
        });
    }

    public void setViewModeCallback(ViewModeCallback viewModeCallback) {
        this.viewModeCallback = viewModeCallback;
    }

    private ViewModeCallback viewModeCallback;

    /**
     * Told once per completed open whether the document was opened (true) or is being created
     * (false).
     */
    public interface ViewModeCallback {
        void onViewModeChanged(boolean view);
    }


}

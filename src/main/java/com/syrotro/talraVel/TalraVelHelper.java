/*
 * Connects a document-viewing Activity to an external screen-reading agent service over a bound
 * IPC interface and relays events in both directions. The constructor registers a broadcast
 * receiver for ACTION_SCREEN_READ and a content observer on the enabled accessibility services
 * setting. When the app is in front, the receiver asks the listener to start a reading session.
 * connect() binds the agent; once connected, mInteract is registered as the callback, and commands
 * from the agent are routed by performActionFromRead to TalraVelListener, while the send*Event
 * methods push bundles back through sendToRead. Large documents are written to a txt file on a
 * background SaveAsTxtTask and handed over as a FileProvider URI with read permission granted, and
 * dispose() undoes the registrations and the binding.
 */
package com.syrotro.talraVel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.FileProvider;

import com.syrotro.ui.device.DeviceInfo2;
import app.talravel.TalraVelInteract;
import app.talravel.TalraVelInteractService;

import com.syrotro.android.file.object.dao.AndroidFile;
import com.syrotro.android.file.repository.dao.FileDao;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;

import emo.main.DeleteTempFile;
import emo.utils.UiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TalraVelHelper {

    private static final String TAG = "TalraVelHelper";
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Settings.Secure key whose value lists the enabled accessibility service component names;
     * checkTalkBackStatus searches it with contains().
     */
    private static final String ENABLED_ACCESSIBILITY_SERVICES = "enabled_accessibility_services";
    /**
     * Both the full and the shortened component-name forms are matched, because the setting may
     * hold either spelling of the same service.
     */
    private static final String TALKBACK_SERVICE_0 = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
    private static final String TALKBACK_SERVICE_1 = "com.google.android.marvin.talkback/.TalkBackService";
    /**
     * Broadcast action that starts a new reading request; TalraVelReceiver acts on it only while
     * this process is in front.
     */
    private static final String ACTION_SCREEN_READ = "vivo.agent.action.VA_SCREEN_READ_DOCUMENT";

    /**
     * Gates verbose logging of whole command bundles and of content lengths in
     * performActionFromRead and sendContentEvent.
     */
    public static final boolean DEBUG = true;

    /** 每次查询的字符限制 */
    public static final int ONCE_CONTENT_LENGTH = 10 * 1000;
    /** 文件超大，需要生成txt文件处理内容的字符数限制 */
    public static final int LARGE_FILE_CONTENT_LENGTH = 100 * 10000;
    public static boolean isInTalraVelMode = false;
    /** 临时目录 */
    public static final String SCREEN_READ_TEMP_DIR = "talraVelTemp";
    /** 缓存目录 */
    public static final String SCREEN_READ_DIR = "talraVel";
    /**
     * Static but reassigned by every constructor, so the path of the most recently created helper
     * is the one used by SaveAsTxtTask and clearReadCacheDir; it always ends with a separator,
     * e.g. "<external files dir>/talraVel/".
     */
    private static String USER_SCREEN_READ_CACHE_FILE_PATH;

    /**
     * Activity used for binding, for registering the receiver and observer, and for reading its
     * launch Intent in the privacy check.
     */
    private final Activity mContext;
    private final TalraVelListener mTalraVelListener;
    /**
     * Reset to true by disConnect and overwritten from the broadcast extra; when false,
     * result_progress is dropped and result_uri_saved ends the connection.
     */
    private boolean mNeedEnterReadMode = true;
    /**
     * Cached result of the last checkTalkBackStatus call; isAccessibilityEnabled reads this cache
     * rather than the setting.
     */
    private boolean mIsTalkBackEnabled = false;
    private boolean isScreenReRead;
    /**
     * Set from bindService's return value before the service actually connects, and again in
     * onServiceConnected; performActionFromRead ignores commands while it is false.
     */
    private boolean isBind = false;
    /**
     * Null until onServiceConnected and again after any disconnect; sendToRead drops events while
     * it is null.
     */
    private TalraVelInteractService mService;

    /** 横竖屏切换导致视图改变 限制Y轴查询范围*/
    private int limitTopY;
    /**
     * At most one conversion thread at a time; the thread nulls this field when it finishes so the
     * next startSaveAsTxt builds a new Thread, since a Thread object cannot be started twice.
     */
    private SaveAsTxtTask saveAsTxtTask;
    private TalraVelReceiver mTalraVelReceiver;
    private AccessibilityContentObserver mAccessibilityObserver;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onBindingDied(ComponentName name) {
            ServiceConnection.super.onBindingDied(name);
            Log.d(TAG, "onBindingDied");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "vivo agent service connected!");
            //获取服务端的接口
            try {
                // Turns the raw binder into the agent's interface; calls on it are cross-process
                // and may throw RemoteException.
                mService = TalraVelInteractService.TalraVelInteractServiceBinder.asServiceInterface(service);
                isBind = true;
                // Registered before the session check so that any command the agent sends from now
                // on reaches mInteract.
                mService.registerCallback(mInteract);
                // If the agent already has a session running, read mode is entered at once, and
                // content above LARGE_FILE_CONTENT_LENGTH is also requested, matching the
                // "request_content" command.
                if (mService.hasActiveSession() && mTalraVelListener != null) {
                    mTalraVelListener.requestEnterReadMode();
                    if (isLargeFile()) {
                        mTalraVelListener.requestContent();
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error is ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The agent process went away: state is cleared and the listener is told to exit read
            // mode with an empty reason.
            isBind = false;
            mService = null;
            if (mTalraVelListener != null) {
                mTalraVelListener.requestExitReadMode("");
            }
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Binder object given to the agent through registerCallback; the agent calls it to query file
     * existence and to deliver commands.
     */
    private final TalraVelInteract mInteract = new TalraVelInteract.TalraVelInteractBinder() {
        /**
         * 总是返回文件存在
         */
        @Override
        public boolean isFileExist() {
            return true;
        }

        @Override
        public void sendCommand(String eventType, Bundle bundle) {
            // Incoming cross-process binder calls usually run on a binder thread, so listener
            // methods reached through this path are not on the main thread unless the listener
            // posts them.
            performActionFromRead(eventType, bundle);
        }
    };

    public TalraVelHelper(Activity context, TalraVelListener talraVelListener) {
        // Registers the receiver and observer immediately, so every instance must be paired with
        // dispose().
        USER_SCREEN_READ_CACHE_FILE_PATH = context.getExternalFilesDir(null).getPath() + File.separator + SCREEN_READ_DIR + File.separator;
        mContext = context;
        mTalraVelListener = talraVelListener;
        // The initial Y query limit is taken from the current window mode.
        setLimitTopY(UiUtil.getWindowModeCode(context));
        registerTalraVelReceiver();
        registerAccessibilityObserver();
    }

    /** 判断语音助手是否支持屏读*/
    public static boolean isAgentSupportTalraVel(Context context) {
        int agentVer = 0;
        if (context == null) {
            return false;
        }
        try {
            // The primary agent package is preferred; the fallback package name is used only when
            // the primary one is not installed.
            String agent = isAgentExist(context) ? "com.vivo.agent" : "com.vivo.base.agent";
            agentVer = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(agent, PackageManager.GET_META_DATA).metaData.getInt("screen_read_on_exist", 0);
        } catch (Exception ignored) {}
        return agentVer >= 2;
    }

    /**
     * True exactly when a package info lookup for the primary agent package succeeds; a lookup
     * failure is logged and reported as false.
     */
    private static boolean isAgentExist(Context context) {
        boolean isExist = true;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            pm.getPackageInfo("com.vivo.agent", 0);
        } catch (Exception e) {
            isExist = false;
            Log.e(TAG, "error is ", e);
        }
        return isExist;
    }

    //判断是否可以屏读
    public static boolean isSupportTalraVel(Activity context) {
        return !isPrivacyFile(context) && isAgentSupportTalraVel(context) && DeviceInfo2.isRomAtLeast14();
    }

    /**
     * A document counts as private when either utility check on the launching Intent matches; a
     * null Activity or Intent means not private.
     */
    public static boolean isPrivacyFile (Activity context) {
        if (context == null) {
            return false;
        }
        Intent intent = context.getIntent();
        return intent != null && (VivoUtils.isXSpaceFile(intent) || VivoUtils.isSafeBox(intent));
    }

    //清理屏读临时文件
    public static void clearTalraVelTempFile(Application context) {
        // Application.getProcessName needs API 28, so earlier versions skip cleanup; the name
        // check limits deletion to the main process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        String processName = Application.getProcessName();
        if (!"com.syrotro.vivo.office".equals(processName)) return;
        File fileDir = context.getExternalFilesDir(null);
        if (fileDir == null) {
            return;
        }
        String SCREEN_READ_TEMP_FILE_PATH = fileDir.getPath() + File.separator + SCREEN_READ_TEMP_DIR + File.separator;
        File dirFile = new File(SCREEN_READ_TEMP_FILE_PATH);
        if (!dirFile.exists()) return;
        File[] files = dirFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Deletes every entry inside the talraVelTemp directory but keeps the directory itself;
        // this is separate from the talraVel cache cleared by clearReadCacheDir.
        for (File file : files) {
            DeleteTempFile.deleteAllFile(file);
        }
    }

    /**
     * 以数据库中文件记录的id作为doc的id
     */
    public static String getFileId(String srcPath) {
        // 转义单引号，避免路径中的引号破坏查询条件
        String escapedPath = srcPath == null ? null : srcPath.replace("'", "''");
        // Exact-match selection on the stored path, e.g. a'b.doc becomes filePath = 'a''b.doc'.
        String selection = "filePath = '" + escapedPath + "'";
        AndroidFile fileDao = FileDao.getInstance().getFile(selection);
        // With no existing record, one is built from the path and inserted, so repeated calls for
        // the same path map to one record id.
        if (fileDao == null) {
            fileDao = AndroidFile.Builder.fromRecent(srcPath);
            FileDao.getInstance().insertFile(fileDao);
        }
        return String.valueOf(fileDao.getId());
    }

    /**
     * 获取文件修改时间
     */
    public static long getFileModifyTime(Context context, Uri uri, String filePath) {
        // DATE_MODIFIED is stored in seconds, hence the multiplication by 1000 below, e.g. 1500
        // becomes 1500000 ms.
        String lastModifyFiled = MediaStore.Files.FileColumns.DATE_MODIFIED;
        String[] projection = new String[]{lastModifyFiled};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        long lastModified = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(lastModifyFiled);
                if (columnIndex > -1) {
                    lastModified = cursor.getLong(columnIndex) * 1000;
                    Log.d(TAG, "date_modified from uri : " + lastModified);
                }
            }
            cursor.close();
        }
        // A zero result (null cursor, no row, or no column) falls back to File.lastModified, which
        // itself returns 0 for a missing file.
        if (lastModified == 0) {
            File file = new File(filePath);
            lastModified = file.lastModified();
            Log.d(TAG, "lastModified from file : " + lastModified);
        }
        return lastModified;
    }

    /**
     * Strips the directory and then the last extension, e.g. "/docs/report.final.txt" gives
     * "report.final"; the dot search happens after stripping, so a dot in a directory name such as
     * "/a.b/c" still gives "c".
     */
    private String getFileName(String path) {
        int start = path.lastIndexOf(File.separator);
        if (start != -1) {
            path = path.substring(start + 1);
        }
        int end = path.lastIndexOf('.');
        return end != -1 ? path.substring(0, end) : path;
    }

    /**
     * Strictly greater than 1,000,000 characters counts as large, so exactly 1,000,000 does not;
     * without a listener the answer is false.
     */
    private boolean isLargeFile() {
        boolean isLargeFile = false;
        if (mTalraVelListener != null) {
            long contentTotalLength = mTalraVelListener.getContentTotalLength();
            Log.d(TAG, "content totalLength = " + contentTotalLength);
            if (contentTotalLength > LARGE_FILE_CONTENT_LENGTH) {
                isLargeFile = true;
            }
        }
        return isLargeFile;
    }

    /**
     * Instance form of the static privacy check, using the stored Activity; SaveAsTxtTask uses it
     * to fill key_doc_privacy.
     */
    private boolean isPrivacyFile () {
        if (mContext == null) {
            return false;
        }
        Intent intent = mContext.getIntent();
        return intent != null && (VivoUtils.isXSpaceFile(intent) || VivoUtils.isSafeBox(intent));
    }

    /**
     * 执行来自于语音助手的命令
     */
    private void performActionFromRead(String eventType, Bundle bundle) {
        // Commands that arrive after disConnect are dropped.
        if (!isBind) return;
        String docId = bundle.getString("key_doc_id");
        int offset;
        int highlightStart;
        int highlightEnd;
        String content;
        String originUri;
        String exitReason;
        if (DEBUG)
            Log.d(TAG, "performActionFromRead(eventType=" + eventType + ";bundle=" + bundle);
        // Same handling as an active session found in onServiceConnected: enter read mode, and
        // request content for large files.
        if (TextUtils.equals(eventType, "request_content")) {
            if (mTalraVelListener != null) {
                mTalraVelListener.requestEnterReadMode();
                if (isLargeFile()) {
                    mTalraVelListener.requestContent();
                }
            }
            return;
        } else if (TextUtils.equals(eventType, "request_certain_content")) {
            offset = bundle.getInt("key_content_offset");
            if (mTalraVelListener != null) {
                mTalraVelListener.requestCertainContent(offset);
            }
            return;
        } else if (TextUtils.equals(eventType, "request_open_origin_doc")) {
            originUri = bundle.getString("key_origin_uri");
            if (mTalraVelListener != null) {
                mTalraVelListener.requestOpenOriginDoc(originUri);
            }
            return;
        } else if (TextUtils.equals(eventType, "result_progress")) {
            // Progress updates are ignored for sessions started with key_need_enter_read_mode set
            // to false.
            if (!mNeedEnterReadMode) return;
            content = bundle.getString("key_content");
            highlightStart = bundle.getInt("key_highlight_start");
            highlightEnd = bundle.getInt("key_highlight_end");
            if (mTalraVelListener != null) {
                mTalraVelListener.requestProgress(content, highlightStart, highlightEnd);
            }
            return;
        } else if (TextUtils.equals(eventType, "result_exit_read_mode")) {
            exitReason = bundle.getString("key_exit_reason");
            if (mTalraVelListener != null)
                mTalraVelListener.requestExitReadMode(exitReason);
        } else if (TextUtils.equals(eventType, "result_play_pause")) {
            if (mTalraVelListener != null) {
                mTalraVelListener.requestPlayPause();
            }
            return;
        } else if (TextUtils.equals(eventType, "result_play_end")) {
            if (mTalraVelListener != null) {
                mTalraVelListener.requestPlayEnd();
            }
            return;
        } else if (TextUtils.equals(eventType, "result_uri_saved")) {
            // The txt cache is deleted as soon as the agent confirms it saved the URI, before the
            // listener hears about it.
            clearReadCacheDir();
            if (mTalraVelListener != null)
                mTalraVelListener.requestUriSaved();
            // The connection stays open when read mode is needed; otherwise control falls through
            // to disConnect.
            if (mNeedEnterReadMode) {
                return;
            }
        } else {
            return;
        }
        //不会退出的时候不去销毁
        disConnect();
    }

    /**
     * Deletes only the direct children of the cache directory; listFiles returns null when the
     * directory is missing, and a failed delete is silently ignored.
     */
    private void clearReadCacheDir() {
        File[] files = new File(USER_SCREEN_READ_CACHE_FILE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Message code 1 triggers a fresh read of the accessibility setting; returning false lets
     * Handler pass the message on to its own handleMessage as well.
     */
    private boolean handleTalkBackMessage(Message msg) {
        if (msg.what == 1) {
            checkTalkBackStatus();
        }
        return false;
    }

    /**
     * Acts only for empty documents. The exit event is sent before disConnect, because disConnect
     * nulls mService and sendToRead would then drop the event.
     */
    private void exitTalraVelMode(boolean isEmpty, String docId) {
        if (mTalraVelListener != null && isEmpty) {
            sendExitTalraVelEvent(docId);
            disConnect();
            mTalraVelListener.requestExitReadMode("");
        }
    }

    /**
     * 注册无障碍
     */
    private void registerAccessibilityObserver() {
        // Handler(Callback) binds to the constructing thread's looper, so status checks run on
        // that thread; descendant URIs of the setting are also observed.
        Handler handler = new Handler(msg -> handleTalkBackMessage(msg));
        mAccessibilityObserver = new AccessibilityContentObserver(handler);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(ENABLED_ACCESSIBILITY_SERVICES), true,
                mAccessibilityObserver);
    }

    /**
     * 这个方法根据所在的窗口模式读取屏幕Y轴尺寸，然后设置可以查询无障碍节点文本的Y轴区域
     */
    private void setLimitTopY(int windowModeCode) {
        // Window mode 7 uses the content height, any other mode uses the full screen height, and
        // the limit is one third, e.g. 2400 px gives 800.
        int screenHeight = windowModeCode == 7 ? UiUtil.getContentHeight(mContext, windowModeCode) : ScreenUtils.getScreenHeight();
        limitTopY = screenHeight / 3;
    }

    /**
     * Re-reads the setting on every call and notifies the listener even when the status has not
     * changed; a null setting means disabled.
     */
    public void checkTalkBackStatus() {
        if (mTalraVelListener == null) {
            return;
        }
        ContentResolver resolver = mContext.getContentResolver();
        String enotifications = Settings.Secure.getString(resolver, ENABLED_ACCESSIBILITY_SERVICES);
        mIsTalkBackEnabled = false;
        if (enotifications != null && (enotifications.contains(TALKBACK_SERVICE_0) || enotifications.contains(TALKBACK_SERVICE_1))) {
            mIsTalkBackEnabled = true;
        }
        mTalraVelListener.onTalkBackStatusChanged(mIsTalkBackEnabled);
    }

    /**
     * 连接到Read
     */
    public boolean connect() {
        if (!isBind) {
            try {
                Intent intent = new Intent("vivo.intent.ACTION_SCREEN_INTERACT");
                Bundle bundle = new Bundle();
                bundle.putBoolean("needDirectCatch", true);
                bundle.putString("from", APP_ID);
                intent.putExtras(bundle);
                String exist = isAgentExist(mContext) ? "com.vivo.agent" : "com.vivo.base.agent";
                intent.setPackage(exist);
                Log.d(TAG, "do start vivo agent");
                isBind = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.e(TAG, "connect error is ", e);
            }
        }
        return isBind;
    }

    /**
     * 断开与Read的连接
     */
    public void disConnect() {
        if (isBind) {
            isBind = false;
            mContext.unbindService(mConnection);
            mService = null;
            Log.d(TAG, "disConnect vivo agent");
        }
        isScreenReRead = false;
        mNeedEnterReadMode = true;
    }

    /**
     * 销毁
     */
    public void dispose() {
        if (mAccessibilityObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mAccessibilityObserver);
            mAccessibilityObserver = null;
        }
        unRegisterTalraVelReceiver();
        disConnect();
    }

    public int getLimitTopY() {
        return limitTopY;
    }

    /**
     * 判断无障碍是否激活
     */
    public boolean isAccessibilityEnabled() {
        // Counts as enabled when touch exploration is on, or when the cached TalkBack flag from
        // the last checkTalkBackStatus is set.
        AccessibilityManager manager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return (manager.isEnabled() && manager.isTouchExplorationEnabled()) || mIsTalkBackEnabled;
    }

    public boolean isNeedEnterReadMode() {
        return mNeedEnterReadMode;
    }

    /**
     * Recomputes the one-third Y limit for the new window mode and lets the listener requery
     * nodes.
     */
    public void onMultiWindowModeChanged(int multiWindowModeCode) {
        setLimitTopY(multiWindowModeCode);
        if (null != mTalraVelListener) {
            mTalraVelListener.onLimitYChanged();
        }
    }

    /**
     * 动态注册阅读广播
     */
    public void registerTalraVelReceiver() {
        mTalraVelReceiver = new TalraVelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCREEN_READ);
        mContext.registerReceiver(mTalraVelReceiver, filter);
    }

    /**
     * 组装一次性发送的全部文档内容
     */
    public void sendContentEvent(String docId, String content, long offset, String docTitle,
                                 Uri originFileUri) {
        if (DEBUG) Log.d(TAG, "sendContentEvent--docTitle=" + docTitle
                + ";offset=" + offset
                + ";contentLength=" + content.length() + "---"
                + content.replaceAll("\n", "").length()
                + ";docId=" + docId
                + ";originFileUri=" + originFileUri);
        if (originFileUri != null && !originFileUri.toString().startsWith("file://")) {
            originFileUri = null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        bundle.putString("key_content", content);
        bundle.putInt("key_content_offset", (int) offset);
        bundle.putString("key_title", docTitle);
        bundle.putParcelable("key_origin_uri", originFileUri);
        sendToRead("type_content", bundle);
    }

    /**
     * 发送文档的cache路径给Read
     */

    public void sendContentUriEvent(String docId, Uri contentUri, String docTitle, long offset, Uri originFileUri,
                                    long docModifyTime, String encodingCode, boolean isEmpty, boolean isDocPrivacy, boolean isDocLock) {
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        bundle.putParcelable("key_txt_uri", contentUri);
        bundle.putString("key_title", docTitle);
        bundle.putInt("key_content_offset", (int) offset);
        bundle.putLong("type_doc_modify_time", docModifyTime);
        bundle.putParcelable("key_origin_uri", originFileUri);
        bundle.putString("key_encoding_code", encodingCode);
        bundle.putBoolean("key_is_empty", isEmpty);
        bundle.putBoolean("key_doc_privacy", isDocPrivacy);
        bundle.putBoolean("key_doc_lock", isDocLock);
        sendToRead("type_content_uri", bundle);
        // Posted to the main looper 2000 ms later, so the exit and disconnect for an empty
        // document run on the main thread even when this is called from SaveAsTxtTask; for
        // non-empty documents the posted call does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> exitTalraVelMode(isEmpty, docId), 2000);
    }

    /**
     * 向screen Agent发送文档不可见的事件
     */
    public void sendDocInvisibleEvent(String docId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        sendToRead("type_doc_invisible", bundle);
    }

    /**
     * 向screen Agent发送文档可见的事件
     */
    public void sendDocVisibleEvent(String docId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        sendToRead("type_doc_visible", bundle);
    }

    /**
     * Informs the agent only; the binding is left open.
     */
    public void sendExitReadModeEvent(String docId, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        bundle.putString("key_exit_reason", reason);
        sendToRead("type_exit_read_mode", bundle);
    }

    /**
     * exitTalraVelMode sends this before unbinding so that the agent still receives it.
     */
    public void sendExitTalraVelEvent(String docId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_doc_id", docId);
        sendToRead("type_exit_screen_read", bundle);
    }

    /**
     * The flag is reset to false by every disConnect.
     */
    public void setIsScreenReRead(boolean isReRead) {
        isScreenReRead = isReRead;
    }

    /**
     * 发送事件给Read
     */
    private void sendToRead(String type, Bundle bundle) {
        try {
            TalraVelInteractService service = mService;
            if (service != null) {
                Log.d(TAG, "mService.onEvent(" + type + ", " + bundle + ")");
                service.onEvent(type, bundle);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "error is ", e);
        }
    }

    /**
     * 存储文件为txt并且将内容传送给Read
     */
    public void startSaveAsTxt() {
        if (saveAsTxtTask == null) {
            saveAsTxtTask = new SaveAsTxtTask();
        }
        if (!saveAsTxtTask.isAlive()) {
            saveAsTxtTask.start();
        }
    }

    /**
     * Does nothing if no receiver was ever registered.
     */
    public void unRegisterTalraVelReceiver() {
        if (mTalraVelReceiver != null) {
            mContext.unregisterReceiver(mTalraVelReceiver);
        }
    }

    /**
     * Host callbacks: the getters are queried by SaveAsTxtTask on its background thread, and the
     * request methods come from binder callbacks, the service connection or the broadcast
     * receiver.
     */
    public interface TalraVelListener {

        /**
         * 获取文件url
         *
         * @return url
         */
        Uri getOriginUri();

        /**
         * 获取文件路径
         *
         * @return 文件路径信息
         */
        String getFilePath();

        /**
         * 知道是从哪部分阅读文档，可以用来区分文档
         */
        String getDocId();

        /**
         * 获取txt文件编碼格式
         */
        String getTxtFileEncode();

        /**
         * 是否空文件
         */
        boolean isContentEmpty();

        /**
         * 当前文件是否被上锁
         */
        boolean isFileLock();

        /**
         * 获取内容长度
         */
        long getContentTotalLength();

        /**
         * 获取当前内容偏移值，便于后续继续查询内容
         */
        long getContentOffset();

        /**
         * 将文档转换为txt文件，返回文件路径
         */
        String requestTxtFile(String dstPath);

        /**
         * 通知可以进入read mode
         */
        void requestEnterReadMode();

        /**
         * 通知需要退出阅读模式
         */
        void requestExitReadMode(String exitReason);

        /**
         * 要求打开元文件，可以使用openfile的方式
         */
        void requestOpenOriginDoc(String originUri);

        /**
         * 要求播放或者暂停
         */
        void requestPlayPause();

        /**
         * 当阅读结束，通知文档切换到下一页
         */
        void requestPlayEnd();

        /**
         * 通知现在的阅读进度
         */
        void requestProgress(String text, int highlightStart, int highlightEnd);

        /**
         * 文档内容超过大文件限制时请求内容
         */
        void requestContent();

        /**
         * 请求指定偏移处的内容
         */
        void requestCertainContent(int offset);

        /**
         * 当前屏读模式的拉起，通知读特定文件，之前已经有屏读模式在后台，可能需要外部判定一下
         */
        void requestStartTalraVel(boolean isNeedEnterReadMode);

        /**
         * 通知uri已保存
         */
        void requestUriSaved();

        /**
         * 通知辅助功能状态改变，外部可能会有针对布局的应对
         */
        void onTalkBackStatusChanged(boolean isEnable);

        /**
         * 因为某些缘故，可能查询节点的Y轴范围已经改变
         */
        void onLimitYChanged();
    }

    /**
     * 广播
     */
    private class TalraVelReceiver extends BroadcastReceiver {

        /**
         * Responds only when this process has foreground importance; in window mode 0 that alone
         * is enough, while other modes also require the hidden isFocused flag, so only the focused
         * window answers the broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCREEN_READ.equals(intent.getAction())) {
                boolean isTopActivity = false;
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                    int pid = android.os.Process.myPid();

                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.pid == pid && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            int codeFormat = UiUtil.getWindowModeCode(mContext);
                            if (codeFormat == 0) {
                                isTopActivity = true;
                            } else {
                                try {
                                    // Reflection failure, including a null Field from
                                    // getDeclaredField, is caught and leaves isTopActivity false,
                                    // so the broadcast is ignored.
                                    Class<?> runningAppProcessInfo = Class.forName("android.app.ActivityManager$RunningAppProcessInfo");
                                    Field foreground = getDeclaredField(runningAppProcessInfo, "isFocused");
                                    foreground.setAccessible(true);
                                    isTopActivity = foreground.getBoolean(appProcess);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }

                }
                if (!isTopActivity) return;
                if (mTalraVelListener != null) {
                    // Any current binding is dropped before a new session starts, which also
                    // resets mNeedEnterReadMode to true ahead of the extra below.
                    if (isBind) {
                        disConnect();
                    }
                    try {
                        // The extra defaults to true, and a malformed extra also falls back to
                        // true; requestStartTalraVel is always passed true regardless of this
                        // value.
                        mNeedEnterReadMode = intent.getBooleanExtra("key_need_enter_read_mode", true);
                    } catch (Exception e) {
                        mNeedEnterReadMode = true;
                    }
                    mTalraVelListener.requestStartTalraVel(true);
                }
            }
        }
    }

    /**
     * Runs off the main thread: the listener writes a txt copy into the cache directory and
     * returns its path, and a null path aborts. Then the FileProvider URI, offset, modify time,
     * encoding and flags are gathered and sent through sendContentUriEvent, with the title taken
     * from the txt file name without its extension.
     */
    private class SaveAsTxtTask extends Thread {

        @Override
        public void run() {
            super.run();
            Log.d(TAG, "start prepare screen read content");
            if (mTalraVelListener != null) {
                String dstPath = mTalraVelListener.requestTxtFile(USER_SCREEN_READ_CACHE_FILE_PATH);
                if (dstPath == null) {
                    Log.e(TAG, "convert to txt file failed!!!!!!");
                    saveAsTxtTask = null;
                    return;
                }
                //get txt content uri
                Uri uriFromFileProvider = getUriFromFileProvider(mContext, new File(dstPath));
                long contentOffset = mTalraVelListener.getContentOffset();
                Uri originUri = mTalraVelListener.getOriginUri();
                String filePath = mTalraVelListener.getFilePath();
                // Tries the MediaStore modified time of the origin URI first and falls back to the
                // file path.
                long fileModifyTime = getFileModifyTime(mContext, originUri, filePath);
                String txtFileEncode = mTalraVelListener.getTxtFileEncode();
                boolean isEmpty = mTalraVelListener.isContentEmpty();
                boolean isPrivacy = isPrivacyFile();
                boolean isLock = mTalraVelListener.isFileLock();
                sendContentUriEvent(mTalraVelListener.getDocId(), uriFromFileProvider, getFileName(dstPath), contentOffset,
                        originUri, fileModifyTime, txtFileEncode, isEmpty, isPrivacy, isLock);
            }
            // Cleared on both exit paths so that startSaveAsTxt can create a fresh thread later.
            saveAsTxtTask = null;
        }
    }

    /**
     * The authority must match a FileProvider declared by the app. Read permission is granted to
     * whichever agent package is installed. If getUriForFile fails, the result is null; if only
     * the grant fails, the URI is still returned.
     */
    public static Uri getUriFromFileProvider(Context context, File file) {
        Uri contentUri = null;
        try {
            contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.syrotro.vivo.office.FILE_PROVIDER", file);
        String pkgName = isAgentExist(context) ? "com.vivo.agent" : "com.vivo.base.agent";
        context.grantUriPermission(pkgName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentUri;
    }

    public static Uri getOriginFileUri(Context context, Intent intent, String srcPath) {
        Uri originFileUri;
        if (srcPath == null || srcPath.isEmpty()) {
            String data = intent.getStringExtra("data");
            if (data == null) {
                data = intent.getDataString();
            }
            if (data == null) {
                if (srcPath == null) {
                    return null;
                }
                data = FileUtil.getFileUri(context, new File(srcPath)).toString();
            }
            originFileUri = Uri.parse(data);
        } else {
            originFileUri = Uri.fromFile(new File(srcPath));
        }
        return originFileUri;
    }


    /**
     * Looks up getDeclaredField itself reflectively and invokes it on cls; any failure is printed
     * and null is returned.
     */
    private static Field getDeclaredField(Class<?> cls, String methodName) {
        try {
            Method getDeclaredFieldMethod = Class.class.getDeclaredMethod("getDeclaredField", String.class);
            return (Field) getDeclaredFieldMethod.invoke(cls, methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

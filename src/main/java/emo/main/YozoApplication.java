/*
 * Keeps one process-wide instance that owns the MainApp view built in init and forwards document
 * work to it: opening, closing, paging, zoom, slide playback and numbered action events. Events
 * travel back out to the host through the AppActionListener passed to init, and save results fan
 * out to registered SaveCallbacks. init must run first, because most methods dereference app
 * without a null check; only closeFile, getActionValue, isOpenFile, getRealMsFileType and
 * performActionEvent tolerate a missing app. dispose clears app, context and the singleton, so the
 * next getInstance builds a fresh object with no listener.
 */
package emo.main;

import android.content.Context;
import android.view.View;

import com.syrotro.office.IYozoApplication.AppActionListener;
import com.syrotro.office.IYozoApplication.OpenCallback;
import com.syrotro.office.IYozoApplication.SaveCallback;
import com.syrotro.office.base.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class YozoApplication {


    private static final Object syncLock = new Object();
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile YozoApplication sInstance;
    public AppActionListener listenerRef;
    private Context mContext;
    private MainApp app;
    private String openFilePath;
    private boolean needCopyFile;
    /**
     * Copy-on-write lets a callback add or remove listeners while saveCallback is iterating,
     * without a ConcurrentModificationException; the loop runs over the list as it was when
     * iteration began.
     */
    private CopyOnWriteArrayList<SaveCallback> saveCallbackList = new CopyOnWriteArrayList<>();

    private YozoApplication() {
    }

    public static YozoApplication getInstance() {
        if (sInstance == null) {
            synchronized (syncLock) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new YozoApplication();
                }
            }
        }
        return sInstance;
    }

    public void addSaveListener(SaveCallback callback) {
        // Skipping duplicates means a callback added twice is still notified only once per save.
        if (!saveCallbackList.contains(callback)) {
            saveCallbackList.add(callback);
        }
    }

    public void closeFile() {
        if (app != null) {
            app.closeApp();
        }
    }

    public void dispose() {
        if (app != null) {
            app = null;
        }
        mContext = null;
        // References to the old instance held elsewhere keep their listenerRef, while getInstance
        // now returns a new, empty one.
        sInstance = null;
    }

    public void endPlay() {
        app.endShow();
    }

    public Object getActionValue(int actionId, Object... args) {
        if (app != null)
            return app.getActionValue(actionId, args);
        return null;
    }

    /**
     * Turns the zero-based page index into a one-based number for every app type except 0, and
     * passes -1 through unchanged. For example, index 2 gives 3 in type 1 but stays 2 in type 0.
     */
    public int getActivePageNum() {
        int pageCounts = app.getCurrentPageIndex();
        if (pageCounts > -1 && MainApp.getInstance().getAppType() != 0) {
            pageCounts += 1;
        }
        return pageCounts;
    }

    public int getApplicationType() {
        return MainApp.getInstance().getAppType();
    }

    public Context getContext() {
        return mContext;
    }

    public String getFileName() {
        return app.getFName();
    }

    public String getFilePath() {
        return app.getFilePath();
    }

    public int getFileTypeColor() {
        // Chooses by case-sensitive suffix and falls back to the word-processor colour. For
        // example, "a.xlsx" gives the spreadsheet colour, while "a.XLSX" or a null path keeps the
        // default.
        int color = R.color.yozo_ui_wp_style_color;
        String filePath = getOpenFilePath();

        if (filePath != null) {
            if (filePath.endsWith("xls") || filePath.endsWith("xlsx") ||
                    filePath.endsWith("xlt") || filePath.endsWith("xltx")) {
                color = R.color.yozo_ui_ss_style_color;
            } else if (filePath.endsWith("ppt") || filePath.endsWith("pptx") ||
                    filePath.endsWith("pot") || filePath.endsWith("potx")) {
                color = R.color.yozo_ui_pg_style_color;
            } else if (filePath.endsWith("doc") || filePath.endsWith("docx") ||
                    filePath.endsWith("dot") || filePath.endsWith("dotx")) {
                color = R.color.yozo_ui_wp_style_color;
            }
        }
        return color;
    }

    public View getMainApp() {
        return app;
    }

    public String getOpenFilePath() {
        return this.openFilePath;
    }

    public int getPageCount() {
        return app.getPageCount();
    }

    public int getRealMsFileType() {
        if (app != null) {
            int type = app.getRealFileType();
            // A real type of -1 falls back to the MS file type, and a missing app yields 0.
            if (type == -1)
                return app.getMsFileType();
            return type;
        }
        return 0;
    }

    public String getSildeNote(int id) {
        return app.getSildeNote(id);
    }

    public boolean getTableEditFlag() {
        return false;
    }

    public int getViewMode() {
        // Unboxing throws NullPointerException if action 517 returns null.
        return (Integer) app.getActionValue(517);
    }

    public int getZoom() {
        return app.getZoom();
    }

    public int goToPage(int page) {
        // For app type 1 the caller's page is one-based, so goToPage(3) asks the app for page 2;
        // other types pass the number through.
        if (app.getAppType() == 1) {
            page--;
        }
        return app.goToPage(page);
    }

    public int gotoNextPage() {
        return app.gotoNextPage();
    }

    public int gotoNextPgPlaySlide() {
        return app.gotoNextPgPlaySlide();
    }

    public int gotoPreviousPage() {
        return app.gotoPreviousPage();
    }

    public int gotoPreviousPgPlaySlide() {
        return app.gotoPreviousPgPlaySlide();
    }

    public void init(Context mContext, AppActionListener listenerRef) {
        this.mContext = mContext;
        app = new MainApp(mContext);
        // A null listener keeps any listener set earlier instead of clearing it.
        if (listenerRef != null) {
            this.listenerRef = listenerRef;
        }
        setMainToolContext(mContext);
    }

    public boolean isOpenFile() {
        if (app == null) {
            return false;
        }
        return app.isOpenFile();
    }

    public boolean isPlay() {
        return app.isPlay();
    }

    public boolean needAlertSave() {
        return app.needAlertSave(); // 是否提示是否保存
    }

    public void openFile(OpenCallback callback, String filePath, String fileName, String charset, long limit,
                         boolean isShowPasswordDlg, int appType, int workspaceId, String sourceKey, int openOption, int extraOption, boolean openFlag, boolean extraFlag) {
        app.openFile(callback, filePath, fileName, charset, limit, isShowPasswordDlg, appType, workspaceId, sourceKey, openOption, extraOption, openFlag, extraFlag);
    }

    /**
     * Sends events inward to the document; performActionFromApplication sends them outward to the
     * host.
     */
    public void performActionEvent(int actionId, Object value) {
        if (app != null) {
            app.actionEvent(actionId, value);
        }
    }

    public void performActionFromApplication(int actionId, Object value) {
        if (listenerRef != null) {
            listenerRef.onAppActionPerformed(actionId, value);
        }
    }

    public void pgPlayNext() {
        app.gotoNextAni();
    }

    public void pgPlayPrevious() {
        app.gotoPreviousAni();
    }

    public boolean readFileEnd() {
        return app.isReadfileEnd();
    }

    public void removeAllSaveLister() {
        saveCallbackList.clear();
    }

    public void removeSaveListener(SaveCallback callback) {
        if (saveCallbackList.contains(callback)) {
            saveCallbackList.remove(callback);
        }
    }

    /**
     * Returns null both when no listener is set and when the listener itself answers null.
     */
    public Object requestValueFromApplication(int actionId, Object... value) {
        if (listenerRef != null) {
            return listenerRef.onAppRequestValue(actionId, value);
        }
        return null;
    }

    public void saveCallback(String filePath) {
        for (SaveCallback callback : saveCallbackList) {
            callback.saveCompleted(filePath);
        }
    }

    public void setCDKey1(String sn) {
        app.setCDKey1(sn);
    }

    public void setCDKey2(String sn) {
        app.setCDKey2(sn);
    }

    public void setIsOA(boolean flag) {
        app.setIsOA(flag);
    }

    public void setMainToolContext(Context context) {
        if (MainTool.getContext() == null)
            MainApp.setMainToolContext(context);
    }

    public void setOpenFilePath(String openFilePath) {
        this.openFilePath = openFilePath;
    }

    public void setPG_WPFitScreen() {
        app.setPG_WPFitScreen();
    }

    public void setScrollFlag(boolean auto) {
        app.setScrollFlag(auto);
    }

    public void setSplitControlFlag(boolean setFlag) {
    }

    public void setUploadURL(String newUrl) {
    }

    /**
     * Zoom is applied as action event 13 with the float value.
     */
    public void setZoomValue(float value) {
        app.actionEvent(13, value);
    }

    public void startPlay(boolean isAnimation) {
        app.PGPlay(isAnimation);
    }

    public void stopEdit() {
    }

    /** The file name of the document (after a rename before saving). */
    public void setFileName(String fileName) {
        app.setFName(fileName);
    }

    /** The full path the next save goes to. */
    public void setSaveSuccessPath(String path) {
        app.setSaveTargetPath(path);
    }

    /** Whether the saved file must still be copied back to where it was opened from. */
    public void setNeedCopyFile(boolean needCopyFile) {
        this.needCopyFile = needCopyFile;
    }
}

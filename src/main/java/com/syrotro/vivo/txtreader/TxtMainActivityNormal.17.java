package com.syrotro.vivo.txtreader;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import app.util.DialogFactory;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.MessageDialog;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.view.PageView;
import emo.main.ProgressDialogUtil;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener,
        TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private TxtMainActivityNormal instance;
    private YozotxtLayoutMainBinding mBinding;
    private String mFileName;
    private String mFilePath;
    protected int mScreenWidth;
    protected int mScreenHeight;
    private PageTurnView pageTurnView;
    Dialog printDialog;
    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private boolean mIsLandscape = false;
    private boolean isTurnView = false;
    private TxtSearchControl txtSearchControl;
    private final Handler mHandler = new Handler(this);
    private boolean mWaitOpenScrollBar = false;
    private boolean readFileFinish = false;
    private int mReportFileType = 0;
    private long startOpenTime = 0L;
    Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (txtModel != null) {
                doReLayout();
            }
        }
    };
    private boolean isDoLayout = false;

    /**
     * Reads the file off the main thread, then builds the page view on the main thread once the
     * pages match the screen size.
     */
    private class OpenTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean isEditModel;

        OpenTask(boolean isEditModel) {
            this.isEditModel = isEditModel;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_FILE", "");
            try {
                boolean isAccess = TalraVelHelper.isSupportTalraVel(TxtMainActivityNormal.this);
                return txtModel.readFile(isAccess);
            } catch (Exception e) {
                e.printStackTrace();
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_EXCETION", e.toString());
                // Any exception during reading is returned as true, so it does not go down the
                // open-failed path below.
                return true;
            } finally {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_PRE_EXECUTE_FINISH", "");
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // AsyncTask calls onCancelled instead of this method after cancel(), so this branch
            // only logs.
            if (isCancelled()) {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_CANCEL", "");
                return;
            }
            if (!isSuccess) {
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_EXCETION", "");
                // The last piece after splitting on dots is taken as the suffix, e.g. "notes.txt"
                // gives "txt"; a name without a dot yields the whole name.
                String[] sp = mFilePath.split("\\.");
                ReportHelper.reportDocSuffixOpen(sp[sp.length - 1]);
                final String errType = Integer.toString(1);
                mReportFileType = -1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportDocError(errType, mFilePath, "txt");
                    }
                }, 500);
                dismissLoadingDialog();
                dismissProgressBar();
                String msg = getResources().getString(R.string.yozotxt_file_type_error_msg1);
                final MessageDialog dialog = new MessageDialog(instance, MessageDialog.LayoutStyle.OpenFailed);
                dialog.setMessageText(String.format(msg, mFileName));
                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOtherOpenButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWithOtherApplication(dialog);
                    }
                });
                // Closing the failure dialog in any way leaves the activity. setCancelable(false)
                // means only the dialog's own buttons can close it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                dialog.setDialogWindowAttr();
            }
            // This reporting and the view setup below also run after the failure branch above.
            String[] sp = mFileName.split("\\.");
            ReportHelper.reportFileSourceOpen(sp[sp.length - 1], "1");
            mReportFileType = 5;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reports the elapsed milliseconds since startOpenTime, or "0" when no start
                    // time was recorded.
                    ReportHelper.reportDocTime(startOpenTime > 0 ? "" + (System.currentTimeMillis() - startOpenTime) : "0", mFilePath);
                }
            }, 500);
            int pageW = (int) txtModel.getPageSize().x;
            int pageH = (int) txtModel.getPageSize().y;

            // Views are built directly only when the pages were laid out for the current screen size
            if (mScreenWidth == pageW && mScreenHeight == pageH) {
                if (isTurnView) {
                    createTurnView();
                } else {
                    createScrollView();
                }
                if (isEditModel) {
                    // Posted so that actionEdit runs on a later message, after the view created
                    // above is attached.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionEdit();
                        }
                    });
                } else {
                    changeUIParams(getResources().getConfiguration().orientation);
                }
                mWaitOpenScrollBar = true;
                WriteActionLog.onEvent(TxtMainActivityNormal.this, "TXT_READ_FINISH", "");
                readFileFinish = true;
                setContinueFromLastPosition();
            } else {
                // The pages were laid out for a different size, so lay them out again instead of
                // showing them.
                mHandler.post(mLayoutRunnable);
            }
        }
    }

    /**
     * Re-lays out the pages off the main thread. The requested orientation is locked in
     * onPreExecute and restored in onPostExecute.
     */
    private class LayoutTask extends AsyncTask<Void, Void, Void> {
        private final boolean isKeyboardVisible;
        private boolean isScreenOrientationUser;
        private int screenOrientation;
        private int oldRequestedOrientation;

        private LayoutTask(boolean isKeyboardVisible) {
            this.isKeyboardVisible = isKeyboardVisible;
        }

        @Override
        protected void onPreExecute() {
            // The message is shown only when no progress bar, loading dialog or print dialog is
            // already on screen.
            if (!isProgressBarShowing() && !isFileLoadingDlgShowing()) {
                if (printDialog == null || !printDialog.isShowing()) {
                    showMessage();
                }
            }
            screenOrientation = getResources().getConfiguration().orientation;
            // Rotation goes back to following the user only if auto-rotate is on and the toolbar's
            // orientation lock item is unchecked.
            isScreenOrientationUser = !UiUtil.isAutoRotateOff(TxtMainActivityNormal.this) && !mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            oldRequestedOrientation = getRequestedOrientation();
            // Keep the orientation fixed while the pages are re-laid out
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The cancel check is passed in so the model can stop the layout part way through.
                txtModel.doCancellableReLayout(() -> isCancelled());
                if (isCancelled()) {
                    // A cancelled layout schedules a fresh one through mLayoutRunnable.
                    // onPostExecute does not run on this path, so the orientation lock is not
                    // undone here.
                    isDoLayout = false;
                    mHandler.post(mLayoutRunnable);
                    return null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // Cleared on every exit, including after an exception.
                isDoLayout = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }
            updateSeekBarValue();
            float skipSize = 0F;
            if (isTurnView) {
                int gotoPage = txtModel.getPageIndexByParaIndex();
                pageTurnView = new PageTurnView(instance, txtModel, instance, mScreenWidth, mScreenHeight);
                mBinding.yozotxtApplicationFrameContainer.addView(pageTurnView);
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(gotoPage);
            } else {
                int[] pageLine = getMarkOffsetPageAndLine();
                int gotoPage = pageLine[0];
                int line = pageLine[1];
                float yDistance = 0;
                PageView pageView = txtModel.getPage(gotoPage);
                if (pageView != null) {
                    yDistance = line / (float) pageView.getMaxLine();
                }
                if (txtScrollView == null) {
                    txtScrollView = new TxtScrollView(instance, txtModel, instance, mScreenWidth, mScreenHeight);
                    txtScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    mBinding.yozotxtApplicationFrameContainer.addView(txtScrollView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                } else {
                    txtScrollView.resetPageSizes();
                }
                txtScrollView.setShowScrollPercent(false);
                setupScaleMotionProxy(mBinding.yozotxtApplicationFrameContainer, txtScrollView, true);
                txtModel.setCurrentPageIndex(gotoPage);
                // On the last page the offset is forced to skipSize, which is 0, so it opens at
                // the top of that page.
                if (gotoPage == txtModel.getPageCount() - 1) {
                    yDistance = skipSize;
                }
                txtScrollView.goToPage(gotoPage, 0, yDistance);
                txtScrollView.showDocument();
                txtScrollView.post(() -> resetScrollCursorRect());
                txtScrollView.setShowScrollPercent(true);
                if (txtSearchControl != null && txtSearchControl.getSearchCounts() > 0) {
                    mHandler.postDelayed(() -> applySearchResults(), 200);
                }
            }
            // Either returns to following the sensor or puts back the orientation requested before
            // the layout started.
            if (isScreenOrientationUser) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(oldRequestedOrientation);
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            dismissProgressBar();
            dismissLoadingDialog();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeBottomToolbarStyle();
                }
            }, 150);
            if (isKeyboardVisible) {
                // txtScrollView is used here even when the turn view was built above.
                txtScrollView.post(() -> showScrollInput());
            }
            showZoomFontLayout(mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_font_size));
        }

        private void resetScrollCursorRect() {
            txtScrollView.resetCursorRect();
        }

        private void applySearchResults() {
            if (txtScrollView != null) {
                txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), txtSearchControl.getSearchText());
                txtScrollView.search(txtSearchControl.getSearchIndex());
            }
        }

        private void showScrollInput() {
            TxtMainActivityNormal.this.txtScrollView.showInput();
        }

    }

    /**
     * Static, and holds the activity only weakly, so the copy does not keep a finished activity
     * alive. Each callback does nothing once the activity is gone.
     */
    private static class GetQuarantineFileTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final ParcelFileDescriptor pfd;
        private final String fileName;
        /**
         * -1 means no specific error; 0 means the file was not found, which selects its own
         * message; 1 means a SecurityException occurred.
         */
        private int mErrorType = -1;

        GetQuarantineFileTask(TxtMainActivityNormal activity, ParcelFileDescriptor pfd, String fileName) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.pfd = pfd;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.showLoadingDialog(fileName);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Copy the content behind the descriptor into the app's temp folder
                    String path = FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName;
                    File dest = new File(path);
                    // Stops a fileName containing ".." or separators from resolving to a location
                    // outside the temp folder.
                    if (!isInsideFolder(new File(FileUtil.APP_TEMP_FILES_PATH + File.separator), dest)) {
                        return false;
                    }
                    if (dest.exists()) {
                        dest.delete();
                    }
                    InputStream is;
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(dest);
                        is = new FileInputStream(pfd.getFileDescriptor());
                        int byteCount;
                        byte[] bytes = new byte[1024];

                        // Copies in 1 KB chunks until read() reports end of stream.
                        while ((byteCount = is.read(bytes)) > 0) {
                            fos.write(bytes, 0, byteCount);
                        }
                        fos.close();
                        is.close();
                        return true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mErrorType = 0;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        mErrorType = 1;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Compares canonical paths, with a separator appended to the folder path. Without it,
         * "/a/temp2/x" would count as inside "/a/temp".
         */
        private static boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            final TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (isSuccess) {
                // Opens the copy using the same path that doInBackground wrote to.
                activity.setCacheFile(true);
                activity.processOpenFile(FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName);
            } else {
                activity.mBinding.yozotxtApplicationFrameTitleBar.setVisibility(View.GONE);
                activity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        // Only a missing file gets its own message. Every other failure gets the
                        // generic open-failed text.
                        String content = mErrorType == 0 ?
                                activity.getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found) :
                                activity.getResources().getString(R.string.yozo_ui_text_open_failed);
                        DialogFactory.createTwoButtonDialogFromResIds(activity
                                , null, content, R.string.yozo_ui_text_close_document, 0, (dialog, which) -> activity.onBackPressed(), null).show();
                        WriteActionLog.onEvent(activity, "TXT_FILE_WRONG", activity.mFilePath);
                    }
                });
            }
        }

    }

    /**
     * Holds a page index and a vertical offset, and decides whether the go-to prompt is worth
     * showing.
     */
    static class GoToInfo {
        final int pageIndex;
        final float yDistance;

        GoToInfo(int pageIndex, float yDistance) {
            this.pageIndex = pageIndex;
            this.yDistance = yDistance;
        }

        /**
         * Never shown for page 0 or below. Always shown for page 2 and above. For page 1 it is
         * shown only when the offset is at least half the view height, e.g. an 800 px view needs
         * 400 or more. A view with no height yet counts as shown.
         */
        public boolean shouldShow(View view) {
            if (pageIndex <= 0) {
                return false;
            } else if (pageIndex == 1) {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                int viewHeight = rect.height();
                if (viewHeight == 0) {
                    return true;
                }
                return !(yDistance < viewHeight >> 1);
            }
            return true;
        }
    }

    /**
     * Remembers, per dialog type, the last time a dialog was checked. The preferences file is
     * named after this class.
     */
    protected static class OpenIn24HoursChecker {

        private final SharePrefsHelper sharePrefsHelper;

        private OpenIn24HoursChecker(Context context) {
            sharePrefsHelper = new SharePrefsHelper(context, OpenIn24HoursChecker.class.getName());
        }

        /**
         * The current time is written before the comparison, so every call restarts the 24-hour
         * window. The result is true if the previous call was less than a day ago. The first call
         * sees 0 and returns false.
         */
        protected boolean in24Hours(String dialogTypeName) {
            String preferencesKey = "in24Hours_" + dialogTypeName;
            long lastTime = sharePrefsHelper.getLong(preferencesKey, 0);
            sharePrefsHelper.setLong(preferencesKey, System.currentTimeMillis());
            return System.currentTimeMillis() - lastTime < DateUtils.DAY_IN_MILLIS;
        }

        /**
         * Records the current time without checking the previous one.
         */
        protected void update(String dialogTypeName) {
            String preferencesKey = "in24Hours_" + dialogTypeName;
            sharePrefsHelper.setLong(preferencesKey, System.currentTimeMillis());
        }
    }
}

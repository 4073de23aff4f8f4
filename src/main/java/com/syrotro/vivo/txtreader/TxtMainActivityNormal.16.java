package com.syrotro.vivo.txtreader;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import app.util.DialogFactory;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.utils.ContentProviderFileUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.PageTurnView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.view.PageView;
import emo.main.ProgressDialogUtil;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback
{
    private String mFilePath;
    private String mFileUriTag;
    private String mContentFileTempPath;

    private TxtModel txtModel;   //文本数据
    private TxtScrollView txtScrollView;
    private PageTurnView pageTurnView;
    private YozotxtLayoutMainBinding mBinding;
    private TxtSearchControl txtSearchControl;

    private boolean mNeedPublicSave = true;
    private boolean mIsLandscape = false;
    private boolean isTurnView = false;
    private final Handler mHandler = new Handler(this);
    private SelectionInfo mSelection = null;    // 用以记录选择信息
    private boolean mWaitZoomFontScrollBar = false;     // 修改字体后scrollBar滚动标志
    private boolean isEditAfterSearch = false;
    private EditText mReadEditSearch;           // 输入搜索EditText
    private boolean isSaved = false;            // 标识已经另存的

    /**
     * Static, holding the activity only weakly, so a running copy does not keep a closed activity
     * alive; once the activity is gone every callback returns without doing anything.
     */
    private static class GetProviderFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final Uri mFileUri;
        private final String mTempFileDirectory;
        private final String mTempFileName;
        private final String mProgressTitleName;
        private int mErrorType = -1;

        GetProviderFileTask(TxtMainActivityNormal activity, Uri mFileUri, String mTempFileDirectory, String mTempFileName, String mProgressTitleName) {
            activityWeakReference = new WeakReference<>(activity);
            this.mFileUri = mFileUri;
            this.mTempFileDirectory = mTempFileDirectory;
            this.mTempFileName = mTempFileName;
            this.mProgressTitleName = mProgressTitleName;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return false;
            }
            InputStream   provideInputStream = null;
            FileOutputStream tmpFileOs;
            boolean       result             = false;
            try
            {
                // Without mounted external storage there is nowhere to write the temp copy, so
                // this reports false and ends in the failure dialog.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    return result;
                }
                try
                {
                    provideInputStream = activity.getContentResolver().openInputStream(mFileUri);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    // Only 0 picks the "file not found" message; 1 and the initial -1 both get the
                    // generic open-failed text.
                    mErrorType = 0;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                    mErrorType = 1;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Covers every catch above as well as a provider that returns null.
                if (provideInputStream == null)
                {
                    return result;
                }

                File tempFileDirectory = new File(mTempFileDirectory);
                if (!tempFileDirectory.exists())
                {
                    boolean isSuccess = tempFileDirectory.mkdirs();
                    if (!isSuccess)
                    {
                        return result;
                    }
                }
                File file = new File(mTempFileDirectory, mTempFileName);
                tmpFileOs = new FileOutputStream(file);
                byte[] bytes       = new byte[512];
                int    inputLength = 0;
                boolean isCanceled = false;
                // Cancellation is checked before each 512-byte read, so a cancel stops the copy at
                // the next chunk boundary.
                while (!isCanceled)
                {
                    if (isCancelled())
                    {
                        isCanceled = true;
                        continue;
                    }
                    inputLength = provideInputStream.read(bytes);
                    // A read of -1 marks end of stream; 0 is also treated as the end.
                    if (inputLength <= 0)
                    {
                        break;
                    }
                    tmpFileOs.write(bytes, 0, inputLength);
                }
                tmpFileOs.close();
                provideInputStream.close();
                // A cancelled copy reports false even though part of the file was already written.
                return !isCanceled;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean hasCopied)
        {
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return;
            }
            if (hasCopied)
            {
                String tempFilePath = mTempFileDirectory + File.separator + mTempFileName;
                activity.mContentFileTempPath = tempFilePath;
                Intent  intent = activity.getIntent();
                // XSpace temp files open straight from the temp path as a cache file, skipping the
                // MD5 lookup and the public copy.
                boolean isXSpaceTempFile = VivoUtils.isXSpaceFile(intent) && tempFilePath.contains(FileUtil.APP_TEMP_FILES_PATH);
                if (isXSpaceTempFile)
                {
                    activity.setCacheFile(true);
                    activity.processOpenFile(tempFilePath);
                    return;
                }
                // The content MD5 plus the source Uri identify a file saved earlier from the same
                // source; a match is opened instead of the temp copy.
                String tempFileMD5 = FileUtil.getFileMD5(new File(tempFilePath));
                ContentProviderFileUtil.MatchingFileInfo matchingFileInfo = ContentProviderFileUtil.getExistMatchingFile(mFileUri, tempFileMD5, ContentProviderFileUtil.MatchingType.ALL);
                if (matchingFileInfo != null)
                {
                    activity.isSaved = true;
                    activity.processOpenFile(matchingFileInfo.getFilePath());
                    // The matched file has been edited since, so after 3 s the user is offered the
                    // unedited source, matched again with NOTEDIT.
                    if (matchingFileInfo.isEdited())       //表示当前打开内容最近一次编辑的文件
                    {
                        // 隔3s提示
                        activity.mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.toolTipNeedOpenSourceFile(tempFilePath, matchingFileInfo.getFilePath(), mFileUri, tempFileMD5, ContentProviderFileUtil.MatchingType.NOTEDIT);
                            }
                        }, 3 * 1000L);
                        return;
                    }

                }
                else
                {
                    // The temp file is copied into the documents directory under a non-clashing
                    // name; the copy task opens it and records it, so the temp path must not also
                    // be opened here.
                    if (activity.mNeedPublicSave)
                    {
                        String parentDocFilePath = VivoUtils.getVivoDocumentsDirectory(activity);
                        if (parentDocFilePath != null)
                        {
                            File parentDocFile = new File(parentDocFilePath);
                            boolean isCreated;
                            if (!parentDocFile.exists())
                            {
                                isCreated = parentDocFile.mkdirs();
                            }
                            else
                            {
                                isCreated = true;
                            }
                            if (isCreated)
                            {
                                String distFileName     = parentDocFilePath + "/" + mTempFileName;
                                String docFileTargetName = FileUtil.createOrRenameFile(new File(distFileName));
                                CopyAndOpenFileTask task         = new CopyAndOpenFileTask(activity, tempFilePath, docFileTargetName, mFileUri, tempFileMD5, false);
                                task.execute();
                                return;
                            }
                        }
                    }
                    // Reached when public save is off, the documents directory is null, or it
                    // cannot be created: the temp copy is opened as a cache file.
                    activity.setCacheFile(true);
                    activity.processOpenFile(tempFilePath);
                }
            }
            else
            {
                // Posted to the handler so the progress dialog is dismissed before the error
                // dialog shows; its close button leaves the activity through onBackPressed.
                activity.mBinding.yozotxtApplicationFrameTitleBar.setVisibility(View.GONE);
                activity.mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        String descriptionMessage;
                        if (mErrorType == 0)
                        {
                            descriptionMessage = activity.getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found);
                        }
                        else
                        {
                            descriptionMessage = activity.getResources().getString(R.string.yozo_ui_text_open_failed);
                        }
                        DialogFactory.createTwoButtonDialogFromResIds(activity, null, descriptionMessage, R.string.yozo_ui_text_close_document, 0, ((dialogInterface, i) -> activity.onBackPressed()), null).show();
                        WriteActionLog.onEvent(activity, "TXT_FILE_WRONG", activity.mFilePath);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute()
        {
            // 显示弹窗
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null)
            {
                return;
            }
            activity.showLoadingDialog(mProgressTitleName);
        }
    }


    /**
     * Inner class, since relayout reads and writes the activity's model and views directly.
     */
    private class ZoomFontTask extends AsyncTask<Void, Void, Void> {

        private final int fontSize;
        private int oldRequestedOrientation;

        ZoomFontTask(int fontSize) {
            this.fontSize = fontSize;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The view cache is prepared before the model is refit to the new size and
                // disposed after, bracketing the relayout.
                txtScrollView.prepareViewCache();
                txtModel.resetFontSize(fontSize);
                txtScrollView.disposeViewCache();
                saveTxtFileInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (txtScrollView == null)
                return;
            updateSeekBarValue();
            int[] values = getMarkOffsetPageAndLine();
            int pageIndex = values[0];
            int lineIndex = values[1];
            PageView viewPager = txtModel.getPage(pageIndex);
            float scrollPercent = 0;
            if (viewPager != null) {
                scrollPercent = (float) lineIndex / viewPager.getMaxLine();
            }
            if (isTurnView) {
                pageTurnView.resetPageImageFlag();
                pageTurnView.gotoPage(pageIndex);
            } else {
                // The percent indicator is hidden while the page sizes and position are rebuilt,
                // then shown again.
                txtScrollView.setShowScrollPercent(false);
                txtScrollView.clearSelection();
                txtScrollView.resetPageSizes();
                txtModel.setCurrentPageIndex(pageIndex);
                txtScrollView.goToPage(pageIndex, 0, scrollPercent);
                txtScrollView.resetCursorRect();
                txtScrollView.setShowScrollPercent(true);
                // The saved selection is reapplied 200 ms later and cleared so it is used once;
                // unlocking the orientation waits until then.
                if (mSelection != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtScrollView.setSelectionInfo(mSelection);
                            mSelection = null;
                            setRequestedOrientation(oldRequestedOrientation);
                            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        }
                    }, 200L);
                } else {
                    setRequestedOrientation(oldRequestedOrientation);
                    mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Orientation is locked for the relayout so a rotation cannot start a second layout
            // pass midway; the previous request is saved to restore afterwards.
            mWaitZoomFontScrollBar = true;
            if (!isProgressBarShowing()) {
                showMessage();
            }
            oldRequestedOrientation = getRequestedOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    private class SearchAllTask extends AsyncTask<Void, Void, Void> {
        private final String searchText;
        private boolean isScreenOrientationUser;
        private int screenOrientation;

        private final Runnable showInputTask = new Runnable() {
            @Override
            public void run() {
                showInput(mReadEditSearch);
            }
        };

        public SearchAllTask(String searchText) {
            this.searchText = searchText;
        }

        private void runSearchInActivity() {
            search(searchText, true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (txtSearchControl != null) {
                txtSearchControl.doSearchAll(searchText);
            }

            try {
                // Adds a fixed 800 ms before onPostExecute, so the searching dialog stays up at
                // least that long.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            isEditAfterSearch = false;
            // A cancelled search leaves search mode and reports zero results.
            if (txtSearchControl.isSearchingCancelled()) {
                searchQuit();
                onSearchAllFinished(0);
            } else {
                int count = txtSearchControl.getSearchCounts();
                if (count == 0) {
                    showSearchingDialog(false, this, null);
                } else {
                    showSearchingDialog(false, this);
                }
                if (txtScrollView != null) {
                    txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), searchText);
                }
                onSearchAllFinished(txtSearchControl.getSearchCounts());
                // Posted so the jump to the first match runs after this callback has finished
                // updating the dialog and result data.
                mHandler.post(() -> runSearchInActivity());
            }

            // Rotation goes back to the user only when auto-rotate is on and the lock button is
            // unchecked; otherwise the screen stays pinned to the orientation captured at start.
            if (isScreenOrientationUser) {
                TxtMainActivityNormal.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                TxtMainActivityNormal.this.setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @Override
        protected void onPreExecute() {
            showSearchingDialog(true, this);
            // Read before locking, so it is the orientation the user was in when the search began.
            screenOrientation = getResources().getConfiguration().orientation;
            // 屏幕方向未被锁定时，搜索结束后交还给用户控制
            isScreenOrientationUser = !UiUtil.isAutoRotateOff(TxtMainActivityNormal.this) && !mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Copies the temp file into its public location, records the Uri-to-file mapping and opens the
     * result.
     */
    private static class CopyAndOpenFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<TxtMainActivityNormal> activityWeakReference;
        private final String srcFilePath;
        private final String  dstFilePath;
        private final Uri     uri;
        private final String  srcFileMD5;
        private final boolean newTask;

        CopyAndOpenFileTask(TxtMainActivityNormal activity, String srcFilePath, String dstFilePath, Uri uri, String srcFileMD5, boolean newTask)
        {
            activityWeakReference = new WeakReference<>(activity);
            this.srcFilePath = srcFilePath;
            this.dstFilePath = dstFilePath;
            this.uri = uri;
            this.srcFileMD5 = srcFileMD5;
            this.newTask = newTask;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return FileUtil.copyFile(srcFilePath, dstFilePath);
        }

        @Override
        protected void onPostExecute(Boolean copyResult) {

            // delete the temp file.
            File tmpFile = new File(srcFilePath);
            // The temp file is deleted whatever the copy result and before the activity check, so
            // it is removed even if the activity is gone.
            tmpFile.delete();

            if (!copyResult) {
                return;
            }
            TxtMainActivityNormal activity = activityWeakReference.get();
            if (activity == null ) {
                return;
            }
            // The database key is the MD5 of the Uri string, stored with the content MD5 and
            // destination path; getExistMatchingFile finds it on the next open.
            String srcUriMD5String = FileUtil.getStringMD5(uri.toString());
            boolean result = ContentProviderFileUtil.saveFileInfo2DB(srcUriMD5String, srcFileMD5, dstFilePath);
            Log.i("OpenProcess", "DB insert path = " + dstFilePath + ", result = " + result);
            if (result) {
                // newTask opens the copy as a new document; otherwise it replaces this activity's
                // content and the "saved" tip appears 1.5 s later.
                if (newTask) {
                    VivoUtils.openNewFile(activity, dstFilePath, activity.mFileUriTag);
                } else {
                    activity.mHandler.postDelayed(activity::toolTipPublicSaved,1500);
                    activity.processOpenFile(dstFilePath);
                }
            }
            // The media scan runs whenever the copy succeeded, even if the database insert failed.
            FileDataSourceImpl.getInstance().refreshMediaStoreScanner(activity, dstFilePath);
        }
    }
}

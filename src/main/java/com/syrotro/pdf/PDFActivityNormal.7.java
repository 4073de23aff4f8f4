package com.syrotro.pdf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.google.gson.Gson;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.datebase.DocumentPositionDBController;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.ImageLoader;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.upgrade.UpgradeHelper;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.pdf.R;
import emo.main.OfficeBaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.syrotro.pdf.InkPageManager;

import push.PushSdk;

import com.syrotro.pdf.ActionReporter;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    private LinearLayout mThumbnailVertical;
    private RelativeLayout isfControlBar;

    public static int MODE_PARENT;
    public static int MODE_ERASER;

    private int[] SIGN_COLORS;

    private PdfDocumentView documentView;
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private LinearLayout mTitleBar;
    private BottomToolbar isfBottomToolbar;
    private IsfTrackView isfTrackView;
    private EditText mEditSearch;
    private TextView mFilenameView;
    private TextView mSearchProgress;
    private TextView mZoomToast;
    private boolean mIsBindSuccess;
    private boolean mIsCastSuccess;
    private int mMarkPenCustomColor;
    private int mPenCustomColor;

    /**
     * 获取provide文件任务
     */
    private GetProviderFileTask mGetFileTask = null;

    /* 文件路径 */
    private String mFilePath;
    private LinearLayout mControlBar;
    private ImageView mSaveImage;
    private ImageView mRedoImage;
    private ImageView mUndoImage;

    private boolean mIsOpen = false;
    private String mFileName;
    private int mReportFileType = 0;
    protected boolean hasBackToBackground;
    private boolean mTitleBarFixed = false;
    private boolean mUICreated = false;

    /**
     * 文字笔保存按钮是否可用标识符
     */
    private boolean mSaveEnable = false;

    private TextView mScrollToast;

    enum OpenFileResult {
        RET_OK,
        RET_PASSWORD,
        RET_EXCEPTION
    }

    private String mTime = "";
    private void makeButtonsView() {

        mFilenameView = findViewById(R.id.yozopdf_title_bar_text);
        mScrollToast = findViewById(R.id.yozopdf_document_scroll_toast);
        mTitleBar = findViewById(R.id.yozopdf_application_frame_title_bar);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_return).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_search_return).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_other).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_edit).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_save).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_undo).setOnClickListener(this);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_redo).setOnClickListener(this);
        mControlBar = findViewById(R.id.yozopdf_application_frame_control_bar);
        isfControlBar = findViewById(R.id.yozopdf_application_frame_isf_control_bar);
        mSaveImage = findViewById(R.id.save_image);
        setViewEnable(mSaveImage, mSaveEnable);
        mUndoImage = findViewById(R.id.undo_image);
        // Undo and redo take their initial state from InkPageManager's instance instead of
        // starting disabled.
        setViewEnable(mUndoImage, InkPageManager.getInstance().canUndo());
        mRedoImage = findViewById(R.id.redo_image);
        setViewEnable(mRedoImage, InkPageManager.getInstance().canRedo());
        mZoomToast = findViewById(R.id.yozopdf_document_zoom_toast);

        mThumbnailVertical = findViewById(R.id.yozopdf_thumbnail_layout_vertical);
        // Clears any thumbnails left in the vertical strip before the UI is built.
        mThumbnailVertical.removeAllViews();


        initializeSearchListener();
        // Set last, so it is true only once all views and listeners above are in place.
        mUICreated = true;
    }

    private void normalOpen(Intent intent) {
        Uri uri = intent.getData();
        String MediaPath = null;
        String DataString = null;
        if (uri == null) return;
        if (uri.toString().startsWith("file://")) {
            File file = new File(Uri.decode(uri.getEncodedPath()));
            if (file.exists()) {
                open(file.getPath());
            }
        } else if (uri.toString().startsWith("content://")) {
            MediaPath = FileUtil.getRealPath(this, uri);
            File file = MediaPath != null ? new File(MediaPath) : null;
            if ((file != null) && file.exists() && file.canRead()) {
                mFilePath = MediaPath;
                open(MediaPath);
            } else {
                // The "data" extra takes precedence over the intent's data string when naming the
                // copied file. The name is the part after the last '/'.
                DataString = getIntentStringValue(intent, "data");
                if (DataString == null) {
                    DataString = intent.getDataString();
                }
                DataString = Uri.decode(DataString);
                String filename = DataString.substring(DataString.lastIndexOf("/") + 1);
                // Looked up here because this path sets the title before makeButtonsView may have
                // run.
                mFilenameView = findViewById(R.id.yozopdf_title_bar_text);
                setTitleBarFileName(filename);
                String SaveDir = Utils.USER_TEMP_PATH;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                String SavePath = SaveDir + File.separator + sdf.format(new Date());
                mGetFileTask = new GetProviderFileTask(uri, SavePath, filename);
                mGetFileTask.execute();
            }
        }
    }

    private void notifyTextAnnotDirty() {
        // Marks the annotations as both needing save and needing a UI refresh, and enables the
        // save button.
        isTextAnnotNeedSave = true;
        isTextAnnotDirty = true;
        setViewEnable(mSaveImage, true);
    }

    private void onIsfBottomToolbarItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean checked, boolean isInitFlag) {
        // Any toolbar change first clears the current text selection.
        if (documentView != null) {
            documentView.clearSelection();
        }
        if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen) {
            changSignPenType(5);
            updateSignToolbar();
            //初始化时不显示弹窗
            if (!isInitFlag) {
                // The stored color index is one above the dialog's index, e.g. mMarkPenColorIndex
                // 3 is passed as 2.
                PdfDrawingParamDialog.showPdfDrawingParamDialog(this,
                        mMarkPenColorIndex - 1,
                        SIGN_COLORS, mMarkPenCustomColor, queryLineWidthIndex(),
                        MARK_PEN_SIZE_MAP, new View[]{mTitleBar, isfBottomToolbar}, this.isfTrackView.getPenType(),
                        new PdfDrawingParamDialog.PdfDrawingParamListener() {
                            @Override
                            public void onParamConfirmed(int colorIndex, int color, int sizeIndex) {
                                updateSignParam(colorIndex, color, sizeIndex);
                            }
                        }
                );
            }
        } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen) {
            changSignPenType(4);
            updateSignToolbar();
            //初始化时不显示弹窗
            if (!isInitFlag) {
                PdfDrawingParamDialog.showPdfDrawingParamDialog(this,
                        mPenColorIndex - 1,
                        SIGN_COLORS, mPenCustomColor, queryLineWidthIndex(),
                        PEN_SIZE_MAP, new View[]{mTitleBar, isfBottomToolbar}, this.isfTrackView.getPenType(),
                        new PdfDrawingParamDialog.PdfDrawingParamListener() {
                            @Override
                            public void onParamConfirmed(int colorIndex, int color, int sizeIndex) {
                                updateSignParam(colorIndex, color, sizeIndex);
                            }
                        }
                );
            }
        } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber) {
            changSignPenType(10);
            setStateType(MODE_ERASER);
            stateType = MODE_ERASER;
            updateSignToolbar();
        } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign) {
            changSignPenType(10);
            setStateType(0);
            stateType = 3;
            updateSignToolbar();
            showInsertSignPopup();
        } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll) {
            setStateType(MODE_PARENT);
            stateType = MODE_PARENT;
            isfTrackView.setPenType(10);
            updateSignToolbar();
        }
    }




    private void onSearchAllFinished(int count) {
        boolean showSearch = false;
        // With matches, the keyboard is hidden and the count shown. With none, the keyboard stays
        // up for a new query. Result navigation is offered only when count is positive.
        if (count > 0) {
            hideInput();
            showToastMessage(getResources().getString(R.string.yozopdf_search_all_counts, count));
        } else {
            showInput(mEditSearch);
        }
        if (count > 0)
            showSearch = true;
        showSearchControlBar(true, true, showSearch);
    }

    private void onSearchProgress(int[] params) {
        int itemCount = params[0];
        int currentPos = params[1];
        // params holds the total and a zero-based position. The display is one-based, e.g. {12, 0}
        // shows "1/12".
        String pos = "" + (currentPos + 1) + "/" + itemCount;
        mSearchProgress.setText(pos);
    }

    private void onSearchToast(int args) {
        String toastText;

        // 2 shows the last-item message and 1 the first-item message. Any other value reports zero
        // matches.
        switch (args) {
            case 2:
                toastText = getString(R.string.yozopdf_search_to_last_item);
                break;
            case 1:
                toastText = getString(R.string.yozopdf_search_to_first_item);
                break;
            default:
                toastText = getResources().getString(R.string.yozopdf_search_all_counts, 0);
        }
        showToastMessage(toastText);
    }

    private int mPenColorIndex = 4;
    private int mMarkPenColorIndex = 3;
    /**
     * Both tables are ascending. PEN_SIZE_MAP must stay that way for the binary search in
     * queryLineWidthIndex.
     */
    private float[] PEN_SIZE_MAP = {2.25f, 3, 4.5f, 9f, 13.5f, 18};
    private float[] MARK_PEN_SIZE_MAP = {9, 13.5f, 18f, 22.5f, 27f, 31.5f};

    /**
     * Defaults to the second pen size, 3.
     */
    private float mSignLineWidth = PEN_SIZE_MAP[1];

    /**
     * 1.批注触发的保存
     */
    private boolean isTextAnnotNeedSave = false;
    /**
     * 2.批注操作带来的界面更新
     */
    private boolean isTextAnnotDirty = false;

    /**
     * 3.开始打开文件的时间
     */
    private long startOpenTime = 0;

    private DocumentPositionDBController mDBController = null;
    public int stateType = PDFActivityNormal.MODE_PARENT;


    /**
     * 尝试打开文件
     */
    private OpenFileResult openFile(String savePath, String password) {
        // Works on a copy, not the original. The file is copied into the cache dir under a folder
        // named by a per-second timestamp. From here on mFilePath and mFileName name the copy,
        // while mSavePath keeps the original path used for saving. A failed copy returns
        // RET_EXCEPTION without logging an event.
        com.syrotro.utils.Utils.writeLatestFilePath(this, savePath);
        mSavePath = savePath;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        mTime = sdf.format(new Date());

        String tempPath = getYozoCacheDir() + mTime + File.separator;
        String mTempFilePath = tempPath + new File(mSavePath).getName();

        WriteActionLog.onEvent(this, "OPEN_PDF", savePath);

        if (FileUtil.copyFile(mSavePath, mTempFilePath)) {
            mFilePath = mTempFilePath;
            WriteActionLog.onEvent(this, "COPY_PDF", savePath);
            int lastSlashIndex = mFilePath.lastIndexOf('/');
            mFileName = lastSlashIndex == -1 ? mFilePath : mFilePath.substring(lastSlashIndex + 1);
            try {

                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(mFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
                // A null or empty password opens without one. A locked file then raises
                // PdfPasswordException, which maps to RET_PASSWORD so the caller can prompt and
                // retry.
                if (password != null && !password.isEmpty()) {
                    pdfDocument = pdfiumCore.newDocument(pfd, password);
                } else {
                    pdfDocument = pdfiumCore.newDocument(pfd);
                }
            } catch (PdfPasswordException e) {
                WriteActionLog.onEvent(this, "PDF_REQPASSWORD", savePath);
                return OpenFileResult.RET_PASSWORD;
            } catch (Exception e2) {
                WriteActionLog.onEvent(this, "PDF_EXCETION", e2.toString());
                e2.printStackTrace();
                return OpenFileResult.RET_EXCEPTION;
            }
            WriteActionLog.onEvent(this, "OPEN_PDF_SUCCESS", savePath);
        } else {
            return OpenFileResult.RET_EXCEPTION;
        }

        return OpenFileResult.RET_OK;
    }

    /**
     * 打开文档位置数据库
     */
    private void openDocumentPositionDateBase() {
        // Created once per activity. If the package info cannot be read, version 1 is passed to
        // the database controller.
        if (mDBController == null) {
            int version;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                version = 1;
            }
            mDBController = new DocumentPositionDBController(this, version);
        }
    }

    /**
     * 打开文件
     */
    private void open(String filePath) {

        preOpen(filePath);


        // Posted before the null/empty check below, so the open-file and open-source reports still
        // fire 1.5 s later even when filePath is empty or the open stops early.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        //处理需要延迟执行的操作
                        ActionReporter.reportOpenFile("4", filePath, getStartFrom());
                        ActionReporter.reportOpenSource(getIntentStringValue(getIntent(), "open_source"), "pdf", getIntentIntValue(getIntent(), "start from", 1));
                    }
                }, 1500);

        if (filePath == null || filePath.isEmpty()) return;
        mFilePath = filePath;
        int lastSlashIndex = mFilePath.lastIndexOf('/');
        mFileName = lastSlashIndex == -1 ? mFilePath : mFilePath.substring(lastSlashIndex + 1);

        File file = new File(mFilePath);
        if (file.exists()) {
            long remaind = Utils.getSDAvailableSize_long(this);
            // 15728640 bytes is 15 × 1024 × 1024, i.e. 15 MiB of free space. Below that the user
            // gets a non-cancelable dialog whose button leaves the activity. The check runs only
            // when the file exists.
            if (remaind < 15728640L) {
                final MessageDialog dialog = new MessageDialog(this, MessageDialog.LayoutStyle.Normal);
                dialog.setMessageText(getResources().getString(
                        R.string.yozopdf_cannot_open_document_Reason_Not_Enough_Size));
                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                dialog.setDialogWindowAttr();
                WriteActionLog.onEvent(this, "SDCARD_FULL", filePath);
                return;
            }
        }

        new AsyncTask<Void, Void, PDFActivityNormal.OpenFileResult>() {

            @Override
            protected void onPreExecute() {
                createUI2_pre();
                if (!isProgressBarShowing()) {
                    showMessage_vivo();
                }
            }

            @Override
            protected PDFActivityNormal.OpenFileResult doInBackground(Void... voids) {
                return openFile(filePath, null);
            }

            @Override
            protected void onPostExecute(PDFActivityNormal.OpenFileResult result) {
                dismissProgressBarDelay();

                if (result == PDFActivityNormal.OpenFileResult.RET_EXCEPTION) {
                    showOpenFailedInfo(1, filePath);
                } else {

                    // Reports the text after the last dot of the whole path, e.g. "/x/a.pdf" gives
                    // "pdf". With no dot, the whole path is reported.
                    String[] suffix = filePath.split("\\.");
                    ActionReporter.reportFileSuffix(suffix[suffix.length - 1], "1");
                    bindPushSdk();
                    // The suffix report and push binding above run before this check, so they also
                    // happen for locked files, ahead of the password prompt.
                    if (result == PDFActivityNormal.OpenFileResult.RET_PASSWORD) {

                        requestPassword();
                        return;
                    }
                    // A null document counts as zero pages but still falls through to
                    // createUI2_show. Only a document that opened with no pages stops here.
                    final int pageCount = pdfDocument == null ? 0 : pdfiumCore.getPageCount(pdfDocument);
                    if (pdfDocument != null && pageCount == 0) return;
                    createUI2_show();
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    //处理需要延迟执行的操作
                                    if (hasBackToBackground)
                                        ActionReporter.reportBackToBackground();
                                    mReportFileType = 4;
                                    ActionReporter.reportOpenTime(Integer.toString(mReportFileType), startOpenTime > 0 ? (System.currentTimeMillis() - startOpenTime) + "" : "0",getStartFrom(), filePath);
                                }
                            }, ActionReporter.quickReport ? 200 : 1500);
                    try {
                        // The upgrade result is replayed through onActivityResult on the UI thread
                        // with null data. Any exception from the upgrade check is only printed, so
                        // the open is not interrupted.
                        new UpgradeHelper(PDFActivityNormal.this, new UpgradeHelper.IUpgradeResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onActivityResult(requestCode, resultCode, null);
                                    }
                                });
                            }
                        }).processUpgrade(4, 11);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
        // Set as soon as the task is started, so it means an open was begun, not that it
        // succeeded.
        mIsOpen = true;
    }

    private void printfMemoryInfo() {
        Debug.getNativeHeapAllocatedSize();
        Debug.getNativeHeapSize();
    }

    /**
     * 刷新页面中的批注
     */
    private void refreshTextAnnotListInPage(int pageSelection) {
        // The native annotation model is refreshed before the page is redrawn. Failures are logged
        // with the page index and not rethrown. Nothing happens until documentView exists.
        try {
            if (documentView != null) {
                //刷新模型
                pdfiumCore.refreshPageAnnotList(pdfDocument, pageSelection,3);
                //刷新页面
                documentView.refreshViewPage(pageSelection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("yozo", "pageIndex:" + pageSelection);
        }
    }

    private void refreshTextAnnotListInPages(int... pageIndexes) {
        if (documentView != null) {
            for (int pageIndex : pageIndexes) {
                refreshTextAnnotListInPage(pageIndex);
            }
        }
    }

    /**
     * 替换空格
     *
     * @return str
     */
    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* branch also matches empty runs, so the result is the input with all
            // whitespace removed, e.g. "a b\n" becomes "ab". Null yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    //移除选中批注
    private void removeTextAnnot(int selectedPage, int selectedAnnotIndex) {

        //从jni移除批注
        ArrayList<Integer> list = new ArrayList<>();
        // The native call takes a JSON array of indices, so index 2 is sent as "[2]".
        list.add(selectedAnnotIndex);
        Gson gson = new Gson();

        pdfiumCore.removePageAnnot(pdfDocument,selectedPage, gson.toJson(list));

    }

    //移除所选批注
    private void removeTextAnnotAndRefreshView() {
        // Runs only when both an annotation and its page are selected. Both are reset to -1 after
        // removal, so a second call does nothing.
        if (this.selectedAnnotIndex != -1) {
            if (this.pageIndexOfselectedAnnotIndex != -1) {
                //移除批注
                removeTextAnnot(this.pageIndexOfselectedAnnotIndex, this.selectedAnnotIndex);

                //刷新这页的数据
                refreshTextAnnotListInPage(this.pageIndexOfselectedAnnotIndex);

                //重置参数
                this.selectedAnnotIndex = -1;
                this.pageIndexOfselectedAnnotIndex = -1;

            }
        }
    }

    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;

    /**
     * 查询当前画笔线宽索引
     */
    private int queryLineWidthIndex() {
        int penType = isfTrackView.getPenType();
        if (penType == 4) {
            // Exact float match against PEN_SIZE_MAP, which must stay sorted ascending. The
            // default width 3 gives index 1, and a width not in the table gives a negative result.
            // Any pen type other than 4 gets -1.
            return Arrays.binarySearch(PEN_SIZE_MAP, mSignLineWidth);
        }
        return -1;
    }

    /**
     * 关闭搜索栏
     */
    private void quitSearch() {
        // 通知底层清除search( 是否高亮 )
        searchQuit();
        // Restores the normal title bar, clears the query and progress text, and unpins the title
        // bar via mTitleBarFixed.
        mTitleBar.findViewById(R.id.yozopdf_title_bar_view_search).setVisibility(View.GONE);
        mTitleBar.findViewById(R.id.yozopdf_title_bar_view_normal).setVisibility(View.VISIBLE);
        showSearchControlBar(false, true, false);
        mEditSearch.setText("");
        mSearchProgress.setText("");
        mTitleBarFixed = false;
        hideInput();
        if (documentView != null) {
            documentView.setSearchState(false);
        }
    }


    private void processSaveEvent(int saveType) {

        // The SD card case is handled first and ends the save request here.
        if (isFromSdCard()) {
            showConfirmSDcardDilaog(false);
            return;
        }

        String saveDir = Utils.USER_TEMP_PATH + File.separator;
        // Files under USER_TEMP_PATH are provider copies, so the user must pick a destination. Any
        // other path is saved in place.
        if (mSavePath.startsWith(saveDir)) {
            showSelectSavePathDialog(saveType);
        } else {
            savePdfFile(mSavePath, saveType);
        }
    }

    private void pushDocument() {
        Log.i("PdfMainActivity", "pushDocument");

        Log.i("PdfMainActivity", "mFilePath:" + mFilePath);
        // 适配点, push
        String pushResult = "";
        // Three cases. If already casting, switch device. If not yet bound, register the callback
        // before binding. If bound, push the current file, unless getPushPath gives an empty path.
        if (mIsCastSuccess) {
            // case 1
            Log.i("PdfMainActivity", "适配点3, case 1");

            PushSdk.getInstance().changeDevice();
            pushResult = "changeDevice, ok";
        } else {
            Log.i("PdfMainActivity", "适配点3, mIsBindSuccess:" + mIsBindSuccess);
            if (!mIsBindSuccess) {
                // case 2
                Log.i("PdfMainActivity", "适配点3, case 2");

                PushSdk.getInstance().setBindCallback(mBindCallback);
                Log.i("PdfMainActivity", "setBindCallback, ok");
                PushSdk.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
                pushResult = "bindSdk, ok";
            } else {
                // case 3
                Log.i("PdfMainActivity", "适配点3, case 3");

                String filePath = getPushPath();
                Log.i("PdfMainActivity", "适配点3, filePath:" + filePath);

                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                PushSdk.getInstance().pushDocument(filePath);
                pushResult = "pushDocument, ok";
            }
        }
        Log.i("PdfMainActivity", pushResult);
    }

    private String mSavePath;

    private void recordCastBitmap(Bitmap bitmap) {
    }

    private void refreshAnnotData(boolean bUpdateNavigationMsg) {
        ImageLoader.getInstance().clearCache();
    }
}

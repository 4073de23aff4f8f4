package emo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.layout.PageLayoutView;
import app.util.StoragePaths;
import layout.view.LayoutView;
import office.formats.FormatTables;

import com.android.java.awt.Dimension;
import com.cyvelia.PGDocumentView;
import com.report.ReportHelper;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.pg.BrowserPgView;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.DocType;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfCom;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfRemarks;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfRevise;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.AppFrameActivityListener;
import com.syrotro.bean.PGCommentData;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.IYozoApplication.OpenCallback;
import com.syrotro.utils.WriteActionLog;

import doc.model.api.Document2;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.font.FontUtil;
import emo.commonkit.isf.IsfOverlayManager;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.event.BinderEvent;
import emo.doors.event.BinderListener;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.undo.EUndoManager;
import emo.graphics.ShapeFactory;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.SelectionAttrs;
import emo.graphics.function.ShapeInserter;
import emo.pg.model.PgModelUtil;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.pg.animatic.SlideShowView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.ctrl.SheetPane;
import emo.ss.ctrl.SheetView;
import emo.ss.model.ExtendCellUtil;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.model.RevisionFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The application-wide state of the open document. The frame activity creates it (through
 * YozoApplication.init) and adds it to its container; openFile reads the document, and the
 * reader callback below builds the pane of the document type inside this frame. The engine then
 * reads the open document's pane, views, mediator and modes from here, and actions that are not
 * application-wide are handed to the active pane.
 */
public class MainApp extends FrameLayout implements MultiTouchGestureHelper.AppTransformCallback,
        MultiTouchGestureHelper.DispatchEventCallback {
    public static final String TAG = "MainApp";

    private static MainApp instance;
    private static boolean drawingScaleCache;

    // open state
    Context mContext;
    DoorsWorkbook activeBinder;
    ApplicationPane iControl;
    View activeView;
    View browserView;
    PGDocumentView pgBrowserView;
    IsfOverlayManager isfKit;
    MultiTouchGestureHelper gestureHelper;
    OpenCallback openCallback;
    OnFileOpen mListenerFileOpen;
    AutoSaveHandle mAutoSaveHandle;
    int applicationType = -1;
    /** 0 read, 1 edit, 2 sign (ink). */
    int viewMode;
    int msFileType = -1;
    int realFileType = -1;
    String openFilePath;
    Object pageMargin;
    boolean readfileEnd;
    boolean enterEdit;
    boolean isExportPdf;
    boolean isFileOpenCompleted;
    boolean hasEditPassword;
    public boolean mShowComment;
    private boolean newFile;
    private String fileName = "";
    private String saveTargetPath;
    private File openFile;
    /** The phone's sheet tab bar, made when the sheet frame first shows it (598). */
    private SheetTabBarPhone sheetTabBarPhone;
    private FileReaderHandler fileReaderHandler;
    private String exportPdfName;
    private Object odfDocument;
    private boolean openDialogShowing;

    private final MainControl mainControl = new MainControl();
    private final Hashtable<Object, Object> services = new Hashtable<>();
    private BrowserKit browserKit;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // comments, shared with the comment windows
    public boolean mHideInput;
    public boolean mEditComment = true;
    public boolean mWpShowComment;
    public ShapeObject mSolidObject;
    public SSCommentData mSSCommentRect;
    public SSCommentData mNewSSComment;
    public int mCommentId = -1;
    public PGCommentData mPgCommentData;
    public Rect mPgCommentRect;
    public int mPgcurrentPage = -1;
    public Map<Integer, List<PGCommentData>> mPgCacheMap = new HashMap<>();
    public int is_split_control;
    public int undoCount;

    // edit, drag and search state
    private boolean canUndo;
    private boolean canRedo;
    private boolean dragging;
    private boolean dragOut;
    private boolean dragLoc;
    private boolean pureText;
    private float[] oldLoc;
    private float[] wpDragXY;
    private float[] wpRealDragXY;
    private float[] ssDragXY;
    private float[] ssRealDragXY;
    private long[] selectOff;
    private boolean searchingCancelled;
    private boolean replacingText;
    private boolean noThreadLoadImage = true;
    private boolean scrollFlag = true;
    private boolean insertTableEnd = true;
    private boolean writeDotBack;
    private boolean startPenWrite;
    private boolean penWriteEffective;
    private boolean commentViewShow;
    private boolean pgPageNoteShow = true;
    private boolean hasSlide;
    private boolean startingActivity;
    private boolean willDispose;
    private boolean isPlay;
    private boolean isOA;
    private String cdKey1;
    private String cdKey2;
    private String pageNum;
    private String userName;
    private boolean hideInkFlag;

    // export state
    private boolean saveasPdf;
    private boolean saveAsPdfProcessing;
    private int ssToPdfType;
    private boolean exportSingleImg;
    private boolean longPicViewShow;
    private boolean longPicIsSave;
    private boolean shareAndUnSave;
    private boolean changeLongPicItem;
    private boolean longPicInProgress;
    private float[] lastPageInfo;
    private String longPicFilePath;
    private List<Integer> selectLongPicList = new ArrayList<>();
    private ExportLongPictureView longPictureView;
    private GridView longPicGridView;
    private GridView previewGridView;
    private List<WPDocumentStructureParam> wpStructure = new ArrayList<>();

    public MainApp(Context context) {
        super(context);
        mContext = context;
        instance = this;
        setMainToolContext(context);
        // the hosting frame tells whether the device takes split (pen/finger) control; the ink code reads it here
        if (context instanceof AppFrameActivityListener) {
            is_split_control = ((AppFrameActivityListener) context).isSplitControl();
        }
    }

    public static MainApp getInstance() {
        return instance;
    }

    /**
     * A string of the app's resources; usable before any document is open, from the context
     * MainTool holds, else from the application.
     */
    public static String getResourceString(int id) {
        Context context = MainTool.getContext();
        if (context == null && instance != null) {
            context = instance.getContext();
        }
        if (context == null) {
            context = OfficeBaseApplication.INSTANCE;
        }
        return context == null ? "" : context.getString(id);
    }

    public static void setMainToolContext(Context context) {
        MainTool.setContext(context);
    }

    public static void setDrawingCache(boolean drawing) {
        drawingScaleCache = drawing;
    }

    public static boolean isDrawingScaleCache() {
        return drawingScaleCache;
    }

    /**
     * One heading of the text document's structure (catalog), as the structure tree shows it.
     */
    public static class WPDocumentStructureParam implements IYozoApplication.WpCatalogDataInterface {
        private final IYozoApplication.WpCatalogDataInterface item;

        WPDocumentStructureParam(IYozoApplication.WpCatalogDataInterface item) {
            this.item = item;
        }

        public String getText() {
            return item.getText();
        }

        public int getLevel() {
            return item.getLevel();
        }

        public boolean isCollapsed() {
            return item.isCollapsed();
        }

        public void setCollapsed(boolean collapsed) {
            item.setCollapsed(collapsed);
        }

        public long getOffset() {
            return item.getOffset();
        }

        public long getLength() {
            return item.getLength();
        }

        public long getItemId() {
            return item.getItemId();
        }
    }

    // ---------------------------------------------------------------- opening

    /**
     * Opens a file into this frame. The arguments are those the frame passes: the display name,
     * the path, an auto-saved copy (or null), the open time of the intent, whether the document is
     * new, its create type, the start view state (1 edit, 2 or 3 sign, else read), the watermark
     * and whether the open is read-only by start type.
     */
    public void openFile(OpenCallback callback, String fileName, String filePath, String autoSavePath, long openTime,
                         boolean isNewFile, int createType, int viewType, String waterMarkText, int waterMarkColor,
                         int waterMarkSize, boolean isTiled, boolean isReadOnlyStartType) {
        long openStartTime = System.currentTimeMillis();
        this.openCallback = callback;
        this.newFile = isNewFile;
        this.openFilePath = filePath;
        this.fileName = !TextUtils.isEmpty(fileName) ? fileName : (filePath == null ? null : new File(filePath).getName());
        this.openFile = filePath == null ? null : new File(filePath);
        this.readfileEnd = false;
        this.isFileOpenCompleted = false;
        String finalAutoSavePath = autoSavePath;
        if (finalAutoSavePath == null && openTime > 0) {
            finalAutoSavePath = AutoSaveHandle.getAutoSavePathByOpenFileTime(getContext(), openTime);
        }
        // an auto-saved copy is opened in place of the file, and put back over it at read end
        String openPath = finalAutoSavePath != null && new File(finalAutoSavePath).exists() ? finalAutoSavePath : filePath;
        msFileType = isNewFile ? typeOfNewFile(createType, filePath) : fileTypeOf(openPath);
        fileReaderHandler = new FileReaderHandler(getContext());
        fileReaderHandler.readFile(this.fileName, openPath, isNewFile, msFileType, waterMarkText, waterMarkColor, waterMarkSize, isTiled,
                new FileOpenCallback(openPath, finalAutoSavePath, openFile, waterMarkText, waterMarkColor, waterMarkSize, isTiled,
                        viewType, openTime, openStartTime, isReadOnlyStartType, this.fileName));
    }

    private static int typeOfNewFile(int createType, String templatePath) {
        if (createType == 5) {
            return 5;
        } else if (createType == 6) {
            return 6;
        } else if (createType == 4) {
            return 4;
        }
        return fileTypeOf(templatePath);
    }

    /**
     * The reader's file type code of a path, by its extension: 4 doc, 5 xls, 6 ppt, 7 rtf, 8 html,
     * 12 csv, 27 xlsx, 28 docx, 29 pptx, 32 uof, 37 encrypted OOXML, 38 ODF, 40 txt.
     */
    static int fileTypeOf(String path) {
        if (path == null) {
            return -1;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "doc":
            case "dot":
            case "wps":
            case "wpt":
                return 4;
            case "xls":
            case "xlt":
            case "et":
            case "ett":
                return 5;
            case "ppt":
            case "pps":
            case "pot":
            case "dps":
            case "dpt":
                return 6;
            case "rtf":
                return 7;
            case "htm":
            case "html":
            case "mht":
            case "mhtml":
                return 8;
            case "csv":
                return 12;
            case "docx":
            case "dotx":
            case "docm":
            case "dotm":
                return isCompoundFile(path) ? 37 : 28;
            case "xlsx":
            case "xltx":
            case "xlsm":
                return isCompoundFile(path) ? 37 : 27;
            case "pptx":
            case "ppsx":
            case "potx":
            case "pptm":
            case "ppsm":
            case "potm":
                return isCompoundFile(path) ? 37 : 29;
            case "uof":
            case "uot":
            case "uos":
            case "uop":
                return 32;
            case "odt":
            case "ods":
            case "odp":
                return 38;
            case "txt":
                return 40;
            default:
                return 4;
        }
    }

    /** An OOXML name holding a compound (OLE) file is an encrypted package. */
    private static boolean isCompoundFile(String path) {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            if (in.read(head) != 4) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF && (head[2] & 0xFF) == 0x11 && (head[3] & 0xFF) == 0xE0;
    }

    /** 0 sheet, 1 text, 2 slides, by the reader's file type code. */
    static int appTypeOf(int fileType) {
        switch (fileType) {
            case 5:
            case 11:
            case 12:
            case 17:
            case 21:
            case 24:
            case 27:
            case 42:
                return 0;
            case 6:
            case 18:
            case 23:
            case 29:
            case 30:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Builds the pane of the open document and shows it in this frame: the given text control, a
     * sheet pane over the binder's workbook, or a presentation view over its first sheet.
     */
    void createView(WordProcessor wordControl) {
        applicationType = wordControl != null ? 1 : appTypeOf(msFileType);
        ApplicationPane pane = null;
        if (isfKit == null) {
            isfKit = new IsfOverlayManager(this, applicationType);
        }
        if (applicationType == 1) {
            if (wordControl == null && activeBinder != null) {
                // a text read in full comes without its document: the text sheet holds it
                DoorsSheet sheet = activeBinder.getDoorsSheet(FormatTables.rangeTable[1][0]);
                if (sheet != null) {
                    wordControl = new WordProcessor(this, sheet);
                }
            }
            pane = wordControl;
        } else if (activeBinder != null && applicationType == 0) {
            // the spreadsheet's formula bar, which the sheet view refreshes as it is activated
            getMainControl().initFormularBar(getContext());
            pane = new SheetPane(getContext(), activeBinder, null, activeBinder.getDocumentInfo().getActiveViewID());
        } else if (activeBinder != null && applicationType == 2) {
            Vector<DoorsSheet> sheets = activeBinder.getAllSheets();
            if (sheets != null && sheets.size() > 0) {
                pane = new PresentationView(sheets.get(0));
            }
        }
        if (iControl != null && iControl != pane) {
            removeAllViews();
            iControl.dispose();
        }
        iControl = pane;
        activeView = pane == null ? null : pane.getView();
        browserKit = null;
        if (activeView != null && activeView.getParent() == null) {
            addView(activeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (pane != null && gestureHelper == null) {
            gestureHelper = new MultiTouchGestureHelper(getContext(), this, null, this, null, null, null);
        }
    }

    public OpenCallback getOpenCallback() {
        return openCallback;
    }

    public FileReaderHandler.passwordChecked getPasswordChecked() {
        return fileReaderHandler == null ? null : fileReaderHandler.getPasswordChecked();
    }

    public void setOnFileOpenListener(OnFileOpen listener) {
        mListenerFileOpen = listener;
    }

    public void setOpenDialogFlag(OpenFileLoadingDialog dialog, boolean showing) {
        openDialogShowing = showing;
    }

    /** The document model of an OpenDocument file, kept for the view that is built for it. */
    public void getODoc(Object document) {
        odfDocument = document;
    }

    public boolean isOpenFile() {
        return iControl != null;
    }

    public boolean isFileOpenCompleted() {
        return isFileOpenCompleted;
    }

    public boolean isReadfileEnd() {
        return readfileEnd;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public boolean hasEnterEdit() {
        return enterEdit;
    }

    public boolean needAlertSave() {
        return activeBinder != null && (activeBinder.isProtected() || newFile && enterEdit);
    }

    void createAutoSaveInstance(final long openTime) {
        if (mAutoSaveHandle != null) {
            return;
        }
        mAutoSaveHandle = new AutoSaveHandle(getContext(), openFilePath, new AutoSaveHandle.AutoSaveCallback() {
            @Override
            public void saveFile() {
                final String autoSavePath = mAutoSaveHandle.getAutoSavePath();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveDocument(autoSavePath, false, true);
                    }
                });
                AutoSaveHandle.saveAutoSavePath(getContext(), openFilePath, autoSavePath, System.currentTimeMillis());
                if (openTime > 0 && autoSavePath.contains(StoragePaths.relativeManuscriptPath)) {
                    // the open time names the copy, so a restarted frame finds it again
                    File marker = new File(StoragePaths.tmpAutosaveDir, new File(autoSavePath).getName() + "+" + openTime);
                    try {
                        marker.getParentFile().mkdirs();
                        marker.createNewFile();
                    } catch (Exception e) {
                        Log.d(TAG, "autosave marker", e);
                    }
                }
            }

            @Override
            public void deleteAutoSaveFile(String filePath) {
                AutoSaveHandle.deleteExitedAutoSaveFile(getContext(), openFilePath);
            }
        });
    }

    /**
     * Reader callback of one open request: keeps the request's arguments so each reader stage
     * (view created, read end, crash, close, password) acts on the open that started it.
     */
    private class FileOpenCallback implements FileReaderHandler.FileReadCallback {
        final String waterMarkText;
        final int waterMarkColor;
        final int waterMarkSize;
        final boolean isTiled;
        final String openPath;
        final File file;
        final int viewType;
        final long openTime;
        final long openStartTime;
        final boolean isReadOnlyStartType;
        final String finalAutoSavePath;
        final String fileName;

        FileOpenCallback(String openPath, String finalAutoSavePath, File file, String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTiled, int viewType, long openTime, long openStartTime, boolean isReadOnlyStartType, String fileName) {
            this.openPath = openPath;
            this.finalAutoSavePath = finalAutoSavePath;
            this.file = file;
            this.waterMarkText = waterMarkText;
            this.waterMarkColor = waterMarkColor;
            this.waterMarkSize = waterMarkSize;
            this.isTiled = isTiled;
            this.viewType = viewType;
            this.openTime = openTime;
            this.openStartTime = openStartTime;
            this.isReadOnlyStartType = isReadOnlyStartType;
            this.fileName = fileName;
        }

        public ApplicationPane onCreateView(DoorsWorkbook workbook, Document2 document) {
            WriteActionLog.onEvent(getActivity(), "OPEN_FILE_SUCCESS", this.openPath);
            // activeBinder must be assigned first, because the auto-save branch below writes the book
            // name and source file through it.
            activeBinder = workbook;
            // When an auto-saved copy exists, the book name and save target are pointed at the user's
            // file instead of the auto-save path.
            if (this.finalAutoSavePath != null && (new File(this.finalAutoSavePath)).exists()) {
                activeBinder.setBookName(this.file.getName());
                activeBinder.getMainSave().setSourceFile(this.file);
            }

            // A null document passes a null controller to createView.
            WordProcessor wordControl = null;
            if (document != null) {
                wordControl = new WordProcessor(MainApp.this, document);
            }

            createView(wordControl);
            if (openCallback != null) {
                openCallback.appViewCreated(applicationType, viewMode);
            }

            // Runs only on MINI_PAD and for these msFileType codes. iControl is cast to WordProcessor,
            // so each of these codes must open as a text document.
            if (SystemConfig.MINI_PAD && (msFileType == 4 || msFileType == 28 || msFileType == 32 || msFileType == 7)) {
                SimpleTextView view = (EWord) ((WordProcessor) iControl).getView();
                RevisionFinder trackerFind = ((TrackHandler) view.getDocument().getHandler(22)).getTrackerFind();
                CommentHandler handler = (CommentHandler) view.getDocument().getHandler(3);
                int commentCount = handler.getCommentCount();
                // Action 787 fires when the document has tracked revisions or at least one comment.
                // onFileEnd repeats the same check once reading has finished.
                if (trackerFind != null && trackerFind.hasRevisions(view) || handler != null && commentCount > 0) {
                    YozoApplication.getInstance().performActionFromApplication(787, null);
                }

                // Review state is reported only for existing files.
                if (!isNewFile()) {
                    String ifCom = handler != null && commentCount > 0 ? IfCom.YES.getType() : IfCom.NO.getType();
                    String ifRevise = trackerFind != null && trackerFind.hasRevisions(view) ? IfRevise.YES.getType() : IfRevise.NO.getType();
                    TrackerReport.reportReviewState(DocType.WP.getType(), ifCom, ifRevise, IfRemarks.NO.getType());
                }
            }

            if (!isNewFile()) {
                actionEvent(354, null);
                if (applicationType == 1) {
                    actionEvent(457, null);
                } else if (applicationType == 2) {
                    List comments = getPgcommentWinthIndex(0);
                    String ifCom = comments != null && comments.size() > 0 ? IfCom.YES.getType() : IfCom.NO.getType();
                    // The remarks flag is YES when the normal view's note environment is not empty.
                    String ifRemarks = !((PresentationView) activeView).getNormalView().getNoteEvn().defaultNote ? IfRemarks.YES.getType() : IfCom.NO.getType();
                    TrackerReport.reportReviewState(DocType.PG.getType(), ifCom, IfRevise.NO.getType(), ifRemarks);
                    actionEvent(484, null);
                }
            }

            // A watermark is applied only when text was supplied and a controller exists. Each
            // application type takes its own path.
            if (iControl != null && this.waterMarkText != null) {
                if (applicationType == 1) {
                    SimpleTextView wordView = ((WordProcessor) iControl).getWordView();
                    // The text watermark parameters in the order formatWatermark reads them (as
                    // WordProcessor's action 538): 2, text, font name, colour, TRUE, tilt, TRUE, size.
                    java.util.Vector<Object> params = new java.util.Vector<>();
                    params.add(Integer.valueOf(2));
                    params.add(this.waterMarkText);
                    params.add("\u5b8b\u4f53");
                    params.add(ColorUtil.toColor(this.waterMarkColor));
                    params.add(Boolean.TRUE);
                    params.add(Boolean.valueOf(this.isTiled));
                    params.add(Boolean.TRUE);
                    params.add(Integer.valueOf(this.waterMarkSize));
                    wordView.getActionManager().formatWatermark(wordView, params);
                } else if (applicationType == 2) {
                    if (iControl != null) {
                        PgModelUtil.applyWaterMark(this.waterMarkText, ColorUtil.toColor(this.waterMarkColor), this.waterMarkSize, this.isTiled);
                    } else {
                        PgModelUtil.hasWaterMark = false;
                    }
                } else if (applicationType == 0) {
                    // For spreadsheets, event 538 is sent only when getMarkPath returns more than one
                    // character.
                    String markPath = getMarkPath(this.waterMarkText, this.waterMarkSize, this.waterMarkColor);
                    if (markPath.length() > 1) {
                        actionEvent(538, markPath);
                    }
                }
            }

            YozoApplication.getInstance().performActionFromApplication(639, null);
            // A document conversion (thumbnails) reads no further than the view: the first page
            // layout that onFileEnd does for the frame is done here, then its caller starts
            // converting on this result.
            if (SystemConfig.IS_DOCUMENT_CONVERSION && openCallback != null) {
                if (iControl instanceof WordProcessor) {
                    LayoutView layoutRoot = (LayoutView) TextControl.getInstance().getIRoot(((WordProcessor) iControl).getWordView().getDocument(), 10);
                    if (layoutRoot != null) {
                        ((PageLayoutView) layoutRoot).relayout();
                    }
                }
                openCallback.openFileResult(iControl != null ? 1 : -1);
            }
            // The reader receives whatever iControl holds after createView, which may be null.
            return iControl;
        }

        /**
         * In conversion mode with a callback, a crash is reported only as openFileResult(-1), and the
         * log and action 749 are skipped. With no callback it falls through to the normal report.
         */
        public void onFileCrash(int errorCode, String message) {
            if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                if (openCallback != null) {
                    openCallback.openFileResult(-1);
                    return;
                }
            }

            WriteActionLog.onEvent(getActivity(), "OPEN_CORE_CRASH_FILE", this.openPath);
            // params holds the error code, the open path and the extension. Example: "a.final.docx"
            // splits into [a, final, docx], giving "docx". A path with no dot yields the whole path, and
            // an empty path leaves the extension "".
            String[] params = new String[]{"" + errorCode, openFilePath, ""};
            if (!TextUtils.isEmpty(openFilePath)) {
                String[] parts = openFilePath.split("\\.");
                ReportHelper.reportDocSuffixOpen(parts[parts.length - 1]);
                params[2] = parts[parts.length - 1];
            }

            YozoApplication.getInstance().performActionFromApplication(749, params);
        }

        /**
         * Called once reading finishes. It does the per-type refresh, then view mode and auto-save file
         * handling, then schedules the deferred auto-save listener.
         */
        public void onFileEnd(int readResult) {
            WriteActionLog.onEvent(getActivity(), "OPEN_FILE_END", this.openPath);
            StringBuilder sizeInfo = new StringBuilder();
            sizeInfo.append(getAppTypeString());
            sizeInfo.append("\t");
            sizeInfo.append(DoorsInfoAccessor.formatFileSize(this.file));
            WriteActionLog.onEvent(null, "FILE_SIZE", sizeInfo.toString());
            int appType = applicationType;
            if (appType == 2) {
                ((PresentationView) iControl).getPresentation().updateModel();
                if (!isEditView() && browserView != null) {
                    ((BrowserPgView) browserView).updateViewWhenReadEnd();
                }
            } else if (applicationType == 1) {
                if (iControl != null) {
                    SimpleTextView wordView = ((WordProcessor) iControl).getWordView();
                    // Posted to the view's queue, so the structure text is built after the current UI work
                    // rather than inline.
                    iControl.getView().post(new Runnable() {
                        public void run() {
                            getWPDocumentStructureText();
                        }
                    });
                    wordView.getDocument().getAttributeStyleManager();
                    wordView.getDocument().getAttributeStyleManager().getSectionMargin(wordView.getDocument().getSection(0L));
                    LayoutView layoutRoot = (LayoutView) TextControl.getInstance().getIRoot(((WordProcessor) iControl).getWordView().getDocument(), 10);
                    if (layoutRoot != null) {
                        PageLayoutView pageView = (PageLayoutView) layoutRoot;
                        // Relayout happens only when a layout root exists, and the cached pageMargin is
                        // cleared with it.
                        pageView.relayout();
                        pageMargin = null;
                    }

                    if (SystemConfig.MINI_PAD && (msFileType == 4 || msFileType == 28 || msFileType == 32 || msFileType == 7)) {
                        RevisionFinder trackerFind = ((TrackHandler) wordView.getDocument().getHandler(22)).getTrackerFind();
                        CommentHandler handler = (CommentHandler) wordView.getDocument().getHandler(3);
                        int commentCount = handler.getCommentCount();
                        if (trackerFind != null && trackerFind.hasRevisions(wordView) || handler != null && commentCount > 0) {
                            YozoApplication.getInstance().performActionFromApplication(787, null);
                        }
                    }
                }
            } else if (applicationType == 0) {
                SheetView sheetView = (SheetView) iControl.getView();
                // A non-empty shape index matrix on the active sheet turns on comment display and fires
                // 787.
                int[][] shapeIndexes = ExtendCellUtil.getShapeIndexMatrix(sheetView.getActiveSheet());
                if (shapeIndexes != null && shapeIndexes.length > 0) {
                    mShowComment = true;
                    YozoApplication.getInstance().performActionFromApplication(787, null);
                }

                // readResult 1 resets the flag with true and -1 with false. Any other value leaves it
                // untouched.
                if (readResult == 1) {
                    sheetView.getModel().resetFlag(true);
                } else if (readResult == -1) {
                    sheetView.getModel().resetFlag(false);
                }

                ObjectManager objectManager;
                if (getActiveMediator() == null) {
                    objectManager = null;
                } else {
                    objectManager = getActiveMediator().getModel();
                }

                ShapeObject[] objects;
                if (objectManager == null) {
                    objects = null;
                } else {
                    objects = objectManager.getAllObjects(false);
                }

                // charts in the sheet must recompute their data and layout after loading
                if (objects != null) {
                    for (int index = 0; index < objects.length; ++index) {
                        if (objects[index] != null && objects[index].getDataByPointer() instanceof ApplicationChart) {
                            VChart vChart = ((ApplicationChart) objects[index].getDataByPointer()).getVChart();
                            if (vChart != null) {
                                // The chart model is read from row 0 at the chart's index. Values that are
                                // not a Chart are skipped.
                                Object rowValue = vChart.isheet.getRowObjectOneValue(vChart.chartIndex, 0);
                                if (rowValue instanceof Chart) {
                                    Chart chart = (Chart) rowValue;
                                    chart.setNeedRefreshData(true);
                                    chart.setNeedLayOut(true);
                                }
                            }
                        }
                    }
                }

                // Refresh comes after the charts are flagged, so the redraw sees the refresh and layout
                // flags: the sheet's full refresh (buffers, render on the worker, then invalidate).
                sheetView.postRefresh();
                fireEventSheetView(sheetView.getActiveSheetViewID());
            }

            if (openCallback != null) {
                int mode;
                // viewType 2 or 3 gives mode 2, 1 or 4 gives mode 1, and anything else gives 0. Example:
                // viewType 4 gives viewMode 1, which also sets enterEdit.
                if (this.viewType != 2 && this.viewType != 3) {
                    if (this.viewType != 1 && this.viewType != 4) {
                        mode = 0;
                    } else {
                        mode = 1;
                    }
                } else {
                    mode = 2;
                }

                viewMode = mode;
                // enterEdit is sticky: once true it stays true.
                enterEdit = enterEdit || viewMode == 1;
                if (this.finalAutoSavePath != null && (new File(this.finalAutoSavePath)).exists()) {
                    // replace the opened file with the auto-saved copy
                    File autoSaveFile = new File(this.finalAutoSavePath);
                    File copyFile = new File(this.file.getPath() + ".tmp");

                    try {
                        // autoSaveFile is deleted only after createFile returns. On an exception it stays
                        // on disk, the opened file is kept and the error is only printed.
                        FileHelper.createFile(new FileInputStream(autoSaveFile), copyFile);
                        this.file.delete();
                        copyFile.renameTo(this.file);
                        autoSaveFile.delete();
                    } catch (Exception e) {
                        copyFile.delete();
                        e.printStackTrace();
                    }

                    // The binder now holds the full path, where onCreateView set only the name.
                    activeBinder.setBookName(this.file.getPath());
                    activeBinder.getMainSave().setSourceFile(this.file);
                    // indexOf must be greater than 0, so a path that begins with the cache dir does not
                    // force mustSave.
                    if (this.file.getPath().indexOf(StoragePaths.relativeCacheDir) > 0) {
                        activeBinder.mustSave();
                    }

                    // For an auto-save path under the manuscript directory, auto-save is recreated and
                    // keeps writing to that same path.
                    if (this.finalAutoSavePath.contains(StoragePaths.relativeManuscriptPath)) {
                        createAutoSaveInstance(this.openTime);
                        mAutoSaveHandle.resetSavePath(this.finalAutoSavePath);
                    }
                } else {
                    File openedFile = this.file;
                    // With no auto-saved copy, a file opened from the manuscript directory is deleted and
                    // the auto-save broadcast is sent.
                    if (openedFile != null && openedFile.exists() && this.file.getPath().contains(StoragePaths.relativeManuscriptPath)) {
                        this.file.delete();
                        getContext().sendBroadcast(new Intent("com.syrotro.file.auto_save"));
                    }
                }

                if (isfKit != null && applicationType == 1) {
                    boolean isWordControl = iControl instanceof WordProcessor;
                }

                // Elapsed milliseconds since openStartTime, sent as a decimal string. Example: 1500 ms
                // gives "1500".
                openCallback.openCompleted(applicationType, "" + (System.currentTimeMillis() - this.openStartTime));
                if (pgBrowserView != null) {
                    pgBrowserView.onOpenCompleted();
                }

                if (!isNewFile()) {
                    // Only mode 1 sends a per-type event: 456 for text, 483 for presentation, 355 for
                    // spreadsheet.
                    if (viewMode == 1) {
                        if (applicationType == 1) {
                            actionEvent(456, null);
                        } else if (applicationType == 2) {
                            actionEvent(483, null);
                        } else if (applicationType == 0) {
                            actionEvent(355, null);
                        }
                    } else {
                        int currentMode = viewMode;
                    }
                }
            }

            // readfileEnd and auto-save setup are deferred 2000 ms past read end, or readfileEnd is set
            // after 300 ms when exporting PDF.
            postDelayed(new Runnable() {
                public void run() {
                    readfileEnd = true;
                    FileHelper.resetFlag(activeBinder);
                    if (activeBinder == null) {
                        Log.d(MainApp.TAG, "-----------------error!!! activeBinder is null");
                    }

                    // No auto-save while exporting PDF or with no binder. New files start it at once, and
                    // existing files wait for their first change.
                    if (SystemConfig.NEED_AUTOSAVE && activeBinder != null && !isExportPdf) {
                        if (isNewFile()) {
                            createAutoSaveInstance(openTime);
                            mAutoSaveHandle.reStart(true);
                        }

                        activeBinder.addBookListener(new BinderListener() {
                            public boolean binderChanged(BinderEvent event) {
                                // Only event 37 after edit mode is entered restarts auto-save, and .csv and
                                // .rtf paths are skipped regardless of case. The listener returns false in
                                // every case.
                                if (event != null && event.getID() == 37 && hasEnterEdit()) {
                                    if (openFilePath != null && (openFilePath.toLowerCase().endsWith(".csv") || openFilePath.toLowerCase().endsWith(".rtf"))) {
                                        return false;
                                    }

                                    createAutoSaveInstance(openTime);
                                    Log.d(MainApp.TAG, "-----------------------Binder changed-------------------------");
                                    // The reStart argument is true for new files, a null path, or a path under
                                    // external storage that contains "mouldDownLoad".
                                    mAutoSaveHandle.reStart(isNewFile() || openFilePath == null || openFilePath.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath()) >= 0 && openFilePath.indexOf("mouldDownLoad") >= 0);
                                }

                                return false;
                            }
                        });
                    }

                }
            }, 2000L);
            if (isExportPdf) {
                postDelayed(new Runnable() {
                    public void run() {
                        readfileEnd = true;
                    }
                }, 300L);
            }

            // Runs synchronously, before either delayed task. resetFlag is called again in the 2000 ms
            // task.
            FontUtil.initFonts(activeBinder);
            FileHelper.resetFlag(activeBinder);
            if (mListenerFileOpen != null) {
                mListenerFileOpen.onInitUI();
                if (applicationType == 1 && activeView instanceof EWord) {
                    mListenerFileOpen.onWpOpenEnd((EWord) activeView);
                }
            }

            // Set last, after fonts and the open listener's UI init.
            isFileOpenCompleted = true;
        }

        public void onFileClose() {
            // The dialog is dismissed even when no callback is registered.
            ProgressDialogUtil.Instance().dismissDlg();
            if (openCallback != null) {
                openCallback.closeFile();
            }

        }

        public boolean viewIsReadyToShow() {
            // Only text documents, and presentations with a browser view, can report not ready. Every
            // other type reports true.
            return applicationType == 1 ? getEWord().isReadyToShow() : (applicationType == 2 && pgBrowserView != null ? pgBrowserView.isReadToShow() : true);
        }

        public boolean isReadOnlyStartType() {
            return this.isReadOnlyStartType;
        }

        public void onModelUpdate(int sheetId) {
            if (applicationType == 2) {
                ((PresentationView) iControl).getPresentation().updateModel();
            }

            // Every model update clears readfileEnd.
            readfileEnd = false;
            // For msFileType 27, the sheet view event fires only when the updated sheet is the active
            // one.
            if (msFileType == 27 && iControl != null && getActiveTable() != null && getActiveTable().getActiveSheet().getID() == sheetId) {
                fireEventSheetView(sheetId);
            }

        }

        public void hasOpenPassword() {
            WriteActionLog.onEvent(getActivity(), "OPEN_CORE_PASSWORD_FILE", this.openPath);
            // 0: spreadsheet, 1: text document, 2: presentation, 3: other
            int fileKind = 1;
            // A null fileName keeps kind 1. Matching is a case-sensitive suffix test, so "txt" maps to
            // 0, "rtf" to 1, and "A.DOCX" falls to 3.
            if (this.fileName != null) {
                if (!this.fileName.endsWith("xls") && !this.fileName.endsWith("xlsx") && !this.fileName.endsWith("txt")) {
                    if (!this.fileName.endsWith("doc") && !this.fileName.endsWith("docx") && !this.fileName.endsWith("rtf")) {
                        if (!this.fileName.endsWith("ppt") && !this.fileName.endsWith("pptx") && !this.fileName.endsWith("pps") && !this.fileName.endsWith("ppsx")) {
                            fileKind = 3;
                        } else {
                            fileKind = 2;
                        }
                    }
                } else {
                    fileKind = 0;
                }
            }

            openCallback.openInitView(fileKind);
        }

        public void hasEditPassword() {
            MainApp.this.hasEditPassword = true;
        }

        public void setFileType(int fileType) {
            msFileType = fileType;
        }

        public void setRealFileType(int fileType) {
            realFileType = fileType;
        }

        public void onRefreshLayout() {
            if (iControl != null && iControl instanceof WordProcessor) {
                LayoutView layoutRoot = (LayoutView) TextControl.getInstance().getIRoot(((WordProcessor) iControl).getWordView().getDocument(), 10);
                if (layoutRoot != null) {
                    PageLayoutView pageView = (PageLayoutView) layoutRoot;
                    if (!pageView.isLayoutComplete()) {
                        ((WordProcessor) iControl).getWordView();
                        pageView.resumeLayout();
                    }

                    pageMargin = null;
                }
            }

        }

        /**
         * Acts only when mContext is an Activity. It shrinks the window to 1x1 pixel, and gravity
         * 8388659 (Gravity.TOP | Gravity.START) pins it at the top-start corner.
         */
        public void smallActivity() {
            if (mContext instanceof Activity) {
                Window window = ((Activity) mContext).getWindow();
                window.setGravity(8388659);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.x = 0;
                attributes.y = 0;
                attributes.width = 1;
                attributes.height = 1;
                window.setAttributes(attributes);
            }

        }
    }

    // ---------------------------------------------------------------- the open document

    public int getAppType() {
        return applicationType;
    }

    String getAppTypeString() {
        return applicationType == 0 ? "SS" : applicationType == 1 ? "WP" : applicationType == 2 ? "PG" : "";
    }

    public int getMsFileType() {
        return msFileType;
    }

    public int getRealFileType() {
        return realFileType;
    }

    /** The reader's type code of the file that is open. */
    public int getFileType() {
        return realFileType != -1 ? realFileType : msFileType;
    }

    public String getFilePath() {
        return openFilePath;
    }

    public String getFName() {
        return fileName;
    }

    /** The name the document is saved under (the rename dialog sets it). */
    public void setFName(String name) {
        fileName = name;
    }

    /** The full path that the next save writes to (a folder and name chosen by the user). */
    public void setSaveTargetPath(String path) {
        saveTargetPath = path;
    }

    public File getOpenFile() {
        return openFile;
    }

    public boolean isImageFile() {
        return false;
    }

    public DoorsWorkbook getActiveBinder() {
        return activeBinder;
    }

    public MainControl getMainControl() {
        return mainControl;
    }

    public ApplicationPane getApplicationPane() {
        return iControl;
    }

    /** The view of the open document: the sheet view, the text view or the presentation view. */
    public View getActivePane() {
        return activeView;
    }

    /** The sheet frame's table; in a document or slide, the table its shape view is editing (a chart's data table). */
    public SheetView getActiveTable() {
        GraphicsMediator mediator = applicationType == 0 ? null : getActiveMediator();
        View editor = mediator == null || mediator.getView() == null ? null : mediator.getView().getEditor();
        return editor instanceof SheetView ? (SheetView) editor : activeView instanceof SheetView ? (SheetView) activeView : null;
    }

    public EWord getEWord() {
        return iControl instanceof WordProcessor && ((WordProcessor) iControl).getWordView() instanceof EWord
                ? (EWord) ((WordProcessor) iControl).getWordView() : null;
    }

    public WordProcessor getWordProcessor() {
        return iControl instanceof WordProcessor ? (WordProcessor) iControl : null;
    }

    public PresentationView getPresentationView() {
        return iControl instanceof PresentationView ? (PresentationView) iControl : null;
    }

    public SlideEditView getPptSlideView() {
        PresentationView view = getPresentationView();
        return view == null ? null : view.getSlideView();
    }

    private ShapeObject[] getSelectedShapes() {
        GraphicsMediator mediator = getActiveMediator();
        return mediator == null ? null : mediator.getSelectedObjects();
    }

    /** The shape mediator of the open document's view. */
    public GraphicsMediator getActiveMediator() {
        if (applicationType == 0 && getActiveTable() != null) {
            return getActiveTable().getMediator();
        } else if (applicationType == 1 && getEWord() != null) {
            return getEWord().getMediator();
        } else if (applicationType == 2 && getPresentationView() != null) {
            return (GraphicsMediator) getPresentationView().getMediator();
        }
        return null;
    }

    public IsfOverlayManager getIsfKit() {
        return isfKit;
    }

    public BrowserKit getBrowserKit() {
        if (browserKit == null && iControl != null) {
            browserKit = new BrowserKit(iControl);
        }
        return browserKit;
    }

    public Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public int getShapeMode() {
        GraphicsMediator mediator = getActiveMediator();
        return mediator == null ? 0 : mediator.getShapeMode();
    }

    public int[] getShapeType() {
        GraphicsMediator mediator = getActiveMediator();
        return mediator == null ? new int[3] : mediator.getShapeType();
    }

    public boolean isEditingObject() {
        GraphicsMediator mediator = getActiveMediator();
        return mediator != null && mediator.getView() != null && mediator.getView().isEditing();
    }

    // ---------------------------------------------------------------- view modes

    public boolean isEditView() {
        return viewMode == 1;
    }

    public boolean isSignView() {
        return viewMode == 2;
    }

    public boolean isReadOnlyView() {
        return viewMode == 0;
    }

    public boolean isReadOnlyViewMode() {
        return viewMode == 0;
    }

    public void setReadonly(boolean readOnly) {
        if (activeBinder != null) {
            activeBinder.setReadOnly(readOnly);
        }
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isFullScreen() {
        Activity activity = getActivity();
        return activity != null && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void FullScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            if (isFullScreen()) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public boolean isHorizontal() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---------------------------------------------------------------- actions

    /**
     * Application-wide actions are answered here: view mode changes, saving, closing, search
     * cancel, structure scroll and ink. Every action is then handed to the active pane, the
     * handler that the open document registered.
     */
    public void actionEvent(int actionId, Object value) {
        switch (actionId) {
            case 354:
            case 457:
            case 484:
                viewMode = 0;
                break;
            case 355:
            case 456:
            case 483:
                viewMode = 1;
                enterEdit = true;
                break;
            case 481:
                viewMode = 2;
                if (isfKit != null) {
                    isfKit.attach();
                }
                return;
            case 429:
                if (isfKit != null) {
                    isfKit.dismiss(false);
                }
                return;
            case 430:
                if (isfKit != null) {
                    isfKit.flush();
                }
                return;
            case 465:
                if (isfKit != null) {
                    isfKit.setPenType((Integer) value);
                }
                return;
            case 469:
                if (isfKit != null) {
                    isfKit.setColor((Integer) value);
                }
                return;
            case 471:
                if (isfKit != null) {
                    isfKit.setWidth((Integer) value);
                }
                return;
            case 474:
                if (isfKit != null) {
                    isfKit.setTool((Integer) value);
                }
                return;
            case 676:
                if (isfKit != null) {
                    isfKit.refreshView();
                }
                return;
            // the frame's zoom animation (ViewControllerAbstract.performZoomAnimAction: the keyboard's
            // zoom on small text): start (null: around the middle), each frame's zoom, the end zoom
            case 25:
                gestureHelper.startZoomAnimator((PointF) value);
                return;
            case 26:
                gestureHelper.updateZoomAnimator((Float) value);
                return;
            case 27:
                gestureHelper.stopZoomAnimator((Float) value);
                return;
            case 157:
            case 158:
            case 159:
                saveDocument(savePathFor(fileName), Boolean.TRUE.equals(value), false);
                return;
            case 160: {
                Object[] args = (Object[]) value;
                saveDocument(savePathFor((String) args[1]), Boolean.TRUE.equals(args[0]), false);
                return;
            }
            case 161:
                saveDocument((String) value, false, false);
                return;
            case 292:
                closeApp();
                return;
            case 41: {
                // the shape panel's item {group, index}: a shape of its type and style, put in the
                // middle of the view and selected (ShapeInserter, object type 1: the given type)
                int[] item = (int[]) value;
                int[] shape = ShapeFactory.getItemShape(item[0], item[1]);
                if (shape != null) {
                    ShapeInserter.getInstance().insertShape(getActiveMediator(), 1, shape[0], shape[1]);
                }
                return;
            }
            case 42:
                // the text box (ShapeInserter: object type 7)
                ShapeInserter.getInstance().insertShape(getActiveMediator(), 7, 202, -1);
                return;
            case 568:
                // the object options' rotate right (true) and left (false)
                if (Boolean.TRUE.equals(value)) {
                    RotateOrFlipSupport.rotateRight(getActiveMediator());
                } else {
                    RotateOrFlipSupport.rotateLeft(getActiveMediator());
                }
                return;
            case 569:
                // the object options' flip horizontal (true) and vertical (false)
                if (Boolean.TRUE.equals(value)) {
                    RotateOrFlipSupport.flipHorizontal(getActiveMediator());
                } else {
                    RotateOrFlipSupport.flipVertical(getActiveMediator());
                }
                return;
            case 543: {
                // the size dialog of the shape and picture options (ShapeSizeAndMarginSettingDialog: {width,
                // height} in 96-dpi pixels): the selection takes the size at its corner, kept for undo as
                // ChangeSizeUndoEdit keeps bounds (and sets them the same way)
                float[] size = (float[]) value;
                ShapeObject[] shapes = getSelectedShapes();
                if (shapes == null || shapes.length == 0) {
                    return;
                }
                GraphicsMediator mediator = getActiveMediator();
                emo.graphics.function.ShapeUndoEditKit.ChangeSizeUndoEdit edit = new emo.graphics.function.ShapeUndoEditKit.ChangeSizeUndoEdit(mediator, shapes);
                for (ShapeObject shape : shapes) {
                    shape.setBounds(shape.getX(), shape.getY(), size[0], size[1]);
                    emo.graphics.function.ShapeHandleUtil.updateCellAnchorsFromBook(shape);
                }
                mediator.fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
                mediator.getModel().fireStateChangeEvent(emo.graphics.ShapeChangeEvent.getEvent(mediator.getView(), shapes, false, 147));
                mediator.synchronizeState(shapes);
                return;
            }
            // the shape and picture options' fill and outline (ViewControllerPG/SS/WP): a colour of the
            // grid (88), a colour with its transparency (89 {colour, 0 to 100}), the outline's colour
            // (96), width in points (97) and dash (98, the dash styles a read prstDash gives)
            case 88:
                emo.graphics.function.ShapeFormatter.applyFillColor(getActiveMediator(), (Integer) value, -1);
                return;
            case 89: {
                int[] fill = (int[]) value;
                emo.graphics.function.ShapeFormatter.applyFillColor(getActiveMediator(), fill[0], fill[1]);
                return;
            }
            case 96:
                emo.graphics.function.ShapeFormatter.applyLineColor(getActiveMediator(), (Integer) value);
                return;
            case 97:
                emo.graphics.function.ShapeFormatter.applyLineWeight(getActiveMediator(), (Float) value);
                return;
            case 98:
                getActiveMediator().method_formatLineDash((Integer) value);
                return;
            case 105:
                // the effects page's 3D style (0 to 20, 20 none: ThreeDEffects.applyDepthEffect)
                getActiveMediator().method_setThreeDType((Integer) value);
                return;
            case 445:
                // the frame's "enter the password to modify": the reader's phone dialog checks it
                fileReaderHandler.checkPhoneFilePassword(openFilePath, (OpenPasswordPhoneVDialog.OnPasswordCheckedLister) value);
                return;
            // the sheet tab bar (IEventConstants EVENT_SHEETTABBAR_SHOW, EVENT_SHEET_TAB_BAR_*)
            case 598:
                // the sheet frame puts its view above its options (731, ViewControllerSS.setupFrameBottom)
                if (sheetTabBarPhone == null && getActiveTable() != null) {
                    sheetTabBarPhone = new SheetTabBarPhone(getContext(), this);
                }
                if (sheetTabBarPhone != null) { // the quick option shows a bar its back button hid
                    sheetTabBarPhone.getRootView().setVisibility(View.VISIBLE);
                }
                return;
            case 600:
                // EVENT_SHEETTABBAR_HIDE_ALL: the bar's back button (hideSheetTabBar) and the sheet search's
                // results (AppFrameActivity.showSearchResult, FALSE) hide the bar; the search's end (TRUE) shows it
                if (sheetTabBarPhone != null) {
                    sheetTabBarPhone.getRootView().setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
                }
                return;
            case 416:
                getActiveTable().getSheetTabBar().setSelectSheet((String) value);
                return;
            case 417:
                if (sheetTabBarPhone != null) {
                    sheetTabBarPhone.selectSheetByName((String) value);
                }
                return;
            case 418:
                getActiveTable().getSheetTabBar().addNewSheet();
                return;
            case 419:
                getActiveTable().getSheetTabBar().deleteActiveSheet();
                return;
            case 420:
                getActiveTable().getSheetTabBar().insertSheetBefore(getActiveTable().getActiveSheet());
                return;
            case 422:
                getActiveTable().getSheetTabBar().cutActiveSheet();
                return;
            case 423:
                if (sheetTabBarPhone != null) {
                    sheetTabBarPhone.applyRename(true, (String) value);
                }
                return;
            case 424:
                getActiveTable().getSheetTabBar().hideCurrentSheet();
                return;
            case 566:
                // a sheet was removed (SheetTabBar's ActionHandler)
                if (sheetTabBarPhone != null) {
                    sheetTabBarPhone.onRefreshRequested((Boolean) value);
                }
                return;
            case 525:
                actionId = 829;
                break;
            case 741:
                searchingCancelled = true;
                return;
            // the text frame: go to a page from 1 (GotoPageDialog, the scroll bar: WpGoto),
            // revision marks on (506) and off (507: the revision tab, SettingDialog), comments shown (893,
            // the View tab's box and its read of 893)
            case 632:
                emo.wp.funcs.find.WpGoto.wpGoto(getEWord(), 0, -1, (Integer) value - 1, null);
                return;
            case 506:
            case 507:
                getEWord().getDocument().setTrackRevisions(actionId == 506);
                return;
            case 893:
                getEWord().setViewComment((Boolean) value);
                getEWord().invalidate();
                return;
            case 508:
                // EVENT_USER_NAME: the name revisions are written with (the Revision tab's ChangeNameDialog, the
                // frame at its start), kept by SheetOptions.saveUserName2
                emo.doors.info.SheetOptions.saveUserName2((String) value);
                return;
            // the slides' Insert tab: the sound (319) or video (320) file the user picked (ViewControllerAbstract
            // insertAudio/insertVideo) as a media object, played on a click (insertMedia)
            case 319:
            case 320:
                ((emo.pg.view.PresentationMediator) getPresentationView().getMediator()).insertMedia((String) value, actionId == 319, false);
                return;
            // EVENT_PICTURE_SWITCH_CLIP: the picture options' and the object menu's crop: the selected picture's view
            // takes drags as crops (GraphicsEditView.setPictureClip; elsewhere the program only ever turns it off)
            case 622:
                getActiveMediator().getView().setPictureClip(true);
                return;
            // EVENT_TABLE_STOP_EDIT: the sheet frame's option panel opened ends the cell's entry
            case 613:
                getActiveTable().stopEditing();
                return;
            // EVENT_SHEETTABBAR_HIDE (a sheet frame's mode switch or a floating object selected): the bar
            // follows the mode (its new-sheet button) and its menu closes
            case 599:
                if (sheetTabBarPhone != null) {
                    sheetTabBarPhone.refreshAndDismissMenu();
                }
                return;
            // the slides' View tab thumbnails (and the find bar's return): go to the slide tapped, from 0, as the first
            // commit's PGLinkShapeHandler does
            case 436:
                getPresentationView().getManager().gotoSlide((Integer) value);
                return;
        }
        if (iControl != null) {
            iControl.actionEvent(actionId, value);
        }
    }

    /**
     * Application-wide values are answered here; any other request goes to the active pane.
     */
    public Object getActionValue(int actionId, Object... args) {
        switch (actionId) {
            case 517:
                return viewMode;
            case 509:
                return getUserName();
            case 480:
                // the user's abbreviated name for a new comment (CommentHandler.getAbbUserName): none is kept, so ""
                // (its initial is taken)
                return "";
            case 604:
                return getEWord();
            case 605:
                return getActiveTable();
            case 607:
                return pgBrowserView;
            case 608:
                return getPresentationView();
            case 625:
                return isWpLayoutEnd();
            case 630:
                // the text view's type (EVENT_WP_CURRENT_VIEW_TYPE): the container's mode, 9 in the phone read view
                return (int) getEWord().getUI().getView().getMode();
            case 626:
                return openFile;
            case 635:
                return newFile;
            case 636:
                return isExportPdf;
            case 637:
                return activeBinder != null && activeBinder.isReadOnly();
            case 660:
                return longPicInProgress;
            case 884: // a chart title is being edited (EVENT_CHART_IS_TITLE_EDITING): the pane's chart state 690 is 2
                return Integer.valueOf(2).equals(getActionValue(690));
            case 447:
                return hasEditPassword;
            // the text frame: revision marks on, comments shown, {type, page shown from 1, pages} (GotoPageDialog)
            case 510:
                return getEWord().getDocument().isTrackRevisions();
            case 893:
                return getEWord().isViewComment();
            case 631:
                return new Object[]{applicationType, getEWord().getPageIndex(-1), getEWord().getPageCount()};
            // the slide shown, from 0 (the slides' View tab thumbnails mark it)
            case 435:
                return getPresentationView().getPresentation().getCurrentSlideIndex();
            case 411:
                // the selection holds a text object (a text box, a shape's text)
                return SelectionOps.hasTextObject(getSelectedShapes());
            case 577: {
                // the kind of the selected objects (SelectionAttrs.getMode: 2/3 table, 4 chart, 5 text
                // being edited, 8 picture, 9 shape, 10 line, 14/15, 11 mixed); with nothing selected
                // 0, in a sheet 12: its cells (ViewControllerSS: "文档编辑模式")
                ShapeObject[] shapes = getSelectedShapes();
                if (shapes == null || shapes.length == 0) {
                    return applicationType == 0 ? 12 : 0;
                }
                SelectionAttrs attrs = new SelectionAttrs(getActiveMediator());
                attrs.setObjects(shapes);
                return attrs.getMode();
            }
            // the shape and picture options read the selection's fill and outline (SelectionAttrs)
            case 570: // it may be turned (rotate right/left) and flipped (571)
            case 571:
                return selectionAttrs().isRotatable();
            case 115: // it takes a fill (a line does not)
                return (Integer) getActionValue(577) != 10;
            case 117: // it has an outline of a colour, width (118) and dash (119)
            case 118:
            case 119: {
                int mode = (Integer) getActionValue(577);
                return mode == 8 || mode == 9 || mode == 10;
            }
            case 88: // its fill colour (ARGB; 0 for none): the quick bar's (88) and the options page's (90)
            case 90: {
                SelectionAttrs attrs = selectionAttrs();
                return isOn(attrs.getColorIndex()) ? attrs.getFillColorValue() : 0;
            }
            case 87: { // the fill's transparency in per cent
                int fill = selectionAttrs().getColorIndex();
                return fill == -1 ? 0 : emo.commonkit.FillPaintKit.getTransparency(getSelectedShapes()[0].getShareAttLib(), 268435479, fill);
            }
            case 96: { // the outline's colour (ARGB; 0 for none)
                SelectionAttrs attrs = selectionAttrs();
                return isOn(attrs.getLineAttrIndex()) ? attrs.getOutlineColor() : 0;
            }
            case 97: // the outline's width in points
                return selectionAttrs().getSpacing();
            case 98: // its dash style
                return selectionAttrs().getLayer();
            case 120: // the shadow type (20 none; -1 the shapes differ: no effect shown)
                return selectionAttrs().getShadowType();
            case 100: // the shadow preset
                return selectionAttrs().getShadowPreset();
            case 121: // the effects page offers 3D: a shape takes it (SelectionAttrs' hasSpecialShape)
                return selectionAttrs().isResizable();
            case 105: // the 3D style (20 none, -1 the shapes differ)
                return selectionAttrs().getDepth();
            case 544: // the size dialog's width and height (96-dpi pixels) of the selection; nothing selected: null
            case 545: { // (the options then show their "select an object" hint)
                ShapeObject[] shapes = getSelectedShapes();
                if (shapes == null || shapes.length == 0) {
                    return null;
                }
                return actionId == 544 ? shapes[0].getWidth() : shapes[0].getHeight();
            }
            case 579:
                // a picture can be cropped
                return (Integer) getActionValue(577) == 8;
            case 578:
                // the selected shape holds text (a text box); a text document's pane answers it
                if (applicationType != 1) {
                    return SelectionOps.hasTextObject(getSelectedShapes());
                }
                break;
            // the sheet tab bar: its names and the active one's place, the count of them, whether
            // the active sheet may be hidden, the hidden ones
            case 415: {
                String[] names = getActiveTable().getSheetTabBar().getSheetsName();
                return new Object[]{names, java.util.Arrays.asList(names).indexOf(getActiveTable().getActiveSheet().getName())};
            }
            case 521:
                return getActiveTable().getSheetTabBar().getSheetsName().length;
            case 425:
                return getActiveTable().getSheetTabBar().canHideSheet();
            case 427:
                return getActiveTable().getSheetTabBar().getAllHideSheetName();
            case 731:
                return sheetTabBarPhone == null ? null : sheetTabBarPhone.getRootView();
            case 465:
                return isfKit == null ? 0 : isfKit.getMode();
            case 469:
                return isfKit == null ? 0 : isfKit.getColorValue();
            case 471:
                return isfKit == null ? 0 : isfKit.getWidth();
            case 474:
                return isfKit == null ? 0 : isfKit.getTool();
        }
        return iControl == null ? null : iControl.getActionValue(actionId, args);
    }

    /** The fill and outline attributes of the selected shapes. */
    private SelectionAttrs selectionAttrs() {
        SelectionAttrs attrs = new SelectionAttrs(getActiveMediator());
        attrs.setObjects(getSelectedShapes());
        return attrs;
    }

    /** Whether the selected shapes' common fill or line attributes (-1: none in common) are on. */
    private boolean isOn(int attrs) {
        return attrs != -1 && emo.commonkit.FillPaintKit.isFillOn(getSelectedShapes()[0].getShareAttLib(), 268435479, attrs);
    }

    /** Calls back the frame with an event the engine raised (page scroll, zoom, hyperlink). */
    public void callBack(int id, Object value, Object value2) {
        if (openCallback != null) {
            openCallback.callBack(id, value, value2);
        }
    }

    // ---------------------------------------------------------------- saving and closing

    /**
     * Writes the open document to the path through the file writer, then tells the frame (save
     * listeners and the open callback) where it was saved.
     */
    void saveDocument(final String path, boolean closeAfterSave, final boolean isAutoSave) {
        if (activeBinder == null || path == null) {
            return;
        }
        saveAsPdfProcessing = path.toLowerCase().endsWith(".pdf");
        new FileWriterHandler(getContext(), activeView).writeFile(activeBinder, closeAfterSave, path, openFilePath, isAutoSave,
                new FileWriterHandler.FileWriteCallback() {
                    @Override
                    public void onSaveFileEnd(File newFile, DoorsWorkbook binder, boolean closeBinder) {
                        saveAsPdfProcessing = false;
                        if (isAutoSave) {
                            return;
                        }
                        if (!newFile.getName().toLowerCase().endsWith(".pdf")) {
                            openFilePath = newFile.getPath();
                            openFile = newFile;
                            fileName = newFile.getName();
                            MainApp.this.newFile = false;
                            binder.setSavedFlag(true);
                            binder.setSaveType(1); // saved: nothing left to save (as RealTimeSaver after a save)
                            if (mAutoSaveHandle != null) {
                                mAutoSaveHandle.stop();
                            }
                        }
                        YozoApplication.getInstance().saveCallback(newFile.getPath());
                        // a save that closes the document is closed by the frame's save listener
                        if (openCallback != null) {
                            openCallback.saveCompleted(applicationType, newFile.getPath());
                        }
                    }

                    @Override
                    public void onReSave(File newFile, boolean closeBinder) {
                        saveDocument(newFile.getPath(), closeBinder, false);
                    }
                });
    }

    /**
     * Where the document is saved under the given name: beside the open file, or in the default
     * documents folder for a new document (whose path is its template's). The open file's
     * extension is kept.
     */
    private String savePathFor(String name) {
        if (saveTargetPath != null) {
            String path = saveTargetPath;
            saveTargetPath = null;
            return path;
        }
        String ext = openFilePath == null || openFilePath.lastIndexOf('.') < 0 ? "" : openFilePath.substring(openFilePath.lastIndexOf('.'));
        if (name == null) {
            name = fileName;
        }
        if (!name.toLowerCase().endsWith(ext.toLowerCase())) {
            name = name + ext;
        }
        File dir = openFile == null ? null : openFile.getAbsoluteFile().getParentFile();
        if (newFile || openFile == null || !openFile.isAbsolute()) {
            dir = new File(StoragePaths.getDefaultPath());
        } else if (name.equals(openFile.getName())) {
            return openFile.getPath();
        }
        return new File(dir, name).getPath();
    }

    public boolean isSavingFile() {
        return activeBinder != null && activeBinder.isSaving();
    }

    /**
     * Closes the document: stops the reader and autosave and releases the pane and binder. The
     * frame, which asked for it, leaves by itself.
     */
    public void closeApp() {
        willDispose = true;
        if (fileReaderHandler != null) {
            fileReaderHandler.dispose();
            fileReaderHandler = null;
        }
        if (mAutoSaveHandle != null) {
            mAutoSaveHandle.stop();
            mAutoSaveHandle = null;
        }
        if (isfKit != null) {
            isfKit.release(true);
            isfKit = null;
        }
        removeAllViews();
        if (iControl != null) {
            iControl.dispose();
            iControl = null;
        }
        activeView = null;
        if (activeBinder != null) {
            activeBinder.closeAll();
            activeBinder = null;
        }
    }

    public boolean willDispose() {
        return willDispose;
    }

    public void deleteTempNewFile() {
        if (newFile && openFile != null && openFile.exists() && !enterEdit) {
            openFile.delete();
        }
    }

    public void setExportPdf(boolean exportPdf, String exportName) {
        this.isExportPdf = exportPdf;
        this.exportPdfName = exportName;
    }

    public boolean isExportPdf() {
        return isExportPdf;
    }

    public void cancelExportPdf() {
        isExportPdf = false;
        ProgressDialogUtil.Instance().dismissExportPdfDlg();
        if (openCallback != null) {
            openCallback.closeFile();
        }
    }

    public boolean isSaveAsPDFProcessing() {
        return saveAsPdfProcessing;
    }

    public void setSaveasPdf(boolean saveasPdf) {
        this.saveasPdf = saveasPdf;
    }

    public boolean isSaveasPdf() {
        return saveasPdf;
    }

    public void setSStoPdfType(int type) {
        ssToPdfType = type;
    }

    public int getSStoPdfType() {
        return ssToPdfType;
    }

    // ---------------------------------------------------------------- activity life

    public void onResume() {
        if (mAutoSaveHandle != null) {
            mAutoSaveHandle.reset();
        }
    }

    public void onPause() {
        if (activeView != null) {
            hideSoftInput();
        }
    }

    public void onSaveInstance() {
        if (mAutoSaveHandle != null && activeBinder != null && activeBinder.isProtected() && enterEdit) {
            mAutoSaveHandle.reStartNow(newFile, false);
        }
    }

    public void setStartingActivity(boolean starting) {
        startingActivity = starting;
    }

    public void setIsOA(boolean isOA) {
        this.isOA = isOA;
    }

    public void setCDKey1(String key) {
        cdKey1 = key;
    }

    public void setCDKey2(String key) {
        cdKey2 = key;
    }

    // ---------------------------------------------------------------- undo

    /**
     * The undo state of the given manager is handed to the frame: 37 undo and 38 redo enabled,
     * 2 the document needs saving.
     */
    public void updateUndo(EUndoManager undoManager) {
        undoCount++;
        if (undoManager != null) {
            canUndo = undoManager.canUndo();
            canRedo = undoManager.canRedo();
        }
        notifyUndoState();
    }

    /** Refreshes the frame with the last undo state. */
    public void updateUndo(boolean refresh) {
        if (refresh) {
            undoCount++;
        }
        notifyUndoState();
    }

    private void notifyUndoState() {
        YozoApplication app = YozoApplication.getInstance();
        app.performActionFromApplication(37, canUndo);
        app.performActionFromApplication(38, canRedo);
        app.performActionFromApplication(2, activeBinder != null && activeBinder.isDirty());
    }

    public boolean isCanUndo() {
        return canUndo;
    }

    public boolean isCanRedo() {
        return canRedo;
    }

    public boolean getCanUndo() {
        return canUndo;
    }

    // ---------------------------------------------------------------- services

    /**
     * Registers a shared engine object under a key (a class or a name); a null value removes it.
     * Returns the value that was registered before.
     */
    public Object registerService(Object key, Object value) {
        Object old = services.get(key);
        if (value == null) {
            services.remove(key);
        } else {
            services.put(key, value);
        }
        return old;
    }

    public Object getService(Object key) {
        return services.get(key);
    }

    // ---------------------------------------------------------------- sizes and input

    public int getViewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int getViewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    public int getBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public Dimension getScreenSize() {
        return new Dimension(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    /** Sizes the text document's view to this frame when the frame is laid out. */
    public void initWHForTrans() {
        if (iControl != null && getWidth() > 0) {
            iControl.resizeView(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (iControl != null) {
            iControl.resizeView(w, h);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public boolean isShowSoftInput() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        return root.getHeight() - visible.bottom > root.getHeight() / 4;
    }

    public boolean isHandWritePen(MotionEvent event) {
        return SystemConfig.MINI_PAD && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /** True when the system's pen handwriting switch is off. */
    public boolean offHandWriteService() {
        try {
            return Settings.System.getInt(getContext().getContentResolver(), "vivo_pen_handwriting_switch") == 0;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public void setStartPenWrite(boolean start) {
        startPenWrite = start;
    }

    public boolean isStartPenWrite() {
        return startPenWrite;
    }

    public void setPenWriteEffective(boolean effective) {
        penWriteEffective = effective;
    }

    public boolean isPenWriteEffective() {
        return penWriteEffective;
    }

    public void setWriteDotBack(boolean back) {
        writeDotBack = back;
    }

    public boolean isWriteDotBack() {
        return writeDotBack;
    }

    public boolean getHideInkFlag() {
        return hideInkFlag;
    }

    public boolean isScaleFlag() {
        return drawingScaleCache;
    }

    // ---------------------------------------------------------------- two fingers (MultiTouchGestureHelper)

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return gestureHelper != null ? gestureHelper.onTouch(this, event) : super.dispatchTouchEvent(event);
    }

    /** Every touch goes on to the document's view; the helper keeps a two-finger pinch from it. */
    @Override
    public boolean processEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return false;
    }

    /** A text document's page view (its read view pinches by itself) and a sheet zoom. */
    @Override
    public boolean canScale() {
        return activeView instanceof EWord && !((EWord) activeView).isFitScreenView() || activeView instanceof SheetView;
    }

    @Override
    public boolean canTranslate() {
        return false;
    }

    @Override
    public float getInitZoomValue() {
        return getWpFitZoomF();
    }

    @Override
    public ViewGroup getViewContainer() {
        return this;
    }

    @Override
    public View getAppView() {
        return activeView;
    }

    @Override
    public void onTranslateStarted(float x, float y, MotionEvent motionEvent, boolean isPG) {
    }

    @Override
    public void onTranslateChanged(float x, float y, MotionEvent motionEvent, boolean isPG) {
    }

    @Override
    public void onTranslateFinished(float x, float y, MotionEvent motionEvent, boolean isPG) {
    }

    @Override
    public void onScaleStarted(boolean isPG) {
    }

    @Override
    public void onScaleChanged(float scaleValue, boolean isPG) {
    }

    /** The zoom the fingers came to, kept around their centre (action 13, as a double tap zooms). */
    @Override
    public void onScaleConfirmed(float newValue, PointF center, boolean isPG) {
        if (activeView instanceof EWord) {
            ((EWord) activeView).setScalePointCenter(center);
        }
        actionEvent(13, newValue * 100F);
    }

    @Override
    public void onScaleCanceled(boolean isPG) {
    }

    @Override
    public void onTransformReset(boolean isPG) {
    }

    // ---------------------------------------------------------------- drag and drop

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragOut(boolean dragOut) {
        this.dragOut = dragOut;
    }

    public boolean isDragOut() {
        return dragOut;
    }

    public void setDragLoc(boolean dragLoc) {
        this.dragLoc = dragLoc;
    }

    public boolean isDragLoc() {
        return dragLoc;
    }

    public void setPureText(boolean pureText) {
        this.pureText = pureText;
    }

    public boolean isPureText() {
        return pureText;
    }

    public void setOldLoc(float[] loc) {
        oldLoc = loc;
    }

    public void setWpDragXY(float[] xy) {
        wpDragXY = xy;
    }

    public float[] getWpDragXY() {
        return wpDragXY;
    }

    public void setWpRealDragXY(float[] xy) {
        wpRealDragXY = xy;
    }

    public float[] getWpRealDragXY() {
        return wpRealDragXY;
    }

    public void setSsDragXY(float[] xy) {
        ssDragXY = xy;
    }

    public float[] getSsDragXY() {
        return ssDragXY;
    }

    public void setSsRealDragXY(float[] xy) {
        ssRealDragXY = xy;
    }

    public float[] getSsRealDragXY() {
        return ssRealDragXY;
    }

    public void setSelectOff(long[] offsets) {
        selectOff = offsets;
    }

    public long[] getSelectOff() {
        return selectOff;
    }

    // ---------------------------------------------------------------- search and replace

    public void setSearchingCancelled(boolean cancelled) {
        searchingCancelled = cancelled;
    }

    public boolean isSearchingCancelled() {
        return searchingCancelled;
    }

    public void setReplacingText(boolean replacing) {
        replacingText = replacing;
    }

    // ---------------------------------------------------------------- drawing

    public void setNoThreadLoadImage(boolean noThread) {
        noThreadLoadImage = noThread;
    }

    public boolean isNoThreadLoadImage() {
        return noThreadLoadImage;
    }

    public void setScrollFlag(boolean scroll) {
        scrollFlag = scroll;
    }

    public boolean getScrollFlag() {
        return scrollFlag;
    }

    /** Shows the zoom percent of a page view in the frame's indicator (the frame's action 14). */
    public void setZoomValue(int percent) {
        YozoApplication.getInstance().performActionFromApplication(14, String.valueOf(percent));
    }

    public int getZoom() {
        Object zoom = getActionValue(13);
        return zoom instanceof Number ? ((Number) zoom).intValue() : 100;
    }

    public void setPG_WPFitScreen() {
        actionEvent(834, null);
    }

    public float getWpFitZoomF() {
        Object fit = getActionValue(834);
        return fit instanceof Number ? ((Number) fit).floatValue() : 1f;
    }

    public int getWpFitZoom() {
        return (int) (getWpFitZoomF() * 100);
    }

    public int getWpFitZoom(boolean floor) {
        return floor ? (int) Math.floor(getWpFitZoomF() * 100) : getWpFitZoom();
    }

    public boolean showHiggLight() {
        return viewMode != 0;
    }

    public Drawable getCommentDrawable() {
        return new ColorDrawable(Color.rgb(255, 204, 0));
    }

    public Drawable getSelectCommentDrawable() {
        return new ColorDrawable(Color.rgb(255, 153, 0));
    }

    /**
     * Draws the watermark text into an image file for a sheet and returns its path, or "" when
     * it cannot be written.
     */
    String getMarkPath(String text, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size > 0 ? size : 36);
        paint.setColor(color == -1 ? Color.LTGRAY : color);
        int width = (int) Math.ceil(paint.measureText(text)) + 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 1, -metrics.ascent + 1, paint);
        File file = new File(getContext().getCacheDir(), "watermark.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }

    // ---------------------------------------------------------------- text documents

    public boolean isWpLayoutEnd() {
        EWord word = getEWord();
        if (word == null) {
            return false;
        }
        LayoutView root = (LayoutView) TextControl.getInstance().getIRoot(word.getDocument(), 10);
        return root != null && ((PageLayoutView) root).isLayoutComplete();
    }

    public boolean isWpContentHigherThanParam(long height) {
        EWord word = getEWord();
        return word != null && word.getContentHeight() * word.getZoom() > height;
    }

    /** Rebuilds the structure (headings) of the text document from its catalog. */
    void getWPDocumentStructureText() {
        List<IYozoApplication.WpCatalogDataInterface> items = new ArrayList<>();
        if (iControl instanceof WordProcessor) {
            iControl.actionEvent(830, items);
        }
        List<WPDocumentStructureParam> list = new ArrayList<>();
        for (IYozoApplication.WpCatalogDataInterface item : items) {
            list.add(new WPDocumentStructureParam(item));
        }
        wpStructure = list;
    }

    public List<WPDocumentStructureParam> getWpDocumentStructureNodeList() {
        getWPDocumentStructureText();
        return wpStructure;
    }

    /** The text of a text document's area that starts at the given offset. */
    public String getWPText(long docHandle) {
        EWord word = getEWord();
        if (word == null) {
            return null;
        }
        Document2 doc = word.getDocument();
        return doc.getTextString(docHandle, doc.getLength(docHandle));
    }

    /** Shows a short page or zoom text in the frame's indicator (the frame's action 14). */
    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
        YozoApplication.getInstance().performActionFromApplication(14, pageNum);
    }

    public String getShowPageNumber() {
        Object number = getEWord() != null ? getActionValue(631) : null;
        return number instanceof Object[] ? String.valueOf(((Object[]) number)[1]) : pageNum;
    }

    public int getPageCount() {
        EWord word = getEWord();
        if (word != null) {
            return word.getPageCount();
        }
        return getSlideCount();
    }

    public int getCurrentPageIndex() {
        if (applicationType == 2) {
            if (pgBrowserView != null && !isEditView()) {
                return pgBrowserView.getCurrentPage();
            }
            PresentationView view = getPresentationView();
            return view == null ? -1 : view.getPresentation().getCurrentSlideIndex();
        } else if (applicationType == 0) {
            SheetView sheet = getActiveTable();
            return sheet == null ? -1 : sheet.getActiveSheetIndex();
        }
        EWord word = getEWord();
        return word == null ? -1 : word.getPageIndex(-1) - 1;
    }

    /** Goes to the 1-based page (a slide for presentations). */
    public void gotoPage(int page) {
        if (applicationType == 2) {
            pgJumpToPage(page - 1);
        } else {
            actionEvent(632, page);
        }
    }

    /** Goes to the 0-based page and returns the page shown. */
    public int goToPage(int page) {
        if (applicationType == 2) {
            pgJumpToPage(page);
        } else {
            actionEvent(632, page + 1);
        }
        return getCurrentPageIndex();
    }

    public int gotoNextPage() {
        return goToPage(getCurrentPageIndex() + 1);
    }

    public int gotoPreviousPage() {
        return goToPage(Math.max(0, getCurrentPageIndex() - 1));
    }

    /** Bounds and index of the page that was laid out last: {left, top, right, bottom, index}. */
    public void changePageInfo(float[] info) {
        lastPageInfo = info;
    }

    public void applyFont(List<String> fontPaths) {
        FontUtil.initFonts(activeBinder);
        if (activeView != null) {
            activeView.postInvalidate();
        }
    }

    public void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isCommonWindowShow() {
        return commentViewShow;
    }

    public String getUserName() {
        if (userName == null) {
            // none saved: the system's user name (SheetOptions.saveUserName2's fallback), "root" on the device, which the
            // frame's initUserName replaces with the app's own user name at a document's opening
            userName = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", System.getProperty("user.name", ""));
        }
        return userName;
    }

    public void saveUserName(String name) {
        userName = name;
        getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("name", name).apply();
    }

    // ---------------------------------------------------------------- sheets

    public void fireEventSheetView(int sheetViewId) {
        SheetView view = getActiveTable();
        if (view != null && mListenerFileOpen != null) {
            mListenerFileOpen.onSSOpenEnd(view);
        }
    }

    public boolean isFormulaBarFocus() {
        return mainControl.formulaBar != null && ((View) mainControl.formulaBar).hasFocus();
    }

    public ViewGroup getFormulaToolbarContainer() {
        return mainControl.formulaBar instanceof View && ((View) mainControl.formulaBar).getParent() instanceof ViewGroup
                ? (ViewGroup) ((View) mainControl.formulaBar).getParent() : null;
    }

    public void changeFormulaToolBarSize(boolean expand) {
        ViewGroup container = getFormulaToolbarContainer();
        if (container != null) {
            container.requestLayout();
        }
    }

    public void hideSheetTabBar() {
        actionEvent(600, null);
    }

    public void showChartDataChoiceView(boolean show) {
        actionEvent(show ? 601 : 603, null);
    }

    public void packSolidObject(boolean pack) {
        if (isfKit != null) {
            isfKit.mergeStrokes(pack);
        }
    }

    // ---------------------------------------------------------------- slides

    public int getSlideCount() {
        PresentationView view = getPresentationView();
        return view == null ? 0 : view.getPresentation().getSlideCount();
    }

    /** Whether the presentation has slides to play. */
    public void hasSlide(boolean hasSlide) {
        this.hasSlide = hasSlide;
    }

    public void pgJumpToPage(int pageIndex) {
        if (pgBrowserView != null && !isEditView()) {
            pgBrowserView.goToPage(pageIndex);
        } else {
            actionEvent(436, pageIndex);
        }
    }

    public void setPgDocumentFocusPageIndex(int pageIndex, boolean redraw) {
        if (pgBrowserView != null) {
            pgBrowserView.setFocusPageIndex(pageIndex, redraw);
        }
    }

    public void setPgDocumentFocusPage(int pageIndex, boolean redraw) {
        if (pgBrowserView != null) {
            pgBrowserView.setFocusNotePage(pageIndex, redraw);
        }
    }

    public void setPgDocumentNoteDlgStarted() {
        commentViewShow = true;
    }

    public void setPgDocumentNoteDlgDismissed() {
        commentViewShow = false;
        if (pgBrowserView != null) {
            pgBrowserView.onNoteDlgDismissed();
        }
    }

    public void showPGPageNote(boolean show) {
        pgPageNoteShow = show;
        if (pgBrowserView != null) {
            pgBrowserView.setShowNote(show);
        }
    }

    public boolean PGPageNoteStatus() {
        return pgPageNoteShow;
    }

    public void clearPgNoteViewFocus(boolean clear) {
        PresentationView view = getPresentationView();
        if (clear && view != null && view.getNormalView() != null) {
            view.getNormalView().clearFocus();
        }
    }

    public void setCommentViewShow(boolean show) {
        commentViewShow = show;
    }

    public boolean isCommentViewShow() {
        return commentViewShow;
    }

    public void setInsertTableEnd(boolean end) {
        insertTableEnd = end;
    }

    public boolean getInsertTableEnd() {
        return insertTableEnd;
    }

    public void setPGIsfList() {
        if (isfKit != null && getPresentationView() != null) {
            isfKit.refreshOverlay();
        }
    }

    /** The comments of a slide, as the slides pane reports them. */
    List getPgcommentWinthIndex(int slideIndex) {
        Object comments = getActionValue(812, slideIndex);
        return comments instanceof List ? (List) comments : null;
    }

    public String getSildeNote(int slideIndex) {
        PresentationView view = getPresentationView();
        return view == null ? null : view.getNoteText(slideIndex);
    }

    public boolean getPalySymbol() {
        return isPlay;
    }

    /**
     * Starts the slide show of the open presentation in its play type; the presentation hands
     * the full-screen show to the frame's play screen.
     */
    public void PGPlay(boolean animated) {
        PresentationView view = getPresentationView();
        if (view != null) {
            isPlay = true;
            view.playSlideShowDefault(view.getPlayType());
        }
    }

    public void startShow(SlideShowView slideShow) {
        isPlay = true;
        if (slideShow.getParent() == null) {
            addView(slideShow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void endShow(Object animController) {
        isPlay = false;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof SlideShowView) {
                removeViewAt(i);
            }
        }
        if (openCallback != null) {
            openCallback.onPGEndPlaying();
        }
    }

    public void endShow() {
        endShow(null);
    }

    public int gotoNextPgPlaySlide() {
        actionEvent(30, null);
        return getCurrentPageIndex();
    }

    public int gotoPreviousPgPlaySlide() {
        actionEvent(31, null);
        return getCurrentPageIndex();
    }

    public void gotoNextAni() {
        actionEvent(30, null);
    }

    public void gotoPreviousAni() {
        actionEvent(31, null);
    }

    /** Asks the frame for the insert-function dialog. */
    public void ShowFunDialog() {
        YozoApplication.getInstance().performActionFromApplication(293, null);
    }

    /** Asks the frame for the insert-picture dialog. */
    public void ShowPictureDialog() {
        YozoApplication.getInstance().performActionFromApplication(241, null);
    }

    /** Asks the frame for the insert-table dialog. */
    public void ShowTableDialog() {
        YozoApplication.getInstance().performActionFromApplication(440, null);
    }

    /** Asks the frame to close the dialog it shows. */
    public void dialogHide() {
        YozoApplication.getInstance().performActionFromApplication(461, null);
    }

    // ---------------------------------------------------------------- long picture and single images

    public void initLongPictureView() {
        longPictureView = new ExportLongPictureView(getContext());
        longPicGridView = new GridView(getContext());
        previewGridView = new GridView(getContext());
        longPicViewShow = true;
        longPicInProgress = true;
    }

    public void removeLongPictureView() {
        if (longPictureView != null && longPictureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) longPictureView.getParent()).removeView(longPictureView);
        }
        longPictureView = null;
        exportSingleImg = false;
    }

    public GridView getLongPicGridView() {
        return longPicGridView;
    }

    public GridView getmPreviewGridView() {
        return previewGridView;
    }

    public void setLongPicViewShow(boolean show) {
        longPicViewShow = show;
    }

    public boolean isLongPicViewShow() {
        return longPicViewShow;
    }

    public void setLongPicIsSave(boolean saved) {
        longPicIsSave = saved;
    }

    public void setShareAndUnSave(boolean share) {
        shareAndUnSave = share;
        if (longPictureView != null) {
            longPictureView.setShareAndUnSave(share);
        }
    }

    /** The long picture is made: its share and save buttons may be used again. */
    public void setLongPicButtonCanClickAble() {
        longPicInProgress = false;
    }

    public void setChangeLongPicItem(boolean change) {
        changeLongPicItem = change;
    }

    public void setSelectLongPicList(List<Integer> list) {
        selectLongPicList = list;
    }

    public List<Integer> getSelectLongPicList() {
        return selectLongPicList;
    }

    public void selectAllLongPic() {
        List<Integer> all = new ArrayList<>();
        int count = applicationType == 2 ? getSlideCount() : getPageCount();
        for (int i = 0; i < count; i++) {
            all.add(i);
        }
        selectLongPicList = all;
    }

    public void setExportSingleImg(boolean single) {
        exportSingleImg = single;
    }

    public boolean isExportSingleImg() {
        return exportSingleImg;
    }

    public void setLongPicFilePath(String path) {
        longPicFilePath = path;
    }

    public String getLongPicFilePath() {
        return longPicFilePath;
    }

    public void deleteUnSaveLongPicture(String path) {
        if (path != null && !longPicIsSave) {
            new File(path).delete();
        }
    }

    /**
     * A new picture file for one page of the single-image export: pictures folder, named by the
     * document, the date and the 1-based page.
     */
    public File getSinleImagesFile(String fileName, String dateString, Integer page) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dateString);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName + "_" + (page + 1) + ".png");
    }
}

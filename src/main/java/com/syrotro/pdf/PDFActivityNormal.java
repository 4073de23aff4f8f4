package com.syrotro.pdf;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.MyAdapter;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdf.thumbnail.PDFThumbnailRecycleViewDialog;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;
import emo.main.OfficeBaseApplication;
import emo.main.OpenFileLoadingDialog;
import emo.pg.animatic.UpnpPresentation;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import com.syrotro.pdf.ReportHelper;
import push.PushLog;
import push.PushSdk;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.callback.ConnectCallback;
import app.ipc.CastDevice;
import com.syrotro.pdf.DocumentHelper2;
import static emo.main.Utils.setNightModeView;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import com.syrotro.dialog.ShareDialog;
import com.syrotro.pdf.datebase.DocumentPositionDBController;
import com.syrotro.pdf.pageturnview.PageView;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdfium.util.Size;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.vivo.pdf.R;
import java.io.File;
import com.syrotro.pdf.ActionReporter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.StatusBarUtil;
import java.util.ArrayList;
import java.util.List;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.animation.AnimationUtils;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.pdf.thumbnail.ImageLoader;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.util.AndroidBug5497Workaround;
import com.syrotro.utils.ClipboardUtil;
import com.syrotro.utils.UiUtil;
import java.util.Arrays;
import emo.main.Utils;
import systembar.SystemBarStyle;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.os.Environment;
import com.github.barteksc.pdfviewer.drawing.Annotation;
import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.PageRegion;
import com.github.barteksc.pdfviewer.drawing.StrokeStore;
import com.syrotro.pdfium.PdfiumWrite;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.SubByteStringUtils;
import com.syrotro.utils.WriteActionLog;
import emo.system.link.ClipboardHelper;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.syrotro.textannot.CustomEditText;
import com.syrotro.util.SoftInputUtils;
import com.syrotro.utils.WidgetUtil;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import com.google.gson.Gson;
import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.upgrade.UpgradeHelper;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.syrotro.pdf.InkPageManager;
import com.syrotro.pdf.pageturnview.ReaderView;
import emo.main.ProgressDialogUtil;
import android.animation.ObjectAnimator;
import androidx.annotation.NonNull;
import com.syrotro.dialog.OpenInOtherAppDialog;
import com.syrotro.textannot.helper.TextAnnotUIHelper;
import com.syrotro.utils.IntentUtils;
import com.syrotro.vivo.office.vivo_sdk.NexScreenUtils;
import com.syrotro.vivo.office.vivo_sdk.VivoButtonAnimationUtil;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import emo.main.AndroidScreenUtil;
import app.util.DialogFactory;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.ui.widget.CommonHintDialg;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.vivo.office.vivo_sdk.NightModeUtil;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.DisplayCutout;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.syrotro.pdf.pageturnview.YozoPageAdapter;
import com.syrotro.pdf.scrollview.ZoomModel;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfium.PdfContants;
import com.syrotro.utils.DpPxUtils;
import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Message;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.SelectedArea;
import com.syrotro.pdfium.util.SizeF;
import android.widget.ListView;
import androidx.annotation.Nullable;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.pdf.moredlg.CommonListDialog;
import com.syrotro.pdf.moredlg.ListAdapter;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.VersionUtils;
import com.syrotro.vivo.office.vivo_sdk.CraskSDKUtil;
import emo.main.SystemConfig;
import com.syrotro.vivo.office.vivo_sdk.ImgUtils;
import android.os.SystemClock;
import android.view.Menu;
import androidx.core.app.ActivityCompat;
import com.syrotro.IReport;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewStub;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import com.syrotro.PrintHelper;
import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.textannot.helper.PdfiumTextAnnotHelper;
import java.util.Objects;
import androidx.appcompat.widget.AppCompatImageButton;
import com.syrotro.ui.widget.DirectionImageView;
import emo.commonkit.Units;
import emo.main.MainTool;
import com.syrotro.HomeActivity;
import com.syrotro.pdfium.PdfImagePageObject;
import com.syrotro.pdfium.PdfPageObject;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    //是否在推送播放页状态
    private boolean isPdfPlaying = false;
    /**
     * Device type values; they must stay distinct from each other.
     */
    public static final int LELINK_DEVICE = 1;
    public static final int MIRACAST_DEVICE = 2;

    private CastDevice mDeviceInfo;
    //是否投屏成功
    private boolean mIsCastSuccess;
    //是否绑定成功
    private boolean mIsBindSuccess;
    private Display mDisplay;


    //文件路径
    private String mFilePath;
    public String mFileName;
    private static final String TAG = "PdfMainActivity";
    /**
     * Alpha for enabled controls is 1, fully opaque; disabled controls use 0.3.
     */
    private static final float ALPHA_ENABLED = 1f;
    private static final float ALPHA_DISABLED = 0.3f;
    private static final int HIDE_SCROLL_BAR_DELAY = 1000;
    private static final int THUMB_ARRAY_SIZE = 10;
    private static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = 20006;
    private static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = 20007;
    public static final int MESSAGE_CLEAR_SCROLL_INFO = 20008;
    /**
     * The message codes (0x2713 = 10003, 0x2714 = 10004, 0x2715 = 10005, 20006 to 20008, 0x7530 =
     * 30000) must stay distinct, because one handler tells messages apart by these values.
     */
    private static final int MESSAGE_PREPARE_PREVIEW_IMAGE = 0x2713;
    private static final int MESSAGE_PREPARE_PREVIEW_IMAGE_OK = 0x2714;
    private static final int MESSAGE_HIDE_FAST_SCROLL_BAR = 0x2715;
    /**
     * 切换播放下滚和翻页模式的消息
     */
    private static final int MESSAGE_SWITCH_PLAYING_VIEW = 0x7530;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_MANAGE_EXTERNAL_STORAGE = 10002;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one.
     */
    public static boolean IS_SCROLL_VIEW = true;

    /**
     * Held weakly so the static field does not keep a finished activity alive. create sets it and
     * doFinish clears it.
     */
    private static WeakReference<PDFActivityNormal> instanceReference = null;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"}; // 是否使用滚动视图

    private static final int[] insertSignButtonIds = {R.id.yozopdf_ly_isf_sign, R.id.yozopdf_ly_annot};

    /**
     * MODE_* are mutable statics; every comparison uses their current value.
     */
    public static int MODE_PARENT = 0;

    public static int MODE_DRAWING = 1;

    public static int MODE_ERASER = 2;
    private int[] SIGN_COLORS;
    private static final int INVALIDATE_PRESENTION_DELAY = 0;
    private static final int INVALIDATE_PRESENTION_INTERVAL = 50; // 缩略图适配器
    private ReportHelper mReportHelper = null;
    private int mReportFileType = 0;

    private boolean isCancelTimerTask = false;

    private final PDFActivityNormal.PDFHandler mHandler = new PDFActivityNormal.PDFHandler();
    //是否显示标题/ToolBar
    private boolean mIsShowTitleBar = true;
    //标题栏
    private LinearLayout mTitleBar;
    private View mTitleBarView;
    private boolean mTitleBarFixed = false;
    private TextView mFilenameView;
    //底部工具条
    protected BottomToolbar bottomToolbar;
    private BottomToolbar isfBottomToolbar;

    //文档显示窗口
    private PdfDocumentView documentView;
    private LinearLayout documentLayout;
    private PdfDocument pdfDocument;
    //标题栏动画
    private Animation mAniViewTopIn = null;
    private Animation mAniViewTopOut = null;
    private Animation mAniViewBottomIn = null;
    private Animation mAniViewBottomOut = null;
    private Animation showAnimation;
    private Animation hideAnimation;
    private LinearLayout mThumbnailVertical;
    private PDFThumbnailRecycleViewDialog thumbnailDialog;
    private GridView mGirdView;

    //搜索内容按钮
    private TextView mBtnSearchControl;
    private EditText mEditSearch;
    private TextView mSearchProgress;
    //搜索控制
    private PdfSearchControl pdfSearchControl;
    //保存按钮
    private ImageView mSaveImage;
    private ImageView mUndoImage;
    private ImageView mRedoImage;

    private String mSavePath;
    //文档页数
    private int mDocumentAllPages = 0;

    private LinearLayout mControlBar;
    private PdfiumCore pdfiumCore;
    private ValueAnimator titleScrollAnimator;

    //屏幕方向
    private boolean mIsLandscape = false;
    //更多
    private MoreDialog mMoreDlg = null;
    private MyAdapter mAdapter = null;
    private boolean mIsOpen = false;
    private boolean mIsOnCreate = false;
    private boolean mIsOnRestart = false;
    private boolean mCreated = false;


    private GetProviderFileTask mGetFileTask = null;
    protected int mActivityCode;
    private SearchAllTask mTaskSearchAll;
    String contentFilePath;
    private ContentObserver contentObserver;
    private DisplayManager mDisplayManager;
    OpenFileLoadingDialog loadingDialog;
    private boolean isShowInit = false;
    private boolean isHasShow = false;
    private TextView mZoomToast;
    private TextView mScrollToast;
    private Timer mScrollToastTimer;
    private Timer mTimer;
    private MyTimerTask mTimerTask;

    private int startFrom = 0;
    private boolean isTextAnnotDirty = false;
    /**
     * Starts at -1, which is not a valid cursor position.
     */
    private int lastInsertCursorPos = -1;


    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the last click time is shared across instances, not kept per activity.
     */
    private static long lastClickTime;
    private PdfPlayIsfMenu pdfPlayIsfMenu;
    private IsfTrackView isfTrackView;
    private int mMarkPenCustomColor;
    private int mPenCustomColor;

    /**
     * 1.批注触发的保存
     */
    private boolean isTextAnnotNeedSave = false;
    private RelativeLayout isfControlBar;
    private RectF lastAnnotViewRect;
    private Runnable onKeyboardVisibleCallback;
    private DragZoomEditText mDragZoomEditText;
    private ActionDialog mPopoverMenu;
    private ActionDialog mPopoverColor;
    private View insertSignLayout;
    private Dialog insertSignPopup;
    private FastScrollBar fastScrollBar;
    private FastScrollPreview fastScrollPreview;
    private boolean isRTL;
    private RectF scrollThumbBounds = new RectF();
    private int fastScrollThumbSize;

    /**
     * Holds two values, one width and one height.
     */
    private int[] previewSize = new int[2];

    private int pageCount = 1;
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();
    /**
     * These start at -1, which no real start time or offset takes.
     */
    private long scrollStartTime = -1L;
    private int scrollStartOffset = -1;
    private RecyclerView pdfPlayOutlineLayout;
    private PdfSelectDialog mPdfSelectDlg = null;
    private AlertDialog dlgOpenFailed;

    private PdfPageSlidingToast slidingToast = null;
    private boolean isFirstShowSlidingToast = false;
    private HandlerThread handlerThread;
    private Runnable runnableTimeToHideToolbarOfPlaymode;
    private Handler threadHandler;
    protected boolean hasBackToBackground;
    private boolean mUICreated = false;
    private boolean mFinished = false;
    private boolean mOpened = false;
    private boolean mSaveEnable = false;
    public boolean isEditState = false;
    private String mTime = "";
    private SimpleDateFormat simpleDateFormat;

    private ActionDialog actionOneDialog = null;
    private ActionDialog actionTwoDialog = null;
    private View pdfOutlineDevider;
    private boolean currentNightMode = false;
    public AlertDialog alertDialog;
    private AppCompatImageView screenIv;
    private Drawable notReadyBG;

    private AlertDialog nightModeChangedDialog;

    //设置笔样的颜色下标值
    private int mPenColorIndex = 4;
    private int mMarkPenColorIndex = 3;
    private float[] PEN_SIZE_MAP = {
            2.25f,
            3.0f,
            4.5f,
            9.0f,
            13.5f,
            18.0f};
    private float[] MARK_PEN_SIZE_MAP = {9f, 13.5f, 18f, 22.5f, 27f, 31.5f};
    /**
     * The default widths are PEN_SIZE_MAP[1] = 3f for the pen and MARK_PEN_SIZE_MAP[2] = 18f for
     * the marker. If a map gets shorter, these defaults must still point at valid entries.
     */
    private float mSignLineWidth = PEN_SIZE_MAP[1];
    private float mSignLineWidthMark = MARK_PEN_SIZE_MAP[2];

    private Intent newIntent = null;
    private MDIAppFrameHelper mMDIHelper = null;
    private boolean isRunningBackground = false;
    protected boolean backPressed = false;
    int statusBarHeightUse;
    private float lastZoom;
    /**
     * 连接回调接口
     */
    private ConnectCallback mConnectCallback = new ConnectCallback() {

        @Override
        public void onConnect(CastDevice deviceInfo) {
            mDeviceInfo = deviceInfo;
            Log.i(TAG, "mConnectCallback.onConnect");
            PushLog.log(TAG, "mConnectCallback().onConnect()");
            DocumentHelper2.log(TAG + " mConnectCallback().onConnect()");
        }

        @Override
        public void onDisconnect(CastDevice deviceInfo) {
            mDeviceInfo = null;
            hidePresentation(mDisplay);
            Log.i(TAG, "mConnectCallback.onDisconnect");
            if (screenIv != null) screenIv.setSelected(false);
            PushLog.log(TAG, "mConnectCallback().onDisconnect()");
            DocumentHelper2.log(TAG + " mConnectCallback().onDisconnect()");
        }

        @Override
        public void onConnectCancel() {
            PushLog.log(TAG, "mConnectCallback().onConnectCancel()");
            DocumentHelper2.log(TAG + " mConnectCallback().onConnectCancel()");

        }

    };

    /**
     * 投放回调接口
     */
    private StatusCallback mCastCallback = new StatusCallback() {

        @Override
        public void onDisconnect() {
            mIsCastSuccess = false;
            Log.i(TAG, "mCastCallback.onDisconnect");
            //投屏断开时取消显示演示视图
            hidePresentation(mDisplay);
            if (screenIv != null) screenIv.setSelected(false);
            PushLog.log(TAG, "mCastCallback().onDisconnect()");
            DocumentHelper2.log(TAG + " mCastCallback().onDisconnect()");
        }

        @Override
        public void onFail() {
            mIsCastSuccess = false;
            Log.i(TAG, "mCastCallback.onFail");
            if (screenIv != null) screenIv.setSelected(false);
            PushLog.log(TAG, "mCastCallback().onFail()");
            DocumentHelper2.log(TAG + " mCastCallback().onFail()");
        }

        @Override
        public void onSuccess() {
            //当进入播放状态的时候，投屏时执行播放动作
            runOnUiThread(() -> {
                if (isPdfPlaying) {
                    castingPPT();
                }
            });

            mIsCastSuccess = true;
            Log.i(TAG, "mCastCallback.onSuccess");
            if (screenIv != null) screenIv.setSelected(true);
            PushLog.log(TAG, "mCastCallback().onSuccess()");
            DocumentHelper2.log(TAG + " mCastCallback().onSuccess()");
        }

    };

    private ResultCallback mBindCallback = new ResultCallback() {

        @Override
        public void onFail() {
            mIsBindSuccess = false;
            Log.i(TAG, "mBindCallback.onFail");
            PushLog.log(TAG, "mBindCallback().onFail()");
            DocumentHelper2.log(TAG + " mBindCallback().onFail()");
            if (screenIv != null) screenIv.setSelected(false);
            // A failed bind re-registers this same callback and binds again, so each failure
            // starts a new attempt for as long as binding keeps failing.
            PushSdk.getInstance().setBindCallback(mBindCallback);
            PushLog.log(TAG, "mBindCallback.onFail().setBindCallback(mBindCallback)");
            DocumentHelper2.log(TAG + " mBindCallback.onFail().setBindCallback(mBindCallback)");
            PushSdk.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
            PushLog.log(TAG, "mBindCallback.onFail().bindSdk()");
            DocumentHelper2.log(TAG + " mBindCallback.onFail().bindSdk()");
        }

        @Override
        public void onSuccess() {
            PushLog.log(TAG, "mBindCallback().onSuccess()");
            DocumentHelper2.log(TAG + " mBindCallback().onSuccess()");
            mIsBindSuccess = true;
            String filePath = getPushPath();
            Log.i(TAG, "filePath:" + filePath);
            // The document is pushed and the connect and cast callbacks are registered only when a
            // push path exists; with an empty or null path the bind counts as successful but no
            // casting callbacks are installed.
            if (!TextUtils.isEmpty(filePath)) {

                PushSdk.getInstance().pushDocument(filePath);
                Log.i(TAG, "pushDocument, ok");
                PushLog.log(TAG, "mBindCallback().onSuccess().pushDocument()");
                DocumentHelper2.log(TAG + " mBindCallback().onSuccess().pushDocument()");

                PushSdk.getInstance().setConnectCallback(mConnectCallback);
                Log.i(TAG, "setConnectCallback, ok");
                PushLog.log(TAG, "mBindCallback().onSuccess() setConnectCallback, ok");
                DocumentHelper2.log(TAG + " mBindCallback().onSuccess() setConnectCallback, ok");

                PushSdk.getInstance().setCastCallback(mCastCallback);
                Log.i(TAG, "setCastCallback, ok");
                PushLog.log(TAG, "mBindCallback().onSuccess() setCastCallback, ok");
                DocumentHelper2.log(TAG + " mBindCallback().onSuccess() setCastCallback, ok");
            }
        }

    };


    private final DialogInterface.OnDismissListener mPresentationDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PushLog.log(TAG, "on presentation dismiss");
                    int displayId = ((UpnpPresentation) dialog).getDisplay().getDisplayId();
                    // Removing the entry by display id keeps mActivePresentations holding only
                    // dialogs that are still shown.
                    mActivePresentations.delete(displayId);
                }
            };

    /**
     * Presentations are keyed by display id, so each display holds at most one. This field is
     * declared after the dismiss listener, which is fine because the listener reads it only when a
     * dialog is dismissed.
     */
    private final SparseArray<UpnpPresentation> mActivePresentations =
            new SparseArray<UpnpPresentation>();
    private long startOpenTime = 0;
    private int verticalOverScroll = -1;
    private Bundle mSavedInstanceState = null;


    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // 需要做的事:发送消息
            mHandler.post(() -> {
                if (isRunningBackground) {
                    return;
                }
                if (getCurrentDisplay() == null) {
                    return;
                }
                showPresation();


            });
        }
    }

    private Runnable mConfigChangeRunnable = new Runnable() {
        @Override
        public void run() {
            documentLayout.removeAllViews();
            if (mOpened) {
                createUI();
                // The orientation follow-up and the track view call need the views that createUI
                // has just created.
                doAfterOrientationChanged();
                isfTrackView.clearStrokes();
                // An open sliding toast is dismissed because it belongs to the views that were
                // just removed.
                if (slidingToast != null && slidingToast.isShowing()) {
                    slidingToast.dismiss();
                }
            }


        }
    };

    static {
        // 文本批注默认字号及字号范围放大两倍
        TextAnnotConstants.DEFAULT_TEXT_SIZE *= 2.0F;
        for (int i = 0; i < TextAnnotConstants.FONT_RANGE.length; i++) {
            TextAnnotConstants.FONT_RANGE[i] *= 2.0F;
        }
    }

    private final BottomToolbar.Callback bottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int itemId) {

            // Form field edits are restored before any toolbar action runs.
            if (null != documentView) {
                documentView.restoreFormField();
            }

            if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_play) {
                ActionReporter.reportAction(ActionReporter.ActionType.PDFPLAY.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                //播放
                if (null != mReportHelper)
                    mReportHelper.reportPlay(Integer.toString(mReportFileType));
                isPdfPlaying = false;
                // Play needs page 0's size, so it does nothing until the document is open.
                if (pdfiumCore == null || pdfDocument == null) {
                    return true;
                }
                // Only page 0's size decides the cast size and the local play orientation for the
                // whole document.
                Size size = pdfiumCore.getPageSize(pdfDocument, 0);
                if (mIsCastSuccess && mIsBindSuccess) {
                    //投射
                    int w;
                    int h;
                    // The page's short side is fitted to documentLayout's width in portrait and to
                    // its height otherwise, and the long side is scaled by the page's aspect ratio
                    // using integer division. For example, a 600x800 page with a width of 1080
                    // gives w=1080 and h=800*1080/600=1440. A page width or height of 0 would
                    // throw ArithmeticException.
                    if (size.getWidth() <= size.getHeight()) {
                        w = isPortrait() ? documentLayout.getWidth() : documentLayout.getHeight();
                        h = size.getHeight() * w / size.getWidth();
                    } else {
                        h = isPortrait() ? documentLayout.getWidth() : documentLayout.getHeight();
                        w = size.getWidth() * h / size.getHeight();
                    }
                    PlayPdfTask task = new PlayPdfTask(size, new Size(w, h));
                    task.execute();
                } else {
                    //本地全屏播放
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Wider-than-tall pages play in landscape; square and tall pages play in
                    // portrait.
                    setRequestedOrientation(size.getWidth() > size.getHeight() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchPdfView();
                }
            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_search) {
                ActionReporter.reportAction(ActionReporter.ActionType.SEARCH.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                //搜索
                hideControlBar(false);

                // Marks the title bar as fixed while the search bar replaces the normal one.
                mTitleBarFixed = true;

                mTitleBar.findViewById(R.id.yozopdf_title_bar_view_normal)
                        .setVisibility(View.GONE);
                mTitleBar.findViewById(R.id.yozopdf_title_bar_view_search)
                        .setVisibility(View.VISIBLE);
                setNightModeView(getActivity(),
                        mTitleBar.findViewById(R.id.yozopdf_title_bar_rl_search),
                        0);

                setViewEnable(mBtnSearchControl, false);
                showInput(mEditSearch);

                // Leaving a selection active would mix with search highlighting, so it is cleared
                // on entering search.
                if (null != documentView) {
                    documentView.setSearchState(true);
                    documentView.clearSelection();
                }

            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_share) {
                //分享
                File file;
                // new File(null) throws NullPointerException, so a missing path makes share return
                // without showing anything.
                try {
                    file = new File(mFilePath);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return true;
                }
                if (!file.exists()) {
                    return true;
                }
                String bookPath = mFilePath;
                ShareDialog.Callback shareDialogCallback = new ShareDialog.Callback() {
                    @Override
                    public void onShareDialogCall(int type, Object data) {
                        morDialogProcess(2);
                    }
                };
                ShareDialog shareDialog = new ShareDialog(PDFActivityNormal.this, bookPath, 4, shareDialogCallback);
                shareDialog.show();
                ActionReporter.reportShare("pdf");
            }
            return true;
        }

        @Override
        public void changeTextSize(TextView tv, float zoom) {
        }

        @Override
        public boolean onItemCheckedChanged(AbstractToolbar abstractToolbar, int itemId, boolean isChecked, boolean b1) {
            if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation) {
                // Unchecked means portrait and checked means landscape.
                setScreenOrientation(!isChecked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (itemId == com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation) {
                if (isChecked) {
                    ActionReporter.reportAction(ActionReporter.ActionType.CLOSECONFIGURATIONCHANGED.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                }
                // Checked locks the current orientation and unchecked lets the user rotate; only
                // locking is reported.
                setScreenOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            return true;
        }
    };

    private final BottomToolbar.Callback isfBottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public void changeTextSize(TextView view, float size) {

        }

        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int itemId) {

            return true;
        }

        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked, boolean doCheck) {
            onIsfBottomToolbarItemCheckedChanged(toolbar, itemId, isChecked, doCheck);
            return true;
        }
    };

    /**
     * State 1 is compared against MODE_DRAWING, which is a non-final static and keeps value 1 only
     * while nobody reassigns it.
     */
    private void setColor(int type, int color, float alpha) {
        setStateType(1);
        // Assigned after setStateType, so the field ends at 1 whatever setStateType leaves behind.
        stateType = 1;
        isfTrackView.setPen(type, color, alpha);
    }

    private PasswordDialog dlgPassword = null;
    private int pageToGoTo = 0;
    private float distanceX = 0.0F;
    private float distanceY = 0.0F;
    private int pageFocus = -1;
    private boolean searchState = false;
    private boolean searchPaintState = false;
    int type = -1;
    private boolean mDocumentPositionInfoLoaded = false;
    private DocumentPositionDBController mDBController = null;
    private RelativeLayout pdfPlayView = null;
    private RelativeLayout pdfPlayTitleView = null;
    private YozoReaderView showingView = null;
    private boolean isShowPlayTitle = false;
    private boolean isShowThumbnial = false;
    private boolean beforePlay_IsLockOrientation = false;
    /**
     * 1 matches ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
     */
    private int beforePlay_ScreenOrientation = 1;
    private boolean beforePlay_IsSoftLockOrientation = false;
    private int safeInsetTop = 0;
    private SearchingDialog searchingDialog = null;
    public int stateType = PDFActivityNormal.MODE_PARENT;
    /**
     * This is updated only through setScreenOrientation.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private Boolean isPortraitBefore = null;
    /**
     * Read after the static block has run, so it starts at the doubled default text size.
     */
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
    protected int selectedAnnotIndex = -1;
    protected int pageIndexOfselectedAnnotIndex = -1;

    /**
     * Synchronized on the activity; showPresation(Bitmap) is not. Only the first call for a
     * display id creates a UpnpPresentation, and later calls reuse it. Returns early when not
     * playing, with no display, or with no displayed page bitmap.
     */
    private synchronized void showPresation() {
        if (!isPdfPlaying) {
            return;
        }
        Bitmap bitmap;
        if (mDisplay == null) {
            mDisplay = getCurrentDisplay();
        }
        PushLog.log("PdfMainActivity", "showPresation(): " + mDisplay);
        DocumentHelper2.log("PdfMainActivity showPresation(): " + mDisplay);
        if (mDisplay == null) {
            return;
        }
        if (showingView == null) {
            return;
        }
        // The displayed view must be a PageView, or this cast throws ClassCastException.
        PageView currentPageView = (PageView) showingView.getDisplayedView();
        if (null == currentPageView) {
            return;
        }
        bitmap = currentPageView.getPDFPageBitmap();
        if (bitmap != null) {
            if (screenIv != null && !screenIv.isSelected()) {
                screenIv.setSelected(true);
            }
            int displayId = mDisplay.getDisplayId();
            UpnpPresentation presentation = mActivePresentations.get(displayId);

            if (presentation == null) {
                boolean isSysSupportCast = PushSdk.getInstance().isSysSupportCast();
                boolean isBackgroundCasting = PushSdk.getInstance().isBackgroundCasting();

                PushLog.log("PdfMainActivity", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
                DocumentHelper2.log("PdfMainActivity showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
                if (!isSysSupportCast) {
                    // One isHasShow flag guards both tips and both showPresation variants, so once
                    // either tip appears, neither shows again until the flag is cleared.
                    if (!isHasShow) {
                        Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_not_support_tips), Toast.LENGTH_SHORT).show();
                        isHasShow = true;
                    }
                    return;
                }

                if (isBackgroundCasting) {
                    if (!isHasShow) {
                        Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                        isHasShow = true;
                    }
                    return;
                }

                // Outside MODE_PARENT (drawing or erasing), the cast shows the ink layer's bitmap
                // instead of the plain page bitmap.
                if (isPdfPlaying && stateType != MODE_PARENT) {
                    bitmap = isfTrackView.getCastBitmap();
                }
                // Created with the bitmap chosen above; recordCastBitmap then stores the same
                // bitmap that went to the display.
                presentation = new UpnpPresentation(this, mDisplay, bitmap);
                presentation.show();
                recordCastBitmap(bitmap);
                PushLog.log("PdfMainActivity", " showPresation: presentation.show()");
                DocumentHelper2.log("PdfMainActivity showPresation: presentation.show()");
                presentation.setOnDismissListener(mPresentationDismissListener);
                presentation.setListener(new UpnpPresentation.DisplayListener() {
                    @Override
                    public void onDisplayChanged() {
                        // A Handler created here binds to the looper of whichever thread delivers
                        // onDisplayChanged. A TimerTask can be scheduled only once, so a fresh
                        // MyTimerTask replaces the old one and repeats every 50 ms starting at
                        // once.
                        new Handler().post(() -> {
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                                mTimerTask = null;
                            }
                            mTimerTask = new MyTimerTask();
                            mTimer.schedule(mTimerTask, 0, 50);
                            isCancelTimerTask = false;
                        });
                    }

                    @Override
                    public void onDisplayRemoved() {
                    }
                });
                // Keyed by display id, so each display holds at most one presentation.
                mActivePresentations.put(displayId, presentation);
            } else {
                // Same bitmap choice as on creation, so updates stay in step with the ink layer
                // while drawing.
                if (isPdfPlaying && stateType != MODE_PARENT) {
                    bitmap = isfTrackView.getCastBitmap();
                }
                presentation.updateBitmap(bitmap);
                PushLog.log("PdfMainActivity", " showPresation: updateBitmap");
                DocumentHelper2.log("PdfMainActivity showPresation: updateBitmap");
                presentation.refreshView();
                recordCastBitmap(bitmap);
                // Periodic refresh starts from the update branch only while no task exists and
                // Miracast is active.
                if (mTimerTask == null && isMiracastCasting()) {
                    mTimerTask = new MyTimerTask();
                    mTimer.schedule(mTimerTask, 0, 50);
                }
            }
        }
    }


    /**
     * Thumbnail tap in play mode: switches the page only if it differs, then moves the thumbnail
     * highlight.
     */
    @Override
    public void onItemClick(int position) {
        if (null != showingView) {
            if (showingView.getDisplayedViewIndex() != position) {
                showingView.setDisplayedViewIndex(position);
            }
        }
        if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
            ((PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter()).setCurrentSelect(position);
        }
    }

    @Override
    public void onReportOpen() {
        if (null != mReportHelper)
            mReportHelper.reportOpen(Integer.toString(mReportFileType));
    }

    @Override
    public void onReportSend() {
        if (null != mReportHelper)
            mReportHelper.reportSend(Integer.toString(mReportFileType));
    }

    /**
     * Only scroll-view mode navigates. In landscape with the title bar showing, the bar is hidden
     * and the top margin zeroed so the document uses the freed space.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyDataSetChanged();
        if (IS_SCROLL_VIEW) {
            // Skips goToPage when the tapped thumbnail is already the current page.
            if (position != getCurrentPageIndex()) {
                documentView.goToPage(position, 0, 0);
            }
            if (mIsLandscape && mIsShowTitleBar) {
                hideTitleBar(true);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) documentLayout
                        .getLayoutParams();
                marginLayoutParams.topMargin = 0;
                documentLayout.setLayoutParams(marginLayoutParams);
            }
            setThumbnailVisibleOrNot();
        }
    }

    @Override
    public void onReportOpen(final String msg) {
        if (null != mReportHelper)
            mReportHelper.reportOpenWithMessage(Integer.toString(mReportFileType),
                    msg);
    }

    @Override
    public void onReportSend(final String msg) {
        if (null != mReportHelper)
            mReportHelper.reportSendWithMessage(Integer.toString(mReportFileType),
                    msg);
    }

    private float caculateOffsetToCurrentPageCenter(int page, RectF rectF) {
        float pageScrollX = documentView.getScrollX();
        float pageScrollY = documentView.getScrollY();
        // Copied so that the caller's rect is not shifted. The offset turns view coordinates into
        // scrolled content coordinates before the center offset is computed.
        RectF rectFF = new RectF(rectF);
        rectFF.offset(pageScrollX, pageScrollY);

        return documentView.caculateOffsetToTargetPageCenter(page, rectFF);
    }

    /**
     * Uses the document view's current page as the target page.
     */
    private float caculateOffsetToCurrentPageCenter(RectF rectF) {

        return this.caculateOffsetToCurrentPageCenter(documentView.getCurrentPage(), rectF);
    }

    private void setColor(int num) {
        setStateType(MODE_DRAWING);
        stateType = MODE_DRAWING;
        isfTrackView.setColor(num);
    }

    /**
     * This variant requires both cast and bind success and a non-null bitmap. It sets isShowInit
     * when it creates a presentation, and its update branch never starts the refresh timer.
     */
    private void showPresation(Bitmap bitmap) {
        if (mDisplay == null) {
            mDisplay = getCurrentDisplay();
        }
        PushLog.log("PdfMainActivity", "showPresation(): " + mDisplay);
        if (!mIsCastSuccess || !mIsBindSuccess) {
            return;
        }
        if (mDisplay == null) {
            return;
        }
        //更新显示bitmap
        if (bitmap == null) {
            return;
        }
        int displayId = mDisplay.getDisplayId();
        UpnpPresentation presentation = mActivePresentations.get(displayId);

        if (presentation == null) {
            boolean isSysSupportCast = PushSdk.getInstance().isSysSupportCast();
            boolean isBackgroundCasting = PushSdk.getInstance().isBackgroundCasting();

            PushLog.log("PdfMainActivity", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
            DocumentHelper2.log("PdfMainActivity showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
            if (!isSysSupportCast) {
                if (!isHasShow) {
                    Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_not_support_tips), Toast.LENGTH_SHORT).show();
                    isHasShow = true;
                }
                return;
            }

            if (isBackgroundCasting) {
                if (!isHasShow) {
                    Toast.makeText(this, this.getResources().getString(com.syrotro.office.base.R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                    isHasShow = true;
                }
                return;
            }

            presentation = new UpnpPresentation(this, mDisplay, bitmap);
            presentation.show();
            recordCastBitmap(bitmap);
            presentation.setOnDismissListener(mPresentationDismissListener);
            presentation.setListener(new UpnpPresentation.DisplayListener() {
                @Override
                public void onDisplayChanged() {
                    new Handler().post(() -> {
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                            mTimerTask = null;
                        }
                        mTimerTask = new MyTimerTask();
                        mTimer.schedule(mTimerTask, 0, 50);
                        isCancelTimerTask = false;
                    });
                }

                @Override
                public void onDisplayRemoved() {
                }
            });
            mActivePresentations.put(displayId, presentation);
            // Set only when a presentation is first created here.
            isShowInit = true;
        } else {
            if (isPdfPlaying && stateType != MODE_PARENT) {
                bitmap = isfTrackView.getCastBitmap();
            }

            presentation.updateBitmap(bitmap);
            presentation.refreshView();
            recordCastBitmap(bitmap);
        }
    }

    /*=========================================投屏==========================================*/

    private void castingPPT() {
        showPresation();
    }


    // penType: 5 为标记笔，4 为画笔
    private void changSignPenType(int penType) {

        // Pen type 5 is the marker and 4 the pen. Any other type gets -1 for both the index and
        // the custom color, so it falls through to the default-color path below.
        int colorIndex = penType == 5 ? mMarkPenColorIndex
                : penType == 4 ? mPenColorIndex : -1;
        int customColor = penType == 5 ? mMarkPenCustomColor
                : penType == 4 ? mPenCustomColor : -1;

        int color = -1;
        float width = 0f;

        if (colorIndex == 1) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 2) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 3) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 4) {
            color = getResources().getColor(com.syrotro.office.base.R.color.black);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 5) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else {
            // Indices 1 to 5 map to fixed palette colors. Any other index uses the custom color if
            // one has been set (-1 means none). Otherwise it falls back to palette color 1 and
            // stores index 1, so the next call takes the fixed branch.
            if (customColor != -1) {
                color = customColor;
                Boolean pageCenterWidget = (penType == 5);
                setColor(penType, color, pageCenterWidget ? mSignLineWidthMark : mSignLineWidth);
            } else {
                color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1);
                Boolean pageCenterWidget = (penType == 5);
                setColor(penType, color, pageCenterWidget ? mSignLineWidthMark : mSignLineWidth);
                if (penType == 5) {
                    mMarkPenColorIndex = 1;
                } else if (penType == 4)
                    mPenColorIndex = 1;
            }
            // This path has already applied the color, so it returns before the shared setColor
            // call.
            return;
        }

        setColor(penType, color, width);
    }

    private void changeTitleStyle(boolean isRead) {

        Resources resources = getResources();
        ViewGroup vg = findViewById(R.id.yozopdf_title_bar_return);
        ImageView ivBack = (ImageView) vg.getChildAt(0);
        ImageView undoImage = findViewById(R.id.undo_image);
        ImageView redoImage = findViewById(R.id.redo_image);
        ImageView saveImage = findViewById(R.id.save_image);
        TextView titleText = findViewById(R.id.yozopdf_title_bar_text);
        if (isRead) {
            // SRC_ATOP tints only the opaque pixels of each icon, keeping its shape. Read mode
            // uses white icons on the themed bar, edit mode dark gray.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            mTitleBar.setBackgroundResource(com.syrotro.appres.R.color.yozo_ui_pdf_style_color_status_theme);
            ivBack.setColorFilter(colorFilter);
            undoImage.setColorFilter(colorFilter);
            redoImage.setColorFilter(colorFilter);
            saveImage.setColorFilter(colorFilter);
            titleText.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_read_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(getWindow(), false);
        } else {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#FF333333"), PorterDuff.Mode.SRC_ATOP);
            mTitleBar.setBackgroundResource(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
            ivBack.setColorFilter(colorFilter);
            undoImage.setColorFilter(colorFilter);
            redoImage.setColorFilter(colorFilter);
            saveImage.setColorFilter(colorFilter);
            titleText.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(getWindow(), true);
        }


    }

    private void LoadThumbnail() {


        if (pdfiumCore == null || pdfDocument == null) {
            return;
        }

        // The list holds only page indices as strings, "0" to "pageCount-1".
        List<String> list = new ArrayList<>();
        // This local count shadows the field pageCount, and the field is left as it was.
        int pageCount = pdfiumCore.getPageCount(pdfDocument);
        for (int i = 0; i < pageCount; i++) {
            list.add(String.valueOf(i));
        }
        mAdapter = new MyAdapter(getActivity(), list, R.layout.yozopdf_thumbnail_pdf_grid_item);
        mGirdView.setAdapter(mAdapter);
        // The 100 ms delay gives the grid time to take the new adapter before it is scrolled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollGridview();
            }
        }, 100);
    }

    private void ToastScrollToTopOrBottom(boolean isTop) {
        mScrollToast.setText(getText(isTop ? R.string.yozopdf_top_page : R.string.yozopdf_last_page));
        mScrollToast.setVisibility(View.VISIBLE);
        if (mScrollToastTimer != null) {
            mScrollToastTimer.cancel();
        }
        // 1.5 秒后隐藏提示
        mScrollToastTimer = new Timer();
        mScrollToastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view change goes back through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollToast.setVisibility(View.GONE);
                    }
                });
            }
        }, 1500);
    }

    private boolean checkScreenOrientation(int orientation) {
        // currentScreenOrientation starts at -1, so this is false for every real orientation until
        // a value is stored.
        return currentScreenOrientation == orientation;
    }

    private void cleanFastThumbCache() {
        for (int i = 0; i < thumbBitmapArray.size(); i++) {
            final Bitmap bitmap = thumbBitmapArray.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbBitmapArray.clear();
    }


    private void changeConfiguration() {
        if (!mIsLandscape) {

            ActivityStatusBarUtil.updateStatusBarStyle(this, isInEditMode());
            forceShowOrHideStatusBar(true);

            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this, getWindow());
            // Keep the largest bar height seen, so the amount added in portrait is the same amount
            // later removed in landscape.
            statusBarHeightUse = statusBarHeightUse != -1 ? Math.max(statusBarHeight, statusBarHeightUse) : statusBarHeight;

            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBarView.getLayoutParams();
            // The height doubles as a "status bar already added" flag. Without this early return,
            // every repeat call would add the status bar height to the padding and margin again.
            // Example: 60dp at density 3 is 180px; with a 72px bar the target is 252px.
            if (titleLayoutParams.height == DensityUtil.dp2px(60f) + statusBarHeightUse) {
                return;
            }
            titleLayoutParams.height = DensityUtil.dp2px(60f) + statusBarHeightUse;
            mTitleBarView.setPadding(mTitleBarView.getPaddingLeft(), mTitleBarView.getPaddingTop() + statusBarHeightUse, mTitleBarView.getPaddingRight(), mTitleBarView.getPaddingBottom());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            layoutParams.topMargin = layoutParams.topMargin + statusBarHeightUse;

        } else {

            forceShowOrHideStatusBar(false);

            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this, getWindow());
            statusBarHeightUse = statusBarHeightUse != -1 ? Math.max(statusBarHeight, statusBarHeightUse) : statusBarHeight;

            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBarView.getLayoutParams();
            // Same guard for landscape: once the title is back at plain 60dp, the padding and
            // margin have already been reduced.
            if (titleLayoutParams.height == DensityUtil.dp2px(60f)) {
                return;
            }

            titleLayoutParams.height = DensityUtil.dp2px(60f);
            mTitleBarView.setPadding(mTitleBarView.getPaddingLeft(), mTitleBarView.getPaddingTop() - statusBarHeightUse, mTitleBarView.getPaddingRight(), mTitleBarView.getPaddingBottom());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            layoutParams.topMargin = layoutParams.topMargin - statusBarHeightUse;

        }
    }

    private void bindPushSdk() {
        try {
            boolean isMultiScreenAvailable = push.PushSdk.getInstance().isMultiScreenAvailable();  //判断当前设备是否支持投屏
            boolean isCasting = push.PushSdk.getInstance().isCasting(this);//当前是否在投屏
            Log.i("PdfMainActivity", "适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            push.PushLog.info("PdfMainActivity", " 适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            DocumentHelper2.info("PdfMainActivity 适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            // Bind only when the device supports casting, a cast is running, and no bind has
            // succeeded yet. This stops repeat calls from binding twice.
            if (isMultiScreenAvailable && isCasting && !mIsBindSuccess) {
                push.PushSdk.getInstance().setBindCallback(mBindCallback);
                Log.i("PdfMainActivity", "setBindCallback, ok.");
                push.PushLog.info("PdfMainActivity", " 适配点2，setBindCallback, ok.");
                DocumentHelper2.info("PdfMainActivity 适配点2，setBindCallback, ok.");
                push.PushSdk.getInstance().bindSdk(this, 3, 3);
                Log.i("PdfMainActivity", "bindSdk, ok.");
                push.PushLog.info("PdfMainActivity", " 适配点2，bindSdk, ok.");
                DocumentHelper2.info("PdfMainActivity 适配点2，bindSdk, ok.");
            }
        } catch (Exception e) {
            Log.e("PdfMainActivity", "适配点2, exception.", e);
            app.util.ErrorLogger.writeException(e);
            push.PushLog.info("PdfMainActivity", " 适配点2，exception." + e);
            DocumentHelper2.error("PdfMainActivity 适配点2，exception.", e);
        }
    }


    private RectF convertToOriginZoomRectOfPdf(RectF rect, float currentZoom) {

        // Dividing by the zoom returns to zoom-1 coordinates, e.g. left 100 at zoom 2 gives 50.
        // currentZoom must be non-zero.
        return new RectF(rect.left / currentZoom, rect.top / currentZoom,
                rect.right / currentZoom, rect.bottom / currentZoom);
    }


    // 找不到包含中心点的页面时以当前页为目标页
    private RectF caculateRect(RectF rect) {

        int targetPageIndex = findPageIndexContainCenter(rect);
        // -1 means no page contains the rect's center.
        if (targetPageIndex == -1) {
            targetPageIndex = documentView.getCurrentPage();
        }


        return caculateToBeContainedByTargetPage(targetPageIndex, rect);
    }


    private float caculateOffsetToPageBottom(int toBeContainedByTargetPageIndex, RectF currentActivePageRect) {

        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        // Moving by the scroll position turns view coordinates into content coordinates, which is
        // what the document view measures against.
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToTargetPageTopBottom(toBeContainedByTargetPageIndex, rectF);

        //结果含顶部偏移与底部偏移两个值，这里取底部偏移
        return verticals[1];
    }


    private float caculateOffsetToPageTop(int toBeContainedByTargetPageIndex, RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToTargetPageTopBottom(toBeContainedByTargetPageIndex, rectF);

        //结果含顶部偏移与底部偏移两个值，这里取顶部偏移
        return verticals[0];
    }


    private float caculateOffsetToCurrentPageBottom(RectF currentActivePageRect) {

        return caculateOffsetToPageBottom(documentView.getCurrentPage(), currentActivePageRect);
    }


    private float caculateOffsetToViewRectBottom(RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToViewRectTopBottom(rectF);

        //结果含顶部偏移与底部偏移两个值，这里取底部偏移
        return verticals[1];
    }


    private float caculateOffsetToViewRectTop(RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToViewRectTopBottom(rectF);

        //结果含顶部偏移与底部偏移两个值，这里取顶部偏移
        return verticals[0];
    }


    private RectF caculateToBeContainedByTargetPage(int toBeContainedByTargetPageIndex, RectF currentActiveRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActiveRect);
        rectF.offset(scrollX, scrollY);

        float verticalOffset = documentView.caculateVerticalOffsetToBeContainedByTargetPage(toBeContainedByTargetPageIndex, rectF);


        //只是竖直方向的偏移，不影响X轴，只需要考虑Y轴偏移即可
        RectF rectResult = new RectF(currentActiveRect);
        // Only Y moves, and the result stays in view coordinates. The scroll offset is used only
        // to measure verticalOffset, never added to the returned rect.
        rectResult.offset(0, verticalOffset);

        return rectResult;
    }


    /**
     * 将view上的坐标转换为zoom零点时刻的坐标，返回 {相对页面左上角的矩形, 仅加上前面页面高度后的矩形}
     */
    private RectF[] convertViewRect2PdfRect(int pageIndex, RectF RectF) {

        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        float verticalOffset = documentView.caculatetotalHeightOfPreviousPage(pageIndex);
        float horizontalOffset = documentView.getLeftOffsetInAndroidView(pageIndex);


        //界面显示的有效的pdf页面相对于pdfview视图左上角
        RectF zoomZeroRect = new RectF(RectF);
        zoomZeroRect.offset(scrollX - horizontalOffset, scrollY - verticalOffset);

        RectF pdfZeroRect = new RectF(zoomZeroRect);
        pdfZeroRect.offset(0, verticalOffset);



        return new RectF[]{zoomZeroRect, pdfZeroRect};
    }

	/**定制初始化*/
	private void create(Bundle state){
        ImageLoader.getInstance().clearCache();

		mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		getWindow().setBackgroundDrawableResource(R.color.yozopdf_sign_dialog_split_bg);

		setContentView(R.layout.yozopdf_layout_main);
		SIGN_COLORS = new int[]{
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3),
				getResources().getColor(com.syrotro.office.base.R.color.black),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4)};

		ActivityStatusBarUtil.setupStatusBarStyle2(this,new int[]{},false);
        int sdkVersion = Build.VERSION.SDK_INT;
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		SystemBarStyle.with(this).statusBarDarkFont(false).fitsNavigationBar(true).apply();

		if (Utils.isNightMode(this)) {
			window.setNavigationBarColor(getResources().getColor(com.syrotro.office.home.ui.R.color.yozotxt_night_mode));
		} else {
			window.setNavigationBarColor(getResources().getColor(com.syrotro.office.base.R.color.white));
			// SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older versions keep
			// the white bar without it.
			if (sdkVersion >= Build.VERSION_CODES.O) {
				final View decorView = window.getDecorView();
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}
		}

		ActivityStatusBarUtil.adaptNavigationBarOnActivityCreate(this,null);

		documentLayout = findViewById(R.id.yozopdf_application_frame_container);
		mDragZoomEditText = findViewById(R.id.yozopdf_application_frame_drag_zoom_edittext);

		/** isf **/
		isfTrackView = findViewById(R.id.yozopdf_application_frame_trackView);
		mTitleBarView = findViewById(R.id.yozopdf_application_frame_title_bar);
		this.changeConfiguration();

		//底部工具条动画初始化
		mAniViewTopIn = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_in_top);
		mAniViewTopOut = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_out_top);
		mAniViewBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_in_bottom);
		mAniViewBottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_out_bottom);
		// The translation stays in place after the out animation ends, so the title bar stays
		// above the screen and the control bar below it.
		mAniViewTopOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mTitleBar!=null){
					mTitleBar.setTranslationY(-mTitleBar.getHeight());
				}
				if(mControlBar!=null){
					mControlBar.setTranslationY(mControlBar.getHeight());
				}
			}
		});

		handlerThread = new HandlerThread("view_controller_thread");
		handlerThread.start();

		// Messages sent to threadHandler run handleThreadMessage on the background thread, not on
		// the main thread.
		threadHandler = new Handler(handlerThread.getLooper(), this::handleThreadMessage);

        fastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onScrollOffsetChanged(FastScrollBar view, float newOffset,boolean isDragging) {
                // Only drags update the preview, and only when there are pages.
                if(isDragging){
                    if(pageCount > 0){
                        showOrHideFastScrollBar(true,false);
                        showOrHideFastScrollPreview(true);
                        //显示预览图的逻辑;
                        int pageIndex = documentView.getScrollOffsetPageIndex(newOffset);
                        Integer previewPageIndex = (Integer) fastScrollPreview.getTag();
                        // Message 10003 is sent only when the page under the thumb changes.
                        // Offsets that stay on the same page send nothing more.
                        if(previewPageIndex == null || previewPageIndex != pageIndex){
                            fastScrollPreview.setTag(pageIndex);
							mHandler.sendEmptyMessage(10003);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(FastScrollBar fastScrollBar) {
				// Cancels a 10005 still pending from the previous drag, so it cannot fire during
				// this one.
				mHandler.removeMessages(10005);
				initFastScrollPreview();
                showOrHideFastScrollBar(true,false);
				showOrHideFastScrollPreview(true);
                //显示预览图的逻辑;
                float offset = fastScrollBar.getOffset();
                int pageIndex = documentView.getScrollOffsetPageIndex(offset);

				// Stops any running fling so the document does not move on its own while the thumb
				// is dragged.
				documentView.stopScroller();

                // Page indexes are 0-based and the label is 1-based. Index 0 shows "1".
                fastScrollPreview.setPreviewText(String.valueOf(pageIndex+1));
                fastScrollPreview.setTag(pageIndex);
				mHandler.sendEmptyMessage(10003);
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar fastScrollBar) {
                //拖动结束，预览图设为背景;
                fastScrollPreview.setPreviewDrawable(null,null);
                fastScrollPreview.setPreviewText("");

				showOrHideFastScrollPreview(false);
				//跳转到指定页码
				if(pageCount > 0){
					float offset = fastScrollBar.getOffset();
					int pageIndex = documentView.getScrollOffsetPageIndex(offset);
					// The horizontal scroll position is kept and only the vertical offset jumps.
					documentView.fastScrollTo(documentView.getScrollX(), (int) offset, pageIndex);
				}
                if(mReportHelper!=null){
                    mReportHelper.reportFastScroll(""+mReportFileType);
                }
				// Sent one second after the drag ends. A new drag within that time removes it
				// again.
				mHandler.sendEmptyMessageDelayed(10005, 1000);
            }
        });
        fastScrollPreview = setupFastScrollPreview();
        showOrHideFastScrollBar(false,false);
		showOrHideFastScrollPreview(false);
        fastScrollThumbSize = getResources().getDimensionPixelSize(R.dimen.yozopdf_fast_scroll_thumb_size);
        notReadyBG = getResources().getDrawable(com.syrotro.office.home.ui.R.drawable.yozo_ui_fast_scroll_preview_not_ready);

		bottomToolbar = findViewById(R.id.yozopdf_layout_normal_control_bar);
		bottomToolbar.setData(com.syrotro.office.home.ui.R.array.yozo_ui_bottom_toolbar_items);
		boolean showScreen = UiUtil.isLockScreenOrientation(this);
		bottomToolbar.setVisibleItem(new int[]{
				showScreen ? com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation : com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_play,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_share,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_search
		});

		bottomToolbar.setCallback(bottomToolbarCallback);

		isfBottomToolbar = findViewById(R.id.yozopdf_layout_isf_control_bar);
		isfBottomToolbar.setData(R.array.yozo_ui_isf_bottom_toolbar_items);
		isfBottomToolbar.setCallback(isfBottomToolbarCallback);

		// The sign button is hidden unless is64bit() is true.
		if (!is64bit()) {
			isfBottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
		}

		updateToolbarScreenOrientation();

		// The null check keeps the observer from being registered twice. doFinish unregisters it
		// and sets it back to null. Changes are delivered on mHandler.
		if (contentObserver == null) {
			contentObserver = new ContentObserver(mHandler) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					onSystemSettingChanged(uri);
				}
			};
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					false, contentObserver);
		}

		isFirstShowSlidingToast = SharedPreferencesUtil.getInstance(this).getBooleanSP("SlidingToast");

        mCreated = true;

		instanceReference = new WeakReference<>(this);

		pdfiumCore = new PdfiumCore(this);

		AndroidBug5497Workaround.assistActivity(this, new AndroidBug5497Workaround.SimpleGlobalLayoutListener() {
			@Override
			public void onGlobalLayoutChanged2(boolean isFullScreen, boolean previousShow, boolean currentShow, int statusBarHeight) {
				// Acts only when keyboard visibility flips. An editable form field takes
				// precedence over text annotation mode.
				if (previousShow != currentShow && documentView != null) {
					if (currentShow) {
						if (documentView.getEditableFormFieldView() != null) {
							handleSoftInputShowInPdfFormMode(isFullScreen, statusBarHeight);
						} else if (isTextAnnotModeEnable()) {
							handleSoftInputShowInPDFTextAnnotMode(isFullScreen, statusBarHeight);
						}
					} else { //隐藏
						handleSoftInputHide(isFullScreen);
					}
				}
			}
		});
		startOpenTime = System.currentTimeMillis();

		final Intent intent = getIntent();
		final String path = getIntentStringValue(intent, "File_Path");
		// A file goes through getAndOpenFile when the intent has either that action or a
		// "File_Path" extra. Otherwise it goes through normalOpen.
		if ("StartYozoVivoPdf".equals(intent.getAction()) || path != null) {
			getAndOpenFile(intent);
		} else {
			normalOpen(intent);
		}

	}

	/**
	 * Converts view rects to PDF space and then back to the unzoomed scale. It also records the
	 * view rect and zoom for doAfterOrientationChanged.
	 */
	private TextAnnotBean createTextAnnotParam(int pageIndex, String content, float textSize, int textColor, float textLeading, RectF viewRect, RectF viewLineRect) {
		final float realZoom = documentView.getCurrentPageRealZoom();
		// Converts a copy, so the caller's rect is never changed by this call.
		RectF[] pdfRectArr = convertViewRect2PdfRect(pageIndex, new RectF(viewRect));
		RectF pdfRect = convertToOriginZoomRectOfPdf(pdfRectArr[0], realZoom);
		// Element 1 of the conversion result is the rect kept for repositioning after rotation.
		lastAnnotViewRect = pdfRectArr[1];
		lastZoom = realZoom;
		RectF pdfLineRect = convertToOriginZoomRectOfPdf(convertViewRect2PdfRect(pageIndex, new RectF(viewLineRect))[0], realZoom);

		TextAnnotBean textAnnotBean = new TextAnnotBean();

		// The bean always holds exactly one appearance entry, with one style for the whole text.
		List<TextAnnotBean.SameStyleContentInAppearanceBean> apContents = new ArrayList<>();
		textAnnotBean.setApContents(apContents);

		textAnnotBean.setAnnotRect(pdfRect);

		TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContentInAppearanceBean = new TextAnnotBean.SameStyleContentInAppearanceBean();
		apContents.add(sameStyleContentInAppearanceBean);

		sameStyleContentInAppearanceBean.setApContentRect(pdfLineRect);
		sameStyleContentInAppearanceBean.setApTextColor(textColor);
		sameStyleContentInAppearanceBean.setApTextSize(textSize);
		sameStyleContentInAppearanceBean.setApContent(content);
		sameStyleContentInAppearanceBean.setApTextLeading(textLeading);
		sameStyleContentInAppearanceBean.setTextAnnotContentType(TextAnnotContentType.NORMAL);
		return textAnnotBean;
	}

	private void doPaste() {
		ClipboardUtil clipboardUtil = ClipboardUtil.getInstance(getApplicationContext());
		String content = clipboardUtil.getClipTextIgnoreImg();
		if (!TextUtils.isEmpty(content)) {
			content = replaceBlank(content.trim());

			String sourceText = mDragZoomEditText.getContent();
			int minSelectionIndex = mDragZoomEditText.getSelectionStart();
			int maxSelectionIndex = mDragZoomEditText.getSelectionEnd();

			// The selection may be reversed. Start 3 with end 1 gives min 1 and max 3, so "abcd"
			// with paste "X" becomes "aXd".
			int minIndex = Math.min(minSelectionIndex, maxSelectionIndex);
			int maxIndex = Math.max(minSelectionIndex, maxSelectionIndex);

			String leftText = sourceText.substring(0, minIndex);
			String rightText = sourceText.substring(maxIndex);

			sourceText = leftText + content + rightText;

			mDragZoomEditText.setContent(sourceText, false, false);
			// A failed cursor move is only logged. The pasted text stays.
			try {
				mDragZoomEditText.setSelection(minIndex + content.length());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}


	private void decreaseTextSize() {
		// binarySearch needs FONT_RANGE sorted ascending. A size not in the table becomes the
		// default. At index 0, the smallest size, nothing changes and no update is sent.
		int index = Arrays.binarySearch(TextAnnotConstants.FONT_RANGE, mTextSizeOfTextAnnot);
		if (index < 0 || index >= TextAnnotConstants.FONT_RANGE.length) {
			mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
		} else {
			if (index > 0) {
				mTextSizeOfTextAnnot = TextAnnotConstants.FONT_RANGE[index - 1];
			} else {
				return;
			}
		}
		doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
	}


	private void doSearch() {
		// The search is reported even when the input is empty.
		ActionReporter.reportSearch(Integer.toString(mReportFileType));

		String searchContent = mEditSearch.getText().toString();
		if (!searchContent.isEmpty()) {
			searchStart(searchContent);
		} else {
			showToastMessage(getResources().getString(com.syrotro.appres.R.string.yozo_ui_search_input_find_content));
		}
	}

	private void doShowTextAnnotPopoverMenu(RectF selectRect) {
		documentView.clearSelection();
		// Float edges are truncated to whole pixels.
		showPopoverMenu(new Rect((int) selectRect.left, (int) selectRect.top, (int) selectRect.right, (int) selectRect.bottom));
	}

	private void doHideTextAnnotPopoverMenu() {
		if (mDragZoomEditText != null) {
			// Resets both limits only when the bottom limit differs from that value.
			if (mDragZoomEditText.getBottomOffsetLimit() != 2.1474836E09F) {
				mDragZoomEditText.setBottomOffsetLimit(2.1474836E09F);
				mDragZoomEditText.setTopOffsetLimit(2.1474836E09F);
			}
		}
		if (mPopoverMenu != null) {
			mPopoverMenu.dismiss();
			mPopoverMenu = null;
		}
		if (mPopoverColor != null) {
			mPopoverColor.dismiss();
			mPopoverColor = null;
		}
		hideActionOne();
		hideActionTwo();
	}

	private boolean dismissPrivacyDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			return true;
		}
		return false;
	}

	private void doFinish() {
        if(contentObserver!=null){
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver=null;
        }
			// The page view is disposed and the thumbnail cache cleared before pdfium closes the
			// document.
			if (documentView != null) {
				documentView.dispose();
				documentView = null;
			}
            cleanFastThumbCache();
            if (pdfiumCore != null && pdfDocument != null) {
				pdfiumCore.closeDocument(pdfDocument);
				pdfDocument = null;
            }
            pdfiumCore = null;
		if (showingView != null) {
			showingView.dispose();
			showingView = null;
		}
		instanceReference = null;
        if (mSavePath != null && !mSavePath.isEmpty()) {
    		File unusedFile = new File(mFilePath);
    		unusedFile.deleteOnExit();
        }

        // Set last, after every resource above has been released.
        mFinished = true;
    }

    private void doActionWhenExit(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // Cache clearing runs off the main thread. Message 0 is sent to mHandler on the
                // main thread only after it finishes, even when clearing throws.
                try{
                    ImageLoader.getInstance().clearCache();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                mHandler.sendEmptyMessage(0);
            }
        }.execute();
    }

	private void doCopy() {
		String content = mDragZoomEditText.getSelectionText();
		// Empty or null selections leave the clipboard as it is.
		if (!TextUtils.isEmpty(content)) {
			ClipboardUtil clipboardUtil = ClipboardUtil.getInstance(getApplicationContext());
			clipboardUtil.copyText("PDF Cut", content);
		}
	}

	private void doAfterOrientationChanged() {
		// lastZoom 0 means nothing is pending, and it also guards the division. Example: lastZoom
		// 1.0, current zoom 1.5 and top 200 give a scroll to y 300.
		if (lastAnnotViewRect != null && lastZoom != 0) {
			final float currentRealZoom = documentView.getCurrentPageRealZoom();
			final float newOffsetY = (currentRealZoom / lastZoom) * lastAnnotViewRect.top;
			// The Handler is bound to the calling thread's looper. It scrolls after 50 ms and then
			// clears the saved state, so the jump happens once per added annotation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					documentView.goToByXY(0, (int) newOffsetY);
					lastZoom = 0;
					lastAnnotViewRect = null;
				}
			}, 50);
		}
	}

	private void doDeleteSelection() {
		String sourceText = mDragZoomEditText.getContent();
		if (!TextUtils.isEmpty(sourceText)) {
			final int minSelectionIndex = mDragZoomEditText.getSelectionStart();
			final int maxSelectionIndex = mDragZoomEditText.getSelectionEnd();

			// With no selection (start equals end), nothing is removed and the cursor stays at
			// min.
			int minIndex = Math.min(minSelectionIndex, maxSelectionIndex);
			int maxIndex = Math.max(minSelectionIndex, maxSelectionIndex);

			String leftText = sourceText.substring(0, minIndex);
			String rightText = sourceText.substring(maxIndex);

			sourceText = leftText + rightText;

			mDragZoomEditText.setContent(sourceText, false, false);
			mDragZoomEditText.setSelection(minIndex);
		}
	}

	/**
	 * Resets the remembered top first, then does nothing more when the editor is empty; in that
	 * case the dirty flag stays set. When both selection indices are set, the existing annotation
	 * is updated after its bottom limit is recomputed for its page. Otherwise the text is saved as
	 * a new annotation.
	 */
	private void doUpdateOrNewTextAnnot() {
		mDragZoomEditText.setLastTopBeforeZoom(-1);
		if(TextUtils.isEmpty(mDragZoomEditText.getContent())) {
			return;
		}
		if(isTextAnnotDirty) {
			if(pageIndexOfselectedAnnotIndex != -1 && selectedAnnotIndex != -1) {
				RectF txtRect = mDragZoomEditText.getRect();
				float newLimit = caculateOffsetToPageBottom(pageIndexOfselectedAnnotIndex, txtRect);
				mDragZoomEditText.setBottomOffsetLimit(newLimit);
				updateTextAnnotAndRefreshView();
			}else {
				saveCurrentTextAnnotAndRefreshView();
			}
			isTextAnnotDirty = false;
		}
	}
	/**
	 * Order matters here. Dialogs are dismissed and the thumbnail cache is cleared first. Then,
	 * before the scroll view is disposed, ink strokes and any pending text annotation are
	 * committed and the page, offset, focus and search state are copied into fields. After dispose
	 * the view is null, so that state can no longer be read from it.
	 */
	private void do_configurationChanged(Configuration newConfig) {

		if (mMoreDlg != null && mMoreDlg.isVisible()) {

			mMoreDlg.dismiss();
		}

		// Even when the more-options dialog itself is not visible, a secondary dialog it opened
		// may still be showing.
		if (mMoreDlg != null && !mMoreDlg.isVisible()) {

			Dialog dialog = mMoreDlg.getOtherDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		if (null != thumbnailDialog) {
			thumbnailDialog.dismiss();
		}

		if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {

			mPdfSelectDlg.dismiss();
		}

		if(null != mThumbnailVertical && mThumbnailVertical.getVisibility() == View.VISIBLE) {
			mThumbnailVertical.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().clearCache();
		if(IS_SCROLL_VIEW  && documentView != null) {
			// No refresh is requested because the view is disposed a few lines below.
			drawPathToMemory(false);
			refreshAnnotData(false);
			documentView.handleConfigChanged(newConfig);
			documentView.stopScroller();
			pageToGoTo = documentView.getPageToGoTo(false);
			final PointF currentXY = documentView.getDistanceXY(false);
			distanceX = currentXY.x;
			distanceY = currentXY.y;
			pageFocus = documentView.getFocusPageIndex();
			searchState = documentView.isSearchState();
			searchPaintState = documentView.isPaintSearchState();
			if(isTextAnnotModeEnable()) {
				doUpdateOrNewTextAnnot();
				restoreTextAnnotMode();
			}
			documentView.dispose();
			documentView = null;
		}

		mAdapter = null;

		if (mGirdView != null) {
			mGirdView.setAdapter(null);
			mGirdView = null;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			mIsLandscape = true;
			getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_sign_dialog_split_bg));
		} else {

			mIsLandscape = false;
			getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_white));
		}

		mHandler.post(this::runChangeConfiguration);
		// 延迟执行配置变更后的处理
		documentLayout.removeCallbacks(mConfigChangeRunnable);
		documentLayout.postDelayed(mConfigChangeRunnable, 50);


	}

	/**
	 * 将当前页面已存在的涂鸦存储至内存
	 *
	 * @param shouldRefreshView 写入成功后是否刷新视图
	 */
	private void drawPathToMemory(boolean shouldRefreshView) {
		// The write runs on the calling thread. The view refresh is posted to the UI thread and
		// happens only when refresh was asked for and the write succeeded. An empty or null stroke
		// list writes nothing.
		if (isfTrackView.hasUnsavedStrokes()) {

			List<Annotation> drawList = isfTrackView.getList();
			Hashtable<Integer, StrokeStore> drawObject = isfTrackView.getPdfData();

			if (drawList == null || drawList.isEmpty()) {
				return;
			}


			final boolean success = new PdfiumWrite(getApplicationContext(), pdfiumCore, pdfDocument).pasrsePoint(drawList, drawObject, isfTrackView.getWidth(), isfTrackView.getHeight());
			if (shouldRefreshView) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							documentView.refreshViewRect();
							isfTrackView.clearStrokes();
						}
					}
				});
			}

		}
	}

	private void drawStateReset() {
		drawPathToMemory(true);
		findViewById(R.id.yozopdf_title_bar_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.yozopdf_title_bar_other).setVisibility(View.VISIBLE);
		findViewById(R.id.yozopdf_title_bar_return).setVisibility(View.VISIBLE);

		mTitleBarFixed = false;
		if (null != isfControlBar) {
			isfControlBar.setVisibility(View.GONE);
		}

		if (documentView != null) {
			setStateType(MODE_PARENT);
			isfTrackView.clearStrokes(); // 清空笔触数据
			stateType = MODE_PARENT;
		}

		refreshAnnotData(true);


	}

	private boolean fastScrollBarVisible() {
		return fastScrollBar != null && fastScrollBar.getVisibility() == View.VISIBLE;
	}

	// 以下查询均将屏幕坐标转换为文档坐标后进行
	private int findIntersectNotContainPageIndexInvaildPagespacing(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryFirstIntersectNotContainPage(docRect, false);
	}

	private int findIntersectPageIndex(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryFirstIntersectPage(docRect);
	}

	private int findPageIndexContainCenter(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryCenterInPage(docRect);
	}

	/**
	 * 优先取包含中心点的页面，否则取第一个相交的页面
	 */
	private int findWhichPageTextAnnotIn(RectF rect) {
		RectF txtRect = new RectF(rect);
		int pageIndex = findPageIndexContainCenter(txtRect);
		if (pageIndex == -1) {
			pageIndex = findIntersectPageIndex(txtRect);
			if (pageIndex == -1) {
				throw new IllegalArgumentException(String.format("rect %s is not in any pdf page", txtRect.toShortString()));
			}
		}
		return pageIndex;
	}

	/**
	 * In landscape a request to show the bar is turned into a request to hide it. An unknown
	 * status (null) counts as shown. The setter is only called when the wanted state differs from
	 * the current one.
	 */
	private void forceShowOrHideStatusBar(boolean top) {
		if (top) {
			top = !mIsLandscape;
		}

		Boolean status = ActivityStatusBarUtil.isStatusBarForceShowOrHide(this);
		boolean shown = status == null || status;

		if (shown != top) {
			ActivityStatusBarUtil.setStatusBarShowOrHide(this, top);
		}
	}

	/**
	 * Returns null before an instance is stored or after it has been collected.
	 */
	public static PDFActivityNormal getInstance() {
		return instanceReference != null ? instanceReference.get() : null;
	}

	/**
	 * A failure while reading the extra is logged and gives null, so callers must handle null.
	 */
	private String getIntentStringValue(Intent intent, String extraName) {
		String pdfFileName = null;
		try {
			pdfFileName = intent.getStringExtra(extraName);
		} catch (Exception e) {
			DocumentHelper2.logException(e);
		}
		return pdfFileName;
	}

	/**
	 * A failure while reading the extra is logged and the default is returned.
	 */
	private int getIntentIntValue(Intent intent, String extraName, int defaultValue) {
		try {
			defaultValue = intent.getIntExtra(extraName, defaultValue);
		} catch (Exception e) {
			DocumentHelper2.logException(e);
		}
		return defaultValue;
	}

	private void getAndOpenFile(Intent intent) {
		WriteActionLog.onEvent(this, "OPEN_PDF", intent.toString());
		String pdfFileName = getIntentStringValue(intent, "File_Path");
		if (pdfFileName != null && new File(pdfFileName).exists()) {
			open(pdfFileName);
			return;
		}
		pdfFileName = getIntentStringValue(intent, "File_Path_Extra");
		if (pdfFileName != null && new File(pdfFileName).exists()) {
			open(pdfFileName);
			return;
		}
		final Uri data = intent.getData();
		if (data != null && data.toString().startsWith("file://")) {
			final File file = new File(Uri.decode(data.getEncodedPath()));
			if (file.exists()) {
				open(file.getPath());
				return;
			}
		}
		pdfFileName = getIntentStringValue(intent, "data");
		if (pdfFileName == null) {
			pdfFileName = intent.getDataString();
		}
		if (pdfFileName != null && pdfFileName.startsWith("content://")) {
			contentFilePath = pdfFileName;
			final Uri pdfContentUri = Uri.parse(pdfFileName);
			// If the content URI maps to a readable local file, it is opened directly and no copy
			// is made.
			final String dataPath = FileUtil.getRealPath(this, pdfContentUri);
			File dataFile = null;
			if (dataPath != null) {
				dataFile = new File(dataPath);
			}
			if (dataFile != null && dataFile.exists() && dataFile.canRead()) {
				mFilePath = dataPath;
				open(dataPath);
				WriteActionLog.onEvent(this, "OPEN_LOCAL_FILE", mFilePath);
				return;
			}
			String content = Uri.decode(pdfFileName);
			int tmpIndex = content.lastIndexOf("/");
			String encodedFileName = content.substring(tmpIndex + 1);
			if (encodedFileName != null && !encodedFileName.toLowerCase().endsWith(".pdf")) {
				encodedFileName += ".pdf";
			}

			mFilenameView = findViewById(R.id.yozopdf_title_bar_text);

			setTitleBarFileName(encodedFileName);
			try {
				if (Build.VERSION.SDK_INT >= 24) {
					// On API 24 and above, every activity that can handle this intent gets read
					// permission on the URI.
					final List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolvedInfo : resolved) {
						this.grantUriPermission(resolvedInfo.activityInfo.packageName, pdfContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The folder name has one-second resolution, so two opens within the same second share
			// a folder.
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
			String newfolder = ImgUtils.USER_TEMP_PATH + File.separator + df.format(new Date());
			mGetFileTask = new GetProviderFileTask(pdfContentUri, newfolder, encodedFileName);
			mGetFileTask.execute();
		} else {
			MessageDialog dialog = new MessageDialog(PDFActivityNormal.this, MessageDialog.LayoutStyle.Normal);
			dialog.setMessageText(getResources().getString(R.string.yozopdf_file_open_failed));
			dialog.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
			dialog.setDialogWindowAttr();
		}

	}

	/**
	 * 获取手机中所有支持pdf文件查看的应用程序列表
	 *
	 * @return 应用信息列表
	 */
	@SuppressLint("WrongConstant")
	private List<Map<String, Object>> getAppInfo() {
		List<Map<String, Object>> appinfos = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The file only supplies a PDF URI for the query and is never read. Handlers are
			// sorted by display name; this app, the listed browsers and the listed activity are
			// left out.
			String path = Environment.getExternalStorageDirectory() + File.separator + "example.pdf";
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			String type = "application/pdf";
			intent.setDataAndType(uri, type);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
			if (infos != null) {
				for (ResolveInfo resolveInfo : resolveInfos) {
					Map<String, Object> dataMap = new HashMap<String, Object>();

					ActivityInfo activityInfo = resolveInfo.activityInfo;
					if (activityInfo.packageName.equals("com.syrotro.vivo.pdf")) {
						continue;
					}

					if (activityInfo.packageName.equals("com.vivo.browser")
							|| activityInfo.packageName.equals("com.vivo.minibrowser")
							|| "com.tencent.mobileqq.activity.JumpActivity".equals(activityInfo.name)) {
						continue;
					}

					String appName = resolveInfo.loadLabel(pm).toString();
					dataMap.put("app_name", appName);

					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent2.setDataAndType(uri, type);

					ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
					intent2.setComponent(cn);

					dataMap.put("packageName", activityInfo.packageName);
					dataMap.put("className", activityInfo.name);
					dataMap.put("app_type", type);

					Drawable icon = activityInfo.loadIcon(pm);

					dataMap.put("appIcon", icon);
					appinfos.add(dataMap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appinfos;
	}

	private String getYozoCacheDir() {
		File cacheDir = getCacheDir();
		return cacheDir.getAbsolutePath() + File.separator;
	}


	private String getPushPath() {
		return mSavePath == null ? "" : mSavePath;
	}

	/**
	 * 获取支持分享的应用列表
	 * return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getSendAppInfo() {
		List<Map<String, Object>> appinfos = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		try {
			// If mFilePath is null, the File constructor throws. The exception is caught and an
			// empty list is returned.
			Uri uri = FileUtils.getFileUri(this, new File(mFilePath));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			String type = "application/pdf";
			intent.setDataAndType(uri, type);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

			if (resolveInfos != null) {
				Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
				if (infos != null) {
					for (ResolveInfo resolveInfo : resolveInfos) {
						Map<String, Object> dataMap = new HashMap<String, Object>();

						ActivityInfo activityInfo = resolveInfo.activityInfo;
						String appName = resolveInfo.loadLabel(pm).toString();
						dataMap.put("app_name", appName);
						dataMap.put("packageName", activityInfo.packageName);
						dataMap.put("className", activityInfo.name);

						Drawable icon = activityInfo.loadIcon(pm);

						dataMap.put("appIcon", icon);
						// The browser package is excluded without regard to case.
						if (activityInfo.packageName.compareToIgnoreCase("com.vivo.browser") != 0) {
							appinfos.add(dataMap);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appinfos;
	}

	/**
	 * @param open     true生成图片作为打开，false生成图片作为发送。
	 *
	 */
	private File getImageFileName(String fileName, boolean open) {
		String fileYozoPath = open ? ClipboardHelper.getClipDir() : Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + getResources().getString(R.string.yozopdf_vivo_file);
		File file = new File(fileYozoPath);

		// Returns null when the target directory cannot be created or the temp file cannot be
		// made.
		if (file.exists() || file.mkdirs()) {

			mFileName.lastIndexOf(".");
			if (simpleDateFormat == null) {
				simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
			}
			String dateGen = simpleDateFormat.format(new Date());
			int idx = fileName.lastIndexOf("/");
			String ext = fileName;
			if (idx >= 0) {
				ext = fileName.substring(idx + 1);
			}
			// The extension is the text after the last dot of the last path segment. "/a/page.png"
			// gives "png"; a name with no dot is kept whole.
			idx = ext.lastIndexOf(".");
			if (idx >= 0) {
				ext = ext.substring(idx + 1);
			}
            try {
                // Room is reserved for the date, the separators, the extension and a number as
                // long as Long.MAX_VALUE, which covers the number createTempFile adds. The name
                // prefix is cut by bytes to fit what is left.
                int numberOfFileNameLeft = SubByteStringUtils.getNumberOfFileNameLeft("_" + dateGen + "_" + Long.MAX_VALUE + "." + ext);
                String namePrefix = SubByteStringUtils.subStringByByte(mFileName, numberOfFileNameLeft);
                File imageFile = File.createTempFile(open ? fileName.substring(0, idx) : namePrefix + "_" + dateGen + "_", "." + ext, file);
                return imageFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		return null;
	}

	private void handleSoftInputHide(boolean hidden) {
		// While the search bar is visible, hiding the keyboard leaves the text annotation and
		// toolbars untouched.
		if (findViewById(R.id.yozopdf_title_bar_view_search).getVisibility() == View.VISIBLE) {
			return;
		}
		if (mIsShowTitleBar) {
			if (isInEditMode()) {
				isfBottomToolbar.setTranslationY(0);
			} else {
				showControlBar(false);
			}
		}
		// The pending text annotation is committed before the edit mode is restored, otherwise
		// unsaved text would be lost.
		doUpdateOrNewTextAnnot();
		restoreTextAnnotMode();
		doHideTextAnnotPopoverMenu();
		if (isfControlBar.getVisibility() == View.VISIBLE) {
			if (isEditState) {
				AnimationUtil.bottomToolbarSlideInShow(isfControlBar, null);
			} else {
				AnimationUtil.showOrHideNoAnimation(isfControlBar, true);
			}
		}
		// 还原键盘弹出时额外滚动的距离
		if (verticalOverScroll > 0) {
			documentView.rapidScrollBy(0, -verticalOverScroll);
			verticalOverScroll = -1;
		}
		getWindow().getDecorView().scrollTo(0, 0);
	}

	private void handleSoftInputShow() {
		// The callback runs once and is then cleared, so the next keyboard show does not repeat
		// it.
		if (onKeyboardVisibleCallback != null) {
			onKeyboardVisibleCallback.run();
			onKeyboardVisibleCallback = null;
		}
	}


    /**
     * When the soft keyboard top (toShowY, window coordinates) would cover the bottom of the text
     * annotation, scroll by the overlap plus a 30dp gap. For example, bottom 1500px, keyboard top
     * 1200px and 30dp = 90px give a 390px scroll.
     */
    private void handleSoftInputShowInPDFTextAnnotMode(boolean show, int toShowY) {
        int[] location = new int[2];
        mDragZoomEditText.getMaskView().getLocationInWindow(location);

        int textAnnotBottomY = location[1] + (int) mDragZoomEditText.getRect().height();
        if (textAnnotBottomY > toShowY) {
            int selectedAnnotAutoHideHeightThreshold = Utils.dip2px(getApplicationContext(),30);

            int scrollDistance = textAnnotBottomY - toShowY + selectedAnnotAutoHideHeightThreshold;

            // Overscroll is allowed only around this scroll so it can go past the document end,
            // then it is switched off again.
            documentView.setOverScrollAble(true);

            // The overscroll distance is kept in verticalOverScroll.
            verticalOverScroll = scrollDistance;
            documentView.rapidScrollBy(0, scrollDistance);

            documentView.setOverScrollAble(false);

            doHideTextAnnotPopoverMenu();

            // The edit box is shifted up by the same distance so it stays on top of the content it
            // belongs to.
            RectF rect = new RectF(mDragZoomEditText.getRect());
            rect.offset(0, -scrollDistance);
            showDragZoomEditText(rect);

            if (isEditState) {
                isfBottomToolbar.setTranslationY(isfBottomToolbar.getHeight());
            } else {
                hideControlBar(false);
            }
        }
    }

    /**
     * The overlap is computed without the 10dp gap. If the document is already overscrolled, the
     * window decor takes the overlap plus the gap. Otherwise the decor takes the overlap and the
     * document scrolls the gap.
     */
    private void handleSoftInputShowInPdfFormMode(boolean show, int toShowY) {
        View focusedView = documentView.getEditableFormFieldView();

        int[] location = new int[2];
        focusedView.getLocationInWindow(location);
        int y = location[1];
        int height = focusedView.getMeasuredHeight();
        if (y + height > toShowY) {
            int autoScrollThreshold = Utils.dip2px(getApplicationContext(),10);
            int scrollDistance = y - toShowY + height ;

            if(documentView.isOverScrolled()) {
                getWindow().getDecorView().scrollTo(0, scrollDistance + autoScrollThreshold);
            } else {
                getWindow().getDecorView().scrollTo(0, scrollDistance);
                documentView.scrollBy(0, autoScrollThreshold);
            }

            if (isEditState) {
                isfBottomToolbar.setTranslationY(isfBottomToolbar.getHeight());
            } else {
                hideControlBar(false);
            }
        }
    }

    /**
     * Nulling after dismiss makes a repeated call a no-op.
     */
    private void hideActionOne() {
        if (actionOneDialog != null) {
            actionOneDialog.dismiss();
            actionOneDialog = null;
        }
    }

    private void hideActionTwo() {
        if (actionTwoDialog != null) {
            actionTwoDialog.dismiss();
            actionTwoDialog = null;
        }
    }

    /**
     * Translating by its own height pushes the bar fully below its laid-out position, and the zoom
     * toast moves with it. The translation applies at once whether or not the animation runs.
     */
    private void hideControlBar(boolean needAnim) {
        if (mControlBar == null) {
            return;
        }

        if (needAnim) {
            mControlBar.startAnimation(mAniViewBottomOut);
        }
        mControlBar.setTranslationY(mControlBar.getHeight());
        mZoomToast.setTranslationY(mControlBar.getHeight());
    }

    /**
     * When nothing has focus, the document layout's token is used. Without a window token, no hide
     * request is made.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            View view = getCurrentFocus();
            IBinder iBinder;

            if (view == null) {
                view = documentLayout;
            }

            if (view == null) {
                iBinder = null;
            } else {
                iBinder = view.getWindowToken();

            }

            if (iBinder != null) {
                imm.hideSoftInputFromWindow(iBinder, 0);
            }

        }

    }

    /**
     * A null display returns before the timer is cancelled. Otherwise the presentation for this
     * display id is dismissed and the show flags are reset, so the next show starts from scratch.
     */
    private void hidePresentation(Display display) {
        push.PushLog.log("PdfMainActivity", "hidePresentation() display=" + display);
        DocumentHelper2.writeLog("PdfMainActivity hidePresentation() display=" + display);

        if (display == null) {
            return;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        int displayId = display.getDisplayId();
        UpnpPresentation presentation = mActivePresentations.get(displayId);
        if (presentation != null) {
            presentation.dismiss();
            mActivePresentations.remove(displayId);
        }
        isShowInit = false;
        mDisplay = null;
        isHasShow = false;
    }

    private void hideTextAnnot(int pageIndex, int annotIndex) {
        pdfiumCore.hiddenAnnot(pdfDocument, pageIndex, annotIndex);
    }

    /**
     * -1 in either index means no annotation is selected.
     */
    private void hideTextAnnotAndRefreshView() {
        if (selectedAnnotIndex != -1 && pageIndexOfselectedAnnotIndex != -1) {
            hideTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
            refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);
        }

    }

    /**
     * A negative height moves the bar fully above its position. The status bar is hidden along
     * with it.
     */
    private void hideTitleBar(boolean needAnim) {
        if (mTitleBar == null) {
            return;
        }
        mIsShowTitleBar = false;
        if (needAnim) {
            mTitleBar.startAnimation(mAniViewTopOut);


        }
        mTitleBar.setTranslationY(-mTitleBar.getHeight());
        forceShowOrHideStatusBar(false);
    }

    /**
     * binarySearch needs FONT_RANGE sorted ascending and an exact float match. A size not in the
     * table resets to the default. At the largest entry the method returns without updating. With
     * a range of {12, 14, 16}, 14 becomes 16 and 16 stays 16.
     */
    private void increaseTextSize() {
        int index = Arrays.binarySearch(TextAnnotConstants.FONT_RANGE, mTextSizeOfTextAnnot);
        if (index >= 0 && index < TextAnnotConstants.FONT_RANGE.length) {
            if (index >= TextAnnotConstants.FONT_RANGE.length - 1) {
                return;
            }
            float curFont = TextAnnotConstants.FONT_RANGE[index + 1];
            mTextSizeOfTextAnnot = curFont;
        } else {
            mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        }

        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
    }

    private void initDragZoomEditTextListener() {
        if (mDragZoomEditText != null) {
            final DragZoomEditText dragZoomEditText = mDragZoomEditText;
            dragZoomEditText.setCustomActionListener(new CustomEditText.CustomActionListener() {


                // The action menu opens only on a second report at the same cursor position:
                // inside non-empty text away from the start, or at 0 in empty text. Any other
                // position hides both menus.
                @Override
                public void onInsertCursorChanged(int insertCursorPos) {
                    String content = dragZoomEditText.getContent();
                    if (lastInsertCursorPos == insertCursorPos
                            && ((!TextUtils.isEmpty(content) && insertCursorPos != 0)
                            || (TextUtils.isEmpty(content) && insertCursorPos == 0))) {
                        showActionOne();
                    } else {
                        hideActionOne();
                        hideActionTwo();
                    }
                    // Updated after the comparison, so the check above always sees the previous
                    // position.
                    lastInsertCursorPos = insertCursorPos;
                }

                @Override
                public void onLongClicked() {
                    if (!TextUtils.isEmpty(mDragZoomEditText.getContent())) {
                        showActionTwo();
                    }
                }


                @Override
                public void onStartActionMode() {
                    showActionOne();
                }


                @Override
                public void onSelectionChanged(int selStart, int selEnd) {

                }
            });
            dragZoomEditText.setStatusChangedListener(new DragZoomEditText.StatusChangedListener() {
                @Override
                public void onStatusChanged(DragZoomEditText.WidgetStatus status) {
                    switch (status) {
                        case EDIT_ABLE:
                            doHideTextAnnotPopoverMenu();
                            break;
                    }
                }

                @Override
                public void onDragStart() {
                    mDragZoomEditText.setLastTopBeforeZoom(-1);
                    notifyTextAnnotDirty();
                    doHideTextAnnotPopoverMenu();


                }

                // A rect outside the current page is replaced by caculateRect's result, and the
                // box is moved there before the popover is placed.
                @Override
                public void onDragFinished(RectF rect) {
                    if (!isCurrentPageContained(rect)) {
                        rect = caculateRect(rect);
                        mDragZoomEditText.showDragZoomInputAtRect(rect);
                    }
                    doShowTextAnnotPopoverMenu(rect);
                    try {
                        // An IllegalArgumentException from the page lookup is only logged, so the
                        // annotation is still marked dirty below.
                        int index = findWhichPageTextAnnotIn(rect);
                        if (index != -1) {
                            // the annotation was dragged onto another page: drop the old one
                            if (pageIndexOfselectedAnnotIndex != -1 && pageIndexOfselectedAnnotIndex != index) {
                                removeTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
                                // Both indexes are cleared together, so later hide or remove calls
                                // skip the annotation just removed.
                                pageIndexOfselectedAnnotIndex = selectedAnnotIndex = -1;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    notifyTextAnnotDirty();
                }

                @Override
                public void onZoomStart() {
                    notifyTextAnnotDirty();
                    doHideTextAnnotPopoverMenu();
                }

                @Override
                public void onZoomFinished(RectF rect) {
                    notifyTextAnnotDirty();
                    doShowTextAnnotPopoverMenu(rect);
                }

                @Override
                public void onTextChanged(String text) {
                    // Clearing all text deletes the annotation.
                    if (TextUtils.isEmpty(text)) {
                        removeTextAnnotAndRefreshView();
                    }
                    notifyTextAnnotDirty();
                }

                // The order here matters. The menu is hidden first, the annotation is committed,
                // the mode is restored, and only then is the keyboard hidden.
                @Override
                public void onBlankClicked(MotionEvent event) {
                    if (isTextAnnotModeEnable()) {
                        doHideTextAnnotPopoverMenu();
                        doUpdateOrNewTextAnnot();
                        restoreTextAnnotMode();
                        SoftInputUtils.hideSoftInput(documentView);
                    }
                }

                @Override
                public void onInnerClicked(MotionEvent event) {
                }
            });
        }
    }

    private void initFastScrollPreview() {
        previewSize[0] = getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_fast_scroll_preview_width);
        previewSize[1] = getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_fast_scroll_preview_height);
        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
        fastScrollPreview.setPreviewText(null, Gravity.END | Gravity.BOTTOM);


    }

    /**
     * This is true when the device reports any 64-bit ABI.
     */
    public static boolean is64bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    private void initializeSearchListener() {
        mBtnSearchControl = mTitleBar.findViewById(R.id.yozopdf_title_bar_search_control);
        mBtnSearchControl.setOnClickListener(this);
        mEditSearch = mTitleBar.findViewById(R.id.yozopdf_title_bar_search_content);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the search bar state using the current text.
                setSearchBarOriginalState(s.toString());
            }
        });

        // Only the IME search action is consumed. Other actions return false, so default handling
        // applies.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        mTitleBar.findViewById(R.id.yozopdf_title_bar_search_text_delete).setOnClickListener(this);

        findViewById(R.id.yozopdf_control_bar_search_prev).setOnClickListener(this);

        findViewById(R.id.yozopdf_control_bar_search_next).setOnClickListener(this);

        mSearchProgress = (TextView) findViewById(R.id.yozopdf_control_bar_search_progress);

    }

    /**
     * The rect is in view coordinates and is shifted by the scroll offset into document
     * coordinates. A top of 100 with scrollY 2000 becomes 2100.
     */
    private boolean isCurrentPageContained(RectF rect) {
        float offsetX = (float) documentView.getScrollX();
        float offsetY = (float) documentView.getScrollY();
        RectF rect2 = new RectF(rect);
        rect2.offset(offsetX, offsetY);

        return documentView.isCurrentPageContained(rect2);
    }

    private boolean isFromSdCard() {
        return com.syrotro.architecture.tools.FileUtils.isExtSdcardPath(this, mSavePath);
    }

    /**
     * The connected device is fetched only while the cached value is null. Once cached, it is not
     * refreshed here.
     */
    private boolean isLelinkCasting() {
        if (mDeviceInfo == null) {
            mDeviceInfo = push.PushSdk.getInstance().getConnectedDevice();
        }

        if (mIsCastSuccess && (mDeviceInfo != null) && (mDeviceInfo.getCastType() == 1)) {
            return true;
        }

        return false;
    }

    private boolean isMiracastCasting() {
        if (mDeviceInfo == null) {
            mDeviceInfo = push.PushSdk.getInstance().getConnectedDevice();
        }

        // Both casting checks also require mIsCastSuccess.
        if (mIsCastSuccess && (mDeviceInfo != null) && (mDeviceInfo.getCastType() == 2)) {
            return true;
        }

        return false;
    }

    /**
     * Any exception from the SDK counts as unavailable.
     */
    private boolean isMultiScreenAvailable() {
        boolean bAvailable = false;

        try {
            bAvailable = push.PushSdk.getInstance().isMultiScreenAvailable();
        } catch (Exception e) {
            Log.i("PdfMainActivity", "\u9002\u914d\u70b91, exception.", e);
            bAvailable = false;
        }

        return bAvailable;
    }

    /**
     * A toast object is always created, but it is shown only if the scroll button exists. The flag
     * and the "SlidingToast" preference are cleared only after a successful show, so a later call
     * retries.
     */
    private void showSlidingToastIfFirst() {
        if (isFirstShowSlidingToast) {
            slidingToast = new PdfPageSlidingToast(this, findViewById(R.id.yozopdf_application_frame), false);
            int bottomMargin = 0;
            // The navigation bar height is added only when getNavigationBarStatus returns 1.
            if (WidgetUtil.getNavigationBarStatus(getBaseContext()) == 1){
                bottomMargin = WidgetUtil.getNavigationBarHeight(this);
            }
            View anchor = null;
            View v = null;
            if (isfBottomToolbar != null) {
                v = isfBottomToolbar.findViewById(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll);
            }
            if (v != null) {
                anchor = v;
                slidingToast.showSlidingToast(anchor, bottomMargin);
                isFirstShowSlidingToast = false;
                SharedPreferencesUtil.getInstance(this).putBooleanSP("SlidingToast", false);
            }
        }

    }

    private void runChangeConfiguration() {
        changeConfiguration();
    }

    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Dismissing the privacy dialog finishes without any save prompt. Otherwise the save dialog
     * appears when isfTrackView.hasUnsavedStrokes() is true or mSaveEnable is set.
     */
    private void onChangedDialogConfirm(DialogInterface dialog, int which) {
        if (dismissPrivacyDialog()) {
            finish();
            return;
        }
        if (isfTrackView.hasUnsavedStrokes() || mSaveEnable) {
            showSaveDialog(null);

        } else {
            doActionWhenExit();
        }


    }

    private void onSignPopupDismiss(DialogInterface dialog) {
        setStateType(0);
        stateType = 0;
        isfTrackView.setPenType(10);
        updateSignToolbar();
    }

    private void onOpenFailedConfirm(int pageCount, String msg) {
        finish();
    }

    /**
     * The document layout's top margin follows the title bar (top + curMargin). Layout params are
     * set only when the margin changes, so frames with no change cause no relayout.
     */
    private void onTitleBarAnimationUpdate(int top, int params, int startMargin, ValueAnimator animation) {
        int curMargin = (Integer) animation.getAnimatedValue();

        mTitleBar.setTranslationY(curMargin);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
        int targetMargin = top + curMargin;
        if (params1.topMargin != targetMargin) {
            params1.topMargin = targetMargin;
            documentLayout.setLayoutParams(params1);

        }

        // move the control bar proportionally to the title bar, clamped to its height
        float assumeMax = (float) mControlBar.getHeight() / mTitleBar.getHeight();
        int maxMargin = mControlBar.getHeight();

        // Direction depends on whether params exceeds startMargin. The result is clamped to [0,
        // control bar height]. For example, a 150px control bar and a 100px title bar give a ratio
        // of 1.5, so curMargin -20 moves a translation of 60 to 30.
        float dep = params > startMargin ? -curMargin : curMargin;
        float target = mControlBar.getTranslationY() + assumeMax * dep;
        if (target > maxMargin) {
            target = maxMargin;
        }
        if (target < 0) {
            target = 0;
        }
        mControlBar.setTranslationY(target);
        mZoomToast.setTranslationY(target);
    }

    /**
     * Stored row layout as read here: [2] file last-modified time, [3] page, [4] visual page, [5]
     * x offset, [6] y offset. Malformed numbers throw NumberFormatException.
     */
    private void loadDocumentPositionInfo(String path) {
        if (path == null || mDBController == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        String[] fileInfo = mDBController.queryPositionInfo(path);
        if (fileInfo != null) {
            // a stored position is only valid while the file is unchanged
            if (Long.parseLong(fileInfo[2]) != file.lastModified()) {
                mDBController.deletePositionInfo(path);
            } else {
                float offsetY = 0;
                float offsetX = 0;


                int page = Integer.parseInt(fileInfo[3]);
                int pageVisual = Integer.parseInt(fileInfo[4]);
                offsetX = Float.parseFloat(fileInfo[5]);
                offsetY = Float.parseFloat(fileInfo[6]);


                pageToGoTo = pageVisual;
                distanceX = offsetX;
                distanceY = offsetY;


                // The jump is posted to this thread's looper, so it runs after the current call
                // returns rather than inside it.
                Handler handler = new Handler();
                final int finalPageVisual = pageVisual;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        documentView.goToVisualPage(page, finalPageVisual, distanceX, distanceY);
                    }
                });



            }
        }
        // This is set even when no row exists or the row was stale, but not when the path is null
        // or the file is missing.
        mDocumentPositionInfoLoaded = true;
    }


    /**
     * Outcome of opening a file: opened, password required, or failed with an exception.
     */
    enum OpenFileResult {
        RET_OK,
        RET_PASSWORD,
        RET_EXCEPTION,
    }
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
                String SaveDir = ImgUtils.USER_TEMP_PATH;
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
                            }, ActionReporter.useShortDelay ? 200 : 1500);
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

        String saveDir = ImgUtils.USER_TEMP_PATH + File.separator;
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

    private void recordCastBitmap(Bitmap bitmap) {
    }

    private void refreshAnnotData(boolean bUpdateNavigationMsg) {
        ImageLoader.getInstance().clearCache();
    }

    private void restoreTextAnnotMode() {
        selectedAnnotIndex = -1;
        pageIndexOfselectedAnnotIndex = -1;

        // 初始化批注字号
        mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);

        // 隐藏输入框
        mDragZoomEditText.reset();
        mDragZoomEditText.setVisibility(View.GONE);

        // 隐藏弹出的批注菜单
        doHideTextAnnotPopoverMenu();

        // 隐藏键盘
        SoftInputUtils.hideSoftInput(documentView);
    }

    /**
     * 保存当前的文本批注内容并刷新视图
     *
     * @return 保存文本批注内容成功并刷新成功:true 否则:false
     */
    private boolean saveCurrentTextAnnotAndRefreshView() {
        // May be called before the edit box exists; restoreTextAnnotMode has no such guard.
        if (mDragZoomEditText == null) {
            return false;
        }

        // 文本
        String text = mDragZoomEditText.getFormatContent();
        // 文本框位置
        RectF rectF = mDragZoomEditText.getRect();
        // 文本区域位置
        RectF textRectF = mDragZoomEditText.getTextRect();
        // 这里选中的是哪个页面,就保存在哪个页面
        int pageIndex;
        try {
            // A rectangle outside every page throws; nothing is saved and the selection fields
            // stay unchanged.
            pageIndex = findWhichPageTextAnnotIn(rectF);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // 字体大小
        float textSize = mTextSizeOfTextAnnot;
        // 字体颜色
        int textColor = mDragZoomEditText.getTextColor();
        // 行间距
        float leading = mDragZoomEditText.getContentLeading();

        int[] annotIndexAndPage = saveTextAnnotToMemory(pageIndex, text, textSize, textColor, leading, rectF, textRectF);
        // Both fields are assigned before the failure check, so a failed save leaves -1 markers as
        // the selection.
        selectedAnnotIndex = annotIndexAndPage[0];
        pageIndexOfselectedAnnotIndex = annotIndexAndPage[1];

        // 保存失败
        if (annotIndexAndPage[0] == -1 || annotIndexAndPage[1] == -1) {
            return false;
        }

        // 刷新批注列表（单个页面刷新，否则坐标不对）
        refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);

        return true;
    }

    /**
     * 保存文档打开的位置信息
     *
     * @param filePath 文件路径
     */
    private void saveDocumentPositionInfo(String filePath) {
        // No path or no database controller means nothing is recorded.
        if (null != filePath && null != mDBController) {
            // 打开的文件是否存在
            File file = new File(filePath);
            if (!file.exists()) {
                // 文件已不存在
                return;
            }
            // 文件的最后修改时间
            String modifyTime = Long.toString(file.lastModified());
            // 获取当前顶层页
            int currentPage = documentView.getCurrentPage();
            String pageIndex = Integer.toString(currentPage);
            // 获取要跳转到的页
            currentPage = documentView.getPageToGoTo(true);
            String pageToGoTo = Integer.toString(currentPage);
            // 获取页面当前的偏移量
            PointF pointF = documentView.getDistanceXY(true);
            String pageOffsetX = Float.toString(pointF.x);
            String pageOffsetY = Float.toString(pointF.y);

            // 查询已有的位置信息
            String[] pdfPosition = mDBController.queryPositionInfo(filePath);
            // Query first so each file has a single row: insert on first close, update afterwards.
            if (null == pdfPosition) {
                mDBController.insertPositionInfo(filePath, modifyTime,
                        pageIndex, pageToGoTo, pageOffsetX, pageOffsetY);
            } else {
                // 更新文档位置信息
                mDBController.updatePositionInfo(filePath, modifyTime,
                        pageIndex, pageToGoTo, pageOffsetX, pageOffsetY);
            }
        }
    }

    /**
     * 保存pdf文件
     *
     * @param filePath 保存到的路径
     * @param flag 0仅仅保存 1保存后退出 2保存后分享 3保存后打印
     */
    private void savePdfFile(final String filePath, final int flag) {
        // 当批注存在的时候 才允许点击保存
        if (mSaveEnable) {
            // The dialog is shown on the calling thread before the worker starts; every branch
            // below dismisses it on the UI thread.
            ProgressDialogUtil.Instance().showSaveNewDlg(this);
            // 当前的毫秒数
            final long start = System.currentTimeMillis();
            final String path = filePath;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // 这里不区分模式 走统一的批注保存
                    drawPathToMemory(false);

                    // 将墨迹保存到对应的传参的路径
                    boolean result = new PdfiumWrite(getApplicationContext(), pdfiumCore, pdfDocument).saveToPdf(path);
                    if (result) {
                        // View, broadcast and dialog work must run on the UI thread, not on this
                        // worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 通知系统 保存文件
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(path))));
                                // Disabling the save button also clears mSaveEnable, so
                                // savePdfFile does nothing until modifyStateChange enables it
                                // again.
                                setViewEnable(mSaveImage, false);
                                setViewEnable(mUndoImage, false);
                                setViewEnable(mRedoImage, false);
                                // 清除所有的墨迹
                                isfTrackView.clearStrokes();
                                isfTrackView.resetPageData(true);
                                // Flag 0 (or any unknown value) stays in the document and reloads
                                // annotations from the saved state.
                                if (flag == 1) {
                                    backPressed();
                                } else if (flag == 2) {
                                    shareFile(path);
                                } else if (flag == 3) {
                                    sendFileToPrint(path);
                                } else if (documentView != null) {
                                    documentView.refreshViewRect();
                                    refreshAnnotData(true);
                                    documentView.initEnvData(stateType, mIsLandscape);
                                }
                                // 超过1秒不需要延时
                                if ((System.currentTimeMillis() - start) > 1000) {
                                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                    showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                } else {
                                    // 不足1秒时延时关闭 避免闪烁
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                        }
                                    }, 500);

                                }
                            }
                        });
                        // Runs on the worker thread. The extension is the last dot-separated part,
                        // e.g. "a.b.pdf" gives "pdf"; a name without a dot reports the whole name.
                        String[] format = mFileName.split("\\.");
                        ActionReporter.reportSave(format[format.length - 1]);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_failed));
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 将缩略图列表滚动到当前页
     */
    private void scrollGridview() {
        int currentPage = documentView.getCurrentPage();
        int numPages = 0;

        // Thumbnails scroll only in portrait.
        if (!mIsLandscape) {
            // 竖屏显示的gridviw的格式 因此要判断gridview中是否到最底部
            numPages = pdfiumCore.getPageCount(pdfDocument);
            // If the row starting at the current page would run past the last page, scroll to the
            // end instead. Example: 3 columns, 10 pages, current page 9: 9 - 1 + 3 = 11 > 10, so
            // the grid scrolls to position 9, bounded by 9.
            if (currentPage - 1 + mGirdView.getNumColumns() > numPages) {
                // 这时候直接翻到底部
                mGirdView.smoothScrollToPosition(currentPage, numPages - 1);
            } else {
                mGirdView.smoothScrollToPositionFromTop(currentPage, 2);
            }
        }
    }

    /**
     * 开始搜索
     *
     * @param s 搜索的文本内容
     */
    private void searchStart(String s) {
        // 如果在搜索的过程中 不让重新触发搜索啊
        if (mTaskSearchAll != null && mTaskSearchAll.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (pdfSearchControl != null) {
            pdfSearchControl.reset();
        }

        searchNext(s);
    }

    /**
     * 下一个或者上一个
     *
     * @param string 搜索的文字
     */
    private void search(final String string, boolean nextOrPre) {

        // Created lazily on the first search and reused afterwards.
        if (pdfSearchControl == null) {// 表明还没有进行过全文本 搜索
            pdfSearchControl = new PdfSearchControl(pdfiumCore, pdfDocument);
        }

        // 判断是否需要搜索全部，当在查找的过程中退出然后再进入，查找的文本和上一次是相同的，就不会再进行二次查找了。
        if (pdfSearchControl.isAllSearched(string)) {
            List<RectF> searchResult = pdfSearchControl.doSearch(string, nextOrPre);
            if (searchResult == null || searchResult.isEmpty()) {
                // The "no result" toast is delayed 300 ms through the activity handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSearchToast(0);
                    }
                }, 300);
            } else {
                // 让当前文档视图跳转到搜索到的位置
                documentView.scrollToSearch(nextOrPre, searchResult.get(0));
                // Index 0 holds the total match count, index 1 the current match.
                int[] counts = new int[2];
                counts[0] = pdfSearchControl.getSearchCounts();
                counts[1] = pdfSearchControl.getSearchIndex();
                // 更新搜索的计数
                onSearchProgress(counts);
                if (nextOrPre && pdfSearchControl.is2First()) {// 当前是第一个
                    onSearchToast(1);
                }
                if (!nextOrPre && pdfSearchControl.is2Last()) {// 当前是最后一个
                    onSearchToast(2);
                }

            }
            return;
        } else {
            // 如果在搜索的过程中 不让重新触发搜索啊
            if (mTaskSearchAll != null && mTaskSearchAll.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            mTaskSearchAll = new SearchAllTask(string);
            mTaskSearchAll.execute();
        }
    }

    /**
     * 搜索下一个
     *
     * @param string 搜索的文字
     */
    private void searchNext(final String string) {
        search(string, true);
    }

    /**
     * 搜索上一个
     *
     * @param string 搜索的文字
     */
    private void searchPrevious(final String string) {
        search(string, false);
    }

    /**
     * 退出搜索
     */
    private void searchQuit() {
        if (pdfSearchControl != null) {
            pdfSearchControl.reset();
        }

        if (documentView != null) {
            documentView.postInvalidate();
        }
    }

    /**
     * 设置编辑状态的改变动作
     */
    private void setModifyCallback() {
        isfTrackView.setIsfTrackViewListener(new IsfTrackView.ModifyListener() {
            @Override
            public boolean annotHide(int mPage, int annotIndex) {
                // During playback, hide and show requests are swallowed but still reported as
                // handled.
                if (isPdfPlaying) {
                    return true;
                }
                // The annotation list is rebuilt before the page is redrawn, so the redraw sees
                // the new visibility.
                pdfiumCore.hiddenAnnot(pdfDocument, mPage, annotIndex);
                pdfiumCore.refreshPageAnnotList(pdfDocument, mPage);
                documentView.refreshViewPage(mPage);
                return true;
            }

            @Override
            public boolean annotShow(int mPage, int annotIndex) {
                if (isPdfPlaying) {
                    return true;
                }
                pdfiumCore.showInkAnnot(pdfDocument, mPage, annotIndex);
                pdfiumCore.refreshPageAnnotList(pdfDocument, mPage);
                documentView.refreshViewPage(mPage);
                return true;
            }

            @Override
            public void modifyStateChange(int page) {
                if (isPdfPlaying) {
                    if (stateType != MODE_PARENT) {
                        showPresation();
                        // -1 means no specific page, so the undo icon is left as is.
                        if (page != -1) {
                            updateRevokeBtnIcon(InkPageManager.getPage(page).canRevoke());
                        }
                    }
                } else {
                    // Enabling save here also sets mSaveEnable, which savePdfFile checks.
                    setViewEnable(mSaveImage, true);
                    setViewEnable(mRedoImage, InkPageManager.getInstance().canRedo());
                    setViewEnable(mUndoImage, InkPageManager.getInstance().canUndo());
                }
            }
        });
    }

    /**
     * 设置翻页回调
     */
    private void setPageChangedCallBack() {
        showingView.setPageChangedCallBack(new ReaderView.PageChangedCallBack() {

            @Override
            public void modifyStateChange(boolean canUndo) {
                updateRevokeBtnIcon(canUndo);
                Log.i("PdfMainActivity", "PageChangedCallBack--- modifyStateChange");
            }

            @Override
            public void onEnd(boolean isLast) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- onEnd");
                // The next-page button's alpha below follows its enabled state: 30 on the last
                // page, 255 otherwise.
                pdfPlayIsfMenu.nextPage.setEnabled(!isLast);
                if (isLast) {
                    String string = getResources().getString(com.syrotro.appres.R.string.yozo_play_last_tip);
                    PdfPlayTipDialog dialog = new PdfPlayTipDialog(PDFActivityNormal.this, string);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监控/拦截/屏蔽返回键
                                // Only the first back event dismisses and leaves; key repeats are
                                // ignored. Returning false leaves the key unconsumed.
                                if (event.getRepeatCount() == 0) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                                return false;
                            }
                            return false;
                        }
                    });
                    dialog.show(isShowPlayTitle);
                    // The tip closes itself after 2 s, unless the activity is finishing or the
                    // user has already closed it.
                    new Handler().postDelayed(() -> {
                        if (!isFinishing()
                                && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, 2000);
                    pdfPlayIsfMenu.nextPage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.nextPage.setImageAlpha(255);
                }
                // Reaching the end means this is not the first page, so previous is always
                // re-enabled.
                pdfPlayIsfMenu.prePage.setImageAlpha(255);
                pdfPlayIsfMenu.prePage.setEnabled(true);
            }

            @Override
            public void onStart(boolean isFirst) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- onStart");
                pdfPlayIsfMenu.prePage.setEnabled(!isFirst);
                if (isFirst) {
                    String string = getResources().getString(com.syrotro.appres.R.string.yozo_play_first_tip);
                    PdfPlayTipDialog dialog = new PdfPlayTipDialog(PDFActivityNormal.this, string);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监控/拦截/屏蔽返回键
                                if (event.getRepeatCount() == 0) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                                return false;
                            }
                            return false;
                        }
                    });
                    dialog.show(isShowPlayTitle);
                    new Handler().postDelayed(() -> {
                        if (!isFinishing()
                                && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, 2000);
                    pdfPlayIsfMenu.prePage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.prePage.setImageAlpha(255);
                }
                // Leaving the start means a later page exists, so next is always re-enabled.
                pdfPlayIsfMenu.nextPage.setEnabled(true);
                pdfPlayIsfMenu.nextPage.setImageAlpha(255);
            }

            @Override
            public void pageChanged(int mIndex) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- pageChanged");
                // The thumbnail list may not be built yet; the page change then updates nothing.
                if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
                    PDFPlayThumbnailAdapter playThumbnailAdapter = (PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter();
                    playThumbnailAdapter.setCurrentSelect(mIndex);
                    //滑动到指定位置
                    pdfPlayOutlineLayout.scrollToPosition(mIndex);
                }
            }
        });
    }

    /**
     * 重新显示权限弹框以适配夜间模式
     */
    private void setPermissionDialogNightMode() {
        // Only a dialog that is showing is rebuilt, so it picks up the current theme. One that is
        // not showing is left alone.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
            showAlertDialog(hasPermission());
        }
    }

    /**
     * 设置搜索框的还原状态
     *
     * @param str 要处理的文字
     */
    private void setSearchBarOriginalState(String str) {
        // str must not be null. An empty query disables the search button and hides the control
        // bar.
        if (str.isEmpty()) {
            setViewEnable(mBtnSearchControl, false);
        } else {
            setViewEnable(mBtnSearchControl, true);
        }
        ((View) mTitleBar.findViewById(R.id.yozopdf_title_bar_search_text_delete))
                .setVisibility(str.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        searchQuit();
        if (str.isEmpty()) {
            showSearchControlBar(!str.isEmpty(), true, false);
        }
    }

    /**
     * 设置模式类型
     *
     * @param type 模式类型
     */
    private void setStateType(int type) {
        if (documentView != null) {
            if (stateType != type) {
                //退出当前模式
                if (stateType == MODE_PARENT) {
                    documentView.stopScroller();
                }
                //切换模式
                if (type == MODE_PARENT) {
                    isfTrackView.setStateType(type);
                } else {
                    // Posted to the handler, so initEnvData runs after the current message.
                    // documentView is checked again because it may have changed by then.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (documentView != null) {
                                documentView.initEnvData(type, mIsLandscape);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置文件名称
     *
     * @param filePath 文件路径
     */
    private void setTitleBarFileName(String filePath) {
        if (mFilenameView != null) {
            String name = filePath;
            // Only the last extension is removed: "report.v2.pdf" shows "report.v2". A null path
            // throws.
            if (filePath.lastIndexOf(".") != -1) {
                name = filePath.substring(0, filePath.lastIndexOf("."));
            }

            // Every occurrence of mTime is removed from the displayed name.
            name = name.replace(mTime, "");
            mFilenameView.setText(name);
        }
    }

    /**
     * @param view    要更新可用状态的视图
     * @param enabled 是否可用
     */
    private void setViewEnable(View view, boolean enabled) {
        // The save button's state doubles as the mSaveEnable gate used by savePdfFile.
        if (view == mSaveImage) {
            mSaveEnable = enabled;
        }

        view.setEnabled(enabled);
        // Disabled views are dimmed to 30% opacity.
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * 是否需要显示快速滚动条
     *
     * @param  curTime      当前时间
     * @param  curOffset_y  当前位置
     * @return              真假
     */
    private boolean shouldShowFastScrollBar(long curTime, int curOffset_y) {
        // The first sample after a reset (-1 markers) only records the baseline and never shows
        // the bar.
        if (scrollStartTime < 0 || scrollStartOffset < 0) {
            scrollStartTime = curTime;
            scrollStartOffset = curOffset_y;
            return false;
        }
        // Samples within 200 ms of the baseline are too short to judge and leave the baseline
        // unchanged.
        if ((curTime - scrollStartTime) <= 200L) {
            return false;
        }

        // Speed in pixels per second. Example: 600 px moved in 300 ms gives 2000 px/s; with a
        // layout 1000 px high the threshold is 2500 px/s, so the bar stays hidden.
        double speed = Math.abs(curOffset_y - scrollStartOffset) * 1.0 / (curTime - scrollStartTime) * 1000.0;
        if (speed > documentLayout.getHeight() * 2.5f) {
            return true;
        }
        // The baseline moves only after a slow sample. A fast scroll keeps its start point, so
        // later calls keep measuring from where the fast scroll began.
        scrollStartTime = curTime;
        scrollStartOffset = curOffset_y;
        return false;
    }

    private void showActionTwo() {
        if(actionTwoDialog != null){
            return;
        }
        //显示paste, copy,cut,delete
        hideActionOne();
        // Only one popover is shown at a time. A second call while this one is open does nothing,
        // and the other menu is closed first.
        RectF rectF = mDragZoomEditText.getRect();
        Rect rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        actionTwoDialog = TextAnnotUIHelper.showActionTwoPopoverMenu(
                documentView, this, rect,
                (action, buttons) -> {
                    switch (action) {
                        case DELETE:
                            doDeleteSelection();
                            break;
                        case CUT:
                            // Copy has to run before delete, or the cut text would already be
                            // gone.
                            doCopy();
                            doDeleteSelection();
                            break;
                        case COPY:
                            doCopy();
                            break;
                        case PASTE:
                            doPaste();
                            break;
                    }
                    hideActionTwo();
                    return;
                }
        );
    }

    private void showActionOne() {
        if(actionOneDialog != null){
            return;
        }
        //显示select, select all, paste
        hideActionTwo();
        RectF rectF = mDragZoomEditText.getRect();
        Rect rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        actionOneDialog = TextAnnotUIHelper.showActionOnePopoverMenu(
                documentView, this, rect,
                (action, buttons) -> {
                    switch (action) {
                        case SELECT:
                            // With the cursor at 0, the first character is selected, if there is
                            // one. Otherwise the character before the cursor is selected. For
                            // example, a cursor at 5 selects 4..5.
                            int index = mDragZoomEditText.getSelectionStart();
                            if (index == 0) {
                                if (mDragZoomEditText.getContent().length() > 0) {
                                    mDragZoomEditText.setSelection(index, index + 1);
                                }
                            } else {
                                mDragZoomEditText.setSelection(index -1, index);
                            }
                            showActionTwo();
                            break;
                        case SELECT_ALL:
                            mDragZoomEditText.selectAll();
                            showActionTwo();
                            break;
                        case PASTE:
                            doPaste();
                            break;
                    }
                    hideActionOne();
                    return;
                }
        );
    }

    private void showDragZoomEditText(RectF rectF) {
        // Alpha is set to 0 before the view becomes visible so it does not flash at full opacity
        // before the 800 ms fade-in.
        mDragZoomEditText.setAlpha(0f);
        mDragZoomEditText.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mDragZoomEditText, "alpha", 0f, 1f);
        alpha.setDuration(800);

        alpha.start();
        mDragZoomEditText.showDragZoomInputAtRect(rectF);
    }

    private void showDragZoomEditTextInCenterOfWindow() {
        int documentViewHeight = documentView.getHeight();
        int documentViewWidth = documentView.getWidth();


        int width = (int) (TextAnnotConstants.DEFAULT_INPUT_WIDTH_RATIO * AndroidScreenUtil.getWithOfCurrentWindow(getApplicationContext()));
        // The height tracks the page zoom, so at zoom 2 a 12-unit text size is measured as 24.
        float textSize = mTextSizeOfTextAnnot * documentView.getCurrentPageRealZoom();
        float height = mDragZoomEditText.getTextHeight(textSize) + mDragZoomEditText.getEditTextVerticalPadding();

        RectF willShowRect = new RectF();
        willShowRect.set(
                documentViewWidth/2,
                documentViewHeight/2,
                documentViewWidth/2,
                documentViewHeight/2
        );
        // Negative insets grow the centre point into a width x height box. For example, a
        // 1000x2000 view, width 600 and height 80 give 200..800 by 960..1040.
        willShowRect.inset( - width/2,  - height/2f);

        float offset = caculateOffsetToCurrentPageBottom(willShowRect); //当前页是否够显示
        // With one page, a box that does not fit above the page bottom moves to the page centre.
        // With several pages, a box crossing a page edge moves up to that page's bottom, less
        // 20dp.
        if (documentView.getPageSize() == 1) { //只有一页
            if (offset < 0) {  //当前的位置显示不下了
                final float off = caculateOffsetToCurrentPageCenter(willShowRect);
                willShowRect.offset(0, off);
            }
        } else {
            int page = findIntersectNotContainPageIndexInvaildPagespacing(willShowRect);
            if (page != -1) {
                final float off = caculateOffsetToPageBottom(page, willShowRect) - DensityUtil.dp2px(20);
                willShowRect.offset(0, off);
            }
        }

        showDragZoomEditText(willShowRect);
        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
        mDragZoomEditText.setContent("", true, true);
        //自动显示键盘
        mDragZoomEditText.switchToStatus(DragZoomEditText.WidgetStatus.EDIT_ABLE);
        mDragZoomEditText.getTopEditText().requestFocus();
        // The keyboard is requested 50 ms after focus rather than at once. Focus must be on the
        // top edit text first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInputWindow(mDragZoomEditText.getTopEditText());
            }
        }, 50);
    }

    private void showInput(final EditText et) {
        et.requestFocus();
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard is requested 100 ms after focus, and only if the input method
                // service is available.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }

    private void showAllBars(boolean withAnim, boolean isCurrentPageVisible) {
        // withAnim chooses between showing and hiding. The second flag is passed on to each bar as
        // its animate argument.
        if (withAnim) {
            showTitleBar(isCurrentPageVisible);
            showControlBar(isCurrentPageVisible);
        } else {
            hideTitleBar(isCurrentPageVisible);
            hideControlBar(isCurrentPageVisible);
        }
    }

    private void showControlBar(boolean animate) {
        if (mControlBar == null) {
            return;
        }
        if (animate) {
            mControlBar.startAnimation(mAniViewBottomIn);
        }
        // The translation is reset whether or not the bar animates, so it always ends in place and
        // the zoom toast moves with it.
        mControlBar.setTranslationY(0);
        mZoomToast.setTranslationY(0);
    }

    /**
     * 提示不支持SD卡，确认后打开选择保存路径的对话框
     */
    private void showConfirmSDcardDilaog(boolean isConfirmSDC) {
        DialogFactory.createTwoButtonDialogFromResIds(PDFActivityNormal.this, null
                , getResources().getString(com.syrotro.appres.R.string.yozo_ui_not_support_sdcard),
                com.syrotro.office.base.R.string.a0000_key_ok, com.syrotro.office.base.R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button acts: it opens the save-path dialog. Cancel has no
                        // listener.
                        showSelectSavePathDialog(0);
                    }
                }, null
        ).show();
    }

    private void showChangedDialog() {
        // Nothing is shown until the document has opened.
        if (!mOpened) {
            return;
        }
        // Only one night-mode dialog is kept. A showing one is dismissed before the new one is
        // made.
        if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }

        nightModeChangedDialog = DialogFactory.createTwoButtonDialogFromResIds(this, null, getString(com.syrotro.office.home.ui.R.string.yozo_ui_prompt_night_mode_changed), com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document, 0, (dialog, which) -> onChangedDialogConfirm(dialog, which), null);

        nightModeChangedDialog.show();
    }

    private void showOpenFailedInfo(int reason, String absolutePath) {
        // The file type is the text after the last dot. A name with no dot reports the whole name.
        String[] nameParts = mFilePath.split("\\.");
        ActionReporter.setFileType(nameParts[nameParts.length - 1]);
        // A reason of 0 is reported as error type 4. Any other reason is reported as 1.
        final String errType = reason == 0 ? Integer.toString(4) : Integer.toString(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reporting runs after a delay, and any exception is swallowed so it cannot
                // interrupt the failure screen.
                try {
                    ActionReporter.reportOpenFailed(errType, IntentUtils.getIntentFrom(PDFActivityNormal.this),
                            getStartFrom(), new File(absolutePath).getParent(), contentFilePath);
                } catch (Exception e) {
                }
            }
        }, ActionReporter.useShortDelay ? 200 : 1500);

        if (mTitleBarView != null) {
            mTitleBarView.setVisibility(View.GONE);
        }
        findViewById(R.id.yozopdf_application_frame_control_bar).setVisibility(View.GONE);
        if (documentLayout != null) {
            ((ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams()).topMargin = -StatusBarUtil.getStatusBarHeight(this);
        }
        new OpenInOtherAppDialog(this, type, absolutePath, (which, path) -> onOpenFailedConfirm(which, path)).show();
    }

    private void showInsertSignPopup() {
        // Any earlier popup is dismissed and dropped so only one sign popup exists.
        if (insertSignPopup != null) {
            if (insertSignPopup.isShowing()) {
                insertSignPopup.dismiss();
            }
            insertSignPopup = null;
        }

        insertSignPopup = new Dialog(this) {
            private void onAnnotButtonClicked(View view) {
                cancel();
                View controlBar = isfControlBar;
                if (controlBar.getVisibility() != View.VISIBLE || isfBottomToolbar.getVisibility() != View.VISIBLE ) {
                    //控制条没有显示
                    restoreTextAnnotMode();
                } else {
                    //控制条和底部按钮栏同时显示
                    restoreTextAnnotMode();
                    // When both bars are showing, the control bar slides out now and is hidden
                    // without animation once the keyboard appears.
                    onKeyboardVisibleCallbackOnce(() -> hideViewNoAnimation(controlBar));
                    AnimationUtil.bottomToolbarSlideOutHide(controlBar, null);
                }
                showDragZoomEditTextInCenterOfWindow();
            }

            private void hideViewNoAnimation(View view) {
                AnimationUtil.showOrHideNoAnimation(view, false);
            }

            private void fixDialogPosition() {
                Rect rect1 = new Rect();
                final View rootView = PDFActivityNormal.this.findViewById(android.R.id.content);
                rootView.getGlobalVisibleRect(rect1);


                final int x1 = rect1.centerX();
                rect1.setEmpty();
                final View buttonView = isfBottomToolbar.getItemView(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign);
                if (null != buttonView) {
                    buttonView.getGlobalVisibleRect(rect1);
                }

                final int x2 = rect1.centerX();

                Window dialogWindow = getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.TOP;
                // The panel has not been laid out yet, so it is measured unconstrained here to get
                // the height used to place it above the button.
                insertSignLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int orientation = getContext().getResources().getConfiguration().orientation;
                // The panel's bottom edge goes 8dp above the sign button's top, with its bottom
                // padding added back. In landscape it moves 30dp lower, less the status bar height
                // when the foldable is used as a pad.
                lp.y = orientation ==
                        Configuration.ORIENTATION_LANDSCAPE ?  //横屏
                        rect1.top - insertSignLayout.getMeasuredHeight() + insertSignLayout.getPaddingBottom() - DensityUtil.dp2px(8) + (DensityUtil.dp2px(30)- (NexScreenUtils.isDeviceFoldAndScreenAsPad(getContext())?StatusBarUtil.getStatusBarHeight(getContext()):0)) :
                        rect1.top - insertSignLayout.getMeasuredHeight() + insertSignLayout.getPaddingBottom() - DensityUtil.dp2px(8);

                UiUtil.MultiWindowParams multiWindowParams = new UiUtil.MultiWindowParams();
                // Outside multi-window the status bar height is always taken off. In multi-window
                // mode, whether it is taken off depends on the mode and position that UiUtil
                // reports.
                if (!UiUtil.isInMultiWindowMode(PDFActivityNormal.this, multiWindowParams)) {
                    lp.y -= StatusBarUtil.getStatusBarHeight(PDFActivityNormal.this);
                } else if (multiWindowParams.multiWindowMode != 7 &&
                            multiWindowParams.multiWindowPosition != 4 &&
                            (multiWindowParams.multiWindowPosition != 1 && multiWindowParams.multiWindowPosition != 2 || NexScreenUtils.isDeviceFoldAndScreenAsPad(PDFActivityNormal.this)))
                {
                    lp.y -= StatusBarUtil.getStatusBarHeight(PDFActivityNormal.this);
                }
                // The horizontal offset is the distance from the content centre to the sign button
                // centre. For example, 540 and 800 give 260. If the button is missing, the rect
                // stays empty, so its centre is 0.
                lp.x = x2 - x1;
                dialogWindow.setAttributes(lp);
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                View signLayout = insertSignLayout.findViewById(R.id.yozopdf_ly_isf_sign);
                if (null != signLayout) {
                    int startY = signLayout.getTop();
                    int endY = signLayout.getBottom();
                    int startX = signLayout.getLeft();
                    int endX = signLayout.getRight();
                    int paddingX = DensityUtil.dp2px(26);
                    // Horizontally the touch area is widened by 26dp on each side. A touch outside
                    // either layout's box cancels the popup.
                    if (x < startX - paddingX || x > endX + paddingX || y < startY || y > endY) {
                        cancel();
                    }
                }
                View showSignLayout = insertSignLayout.findViewById(R.id.yozopdf_ly_annot);
                if (null != showSignLayout) {
                    int startY = showSignLayout.getTop();
                    int endY = showSignLayout.getBottom();
                    int startX = showSignLayout.getLeft();
                    int endX = showSignLayout.getRight();
                    int paddingX = DensityUtil.dp2px(26);
                    if (x < startX - paddingX || x > endX + paddingX || y < startY || y > endY) {
                        cancel();
                    }
                }
                return super.onTouchEvent(event);
            }


            @Override
            protected void onStart() {
                super.onStart();
                // The position is recomputed on every start because it depends on where the sign
                // button currently is.
                fixDialogPosition();
            }

            @Override
            protected void onStop() {
                super.onStop();
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView findView = findViewById(R.id.yozopdf_text_annot);
                TextViewWithWeight.setFontWeight(findView,70);
                View showSignLayout = findViewById(R.id.yozopdf_ly_annot);
                showSignLayout.setOnClickListener(view -> onAnnotButtonClicked(view));
                // This replaces the inflated view with the panel inside the dialog content, which
                // the position code measures.
                insertSignLayout = findViewById(R.id.yozopdf_isf_sign_panel);
                TextView textView = insertSignLayout.findViewById(R.id.yozopdf_isf_sign);
                TextViewWithWeight.setFontWeight(textView,70);

                Window window = getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Transparent, undimmed and watching outside touches, so the popup floats over the
                // document and can close on an outside tap.
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.windowAnimations = R.style.yozo_pdf_insert_sign_bottom_anim;

                window.setAttributes(lp);

            }
        };

        // The content is inflated and set before show() so the dialog's onCreate can find its
        // views.
        insertSignLayout = View.inflate(this, R.layout.yozopdf_isf_sign_panel_layout, null);
        VivoButtonAnimationUtil.setNoStrokeButtonAnimation(insertSignLayout , insertSignButtonIds);
        insertSignPopup.setContentView(insertSignLayout);
        insertSignPopup.setCancelable(true);
        insertSignPopup.setCanceledOnTouchOutside(true);
        insertSignPopup.setOnDismissListener(dialog -> onSignPopupDismiss(dialog));
        insertSignPopup.show();
    }

    private void showOrHideFastScrollBar(boolean show, final boolean isAnim) {
        if (documentView != null) {
            documentView.setShowScrollBar(show);
        }

        // Both animations are cancelled first so the bar does not keep running the opposite slide
        // while this call changes its state.
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }

        if (show) {
            if (fastScrollBar.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!isAnim) {
                fastScrollBar.setVisibility(View.VISIBLE);
                return;
            }
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(PDFActivityNormal.this,
                        isRTL ? com.syrotro.office.home.ui.R.anim.anim_left_in : com.syrotro.office.home.ui.R.anim.anim_right_in);
            }
            fastScrollBar.setVisibility(View.VISIBLE);
            fastScrollBar.startAnimation(showAnimation);

        } else {
            if (fastScrollBar.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!isAnim) {
                fastScrollBar.setVisibility(View.INVISIBLE);
                return;
            }
            // Animations are loaded once and then reused, so the direction comes from isRTL as it
            // was at first use.
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(PDFActivityNormal.this,
                        isRTL ? com.syrotro.office.home.ui.R.anim.anim_left_out : com.syrotro.office.home.ui.R.anim.anim_right_out);

                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar becomes INVISIBLE only when the slide-out ends, so it stays on
                        // screen while it animates away and keeps its layout space afterwards.
                        fastScrollBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            fastScrollBar.startAnimation(hideAnimation);
        }
    }

    private void showOrHideFastScrollPreview(boolean show) {
        if (show) {
            fastScrollPreview.setVisibility(View.VISIBLE);
            PDFActivityNormal.this.fastScrollBar.getThumbBounds(scrollThumbBounds);
            // Centres the preview on the scroll thumb. When the bar is taller, the top is clamped
            // to [0, barHeight - previewHeight]. For example, bar 1000, preview 200 and thumb
            // centre 950 give 850, clamped to 800. A preview taller than the bar is not clamped.
            float top = scrollThumbBounds.centerY() - fastScrollPreview.getHeight() / 2f;
            if (fastScrollBar.getHeight() > fastScrollPreview.getHeight()) {
                top = Math.min(fastScrollBar.getHeight() - fastScrollPreview.getHeight(), Math.max(top, 0));
            }
            fastScrollPreview.setTranslationY(top);
        } else {
            fastScrollPreview.setVisibility(View.INVISIBLE);
        }
    }

    private void showPopoverMenu(final Rect anchorRect) {
        // Does not open a second menu while one is already showing.
        if (mPopoverMenu != null && mPopoverMenu.isShowing()) return;

        mPopoverMenu = TextAnnotUIHelper.showPopoverMenu(this.documentView,this, anchorRect,
                new TextAnnotUIHelper.PopoverMenuActionListener() {
                    @Override
                    public void onActionClicked(TextAnnotUIHelper.PopoverMenuAction actionId, View[] buttons) {
                        // COLOR marks the annotation dirty before the color menu opens and returns
                        // early. Font and remove actions fall through to the shared dirty call at
                        // the end.
                        if (actionId == TextAnnotUIHelper.PopoverMenuAction.COLOR) {
                            doHideTextAnnotPopoverMenu();
                            notifyTextAnnotDirty();
                            showTextAnnotTextColorPopoverMenu(anchorRect);
                            return;
                        } else if (actionId == TextAnnotUIHelper.PopoverMenuAction.INCREASE_FONT) {
                            // With no selected annotation (-1), the menu just closes and nothing
                            // is marked dirty.
                            if(pageIndexOfselectedAnnotIndex == -1){
                                doHideTextAnnotPopoverMenu();
                                return;
                            }

                            // -1 means no top has been recorded yet. Only the top before the first
                            // font step is kept, however many steps follow.
                            if(-1 == mDragZoomEditText.getLastTopBeforeZoom()){
                                mDragZoomEditText.setLastTopBeforeZoom(mDragZoomEditText.getRect().top);
                            }

                            // A larger font grows the box downward, so its bottom is limited by
                            // the distance to the view rect's bottom.
                            float maxOffsetBottom = caculateOffsetToViewRectBottom(mDragZoomEditText.getRect());
                            mDragZoomEditText.setBottomOffsetLimit(maxOffsetBottom);

                            increaseTextSize();

                        }else if(actionId == TextAnnotUIHelper.PopoverMenuAction.DECREASE_FONT){
                            if(pageIndexOfselectedAnnotIndex == -1){
                                doHideTextAnnotPopoverMenu();
                                return;
                            }

                            if(-1 == mDragZoomEditText.getLastTopBeforeZoom()){
                                mDragZoomEditText.setLastTopBeforeZoom(mDragZoomEditText.getRect().top);
                            }

                            // Negated so the upward movement of a shrinking box is limited by a
                            // negative offset.
                            float maxOffsetTop = -caculateOffsetToViewRectTop(mDragZoomEditText.getRect());
                            mDragZoomEditText.setTopOffsetLimit(maxOffsetTop);

                            decreaseTextSize();
                        } else if (actionId == TextAnnotUIHelper.PopoverMenuAction.REMOVE) {
                            removeTextAnnotAndRefreshView();
                            restoreTextAnnotMode();
                            doHideTextAnnotPopoverMenu();
                        } else {
                            // Unknown actions leave the annotation unmarked.
                            return;
                        }
                        notifyTextAnnotDirty();
                    }
                });
    }


    /**
     * 显示关闭对话框
     *
     * @param callback CloseCallback
     */
    private void showSaveDialog(final CloseCallback callback) {
        new CommonHintDialg(this) {
            @Override
            protected void bt1Clicked(Dialog dialog) {
                dialog.dismiss();

                // A text annotation still being edited is committed before saving, so the edit is
                // included in the file.
                if(isTextAnnotModeEnable()){
                    doUpdateOrNewTextAnnot();
                    restoreTextAnnotMode();
                }

                processSaveEvent(1);

                if (callback != null) {
                    callback.onSave();
                }

            }

            @Override
            protected void bt2Clicked(Dialog dialog) {
                dialog.dismiss();
                isfTrackView.clearStrokes();

                mSaveEnable = false;
                backPressed();

                if (callback != null) {
                    callback.onNoSave();
                }

            }

            @Override
            protected void bt3Clicked(Dialog dialog) {
                dialog.dismiss();

                if (callback != null) {
                    callback.onCancel();
                }
            }
        }.show();
    }

    /**
     * 展示双指滑动的提示窗
     */
    private void showScrollWidthTwoFingerTipDialog() {
        // Any exception while building or showing the tip is swallowed, so the activity carries on
        // without it.
        try {
            VivoUtils.SignDataType type = VivoUtils.SignDataType.TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS;
            // 防重复显示
            if (VivoUtils.readCommonFileSign(this, type)) {
                final com.airbnb.lottie.LottieAnimationView animationView = new com.airbnb.lottie.LottieAnimationView(this);
                NightModeUtil.setNightModeView(this, animationView, 0);
                animationView.setImageAssetsFolder("images");
                animationView.setAnimation("pdf_scroll_width_two_fingers_tutorial.json");
                animationView.setRepeatCount(ValueAnimator.INFINITE);
                animationView.playAnimation();
                BottomTipDialog.showDialog(this, animationView, null,
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_scrollwithdoublefinger_tip),
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_know), null,
                        new BottomTipDialog.Callback() {
                            @Override
                            public void onBtn1Clicked() {
                            }

                            @Override
                            public void onBtn2Clicked() {
                            }
                        });
                // 记录已显示(不再显示)
                VivoUtils.writeCommonFileSign(this, type, false);
            }

        } catch (Exception e) {
        }
    }

    private void showSearchControlBar(boolean isShow, boolean withAnimation, boolean isSearched) {
        View ll = findViewById(R.id.yozopdf_layout_search_controlbar);
        View btnPrev = ll.findViewById(R.id.yozopdf_control_bar_search_prev);
        View btnNext = ll.findViewById(R.id.yozopdf_control_bar_search_next);

        setViewEnable(btnPrev, isSearched);
        setViewEnable(btnNext, isSearched);

        // A shown bar with no search result resets the counter to "0/0".
        if (!isSearched && isShow) {
            mSearchProgress.setText("0/0");
        }

        int visibility = ll.getVisibility();
        if (isShow) {
            // 显示控制栏
            if (visibility != View.VISIBLE) {
                ll.setVisibility(View.VISIBLE);
                if (withAnimation) {
                    ll.startAnimation(mAniViewBottomIn);
                }
            }
        } else {
            // 隐藏控制栏
            if (visibility == View.VISIBLE) {
                ll.setVisibility(View.GONE);
                if (withAnimation) {
                    ll.startAnimation(mAniViewBottomOut);
                }
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
        mZoomToast.setLayoutParams(lp);

        // While hidden, the zoom toast is pushed down by the control bar's height. While shown, it
        // stays in place.
        float distance = 0;
        if (!isShow && null != mControlBar) {
            distance = mControlBar.getHeight();
        }
        mZoomToast.setTranslationY(distance);
    }

    private void showSearchingDialog(boolean isShow, final SearchAllTask searchTask) {
        if (isShow) {
            if (searchingDialog == null) {
                searchingDialog = new SearchingDialog(this, new SearchingDialog.SearchingListener() {
                    @Override
                    public void onCanceled() {
                        // Cancelling only raises the flag while the task is still running.
                        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING && pdfSearchControl != null) {
                            pdfSearchControl.setSearchingCancelled(true);
                        }
                    }
                });
            }
            if (!searchingDialog.isShowing()) {
                searchingDialog.show();
                // Back and outside touches do not dismiss the searching dialog.
                searchingDialog.setCancelable(false);
            }

        } else {
            if (searchingDialog != null && searchingDialog.isShowing()) {
                searchingDialog.dismiss();
            }
            // Dropped on hide so the next show builds a new dialog whose cancel listener holds the
            // current searchTask, not an older one.
            searchingDialog = null;
        }
    }

    private void showSelectSavePathDialog(final int type) {
        String path = mFilePath;
        // new File(String) throws on null, so a missing path becomes an empty one.
        if (mFilePath == null) {
            path = "";
        }
        SaveToLoalDialog dialog = new SaveToLoalDialog(this, new File(path), new SelecetSavePathBaseDialog.SaveClickCallback() {

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onSaveClicked(String fullFilePath, String fileName, boolean isToPdf) {
                // The extension reported is the text after the last dot. A name with no dot is
                // reported whole.
                String[] split = fileName.split("\\.");
                ActionReporter.reportFileExtension(split[split.length - 1]);
                mSavePath = fullFilePath;
                int index = mSavePath.lastIndexOf('/');
                // The name is the part after the last '/', or the whole path when there is no
                // slash.
                mFileName = index == -1 ? mSavePath : mSavePath.substring(index + 1);

                setTitleBarFileName(mFileName);
                savePdfFile(fullFilePath, type);
            }

        }, false, R.style.pdfTheme, 1, getIntent(), new SelecetSavePathBaseDialog.Callback() {
            @Override
            public void showToast(String toast) {
                showToastMessage(toast);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void showSelectedTextAnnot(int pageIndex, TextAnnotBean textAnnotBean, PdfAnnot pdfAnnot){
        float zoom = documentView.getCurrentPageRealZoom();
        RectF pageRect = this.documentView.getPageBoundByIndex(pageIndex);

        // Nothing is shown when the page has no bound.
        if (pageRect == null) {
            return;
        }

        RectF textAnnotRectAtView = pdfAnnot.getViewRectF(zoom, pageRect.left, pageRect.top);
        // The rect is copied before the scroll offset below, so lastAnnotViewRect stays in content
        // coordinates and pairs with lastZoom.
        this.lastAnnotViewRect = new RectF(textAnnotRectAtView);
        this.lastZoom = zoom;

        // Subtracting the scroll turns content coordinates into on-screen coordinates, which the
        // edit box and popover are placed with.
        textAnnotRectAtView.offset(-documentView.getScrollX(), -documentView.getScrollY());

        float textSize = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        float textLeading = TextAnnotConstants.DEFAULT_TEXT_LEADING_IN_PDF;
        int textColor = TextAnnotConstants.DEFAULT_TEXT_COLOR;
        String sameStyleTextContent = "";

        List<TextAnnotBean.SameStyleContentInAppearanceBean> apContents = textAnnotBean.getApContents();
        // The last NORMAL entry wins. Size and leading keep their defaults when the entry holds
        // zero or less, but color is always taken. With no NORMAL entry, the defaults and empty
        // text are used.
        for (TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContent : apContents) {
            if (sameStyleContent.getTextAnnotContentType() == TextAnnotContentType.NORMAL) {
                sameStyleTextContent = sameStyleContent.getApContent();
                if (sameStyleContent.getApTextSize() > 0) {
                    textSize = sameStyleContent.getApTextSize();
                }
                textColor = sameStyleContent.getApTextColor();

                if (sameStyleContent.getApTextLeading() > 0) {
                    textLeading = sameStyleContent.getApTextLeading();
                }
            }
        }

        // The unscaled size is stored. The edit box gets it multiplied by zoom, so size 12 at zoom
        // 1.5 is drawn at 18.
        this.mTextSizeOfTextAnnot = textSize;

        this.mDragZoomEditText.setTopTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, textSize * zoom);

        this.mDragZoomEditText.setTextColor(textColor);
        this.mDragZoomEditText.setContentTextLeading(textLeading);
        this.mDragZoomEditText.setContent(sameStyleTextContent, true, true);

        showDragZoomEditText(textAnnotRectAtView);
        doShowTextAnnotPopoverMenu(textAnnotRectAtView);
    }


    private void showTextAnnotTextColorPopoverMenu(Rect anchorRect) {
        // Does not open a second color menu while one is already showing.
        if (mPopoverColor != null && mPopoverColor.isShowing()) return;
        int initColor = mDragZoomEditText.getTextColor();
        mPopoverColor = TextAnnotUIHelper.showColorMenu(this.documentView, this, anchorRect, initColor,
                new TextAnnotUIHelper.PopoverColorMenuListener() {
                    @Override
                    public void onColorSelected(int color) {
                        mDragZoomEditText.setTextColor(color);
                    }
                });
    }

    /**
     * Tries to cancel the running provider-file task. Returns false when it could not be confirmed
     * as stopped.
     */
    private boolean stopGetFileTask() {
        boolean stopped = true;
        if (mGetFileTask != null && mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetFileTask.cancel(true);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
            // A task still RUNNING after the cancel request and the 200 ms wait counts as not
            // stopped. When no task was running, the method reports true without waiting.
            if (mGetFileTask == null || mGetFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                stopped = false;
            }
        }
        return stopped;
    }

    private void showThumbnailDialog() {
        thumbnailDialog = new PDFThumbnailRecycleViewDialog(this, this.documentView, this.pdfiumCore, this.pdfDocument);
        thumbnailDialog.show(getSupportFragmentManager(), "");
    }

    private void showTitleBar(boolean isAnimation) {
        if (null == mTitleBar) return;
        mIsShowTitleBar = true;
        if (isAnimation) {
            mTitleBar.startAnimation(mAniViewTopIn);
        }
        // The translation is reset even when animating, so the bar ends visible either way.
        mTitleBar.setTranslationY(0);
        forceShowOrHideStatusBar(true);
    }

    /**
     * 展示toast
     *
     * @param message String
     */
    private void showToastMessage(String message) {
        int margin = getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_parent);
        // The control bar counts as hidden only when it is translated down by its full height.
        boolean isControlShowing = mControlBar != null && mControlBar.getTranslationY() != mControlBar.getHeight();
        if (!isEditState && !mTitleBarFixed && !isControlShowing) {
            margin = getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
        } else {
            if (documentLayout != null && documentView != null && documentView.isSearchState()) {
                View targetView = findViewById(R.id.yozopdf_application_frame);

                if (documentLayout.getBottom() < targetView.getBottom()) {
                    boolean controlBarShown = false;
                    View ll = findViewById(R.id.yozopdf_layout_search_controlbar);
                    if (null != ll) {
                        controlBarShown = ll.getVisibility() == View.VISIBLE;
                    }
                    // The margin lifts the toast above the area below the document. For example, a
                    // frame bottom of 2000 and a layout bottom of 1800 give 200 plus the chosen
                    // spacing.
                    margin = targetView.getBottom() - documentLayout.getBottom()
                            + (controlBarShown
                            ? getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_parent)
                            : getResources().getDimensionPixelOffset(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar));
                }
            }
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
        toast.show();
    }

    /**
     * Outcome of the close dialog: save, discard, or cancel.
     */
    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }


    /**
     * Toggles between the scrolling document view and play mode, with isPdfPlaying choosing the
     * direction. Each switch disposes the outgoing view and builds a new one, so only one of
     * documentView and showingView is live at a time.
     */
    private void switchPdfView() {
        if (isPdfPlaying) {
            this.hidePresentation(mDisplay);

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(lp);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // With system rotation lock on, return to portrait unless play began locked, in which
            // case return to the saved orientation. With it off, pin the saved orientation only if
            // the toolbar soft lock was checked; otherwise follow the user.
            if (UiUtil.isLockScreenOrientation(this)) {
                if (!beforePlay_IsLockOrientation) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (!beforePlay_IsLockOrientation && beforePlay_IsSoftLockOrientation) {
                    this.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            showAllBars(true, false);

            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            lparams.topMargin = mTitleBar.getHeight();
            documentLayout.setLayoutParams(lparams);

            documentLayout.removeAllViews();
            if (showingView != null) {
                showingView.dispose();
                showingView = null;
            }

            ZoomModel curZoomModel = new ZoomModel();
            if (mIsLandscape) {
                curZoomModel.setZoomValue_Max(3.0f);
            }
            PdfFormHelper.SimpleFormFieldListener listener = new PdfFormHelper.SimpleFormFieldListener() {

                @Override
                public void onFormFieldActived(PdfForm form) {
                    gotoPdfFormMode();
                }

                @Override
                public void onFormFieldValueChanged(PdfContants.FormFieldType type) {
                    setViewEnable(mSaveImage, true);
                }

                @Override
                public void onFormFieldRemoved(int pageIndex) {
                }
            };
            documentView = new PdfDocumentView(this.getActivity(), this, curZoomModel, pdfiumCore, pdfDocument, listener);
            documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            documentLayout.addView(documentView);
            isfTrackView = this.findViewById(R.id.yozopdf_application_frame_trackView);
            isfTrackView.setVisibility(View.VISIBLE);
            documentView.setIsfTrackView(isfTrackView);
            documentView.goToPage(pageToGoTo, 0, 0);
            documentView.setSearchState(searchState);
            documentView.setPaintSearchState(searchPaintState);
            documentView.setFocusPageIndex(pageFocus, false);
            documentView.showDocument();
            isfTrackView.resetPageData(false);
            isPdfPlaying = false;


            stateType = MODE_PARENT;
        } else {
            // These three values are captured before anything changes, because the return branch
            // uses them to restore the pre-play orientation.
            beforePlay_IsLockOrientation = UiUtil.isLockScreenOrientation(this);
            beforePlay_ScreenOrientation = getResources().getConfiguration().orientation;
            beforePlay_IsSoftLockOrientation = bottomToolbar.isItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);

            showAllBars(false, false);

            // The page and focus are read before dispose. When documentView is null, the values
            // from the previous switch are kept.
            if (documentView != null) {
                pageToGoTo = documentView.getPageToGoTo(false);
                pageFocus = documentView.getFocusPageIndex();
            }

            documentLayout.removeAllViews();
            // The isfTrackView field is pointed at the play layout's own track view further down.
            // This frame-level one is only hidden and is looked up again by id on return.
            isfTrackView.setVisibility(View.INVISIBLE);
            if (documentView != null) {
                documentView.dispose();
            }
            documentView = null;

            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            lparams.topMargin = 0;
            documentLayout.setLayoutParams(lparams);

            pdfPlayView = (RelativeLayout) View.inflate(this, R.layout.yozopdf_layout_play, null);
            pdfPlayTitleView = pdfPlayView.findViewById(R.id.yozopdf_play_title);
            pdfPlayOutlineLayout = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container);
            pdfOutlineDevider = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container_divider);
            pdfPlayIsfMenu = new PDFActivityNormal.PdfPlayIsfMenu(pdfPlayView);
            documentLayout.addView(pdfPlayView);

            isfTrackView = pdfPlayView.findViewById(R.id.yozopdf_play_trackView);
            // Without a loaded document the play layout stays empty, isPdfPlaying stays false and
            // setModifyCallback is not reached.
            if (pdfiumCore == null || pdfDocument == null) {
                return;
            }
            showingView = new YozoReaderView(this, this, isfTrackView) {
                @Override
                protected void onDocMotion() {

                }

                @Override
                protected void onMoveToChild(int i, int s) {
                    // Only in-range indexes are kept, so returning to the document view always
                    // targets a page between 0 and mDocumentAllPages - 1.
                    if (i >= 0 && i < mDocumentAllPages) {
                        pageToGoTo = i;
                    }

                    super.onMoveToChild(i, s);

                    // isPdfPlaying is set only at the end of setup, so moves made while the reader
                    // is being built do not refresh the ink layer.
                    if (getDisplayedView() != null && isPdfPlaying) {
                        isfTrackView.showPage(i, ((PageView) getDisplayedView()).getPDFPageBitmap(), getDisplayedView().getWidth(), getDisplayedView().getHeight());
                        showPresation();
                        updateRevokeBtnIcon(InkPageManager.getPage(i).canRevoke());

                    }
                }

                @Override
                protected void onTapMainDocArea() {
                }


            };

            // keep the ink layer aligned with the currently displayed page
            showingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Keeps the track view sized and placed exactly over the displayed page.
                    // Layout params are written only when a value differs, because setLayoutParams
                    // requests another layout and would otherwise re-enter this listener on every
                    // pass.
                    if (showingView != null && showingView.getDisplayedView() != null) {
                        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) isfTrackView.getLayoutParams();
                        boolean changed = false;
                        // Height is copied only when the width differs.
                        if (lparam.width != showingView.getDisplayedView().getWidth()) {
                            lparam.width = showingView.getDisplayedView().getWidth();
                            lparam.height = showingView.getDisplayedView().getHeight();
                            changed = true;
                        }
                        // The margin is the page's offset inside the container. For example, a
                        // reader left of 0 and a page left of 120 give a margin of 120.
                        if (lparam.getMarginStart() != showingView.getLeft() + showingView.getDisplayedView().getLeft()) {
                            lparam.setMarginStart(showingView.getLeft() + showingView.getDisplayedView().getLeft());
                            changed = true;
                        }
                        if (lparam.topMargin != showingView.getTop() + showingView.getDisplayedView().getTop()) {
                            lparam.topMargin = showingView.getTop() + showingView.getDisplayedView().getTop();
                            changed = true;
                        }
                        if (changed) {
                            isfTrackView.setLayoutParams(lparam);
                        }
                    }
                }
            });

            showingView.setAdapter(new YozoPageAdapter(this, pdfiumCore, pdfDocument, mDocumentAllPages));
            // pageFocus of -1 means no focused page, so start at page 0.
            showingView.setDisplayedViewIndex(Math.max(pageFocus, 0));
            setPageChangedCallBack();
            ((YozoPageAdapter) showingView.getAdapter()).setPageChangedListener(new YozoPageAdapter.pageChangedListener() {
                @Override
                public void onPageChanged(int pageIndex) {
                    // Render callbacks can arrive for any page index; the ink layer is rebound
                    // only for the one currently displayed.
                    if (showingView != null && pageIndex == showingView.getDisplayedViewIndex()) {
                        isfTrackView.showPage(pageIndex, ((PageView) showingView.getDisplayedView()).getPDFPageBitmap(), ((PageView) showingView.getDisplayedView()).getWidth(), ((PageView) showingView.getDisplayedView()).getHeight());
                        showPresation();
                        updateRevokeBtnIcon(InkPageManager.getPage(pageIndex).canRevoke());
                    }
                }
            });


            RelativeLayout playContainer = pdfPlayView.findViewById(R.id.yozopdf_play_container);
            // The first page's size decides the reader's size for the whole document. For a
            // portrait page the width fills the layout: 600x800 in a 1080-wide layout gives a
            // height of 800 * 1080 / 600 = 1440. Multiplying before dividing keeps integer
            // precision.
            Size size = pdfiumCore.getPageSize(pdfDocument, 0);
            if (size.getWidth() < size.getHeight()) {
                int width = documentLayout.getWidth();
                int height = size.getHeight() * width / size.getWidth();
                playContainer.addView(showingView, width, height);
            } else {
                // For a landscape page on a landscape screen, the frame height is filled and the
                // width scaled: 800x600 with a height of 1000 gives a width of 1333.
                if (!isPortrait()) {
                    int height = this.findViewById(R.id.yozopdf_application_frame).getHeight();
                    int width = size.getWidth() * height / size.getHeight();
                    playContainer.addView(showingView, width, height);
                } else {
                    playContainer.addView(showingView);
                }
            }

            pdfPlayView.findViewById(R.id.yozopdf_play_utils_quit).setOnClickListener(this);
            PDFPlayThumbnailAdapter adapter = new PDFPlayThumbnailAdapter(this, pdfiumCore, pdfDocument);
            adapter.setClickEvent(this);
            pdfPlayOutlineLayout.setAdapter(adapter);
            pdfPlayOutlineLayout.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            adapter.setCurrentSelect(Math.max(pageFocus, 0));
            pdfPlayOutlineLayout.scrollToPosition(Math.max(pageFocus, 0));
            pdfPlayOutlineLayout.setVisibility(View.GONE);
            pdfOutlineDevider.setVisibility(View.GONE);

            // Only portrait pages get a taller play title. The extra height is never below 93 px,
            // even before API 28 where no cutout is queried. For example, a 120 px cutout inset
            // gives 40dp plus 120 px.
            if (size.getWidth() < size.getHeight()) {
                int ishaveCutout = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = null;
                    cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (null != cutout) {
                        ishaveCutout = Math.max(93, cutout.getSafeInsetTop());
                    } else {
                        ishaveCutout = safeInsetTop;
                    }
                }
                RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) pdfPlayTitleView.getLayoutParams();
                lparam.height = (DpPxUtils.dip2px(this, 40)) + Math.max(93, ishaveCutout);
                pdfPlayTitleView.setLayoutParams(lparam);
            }

            screenIv = pdfPlayView.findViewById(R.id.yozopdf_play_utils_screen);
            screenIv.setVisibility(!isMultiScreenAvailable() ? View.GONE : View.VISIBLE);
            screenIv.setOnClickListener(this);

            // The title and outline hide 1000 ms after play starts. pdfPlayView is checked when
            // the runnable runs, not when it is posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pdfPlayView != null) {
                        showOrHideTitleAndOutline(false);
                    }
                }
            }, 1000L);

            isPdfPlaying = true;
        }

        // This runs after both branches but not after the early return in play setup.
        setModifyCallback();
    }

    /**
     * Equal start and end values do nothing. A running animator is cancelled first so two
     * animations never drive the title bar at once. Cancelling also fires that animator's
     * onAnimationEnd, which clears the field and updates the status bar before the new animator is
     * created.
     */
    private void titleBarAnimator(int startValue, int endValue, int statusBarHeight) {
        if (startValue == endValue) return;
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            titleScrollAnimator = null;
        }
        titleScrollAnimator = ValueAnimator.ofInt(startValue, endValue);
        titleScrollAnimator.setDuration(100);
        titleScrollAnimator.setInterpolator(new LinearInterpolator());
        titleScrollAnimator.addUpdateListener(animation -> onTitleBarAnimationUpdate(statusBarHeight, startValue, endValue, animation));
        titleScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleScrollAnimator = null;
                ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
                // The status bar is forced visible only when the margin ends exactly at
                // statusBarHeight; any other value hides it.
                forceShowOrHideStatusBar(lparams.topMargin==statusBarHeight?true:false);
            }
        });
        titleScrollAnimator.start();
    }



    private void updatePageNumberText() {
    }



    /**
     * Only pen type 4 stores state here: line width, color index and custom color. Other pen types
     * get a size of 0. An out-of-range penSizeIndex also leaves the size at 0 and keeps the stored
     * width. An unknown id returns without refreshing the toolbar.
     */
    private void updateSignParam(int id, int customColor, int penSizeIndex) {
        int penType = isfTrackView.getPenType();
        float penSize = 0;
        if (penSizeIndex >= 0 && penSizeIndex < PEN_SIZE_MAP.length) {
            if (penType == 4) {
                mSignLineWidth = penSize = PEN_SIZE_MAP[penSizeIndex];
            }
        }
        if (penType == 4) {
            mPenCustomColor = customColor;
        }
        if (id == R.id.yozopdf_isf_color1) {
            if (penType == 4) {
                mPenColorIndex = 1;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1), penSize);
        } else if (id == R.id.yozopdf_isf_color2) {
            if (penType == 4) {
                mPenColorIndex = 2;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2), penSize);
        } else if (id == R.id.yozopdf_isf_color3) {
            if (penType == 4) {
                mPenColorIndex = 3;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3), penSize);
        } else if (id == R.id.yozopdf_isf_color4) {
            if (penType == 4) {
                mPenColorIndex = 4;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.black), penSize);
        } else if (id == R.id.yozopdf_isf_color5) {
            if (penType == 4) {
                mPenColorIndex = 5;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4), penSize);
        } else if (id == -1) {
            // custom color
            if (penType == 4) {
                mPenColorIndex = -1;
            }
            setColor(penType, customColor, penSize);
        } else {
            return;
        }
        updateSignToolbar();
    }

    /**
     * Each known state leaves exactly one tool button checked. In state 1 with a pen type other
     * than 4 or 5, the pen and marker buttons keep their previous checks. Unknown states change
     * nothing.
     */
    private void updateSignToolbar() {
        // 0: scroll, 1: pen or marker, 2: rubber, 3: sign
        switch (stateType) {
            case 3:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, true);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 2:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, true);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 1:
                int penType = isfTrackView.getPenType();
                if (penType == 4) {
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, true);
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                } else if (penType == 5) {
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, true);
                }
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 0:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void actionCancelHighlight(PdfSelectedInfo info) {
        ActionReporter.report(ActionReporter.ActionEvent.CANCEL_HIGHLIGHT.getName(), ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        documentView.removeHighlight(info);
        // Removing a highlight changes the document, so saving is enabled.
        setViewEnable(mSaveImage, true);
    }


    /**
     * As the TXT reader's selection action does: the PDF selection dialog makes no translate
     * button (mBtnTranslate stays null), so nothing asks for a translation here.
     */
    @Override
    public void actionTranslate(PdfSelectedInfo info) {

    }

    @Override
    public void actionCopy(PdfSelectedInfo info) {
        ActionReporter.report(ActionReporter.ActionEvent.COPY.getName(), ActionReporter.ModuleType.PDF.getCode());
        if (mReportHelper != null) {
            // The report type is set before the copy so that it applies to this action.
            mReportHelper.setReportType(Integer.toString(mReportFileType));
        }
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }

        ClipboardManager clipboard;
        ClipData clip;

        // Type 1 copies text. Type 3 copies the first area's image on a background task and
        // returns before the toast. Type 109 picks image or text by the first area's type. Any
        // other type copies nothing and shows no toast.
        if (info.getInfoType() == 1) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip = ClipData.newPlainText("", info.getSelectedText());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } else if (info.getInfoType() == 3){
            List<SelectedArea> list = info.getSelectedAreaList();
            if (list != null && !list.isEmpty()){
                // Only the first selected area's image is copied; any further areas are ignored.
                new CopyImageTask().execute(list.get(0).getImageObject());
                return;
            }
        }
        else if(info.getInfoType() == 109)
        {
            List<SelectedArea> list = info.getSelectedAreaList();
            if (list == null || list.isEmpty()){
                return;
            }
            int areaType = list.get(0).getType();
            if(areaType == 3)
            {
                new CopyImageTask().execute(list.get(0).getImageObject());
                return;
            }
            else
            {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("", info.getSelectedText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
        else {
            return;
        }

        showToastMessage(getText(R.string.yozopdf_text_copied).toString());
    }

    @Override
    public void actionHighlight(PdfSelectedInfo info){
        ActionReporter.report(ActionReporter.ActionEvent.HIGHLIGHT.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        if (documentView != null) {
            documentView.addHighlight(info);
            setViewEnable(mSaveImage, true);
        }
    }

    @Override
    public void actionUnderline(PdfSelectedInfo info) {
        addTextMarkup(info, 0xFF579CF8, PdfContants.ANNOT_UNDERLINE);
    }

    @Override
    public void actionStrikeout(PdfSelectedInfo info) {
        addTextMarkup(info, 0xFFFF0000, PdfContants.ANNOT_STRIKEOUT);
    }

    /** As actionHighlight, with the mark's colour and annotation type. */
    private void addTextMarkup(PdfSelectedInfo info, int color, int annotType) {
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        if (documentView != null) {
            documentView.addHighlight(info, color, annotType);
            setViewEnable(mSaveImage, true);
        }
    }

    @Override
    public void actionCancelUnderline(PdfSelectedInfo info) {
        removeTextMarkup(info);
    }

    @Override
    public void actionCancelStrikeout(PdfSelectedInfo info) {
        removeTextMarkup(info);
    }

    /** As actionCancelHighlight: removes the selected mark annotation. */
    private void removeTextMarkup(PdfSelectedInfo info) {
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        documentView.removeHighlight(info);
        setViewEnable(mSaveImage, true);
    }

    public void actionSearch(String sWdKey){
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        // The web search runs only for a non-empty key, but the search is reported in every case.
        if (sWdKey != null && !sWdKey.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.setPackage("com.vivo.browser");
            intent.putExtra(SearchManager.QUERY, sWdKey);
            startActivity(intent);
        }
        ActionReporter.reportSearch(Integer.toString(mReportFileType));
    }

    @Override
    public void actionSave(PdfSelectedInfo info){
        ActionReporter.report(ActionReporter.ActionEvent.SAVE_IMG.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        List<SelectedArea> list = info.getSelectedAreaList();
        if (list == null || list.isEmpty()){
            return;
        }
        new SaveImageTask().execute(list.get(0).getImageObject());
    }


    @Override
    public void actionBrush() {
        ActionReporter.report(ActionReporter.ActionEvent.PEN_MARK.getName(),
                ActionReporter.ModuleType.PDF.getCode());
        if(documentView!=null)
            documentView.clearSelection();
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
        // Brush mode can only be entered from MODE_PARENT. In any other state this only clears the
        // selection and closes the dialog.
        if (stateType == MODE_PARENT) {
            isEditState = true;
            isfControlBar.setVisibility(View.VISIBLE);
            changeTitleStyle(false);
            hideControlBar(false);
            findViewById(R.id.yozopdf_title_bar_return).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_text).setVisibility(View.GONE);
            findViewById(R.id.yozopdf_title_bar_edit).setVisibility(View.GONE);
            findViewById(R.id.yozopdf_title_bar_other).setVisibility(View.GONE);

            mTitleBarFixed = true;
            showTitleBar(false);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            // Shifts the document below the fixed title bar. getHeight() is 0 if the bar has not
            // been laid out yet.
            mlp.topMargin = mTitleBar.getHeight();
            documentLayout.setLayoutParams(mlp);
            // Keep the zoom toast above the brush control bar
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
            lp.addRule(RelativeLayout.ABOVE, R.id.yozopdf_application_frame_isf_control_bar);
            mZoomToast.setLayoutParams(lp);
            mZoomToast.setTranslationY(0F);
            findViewById(R.id.yozopdf_title_bar_save).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_undo).setVisibility(View.VISIBLE);
            findViewById(R.id.yozopdf_title_bar_redo).setVisibility(View.VISIBLE);
            // Posted so it runs after the view changes above have been handled in this pass.
            mHandler.post(this::showSlidingToastIfFirst);

            updateSignToolbar();
        }
    }

    /**
     * 前进或者返回
     *
     * @return 是否退出PDF
     */
    public boolean backPressed() {

        //        1. 播放状态   返回编辑或者播放状态
        if (isPdfPlaying && pdfPlayView != null) {
            switchPdfView();
            return false;
        }
        //        2. 编辑状态   直接显示保存弹窗
        if (isfTrackView != null && isfTrackView.hasUnsavedStrokes() && !isPdfPlaying || mSaveEnable) {
            showSaveDialog(null);
            return false;
        }

        // In portrait, a visible vertical thumbnail strip is closed first and the activity stays
        // open.
        if (!mIsLandscape && mThumbnailVertical!=null) {
            if (mThumbnailVertical.getVisibility() == View.VISIBLE) {
                setThumbnailVisibleOrNot();
                return false;
            }
        }

        //        then播放状态和编辑状态   直接返回编辑或者播放状态
        if (isPdfPlaying && pdfPlayView != null) {
            switchPdfView();
            return false;
        }

        // Back in search mode leaves search and brings the control bar back instead of exiting.
        if (documentView != null && documentView.isSearchState()) {
            quitSearch();
            showControlBar(false);
            return false;
        }

        // Set before the exit work so that it can see the activity is closing by back press.
        backPressed = true;

        // Exit is reported only for report file type 0, and only when the activity was not sent to
        // the background.
        if (mReportFileType == 0 && !hasBackToBackground) {
            ActionReporter.reportExit();
        }
        doActionWhenExit();
        return true;
    }

    public void createUI() {
        // Only the scroll view mode builds a UI. Otherwise nothing is created.
        if (IS_SCROLL_VIEW) {
            createUI2();
        }
    }

    public void createUI2() {
        createUI2_pre();
        createUI2_show();
    }

    public void createUI2_pre() {

        makeButtonsView();
        setTitleBarFileName(mFileName);

    }

    public void createUI2_show() {
        mOpened = true;
        final ZoomModel zoomModel = new ZoomModel();
        if (mIsLandscape) {
            // Only landscape raises the maximum zoom to 3.0; portrait keeps the ZoomModel default.
            zoomModel.setZoomValue_Max(3.0f);
        }
        PdfFormHelper.SimpleFormFieldListener formFieldListener = new PdfFormHelper.SimpleFormFieldListener() {
            @Override
            public void onFormFieldActived(PdfForm form) {
                gotoPdfFormMode();
            }

            @Override
            public void onFormFieldRemoved(int pageIndex) {

            }

            @Override
            public void onFormFieldValueChanged(PdfContants.FormFieldType type) {
                setViewEnable(mSaveImage, true);
            }
        };
        documentView = new PdfDocumentView(getActivity(), this, zoomModel,
                pdfiumCore, pdfDocument, formFieldListener);
        documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        documentLayout.addView(documentView);
        documentView.setIsfTrackView(isfTrackView);

        setModifyCallback();
        initDragZoomEditTextListener();

        documentView.setSearchState(searchState);
        documentView.setPaintSearchState(searchPaintState);
        // Restores the saved focus, page and offset. These are then reset, so a later rebuild
        // starts at page 0 unless they are saved again.
        documentView.setFocusPageIndex(pageFocus, false);
        documentView.goToPage(pageToGoTo, distanceX, distanceY);
        documentView.showDocument();
        documentView.setAnnotFindListener(this);
        pageToGoTo = 0;
        distanceX = 0;
        distanceY = 0;
    }

    @Override
    public void currentPageChanged(final int pageIndex) {

    }

    public void dismissProgressBar() {
        if (loadingDialog != null) {
            loadingDialog.setOpenProgressStop();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissProgressBarDelay() {
        if (loadingDialog != null) {
            loadingDialog.setOpenEnd();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked again because dismissProgressBar may have cleared the dialog during
                    // the 300 ms delay.
                    if (loadingDialog != null) {
                        loadingDialog.setOpenProgressStop();
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        // The title bar gets its theme colour only once the delayed dismissal has
                        // actually run.
                        mTitleBarView.setBackgroundColor(getResources().getColor(com.syrotro.appres.R.color.yozo_ui_pdf_style_color_status_theme));
                    }

                }
            }, 300);

        }
    }

    public final void doUpdateTextAnnotTextSize(int pageIndex, float textSize) {
        // The stored size is in page units and is scaled by the current zoom before display. For
        // example, 12 at zoom 1.5 shows as 18.
        textSize = documentView.getCurrentPageRealZoom() * textSize;
        mDragZoomEditText.updateTopTextSize(pageIndex, textSize);
    }

    public Activity getActivity() {
        return this;
    }

    public PdfiumCore getCore() {
        return pdfiumCore;
    }

    public Display getCurrentDisplay() {
        Display[] display = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (display != null && display.length > 0) {
            // While casting, the last presentation display is used; otherwise the first one is.
            // Returns null when there is none.
            return isLelinkCasting() ? display[display.length - 1] : display[0];
        }
        return null;
    }

    public int getCurrentPageIndex() {
        int pageIndex = 0;
        if (IS_SCROLL_VIEW) {
            if (documentView != null) {
                pageIndex = documentView.getCurrentPage();
            }
        }
        return pageIndex;
    }

    /**
     * 获取PDF文档
     *
     * @return pdfDocument
     */
    public PdfDocument getDocument() {
        return pdfDocument;
    }

    /**
     * 获取PDF文档节点的滚动
     */
    public int getDocumentLayoutScrollY() {
        return documentLayout.getScrollY();
    }

    public IsfTrackView getIsfTrackView() {
        return isfTrackView;
    }

    public int getStartFrom() {
        // A value of 0 means the intent has not been read yet. A NullPointerException gives 1 but
        // leaves the cache at 0, so the next call reads the intent again.
        if (startFrom != 0) {
            return startFrom;
        }
        try {
            startFrom = this.getIntentIntValue(getIntent(), "start from", 1);
        } catch (final NullPointerException e) {
            return 1;
        }
        return startFrom;
    }

    protected Handler getThreadHandler() {
        return threadHandler;
    }

    @Override
    public float getTitleTranslationY() {
        return mTitleBar.getTranslationY();
    }

    /**
     * Places a signature's strokes, centred, on the current page as one editable ink annotation.
     * It is unsaved until the ink is written into the document.
     */
    public void insertSignature(ArrayList<InkPath> paths) {
        if (paths == null || paths.isEmpty() || documentView == null || isfTrackView == null) return;
        int pageIndex = documentView.getCurrentPage();
        RectF pageBounds = documentView.getPageBoundByIndex(pageIndex);
        if (pageBounds == null) return;
        float zoom = documentView.getZoom();
        pageBounds.set(pageBounds.left / zoom, pageBounds.top / zoom, pageBounds.right / zoom, pageBounds.bottom / zoom);
        RectF signBounds = null;
        for (InkPath path : paths) {
            RectF r = new RectF();
            path.getPath().computeBounds(r, true);
            if (signBounds == null) signBounds = r;
            else signBounds.union(r);
        }
        // the strokes are kept relative to the page: move their centre to the page's centre
        float dx = pageBounds.width() / 2f - signBounds.centerX();
        float dy = pageBounds.height() / 2f - signBounds.centerY();
        for (InkPath path : paths) {
            path.translate(dx, dy);
        }
        signBounds.offset(dx + pageBounds.left, dy + pageBounds.top);
        Annotation signature = new Annotation(new PageRegion(pageIndex, pageBounds, signBounds), paths);
        isfTrackView.setViewport(documentView.getScrollX(), documentView.getScrollY(), zoom);
        isfTrackView.setVisibility(View.VISIBLE);
        isfTrackView.addAnnotation(signature);
    }

    /** Leaves play mode, as the play screen's quit button does. */
    @Override
    public void onQuit() {
        // Quitting play mode requires both the playing flag and an existing play view.
        if (isPdfPlaying && pdfPlayView != null) {
            switchPdfView();
            changeConfiguration();
        }
    }

    /** The play screen shows page index: the cast and the undo button follow it. */
    @Override
    public void onPagePlaying(int index) {
        if (isPdfPlaying) {
            showPresation();
            updateRevokeBtnIcon(InkPageManager.getPage(index).canRevoke());
        }
    }

    @Override
    public void hidePdfSelectedDialog() {
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
    }

    @Override
    public boolean isSelectDialogShow() {
        return mPdfSelectDlg != null && mPdfSelectDlg.isShowing();
    }

    /** True from onPause until the next onResume. */
    @Override
    public boolean isPaused() {
        return isRunningBackground;
    }

    /**
     * 跳转到指定PDF页面
     *
     * @param pageIndex 页面索引
     * @param offsetX   相对于当前页X坐标的偏移
     * @param offsetY   相对于当前页Y坐标的偏移
     */
    public void goToPage(int pageIndex, float offsetX, float offsetY) {
        if (documentView != null) {
            documentView.goToPage(pageIndex, offsetX, offsetY, true);
        }
        if (stateType != MODE_PARENT) {
            // Posted so environment data is set up after the page jump. stateType is read when the
            // runnable runs, not when it is posted.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (documentView != null) {
                        documentView.initEnvData(stateType, mIsLandscape);
                    }
                }
            });

        }
    }

    public void gotoPdfFormMode() {
        if(documentView!=null)
            documentView.clearSelection();
        if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
    }

    /**
     * 处理线程消息
     */
    protected boolean handleThreadMessage(Message msg) {
        // Message 10003 carries the page index in arg1. The rendered thumbnail goes back to
        // mHandler as message 10004 with the same page index and the bitmap in obj. It returns
        // true for 10003 even when nothing was rendered.
        if (msg.what == 10003) {
            final int pageIndex = msg.arg1;
            if (pdfiumCore != null) {
                final PdfDocument doc = pdfDocument;
                if (doc != null) {
                    // The page must be open before its size can be read or it can be rendered.
                    if (!doc.hasPage(pageIndex)) {
                        pdfiumCore.openPage(doc, pageIndex);
                    }

                    final SizeF pageSize = pdfiumCore.getPagePointSize(doc, pageIndex);
                    // Height is two thirds of fastScrollThumbSize, in integer arithmetic, and
                    // width keeps the page aspect ratio. For example, a size of 150 gives a height
                    // of 100, and a 612x792 page then gives a width of 77. A size of 1 gives a
                    // height of 0, so no bitmap is made.
                    final int thumbnailHeight = fastScrollThumbSize * 2 / 3, thumbnailWidth = (int) (thumbnailHeight
                            * pageSize.getWidth() / pageSize.getHeight());
                    if (thumbnailHeight > 0 && thumbnailWidth > 0) {
                        final Bitmap pageThumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight,
                                Bitmap.Config.RGB_565);
                        pdfiumCore.renderPageBitmap(doc, pageThumbnail, pageIndex, 0, 0, thumbnailWidth, thumbnailHeight);
                        mHandler.obtainMessage(10004,
                                pageIndex, 0, pageThumbnail).sendToTarget();
                    }
                }
            }
            return true;
        }
        return false;
    }



    /**
     * 检测SD卡写权限
     */
    public boolean hasPermission() {
        // On Android 11 and later, write access means all-files access. Before that, it means the
        // WRITE_EXTERNAL_STORAGE runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }

    }

    public boolean isInEditMode() {
        return isEditState;
    }

    public boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isProgressBarShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public final boolean isTextAnnotModeEnable() {
        // Text annotation mode is the same as the editor being visible. mDragZoomEditText must
        // already be set.
        return mDragZoomEditText.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes the text annotation being edited back to memory and refreshes its page. Returns false
     * when there is no editor or no page index; otherwise it returns the result of the in-memory
     * update.
     */
    private boolean updateTextAnnotAndRefreshView() {// Writes the text annotation being edited back to memory and refreshes its page
        if (mDragZoomEditText == null) return false;
        boolean result = false;
        RectF pdfPageRect = mDragZoomEditText.getRect();
        if (pageIndexOfselectedAnnotIndex == -1) return false;
        String content = mDragZoomEditText.getFormatContent();
        RectF textRect = mDragZoomEditText.getTextRect();
        // Uses the stored text size rather than the editor's displayed size, because the displayed
        // size has been multiplied by the page zoom in doUpdateTextAnnotTextSize.
        float textSize = mTextSizeOfTextAnnot;
        int textColor = mDragZoomEditText.getTextColor();
        float lineLeading = mDragZoomEditText.getContentLeading();
        int newPageIndex;
        try {
            newPageIndex = findWhichPageTextAnnotIn(pdfPageRect);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            newPageIndex = pageIndexOfselectedAnnotIndex;
        }
        if (newPageIndex == pageIndexOfselectedAnnotIndex) {
            //annotionIndex and PageIndex haven't changed. Directly update PageIndex
            result = updateTextAnnotToMemory(selectedAnnotIndex, pageIndexOfselectedAnnotIndex, content, textSize, textColor, lineLeading, pdfPageRect, textRect);
            // The page is refreshed even when the update returned false.
            refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);
        } else {
            //pageindex changed_you need to delete the original record and re-save it.
            if (pageIndexOfselectedAnnotIndex != -1 && selectedAnnotIndex != -1)
                removeTextAnnot(pageIndexOfselectedAnnotIndex, selectedAnnotIndex);
            int[] saveResult = saveTextAnnotToMemory(newPageIndex, content, textSize, textColor, lineLeading, pdfPageRect, textRect);
            if (saveResult[0] != -1) {
                refreshTextAnnotListInPages(pageIndexOfselectedAnnotIndex, newPageIndex);
                selectedAnnotIndex = saveResult[0];
                result = true;
                pageIndexOfselectedAnnotIndex = saveResult[1];
            }
        }
        return result;
    }

    /**
     * Starts at most one MDI helper per activity; later calls return at once while mMDIHelper is
     * set.
     */
    protected void mdiStartMDIHelper(final String filePath) {
        if (mMDIHelper != null) {
            return;
        }

        mMDIHelper = new MDIAppFrameHelper(PDFActivityNormal.this, mActivityCode, getTaskId(), filePath, getIntent().getStringExtra("FILE_URI_TAG"), false, new MDIAppFrameHelper.MDIAppFrameListener() {

            @Override
            public int getActivityCode() {
                return mActivityCode;
            }

            // doFinish runs only when mFinished is still false. The helper is disconnected before
            // the task is removed, and finishAndRemoveTask is posted so it runs after this
            // callback has returned true.
            @Override
            public boolean onScheduleFinish() {
                if (!mFinished) {
                    doFinish();
                }
                if (mMDIHelper != null) {
                    mMDIHelper.disconnect();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("__MDI", "****** onScheduleFinish: " + mActivityCode);
                        finishAndRemoveTask();
                    }
                });
                return true;
            }

            @Override
            public void onTaskList(String fileName, int docId) {

            }

            @Override
            public boolean isBackground() {
                return isRunningBackground;
            }

            // Reports unsaved work when either the ISF track view's p() is true or mSaveEnable is
            // set.
            @Override
            public boolean needSave() {
                return (isfTrackView != null && isfTrackView.hasUnsavedStrokes())
                        || mSaveEnable;
            }
        });
        mMDIHelper.connect();
    }
    public void morDialogProcess(int type) {

        final List<Map<String, Object>> appInfo = getSendAppInfo();
        final CommonListDialog commonListDialog = new CommonListDialog(this);
        commonListDialog.setCommonListDialogTitle(getResources().getString(
                com.syrotro.appres.R.string.yozo_ui_share));
        final ListView listView = commonListDialog.getCommonListView();
        ListAdapter adapter = new ListAdapter(this, appInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                parent.getAdapter().getItem(position);
                File file = null;
                // new File(null) throws NullPointerException, so a missing mFilePath ends the pick
                // here with the dialog left open.
                try {
                    file = new File(mFilePath);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                if (!file.exists()) {
                    return;
                }
                // Files under the Android cache path are copied into USER_TEMP_PATH/share before
                // sharing. If the copy fails, the original file is shared instead.
                if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
                    File shareFile = new File(ImgUtils.USER_TEMP_PATH + File.separator + "share" + File.separator);
                    if (!shareFile.exists()) {
                        shareFile.mkdirs();
                    }
                    String sharePath = shareFile.getAbsolutePath() + File.separator + file.getName();
                    if (FileUtils.copyFileData(file.getAbsolutePath(),
                            sharePath)) {
                        file = new File(sharePath);
                    }
                } else if (Build.VERSION.SDK_INT <= 23) {
                    if (file.getAbsolutePath().startsWith(getYozoCacheDir())) {
                        File shareFile = new File(ImgUtils.USER_TEMP_PATH + File.separator + "share" + File.separator);
                        if (!shareFile.exists()) {
                            shareFile.mkdirs();
                        }
                        String sharePath = shareFile.getAbsolutePath() + File.separator + file.getName();
                        if (FileUtils.copyFileData(file.getAbsolutePath(),
                                sharePath)) {
                            file = new File(sharePath);
                        }
                    }
                }

                Intent intent = new Intent();
                Uri fileUri;
                // If the provider lookup throws, the method returns before
                // commonListDialog.dismiss().
                try {
                    fileUri = FileShareUriUtil.getUriFromFileProvider(PDFActivityNormal.this, file);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                Map<String, Object> listItem = (Map<String, Object>) parent
                        .getAdapter().getItem(position);
                String packageName = listItem.get("packageName")
                        .toString();
                listItem.get("className").toString();
                // Any package whose name contains "mms" goes through startShareActivity with the
                // File, not the content URI intent built below.
                if (packageName.contains("mms")){
                    startShareActivity(file);
                }else {
                    // The intent is pinned to the picked package. The read and write grants let
                    // that app open the FileProvider URI.
                    intent.setPackage(packageName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setType("application/pdf");
                    Log.d("office", "send file path " + fileUri.toString() + " path " + mFilePath);
                    // setDataAndType sets the URI and MIME type together, replacing the type set
                    // above.
                    intent.setDataAndType(fileUri, "application/pdf");
                    startActivity(Intent.createChooser(intent, "send to third app"));
                }
                commonListDialog.dismiss();
            }
        });
        commonListDialog.setCancelButton(getString(
                com.syrotro.office.home.ui.R.string.ui_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonListDialog.dismiss();
            }
        });

        commonListDialog.show();
        commonListDialog.setDialogWindowAttr();
    }
    /**
     * Does nothing when mSavePath is null or empty. Type 2 shares, type 3 prints, and any other
     * type is ignored.
     */
    public void moreDialogGeneralProcess(int type) {
        if (TextUtils.isEmpty(mSavePath)) {
            return;
        }
        switch (type) {
            case 2: {
                shareFile(mSavePath);
            }
            break;
            case 3: {
                sendFileToPrint(mSavePath);
            }
            break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Environment.isExternalStorageManager exists only from API 30 (R), hence the version
        // guard. If access was granted, creation resumes with the saved state. Otherwise the
        // activity finishes.
        if (requestCode == 10002) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            {
                if (Environment.isExternalStorageManager()) {
                    create(mSavedInstanceState);
                }else {
                    finish();
                }
            }
        }

        // The upgrade check runs only when both request and result code are 11. Any exception from
        // the upgrade is only printed.
        if (resultCode == 11 && requestCode == 11) {
            if (VersionUtils.isNeedUpgrade(PDFActivityNormal.this)) {
                UpgradeHelper upgradeHelper = null;
                try {
                    upgradeHelper = new UpgradeHelper(PDFActivityNormal.this);
                    upgradeHelper.processUpgrade(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAnnotFindByClicked(int annotIndex, int pageIndex, TextAnnotBean bean, PdfAnnot annot) {
        // Annotation selection is handled only on 64-bit builds.
        if (!is64bit()) return;
        // The old annotation is hidden before the selected one is shown. The index and page pair
        // stays -1 until something is selected.
        if (isInEditMode()) {
            selectedAnnotIndex = annotIndex;
            pageIndexOfselectedAnnotIndex = pageIndex;
            hideTextAnnotAndRefreshView();
            showSelectedTextAnnot(pageIndex, bean, annot);
            isTextAnnotDirty = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // DisplayCutout needs API 28 (P). Without a cutout, safeInsetTop keeps its previous
            // value, 0 by default.
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                safeInsetTop = displayCutout.getSafeInsetTop();
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.yozopdf_title_bar_other) {
            // A second tap on the more button while the dialog is visible closes it instead of
            // opening another.
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
                return;
            }
            ActionReporter.reportAction(ActionReporter.ActionType.MORE.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
            Rect vizBounds = new Rect();
            findViewById(R.id.yozopdf_application_frame).getGlobalVisibleRect(vizBounds);

            Rect vizRBounds = new Rect();
            View rightView = findViewById(R.id.yozopdf_title_bar_other);
            if (rightView != null) {
                rightView.getGlobalVisibleRect(vizRBounds);
            }

            // The dialog is placed by the top of the button's visible rect. If the button is not
            // found, the rect stays empty and top is 0.
            mMoreDlg = new MoreDialog(PDFActivityNormal.this, 4, vizRBounds, findViewById(R.id.yozopdf_application_frame), mSavePath, null);
            mMoreDlg.setCallback(new BaseDialogFragment.Callback() {
                @Override
                public void onMoreDialogCall(int action, Object user) {
                    // The dialog is dismissed before any action is handled. Action 9 is tested
                    // apart from the else-if chain below.
                    mMoreDlg.dismiss();
                    // 缩略图
                    if (action == 9) {
                        ActionReporter.reportAction(ActionReporter.ActionType.THUMBNAIL.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                        if (mReportHelper != null) {
                            mReportHelper.reportThumbnail(Integer.toString(mReportFileType));
                        }
                        showThumbnailDialog();
                    }

                    if (action == 1) {
                        ActionReporter.reportAction(ActionReporter.ActionType.EXPORT_PDF.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 2) {
                        morDialogProcess(3);
                        ActionReporter.reportAction(ActionReporter.ActionType.PRINT.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 3) {
                        ActionReporter.reportAction(ActionReporter.ActionType.PUSH.getName(), null, ActionReporter.ModuleType.PDF.getValue(), null, null);
                    } else if (action == 4) {
                        morDialogProcess(2);
                    } else if (action == 8) {
                        ActionReporter.reportAction(ActionReporter.ActionType.OPEN_OTHER.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    } else if (action == 7) {
                        ActionReporter.reportAction(ActionReporter.ActionType.SETTING.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
                    }
                }

                @Override
                public Object getYozoStateValue(int valueId, Object... args) {
                    return null;
                }

                @Override
                public void pushDocument() {
                    PDFActivityNormal.this.pushDocument();
                }

                @Override
                public ConfigurableTextHolder getConfigurableTextHolder() {
                    // The viewer has no configurable text; PhoneMoreDialog skips its view then.
                    return null;
                }
            });
            mMoreDlg.setReportListener(this);
            mMoreDlg.show(getSupportFragmentManager(), "MoreDialog");
        } else if (id == R.id.yozopdf_title_bar_edit) {
            ActionReporter.reportAction(ActionReporter.ActionType.EDIT.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
            //功能埋点
            actionBrush();
        } else if (id == R.id.yozopdf_title_bar_return) {
            if (isEditState) {
                // The last dot-separated part is reported as the extension. For example,
                // "report.v2.pdf" gives "pdf", and a name with no dot reports the whole name.
                String[] arrs = mFileName.split("\\.");
                ActionReporter.reportEditExit(arrs[arrs.length - 1], "2");
                drawStateReset();
                findViewById(R.id.yozopdf_title_bar_text).setVisibility(View.VISIBLE);
                findViewById(R.id.yozopdf_title_bar_save).setVisibility(View.GONE);
                findViewById(R.id.yozopdf_title_bar_undo).setVisibility(View.GONE);
                findViewById(R.id.yozopdf_title_bar_redo).setVisibility(View.GONE);

                // Moves the zoom toast back above the control bar and clears any offset applied
                // during editing.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoomToast.getLayoutParams();
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozopdf_toast_margin_bottom_distance_controlbar);
                mZoomToast.setLayoutParams(params);
                mZoomToast.setTranslationY(0);
                showControlBar(false);
                // isEditState is cleared before changeTitleStyle(true) runs.
                isEditState = false;
                changeTitleStyle(true);
            } else {
                backPressed();
            }
        } else if (id == R.id.yozopdf_title_bar_search_control) {
            doSearch();
        } else if (id == R.id.yozopdf_title_bar_search_return) {
            quitSearch();
            showControlBar(false);
        } else if (id == R.id.yozopdf_control_bar_search_prev) {
            if (documentView == null) {
                return;
            }
            // The scroller is stopped even when the search string is empty and no search follows.
            documentView.stopScroller();
            String searchString = mEditSearch.getText().toString();
            if (!searchString.isEmpty()) {
                searchPrevious(searchString);
            }
        } else if (id == R.id.yozopdf_control_bar_search_next) {
            if (documentView == null) {
                return;
            }
            documentView.stopScroller();
            String searchString = mEditSearch.getText().toString();
            if (!searchString.isEmpty()) {
                searchNext(searchString);
            }
        } else if (id == R.id.yozopdf_title_bar_search_text_delete) {
            // Clearing the search text also hides the search control bar.
            mEditSearch.setText("");
            showSearchControlBar(false, true, false);
        } else if (id == R.id.yozopdf_title_bar_save) {
            ActionReporter.reportSave();
            // The pending text annotation is committed, and the annotation mode restored, before
            // the save event runs.
            doUpdateOrNewTextAnnot();
            restoreTextAnnotMode();
            processSaveEvent(0);
        } else if (id == R.id.yozopdf_title_bar_undo) {
            InkPageManager.getInstance().undo();
        } else if (id == R.id.yozopdf_title_bar_redo) {
            InkPageManager.getInstance().redo();
        }
        /*播放模式顶部工具栏的退出按钮*/
        else if (id == R.id.yozopdf_play_utils_quit) {
            onQuit();
        }
        /*播放模式顶部工具栏的投屏按钮*/
        else if (id == R.id.yozopdf_play_utils_screen) {
            ActionReporter.reportAction(ActionReporter.ActionType.PUSH.getName(), null, ActionReporter.ModuleType.PDF_PLAYING.getValue(), null, null);
            pushDocument();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ActionReporter.reportAction(ActionReporter.ActionType.CONFIGURATIONCHANGED.getName(), ActionReporter.ModuleType.PDF.getValue(), null, null, null);
        if (mReportHelper != null) {
            // Reports "1" when mIsLandscape is set and "2" otherwise. The value is read before
            // this change is handled here.
            mReportHelper.reportOrientation(Integer.toString(mReportFileType), mIsLandscape ? "1" : "2", "1");
        }

        // While playing, only the base handling runs and every step below is skipped.
        if (isPdfPlaying) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        // If night mode flips while the password dialog is up, that dialog is dropped and a
        // close-document prompt replaces it. Any earlier prompt is dismissed first so only one
        // exists. The early return skips the remaining handling.
        if (dlgPassword != null && dlgPassword.isShowing()) {
            boolean isNightMode = emo.main.Utils.isNightMode(this);
            if (currentNightMode != isNightMode) {
                currentNightMode = isNightMode;
                dlgPassword.dismiss();
                if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
                    nightModeChangedDialog.dismiss();
                    nightModeChangedDialog = null;
                }
                nightModeChangedDialog = DialogFactory.createTwoButtonDialogFromResIds(PDFActivityNormal.this, null,
                        getString(com.syrotro.office.home.ui.R.string.yozo_ui_prompt_night_mode_changed), com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document, 0, (dialog, which) -> {
                            finishOnDialogClick(dialog, which);
                        }, null);
                nightModeChangedDialog.show();
                super.onConfigurationChanged(newConfig);
                return;
            }
        }

        super.onConfigurationChanged(newConfig);
        // Before the UI exists, changeConfiguration is posted to run later on the handler.
        if (mUICreated) {
            do_configurationChanged(newConfig);
        } else {
            mHandler.post(() -> changeConfiguration());
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            Window window = loadingDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Portrait uses the bottom height. Landscape uses the first entry of
                // getScreenHeightWidth minus the status bar height.
                params.height = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                        AndroidScreenUtil.getBottomHight(this) :
                        AndroidScreenUtil.getScreenHeightWidth(this)[0] - StatusBarUtil.getStatusBarHeight(this);
                window.setAttributes(params);
            }
        }

        boolean isNightMode = emo.main.Utils.isNightMode(this);
        // The permission dialog is restyled before currentNightMode is updated, then the
        // changed-mode dialog is shown.
        if (currentNightMode != isNightMode) {
            setPermissionDialogNightMode();
            currentNightMode = isNightMode;
            showChangedDialog();
        }

        // The drawing parameter dialog and the sign popup are closed on every configuration change
        // that reaches this point.
        PdfDrawingParamDialog.hidePdfDrawingParamDialog();
        if (insertSignPopup != null && insertSignPopup.isShowing()) {
            insertSignPopup.dismiss();
            insertSignPopup = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("__MDI", "### PDFActivityNormal.onCreate() , hashCode = " + this.hashCode() + ", pid = " + android.os.Process.myPid() + ", task = "+getTaskId());
        // Set before super.onCreate, so it is already true while the base class creates.
        SystemConfig.PHONE = true;
        super.onCreate(savedInstanceState);

        isRTL = getResources().getConfiguration().getLayoutDirection()==View.LAYOUT_DIRECTION_RTL;

        mIsOnCreate = true;

        // 设置发送日志
        CraskSDKUtil.openSendLog();

        // Kept so create() can run later from onActivityResult once storage access is granted.
        mSavedInstanceState = savedInstanceState;
        // Baseline for the night-mode comparisons in onConfigurationChanged.
        currentNightMode = emo.main.Utils.isNightMode(this);
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // false makes the timer thread non-daemon.
        mTimer = new Timer(false);
        /**
         * 判断 app 是否对文件读写权限、获得、同意
         */
        boolean permissionYes = hasPermission();
        SharedPreferencesUtil.getInstance(this).getSP("isAgree").equals("true");
        // Without storage permission, create() is deferred until the permission flow returns.
        if (!permissionYes) {
            requestRuntimePermissions(this, PERMISSIONS_STORAGE);
        } else {
            create(mSavedInstanceState);
        }
        // Filled only after create() has run above, so SIGN_COLORS is still null during that call.
        // It holds five colors, with black fourth.
        SIGN_COLORS = new int[]{this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3),
                this.getResources().getColor(com.syrotro.office.base.R.color.black),
                this.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4)
        };

    }

    @Override
    public void onCurrentPageIndex(int position) {
        // The position argument is ignored, and the page text is rebuilt from current state.
        updatePageNumberText();
    }

    @Override
    public void onDestroy() {

        Log.i("__MDI", "### PDFActivityNormal.onDestroy() , hashCode = " + hashCode() + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());

        if (!mFinished) {
            doFinish();
        }
        stopGetFileTask();
        isRunningBackground = true;

        if (null != mMDIHelper) {
            mMDIHelper.disconnect();
        }

        long lastTime = ((IReport) getApplication()).getLastTime();
        long activeTime = ((IReport) getApplication()).getActiveTime();
        if (lastTime > 0 && null != mReportHelper) {
            // Active time is reported only when it is above zero and under one day (0x5265C00 ms =
            // 86,400,000 ms).
            if (activeTime > 0 && activeTime < 0x5265C00) { // 0x5265C00 = 24 * 3600 * 1000
                mReportHelper.reportActiveTime(Long.toString(((IReport) getApplication()).getActiveTime()));
            }
        }
        if (null != mReportHelper) {
            mReportHelper.reportExit();
            mReportHelper.release();
        }

        super.onDestroy();
        // Set by onNewIntent while unsaved changes were pending; it is started only after
        // super.onDestroy() and just before the process exits.
        if (newIntent != null) {
            startActivity(newIntent);
        }
        // Ends the whole process, not just this activity. Everything that must survive, including
        // the relaunch intent started just above, has to happen before this call.
        System.exit(0);
    }


    @Override
    public void onDocumentLayoutInitialized() {

    }


    /**
     * Returns true when the drag did not move the bars: title bar fixed, zero offset, or already
     * at the limit in the drag direction.
     */
    @Override
    public boolean onDragging(int yOffset) {
        if (mTitleBarFixed) {
            return true;
        }
        boolean anotherFlag = false;

        // Drops any running snap animation so the finger drives the title bar directly.
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            titleScrollAnimator = null;
        }

        int titleBarHeight = mTitleBar.getHeight();
        float titleBarTransY = mTitleBar.getTranslationY();

        boolean fastScrollUp = yOffset > 0;
        boolean fastScrollDown = yOffset < 0;
        boolean titleBarShow = titleBarTransY == 0;
        boolean titleBarHide = titleBarTransY == -titleBarHeight;

        if (yOffset == 0 || (fastScrollUp && titleBarHide) || (fastScrollDown && titleBarShow)) {
            anotherFlag = true;
        } else {
            // Translation is clamped to [-titleBarHeight, 0]. Example: height 120, translation
            // -50, yOffset 30 gives -80, so topMargin becomes 40.
            float mTitleBarTranslationY = titleBarTransY + (-yOffset);
            if (mTitleBarTranslationY < -titleBarHeight) {
                mTitleBarTranslationY = -titleBarHeight;
            }
            if (mTitleBarTranslationY > 0) {
                mTitleBarTranslationY = 0;
            }

            mTitleBar.setTranslationY(mTitleBarTranslationY);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            mlp.topMargin = titleBarHeight + (int) mTitleBarTranslationY;
            documentLayout.setLayoutParams(mlp);
            // The status bar is shown only while the title bar is fully visible.
            forceShowOrHideStatusBar(mlp.topMargin == titleBarHeight);

            float mControlBarTranslationY;
            // The control bar moves in proportion to the title bar. Example: control 60, title 120
            // gives ratio 0.5, so yOffset 30 moves it 15, clamped to [0, control height].
            float pdfFileControlRatio = ((float) mControlBar.getHeight()) / (float) mTitleBar.getHeight();
            float yOffset2 = yOffset * pdfFileControlRatio;
            mControlBarTranslationY = mControlBar.getTranslationY() + yOffset2;
            if (mControlBarTranslationY > mControlBar.getHeight()) {
                mControlBarTranslationY = mControlBar.getHeight();
            }
            if (mControlBarTranslationY < 0) {
                mControlBarTranslationY = 0;
            }
            mControlBar.setTranslationY(mControlBarTranslationY);
            mZoomToast.setTranslationY(mControlBarTranslationY);
        }

        return anotherFlag;
    }

    @Override
    public void onDraggingEnd() {
        if (mTitleBarFixed) {
            return;
        }

        // During a fling, onFling picks the end position, so the snap here is skipped.
        if (documentView != null && documentView.isFlingState()) {
            return;
        }

        int titleBarHeight = mTitleBar.getHeight();
        int titleBarTransY = (int) mTitleBar.getTranslationY();
        int start = titleBarTransY;
        int end;
        // Snaps visible if hidden by at most half its height, otherwise hides. Example: height
        // 120, -60 shows, -61 hides.
        if (titleBarTransY <= 0 && titleBarTransY >= -titleBarHeight / 2) {
            end = 0;
        } else {
            end = -titleBarHeight;
        }

        titleBarAnimator(start, end, titleBarHeight);

    }

    @Override
    public void onDocumentViewPageLayout(int pageCount) {

        // The callback's pageCount is one less than the total, so one is added here.
        mDocumentAllPages = pageCount + 1;

        updatePageNumberText();

        // 临时目录中的文件不加载上次的阅读位置
        if (null != mFileName && !mDocumentPositionInfoLoaded) {
            if (!mFileName.contains(ImgUtils.USER_TEMP_PATH)) {
                loadDocumentPositionInfo(mFilePath);
            }
        }
        this.pageCount = mDocumentAllPages;

    }

    @Override
    public void onDocumentViewSingleTapConfirmed() {
        return;
    }

    @Override
    public void onDocumentViewSingleTapUp() {
        if (isEditState || mTitleBarFixed) {
            return;
        }
        if (mTitleBar != null) {
            int titleBarHeight = mTitleBar.getHeight();

            int titleBarTransY = (int) mTitleBar.getTranslationY();
            // A partly hidden title bar (translation not 0) animates to fully shown; a fully shown
            // one hides.
            titleBarAnimator(titleBarTransY, titleBarTransY == 0 ? -titleBarHeight : 0, titleBarHeight);
        }

    }

    @Override
    public void onDocumentViewZoomChanged() {

    }

    @Override
    public void onDocumentViewZoomChanging(String zoomString) {
        // Handled through mHandler as message 20006 with the zoom text.
        mHandler.obtainMessage(20006, zoomString).sendToTarget();
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mPdfSelectDlg && mPdfSelectDlg.isShowing()) {
                    mPdfSelectDlg.dismiss();
                    mPdfSelectDlg = null;
                }
            }
        });
        if (mTitleBarFixed) {
            return;
        }
        int titleBarHeight = mTitleBar.getHeight();
        int titleBarTransY = (int) mTitleBar.getTranslationY();
        int start = titleBarTransY;
        // Positive vertical velocity shows the title bar; zero or negative hides it.
        int end = velocityY > 0 ? 0 : -titleBarHeight;

        titleBarAnimator(start, end, titleBarHeight);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentPageIndex;
        int page;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Volume keys turn pages only while the vertical thumbnail strip is not visible. The
            // key is consumed even without a document view. Volume down goes to the next page.
            if (mThumbnailVertical == null || mThumbnailVertical.getVisibility() != View.VISIBLE) {
                if (documentView != null) {
                    currentPageIndex = documentView.getCurrentPage();
                    page = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? currentPageIndex + 1 : currentPageIndex - 1;
                    documentView.goToPage(page, 0, 0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onKeyboardVisibleCallbackOnce(Runnable callback) {
        // Replaces any callback stored earlier.
        onKeyboardVisibleCallback = callback;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is only queued when ink strokes or other edits are unsaved; otherwise it is
        // not acted on here.
        if ((isfTrackView != null && isfTrackView.hasUnsavedStrokes()) || mSaveEnable) {
            newIntent = intent;
            showSaveDialog(new CloseCallback() {
                @Override
                public void onSave() {

                }

                @Override
                public void onNoSave() {

                }

                @Override
                public void onCancel() {
                    newIntent = null;
                }
            });
        }
    }

    @Override
    public boolean onPGReaderViewSingleTapConfirmed(MotionEvent event, int direction) {
        if (isPdfPlaying && pdfPlayView != null) {
            // Direction -1 or 1 from the reader view turns the page directly; 0 falls back to the
            // touch position.
            if (stateType == MODE_PARENT && direction != 0) {
                if (direction == -1) {
                    showingView.moveToPrevious();
                    return true;
                }
                if (direction == 1) {
                    showingView.moveToNext();
                    return true;
                }
            }
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int touchX = (int) event.getRawX();
            // Screen is split 15% / 70% / 15%. Example: width 1080 gives edges 162 and 918; the
            // middle toggles the title, the sides turn pages. A touch exactly on an edge does
            // nothing.
            int leftEdge = screenWidth * 3 / 20;
            // 点击屏幕中间区域显示或隐藏标题栏，点击左右两侧翻页
            if (touchX > leftEdge && touchX < screenWidth * 17 / 20) {
                showOrHideTitleAndOutline(!isShowPlayTitle);
                int cutoutTop = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        cutoutTop = Math.max(0, displayCutout.getSafeInsetTop());
                    }
                }
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) pdfPlayTitleView.getLayoutParams();
                // Title height is 40dp plus the top cutout inset, which is only read on API 28 and
                // later.
                titleParams.height = DpPxUtils.dip2px(this, 40.0F) + cutoutTop;
                pdfPlayTitleView.setLayoutParams(titleParams);
                return true;
            }
            if (stateType == MODE_PARENT) {
                if (touchX < leftEdge) {
                    showingView.moveToPrevious();
                    return true;
                }
                if (touchX > screenWidth * 17 / 20) {
                    showingView.moveToNext();
                }
            }
        }
        // Taps are always consumed in play mode.
        return true;
    }

    @Override
    public void onPageNumberDismiss() {

    }

    @Override
    protected void onPause() {
        Log.i("__MDI", "### PDFActivityNormal.onPause() ----------, hashCode = " + hashCode() + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());
        super.onPause();
        isRunningBackground = true;
        mIsOnRestart = false;
        // Orientation is saved here and restored in onResume unless play mode is active.
        saveScreenOrientationWhenPause();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onReportFeedBack() {
        if (null != mReportHelper) {
            mReportHelper.reportFeedBack(Integer.toString(mReportFileType));
        }
    }

    @Override
    public void onReportUpgrade() {
        if (null != mReportHelper) {
            mReportHelper.reportUpgrade();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (request interrupted) does nothing. All granted continues creation with
        // the saved state; any denial closes the task.
        if (grantResults.length > 0) {
            List<String> requestPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permissions[i]);
                }
            }
            if (requestPermissions.isEmpty()) {
                create(mSavedInstanceState);
            } else {
                // Counts denials when the system will no longer show a rationale for storage
                // access.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    int count = SharedPreferencesUtil.getInstance(this).getIntSP("count", 0);
                    SharedPreferencesUtil.getInstance(this).putIntSP("count", ++count);
                }
                finishAndRemoveTask();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mIsOnRestart = true;
    }

    @Override
    protected void onResume() {
        Log.i("__MDI", "### PDFActivityNormal.onResume() ++++++++++, hashCode = " + hashCode()
                + ", pid = " + android.os.Process.myPid() + ", task = " + getTaskId());

        super.onResume();
        isRunningBackground = false;

        // The file is reopened only when resuming after onRestart, after creation finished, and
        // while no file is open.
        if (mIsOnRestart && mIsOnCreate && mCreated) {
            if (!mIsOpen) {
                getAndOpenFile(getIntent());
            }
        }

        if (!isPdfPlaying) {
            restoreScreenOrientationWhenResume();
        }

        PushLog.log("PdfMainActivity", "onResume(): mIsCastSuccess=" + mIsCastSuccess
                + ", mIsBindSuccess=" + mIsBindSuccess);
        DocumentHelper2.log("PdfMainActivity onResume(): mIsCastSuccess=" + mIsCastSuccess
                + ", mIsBindSuccess=" + mIsBindSuccess);

        showPresation();

    }

    @Override
    public void onScrolling(int yOffset) {
    }

    @Override
    public void onScrollingEx(int pageCount, float zoom, float position, float offset) {
        // The fast scroll bar is used only for documents with more than one page; offsets are
        // compared after rounding.
        if (this.pageCount > 1 && null != fastScrollBar) {
            if (Math.round(offset) != Math.round(fastScrollBar.getOffset())) {
                if (Math.round(offset) != Math.round(fastScrollBar.getOffset())) {
                    if (!fastScrollBarVisible() && shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(offset))) {
                        showOrHideFastScrollBar(true, true);
                    }
                }
                fastScrollBar.setValue(position, offset, zoom);
            }
        }
        // Re-posted on every scroll, so message 20008 fires 1 s after the last scroll event.
        mHandler.removeMessages(20008);
        mHandler.sendEmptyMessageDelayed(20008, 1000);
        // While the bar is visible, message 10005 is restarted each scroll and fires 1 s after
        // scrolling stops.
        mHandler.removeMessages(10005);
        if (fastScrollBarVisible())
            mHandler.sendEmptyMessageDelayed(10005, 1000);
    }

    @Override
    public void onScrollingStopped() {
    }

    @Override
    public void onScrollingTopOrBottom(boolean isTop) {
        ToastScrollToTopOrBottom(isTop);
    }


    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created once per activity; if start() throws it stays null and later reports are
        // skipped.
        if (null == mReportHelper) {
            mReportHelper = new ReportHelper(this);
            try {
                mReportHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
                mReportHelper = null;
            }
        }
        ((IReport) getApplication()).setLastTime(SystemClock.uptimeMillis());

    }

    @Override
    protected void onStop() {
        super.onStop();

        long lastTime = ((IReport) getApplication()).getLastTime();
        long activeTime = ((IReport) getApplication()).getActiveTime();
        // Adds the time since onStart to the total. Example: lastTime 10,000, now 70,000 adds
        // 60,000 ms. A negative total turns accumulation off.
        if (activeTime >= 0) {
            activeTime += SystemClock.uptimeMillis() - lastTime;
            ((IReport) getApplication()).setActiveTime(activeTime);
        }

        // A background report is sent only when the app leaves the foreground, the report file
        // type is 0 and back was not pressed.
        if (!isActivityForeground() && mReportFileType == 0 && !backPressed) {
            hasBackToBackground = true;
            ActionReporter.reportBackground();
        }

        if (isPdfPlaying) {
            PushLog.log("PdfMainActivity", "onPause(): mIsCastSuccess=" + mIsCastSuccess
                    + ", mIsBindSuccess=" + mIsBindSuccess);
            DocumentHelper2.log("PdfMainActivity onPause(): mIsCastSuccess=" + mIsCastSuccess
                    + ", mIsBindSuccess=" + mIsBindSuccess);
            hidePresentation(mDisplay);
        }
    }

    protected void onSystemSettingChanged(Uri selfChange) {
        // Only the auto-rotate setting triggers a toolbar update.
        if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).equals(selfChange)) {
            updateToolbarScreenOrientation();
        }
    }

    public void openWithOtherApplication(Dialog dialog) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(268435456);
        intent.setType("application/pdf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        File file = new File(this.mFilePath);
        String filename = file.getName();
        String lowcase_name = null;
        if (filename != null) {
            lowcase_name = filename.toLowerCase();
        }
        if (lowcase_name != null && !lowcase_name.endsWith(".pdf")) {

        }
        // Files under the app cache path are copied to the temp share directory before sharing; if
        // the copy fails, the original file is shared.
        if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
            File cacheDir = new File(ImgUtils.USER_TEMP_PATH + File.separator + "share" + File.separator);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            String targetFilePath = cacheDir.getAbsolutePath() + File.separator + file.getName();
            if (FileUtils.copyFileData(file.getAbsolutePath(), targetFilePath)) {
                file = new File(targetFilePath);
            }
        }
        Uri uri = FileShareUriUtil.getUriFromFileProvider(this, file);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(Intent.createChooser(intent, getString(com.syrotro.office.home.ui.R.string.yozo_ui_open_with)));
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected void preOpen(String filePath) {

    }

    /**
     * The bottom toolbar stays hidden until the password opens the file.
     */
    public void requestPassword() {
        ActionReporter.reportLaunch(ActionReporter.ModuleType.PDF.getCode());
        if (null != bottomToolbar) {
            bottomToolbar.setVisibility(View.GONE);
        }
        this.dlgPassword = new PasswordDialog(PDFActivityNormal.this, new PasswordDialog.InputPasswordListener() {
            @Override
            public void cancelClicked() {
                onBackPressed();
                ActionReporter.reportExit(getStartFrom());
            }

            @Override
            public void okClicked(final String password) {
                AsyncTask<Void, Void, OpenFileResult> openPage = new AsyncTask<Void, Void, OpenFileResult>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected OpenFileResult doInBackground(Void... params) {
                        pdfiumCore = new PdfiumCore(PDFActivityNormal.this);
                        // A non-empty save path takes precedence over the original file path.
                        String path = mSavePath != null && !mSavePath.isEmpty() ? mSavePath : mFilePath;
                        return openFile(path, password);
                    }

                    @Override
                    protected void onPostExecute(OpenFileResult result) {
                        if (OpenFileResult.RET_OK == result) {
                            if (null != bottomToolbar) {
                                bottomToolbar.setVisibility(View.VISIBLE);
                            }
                            View passwordViewhid = dlgPassword.getPasswordView();
                            if (null != passwordViewhid) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(passwordViewhid.getWindowToken(), 0);
                                }
                            }
                            if (null != dlgPassword && dlgPassword.isShowing()) {
                                dlgPassword.dismiss();
                            }
                            // The UI is built in a later message, after the dialog and keyboard
                            // are gone.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    createUI();
                                }
                            });
                        } else {
                            dlgPassword.setPasswordIncorrectTextVisibility(true);
                            dlgPassword.showSoftInputWindow(dlgPassword.getPasswordView());
                        }
                    }
                };
                openPage.execute();
            }
        }, 0);

        // Not cancelable, so only the cancel button leaves; that backs out of the activity.
        this.dlgPassword.setCancelable(false);
        this.dlgPassword.show();
        this.dlgPassword.setDialogWindowAttr();
    }

    protected void setScreenOrientation(int screenOrientation) {
        setRequestedOrientation(screenOrientation);
        currentScreenOrientation = screenOrientation;
    }

    public void restoreScreenOrientationWhenResume() {
        // A null value means nothing was saved, because the activity was finishing or never
        // paused, so the current orientation is left alone.
        if (!(isPortraitBefore == null)) {
            int orientation;
            if (UiUtil.isLockScreenOrientation(PDFActivityNormal.this)) {
                orientation = isPortraitBefore.booleanValue() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                // When the check holds, the saved orientation is requested first so that the
                // LOCKED request below freezes that orientation rather than the current one.
                if (checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)) {
                    setRequestedOrientation(isPortraitBefore.booleanValue() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // This reapplies the last value recorded by setScreenOrientation. The request
                    // on the next line does not update that record.
                    orientation = currentScreenOrientation;
                }
            }
            setRequestedOrientation(orientation);
        }
    }

    public void saveScreenOrientationWhenPause() {
        // This stores null while finishing, so a later resume will not restore a stale
        // orientation.
        isPortraitBefore = isFinishing() ? null : isPortrait();
    }

    public void setThumbnailVisibleOrNot() {
        // The thumbnail adapter is created on first use.
        if (mAdapter == null) {
            LoadThumbnail();
        }
        // The panel toggles only in portrait. Each toggle swaps the title between the thumbnail
        // label and the file name.
        if (!mIsLandscape) {
            // Page 0 is selected when there is no document view yet.
            int curPage = 0;
            if (documentView != null) {
                curPage = documentView.getCurrentPage();
            }
            //当前为竖屏
            mAdapter.setSelectedPosition(curPage);
            mAdapter.notifyDataSetChanged();
            scrollGridview();
            if (mThumbnailVertical.getVisibility() == LinearLayout.GONE) {
                mThumbnailVertical.setVisibility(LinearLayout.VISIBLE);
                mThumbnailVertical.startAnimation(mAniViewBottomIn);
                mFilenameView.setText(getResources().getString(R.string.yozopdf_title_thumb));
            } else {
                mThumbnailVertical.setVisibility(LinearLayout.GONE);
                mThumbnailVertical.startAnimation(mAniViewBottomOut);
                setTitleBarFileName(mFileName);
            }
        }
    }

    protected FastScrollBar setupFastScrollBar(FastScrollBar.Callback callback) {
        ViewStub viewStub = findViewById(R.id.yozo_ui_app_frame_fast_scroll_bar_stub);
        // A ViewStub can be inflated only once. It is removed from the layout afterwards, so a
        // second call finds null and fails.
        FastScrollBar fastScrollBar = (FastScrollBar) viewStub.inflate();
        fastScrollBar.setCallback(callback);
        return fastScrollBar;
    }

    protected FastScrollPreview setupFastScrollPreview() {
        ViewStub viewStub = findViewById(R.id.yozo_ui_app_frame_fast_scroll_preview_stub);
        return (FastScrollPreview) viewStub.inflate();
    }


    /**
     * 调用分享API 分享PDF文件
     *
     * @param filepath 需要分享的文件的路径
     */
    public void shareFile(String filepath) {
        // An empty or null path shares nothing.
        if (!TextUtils.isEmpty(filepath)) {
            ArrayList<String> fileList = new ArrayList<>();
            fileList.add(filepath);
            //这里传分享文件名字的时候如果有时间戳把时间戳去掉(方便用户看到真实名称)
            FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(getIntent()), mFileName.replace("" + mTime, ""), fileList, this);
        }
    }

    protected void updateToolbarScreenOrientation() {
        // In locked mode, the change-orientation item is shown and checked while the screen is in
        // landscape. Otherwise only the lock item is shown, unchecked.
        if (UiUtil.isLockScreenOrientation(this)) {
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
            bottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !isPortrait());

        } else {
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
            bottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
        }

        // Each toolbar update also resets the request to follow the user's rotation setting.
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return super.showAssist(args);
    }

    public void showAlertDialog(boolean hasPermission) {
        View view = LayoutInflater.from(this).inflate(com.syrotro.office.home.ui.R.layout.permmision_layout, null);
        view.findViewById(com.syrotro.office.home.ui.R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PDFActivityNormal.this.finish();
            }
        });
        view.findViewById(com.syrotro.office.home.ui.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Agreement is recorded before permissions are requested, so the dialog's prompt
                // is not repeated on the next launch.
                SharedPreferencesUtil.getInstance(PDFActivityNormal.this).putSP("isAgree", "true");
                if (!hasPermission) {
                    requestRuntimePermissions(PDFActivityNormal.this, PERMISSIONS_STORAGE);
                } else {
                    // Permission is already held, so setup continues with the state saved at
                    // creation.
                    create(mSavedInstanceState);
                }
                alertDialog.dismiss();
            }
        });
        Resources resources = getResources();
        TextView tvContent1 = view.findViewById(com.syrotro.office.home.ui.R.id.permission_text);
        String permissionMessage = resources.getString(com.syrotro.office.home.ui.R.string.yozo_ui_permission_text2);
        int privacyStart = permissionMessage.indexOf("vivo", 0);
        int linkStart = permissionMessage.lastIndexOf("vivo");
        int tempIndex = permissionMessage.indexOf("and", 0);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(permissionMessage);
        ClickableSpan mClickableSpan = new ClickableSpan() {
            //隐私政策部分监听器
            @Override
            public void onClick(View widget) {
                long curTime = System.currentTimeMillis();
                // Taps less than 1000 ms apart are ignored. lastClickTime is static, so both links
                // and every instance share the same window.
                if (curTime - lastClickTime >= 1000) {
                    lastClickTime = curTime;
                    DialogFragment dialogFragment = UserAgreementDialog.userPrivacyPolicy(PDFActivityNormal.this);
                    dialogFragment.show(Objects.requireNonNull(PDFActivityNormal.this).getSupportFragmentManager(), "UserAgreementDialog");
                }
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan sClickableSpan = new ClickableSpan() {
            //用户协议部分监听器
            @Override
            public void onClick(View widget) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime >= 1000) {
                    lastClickTime = curTime;
                    DialogFragment dialogFragment = UserAgreementDialog.userServiceAgreement(PDFActivityNormal.this);
                    dialogFragment.show(Objects.requireNonNull(PDFActivityNormal.this).getSupportFragmentManager(), "UserAgreementDialog");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The privacy-policy span runs from the last occurrence of the marker word to the end, and
        // the user-agreement span from the first occurrence up to the last. If the word is absent,
        // both indexes are -1 and setSpan throws; if it appears only once, the agreement span is
        // empty.
        spannableString.setSpan(mClickableSpan, linkStart, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sClickableSpan, privacyStart, linkStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //获取权限文字颜色
        int vivoColor = com.syrotro.office.base.R.color.yozo_ui_permission_color;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(vivoColor));
        ForegroundColorSpan vivoTextSpan = new ForegroundColorSpan(getResources().getColor(vivoColor));
        String versionType = getResources().getString(R.string.a0000_version);
        if (versionType.equals("EN")) {
            // Here the colour stops one character before "and", dropping the space, and resumes
            // three characters after its start. The joining word stays uncoloured, so the string
            // must contain "and" after the first marker.
            spannableString.setSpan(foregroundColorSpan, privacyStart, tempIndex - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(vivoTextSpan, tempIndex + 3, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(foregroundColorSpan, privacyStart, linkStart - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(vivoTextSpan, linkStart, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent1.setText(spannableString);
        tvContent1.setHighlightColor(getResources().getColor(com.syrotro.office.base.R.color._phone_transparent));
        tvContent1.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog theme is looked up by name at runtime. If it is missing, the id is 0 and the
        // default alert theme applies.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide", null, null));
        builder.setView(view);
        // The dialog cannot be dismissed with Back; one of the two buttons must be pressed.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示文件打开加载框
     */
    public void showMessage_vivo() {
        // Any loading dialog still showing is closed first, so only one is ever visible.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new OpenFileLoadingDialog(this, mFileName, mFilePath);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 显示或隐藏标题栏及大纲
     */
    public void showOrHideTitleAndOutline(boolean isShow) {
        if (isShow) {
            isShowPlayTitle = true;
            pdfPlayTitleView.setVisibility(View.VISIBLE);
            // The outline list reappears only while the thumbnail title item is selected. Hiding
            // the title always hides the outline too.
            if (pdfPlayIsfMenu.titleThumbnial.isSelected()) {
                pdfPlayOutlineLayout.setVisibility(View.VISIBLE);
            } else {
                pdfPlayOutlineLayout.setVisibility(View.GONE);
            }
        } else {
            isShowPlayTitle = false;
            pdfPlayTitleView.setVisibility(View.GONE);
            pdfPlayOutlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新撤销按钮透明度
     */
    public void updateRevokeBtnIcon(boolean isCanRevoke) {
        if (isCanRevoke) {
            // Full opacity signals that undo is available; 30 of 255, about 12%, dims the button.
            pdfPlayIsfMenu.isfRovoke.setAlpha(255);
        } else {
            pdfPlayIsfMenu.isfRovoke.setAlpha(30);
        }
    }

    /**
     * 更新文字注释
     */
    public boolean updateTextAnnotToMemory(int annotId, int pageNo, String text, float textSize, int color, float alpha, RectF textRect, RectF rect) {
        // Null, empty or whitespace-only text is rejected before the document is touched.
        if (TextUtils.isEmpty(text != null ? text.trim() : text)) {
            return false;
        }
        TextAnnotBean bean = createTextAnnotParam(pageNo, text, textSize, color, alpha, textRect, rect);
        // The zoom comes from the page currently shown, not necessarily pageNo.
        float zoom = documentView.getCurrentPageRealZoom();
        boolean saveNewAnnotResult = new PdfiumTextAnnotHelper(pdfiumCore, pdfDocument).updateFreeTextAnnotToPdf(annotId, pageNo, bean, zoom);
        return saveNewAnnotResult;

    }


    /**
     * 保存文字注释
     */
    public int[] saveTextAnnotToMemory(int pageNo, String text, float textSize, int color, float alpha, RectF textRect, RectF rect) {
        // Blank text yields {-1, -1} and adds nothing.
        if (TextUtils.isEmpty(text != null ? text.trim() : text)) {
            return new int[]{-1, -1};
        }
        // On success this holds the id returned by the helper and the page number.
        int[] result = new int[2];
        TextAnnotBean bean = createTextAnnotParam(pageNo, text, textSize, color, alpha, textRect, rect);
        float zoom = documentView.getCurrentPageRealZoom();
        result[0] = new PdfiumTextAnnotHelper(pdfiumCore, pdfDocument).addFreeTextAnnotToPdf(pageNo, bean, zoom);
        result[1] = pageNo;
        return result;
    }

    /**
     * 将指定路径的文件 传递到打印机 进行打印
     *
     * @param filepath 文件路径
     */
    public void sendFileToPrint(String filepath) {
        // An empty or null path prints nothing.
        if (!TextUtils.isEmpty(filepath)) {
            PrintHelper printHelper = new PrintHelper(getApplicationContext());
            printHelper.printVivo(new File(filepath), "application/pdf",
                    true, 1, 4, 0L);
        }
    }

    /**
     * 请求运行时权限
     *
     * @param activity     哪个Activity需要使用权限
     * @param permissions  权限集合
     */
    public boolean requestRuntimePermissions(Activity activity, String[] permissions) {
        // On Android 11 and later the permissions argument is ignored and all-files access is
        // checked instead. Without it, system settings are opened with request code 10002 and
        // false is returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 判断是否有存取所有档案的权限
            if (!Environment.isExternalStorageManager()) {
                // 取得权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10002);
                // False means a grant is still pending, not that it was refused.
                return false;
            }
            return true;
        }

        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();
        // Below Android 11, only the permissions not yet granted are requested, with request code
        // 1. True is returned only when none are missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        //判断是否为空
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            return true;
        } else {//请求权限方法
            String[] p = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(activity, p, 1);
        }
        return false;
    }

    public void startShareActivity(File shareFile) {
        try {

            Uri uri = FileUtils.getFileUri(this, shareFile);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("application/pdf");

            //过滤需要的包名
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    ActivityInfo info = resolveInfo.activityInfo;
                    // The first target whose package name contains "mms" is pinned, so the chooser
                    // offers only that app. Without such a match, every target stays available.
                    if (info.packageName.contains("mms")) {
                        intent.setPackage(info.packageName);
                        break;
                    }
                }
            }
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void showPdfSelectedDialog(PdfSelectedInfo info, float x, float y, boolean isLandscape) {

        if (null == info) {
            return;
        }
        // The selection menu is shown only when the view reports landscape; otherwise the call
        // does nothing.
        if (!isLandscape) {
            return;
        }
        int type = info.getInfoType();
        // A second tap while the menu is showing closes it. A negative type then stops there
        // instead of reopening the menu.
        if (null != mPdfSelectDlg && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
            if (type < 0) {
                return;
            }
        }
        mPdfSelectDlg = new PdfSelectDialog(this, findViewById(R.id.yozopdf_application_frame), info, this, false, false);
        // Only type -1 is placed at the touch point. The title bar counts as hidden when its Y
        // position is negative, meaning it has slid off-screen.
        if (type == -1) {
            mPdfSelectDlg.setDialogLocation(x, y, !(mTitleBar.getY() >= 0), mTitleBar.getHeight());
        } else {
            mPdfSelectDlg.setDialogLocation(!(mTitleBar.getY() >= 0), mTitleBar.getHeight(), 0);
        }

    }


    /**
     * 异步查找任务
     */
    private class SearchAllTask extends AsyncTask<Void, Void, Void> {

        private String searchText;
        private int screenOrientation;
        private boolean isScreenOrientationUser;

        SearchAllTask(String text) {
            searchText = text;
        }

        /**
         * Runs on the UI thread before the search starts. The search button stays disabled until
         * onPostExecute, so a second SearchAllTask cannot start while one is running.
         */
        @Override
        protected void onPreExecute() {
            mBtnSearchControl.setEnabled(false);
            if (documentView != null) {
                documentView.setPaintSearchState(false);
            }
            // Pins the activity to its current orientation while the search runs, so the screen
            // does not rotate under the searching dialog.
            screenOrientation = getResources().getConfiguration().orientation;
            setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Records whether rotation was free before the pin: neither the system lock nor the
            // toolbar lock item may be on. onPostExecute uses this to choose between releasing the
            // pin and keeping it.
            isScreenOrientationUser = !UiUtil.isLockScreenOrientation(PDFActivityNormal.this) && !bottomToolbar.isItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            showSearchingDialog(true, this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (pdfSearchControl != null) {
                pdfSearchControl.doSearchAll(searchText);
            }
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A cancelled search quits search mode and reports 0 results. Otherwise it reports the
            // total, shows the matches through search(searchText, true) and turns highlight
            // painting back on.
            if (pdfSearchControl != null && pdfSearchControl.isSearchingCancelled()) {
                searchQuit();
                onSearchAllFinished(0);
            } else {
                onSearchAllFinished(SearchTaskResult.resultTotal);
                search(searchText, true);
                if (documentView != null) {
                    documentView.setPaintSearchState(true);
                }
            }
            showSearchingDialog(false, this);
            // Returns to SCREEN_ORIENTATION_USER only if rotation was free when the search began.
            // Otherwise it re-applies the orientation that was pinned.
            if (isScreenOrientationUser) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Re-read after the orientation request, because the pinned or released orientation
            // can differ from the value cached before the search.
            mIsLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            mBtnSearchControl.setEnabled(true);
        }
    }


    /**
     * Presentation-mode ink toolbar: the pen and colour palette, undo, page arrows and the title
     * buttons for ink and thumbnails.
     */
    class PdfPlayIsfMenu implements View.OnClickListener {
        private AppCompatImageButton isfMenuBtn;
        private AppCompatImageButton isfLaser;
        private AppCompatImageButton isfColor1;
        private AppCompatImageButton isfColor2;
        private AppCompatImageButton isfColor3;
        private AppCompatImageButton isfColor4;
        private DirectionImageView prePage;
        private DirectionImageView nextPage;
        private RelativeLayout prePageLayout;
        private RelativeLayout nextPageLayout;
        private ImageView isfRovoke;
        private AppCompatImageButton titleIsfMenu;
        private AppCompatImageButton titleThumbnial;
        private LinearLayout isfMenu;
        public boolean isShowMenu = true;
        public boolean isEnterIsf = false;
        private View contentView;
        private ArrayList<View> group;

        public PdfPlayIsfMenu(View contentView) {
            this.contentView = contentView;
            initV();
            // Starts hidden. It only appears when ink mode is entered from titleIsfMenu.
            showOrHideIsfMenu(false);
        }

        private void initV() {
            isfMenu = contentView.findViewById(R.id.yozopdf_play_isf_menu);
            isfMenuBtn = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf);
            isfLaser = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_laser);
            isfColor1 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color1);
            isfColor2 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color2);
            isfColor3 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color3);
            isfColor4 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color4);
            isfRovoke = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_rovoke);

            prePageLayout = contentView.findViewById(R.id.yozopdf_play_previous_page);
            nextPageLayout = contentView.findViewById(R.id.yozopdf_play_next_page);
            prePage = contentView.findViewById(R.id.yozopdf_play_previous_page_btn);
            nextPage = contentView.findViewById(R.id.yozopdf_play_next_page_btn);


            titleIsfMenu = contentView.findViewById(R.id.yozopdf_play_utils_isf);
            titleThumbnial = contentView.findViewById(R.id.yozopdf_play_utils_thumbnail);
            emo.main.Utils.setNightModeView(MainTool.getContext(), isfColor4, 0);
            emo.main.Utils.setNightModeView(MainTool.getContext(), prePage, 0);
            emo.main.Utils.setNightModeView(MainTool.getContext(), nextPage, 0);


            isfMenuBtn.setOnClickListener(this);
            isfLaser.setOnClickListener(this);
            isfColor1.setOnClickListener(this);
            isfColor2.setOnClickListener(this);
            isfColor3.setOnClickListener(this);
            isfColor4.setOnClickListener(this);
            isfRovoke.setOnClickListener(this);
            prePage.setOnClickListener(this);
            nextPage.setOnClickListener(this);
            titleIsfMenu.setOnClickListener(this);
            titleThumbnial.setOnClickListener(this);


        }

        /**
         * Marks the chosen pen as selected. The selected button gets less padding, so its icon
         * draws larger: the laser gets 2 dp against 5 dp, a colour gets 0 dp against 4 dp. The
         * list is built on first use and leaves out the undo button.
         */
        private void selectView(View mPlayIsfMode) {
            if (group == null) {
                group = new ArrayList<>();
                group.add(isfLaser);
                group.add(isfColor1);
                group.add(isfColor2);
                group.add(isfColor3);
                group.add(isfColor4);
            }
            int erased = Utils.dip2px(PDFActivityNormal.this, 4);
            int padded = Utils.dip2px(PDFActivityNormal.this, 5);
            int i1 = Utils.dip2px(PDFActivityNormal.this, 2);
            for (int i = 0; i < group.size(); i++) {
                if (mPlayIsfMode == group.get(i)) {
                    group.get(i).setSelected(true);
                    if (group.get(i) == isfLaser) {
                        group.get(i).setPadding(i1, i1, i1, i1);
                    } else group.get(i).setPadding(0, 0, 0, 0);
                } else {
                    group.get(i).setSelected(false);
                    if (group.get(i) == isfLaser) {
                        group.get(i).setPadding(padded, padded, padded, padded);
                    } else group.get(i).setPadding(erased, erased, erased, erased);
                }
            }
        }

        /**
         * Places the ink menu and the page arrows from one dp margin. For example, landscape
         * passes 50: the menu gets a 53 dp start margin, and the 36×36 dp arrows sit 50 dp in from
         * each side. The same value is the start margin of the previous arrow and the end margin
         * of the next arrow, which keeps them symmetric.
         */
        private void setConfigurationPos(int marginStart) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Units.dpToPx(PDFActivityNormal.this, 36));

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.yozopdf_play_container);
            layoutParams.setMarginStart(Units.dpToPx(PDFActivityNormal.this, marginStart + 3));
            layoutParams.bottomMargin = Units.dpToPx(PDFActivityNormal.this, 36);
            isfMenu.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Units.dpToPx(PDFActivityNormal.this, 36), Units.dpToPx(PDFActivityNormal.this, 36));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMarginStart(Units.dpToPx(PDFActivityNormal.this, marginStart));
            prePageLayout.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(Units.dpToPx(PDFActivityNormal.this, 36), Units.dpToPx(PDFActivityNormal.this, 36));
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.setMarginEnd(Units.dpToPx(PDFActivityNormal.this, marginStart));
            nextPageLayout.setLayoutParams(layoutParams3);
        }

        private void showOrHideIsfMenu(boolean show) {
            if (show) {
                isfMenu.setVisibility(View.VISIBLE);
                prePageLayout.setVisibility(View.VISIBLE);
                nextPageLayout.setVisibility(View.VISIBLE);
                // The layout is recomputed each time the menu is shown, so it follows the
                // orientation at that moment.
                setConfigurationPos(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 50 : 20);
            } else {
                isfMenu.setVisibility(View.GONE);
                prePageLayout.setVisibility(View.GONE);
                nextPageLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Hides or shows only the palette and undo buttons. isfMenuBtn itself stays visible so the
         * palette can be reopened.
         */
        private void showOrHideMenu(boolean show) {
            int visibility = View.VISIBLE;
            if (show) {
                isShowMenu = true;
            } else {
                isShowMenu = false;
                visibility = View.GONE;
            }
            isfLaser.setVisibility(visibility);
            isfColor1.setVisibility(visibility);
            isfColor2.setVisibility(visibility);
            isfColor3.setVisibility(visibility);
            isfColor4.setVisibility(visibility);
            isfRovoke.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            if (v == titleIsfMenu) {
                if (!isEnterIsf) {
                    isEnterIsf = true;
                    // Entering ink mode always clicks the first colour, so drawing resumes with
                    // that pen rather than the last one chosen.
                    isfTrackView.setStateType(MODE_DRAWING);
                    stateType = MODE_DRAWING;
                    pdfPlayIsfMenu.isfColor1.performClick();
                    showOrHideTitleAndOutline(false);
                    titleIsfMenu.setSelected(true);
                    showOrHideIsfMenu(true);
                    // The page count comes from the thumbnail adapter. With a single page both
                    // arrows are dimmed to alpha 30 and disabled. Otherwise only the arrow at the
                    // first or the last page is.
                    int itemCount = pdfPlayOutlineLayout.getAdapter().getItemCount();
                    if (itemCount == 1) {
                        prePage.setAlpha(30);
                        prePage.setEnabled(false);
                        nextPage.setAlpha(30);
                        nextPage.setEnabled(false);
                    } else {
                        int currentIndex = isfTrackView.getPageIndex();
                        boolean atFirstPage = currentIndex == 0;
                        prePage.setAlpha(atFirstPage ? 30 : 0xff);
                        prePage.setEnabled(!atFirstPage);
                        boolean atLastPage = currentIndex == itemCount - 1;
                        nextPage.setAlpha(atLastPage ? 30 : 0xff);
                        nextPage.setEnabled(!atLastPage);
                    }
                    updateRevokeBtnIcon(false);
                } else {
                    isEnterIsf = false;
                    isfTrackView.setStateType(MODE_PARENT);
                    isfTrackView.resetPageData(false);
                    stateType = MODE_PARENT;
                    showOrHideTitleAndOutline(true);
                    titleIsfMenu.setSelected(false);
                    showOrHideIsfMenu(false);
                    // Restores the track view to fill its parent when ink mode is left.
                    isfTrackView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }


            } else if (v == titleThumbnial) {
                // The thumbnail strip and its divider are always shown or hidden together.
                isShowThumbnial = !isShowThumbnial;
                if (isShowThumbnial) {
                    titleThumbnial.setSelected(true);
                    pdfPlayOutlineLayout.setVisibility(View.VISIBLE);
                    pdfOutlineDevider.setVisibility(View.VISIBLE);
                } else {
                    titleThumbnial.setSelected(false);
                    pdfPlayOutlineLayout.setVisibility(View.GONE);
                    pdfOutlineDevider.setVisibility(View.GONE);
                }
            } else if (v == isfMenuBtn) {
                showOrHideMenu(!isShowMenu);
            } else if (v == isfLaser) {
                selectView(v);
                isfTrackView.setPenType(6);
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_laser);

            } else if (v == isfColor1) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color1);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor2) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color2);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor3) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color3);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor4) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.black));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color4);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfRovoke) {
                // Undoes ink on the page the track view is showing, not on other pages.
                InkPageManager.getPage(isfTrackView.getPageIndex()).revoke();

            } else if (v == prePage) {
                // The arrows only move pages while the PDF is playing and a reader view exists.
                // Otherwise a click does nothing.
                if (isPdfPlaying && showingView != null) {
                    showingView.moveToPrevious();
                }
            } else if (v == nextPage) {
                if (isPdfPlaying && showingView != null) {
                    showingView.moveToNext();
                }
            }
        }


    }
    private static final int MESSAGE_SHOW_PRESENTATION = 30000;
    private static final int MESSAGE_BACK = 0;
    private static final int MESSAGE_SET_FAST_SCROLL_BAR_HIDDEN = 10005;
    private static final int MESSAGE_SHOW_DOC_VIEW = 10004;
    private static final int MESSAGE_RUN_GET_THUMBNAIL = 10003;
    private static final int MESSAGE_RESET_START_TIME = 20008;
    private static final int MESSAGE_SHOW_ZOOM_TIPS = 20006;
    private static final int MESSAGE_DISMISS_ZOOM_TIPS = 20007;

    private class PDFHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BACK:
                    // Leaving optionally opens the home screen before this task is removed from
                    // recents.
                    if (checkToDocManager) {
                        Intent intent = new Intent(PDFActivityNormal.this, HomeActivity.class);
                        intent.putExtra("start from", 1);
                        startActivity(intent);
                    }
                    finishAndRemoveTask();
                    break;
                case MESSAGE_SET_FAST_SCROLL_BAR_HIDDEN:
                    showOrHideFastScrollBar(false, true);
                    showOrHideFastScrollPreview(false);
                    break;
                case MESSAGE_SHOW_DOC_VIEW:
                    int pageID = msg.arg1;
                    Bitmap dbp = (Bitmap) msg.obj;
                    thumbBitmapArray.put(pageID, dbp);

                    // Only a thumbnail for the page the preview shows right now triggers a
                    // refresh; any other one is cached for later scrolling. Removing before
                    // sending folds several arrivals into one refresh.
                    if (pageID == (int) fastScrollPreview.getTag()) {
                        mHandler.removeMessages(MESSAGE_RUN_GET_THUMBNAIL);
                        mHandler.sendEmptyMessage(MESSAGE_RUN_GET_THUMBNAIL);
                    }
                    break;
                case MESSAGE_RUN_GET_THUMBNAIL:
                    int targetPageID = (int) fastScrollPreview.getTag();
                    Bitmap bm = thumbBitmapArray.get(targetPageID);
                    if (bm != null) {
                        // The preview has a fixed height and keeps the page's aspect ratio. For
                        // example, a 200x400 bitmap with a thumb size of 100 gives a factor of
                        // 0.25 and a width of 50.
                        float scaleFactor = fastScrollThumbSize * 1.0f / bm.getHeight();
                        float newWidth = bm.getWidth() * scaleFactor;

                        Drawable drawable = FastScrollPreview.makeFastScrollPreviewDrawable(PDFActivityNormal.this, bm);
                        previewSize[0] = Math.round(newWidth);
                        previewSize[1] = fastScrollThumbSize;

                        fastScrollPreview.setPreviewDrawable(drawable, previewSize);
                    } else {
                        // When the thumbnail is not ready, the placeholder reuses the last size
                        // stored in previewSize.
                        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
                    }
                    // Page IDs are zero-based, but the label shows one-based numbers.
                    fastScrollPreview.setPreviewText(String.valueOf(targetPageID + 1));

                    // This is a window of up to 5 pages on each side, clamped to the document. For
                    // example, with pageCount 8 and target 6, it spans pages 1 to 7. If the target
                    // is past the last page, the end never falls below the target.
                    int startPageNum = Math.max(0, targetPageID - 5);
                    int endPageNum = Math.min(Math.max(pageCount - 1, targetPageID), targetPageID + 5);

                    // The loop walks backwards because removeAt shifts the later indices down.
                    for (int i = thumbBitmapArray.size() - 1; i >= 0; i--) {
                        int id = PDFActivityNormal.this.thumbBitmapArray.keyAt(i);
                        if (!(id == targetPageID && id >= startPageNum && id <= endPageNum)) {
                            Bitmap b = PDFActivityNormal.this.thumbBitmapArray.valueAt(i);
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                            PDFActivityNormal.this.thumbBitmapArray.removeAt(i);
                        }
                    }

                    Handler threadHandler = getThreadHandler();
                    // Render requests still queued for an earlier scroll position are dropped
                    // first, so the worker only renders pages near the current target.
                    threadHandler.removeMessages(MESSAGE_RUN_GET_THUMBNAIL);
                    if (thumbBitmapArray.indexOfKey(targetPageID) < 0) {
                        // The target page is queued first so that it renders before its
                        // neighbours.
                        threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, targetPageID, 0, null).sendToTarget();
                    }

                    // Neighbours are queued alternately after and before the target, moving
                    // outwards, and only those inside the window and not yet cached.
                    for (int i = 1; i <= 5; i++) {
                        int nextPage = targetPageID + i;
                        if (nextPage <= endPageNum && thumbBitmapArray.indexOfKey(nextPage) < 0) {
                            threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, nextPage, 0, null).sendToTarget();
                        }
                        int lastPage = targetPageID - i;
                        if (lastPage >= startPageNum && thumbBitmapArray.indexOfKey(lastPage) < 0) {
                            threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, lastPage, 0, null).sendToTarget();
                        }
                    }
                    break;
                case MESSAGE_RESET_START_TIME:
                    scrollStartTime = -1;
                    scrollStartOffset = -1;
                    break;
                case MESSAGE_SHOW_ZOOM_TIPS:
                    String tipsInfo = (String) msg.obj;
                    mZoomToast.setText(tipsInfo);
                    mZoomToast.setVisibility(View.VISIBLE);
                    // Cancelling the pending dismiss restarts the 700 ms timer, so the tip stays
                    // up while zoom changes keep arriving.
                    mHandler.removeMessages(MESSAGE_DISMISS_ZOOM_TIPS);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_ZOOM_TIPS, 700);
                    break;
                case MESSAGE_DISMISS_ZOOM_TIPS:
                    mZoomToast.setVisibility(View.GONE);
                    break;
                case MESSAGE_SHOW_PRESENTATION:
                    boolean showBW = (Boolean) msg.obj;
                    Window window = getWindow();
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // A page wider than it is tall is shown in landscape, and any other page in
                    // portrait.
                    setRequestedOrientation(showBW ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchPdfView();
                    break;
            }
            super.handleMessage(msg);

        }
    }


    private class GetProviderFileTask extends AsyncTask<Void, Void, Boolean> {
        private String mTempFileDirectory;
        private String mTempFileName;
        private Uri mFileUri;
        /**
         * -1 means neither known error type, so the generic open-failed message is shown.
         */
        private int mErrorType = -1;
        private final static int ERROR_TYPE_FILE_NOT_FOUND = 0;
        private final static int ERROR_TYPE_SECURITY_EXCEPTION = 1;

        GetProviderFileTask(Uri fileUri, String tempFileDirectory, String tempFileName) {
            this.mFileUri = fileUri;
            this.mTempFileDirectory = tempFileDirectory;
            this.mTempFileName = tempFileName;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ok = false;
            try {
                String state = Environment.getExternalStorageState();
                // The copy goes to external storage, so it is skipped unless that storage is
                // mounted.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    return false;
                }

                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(mFileUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mErrorType = ERROR_TYPE_FILE_NOT_FOUND;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    mErrorType = ERROR_TYPE_SECURITY_EXCEPTION;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure to open the stream ends here. mErrorType tells the result dialog
                // which message to use.
                if (null == in) {
                    return false;
                }
                File dir = new File(mTempFileDirectory);
                // An existing directory is reused. Otherwise, failing to create it aborts the
                // copy.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File dstFile = new File(mTempFileDirectory, mTempFileName);
                FileOutputStream fos = new FileOutputStream(dstFile);
                byte[] data = new byte[10240];
                int len = 0;
                // only a copy that reached the end of the stream counts as done
                while (!isCancelled()) {
                    len = in.read(data);
                    if (len <= 0) {
                        ok = true;
                        break;
                    }
                    fos.write(data, 0, len);
                }
                fos.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Only a complete copy is opened. The open is posted to the handler, so it runs
                // after onPostExecute returns.
                mFilePath = mTempFileDirectory + File.separator + mTempFileName;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PDFActivityNormal.this.open(mFilePath);
                    }
                });
            } else {
                dismissProgressBar();
                String msg = mErrorType == ERROR_TYPE_FILE_NOT_FOUND ? getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found)
                        : getResources().getString(R.string.yozo_ui_text_open_failed);

                int txtButton = com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document;

                // A missing file and a permission failure both show the file-not-found text with a
                // plain close button.
                if (mErrorType == ERROR_TYPE_FILE_NOT_FOUND || mErrorType == ERROR_TYPE_SECURITY_EXCEPTION) {
                    txtButton = com.syrotro.office.home.ui.R.string.ui_close;
                    msg = getResources().getString(com.syrotro.office.home.ui.R.string.yozo_ui_file_not_found);
                }
                dlgOpenFailed = DialogFactory.createDialogFromResIds(PDFActivityNormal.this, null, msg, txtButton, 0, 0
                        , (dialog, which) -> onBackPressed()
                        , null, null);
                dlgOpenFailed.show();

                // The start source is read now, while the activity is alive, and only the report
                // itself is delayed by 1500 ms.
                int from = getStartFrom();
                String fromString = IntentUtils.getIntentFrom(PDFActivityNormal.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActionReporter.reportOpenStatus(Integer.toString(3), fromString, from);
                    }
                }, 1500);

            }
        }
    }

    /**
     * The mutable result array carries [success flag, file or exception] from the background
     * thread to onPostExecute.
     */
    ;

    private class SaveImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfPageObjects) {
            OutputStream to = null;
            Object[] result = new Object[2];
            try {
                if (null != pdfPageObjects[0]) {
                    File imageFile = getImageFileName("pdf.png", false);
                    try {
                        to = new FileOutputStream(imageFile);

                        PdfPageObject imagePageObject = pdfPageObjects[0];
                        RectF bbox = imagePageObject.getRectF();
                        SizeF sz = pdfiumCore.getPagePointSize(pdfDocument, imagePageObject.getPageIndex());
                        // The bitmap covers only the image object's bounding box, truncated to
                        // whole pixels.
                        Bitmap bm = Bitmap.createBitmap((int) bbox.width(), (int) bbox.height(), Bitmap.Config.ARGB_8888);

                        // The page is drawn at its point size and shifted by minus the box origin,
                        // so the box's top-left lands at the bitmap's origin. One point maps to
                        // one pixel.
                        pdfiumCore.renderPageBitmap(pdfDocument, bm, imagePageObject.getPageIndex(), -(int) bbox.left, -(int) bbox.top, (int) sz.getWidth(), (int) sz.getHeight(), false);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, to);
                        to.flush();
                        result[0] = Boolean.TRUE;
                        result[1] = imageFile;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A partly written PNG is removed so that no broken file is left behind.
                        if (null != imageFile)
                            imageFile.delete();
                        result[0] = Boolean.FALSE;
                        result[1] = null;
                    } finally {
                        if (null != to)
                            to.close();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                result[0] = Boolean.FALSE;
                // Exceptions from outside the inner block, such as a failing close, are stored in
                // result[1]. onPostExecute reads result[1] as a File only on success.
                result[1] = e;
            }


            return result;
        }


        @Override
        protected void onPostExecute(Object[] result) {
            boolean dlg = (boolean) result[0];

            if (dlg) {
                showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_success));
                File imageFilePath = (File) result[1];
                if (null != imageFilePath) {
                    // The media scanner is told about the new file so that galleries can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFilePath));
                    sendBroadcast(intent);
                }

            } else {
                showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_failed));
            }


        }

        @Override
        protected void onCancelled(Object[] objects) {
            showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_failed));
        }
    }


    private class CopyImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfPageObjects) {
            OutputStream to = null;
            Object[] result = new Object[2];
            // The flag starts as TRUE, so it stays set unless a failure clears it.
            result[0] = Boolean.TRUE;
            try {

                if (null != pdfPageObjects[0]) {
                    File imageFile = getImageFileName("tmp.png", true);
                    try {
                        to = new FileOutputStream(imageFile);

                        PdfPageObject imagePageObject = pdfPageObjects[0];
                        RectF bbox = imagePageObject.getRectF();
                        SizeF sz = pdfiumCore.getPagePointSize(pdfDocument, imagePageObject.getPageIndex());
                        Bitmap bm = Bitmap.createBitmap((int) bbox.width(), (int) bbox.height(), Bitmap.Config.ARGB_8888);

                        pdfiumCore.renderPageBitmap(pdfDocument, bm, imagePageObject.getPageIndex(), -(int) bbox.left, -(int) bbox.top, (int) sz.getWidth(), (int) sz.getHeight(), false);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, to);
                        to.flush();
                        result[0] = Boolean.TRUE;
                        result[1] = imageFile;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (null != imageFile)
                            imageFile.delete();
                        result[0] = Boolean.FALSE;
                        result[1] = null;
                    } finally {
                        if (null != to)
                            to.close();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                result[0] = Boolean.FALSE;
                result[1] = e;
            }


            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            boolean dlg = (boolean) result[0];

            if (dlg) {
                File imageFilePath = (File) result[1];
                if (null != imageFilePath) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip holds the temporary PNG's absolute path parsed as a Uri.
                    ClipData clip = ClipData.newUri(getContentResolver(), "EIOData Format Image", Uri.parse(imageFilePath.getAbsolutePath()));
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clip);

                    }
                }
                showToastMessage(getResources().getString(R.string.yozopdf_text_copied));

            } else {
                showToastMessage(getResources().getString(R.string.yozopdf_copy_failed));
            }
        }
    }

    private class PlayPdfTask extends AsyncTask<Void, Void, Void> {

        private final Size pageSize;
        private final Size bmpSize;

        private Bitmap bmp = null;

        public PlayPdfTask(Size pageSize, Size screenSize) {
            this.pageSize = pageSize;
            // The page is fitted inside the screen and then rendered 1.25 times larger. For
            // example, a 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) = 1.8, times 1.25
            // = 2.25, so the bitmap is 1350x1800.
            float ratio = Math.min((float) screenSize.getWidth() / pageSize.getWidth(), (float) screenSize.getHeight() / pageSize.getHeight());
            ratio *= 1.25f;
            bmpSize = new Size((int) (pageSize.getWidth() * ratio), (int) (pageSize.getHeight() * ratio));
        }

        private Dialog dlgLoading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlgLoading = new PlayLoadingDialog(PDFActivityNormal.this);
            dlgLoading.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            PdfiumCore core = getCore();
            PdfDocument document = getDocument();
            if (core == null || document == null)
                return null;
            bmp = Bitmap.createBitmap(bmpSize.getWidth(), bmpSize.getHeight(), Bitmap.Config.ARGB_8888);
            // Page 0 must be open before it can be rendered.
            if (!document.hasPage(0)) {
                core.openPage(document, 0);
            }
            core.renderPageBitmap(document, bmp, 0, 0, 0, bmpSize.getWidth(), bmpSize.getHeight());

            try {
                // The loading dialog stays up at least 400 ms after rendering.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (dlgLoading != null && dlgLoading.isShowing()) {
                    dlgLoading.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showPresation(bmp);
            boolean showBW = pageSize.getWidth() > pageSize.getHeight();
            // The fullscreen and orientation switch follows 200 ms after the bitmap is shown. The
            // landscape choice is made from the page shape.
            Message message = mHandler.obtainMessage(MESSAGE_SHOW_PRESENTATION, showBW);

            mHandler.sendMessageDelayed(message, 200);
        }
    }
}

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
import emo.pg.animatic.PresentationDialog;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import com.syrotro.pdf.ReportHelper;
import push.PushLog;
import push.PushSdk;
import com.syrotro.aexample.BindCallback;
import com.syrotro.aexample.CastCallback;
import app.callback.ConnectCallback;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.pdf.DocumentHelper2;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    //是否在推送播放页状态
    private boolean isPdfPlaying = false;
    /**
     * Device type values; they must stay distinct from each other.
     */
    public static final int LELINK_DEVICE = 1;
    public static final int MIRACAST_DEVICE = 2;

    private DeviceInfo2 mDeviceInfo;
    //是否投屏成功
    private boolean mIsCastSuccess;
    //是否绑定成功
    private boolean mIsBindSuccess;
    private Display mDisplay;


    //文件路径
    private String mFilePath;
    private String mFileName;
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
     * Held weakly so that this static field does not keep a finished activity alive.
     */
    private static WeakReference<PDFActivityNormal> instanceReference;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int[] insertSignButtonIds;
    public static int MODE_PARENT;

    public static int MODE_DRAWING;
    public static int MODE_ERASER;
    private int[] SIGN_COLORS;
    private static final int INVALIDATE_PRESENTION_DELAY = 0;
    private static final int INVALIDATE_PRESENTION_INTERVAL = 50;
    private ReportHelper mReportHelper;
    //报告类型
    private int mReportFileType;

    private boolean isCancelTimerTask = false;

    private final PDFHandler mHandler = new PDFHandler();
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
    private int startFrom;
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
    private boolean isTextAnnotNeedSave;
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
    private ActionDialog actionOneDialog;
    private ActionDialog actionTwoDialog;
    private View pdfOutlineDevider;
    private boolean currentNightMode = false;
    public AlertDialog alertDialog;
    private AppCompatImageView screenIv;
    private Drawable notReadyBG;

    private AlertDialog nightModeChangedDialog;

    //设置笔样的颜色下标值
    private int mPenColorIndex = 4;
    private int mMarkPenColorIndex = 3;
    //自定义笔样线宽map
    private float[] PEN_SIZE_MAP = {2.25f, 3f, 4.5f, 9f, 13.5f, 18f};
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
        public void onConnect(DeviceInfo2 deviceInfo) {
            mDeviceInfo = deviceInfo;
            Log.i(TAG, "mConnectCallback.onConnect");
            PushLog.log(TAG, "mConnectCallback().onConnect()");
            DocumentHelper2.log(TAG + " mConnectCallback().onConnect()");
        }

        @Override
        public void onDisconnect(DeviceInfo2 deviceInfo) {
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
    private CastCallback mCastCallback = new CastCallback() {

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

    private BindCallback mBindCallback = new BindCallback() {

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
                    int displayId = ((PresentationDialog) dialog).getDisplay().getDisplayId();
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
    private final SparseArray<PresentationDialog> mActivePresentations =
            new SparseArray<PresentationDialog>();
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
                isfTrackView.t();
                // An open sliding toast is dismissed because it belongs to the views that were
                // just removed.
                if (slidingToast != null && slidingToast.isShowing()) {
                    slidingToast.dismiss();
                }
            }


        }
    };
}

package com.syrotro;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import app.callback.ConnectCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import com.google.android.material.snackbar.Snackbar;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.syrotro.android.file.object.dao.DownloadFontInfo;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.insets_utils.WindowInsetsAnimationMonitorHelper;
import com.syrotro.popupwindow.setting.ContentFileSaveSettingToast;
import com.syrotro.ui.dialog.PrintLoadingDialog;
import com.syrotro.ui.dialog.SheetProtectCancelDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;
import com.syrotro.widget.FavoriteGuideToast;
import com.syrotro.widget.InterceptTouchRelativeLayout;
import com.syrotro.xspace.XSpaceUpdateHelper;
import emo.main.ExportLongPictureView;
import emo.main.thumbnail.MyAdapter;
import emo.main.thumbnail.MyPreviewAdapter;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base that takes clicks, checked changes, Handler messages, list item clicks, touches
 * and dialog callbacks in one object, so each override must branch on the source view, message or
 * dialog.
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        MoreDialog.ReportListener, BaseDialogFragment.Callback {

    private static final String TAG = "ViewControllerBase";

    /**
     * Alpha for enabled controls (fully opaque) and disabled ones (30% opaque).
     */
    private static final float ALPHA_ENABLED = 1.0F;
    private static final float ALPHA_DISABLED = 0.3F;

    /**
     * Handler message codes start above 10000 and go up by one, giving 10001 to 10008; a new code
     * must not repeat any of these or MESSAGE_CHANGE_UI_PARAMS.
     */
    private static final int MESSAGE_START = 10000;
    private static final int MESSAGE_UPDATE_TOOLBAR_STATE = MESSAGE_START + 1;
    private static final int MESSAGE_LACK_FONT = MESSAGE_START + 2;
    public static final int MESSAGE_PREPARE_PREVIEW_IMAGE = MESSAGE_START + 3;
    public static final int MESSAGE_PREPARE_PREVIEW_IMAGE_OK = MESSAGE_START + 4;
    public static final int MESSAGE_HIDE_FAST_SCROLL_BAR = MESSAGE_START + 5;
    public static final int MESSAGE_CLEAR_SCROLL_INFO = MESSAGE_START + 6;
    public static final int MESSAGE_SHOW_HIDE_TITLE_AND_STATUS = MESSAGE_START + 7;
    private static final int MESSAGE_SHOW_HIDE_TITLE_AND_STATUS_WITH_CALLBACK = MESSAGE_START + 8;
    /**
     * Kept apart at 20000 so that up to 9999 more codes can follow MESSAGE_START without a clash.
     */
    public static final int MESSAGE_CHANGE_UI_PARAMS = 20000;

    /**
     * Boxed Integer values; 1 to 3 lie within the Integer cache, so autoboxing the same value
     * always yields the same instance.
     */
    private static final Integer FILE_IS_TOO_LARGE = 1;
    private static final Integer FILE_IS_RECYCLED = 2;
    private static final Integer FILE_IS_QUARANTINED = 3;

    /**
     * Options are cached by integer key so each one is built once and reused.
     */
    private SparseArray<OptionAbstract> optionCache = new SparseArray<>();
    /**
     * SparseIntArray.get returns 0 for a key never stored, so a missing result reads as 0 unless a
     * default is passed.
     */
    private SparseIntArray optionResult = new SparseIntArray();
    private SparseArray<QuickOptionAbstract> quickOptionCache = new SparseArray<>();

    InterceptTouchRelativeLayout rootContainer;
    protected ViewGroup officeViewContainer;
    protected View titleContainer;
    private ImageView closeButton;

    //标记当前屏幕方向
    private int currentScreenOrientation = -1;

    protected OptionView optionView;
    protected TitleToolbar titleToolbar;
    private View chartTitleWrapStatus;
    protected ViewAnimator titleWrap;
    protected RelativeLayout bottomExportLayout;
    protected LinearLayout bottomExportLayout_export;
    protected LinearLayout bottomExportLayout_share;
    protected ViewGroup bottomToolbarContainer;

    protected BottomToolbar bottomToolbar;
    protected View searchBottomView;

    protected CardView editPasswordLayer;

    /**
     * 字体下载弹框
     */
    DownloadFontDialog downloadingDialog;
    DownloadFontDialog reloadDialog;
    DownloadFontDialog replaceFontDialog;

    boolean downloadFontSuccessful;

    private String[] fontNames;
    private String downloadFontPrefix;
    private List<LackFontBean> fontDownloadList;
    private List<LackFontBean> fontList;
    DownloadFontInfo currentFontInfo;
    /**
     * Final, so it must be assigned in every constructor; only the reference is fixed, and its
     * entries may still change.
     */
    private final HashMap<Integer, Boolean> downloadStatus;

    private TextView titleView;
    protected TextView zoomValueView;
    protected TextView pageNumberView;
    ExportLongPictureView exportLongPictureView;

    ExportPdfTask exportPdfTask;

    public PrintLoadingDialog loadingDialog;

    TextView longPicPreview;
    TextView longPicSelect;
    TextView longPicSelectAll;
    TextView longPicUnSelectAll;
    private View longPictureView;

    private GridView mGirdView;
    private GridView mPreviewGridView;
    private boolean mIsBindSuccess;
    private boolean mIsCastSuccess;

    private boolean isBindSdk;
    private ConnectCallback mConnectCallback;
    private StatusCallback mCastCallback;
    private ResultCallback mBindCallback;
    private boolean mIsTopStatusBarShow_VersionCodes30;


    private boolean mNeedSave;

    private List<Integer> selectLongPicList;
    private List<Integer> selectLongPicListTmp;
    /**
     * Final, so it is fixed at construction and holds for the lifetime of this controller.
     */
    private final boolean hasAutoSavePath;//是否有自动存储路径

    public static final int THUMB_ARRAY_SIZE = 20;
    private MyAdapter myAdapter;

    private MyPreviewAdapter myPreviewAdapter;

    public int mBorderLineColor;
    private int mBorderLineStyle;
    private float mBorderLineWidthValue;

    /**
     * Only the array reference is final; its elements may still be overwritten.
     */
    private final int[] TABLE_Border_INDEX;

    private boolean isFirstShowFavoriteToast;
    private Snackbar favoriteCompleteSnackbar;

    //文件重命名新建对话框
    protected FileSaveRenameVDialog fileSaveRenameVDialog;

    private XSpaceUpdateHelper mXSpaceUpdateHelper;

    private SheetProtectCancelDialog sheetProtectCancelDialog;

    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;

    private boolean isShowContentFileSaveSettingToast;
    private ContentFileSaveSettingToast contentFileSaveSettingToast;

    protected boolean isInSelectRange;

    protected DialogFragment mMoreDlg;
    protected Dialog oTherDlg;
    protected DialogFragment oTherDlgFragment;

    private boolean isExportSingleImg;//是否导出单图片
    private boolean isExportSingleImgSharing;//是否是单图并分享
    private boolean successs;//导出longPicture是否成功
    private boolean isChangeLongPicItem;
    private boolean isSelectNotAll;
    protected float titleHeight;
    protected float bottomToolbarHeight;

    /**
     * Boxed so it has three states: null until an orientation is first recorded, then true or
     * false. Unboxing it while null throws NullPointerException.
     */
    private Boolean isPortraitBefore = null;
    private boolean mIsLandscape;

    private boolean isDefaultFile;
    private boolean isRunningBackground;
    private boolean switchReadModeAnim;
    Dialog dialog;
    private FavoriteGuideToast favoriteGuideToast;
    private Toast topToast;
    private VTipsPopupWindow multiTaskToast;

    private Runnable cancelToast;
    private Runnable onKeyboardVisibleCallback;
    private Runnable statusBarChangedCallback;
    private Runnable shareNoPictureRunnable;
    private Runnable saveNoPictureRunnable;
    private Runnable fixToastBottomMarginRunnable;
    /**
     * Final, so one instance is kept; the same reference can be posted and later removed from a
     * Handler.
     */
    private final Runnable forceRefreshWindowRunnable;

    private WindowInsetsAnimationMonitorHelper mAnimationMonitorHelper;

    private final AbstractToolbar.Callback toolbarCallbackNotReady;

    /**
     * Toolbar callbacks are final and must be set in every constructor before either toolbar can
     * call back.
     */
    private final AbstractToolbar.Callback titleToolbarCallback;

    private final BottomToolbar.Callback bottomToolbarCallback;

    public static final int HIDE_SCROLL_BAR_DELAY = 1000;
    protected FastScrollBar fastScrollBar;
    protected FastScrollPreview fastScrollPreview;
    private ValueAnimator titleScrollAnimator;
    protected float titleScrollAnimatorVelocityY;


}

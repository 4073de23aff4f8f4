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
import com.syrotro.dialog.PrintLoadingDialog;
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
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.CheckBox;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import app.ipc.CastDevice;
import push.sdk.PushSdkHelper;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.utils.UiUtil;
import java.util.ArrayList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import com.report.ReportHelper;
import com.syrotro.android.file.utils.FileUtils;
import com.syrotro.tools.VivoFontDownload;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import app.util.AwManager;
import emo.commonkit.font.FontFileParseKit;
import emo.main.Utils;
import java.util.Vector;
import org.litepal.LitePal;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;
import app.commonobj.style.ArrowStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.RxBaseObserver;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.ThemeUtil;
import com.syrotro.vivo.net.object.AlbumResResonse;
import com.syrotro.io.repository.source.RemoteDataSourceImpl;
import com.syrotro.xspace.XSpaceNotifyHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.ss.ctrl.SheetView;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import okhttp3.ResponseBody;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.syrotro.ui.device.NightModeHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.syrotro.android.file.object.dao.FileFavoriteInfo;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.FileSaveCompletePhoneVDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.favorite.FavoriteNotifyHelper;
import com.syrotro.office.IYozoApplication;
import emo.main.YozoApplication;
import java.util.Locale;
import android.content.Intent;
import app.util.DialogFactory;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.WriteActionLog;
import emo.ss.kit.EditRangeGuard;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.AnimationUtils;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.ui.dialog.FullScreenBaseDialog;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.EWord;
import java.text.Collator;
import java.util.Collections;
import app.sheet.keys.InCellEditor;
import app.util.ErrorLogger;
import android.net.Uri;
import android.os.Message;
import com.syrotro.DeviceCompat;
import com.torviria.widget.components.progress.VProgressBar;
import android.os.AsyncTask;
import com.syrotro.ui.dialog.ExportSSpictureDialog;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.WidgetUtil;
import emo.main.FileHelper;
import emo.main.ProgressDialogUtil;
import java.io.Serializable;
import android.app.Activity;
import android.view.DisplayCutout;
import android.view.ViewTreeObserver;
import android.view.Window;
import androidx.appcompat.app.AppCompatActivity;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.aidl.FileSdk;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import app.util.StoragePaths;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import com.report.OS3_1Parameter;
import com.syrotro.android.file.BaseFileConfig;
import emo.commonkit.image.ImageToFile;
import emo.main.thumbnail.ImageLoader;
import android.provider.Settings;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.YozoPgThumbDialog;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.ui.widget.FIleInfoBottomDialog;
import android.media.MediaScannerConnection;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.utils.BlockUtil;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewStub;
import com.syrotro.dialog.DeskFileInfoDialog;
import com.syrotro.dialog.VivoComponent;
import com.syrotro.ui.entity.AutoSaveEntity;
import emo.main.OpenPasswordPhoneVDialog;
import android.animation.ArgbEvaluator;
import android.view.animation.PathInterpolator;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.ui.dialog.ColorBarViewDialog;
import android.os.RecoverySystem;
import com.android.java.awt.image.BufferedImage;
import com.syrotro.pdf.PDFActivity;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import androidx.appcompat.widget.AppCompatCheckBox;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import android.os.Looper;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupButton;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.graphics.objects.SolidObject;
import java.util.Collection;
import java.util.Map;
import com.syrotro.ui.dialog.CellBorderDialog;
import emo.interfacekit.table.TableUtils;
import emo.pg.ptext.PUtilities;
import android.graphics.drawable.InsetDrawable;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.MoreColorDrawable;
import com.syrotro.ui.widget.StrokePreviewDrawable;
import com.syrotro.widget.RatingSeekBar;
import android.annotation.SuppressLint;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrotro.ui.dialog.ColorPickerDialog;
import com.syrotro.ui.widget.OptionGroupSeekBar;
import com.syrotro.ui.device.TouchFeedback;
import androidx.core.widget.NestedScrollView;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.dialog.FileInfoCommonDialog;
import com.syrotro.office.Constants;
import com.syrotro.ui.widget.OptionGroupAdapterFontNameVivo;
import java.util.LinkedList;
import android.os.Parcel;
import android.os.Parcelable;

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
    private String downloadFontPrefix = "";
    private List<LackFontBean> fontDownloadList = new ArrayList<>();
    private List<LackFontBean> fontList = new ArrayList<>();
    DownloadFontInfo currentFontInfo = null;
    /**
     * Final, so it must be assigned in every constructor; only the reference is fixed, and its
     * entries may still change.
     */
    private final HashMap<Integer, Boolean> downloadStatus = new HashMap<>();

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

    private boolean isBindSdk = false;
    private ConnectCallback mConnectCallback = new ConnectCallback() {
		@Override
		public void onConnect(CastDevice castDevice) {
			Log.d("ViewControllerBase", "mConnectCallback.onConnect()" + castDevice);
		}

		@Override
		public void onConnectCancel() {
			Log.d("ViewControllerBase", "mConnectCallback.onConnectCancel()");
		}

		@Override
		public void onDisconnect(CastDevice castDevice) {
			Log.d("ViewControllerBase", "mConnectCallback.onDisconnect()" + castDevice);
		}
	};
    private StatusCallback mCastCallback = new StatusCallback() {
		@Override
		public void onDisconnect() {
            // Tracks the cast connection state: only onSuccess sets it, and disconnects and
            // failures clear it.
            mIsCastSuccess = false;
			Log.d("ViewControllerBase", "mCastCallback.onDisconnect()");
		}

		@Override
		public void onFail() {
            mIsCastSuccess = false;
			Log.d("ViewControllerBase", "mCastCallback.onFail()");
		}

		@Override
		public void onSuccess() {
            mIsCastSuccess = true;
			Log.d("ViewControllerBase", "mCastCallback.onSuccess()");
		}
	};
    private ResultCallback mBindCallback = new ResultCallback() {
		@Override
		public void onFail() {
            // A failed bind also means no cast, so both flags are reset before retrying.
            mIsCastSuccess = false;
            mIsBindSuccess = false;
			Log.d("ViewControllerBase", "mBindCallback.onFail()");

            // While the activity is paused or destroyed a failed bind is not retried. Otherwise
            // this callback registers itself again and rebinds, so retries repeat on each failure
            // until one succeeds or the activity goes to the background.
            if(isRunningBackground){
                return;
            }
            PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
            Log.d("ViewControllerBase", "mBindCallback.onFail().setBindCallback(mBindCallback) ok");
            PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
            Log.d("ViewControllerBase", "mBindCallback.onFail().bindSdk() ok");
		}

		@Override
		public void onSuccess() {
			Log.d("ViewControllerBase", "mBindCallback.onSuccess()");
            String filePath = MainApp.getInstance().getFilePath();
            Log.d("ViewControllerBase", "filePath:"+filePath);
			// With an empty file path the bind counts as failed: mIsBindSuccess stays false and
			// neither the document push nor the device and status listeners are set up.
			if(!TextUtils.isEmpty(filePath)) {
                mIsBindSuccess = true;
				PushSdkHelper.getInstance().pushDocument(filePath);
				Log.d("ViewControllerBase", "mBindCallback.onSuccess().pushDocument(), ok");
                PushSdkHelper.getInstance().setDeviceConnectListener(mConnectCallback);
                Log.d("ViewControllerBase", "mBindCallback.onSuccess().setConnectCallback(mConnectCallback), ok");
                PushSdkHelper.getInstance().setConnectStatusListener(mCastCallback);
                Log.d("ViewControllerBase", "mBindCallback.onSuccess().setCastCallback(mCastCallback), ok");
            }
		}
	};
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;


    private boolean mNeedSave = false;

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
    private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

    private boolean isFirstShowFavoriteToast = true;
    private Snackbar favoriteCompleteSnackbar;

    //文件重命名新建对话框
    protected FileSaveRenameVDialog fileSaveRenameVDialog;

    private XSpaceUpdateHelper mXSpaceUpdateHelper = null;

    private SheetProtectCancelDialog sheetProtectCancelDialog;

    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;

    private boolean isShowContentFileSaveSettingToast = false;
    private ContentFileSaveSettingToast contentFileSaveSettingToast;

    protected boolean isInSelectRange;

    protected DialogFragment mMoreDlg;
    protected Dialog oTherDlg;
    protected DialogFragment oTherDlgFragment;

    private boolean isExportSingleImg = false;//是否导出单图片
    private boolean isExportSingleImgSharing = false;//是否是单图并分享
    private boolean successs = false;//导出longPicture是否成功
    private boolean isChangeLongPicItem = false;
    private boolean isSelectNotAll = false;
    protected float titleHeight;
    protected float bottomToolbarHeight;

    /**
     * Boxed so it has three states: null until an orientation is first recorded, then true or
     * false. Unboxing it while null throws NullPointerException.
     */
    private Boolean isPortraitBefore = null;
    private boolean mIsLandscape = MainApp.getInstance().isHorizontal();

    private boolean isDefaultFile;
    private boolean isRunningBackground = false;
    private boolean switchReadModeAnim;
    Dialog dialog;
    private FavoriteGuideToast favoriteGuideToast;
    private Toast topToast;
    private VTipsPopupWindow multiTaskToast;

    private Runnable cancelToast;
    private Runnable onKeyboardVisibleCallback;
    private Runnable statusBarChangedCallback;
    private Runnable shareNoPictureRunnable = new Runnable() {
        @Override
        public void run() {
            showToastMessage(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_export_single_pictures_select_share_pictures));
        }
    };
    private Runnable saveNoPictureRunnable = new Runnable() {
        @Override
        public void run() {
            showToastMessage(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_export_single_pictures_select_save_pictures));
        }
    };
    private Runnable fixToastBottomMarginRunnable = new Runnable() {
        private Boolean isEditViewMode;
        private Boolean searchViewVisible;
        private Boolean showFindLayout;

        @Override
        public void run() {
            try {
                boolean editViewMode = ViewControllerBase.this.isEditViewMode();
                boolean findLayoutShown = activity.showFindLayout;
                boolean searchVisible = searchBottomView.getVisibility() == View.VISIBLE;
                // All three cached values start as null, so the first run always applies the
                // margin. After that it applies only when one of the three states differs from the
                // last applied one.
                if (isEditViewMode == null || showFindLayout == null || searchViewVisible == null
                        || isEditViewMode.booleanValue() != editViewMode
                        || showFindLayout.booleanValue() != findLayoutShown
                        || searchViewVisible.booleanValue() != searchVisible) {
                    fixToastBottomMargin();
                    isEditViewMode = editViewMode;
                    showFindLayout = findLayoutShown;
                    searchViewVisible = searchVisible;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Final, so one instance is kept; the same reference can be posted and later removed from a
     * Handler.
     */
    private final Runnable forceRefreshWindowRunnable = new Runnable() {
        private void refreshWindow() {
            InsetsUtils.forceRefreshWindow(activity.getWindow());
        }

        @Override
        public void run() {
            // Posts the refresh to the handler rather than calling it directly, so the window
            // refresh runs on a later pass of the message loop.
            handler.post(this::refreshWindow);
        }
    };

    private WindowInsetsAnimationMonitorHelper mAnimationMonitorHelper;

    private final AbstractToolbar.Callback toolbarCallbackNotReady = new BottomToolbar.Callback() {
        @Override
        public void changeTextSize(TextView view, float size) {

        }
        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked, boolean fromUser) {
            showToastMessage(activity.getString(R.string.yozo_ui_phone_document_not_ready));
            return false;
        }

        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int itemId) {
            showToastMessage(activity.getString(R.string.yozo_ui_phone_document_not_ready));
            return false;
        }
    };

    /**
     * Toolbar callbacks are final and must be set in every constructor before either toolbar can
     * call back.
     */
    private final AbstractToolbar.Callback titleToolbarCallback = new AbstractToolbar.Callback() {
        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked, boolean fromUser) {
            // Mirrors the checked state into the bottom toolbar when it has the same item id,
            // keeping both toolbars in step.
            onTitleToolbarItemCheckedChanged(toolbar, itemId, isChecked);
            if (bottomToolbar.containsItem(itemId)) {
                bottomToolbar.setItemChecked(itemId, isChecked);
            }
            return true;
        }

        // While the more dialog is visible, a click only dismisses it and the item action does not
        // run; the click is still reported as handled.
        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int itemId) {
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
            } else {
                onTitleToolbarItemClicked(toolbar, itemId);
            }
            return true;
        }
    };

    private final BottomToolbar.Callback bottomToolbarCallback = new BottomToolbar.Callback() {
        @Override
        public void changeTextSize(TextView view, float size) {
            // Requires the activity to be an AppFrameActivity, which the constructor's parameter
            // type ensures.
            AppFrameActivity appFrameActivity = (AppFrameActivity) activity;
            appFrameActivity.configurableTextHolder.changeTextSize(view, size);
        }

        @Override
        public boolean onItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked, boolean fromUser) {
            // Mirrors the checked state into the title toolbar when it has the same item id.
            onBottomToolbarItemCheckedChanged(toolbar, itemId, isChecked);
            if (titleToolbar.containsItem(itemId)) {
                titleToolbar.setItemChecked(itemId, isChecked);
            }
            return true;
        }

        @Override
        public boolean onItemClicked(AbstractToolbar toolbar, int itemId) {
            if (mMoreDlg != null && mMoreDlg.isVisible()) {
                mMoreDlg.dismiss();
            } else {
                onBottomToolbarItemClicked(toolbar, itemId);
            }
            return true;
        }
    };

    public static final int HIDE_SCROLL_BAR_DELAY = 1000;
    protected FastScrollBar fastScrollBar;
    protected FastScrollPreview fastScrollPreview;
    private ValueAnimator titleScrollAnimator;
    protected float titleScrollAnimatorVelocityY;



    ViewControllerBase(AppFrameActivity activity) {
        super(activity);
        // Lifecycle hooks: onResume binds the cast SDK once, onStop unbinds it, and onPause and
        // onDestroy set the background flag that stops bind retries.
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                isRunningBackground = false;
                if (!isBindSdk) {
                    bindCastSdk();
                    isBindSdk = true;
                }
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                isRunningBackground = true;
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                if (isBindSdk) {
                    unbindPushSdk();
                    isBindSdk = false;
                }
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                isRunningBackground = true;

                // Disposes every cached option before clearing the cache; null entries are
                // skipped.
                for (int i = 0; i < optionCache.size(); i++) {
                    ViewControllerBase.OptionAbstract oa;
                    oa = optionCache.valueAt(i);
                    if (oa != null) {
                        oa.dispose();
                    }
                }
                optionCache.clear();

                // Drops the keep-screen-on flag so the window no longer holds the screen on after
                // this controller is destroyed.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        rootContainer = activity.findViewById(R.id.yozo_ui_app_frame_root_container);
        officeViewContainer = rootContainer.findViewById(R.id.yozo_ui_app_frame_office_view_container);
        titleContainer = activity.findViewById(R.id.yozo_ui_app_frame_title_container);
        closeButton = titleContainer.findViewById(R.id.yozo_ui_toolbar_button_close);
        chartTitleWrapStatus = activity.findViewById(R.id.yozo_ui_app_frame_title_wrap_status_h);
        titleWrap = activity.findViewById(R.id.yozo_ui_app_frame_title_wrap);
        optionView = activity.findViewById(R.id.yozo_ui_app_frame_option_container);

        VivoUtils.useMaxFontScale(optionView.getResources());


        titleToolbar = activity.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        ContentDescriptionUtils.setTextViewType(titleToolbar);

        bottomToolbarContainer = activity.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar_container);

        bottomToolbar = activity.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar);

        searchBottomView = activity.findViewById(R.id.yozo_ui_app_vivo_search_bottom);

        bottomExportLayout = activity.findViewById(R.id.read_mode_export_bottom_layout);

        bottomExportLayout_export = activity.findViewById(R.id.export_picture_save_layout);
        bottomExportLayout_share = activity.findViewById(R.id.export_picture_share_layout);

        editPasswordLayer = activity.findViewById(R.id.yozo_ui_edit_password_lay);

        if (MainApp.getInstance().getAppType() == 1) {
            bottomExportLayout_export.setBackground(activity.getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_wp_save_and_share));
            bottomExportLayout_share.setBackground(activity.getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_wp_save_and_share));
        }
        bottomExportLayout_export.setOnClickListener(this);
        bottomExportLayout_share.setOnClickListener(this);

        titleToolbar.setIgnoreNightMode(true);

        titleView = activity.findViewById(R.id.yozo_ui_title_text_view);

        titleWrap.setTag(true);

        titleHeight = activity.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_toolbar_height);
        // The title height includes the status bar height; the bottom toolbar height is the
        // dimension alone.
        titleHeight += StatusBarUtil.getStatusBarHeight(activity);
        bottomToolbarHeight = activity.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_bottom_toolbar_height);

        pageNumberView = activity.findViewById(R.id.yozo_ui_page_number);

        pageNumberView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Sets a 20dp bottom margin on the page number, minus the bottom toolbar's top
                // padding when both the toolbar and its container are visible. For example, 20dp
                // at density 3 is 60px, and with 12px padding the margin becomes 48px.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pageNumberView.getLayoutParams();
                int px = DpPxUtils.dip2px(activity, 20);
                boolean showBottomToolbarContainer = bottomToolbar.getVisibility() == View.VISIBLE && bottomToolbarContainer.getVisibility() == View.VISIBLE;
                if (showBottomToolbarContainer) {
                    px -= bottomToolbar.getPaddingTop();
                }
                // Only calls setLayoutParams when the margin actually differs, because it requests
                // a new layout that would fire this listener again and loop.
                if (layoutParams.bottomMargin != px) {
                    layoutParams.bottomMargin = px;
                    pageNumberView.setLayoutParams(layoutParams);
                }
            }
        });


        zoomValueView = activity.findViewById(R.id.yozo_ui_zoom_value);

        // In PDF export mode, a full-size grey layer (-1 is MATCH_PARENT) is placed over the whole
        // root container and brought to the front.
        if (MainApp.getInstance().isExportPdf()) {
            RelativeLayout view = new RelativeLayout(activity);
            view.setBackgroundColor(Color.rgb(153, 153, 153));
            rootContainer.addView(view, -1, -1);
            view.bringToFront();
        }
        rootContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only to width changes, such as rotation or a window resize. Height-only
                // changes leave the title text visibility as it is.
                if ((right - left) != (oldRight - oldLeft)) {
                    UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                    UiUtil.fillWindowInfo(activity, windowInfo);
                    boolean onTransformReport = isReadViewMode() && !isInSelectRange;
                    setTitleTextVisible(onTransformReport, windowInfo.windowMode);
                }
            }
        });
        fileUriTag = activity.getFileUriTag();
        // True only when the launching intent carries an "AutoSavePath" string extra; a missing
        // intent counts as no path.
        hasAutoSavePath = (activity.getIntent() == null ? null : activity.getIntent().getStringExtra("AutoSavePath")) != null;
    }

    private void denyFontDownload(SharePrefsHelper sharePrefsHelper, DialogInterface dialog, int which) {
        // The "download_prompt_new" preference is 2 after a refusal, and 1 or 0 after a confirm,
        // depending on the do-not-show checkbox. Requires currentFontInfo to be set.
        sharePrefsHelper.setInt("download_prompt_new", 2);

        // Resets the pending font record's status to 0 and persists it.
        currentFontInfo.setStatus(0);
        currentFontInfo.save();
    }

    private void confirmFontDownload(VigourDialogBuilder alertDialogBuilder, SharePrefsHelper sharePrefsHelper,
                                     List<LackFontBean> downloadFonts, DialogInterface dialog, int which) {
        boolean isDoNotShowTip = ((CheckBox) alertDialogBuilder.getVigourCheckBox()).isChecked();
        sharePrefsHelper.setInt("download_prompt_new", ((CheckBox) alertDialogBuilder.getVigourCheckBox()).isChecked() ? 1 : 0);
        sharePrefsHelper.setBoolean("download_prompt", true);

        downloadingShow();
        downloadFont(downloadFonts);
    }

    private void refuseFontDownloadToday(SharePrefsHelper sharePrefsHelper, DialogInterface dialog, int which) {
        sharePrefsHelper.setInt("download_prompt_new", 2);
        // Stores today's date as yyyy-MM-dd as the day the prompt was refused.
        sharePrefsHelper.setString("refuse_time", TimeUtil.getCurrentDate("yyyy-MM-dd"));

        currentFontInfo.setStatus(0);
        currentFontInfo.save();
    }

    /**
     * Runs the font check only when asked; with false it does nothing.
     */
    private void checkFontIfNeeded(boolean check) {
        if (!check) {
            return;
        }
        checkFont(true);
    }

    private void showSheetProtectCanceledToast() {
        showToastMessage(activity.getString(com.syrotro.upgrade.R.string.yozo_ui_sheet_protect_canceled));
    }

    /**
     * Builds the long-picture preview items "0" to "count-1". Count is the word document's page
     * count for app type 1 and the slide count for type 2.
     */
    private void LoadLongPicPreview() {
        int count = 0;
        List<String> neworList = new ArrayList<>();
        final int type = MainApp.getInstance().getAppType();
        switch (type) {
            case 1:
                count = MainApp.getInstance().getPageCount();
                break;
            case 2:
                count = MainApp.getInstance().getSlideCount();
                break;
        }

        for (int i = 0; i < count; i++) {
            neworList.add(String.valueOf(i));
        }
        // For any other app type the count is 0 and the adapter is not replaced, so whatever
        // adapter was set before is kept. mPreviewGridView must already be assigned before this
        // runs.
        if (MainApp.getInstance().getAppType() == 2) {
            myPreviewAdapter = new MyPreviewAdapter(activity, neworList, com.syrotro.upgrade.R.layout.ui_thumbnail_longpic_preview_grid_pg_item);
        } else if (MainApp.getInstance().getAppType() == 1) {
            myPreviewAdapter = new MyPreviewAdapter(activity, neworList, com.syrotro.upgrade.R.layout.ui_thumbnail_longpic_preview_grid_wp_item);
        }

        mPreviewGridView.setAdapter(myPreviewAdapter);
    }

    private void LoadThumbnail() {
        int slideCount = 0;
        // Type 1 counts document pages and type 2 counts slides. Any other type leaves myAdapter
        // as it was.
        switch (MainApp.getInstance().getAppType()) {
            case 1:
                slideCount = MainApp.getInstance().getPageCount();
                List<String> list = new ArrayList<>();
                myAdapter = new MyAdapter(activity, list, com.syrotro.upgrade.R.layout.ui_thumbnail_vertical_grid_item_wp);
                for (int i = 0; i < slideCount; i++) {
                    list.add(String.valueOf(i));
                }
                break;
            case 2:
                slideCount = MainApp.getInstance().getSlideCount();
                List<String> list2 = new ArrayList<>();
                myAdapter = new MyAdapter(activity, list2, com.syrotro.upgrade.R.layout.ui_thumbnail_vertical_grid_item);
                for (int i = 0; i < slideCount; i++) {
                    list2.add(String.valueOf(i));
                }
                break;
        }
        // In landscape the adapter is built but not attached to the grid.
        if (!mIsLandscape) {
            mGirdView.setAdapter(myAdapter);
        }
    }

    private void applyDarkToolbarTheme(int color, Resources resource) {
        changeMenuBackgroundColor(color);
        closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);
        titleView.setTextColor(resource.getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_title_text_color));
        StatusBarUtil.setStatusBarDarkTheme(activity.getWindow(), true);
    }

    /**
     * 绑定投屏回调
     */
    private void bindCastSdk() {
        try {
            boolean isMultiScreenAvailable = PushSdkHelper.getInstance().isVersionSupported();
            boolean isCasting = PushSdkHelper.getInstance().isUpnpCastConnected(activity);

            // Binding only happens when the device supports it, a cast connection is up, and no
            // bind has succeeded yet.
            Log.i("ViewControllerBase", "适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting + ", mIsBindSuccess:" + mIsBindSuccess);
            // 当前设备支持多屏协同且投屏设备连接上了，然后绑定
            if (isMultiScreenAvailable && isCasting && !mIsBindSuccess) {
                // The callback is registered before bindSdk2 so the connect result is not lost.
                PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
                Log.i("ViewControllerBase", "setBindCallback, ok.");
                PushSdkHelper.getInstance().bindSdk(activity, 3, 3);
                Log.i("ViewControllerBase", "bindSdk, ok.");
            }
        } catch (Exception e) {
            Log.e("ViewControllerBase", "适配点2, exception.", e);
            ErrorLogger.writeException(e);
        }
    }

    /**
     * 确认后显示取消工作表保护的对话框
     */
    private void onSheetProtectCancelResult(Runnable runnable, int result) {
        // Only result -1 opens the dialog; every other result is ignored.
        if (result == -1) {
            showSheetProtectCancelDialog(runnable);
        }
    }

    private void changeBottomToolbarStyle() {
        // Runs only when both toolbars exist.
        if (bottomToolbar != null && titleToolbar != null) {
            fixToastBottomMargin();
        }
    }

    private void changeUIParams(int screenWidth) {
        boolean isLandscape = UiUtil.isLandscape(activity, screenWidth);
        int height = isLandscape ? activity.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_toolbar_height_land) :
                activity.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_toolbar_height);
        // 更新标题头总高度
        resetViewLayoutHeight(titleContainer, height);
        resetViewLayoutHeight(activity.findViewById(R.id.yozo_vivo_title_bar_view_search), height);

        int menuId = R.id.yozo_ui_ss_position_top_view;
        resetViewLayoutHeight(activity.findViewById(menuId), height);
        boolean phoneLandscape = UiUtil.isLandscapeFullScreen(activity);
        boolean isFullScreen = UiUtil.isFullScreen(activity);
        changeTitleIconMargin(phoneLandscape, isFullScreen);

        View searchView = activity.findViewById(R.id.yozo_ui_rl_top_view_layout);
        if (searchView != null) {
            int margin = activity.getResources().getDimensionPixelOffset(isLandscape ? com.syrotro.appres.R.dimen.yozo_ui_search_toolbar_margin_land
                    : com.syrotro.appres.R.dimen.yozo_ui_search_toolbar_margin);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            searchView.setLayoutParams(layoutParams);
        }

        float scrollY = officeViewContainer.getScrollY();
        // The tag must already hold a Boolean here; unboxing a missing tag throws, and any other
        // type fails the cast.
        boolean hideToolbar = (boolean) titleWrap.getTag();
        // The ratio is taken with the old titleHeight, before it is recomputed below, so the
        // partly scrolled header keeps its share after rotation. For example, old height 100 and
        // scrollY -40 give 0.6; a new height of 120 then scrolls to round(-120 + 72) = -48.
        float percent = 0.0f;
        if (hideToolbar && scrollY < 0.0f) {
            if (scrollY > -titleHeight) {
                percent = (scrollY + titleHeight) / titleHeight;
            } else {
                percent = 0.0f;
            }
        }

        int paddingTop = getTitleWrapPaddingTop(phoneLandscape);
        titleWrap.setPadding(0, paddingTop, 0, 0);
        // The new height counts the top padding as well as the toolbar dimension, so scroll and
        // translation offsets cover the whole title block.
        titleHeight = activity.getResources().getDimensionPixelSize(
                isLandscape ? com.syrotro.appres.R.dimen.yozo_ui_toolbar_height_land : com.syrotro.appres.R.dimen.yozo_ui_toolbar_height)
                + paddingTop;

        if (hideToolbar && scrollY < 0.0f) {
            officeViewContainerSetScrollY(Math.round(-titleHeight + titleHeight * percent), 1);
        } else {
            // When the tag is true and scrollY is zero or positive, neither the scroll nor the
            // translation is touched.
            if (!hideToolbar) {
                titleWrap.setTranslationY(-titleHeight);
            }
        }

        changeTitleToolbarItemUIParams(phoneLandscape);
    }

    private void changeTitleIconMargin(boolean phoneLandscape, boolean isFullScreen) {
        View backView = titleWrap.findViewById(R.id.yozo_ui_ss_position_iv_back);

        View[] werrorViews = {closeButton, backView};

        // Start margin in dp: 30 for phone landscape, 40 for full screen, otherwise 19. The
        // toolbar end margin below uses 20 in the last case.
        int margin = Utils.dip2px(activity, phoneLandscape ? 30 :
                (isFullScreen ? 40 : 19));

        int rootMargin = Utils.dip2px(activity, phoneLandscape ? 30 :
                (isFullScreen ? 40 : 20));

        for (View view : werrorViews) {
            if (view != null) {
                ViewGroup.MarginLayoutParams openIconLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Layout params are set again only when the value changes, so repeated calls do
                // not request a layout.
                if (openIconLayoutParams.getMarginStart() != margin) {
                    openIconLayoutParams.setMarginStart(margin);
                    view.setLayoutParams(openIconLayoutParams);
                }
            }
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleToolbar.getLayoutParams();
        if (layoutParams.getMarginEnd() != rootMargin) {
            layoutParams.setMarginEnd(rootMargin);
            titleToolbar.setLayoutParams(layoutParams);
        }

        // Full screen gives the bottom toolbar 40dp side padding; otherwise 0. Top and bottom
        // padding are kept.
        int padding = Utils.dip2px(activity,
                isFullScreen ? 40 : 0);

        bottomToolbarContainer.setPadding(padding, bottomToolbarContainer.getPaddingTop(), padding,
                bottomToolbarContainer.getPaddingBottom());
    }

    private void changeTitleToolbarItemUIParams(boolean phoneLandscape) {
        int itemSize = activity.getResources().getDimensionPixelSize(phoneLandscape ? com.syrotro.appres.R.dimen.yozo_title_tool_item_size_land :
                com.syrotro.appres.R.dimen.yozo_title_tool_item_size);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                titleWrap.findViewById(R.id.yozo_ui_toolbar_button_close).getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        TypedArray titleToolItemArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_title_toolbar_items);
        // The array is read in groups of five, and the first entry of each group is a view id. A
        // zero id, or an id with no view in the toolbar, is skipped.
        for (int i = 0, size = titleToolItemArray.length(); i < size; i += 5) {
            int id = titleToolItemArray.getResourceId(i, 0);
            if (id > 0) {
                View view = titleToolbar.findViewById(id);
                if (view != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.width = itemSize;
                    params.height = itemSize;
                }
            }

        }
        // The TypedArray is recycled after the loop; it must not be read past this point.
        titleToolItemArray.recycle();
    }

    /**
     * 检查字库是否存在，存在则返回，不存在则开启联网后对应字体的下载操作
     */
    private void checkFont(boolean hasCache) {

        if (currentFontInfo != null) {
            currentFontInfo = null;
        }

        List<LackFontBean> downloadFonts = new ArrayList<>();
        List<String> fonts = new ArrayList<>();
        List<DownloadFontInfo> downloadFontInfoList = null;

        List<String> vivo = new ArrayList<>();
        TypedArray arr = activity.getResources().obtainTypedArray(com.syrotro.upgrade.R.array.vivo_similar_font);
        for (int i = 0; i < arr.length(); i++) {
            vivo.add(activity.getString(arr.getResourceId(i, 0)));
        }

        Object obj = getActionValue(730);
        if (obj instanceof Vector) {
            Vector<String> fontList = (Vector<String>) obj;

            // The local fontList above is the Vector of names from getActionValue; this.fontList
            // is the LackFontBean list. Entries are scanned in order, and the scan stops at the
            // first one whose URL is empty, so entries after it are never checked.
            for (LackFontBean fontBean : this.fontList) {/*如果
                下载过相应字体这里会为空，因为只是为了避免重复下载，下载完item的url会被置空*/
                if (fontBean.getDownloadUrl().isEmpty()) {
                    break;
                }

                String fontName = FontFileParseKit.getLocalizedName(fontBean.getFontName());

                // getFontNameZh must have at least four characters, or substring throws.
                String similarFontName = fontBean.getFontNameZh().substring(0, 4);

                // Every matching name goes into fonts, so fonts can hold duplicates. A bean is
                // added to downloadFonts only once, and only when its display name also contains
                // the prefix.
                for (String data : fontList) {
                    if (vivo.contains(data)) {
                        if (data.contains(similarFontName)) {
                            fonts.add(data);
                            if (fontName.contains(similarFontName)) {
                                if (!downloadFonts.contains(fontBean)) {
                                    downloadFonts.add(fontBean);
                                }
                            }
                        }
                    }
                }
            }
        }

        // This path is also taken when getActionValue does not return a Vector.
        if (downloadFonts.size() == 0) {
            showTaskBubble();
            return;
        }

        // With a cache the stored record and the prompt are bypassed, and the download starts at
        // once.
        if (hasCache) {
            saveCurrentFontInfo(1);
            downloadingShow();
            downloadFont(downloadFonts);
            return;
        }

        SharePrefsHelper pre = new SharePrefsHelper(activity, "Yozo_options");
        String filePath = MainApp.getInstance().getFilePath();


        // A failed query is handled the same as having no record for this file.
        try {
            downloadFontInfoList = LitePal.where("path = ?", filePath).find(DownloadFontInfo.class);
        } catch (Exception e) {
            downloadFontInfoList = null;
        }

        boolean orNot = false;
        if (downloadFontInfoList != null && downloadFontInfoList.size() > 0) {
            for (DownloadFontInfo temp : downloadFontInfoList) {
                if (temp.getPath().equals(filePath)) {
                    currentFontInfo = temp;
                    String date = TimeUtil.getCurrentDate("yyyy-MM-dd");
                    boolean isToday = date.equals(temp.getTime());
                    // A record stamped today and not accepted (status other than 1) does not set
                    // orNot. It still stays in currentFontInfo, which suppresses the prompt below.
                    if (isToday && temp.getStatus() != 1) {
                        continue;
                    }
                    orNot = true;
                    break;
                }
            }
        }

        // On Wi-Fi with preference value 1, download without asking, provided there is no record
        // or the record is from today.
        if (NetWorkCheckUtil.isWifiConnected(activity) && pre.getInt("download_prompt_new", -1) == 1) {
            if (currentFontInfo == null || currentFontInfo.getTime().equals(TimeUtil.getCurrentDate("yyyy-MM-dd"))) {
                saveCurrentFontInfo(1);
                downloadingShow();
                downloadFont(downloadFonts);
                return;
            }
        }

        // Preference value 2 always shows the prompt, whatever the stored record says.
        if ((downloadFonts.size() > 0 && (currentFontInfo == null || orNot)) ||
                pre.getInt("download_prompt_new", -1) == 2) {
            downloadRemindShow(filePath, downloadFonts, fonts);
        } else {
            showTaskBubble();
        }
    }

    private void dealProtectSheet(Runnable runnable) {
        String message = activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_cancel_sheet_protect);
        AwManager.showTitledError(activity, "w21392", message, result -> onSheetProtectCancelResult(runnable, result));
    }

    private void downloadFont(List<LackFontBean> downloadFonts) {
        if (!NetWorkCheckUtil.isNetWorkConnected(activity)) {
            showReloadDialog();
            return;
        }

        List<String> fontCachePaths = new ArrayList<>();
        downloadStatus.clear();

        // Each callback captures its index. Completion is judged by downloadStatus reaching the
        // size of downloadFonts, so every font of this round must report once through onSuccess
        // or onFail; the entries of an earlier round are cleared above.
        for (int i = 0; i < downloadFonts.size(); i++) {
            LackFontBean font = downloadFonts.get(i);
            final int finalI = i;
            new VivoFontDownload().startDownload(font.getDownloadUrl(), font.getFontName(), new VivoFontDownload.DownLoadStatusListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(String cachePath) {
                    // A file whose hash does not match is still marked true here. It is deleted
                    // and its path is not added, so it is not applied.
                    downloadStatus.put(finalI, true);
                    String fontHash = FileUtils.getFileBySHA256(cachePath);
                    // The SHA-256 of the file is compared with the value from getFileMd5; a
                    // mismatch discards the file.
                    if (!fontHash.equals(font.getFileMd5())) {
                        FileUtils.deleteFile(cachePath);
                        showReloadDialog();
                    } else {
                        // 下载成功的，把下载地址置空，避免重复下载
                        font.setDownloadUrl("");
                        fontList.set(finalI, font);
                        fontCachePaths.add(cachePath);
                    }

                    // Fonts are applied only if the downloading dialog is still visible once the
                    // last callback arrives. If it was dismissed, the downloaded paths are not
                    // applied. If a font of the round failed earlier, the reload dialog appears
                    // instead, as it does when the last callback is the failure.
                    if (downloadStatus.size() == downloadFonts.size()) {
                        if (downloadingDialog != null && downloadingDialog.isVisible()) {
                            if (downloadStatus.containsValue(false)) {
                                showReloadDialog();
                            } else {
                                downloadFontSuccessful = true;
                                MainApp.getInstance().applyFont(fontCachePaths);
                                ReportHelper.reportFontDownloaded();
                            }
                        }
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    downloadStatus.put(finalI, false);
                    // The reload dialog appears only after every font has reported and at least
                    // one has failed, so it is not repeated for each failure.
                    if (downloadStatus.size() == downloadFonts.size() && downloadStatus.containsValue(false)) {
                        showReloadDialog();
                    }
                }
            });
        }
    }

    private void downloadingShow() {
        // Any reload dialog is closed first, so the two dialogs are never shown together.
        hideReloadDialog();
        if (downloadingDialog != null) {
            // The existing dialog is reused, and showing it again while visible is skipped.
            if (downloadingDialog.isVisible()) {
                return;
            }
            downloadingDialog.show(activity.getSupportFragmentManager(), "downloadingDialog");
        } else {
            downloadingDialog = new DownloadFontDialog(activity, true,
                    activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_font_downloading), "",
                    getDialogLocation(), getDialogPosition(), (cancel) -> {
                // The dialog reports a boolean. Only false stores status 0.
                if (!cancel) {
                    saveCurrentFontInfo(0);
                }
            });
            downloadingDialog.show(activity.getSupportFragmentManager(), "downloadingDialog");
        }
    }

    private void downloadingHide() {
        if (downloadingDialog != null && downloadingDialog.isVisible()) {
            downloadingDialog.dismiss();
        }
    }

    private void downloadRemindShow(String filePath, List<LackFontBean> downloadFonts, List<String> fonts) {
        // Both downloadFonts and fonts must be non-empty; the first element of each is read.
        String fontNameDefault = FontFileParseKit.getLocalizedName(downloadFonts.get(0).getFontName());
        String name = (fonts.size() == 1) ?
                String.format(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_one_font), fonts.get(0))
                : String.format(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font), fonts.get(0));
        if (currentFontInfo == null) {
            currentFontInfo = new DownloadFontInfo();
            currentFontInfo.setPath(filePath);
        } else {
            // If the user accepted today (status 1 and today's date), the download starts again
            // without a second prompt.
            if (currentFontInfo.getStatus() == 1) {
                String date = TimeUtil.getCurrentDate("yyyy-MM-dd");
                if (date.equals(currentFontInfo.getTime())) {
                    downloadingShow();
                    downloadFont(downloadFonts);
                    return;
                }
            }
        }
        // The record is stamped with today's date before the dialog is shown. checkFont compares
        // against this date to decide whether to prompt again.
        currentFontInfo.setTime(TimeUtil.getCurrentDate("yyyy-MM-dd"));
        replaceFontDialog = new DownloadFontDialog(activity, false, name,
                activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_replace),
                getDialogLocation(), getDialogPosition(), confirm -> onReplaceFontConfirmed(downloadFonts, confirm));

        ((AppFrameActivity) activity).closeTaskPopupWindow();
        // The prompt uses the same fragment tag as the downloading dialog.
        replaceFontDialog.show(activity.getSupportFragmentManager(), "downloadingDialog");
        ReportHelper.reportFontPrompt(fontNameDefault);
    }

    /**
     * Status 1 (accepted) or 0 (declined) is saved with LitePal. checkFont reads it the next time
     * to decide between prompting and downloading.
     */
    private void onReplaceFontConfirmed(List<LackFontBean> downloadFonts, boolean confirm) {
        ReportHelper.FontBtn btn;
        if (confirm) {
            currentFontInfo.setStatus(1);
            currentFontInfo.save();
            showNetworkingApplicationDialog(currentFontInfo, downloadFonts);
            btn = ReportHelper.FontBtn.DOWNLOAD_REPLACE;
        } else {
            currentFontInfo.setStatus(0);
            currentFontInfo.save();
            btn = ReportHelper.FontBtn.CANCEL;
        }
        ReportHelper.reportFontButtonClick(btn.getName());
    }

    private void changeTitleBackButtonUIParams(View view, boolean phoneLandscape) {
        if (view != null) {
            ViewGroup.MarginLayoutParams openIconLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            openIconLayoutParams.setMarginStart(activity.getResources().getDimensionPixelSize(phoneLandscape ?
                    com.syrotro.appres.R.dimen.yozo_title_tool_item_margin_start_land:
                    com.syrotro.appres.R.dimen.yozo_title_tool_item_margin_start));
            // Width and height are set to the same item size, so the icon stays square.
            openIconLayoutParams.height = openIconLayoutParams.width = activity.getResources().getDimensionPixelSize(phoneLandscape ?
                    com.syrotro.appres.R.dimen.yozo_title_tool_item_size_land :
                    com.syrotro.appres.R.dimen.yozo_title_tool_item_size);
            view.setLayoutParams(openIconLayoutParams);
            view.requestLayout();
        }
    }

    /*******长截图相关速***********/
    private void exportLongPicTitleShow() {
        showToolbarItem(false, false);
        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, false);
        setTitleViewVisibility(false);
        optionView.setVisibility(View.GONE);
        // Child 0 is made the displayed child before the long-picture title is shown.
        if (titleWrap.getDisplayedChild() != 0) {
            titleWrap.setDisplayedChild(0);
        }
        titleContainer.findViewById(R.id.yozo_export_long_picture_title).setVisibility(View.VISIBLE);

        longPicPreview = titleContainer.findViewById(com.syrotro.upgrade.R.id.dialog_title_text);
        longPicPreview.setText(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_preview));
        longPicSelect = titleContainer.findViewById(R.id.yozo_ui_export_long_picture_select);
        // Type 2 shows the select button. Type 1 uses INVISIBLE so the button still takes its
        // layout space.
        if (MainApp.getInstance().getAppType() == 2) {
            longPicSelect.setVisibility(View.VISIBLE);
        }
        else if (MainApp.getInstance().getAppType() == 1) {
            longPicSelect.setVisibility(View.INVISIBLE);
        }
        // Select-all and unselect-all start hidden.
        longPicSelectAll = titleContainer.findViewById(R.id.yozo_ui_export_long_picture_select_all);
        longPicSelectAll.setVisibility(View.GONE);
        longPicUnSelectAll = titleContainer.findViewById(R.id.yozo_ui_export_long_picture_unselect_all);
        longPicUnSelectAll.setVisibility(View.GONE);

        longPicSelect.setOnClickListener(this);
        longPicSelectAll.setOnClickListener(this);
        longPicUnSelectAll.setOnClickListener(this);
        titleContainer.findViewById(com.syrotro.upgrade.R.id.dialog_title_cancel).setOnClickListener(this);
        titleContainer.findViewById(R.id.yozo_ui_export_long_picture_unselect_all).setOnClickListener(this);
        MainApp.getInstance().initLongPictureView();
    }

    public static int getAppStyledThemeColor(Context context) {
        return ThemeUtil.getThemeStyledColor(context, R.styleable.yozo_ui_custom_styles, 1);
    }

    //判断fonlist与 fontnames的区别
    private void filterFonts() {
        // loadedFamilies may hold duplicates. They are dropped and first-seen order is kept, so
        // [A, B, A] becomes [A, B].
        Vector<String> name = FontFileParseKit.loadedFamilies;
        List<String> data = new ArrayList<>();
        for (String s : name) {
            if (!data.contains(s)) {
                data.add(s);
            }
        }
        fontNames = data.toArray(new String[0]);

        // fontList is rebuilt from scratch on every call and must already be non-null.
        fontList.clear();

        //step 1.首先判断下载列表中的字体系统是否已存在
        if (fontDownloadList != null) {
            for (int i = 0; i < fontDownloadList.size(); i++) {
                // The download name is compared after mapLegacyFamilyName, so an entry is skipped
                // when its mapped family is already loaded, even if the raw names differ.
                if (!Arrays.asList(fontNames).contains(FontFileParseKit.getLocalizedName(fontDownloadList.get(i).getFontName()))) {
                    LackFontBean fontBean = new LackFontBean();
                    fontBean.setFontName(fontDownloadList.get(i).getFontName());
                    fontBean.setFileMd5(fontDownloadList.get(i).getFileMd5());
                    fontBean.setDownloadUrl(fontDownloadList.get(i).getDownloadUrl());
                    fontList.add(fontBean);
                }
            }
        }
        //排序
        vivoFontSort();
        checkFont(false);

        //step 2.添加应用字体
        for (int i = 0; i < fontNames.length; i++) {
            LackFontBean fontBean = new LackFontBean();
            fontBean.setFontName(fontNames[i]);
            fontBean.setDownloadUrl("");
            fontBean.setFileMd5("");

            fontList.add(fontBean);
        }
    }

    private void firstShowSlidingToast() {
        // The flag is cleared only once the toast actually shows, so an early return in
        // showFavoriteGuideToast leaves it set.
        if (!isFirstShowFavoriteToast) {
            return;
        }
        handler.postDelayed(this::showFavoriteGuideToast, 500);
    }

    private void fixToastBottomMargin() {
        // A bar counts as showing only when it is VISIBLE and not translated, so a bar that is
        // sliding or slid away does not push the toasts up.
        boolean bottomToolbarVisible = bottomToolbarContainer != null && bottomToolbarContainer.getVisibility() == View.VISIBLE
                && bottomToolbarContainer.getTranslationY() == 0;
        boolean search = searchBottomView != null && searchBottomView.getVisibility() == View.VISIBLE
                && searchBottomView.getTranslationY() == 0;
        boolean bottomToolbar = !isEditViewMode() && (bottomToolbarVisible || search);
        int bottomDistance = activity.getResources().getDimensionPixelSize(bottomToolbar ?
                R.dimen.yozo_ui_toast_margin_bottom_distance_controlbar : R.dimen.yozo_ui_toast_margin_bottom_distance_without_controlbar);

        // The page-number margin always starts from the control-bar distance, even when no bar is
        // shown. It does not use the bottomDistance chosen above.
        int bottomDistance1 = Math.abs(activity.getResources()
                .getDimensionPixelSize(R.dimen.yozo_ui_toast_margin_bottom_distance_controlbar));
        if (search) {
            int height = searchBottomView.getHeight();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchBottomView.getLayoutParams();
            int distance = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toast_margin_bottom_distance_controlbar);

            // With the search bar up, the zoom label sits above it: distance + bar height + bar
            // margin. For example 40 + 120 + 8 = 168 px. The page label adds only the height.
            bottomDistance = distance + height + layoutParams.bottomMargin;
            bottomDistance1 += height;
        }
        if (zoomValueView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) zoomValueView.getLayoutParams();
            layoutParams.bottomMargin = bottomDistance;
            zoomValueView.setLayoutParams(layoutParams);
        }

        if (pageNumberView != null) {
            if (bottomToolbarVisible) {
                // The local boolean bottomToolbar shadows the field of the same name, so the field
                // must be reached through this. It is non-null here whenever bottomToolbarVisible
                // is true, because bottomToolbarContainer is visible.
                bottomDistance1 = bottomDistance1 - this.bottomToolbar.getPaddingTop();
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pageNumberView.getLayoutParams();
            layoutParams.bottomMargin = bottomDistance1;
            pageNumberView.setLayoutParams(layoutParams);
        }
    }

    private void showFavoriteGuideToast() {
        if (bottomToolbar == null || bottomToolbar.getVisibility() != View.VISIBLE) {
            return;
        }
        View view = bottomToolbar.findViewById(R.id.yozo_ui_bottom_toolbar_favorite);
        if (view == null || view.getVisibility() != View.VISIBLE
                || bottomToolbar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite)) {
            return;
        }
        favoriteGuideToast = new FavoriteGuideToast(activity, rootContainer);
        favoriteGuideToast.show(view);
        isFirstShowFavoriteToast = false;
        // The hint sign is written as false only after a successful show.
        VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_FAVORITE_HINT, false);
    }

    private int getBorderColor(ArrowStyle arrow) {
        int color = 0;
        if (arrow != null) {
            try {
                com.android.java.awt.Color mid = arrow.getMidColor();
                com.android.java.awt.Color start = arrow.getFirstColor();
                com.android.java.awt.Color end = arrow.getEndColor();
                com.android.java.awt.Color oneColorStart = arrow.getStartColor();
                // Colour priority is mid, then first, then end, then start. The result is 0 when
                // the arrow is null, when none is set, or when reading throws. Color.rgb forces
                // full alpha.
                if (mid != null) {
                    color = Color.rgb(mid.getRed(), mid.getGreen(), mid.getBlue());
                } else {
                    if (start != null) {
                        color = Color.rgb(start.getRed(), start.getGreen(), start.getBlue());
                    } else {
                        if (end != null) {
                            color = Color.rgb(end.getRed(), end.getGreen(), end.getBlue());
                        } else if (oneColorStart != null) {
                            color = Color.rgb(oneColorStart.getRed(), oneColorStart.getGreen(), oneColorStart.getBlue());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return color;
    }

    private void getCanDownLoadFonts() {
        RxBaseHelper.bindOnUI(
                RemoteDataSourceImpl.getInstance().getVivoFontList(
                        66,
                        1,
                        "N").flatMap(responseBody -> {
                    return loadFontInfoObservable(responseBody);

                })
                , new RxBaseObserver<ResponseBody>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the list is still rebuilt, so it falls back to the loaded
                        // fonts plus anything already in fontDownloadList.
                        filterFonts();
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        super.onNext(body);
                    }
                });
    }

    private String getCopyOfFileName(String fileName) {
        // Adding 1 keeps the slash in the parent. With no slash the index becomes 0 and the whole
        // string is the name, so "/a/b.docx" becomes "/a/" + the formatted copy name of "b.docx".
        int separator = fileName.lastIndexOf("/") + 1;
        String parent = fileName.substring(0, separator);
        String name = fileName.substring(separator);
        return parent + activity.getString(R.string.yozo_ui_copy_of_file_name, name);
    }

    public static Integer getDefaultSignState(OptionView.OptionInterface option) {
        if (option instanceof SignOption) {
            // Returns null for any option that isn't a SignOption.
            return ((SignOption) option).defaultSignState;
        }
        return null;
    }

    private int getDialogLocation() {
        // titleContainer's layout params must be FrameLayout.LayoutParams, or the cast throws.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer
                .getLayoutParams();
        int dialogLocation;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceInfo2.isFolded(activity)) {
            dialogLocation = layoutParams.height;
        } else {
            dialogLocation = layoutParams.height + AndroidScreenUtil.getStatusBarHeight(activity);
        }
        return dialogLocation;
    }

    private int getDialogPosition() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer
                .getLayoutParams();
        int dialogPosition;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceInfo2.isFolded(activity)) {
            // Unlike getDialogLocation, this follows the title bar's current vertical translation.
            // The status-bar height is added except in landscape on an unfolded device.
            dialogPosition = (int) titleWrap.getTranslationY() + layoutParams.height;
        } else {
            dialogPosition = (int) titleWrap.getTranslationY() + layoutParams.height + AndroidScreenUtil.getStatusBarHeight(activity);
        }
        return dialogPosition;
    }

    private String getPdfExportPath(Context context, String sourcePath) {
        String path = "";
        if (sourcePath != null && !sourcePath.isEmpty()) {
            try {
                File sourceFile = new File(sourcePath);
                // A bare file name has no parent. The exception is then swallowed and "" is
                // returned.
                File pdfDir = new File(sourceFile.getParentFile().getAbsolutePath());
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                String fileName = sourceFile.getName();
                String action;
                int lastIndex = fileName.lastIndexOf(".");
                if (lastIndex >= 0) {
                    // The text after the last dot is replaced, so "/x/report.docx" becomes
                    // "/x/report.pdf" and "/x/notes" becomes "/x/notes.pdf". A name like ".cfg"
                    // gives "/x/.pdf".
                    action = fileName.substring(0, lastIndex);
                } else {
                    action = fileName;
                }
                path = pdfDir.getAbsolutePath() + File.separator + action + ".pdf";
                // Sources from the temp content area or an external SD card are redirected to a
                // public directory on external storage instead of sitting next to the source.
                if (sourcePath.startsWith(FileUtil.USER_TEMP_CONTENT_PATH) || com.syrotro.architecture.tools.FileUtils.isExtSdcardPath(context, sourcePath)) {
                    String pdfDirectory = context.getResources()
                            .getString(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_vivo_document_dir);
                    String pdfPath;
                    // The Documents subfolder is used only when both the app's target SDK and the
                    // device are at API 30 or above.
                    if (context.getApplicationInfo().targetSdkVersion >= 30 && Build.VERSION.SDK_INT >= 30) {
                        pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Documents" + File.separator + pdfDirectory;
                    } else {
                        pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pdfDirectory;
                    }
                    File file = new File(pdfPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    path = pdfPath + File.separator + action + ".pdf";
                }

            } catch (Exception e) {
            }
        }
        return path;
    }

    private int getTheme() {
        int resourceId;
        if (activity.yozoApplication.getApplicationType() == 1) {
            resourceId = R.style.yozo_ui_dialog_wp_status_style;
        } else if (activity.yozoApplication.getApplicationType() == 2) {
            resourceId = R.style.yozo_ui_dialog_pg_status_style;
        } else {
            resourceId = R.style.yozo_ui_dialog_ss_status_style;
        }
        return resourceId;
    }

    private int getTitleWrapPaddingTop(boolean readMode) {
        boolean isInFreeform = UiUtil.isFreeFormWindow(activity);

        int topPadding = 0;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        if (!readMode) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(activity, windowInfo)) {
                // windowMode 7 gets no status-bar padding. Positions 1 and 2 are padded only when
                // folded, or on API 30+ when the last insets showed a top status bar.
                if (windowInfo.windowMode != 7) {
                    if (windowInfo.position == 1
                            || windowInfo.position == 2) {
                        if (DeviceInfo2.isFolded(activity)) {
                            topPadding += statusBarHeight;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mIsTopStatusBarShow_VersionCodes30) {
                                topPadding += statusBarHeight;
                            }
                        }
                    } else {
                        topPadding += statusBarHeight;
                    }
                }
            } else {
                topPadding += statusBarHeight;
            }
        }

        // Freeform adds on top of the above, so outside read mode the padding can reach twice the
        // status-bar height.
        if (isInFreeform) {
            topPadding += statusBarHeight;
        }
        return topPadding;
    }

    private String getVivoSaveFilePath(String sourcePath, String name) {
        if (TextUtils.isEmpty(name)) {
            // With no name given, the last path segment is used, so sourcePath must be non-null
            // here.
            int lastIndex = sourcePath.lastIndexOf("/");
            name = sourcePath.substring(lastIndex + 1);
        }
        boolean isChange = false;
        // For a new file, a writable cache directory from the intent wins. Otherwise a note call
        // that isn't a new-note creation goes to the note public directory, and the rest go to the
        // documents directory.
        if (isNewFile() && activity != null && activity.getIntent() != null) {
            String backCallPath = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
            if (backCallPath != null && backCallPath.length() > 0) {
                File file = new File(backCallPath);
                if (file.exists() && file.canWrite()) {
                    sourcePath = backCallPath + "/" + name;
                    isChange = true;
                }
            }
            if (!isChange) {
                String documentsDirectory;
                if (VivoUtils.isVivoNoteCall(activity.getIntent())
                        && !VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent())) {
                    documentsDirectory = VivoUtils.getVivoNotePublicDirectory();
                } else {
                    documentsDirectory = VivoUtils.getVivoDocumentsDirectory(activity);
                }
                // A null directory leaves sourcePath unchanged.
                if (documentsDirectory != null) {
                    sourcePath = documentsDirectory + "/" + name;
                }
            }
        } else if (sourcePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
            String documentsDirectory = VivoUtils.getVivoDocumentsDirectory(activity);
            if (documentsDirectory != null) {
                sourcePath = documentsDirectory + "/" + name;
            }
        }
        return sourcePath;
    }

    private void hideReloadDialog() {
        // The field is read once so that the visibility check and dismiss act on the same
        // instance.
        DownloadFontDialog reloadDialog = this.reloadDialog;
        if (reloadDialog != null && reloadDialog.isVisible()) {
            reloadDialog.dismiss();
        }
    }

    private void hideSelectRangeView() {
        isInSelectRange = false;

        ((AppFrameActivity) activity).setInSelectRange(false);
        performAction(627, true);
        performAction(441, false);

        showToolbarItem(isReadViewMode());
        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, true);
        showToolbarItemBase(true);
        // The select-range title layout must exist in titleContainer, or this throws.
        View titleLay = titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay);
        titleLay.setVisibility(View.GONE);

        // While the verify dialog is shown, the bottom toolbar's visibility is left as it was.
        if (!showVerifyDialog) {
            if (isReadViewMode()) {
                bottomToolbarContainer.setVisibility(View.VISIBLE);
            } else {
                bottomToolbarContainer.setVisibility(View.GONE);
            }
        }
    }

    private boolean isFromSdCard() {
        return com.syrotro.architecture.tools.FileUtils.isExtSdcardPath(activity, MainApp.getInstance().getFilePath());
    }

    private boolean isNewFileByAction() {
        return activity != null && ((AppFrameActivity) activity).isNewFile(activity.getIntent());
    }

    private boolean isSSSheetProtected() {
        if (activity.getApplicationType() == 0) {
            // This runs only for application type 0. The action value, when present, must be a
            // SheetView.
            Object actionValue = getActionValue(605);
            if (actionValue == null) {
                return false;
            }

            SheetView sheetView = (SheetView) actionValue;
            Worksheet worksheet = sheetView.getActiveSheet();
            return worksheet != null && worksheet.isProtected();
        }

        return false;
    }

    private Object parseAlbumFontList(ResponseBody responseBody) throws Exception {
        Type type = new TypeToken<AlbumResResonse>() {
        }.getType();
        AlbumResResonse resonse =
                new Gson().fromJson(responseBody.charStream(), type);
        downloadFontPrefix = resonse.getRedir();
        if (resonse.getAlbumResList() != null) {
            for (int i = 0; i < resonse.getAlbumResList().size(); i++) {
                LackFontBean bean = new LackFontBean();
                bean.setFontName(resonse.getAlbumResList().get(i).getName());
                bean.setFileMd5(resonse.getAlbumResList().get(i).getMd5());
                // The download URL is the response's redirect prefix followed by the entry's zip
                // path.
                bean.setDownloadUrl(downloadFontPrefix +
                        resonse.getAlbumResList().get(i).getZip());
                // Entries are appended and never cleared here, so fontDownloadList must be
                // non-null and keeps growing across responses.
                fontDownloadList.add(bean);
            }
        }
        // map needs a non-null value, so a placeholder string is returned. The parsed data goes
        // into fontDownloadList as a side effect.
        return "";
    }

    //判断是不是默认文件
    private boolean judgeDefaultFile() {
        if (activity.yozoApplication == null) return false;
        String fileName = getFileName();

        if (fileName != null) {
            int index = fileName.indexOf(".");
            // The base name ends at the first dot, so "a.b.docx" compares "a". Names starting with
            // a dot are skipped.
            if (index > 0) {
                String name = fileName.substring(0, index);
                if (activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_welcome_yozo).equals(name)) {
                    isDefaultFile = true;
                }
            }
        }
        // The result lives in isDefaultFile, which is only ever set to true here. The return value
        // is always false.
        return false;
    }

    private ObservableSource loadFontInfoObservable(ResponseBody responseBody) throws Exception {
        Type type = new TypeToken<AlbumResResonse>() {
        }.getType();
        AlbumResResonse resonse =
                new Gson().fromJson(responseBody.charStream(), type);
        if (resonse != null) {
            if (resonse.getAlbumResList() != null) {
                for (int i = 0; i < resonse.getAlbumResList().size(); i++) {
                    Observable.just(resonse.getAlbumResList().get(i).getName())
                            .flatMap(s -> RemoteDataSourceImpl.getInstance().getVivoFontInfo(1,
                                    66,
                                    "N",
                                    s)).map(responseBody1 -> parseAlbumFontList(responseBody1))
                            .blockingFirst();
                }
            }

        }
        return null;
    }

    private void longPicSave() {

        // Clicks are blocked for 200 ms so repeated taps can't fire the save twice. They are
        // re-enabled whatever the action did.
        longPicSelect.setClickable(false);

        performAction(653, null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                longPicSelect.setClickable(true);
            }
        }, 200);
    }

    public static Drawable makeColorIcon(Context context, Drawable otherDrawable, Integer color) {
        Resources resource = context.getResources();
        int emptyColor = resource.getColor(android.R.color.transparent);
        // A null icon yields null, with no colour bar.
        if (otherDrawable != null) {
            int subOptionIconSize = resource.getDimensionPixelSize(R.dimen.yozo_ui_sub_quick_option_icon_size);
            int lineWidth = resource.getDimensionPixelSize(R.dimen.yozo_ui_sub_quick_option_color_icon_line_width);
            int inset = Math.round(subOptionIconSize * 0.15f);
            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setShape(GradientDrawable.RECTANGLE);
            // A null colour draws a 1 px black outline over a transparent fill. A colour of 0
            // fills transparent with no outline.
            if (color != null) {
                colorDrawable.setStroke(0, emptyColor);
                colorDrawable.setColor(color);
            } else {
                colorDrawable.setStroke(1, Color.BLACK);
                colorDrawable.setColor(emptyColor);
            }
            colorDrawable.setSize(subOptionIconSize, lineWidth);
            Drawable[] layerDrawable = {colorDrawable, otherDrawable};
            LayerDrawable layerDrawable1 = new LayerDrawable(layerDrawable);
            // Layer gravity requires API 23. On older devices both layers use the default
            // placement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layerDrawable1.setLayerGravity(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                layerDrawable1.setLayerGravity(1, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            return layerDrawable1;
        } else {
            return null;
        }
    }

    private WindowInsets handleWindowInsets(final View v, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
            // This flag feeds getTitleWrapPaddingTop. The message is removed and re-posted so a
            // burst of inset changes yields one message 100 ms after the last.
            mIsTopStatusBarShow_VersionCodes30 = statusBars.top > 0;
            handler.removeMessages(20000);
            handler.sendEmptyMessageDelayed(20000, 100);
            // 通知正在显示的弹框状态栏显示状态已变化
            Dialog dialog = ((AppFrameActivity) activity).dg;
            // Only a showing dialog that implements WindowInsetListener is told about the change.
            if (dialog instanceof WindowInsetListener && dialog.isShowing()) {
                ((WindowInsetListener) dialog).onActivityStatusBarInsetChanged(mIsTopStatusBarShow_VersionCodes30);
            }
        }
        // The view's own inset handling still runs after the flag is recorded.
        return v.onApplyWindowInsets(insets);
    }

    private void notifyXSpaceFile(int position, boolean empty) {
        XSpaceNotifyHelper helper = new XSpaceNotifyHelper(activity, position, empty, new XSpaceUpdateListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateSuccess() {
            }

            @Override
            public void onUpdateError(int msgCode) {
            }
        });
        // All listener callbacks are empty, so the update's outcome is not acted on.
        helper.startNotify();
    }

    private void setReadModeStatusBarImmersion(boolean visible) {
        if (isReadViewMode()) {
            multiWindowStatusBarImmersion(visible);
            if (!visible) {
                // Scroll is reset only when hiding in read mode. Outside read mode this method
                // does nothing.
                resetNoTitleViewContainerScrollY();
            }
        }
    }

    private void postSetShowOrHideTitleAndStatusBar() {
        // Same removal and re-post, so repeated calls within 100 ms collapse into one.
        handler.removeMessages(10007);
        handler.sendEmptyMessageDelayed(10007, 100);
    }


    /**
     * Shows the title bar, then collapses the option view if it is expanded, otherwise checks
     * keyboard visibility. The runnable is posted rather than run directly, so it executes on a
     * later loop pass, after the title callback has returned. Any queued message 10007 is removed
     * before the title bar is shown.
     */
    private void postShowSoftInput(final Runnable runnable) {
        handler.removeMessages(10007);
        setShowOrHideTitleAndStatusBar(true, new Runnable() {
            @Override
            public void run() {
                if (optionView.isExpanded()) {
                    optionView.setExpanded(false, false, true);
                } else {
                    activity.isKeyboardVisible();
                }
                handler.post(runnable);
            }
        });
    }

    /**
     * 处理收藏状态
     */
    private synchronized void processFavorite(final int type) {
        final String filePath = activity.yozoApplication.getFilePath();
        new FavoriteNotifyHelper(activity, filePath, type, isFavorite -> {
            if (1 == type) {
                if (isFavorite) {
                    List<FileFavoriteInfo> favoriteInfoList = null;
                    try {
                        // A failed query leaves the list null, which is handled the same as
                        // finding no rows, so a record is still saved.
                        favoriteInfoList = LitePal.where("path = ?", filePath).find(FileFavoriteInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A record and hint are created only when no row exists for this path.
                    // Favoriting an already stored path adds no duplicate and shows nothing.
                    if (null == favoriteInfoList || 0 == favoriteInfoList.size()) {
                        FileFavoriteInfo saveFavoriteInfo = new FileFavoriteInfo(filePath);
                        saveFavoriteInfo.save();
                        //save success , show snack bar , enter system favorite page
                        String fileUriTag = ((AppFrameActivity) activity).getFileUriTag();
                        // The tutorial dialog needs a non-empty file URI tag and the sign flag
                        // still set. The flag is cleared below, so this dialog appears at most
                        // once and every later favorite uses the snackbar.
                        if (fileUriTag != null && !fileUriTag.isEmpty() && VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT)) {
                            //第一次收藏成功，弹出提示对话框
                            LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
                            NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
                            // Only the "zh" language code selects the Chinese assets; every other
                            // locale falls back to the _en folder and animation.
                            String language = Locale.getDefault().getLanguage();
                            lottieAnimationView.setImageAssetsFolder(language.equals("zh") ? "first_favorite_images" : "first_favorite_images_en");
                            lottieAnimationView.setAnimation(language.equals("zh") ? "first_favorite_tutorial.json" : "first_favorite_tutorial_en.json");
                            lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                            lottieAnimationView.playAnimation();
                            BottomTipDialog.showDialog(activity, lottieAnimationView, activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_msg),
                                    null, activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_check_immediately), activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_know),
                                    new BottomTipDialog.Callback() {
                                        @Override
                                        public void onBtn1Clicked() {
                                            VivoUtils.skipVivoFileManagerFavorite(activity);
                                        }

                                        @Override
                                        public void onBtn2Clicked() {

                                        }
                                    });
                            VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT, false);
                        } else {
                            // LENGTH_INDEFINITE keeps the snackbar up until something dismisses
                            // it: the action click, the 2000 ms post below, or a type 2 call.
                            favoriteCompleteSnackbar = Snackbar.make(rootContainer, "",
                                    Snackbar.LENGTH_INDEFINITE);
                            FrameLayout.LayoutParams layoutParams_1;
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) favoriteCompleteSnackbar.getView();
                            // Padding and background are cleared so only the inflated custom
                            // layout is visible.
                            layout.setPadding(0, 0, 0, 0);
                            layout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                            View customView = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_snackbar_layout, null);
                            layoutParams_1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams_1.gravity = Gravity.CENTER_HORIZONTAL;
                            layout.addView(customView, layoutParams_1);

                            TextView snackbarTextView = customView.findViewById(com.syrotro.upgrade.R.id.snackbar_text);
                            snackbarTextView.setText(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_msg));
                            TextView snackbarActionTextView = customView.findViewById(com.syrotro.upgrade.R.id.snackbar_action);
                            snackbarActionTextView.setText(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_favorite_action_check));

                            // The snackbar's own content layout is its first child. Its bottom
                            // margin is 100 dp in pixels, for example 300 px at density 3.0.
                            final SnackbarContentLayout contentLayout = (SnackbarContentLayout) layout.getChildAt(0);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                            lp.bottomMargin = DpPxUtils.dip2px(activity, 100.0F);
                            contentLayout.setLayoutParams(lp);
                            // Returning false for touches outside snackbar_layout lets them reach
                            // the views underneath. Touches inside the layout are consumed.
                            layout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    View snackbarLayout = v.findViewById(R.id.snackbar_layout);
                                    if (event.getX() < snackbarLayout.getLeft() || event.getX() > snackbarLayout.getRight() || event.getY() < snackbarLayout.getTop() || event.getY() > snackbarLayout.getBottom()) {
                                        return false;
                                    }
                                    return true;
                                }
                            });

                            customView.findViewById(com.syrotro.upgrade.R.id.snackbar_action).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            VivoUtils.skipVivoFileManagerFavorite(activity);
                                            favoriteCompleteSnackbar.dismiss();
                                        }
                                    });
                            favoriteCompleteSnackbar.show();
                            // The isShown check skips a snackbar that the action click or a type 2
                            // call has already dismissed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.isShown()) {
                                        favoriteCompleteSnackbar.dismiss();
                                    }
                                }
                            }, 2000);
                        }
                    }
                }
            } else if (2 == type) {
                if (null != favoriteCompleteSnackbar) {
                    if (favoriteCompleteSnackbar.isShown()) {
                        favoriteCompleteSnackbar.dismiss();
                    }
                }
            } else if (type == 0) {
                // Views without a bottom toolbar leave it null, so the sync is skipped.
                if (null != bottomToolbar)
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_favorite, isFavorite);
            }
        }).connect();

    }

    /**
     * Does nothing when the container is null. The style update runs only after the container is
     * hidden.
     */
    private void hideBottomToolbar() {
        if (null != bottomToolbarContainer) {
            bottomToolbarContainer.setVisibility(View.GONE);
            changeBottomToolbarStyle();
        }
    }

    /**
     * Hides the share button row, shows the save and share layouts again, and makes the cancel,
     * select, select-all and unselect-all controls clickable. The title background becomes
     * transparent.
     */
    private void removeLongPicShareView() {
        View shareViewBackLayout = titleContainer.findViewById(R.id.yozo_export_long_picture_title);
        // consume clicks on the title area
        shareViewBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
        shareViewBackLayout.setBackgroundColor(MainApp.getInstance().getResources().getColor(com.syrotro.upgrade.R.color.a0000_transparent));
        titleContainer.findViewById(com.syrotro.upgrade.R.id.dialog_title_cancel).setClickable(true);
        titleContainer.findViewById(R.id.yozo_ui_export_long_picture_select).setClickable(true);

        longPicSelectAll.setClickable(true);
        longPicUnSelectAll.setClickable(true);
    }

    /**
     * Only dialogs that exist and are visible are moved. All of them use the title height
     * truncated to int as the bound, for example 56.8 becomes 56.
     */
    private void resetDialogPosition(int verticalOffset) {
        int bottomMax = (int) titleHeight;
        if (null != replaceFontDialog && replaceFontDialog.isVisible()) {
            replaceFontDialog.resetPosition(bottomMax);
        }
        if (null != downloadingDialog && downloadingDialog.isVisible()) {
            downloadingDialog.resetPosition(bottomMax);
        }
        if (null != reloadDialog && reloadDialog.isVisible()) {
            reloadDialog.resetPosition(bottomMax);
        }
    }

    /**
     * A null view is ignored. Otherwise the view must already have layout params.
     */
    private void resetViewLayoutHeight(View view, int height) {
        if (null != view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * For PUSH the document type goes in the third argument; for every other button it goes in the
     * second.
     */
    private void rpBtnPreview(String name, String value) {
        if (name.equals(ReportHelper.BtnName.PUSH.getName())) {
            ReportHelper.reportDocJump(name, null, ReportHelper.currentDocType(), value, null);
        } else {
            ReportHelper.reportDocJump(name, ReportHelper.currentDocType(), null, value, null);
        }
    }

    /**
     * One DownloadFontInfo instance is reused. Each call overwrites its path, status and date
     * ("yyyy-MM-dd" pattern) and saves it again.
     */
    private void saveCurrentFontInfo(int status) {
        if (currentFontInfo == null) {
            currentFontInfo = new DownloadFontInfo();
        }
        currentFontInfo.setPath(MainApp.getInstance().getFilePath());
        currentFontInfo.setStatus(status);
        currentFontInfo.setTime(TimeUtil.getCurrentDate("yyyy-MM-dd"));
        currentFontInfo.save();
    }

    /**
     * 隐藏标题栏和状态栏
     */
    private void setShowOrHideTitleAndStatusBar(boolean needAnimation, final Runnable finishedCallback) {
        if (!isEditViewMode() || activity.showFindLayout) {
            if (finishedCallback != null) {
                finishedCallback.run();
            }
            return;
        }
        boolean isFully = DeviceInfo2.isFolded(activity);
        AnimationScrollTitleCallback callback = new AnimationScrollTitleCallback() {
            @Override
            void onFinished(boolean isShow) {
                if (finishedCallback != null) {
                    finishedCallback.run();
                }
            }

            @Override
            void onCanceled() {
                if (finishedCallback != null) {
                    finishedCallback.run();
                }
            }
        };

        // The value is -1 only when animation is requested in landscape on a device that
        // DeviceInfo2 does not report as folded. Every other case passes 1.
        float animateY = (isFully || !needAnimation || UiUtil.isPortraitOrientation(activity)) ? 1 : -1;
        animationScrollTitle(animateY, true, callback);
    }

    /**
     * An empty selection saves nothing. In single-image mode saveNoPictureRunnable is removed and
     * re-posted 500 ms later, so rapid taps leave only one pending run. For XSpace or safe box
     * files, saving waits for the remind dialog's confirmation. The XSpace message wins when both
     * checks match.
     */
    private void savePicture() {
        exportLongPictureView.setShareAndUnSave(false);
        if (selectLongPicList.size() == 0) {
            if (isExportSingleImg) {
                longPictureView.removeCallbacks(saveNoPictureRunnable);
                longPictureView.postDelayed(saveNoPictureRunnable, 500);
            }
            return;
        }

        if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
            PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                @Override
                public void confirmExport() {
                    longPicSave();
                }
            });
            printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_safe_remind_content);
            printRemindPhoneVDialog.showPrintRemindVDialog();
        } else {
            longPicSave();
        }
    }

    /**
     * Only scrolls in portrait. When the current index minus 1 plus the column count exceeds the
     * slide count, the scroll is bounded by the last slide. For example, with 10 slides, 3 columns
     * and index 9, 9 - 1 + 3 = 11 > 10. Otherwise the current index is scrolled to 2 px from the
     * top.
     */
    private void scrollGridView() {
        int slideCount = MainApp.getInstance().getSlideCount();
        int currentPageIndex = MainApp.getInstance().getCurrentPageIndex();
        if (!mIsLandscape) {
            boolean isSave = false;
            if (currentPageIndex - 1 + mGirdView.getNumColumns() > slideCount) {
                isSave = true;
            }
            if (!isSave) {
                mGirdView.smoothScrollToPositionFromTop(currentPageIndex, 2);
            } else {
                mGirdView.smoothScrollToPosition(currentPageIndex, (slideCount - 1));
            }
        }
    }

    /**
     * Emptiness is checked on MainApp's list, but the local selectLongPicList is what gets backed
     * up, previewed and written back. With an empty list nothing changes. Otherwise the selection
     * grid is swapped for the preview grid, and the save and share layouts replace the confirm
     * layout.
     */
    private void selectPictureConfirm() {
        List<Integer> slideSelectIndex = MainApp.getInstance().getSelectLongPicList();
        if (slideSelectIndex.size() == 0) {
            //未选择图片
        } else {
            int pageType = MainApp.getInstance().getAppType();

            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setVisibility(View.GONE);

            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.GONE);
            longPicPreview.setText(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_preview));
            longPicSelect.setVisibility(View.VISIBLE);
            longPicSelectAll.setVisibility(View.GONE);
            longPicUnSelectAll.setVisibility(View.GONE);
            mPreviewGridView.setVisibility(View.VISIBLE);

            // Clear plus addAll copies the elements, so later edits to selectLongPicList do not
            // change the backup.
            selectLongPicListTmp.clear();
            selectLongPicListTmp.addAll(selectLongPicList);
            setPreViewAdapterData(selectLongPicList);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
        }
    }

    /**
     * Has no effect unless the option is a SignOption.
     */
    public static void setDefaultSignState(OptionView.OptionInterface optionInterface, int defaultSignState) {
        if (optionInterface instanceof SignOption) {
            ((SignOption) optionInterface).defaultSignState = defaultSignState;
        }
    }

    /**
     * Switches back to selection mode. The selection grid, confirm layout and confirm button are
     * shown; the preview grid, share buttons and save and share layouts are hidden. This is the
     * reverse of selectPictureConfirm.
     */
    private void setLongPicSelectAreaView() {
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).setVisibility(View.VISIBLE);
        }
        if (mPreviewGridView.getVisibility() == View.VISIBLE) {
            mPreviewGridView.setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The listener removes itself on its first completion, so it handles one save only. The write
     * log entry is made before the activity null check.
     */
    private void setNotCloseAfterSave() {
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
            @Override
            public void saveCompleted(String path) {
                setWriteActionLog(path, true);
                if (activity != null && activity.yozoApplication != null) {
                    activity.yozoApplication.removeSaveListener(this);
                    // Cached non-XSpace files get the saved-hint dialog and lose the cache flag.
                    // XSpace files are updated with the intent's file_id, or -1 when the extra is
                    // absent. Exceptions there are printed, not thrown.
                    if (activity.isCacheFile()) {//处理缓存的文件
                        if (!VivoUtils.isXSpaceFile(activity.getIntent())) {
                            new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {

                                @Override
                                public void checkNow() {
                                    VivoUtils.skipVivoNotes(activity);
                                }

                                @Override
                                public void sure() {

                                }
                            }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                            activity.setCacheFile(false);
                        } else {
                            try {
                                int file_id = activity.getIntent().getIntExtra("file_id", -1);
                                updateXSpaceFile(path, file_id, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Indices become strings, for example [0, 3] becomes ["0", "3"]. A new adapter is built only
     * when the app type is 2; otherwise the current myPreviewAdapter is set again.
     */
    private void setPreViewAdapterData(List<Integer> selectLongPicList) {
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < selectLongPicList.size(); i++){
            tempList.add(String.valueOf(selectLongPicList.get(i)));
        }
        int pageType = MainApp.getInstance().getAppType();
        if (pageType == 2) {
            myPreviewAdapter = new MyPreviewAdapter(activity, tempList, com.syrotro.upgrade.R.layout.ui_thumbnail_longpic_preview_grid_pg_item);
        }
        mPreviewGridView.setAdapter(myPreviewAdapter);
    }

    /**
     * The label is the left bracket string, then the selection count, then the right bracket
     * string.
     */
    private void setSelectLongPicCount() {
        ((TextView) longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure)).setText(
                activity.getResources().getString(R.string.yozo_long_picture_select_image_confirm_bracket_left)
                        + selectLongPicList.size() + activity.getResources().getString(R.string.yozo_long_picture_select_image_confirm_bracket_right));
    }

    /**
     * The branches differ only in clickability: the confirm layout is clickable only when
     * isSelectNotAll is false.
     */
    private void setSelectPicConfirmState() {
        if (isSelectNotAll) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setBackground(MainApp.getInstance().getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_pg_save_and_share));
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setClickable(false);
        } else {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setBackground(MainApp.getInstance().getResources().getDrawable(com.syrotro.upgrade.R.drawable.yozo_ui_export_longpic_pg_save_and_share));
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setClickable(true);
        }
    }

    /**
     * Same as the two-argument form with no finished callback.
     */
    private void setShowOrHideTitleAndStatusBar(boolean needAnimation) {
        setShowOrHideTitleAndStatusBar(needAnimation, null);
    }


    /**
     * 设置选择单张图分享时的页面布局
     */
    private void setSinglePicSelectAreaView() {
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setVisibility(View.VISIBLE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).getVisibility() != View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setVisibility(View.VISIBLE);
        }
        // In single-picture mode the preview grid and the share button row are hidden, while the
        // grid and the confirm, share and save buttons are shown.
        if (mPreviewGridView.getVisibility() == View.VISIBLE) {
            mPreviewGridView.setVisibility(View.GONE);
        }
        if (longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).getVisibility() == View.VISIBLE) {
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setVisibility(View.GONE);
        }
    }

    private void setThumbnail() {
        // longPictureView must already be set. The grids and the selection list are shared through
        // MainApp, not created here.
        mGirdView = MainApp.getInstance().getLongPicGridView();
        mPreviewGridView = MainApp.getInstance().getmPreviewGridView();
        selectLongPicList = MainApp.getInstance().getSelectLongPicList();
        // A separate list holding the current selection, so later changes to selectLongPicList
        // leave it unchanged.
        selectLongPicListTmp = new ArrayList<>();
        selectLongPicListTmp.addAll(selectLongPicList);
        /**
         分享到qq
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_qq).setOnClickListener(this);
        /**
         分享到微信
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_wechat).setOnClickListener(this);
        /**
         分享到钉钉
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_dingding).setOnClickListener(this);


        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_email).setOnClickListener(this);
        /**
         分享到其他应用
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_longPic_share_more).setOnClickListener(this);

        /**
         以下为完成确定按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout).setOnClickListener(this);

        /**
         以下为分享按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setOnClickListener(this);

        /**
         以下为保存按钮
         */
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setOnClickListener(this);

        // Touches on the button row go to this class's onTouch.
        longPictureView.findViewById(com.syrotro.upgrade.R.id.rl_share_view_buttons).setOnTouchListener(this);


        GridView gridView = (GridView) longPictureView.findViewById(com.syrotro.upgrade.R.id.ui_gridView);
        // Thumbnail taps go to this class's onItemClick.
        gridView.setOnItemClickListener(this);
    }

    private void setUnSelectLongPicCount() {
        TextView bottom_sure = longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_sure);
        bottom_sure.setText(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_long_picture_select_image_confirm));

    }


    private void setWriteLogShareAction(String path, String packageName) {
        if (path != null) {
            // Every path and package that matches nothing logs no event, and a null path logs
            // nothing. For Word files the four packages share one event. When a branch matches,
            // packageName must be non-null, since a switch on a null String throws
            // NullPointerException.
            if (path.endsWith(".doc") || path.endsWith("docx")) {
                switch (packageName) {
                    case "com.tencent.mobileqq":
                    case "com.tencent.mm":
                    case "com.android.email":
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_WP_WECHAT");
                        break;
                    default:
                        break;
                }
            } else if (path.endsWith(".xls") || path.endsWith("xlsx")) {
                switch (packageName) {
                    case "com.tencent.mm":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_WECHAT");
                        break;
                    case "com.tencent.mobileqq":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_QQ");
                        break;
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_DINGDING");
                        break;
                    case "com.android.email":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_SS_EMAIL");
                        break;
                    default:
                        break;
                }
            } else if (path.endsWith("ppt") || path.endsWith("pptx")) {
                switch (packageName) {
                    case "com.tencent.mobileqq":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_QQ");
                        break;
                    case "com.tencent.mm":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_WECHAT");
                        break;
                    case "com.android.email":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_EMAIL");
                        break;
                    case "com.alibaba.android.rimet":
                        WriteActionLog.onEvent(activity, "OFFICE_SHARE_FILE_PG_DINGDING");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void sharePicture() {
        // The share flag is set before the empty check, so it stays set even when nothing is
        // shared.
        exportLongPictureView.setShareAndUnSave(true);
        if (selectLongPicList.size() == 0) {
            if (isExportSingleImg) {
                // Removing the pending runnable first means repeated taps on an empty selection
                // post only one notice, 500 ms after the last tap.
                longPictureView.removeCallbacks(shareNoPictureRunnable);
                longPictureView.postDelayed(shareNoPictureRunnable, 500);
            }
            return;
        }
        // Paths from an earlier export are cleared before the new export starts.
        if (exportLongPictureView.getSingleImgPathList() != null) {
            exportLongPictureView.getSingleImgPathList().clear();
        }
        performAction(653, null);

    }

    private void showConfiemSDcardDilaog(final boolean isTopdf) {
        String notice = activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_not_support_sdcard);
        Dialog dialog = DialogFactory.createTwoButtonDialogFromResIds(activity, null, notice,
                com.syrotro.upgrade.R.string.a0000_key_ok, com.syrotro.upgrade.R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save dialog starts in the default save folder and is told whether
                        // the output is a PDF.
                        File initFile = new File(FileManagerUtility.getDefaultPath(activity));

                        int theme = getTheme();
                        Intent intent = activity.getIntent();
                        SelecetSavePathBaseDialog.Callback callback = new SelecetSavePathBaseDialog.Callback() {
                            @Override
                            public void showToast(String message) {
                                showToastMessage(message);
                            }
                        };
                        SaveToLoalDialog savesdDialog = new SaveToLoalDialog(activity, initFile, ViewControllerBase.this, isTopdf, theme, 0, intent, callback);
                        savesdDialog.show(activity.getSupportFragmentManager(), "");
                    }
                }, null);
        dialog.show();
    }

    private void showNetworkingApplicationDialog(DownloadFontInfo item, List<LackFontBean> netFonts) {

        // Two keys decide the flow. "download_prompt_new" is -1 when unset, and "download_prompt"
        // is an older flag. An unset new key with the old flag true shows the auto-download
        // prompt. Otherwise any stored value other than 2 downloads at once, for example 0 or 1. A
        // stored 2, or neither key set, shows the consent dialog again.
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
        Dialog promptDialog;
        if (sharePrefsHelper.getInt("download_prompt_new", -1) == -1 && sharePrefsHelper.getBoolean("download_prompt", false)) {
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -2);

            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_title)
                    .setMessage(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_content)
                    .setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download, (dialog, which) -> confirmDownloadPrompt(sharePrefsHelper, netFonts, dialog, which))
                    .setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_ui_manual_download, (dialog, which) -> denyFontDownload(sharePrefsHelper, dialog, which));
            promptDialog = builder.create();
            // This prompt cannot be cancelled, so the user must choose auto or manual download.
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        } else {
            if ((sharePrefsHelper.getInt("download_prompt_new", -1) != -1 || sharePrefsHelper.getBoolean("download_prompt", false)) && sharePrefsHelper.getInt("download_prompt_new", -1) != 2) {
                downloadingShow();
                downloadFont(netFonts);
                return;
            }
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -2);

            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download).setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_ui_prompt_font_download).setVigourCheckBoxMessage(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_font).setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_agree, (dialog, which) -> confirmFontDownload(builder, sharePrefsHelper, netFonts, dialog, which)).setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_not_agree, (dialog, which) -> refuseFontDownloadToday(sharePrefsHelper, dialog, which));
            // The consent dialog is kept in the field, while the lambdas' own dialog parameters
            // shadow it.
            dialog = builder.create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.i("youjun", "dismiss");
                    // The default of 2 means an unset key also counts as a refusal. Any value
                    // other than 0 or 1 when the dialog closes is stored as 2 along with today's
                    // date. The font status is then reset to 0 and saved, so closing without a
                    // choice refuses the download. currentFontInfo must be non-null by then.
                    int prompt = sharePrefsHelper.getInt("download_prompt_new", 2);
                    if (prompt != 0 && prompt != 1) {
                        sharePrefsHelper.setInt("download_prompt_new", 2);
                        sharePrefsHelper.setString("refuse_time", TimeUtil.getCurrentDate("yyyy-MM-dd"));
                        currentFontInfo.setStatus(0);
                        currentFontInfo.save();
                    }
                }
            });
            ((CheckBox) builder.getVigourCheckBox()).setChecked(true);
            promptDialog = dialog;
        }
        promptDialog.show();
    }


    private void showOptionForResult(OptionAbstract option, int result, Object result1) {
        // Records which option asked for this result code. A second request with the same code
        // replaces the first.
        optionResult.put(result, option.id);
        showOption(result, result1);
    }


    private void showReloadDialog() {
        String notificationText = "";

        int netTYpe = NetWorkCheckUtil.getNetWorkType();
        switch (netTYpe) {
            case 0:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_weak_WLAN_signal);
                break;
            case 1:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_weak_data_network_signal);
                break;
            case 2:
                notificationText = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_network_error);
                break;
        }
        // The download progress is hidden before the retry dialog appears.
        downloadingHide();

        // The dialog is built once, so its text comes from the network type seen on the first
        // call. A type other than 0, 1 or 2 leaves the text empty.
        if (reloadDialog == null) {
            reloadDialog = new DownloadFontDialog(activity, false, notificationText, activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_again), getDialogLocation(), getDialogPosition(), dialogType -> checkFontIfNeeded(dialogType), 0);
        }
        // This check keeps the fragment from being added twice while it is already showing.
        if (!reloadDialog.isVisible()) {
            reloadDialog.show(activity.getSupportFragmentManager(), "reloadDialog");
        }

    }

    /*
     * 显示分享更多窗口
     * */
    private void showShareMoreWindow() {
        // The options panel is collapsed before the system share chooser opens.
        optionView.setExpanded(false);
        List<FileModel> filemodels = new ArrayList<>();
        FileModel fileModel = activity.getFileModel();
        filemodels.add(fileModel == null ? FileUtil.fileModelChangeFromFile(MainApp.getInstance().getOpenFile()) : fileModel);
        ArrayList<String> paths = new ArrayList<>();
        File file = MainApp.getInstance().getOpenFile();
        // The open file must be non-null. The share call gets both its path and a one-item path
        // list.
        paths.add(file.getAbsolutePath());
        FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(activity.getIntent()), file.getAbsolutePath(), paths, activity);
    }

    /**
     * 展示 撤销工作表保护 Dialog
     *
     * @param okCallback runnable callback
     */
    private void showSheetProtectCancelDialog(Runnable okCallback) {
        // A null action value means there is no selected sheet, and nothing happens. Any other
        // value must be a SheetView.
        Object singleSelectSheetObj = getActionValue(605);
        if (singleSelectSheetObj == null) {
            return;
        }
        Worksheet worksheet = ((SheetView) singleSelectSheetObj).getModel().getSheet();
        // An empty password is tried first, so a sheet protected without a password is unprotected
        // at once with no dialog. Only this path shows the toast, after a 50 ms delay.
        if (worksheet.unProtect("")) {
            EditRangeGuard.deselectProtected(worksheet);
            if (okCallback != null) {
                okCallback.run();
            } else {
                switchWriteMode();
            }
            handler.postDelayed(() -> {
                showSheetProtectCanceledToast();
            }, 50);
        } else {
            // A dialog still showing is made dismissible and closed first, so only one password
            // dialog is ever open.
            if (sheetProtectCancelPhoneVDialog != null && sheetProtectCancelPhoneVDialog.getDialog() != null && sheetProtectCancelPhoneVDialog.getDialog().isShowing()) {
                sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                sheetProtectCancelPhoneVDialog.dismiss();
            }

            sheetProtectCancelPhoneVDialog = new SheetProtectCancelPhoneVDialog(MainApp.getInstance().getActivity(), new SheetProtectCancelPhoneVDialog.Callback() {
                @Override
                public boolean passwordSure(String password) {
                    // The return value tells the dialog whether the password was accepted. On
                    // success the protected selection is cleared and the caller's callback runs;
                    // with no callback, write mode is entered.
                    boolean success = worksheet.unProtect(password);
                    if (success) {
                        EditRangeGuard.deselectProtected(worksheet);
                        if (okCallback != null) {
                            okCallback.run();
                        } else {
                            switchWriteMode();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void passwordCancel() {
                    sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                }
            });
            sheetProtectCancelPhoneVDialog.setTitleId(com.syrotro.upgrade.R.string.yozo_ui_cancel_sheet_protect);
            sheetProtectCancelPhoneVDialog.showOpenPDFPasswordVDialog();
        }
    }


    /**
     * 显示编辑模式中的动画。
     * 1. options view fade in
     * 2. title toolbar fade in
     * 3. close button fade in
     * 4. title wrap slide in when it is not visible
     */
    private void showWriteModeInAnim(Runnable optionViewAnimEndRunnable) {
        // The back icon is set before the fade-in, so it shows from the first frame.
        closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);

        // Only the options view's fade-in runs the given end action.
        AnimationUtil.titleFadeInShow(optionView, optionViewAnimEndRunnable);
        AnimationUtil.titleFadeInShow(titleToolbar, null);
        AnimationUtil.titleFadeInShow(closeButton, null);
        // The title wrap slides in only when hidden, so a visible title is not animated again.
        if (titleWrap.getVisibility() != View.VISIBLE) {
            AnimationUtil.titleToolbarSlideInShow(titleWrap, null);
        }
    }

    protected void closeMultiTaskToast() {
        // The toast is released after dismissal, so a later call does nothing until a new one is
        // shown.
        if (multiTaskToast != null && multiTaskToast.isShowing()) {
            multiTaskToast.dismiss();
            multiTaskToast = null;
        }
    }

    private void unbindPushSdk() {
        // Unbinding runs at most once per successful bind. The flag is cleared even when unbinding
        // throws, so a failure is not retried.
        if (mIsBindSuccess) {
            try {
                PushSdkHelper.getInstance().unbindSdk();
            } catch (Exception e) {
                Log.e("ViewControllerBase", "unbindSdk, exception.", e);
                ErrorLogger.logException("ViewControllerBaseunbindSdk, exception.", e);
                ErrorLogger.writeException(e);
            }
            mIsBindSuccess = false;
        }
    }

    
    protected void changeTitleAndOfficeLayoutParams(final boolean isReadViewMode, boolean toShow) {
        // The tag records the latest target state of the title.
        titleWrap.setTag(toShow);
        changeBottomToolbarScrollParam();

        // A landscape windowed activity always hides the status bar, whatever the title state.
        if (UiUtil.isLandscapeWindowed(activity)) {
            forceStatusBarShowOrHide(false);
        } else {
            forceStatusBarShowOrHide(toShow);
        }
    }

    private void startTitleScrollAnimation(float velocityY, AnimationScrollTitleCallback mCallback) {
        boolean isReadViewMode = isReadViewMode();
        float finalY, beforeY = titleWrap.getTranslationY();
        boolean toShow;
        if (velocityY > 0f) {
            toShow = true;
        } else if (velocityY < 0f){
            toShow = false; 
        } else {
            // With no fling speed the title snaps to whichever end is nearer. For example, with
            // titleHeight 120 a translation of -50 gives 50 <= 60, so it shows; -70 gives 70 > 60,
            // so it hides.
            toShow = -beforeY <= titleHeight / 2;
        }
        finalY = toShow ? 0 : -titleHeight;

        // Only outside read mode does a title already in place skip the animator and apply the
        // final layout directly.
        if (!isReadViewMode() && beforeY == finalY) {
            // 标题栏已在目标位置，无需动画
            changeTitleAndOfficeLayoutParams(isReadViewMode, toShow);
            if (mCallback != null) {
                mCallback.onFinished(true);
            }
        } else {
            titleScrollAnimator = ValueAnimator.ofFloat(beforeY, finalY);
            titleScrollAnimator.setDuration(activity.getResources().getInteger(
                    com.syrotro.appres.R.integer.yozo_ui_phone_title_slide_anim_duration));
            titleScrollAnimator.setInterpolator(AnimationUtils.loadInterpolator(activity,
                    com.syrotro.appres.R.anim.yozo_ui_toolbar_slide_interpolator));
            final boolean finalToShow = toShow;
            titleScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float top = (float) animation.getAnimatedValue();
                    titleWrap.setTranslationY(top);
                    
                    changeBottomToolbarScrollParam();
                    fixOfficeViewScrollY(finalToShow);
                }
            });
            titleScrollAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // The velocity stays non-zero only while an animation is actually running.
                    titleScrollAnimatorVelocityY = 0f;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    titleScrollAnimatorVelocityY = velocityY;
                    if (finalToShow) {
                        titleWrap.setVisibility(View.VISIBLE);

                        // The bottom toolbar only reappears in read mode, and not during range
                        // selection, the verify dialog or screen read mode.
                        if (isReadViewMode && !isInSelectRange && !showVerifyDialog && !WPTalraVelHelper.isInTalraVelMode) {
                            bottomToolbarContainer.setVisibility(View.VISIBLE);
                        }
                        changeEditPasswordLayoutScrollParam();
                        changeBottomToolbarScrollParam();
                    }

                    // Visible font dialogs slide together with the title.
                    if (replaceFontDialog != null && replaceFontDialog.isVisible()) {
                        replaceFontDialog.showAnimation(finalToShow);
                    }
                    if (downloadingDialog != null && downloadingDialog.isVisible()) {
                        downloadingDialog.showAnimation(finalToShow);
                    }
                    if (reloadDialog != null && reloadDialog.isVisible()) {
                        reloadDialog.showAnimation(finalToShow);
                    }
                    if (finalToShow && isReadViewMode) {
                        multiWindowStatusBarImmersion(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    titleScrollAnimatorVelocityY = 0f;
                    // The finished animator is dropped so it is not kept after completion.
                    titleScrollAnimator = null;
                    // After hiding, a negative container scroll left over from the title area is
                    // reset.
                    if (!finalToShow && officeViewContainer.getScrollY() < 0) {
                        resetNoTitleViewContainerScrollY();
                    }
                    changeTitleAndOfficeLayoutParams(isReadViewMode, finalToShow);
                    if (!finalToShow) {
                        titleWrap.setVisibility(View.GONE);
                        if (isReadViewMode) {
                            bottomToolbarContainer.setVisibility(View.GONE);
                        }
                        changeEditPasswordLayoutScrollParam();
                        changeBottomToolbarScrollParam();
                    }
                    
                    if (mCallback != null) {
                        mCallback.onFinished(finalToShow);
                    }
                    if (isReadViewMode && !finalToShow) {
                        multiWindowStatusBarImmersion(false);
                    }
                }
            });
            // In read mode a title already at its target still goes through the animator. end() on
            // an unstarted ValueAnimator runs onAnimationStart and onAnimationEnd at once, so
            // visibility, status bar and callback updates still happen without a visible slide.
            if (beforeY != finalY) {
                titleScrollAnimator.start();
            } else {
                titleScrollAnimator.end();
            }
        }
    }

    
    protected void animationScrollTitle(float velocityY) {
        animationScrollTitle(velocityY, false, null);
    }

    
    /**
     * forceShow bypasses the read-mode, find-layout and action-value checks. Every early return
     * reports onCanceled so the caller is never left waiting.
     */
    protected void animationScrollTitle(float velocityY, boolean forceShow, AnimationScrollTitleCallback mCallback) {
        boolean isReadViewMode = isReadViewMode();
        if (!forceShow) {
            if (!isReadViewMode || activity.isShowFindLayout()) {
                if (mCallback != null) {
                    mCallback.onCanceled();
                }
                return;
            }
            Object ret = YozoApplication.getInstance().getActionValue(518);
            if (ret instanceof Boolean && (Boolean)ret) {
                if (mCallback != null) {
                    mCallback.onCanceled();
                }
                return;
            }
        }
        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }
        // Any running slide is stopped before a new one starts, so two animators never drive
        // titleWrap at the same time.
        stopTitleScrollAnimation();
        startTitleScrollAnimation(velocityY, mCallback);
    }

    
    protected void changeMenuBackgroundColor(int menuBackgroundColor) {
        titleWrap.setBackgroundColor(menuBackgroundColor);
    }

    protected void changeTitleStyle(boolean isReadViewMode, boolean isEditOptionStyle) {
        Resources resources = activity.getResources();
        if (isReadViewMode) {
            changeMenuBackgroundColor(getAppStyledThemeColor(activity));
            closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back);
            titleView.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_read_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(activity.getWindow(), false);
        } else {
            final int color = resources.getColor(isEditOptionStyle ? 
                    com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color
                    : com.syrotro.appres.R.color.yozo_ui_other_fullscreen_title_color);
            // Outside read mode the dark toolbar colours are applied 200 ms later through the
            // handler. Read mode applies its colours immediately.
            handler.postDelayed(()-> applyDarkToolbarTheme(color, resources), 200L);
        }
        ((AppFrameActivity)activity).updateStatusBarStyle();
        
    }

    /**
     * While the full screen dialog is shown the title uses the non-read style. On dismiss it
     * returns to the current mode with the edit option style.
     */
    public void changeTitleStyleForDialog(FullScreenBaseDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                changeTitleStyle(false, false);
            }
        });
        dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                changeTitleStyle(isReadViewMode(), true);
            }
        });
    }

    protected void changeEditPasswordLayoutScrollParam() {
        if (editPasswordLayer.getVisibility() == View.VISIBLE) {
            boolean toShow = titleWrap.getVisibility() == View.VISIBLE;
            float translateY = titleWrap.getTranslationY();
            
            // When the title is gone the layer is pinned to the parent top with no offset. When
            // the title is shown it follows the title's current translation.
            if (toShow) {
                toShow = true;
            } else {
                translateY = 0;
                toShow = false;
            }
            
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) editPasswordLayer.getLayoutParams();
            // RelativeLayout.LayoutParams.getRule(int) exists only from API 23, so older releases
            // read the rules array instead. The layout params are only reset when the BELOW rule
            // disagrees with the wanted state.
            if (toShow != (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    layoutParams.getRule(RelativeLayout.BELOW) == titleWrap.getId()
                    : layoutParams.getRules()[RelativeLayout.BELOW] == titleWrap.getId())) {
                if (!toShow) {
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.BELOW, titleWrap.getId());
                }
                editPasswordLayer.setLayoutParams(layoutParams);
            }
            editPasswordLayer.setTranslationY(translateY);
        }
    }

    
    protected void changeOfficeViewLayoutParam(boolean clearMargin) {
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) officeViewContainer.getLayoutParams();
        if (clearMargin) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Filling the parent moves the content up under the title area. For example, a
            // titleHeight of 55.6 scrolls the container to -56.
            officeViewContainerSetScrollY(Math.round(-titleHeight), 16);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_app_frame_title_wrap);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.yozo_ui_app_frame_option_container);
            officeViewContainerSetScrollY(0, 17);
        }
        officeViewContainer.setLayoutParams(layoutParams);
    }

    
    protected void changeBottomToolbarScrollParam() {
        // The bottom toolbar moves in proportion to the title. For example, with titleHeight 100,
        // bottomToolbarHeight 60 and a title translation of -50, translateY is -30 and the toolbar
        // moves 30 px down, half way out.
        float translateY = (titleWrap.getTranslationY() / titleHeight) * bottomToolbarHeight;
        bottomToolbarContainer.setTranslationY(-translateY);
        
        boolean isVisible =
                bottomToolbarContainer != null && bottomToolbarContainer.getVisibility() == View.VISIBLE &&
                        bottomToolbarContainer.getTranslationY()==0;
        float pageTranslateY = isVisible ? bottomToolbarContainer.getTranslationY() : 0;
        pageNumberView.setTranslationY(
                Math.min(pageTranslateY, bottomToolbar.getHeight() - bottomToolbar.getPaddingTop()));

        float zoomTranslateY = pageTranslateY;

        if (isVisible) {
            int verticalBias =
                    Math.abs(activity.getResources()
                            .getDimensionPixelSize(R.dimen.yozo_ui_toast_margin_bottom_distance_controlbar));
            float offset = bottomToolbar.getHeight() - verticalBias;
            if (zoomTranslateY > offset) {
                zoomTranslateY = offset;
            }
        }
        zoomValueView.setTranslationY(zoomTranslateY);
        changeEditPasswordLayoutScrollParam();
    }

    
    protected void adjustLocationOnOptionExpanded() {
        // Application type 0 treats the active pane as a SheetView and type 1 as an EWord. Other
        // types do nothing.
        if (activity.getApplicationType() == 0) {
            SheetView sheetView = (SheetView) MainApp.getInstance().getActivePane();
            sheetView.scrollSelectionIntoView(0.2f);
        } else if (activity.getApplicationType() == 1) {
            EWord eWord = (EWord) MainApp.getInstance().getActivePane();
            eWord.adjustViewPosition();
        }
    }

    protected OptionAbstract createOptionInstance(int option) {
        return null;
    }

    protected QuickOptionAbstract createQuickOptionInstance(int option) {
        return null;
    }

    public abstract void addNewComment(Object data);

    public void close() {
        close(false);
    }

    /**
     * This does nothing once the activity is finishing or destroyed. Without force, each back
     * press first closes the find layout, then steps back inside the option panel, then collapses
     * it, and only then closes the document.
     */
    public void close(boolean force) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (force) {
                super.close(null);
                return;
            }
            if (!((AppFrameActivity) activity).hideFindLayout()) {
                if (optionView.isExpanded()) {
                    if (!optionView.optionBack()) {
                        optionView.setExpanded(false);
                    }
                } else {
                    super.close(null);
                }
            }
        }
    }

    
    public void closeNewFileSaveDlg() {
        if (fileSaveRenameVDialog != null) {
            fileSaveRenameVDialog.doDismiss();
        }
        
    }

    
    protected boolean checkScreenOrientation(int newori) {
        return this.currentScreenOrientation == newori;
    }

    
    protected int currentScreenOrientation() {
        return this.currentScreenOrientation;
    }

    
    protected void cellEnterEditing(boolean openEditLayout) {
        Object control = getActionValue(605);
        if (control == null) {
            return;
        }

        SheetView sheetView = (SheetView)control;

        /** 编辑临时状态 */
        final boolean editTemp = sheetView.isSelectedObjectEditing();
        
        // If the selected object is already being edited, only the soft keyboard is requested and
        // editing is not restarted.
        if (editTemp) {
            if (openEditLayout) {
                sheetView.showSoftInput();
            }
            return;
        }

        int row = sheetView.getActiveRow();
        int col = sheetView.getActiveColumn();
        // The active cell is scrolled into view before editing starts on it.
        sheetView.scrollToActiveCell(0.3f);

        sheetView.startEditing(row, col, true, false, openEditLayout);
        if(MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
            SimpleTextView editor = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
            String text = editor.getText();
            long start=((InCellEditor) sheetView.getCellEditor()).getStartOffset();
            // 光标移到单元格文本末尾
            long endPs = text.length() - 1 + start;
            editor.getCaret().moveCaret(endPs);
        }
    }

    private void updateXSpaceFile(String XSpaceUid, int fileId, boolean needClose, boolean needShare) {
        mXSpaceUpdateHelper = new XSpaceUpdateHelper(activity, XSpaceUid, fileId, new XSpaceUpdateListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateSuccess() {
                // Update results arrive on the helper's callbacks and are posted to the handler.
                // The first argument is 0 on success and 1 on error, with errCode attached.
                handler.post(new XSpaceUpdateRunnable(0, needClose, needShare));
            }

            @Override
            public void onUpdateError(int errCode) {
                XSpaceUpdateRunnable xSpaceUpdateRunnable = new XSpaceUpdateRunnable(1, needClose, needShare);
                xSpaceUpdateRunnable.errorCode = errCode;
                handler.post(xSpaceUpdateRunnable);
            }
        });
        mXSpaceUpdateHelper.startUpdateFile();
    }

    protected AppFrameActivity castActivity() {
        return (AppFrameActivity)activity;
    }

    /**
     * 自定义字体排序
     */
    private void vivoFontSort() {
        // The font list is reordered in place. If the action value is not a Vector, fontList is
        // left unchanged.
        List<String> fontNameZhList = new ArrayList<>();
        List<String> fontNameEnList = new ArrayList<>();
        List<LackFontBean> tempList = new ArrayList<>();

        Object obj = getActionValue(730);
        if (obj instanceof Vector) {
            Vector fontVector = (Vector) obj;
            for (LackFontBean fontBean : fontList) {
                // Fonts without a download URL are left out of the name lists.
                if (fontBean.getDownloadUrl().isEmpty()) {
                    continue;
                }
                //映射
                fontBean.setFontNameZh(FontFileParseKit.getLocalizedName(fontBean.getFontName()));
                boolean isContain = fontVector.contains(fontBean.getFontNameZh());
                if (isContain) {
                    fontNameZhList.add(fontBean.getFontNameZh());
                } else {
                    fontNameEnList.add(fontBean.getFontNameZh());
                }
            }

            // Names found in the vector come first, sorted by Chinese collation. The other names
            // follow in their original order.
            Collections.sort(fontNameZhList, Collator.getInstance(Locale.CHINESE));
            fontNameZhList.addAll(fontNameEnList);

            // fontList is rebuilt by matching each sorted name back to its bean.
            for (int i = 0; i < fontNameZhList.size(); i++) {
                for (LackFontBean fontBean : fontList) {
                    if (fontNameZhList.get(i).equals(fontBean.getFontNameZh())) {
                        tempList.add(fontBean);
                    }
                }
            }

            fontList.clear();
            fontList.addAll(tempList);
        }
    }


    private void showBottomToolbar() {
        if (bottomToolbarContainer != null) {
            bottomToolbarContainer.setVisibility(View.VISIBLE);
            changeBottomToolbarStyle();
        }
    }

    private void showBottomToolbarIfNotNewFile(){
        // A new file never shows the bottom toolbar from here. The verify dialog or an automatic
        // save path also keep it hidden.
        if (isNewFile()){
            return;
        }

        if(bottomToolbarContainer != null && !showVerifyDialog && !hasAutoSavePath){
            bottomToolbarContainer.setVisibility(View.VISIBLE);
        }
    }


    private void confirmDownloadPrompt(SharePrefsHelper prompt, List<LackFontBean> fonts, DialogInterface dialog, int which) {
        // The prompt answer is stored before the download starts.
        prompt.setInt("download_prompt_new", 1);
        downloadingShow();
        downloadFont(fonts);
    }

    @Override
    final void dispatchAppActionPerformed(int actionId, Object actionValue) {
        switch (actionId) {
            case 459: {
                // This ends the whole process, so the break below is never reached.
                System.exit(0);
                break;
            }
            case 675: {
                // start the slide show play activity
                activity.setRequestedOrientationStatus(currentScreenOrientation);
                Intent intent = new Intent(activity, activity.getPGPlayActivityClass());
                intent.putExtra("filePath", activity.getOpenFilePath());
                intent.putExtra("mMultiWindowPosition", ((AppFrameActivity) activity).getMultiWindowPosition());
                intent.putExtra("mMultiWindowMode", ((AppFrameActivity) activity).getMultiWindowMode());
                intent.putExtra("currentScreenOrientation", currentScreenOrientation);
                int navBarHeight = WidgetUtil.getNavigationBarHeight(activity);
                int navBarStatus = WidgetUtil.getNavigationBarStatus(activity);
                // Status 1 is raised to 2 only when the bar has height, the screen is portrait,
                // and the device is neither an unfolded foldable nor a large screen (both keep the bar at the bottom).
                if (navBarHeight > 0 && navBarStatus == 1 && activity.isPortrait()
                        && !UiUtil.isFoldableUnfolded(activity) && !DeviceCompat.keepsNavBarStatus(activity)) {
                    navBarStatus = 2;
                }
                intent.putExtra("navBarHeight", navBarHeight);
                intent.putExtra("navBarStatus", navBarStatus);
                // The play activity reports back under request code 9999.
                activity.startActivityForResult(intent, 9999);
                activity.overridePendingTransition(com.syrotro.upgrade.R.anim.yozo_ui_title_fade_in_300,
                        com.syrotro.upgrade.R.anim.yozo_ui_title_fade_out_300);
                break;
            }
            case 2:
                // save button state
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, enabled);
                    mNeedSave = enabled.booleanValue();
                }
                break;
            case 37:
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_undo, enabled);
                }
                break;
            case 38:
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_redo, enabled);
                }
                break;
            case 462:
                // Only the newest value is kept. A pending message is dropped and the new one is
                // posted 150 ms later, so quick repeats within that window send a single message.
                handler.removeMessages(10001);
                Message message = handler.obtainMessage(10001, actionValue);
                handler.sendMessageDelayed(message, 150);
                break;

            case 839: {
                addNewComment(actionValue);
                break;
            }

            case 781: {
                showComment(actionValue);
                break;
            }
            case 782: {
                hideComment();
                break;
            }
            case 531: {
                // open a link
                if (null == actionValue) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, DispatchActivity.class);
                // The same string is used as name, path and data URI.
                intent.putExtra("File_Name", actionValue.toString());
                intent.putExtra("File_Path", actionValue.toString());
                intent.putExtra("fileModel", (Serializable) null);
                intent.setData(Uri.parse(actionValue.toString()));
                activity.startActivity(intent);
                break;
            }

            case 862: {
                setMenuBarColor();
                break;
            }

            // Action ids not handled here go to the superclass.
            default: {
                super.dispatchAppActionPerformed(actionId, actionValue);
                break;
            }
        }
    }

    /**
     * First a confirm dialog is shown. If the target PDF already exists, a Replace dialog follows.
     * Either route ends in a progress dialog that drives ExportPdfTask. None of these dialogs can
     * be closed by back or by an outside touch, only by their buttons.
     */
    public void exportPdf(String filePath, int offctype) {
        VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
        dialogBuilder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_title);
        dialogBuilder.setMessage(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_tips_parent_dir);
        dialogBuilder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String pdfPath = getPdfExportPath(activity, filePath);
                boolean exists = new File(pdfPath).exists();
                // This branch returns, so the direct export below runs only when no PDF exists at
                // the target path.
                if (pdfPath != null && exists) {
                    VigourDialogBuilder dialogReBuilder = new VigourDialogBuilder(
                            ViewControllerBase.this.activity, -1);
                    dialogReBuilder
                            .setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_title);
                    dialogReBuilder.setMessage(com.syrotro.appres.R.string._string_0116);
                    dialogReBuilder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_replace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(
                                    ViewControllerBase.this.activity, -1);
                            dialogBuilder
                                    .setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_now);
                            dialogBuilder.setVigourProgressLayout();
                            VProgressBar progressBar = (VProgressBar) dialogBuilder.getVigourProgressBar();
                            TextView progressTextView = dialogBuilder.getProgressTextView();
                            dialogBuilder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This cancels whichever task was started last, because each
                                    // export overwrites exportPdfTask before calling execute.
                                    exportPdfTask.cancel(true);
                                    File file = new File(pdfPath);
                                    // After the user chose Replace, cancelling deletes the partial
                                    // file unless the export has already finished. The old file is
                                    // not restored.
                                    if (file.exists() && !successs) {
                                        file.delete();
                                    }
                                    MainApp.getInstance().setNoThreadLoadImage(true);
                                }
                            });
                            Dialog dialog1 = dialogBuilder.create();
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            exportPdfTask = new ExportPdfTask(
                                    activity, filePath, offctype, dialog1
                                    , progressBar, progressTextView);
                            exportPdfTask.execute();
                        }
                    });
                    dialogReBuilder.setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    Dialog dialog2 = dialogReBuilder.create();
                    // The Replace dialog is shown only while the activity is not finishing.
                    if (!activity.isFinishing()) {
                        dialog2.setCancelable(false);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.show();
                    }
                    return;
                }
                VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
                dialogBuilder.setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_now);
                dialogBuilder.setVigourProgressLayout();
                VProgressBar progressBar = (VProgressBar) dialogBuilder.getVigourProgressBar();
                TextView progressTextView = dialogBuilder.getProgressTextView();
                dialogBuilder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        exportPdfTask.cancel(true);
                        File file = new File(pdfPath);
                        // On this path the file did not exist when the export was chosen, so
                        // cancelling deletes only a file this export created, and only if it had
                        // not finished.
                        if (file.exists() && !successs && !exists) {
                            file.delete();
                        }
                        MainApp.getInstance().setNoThreadLoadImage(true);
                    }
                });
                Dialog dialog2 = dialogBuilder.create();
                dialog2.setCancelable(false);
                dialog2.setCanceledOnTouchOutside(false);
                exportPdfTask = new ExportPdfTask(
                        activity, filePath, offctype, dialog2
                        , progressBar, progressTextView);
                exportPdfTask.execute();
            }
        });
        dialogBuilder.setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialogOffice = dialogBuilder.create();
        dialogOffice.setCancelable(false);
        dialogOffice.setCanceledOnTouchOutside(false);
        dialogOffice.show();
    }

    protected void exportSSpicture(final int mPicMode, final boolean isLong) {
        final Object container = getActionValue(13);

        // Action 13 must return an Integer. A null or another type throws here, before the task
        // starts.
        final float mRatio = ((Integer) container).intValue();
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.Instance().showDialog(activity, "");
                SheetView widget = (SheetView) MainApp.getInstance().getActivePane();
                // If editing cannot be stopped, the task is cancelled. onCancelled then dismisses
                // the progress dialog that was just shown.
                boolean gs = widget.stopEditing();
                if (!gs) {
                    cancel(true);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                SheetView widget = (SheetView) MainApp.getInstance().getActivePane();
                int[] counts = FileHelper.getSSCutType(widget, mPicMode, isLong);
                // For a long picture whose counts[1] is under 80, or for any chart sheet, the
                // result is forced to {1, 1}. For example, counts {3, 40} with isLong becomes {1,
                // 1}.
                if ((isLong && counts != null && counts[1] < 80) || widget.getActiveSheet().isChartSheet())
                    return new int[]{1, 1};
                else return counts;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ProgressDialogUtil.Instance().dismissDlg();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result == null) return;
                final int[] counts = (int[]) result;
                final int screen = counts[1];
                // counts[0] above 1 gives orientation 0. A value of 1 or less gives 1.
                final int orientation = counts[0] > 1 ? 0 : 1;
                ProgressDialogUtil.Instance().dismissDlg();
                ExportSSpictureDialog exportSSpictureDialog = new ExportSSpictureDialog((AppFrameActivity) activity, orientation, isLong, screen, mPicMode);
                exportSSpictureDialog.setCallback(new ExportSSpictureDialog.Callback() {

                    @Override
                    public void sharePictureMore(AppInfo shareContainer, ArrayList<String> pictureNames) {
                        sharePictures(shareContainer, pictureNames);
                    }

                    @Override
                    public void shareFile(String pictureName, String nameMode) {
                        ArrayList<String> pictureNames = new ArrayList<>();
                        pictureNames.add(nameMode);
                        shareSinglePictures(pictureName, pictureNames);
                    }

                    @Override
                    public void shareFiles(String container, ArrayList<String> pictureNames) {
                        activity.shareSinglePictures(container, pictureNames);
                    }

                    @Override
                    public void selectRange(boolean checked) {
                        // Entering range selection sets the flag in three places: the main
                        // control, this controller and the activity. The OK handler below must
                        // clear all three.
                        MainApp.getInstance().getMainControl().setInSelectRange(true);
                        performAction(627, Boolean.FALSE);
                        ViewControllerBase.this.isInSelectRange = true;
                        if (activity instanceof AppFrameActivity) {
                            ((AppFrameActivity) activity).setInSelectRange(true);
                        }
                        performAction(441, Boolean.TRUE);
                        performAction(598, Boolean.TRUE);
                        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, false);
                        optionView.setVisibility(View.GONE);
                        bottomToolbarContainer.setVisibility(View.GONE);
                        showToolbarItem(false, false);
                        showToolbarItemBase(false);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.VISIBLE);
                        ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setText(R.string.yozo_long_select_ss_page);
                        if(ViewControllerBase.this.isReadViewMode()){
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.upgrade.R.color.white));
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.upgrade.R.color.white));
                            ((ImageView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back))
                                    .setImageResource(R.drawable.yozo_ui_page_icon_back);
                        }else{
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_ss_style_color));
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_ss_style_color));
                            ((ImageView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back))
                                    .setImageResource(R.drawable.yozo_ui_ss_page_icon_back);
                        }

                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back).setVisibility(View.VISIBLE);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back).setOnClickListener(ViewControllerBase.this);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming the range runs the export again in mode 2 with the
                                // same checkbox value. The steps below then undo each change
                                // selectRange made.
                                exportSSpicture(2, checked);
                                ViewControllerBase.this.isInSelectRange = false;
                                setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, true);
                                ((AppFrameActivity) activity).setInSelectRange(false);
                                performAction(441, Boolean.FALSE);
                                MainApp.getInstance().getMainControl().setInSelectRange(false);
                                performAction(627, Boolean.TRUE);
                                showToolbarItem(isReadViewMode());
                                showToolbarItemBase(true);
                                titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.GONE);
                                // In edit mode the option view comes back and the bottom toolbar
                                // stays hidden. In read mode both are left as they were.
                                if (!isReadViewMode()) {
                                    bottomToolbarContainer.setVisibility(View.GONE);
                                    optionView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDissmiss() {
                        // restore the sheet zoom saved before export
                        Object container = getActionValue(605);
                        if (container instanceof SheetView) {
                            SheetView sheetView = (SheetView) container;
                            // mRatio is a float, so this division keeps the fraction. A saved
                            // value of 125 restores a zoom of 1.25, not 1.
                            sheetView.setZoom(mRatio / 100);
                        }

                    }
                });
                exportSSpictureDialog.show(activity.getSupportFragmentManager(), "");

            }
        }.execute();

    }

    public void exportXspacePdf() {
        saveasNew(true);
    }

    /**
     * Requests not handled here fall through to the superclass. Action 640 needs optionView to be
     * set.
     */
    @Override
    final Object dispatchAppRequestValue(int actionId, Object... params) {
        Object result = null;
        switch (actionId) {
            case 864: {

                result = activity.getLostAllFocus();
                break;
            }
            case 414: {
                result = activity.isKeyboardVisible();
                break;
            }

            case 519:
                result = activity.isReadOnlyStartType();
                break;

            case 640: {
                result = optionView.getHeight();
                break;
            }

            default:
                result = super.dispatchAppRequestValue(actionId, params);
                break;
        }

        return result;
    }

    public void dispatchOnMultiWindowModeChanged(int mode, int left, int top, int right,
                                                 int bottom, int position) {

        if (bottomToolbar != null && titleToolbar != null) {
            boolean show = true;
            // The orientation lock and change items are enabled only in mode 0. Any other mode
            // disables them in both toolbars.
            if (mode == 0) {
                show = true;
            } else {
                show = false;
            }
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, show);
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, show);
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, show);
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, show);
            // When the activity was opened from a recycled intent, the sign item stays disabled
            // whatever the mode.
            if (VivoUtils.isRecycled(activity.getIntent()))
                bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_sign, false);


        }

        // The layout is redone only in mode 0 with a non-zero right edge.
        if (mode == 0 && right != 0 && activity != null) {
            postSetShowOrHideTitleAndStatusBar();
            changeUIParams(activity.getResources().getConfiguration().orientation);
            // The titleWrap tag must hold a Boolean. A null tag throws when it is unboxed.
            boolean showANown = (boolean) titleWrap.getTag();
            changeTitleAndOfficeLayoutParams(isReadViewMode(), showANown);
        }

    }

    /**
     * This restores the title and toolbars after the long-picture title. The option view is shown
     * only outside read mode.
     */
    public void exportLongPicTitleHide() {
        showToolbarItem(isReadViewMode());
        if (isReadViewMode()) {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, true);
        setTitleViewVisibility(true);
        optionView.setVisibility(isReadViewMode() ? View.GONE : View.VISIBLE);
        titleContainer.findViewById(R.id.yozo_export_long_picture_title).setVisibility(View.GONE);
    }

    /**
     * This clamps the container scroll so content does not travel past a title or bottom bar that
     * is only partly hidden. Example: with titleHeight 100, a title translation of -100 and
     * scrollY -30, the sum -130 is below -100, so scrollY becomes round(-100 + 100) = 0. Nothing
     * changes while the bars are shown.
     */
    protected void fixOfficeViewScrollY(boolean showANown) {
        float titleWrapTranslationY = titleWrap.getTranslationY();
        float bottomToolbarContainerTranslationY = bottomToolbarContainer.getTranslationY();
        if (!showANown) {
            int currentScrollY = officeViewContainer.getScrollY();
            if (currentScrollY < 0) {
                if (currentScrollY + titleWrapTranslationY < -titleHeight) {
                    officeViewContainerSetScrollY(Math.round(-titleHeight - titleWrapTranslationY), 12);
                }
            } else if (currentScrollY > 0) {
                if (currentScrollY + bottomToolbarContainerTranslationY > bottomToolbarHeight) {
                    officeViewContainerSetScrollY(Math.round(bottomToolbarHeight - bottomToolbarContainerTranslationY), 13);
                }
            }
        }
    }

    /**
     * This overload passes null as the second argument.
     */
    protected void forceStatusBarShowOrHide(final boolean show) {
        forceStatusBarShowOrHide(show, null);
    }

    /**
     * First resizes any showing dialog to a full-width, bottom-anchored window, then applies the
     * status bar state. In multi-window mode on N and above the status bar is left alone and the
     * callback runs at once. If the requested state already matches the forced state, nothing
     * changes and the callback is not run.
     */
    protected void forceStatusBarShowOrHide(boolean showStatusBar, Runnable statusBarChangedCallback) {
        // 调整正在显示的对话框的高度
        Dialog dg = ((AppFrameActivity) activity).dg;
        if (dg != null && dg.isShowing()) {
            Window window = dg.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                Configuration configuration = activity.getResources().getConfiguration();
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (showStatusBar) {
                            lp.height = AndroidScreenUtil.getBottomHight(activity);
                        } else {
                            lp.height = AndroidScreenUtil.getBottomHight(activity);
                        }
                        break;
                    default:
                        if (showStatusBar) {
                            // In landscape the dialog spans the first value of
                            // getScreenHeightWidth, less the status bar when it is shown. For
                            // example, 1080 - 72 = 1008 px with the bar, or 1080 px without it.
                            lp.height = AndroidScreenUtil.getScreenHeightWidth(activity)[0] - StatusBarUtil.getStatusBarHeight(activity);
                        } else {
                            lp.height = AndroidScreenUtil.getScreenHeightWidth(activity)[0];
                        }

                        break;
                }
                window.setAttributes(lp);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            if (statusBarChangedCallback != null) {
                statusBarChangedCallback.run();
            }
            return;
        }

        // 未强制或强制显示时视为状态栏显示
        boolean isStatusBarForceShowOrHide = true;
        // A null result means the bar is not forced. It counts as shown, the same as an explicit
        // true.
        Boolean forceShowOrHide = ActivityStatusBarUtil.isStatusBarForceShowOrHide(activity);
        if (forceShowOrHide != null && !forceShowOrHide) {
            isStatusBarForceShowOrHide = false;
        }
        if (isStatusBarForceShowOrHide != showStatusBar) {
            final boolean statusBarVisible = activity.isStatusBarVisible();
            if (statusBarVisible != showStatusBar) {
                // 状态栏变化后再执行回调
                this.statusBarChangedCallback = statusBarChangedCallback;
            }
            ActivityStatusBarUtil.setStatusBarShowOrHide(activity, showStatusBar);
            // Runs the callback right away when the bar already has the requested state after the
            // call, for example when no change was needed.
            if (activity.isStatusBarVisible() == showStatusBar && statusBarChangedCallback != null) {
                statusBarChangedCallback.run();
            }
        }
    }

    protected abstract int getThemeRes();

    protected abstract int getSignMainOptionId();

    @Override
    public AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public ConfigurableTextHolder getConfigurableTextHolder() {
        return ((AppFrameActivity) activity).configurableTextHolder;
    }

    String getFileName() {
        return activity.yozoApplication.getFileName();
    }

    public View[] getMatchDisplayCutoutModeViews() {
        if (DeviceInfo2.isFolded(activity)) {
            return new View[]{activity.findViewById(R.id.yozo_ui_app_frame_office_view_container), optionView,
                    activity.findViewById(R.id.yozo_ui_app_vivo_search_bottom)};
        }
        return new View[]{activity.findViewById(R.id.yozo_ui_app_frame_office_view_container), optionView,
                activity.findViewById(R.id.yozo_ui_app_vivo_search_bottom)};
    }

    public View getTitleContainer() {
        return titleContainer;
    }

    /**
     * 子类去处理底部面板条目的显示和隐藏逻辑
     *
     * @return 底部面板条目
     */
    protected int[] getBottomToolbarVisibleItem() {
        return new int[0];
    }

    /**
     * Quick options are created lazily and cached by id. A null instance is not cached, so
     * creation is tried again on the next call. Any exception is printed and yields null. Unlike
     * getOptionInterface, no id or controller is assigned here.
     */
    protected OptionView.QuickOptionInterface getSubQuickOptionImpl(int id) {
        try {
            QuickOptionAbstract optionInterface = quickOptionCache.get(id);
            if (optionInterface == null) {
                optionInterface = createQuickOptionInstance(id);
                if (optionInterface != null) {
                    quickOptionCache.put(id, optionInterface);
                }
            }
            if (optionInterface != null) {
                return optionInterface;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public OptionAbstract getOptionInterface(int id) {
        OptionAbstract optionInterface = optionCache.get(id);

        if (optionInterface == null) {
            optionInterface = createOptionInstance(id);
            if (optionInterface != null) {
                optionInterface.id = id;
                optionInterface.viewController = this;
                optionCache.put(id, optionInterface);
            }
        }

        return optionInterface;
    }

    /**
     * 计算键盘弹出时可用的高度
     *
     * @return 可用屏幕的高度
     */
    protected int getUsableHeight() {
        int keyboardHeight = activity.getUsableHeightWhenKeyboardOn();

        if (keyboardHeight == 0) {
            int containerHeight = activity.findViewById(android.R.id.content).getHeight();
            keyboardHeight = Math.round(activity.isPortrait() ? containerHeight / 2.f
                    : containerHeight * 0.6f);
        }

        return keyboardHeight - (optionView.titleHeight + getAppBottomOffset());
    }

    /**
     * 获取titleToolbar中所有需要显示的条目的id
     *
     * @param isViewMode 是否是查看模式
     * @return 可视的id
     */
    protected int[] getTitleToolbarVisibleItem(boolean isViewMode) {
        return isViewMode ?
                new int[]{
                        R.id.yozo_ui_toolbar_button_edit,
                        R.id.yozo_ui_toolbar_button_task,
                        R.id.yozo_ui_toolbar_button_more,
                } :
                new int[]{
                        R.id.yozo_ui_toolbar_button_task_edit,
                        R.id.yozo_ui_toolbar_button_undo,
                        R.id.yozo_ui_toolbar_button_redo,
                        R.id.yozo_ui_toolbar_button_save,
                };
    }

    /**
     * 底部工具栏的高度
     *
     * @return 可见高度(px)
     */
    protected int getBottomBarHeight() {
        // Read/view mode measures the bottom toolbar container, and every other mode measures the
        // option panel. Both read 0 before the first layout.
        if (isReadViewMode()) {
            return bottomToolbarContainer.getHeight();
        } else {
            return optionView.getHeight();
        }
    }

    /**
     * 获取应用底部的偏移量.
     *
     * @return 偏移量
     */
    protected int getAppBottomOffset() {
        return 0;
    }

    @Override
    public Object getYozoStateValue(int stateType, Object[] params) {
        return null;
    }

    /**
     * Every case here returns true. Unlisted message codes go to the superclass.
     */
    @Override
    public boolean handleMessage(Message m) {
        switch (m.what) {
            case 10001: {
                try {
                    Activity activity = this.activity;
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return true;
                    }
                    // The save button is disabled before the payload check, so this runs even when
                    // the message carries no payload.
                    boolean needAlertSave = this.activity.yozoApplication.needAlertSave();

                    if (!needAlertSave && !isNewFile() && !this.activity.isCreateFile) {
                        setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, false);
                    }
                    if (m.obj == null) {
                        return true;
                    }
                    // The payload must be an Object[] whose first two entries are the container
                    // type and control id as ints. A cast failure ends up in the catch below.
                    Object[] payload = (Object[]) m.obj;
                    int containerType = (int) payload[0];
                    int ctlId = (int) payload[1];
                    Integer fLyOut = (Integer) getActionValue(517);

                    if (fLyOut == null || fLyOut == 1) {
                        // The focus is captured before the selection refresh so it can be given
                        // back if the refresh moves it.
                        View currentFocus = activity.getCurrentFocus();
                        // 选择变化后刷新选项，并恢复原来的焦点
                        onAppSelectionChanged(containerType, ctlId);
                        optionView.refreshCurrentOption();
                        if (currentFocus != null && !currentFocus.isFocused()) {
                            currentFocus.requestFocus();
                        }
                        return true;
                    }

                    if (containerType == 6 && ctlId == 669) {
                        optionView.refreshCurrentOption();
                    } else if (fLyOut == 2) {
                        if (containerType == 3
                                || containerType == 4
                                || containerType == 1) {
                            onAppSelectionChanged(containerType, ctlId);
                        }
                    } else if (this.activity.getApplicationType() == 0 && containerType == 3 && ctlId == -1) {
                        optionView.refreshCurrentOption();
                        if (bottomToolbar != null) {
                            // A null value from action 494 throws on unboxing and is swallowed by
                            // the catch below.
                            boolean filterChecked = (Boolean) getActionValue(494);
                            bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter,
                                    filterChecked);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
            case 10008: {
                // The Runnable in obj is passed on as the callback to run once the title and
                // status bar have been updated.
                final Runnable callback = (Runnable) m.obj;
                try {
                    final boolean keyboardVisible = activity.isKeyboardVisible();
                    setShowOrHideTitleAndStatusBar(keyboardVisible, callback);
                } catch (Exception e) {
                }
            }
            return true;
            case 10007: {
                try {
                    setShowOrHideTitleAndStatusBar(activity.isKeyboardVisible());
                } catch (Exception e) {
                }
            }
            return true;
            case 20000: {
                if (activity != null) {
                    changeUIParams(activity.getResources().getConfiguration().orientation);
                }
                return true;
            }
            default:
                return super.handleMessage(m);
        }
    }

    public void hideComment() {

    }

    @Override
    public void hideSoftInput(Runnable runnable) {
        hideSoftInputThen(runnable, false);
    }

    @Override
    public void init() {
        super.init();
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        if (UiUtil.fillWindowInfo(activity, info)) {
            // Old and new window info are passed as the same values, so listeners start from the
            // current multi-window state.
            dispatchOnMultiWindowModeChanged(info.windowMode, info.position, info.orientation,
                    info.windowMode, info.position, info.orientation);
        }

        File file = MainApp.getInstance().getOpenFile();

        if (file != null) {
            // The open is recorded in the file SDK only for existing local files. A null file
            // model counts as local.
            if ((activity.getFileModel() == null)
                    || (activity.getFileModel() != null && !activity.getFileModel().isCloud())) {
                if (!isNewFile()) {
                    AidlFileSystem.execute(new AidlFileSystem.SdkFuture() {
                        @Override
                        public void onSdkReady(FileSdk sdk) {
                            sdk.recordFileOpen(file.getPath());
                        }
                    });
                }
            }
        }

        optionView.setCallback(this);
        optionView.setupMainOptionFragment();

        bottomToolbarContainer.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_bottom_toolbar_background_normal);

        titleToolbar.setData(R.array.yozo_ui_title_toolbar_items);

        boolean isEditMode = false;

        final boolean newFile = isNewFile();
        boolean isSearchReadOpen = activity.isReadOnlyStartType();
        showVerifyDialog = (Boolean) getActionValue(447);

        // A read-only start always hides the option panel, whatever the edit-mode conditions say.
        if (isSearchReadOpen) {
            optionView.setVisibility(View.GONE);
        } else {
            isEditMode = newFile || activity.isCreateFile() || hasAutoSavePath;
            optionView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            if (isEditMode) {
                titleToolbar.setVisibility(View.VISIBLE);
                closeButton.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);
                closeButton.setVisibility(View.VISIBLE);
            }
            showToolbarItem(!isEditMode);
            setUndoRedoEnabled(false, false);
            setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, isEditMode);
            if (isEditMode) {
                // The edit click is posted so it runs after init has finished setting up the
                // toolbars.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                    }
                });
            }
        }
        showEditPwHint();
        getCanDownLoadFonts();

        // The suffix is the text after the last dot. A name with no dot reports the whole name.
        String[] suffixs = getFileName().split("\\.");
        String suffix = suffixs[suffixs.length - 1];
        ReportHelper.reportFileSourceOpen(suffix, "1");
        titleToolbar.setCallback(titleToolbarCallback);
        bottomToolbar.setCallback(bottomToolbarCallback);
        searchBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass cancels the pending fix and reschedules it, so bursts of
                // layouts cause one run 100 ms after the last.
                handler.removeCallbacks(fixToastBottomMarginRunnable);
                handler.postDelayed(fixToastBottomMarginRunnable, 100);
            }
        });

        // Also scheduled once here, so the fix runs even if no further layout happens.
        handler.removeCallbacks(fixToastBottomMarginRunnable);
        handler.postDelayed(fixToastBottomMarginRunnable, 100);
        if (VivoUtils.isRecycled(activity.getIntent())) {
            // The tag carries the file status (2 recycled, 3 quarantined) for the edit button.
            // Only recycled files also disable the bottom sign item.
            titleToolbar.setTag(R.id.yozo_ui_toolbar_button_edit, FILE_IS_RECYCLED);
            titleToolbar.setItemAlpha(R.id.yozo_ui_toolbar_button_edit, true);
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_sign, false);
        } else if (VivoUtils.isQuarantineFile(activity.getIntent())) {
            titleToolbar.setItemAlpha(R.id.yozo_ui_toolbar_button_edit, true);
            titleToolbar.setTag(R.id.yozo_ui_toolbar_button_edit, FILE_IS_QUARANTINED);
        }

        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isXSpaceUpdateSupport = VivoUtils.isXSpaceUpdateSupport(activity);
        if (isXSpaceFile && !isXSpaceUpdateSupport) {
            setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_edit, false);
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(activity, activity.getResources().getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View view = activity.yozoApplication.getMainApp();
            final DisplayCutout originCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                // Snapshot of the safe insets (left, top, right, bottom) at setup. Absent cutouts
                // count as zeros.
                final int[] insets = new int[]{originCutout != null ? originCutout.getSafeInsetLeft() : 0,
                        originCutout != null ? originCutout.getSafeInsetTop() : 0,
                        originCutout != null ? originCutout.getSafeInsetRight() : 0,
                        originCutout != null ? originCutout.getSafeInsetBottom() : 0};

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    int[] currentInsets = new int[]{cutout != null ? cutout.getSafeInsetLeft() : 0,
                            cutout != null ? cutout.getSafeInsetTop() : 0,
                            cutout != null ? cutout.getSafeInsetRight() : 0,
                            cutout != null ? cutout.getSafeInsetBottom() : 0};
                    // The cutout mode is reapplied only when the safe insets actually change. The
                    // snapshot is updated in place so the next comparison uses the new values.
                    if (!Arrays.equals(this.insets, currentInsets)) {
                        System.arraycopy(currentInsets, 0, this.insets, 0, 4);
                        int mode = ActivityStatusBarUtil.setupDisplayCutoutMode(activity, activity.getResources().getConfiguration());
                        ((AppFrameActivity) activity).getMatchDisplayCutoutModeHelper().postMatch(mode);
                    }
                    // The insets always go on to the view's default handling, whether or not the
                    // mode was reapplied.
                    return v.onApplyWindowInsets(insets);
                }
            });

        }

        if (isSearchReadOpen) {
            setTitleToolbarItem();

        }
        if (activity != null) {
            changeUIParams(activity.getResources().getConfiguration().orientation);
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener((View v, WindowInsets insets) -> handleWindowInsets(v, insets));
        }

        if (activity != null) {
            // The monitor is rebuilt only when there is none or the window has changed, so a
            // repeated init does not stack monitors.
            if (mAnimationMonitorHelper == null || mAnimationMonitorHelper.getWindow() != activity.getWindow()) {
                mAnimationMonitorHelper = new WindowInsetsAnimationMonitorHelper(activity.getWindow(), new WindowInsetsAnimationMonitorHelper.SpecialInsetsEventListener() {
                    @Override
                    public void specialInsetsEvent(int statusBarOrKeyboardVisibleAnim) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                                statusBarOrKeyboardVisibleAnim == WindowInsets.Type.statusBars()) {
                            // Status bar inset animations on R and above are debounced. A window
                            // refresh runs 50 ms after the last one.
                            handler.removeCallbacks(forceRefreshWindowRunnable);
                            handler.postDelayed(forceRefreshWindowRunnable, 50);
                        }
                    }
                });
            }
        }
        if (activity != null) {
            // The favorite hint flag is read before the sliding toast. The toast shows only when
            // the file URI tag is non-empty.
            isFirstShowFavoriteToast = VivoUtils.readCommonFileSign(activity,
                    VivoUtils.SignDataType.TYPE_FAVORITE_HINT);
            String fileUriTag = ((AppFrameActivity) activity).getFileUriTag();
            if (fileUriTag != null && !fileUriTag.isEmpty()) {
                firstShowSlidingToast();
            }
        }
    }

    public String getWordText(long docHandle) {
        if (MainApp.getInstance() == null) {
            return null;
        }
        return MainApp.getInstance().getWPText(docHandle);
    }

    /**
     * 插入所选的图片
     *
     * @param uri 图片的uri
     */
    protected void insertPicture(Uri uri) {
        if (uri != null) {
            FileUtil.getFileFromUri(activity, uri, new FileUtil.GetFileCallback() {

                @Override
                public void onFailed(Object o) {
                }

                @Override
                public void onSucceed(String filename, String path) {
                    performAction(241, path);
                }
            });

        }
    }

    protected boolean isDefaultFile() {
        return isDefaultFile;
    }

    protected boolean isFullScreen() {
        return titleWrap.getVisibility() != View.VISIBLE;
    }

    /**
     * 根据文档格式判断是否是RTF或CSV格式
     *
     * @return 是否是RTF或CSV格式
     */
    public boolean isRTForCSV() {
        boolean isRtf = false;
        if (activity != null && activity.yozoApplication != null) {
            int realType = activity.yozoApplication.getRealMsFileType();
            if (realType == 12
                    || realType == 7) {
                isRtf = true;
            }
        }
        return isRtf;
    }

    /**
     * True only when all four arrow indices are equal and the colors agree. Colors are compared by
     * reference, so two distinct Color objects with equal values count as different.
     */
    protected boolean isSame(ArrowStyle arrowStyle) {
        int end = arrowStyle.getEndIndex();
        int start = arrowStyle.getStartIndex();
        int mid = arrowStyle.getMidIndex();
        int first = arrowStyle.getFirstIndex();

        boolean indexSame = end == start && start == mid && mid == first;

        boolean colorSame;

        com.android.java.awt.Color end_color = arrowStyle.getEndColor();
        com.android.java.awt.Color start_color = arrowStyle.getStartColor();
        com.android.java.awt.Color mid_color = arrowStyle.getMidColor();
        com.android.java.awt.Color first_color = arrowStyle.getFirstColor();

        // If any of the first four colors is set, all four must be the same object. If all four
        // are null, the second through fifth colors must also all be null.
        if (end_color != null || start_color != null || mid_color != null || first_color != null) {
            colorSame = (end_color == start_color) && (start_color == mid_color) && (mid_color == first_color);
        } else {
            com.android.java.awt.Color second_color = arrowStyle.getSecondColor();
            com.android.java.awt.Color third_color = arrowStyle.getThirdColor();
            com.android.java.awt.Color fourth_color = arrowStyle.getFourthColor();
            com.android.java.awt.Color fifth_color = arrowStyle.getFifthColor();
            colorSame = second_color == null && third_color == null && fourth_color == null && fifth_color == null;

        }
        Loger.i("updateCurrentColor == " + indexSame + "," + colorSame);
        return indexSame && colorSame;
    }

    @Override
    public boolean isSoftInputVisible() {
        return activity.isKeyboardVisible();
    }

    @Override
    protected Object[] isTitleViewVisible() {
        // Returns the title wrapper's tag and the title height truncated to int, for example 56.7f
        // becomes 56.
        return new Object[]{
                titleWrap.getTag(),
                (int) titleHeight
        };
    }

    protected void multiWindowStatusBarImmersion(boolean down) {
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        // Nothing happens when window info cannot be filled or the window mode is 7.
        if (UiUtil.fillWindowInfo(activity, info)) {
            if (info.windowMode != 7) {
                // Immersion applies only on an unfolded device at position 3 and when not moving
                // down. It switches to the split-mode status bar color, and otherwise the bar is
                // transparent.
                boolean isViewImmerseMode = !DeviceInfo2.isFolded(activity) &&
                        info.position == 3 &&
                        !down;
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // A light status bar is used in edit mode or immersion. Layout-fullscreen is
                // always kept.
                decorView.setSystemUiVisibility(isEditViewMode() || isViewImmerseMode
                        ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(isViewImmerseMode ? activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_split_mode_status_bat_color) : Color.TRANSPARENT);
            }
        }
    }

    @Override
    public boolean needAlertSave() {
        // 是否是私有空间的文件
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean canSaveToXSpace = false;
        if (isXSpaceFile) {
            // For a private-space file, an enabled save button alone is enough to ask about
            // saving.
            canSaveToXSpace = titleToolbar.isItemEnabled(R.id.yozo_ui_toolbar_button_save);
        }
        if (activity != null && activity.yozoApplication != null) {
            String filePath = activity.yozoApplication.getFilePath();
            // Files under the manuscript path always ask about saving, whatever the application
            // reports.
            return activity.yozoApplication.needAlertSave() ||
                    (filePath != null && filePath.contains(StoragePaths.relativeManuscriptPath)) ||
                    canSaveToXSpace;
        }
        return false;
    }

    public boolean needSave() {
        return mNeedSave;
    }


    protected boolean needStartTitleScrollAnimation(final float velocityY) {
        if (velocityY == 0) {
            return false;
        }

        // Zero velocity never starts an animation. Otherwise it starts when none is running, or
        // when the new velocity points the other way from the running one. Running at +5 with new
        // +3 gives false; new -3 gives true.
        return !titleScrollAnimationIsRunning() ||
                !(velocityY > 0 && titleScrollAnimatorVelocityY > 0
                        || velocityY < 0 && titleScrollAnimatorVelocityY < 0);
    }


    /**
     * 设置officeViewContainer的滚动位置
     *
     * @param position y位置
     */
    protected void officeViewContainerSetScrollY(final int position, int... anim) {
        officeViewContainer.setScrollY(position);
    }


    @Override
    protected void onAppActionPerformed(int actionId, Object param) {
        switch (actionId) {
            case 728:

                performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                break;

            case 444:
                optionView.setExpanded(false, true);
                break;
            case 717:
                //滚动officeViewContainer到当前位置
                officeViewContainerSetScrollY(Math.round(Math.max((Integer) param, -titleHeight)),
                        15);
                // titleWrap's tag must already hold a Boolean; a null tag fails on unboxing here
                // and in the other places it is read.
                if (!(boolean) titleWrap.getTag() && !titleScrollAnimationIsRunning()) {
                    animationScrollTitle(1);
                }
                break;
            case 638:
                processFixEditingBounds();
                postFixEditingBounds((Runnable) param);
                break;
            case 727:
                if (isInSelectRange) {
                    break;
                }
                showVerifyDialog(new Runnable() {
                    @Override
                    public void run() {
                        ((AppFrameActivity) activity).hideFindLayout(false);
                        performToolbarEditItemClickedAnim((Runnable) param);
                    }
                }, null);

                break;
            case 729:
                if (isInSelectRange) {
                    break;
                }
                showVerifyDialog(new Runnable() {
                    @Override
                    public void run() {
                        ((AppFrameActivity) activity).hideFindLayout(false);
                        performToolbarEditItemClickedAnim((Runnable) param);
                    }
                }, null);
                break;
            case 740:
                showWriteModeOutAnim(new Runnable() {
                    @Override
                    public void run() {
                        switchReadMode();
                        showReadModeInAnim(null);
                    }
                });
                // 继续执行下一个分支，重置查找计数
            case 742:
                ((AppFrameActivity) activity).setVivoFindCounts(0, 0);
                break;
            case 716:
                // A null velocity counts as 0. needStartTitleScrollAnimation then returns false,
                // so no animation starts.
                Float yV = (Float) param;
                if (yV == null) {
                    yV = 0F;
                }
                if (!isReadViewMode()) {
                    break;
                }
                if (AnimationUtil.shouldUseAnimByVelocity(yV)
                        && needStartTitleScrollAnimation(yV)) {
                    animationScrollTitle(yV);
                }
                break;
            case 672:
                Object[] newParams = (Object[]) param;
                // param holds [readMode, visible]. A null readMode falls back to the current mode;
                // visible is passed on as given.
                final Boolean readMode = (Boolean) newParams[0];
                Boolean visible = (Boolean) newParams[1];
                changeTitleStyle(readMode != null ? readMode : isReadViewMode(), visible);
                break;
            case 671: {
                Dialog dialog = (Dialog) param;
                ((AppFrameActivity) activity).changeDialogStyleByOrientation(dialog);
            }
            break;
            case 670:
                Object[] resetDialogParam = (Object[]) param;
                ((AppFrameActivity) activity).setupDialog(resetDialogParam);
                break;
            case 751:
                if (optionView.isExpanded()) {
                    optionView.setExpanded(false);
                }
                break;
            case 766:
                ((AppFrameActivity) activity).hideFindLayout();
                break;

            case 860:
                ((AppFrameActivity) activity).setFindCountZero();
                break;
            case 746:
                showToastMessage((String) param);
                break;
            case 747:
                String message = (String) param;
                // The toast is shown 100 ms later through the handler, not in this call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastMessage(message);
                    }
                }, 100);
                break;
            case 748: {
                // arr[0] is the message and arr[1] any Number, narrowed to a long duration.
                Object[] arr = (Object[]) param;
                showToastMessage((String) arr[0], ((Number) arr[1]).longValue(), false, -1.0f);
            }
            break;

            case 749:

                activity.onAppActionPerformed(749, param);
                break;
            case 832:
                if (downloadFontSuccessful) {
                    showDownloadSuccessfulDialog();
                }
                break;

            case 863:
                break;
            case 870:
                VivoUtils.clearXSpaceSign(activity.getIntent());
                break;
            case 892:
                isReadViewMode();
                break;
            case 480:
                showToastMessage(activity.getString(R.string.yozo_ui_file_export_pdf_success));
                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                performAction(636, Boolean.FALSE);
                break;
            case 479:
                showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_save_sucess));
                String fileName = getFileName();
                // The last dot-separated part is reported as the suffix, so "a.b.docx" gives
                // "docx". A name without a dot reports the whole name. Trailing empty parts are
                // dropped by split, so "name." gives "name".
                String[] split = fileName.split("\\.");
                String suffix = split[split.length - 1];
                ReportHelper.fileSuffixEvent(suffix);
                break;
            case 878:
                if (param instanceof Dialog) {
                    ActivityStatusBarUtil.setupDisplayCutoutMode((Dialog) param, activity.getResources().getConfiguration());
                }
                break;
            case 889: {
                Object[] argv = (Object[]) param;
                ConfigurableTextHolder holder = (ConfigurableTextHolder) argv[0];
                holder.addView((View) argv[1], (AttributeSet) argv[2]);
            }
            break;
            case 891: {
                Object[] argv = (Object[]) param;
                ConfigurableTextHolder holder = (ConfigurableTextHolder) argv[0];
                holder.applyNewConfiguration((Configuration) argv[1]);
            }
            break;
            case 659:
                try {
                    isExportSingleImg = false;
                    ImageLoader.getInstance().clearCache();
                    MainApp.getInstance().removeLongPictureView();
                    ((AppFrameActivity) activity).setLongPictureViewShow(false);
                    MainApp.getInstance().setLongPicViewShow(false);
                    exportLongPicTitleHide();
                } catch (Exception e) {
                    // 忽略
                }

                break;
            case 658: {
                ArrayList<String> listImagePath = new ArrayList<>();
                listImagePath.add(MainApp.getInstance().getLongPicFilePath());
                // XSpace and safe-box files need a non-cancelable confirmation first. Sharing
                // happens only on the positive button; any other file is shared at once.
                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    VigourDialogBuilder viDeleteAlertBuilder = new VigourDialogBuilder(activity,
                            -1);
                    viDeleteAlertBuilder
                            .setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_print_remind)
                            .setMessage(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_share_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_share_to_safe_remind_content)
                            .setPositiveButton(com.syrotro.appres.R.string.yozo_ui_str_sure, (dialog, which) -> FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg ? exportLongPictureView.getSingleImgPathList() : listImagePath, activity))
                            .setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, (dialog, which) -> dialog.dismiss());

                    Dialog viDeleteAlertDialog = viDeleteAlertBuilder.create();
                    viDeleteAlertDialog.setCancelable(false);
                    viDeleteAlertDialog.setCanceledOnTouchOutside(false);
                    viDeleteAlertDialog.show();
                } else
                    FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg? exportLongPictureView.getSingleImgPathList(): listImagePath, activity);
            }
            break;
            case 871:
                activity.setCacheFile(false);
                break;

            case 875:
                ((AppFrameActivity) activity).showToastMessage((String) param);
                break;

            case 874:
                try {
                    String currentFilePath = activity.yozoApplication.getFilePath();
                    boolean createEnable = true;
                    //临时目录下的文件不创建缩略图
                    if (currentFilePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                        createEnable = false;
                    }
                    if(currentFilePath.contains(FileUtil.APP_TEMP_FILES_PATH)) {
                        createEnable = false;
                    }
                    if (createEnable) {
                        String md5 = FileUtil.getFileSignatureCode(currentFilePath);
                        //防止重复创建
                        String cachePath = BaseFileConfig.getThumbnailCachePath();
                        String path = cachePath + File.separator + md5;
                        File imgFile = new File(path);
                        if (!(imgFile.exists() && imgFile.canRead())) {
                            //docx、pptx、xlsx文件先尝试从压缩包中取缩略图，只按文件后缀判断
                            boolean needCreateSpecial = false;
                            String systemName = new File(currentFilePath).getName().toLowerCase();
                            if(systemName.endsWith(".docx") || systemName.endsWith(".pptx") || systemName.endsWith(".xlsx")) {
                                needCreateSpecial = true;
                            }
                            boolean specialCreated = false;
                            // Office Open XML names, matched by lowercase suffix only, first try
                            // the thumbnail stored in the archive. The current document is
                            // rendered only when that fails or the suffix does not match.
                            if(needCreateSpecial) {
                                boolean res = FileUtil.getThumbnailFromRar(currentFilePath,
                                        path);
                                if(res) {
                                    specialCreated = true;
                                }
                            }
                            if(!specialCreated) {
                                //从当前文档生成缩略图
                                Bitmap bitmap = MainApp.getInstance().getBrowserKit().getThumbnail(true);
                                if (bitmap != null) {
                                    com.syrotro.thumbnail_service.OfficeThumbnailService.saveBitmap(bitmap, path);
                                    // The bitmap is recycled right after saving and must not be
                                    // used past this point.
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 902:
                if(param instanceof String){
                    View fitScreenRl = officeViewContainer.findViewById(R.id.a0000_fit_screen_ll);
                    // The overlay is inflated and faded in over 200 ms only the first time. Later
                    // calls just update the text and margin.
                    if (fitScreenRl == null) {
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.a0000_fit_screen_scale_value, officeViewContainer, true);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillAfter(true);
                        officeViewContainer.findViewById(R.id.a0000_fit_screen_ll).setAnimation(alphaAnimation);
                    }
                    TextView scale = officeViewContainer.findViewById(R.id.fit_screen_text);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scale.getLayoutParams();
                    // The negative scroll offset becomes the margin, cancelling the container's
                    // scroll. A scrollY of -120 gives a bottom margin of 120.
                    layoutParams.bottomMargin = -officeViewContainer.getScrollY();
                    scale.setLayoutParams(layoutParams);
                    scale.setText((String) param);
                }

                break;
            case 903:

                // The overlay is removed only if present, but param is forwarded to 901 either
                // way.
                if (officeViewContainer.findViewById(R.id.a0000_fit_screen_ll) != null) {
                    View viewById = officeViewContainer.findViewById(R.id.a0000_fit_screen_ll);
                    officeViewContainer.removeView(viewById);
                }
                performAction(901, param);
                break;
            default:
                super.onAppActionPerformed(actionId, param);
                break;
        }
    }

    @Override
    protected Object onAppRequestValue(int valueId, Object... params) {
        switch (valueId) {
            case 641:
                // A caller-supplied Rect is filled and returned; otherwise a new one is created.
                Rect rect = (params != null && params.length > 0) ? (Rect) params[0] : null;
                if (rect == null) {
                    rect = new Rect();
                }
                this.activity.findViewById(android.R.id.content)
                        .getGlobalVisibleRect(rect);
                return rect;
            case 715:
                // params must hold a Float followed by three Integers.
                return scrollToShowOrHideTitle((Float) params[0], (Integer) params[1], (Integer) params[2],
                        (Integer) params[3]);
            case 721:
                return AnimationUtil.shouldUseAnimByVelocity((Float) params[0]);
            case 888:
                AppCompatActivity holderActivity = (AppCompatActivity) params[0];
                return new ConfigurableTextHolder(holderActivity);
            case 890:
                return AppFrameViewFactory.createView(
                        (View) params[0],
                        (String) params[1],
                        (Context) params[2],
                        (AttributeSet) params[3]);
            case 723:
                final int scrollY = officeViewContainer.getScrollY();
                return (float) (scrollY * 1.0);
            case 724:
                // Nonzero only in read mode. With titleHeight 120 and translation -40, a false tag
                // gives 40 and a true tag gives -80.
                float titleScroll = 0;
                boolean flag = (boolean) titleWrap.getTag();
                float offset = titleWrap.getTranslationY();
                if (isReadViewMode()) {
                    if (!flag) {
                        //隐藏
                        titleScroll = -offset;
                    } else {
                        //出现
                        titleScroll = -(titleHeight + offset);
                    }
                }
                return titleScroll;
            case 756:
                // Both title queries tolerate a missing titleWrap, returning 0 and false.
                return titleWrap != null ? titleHeight : 0;
            case 755:
                return titleWrap != null && titleWrap.getVisibility() == View.VISIBLE;
            case 872:
                return FileUtil.createOrRenameFile(new File((String) params[0]));
            case 738:
                return FileUtil.getFileUri((Context) params[0], new File((String) params[1]));
            case 757:
                return getBottomBarHeight();
            case 873:
                return FileUtil.createOrRenameFile(new File((String) params[0]));
            case 739:
                return this.activity.isShowFindLayout();
            case 865:
                return this.activity.isCacheFile();
            case 866:
                return VivoUtils.isXSpaceFile(this.activity.getIntent());
            case 867:
                // A missing "file_id" extra passes -1 on. Both cases always return true.
                int xSpaceSwitchFileId = this.activity.getIntent().getIntExtra("file_id", -1);
                notifyXSpaceFile(xSpaceSwitchFileId, true);
                return true;
            case 868:
                int xSpacefileId = this.activity.getIntent().getIntExtra("file_id", -1);
                notifyXSpaceFile(xSpacefileId, false);
                return true;
            case 869:
                return getVivoSaveFilePath((String) params[0], (String) params[1]);
            default:
                return super.onAppRequestValue(valueId, params);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        performToolbarItemClicked(viewId);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarScreenOrientation(true);

        // Open dialogs are dismissed on every configuration change, not only on rotation.
        if (mMoreDlg != null && mMoreDlg.isVisible()) {
            mMoreDlg.dismiss();
        }
        if (oTherDlgFragment != null && oTherDlgFragment.isVisible()) {
            oTherDlgFragment.dismiss();
        }
        if (oTherDlg != null && oTherDlg.isShowing()) {
            oTherDlg.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the option view is hidden only while the keyboard shows on a device
            // that is not folded. Otherwise its visibility is left as it was.
            if (activity.isKeyboardVisible()) {
                if (!DeviceInfo2.isFolded(activity)) {
                    if (optionView != null)
                        optionView.setVisibility(View.GONE);

                }
            }
        } else {
            if (!isInSelectRange) {
                setTitleViewVisibility(true);
            }
            if (optionView != null) {
                // This branch also hides the title, overriding the setTitleViewVisibility(true)
                // just above, so the two steps must stay in this order.
                if (isExportSingleImg || ((AppFrameActivity) activity).isLongPictureViewShow() || ((AppFrameActivity) activity).isShowSearchResult()) {
                    optionView.setVisibility(View.GONE);
                    setTitleViewVisibility(false);
                } else if (!isReadViewMode()) {
                    // A null status view counts as not visible.
                    if (chartTitleWrapStatus == null || chartTitleWrapStatus.getVisibility() != View.VISIBLE) {
                        optionView.setVisibility(View.VISIBLE);
                    } else {
                        optionView.setVisibility(View.GONE);
                    }
                } else {
                    optionView.setVisibility(View.GONE);
                }
            }
        }
        if (activity != null) {
            postSetShowOrHideTitleAndStatusBar();
            changeUIParams(newConfig.orientation);
            resetDialogPosition(newConfig.orientation);
            // 按当前标题栏的显示状态重设布局
            boolean titleVisible = (boolean) titleWrap.getTag();
            changeTitleAndOfficeLayoutParams(isReadViewMode(), titleVisible);

            //联动设置沉浸式
            handler.post(() -> {
                setReadModeStatusBarImmersion(titleVisible);
            });
        }
        //关闭收藏引导toast
        if (activity != null && favoriteGuideToast != null && favoriteGuideToast.isShowing()) {
            favoriteGuideToast.dismiss();
            // Cleared after dismissing so later checks skip the old toast.
            favoriteGuideToast = null;
        }
        closeMultiTaskToast();
        //竖转横、横转竖关闭toast
        if (contentFileSaveSettingToast != null && contentFileSaveSettingToast.isShowing()) {
            contentFileSaveSettingToast.dismiss();
            contentFileSaveSettingToast = null;
        }
    }

    @Override
    public void onCancelClicked() {
        // Cancelling a save drops every registered save listener, not just one.
        activity.yozoApplication.removeAllSaveLister();
    }


    protected void onAppSelectionChanged(int start, int end) {

    }

    protected void onBottomToolbarItemClicked(AbstractToolbar bottomBarRoot,
                                              int itemId) {
        // Type 0 reports as SS and 2 as PG; every other value reports as WP.
        int applicationType = activity.getApplicationType();
        ReportHelper.DocType docType;
        if (applicationType == 0) {
            docType = ReportHelper.DocType.SS;
        } else if (applicationType == 2) {
            docType = ReportHelper.DocType.PG;
        } else {
            docType = ReportHelper.DocType.WP;
        }
        String docTypeName = docType.getType();
        if (itemId == R.id.yozo_ui_bottom_toolbar_share) {
            //文件共享
            ReportHelper.reportDocFunctionThree(docTypeName, OS3_1Parameter.BottomFunction.SHARE.getName());
            String moreP6 = ReportHelper.BtnName.SHARE.getName();
            rpBtnPreview(moreP6, null);
            showMoreShareDialog();
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_search) {
            //查找
            ReportHelper.reportDocFunctionThree(docTypeName, OS3_1Parameter.BottomFunction.SEARCH.getName());
            String horiLv = ReportHelper.BtnName.SEARCH.getName();
            rpBtnPreview(horiLv, null);
            ((AppFrameActivity) activity).showFindLayoutAnimator(3);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_sign) {
            // The steps are chained: read-mode exit animation, then the edit toolbar click, then
            // the write-mode entry animation. The sign option is posted so it runs after the
            // current message finishes.
            showReadModeOutAnim(new Runnable() {
                @Override
                public void run() {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                    showWriteModeInAnim(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(() -> showSignMainOption());
                        }
                    });
                }
            });
        }

    }


    protected void onBottomToolbarItemCheckedChanged(AbstractToolbar bottomBarRoot, int itemId, boolean isChecked) {
        if (itemId == R.id.yozo_ui_bottom_toolbar_screen_change_orientation) {
            setScreenOrientation(isChecked ? 0 : 1);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_screen_lock_orientation) {
            // Locking orientation sends two reports, a jump event and a bottom-function event,
            // before the orientation is set.
            ReportHelper.reportDocJump(ReportHelper.BtnName.CLOSECONFIGURATIONCHANGED.getName(),
                    ReportHelper.currentDocType(),
                    null,
                    null,
                    null);
            int applicationType = activity.getApplicationType();
            ReportHelper.DocType docType;
            if (applicationType == 0) {
                docType = ReportHelper.DocType.SS;
            } else if (applicationType == 2) {
                docType = ReportHelper.DocType.PG;
            } else {
                docType = ReportHelper.DocType.WP;
            }
            ReportHelper.reportDocFunctionThree(docType.getType(), OS3_1Parameter.BottomFunction.CHANGE_CONFIG.getName());
            setScreenOrientation(isChecked ? 12 : 2);
        } else if (itemId == R.id.yozo_ui_bottom_toolbar_favorite) {
            // A checked state maps to 1 and an unchecked state to 2.
            processFavorite(isChecked ? 1 : 2);
        }
    }

    @Override
    public void onExpandAnimator(boolean expanded, boolean animate, OptionView.AnimatorValueHolder holder) {}

    @Override
    public void onExpandAnimatorUpdated(OptionView.AnimatorValueHolder holder) {}

    @Override
    public void onExpandChanged(boolean expanded) {
        // This runs on every expand change, collapsing as well as expanding, before the keyboard
        // is hidden.
        performAction(321, null);
        if (expanded && activity.isKeyboardVisible()) {
            activity.hideSoftInput();
        }

        if (expanded) {
            adjustLocationOnOptionExpanded();
        }

        //如果是语音输入模式，则需要将模式还原
        if (optionView.getTag() != null &&
                (int) optionView.getTag() == R.id.yozo_ui_main_option_id_sound_input &&
                !expanded) {
            // Type 0 returns to the ss edit option, 1 to wp and 2 to pg. Any other type leaves the
            // current option shown.
            int applicationType = activity.getApplicationType();
            //刷新为主菜单，需要判断当前类型
            switch (applicationType) {
                case 0:
                    showOption(R.id.yozo_ui_main_option_id_ss_edit);
                    break;
                case 1:
                    showOption(R.id.yozo_ui_main_option_id_wp_edit);
                    break;
                case 2:
                    showOption(R.id.yozo_ui_main_option_id_pg_edit);
                    break;
                default:
                    break;
            }
            if (isDefaultFile()) {
                WriteActionLog.onEvent(activity, "HOME_EDIT_DEFAULTFILE");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens until the adapter is set. selectLongPicList must be non-null whenever
        // myAdapter is.
        if (myAdapter != null) {
            // toggle the clicked page in the long picture selection
            if (selectLongPicList.contains(position)) {
                for (int index = 0; index < selectLongPicList.size(); index++) {
                    if (selectLongPicList.get(index) == position) {
                        selectLongPicList.remove(index);
                    }
                }
            } else {
                selectLongPicList.add(position);
            }
            isChangeLongPicItem = true;
            // The list stays ascending after each toggle, so MainApp always gets a sorted copy.
            // For example, clicking 3 then 0 gives [0, 3].
            Collections.sort(selectLongPicList);
            MainApp.getInstance().setChangeLongPicItem(isChangeLongPicItem);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
            myAdapter.notifyDataSetChanged();
            // The confirm state is refreshed only on transitions. Leaving the empty state turns
            // isSelectNotAll off here, and emptying the list turns it back on below.
            if (isSelectNotAll) {
                isSelectNotAll = false;
                setSelectPicConfirmState();
            }
            // Type 2 compares against the slide count and type 1 against the page count. Any other
            // type leaves the select/unselect-all buttons as they were.
            if (MainApp.getInstance().getAppType() == 2) {
                // When every page is selected, "unselect all" replaces "select all". For example,
                // 5 of 5 slides shows unselect all, and 4 of 5 shows select all.
                if (selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                    longPicUnSelectAll.setVisibility(View.VISIBLE);
                    longPicSelectAll.setVisibility(View.GONE);
                } else {
                    longPicUnSelectAll.setVisibility(View.GONE);
                    longPicSelectAll.setVisibility(View.VISIBLE);
                }
            }
            if (MainApp.getInstance().getAppType() == 1) {
                if (selectLongPicList.size() == MainApp.getInstance().getPageCount()) {
                    longPicUnSelectAll.setVisibility(View.VISIBLE);
                    longPicSelectAll.setVisibility(View.GONE);
                } else {
                    longPicUnSelectAll.setVisibility(View.GONE);
                    longPicSelectAll.setVisibility(View.VISIBLE);
                }
            }
            if (selectLongPicList.size() == 0) {
                isSelectNotAll = true;
                setSelectPicConfirmState();
            }
            setSelectLongPicCount();
        }
    }

    @Override
    public void onOptionBack(OptionView.OptionInterface optionInterface) {
        OptionAbstract optionAbstract = (OptionAbstract) optionInterface;
        // With no recorded main option this yields -1. The lookup below then finds nothing (unless
        // something is cached under -1), so no result is delivered.
        int mainId = optionResult.get(optionAbstract.id, -1);

        OptionAbstract main = optionCache.get(mainId);
        if (main != null) {
            main.onResult(optionAbstract.id, optionAbstract.result);
        }
        // The result is cleared and the route removed, so a later back from the same sub-option
        // cannot deliver this result a second time.
        optionAbstract.result = null;
        optionResult.delete(optionAbstract.id);
    }

    @Override
    public void onMainOptionSelected(int sameId, String type) {
        // Selecting any main option drops every pending sub-option result route.
        optionResult.clear();
    }

    @Override
    public void onMoreDialogCall(int id, Object content) {
        if (id == 26) {
            rpBtnPreview(ReportHelper.BtnName.EXPORT_PDF.getName(), null);
            // For xSpace or safe-box files a reminder dialog is shown first, and the export runs
            // only when the user confirms it. The message text depends on whether the file is an
            // xSpace file.
            if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                //xSpace、保险箱点击导出pdf文件，先弹一个提示框
                PrintRemindPhoneVDialog printRemindVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        exportXspacePdf();
                    }
                });
                printRemindVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_from_more_dialog_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_from_phone_more_dialog_remind_content);
                printRemindVDialog.setTitleId(com.syrotro.vivo.pdf.R.string.yozopdf_more_dialog_print_pdf);
                printRemindVDialog.showPrintRemindVDialog();
            } else if (VivoUtils.isSafeBox(activity.getIntent())) {
                exportXspacePdf();
            } else {
                try {
                    exportPdf(MainApp.getInstance().getFilePath(), MainApp.getInstance().getAppType());
                } catch (Exception e) {
                }
            }

        } else if (id == 5) {
            rpBtnPreview(ReportHelper.BtnName.SEARCH.getName(), null);
            ((AppFrameActivity) activity).showFindLayout(3);

        } else if (id == 18) {
            rpBtnPreview(ReportHelper.BtnName.THUMBNAIL.getName(), null);
            // The thumbnail dialog starts at the current slide. Picking a page sends it back
            // through action 710.
            int currentSlideIndex = (int) activity.getActionValue(709);

            YozoPgThumbDialog yozoPgThumbDialog = new YozoPgThumbDialog(activity, currentSlideIndex, new YozoPgThumbDialog.Callback() {
                @Override
                public void onItemClicked(int selectPageNum) {
                    activity.performAction(710, selectPageNum);
                }
            });
            yozoPgThumbDialog.show(activity.getSupportFragmentManager(), "");

        } else if (id == 30) {
            if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        // For id 30, content must be non-null and its text must parse as an int,
                        // otherwise parseInt throws.
                        pdfPrintVivo(Integer.parseInt(content.toString()));
                    }
                }).showPrintRemindVDialog();
            } else {
                pdfPrintVivo(Integer.parseInt(content.toString()));
            }
            rpBtnPreview(ReportHelper.BtnName.PRINT.getName(), null);
        } else if (id == 3) {
            rpBtnPreview(ReportHelper.BtnName.PUSH.getName(), null);
        } else if (id == 4) {
            rpBtnPreview(ReportHelper.BtnName.SHARE.getName(), null);
            showMoreShareDialog();
        } else if (id == 27) {
            rpBtnPreview(ReportHelper.BtnName.OPEN_OTHER.getName(), null);
            String mimeType;
            // Type 0 maps to Excel and type 2 to PowerPoint. Every other type, including 1, is
            // sent as Word.
            switch (MainApp.getInstance().getAppType()) {
                case 0:
                    mimeType = "application/vnd.ms-excel";
                    break;
                case 2:
                    mimeType = "application/vnd.ms-powerpoint";
                    break;
                default:
                    mimeType = "application/msword";
                    break;
            }
            // A file counts as new unless it was opened by a note call that is not a new-note file
            // creation.
            boolean newFile = isNewFile() && (!VivoUtils.isVivoNoteCall(activity.getIntent()) ||
                    VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent()));
            // Without yozoApplication there is no prompt, and the file is handed straight to the
            // other app.
            boolean needAlertSave = activity.yozoApplication != null &&
                    (newFile || activity.yozoApplication.needAlertSave());
            if (needAlertSave) {
                String finalMimeType = mimeType;
                fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void save() {
                        // The listener is registered before any save starts, so the completion
                        // cannot be missed. The file is opened in the other app only after the
                        // save finishes.
                        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                            @Override
                            public void saveCompleted(String path) {
                                // Removing itself on the first completion keeps later saves from
                                // reopening the file in another app.
                                activity.yozoApplication.removeSaveListener(this);

                                if (newFile) {
                                    isSavedNewFile = true;
                                }

                                if (activity.isCacheFile()) {
                                    activity.setCacheFile(false);
                                }

                                refreshAfterSave(path, null);
                                MDFileFragment.otherAppOpen(activity, finalMimeType, MainApp.getInstance().getFilePath());
                            }
                        });

                        performAction(430, null);

                        boolean xSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());

                        // Cache files that are not xSpace files save through 158. New files first
                        // ask for a name and then save through 160 with {false, name}. Other files
                        // use 159 or 157.
                        if (activity.isCacheFile() && !xSpaceFile) {
                            performAction(158, false);
                        } else if (newFile) {
                            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                                @Override
                                public void renamed(String name) {
                                    Object[] args = {false, name};
                                    performAction(160, args);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        } else if (isNewFile()) {
                            boolean saveDirReady = true;
                            String saveCache;

                            saveCache = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());

                            if (saveCache != null && saveCache.length() > 0) {
                                File saveCacheDir = new File(saveCache);
                                if (saveCacheDir.exists()) {
                                    saveDirReady = saveCacheDir.canWrite();
                                } else {
                                    saveDirReady = saveCacheDir.mkdirs();
                                }
                            }

                            if (saveDirReady) {
                                performAction(159, false);
                            }
                        } else {
                            performAction(157, false);
                        }

                    }

                    @Override
                    public void notSave() {
                        // Declining the save opens the file at its current path in the other app.
                        MDFileFragment.otherAppOpen(activity, finalMimeType, MainApp.getInstance().getFilePath());
                    }
                });

                fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);

                // New files use the second variant of the save hint dialog.
                if (newFile) {
                    fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
                } else {
                    fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
                }
            } else {
                MDFileFragment.otherAppOpen(activity, mimeType, MainApp.getInstance().getFilePath());
            }
        } else if (id == 7) {
            rpBtnPreview(ReportHelper.BtnName.SETTING.getName(), null);
        } else if (id == 31) {
            try {
                pushDocument();
            } catch (Exception e) {
                ErrorLogger.writeException(e);
            }
        } else if (id == 32) {


            // 2 is Configuration.ORIENTATION_LANDSCAPE, and it selects the landscape bottom dialog
            // style.
            mIsLandscape = activity.getResources().getConfiguration().orientation == 2;
            FIleInfoBottomDialog fIleInfoBottomDialog = new FIleInfoBottomDialog(((AppFrameActivity) activity).getFileModel(), MainApp.getInstance().getOpenFile(),activity,mIsLandscape? R.style.yozo_ui_BottomDialog_New_landscape: R.style.yozo_ui_BottomDialog_New);
            fIleInfoBottomDialog.setCanceledOnTouchOutside(true);
            fIleInfoBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            fIleInfoBottomDialog.show();
            // The shown dialog is kept in oTherDlg. Id 34 lets a caller supply its own dialog in
            // the same way.
            oTherDlg = fIleInfoBottomDialog;
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.FILE_INFO.getName());
        } else if (id == 13) {
            showToastMessage(content.toString());
        } else if (id == 34) {
            oTherDlg = (Dialog) content;
        }
    }

    @Override
    protected void onPickedImage(Uri uri) {
        super.onPickedImage(uri);
    }

    @Override
    public void onSaveClicked(String s, String filename, boolean isWPPdf) {
        WriteActionLog.onEvent(activity, "SAVE_AS");
        // The report type is the text after the last dot. For example, "a.b.docx" gives "docx",
        // and a name with no dot is used whole.
        String[] temp = filename.split("\\.");
        String filetype = temp[temp.length - 1];
        ReportHelper.reportPresentStart(filetype);
        if (isWPPdf) {
            performAction(636, true);
        }

        // The listener is registered before actions 430 and 161 start the save, so the completion
        // is caught.
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {


            @Override
            public void saveCompleted(String path) {
                if (activity.yozoApplication != null) {
                    activity.yozoApplication.removeSaveListener(this);
                }



                if (isDefaultFile()) {
                    WriteActionLog.onEvent(activity, "HOME_SAVE_DEFAULTFILE");
                }
                if (activity != null) {
                    activity.setCreateFile(false);
                }
                // s is the path chosen for the save. The file model and the title change only for
                // non-PDF output, so a PDF export keeps the open document's identity.
                activity.setOpenFileOriginPath(s);
                FileModel fileModel = FileModel.from(new File(s));
                if (!isWPPdf) {
                    ((AppFrameActivity) activity).upDatemFileModel(fileModel);
                }
                AidlFileSystem.execute(fileSystem -> fileSystem.recordFileOpen(s));
                if (!filename.endsWith(".pdf")) {
                    setTitleFileName(filename);
                    ((AppFrameActivity) activity).fileNameChanged(path);
                }
                MainApp.getInstance().setReadonly(false);
                FileDataSourceImpl.getInstance().refreshMediaStoreScanner(activity, path);

            }
        });


        performAction(430, null);

        // Starts the save to s. The completion listener above must already be in place.
        performAction(161, s);

        if (s != null) {
            // Logging is based on the target path's extension. When the target is not an office
            // file and isWPPdf is set, the export is logged by the open file's extension instead.
            if (s.endsWith("doc") || s.endsWith("docx")) {
                WriteActionLog.onEvent(activity, "OFFICE_WP_SAVE_AS_LOCAL");
            }else if (s.endsWith("xls") || s.endsWith("xlsx")) {
                WriteActionLog.onEvent(activity, "OFFICE_SS_SAVE_AS_LOCAL");
            }else if (s.endsWith("ppt") || s.endsWith("pptx")) {
                WriteActionLog.onEvent(activity, "OFFICE_PG_SAVE_AS_CLOUD");
            } else if (null != activity.getOpenFilePath() && isWPPdf) {
                /**导出pdf文件*/
                if (activity.getOpenFilePath().endsWith("doc") || activity.getOpenFilePath().endsWith("docx")) {
                    WriteActionLog.onEvent(activity, "OFFICE_WP_EXPORT_PDF");
                } else if (activity.getOpenFilePath().endsWith("ppt") || activity.getOpenFilePath().endsWith("pptx")) {
                    WriteActionLog.onEvent(activity, "OFFICE_PG_EXPORT_PDF");
                }
            }
            // Runs only when a target path was given.
            performAction(876, false);
        }
    }

    protected void onSignModeChanged(boolean isSignMode) {
        // While in sign mode the soft input toggle is hidden.
        optionView.setSoftInputVisible(!isSignMode);
    }


    /***
     * 横竖屏切换时调用
     *
     */
    protected void onSwitchMode(boolean horizontal) {
        Resources resources = activity.getResources();

        changeTitleStyle(horizontal, true);
        changeTitleAndOfficeLayoutParams(horizontal, true);

        // On unfolded devices portrait hides the bottom toolbar after 200 ms and landscape shows
        // it at once. Folded devices do the reverse: portrait hides it at once and landscape shows
        // it after 200 ms.
        if (!DeviceInfo2.isFolded(activity)) {
            if (!horizontal) {
                handler.postDelayed(() -> hideBottomToolbar(), 200);

            } else {
                bottomToolbarContainer.setVisibility(View.VISIBLE);
                changeBottomToolbarStyle();
            }
        } else {
            if (!horizontal) {
                bottomToolbarContainer.setVisibility(View.GONE);
                changeBottomToolbarStyle();
            } else {
                handler.postDelayed(() -> showBottomToolbar(), 200);

            }
        }

        ActivityStatusBarUtil.setupDisplayCutoutMode(activity, resources.getConfiguration());

        fixToastBottomMargin();

        setTitleTextVisible(horizontal, ((AppFrameActivity) activity).getMultiWindowMode());
    }

    @Override
    protected void onKeyboardChanged(boolean visible, int height) {
        super.onKeyboardChanged(visible, height);
        // While the activity's dg dialog is showing, only the base handling runs. The one-shot
        // keyboard callback stays pending until a later change.
        if (((AppFrameActivity) activity).dg != null && ((AppFrameActivity) activity).dg
                .isShowing()) {
            return;
        }

        final int orientation = activity.getResources().getConfiguration().orientation;

        if (visible) {
            if (optionView != null && optionView.isExpanded()) {
                optionView.setExpanded(false, false);
            }

            if (optionView != null) {
                optionView.setSoftInputChecked(true);
            }
            // In landscape on unfolded devices the option view is hidden while the keyboard is up.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceInfo2.isFolded(activity)) {
                if (optionView != null) {
                    optionView.setVisibility(View.GONE);
                }
            }

        } else {
            if (optionView != null) {
                optionView.setSoftInputChecked(false);
            }
            // When the keyboard closes in landscape, the option view comes back only if no
            // single-image export, long picture, search or search result is showing and the view
            // is not in read mode.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean longPictureViewShow = ((AppFrameActivity) activity).isLongPictureViewShow();
                if (!longPictureViewShow) {
                    setTitleViewVisibility(true);
                }
                if (optionView != null) {
                    int visibility = View.GONE;
                    if (isExportSingleImg || longPictureViewShow || ((AppFrameActivity) activity).isSearching() || ((AppFrameActivity) activity).isShowSearchResult()) {
                        optionView.setVisibility(visibility);
                    } else {
                        visibility = isReadViewMode() ? View.GONE : View.VISIBLE;
                        optionView.setVisibility(visibility);
                    }
                }
            }
        }

        /*
         * 流程：点击选项卡-》打开键盘-》选项卡获得焦点，展开子菜单-》阻止展开子菜单，点击键盘外空白-》选项卡失焦，键盘收起-》
         * 选项卡重置子菜单位置。
         * */
        if (optionView != null && !optionView.isExpanded()) {
            // Posted so the reset runs after the pending layout pass.
            optionView.post(new Runnable() {
                @Override
                public void run() {
                    optionView.resetSubQuickOptionLocation();
                }
            });
        }

        // The callback runs on the first keyboard change of either direction and is then cleared.
        if (onKeyboardVisibleCallback != null) {
            onKeyboardVisibleCallback.run();
            onKeyboardVisibleCallback = null;
        }
        postSetShowOrHideTitleAndStatusBar();
    }

    /**
     * only one time, run on the next onKeyboardChanged
     */
    public void onKeyboardVisibleCallbackOnce(Runnable onKeyboardVisibleCallback) {
        // Replaces any callback still pending, so only the latest one runs.
        this.onKeyboardVisibleCallback = onKeyboardVisibleCallback;
    }

    @Override
    protected void onStatusBarChanged(boolean isVisible) {
        super.onStatusBarChanged(isVisible);
        // One-shot: the callback is cleared after its first run.
        if (statusBarChangedCallback != null) {
            statusBarChangedCallback.run();
            statusBarChangedCallback = null;
        }
    }

    @Override
    protected void onSystemSettingChanged(Uri uri) {
        // Only a change to the rotation lock setting refreshes the toolbar orientation. Other
        // setting changes are ignored.
        if (Settings.System.getUriFor("accelerometer_rotation").equals(uri)) {
            //方向旋转锁定设置变化  refresh底栏旋转回调
            updateToolbarScreenOrientation(false);
        }
    }

    protected void onTitleToolbarItemCheckedChanged(AbstractToolbar toolbar, int id,
                                                    boolean checked) {
        // Items also present in the bottom toolbar are forwarded there with a null toolbar.
        boolean contains = bottomToolbar.containsItem(id);
        if (contains) {
            onBottomToolbarItemCheckedChanged(null, id, checked);
        }
    }

    protected void onTitleToolbarItemClicked(AbstractToolbar toolbar, int id) {
        // 序号,切换到底部工具栏的，需要转发
        boolean contains = bottomToolbar.containsItem(id);
        if (contains) {
            onBottomToolbarItemClicked(null, id);
        } else if (id == R.id.yozo_ui_toolbar_button_edit) {
            // A recycled document is refused before the verify dialog can appear.
            if (VivoUtils.isRecycled(activity.getIntent())) {
                ToastUtil.showToastCenter(activity.getResources().getString(R.string.yozo_ui_phone_file_recycled_message));
                return;
            }
            showVerifyDialog(new Runnable() {
                @Override
                public void run() {
                    performToolbarEditItemClickedAnim();
                }
            }, null);
        } else {
            performToolbarItemClicked(id);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null) {
            // A touch above the top of the share buttons dismisses the export view and is
            // consumed. Touches on or below the buttons return false and pass through. The
            // long-picture view must already be inflated.
            if (event.getY() < longPictureView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_export_longpic_share_buttons).getTop()) {
                // While a single-image share is starting, outside touches are swallowed so the
                // view is not torn down mid-share.
                if (isExportSingleImgSharing) {
                    return true;
                } else {
                    removeLongPicShareView();
                    // Clears the single-image paths so a later share does not resend stale files.
                    if (isExportSingleImg && exportLongPictureView.getSingleImgPathList().size() != 0) {
                        exportLongPictureView.getSingleImgPathList().clear();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void onViewMatchDisplayCutoutMode(int mode, int[] paddings) {
    }

    protected void pdfPrintVivo(int type) {
        if (loadingDialog == null) {
            loadingDialog = new PrintLoadingDialog(activity);
        }
        // Cancelling stops the task and removes the cached PDF built from the document path in the
        // share cache directory.
        PrintTask prnTask = new PrintTask(loadingDialog, type);
        prnTask.execute();
        loadingDialog.setCancelClickedListener(() -> {
            prnTask.cancel(true);
            //删除pdf缓存路径
            String pdfFilePath = FileHelper.changeFileNameToPDF(MainApp.getInstance().getFilePath(), FileSystemShare.fileShareCachePath);
            if (pdfFilePath != null) {
                File file = new File(pdfFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    protected void performToolbarEditItemClickedAnim() {
        performToolbarEditItemClickedAnim(null);
    }

    protected void performToolbarEditItemClickedAnim(Runnable editModeCallback) {
        if (isReadViewMode()) {
            // The tag must already hold a Boolean, because unboxing a null tag throws.
            if (((Boolean) titleWrap.getTag())) {
                // When the verify-dialog flag is set, the mode switch happens without animation.
                if (showVerifyDialog) {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                } else {
                    // The edit click only runs after the read-mode out-animation ends. The
                    // write-mode in-animation then follows and carries the callback.
                    showReadModeOutAnim(new Runnable() {
                        @Override
                        public void run() {
                            performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                            showWriteModeInAnim(editModeCallback);
                        }
                    });
                }
            } else {
                // This path forces the title fully in place and marks it shown before entering
                // write mode, so the tag stays in step with the translation.
                titleWrap.setTranslationY(0);
                titleWrap.setTag(Boolean.TRUE);
                changeBottomToolbarScrollParam();
                performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                showWriteModeInAnim(editModeCallback);
            }
        } else {
            showWriteModeOutAnim(new Runnable() {
                @Override
                public void run() {
                    performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
                    showReadModeInAnim(null);
                }
            });
        }
    }

    /**
     * Action 321 runs for every id before the id is dispatched.
     */
    protected void performToolbarItemClicked(int id) {
        performAction(321, null);
        if (id == R.id.yozo_ui_toolbar_button_edit) {
            Integer tag = (Integer) titleToolbar.getTag(R.id.yozo_ui_toolbar_button_edit);
            // A recycled file shows a centred toast and a quarantined file is silently ignored.
            // Neither enters write mode.
            boolean isRecycleFile = FILE_IS_RECYCLED.equals(tag);
            boolean isQuarantineFile = FILE_IS_QUARANTINED.equals(tag);
            if (isRecycleFile) {
                Toast toast = Toast.makeText(activity, R.string.yozo_ui_phone_file_recycled_message, Toast.LENGTH_LONG);
                // 设置toast显示的位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (isQuarantineFile) {
                return;
            }
            rpBtnPreview(ReportHelper.BtnName.EDIT.getName(),null);
            performAction(752, null);


            YozoApplication.getInstance().performActionEvent(442, null);


            // For application type 0, a missing sheet view aborts the switch. A protected active
            // sheet is handed to dealProtectSheet instead of opening write mode.
            if (activity.getApplicationType() == 0) {
                Object result = getActionValue(605);
                if (result == null) {
                    return;
                }
                SheetView view = (SheetView) result;
                Worksheet workSheet = view.getActiveSheet();
                if (workSheet != null && workSheet.isProtected()) {
                    dealProtectSheet(null);
                    return;
                }
            }
            switchWriteMode();

        } else if (id == R.id.yozo_ui_toolbar_button_save) {


            // The save only proceeds when BlockUtil does not block it, which drops repeated save
            // clicks.
            if (BlockUtil.isBlockedSecond(this, 1)) {

                return;
            }
            save(false);// 不需要再重新命名保存
            WriteActionLog.onEvent(activity, "SAVE");
            WriteActionLog.onEvent(activity, "OFFICE_FILE_SAVE_DIRECT");
        } else if (id == R.id.yozo_ui_toolbar_button_undo) {
            // Undo and redo share the same 430 / 442 wrapper; only the middle action differs.
            performAction(430, null);
            performAction(37, null);
            performAction(442, null);
        } else if (id == R.id.yozo_ui_toolbar_button_redo) {
            performAction(430, null);
            performAction(38, null);
            performAction(442, null);
        } else if (id == R.id.yozo_ui_toolbar_button_close) {
            // In write mode, close returns to read mode. Only in read mode does it set closeFlag
            // and close the document.
            if (!isReadViewMode()) {
                switchReadModeAnim();
            } else {
                AppFrameActivityAbstract.closeFlag = true;
                performAction(430, null);
                close(true);
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_qq) {
            if (isExportSingleImg) {
                // Blocks dismissal by outside touch for 1500 ms after a single-image share starts.
                // The delayed runnable clears the flag.
                isExportSingleImgSharing = true;
                shareSinglePictures("com.tencent.mobileqq", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.tencent.mobileqq", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_wechat) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.tencent.mm", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.tencent.mm", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_dingding) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.alibaba.android.rimet", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.alibaba.android.rimet", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_email) {
            if (isExportSingleImg) {
                isExportSingleImgSharing = true;
                shareSinglePictures("com.android.email", exportLongPictureView.getSingleImgPathList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExportSingleImgSharing = false;
                    }
                }, 1500);
            } else {
                shareLongPicture("com.android.email", MainApp.getInstance().getLongPicFilePath());
            }
        } else if (id == com.syrotro.upgrade.R.id.rl_longPic_share_more) {
            ArrayList<String> shareList = new ArrayList<>();
            shareList.add(MainApp.getInstance().getLongPicFilePath());
            // In single-image mode the chooser gets every single-image path. Otherwise it gets a
            // one-element list holding the long picture path.
            FileSystemShare.shareChooseSystemImageFiles("", isExportSingleImg ? exportLongPictureView.getSingleImgPathList() : shareList, activity);
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_sure_layout) {
            selectPictureConfirm();
            // An unsaved long picture file is deleted before its path is reset to null. Share and
            // save are re-enabled here after being disabled when selection opened.
            if (!exportLongPictureView.isLongPicIsSave()) {
                MainApp.getInstance().deleteUnSaveLongPicture(MainApp.getInstance().getLongPicFilePath());
            }
            MainApp.getInstance().setLongPicFilePath(null);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(true);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(true);
        } else if (id == R.id.yozo_ui_export_long_picture_select) {
            // The value must be a Boolean; when it is true, selection mode is not entered.
            if ((Boolean) getActionValue(660)) {
                return;
            }
            // Share and save stay unclickable while pictures are being selected.
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(false);
            longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(false);
            setLongPicSelectAreaView();
            setThumbnailVisibleOrNot();
            longPicPreview.setText(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_text_return));
            longPicSelect.setVisibility(View.GONE);
            // For type 2, unselect-all is offered only when every slide is already selected.
            if (MainApp.getInstance().getAppType() == 2 && selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
                setSelectLongPicCount();
            } else {
                longPicUnSelectAll.setVisibility(View.GONE);
                longPicSelectAll.setVisibility(View.VISIBLE);
            }
            myAdapter.notifyDataSetChanged();
        } else if (id == R.id.yozo_ui_export_long_picture_select_all) {
            if (isSelectNotAll) {
                isSelectNotAll = false;
                setSelectPicConfirmState();
            }
            MainApp.getInstance().selectAllLongPic();
            if (MainApp.getInstance().getAppType() == 2 && selectLongPicList.size() == MainApp.getInstance().getSlideCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
            }
            // Type 1 makes the same check against the page count instead of the slide count.
            if (MainApp.getInstance().getAppType() == 1 && selectLongPicList.size() == MainApp.getInstance().getPageCount()) {
                longPicUnSelectAll.setVisibility(View.VISIBLE);
                longPicSelectAll.setVisibility(View.GONE);
            }
            myAdapter.notifyDataSetChanged();
            setSelectLongPicCount();
        } else if (id == R.id.yozo_ui_export_long_picture_unselect_all) {
            // Marks that the user cleared the selection, so a later select-all or return restores
            // the confirm state. The empty list is also pushed to MainApp.
            isSelectNotAll = true;
            setSelectPicConfirmState();
            selectLongPicList.clear();
            setSelectLongPicCount();
            myAdapter.notifyDataSetChanged();
            longPicUnSelectAll.setVisibility(View.GONE);
            longPicSelectAll.setVisibility(View.VISIBLE);
            MainApp.getInstance().setSelectLongPicList(selectLongPicList);
        } else if (id == com.syrotro.upgrade.R.id.dialog_title_cancel) {
            if (((AppFrameActivity) activity).isShowFindLayout()) {
                ((AppFrameActivity) activity).showFindLayout(0);
            }
            performAction(685, null);
            // The preview button's current text serves as the export state here. The preview or
            // single-picture return text leaves the export view entirely. The long-picture return
            // text only steps back from selection. Changing those strings changes which branch
            // runs.
            if (longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_preview)) || longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_single_pictures_text_return))) {
                isExportSingleImg = false;
                ImageLoader.getInstance().clearCache();
                MainApp.getInstance().removeLongPictureView();
                if (isReadViewMode()) {
                    bottomExportLayout.setVisibility(View.GONE);
                }
                ((AppFrameActivity) activity).setLongPictureViewShow(false);
                MainApp.getInstance().setLongPicViewShow(false);
                exportLongPicTitleHide();
            } else if (longPicPreview.getText().equals(MainApp.getResourceString(R.string.yozo_ui_export_long_picture_text_return))) {
                if (isExportSingleImg) {
                    isExportSingleImg = false;
                    MainApp.getInstance().removeLongPictureView();
                    exportLongPicTitleHide();
                } else {
                    // An empty backup keeps the current selection. Otherwise the selection is
                    // restored from the backup, and the preview data is refreshed only when the
                    // user had cleared everything.
                    if (selectLongPicListTmp.size() != 0) {
                        selectLongPicList.clear();
                        selectLongPicList.addAll(selectLongPicListTmp);
                        if (isSelectNotAll) {
                            setPreViewAdapterData(selectLongPicList);
                            isSelectNotAll = false;
                            setSelectPicConfirmState();
                        }
                    }
                    exportLongPicTitleShow();
                }
                longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout).setClickable(true);
                longPictureView.findViewById(com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout).setClickable(true);
            }
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_save_layout || id == R.id.export_picture_save_layout) {
            savePicture();
        } else if (id == com.syrotro.upgrade.R.id.rll_export_long_picture_share_layout || id == R.id.export_picture_share_layout) {
            sharePicture();
        } else if (id == R.id.yozo_ui_ss_select_range_title_lay_back) {
            hideSelectRangeView();
        } else if (id == R.id.yozo_ui_toolbar_button_more) {
            YozoApplication.getInstance().performActionEvent(442, null);
            rpBtnPreview(ReportHelper.BtnName.MORE.getName(),null);
            ReportHelper.reportDocTwo();
            Rect viewPostion = new Rect();
            View moreItem = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_more);
            if (moreItem != null) {
                moreItem.getGlobalVisibleRect(viewPostion);
            }
            showMoreDialog(0);
        } else if (id == R.id.yozo_ui_toolbar_button_task || id == R.id.yozo_ui_toolbar_button_task_edit) {
            // Rapid repeated taps are ignored.
            if (!Utils.isFastClick()) {
                activity.taskItemClicked();
            }
        }
    }

    protected void postFixEditingBounds(Runnable showSoftInputRunnable) {
        // In landscape on an unfolded device with the status bar showing, the status bar is hidden
        // first. The soft input is shown only after that completes.
        if (!DeviceInfo2.isFolded(activity) && !UiUtil.isPortraitOrientation(activity) && activity.isStatusBarVisible()) {
            forceStatusBarShowOrHide(false, new Runnable() {
                @Override
                public void run() {
                    postShowSoftInput(showSoftInputRunnable);
                }
            });
        } else {
            postShowSoftInput(showSoftInputRunnable);
        }
    }

    protected void postSetShowOrHideTitleAndStatusBar(Runnable r, Integer hide) {
        // Only the latest pending 10008 message survives. A null delay sends at once. Otherwise
        // the value is the delay in ms; for example 300 runs r 300 ms later and drops any earlier
        // pending request.
        handler.removeMessages(10008);
        Message msg = handler.obtainMessage(10008, r);
        if (hide == null) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, hide);
        }
    }

    @Override
    public void preInit() {
        super.preInit();
        // 埋点统计
        if (this.activity.getApplicationType() == 2) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_PG");
        } else if (this.activity.getApplicationType() == 0) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_SS");
        } else if (this.activity.getApplicationType() == 1) {
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_WP");
        }

        // The default-file state must be computed before isDefaultFile() is read.
        judgeDefaultFile();
        if (isDefaultFile()){
            WriteActionLog.onEvent(this.activity, "HOME_OPEN_DEFAULTFILE");
        }

        // The theme is set before the title and toolbars are set up.
        this.activity.setTheme(getThemeRes());
        if (titleWrap != null) {
            titleWrap.setVisibility(View.VISIBLE);
        }
        setTitleFileName(getFileName());
        setupTitleToolbarTemp();
        showToolbarItem(!isNewFile());
        closeButton.setOnClickListener(this);
        optionView.setGroupTabLayout();
        optionView.setVisibility(View.GONE);
        changeTitleAndOfficeLayoutParams(true, true);
        // Scrolls the container up by the rounded title height; for example, 56.4 px gives -56.
        officeViewContainerSetScrollY(Math.round(-titleHeight), 2);
        setupBottomToolbarTemp();
        processFavorite(0);
    }

    @Override
    public void preInitView() {
        super.preInitView();
        this.activity.setTheme(getThemeRes());
        if (titleWrap != null) {
            titleWrap.setVisibility(View.VISIBLE);
        }
        optionView.setVisibility(View.GONE);
        setMenuBarColor();
        changeTitleAndOfficeLayoutParams(true, true);
    }

    protected void processFixEditingBounds() {
        int height = getUsableHeight();
        performAction(618, height);
    }

    @Override
    public void pushDocument() {
        Log.d("ViewControllerBase", "点击投屏按钮：pushDocument()");
        // There are three states. After a successful cast, the device is changed. When not bound,
        // the callback is registered and binding starts. When bound, the current file is pushed,
        // and nothing happens for a null or empty path.
        if(mIsCastSuccess) {
            Log.d("ViewControllerBase", "适配点3, case 1");
            PushSdkHelper.getInstance().changeDevice();
            Log.d("ViewControllerBase", "changeDevice, ok");
        } else if(!mIsBindSuccess) {
            Log.d("ViewControllerBase", "适配点3, mIsBindSuccess:" + mIsBindSuccess);
            Log.d("ViewControllerBase", "适配点3, case 2");
            PushSdkHelper.getInstance().setConnectCallback(mBindCallback);
            Log.d("ViewControllerBase", "setBindCallback, ok");
            PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3,3);
            Log.d("ViewControllerBase", "bindSdk, ok");
        } else {
            Log.d("ViewControllerBase", "适配点3, mIsBindSuccess:" + mIsBindSuccess);
            Log.d("ViewControllerBase", "适配点3, case 3");
            String filePath = MainApp.getInstance().getFilePath();
            Log.d("ViewControllerBase", "适配点3, filePath:" + filePath);
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                return;
            }
            PushSdkHelper.getInstance().pushDocument(filePath);
            Log.d("ViewControllerBase", "pushDocument, ok");
        }
    }

    protected void refreshAfterSave(String filePath, MediaScannerConnection.OnScanCompletedListener listener) {
        if (activity == null) {
            return;
        }
        activity.setCreateFile(false);
        MainApp.getInstance().setReadonly(false);
        // filePath must be non-null. A PDF export keeps the current title, while the rename notice
        // and media scan run for every path.
        if (!filePath.endsWith(".pdf")) {
            setTitleFileName(new File(filePath).getName());
        }
        ((AppFrameActivity) this.activity).fileNameChanged(filePath);
        FileDataSourceImpl.getInstance().refreshMediaStoreScanner(this.activity, filePath, listener);
    }



    @Override
    protected void refreshViewOption() {
        int mainOption = optionView.currentMainOption();
        // Only the three view-mode options are refreshed; other main options are left as they are.
        if (mainOption == R.id.yozo_ui_main_option_id_wp_view
                || mainOption == R.id.yozo_ui_main_option_id_wp_view_read_mode
                || mainOption == R.id.yozo_ui_main_option_id_ss_view) {
            //刷新view模式选项
            optionView.refreshCurrentOption();
        }
    }

    protected void resetNoTitleViewContainerScrollY() {
        // The scroll reset is skipped until the container exists.
        if (officeViewContainer != null) {
            officeViewContainerSetScrollY(0, 14);
        }
    }

    protected void resetUIStyleAfterCancelPortraitMultiScreen() {
        changeUIParams(activity.getResources().getConfiguration().orientation);
        // Status bar and layout params are restored only when the titleWrap tag is false; it must
        // hold a Boolean.
        if (!(boolean) titleWrap.getTag()) {
            ActivityStatusBarUtil.putStatusBarState(activity, true);
            changeTitleAndOfficeLayoutParams(isReadViewMode(), false);
        }
    }

    /**
     * 界面恢复时还原暂停前保存的方向
     */
    public void restoreScreenOrientationWhenResume() {
        // Nothing is restored when isPortraitBefore is null, which happens if the last pause came
        // while the activity was finishing or there was never a pause. Otherwise the orientation
        // saved at pause is requested again.
        if (isPortraitBefore != null) {
            // With auto-rotate off, the saved orientation is locked directly, because no sensor
            // will rotate the screen back on its own.
            if (UiUtil.isAutoRotateOff(activity)) {
                activity.setRequestedOrientation(isPortraitBefore ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                if (checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)) {
                    // The value is copied into a final local because the Runnable may run after
                    // isPortraitBefore has been reassigned by a later pause.
                    final boolean isPortrait = isPortraitBefore;
                    activity.setRequestedOrientation(isPortrait
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    //等界面方向和应用方向都与isPortraitBefore一致后再恢复方向设定
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This repeats every 50 ms, with no limit, until both the activity and
                            // the application report the saved orientation. Only then is
                            // USER_PORTRAIT handed back, so the rotation sensor cannot flip the
                            // screen while it is still being restored.
                            if ((isPortrait == activity.isActivityPortrait()) &&
                                    (isPortrait == activity.isApplicationPortrait())) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                            } else {
                                handler.postDelayed(this, 50);
                            }
                        }
                    });
                } else {
                    // currentScreenOrientation starts at -1, which is
                    // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so if it was never set the
                    // system chooses the orientation.
                    activity.setRequestedOrientation(currentScreenOrientation);
                }
            }
        }
    }

    /**
     * The SD-card confirmation must come before performAction(430), so nothing further runs until
     * the user confirms.
     */
    @Override
    public void save(final boolean closeAfterSave) {
        //隐藏键盘
        activity.hideSoftInput();

        //如果是sd卡文件 弹出确认框
        if (isFromSdCard()) {
            showConfiemSDcardDilaog(false);
            return;
        }
        performAction(430, null);
        String filePath = activity != null && activity.yozoApplication != null
                ? activity.yozoApplication.getFilePath() : null;

        //如果是新建文件 需要输入文件名
        if (isNewFile()) {
            boolean save = true;
            String customSavePath = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
            // A custom save directory from the intent must be writable if it exists, or be created
            // if it does not. If either fails, the save stops silently. A null or empty path skips
            // this check.
            if (customSavePath != null && customSavePath.length() > 0) {
                File file = new File(customSavePath);
                if (file.exists()) {
                    save = file.canWrite();
                } else {
                    save = file.mkdirs();
                }
            }
            if (!save) {
                return;
            }
            // A note-app call that is not creating a new note saves without the rename dialog.
            if (VivoUtils.isVivoNoteCall(activity.getIntent()) && !VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent())) {
                activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                    @Override
                    public void saveCompleted(String filePath) {
                        setWriteActionLog(filePath, true);
                        if (activity != null) {
                            if (activity.yozoApplication != null) {
                                /*
                                 * delete the listener to avoid multiple save is
                                 * performed once
                                 */
                                activity.yozoApplication.removeSaveListener(this);
                                refreshAfterSave(filePath, null);
                            }
                            if (closeAfterSave) {
                                performAction(292, null);
                                activity.disposeFile();
                                activity.finishAndRemoveTask();
                            }
                        }
                    }
                });
                performAction(159, false);
                return;
            }
            // The renamed file goes to the folder the rename dialog checks names in.
            final String saveFolder = customSavePath != null && customSavePath.length() > 0
                    ? customSavePath : VivoUtils.getVivoDocumentsDirectory(activity);
            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                @Override
                public void cancel() {
                    if (closeAfterSave) {
                        activity.disposeFile();
                        activity.finishAndRemoveTask();
                    }
                }

                @Override
                public void renamed(String fileName) {
                    String path = saveFolder;
                    if (activity.yozoApplication != null) {
                        // The full target path joins the folder and the name with "/". For
                        // example, "/sdcard/Docs" and "a.docx" give "/sdcard/Docs/a.docx".
                        activity.yozoApplication.setSaveSuccessPath(path + "/" + fileName);
                    }
                    activity.yozoApplication.setFileName(fileName);
                    activity.yozoApplication.setNeedCopyFile(false);
                    if (closeAfterSave) {
                        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                            @Override
                            public void saveCompleted(String filePath) {
                                setWriteActionLog(filePath, true);
                                if (activity != null && activity.yozoApplication != null) {
                                    /*
                                     * delete the listener to avoid multiple save is
                                     * performed once
                                     */
                                    activity.yozoApplication.removeSaveListener(this);
                                }
                                if (closeAfterSave) {
                                    performAction(292, null);
                                    activity.disposeFile();
                                    activity.finishAndRemoveTask();
                                }
                            }
                        });
                    }
                    performAction(158, false);
                }
            });
            fileSaveRenameVDialog.showFileSaveRenameVDialog();
            return;
        } else {
            // A file under the user temp content path is saved in place, and the user is then told
            // where it went through the completion dialog. The cache flag is cleared after that
            // dialog is built.
            if (filePath != null && filePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                    @Override
                    public void saveCompleted(final String filePath) {
                        setWriteActionLog(filePath, true);
                        if (activity != null && activity.yozoApplication != null) {
                            /*
                             * delete the listener to avoid multiple save is
                             * performed once
                             */
                            activity.yozoApplication.removeSaveListener(this);
                            //缓存文件需要弹出对话框
                            new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {
                                @Override
                                public void sure() {
                                    if (closeAfterSave) {
                                        performAction(292, null);
                                        activity.disposeFile();
                                        activity.finishAndRemoveTask();
                                    }
                                }

                                @Override
                                public void checkNow() {
                                    if (closeAfterSave) {
                                        activity.disposeFile();
                                        activity.finishAndRemoveTask();
                                    }
                                    VivoUtils.skipVivoFileManager(activity, filePath, true);
                                }
                            }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                            activity.setCacheFile(false);
                            refreshAfterSave(filePath, null);
                        }
                    }
                });
                performAction(158, false);
                return;
            }
            //只读、新建、临时文件以及csv、rtf文件需要另存为
            boolean needSaveAs = isNewFile() || isReadOnlyFile() || activity.isCreateFile() || filePath == null;
            if (!needSaveAs) {
                needSaveAs = filePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)
                        || filePath.contains(StoragePaths.relativeManuscriptPath)
                        || filePath.toLowerCase().endsWith(".csv")
                        || filePath.toLowerCase().endsWith(".rtf");
            }
            if (needSaveAs) {
                saveasNew(false);
                // The close listener is registered after the save-as dialog opens; it fires when
                // that save completes.
                if (closeAfterSave) {
                    setCloseAfterSave();
                }
            } else {
                if (closeAfterSave) {
                    setCloseAfterSave();
                } else {
                    // The recent time is updated only when the editor stays open after saving.
                    if (activity.getFileModel() != null) {
                        //可以在此保存文件时间
                        activity.getFileModel().setRecentTime(System.currentTimeMillis());
                    }
                    setNotCloseAfterSave();
                }
                performAction(157, closeAfterSave);
            }
        }
        // Reached only by the in-place save and save-as paths. Every earlier branch returns before
        // the media scan.
        FileDataLoadTask.refreshMediaScanner(activity, FileManagerUtility.getDefaultPath(activity));
    }

    /**
     * 保存当前界面的方向 用于界面返回resume旧界面时的方向
     */
    public void saveScreenOrientationWhenPause() {
        // The orientation is stored as null while finishing, so a later resume does not restore
        // the orientation of a screen that is going away.
        isPortraitBefore = activity.isFinishing() ? null : activity.isPortrait();
    }

    protected void saveasNew(boolean closeAfterSave) {
        saveasNew(closeAfterSave, true);
    }

    /**
     * This does nothing unless the activity is an AppFrameActivity. New, created, temp and
     * manuscript files start in the default folder. Ordinary files start at their own path.
     * SD-card files either ask for confirmation first or, when needDialog is false, start in the
     * default folder.
     */
    protected void saveasNew(boolean closeAfterSave, boolean needDialog) {
        if (activity instanceof com.syrotro.AppFrameActivity) {
            String openPath = activity.getOpenFilePath();

            DialogFragment dialog;
            if (isNewFile() || activity.isCreateFile() ||
                    (openPath != null && (openPath.contains(FileUtil.USER_TEMP_CONTENT_PATH) || openPath.contains(StoragePaths.relativeManuscriptPath)))) {
                //新建文件或者临时文件 弹出默认路径的保存对话框
                dialog = new SaveToLoalDialog(activity, new File(FileManagerUtility.getDefaultPath(activity)), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });
            } else if (!isFromSdCard()) {
                String path = activity.yozoApplication.getFilePath();

                //只读文件另存为副本名
                if (isReadOnlyFile()) {
                    // A read-only file is offered a copy name so the original is not overwritten.
                    path = getCopyOfFileName(path);
                }
                DialogFragment copyDialog = new SaveToLoalDialog(activity, new File(path), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });

                dialog = copyDialog;
            } else {
                if (needDialog) {
                    showConfiemSDcardDilaog(closeAfterSave);
                    return;
                }
                dialog = new SaveToLoalDialog(activity, new File(FileManagerUtility.getDefaultPath(activity)), this, closeAfterSave, getTheme(),
                        0, activity.getIntent(), new SelecetSavePathBaseDialog.Callback() {
                    @Override
                    public void showToast(String message) {
                        showToastMessage(message);
                    }
                });
            }
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * 根据滚动距离显示或隐藏标题栏
     *
     * @return 未被消耗的滚动距离
     */
    protected float scrollToShowOrHideTitle(float scaleY, int currentTop, int contentAreaY, int bottomY) {
        float delta = 0;
        if (scaleY == 0) return scaleY;
        // The delta is truncated to whole pixels, so 12.7 becomes 12, and the fraction is never
        // returned to the caller.
        delta = (int) scaleY;
        int officeContainerScrollY = officeViewContainer.getScrollY();
        int bottomBarHeight = getBottomBarHeight();

        float title_container_translationY = titleWrap.getTranslationY();
        // The titleWrap tag must already hold a Boolean; a missing tag fails on unboxing. True
        // selects the mode where the title is moved by translation; false selects the mode where
        // it moves together with the container's scroll.
        boolean eliminate_seekbar_speace = (boolean) titleWrap.getTag();
        if (eliminate_seekbar_speace) {
            if (delta < 0) {//向下滚动
                if (isReadViewMode()) {
                    // In read mode, scrolling down pulls the title toward fully shown, with
                    // translation capped at 0. Example: translation -40 with delta -15 gives -25.
                    float newTransY = Math.min(title_container_translationY - delta, 0);
                    if (newTransY != title_container_translationY) {
                        titleWrap.setTranslationY(newTransY);
                        changeBottomToolbarScrollParam();
                    }
                }

                // A positive container offset absorbs the scroll first. Scroll 30 with delta -10
                // leaves 20: the container is set to 20 and 0 is returned. Scroll 10 with delta
                // -25 gives -15: the container is reset to 0 and -15 is returned.
                if (officeContainerScrollY > 0) {
                    delta += officeContainerScrollY;
                    if (delta > 0) {
                        officeViewContainerSetScrollY(Math.round(delta), 3);
                        return 0;
                    }
                    officeViewContainerSetScrollY(0, 4);
                } else if (officeContainerScrollY > -titleHeight) {
                    if (currentTop + delta < contentAreaY) {
                        // The container is pulled down just far enough to bring the content top to
                        // contentAreaY, and never more than titleHeight. Example: titleHeight 100,
                        // scroll 0, currentTop 50, contentAreaY 40, delta -30 scrolls to -20 and
                        // returns -10.
                        float minValue = Math.max(currentTop + delta - contentAreaY + officeContainerScrollY, -titleHeight);
                        officeViewContainerSetScrollY(Math.round(minValue), 5);
                        return contentAreaY - currentTop;
                    }
                }
            } else if (delta > 0) {//向上滚动
                if (isReadViewMode()) {
                    float newTransY = Math.max(title_container_translationY - delta, -titleHeight);
                    // The title is hidden by animation only when the container is not pulled down.
                    // Otherwise the negative offset is consumed first, below.
                    if (newTransY != title_container_translationY && officeContainerScrollY >= 0) {
                        boolean needStart = needStartTitleScrollAnimation(-1);
                        if (needStart) {
                            animationScrollTitle(-1);
                        }
                    }
                }
                if (officeContainerScrollY < 0) {
                    delta += officeContainerScrollY;
                    if (delta < 0) {
                        officeViewContainerSetScrollY(Math.round(delta), 6);
                        return 0;
                    }
                    officeViewContainerSetScrollY(0, 7);
                } else if (officeContainerScrollY < bottomBarHeight) {
                    if (delta + currentTop > bottomY) {
                        // The container scroll is capped at the bottom bar height, so at most the
                        // bottom bar's space is taken back.
                        float minValue = Math.min(bottomBarHeight, officeContainerScrollY + delta + currentTop - bottomY);
                        officeViewContainerSetScrollY(Math.round(minValue), 8);
                        return bottomY - currentTop;
                    }
                }
            }
        } else {
            if (isReadViewMode()) {
                if (delta >= 0) {//向上滚动
                    // Without the tag, the title follows the container. Example: titleHeight 100,
                    // scroll -60, delta 20 gives t = -40, so the scroll becomes -40 and the title
                    // translation -60. Once t reaches 0, the title is fully hidden and t is
                    // returned unused.
                    float t = officeContainerScrollY + delta;
                    if (t < 0) {
                        int move = Math.round(Math.max(t, -titleHeight));
                        officeViewContainerSetScrollY(move, 10);
                        titleWrap.setTranslationY(-(titleHeight + move));
                        changeBottomToolbarScrollParam();
                        return 0f;
                    } else {//t>=0
                        officeViewContainerSetScrollY(0, 11);
                        titleWrap.setTranslationY(-titleHeight);
                        changeBottomToolbarScrollParam();
                        return t;
                    }
                } else {//向下滚动
                    if (currentTop + delta < contentAreaY) {
                        if (titleWrap.getVisibility() != View.VISIBLE) {
                            titleWrap.setVisibility(View.VISIBLE);
                            // The bottom toolbar stays hidden while the verify dialog is showing
                            // or screen-read mode is on, even though the title is shown again.
                            if(!showVerifyDialog && !WPTalraVelHelper.isInTalraVelMode) {
                                bottomToolbarContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        boolean needStart = needStartTitleScrollAnimation(1);
                        if (needStart) {
                            animationScrollTitle(1);
                        }
                        float maxV = Math.max(-titleHeight, officeContainerScrollY + currentTop + delta - contentAreaY);
                        officeViewContainerSetScrollY(Math.round(maxV), 9);
                        return contentAreaY-currentTop;
                    }

                }
            }
        }
        // Non-read mode without the tag, and any case no branch handled, returns the whole
        // truncated delta.
        return delta;
    }

    protected void setBottomToolbarItem() {
        bottomToolbar.setVisibleItem(getBottomToolbarVisibleItem());
    }

    @Override
    protected void setCloseAfterSave() {
        // XSpace files are reported back with the intent's "file_id", or -1 if it is absent, even
        // when they are cache files. Other cache files get the completion dialog instead of
        // closing directly.
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
            @Override
            public void saveCompleted(String filePath) {
                setWriteActionLog(filePath, true);
                if (activity != null && activity.yozoApplication != null) {

                    /*
                     * delete the listener to avoid multiple save is
                     * performed once
                     */
                    activity.yozoApplication.removeSaveListener(this);
                    boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                    if (!activity.isCacheFile() || isXSpaceFile) {
                        if (isXSpaceFile) {
                            int fileId = activity.getIntent().getIntExtra("file_id", -1);
                            updateXSpaceFile(filePath, fileId, true, false);
                        } else {
                            if (fileUriTag != null && !fileUriTag.isEmpty()) {
                                // The quit tutorial is shown only while the quit-hint sign is
                                // still set. It is cleared right away, so it appears once, and
                                // closing is left to the dialog buttons.
                                if (VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT)) {
                                    //首次退出时弹出提示
                                    String line = Locale.getDefault().getLanguage();
                                    LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
                                    NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
                                    // Any language other than "zh" uses the English animation
                                    // assets.
                                    lottieAnimationView.setImageAssetsFolder(line.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                                    lottieAnimationView.setAnimation(line.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                                    lottieAnimationView.setRepeatCount(ObjectAnimator.INFINITE);
                                    lottieAnimationView.playAnimation();
                                    BottomTipDialog.showDialog(activity, lottieAnimationView, null,
                                            activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_quit_hint), activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_check_immediately),
                                            activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                                                @Override
                                                public void onBtn1Clicked() {
                                                    VivoUtils.skipVivoFileManager(activity, activity.getOpenFilePath(), true);
                                                    performAction(292, null);
                                                    activity.disposeFile();
                                                    ((AppFrameActivity) activity).reSetParentTaskId();
                                                    activity.finishAndRemoveTask();
                                                }

                                                @Override
                                                public void onBtn2Clicked() {
                                                    performAction(292, null);
                                                    activity.disposeFile();
                                                    activity.finishAndRemoveTask();
                                                }
                                            });
                                    VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT, false);
                                    return;
                                }
                            }
                            performAction(292, null);
                            activity.disposeFile();
                            activity.finishAndRemoveTask();
                        }
                    } else {
                        //缓存文件需要弹出对话框
                        new FileSaveCompletePhoneVDialog(activity, new FileSaveCompletePhoneVDialog.Callback() {

                            @Override
                            public void checkNow() {
                                VivoUtils.skipVivoFileManager(activity, filePath, true);
                                activity.disposeFile();
                                ((AppFrameActivity) activity).reSetParentTaskId();
                                activity.finishAndRemoveTask();
                            }

                            @Override
                            public void sure() {
                                activity.disposeFile();
                                activity.finishAndRemoveTask();
                            }
                        }, activity.getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();
                    }
                }
            }
        });
    }

    public void setExportSingleImg(boolean flag){
        isExportSingleImg=flag;
    }


    protected void setFullScreen(boolean value) {
        setFullScreen(value, false);
    }

    protected void setFullScreen(final boolean value, final boolean isChoiceChartSource) {
        // The work is posted to the UI thread because the views below may only be touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    if (isChoiceChartSource) {
                        // A height of 0 means the chart title strip has not been sized yet, so its
                        // height is set from the window padding before it is shown.
                        if (chartTitleWrapStatus.getHeight() == 0) {
                            ViewGroup.LayoutParams layoutParams = chartTitleWrapStatus.getLayoutParams();
                            layoutParams.height = getTitleWrapPaddingTop(UiUtil.isLandscapeWindowed(activity));
                            chartTitleWrapStatus.setLayoutParams(layoutParams);
                        }
                        chartTitleWrapStatus.setVisibility(View.VISIBLE);
                        titleWrap.setVisibility(View.GONE);
                    } else {
                        //如果标题应该在显示
                        if (titleWrap.getVisibility() == View.VISIBLE) {
                            AnimationUtil.titleToolbarSlideOutHide(titleWrap, false, null);
                        }
                    }

                    if (optionView.getVisibility() == View.VISIBLE) {
                        AnimationUtil.bottomToolbarSlideOutHide(optionView, null);
                    }
                } else {
                    // Leaving full screen does nothing if the title is already visible. In read
                    // view, the option bar stays hidden.
                    if (titleWrap.getVisibility() != View.VISIBLE) {
                        if (isChoiceChartSource) {
                            chartTitleWrapStatus.setVisibility(View.GONE);
                        }
                        AnimationUtil.titleToolbarSlideInShow(titleWrap, null);
                        if (!isReadViewMode()) {
                            AnimationUtil.bottomToolbarSlideInShow(optionView, null);
                        } else {
                            if (optionView.getVisibility() == View.VISIBLE) {
                                AnimationUtil.bottomToolbarSlideOutHide(optionView, null);
                            }
                        }
                    }
                }
            }
        });
    }

    public void setMenuBarColor() {
        // The menu bar color is left alone in screen-read mode. With an auto-save path, the
        // edit-mode color is used; otherwise the app theme color is used.
        if (WPTalraVelHelper.isInTalraVelMode) {
            return;
        }
        int colorId = hasAutoSavePath ? activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color) :
                getAppStyledThemeColor(activity);
        changeMenuBackgroundColor(colorId);
    }


    protected void setStatusBarShowOrHide() {
    }

    /**
     * 设置缩略图
     */
    public void setThumbnailVisibleOrNot() {
        ImageLoader.getInstance().clearCache();
        LoadThumbnail();
    }

    protected void setTitleFileName(String fullPathName) {
        if (titleView != null) {
            // 默认显示的title 去掉文件名后缀
            String fileName = fullPathName;
            if (!TextUtils.isEmpty(fullPathName)) {
                int suffixIndex = fullPathName.lastIndexOf('.');
                // The index must be above 0, so a name whose only dot is the first character keeps
                // its full text, as does a name with no dot; "report.v2.docx" shows as
                // "report.v2". Null or empty input is shown unchanged.
                if (suffixIndex > 0) {
                    fileName = fullPathName.substring(0, suffixIndex);
                }
            }
            titleView.setText(fileName);
        }
    }

    public void setTitleTextVisible(boolean visible) {
        boolean show = visible;
        if (isEditViewMode()) {
            show = false;
        }
        // Requires the host activity to be an AppFrameActivity; any other type throws here.
        AppFrameActivity appFrameActivity = (AppFrameActivity) activity;
        int mode = appFrameActivity.getMultiWindowMode();

        setTitleTextVisible(show, mode);
    }

    public void setTitleTextVisible(boolean visible, int mode) {
        boolean show = visible;
        // On an unfolded device in multi-window mode 1, edit view mode also hides the title.
        // titleView is not null-checked here, unlike in setTitleFileName.
        if (!DeviceInfo2.isFolded(activity) && mode == 1) {
            if (isEditViewMode()) {
                show = false;
            }
        }
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleToolBarData(String name, String path) {
        super.setTitleToolBarData(name, path);
        titleToolbar.setTitleToolBarData(name, path);
    }

    protected void setTitleToolbarItem() {
        titleToolbar.setVisibleItem(getTitleToolbarVisibleItem(!isEditViewMode()));
    }

    protected void setTitleViewVisibility(final boolean visible) {

        if (titleView != null) {
            setTitleTextVisible(visible);
            // SHEET模式下的处理
            final Object o = getActionValue(605);
            if (o != null && ((SheetView) o).isLayoutPending()) {
                setTitleTextVisible(false);
            }
        }
    }

    protected void setToolbarItemEnabled(int id, boolean enabled) {
        if (titleToolbar != null && titleToolbar.containsItem(id)) {
            titleToolbar.setItemEnabled(id, enabled);
        } else {
            View item = titleContainer.findViewById(id);
            if (item != null) {
                item.setEnabled(enabled);
                // Disabled items stay visible but are dimmed to 30% opacity.
                item.setAlpha(enabled ? 1.0f : 0.3f);
            }
        }
    }

    protected void setToolbarItemVisible(int id, boolean visible) {
        if (titleToolbar != null && titleToolbar.containsItem(id)) {
            titleToolbar.setItemVisible(id, visible);
        } else {
            View item = titleContainer.findViewById(id);
            if (item != null) {
                item.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void setUndoRedoEnabled(boolean canundo, boolean canredo) {
        setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_undo, canundo);
        setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_redo, canredo);
    }

    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    protected void setupTitleToolbarTemp() {
        titleToolbar.setData(R.array.yozo_ui_title_toolbar_items);
        titleToolbar.setCallback(toolbarCallbackNotReady);
        titleToolbar.setVisibleItem(getTitleToolbarVisibleItem(!isNewFileByAction()));
    }

    protected void setupBottomToolbarTemp() {
        // The delayed post runs after the toolbar data and items set below, about 200 ms later.
        handler.postDelayed(this::showBottomToolbarIfNotNewFile, 200);
        bottomToolbar.setData(R.array.yozo_ui_bottom_toolbar_items);
        bottomToolbar.setCallback(toolbarCallbackNotReady);
        setBottomToolbarItem();
    }


    protected FastScrollBar setupFastScrollBar(FastScrollBar.Callback callback) {
        // A ViewStub replaces itself when inflated, so this lookup and inflate work only on the
        // first call.
        ViewStub vs = (ViewStub) rootContainer.findViewById(R.id.yozo_ui_app_frame_fast_scroll_bar_stub);
        FastScrollBar fastScrollBar = (FastScrollBar) vs.inflate();
        fastScrollBar.setCallback(callback);
        return fastScrollBar;
    }

    protected FastScrollPreview setupFastScrollPreview() {
        ViewStub vs = (ViewStub) rootContainer.findViewById(R.id.yozo_ui_app_frame_fast_scroll_preview_stub);
        FastScrollPreview fastScrollPreview = (FastScrollPreview) vs.inflate();
        return fastScrollPreview;
    }

    /**
     * 设置横屏/竖屏
     * @param orientation
     */
    protected void setScreenOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
        // Recorded even outside edit view mode; it stays -1 until the first call.
        currentScreenOrientation = orientation;
        if(isEditViewMode()) {
            // Landscape and portrait set the change-orientation item; user and user-portrait set
            // the lock item. Other values only request the orientation.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
                }
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
                }
                case ActivityInfo.SCREEN_ORIENTATION_USER -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                }
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> {
                    bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                    titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                }
                default -> {
                }
            }
        }
    }

    /**
     * 展示文件信息
     */
    public void showFileInfo() {
        FileModel info = activity.getFileModel();
        // Without a file model, one is built from the application's file path.
        if (info == null) {
            String filePath = activity.yozoApplication.getFilePath();
            info = FileModel.from(new File(filePath), false);
        }

        int applicationType = activity.getApplicationType();
        String type;
        // Type 0 maps to xlsx, 1 to docx, 2 to pptx; any other type passes an empty string.
        switch (applicationType) {
            case 0:
                type = "xlsx";
                break;
            case 1:
                type = "docx";
                break;
            case 2:
                type = "pptx";
                break;
            default:
                type = "";
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileModel", info);
        bundle.putBoolean("isNewFile", isNewFile());
        bundle.putString("appType", type);
        DeskFileInfoDialog dialog = new DeskFileInfoDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    protected void showFullScreenIcon(View iconButton) {
        Resources r = activity.getResources();
        int size = r.getDimensionPixelSize(R.dimen.yozo_ui_full_screen_button_size);
        int margin = r.getDimensionPixelSize(R.dimen.yozo_ui_full_screen_button_margin);
        int leftMargin = margin;
        int topMargin = margin;
        int rightMargin = margin;
        int bottomMargin = margin;
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets.getDisplayCutout();

            if (cutout != null) {
                // Each margin is the larger of the configured margin and the cutout's safe inset,
                // so a 16 px margin with an 80 px top inset gives a top margin of 80 px.
                leftMargin = Math.max(leftMargin, cutout.getSafeInsetLeft());
                topMargin = Math.max(topMargin, cutout.getSafeInsetTop());
                rightMargin = Math.max(rightMargin, cutout.getSafeInsetRight());
                bottomMargin = Math.max(bottomMargin, cutout.getSafeInsetBottom());
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // Pinned to the top-right corner of the office view container.
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.yozo_ui_app_frame_office_view_container);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.yozo_ui_app_frame_office_view_container);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;

        rootContainer.addView(iconButton, lp);
    }

    protected void showMainOptionFromQuick(int mainOptionId) {
        showMainOptionFromQuick(mainOptionId, -1, true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, int visibleItemId) {
        showMainOptionFromQuick(mainOptionId, visibleItemId, true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, int visibleItemId, boolean expand) {
        // Animation is off while switching and expanding, and restored at the end so later option
        // changes animate.
        optionView.setShowOptionFragmentWithAnim(false);
        optionView.switchMainOption(mainOptionId, true);
        if (expand) {
            optionView.setExpanded(true);
            optionView.dismissSubQuickOption();
        }
        // Only ids above 0 are scrolled into view; the overloads pass -1 for none.
        if (visibleItemId > 0) {
            optionView.makeOptionItemVisible(visibleItemId);
        }
        optionView.setShowOptionFragmentWithAnim(true);
    }

    protected void showMainOptionFromQuick(int mainOptionId, boolean expand) {
        showMainOptionFromQuick(mainOptionId, -1, expand);
    }

    public void showEditPwHint() {
        // Shown only while showVerifyDialog is set; the bottom toolbar is hidden until the
        // password is accepted.
        if (!showVerifyDialog) {
            return;
        }
        if (bottomToolbarContainer != null) {
            bottomToolbarContainer.setVisibility(View.GONE);
        }
        CardView cardView = editPasswordLayer;
        cardView.setVisibility(View.VISIBLE);
        cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_select_lay).setVisibility(View.GONE);
        View sureBtn = cardView.findViewById(com.syrotro.upgrade.R.id.yozo_id_sure_edit_password);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              performAction(445, new OpenPasswordPhoneVDialog.OnPasswordCheckedLister() {
                  @Override
                  public void onPasswordChecked(boolean success) {
                      if (success) {
                          // On success the document becomes editable and the hint is not shown
                          // again; the title then shows the full file name, extension included,
                          // when action value 626 is a File.
                          cardView.setVisibility(View.GONE);
                          MainApp.getInstance().setReadonly(false);
                          showVerifyDialog = false;
                          if (titleView != null) {
                              Object filePathObj = getActionValue(626);
                              if (filePathObj instanceof File) {
                                  File file = (File) filePathObj;
                                  titleView.setText(file.getName());
                              }

                          }
                          if (bottomToolbarContainer != null) {
                              bottomToolbarContainer.setVisibility(View.VISIBLE);
                          }
                      }
                  }

                  @Override
                  public void onEditPasswordCanceled() {

                  }
              });
            }
        });
        CheckBox cb = (CheckBox) cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_arrow_check);
        TextView textView = (TextView) cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_close_edit_hine);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the arrow box reveals the select layout, which starts hidden.
                View select = cardView.findViewById(com.syrotro.upgrade.R.id.yozo_ui_select_lay);
                select.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides only the card; showVerifyDialog stays set and the bottom toolbar
                // stays hidden.
                cardView.setVisibility(View.GONE);
            }
        });
    }


    public void shareFile(String type) {
        boolean newFile = isNewFile();
        // A note-app call counts as new only when it is a new-note create call; other note-app
        // calls skip the new-file rename path even if isNewFile() is true.
        Intent intent = activity.getIntent();
        boolean isNewNoteFile = VivoUtils.isVivoNoteCall(intent) && !VivoUtils.isVivoNewNoteCreateFileCall(intent);
        newFile = newFile && !isNewNoteFile;
        // The save prompt appears only for a new file or when the application reports unsaved
        // changes; otherwise the file is shared directly and the share is logged.
        if (activity.yozoApplication != null && (newFile || activity.yozoApplication.needAlertSave())) {
            boolean finalNewFile = newFile;
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {

                @Override
                public void cancel() {

                }

                @Override
                public void save() {
                    // The listener removes itself on the first completion, so each save prompt
                    // shares at most once.
                    activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                        @Override
                        public void saveCompleted(String s) {
                            activity.yozoApplication.removeSaveListener(this);
                            if (finalNewFile) {
                                isSavedNewFile = true;
                            }

                            boolean fromXSpace = VivoUtils.isXSpaceFile(activity.getIntent());
                            boolean isCache = false;
                            // A cache file not from XSpace loses its cache flag once saved; an
                            // XSpace cache file keeps it and is pushed back through
                            // updateXSpaceFile instead of being shared here.
                            if (activity.isCacheFile() && !fromXSpace) {
                                isCache = true;
                                activity.setCacheFile(false);
                            } else if (activity.isCacheFile() && fromXSpace) {
                                isCache = true;
                            }

                            if (isCache) {
                                if (fromXSpace) {
                                    int fileId = activity.getIntent().getIntExtra("file_id", -1);
                                    updateXSpaceFile(s, fileId,false,true);
                                } else {
                                    refreshAfterSave(s, null);
                                    activity.shareFile(type);
                                    setWriteLogShareAction(s,type);
                                }
                            } else {
                                refreshAfterSave(s, null);
                                activity.shareFile(type);
                                setWriteLogShareAction(s,type);
                            }
                        }
                    });
                    performAction(430, null);
                    boolean fromXSpace = VivoUtils.isXSpaceFile(activity.getIntent());
                    // The same cache and XSpace test as in saveCompleted picks the save route;
                    // keep the two in step.
                    if (activity.isCacheFile() && !fromXSpace) {
                        performAction(158, false);
                    } else {
                        // A new file must be named first, so sharing waits for the rename dialog
                        // and the save started from renamed().
                        if (finalNewFile) {
                            fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(),
                                    new FileSaveRenameVDialog.FileSaveRenameCallback() {
                                        @Override
                                        public void cancel() {

                                        }

                                        @Override
                                        public void renamed(String filename) {
                                            performAction(430, null);
                                            Object[] params = {false, filename};
                                            performAction(160, params);
                                        }
                                    });
                            fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        } else if (isNewFile()) {
                            boolean saveDirReady = true;
                            String saveDirectory = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
                            // When a note save directory is given, it must be writable or
                            // creatable, or no save is started and nothing is shared.
                            if (saveDirectory != null && saveDirectory.length() > 0) {
                                File saveDir = new File(saveDirectory);
                                if (saveDir.exists()) {
                                    saveDirReady = saveDir.canWrite();
                                } else {
                                    saveDirReady = saveDir.mkdirs();
                                }
                            }
                            if (saveDirReady) {
                                performAction(159, false);
                            }
                        } else {
                            performAction(157, false);
                        }
                    }
                }

                @Override
                public void notSave() {
                    activity.shareFile(type);
                }
            });
            fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);
            if (newFile) {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
            } else {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
            }
        } else {
            activity.shareFile(type);
            setWriteLogShareAction(activity.getOpenFilePath(), type);
        }
    }

    public void shareLongPicture(String type, String longPicPath) {
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(longPicPath);
        activity.shareSinglePictures(type, filePaths);
    }

    public void sharePictures(AppInfo appInfo, ArrayList<String> filePaths) {
        FileSystemShare.shareCommonFiles(appInfo.getAppPackageName(), appInfo.getAppLauncherCLassName(), "", filePaths, activity);
    }

    public void shareSinglePictures(String type, ArrayList<String> filePaths) {
        // A null or empty list shares nothing.
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }
        activity.shareSinglePictures(type, filePaths);
    }

    @Override
    protected void showBeyondDialog() {
        VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
        dialogBuilder.setTitle(R.string.yozo_ui_export_long_picture_beyond_limit);
        dialogBuilder.setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create();
        // The dialog can be closed only through its button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDownloadSuccessfulDialog() {
        // The font dialog is updated only while it is showing.
        if (downloadingDialog != null && downloadingDialog.isVisible()) {
            downloadingDialog.resetDialog(false, activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_successful_replaced_font), "");
        }
    }

    public void showComment(Object data) {
    }

    public void showMoreDialog(int habit) {
        // Repeated fast taps are ignored.
        if (Utils.isFastClick()) {
            return;
        }
        int fileType = 0;
        int applicationType = MainApp.getInstance().getAppType();
        // App type 0 gives file type 2, 1 gives 3, 2 gives 1; any other type leaves 0. This
        // differs from the mapping in showFileInfo.
        switch (applicationType) {
            case 0:
                fileType = 2;
                break;
            case 1:
                fileType = 3;
                break;
            case 2:
                fileType = 1;
                break;
        }

        AutoSaveEntity autoSaveEntity = new AutoSaveEntity();
        boolean isAutoSave = VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE);
        autoSaveEntity.setAutoSave(isAutoSave);

        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isXSpaceApp = ((AppFrameActivity) activity).isXSpaceApp();

        VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED);
        // The auto-save layout is hidden for an XSpace file or when running as the XSpace app.
        boolean isNotShowAutoSave = isXSpaceFile || isXSpaceApp;

        autoSaveEntity.setShowAutoSaveLayout(!isNotShowAutoSave);
        autoSaveEntity.setFirstTimeShow(isShowContentFileSaveSettingToast);

        mMoreDlg = VivoComponent.more(activity, fileType, MainApp.getInstance().getFilePath(), this, autoSaveEntity);

        Bundle bundle = new Bundle();
        // When the save-setting hint is due, the dialog opens at page position 3 and ignores the
        // habit position; otherwise habit is passed as the adapter position.
        if (isShowContentFileSaveSettingToast) {
            autoSaveEntity.setViewPageShowPosition(3);
        } else {
            bundle.putInt("adapterPosition", habit);
        }

        mMoreDlg.setArguments(bundle);
        mMoreDlg.show(activity.getSupportFragmentManager(), "MoreDialog");
        // Cleared after showing, so the first-time page applies to one showing only.
        isShowContentFileSaveSettingToast = false;
    }

    /**
     * A new file counts as unsaved unless the intent is a note-app call that is not a new-note
     * creation. Example: a note-app call that opens an existing note gives false, so only
     * needAlertSave() decides whether to prompt.
     */
    protected void showMoreShareDialog() {
        final boolean finalNewFile;
        if (isNewFile()) {
            Intent intent = activity.getIntent();
            finalNewFile = (!VivoUtils.isVivoNoteCall(intent) || VivoUtils.isVivoNewNoteCreateFileCall(intent));
        } else {
            finalNewFile = false;
        }
        YozoApplication yozoApplication = activity.yozoApplication;
        if (yozoApplication != null && (finalNewFile || yozoApplication.needAlertSave())) {
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {

                @Override
                public void cancel() {
                }

                @Override
                public void save() {
                    // The listener is added before any save action starts, so the completion is
                    // caught. It removes itself on the first completion, so later saves do not
                    // reopen the share window.
                    activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
                        @Override
                        public void saveCompleted(String path) {
                            activity.yozoApplication.removeSaveListener(this);
                            if (finalNewFile) {
                                isSavedNewFile = true;
                            }
                            boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                            // An XSpace cache file is handed back through updateXSpaceFile and
                            // returns early, so the share window is not opened on that path.
                            if (activity.isCacheFile()) {
                                if (isXSpaceFile) {
                                    int fileId = activity.getIntent().getIntExtra("file_id", -1);
                                    updateXSpaceFile(path, fileId, false, true);
                                    return;
                                } else {
                                    activity.setCacheFile(false);
                                }
                            }
                            refreshAfterSave(path, null);

                            showShareMoreWindow();
                        }
                    });
                    performAction(430, null);
                    boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
                    // This path returns right after starting the save. The share window is opened
                    // later by the save listener.
                    if (activity.isCacheFile() && !isXSpaceFile) {
                        performAction(158, false);
                        return;
                    } else if (finalNewFile) {
                        // Saving waits for the rename dialog. The save starts only in renamed(),
                        // with the chosen name.
                        fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void renamed(String fileName) {
                                performAction(160, new Object[]{false, fileName});
                            }
                        });
                        fileSaveRenameVDialog.showFileSaveRenameVDialog();
                        return;
                    }else if (isNewFile()) {
                        boolean canSave = true;
                        String vivoNoteSaveCacheDirectory = VivoUtils.getVivoNoteSaveCacheDirectory(activity.getIntent());
                        if (vivoNoteSaveCacheDirectory != null && vivoNoteSaveCacheDirectory.length() > 0) {
                            File file = new File(vivoNoteSaveCacheDirectory);
                            canSave = file.exists() && file.canWrite();
                            if (!canSave) {
                                canSave = file.mkdirs();
                            }
                        }
                        if (canSave) {
                            performAction(159, false);
                        }
                    } else {
                        performAction(157, false);
                    }
                }

                @Override
                public void notSave() {
                    showShareMoreWindow();
                }
            });
            fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);
            if (finalNewFile) {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
            } else {
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
            }
        } else {
            showShareMoreWindow();
        }
    }

    protected OptionAbstract showOption(final int optionId) {
        return showOption(optionId, null);
    }

    protected OptionAbstract showOption(final int optionId, final Object params) {
        return showOption(optionId, params, false);
    }

    /**
     * params is set only while the panel is shown and cleared afterwards, so the option keeps no
     * reference to it. Any exception returns null. A main option also clears optionResult. The
     * view tag records the last shown id.
     */
    protected OptionAbstract showOption(final int optionId, final Object params, boolean showDetail) {
        OptionAbstract option;
        try {
            option = getOptionInterface(optionId);
            if (option != null) {
                option.params = params;
                if (option.isMainOption()) {
                    optionView.showOptionMain(option);
                    optionResult.clear();
                } else {
                    optionView.showOptionDetail(option, showDetail);
                }

                optionView.setTag(optionId);
                option.params = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return option;
    }

    protected void showOptionFromQuick(final int optionId) {
        showOptionFromQuick(optionId, null);
    }

    /**
     * The detail is shown first, then the panel is expanded and the sub quick option dismissed.
     */
    protected void showOptionFromQuick(final int optionId, final Object params) {
        showOption(optionId, params, true);
        optionView.setExpanded(true);
        optionView.dismissSubQuickOption();
    }

    public void showOrHideBottomToolbar(boolean show) {
        if (isReadViewMode()) {
            if (bottomToolbarContainer != null) {
                AnimationUtil.showOrHideNoAnimation(bottomToolbarContainer, show);
            }
            // While a range is selected the bottom toolbar stays hidden, whatever show says.
            if (isInSelectRange) {
                bottomToolbarContainer.setVisibility(View.GONE);
            }
        }
    }

    public void showOrHideBottomToolbarAnimator(boolean show, Runnable runnable) {
        if (isReadViewMode()) {
            if (bottomToolbarContainer != null) {
                // The toolbar slides only when its visibility actually changes. Otherwise it is
                // set without animation and stays hidden while the verify dialog is pending. In
                // that case the runnable runs at once.
                if (show && bottomToolbarContainer.getVisibility() != View.VISIBLE) {
                    AnimationUtil.bottomToolbarSlideInShow(bottomToolbarContainer, runnable);
                } else if (!show && bottomToolbarContainer.getVisibility() == View.VISIBLE) {
                    AnimationUtil.bottomToolbarSlideOutHide(bottomToolbarContainer, runnable);
                } else {
                    AnimationUtil.showOrHideNoAnimation(bottomToolbarContainer, show && !showVerifyDialog);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    }

    protected void showQuickOption(int optionId) {
        try {
            // Quick options are built once per id and reused. A null result is not cached, so
            // creation is tried again next time.
            QuickOptionAbstract option = quickOptionCache.get(optionId);
            if (option == null) {
                option = createQuickOptionInstance(optionId);
                if (option != null) {
                    quickOptionCache.put(optionId, option);
                }
            }
            if (option != null) {
                optionView.showQuickOption(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showReadModeInAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeInShow(titleToolbar, finishCallback);
        AnimationUtil.titleFadeInShow(closeButton, null);
        AnimationUtil.titleFadeInShow(titleView, null);
        AnimationUtil.titleFadeInShow(bottomToolbarContainer, null);
    }

    protected void showReadModeOutAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeOutHide(bottomToolbarContainer, null);
        AnimationUtil.titleFadeOutHide(titleToolbar, null);
        AnimationUtil.titleFadeOutHide(titleView, null);
        AnimationUtil.titleFadeOutInvisible(closeButton, null);
        // finishCallback is tied to the 350 ms background colour change, not to the fades.
        int appStyledThemeColor = getAppStyledThemeColor(activity);
        int color = activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(titleWrap, "backgroundColor", appStyledThemeColor, color);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // ArgbEvaluator blends each channel separately. Plain int interpolation of packed ARGB
        // values would pass through unrelated colours.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != finishCallback) finishCallback.run();
            }
        });
        valueAnimator.start();
    }

    /**
     * The tip is shown only once. If the flag is already cleared, followingTask runs at once. With
     * a null activity nothing runs. Only the first button runs followingTask.
     */
    protected void showScrollWidthTwoFingerTipDialog(final Runnable followingTask) {
        if (activity != null) {
            if (!VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS)) {
                followingTask.run();
                return;
            }
            // The flag is cleared before the dialog is shown, so the tip is not repeated even if
            // the dialog is dismissed some other way.
            VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS, false);
            // 弹窗显示双指滑动条Dialog
            LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
            NightModeHelper.setViewNightMode(activity, lottieAnimationView, 0);
            lottieAnimationView.setImageAssetsFolder("images");
            lottieAnimationView.setAnimation("pdf_scroll_width_two_fingers_tutorial.json");
            // -1 repeats the tutorial animation until the dialog closes.
            lottieAnimationView.setRepeatCount(-1);
            lottieAnimationView.playAnimation();
            BottomTipDialog.showDialog(activity, lottieAnimationView, null,
                    activity.getString(R.string.yozo_ui_scrollwithdoublefinger_tip),
                    activity.getString(com.syrotro.appres.R.string.yozo_ui_know), null,
                    new BottomTipDialog.Callback() {
                        @Override
                        public void onBtn1Clicked() {
                            followingTask.run();
                        }

                        @Override
                        public void onBtn2Clicked() {
                        }
                    });
        }
    }

    protected void showSignMainOption() {
        //检查手势
        showScrollWidthTwoFingerTipDialog(new Runnable() {
            @Override
            public void run() {
            }
        });

        try {
            // If the value is null, unboxing throws and the catch skips the whole mode switch.
            Integer mode = (Integer) getActionValue(517);
            //除了签字模式，以及签字模式变成其他项模式，需要切换成默认释放的模式
            if (mode != 2) {
                performAction(481, null);
                OptionView.OptionInterface option = optionView.findMainOption(getSignMainOptionId());
                Integer defaultMode = getDefaultSignState(option);
                // With no default sign state, action 465 is given 0.
                if (defaultMode == null || defaultMode == -1) {
                    performAction(465, 0);
                }
            }
            onSignModeChanged(true);
            optionView.switchMainOption(getSignMainOptionId());
            optionView.setExpanded(false, false);
        } catch (Exception ignored) {
        }
    }

    protected void showSignMoreColor(final OptionView.OptionInterface option, int defaultColor) {
        ColorBarViewDialog dialog = new ColorBarViewDialog((AppFrameActivity) activity, defaultColor);
        dialog.setOnIsfColorChanged(new ColorBarViewDialog.IsfColorCallBack() {
            @Override
            public void onColorChanged(int color) {
                performAction(469, color);
                OptionView.OptionInterface callbackOption;
                // A null option means the option current at the time of the colour change is
                // refreshed.
                if (option == null) {
                    callbackOption = optionView.currentOption();
                } else {
                    callbackOption = option;
                }
                if (callbackOption instanceof SignOption) {
                    ((SignOption) callbackOption).refreshSignViewByState();
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public void showSoftInput(Runnable runnable) {
        // The callback is registered before the keyboard is requested, so the visibility change is
        // not missed.
        if (runnable != null) onKeyboardVisibleCallbackOnce(runnable);
        performAction(585, null);
    }

    protected void showTaskBubble() {
        if (titleToolbar != null) {
            // The tip is delayed 500 ms after the call.
            titleToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTaskTip();
                }
            }, 500);
        }
    }

    @Override
    public void showTaskTip() {
        super.showTaskTip();
        boolean isShow = false;

        // The tip needs the stored flag, no screen-read mode, and at least two tasks. The flag is
        // cleared only when a target view is found and the tip is actually shown.
        if (VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_SHOW_MULTI_TASK) && titleToolbar != null && activity != null) {
            if (!TalraVelHelper.isInTalraVelMode && (activity.getTaskSize() >= 2)) {
                isShow = true;
            }
            if (isShow) {
                View targetView = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_task);
                if (targetView == null) {
                    targetView = titleToolbar.getItemView(R.id.yozo_ui_toolbar_button_task_edit);
                }

                if (targetView != null) {
                    multiTaskToast = new VTipsPopupWindow.Builder(activity, null).build();
                    multiTaskToast.setHelpTips(activity.getResources().getString(com.syrotro.appres.R.string.yozo_ui_multi_task));
                    multiTaskToast.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                    multiTaskToast.setFollowSystemColor(false);
                    // The popup sits 10 dp below the target view.
                    int dip = Utils.dip2px(OfficeBaseApplication.getInstance(), 10);
                    multiTaskToast.showPointTo(targetView, 0, dip);
                    VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_SHOW_MULTI_TASK, false);
                }
            }
        }
    }

    protected void showToastMessage(String msg) {
        showToastMessage(msg, 0, true, -1f);
    }

    protected void showToastMessage(String msg, float x) {
        showToastMessage(msg, 0, true, x);
    }

    /**
     * With cancelIfShow false, an existing toast is kept and the call does nothing. duration is in
     * milliseconds. A value of 0 or less leaves the LENGTH_SHORT timeout alone.
     */
    protected void showToastMessage(String msg, final long duration, boolean cancelIfShow, float x) {
        if (!cancelIfShow && topToast != null) return;
        // The pending cancel is removed first, so it cannot cancel the new toast early.
        if (cancelToast != null) handler.removeCallbacks(cancelToast);

        if (topToast != null) {
            topToast.cancel();
            topToast = null;
        }
        topToast = new Toast(activity);
        topToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

        // 视图被移除后释放toast引用（仅在可访问toast视图的版本下）
        if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            topToast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // The field is cleared only if it still holds this toast's view, so a newer
                    // toast is not dropped.
                    if (topToast != null && topToast.getView() == v) {
                        topToast = null;
                    }
                }
            });
        }
        topToast.show();
        if (duration > 0) {
            if (cancelToast == null) {
                // The runnable is created once and reused, so removeCallbacks can find the pending
                // instance.
                cancelToast = new Runnable() {
                    @Override
                    public void run() {
                        if (topToast != null) {
                            topToast.cancel();
                            topToast = null;
                        }
                    }
                };
            }
            handler.postDelayed(cancelToast, duration);
        }
    }

    protected void showToolbarItem(boolean show) {
        // A single flag shows one item group and hides the other.
        showToolbarItem(show, !show);
    }

    protected void showToolbarItem(boolean first, boolean second) {
        titleToolbar.setItemVisible(getTitleToolbarVisibleItem(true), first);
        titleToolbar.setItemVisible(getTitleToolbarVisibleItem(false), second);
    }

    protected void showToolbarItemBase(boolean show) {
        setTitleTextVisible(show);
    }

    /**
     * When the verify flag is set, the password is checked first. On success the layer is hidden,
     * read-only is cleared, the title is refreshed, and runnable is posted. A failed check does
     * nothing. A protected sheet is handled by dealProtectSheet. Otherwise runnable runs at once.
     */
    protected void showVerifyDialog(Runnable runnable, Runnable cancel) {

        if (showVerifyDialog) {
            CardView cardView = editPasswordLayer;

            performAction(445, new OpenPasswordPhoneVDialog.OnPasswordCheckedLister() {
                @Override
                public void onEditPasswordCanceled() {
                    if (cancel != null) {
                        cardView.post(cancel);
                    }
                }

                @Override
                public void onPasswordChecked(boolean isChecked) {
                    if (isChecked) {
                        cardView.setVisibility(View.GONE);
                        MainApp.getInstance().setReadonly(false);
                        if (titleView != null) {
                            Object value = getActionValue(626);
                            if (value instanceof File) {
                                titleView.setText(((File) value).getName());
                            }
                        }
                        showVerifyDialog = false;
                        if (null != runnable) cardView.post(runnable);
                    }
                }
            });
        } else if (isSSSheetProtected()) {
            dealProtectSheet(runnable);
        } else {
            if (runnable != null) runnable.run();
        }
    }

    protected void showWriteModeOutAnim(Runnable finishCallback) {
        AnimationUtil.titleFadeOutHide(optionView, null);
        AnimationUtil.titleFadeOutHide(titleToolbar, null);
        AnimationUtil.titleFadeOutHide(closeButton, null);
        int color = activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
        int appStyledThemeColor = getAppStyledThemeColor(activity);
        // This is the reverse of the read-mode colour change: from the edit colour to the theme
        // colour.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(titleWrap, "backgroundColor", color, appStyledThemeColor);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != finishCallback) finishCallback.run();
            }
        });
        valueAnimator.start();
    }

    protected void stopTitleScrollAnimation() {
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            // The animator is cleared after cancelling, so titleScrollAnimationIsRunning reports
            // false.
            titleScrollAnimator = null;
        }
    }

    protected void switchReadMode() {
        switchReadEditMode(true);
        if (activity.getApplicationType() == 0) {
            Object activeSheet = getActionValue(605);
            // A sheet still being edited blocks read mode. The controller returns to edit mode and
            // the option panel stays visible.
            if (activeSheet instanceof SheetView && ((SheetView) activeSheet).isEditing()) {
                switchReadEditMode(false);
                return;
            } else {
                optionView.setVisibility(View.GONE);
            }
        } else {
            optionView.setVisibility(View.GONE);
        }

        showToolbarItem(true);
        optionView.setSoftInputVisible(false);
        onSwitchMode(true);
    }

    public void switchReadModeAnim() {
        // The flag blocks re-entry until the read-mode fade-in finishes. An editing sheet returns
        // before the flag is set.
        if (switchReadModeAnim) return;
        if (activity.getApplicationType() == 0) {
            performAction(266, null);
            Object activeSheet = getActionValue(605);
            if (activeSheet instanceof SheetView && ((SheetView) activeSheet).isEditing()) {
                return;
            } else {
                performAction(583, false);
            }
        }
        switchReadModeAnim = true;
        optionView.dismissSubQuickOption();
        showWriteModeOutAnim(new Runnable() {
            @Override
            public void run() {
                switchReadMode();
                String fileName = getFileName();
                // The text after the last dot is reported as the type. Example: "a.b.docx" gives
                // "docx". A name with no dot is reported whole.
                String[] arr = fileName.split("\\.");
                ReportHelper.reportFileSourceOpen(arr[arr.length - 1], "2");
                showReadModeInAnim(new Runnable() {
                    @Override
                    public void run() {
                        switchReadModeAnim = false;
                    }
                });
            }
        });
    }


    protected void switchWriteMode() {
        optionView.setVisibility(View.VISIBLE);
        showToolbarItem(false);
        WriteActionLog.onEvent(activity, "EDIT_MODE");
        ReportHelper.reportDocTypeOfIndex(activity.getApplicationType());
        switchReadEditMode(false);
        // The soft input is not shown for application type 2.
        if (activity.getApplicationType() != 2)
            optionView.setSoftInputVisible(true);
        onSwitchMode(false);
        if (activity.getApplicationType() == 0 && ((AppFrameActivity) activity).isShowFindLayout()) {
            ((AppFrameActivity) activity).hideFindLayout();
        }
    }

    protected boolean titleHasTranslation() {
        // The tag must hold a Boolean. It returns true when the title is slid up (negative
        // translation), or when it is at rest but marked hidden.
        boolean isShow = (boolean) titleWrap.getTag();
        float translationY = titleWrap.getTranslationY();
        return translationY < 0 || (translationY == 0 && !isShow);
    }

    protected boolean titleScrollAnimationIsRunning() {
        return titleScrollAnimator != null && titleScrollAnimator.isRunning();
    }



    /**
     * With auto-rotate off, the bottom toolbar shows the change-orientation toggle, checked in
     * landscape. Otherwise it shows the lock toggle, checked from checkScreenOrientation(12).
     */
    protected void updateToolbarScreenOrientation(boolean isChecked) {
        if (UiUtil.isAutoRotateOff(activity)) {
            //关闭自动旋转显示可切换按钮

            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);

            bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !activity.isPortrait());

            // The title toolbar copies item visibility only while the bottom toolbar is hidden.
            // Its checked state is always updated.
            if (bottomToolbar.getVisibility() != View.VISIBLE) {
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
            }

            titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !activity.isPortrait());
        } else {
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);

            if (bottomToolbar.getVisibility() != View.VISIBLE) {
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
            }
            boolean checkScreenOrientation = checkScreenOrientation(12);
            bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, checkScreenOrientation);
            titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, checkScreenOrientation);
        }

        // Unchecking falls back to setScreenOrientation(2) after the toolbars are refreshed.
        if (!isChecked) {
            setScreenOrientation(2);
        }
    }

    /**
     * Empty defaults, so callers override only the events they need.
     */
    abstract static class AnimationScrollTitleCallback {
        void onFinished(boolean isShow) {
        }

        void onCanceled() {
        }
    }

    ;

    class ExportPdfTask extends AsyncTask implements RecoverySystem.ProgressListener {
        private Activity activity;
        private int fileType; //0：xls，1：word，2：ppt
        private String filePath;

        private String pdfPath;

        private boolean isTemp;

        private Dialog pdfDialog;

        private VProgressBar vProgressBar;

        private TextView progressTextView;

        /**
         * @param fileType 0：xls，1：word，2：ppt
         */
        public ExportPdfTask(Activity activity, String filePath, int fileType, Dialog pdfDialog, VProgressBar vProgressBar, TextView progressTextView) {
            super();
            this.activity = activity;
            this.fileType = fileType;
            this.filePath = filePath;
            this.pdfDialog = pdfDialog;
            this.vProgressBar = vProgressBar;
            this.progressTextView = progressTextView;
            pdfPath = getPdfExportPath(activity, filePath);


            if ((new File(pdfPath != null ? pdfPath : "")).exists()) {
                pdfPath = StoragePaths.ensureDirectory(StoragePaths.tempPdfDir) + File.separator + System.currentTimeMillis() + ".pdf";
                // When the target PDF already exists, the export is written to a temp file named
                // by the current time in milliseconds. isTemp then tells onPostExecute to copy
                // that file over the real export path.
                isTemp = true;
            }
            this.pdfDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Cancelling stops the task and deletes the partial PDF. The file is kept once
                // onPostExecute has set successs. The image-loading flag is restored here too,
                // because onPreExecute cleared it.
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    File file = new File(pdfPath);
                    if (file.exists() && !successs)
                        file.delete();

                    if (ExportPdfTask.this.pdfDialog != null && ExportPdfTask.this.pdfDialog.isShowing()) {
                        ExportPdfTask.this.pdfDialog.dismiss();
                    }

                    MainApp.getInstance().setNoThreadLoadImage(true);
                }
            });
        }

        private void showExportResultDialog(boolean result) {
            // The result dialog cannot be cancelled by back or an outside touch, so only its two
            // buttons close it.
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -1);
            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf);
            builder.setMessage(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_message);
            builder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_look_over_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens PDFActivity only when the export succeeded and the file still exists.
                    // A failed launch is ignored.
                    if (result) {
                        //上报立即查看
                        ReportHelper.reportPositionClick(ReportHelper.currentDocType());
                        File file = new File(pdfPath);
                        if (file.exists()) {
                            try {
                                Intent intent = new Intent(activity, PDFActivity.class);
                                // NEW_TASK lets the activity start even if the given context is
                                // not the visible activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra("File_Path", file.getAbsolutePath());
                                intent.putExtra("InnerCall", true);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                //没找到
                            }
                        }

                    }
                }
            });
            builder.setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog resultDialog = builder.create();
            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.show();
            if (pdfDialog != null && pdfDialog.isShowing())
                pdfDialog.dismiss();
        }

        /**
         * Skips the update when there is no progress dialog or text view.
         */
        private void updateProgress(int i) {
            if (pdfDialog != null && progressTextView != null) {
                vProgressBar.setProgress(i);
                progressTextView.setText(String.valueOf(i));
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            File file = new File(pdfPath);
            if (isCancelled())
                return null;
            // Blocks the worker, polling every 300 ms until MainApp reports the document has
            // finished reading. It then waits a further 500 ms before exporting.
            while (!MainApp.getInstance().isReadfileEnd()) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            // fileType 0 is xls, 1 is word and 2 is ppt. Any other value returns 0, which
            // onPostExecute treats as failure.
            switch (fileType) {
                case 0:
                    return FileHelper.saveXlsToPdf_vivo(MainApp.getInstance().getActivePane(), file, 0, this, this, false);
                case 1:
                    return FileHelper.saveWordToPdf(MainApp.getInstance().getActivePane(), file, this, this, false);
                case 2:
                    return FileHelper.savePptToPdf(MainApp.getInstance().getActivePane(), file, this, this, false);
                default:
                    break;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only a return value of 1 counts as success, so any other code reports a failed
            // export.
            boolean result = (int) o == 1;
            // Recorded here so the cancel listener does not delete a finished PDF.
            successs = result;

            //结束标志
            MainApp.getInstance().setNoThreadLoadImage(true);

            if (result) {

                // The media scanner broadcast lets other apps see the new PDF.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(pdfPath)));
                activity.sendBroadcast(intent);
                if (pdfDialog != null && progressTextView != null) {
                    vProgressBar.setProgress(100);
                    progressTextView.setText(String.valueOf(100));
                }
                // Temp case: remove the existing file at the export path, copy the temp PDF there,
                // delete the temp copy, and point pdfPath at the final file. This way "view now"
                // opens the right file.
                if (isTemp) {
                    String exportPath = getPdfExportPath(activity, filePath);
                    File file = new File(exportPath);
                    if (file.exists())
                        file.delete();
                    FileUtil.copyFile(pdfPath, exportPath);
                    new File(pdfPath).delete();
                    pdfPath = exportPath;
                }

            }

            // The result dialog appears 500 ms after completion. showExportResultDialog dismisses
            // the progress dialog only after the result dialog is shown.
            new android.os.Handler().postDelayed(() -> showExportResultDialog(result), 500);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pdfDialog != null && !pdfDialog.isShowing()) {
                pdfDialog.show();
            }

            //开始标志
            MainApp.getInstance().setNoThreadLoadImage(false);
        }

        @Override
        public void onProgress(int progress) {

            // Progress is reported by the FileHelper export running in doInBackground, so it is
            // posted to the UI thread before touching views.
            activity.runOnUiThread(() -> updateProgress(progress));


        }
    }


    abstract class SubQuickOptionTextStyle extends QuickOptionAbstract {

        // 文本样式: 项目符号, 编号

        // 水平对齐: 左对齐, 居中对齐

        abstract void onMoreClicked();

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_wp_text_style;
        }

        @Override
        public boolean isGroupOptionRadio(int groupId) {
            // Both groups are not radio groups, so the checked item can be cleared. That arrives
            // as checkedId -1.
            return groupId == R.id.yozo_ui_option_quick_id_wp_text_style_group
                    || groupId == R.id.yozo_ui_option_quick_id_wp_para_hor_align_group
                    ? false : super.isGroupOptionRadio(groupId);
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_option_quick_id_wp_text_style_group) {
                // Clearing the list style sends action 62 with 0. Bullets send 1 and numbers send
                // 8, the same values setViewState maps back.
                if (checkedId == -1) {
                    performAction(62, 0);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_bullets_01) {
                    performAction(62, 1);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_numbers_01) {
                    performAction(62, 8);
                }
            } else if (groupId == R.id.yozo_ui_option_quick_id_wp_para_hor_align_group) {
                // Clearing alignment sends a different action (51) from selecting left (48) or
                // center (47).
                if (checkedId == -1) {
                    performAction(51, 1);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_left) {
                    performAction(48, 0);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_center) {
                    performAction(47, 1);
                }
            }
            // The base handler runs after the action has been performed.
            super.onGroupCheckedChanged(groupId, checkedId);
        }

        @Override
        public void onQuickOptionClicked(View view) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_wp_sub_quick_option_id_para_indent_decrease) {
                performAction(405, null);
            } else if (viewId == R.id.yozo_ui_wp_sub_quick_option_id_para_indent_increase) {
                performAction(406, null);
            }
        }

        @Override
        public void onQuickOptionMore() {
            onMoreClicked();
        }

        @Override
        void setViewState() {
            /* 文本样式 */
            Integer listStyle = (Integer) getActionValue(62);
            // The list-style group is refreshed only when action 62 has a value. Any value other
            // than 1 or 8 clears the selection.
            if (listStyle != null) {
                int id = -1;
                if (listStyle == 1) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_bullets_01;
                } else if (listStyle == 8) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_numbers_01;
                }
                optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_option_quick_id_wp_text_style_group, id);
            }
            /* 水平对齐 */
            Object[] rf = (Object[]) getActionValue(55);
            // The alignment group is always refreshed. Element 7 of the action 55 array selects
            // left for 0 and center for 1; anything else clears the selection.
            int id = -1;
            if (rf != null) {
                int runTypeId = (int) rf[7];
                if (runTypeId == 0) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_left;
                } else if (runTypeId == 1) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_center;
                }
            }
            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_option_quick_id_wp_para_hor_align_group, id);
        }
    }

    abstract class SubQuickOptionPictureEffect extends QuickOptionAbstract {


        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_picture_effect_group;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        /**
         * Each row pairs a shadow type with its button id. Lookups go both ways, so the two
         * columns must stay one-to-one.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                //阴影类型
                {0, R.id.yozo_ui_ss_quick_option_id_picture_effect_01},
                {1, R.id.yozo_ui_ss_quick_option_id_picture_effect_02},
                {3, R.id.yozo_ui_ss_quick_option_id_picture_effect_03},
                {9, R.id.yozo_ui_ss_quick_option_id_picture_effect_04},
                {7, R.id.yozo_ui_ss_quick_option_id_picture_effect_05},
        };

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_ss_quick_option_id_picture_effect_group) {
                // An unmatched checkedId falls back to the first entry's shadow type, 0.
                int shadowType = SHAPE_EFFECT_SHADOW_MAP[0][0];
                for (int[] pos : SHAPE_EFFECT_SHADOW_MAP) {
                    if (checkedId == pos[1]) {
                        shadowType = pos[0];
                        break;
                    }
                }
                performAction(100, shadowType);
            }
        }

        abstract void onEffectMore();

        @Override
        public void onQuickOptionMore() {
            onEffectMore();
        }

        @Override
        void setViewState() {
            int shadowType = (int) getActionValue(100);
            // A shadow type missing from the map leaves nothing checked.
            int checkedId = -1;
            for (int[] pos : SHAPE_EFFECT_SHADOW_MAP) {
                if (shadowType == pos[0]) {
                    checkedId = pos[1];
                    break;
                }
            }

            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_ss_quick_option_id_picture_effect_group, checkedId);
        }
    }

    public class WpSubQuickOptionTableStyle extends QuickOptionAbstract {
        /**
         * Style values here must match those sent to action 130 in onGroupCheckedChanged, because
         * setViewState compares value[0] against this first column.
         */
        private final int[][] TABLE_STYLE = {
                {18, R.id.yozo_ui_wp_quick_option_id_table_style_01},
                {25, R.id.yozo_ui_wp_quick_option_id_table_style_02},
                {32, R.id.yozo_ui_wp_quick_option_id_table_style_03},
                {39, R.id.yozo_ui_wp_quick_option_id_table_style_04},
                {46, R.id.yozo_ui_wp_quick_option_id_table_style_05},
        };

        int mainOptionId;

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_free_table_style;
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_wp_quick_option_id_table_style_group) {
                if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_01) {
                    activity.performAction(130, new Integer(18));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_02) {
                    activity.performAction(130, new Integer(25));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_03) {
                    activity.performAction(130, new Integer(32));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_04) {
                    activity.performAction(130, new Integer(39));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_05) {
                    activity.performAction(130, new Integer(46));
                }
            }
        }

        @Override
        public void onQuickOptionMore() {
            // mainOptionId 0 means there is no main option to open before showing the table style
            // page.
            if (mainOptionId != 0) {
                showMainOptionFromQuick(mainOptionId, false);
            }
            showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_style_more);
        }

        @Override
        void setViewState() {
            int[] value = (int[]) getActionValue(130);
            int checkedId = -1;
            if (null != value) {
                for (int[] item : TABLE_STYLE) {
                    if (value[0] == item[0]) {
                        checkedId = item[1];
                        break;
                    }
                }
            }
            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_wp_quick_option_id_table_style_group, checkedId);
        }
    }

    /**
     * 插入图片子快捷选项:
     * 图片
     * 拍照
     */
    public class SubQuickOptionInsertPicture extends QuickOptionAbstract implements View.OnClickListener {
        private View detailView;


        /**
         * The view is inflated once per instance and reused by getView.
         */
        SubQuickOptionInsertPicture() {
          detailView = View.inflate(activity, R.layout.yozo_ui_sub_quick_option_insert_picture, null);
            detailView.findViewById(R.id.yozo_ui_quick_option_id_insert_picture).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_quick_option_id_insert_take_photo).setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_quick_option_id_insert_picture) {
                /* 图片 */
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        // A null uri, as from a cancelled pick or photo, inserts nothing.
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
            } else if (viewId == R.id.yozo_ui_quick_option_id_insert_take_photo) {
                /* 拍照 */
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
            }
        }

        @Override
        void setViewState() {
        }
    }


    abstract class ObjectGradientFillOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView;
        private OptionGroupRecyclerView objectGradientFillView;
        private com.android.java.awt.Color[] colorArray;
        private float[] factorArray;


        /**
         * Uses the outer activity, so it must already be set when this option is constructed.
         */
        ObjectGradientFillOption() {
            super(activity.getResources().getString(R.string.yozo_ui_option_text_color_gradient));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_gradient_fill, null);
            objectGradientFillView = detailView.findViewById(R.id.yozo_ui_pg_option_id_object_gradient_fill);
            objectGradientFillView.setCallback(this);
            objectGradientFillView.setHasFixedSize(true);
            objectGradientFillView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group) {
                // Sends the checked preset index together with the colors and factors last read in
                // setViewState. setViewState must therefore run before any selection, or both
                // arrays are null.
                performAction(91,
                        new Object[]{checkedId, colorArray, factorArray});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {

        }

        @Override
        void setViewState(Object objects) {
            Object[] value = (Object[]) getActionValue(91);
            // value[0] is the current preset index, and -1 means no preset is checked.
            int hTile = (Integer) value[0];
            colorArray = (com.android.java.awt.Color[]) value[1];
            factorArray = (float[]) value[2];
            ArrayList<BufferedImage> images = (ArrayList<BufferedImage>) getActionValue(656);

            objectGradientFillView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    return new Object[]{position,
                            R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group,
                            images.get(position).getBitmap()};
                }

                @Override
                public int getItemCount() {
                    // The list always shows 18 presets, so the images list from action 656 needs
                    // at least 18 entries.
                    return 18;
                }
            });
            if (hTile != -1) {
                objectGradientFillView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group, hTile);
            }
        }
    }



    /**
     * Preset style gallery shared by shapes and lines. Subclasses supply the selection type, the
     * current selection and the handling of a picked preset.
     */
    abstract class ObjectPresetStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
        private boolean isLine = false;

        /**
         * Field initializers below run before this body even though they appear later in the
         * source, so objectPresetStyleView is already bound when the callback is attached here.
         */
        ObjectPresetStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_shape_preset_style));
            objectPresetStyleView.setCallback(this);
            objectPresetStyleView.setHasFixedSize(true);
            objectPresetStyleView.setNestedScrollingEnabled(false);
        }


        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_preset_style, null);
        private OptionGroupRecyclerView objectPresetStyleView = detailView.findViewById(R.id.yozo_ui_pg_option_id_object_preset_style);

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {

            int type = getSelectType();
            // Reset on every call so that a line selected earlier does not leave the next shape
            // showing line presets.
            isLine = false;
            // selection type 10 is a line, which has its own preset styles
            if (type == 10) {
                isLine = true;
            }
            // Thumbnail images for the presets, read once per setViewState and held by the data
            // callback below.
            ArrayList<BufferedImage> images = (ArrayList<BufferedImage>) getActionValue(654);
            OptionGroupAdapterAbstract.GetDataCallback getDataCallback = new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int pos) {
                    // Indexes the image list captured in setViewState directly, so action 654 must
                    // supply at least as many images as getItemCount reports (21 for lines, 35
                    // otherwise) or binding throws. Each item carries its position, the shared
                    // group id and its image.
                    return new Object[]{pos, R.id.yozo_ui_pg_option_id_shape_preset_style_group, images.get(pos).getImage()};
                }

                @Override
                public int getItemCount() {
                    return isLine ? 21 : 35;
                }
            };
            objectPresetStyleView.setData(getDataCallback);

            int selected = 0;
            if (isLine) {
                selected = getSelectLinePresetStyle();
            } else {
                selected = getSelectShapePresetStyle();
            }
            // Checks the current preset from the line or shape getter, matching the list that was
            // just set.
            objectPresetStyleView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_preset_style_group, selected);
        }

        abstract int getSelectType();

        /**
         * Individual item checks and clicks are ignored; only group selection changes act.
         */
        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int viewId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int viewId) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int viewId) {
            if (groupId == R.id.yozo_ui_pg_option_id_shape_preset_style_group) {
                // Dispatches by the isLine value from the most recent setViewState, so a change is
                // routed to the line or shape handler matching the list currently shown.
                if (this.isLine) {
                    onLinePresetStyleChanged(viewId);
                } else {
                    onShapePresetStyleChanged(viewId);
                }
            }
        }

        abstract void onLinePresetStyleChanged(int lineStyle);

        abstract void onShapePresetStyleChanged(int shapeStyle);

        abstract int getSelectLinePresetStyle();

        abstract int getSelectShapePresetStyle();
    }

    /**
     * Option page for X-axis chart elements. Each control maps to one action id: 173 label, 175
     * major grid, 176 minor grid, 177 and 178 major and minor tick, 179 title on or off, 180 title
     * text, 181 axis line.
     */
    protected class ChartXAxisOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem_xaxis, null);
        private OptionGroupCheckbox axisTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check);
        private TextView axisTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title);
        private View disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_unchecked);

        private OptionGroupCheckbox chartXLabel = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_label);
        private OptionGroupCheckbox chartXMGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_grid);
        private OptionGroupCheckbox chartXSGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_subgrid);
        private OptionGroupCheckbox chartXLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_line);
        private AppCompatCheckBox chartXMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick);
        private AppCompatCheckBox chartXMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick);
        private View disableYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick_unchecked);
        private View disableYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick_unchecked);

        ChartXAxisOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_x_axis));
            axisTitleText.setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            // A null value here would throw when unboxed below, so action 179 must always yield a
            // Boolean.
            Boolean axisCheck = (Boolean) getActionValue(179);
            // The listener is detached while stored state is restored, so setChecked does not echo
            // the value just read back out as a performAction.
            axisTitleCheck.setOnCheckedChangeListener(null);
            axisTitleCheck.setChecked(axisCheck);
            axisTitleCheck.setOnCheckedChangeListener(this);
            String axisText = (String) getActionValue(180)
                    + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            axisTitleText.setText(axisText);
            if (axisCheck) {
                disableCheckTitle.setVisibility(View.GONE);
                axisTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                axisTitleText.setClickable(false);
            }

            // Values for the remaining X-axis elements, each expected to be a non-null Boolean for
            // the same unboxing reason as above.
            Boolean labelCheck = (Boolean) getActionValue(173);
            Boolean gridCheck = (Boolean) getActionValue(175);
            Boolean subGridCheck = (Boolean) getActionValue(176);
            Boolean lineCheck = (Boolean) getActionValue(181);
            Boolean majorTickCheck = (Boolean) getActionValue(177);
            Boolean minorTickCheck = (Boolean) getActionValue(178);

            // Same detach, restore, reattach order for the six element checkboxes, so repopulating
            // the page sends no actions.
            chartXLabel.setOnCheckedChangeListener(null);
            chartXMGrid.setOnCheckedChangeListener(null);
            chartXSGrid.setOnCheckedChangeListener(null);
            chartXLine.setOnCheckedChangeListener(null);
            chartXMajorTick.setOnCheckedChangeListener(null);
            chartXMinorTick.setOnCheckedChangeListener(null);

            chartXLabel.setChecked(labelCheck);
            chartXMGrid.setChecked(gridCheck);
            chartXSGrid.setChecked(subGridCheck);
            chartXLine.setChecked(lineCheck);
            chartXMajorTick.setChecked(majorTickCheck);
            chartXMinorTick.setChecked(minorTickCheck);

            chartXLabel.setOnCheckedChangeListener(this);
            chartXMGrid.setOnCheckedChangeListener(this);
            chartXSGrid.setOnCheckedChangeListener(this);
            chartXLine.setOnCheckedChangeListener(this);
            chartXMajorTick.setOnCheckedChangeListener(this);//add listener
            chartXMinorTick.setOnCheckedChangeListener(this);

            // The tick options depend on the axis line: while the line is off, the overlay views
            // stay visible over both tick checkboxes.
            if (lineCheck) {
                disableYMajorTick.setVisibility(View.GONE);
                disableYMinorTick.setVisibility(View.GONE);
            } else {
                disableYMajorTick.setVisibility(View.VISIBLE);
                disableYMinorTick.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Only the two AppCompatCheckBox tick toggles arrive here; the OptionGroupCheckbox rows
         * use the overload below.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int viewId = compoundButton.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick) {
                performAction(177, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick) {
                performAction(178, checked);
            }
        }


        @Override
        public void onCheckedChanged(OptionGroupCheckbox groupCheckbox, boolean checked) {
            int viewId = groupCheckbox.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check) {
                performAction(179, checked);
                // The title is read after action 179 has been performed and shown followed by the
                // tip string; when unchecked, only the tip is shown and the title row cannot be
                // clicked.
                if (checked) {
                    //get axis value
                    String xTextString = (String) getActionValue(180);
                    xTextString = xTextString
                            + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.GONE);
                    this.axisTitleText.setClickable(true);
                } else {
                    String xTextString = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.VISIBLE);
                    this.axisTitleText.setClickable(false);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_label) {
                performAction(173, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_grid) {
                performAction(175, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_subgrid) {
                performAction(176, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_line) {
                // Overlays are updated before action 181 is performed, keeping the same
                // line-gates-ticks rule as setViewState.
                if (checked) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }

                performAction(181, checked);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_axis_title) {
                // The second argument selects the axis: 1 here for X, 2 on the Y-axis page.
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 1);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // An empty or null title turns the axis title off in the UI. The checkbox
                        // is unchecked with its listener detached, so no action 179 is sent from
                        // here.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            axisTitleText.setClickable(false);
                            axisTitleCheck.setOnCheckedChangeListener(null);
                            axisTitleCheck.setChecked(false);
                            axisTitleCheck.setOnCheckedChangeListener(ChartXAxisOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            axisTitleText.setClickable(true);
                        }
                        title = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        axisTitleText.setText(title);
                    }
                });
                chartTitleDialog.show();
                // The keyboard request is deferred 100 ms after show() so the dialog window can
                // appear first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            }
        }
    }

    /**
     * Y-axis counterpart of ChartXAxisOption: 182 label, 184 major grid, 185 minor grid, 186 and
     * 187 ticks, 188 title on or off, 189 title text, 190 axis line. The chart type from action
     * 163 can hide the title row.
     */
    protected class ChartYAxisOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem_yaxis, null);
        private OptionGroupCheckbox axisTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check);
        private RelativeLayout axisTitleRl = detailView.findViewById(R.id.yozo_ui_option_id_chart_elem_axis_title_rl);
        private View axisTitleLine = detailView.findViewById(R.id.yozo_ui_option_id_chart_elem_axis_title_line);
        private TextView axisTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title);
        private View disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_unchecked);

        private OptionGroupCheckbox chartYLabel = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_label);
        private OptionGroupCheckbox chartYMGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_grid);
        private OptionGroupCheckbox chartYSGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_subgrid);
        private OptionGroupCheckbox chartYLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line);
        private View chartYLineShadow = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line_shadow);
        private AppCompatCheckBox chartYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick);
        private AppCompatCheckBox chartYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick);
        private View disableYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick_unchecked);
        private View disableYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick_unchecked);


        ChartYAxisOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_y_axis));
            axisTitleText.setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {

            Boolean axisCheck = (Boolean) getActionValue(188);
            axisTitleCheck.setOnCheckedChangeListener(null);
            axisTitleCheck.setChecked(axisCheck);
            axisTitleCheck.setOnCheckedChangeListener(this);
            String axisTextString = (String) getActionValue(189)
                    + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            axisTitleText.setText(axisTextString);
            if (axisCheck) {
                disableCheckTitle.setVisibility(View.GONE);
                axisTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                axisTitleText.setClickable(false);
            }

            // Values for the remaining Y-axis elements, each expected to be a non-null Boolean
            // since they are unboxed by setChecked and the line check below.
            Boolean labelCheck = (Boolean) getActionValue(182);
            Boolean gridCheck = (Boolean) getActionValue(184);
            Boolean subGridCheck = (Boolean) getActionValue(185);
            Boolean majorTickCheck = (Boolean) getActionValue(186);
            Boolean minorTickCheck = (Boolean) getActionValue(187);
            Boolean lineCheck = (Boolean) getActionValue(190);

            chartYLabel.setOnCheckedChangeListener(null);
            chartYMGrid.setOnCheckedChangeListener(null);
            chartYSGrid.setOnCheckedChangeListener(null);
            chartYLine.setOnCheckedChangeListener(null);
            chartYMajorTick.setOnCheckedChangeListener(null);
            chartYMinorTick.setOnCheckedChangeListener(null);

            chartYLabel.setChecked(labelCheck);
            chartYMGrid.setChecked(gridCheck);
            chartYSGrid.setChecked(subGridCheck);
            chartYLine.setChecked(lineCheck);
            chartYMajorTick.setChecked(majorTickCheck);
            chartYMinorTick.setChecked(minorTickCheck);

            chartYLabel.setOnCheckedChangeListener(this);
            chartYMGrid.setOnCheckedChangeListener(this);
            chartYSGrid.setOnCheckedChangeListener(this);
            chartYLine.setOnCheckedChangeListener(this);
            chartYMajorTick.setOnCheckedChangeListener(this);//add listener
            chartYMinorTick.setOnCheckedChangeListener(this);

            // Only the first element of the chart type array is read, so action 163 must return a
            // non-empty int[].
            int[] intType = (int[]) getActionValue(163);
            // chart type 7 shows no axis title and keeps the tick options disabled
            if (intType[0] == 7) {
                axisTitleCheck.setVisibility(View.GONE);
                axisTitleRl.setVisibility(View.GONE);
                axisTitleLine.setVisibility(View.GONE);
                chartYLineShadow.setVisibility(View.VISIBLE);
                disableYMajorTick.setVisibility(View.VISIBLE);
                disableYMinorTick.setVisibility(View.VISIBLE);
            } else {
                axisTitleCheck.setVisibility(View.VISIBLE);
                axisTitleRl.setVisibility(View.VISIBLE);
                axisTitleLine.setVisibility(View.VISIBLE);
                chartYLineShadow.setVisibility(View.GONE);

                // Outside type 7 the tick overlays follow the axis line checkbox, as on the X-axis
                // page.
                if (lineCheck) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            int viewId = compoundButton.getId();
            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick) {
                performAction(186, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick) {
                performAction(187, checked);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox groupCheckbox, boolean checked) {

            int viewId = groupCheckbox.getId();
            // Same flow as the X-axis page: action 188 is performed first, then the title from 189
            // is shown with the tip string, or only the tip when unchecked.
            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check) {
                performAction(188, checked);
                if (checked) {
                    //get axis value
                    String xTextString = (String) getActionValue(189);
                    xTextString = xTextString
                            + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.GONE);
                    this.axisTitleText.setClickable(true);
                } else {
                    String xTextString = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.VISIBLE);
                    this.axisTitleText.setClickable(false);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_label) {
                performAction(182, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_grid) {
                performAction(184, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_subgrid) {
                performAction(185, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line) {
                // Overlays are updated before action 190 is performed, following the rule set in
                // setViewState.
                if (checked) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }

                performAction(190, checked);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_axis_title) {
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 2);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // Same handling as on the X-axis page: an empty or null title unchecks the
                        // title without sending action 188.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            axisTitleText.setClickable(false);
                            axisTitleCheck.setOnCheckedChangeListener(null);
                            axisTitleCheck.setChecked(false);
                            axisTitleCheck.setOnCheckedChangeListener(ChartYAxisOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            axisTitleText.setClickable(true);
                        }
                        title = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        axisTitleText.setText(title);
                    }
                });
                chartTitleDialog.show();
                // Deferred 100 ms after show() so the dialog window can appear before the keyboard
                // is requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            }
        }


    }

    protected class ChartColorSchemeOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;

        ChartColorSchemeOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_color_scheme));
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_color_scheme, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            performAction(590, indexOfItemId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            // Reads the current chart's type from action 163 and picks a color-scheme array
            // resource named after that type, so every chart type needs its own array resource
            // with the matching suffix.
            int[] type_subType = (int[])
                    activity.getActionValue(163);
            int type = type_subType[0];
            String arrayName = "yozo_ui_option_array_chart_color_scheme_group_" + type;
            int arrayId = activity.getResources().getIdentifier(arrayName, "array", activity.getPackageName());
            final TypedArray array = activity.getResources().obtainTypedArray(arrayId);
            final int groupId = array.getResourceId(0, 0);
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public int getItemCount() {
                    // Entry 0 of the array is the group id, and the items start at entry 1, so the
                    // item count is one less than the array length.
                    return array.length() - 1;
                }

                @Override
                public Object getItem(int index) {
                    // The item at position index is read from array entry index + 1 because entry
                    // 0 holds the group id.
                    Object object = new Object[]{index, groupId, array.getResourceId(index + 1, 0)};
                    if (index == getItemCount() - 1) {
                        // The typed array stays open until the last item is fetched and is
                        // recycled at that point.
                        array.recycle();
                    }
                    return object;
                }
            });
            // Action 590 returns the color index first and the background index second.
            int[] typeColors = (int[]) getActionValue(590);
            if (null != typeColors) {
                int colorIndex = typeColors[0];
                int colorBGIndex = typeColors[1];
                // The scheme is shown as checked only when the background index is -1.
                if (colorBGIndex == -1) {
                    // The color index wraps onto the eight entries of the group, so 10 checks item
                    // 2.
                    detailView.setGroupCheckedItem(groupId, colorIndex % 8);
                }
            }
        }
    }

    /**
     * Chart style page. It shows one thumbnail per style for the active chart and keeps the
     * thumbnails cached per chart and per chart type.
     */
    protected class ChartStyleOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;
        private Map<String, Bitmap[]> cacheIcons;

        ChartStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_style));
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_style, null);
            cacheIcons = new HashMap<>();
            detailView.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        private void loadCurrentStylesImages() {
            int[] asleIds = (int[]) getActionValue(163);
            // Packs the chart type into the upper 16 bits and the subtype into the lower bits, so
            // type 2 with subtype 3 gives 131075.
            int key = (asleIds[0] << 16) + asleIds[1];
            // 获取当前图表的objectId，配合样式key来确定是否重新加载图片。
            int objectId = ((SolidObject) ChartCommage.getActiveVChart().getApplicatinChart().getSolidObject()).getObjectID();
            // The object id and the packed key are joined as text, so object id 7 with key 131075
            // gives "7131075".
            String cacheKey = objectId + "" + key;
            MyAsyncTask task = new MyAsyncTask();
            task.execute(new String[]{cacheKey});
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            // -1 means no item is checked, so no style is applied.
            if (indexOfItemId == -1) {
                return;
            }
            // Picking the style that is already applied sends no action.
            if ((int) getActionValue(589) == indexOfItemId) {
                return;
            }
            performAction(589, indexOfItemId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            VChart vChart = ChartCommage.getActiveVChart();
            if (null != vChart) {
                Boolean isChagenThumbnail = vChart.isChangeStyleThumbnail();
                // When the chart reports changed style thumbnails, its cached entry is dropped so
                // the background task regenerates them instead of reusing stale images.
                if (isChagenThumbnail) {
                    int[] asleIds = (int[]) getActionValue(163);
                    int key = (asleIds[0] << 16) + asleIds[1];
                    int objectId = ((SolidObject) ChartCommage.getActiveVChart().getApplicatinChart().getSolidObject()).getObjectID();
                    // This has to build the same key as loadCurrentStylesImages, or the removal
                    // misses the cached entry.
                    String cacheKey = objectId + "" + key;
                    cacheIcons.remove(cacheKey);
                }
                loadCurrentStylesImages();
            }
        }

        private class MyAsyncTask extends AsyncTask<String, Void, Object> {
            @Override
            protected Object doInBackground(String... params) {
                // Thumbnails are generated only on a cache miss. A hit returns the cached array
                // without touching the looper.
                if (cacheIcons.get(params[0]) == null) {

                    // Gives this worker thread a Looper while the thumbnails are generated, but
                    // only if it has none yet.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Collection<Bitmap> res = emo.chart.model.ChartStyleThumbnails.getStyleThumbnails();
                    Bitmap[] mtemp = new Bitmap[0];
                    Bitmap[] icons = res.toArray(mtemp);
                    cacheIcons.put(params[0], icons);
                    // Quits the looper after generation. quitSafely lets messages that are already
                    // due run first.
                    if (Looper.myLooper()!=null){
                        Looper.myLooper().quitSafely();
                    }

                }
                return cacheIcons.get(params[0]);
            }

            @Override
            protected void onPostExecute(Object bitmaps) {
                // Runs on the main thread. The adapter gets one item per thumbnail, all in the
                // single chart-style group.
                detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int index) {
                        return new Object[]{index,
                                com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_ss_chart_style_id,
                                ((Bitmap[]) bitmaps)[index]};
                    }

                    @Override
                    public int getItemCount() {
                        return ((Bitmap[]) bitmaps).length;
                    }
                });
                // Action 589 gives the index of the style currently applied, and that style is
                // checked.
                int state = (int) getActionValue(589);
                detailView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_ss_chart_style_id,
                        state);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
    }

    /**
     * Subtype page for one chart type. It is opened from the chart type page with {operType, tag},
     * or with no object to show the active chart's current type.
     */
    protected class ChartSubTypeOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;
        private int operType;

        ChartSubTypeOption() {
            super(false);
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_type_subtype, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            // operType 1 changes the existing chart through action 163 and reports operType back
            // to the caller. Any other value sends action 44.
            int actionId = operType == 1 ? 163 : 44;
            if (operType == 1) {
                setResult(operType);
            }
            // Each group sends {chart type, subtype index}.
            if (groupId == R.id.yozo_ui_option_id_chart_type_00) {
                performAction(actionId, new int[]{0, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_01) {
                performAction(actionId, new int[]{1, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_02) {
                performAction(actionId, new int[]{2, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_03) {
                performAction(actionId, new int[]{3, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_04) {
                performAction(actionId, new int[]{4, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_05) {
                performAction(actionId, new int[]{5, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_06) {
                performAction(actionId, new int[]{6, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_07) {
                performAction(actionId, new int[]{7, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_08) {
                performAction(actionId, new int[]{8, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_09) {
                // From group 09 on, the chart type sent skips 9: group 09 sends 10, group 10 sends
                // 11 and group 11 sends 12.
                performAction(actionId, new int[]{10, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_10) {
                performAction(actionId, new int[]{11, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_11) {
                performAction(actionId, new int[]{12, indexOfItemId});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            int typeId = -1, subIndex = -1;
            // With no object, the type and subtype come from the active chart. If action 163 gives
            // nothing, the page is left unchanged.
            if (object == null) {
                int[] intArray = getActionValue(163)==null?null:
                        (int[]) getActionValue(163);
                if (null == intArray) {
                    return;
                }
                typeId = intArray[0];
                subIndex = intArray[1];
                operType = 1;
            } else {
                // The object is {operType, tag}, and the tag is a decimal chart type string.
                Object[] infos = (Object[]) object;
                operType = (int) infos[0];
                typeId = Integer.parseInt((String) infos[1]);
            }
            String title;
            int arrayId;
            switch (typeId) {
                case 0:
                    arrayId = R.array.yozo_ui_option_array_chart_type00_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_00);
                    break;
                case 1:
                    arrayId = R.array.yozo_ui_option_array_chart_type01_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_01);
                    break;
                case 2:
                    arrayId = R.array.yozo_ui_option_array_chart_type02_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_02);
                    break;
                case 3:
                    arrayId = R.array.yozo_ui_option_array_chart_type03_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_03);
                    break;
                case 4:
                    arrayId = R.array.yozo_ui_option_array_chart_type04_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_04);
                    break;
                case 5:
                    arrayId = R.array.yozo_ui_option_array_chart_type05_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_05);
                    break;
                case 6:
                    arrayId = R.array.yozo_ui_option_array_chart_type06_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_06);
                    break;
                case 7:
                    arrayId = R.array.yozo_ui_option_array_chart_type07_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_07);
                    break;
                case 8:
                    arrayId = R.array.yozo_ui_option_array_chart_type08_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_08);
                    break;
                case 9:
                    arrayId = R.array.yozo_ui_option_array_chart_type09_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_09);
                    break;
                case 10:
                    arrayId = R.array.yozo_ui_option_array_chart_type10_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_10);
                    break;
                case 11:
                    arrayId = R.array.yozo_ui_option_array_chart_type11_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_11);
                    break;
                default:
                    arrayId = 0;
                    title = "";
                    break;
            }
            // Entry 0 of the outer array is the group id, and entry 1 refers to the child array
            // that lists the items.
            final TypedArray array = activity.getResources().obtainTypedArray(arrayId);
            final int groupId = array.getResourceId(0, 0);
            final TypedArray child = activity.getResources().obtainTypedArray(array.getResourceId(1, 0));
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public int getItemCount() {
                    // The child array holds two resource ids per item, so a child of length 8
                    // gives 4 items.
                    return child.length() / 2;
                }

                @Override
                public Object getItem(int index) {
                    // Item 2 reads child entries 4 and 5.
                    int ix = index * 2;
                    Object object = new Object[]{index,
                            groupId,
                            child.getResourceId(ix, 0),
                            child.getResourceId(ix + 1, 0),
                    };
                    // Both typed arrays are recycled once the last item has been fetched.
                    if (index == getItemCount() - 1) {
                        child.recycle();
                        array.recycle();
                    }
                    return object;
                }
            });
            setTitle(title);
            if (object == null) {
                // The subtype read from the active chart is checked.
                detailView.setGroupCheckedItem(groupId, subIndex);
            } else {
                int[] ids = (int[]) getActionValue(163);// 将id点亮
                // When the page is opened from the type page, an item is checked only in edit mode
                // (operType 1) and only when the page shows the active chart's own type.
                if (operType == 1 && ids[0] == typeId) {
                    detailView.setGroupCheckedItem(groupId, ids[1]);
                }
            }

        }

    }

    /**
     * Chart type page with twelve type buttons. Each click opens the subtype page for the button's
     * tag and passes on the current operType.
     */
    protected class ChartTypeOption extends OptionAbstract implements
            View.OnClickListener {
        private View detailView;
        private OptionGroupButton type0Button, type1Button, type2Button, type3Button, type4Button,
                type5Button, type6Button, type7Button, type8Button, type9Button, type10Button, type11Button;
        private int operType;

        ChartTypeOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_type));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_type, null);
            type0Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_0);
            type1Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_1);
            type2Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_2);
            type3Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_3);
            type4Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_4);
            type5Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_5);
            type6Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_6);
            type7Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_7);
            type8Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_8);
            type9Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_9);
            type10Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_10);
            type11Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_11);
            type0Button.setOnClickListener(this);
            type1Button.setOnClickListener(this);
            type2Button.setOnClickListener(this);
            type3Button.setOnClickListener(this);
            type4Button.setOnClickListener(this);
            type5Button.setOnClickListener(this);
            type6Button.setOnClickListener(this);
            type7Button.setOnClickListener(this);
            type8Button.setOnClickListener(this);
            type9Button.setOnClickListener(this);
            type10Button.setOnClickListener(this);
            type11Button.setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity,detailView);

        }

        /**
         * Resets every type button to a transparent background.
         */
        private void initState() {
            type0Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type1Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type2Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type3Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type4Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type5Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type6Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type7Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type8Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type9Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type10Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type11Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            // The button tag carries the chart type that the subtype page parses as an integer.
            showOptionForResult(R.id.yozo_ui_option_id_chart_type_subtype, new Object[]{operType, v.getTag()});
        }

        @Override
        void onResult(int result, Object resultObject) {

            if (resultObject != null) {
                operType = (int) resultObject;
            }

        }

        @Override
        void setViewState(Object object) {
            // A null state object keeps the operType already stored.
            if (object != null) {
                operType = (int) object;
            }
        }
    }

    /**
     * Sign quick option. Subclasses supply the button ids and the resource, and this class keeps
     * the checked sign tool and sign mode in step.
     */
    abstract class QuickOptionSign extends QuickOptionAbstract {

        protected int subQuickOptionIdSignPen;
        protected int subQuickOptionIdSignRubber;

        protected int mainOptionIdSign;
        protected int mainOptionIdEdit;
        protected int subQuickOptionIdSignFluorescent;

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            int mode = 0;

            try {
                // Any failure reading 517 leaves mode at 0, which counts as "not 2", so 481 runs
                // before the tool is set.
                mode = (Integer) getActionValue(517);
            } catch (Exception e) {
            }
            int id = button.getId();
            // Pen, fluorescent pen and rubber are mutually exclusive. Checking one unchecks the
            // other two and records 0 for the ink tools or 1 for the rubber as the default state
            // of the current option.
            if (id == subQuickOptionIdSignPen) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(465, 0);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, false);
                    setDefaultSignState(optionView.currentOption(), 0);
                }
            } else if (id == subQuickOptionIdSignFluorescent) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(465, 1);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, false);
                    setDefaultSignState(optionView.currentOption(), 0);
                }
            } else if (id == subQuickOptionIdSignRubber) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(472, null);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, false);
                    setDefaultSignState(optionView.currentOption(), 1);
                }
            } else {
                // Buttons other than the three sign tools return here, so their changes never
                // reach the teardown below.
                return;
            }
            // Unchecking any of the three tools runs 429 and 355, turns sign mode off and records
            // -1, which setViewState reads as no tool chosen.
            if (!isChecked) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
                setDefaultSignState(optionView.currentOption(), -1);
            }
        }

        @Override
        public void onQuickOptionMore() {
            optionView.setExpanded(true);
        }

        @Override
        public int getQuickOptionRes() {
            return subQuickOptionSignRes;
        }

        protected int subQuickOptionSignRes;


        @Override
        public void onSubQuickOptionDismissed() {
            // Value 2 is the state in which the check handler skips 481. Only in that state are
            // 429 and 355 run before switching back to the edit option.
            int sign = (Integer) getActionValue(517);
            if (sign == 2) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
            }
            optionView.switchMainOption(mainOptionIdEdit);
        }

        @Override
        void setViewState() {
            int mode = (Integer) getActionValue(517);
            if (mode != 2) {

                performAction(481, null);
                Integer state = getDefaultSignState(optionView.currentOption());
                // no sign tool chosen yet: start with the pen ink
                if (state == null || state == -1) {
                    performAction(465, 0);
                }

            }


            // The checked states come from the live tool (474) and ink (465) values, not the
            // recorded default. Tool 0 with ink 0 checks the pen, tool 0 with ink 1 checks the
            // fluorescent pen, and tool 1 checks the rubber.
            final int tool = (Integer) getActionValue(474);
            final int inkType = (Integer) getActionValue(465);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, tool == 0 && inkType == 0);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, tool == 0 && inkType == 1);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, tool == 1);
            onSignModeChanged(true);
            showMainOptionFromQuick(mainOptionIdSign, false);

        }


    }


    /**
     * Cell-border page. The picked border button is sent with action 146 together with the current
     * colour, line style and width.
     */
    public class SsEditCellBorderOption extends OptionAbstract implements
            View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;

        /**
         * These shadow the outer fields of the same names. Colour and style picked on this page
         * are kept apart from the ones WpEditCellBorderOption uses.
         */
        public int mBorderLineColor;
        private int mBorderLineStyle;
        private float mBorderLineWidthValue;

        private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

        private int type = -1;

        /**
         * The no-argument form starts with line style 0 and the type form with style 1. Both start
         * with black and width 0.5.
         */
        SsEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_group_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style).setOnClickListener(this);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 0;
            mBorderLineWidthValue = 0.5f;
        }

        SsEditCellBorderOption(int type) {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            this.type = type;
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_group_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style).setOnClickListener(this);

            OptionGroupButton btn = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color);
            // App type 1 gets the wp line-colour icon; every other type gets the pg icon.
            btn.setIconRes(MainApp.getInstance().getAppType() == 1
                    ? R.drawable.yozo_ui_option_icon_wp_cell_border_line_color
                    : R.drawable.yozo_ui_option_icon_pg_cell_border_line_color);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 1;
            mBorderLineWidthValue = 0.5f;
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            showOptionForResult(v.getId(), null);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {
            if (parent.getId() != R.id.yozo_ui_ss_option_id_cell_border_group_all) {
                return;
            }
            int borderIndex;
            // position carries the clicked item's resource id, not a list index. An unmatched id
            // falls back to 0, the all-borders entry.
            if (position == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                borderIndex = 0;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                borderIndex = 1;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                borderIndex = 2;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                borderIndex = 3;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                borderIndex = 4;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                borderIndex = 5;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                borderIndex = 6;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                borderIndex = 7;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                borderIndex = 8;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                borderIndex = 9;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                borderIndex = 10;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                borderIndex = 11;
            } else {
                borderIndex = 0;
            }


            // Only type 0 remaps the button index through TABLE_Border_INDEX. The no-argument
            // constructor leaves type at -1, so that instance sends the raw index 0 to 11. For
            // example, outside border is index 1: it is sent as 1 here, or as
            // TABLE_Border_INDEX[1] = 3 for type 0.
            if (type == 0) {
                performAction(146, new Object[]{
                        TABLE_Border_INDEX[borderIndex],
                        mBorderLineColor,
                        mBorderLineStyle,
                        mBorderLineWidthValue});
            } else

                performAction(146, new Object[]{
                        borderIndex,
                        mBorderLineColor,
                        mBorderLineStyle,
                        mBorderLineWidthValue});
        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {

        }

        @Override
        void onResult(int optionId, Object result) {
            if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
                mBorderLineColor = result != null ? (int) result : com.android.java.awt.Color.BLACK.getRGB();
            } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
                Object[] results = (Object[]) result;
                mBorderLineStyle = (int) results[0];
                mBorderLineWidthValue = (float) results[1];
            }
        }

        @Override
        void setViewState(Object state) {

        }
    }

    /**
     * Line-style page. It reports the chosen style id and width through setResult, and outside
     * application type 0 it also restyles the selected table borders directly.
     */
    public class SsEditCellBorderStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        public final int[] BORDER_LINE_STYLE_IDS = {
                0,
                1,
                2,
                2,
                4,
                5,
                2,
                4,
                5,
                0,
                0,
                6};

        /**
         * Every entry is the matching BORDER_LINE_STYLE_IDS entry plus one. For example, index 6
         * gives 2 there and 3 here. The three arrays stay parallel with 12 entries each, indexed
         * by style01 to style12.
         */
        public final int[] BORDER_LINE_STYLE_IDS_TABLE = {
                1,
                2,
                3,
                4,
                5,
                6,
                3,
                5,
                6,
                1,
                1,
                7};

        /**
         * These widths pair by index with the two id arrays. For example, style07 (index 6) yields
         * id 2 or 3 and width 1.5.
         */
        public final float[] BORDER_LINE_THNS = {
                0.75f,//0
                0.25f,//1
                0.25f,//2
                0.5f,//3
                0.5f,//4
                0.75f,//5
                1.5f,//6
                1.5f,//7
                1.5f,//8
                1.5f,//9
                2.25f,//10
                0.75f//11
        };

        private View detailView;

        SsEditCellBorderStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_cell_border_style));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_style, null);

            OptionGroupRecyclerView cellBorderWidth =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style);
            // style01 starts checked, which matches index 0 in the style tables.
            cellBorderWidth.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_border_style_group,
                    R.id.yozo_ui_ss_option_id_cell_border_style01);
            cellBorderWidth.setCallback(this);
        }


        @Override
        public View getView() {
            return detailView;
        }


        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {
            if (groupId != R.id.yozo_ui_ss_option_id_cell_border_style_group) {
                return;
            }
            int index;
            if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style01) {
                index = 0;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style02) {
                index = 1;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style03) {
                index = 2;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style04) {
                index = 3;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style05) {
                index = 4;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style06) {
                index = 5;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style07) {
                index = 6;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style08) {
                index = 7;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style09) {
                index = 8;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style10) {
                index = 9;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style11) {
                index = 10;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style12) {
                index = 11;
            } else {
                // Unknown ids fall back to index 0, the first style.
                index = 0;
            }

            // outside the spreadsheet the style is also applied to the selected table borders
            if (activity.getApplicationType() != 0) {
                // A non-null value from 604 is used as the editor. The active editor from
                // PUtilities stands in only when that value is null, and with neither there is no
                // table update.
                Object tableCellBorder = activity.getActionValue(604);
                SimpleTextView editor = null;
                if (tableCellBorder != null)
                    editor = (SimpleTextView) tableCellBorder;
                if (editor == null)
                    editor = PUtilities.getActiveEditor();
                if (editor != null) {
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);

                    int type = TableUtils.getSelectType(editor);
                    if (borderAttr != null) {
                        Loger.i("borderAttr === " + borderAttr.getShapeVariant() + "," + type + "," + isSame(borderAttr));
                    }
                    // The attribute is edited only when its shape variant is not 4, or when it is
                    // 4, the selection type is 2, 3, 6, 8 or 9, and isSame agrees. Otherwise
                    // nothing is sent for the table.
                    if (borderAttr != null && (borderAttr.getShapeVariant() != 4 || (borderAttr.getShapeVariant() == 4 &&
                            (type == 6 || type == 8 || type == 9 || type == 2 || type == 3)
                            && isSame(borderAttr)))) {
                        // Each side whose flag is on gets the new style id and has its flag set
                        // again. Sides whose flag is off keep their old index.
                        if (borderAttr.isSecondSet()) {
                            borderAttr.setSecondIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setSecondSet(true);
                        }
                        if (borderAttr.isThirdSet()) {
                            borderAttr.setThirdIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setThirdSet(true);
                        }
                        if (borderAttr.isEndSet()) {
                            borderAttr.setEndIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setEndSet(true);
                        }
                        if (borderAttr.isStartSet()) {
                            borderAttr.setStartIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setStartSet(true);
                        }
                        if (borderAttr.isMidSet()) {
                            borderAttr.setMidIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setMidSet(true);
                        }
                        if (borderAttr.isFirstSet()) {
                            borderAttr.setFirstIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setFirstSet(true);
                        }
                        performAction(146, borderAttr);
                    }
                }
            }

            // The result is an Object[] holding an Integer and a Float.
            // SsEditCellBorderOption.onResult unboxes it with (int) and (float), so changing
            // either element's type breaks those casts.
            if (activity.getApplicationType() != 0)
                setResult(new Object[]{BORDER_LINE_STYLE_IDS_TABLE[index], BORDER_LINE_THNS[index]});
            else
                setResult(new Object[]{BORDER_LINE_STYLE_IDS[index], BORDER_LINE_THNS[index]});
        }

        @Override
        void setViewState(Object state) {
        }


    }

    /**
     * This option has no border fields of its own. It reads and writes the outer mBorderLineColor,
     * mBorderLineStyle and mBorderLineWidthValue, and it always remaps through the outer
     * TABLE_Border_INDEX, with no type check.
     */
    public class WpEditCellBorderOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        public View detailView;

        WpEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_more, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more).setOnClickListener(this);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 1;
            mBorderLineWidthValue = 0.5f;
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        void setViewState(Object state) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            // Only the "more" button opens the full border dialog; the group list is handled in
            // onItemClicked.
            if (v.getId() == R.id.yozo_ui_ss_option_id_cell_border_more) {
                new CellBorderDialog(castActivity()).show();
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {
            if (parent.getId() != R.id.yozo_ui_ss_option_id_cell_border_all) {
                return;
            }
            int borderIndex;
            if (position == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                borderIndex = 0;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                borderIndex = 1;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                borderIndex = 2;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                borderIndex = 3;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                borderIndex = 4;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                borderIndex = 5;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                borderIndex = 6;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                borderIndex = 7;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                borderIndex = 8;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                borderIndex = 9;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                borderIndex = 10;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                borderIndex = 11;
            } else {
                borderIndex = 0;
            }

            performAction(146, new Object[]{
                    TABLE_Border_INDEX[borderIndex],
                    mBorderLineColor,
                    mBorderLineStyle,
                    mBorderLineWidthValue});
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {

        }


    }


    /**
     * Option page for sign (ink) mode with pen type, color and width. The current state is read
     * back through getActionValue and mirrored into the views by refreshSignViewByState.
     */
    abstract class SignOption extends OptionAbstract
            implements OptionGroupRecyclerView.Callback
            , RatingSeekBar.OnValueChangedListener,
            OptionGroupAdapterAbstract.ItemStateProvider,
            RatingSeekBar.StateProvider {

        /**
         * Stroke widths indexed by the width rating (0..5) for sign index 0. Rating 2 gives 4.5f.
         */
        private float[] PEN_SIZE_MAP_1 = {2.25f, 3, 4.5f, 9f, 13.5f, 18f};
        /**
         * Stroke widths for sign index 1, which is drawn wider. Rating 2 gives 18f.
         */
        private float[] PEN_SIZE_MAP_2 = {9f, 13.5f, 18f, 22.5f, 27f, 31.5f};
        /**
         * Pairs of {option view id, resolved color}. Field initializers run before the constructor
         * body, so activity must already be usable here.
         */
        private int[][] SIGN_COLOR_MAP = {
                {R.id.yozo_ui_option_id_sign_color_black, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)},
                {R.id.yozo_ui_option_id_sign_color_blue, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)},
                {R.id.yozo_ui_option_id_sign_color_green, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)},
                {R.id.yozo_ui_option_id_sign_color_yellow, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)},
                {R.id.yozo_ui_option_id_sign_color_red, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red_sign)}
        };

        /**
         * Returns null for ids without a fixed color, such as the "more" item, so callers can
         * ignore those selections.
         */
        private Integer getColorValueByViewId(int viewId) {
            for (int[] signs : SIGN_COLOR_MAP) {
                if (signs[0] == viewId) {
                    return signs[1];
                }

            }
            return null;
        }

        /**
         * Returns View.NO_ID when the color is not one of the fixed swatches, which marks it as a
         * custom color. If two entries share a color, the first one wins.
         */
        private int getColorViewIdByValue(int value) {
            for (int[] signs : SIGN_COLOR_MAP) {
                if (signs[1] == value) {
                    return signs[0];
                }
            }
            return View.NO_ID;
        }

        View detailView;
        protected OptionGroupRecyclerView signTypeView;
        private OptionGroupRecyclerView signColorView;
        private ImageView signWidthPreview;
        private MoreColorDrawable moreColorDrawable;
        private ArrayList<int[]> signColorDataList;

        private OptionGroupAdapterAbstract.GetDataCallback signColorGetDataCallback;

        private RatingSeekBar signWidthView;

        private View signColorLabel;
        private View signWidthLabel;
        private int previewIconSize;
        /**
         * Null until refreshSignViewByState first runs. After that it holds {pen type, sign index,
         * color, width}.
         */
        private int[] signParams;

        SignOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_sign, null);
            signTypeView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signTypeView.setCallback(this);


            signColorView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_color);
            signColorView.setCallback(this);

            moreColorDrawable = new MoreColorDrawable(activity, null);
            final Resources resources = activity.getResources();

            // each color entry spans three array items: id, value, icon
            signColorDataList = new ArrayList<>();
            // The array length must be a multiple of three, or the last entry would read past the
            // end.
            TypedArray typedArray = resources.obtainTypedArray(R.array.yozo_ui_option_group_sign_color_group);
            int len = typedArray.length();
            for (int i = 0; i < len; i += 3) {
                signColorDataList.add(new int[]{
                        typedArray.getResourceId(i, 0),
                        typedArray.getResourceId(i + 1, 0),
                        typedArray.getResourceId(i + 2, 0)
                });
            }
            // The typed array must not be touched after recycle, so every entry is copied into
            // signColorDataList first.
            typedArray.recycle();

            signColorGetDataCallback = new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    int[] id_value_icon = signColorDataList.get(position);
                    Drawable icon;
                    // The "more" entry shows the live custom-color drawable inset by padding
                    // instead of a static icon.
                    if (id_value_icon[0] == R.id.yozo_ui_option_id_sign_color_more) {
                        float fixed = resources.getDimension(R.dimen.yozo_ui_option_color_padding_size);
                        // The float-inset constructor of InsetDrawable exists only from API 26.
                        // Older versions take whole pixels, so 4.6px becomes 5.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            icon = new InsetDrawable(moreColorDrawable, fixed);
                        }else {
                            icon = new InsetDrawable(moreColorDrawable, Math.round(fixed));
                        }
                    }else {
                        icon = resources.getDrawable(id_value_icon[2]);
                    }
                    // The adapter receives {id, value resource, icon}. The value comes from
                    // getResourceId, not from SIGN_COLOR_MAP.
                    return new Object[]{id_value_icon[0], id_value_icon[1], icon};
                }

                @Override
                public int getItemCount() {
                    return signColorDataList.size();
                }
            };
            signColorView.setData(signColorGetDataCallback);


            signWidthView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_size_rating);
            signWidthView.setListener(this);
            NightModeHelper.setViewNightMode(activity,signWidthView,0);
            signWidthPreview = detailView.findViewById(R.id.yozo_ui_option_id_sign_width_preview);
            signColorLabel = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_color_label);
            signWidthLabel = detailView.findViewById(R.id.yozo_ui_option_id_sign_width_label);
            previewIconSize = activity.getResources().getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_title_button_size);
            // init runs inside this constructor, before subclass field initializers, so it must
            // not rely on the subclass's own fields. The state providers are attached only after
            // it.
            init();
            signTypeView.setItemStateProvider(this);
            signColorView.setItemStateProvider(this);
            signWidthView.setStateProvider(this);
        }

        @Override
        public int getQuickOptionRes(boolean horizontal) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int anchor) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {
            int viewId = view.getId();
            // Only selections in the color group with a fixed color are applied. The "more" item
            // is handled in onItemClicked.
            if (viewId == R.id.yozo_ui_option_id_sign_pen_color) {
                if (groupId == R.id.yozo_ui_option_id_sign_color_group) {
                    Integer color = getColorValueByViewId(itemId);
                    if (color != null) {
                        performAction(469, color);
                        refreshSignViewByState();
                    }
                }

            }
        }

        /**
         * Holds the pen type seen after the last type toggle. It is -1 when no sign mode was
         * active.
         */
        private int defaultSignState = -1;

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_sign_pen_type) {
                if (checked) {
                    // Needs signParams to be filled already, which means refreshSignViewByState
                    // has run. -1 means the mode read by action 517 was not 2, so action 481 is
                    // sent before a pen type is chosen.
                    if (signParams[0] == -1) {
                        performAction(481, null);
                    }
                    if (itemId == R.id.yozo_ui_option_id_sign_pen || itemId == R.id.yozo_ui_option_id_sign_fluorescent) {
                        // The tip dialog is shown for both ink types but not for the rubber.
                        // Nothing runs after it is dismissed.
                        showScrollWidthTwoFingerTipDialog(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                    if (itemId == R.id.yozo_ui_option_id_sign_pen) {
                        performAction(465, 0);
                    } else if (itemId == R.id.yozo_ui_option_id_sign_fluorescent) {
                        performAction(465, 1);
                    } else if (itemId == R.id.yozo_ui_option_id_sign_rubber) {
                        performAction(472, null);
                    }
                    onSignModeChanged(true);
                } else {
                    // Unchecking any type leaves sign mode through actions 429 and 355.
                    performAction(429, null);
                    performAction(355, null);
                    onSignModeChanged(false);
                }
                // The state is re-read after the actions so the views and defaultSignState reflect
                // what was actually applied.
                refreshSignViewByState();
                defaultSignState = signParams[0];
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_sign_pen_color) {
                if (itemId == R.id.yozo_ui_option_id_sign_color_more) {
                    //选择更多颜色
                    int[] isfState = signParams;
                    // Index 2 is the color. It is MIN_VALUE unless the pen type was 0 at the last
                    // refresh.
                    int color = isfState[2];
                    showSignMoreColor(SignOption.this, color);
                }
            }
        }


        @Override
        public void onValueChanged(RatingSeekBar seekBar, int value, boolean fromUser) {
            // setRatingValue in refreshSignViewByState also changes the value. Only user drags are
            // forwarded, so a refresh does not send action 471 again.
            if (fromUser) {
                performAction(471, value);
                refreshSignViewByState();
            }
        }

        @Override
        public boolean isWorking() {
            // The page stays enabled unless action 478 returns Boolean.TRUE. A null or false
            // result both count as working.
            Object viewSettingValue = getActionValue(478);
            return !Boolean.TRUE.equals(viewSettingValue);
        }

        @Override
        public boolean itemIsWorking(int groupId, int itemId) {
            Object viewSettingValue = getActionValue(478);
            return !Boolean.TRUE.equals(viewSettingValue);
        }


        @Override
        void setViewState(Object object) {
            refreshSignViewByState();
        }

        /**
         * Reuses params when given; it must hold at least four items. Slots that are not read stay
         * Integer.MIN_VALUE. For pen type 1, for example, only params[0] is set.
         */
        private int[] getIsfState(int[] params) {
            if (params == null) {
                params = new int[4];
            }
            Arrays.fill(params, Integer.MIN_VALUE);

            // The action values are cast and unboxed, so these actions must return non-null
            // Integers.
            if (((Integer) getActionValue(517)).intValue() == 2) {
                Integer penType = (Integer) getActionValue(474);
                params[0] = penType;
            }else {
                params[0] = -1;
            }
            // Sign index, color and width are read only for pen type 0.
            if (params[0] == 0) {
                Integer sign = (Integer) getActionValue(465);
                params[1] = sign;

                Integer color = (Integer) getActionValue(469);
                params[2] = color;

                Integer eraserSize = (Integer) getActionValue(471);
                params[3] = eraserSize;
            }
            return params;
        }

        /**
         * A null color is passed whenever a fixed swatch or a non-ink mode is shown.
         */
        private void refreshMoreColorIcon(Integer color) {
            moreColorDrawable.setColor(color);
            // The redraw goes through the drawable's callback, which must already be set when this
            // runs.
            moreColorDrawable.getCallback().invalidateDrawable(moreColorDrawable);
        }

        private void refreshSignViewByState() {

            // The same array is refilled on every call, so signParams and isfState are one object.
            int[] isfState = getIsfState(signParams);
            signParams = isfState;

            int penType = isfState[0];
            int signIndex = isfState[1];
            int signColor = isfState[2];
            int signSize = isfState[3];
            // Type 0 is ink (pen or fluorescent, chosen by signIndex), type 1 is the rubber, and
            // every other value, including -1, means no sign mode.
            switch (penType) {
                case 0: {
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, signIndex == 0);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, signIndex == 1);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, false);

                    ViewControllerBase.this.setViewEnabled(signColorView, true);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,true);
                    int colorViewId = getColorViewIdByValue(signColor);
                    // A known color checks its swatch. Any other color unchecks the group and is
                    // shown on the "more" icon instead.
                    if (colorViewId != View.NO_ID) {
                        signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group, colorViewId);
                        refreshMoreColorIcon(null);
                    }else {
                        signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group, -1);
                        refreshMoreColorIcon(signColor);
                    }

                    ViewControllerBase.this.setViewEnabled(signWidthView, true);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,true);

                    // signSize must be 0..5 here because refreshStrokePreview indexes the width
                    // tables with it.
                    this.signWidthView.setRatingValue(signSize);

                    refreshStrokePreview(signIndex, signColor, signSize);
                }
                break;

                case 1: {
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, false);
                    // Always true inside case 1. Only the rubber can show as checked.
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, penType == 1);

                    ViewControllerBase.this.setViewEnabled(signColorView, false);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,false);
                    signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group,-1);
                    refreshMoreColorIcon(null);

                    ViewControllerBase.this.setViewEnabled(signWidthView, false);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,false);
                    // -1 clears the rating while color and width do not apply.
                    this.signWidthView.setRatingValue(-1);
                    refreshStrokePreview(null, null, null);
                }
                break;
                default:
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, false);

                    ViewControllerBase.this.setViewEnabled(signColorView, false);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,false);
                    signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group,-1);
                    refreshMoreColorIcon(null);

                    ViewControllerBase.this.setViewEnabled(signWidthView, false);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,false);
                    this.signWidthView.setRatingValue(-1);
                    refreshStrokePreview(null, null, null);
                    break;
            }


        }


        private void refreshStrokePreview(Integer type, Integer color, Integer signSize) {
            if (type == null || color == null || signSize == null) {
                // INVISIBLE rather than GONE keeps the preview's space so the layout does not
                // shift.
                signWidthPreview.setVisibility(View.INVISIBLE);
                return;
            }
            signWidthPreview.setVisibility(View.VISIBLE);

            StrokePreviewDrawable previewDrawable = new StrokePreviewDrawable(
                    type,
                    color,
                    type == 1 ? PEN_SIZE_MAP_2[signSize] : PEN_SIZE_MAP_1[signSize],
                    previewIconSize
            );
            signWidthPreview.setImageDrawable(previewDrawable);
        }

        abstract void init();
    }


    abstract class TableDeleteOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
        /**
         * Pairs of {item id, mode passed to onInsertChanged}: 0 column, 1 row, 2 table.
         */
        private final int[][] DELETE_TABLE = {
                {R.id.yozo_ui_wp_option_id_table_delete_column, 0},
                {R.id.yozo_ui_wp_option_id_table_delete_row, 1},
                {R.id.yozo_ui_wp_option_id_table_delete_table, 2}
        };
        private OptionGroupRecyclerView detailView;

        TableDeleteOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_text_delete_table));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData(R.array.yozo_ui_option_group_wp_table_delete_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // Only clicks from this page's own list are handled. Unknown item ids are ignored.
            if (view == detailView) {
                for (int i = 0; i < DELETE_TABLE.length; i++) {
                    if (itemId == DELETE_TABLE[i][0]) {
                        onInsertChanged(DELETE_TABLE[i][1]);
                        return;
                    }
                }
            }

        }

        abstract void onInsertChanged(int deleteMode);


        @Override
        void setViewState(Object initParams) {

        }
    }

    abstract class ObjectEffectOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Pairs of {item id, shadow code}. The codes are not in item order, so lookups go through
         * this table both ways.
         */
        private int[][] EFFECT_SHADOW_MAP = {
                {R.id.yozo_ui_option_id_object_effect_shadow_01, 1},
                {R.id.yozo_ui_option_id_object_effect_shadow_02, 3},
                {R.id.yozo_ui_option_id_object_effect_shadow_03, 9},
                {R.id.yozo_ui_option_id_object_effect_shadow_04, 7},
                {R.id.yozo_ui_option_id_object_effect_shadow_05, 19},
                {R.id.yozo_ui_option_id_object_effect_shadow_06, 20},
                {R.id.yozo_ui_option_id_object_effect_shadow_07, 21},
                {R.id.yozo_ui_option_id_object_effect_shadow_08, 0},
        };

        /**
         * Pairs of {item id, 3D code}, used the same way as the shadow table.
         */
        private int[][] EFFECT_3D_MAP = {
                {R.id.yozo_ui_option_id_object_effect_3d_01, 0},
                {R.id.yozo_ui_option_id_object_effect_3d_02, 1},
                {R.id.yozo_ui_option_id_object_effect_3d_03, 14},
                {R.id.yozo_ui_option_id_object_effect_3d_04, 19},
                {R.id.yozo_ui_option_id_object_effect_3d_05, 18},
                {R.id.yozo_ui_option_id_object_effect_3d_06, 15},
                {R.id.yozo_ui_option_id_object_effect_3d_07, 3},
                {R.id.yozo_ui_option_id_object_effect_3d_08, 20},
        };

        private View detailView;
        private OptionGroupRecyclerView effectShadowView;
        private OptionGroupRecyclerView effect3dView;
        private TextView effect3dTextView;

        ObjectEffectOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_object_effect));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_effect, null);
            effectShadowView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_shadow);
            effect3dView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_3d);
            effect3dTextView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_3d_tv);

            effectShadowView.setCallback(this);
            effect3dView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }


        abstract Integer getShadow();

        abstract Integer get3D();

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_object_effect_shadow) {
                // The first matching row is applied. Ids outside the table do nothing.
                for (int i = 0; i < EFFECT_SHADOW_MAP.length; i++) {
                    if (itemId == EFFECT_SHADOW_MAP[i][0]) {
                        onShadowChanged(EFFECT_SHADOW_MAP[i][1]);
                        return;
                    }
                }
            } else if (viewId == R.id.yozo_ui_option_id_object_effect_3d) {
                for (int i = 0; i < EFFECT_3D_MAP.length; i++) {
                    if (itemId == EFFECT_3D_MAP[i][0]) {
                        on3DChanged(EFFECT_3D_MAP[i][1]);
                        return;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {

        }

        abstract void onShadowChanged(int type);

        abstract void on3DChanged(int type);

        @Override
        void setViewState(Object object) {
            int shape = ((Integer) getActionValue(120)).intValue();
            // Shape 20 gets a different shadow item list. The data is reset on every call before
            // the checked item is set, so the selection applies to the current list.
            if (shape == 20) {
                effectShadowView.setData(R.array.yozo_ui_option_group_object_effect_shadow_group);
            } else {
                effectShadowView.setData(R.array.yozo_ui_option_group_object_effect_shadow_group2);
            }
            Integer shadow = getShadow();
            // Stays NO_ID when there is no shadow or its code is not in the table, which leaves
            // the group unchecked.
            int shadow_value = View.NO_ID;
            if (shadow != null) {
                for (int i = 0; i < EFFECT_SHADOW_MAP.length; i++) {
                    // Unboxes shadow, so this compares values, not object identity.
                    if (shadow == EFFECT_SHADOW_MAP[i][1]) {
                        shadow_value = EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
            }
            effectShadowView.setGroupCheckedItem(R.id.yozo_ui_option_id_object_effect_shadow_group, shadow_value);

            // Action 121 must return a non-null Boolean, because the cast value is unboxed.
            boolean show3dEffects = (Boolean) getActionValue(121);


            int docType = ((Integer) getActionValue(577)).intValue();
            if (docType == 10) {// 3D effects are hidden for this document type
                show3dEffects = false;
            }


            if (show3dEffects) {
                effect3dTextView.setVisibility(View.VISIBLE);
                effect3dView.setVisibility(View.VISIBLE);
                Integer _3d = get3D();
                // The variable is reused for the 3D item id.
                shadow_value = View.NO_ID;
                if (_3d != null) {
                    for (int i = 0; i < EFFECT_3D_MAP.length; i++) {
                        if (_3d == EFFECT_3D_MAP[i][1]) {
                            shadow_value = EFFECT_3D_MAP[i][0];
                            break;
                        }
                    }
                }
                effect3dView.setGroupCheckedItem(R.id.yozo_ui_option_id_object_effect_3d_group, shadow_value);
            } else {
                effect3dTextView.setVisibility(View.GONE);
                effect3dView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page with one number picker for the object's border width.
     */
    abstract class ObjectBorderWidthOption extends OptionAbstract implements HorizontalNumberPicker.Callback {
        private View detailView;
        private HorizontalNumberPicker selectBorderWidth;

        ObjectBorderWidthOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_object_border_width));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_border_width, null);

            selectBorderWidth = detailView.findViewById(R.id.yozo_ui_option_id_objec_border_width_select);

            selectBorderWidth.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        abstract Float getBorderWidth();

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float underlyingValue) {
            // Only the picker with this id forwards changes.
            if (picker.getId() == R.id.yozo_ui_option_id_objec_border_width_select) {
                onBorderWidthChanged(underlyingValue);
            }
        }

        abstract void onBorderWidthChanged(float data);

        @Override
        void setViewState(Object object) {
            Float width = getBorderWidth();
            // A null width leaves the picker showing its previous value.
            if (width != null) {
                selectBorderWidth.setSelectedValue(width);
            }

        }

    }



    /**
     * Table insert page. Each map pairs an item id with the insert position handed to
     * onInsertChanged. The order up, down, left, right gives 0 to 3.
     */
    abstract class TableInsertOption extends OptionAbstract implements OptionGroupRecyclerView.Callback{
        private final int[][] INSERT_TABLE_WP = {
                {R.id.yozo_ui_wp_option_id_table_insert_up, 0},
                {R.id.yozo_ui_wp_option_id_table_insert_down, 1},
                {R.id.yozo_ui_wp_option_id_table_insert_left, 2},
                {R.id.yozo_ui_wp_option_id_table_insert_right, 3}
        };
        private final int[][] INSERT_TABLE_PG = {
                {R.id.yozo_ui_pg_option_id_table_insert_up, 0},
                {R.id.yozo_ui_pg_option_id_table_insert_down, 1},
                {R.id.yozo_ui_pg_option_id_table_insert_left, 2},
                {R.id.yozo_ui_pg_option_id_table_insert_right, 3}
        };
        private OptionGroupRecyclerView detailView;

        /**
         * The item group is chosen by app type. For app types other than 1 and 2, setData is never
         * called.
         */
        TableInsertOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_text_insert_table));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            if (MainApp.getInstance().getAppType() == 1) {
                detailView.setData(R.array.yozo_ui_option_group_wp_table_insert_group);
            } else if (MainApp.getInstance().getAppType() == 2) {
                detailView.setData(R.array.yozo_ui_option_group_pg_table_insert_group);
            }
            detailView.setCallback(this);
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        /**
         * Clicks from any other view are ignored. An id missing from the table for the current app
         * type does nothing.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                // Any app type other than 1 reads the PG table. This matches the constructor only
                // for types 1 and 2.
                if (MainApp.getInstance().getAppType() == 1) {
                    for (int i = 0; i < INSERT_TABLE_WP.length; i++) {
                        if (itemId == INSERT_TABLE_WP[i][0]) {
                            onInsertChanged(INSERT_TABLE_WP[i][1]);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < INSERT_TABLE_PG.length; i++) {
                        if (itemId == INSERT_TABLE_PG[i][0]) {
                            onInsertChanged(INSERT_TABLE_PG[i][1]);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        void setViewState(Object data) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Receives 0 to 3 from the insert map of the current app type.
         */
        abstract void onInsertChanged(int type);
    }

    /**
     * Table style page. Item ids from the style group array are turned into table style numbers
     * through TABLE_STYLE_INDEX.
     */
    public abstract class WpTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        OptionGroupRecyclerView tableStyleAll;

        private View detailView;
        /**
         * Maps an item id to its even position in the style group array. Halving that position
         * gives the row in TABLE_STYLE_INDEX.
         */
        private SparseIntArray allStyle;

        WpTableStyleOption() {
            super(activity.getString(R.string.yozo_ui_option_table_style));
            allStyle = new SparseIntArray();
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table_style_item, null);
            tableStyleAll = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_options_table_style_all);

            tableStyleAll.setCallback(this);

            TypedArray ta = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
            int count = ta.length();
            // Only even positions are read as item ids. Position i is stored, not i / 2, so every
            // lookup halves it. For example, the id at position 4 gives row 2, which is style 12.
            for (int i = 0; i < count; i += 2) {
                int style = ta.getResourceId(i, 0);
                allStyle.put(style, i);
            }
            ta.recycle();
        }

        /**
         * Row order must follow the even entries of the style group array. Each row pairs a style
         * number with the item id that setViewState checks. Reordering either side changes which
         * style an item applies. If the array has more than 80 entries, some lookups run past this
         * table.
         */
        private final int[][] TABLE_STYLE_INDEX = {{10, R.id.yozo_ui_wp_option_id_table_style_01_01}, {11, R.id.yozo_ui_wp_option_id_table_style_01_02},
                {12, R.id.yozo_ui_wp_option_id_table_style_01_03}, {13, R.id.yozo_ui_wp_option_id_table_style_01_04},
                {14, R.id.yozo_ui_wp_option_id_table_style_01_05}, {17, R.id.yozo_ui_wp_option_id_table_style_02_01},
                {24, R.id.yozo_ui_wp_option_id_table_style_02_02}, {31, R.id.yozo_ui_wp_option_id_table_style_02_03},
                {38, R.id.yozo_ui_wp_option_id_table_style_02_04}, {45, R.id.yozo_ui_wp_option_id_table_style_02_05},
                {18, R.id.yozo_ui_wp_option_id_table_style_03_01}, {25, R.id.yozo_ui_wp_option_id_table_style_03_02},
                {32, R.id.yozo_ui_wp_option_id_table_style_03_03}, {39, R.id.yozo_ui_wp_option_id_table_style_03_04},
                {46, R.id.yozo_ui_wp_option_id_table_style_03_05}, {19, R.id.yozo_ui_wp_option_id_table_style_04_01},
                {26, R.id.yozo_ui_wp_option_id_table_style_04_02}, {33, R.id.yozo_ui_wp_option_id_table_style_04_03},
                {40, R.id.yozo_ui_wp_option_id_table_style_04_04}, {47, R.id.yozo_ui_wp_option_id_table_style_04_05},
                {20, R.id.yozo_ui_wp_option_id_table_style_05_01}, {27, R.id.yozo_ui_wp_option_id_table_style_05_02},
                {34, R.id.yozo_ui_wp_option_id_table_style_05_03}, {41, R.id.yozo_ui_wp_option_id_table_style_05_04},
                {48, R.id.yozo_ui_wp_option_id_table_style_05_05}, {21, R.id.yozo_ui_wp_option_id_table_style_06_01},
                {28, R.id.yozo_ui_wp_option_id_table_style_06_02}, {35, R.id.yozo_ui_wp_option_id_table_style_06_03},
                {42, R.id.yozo_ui_wp_option_id_table_style_06_04}, {49, R.id.yozo_ui_wp_option_id_table_style_06_05},
                {22, R.id.yozo_ui_wp_option_id_table_style_07_01}, {29, R.id.yozo_ui_wp_option_id_table_style_07_02},
                {36, R.id.yozo_ui_wp_option_id_table_style_07_03}, {43, R.id.yozo_ui_wp_option_id_table_style_07_04},
                {50, R.id.yozo_ui_wp_option_id_table_style_07_05}, {23, R.id.yozo_ui_wp_option_id_table_style_08_01},
                {30, R.id.yozo_ui_wp_option_id_table_style_08_02}, {37, R.id.yozo_ui_wp_option_id_table_style_08_03},
                {44, R.id.yozo_ui_wp_option_id_table_style_08_04}, {51, R.id.yozo_ui_wp_option_id_table_style_08_05}};


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // SparseIntArray.get returns 0 for an id it does not hold. An unknown id therefore
            // falls to row 0, style 10.
            int index = allStyle.get(itemId) / 2;
            int style = TABLE_STYLE_INDEX[index][0];
            onTableStyleChanged(style);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            // Only the "all styles" list is acted on. Its checked id is looked up the same way as
            // a click.
            if (view.getId() == R.id.yozo_ui_options_table_style_all) {
                int index = allStyle.get(checkedId) / 2;
                int style = TABLE_STYLE_INDEX[index][0];
                onTableStyleChanged(style);
            }
        }

        /**
         * Receives one of the style numbers in TABLE_STYLE_INDEX.
         */
        abstract void onTableStyleChanged(int style);

        abstract int getTableStyle();

        /**
         * Shows the current table style as checked. A style not in the table passes -1.
         */
        @Override
        void setViewState(Object data) {
            int style = getTableStyle();
            int styleId = -1;
            for (int i = 0; i < TABLE_STYLE_INDEX.length; i++) {
                if (style == TABLE_STYLE_INDEX[i][0]) {
                    styleId = TABLE_STYLE_INDEX[i][1];
                    break;
                }
            }

            // The item id comes from column 1 of TABLE_STYLE_INDEX, not from allStyle.
            tableStyleAll.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_table_style_group_all, styleId);

        }
    }


    //插入表格 WP
    public class WpInsertTableOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * The same lookup as WpTableStyleOption, except that a click performs the action directly.
         */
        private OptionGroupRecyclerView detailView;
        private SparseIntArray allStyle;

        WpInsertTableOption() {
            super(activity.getString(R.string.yozo_ui_option_table_style));
            allStyle = new SparseIntArray();
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_insert_table_style_item, null);
            detailView.setCallback(this);
            TypedArray ta = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
            int count = ta.length();
            for (int i = 0; i < count; i += 2) {
                int style = ta.getResourceId(i, 0);
                allStyle.put(style, i);
            }
            ta.recycle();
        }

        /**
         * Same order as column 0 of WpTableStyleOption.TABLE_STYLE_INDEX. It is indexed by even
         * array position divided by 2.
         */
        private int[] TABLE_STYLE_INDEX = {10, 11, 12, 13, 14, 17, 24, 31, 38, 45, 18, 25, 32, 39, 46,
                19, 26, 33, 40, 47, 20, 27, 34, 41, 48, 21, 28, 35, 42, 49, 22, 29, 36, 43, 50, 23, 30, 37, 44, 51};


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // An id not in allStyle gives position 0, so style 10 is sent.
            int index = allStyle.get(itemId) / 2;
            int style = TABLE_STYLE_INDEX[index];
            activity.performAction(43, style);
        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
        }


        @Override
        void setViewState(Object data) {

        }
    }


    //跟表格有关的排列顺序
    public class TableObjectLayerOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Selects the layer group that includes the under-text and above-text items. Any other app
         * type gets the group without them.
         */
        private static final int LAYER_IN_WP = 0;
        /**
         * Item id to z-order code: down 1, up 2, bottom 3, top 4, above text 5, under text 6.
         * Entries with no matching item in the loaded group are never reached.
         */
        private final int[][] LAYER_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_layer_move_up, 2},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_top, 4},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_down, 1},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_bottom, 3},
                {R.id.yozo_ui_wp_option_id_picture_layer_under_text, 6},
                {R.id.yozo_ui_wp_option_id_picture_layer_above_text, 5}
        };

        private OptionGroupRecyclerView detailView;

        /**
         * Builds the same list as ObjectLayerOption, but through the boolean super constructor
         * instead of a title.
         */
        TableObjectLayerOption(int appType) {
            super(true);
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData((appType == LAYER_IN_WP) ? R.array.yozo_ui_option_group_wp_layer_group : R.array.yozo_ui_option_group__wp_layer_without_text_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                for (int i = 0; i < LAYER_MAP.length; i++) {
                    if (itemId == LAYER_MAP[i][0]) {
                        onLayerChanged(LAYER_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        /**
         * Sends the z-order code from LAYER_MAP straight to performAction.
         */
        void onLayerChanged(int zOrder) {
            performAction(123, zOrder);
        }

        @Override
        void setViewState(Object data) {

        }
    }

    //WP 图片排列顺序
    abstract class ObjectLayerOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * 0 loads the group with text-relative items. Any other value loads the group without
         * them.
         */
        private static final int LAYER_IN_WP = 0;
        private final int[][] LAYER_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_layer_move_up, 2},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_top, 4},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_down, 1},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_bottom, 3},
                {R.id.yozo_ui_wp_option_id_picture_layer_under_text, 6},
                {R.id.yozo_ui_wp_option_id_picture_layer_above_text, 5}
        };

        private OptionGroupRecyclerView detailView;

        /**
         * Subclasses decide what a z-order code applies to through onLayerChanged.
         */
        ObjectLayerOption(int appType) {
            super(activity.getResources().getString(R.string.yozo_ui_wp_option_text_shape_layer));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData((appType == LAYER_IN_WP) ? R.array.yozo_ui_option_group_wp_layer_group : R.array.yozo_ui_option_group__wp_layer_without_text_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                for (int i = 0; i < LAYER_MAP.length; i++) {
                    if (itemId == LAYER_MAP[i][0]) {
                        onLayerChanged(LAYER_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        /**
         * Receives a code from 1 to 6 from LAYER_MAP.
         */
        abstract void onLayerChanged(int zOrder);

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        @Override
        void setViewState(Object data) {

        }
    }

    //环绕方式 WP
    abstract class ObjectSurroundOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Item id to wrap mode: embed 0, around 1, compact 2, under text 3, above text 4.
         * setViewState reads it in reverse.
         */
        private final int[][] SURROUND_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_surround_embed, 0},
                {R.id.yozo_ui_wp_option_id_picture_surround_around, 1},
                {R.id.yozo_ui_wp_option_id_picture_surround_compact, 2},
                {R.id.yozo_ui_wp_option_id_picture_surround_under_text, 3},
                {R.id.yozo_ui_wp_option_id_picture_surround_above_text, 4},
        };

        private OptionGroupRecyclerView detailView;

        ObjectSurroundOption() {
            super(activity.getResources().getString(R.string.yozo_ui_wp_option_text_shape_surround));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData(R.array.yozo_ui_option_group_wp_surround_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Wrap mode is applied on group check, not on click. Selecting an item in the
         * single-choice group triggers the change.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            if (view == detailView) {
                for (int i = 0; i < SURROUND_MAP.length; i++) {
                    if (checkedId == SURROUND_MAP[i][0]) {
                        onSurroundChanged(SURROUND_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {

        }

        abstract void onSurroundChanged(int align);

        /**
         * May return null. setViewState then shows no checked item.
         */
        abstract Integer getSurround();

        @Override
        void setViewState(Object data) {
            Integer surround = getSurround();
            int itemId = -1;
            // The null check comes first because the comparison below unboxes surround. A null
            // would throw a NullPointerException there.
            if (surround != null) {
                for (int i = 0; i < SURROUND_MAP.length; i++) {
                    if (surround == SURROUND_MAP[i][1]) {
                        itemId = SURROUND_MAP[i][0];
                        break;
                    }
                }
            }
            // itemId stays -1 when surround is null or not in SURROUND_MAP.
            detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_surround_group, itemId);
        }
    }

    abstract class MoreShapeOption extends OptionAbstract {
        private SharePrefsHelper sharePrefsHelper;

        private ArrayList<Integer> baseShapeDrawableList = new ArrayList<>();
        private ArrayList<Integer> currentShapeIndexList;

        // 每项为 {形状类型, 形状子类型}
        private ArrayList<int[]> baseShapeTypeList = new ArrayList<int[]>()
        {
            {
                add(new int[]{1, 1});
                add(new int[]{1, 2});
                add(new int[]{1, 3});
                add(new int[]{1, 4});
                add(new int[]{1, 5});
                add(new int[]{1, 6});

                add(new int[]{8, 0});

                add(new int[]{2, 9});
                add(new int[]{2, 7});
                add(new int[]{2, 8});
                add(new int[]{2, 2});
                add(new int[]{2, 35});
                add(new int[]{2, 4});
                add(new int[]{2, 1});
                add(new int[]{2, 5});
                add(new int[]{2, 12});

                add(new int[]{4, 10});

                add(new int[]{2, 46});

                add(new int[]{5, 3});
                add(new int[]{5, 4});
                add(new int[]{5, 15});
                add(new int[]{5, 16});
                add(new int[]{5, 10});
                add(new int[]{5, 13});

                add(new int[]{3, 17});
                add(new int[]{3, 3});
                add(new int[]{3, 5});
                add(new int[]{3, 20});
                add(new int[]{3, 13});
                add(new int[]{3, 23});

                add(new int[]{4, 7});
                add(new int[]{4, 8});
                add(new int[]{4, 9});
                add(new int[]{4, 5});
                add(new int[]{4, 23});
                add(new int[]{4, 26});

                add(new int[]{6, 1});
                add(new int[]{6, 2});
                add(new int[]{6, 3});
                add(new int[]{6, 4});
                add(new int[]{6, 8});
                add(new int[]{6, 7});
            }
        };

        private ArrayList<int[]> currentShapeTypeList = new ArrayList<>();

        private View contentView;
        private View detailView;
        private RecyclerView mainView;
        private TextView mainTitle;
        private InsertShapeItemAdapter baseAdapter;

        private RecyclerView subView;
        private TextView subTitle;
        private InsertShapeItemAdapter currentAdapter;

        MoreShapeOption()
        {
            super(activity.getResources().
                    getString(com.syrotro.vivo.office.R.string.yozo_ui_pg_option_text_object_shape));

            detailView = View.inflate(activity, com.syrotro.vivo.office.R.layout.
                    yozo_ui_option_page_layout_more_shape, null);
            contentView = detailView;

            mainView =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_main_container);
            mainTitle =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_main_container_title);
            mainView.setLayoutManager(new GridLayoutManager(activity, 6));

            baseAdapter = new InsertShapeItemAdapter(1);

            subView =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_sub_container);
            subTitle =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_sub_container_title);
            subView.setLayoutManager(new GridLayoutManager(activity, 6));

            currentAdapter = new InsertShapeItemAdapter(2);

            if (baseShapeDrawableList.size() == 0){
                TypedArray shapeArray = activity.getResources().
                        obtainTypedArray(com.syrotro.vivo.office.R.array.yozo_ui_popwindow_insert_shape_list);
                for (int i = 0; i < shapeArray.length(); i++)
                {
                    baseShapeDrawableList.add(shapeArray.getResourceId(i, 0));
                }
                shapeArray.recycle();
            }
            baseAdapter.setShapeDrawableList(baseShapeDrawableList);
            mainView.setAdapter(baseAdapter);
        }


        @Override
        public View getView()
        {
            return detailView;
        }

        @Override
        void setViewState(Object obj)
        {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList =
                    (ArrayList<Integer>)sharePrefsHelper.getObject("CurrentShape");

            if (currentShapeIndexList == null) currentShapeIndexList = new ArrayList<>();
            else currentShapeTypeList.clear();

            subView.setAdapter(currentAdapter);

            if (currentShapeIndexList.size() == 0)
            {
                subTitle.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
            else
            {
                ArrayList<Integer> shapeDrawableIndexList = new ArrayList<>();

                for (int index : currentShapeIndexList)
                {
                    shapeDrawableIndexList.add(baseShapeDrawableList.get(index));
                    currentShapeTypeList.add(baseShapeTypeList.get(index));
                }
                currentAdapter.setShapeDrawableList(shapeDrawableIndexList);

                subTitle.setVisibility(View.VISIBLE);
                subView.setVisibility(View.VISIBLE);
            }
        }

        abstract void insertShape(int[] shapeTypeParamsNew);

        // 记录最近使用的形状，最多保留6个
        private void processCurrentShape(int indexShape, int[] shapeTypeParamsNew)
        {
            if (!currentShapeIndexList.contains(indexShape))
                currentShapeIndexList.add(indexShape);
            if (currentShapeIndexList.size() > 6)
                currentShapeIndexList.remove(0);
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        // 基本形状列表项被点击
        private void onBaseShapeClick(View view)
        {
            if (view.getTag() != null)
            {
                int indexShape = (int)view.getTag();
                int[] shapeTypeParamsNew = baseShapeTypeList.get(indexShape);
                insertShape(shapeTypeParamsNew);
                processCurrentShape(indexShape, shapeTypeParamsNew);
            }
        }

        // 当前形状列表项被点击
        private void onCurrentShapeClick(View view)
        {
            if (view.getTag() != null)
            {
                int indexShape = (int)view.getTag();
                int[] shapeTypeParamsNew = currentShapeTypeList.get(indexShape);
                insertShape(shapeTypeParamsNew);
            }
        }



        private class InsertShapeItemAdapter extends RecyclerView.Adapter implements View.OnClickListener
        {
            private int from;
            public ArrayList<Integer> shapeDrawableList;

            public InsertShapeItemAdapter(int from)
            {
                this.from = from;
            }

            @Override
            public int getItemCount()
            {
                return shapeDrawableList == null ? 0 : shapeDrawableList.size();
            }

            @Override
            public ShapeItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View shapeItemView = View.inflate(activity, com.syrotro.vivo.office.R.layout.
                        yozo_ui_option_page_layout_more_shape_item, null);
                ShapeItemHolder shapeItemHolder = new ShapeItemHolder(shapeItemView);
                Utils.setNightModeView(activity, shapeItemHolder.itemView, 0);
                return shapeItemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
            {
                ShapeItemHolder shapeItemHolder = (ShapeItemHolder)holder;
                // 最近使用列表倒序显示
                int realPosition = from == 2 ? shapeDrawableList.size() - position - 1 : position;
                shapeItemHolder.position = realPosition;
                shapeItemHolder.imageView.setImageResource(shapeDrawableList.get(realPosition));
                shapeItemHolder.imageView.setTag(realPosition);
                shapeItemHolder.imageView.setOnClickListener(this);

                TouchFeedback.attachAlphaFeedback(shapeItemHolder.imageView.getContext(), shapeItemHolder.imageView);
            }

            @Override
            public void onClick(View view)
            {
                if (from == 1){
                    onBaseShapeClick(view);
                }
                else if (from == 2){
                    onCurrentShapeClick(view);
                }
            }

            public void setShapeDrawableList(ArrayList<Integer> shapeDrawableList)
            {
                this.shapeDrawableList = shapeDrawableList;
            }
        }

        private class ShapeItemHolder extends RecyclerView.ViewHolder
        {
            public int position;
            public ImageView imageView;

            public ShapeItemHolder(View itemView)
            {
                super(itemView);
                imageView = itemView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_item);
            }
        }

    }

    abstract class MoreBorderStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback
    {
        private RelativeLayout detailView;
        // 每项为 {选项id, 边框样式}
        private final int[][] SHAPE_BORDER_STYLE_MAP = new int[][]{
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style1, 0},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style2, 1},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style3, 2},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style4, 4},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style5, 3},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style6, 6},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style7, 7} };

        abstract Integer getBorderType();

        abstract void onBorderStyleChanged(int borderStyleIndex);

        MoreBorderStyleOption()
        {
            super(activity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_pg_option_text_object_border_type));
            detailView = (RelativeLayout)View.inflate(activity, com.syrotro.vivo.office.R.layout.yozo_ui_option_page_shape_border_style, null);
            ((OptionGroupRecyclerView)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_shape_border_type)).setCallback(this);
        }

        @Override
        public View getView()
        {
            return detailView;
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) { }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int checkedId) { }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int itemParent, int checkedId)
        {
            int borderStyle = -1;
            for (int i = 0; i < SHAPE_BORDER_STYLE_MAP.length; i++)
            {
                if (checkedId == SHAPE_BORDER_STYLE_MAP[i][0])
                {
                    borderStyle = SHAPE_BORDER_STYLE_MAP[i][1];
                    break;
                }
            }
            onBorderStyleChanged(borderStyle);
        }

        @Override
        void setViewState(Object obj)
        {
            int borderStyle = getBorderType();
            int checkedId = -1;
            for (int i = 0; i < SHAPE_BORDER_STYLE_MAP.length; i++)
            {
                if (borderStyle == SHAPE_BORDER_STYLE_MAP[i][1])
                {
                    checkedId = SHAPE_BORDER_STYLE_MAP[i][0];
                    break;
                }
            }
            OptionGroupRecyclerView borderStyleGroup = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_shape_border_type);
            borderStyleGroup.setGroupCheckedItem(com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style_group, checkedId);
        }
    }

    abstract class GridColorOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback,
            ColorPickerDialog.OnColorPickedListener, OptionGroupSeekBar.OnValueChangeListener {
        private View detailView;
        private boolean hasGradient;                // 是否有渐变选项
        private boolean withAlpha;                  // 是否有Alpha选项
        private int[] allColors;
        private int currentColor, currentAlpha, groupCheckedId;

        GridColorOption(String title)
        {
            this(title, false);
        }

        GridColorOption(String title, boolean withAlpha)
        {
            this(title, true, true, withAlpha);
        }

        GridColorOption(String title, boolean gridAll, boolean gridStandard, boolean withAlpha)
        {
            this(title, gridAll, gridStandard, withAlpha, false);
        }

        GridColorOption(String title, boolean gridAll, boolean gridStandard, boolean withAlpha, boolean hasGradient)
        {
            super(title);
            this.withAlpha = withAlpha;
            this.hasGradient = hasGradient;
            groupCheckedId = com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_circle_color_group;

            TypedArray groupAllColorArray = activity.getResources().obtainTypedArray(
                    com.syrotro.vivo.office.R.array.yozo_ui_option_group_font_color_group_all);
            allColors = new int[groupAllColorArray.length()];
            for (int i = 0; i < allColors.length; i++)
            {
                allColors[i] = groupAllColorArray.getColor(i, 0xFFFFFFFF);
            }
            groupAllColorArray.recycle();

            detailView = View.inflate(activity, com.syrotro.vivo.office.R.layout.yozo_ui_option_page_layout_color_all_circle_solid, null);

            OptionGroupRecyclerView gridViewAll = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all);
            gridViewAll.setCanScrollVertically(true);
            gridViewAll.setCallback(this);

            if (withAlpha)
            {
                ((OptionGroupSeekBar)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)).
                        setOnValueChangeListener(this);
            }
            else
            {
                detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_alpha_container).
                        setVisibility(View.GONE);
            }

            if (hasGradient)
            {
                android.view.View lineText = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient);
                lineText.setOnClickListener(this);
            }
            else {
                android.view.View gradiantDiv = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient_div);
                gradiantDiv.setVisibility(View.GONE);
                android.view.View gradiantView = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient);
                gradiantView.setVisibility(View.GONE);
            }
            detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_others).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        Integer getColor()
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖getColorAndAlpha()方法！");
            return Color.BLACK;
        }

        Integer[] getColorAndAlpha()
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖getColorAndAlpha()方法！");
            return new Integer[]{ getColor(), 0 };
        }

        void onColorChanged(int color)
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖onColorChanged(int color, int alpha)方法！");
        }

        void onColorChanged(int color, int alpha)
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖onColorChanged(int color, int alpha)方法！");
            else
                onColorChanged(color);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onClick(View eventTarget)
        {
            if (eventTarget.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_others)
            {
                try
                {
                    float currentAlphaFraction = ((float)currentAlpha) / 100f;
                    new ColorPickerDialog.Builder(castActivity(), currentColor, currentAlphaFraction).
                            setOnColorPickedListener(this).
                            setTitle(activity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_option_text_color_others)).
                            build(withAlpha).
                            show();
                    if (optionView != null)
                        optionView.setExpanded(false, false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (eventTarget.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient)
                createGradientPanel();
        }

        void createGradientPanel(){ }

        @Override
        public View getView()
        {
            return detailView;
        }

        private void initView(int color, int alpha)
        {
            int checkedId = -1;
            for (int i = 0; i < allColors.length; i++)
            {
                if (allColors[i] == color)
                {
                    checkedId = i;
                    break;
                }
            }
            ((OptionGroupRecyclerView)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all)).
                    setGroupCheckedItem(groupCheckedId, checkedId);

            ((OptionGroupSeekBar)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)).
                    setMaxAndValue(100, alpha);

            currentColor = color;
            currentAlpha = alpha;
        }

        @Override
        void setViewState(Object obj)
        {
            Integer[] color = getColorAndAlpha();
            color[0] = color[0] == null ? activity.getResources().getColor(android.R.color.transparent) : color[0];
            initView(color[0], color[1]);
        }

        @Override
        public void onValueChanged(OptionGroupSeekBar groupSeekBar, int itemParent, int value)
        {
            if (groupSeekBar.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)
            {
                currentAlpha = itemParent;
                onColorChanged(currentColor, itemParent);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemParent, boolean isChecked) { }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int checkedId) {}

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int itemParent, int checkedId)
        {
            if (group.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all)
            {
                onColorChanged(currentColor = allColors[checkedId], currentAlpha);
            }
        }

        @Override
        public void onColorPicked(float alphaValue, int color)
        {
            int alpha = Math.round(alphaValue*100f);
            initView(color | 0xff000000, alpha);
            onColorChanged(currentColor, currentAlpha);
        }
    }



    public interface DialogToolbarInterface {
        boolean hasToolbar();
    }

    /**
     * Runs after an XSpace save attempt. Type 1 shows a save-failure toast, re-enables the save
     * button and never shares or closes. Other types may share and then close.
     */
    private class XSpaceUpdateRunnable implements Runnable {
        private final int type;
        private final boolean needClose;
        private final boolean needShare;
        /**
         * The creator sets errorCode before the runnable runs. Codes 2 and 3 get their own
         * messages, and anything else, including the default -1, gets the generic failure text.
         */
        public int errorCode = -1;

        public XSpaceUpdateRunnable(int type, boolean needClose, boolean needShare) {
            this.type = type;
            this.needClose = needClose;
            this.needShare = needShare;
        }

        @Override
        public void run() {
            // The helper connection is dropped and the progress dialog dismissed on every path,
            // before the type is examined.
            if (mXSpaceUpdateHelper != null && mXSpaceUpdateHelper.isConnected()) {
                mXSpaceUpdateHelper.disconnect();
            }
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
            switch (type) {
                case 0:
                    YozoApplication.getInstance().performActionFromApplication(479, null);
                    break;

                case 1:
                    if (errorCode == 2) {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail_file_not_exist));
                    } else if (errorCode == 3) {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail_space_not_enough));
                    } else {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail));
                    }
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
                    performAction(876, true);
                    break;

                default:
                    break;
            }
            if (type != 1) {
                if (needShare) {
                    showShareMoreWindow();
                }

                if (needClose) {
                    // The close is posted 200 ms later on the handler, after the share window has
                    // been requested. The file is disposed before the task is finished and
                    // removed.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.disposeFile();
                            activity.finishAndRemoveTask();
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Shows bullet and numbering styles as two option groups backed by a single integer code that
     * subclasses read and write.
     */
    abstract class EditItemBulletsNumbersOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView;
        private OptionGroupRecyclerView itemBulletsView;
        private OptionGroupRecyclerView itemNumbersView;


        EditItemBulletsNumbersOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_edit_item_bullets));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_edit_item_bullets_numbers, null);
            itemBulletsView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets);
            itemNumbersView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_numbers);
            itemBulletsView.setCallback(this);
            itemNumbersView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int checkedId) {
            // Only application types 1 and 2 are reported. Other types change the bullet without a
            // report.
            if(activity.getApplicationType()== 1){
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.WP.getType());
            }else if(activity.getApplicationType()== 2){
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.PG.getType());
            }
            // Bullet codes are 0 for none, 1–6 for bullets and 8–14 for numbers. An unmatched
            // checkedId still calls onBulletChanged with -1.
            int bullet = -1;
            if (groupId == R.id.yozo_ui_wp_option_id_item_bullets_group) {
                // Choosing in one group clears the other, so only one style shows as checked.
                itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, -1);
                if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_none) {
                    bullet = 0;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_01) {
                    bullet = 1;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_02) {
                    bullet = 2;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_03) {
                    bullet = 3;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_04) {
                    bullet = 4;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_05) {
                    bullet = 5;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_06) {
                    bullet = 6;
                }
                onBulletChanged(bullet);
            } else if (groupId == R.id.yozo_ui_wp_option_id_item_numbers_group) {
                itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, -1);
                if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_none) {
                    bullet = 0;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_01) {
                    bullet = 8;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_02) {
                    bullet = 9;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_03) {
                    bullet = 10;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_04) {
                    bullet = 11;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_05) {
                    bullet = 12;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_06) {
                    bullet = 13;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_07) {
                    bullet = 14;
                }
                onBulletChanged(bullet);
            }

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int itemId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int itemId) {
        }

        @Override
        void setViewState(Object obj) {
            Integer bullet = getBullet();
            // A null bullet leaves both groups as they were.
            if (bullet == null) {
                return;
            }

            // Code 0 checks the shared "none" item in both groups.
            if (bullet == 0) {
                itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, R.id.yozo_ui_wp_option_id_item_bullets_numbers_none);
                itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, R.id.yozo_ui_wp_option_id_item_bullets_numbers_none);
            } else {
                int id;
                switch (bullet) {
                    case 1:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_01;
                        break;
                    case 2:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_02;
                        break;
                    case 3:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_03;
                        break;
                    case 4:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_04;
                        break;
                    case 5:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_05;
                        break;
                    case 6:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_06;
                        break;
                    case 8:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_01;
                        break;
                    case 9:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_02;
                        break;
                    case 10:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_03;
                        break;
                    case 11:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_04;
                        break;
                    case 12:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_05;
                        break;
                    case 13:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_06;
                        break;
                    case -1:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_07;
                        break;
                    default:
                        id = -10000;
                }
                // Codes 1–7 are shown in the bullets group. Any other code, including -1 and
                // unmapped values, is shown in the numbers group, and the other group is cleared.
                if (bullet < 8 && bullet > 0) {
                    itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, id);
                    itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, -1);
                } else {
                    itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, id);
                    itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, -1);
                }
            }
        }

        abstract void onBulletChanged(int bullet);

        abstract Integer getBullet();
    }

    /**
     * 字体点击事件的封装
     */
    abstract class CommonEditFontNameOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View layoutView;
        private OptionGroupRecyclerView systemFontList;
        private OptionGroupRecyclerView recentFontList;

        /**
         * 最近使用字体的SP键名
         */
        private final String FONT_NAME_SP_KEY = "font_name";

        private String[] recentNames = null;


        CommonEditFontNameOption() {
            super(activity.getString(R.string.yozo_ui_text_wp_font_name));

            layoutView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list_vertical_scroll_bar, null);
            systemFontList = ((OptionGroupRecyclerView) layoutView.findViewById(R.id.system_font_names));
            recentFontList = ((OptionGroupRecyclerView) layoutView.findViewById(R.id.recent_font_names));
            systemFontList.setCallback(this);
            systemFontList.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    // System rows carry the LackFontBean itself rather than its name. The name is
                    // mapped only when an item is chosen.
                    return new Object[]{position, R.id.yozo_ui_wp_option_id_font_name_group, fontList.get(position), null};
                }

                @Override
                public int getItemCount() {
                    // A null fontList shows an empty list.
                    if (fontList != null) {
                        return fontList.size();
                    }
                    return 0;
                }
            });

            RecyclerView.Adapter mAdapter = systemFontList.getAdapter();
            // Only this adapter type receives the activity and the refresh hook. The hook rebuilds
            // the recent list.
            if (mAdapter instanceof OptionGroupAdapterFontNameVivo) {
                OptionGroupAdapterFontNameVivo adapter = (OptionGroupAdapterFontNameVivo) mAdapter;
                adapter.setActivity((AppFrameActivity) activity);
                adapter.setRefreshAdapterListener(() -> onRefreshAdapter());
            }
        }

        private void onRefreshAdapter() {
            recentNameSetData();
        }


        /**
         * Returns the first exact match, or -1 when there is none. A null name matches only a null
         * entry.
         */
        private int getItemPos(String name, String[] sysFontList) {
            int pos = -1;
            for (int i = 0; i < sysFontList.length; i++) {
                if (TextUtils.equals(name, sysFontList[i])) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        private int getItemPosByList(String name, List<LackFontBean> sysFontList) {
            int pos = -1;
            for (int i = 0; i < sysFontList.size(); i++) {
                // Matching uses the legacy-mapped family name, which is the same form that is
                // applied and stored in the history.
                if (TextUtils.equals(name, FontFileParseKit.getLocalizedName(sysFontList.get(i).getFontName()))) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        private void recentNameSetData() {
            if (recentFontList != null) {
                recentFontList.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int position) {
                        int index=getItemPosByList(recentNames[position],fontList);
                        if(index>-1){
                            // A recent name counts as installed only when it matches a font in
                            // fontList whose download URL is empty. Installed names go in the
                            // selectable recent group. The rest, including names not in fontList,
                            // go in the normal group with the flag false.
                            boolean isDown = fontList.get(index).getDownloadUrl().equals("");
                            int groupId = isDown ? R.id.yozo_ui_wp_option_id_recent_used_font_name_group :
                                    com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_normal;
                            // Row data is position, group id, name, null and the installed flag.
                            return new Object[]{position, groupId, recentNames[position], null, isDown};
                        }else{
                            return new Object[]{position, com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_normal, recentNames[position], null,false};

                        }

                    }

                    @Override
                    public int getItemCount() {
                        return recentNames != null ? recentNames.length : 0;
                    }
                });
            }
        }

        @Override
        public View getView() {
            return layoutView;
        }


        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int checkedId) {
            if (optionGroupView.getId() == R.id.system_font_names) {
                if (groupId == R.id.yozo_ui_wp_option_id_font_name_group) {
                    // checkedId is used directly as an index into fontList, so the system list's
                    // positions must follow fontList order.
                    String fontName = FontFileParseKit.getLocalizedName(fontList.get(checkedId).getFontName());
                    // Only a font with an empty download URL is applied and recorded. Any other
                    // font leaves the document and the history unchanged.
                    if (fontList.get(checkedId).getDownloadUrl().equals("")) {
                        performAction(63, fontName);
                        saveFontName(fontName);
                        recentFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_recent_used_font_name_group, getItemPos(fontName, recentNames));
                    }
                }
            } else if (optionGroupView.getId() == R.id.recent_font_names) {
                if (groupId == R.id.yozo_ui_wp_option_id_recent_used_font_name_group) {

                    // The system list follows the recent selection. The position is -1 when the
                    // name is not in fontList.
                    int realRecentNamePos = getItemPosByList(recentNames[checkedId], fontList);

                    performAction(63, recentNames[checkedId]);
                    systemFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_font_name_group, realRecentNamePos);
                    saveFontName(recentNames[checkedId]);

                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int itemId, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int itemId) {
            // Item clicks only show a hint toast and apply no font.
            int id = optionGroupView.getId();
            if (id == R.id.recent_font_names) {
                showToastMessage(activity.getString(R.string.yozo_ui_option_text_font_hint), 10.0F);
            } else if (id == R.id.system_font_names) {
                showToastMessage(activity.getString(R.string.yozo_ui_option_text_font_need_downlaod), 10.0F);
            }
        }

        private void saveFontName(String name) {
            Gson gson = new Gson();
            LinkedList<String> linkedList = new LinkedList<>();
            String recentRecord = SharedPreferencesUtil.getInstance(activity).getSP(FONT_NAME_SP_KEY);


            // A missing or empty preference parses to null, which leaves the history as an empty
            // list.
            if (gson.fromJson(recentRecord, LinkedList.class) != null) {
                linkedList = gson.fromJson(recentRecord, LinkedList.class);
            }


            //遍历已记录的字体名称，如果搜索到历史记录中有这个字体，则不添加
            for (String s : linkedList) {
                if (name.equals(s)) {
                    //如果已经添加过，则直接返回
                    return;
                }
            }
            //历史记录超过最大长度
            if (linkedList != null) {
                if (linkedList.size() >= 5) {
                    // The history holds at most five names. When it is full, the last (oldest)
                    // entry is dropped before the new name is pushed to the front, e.g.
                    // [A,B,C,D,E] plus F gives [F,A,B,C,D].
                    linkedList.pollLast();
                }
                linkedList.push(name);
            }
            String jsonString = gson.toJson(linkedList);
            SharedPreferencesUtil.getInstance(activity).putSP(FONT_NAME_SP_KEY, jsonString);

            // The saved JSON is read back as a string array, so recentNames matches exactly what
            // was stored before the recent list is rebuilt.
            if (gson.fromJson(jsonString, String[].class) != null) {
                recentNames = gson.fromJson(jsonString, String[].class);
                recentNameSetData();
            }
        }

        @Override
        void setViewState(Object obj) {
            recentFontList.setNestedScrollingEnabled(false);
            NestedScrollView scrollView = (NestedScrollView) layoutView.findViewById(R.id
                    .fontname_content_layout).getParent();
            scrollView.scrollTo(0, 0);

            // The current font is recorded first, so it is already in the history when the history
            // is read back and selected below.
            String fontName = getDefaultFont();
            if (fontName != null) {
                saveFontName(fontName);
            }
            Gson gson = new Gson();
            String recentRecord = SharedPreferencesUtil.getInstance(activity).getSP(FONT_NAME_SP_KEY);
            if (gson.fromJson(recentRecord, String[].class) != null) {
                recentNames = gson.fromJson(recentRecord, String[].class);
            }
            recentFontList.setCallback(this);
            recentNameSetData();
            // Both lists are selected by name. A name not present in a list gives position -1.
            recentFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_recent_used_font_name_group, getItemPos(fontName, recentNames));
            systemFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_font_name_group, getItemPosByList(fontName,fontList));
        }

        abstract String getDefaultFont();
    }


    class FileInfoOption extends OptionAbstract {


        View detailView;     //详情整体View
        TextView name;    //文件名称
        TextView type;    //文件类型
        TextView local;   //文件路径
        TextView time;    //修改时间
        TextView size;    //文件大小

        FileInfoOption() {
            super(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_document_info));
            detailView = View.inflate(activity, com.syrotro.vivo.pdf.R.layout.yozo_ui_fileinfo_option_layout, null);
            name = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filename);
            type = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filetype);
            local = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_fileloc);
            time = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filetime);
            size = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filesize);
        }

        @Override
        public View getView() {
            return detailView;
        }


        @Override
        void setViewState(Object obj) {
            int fileType = MainApp.getInstance().getFileType();
            String title = "";
            // Only these six file types get an extension label. Any other type passes an empty
            // title.
            if (fileType == 28) {
                title = "docx";
            } else if (fileType == 4) {
                title = "doc";
            } else if (fileType == 5) {
                title = "xls";
            } else if (fileType == 27) {
                title = "xlsx";
            } else if (fileType == 6) {
                title = "ppt";
            } else if (fileType == 29) {
                title = "pptx";
            }
            FileModel fmodel = activity.getFileModel();
            // Without a file model, one is built from the open file. If there is no open file
            // either, getFileInfo receives null.
            if (fmodel == null) {
                File openFile = MainApp.getInstance().getOpenFile();
                if (openFile != null) {
                    fmodel = FileModel.from(openFile);
                }
            }


            // The displayed name comes from the title view's trimmed text.
            FileInfoCommonDialog.FileInfo fileInfo = FileInfoCommonDialog.getFileInfo(fmodel, isNewFile(), title, titleView.getText().toString().trim(), activity);
            if (fileInfo != null) {
                String rlocal = fileInfo.getPath();
                // Paths in the new-blank temp folder, the template download, module cache or
                // autosave folders hide the location row. The path text is still set below.
                if (rlocal != null && (rlocal.contains("/sdcard/.tmp/Yozo_Office/Temp/新建空白")
                        || rlocal.contains(Constants.MOULD_DOWNLOAD_PATH)
                        || rlocal.contains(BaseFileConfig.getModuleCachePath())
                        || rlocal.contains(StoragePaths.relativeAutosavePath))) {
                    local.setVisibility(View.GONE);
                }
                name.setText(fileInfo.name);
                size.setText(fileInfo.getSize());
                type.setText(fileInfo.getAppType());
                local.setText(fileInfo.getPath());
                time.setText(fileInfo.getLastModifieTime());
            }
        }
    }

    /**
     * Converts the active document to a PDF in the share cache off the main thread, then hands it
     * to PrintHelper; a null result shows a "no content" toast instead.
     */
    public class PrintTask extends AsyncTask<Void, Void, File> {

        private PrintLoadingDialog printDialog;
        private int mType;
        private int result = 0;
        private long conversionTime;

        public PrintTask(PrintLoadingDialog printDialog, int type) {
            this.printDialog = printDialog;
            this.mType = type;
        }

        @Override
        protected File doInBackground(Void... args) {
            // Reset so the value passed to printVivo always comes from this run's conversion.
            result = 0;
            String filePath = FileHelper.changeFileNameToPDF(MainApp.getInstance().getFilePath(), FileSystemShare.fileShareCachePath);
            // A null path ends the task with null, which leads to the toast and dialog dismissal.
            if (filePath == null) return null;
            File file = new File(filePath);
            // Checked once before converting; cancellation during the conversion itself is not
            // checked here.
            if (isCancelled()) return null;
            // a result of 0 means the PDF conversion produced nothing
            switch (mType) {
                case 3:
                    result = FileHelper.saveWordToPdf(MainApp.getInstance().getActivePane(), file, null, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
                case 1:
                    result = FileHelper.savePptToPdf(MainApp.getInstance().getActivePane(), file, null, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
                case 2:
                    result = FileHelper.saveXlsToPdf_vivo(MainApp.getInstance().getActivePane(), file, 0, this, null, true);
                    if (result == 0) {
                        return null;
                    }
                    break;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            if (MainApp.getInstance() != null)
                MainApp.getInstance().setNoThreadLoadImage(true);
            // On success the dialog is left open here.
            if (file != null) {
                PrintHelper printHelper = new PrintHelper(activity);
                printHelper.printVivo(file, "application/pdf", false, result, mType, conversionTime);
            } else {
                printDialog.dismiss();
                ToastUtil.showShort(com.syrotro.upgrade.R.string.yozo_ui_file_ss_no_content);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Image loading is switched off for the conversion and switched back on in
            // onPostExecute; both sides check for a null MainApp.
            if (MainApp.getInstance() != null)
                MainApp.getInstance().setNoThreadLoadImage(false);
            if (printDialog != null && !printDialog.isShowing()) {
                printDialog.show();
                // Timing starts only when this call shows the dialog; if the dialog was null or
                // already showing, conversionTime stays 0.
                conversionTime = System.currentTimeMillis();
            }
        }
    }

    static abstract class QuickOptionAbstract implements OptionView.QuickOptionInterface {
        @Override
        public boolean isGroupOptionRadio(int groupId) {
            return true;
        }

        @Override
        public boolean hasMore() {
            return true;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return null;
        }

        public void dispose() {

        }

        @Override
        public int getQuickOptionRes() {
            return 0;
        }

        abstract void setViewState();

        @Override
        public void prepareShow() {
            // Each show refreshes the view state.
            setViewState();
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton cb, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(View v) {

        }

        @Override
        public void onGroupCheckedChanged(int group, int pendingFirstIndex) {

        }

        @Override
        public void onSubQuickOptionDismissed() {

        }

        /**
         * The action runs at once and synchronously; subclasses can override to run it after some
         * preparation.
         */
        @Override
        public void prepareShowSubQuickOption(int optionId, Runnable action) {
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onQuickOptionMore() {

        }
    }

    public static abstract class OptionAbstract implements OptionView.OptionInterface, Parcelable {

        private ViewControllerBase viewController;
        private boolean isMain;
        int id;
        private String title;
        private Object params;
        Object result;

        OptionAbstract() {
            this(false);
        }

        OptionAbstract(String title) {
            this(false, title);
        }

        OptionAbstract(boolean isMain) {
            this(isMain, null);
        }

        /**
         * All other constructors chain here, with isMain false and title null by default.
         */
        OptionAbstract(boolean isMain, String title) {
            this.isMain = isMain;
            this.title = title;
        }

        @Override
        public int getOptionId() {
            return id;
        }

        @Override
        public int getQuickOptionRes(boolean portrait) {
            return 0;
        }

        @Override
        public String getTitle() {
            return title;
        }

        boolean isMainOption() {
            return isMain;
        }

        public void dispose() {

        }

        public void setTitle(String title){
            this.title = title;
        }

        abstract void setViewState(Object params);

        void onResult(int requestCode, Object result) {

        }

        @Override
        public void setParam(Object params) {
            this.params = params;
        }

        @Override
        public void prepareShow() {
            // Passes whatever setParam last stored, or null if it was never called.
            setViewState(params);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // Routes a view click to the id-based overload, so subclasses only need to handle ids.
            onQuickOptionClicked(v.getId());
        }

        @Override
        public void onQuickOptionClicked(int id) {

        }

        protected  void setResult(Object result){
            this.result = result;
        }

        protected void showOptionForResult(int requestCode, Object data){
            // Passes this option as the requester along with the request code and data.
            viewController.showOptionForResult(this, requestCode, data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, so a parcelled option carries none of its fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
}

package com.syrotro;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ViewAnimator;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.DeviceInfo2;
import com.report.ReportHelper;
import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.aidl.FileSdk;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.insets_utils.WindowInsetsAnimationMonitorHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import app.util.StoragePaths;
import app.commonobj.style.ArrowStyle;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.utils.UiUtil;

import java.io.File;
import java.util.Arrays;

/**
 * Base controller for the document screen. It wires the title toolbar, the bottom toolbar and the
 * edit-mode option panel, and handles their callbacks. Option objects are created once per id and
 * kept in the caches below.
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback,
        OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        MoreDialog.ReportListener,
        BaseDialogFragment.Callback {

    /**
     * 标题栏的view
     */
    protected TitleToolbar titleToolbar;

    /**
     * 查看模式&&阅读模式下的底部面板容器
     */
    protected ViewGroup bottomToolbarContainer;

    /**
     * 查看模式&&阅读模式下的底部面板
     */
    protected BottomToolbar bottomToolbar;

    /**
     * 编辑模式下面板
     */
    protected OptionView optionView;

    protected View titleContainer;

    protected View searchBottomView;
    private ImageView closeButton;

    /**
     * 回收站文件状态标识
     */
    private static final Integer FILE_IS_RECYCLED = 2;
    /**
     * 隔离区文件状态标识
     */
    private static final Integer FILE_IS_QUARANTINED = 3;

    /**
     * 缓存options，防止重复创建
     */
    private SparseArray<OptionAbstract> optionCache = new SparseArray<>();
    /**
     * 缓存quickOptions，防止重复创建
     */
    private SparseArray<QuickOptionAbstract> quickOptionCache = new SparseArray<>();

    protected float titleHeight;

    /**
     * 是否需要保存文件
     */
    private boolean mNeedSave;

    private boolean isDefaultFile;

    /**
     * 修正toast底部边距
     */
    private Runnable fixToastBottomMarginRunnable;

    protected ViewAnimator titleWrap;

    /**
     * When true, init opens the file straight into edit mode, the same as for a new or
     * just-created file.
     */
    private final boolean hasAutoSavePath;

    private WindowInsetsAnimationMonitorHelper mAnimationMonitorHelper;
    private final Runnable forceRefreshWindowRunnable;

    private final AbstractToolbar.Callback titleToolbarCallback;
    private final BottomToolbar.Callback bottomToolbarCallback;

    private boolean isFirstShowFavoriteToast;

    /**
     * Pending callback, set only by forceStatusBarShowOrHide when the status bar is about to
     * change visibility.
     */
    private Runnable statusBarChangedCallback;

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
                    Object[] obj = (Object[]) m.obj;
                    int containerType = (int) obj[0];
                    int ctlId = (int) obj[1];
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
                        ((AppFrameActivity) activity).getMatchDisplayCutoutModeHelper().applyDisplayCutoutMode(mode);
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

}

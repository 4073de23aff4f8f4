package com.syrotro;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import app.ipc.CastDevice;
import push.sdk.PushSdkHelper;
import app.callback.ConnectCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.android.file.object.dao.DownloadFontInfo;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.InterceptTouchRelativeLayout;
import com.syrotro.xspace.XSpaceUpdateHelper;
import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.thumbnail.MyAdapter;
import emo.main.thumbnail.MyPreviewAdapter;
import emo.utils.UiUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {

    protected boolean isInSelectRange;

    private boolean mIsBindSuccess;

    private boolean isRunningBackground = false;

    protected DialogFragment mMoreDlg;

    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    private boolean isFirstShowFavoriteToast = true;
    private boolean isShowContentFileSaveSettingToast = false;

    private List<LackFontBean> fontList = new ArrayList<>();
    DownloadFontInfo currentFontInfo = null;
    private final HashMap<Integer, Boolean> downloadStatus = new HashMap<>();
    private XSpaceUpdateHelper mXSpaceUpdateHelper = null;

    /**
     * Taken once from the application state when the controller is created.
     */
    private boolean mIsLandscape = MainApp.getInstance().isConfigurationChanged();
    private boolean isChangeLongPicItem = false;
    private boolean isSelectNotAll = false;
    private boolean isExportSingleImg = false;
    private boolean isExportSingleImgSharing = false;
    private boolean successs = false;
    private Boolean isPortraitBefore = null;

    InterceptTouchRelativeLayout rootContainer;
    protected ViewGroup officeViewContainer;
    protected View titleContainer;
    private ImageView closeButton;
    private View chartTitleWrapStatus;
    protected ViewAnimator titleWrap;
    protected OptionView optionView;
    protected TitleToolbar titleToolbar;
    protected ViewGroup bottomToolbarContainer;
    protected BottomToolbar bottomToolbar;
    protected View searchBottomView;
    protected RelativeLayout bottomExportLayout;
    protected LinearLayout bottomExportLayout_export;
    protected LinearLayout bottomExportLayout_share;
    protected CardView editPasswordLayer;
    private TextView titleView;
    protected float titleHeight;
    protected float bottomToolbarHeight;
    protected TextView pageNumberView;
    protected TextView zoomValueView;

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
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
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
                    UiUtil.getWindowInfo(activity, windowInfo);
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

    /**
     * Field initializers run before the constructor body, so this is already false when the
     * constructor registers the lifecycle observer.
     */
    private boolean isBindSdk = false;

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

    private String downloadFontPrefix = "";
    private List<LackFontBean> fontDownloadList = new ArrayList<>();

    private MyAdapter myAdapter;
    private MyPreviewAdapter myPreviewAdapter;
    private GridView mPreviewGridView;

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

    private boolean mIsCastSuccess;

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

    /**
     * Used while the document is not ready: every toolbar check change or click only shows a
     * not-ready toast and returns false, unlike the ready callbacks, which return true.
     */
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

    // Re-applies the toast bottom margin only when the edit mode, find layout or search bar visibility has changed.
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

    private SparseArray<OptionAbstract> optionCache = new SparseArray<>();

    private final boolean hasAutoSavePath;
    private boolean mNeedSave = false;

    private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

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
                count = MainApp.getInstance().getWordProcessor().getDocumentView().getPageCount();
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


}

/*
 * Implements the "more" popup menu as a dialog fragment that hangs below a toolbar icon and offers
 * rows for open-with, PDF export, print, cast, thumbnail, settings, save-as and a fit-to-phone
 * switch. The constructor stores the icon rectangle, document type and file path. initView wires
 * the rows to this class as listener. loadData hides rows according to mType. onStart positions
 * and sizes the window through setDialogLocation. Row clicks mostly dismiss the menu and pass an
 * action code from the constants below to callback.onMoreDialogCall. The fit switch sends one code
 * at once and a second one 250 ms later, once the toggling has settled.
 */
package com.syrotro.dialog;

import app.util.ErrorLogger;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.ui.device.DeviceInfo2;
import push.sdk.PushSdkHelper;


import com.report.ReportHelper;
import com.syrotro.PrintHelper;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareListUtil;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.upgrade.VivoUpgrade;
import com.syrotro.upgrade.VivoUpgradeCallback;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.fullscreendialog.BaseFullScreenDialog;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.widget.OnViewGlobalLayoutListener;

import emo.main.SystemConfig;
import emo.main.Utils;
import emo.utils.UiUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Right-aligned popup menu whose rows report user choices to the host through the Callback given
 * to the constructor.
 */
public class MoreDialog extends BaseDialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Action codes sent as the first argument of callback.onMoreDialogCall, so the host can tell
     * which row or event fired.
     */
    public static final int EXPORTPDF = 1;
    public static final int PRINT = 2;
    public static final int PRINT_TV = 3;
    public static final int SHARE = 4;
    public static final int SEARCH = 5;
    public static final int FIT_PHONE = 6;
    public static final int SETTING = 7;
    public static final int OPENOTHER = 8;
    public static final int THUMBNAIL = 9;
    public static final int SETTING_DISMISS = 10;
    public static final int FILE_INFO = 11;
    public static final int FILE_SAVEAS = 12;
    public static final int SHOW_TOAST = 13;
    public static final int SAVE_AS = 14;
    /**
     * Alpha levels used by setViewEnable: disabled rows are drawn at 30% opacity.
     */
    private static final float ALPHA_DISABLED = 0.3f;
    private static final float ALPHA_ENABLED = 1f;
    /**
     * Top edge of the anchor icon. setDialogLocation uses it as the vertical base only when the
     * window mode reported by UiUtil is 7.
     */
    private int marginY;
    private View mSaveAs;
    private static final String TAG = "PUSH_DEMO";
    private View mOpen;
    private View mHost; // 触发菜单的view
    private String mFilePath; // 当前打开文件内容路径
    /**
     * Returned by getOtherDialog; the open-with branch assigns it from the dialog field.
     */
    private Dialog mOtherDlg = null; // 需要关闭的dialog
    private PrintLoadingDialog dialog;

    private boolean mIntentAvailable_VIVO = false;

    /**
     * Document kind. It picks which rows loadData hides and which MIME type getMimeType returns (1
     * PowerPoint, 2 Excel, 3 Word, 4 PDF).
     */
    private int mType;
    /**
     * Stays true unless the launching intent is an XSpace file, in which case the open-with row is
     * hidden.
     */
    private boolean mShowOpen = true;

    private TextView printPDFTV;
    private TextView printTV;
    private TextView castScreenTV;
    private TextView thumbnailTV;
    private Switch fitPhoneView;
    private LinearLayout settingLayout;
    private View fitLayout;
    private ImageView iv_mark;
    private View mainLayout;
    private LinearLayout cardView; // 当前dialog的主要内容区域布局
    private LinearLayout moreDialogLayout;
    private int totalItem = 7;

    private android.graphics.Rect moreIconRect;
    /**
     * Latest switch state, read by postFitMode when it finally fires.
     */
    private boolean isFitMode;
    /**
     * Set once instance state has been saved, so setDialogLocation then uses the "enter again"
     * animation instead of the first-show one.
     */
    private boolean isDialogShow;
    /**
     * Delayed FIT_PHONE notification carrying the final switch state. onCheckedChanged removes it
     * before re-posting, so quick repeated toggles produce only one delayed call.
     */
    private final Runnable postFitMode = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onMoreDialogCall(FIT_PHONE, isFitMode);
            }
        }
    };

    /**
     * moreIconRect must be non-null because its top is read at once. If the activity has no
     * intent, mShowOpen keeps its default of true.
     */
    public MoreDialog(Activity activity, int type, Rect moreIconRect, View hostView, String filePath, Callback callback) {
        super(activity, callback, false);
        this.mHost = hostView;
        this.mFilePath = filePath;
        this.marginY = moreIconRect.top;
        this.moreIconRect = moreIconRect;
        this.mType = type;
        Intent intent = activity.getIntent();
        if (intent != null) {
            mShowOpen = !VivoUtils.isXSpaceFile(intent); // 分身空间不展示打开方式item
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yozo_ui_dialog_more;
    }

    public Dialog getOtherDialog() {
        return mOtherDlg;
    }


    private ReportListener mReportListener = null;

    public void setReportListener(ReportListener reportListener) {
        mReportListener = reportListener;
    }

    /**
     * 判断是否有可处理该action的Activity
     */
    public static boolean isIntentAvailable(Context context, String intentAction) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(intentAction);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Field initializers run after the superclass constructor and before this constructor's body,
     * so this reads mContext as BaseDialogFragment's constructor left it.
     */
    int width = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_common_more_dialog_width_1);


    @Override
    protected void initView() {
        mOpen = rootView.findViewById(R.id.yozo_popup_menu_open);
        mOpen.setOnClickListener(this);
        printPDFTV = rootView.findViewById(R.id.yozo_popup_menu_print_pdf);
        printPDFTV.setOnClickListener(this);
        printTV = rootView.findViewById(R.id.yozo_popup_menu_print);
        printTV.setOnClickListener(this);
        castScreenTV = rootView.findViewById(R.id.yozo_popup_menu_cast_screen);
        castScreenTV.setOnClickListener(this);
        fitLayout = rootView.findViewById(R.id.yozo_popup_menu_fitScreen);
        fitLayout.setOnClickListener(this);
        // The cast row is shown only when the push SDK reports a supported version; any exception
        // there counts as unsupported.
        if (!isMultiScreenAvailable()) {
            castScreenTV.setVisibility(View.GONE);
        } else {
            castScreenTV.setVisibility(View.VISIBLE);
        }
        mainLayout = rootView.findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(this);
        thumbnailTV = rootView.findViewById(R.id.yozo_popup_menu_thumbnail);
        thumbnailTV.setOnClickListener(this);
        fitPhoneView = rootView.findViewById(R.id.yozo_popup_menu_fit_phone);
        fitPhoneView.setOnCheckedChangeListener(this);
        settingLayout = rootView.findViewById(R.id.yozo_popup_menu_setting);
        settingLayout.setOnClickListener(this);
        mSaveAs = rootView.findViewById(R.id.yozo_popup_menu_save_as);
        mSaveAs.setOnClickListener(this);
        iv_mark = rootView.findViewById(R.id.iv_upgrade_mark);

        if (!mShowOpen) {
            rootView.findViewById(R.id.yozo_popup_menu_open).setVisibility(View.GONE);
        }

        // Files opened from the recycle bin cannot be saved as a copy, so the save-as row is
        // removed.
        if (VivoUtils.isRecycled(mContext.getIntent())) { // 回收站的文件不显示另存为
            mSaveAs.setVisibility(View.GONE);
        }

        mIntentAvailable_VIVO = isIntentAvailable(getContext(), "vivo.intent.action.OFFICE_UPDATE");
        boolean mIntentAvailable_ANDROID = isIntentAvailable(getContext(), "android.intent.action.OFFICE_UPDATE");

        moreDialogLayout = rootView.findViewById(R.id.yozo_popup_more_dialog_layout);
        ViewTreeObserver vto;
        vto = moreDialogLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnViewGlobalLayoutListener(moreDialogLayout, Utils.dip2px(getActivity(), 300.0f)));
        getHeight();
        checkVersionByVivoSDK();
        Loger.d("-");
        // A touch reaching the decor view lies outside the menu content, so it dismisses the menu.
        // Returning false lets the event carry on being handled normally.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isVisible()) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Assigns cardView and registers layout listeners on the settings row and on the card. Each
     * listener unregisters itself on the first layout pass, so it runs at most once.
     */
    private void getHeight() {
        cardView = rootView.findViewById(R.id.yozo_ui_common_more_dialog_cardview);
        settingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                settingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int type = mType;
            }
        });
    }

    @Override
    protected void loadData() {

        switch (mType) {
            case 0:
                printPDFTV.setVisibility(View.GONE);
                fitPhoneView.setVisibility(View.GONE);
                fitLayout.setVisibility(View.GONE);
                thumbnailTV.setVisibility(View.GONE);
                printPDFTV.setBackground(getContext().getDrawable(R.drawable.yozo_common_dialog_item_bg));
                break;
            case 1:
                fitPhoneView.setVisibility(View.GONE);
                fitLayout.setVisibility(View.GONE);
                break;
            case 2:
                fitPhoneView.setVisibility(View.GONE);
                fitLayout.setVisibility(View.GONE);
                thumbnailTV.setVisibility(View.GONE);
                break;
            // Type 3 asks the host for state 630. A result of 9 means fit mode is already on, so
            // print, export and cast are greyed out and the switch is shown checked.
            case 3:
                boolean fitMode = false;
                int state = (Integer) callback.getYozoStateValue(630, null);
                fitLayout.setVisibility(View.VISIBLE);

                if (state == 9) {
                    fitMode = true;
                    setViewEnable(printTV, false);
                    setViewEnable(printPDFTV, false);
                    setViewEnable(castScreenTV, false);
                    // The listener is detached around setChecked so that restoring the switch does
                    // not send FIT_PHONE, post the delayed runnable or report a switch change.
                    fitPhoneView.setOnCheckedChangeListener(null);
                    fitPhoneView.setChecked(fitMode);
                    fitPhoneView.setOnCheckedChangeListener(this);
                }
                thumbnailTV.setVisibility(View.GONE);
                break;
            case 4:
                printPDFTV.setVisibility(View.GONE);
                fitPhoneView.setVisibility(View.GONE);
                fitLayout.setVisibility(View.GONE);
                printPDFTV.setBackground(getContext().getDrawable(R.drawable.yozo_common_dialog_item_bg));
                break;
            default:
                mSaveAs.setBackground(getContext().getDrawable(R.drawable.yozo_common_dialog_item_bg));
                break;
        }

        // Runs after the switch for every type, so the fit row always ends up hidden, including
        // the type-3 case that made it visible.
        fitLayout.setVisibility(View.GONE);
        isSupportPrint();
    }

    /**
     * 检查是否支持打印功能
     */
    private void isSupportPrint() {
        PrintHelper printHelper = new PrintHelper(mContext);
        printHelper.isSupportPrint();
    }

    /**
     * When offline, the network-disconnected message goes through the callback as SHOW_TOAST on
     * phone builds and as a direct Toast otherwise, and no check is made. The check is also
     * skipped while VivoUpgrade is not initialised. Any version info returned shows the upgrade
     * badge.
     */
    private void checkVersionByVivoSDK() {
        if (!NetWorkCheckUtil.isNetWorkConnected(getContext())) {
            if (SystemConfig.PHONE) {
                if (callback != null) {
                    callback.onMoreDialogCall(SHOW_TOAST, getContext().getString(R.string.network_disconnected));
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.network_disconnected),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (!VivoUpgrade.getInstance().isInitUpgrade()) {
            return;
        }
        VivoUpgrade.getInstance().checkVersionByUser(new VivoUpgradeCallback() {
            @Override
            public void upgradeStatus(boolean b) {

            }

            @Override
            public void versionInfo(int versioncode, int versionName) {
                iv_mark.setVisibility(View.VISIBLE);
            }

        }, 1);
    }

    /**
     * Maps mType to a MIME type, for example 3 gives application/msword. Type 0 or any unlisted
     * value falls back to text/plain. The open-with intent uses it twice, for setType and for
     * setDataAndType.
     */
    private String getMimeType() {
        if (mType == 2) {
            return "application/vnd.ms-excel";
        } else if (mType == 3) {
            return "application/msword";
        } else if (mType == 4) {
            return "application/pdf";
        } else if (mType == 1) {
            return "application/vnd.ms-powerpoint";
        }
        return "text/plain";
    }


    @SuppressLint("WrongConstant")
    private List<AppInfo> getSendAppInfo() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return FileShareListUtil.getShareAppList((Context) activity, false, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the menu theme after the superclass has created the fragment.
        setStyle(STYLE_NORMAL, R.style.moreDialogStyle);
    }

    /**
     * Counts the eight menu rows whose visibility is exactly VISIBLE and returns true when more
     * than six are shown. For example, with all eight visible, 8 > 6 gives true, which makes
     * portrait mode use a fixed window height instead of wrap_content.
     */
    private boolean getVisiableItemNum() {
        int index = 0;
        View[] views = new View[]{printPDFTV, mSaveAs, printTV, castScreenTV, thumbnailTV, fitLayout, settingLayout, mOpen};
        for (int i = 0; i < views.length; i++) {
            if (views[i].getVisibility() == View.VISIBLE) index++;
        }
        return index > 6;

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.RIGHT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        // Open-with: the host is told (OPENOTHER) and the menu dismissed before a chooser is
        // launched for the file. If FileShareUriUtil yields no URI, no activity is started.
        if (itemId == R.id.yozo_popup_menu_open) {
            callback.onMoreDialogCall(OPENOTHER, null);
            dismiss();
            if (mReportListener != null) {
                mReportListener.onReportOpen();
            }
            // 打开文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(getMimeType());
            // On API 24 and above the read grant lets the chosen app read the shared content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //兼容
            }
            Uri uri = FileShareUriUtil.getFileUriFromOpenData(mContext, new File(mFilePath));

            if (uri != null) {
                intent.setDataAndType(uri, getMimeType());
                mContext.startActivity(Intent.createChooser(intent, getString(R.string.yozo_ui_more_dialog_open_mode)));
            }
            mOtherDlg = dialog;

        } else if (itemId == R.id.yozo_popup_menu_print_pdf) {
            dismiss();
            callback.onMoreDialogCall(EXPORTPDF, null);
        } else if (itemId == R.id.yozo_popup_menu_print) {
            dismiss();
            callback.onMoreDialogCall(PRINT, mType);
        } else if (itemId == R.id.yozo_popup_menu_cast_screen) {
            dismiss();
            // A failing pushDocument is logged and recorded, and PRINT_TV is still sent
            // afterwards.
            try {
                callback.pushDocument();
            } catch (Exception e) {
                Log.i(TAG, "pushDocument, exception.", e);
                ErrorLogger.writeException(e);
            }
            callback.onMoreDialogCall(PRINT_TV, null);
        } else if (itemId == R.id.yozo_popup_menu_thumbnail) {
            dismiss();
            callback.onMoreDialogCall(THUMBNAIL, null);
        } else if (itemId == R.id.yozo_popup_menu_setting) {
            // Settings opens a SettingDialog via the activity's support fragment manager. Its
            // callback code 2 is forwarded to the host as SHOW_TOAST, and its dismissal sends
            // SETTING_DISMISS.
            callback.onMoreDialogCall(SETTING, null);
            dismiss();
            SettingDialog dialog = new SettingDialog(mType, mFilePath, mHost, new BaseFullScreenDialog.Callback() {
                @Override
                public void onCall(int code, String obj) {
                    if (code == 2) {
                        if (callback != null) {
                            callback.onMoreDialogCall(SHOW_TOAST, obj);
                        }
                    }
                }
            });
            dialog.setOnDismissListener(di -> onSettingDismiss(di));
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            dialog.show(activity.getSupportFragmentManager(), "SettingDialog");
        } else if (itemId == R.id.yozo_popup_menu_fitScreen) {

        } else if (itemId == R.id.yozo_popup_menu_save_as) {
            if (callback != null) {
                callback.onMoreDialogCall(SAVE_AS, "");
            }
            dismiss();
        } else if (itemId == R.id.main_layout) {
            dismiss();
        }
    }

    /**
     * Tells the host that the settings dialog has closed; the DialogInterface argument is not
     * read.
     */
    private void onSettingDismiss(DialogInterface dia) {
        callback.onMoreDialogCall(SETTING_DISMISS, null);
    }


    /**
     * Reporting hooks for menu actions. In this class only onReportOpen() is invoked, from the
     * open-with branch.
     */
    public interface ReportListener {
        // 我要吐槽
        void onReportFeedBack();

        void onReportSend(String name);

        void onReportSend();

        void onReportOpen();

        void onReportOpen(String name);

        void onReportUpgrade();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isDialogShow = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogLocation(marginY);
    }


    /**
     * Anchors the window to the top-right corner, so params.y is a distance from the top of the
     * screen. With window info available, mode 7 uses marginY + 20dp. Otherwise y is the icon
     * bottom minus status bar height minus 8dp, and landscape while unfolded adds the status bar
     * back. Example at density 3 with bottom 300px and status bar 80px: portrait gives 300 − 80 −
     * 24 = 196, then minus 4dp gives 184px.
     */
    public void setDialogLocation(int marginY) {
        DisplayMetrics dm = new DisplayMetrics();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        int top = Utils.dip2px(getActivity(), 20.0f);

        int yOffset = Utils.dip2px(getActivity(), 8.0f);
        int space = Utils.dip2px(getActivity(), 20.0f);
        int y = marginY + space;
        UiUtil.parseWindowingMode(getActivity().getResources().getConfiguration().toString());
        int offset = StatusBarUtil.getStatusBarHeight(getContext());
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        boolean isLand = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;


        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        // fillWindowInfo returning false takes the fallback branch. There, landscape subtracts the
        // status bar only when the device is folded.
        if (UiUtil.fillWindowInfo(getActivity(), info)) {
            if (info.windowMode == 7) {
                params.y = y;
            } else if (isLand) {
                y = moreIconRect.bottom - offset - yOffset;
                if (!DeviceInfo2.isFolded(getContext())) {
                    y += offset;
                }
                params.y = y;
            } else {
                y = moreIconRect.bottom - offset - yOffset;
                params.y = y;
            }
        } else {
            if (isLand) {
                y = moreIconRect.bottom - yOffset;
                if (DeviceInfo2.isFolded(getContext())) {
                    y -= offset;
                }
                params.y = y;
            } else {
                y = moreIconRect.bottom - offset - yOffset;
                params.y = y;
            }
        }

        params.x = Utils.dip2px(getActivity(), 0.0f);

        // In landscape while unfolded, rows shrink to 40dp and the window is capped at 237dp.
        // While folded, rows keep 48dp and the window wraps its content.
        if (isLand) {
            params.y += Utils.dip2px(getActivity(), 1.0f);
            if (!DeviceInfo2.isFolded(getContext())) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(getActivity(), 237.0f));
            } else {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            if (!DeviceInfo2.isFolded(getContext())) {
                setLayoutHeight(printPDFTV, 40);
                setLayoutHeight(printTV, 40);
                setLayoutHeight(castScreenTV, 40);
                setLayoutHeight(thumbnailTV, 40);
                setFitScreenHeight(rootView.findViewById(R.id.yozo_popup_menu_fitScreen_txt), 40);
                setLayoutHeight(rootView.findViewById(R.id.yozo_popup_menu_setting_txt), 40);
                setLayoutHeight(mOpen, 40);
                setLayoutHeight(settingLayout, 40);
                setLayoutHeight(mSaveAs, 40);
            } else {
                //折叠状态，使用原始尺寸
                setLayoutHeight(printPDFTV, 48);
                setLayoutHeight(printTV, 48);
                setLayoutHeight(castScreenTV, 48);
                setLayoutHeight(thumbnailTV, 48);
                setFitScreenHeight(rootView.findViewById(R.id.yozo_popup_menu_fitScreen_txt), 48);
                setLayoutHeight(rootView.findViewById(R.id.yozo_popup_menu_setting_txt), 48);
                // The dimension is converted from px to dp here because setLayoutHeight converts
                // its argument from dp back to px.
                setLayoutHeight(mOpen, Utils.px2dip(getContext(),
                        getResources().getDimension(R.dimen.yozo_ui_dialog_item_height)));
                setLayoutHeight(settingLayout, 48);
                setLayoutHeight(mSaveAs, 48);
            }
        } else {
            params.y -= Utils.dip2px(getActivity(), 4.0f);
            // fillWindowInfo is called again and refills info. Portrait is capped at 228dp only
            // when it succeeds, the mode is not 7 and the device is not folded. Otherwise the
            // window wraps its content unless more than six rows show, then it is 375dp for type 1
            // and 365dp for the other types.
            if (UiUtil.fillWindowInfo(getActivity(), info) && info.windowMode != 7 && !DeviceInfo2.isFolded(getContext())) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(getActivity(), 228.0f));
            } else {
                if (!getVisiableItemNum()) {
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    if (mType == 1) {
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(getActivity(), 375.0f));
                    } else {
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(getActivity(), 365.0f));
                    }
                }
            }
            setLayoutHeight(printPDFTV, 48);
            setLayoutHeight(printTV, 48);
            setLayoutHeight(castScreenTV, 48);
            setLayoutHeight(thumbnailTV, 48);
            setFitScreenHeight(rootView.findViewById(R.id.yozo_popup_menu_fitScreen_txt), 48);
            setLayoutHeight(rootView.findViewById(R.id.yozo_popup_menu_setting_txt), 48);
            setLayoutHeight(mOpen, Utils.px2dip(getContext(),
                    getResources().getDimension(R.dimen.yozo_ui_dialog_item_height)));
            setLayoutHeight(settingLayout, 48);
            setLayoutHeight(mSaveAs, 48);
        }

        window.setAttributes(params);
        // isDialogShow chooses between the first-show animation and the re-enter animation.
        if (isDialogShow) {
            window.setWindowAnimations(R.style.yozo_ui_dialog_more_anim_enter_again);
        } else {
            window.setWindowAnimations(R.style.yozo_ui_dialog_more_anim);
        }
    }

    /**
     * Converts height from dp to px before applying it. The view's parent must be a LinearLayout,
     * otherwise the cast throws a ClassCastException.
     */
    private void setLayoutHeight(View view, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        height = Utils.dip2px(getActivity(), height);
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Same as setLayoutHeight but for a view whose parent is a RelativeLayout.
     */
    private void setFitScreenHeight(View view, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        height = Utils.dip2px(getActivity(), height);
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Disabled views ignore clicks and are drawn at ALPHA_DISABLED so the user can see they are
     * unavailable.
     */
    private void setViewEnable(View view, boolean enable) {
        view.setEnabled(enable);
        view.setAlpha(enable ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.yozo_popup_menu_fit_phone) {
            callback.onMoreDialogCall(FIT_PHONE, null);
            // Removing the pending runnable before re-posting it restarts the 250 ms wait, so only
            // the last state is delivered.
            buttonView.removeCallbacks(postFitMode);
            isFitMode = isChecked;
            buttonView.postDelayed(postFitMode, 250);
            if (isChecked) {
                setViewEnable(printTV, false);
                setViewEnable(printPDFTV, false);
                setViewEnable(castScreenTV, false);
            } else {
                isSupportPrint();
                setViewEnable(printTV, true);
                setViewEnable(printPDFTV, true);
                if (!isMultiScreenAvailable()) {
                    castScreenTV.setVisibility(View.GONE);
                } else {
                    castScreenTV.setVisibility(View.VISIBLE);
                    setViewEnable(castScreenTV, true);
                }
            }

            // Reports the new switch state on every change, not only after the delay.
            ReportHelper.reportSwitchState(ReportHelper.SwitchName.FITPHONE.getName(),
                    ReportHelper.switchStatusName(isChecked));
        }
    }

    /**
     * Returns the push SDK's version-support flag; any exception is logged, recorded and treated
     * as not available.
     */
    private boolean isMultiScreenAvailable() {
        boolean res = false;
        try {
            res = PushSdkHelper.getInstance().isVersionSupported();
        } catch (Exception e) {
            Log.i(TAG, "适配点1, exception.", e);
            ErrorLogger.writeException(e);
        }
        return res;
    }
}

/*
 * Abstract base for the upgrade dialog: it wraps a subclass's content view in a CompatDialog
 * inside the host activity, then fills that view from a DialogInfo taken from ModuleBridge. The
 * DialogInfo's map links integer view keys to integer values, and each entry is turned into text,
 * shown in the matching view and counted if it is a button. initDialog must run first, because it
 * shows the dialog and looks up every view; updateDialog consumes the pending DialogInfo, shows
 * only the mapped views, builds the version line, binds listeners and sets TalkBack descriptions.
 * saveDialogState writes the live progress and checkbox state back into the same map and hands it
 * to ModuleBridge, so the next updateDialog restores them. The key and dismiss listeners read
 * backKeyUsed and shouldFinishOnDismiss, which the public methods set.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.bean.DialogInfo;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeInfo;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.common.utils.AccessibilityUtils;
import com.vivo.upgradelibrary.common.utils.CommonUtils;
import com.vivo.upgradelibrary.common.utils.DeviceType;
import com.vivo.upgradelibrary.moduleui.common.utils.UiUtils;
import com.vivo.upgradelibrary.moduleui.dialog.DialogUi;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

public abstract class SdkDialog implements DialogUi {
    public static String dialogTag = null;
    /**
     * Integer codes for the checkbox state stored under key 71: saveDialogState writes 1 or 0, and
     * resolveKeyValue turns 1 back into "true" and any other value into "false".
     */
    private static int checkedValue = 1;
    private static int uncheckedValue = 0;
    protected static boolean nightModeEnabled = false;
    /**
     * View references below are filled by initViews from the content view; a missing id leaves the
     * field null, and the static helpers skip null views.
     */
    protected ScrollView scrollView;
    protected LinearLayout versionLayout;
    protected TextView slashView;
    private final String logTag = "SdkDialog";
    protected CompatDialog dialog;
    protected ViewGroup buttonContainer;
    /**
     * Number of keys 11, 12 and 13 found in the last applied map, passed to onButtonCountChanged.
     */
    protected int centerButtonCount;
    protected TextView negativeButton;
    protected TextView singleButton;
    protected ViewGroup negativeButtonLayout;
    protected ViewGroup singleButtonLayout;
    protected View contentView;
    protected TextView patchSizeView;

    protected LinearLayout descLayout;
    protected TextView descTitleView;
    protected TextView titleView;
    protected TextView versionView;
    protected TextView sizeView;
    protected TextView descView;
    protected ViewGroup downloadProgressLayout;
    protected ProgressBar downloadProgressBar;
    protected TextView downloadProgressText;
    protected TextView installMessageView;
    protected TextView errorMessageView;
    protected TextView positiveButton;
    protected ViewGroup positiveButtonLayout;
    /**
     * Copied from DialogInfo on each update; while false, KeyBackListener swallows the back key.
     * It starts false, so back is ignored until the first update arrives.
     */
    private boolean backKeyUsed = false;
    /**
     * Hook taken from UpgradeModleBuilder in initViews; it receives the content view once, then an
     * updateDialog call after each applied update.
     */
    private DialogListener dialogListener = null;

    protected CheckBox checkBox = null;

    /**
     * Cleared by dismissDialog so that a dismiss made in code does not end the activity;
     * showDialog sets it again.
     */
    private boolean shouldFinishOnDismiss = true;

    /**
     * Created once, on the first progress update announced under TalkBack, and reposted on each
     * later one.
     */
    private Runnable announceRunnable;
    /**
     * Main-looper handler, created lazily alongside announceRunnable.
     */
    Handler handler;
    /**
     * Last progress and its spoken text, set by setProgressValue; the text is string 75 followed
     * by the number and "%".
     */
    int progressValue;
    String progressText;
    /**
     * Spoken form of the merged version line, built by updateVersionViews and set on versionLayout
     * by setupAccessibility; null until the horizontal branch runs.
     */
    private String versionDescription;
    /**
     * The first announced progress update stores its time here and clears firstAnnounce; later
     * updates skip that setup.
     */
    long lastAnnounceTime;
    boolean firstAnnounce;
    boolean isDismissing;
    /**
     * DialogInfo applied by the last updateDialog; clickHome, bindListeners and saveDialogState
     * read it.
     */
    DialogInfo dialogInfo;

    /**
     * firstAnnounce starts true, so the first progress update under TalkBack sets the layout's
     * initial description.
     */
    public SdkDialog() {
        this.firstAnnounce =  true;
        this.lastAnnounceTime = 0;
    }

    /**
     * Subclass inflates the dialog body; initViews then looks up the shared view ids inside it.
     */
    public abstract View createContentView(Activity activity);

    @Override
    public void initDialog() {
        Logger.info("SdkDialog", "initDialog");
        VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
        if (vivoUpgradeActivityDialog == null) {
            Logger.error("SdkDialog", "activityDialog is null!");
            return;
        }
        this.contentView = this.createContentView(vivoUpgradeActivityDialog);
        this.dialog = new CompatDialog(vivoUpgradeActivityDialog);
        this.dialog.setView(this.contentView);
        this.dialog.buildDialog();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new KeyBackListener());
        this.dialog.setOnDismissListener(new DismissListener());
        this.dialog.show();
        this.initViews();
    }

    @Override
    public final void setDownloadProgress(int progress) {
        this.updateProgress(this.downloadProgressBar, this.downloadProgressText, String.valueOf(progress));
    }

    @Override
    public final void announceStatus(int progress, String s) {
        if (!AccessibilityUtils.isTalkBackEnabled()) {
            return;
        }
        switch (progress) {
            case 6: {
                if (this.downloadProgressLayout == null) {
                    return;
                }
                this.downloadProgressLayout.postDelayed(new StateEventSender(this), 100L);
                break;
            }
            case 10: {
                if (this.errorMessageView == null) {
                    return;
                }
                if (!TextUtils.isEmpty((CharSequence)s)) {
                    this.errorMessageView.setContentDescription((CharSequence)s);
                }
                this.errorMessageView.postDelayed(new RetryEventSender(this), 100L);
            }
        }
    }

    @Override
    public final void announceText(View view, String s) {
        // announceForAccessibility exists from API 16, so older platforms, empty text or TalkBack
        // off make this a no-op.
        if (view != null && !TextUtils.isEmpty((CharSequence)s) && AccessibilityUtils.isTalkBackEnabled() && Build.VERSION.SDK_INT >= 16) {
            view.announceForAccessibility((CharSequence)s);
        }
    }

    /**
     * Keys 11, 12 and 13 choose the positive, single and negative button; any other key is
     * ignored, which lets bindListeners pass every map key through.
     */
    protected void setButtonListener(Integer n, View.OnClickListener onClickListener) {
        switch (n) {
            case 11: {
                SdkDialog.setClickListener(this.positiveButton, onClickListener);
                break;
            }
            case 12: {
                SdkDialog.setClickListener(this.singleButton, onClickListener);
                break;
            }
            case 13: {
                SdkDialog.setClickListener(this.negativeButton, onClickListener);
            }
        }
    }

    /**
     * Uses the same key-to-button mapping and makes both the button and its layout visible.
     * updateDialog calls it for every map entry, so keys other than 11–13 fall through without
     * effect.
     */
    protected void setButtonText(Integer n, String string) {
        switch (n) {
            case 11: {
                SdkDialog.setTextSafely(this.positiveButton, string);
                SdkDialog.setViewVisibility(this.positiveButtonLayout, 0);
                SdkDialog.setViewVisibility(this.positiveButton, 0);
                break;
            }
            case 12: {
                SdkDialog.setTextSafely(this.singleButton, string);
                SdkDialog.setViewVisibility(this.singleButtonLayout, 0);
                SdkDialog.setViewVisibility(this.singleButton, 0);
                break;
            }
            case 13: {
                SdkDialog.setTextSafely(this.negativeButton, string);
                SdkDialog.setViewVisibility(this.negativeButtonLayout, 0);
                SdkDialog.setViewVisibility(this.negativeButton, 0);
            }
        }
    }

    @Override
    public void onDestroy(boolean bl) {
        Logger.info("SdkDialog", "onDestroy");
        SdkDialog.handleDestroyDownload(this.positiveButton, bl);
    }

    @Override
    public final void updateDialog() {
        View view;
        Logger.info("SdkDialog", "updateDialog");
        DialogInfo dialogInfo = ModuleBridge.getInstance().getDialogInfo();
        // The pending info is cleared from the bridge as soon as it is taken, so one saved state
        // is applied only once.
        if (dialogInfo != null) {
            ModuleBridge.getInstance().setDialogInfo(null);
        }
        // Assigned even when null, so a call with nothing pending drops the previously held info
        // that clickHome and saveDialogState use.
        this.dialogInfo = dialogInfo;
        if (this.dialogInfo == null || this.dialog == null || !this.dialog.isShowing()) {
            return;
        }
        this.backKeyUsed = this.dialogInfo.isBackKeyUsed();

        // Cancelable is changed only when both the feature switch and the device allow it;
        // otherwise the dialog keeps its current setting.
        if (CommonUtils.isCancelableEnabled() && DeviceType.allowsCancelable() && this.dialog != null) {
            Logger.info("SdkDialog", "setCancelable");
            this.dialog.setCancelable(this.backKeyUsed);
        }
        Logger.info("SdkDialog", "updateDialog");
        // Starting from all hidden makes the map the only source of what shows; a key missing from
        // this update stays hidden even if an earlier update showed it.
        this.hideAllViews();
        if (this.dialogInfo == null) {
            Logger.info("SdkDialog", "dialogInfo is null");
        } else {
            // Reset so the count covers only this map.
            this.centerButtonCount = 0;


            Map<Integer, Integer> map = this.dialogInfo.getViewInfoMap();
            if (map != null) {

                // iterate this control information
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    // Reset on each entry; keys with no view of their own (buttons, 71, unknown
                    // keys) leave it null, and setViewVisibility ignores null.
                    view = null;
                    Integer n = entry.getKey();
                    String string = this.resolveKeyValue(entry.getKey(), entry.getValue());
                    StringBuilder sb = new StringBuilder();
                    sb.append(n);
                    sb.append("--");
                    sb.append(string);
                    Logger.info("SdkDialog", sb.toString());
                    switch (n) {
                        default: {
                            break;
                        }
                        case 1: {
                            SdkDialog.setTextSafely(this.titleView, string);
                            view = this.titleView;
                            break;
                        }
                        case 2: {
                            SdkDialog.setTextSafely(this.versionView, string);
                            view = this.versionView;
                            break;
                        }
                        case 21: {
                            // Unlike the other texts, the size goes through template 6 before
                            // being shown.
                            SdkDialog.setTextSafely(this.sizeView, ActivityUtils.formatString(6, string));
                            view = this.sizeView;
                            break;
                        }
                        case 22: {
                            SdkDialog.setTextSafely(this.patchSizeView, string);
                            view = this.patchSizeView;
                            break;

                        }
                        case 5: {
                            SdkDialog.setTextSafely(this.descView, UiUtils.formatDescription(string).toString());
                            view = this.descView;
                            break;
                        }
                        case 9: {
                            SdkDialog.setTextSafely(this.installMessageView, string);
                            view = this.installMessageView;
                            break;
                        }
                        case 10: {
                            SdkDialog.setTextSafely(this.errorMessageView, string);
                            view = this.errorMessageView;
                            break;
                        }
                        // Progress entry: updateProgress sets the bar, the text and progressValue.
                        // On new-style devices with TalkBack, the first update sets the layout
                        // description (string 73 when progress is 0, else progressText), and every
                        // update posts the shared announcer on the main thread.
                        case 6: {
                            this.updateProgress(this.downloadProgressBar, this.downloadProgressText, string);
                            Logger.debug("SdkDialog", "recycleAnnounceDownload：" + this.progressValue);
                            if (DeviceType.isNewStyle() && AccessibilityUtils.isTalkBackEnabled()) {
                                if (this.firstAnnounce) {
                                    if (this.progressValue == 0) {
                                        this.progressText = ActivityUtils.getString(73);
                                    }
                                    this.downloadProgressLayout.setContentDescription(this.progressText);
                                    this.lastAnnounceTime = SystemClock.elapsedRealtime();
                                    this.firstAnnounce = false;
                                }
                                if (this.handler == null) {
                                    this.handler = new Handler(Looper.getMainLooper());
                                }
                                if (this.announceRunnable == null) {
                                    this.announceRunnable = new ContentDescriptionUpdater(this);
                                }
                                this.handler.post(this.announceRunnable);
                            }
                            SdkDialog.setViewVisibility(this.downloadProgressLayout, 0);
                            SdkDialog.setViewVisibility(this.downloadProgressText, 0);
                            // Showing the bar here, plus the layout and text above, reveals all
                            // three progress views.
                            view = this.downloadProgressBar;
                            break;
                        }
                        case 7: {
                            SdkDialog.setTextSafely(this.checkBox, string);
                            view = this.checkBox;
                            break;
                        }
                        case 4: {
                            SdkDialog.setTextSafely(this.descTitleView, string);
                            view = this.descTitleView;
                            break;
                        }
                        // Restores the checkbox state; resolveKeyValue has already turned the
                        // stored 1 or 0 into "true" or "false", and an empty value unchecks the
                        // box.
                        case 71: {
                            if (this.checkBox == null) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("CheckBox ");
                                sb2.append(string);
                                sb2.append(" is null");
                                Logger.error("SdkDialog", sb2.toString());
                                break;
                            }
                            if (TextUtils.isEmpty((CharSequence)string)) {
                                this.checkBox.setChecked(false);
                                break;
                            }
                            try {
                                this.checkBox.setChecked(Boolean.parseBoolean(string));
                            }
                            catch (Exception exception) {
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("CheckBox_value");
                                sb3.append(string);
                                Logger.error("SdkDialog", sb3.toString());
                            }
                        }
                    }
                    SdkDialog.setViewVisibility(view, 0);
                    // Called for every entry with the value resolved again; only keys 11–13 change
                    // anything.
                    this.setButtonText(entry.getKey(), this.resolveKeyValue(entry.getKey(), entry.getValue()));
                    // Counts buttons; for example, a map holding 11 and 13 gives a count of 2.
                    switch (entry.getKey()) {
                        case 11:
                        case 12:
                        case 13: {
                            ++this.centerButtonCount;
                        }
                    }
                }
                // Runs after the loop, so in a horizontal version layout its merged line and
                // hidden size views override what keys 2, 21 and 22 set above.
                this.updateVersionViews(map);
                // The map belongs to the DialogInfo, so removing 71 drops it there too;
                // saveDialogState puts it back when key 7 is present.
                map.remove(71);
                this.onButtonCountChanged(this.centerButtonCount);
            } else {
                Logger.info("SdkDialog", "dialogInfo.getViewInfoMap() is null");
            }
        }

        // Accessibility is set last so descriptions read the texts just written.
        this.bindListeners();
        if (this.dialogListener != null) {
            this.dialogListener.updateDialog();
        }
        this.setupAccessibility();
    }

    /**
     * Empty hook; it receives the number of keys 11–13 in the map after each applied update.
     */
    protected void onButtonCountChanged(int n) {
    }

    @Override
    public final void onResume() {
        Logger.info("SdkDialog", "onResume");
        INotification iNotification = ModuleBridge.getInstance().getNotification();
        if (iNotification == null) {
            Logger.info("SdkDialog", "onResume iNotification==null");
            return;
        }
        iNotification.onDialogResume(ModuleBridge.getInstance().getContext());
    }

    protected abstract int getLayoutId();

    protected abstract int getTitleStyleId();

    protected abstract int getButtonStyleId();

    protected abstract int getDescStyleId();

    /**
     * Runs inside initDialog after show. Each lookup may return null if the subclass layout lacks
     * that id, and the helpers tolerate that. The description view gets a scrolling movement
     * method so long text scrolls inside it. setupAccessibility runs here before any DialogInfo is
     * applied, and again after each update.
     */
    protected final void initViews() {
        View object = this.contentView;
        if (object == null) {
            return;
        }
        this.titleView = (TextView)object.findViewById(R.id.vivo_upgrade_title);
        this.scrollView = (ScrollView)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_scrollview);
        this.versionLayout = (LinearLayout)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_version_layout);
        this.versionView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_version);
        this.slashView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_slash);
        this.sizeView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_size);
        this.patchSizeView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_subtitle_patch_size);
        this.descLayout = (LinearLayout)this.contentView.findViewById(R.id.vivo_upgrade_desc_layout);
        this.descTitleView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_desc_title);
        this.descView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_desc);
        this.downloadProgressLayout = (ViewGroup)this.contentView.findViewById(R.id.vivo_upgrade_download_progress_layout);
        this.downloadProgressBar = (ProgressBar)this.contentView.findViewById(R.id.vivo_upgrade_download_progress);
        this.downloadProgressText = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_download_progress_text);
        this.installMessageView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_install_message);
        this.errorMessageView = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_error_message);
        this.checkBox = (CheckBox)this.contentView.findViewById(R.id.vivo_upgrade_checkbox);
        this.positiveButton = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_positive_btn);
        this.negativeButton = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_negative_btn);
        this.singleButton = (TextView)this.contentView.findViewById(R.id.vivo_upgrade_single_btn);
        this.positiveButtonLayout = (ViewGroup)this.contentView.findViewById(R.id.vivo_upgrade_positive_btn_layout);
        this.negativeButtonLayout = (ViewGroup)this.contentView.findViewById(R.id.vivo_upgrade_negative_btn_layout);
        this.singleButtonLayout = (ViewGroup)this.contentView.findViewById(R.id.vivo_upgrade_single_btn_layout);
        this.buttonContainer = (ViewGroup)this.contentView.findViewById(R.id.ly_btn);
        if (this.descView != null) {
            this.descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        this.dialogListener = UpgradeModleBuilder.getsDialogListener();
        if (this.dialogListener != null) {
            this.dialogListener.initDialog(this.contentView);
        }

        this.setupAccessibility();
    }

    /**
     * 8 is GONE. The version layout, slash view, description layout and button container are left
     * as they are.
     */
    protected void hideAllViews() {
        SdkDialog.setViewVisibility(this.titleView, 8);
        SdkDialog.setViewVisibility(this.versionView, 8);
        SdkDialog.setViewVisibility(this.sizeView, 8);
        SdkDialog.setViewVisibility(this.patchSizeView, 8);
        SdkDialog.setViewVisibility(this.descTitleView, 8);
        SdkDialog.setViewVisibility(this.descView, 8);
        SdkDialog.setViewVisibility(this.downloadProgressLayout, 8);
        SdkDialog.setViewVisibility(this.checkBox, 8);
        SdkDialog.setViewVisibility(this.installMessageView, 8);
        SdkDialog.setViewVisibility(this.errorMessageView, 8);
        SdkDialog.setViewVisibility(this.positiveButton, 8);
        SdkDialog.setViewVisibility(this.singleButton, 8);
        SdkDialog.setViewVisibility(this.negativeButton, 8);
        SdkDialog.setViewVisibility(this.positiveButtonLayout, 8);
        SdkDialog.setViewVisibility(this.negativeButtonLayout, 8);
        SdkDialog.setViewVisibility(this.singleButtonLayout, 8);
    }

    /**
     * Looks up a public setNightMode(int) on the view's runtime class by reflection and calls it
     * with 0; a view class without that method throws, and the exception is only logged.
     */
    protected static void applyNightMode(View view) {
        Logger.info("SdkDialog", "setNightMode mode:0");
        if (view == null) {
            return;
        }
        try {
            Method method = view.getClass().getMethod("setNightMode", Integer.TYPE);
            method.invoke((Object)view, new Object[]{0});
        }
        catch (Exception exception) {
            StringBuilder sb = new StringBuilder();
            sb.append("setNightMode exception:");
            sb.append(exception);
            Logger.info("SdkDialog", sb.toString());
        }
    }

    // Turns a view key and its stored value into the text shown for it.
    private String resolveKeyValue(Integer viewKey, Integer value) {
        String string;
        int key = viewKey;
        // Key 2 shows "V" plus the version name; 21 and 22 show the full and patch size; none of
        // these read value. Key 11 with value 23 appends the full size in brackets to string 11. Key
        // 71 maps 1 to "true" and anything else to "false". Key 6 passes the progress number
        // through. Any other key looks its value up as a string id.
        if (key == 2) {
            UpgradeInfo upgradeInfo = ModuleBridge.getInstance().getUpgradeInfo();
            string = upgradeInfo != null && upgradeInfo.getAppupdateInfo() != null
                    ? "" + ActivityUtils.formatString(5, "V" + upgradeInfo.getAppupdateInfo().vername) : "";
        } else if (key == 9) {
            string = ActivityUtils.getString(62);
        } else if (key == 11) {
            string = value == 23 ? ActivityUtils.getString(11) + "(" + SdkDialog.getSizeText(false) + ")" : ActivityUtils.getString(value);
        } else if (key == 71) {
            string = value == checkedValue ? "true" : "false";
        } else if (key == 5) {
            View versionSizeLayout;
            try {
                // A null content view or a failed lookup ends in the catch and leaves the version
                // layout untouched.
                versionSizeLayout = this.contentView.findViewById(R.id.vivo_upgrade_subtitle_version_layout);
            }
            catch (Throwable throwable) {
                Logger.error("SdkDialog", "has no R.id.version_size_layout");
                versionSizeLayout = null;
            }
            boolean showVersionLayout = true;
            if (5 == value) {
                UpgradeInfo upgradeInfo = ModuleBridge.getInstance().getUpgradeInfo();
                string = upgradeInfo != null && upgradeInfo.getAppupdateInfo() != null
                        ? upgradeInfo.getAppupdateInfo().description : "";
            } else {
                string = ActivityUtils.getString(value);
                if (52 == value) {
                    showVersionLayout = false;
                }
            }
            if (versionSizeLayout != null) {
                versionSizeLayout.setVisibility(showVersionLayout ? 0 : 8);
            }
        } else if (key == 6) {
            string = Integer.toString(value);
        } else if (key == 7) {
            string = 9 == value
                    ? ActivityUtils.formatString(9, Integer.toString(UpgradeModleBuilder.getsIgnoreDays()))
                    : ActivityUtils.getString(value);
        } else if (key == 21) {
            string = SdkDialog.getSizeText(false);
        } else if (key == 22) {
            string = SdkDialog.getSizeText(true);
        } else {
            string = ActivityUtils.getString(value);
        }
        // An empty result is only logged; callers still receive it.
        if (TextUtils.isEmpty((CharSequence)string)) {
            Logger.info("SdkDialog", "switchKeyReturnValue content null");
        }
        return string;
    }

    /**
     * true selects the patch size and false the full size, both formatted by formatSize; without
     * update info the result is "".
     */
    private static String getSizeText(boolean bl) {
        UpgradeInfo upgradeInfo = ModuleBridge.getInstance().getUpgradeInfo();
        if (upgradeInfo != null && upgradeInfo.getAppupdateInfo() != null) {
            return ActivityUtils.formatSize((long)(bl ? upgradeInfo.getAppupdateInfo().patchSize : upgradeInfo.getAppupdateInfo().size));
        }
        return "";
    }

    /**
     * Null view is logged and skipped.
     */
    protected static void setClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            Logger.info("SdkDialog", "viewSetOnClickListener :view is null");
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * Logs the text that could not be shown when the view is missing, then skips it.
     */
    protected static void setTextSafely(TextView textView, String string) {
        if (textView == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("textView ");
            sb.append(string);
            sb.append(" is null");
            Logger.error("SdkDialog", sb.toString());
            return;
        }
        textView.setText((CharSequence)string);
    }

    /**
     * Only 0 (VISIBLE) and 8 (GONE) are applied; any other value, such as 4, and any null view are
     * ignored.
     */
    protected static void setViewVisibility(View view, int n) {
        if (view == null) {
            return;
        }
        switch (n) {
            default: {
                return;
            }
            case 8: {
                view.setVisibility(8);
                return;
            }
            case 0: 
        }
        view.setVisibility(0);
    }

    /**
     * Acts only while a download task is running. With the flag true it taps the button every
     * time; with it false it taps only when the activity count is at most 1. The tap runs whatever
     * click listener is bound to that button.
     */
    protected static void handleDestroyDownload(TextView object, boolean bl) {
        if (object == null) {
            Logger.info("SdkDialog", "button is null !");
            return;
        }
        int n = UiUtils.getActivityCount();
        Logger.info("SdkDialog", "onDestroy activityNum " + n);
        if (DownloadManager.getInstance().hasDownloadingTask() && object != null) {
            Logger.info("SdkDialog", "onDestroy hasDownloadingTask " + DownloadManager.getInstance().hasDownloadingTask());
            if (!bl) {
                if (n <= 1) {
                    Logger.info("SdkDialog", "onDestroy  mPositiveBtn.performClick()");
                    object.performClick();
                }
            } else {
                Logger.info("SdkDialog", "onDestroy mPositiveBtn.performClick() ");
                object.performClick();
            }
        }
    }

    /**
     * Needs the version layout and version view, and non-empty version and size texts. A
     * horizontal layout gets one merged marquee line; any other orientation only strikes through
     * the size in sizeView when a patch size exists.
     */
    private void updateVersionViews(Map<Integer, Integer> map) {
        if (this.versionLayout == null) {
            return;
        }
        if (this.versionView == null) {
            return;
        }
        // The map may lack key 2 or 21; the null value is harmless because keys 2, 21 and 22 never
        // read value in resolveKeyValue.
        String versionText = this.resolveKeyValue(2, map.get(2));
        String sizeText = this.resolveKeyValue(21, map.get(21));
        String patchSizeText = map.containsKey(22) ? this.resolveKeyValue(22, map.get(22)) : "";
        if (TextUtils.isEmpty(versionText) || TextUtils.isEmpty(sizeText)) {
            return;
        }
        // Orientation 0 is LinearLayout.HORIZONTAL.
        if (this.versionLayout.getOrientation() == 0) {
            SdkDialog.applyNightMode(this.versionView);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(versionText);
            // Old style pads the version with ideographic spaces matching the themed margin; new
            // style puts an ideographic-space-wrapped slash between version and size.
            if (!DeviceType.isNewStyle()) {
                VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
                if (vivoUpgradeActivityDialog != null) {
                    TypedArray typedArray = vivoUpgradeActivityDialog.getTheme().obtainStyledAttributes(new int[]{R.attr.vivo_upgrade_subtitle_size_layout_margin_horizontal});
                    int margin = typedArray.getDimensionPixelSize(0, vivoUpgradeActivityDialog.getResources().getDimensionPixelSize(R.dimen.vivo_upgrade_size_marginleft));
                    // margin / space width is integer division, so the count is the truncated quotient.
                    // Example: margin 40px and space width 16px give 2 ideographic spaces.
                    int spaceCount = new BigDecimal(margin / vivoUpgradeActivityDialog.getResources().getDimensionPixelSize(R.dimen.vivo_upgrade_space_size)).setScale(0, 4).intValue();
                    for (int i = 0; i < spaceCount; ++i) {
                        stringBuilder.append("\u3000");
                    }
                    // The TypedArray is recycled only after the margin has been read from it.
                    typedArray.recycle();
                }
            } else {
                stringBuilder.append("\u3000/\u3000");
            }
            // Resulting layout: version, separator, formatted size, one U+3000, then the patch
            // size (empty when there is no key 22).
            stringBuilder.append(ActivityUtils.formatString(6, sizeText));
            stringBuilder.append("\u3000");
            stringBuilder.append(patchSizeText);
            CharSequence charSequence = stringBuilder.toString();
            SpannableString spannableString = new SpannableString((CharSequence)charSequence);
            int themeColor = SdkDialog.getThemeColor();
            // The slash is coloured only on new-style devices; -1 is what getThemeColor returns
            // with no activity, and it also equals opaque white, so a white theme colour is
            // skipped too.
            if (themeColor != -1 && DeviceType.isNewStyle()) {
                int slashIndex = ((String)charSequence).indexOf("/");
                if (slashIndex >= 0) {
                    // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE, covering just the one slash character.
                    spannableString.setSpan(new ForegroundColorSpan(themeColor), slashIndex, slashIndex + 1, 17);
                }
            }

            if (map.containsKey(22)) {
                // The text ends with the formatted size, one U+3000, then the patch size. Stepping
                // back over both and then over sizeText marks sizeText at the tail of the formatted
                // size. Example: length 30, patch "5 MB" (4), size "20 MB" (5) strikes 20 to 25.
                // This covers sizeText only when formatString(6, …) ends with it.
                int strikeStart = ((String)charSequence).length() - patchSizeText.length() - 1 - sizeText.length();
                int strikeEnd = ((String)charSequence).length() - patchSizeText.length() - 1;
                if (strikeStart >= 0 && strikeStart < ((String)charSequence).length()) {
                    spannableString.setSpan(new StrikethroughSpan(), strikeStart, strikeEnd, 17);
                }
            }

            // The spoken text always uses the slash separator and names one size, the patch size
            // when present, so the reader does not hear the struck-out full size.
            StringBuilder spokenText = new StringBuilder();
            spokenText.append(versionText);
            spokenText.append("\u3000/\u3000");
            if (!TextUtils.isEmpty(patchSizeText)) {
                sizeText = patchSizeText;
            }
            spokenText.append(ActivityUtils.formatString(6, sizeText));

            this.versionDescription = spokenText.toString();
            this.versionView.setText((CharSequence)spannableString);
            // Single-line marquee: selecting it starts the scroll, and a repeat limit of -1
            // scrolls without end.
            this.versionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.versionView.setFocusable(true);
            this.versionView.setSelected(true);
            this.versionView.setSingleLine();
            this.versionView.setMarqueeRepeatLimit(-1);

            // The merged line already holds slash, size and patch size, so the separate views are
            // hidden.
            if (this.slashView != null) {
                this.slashView.setVisibility(View.GONE);
            }
            if (this.sizeView != null) {
                this.sizeView.setVisibility(View.GONE);
            }
            if (this.patchSizeView != null) {
                this.patchSizeView.setVisibility(View.GONE);
            }
        } else {
            if (this.sizeView == null) {
                return;
            }
            if (map.containsKey(22)) {
                // Example: formatted size of length 12 and size text of length 5 strike characters
                // 7 to 12.
                CharSequence charSequence = ActivityUtils.formatString(6, sizeText);
                SpannableString spannableString = new SpannableString((CharSequence)charSequence);
                // Same tail rule as above: strikes the last sizeText.length() characters of the
                // formatted size.
                int strikeStart = charSequence.length() - sizeText.length();
                int strikeEnd = charSequence.length();
                if (strikeStart >= 0 && strikeStart < charSequence.length()) {
                    spannableString.setSpan(new StrikethroughSpan(), strikeStart, strikeEnd, 17);
                }
                this.sizeView.setText((CharSequence)spannableString);
            }
        }
    }

    /**
     * Reads the theme colour attribute from the host activity's theme, falling back to the library
     * colour resource; -1 when no activity exists.
     */
    protected static int getThemeColor() {
        VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
        if (vivoUpgradeActivityDialog == null) {
            return -1;
        }
        TypedArray typedArray = vivoUpgradeActivityDialog.getTheme().obtainStyledAttributes(R.styleable.upgrade_color);
        int color = typedArray.getColor(R.styleable.upgrade_color_vivo_upgrade_theme_color, vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_theme_color));
        typedArray.recycle();
        return color;
    }

    /**
     * On new-style devices the last character is set to 11 dp and the rest to bold (style 1).
     * Example: "42%" gives a bold "42" and a small "%". Otherwise the text is set plain.
     */
    private static void setBoldSizeText(final TextView textView, final String s) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(s) && DeviceType.isNewStyle()) {
            final SpannableString text = new SpannableString(s);
            text.setSpan(new AbsoluteSizeSpan(11, true), s.length() - 1, s.length(), 34);
            text.setSpan(new StyleSpan(1), 0, s.length() - 1, 33);
            textView.setText((CharSequence)text);
            return;
        }
        textView.setText((CharSequence)s);
    }

    /**
     * From API 26 it sets the font's 'wght' variation axis to the given value; errors are logged,
     * not thrown.
     */
    protected static void setFontWeight(final TextView tv, final int n) {
        if (tv == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                tv.getPaint().setFontVariationSettings("'wght' " + n);
            }
        }
        catch (Exception ex) {
            Logger.error("SdkDialog", "setTextViewTypeFace " + ex.getMessage());
        }
    }

    /**
     * -2 is WRAP_CONTENT. Needs dialog to be non-null.
     */
    private void setDialogHeight(final int n) {
        final Window window = this.dialog.getDialog().getWindow();
        if (window != null && window.getAttributes() != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = n;
            window.setAttributes(attributes);
        }
    }

    protected final void adjustDialogHeight(final int width) {
        Logger.debug("SdkDialog", "adjustDialogHeight ");
        final VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null) {
            return;
        }
        if (this.descView == null) {
            return;
        }
        if (this.contentView == null) {
            return;
        }
        final Resources resources = activity.getResources();
        // Unit 1 is COMPLEX_UNIT_DIP, so screenWidthDp is converted to pixels.
        final int applyDimension = (int)TypedValue.applyDimension(1, (float)resources.getConfiguration().screenWidthDp, resources.getDisplayMetrics());
        final int min = Math.min(width, Math.min(resources.getDisplayMetrics().widthPixels, applyDimension));
        final int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        final int n = heightPixels * 2 / 3;
        // Heights go back to wrap content first so the measure below sees natural sizes, not a
        // height set by an earlier pass.
        this.descView.getLayoutParams().height = -2;
        if (this.scrollView != null) {
            this.scrollView.getLayoutParams().height = -2;
        }
        this.setDialogHeight(-2);
        // 1073741824 is EXACTLY and Integer.MIN_VALUE is AT_MOST with the largest measure size, so
        // width is fixed and height is nearly unbounded.
        this.contentView.measure(View.MeasureSpec.makeMeasureSpec(min, 1073741824), View.MeasureSpec.makeMeasureSpec(1073741823, Integer.MIN_VALUE));
        final int measuredHeight = this.contentView.getMeasuredHeight();
        if (measuredHeight <= n) {
            Logger.debug("SdkDialog", "the desc height is less than available height, do nothing!");
            return;
        }
        Logger.debug("SdkDialog", "the desc height is higher than available height ");
        final String s = (this.descView.getText() == null) ? "" : this.descView.getText().toString();
        final int measuredHeight2 = this.descView.getMeasuredHeight();
        // Measuring the single letter "A" gives the height of one line; the real text is restored
        // just after, or the description would stay as "A".
        this.descView.setText((CharSequence)"A");
        this.descView.measure(View.MeasureSpec.makeMeasureSpec(min, 1073741824), View.MeasureSpec.makeMeasureSpec(heightPixels, Integer.MIN_VALUE));
        final int measuredHeight3 = this.descView.getMeasuredHeight();
        final int n2 = measuredHeight - n;
        this.descView.setText((CharSequence)s);
        if (this.scrollView == null) {
            // Without a scroll view the description itself shrinks by the overflow; if that would
            // drop below one line, it keeps one line and the window height is set directly, capped
            // at the screen height.
            final int n3 = measuredHeight2 - n2;
            if (n3 >= measuredHeight3) {
                this.descView.setHeight(n3);
                return;
            }
            this.clearParentPanelTopMargin();
            this.descView.setHeight(measuredHeight3);
            this.setDialogHeight(Math.min(measuredHeight - measuredHeight2 + measuredHeight3 + this.getParentPanelExtraMargin(), heightPixels));
            return;
        }
        else {
            // With a scroll view, n4 is the shrunk scroll height and n5 the scroll height that
            // still leaves one description line.
            final int measuredHeight4 = this.scrollView.getMeasuredHeight();
            final int n4 = measuredHeight4 - n2;
            final int n5 = measuredHeight4 - measuredHeight2 + measuredHeight3;
            if (n4 >= n5) {
                Logger.debug("SdkDialog", "the dialog height can show least one line desc");
                final ViewGroup.LayoutParams layoutParams = this.scrollView.getLayoutParams();
                layoutParams.height = n4;
                this.scrollView.setLayoutParams(layoutParams);
                return;
            }
            Logger.debug("SdkDialog", "modify the dialog height");
            this.clearParentPanelTopMargin();
            this.scrollView.getLayoutParams().height = n5;
            // The window height adds the panel margins and paddings back in, since the top margin
            // was just cleared and the measure excluded them.
            this.setDialogHeight(Math.min(measuredHeight - measuredHeight2 + measuredHeight3 + this.getParentPanelExtraMargin(), heightPixels));
        }
    }

    /**
     * Finds the platform dialog's "parentPanel" view in the window by its framework id and zeroes
     * its top margin when it is a LinearLayout; returns without change if it is not found.
     */
    private void clearParentPanelTopMargin() {
        final Activity activity = VivoUpgradeActivityDialog.getActivity();
        final Window window = this.dialog.getDialog().getWindow();
        if (activity == null || window == null) {
            return;
        }
        final View viewById = window.findViewById(activity.getResources().getIdentifier("parentPanel", "id", "android"));
        if (viewById == null) {
            return;
        }
        if (viewById instanceof LinearLayout) {
            final LinearLayout linearLayout = (LinearLayout)viewById;
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            linearLayout.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
        }
    }

    /**
     * Sum of the panel's vertical margins and paddings; 0 when the activity, the window or the
     * panel is missing.
     */
    private int getParentPanelExtraMargin() {
        final Activity activity = VivoUpgradeActivityDialog.getActivity();
        final Window window = this.dialog.getDialog().getWindow();
        int n = 0;
        if (activity == null || window == null) {
            return 0;
        }
        final View viewById = window.findViewById(activity.getResources().getIdentifier("parentPanel", "id", "android"));
        if (viewById == null) {
            return 0;
        }
        if (viewById instanceof LinearLayout) {
            final LinearLayout linearLayout = (LinearLayout)viewById;
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
            n = layoutParams.bottomMargin + layoutParams.topMargin + linearLayout.getPaddingBottom() + linearLayout.getPaddingTop();
        }
        return n;
    }

    @Override
    public final void showDialog() {
        Logger.info("SdkDialog", "showDialog");
        if (this.dialog != null) {
            if (VivoUpgradeActivityDialog.getActivity() == null) {
                return;
            }
            this.shouldFinishOnDismiss = true;
            this.dialog.show();
        }
    }

    @Override
    public final void dismissDialog() {
        Logger.info("SdkDialog", "dismissDialog");
        if (this.dialog != null) {
            this.shouldFinishOnDismiss = false;
            this.dialog.dismiss();
        }
    }

    @Override
    public final void clickHome() {
        Logger.info("SdkDialog", "clickHome");
        if ("foldable".equals(AccessibilityUtils.getDeviceType())) {
            Logger.info("SdkDialog", "DEVICE_FOLDABLE , abort");
            return;
        }
        final INotification notification = ModuleBridge.getInstance().getNotification();
        if (notification == null) {
            Logger.info("SdkDialog", "iNotification==null");
            return;
        }
        final boolean notificationsEnabled = notification.areNotificationsEnabled(ModuleBridge.getInstance().getContext());
        final boolean hasDownloadingTask = DownloadManager.getInstance().hasDownloadingTask();
        final boolean notificationShowing = notification.isNotificationShowing();
        if (hasDownloadingTask && !notificationShowing && notificationsEnabled) {
            if (this.dialogInfo != null && this.dialogInfo.getViewInfoMap() != null) {
                final Integer n = this.dialogInfo.getViewInfoMap().get(11);
                if (n != null && ActivityUtils.getString((int)n).equals(ActivityUtils.getString(18))) {
                    if (this.positiveButton != null) {
                        this.positiveButton.performClick();
                    }
                    return;
                }
                final StringBuilder sb = new StringBuilder();
                sb.append("leftBtnText is not back download ：");
                sb.append(n);
                Logger.info("SdkDialog", sb.toString());
                return;
            }
            else {
                if (this.positiveButton != null) {
                    this.positiveButton.performClick();
                }
            }
        }
        else {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("hasDownloadingTask is ");
            sb2.append(hasDownloadingTask);
            sb2.append("  isNotificationShowing ");
            sb2.append(notificationShowing);
            sb2.append(" areNotificationsEnabled is ");
            sb2.append(notificationsEnabled);
            Logger.info("SdkDialog", sb2.toString());
        }
    }

    @Override
    public final void saveDialogState() {
        if (this.dialogInfo != null) {
            final Map<Integer, Integer> map = this.dialogInfo.getViewInfoMap();
            if (map != null) {
                if (this.downloadProgressBar != null && map.containsKey(6)) {
                    map.put(6, this.downloadProgressBar.getProgress());
                }
                if (this.checkBox != null && map.containsKey(7)) {
                    map.put(71, (Integer)(this.checkBox.isChecked() ? SdkDialog.checkedValue : SdkDialog.uncheckedValue));
                }
            }
        }
        ModuleBridge.getInstance().setDialogInfo(this.dialogInfo);
    }

    @Override
    public void onConfigurationChanged() {
        if (DeviceType.isNewStyle() && AccessibilityUtils.isTalkBackEnabled()) {
            Logger.debug("SdkDialog", "onConfigureChanged and interrupt talkback!!!");
            try {
                ((AccessibilityManager)ModuleBridge.getInstance().getContext().getSystemService("accessibility")).interrupt();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Binds click listeners by key through setButtonListener, then checked-change listeners, of
     * which only key 7 reaches the checkbox. A null click map returns before the checked map is
     * read.
     */
    private void bindListeners() {
        if (this.dialogInfo == null) {
            Logger.info("SdkDialog", "dialogInfo is null");
            return;
        }
        final Map<Integer, View.OnClickListener> listenerMap = this.dialogInfo.getViewListenerMap();
        if (listenerMap == null) {
            Logger.info("SdkDialog", "dialogInfo.getViewListenerMap is null");
            return;
        }
        for (final Map.Entry<Integer, View.OnClickListener> entry : listenerMap.entrySet()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("mapOnclickListener key :");
            sb.append(entry.getKey());
            Logger.debug("SdkDialog", sb.toString());
            this.setButtonListener(entry.getKey(), entry.getValue());
        }
        final Map<Integer, CompoundButton.OnCheckedChangeListener> checkedMap = this.dialogInfo.getCheckedChangeListenerMap();
        if (checkedMap == null) {
            Logger.info("SdkDialog", "dialogInfo.getCheckedChangeListenerMap is null");
            return;
        }
        for (final Map.Entry<Integer, CompoundButton.OnCheckedChangeListener> entry2 : checkedMap.entrySet()) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("mapOnCheckedChangedListener key :");
            sb2.append(entry2.getKey());
            Logger.debug("SdkDialog", sb2.toString());
            final Integer n = entry2.getKey();
            final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (CompoundButton.OnCheckedChangeListener)entry2.getValue();
            if (n != 7) {
                continue;
            }
            if (this.checkBox == null) {
                Logger.info("SdkDialog", "chackbox is null ");
            }
            else {
                this.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }
    }

    /**
     * Only under TalkBack. The three buttons share one delegate; the root reads the title, and the
     * description layout reads the description title and text joined with no separator. Dialog
     * type 2 reads the description alone, gives the root string 67 and posts ViewEventSender after
     * 100 ms; type 1 reads the title again.
     */
    private void setupAccessibility() {
        if (!AccessibilityUtils.isTalkBackEnabled()) {
            Logger.debug("SdkDialog", "not support talkback!!!!");
            return;
        }
        Logger.debug("SdkDialog", "support talkback!!!!");
        final ButtonAccessibilityDelegate buttonAccessibilityDelegate = new ButtonAccessibilityDelegate(this);
        this.positiveButton.setAccessibilityDelegate((View.AccessibilityDelegate)buttonAccessibilityDelegate);
        this.singleButton.setAccessibilityDelegate((View.AccessibilityDelegate)buttonAccessibilityDelegate);
        this.negativeButton.setAccessibilityDelegate((View.AccessibilityDelegate)buttonAccessibilityDelegate);
        this.contentView.setContentDescription((CharSequence)this.titleView.getText());
        this.descLayout.setContentDescription((CharSequence)(this.descTitleView.getText().toString() + this.descView.getText().toString()));
        if (this.dialogInfo != null) {
            if (this.dialogInfo.getDialogType() == 2) {
                this.descLayout.setContentDescription((CharSequence)this.descView.getText().toString());
                this.contentView.setContentDescription((CharSequence)ActivityUtils.getString(67));
                this.contentView.postDelayed(new ViewEventSender(this), 100L);
            }
            else if (this.dialogInfo.getDialogType() == 1) {
                this.contentView.setContentDescription((CharSequence)this.titleView.getText());
            }
        }
        // Pane titles exist from API 28; a single space marks each view as a pane.
        if (Build.VERSION.SDK_INT >= 28) {
            this.positiveButton.setAccessibilityPaneTitle((CharSequence)" ");
            this.negativeButton.setAccessibilityPaneTitle((CharSequence)" ");
            this.singleButton.setAccessibilityPaneTitle((CharSequence)" ");
            this.contentView.setAccessibilityPaneTitle((CharSequence)" ");
            this.descLayout.setAccessibilityPaneTitle((CharSequence)" ");
            this.checkBox.setAccessibilityPaneTitle((CharSequence)" ");
        }
        // Null until updateVersionViews builds the spoken version line.
        this.versionLayout.setContentDescription((CharSequence)this.versionDescription);
        this.contentView.setAccessibilityDelegate((View.AccessibilityDelegate)new RoleDescriptionDelegate(this));
        this.checkBox.setAccessibilityDelegate((View.AccessibilityDelegate)new CheckedStateDelegate(this));
        this.downloadProgressLayout.setAccessibilityDelegate((View.AccessibilityDelegate)new ProgressBarAccessibilityDelegate(this));
    }

    /**
     * Both views must exist. An empty string means 0, and a non-numeric string throws
     * NumberFormatException out of this method. The progress value is stored before the views
     * change, so announcers read the new number.
     */
    private void updateProgress(final ProgressBar progressBar, final TextView textView, final String s) {
        if (progressBar == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("ProgressBar ");
            sb.append(s);
            sb.append(" is null");
            Logger.error("SdkDialog", sb.toString());
            return;
        }
        if (textView == null) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("textView ");
            sb2.append(s);
            sb2.append(" is null");
            Logger.error("SdkDialog", sb2.toString());
            return;
        }
        int progress = 0;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            progress = Integer.parseInt(s);
        }
        final String string = progress + "%";
        this.setProgressValue(progress);
        setBoldSizeText(textView, string);
        progressBar.setProgress(progress);
    }

    /**
     * Does nothing when the progress layout is missing, so the previous value and text stay.
     * Example: 42 gives string 75 followed by "42%".
     */
    private void setProgressValue(final int progressValue) {
        if (this.downloadProgressLayout == null) {
            return;
        }
        this.progressValue = progressValue;
        this.progressText = ActivityUtils.getString(75) + this.progressValue + "%";
    }

    /**
     * Handles only the first release of the back key (keycode 4, action 1). With backKeyUsed false
     * it returns true, which stops the dialog's own back handling. Otherwise it taps the negative
     * button and returns false so default handling goes on. Every other event returns false.
     */
    public final class KeyBackListener implements DialogInterface.OnKeyListener
    {
        @Override
        public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
            if (n == 4 && keyEvent.getAction() == 1 && keyEvent.getRepeatCount() == 0) {
                Logger.info("SdkDialog", "OnKeyBackListener");
                if (!SdkDialog.this.backKeyUsed) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("mBackKeyUsed is ");
                    sb.append(SdkDialog.this.backKeyUsed);
                    Logger.info("SdkDialog", sb.toString());
                    return true;
                }
                if (SdkDialog.this.negativeButton != null) {
                    SdkDialog.this.negativeButton.performClick();
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Does nothing if the activity is active and the dismiss came from dismissDialog. If the
     * activity is active it taps the negative button, or finishes the activity when there is none.
     * If the activity is not active it does nothing.
     */
    private final class DismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public final void onDismiss(final DialogInterface dialogInterface) {
            Logger.info("SdkDialog", "OnDialogDismissListener");
            if (VivoUpgradeActivityDialog.isActive() && !shouldFinishOnDismiss) {
                Logger.info("SdkDialog", "OnDialogDismissListener no finish activity");
                return;
            }
            if (VivoUpgradeActivityDialog.isActive()) {
                Logger.info("SdkDialog", "OnDialogDismissListener finish activity");
                if (negativeButton != null) {
                    negativeButton.performClick();
                    return;
                }
                Logger.info("SdkDialog", "OnDialogDismissListener finish");
                final VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
                if (activity != null) {
                    activity.innerFinishActivity();
                }
            }
        }
    }
}

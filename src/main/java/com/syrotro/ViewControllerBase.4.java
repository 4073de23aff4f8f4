package com.syrotro;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;
import app.commonobj.style.ArrowStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.RxBaseObserver;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.ThemeUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.net.object.AlbumResResonse;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.io.repository.source.RemoteDataSourceImpl;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FavoriteGuideToast;
import com.syrotro.widget.InterceptTouchRelativeLayout;
import com.syrotro.xspace.XSpaceNotifyHelper;
import com.syrotro.xspace.XSpaceUpdateListener;
import emo.commonkit.font.FontFileParseKit;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import okhttp3.ResponseBody;

public abstract class ViewControllerBase extends ViewControllerAbstract
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener,
        BaseDialogFragment.Callback {
    private FavoriteGuideToast favoriteGuideToast;
    /*系统字体展示*/
    private List<LackFontBean> fontList;
    private String[] fontNames;
    /*需要下载的字体*/
    private List<LackFontBean> fontDownloadList;
    private boolean isDefaultFile;
    protected boolean isInSelectRange;
    TextView longPicSelect;
    DownloadFontDialog reloadDialog;

    protected View titleContainer;

    protected ViewAnimator titleWrap;

    protected ViewGroup bottomToolbarContainer;

    protected BottomToolbar bottomToolbar;

    protected View searchBottomView;

    protected TextView pageNumberView;

    protected TextView zoomValueView;

    InterceptTouchRelativeLayout rootContainer;
    private String downloadFontPrefix;
    private boolean isFirstShowFavoriteToast;
    private boolean mIsTopStatusBarShow_VersionCodes30;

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
                if (!Arrays.asList(fontNames).contains(FontFileParseKit.mapLegacyFamilyName(fontDownloadList.get(i).getFontName()))) {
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
                if (sourcePath.startsWith(FileUtil.USER_TEMP_CONTENT_PATH) || FileUtils.isExtSdcardPath(context, sourcePath)) {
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
            if (UiUtil.queryWindowInfo(activity, windowInfo)) {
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
        return FileUtils.isExtSdcardPath(activity, MainApp.getInstance().getFilePath());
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

}

package com.syrotro;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import push.sdk.PushSdkHelper;
import app.callback.ResultCallback;

import app.render.ArrayUtils;
import com.report.ReportHelper;
import com.syrotro.android.file.object.dao.DownloadFontInfo;
import com.syrotro.android.file.utils.FileUtils;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.tools.VivoFontDownload;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.vivo.net.tools.NetWorkCheckUtil;
import com.syrotro.vivo.office.R;
import app.util.AwManager;
import emo.commonkit.font.FontFileParseKit;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.thumbnail.MyAdapter;
import emo.utils.UiUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.litepal.LitePal;

public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {

    protected float titleHeight;

    private boolean mIsLandscape;
    private GridView mGirdView;
    private MyAdapter myAdapter;
    private ResultCallback mBindCallback;
    private boolean mIsBindSuccess;
    private List<LackFontBean> fontList;
    DownloadFontInfo currentFontInfo;

    private ImageView closeButton;

    protected ViewGroup officeViewContainer;
    protected View titleContainer;
    protected ViewAnimator titleWrap;
    private TextView titleView;

    protected ViewGroup bottomToolbarContainer;
    protected TitleToolbar titleToolbar;
    protected BottomToolbar bottomToolbar;
    protected OptionView optionView;
    DownloadFontDialog replaceFontDialog;
    boolean downloadFontSuccessful;
    DownloadFontDialog downloadingDialog;
    private final HashMap<Integer, Boolean> downloadStatus;
    /**
     * 长图相关
     **/
    TextView longPicSelect;
    TextView longPicSelectAll;
    TextView longPicUnSelectAll;
    TextView longPicPreview;

    private void LoadThumbnail() {
        int slideCount = 0;
        // Type 1 counts document pages and type 2 counts slides. Any other type leaves myAdapter
        // as it was.
        switch (MainApp.getInstance().getAppType()) {
            case 1:
                slideCount = MainApp.getInstance().getWordProcessor().getDocumentView().getPageCount();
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
            ArrayUtils.handleException(e);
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
        boolean phoneLandscape = UiUtil.isPhoneLandscape(activity);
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
            int temp = arr.getResourceId(i, 0);
            vivo.add(activity.getString(temp));
        }

        Object obj = getActionValue(730);
        if (obj instanceof Vector) {
            Vector<String> fontList = (Vector<String>) obj;

            // The local fontList above is the Vector of names from getActionValue; this.fontList
            // is the LackFontBean list. Entries are scanned in order, and the scan stops at the
            // first one whose URL is empty, so entries after it are never checked.
            for (LackFontBean temp : this.fontList) {/*如果
                下载过相应字体这里会为空，因为只是为了避免重复下载，下载完item的url会被置空*/
                if (temp.getDownloadUrl().isEmpty()) {
                    break;
                }

                String fontName = FontFileParseKit.getFontDisplayName(temp.getFontName());

                // getFontNameZh must have at least four characters, or substring throws.
                String similarFontName = temp.getFontNameZh().substring(0, 4);

                // Every matching name goes into fonts, so fonts can hold duplicates. A bean is
                // added to downloadFonts only once, and only when its display name also contains
                // the prefix.
                for (String data : fontList) {
                    if (vivo.contains(data)) {
                        if (data.contains(similarFontName)) {
                            fonts.add(data);
                            if (fontName.contains(similarFontName)) {
                                if (!downloadFonts.contains(temp)) {
                                    downloadFonts.add(temp);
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
        AwManager.showConfirmDialog(activity, "w21392", message, result -> onSheetProtectCancelResult(runnable, result));
    }

    private void downloadFont(List<LackFontBean> downloadFonts) {
        if (!NetWorkCheckUtil.isNetWorkConnected(activity)) {
            showReloadDialog();
            return;
        }

        List<String> fontCachePaths = new ArrayList<>();

        // Each callback captures its index. Completion is judged by downloadStatus reaching the
        // size of downloadFonts, so every font must report once through onSuccess or onFail.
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
                    // applied.
                    if (downloadStatus.size() == downloadFonts.size()) {
                        if (downloadingDialog != null && downloadingDialog.isVisible()) {
                            downloadFontSuccessful = true;
                            MainApp.getInstance().applyFont(fontCachePaths);
                            ReportHelper.reportFontDownloaded();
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
        String fontNameDefault = FontFileParseKit.getFontDisplayName(downloadFonts.get(0).getFontName());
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
}

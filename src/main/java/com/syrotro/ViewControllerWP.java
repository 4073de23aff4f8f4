package com.syrotro;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.doc.util.NodeLocator;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import com.syrotro.dialog.SkipLocationProgressDialog;
import com.syrotro.dialog.comment.CommentWindow;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.ui.dialog.InsertHyperlinkDialog;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.office.R;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.widget.FastScrollBar;
import emo.commonkit.caption.HyperLink;
import emo.graphics.objects.SolidObject;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.model.WPStyleManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.FileOption;
import com.report.ReportTypeEdit.WordView;
import com.syrotro.dialog.ExitFitScreenVDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;
import com.syrotro.ui.dialog.BookMarkNameDialog;
import com.syrotro.ui.dialog.ChangeNameDialog;
import com.syrotro.ui.dialog.GotoPageDialog;
import com.syrotro.ui.dialog.WpStructTreeDialog;
import com.syrotro.ui.fragment.MDCountWordsFragment;
import com.syrotro.ui.popwindow.wp.WpCommentEditDialog;
import com.syrotro.utils.VivoUtils;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.wp.funcs.bookmark.BookmarkTools;
import java.util.ArrayList;
import java.util.List;
import com.report.ReportTypeEdit;
import app.table.model.Table;
import app.util.AwManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import app.commonobj.style.ArrowStyle;
import emo.interfacekit.table.TableCellUtil;
import emo.simpletext.control.TextActionMenu;
import app.table.control.TableEditView;
import emo.table.model.TableRangeEditor;
import android.os.Handler;
import android.os.Message;
import com.syrotro.android.file.object.dao.OpenWordFileInfo;
import com.syrotro.widget.FastScrollPreview;
import emo.utils.UiUtil;
import org.litepal.LitePal;
import com.syrotro.ui.device.DeviceInfo2;
import com.report.OS3_1Parameter;
import com.syrotro.ui.widget.AbstractToolbar;
import java.nio.charset.StandardCharsets;
import android.graphics.PointF;
import android.widget.CompoundButton;
import androidx.appcompat.widget.AppCompatTextView;
import com.report.ReportTypeEdit.WordMenuPicture;
import com.report.ReportTypeEdit.WordMenuShape;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import android.widget.ListView;
import com.draletia.adapter.SimpleTreeListViewAdapter;
import com.draletia.utils.Node;
import com.draletia.utils.adapter.TreeListViewAdapter;
import com.syrotro.ui.device.NightModeHelper;
import java.util.HashMap;
import android.widget.TextView;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import emo.chart.control.ChartControl;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.ui.dialog.SplitCellDialog;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrotro.ui.device.ProgressBarStyler;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.syrotro.ui.swipe.adapter.MainAdapter;
import com.syrotro.ui.swipe.widget.YozoListItemDecoration;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import emo.commonobj.style.StyleInfo;
import emo.commonobj.style.StyleState;
import java.util.Arrays;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import emo.main.Utils;
import com.report.ReportTypeEdit.Insert;
import com.report.ReportTypeEdit.ShapeOption;
import com.syrotro.ui.dialog.WaterMarkDialog;
import com.syrotro.utils.SharePrefsHelper;
import android.widget.Toast;
import emo.commonkit.font.FontUtil;
import android.graphics.Rect;
import com.syrotro.utils.BlockUtil;
import com.syrotro.ui.widget.OptionGroupIconText;

// Controller for the word-processing view.
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    private Animation showAnimation;
    private Animation hideAnimation;
    private View continueLayout; // continue-from-last-position ui
    private int[] previewSize = new int[2]; // will be init when need
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();
    private final boolean[] wpStateChanged = new boolean[] {false};
    private int preparingThumbIndex = -1;
    private long scrollStartTime = -1L;
    private int scrollStartOffset = -1;
    protected SolidObject mSolidObject = null;
    private int skipY = -1;
    private final int DISMISS_SKIP_VIEW = 4097;
    private final int DISMISS_DELAY = 3000;
    private final int DISMISS_DELAY_TALKBACK = 5000;
    private SkipLocationProgressDialog skipProgressDialog = null;
    private CommentWindow mCommentWindow = null;
    //**************************************************************************************
    //******************************** MESSAGE *****************************************
    //**************************************************************************************
    private static final int MESSAGE_START = 20000;
    private static final int MESSAGE_SWITCH_READ_MODE = MESSAGE_START + 1;
    private static final int MESSAGE_SHOW_PAGE_WORD_INFO = MESSAGE_START + 3;
    private static final int MESSAGE_HIDE_PAGE_WORD_INFO = MESSAGE_START + 4;
    private static final int MESSAGE_SAVE_WORD_FILE_INFO = MESSAGE_START + 5;
    private static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = MESSAGE_START + 6;
    private static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = MESSAGE_START + 7;
    private static final int MESSAGE_SHOW_READ_END_TOAST = 50001;
    Uri originFileUri;

    TalraVelHelper talraVelHelper;
    private Runnable fixOfficeBottomScrollY = new Runnable() {
        @Override
        public void run() {
            hideWpScrollBar();
            int scrollY = officeViewContainer.getScrollY();
            int fixTo = getBottomBarHeight();
            // Only a scroll past the bottom bar height is pulled back to that height; otherwise
            // action 616 runs instead.
            if (scrollY > fixTo) {
                officeViewContainerSetScrollY(fixTo, 200);
            } else {
                performAction(616, 500);
            }
        }
    };

    WPTalraVelHelper wpTalraVelHelper;
    private Runnable wpZoomFitWidth = new Runnable() {
        @Override
        public void run() {
            performAction(834, null);
        }
    };
    private Runnable fitWpZoomFitWidth = new Runnable() {
        @Override
        public void run() {
            performAction(904, null);
        }
    };
    public ViewControllerWP(AppFrameActivity activity) {
        super(activity);
        activity.setViewModeCallback(this);
        officeViewContainer = rootContainer.findViewById(R.id.yozo_ui_app_frame_office_view_container);
    }
    private Drawable notReadyBG;
    private int pageCount;
    private int wordCount;
    private int fastScrollPreviewHeight;
    protected boolean isScreenReRead;
    public boolean selectObject;
    private View talraVelFab;
    private View talraVelSeparator;
    private View officeViewContainer;

    private void onExitTalraVelClick(View view) {
        realExitTalraVel();
    }

    private void onConnectTalraVelClick(View view) {
        connectTalraVel(false);
    }

    private void adjustEditingBounds() {
        performAction(619, new int[]{(int) titleHeight, 0});
    }
    /**
     * Enlarges the zoom for small fonts while the keyboard is shown and restores it afterwards.
     */
    private void autoScaleOnKeyboardChanged(boolean keyboardVisible) {
        // A pending restore is dropped on every keyboard change, so a hide followed quickly by a
        // show keeps the enlarged zoom and the existing backup.
        handler.removeCallbacks(restoreScaleRunnable);
        if (!isEditViewMode()
                || activity.isShowFindLayout() // can not scale view while FindReplaceBar is visible
        ) { // no need do anything now
            return;
        }
        // Only reacts while this window and the office view hold focus, so keyboards for other
        // inputs do not change the zoom.
        if (!activity.hasWindowFocus() || !officeViewContainer.hasFocus()) { // only do in-view operation
            return;
        }

        if (keyboardVisible) {
            Object[] propArray = (Object[]) getActionValue(55);
            // Index 11 holds the font size, so shorter or missing property arrays end the method
            // here.
            if (propArray == null || propArray.length < 12) {
                return;
            }
            float fontSize = (float) propArray[11];
            final float currentScale = ((Number) getActionValue(13)).floatValue();

            float fitWidth = (float) getActionValue(834);// 当前PageView 缩放100%时的对应的缩放值
            // The table value is multiplied by the fit-width zoom. For 12pt with fitWidth 0.5 this
            // gives 206 * 0.5 = 103.
            float newScale = getZoomValueByFontSize(fontSize) * fitWidth; // 基于缩放值 （非缩放比例）获取新值
            // Rounding both sides means a rise of less than about half a unit causes no zoom
            // change, and a smaller target never zooms out.
            if (Math.round(newScale) > Math.round(currentScale)) {
                // back up the current zoom value
                autoScaleBackup = autoScaleBackup == null ? currentScale : Math.min(autoScaleBackup, currentScale);
                performAction(24, new float[]{currentScale, newScale, 0.f});
            }
        } else {
            if (autoScaleBackup != null) { // need restore zoom value
                // The restore waits 200 ms so that a keyboard that reappears in that time can
                // cancel it.
                handler.postDelayed(restoreScaleRunnable, 200);
            }
        }
    }
    /**
     * Each row is {font size, zoom, rise}. Sizes must stay strictly ascending: the lookup takes
     * the first row whose size is >= the font size and divides by the gap to the row before it.
     */
    private static final float[][] fontSizeZoomValueMap = {
            {6f, 500f, 190f},
            {8f, 310f, 30f},
            {9f, 280f, 22f},
            {10f, 258f, 37f},
            {11f, 221f, 15f},
            {12f, 206f, 24f},
            {14f, 182f, 27f},
            {16f, 155f, 15f},
            {18f, 140f, 11f},
            {20f, 129f, 10f},
            {22f, 119f, 13f},
            {24f, 106f, 6f},
            {26f, 100f, 0f},
    };

    private static float getZoomValueByFontSize(float fontSize) {
        // Stays -1 for sizes above the last row and for NaN, because every comparison is then
        // false; both fall back to the last row's zoom.
        int targetIndex = -1; // if not found in range
        for (int i = 0, size = fontSizeZoomValueMap.length; i < size; ++i) {
            if (fontSizeZoomValueMap[i][0] >= fontSize) {
                targetIndex = i;
                break;
            }
        }
        float newZoom;
        if (targetIndex >= 0) {
            if (targetIndex == 0) {
                // Use fixed zoom value for font sizes up to the smallest entry
                newZoom = fontSizeZoomValueMap[0][1];
            } else {
                float[] prevMap = fontSizeZoomValueMap[targetIndex - 1];
                // Font size falls between two entries, interpolate between them
                float[] previousBase = fontSizeZoomValueMap[targetIndex];
                // The matched row supplies the base zoom, and the lower row's third column is added
                // in proportion to how far fontSize lies below the matched row's size. For 13: row
                // 14 is matched and row 12 is the lower neighbour, so 182 + 24 * (14 - 13) / (14 -
                // 12) = 194. An exact size match adds nothing, so 12 gives 206.
                newZoom = previousBase[1] + prevMap[2] * (previousBase[0] - fontSize) / (previousBase[0] - prevMap[0]);
            }
        } else {
            // Use fixed zoom value mapping to font-size range: (biggest size, Infinity)
            newZoom = fontSizeZoomValueMap[fontSizeZoomValueMap.length - 1][1];
        }
        return newZoom;
    }
    private Float autoScaleBackup = null;

    private final Runnable autoScaleOnKeyboardChanged = new Runnable() {
        @Override
        public void run() {
            autoScaleOnKeyboardChanged(activity.isKeyboardVisible());
        }
    };
    private final Runnable restoreScaleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (autoScaleBackup != null) {
                    float scale = ((Number) getActionValue(13)).floatValue();
                    float newScale = autoScaleBackup;
                    // Cleared first so that a failing zoom action is not retried with the same
                    // backup; exceptions are swallowed.
                    autoScaleBackup = null; // mark as restored before performing the action
                    performAction(24, new float[]{scale, newScale, 0.f});
                }
            } catch (Exception ignore) {
            }
        }
    };
    private boolean isFullScreenMode;

    private void hideWpScrollBar() {
        performAction(615, 500);
    }
    private void controlScreenLight(boolean lightOn) {
        if (lightOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showToastMessage(activity.getString(R.string.yozo_ui_screen_stay_on));
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showToastMessage(activity.getString(R.string.yozo_ui_screen_stay_off));
        }
    }
    private Integer fillColor = Color.WHITE;
    private long ignorePageWordInfoTime = 0L;


    String docId = "";
    String docTitle = "";
    private Integer textColor;
    boolean isReadModeBeforeRead = true; //源文件是阅读模式还是排版模式
    boolean readFromCurrentPage = false;

    private static final String WP_PROTECT_EYES_MODE = "wp_protect_eyes_mode";

    private void doCheckReRead(Intent intent) {
        try {
            // A failure reading the extra is treated as no re-read.
            isScreenReRead = intent.getBooleanExtra("key_update_re_read", false);
        } catch (Exception e) {
            isScreenReRead = false;
        }
        // The helper learns the flag before the connection starts.
        if (talraVelHelper != null) {
            talraVelHelper.setIsScreenReRead(isScreenReRead);
        }
        if (isScreenReRead) {
            connectTalraVel(false);
        }
    }

    private void docChanged() {
        if (talraVelHelper != null && TalraVelHelper.isInTalraVelMode) {
            ((AppFrameActivity) activity).getMultiWindowMode();
        }
    }

    private void enterTalraVelMode() {
        originFileUri = TalraVelHelper.getOriginFileUri(activity, activity.getIntent(),
                activity.getOpenFileOriginPath());
        docId = TalraVelHelper.getFileId(activity.getOpenFilePath());
        docTitle = StringUtil.getNameWithoutDot(getFileName());
        wpTalraVelHelper = new WPTalraVelHelper(talraVelHelper.getLimitTopY());
        // Text export starts even when read mode is not entered; the helper is also created before
        // that check.
        talraVelHelper.startSaveAsTxt();
        if (!talraVelHelper.isNeedEnterReadMode()) {
            return;
        }
        TalraVelHelper.isInTalraVelMode = true;
        WPTalraVelHelper.isInTalraVelMode = true;
        ((AppFrameActivity) activity).hideFindLayout();
        wpTalraVelHelper.clearHighlight();
        // Remembered so that exit knows whether layout mode must be brought back.
        isReadModeBeforeRead = isReadViewMode();
        if (!isReadModeBeforeRead) {
            switchReadMode();
        }
        if (titleWrap.getDisplayedChild() != 2) {
            titleWrap.setDisplayedChild(2);
            bottomToolbarContainer.setVisibility(View.GONE);
            optionView.setVisibility(View.GONE);
        }
        changeTalraVelFabVisibility(false);
        changeMenuBackgroundColor(Color.WHITE);
        StatusBarUtil.setStatusBarDarkTheme(activity.getWindow(), true);
        titleWrap.findViewById(R.id.yozo_screen_mode_exit).setOnClickListener(view -> onExitTalraVelClick(view));
        if (!readFromCurrentPage) {
            // The title tag must already hold a Boolean; unboxing a null tag throws.
            if ((Boolean) titleWrap.getTag()) {
                officeViewContainerSetScrollY(Math.round(-titleHeight), 202);
            }
            wpTalraVelHelper.moveToTop();
        }
        changeTalraVelSeparatorVisibility(wpTalraVelHelper.getScrollY());
    }

    private void exitTalraVelMode() {
        exitTalraVelMode("");
    }

    private void exitTalraVelMode(String reason) {
        // Repeated calls are no-ops once the flags are cleared.
        if (!WPTalraVelHelper.isInTalraVelMode) {
            return;
        }
        TalraVelHelper.isInTalraVelMode = false;
        WPTalraVelHelper.isInTalraVelMode = false;
        // A null reason counts as a normal exit. For "reRead" the read-mode title and toolbars
        // stay as they are.
        boolean reRead = reason != null && reason.equals("reRead");
        if (!reRead) {
            titleWrap.setDisplayedChild(0);
            optionView.setVisibility(!isReadViewMode() ? View.VISIBLE : View.GONE);
            if (isReadViewMode()) {
                bottomToolbarContainer.setVisibility(View.VISIBLE);
            }
            changeTalraVelFabVisibility(false);
            changeMenuBackgroundColor(ViewControllerBase.getAppStyledThemeColor(activity));
            StatusBarUtil.setStatusBarDarkTheme(activity.getWindow(), false);
            showTaskBubble();
        }
        wpTalraVelHelper.clearHighlight();
        if (!isReadModeBeforeRead) {
            if (!reRead) {
                performToolbarEditItemClickedAnim();
            }
        } else if (!(Boolean) titleWrap.getTag() && !reRead) {
            animationScrollTitle(1.0f);
        }
    }

    private boolean fastScrollBarVisible() {
        View scrollBar = fastScrollBar;
        return scrollBar != null && scrollBar.getVisibility() == View.VISIBLE;
    }

    private void ignorePageWordInfo(int delayMillis) {
        // Max keeps an existing longer suppression. A 1000 ms call at t=0 followed by a 200 ms
        // call at t=100 still suppresses until t=1000.
        ignorePageWordInfoTime = Math.max(ignorePageWordInfoTime, SystemClock.uptimeMillis() + delayMillis);
    }

    private void initContinueLayout() {
        continueLayout = activity.findViewById(R.id.yozo_ui_continue_from_last_position);
        continueLayout.findViewById(R.id.continue_button).setOnClickListener(new WpViewClickListener());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) continueLayout.getLayoutParams();
        // Subtracting the top padding places the visible content at the dimension's offset rather
        // than the padded edge.
        layoutParams.topMargin = activity.getResources()
                .getDimensionPixelSize(R.dimen.yozo_ui_last_read_position_margin_top) - continueLayout.getPaddingTop();
        continueLayout.setLayoutParams(layoutParams);
    }

    private void initFastScrollPreview() {
        // Fit-screen views show a centred percentage with no image; other views show a page
        // preview with the page number at the bottom end.
        if (isFitScreenViewType()) {
            fastScrollPreview.setPreviewDrawable(null, null);
            fastScrollPreview.setPreviewText(null, Gravity.CENTER);
        } else {
            Resources resources = activity.getResources();
            previewSize[0] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_width);
            previewSize[1] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
            fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
            fastScrollPreview.setPreviewText(null, Gravity.BOTTOM | Gravity.END);
        }
    }

    private void initFastScrollWidget() {
        fastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onScrollOffsetChanged(FastScrollBar bar, float offset, boolean fromUser) {
                if (fromUser) {
                    if (isFitScreenViewType()) {
                        showOrHideFastScrollBar(true, false);
                        showOrHideFastScrollPreview(true);
                        updateFastScrollPreviewPos(false);
                        // Thumb offset as a share of the scrollable span. With offset 300, range
                        // 1000 and extent 400 this gives 50%.
                        int percent = Math.round(offset / (bar.getRange() - bar.getExtent()) * 100f);
                        fastScrollPreview.setPreviewText(percent + "%");
                    } else if (pageCount > 0) {
                        showOrHideFastScrollBar(true, false);
                        showOrHideFastScrollPreview(true);
                        updateFastScrollPreviewPos(false);
                        // At the bottom the full range is used so the last page is chosen;
                        // otherwise the middle of the thumb picks the page.
                        float position = bar.isBottom() ? bar.getRange() : bar.getOffset() + bar.getExtent() / 2f;
                        // Action 644 yields a 1-based page number, turned into a 0-based index
                        // here.
                        int pageIndex = (Integer) getActionValue(644, Math.round(position)) - 1;
                        Integer shownIndex = (Integer) fastScrollPreview.getTag();
                        // The tag holds the page already shown, so message 10003 is sent only when
                        // the page changes while dragging.
                        if (shownIndex == null || shownIndex != pageIndex) {
                            fastScrollPreview.setTag(pageIndex);
                            handler.sendEmptyMessage(10003);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(FastScrollBar bar) {
                performAction(726, null);
                handler.removeMessages(10005);
                initFastScrollPreview();
                float offset = bar.getOffset();
                if (isFitScreenViewType()) {
                    int percent = Math.round(offset / (bar.getRange() - bar.getExtent()) * 100f);
                    fastScrollPreview.setPreviewText(percent + "%");
                } else {
                    float position = bar.isBottom() ? bar.getRange() : bar.getOffset() + bar.getExtent() / 2f;
                    int pageIndex = (Integer) getActionValue(644, Math.round(position)) - 1;
                    fastScrollPreview.setPreviewText(String.valueOf(pageIndex + 1));
                    fastScrollPreview.setTag(pageIndex);
                    handler.sendEmptyMessage(10003);
                }
                showOrHideFastScrollPreview(true);
                updateFastScrollPreviewPos(true);
                showOrHideFastScrollBar(true, false);
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar bar) {
                fastScrollPreview.setPreviewText("");
                showOrHideFastScrollPreview(false);
                if (isFitScreenViewType()) {
                    float offset = bar.getOffset();
                    performAction(735, offset);
                    if (bar.isBottom() && (Boolean) titleWrap.getTag()) {
                        animationScrollTitle(-1f);
                    }
                } else if (pageCount > 0) {
                    float position = bar.isBottom() ? bar.getRange() : bar.getOffset() + bar.getExtent() / 2f;
                    int page = (Integer) getActionValue(644, Math.round(position));
                    performAction(632, page);
                    if (bar.isBottom() && (Boolean) titleWrap.getTag()) {
                        animationScrollTitle(-1f);
                    }
                }
                // Removing first leaves a single pending 10005, one second after the latest
                // release.
                handler.removeMessages(10005);
                handler.sendEmptyMessageDelayed(10005, 1000L);
            }
        });
        fastScrollPreview = setupFastScrollPreview();
        showOrHideFastScrollBar(false, false);
        showOrHideFastScrollPreview(false);
        fastScrollPreviewHeight = activity.getResources()
                .getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
        // The placeholder is loaded here, so this method must run before initFastScrollPreview for
        // page previews to get a background.
        notReadyBG = activity.getResources().getDrawable(R.drawable.yozo_ui_fast_scroll_preview_not_ready_phone);
    }

    private void insertHyperlink(HyperLink hyperlink,boolean adjustSelection) {
        Object docView = activity.getActionValue(604);
        SimpleTextView textControl = docView != null ? (SimpleTextView) docView : null;
        if (textControl!=null){
            long caretStart = textControl.getSelectionStart();
            long caretEnd = textControl.getSelectionEnd();
            Document2 doc = textControl.getDocument();
            // This local name hides the handler field for the rest of the method, so message
            // posting is not reachable here.
            HyperlinkHandler handler = (HyperlinkHandler) textControl.getDocument().getHandler(18);
            TextControl.refreshView(textControl);
            SimpleTextView word = (EWord) textControl;
            // Selection bounds and this state are taken before the caret is changed, so a
            // cancelled dialog can put back the original selection.
            int state = word.getFTState() == null ? 0 : word.getFTState().getSelectionMode();
            if(adjustSelection) {
                //处理选区
                String selectText = textControl.getDocument().getTextString(caretStart, caretEnd - caretStart);
                int selectTextLength = selectText.length();
                HyperLink tempHyperLink = ((WPStyleManager) doc.getAttributeStyleManager()).getHyperLink(doc.getLeaf(caretStart).getAttributes());
                long currentPStart = doc.getParagraph(caretStart).getStartOffset(doc);
                // The -1 gives the offset just before the paragraph mark.
                long currentPEnd = doc.getParagraph(caretStart).getEndOffset(doc) - 1;
                ShapeObject commentObject = null;
                TextObject textObject = null;
                boolean spanReturnCheck = false;
                long headLeafStart = -1;
                commentObject = ((CommentHandler) doc.getHandler(3)).getEditCommentShape((EWord) textControl);
                if (commentObject != null) {
                    textObject = (TextObject) commentObject.getDataByPointer();
                    headLeafStart = textObject.getInitCaretPosition();
                }
                Element2 selectElement = NodeLocator.findElement(doc, caretStart);
                //如果这个选区只包含回车 就不展开
                if (null != selectElement && selectTextLength == selectElement.getEndOffset(doc) - caretStart + 1) {
                    if (selectText.charAt(selectTextLength - 1) == '\n' || selectText.charAt(selectTextLength - 1) == '\r') {
                        textControl.getCaret().setDot(caretStart);
                        spanReturnCheck = true;
                    }
                }
                // An empty caret that is outside a hyperlink and not at the paragraph start, the
                // position before the paragraph mark, or the head of an edited comment is widened
                // to the surrounding range.
                if (selectTextLength == 0 && tempHyperLink == null && caretStart != currentPStart && caretStart != currentPEnd && caretStart != headLeafStart) {
                    long mstart = WPControlUtil.getWordStart(textControl, caretStart);
                    long mend = WPControlUtil.getWordEnd(textControl, caretEnd);
                    long hyperFrom = handler.getAreaHyperlinkStart(mstart, mstart);
                    long hyperTo = handler.getAreaHyperlinkEnd(mstart, mstart, hyperFrom);
                    // When the start lies inside an existing hyperlink, the new range begins where
                    // that link ends.
                    if (hyperFrom != -1) {
                        mstart = hyperTo;
                    }
                    // Nothing is selected when the widened range is empty.
                    if (mstart != mend) {
                        textControl.getCaret().setDot(mstart);
                        textControl.getCaret().moveDot(mend);
                    }
                } else if (!spanReturnCheck && selectTextLength != 0) {
                    // A single trailing line break is left out of the selection so the link does
                    // not cover the paragraph mark.
                    if (selectText.charAt(selectTextLength - 1) == '\n' || selectText.charAt(selectTextLength - 1) == '\r') {
                        textControl.getCaret().setDot(caretStart);
                        textControl.getCaret().moveDot(caretEnd - 1);
                    }
                }
            }
            InsertHyperlinkDialog insertHyperlinkDialog = new InsertHyperlinkDialog(castActivity(),1, hyperlink,"",null);
            insertHyperlinkDialog.show();
            insertHyperlinkDialog.addOnDismissListener(dialog -> {
                // Restoring only happens on cancel and only when the selection was adjusted above.
                if (insertHyperlinkDialog != null && insertHyperlinkDialog.isCancel()){
                    if (adjustSelection){
                        textControl.getCaret().setDot(caretStart);
                        textControl.getCaret().moveDot(caretEnd);
                        if (textControl.getFTState() != null){
                            textControl.getFTState().setMode(state);
                        }
                    }
                }
            });
        }
    }
    boolean isContentEmpty = false;

    private final RectF scrollThumbBounds = new RectF();
    private final RectF caretBoundsRelative = new RectF();


    /**
     * The existing bookmark names go to the dialog along with the callback. The chosen name is
     * inserted with a null second argument.
     */
    private void insetBookMark() {
        String[] bookmarkName = BookmarkTools.getBookmarkName();
        BookMarkNameDialog dialog = new BookMarkNameDialog(activity, bookmarkName, new BookMarkNameDialog.InputNameCallBack() {
            @Override
            public void onClicked(String bookMarkName) {
                BookmarkTools.insertBookMark(bookMarkName, null);
                showToastMessage(activity.getString(R.string.yozo_ui_pg_option_add_book_mark_name));
            }
        });
        dialog.show();
    }

    private boolean isDocumentHeightShorterThanViewport() {
        // titleWrap's tag must hold a Boolean. A missing tag throws on unboxing.
        boolean topTitle = (Boolean) titleWrap.getTag();
        if (!topTitle || !isReadViewMode()) {
            return false;
        }
        MainApp mainApp = MainApp.getInstance();
        if (mainApp == null) {
            return false;
        }
        AbsoluteLayout eWord = mainApp.getEWord();
        if (eWord != null) {
            // The visible height excludes the title and bottom toolbar. For example, 2000 - 150 -
            // 200 = 1650, and the document counts as shorter when its content is not higher than
            // that.
            return !mainApp.isWpContentHigherThanParam((long) (eWord.getHeight() - titleHeight - bottomToolbarHeight));
        }
        return false;
    }

    private boolean isFitScreenViewType() {
        Object value = getActionValue(630);
        if (value instanceof Integer) {
            return ((Integer) value).intValue() == 9;
        }
        return false;
    }

    private void moreDialogItemClick(int type, Object content) {
        ReportTypeEdit.FileOption fileOption;
        ReportHelper.DocType docType = ReportHelper.DocType.WP;
        if (type == 33) {
            // Any menu item picked while in fit-screen mode comes here first. Once the user
            // confirms, fit-screen is left and the original item is replayed.
            oTherDlg = new ExitFitScreenVDialog(activity, new ExitFitScreenVDialog.Callback() {
                @Override
                public void sure() {
                    ignorePageWordInfo(500);
                    // Clearing pending 20001 messages first leaves only one exit request queued.
                    handler.removeMessages(20001);
                    handler.obtainMessage(20001, Boolean.FALSE).sendToTarget();
                    try {
                        // content must be a list of [item type, item payload]. Anything else is
                        // ignored, so only the exit takes effect.
                        List<Object> list = (ArrayList<Object>) content;
                        moreDialogItemClick((int) list.get(0), list.get(1));
                    } catch (Exception ignored) {
                    }
                }
            }).showExitFitScreenVDialog();
        } else {
            if (type == 25) {
                fileOption = ReportTypeEdit.FileOption.SAVE_AS;
                if (!VivoUtils.isXSpaceFile(activity.getIntent()) && !VivoUtils.isSafeBox(activity.getIntent())) {
                    saveasNew(false);
                } else {
                    PrintRemindPhoneVDialog remindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false);
                        }
                    });
                    remindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ?
                            R.string.yozo_ui_save_as_remind_content : R.string.yozo_ui_save_as_safe_remind_content);
                    remindPhoneVDialog.showPrintRemindVDialog();
                }
                // Save-as is reported whether the save runs directly or only after the reminder
                // dialog.
                ReportHelper.reportDocTypeButtonTwo(docType.getType(), fileOption.getName());
                return;
            } else if (type == 11) { //重命名
                new ChangeNameDialog(castActivity()).show();
                return;
            } else if (type == 10) { //自动阅读
                int realType = 507;
                Object param = 3;
                // Action 510 must return a Boolean. A null value throws on unboxing.
                if (!(boolean) getActionValue(510)) {
                    realType = 506;
                    param = 0;
                }
                performAction(realType, param);
                return;
            } else if (type == 12) { //结构化视图
                WpStructTreeDialog dialog = new WpStructTreeDialog((AppFrameActivity) activity, mMoreDlg);
                dialog.show(activity.getSupportFragmentManager(), "");
                return;
            } else if (type == 13) { //页码定位
                GotoPageDialog gotoPageDialog = new GotoPageDialog(castActivity());
                gotoPageDialog.show();
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.JUMP.getName());
                return;
            } else if (type == 14) { //字数统计
                MDCountWordsFragment mdCountWordsFragment = new MDCountWordsFragment(activity);
                mdCountWordsFragment.show(activity.getSupportFragmentManager(), "MDCountWordsFragment");
                oTherDlgFragment = mdCountWordsFragment;
                return;
            } else if (type == 15) { //切换横竖屏
                int orientation = activity.getResources().getConfiguration().orientation;
                // Any orientation other than landscape, including undefined, switches to
                // landscape. The sensor variants still allow the flipped side.
                int screenOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                setScreenOrientation(screenOrientation);
                return;
            } else if (type == 28) {
                // Types 28 and 29 do not return. They fall through to the shared report at the end
                // of the method.
                exportImage();
                fileOption = ReportTypeEdit.FileOption.EXPORT_LONG_PIC;
            } else if (type == 29) {
                exportSingleImage();
                fileOption = ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE;
            } else if (type == 17) { //网页样式
                YozoApplication.getInstance().performActionEvent(893, (Boolean) content);

                return;
            } else if (type == 35) {
                connectTalraVel(false);
                return;
            } else {
                super.onMoreDialogCall(type, content);
                return;
            }
            ReportHelper.reportDocTypeButtonTwo(docType.getType(), fileOption.getName());
            return;
        }
    }

    @Override
    public void addNewComment(Object obj) {
        // Objects other than SolidObject are ignored. The selected object stays in mSolidObject
        // after the dialog closes.
        if (obj instanceof SolidObject) {
            mSolidObject = (SolidObject) obj;
            WpCommentEditDialog dialog = new WpCommentEditDialog(getActivity(), mSolidObject, false, new WpCommentEditDialog.WpCommentEditCallback() {
                @Override
                public void doDeleteComment(SolidObject obj) {
                    performAction(772, obj);
                    performAction(842, null);
                }

                @Override
                public void clearData() {

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void adjustLocationOnOptionExpanded() {
        // Posted so the heights are read after the option view has been laid out. For example,
        // 2000 - 800 - 120 gives an offset of 1080.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int height = activity.findViewById(android.R.id.content).getHeight();
                int offset = height - optionView.contentHeight - optionView.titleHeight;
                performAction(618, offset);
            }
        });
    }

    @Override
    protected void changeBottomToolbarScrollParam() {
        super.changeBottomToolbarScrollParam();
        if (talraVelFab == null) {
            return;
        }
        // The fab follows the bottom toolbar's vertical slide, so they move together.
        float translationY = 0;
        boolean show = false;
        if (bottomToolbarContainer != null) {
            show = bottomToolbarContainer.getVisibility() == View.VISIBLE;
            translationY = bottomToolbarContainer.getTranslationY();
        }
        // Once the toolbar is hidden and fully slid out, the fab returns to its base position
        // instead of staying offset.
        if (translationY == bottomToolbarHeight && !show) {
            translationY = 0;
        }
        talraVelFab.setTranslationY(translationY);
    }

    public void changeTalraVelFabVisibility(boolean isScroll) {
        if (talraVelFab == null) {
            // Looked up once and then cached. The view must exist in the activity layout.
            talraVelFab = activity.findViewById(R.id.yozo_ui_screen_read_fab);
        }

        // Visible only when not scrolling, in read view, not already screen-reading, supported on
        // this device, with a helper present and accessibility enabled.
        talraVelFab.setVisibility(!isScroll && isReadViewMode() && !WPTalraVelHelper.isInTalraVelMode &&
                TalraVelHelper.isSupportTalraVel(activity) && talraVelHelper != null
                && talraVelHelper.isAccessibilityEnabled() ?
                View.VISIBLE : View.GONE);
    }

    public void changeTalraVelSeparatorVisibility(int scrollY) {
        if (!WPTalraVelHelper.isInTalraVelMode) {
            return;
        }

        if (talraVelSeparator == null) {
            talraVelSeparator = titleWrap.findViewById(R.id.yozo_screen_read_separator_line);
        }

        // The separator shows once the content has scrolled, or the container has moved up past
        // -titleHeight. officeViewContainer must be non-null here.
        boolean moveTopTitlebar = scrollY > 0 || officeViewContainer.getScrollY() > -titleHeight;
        int newVisibility = moveTopTitlebar ? View.VISIBLE : View.GONE;
        // Visibility is only set when it changes, which avoids redundant calls on every scroll
        // step.
        if (newVisibility != talraVelSeparator.getVisibility()) {
            talraVelSeparator.setVisibility(newVisibility);
        }
    }

    @Override
    protected void changeTitleAndOfficeLayoutParams(boolean topTitle, boolean openOrClose) {
        super.changeTitleAndOfficeLayoutParams(topTitle, openOrClose);
    }

    @Override
    public void close(boolean withAnim) {
        // An open find bar takes precedence and consumes the close.
        if (((AppFrameActivity) activity).hideFindLayout()) {
            return;
        }
        if (isFullScreen()) {
            if (isFitScreenViewType()) {
                // Fit-screen full screen is left through the same 20001 message the exit dialog
                // sends.
                handler.sendEmptyMessage(20001);
            } else {
                setFullScreen(false);
            }
        } else {
            super.close(withAnim);
        }
    }

    public void closeComment() {
        if (mCommentWindow != null) {
            Object val = getActionValue(604);
            if (val instanceof EWord) {
                EWord eWord = (EWord) val;
                // The comment rectangle is cleared and the layout refreshed before the window is
                // hidden.
                eWord.setCommentRect(null);
                eWord.fireLayoutEvent();
                YozoApplication.getInstance().performActionFromApplication(881, false);
                hideComment();
            }
        }
    }

    public void connectTalraVel(boolean readFromCurrentPage) {
        CopyPasteDialogVivo.closeCopyPasteInstance();
        closeMultiTaskToast();
        this.readFromCurrentPage = readFromCurrentPage;
        // A new file prompts for saving unless it came from a note call, except for a note call
        // that creates a new note file.
        boolean finalNewFile = isNewFile()
                && (!VivoUtils.isVivoNoteCall(activity.getIntent())
                || VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent()));
        if (activity.yozoApplication.needAlertSave() || finalNewFile) {
            fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {

                @Override
                public void cancel() {
                    // do nothing
                }

                @Override
                public void notSave() {
                    realConnectTalraVel();
                }

                @Override
                public void save() {
                    if (finalNewFile) {
                        fileSaveRenameVDialog = new FileSaveRenameVDialog(activity, getFileName(), new FileSaveRenameVDialog.FileSaveRenameCallback() {
                            @Override
                            public void cancel() {
                                // do nothing
                            }

                            @Override
                            public void renamed(String newName) {
                                // The listener is added before the save is triggered, so
                                // completion cannot be missed. It removes itself, so it runs only
                                // once.
                                activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {

                                    @Override
                                    public void saveCompleted(String s) {
                                        activity.yozoApplication.removeSaveListener(this);
                                        isSavedNewFile = true;
                                        refreshAfterSave(s, null);
                                        activity.setOpenFileOriginPath(s);
                                        realConnectTalraVel();
                                    }
                                });
                                performAction(430, null);
                                Object[] params = {false, newName};
                                performAction(160, params);
                            }
                        });
                        fileSaveRenameVDialog.showFileSaveRenameVDialog();
                    } else {
                        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {

                            @Override
                            public void saveCompleted(String s) {
                                activity.yozoApplication.removeSaveListener(this);
                                refreshAfterSave(s, null);
                                activity.setOpenFileOriginPath(s);
                                realConnectTalraVel();
                            }
                        });
                        performAction(430, null);
                        performAction(157, false);
                    }

                }
            });
            fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_open);
            fileSaveHintPhoneVDialog.showFileSaveHintVDialog2();
        } else {
            realConnectTalraVel();
        }

    }

    private void postFitWpZoomFitWidth() {
        // Removing first keeps at most one pending fit-width run in the queue.
        handler.removeCallbacks(fitWpZoomFitWidth);
        handler.post(fitWpZoomFitWidth);
    }

    private void postToFitWidth() {
        if (!isFitScreenViewType()) {
            postWpZoomFitWidth();
        } else {
            postFitWpZoomFitWidth();
        }
    }

    private void postWpZoomFitWidth() {
        handler.removeCallbacks(wpZoomFitWidth);
        handler.post(wpZoomFitWidth);
    }

    private void resetDocumentLayoutWithSmallViewport(boolean reset) {
        if (!reset || !isReadViewMode()) {
            return;
        }
        MainApp mainApp = MainApp.getInstance();
        if (mainApp == null) {
            return;
        }
        AbsoluteLayout eWord = mainApp.getEWord();
        if (eWord != null && !mainApp.isWpContentHigherThanParam((long) (eWord.getHeight() - titleHeight - bottomToolbarHeight))) {
            if (officeViewContainer != null) {
                // When the whole document fits, the container scrolls to -titleHeight so the title
                // stays above the content.
                officeViewContainerSetScrollY((int) -titleHeight, 203);
            }
        }
    }

    private boolean shouldShowFastScrollBar(long nowMs, int offset) {
        // The first sample, or one after a reset, only records a starting point.
        if (scrollStartTime < 0 || scrollStartOffset < 0) {
            scrollStartTime = nowMs;
            scrollStartOffset = offset;
            return false;
        }
        long deltaTime = nowMs - scrollStartTime;
        // Within 200 ms, the window keeps its start and returns false. After that, speed in px/s
        // is compared with 2.5 root heights per second. For example, with a root height of 2000,
        // moving 1200 px in 220 ms is about 5454 > 5000, so the bar shows.
        if (deltaTime > 200) {
            int deltaPos = Math.abs(offset - scrollStartOffset);
            if (deltaPos * 1.0d / deltaTime * 1000 > rootContainer.getHeight() * 2.5f) {
                return true;
            }
            // A slow window restarts from this sample. A fast one keeps its start, so later calls
            // measure from the same origin.
            scrollStartTime = nowMs;
            scrollStartOffset = offset;
        }
        return false;
    }

    private void showOrHideFastScrollBar(boolean show, boolean withAnim) {
        // Both animations are cancelled so a slide-in and a slide-out never overlap on the bar.
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        View targetView = fastScrollBar;
        Animation anim;
        if (show) {
            if (targetView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!withAnim) {
                targetView.setVisibility(View.VISIBLE);
                return;
            }
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_right_in);
            }
            // Made visible before the slide-in starts so the animation is drawn.
            targetView.setVisibility(View.VISIBLE);
            anim = showAnimation;
        } else {
            if (targetView.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!withAnim) {
                targetView.setVisibility(View.INVISIBLE);
                return;
            }
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_right_out);
                // Hiding stays VISIBLE while sliding out and turns INVISIBLE only at the end. The
                // listener is attached once, when the animation is created.
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fastScrollBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // do nothing
                    }
                });
            }
            anim = hideAnimation;
        }
        targetView.startAnimation(anim);
    }

    private void showOrHideFastScrollPreview(boolean show) {
        fastScrollPreview.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showZoomValue() {
        int type = 894;
        Object value = getActionValue(type);
        if (value != null) {
            // A null zoom value sends nothing. The value goes to the handler as a string.
            handler.obtainMessage(20006, String.valueOf(value)).sendToTarget();
        }
    }

    private void switchReadMode(Boolean isReadMode) {
        switchReadMode(isReadMode, true);
    }

    //switch read mode and write mode
    private void switchReadMode(Boolean isReadMode, boolean isShowToastMessage) {
        boolean fitScreenViewType = isFitScreenViewType();
        // Asking for the mode already active does nothing. A null request toggles the mode.
        if (isReadMode != null && isReadMode == fitScreenViewType) {
            return;
        }
        boolean useReadMode;
        if (isReadMode != null) {
            useReadMode = isReadMode;
        } else {
            // no explicit mode given: toggle the current one
            if (!fitScreenViewType) {
                useReadMode = true;
            } else {
                useReadMode = false;
            }
        }

        bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen, useReadMode);
        if (!useReadMode) {
            if (isShowToastMessage) {
                showToastMessage(activity.getString(R.string.yozo_ui_phone_vivo_close_fit_phone));
            }
            performAction(629, 0);
            setFullScreen(false);
            setFullScreenMode(false);
        } else {
            ReportHelper.reportEnabled = true;
            if (isShowToastMessage) {
                showToastMessage(activity.getString(R.string.yozo_ui_phone_vivo_open_fit_phone));
            }
            performAction(629, 28);
            handler.removeMessages(4097);
            // continueLayout must be non-null when entering read mode.
            continueLayout.setVisibility(View.GONE);
            setFullScreen(false);
            setStatusBarShowOrHide();
        }
    }

    private void updateFastScrollPreviewPos(boolean onTop) {
        if (fastScrollPreview.getVisibility() != View.VISIBLE) {
            return;
        }
        fastScrollBar.getThumbBounds(scrollThumbBounds);
        int prevHeight = 0;
        // On top, the stored height is skipped and the preview is measured fresh.
        if (!onTop) {
            prevHeight = fastScrollPreview.getLayoutParams().height;
            if (prevHeight <= 0) {
                prevHeight = fastScrollPreview.getHeight();
            }
        }
        // Falls back from layout-param height to actual height, then to an unconstrained measure.
        if (prevHeight <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            fastScrollPreview.measure(spec, spec);
            prevHeight = fastScrollPreview.getMeasuredHeight();
        }
        float posY = scrollThumbBounds.centerY() - prevHeight / 2f;
        // The preview is centred on the thumb and clamped inside the bar. For example, a thumb
        // centre of 30 with a preview height of 100 gives -20, which is clamped to 0. There is no
        // clamping when the preview is taller than the bar.
        if (fastScrollBar.getHeight() > prevHeight) {
            posY = Math.max(posY, 0);
            posY = Math.min(posY, fastScrollBar.getHeight() - prevHeight);
        }
        fastScrollPreview.setTranslationY(posY);
    }

    /**
     * Maps an option id to its panel. Many branches first report the function name or log an
     * event, so those records happen each time a panel is created. Ids not matched here go to the
     * superclass.
     */
    @Override
    protected OptionAbstract createOptionInstance(int optionId) {
        if (optionId == R.id.yozo_ui_main_option_id_wp_file) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.FILE.getName());
            return new WpFileOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_view) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.VIEW.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSPECT_WP");
            return new WpViewOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_view_read_mode) {
            return new WpViewOptionForReadMode();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_edit) {

            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.EDIT.getName());
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_WP");
            return new WpEditOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_insert) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.INSERT.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_WP");
            return new WpInsertOption();
        }  else if (optionId == R.id.yozo_ui_main_option_id_wp_sign) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.SIGN.getName());

            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_WP");
            // Choosing the sign option logs two events, in this order.
            WriteActionLog.onEvent(activity, "SIGN_MODE");

            return new WpSignOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_revision) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.REVIEW.getName());
            WriteActionLog.onEvent(activity, "OFFICE_FILE_REVESION_WP");
            return new WpRevisionOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_shape) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.SHAPE.getName());
            return new WpShapeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_picture) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.PICTURE.getName());
            return new WpPictureOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_table) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.TABLE.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_TABLE_WP");
            return new WpTableOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_font_name) {
            return new WpEditFontNameOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_font_color_more) {
            return new GridColorOption(activity.getString(com.syrotro.vivo.office.R.string.yozo_ui_option_text_font_color)) {
                @Override
                Integer getColor() {
                    // Action 55 returns an Object[] whose index 2 is read as the text color.
                    // WpEditFontNameOption reads index 1 of the same array as the font name.
                    Object[] actionValue = (Object[]) getActionValue(55);
                    if (actionValue != null) {
                        return (Integer) actionValue[2];
                    }
                    return null;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(61, color);
                    textColor = color;
                }

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_highlight_color_more) {
            return new WpEditHighlightColorOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                Integer getBullet() {
                    // Returns null when action 62 holds no bullet. The same id is written in
                    // onBulletChanged.
                    Integer bulletId = (Integer) getActionValue(62);
                    if (bulletId == null) {
                        return null;
                    } else {
                        return bulletId;
                    }
                }

                @Override
                void onBulletChanged(int templateId) {
                    performAction(62, templateId);
                }

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_table_style_more) {
            return new WpInsertTableOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_table_style_more) {
            return new WpTableStyleOption() {
                @Override
                int getTableStyle() {
                    // Reads the first element of the int[] stored under action 130, the same id
                    // onTableStyleChanged writes.
                    return (((int[]) getActionValue(130))[0]);

                }

                @Override
                void onTableStyleChanged(int value) {
                    activity.performAction(130, value);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_table_border_more) {
            return new WpEditCellBorderOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_cell_border_color)) {
                // Starts at -1, the same value getColor maps to black.
                private int color = -1;

                @Override
                Integer getColor() {
                    // A missing value shows white. The stored value -1 shows black. Any other
                    // value is returned as is and also kept in the color field.
                    if (getActionValue(384) != null) {
                        color = (int) getActionValue(384);
                        if (color == -1) {
                            return com.android.java.awt.Color.BLACK.getRGB();
                        }
                        return color;
                    } else {

                        return com.android.java.awt.Color.WHITE.getRGB();
                    }

                }

                @Override
                void onColorChanged(int color) {
                    setResult(color);
                    this.color = color;
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);
                    // The table element is taken from action 604 and used as a SimpleTextView.
                    // Without one, the chosen color is still recorded through setResult and the
                    // field, but no border is changed.
                    Object tableElem = activity.getActionValue(604);
                    SimpleTextView simpleTextView = null;
                    if (tableElem != null) {
                        simpleTextView = (SimpleTextView) tableElem;
                    }
                    if (simpleTextView != null) {
                        int selectType = TableCellUtil.getSelectType(simpleTextView);
                        if (borderAttr != null) {
                            Loger.i("borderAttr === " + borderAttr.getShapeVariant() + "," + selectType + ","
                                    + isSame(borderAttr));
                        }
                        // The color is applied when the border type is anything but 4. For type 4
                        // it is applied only when the selection type is 2, 3, 6, 8 or 9 and
                        // isSame(borderAttr) holds. Any other combination leaves the borders
                        // unchanged and sends no action.
                        if (borderAttr != null && (borderAttr.getShapeVariant() != 4 || borderAttr.getShapeVariant() == 4
                                && (selectType == 6 || selectType == 8 || selectType == 9 || selectType == 2
                                || selectType == 3) && isSame(borderAttr))) {
                            // Only sides that already exist get the new color, each with its
                            // changed flag set. Sides that are absent stay absent and are not
                            // colored.
                            if (borderAttr.isThirdSet()) {
                                borderAttr.setThirdColor(new com.android.java.awt.Color(color));
                                borderAttr.setThirdColorChanged(true);
                            }
                            if (borderAttr.isEndSet()) {
                                borderAttr.setEndColor(new com.android.java.awt.Color(color));
                                borderAttr.setEndColorChanged(true);
                            }
                            if (borderAttr.isSecondSet()) {
                                borderAttr.setSecondColor(new com.android.java.awt.Color(color));
                                borderAttr.setSecondColorChanged(true);
                            }
                            if (borderAttr.isStartSet()) {
                                borderAttr.setStartColor(new com.android.java.awt.Color(color));
                                borderAttr.setStartColorChanged(true);
                            }
                            if (borderAttr.isMidSet()) {
                                borderAttr.setMidColor(new com.android.java.awt.Color(color));
                                borderAttr.setMidColorChanged(true);
                            }
                            if (borderAttr.isFirstSet()) {
                                borderAttr.setFirstColor(new com.android.java.awt.Color(color));
                                borderAttr.setFirstColorChanged(true);
                            }
                            // The edited ArrowStyle is sent back through action 146, while it was
                            // read from action 147. Coloring alone changes nothing until this
                            // call.
                            performAction(146, borderAttr);
                        }
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_cell_shading)) {

                @Override
                Integer getColor() {
                    // A missing shading value is shown as the none color resource instead of null.
                    Integer integer = (Integer) getActionValue(148);
                    if (integer == null) {
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    }

                    return integer;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(148, color);
                    fillColor = color;
                    // The shading is applied before the menu mode changes, so the new mode sees
                    // the updated cell.
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_SELECT, null});//change to select mode
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_table_option_id_insert_table) {
            // Insertion is offered only when the element ranges built for the table under the
            // selection number fewer than 200. The last entry of selectRange is read as the end
            // position, so the array must not be empty.
            SimpleTextView wp = MainApp.getInstance().getWordProcessor().getWordView();
            long[] selectRange = TableCellUtil.getSelectionRanges(wp);
            Table table = TableCellUtil.getTable(wp.getDocument(), selectRange[0], selectRange[selectRange.length - 1]);
            int[][] ranges = TableRangeEditor.buildElementRanges(wp.getDocument(), table, selectRange);
            if (ranges.length < 200) {
                return new TableInsertOption() {
                    @Override
                    void onInsertChanged(int index) {
                        // Indices 0 to 3 map to actions 385, 386, 388 and 389. Any other index
                        // performs nothing but still refreshes the table state.
                        switch (index) {
                            case 0:
                                performAction(385, null);

                                break;
                            case 1:
                                performAction(386, null);
                                break;
                            case 2:

                                performAction(388, null);
                                break;
                            case 3:
                                performAction(389, null);
                                break;
                        }
                        ((TableEditView) wp.getFTState()).update();
                    }
                };
            } else {
                // Over the limit, no table insert option is built, and control goes on to the
                // superclass call at the end of the method.
                AwManager.showErrorKey("w11073");
            }
        } else if (optionId == R.id.yozo_ui_wp_table_option_id_delete_table) {
            return new TableDeleteOption() {
                @Override
                void onInsertChanged(int index) {
                    // Indices 0 to 2 map to actions 390, 387 and 593. The menu is set back to
                    // normal mode afterwards, whatever the index.
                    switch (index) {
                        case 0:
                            performAction(390, null);

                            break;
                        case 1:
                            performAction(387, null);
                            break;
                        case 2:

                            performAction(593, null);
                            break;
                    }
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});

                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_shape_more || optionId == R.id.yozo_ui_wp_option_id_shape_insert_more) {
            return new MoreShapeOption() {

                @Override
                void insertShape(int[] shapeInfo) {
                    // The pair 8, 0 is handled by action 42 with no payload. Every other shape
                    // sends the whole array through action 41. shapeInfo needs at least two
                    // elements.
                    if (shapeInfo[0] == 8 && shapeInfo[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, shapeInfo);
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_surround || optionId == R.id.yozo_ui_wp_option_id_picture_surround || optionId == R.id.yozo_ui_wp_option_id_chart_surround) {
            return new ObjectSurroundOption() {

                @Override
                Integer getSurround() {
                    Object actionValue = getActionValue(193);
                    // Returns null unless the value is an int[] with at least one element. Only
                    // the first element is used.
                    if (actionValue instanceof int[]) {
                        int[] obj = (int[]) actionValue;
                        if (obj.length > 0) {
                            return obj[0];
                        }
                    }
                    return null;
                }

                @Override
                void onSurroundChanged(int surround) {
                    performAction(193, surround);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_layer || optionId == R.id.yozo_ui_wp_option_id_chart_layer || optionId == R.id.yozo_ui_wp_option_id_picture_layer) {
            return new ObjectLayerOption(0) {
                @Override
                void onLayerChanged(int layer) {
                    performAction(123, layer);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_effect_more || optionId == R.id.yozo_ui_wp_option_id_picture_effect_more) {
            return new ObjectEffectOption() {

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }

                @Override
                Integer getShadow() {
                    return (Integer) getActionValue(100);
                }

                @Override
                void on3DChanged(int type) {
                    performAction(105, type);
                }

                @Override
                void onShadowChanged(int type) {
                    performAction(100, type);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_fill_color), true, true, true, true) {

                @Override
                void createGradientPanel() {
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                @Override
                Integer[] getColorAndAlpha() {
                    // com.android.java.awt.Color comes from action 90 and alpha from action 87, and either may be null.
                    // Both are written together through action 89 as the array {color, alpha}.
                    return new Integer[]{(Integer) getActionValue(90),
                            (Integer) getActionValue(87)};
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    performAction(89, new int[]{color, alpha});
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_color_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_wp_option_text_shape_border_color), false, false, false) {

                @Override
                Integer getColor() {
                    return (Integer) getActionValue(96);
                }

                @Override
                void onColorChanged(int lineColor) {
                    performAction(96, lineColor);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_type_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_type_more) {
            return new MoreBorderStyleOption() {

                @Override
                Integer getBorderType() {
                    // The border type is read and written under the same action id, 98.
                    return (int) getActionValue(98);
                }

                @Override
                void onBorderStyleChanged(int type) {
                    performAction(98, type);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_width_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_width_more) {
            return new ObjectBorderWidthOption() {

                @Override
                Float getBorderWidth() {
                    return (Float) getActionValue(97);
                }

                @Override
                void onBorderWidthChanged(float width) {
                    performAction(97, width);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_para_line_space) {
            return new WpLineSpaceOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_text_style) {
            // The text style panel reports through reportCloseButton instead of a function name.
            ReportHelper.reportCloseButton();
            return new WpParaStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_bookmark_catalog) {
            return new WpBookMarkOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_catalog) {
            return new WpStructTreeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_count) {
            return new WpCountWordsOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_chart) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_chart) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.CHART.getName());
            return new WPChartOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem) {
            return new WPChartElemOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {

                @Override
                Integer getColor() {
                    // Background color is read and written under the same action id, 191.
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_preset_style) { // 形状预设样式
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                void onShapePresetStyleChanged(int typeId) {
                    performAction(661, typeId);

                }

                @Override
                void onLinePresetStyleChanged(int typeId) {
                    performAction(662, typeId);
                }

                // Line and shape preset styles use separate action ids, 662 and 661. Each getter
                // reads the id its setter writes.
                @Override
                int getSelectLinePresetStyle() {
                    return (Integer) getActionValue(662);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (Integer) getActionValue(661);
                }

                @Override
                int getSelectType() {
                    // The selection type from action 577 tells the panel which preset list
                    // applies.
                    return (Integer) getActionValue(577);
                }

            };
        } else if (optionId == R.id.yozo_ui_option_id_color_gradient) {
            return new ObjectGradientFillOption() {

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_more_background) {
            return new MoreBackgroundOption() {

            };
        }
        // Reached for every id not matched above, and after the over-limit error in the
        // insert-table branch.
        return super.createOptionInstance(optionId);
    }

    @Override
    protected ViewControllerBase.QuickOptionAbstract createQuickOptionInstance(int resId) {
        if (resId == R.id.yozo_ui_quick_option_wp_read_model) {
            return new ViewControllerWP.WpReadModeQuickOption();
        } else if (resId == R.id.yozo_ui_quick_option_wp_edit_model) {
            return new ViewControllerWP.WpEditModeQuickOption();
        }

        else if (resId == R.id.yozo_ui_quick_option_wp_font_style) {
            // The report is sent every time this option is created, not only on the first tap.
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.FONT_STYLE.getName());
            return new ViewControllerWP.WpQuickOptionFontStyle();
        } else if (resId == R.id.yozo_ui_quick_option_wp_insert_picture) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT_PICTURE.getName());
            return new ViewControllerBase.SubQuickOptionInsertPicture();
        } else if (resId == R.id.yozo_ui_quick_option_wp_item_insert_table) {
            return new ViewControllerWP.WpSubQuickOptionInsertTable();
        } else if (resId == R.id.yozo_ui_quick_option_wp_item_sign) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
            return new ViewControllerWP.WpQuickOptionSign();
        } else if (resId == R.id.yozo_ui_quick_option_wp_para_style) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.PARA_STYLE.getName());
            return new ViewControllerBase.SubQuickOptionTextStyle(){
                @Override
                void onMoreClicked() {
                    ViewControllerWP.this.showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit,
                            R.id.yozo_ui_wp_option_id_item_bullets_numbers);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_chart) {
            return new ViewControllerWP.WpQuickOptionChart();
        } else if (resId == R.id.yozo_ui_quick_option_wp_table) {
            return new ViewControllerWP.WpQuickOptionTable();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_table_style) {
            return new ViewControllerBase.WpSubQuickOptionTableStyle();
        } else if (resId == R.id.yozo_ui_quick_option_wp_picture) {
            return new ViewControllerWP.WpQuickOptionPicture();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_picture_rotate) {
            ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.ROTATE.getName());
            return new ViewControllerWP.WpQuickOptionPictureRotate();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_picture_effect) {
            ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.SHADOW.getName());
            return new ViewControllerBase.SubQuickOptionPictureEffect(){
                @Override
                public void onEffectMore() {
                    ViewControllerWP.this.showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_effect_more);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_shape) {
            return new ViewControllerWP.WpQuickOptionShape();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_shape_rotate) {
            ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.ROTATE.getName());
            // Shape rotation reuses the picture rotation option.
            return new ViewControllerWP.WpQuickOptionPictureRotate();
        }else if (resId == R.id.yozo_ui_wp_quick_option_id_shape_shadow) {
            ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.SHADOW.getName());
            return new ViewControllerBase.SubQuickOptionPictureEffect(){
                @Override
                public void onEffectMore() {
                    ViewControllerWP.this.showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_effect_more);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_text_box) {
            return new ViewControllerWP.WpQuickOptionTextBox();
        } else if (resId == R.id.yozo_ui_quick_option_wp_shape_edit) {
            return new ViewControllerWP.WpQuickOptionShapeEdit();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_text_box_text_styles) {
            return new ViewControllerBase.SubQuickOptionTextStyle(){
                @Override
                void onMoreClicked() {
                    // More opens the bullets and numbers option of the edit main option, as for
                    // paragraph styles.
                    ViewControllerWP.this.showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit,
                            R.id.yozo_ui_wp_option_id_item_bullets_numbers);
                }
            };
        }
        // Ids not handled here fall through to the shared options.
        return super.createQuickOptionInstance(resId);
    }

    public void dismissSkipProgressView() {
        if (skipProgressDialog != null && skipProgressDialog.isShow()) {
            //当前的Y坐标
            int currentY = (int) getActionValue(887);
            // On reaching the target the dialog is dropped, so later calls do nothing, and the
            // final position is applied with skipY.
            if (currentY >= skipY) {
                if (skipProgressDialog != null) {
                    skipProgressDialog.setProgress(100);
                    skipProgressDialog.dismissAllowingStateLoss();
                    skipProgressDialog = null;
                }
                performAction(358, skipY);
            }else {
                // Progress is the share of the target reached. Example: skipY 2000, currentY 500
                // gives 25.
                float skipPercent = currentY / (float) skipY;
                if (skipProgressDialog != null) {
                    skipProgressDialog.setProgress((int) (skipPercent * 100));
                }
            }
        }
    }

    @Override
    protected int[] getBottomToolbarVisibleItem() {
        boolean isShowRotate = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isFavoriteSupport = VivoUtils.isFavoriteSupport(activity);

        int orientation = R.id.yozo_ui_bottom_toolbar_screen_change_orientation;
        // The favorite item appears only for files outside XSpace on devices that support
        // favorites; the array order is the toolbar order.
        if(isXSpaceFile || !isFavoriteSupport){
            return new int[]{
                    isShowRotate ? orientation : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        }else {
            return new int[]{
                    isShowRotate ? orientation : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_favorite,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        }
    }

    @Override
    public void hideComment() {
        if (mCommentWindow != null) {
            mCommentWindow.dismiss();
            // Cleared so repeated calls do nothing and the next comment gets a new window.
            mCommentWindow = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //屏幕模式改变
            case 20001:
                switchReadMode((Boolean) msg.obj);
                return true;
            case 4097:
                continueLayout.setVisibility(View.GONE);
                return true;
            case 50001:
                // consumed without further handling
                return true;
            case 20003:
                try {
                    // Cancels the pending hide of continueLayout and hides it at once instead.
                    handler.removeMessages(4097);
                    continueLayout.setVisibility(View.GONE);
                    String pageNumberText = (String) msg.obj;
                    if(!isFitScreenViewType()) {
                        // The page number stays hidden while the zoom value, search results or the
                        // activity's dialog is showing; its text is still updated.
                        if (zoomValueView.getVisibility() != View.VISIBLE && !((AppFrameActivity) activity).isShowSearchResult()) {
                            if (((AppFrameActivity) activity).dg == null || !((AppFrameActivity) activity).dg.isShowing()) {
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                        }
                        pageNumberView.setText(pageNumberText);
                        // Removing first restarts the one-second timer, so the label hides one
                        // second after the last update.
                        handler.removeMessages(20004);
                        handler.sendEmptyMessageDelayed(20004, 1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case 20004:
                if (pageNumberView != null) {
                    pageNumberView.setVisibility(View.INVISIBLE);
                }
                return true;
            case 20006:
                String zoomStr = (String) msg.obj;
                if(!isFitScreenViewType()) {
                    zoomValueView.setVisibility(View.VISIBLE);
                    // The zoom value and the page number never show together; zoom wins.
                    if (pageNumberView.getVisibility() == View.VISIBLE) {
                        pageNumberView.setVisibility(View.GONE);
                    }
                    zoomValueView.setText(zoomStr);
                    // Same restartable one-second hide as the page number.
                    handler.removeMessages(20007);
                    handler.sendEmptyMessageDelayed(20007, 1000);
                }
                return true;
            case 20007:
                if (zoomValueView != null) {
                    zoomValueView.setVisibility(View.INVISIBLE);
                }
                return true;
            case 10005:
                showOrHideFastScrollBar(false, true);
                showOrHideFastScrollPreview(false);
                return true;
            case 10006:
                // -1 marks that no scroll is being tracked.
                scrollStartTime = -1;
                scrollStartOffset = -1;
                return true;
            case 10003:
                // The preview's tag must hold the Integer page index before this message arrives;
                // unboxing a null tag throws.
                int pageIndex = (int) fastScrollPreview.getTag();
                Bitmap thumb = thumbBitmapArray.get(pageIndex);
                if (thumb != null) {
                    // Scales the thumbnail to the preview height. Example: height 200 and a
                    // 400x600 thumbnail give ratio 0.333 and width 133.
                    float ratio = fastScrollPreviewHeight * 1.0f / thumb.getHeight();
                    float previewWidth = thumb.getWidth() * ratio;
                    Drawable preview = FastScrollPreview.makeFastScrollPreviewDrawable(activity, thumb);
                    previewSize[0] = Math.round(previewWidth);
                    previewSize[1] = fastScrollPreviewHeight;
                    fastScrollPreview.setPreviewDrawable(preview, previewSize);
                } else {
                    // Placeholder until the thumbnail arrives; message 10004 then rebuilds the
                    // preview.
                    fastScrollPreview.setPreviewDrawable(notReadyBG);
                }
                fastScrollPreview.setPreviewText(String.valueOf(pageIndex + 1));
                updateFastScrollPreviewPos(false);
                // thumbnails are kept for up to 10 pages on each side of the current page
                int firstLoadIndex = Math.max(pageIndex - 10, 0);
                // The window never ends before the current page: with pageCount 0 or stale,
                // max(pageCount - 1, pageIndex) keeps pageIndex. Example: pageIndex 5, pageCount 8
                // gives 0..7; pageIndex 3, pageCount 0 gives 0..3.
                int lastLoadIndex = Math.min(pageIndex + 10, Math.max(pageCount - 1, pageIndex));
                boolean stateChanged;
                // The flag is read and cleared under one lock so a change raised during this pass
                // is kept for the next pass, not lost.
                synchronized (wpStateChanged) {
                    stateChanged = wpStateChanged[0];
                    wpStateChanged[0] = false;
                }
                // Walks backwards because removeAt shifts the entries after the removed index.
                for (int i = thumbBitmapArray.size() - 1; i >= 0; i--) {
                    int index = thumbBitmapArray.keyAt(i);
                    // A thumbnail is kept only if it lies in the window, and after a state change
                    // only the current page's thumbnail survives; every other one is recycled and
                    // dropped.
                    if ((!stateChanged || index == pageIndex) && (index >= firstLoadIndex && index <= lastLoadIndex)) {
                        continue;
                    }
                    thumb = thumbBitmapArray.valueAt(i);
                    if (thumb != null) {
                        thumb.recycle();
                    }
                    thumbBitmapArray.removeAt(i);
                }
                Handler threadHandler = getThreadHandler();
                // Drops requests queued for an earlier position so the new window is rendered
                // first.
                threadHandler.removeMessages(10003);
                if (pageIndex != preparingThumbIndex && thumbBitmapArray.indexOfKey(pageIndex) < 0) {
                    threadHandler.obtainMessage(10003, pageIndex, 0, null).sendToTarget();
                }
                // Requests alternate outward, +1, -1, +2, -2 and so on, so the nearest pages come
                // back first.
                for (int i = 1; i <= 10; i++) {
                    int step = pageIndex + i;
                    if (step <= lastLoadIndex && step != preparingThumbIndex && thumbBitmapArray.indexOfKey(step) < 0) {
                        threadHandler.obtainMessage(10003, step, 0, null).sendToTarget();
                    }
                    step = pageIndex - i;
                    if (step >= firstLoadIndex && step != preparingThumbIndex && thumbBitmapArray.indexOfKey(step) < 0) {
                        threadHandler.obtainMessage(10003, step, 0, null).sendToTarget();
                    }
                }
                return true;
            case 10004:
                int setIndex = msg.arg1;
                thumb = (Bitmap) msg.obj;
                thumbBitmapArray.put(setIndex, thumb);
                // Only a thumbnail for the page now shown refreshes the preview; pending refreshes
                // are removed first so several arrivals cause one redraw.
                if (setIndex == (int) fastScrollPreview.getTag()) {
                    handler.removeMessages(10003);
                    handler.sendEmptyMessage(10003);
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected boolean handleThreadMessage(Message msg) {
        switch (msg.what) {
            case 20003:
                try {
                    // In full screen mode no page number is posted.
                    if(!isFullScreenMode()){
                        int pageNumber = (int) getActionValue(645);
                        // pageCount is updated here on the worker thread and bounds the thumbnail
                        // window on the UI thread.
                        pageCount = (int) getActionValue(646);
                        final String pageNumberText = activity.getString(R.string.yozo_ui_wp_page_info, pageNumber, pageCount);
                        handler.obtainMessage(20003, pageNumberText).sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case 10003:
                int pageIndex = msg.arg1;
                // Set before rendering and reset after, so the UI thread skips this page while it
                // is in progress.
                preparingThumbIndex = pageIndex;
                int thumbHeight = fastScrollPreviewHeight;
                Bitmap thumb = (Bitmap) getActionValue(732, pageIndex, thumbHeight);
                preparingThumbIndex = -1;
                // A null thumbnail is stored too: the page then shows the placeholder and is not
                // requested again until it is evicted.
                handler.obtainMessage(10004, pageIndex, 0, thumb).sendToTarget();
                return true;
            case 20005:
                // Layout: [0] int scroll position, [1] String file name, [2] boolean opened flag.
                Object[] contentAndPos = (Object[]) msg.obj;
                if(contentAndPos!=null) {
                    final int pagePosition = (int) contentAndPos[0];
                    OpenWordFileInfo recentOpenedFile = new OpenWordFileInfo();
                    recentOpenedFile.setScrollY(pagePosition);
                    recentOpenedFile.setFileName((String) contentAndPos[1]);
                    recentOpenedFile.setOpened((boolean)contentAndPos[2]);
                    recentOpenedFile.setCloseTime(System.currentTimeMillis());
                    try {
                        if (pagePosition > 200) {// wp是看是否大于200
                            // Existing records for this file name are removed first so only one
                            // entry per file remains after the save.
                            LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", (String) contentAndPos[1]);
                        } else {
                            LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", (String) contentAndPos[1]);
                        }
                    } catch (Exception e) {

                    }

                    // The list is read before the new record is saved, so its size does not count
                    // that record.
                    List<OpenWordFileInfo> historiesList = null;
                    try {
                        historiesList = LitePal.findAll(OpenWordFileInfo.class);
                        recentOpenedFile.save();
                    } catch (Exception e) {
                    }
                    // Above 5000 records, every record sharing the first entry's file name is
                    // removed; this runs at most once per save, so the count can stay above the
                    // limit.
                    if (historiesList != null && historiesList.size() > 5000) {
                        OpenWordFileInfo last = historiesList.get(0);
                        if (last != null) {
                            String fileName = last.getFileName();
                            try {
                                LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", fileName);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                return true;
            default:
                return super.handleThreadMessage(msg);
        }
    }

    @Override
    protected void doSaveReadPosition() {
        // The position is read on the calling thread; the database work runs on the worker thread.
        Object[] contentAndPos = (Object[])getActionValue(357);
        getThreadHandler().obtainMessage(20005,
                contentAndPos).sendToTarget();
    }

    @Override
    public void init() {
        super.init();

        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_wp);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_wp);
        optionView.setMainOptions(R.array.yozo_ui_main_option_wp_edit, R.id.yozo_ui_main_option_id_wp_edit);
        showQuickOption(R.id.yozo_ui_quick_option_wp_edit_model);
        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        fillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);

        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_wp);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_wp);
        setBottomToolbarItem();
        updateToolbarScreenOrientation(false);

        showZoomValue();
        setupGotoLastPosition();
        initTalraVelHelper();
        doCheckReRead(activity.getIntent());
        changeTalraVelFabVisibility(false);
        // The fab may be absent; the listener is attached only when it exists.
        if (talraVelFab != null) {
            talraVelFab.setOnClickListener(view -> onConnectTalraVelClick(view));
        }
    }


    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_wp_style_phone;
    }

    @Override
    protected int getSignMainOptionId() {
        return R.id.yozo_ui_main_option_id_wp_sign;
    }

    @Override
    public Object getYozoStateValue(int id, Object[] arguments) {
        // State queries pass straight through to getActionValue.
        return getActionValue(id, arguments);
    }

    @Override
    public void hideSoftInput(Runnable run) {
        // The WP scroll bar is hidden before the soft input is hidden.
        hideWpScrollBar();
        super.hideSoftInput(run);
    }

    @Override
    public void dispatchOnMultiWindowModeChanged(int isInSplitScreen, int isInFreeForm, int windowsRight, int windowsBottom, int screenRight, int screenBottom) {
        super.dispatchOnMultiWindowModeChanged(isInSplitScreen, isInFreeForm, windowsRight, windowsBottom, screenRight, screenBottom);
        if (optionView != null) {
            optionView.refreshCurrentOption();
        }
        if(windowsBottom != screenBottom){
            // The saved auto scale is discarded whenever the window no longer reaches the screen
            // bottom.
            autoScaleBackup = null;
        }
        if(talraVelHelper != null){
            talraVelHelper.onMultiWindowModeChanged(isInSplitScreen);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (talraVelHelper != null) {
            talraVelHelper.dispose();
        }
    }


    /**
     * 初始化Screen Read 辅助类
     */
    public void initTalraVelHelper() {
        // Creates the helper only once. Later calls keep the existing listener and state.
        if (talraVelHelper == null) {
            talraVelHelper = new TalraVelHelper(activity, new TalraVelHelper.TalraVelListener() {


                private void runEnterTalraVelMode() {
                    enterTalraVelMode();
                }

                private void runExitTalraVelMode(String speakText) {
                    exitTalraVelMode(speakText);
                }


                @Override
                public boolean isContentEmpty() {
                    return isContentEmpty;
                }

                @Override
                public boolean isFileLock() {
                    // The file counts as locked only when action 259 returns a non-empty path.
                    String filePath = (String) getActionValue(259);
                    return filePath != null && !filePath.isEmpty();
                }

                @Override
                public void requestStartTalraVel(boolean readOnly) {
                    connectTalraVel(readOnly);
                }

                @Override
                public String getDocId() {
                    return docId;
                }

                @Override
                public Uri getOriginUri() {
                    return originFileUri;
                }

                @Override
                public String getFilePath() {
                    return activity.getOpenFilePath();
                }

                @Override
                public String getTxtFileEncode() {
                    return StandardCharsets.UTF_8.toString();
                }

                @Override
                public String requestTxtFile(String fileName) {
                    return wpTalraVelHelper.saveReadContentToFile(fileName, docTitle);
                }

                @Override
                public void requestEnterReadMode() {
                    activity.runOnUiThread(() -> runEnterTalraVelMode());
                }

                @Override
                public void requestExitReadMode(String speakText) {
                    // Drops the 50001 that requestPlayEnd posts with a 500 ms delay, so it cannot
                    // fire after read mode has been exited.
                    handler.removeMessages(50001);
                    activity.runOnUiThread(() -> runExitTalraVelMode(speakText));
                }

                @Override
                public void requestOpenOriginDoc(String docInfo) {

                }

                @Override
                public void onTalkBackStatusChanged(boolean open) {
                    changeTalraVelFabVisibility(!open);
                }

                @Override
                public void requestContent() {
                    String text;
                    int offset = 0;
                    if (readFromCurrentPage) {
                        // Element 0 is the start offset and element 1 is the text. The same 10000
                        // argument is used in every content request, so offsets stay consistent.
                        Object[] contentArray = wpTalraVelHelper.getReadContentFromCurrentPage(10000);
                        offset = ((int) contentArray[0]);
                        text = ((String) contentArray[1]);
                    } else {
                        text = wpTalraVelHelper.getAllText(10000);
                    }
                    talraVelHelper.sendContentEvent(docId, text, offset, docTitle, originFileUri);
                }

                @Override
                public void requestCertainContent(int readOffset) {
                    Object[] readArray = wpTalraVelHelper.getReadContentByReadOffset(readOffset, 10000);
                    int offset = (int) readArray[0];
                    String text = (String) readArray[1];
                    talraVelHelper.sendContentEvent(docId, text, offset, docTitle, originFileUri);
                }

                @Override
                public void requestPlayPause() {
                    //播放暂停
                }

                @Override
                public void requestPlayEnd() {
                    handler.sendEmptyMessageDelayed(50001, 500);
                    wpTalraVelHelper.clearHighlight();
                }

                private void updateTitleForReadOffset(int readOffset) {
                    // The title tag must already hold a Boolean; unboxing a null tag throws.
                    if ((Boolean) titleWrap.getTag() && readOffset > titleWrap.getHeight()) {
                        animationScrollTitle(-1);
                    }
                }


                @Override
                public void requestProgress(String content, int startIndex, int endIndex) {
                    wpTalraVelHelper.setReadHighlight(startIndex, endIndex, this::updateTitleForReadOffset);
                }

                @Override
                public void requestUriSaved() {

                }

                @Override
                public long getContentTotalLength() {
                    long totalLength = wpTalraVelHelper.getTotalLength();
                    // Side effect: isContentEmpty() reports the result of the latest length query.
                    // It stays false until this method has run once.
                    isContentEmpty = totalLength == 0;
                    return totalLength;
                }

                @Override
                public long getContentOffset() {
                    if (readFromCurrentPage) {
                        // Recomputes the current-page content only to take its offset. It must
                        // match the offset sent by requestContent.
                        return (int) wpTalraVelHelper.getReadContentFromCurrentPage(10000)[0];
                    }
                    return 0;
                }

                @Override
                public void onLimitYChanged() {
                    if (wpTalraVelHelper != null) {
                        wpTalraVelHelper.setLimitTopY(talraVelHelper.getLimitTopY());
                    }
                }
            });
        }
    }

    public boolean isFullScreenMode() {
        return isFullScreenMode;
    }


    @Override
    protected boolean needStartTitleScrollAnimation(float scrollY) {
        // Documents shorter than the viewport never start the title scroll animation.
        return isDocumentHeightShorterThanViewport() ? false : super.needStartTitleScrollAnimation(scrollY);
    }




    @Override
    protected void onAppActionPerformed(int id, Object data) {
        switch (id) {
            case 718:
                // Ignores the toggle while the container is scrolled above its top.
                if (officeViewContainer.getScrollY() < 0) {
                    return;
                }
                boolean titleShowing = (Boolean) titleWrap.getTag();
                // Resets the layout for the opposite title state, then animates: -1 when the title
                // was showing, 1 when it was hidden.
                resetDocumentLayoutWithSmallViewport(!titleShowing);
                animationScrollTitle(titleShowing ? -1 : 1);
                break;
            case 15:
                handler.sendEmptyMessage(20007);
                resetDocumentLayoutWithSmallViewport((Boolean) titleWrap.getTag());
                break;
            case 698:
                activity.hideSoftInput();
                insertHyperlink(data != null ? (HyperLink) data : null, false);
                break;
            case 725:
                // data holds the scroll position, offset and maximum
                float[] scrollInfo = (float[]) data;
                changeTalraVelSeparatorVisibility((int) scrollInfo[1]);
                dismissSkipProgressView();
                // Needs exactly three values (percent, offset, max). The bar is driven only in
                // fit-screen view or when there is more than one page.
                if ((isFitScreenViewType() || pageCount > 1) && fastScrollBar != null && scrollInfo != null && scrollInfo.length == 3) {
                    float percent = scrollInfo[0], offset = scrollInfo[1], max = scrollInfo[2];
                    // Compares rounded offsets, so moves below half a unit count as no change. For
                    // example, 10.4 against 10.2 both round to 10.
                    boolean pending = Math.round(offset) != Math.round(fastScrollBar.getOffset());
                    if (pending) {
                        if (!fastScrollBarVisible() && shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(offset))) {
                            showOrHideFastScrollBar(true, true);
                            handler.removeMessages(10006);
                            handler.sendEmptyMessage(10006);
                        }
                        // Restarts the one-second 10005 timer on every move, so it fires one
                        // second after the last change.
                        handler.removeMessages(10005);
                        handler.sendEmptyMessageDelayed(10005, 1_000);
                    }
                    // While the user drags the bar, the offset is passed as null and only percent
                    // and max are updated.
                    if (fastScrollBar.isInTrackingTouch()) {
                        fastScrollBar.setValue(percent, null, max);
                    } else {
                        fastScrollBar.setValue(percent, offset, max);
                    }
                }
                break;
            case 736:
                // The one-element array serves as both the lock and the flag, so writers and
                // readers must synchronize on this same object.
                synchronized (wpStateChanged) {
                    wpStateChanged[0] = true;
                }
                if (fastScrollPreview != null && fastScrollPreview.getVisibility() == View.VISIBLE && fastScrollPreview.getTag() != null) {
                    handler.sendEmptyMessage(10003);
                }
                break;
            case 14:
                if (isZoomAnimatorBroadcasting()) {
                    break;
                }
                // A reported zoom clears the auto-scale backup. While the zoom animator
                // broadcasts, the whole action is skipped.
                autoScaleBackup = null;
                // Appends a percent sign, for example "150" becomes "150%".
                String scaleStr = ((String) data) + "%";
                handler.obtainMessage(20006, scaleStr).sendToTarget();
                break;
            case 881:
                // Null or non-Boolean data turns full screen off.
                setFullScreen((data != null && (data instanceof Boolean)) ? ((Boolean) data) : false);
                break;
            case 649:
                // Page info is suppressed until the uptime stored in ignorePageWordInfoTime has
                // passed.
                if (SystemClock.uptimeMillis() <= ignorePageWordInfoTime) {
                    break;
                }
                Handler threadHandler = getThreadHandler();
                String msg = null;
                // Posts the page text only outside full screen with at least one page. The thread
                // handler gets 20003 in every case, and its pending copy is removed first.
                if (!isFullScreenMode() && pageCount > 0) {
                    int pageIndex = ((Integer) getActionValue(645));
                    msg = activity.getString(R.string.yozo_ui_wp_page_info, pageIndex, pageCount);
                    threadHandler.removeMessages(20003);
                    handler.obtainMessage(20003, msg).sendToTarget();
                }
                threadHandler.sendEmptyMessage(20003);
                break;
            case 888:
                if (continueLayout.getVisibility() == View.VISIBLE) {
                    handler.removeMessages(4097);
                    continueLayout.setVisibility(View.GONE);
                }
                break;
            default:
                super.onAppActionPerformed(id, data);
                break;
        }
    }

    @Override
    protected Object onAppRequestValue(int id, Object... params) {
        //根据参数，判断需要执行的功能模块，并进行调整
        switch (id) {
            case 715:
                getThreadHandler().removeMessages(10003);
                changeTalraVelSeparatorVisibility((int) params[1]);
                break;
            case 734:
                return fastScrollBarVisible();
            case 754:
                // True only in edit view mode with the keyboard visible in a landscape window.
                return isEditViewMode() && activity.isKeyboardVisible() && UiUtil.isLandscapeWindowed(activity);
        }
        return super.onAppRequestValue(id, params);
    }

    @Override
    protected void onAppSelectionChanged(int type, int operator) {
        switch (type) {
            case 2:
                selectObject = true;
                // Unboxing throws if action 577 returns null. Code 8 gets picture options, 4 chart
                // options and 10 shape options.
                int shape = (Integer) getActionValue(577);
                if (shape == 8) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_picture, R.id.yozo_ui_main_option_id_wp_picture);
                    optionView.setSoftInputVisible(false);
                    showQuickOption(R.id.yozo_ui_quick_option_wp_picture);
                    return;
                }
                if (shape == 4) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_chart, R.id.yozo_ui_main_option_id_wp_chart);
                    optionView.setSoftInputVisible(false);
                    showQuickOption(R.id.yozo_ui_quick_option_wp_chart);
                    return;
                }

                if (shape == 10) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_shape, R.id.yozo_ui_main_option_id_wp_shape);
                    optionView.setSoftInputVisible(false);
                } else {
                    optionView.setSoftInputVisible(true);
                    Boolean value = (Boolean) getActionValue(452);
                    // When 452 is true, returns before any option change and before the shape
                    // quick option below.
                    if (value) {
                        return;
                    }
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_shape, R.id.yozo_ui_main_option_id_wp_shape);
                    if ((Boolean) getActionValue(578)) {
                        showQuickOption(R.id.yozo_ui_quick_option_wp_text_box);
                        return;
                    }
                }
                // Falls through to the shape quick option at the end of the method.
                break;
            default:
                selectObject = false;
                shape = (Integer) getActionValue(577);
                if (shape == 2) {
                    int old = optionView.currentMainOption();
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_table);
                    // Keeps the edit or table tab if either one is already selected; any other tab
                    // switches to table.
                    if (old != R.id.yozo_ui_main_option_id_wp_edit && old != R.id.yozo_ui_main_option_id_wp_table) {
                        optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_table);
                    }
                    optionView.setSoftInputVisible(true);
                    showQuickOption(R.id.yozo_ui_quick_option_wp_table);
                    return;
                }

                if (shape == 9) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_shape, R.id.yozo_ui_main_option_id_wp_shape);
                    if ((Boolean) getActionValue(578)) {
                        showQuickOption(R.id.yozo_ui_quick_option_wp_text_box);
                        return;
                    }
                    break;
                } else {
                    optionView.setSoftInputVisible(true);
                    Boolean isTextShape = (Boolean) getActionValue(453);
                    SimpleTextView st = MainApp.getInstance().getWordProcessor().getWordView();
                    if (isTextShape != null && isTextShape) {
                        // Any cell index other than -1 or -2 takes the table path.
                        if (emo.interfacekit.table.TableCellUtil.getCellIndex(st, (byte) 0) != -1
                                && emo.interfacekit.table.TableCellUtil.getCellIndex(st, (byte) 0) != -2) {
                            int old = optionView.currentMainOption();
                            optionView.setMainOptions(R.array.yozo_ui_main_option_wp_table);
                            if (old != R.id.yozo_ui_main_option_id_wp_edit && old != R.id.yozo_ui_main_option_id_wp_table) {
                                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_table);
                            }
                            // When the edit tab was active, it stays active with the table
                            // text-edit option set.
                            if (old == R.id.yozo_ui_main_option_id_wp_edit) {
                                optionView.setMainOptions(R.array.yozo_ui_main_option_wp_table_text_edit);
                                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_edit);
                            }
                            showQuickOption(R.id.yozo_ui_quick_option_wp_table);
                            return;
                        }
                    }
                }
                // Records the option resource before setMainOptions replaces it. switchMainOption
                // then gets true only when the option set actually changed.
                int old = optionView.currentMainOptionRes();
                int quickOptionId;
                Boolean value = (Boolean) getActionValue(452);
                if (value) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_textbox_edit);
                    quickOptionId = R.id.yozo_ui_quick_option_wp_shape_edit;
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_edit);
                    quickOptionId = R.id.yozo_ui_quick_option_wp_edit_model;
                }
                showQuickOption(quickOptionId);
                // The sign tab is never switched away from here.
                if (optionView.currentMainOption() != R.id.yozo_ui_main_option_id_wp_sign) {
                    optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_edit, old != optionView.currentMainOptionRes());
                }
                return;
        }
        showQuickOption(R.id.yozo_ui_quick_option_wp_shape);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (talraVelHelper != null) {
            talraVelHelper.sendDocVisibleEvent(docId);
        }
        changeTalraVelFabVisibility(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (talraVelHelper != null) {
            talraVelHelper.sendDocInvisibleEvent(docId);
        }
    }

    @Override
    protected void onBottomToolbarItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean isChecked) {
        if (itemId == com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen) {
            if (isChecked) {
                String reportClickTab = ReportHelper.BtnName.WPFITSCREEN.getName();
                ReportHelper.reportDocJump(reportClickTab, ReportHelper.DocType.WP.getType(), null, null, null);
            }
            // Only the latest fit-screen state stays queued.
            handler.removeMessages(20001);
            handler.obtainMessage(20001, isChecked).sendToTarget();
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.WP.getType(), OS3_1Parameter.BottomFunction.FIT_PHONE.getName());
        } else {
            super.onBottomToolbarItemCheckedChanged(toolbar, itemId, isChecked);
        }
    }

    @Override
    public void onViewModeChanged(boolean isReadMode) {
        if (isReadMode) {
            setViewReadMode();
        }
    }


    @Override
    public void onMainOptionSelected(final int mainOptionId, final String checkedItem) {
        OptionAbstract currentOption = this.showOption(mainOptionId);
        // View mode 0 ignores the selection. Unboxing throws if action 517 returns null.
        int viewMode = (int) getActionValue(517);
        if (viewMode != 0) {
            if (mainOptionId == R.id.yozo_ui_main_option_id_wp_sign) {
                if (viewMode == 2) {
                    onSignModeChanged(true);
                } else {
                    Integer checkedPaperLineIndex = getDefaultSignState(currentOption);
                    if (checkedPaperLineIndex != null) {
                        // A null or -1 index leaves sign mode unchanged.
                        if (checkedPaperLineIndex != -1) {
                            ((AppFrameActivity) activity).hideFindLayout();
                            performAction(481, null);
                            selectObject = false;
                            onSignModeChanged(true);
                            optionView.refreshCurrentOption();
                        }
                    }
                }
            } else {
                // Leaving the sign tab while in view mode 2 performs 429 and 355, then exits sign
                // mode.
                if (viewMode == 2) {
                    performAction(429, null);
                    performAction(355, null);
                    onSignModeChanged(false);
                }
            }
        }
    }





    @Override
    public void onMoreDialogCall(final int menuResId, final Object data) {
        moreDialogItemClick(menuResId, data);
    }

    @Override
    public void onReportUpgrade() {
    }

    @Override
    public void onReportOpen() {
    }

    @Override
    public void onReportOpen(String appIds) {
    }

    @Override
    public void onReportSend() {
    }

    @Override
    public void onReportSend(final String appIds) {
    }

    @Override
    public void onReportFeedBack() {
    }

    @Override
    protected void onTaskMoveToFront(Intent intent) {
        int id = -1;
        try {
            // If reading the extra throws, the id stays -1. Only a matching task id re-reads;
            // anything else is handled as a changed document.
            id = intent.getIntExtra("task_id", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == activity.getTaskId()) {
            doCheckReRead(intent);
        } else {
            docChanged();
        }
    }

    @Override
    protected void onTaskAdded() {
        super.onTaskAdded();
        docChanged();
    }

    @Override
    protected void onSwitchMode(boolean readMode) {
        super.onSwitchMode(readMode);

        try {
            if (readMode) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_wp_read_mode, R.id.yozo_ui_main_option_id_wp_file);
                activity.hideSoftInput();
                showQuickOption(R.id.yozo_ui_quick_option_wp_read_model);
                bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen, isFitScreenViewType());
                changeTalraVelFabVisibility(false);
            } else {
                Object value = getActionValue(577);
                // Unlike selection handling, a non-Integer value is treated as 0 here instead of
                // failing.
                int shape = value instanceof Integer ? (int) value : 0;
                if (shape == 8) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_picture, R.id.yozo_ui_main_option_id_wp_picture);
                    optionView.setSoftInputVisible(false);
                    showQuickOption(R.id.yozo_ui_quick_option_wp_picture);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_wp_edit, R.id.yozo_ui_main_option_id_wp_edit);
                    showQuickOption(R.id.yozo_ui_quick_option_wp_edit_model);
                    if ((Boolean) getActionValue(635)) {
                        performAction(614, null);
                    }
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_SELECT, null});
                }
                // Walks from the last index down to 0 and recycles only bitmaps that are not
                // already recycled. The clear() afterwards drops every entry, so no recycled
                // bitmap stays cached for later drawing.
                int i = thumbBitmapArray.size() - 1;
                while (i >= 0) {
                    Bitmap bitmap = thumbBitmapArray.valueAt(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    i--;
                }
                thumbBitmapArray.clear();
                changeTalraVelFabVisibility(true);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onKeyboardChanged(boolean shown, int keyboardHeight) {
        super.onKeyboardChanged(shown, keyboardHeight);
        // Cancels any pending auto-scale first, so each keyboard change leaves at most one
        // scheduled run.
        handler.removeCallbacks(autoScaleOnKeyboardChanged);
        boolean hasBack = false;
        if (shown) {
            Object value = getActionValue(617, (int) titleHeight, getUsableHeight());
            if (Boolean.TRUE.equals(value)) {
                processFixEditingBounds();
                // Waits 1.2 times the smooth scroll duration so the editing scroll finishes first.
                // For example, 250 ms gives Math.round(300.0) = 300 ms.
                handler.postDelayed(autoScaleOnKeyboardChanged, Math.round(SimpleTextView.getSmoothScrollDuration() * 1.2f));
                hasBack = true;
            }
        } else if (optionView.isExpanded()) {
            handler.postDelayed(autoScaleOnKeyboardChanged, Math.round(SimpleTextView.getSmoothScrollDuration() * 1.2f));
            hasBack = true;
        }

        // In landscape on an unfolded device with 10007 still pending, the message is consumed.
        // Bounds and auto-scale then run only after the title and status bar change.
        if (!hasBack && !shown) {
            if (!activity.isPortrait() && !DeviceInfo2.isFolded(activity)) {
                if (handler.hasMessages(10007)) {
                    handler.removeMessages(10007);
                    postSetShowOrHideTitleAndStatusBar(new Runnable() {
                        @Override
                        public void run() {
                            adjustEditingBounds();
                            handler.postDelayed(autoScaleOnKeyboardChanged, SimpleTextView.getSmoothScrollDuration());
                        }
                    }, null);
                    hasBack = true;
                }
            }
        }
        // When no branch scheduled the auto-scale, it runs right away on the UI thread. Each
        // keyboard change therefore triggers it exactly once.
        if (!hasBack) activity.runOnUiThread(autoScaleOnKeyboardChanged);
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        hideWpScrollBar();
        if (!expanded) {
            // After collapsing, the bottom scroll fix runs 500 ms later.
            handler.postDelayed(fixOfficeBottomScrollY, 500);
        }
        super.onExpandChanged(expanded);
    }

    @Override
    protected void performAction(int actionID, Object value) {
        // Without an explicit point, anchor to the caret bounds edge nearest to the side the caret is on
        if (actionID == 25 && value == null) {
            // Action 28 fills this reused rect with caret bounds relative to the view. Clamping
            // keeps the anchor within 0..1. For example, left 0.7, right 0.8, top -0.1 and bottom
            // 0.05 give cx 0.75 and cy -0.025, so the point is (0.8, 0).
            getActionValue(28, caretBoundsRelative);
            float sx = Math.max(caretBoundsRelative.left, 0);
            float sy = Math.max(caretBoundsRelative.top, 0);
            float ex = Math.min(caretBoundsRelative.right, 1);
            float ey = Math.min(caretBoundsRelative.bottom, 1);
            float cx = caretBoundsRelative.centerX();
            float cy = caretBoundsRelative.centerY();
            value = new PointF((cx > 0.5f) ? ex : sx, (cy > 0.5f) ? ey : sy);
        }

        super.performAction(actionID, value);
    }

    @Override
    protected void performToolbarItemClicked(int id) {
        // In the fit-screen view, the edit button first leaves read mode, and then the base
        // handler processes the same click.
        if (id == R.id.yozo_ui_toolbar_button_edit && isFitScreenViewType()) {
            switchReadMode(false, false);
        }
        super.performToolbarItemClicked(id);
    }

    @Override
    protected void postFixEditingBounds(final Runnable runnable) {
        // The base fix is delayed by the smooth-scroll duration so it measures bounds after the
        // scroll animation has finished, not in the middle of it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable a bare super would mean Object, so the outer
                // class's super is named explicitly.
                ViewControllerWP.super.postFixEditingBounds(runnable);
            }
        }, SimpleTextView.getSmoothScrollDuration());
    }

    @Override
    public void preInit() {
        super.preInit();
        boolean hasScreenStayOn = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("screen_stay_on");

        boolean isProtectEye = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("wp_protect_eyes_mode");
        // Eye-protection mode defaults to off when nothing has been stored.
        performAction(704, isProtectEye);

        // The keep-screen-on flag is both set and cleared here, so the window always matches the
        // stored preference.
        if (hasScreenStayOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Only width changes trigger a re-fit. A change in height alone leaves the fit untouched.
        activity.yozoApplication.getMainApp().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth) {
                    postToFitWidth();
                }
            }
        });
        // the document's view is made after the frame was laid out: fit it to the width it has
        if (activity.yozoApplication.getMainApp().getWidth() > 0) {
            postToFitWidth();
        }

        initContinueLayout();
        initFastScrollWidget();
    }

    @Override
    protected void processFixEditingBounds() {
        // titleHeight is truncated to int before it is sent with the usable height.
        int[] parms = new int[]{(int) titleHeight, getUsableHeight()};
        performAction(619, parms);
    }


    /**
     * 连接屏幕阅读
     */
    public void realConnectTalraVel() {
        if (null != talraVelHelper) {
            talraVelHelper.connect();
        }
    }

    public void realExitTalraVel() {
        if (talraVelHelper != null) {
            // The exit event is sent before disconnecting. If there is no helper, the whole block
            // is skipped and screen-read mode is not left.
            talraVelHelper.sendExitTalraVelEvent(docId);
            talraVelHelper.disConnect();
            exitTalraVelMode();
        }
    }

    @Override
    protected float scrollToShowOrHideTitle(float visibleIslandHeight, int maxIslandHeight, int hideIslandHeight, int rowHeight) {
        //计算文档是否比实职窗口短，是，这里圈出来就不动了
        if (isDocumentHeightShorterThanViewport()) {
            return visibleIslandHeight;
        }
        return super.scrollToShowOrHideTitle(visibleIslandHeight, maxIslandHeight, hideIslandHeight, rowHeight);
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        isFullScreenMode = fullScreenMode;
    }

    @Override
    public void showSoftInput(Runnable action) {
        // The document scroll bar is hidden before the soft keyboard is requested.
        hideWpScrollBar();
        super.showSoftInput(action);
    }

    @Override
    protected void showReadModeOutAnim(Runnable action) {
        super.showReadModeOutAnim(action);
        // The screen-read button fades out together with the read-mode title, if it exists.
        if (talraVelFab != null) {
            AnimationUtil.titleFadeOutHide(talraVelFab, null);
        }
    }

    public void setupGotoLastPosition() {
        if (isWpFileAlreadyOpened(activity.yozoApplication.getFilePath())) {
            // Only the first row stored for this path is used. With no row, the prompt stays
            // hidden.
            java.util.List<OpenWordFileInfo> list = LitePal.where("fileName = ?", activity.yozoApplication.getFilePath()).find(OpenWordFileInfo.class);
            if (list == null || list.size() == 0) {
                return;
            }
            OpenWordFileInfo openWordFileInfo = list.get(0);
            // 1000 * 24 * 3600 is 86,400,000 ms, or 24 hours, which still fits in an int.
            // Positions saved more than a day before are ignored and no prompt is shown.
            if (System.currentTimeMillis() - openWordFileInfo.getCloseTime() > 1000 * 24 * 3600) {
                return;
            }
            // skipY keeps the saved scroll offset. It stays at its initial -1 until a recent saved
            // position is found here.
            skipY = openWordFileInfo.getScrollY();
            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            AppCompatTextView tvMsg =  continueLayout.findViewById(R.id.textView_msg);
            AppCompatTextView tvBtn =  continueLayout.findViewById(R.id.continue_button);
            // The spoken text is the message, then the tap-format phrase, then the button label,
            // so TalkBack reads the prompt and its action as one announcement.
            String combineStr = tvMsg.getText().toString() + getActivity().getResources()
                    .getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_format_str) + tvBtn.getText().toString();
            continueLayout.announceForAccessibility(combineStr);
            // With TalkBack on, message 4097 waits 5 s instead of 3 s, which leaves time for the
            // announcement to be read.
            if(ContentDescriptionUtils.isTalkBackEnabled(getActivity())){
                handler.sendEmptyMessageDelayed(4097, 5000);
            }else{
                handler.sendEmptyMessageDelayed(4097, 3000);
            }
        }
    }

    public void setViewReadMode() {
        boolean hasFitScreen = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("fit_screen_on");
        // Only when fit-screen is stored as on is the find bar hidden before message 20001 is
        // posted.
        if (hasFitScreen) {
            ((AppFrameActivity) activity).hideFindLayout();
            handler.sendEmptyMessage(20001);
        }
    }

    @Override
    public void showComment(Object arg) {
        super.showComment(arg);
        // The base class handles every call, null included. Only a non-null argument reaches the
        // comment window.
        if (arg == null) {
            return;
        }
        // The argument must be an Object[] holding an EWord at index 0, a List at 1 and a
        // SolidObject at 2. Any cast or other exception ends the call with the window untouched.
        try {
            Object[] ar = (Object[]) arg;
            EWord eWord = (EWord) ar[0];
            SolidObject mBaseObj = (SolidObject) ar[2];
            List list = (List) ar[1];
            // The window is built and shown only once. Later calls just swap in the new list and
            // target object.
            if (mCommentWindow == null) {
                mCommentWindow = new CommentWindow(activity,
                        activity.getApplicationContext(),
                        eWord,
                        list,
                        new CommentWindow.CommentCallback() {
                            @Override
                            public void close() {
                                eWord.setCommentRect(null);
                                eWord.fireLayoutEvent();
                                YozoApplication.getInstance().performActionFromApplication(881, Boolean.FALSE);
                                ViewControllerWP.this.hideComment();
                            }
                        });
                mCommentWindow.showCommentWithObject(mBaseObj);
                mCommentWindow.show(activity.getSupportFragmentManager(), null);
            } else {
                mCommentWindow.updateList(list, mBaseObj);
            }
        } catch (Exception exception) {
            Loger.d("", "");
        }
    }

    /**
     * Read mode uses the view option unchanged. Its branch reports and logs nothing, unlike the
     * normal view branch.
     */
    private class WpViewOptionForReadMode extends WpViewOption {
    }

    /**
     * Sign option that keeps the base behavior but loads the word-processor pen-type list.
     */
    private class WpSignOption extends ViewControllerBase.SignOption {
        private WpSignOption() {
            super();
        }

        @Override
        void init() {
            // Fills the pen type group with the word processor's own sign type array.
            OptionGroupRecyclerView signPenTypeOption = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signPenTypeOption.setData(R.array.yozo_ui_option_group_wp_sign_type_group);
        }
    }

    private class WpEditFontNameOption extends ViewControllerBase.CommonEditFontNameOption {
        @Override
        String getDefaultFont() {
            // Reads index 1 of the action 55 array as the font name. Returns null when there is no
            // value.
            Object[] actionValue = (Object[]) getActionValue(55);
            if (actionValue != null) {
                return (String) actionValue[1];
            }
            return null;
        }
    }



    private class WpQuickOptionSign extends QuickOptionSign {
        /**
         * Points the shared sign option at the WP-specific menu resources and ids.
         */
        WpQuickOptionSign() {
            super();
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_wp_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_wp_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_wp_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_wp_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_wp_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_wp_edit;
        }
    }

    public class WpQuickOptionShapeEdit extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_bold) {
                performAction(56, isChecked);
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_color) {
                // Attribute index 2 is cast to Integer (text color) and index 3 to boolean (bold).
                // With no attributes, the color is null and the palette opens.
                Object[] result = (Object[]) getActionValue(55);
                Integer color = null;
                if (result != null) {
                    color = (Integer) result[2];
                }
                // If the current color differs from the remembered textColor, the remembered color
                // is applied straight away. Otherwise the full color picker opens.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_decrease) {
                performAction(688, false);
            } else if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        void setViewState() {
            Object[] attributes = ((Object[]) getActionValue(55));
            boolean bold = false;
            if (attributes != null) {
                // When no attributes come back, bold defaults to unchecked.
                bold = (boolean) attributes[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_text_box_font_bold, bold);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            Drawable mutate = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_font_color, mutate);
        }
    }

    public class WpQuickOptionTextBox extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_text_box;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_fill_color) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_layer) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_decrease) {
                performAction(688, false);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_surround) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_color) {
                Object[] result = (Object[]) getActionValue(55);
                Integer color = null;
                if (result != null) {
                    color = (Integer) result[2];
                }
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_border) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_shape, R.id.yozo_ui_option_label_wp_shape_border_color);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_bold) {
                performAction(56, isChecked);
            }

        }

        @Override
        void setViewState() {
            Object[] attributes = ((Object[]) getActionValue(55));
            boolean bold = false;
            if (attributes != null) {
                bold = (boolean) attributes[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_text_box_font_bold, bold);

            // Action 88 is unboxed to int here, so it has to return a non-null Integer.
            int fillColor = (int) getActionValue(88);
            Drawable shapeFillColorDrawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            shapeFillColorDrawable = makeColorIcon(activity, shapeFillColorDrawable, fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_fill_color, shapeFillColorDrawable);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            Drawable mutate = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_font_color, mutate);
        }


    }

    public class WpQuickOptionShape extends QuickOptionAbstract {
        boolean canFillColor;

        @Override
        public int getQuickOptionRes() {
            // canFillColor is set here and read in setViewState, so setViewState relies on this
            // method having run first. Until then it is false and the fill icon is skipped.
            canFillColor = (boolean) getActionValue(115);
            if (canFillColor) {
                return R.array.yozo_ui_quick_option_wp_shape;
            } else {
                return R.array.yozo_ui_quick_option_wp_shape_no_edit;
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_shape_fill_color) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.FILL_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_layer) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_surround) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.TEXT_WRAP.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_border) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_shape, R.id.yozo_ui_option_label_wp_shape_border_color);
            }
        }

        @Override
        void setViewState() {
            if (canFillColor) {
                int fillColor = (int) getActionValue(88);
                Drawable shapeFillColorDrawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                shapeFillColorDrawable = makeColorIcon(activity, shapeFillColorDrawable, fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_shape_fill_color, shapeFillColorDrawable);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }
    }

    public class WpQuickOptionPicture extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            // If action 579 returns false, the array without the clip item is used.
            boolean pdfCanSplit = (boolean) getActionValue(579);
            if (pdfCanSplit) {
                return R.array.yozo_ui_quick_option_wp_picture;
            } else {
                return R.array.yozo_ui_quick_option_wp_picture_no_clip;
            }
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_picture_clip) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.CLIP.getName());
                performAction(622, null);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_layer) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_surround) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.TEXT_WRAP.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_border) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_picture, R.id.yozo_ui_option_label_wp_picture_border_color);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }
    }

    public class WpQuickOptionPictureRotate extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_picture_rotate;
        }

        @Override
        void setViewState() {
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // Both flags are always true. Left rotation and vertical flip are sent as their
            // negation, false.
            boolean rightRotate;
            boolean horizontalFlip;
            rightRotate = true;
            horizontalFlip = true;
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_picture_rotate_right) {
                performAction(568, rightRotate);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_rotate_left) {
                performAction(568, !rightRotate);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_flip_horizontal) {
                performAction(569, horizontalFlip);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_flip_vertical) {
                performAction(569, !horizontalFlip);
            }
        }
    }

    /**
     * Quick bar shown for tables. It handles bold, font color, fill color, borders, sound input
     * and sign.
     */
    public class WpQuickOptionTable extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_free_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_table_bold) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.BOLD.getName());
                performAction(56, isChecked);
            }
            // The base handler runs for every check change, including after bold has been applied.
            super.onQuickOptionCheckChanged(buttonView, isChecked);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();

            if (id == R.id.yozo_ui_wp_quick_option_id_table_font_color) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FONT_COLOR.getName());
                // Action 55 returns an Object array, or null when there is nothing to read. Index
                // 2 holds the font color as an Integer, which may itself be null, and index 3
                // holds the bold flag.
                Object[] value = (Object[]) getActionValue(55);
                Integer currentTextColor = null;
                if (value != null) {
                    currentTextColor = (Integer) value[2];
                }
                // Tapping the font color button applies the stored textColor unless the selection
                // already carries that exact color. In that case it opens the full font color
                // panel instead. An unknown current color (null) also counts as different.
                if (currentTextColor == null || !currentTextColor.equals(textColor)) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_table_fill_color) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FILL_COLOR.getName());
                // The table main option is shown first so that the cell fill color panel opens
                // inside it.
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_table, false);
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_table_border) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FRAME.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_border_more);
            } else if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                // Expands the option view before showing sound input, so the option is shown in
                // the expanded panel.
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_quick_option_wp_item_sign) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
                int drawState = (int) getActionValue(517);
                // The sign main option opens only when the draw state is not 2. In state 2 the
                // sign sub quick option is already on the bar.
                if (drawState != 2) {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_sign, false);
                }
            }
        }

        @Override
        void setViewState() {
            Object[] fontState = (Object[]) getActionValue(55);
            if (fontState != null) {
                boolean setBold = (boolean) fontState[3];
                optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_table_bold, setBold);
            }

            Drawable drawable = makeColorIcon(activity, activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color), textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_font_color, drawable);

            // fillColor is re-read on every refresh. White is used whenever action 148 yields
            // null, so the icon always gets a color.
            fillColor = (Integer) getActionValue(148);
            if (fillColor == null) {
                fillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
            }

            drawable = makeColorIcon(activity, activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color), fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_fill_color, drawable);

            int drawState = 0;
            Object o = getActionValue(517);
            if (o instanceof Integer) {
                drawState = (int) o;
            }

            // The sign sub quick option is shown only while draw state 517 equals 2. Any other
            // value, including a missing or non-Integer result, removes it.
            if (drawState == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            }

        }
    }

    /**
     * Quick bar for charts. Each button either runs a chart action directly or opens the matching
     * option panel.
     */
    public class WpQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_chart;
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_chart_datasource) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.DATA_SOURCE.getName());
                performAction(588, null);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_style) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHART_STYLE.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_style);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_color_scheme) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHANGE_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_color_scheme);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_elem) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHART_ELEMENT.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_elem);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_switch_row_column) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.SWITCH_ROW_COLUMN.getName());
                performAction(586, null);
            }
        }
    }

    private class WpSubQuickOptionInsertTable extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_pg_insert_table_1) {
                // Each preset passes a fixed value to action 43. The five values 18, 25, 32, 39
                // and 46 step by 7.
                activity.performAction(43, Integer.valueOf(18));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_2) {
                activity.performAction(43, Integer.valueOf(25));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_3) {
                activity.performAction(43, Integer.valueOf(32));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_4) {
                activity.performAction(43, Integer.valueOf(39));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_5) {
                activity.performAction(43, Integer.valueOf(46));
            }
        }

        @Override
        public void onQuickOptionMore() {
            // The style panel is shown before the base "more" handling runs.
            showOptionFromQuick(R.id.yozo_ui_wp_option_id_insert_table_style_more);
            super.onQuickOptionMore();
        }
    }

    private class WpReadModeQuickOption extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_read_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        void setViewState() {
            // The keep-screen-on toggle always reflects the last value stored under
            // "screen_stay_on".
            boolean state = SharedPreferencesUtil.getInstance(activity).getBooleanSP("screen_stay_on");
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_wp_light, state);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_full_screen) {
                ((AppFrameActivity) activity).hideFindLayout();
                handler.sendEmptyMessage(20001);
                setFullScreenMode(true);
            } else if (id == R.id.yozo_ui_quick_option_wp_export_pdf) {
                saveasNew(true);
            } else if (id == R.id.yozo_ui_quick_option_wp_goto) {
                new GotoPageDialog(castActivity()).show();
            } else if (id == R.id.yozo_ui_quick_option_wp_insert_bookmark) {
                insetBookMark();
            } else if (id == R.id.yozo_ui_quick_option_wp_bookmark_list) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_bookmark_catalog);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_quick_option_wp_light) {
                // The screen setting is applied before the choice is stored, so the stored value
                // matches what was last applied.
                controlScreenLight(isChecked);
                SharedPreferencesUtil.getInstance(activity).putBooleanSP("screen_stay_on", isChecked);
            }
        }
    }

    private class WpEditModeQuickOption extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_edit_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            if (optionId == R.id.yozo_ui_quick_option_wp_item_sign) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
                // Any exception while reading or unboxing the draw state is ignored, so the sub
                // quick option is still returned.
                try {
                    int drawState = (int) getActionValue(517);
                    if (drawState != 2) {
                        showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_sign, false);
                    }
                } catch (Exception e) {
                }
            }
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        public void prepareShowSubQuickOption(int optionId, Runnable routine) {
            // For the sign option, the routine runs only after the soft keyboard has been hidden,
            // or at once if it is not showing. A null routine does nothing, and the base
            // preparation is skipped.
            if (optionId == R.id.yozo_ui_quick_option_wp_item_sign) {
                if (routine != null) {
                    if (isSoftInputVisible()) {
                        hideSoftInput(routine);
                    } else {
                        routine.run();
                    }
                }
            } else {
                super.prepareShowSubQuickOption(optionId, routine);
            }

        }

        @Override
        void setViewState() {
            int drawState = 0;
            Object o = getActionValue(517);
            if (o instanceof Integer) {
                drawState = (int) o;
            }

            if (drawState == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_quick_option_wp_insert) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT.getName());
                Runnable showInsertMenuTask = new Runnable() {
                    @Override
                    public void run() {
                        showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_insert, R.id.ll_photo);
                    }
                };

                // The insert menu is shown only after the keyboard is hidden. Otherwise it is
                // queued on the UI thread.
                if (activity.isKeyboardVisible()) {
                    hideSoftInput(showInsertMenuTask);
                } else {
                    activity.runOnUiThread(showInsertMenuTask);
                }
            }

        }

        /**
         * Empty on purpose: check changes on the edit quick bar trigger no action from this class.
         */
        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
        }


    }

    private class WpQuickOptionFontStyle extends QuickOptionAbstract {

        /**
         * Each row pairs a resolved color value with the id of its item. setViewState looks rows
         * up by color and onGroupCheckedChanged looks them up by id, so both directions must stay
         * in step. The colors are resolved when the instance is created, so activity must already
         * be set.
         */
        private final int[][] FONT_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000), R.id.yozo_ui_quick_option_id_wp_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_quick_option_id_wp_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_quick_option_id_wp_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_quick_option_id_wp_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_quick_option_id_wp_font_color_red},
        };

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_edit_font_style;
        }

        @Override
        void setViewState() {
            Object[] fontState = (Object[]) getActionValue(55);
            if (fontState != null) {
                boolean setBold = (boolean) fontState[3];
                optionView.setSubQuickOptionItemChecked(R.id.yozo_ui_quick_option_wp_font_bold, setBold);

                Integer color = (Integer) fontState[2];
                // Stays -1 when the color is null or matches no row, so no mapped item id is
                // passed to the group.
                int checkId = -1;
                if (color != null) {
                    int clr = color.intValue();
                    for (int[] map : FONT_COLOR_MAP) {
                        if (clr == map[0]) {
                            checkId = map[1];
                            break;
                        }
                    }
                }
                optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_quick_option_id_wp_font_color_group, checkId);
            }


            // The cast unboxes the result of action 534, so that action must return a non-null
            // Integer here.
            int color = (int) getActionValue(534);
            // Checked only for an exact match with the highlight yellow resource color. Any other
            // highlight leaves the item unchecked.
            boolean checked = (color == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow));
            optionView.setSubQuickOptionItemChecked(R.id.yozo_ui_quick_option_id_wp_high_light_color_yellow, checked);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {

            int id = buttonView.getId();
            if (id == R.id.yozo_ui_quick_option_wp_font_bold) {
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_quick_option_id_wp_high_light_color_yellow) {
                if (isChecked) {
                    performAction(534, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow));
                } else {
                    // Unchecking replaces the highlight with the "none" color rather than
                    // restoring any earlier highlight.
                    performAction(534, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none));
                }
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_font_size_increase) {
                // true increases the font size by one step and false decreases it.
                performAction(688, true);
            } else if (id == R.id.yozo_ui_quick_option_wp_font_size_decrease) {
                performAction(688, false);
            }
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_quick_option_id_wp_font_color_group) {
                // Falls back to opaque black when the checked item has no mapped color
                int color = 0xFF000000;
                for (int[] map : FONT_COLOR_MAP) {
                    if (checkedId == map[1]) {
                        color = map[0];
                        break;
                    }
                }

                performAction(61, color);
            }
        }

        @Override
        public void onQuickOptionMore() {
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit, R.id.yozo_ui_wp_option_id_font_name);
        }

    }

    private class WpStructTreeOption extends OptionAbstract implements View.OnClickListener, SimpleTreeListViewAdapter.OnExpandOrCollapseListener {

        private View detailView;

        private SimpleTreeListViewAdapter<MainApp.WPDocumentStructureParam> mDocumentStructureTreeAdapter;

        private List<MainApp.WPDocumentStructureParam> listText;

        /**
         * The structure list is read once here. When it is null or empty, the "none" layout is
         * inflated and no adapter is created, so later setViewState calls leave this view
         * unchanged.
         */
        WpStructTreeOption() {
            super(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_wp_option_text_view_catalog));
            listText = MainApp.getInstance().getWpDocumentStructureNodeList();
            if (listText == null || listText.size() == 0) {
                detailView =
                        View.inflate(activity, R.layout.wp_structure_view_none, null);
            } else {
                detailView =
                        View.inflate(activity, R.layout.wp_structure_view, null);
                setDocumentStructureTreeData(detailView);
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewData) {
            // Refreshes only when an adapter was built at construction. The list is re-read on
            // each call, and the adapter is given the new data before it is notified.
            if (mDocumentStructureTreeAdapter != null) {
                listText = MainApp.getInstance().getWpDocumentStructureNodeList();
                mDocumentStructureTreeAdapter.setData(listText);
                mDocumentStructureTreeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View view) {

        }

        private void setDocumentStructureTreeData(View view) {
            ListView mDocumentStructureListView = (ListView) view.findViewById(R.id.document_structure_listview);
            // Night mode is applied to the list before the adapter is attached.
            NightModeHelper.setViewNightMode(activity, mDocumentStructureListView, 0);
            List<MainApp.WPDocumentStructureParam> nodeList = new ArrayList<>();
            try {
                // The adapter starts from an empty list and receives listText through setData, so
                // the tree is built from the current structure nodes.
                mDocumentStructureTreeAdapter = new SimpleTreeListViewAdapter<>(activity, mDocumentStructureListView, nodeList, 1);
                mDocumentStructureTreeAdapter.setData(listText);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            mDocumentStructureListView.setAdapter(mDocumentStructureTreeAdapter);
            mDocumentStructureTreeAdapter.setOnExpandOrCollapseListener(this);
            mDocumentStructureTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(HashMap<Integer, Long> locations, Node node, int position) {
                    // locations maps each node id to a long location. That value for the clicked
                    // node is sent as action 525.
                    long index = locations.get(node.getId());
                    MainApp.getInstance().actionEvent(525, index);
                }
            });
        }

        @Override
        public void onExpandOrCollapse() {

        }
    }

    /**
     * Chart element page: title, title location, legend, legend position, data labels and axes.
     * Each checkbox is paired with an overlay view that is shown while its feature is off.
     * setViewState pushes document state into the widgets, and the listeners push user changes
     * back as actions.
     */
    private class WPChartElemOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        private OptionGroupCheckbox chartTitleCheck;
        private TextView chartTitleText;
        private View disableCheckTitle;
        private OptionGroupCheckbox chartLegendCheck;
        private OptionGroupRecyclerView chartLegendRecyclerView;
        private OptionGroupCheckbox chartDataLebelCheck;
        private View disableCheckLegend;
        private View disableXAxis;
        private View disableYAxis;

        private OptionGroupRecyclerView locationRV;

        WPChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));
            // The layout is inflated once and reused, so setViewState must reset every widget it
            // touches, including overlays that an earlier chart left visible.
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_chart_elem, null);

            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_unchecked);

            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_list);

            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_label_check);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_list_unchecked);

            View xAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_xaxis);
            xAxis.setOnClickListener(this);

            View yAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_yaxis);
            yAxis.setOnClickListener(this);

            disableXAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_yaxis_unchecked);


            chartTitleText.setOnClickListener(this);
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkbox, boolean isChecked) {
            if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_title_check) {

                // The switch state is sent before the label is rebuilt, so the title read back
                // through action 165 already reflects the toggle.
                performAction(164, isChecked);
                if (isChecked) {
                    String targetText = (String) getActionValue(165);
                    String defaultText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    // The label shows the current title followed by the tip text. setViewState
                    // builds the same label, so the two stay alike.
                    targetText = targetText + defaultText;
                    chartTitleText.setText(targetText);

                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);

                    // Turning the title back on re-sends the location currently selected on the
                    // page. Only the top and cover items send anything; with any other selection
                    // no location action is issued.
                    int checkedItemID = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    if (checkedItemID == R.id.yozo_ui_option_id_chart_title_top) {
                        activity.performAction(166, 0);
                    } else if (checkedItemID == R.id.yozo_ui_option_id_chart_title_cover) {
                        activity.performAction(166, 1);
                    }
                } else {
                    String targetText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(targetText);

                    // While the title is off, the overlay covers the title row and the label stops
                    // taking clicks, so the title dialog cannot be opened.
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_legend_check) {

                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }

            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_label_check) {

                performAction(170, isChecked);
            }
        }

        @Override
        public void onClick(View view) {

            int vid = view.getId();
            if (vid == R.id.yozo_ui_wp_option_id_chart_elem_title) {
                ChartTitleDialog titleDialog = new ChartTitleDialog(castActivity(), 0);
                titleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // If the dialog returns a null or empty title, the title switch is turned
                        // off in the UI only. The listener is detached around setChecked so
                        // onCheckedChanged does not fire and send action 164.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(WPChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        // This label is rebuilt for both outcomes, after the switch state has been
                        // settled.
                        String targetText = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        chartTitleText.setText(targetText);
                    }
                });
                titleDialog.show();
                //弹出软键盘
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleDialog.showKeyboard();
                    }
                }, 100);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem_xaxis) {
                // Both axis rows open their sub-page keyed by the row's own view id.
                showOption(view.getId());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem_yaxis) {
                showOption(view.getId());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int id) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int id, boolean isChecked) {

        }

        /**
         * This one callback serves both the legend list and the title location list. It tells them
         * apart only by checkedId, so item ids must not be shared between the two groups. Legend
         * codes 1 to 5 must match the switch in setViewState.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int groupId, int checkedId) {
            if (checkedId == R.id.yozo_ui_option_id_chart_legend_bottom) {
                performAction(168, 1);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_righttop) {
                performAction(168, 2);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_top) {
                performAction(168, 3);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_right) {
                performAction(168, 4);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_left) {
                performAction(168, 5);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_top) {
                activity.performAction(166, 0);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_cover) {
                activity.performAction(166, 1);
            }
        }

        @Override
        void setViewState(Object data) {
            // 图表标题
            Boolean titleOpen = (Boolean) getActionValue(164);

            // Detaching the listener while syncing from the document keeps setChecked from echoing
            // an action back. The value must be a non-null Boolean, because auto-unboxing a null
            // throws.
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(titleOpen);
            chartTitleCheck.setOnCheckedChangeListener(this);

            String targetText = (String) getActionValue(165);
            String defaultText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            targetText = targetText + defaultText;
            chartTitleText.setText(targetText);

            if (titleOpen) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }

            // -1 means the location is unknown. Codes other than 0 and 1 leave the location list's
            // current selection untouched.
            int selectedId = -1;
            switch ((int)activity.getActionValue(166)) {
                case 0:
                    selectedId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    selectedId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
            }
            if (selectedId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, selectedId);
            }

            // Same detach, set and reattach pattern as the title, for the same reason. The overlay
            // then mirrors the legend switch.
            Boolean legend = (Boolean) getActionValue(167);

            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(legend);
            chartLegendCheck.setOnCheckedChangeListener(this);

            if (legend) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }

            // unknown locations fall back to the right
            selectedId = R.id.yozo_ui_option_id_chart_legend_right;
            // Inverse of the legend mapping in onGroupCheckedChanged. Example: code 3 selects the
            // top item, and code 9 keeps the right item.
            switch ((int) getActionValue(168)) {
                case 1:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
            }

            if (selectedId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, selectedId);
            }

            // The data label switch has no overlay, so only its checked state is synced.
            Boolean datalable = (Boolean) getActionValue(170);
            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(datalable);
            chartDataLebelCheck.setOnCheckedChangeListener(this);


            // Both axis overlays are cleared first, so a chart type that allows axes does not
            // inherit overlays from the previous chart. The array must have at least one element.
            disableXAxis.setVisibility(View.GONE);
            disableYAxis.setVisibility(View.GONE);
            int[] elemInfo = (int[]) getActionValue(163);
            // When the first element is 3 or 6, both axes are disabled. When it is 7, only the X
            // axis is disabled. Any other value leaves both axes enabled.
            if (elemInfo[0] == 3 || elemInfo[0] == 6) {
                disableXAxis.setVisibility(View.VISIBLE);
                disableYAxis.setVisibility(View.VISIBLE);
            } else if (elemInfo[0] == 7) {
                disableXAxis.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Main chart page: data source, row/column switch, type, style, color scheme, elements,
     * layout, wrapping, border and fill, and background color. Most rows either open a sub-page or
     * send an action, then record a usage report.
     */
    private class WPChartOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View detailView;
        private OptionGroupButton dataSource;
        private View dataSourceSLine;
        private OptionGroupButton changeRowColum;
        private View changeRowColumSLine;
        private OptionGroupButton chartType;
        private View chartTypeSLine;
        private OptionGroupButton chartStyle;
        private View chartStyleSLine;
        private OptionGroupButton chartColor;
        private View chartColorSLine;
        private OptionGroupButton chartElem;
        private View chartElemSLine;
        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        WPChartOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_chart, null);

            dataSource = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_datasource);//onClickListener
            dataSourceSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_datasource_separate);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_changerowcloum);//onClickListener
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_changerowcloum_separate);
            chartType = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_type);//onClickListener
            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_type_separate);
            chartStyle = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_style);//onClickListener
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_style_separate);
            chartColor = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_color_scheme);//onClickListener
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_color_scheme_separate);
            chartElem = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem);//onClickListener
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_separate);

            dataSource.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);

            //布局开始
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_layer).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_surround).setOnClickListener(this);
            //边框
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_area_border).setOnClickListener(this);
            //填充
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_area_background).setOnClickListener(this);
            //边框
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_border).setOnClickListener(this);
            //填充
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background).setOnClickListener(this);

            chartBGText = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color);
            chartBG.setCallback(this);
            chartBGSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color_line);

            //结束

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if (vid == R.id.yozo_ui_wp_option_id_chart_datasource) {
                performAction(588, null);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_changerowcloum) {
                performAction(586, null);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_type) {
                // Chart type and layer pass an extra argument of 1 to showOption. The other
                // sub-pages are opened with the id alone.
                showOption(R.id.yozo_ui_wp_option_id_chart_type, 1);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_style) {
                showOption(R.id.yozo_ui_wp_option_id_chart_style);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_color_scheme) {
                showOption(R.id.yozo_ui_wp_option_id_chart_color_scheme);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem) {
                showOption(R.id.yozo_ui_wp_option_id_chart_elem);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_layer) {
                showOption(R.id.yozo_ui_wp_option_id_chart_layer, 1);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_surround) {
                showOption(R.id.yozo_ui_wp_option_id_chart_surround);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_area_border) {
                // All four border and fill rows send the same action, 169, with no value. Which
                // row was tapped is not passed on.
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_area_background) {
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_border) {
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_background) {
                performAction(169, null);
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int id) {
            // Only the "more" item reacts to a plain click. It opens the color sub-page seeded
            // with the current background color, read through action 191.
            if (optionGroupRecyclerView.getId() == R.id.yozo_ui_wp_option_id_chart_background_color) {
                if (id == R.id.yozo_ui_option_id_chart_bg_color_more) {
                    int color = (int) getActionValue(191);
                    showOption(R.id.yozo_ui_option_id_chart_bg_color_more,color);

                    ////统计
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int id, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int groupId, int checkedId) {
            // Preset swatches map to fixed resource colors. Any other checked id, including ids
            // not listed here, falls back to white.
            if (optionGroupRecyclerView.getId() == R.id.yozo_ui_wp_option_id_chart_background_color) {
                int color;
                if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_black) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_blue) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_green) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_yellow) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_red) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    color = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
                }

                // The chosen color is sent as a resolved int, and setViewState matches it back by
                // exact equality.
                performAction(191, color);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        void setViewState(Object data) {

            // When the chart has no source sheet, the data source and row/column switch rows are
            // hidden together with their separators. Otherwise all four are shown again, since the
            // view is reused.
            boolean result = ChartControl.isChartSourceSheetNull(null);
            if (result) {
                dataSource.setVisibility(View.GONE);
                changeRowColum.setVisibility(View.GONE);

                dataSourceSLine.setVisibility(View.GONE);
                changeRowColumSLine.setVisibility(View.GONE);
            } else {
                dataSource.setVisibility(View.VISIBLE);
                changeRowColum.setVisibility(View.VISIBLE);

                dataSourceSLine.setVisibility(View.VISIBLE);
                changeRowColumSLine.setVisibility(View.VISIBLE);
            }

            Resources resources = activity.getResources();
            // Reverse lookup by exact color value. White and any custom color from the "more"
            // picker match no preset, so -1 is passed to setGroupCheckedItem as is.
            int targetColor = (int) getActionValue(191);
            int id = -1;
            if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_black);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_blue);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_green);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_yellow);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_red);
            }

            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, id);
        }

    }

    private class WpTableBorderOption extends OptionAbstract implements OptionGroupRecyclerView.Callback, View.OnClickListener {
        private OptionGroupButton cellBorderColor, cellBorderStyle;
        private View detailView;
        int borderColor = -16777216;

        private OptionGroupRecyclerView itemTableStyleView;
        /**
         * Maps the position of the chosen border button to the code sent with action 146. For
         * example, outside border is position 1 and sends 3, and left oblique is position 11 and
         * sends 12. Keep this order in step with the if-chain below.
         */
        private final int[] TABLE_Border_INDEX = new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};
        /**
         * Read once, when the option is built, not on each click. If present, it must be an
         * Object[] whose element 1 is an Integer; otherwise the cast in onItemClicked throws.
         */
        Object value = getActionValue(146);

        WpTableBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table_border_item, null);
            itemTableStyleView = detailView.findViewById(R.id.yozo_ui_wp_option_id_item_table_border);
            itemTableStyleView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            itemTableStyleView.setCallback(this);
            cellBorderColor = detailView.findViewById(R.id.yozo_ui_pg_option_id_cell_border_color);
            cellBorderStyle = detailView.findViewById(R.id.yozo_ui_pg_option_id_cell_border_style);
            cellBorderColor.setOnClickListener(this);
            cellBorderStyle.setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            // A view other than the two buttons returns without opening anything.
            int optionId = R.id.yozo_ui_pg_option_id_cell_border_color;
            int id = v.getId();
            if (id == R.id.yozo_ui_pg_option_id_cell_border_color) {
                optionId = R.id.yozo_ui_pg_option_id_cell_border_color;
            } else if (id == R.id.yozo_ui_pg_option_id_cell_border_style) {
                optionId = R.id.yozo_ui_pg_option_id_cell_border_style;
            }
            else
            {
                return;
            }
            showOption(optionId);
        }

        @Override
        void setViewState(Object obj) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int checkedGroupId, int checkedItemId) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int checkedItemId) {
            // Only clicks from the border grid send an action.
            int id = view.getId();
            if (id == R.id.yozo_ui_wp_option_id_item_table_border) {
                if (value != null) {
                    borderColor = (int) ((Object[]) value)[1];
                }
                // An id that matches none of the branches keeps position 0, so it sends the same
                // code as all borders.
                int index = 0;
                if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                    index = 0;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                    index = 1;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                    index = 2;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                    index = 3;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                    index = 4;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                    index = 5;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                    index = 6;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                    index = 7;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                    index = 8;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                    index = 9;
                } else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                    index = 10;
                }else if (checkedItemId == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                    index = 11;
                }


                // Sends a two-element payload of border code and color. WpTableOption sends four
                // elements for the same action.
                activity.performAction(146, new Object[]{TABLE_Border_INDEX[index], borderColor});

            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int checkedItemId, boolean isChecked) {

        }

    }

    private class WpEditHighlightColorOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView;

        WpEditHighlightColorOption() {
            super(activity.getString(R.string.yozo_ui_text_wp_highlight_color));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_edit_highlight_color, null);
            detailView.setCallback(WpEditHighlightColorOption.this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int checkedGroupId, int checkedItemPosition) {
            if (view == detailView) {
                Integer value = (Integer) detailView.getItemData(checkedItemPosition);
                if (value != null) {
                    performAction(534, value);
                }
                // Re-applies the check to the tapped position after the action runs. A null item
                // still gets checked, but no action is sent.
                detailView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_square_color_group, checkedItemPosition);
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int checkedItemPosition) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int checkedItemPosition, boolean isChecked) {

        }

        @Override
        void setViewState(Object obj) {
            Integer actionHighlightValue = (Integer) getActionValue(534);
            TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_wp_highlight_color_group_all);
            // The "none" color clears the check, with -1, instead of searching the swatches.
            if (actionHighlightValue == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none)) {
                detailView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_square_color_group, -1);
            } else {
                // There is no break, so if a color appears more than once in the array, the last
                // matching position is the one left checked.
                for (int i = 0; i < typedArray.length(); i++) {
                    if (actionHighlightValue == typedArray.getColor(i, -1)) {
                        detailView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_square_color_group, i);
                    }
                }
            }
            // A TypedArray from obtainTypedArray must be recycled once the colors have been read.
            typedArray.recycle();
        }
    }

    class WpTableOption extends OptionAbstract implements OptionGroupRecyclerView.Callback, View.OnClickListener {

        private View detailView;
        int borderColor = -16777216;
        private final int[][] FILL_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_wp_option_id_cell_fill_color_none},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_wp_option_id_cell_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_wp_option_id_cell_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_wp_option_id_cell_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_wp_option_id_cell_fill_color_red},

        };
        /**
         * Style codes run in steps of 7: 18, 25, 32, 39, 46. onGroupCheckedChanged sends the same
         * literals, so both places must change together.
         */
        private final int[][] TABLE_STYLE = {
                {18, R.id.yozo_ui_wp_option_id_table_style_01},
                {25, R.id.yozo_ui_wp_option_id_table_style_02},
                {32, R.id.yozo_ui_wp_option_id_table_style_03},
                {39, R.id.yozo_ui_wp_option_id_table_style_04},
                {46, R.id.yozo_ui_wp_option_id_table_style_05},
        };
        /**
         * Only positions 0 to 4 are used here, sending 0, 3, 13, 10 or 4.
         */
        private final int[] TABLE_Border_INDEX = new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};
        Object value = getActionValue(146);

        WpTableOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table, null);
            // The layout has both pg and wp ids for these actions. The pg views are hidden, and
            // only the wp views get click listeners.
            detailView.findViewById(R.id.yozo_ui_pg_table_option_id_insert_table).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_pg_table_option_id_delete_table).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_merge_cell_textview).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_split_cell_textview).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_wp_table_option_id_insert_table).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_table_option_id_delete_table).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell).setOnClickListener(this);
            OptionGroupRecyclerView tableStyleViews = detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style);
            tableStyleViews.setCallback(this);
            OptionGroupRecyclerView cellFillColor = detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color);
            cellFillColor.setCallback(this);
            OptionGroupRecyclerView tableBorderViews = detailView.findViewById(R.id.yozo_ui_wp_option_id_table_border);
            tableBorderViews.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        // Shows the split cell dialog with revision tracking switched off, then turns it back on.
        private void splitCellWithoutTracking(SimpleTextView sttv, DialogInterface dialog, int which) {
            sttv.getDocument().setTrackRevisions(false);
            new SplitCellDialog(castActivity()).show();
            sttv.getDocument().setTrackRevisions(true);
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
        }

        @Override
        public int getQuickOptionRes(boolean canUseKeyboard) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            final SimpleTextView sttv = MainApp.getInstance().getWordProcessor().getWordView();
            // Each branch sets the option that gets reported. Any branch that returns early skips
            // the report.
            ReportTypeEdit.TableOption tableOption = ReportTypeEdit.TableOption.INSERT_ROW_COLUMN;
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_table_option_id_insert_table) {
                showOption(R.id.yozo_ui_wp_table_option_id_insert_table);
                tableOption = ReportTypeEdit.TableOption.INSERT_ROW_COLUMN;
            } else if (id == R.id.yozo_ui_wp_table_option_id_delete_table) {
                showOption(R.id.yozo_ui_wp_table_option_id_delete_table);
                tableOption = ReportTypeEdit.TableOption.DELETE_ROW_COLUMN;
            } else if (id == R.id.yozo_ui_wp_option_id_merge_cell) {
                // With a selection state of 0, nothing is merged and nothing is reported.
                int selectState = TableCellUtil.getSelectionState(sttv, (byte) 0);
                if (selectState == 0) {
                    return;
                }
                performAction(591, null);
                tableOption = ReportTypeEdit.TableOption.MERGE_CELL;
            } else if (id == R.id.yozo_ui_wp_option_id_split_cell) {
                if (sttv == null)
                    return;

                 // The prompt appears only when tracking is on and the caret position is not
                 // editable. Otherwise the split dialog opens directly with tracking left as it
                 // is.
                 boolean isTrackMode =  sttv.getDocument().isTrackRevisions() && !TextControl.canEditTable(sttv.getDocument(),sttv.getCaret().getPosition());
                if (isTrackMode) {
                    String strPro = sttv.getContext().getResources().getString(com.syrotro.upgrade.R.string.a0000_q21048);
                    VigourDialogBuilder builder = new VigourDialogBuilder(sttv.getContext(), -1);
                    builder.setTitle(strPro);
                    builder.setPositiveButton(com.syrotro.upgrade.R.string.a0000_key_ok, (dialog, which) -> splitCellWithoutTracking(sttv, dialog, which));
                    builder.setNegativeButton(com.syrotro.upgrade.R.string.a0000_key_cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });

                    Dialog dialog = builder.create();
                    // The prompt cannot be dismissed by back or outside touch, so the user must
                    // choose OK or Cancel.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {
                    if (sttv != null) {
                        new SplitCellDialog(castActivity()).show();
                    }
                }
                tableOption = ReportTypeEdit.TableOption.SPLIT_CELL;
            } else {
                return;
            }
            ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.WP.getType(), tableOption.getName());
        }

        @Override
        void setViewState(Object obj) {
            final SimpleTextView sttv = MainApp.getInstance().getWordProcessor().getWordView();
            int mergeCellState = TableCellUtil.getSelectionState(sttv, (byte) 0);
            OptionGroupRecyclerView cellFillColors = detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color);
            Integer fill_color = (Integer) getActionValue(148);
            // When there is no fill value but the selection state is non-zero, the "none" swatch
            // is checked instead of clearing the group.
            if (null == fill_color && mergeCellState != 0) {
                fill_color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
            }
            // A value of -1 clears the group check when the fill color matches no swatch.
            int fillColorId = -1;
            if (fill_color != null) {
                for (int i = 0; i < FILL_COLOR_MAP.length; i++) {
                    if (fill_color == FILL_COLOR_MAP[i][0]) {
                        fillColorId = FILL_COLOR_MAP[i][1];
                        break;
                    }
                }
            }
            cellFillColors.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_cell_fill_color_group, fillColorId);
            OptionGroupRecyclerView tableStyleViews = detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style);
            // Only element 0 of the style array is compared, and a style outside TABLE_STYLE
            // clears the check.
            int[] tableStyle = (int[]) getActionValue(130);
            int styleStyleId = -1;
            if (null != tableStyle) {
                for (int i = 0; i < TABLE_STYLE.length; i++) {
                    if (tableStyle[0] == TABLE_STYLE[i][0]) {
                        styleStyleId = TABLE_STYLE[i][1];
                        break;
                    }
                }
            }
            tableStyleViews.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_table_style_group, styleStyleId);
            if (getActionValue(14) != null) {
                ((Integer) getActionValue(14)).intValue();
            }
            if (getActionValue(19) != null) {
                ((Integer) getActionValue(19)).intValue();
            }
            // The merge button is enabled at full opacity only when the selected cells can be
            // merged. Otherwise it is dimmed to half opacity and disabled.
            Table table = TableUtils.findTableAt(sttv.getSelectionStart(), sttv.getDocument());
            if (TableCellUtil.canMergeCells(sttv, TableBorderHelper.getSelectedTables(sttv, false), table, false)) {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(true);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(1);
            } else {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(0.5f);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(false);
            }

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int checkedGroupId, int checkedItemId) {
            int id = view.getId();
            if (id == R.id.yozo_ui_wp_option_id_table_style) {
                ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.WP.getType(), ReportTypeEdit.TableOption.TABLE_STYLE.getName());
                if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_01) {
                    activity.performAction(130, new Integer(18));
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_02) {
                    activity.performAction(130, new Integer(25));
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_03) {
                    activity.performAction(130, new Integer(32));
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_04) {
                    activity.performAction(130, new Integer(39));
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_05) {
                    activity.performAction(130, new Integer(46));
                }
            } else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
                // An id with no swatch sends -1 as the fill color. The same value is kept in the
                // outer fillColor field.
                Integer fillColor = -1;
                for (int i = 0; i < FILL_COLOR_MAP.length; i++) {
                    if (checkedItemId == FILL_COLOR_MAP[i][1]) {
                        fillColor = FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(148, fillColor);
                ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.WP.getType(), ReportTypeEdit.TableOption.SHADING.getName());
                ViewControllerWP.this.fillColor = fillColor;

            } else if (id == R.id.yozo_ui_wp_option_id_table_border) {
                if (value != null) {
                    borderColor = (int) ((Object[]) value)[1];
                }
                int index = 0;
                if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_01) {
                    index = 0;
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_02) {
                    index = 1;
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_03) {
                    index = 2;
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_04) {
                    index = 3;
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_05) {
                    index = 4;
                }
                // The payload is border code, color, and the values 1 and 0.5f. An unmatched id
                // keeps position 0 and so sends code 0.
                performAction(146, new Object[]{TABLE_Border_INDEX[index], com.android.java.awt.Color.BLACK.getRGB(), 1, 0.5f});
                ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.WP.getType(), ReportTypeEdit.TableOption.FRAME.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int checkedItemId) {
            // Only the "more" entry of each group opens a sub-page here. Ordinary items are
            // handled in onGroupCheckedChanged.
            int id = view.getId();
            int optionId = -1;
            if (id == R.id.yozo_ui_wp_option_id_table_style) {
                if (checkedItemId == R.id.yozo_ui_wp_option_id_table_style_more) {
                    optionId = R.id.yozo_ui_wp_option_id_table_style_more;
                } else {
                    return;
                }
            } else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
                if (checkedItemId == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
                    optionId = R.id.yozo_ui_wp_option_id_cell_fill_color_more;
                } else {
                    return;
                }
            } else if (id == R.id.yozo_ui_wp_option_id_table_border) {
                if (checkedItemId == R.id.yozo_ui_wp_option_id_table_border_more) {
                    optionId = R.id.yozo_ui_wp_option_id_table_border_more;
                } else {
                    return;
                }
            } else {
                return;
            }
            showOption(optionId);
        }

        @Override
        public void onQuickOptionClicked(int checkedItemId) {
            int optionId = -1;
            // The soft-input button only runs action 614 and leaves the option panel as it is.
            if (checkedItemId == R.id.yozo_ui_quick_option_wp_soft_input) {
                performAction(614, null);
                return;
            } else if (checkedItemId == R.id.yozo_ui_quick_option_wp_insert_table) {
                optionView.setExpanded(true);
                optionId = R.id.yozo_ui_wp_table_option_id_insert_table;
            } else if (checkedItemId == R.id.yozo_ui_quick_option_wp_delete_table) {
                optionView.setExpanded(true);
                optionId = R.id.yozo_ui_wp_table_option_id_delete_table;
            } else if (checkedItemId == R.id.yozo_ui_quick_option_wp_table_style) {
                optionView.setExpanded(true);
                optionId = R.id.yozo_ui_wp_option_id_table_style;
            } else if (checkedItemId == R.id.yozo_ui_quick_option_wp_table_font_attr) {
                // Font and paragraph settings live under the edit tab, so that tab is switched to
                // before the item is made visible.
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_edit);
                optionId = R.id.yozo_ui_wp_option_id_font_name;
            } else if (checkedItemId == R.id.yozo_ui_quick_option_wp_table_para_attr) {
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_edit);
                optionId = R.id.yozo_ui_wp_option_id_item_bullets_numbers;
            } else {
                return;
            }

            // Every branch that reaches here has already expanded the panel.
            optionView.makeOptionItemVisible(optionId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int checkedItemId, boolean isChecked) {

        }
    }

    private class WpParaStyleOption extends OptionAbstract
            implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView;
        private HashMap<String, StyleInfo> styleMap;
        private String[] validNames;
        private StyleState styleModel;

        private boolean checkedParaStyle = false;

        WpParaStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_text_wp_text_style));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout
                    .yozo_ui_option_page_layout_wp_edit_para_style, null);
            styleModel = (StyleState) activity.getActionValue(45);
            styleMap = styleModel.getInfoMap();
            validNames = styleModel.getValidStyleNames();
            detailView.setCallback(this);
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int pos) {
                    // Each row is {position, group id, style name, null, StyleInfo}. StyleInfo is
                    // null when the map has no entry for that name.
                    return new Object[]{pos,
                            R.id.yozo_ui_wp_option_id_text_style,
                            validNames[pos], null,
                            styleMap.get(validNames[pos])
                    };
                }

                @Override
                public int getItemCount() {
                    // A null name array yields an empty list instead of failing.
                    return validNames != null ? validNames.length : 0;
                }
            });
        }

        /**
         * Returns the last matching index, or -1 when the name is null-mismatched or absent.
         */
        private int getItemPos(String name) {
            int pos = -1;
            for (int i = 0; i < validNames.length; i++) {
                if (TextUtils.equals(name, validNames[i])) {
                    pos = i;
                }
            }
            return pos;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // Re-reads the style model each time the page is shown, so names and positions match
            // the current document.
            styleModel = (StyleState)
                    activity.getActionValue(45);
            styleMap = styleModel.getInfoMap();
            validNames = styleModel.getValidStyleNames();
            String paraStyle = (String) getActionValue(64);
            int pos = getItemPos(paraStyle);
            // The checkedParaStyle flag skips one re-check and scroll right after the user picked
            // a style, so the list does not jump under the finger. The flag is cleared on every
            // call.
            if (pos != -1 && !checkedParaStyle) {
                detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_text_style, pos);
                LinearLayoutManager manager = (LinearLayoutManager) detailView.getLayoutManager();
                // getLayoutManager can return null, so the scroll is skipped in that case; the
                // checked item is still set.
                if (manager != null) {
                    // An offset of 0 brings the current style to the top of the list.
                    manager.scrollToPositionWithOffset(pos, 0);
                    detailView.scrollToPosition(pos);
                }
            }
            checkedParaStyle = false;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int index) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedIndex) {
            if (groupId == R.id.yozo_ui_wp_option_id_text_style) {
                // Applies the chosen style, then marks it checked and raises checkedParaStyle so
                // the next setViewState leaves the list position alone.
                performAction(64, validNames[checkedIndex]);
                detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_text_style, checkedIndex);
                checkedParaStyle = true;
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int index,
                                         boolean checked) {
        }
    }

    private class WpLineSpaceOption extends OptionAbstract
            implements View.OnClickListener, HorizontalNumberPicker.Callback {

        private ScrollView detailView;

        WpLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));
            detailView = (ScrollView) View.inflate(activity, R.layout
                    .yozo_ui_option_page_layout_wp_edit_line_space, null);
            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            ((HorizontalNumberPicker)
                    detailView.findViewById(R.id.yozo_ui_wp_edit_number_picker))
                    .setCallback(this);
        }

        /**
         * Exactly one preset is selected for a known id; any other id, such as -1, clears all
         * three.
         */
        private void setButtonState(int id) {
            View singleBtn = detailView.findViewById(R.id.linespace_single);
            View singlesBtn = detailView.findViewById(R.id.linespace_singles);
            View doubleBtn = detailView.findViewById(R.id.linespace_double);
            if (id == R.id.linespace_single) {
                singleBtn.setSelected(true);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(false);
            } else if (id == R.id.linespace_singles) {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(true);
                doubleBtn.setSelected(false);
            } else if (id == R.id.linespace_double) {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(true);
            } else {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(false);
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            HorizontalNumberPicker picker = detailView.findViewById(R.id.yozo_ui_wp_edit_number_picker);
            final Object[] actionValue = (Object[]) getActionValue(55);
            if (actionValue != null) {
                //排除-1.0F和0这类特殊值
                float cursorLineSpace = (float) actionValue[10];
                // Keeps only quarter steps and drops the 0 and -1 special values. For example 1.25
                // gives 125 % 25 == 0 and is shown on the picker, while 1.1 gives a nonzero
                // remainder and clears the picker.
                if (cursorLineSpace != 0 && cursorLineSpace != -1 && (cursorLineSpace * 100) % 25 == 0) {
                    picker.setSelectedValue(cursorLineSpace);
                } else {
                    picker.clearSelectedValue();
                }
                // Exact float matches, so only 1, 1.5 and 2 light a preset button. Any other
                // spacing, including picker values such as 1.25, leaves all three unselected.
                setButtonState(cursorLineSpace == 1 ? R.id.linespace_single :
                        cursorLineSpace == 1.5f ? R.id.linespace_singles :
                                cursorLineSpace == 2 ? R.id.linespace_double : -1);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            HorizontalNumberPicker picker = detailView.findViewById
                    (R.id.yozo_ui_wp_edit_number_picker);
            if (id == R.id.linespace_single) {
                // Each preset applies the spacing, highlights its button and moves the picker to
                // the same value so the three controls agree.
                performAction(79, 1.0F);
                setButtonState(id);
                picker.setSelectedValue(1f);
            } else if (id == R.id.linespace_singles) {
                performAction(79, 1.5f);
                setButtonState(id);
                picker.setSelectedValue(1.5f);

            } else if (id == R.id.linespace_double) {
                performAction(79, 2.0F);
                setButtonState(id);
                picker.setSelectedValue(2f);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float newValue) {
            // Free picker values are applied directly; the preset buttons only follow when the
            // value is exactly 1, 1.5 or 2.
            performAction(79, newValue);
            setButtonState(newValue == 1 ? R.id.linespace_single :
                    newValue == 1.5f ? R.id.linespace_singles :
                            newValue == 2 ? R.id.linespace_double : -1);
        }
    }

    private class WpCountWordsOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener {

        //当前item的内容
        private List list = new ArrayList();
        private View detailView;
        private ListView listView;
        private ProgressBar loadingProgressBar;
        //当前使用的自定义的适配器
        private CountWordsAdapter adapter;
        private CheckBox checkBox;
        private ArrayList<CountModel> arrayList = new ArrayList<CountModel>();

        WpCountWordsOption() {
            super(activity.getResources().getString(com.syrotro.vivo.pdf.R.string
                    .yozo_ui_wp_option_text_view_count));
            this.detailView = LayoutInflater.from(activity).inflate(R.layout
                    .yozo_ui_count_words_layout, null);
            this.listView = (ListView) detailView.findViewById(R.id
                    .yozo_ui_count_words_listView);
            checkBox = (CheckBox) detailView.findViewById(R.id
                    .count_words_check_box);
            loadingProgressBar = (ProgressBar) detailView.findViewById(R.id.count_word_progress_bar);
            ProgressBarStyler.applyVigourStyle(loadingProgressBar);
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable
                            .yozo_ui_check_box_wp_selector);
            int pxWidth = activity.getResources()
                    .getDimensionPixelSize(R.dimen
                            .yozo_ui_count_words_button_width);
            // setCompoundDrawables draws using the drawable's own bounds, so a square of pxWidth
            // pixels is set first. Without bounds, the icon would not show at the intended size.
            drawable.setBounds(0, 0, pxWidth, pxWidth);
            checkBox.setCompoundDrawables(drawable,
                    null, null, null);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // The adapter is assigned after the load starts. This works because the posted refresh
            // can only run on the UI thread after this method returns, as long as this method is
            // itself called on the UI thread.
            initData();
            //创建适配器并设置到列表
            adapter = new CountWordsAdapter(arrayList, activity);
            listView.setAdapter(adapter);
        }

        private void initData() {
            initCaculateList();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean
                isChecked) {
            initData();
            adapter.notifyDataSetChanged();
        }

        /**
         * Runs on the UI thread through loadingProgressBar.post. It refills arrayList in place, so
         * the adapter, which holds the same list object, sees the new rows once notified.
         */
        private Runnable updateUiTask = new Runnable() {
            @Override
            public void run() {
                TypedArray array = activity
                        .getResources().obtainTypedArray(R.array.yozo_ui_option_wp_view_count_words);
                arrayList.clear();
                for (int i = 0; i < array.length(); i++) {
                    CountModel countModel = new CountModel();
                    countModel.setType(array.getString(i));
                    // When no count list came back, each row still gets its label but its text
                    // stays null.
                    if (list != null) {
                        // Reads list entries from index 1 onward, so entry 0 is never shown. The
                        // list needs at least array.length() + 1 entries; with four labels it
                        // reads indices 1 to 4.
                        countModel.setText(Integer.toString((int) list.get(i + 1)));
                    }
                    arrayList.add(countModel);
                }
                adapter.notifyDataSetChanged();
                //获取资源成功，停止progress加载动画
                if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
                getView().invalidate();
            }
        };

        /**
         * The counts are fetched on a background looper, and only the UI refresh is posted back to
         * the main thread.
         */
        private void initCaculateList() {
            HandlerThread thread = new HandlerThread("get_words_thread");
            thread.start();
            // The spinner is shown only while no rows exist yet. A later reload, such as after
            // toggling the checkbox, keeps the old rows visible until the new ones arrive.
            if (arrayList != null && arrayList.size() == 0) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (msg.what == 1) {
                        // The checkbox picks which count set is read: 642 when checked, 643
                        // otherwise.
                        if (checkBox.isChecked()) {
                            list = (List) outerWp().getActionValue(
                                    642);
                        } else {
                            list = (List) outerWp().getActionValue(
                                    643);
                        }
                    }
                    // Posted for every message, even when msg.what is not 1, so the spinner is
                    // always hidden afterwards.
                    loadingProgressBar.post(updateUiTask);
                    thread.quit();
                }
            };
            handler.sendEmptyMessage(1);
        }

        class CountModel {
            private String type;
            private String text;

            public String getText() {
                return text;
            }

            public String getType() {
                return type;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        //优化ListView效率
        class ViewHolder {
            private TextView type;
            private TextView text;
        }

        /**
         * The adapter reads the list it was given at each call, so in-place changes show after
         * notifyDataSetChanged.
         */
        private class CountWordsAdapter extends BaseAdapter {
            private ArrayList<CountModel> arrayList;
            private Context context;

            public CountWordsAdapter(ArrayList<CountModel>
                                             arrayList, Context context) {
                this.arrayList = arrayList;
                this.context = context;
            }

            @Override
            public int getCount() {
                return arrayList == null ? 0 : arrayList.size();
            }

            @Override
            public Object getItem(int i) {
                // With no list, 0 is returned in place of a row object.
                return arrayList == null ? 0 : arrayList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                //判断是否有可复用的view
                if (view == null) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout
                                    .yozo_ui_count_words_layout_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.type = (TextView) view.findViewById(R.id.yozo_ui_count_words_type);
                    viewHolder.text = (TextView) view.findViewById(R.id.yozo_ui_count_words_text);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Rows are filled only when a list exists; otherwise the recycled view keeps its
                // old text.
                if (arrayList != null) {
                    CountModel countModel = arrayList.get(i);
                    viewHolder.type.setText(countModel.getType());
                    viewHolder.text.setText(countModel.getText());
                }
                return view;
            }
        }

        /**
         * Gives the handler subclass, whose own `this` is the Handler, a direct reference to the
         * enclosing controller.
         */
        final ViewControllerWP outerWp() {
            return ViewControllerWP.this;
        }
    }

    /**
     * Picture option panel. Each border and shadow row stays in step with the selected object's
     * values, and the rows turn user choices back into actions. BORDER_COLOR_MAP rows are {item
     * id, colour}. SHAPE_BORDER_TYPE_MAP, SHAPE_BORDER_WIDTH_MAP and SHAPE_EFFECT_SHADOW_MAP rows
     * are the other way round: {action value, item id}. Swapping the columns in a lookup breaks
     * both reading and writing.
     */
    private class WpPictureOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Field initializers run after super(true) and before the constructor body, so the super
         * constructor cannot use detailView or quickFunView yet.
         */
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_picture, null);
        private OptionGroupRecyclerView quickFunView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_edit);

        WpPictureOption() {
            super(true);
            quickFunView.setCallback(this);

            pictureEffectView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect);
            pictureEffectView.setCallback(this);
            borderColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_broad);
            borderColorView.setCallback(this);
            borderTypeView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_type);
            borderTypeView.setCallback(this);
            borderWidthView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_surround).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_layer).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isLandscape) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Called on each refresh. Every row is set to VISIBLE or GONE on each call, so nothing
         * from the last selection carries over.
         */
        @Override
        void setViewState(Object params) {
            // The data is set before the clip item is enabled, so the enabled state applies to the
            // items just loaded.
            quickFunView.setData(R.array.yozo_ui_option_group_wp_picture_edit_group);
            // The value must be a non-null Boolean, because unboxing null throws a
            // NullPointerException. The same applies to the other casts in this method.
            boolean actionValue = (boolean) getActionValue(579);
            quickFunView.setItemEnabled(R.id.yozo_ui_wp_option_id_picture_clip, actionValue);

            // 边框颜色，边框样式，边框宽度
            boolean borderColorEnable = (boolean) getActionValue(117);
            boolean borderTypeEnable = (boolean) getActionValue(119);
            boolean borderWidthEnable = (boolean) getActionValue(118);
            // The shared label and divider show when at least one border row is enabled. Each row
            // is then shown or hidden on its own.
            if (borderColorEnable || borderTypeEnable || borderWidthEnable) {
                detailView.findViewById(R.id.yozo_ui_option_label_wp_picture_border_color).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_div).setVisibility(View.VISIBLE);
                if (borderColorEnable) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int borderColor = (int) getActionValue(96);
                    int index = -1;
                    // Matches on the colour column and returns the item id. An unknown colour
                    // leaves index at -1, and that is passed on to setGroupCheckedItem as is.
                    for (int i = 0; i < BORDER_COLOR_MAP.length; i++) {
                        if (borderColor == BORDER_COLOR_MAP[i][1]) {
                            index = BORDER_COLOR_MAP[i][0];
                            break;
                        }
                    }
                    // This looks up the same id as borderColorView.
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_broad);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_color_group, index);
                } else borderColorView.setVisibility(View.GONE);
                if (borderTypeEnable) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int index = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            index = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_type);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_type_group, index);
                } else borderTypeView.setVisibility(View.GONE);
                if (borderWidthEnable) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float width = (float) getActionValue(97);
                    int index = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        // This is an exact float comparison. A width that is not one of the map's
                        // values leaves index at -1.
                        if (width == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            index = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_width);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_width_group, index);
                } else borderWidthView.setVisibility(View.GONE);
            } else {
                // The divider and label are hidden as well, so no empty border heading is left
                // behind.
                detailView.findViewById(R.id.yozo_ui_option_label_wp_picture_border_color).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_div).setVisibility(View.GONE);
            }

            // 阴影
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);
                // The shadow row is shown only when action 120 does not return -1. The checked
                // item comes from a separate action, 100.
                int shadowType = (int) getActionValue(100);
                int index = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shadowType == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        index = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect);
                orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_effect_group, index);
            } else {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            int ID = v.getId();
            if (ID == R.id.yozo_ui_wp_option_id_picture_surround) { //环绕方式
                showOption(R.id.yozo_ui_wp_option_id_picture_surround);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.TEXT_WRAP.getName());

            } else if (ID == R.id.yozo_ui_wp_option_id_picture_layer) { //图片层次
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_wp_option_id_picture_layer);
            }
        }

        private OptionGroupRecyclerView pictureEffectView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int id) {
            int viewId;
            viewId = optionGroupView.getId();
            String idTag = "";
            if (viewId == R.id.yozo_ui_wp_option_id_picture_edit) {
                if (id == R.id.yozo_ui_wp_option_id_picture_rotate_right) {
                    // The same action serves both directions, and the boolean picks one. The flip
                    // action below follows the same pattern.
                    performAction(568, true);
                    idTag = ReportTypeEdit.PictureOption.ROTATE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_rotate_left) {
                    performAction(568, false);
                    idTag = ReportTypeEdit.PictureOption.ROTATE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_flip_horizontal) {
                    performAction(569, true);
                    idTag = ReportTypeEdit.PictureOption.FLIP.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_flip_vertical) {
                    performAction(569, false);
                    idTag = ReportTypeEdit.PictureOption.FLIP.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_resize) {
                    // A null value leaves the dialog closed. Only the hint is shown, and the
                    // method returns before anything is reported.
                    Object actionValue = getActionValue(544);
                    if (actionValue == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                    new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                    idTag = ReportTypeEdit.PictureOption.SIZE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_clip) {
                    performAction(622, null);
                    idTag = ReportTypeEdit.PictureOption.CUT.getName();
                } else {
                    // Ids not handled here return before the report. This way a report is never
                    // sent with the empty idTag.
                    return;
                }

                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), idTag);

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_effect) {
                if (id == R.id.yozo_ui_wp_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_effect_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_broad) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_type) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_width) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_width_more);
                }
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int id) {
            int viewId = optionGroupView.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_picture_effect) {
                // An id not in the map still performs action 100, with shadowType 0. The border
                // type (dashType 0) and border width (0f) branches behave the same way.
                int shadowType = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        shadowType = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, shadowType);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.SHADOW.getName());

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_broad) {
                // Unlike the other rows, an unknown colour id performs no action and sends no
                // report.
                for (int i = 0; i < BORDER_COLOR_MAP.length; i++) {
                    if (id == BORDER_COLOR_MAP[i][0]) {
                        performAction(96, BORDER_COLOR_MAP[i][1]);
                        ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.OUTLINE.getName());
                        break;
                    }
                }

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_type) {
                int dashType = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        dashType = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, dashType);

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_width) {
                float width = 0f;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, width);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int id, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(int optionId) {
            // Each quick option expands the panel first and then shows its target section.
            if (optionId == R.id.yozo_ui_quick_option_wp_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_picture_border_color);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_effect_more);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_surround) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_surround);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_layer);
            }
        }
    
        /**
         * Pairs each border-color view id with its resolved color. The table is built when the
         * option object is created, because it reads resources through activity.
         */
        private final int[][] BORDER_COLOR_MAP = new int[][]{
                {R.id.yozo_ui_wp_option_id_picture_border_color_none,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_black,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_green,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_yellow,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_red,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)},
        };

        /**
         * Rows pair a shadow value with its view id. The values are not contiguous (0, 1, 3, 9,
         * 7), so lookups must go through the table rather than by row index.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = new int[][]{
                {0,
                        R.id.yozo_ui_wp_option_id_picture_shade_08},
                {1,
                        R.id.yozo_ui_wp_option_id_picture_shade_01},
                {3,
                        R.id.yozo_ui_wp_option_id_picture_shade_02},
                {9,
                        R.id.yozo_ui_wp_option_id_picture_shade_03},
                {7,
                        R.id.yozo_ui_wp_option_id_picture_shade_04},
        };

        /**
         * Row order follows the buttons on screen, not the value, so 4 comes before 3.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_picture_border_type_01},
                {1, R.id.yozo_ui_wp_option_id_picture_border_type_02},
                {2, R.id.yozo_ui_wp_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_wp_option_id_picture_border_type_04},
                {3, R.id.yozo_ui_wp_option_id_picture_border_type_05},
        };

        private final int[][] SHAPE_BORDER_WIDTH_MAP = new int[][]{
                {1, R.id.yozo_ui_wp_option_id_picture_border_width_01},
                {2, R.id.yozo_ui_wp_option_id_picture_border_width_02},
                {3, R.id.yozo_ui_wp_option_id_picture_border_width_03},
                {4, R.id.yozo_ui_wp_option_id_picture_border_width_04},
                {5, R.id.yozo_ui_wp_option_id_picture_border_width_05},
        };
}

    private class WpBookMarkOption extends OptionAbstract implements OnItemClickListener,
            OnItemLongClickListener {
        private View detailView;
        private SwipeRecyclerView swipeRecyclerView;
        private MainAdapter adapter;
        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerView.ItemDecoration mItemDecoration;
        private SwipeMenuCreator swipeMenuCreator;
        private OnItemMenuClickListener mMenuItemClickListener;
        private TextView noBookMarkTextView;
        private String[] bookMarkNameList;

        WpBookMarkOption() {
            super(activity.getString(R.string.yozo_ui_pg_option_book_mark_list));
            this.detailView = View.inflate(activity,
                    R.layout.yozo_ui_book_mark_layout, null);
            this.swipeRecyclerView = detailView
                    .findViewById(R.id.book_mark_recyclerview);
            this.noBookMarkTextView = detailView.findViewById(R.id.no_book_bark_text_view);
            mLayoutManager = createLayoutManager();
            mItemDecoration = createItemDecoration();
            swipeRecyclerView.setLayoutManager(mLayoutManager);// 布局管理器。

            swipeRecyclerView.addItemDecoration(mItemDecoration);// 添加分割线。

            initView();

            swipeRecyclerView.setOnItemClickListener(this);// 单击监听。
            swipeRecyclerView.setOnItemLongClickListener(this);// 长按监听。
            swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);// 菜单创建器。
            swipeRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);// 菜单点击监听。
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            // The constructor only decides which view is visible. The names used by clicks are
            // stored in setViewState, which must run before any item is tapped.
            String[] bookMarkStringArray = BookmarkTools.getBookmarkName();
            if (bookMarkStringArray == null || bookMarkStringArray.length == 0) {
                swipeRecyclerView.setVisibility(View.GONE);
                noBookMarkTextView.setVisibility(View.VISIBLE);
            } else {
                swipeRecyclerView.setVisibility(View.VISIBLE);
                noBookMarkTextView.setVisibility(View.GONE);
            }

        }

        private void initView() {

            // 创建侧滑菜单。
            swipeMenuCreator = new SwipeMenuCreator() {

                @Override
                public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                         int viewType) {
                    int width = activity.getResources().getDimensionPixelSize(R.dimen
                            .yozo_ui_delete_button_width);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                            .setImage(com.syrotro.upgrade.R.drawable.yozo_ui_icon_pg_note_delete)
                            .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                    // Only a right-side delete item is created, so the direction -1 branch below
                    // is the only one that acts.
                    swipeRightMenu.addMenuItem(deleteItem);// 右侧添加菜单。
                }
            };

            // 菜单点击监听。
            mMenuItemClickListener = new OnItemMenuClickListener() {

                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                    menuBridge.closeMenu();

                    int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                    int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

                    String deletePrefix = activity.getResources().getString(R.string
                            .yozo_ui_wp_option_delete_book_mark);

                    // 右侧菜单：删除书签。
                    if (direction == -1) {
                        // The name is read from the old array before deleting, because the array
                        // is replaced right after.
                        showToastMessage(deletePrefix + bookMarkNameList[position]);
                        BookmarkTools.deleteBookMark(bookMarkNameList[position]);
                        // Re-reads the names after the delete so positions match the rows. When
                        // the last bookmark is removed, the empty text replaces the list.
                        bookMarkNameList = BookmarkTools.getBookmarkName();
                        if (bookMarkNameList == null || bookMarkNameList.length == 0) {
                            swipeRecyclerView.setVisibility(View.GONE);
                            noBookMarkTextView.setVisibility(View.VISIBLE);
                        } else {
                            swipeRecyclerView.setVisibility(View.VISIBLE);
                            noBookMarkTextView.setVisibility(View.GONE);
                        }

                        // Passes null rather than an empty list when no names remain.
                        adapter.notifyDataSetChanged(bookMarkNameList == null
                                ? null
                                : Arrays.asList(bookMarkNameList));
                    }

                }
            };
        }

        /**
         * 选择一个分割线。
         */
        protected RecyclerView.ItemDecoration createItemDecoration() {
            return new YozoListItemDecoration(activity);
        }

        /**
         * 选择一个布局管理器。
         */
        protected RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(activity);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // Reloads names and builds a fresh adapter on every show, so bookmarks added or
            // removed elsewhere appear.
            bookMarkNameList = BookmarkTools.getBookmarkName();
            if (bookMarkNameList == null || bookMarkNameList.length == 0) {
                swipeRecyclerView.setVisibility(View.GONE);
                noBookMarkTextView.setVisibility(View.VISIBLE);
            } else {
                swipeRecyclerView.setVisibility(View.VISIBLE);
                noBookMarkTextView.setVisibility(View.GONE);
            }

            adapter = new MainAdapter(activity);
            adapter.notifyDataSetChanged(bookMarkNameList == null ? null : Arrays.asList
                    (bookMarkNameList));
            swipeRecyclerView.setAdapter(adapter);
        }

        @Override
        public void onItemClick(View view, int position) {
            // The scroll flag is cleared before the lookup, so it stays cleared even when the jump
            // is skipped.
            activity.setScrollFlag(false);
            int markScrollY = BookmarkTools.getBookMarkScrollY(bookMarkNameList[position]);
            // A negative stored value means no usable position, and navigation is skipped.
            if (markScrollY < 0) {
                return;
            }
            // Passes the stored value plus one; for example, a stored 0 becomes 1.
            activity.gotoPate(markScrollY + 1);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }

    /**
     * Revision option panel. The checkbox mirrors the document's revision state, which is read
     * through action 510. The accept and reject controls are visible only while revision is on.
     */
    private class WpRevisionOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView = View.inflate(ViewControllerWP.this.activity, R.layout.yozo_ui_option_page_layout_wp_revision, null);
        private View mRevisionLayout;
        private OptionGroupCheckbox mRevisionModel;

        WpRevisionOption() {
            super(true);

            mRevisionLayout = detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_layout);

            mRevisionModel = detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_model);
            mRevisionModel.setOnCheckedChangeListener(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_accept).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_reject).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_word_count).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_change_name).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(ViewControllerWP.this.activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_accept));
            TouchFeedback.attachAlphaTouch(ViewControllerWP.this.activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_reject));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object params) {
            // The value must be a non-null Boolean, because both the setChecked call and the
            // ternary unbox it.
            Boolean checked = (Boolean) getActionValue(510);
            mRevisionModel.setChecked(checked);
            mRevisionLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_revision_accept) {
                performAction(503, null);
                // Accept and reject both follow their own action with the same application-level
                // call, which carries TextActionMenu.MODE_REVISION.
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_REVISION, null});
            } else if (viewId == R.id.yozo_ui_wp_option_id_revision_reject) {
                performAction(504, null);
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_REVISION, null});
            } else if (viewId == R.id.yozo_ui_wp_option_id_revision_change_name) {
                // A tap for which Utils.isFastClick() returns true is dropped, and no dialog is
                // opened.
                if (Utils.isFastClick()) {
                    return;
                }
                new ChangeNameDialog(castActivity()).show();
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkboxView, boolean checked) {
            int viewId = checkboxView.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_revision_model) {
                if (mRevisionLayout == null)
                    return;
                // The state is re-read here so that 506 or 507 is performed only when the checkbox
                // and the document disagree. A check change that only matches the current state
                // issues no action.
                Boolean revision = (Boolean) getActionValue(510);
                if (checked) {
                    mRevisionLayout.setVisibility(View.VISIBLE);
                    if (!revision) { // 打开修订
                        performAction(506, 0);
                    }
                    // This is logged every time the box is checked, even when revision was already
                    // on.
                    WriteActionLog.onEvent(activity, "REVISE_MODE");
                } else {
                    mRevisionLayout.setVisibility(View.GONE);
                    if (revision) { // 关闭修订
                        performAction(507, 3);
                    }
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int id) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int id) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int id, boolean checked) {
        }
    }

    /**
     * Shape formatting page. Each option group maps the id of the checked button to a value and
     * sends it with a fixed action code.
     */
    private class WpShapeOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View                  detailView;
        private OptionGroupRecyclerView quickFunView;

        /**
         * Each row is {resolved color int, button id}. Lookups match column 1 and send column 0.
         * Colors come from the activity's resources when this object is built.
         */
        private final int[][] SHAPE_FILL_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_wp_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_wp_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_wp_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_wp_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_wp_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_wp_option_id_shape_fill_color_none}
        };

        private final int[][] SHAPE_BORDER_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_wp_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_wp_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_wp_option_id_shape_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_wp_option_id_shape_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_wp_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_wp_option_id_shape_border_color_none}
        };

        /**
         * Values do not follow button order: button 04 sends 4 and button 05 sends 3. Never derive
         * the value from the position.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_border_type_01},
                {1, R.id.yozo_ui_wp_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_wp_option_id_shape_border_type_03},
                {4, R.id.yozo_ui_wp_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_wp_option_id_shape_border_type_05},
        };

        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;

        /**
         * Widths 1 to 5 follow button order. They are sent as a float with action 97.
         */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = new int[][]{
                {1, R.id.yozo_ui_wp_option_id_shape_border_width_01},
                {2, R.id.yozo_ui_wp_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_wp_option_id_shape_border_width_03},
                {4, R.id.yozo_ui_wp_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_wp_option_id_shape_border_width_05}
        };

        /**
         * Values jump (0, 1, 3, 9, 7), so the sent value cannot be computed from the button index.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_effect_01},
                {1, R.id.yozo_ui_wp_option_id_shape_effect_02},
                {3, R.id.yozo_ui_wp_option_id_shape_effect_03},
                {9, R.id.yozo_ui_wp_option_id_shape_effect_04},
                {7, R.id.yozo_ui_wp_option_id_shape_effect_05}
        };

        /**
         * The text-align group holds both horizontal and vertical buttons. Both maps use 0 to 2,
         * so a value alone cannot tell which axis it belongs to.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_wp_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_wp_option_id_shape_para_hor_align_right}
        };

        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_wp_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_wp_option_id_shape_para_ver_align_bottom}
        };

        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        /**
         * Keeps up to 6 distinct shape indices, oldest first, and persists them under
         * "CurrentShape". A repeated index keeps its old place and is not moved to the end.
         */
        private void processCurrentShape(int currentIndex){

            if (!currentShapeIndexList.contains(currentIndex)){
                currentShapeIndexList.add(currentIndex);
            }
            // Each call adds at most one entry, so the size never exceeds 7 and one removal is
            // enough. Example: [0,13,7,8,6,1] plus 2 gives [13,7,8,6,1,2].
            if (currentShapeIndexList.size() > 6){
                currentShapeIndexList.remove(0);
            }
            // Saved on every call, even when the list did not change.
            sharePrefsHelper.saveObject("CurrentShape",currentShapeIndexList);
        }

        /**
         * Builds the page once. Groups report through onGroupCheckedChanged, and plain buttons
         * report through onClick.
         */
        WpShapeOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_shape, null);
            quickFunView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            final OptionGroupRecyclerView shapeInsertView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_insert);
            shapeInsertView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_preset_style).setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_text_align);
            textAlignView.setCallback(this);


            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_layer).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_surround).setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isCollapsed) {
            return 0;
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int position, int id) {

            // Groups are told apart by view id. A group id not listed here is ignored.
            if (group.getId() == R.id.yozo_ui_wp_option_id_shape_fill_color) {
                //填充颜色
                int colorValue = -1;
                // If the checked id is in no row, -1 is sent as the color value.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; ++i) {
                    if (id == SHAPE_FILL_COLOR_MAP[i][1]) {
                        colorValue = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                // The same loop-and-send pattern follows for border color (96), type (98), width
                // (97) and shadow (100). For type, width and shadow, 0 is the value when nothing
                // matches.
                performAction(88, colorValue);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_color) {
                //边框颜色
                int colorValue = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        colorValue = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, colorValue);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_type) {
                //边框类型
                int type = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, type);
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_width) {
                //边框宽度
                int width = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, (float)width);
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_effect_type) {
                //阴影
                int type = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        type = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, type);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_text_align) {
                //文本对齐
                int horAlign = -1;
                for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; ++i) {
                    if (id == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        horAlign = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }
                // -1 means the id is not a horizontal button. The vertical map is searched next,
                // reusing this variable.
                if (horAlign == -1) {
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; ++i) {
                        if (id == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            horAlign = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    // Vertical alignment goes out with 624 and horizontal with 623. If neither map
                    // matched, 624 is sent with -1.
                    performAction(624, horAlign);
                } else {
                    performAction(623, horAlign);
                }
            }
        }

        @Override
        public void onClick(final View v) {

            if (v.getId() == R.id.yozo_ui_wp_option_id_shape_layer) {
                showOption(R.id.yozo_ui_wp_option_id_shape_layer);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
            }
            if (v.getId() == R.id.yozo_ui_wp_option_id_shape_surround) {
                showOption(R.id.yozo_ui_wp_option_id_shape_surround);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.TEXT_WRAP.getName());
            } else if(v.getId() == R.id.yozo_ui_wp_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_wp_option_id_shape_preset_style);
            }
        }
    

        /**
         * Fill, border and align expand the option panel and bring the matching item into view.
         * Surround and layer expand it and open a separate option page. Style and unknown ids do
         * nothing.
         */
        @Override
        public void onQuickOptionClicked(int optionId) {
            switch (optionId) {
                case R.id.yozo_ui_quick_option_wp_shape_style:
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_fill:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_shape_fill_color);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_border:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_shape_border_color);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_surround:
                    optionView.setExpanded(true);
                    showOption(R.id.yozo_ui_wp_option_id_shape_surround);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_align:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_shape_text_align);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_layer:
                    optionView.setExpanded(true);
                    showOption(R.id.yozo_ui_wp_option_id_shape_layer);
                    break;
                default:
            }
        }

        /**
         * Dispatch is on the id of the group view first, then on the item id; an item id that is
         * not listed under its group is ignored.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            final int viewId = view.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_shape_quick_function) {
                // Rotate right and left use the same action and differ only by the boolean
                // argument. Flip horizontal and vertical do the same. Both directions report the
                // same ROTATE or FLIP name.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_rotate_right) {
                    performAction(568, true);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_rotate_left) {
                    performAction(568, false);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_flip_horizontal) {
                    performAction(569, true);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_flip_vertical) {
                    performAction(569, false);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_size) {
                    // The size dialog opens only when 544 returns a value; otherwise a toast asks
                    // for an object to be selected. The margin branch below checks 249 through
                    // activity.getActionValue instead. Reporting happens only when the dialog is
                    // shown.
                    if (getActionValue(544) == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    } else {
                        new ShapeSizeAndMarginSettingDialog(castActivity(),
                                R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.SIZE.getName());
                    }
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_margin) {
                    if (activity.getActionValue(249) == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    } else {
                        new ShapeSizeAndMarginSettingDialog(castActivity(),
                                R.string.yozo_ui_shape_option_magin_text).show();
                        ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.MARGIN.getName());
                    }
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_insert) {
                // Each quick-insert item performs its own action and then records its own index
                // through processCurrentShape. For example, item 02 sends {1, 1} and records 0,
                // and item 04 sends {2, 9} and records 7. Item 01 alone uses action 42 with a null
                // argument.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_01) {
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_03) {
                    performAction(41,
                            new int[]{2, 1});
                    processCurrentShape(13);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_04) {
                    performAction(41,
                            new int[]{2, 9});
                    processCurrentShape(7);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_05) {
                    performAction(41,
                            new int[]{2, 7});
                    processCurrentShape(8);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_insert_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_fill_color) {
                // In the colour, border and effect groups, only the "more" item is handled in this
                // method; other items in those groups are not acted on here.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_fill_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_color) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_type) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_type_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_width) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_width_more) {
                   showOption(R.id.yozo_ui_wp_option_id_shape_border_width_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_effect_type) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_effect_more);
                }
            }

        }


        /**
         * The value argument is ignored. Every call rebuilds the page from the current selection
         * and from the stored insert-shape list. Each (Boolean), (Integer) or (Float) cast below
         * unboxes, so the matching getActionValue call must not return null here, or a
         * NullPointerException is thrown.
         */
        @Override
        void setViewState(Object value) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The stored object is cast without a check, so whatever is saved under "CurrentShape"
            // must be an ArrayList<Integer>. A null result, meaning nothing stored, becomes an
            // empty list.
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // The quick-function set depends on the selection. Text objects get the full group,
            // lines get the line group, and any other object gets the no-rotate group. Value 570
            // is read only when 411 is false.
            final boolean isTextObject = (Boolean) getActionValue(411);
            if (isTextObject) {
                quickFunView.setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group);
            } else {
                boolean forLine = (boolean) getActionValue(570);
                if (forLine) {
                    quickFunView.setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group_for_line);
                } else {
                    quickFunView
                            .setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group_for_no_rotate);
                }
            }

            // --- 填充色 ---
            final boolean fillEnabled = (Boolean) getActionValue(115);
            // The fill label, colour list and divider are always shown or hidden together. The
            // checked item is the first map row whose colour equals the current fill colour. If
            // none matches, -1 is passed on.
            if (fillEnabled) {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_fill_color)
                        .setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_div)
                        .setVisibility(View.VISIBLE);
                final int fillColor = (Integer) getActionValue(
                        90);
                int itemId = -1;
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (fillColor == SHAPE_FILL_COLOR_MAP[i][0]) {
                        itemId = SHAPE_FILL_COLOR_MAP[i][1];
                        break;
                    }
                }
                fillColorView.setGroupCheckedItem(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_group,
                        itemId);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_fill_color)
                        .setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_div)
                        .setVisibility(View.GONE);
            }
            // ------------
            // --- 边框线 ---
            final boolean borderColorEnabled = (Boolean) getActionValue(
                    117);
            final boolean borderTypeEnabled = (Boolean) getActionValue(
                    119);
            final boolean borderWidthEnabled = (Boolean) getActionValue(
                    118);
            // The border label and divider are hidden only when colour, type and width are all
            // disabled. If any one is enabled, both are shown and each of the three lists is
            // toggled on its own flag.
            if (!(borderColorEnabled || borderTypeEnabled
                    || borderWidthEnabled)) {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_border_color)
                        .setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_border_div)
                        .setVisibility(View.GONE);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_border_color)
                        .setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_border_div)
                        .setVisibility(View.VISIBLE);
                // - 颜色
                if (borderColorEnabled) {
                    borderColorView.setVisibility(View.VISIBLE);
                    final int borderColor = (Integer) getActionValue(
                            96);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (borderColor == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            itemId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_color))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_color_group,
                                    itemId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                // - 类型
                if (borderTypeEnabled) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    final int borderType = (Integer)getActionValue(
                                    98);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (borderType == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            itemId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_type))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_type_group,
                                    itemId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }
                // - 粗细
                if (borderWidthEnabled) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    // The width is a Float compared by exact equality with the map's first column,
                    // so a width that differs only by rounding matches no row and leaves itemId at
                    // -1.
                    final float borderWidth = (Float) getActionValue(
                           97);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        if (borderWidth == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            itemId = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_width))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_width_group,
                                    itemId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            }
            // ------------

            // --- 形状效果 ---
            final int shapeShadowInfo = (Integer) getActionValue(
                    120);
            // The effect section is shown for any value other than -1 from 120. The checked shadow
            // item comes from a separate read of 100.
            if (shapeShadowInfo != -1) {
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_tv)
                        .setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_div)
                        .setVisibility(View.VISIBLE);

                final int shadowType = (Integer) getActionValue(100);
                int itemId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shadowType == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        itemId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                ((OptionGroupRecyclerView) detailView
                        .findViewById(R.id.yozo_ui_wp_option_id_shape_effect_type))
                        .setGroupCheckedItem(
                                R.id.yozo_ui_wp_option_id_shape_effect_group,
                                itemId);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_tv)
                        .setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_div)
                        .setVisibility(View.GONE);
            }
            // ------------
            // --- 形状对齐 ---
            if (isTextObject) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_text_align_div)
                        .setVisibility(View.VISIBLE);

                // When paraAttrs is null, the text-align view and divider are still shown but
                // neither group's checked item is touched, so whatever was checked before stays
                // checked.
                final Object[] paraAttrs = (Object[]) getActionValue(55);
                if (paraAttrs != null) {
                    int itemId = -1;
                    // - 左右
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        // Horizontal alignment is read from index 7 and vertical from index 12 of
                        // paraAttrs. The map rows pair 0, 1, 2 with left/center/right (and
                        // top/middle/bottom) item ids, e.g. value 1 checks the center item. The
                        // value is the same on every pass of the loop.
                        final int paraHorAlign = (Integer) paraAttrs[7];
                        if (paraHorAlign == SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            itemId = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_text_align))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_para_hor_group,
                                    itemId);
                    // - 上下
                    itemId = -1;
                    // itemId was reset to -1 just above, so a horizontal match cannot carry over
                    // into the vertical group. Both groups live in the same text_align view and
                    // are checked separately.
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        final int paraVerAlign = (Integer) paraAttrs[12];

                        if (paraVerAlign == SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            itemId = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_text_align))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_para_ver_group,
                                    itemId);
                }
            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_text_align_div)
                        .setVisibility(View.GONE);
            }
            // ------------
        }
}

    /**
     * Insert page for pictures, shapes, tables, watermark, chart, hyperlink and comment. It also
     * keeps the persisted list of recently inserted shapes.
     */
    private class WpInsertOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback,OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        WpInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_insert, null);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_pick_image).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_take_photo).setOnClickListener(this);
            OptionGroupRecyclerView shapeGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_shape);
            shapeGroup.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_watermark).setOnClickListener(this);
            OptionGroupRecyclerView tableGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table);
            tableGroup.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_chart).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_hyper_link).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_comment).setOnClickListener(this);
            // Forced visible here whatever the layout declares.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_comment).setVisibility(View.VISIBLE);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            TouchFeedback.attachAlphaTouch(activity,detailView.findViewById(R.id.yozo_ui_wp_option_id_pick_image));
            TouchFeedback.attachAlphaTouch(activity,detailView.findViewById(R.id.yozo_ui_wp_option_id_take_photo));
        }

        private void processCurrentShape(int currentIndex){

            if (!currentShapeIndexList.contains(currentIndex)){
                currentShapeIndexList.add(currentIndex);
            }
            if (currentShapeIndexList.size() > 6){
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape",currentShapeIndexList);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Runs each time the page is shown. It reloads the recent-shape list from the
         * "Yozo_InsertShape" preferences. processCurrentShape relies on this list and helper, so
         * this must run before any shape click.
         */
        @Override
        void setViewState(Object viewState) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The stored object is cast to ArrayList<Integer>, so saveObject must keep storing
            // that type under "CurrentShape".
            currentShapeIndexList = (ArrayList<Integer>)sharePrefsHelper.getObject("CurrentShape");

            // Nothing has been stored yet, so start with an empty history.
            if (currentShapeIndexList == null){
                currentShapeIndexList = new ArrayList<>();
            }

            // All three table views (label, group, divider) are toggled together so the section
            // hides or shows as one.
            if (selectObject) {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_tv).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_div).setVisibility(View.GONE);
            }else{
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_tv).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_div).setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox group, boolean isChecked){

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        /**
         * Shape and table buttons are handled here as item clicks, not as checked changes. Each
         * known button returns right after sending its action.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView viewGroup, int id) {
            if (viewGroup.getId() == R.id.yozo_ui_wp_option_id_insert_shape) {

                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.SHAPE.getName());
                // Shape 01 alone uses action 42 with no argument. The others send an int pair with
                // action 41. The number given to processCurrentShape is the index stored in the
                // recent list, for example 01 stores 6 and 03 stores 13.
                if (id == R.id.yozo_ui_wp_option_id_insert_shape_01){
                    performAction(42, null);
                    processCurrentShape(6);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_02){
                    performAction(41,new int[] {1, 1});
                    processCurrentShape(0);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_03){
                    performAction(41,new int[] {2, 1});
                    processCurrentShape(13);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_04){
                    performAction(41,new int[] {2, 9});
                    processCurrentShape(7);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_05){
                    performAction(41,new int[] {2, 7});
                    processCurrentShape(8);
                    return;
                }else if(id == R.id.yozo_ui_wp_option_id_insert_shape_more){

                    showOption(R.id.yozo_ui_wp_option_id_insert_shape_more);
                }
            } else if (viewGroup.getId() == R.id.yozo_ui_wp_option_id_insert_table) {
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.TABLE.getName());
                // table styles are applied by the activity itself
                if (id == R.id.yozo_ui_wp_option_id_table_style_01){
                    // The five presets send 18, 25, 32, 39 and 46, which are 7 apart.
                    activity.performAction(43,new Integer(18));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_02){
                    activity.performAction(43,new Integer(25));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_03){
                    activity.performAction(43,new Integer(32));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_04){
                    activity.performAction(43,new Integer(39));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_05){
                    activity.performAction(43,new Integer(46));
                    return;
                }else if(id == R.id.yozo_ui_wp_option_id_insert_table_style_more){

                    showOption(R.id.yozo_ui_wp_option_id_insert_table_style_more);
                }

            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView viewGroup, int position, int id) {
        }

        @Override
        public void onClick(View v) {
            // Both image paths insert only when the callback receives a non-null Uri. The report
            // call runs as soon as the picker or camera is started, not after insertion.
            if (v.getId() == R.id.yozo_ui_wp_option_id_pick_image) {
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.PICTURE.getName());//   编辑插入
            } else if (v.getId() == R.id.yozo_ui_wp_option_id_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (v.getId() == R.id.yozo_ui_wp_option_id_insert_watermark) {
                // The value of action 539 is passed to the dialog as a raw List.
                new WaterMarkDialog(castActivity()).show((List)getActionValue(539));
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_insert_chart){
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.CHART.getName());
                showOption(R.id.yozo_ui_wp_option_id_insert_chart,0);
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_hyper_link) {
                // A tap that Utils.isFastClick() flags is dropped before the hyperlink dialog
                // opens or a report is sent.
                if (Utils.isFastClick()){
                    return;
                }
                insertHyperlink(null, true);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.HYPERLINKS.getName());
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_comment) {
                // Elements 2 and 3 of the selection array go to event 838 as a pair, so the array
                // must hold at least 4 entries.
                long selectionArray2[] = MainApp.getInstance().getEWord().getSelectionArray2();
                YozoApplication.getInstance().performActionEvent(838, new long[]{selectionArray2[2], selectionArray2[3]});
            }
        }

    }

    private class WpEditOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener,
            OptionGroupRecyclerView.Callback,
            HorizontalNumberPicker.Callback {

        /**
         * These four values are constant variables, so they can serve as case labels in
         * setViewState and as the column count sent with action 54. Making them non-final or
         * computing them at run time would break that switch.
         */
        private final int COLUMUN_1 = 1;

        private final int COLUMUN_2 = 2;

        private final int COLUMUN_3 = 3;

        private final int COLUMUN_4 = 4;

        private View detailView;

        private OptionGroupButton fontNameGroupButton;

        private TextView fontSizeText;

        WpEditOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_edit, null);

            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_name);
            fontNameGroupButton.setOnClickListener(this);
            // The remind icon inside the font name button shares this listener. onClick tells it
            // apart by its id and shows a toast naming the font.
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_text_style).setOnClickListener(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space).setOnClickListener(this);

            ((HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size)).setCallback(this);
            fontSizeText = detailView.findViewById(R.id.current_font_size);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_style)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_color)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_highlight_color)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets_numbers)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_hor_align)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_indent)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns)).setCallback(this);

            // 添加交错动画
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            // Only the line space item gets alpha touch feedback.
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space));
        }

        @Override
        public int getQuickOptionRes(boolean isQuickOptionLand) {
            // Returns 0, which is never a valid Android resource id, for both orientations.
            return 0;
        }

        @Override
        public View getView() {
            // Returns the same view inflated once in the constructor.
            return detailView;
        }

        /**
         * Ids not listed below are ignored.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // These three items open their own option pages using the clicked view's id.
            if (viewId == R.id.yozo_ui_wp_option_id_font_name
                    || viewId == R.id.yozo_ui_wp_option_id_para_line_space
                    || viewId == R.id.yozo_ui_wp_option_id_text_style) {
                showOption(viewId);
            } else if (viewId == R.id.yozo_ui_option_group_button_remind) {
                // values[1] is the current font name. Nothing is shown when action 55 returns
                // null.
                Object[] values = (Object[]) getActionValue(55);
                if (values != null) {
                    String fontName = FontUtil.getDisplayFontName((String) values[1], true);
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind),
                            fontName), Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Maps a bullet or number item id to the index sent with action 62. Bullets are 1 to 6 and
         * numbers are 7 to 13, for example numbers_03 gives 9. Any other id gives 0.
         */
        private int getBulletIndex(int orderIndex) {
            int index = 0;

            if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_01) {
                index = 1;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_02) {
                index = 2;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_03) {
                index = 3;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_04) {
                index = 4;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_05) {
                index = 5;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_06) {
                index = 6;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_01) {
                index = 8;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_02) {
                index = 9;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_03) {
                index = 10;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_04) {
                index = 11;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_05) {
                index = 12;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_06) {
                index = 13;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_07) {
                index = 14;
            }
            return index;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupId, int checkedItemId) {
            int viewId = group.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_font_color) {
                // Falls back to opaque black when the checked item is not in FONT_COLOR_MAP. That
                // colour is then applied and remembered like any other.
                int color = 0xff000000;
                for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                    if (checkedItemId == FONT_COLOR_MAP[i][1]) {
                        color = FONT_COLOR_MAP[i][0];
                        break;
                    }
                }
                // The colour is applied first and then kept in textColor, so textColor always
                // matches the last colour sent through action 61.
                performAction(61, color);
                textColor = color;
            } else if (viewId == R.id.yozo_ui_wp_option_id_highlight_color) {
                // Falls back to opaque white when the checked item is not in HIGHLIGHT_COLOR_MAP.
                int color = 0xffffffff;
                for (int i = 0; i < HIGHLIGHT_COLOR_MAP.length; i++) {
                    if (checkedItemId == HIGHLIGHT_COLOR_MAP[i][1]) {
                        color = HIGHLIGHT_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(534, color);
            } else if (viewId == R.id.yozo_ui_wp_option_id_item_bullets_numbers) {
                performAction(62, getBulletIndex(checkedItemId));
                // Picking any bullet or number style is reported as a document type switch for WP.
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.WP.getType());
            } else if (viewId == R.id.yozo_ui_wp_option_id_para_hor_align) {
                // Each alignment uses its own action id with argument 1, unlike the 0 to 4 index
                // read back in setViewState.
                if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_left) {
                    performAction(48, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.LEFT_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_center) {
                    performAction(47, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.CENTER_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_right) {
                    performAction(49, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.RIGHT_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_both) {
                    performAction(51, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.BOTH_END_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_disperse) {
                    performAction(610, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.DISTRIBUTE_ALIGN.getName());
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_columns) {
                if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_1) {
                    performAction(54, COLUMUN_1);
                    // The reported column count is the text form of the count sent with action 54.
                    ReportHelper.reportColumnNum("1");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_2) {
                    performAction(54, COLUMUN_2);
                    ReportHelper.reportColumnNum("2");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_3) {
                    performAction(54, COLUMUN_3);
                    ReportHelper.reportColumnNum("3");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_4) {
                    performAction(54, COLUMUN_4);
                    ReportHelper.reportColumnNum("4");
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_wp_option_id_font_style) {
                if (itemId == R.id.yozo_ui_wp_option_id_font_bold) {
                    performAction(56, isChecked);
                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.BOLD.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_italic) {
                    performAction(57, isChecked);
                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.ITALIC.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_underline) {
                    performAction(60, isChecked);

                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.UNDERLINE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_strickout) {
                    performAction(59, isChecked);

                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.STRIKE_THROUGH.getName());
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // A "more" item only opens its detail page when it is clicked in its own group.
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_wp_option_id_font_color && itemId == R.id.yozo_ui_wp_option_id_font_color_more) {
                showOption(R.id.yozo_ui_wp_option_id_font_color_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_highlight_color && itemId == R.id.yozo_ui_wp_option_id_highlight_color_more) {
                showOption(R.id.yozo_ui_wp_option_id_highlight_color_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_item_bullets_numbers && itemId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_more) {
                showOption(R.id.yozo_ui_wp_option_id_item_bullets_numbers_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_para_indent) {
                if (itemId == R.id.yozo_ui_wp_option_id_para_indent_decrease) {
                    performAction(405, null);
                } else if (itemId == R.id.yozo_ui_wp_option_id_para_indent_increase) {
                    performAction(406, null);
                }
                // This report fires for any item clicked in the indent group, not only for the
                // decrease and increase items.
                ReportHelper.reportSeventhButton();
            }
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            // Quick options that open the panel expand it before scrolling to an item or switching
            // the main option.
            if (quickOptionId == R.id.yozo_ui_quick_option_wp_soft_input) {
                performAction(614, null);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_font_attr) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_font_name);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_para_attr) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_item_bullets_numbers);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_insert) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT.getName());
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_insert);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_sign) {
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_sign);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker numberPicker, float value) {
            if (numberPicker.getId() == R.id.yozo_ui_wp_option_id_font_size) {
                // The label drops the fraction, so 10.5 shows as "10", while the full float goes
                // to action 128.
                fontSizeText.setText("" + (int) value);
                performAction(128, value);
            }
        }

        @Override
        void setViewState(Object obj) {
            // 字体名称
            Object[] values = (Object[]) getActionValue(55);
            // The array from action 55 is read by fixed position. [0] is the size as an Integer,
            // [1] the font name, [2] the colour as a nullable Integer, and [3] to [6] are Booleans
            // for bold, italic, underline and strike-out. [7] is the alignment index, [8] the
            // column count and [10] the line space as a float. Changing that order breaks every
            // cast below.
            if (values != null) {
                String fontName = (String) values[1];
                // 如果经过处理后字体名称发生了变化，说明当前字体是未安装字体
                String showFontName = FontUtil.getDisplayFontName(fontName, true);
                // No icon is shown when the display name is null. fontName must be non-null
                // because equals is called on it.
                if (showFontName != null && !fontName.equals(showFontName)) {
                    fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
                } else {
                    fontNameGroupButton.setRightIconRes(0);
                }
                ((OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_name))
                        .setText(fontName);
                // 字体大小
                int fontSize = (Integer) values[0];

                HorizontalNumberPicker hnp = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size);

                // A size of 0 clears both the label and the picker selection, so no size is shown.
                if (fontSize == 0) {
                    fontSizeText.setText("");
                    hnp.clearSelectedValue();
                } else {
                    fontSizeText.setText(fontSize + "");
                    hnp.setSelectedValue(fontSize);
                }
                // 文字样式
                OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_style);
                boolean isBold = (Boolean) values[3];
                boolean isItalic = (Boolean) values[4];
                boolean isUnderline = (Boolean) values[5];
                boolean isStrách = (Boolean) values[6];

                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_bold, isBold);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_italic, isItalic);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_underline, isUnderline);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_strickout, isStrách);

                // 颜色
                Integer colorRGB = (Integer) values[2];
                // -1 means no item is checked. A null colour and an unmatched colour both clear
                // the selection.
                int checkedItem = -1;
                OptionGroupRecyclerView fontColorLay = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_color);
                if (colorRGB != null) {
                    int colorInt = colorRGB;
                    for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                        if (colorInt == FONT_COLOR_MAP[i][0]) {
                            checkedItem = FONT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    fontColorLay.setGroupCheckedItem(
                            R.id.yozo_ui_wp_option_id_font_color_group, checkedItem);
                } else {
                    fontColorLay.setGroupCheckedItem(
                            R.id.yozo_ui_wp_option_id_font_color_group, checkedItem);
                }

                // The highlight colour is read with its own action, 534, not from the action 55
                // array.
                Integer rgb = (Integer) getActionValue(534);
                // checkedItem still holds the font colour item at this point, so it is reset to
                // keep a missed highlight lookup from checking a font colour id.
                checkedItem = -1;
                OptionGroupRecyclerView highlightColorLay = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_highlight_color);
                if (rgb != null) {
                    int colorInt = rgb;
                    for (int i = 0; i < HIGHLIGHT_COLOR_MAP.length; i++) {
                        if (colorInt == HIGHLIGHT_COLOR_MAP[i][0]) {
                            checkedItem = HIGHLIGHT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    highlightColorLay.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_highlight_color_group, checkedItem);
                } else {
                    highlightColorLay.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_highlight_color_group, checkedItem);
                }

                // 获取当前段落对齐方式
                int index = (Integer) values[7];
                checkedItem = -1; // 不选中
                // Indexes 0 to 4 follow the order left, center, right, both ends, distributed. Any
                // other value clears the selection.
                switch (index) {
                    case 0: // 左对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_left;
                        break;
                    case 1: // 居中对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_center;
                        break;
                    case 2: // 右对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_right;
                        break;
                    case 3: // 两端对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_both;
                        break;
                    case 4: // 分散对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_disperse;
                        break;
                }
                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_hor_align))
                        .setGroupCheckedItem(R.id.yozo_ui_wp_option_id_para_hor_align_group, checkedItem);

                // 段落行距
                float floatValue = (float) values[10];
                boolean isShowLineSizeText = false;
                TextView view = detailView.findViewById(R.id.line_space_size);
                // Both 0 and -1 count as no line space to show, so the label is emptied and
                // hidden. Any other value, for example 1.5, is shown as "1.5".
                if (floatValue != 0d && floatValue != -1) {
                    isShowLineSizeText = true;
                    view.setText("" + floatValue);
                } else {
                    view.setText("");
                }

                if (isShowLineSizeText) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                // 分栏
                View columnsTextDiv = detailView.findViewById(R.id.yozo_ui_wp_option_id_columns_text_div);
                TextView columnsText = (TextView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns_text);
                OptionGroupRecyclerView columnsGp = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns);
                // The word processor view is fetched on every refresh so the table cell check uses
                // the current caret.
                SimpleTextView simpleTextView = MainApp.getInstance().getWordProcessor().getWordView();
                // Columns are hidden when action 452 reports true or when the caret is inside a
                // table cell (cell index not -1). The cast unboxes, so action 452 must always
                // return a non-null Boolean here.
                if ((boolean) getActionValue(452) || TableCellUtil.getCellIndex(simpleTextView) != -1) {
                    columnsTextDiv.setVisibility(View.GONE);
                    columnsText.setVisibility(View.GONE);
                    columnsGp.setVisibility(View.GONE);
                } else {
                    columnsTextDiv.setVisibility(View.VISIBLE);
                    columnsText.setVisibility(View.VISIBLE);
                    columnsGp.setVisibility(View.VISIBLE);
                    int columnsNum = (Integer) values[8];
                    // A count outside 1 to 4 leaves the column group with nothing checked.
                    switch (columnsNum) {
                        case COLUMUN_1:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_1;
                            break;
                        case COLUMUN_2:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_2;
                            break;
                        case COLUMUN_3:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_3;
                            break;
                        case COLUMUN_4:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_4;
                            break;
                        default:
                            checkedItem = -1;
                            break;
                    }
                    columnsGp.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_columns_group, checkedItem);
                }

            }
            // 项目符号样式

            Integer bullet = (Integer) getActionValue(62);
            OptionGroupRecyclerView view = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets_numbers);
            // A null bullet value leaves the group's current selection untouched.
            if (bullet != null) {
                int checkedItem = -1;
                // 1 to 6 select the bullet items and 8 to 14 the number items, the codes
                // getBulletIndex sends; 0 and every other value leave the group with nothing checked.
                switch (bullet) {
                    case 0:
                        checkedItem = -1;
                        break;
                    case 1:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_01;
                        break;
                    case 2:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_02;
                        break;
                    case 3:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_03;
                        break;
                    case 4:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_04;
                        break;
                    case 5:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_05;
                        break;
                    case 6:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_06;
                        break;
                    case 8:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_01;
                        break;
                    case 9:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_02;
                        break;
                    case 10:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_03;
                        break;
                    case 11:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_04;
                        break;
                    case 12:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_05;
                        break;
                    case 13:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_06;
                        break;
                    case 14:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_numbers_07;
                        break;
                }
                view.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_numbers_group, checkedItem);
            }

        }
    
        /**
         * 字体颜色配置列表索引
         */
        private final int[][] FONT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000),
                        R.id.yozo_ui_wp_option_id_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
                        R.id.yozo_ui_wp_option_id_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
                        R.id.yozo_ui_wp_option_id_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
                        R.id.yozo_ui_wp_option_id_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
                        R.id.yozo_ui_wp_option_id_font_color_red}};

        /**
         * 高亮颜色配置列表索引
         */
        private final int[][] HIGHLIGHT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
                        R.id.yozo_ui_wp_option_id_highlight_color_none},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_cyan),
                        R.id.yozo_ui_wp_option_id_highlight_color_cyan},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_green),
                        R.id.yozo_ui_wp_option_id_highlight_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow),
                        R.id.yozo_ui_wp_option_id_highlight_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_magenta),
                        R.id.yozo_ui_wp_option_id_highlight_color_magenta}};
}

    private class WpFileOption extends OptionAbstract implements View.OnClickListener{
        /**
         * Field initializers run only after super(true) returns, so detailView is still null while
         * the superclass constructor runs.
         */
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_file, null);

        WpFileOption() {
            super(true);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save_as).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_pdf).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_share).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_qq).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_wx).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_mail).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_ding).setOnClickListener(this);
            // setViewState reads printLayout without a null check, so it must be assigned here in
            // the constructor.
            printLayout = detailView.findViewById(R.id.yozo_ui_wp_option_print_layout);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_more).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_image).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_page_images).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_info).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_print).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_translate).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_container).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity,detailView, detailView.findViewById(R.id.yozo_ui_wp_option_id_file_share));
        }

        @Override
        public View getView() {
            return detailView;
        }

        private View printLayout;

        @Override
        void setViewState(Object input) {
            TextView textView = detailView.findViewById(R.id.yozo_id_print_wp_page_count);
            // The format string resource must hold a specifier that fits the page count's type, or
            // String.format throws IllegalFormatException.
            textView.setText(String.format(activity.getResources().getString(R.string.yozo_ui_print_page_count_string), YozoApplication.getInstance().getPageCount()));
            activity.yozoApplication.getFilePath();

            // Opening the file page always leaves full-screen mode.
            setFullScreenMode(false);

            // These rows are forced to the same visibility on every call, whatever state the page
            // was left in. The share_by_ding and file_translate rows are always hidden.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_qq).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_by_wx).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_image).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_export_image_div).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_export_pdf).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_file_translate).setVisibility(View.GONE);
            // The constructor's listener made the container clickable. This turns that off again
            // on every state refresh, so taps on the container area are not handled.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_share_container).setClickable(false);
            // The save button is enabled, fully opaque and clickable only when needAlertSave()
            // returns true. Otherwise it is dimmed to half opacity.
            boolean sraveBack = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setEnabled(sraveBack);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setAlpha(sraveBack?1.0f:0.5f);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setClickable(sraveBack);
            // setOnClickListener makes the view clickable again, so when nothing needs saving it
            // is setEnabled(false) above that keeps taps from reaching onClick.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_save).setOnClickListener(this);
            PrintHelper printHelper = new PrintHelper(detailView.getContext());
            // Only this branch changes the print row's visibility. Once hidden, it stays hidden
            // for the life of this option instance.
            if (!printHelper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_print_div).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on view id. Save, save as, export PDF and the two image exports ignore
            // rapid repeat taps via Utils.isFastClick.
            if(v.getId() == R.id.yozo_ui_wp_option_id_save){
                if (Utils.isFastClick()) {
                    return;
                }
                WriteActionLog.onEvent(activity, "OFFICE_WP_SAVE");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SAVE.getName());
                save(false);
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_save_as){
                if (Utils.isFastClick()) {
                    return;
                }
                // Files where isXSpaceFile or isSafeBox is true must be confirmed in a dialog
                // first. In that case saveasNew runs only from confirmExport.
                if (VivoUtils.isXSpaceFile(activity.getIntent())|| VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    // Reached only when one of the two checks holds, so the safe-box text is shown
                    // exactly when isXSpaceFile is false.
                    printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())? R.string.yozo_ui_save_as_remind_content: R.string.yozo_ui_save_as_safe_remind_content);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(false, false);
                }
                // The report is sent on the tap itself, whether or not the user later confirms the
                // dialog.
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_pdf){
                if (Utils.isFastClick()) {
                    return;
                }
                if (VivoUtils.isXSpaceFile(activity.getIntent())|| VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(true);
                        }
                    });
                    printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content: com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(true);
                }

                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_PDF.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_file_share
                    || v.getId() == R.id.yozo_ui_wp_option_id_share_container){

            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_qq){
                // All four share buttons pass this same option object to isBlockedSecond.
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.tencent.mobileqq");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_wx){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.tencent.mm");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_mail){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.android.email");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_by_ding){
                if(BlockUtil.isBlockedSecond(this,1))
                    return;
                shareFile("com.alibaba.android.rimet");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.SHARE.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_share_more){
                showMoreShareDialog();
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_image){
                if (Utils.isFastClick()) {
                    return;
                }
                exportImage();
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_export_page_images){
                if (Utils.isFastClick()) {
                    return;
                }
                exportSingleImage();
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
            }
            else if(v.getId() == R.id.yozo_ui_wp_option_id_file_info){
                showOption(R.id.yozo_ui_wp_option_id_file_info);
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_print){
                // Print checks only isXSpaceFile, and no message id is set on this dialog.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(3);
                        }
                    });
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(3);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.WP.getType(), ReportTypeEdit.FileOption.PRINT.getName());
            }else if(v.getId() == R.id.yozo_ui_wp_option_id_file_translate){
                save(true);
            }
        }
    }


    /**
     * Page holding an OptionGroupRecyclerView. Its items are spaced by MarginDecoration, and this
     * option registers itself as the list's callback.
     */
    private class MoreBackgroundOption extends OptionAbstract implements OptionGroupRecyclerView.Callback{
        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_wp_more_background_layout, null);
        private MoreBackgroundOption() {
            super(activity.getResources().getString(R.string.yozo_ui_phone_option_more_background));
            detailView.addItemDecoration(new MarginDecoration());
            detailView.setCallback(this);
        }

        @Override
        void setViewState(Object input) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView callback, int groupIndex, int checkedIndex) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView callback, int itemIndex, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView callback, int itemIndex) {

        }


    }

    /**
     * Every item gets the same inset on all opposite sides, so two neighbours sit twice as far
     * apart as an item sits from the list edge. For example, 13.3dp on each side gives 26.6dp
     * between columns, and 10dp gives 20dp between rows.
     */
    private class MarginDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted to pixels once, when the decoration is built, using the activity's display
         * metrics.
         */
        private int marginLeft = Utils.dip2px(activity, 13.3f);
        private int marginTop = Utils.dip2px(activity, 10);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(marginLeft, marginTop, marginLeft, marginTop);
        }
    }

    /**
     * Option page of the wp view menu. It wires every control on the page to itself and mirrors
     * stored preferences and action values back into the controls.
     */
    private class WpViewOption extends ViewControllerBase.OptionAbstract implements OptionGroupRecyclerView.Callback,
            View.OnClickListener, OptionGroupIconText.OnCheckedChangeListener,
            OptionGroupCheckbox.OnCheckedChangeListener {
        //屏幕常亮
        protected static final String SCREEN_STAY_ON = "screen_stay_on";
        //适应屏幕
        protected static final String FIT_SCREEN_ON = "fit_screen_on";

        /**
         * This initializer runs before the constructor body, so detailView is already inflated
         * when the constructor calls findViewById on it.
         */
        private View detailView = View.inflate(ViewControllerWP.this.activity,
                R.layout.yozo_ui_option_page_layout_wp_view, null);

        private OptionGroupButton rotateScreenView;
        private OptionGroupCheckbox fitScreenBox;
        private OptionGroupCheckbox lightCheckBox;
        private OptionGroupCheckbox showCommentBox;
        private OptionGroupCheckbox lockScreenView;

        private OptionGroupIconText nightPatternView;
        private OptionGroupRecyclerView changeBackgroundView;
        private OptionGroupCheckbox eyesPatternView;

        WpViewOption() {
            super(true);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_bookmark_insert).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_bookmark_catalog).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_find_replace).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_catalog).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_goto).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_count).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_more_background).setOnClickListener(this);

            eyesPatternView = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_eyes_pattern);
            nightPatternView = (OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_wp_option_id_night_pattern);
            changeBackgroundView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_change_background);

            eyesPatternView.setOnCheckedChangeListener(this);
            nightPatternView.setOnCheckedChangeListener(this);
            changeBackgroundView.setCallback(this);

            lightCheckBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_screen_light_layout);
            fitScreenBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_fit_screen_layout);
            //如果是只读则不会显示书签
            if (isReadOnlyFile()) {
                detailView.findViewById(R.id.yozo_ui_bookmark_button_container).setVisibility(View.GONE);
            }

            boolean booleanSP = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse(SCREEN_STAY_ON);
            lightCheckBox.setChecked(booleanSP);
            // The listener is attached only after the saved value is applied, so restoring the
            // state cannot reach onCheckedChanged and call controlScreenLight or rewrite the
            // preference.
            lightCheckBox.setOnCheckedChangeListener(this);

            boolean fitScreenChecked = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse(FIT_SCREEN_ON);
            fitScreenBox.setChecked(fitScreenChecked);
            fitScreenBox.setOnCheckedChangeListener(this);

            lockScreenView = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_lock_screen_orientation);
            lockScreenView.setOnCheckedChangeListener(this);

            rotateScreenView = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            showCommentBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_show_comment);
            // setChecked takes a primitive boolean, so a null action value would throw when it is
            // unboxed here.
            showCommentBox.setChecked((Boolean) MainApp.getInstance().getActionValue(893));
            showCommentBox.setOnCheckedChangeListener(this);

            //应用滚动条动画
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object value) {
            //更改查找或替换文字
            int flag = (Integer) getActionValue(517);
            String text = activity.getString(flag == 0 ? R.string.yozo_ui_wp_option_text_view_find : R.string.yozo_ui_wp_option_text_view_find_replace);
            OptionGroupButton button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_find_replace);
            button.setText(text);

            //显示批注
            showCommentBox.setChecked((Boolean) MainApp.getInstance().getActionValue(893));
            //护眼模式
            boolean booleanSP = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("wp_protect_eyes_mode");
            eyesPatternView.setChecked(booleanSP);

            if (flag == 0) {
                lightCheckBox.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_screen_stay_on_line).setVisibility(View.VISIBLE);
            } else {
                lightCheckBox.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_screen_stay_on_line).setVisibility(View.GONE);
            }

            //多窗口模式下,隐藏旋转屏幕和锁定屏幕方向
            if (((AppFrameActivity) activity).getMultiWindowMode() != 0) {
                rotateScreenView.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.GONE);
                return;
            }

            // 旋转屏幕
            if (UiUtil.isAutoRotateOff(activity)) {
                rotateScreenView.setVisibility(View.VISIBLE);
                lockScreenView.setVisibility(View.GONE);
            } else {
                // 锁定屏幕方向
                rotateScreenView.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.VISIBLE);
                // If the lock is not checked, the orientation is reset to 2. This is the same mode
                // the lock checkbox applies when unchecked, so both paths agree.
                boolean checked = checkScreenOrientation(12);
                lockScreenView.setChecked(checked);
                if (!checked) {
                    setScreenOrientation(2);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_option_id_bookmark_insert) {
                insetBookMark();

            } else if (id == R.id.yozo_ui_wp_option_id_bookmark_catalog) {
                showOption(id);

            } else if (id == R.id.yozo_ui_wp_option_id_find_replace) {
                //点击查找选项打开查找完成后,报送查找元素
                ((AppFrameActivity) activity).showFindLayout(0);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.FIND_REPLACE.getName());

            } else if (id == R.id.yozo_ui_wp_option_id_catalog) {
                showOption(R.id.yozo_ui_wp_option_id_catalog);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.INDEX.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_goto) {
                // Ignores rapid repeat taps so one burst of clicks cannot open several goto-page
                // dialogs.
                if (Utils.isFastClick()) {
                    return;
                }
                GotoPageDialog dialog = new GotoPageDialog(castActivity());
                dialog.show();
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.JUMP.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_count) {
                showOption(R.id.yozo_ui_wp_option_id_count);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.WORD_COUNT.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_rotate_screen_orientation) {
                //根据当前方向切换屏幕方向
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setScreenOrientation(7);
                } else {
                    setScreenOrientation(6);
                }

            } else if (id == R.id.yozo_ui_wp_option_id_more_background) {
                showOption(R.id.yozo_ui_wp_option_id_more_background);
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupView, int groupPosition, int checkedPosition) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupView, int position, boolean isChecked) {

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkbox, boolean isChecked) {
            // The fit-screen box only stores its value here. Nothing is applied to the view
            // immediately.
            if (checkbox.getId() == R.id.yozo_ui_screen_light_layout) {
                controlScreenLight(isChecked);
                //屏幕常亮
                SharedPreferencesUtil.getInstance(activity).putBooleanSP(SCREEN_STAY_ON, isChecked);

            } else if (checkbox.getId() == R.id.yozo_ui_fit_screen_layout) {
                //适应屏幕
                SharedPreferencesUtil.getInstance(activity).putBooleanSP(FIT_SCREEN_ON, isChecked);
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_eyes_pattern) {
                // The action is sent first and then persisted. setViewState later reads the same
                // "wp_protect_eyes_mode" key to restore the checkbox.
                performAction(704, isChecked);
                SharedPreferencesUtil.getInstance(activity).putBooleanSP("wp_protect_eyes_mode", isChecked);
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_lock_screen_orientation) {
                //锁定屏幕方向
                int mode = isChecked ? 12 : 2;
                setScreenOrientation(mode);

            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_show_comment) {
                //处于按压状态时候才发送显示批注的action
                if (checkbox.isPressed()) {
                    YozoApplication.getInstance().performActionEvent(893, isChecked);
                }
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText groupText, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupView, int position) {

        }
    }

    /**
     * Handles the continue-reading overlay. It jumps to the stored reading position of the current
     * file and then hides the overlay.
     */
    private class WpViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {

                // When blocked, the handler returns before the message is removed, so the overlay
                // stays visible.
                if (BlockUtil.isBlocked()) {
                    return;
                }
                //报送ViewWP操作
                ReportHelper.reportDocTypeSeven(ReportHelper.DocType.WP.getType());
                //文档列表
                List<OpenWordFileInfo> openFileInfos = null;
                // A failed query is swallowed. openFileInfos then stays null, the jump is skipped,
                // and the overlay is still hidden below.
                try {
                    //查询当前文件记录的阅读位置
                    openFileInfos = LitePal.where("fileName = ?",
                            activity.yozoApplication.getFilePath()).
                            find(OpenWordFileInfo.class);
                } catch (Exception ignored) {
                }

                // Only the first matching record is used if several share the file name.
                if (openFileInfos != null && openFileInfos.size() != 0) {
                    //获取记录的值
                    int scrollY = openFileInfos.get(0).getScrollY();

                    // 当前阅读位置和要跳转的位置的比较,当前位置超过要跳转的位置,则直接跳转到该位置,
                    // 不超过,则显示进度条
                    int currentPosition = (Integer) getActionValue(887);
                    // Equal positions count as already reached and jump directly without a
                    // progress dialog.
                    if (currentPosition >= scrollY) {
                        performAction(358, scrollY);
                    } else {
                        // Only one progress dialog is kept at a time. An existing one is dismissed
                        // before a new one replaces the reference.
                        if (skipProgressDialog != null && skipProgressDialog.isShow()) {
                            //已显示的进度条先关闭
                            skipProgressDialog.dismissAllowingStateLoss();
                            skipProgressDialog = null;
                        }
                        skipProgressDialog = new SkipLocationProgressDialog();
                        skipProgressDialog.show(activity.getSupportFragmentManager(), "skip");
                    }
                }
                //取消计时消息,隐藏继续阅读按钮
                handler.removeMessages(4097);
                continueLayout.setVisibility(View.GONE);
            }
        }
    }
}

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
import com.syrotro.talravel.TalraVelHelper;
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
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.model.WPStyleManager;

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
                // The matched row supplies the base zoom, and its third column is added in
                // proportion to how far fontSize lies below that row's size. For 13: row 14 is
                // matched and row 12 is the lower neighbour, so 182 + 27 * (14 - 13) / (14 - 12) =
                // 195.5. An exact size match adds nothing, so 12 gives 206.
                newZoom = previousBase[1] + previousBase[2] * (previousBase[0] - fontSize) / (previousBase[0] - prevMap[0]);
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

    private void insertHyperlink(HyperLink hl,boolean v) {
        Object docView = activity.getActionValue(604);
        SimpleTextView textControl = docView != null ? (SimpleTextView) docView : null;
        if (textControl!=null){
            long caretStart = textControl.getSelectionStart();
            long caretEnd = textControl.getSelectionEnd();
            Document2 doc = textControl.getDocument();
            // This local name hides the handler field for the rest of the method, so message
            // posting is not reachable here.
            HyperlinkHandler handler = (HyperlinkHandler) textControl.getDocument().getHandler(18);
            TextControl.updateView(textControl);
            SimpleTextView word = (EWord) textControl;
            // Selection bounds and this state are taken before the caret is changed, so a
            // cancelled dialog can put back the original selection.
            int state = word.getFTState() == null ? 0 : word.getFTState().getState();
            if(v) {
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
                commentObject = ((CommentHandler) doc.getHandler(3)).getEditCommentShape(textControl);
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
                    long mstart = SelectionOps.adjustStart(textControl, caretStart);
                    long mend = SelectionOps.adjustEnd(textControl, caretEnd);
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
            InsertHyperlinkDialog insertHyperlinkDialog = new InsertHyperlinkDialog(castActivity(),1, hl,"",null);
            insertHyperlinkDialog.show();
            insertHyperlinkDialog.addOnDismissListener(dialog -> {
                // Restoring only happens on cancel and only when the selection was adjusted above.
                if (insertHyperlinkDialog != null && insertHyperlinkDialog.isCancel()){
                    if (v){
                        textControl.getCaret().setDot(caretStart);
                        textControl.getCaret().moveDot(caretEnd);
                        if (textControl.getFTState() != null){
                            textControl.getFTState().setState(state);
                        }
                    }
                }
            });
        }
    }
    boolean isContentEmpty = false;

    private final RectF scrollThumbBounds = new RectF();
    private final RectF caretBoundsRelative = new RectF();

}

package com.syrotro;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import com.syrotro.ui.device.DeviceInfo2;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.vivo.office.R;
import emo.commonkit.caption.HyperLink;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.utils.UiUtil;

import java.nio.charset.StandardCharsets;

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {

    TalraVelHelper talraVelHelper;
    WPTalraVelHelper wpTalraVelHelper;
    private boolean isFullScreenMode;
    Uri originFileUri;
    String docId, docTitle;
    boolean readFromCurrentPage;
    boolean isContentEmpty;
    private int pageCount;

    /**
     * Page thumbnails keyed by index. They are recycled and cleared when switching to edit mode.
     */
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();

    private final boolean[] wpStateChanged = new boolean[]{false};


    public boolean selectObject;
    private View continueLayout;
    private View officeViewContainer;
    private long ignorePageWordInfoTime;

    private final Runnable autoScaleOnKeyboardChanged;

    private Runnable fixOfficeBottomScrollY;

    private Float autoScaleBackup;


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
                    SimpleTextView st = MainApp.getInstance().getWordProcessor().v();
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
}

package com.syrotro;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.FileOption;
import com.report.ReportTypeEdit.WordView;
import com.syrotro.dialog.ExitFitScreenVDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.FileSaveRenameVDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.dialog.comment.CommentWindow;
import com.syrotro.office.IYozoApplication;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;
import com.syrotro.ui.dialog.BookMarkNameDialog;
import com.syrotro.ui.dialog.ChangeNameDialog;
import com.syrotro.ui.dialog.GotoPageDialog;
import com.syrotro.ui.dialog.WpStructTreeDialog;
import com.syrotro.ui.fragment.MDCountWordsFragment;
import com.syrotro.ui.popwindow.wp.WpCommentEditDialog;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.wp.control.EWord;
import emo.wp.funcs.bookmark.BookmarkTools;
import java.util.ArrayList;
import java.util.List;
import com.report.ReportTypeEdit;

/**
 * Word-processor controller: read/fit-screen mode, screen-read entry, the fast scroll bar and
 * preview, comments, and the WP-specific "more" menu items.
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;

    /*保存选中的图片或图形*/
    protected SolidObject mSolidObject = null;

    private CommentWindow mCommentWindow;
    private View continueLayout;
    private Runnable wpZoomFitWidth;
    private Runnable fitWpZoomFitWidth;
    private RectF scrollThumbBounds;
    private View talraVelFab;
    private View talraVelSeparator;
    private Animation showAnimation;
    private Animation hideAnimation;

    boolean readFromCurrentPage;
    private View officeViewContainer;
    TalraVelHelper talraVelHelper;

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
}

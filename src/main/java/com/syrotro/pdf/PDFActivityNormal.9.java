package com.syrotro.pdf;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.OpenInOtherAppDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.helper.TextAnnotUIHelper;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.util.SoftInputUtils;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.IntentUtils;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.UiUtil;
import com.syrotro.vivo.office.vivo_sdk.NexScreenUtils;
import com.syrotro.vivo.office.vivo_sdk.VivoButtonAnimationUtil;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;
import emo.main.AndroidScreenUtil;

import java.io.File;

import com.syrotro.pdf.ActionReporter;
import com.syrotro.multiprocess.DialogFactory;

/**
 * PDF reader screen. It hosts the document view, the fast scroll bar, the sign popup and the
 * text-annotation editor with its action menus.
 */
public class PDFActivityNormal extends BaseLifecycleActivity implements
        View.OnClickListener, CurrentPageListener,
        DocumentViewEventListener,
        AdapterView.OnItemClickListener,
        PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {
    private static final int[] insertSignButtonIds;
    private PdfDocumentView documentView;
    private RelativeLayout isfControlBar;

    private LinearLayout mControlBar;
    private Animation mAniViewBottomIn = null;

    private TextView mZoomToast;

    private boolean isRTL;

    private LinearLayout documentLayout;

    private FastScrollBar fastScrollBar;
    private RectF scrollThumbBounds = new RectF();
    private FastScrollPreview fastScrollPreview;

    private Animation showAnimation, hideAnimation;

    private boolean mOpened = false;
    private Dialog insertSignPopup;
    String contentFilePath;

    private BottomToolbar isfBottomToolbar;

    private View insertSignLayout;

    int type = -1;

    private ActionDialog actionOneDialog = null;
    private ActionDialog actionTwoDialog = null;

    private AlertDialog nightModeChangedDialog;

    private View mTitleBarView;

    private DragZoomEditText mDragZoomEditText;

    private String mFilePath;

    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;

    private void showActionTwo() {
        if(actionTwoDialog != null){
            return;
        }
        //显示paste, copy,cut,delete
        hideActionOne();
        // Only one popover is shown at a time. A second call while this one is open does nothing,
        // and the other menu is closed first.
        RectF rectF = mDragZoomEditText.getRect();
        Rect rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        actionTwoDialog = TextAnnotUIHelper.showActionTwoPopoverMenu(
                documentView, this, rect,
                action -> {
                    switch (action) {
                        case DELETE:
                            doDeleteSelection();
                            break;
                        case CUT:
                            // Copy has to run before delete, or the cut text would already be
                            // gone.
                            doCopy();
                            doDeleteSelection();
                            break;
                        case COPY:
                            doCopy();
                            break;
                        case PASTE:
                            doPaste();
                            break;
                    }
                    hideActionTwo();
                    return;
                }
        );
    }

    private void showActionOne() {
        if(actionOneDialog != null){
            return;
        }
        //显示select, select all, paste
        hideActionTwo();
        RectF rectF = mDragZoomEditText.getRect();
        Rect rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        actionOneDialog = TextAnnotUIHelper.showActionOnePopoverMenu(
                documentView, this, rect,
                action -> {
                    switch (action) {
                        case SELECT:
                            // With the cursor at 0, the first character is selected, if there is
                            // one. Otherwise the character before the cursor is selected. For
                            // example, a cursor at 5 selects 4..5.
                            int index = mDragZoomEditText.getSelectionStart();
                            if (index == 0) {
                                if (mDragZoomEditText.getContent().length() > 0) {
                                    mDragZoomEditText.setSelection(index, index + 1);
                                }
                            } else {
                                mDragZoomEditText.setSelection(index -1, index);
                            }
                            showActionTwo();
                            break;
                        case SELECT_ALL:
                            mDragZoomEditText.selectAll();
                            showActionTwo();
                            break;
                        case PASTE:
                            doPaste();
                            break;
                    }
                    hideActionOne();
                    return;
                }
        );
    }

    private void showDragZoomEditText(RectF rectF) {
        // Alpha is set to 0 before the view becomes visible so it does not flash at full opacity
        // before the 800 ms fade-in.
        mDragZoomEditText.setAlpha(0f);
        mDragZoomEditText.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mDragZoomEditText, "alpha", 0f, 1f);
        alpha.setDuration(800);

        alpha.start();
        mDragZoomEditText.showDragZoomInputAtRect(rectF);
    }

    private void showDragZoomEditTextInCenterOfWindow() {
        int documentViewHeight = documentView.getHeight();
        int documentViewWidth = documentView.getWidth();


        int width = (int) (TextAnnotConstants.DEFAULT_INPUT_WIDTH_RATIO * AndroidScreenUtil.getWithOfCurrentWindow(getApplicationContext()));
        // The height tracks the page zoom, so at zoom 2 a 12-unit text size is measured as 24.
        float textSize = mTextSizeOfTextAnnot * documentView.getCurrentPageRealZoom();
        float height = mDragZoomEditText.getTextHeight(textSize) + mDragZoomEditText.getEditTextVerticalPadding();

        RectF willShowRect = new RectF();
        willShowRect.set(
                documentViewWidth/2,
                documentViewHeight/2,
                documentViewWidth/2,
                documentViewHeight/2
        );
        // Negative insets grow the centre point into a width x height box. For example, a
        // 1000x2000 view, width 600 and height 80 give 200..800 by 960..1040.
        willShowRect.inset( - width/2,  - height/2f);

        float offset = caculateOffsetToCurrentPageBottom(willShowRect); //当前页是否够显示
        // With one page, a box that does not fit above the page bottom moves to the page centre.
        // With several pages, a box crossing a page edge moves up to that page's bottom, less
        // 20dp.
        if (documentView.getPageSize() == 1) { //只有一页
            if (offset < 0) {  //当前的位置显示不下了
                final float off = caculateOffsetToCurrentPageCenter(willShowRect);
                willShowRect.offset(0, off);
            }
        } else {
            int page = findIntersectNotContainPageIndexInvaildPagespacing(willShowRect);
            if (page != -1) {
                final float off = caculateOffsetToPageBottom(page, willShowRect) - DensityUtil.dp2px(20);
                willShowRect.offset(0, off);
            }
        }

        showDragZoomEditText(willShowRect);
        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
        mDragZoomEditText.setContent("", true, true);
        //自动显示键盘
        mDragZoomEditText.switchToStatus(DragZoomEditText.WidgetStatus.EDIT_ABLE);
        mDragZoomEditText.getTopEditText().requestFocus();
        // The keyboard is requested 50 ms after focus rather than at once. Focus must be on the
        // top edit text first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInputWindow(mDragZoomEditText.getTopEditText());
            }
        }, 50);
    }

    private void showInput(final EditText et) {
        et.requestFocus();
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard is requested 100 ms after focus, and only if the input method
                // service is available.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }

    private void showAllBars(boolean withAnim, boolean isCurrentPageVisible) {
        // withAnim chooses between showing and hiding. The second flag is passed on to each bar as
        // its animate argument.
        if (withAnim) {
            showTitleBar(isCurrentPageVisible);
            showControlBar(isCurrentPageVisible);
        } else {
            hideTitleBar(isCurrentPageVisible);
            hideControlBar(isCurrentPageVisible);
        }
    }

    private void showControlBar(boolean animate) {
        if (mControlBar == null) {
            return;
        }
        if (animate) {
            mControlBar.startAnimation(mAniViewBottomIn);
        }
        // The translation is reset whether or not the bar animates, so it always ends in place and
        // the zoom toast moves with it.
        mControlBar.setTranslationY(0);
        mZoomToast.setTranslationY(0);
    }

    /**
     * 提示不支持SD卡，确认后打开选择保存路径的对话框
     */
    private void showConfirmSDcardDilaog(boolean isConfirmSDC) {
        DialogFactory.createDialog(PDFActivityNormal.this, null
                , getResources().getString(com.syrotro.appres.R.string.yozo_ui_not_support_sdcard),
                com.syrotro.office.base.R.string.a0000_key_ok, com.syrotro.office.base.R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button acts: it opens the save-path dialog. Cancel has no
                        // listener.
                        showSelectSavePathDialog(0);
                    }
                }, null
        ).show();
    }

    private void showChangedDialog() {
        // Nothing is shown until the document has opened.
        if (!mOpened) {
            return;
        }
        // Only one night-mode dialog is kept. A showing one is dismissed before the new one is
        // made.
        if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }

        nightModeChangedDialog = DialogFactory.createDialog(this, null, getString(com.syrotro.office.home.ui.R.string.yozo_ui_prompt_night_mode_changed), com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document, 0, (dialog, which) -> onNightModeDialogClosed(dialog, which), null);

        nightModeChangedDialog.show();
    }

    private void showOpenFailedInfo(int reason, String absolutePath) {
        // The file type is the text after the last dot. A name with no dot reports the whole name.
        String[] nameParts = mFilePath.split("\\.");
        ActionReporter.setFileType(nameParts[nameParts.length - 1]);
        // A reason of 0 is reported as error type 4. Any other reason is reported as 1.
        final String errType = reason == 0 ? Integer.toString(4) : Integer.toString(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reporting runs after a delay, and any exception is swallowed so it cannot
                // interrupt the failure screen.
                try {
                    ActionReporter.reportOpenFailed(errType, IntentUtils.getIntentFrom(PDFActivityNormal.this),
                            getStartFrom(), new File(absolutePath).getParent(), contentFilePath);
                } catch (Exception e) {
                }
            }
        }, ActionReporter.useShortDelay ? 200 : 1500);

        if (mTitleBarView != null) {
            mTitleBarView.setVisibility(View.GONE);
        }
        findViewById(R.id.yozopdf_application_frame_control_bar).setVisibility(View.GONE);
        if (documentLayout != null) {
            ((ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams()).topMargin = -StatusBarUtil.getStatusBarHeight(this);
        }
        new OpenInOtherAppDialog(this, type, absolutePath, (which, path) -> onOpenInOtherAppDialogResult(which, path)).show();
    }

    private void showInsertSignPopup() {
        // Any earlier popup is dismissed and dropped so only one sign popup exists.
        if (insertSignPopup != null) {
            if (insertSignPopup.isShowing()) {
                insertSignPopup.dismiss();
            }
            insertSignPopup = null;
        }

        insertSignPopup = new Dialog(this) {
            private void onAnnotButtonClicked(View view) {
                cancel();
                View controlBar = isfControlBar;
                if (controlBar.getVisibility() != View.VISIBLE || isfBottomToolbar.getVisibility() != View.VISIBLE ) {
                    //控制条没有显示
                    restoreTextAnnotMode();
                } else {
                    //控制条和底部按钮栏同时显示
                    restoreTextAnnotMode();
                    // When both bars are showing, the control bar slides out now and is hidden
                    // without animation once the keyboard appears.
                    onKeyboardVisibleCallbackOnce(() -> hideViewNoAnimation(controlBar));
                    AnimationUtil.bottomToolbarSlideOutHide(controlBar, null);
                }
                showDragZoomEditTextInCenterOfWindow();
            }

            private void hideViewNoAnimation(View view) {
                AnimationUtil.showOrHideNoAnimation(view, false);
            }

            private void fixDialogPosition() {
                Rect rect1 = new Rect();
                final View rootView = PDFActivityNormal.this.findViewById(android.R.id.content);
                rootView.getGlobalVisibleRect(rect1);


                final int x1 = rect1.centerX();
                rect1.setEmpty();
                final View buttonView = isfBottomToolbar.getItemView(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign);
                if (null != buttonView) {
                    buttonView.getGlobalVisibleRect(rect1);
                }

                final int x2 = rect1.centerX();

                Window dialogWindow = getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.TOP;
                // The panel has not been laid out yet, so it is measured unconstrained here to get
                // the height used to place it above the button.
                insertSignLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int orientation = getContext().getResources().getConfiguration().orientation;
                // The panel's bottom edge goes 8dp above the sign button's top, with its bottom
                // padding added back. In landscape it moves 30dp lower, less the status bar height
                // when the foldable is used as a pad.
                lp.y = orientation ==
                        Configuration.ORIENTATION_LANDSCAPE ?  //横屏
                        rect1.top - insertSignLayout.getMeasuredHeight() + insertSignLayout.getPaddingBottom() - DensityUtil.dp2px(8) + (DensityUtil.dp2px(30)- (NexScreenUtils.isDeviceFoldAndScreenAsPad(getContext())?StatusBarUtil.getStatusBarHeight(getContext()):0)) :
                        rect1.top - insertSignLayout.getMeasuredHeight() + insertSignLayout.getPaddingBottom() - DensityUtil.dp2px(8);

                UiUtil.MultiWindowParams multiWindowParams = new UiUtil.MultiWindowParams();
                // Outside multi-window the status bar height is always taken off. In multi-window
                // mode, whether it is taken off depends on the mode and position that UiUtil
                // reports.
                if (!UiUtil.isInMultiWindowMode(PDFActivityNormal.this, multiWindowParams)) {
                    lp.y -= StatusBarUtil.getStatusBarHeight(PDFActivityNormal.this);
                } else if (multiWindowParams.multiWindowMode != 7 &&
                            multiWindowParams.multiWindowPosition != 4 &&
                            (multiWindowParams.multiWindowPosition != 1 && multiWindowParams.multiWindowPosition != 2 || NexScreenUtils.isDeviceFoldAndScreenAsPad(PDFActivityNormal.this)))
                {
                    lp.y -= StatusBarUtil.getStatusBarHeight(PDFActivityNormal.this);
                }
                // The horizontal offset is the distance from the content centre to the sign button
                // centre. For example, 540 and 800 give 260. If the button is missing, the rect
                // stays empty, so its centre is 0.
                lp.x = x2 - x1;
                dialogWindow.setAttributes(lp);
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                View signLayout = insertSignLayout.findViewById(R.id.yozopdf_ly_isf_sign);
                if (null != signLayout) {
                    int startY = signLayout.getTop();
                    int endY = signLayout.getBottom();
                    int startX = signLayout.getLeft();
                    int endX = signLayout.getRight();
                    int paddingX = DensityUtil.dp2px(26);
                    // Horizontally the touch area is widened by 26dp on each side. A touch outside
                    // either layout's box cancels the popup.
                    if (x < startX - paddingX || x > endX + paddingX || y < startY || y > endY) {
                        cancel();
                    }
                }
                View showSignLayout = insertSignLayout.findViewById(R.id.yozopdf_ly_annot);
                if (null != showSignLayout) {
                    int startY = showSignLayout.getTop();
                    int endY = showSignLayout.getBottom();
                    int startX = showSignLayout.getLeft();
                    int endX = showSignLayout.getRight();
                    int paddingX = DensityUtil.dp2px(26);
                    if (x < startX - paddingX || x > endX + paddingX || y < startY || y > endY) {
                        cancel();
                    }
                }
                return super.onTouchEvent(event);
            }


            @Override
            protected void onStart() {
                super.onStart();
                // The position is recomputed on every start because it depends on where the sign
                // button currently is.
                fixDialogPosition();
            }

            @Override
            protected void onStop() {
                super.onStop();
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView findView = findViewById(R.id.yozopdf_text_annot);
                TextViewWithWeight.setFontWeight(findView,70);
                View showSignLayout = findViewById(R.id.yozopdf_ly_annot);
                showSignLayout.setOnClickListener(view -> onAnnotButtonClicked(view));
                // This replaces the inflated view with the panel inside the dialog content, which
                // the position code measures.
                insertSignLayout = findViewById(R.id.yozopdf_isf_sign_panel);
                TextView textView = insertSignLayout.findViewById(R.id.yozopdf_isf_sign);
                TextViewWithWeight.setFontWeight(textView,70);

                Window window = getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Transparent, undimmed and watching outside touches, so the popup floats over the
                // document and can close on an outside tap.
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.windowAnimations = R.style.yozo_pdf_insert_sign_bottom_anim;

                window.setAttributes(lp);

            }
        };

        // The content is inflated and set before show() so the dialog's onCreate can find its
        // views.
        insertSignLayout = View.inflate(this, R.layout.yozopdf_isf_sign_panel_layout, null);
        VivoButtonAnimationUtil.setNoStrokeButtonAnimation(insertSignLayout , insertSignButtonIds);
        insertSignPopup.setContentView(insertSignLayout);
        insertSignPopup.setCancelable(true);
        insertSignPopup.setCanceledOnTouchOutside(true);
        insertSignPopup.setOnDismissListener(dialog -> onInsertSignPopupDismissed(dialog));
        insertSignPopup.show();
    }

    private void showOrHideFastScrollBar(boolean show, final boolean isAnim) {
        if (documentView != null) {
            documentView.setShowScrollBar(show);
        }

        // Both animations are cancelled first so the bar does not keep running the opposite slide
        // while this call changes its state.
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }

        if (show) {
            if (fastScrollBar.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!isAnim) {
                fastScrollBar.setVisibility(View.VISIBLE);
                return;
            }
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(PDFActivityNormal.this,
                        isRTL ? com.syrotro.office.home.ui.R.anim.anim_left_in : com.syrotro.office.home.ui.R.anim.anim_right_in);
            }
            fastScrollBar.setVisibility(View.VISIBLE);
            fastScrollBar.startAnimation(showAnimation);

        } else {
            if (fastScrollBar.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!isAnim) {
                fastScrollBar.setVisibility(View.INVISIBLE);
                return;
            }
            // Animations are loaded once and then reused, so the direction comes from isRTL as it
            // was at first use.
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(PDFActivityNormal.this,
                        isRTL ? com.syrotro.office.home.ui.R.anim.anim_left_out : com.syrotro.office.home.ui.R.anim.anim_right_out);

                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar becomes INVISIBLE only when the slide-out ends, so it stays on
                        // screen while it animates away and keeps its layout space afterwards.
                        fastScrollBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            fastScrollBar.startAnimation(hideAnimation);
        }
    }

    private void showOrHideFastScrollPreview(boolean show) {
        if (show) {
            fastScrollPreview.setVisibility(View.VISIBLE);
            PDFActivityNormal.this.fastScrollBar.getThumbBounds(scrollThumbBounds);
            // Centres the preview on the scroll thumb. When the bar is taller, the top is clamped
            // to [0, barHeight - previewHeight]. For example, bar 1000, preview 200 and thumb
            // centre 950 give 850, clamped to 800. A preview taller than the bar is not clamped.
            float top = scrollThumbBounds.centerY() - fastScrollPreview.getHeight() / 2f;
            if (fastScrollBar.getHeight() > fastScrollPreview.getHeight()) {
                top = Math.min(fastScrollBar.getHeight() - fastScrollPreview.getHeight(), Math.max(top, 0));
            }
            fastScrollPreview.setTranslationY(top);
        } else {
            fastScrollPreview.setVisibility(View.INVISIBLE);
        }
    }

}

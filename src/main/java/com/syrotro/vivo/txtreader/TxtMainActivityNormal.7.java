package com.syrotro.vivo.txtreader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.DeviceInfo2;
import app.util.DialogFactory;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.tool.StringUtil;
import com.syrotro.vivo.txtreader.ui.dialog.SearchingDialog;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.widget.PermissionDialogPhone;
import emo.main.OpenFileLoadingDialog;
import emo.main.ProgressDialogUtil;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.util.Locale;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener,
        TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private YozotxtLayoutMainBinding mBinding;
    private String mFilePath;
    private String mRealFilePath;
    private String mFileName;
    private TextView mFilenameView;
    private MDIAppFrameHelper mMDIHelper = null;
    private TaskHelper mTaskHelper = null;
    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private TxtSearchControl txtSearchControl;
    private boolean mIsShowTitleBar = true;
    private int titleHeight;

    private OpenTask mOpenTask = null;
    private boolean mIsSearched = false;
    private boolean readFileFinish = false;
    private TextView mBtnSearchControl;
    private View mSearchEditClear;
    private SearchingDialog searchingDialog;
    private ActivityMultiWindowHelper multiWindowHelper;
    private Dialog nightModeChangedDialog;
    private boolean isExportPdf = false;
    private LayoutTask layoutTask = null;

    public PermissionDialogPhone permissionDialog;

    private void setPermissionDialogNightMode() {
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
            permissionDialog = null;
            showAlertDialog2(hasPermission());
        }
    }

    private void setSearchBarOriginalState(String s) {
        // The argument must not be null. Empty text disables the search button, leaves search and
        // hides the result count.
        mSearchEditClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (s.isEmpty()) {
            mBtnSearchControl.setEnabled(false);
            mBtnSearchControl.setAlpha(0.7f);
            searchQuit();
            mIsSearched = false;
            mBinding.yozotxtSearchResult.setVisibility(View.GONE);
        } else {
            mBtnSearchControl.setEnabled(true);
            mBtnSearchControl.setAlpha(1.0f);
        }
        // Any text change clears the searched flag, so the next search starts again instead of
        // moving to the next match.
        mIsSearched = false;
    }

    private void setZoomFontLayoutVisibility(boolean shouldShow, boolean withAnim) {
        // The params are captured here and changed in the runnable, after the show or hide
        // animation ends.
        RelativeLayout.LayoutParams scaleLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtScalePercent.getLayoutParams();
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) mBinding.yozotxtDocumentPercent.getLayoutParams();
        Runnable finishRun;
        if (shouldShow) {
            finishRun = new Runnable() {
                @Override
                public void run() {
                    // Both percent labels are anchored above the zoom panel while it is shown, and
                    // above the bottom bar when it is hidden.
                    scaleLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_zoom_font_layout);
                    scaleLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_toast_margin_bottom_distance_controlbar);
                    scrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_zoom_font_layout);
                    scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_page_number_margin_bottom_distance_controlbar);
                }
            };
            if (withAnim) {
                AnimationUtil.animationInShow(mBinding.yozotxtZoomFontLayout, R.anim.yozo_txt_ui_font_size_bottom_in, finishRun);
            } else {
                mBinding.yozotxtZoomFontLayout.setVisibility(View.VISIBLE);
                finishRun.run();
            }
        } else {
            finishRun = new Runnable() {
                @Override
                public void run() {
                    scaleLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_bottom_layout);
                    syncZoomToastBottomMarginWithBottomToolBar();
                    scrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.yozotxt_bottom_layout);
                    scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.yozotxt_page_number_margin_bottom_distance_controlbar);
                }
            };
            if (withAnim) {
                AnimationUtil.animationOutHide(mBinding.yozotxtZoomFontLayout, R.anim.yozo_txt_ui_font_size_bottom_out, finishRun);
            } else {
                mBinding.yozotxtZoomFontLayout.setVisibility(View.GONE);
                finishRun.run();
            }
        }
    }

    private void showAllBars(boolean showTitle, boolean withAnim) {
        showAllBars(null, showTitle, withAnim);
    }

    private void showAllBars(final Runnable finishRun, boolean isShow, boolean withAnim) {
        // Outside read mode on a folded device, the bars are always shown, even if the caller
        // asked to hide them.
        boolean show = isShow || (!txtScrollView.isReadMode()
                && DeviceInfo2.isFolded(txtScrollView.getContext()));
        if (show) {
            showTitleBar(finishRun, withAnim);
        } else {
            hideTitleBar(finishRun, withAnim);
        }
    }

    private void showChangedDialog() {
        // Nothing is shown until the file has finished loading.
        if (!readFileFinish) {
            return;
        }

        // Only one night-mode prompt is kept. Any earlier one is dismissed first.
        if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }

        closeFileSaveHintPhoneVDialog();
        VigourDialogBuilder alert = new VigourDialogBuilder(this, -1);
        alert.setTitle(com.syrotro.office.base.R.string.yozo_ui_prompt_night_mode_changed);

        alert.setPositiveButton(com.syrotro.office.base.R.string.yozo_ui_text_close_file, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If dismissPrivacyDialog returns true, the task is removed without the
                // save-or-close flow.
                if (dismissPrivacyDialog()) {
                    finishAndRemoveTask();
                } else {
                    saveOrClose();
                }
            }
        });

        nightModeChangedDialog = alert.create();
        // The prompt cannot be dismissed, so the user has to take the close-file path.
        nightModeChangedDialog.setCancelable(false);
        nightModeChangedDialog.setCanceledOnTouchOutside(false);
        nightModeChangedDialog.show();
    }

    private void showConfirmSdCardDialog(final Runnable task) {
        DialogFactory.createTwoButtonDialogFromResIds(this, null, getResources().getString(com.syrotro.office.base.R.string.yozo_ui_not_support_sdcard),
                com.syrotro.office.base.R.string.a0000_key_ok,
                com.syrotro.office.base.R.string.a0000_key_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the save-path picker with the same follow-up task. Cancel has
                        // no listener and just closes.
                        showSelectSavePathDialog(task);
                    }
                }, null).show();
    }

    private void showEditModeInAnim(final Runnable finishRun) {

        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarReturn, null);
        // The callback is chained to the slide-in, so it is not called when the title bar is
        // already visible.
        if (mBinding.yozotxtApplicationFrameTitleBar.getVisibility() != View.VISIBLE) {
            AnimationUtil.titleToolbarSlideInShow(mBinding.yozotxtApplicationFrameTitleBar, finishRun);
        }
    }

    private void showEditModeOutAnim(Runnable finishRun) {
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarReturn, null);

        int colorFrom = getResources().getColor(R.color.yozo_ui_edit_mode_style_color);
        int colorTo = getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(mBinding.yozotxtApplicationFrameTitleBar, "backgroundColor", colorFrom, colorTo);
        colorAnimation.setDuration(350);
        colorAnimation.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // ArgbEvaluator blends each color channel separately. Plain int interpolation of packed
        // ARGB values would pass through unrelated colors.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        // The callback runs only after the 350 ms color change, not after the fades.
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishRun != null) {
                    finishRun.run();
                }
            }
        });
        colorAnimation.start();
    }

    private void showInput(final EditText et) {
        et.requestFocus();
        // The short delay lets focus settle before the keyboard is requested.
        et.postDelayed(() -> showSoftInput(et), 100);
    }

    private void showInputNow(final EditText et) {
        et.requestFocus();
        // On the UI thread this runs at once, and from other threads it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(et, 0);
                }
            }
        });
    }

    private void showLoadingDialog() {
        // No loading dialog is shown during PDF export.
        if (isExportPdf) return;

        ProgressDialogUtil.Instance().showNewDialog(this, mFileName, new OpenFileLoadingDialog.CallBack() {
            @Override
            public void onFileLoadCancel(Dialog dialog) {
                // Both tasks are interrupted, and the model is flagged as cancelled, before
                // leaving through the back path.
                if (mOpenTask != null) {
                    mOpenTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                if (layoutTask != null) {
                    layoutTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                onBackPressed();
            }

            @Override
            public void onLoadingDialogDismiss() {
            }

        });

    }

    private void showLoadingDialog(String loadingText) {
        if (isExportPdf) return;

        ProgressDialogUtil.Instance().showNewDialog(this, loadingText, new OpenFileLoadingDialog.CallBack() {
            @Override
            public void onFileLoadCancel(Dialog dialog) {
                if (mOpenTask != null) {
                    mOpenTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                if (layoutTask != null) {
                    layoutTask.cancel(true);
                    txtModel.setLoadFileCanceled(true);
                }

                onBackPressed();

            }

            @Override
            public void onLoadingDialogDismiss() {

            }
        });
    }

    private void showReadModeInAnim(final Runnable finishRun) {

        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarReturn, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtTitleBarText, null);
        AnimationUtil.titleFadeInShow(mBinding.yozotxtBottomToolLayout, null);
    }

    private void showReadModeOutAnim(Runnable finishRun) {
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleToolbar, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarText, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtTitleBarReturn, null);
        AnimationUtil.titleFadeOutHide(mBinding.yozotxtBottomToolLayout, null);
        // This is the reverse of the edit-mode color animation: theme color to edit color.
        int colorFrom = getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme);
        int colorTo = getResources().getColor(R.color.yozo_ui_edit_mode_style_color);

        ValueAnimator colorAnimation = ObjectAnimator.ofInt(mBinding.yozotxtApplicationFrameTitleBar, "backgroundColor", colorFrom, colorTo);
        colorAnimation.setDuration(350);
        colorAnimation.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishRun != null) {
                    finishRun.run();
                }
            }
        });
        colorAnimation.start();
    }

    private void showScalePercent(float scale) {
        if (mBinding.yozotxtScalePercent.getVisibility() != View.VISIBLE) {
            mBinding.yozotxtDocumentPercent.setVisibility(View.GONE);
            mBinding.yozotxtScalePercent.setVisibility(View.VISIBLE);
            // When the scale label first appears it replaces the page label, and the zoom panel
            // hides without animation.
            showZoomFontLayout(false);
        }
        // Truncates toward zero, so 1.25 shows "125%" and 0.999 shows "99%". The fixed locale
        // keeps the digits ASCII whatever the device locale is.
        mBinding.yozotxtScalePercent.setText(String.format(Locale.CHINESE, "%d%%", (int) (scale * 100)));
    }

    private void showSearchingDialog(boolean show, final SearchAllTask searchTask) {
        showSearchingDialog(show, searchTask, null);
    }

    private void showSearchingDialog(final boolean show, final SearchAllTask searchTask, final Runnable cancelTask) {

        if (!show) {
            if (searchingDialog != null && searchingDialog.isShowing()) {
                if (cancelTask != null) {
                    // The cancel task is posted from the dismiss listener, so it runs only after
                    // the dialog is fully gone.
                    searchingDialog.setOnDismissListener(dialog -> postRunnable(cancelTask, dialog));
                }

                searchingDialog.dismiss();
            }
            // Always cleared, so the next show builds a new dialog whose listener holds the new
            // search task.
            searchingDialog = null;
        } else {
            // An existing dialog is reused, and its cancel listener keeps the task it was created
            // with.
            if (searchingDialog == null) {
                searchingDialog = new SearchingDialog(TxtMainActivityNormal.this,
                        new SearchingDialog.SearchingListener() {
                            @Override
                            public void onCanceled() {
                                // Cancelling only raises the search control's flag, and only while
                                // the task is still running.
                                if (searchTask != null
                                        && searchTask.getStatus() == AsyncTask.Status.RUNNING
                                        && txtSearchControl != null) {
                                    txtSearchControl.setSearchingCancelled(true);
                                }
                            }
                        });
            }
            if (searchingDialog.isShowing()) {
                return;
            }

            Window window = searchingDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_searching_margin_bottom);
            UiUtil.WindowInfo wInfo = new UiUtil.WindowInfo();
            // When the window mode reports 1, the dialog and its root layout both stretch to full
            // width.
            if (UiUtil.getWindowInfo(this, wInfo) && wInfo.windowMode == 1) {
                View searchLayout = searchingDialog.findViewById(R.id.searching_dialog_layout);
                ViewGroup.LayoutParams rootParams = searchLayout.getLayoutParams();
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                searchLayout.setLayoutParams(rootParams);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
            searchingDialog.show();
            // Back and outside touches cannot dismiss the dialog. It closes only through this
            // method or its own cancel action.
            searchingDialog.setCancelable(false);
        }
    }

    private void showSelectSavePathDialog(Runnable task) {
        SaveToLoalDialog dlg = new SaveToLoalDialog(this, new File(mFilePath), new SelecetSavePathBaseDialog.SaveClickCallback() {
            @Override
            public void onSaveClicked(String fullfilePath, String fileName, boolean isShared) {
                // The report takes the text after the last dot, so "notes.txt" gives "txt". A name
                // with no dot is passed whole.
                String[] tempName = fileName.split("\\.");
                ReportHelper.reportPresentStart(tempName[tempName.length - 1]);
                mFilePath = fullfilePath;
                mRealFilePath = mFilePath;
                // Takes the name after the last slash: "/a/b/c.txt" gives "c.txt". A path with no
                // slash is used as is.
                final int index = mFilePath.lastIndexOf('/');
                mFileName = (index == -1) ? mFilePath : mFilePath.substring(index + 1);
                mFilenameView.setText(StringUtil.getNameWithoutDot(mFileName));

                // The model gets the new path before the save-as task starts, so the save writes
                // to the chosen location.
                txtModel.setFilePath(mFilePath);
                SaveTask saveTask = new SaveTask(null, task);
                saveTask.setSaveAs(true);
                saveTask.execute();
            }

            @Override
            public void onCancelClicked() {

            }
        }, false, R.style.yozotxt_saving_dialog, 2, getIntent(), new SelecetSavePathBaseDialog.Callback() {
            @Override
            public void showToast(String toast) {
                showToastMessage(toast);
            }
        });
        dlg.show(getSupportFragmentManager(), "");
    }

    private void showSoftInputWindow(final View view) {
        // A TxtScrollView opens its own input. A null view is ignored.
        if (view instanceof TxtScrollView) {
            ((TxtScrollView) view).showInput();
        } else if (view != null) {
            view.requestFocus();
            view.postDelayed(() -> {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, 0);
                }
            }, 100);
        }
    }

    private void showTaskBubble() {
        // Shown 500 ms after the toolbar is posted to.
        mBinding.yozotxtTitleToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTaskTip();
            }
        }, 500);
    }

    private void showTaskPopwindow() {
        // Without a task bean there is nothing to show.
        if (mTaskHelper.getTaskBean() == null)
            return;
        if (txtModel != null && mMDIHelper != null) {
            // The window's unsaved state is pushed to the multi-window helper before the popup
            // reads it.
            mMDIHelper.changeFileStatus(getTaskId(), txtModel.mustSave());
        }
        findViewById(R.id.yozotxt_application_frame);
        // Any windowing mode other than 0 counts as split screen.
        boolean isSplitScreenMode = multiWindowHelper.getWindowingMode() != 0;
        mTaskHelper.showTaskPopWindow(this, mFilePath, 0, isSplitScreenMode, isInEditMode());
    }

    private void showTitleBar(final Runnable finishRun, boolean withAnim) {
        // If the bar is already shown, this only runs the callback. With a null callback, the
        // layout is applied again.
        if (mIsShowTitleBar && finishRun != null) {
            finishRun.run();
            return;
        }

        mIsShowTitleBar = true;

        if (withAnim) {
            cancelTitleScrollAnimator();
            startTitleScrollAnimator(mIsShowTitleBar, finishRun);
        } else {
            mBinding.yozotxtApplicationFrameTitleBar.setTranslationY(0);
            // Moves the document up by the title height, so a 120 px title gives a scroll offset
            // of -120.
            final int offset = -titleHeight;
            setDocumentLayoutScrollY(offset);
            changeBottomToolbarScrollParam();
            changeZoomLayoutVisibility(true);
            // In a landscape window the status bar is hidden, and in any other window it is shown.
            boolean show = !UiUtil.isLandscapeWindowed(this);
            forceStatusBarShowOrHide(show);
        }
    }

    private void showTitleView() {
        if (!isInEditMode() && !TalraVelHelper.isInTalraVelMode) {
            // The theme color is set only outside edit mode and screen-read mode.
            findViewById(R.id.yozotxt_application_frame_title_bar).setBackgroundColor(getResources().getColor(R.color.yozo_ui_txt_style_color_status_theme));
        }
    }

    private void showZoomFontLayout(boolean withAnim) {
        showZoomFontLayout(withAnim, false);
    }

}

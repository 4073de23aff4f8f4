package com.syrotro;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syrotro.DeviceCompat;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.VigourDialogBuilder;
import android.os.AsyncTask;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.ui.dialog.ExportSSpictureDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.office.R;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener
        , BaseDialogFragment.Callback {

    Dialog dialog;
    protected ViewGroup officeViewContainer;
    protected BottomToolbar bottomToolbar;
    protected OptionView optionView;
    protected TitleToolbar titleToolbar;
    protected float titleHeight;
    protected float bottomToolbarHeight;
    protected ViewAnimator titleWrap;
    protected View titleContainer;
    protected ViewGroup bottomToolbarContainer;
    protected boolean isInSelectRange;
    ExportPdfTask exportPdfTask;
    /**
     * The cancel handlers read this flag. While it is true, the exported PDF is kept when the user
     * cancels.
     */
    private boolean successs;
    @Override
    final void dispatchAppActionPerformed(int actionId, Object actionValue) {
        switch (actionId) {
            case 459: {
                // This ends the whole process, so the break below is never reached.
                System.exit(0);
                break;
            }
            case 675: {
                // start the slide show play activity
                activity.setRequestedOrientationStatus(currentScreenOrientation);
                Intent intent = new Intent(activity, activity.getPGPlayActivityClass());
                intent.putExtra("filePath", activity.getOpenFilePath());
                intent.putExtra("mMultiWindowPosition", ((AppFrameActivity) activity).getMultiWindowPosition());
                intent.putExtra("mMultiWindowMode", ((AppFrameActivity) activity).getMultiWindowMode());
                intent.putExtra("currentScreenOrientation", currentScreenOrientation);
                int navBarHeight = WidgetUtil.getNavigationBarHeight(activity);
                int navBarStatus = WidgetUtil.getNavigationBarStatus(activity);
                // Status 1 is raised to 2 only when the bar has height, the screen is portrait,
                // and neither UiUtil nor DeviceCompat keeps the bar status.
                if (navBarHeight > 0 && navBarStatus == 1 && activity.isPortrait()
                        && !UiUtil.keepsNavBarStatus(activity) && !DeviceCompat.keepsNavBarStatus(activity)) {
                    navBarStatus = 2;
                }
                intent.putExtra("navBarHeight", navBarHeight);
                intent.putExtra("navBarStatus", navBarStatus);
                // The play activity reports back under request code 9999.
                activity.startActivityForResult(intent, 9999);
                activity.overridePendingTransition(com.syrotro.upgrade.R.anim.yozo_ui_title_fade_in_300,
                        com.syrotro.upgrade.R.anim.yozo_ui_title_fade_out_300);
                break;
            }
            case 2:
                // save button state
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, enabled);
                    mNeedSave = enabled.booleanValue();
                }
                break;
            case 37:
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_undo, enabled);
                }
                break;
            case 38:
                if (actionValue != null) {
                    Boolean enabled = (Boolean) actionValue;
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_redo, enabled);
                }
                break;
            case 462:
                // Only the newest value is kept. A pending message is dropped and the new one is
                // posted 150 ms later, so quick repeats within that window send a single message.
                handler.removeMessages(10001);
                Message message = handler.obtainMessage(10001, actionValue);
                handler.sendMessageDelayed(message, 150);
                break;

            case 839: {
                addNewComment(actionValue);
                break;
            }

            case 781: {
                showComment(actionValue);
                break;
            }
            case 782: {
                hideComment();
                break;
            }
            case 531: {
                // open a link
                if (null == actionValue) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, DispatchActivity.class);
                // The same string is used as name, path and data URI.
                intent.putExtra("File_Name", actionValue.toString());
                intent.putExtra("File_Path", actionValue.toString());
                intent.putExtra("fileModel", (Serializable) null);
                intent.setData(Uri.parse(actionValue.toString()));
                activity.startActivity(intent);
                break;
            }

            case 862: {
                setMenuBarColor();
                break;
            }

            // Action ids not handled here go to the superclass.
            default: {
                super.dispatchAppActionPerformed(actionId, actionValue);
                break;
            }
        }
    }

    /**
     * First a confirm dialog is shown. If the target PDF already exists, a Replace dialog follows.
     * Either route ends in a progress dialog that drives ExportPdfTask. None of these dialogs can
     * be closed by back or by an outside touch, only by their buttons.
     */
    public void exportPdf(String filePath, int offctype) {
        VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
        dialogBuilder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_title);
        dialogBuilder.setMessage(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_tips_parent_dir);
        dialogBuilder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String pdfPath = getPdfExportPath(activity, filePath);
                boolean exists = new File(pdfPath).exists();
                // This branch returns, so the direct export below runs only when no PDF exists at
                // the target path.
                if (pdfPath != null && exists) {
                    VigourDialogBuilder dialogReBuilder = new VigourDialogBuilder(
                            ViewControllerBase.this.activity, -1);
                    dialogReBuilder
                            .setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_confirm_dialog_title);
                    dialogReBuilder.setMessage(com.syrotro.appres.R.string._string_0116);
                    dialogReBuilder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_replace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(
                                    ViewControllerBase.this.activity, -1);
                            dialogBuilder
                                    .setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_now);
                            dialogBuilder.setVigourProgressLayout();
                            VProgressBar progressBar = (VProgressBar) dialogBuilder.getVigourProgressBar();
                            TextView progressTextView = dialogBuilder.getProgressTextView();
                            dialogBuilder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This cancels whichever task was started last, because each
                                    // export overwrites exportPdfTask before calling execute.
                                    exportPdfTask.cancel(true);
                                    File file = new File(pdfPath);
                                    // After the user chose Replace, cancelling deletes the partial
                                    // file unless the export has already finished. The old file is
                                    // not restored.
                                    if (file.exists() && !successs) {
                                        file.delete();
                                    }
                                    MainApp.getInstance().setNoThreadLoadImage(true);
                                }
                            });
                            Dialog dialog1 = dialogBuilder.create();
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            exportPdfTask = new ExportPdfTask(
                                    activity, filePath, offctype, dialog1
                                    , progressBar, progressTextView);
                            exportPdfTask.execute();
                        }
                    });
                    dialogReBuilder.setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    Dialog dialog2 = dialogReBuilder.create();
                    // The Replace dialog is shown only while the activity is not finishing.
                    if (!activity.isFinishing()) {
                        dialog2.setCancelable(false);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.show();
                    }
                    return;
                }
                VigourDialogBuilder dialogBuilder = new VigourDialogBuilder(activity, -1);
                dialogBuilder.setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_now);
                dialogBuilder.setVigourProgressLayout();
                VProgressBar progressBar = (VProgressBar) dialogBuilder.getVigourProgressBar();
                TextView progressTextView = dialogBuilder.getProgressTextView();
                dialogBuilder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        exportPdfTask.cancel(true);
                        File file = new File(pdfPath);
                        // On this path the file did not exist when the export was chosen, so
                        // cancelling deletes only a file this export created, and only if it had
                        // not finished.
                        if (file.exists() && !successs && !exists) {
                            file.delete();
                        }
                        MainApp.getInstance().setNoThreadLoadImage(true);
                    }
                });
                Dialog dialog2 = dialogBuilder.create();
                dialog2.setCancelable(false);
                dialog2.setCanceledOnTouchOutside(false);
                exportPdfTask = new ExportPdfTask(
                        activity, filePath, offctype, dialog2
                        , progressBar, progressTextView);
                exportPdfTask.execute();
            }
        });
        dialogBuilder.setNegativeButton(com.syrotro.upgrade.R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialogOffice = dialogBuilder.create();
        dialogOffice.setCancelable(false);
        dialogOffice.setCanceledOnTouchOutside(false);
        dialogOffice.show();
    }

    protected void exportSSpicture(final int mPicMode, final boolean isLong) {
        final Object container = getActionValue(13);

        // Action 13 must return an Integer. A null or another type throws here, before the task
        // starts.
        final float mRatio = ((Integer) container).intValue();
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.Instance().showDialog(activity, "");
                SheetView widget = (SheetView) MainApp.getInstance().getActivePane();
                // If editing cannot be stopped, the task is cancelled. onCancelled then dismisses
                // the progress dialog that was just shown.
                boolean gs = widget.stopEditing();
                if (!gs) {
                    cancel(true);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                SheetView widget = (SheetView) MainApp.getInstance().getActivePane();
                int[] counts = FileHelper.getSSCutType(widget, mPicMode, isLong);
                // For a long picture whose counts[1] is under 80, or for any chart sheet, the
                // result is forced to {1, 1}. For example, counts {3, 40} with isLong becomes {1,
                // 1}.
                boolean b = isLong && counts != null && counts[1] < 80;
                if (b || widget.getActiveSheet().isChartSheet())
                    return new int[]{1, 1};
                else return counts;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ProgressDialogUtil.Instance().dismissDlg();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result == null) return;
                final int[] counts = (int[]) result;
                final int screen = counts[1];
                // counts[0] above 1 gives orientation 0. A value of 1 or less gives 1.
                final int orientation = counts[0] > 1 ? 0 : 1;
                ProgressDialogUtil.Instance().dismissDlg();
                ExportSSpictureDialog exportSSpictureDialog = new ExportSSpictureDialog((AppFrameActivity) activity, orientation, isLong, screen, mPicMode);
                exportSSpictureDialog.setCallback(new ExportSSpictureDialog.Callback() {

                    @Override
                    public void sharePictureMore(AppInfo shareContainer, ArrayList<String> pictureNames) {
                        sharePictures(shareContainer, pictureNames);
                    }

                    @Override
                    public void shareFile(String pictureName, String nameMode) {
                        ArrayList<String> pictureNames = new ArrayList<>();
                        pictureNames.add(nameMode);
                        shareSinglePictures(pictureName, pictureNames);
                    }

                    @Override
                    public void shareFiles(String container, ArrayList<String> pictureNames) {
                        activity.shareSinglePictures(container, pictureNames);
                    }

                    @Override
                    public void selectRange(boolean checked) {
                        // Entering range selection sets the flag in three places: the main
                        // control, this controller and the activity. The OK handler below must
                        // clear all three.
                        MainApp.getInstance().getMainControl().setInSelectRange(true);
                        performAction(627, Boolean.FALSE);
                        ViewControllerBase.this.isInSelectRange = true;
                        if (activity instanceof AppFrameActivity) {
                            ((AppFrameActivity) activity).setInSelectRange(true);
                        }
                        performAction(441, Boolean.TRUE);
                        performAction(598, Boolean.TRUE);
                        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, false);
                        optionView.setVisibility(View.GONE);
                        bottomToolbarContainer.setVisibility(View.GONE);
                        showToolbarItem(false, false);
                        showToolbarItemBase(false);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.VISIBLE);
                        ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setText(R.string.yozo_long_select_ss_page);
                        if(ViewControllerBase.this.isReadViewMode()){
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.upgrade.R.color.white));
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.upgrade.R.color.white));
                            ((ImageView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back))
                                    .setImageResource(R.drawable.yozo_ui_page_icon_back);
                        }else{
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_ss_style_color));
                            ((TextView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok)).setTextColor(
                                    ViewControllerBase.this.activity.getResources().getColor(com.syrotro.appres.R.color.yozo_ui_ss_style_color));
                            ((ImageView) titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back))
                                    .setImageResource(R.drawable.yozo_ui_ss_page_icon_back);
                        }

                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back).setVisibility(View.VISIBLE);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back).setOnClickListener(ViewControllerBase.this);
                        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming the range runs the export again in mode 2 with the
                                // same checkbox value. The steps below then undo each change
                                // selectRange made.
                                exportSSpicture(2, checked);
                                ViewControllerBase.this.isInSelectRange = false;
                                setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, true);
                                ((AppFrameActivity) activity).setInSelectRange(false);
                                performAction(441, Boolean.FALSE);
                                MainApp.getInstance().getMainControl().setInSelectRange(false);
                                performAction(627, Boolean.TRUE);
                                showToolbarItem(isReadViewMode());
                                showToolbarItemBase(true);
                                titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.GONE);
                                // In edit mode the option view comes back and the bottom toolbar
                                // stays hidden. In read mode both are left as they were.
                                if (!isReadViewMode()) {
                                    bottomToolbarContainer.setVisibility(View.GONE);
                                    optionView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDissmiss() {
                        // restore the sheet zoom saved before export
                        Object container = getActionValue(605);
                        if (container instanceof SheetView) {
                            SheetView sheetView = (SheetView) container;
                            // mRatio is a float, so this division keeps the fraction. A saved
                            // value of 125 restores a zoom of 1.25, not 1.
                            sheetView.setZoom(mRatio / 100);
                        }

                    }
                });
                exportSSpictureDialog.show(activity.getSupportFragmentManager(), "");

            }
        }.execute();

    }
    public void exportXspacePdf() {
        saveasNew(true);
    }

    /**
     * Requests not handled here fall through to the superclass. Action 640 needs optionView to be
     * set.
     */
    @Override
    final Object dispatchAppRequestValue(int actionId, Object... params) {
        Object result = null;
        switch (actionId) {
            case 864: {

                result = activity.getLostAllFocus();
                break;
            }
            case 414: {
                result = activity.isKeyboardVisible();
                break;
            }

            case 519:
                result = activity.isReadOnlyStartType();
                break;

            case 640: {
                result = optionView.getHeight();
                break;
            }

            default:
                result = super.dispatchAppRequestValue(actionId, params);
                break;
        }

        return result;
    }

    /**
     * The value stays -1 until an orientation is recorded. It is passed as is to the play
     * activity.
     */
    private int currentScreenOrientation = -1;

    public void dispatchOnMultiWindowModeChanged(int mode, int left, int top, int right,
                                                 int bottom, int position) {

        if (bottomToolbar != null && titleToolbar != null) {
            boolean show = true;
            // The orientation lock and change items are enabled only in mode 0. Any other mode
            // disables them in both toolbars.
            if (mode == 0) {
                show = true;
            } else {
                show = false;
            }
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, show);
            bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, show);
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, show);
            titleToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, show);
            // When the activity was opened from a recycled intent, the sign item stays disabled
            // whatever the mode.
            if (VivoUtils.isRecycled(activity.getIntent()))
                bottomToolbar.setItemEnabled(R.id.yozo_ui_bottom_toolbar_sign, false);


        }

        // The layout is redone only in mode 0 with a non-zero right edge.
        if (mode == 0 && right != 0 && activity != null) {
            postSetShowOrHideTitleAndStatusBar();
            changeUIParams(activity.getResources().getConfiguration().orientation);
            // The titleWrap tag must hold a Boolean. A null tag throws when it is unboxed.
            boolean showANown = (boolean) titleWrap.getTag();
            changeTitleAndOfficeLayoutParams(isReadViewMode(), showANown);
        }

    }

    private boolean mNeedSave = false;

    /**
     * This restores the title and toolbars after the long-picture title. The option view is shown
     * only outside read mode.
     */
    public void exportLongPicTitleHide() {
        showToolbarItem(isReadViewMode());
        if (isReadViewMode()) {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
        setToolbarItemVisible(R.id.yozo_ui_toolbar_button_close, true);
        setTitleViewVisibility(true);
        optionView.setVisibility(isReadViewMode() ? View.GONE : View.VISIBLE);
        titleContainer.findViewById(R.id.yozo_export_long_picture_title).setVisibility(View.GONE);
    }

    /**
     * This clamps the container scroll so content does not travel past a title or bottom bar that
     * is only partly hidden. Example: with titleHeight 100, a title translation of -100 and
     * scrollY -30, the sum -130 is below -100, so scrollY becomes round(-100 + 100) = 0. Nothing
     * changes while the bars are shown.
     */
    protected void fixOfficeViewScrollY(boolean showANown) {
        float titleWrapTranslationY = titleWrap.getTranslationY();
        float bottomToolbarContainerTranslationY = bottomToolbarContainer.getTranslationY();
        if (!showANown) {
            int currentScrollY = officeViewContainer.getScrollY();
            if (currentScrollY < 0) {
                if (currentScrollY + titleWrapTranslationY < -titleHeight) {
                    officeViewContainerSetScrollY(Math.round(-titleHeight - titleWrapTranslationY), 12);
                }
            } else if (currentScrollY > 0) {
                if (currentScrollY + bottomToolbarContainerTranslationY > bottomToolbarHeight) {
                    officeViewContainerSetScrollY(Math.round(bottomToolbarHeight - bottomToolbarContainerTranslationY), 13);
                }
            }
        }
    }
    /**
     * This overload passes null as the second argument.
     */
    protected void forceStatusBarShowOrHide(final boolean show) {
        forceStatusBarShowOrHide(show, null);
    }

}

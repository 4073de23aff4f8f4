package com.syrotro;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.RecoverySystem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import app.util.StoragePaths;
import com.android.java.awt.image.RasterImage;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.ReportHelper;
import android.os.AsyncTask;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.pdf.PDFActivity;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.FileUtil;
import com.syrotro.vivo.office.R;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 在 ViewController 基础上添加一些公共 action 处理
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback,
        AdapterView.OnItemClickListener, View.OnTouchListener,
        MoreDialog.ReportListener, BaseDialogFragment.Callback {

    Dialog dialog;

    private boolean successs;

    protected OptionView optionView;

    protected TitleToolbar titleToolbar;

    protected BottomToolbar bottomToolbar;



    /**
     * With auto-rotate off, the bottom toolbar shows the change-orientation toggle, checked in
     * landscape. Otherwise it shows the lock toggle, checked from checkScreenOrientation(12).
     */
    protected void updateToolbarScreenOrientation(boolean isChecked) {
        if (UiUtil.isAutoRotateOff(activity)) {
            //关闭自动旋转显示可切换按钮

            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);

            bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !activity.isPortrait());

            // The title toolbar copies item visibility only while the bottom toolbar is hidden.
            // Its checked state is always updated.
            if (bottomToolbar.getVisibility() != View.VISIBLE) {
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
            }

            titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !activity.isPortrait());
        } else {
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
            bottomToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);

            if (bottomToolbar.getVisibility() != View.VISIBLE) {
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
                titleToolbar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
            }
            boolean checkScreenOrientation = checkScreenOrientation(12);
            bottomToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, checkScreenOrientation);
            titleToolbar.setItemChecked(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, checkScreenOrientation);
        }

        // Unchecking falls back to setScreenOrientation(2) after the toolbars are refreshed.
        if (!isChecked) {
            setScreenOrientation(2);
        }
    }

    ;

    class ExportPdfTask extends AsyncTask implements RecoverySystem.ProgressListener {
        private Activity activity;
        private int fileType; //0：xls，1：word，2：ppt
        private String filePath;

        private String pdfPath;

        private boolean isTemp;

        private Dialog pdfDialog;

        private VProgressBar vProgressBar;

        private TextView progressTextView;

        /**
         * @param fileType 0：xls，1：word，2：ppt
         */
        public ExportPdfTask(Activity activity, String filePath, int fileType, Dialog pdfDialog, VProgressBar vProgressBar, TextView progressTextView) {
            super();
            this.activity = activity;
            this.fileType = fileType;
            this.filePath = filePath;
            this.pdfDialog = pdfDialog;
            this.vProgressBar = vProgressBar;
            this.progressTextView = progressTextView;
            pdfPath = getPdfExportPath(activity, filePath);


            if ((new File(pdfPath != null ? pdfPath : "")).exists()) {
                pdfPath = StoragePaths.officeTempPath + File.separator + System.currentTimeMillis() + ".pdf";
                // When the target PDF already exists, the export is written to a temp file named
                // by the current time in milliseconds. isTemp then tells onPostExecute to copy
                // that file over the real export path.
                isTemp = true;
            }
            this.pdfDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Cancelling stops the task and deletes the partial PDF. The file is kept once
                // onPostExecute has set successs. The image-loading flag is restored here too,
                // because onPreExecute cleared it.
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    File file = new File(pdfPath);
                    if (file.exists() && !successs)
                        file.delete();

                    if (ExportPdfTask.this.pdfDialog != null && ExportPdfTask.this.pdfDialog.isShowing()) {
                        ExportPdfTask.this.pdfDialog.dismiss();
                    }

                    MainApp.getInstance().setNoThreadLoadImage(true);
                }
            });
        }

        private void showExportResultDialog(boolean result) {
            // The result dialog cannot be cancelled by back or an outside touch, so only its two
            // buttons close it.
            VigourDialogBuilder builder = new VigourDialogBuilder(activity, -1);
            builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_export_pdf);
            builder.setMessage(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_message);
            builder.setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_look_over_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens PDFActivity only when the export succeeded and the file still exists.
                    // A failed launch is ignored.
                    if (result) {
                        //上报立即查看
                        ReportHelper.reportPositionClick(ReportHelper.currentDocType());
                        File file = new File(pdfPath);
                        if (file.exists()) {
                            try {
                                Intent intent = new Intent(activity, PDFActivity.class);
                                // NEW_TASK lets the activity start even if the given context is
                                // not the visible activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra("File_Path", file.getAbsolutePath());
                                intent.putExtra("InnerCall", true);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                //没找到
                            }
                        }

                    }
                }
            });
            builder.setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_export_pdf_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog resultDialog = builder.create();
            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.show();
            if (pdfDialog != null && pdfDialog.isShowing())
                pdfDialog.dismiss();
        }

        /**
         * Skips the update when there is no progress dialog or text view.
         */
        private void updateProgress(int i) {
            if (pdfDialog != null && progressTextView != null) {
                vProgressBar.setProgress(i);
                progressTextView.setText(String.valueOf(i));
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            File file = new File(pdfPath);
            if (isCancelled())
                return null;
            // Blocks the worker, polling every 300 ms until MainApp reports the document has
            // finished reading. It then waits a further 500 ms before exporting.
            while (!MainApp.getInstance().isReadfileEnd()) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            // fileType 0 is xls, 1 is word and 2 is ppt. Any other value returns 0, which
            // onPostExecute treats as failure.
            switch (fileType) {
                case 0:
                    return FileHelper.saveXlsToPdf_vivo(MainApp.getInstance().getActivePane(), file, 0, this, this, false);
                case 1:
                    return FileHelper.saveWordToPdf(MainApp.getInstance().getActivePane(), file, this, this, false);
                case 2:
                    return FileHelper.savePptToPdf(MainApp.getInstance().getActivePane(), file, this, this, false);
                default:
                    break;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only a return value of 1 counts as success, so any other code reports a failed
            // export.
            boolean result = (int) o == 1;
            // Recorded here so the cancel listener does not delete a finished PDF.
            successs = result;

            //结束标志
            MainApp.getInstance().setNoThreadLoadImage(true);

            if (result) {

                // The media scanner broadcast lets other apps see the new PDF.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(pdfPath)));
                activity.sendBroadcast(intent);
                if (pdfDialog != null && progressTextView != null) {
                    vProgressBar.setProgress(100);
                    progressTextView.setText(String.valueOf(100));
                }
                // Temp case: remove the existing file at the export path, copy the temp PDF there,
                // delete the temp copy, and point pdfPath at the final file. This way "view now"
                // opens the right file.
                if (isTemp) {
                    String exportPath = getPdfExportPath(activity, filePath);
                    File file = new File(exportPath);
                    if (file.exists())
                        file.delete();
                    FileUtil.copyFile(pdfPath, exportPath);
                    new File(pdfPath).delete();
                    pdfPath = exportPath;
                }

            }

            // The result dialog appears 500 ms after completion. showExportResultDialog dismisses
            // the progress dialog only after the result dialog is shown.
            new android.os.Handler().postDelayed(() -> showExportResultDialog(result), 500);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pdfDialog != null && !pdfDialog.isShowing()) {
                pdfDialog.show();
            }

            //开始标志
            MainApp.getInstance().setNoThreadLoadImage(false);
        }

        @Override
        public void onProgress(int progress) {

            // Progress is reported by the FileHelper export running in doInBackground, so it is
            // posted to the UI thread before touching views.
            activity.runOnUiThread(() -> updateProgress(progress));


        }
    }


    abstract class SubQuickOptionTextStyle extends QuickOptionAbstract {

        // 文本样式: 项目符号, 编号

        // 水平对齐: 左对齐, 居中对齐

        abstract void onMoreClicked();

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_wp_text_style;
        }

        @Override
        public boolean isGroupOptionRadio(int groupId) {
            // Both groups are not radio groups, so the checked item can be cleared. That arrives
            // as checkedId -1.
            return groupId == R.id.yozo_ui_option_quick_id_wp_text_style_group
                    || groupId == R.id.yozo_ui_option_quick_id_wp_para_hor_align_group
                    ? false : super.isGroupOptionRadio(groupId);
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_option_quick_id_wp_text_style_group) {
                // Clearing the list style sends action 62 with 0. Bullets send 1 and numbers send
                // 8, the same values setViewState maps back.
                if (checkedId == -1) {
                    performAction(62, 0);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_bullets_01) {
                    performAction(62, 1);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_numbers_01) {
                    performAction(62, 8);
                }
            } else if (groupId == R.id.yozo_ui_option_quick_id_wp_para_hor_align_group) {
                // Clearing alignment sends a different action (51) from selecting left (48) or
                // center (47).
                if (checkedId == -1) {
                    performAction(51, 1);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_left) {
                    performAction(48, 0);
                } else if (checkedId == R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_center) {
                    performAction(47, 1);
                }
            }
            // The base handler runs after the action has been performed.
            super.onGroupCheckedChanged(groupId, checkedId);
        }

        @Override
        public void onQuickOptionClicked(View view) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_wp_sub_quick_option_id_para_indent_decrease) {
                performAction(405, null);
            } else if (viewId == R.id.yozo_ui_wp_sub_quick_option_id_para_indent_increase) {
                performAction(406, null);
            }
        }

        @Override
        public void onQuickOptionMore() {
            onMoreClicked();
        }

        @Override
        void setViewState() {
            /* 文本样式 */
            Integer listStyle = (Integer) getActionValue(62);
            // The list-style group is refreshed only when action 62 has a value. Any value other
            // than 1 or 8 clears the selection.
            if (listStyle != null) {
                int id = -1;
                if (listStyle == 1) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_bullets_01;
                } else if (listStyle == 8) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_numbers_01;
                }
                optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_option_quick_id_wp_text_style_group, id);
            }
            /* 水平对齐 */
            Object[] rf = (Object[]) getActionValue(55);
            // The alignment group is always refreshed. Element 7 of the action 55 array selects
            // left for 0 and center for 1; anything else clears the selection.
            int id = -1;
            if (rf != null) {
                int runTypeId = (int) rf[7];
                if (runTypeId == 0) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_left;
                } else if (runTypeId == 1) {
                    id = R.id.yozo_ui_wp_sub_quick_option_id_para_hor_align_center;
                }
            }
            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_option_quick_id_wp_para_hor_align_group, id);
        }
    }

    abstract class SubQuickOptionPictureEffect extends QuickOptionAbstract {


        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_picture_effect_group;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        /**
         * Each row pairs a shadow type with its button id. Lookups go both ways, so the two
         * columns must stay one-to-one.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                //阴影类型
                {0, R.id.yozo_ui_ss_quick_option_id_picture_effect_01},
                {1, R.id.yozo_ui_ss_quick_option_id_picture_effect_02},
                {3, R.id.yozo_ui_ss_quick_option_id_picture_effect_03},
                {9, R.id.yozo_ui_ss_quick_option_id_picture_effect_04},
                {7, R.id.yozo_ui_ss_quick_option_id_picture_effect_05},
        };

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_ss_quick_option_id_picture_effect_group) {
                // An unmatched checkedId falls back to the first entry's shadow type, 0.
                int shadowType = SHAPE_EFFECT_SHADOW_MAP[0][0];
                for (int[] pos : SHAPE_EFFECT_SHADOW_MAP) {
                    if (checkedId == pos[1]) {
                        shadowType = pos[0];
                        break;
                    }
                }
                performAction(100, shadowType);
            }
        }

        abstract void onEffectMore();

        @Override
        public void onQuickOptionMore() {
            onEffectMore();
        }

        @Override
        void setViewState() {
            int shadowType = (int) getActionValue(100);
            // A shadow type missing from the map leaves nothing checked.
            int checkedId = -1;
            for (int[] pos : SHAPE_EFFECT_SHADOW_MAP) {
                if (shadowType == pos[0]) {
                    checkedId = pos[1];
                    break;
                }
            }

            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_ss_quick_option_id_picture_effect_group, checkedId);
        }
    }

    public class WpSubQuickOptionTableStyle extends QuickOptionAbstract {
        /**
         * Style values here must match those sent to action 130 in onGroupCheckedChanged, because
         * setViewState compares value[0] against this first column.
         */
        private final int[][] TABLE_STYLE = {
                {18, R.id.yozo_ui_wp_quick_option_id_table_style_01},
                {25, R.id.yozo_ui_wp_quick_option_id_table_style_02},
                {32, R.id.yozo_ui_wp_quick_option_id_table_style_03},
                {39, R.id.yozo_ui_wp_quick_option_id_table_style_04},
                {46, R.id.yozo_ui_wp_quick_option_id_table_style_05},
        };

        int mainOptionId;

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_free_table_style;
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_wp_quick_option_id_table_style_group) {
                if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_01) {
                    activity.performAction(130, new Integer(18));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_02) {
                    activity.performAction(130, new Integer(25));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_03) {
                    activity.performAction(130, new Integer(32));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_04) {
                    activity.performAction(130, new Integer(39));
                } else if (checkedId == R.id.yozo_ui_wp_quick_option_id_table_style_05) {
                    activity.performAction(130, new Integer(46));
                }
            }
        }

        @Override
        public void onQuickOptionMore() {
            // mainOptionId 0 means there is no main option to open before showing the table style
            // page.
            if (mainOptionId != 0) {
                showMainOptionFromQuick(mainOptionId, false);
            }
            showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_style_more);
        }

        @Override
        void setViewState() {
            int[] value = (int[]) getActionValue(130);
            int checkedId = -1;
            if (null != value) {
                for (int[] item : TABLE_STYLE) {
                    if (value[0] == item[0]) {
                        checkedId = item[1];
                        break;
                    }
                }
            }
            optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_wp_quick_option_id_table_style_group, checkedId);
        }
    }

    /**
     * 插入图片子快捷选项:
     * 图片
     * 拍照
     */
    public class SubQuickOptionInsertPicture extends QuickOptionAbstract implements View.OnClickListener {
        private View detailView;


        /**
         * The view is inflated once per instance and reused by getView.
         */
        SubQuickOptionInsertPicture() {
          detailView = View.inflate(activity, R.layout.yozo_ui_sub_quick_option_insert_picture, null);
            detailView.findViewById(R.id.yozo_ui_quick_option_id_insert_picture).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_quick_option_id_insert_take_photo).setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_quick_option_id_insert_picture) {
                /* 图片 */
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        // A null uri, as from a cancelled pick or photo, inserts nothing.
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
            } else if (viewId == R.id.yozo_ui_quick_option_id_insert_take_photo) {
                /* 拍照 */
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
            }
        }

        @Override
        void setViewState() {
        }
    }


    abstract class ObjectGradientFillOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView;
        private OptionGroupRecyclerView objectGradientFillView;
        private com.android.java.awt.Color[] colorArray;
        private float[] factorArray;


        /**
         * Uses the outer activity, so it must already be set when this option is constructed.
         */
        ObjectGradientFillOption() {
            super(activity.getResources().getString(R.string.yozo_ui_option_text_color_gradient));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_gradient_fill, null);
            objectGradientFillView = detailView.findViewById(R.id.yozo_ui_pg_option_id_object_gradient_fill);
            objectGradientFillView.setCallback(this);
            objectGradientFillView.setHasFixedSize(true);
            objectGradientFillView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group) {
                // Sends the checked preset index together with the colors and factors last read in
                // setViewState. setViewState must therefore run before any selection, or both
                // arrays are null.
                performAction(91,
                        new Object[]{checkedId, colorArray, factorArray});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {

        }

        @Override
        void setViewState(Object objects) {
            Object[] value = (Object[]) getActionValue(91);
            // value[0] is the current preset index, and -1 means no preset is checked.
            int hTile = (Integer) value[0];
            colorArray = (com.android.java.awt.Color[]) value[1];
            factorArray = (float[]) value[2];
            ArrayList<RasterImage> images = (ArrayList<RasterImage>) getActionValue(656);

            objectGradientFillView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    return new Object[]{position,
                            R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group,
                            images.get(position).getBitmap()};
                }

                @Override
                public int getItemCount() {
                    // The list always shows 18 presets, so the images list from action 656 needs
                    // at least 18 entries.
                    return 18;
                }
            });
            if (hTile != -1) {
                objectGradientFillView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group, hTile);
            }
        }
    }

}

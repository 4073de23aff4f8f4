package com.syrotro;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.ui.device.TouchFeedback;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.ExcelCellStyle;
import com.report.ReportTypeEdit.Insert;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.CellSizeSettingDialog;
import com.syrotro.ui.dialog.FullScreenBaseDialog;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import app.editor.ShapeObject;
import emo.commonkit.font.FontUtil;
import emo.main.MainApp;
import emo.main.Utils;
import java.util.ArrayList;
import java.util.Vector;
import com.report.ReportTypeEdit;

/**
 * Spreadsheet ribbon pages: one option page for editing cells and one for inserting objects.
 */
public class ViewControllerSS extends ViewControllerBase {

    /**
     * Edit page. Cell-formatting groups report through the recycler-view callbacks, toggles
     * through onCheckedChanged, and buttons through onClick.
     */
    private class SsEditOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupIconText.OnCheckedChangeListener, HorizontalNumberPicker.Callback {
        private View detailView;
        private OptionGroupRecyclerView cellFillColor, cellAlign, cellBorder,
                numberFormat, tableStyle;
        private OptionGroupIconText autoWrap, mergeSplit, resizeCellFitHeight, resizeCellFitWidth;
        private OptionGroupButton insertCell, deleteCell, clearCell, resizeCellManual, fontNameGroupButton;
        private TextView fontSizeText;

        SsEditOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit, null);
            fontSizeText = detailView.findViewById(R.id.current_font_size);
            cellFillColor = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_fill_color);
            cellAlign = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_align);
            cellBorder = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border);
            numberFormat = detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format);
            autoWrap = detailView.findViewById(R.id.yozo_ui_ss_option_id_auto_wrap);
            mergeSplit = detailView.findViewById(R.id.yozo_ui_ss_option_id_merge_split);
            resizeCellFitHeight = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_height);
            resizeCellFitWidth = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_width);
            insertCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_cell);
            deleteCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_delete_cell);
            clearCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_clear_cell);
            resizeCellManual = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_manual);
            tableStyle = detailView.findViewById(R.id.yozo_ui_ss_option_id_table_style);
            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_ss_option_id_font_name);
            fontNameGroupButton.setOnClickListener(this);
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            // The font-size view gets both a click listener and a number-picker callback. Size
            // changes come through the picker callback, so the click branch in onClick does
            // nothing.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_para_line_space).setOnClickListener(this);

            resizeCellFitHeight.setOnClickListener(this);
            resizeCellFitWidth.setOnClickListener(this);
            insertCell.setOnClickListener(this);
            deleteCell.setOnClickListener(this);
            clearCell.setOnClickListener(this);
            resizeCellManual.setOnClickListener(this);
            // Touch feedback is attached to the toggles and fit buttons only. The other groups get
            // just the list animation.
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_auto_wrap));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_merge_split));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_height));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_width));
            ((HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_size))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_style))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_color))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_indent))
                    .setCallback(this);
            cellFillColor.setCallback(this);
            cellAlign.setCallback(this);
            cellBorder.setCallback(this);
            numberFormat.setCallback(this);
            tableStyle.setCallback(this);
            autoWrap.setOnCheckedChangeListener(this);
            mergeSplit.setOnCheckedChangeListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_font_name) {
                showOption(R.id.yozo_ui_ss_option_id_font_name);
            } else if (id == R.id.yozo_ui_ss_option_id_font_size) {
                // Ignored on purpose; the HorizontalNumberPicker callback handles size changes.
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_para_line_space) {
                showOption(R.id.yozo_ui_ss_option_id_para_line_space);
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_fit_height) {
                performAction(374, null);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.ADAPT_ROW_HEIGHT.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_fit_width) {
                performAction(373, null);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.ADAPT_COLUMN_WIDTH.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell) {
                showOption(R.id.yozo_ui_ss_option_id_insert_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.INSERT_CELL.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell) {
                showOption(R.id.yozo_ui_ss_option_id_delete_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.DELETE_CELL.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell) {
                showOption(R.id.yozo_ui_ss_option_id_clear_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.CLEAR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_manual) {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.SET_ROW_COLUMN_SIZE.getName());
                // Reported before the dialog opens, so it is counted even if the user cancels.
                FullScreenBaseDialog dialog = new CellSizeSettingDialog(castActivity());
                dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Posted to the view so the keyboard is hidden after the dismissal has
                        // been handled, not while it is still in progress.
                        detailView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideSoftInput();
                            }
                        });
                    }
                });
                dialog.show();
            } else if (id == R.id.yozo_ui_option_group_button_remind) {
                // Element 1 of the font vector is cast to String and used as the font name. The
                // toast appears only when action 300 returns a value.
                Vector v_font = (Vector) getActionValue(300);
                if (v_font != null) {
                    String fontName = FontUtil.getFontDisplayName((String) v_font.get(1), true);
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind), fontName)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Only bit 0 of the action-294 value is read; the other bits do not affect the result.
         */
        private boolean getCellIsMerge() {
            int mergeCell = (Integer) getActionValue(294);
            return (mergeCell & 1) == 1;
        }

        /**
         * Brings the label and checked state in line with the selection, so the toggle shows
         * "cancel merge" only while the cells are merged.
         */
        private void initMergeCell() {
            boolean isMerge = getCellIsMerge();
            mergeSplit.setText(activity.getString(isMerge ? R.string.yozo_ui_ss_option_text_cancel_merge_cells : R.string.yozo_ui_ss_option_text_merge_cells));
            mergeSplit.setChecked(isMerge);
        }

        /**
         * Covers the cell-level groups only. The font name, size, style and paragraph controls
         * keep their current state.
         */
        private void setEditCellOptionsEnable(boolean enabled) {
            setViewEnabled(cellFillColor, enabled);
            setViewEnabled(cellAlign, enabled);
            setViewEnabled(cellBorder, enabled);
            setViewEnabled(numberFormat, enabled);
            setViewEnabled(tableStyle, enabled);
            setViewEnabled(autoWrap, enabled);
            setViewEnabled(mergeSplit, enabled);
            setViewEnabled(resizeCellFitHeight, enabled);
            setViewEnabled(resizeCellFitWidth, enabled);
            setViewEnabled(insertCell, enabled);
            setViewEnabled(deleteCell, enabled);
            setViewEnabled(clearCell, enabled);
            setViewEnabled(resizeCellManual, enabled);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupView, int itemId) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupView, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupView, int itemId, int checkedId) {

        }

        @Override
        public int getQuickOptionRes(boolean clicked) {
            return 0;
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText optionGroupIconText, boolean isChecked) {
            int id = optionGroupIconText.getId();
            if (id == R.id.yozo_ui_ss_option_id_auto_wrap) {
                // 自动换行
                performAction(296, isChecked);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.AUTO_LINE_BREAK.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_merge_split) {
                // The new state comes from the document, not from isChecked. Action 294 gets the
                // inverse of the current merge flag, and initMergeCell then reads it back so the
                // toggle matches the result.
                boolean isMerge = getCellIsMerge();
                performAction(294, !isMerge);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.MERGE_CELL.getName());
                initMergeCell();
            }
        }

    }

    /**
     * Insert page. It also keeps the recently used shape list in shared preferences under
     * "CurrentShape".
     */
    private class SsInsertOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View detailView;
        private View insertHyperlinkView;
        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;

        SsInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_insert, null);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_picture).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_take_photo).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_chart).setOnClickListener(this);
            insertHyperlinkView = detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_hyperlink);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_picture));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_take_photo));
            insertHyperlinkView.setOnClickListener(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_shape)).setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupView, int itemId) {

            // The shape group is reported on every click, including "more", before the shape is
            // resolved.
            if (groupView.getId() == R.id.yozo_ui_ss_option_id_insert_shape) {
                // Stays -1 for "more", so opening the full shape page records nothing in the
                // recent list.
                int shapeIndex = -1;
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.SHAPE.getName());
                if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_01) {
                    performAction(42, null);
                    shapeIndex = 6;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_02) {
                    performAction(41, new int[]{1, 1});
                    shapeIndex = 0;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_03) {
                    performAction(41, new int[]{2, 1});
                    shapeIndex = 13;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_04) {
                    performAction(41, new int[]{2, 9});
                    shapeIndex = 7;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_05) {
                    performAction(41, new int[]{2, 7});
                    shapeIndex = 8;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_more) {
                    showOption(R.id.yozo_ui_ss_option_id_insert_shape_more);
                }
                // Only shapes that were actually inserted here are added to the recent list.
                if (shapeIndex > -1) {
                    processCurrentShape(shapeIndex);
                }
            }
        }

        // keeps the six most recently used shapes
        private void processCurrentShape(int shapeIndex) {

            // An index already in the list keeps its position and is not moved to the end. The
            // oldest entry is the first-added one, not the least recently used.
            if (!currentShapeIndexList.contains(shapeIndex)) {
                currentShapeIndexList.add(shapeIndex);
            }
            // Each call adds at most one entry, so one removal keeps the cap. For example, [0, 6,
            // 13, 7, 8, 1] plus 2 becomes [6, 13, 7, 8, 1, 2].
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            // The whole list is saved after every insert, so the next setViewState reload sees it.
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupView, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupView, int itemId, int checkedId) {

        }

        @Override
        public int getQuickOptionRes(boolean fromMore) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object value) {
            // Both fields used by processCurrentShape are set here. That method depends on
            // setViewState having run first. The list is reloaded from preferences every time the
            // page state is refreshed.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            // A missing preference means there are no recent shapes yet; start empty.
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // A null array, or one that holds only null entries, counts as nothing selected.
            boolean objectSelected = false;
            ShapeObject[] shapeObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            if (shapeObjects != null) {
                for (ShapeObject shapeObject : shapeObjects) {
                    if (shapeObject != null) {
                        objectSelected = true;
                        break;
                    }
                }
            }
            // The hyperlink entry is shown only when no object is selected.
            insertHyperlinkView.setVisibility(objectSelected ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_insert_picture) {
                // Reported when the picker opens, whether or not an image is chosen. A null uri is
                // skipped, so nothing is inserted.
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(final Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.PICTURE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(final Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_chart) {
                showOption(R.id.yozo_ui_ss_option_id_insert_chart, 0);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.CHART.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_hyperlink) {
                // Drops rapid repeat taps so one gesture does not open the hyperlink flow twice.
                if (Utils.isFastClick()) {
                    return;
                }
                insertHyperlink(null);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.HYPERLINKS.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_comment) {
                MainApp.getInstance().getActiveTable().getEventProcessor().insertComment();
            }

        }

    }

}

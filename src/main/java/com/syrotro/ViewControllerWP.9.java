package com.syrotro;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;

import app.table.model.Table;

import com.android.java.awt.Color;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.SplitCellDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.TextControl;

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {

    private Integer fillColor;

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
            final SimpleTextView sttv = MainApp.getInstance().getWordProcessor().getTextView();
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
                 boolean isTrackMode =  sttv.getDocument().isTrackRevisions() && !TextControl.isEditable(sttv.getDocument(),sttv.getCaret().getPosition());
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
            final SimpleTextView sttv = MainApp.getInstance().getWordProcessor().getTextView();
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
                performAction(146, new Object[]{TABLE_Border_INDEX[index], Color.BLACK.getRGB(), 1, 0.5f});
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

}

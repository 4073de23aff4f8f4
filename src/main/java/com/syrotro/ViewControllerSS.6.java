package com.syrotro;

import android.view.View;
import com.android.java.awt.Color;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.CellBorderDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import java.util.Vector;

/*
 * Spreadsheet view controller. The inner option classes here cover signing, editing cell
 * borders and font names, and clearing, deleting and inserting cells.
 */
public class ViewControllerSS extends ViewControllerBase {

    /**
     * This selects the source used by getDefaultFont. Only the values 0, 1 and 2 are recognised
     * there.
     */
    private int editMode = 0;

    private class SsSignOption extends SignOption {

        private SsSignOption() {
            super();
        }

        @Override
        void init() {
            // The pen type list is replaced with the spreadsheet-specific array of sign types.
            OptionGroupRecyclerView signTypeOptionView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signTypeOptionView.setData(R.array.yozo_ui_option_group_ss_sign_type_group);
        }
    }

    private class SsEditFontNameOption extends CommonEditFontNameOption {

        private SsEditFontNameOption() {
            super();
        }

        @Override
        String getDefaultFont() {
            // Modes 0, 1 and 2 read the font name from different sources. Mode 0 reads index 1 of
            // a Vector returned for action 300. Modes 1 and 2 read index 1 of an Object[] returned
            // for action 55. A missing value gives null, and any other mode gives an empty string,
            // so callers see two different "no font" results.
            if (editMode == 0) {
                Vector cellInfoVector = (Vector) getActionValue(300);
                if (cellInfoVector == null) {
                    return null;
                } else {
                    return (String) cellInfoVector.get(1);
                }
            } else if (editMode == 1 || editMode == 2) {
                Object[] cellInfo = ((Object[]) getActionValue(55));
                if (cellInfo == null) {
                    return null;
                } else {
                    return (String) cellInfo[1];
                }
            }
            return "";
        }
    }

    //region 设置单元格边框
    private class SsEditCellBorderOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;

        SsEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_more, null);
            OptionGroupRecyclerView cellBorderGroupAll = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_all);
            cellBorderGroupAll.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            cellBorderGroupAll.setCallback(this);

            // The "more" entry is outside the preset group, so it uses a plain click listener
            // rather than the group callback.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        /**
         * The border page shows no state from the current selection, so nothing is updated here.
         */
        @Override
        void setViewState(Object actionValue) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            // Only clicks from the preset border group produce a border action. The group is
            // checked by the id of the view that calls back.
            if (groupRecyclerView.getId() == R.id.yozo_ui_ss_option_id_cell_border_all) {
                int type = 0;
                if (id == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                    type = 0;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                    type = 1;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                    type = 2;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                    type = 3;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                    type = 4;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                    type = 5;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                    type = 6;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                    type = 7;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                    type = 8;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                    type = 9;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                    type = 10;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                    type = 11;
                }
                // The clicked item picks a type from 0 to 11, in order from all borders to right
                // oblique. The colour is always black, and the last two values are always 0 and
                // 0.5f. An id not in the list leaves type at 0, which sends the same request as
                // all borders.
                performAction(146, new Object[]{type, Color.BLACK.getRGB(), 0, 0.5f});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_cell_border_more) {
                // Every click on "more" builds and shows a new dialog.
                new CellBorderDialog(castActivity()).show();
            }
        }

    }
    //endregion

    //region 清除单元格
    private class SsClearCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView clearCellView;

        public SsClearCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_clear_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The inflated layout's root view must itself be an OptionGroupRecyclerView, or this
            // cast throws.
            clearCellView = (OptionGroupRecyclerView) contentView;
            clearCellView.setData(R.array.yozo_ui_option_group_ss_clear_cell);
            clearCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return clearCellView;
        }

        @Override
        void setViewState(Object o) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            // The outer controller is named explicitly so performAction is sent through
            // ViewControllerSS.
            ViewControllerAbstract controllerAbstract = ViewControllerSS.this;
            int viewId = 0;
            if (id == R.id.yozo_ui_ss_option_id_clear_cell_content) {
                viewId = 1;
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell_format) {
                viewId = 2;
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell_all) {
                viewId = 0;
            } else {
                // Clear all sends 0, so 0 cannot mean "no choice". Unknown ids must return here
                // instead of falling through to action 370.
                return;
            }
            controllerAbstract.performAction(370, viewId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }
    //endregion

    //region 删除单元格

    private class SsDeleteCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView deleteCellView;

        public SsDeleteCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_delete_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The root of the shared icon-text-mark layout is cast directly, the same as the clear
            // page.
            deleteCellView = (OptionGroupRecyclerView) contentView;
            deleteCellView.setData(R.array.yozo_ui_option_group_ss_delete_cell);
            deleteCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return deleteCellView;
        }

        @Override
        void setViewState(Object o) {
            int selectedCellsType = (Integer) getActionValue(611);

            // Selection type 1 leaves only column deletion enabled, and type 2 leaves only row
            // deletion enabled. Type 3 disables all four items, and any other value enables all
            // four. All four items are set in every branch, so no state carries over from an
            // earlier selection.
            switch (selectedCellsType) {
                //当整行或整列被选择的时候，不能够选择移动
                case 1:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, true);
                    break;
                case 2:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, false);
                    break;
                case 3:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, false);
                    break;
                default:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, true);
                    break;
            }

            // The list is refreshed only after all four enabled flags are set, so a single redraw
            // shows the whole new state.
            deleteCellView.refresh();
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            int action = -1;
            if (id == R.id.yozo_ui_ss_option_id_delete_cell_move_left) {
                action = 232;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_move_up) {
                action = 233;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_row) {
                action = 234;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_column) {
                action = 235;
            }
            // The value -1 marks an id that matched no delete item, and in that case no action is
            // sent. Delete items map to 232 to 235 in list order.
            if (action != -1) {
                performAction(action, null);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }
    //endregion

    //region 插入单元格

    private class SsInsertCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView insertCellView;

        public SsInsertCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_insert_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The root of the shared layout is cast directly, so this page depends on the same
            // layout root type as the clear and delete pages.
            insertCellView = (OptionGroupRecyclerView) contentView;
            insertCellView.setData(R.array.yozo_ui_option_group_ss_insert_cell);
            insertCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return insertCellView;
        }

        @Override
        void setViewState(Object o) {
            int selectedCellsType = (Integer) getActionValue(611);

            // This uses the same rules as the delete page: 1 keeps only column insertion, 2 keeps
            // only row insertion, 3 disables everything, and any other value enables everything.
            // Keep the two pages in step when changing either one.
            switch (selectedCellsType) {
                //当整行或整列被选择的时候，不能够选择移动
                case 1:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, true);
                    break;
                case 2:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, false);
                    break;
                case 3:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, false);
                    break;
                default:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, true);
                    break;
            }

            // The refresh is deferred until every flag is written, as on the delete page.
            insertCellView.refresh();
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            int action = -1;
            if (id == R.id.yozo_ui_ss_option_id_insert_cell_move_right) {
                action = 228;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_move_down) {
                action = 229;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_row) {
                action = 230;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_column) {
                action = 231;
            }
            // Insert items map to 228 to 231 in list order, and -1 means no insert item matched.
            if (action != -1) {
                performAction(action, null);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }

    //endregion
}

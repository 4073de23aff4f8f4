package com.syrotro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.vivo.office.R;
import emo.commonobj.FlaggedValue;
import java.util.Vector;

/**
 * This controller supplies the spreadsheet quick bars for read mode, cell selection, in-cell text
 * editing, clearing and signing.
 */
public class ViewControllerSS extends ViewControllerBase {
    /**
     * Mode 0 reads cell style through action 300. Modes 1 and 2 read it through action 55.
     */
    private int editMode = 0;
    /**
     * This colour is applied by the font-colour button and tinted into its icon.
     */
    private Integer textColor;
    private String doc_state;

    private class SsQuickOptionReadMode extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_read_quick_bar;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_ss_full_screen) {
                showFullScreen();
            } else if (id == R.id.yozo_ui_quick_option_ss_frozen) {
                // The state is read before toggling, so r is the old state. A position above -1
                // means panes are frozen, and -1 means none.
                int frozenPos = (int) getActionValue(363);
                boolean r = frozenPos > -1;
                performAction(363, !r);
                // The icon and tooltip show the action the next tap will do, so they flip to match
                // the state after the toggle. If r was true (now unfrozen), they offer freezing
                // again. This mirrors setViewState.
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_quick_option_ss_frozen,
                        r ? R.drawable.yozo_ui_ss_sub_menu_item_icon_frozen
                                : R.drawable.yozo_ui_ss_sub_menu_item_icon_unfrozen
                );
                optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_frozen,
                        r ? com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze
                                : com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_unfreeze);

                // This runs after the freeze toggle and the icon update.
                performAction(2, true);
            } else if (id == R.id.yozo_ui_quick_option_ss_sort_asc) {
                performAction(368, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_sort_desc) {
                performAction(369, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_position) {
                ((AppFrameActivity) activity).showFindLayout(1);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_quick_option_ss_filter) {
                performAction(494, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_hide_header) {
                // A checked box hides the item, so the flag passed is inverted.
                performAction(154, !isChecked);
            } else if (id == R.id.yozo_ui_quick_option_ss_hide_grid_line) {
                performAction(140, !isChecked);
            }
        }

        @Override
        void setViewState() {
            boolean auto = (boolean) getActionValue(494);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_ss_filter, auto);

            int frozenPos = (int) getActionValue(363);
            boolean frozen = frozenPos > -1;
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_quick_option_ss_frozen,
                    frozen ? R.drawable.yozo_ui_ss_sub_menu_item_icon_unfrozen
                            : R.drawable.yozo_ui_ss_sub_menu_item_icon_frozen
            );
            optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_frozen,
                    frozen ? com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_unfreeze
                            : com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze);

        }
    }

    private class SsQuickOptionEditMode extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_edit_quick_bar;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_quick_option_ss_merge_cell) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.MERGE_SPLIT.getName());
                // The merge state is read before the toggle and inverted, so isChecked is not
                // used. initMergeCell then re-reads it, so the check and tooltip follow the
                // document rather than the tap.
                boolean isMerge = getCellIsMerge();
                performAction(294, !isMerge);
                initMergeCell();
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.BOLD.getName());
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_auto_wrap) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.AUTO_LINE_BREAK.getName());
                performAction(296, isChecked);
            }
        }

        private boolean getCellIsMerge() {
            boolean ret = false;
            try {
                // A null or non-Integer value throws here and is caught, leaving ret false. Only
                // bit 0 marks a merged cell.
                int flag = (Integer) getActionValue(294);
                ret = ((flag & 1) == 1);
            } catch (Exception e) {
            }
            return ret;
        }

        private void initMergeCell() {
            boolean isMerge = getCellIsMerge();
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_ss_merge_cell, isMerge);
            optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_merge_cell,
                    isMerge ? R.string.yozo_ui_ss_option_text_cancel_merge_cells
                            : R.string.yozo_ui_ss_option_text_merge_cells);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.FONT_COLOR.getName());
                Integer color = null;
                // Modes 1 and 2 read the style array from action 55, where index 2 is the font
                // colour. Mode 0 reads the cell-style vector from action 300, where index 2 is
                // also the colour. Any other mode leaves color null.
                if (editMode == 1
                        || editMode == 2) {
                    Object[] stat = (Object[]) getActionValue(55);
                    if(stat != null) {
                        color = (Integer) stat[2];
                    }
                } else if (editMode == 0) {
                    Vector curCellStyle = (Vector) getActionValue(300);
                    if (curCellStyle != null) {
                        color = (Integer) curCellStyle.get(2);
                    }
                }

                // If the current colour is known and differs from textColor, the button applies
                // textColor directly. If they are equal or the colour is unknown, the full colour
                // picker opens instead. textColor is unboxed here, so it must be set whenever
                // color is non-null.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                // Cell editing is entered before the sound-input option is shown.
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_cell_fill_color) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.FILL.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_cell_fill_color_more);
            } else if (id == R.id.yozo_ui_quick_option_ss_insert_cell) {
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_insert_cell);
            } else if (id == R.id.yozo_ui_quick_option_ss_delete_cell) {
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_delete_cell);
            } else if (id == R.id.yozo_ui_quick_option_ss_insert) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.INSERT.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_insert);
            }else if (id == R.id.yozo_ui_ss_sub_quick_option_id_card_view){
                ReportHelper.DocStat stat = ReportHelper.DocStat.Edit;
                ReportHelper.reportDocStatEvent(stat.getName());
                // The reported stat name is kept in doc_state before the card-view dialog opens.
                doc_state = stat.getName();
                showCardViewTipDialog(showCardViewTask);
            }
        }

        @Override
        void setViewState() {
            initMergeCell();
            // This unboxes directly, so action 296 must return a non-null Boolean.
            boolean autoWrap = (boolean) getActionValue(296);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_auto_wrap,
                    autoWrap);


            Boolean isBold = false;
            if (editMode == 1
                    || editMode == 2) {
                Object[] stat = (Object[]) getActionValue(55);
                if(stat != null) {
                    isBold = (Boolean) stat[3];
                }
            } else if (editMode == 0) {
                // In mode 0 boldness comes from action 301 rather than from the style vector.
                isBold = (boolean) getActionValue(301);
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold,
                    isBold);

            Drawable iconOfFontColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            iconOfFontColor = makeColorIcon(activity, iconOfFontColor, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color,
                    iconOfFontColor);

            FlaggedValue fv = (FlaggedValue) getActionValue(240);
            Integer bkColor;
            // A fill colour is taken only when the flagged value exists and is not enabled. A
            // missing value falls back to -1, and so does every other case.
            if(fv != null && !fv.enabled) {
                bkColor = fv.value != null ? fv.value : -1;
            } else {
                bkColor = -1;
            }
            if(bkColor != null) {
                Drawable iconOfFillColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                iconOfFillColor = makeColorIcon(activity, iconOfFillColor, bkColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_cell_fill_color,
                        iconOfFillColor);
            }
            // The sign sub-option is shown only when action 517 reports 2, and removed otherwise.
            int edit = (int)getActionValue(517);
            if (edit == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_ss_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_ss_sign);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }
    }

    private class SsQuickOptionCellEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_cell_select_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                // The soft keyboard is asked to hide before the colour check runs.
                activity.hideSoftInput();
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.FONT_COLOR.getName());
                Integer color = null;
                if (editMode == 1
                        || editMode == 2) {
                    Object[] curCellStyle = (Object[]) getActionValue(55);
                    if(curCellStyle != null) {
                        color = (Integer) curCellStyle[2];
                    }
                } else if (editMode == 0) {
                    Vector<?> curCellStyle = (Vector<?>) getActionValue(300);
                    color = (Integer) curCellStyle.get(2);
                }

                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    final int callbackOption = R.id.yozo_ui_ss_option_id_font_color_more;
                    // The panel switch runs 100 ms later, after the soft-input hide requested
                    // above, instead of in the same call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                            showOptionFromQuick(callbackOption);
                        }
                    }, 100);
                }

            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_new_line) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.CELL_LINE_BREAK.getName());
                performAction(391, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.BOLD.getName());
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_strikeout) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.DELETE_LINE.getName());
                performAction(59, isChecked);
            }
        }

        @Override
        void setViewState() {
            Boolean isBold = false;
            Boolean isStrike = false;

            if (editMode == 1
                    || editMode == 2) {
                Object[] stat = (Object[]) getActionValue(55);
                if(stat != null) {
                    isBold = (Boolean) stat[3];
                    isStrike = (Boolean) stat[6];
                }
            } else if (editMode == 0) {
                Vector curCellStyle = (Vector) getActionValue(300);
                isBold = (Boolean) curCellStyle.get(7);
                // Strikeout counts as on only when the flag at index 9 is true and the count at
                // index 10 is positive.
                isStrike = ((Boolean) curCellStyle.get(9)) & (((Integer) curCellStyle.get(10) > 0));
            }

            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold,
                    isBold);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_strikeout,
                    isStrike);

            Drawable iconOfFontColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            iconOfFontColor = makeColorIcon(activity, iconOfFontColor, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color,
                    iconOfFontColor);
        }
    }

    private class SsQuickOptionCellClear extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_ss_clear_cell_group;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // The button ids map to clear options: 0 clears everything, 1 clears content, and 2
            // clears format. Unknown ids return without performing any action.
            int option;
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_cell_all) {
                option = 0;
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_cell_content) {
                option = 1;
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_format) {
                option = 2;
            } else {
                return;
            }
            performAction(370, option);
        }

        @Override
        void setViewState() {
        }

        @Override
        public boolean hasMore() {
            // This group opens no further panel.
            return false;
        }
    }


    private class SsQuickOptionSign extends QuickOptionSign {
        /**
         * This points the shared sign quick option at the spreadsheet resource arrays and ids.
         */
        SsQuickOptionSign() {
            super();
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_ss_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_ss_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_ss_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_ss_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_ss_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_ss_edit;
        }
    }
}

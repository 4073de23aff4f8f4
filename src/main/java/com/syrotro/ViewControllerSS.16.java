package com.syrotro;
import android.view.View;
import android.widget.TextView;
import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.ExcelCellStyle;
import com.report.ReportTypeEdit.TextStyle;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import java.util.Vector;
import com.report.ReportTypeEdit;

/**
 * Spreadsheet edit controller that remembers the last fill and text colors applied, and an edit
 * mode that decides where the current font color is read from.
 */
public class ViewControllerSS extends ViewControllerBase
{
      private Integer fillColor = null;
      private Integer textColor = null;
      private int editMode = 0;
      /**
       * Receives the callbacks from the spreadsheet edit panel: font size, option groups,
       * checkable items and quick options. It turns them into numbered actions.
       */
      private class SsEditOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback,
          OptionGroupIconText.OnCheckedChangeListener, HorizontalNumberPicker.Callback
    {
        private TextView fontSizeText;
        private OptionGroupRecyclerView cellAlign;

        public SsEditOption()
        {
            // Both views are looked up once from detailView, so that view must already contain
            // these ids when the option is built.
            this.fontSizeText = ((TextView) detailView.findViewById(R.id.current_font_size));
            this.cellAlign = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_align);
        }

       @Override
        public void onValueChanged(HorizontalNumberPicker numberPicker, float value)
        {
            if (numberPicker.getId() == R.id.yozo_ui_ss_option_id_font_size)
            {
                // The label drops the fraction, so 10.5 shows as "10", while action 128 receives
                // the full float.
                this.fontSizeText.setText("" + (int) value);
                ViewControllerSS.this.performAction(128, value);
            }
        }

       @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int checkedGroupId, int checkedId)
        {
            Integer formatValue;

            if (group.getId() == R.id.yozo_ui_ss_option_id_font_color)
            {
                // checkedId is reused: from here on it holds a resolved color int, not a view id.
                // Any id not listed below falls through to black.
                if (checkedId == R.id.yozo_ui_ss_option_id_font_color_blue)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_green)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_yellow)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_red) {
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
                }
                ViewControllerSS.this.performAction(61, checkedId);
                // Cached only after action 61 has been sent with the same color.
                ViewControllerSS.this.textColor = checkedId;
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers)
            {
                // Bullet styles 1 to 5 go through the activity. Other ids, such as the more item,
                // do nothing here; onItemClicked handles them.
                if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_01)
                    ViewControllerSS.this.activity.performAction(62, 1);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_02)
                    ViewControllerSS.this.activity.performAction(62, 2);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_03)
                    ViewControllerSS.this.activity.performAction(62, 3);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_04)
                    ViewControllerSS.this.activity.performAction(62, 4);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_05) {
                    ViewControllerSS.this.activity.performAction(62, 5);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_para_hor_align)
            {
                // Each paragraph alignment has its own action code. The argument is the option's
                // position, 0 to 4, in the order listed.
                if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_left) {
                    ViewControllerSS.this.performAction(48, 0);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_center) {
                    ViewControllerSS.this.performAction(47, 1);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_right) {
                    ViewControllerSS.this.performAction(49, 2);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_both) {
                    ViewControllerSS.this.performAction(51, 3);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_disperse) {
                    ViewControllerSS.this.performAction(610, 4);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_fill_color)
            {
                if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_blue)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_green)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_yellow)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_red)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                }
                else
                {
                    // Any unmatched id sends null to action 240 and also stores null in fillColor.
                    formatValue = null;
                }

                ViewControllerSS.this.performAction(240, formatValue);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FILL_COLOR.getName());
                // Stored after the action runs, so fillColor holds the value last sent, null
                // included.
                fillColor = formatValue;
            } else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_align) {

                // Reported for every change in this group, but only the vertical-align subgroup is
                // acted on below. Horizontal alignment is handled in onItemCheckedChanged.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.CELL_TEXT_ALIGN_TYPE.getName());
                if (checkedGroupId == R.id.yozo_ui_ss_option_id_cell_ver_align_group) {
                    if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_top) {
                        // Vertical top, middle and bottom each have their own action code; the
                        // argument is always 1.
                        ViewControllerSS.this.performAction(125, Integer.valueOf(1));
                    } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_middle) {
                        ViewControllerSS.this.performAction(126, Integer.valueOf(1));
                    } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_bottom) {
                        ViewControllerSS.this.performAction(127, Integer.valueOf(1));
                    }
                }
            }
        }

       @Override
        public void onItemClicked(OptionGroupRecyclerView group, int selectedId)
        {
            if (group.getId() == R.id.yozo_ui_ss_option_id_font_color)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_font_color_more)
                {
                    Integer integer = null;
                    // Modes 1 and 2 read the current color from the cell array of action 55; every
                    // other mode reads from the vector of action 300. In both, index 2 must hold
                    // an Integer or null.
                    if (editMode != 1 && editMode != 2)
                    {
                        Vector vector = (Vector) ViewControllerSS.this.getActionValue(300);
                        if (vector != null)
                        {
                            integer = (Integer) vector.get(2);
                        }
                    }
                    else
                    {
                        Object[] cells = (Object[]) ViewControllerSS.this.getActionValue(55);
                        if (cells != null)
                        {
                            integer = (Integer) cells[2];
                        }
                    }

                    int defaultColor;
                    if (integer != null)
                    {
                        defaultColor = integer;
                    }
                    else
                    {
                        // Used when neither source yields a color, including when the action
                        // returns null.
                        defaultColor = -1;
                    }
                    // The resolved color is passed on as the starting value of the more-colors
                    // option.
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_font_color_more, Integer.valueOf(defaultColor));
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_item_bullets_numbers_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_item_bullets_numbers_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_para_indent)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_para_indent_decrease)
                {
                    // Indent decrease and increase take no argument; each is a single step per
                    // click.
                    ViewControllerSS.this.performAction(405, null);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_para_indent_increase)
                {
                    ViewControllerSS.this.performAction(406, null);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_fill_color)
            {
                // Reported on any click in the fill group. The color itself is applied in
                // onGroupCheckedChanged; a click here only opens the more panel.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FILL_COLOR.getName());
                if (selectedId == R.id.yozo_ui_ss_option_id_cell_fill_color_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_cell_fill_color_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_border)
            {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FRAME.getName());
                // Border ids map to type codes 0 to 4. An unknown id falls back to 0, the same as
                // all-border.
                if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_all_border)
                {
                    selectedId = 0;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_outside_border)
                {
                    selectedId = 1;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_inside_border)
                {
                    selectedId = 2;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_border_none)
                {
                    selectedId = 3;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_top_border)
                {
                    selectedId = 4;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_cell_border_more);
                    // Returns early so that no border action is sent when only the more panel is
                    // opened.
                    return;
                }
                else
                {
                    selectedId = 0;
                }

                // Each border is sent as type code, opaque black RGB, 0 and 0.5f, in that order.
                ViewControllerSS.this.performAction(146, new Object[]{selectedId, Color.BLACK.getRGB(), 0, 0.5f});

            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_number_format)
            {
                // Reported before the branch, so clicks on the more item are counted too.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.NUM_FORMAT.getName());
                if (selectedId == R.id.yozo_ui_ss_option_id_number_format_01)
                {
                    ViewControllerSS.this.performAction(211, null);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_02)
                {
                    ViewControllerSS.this.performAction(216, 0);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_03)
                {
                    // These three actions run in this order for format 03; keep the sequence
                    // together.
                    ViewControllerSS.this.performAction(213, Boolean.TRUE);
                    ViewControllerSS.this.performAction(214, 0);
                    ViewControllerSS.this.performAction(212, 2);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_04)
                {
                    // Actions 225 with 1 and 225 with -1 form a pair; only the sign differs.
                    ViewControllerSS.this.performAction(225, 1);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_05)
                {
                    ViewControllerSS.this.performAction(225, -1);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_number_format_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_table_style)
            {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.TABLE_STYLE.getName());
                // Style values step by 7 from one item to the next: 18, 25, 32, 39, 46. As with
                // bullets, they go to activity.performAction, not this controller's performAction.
                if (selectedId == R.id.yozo_ui_ss_option_id_table_style_01)
                {
                    ViewControllerSS.this.activity.performAction(130, 18);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_02)
                {
                    ViewControllerSS.this.activity.performAction(130, 25);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_03)
                {
                    ViewControllerSS.this.activity.performAction(130, 32);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_04)
                {
                    ViewControllerSS.this.activity.performAction(130, 39);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_05)
                {
                    ViewControllerSS.this.activity.performAction(130, 46);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_table_style_more);
                }
            }

        }

       @Override
       public void onItemCheckedChanged(OptionGroupRecyclerView optionGroup, int itemId, boolean isChecked)
       {
           if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_font_style)
           {
               // Each font style toggle sends its checked state to its own action, then reports
               // the style name.
               if (itemId == R.id.yozo_ui_ss_option_id_font_bold)
               {
                   ViewControllerSS.this.performAction(56, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.BOLD.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_italic)
               {
                   ViewControllerSS.this.performAction(57, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.ITALIC.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_strickout)
               {
                   ViewControllerSS.this.performAction(59, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.STRIKE_THROUGH.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_underline)
               {
                   ViewControllerSS.this.performAction(60, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.UNDERLINE.getName());
               }

           }
           else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_cell_align)
           {
               // Checking one horizontal alignment unchecks the other two, so at most one stays
               // checked. Unchecking any of them sends action 50 with null instead.
               if (isChecked)
               {
                   if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_left)
                   {
                       ViewControllerSS.this.performAction(48, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, false);
                   }
                   else if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_center)
                   {
                       ViewControllerSS.this.performAction(47, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, false);
                   }
                   else if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_right)
                   {
                       ViewControllerSS.this.performAction(49, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                   }

               }
               else
               {
                   ViewControllerSS.this.performAction(50, null);
               }
           }

       }

       @Override
        public void onQuickOptionClicked(int optionId)
        {
            // Quick options are passed unchanged to the controller.
            ViewControllerSS.this.quickClickAction(optionId);
        }
    }
}

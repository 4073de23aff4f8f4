package com.syrotro;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.ui.device.TouchFeedback;

import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.commonkit.font.FontUtil;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * 文字处理  控制器
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {


    /**
     * Holds the last font colour chosen in the edit panel. It stays null until one is picked.
     */
    private Integer textColor;

    private class WpEditOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener,
            OptionGroupRecyclerView.Callback,
            HorizontalNumberPicker.Callback {

        /**
         * These four values are constant variables, so they can serve as case labels in
         * setViewState and as the column count sent with action 54. Making them non-final or
         * computing them at run time would break that switch.
         */
        private final int COLUMUN_1 = 1;

        private final int COLUMUN_2 = 2;

        private final int COLUMUN_3 = 3;

        private final int COLUMUN_4 = 4;

        private View detailView;

        private OptionGroupButton fontNameGroupButton;

        private TextView fontSizeText;

        WpEditOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_edit, null);

            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_name);
            fontNameGroupButton.setOnClickListener(this);
            // The remind icon inside the font name button shares this listener. onClick tells it
            // apart by its id and shows a toast naming the font.
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_text_style).setOnClickListener(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space).setOnClickListener(this);

            ((HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size)).setCallback(this);
            fontSizeText = detailView.findViewById(R.id.current_font_size);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_style)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_color)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_highlight_color)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets_numbers)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_hor_align)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_indent)).setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns)).setCallback(this);

            // 添加交错动画
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            // Only the line space item gets alpha touch feedback.
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_para_line_space));
        }

        @Override
        public int getQuickOptionRes(boolean isQuickOptionLand) {
            // Returns 0, which is never a valid Android resource id, for both orientations.
            return 0;
        }

        @Override
        public View getView() {
            // Returns the same view inflated once in the constructor.
            return detailView;
        }

        /**
         * Ids not listed below are ignored.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // These three items open their own option pages using the clicked view's id.
            if (viewId == R.id.yozo_ui_wp_option_id_font_name
                    || viewId == R.id.yozo_ui_wp_option_id_para_line_space
                    || viewId == R.id.yozo_ui_wp_option_id_text_style) {
                showOption(viewId);
            } else if (viewId == R.id.yozo_ui_option_group_button_remind) {
                // values[1] is the current font name. Nothing is shown when action 55 returns
                // null.
                Object[] values = (Object[]) getActionValue(55);
                if (values != null) {
                    String fontName = FontUtil.getDisplayFontName((String) values[1], true);
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind),
                            fontName), Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Maps a bullet or number item id to the index sent with action 62. Bullets are 1 to 6 and
         * numbers are 7 to 13, for example numbers_03 gives 9. Any other id gives 0.
         */
        private int getBulletIndex(int orderIndex) {
            int index = 0;

            if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_01) {
                index = 1;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_02) {
                index = 2;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_03) {
                index = 3;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_04) {
                index = 4;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_05) {
                index = 5;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_bullets_06) {
                index = 6;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_01) {
                index = 7;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_02) {
                index = 8;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_03) {
                index = 9;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_04) {
                index = 10;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_05) {
                index = 11;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_06) {
                index = 12;
            } else if (orderIndex == R.id.yozo_ui_wp_option_id_item_numbers_07) {
                index = 13;
            }
            return index;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupId, int checkedItemId) {
            int viewId = group.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_font_color) {
                // Falls back to opaque black when the checked item is not in FONT_COLOR_MAP. That
                // colour is then applied and remembered like any other.
                int color = 0xff000000;
                for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                    if (checkedItemId == FONT_COLOR_MAP[i][1]) {
                        color = FONT_COLOR_MAP[i][0];
                        break;
                    }
                }
                // The colour is applied first and then kept in textColor, so textColor always
                // matches the last colour sent through action 61.
                performAction(61, color);
                textColor = color;
            } else if (viewId == R.id.yozo_ui_wp_option_id_highlight_color) {
                // Falls back to opaque white when the checked item is not in HIGHLIGHT_COLOR_MAP.
                int color = 0xffffffff;
                for (int i = 0; i < HIGHLIGHT_COLOR_MAP.length; i++) {
                    if (checkedItemId == HIGHLIGHT_COLOR_MAP[i][1]) {
                        color = HIGHLIGHT_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(534, color);
            } else if (viewId == R.id.yozo_ui_wp_option_id_item_bullets_numbers) {
                performAction(62, getBulletIndex(checkedItemId));
                // Picking any bullet or number style is reported as a document type switch for WP.
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.WP.getType());
            } else if (viewId == R.id.yozo_ui_wp_option_id_para_hor_align) {
                // Each alignment uses its own action id with argument 1, unlike the 0 to 4 index
                // read back in setViewState.
                if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_left) {
                    performAction(48, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.LEFT_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_center) {
                    performAction(47, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.CENTER_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_right) {
                    performAction(49, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.RIGHT_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_both) {
                    performAction(51, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.BOTH_END_ALIGN.getName());
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_para_hor_align_disperse) {
                    performAction(610, 1);
                    ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.ParaAlign.DISTRIBUTE_ALIGN.getName());
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_columns) {
                if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_1) {
                    performAction(54, COLUMUN_1);
                    // The reported column count is the text form of the count sent with action 54.
                    ReportHelper.reportColumnNum("1");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_2) {
                    performAction(54, COLUMUN_2);
                    ReportHelper.reportColumnNum("2");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_3) {
                    performAction(54, COLUMUN_3);
                    ReportHelper.reportColumnNum("3");
                } else if (checkedItemId == R.id.yozo_ui_wp_option_id_columns_4) {
                    performAction(54, COLUMUN_4);
                    ReportHelper.reportColumnNum("4");
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_wp_option_id_font_style) {
                if (itemId == R.id.yozo_ui_wp_option_id_font_bold) {
                    performAction(56, isChecked);
                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.BOLD.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_italic) {
                    performAction(57, isChecked);
                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.ITALIC.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_underline) {
                    performAction(60, isChecked);

                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.UNDERLINE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_font_strickout) {
                    performAction(59, isChecked);

                    ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.WP.getType(),
                            ReportTypeEdit.TextStyle.STRIKE_THROUGH.getName());
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // A "more" item only opens its detail page when it is clicked in its own group.
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_wp_option_id_font_color && itemId == R.id.yozo_ui_wp_option_id_font_color_more) {
                showOption(R.id.yozo_ui_wp_option_id_font_color_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_highlight_color && itemId == R.id.yozo_ui_wp_option_id_highlight_color_more) {
                showOption(R.id.yozo_ui_wp_option_id_highlight_color_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_item_bullets_numbers && itemId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_more) {
                showOption(R.id.yozo_ui_wp_option_id_item_bullets_numbers_more);
            } else if (groupId == R.id.yozo_ui_wp_option_id_para_indent) {
                if (itemId == R.id.yozo_ui_wp_option_id_para_indent_decrease) {
                    performAction(405, null);
                } else if (itemId == R.id.yozo_ui_wp_option_id_para_indent_increase) {
                    performAction(406, null);
                }
                // This report fires for any item clicked in the indent group, not only for the
                // decrease and increase items.
                ReportHelper.reportSeventhButton();
            }
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            // Quick options that open the panel expand it before scrolling to an item or switching
            // the main option.
            if (quickOptionId == R.id.yozo_ui_quick_option_wp_soft_input) {
                performAction(614, null);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_font_attr) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_font_name);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_para_attr) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_item_bullets_numbers);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_insert) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT.getName());
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_insert);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_wp_sign) {
                optionView.setExpanded(true);
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_wp_sign);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker numberPicker, float value) {
            if (numberPicker.getId() == R.id.yozo_ui_wp_option_id_font_size) {
                // The label drops the fraction, so 10.5 shows as "10", while the full float goes
                // to action 128.
                fontSizeText.setText("" + (int) value);
                performAction(128, value);
            }
        }

        @Override
        void setViewState(Object obj) {
            // 字体名称
            Object[] values = (Object[]) getActionValue(55);
            // The array from action 55 is read by fixed position. [0] is the size as an Integer,
            // [1] the font name, [2] the colour as a nullable Integer, and [3] to [6] are Booleans
            // for bold, italic, underline and strike-out. [7] is the alignment index, [8] the
            // column count and [10] the line space as a float. Changing that order breaks every
            // cast below.
            if (values != null) {
                String fontName = (String) values[1];
                // 如果经过处理后字体名称发生了变化，说明当前字体是未安装字体
                String showFontName = FontUtil.getDisplayFontName(fontName, true);
                // No icon is shown when the display name is null. fontName must be non-null
                // because equals is called on it.
                if (showFontName != null && !fontName.equals(showFontName)) {
                    fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
                } else {
                    fontNameGroupButton.setRightIconRes(0);
                }
                ((OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_font_name))
                        .setText(fontName);
                // 字体大小
                int fontSize = (Integer) values[0];

                HorizontalNumberPicker hnp = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_size);

                // A size of 0 clears both the label and the picker selection, so no size is shown.
                if (fontSize == 0) {
                    fontSizeText.setText("");
                    hnp.clearSelectedValue();
                } else {
                    fontSizeText.setText(fontSize + "");
                    hnp.setSelectedValue(fontSize);
                }
                // 文字样式
                OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_style);
                boolean isBold = (Boolean) values[3];
                boolean isItalic = (Boolean) values[4];
                boolean isUnderline = (Boolean) values[5];
                boolean isStrách = (Boolean) values[6];

                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_bold, isBold);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_italic, isItalic);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_underline, isUnderline);
                recyclerView.setItemChecked(R.id.yozo_ui_wp_option_id_font_strickout, isStrách);

                // 颜色
                Integer colorRGB = (Integer) values[2];
                // -1 means no item is checked. A null colour and an unmatched colour both clear
                // the selection.
                int checkedItem = -1;
                OptionGroupRecyclerView fontColorLay = detailView.findViewById(R.id.yozo_ui_wp_option_id_font_color);
                if (colorRGB != null) {
                    int colorInt = colorRGB;
                    for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                        if (colorInt == FONT_COLOR_MAP[i][0]) {
                            checkedItem = FONT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    fontColorLay.setGroupCheckedItem(
                            R.id.yozo_ui_wp_option_id_font_color_group, checkedItem);
                } else {
                    fontColorLay.setGroupCheckedItem(
                            R.id.yozo_ui_wp_option_id_font_color_group, checkedItem);
                }

                // The highlight colour is read with its own action, 534, not from the action 55
                // array.
                Integer rgb = (Integer) getActionValue(534);
                // checkedItem still holds the font colour item at this point, so it is reset to
                // keep a missed highlight lookup from checking a font colour id.
                checkedItem = -1;
                OptionGroupRecyclerView highlightColorLay = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_highlight_color);
                if (rgb != null) {
                    int colorInt = rgb;
                    for (int i = 0; i < HIGHLIGHT_COLOR_MAP.length; i++) {
                        if (colorInt == HIGHLIGHT_COLOR_MAP[i][0]) {
                            checkedItem = HIGHLIGHT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    highlightColorLay.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_highlight_color_group, checkedItem);
                } else {
                    highlightColorLay.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_highlight_color_group, checkedItem);
                }

                // 获取当前段落对齐方式
                int index = (Integer) values[7];
                checkedItem = -1; // 不选中
                // Indexes 0 to 4 follow the order left, center, right, both ends, distributed. Any
                // other value clears the selection.
                switch (index) {
                    case 0: // 左对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_left;
                        break;
                    case 1: // 居中对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_center;
                        break;
                    case 2: // 右对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_right;
                        break;
                    case 3: // 两端对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_both;
                        break;
                    case 4: // 分散对齐
                        checkedItem = R.id.yozo_ui_wp_option_id_para_hor_align_disperse;
                        break;
                }
                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_para_hor_align))
                        .setGroupCheckedItem(R.id.yozo_ui_wp_option_id_para_hor_align_group, checkedItem);

                // 段落行距
                float floatValue = (float) values[10];
                boolean isShowLineSizeText = false;
                TextView view = detailView.findViewById(R.id.line_space_size);
                // Both 0 and -1 count as no line space to show, so the label is emptied and
                // hidden. Any other value, for example 1.5, is shown as "1.5".
                if (floatValue != 0d && floatValue != -1) {
                    isShowLineSizeText = true;
                    view.setText("" + floatValue);
                } else {
                    view.setText("");
                }

                if (isShowLineSizeText) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                // 分栏
                View columnsTextDiv = detailView.findViewById(R.id.yozo_ui_wp_option_id_columns_text_div);
                TextView columnsText = (TextView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns_text);
                OptionGroupRecyclerView columnsGp = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_columns);
                // The word processor view is fetched on every refresh so the table cell check uses
                // the current caret.
                SimpleTextView simpleTextView = MainApp.getInstance().getWordProcessor().getSimpleTextView();
                // Columns are hidden when action 452 reports true or when the caret is inside a
                // table cell (cell index not -1). The cast unboxes, so action 452 must always
                // return a non-null Boolean here.
                if ((boolean) getActionValue(452) || TableCellUtil.getCellIndex(simpleTextView) != -1) {
                    columnsTextDiv.setVisibility(View.GONE);
                    columnsText.setVisibility(View.GONE);
                    columnsGp.setVisibility(View.GONE);
                } else {
                    columnsTextDiv.setVisibility(View.VISIBLE);
                    columnsText.setVisibility(View.VISIBLE);
                    columnsGp.setVisibility(View.VISIBLE);
                    int columnsNum = (Integer) values[8];
                    // A count outside 1 to 4 leaves the column group with nothing checked.
                    switch (columnsNum) {
                        case COLUMUN_1:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_1;
                            break;
                        case COLUMUN_2:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_2;
                            break;
                        case COLUMUN_3:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_3;
                            break;
                        case COLUMUN_4:
                            checkedItem = R.id.yozo_ui_wp_option_id_columns_4;
                            break;
                        default:
                            checkedItem = -1;
                            break;
                    }
                    columnsGp.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_columns_group, checkedItem);
                }

            }
            // 项目符号样式

            Integer bullet = (Integer) getActionValue(62);
            OptionGroupRecyclerView view = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets_numbers);
            // A null bullet value leaves the group's current selection untouched.
            if (bullet != null) {
                int checkedItem = -1;
                // Only 1 to 5 select an item. 0 and every other value, including the number styles
                // 7 to 13 set by getBulletIndex, leave the group with nothing checked.
                switch (bullet) {
                    case 0:
                        checkedItem = -1;
                        break;
                    case 1:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_01;
                        break;
                    case 2:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_02;
                        break;
                    case 3:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_03;
                        break;
                    case 4:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_04;
                        break;
                    case 5:
                        checkedItem = R.id.yozo_ui_wp_option_id_item_bullets_05;
                        break;
                }
                view.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_numbers_group, checkedItem);
            }

        }
    }


}

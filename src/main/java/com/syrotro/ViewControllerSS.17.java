package com.syrotro;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.commonkit.font.FontUtil;
import emo.commonobj.FlaggedValue;
import java.util.Vector;

/**
 * Spreadsheet option pages; editMode decides which panels setViewState shows and which action
 * supplies the font attributes.
 */
public class ViewControllerSS extends ViewControllerBase {

    // 0: 选区, 1: 编辑单元格内容, 2: 编辑文本编辑状态下document的文字与段落格式
    private int editMode = 0;

    private class SsEditOption extends OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupIconText.OnCheckedChangeListener, HorizontalNumberPicker.Callback {

        private View detailView;

        private TextView fontSizeText;
        private OptionGroupRecyclerView cellFillColor,cellAlign;
        private OptionGroupIconText autoWrap;
        private OptionGroupButton fontNameGroupButton;


        public SsEditOption() {
            
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit, null);

            fontSizeText = (TextView) detailView.findViewById(R.id.current_font_size);
            cellFillColor = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_fill_color);
            cellAlign = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_align);
            autoWrap = (OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_auto_wrap);
            fontNameGroupButton = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_name);
        }

        @Override
        void setViewState(Object obj) {
            Vector vector;
            Integer color;
            
            // Modes 0 and 1 show the cell panel, with cell options enabled only in mode 0; mode 2
            // shows the text object panel instead.
            if (editMode == 0) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.GONE);
                setEditCellOptionsEnable(true);
            } else if (editMode == 1) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.GONE);
                setEditCellOptionsEnable(false);
            } else if (editMode == 2) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.VISIBLE);
            }

            Resources resources = activity.getResources();
            color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
            // Defaults used when the queried attributes are null: black, size 12, no style flags,
            // and itemId -1 so no colour swatch is checked.
            int fontSize = 12;
            int itemId = -1;
            boolean bold = false, italic = false, underline = false, strick_out = false;

            if (editMode == 1 || editMode == 2) {
                // Layout of the array from action 55 as read here: 0 size, 2 colour, 3 bold, 4
                // italic, 5 underline, 6 strikeout, 7 paragraph alignment, 10 line spacing.
                Object[] attrs = (Object[]) getActionValue(55);
                if (attrs != null) {
                    fontSize = (Integer) attrs[0];
                    color = (Integer) attrs[2];
                    bold = (Boolean) attrs[3];
                    italic = (Boolean) attrs[4];
                    underline = (Boolean) attrs[5];
                    strick_out = (Boolean) attrs[6];
                    
                    if (editMode == 2) {
                        TextView textView = (TextView) detailView.findViewById(R.id.line_space_size);
                        float spacing;
                        Float spacingObj = (Float) (attrs[10]);
                        
                        spacing = spacingObj;
                        // Spacing of 0 or -1 hides the label instead of printing the number.
                        if (spacing == 0.0 || spacing == -1.0) {
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setText(spacingObj + "");
                            textView.setVisibility(View.VISIBLE);
                        }
                        
                        // 段落水平对齐
                        int state = (Integer) attrs[7];
                        OptionGroupRecyclerView leftRightAlginGroupButton = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align);
                        int id;
                        // Alignment codes 0 to 4 map to left, centre, right, both and disperse;
                        // any other code passes -1, leaving no button checked.
                        switch (state) {
                            case 0:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_left;
                                break;
                            case 1:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_center;
                                break;
                            case 2:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_right;
                                break;
                            case 3:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_both;
                                break;
                            case 4:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_disperse;
                                break;
                            default:
                                id = -1;
                                break;
                        }
                        leftRightAlginGroupButton.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_para_hor_align_group, id);
                        
                        // 符号列表
                        Integer type = (Integer) getActionValue(62);
                        OptionGroupRecyclerView bulletsGroup = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers);
                        // When action 62 returns null the bullet group keeps its previous check;
                        // codes outside 1 to 5 clear it with -1.
                        if (type != null) {
                            int bulletsMode;
                            switch (type) {
                                case 1:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_01;
                                    break;
                                case 2:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_02;
                                    break;
                                case 3:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_03;
                                    break;
                                case 4:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_04;
                                    break;
                                case 5:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_05;
                                    break;
                                default:
                                    bulletsMode = -1;
                                    break;
                            }
                            bulletsGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_item_bullets_numbers_group, bulletsMode);
                        }
                    }
                }
            } else if (editMode == 0) {
                FlaggedValue flaggedValue;

                // Layout of the vector from action 300 as read here: 0 size as any Number,
                // truncated by intValue, 2 colour, 7 bold, 8 italic, 9 and 10 strikeout, 11 and 12
                // underline, 13 and 14 horizontal and vertical cell alignment. Index 1, the font
                // name, is read further down.
                vector = (Vector) getActionValue(300);
                if (vector != null) {
                    fontSize = ((Number) vector.get(0)).intValue();
                    color = (Integer) vector.get(2);
                    bold = (Boolean) vector.get(7);
                    italic = (Boolean) vector.get(8);
                    underline = (Boolean) vector.get(11);
                    
                    // Underline is shown only when the flag at index 11 is set and the value at
                    // index 12 is above zero. Strikeout below follows the same rule with indices 9
                    // and 10.
                    underline &= ((Integer) vector.get(12)) > 0;
                    
                    strick_out = (Boolean) vector.get(9);
                    strick_out &= (((Integer) vector.get(10)) > 0);
        
                    int cellHAlign = (Integer) vector.get(13);
                    int cellVAlign = (Integer) vector.get(14);
                    // Horizontal codes start at 1 here, while vertical codes below start at 0.
                    // Codes outside 1 to 3 uncheck all three buttons one by one.
                    switch (cellHAlign) {
                        case 1:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, true);
                            break;
                        case 2:
                            this.cellAlign.setItemChecked(
                                R.id.yozo_ui_ss_option_id_cell_hor_align_center, true);
                            break;
                        case 3:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, true);
                            break;
                        default:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left,false);
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right,false);
                    }
                    int verAligId = -1;
                    switch (cellVAlign) {
                        case 0:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_top;
                            break;
                        case 1:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_middle;
                            break;
                        case 2:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_bottom;
                            break;
                    }
                    if (cellAlign != null) {
                        cellAlign.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_ver_align_group, verAligId);
                    }
                }
        
                flaggedValue = (FlaggedValue) getActionValue(240);
        
                Integer fillColor;
                // Fill colour maps to a swatch only when the flagged value is not enabled and
                // carries a colour. A colour matching none of the four swatches checks -1. A null
                // result selects the "none" swatch, and every other case clears the group with -1.
                if (flaggedValue != null && (!flaggedValue.enabled)
                        && (null != (fillColor = flaggedValue.value))) {
                    int colorItemId = -1;
                    // fillColor is an Integer compared with an int, so it is unboxed and compared
                    // by value, not by reference; the same holds for the font colour checks
                    // further down.
                    if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_blue;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_green;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_yellow;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_red;
                    }
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, colorItemId);
                } else if (flaggedValue == null) {
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, R.id.yozo_ui_ss_option_id_cell_fill_color_none);
                } else {
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, -1);
                }
                
                // Action 296 is expected to return a Boolean holding the wrap state of the
                // selection.
                boolean wordwrap = (Boolean) getActionValue(296);
                autoWrap.setChecked(wordwrap);
                initMergeCell();
            }

            // The font name is read from action 300 in all three edit modes, while size and colour
            // come from action 55 in modes 1 and 2.
            vector = (Vector) getActionValue(300);
            String fontName = (String) vector.get(1);
            final String availableFontName = FontUtil.getAvailableFontName(fontName, true);
            // The right icon marks a font that FontUtil reports under another available name;
            // resource id 0 removes the icon.
            if (availableFontName != null && !fontName.equals(availableFontName)) {
                fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
            } else {
                fontNameGroupButton.setRightIconRes(0);
            }
            fontNameGroupButton.setText(fontName);

            HorizontalNumberPicker hNumberPicker = (HorizontalNumberPicker) detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_font_size);
            // A size of 0 is treated as no single size: the text is blanked and the picker loses
            // its selection instead of showing 0.
            if (fontSize == 0) {
                fontSizeText.setText("");
                hNumberPicker.clearSelectedValue();
            } else {
                fontSizeText.setText("" + fontSize);
                hNumberPicker.setSelectedValue(fontSize);
            }

            if (color != null) {
                if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000)) {
                    itemId = R.id.yozo_ui_ss_option_id_cell_fill_color_black;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_blue;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_green;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_yellow;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_red;
                }
            }

            OptionGroupRecyclerView fontColor = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_color);
            fontColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_font_color_group, itemId);

            OptionGroupRecyclerView fontStyle = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_style);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_bold, bold);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_italic, italic);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_strickout, strick_out);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_underline, underline);

            // Callbacks for the bullet, paragraph alignment and indent groups are attached here,
            // not in the constructor, so they take effect only after the first refresh.
            OptionGroupRecyclerView list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers);
            list.setCallback(this);
            list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align);
            list.setCallback(this);
            list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_indent);
            list.setCallback(this);
        }

    }

    /**
     * Line spacing page: the three preset buttons and the picker both apply the value through
     * action 79 and mirror each other's state.
     */
    private class SsLineSpaceOption extends OptionAbstract
            implements View.OnClickListener, HorizontalNumberPicker.Callback {

        private View detailView;


        SsLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_line_space, null);

            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            ((HorizontalNumberPicker)detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_line_space)).setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            float spaceValue;
            int id = -1;

            HorizontalNumberPicker hPicker = (HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_line_space);

            int i = v.getId();
            if (i == R.id.linespace_single) {
                id = R.id.linespace_single;
                spaceValue = 1f;
            } else if (i == R.id.linespace_singles) {
                id = R.id.linespace_singles;
                spaceValue = 1.5f;
            } else if (i == R.id.linespace_double) {
                id = R.id.linespace_double;
                spaceValue = 2f;
            } else {
                // Clicks from views other than the three presets return early, so no action is
                // sent and no state changes.
                return;
            }
            // Each preset sends action 79 with its factor, then the buttons and the picker are set
            // to the same value so both controls agree.
            performAction(79, spaceValue);
            setButtonState(id);

            hPicker.setSelectedValue(spaceValue);
        }

        private void setButtonState(int id) {
            View singleView = detailView.findViewById(R.id.linespace_single);
            View singlesView = detailView.findViewById(R.id.linespace_singles);
            View doubleView = detailView.findViewById(R.id.linespace_double);
            // Exactly one preset button is selected at a time; any other id, including -1,
            // deselects all three.
            if (id == R.id.linespace_single) {
                singleView.setSelected(true);
                singlesView.setSelected(false);
                doubleView.setSelected(false);
            } else if (id == R.id.linespace_singles) {
                singleView.setSelected(false);
                singlesView.setSelected(true);
                doubleView.setSelected(false);
            } else if (id == R.id.linespace_double) {
                singleView.setSelected(false);
                singlesView.setSelected(false);
                doubleView.setSelected(true);
            } else {
                singleView.setSelected(false);
                singlesView.setSelected(false);
                doubleView.setSelected(false);
            }
        }

        @Override
        void setViewState(Object obj) {
            final HorizontalNumberPicker hPicker = (HorizontalNumberPicker) detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_edit_line_space);
            Object[] attrs = (Object[]) getActionValue(55);
            if (attrs != null) {
                float value;
                Float spacingObj = (Float) (attrs[10]);

                value = spacingObj.floatValue();
                // The picker is left without a selection when spacing is 0 or -1, or is not a
                // multiple of 0.25. For example, 1.25 gives 125 % 25 = 0 and is shown, while 1.3
                // gives 130 % 25 = 5 and clears the picker.
                if (value == 0.0f || value == -1.0f || (100 * value % 25) != 0) {
                    hPicker.clearSelectedValue();
                } else {
                    hPicker.setSelectedValue(value);
                }

                int lineSpacingButtonId = -1;
                if (value == 1f) {
                    lineSpacingButtonId = R.id.linespace_single;
                } else if (value == 1.5f) {
                    lineSpacingButtonId = R.id.linespace_singles;
                } else if (value == 2f) {
                    lineSpacingButtonId = R.id.linespace_double;
                }
                setButtonState(lineSpacingButtonId);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float value) {
            int id = -1;

            // The action is sent only for the line spacing picker, but the preset buttons are
            // updated for any picker that calls back.
            if (picker.getId() == R.id.yozo_ui_ss_option_id_edit_line_space) {
                performAction(79, Float.valueOf(value));
            }

            // The exact float comparisons hold because 1, 1.5 and 2 are exactly representable; a
            // picker value between presets leaves every button unselected.
            if (value == 1f) {
                id = R.id.linespace_single;
            } else if (value == 1.5f) {
                id = R.id.linespace_singles;
            } else if (value == 2f) {
                id = R.id.linespace_double;
            }
            setButtonState(id);
        }
    }
}

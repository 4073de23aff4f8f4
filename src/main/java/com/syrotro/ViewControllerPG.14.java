package com.syrotro;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.slide.animation.Editor;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.commonkit.font.FontUtil;
import emo.main.MainApp;

/**
 * Controller for PG documents. PgEditOption builds the edit option page and syncs its widgets with
 * values read through action ids.
 */
public class ViewControllerPG extends ViewControllerBase {
    /**
     * Null until a palette color is picked in onGroupCheckedChanged.
     */
    private Integer textColor;

    private int editMode = 0;

    /**
     * Handles clicks, option group callbacks and the font size picker for the edit page, all
     * through this one listener.
     */
    private class PgEditOption extends OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback, HorizontalNumberPicker.Callback {
        /**
         * Each row is {resolved color int, view id}. It is searched both ways: from a color to the
         * item to check in setViewState, and from a checked item back to its color in
         * onGroupCheckedChanged. The initializer reads activity resources, so activity must be set
         * before PgEditOption is constructed.
         */
        private final int[][] FONT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000), R.id.yozo_ui_pg_option_id_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_font_color_red},
        };
        private View detailView;

        private OptionGroupButton fontNameGroupButton;
        private TextView fontSizeText;

        PgEditOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_format).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_templet).setOnClickListener(this);

            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_name);
            fontNameGroupButton.setOnClickListener(this);
            // The remind button sits inside the font name button and has its own listener, so its
            // clicks arrive here with its own id.
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_para_line_space).setOnClickListener(this);
            fontSizeText = detailView.findViewById(R.id.current_font_size);

            HorizontalNumberPicker fontNumberPicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size);
            fontNumberPicker.setCallback(this);

            OptionGroupRecyclerView fontStyleOptionGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_style);
            fontStyleOptionGroup.setCallback(this);

            OptionGroupRecyclerView fontColorOptionGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_color);
            fontColorOptionGroup.setCallback(this);

            OptionGroupRecyclerView itemBulletsAndNumbers =
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers);
            itemBulletsAndNumbers.setCallback(this);

            OptionGroupRecyclerView paragraphHorAlign =
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_hor_align);
            paragraphHorAlign.setCallback(this);
            OptionGroupRecyclerView paragraphIndent=
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_indent);
            paragraphIndent.setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean inHiddenState) {
            // Quick options exist only in the hidden state. 0 means none.
            return inHiddenState ? R.array.yozo_ui_quick_option_pg_edit_expanded : 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // Action 411 must return a non-null Boolean, or unboxing throws.
            boolean state = (boolean) getActionValue(411);
            View targetView;
            // The text panel is shown when action 577 reports 2, or when editMode is non-zero and
            // action 411 is true. Otherwise the slide panel is shown. Exactly one of the two ends
            // up visible.
            if ((int)MainApp.getInstance().getActionValue(577) != 2 && (editMode == 0 || !state)) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_text_edit).setVisibility(View.GONE);
                targetView = detailView.findViewById(R.id.yozo_ui_pg_option_id_slide_edit);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_slide_edit).setVisibility(View.GONE);
                targetView = detailView.findViewById(R.id.yozo_ui_pg_option_id_text_edit);
            }
            targetView.setVisibility(View.VISIBLE);

            // text attributes: [0] size, [1] font name, [2] color, [3..6] bold/italic/underline/strikeout,
            // [7] horizontal alignment, [10] line spacing
            Object[] parameters = (Object[]) getActionValue(55);
            // With null parameters the font, style, color, spacing and alignment widgets keep
            // their previous state. Bullets are still refreshed below.
            if (parameters != null) {
                String securName = (String) parameters[1];
                String fSysName = FontUtil.getSystemFontName(securName, true);
                // The no-system-font icon is set only when a system name exists and differs from
                // the stored name. A null system name clears the icon.
                if (fSysName != null && !securName.equals(fSysName)) {
                    fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
                } else {
                    fontNameGroupButton.setRightIconRes(0);
                }

                fontNameGroupButton.setText(securName);

                int fontSize = (int) parameters[0];
                HorizontalNumberPicker hnp = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size);
                // A size of 0 is not shown as "0". The label is emptied and the picker selection
                // cleared.
                if (fontSize == 0) {
                    fontSizeText.setText("");
                    hnp.clearSelectedValue();
                } else {
                    fontSizeText.setText(fontSize + "");
                    hnp.setSelectedValue(fontSize);
                }

                OptionGroupRecyclerView fontStyleGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_style);
                boolean isFontBold = (boolean) parameters[3];
                boolean isFontItalic = (boolean) parameters[4];
                boolean isFontUnderline = (boolean) parameters[5];
                boolean isFontStrickOut = (boolean) parameters[6];

                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_bold, isFontBold);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_italic, isFontItalic);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_underline, isFontUnderline);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_strickout, isFontStrickOut);

                Integer color = (Integer) parameters[2];
                OptionGroupRecyclerView fontColorGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_color);
                int checkedId = -1;
                if (color != null) {
                    for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                        // Comparing the Integer with the int element unboxes it, so this is a
                        // value comparison. A color outside the five presets leaves checkedId at
                        // -1 and nothing checked.
                        if (color == FONT_COLOR_MAP[i][0]) {
                            checkedId = FONT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                }

                fontColorGroup.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_font_color_group, checkedId);

                // Element 10 must be a Float. The cast throws for any other boxed type.
                float lineSpace = (float) parameters[10];
                TextView textView = detailView.findViewById(R.id.line_space_size);
                // Both 0 and -1 hide the line-space label.
                if (lineSpace != 0 && lineSpace != -1) {
                    textView.setText(lineSpace + "");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }

                int alignmentValue = (int) parameters[7];
                OptionGroupRecyclerView horAlignGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_hor_align);
                // Values outside 0..4 leave no alignment item checked.
                int alignmentId = -1;
                switch (alignmentValue) {
                    case 0:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_left;
                        break;

                    case 1:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_center;
                        break;

                    case 2:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_right;
                        break;

                    case 3:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_both;
                        break;

                    case 4:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_disperse;
                        break;

                    default:
                        break;
                }
                horAlignGroup.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_para_hor_align_group, alignmentId);
            }

            Integer bulletsState = (Integer) getActionValue(62);
            OptionGroupRecyclerView bullets = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers);
            // A null bullet state leaves the group's checked item as it was. Values outside 1..5
            // uncheck it.
            if (bulletsState != null) {
                int checkedId = -1;
                switch (bulletsState) {
                    case 5:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_05;
                        break;
                    case 4:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_04;
                        break;
                    case 3:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_03;
                        break;
                    case 2:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_02;
                        break;
                    case 1:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_01;
                        break;
                    default:
                        break;
                }
                bullets.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_item_bullets_numbers_group, checkedId);
            }
        }


        @Override
        public void onClick(View v) {
            int newOptionId;
            int viewId = v.getId();
            // Each recognised id opens the sub-option page with the same id via showOption.
            if (viewId == R.id.yozo_ui_pg_option_id_edit_format) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_format;
                ReportHelper.reportSpecialSeven();

            } else if (viewId == R.id.yozo_ui_pg_option_id_edit_templet) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_templet;
            } else if (viewId == R.id.yozo_ui_pg_option_id_edit_font_name) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_font_name;
            } else if (viewId == R.id.yozo_ui_pg_option_id_para_line_space) {
                newOptionId = R.id.yozo_ui_pg_option_id_para_line_space;
            } else if (viewId == R.id.yozo_ui_option_group_button_remind) {
                // The toast only reports the missing font and returns without opening a sub-option
                // page.
                Object[] parameters = (Object[]) getActionValue(55);
                if (parameters != null) {
                    String securName = (String) parameters[1];
                    String fSysName = FontUtil.getSystemFontName(securName, true);
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind), fSysName), Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                // Ids without a page, including the font size view registered above, end here
                // without calling showOption.
                return;
            }
            showOption(newOptionId);
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int parentId, int childId) {
            // Opaque black is used when childId is not in FONT_COLOR_MAP, so action 61 always
            // receives a color.
            int color = 0xFF000000;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_color) {
                for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                    if (childId == FONT_COLOR_MAP[i][1]) {
                        color = FONT_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(61, color);
                // This is cached only after action 61 has been performed with the same value.
                textColor = color;

            } else if (groupId == R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers) {
                // The report is sent for any checked change in this group, even when childId
                // matches none of the five bullet items.
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.PG.getType());
                int type;
                if (childId == R.id.yozo_ui_pg_option_id_item_bullets_01) {
                    type = 1;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_02) {
                    type = 2;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_03) {
                    type = 3;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_04) {
                    type = 4;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_05) {
                    type = 5;
                    activity.performAction(62, type);
                }
            }
            else if (groupId==R.id.yozo_ui_pg_option_id_edit_para_hor_align){

                ReportTypeEdit.ParaAlign paraAlign;
                if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_left) {
                    // Each alignment uses its own action id, but passes 0..4 in the same order
                    // that setViewState maps back to these items.
                    performAction(48, 0);
                    paraAlign=ReportTypeEdit.ParaAlign.LEFT_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_center) {
                    performAction(47, 1);
                    paraAlign=ReportTypeEdit.ParaAlign.CENTER_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_right) {
                    performAction(49, 2);
                    paraAlign=ReportTypeEdit.ParaAlign.RIGHT_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_both) {
                    performAction(51, 3);
                    paraAlign=ReportTypeEdit.ParaAlign.BOTH_END_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_disperse) {
                    performAction(610, 4);
                    paraAlign=ReportTypeEdit.ParaAlign.DISTRIBUTE_ALIGN;
                }else{
                    // An unmatched child returns before reporting. This keeps paraAlign definitely
                    // assigned at the report call.
                    return;
                }
                ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.PG.getType(),paraAlign.getName());
            }

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_style) {
                ReportTypeEdit.TextStyle textStyle;
                if (itemId == R.id.yozo_ui_pg_option_id_edit_font_bold) {
                    performAction(56, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.BOLD;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_italic) {
                    performAction(57, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.ITALIC;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_underline) {
                    performAction(60, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.UNDERLINE;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_strickout) {
                    performAction(59, isChecked);
                    textStyle=ReportTypeEdit.TextStyle.STRIKE_THROUGH;
                } else{
                    // As with alignment, an unknown item returns early so textStyle is always
                    // assigned before the report.
                    return;
                }
                ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.PG.getType(),textStyle.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            int newOptionId;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_color) {
                // In the color and bullet groups, only the "more" item opens a page. Preset items
                // are handled in onGroupCheckedChanged.
                if (itemId == R.id.yozo_ui_pg_option_id_font_color_more) {
                    newOptionId = R.id.yozo_ui_pg_option_id_font_color_more;
                } else {
                    return;
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers) {
                if (itemId == R.id.yozo_ui_pg_option_id_item_bullets_numbers_more)
                    newOptionId = R.id.yozo_ui_pg_option_id_item_bullets_numbers_more;
                else {
                    return;
                }
            }
            else if (groupId==R.id.yozo_ui_pg_option_id_edit_para_indent){
                // Indent items act immediately and never open a page. Any other item in this group
                // is ignored.
                if (itemId == R.id.yozo_ui_pg_option_id_para_indent_decrease) {
                    performAction(405, null);
                } else if (itemId == R.id.yozo_ui_pg_option_id_para_indent_increase) {
                    performAction(406, null);
                }
                return;
            }
            else {
                return;
            }
            showOption(newOptionId);
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            if (quickOptionId == R.id.yozo_ui_quick_option_id_pg_soft_input
                    || quickOptionId == R.id.yozo_ui_quick_option_id_pg_copy
                    || quickOptionId == R.id.yozo_ui_quick_option_id_pg_paste) {
                // handled elsewhere
                return;
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_pg_find) {
                AppFrameActivity appFrameActivity = (AppFrameActivity) activity;
                appFrameActivity.showFindLayout(0);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_sound_input) {
                // The option view is expanded, and editing is started if an editor exists and is
                // not already editing, before the sound input page is shown.
                optionView.setExpanded(true);
                Editor view = MainApp.getInstance().getActiveMediator().getView();
                if (view != null && !view.isEditing()) {
                    MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker view, float value) {
            if (view.getId() == R.id.yozo_ui_pg_option_id_edit_font_size) {
                // The label shows the value truncated to an int, while action 128 gets the full
                // float. For example, 10.5 shows "10" but 10.5 is applied.
                fontSizeText.setText("" + (int) value);
                performAction(128, value);
            }
        }

    }
}

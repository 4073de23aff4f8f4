package com.syrotro;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.CellBorderDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import app.commonobj.style.ArrowStyle;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;

public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {
    protected OptionView optionView;

    private float mBorderLineWidthValue;
    public int mBorderLineColor;
    private int mBorderLineStyle;

    /**
     * Used by WpEditCellBorderOption; SsEditCellBorderOption keeps its own copy of this table.
     */
    private final int[] TABLE_Border_INDEX;

    /**
     * Sign quick option. Subclasses supply the button ids and the resource, and this class keeps
     * the checked sign tool and sign mode in step.
     */
    abstract class QuickOptionSign extends QuickOptionAbstract {

        protected int subQuickOptionIdSignPen;
        protected int subQuickOptionIdSignRubber;

        protected int mainOptionIdSign;
        protected int mainOptionIdEdit;
        protected int subQuickOptionIdSignFluorescent;

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            int mode = 0;

            try {
                // Any failure reading 517 leaves mode at 0, which counts as "not 2", so 481 runs
                // before the tool is set.
                mode = (Integer) getActionValue(517);
            } catch (Exception e) {
            }
            int id = button.getId();
            // Pen, fluorescent pen and rubber are mutually exclusive. Checking one unchecks the
            // other two and records 0 for the ink tools or 1 for the rubber as the default state
            // of the current option.
            if (id == subQuickOptionIdSignPen) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(465, 0);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, false);
                    setDefaultSignState(optionView.currentOption(), 0);
                }
            } else if (id == subQuickOptionIdSignFluorescent) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(465, 1);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, false);
                    setDefaultSignState(optionView.currentOption(), 0);
                }
            } else if (id == subQuickOptionIdSignRubber) {
                if (isChecked) {
                    if (mode != 2) {
                        performAction(481, null);
                    }
                    performAction(472, null);
                    onSignModeChanged(true);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, false);
                    optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, false);
                    setDefaultSignState(optionView.currentOption(), 1);
                }
            } else {
                // Buttons other than the three sign tools return here, so their changes never
                // reach the teardown below.
                return;
            }
            // Unchecking any of the three tools runs 429 and 355, turns sign mode off and records
            // -1, which setViewState reads as no tool chosen.
            if (!isChecked) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
                setDefaultSignState(optionView.currentOption(), -1);
            }
        }

        @Override
        public void onQuickOptionMore() {
            optionView.setExpanded(true);
        }

        @Override
        public int getQuickOptionRes() {
            return subQuickOptionSignRes;
        }

        protected int subQuickOptionSignRes;


        @Override
        public void onSubQuickOptionDismissed() {
            // Value 2 is the state in which the check handler skips 481. Only in that state are
            // 429 and 355 run before switching back to the edit option.
            int sign = (Integer) getActionValue(517);
            if (sign == 2) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
            }
            optionView.switchMainOption(mainOptionIdEdit);
        }

        @Override
        void setViewState() {
            int mode = (Integer) getActionValue(517);
            if (mode != 2) {

                performAction(481, null);
                Integer state = getDefaultSignState(optionView.currentOption());
                // no sign tool chosen yet: start with the pen ink
                if (state == null || state == -1) {
                    performAction(465, 0);
                }

            }


            // The checked states come from the live tool (474) and ink (465) values, not the
            // recorded default. Tool 0 with ink 0 checks the pen, tool 0 with ink 1 checks the
            // fluorescent pen, and tool 1 checks the rubber.
            final int tool = (Integer) getActionValue(474);
            final int inkType = (Integer) getActionValue(465);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignPen, tool == 0 && inkType == 0);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignFluorescent, tool == 0 && inkType == 1);
            optionView.setSubQuickOptionItemChecked(subQuickOptionIdSignRubber, tool == 1);
            onSignModeChanged(true);
            showMainOptionFromQuick(mainOptionIdSign, false);

        }


    }


    /**
     * Cell-border page. The picked border button is sent with action 146 together with the current
     * colour, line style and width.
     */
    public class SsEditCellBorderOption extends OptionAbstract implements
            View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;

        /**
         * These shadow the outer fields of the same names. Colour and style picked on this page
         * are kept apart from the ones WpEditCellBorderOption uses.
         */
        public int mBorderLineColor;
        private int mBorderLineStyle;
        private float mBorderLineWidthValue;

        private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

        private int type = -1;

        /**
         * The no-argument form starts with line style 0 and the type form with style 1. Both start
         * with black and width 0.5.
         */
        SsEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_group_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style).setOnClickListener(this);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 0;
            mBorderLineWidthValue = 0.5f;
        }

        SsEditCellBorderOption(int type) {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            this.type = type;
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_group_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style).setOnClickListener(this);

            OptionGroupButton btn = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_color);
            // App type 1 gets the wp line-colour icon; every other type gets the pg icon.
            btn.setIconRes(MainApp.getInstance().getAppType() == 1
                    ? R.drawable.yozo_ui_option_icon_wp_cell_border_line_color
                    : R.drawable.yozo_ui_option_icon_pg_cell_border_line_color);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 1;
            mBorderLineWidthValue = 0.5f;
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            showOptionForResult(v.getId(), null);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {
            if (parent.getId() != R.id.yozo_ui_ss_option_id_cell_border_group_all) {
                return;
            }
            int borderIndex;
            // position carries the clicked item's resource id, not a list index. An unmatched id
            // falls back to 0, the all-borders entry.
            if (position == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                borderIndex = 0;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                borderIndex = 1;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                borderIndex = 2;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                borderIndex = 3;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                borderIndex = 4;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                borderIndex = 5;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                borderIndex = 6;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                borderIndex = 7;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                borderIndex = 8;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                borderIndex = 9;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                borderIndex = 10;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                borderIndex = 11;
            } else {
                borderIndex = 0;
            }


            // Only type 0 remaps the button index through TABLE_Border_INDEX. The no-argument
            // constructor leaves type at -1, so that instance sends the raw index 0 to 11. For
            // example, outside border is index 1: it is sent as 1 here, or as
            // TABLE_Border_INDEX[1] = 3 for type 0.
            if (type == 0) {
                performAction(146, new Object[]{
                        TABLE_Border_INDEX[borderIndex],
                        mBorderLineColor,
                        mBorderLineStyle,
                        mBorderLineWidthValue});
            } else

                performAction(146, new Object[]{
                        borderIndex,
                        mBorderLineColor,
                        mBorderLineStyle,
                        mBorderLineWidthValue});
        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {

        }

        @Override
        void onResult(int optionId, Object result) {
            if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
                mBorderLineColor = result != null ? (int) result : com.android.java.awt.Color.BLACK.getRGB();
            } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
                Object[] results = (Object[]) result;
                mBorderLineStyle = (int) results[0];
                mBorderLineWidthValue = (float) results[1];
            }
        }

        @Override
        void setViewState(Object state) {

        }
    }

    /**
     * Line-style page. It reports the chosen style id and width through setResult, and outside
     * application type 0 it also restyles the selected table borders directly.
     */
    public class SsEditCellBorderStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        public final int[] BORDER_LINE_STYLE_IDS = {
                0,
                1,
                2,
                2,
                4,
                5,
                2,
                4,
                5,
                0,
                0,
                6};

        /**
         * Every entry is the matching BORDER_LINE_STYLE_IDS entry plus one. For example, index 6
         * gives 2 there and 3 here. The three arrays stay parallel with 12 entries each, indexed
         * by style01 to style12.
         */
        public final int[] BORDER_LINE_STYLE_IDS_TABLE = {
                1,
                2,
                3,
                4,
                5,
                6,
                3,
                5,
                6,
                1,
                1,
                7};

        /**
         * These widths pair by index with the two id arrays. For example, style07 (index 6) yields
         * id 2 or 3 and width 1.5.
         */
        public final float[] BORDER_LINE_THNS = {
                0.75f,//0
                0.25f,//1
                0.25f,//2
                0.5f,//3
                0.5f,//4
                0.75f,//5
                1.5f,//6
                1.5f,//7
                1.5f,//8
                1.5f,//9
                2.25f,//10
                0.75f//11
        };

        private View detailView;

        SsEditCellBorderStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_cell_border_style));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_style, null);

            OptionGroupRecyclerView cellBorderWidth =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style);
            // style01 starts checked, which matches index 0 in the style tables.
            cellBorderWidth.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_border_style_group,
                    R.id.yozo_ui_ss_option_id_cell_border_style01);
            cellBorderWidth.setCallback(this);
        }


        @Override
        public View getView() {
            return detailView;
        }


        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {
            if (groupId != R.id.yozo_ui_ss_option_id_cell_border_style_group) {
                return;
            }
            int index;
            if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style01) {
                index = 0;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style02) {
                index = 1;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style03) {
                index = 2;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style04) {
                index = 3;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style05) {
                index = 4;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style06) {
                index = 5;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style07) {
                index = 6;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style08) {
                index = 7;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style09) {
                index = 8;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style10) {
                index = 9;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style11) {
                index = 10;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_border_style12) {
                index = 11;
            } else {
                // Unknown ids fall back to index 0, the first style.
                index = 0;
            }

            // outside the spreadsheet the style is also applied to the selected table borders
            if (activity.getApplicationType() != 0) {
                // A non-null value from 604 is used as the editor. The active editor from
                // PUtilities stands in only when that value is null, and with neither there is no
                // table update.
                Object tableCellBorder = activity.getActionValue(604);
                SimpleTextView editor = null;
                if (tableCellBorder != null)
                    editor = (SimpleTextView) tableCellBorder;
                if (editor == null)
                    editor = PUtilities.getActiveEditor();
                if (editor != null) {
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);

                    int type = TableUtils.getSelectType(editor);
                    if (borderAttr != null) {
                        Loger.i("borderAttr === " + borderAttr.getShapeVariant() + "," + type + "," + isSame(borderAttr));
                    }
                    // The attribute is edited only when its shape variant is not 4, or when it is
                    // 4, the selection type is 2, 3, 6, 8 or 9, and isSame agrees. Otherwise
                    // nothing is sent for the table.
                    if (borderAttr != null && (borderAttr.getShapeVariant() != 4 || (borderAttr.getShapeVariant() == 4 &&
                            (type == 6 || type == 8 || type == 9 || type == 2 || type == 3)
                            && isSame(borderAttr)))) {
                        // Each side whose flag is on gets the new style id and has its flag set
                        // again. Sides whose flag is off keep their old index.
                        if (borderAttr.isSingleVisible()) {
                            borderAttr.setSecondIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setLockedEnd(true);
                        }
                        if (borderAttr.isStartFilled()) {
                            borderAttr.setThirdIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setStartOpen(true);
                        }
                        if (borderAttr.isSelected()) {
                            borderAttr.setEndIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setSelected(true);
                        }
                        if (borderAttr.hasClosedEnd()) {
                            borderAttr.setStartIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setClosedEnd(true);
                        }
                        if (borderAttr.hasHeads()) {
                            borderAttr.setMidIndexRaw(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setHasHeads(true);
                        }
                        if (borderAttr.isFilled()) {
                            borderAttr.setFirstIndex(BORDER_LINE_STYLE_IDS[index]);
                            borderAttr.setFilled(true);
                        }
                        performAction(146, borderAttr);
                    }
                }
            }

            // The result is an Object[] holding an Integer and a Float.
            // SsEditCellBorderOption.onResult unboxes it with (int) and (float), so changing
            // either element's type breaks those casts.
            if (activity.getApplicationType() != 0)
                setResult(new Object[]{BORDER_LINE_STYLE_IDS_TABLE[index], BORDER_LINE_THNS[index]});
            else
                setResult(new Object[]{BORDER_LINE_STYLE_IDS[index], BORDER_LINE_THNS[index]});
        }

        @Override
        void setViewState(Object state) {
        }


    }

    /**
     * This option has no border fields of its own. It reads and writes the outer mBorderLineColor,
     * mBorderLineStyle and mBorderLineWidthValue, and it always remaps through the outer
     * TABLE_Border_INDEX, with no type check.
     */
    public class WpEditCellBorderOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        public View detailView;

        WpEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_more, null);
            OptionGroupRecyclerView groupRecyclerView =
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_all);
            groupRecyclerView.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            groupRecyclerView.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more).setOnClickListener(this);

            mBorderLineColor = com.android.java.awt.Color.BLACK.getRGB();
            mBorderLineStyle = 1;
            mBorderLineWidthValue = 0.5f;
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        void setViewState(Object state) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            // Only the "more" button opens the full border dialog; the group list is handled in
            // onItemClicked.
            if (v.getId() == R.id.yozo_ui_ss_option_id_cell_border_more) {
                new CellBorderDialog(castActivity()).show();
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int position) {
            if (parent.getId() != R.id.yozo_ui_ss_option_id_cell_border_all) {
                return;
            }
            int borderIndex;
            if (position == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                borderIndex = 0;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                borderIndex = 1;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                borderIndex = 2;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                borderIndex = 3;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                borderIndex = 4;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                borderIndex = 5;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                borderIndex = 6;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                borderIndex = 7;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                borderIndex = 8;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                borderIndex = 9;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                borderIndex = 10;
            } else if (position == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                borderIndex = 11;
            } else {
                borderIndex = 0;
            }

            performAction(146, new Object[]{
                    TABLE_Border_INDEX[borderIndex],
                    mBorderLineColor,
                    mBorderLineStyle,
                    mBorderLineWidthValue});
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int checkedId) {

        }


    }


}

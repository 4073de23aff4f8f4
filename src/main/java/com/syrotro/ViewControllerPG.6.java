package com.syrotro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditHandler;

import com.report.ReportHelper;
import com.report.ReportTypeEdit.PptMenu;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.YozoApplication;
import java.util.ArrayList;
import com.report.ReportTypeEdit;

public class ViewControllerPG extends ViewControllerBase {

    private class PgReadModeQuickOption extends QuickOptionAbstract {
        @Override
        void setViewState() {

        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_pg_read_quick_bar;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton optionView, boolean isChecked) {
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int viewId = optionView.getId();
            if (viewId == R.id.yozo_ui_quick_option_pg_play_current_page) {
                int type = 0;
                performAction(572, type);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_export_pdf) {
                // an empty presentation cannot be exported
                if(YozoApplication.getInstance().getPageCount() == 0){
                    showToastMessage(activity.getString(R.string.yozo_ui_can_not_export_pdf));
                }else {
                    saveasNew(true);

                }

            } else if (viewId == R.id.yozo_ui_quick_option_pg_file_share_as_image) {

                exportImage();

            }
        }
    }

    private class PgEditModeQuickOption extends QuickOptionAbstract {
        @Override
        void setViewState() {
            // The list is reloaded every time the state is set because this bar and the shape
            // sub-bar both save under "CurrentShape" in the same preferences; null means nothing
            // was saved yet. Both fields stay null until this runs, so processCurrentShape depends
            // on it.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }

            // The sign sub-option is shown only when action 517 reports 2; any other value removes
            // it.
            int typeSg = (int) getActionValue(517);
            if (typeSg == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_pg_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_pg_sign);
            }


        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_pg_edit_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton optionView, boolean isChecked) {
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int viewId = optionView.getId();
            if (viewId == R.id.yozo_ui_quick_option_pg_insert_slide) {
                ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_SLIDE.getName());
                performAction(575, null);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_insert_txt_box) {
                ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_TEXT.getName());
                performAction(42, null);
                processCurrentShape(6);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_insert_chart) {
                showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_chart);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_sound_input) {

                // Expands the panel and starts editing if the editor is idle before the sound
                // input option opens; with no active view the option is still shown, without
                // editing.
                ViewControllerPG.this.optionView.setExpanded(true);
                EditHandler editView = MainApp.getInstance().getActiveMediator().getView();
                if (editView != null) {
                    boolean isEditing = editView.isEditing();
                    if (!isEditing) {
                        editView = MainApp.getInstance().getActiveMediator().getView();
                        editView.beginEdit(false);
                    }
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        // remembers the shape as recently used, keeping at most six
        private void processCurrentShape(int index) {
            // An index already in the list keeps its place, so the order is by first use, not
            // latest use. Adding 2 to [0, 1, 13, 7, 8, 6] gives [1, 13, 7, 8, 6, 2].
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            // Each call adds at most one index, so dropping the oldest entry once keeps a list of
            // six or fewer at six or fewer.
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }
    }

    private class PgSubQuickOptionInsertShape extends QuickOptionAbstract {

        @Override
        void setViewState() {
            // Same reload as in the edit bar; clicks must come after it or the list and helper are
            // still null.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }
        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_shape;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int id = optionView.getId();
            int processShapeIndex = 0;
            if (id == R.id.yozo_ui_quick_option_pg_insert_shape_6) {
                performAction(41, new int[]{1, 2});
                processShapeIndex = 1;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_2) {
                performAction(41, new int[]{1, 1});
                processShapeIndex = 0;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_3) {
                performAction(41, new int[]{2, 1});
                processShapeIndex = 13;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_4) {
                performAction(41, new int[]{2, 9});
                processShapeIndex = 7;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_5) {
                performAction(41, new int[]{2, 7});
                processShapeIndex = 8;
            } else {
                return;
            }
            processCurrentShape(processShapeIndex);
        }

        @Override
        public void onQuickOptionMore() {
            // Switches to the insert main option before opening its shape page, then leaves the
            // rest to the base class.
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_insert, false);
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_shape_more);
            super.onQuickOptionMore();
        }

        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        // remembers the shape as recently used, keeping at most six
        private void processCurrentShape(int index) {
            // As in the edit bar, an existing index keeps its place and the oldest is dropped past
            // six; the list is shared through the same preferences key.
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }
    }


    private class PgSubQuickOptionInsertTable extends QuickOptionAbstract {
        @Override
        void setViewState() {

        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int id = optionView.getId();
            if (id == R.id.yozo_ui_quick_option_pg_insert_table_1) {
                activity.performAction(43, new Integer(18));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_2) {
                activity.performAction(43, new Integer(25));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_3) {
                activity.performAction(43, new Integer(32));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_4) {
                activity.performAction(43, new Integer(39));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_5) {
                activity.performAction(43, new Integer(46));
            }
        }

        @Override
        public void onQuickOptionMore() {
            // Same order as the shape bar: insert main option first, then the table style page,
            // then the base class.
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_insert, false);
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_table_style_more);
            super.onQuickOptionMore();
        }
    }

    //字体
    private class PgEditFontNameOption extends CommonEditFontNameOption {
        private PgEditFontNameOption() {
            super();
        }

        @Override
        protected String getDefaultFont() {

            // Index 1 of the action 55 array is taken as the font name; with no array the default
            // font is null.
            Object[] values = (Object[]) getActionValue(55);
            return values != null ? (String) values[1] : null;

        }

    }

    private class PgLineSpaceOption extends OptionAbstract implements View.OnClickListener, HorizontalNumberPicker.Callback {

        /**
         * Field initializers run before the constructor body, so the inflated view exists when its
         * listeners are attached.
         */
        private ScrollView detailView = (ScrollView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_line_space, null);

        PgLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));
            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            HorizontalNumberPicker horizontalNumberPicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);
            horizontalNumberPicker.setCallback(this);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_single));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_singles));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_double));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object target) {

            HorizontalNumberPicker lineSpacePicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);

            // When action 55 gives no array, the picker and buttons keep their previous state.
            Object[] attr = (Object[]) getActionValue(55);
            if (null != attr) {

                // Index 10 of the action 55 array is read as the line spacing and must be a Float;
                // a null element throws on unboxing.
                float lineSpace = (Float) attr[10]; // 行距
                // Widening float to double is exact, and 1.0, 1.5 and 2.0 are exact in float, so
                // the == tests below reliably match the presets. For example 1.75 gives 175 % 25
                // == 0 and is shown in the picker, while 1.1 leaves a nonzero remainder and clears
                // it.
                double spCoff = lineSpace;
                // only set, non-default values in steps of 0.25 are shown in the picker
                if (0.0d != spCoff && -1.0d != spCoff
                        && 0.0f == (100.f * lineSpace % 25.f)) {
                    lineSpacePicker.setSelectedValue(lineSpace);
                } else {
                    lineSpacePicker.clearSelectedValue();
                }

                // Only the three presets map to a button; any other spacing, such as 1.25, gives
                // -1 and no button is selected.
                int res = 1.0d == spCoff ? R.id.linespace_single
                        : ((1.5d == spCoff) ? R.id.linespace_singles
                        : ((2.0d == spCoff) ? R.id.linespace_double
                        : -1));

                setButtonState(res);
            }
        }

        @Override
        public void onClick(View v) {
            HorizontalNumberPicker lineSpacePicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);
            int id = v.getId();
            int res = -1;
            float v1 = 0;
            if (id == R.id.linespace_single) {
                v1 = 1.f;
                res = R.id.linespace_single;
            } else if (id == R.id.linespace_singles) {
                v1 = 1.5f;
                res = R.id.linespace_singles;
            } else if (id == R.id.linespace_double) {
                v1 = 2.f;
                res = R.id.linespace_double;
            } else {
                return;
            }
            // Applies the spacing first, then mirrors the choice in the buttons and the picker so
            // both show the same value.
            performAction(79, v1);
            setButtonState(res);
            lineSpacePicker.setSelectedValue(v1);
        }

        /**
         * Keeps at most one of the three preset buttons selected; any other id, including -1,
         * deselects all of them.
         */
        private void setButtonState(int res) {
            View singleButton = detailView.findViewById(R.id.linespace_single);
            View singlesButton = detailView.findViewById(R.id.linespace_singles);
            View doubleButton = detailView.findViewById(R.id.linespace_double);

            if (res == R.id.linespace_single) {
                singleButton.setSelected(true);
                singlesButton.setSelected(false);
            } else if (res == R.id.linespace_singles) {
                singleButton.setSelected(false);
                singlesButton.setSelected(true);
            } else {
                singleButton.setSelected(false);
                singlesButton.setSelected(false);
                if (res == R.id.linespace_double) {
                    doubleButton.setSelected(true);
                    // Returning here keeps the double button selected; every other path falls
                    // through and clears it.
                    return;
                }
            }
            doubleButton.setSelected(false);

        }

        /**
         * Only the line space picker applies a spacing, but the preset buttons are resynced for
         * any value, so 1.25 leaves none selected.
         */
        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float value) {
            if (picker.getId() == R.id.yozo_ui_pg_option_id_edit_line_space) {
                performAction(79, value);
            }

            double spCoff = value;
            int res = -1;
            res = 1d == spCoff ? R.id.linespace_single
                    : ((1.5d == spCoff) ? R.id.linespace_singles
                    : ((2.0d == spCoff) ? R.id.linespace_double
                    : res));
            setButtonState(res);
        }

    }

    class PGTempleteOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit_templete, null);
        private OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_templete_rv);

        PGTempleteOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_edit_templet));
            recyclerView.setCallback(this);
            recyclerView.setHasFixedSize(true);

            // With nested scrolling off, the list scrolls with its parent instead of on its own.
            recyclerView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object target) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int itemIndex, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int itemIndex) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int groupIndex, int checkedItem) {

            TypedArray templeteArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_pg_option_array_templete_path);
            // A result of -1 means the checked item has no template path and nothing is applied;
            // the typed array is recycled on both paths.
            int fontInfoResId = getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_templete_group, 0, checkedItem);
            if (fontInfoResId != -1) {
                String toActions = templeteArray.getString(fontInfoResId);
                String[] objects = new String[]{"0", toActions};
                activity.performAction(243, objects);
            }
            templeteArray.recycle();
        }


    }

    class PGFormatOption extends OptionAbstract {

        private RecyclerView detailView = (RecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit_format, null);
        private FormatAdapter formatAdapter = new FormatAdapter(activity);

        PGFormatOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_pg_option_text_edit_format));
            // Format items are laid out in two columns.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            detailView.setLayoutManager(layoutManager);
            detailView.setAdapter(formatAdapter);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object target) {

            // Action 67 must return an Integer; it is taken as the adapter position to mark, and
            // -1 or any out-of-range value leaves nothing marked.
            int val = (int) getActionValue(67);

            formatAdapter.setCheckedPosition(val);
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLL;
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLL = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
                imageView = itemView.findViewById(R.id.yozo_ui_option_item_icon);
                textView = itemView.findViewById(R.id.yozo_ui_option_item_text);
            }

        }

        private class FormatAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

            private SparseIntArray iconResources = new SparseIntArray();
            private SparseIntArray textResources = new SparseIntArray();
            private int checkedPosition = -1;
            private Context context;

            /**
             * Each entry of the format group array is itself an array with the text at index 0 and
             * the icon at index 1; a missing entry yields 0. Positions 0 to count - 1 key both
             * maps, so getItemCount matches either.
             */
            public FormatAdapter(Context context) {
                this.context = context;
                TypedArray formatItemArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_pg_format_group);
                int count = formatItemArray.length();
                for (int i = 0; i < count; i++) {
                    int itemResId = formatItemArray.getResourceId(i, 0);
                    TypedArray itemArray = context.getResources().obtainTypedArray(itemResId);
                    int textRes = itemArray.getResourceId(0, 0);
                    int iconRes = itemArray.getResourceId(1, 0);
                    itemArray.recycle();
                    textResources.put(i, textRes);
                    iconResources.put(i, iconRes);
                }
                formatItemArray.recycle();
            }


            @Override
            public int getItemCount() {
                return iconResources.size();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // With a null parent the item root's layout_ attributes are not applied.
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_option_page_layout_icon_text_format_item, null));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                holder.itemLL.setOnClickListener(this);
                // The tag is reset on every bind so a recycled view reports its current position
                // to onClick.
                holder.itemLL.setTag(position);
                holder.imageView.setImageResource(iconResources.get(position));
                NightModeHelper.setViewNightMode(activity, holder.imageView, 0);
                NightModeHelper.setViewNightMode(activity, holder.itemLL, 0);
                holder.textView.setText(textResources.get(position));
                if (checkedPosition == position) {
                    holder.itemLL.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_option_item_background_checked);
                } else {
                    holder.itemLL.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_option_item_background_normal);
                }
                TouchFeedback.attachAlphaTouch(holder.itemLL.getContext(), holder.itemLL);
            }

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Action 67 must return an Integer here. The format is applied and reported only
                // when it differs from the current one, so tapping the active format just updates
                // the checked position.
                if (position != -1 && (Integer) getActionValue(67) != position) {
                    performAction(67, position);
                    ReportHelper.reportTypeName(activity.getString(textResources.get(position)));
                }
                checkedPosition = position;
            }


            public void setCheckedPosition(int position) {
                checkedPosition = position;
                // A full refresh is needed because the checked and normal backgrounds are set only
                // in onBindViewHolder.
                notifyDataSetChanged();
            }
        }
    }

}

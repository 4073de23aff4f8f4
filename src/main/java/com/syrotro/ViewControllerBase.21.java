package com.syrotro;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;

/**
 * Base for view controllers. Its nested option classes turn item ids from option pages into the
 * numeric codes passed on to document actions.
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener,
        View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {



    /**
     * Table insert page. Each map pairs an item id with the insert position handed to
     * onInsertChanged. The order up, down, left, right gives 0 to 3.
     */
    abstract class TableInsertOption extends OptionAbstract implements OptionGroupRecyclerView.Callback{
        private final int[][] INSERT_TABLE_WP = {
                {R.id.yozo_ui_wp_option_id_table_insert_up, 0},
                {R.id.yozo_ui_wp_option_id_table_insert_down, 1},
                {R.id.yozo_ui_wp_option_id_table_insert_left, 2},
                {R.id.yozo_ui_wp_option_id_table_insert_right, 3}
        };
        private final int[][] INSERT_TABLE_PG = {
                {R.id.yozo_ui_pg_option_id_table_insert_up, 0},
                {R.id.yozo_ui_pg_option_id_table_insert_down, 1},
                {R.id.yozo_ui_pg_option_id_table_insert_left, 2},
                {R.id.yozo_ui_pg_option_id_table_insert_right, 3}
        };
        private OptionGroupRecyclerView detailView;

        /**
         * The item group is chosen by app type. For app types other than 1 and 2, setData is never
         * called.
         */
        TableInsertOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_text_insert_table));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            if (MainApp.getInstance().getAppType() == 1) {
                detailView.setData(R.array.yozo_ui_option_group_wp_table_insert_group);
            } else if (MainApp.getInstance().getAppType() == 2) {
                detailView.setData(R.array.yozo_ui_option_group_pg_table_insert_group);
            }
            detailView.setCallback(this);
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        /**
         * Clicks from any other view are ignored. An id missing from the table for the current app
         * type does nothing.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                // Any app type other than 1 reads the PG table. This matches the constructor only
                // for types 1 and 2.
                if (MainApp.getInstance().getAppType() == 1) {
                    for (int i = 0; i < INSERT_TABLE_WP.length; i++) {
                        if (itemId == INSERT_TABLE_WP[i][0]) {
                            onInsertChanged(INSERT_TABLE_WP[i][1]);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < INSERT_TABLE_PG.length; i++) {
                        if (itemId == INSERT_TABLE_PG[i][0]) {
                            onInsertChanged(INSERT_TABLE_PG[i][1]);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        void setViewState(Object data) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Receives 0 to 3 from the insert map of the current app type.
         */
        abstract void onInsertChanged(int type);
    }

    /**
     * Table style page. Item ids from the style group array are turned into table style numbers
     * through TABLE_STYLE_INDEX.
     */
    public abstract class WpTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        OptionGroupRecyclerView tableStyleAll;

        private View detailView;
        /**
         * Maps an item id to its even position in the style group array. Halving that position
         * gives the row in TABLE_STYLE_INDEX.
         */
        private SparseIntArray allStyle;

        WpTableStyleOption() {
            super(activity.getString(R.string.yozo_ui_option_table_style));
            allStyle = new SparseIntArray();
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table_style_item, null);
            tableStyleAll = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_options_table_style_all);

            tableStyleAll.setCallback(this);

            TypedArray ta = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
            int count = ta.length();
            // Only even positions are read as item ids. Position i is stored, not i / 2, so every
            // lookup halves it. For example, the id at position 4 gives row 2, which is style 12.
            for (int i = 0; i < count; i += 2) {
                int style = ta.getResourceId(i, 0);
                allStyle.put(style, i);
            }
            ta.recycle();
        }

        /**
         * Row order must follow the even entries of the style group array. Each row pairs a style
         * number with the item id that setViewState checks. Reordering either side changes which
         * style an item applies. If the array has more than 80 entries, some lookups run past this
         * table.
         */
        private final int[][] TABLE_STYLE_INDEX = {{10, R.id.yozo_ui_wp_option_id_table_style_01_01}, {11, R.id.yozo_ui_wp_option_id_table_style_01_02},
                {12, R.id.yozo_ui_wp_option_id_table_style_01_03}, {13, R.id.yozo_ui_wp_option_id_table_style_01_04},
                {14, R.id.yozo_ui_wp_option_id_table_style_01_05}, {17, R.id.yozo_ui_wp_option_id_table_style_02_01},
                {24, R.id.yozo_ui_wp_option_id_table_style_02_02}, {31, R.id.yozo_ui_wp_option_id_table_style_02_03},
                {38, R.id.yozo_ui_wp_option_id_table_style_02_04}, {45, R.id.yozo_ui_wp_option_id_table_style_02_05},
                {18, R.id.yozo_ui_wp_option_id_table_style_03_01}, {25, R.id.yozo_ui_wp_option_id_table_style_03_02},
                {32, R.id.yozo_ui_wp_option_id_table_style_03_03}, {39, R.id.yozo_ui_wp_option_id_table_style_03_04},
                {46, R.id.yozo_ui_wp_option_id_table_style_03_05}, {19, R.id.yozo_ui_wp_option_id_table_style_04_01},
                {26, R.id.yozo_ui_wp_option_id_table_style_04_02}, {33, R.id.yozo_ui_wp_option_id_table_style_04_03},
                {40, R.id.yozo_ui_wp_option_id_table_style_04_04}, {47, R.id.yozo_ui_wp_option_id_table_style_04_05},
                {20, R.id.yozo_ui_wp_option_id_table_style_05_01}, {27, R.id.yozo_ui_wp_option_id_table_style_05_02},
                {34, R.id.yozo_ui_wp_option_id_table_style_05_03}, {41, R.id.yozo_ui_wp_option_id_table_style_05_04},
                {48, R.id.yozo_ui_wp_option_id_table_style_05_05}, {21, R.id.yozo_ui_wp_option_id_table_style_06_01},
                {28, R.id.yozo_ui_wp_option_id_table_style_06_02}, {35, R.id.yozo_ui_wp_option_id_table_style_06_03},
                {42, R.id.yozo_ui_wp_option_id_table_style_06_04}, {49, R.id.yozo_ui_wp_option_id_table_style_06_05},
                {22, R.id.yozo_ui_wp_option_id_table_style_07_01}, {29, R.id.yozo_ui_wp_option_id_table_style_07_02},
                {36, R.id.yozo_ui_wp_option_id_table_style_07_03}, {43, R.id.yozo_ui_wp_option_id_table_style_07_04},
                {50, R.id.yozo_ui_wp_option_id_table_style_07_05}, {23, R.id.yozo_ui_wp_option_id_table_style_08_01},
                {30, R.id.yozo_ui_wp_option_id_table_style_08_02}, {37, R.id.yozo_ui_wp_option_id_table_style_08_03},
                {44, R.id.yozo_ui_wp_option_id_table_style_08_04}, {51, R.id.yozo_ui_wp_option_id_table_style_08_05}};


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // SparseIntArray.get returns 0 for an id it does not hold. An unknown id therefore
            // falls to row 0, style 10.
            int index = allStyle.get(itemId) / 2;
            int style = TABLE_STYLE_INDEX[index][0];
            onTableStyleChanged(style);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            // Only the "all styles" list is acted on. Its checked id is looked up the same way as
            // a click.
            if (view.getId() == R.id.yozo_ui_options_table_style_all) {
                int index = allStyle.get(checkedId) / 2;
                int style = TABLE_STYLE_INDEX[index][0];
                onTableStyleChanged(style);
            }
        }

        /**
         * Receives one of the style numbers in TABLE_STYLE_INDEX.
         */
        abstract void onTableStyleChanged(int style);

        abstract int getTableStyle();

        /**
         * Shows the current table style as checked. A style not in the table passes -1.
         */
        @Override
        void setViewState(Object data) {
            int style = getTableStyle();
            int styleId = -1;
            for (int i = 0; i < TABLE_STYLE_INDEX.length; i++) {
                if (style == TABLE_STYLE_INDEX[i][0]) {
                    styleId = TABLE_STYLE_INDEX[i][1];
                    break;
                }
            }

            // The item id comes from column 1 of TABLE_STYLE_INDEX, not from allStyle.
            tableStyleAll.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_table_style_group_all, styleId);

        }
    }


    //插入表格 WP
    public class WpInsertTableOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * The same lookup as WpTableStyleOption, except that a click performs the action directly.
         */
        private OptionGroupRecyclerView detailView;
        private SparseIntArray allStyle;

        WpInsertTableOption() {
            super(activity.getString(R.string.yozo_ui_option_table_style));
            allStyle = new SparseIntArray();
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_insert_table_style_item, null);
            detailView.setCallback(this);
            TypedArray ta = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
            int count = ta.length();
            for (int i = 0; i < count; i += 2) {
                int style = ta.getResourceId(i, 0);
                allStyle.put(style, i);
            }
            ta.recycle();
        }

        /**
         * Same order as column 0 of WpTableStyleOption.TABLE_STYLE_INDEX. It is indexed by even
         * array position divided by 2.
         */
        private int[] TABLE_STYLE_INDEX = {10, 11, 12, 13, 14, 17, 24, 31, 38, 45, 18, 25, 32, 39, 46,
                19, 26, 33, 40, 47, 20, 27, 34, 41, 48, 21, 28, 35, 42, 49, 22, 29, 36, 43, 50, 23, 30, 37, 44, 51};


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // An id not in allStyle gives position 0, so style 10 is sent.
            int index = allStyle.get(itemId) / 2;
            int style = TABLE_STYLE_INDEX[index];
            activity.performAction(43, style);
        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
        }


        @Override
        void setViewState(Object data) {

        }
    }


    //跟表格有关的排列顺序
    public class TableObjectLayerOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Selects the layer group that includes the under-text and above-text items. Any other app
         * type gets the group without them.
         */
        private static final int LAYER_IN_WP = 0;
        /**
         * Item id to z-order code: down 1, up 2, bottom 3, top 4, above text 5, under text 6.
         * Entries with no matching item in the loaded group are never reached.
         */
        private final int[][] LAYER_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_layer_move_up, 2},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_top, 4},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_down, 1},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_bottom, 3},
                {R.id.yozo_ui_wp_option_id_picture_layer_under_text, 6},
                {R.id.yozo_ui_wp_option_id_picture_layer_above_text, 5}
        };

        private OptionGroupRecyclerView detailView;

        /**
         * Builds the same list as ObjectLayerOption, but through the boolean super constructor
         * instead of a title.
         */
        TableObjectLayerOption(int appType) {
            super(true);
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData((appType == LAYER_IN_WP) ? R.array.yozo_ui_option_group_wp_layer_group : R.array.yozo_ui_option_group__wp_layer_without_text_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                for (int i = 0; i < LAYER_MAP.length; i++) {
                    if (itemId == LAYER_MAP[i][0]) {
                        onLayerChanged(LAYER_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        /**
         * Sends the z-order code from LAYER_MAP straight to performAction.
         */
        void onLayerChanged(int zOrder) {
            performAction(123, zOrder);
        }

        @Override
        void setViewState(Object data) {

        }
    }

    //WP 图片排列顺序
    abstract class ObjectLayerOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * 0 loads the group with text-relative items. Any other value loads the group without
         * them.
         */
        private static final int LAYER_IN_WP = 0;
        private final int[][] LAYER_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_layer_move_up, 2},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_top, 4},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_down, 1},
                {R.id.yozo_ui_wp_option_id_picture_layer_move_bottom, 3},
                {R.id.yozo_ui_wp_option_id_picture_layer_under_text, 6},
                {R.id.yozo_ui_wp_option_id_picture_layer_above_text, 5}
        };

        private OptionGroupRecyclerView detailView;

        /**
         * Subclasses decide what a z-order code applies to through onLayerChanged.
         */
        ObjectLayerOption(int appType) {
            super(activity.getResources().getString(R.string.yozo_ui_wp_option_text_shape_layer));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData((appType == LAYER_IN_WP) ? R.array.yozo_ui_option_group_wp_layer_group : R.array.yozo_ui_option_group__wp_layer_without_text_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            if (view == detailView) {
                for (int i = 0; i < LAYER_MAP.length; i++) {
                    if (itemId == LAYER_MAP[i][0]) {
                        onLayerChanged(LAYER_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        /**
         * Receives a code from 1 to 6 from LAYER_MAP.
         */
        abstract void onLayerChanged(int zOrder);

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {

        }

        @Override
        void setViewState(Object data) {

        }
    }

    //环绕方式 WP
    abstract class ObjectSurroundOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Item id to wrap mode: embed 0, around 1, compact 2, under text 3, above text 4.
         * setViewState reads it in reverse.
         */
        private final int[][] SURROUND_MAP = {
                {R.id.yozo_ui_wp_option_id_picture_surround_embed, 0},
                {R.id.yozo_ui_wp_option_id_picture_surround_around, 1},
                {R.id.yozo_ui_wp_option_id_picture_surround_compact, 2},
                {R.id.yozo_ui_wp_option_id_picture_surround_under_text, 3},
                {R.id.yozo_ui_wp_option_id_picture_surround_above_text, 4},
        };

        private OptionGroupRecyclerView detailView;

        ObjectSurroundOption() {
            super(activity.getResources().getString(R.string.yozo_ui_wp_option_text_shape_surround));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData(R.array.yozo_ui_option_group_wp_surround_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Wrap mode is applied on group check, not on click. Selecting an item in the
         * single-choice group triggers the change.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
            if (view == detailView) {
                for (int i = 0; i < SURROUND_MAP.length; i++) {
                    if (checkedId == SURROUND_MAP[i][0]) {
                        onSurroundChanged(SURROUND_MAP[i][1]);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {

        }

        abstract void onSurroundChanged(int align);

        /**
         * May return null. setViewState then shows no checked item.
         */
        abstract Integer getSurround();

        @Override
        void setViewState(Object data) {
            Integer surround = getSurround();
            int itemId = -1;
            // The null check comes first because the comparison below unboxes surround. A null
            // would throw a NullPointerException there.
            if (surround != null) {
                for (int i = 0; i < SURROUND_MAP.length; i++) {
                    if (surround == SURROUND_MAP[i][1]) {
                        itemId = SURROUND_MAP[i][0];
                        break;
                    }
                }
            }
            // itemId stays -1 when surround is null or not in SURROUND_MAP.
            detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_surround_group, itemId);
        }
    }

}

package com.syrotro;

import android.net.Uri;
import android.view.View;

import com.syrotro.ui.device.TouchFeedback;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.Insert;
import com.report.ReportTypeEdit.ShapeOption;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.WaterMarkDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import java.util.ArrayList;
import java.util.List;
import com.report.ReportTypeEdit;

/**
 * Word-processor controller. The option pages below read its selectObject flag and send edits
 * through performAction codes.
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    /**
     * Read by WpInsertOption.setViewState each time the insert page is shown. When it is true the
     * table-insert section is hidden.
     */
    public boolean selectObject;

    /**
     * Shape formatting page. Each option group maps the id of the checked button to a value and
     * sends it with a fixed action code.
     */
    private class WpShapeOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View                  detailView;
        private OptionGroupRecyclerView quickFunView;

        /**
         * Each row is {resolved color int, button id}. Lookups match column 1 and send column 0.
         * Colors come from the activity's resources when this object is built.
         */
        private final int[][] SHAPE_FILL_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_wp_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_wp_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_wp_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_wp_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_wp_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_wp_option_id_shape_fill_color_none}
        };

        private final int[][] SHAPE_BORDER_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_wp_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_wp_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_wp_option_id_shape_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_wp_option_id_shape_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_wp_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_wp_option_id_shape_border_color_none}
        };

        /**
         * Values do not follow button order: button 04 sends 4 and button 05 sends 3. Never derive
         * the value from the position.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_border_type_01},
                {1, R.id.yozo_ui_wp_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_wp_option_id_shape_border_type_03},
                {4, R.id.yozo_ui_wp_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_wp_option_id_shape_border_type_05},
        };

        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;

        /**
         * Widths 1 to 5 follow button order. They are sent as a float with action 97.
         */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = new int[][]{
                {1, R.id.yozo_ui_wp_option_id_shape_border_width_01},
                {2, R.id.yozo_ui_wp_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_wp_option_id_shape_border_width_03},
                {4, R.id.yozo_ui_wp_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_wp_option_id_shape_border_width_05}
        };

        /**
         * Values jump (0, 1, 3, 9, 7), so the sent value cannot be computed from the button index.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_effect_01},
                {1, R.id.yozo_ui_wp_option_id_shape_effect_02},
                {3, R.id.yozo_ui_wp_option_id_shape_effect_03},
                {9, R.id.yozo_ui_wp_option_id_shape_effect_04},
                {7, R.id.yozo_ui_wp_option_id_shape_effect_05}
        };

        /**
         * The text-align group holds both horizontal and vertical buttons. Both maps use 0 to 2,
         * so a value alone cannot tell which axis it belongs to.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_wp_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_wp_option_id_shape_para_hor_align_right}
        };

        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_wp_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_wp_option_id_shape_para_ver_align_bottom}
        };

        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        /**
         * Keeps up to 6 distinct shape indices, oldest first, and persists them under
         * "CurrentShape". A repeated index keeps its old place and is not moved to the end.
         */
        private void processCurrentShape(int currentIndex){

            if (!currentShapeIndexList.contains(currentIndex)){
                currentShapeIndexList.add(currentIndex);
            }
            // Each call adds at most one entry, so the size never exceeds 7 and one removal is
            // enough. Example: [0,13,7,8,6,1] plus 2 gives [13,7,8,6,1,2].
            if (currentShapeIndexList.size() > 6){
                currentShapeIndexList.remove(0);
            }
            // Saved on every call, even when the list did not change.
            sharePrefsHelper.saveObject("CurrentShape",currentShapeIndexList);
        }

        /**
         * Builds the page once. Groups report through onGroupCheckedChanged, and plain buttons
         * report through onClick.
         */
        WpShapeOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_shape, null);
            quickFunView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            final OptionGroupRecyclerView shapeInsertView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_insert);
            shapeInsertView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_preset_style).setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_text_align);
            textAlignView.setCallback(this);


            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_layer).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_shape_surround).setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isCollapsed) {
            return 0;
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int position, int id) {

            // Groups are told apart by view id. A group id not listed here is ignored.
            if (group.getId() == R.id.yozo_ui_wp_option_id_shape_fill_color) {
                //填充颜色
                int colorValue = -1;
                // If the checked id is in no row, -1 is sent as the color value.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; ++i) {
                    if (id == SHAPE_FILL_COLOR_MAP[i][1]) {
                        colorValue = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                // The same loop-and-send pattern follows for border color (96), type (98), width
                // (97) and shadow (100). For type, width and shadow, 0 is the value when nothing
                // matches.
                performAction(88, colorValue);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_color) {
                //边框颜色
                int colorValue = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        colorValue = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, colorValue);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_type) {
                //边框类型
                int type = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, type);
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_border_width) {
                //边框宽度
                int width = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, (float)width);
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_effect_type) {
                //阴影
                int type = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        type = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, type);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (group.getId() == R.id.yozo_ui_wp_option_id_shape_text_align) {
                //文本对齐
                int horAlign = -1;
                for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; ++i) {
                    if (id == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        horAlign = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }
                // -1 means the id is not a horizontal button. The vertical map is searched next,
                // reusing this variable.
                if (horAlign == -1) {
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; ++i) {
                        if (id == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            horAlign = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    // Vertical alignment goes out with 624 and horizontal with 623. If neither map
                    // matched, 624 is sent with -1.
                    performAction(624, horAlign);
                } else {
                    performAction(623, horAlign);
                }
            }
        }

        @Override
        public void onClick(final View v) {

            if (v.getId() == R.id.yozo_ui_wp_option_id_shape_layer) {
                showOption(R.id.yozo_ui_wp_option_id_shape_layer);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
            }
            if (v.getId() == R.id.yozo_ui_wp_option_id_shape_surround) {
                showOption(R.id.yozo_ui_wp_option_id_shape_surround);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(),ReportTypeEdit.ShapeOption.TEXT_WRAP.getName());
            } else if(v.getId() == R.id.yozo_ui_wp_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_wp_option_id_shape_preset_style);
            }
        }
    }

    /**
     * Insert page for pictures, shapes, tables, watermark, chart, hyperlink and comment. It also
     * keeps the persisted list of recently inserted shapes.
     */
    private class WpInsertOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback,OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        WpInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_insert, null);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_pick_image).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_take_photo).setOnClickListener(this);
            OptionGroupRecyclerView shapeGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_shape);
            shapeGroup.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_watermark).setOnClickListener(this);
            OptionGroupRecyclerView tableGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table);
            tableGroup.setCallback(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_chart).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_hyper_link).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_comment).setOnClickListener(this);
            // Forced visible here whatever the layout declares.
            detailView.findViewById(R.id.yozo_ui_wp_option_id_comment).setVisibility(View.VISIBLE);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            TouchFeedback.attachAlphaTouch(activity,detailView.findViewById(R.id.yozo_ui_wp_option_id_pick_image));
            TouchFeedback.attachAlphaTouch(activity,detailView.findViewById(R.id.yozo_ui_wp_option_id_take_photo));
        }

        private void processCurrentShape(int currentIndex){

            if (!currentShapeIndexList.contains(currentIndex)){
                currentShapeIndexList.add(currentIndex);
            }
            if (currentShapeIndexList.size() > 6){
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape",currentShapeIndexList);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Runs each time the page is shown. It reloads the recent-shape list from the
         * "Yozo_InsertShape" preferences. processCurrentShape relies on this list and helper, so
         * this must run before any shape click.
         */
        @Override
        void setViewState(Object viewState) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The stored object is cast to ArrayList<Integer>, so saveObject must keep storing
            // that type under "CurrentShape".
            currentShapeIndexList = (ArrayList<Integer>)sharePrefsHelper.getObject("CurrentShape");

            // Nothing has been stored yet, so start with an empty history.
            if (currentShapeIndexList == null){
                currentShapeIndexList = new ArrayList<>();
            }

            boolean b = selectObject;
            // All three table views (label, group, divider) are toggled together so the section
            // hides or shows as one.
            if (b) {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_tv).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_div).setVisibility(View.GONE);
            }else{
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_tv).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_insert_table_div).setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox group, boolean isChecked){

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        /**
         * Shape and table buttons are handled here as item clicks, not as checked changes. Each
         * known button returns right after sending its action.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView viewGroup, int id) {
            if (viewGroup.getId() == R.id.yozo_ui_wp_option_id_insert_shape) {

                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.SHAPE.getName());
                // Shape 01 alone uses action 42 with no argument. The others send an int pair with
                // action 41. The number given to processCurrentShape is the index stored in the
                // recent list, for example 01 stores 6 and 03 stores 13.
                if (id == R.id.yozo_ui_wp_option_id_insert_shape_01){
                    performAction(42, null);
                    processCurrentShape(6);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_02){
                    performAction(41,new int[] {1, 1});
                    processCurrentShape(0);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_03){
                    performAction(41,new int[] {2, 1});
                    processCurrentShape(13);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_04){
                    performAction(41,new int[] {2, 9});
                    processCurrentShape(7);
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_insert_shape_05){
                    performAction(41,new int[] {2, 7});
                    processCurrentShape(8);
                    return;
                }else if(id == R.id.yozo_ui_wp_option_id_insert_shape_more){

                    showOption(R.id.yozo_ui_wp_option_id_insert_shape_more);
                }
            } else if (viewGroup.getId() == R.id.yozo_ui_wp_option_id_insert_table) {
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.TABLE.getName());
                // table styles are applied by the activity itself
                if (id == R.id.yozo_ui_wp_option_id_table_style_01){
                    // The five presets send 18, 25, 32, 39 and 46, which are 7 apart.
                    activity.performAction(43,new Integer(18));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_02){
                    activity.performAction(43,new Integer(25));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_03){
                    activity.performAction(43,new Integer(32));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_04){
                    activity.performAction(43,new Integer(39));
                    return;
                }else if (id == R.id.yozo_ui_wp_option_id_table_style_05){
                    activity.performAction(43,new Integer(46));
                    return;
                }else if(id == R.id.yozo_ui_wp_option_id_insert_table_style_more){

                    showOption(R.id.yozo_ui_wp_option_id_insert_table_style_more);
                }

            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView viewGroup, int position, int id) {
        }

        @Override
        public void onClick(View v) {
            // Both image paths insert only when the callback receives a non-null Uri. The report
            // call runs as soon as the picker or camera is started, not after insertion.
            if (v.getId() == R.id.yozo_ui_wp_option_id_pick_image) {
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.PICTURE.getName());//   编辑插入
            } else if (v.getId() == R.id.yozo_ui_wp_option_id_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (v.getId() == R.id.yozo_ui_wp_option_id_insert_watermark) {
                // The value of action 539 is passed to the dialog as a raw List.
                new WaterMarkDialog(castActivity()).show((List)getActionValue(539));
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_insert_chart){
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.CHART.getName());
                showOption(R.id.yozo_ui_wp_option_id_insert_chart,0);
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_hyper_link) {
                // A tap that Utils.isFastClick() flags is dropped before the hyperlink dialog
                // opens or a report is sent.
                if (Utils.isFastClick()){
                    return;
                }
                insertHyperlink(null, true);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.WP.getType(),ReportTypeEdit.Insert.HYPERLINKS.getName());
            }else if (v.getId() == R.id.yozo_ui_wp_option_id_comment) {
                // Elements 2 and 3 of the selection array go to event 838 as a pair, so the array
                // must hold at least 4 entries.
                long selectionArray2[] = MainApp.getInstance().getEWord().getSelectionArray2();
                long l = selectionArray2[2];
                long l1 = selectionArray2[3];
                YozoApplication.getInstance().performActionEvent(838, new long[]{l ,l1});
            }
        }

    }
}

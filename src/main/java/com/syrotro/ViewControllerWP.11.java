package com.syrotro;

import android.view.View;

import com.syrotro.ui.device.TouchFeedback;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ChangeNameDialog;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.control.TextActionMenu;

/**
 * Controller holding the picture and revision option panels. It also acts as the
 * AppFrameActivityAbstract.ViewModeCallback.
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {

    /**
     * Picture option panel. Each border and shadow row stays in step with the selected object's
     * values, and the rows turn user choices back into actions. BORDER_COLOR_MAP rows are {item
     * id, colour}. SHAPE_BORDER_TYPE_MAP, SHAPE_BORDER_WIDTH_MAP and SHAPE_EFFECT_SHADOW_MAP rows
     * are the other way round: {action value, item id}. Swapping the columns in a lookup breaks
     * both reading and writing.
     */
    private class WpPictureOption extends ViewControllerBase.OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Field initializers run after super(true) and before the constructor body, so the super
         * constructor cannot use detailView or quickFunView yet.
         */
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_picture, null);
        private OptionGroupRecyclerView quickFunView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_edit);

        WpPictureOption() {
            super(true);
            quickFunView.setCallback(this);

            pictureEffectView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect);
            pictureEffectView.setCallback(this);
            borderColorView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_broad);
            borderColorView.setCallback(this);
            borderTypeView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_type);
            borderTypeView.setCallback(this);
            borderWidthView = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_surround).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_layer).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isLandscape) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Called on each refresh. Every row is set to VISIBLE or GONE on each call, so nothing
         * from the last selection carries over.
         */
        @Override
        void setViewState(Object params) {
            // The data is set before the clip item is enabled, so the enabled state applies to the
            // items just loaded.
            quickFunView.setData(R.array.yozo_ui_option_group_wp_picture_edit_group);
            // The value must be a non-null Boolean, because unboxing null throws a
            // NullPointerException. The same applies to the other casts in this method.
            boolean actionValue = (boolean) getActionValue(579);
            quickFunView.setItemEnabled(R.id.yozo_ui_wp_option_id_picture_clip, actionValue);

            // 边框颜色，边框样式，边框宽度
            boolean borderColorEnable = (boolean) getActionValue(117);
            boolean borderTypeEnable = (boolean) getActionValue(119);
            boolean borderWidthEnable = (boolean) getActionValue(118);
            // The shared label and divider show when at least one border row is enabled. Each row
            // is then shown or hidden on its own.
            if (borderColorEnable || borderTypeEnable || borderWidthEnable) {
                detailView.findViewById(R.id.yozo_ui_option_label_wp_picture_border_color).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_div).setVisibility(View.VISIBLE);
                if (borderColorEnable) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int borderColor = (int) getActionValue(96);
                    int index = -1;
                    // Matches on the colour column and returns the item id. An unknown colour
                    // leaves index at -1, and that is passed on to setGroupCheckedItem as is.
                    for (int i = 0; i < BORDER_COLOR_MAP.length; i++) {
                        if (borderColor == BORDER_COLOR_MAP[i][1]) {
                            index = BORDER_COLOR_MAP[i][0];
                            break;
                        }
                    }
                    // This looks up the same id as borderColorView.
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_broad);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_color_group, index);
                } else borderColorView.setVisibility(View.GONE);
                if (borderTypeEnable) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int index = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            index = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_type);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_type_group, index);
                } else borderTypeView.setVisibility(View.GONE);
                if (borderWidthEnable) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float width = (float) getActionValue(97);
                    int index = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        // This is an exact float comparison. A width that is not one of the map's
                        // values leaves index at -1.
                        if (width == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            index = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_width);
                    orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_border_width_group, index);
                } else borderWidthView.setVisibility(View.GONE);
            } else {
                // The divider and label are hidden as well, so no empty border heading is left
                // behind.
                detailView.findViewById(R.id.yozo_ui_option_label_wp_picture_border_color).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_border_div).setVisibility(View.GONE);
            }

            // 阴影
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);
                // The shadow row is shown only when action 120 does not return -1. The checked
                // item comes from a separate action, 100.
                int shadowType = (int) getActionValue(100);
                int index = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shadowType == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        index = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                OptionGroupRecyclerView orv = detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect);
                orv.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_picture_effect_group, index);
            } else {
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_wp_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            int ID = v.getId();
            if (ID == R.id.yozo_ui_wp_option_id_picture_surround) { //环绕方式
                showOption(R.id.yozo_ui_wp_option_id_picture_surround);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.TEXT_WRAP.getName());

            } else if (ID == R.id.yozo_ui_wp_option_id_picture_layer) { //图片层次
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_wp_option_id_picture_layer);
            }
        }

        private OptionGroupRecyclerView pictureEffectView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int id) {
            int viewId;
            viewId = optionGroupView.getId();
            String idTag = "";
            if (viewId == R.id.yozo_ui_wp_option_id_picture_edit) {
                if (id == R.id.yozo_ui_wp_option_id_picture_rotate_right) {
                    // The same action serves both directions, and the boolean picks one. The flip
                    // action below follows the same pattern.
                    performAction(568, true);
                    idTag = ReportTypeEdit.PictureOption.ROTATE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_rotate_left) {
                    performAction(568, false);
                    idTag = ReportTypeEdit.PictureOption.ROTATE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_flip_horizontal) {
                    performAction(569, true);
                    idTag = ReportTypeEdit.PictureOption.FLIP.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_flip_vertical) {
                    performAction(569, false);
                    idTag = ReportTypeEdit.PictureOption.FLIP.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_resize) {
                    // A null value leaves the dialog closed. Only the hint is shown, and the
                    // method returns before anything is reported.
                    Object actionValue = getActionValue(544);
                    if (actionValue == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                    new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                    idTag = ReportTypeEdit.PictureOption.SIZE.getName();
                } else if (id == R.id.yozo_ui_wp_option_id_picture_clip) {
                    performAction(622, null);
                    idTag = ReportTypeEdit.PictureOption.CUT.getName();
                } else {
                    // Ids not handled here return before the report. This way a report is never
                    // sent with the empty idTag.
                    return;
                }

                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), idTag);

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_effect) {
                if (id == R.id.yozo_ui_wp_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_effect_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_broad) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_type) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_width) {
                if (id == R.id.yozo_ui_wp_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_wp_option_id_picture_border_width_more);
                }
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int id) {
            int viewId = optionGroupView.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_picture_effect) {
                // An id not in the map still performs action 100, with shadowType 0. The border
                // type (dashType 0) and border width (0f) branches behave the same way.
                int shadowType = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        shadowType = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, shadowType);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.SHADOW.getName());

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_broad) {
                // Unlike the other rows, an unknown colour id performs no action and sends no
                // report.
                for (int i = 0; i < BORDER_COLOR_MAP.length; i++) {
                    if (id == BORDER_COLOR_MAP[i][0]) {
                        performAction(96, BORDER_COLOR_MAP[i][1]);
                        ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.WP.getType(), ReportTypeEdit.PictureOption.OUTLINE.getName());
                        break;
                    }
                }

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_type) {
                int dashType = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        dashType = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, dashType);

            } else if (viewId == R.id.yozo_ui_wp_option_id_picture_border_width) {
                float width = 0f;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, width);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int id, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(int optionId) {
            // Each quick option expands the panel first and then shows its target section.
            if (optionId == R.id.yozo_ui_quick_option_wp_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_picture_border_color);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_effect_more);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_surround) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_surround);
            } else if (optionId == R.id.yozo_ui_quick_option_wp_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_wp_option_id_picture_layer);
            }
        }
    }

    /**
     * Revision option panel. The checkbox mirrors the document's revision state, which is read
     * through action 510. The accept and reject controls are visible only while revision is on.
     */
    private class WpRevisionOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView = View.inflate(ViewControllerWP.this.activity, R.layout.yozo_ui_option_page_layout_wp_revision, null);
        private View mRevisionLayout;
        private OptionGroupCheckbox mRevisionModel;

        WpRevisionOption() {
            super(true);

            mRevisionLayout = detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_layout);

            mRevisionModel = detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_model);
            mRevisionModel.setOnCheckedChangeListener(this);

            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_accept).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_reject).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_word_count).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_change_name).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(ViewControllerWP.this.activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_accept));
            TouchFeedback.attachAlphaTouch(ViewControllerWP.this.activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_revision_reject));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object params) {
            // The value must be a non-null Boolean, because both the setChecked call and the
            // ternary unbox it.
            Boolean checked = (Boolean) getActionValue(510);
            mRevisionModel.setChecked(checked);
            mRevisionLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_revision_accept) {
                performAction(503, null);
                // Accept and reject both follow their own action with the same application-level
                // call, which carries TextActionMenu.MODE_REVISION.
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_REVISION, null});
            } else if (viewId == R.id.yozo_ui_wp_option_id_revision_reject) {
                performAction(504, null);
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_REVISION, null});
            } else if (viewId == R.id.yozo_ui_wp_option_id_revision_change_name) {
                // A tap for which Utils.isFastClick() returns true is dropped, and no dialog is
                // opened.
                if (Utils.isFastClick()) {
                    return;
                }
                new ChangeNameDialog(castActivity()).show();
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkboxView, boolean checked) {
            int viewId = checkboxView.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_revision_model) {
                if (mRevisionLayout == null)
                    return;
                // The state is re-read here so that 506 or 507 is performed only when the checkbox
                // and the document disagree. A check change that only matches the current state
                // issues no action.
                Boolean revision = (Boolean) getActionValue(510);
                if (checked) {
                    mRevisionLayout.setVisibility(View.VISIBLE);
                    if (!revision) { // 打开修订
                        performAction(506, 0);
                    }
                    // This is logged every time the box is checked, even when revision was already
                    // on.
                    WriteActionLog.onEvent(activity, "REVISE_MODE");
                } else {
                    mRevisionLayout.setVisibility(View.GONE);
                    if (revision) { // 关闭修订
                        performAction(507, 3);
                    }
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int id) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int id) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int id, boolean checked) {
        }
    }


}

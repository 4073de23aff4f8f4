package com.syrotro;

import android.view.View;
import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.commonobj.FlaggedValue;
import java.util.Vector;

/**
 * SS业务虚拟机，用于界面控制以及API调用
 */
public class ViewControllerSS extends ViewControllerBase {

    private Integer fillColor;
    private Integer textColor;

    /**
     * Selects which action supplies the text attributes. 0 reads action 300 as a Vector, while 1
     * and 2 read action 55 as an Object[]. Any other value falls through to the defaults.
     */
    private int editMode = 0;

    @Override
    protected OptionAbstract createOptionInstance(int optionId) {

        // Maps an option id to a new option panel, and some branches log a usage event first. Ids
        // that match none of the branches go to the base class.
        if (optionId == R.id.yozo_ui_main_option_id_ss_file) {
            return new SsFileOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_view) {
            WriteActionLog.onEvent(activity, "OFFICE_INSPECT_SS");
            return new SsViewOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_edit) {
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_SS");
            return new SsEditOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_insert) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_SS");
            return new SsInsertOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_insert_chart) {
            // Inserting a chart and changing the chart type open the same option class.
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_formula) {
            WriteActionLog.onEvent(activity, "OFFICE_FORMULA_EDIT_SS");
            return new SsFormulaOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_sign) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_SS");
            // Opening the sign panel logs two events: the SS sign edit event and the general
            // sign-mode event.
            WriteActionLog.onEvent(activity, "SIGN_MODE");
            return new SsSignOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_shape) {
            return new SsShapeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_picture) {
            return new SsPictureOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_chart) {
            return new SsChartOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem) {
            return new SsChartElemOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {

                @Override
                Integer getColor() {
                    // The (int) cast unboxes the action value, so action 191 must return a
                    // non-null Integer or this throws.
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_formula_name_list) {
            return new SsFormulaNameListOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_formula_info) {
            return new SsFormulaInfoOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_font_name) {
            return new SsEditFontNameOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_font_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_text_font_color)) {

                @Override
                Integer getColor() {
                    Integer defaultColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
                    // The font colour source depends on editMode. Mode 0 reads a Vector from
                    // action 300 and modes 1 and 2 read an Object[] from action 55. Both keep the
                    // colour at index 2. A null result, or any other mode, gives black.
                    if (editMode == 0) {
                        Vector attr = (Vector) getActionValue(300);
                        if (attr == null) return defaultColor;
                        return (Integer) attr.get(2);//颜色
                    } else if (editMode == 1 || editMode == 2) {
                        Object[] attr = (Object[]) getActionValue(55);
                        if (attr == null) return defaultColor;
                        return (Integer) attr[2];//颜色
                    }
                    return defaultColor;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(61, color);
                    // Keeps the last text colour applied through action 61.
                    textColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_title_cell_fill_color), false, true, false) {

                @Override
                Integer getColor() {
                    // There are three outcomes here. A null answer shows the "none" colour
                    // resource, a FlaggedValue with enabled set returns null so no single colour
                    // is reported, and otherwise its value is shown.
                    FlaggedValue colorInfo = (FlaggedValue) getActionValue(240);
                    if (colorInfo == null)
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    if (colorInfo.enabled) return null;
                    return colorInfo.value;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(240, color);
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_more) {
            return new SsEditCellBorderOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_cell_border_color)) {

                // -1 marks "nothing picked yet", and in that state the panel shows black.
                private int selectedColor = -1;

                @Override
                Integer getColor() {
                    return selectedColor == -1 ? Color.BLACK.getRGB() : selectedColor;
                }

                @Override
                void onColorChanged(int color) {
                    // The border colour is handed back through setResult instead of being applied
                    // by an action. It is also remembered so that reopening this instance shows
                    // the pick.
                    setResult(color);
                    selectedColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_more) {
            return new SsEditNumberFormatOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_numerical_value) {
            return new SsEditNumberFormatNumericalValueOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_currency) {
            return new SsEditNumberFormatCurrencyOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_date ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_time ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_fraction ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_accounting ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
            return new SsEditNumberFormatListDetailOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_table_style_more) {
            return new SsTableStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_layer
                || optionId == R.id.yozo_ui_ss_option_id_shape_layer
                || optionId == R.id.yozo_ui_ss_option_id_chart_layer) {
            // One layer option covers picture, shape and chart, and every layer choice goes to
            // action 123.
            return new ObjectLayerOption(1) {
                @Override
                void onLayerChanged(int layer) {
                    performAction(123, layer);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_insert_more
                || optionId == R.id.yozo_ui_ss_option_id_insert_shape_more) {
            return new MoreShapeOption() {

                @Override
                void insertShape(int[] ids) {
                    // The pair {8, 0} goes to action 42 with no argument, and every other pair is
                    // passed whole to action 41. ids must hold at least two entries, or the index
                    // check throws.
                    if (ids[0] == 8 && ids[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, ids);
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_fill_color_more) {
            // The flags passed here enable the gradient panel and the alpha-aware colour callbacks
            // used below.
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_shape_fill_color), true, true, true, true) {

                @Override
                void createGradientPanel() {
                    // The gradient choice opens its own option panel, which is created in the last
                    // branch of this method.
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                @Override
                Integer[] getColorAndAlpha() {
                    // The array holds the colour from action 90 and the alpha from action 87.
                    // Either entry may be null, because the casts do not unbox.
                    return new Integer[]{
                            (Integer) getActionValue(90),
                            (Integer) getActionValue(87)
                    };
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    // Colour and alpha are applied together as one int array through action 89.
                    performAction(89, new int[]{color, alpha});
                    // Cell fill and shape fill both write this field, so it holds whichever fill
                    // colour was applied last.
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_border_color_more
                || optionId == R.id.yozo_ui_ss_option_id_picture_border_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_shape_border_color), false, false, false) {

                @Override
                Integer getColor() {
                    // Action 96 is both read and written here, and it must return a non-null
                    // Integer for the unboxing cast.
                    return (int) getActionValue(96);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(96, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_insert_cell) {
            return new SsInsertCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_delete_cell) {
            return new SsDeleteCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_clear_cell) {
            return new SsClearCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_border_type_more
                || optionId == R.id.yozo_ui_ss_option_id_shape_border_type_more) {
            return new MoreBorderStyleOption() {

                @Override
                Integer getBorderType() {
                    // Action 98 serves both picture and shape borders and must return a non-null
                    // Integer.
                    return (int) getActionValue(98);
                }

                @Override
                void onBorderStyleChanged(int style) {
                    performAction(98, style);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_border_width_more
                || optionId == R.id.yozo_ui_ss_option_id_shape_border_width_more) {
            return new ObjectBorderWidthOption() {
                @Override
                Float getBorderWidth() {
                    return (Float) getActionValue(97);
                }

                @Override
                void onBorderWidthChanged(float width) {
                    performAction(97, width);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_effect_more
                || optionId == R.id.yozo_ui_ss_option_id_picture_effect_more) {
            return new ObjectEffectOption() {

                @Override
                void onShadowChanged(int shadow) {
                    performAction(100, shadow);
                }

                @Override
                Integer getShadow() {
                    return (Integer) getActionValue(100);
                }

                @Override
                void on3DChanged(int value3d) {
                    performAction(105, value3d);
                }

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }
            };

        } else if (optionId == R.id.yozo_ui_ss_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                Integer getBullet() {
                    return (Integer) getActionValue(62);
                }

                @Override
                void onBulletChanged(int bulletId) {
                    performAction(62, bulletId);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_para_line_space) {
            return new SsLineSpaceOption() {
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_ll_freeze) {
            return new SsViewSplitOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_preset_style) {
            //填报流程-shape（形状）按钮[预设样式]
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                int getSelectType() {
                    // Action 577 reports the selection type. Shape presets use action 661 and line
                    // presets use action 662, each for both reading and applying.
                    return (int) getActionValue(577);
                }

                @Override
                void onShapePresetStyleChanged(int presetType) {
                    performAction(661, presetType);
                }

                @Override
                void onLinePresetStyleChanged(int presetType) {
                    performAction(662, presetType);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (int) getActionValue(661);
                }

                @Override
                int getSelectLinePresetStyle() {
                    return (int) getActionValue(662);
                }
            };
        } else if (optionId == R.id.yozo_ui_option_id_color_gradient) {
            return new ObjectGradientFillOption() {
            };
        }
        // Ids not handled above get the base class's shared options.
        return super.createOptionInstance(optionId);
    }

    @Override
    protected QuickOptionAbstract createQuickOptionInstance(int optionId) {
        if (optionId == R.id.yozo_ui_quick_option_ss_read_model) {
            return new SsQuickOptionReadMode();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_edit_model) {
            return new SsQuickOptionEditMode();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_cell_edit) {
            return new SsQuickOptionCellEdit();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_clear_cell) {
            return new SsQuickOptionCellClear();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_sign) {
            //填报流程-ss签名按钮
            ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.SIGN.getName());

            return new SsQuickOptionSign();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_chart) {
            return new SsQuickOptionChart();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_picture) {
            return new SsQuickOptionPicture();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_picture_rotate) {
            //填报流程-ss图片按钮【旋转】
            ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.ROTATE.getName());

            return new SsQuickOptionPictureRotate();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_picture_effect) {
            // The "more" entry opens the full picture effect panel.
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_picture_effect_more);
                }
            };
        } else if (optionId == R.id.yozo_ui_quick_option_ss_shape) {
            return new SsQuickOptionShape();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_shape_rotate) {
            //填报流程-ss形状按钮【旋转】
            ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.ROTATE.getName());
            // Shape rotation reuses the picture rotate quick option.
            return new SsQuickOptionPictureRotate();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_shape_shadow) {
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    // The "more" entry opens the full shape effect panel instead of the picture
                    // one.
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_effect_more);
                }
            };
        } else if (optionId == R.id.yozo_ui_quick_option_ss_text_box) {
            return new SsQuickOptionTextBox();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_shape_edit) {
            return new SsQuickOptionShapeEdit();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_chart_sheet_edit) {
            return new SsQuickOptionChartSheetEdit();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_text_box_text_styles) {
            return new SubQuickOptionTextStyle() {
                @Override
                void onMoreClicked() {
                    // Jumps to the SS edit main option, opened at its object section.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, R.id.yozo_ui_ss_edit_object);
                }
            };
        }

        // Quick options not handled above come from the base class.
        return super.createQuickOptionInstance(optionId);
    }

    @Override
    protected void fixOfficeViewScrollY(boolean isVerticalScroll) {
        if (isReadViewMode()) {
            float titleWrapY = titleWrap.getTranslationY();
            // In read mode the scroll position is derived from the negative title height minus the
            // title wrapper's translation, rounded. For example, a height of 120 and a translation
            // of -40 give -120 + 40 = -80.
            officeViewContainerSetScrollY(getOfficeViewScrollY(Math.round(-titleHeight - titleWrapY)), 103);
        }
    }

    @Override
    protected int getAppBottomOffset() {
        // If the bottom frame is not in the layout, the offset is 0. A view that has not been laid
        // out yet also reports a height of 0.
        View bottomView = activity.findViewById(com.syrotro.upgrade.R.id.yozo_ss_frame_bottom);
        if (bottomView != null) {
            return bottomView.getHeight();
        }

        return 0;
    }


    @Override
    public void dispatchOnMultiWindowModeChanged(int fromState, int fromX, int fromY, int toState, int toX, int toY) {
        // The base handler runs first, so the cell-head refresh and option refresh below act on
        // its updated state.
        super.dispatchOnMultiWindowModeChanged(fromState, fromX, fromY, toState, toX, toY);
        // the cell head view is refreshed only when none of these transitions apply
        boolean skipRefresh = false;
        // Only these cases skip the refresh: a Y change within state 0 or within state 7, a Y
        // change between the pairs 1/4, 3/6 or 2/5, or no change at all. A move that changes only
        // X while the state stays 0, for example, still triggers action 856.
        if (fromState == 0 && toState == 0 && fromY != toY) {
            /*若是全窗口调整窗口高度*/
            skipRefresh = true;
        } else if ((fromState == 1 && toState == 4
                || fromState == 4 && toState == 1)
                && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == 3 && toState == 6
                || fromState == 6 && toState == 3)
                && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == 2 && toState == 5
                || fromState == 5 && toState == 2)
                && fromY != toY) {
            skipRefresh = true;
        } else if (fromState == 7 && toState == 7 && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == toState && fromX == toX && fromY == toY)) {
            skipRefresh = true;
        }

        if (!skipRefresh) {
            performAction(856, null);
        }
        // The open option panel is refreshed after every transition, including those that skip
        // action 856. The null check covers the case where no panel has been created.
        if (optionView != null) {
            optionView.refreshCurrentOption();
        }
    }

    private class SsSignOption extends SignOption {
        @Override
        void init() {
            OptionGroupRecyclerView typeView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            // Loads the SS sign type group into the pen type list.
            typeView.setData(R.array.yozo_ui_option_group_ss_sign_type_group);
        }
    }

    private class SsEditFontNameOption extends CommonEditFontNameOption {

        @Override
        String getDefaultFont() {

            // Uses the same mode split as the font colour, but the font sits at index 1. A null
            // attribute source gives null, while an unknown mode gives an empty string, so callers
            // see two different "no font" values.
            if (editMode == 0) {
                Vector<?> attr = (Vector<?>) getActionValue(300);
                if (attr != null) {
                    return (String) attr.get(1);//字体
                }
                return null;
            } else if (editMode == 1 || editMode == 2) {
                Object[] attr = (Object[]) getActionValue(55);
                if (attr != null) {
                    return (String) attr[1];//字体
                }
                return null;
            }

            return "";
        }

    }

    private class SsQuickOptionSign extends QuickOptionSign {
        /**
         * Fills in the SS resource and option ids the base sign quick option works with.
         */
        SsQuickOptionSign() {
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_ss_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_ss_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_ss_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_ss_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_ss_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_ss_edit;
        }
    }

    public class SsQuickOptionChartSheetEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_chart_sheet_edit;
        }

        @Override
        void setViewState() {
        }
    }

}

package com.syrotro;

import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import app.commonobj.style.ArrowStyle;
import emo.interfacekit.table.TableCellUtil;
import emo.main.YozoApplication;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import java.util.Locale;

/**
 * Builds the option panels for presentation documents. Panel IDs not matched here fall through to
 * the base controller.
 */
public class ViewControllerPG extends ViewControllerBase {
    /**
     * fillColor is set by both the cell shading and the shape fill pickers, and textColor by the
     * font colour picker. Both stay null until a colour is chosen, and all panels from this
     * controller share them.
     */
    private Integer fillColor, textColor;

    @Override
    protected ViewControllerBase.OptionAbstract createOptionInstance(int optionID) {
        // Every call returns a new instance. Some branches log a usage event first. The
        // insert_chart and chart_type IDs both yield ChartTypeOption.
        if (optionID == R.id.yozo_ui_main_option_id_pg_file) {
            return new PgFileOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_view) {
            return new PgViewOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_edit) {
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_PG");
            return new PgEditOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_insert) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_PG");
            return new PgInsertOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_insert_chart) {
            return new ChartTypeOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_sign) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_PG");
            return new PgSignOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_play) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_PLAY_PG");
            return new PgPlayOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_shape) {
            return new PgShapeOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_picture) {
            return new PgPictureOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_table) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_TABLE_PG");
            return new PgTableOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_select_table) {
            // Table layers use TableObjectLayerOption with the same argument 1 as the object layer
            // panel.
            return new TableObjectLayerOption(1);
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_chart) {
            return new PgChartOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionID == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem) {
            return new ViewControllerPG.PgChartElemOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionID == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {
                @Override
                Integer getColor() {
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_transition) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_TRANSITION_PG");

            // Any default language code containing "zh" gets PgTransitionOption. All others get
            // the EN variant. The event is logged in both cases.
            if (Locale.getDefault().getLanguage().contains("zh")) {
                return new ViewControllerPG.PgTransitionOption();
            }
            return new ViewControllerPG.PgTransitionOptionEN();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_format) {
            return new ViewControllerPG.PGFormatOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_templet) {
            return new ViewControllerPG.PGTempleteOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_font_name) {
            return new PgEditFontNameOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_font_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_text_font_color)) {
                @Override
                Integer getColor() {
                    Object[] obj = (Object[]) getActionValue(55);
                    // Action 55 returns an array whose index 2 is the colour here and index 1 the
                    // font name in PgEditFontNameOption. A null array yields null.
                    return obj != null ? (Integer) obj[2] : null;
                }

                @Override
                void onColorChanged(int color) {
                    // The colour is written through action 61 but read back through 55, so the two
                    // codes must stay paired. textColor is updated only after the action has run.
                    performAction(61, color);
                    textColor = color;
                }
            };

        } else if (optionID == R.id.yozo_ui_pg_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                void onBulletChanged(int result) {
                    performAction(62, result);
                }

                @Override
                Integer getBullet() {
                    return (Integer) getActionValue(62);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_insert_table_style_more) {
            return new WpInsertTableOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_table_style_more) {
            return new WpTableStyleOption() {
                @Override
                int getTableStyle() {
                    int[] styles = (int[]) getActionValue(130);
                    return styles[0];
                }

                @Override
                void onTableStyleChanged(int result) {
                    performAction(130, result);
                }
            };

        } else if (optionID == R.id.yozo_ui_wp_option_id_table_border_more) {
            return new WpEditCellBorderOption();
        } else if (optionID == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new ViewControllerBase.GridColorOption(activity.getString(
                    R.string.yozo_ui_ss_option_text_cell_border_color)) {
                // Starts at -1. It is overwritten both when the colour is read and when it is
                // changed.
                private int selectedColor = -1;

                @Override
                Integer getColor() {
                    // A null value shows as white and -1 shows as black. Any other value is shown
                    // as is and also stored in selectedColor.
                    if (getActionValue(384) != null) {
                        int value = (int) getActionValue(384);
                        selectedColor = value;
                        return value == -1 ? Color.BLACK.getRGB() : value;
                    }
                    return Color.WHITE.getRGB();
                }

                @Override
                void onColorChanged(int color) {
                    // The result and selectedColor are updated before the editor check, so the
                    // picker keeps the chosen colour even when no active editor exists and nothing
                    // is applied.
                    setResult(color);
                    selectedColor = color;
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);

                    SimpleTextView view = PUtilities.getActiveEditor();
                    if (view != null) {
                        int leftIndex = TableCellUtil.getSelectedBorderType(view);
                        Loger.i("borderAttr === " + borderAttr.getShapeVariant() + "," + leftIndex + "," + isSame(borderAttr));
                        // apply the new color to every border line that is currently set
                        if (borderAttr != null && (borderAttr.getShapeVariant() != 4
                                || (borderAttr.getShapeVariant() == 4
                                && (leftIndex == 6 || leftIndex == 8 || leftIndex == 9
                                || leftIndex == 2 || leftIndex == 3) && isSame(borderAttr)))) {

                            // Each block recolours one border slot only when that slot's flag is
                            // already on, then sets a flag to true. Slots that are off keep their
                            // colour and stay off.
                            if (borderAttr.isSingleVisible()) {
                                borderAttr.setSecondColor(new Color(color));
                                borderAttr.setLockedEnd(true);
                            }
                            if (borderAttr.isStartFilled()) {
                                borderAttr.setThirdColor(new Color(color));
                                borderAttr.setStartOpen(true);
                            }
                            if (borderAttr.isSelected()) {
                                borderAttr.setEndColor(new Color(color));
                                borderAttr.setSelected(true);
                            }

                            if (borderAttr.isClosedEnd()) {
                                borderAttr.setStartColor(new Color(color));
                                borderAttr.setClosedEnd(true);
                            }

                            if (borderAttr.hasHeads()) {
                                borderAttr.setMidColor(new Color(color));
                                borderAttr.setHasHeads(true);
                            }

                            if (borderAttr.isFilled()) {
                                borderAttr.setFirstColor(new Color(color));
                                borderAttr.setFilled(true);
                            }
                            // The edited border is written back through action 146, although it
                            // was read through 147. Without this call the recolouring stays on the
                            // local object only.
                            performAction(146, borderAttr);
                        }
                    }

                }
            };
        } else if (optionID == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_cell_shading)) {
                @Override
                Integer getColor() {
                    Integer color = (Integer) getActionValue(148);
                    if (color == null) {
                        // With no shading value, the "none" colour from the pdf resources is shown
                        // instead of null.
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    }
                    return color;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(148, color);
                    fillColor = color;
                    // Sent on every shading change, after action 148, with the fixed payload {4,
                    // -1, null}.
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{4, -1, null});
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_table_option_id_insert_table) {
            return new ViewControllerBase.TableInsertOption() {
                @Override
                void onInsertChanged(int index) {
                    // Indexes 0 to 3 map to actions 385, 386, 388 and 389. Any other index does
                    // nothing.
                    switch (index) {
                        case 0:
                            performAction(385, null);
                            break;
                        case 1:
                            performAction(386, null);
                            break;
                        case 2:
                            performAction(388, null);
                            break;
                        case 3:
                            performAction(389, null);
                            break;
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_table_option_id_delete_table) {
            return new ViewControllerBase.TableDeleteOption() {
                @Override
                void onInsertChanged(int index) {
                    // Indexes 0 to 2 map to actions 390, 387 and 593. Any other index does
                    // nothing.
                    switch (index) {
                        case 0:
                            performAction(390, null);
                            break;
                        case 1:
                            performAction(387, null);
                            break;
                        case 2:
                            performAction(593, null);
                            break;
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_insert_more || optionID == R.id.yozo_ui_pg_option_id_insert_shape_more){
            return new MoreShapeOption() {
                @Override
                void insertShape(int[] result) {
                    // The pair {8, 0} goes to action 42 with no payload. Every other pair is
                    // passed whole to action 41. The array must hold at least two entries.
                    if (result[0] == 8 && result[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, result);
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_fill_color), true, true, true, true) {
                @Override
                void createGradientPanel() {
                    // Opens the gradient panel, which the yozo_ui_option_id_color_gradient branch
                    // near the end creates.
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                // Colour (90) and alpha (87) are read separately, so either entry may be null.
                @Override
                Integer[] getColorAndAlpha() {
                    Integer color = (Integer) getActionValue(90);
                    Integer alpha = (Integer) getActionValue(87);
                    return new Integer[]{color, alpha};
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    // Both values are written together as one int array through action 89, and
                    // fillColor is updated afterwards.
                    performAction(89, new int[]{color, alpha});
                    fillColor = color;
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_border_color_more
                || optionID == R.id.yozo_ui_pg_option_id_picture_border_color_more) {
            // Shape and picture borders share one picker, both read and written through action 96.
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_border_color),
                    false, false, false) {
                @Override
                Integer getColor() {
                    return (int) getActionValue(96);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(96, color);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_effect_more
                || optionID == R.id.yozo_ui_pg_option_id_picture_effect_more) {
            // Shadow (100) and 3D (105) each use one code for both reading and writing, shared by
            // shapes and pictures.
            return new ObjectEffectOption() {
                @Override
                Integer getShadow() {
                    return (Integer) getActionValue(100);
                }

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }

                @Override
                void onShadowChanged(int which) {
                    performAction(100, which);
                }

                @Override
                void on3DChanged(int which) {
                    performAction(105, which);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_border_width_more
                || optionID == R.id.yozo_ui_pg_option_id_shape_border_width_more) {
            // Shape and picture border widths share action 97.
            return new ObjectBorderWidthOption() {
                @Override
                Float getBorderWidth() {
                    return (Float) getActionValue(97);
                }

                @Override
                void onBorderWidthChanged(float result) {
                    performAction(97, result);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_border_type_more
                || optionID == R.id.yozo_ui_pg_option_id_shape_border_type_more) {
            // Shape and picture border types share action 98.
            return new MoreBorderStyleOption() {
                @Override
                void onBorderStyleChanged(int result) {
                    performAction(98, result);
                }

                @Override
                Integer getBorderType() {
                    return (int) getActionValue(98);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_layer ||
                optionID == R.id.yozo_ui_pg_option_id_chart_layer ||
                optionID == R.id.yozo_ui_pg_option_id_shape_layer) {
            // Picture, chart and shape layers all share one panel and send the result through
            // action 123.
            return new ObjectLayerOption(1) {
                @Override
                void onLayerChanged(int result) {
                    performAction(123, result);
                }
            };
        }else if (optionID == R.id.yozo_ui_pg_option_id_para_line_space) {
            return new PgLineSpaceOption() {

            };
        }else if (optionID == R.id.yozo_ui_pg_option_id_shape_preset_style) {
            // A report is sent every time this panel is created, before it is shown.
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                int getSelectType() {
                    return (int) getActionValue(577);
                }

                @Override
                int getSelectLinePresetStyle() {
                    return (int) getActionValue(662);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (int) getActionValue(661);
                }

                @Override
                void onLinePresetStyleChanged(int result) {
                    performAction(662, result);
                }

                @Override
                void onShapePresetStyleChanged(int result) {
                    performAction(661, result);

                }
            };
        }else if (optionID == R.id.yozo_ui_option_id_color_gradient){
            return new ObjectGradientFillOption(){

            };
        }
        // Any ID not handled above goes to the base controller.
        return super.createOptionInstance(optionID);

    }

    /**
     * Swaps the pen type list for the presentation sign types when the panel initialises.
     */
    private class PgSignOption extends SignOption {
        @Override
        void init() {
            OptionGroupRecyclerView signTypeGpv = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signTypeGpv.setData(R.array.yozo_ui_option_group_pg_sign_type_group);
        }
    }


    private class PgEditFontNameOption extends CommonEditFontNameOption {

        /**
         * Returns the font name at index 1 of the action 55 array, or null when there is no array.
         */
        @Override
        String getDefaultFont() {
            Object[] fontInfo = (Object[]) getActionValue(55);
            if (fontInfo != null) {
                return (String) fontInfo[1];
            }
            return null;
        }

    }
}

package com.syrotro;

import app.table.model.Table;
import app.util.AwManager;

import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import app.commonobj.style.ArrowStyle;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.table.control.TableState;
import emo.table.model.TableRangeEditor;

/**
 * write document view controller
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    /**
     * Last colors picked in this controller's panels, null until a pick is made. Both cell shading
     * and shape fill write fillColor.
     */
    private Integer fillColor;
    private Integer textColor;

    /**
     * Maps an option id to its panel. Many branches first report the function name or log an
     * event, so those records happen each time a panel is created. Ids not matched here go to the
     * superclass.
     */
    @Override
    protected OptionAbstract createOptionInstance(int optionId) {
        if (optionId == R.id.yozo_ui_main_option_id_wp_file) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.FILE.getName());
            return new WpFileOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_view) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.VIEW.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSPECT_WP");
            return new WpViewOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_view_read_mode) {
            return new WpViewOptionForReadMode();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_edit) {

            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.EDIT.getName());
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_WP");
            return new WpEditOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_insert) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.INSERT.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_WP");
            return new WpInsertOption();
        }  else if (optionId == R.id.yozo_ui_main_option_id_wp_sign) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.SIGN.getName());

            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_WP");
            // Choosing the sign option logs two events, in this order.
            WriteActionLog.onEvent(activity, "SIGN_MODE");

            return new WpSignOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_revision) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.REVIEW.getName());
            WriteActionLog.onEvent(activity, "OFFICE_FILE_REVESION_WP");
            return new WpRevisionOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_shape) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.SHAPE.getName());
            return new WpShapeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_picture) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.PICTURE.getName());
            return new WpPictureOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_table) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.TABLE.getName());
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_TABLE_WP");
            return new WpTableOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_font_name) {
            return new WpEditFontNameOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_font_color_more) {
            return new GridColorOption(activity.getString(com.syrotro.vivo.office.R.string.yozo_ui_option_text_font_color)) {
                @Override
                Integer getColor() {
                    // Action 55 returns an Object[] whose index 2 is read as the text color.
                    // WpEditFontNameOption reads index 1 of the same array as the font name.
                    Object[] actionValue = (Object[]) getActionValue(55);
                    if (actionValue != null) {
                        return (Integer) actionValue[2];
                    }
                    return null;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(61, color);
                    textColor = color;
                }

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_highlight_color_more) {
            return new WpEditHighlightColorOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                Integer getBullet() {
                    // Returns null when action 62 holds no bullet. The same id is written in
                    // onBulletChanged.
                    Integer bulletId = (Integer) getActionValue(62);
                    if (bulletId == null) {
                        return null;
                    } else {
                        return bulletId;
                    }
                }

                @Override
                void onBulletChanged(int templateId) {
                    performAction(62, templateId);
                }

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_table_style_more) {
            return new WpInsertTableOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_table_style_more) {
            return new WpTableStyleOption() {
                @Override
                int getTableStyle() {
                    // Reads the first element of the int[] stored under action 130, the same id
                    // onTableStyleChanged writes.
                    return (((int[]) getActionValue(130))[0]);

                }

                @Override
                void onTableStyleChanged(int value) {
                    activity.performAction(130, value);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_table_border_more) {
            return new WpEditCellBorderOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_cell_border_color)) {
                // Starts at -1, the same value getColor maps to black.
                private int color = -1;

                @Override
                Integer getColor() {
                    // A missing value shows white. The stored value -1 shows black. Any other
                    // value is returned as is and also kept in the color field.
                    if (getActionValue(384) != null) {
                        color = (int) getActionValue(384);
                        if (color == -1) {
                            return Color.BLACK.getRGB();
                        }
                        return color;
                    } else {

                        return Color.WHITE.getRGB();
                    }

                }

                @Override
                void onColorChanged(int color) {
                    setResult(color);
                    this.color = color;
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);
                    // The table element is taken from action 604 and used as a SimpleTextView.
                    // Without one, the chosen color is still recorded through setResult and the
                    // field, but no border is changed.
                    Object tableElem = activity.getActionValue(604);
                    SimpleTextView simpleTextView = null;
                    if (tableElem != null) {
                        simpleTextView = (SimpleTextView) tableElem;
                    }
                    if (simpleTextView != null) {
                        int selectType = TableCellUtil.getSelectType(simpleTextView);
                        Loger.i("borderAttr === " + borderAttr.getBorderType() + "," + selectType + ","
                                + isSame(borderAttr));
                        // The color is applied when the border type is anything but 4. For type 4
                        // it is applied only when the selection type is 2, 3, 6, 8 or 9 and
                        // isSame(borderAttr) holds. Any other combination leaves the borders
                        // unchanged and sends no action.
                        if (borderAttr != null && (borderAttr.getBorderType() != 4 || borderAttr.getBorderType() == 4
                                && (selectType == 6 || selectType == 8 || selectType == 9 || selectType == 2
                                || selectType == 3) && isSame(borderAttr))) {
                            // Only sides that already exist get the new color, each with its
                            // changed flag set. Sides that are absent stay absent and are not
                            // colored.
                            if (borderAttr.hasInsideVerticalBorder()) {
                                borderAttr.setInsideVerticalColor(new Color(color));
                                borderAttr.setInsideVerticalColorChanged(true);
                            }
                            if (borderAttr.hasLeftBorder()) {
                                borderAttr.setLeftColor(new Color(color));
                                borderAttr.setLeftColorChanged(true);
                            }
                            if (borderAttr.hasInsideHorizontalBorder()) {
                                borderAttr.setInsideHorizontalColor(new Color(color));
                                borderAttr.setInsideHorizontalColorChanged(true);
                            }
                            if (borderAttr.hasRightBorder()) {
                                borderAttr.setRightColor(new Color(color));
                                borderAttr.setRightColorChanged(true);
                            }
                            if (borderAttr.hasTopBorder()) {
                                borderAttr.setTopColor(new Color(color));
                                borderAttr.setTopColorChanged(true);
                            }
                            if (borderAttr.hasBottomBorder()) {
                                borderAttr.setBottomColor(new Color(color));
                                borderAttr.setBottomColorChanged(true);
                            }
                            // The edited ArrowStyle is sent back through action 146, while it was
                            // read from action 147. Coloring alone changes nothing until this
                            // call.
                            performAction(146, borderAttr);
                        }
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_cell_shading)) {

                @Override
                Integer getColor() {
                    // A missing shading value is shown as the none color resource instead of null.
                    Integer integer = (Integer) getActionValue(148);
                    if (integer == null) {
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    }

                    return integer;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(148, color);
                    fillColor = color;
                    // The shading is applied before the menu mode changes, so the new mode sees
                    // the updated cell.
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_SELECT, null});//change to select mode
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_table_option_id_insert_table) {
            // Insertion is offered only when the element ranges built for the table under the
            // selection number fewer than 200. The last entry of selectRange is read as the end
            // position, so the array must not be empty.
            SimpleTextView wp = MainApp.getInstance().getWordProcessor().getTextView();
            long[] selectRange = TableCellUtil.getSelectRange(wp);
            Table t = TableCellUtil.getTable(wp.getDocument(), selectRange[0], selectRange[selectRange.length - 1]);
            long[] ranges = TableRangeEditor.buildElementRanges(wp.getDocument(), t, selectRange);
            if (ranges.length < 200) {
                return new TableInsertOption() {
                    @Override
                    void onInsertChanged(int index) {
                        // Indices 0 to 3 map to actions 385, 386, 388 and 389. Any other index
                        // performs nothing but still refreshes the table state.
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
                        ((TableState) wp.getFTState()).refresh();
                    }
                };
            } else {
                // Over the limit, no table insert option is built, and control goes on to the
                // superclass call at the end of the method.
                AwManager.showErrorKey("w11073");
            }
        } else if (optionId == R.id.yozo_ui_wp_table_option_id_delete_table) {
            return new TableDeleteOption() {
                @Override
                void onInsertChanged(int index) {
                    // Indices 0 to 2 map to actions 390, 387 and 593. The menu is set back to
                    // normal mode afterwards, whatever the index.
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
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});

                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_shape_more || optionId == R.id.yozo_ui_wp_option_id_shape_insert_more) {
            return new MoreShapeOption() {

                @Override
                void insertShape(int[] shapeInfo) {
                    // The pair 8, 0 is handled by action 42 with no payload. Every other shape
                    // sends the whole array through action 41. shapeInfo needs at least two
                    // elements.
                    if (shapeInfo[0] == 8 && shapeInfo[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, shapeInfo);
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_surround || optionId == R.id.yozo_ui_wp_option_id_picture_surround || optionId == R.id.yozo_ui_wp_option_id_chart_surround) {
            return new ObjectSurroundOption() {

                @Override
                Integer getSurround() {
                    Object actionValue = getActionValue(193);
                    // Returns null unless the value is an int[] with at least one element. Only
                    // the first element is used.
                    if (actionValue instanceof int[]) {
                        int[] obj = (int[]) actionValue;
                        if (obj.length > 0) {
                            return obj[0];
                        }
                    }
                    return null;
                }

                @Override
                void onSurroundChanged(int surround) {
                    performAction(193, surround);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_layer || optionId == R.id.yozo_ui_wp_option_id_chart_layer || optionId == R.id.yozo_ui_wp_option_id_picture_layer) {
            return new ObjectLayerOption(0) {
                @Override
                void onLayerChanged(int layer) {
                    performAction(123, layer);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_effect_more || optionId == R.id.yozo_ui_wp_option_id_picture_effect_more) {
            return new ObjectEffectOption() {

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }

                @Override
                Integer getShadow() {
                    return (Integer) getActionValue(100);
                }

                @Override
                void on3DChanged(int type) {
                    performAction(105, type);
                }

                @Override
                void onShadowChanged(int type) {
                    performAction(100, type);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_fill_color), true, true, true, true) {

                @Override
                void createGradientPanel() {
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                @Override
                Integer[] getColorAndAlpha() {
                    // Color comes from action 90 and alpha from action 87, and either may be null.
                    // Both are written together through action 89 as the array {color, alpha}.
                    return new Integer[]{(Integer) getActionValue(90),
                            (Integer) getActionValue(87)};
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    performAction(89, new int[]{color, alpha});
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_color_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_wp_option_text_shape_border_color), false, false, false) {

                @Override
                Integer getColor() {
                    return (Integer) getActionValue(96);
                }

                @Override
                void onColorChanged(int lineColor) {
                    performAction(96, lineColor);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_type_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_type_more) {
            return new MoreBorderStyleOption() {

                @Override
                Integer getBorderType() {
                    // The border type is read and written under the same action id, 98.
                    return (int) getActionValue(98);
                }

                @Override
                void onBorderStyleChanged(int type) {
                    performAction(98, type);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_picture_border_width_more || optionId == R.id.yozo_ui_wp_option_id_shape_border_width_more) {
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
        } else if (optionId == R.id.yozo_ui_wp_option_id_para_line_space) {
            return new WpLineSpaceOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_text_style) {
            // The text style panel reports through reportCloseButton instead of a function name.
            ReportHelper.reportCloseButton();
            return new WpParaStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_bookmark_catalog) {
            return new WpBookMarkOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_catalog) {
            return new WpStructTreeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_count) {
            return new WpCountWordsOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_insert_chart) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_wp_chart) {
            ReportHelper.reportFunctionName(ReportTypeEdit.WordOptionSelect.CHART.getName());
            return new WPChartOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem) {
            return new WPChartElemOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {

                @Override
                Integer getColor() {
                    // Background color is read and written under the same action id, 191.
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_shape_preset_style) { // 形状预设样式
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                void onShapePresetStyleChanged(int typeId) {
                    performAction(661, typeId);

                }

                @Override
                void onLinePresetStyleChanged(int typeId) {
                    performAction(662, typeId);
                }

                // Line and shape preset styles use separate action ids, 662 and 661. Each getter
                // reads the id its setter writes.
                @Override
                int getSelectLinePresetStyle() {
                    return (Integer) getActionValue(662);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (Integer) getActionValue(661);
                }

                @Override
                int getSelectType() {
                    // The selection type from action 577 tells the panel which preset list
                    // applies.
                    return (Integer) getActionValue(577);
                }

            };
        } else if (optionId == R.id.yozo_ui_option_id_color_gradient) {
            return new ObjectGradientFillOption() {

            };
        } else if (optionId == R.id.yozo_ui_wp_option_id_more_background) {
            return new MoreBackgroundOption() {

            };
        }
        // Reached for every id not matched above, and after the over-limit error in the
        // insert-table branch.
        return super.createOptionInstance(optionId);
    }

    /**
     * Read mode uses the view option unchanged. Its branch reports and logs nothing, unlike the
     * normal view branch.
     */
    private class WpViewOptionForReadMode extends WpViewOption {
    }

    private class WpSignOption extends ViewControllerBase.SignOption {
        @Override
        void init() {
            // Fills the pen type group with the word processor's own sign type array.
            OptionGroupRecyclerView signPenTypeOption = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signPenTypeOption.setData(R.array.yozo_ui_option_group_wp_sign_type_group);
        }

    }

    private class WpEditFontNameOption extends ViewControllerBase.CommonEditFontNameOption {
        @Override
        String getDefaultFont() {
            // Reads index 1 of the action 55 array as the font name. Returns null when there is no
            // value.
            Object[] actionValue = (Object[]) getActionValue(55);
            if (actionValue != null) {
                return (String) actionValue[1];
            }
            return null;
        }
    }
}

/*
 * Paints conditional-format decorations for one numeric cell: data bars with an optional dashed
 * axis line, and one icon from an icon set. paint fetches the cell's rule entries and sizes each
 * data bar through computeBarExtent. It then picks an icon through selectIcon, whose thresholds
 * evaluateOperand turns into numbers, and places it with horizontalOffset, getVerticalAlignCode
 * and verticalOffset. The int result tells the caller whether the value text should still be
 * drawn, with the icon width packed into the upper bits. getIconWidth gives a width from the same
 * icon selection without drawing, and gradient bars share one static rectangle that is re-bounded
 * before every use.
 */
package emo.ss.view.render;

import android.graphics.Canvas;

import app.util.DrawableConverter;

import app.range.store.RangeSelection;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;

import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.dialog.texture.NormalizedGradientPaint;
import emo.doors.FontDefaults;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.DataBar;
import emo.ss.model.data.IconSetItem;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.state.SheetView;

import java.util.Iterator;
import java.util.Vector;

public class ConditionRenderer {
    /**
     * Dashed stroke for the data bar axis line: 3.5 units drawn, 1.0 skipped, with its width
     * scaled by the pixel scale.
     */
    private static final BasicStroke dashedStroke = new BasicStroke((float) (0.5 * Units.pixelScale), 0, 0, 1.0f, new float[]{3.5f, 1.0f}, 0.0f);
    /**
     * Bounds of the gradient fill, created once and afterwards only re-bounded by setBounds in
     * paint, so repeated bars reuse one object.
     */
    private static Rectangle cachedRect;

    /**
     * Returns the x offset of content cellContentWidth wide inside a cell cellWidth wide, chosen
     * by horizontal alignment code. With cellWidth 40 and content 16, code 2 gives 12, which
     * centres the content.
     */
    private static float horizontalOffset(DCellAttr dCellAttr, float cellWidth, float cellContentWidth) {
        float startX;
        if (dCellAttr.horAlign == 2) {
            startX = (cellWidth - cellContentWidth) / 2.0f;
        } else if (dCellAttr.horAlign == 3) {
            // The right-aligned case keeps a margin of ((int)(300 / pixelScale)) * pixelScale /
            // 100. At pixelScale 1 that margin is 3, so width 40 and content 16 give 21.
            startX = cellWidth - cellContentWidth - ((int) (300.0f / Units.pixelScale)) * Units.pixelScale / 100.0f;
        } else {
            // Every other code puts the content one pixel in from the left edge.
            startX = 1.0f;
        }
        return startX;
    }

    /**
     * Returns the y offset of content cellContentHeight high, using the codes of
     * getVerticalAlignCode. Code 2 centres the content above a 3 pixel bottom padding, codes 1 and
     * 3 pin it to the top, and anything else puts it at the bottom.
     */
    private static float verticalOffset(float cellHeight, int verticalAlign, float cellContentHeight) {
        float startY;

        float bottomPadding = (float) Math.ceil(3);

        switch (verticalAlign) {
            case 2:
                // Example: height 20 and content 10 give 1 + (20 - 3 - 10) / 2 = 4.5.
                startY = 1.0f + (cellHeight - bottomPadding - cellContentHeight) / 2.0f;
                break;
            case 1:
                startY = 1.0f;
                break;
            case 3:
                startY = 1.0f;
                break;
            default:
                // Bottom placement leaves 2 pixels below the content; height 20 and content 10
                // give 8.
                startY = cellHeight - cellContentHeight - 2.0f;
        }
        return startY;
    }

    /**
     * Returns {axis position, bar length} in pixels for a data bar, or null when the
     * thresholds cannot be evaluated.
     */
    private static int[] computeBarExtent(Worksheet sheetModel, double dVal, int rowStart, int colStart, RangeSelection range, int width) {
        // The range's owner must be a DataBar, or the cast fails. Both thresholds are evaluated
        // against the rule's numeric values. The method returns null for an empty value list, for
        // an unhandled type code, or for any operand that does not resolve to a Number.
        DataBar db = (DataBar) range.getOwner();
        int type, operator;
        double valueOne, valueTwo;
        Vector<Object> vRef = ConditionalFormatUtil.getNumericValues(sheetModel, db);
        int count;
        if (vRef == null) {
            count = 0;
        } else {
            count = vRef.size();
        }
        if (count > 0) {
            Double[] vector = new Double[count];
            vRef.copyInto(vector);
            type = db.getMinValueType();
            operator = db.getMinKind();
            Object val = db.getMinValue();
            Object temoVal;
            switch (type) {
                // Type 40 takes the first value but never above 0, so the lower end always
                // includes zero.
                case 40:
                    if (vector[0] > 0)
                        valueOne = 0;
                    else valueOne = vector[0];
                    break;
                // Type 9 reads the operand as a percent and takes that percentile of the values;
                // an operand of 25 becomes 0.25.
                case 9:
                    temoVal = ConditionalFormatUtil.resolveOperand(sheetModel, val, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temoVal instanceof Number)
                        valueOne = ConditionalFormatUtil.percentileValue(vector, ((Number) temoVal).doubleValue() / 100d);
                    else return null;
                    break;
                // Type 8 interpolates between the finite minimum and maximum: min 10, max 50 and
                // operand 25 give 10 + 40 * 0.25 = 20.
                case 8:
                    temoVal = ConditionalFormatUtil.resolveOperand(sheetModel, val, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temoVal instanceof Number) {
                        double percent = ((Number) temoVal).doubleValue() / 100d;
                        double min = ConditionalFormatUtil.minFinite(vector);
                        valueOne = min + (ConditionalFormatUtil.maxFinite(vector) - min) * percent;
                    } else return null;
                    break;
                // Type 1 uses the resolved operand itself as the number. The break sits inside the
                // Number branch, and the other branch returns null.
                case 1:
                    temoVal = ConditionalFormatUtil.resolveOperand(sheetModel, val, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temoVal instanceof Number) {
                        valueOne = ((Number) temoVal).doubleValue();
                        break;
                    } else {
                        return null;
                    }
                case 0:
                    // With operator 38 the lower end is the finite minimum, with 7 it is the
                    // resolved operand, and any other operator gives 0.
                    if (operator == 38) {
                        valueOne = ConditionalFormatUtil.minFinite(vector);
                    } else if (operator == 7) {
                        Object temporary = ConditionalFormatUtil.resolveOperand(sheetModel, val, range.minRow(), range.minColumn(), rowStart, colStart);
                        if (temporary instanceof Number) {
                            valueOne = ((Number) temporary).doubleValue();
                        } else {
                            return null;
                        }
                    } else {
                        valueOne = 0;
                    }
                    break;
                default:
                    return null;
            }

            type = db.getMaxValueType();
            operator = db.getMaxKind();
            Object value = db.getMaxValue();
            Object temo;
            switch (type) {
                // Mirrors type 40 above: it takes the last value, but never below 0. Indexing len
                // - 1 is in range because count is positive here.
                case 40:
                    int len = vector.length;
                    if (vector[len - 1] < 0)
                        valueTwo = 0;
                    else valueTwo = vector[len - 1];
                    break;
                case 9:
                    temo = ConditionalFormatUtil.resolveOperand(sheetModel, value, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temo instanceof Number)
                        valueTwo = ConditionalFormatUtil.percentileValue(vector, ((Number) temo).doubleValue() / 100d);
                    else return null;
                    break;
                case 8:
                    temo = ConditionalFormatUtil.resolveOperand(sheetModel, value, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temo instanceof Number) {
                        double percent = ((Number) temo).doubleValue() / 100d;
                        double min = ConditionalFormatUtil.minFinite(vector);
                        valueTwo = min + (ConditionalFormatUtil.maxFinite(vector) - min) * percent;
                    } else return null;
                    break;
                case 1:
                    temo = ConditionalFormatUtil.resolveOperand(sheetModel, value, range.minRow(), range.minColumn(), rowStart, colStart);
                    if (temo instanceof Number) {
                        valueTwo = ((Number) temo).doubleValue();
                        break;
                    } else {
                        return null;
                    }
                case 0:
                    // Operator 39 takes the finite maximum, 6 the resolved operand, and any other
                    // operator gives 0.
                    if (operator == 39) {
                        valueTwo = ConditionalFormatUtil.maxFinite(vector);
                    } else if (operator == 6) {
                        temo = ConditionalFormatUtil.resolveOperand(sheetModel, value, range.minRow(), range.minColumn(), rowStart, colStart);
                        if (temo instanceof Number) {
                            valueTwo = ((Number) temo).doubleValue();
                        } else {
                            return null;
                        }
                    } else {
                        valueTwo = 0;
                    }
                    break;
                default:
                    return null;
            }
            int axis = db.getAxisPosition();
            int subPos = 0, subLen = 0;
            // The two thresholds may come out in either order, so they are put in order as min and
            // max before scaling.
            double min = Math.min(valueOne, valueTwo);
            double max = Math.max(valueOne, valueTwo);
            double difference = max - min;
            // Axis position 0 places the bar by the sign of the range. An all-positive range
            // starts at the left edge, an all-negative range hangs from the right edge, and a
            // mixed range splits the width at the zero point.
            if (axis == 0) {
                if (min > 0) {
                    if (dVal <= 0) {
                        subPos = subLen = 0;
                    } else {
                        double sum = 0.0;
                        if (difference == 0.0) {
                            sum = 0.5;
                        } else {
                            // Example: min 10, max 50, dVal 30 and width 100 give sum 0.5 and a
                            // bar 50 long at position 0. Values above max are capped at width, and
                            // values below min give 0.
                            sum = (dVal - min) / difference;
                        }
                        subLen = (sum < 0) ? 0 : (int) (width * sum + 0.5);
                        if (subLen > width) {
                            subLen = width;
                        }
                        subPos = 0;
                    }
                } else {
                    if (max < 0) {
                        // all values negative: the axis stays at the far edge
                        subPos = width;
                        if (dVal >= 0) {
                            subLen = 0;
                        } else {
                            double minAbs = Math.min(Math.abs(min), Math.abs(max));
                            double maxAbs = Math.max(Math.abs(min), Math.abs(max));
                            double sum = 0.0;
                            if (difference == 0.0) {
                                sum = 0.5;
                            } else {
                                sum = (Math.abs(dVal) - minAbs) / difference;
                            }
                            subLen = -Math.abs((int) (width * sum + ((sum > 0) ? 0.5 : -0.5)));
                            if (subLen < -width) {
                                subLen = -width;
                            }
                        }
                    } else {
                        int divide;
                        if (min == 0 && max == 0) {
                            divide = width / 2;
                        } else {
                            // The zero point divides the width in proportion to the negative and
                            // positive parts; min -20, max 80 and width 100 give divide 20.
                            divide = (int) (width * Math.abs(min) / (Math.abs(min) + Math.abs(max)));
                        }
                        if (dVal < 0) {
                            double rs = dVal / Math.abs(min);
                            // Continuing that example, dVal -10 gives (int)(20 * -0.5 - 0.5) =
                            // -10, and dVal 40 gives (int)(80 * 0.5 + 0.5) = 40. Ratios beyond the
                            // thresholds are capped at the full side.
                            subLen = (rs < -1) ? -divide : (int) (divide * rs - 0.5);
                        } else if (dVal > 0) {
                            double rs = dVal / max;
                            subLen = (rs > 1) ? (width - divide) : (int) ((width - divide) * rs + 0.5);
                        } else {
                            subLen = 0;
                        }
                        subPos = divide;
                    }
                }
            } else if (axis == 1) {
                // Axis position 1 fixes the zero point at mid-width and scales the clamped value
                // by the larger absolute threshold. Width 100, min -20, max 80 and dVal -20 give
                // (int)(50 * -20 / 80 - 0.5) = -13.
                int halfWidth = width / 2;
                if (min == 0 && max == 0) {
                    subLen = 0;
                } else {
                    double maxAbs = Math.max(Math.abs(max), Math.abs(min));
                    double vrs = dVal >= max ? max : (dVal <= min ? min : dVal);
                    subLen = (int) (halfWidth * vrs / maxAbs + (vrs > 0 ? 0.5 : -0.5));
                }
                subPos = halfWidth;
            } else if (axis == 2) {
                // Axis position 2 measures linearly from the left edge between min and max, and a
                // zero range draws half the width.
                double sum = 0;
                sum = (difference == 0.0) ? 0.5 : ((dVal - min) / difference);
                subLen = (int) (width * sum + 0.5);
                subPos = 0;
            }

            // Any other axis position leaves both numbers at 0.
            return new int[]{subPos, subLen};
        } else {
            return null;
        }

    }

    /**
     * Maps a cell's alignment onto the codes that verticalOffset understands. A null attribute
     * gives 2, and vertical alignments up to 2 are shifted up by one, so 2 becomes 3. Larger
     * alignments depend on orientation, rotation degree and horizontal alignment 4.
     */
    private static int getVerticalAlignCode(DCellAttr dCellAttr) {
        if (dCellAttr == null)
            return 2;
        int verticalAlign = dCellAttr.verAlign;
        if (verticalAlign <= 2) {
            verticalAlign++;
            return verticalAlign;
        }
        if (dCellAttr.orientation) {
            return 1;
        }
        if (dCellAttr.degree >= 0) {
            if (dCellAttr.horAlign == 4) {
                return 4;
            }
            return 3;
        }
        return 1;
    }

    /**
     * Draws data bars and the icon of an icon set for a cell.
     * The low bits tell whether the value text is still to be drawn, the bits from 16 up
     * carry the icon width.
     */
    public static int paint(Canvas canvas, Graphics g1, Worksheet sheetModel, CellModel cellModel, DCellAttr dCellAttr, int rowStart, int colStart, int sheetIndex, int x, int y, int width, int height, int offset, float zm) {
        // Returning 1 here means nothing was drawn, the value text is still shown and the icon
        // width is 0. Any positive offset skips the decorations entirely.
        if (cellModel == null || cellModel.getCellValue() == null || offset > 0) {
            return 1;
        }
        Object dVal = cellModel.getCellValue();
        // Only a value that unwraps to a Number is decorated; text and other values leave the cell
        // as it is.
        dVal = ConditionalFormatUtil.unwrapValue(dVal);
        if (!(dVal instanceof Number)) {
            return 1;
        }
        Vector<RangeSelection> v = ConditionalFormatUtil.getRuleEntries(sheetModel, rowStart, colStart, 1);
        if (v == null) {
            return 1;
        }
        double datVal = ((Number) dVal).doubleValue();
        Graphics2D g = (Graphics2D) g1;
        // showValue starts at 1 and is cleared only by a data bar or icon set that hides the
        // value. ct records that a data bar was seen.
        int iconDR = 0;
        int showValue = 1;
        int ct = 0, hiddenValueCount = 0;
        // Every rule whose owner has type 2 is drawn as a DataBar in rule order, so several bars
        // can overlap in one cell.
        for (RangeSelection s : v) {
            CellItem cd = s.getOwner();
            if (cd.getType() == 2) {
                DataBar db = (DataBar) cd;
                // Bars use the cell width less 4 pixels, and the fill on the positive side starts
                // 2 pixels in.
                int barWidth = width - 4;
                int[] re = computeBarExtent(sheetModel, datVal, rowStart, colStart, s, barWidth);
                if (re != null) {
                    Color color = g.getColor();
                    Color barColor1, barColor2;
                    // Positive values use the bar and border colors. Zero and negative values use
                    // the negative colors unless the bar asks to reuse the positive ones, and they
                    // fall back to a red fill when no negative color is set.
                    if (datVal > 0) {
                        barColor1 = db.getBarColor();
                        if (db.getBorderType() == 0) {
                            barColor2 = null;
                        } else {
                            barColor2 = db.getBorderColor();
                        }
                    } else {
                        if (db.isNegativeFillSameAsPositive()) {
                            barColor1 = db.getBarColor();
                        } else {
                            barColor1 = db.getNegativeColor();
                            if (barColor1 == null) {
                                barColor1 = Color.red;
                            }
                        }

                        // For zero and negative values a border is drawn only with border type 1,
                        // falling back to black when no negative border color is set. Positive
                        // values get a border for any nonzero border type.
                        if (db.getBorderType() == 1) {
                            if (db.isNegativeBorderSameAsPositive()) {
                                barColor2 = db.getBorderColor();
                            } else {
                                barColor2 = db.getNegativeBorderColor();
                                if (barColor2 == null) {
                                    barColor2 = Color.black;
                                }
                            }
                        } else {
                            barColor2 = null;
                        }
                    }

                    // Direction 0 follows the sheet: right-to-left sheets draw as direction 2, and
                    // others as direction 1.
                    int direction = db.getDirection();
                    if (direction == 0) {
                        direction = sheetModel.getRightToLeftForTable() ? 2 : 1;
                    }

                    int subPos, subLen;

                    // Any direction other than 1 mirrors the extent: position 30 in a 96 wide bar
                    // becomes 66, and the length changes sign.
                    if (direction == 1) {
                        subPos = re[0];
                    } else {
                        subPos = barWidth - re[0];
                    }

                    if (direction == 1) {
                        subLen = re[1];
                    } else {
                        subLen = -re[1];
                    }

                    if (subLen != 0) {
                        // round is a one pixel vertical inset, and the bar is height - 4 tall.
                        int round = 1;
                        if (subLen > 0) {
                            int dx = x + subPos + 2;
                            if (db.getGradientType() == 0) {
                                g.setPaint(barColor1);
                            } else {
                                // The gradient rectangle starts at the axis end and is 1.75 times
                                // the bar length, so it runs 0.75 of a bar past the far end. A bar
                                // 40 long at dx 10 gives a rectangle 70 wide starting at 10.
                                if (cachedRect == null) {
                                    cachedRect = new Rectangle(dx, y + round, (int) (subLen * 1.75), height - 4);
                                } else {
                                    cachedRect.setBounds(dx, y + round, (int) (subLen * 1.75), height - 4);
                                }
                                g.setPaint(new NormalizedGradientPaint(1,
                                        0, cachedRect, new float[]{1f}, new Color[]{barColor1, Color.white}));
                            }

                            g.fillRect(dx, y + round, subLen, height - 4);
                            if (barColor2 != null) {
                                g.setColor(barColor2);
                                g.drawRect(dx, y + round, subLen, height - 4);
                            }
                        } else {
                            // A negative length draws leftwards, so dx is the bar's left edge,
                            // |subLen| pixels before its axis-side end.
                            int dx = x + subPos + round + subLen;
                            if (db.getGradientType() == 0) {
                                g.setPaint(barColor1);
                            } else {
                                // The rectangle is shifted by 0.75 * subLen so that it ends at the
                                // bar's axis-side edge and extends past its left end. Length -40
                                // at dx 10 gives x -20 and width 70, ending at 50. Colors run from
                                // white to the bar color, so the bar color sits at the axis.
                                if (cachedRect == null) {
                                    cachedRect = new Rectangle(dx + (int) (0.75 * subLen), y + round, -(int) (subLen * 1.75), height - 4);
                                } else {
                                    cachedRect.setBounds(dx + (int) (0.75 * subLen), y + round, -(int) (subLen * 1.75), height - 4);
                                }
                                g.setPaint(new NormalizedGradientPaint(1,
                                        0, cachedRect, new float[]{1f}, new Color[]{Color.white, barColor1}));
                            }

                            g.fillRect(dx, y + round, -subLen, height - 4);
                            if (barColor2 != null) {
                                g.setColor(barColor2);
                                g.drawRect(dx, y + round, -subLen, height - 4);
                            }
                        }
                    }

                    // The axis line is drawn only strictly inside the bar, so an extent at either
                    // edge gets none. The stroke and color are restored afterwards.
                    if (subPos > 0 && subPos < barWidth) {
                        Stroke old = g.getStroke();
                        Color oldColor = g.getColor();
                        Color axisColor = db.getAxisColor();
                        if (axisColor == null) {
                            axisColor = Color.black;
                        }
                        g.setColor(axisColor);
                        g.setStroke(dashedStroke);

                        g.drawLine(x + subPos + 1, y, x + subPos + 1, y + height);

                        g.setColor(oldColor);
                        g.setStroke(old);
                    }

                    // Restores the color saved before the bar was drawn, since setPaint changed
                    // it.
                    g.setColor(color);
                }

                // Once a data bar clears showValue it stays 0, so hiddenValueCount counts that bar
                // and each later one.
                showValue &= db.getShowValue();
                if (showValue == 0) {
                    hiddenValueCount++;
                }
                // ct is set even when computeBarExtent returned null and nothing was drawn.
                ct = 1;
            }
        }
        // dbar is 1 only when at least one data bar was found and none hid the value; it forces a
        // result of 1 at the end.
        int dbar = ct & (hiddenValueCount == 0 ? 1 : 0);

        float zoom = 1.0f;
        if (dCellAttr == null) {
            zoom = 1.0f;
        } else {
            // Icons scale with the cell's font size relative to the default font size.
            zoom = dCellAttr.size / FontDefaults.fontSize;
        }

        float iconWidth = 0;
        // Walks the rules backwards from the last entry and handles only the first icon set it
        // meets; iconDR stops the loop after that one.
        for (int i = v.size() - 1; i > -1; i--) {
            RangeSelection s = v.get(i);
            CellItem cd = s.getOwner();
            if (cd.getType() == 3) {
                if (iconDR != 0)
                    break;
                // The icon set's version acts here as a show-value flag and is combined with
                // whatever the data bars left in showValue.
                int iconShown = showValue & ((IconSetItem) cd).getVersion();
                // A sheet view that displays formulas (its printMode flag, as Sheet.getDisplayFormulas
                // reads it) shows the cell text even when the icon set hides the value.
                showValue = (((SheetView) sheetModel.getSheetViewModel(sheetIndex)).isPrintMode() ? 1 : 0) | iconShown;
                // Rotated or vertical text with the value shown returns 1 at once, drawing no icon
                // and reporting no icon width.
                if (dCellAttr != null && (dCellAttr.orientation || dCellAttr.degree != 0) && showValue == 1) {
                    return showValue;
                }

                Image logo = selectIcon(sheetModel, datVal, rowStart, colStart, s);
                if (logo != null) {
                    // iconWidth stays 0 when selectIcon finds no icon, so the packed result then
                    // carries width 0.
                    iconWidth = (logo.getWidth(null) * zoom);

                    float iconHeight = (logo.getWidth(null) * zoom);
                    // The view zoom zm is applied to the height here and to the width at drawing
                    // time, but not to the iconWidth that is returned.
                    if (zm != 1.0f)
                        iconHeight = (int) (iconHeight * zm);

                    // with the value shown the icon goes to the left edge, else it follows the alignment
                    float ofx = 0;
                    if (showValue == 0 && dCellAttr != null) {
                        ofx = x + horizontalOffset(dCellAttr, width, (int) (iconWidth * zm));
                    } else {
                        ofx = x + 1;
                    }

                    // Code 3 only comes from a non-null attribute, because null gives 2, so
                    // dCellAttr is not null where verAlign is read below. A 3 that did not come
                    // from verAlign 3 becomes 4, which verticalOffset places at the bottom; height
                    // 20 and icon 16 give y + 2.
                    int verticalAlignCode = getVerticalAlignCode(dCellAttr);
                    if (verticalAlignCode == 3)
                        if (!(dCellAttr.verAlign == 3)) {
                            verticalAlignCode = 4;
                        }

                    int ofy = (int) (y + verticalOffset(height, verticalAlignCode, iconHeight));
                    g.drawImage(logo, (int) ofx, ofy, (int) (iconWidth * zm),
                            (int) (iconHeight), null);
                }

                iconDR++;
            }
        }

        // The value text is drawn when the rules left showValue at 1 or the view is in print mode,
        // and always when dbar is set.
        int result = showValue | (((SheetView) sheetModel.getSheetViewModel(sheetIndex)).isPrintMode() ? 1 : 0);
        if (dbar != 0) {
            result = 1;
        }
        // The cast and shift bind before the or, so the icon width sits in bits 16 and up. Width
        // 16 with result 0 returns 1048576, which reads back as 16 through value >> 16 and 0
        // through value & 1.
        return (int) iconWidth << 16 | result;
    }

    /**
     * Gives the pixel width that an icon set would take for the value, using the same selection as
     * paint. Entries are scanned front to back, and an icon set with version 0 or a data bar that
     * hides the value ends the scan with -1. A result of 0 means no icon applies or the value is
     * not numeric.
     */
    public static int getIconWidth(Worksheet sheetModel, Object dVal, DCellAttr dCellAttr, int rowStart, int colStart) {
        if (dVal == null) {
            return 0;
        }
        dVal = ConditionalFormatUtil.unwrapValue(dVal);
        if (dVal instanceof Number) {
            Vector<RangeSelection> v = ConditionalFormatUtil.getRuleEntries(sheetModel, rowStart, colStart, 1);
            if (v != null) {
                double dVal_ = ((Number) dVal).doubleValue();
                Iterator<RangeSelection> it = v.iterator();
                while (it.hasNext()) {
                    RangeSelection s = it.next();
                    int type = s.getOwner().getType();
                    if (type == 3) {
                        IconSetItem item = (IconSetItem) s.getOwner();
                        if (item.getVersion() == 0) {
                            return -1;
                        }
                        Image logo = selectIcon(sheetModel, dVal_, rowStart, colStart, s);

                        if (logo != null) {
                            float zoom = dCellAttr == null ? 1.0f : dCellAttr.size / FontDefaults.fontSize;
                            // Rounds to the nearest pixel: a 16 pixel icon at zoom 1.25 gives
                            // (int)(20.5) = 20.
                            return (int) (logo.getWidth(null) * zoom + 0.5);
                        }
                    } else if ((type == 2) && ((DataBar) s.getOwner()).getShowValue() == 0) {
                        return -1;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Chooses the icon for dVal_ from up to five threshold entries, read in order. Operator 4
     * tests greater than and operator 6 greater or equal, and icon i wins when the value fails
     * entry i - 1 and passes entry i. A null column object at entry i ends the set, and icon i
     * then takes every value that failed entry i - 1.
     */
    private static Image selectIcon(Worksheet sheetModel, double dVal_, int rowStart, int colStart, RangeSelection s) {
        IconSetItem item = (IconSetItem) s.getOwner();
        Vector<Object> vRef = ConditionalFormatUtil.getNumericValues(sheetModel, item);
        int len;
        if (vRef == null) {
            len = 0;
        } else {
            len = vRef.size();
        }
        if (len > 0) {
            Double[] vector = new Double[len];
            vRef.copyInto(vector);

            int valueType0 = item.getStyleInt(0);
            int op0 = item.getColumnInt(0);
            int icon0 = item.getLayoutInt(0);
            // Thresholds are resolved against the rule range's top-left corner and the cell's own
            // position, and a non-numeric threshold yields no icon.
            Object val_0 = evaluateOperand(valueType0, item.getColumnObject(0), vector, sheetModel, s.minRow(), s.minColumn(), rowStart, colStart);
            if (!(val_0 instanceof Number)) {
                return null;
            }
            double tempVal0 = ((Number) val_0).doubleValue();
            // Example with thresholds 67 and 33, both operator 6, and a null entry 2: 80 gives
            // icon 0, 50 gives icon 1, and 10 falls through to icon 2 below.
            if (op0 == 4 && dVal_ > tempVal0 || op0 == 6 && dVal_ >= tempVal0) {
                return loadIcon(icon0);
            }

            int valueType1 = item.getStyleInt(1);
            int op1 = item.getColumnInt(1);
            int icon1 = item.getLayoutInt(1);
            Object val_1 = evaluateOperand(valueType1, item.getColumnObject(1), vector, sheetModel, s.minRow(), s.minColumn(), rowStart, colStart);
            if (!(val_1 instanceof Number)) {
                return null;
            }
            double tempVal1 = ((Number) val_1).doubleValue();
            // Re-testing entry 0 keeps icon 1 from matching a value that entry 0 would have
            // accepted.
            if ((op0 == 4 && dVal_ <= tempVal0 || op0 == 6 && dVal_ < tempVal0)
                    && (op1 == 4 && dVal_ > tempVal1 || op1 == 6 && dVal_ >= tempVal1)) {
                return loadIcon(icon1);
            }

            int icon2 = item.getLayoutInt(2);
            Object value2 = item.getColumnObject(2);
            if (value2 == null) {
                if (op1 == 4 && dVal_ <= tempVal1 || op1 == 6 && dVal_ < tempVal1) {
                    return loadIcon(icon2);
                }
                return null;
            }
            int valueType2 = item.getStyleInt(2);
            int op2 = item.getColumnInt(2);
            Object val_2 = evaluateOperand(valueType2, value2, vector, sheetModel, s.minRow(), s.minColumn(), rowStart, colStart);
            if (!(val_2 instanceof Number)) {
                return null;
            }
            double tempVal2 = ((Number) val_2).doubleValue();
            if ((op1 == 4 && dVal_ <= tempVal1 || op1 == 6 && dVal_ < tempVal1)
                    && (op2 == 4 && dVal_ > tempVal2 || op2 == 6 && dVal_ >= tempVal2)) {
                return loadIcon(icon2);
            }

            Object value3 = item.getColumnObject(3);
            int icon3 = item.getLayoutInt(3);
            if (value3 == null) {
                if (op2 == 4 && dVal_ <= tempVal2 || op2 == 6 && dVal_ < tempVal2) {
                    return loadIcon(icon3);
                }
                return null;
            }
            int valueType3 = item.getStyleInt(3);
            int op3 = item.getColumnInt(3);
            Object val_3 = evaluateOperand(valueType3, value3, vector, sheetModel, s.minRow(), s.minColumn(), rowStart, colStart);
            if (!(val_3 instanceof Number)) {
                return null;
            }
            double tempVal3 = ((Number) val_3).doubleValue();
            if ((op2 == 4 && dVal_ <= tempVal2 || op2 == 6 && dVal_ < tempVal2)
                    && (op3 == 4 && dVal_ > tempVal3 || op3 == 6 && dVal_ >= tempVal3)) {
                return loadIcon(icon3);
            }

            Object value4 = item.getColumnObject(4);
            int icon4 = item.getLayoutInt(4);
            if (value4 == null) {
                if (op3 == 4 && dVal_ <= tempVal3 || op3 == 6 && dVal_ < tempVal3) {
                    return loadIcon(icon4);
                }
                return null;
            }
            int valueType4 = item.getStyleInt(4);
            int op4 = item.getColumnInt(4);
            Object val_4 = evaluateOperand(valueType4, value4, vector, sheetModel, s.minRow(), s.minColumn(), rowStart, colStart);
            if (!(val_4 instanceof Number)) {
                return null;
            }
            double tempVal4 = ((Number) val_4).doubleValue();
            if ((op3 == 4 && dVal_ <= tempVal3 || op3 == 6 && dVal_ < tempVal3)
                    && (op4 == 4 && dVal_ > tempVal4 || op4 == 6 && dVal_ >= tempVal4)) {
                return loadIcon(icon4);
            }
            if (op4 == 4 && dVal_ <= tempVal4 || op4 == 6 && dVal_ < tempVal4) {
                return loadIcon(icon4);
            }
            return null;
        }
        return null;
    }

    /**
     * Loads the drawable resource res as an Image through DrawableConverter, passing true.
     */
    private static Image loadIcon(int res) {
        return DrawableConverter.drawableToImage(res, true);
    }

    /**
     * Turns a threshold operand into a number according to its value type. Type 8 interpolates
     * between the finite min and max of vector, type 9 takes a percentile, types 0 and 1 return
     * the resolved operand, and other types return null. When the operand does not resolve to a
     * Number, types 8 and 9 return it unchanged, and selectIcon then rejects it through its
     * instanceof check.
     */
    public static Object evaluateOperand(int valueType, Object value, Double[] vector, Worksheet sheetModel, int rowStart, int colStart, int rowCellIndex, int columnCellIndex) {
        Object temVal;
        switch (valueType) {
            case 8:
                temVal = ConditionalFormatUtil.resolveOperand(sheetModel, value, rowStart, colStart, rowCellIndex, columnCellIndex);
                if (temVal instanceof Number) {
                    double percent = ((Number) temVal).doubleValue() / 100d;
                    double min = ConditionalFormatUtil.minFinite(vector);
                    temVal = min + ((ConditionalFormatUtil.maxFinite(vector) - min) * percent);
                }
                return temVal;
            case 9:
                temVal = ConditionalFormatUtil.resolveOperand(sheetModel, value, rowStart, colStart, rowCellIndex, columnCellIndex);
                // Example: operand 90 is read as 0.9 and passed to percentileValue along with the
                // values.
                return temVal instanceof Number
                        ? Double.valueOf(ConditionalFormatUtil.percentileValue(vector, ((Number) temVal).doubleValue() / 100d)) : temVal;
            case 0:
            case 1:
                return ConditionalFormatUtil.resolveOperand(sheetModel, value, rowStart, colStart, rowCellIndex, columnCellIndex);
            default:
                return null;
        }
    }

}

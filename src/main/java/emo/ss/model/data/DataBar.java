/*
 * Holds one data-bar setting as a cell item and moves it between Java fields and a 25-slot sheet
 * row object. After the base class takes the common slots, the reading constructor fills the bar
 * fields from slots 10 to 24. writeRow writes them back: it updates an existing row when objectId
 * is positive, or creates a new row and then stores the new id in slot 0. clone copies every field
 * but sets objectId to 0, so the copy gets its own row on its first write. The getters expose the
 * slots under their rendering meanings, so several read a field with another name and some pairs
 * read the same field.
 */
package emo.ss.model.data;

import com.android.java.awt.Color;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.model.DataValidation;
import emo.ss.filter.RangeOps;

/**
 * Data-bar cell item stored as a row object of 25 slots. Slots 0 to 9 hold the common item fields,
 * as written in writeRow, and slots 10 to 24 hold the bar settings. The reading constructor and
 * both branches of writeRow must keep the same order.
 * The slots mean what the xlsx reader (XLSXToSS.ptgDataBar) stores in them, which is also how the
 * renderer reads them; the field names don't say so: 1/2/3 the lower bound's type/kind/value
 * (styleId, attrIndex, value), 4 the upper bound's value (formula), 10/11 the upper bound's
 * type/kind (minValueType, maxValueType), 12 show value 0/1 (direction), 13 gradient 0/1
 * (barStyle), 14 fill colour, 15 border 0/1 (borderWidth), 16 border colour, 17 direction 0
 * context/1 left to right/2 right to left (gradientType), 18 negative fill colour, 19 negative
 * border colour (axisColor), 20 axis position 0 automatic/1 middle/2 none (opacity), 21 axis
 * colour (gradientColor), 22 negative border same as positive (showValue), 23 negative fill same
 * as positive (showBorder).
 */
public class DataBar extends CellItem {

    /**
     * Reads a stored row. The casts unbox slots 10 to 13, 15, 17, 20 and 22 to 24, so those slots
     * must be non-null or a NullPointerException is thrown, while a null colour slot simply leaves
     * that colour null.
     */
    protected DataBar(DoorsSheet sheet, int rowIndex, Object[] rowObject) {
        super(sheet, rowIndex, rowObject);

        minValueType = (Integer) rowObject[10];
        maxValueType = (Integer) rowObject[11];

        direction = (Integer) rowObject[12];
        barStyle = (Integer) rowObject[13];
        // Colours are stored as packed RGB ints, with null meaning no colour, which matches what
        // writeRow stores for a null Color.
        if (rowObject[14] != null) {
            barColor = new Color((Integer) rowObject[14]);
        }

        borderWidth = (Integer) rowObject[15];
        if (rowObject[16] != null) {
            borderColor = new Color((Integer) rowObject[16]);
        }

        gradientType = (Integer) rowObject[17];
        if (rowObject[18] != null) {
            negativeColor = new Color((Integer) rowObject[18]);
        }

        if (rowObject[19] != null) {
            axisColor = new Color((Integer) rowObject[19]);
        }

        opacity = (Integer) rowObject[20];
        if (rowObject[21] != null) {
            gradientColor = new Color((Integer) rowObject[21]);
        }

        showValue = (Boolean) rowObject[22];
        showBorder = (Boolean) rowObject[23];
        barHeight = (Integer) rowObject[24];
    }

    /**
     * Builds an empty bar for a book with type set to 2; the other fields keep their defaults.
     * clone calls this and then overwrites type with the source's type.
     */
    protected DataBar(SpreadsheetBook book) {
        super(book);

        type = 2;
    }

    private int minValueType;
    private int maxValueType;
    /**
     * Field initialisers run after super(...) and before the constructor body, so this 1 (value
     * shown) stays for bars built from a book, while the reading constructor replaces it with slot
     * 12.
     */
    private int direction = 1;
    private int barStyle;
    private Color barColor;
    private int borderWidth;
    private Color borderColor;
    private int gradientType;
    private Color negativeColor;
    private Color axisColor;
    private int opacity;
    private Color gradientColor; // the second color of the gradient colors
    private boolean showValue;
    private boolean showBorder;
    private int barHeight;

    public Color getNegativeColor() {
        return negativeColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getBarColor() {
        return barColor;
    }

    /**
     * Reads minValueType, the field loaded from slot 10 (the upper bound's type).
     */
    public int getMaxValueType() {
        return minValueType;
    }

    /**
     * Reads styleId, common slot 1 (the lower bound's type).
     */
    public int getMinValueType() {
        return styleId;
    }

    /**
     * Reads gradientType, the field loaded from slot 17.
     */
    public int getDirection() {
        return gradientType;
    }

    /**
     * Reads the same field as isNegativeBorderSameAsPositive (slot 22); getShowValue reads slot 12
     * instead.
     */
    public boolean isShowValue() {
        return showValue;
    }

    /** The show-value flag as the renderer combines it with other flags: 1 shown, 0 bar only. */
    public int getShowValue() {
        return direction;
    }

    /**
     * Reads the same field as isNegativeFillSameAsPositive (slot 23).
     */
    public boolean isShowBorder() {
        return showBorder;
    }

    /** 1 a solid border around the bar, 0 none. */
    public int getBorderType() {
        return borderWidth;
    }

    /**
     * Reads attrIndex, common slot 2.
     */
    public int getMinKind() {
        return attrIndex;
    }

    /**
     * Reads maxValueType, slot 11.
     */
    public int getMaxKind() {
        return maxValueType;
    }

    /** The lower bound's value or formula. */
    public Object getMinValue() {
        return value;
    }

    /** The upper bound's value or formula. */
    public Object getMaxValue() {
        return formula;
    }

    /**
     * Reads opacity, slot 20, the same field getOpacity returns.
     */
    public int getAxisPosition() {
        return opacity;
    }

    /**
     * Reads axisColor, slot 19.
     */
    public Color getNegativeBorderColor() {
        return axisColor;
    }

    public boolean isNegativeFillSameAsPositive() {
        return showBorder;
    }

    public boolean isNegativeBorderSameAsPositive() {
        return showValue;
    }

    /**
     * Clears the book, the two bound values and all colours. The sheet row is disposed only when
     * objectId is positive, that is, when writeRow has created one.
     */
    @Override
    public void release(DoorsSheet sheet) {
        book = null;
        value = null;
        formula = null;
        barColor = null;
        borderColor = null;
        negativeColor = null;
        axisColor = null;
        gradientColor = null;
        if (objectId > 0) {
            sheet.disposeRowObject(objectId);
        }
    }

    /**
     * Equal only to another DataBar of the same type whose int and boolean settings match, whose
     * colours are both null or equal, and whose value and formula compare equal through
     * DataValidation.valuesEqual at each item's own row and column. order, pos, text and objectId
     * take no part, so the same bar stored in two places can compare equal.
     */
    @Override
    public boolean equalsWith(Object obj, int row, int col, int anotherRow, int anotherCol, boolean needCopyRange) {
        if (obj instanceof DataBar) {
            DataBar another = (DataBar) obj;
            if (type != another.type) {
                return false;
            }
            boolean flag = (styleId == another.styleId && attrIndex == another.attrIndex && minValueType == another.minValueType
                    && maxValueType == another.maxValueType && visible == another.visible && barStyle == another.barStyle
                    && borderWidth == another.borderWidth && gradientType == another.gradientType
                    && barHeight == another.barHeight && opacity == another.opacity
                    && direction == another.direction && showValue == another.showValue && showBorder == another.showBorder);
            // Each colour test is a null-safe equality: equal when both are null, or when this
            // colour is non-null and equals the other.
            return flag
                    && ((barColor != null && barColor.equals(another.barColor)) || (barColor == null && another.barColor == null))
                    && ((borderColor != null && borderColor.equals(another.borderColor)) || (borderColor == null && another.borderColor == null))
                    && ((negativeColor != null && negativeColor.equals(another.negativeColor)) || (negativeColor == null && another.negativeColor == null))
                    && ((axisColor != null && axisColor.equals(another.axisColor)) || (axisColor == null && another.axisColor == null))
                    && ((gradientColor != null && gradientColor.equals(another.gradientColor)) || (gradientColor == null && another.gradientColor == null))
                    && DataValidation.valuesEqual(book, another.value, anotherRow, anotherCol, value, row, col, needCopyRange)
                    && DataValidation.valuesEqual(book, another.formula, anotherRow, anotherCol, formula, row, col, needCopyRange);
        }
        return false;
    }

    /**
     * Only value and formula can refer to a book or sheet; the other fields are plain numbers,
     * flags and colours.
     */
    @Override
    public void changeBookAndID(SpreadsheetBook srcBook, SpreadsheetBook book, int sheetID, int newSheetID) {
        RangeOps.changeBookRecursive(value, srcBook, book, sheetID, newSheetID);
        RangeOps.changeBookRecursive(formula, srcBook, book, sheetID, newSheetID);
    }

    @Override
    public Object clone() {
        DataBar cf = new DataBar(book);
        cf.styleId = styleId;
        cf.attrIndex = attrIndex;
        cf.order = order;
        cf.visible = visible;
        cf.pos = pos;
        cf.type = type;
        cf.text = text;

        if (value != null) {
            // Only SheetFormula values are cloned; other values are shared. The cast requires such
            // a formula to also be DoorsAttribute.
            cf.value = (value instanceof SheetFormula) ? ((DoorsAttribute) value).clone() : value;
        }
        if (formula != null) {
            cf.formula = (formula instanceof SheetFormula) ? ((DoorsAttribute) formula).clone() : formula;
        }

        // With objectId 0, the copy's first writeRow creates a new row instead of overwriting the
        // source's row.
        cf.objectId = 0;
        cf.minValueType = minValueType;
        cf.maxValueType = maxValueType;
        cf.direction = direction;
        cf.barStyle = barStyle;
        // Each colour is rebuilt from its RGB int, so the copy holds its own Color objects.
        cf.barColor = barColor == null ? null : new Color(barColor.getRGB());
        cf.borderWidth = borderWidth;
        cf.borderColor = borderColor == null ? null : new Color(borderColor.getRGB());
        cf.gradientType = gradientType;
        cf.negativeColor = negativeColor == null ? null : new Color(negativeColor.getRGB());
        cf.axisColor = axisColor == null ? null : new Color(axisColor.getRGB());
        cf.opacity = opacity;
        cf.gradientColor = gradientColor == null ? null: new Color(gradientColor.getRGB());
        cf.showValue = showValue;
        cf.showBorder = showBorder;
        cf.barHeight = barHeight;
        return cf;
    }

    /**
     * Returns the id of the row that now holds this item. With a positive objectId every slot of
     * the existing row is overwritten in place, and slot 0 keeps the id stored when the row was
     * made.
     */
    @Override
    public int writeRow(DoorsSheet sheet) {
        if (objectId > 0) {
            sheet.setCellObjectForFC(objectId, 1, styleId);
            sheet.setCellObjectForFC(objectId, 2, attrIndex);
            sheet.setCellObjectForFC(objectId, 3, value);
            sheet.setCellObjectForFC(objectId, 4, formula);
            sheet.setCellObjectForFC(objectId, 5, order);
            sheet.setCellObjectForFC(objectId, 6, pos);
            sheet.setCellObjectForFC(objectId, 7, visible);
            sheet.setCellObjectForFC(objectId, 8, type);
            sheet.setCellObjectForFC(objectId, 9, text);
            sheet.setCellObjectForFC(objectId, 10, minValueType);
            sheet.setCellObjectForFC(objectId, 11, maxValueType);

            sheet.setCellObjectForFC(objectId, 12, direction);
            sheet.setCellObjectForFC(objectId, 13, barStyle);
            // Colours go in as RGB ints, or null for no colour, which the reading constructor
            // turns back into Color objects.
            sheet.setCellObjectForFC(objectId, 14, (barColor == null)?null:barColor.getRGB());
            sheet.setCellObjectForFC(objectId, 15, borderWidth);
            sheet.setCellObjectForFC(objectId, 16, (borderColor == null)?null:borderColor.getRGB());
            sheet.setCellObjectForFC(objectId, 17, gradientType);
            sheet.setCellObjectForFC(objectId, 18, (negativeColor == null)?null:negativeColor.getRGB());
            sheet.setCellObjectForFC(objectId, 19, (axisColor == null)?null:axisColor.getRGB());

            sheet.setCellObjectForFC(objectId, 20, opacity);
            sheet.setCellObjectForFC(objectId, 21, (gradientColor == null)?null:gradientColor.getRGB());
            sheet.setCellObjectForFC(objectId, 22, showValue);
            sheet.setCellObjectForFC(objectId, 23, showBorder);
            sheet.setCellObjectForFC(objectId, 24, barHeight);
        } else {
            Object[] row = new Object[25];
            row[0] = 0;  //这里给了个0占位，后来改为objectId
            row[1] = styleId;
            row[2] = attrIndex;
            row[3] = value;
            row[4] = formula;
            row[5] = order;
            row[6] = pos;
            row[7] = visible;
            row[8] = type;
            row[9] = text;
            row[10]= minValueType;
            row[11] = maxValueType;

            row[12] = direction;
            row[13] = barStyle;
            row[14] = (barColor == null)?null:barColor.getRGB();
            row[15] = borderWidth;
            row[16] = (borderColor == null)?null:borderColor.getRGB();
            row[17] = gradientType;
            row[18] = (negativeColor == null)?null:negativeColor.getRGB();
            row[19] = (axisColor == null)?null:axisColor.getRGB();

            row[20] = opacity;
            row[21] = (gradientColor == null)?null:gradientColor.getRGB();
            row[22] = showValue;
            row[23] = showBorder;
            row[24] = barHeight;
            objectId = sheet.setSingleRowObject(row);  //重新去创建了

            // The id exists only once the row has been created, so slot 0 is filled in a second
            // step.
            sheet.setCellObjectForFC(objectId, 0, objectId);
        }
        return objectId;
    }

    /**
     * Same field as getAxisColor, slot 21.
     */
    public Color getGradientColor() {
        return gradientColor;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Reads barStyle, slot 13, the same field as getBarStyle.
     */
    public int getGradientType() {
        return barStyle;
    }

    /**
     * Same field as getBorderType, slot 15.
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBarStyle() {
        return barStyle;
    }

    /**
     * Reads gradientColor, slot 21.
     */
    public Color getAxisColor() {
        return gradientColor;
    }

    @Override
    public String toString() {
        return "数据条";
    }
}

/*
 * Holds table settings: row and column counts, an automatic column-width mode, a column width,
 * margins and optional row and column attribute sets. Field initializers give 2 rows, 5 columns, a
 * width of -1.0 and a type of -1. The five-argument constructor overwrites only rows, columns,
 * autoFit, width and margins.
 */
package emo.commonobj;

import doc.model.api.AttributeSet2;

/**
 * Being Cloneable, Object.clone copies the fields shallowly, so a clone shares the margins array
 * and both attribute sets.
 */
public class TableDefaults implements Cloneable {

    /**
     * 构造
     */
    public TableDefaults() {
    }

    /**
     * 构造
     *
     * @param rows     行数
     * @param cols     列数
     * @param autoFit  自动列宽
     * @param colWidth 列宽
     * @param margins  页边距
     */
    public TableDefaults(int rows, int cols, int autoFit, float colWidth, int[] margins) {
        this.row = rows;
        this.column = cols;
        this.autoFit = autoFit;
        this.columnWidth = colWidth;
        // The array reference is kept as passed, so later changes made by the caller show through
        // getMargins.
        this.margins = margins;
    }

    /**
     * 是否自动调整列宽
     */
    public int getAutoFit() {
        return this.autoFit;
    }

    /**
     * 获取列数
     */
    public int getColumn() {
        return this.column;
    }

    /**
     * 获取指定的列宽
     */
    public float getColumnWidth() {
        return this.columnWidth;
    }

    /**
     * 获取行的样式
     */
    public AttributeSet2 getRowStyle() {
        return this.rowStyle;
    }

    /**
     * 获取列的样式
     */
    public AttributeSet2 getColumnStyle() {
        return this.columnStyle;
    }

    /**
     * 获取行数
     */
    public int getRow() {
        return this.row;
    }

    /**
     * 获取页边距，未设置时返回默认值
     */
    public int[] getMargins() {
        // Without a stored array, a new five-element array {0, 2, 2, 2, 2} is returned on each
        // call, so writing into it does not change this object.
        return this.margins == null ? new int[]{0, 2, 2, 2, 2} : this.margins;
    }
    /**
     * 获取样式类型
     */
    public int getType() {
        return type;
    }
    /**
     * 设置行的样式
     */
    public void setRowStyle(AttributeSet2 rowStyle) {
        this.rowStyle = rowStyle;
    }

    /**
     * 设置列的样式
     */
    public void setColumnStyle(AttributeSet2 columnStyle) {
        this.columnStyle = columnStyle;
    }

    /**
     * A no-argument instance prints as
     * TableDefault([Row=2],[Column=5],[AutoFit=0],[ColumnWidth=-1.0],[Format=0]), with the float
     * printed through String.valueOf.
     */
    @Override
    public String toString() {
        return "TableDefault([Row=".concat(String.valueOf(this.row)).concat("],[Column=").concat(String.valueOf(this.column)).concat("],[AutoFit=").concat(String.valueOf(this.autoFit)).concat("],[ColumnWidth=").concat(String.valueOf(this.columnWidth)).concat("],[Format=").concat(String.valueOf(this.format).concat("])"));
    }


    /**
     * 样式格式
     */
    private int format;

    /**
     * 列样式
     */
    private AttributeSet2 columnStyle;
    /**
     * 行样式
     */
    private AttributeSet2 rowStyle;

    /**
     * 行数
     */
    private int row = 2;
    /**
     * 列数
     */
    private int column = 5;
    /**
     * 指定自动调整列宽的模式
     */
    private int autoFit;
    /**
     * 类型
     */
    private int type = -1;
    /**
     * 指定列宽
     */
    private float columnWidth = -1.0F;
    /**
     * 页边距
     */
    private int[] margins;
}

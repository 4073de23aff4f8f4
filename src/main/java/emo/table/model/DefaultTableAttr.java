package emo.table.model;

import app.table.model.Table;
import app.table.model.TableAttr;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;

/**
 * The table-wide settings of a table, as a table model makes them (Table.createTableAttr) and a
 * reader fills them. The values are held here; what belongs to the table's sheets (sheet id, aux
 * sheet, the grid's column widths when none were set) is read from the table.
 * <p>
 * The direction flag tells how the width is laid out (as TableRangeEditor sets it from the insert
 * defaults): 3 fixed columns of a given width, 4 fixed columns without one, 0 fit to the content,
 * 1 fit to the window. The border style holds the table's six lines in the ChartStyle slots that
 * CellAttrEditor reads: left fillType/shadowColor/shadowWidth, top mode/lineColor/lineWidth, right
 * shadowType/textColor/textWidth, bottom lineType/fillColor/fillWidth, inside horizontal
 * titleType/axisColor/axisWidth, inside vertical axisType/legendColor/legendWidth; diagonals
 * gridType and textType. A type of -1 or -2 is no line, every side's default: a table has the
 * lines its sheet gives alone (a table inserted in the frame gets single 0.5 pt lines there).
 */
public class DefaultTableAttr implements TableAttr {

    /** Default width of a table line, in points. */
    private static final float LINE_WIDTH = 0.5F;
    /** Default space between a cell's border and its text on the left and right, in points. */
    public static final float CELL_PAD = 5.4F;

    private Table table;

    private boolean repeatHeader;
    private boolean locked;
    private float outerWidth;
    private float top;
    private float bottom;
    private boolean allowSplit;
    private float maxWidth;
    private String title;
    private boolean autoFit;
    private boolean sticky;
    private float innerWidth;
    private boolean centered;
    private boolean printable;
    private float minWidth;
    private boolean draggable;
    private int alignment;
    private float lineWidth;
    private float leftPad;
    private float rightPad;
    private boolean selectable;
    private boolean resizable;
    private int direction;
    private int mode;
    private byte directionFlag;
    private float padding;
    private int borderStyle;
    private int resizeMode;
    private int[] colWidths;
    private ChartStyle borderColor;
    private float leftIndent;
    private boolean surrounded;
    private String styleName;
    private boolean wrap;
    private int[] rowBorders;
    private float autoFitWidth;
    private boolean autoGrow;
    private int horizontalScale;
    private int styleIndex = -1;
    private int[] styleLook;
    private boolean autoFormat = true;
    private boolean modified;

    public DefaultTableAttr(Table table) {
        this.table = table;
        reset();
        readBorders();
        if (table != null && table.getDocument() != null && table.getElementForOpen() != null) {
            // right to left as a reader sets it on the table's element (a .docx w:bidiVisual)
            direction = table.getDocument().getAttributeStyleManager().getDirection(table.getElementForOpen().getAttributes());
        }
    }

    /**
     * Takes the lines the table's sheet holds into the border style: the sides its attribute has
     * (as a reader or the insert sets them) and the inside lines in aux row 203, slots 18-20
     * horizontal and 21-23 vertical (type, colour, width). Sides the sheet does not have, or has
     * at type -2 with no width (the readers' unset side), keep the default, no line; type -2 with
     * a width (a side the file names "nil" or "none"; an inside line's width slot is written only
     * then) is no line too.
     */
    private void readBorders() {
        DoorsSheet aux = getAuxSheet();
        if (aux == null) {
            return;
        }
        DCellAttr attr = TableRangeEditor.getSheetCellAttr(table.getDocument(), table.getSheetID());
        ChartStyle s = borderColor;
        if (attr != null && attr.hasTopB && (attr.tbType != -2 || attr.tbWidth > 0)) {
            s.mode = attr.tbType;
            s.lineColor = attr.tbColor;
            s.lineWidth = attr.tbWidth;
        }
        if (attr != null && attr.hasLeftB && (attr.lbType != -2 || attr.lbWidth > 0)) {
            s.fillType = attr.lbType;
            s.shadowColor = attr.lbColor;
            s.shadowWidth = attr.lbWidth;
        }
        if (attr != null && attr.hasBottomB && (attr.bbType != -2 || attr.bbWidth > 0)) {
            s.lineType = attr.bbType;
            s.fillColor = attr.bbColor;
            s.fillWidth = attr.bbWidth;
        }
        if (attr != null && attr.hasRightB && (attr.rbType != -2 || attr.rbWidth > 0)) {
            s.shadowType = attr.rbType;
            s.textColor = attr.rbColor;
            s.textWidth = attr.rbWidth;
        }
        Object type = aux.getCellObjectForFC(203, 18);
        Object color = aux.getCellObjectForFC(203, 19);
        Object width = aux.getCellObjectForFC(203, 20);
        if (type instanceof Integer && ((Integer) type != -2 || width instanceof Float)) {
            s.titleType = (Integer) type;
            s.axisColor = color instanceof Integer ? TableUtils.toColor((Integer) color) : null;
            if (width instanceof Float) {
                s.axisWidth = (Float) width;
            }
        }
        type = aux.getCellObjectForFC(203, 21);
        color = aux.getCellObjectForFC(203, 22);
        width = aux.getCellObjectForFC(203, 23);
        if (type instanceof Integer && ((Integer) type != -2 || width instanceof Float)) {
            s.axisType = (Integer) type;
            s.legendColor = color instanceof Integer ? TableUtils.toColor((Integer) color) : null;
            if (width instanceof Float) {
                s.legendWidth = (Float) width;
            }
        }
    }

    /** Back to the settings of a new table. */
    @Override
    public void reset() {
        repeatHeader = false;
        locked = false;
        outerWidth = 0.0F;
        top = 0.0F;
        bottom = 0.0F;
        allowSplit = false;
        maxWidth = Float.MAX_VALUE;
        title = null;
        autoFit = false;
        sticky = false;
        innerWidth = 0.0F;
        centered = false;
        printable = true;
        minWidth = 0.0F;
        draggable = true;
        alignment = 0;
        lineWidth = LINE_WIDTH;
        leftPad = CELL_PAD;
        rightPad = CELL_PAD;
        selectable = true;
        resizable = true;
        direction = 0;
        mode = 0;
        directionFlag = 3;
        padding = 0.0F;
        borderStyle = 0;
        resizeMode = 0;
        colWidths = null;
        borderColor = createBorders(LINE_WIDTH);
        leftIndent = 0.0F;
        surrounded = false;
        styleName = null;
        wrap = false;
        rowBorders = null;
        autoFitWidth = 0.0F;
        autoGrow = true;
        horizontalScale = 100;
    }

    private static ChartStyle createBorders(float width) {
        ChartStyle s = new ChartStyle();
        s.fillType = s.mode = s.shadowType = s.lineType = s.titleType = s.axisType = -2;
        s.shadowWidth = s.lineWidth = s.textWidth = s.fillWidth = s.axisWidth = s.legendWidth = width;
        s.gridType = s.textType = -2;
        return s;
    }

    @Override
    public boolean isRepeatHeader() {
        return repeatHeader;
    }

    /** The leading rows marked to repeat as header rows (row flag 16262, w:tblHeader). */
    @Override
    public int getHeaderRows() {
        return TableRangeEditor.getLastLeadingRowIndex(table) + 1;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The table's width with its outer borders: the set width, else the grid's columns. */
    @Override
    public float getOuterWidth() {
        if (outerWidth > 0.0F) {
            return outerWidth;
        }
        return getInnerWidth() + lineWidth;
    }

    @Override
    public void setOuterWidth(float width) {
        this.outerWidth = width;
    }

    @Override
    public void setTop(float top) {
        this.top = top;
    }

    @Override
    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    @Override
    public boolean isAllowSplit() {
        return allowSplit;
    }

    @Override
    public void setAllowSplit(boolean allow) {
        this.allowSplit = allow;
    }

    @Override
    public float getMaxWidth() {
        return maxWidth;
    }

    @Override
    public void setMaxWidth(float width) {
        this.maxWidth = width;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isAutoFit() {
        return autoFit;
    }

    @Override
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    @Override
    public boolean isSticky() {
        return sticky;
    }

    @Override
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** The width of the cells: the set width, else the sum of the grid's column widths. */
    @Override
    public float getInnerWidth() {
        if (innerWidth > 0.0F || table == null) {
            return innerWidth;
        }
        float w = 0.0F;
        int n = table.getColumnCountForGrid();
        for (int i = 0; i < n; i++) {
            w += table.getColumnWidthForGrid(i);
        }
        return w;
    }

    @Override
    public void setInnerWidth(float width) {
        this.innerWidth = width;
    }

    @Override
    public boolean isCentered() {
        return centered || alignment == 1;
    }

    @Override
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    public boolean isPrintable() {
        return printable;
    }

    @Override
    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public void setMinWidth(float width) {
        this.minWidth = width;
    }

    /** A locked table cannot be dragged. */
    @Override
    public boolean isDraggable() {
        return draggable && !locked;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getLeftPad() {
        return leftPad;
    }

    @Override
    public float getRightPad() {
        return rightPad;
    }

    @Override
    public void setRightPad(float pad) {
        this.rightPad = pad;
    }

    @Override
    public boolean canSelect() {
        return selectable;
    }

    /** A locked table cannot be resized. */
    @Override
    public boolean isResizable() {
        return resizable && !locked;
    }

    @Override
    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    /** 0 left to right, 1 right to left. */
    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setDirectionFlag(byte flag) {
        this.directionFlag = flag;
    }

    @Override
    public byte getDirectionFlag() {
        return directionFlag;
    }

    /** A table fitted to the window (direction flag 1) gives its widths as percentages. */
    @Override
    public boolean isPercentWidth() {
        return directionFlag == 1;
    }

    /** Aux row 203 slot 10, where the readers and writers keep it (thousandths of a point), in layout units as the column widths. */
    @Override
    public float getLeftIndent() {
        Object o = getAuxSheet() != null ? getAuxSheet().getCellObjectForFC(203, 10) : null;
        return o instanceof Integer ? Units.scale * (Integer) o / 1000.0F : leftIndent;
    }

    @Override
    public void setLeftIndent(float indent) {
        this.leftIndent = indent;
        if (getAuxSheet() != null) {
            getAuxSheet().setCellObjectForFC(203, 10, Integer.valueOf(Math.round(indent * 1000.0F / Units.scale)));
        }
    }

    @Override
    public boolean isSurrounded() {
        return surrounded;
    }

    @Override
    public void setSurrounded(boolean surrounded) {
        this.surrounded = surrounded;
    }

    @Override
    public void setLeftPad(float pad) {
        this.leftPad = pad;
    }

    @Override
    public void setRepeatHeader(boolean repeat) {
        this.repeatHeader = repeat;
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public String getStyleName() {
        return styleName;
    }

    @Override
    public void setStyleName(String name) {
        this.styleName = name;
    }

    /** Space between the cells. */
    @Override
    public float getPadding() {
        return padding;
    }

    @Override
    public void setPadding(float padding) {
        this.padding = padding;
    }

    @Override
    public ChartStyle getBorderColor() {
        return borderColor;
    }

    /** Any side set in the border style (top mode, bottom lineType, left fillType, right shadowType, inner titleType/axisType). */
    @Override
    public boolean hasBorder() {
        ChartStyle s = borderColor;
        return s != null && (isLine(s.mode) || isLine(s.lineType) || isLine(s.fillType) || isLine(s.shadowType)
                || isLine(s.titleType) || isLine(s.axisType));
    }

    /** A type of -1 or -2 is no line. */
    private static boolean isLine(int type) {
        return type != -1 && type != -2;
    }

    @Override
    public void setBorderColor(ChartStyle color) {
        this.borderColor = color != null ? color : createBorders(LINE_WIDTH);
    }

    /** 0 the table's lines are drawn, other styles are the table style's. */
    @Override
    public void setBorderStyle(int style) {
        this.borderStyle = style;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    @Override
    public void setResizeMode(int mode) {
        this.resizeMode = mode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** The column widths in whole points: the set ones, else the grid's. */
    @Override
    public int[] getColWidths() {
        if (colWidths != null || table == null) {
            return colWidths;
        }
        int n = table.getColumnCountForGrid();
        int[] w = new int[n];
        for (int i = 0; i < n; i++) {
            w[i] = Math.round(table.getColumnWidthForGrid(i));
        }
        return w;
    }

    @Override
    public void setColWidths(int[] widths) {
        this.colWidths = widths;
    }

    @Override
    public int getSheetID() {
        return table != null ? table.getSheetID() : -1;
    }

    /** The aux sheet of the table's sheet (where its cells' paragraphs are). */
    @Override
    public DoorsSheet getAuxSheet() {
        if (table == null || table.getDocument() == null) {
            return null;
        }
        return TableUtils.getAuxSheetByID(table.getSheetID(), table.getDocument());
    }

    @Override
    public boolean isWrap() {
        return wrap;
    }

    @Override
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    @Override
    public int[] getRowBorders() {
        return rowBorders;
    }

    @Override
    public void setRowBorders(int[] borders) {
        this.rowBorders = borders;
    }

    @Override
    public float getAutoFitWidth() {
        return autoFitWidth;
    }

    @Override
    public void setAutoFitWidth(float width) {
        this.autoFitWidth = width;
    }

    @Override
    public boolean isAutoGrow() {
        return autoGrow;
    }

    @Override
    public void setAutoGrow(boolean grow) {
        this.autoGrow = grow;
    }

    @Override
    public int getHorizontalScale() {
        return horizontalScale;
    }

    @Override
    public void setHorizontalScale(int percent) {
        this.horizontalScale = percent;
    }

    @Override
    public float getTopIndent() {
        return top;
    }

    @Override
    public float getBottomIndent() {
        return bottom;
    }

    @Override
    public void dispose() {
        table = null;
        borderColor = null;
        colWidths = null;
        rowBorders = null;
    }

    @Override
    public void setStyleIndex(int index) {
        this.styleIndex = index;
    }

    @Override
    public int[] getStyleLook() {
        return styleLook;
    }

    @Override
    public void setStyleLook(int[] look) {
        this.styleLook = look;
    }

    @Override
    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    private boolean layoutDeferred;
    private boolean titleHidden;
    private float leftDistance;
    private float rightDistance;

    @Override
    public boolean isLayoutDeferred() {
        return layoutDeferred;
    }

    @Override
    public boolean isTitleHidden() {
        return titleHidden;
    }

    @Override
    public float getLeftDistance() {
        return leftDistance;
    }

    @Override
    public float getRightDistance() {
        return rightDistance;
    }

    @Override
    public float getExtraWidth() {
        return getOuterWidth() - getInnerWidth();
    }

    private boolean tableFlag;

    @Override
    public void setTableFlag(boolean flag) {
        this.tableFlag = flag;
    }
}

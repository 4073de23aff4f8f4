package emo.ss.model.pivot.model;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import java.util.Vector;

/**
 * Writes pivot table formatting into sheet cells. Sheet positions for dataRange are formed by
 * adding anchorRange's r0 and c0.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private PivotTableModel pivotTable;
    private BasicRange headerRange;
    private BasicRange dataRange;
    public int mode;
    private PivotDataModel dataModel;
    private BasicRange anchorRange;

    /**
     * Title formatting per style number. One DCellAttr is changed between calls, so each call gets
     * everything set so far, and the order of steps decides which edge lines get which properties.
     * The end column is colIndex + colCount and is inclusive, as a single-column call passes the
     * same column twice: colIndex 2, colCount 3 ends at column 5.
     */
    private void titleStyle(Worksheet worksheet, int style, int rowIndex, int colIndex, int rowEnd, int colCount) {
        DCellAttr attr = new DCellAttr();
        attr.setBold(true);
        int colLimit = colIndex + colCount;
        switch (style) {
            case 0:
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                // The rowEnd line is set before the white background is added, so it gets bold,
                // size and bottom border only.
                this.setCellAttr(worksheet, colIndex, rowEnd, colLimit, rowEnd, attr);
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colLimit, rowEnd - 1, attr);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBackground(worksheet.getBook(),  Color.BLACK);
                // Set last, so only the rowIndex line gets white text on black.
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowIndex, attr);
                return;
            case 1:
                attr.setBackground(worksheet.getBook(),  ColorUtil.fromRgb(255, 255, 204));
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                // This range includes rowEnd. The next call adds the right border to the single
                // rowEnd cell in colIndex.
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setSingleCellAttr(worksheet, colIndex, rowEnd, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                // Clearing flag, type and width together drops the right border, so the rowIndex
                // cell gets only the left one.
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                this.setSingleCellAttr(worksheet, colIndex, rowIndex, attr);
                return;
            case 2:
                this.applyColors(worksheet.getBook(), Color.WHITE, ColorUtil.ACCENT_FILL, attr);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasHorAlign = true;
                attr.horAlign = 1;
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                return;
            case 3:
                this.applyColors(worksheet.getBook(), Color.WHITE, ColorUtil.SECOND_ACCENT_FILL, attr);
                attr.hasSize = true;
                attr.size = 14F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colLimit, rowEnd, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 1;
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd - 1, attr);
                return;
            case 4:
            case 8:
            case 9:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBackground(worksheet.getBook(), Color.BLACK);
                // Styles 8 and 9 differ from 4 only by the 14-point size. The range is the same.
                if (style == 8 || style == 9) {
                    attr.hasSize = true;
                    attr.size = 14F;
                    this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                } else {
                    this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                }
                return;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.TITLE_ACCENT;
                attr.setBackground(worksheet.getBook(), Color.WHITE);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 2.25F;
                attr.tbWidth = 2.25F;
                attr.bbColor = Color.GRAY;
                attr.tbColor = Color.GRAY;
                // The inner lines get gray top and bottom borders. The edge lines add a right
                // border (rowEnd) or a left one (rowIndex) on top of these.
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 2.25F;
                attr.rbColor = Color.GRAY;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                // The color is cleared too, so no gray right border color reaches the rowIndex
                // line.
                attr.rbColor = null;
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 2.25F;
                attr.lbColor = Color.GRAY;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                return;
            case 7:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 1;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                // Both edge lines are set before the white background is added, so only the inner
                // lines get it from this method.
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                return;
            case 6:
                attr.hasSize = true;
                attr.size = 16F;
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 2.25F;
                attr.tbWidth = 2.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                return;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                // The left border is not cleared first, so the rowEnd line carries both left and
                // right borders.
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                return;
        }
    }

    /**
     * Label formatting per style, with the same shared-attribute pattern as titleStyle and end
     * column labelColIndex + colCount. The rowEndIndex line is always set last, and except in the
     * default it alone gets horAlign 3.
     */
    private void applyLabelStyle(Worksheet sheet, int style, int labelRow, int labelColIndex, int rowEndIndex, int colCount){
        Color primaryColor, pageBgColor, columnLabelColor;
        DCellAttr attr = new DCellAttr();
        int labelEndIndex = labelColIndex + colCount;
        switch (style) {
            case 0:
            case 4:
            case 7:
                attr.hasFGround = true;
                attr.fontColor =  Color.WHITE;
                attr.setBackground(sheet.getBook(), Color.BLACK);
                attr.setBold(true);
                // labelRow is part of this range here, unlike styles 1, 5, 6 and the default,
                // where labelRow gets its own call.
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 1:
                columnLabelColor = ColorUtil.fromRgb(255, 255, 204);
                primaryColor =  Color.BLACK;
                applyColors(sheet.getBook(), columnLabelColor, primaryColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbColor = ColorUtil.ACCENT_FILL;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                // The left border is cleared (flag, type, color, width) so the rowEndIndex line
                // gets only the right one.
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbColor = null;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbColor = ColorUtil.ACCENT_FILL;
                attr.rbWidth = 0.25F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 2:
            case 8:
            case 9:
                primaryColor =  Color.WHITE;
                pageBgColor =  Color.BLACK;
                applyColors(sheet.getBook(), primaryColor, pageBgColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                // Only style 2 adds the thick bottom border. Styles 8 and 9 share the rest.
                if (style == 2) {
                    attr.hasBottomB = true;
                    attr.bbType = 0;
                    attr.bbWidth = 2.25F;
                }
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 3:
                columnLabelColor = Color.WHITE;
                primaryColor = ColorUtil.SECOND_ACCENT_FILL;
                applyColors(sheet.getBook(), columnLabelColor, primaryColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.LABEL_ACCENT;
                attr.hasSize = true;
                attr.size = 14F;
                attr.setBold(true);
                attr.hasTopB = true;
                attr.tbType = 0;
                attr.tbWidth = 2.25F;
                attr.setBackground(sheet.getBook(), Color.WHITE);
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 2.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                // After this the rowEndIndex line keeps the top border but has no left or right
                // border.
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 6:
                primaryColor =  Color.WHITE;
                pageBgColor =  Color.BLACK;
                applyColors(sheet.getBook(), primaryColor, pageBgColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(sheet.getBook(), Color.WHITE);
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
        }
    }



    private void applyBorderStyle(SpreadsheetBook book, Worksheet sheet, int startCol, int endCol, int anchorRow, int endRow, int style) {
        byte[] layouts = null;
        int size;
        {
            // One layout code per data field, filled from the last field down. Every field gets 2
            // under style -1, and so does a LineItem whose isTable() is true. A PivotItemList gets
            // 1, and any other field keeps the array default 0. The codes follow the order of
            // getFields().
            Vector<FieldDescriptor> items = dataModel.getFields();
            layouts = new byte[items.size()];
            size = items.size();
            while (--size >= 0) {
                if (style == -1) {
                    layouts[size] = 2;
                    continue;
                }
                FieldDescriptor item = items.elementAt(size);
                if ((item instanceof LineItem) && ((LineItem) item).isTable()) {
                    layouts[size] = 2;
                    continue;
                }
                if (item instanceof PivotItemList) {
                    layouts[size] = 1;
                    continue;
                }
            }
        }
        // greyAttrs styles the anchorRow line and common2007DefaultAttrs the endRow line across
        // startCol..endCol. The latter is also interned below as baseFillAttrIndex, so its
        // per-style settings carry into the per-column pass.
        DCellAttr greyAttrs = new DCellAttr();
        DCellAttr common2007DefaultAttrs = new DCellAttr();
        if (style == 1 || style == 6) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.setBackground(book, color);
        } else if (style == 7) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            Color gridlineColor = sheet.getGridlineColor();
            Color lineColor = gridlineColor == null ? Color.LIGHT_GRAY : gridlineColor;
            common2007DefaultAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.rbColor = lineColor;
            greyAttrs.lbColor = lineColor;
        } else if (style == 5 || style == 9) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            greyAttrs.lbType = 0;
            greyAttrs.lbWidth = 2.25F;
            common2007DefaultAttrs.setBackground(book, color);
            common2007DefaultAttrs.rbType = 1;
            common2007DefaultAttrs.rbWidth = 0.25F;
            if (style == 9) {
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = common2007DefaultAttrs.rbColor = ColorUtil.BORDER_ACCENT;
            }
            if (style == 5) {
                common2007DefaultAttrs.rbColor = ColorUtil.TITLE_ACCENT;
            }
        } else if (style == 8) {
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasBottomB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.bbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.bbWidth = 0.25F;
            greyAttrs.bbColor = Color.WHITE;
            Color gridlineColor = sheet.getGridlineColor();
            if (gridlineColor == null) {
                gridlineColor = Color.LIGHT_GRAY;
            }
            common2007DefaultAttrs.rbColor = gridlineColor;
        } else if (style == -1) {
            greyAttrs.setBackground(book, Color.WHITE);
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.hasLeftB = true;
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.lbType = 0;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.rbWidth = 0.25F;
        } else {
            greyAttrs.hasBottomB = true;
            common2007DefaultAttrs.hasBottomB = true;
            common2007DefaultAttrs.bbType = 0;
            greyAttrs.bbType = 0;
            common2007DefaultAttrs.bbWidth = 0.25F;
            greyAttrs.bbWidth = 0.25F;
            greyAttrs.bbColor = common2007DefaultAttrs.bbColor = Color.WHITE;
        }
        setCellAttr(sheet, startCol, anchorRow, endCol, anchorRow, greyAttrs);
        // Style 9 marks end-row cells column by column from the last row of getPivotCell(): a
        // column with a node gets the end-row attribute, an empty one a white bottom border. It
        // covers cols.length columns from startCol regardless of endCol, and the pivot cell array
        // needs at least one row.
        if (style == 9) {
            TreeNode[][] nodes = pivotTable.getPivotCell();
            if (nodes != null) {
                TreeNode[] cols = nodes[nodes.length - 1];
                DCellAttr cloneAttrs = new DCellAttr();
                cloneAttrs.hasBottomB = true;
                cloneAttrs.bbType = 0;
                cloneAttrs.bbWidth = 0.25F;
                cloneAttrs.bbColor = Color.WHITE;
                size = cols.length;
                while (--size >= 0) {
                    if (cols[size] != null) {
                        setSingleCellAttr(sheet, startCol + size, endRow, common2007DefaultAttrs);
                    } else {
                        setSingleCellAttr(sheet, startCol + size, endRow, cloneAttrs);
                    }
                }
            }
        } else {
            setCellAttr(sheet, startCol, endRow, endCol, endRow, common2007DefaultAttrs);
        }
        // greyAttrs is reset and reused below, either as the fill when there are no pivot cells or
        // as the white fill otherwise.
        greyAttrs.clear();
        // Without pivot cells, one style attribute is interned and applied over dataRange shifted
        // by anchorRange, and the method returns. Styles not listed here, -1 included, apply the
        // cleared attribute.
        if (this.pivotTable.getPivotCell() == null) {
            if (style == 0) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 0.25F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 1) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
                Color color = ColorUtil.HEADER_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 2) {
                Color color = ColorUtil.ACCENT_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 3) {
                Color color = ColorUtil.SECOND_ACCENT_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 4 || style == 8 || style == 9) {
                Color color = Color.BLACK;
                greyAttrs.setBackground(book, color);
            } else if (style == 5) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasTopB = true;
                greyAttrs.lbType = 0;
                greyAttrs.tbType = 0;
                greyAttrs.tbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.tbColor = Color.GRAY;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 6) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 7) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 0.25F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            }
            int attrIndex = book.getLibSet().getAttrIndex(greyAttrs);
            // The end index built from r1 subtracts 1, the one from c1 does not. anchorRange r0
            // 10, c0 2 with dataRange r0 1, r1 5, c0 0, c1 3 gives (11, 2) to (14, 5).
            applyAttrIndex(sheet, anchorRange.r0() + dataRange.r0(), anchorRange.c0() + dataRange.c0(),
                    anchorRange.r0() - 1 + dataRange.r1(), anchorRange.c0() + dataRange.c1(), attrIndex);
            return;
        }

        // Here fillAttrIndex is a white-only fill, and baseFillAttrIndex is the end-row attribute
        // built above for this style.
        greyAttrs.setBackground(book, Color.WHITE);
        int fillAttrIndex = book.getLibSet().getAttrIndex(greyAttrs);
        int baseFillAttrIndex = book.getLibSet().getAttrIndex(common2007DefaultAttrs);
        // maxRow adds headerRange's end column index to anchorRow: with c1 = 6 and anchorRow = 3
        // the row walk stops at row 9.
        int maxRow = headerRange.c1() + anchorRow;
        // Entries read below: 0-2 for style -1, 3-5 and 6-8 chosen by type, 9 for a column whose
        // scan reached maxRow, and the type itself or 10 for the tail after the walk. Index 10 is
        // read whenever a scan ends at maxRow.
        DCellAttr[] addBorder = this.createStyleAttrs(book, style);
        boolean compact = false;
        // Compact styles 1, 3, 4, 6 and 7 check each column's end-row cell during the walk. The
        // other styles give every cell with a value tspAttr.
        if ((style == 7) || (style == 6) ||
                (style == 4) || (style == 3) ||
                (style == 1)) {
            compact = true;
        }
        int[] sheetBorderFlag = null;
        // kept across columns: a column ending in its last row reuses the previous column's attribute
        DCellAttr gAttr = null;
        for (int c = startCol; c <= endCol; c++) {
            int scanRow = scanColumnBorders(sheet, c, anchorRow, maxRow, layouts, addBorder, fillAttrIndex, style);
            // A scan result outside 0..16383 sends the column to drawSplitBorders instead of the
            // row walk. The flags for that are built once, on the first such column, and reused
            // for later ones.
            boolean skipScan = scanRow < 0 || scanRow > 16383;
            if (skipScan) {
                if (sheetBorderFlag == null) {
                    sheetBorderFlag = createBorderStyles(book, sheet, style, false);
                }
                drawSplitBorders(sheet, c, anchorRow, endRow, headerRange.getColumnCount(), style, false, null, sheetBorderFlag);
                continue;
            }
            int type = 0;
            // This is tested before the anchorRow case, so when maxRow equals anchorRow
            // (headerRange.c1() is 0) the column gets type 4, not 0.
            if ((scanRow == maxRow)) {
                if (style == 9 || style == 5) {
                    // Styles 9 and 5 also reset this column's end-row cell to the per-style
                    // end-row attribute.
                    sheet.setAttrIndex(c, endRow, baseFillAttrIndex, 1024);
                }
                type = 4;
            } else if ( scanRow == anchorRow) {
                type = 0;
            } else {
                // The parity of the distance from anchorRow picks the band: with anchorRow 3,
                // scanRow 6 gives type 1 and scanRow 7 gives type 2.
                int m = (scanRow - anchorRow) % 2; //处理间隔
                if (m != 0) {
                    type = 1;
                } else if (m == 0) {
                    if (style == 8) {
                        sheet.setAttrIndex(c, endRow, baseFillAttrIndex, 1024);
                    }
                    type = 2;
                }
            }
            DCellAttr tspAttr;
            // Type 4 leaves gAttr unchanged. For the first column it is still null, so an empty
            // cell there ends the walk with no fill.
            if (type == 4) {
                tspAttr = addBorder[9];
            } else if (style == -1) {
                tspAttr = addBorder[type];
                gAttr = tspAttr;
            } else {
                // For example, type 2 uses addBorder[5] for cells with values and addBorder[8] for
                // the rest of the column.
                tspAttr = addBorder[type + 3];
                gAttr = addBorder[type + 6];
            }

            boolean discontinuous = false;
            // set when the cell in the end row is empty and the rest of the column gets the plain fill
            boolean endCellEmpty;
            int row = scanRow;
            // Walks down from scanRow while cells hold values. In compact styles, a cell with a
            // value whose end-row cell in this column is empty gets tspAttr and ends the walk;
            // otherwise it gets gAttr. At the first cell without a value, gAttr covers that row
            // through maxRow. Every exit leaves row at maxRow + 1 unless scanRow started past it.
            while (true) {
                if (row <= maxRow) {
                    CellModel cell = sheet.getCell(c, row);
                    if (cell != null && cell.getCellValue() != null) {
                        if (type != 4 && compact) {
                            if (discontinuous) {
                                setSingleCellAttr(sheet, c, row, gAttr);
                            }
                            CellModel end = sheet.getCell(c, endRow);
                            if (end == null || end.getCellValue() == null) {
                                setSingleCellAttr(sheet, c, row, tspAttr);
                                row = maxRow + 1;
                                endCellEmpty = true;
                                break;
                            }
                            setSingleCellAttr(sheet, c, row, gAttr);
                            discontinuous = true;
                        } else {
                            setSingleCellAttr(sheet, c, row, tspAttr);
                        }
                        row++;
                        continue;
                    }
                    if (gAttr == null) {
                        row = maxRow + 1;
                        endCellEmpty = false;
                        break;
                    }
                    setCellAttr(sheet, c, row, c, maxRow, gAttr);
                    row = maxRow + 1;
                }
                endCellEmpty = false;
                break;
            }

            // Type 4 is remapped to 10 here, so the tail uses addBorder[10], not addBorder[4]. A
            // null entry leaves the tail as it is.
            if (!endCellEmpty) {
                if (type == 4) {
                    type = 10;
                }
                if (addBorder[type] != null) {
                    setCellAttr(sheet, c, row, c, endRow, addBorder[type]);
                }
            } else {
                // With an empty end-row cell, rows maxRow + 1 through endRow - 1 get the plain
                // white fill and the end-row cell itself is not changed.
                applyAttrIndex(sheet, c, row, c, endRow - 1, fillAttrIndex);
            }
        }
    }

}

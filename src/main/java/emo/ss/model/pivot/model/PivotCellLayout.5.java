package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Sheet2;
import emo.interfaces.ss.Workbook;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import java.util.Vector;

/**
 * Lays out pivot cells on a sheet: header borders and fills by style number, per-column style
 * indexes, and header values. Row and column offsets are added to the stored data and body ranges.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private PivotDataModel dataModel;
    private int currentIndex;
    private BasicRange dataRange;
    private BasicRange bodyRange;
    public int flags;
    private PivotCellGrid pivotTable2;

    /**
     * Styles above 20 change nothing. For any other style, exactly one final setCellAttr runs at
     * the end, in either branch. The header branch runs only when there is at least one normal
     * column and the header is visible.
     */
    private void applyPivotStyle(Sheet2 worksheet, int currentStyle, int baseRow, int baseCol, boolean flag, Vector<BasicRange> varyVec) {

        if (currentStyle > 20)
            return;

        DCellAttr tempDcellAttr = null;
        TreeNode[][] gridTable = pivotTable2.getPivotCell();
        int varyCol = bodyRange.getColumnCount();

        // Normal columns are the body columns not covered by the pivot grid. For example, a body 5
        // columns wide with 3-wide grid rows gives 2. Without a grid this is always 1.
        int normalCount = gridTable == null ? 1 : varyCol - gridTable[0].length;
        DCellAttr tempAttr;
        int subBottomRow;
        int startCol;
        int endRow;
        int colEnd;
        if (normalCount != 0 && dataModel.isHeaderVisible()) {
            int rowStart = baseRow + bodyRange.r0();
            colEnd = baseCol + bodyRange.c1();
            tempAttr = new DCellAttr();
            tempAttr.hasLeftB = true;
            tempAttr.lbType = 0;
            tempAttr.lbWidth = 0.25f;
            Workbook book = worksheet.getBook();
            if (currentStyle == 10 || currentStyle == -1) {
                tempAttr.hasBottomB = true;
                tempAttr.hasTopB = true;
                tempAttr.hasRightB = true;
                tempAttr.bbType = 0;
                tempAttr.tbType = 0;
                tempAttr.rbType = 0;
                tempAttr.bbWidth = 0.25f;
                tempAttr.tbWidth = 0.25f;
                tempAttr.rbWidth = 0.25f;
                if (currentStyle == 10 && gridTable == null)
                    tempAttr.setBackground(book, Color.BLACK);
            } else if (currentStyle == 15) {
                tempAttr.setBackground(book, ColorUtil.ACCENT_DARK);
                tempAttr.hasLeftB = false;
                tempAttr.lbType = -1;
                tempAttr.lbWidth = 0f;
                tempAttr.lbColor = Color.WHITE;
            }

            // Narrow bodies (last column at most 2 past baseCol) give the corner cell the full
            // tempAttr. Wider ones give it a separate attribute with only right and top borders.
            if (colEnd - baseCol <= 2) {
                setCellAttr(worksheet, rowStart, colEnd, rowStart, colEnd, tempAttr);
            } else {
                tempAttr.hasRightB = false;
                tempAttr.rbType = -1;
                tempAttr.rbWidth = 0f;
                tempAttr.hasRightB = true;
                tempAttr.rbType = 0;
                tempAttr.rbWidth = 0.25f;


                tempDcellAttr = new DCellAttr();
                tempDcellAttr.hasRightB = true;
                tempDcellAttr.hasTopB = true;
                tempDcellAttr.rbType = 0;
                tempDcellAttr.tbType = 0;
                tempDcellAttr.rbWidth = 0.25f;
                tempDcellAttr.tbWidth = 0.25f;
                setCellAttr(worksheet, rowStart, colEnd, rowStart, colEnd, tempDcellAttr);


            }


            // Drops the left-border colour set for style 15 above, so the header rows start
            // without it. Style 15 sets its own colour again in the switch below.
            tempAttr.lbColor = null;
            int secHeadRow2 = bodyRange.getRowCount();
            tempAttr.hasTopB = true;
            tempAttr.hasRightB = true;
            tempAttr.tbType = 0;
            tempAttr.rbType = 0;
            tempAttr.tbWidth = 0.25f;
            tempAttr.rbWidth = 0.25f;
            tempAttr.hasBottomB = false;
            tempAttr.bbType = -1;
            tempAttr.bbWidth = 0;

            int headRow = rowStart + 1;

            tempAttr.hasHorAlign = true;
            tempAttr.horAlign = 2;
            tempAttr.setBold(true);


            // Every case edits the shared tempAttr. The default clears it completely, so style 20,
            // styles below -1 and styles 0 to 9 write a blank header attribute.
            switch (currentStyle) {
                case 10:
                    tempAttr.setBackground(book, Color.BLACK);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = Color.WHITE;
                    break;
                case 16:
                    tempAttr.horAlign = 2;
                    tempAttr.tbColor = Color.WHITE;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    break;
                case 14:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;
                    tempAttr.degree = 90;
                    tempAttr.tbColor = Color.WHITE;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    tempAttr.hasSize = true;
                    tempAttr.size = 16;
                    if (gridTable == null) {
                        tempAttr.hasFGround = true;
                        tempAttr.fontColor = Color.WHITE;
                        tempAttr.setBackground(book, Color.BLACK);
                    }
                    break;
                case 15:
                    tempAttr.hasTopB = false;
                    tempAttr.tbType = -1;
                    tempAttr.tbWidth = 0f;
                    tempAttr.lbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.rbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.setBackground(book, ColorUtil.LIGHT_BACKGROUND);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = ColorUtil.ACCENT_DARK;
                    break;
                case 12:
                    tempAttr.lbColor = null;
                    break;
                case 11:
                    tempAttr.horAlign = 3;

                    tempAttr.setBackground(book, ColorUtil.HEADER_BACKGROUND);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = ColorUtil.HEADER_FOREGROUND;
                    break;
                case 13:
                    tempAttr.horAlign = 3;

                    break;
                case 17:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;

                    tempAttr.degree = 90;
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;
                    tempAttr.hasSize = true;
                    tempAttr.size = 16;
                    break;
                case 18:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;
                    tempAttr.degree = 90;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    break;
                case 19:
                    tempAttr.setBackground(book, Color.BLACK);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = Color.YELLOW;
                    break;
                case -1:
                    tempAttr.hasHorAlign = false;
                    tempAttr.horAlign = 0;
                    tempAttr.setBold(false);
                    break;
                default:
                    tempAttr.clear();
                    break;
            }


            int subRow;
            // subRow is assigned only when flag is set. For example, a body of 5 rows gives subRow
            // 3, so the merge covers headRow to headRow + 3.
            if (flag && (subRow = secHeadRow2 - 2) > 1) {

                tempAttr.setMerge(true);
                tempAttr.hasHorAlign = true;
                tempAttr.horAlign = 2;

                // With styles above 20 already returned, style 20 is the only one that skips this
                // bottom border.
                if (currentStyle >= -1 && currentStyle < 20) {
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;
                }

                if (subRow > 0 || normalCount - 1 > 0)
                    setCellAttr(worksheet, headRow, colEnd - normalCount, headRow + subRow, colEnd, tempAttr);

                if (subRow > 0) {
                    // Adds one range per normal column, starting at colEnd and moving right. Each
                    // range spans the merged rows.
                    for (int i = 0; i < normalCount; i++) {
                        varyVec.addElement(new BasicRange(headRow, colEnd + i, headRow + subRow, colEnd + i));
                    }
                }
                // Styles below -1 stop after the merged header block.
                if (currentStyle < -1 || currentStyle > 20)
                    return;
                headRow += subRow;
                // Zeroing the row count skips the sub-row and bottom-row steps below. The final
                // range then starts directly under the merged block.
                secHeadRow2 = 0;
            } else {
                if (secHeadRow2 < 3) {
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;

                }
                // A body of one row writes no separate header row, and headRow stays put.
                if (secHeadRow2 > 1) {
                    setCellAttr(worksheet, headRow, colEnd - normalCount + 1, headRow, colEnd, tempAttr);
                    headRow++;
                }
            }

            // The rows under the header start from a blank attribute, so header fill, bold and
            // alignment do not carry over.
            tempAttr.clear();

            if (dataModel.isBandedColumns()) {

                tempAttr.hasRightB = true;
                tempAttr.hasLeftB = true;
                tempAttr.rbType = 0;
                tempAttr.lbType = 0;
                float thickness = 0.25f;
                if (currentStyle == 14 || (currentStyle == 16 || currentStyle == 18))
                    thickness = 1.5f;
                tempAttr.rbWidth = thickness;
                tempAttr.lbWidth = thickness;

                // With one body row and no grid, banded columns draw only the right border.
                if (secHeadRow2 == 1 && gridTable == null)
                    tempAttr.hasLeftB = false;

            } else {

                tempAttr.hasTopB = true;
                tempAttr.hasRightB = true;
                tempAttr.tbType = 0;
                tempAttr.rbType = 0;
                tempAttr.tbWidth = 0.25f;
                tempAttr.rbWidth = currentStyle != 14 && currentStyle != 16 && currentStyle != 18 ? 0.25f : 1.5f;

            }

            if (secHeadRow2 - 3 > 0) {
                // For example, headRow 11 and 6 body rows give subBottomRow 14. The rows from
                // headRow to there share one attribute.
                subBottomRow = headRow + secHeadRow2 - 3;

                setCellAttr(worksheet, headRow, colEnd - normalCount + 1, subBottomRow, colEnd, tempAttr);

            } else {
                subBottomRow = headRow;
            }


            // Style 14 leaves the last sub-header row without a bottom border. The other styles
            // draw it.
            tempAttr.hasBottomB = currentStyle != 14;
            tempAttr.bbType = 0;
            tempAttr.bbWidth = 0.25f;
            if (secHeadRow2 > 2) {
                setCellAttr(worksheet, subBottomRow, colEnd - normalCount + 1, subBottomRow, colEnd, tempAttr);
                subBottomRow++;
            }


            tempAttr.hasTopB = true;
            tempAttr.lbType = 0;
            tempAttr.tbType = 0;
            tempAttr.lbWidth = 0.25f;
            tempAttr.tbWidth = 0.25f;
            tempAttr.tbWidth = 0.25f;

            // Data cells below the header carry no top or bottom border. Only the vertical borders
            // set above remain.
            tempAttr.hasTopB = false;
            tempAttr.hasBottomB = false;
            tempAttr.tbType = -1;
            tempAttr.bbType = -1;
            tempAttr.tbWidth = 0;
            tempAttr.bbWidth = 0;


            switch (currentStyle) {
                case 11:
                    break;
                case 12:
                    tempAttr.setItalic(true);

                    tempAttr.lbWidth = 0.25f;
                    break;

                case 19:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 14:
                    tempAttr.setItalic(true);
                // Style 14 falls through on purpose. It gets italics plus the same alignment as 17
                // and 18.
                case 18:
                case 17:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 1;
                    break;
                case 16:
                case 10:
                    tempAttr.lbWidth = 1.5f;
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 15:
                    tempAttr.lbColor = tempAttr.rbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 13:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 3;
                    break;
            }

            dataRange.getRowCount();
            // Without row fields there is no left border along the data block.
            if (dataModel.getLayout().getRowFieldCount() < 1) {
                tempAttr.hasLeftB = false;
                tempAttr.lbType = -1;
                tempAttr.lbWidth = 0;
            }

            // The final range covers only the normal columns, from the last header row down to the
            // data range's last row.
            startCol = colEnd - normalCount + 1;
            endRow = dataRange.r1() + baseRow;

        } else {
            // With no header or no normal columns, only a right border is drawn down the data
            // range's last column.
            tempAttr = new DCellAttr();
            tempAttr.hasRightB = true;
            tempAttr.rbType = 0;
            tempAttr.rbWidth = 0.25f;
            startCol = baseCol + dataRange.c1();
            endRow = baseRow + dataRange.r1();
            colEnd = baseCol + dataRange.c1();
            subBottomRow = baseRow;
        }
        setCellAttr(worksheet, subBottomRow, startCol, endRow, colEnd, tempAttr);

    }

    /**
     * A null colour leaves that part of the attribute unchanged.
     */
    private void applyColors(Workbook workbook, Color fontColor, Color bgColor, DCellAttr attr) {
        if (fontColor != null) {
            attr.hasFGround = true;
            attr.fontColor = fontColor;
        }
        if (bgColor != null) {
            attr.setBackground(workbook, bgColor);
        }
    }

    /**
     * Returns four pooled attribute indexes, each -1 until set. Styles outside 10 to 19 return all
     * -1. Slot 3 is filled only for style 12. Slot 0 is the aligned variant, and slots 1 and 2 are
     * usually the bordered ones.
     */
    private int[] createStyleIndexes(Workbook workbook, int currentStyle) {
        int[] indexes = {-1, -1, -1, -1};
        DCellAttr attr = new DCellAttr();
        CellAttrSource libAttrPool = workbook.getLibSet();
        Color bgColor;
        switch (currentStyle) {
            case 10:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                // The switch body is one scope, so later cases only assign this variable. Removing
                // or moving this case means moving the declaration. The same applies to
                // borderAttr2 in case 12.
                DCellAttr borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.hasRightB = true;
                borderAttr.lbType = 0;
                borderAttr.rbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                // Slots 1 and 2 share the same pool index here.
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 11:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.hasRightB = true;
                borderAttr.lbType = 0;
                borderAttr.rbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                break;
            case 12:
                borderAttr = new DCellAttr();
                borderAttr.setItalic(true);
                bgColor = Color.WHITE;
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                DCellAttr borderAttr2 = (DCellAttr) borderAttr.clone();
                borderAttr2.hasHorAlign = true;
                borderAttr2.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(borderAttr2);

                // Starts from the attribute just pooled in slot 2. It then sets the subtotal
                // background and uses the white colour as the font colour.
                DCellAttr borderAttr3 = (DCellAttr) libAttrPool.getCellAttr(indexes[2]).clone();

                borderAttr3.setBackground(workbook, ColorUtil.SUBTOTAL_BACKGROUND);
                borderAttr3.hasFGround = true;
                borderAttr3.fontColor = bgColor;

                indexes[3] = libAttrPool.getAttrIndex2(borderAttr3);
                break;
            case 13:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.lbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                break;

            case 14:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.setItalic(true);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();

                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 1.5f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = new DCellAttr();
                borderAttr2.setBackground(workbook, bgColor);
                borderAttr2.setItalic(true);
                borderAttr2.hasLeftB = true;
                borderAttr2.lbType = 0;
                borderAttr2.lbWidth = 0.25f;
                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
            case 15:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 0.25f;
                borderAttr.lbWidth = 0.25f;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 16:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 1.5f;
                borderAttr.lbWidth = 1.5f;
                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = new DCellAttr();
                borderAttr2.setBackground(workbook, bgColor);
                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
            case 17:
            case 19:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 0.25f;
                borderAttr.lbWidth = 0.25f;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 18:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 1.5f;
                borderAttr.lbWidth = 1.5f;
                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = (DCellAttr) borderAttr.clone();
                borderAttr2.lbWidth = 1f;

                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
        }
        return indexes;
    }

    /**
     * Entry i of indexes picks the style for column start1 + i. For example, startCol 2, a data
     * range starting at column 1 and three entries give columns 3, 4 and 5. Every column spans the
     * data range's rows, offset by startRow.
     */
    private void applyStyleIndexes(Sheet2 worksheet, int currentStyle, int startRow, int startCol, int[] indexes) {
        if (indexes == null || indexes.length == 0)
            return;
        int[] styleIndexes = createStyleIndexes(worksheet.getBook(), currentStyle);
        int endRow = dataRange.r1() + startRow;
        int start1 = startCol + dataRange.c0();
        int startRow2 = startRow + dataRange.r0();

        int i = indexes.length;
        // values above 3 fall back to the first style index
        while (--i >= 0) {
            int start2 = start1 + i;
            // An entry that picks a slot left at -1 passes -1 to applyAttrIndex. For every style
            // but 12, that includes entry 3.
            applyAttrIndex(worksheet, startRow2, start2, endRow, start2, styleIndexes[indexes[i] > 3 ? 0 : indexes[i]]);

        }
    }


    /**
     * Returns the first column whose cell has a value, or -1 if there is none. borderArray is read
     * by column offset and needs an entry per column. attrs needs at least six entries. The flags
     * parameter shadows the field.
     */
    private int scanColumnBorders(Sheet2 worksheet, int currentRowIndex, int startColIndex, int endColIndex, byte[] borderArray, DCellAttr[] attrs, int borderIndex, int flags) {
        int firstVisibleCol = -1;

        for (int colIndex = startColIndex; colIndex <= endColIndex; colIndex++) {

            CellModel cell = worksheet.getCell(currentRowIndex, colIndex);

            if (!(borderArray[colIndex - startColIndex] == 1 || borderArray[colIndex - startColIndex] == 2)) {
                if (cell != null) {
                    if (firstVisibleCol == -1 && cell.getCellValue() != null) {
                        firstVisibleCol = colIndex;
                    }
                } else if (colIndex != startColIndex) {  // empty cells after the first get the given attribute index
                    worksheet.setAttrIndex(currentRowIndex, colIndex, borderIndex, 1024);
                }
            } else {
                // first column uses attrs[3], odd offsets attrs[4], even offsets attrs[5]
                DCellAttr attr = null;
                if (colIndex == startColIndex) {
                    attr = attrs[3];
                } else if ((colIndex - startColIndex) % 2 != 0)
                    attr = attrs[4];
                else
                    attr = attrs[5];

                // The last column of the span never receives the alternating attribute.
                if (colIndex != endColIndex && attr != null) {
                    setSingleCellAttr(worksheet, currentRowIndex, colIndex, attr);
                }

                if (cell != null) {
                    if (cell.getCellValue() != null) {
                        if (firstVisibleCol < 0 && cell.getCellValue() != null)
                            firstVisibleCol = colIndex;
                        // With flags -1, the scan stops at the first bordered cell that holds a
                        // value.
                        if (flags == -1)
                            break;
                    }
                }
            }
        }
        return firstVisibleCol;
    }

    private void writePivotHeader(Sheet2 worksheet, int dataRowIndex, int colIndex, LineItem command, int styleValue) {
        // Writes stop beyond row index 65535 or column index 16383.
        if (dataRowIndex > 65535 | colIndex > 16383)
            return;
        worksheet.setCell(dataRowIndex, colIndex, CellFactory.createCell(command.getName(), styleValue));
        colIndex++;
        worksheet.setCell(dataRowIndex, colIndex, CellFactory.createCell(command.getName(), styleValue));

        LineCell[] pivotLineCellArray = command.getData();
        int cellArrayLen = pivotLineCellArray.length;
        int rowColType = command.getSelectedItem();
        int dimIndex = command.getIndex();
        Object cellValue = null;

        // -1 means no item is selected. Otherwise the value comes from the selected line cell,
        // with its number format applied only when the number index is positive.
        if (rowColType != -1) {
            if (command.getNumberIndex() > 0) {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = command.getNumberIndex();
                attr.numberFormat = command.getNumberFormat();
                worksheet.setAttribute(dataRowIndex, colIndex, attr, 1024);
            }
            cellValue = dataModel.getItemValue(dimIndex, pivotLineCellArray[rowColType].getValue(), false, false);
        } else if (dataModel.isAllItemsShown()) {
            cellValue = "(\u5168\u90e8)";
        } else {
            cellValue = "(\u5168\u90e8)";
            for (int i = 0; i < cellArrayLen; i++) {
                if (pivotLineCellArray[i].isHidden()) {
                    cellValue = "(\u591a\u9879)";
                    break;
                }
            }
        }
        worksheet.setCellValue(dataRowIndex, colIndex, cellValue);
    }

}

package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import doc.model.api.Document2;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.biff.FieldCodeWriter;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import text.chars.TextConstants;

/**
 * Writes sheet cells, borders and protection settings into dom4j elements. textBuffer and
 * styleBuffer are shared scratch buffers. Any helper that refills textBuffer wipes what a caller
 * left there, so read its content before calling the next helper.
 */
public class HtmlExporter3 {
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Style declarations for the current cell, each added with a leading ';'.
     */
    private StringBuffer styleBuffer = new StringBuffer();

    private STAttrStyleManager styleManager;

    private IntObjectMap attrMap = new IntObjectMap(20);

    private int[] columnWidths;

    private int[] rowHeights;

    private HashMap<Integer, IntList[]> rowObjects;

    private IntHashtable cellKindTable;

    private int availWidth;

    private IntObjectMap attrTable;

    private CellAttrSource attrIndexer;

    private DoorsSheet currentSheet;

    private DCellAttr defaultAttr;

    private Vector<BasicRange> mergeRangeList;

    private int maxColumn;

    private boolean fixedWidthMode;

    /**
     * Widest column span recorded for the current cell; the writers here only raise it.
     */
    protected int colSpan;

    private int[][] cellSpans = null;

    private SharedAttrLib sheetModel;

    private SpreadsheetBook workbook;

    protected Worksheet sheet;

    private HtmlWriter namespaces;

    protected int curRow;
    protected int curColumn;

    private Document2 document;

    private String pageTitle = null;

    protected int rowSpan;

    /**
     * Modes 0 and 1 write nothing. Mode 3 writes ProtectContents False, and any other mode writes
     * True.
     */
    private void writeProtection(Element writer) {
        byte mode = this.sheet.getProtectedStatus();
        if (mode == 0 || mode == 1) return;

        writer.addElement(new QName("ProtectContents", this.namespaces.defaultNamespace))
                .addText(mode == 3 ? "False" : "True");

        boolean[] options = this.sheet.getProtectOptions();

        // Options are read by position and must hold exactly 16 flags. Otherwise only
        // ProtectObjects and ProtectScenarios are written, both False.
        if (options == null || options.length != 16) {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("False");
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("False");
            return;
        }

        // Flags 13 and 14 count only in mode 2.
        if (options[13] && mode == 2) {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("True");
        } else {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("False");
        }

        if (options[14] && mode == 2) {
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("True");
        } else {
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("False");
        }

        // EnableSelection is written only when flag 0 is false; flag 1 then picks UnlockedCells
        // over NoSelection.
        if (!options[0] && options[1]) {
            writer.addElement(new QName("EnableSelection", this.namespaces.defaultNamespace))
                    .addText("UnlockedCells");
        } else if (!options[0] && !options[1]) {
            writer.addElement(new QName("EnableSelection", this.namespaces.defaultNamespace))
                    .addText("NoSelection");
        }

        // Flags 2 to 12 each add an empty Allow element when set.
        if (options[2])
            writer.addElement(new QName("AllowFormatCells", this.namespaces.defaultNamespace));
        if (options[3])
            writer.addElement(new QName("AllowSizeCols", this.namespaces.defaultNamespace));
        if (options[4])
            writer.addElement(new QName("AllowSizeRows", this.namespaces.defaultNamespace));
        if (options[5])
            writer.addElement(new QName("AllowInsertCols", this.namespaces.defaultNamespace));
        if (options[6])
            writer.addElement(new QName("AllowInsertRows", this.namespaces.defaultNamespace));
        if (options[7])
            writer.addElement(new QName("AllowInsertHyperlinks", this.namespaces.defaultNamespace));
        if (options[8])
            writer.addElement(new QName("AllowDeleteCols", this.namespaces.defaultNamespace));
        if (options[9])
            writer.addElement(new QName("AllowDeleteRows", this.namespaces.defaultNamespace));
        if (options[10])
            writer.addElement(new QName("AllowSort", this.namespaces.defaultNamespace));
        if (options[11])
            writer.addElement(new QName("AllowFilter", this.namespaces.defaultNamespace));
        if (options[12])
            writer.addElement(new QName("AllowUsePivotTables", this.namespaces.defaultNamespace));
    }

    /**
     * Sides are 0 left, 1 right, 2 top and 3 bottom. A side counts only when its flag is set and
     * its type is not -1. A negative index, an unknown attribute or any other side gives false.
     */
    private boolean hasBorderSide(int index, int side) {
        if (index < 0) return false;
        final DCellAttr attr = (DCellAttr) this.attrTable.get(index);
        if (attr == null) return false;
        switch (side) {
            case 0: // LEFT
                return attr.hasLeftB && attr.lbType != -1;
            case 1: // RIGHT
                return attr.hasRightB && attr.rbType != -1;
            case 2: // TOP
                return attr.hasTopB && attr.tbType != -1;
            case 3: // BOTTOM
                return attr.hasBottomB && attr.bbType != -1;
            default:
                return false;
        }
    }

    /**
     * Elements are appended in this order: worksheet options, page breaks, data tables,
     * conditional formats, data validations. Conditional formats are written for an empty array
     * too, while the other two need at least one index.
     */
    private void writeCellExtras(Element writer, int row, FieldCodeWriter fieldCodeWriter) {
        this.writeWorksheetOptions(writer, this.currentSheet, row, fieldCodeWriter);
        this.writePageBreaks(writer, this.currentSheet);

        int[] objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 14);
        if (objIndices != null && objIndices.length > 0) {
            this.writeDataTables(this.currentSheet, writer, objIndices);
        }
        objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 7);
        if (objIndices != null) {
            this.writeConditionalFormats(writer, objIndices);
        }

        objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 10);
        if (objIndices != null && objIndices.length > 0) {
            this.writeDataValidations(writer, objIndices);
        }
    }


    /**
     * Same side test as hasBorderSide, but it takes the attribute itself; null gives false.
     */
    private boolean hasBorderOnSide(DCellAttr attr, int side) {
        if (attr == null) return false;
        final boolean result;
        switch (side) {
            case 0:
                result = attr.hasLeftB && attr.lbType != -1;
                break;
            case 1:
                result = attr.hasRightB && attr.rbType != -1;
                break;

            case 2:
                result = attr.hasTopB && attr.tbType != -1;
                break;

            case 3:
                result = attr.hasBottomB && attr.bbType != -1;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    private void writeCellContent(Element cellDiv, Element textContainer,
                                  CellModel cell, String text, DCellAttr attr,
                                  boolean isStyledText, boolean styledTextDone) {
        if (text != null && text.length() != 0) {
            // Outside fixed-width mode, text is added as is, with no width measuring or column
            // spanning.
            if (!this.fixedWidthMode) {
                textContainer.addText(text, true);
                return;
            } else if (styledTextDone) {
                textContainer.addText(text);
                return;
            } else {
                // The width available to the text is this column plus the next colSpan - 1
                // columns. Columns past the end of columnWidths reuse the last width. Example:
                // widths {64, 80, 100}, curColumn 1 and colSpan 3 give 80 + 100 + 100 = 280.
                this.availWidth = this.columnWidths[this.curColumn];

                if (this.colSpan > 1) {
                    for (int i = 1; i < this.colSpan; i++) {
                        if (i + this.curColumn >= this.columnWidths.length) {
                            this.availWidth += this.columnWidths[this.columnWidths.length - 1];
                        } else {
                            this.availWidth += this.columnWidths[this.curColumn + i];
                        }
                    }
                }

                final DCellAttr finalAttr;
                // A missing attribute falls back to one default DCellAttr, created once and reused
                // on later calls.
                if (attr == null) {
                    if (this.defaultAttr == null)
                        this.defaultAttr = new DCellAttr();
                    finalAttr = this.defaultAttr;
                } else {
                    finalAttr = attr;
                }

                if (isStyledText) {
                    final char[] chars = text.toCharArray();
                    final int len = chars.length;
                    this.textBuffer.setLength(0);
                    int consecutiveSpaces = 0;
                    for (int i = 0; i < len; ++i) {
                        if (chars[i] == ' ') {
                            ++consecutiveSpaces;
                        } else {
                            consecutiveSpaces = 0;
                        }
                        // Keeps at most two spaces of any run and drops a space only at index 0.
                        // For example, " a    b" becomes "a  b", while "  a" becomes " a".
                        if (consecutiveSpaces <= 2 && (i != 0 || chars[i] != ' ')) {
                            this.textBuffer.append(chars[i]);
                        }
                    }
                    this.measureTextLength(finalAttr, this.textBuffer.toString());

                    Element target = textContainer;
                    if (finalAttr.hasNumber) {
                        String fmt = finalAttr.numberFormat;
                        // The sign is read from the string form of the cell value, so only values
                        // whose text starts with "-" are wrapped in the red font element.
                        if (fmt != null && fmt.indexOf("[Red]") != -1) {
                            if (cell.getCellValue().toString().startsWith("-")) {
                                target = textContainer.addElement("font");
                                target.addAttribute("color", "#FF0000");
                                target.addAttribute("style", "mso-ignore:color");
                            }
                        }
                    }

                    // Strikethrough wraps any sup or sub inside the s element. When it applies,
                    // the text is written here and the method returns.
                    if (finalAttr.hasDelLine && finalAttr.delLineType > 0) {
                        Element s = target.addElement("s");
                        if (!finalAttr.hasSupSub) {
                            s.addText(text);
                            return;
                        }
                        final int type = finalAttr.supSub;
                        Element inner;
                        if (type <= 0) {
                            s.addText(text);
                            return;
                        } else if (type == 1) {
                            inner = s.addElement("sup");
                            inner.addText(text);
                            return;
                        } else if (type == 2) {
                            inner = s.addElement("sub");
                            inner.addText(text);
                            return;
                        }
                    }
                    if (finalAttr.hasSupSub) {
                        final int type = finalAttr.supSub;
                        // supSub of 0 or less means no sup or sub; this falls through to plain
                        // output.
                        if (type <= 0) {

                        } else {
                            Element inner;
                            if (type == 1) {
                                inner = target.addElement("sup");
                            } else if (type == 2) {
                                inner = target.addElement("sub");
                            } else {
                                return;
                            }
                            inner.addText(text);
                            return;
                        }
                    }

                    String output;
                    // numberIndex 11 converts spaces in the original text, not in the collapsed
                    // copy held in textBuffer.
                    if (finalAttr.numberIndex == 11) {
                        output = this.convertSpacesToHtml(text);
                    } else if (BitFlags.hasSpecialChars(this.textBuffer.toString())) {
                        target.addText(this.textBuffer.toString());
                        return;
                    } else {
                        output = this.textBuffer.toString();
                    }
                    target.addText(output, false);
                    return;
                } else {
                    if (finalAttr.isWrap && finalAttr.horAlign != 6) {
                        this.addTextWithBreaks(textContainer, text);
                        return;
                    } else if (finalAttr.isMerge) {
                        textContainer.addText(text);
                        return;
                    } else {
                        int horAlign = finalAttr.horAlign;
                        if (horAlign == 5) {
                            textContainer.addText(text);
                            return;
                        } else if (horAlign == 6) {
                            int col = this.curColumn + 1;
                            int colSpan = 1;
                            final int row = this.curRow;
                            // Scans right from the next column, and a missing cell stops the scan.
                            // Empty cells that also use horAlign 6 extend the span. Other cells
                            // are stepped over only while the span is still 1; once it has grown,
                            // they end it.
                            while (col < this.maxColumn) {
                                CellModel nextCell = this.sheet.getCell(row, col);
                                if (nextCell == null) {
                                    break;
                                }
                                // Falls back to the workbook default, then to a fresh DCellAttr,
                                // so nextAttr is never null below.
                                DCellAttr nextAttr = (DCellAttr) this.attrTable.get(nextCell.getAttrIndex());
                                if (nextAttr == null) {
                                    nextAttr = this.workbook.getDefAttr();
                                    if (nextAttr == null) {
                                        nextAttr = new DCellAttr();
                                    }
                                }
                                if (nextAttr.horAlign == 6 && nextCell.getCellValue() == null) {
                                    ++colSpan;
                                    ++col;
                                } else if (colSpan <= 1) {
                                    ++col;
                                } else {
                                    break;
                                }
                            }
                            // A colspan is written only when it exceeds the span already recorded
                            // for this cell, so colSpan only grows.
                            if (colSpan > 1 && colSpan > this.colSpan) {
                                cellDiv.addAttribute("colspan", Integer.toString(colSpan));
                                this.styleBuffer.append(';');
                                // When a mso-ignore declaration already exists, "colspan " is
                                // inserted right after its colon so one declaration lists both.
                                // For example, "mso-ignore:color" becomes "mso-ignore:colspan
                                // color". Otherwise a new declaration is appended.
                                final int idx = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                                if (idx > -1) {
                                    this.styleBuffer.insert(idx + "mso-ignore".length() + 1, "colspan".concat(" "));
                                } else {
                                    this.styleBuffer.append("mso-ignore:colspan");
                                }
                                this.colSpan = colSpan;
                            }
                            textContainer.addText(text);
                            return;
                        }

                        int textWidth = FontCache.getCmpstMetrics(NumberFormatUtil.getFontId(this.sheet, finalAttr)).stringWidth(text);
                        if (finalAttr.hasLeftIndent && finalAttr.leftIndent > 0) {
                            // Each indent level adds 28 to the measured width, e.g. leftIndent 2
                            // adds 56.
                            textWidth += finalAttr.leftIndent * 28;
                        }
                        // With horAlign 2 the text never widens into neighbouring columns; if too
                        // wide, it is split below instead.
                        if (this.availWidth <= textWidth && finalAttr.horAlign != 2) {
                            final int colSpan = this.countColumns(textWidth, this.curColumn, 1);
                            if (colSpan > 1 && colSpan > this.colSpan) {
                                cellDiv.addAttribute("colspan", Integer.toString(colSpan));
                                this.styleBuffer.append(';');
                                final int idx = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                                if (idx > -1) {
                                    this.styleBuffer.insert(idx + "mso-ignore".length() + 1, "colspan".concat(" "));
                                } else {
                                    this.styleBuffer.append("mso-ignore:colspan");
                                }
                                this.colSpan = colSpan;
                            }
                        }
                        // Text that does not fit is split. The fitting part stays visible, and the
                        // remainder goes into a SPAN with display:none. For example, text "abcdef"
                        // with textLen 4 hides "ef".
                        if (this.availWidth > textWidth) {
                            textContainer.addText(text);
                        } else {
                            final int textLen = this.measureTextLength(finalAttr, text);
                            // Nothing earlier in this branch writes textBuffer, so visible is
                            // whatever measureTextLength left there. textLen is used as the count
                            // of leading characters that stay visible; the rest of text goes into
                            // the hidden span below.
                            final String visible = textBuffer.toString();
                            if (visible.indexOf(' ') != -1 || BitFlags.hasSpecialChars(visible))
                                textContainer.addText(visible);
                            else
                                textContainer.addText(visible, false);
                            final int fullLen = text.length();
                            if (textLen < fullLen) {
                                final Element span = textContainer.addElement("SPAN");
                                final String hidden = text.substring(textLen, fullLen);
                                if (hidden.indexOf(' ') != -1 || BitFlags.hasSpecialChars(hidden))
                                    span.addText(hidden);
                                else
                                    span.addText(hidden, false);
                                span.addAttribute("STYLE", "display:none");
                            }
                        }
                    }
                }
            }
        } else {
            // Empty cell
            if (attr != null && this.hasAdjacentBorder(attr)) {
                // An empty cell next to a border gets an ideographic space so the cell is not
                // written empty.
                cellDiv.addText(TextConstants.ideographicSpaceString);
            }
        }
    }

    /**
     * Each range is {startRow, endRow, startCol, endCol}, all inclusive. Returns true only when
     * the current cell lies in a range and its conditional format has a visible border. With no
     * data tables it returns false without checking any range.
     */
    private boolean isInConditionalRange(int[][] conditionalRanges, Vector<Object[]> dataTables) {
        if (conditionalRanges != null) {
            if (dataTables == null || dataTables.size() == 0) return false;
            for (int[] conditionalRange : conditionalRanges) {
                int startRow = conditionalRange[0];
                int endRow = conditionalRange[1];
                int startCol = conditionalRange[2];
                int endCol = conditionalRange[3];

                if (startRow <= this.curRow && this.curRow <= endRow &&
                        startCol <= this.curColumn && this.curColumn <= endCol) {
                    final DCellAttr conditionRes = this.sheet.getConditionalFormat(this.curRow, this.curColumn);
                    if (this.hasVisibleBorder(conditionRes))
                        return true;
                }
            }

        }
        return false;
    }

    /**
     * Widens the current cell to the right over empty columns. Each absorbed column advances
     * curColumn, so on return it has moved span - 1 columns.
     */
    private void writeMergedColumns(Element e, IntList blankColumns, Vector<Object[]> dataTables, int attrIdx) {
        int span = 1;
        while (this.curColumn < this.maxColumn) {
            CellModel bCell = this.sheet.getCell(this.curRow + 1, this.curColumn);
            int bBCellA = -1;
            if (bCell == null)
                bBCellA = this.findAttrIndex(this.curRow + 1, this.curColumn);
            else
                bBCellA = bCell.getAttrIndex();
            DCellAttr bCellAttr = null;
            if (bBCellA >= 0)
                bCellAttr = (DCellAttr) this.attrTable.get(bBCellA);
            CellModel rCell = this.sheet.getCell(this.curRow, this.curColumn + 1);
            int rCellA = -1;
            if (rCell == null)
                rCellA = this.findAttrIndex(this.curRow, this.curColumn + 1);
            else
                rCellA = rCell.getAttrIndex();
            DCellAttr rCellAttr = null;
            if (rCellA >= 0)
                rCellAttr = (DCellAttr) this.attrTable.get(rCellA);
            CellModel brCell = this.sheet.getCell(this.curRow + 1, this.curColumn - 1);
            int bRCellA = -1;
            if (brCell == null)
                bRCellA = this.findAttrIndex(this.curRow + 1, this.curColumn - 1);
            else
                bRCellA = brCell.getAttrIndex();
            DCellAttr brCellAttr = null;
            if (bRCellA >= 0)
                brCellAttr = (DCellAttr) this.attrTable.get(bRCellA);
            CellModel lCell = this.sheet.getCell(this.curRow, this.curColumn - 2);
            int lCellA = -1;
            if (lCell == null)
                lCellA = this.findAttrIndex(this.curRow, this.curColumn - 2);
            else
                lCellA = lCell.getAttrIndex();
            DCellAttr lCellAttr = null;
            if (lCellA >= 0)
                lCellAttr = (DCellAttr) this.attrTable.get(lCellA);
            // Stops at a column that holds a cell, is listed in blankColumns, lies in a bordered
            // conditional range, or has a different attribute index. It also stops where a border
            // touches the gap: a top border on the cell below or below-left, a left border on the
            // cell to the right, or a right border two columns left.
            if (sheet.getCell(this.curRow, this.curColumn) != null || this.containsRow(blankColumns, this.curColumn) ||
                    this.isInConditionalRange(this.cellSpans, dataTables) ||
                    attrIdx != this.findAttrIndex(this.curRow, this.curColumn) ||
                    this.hasBorderOnSide(bCellAttr, 2) ||
                    this.hasBorderOnSide(rCellAttr, 0) ||
                    this.hasBorderOnSide(brCellAttr, 2) ||
                    this.hasBorderOnSide(lCellAttr, 1)) {
                break;
            } else {
                ++span;
                ++this.curColumn;
            }
        }
        if (span > 1) {
            if (span > this.colSpan)
                this.colSpan = span;
            // Width is the global column width times span, e.g. 64 * 3 = 192. Unlike
            // writeCellContent, this always appends mso-ignore:colspan as a new declaration.
            e.addAttribute("width", this.cachedString(this.sheet.getGlobalColumnWidth() * span));
            e.addAttribute("colspan", this.cachedString(span));
            this.styleBuffer.append(';');
            this.styleBuffer.append("mso-ignore");
            this.styleBuffer.append(":");
            this.styleBuffer.append("colspan");
        }
    }

    /**
     * Linear scan from the end of the list; a null list gives false.
     */
    private boolean containsRow(IntList cols, int targetCol) {
        if (cols != null) {
            int count = cols.size();
            while (--count >= 0) {
                if (cols.get(count) == targetCol) {
                    return true;
                }
            }

        }
        return false;
    }

    // Maps symbol-font characters in U+F020..U+F0FF down to their low-byte code points.
    private String normalizeSymbolChars(String str) {
        if (str != null && str.length() != 0) {
            this.textBuffer.setLength(0);
            for (int i = 0, n = str.length(); i < n; i++) {
                final char c = str.charAt(i);
                // 61440 is 0xF000, so U+F041 becomes U+0041. The result is built in textBuffer,
                // replacing its contents.
                final char ch = (c >= '\uf020' && c <= '\uf0ff') ? (char) (c - 61440) : c;
                this.textBuffer.append(ch);
            }
            return this.textBuffer.toString();
        }
        return str;
    }

    /**
     * A null or empty map means no row has ranges.
     */
    private boolean hasRangeForRow(int row) {
        return this.rowObjects != null
                && this.rowObjects.size() != 0
                && this.rowObjects.get(row) != null;
    }

    /**
     * Returns text when the caller still has to write it, and null when the text has already been
     * added inside s, sup or sub.
     */
    private String writeStyledText(Element webContainer, String text, DCellAttr attr,
                                   int justify) {
        // Set before the null check, so it applies even when attr is null.
        webContainer.setIgnoreFormat(true);
        if (attr == null)
            return text;
        // The x:str attribute holds the text with a leading apostrophe.
        if (attr.isApostrophe)
            webContainer.addAttribute("x:str", "'".concat(text), true);

        Element inner;
        if (attr.hasDelLine && attr.delLineType > 0) {
            final Element s = webContainer.addElement("s");
            if (!attr.hasSupSub) {
                s.addText(text);
                return null;
            }
            final int type = attr.supSub;
            if (type <= 0) {
                s.addText(text);
                return null;
            } else if (type == 1) {
                inner = s.addElement("sup");
                inner.addText(text);
                return null;
            } else if (type == 2) {
                inner = s.addElement("sub");
                inner.addText(text);
                return null;
            }
        }

        if (!attr.hasSupSub) return text;

        final int type = attr.supSub;
        if (type <= 0) return text;

        if (type == 1) {
            inner = webContainer.addElement("sup");
        } else {
            if (type != 2) return text;
            inner = webContainer.addElement("sub");
        }
        inner.addText(text);

        return null;
    }

    /**
     * A merged cell counts as visible at once. A border side counts only with its flag set, a type
     * other than -1 and a width above 0. A fill counts only when fillIndex is above 0 and
     * FillPaintKit reports a gradient.
     */
    private boolean hasVisibleBorder(DCellAttr attr) {
        if (attr == null) return false;

        if (attr.isMerge) return true;

        if (attr.hasRightB && attr.rbType != -1 && attr.rbWidth > 0.0F)
            return true;
        if (attr.hasLeftB && attr.lbType != -1 && attr.lbWidth > 0.0F)
            return true;
        if (attr.hasTopB && attr.tbType != -1 && attr.tbWidth > 0.0F)
            return true;
        if (attr.hasBottomB && attr.bbType != -1 && attr.bbWidth > 0.0F)
            return true;

        if (attr.hasFillEffect && attr.fillIndex > 0)
            return FillPaintKit.isGradientFill(this.sheetModel, 268435479, attr.fillIndex);

        return false;
    }

    /**
     * An attribute must exist for cellAttrIdx, since it is dereferenced without a check. Each side
     * adds ";border-<side>:<size> <style> <color>" to styleBuffer.
     */
    private void writeBorderStyles(int cellAttrIdx, Element output) {
        DCellAttr attr = (DCellAttr) this.attrTable.get(cellAttrIdx);
        if (attr.hasLeftB && attr.lbType != -1) {
            DCellAttr adjacent = null;
            final int y = this.curColumn;
            if (y - 1 >= 0) {
                final int idx = this.sheet.getAttrIndex(this.curRow, y - 1);
                if (idx >= 0) {
                    adjacent = (DCellAttr) this.attrTable.get(idx);
                }
            }
            // The left border is left out when findAdjacentAttr is true, unless the left neighbour
            // is merged and has no right border.
            if (this.findAdjacentAttr(this.curRow, this.curColumn, false, true, 1)
                    && (adjacent == null || !adjacent.isMerge || adjacent.rbType != -1)) {
            } else {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-left");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr.lbType, attr.lbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr.lbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr.lbColor));
            }
        }

        // The right border is always written from this cell's own attribute, with no neighbour
        // check.
        if (attr.hasRightB && attr.rbType != -1) {
            this.styleBuffer.append(';');
            this.styleBuffer.append("border-right");
            this.styleBuffer.append(":");
            this.styleBuffer.append(this.toPointSize(attr.rbType, attr.rbWidth));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.getBorderLineStyle(attr.rbType));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.toColorName(attr.rbColor));
        }

        if (attr.hasTopB && attr.tbType != -1) {
            DCellAttr adjacent = null;
            final int y = this.curRow;
            if (y - 1 >= 0) {
                final int index = this.sheet.getAttrIndex(y - 1, this.curColumn);
                if (index >= 0) {
                    adjacent = (DCellAttr) this.attrTable.get(index);
                }
            }

            // Same rule as the left side, using the cell above and its bottom border.
            if (this.findAdjacentAttr(this.curRow, this.curColumn, true, true, 3)
                    && (adjacent == null || !adjacent.isMerge || adjacent.bbType != -1)) {
            } else {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-top");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr.tbType, attr.tbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr.tbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr.tbColor));
            }
        }

        if (attr.hasBottomB && attr.bbType != -1) {
            this.styleBuffer.append(';');
            this.styleBuffer.append("border-bottom");
            this.styleBuffer.append(":");
            this.styleBuffer.append(this.toPointSize(attr.bbType, attr.bbWidth));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.getBorderLineStyle(attr.bbType));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.toColorName(attr.bbColor));
        } else if (this.rowSpan > 1) {
            final int aIndex = this.sheet.getAttrIndex(this.curRow + this.rowSpan - 1, this.curColumn);
            final DCellAttr attr2 = (DCellAttr) this.attrTable.get(aIndex);
            if (attr2.hasBottomB && attr2.bbType != -1) {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-bottom");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr2.bbType, attr2.bbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr2.bbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr2.bbColor));
            }
        }

        if (attr.hasFillEffect) {
            final Color gradColor = this.getFillColor(attr);
            if (gradColor != null) {
                output.addAttribute("bgcolor", gradColor != null ? this.getColorName(gradColor, "windowtext") : "windowtext");
            }
        }
    }

}

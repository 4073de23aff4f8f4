package emo.fc.h.docx;

import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.image.CellAttrUtil;
import emo.frame.shape.FcShapeLayout;
import emo.spreadsheet.Sheet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.WPDocument;
import emo.fc.ParagraphProperties;
import emo.fc.rtf.StyleState;
import app.convert.BuildPolicy;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Imports a table cell's OOXML properties into the sheet's cell attributes, its extended cell
 * attributes and a list of merge ranges; bookmarks are routed according to the build state.
 */
public class FieldImporter implements BuildPolicy {

    private CellBorderSet borders;

    private Sheet sheet;
    private DoorsSheet auxSheet;
    protected DoorsSheet cellObjectHost;
    private Vector<BasicRange> ranges;
    protected WPDocument document;

    private IntList bufferList;
    private DCellAttr cellAttr;

    private boolean inTable;

    private boolean inShape;

    private boolean buildDone;
    protected CellHandler handler;

    protected CellHelper helper;

    private boolean hasTable;
    protected StyleState attrHolder = new StyleState();

    private IntList columnEnds = new IntList();

    private Vector<String> pendingNames;
    protected long fieldFlags;
    protected int defaultLevel;
    protected long defaultFlagsHigh;
    protected int bodyIndex;
    protected long defaultBits;
    protected int defaultLevelM;
    protected long flagLong5;
    private ParagraphProperties fieldState;

    {
        this.pendingNames = new Vector<>();
        this.fieldFlags = 0;
        this.defaultLevel = 111;
        this.defaultFlagsHigh = 1152921504606846976L;
        this.bodyIndex = 111;
        this.defaultBits = 3458764513820540928L;
        this.defaultLevelM = 111;
        this.flagLong5 = 4611686018427387904L;
        this.fieldState = new ParagraphProperties();
    }

    /**
     * Appends the given bookmarks behind any already stored in row 63 of the cell object host, so
     * earlier entries keep their slots.
     */
    private void addBookmarks(Vector<Bookmark> vector) {
        // Once the build is done, bookmarks go to the field state and not the host.
        if (this.buildDone) {
            this.fieldState.collectBookmarks(vector);
            return;
        }
        int rowDataLength = this.cellObjectHost.getRowDataLength(63);
        // With no stored bookmarks yet, the support routine inserts them all at once; only the
        // append path below needs a re-sort.
        if (rowDataLength == 0) {
            emo.fc.support.BookmarkSupport.insertBookmarks(vector, this.document, this.cellObjectHost);
            return;
        }
        int i = 0;
        while (i < vector.size()) {
            // With three stored entries, the vector's elements land at indices 3, 4 and so on.
            this.cellObjectHost.setCellObjectForFC(63, i + rowDataLength, vector.elementAt(i));
            i++;
        }
        // Appending does not keep order, so the manager's list is re-sorted after every append.
        BookmarkHandler.createManager(this.document).bookmarkQuikSort();
    }

    /**
     * Reads one cell's child elements and stops at the first exception. The finally block still
     * records any merge range gathered up to that point. nextRow and nextColumn start one past the
     * cell, so a plain cell covers just row..row and column..column.
     */
    private int parseCell(Element element, int row, int column, boolean skipColumnStyles) {
        int index;
        int nextRow = row + 1;
        int nextColumn = column + 1;
        boolean newRange = false;
        BasicRange range = null;
        try {
            List content = element.content();
            if (content != null) {
                int count = content.size();
                for (int i = 0; i < count; ++i) {
                    Node node = (Node) content.get(i);
                    // Only element nodes are read; text, comments and other node types are
                    // skipped.
                    if (node.getNodeType() != 1) continue;
                    String name = node.getName();
                    Element child = (Element) node;
                    if (this.borders != null && "cnfStyle".equalsIgnoreCase(name)) {
                        // the cnfStyle digits select which conditional formats of the table style apply
                        String value = child.attributeValue("val");
                        if (!(!emo.fc.html.HtmlUtils.isNotEmpty(value))) {
                            try {
                                // parseLong drops leading zeros, so each division below tests one
                                // digit and also requires every higher digit to be zero.
                                // "1000000000" selects the first-column style and "0100000000" the
                                // last-column style. A value with a set digit above those four
                                // matches none of them.
                                long flags = Long.parseLong(value);
                                ConditionalStyle style;
                                // Only the column-based styles are suppressed by skipColumnStyles;
                                // the corner styles below still apply.
                                if (!skipColumnStyles) {
                                    style = null;
                                    if (flags / 1000000000L == 1L) {
                                        style = this.borders.firstColumnStyle;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 100000000L == 1L) {
                                        style = this.borders.lastColumnStyle;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 10000000L == 1L) {
                                        style = this.borders.oddColumnBandStyle;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 1000000L == 1L) {
                                        style = this.borders.evenColumnBandStyle;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        }
                                    }
                                }
                                // Only the last four digits count here, and exactly one must be
                                // set. "0010" gives the bottom-left style, while "1100" matches no
                                // corner.
                                if ((flags %= 10000L) > 0L) {
                                    style = null;
                                    if (flags == 1000L) {
                                        style = this.borders.topLeftCellStyle;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags == 100L) {
                                        style = this.borders.topRightCellStyle;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags == 10L) {
                                        style = this.borders.bottomLeftCellStyle;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags != 1L || (style = this.borders.bottomRightCellStyle) == null) continue;
                                    this.cellAttr = CellAttrUtil.mergeAttr(this.cellAttr, style.wrapAttr);
                                    continue;
                                }
                                continue;
                            } catch (Exception exception) {
                                // A value that is not a number is ignored, and the cell's other
                                // properties are still read.
                                continue;
                            }
                        }
                        continue;
                    }
                    if ("tcW".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (emo.fc.html.HtmlUtils.isNotEmpty(type)) {
                            if ("dxa".equalsIgnoreCase(type)) {
                                int width;
                                String value = child.attributeValue("w");
                                if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                                // A width that cannot be parsed becomes 0.
                                width = NumberUtil2.parseInt(value, 0);
                                // Clamped to 0..31680 before scaling. For example, 1440 is stored
                                // as 72000.
                                if (width > 31680) {
                                    width = 31680;
                                } else if (width < 0) {
                                    width = 0;
                                }
                                this.sheet.setExtAttrIndex(row, column, 16265, width * 50);
                                continue;
                            }
                            if ("pct".equalsIgnoreCase(type)) {
                                int width;
                                // This marker is written only once, by the first percentage width
                                // found.
                                if (this.auxSheet.getCellObjectForFC(203, 12) == null) {
                                    this.auxSheet.setCellObjectForFC(203, 12, 1);
                                }
                                this.sheet.setExtAttrIndex(row, column, 16266, 1);
                                String value = child.attributeValue("w");
                                if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                                width = NumberUtil2.parseInt(value, 0);
                                // Clamped to 0..30000 before scaling. For example, 5000 is stored
                                // as 100000.
                                if (width > 30000) {
                                    width = 30000;
                                } else if (width < 0) {
                                    width = 0;
                                }
                                this.sheet.setExtAttrIndex(row, column, 16265, width * 20);
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    if ("vAlign".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                        if ("top".equalsIgnoreCase(value)) {
                            this.cellAttr.hasVerAlign = true;
                            this.cellAttr.verAlign = 0;
                            continue;
                        }
                        if ("center".equalsIgnoreCase(value)) {
                            this.cellAttr.hasVerAlign = true;
                            this.cellAttr.verAlign = 1;
                            continue;
                        }
                        if (!"bottom".equalsIgnoreCase(value)) continue;
                        this.cellAttr.hasVerAlign = true;
                        this.cellAttr.verAlign = 2;
                        continue;
                    }
                    if ("gridSpan".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                        // A span that cannot be parsed counts as 1 and is ignored like an explicit
                        // 1.
                        int span = NumberUtil2.parseInt(value, 1);
                        if (span <= 1) continue;
                        if (range == null) {
                            range = new BasicRange();
                            range.setStartRow(row);
                            range.setEndRow(nextRow - 1);
                        }
                        range.setStartColumn(column);
                        // Starting at column 2 with a span of 3, the cell covers columns 2..4, and
                        // 5 is recorded as the next column end.
                        nextColumn = column + span;
                        range.setEndColumn(nextColumn - 1);
                        this.columnEnds.put(nextColumn);
                        continue;
                    }
                    if ("vMerge".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        // A restart opens a new range on this row. If a gridSpan came first, it
                        // keeps the columns that gridSpan set.
                        if (emo.fc.html.HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
                            newRange = true;
                            if (range == null) {
                                range = new BasicRange();
                                range.setStartColumn(column);
                                range.setEndColumn(nextColumn - 1);
                            }
                            range.setStartRow(row);
                            range.setEndRow(nextRow - 1);
                            continue;
                        }
                        // look for a range ending in the row above at this column to continue
                        BasicRange previous = null;
                        // The newest buffered ranges are checked first, so the most recently
                        // started range wins.
                        for (index = this.bufferList.size() - 1; index >= 0; --index) {
                            previous = this.ranges.get(this.bufferList.get(index));
                            if (previous.getEndRow() != row - 1 || column != previous.getStartColumn()) continue;
                            this.inTable = true;
                            break;
                        }
                        if (this.inTable) {
                            range = previous;
                            // The continued cell takes its column extent from the range it joins
                            // and not from its own gridSpan.
                            nextColumn = range.getEndColumn() + 1;
                            range.setEndRow(row);
                            this.columnEnds.put(nextColumn);
                            continue;
                        }
                        // With no range to continue, the cell starts a range of its own, just as a
                        // restart would.
                        newRange = true;
                        if (range == null) {
                            range = new BasicRange();
                            range.setStartColumn(column);
                            range.setEndColumn(nextColumn - 1);
                        }
                        range.setStartRow(row);
                        range.setEndRow(nextRow - 1);
                        continue;
                    }
                    if ("hMerge".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (emo.fc.html.HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
                            newRange = true;
                            if (range == null) {
                                range = new BasicRange();
                                range.setStartRow(row);
                                range.setEndRow(nextRow - 1);
                            }
                            range.setStartColumn(column);
                            range.setEndColumn(nextColumn - 1);
                            continue;
                        }
                        // look for a range ending in the column to the left in this row to extend
                        for (index = this.bufferList.size() - 1; index >= 0; --index) {
                            range = this.ranges.get(this.bufferList.get(index));
                            // A match must start on this row and end in the column just left of
                            // this cell. It is widened to this cell's last column.
                            if (range.getEndColumn() != column - 1 || row != range.getStartRow()) continue;
                            this.inTable = true;
                            range.setEndColumn(nextColumn - 1);
                            break;
                        }
                        continue;
                    }
                    if ("tcBorders".equalsIgnoreCase(name)) {
                        this.parseTableBorders(child, true);
                        continue;
                    }
                    if ("shd".equalsIgnoreCase(name)) {
                        this.cellAttr.fillIndex = this.createBorder(child);
                        // A negative index means no fill was created, so the fill flag stays
                        // unset.
                        if (this.cellAttr.fillIndex <= -1) continue;
                        this.cellAttr.hasFillEffect = true;
                        continue;
                    }
                    if ("tcMar".equalsIgnoreCase(name)) {
                        boolean margins = this.parseCellMargins(child);
                        // The result of the margin parsing is stored as 1 or 0 on this cell.
                        this.sheet.setExtAttrIndex(row, column, 16267, margins ? 1 : 0);
                        continue;
                    }
                    if ("nowrap".equalsIgnoreCase(name)) {
                        this.cellAttr.isWrap = false;
                        this.cellAttr.setWrap = false;
                        continue;
                    }
                    if ("tcFitText".equalsIgnoreCase(name)) {
                        this.cellAttr.isFit = true;
                        this.cellAttr.setFit = true;
                        continue;
                    }
                    if (!"textDirection".equalsIgnoreCase(name)) continue;
                    String value = child.attributeValue("val");
                    if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                    if ("btLr".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 2;
                        continue;
                    }
                    if ("tbRlV".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 1;
                        continue;
                    }
                    if ("tbRl".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 3;
                        continue;
                    }
                    if (!"lrTbV".equalsIgnoreCase(value)) continue;
                    this.cellAttr.hasTextDirection = true;
                    this.cellAttr.textDirection = 4;
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.handleException(exception);
        } finally {
            // Every cell that took part in a merge is marked as merged. Only a range this cell
            // created is appended to ranges. Only a range opened by a restart, or by a
            // continuation with no match, is also buffered so later rows can extend it.
            if (range != null) {
                this.cellAttr.setMerge = true;
                this.cellAttr.isMerge = true;
                if (!this.inTable) {
                    if (newRange) {
                        this.bufferList.add(this.ranges.size());
                    }
                    this.ranges.add(range);
                }
            }
        }
        return column;
    }
}

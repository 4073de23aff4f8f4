package emo.fc.rtf;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.PictureStreamUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.FileConstants;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.convert.FileDataWriter;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes document content as RTF through writer, with list, field, shape and table settings read
 * from rows of auxSheet2.
 */
public class RtfExporter implements FileDataWriter {
    private DoorsSheet auxSheet2;
    private Hashtable<Long, Field> fieldMap;
    private Vector<Long> bookmarkStartIds;
    private boolean useUtf8;
    private boolean fieldsOpen;
    private long[] rangeStarts;
    protected SharedAttrLib attrTable;
    private RtfWriter writer;
    private WPStyleManager model;
    private Element2 currentRun;
    private Vector<String> formatNames;
    private WPDocument document;
    private SpreadsheetBook spreadsheet;

    private boolean atRowEnd;
    private int annotationCount;
    private boolean[] booleanArray;
    private boolean[] secondaryFlags;
    private int currentIndex = -1;

    /**
     * Writes the \*\listtable group in three steps: the distinct bullet pictures of all list
     * levels, then each top-level list, then the list overrides. When row 52 has no columns,
     * nothing is written.
     */
    private void writePictures() {
        try {
            int columns = this.auxSheet2.getColumnCount(52);
            if (columns < 1) {
                return;
            }
            this.writer.openGroup();
            this.writer.writeKeyword("*");
            this.writer.writeKeyword("listtable");
            Vector<String> pictures = null;
            for (int i = 0; i < columns; i++) {
                // Each list has up to nine levels, in rows 53 to 61. The scan of a list stops at
                // the first row that is not a ListLevel.
                for (int j = 0; j < 9; j++) {
                    Object listObj = this.auxSheet2.getCellObjectForFC(j + 53, i);
                    if (!(listObj instanceof ListLevel))
                        break;
                    ListLevel level = (ListLevel)listObj;
                    if (!level.hasPicture())
                        continue;
                    String name = level.getPicturePath();
                    if (name == null)
                        continue;
                    if (!level.isFullPath())
                        name = StoragePaths.getDefaultPath().concat(name);
                    // Pictures whose size is zero or less are left out.
                    if (PictureStreamUtil.getPictureSize(name, 4) <= 0L)
                        continue;
                    // Entry paths carry the ID path after a final ".", so entry E becomes "E.id".
                    // Equal entries with different IDs therefore stay distinct in the list.
                    if (name.indexOf(FileConstants.ENTRY_SEPARATOR) != -1) {
                        name = name + "." + level.getIDPath();
                    }

                    if (pictures == null)
                        pictures = new Vector<>();
                    if (pictures.indexOf(name) == -1)
                        pictures.add(name);
                }
            }
            if (pictures != null) {
                this.writer.listPictures = pictures;
                this.writer.openGroup();
                this.writer.writeKeyword("*");
                this.writer.writeKeyword("listpicture");
                int count = pictures.size();
                for (int k = 0; k < count; k++) {
                    String str = pictures.elementAt(k);
                    if (str.indexOf(FileConstants.ENTRY_SEPARATOR) != -1) {
                        // the ID path was appended after the last separator
                        int end = str.indexOf(".", str.lastIndexOf(FileConstants.ENTRY_SEPARATOR));
                        this.backgroundWriter.writePicture(FileConstants.buildEntryPath(str.substring(end + 1), str.substring(0, end)));
                        continue;
                    }
                    this.backgroundWriter.writePicture(str);
                }
                this.writer.closeGroup();
            }
            for (int i = 0; i < columns; i++) {
                // Only lists whose parent index is -1 are written here.
                BulletCellObject bullet = (BulletCellObject)auxSheet2.getCellObjectForFC(52, i);
                if (bullet != null && bullet.getParentIndex() == -1) {
                    writer.writeList(bullet, i);
                }
            }
            this.writer.closeGroup();
            this.writer.finishLists();
            this.writer.writeListOverrides(columns);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Builds the \clbrdr* keywords for one cell. Each side uses the cell's own border first.
     * Without a backup attribute the side is written as \brdrnone. On an outer edge, with flag
     * false, only the backup's border is used, and nothing is written when the backup has none.
     * Interior sides fall back to the table's inner horizontal or vertical border.
     */
    private void appendCellBorders(StringBuffer output, DCellAttr mainAttr, DCellAttr backupAttr, int col, int row, int totalCols, int totalRows, DoorsSheet sheet, boolean flag, int pos) {
        int borderStyle = -2;
        float borderWidth = 0.0f;
        Color borderColor = null;
        int tColordStyle = -2;
        float tColorWidth = 0.0f;
        Color tColorColor = null;
        // Rows 18 to 20 of column 203 hold the inner horizontal style, color and width, and -2
        // means unset. When unset, interior top and bottom sides get style -2, width 0 and no
        // color.
        Integer globalStyle = (Integer)sheet.getCellObjectForFC(203, 18);
        if (globalStyle != null && globalStyle != -2) {
            borderStyle = globalStyle;
            Integer globalColor = (Integer)sheet.getCellObjectForFC(203, 19);
            if (globalColor != null) {
                borderColor = TableUtils.toColor(globalColor.intValue());
            }
            Float globalWidth = (Float)sheet.getCellObjectForFC(203, 20);
            if (globalWidth != null) {
                borderWidth = globalWidth.floatValue();
            }
        }
        // Rows 21 to 23 hold the same three values for the inner vertical border, used for
        // interior left and right sides.
        globalStyle = (Integer)sheet.getCellObjectForFC(203, 21);
        if (globalStyle != null && globalStyle != -2) {
            tColordStyle = globalStyle;
            Integer vertColor = (Integer)sheet.getCellObjectForFC(203, 22);
            if (vertColor != null) {
                tColorColor = TableUtils.toColor(vertColor.intValue());
            }
            Float vertWidth = (Float)sheet.getCellObjectForFC(203, 23);
            if (vertWidth != null) {
                tColorWidth = vertWidth.floatValue();
            }
        }
        if (mainAttr.hasTopB && mainAttr.tbType != -1) {
            output.append("\\clbrdrt");
            appendBorder(output, mainAttr.tbType, mainAttr.tbWidth, mainAttr.tbColor);
        } else if (backupAttr == null) {
            output.append("\\clbrdrt");
            output.append("\\brdrnone");
        } else if (row == 0 && !flag) {
            if (backupAttr.hasTopB) {
                output.append("\\clbrdrt");
                appendBorder(output, backupAttr.tbType, backupAttr.tbWidth, backupAttr.tbColor);
            }
        } else {
            output.append("\\clbrdrt");
            appendBorder(output, borderStyle, borderWidth, borderColor);
        }
        if (mainAttr.hasLeftB && mainAttr.lbType != -1) {
            output.append("\\clbrdrl");
            appendBorder(output, mainAttr.lbType, mainAttr.lbWidth, mainAttr.lbColor);
        } else if (backupAttr == null) {
            output.append("\\clbrdrl");
            output.append("\\brdrnone");
        } else {
            if (col == 0 && !flag) {
                if (backupAttr.hasLeftB) {
                    output.append("\\clbrdrl");
                    appendBorder(output, backupAttr.lbType, backupAttr.lbWidth, backupAttr.lbColor);
                }
            } else {
                output.append("\\clbrdrl");
                appendBorder(output, tColordStyle, tColorWidth, tColorColor);
            }
        }
        if (mainAttr.hasBottomB && mainAttr.bbType != -1) {
            output.append("\\clbrdrb");
            appendBorder(output, mainAttr.bbType, mainAttr.bbWidth, mainAttr.bbColor);
        } else if (backupAttr == null) {
            output.append("\\clbrdrb");
            output.append("\\brdrnone");
        } else if (row == totalRows - 1 && !flag) {
            if (backupAttr.hasBottomB) {
                output.append("\\clbrdrb");
                appendBorder(output, backupAttr.bbType, backupAttr.bbWidth, backupAttr.bbColor);
            }
        } else {
            output.append("\\clbrdrb");
            appendBorder(output, borderStyle, borderWidth, borderColor);
        }
        if (mainAttr.hasRightB && mainAttr.rbType != -1) {
            output.append("\\clbrdrr");
            appendBorder(output, mainAttr.rbType, mainAttr.rbWidth, mainAttr.rbColor);
        } else if (backupAttr == null) {
            output.append("\\clbrdrr");
            output.append("\\brdrnone");
        } else {
            // The right edge is tested with pos against totalCols, not col against totalCols - 1.
            if (pos == totalCols && !flag) {
                if (backupAttr.hasRightB) {
                    output.append("\\clbrdrr");
                    appendBorder(output, backupAttr.rbType, backupAttr.rbWidth, backupAttr.rbColor);
                }
            } else {
                output.append("\\clbrdrr");
                appendBorder(output, tColordStyle, tColorWidth, tColorColor);
            }
        }
        // Diagonals have no \brdrnone fallback. They are written only when the cell or its backup
        // has a type of 0 or more.
        if (mainAttr.hasLTopB && mainAttr.ltbType >= 0) {
            output.append("\\cldglu");
            appendBorder(output, mainAttr.ltbType, mainAttr.ltbWidth, mainAttr.ltbColor);
        } else if (backupAttr != null && backupAttr.hasLTopB && backupAttr.ltbType >= 0) {
            output.append("\\cldglu");
            appendBorder(output, backupAttr.ltbType, backupAttr.ltbWidth, backupAttr.ltbColor);
        }
        if (mainAttr.hasRTopB && mainAttr.rtbType >= 0) {
            output.append("\\cldgll");
            appendBorder(output, mainAttr.rtbType, mainAttr.rtbWidth, mainAttr.rtbColor);
        } else if (backupAttr != null && backupAttr.hasRTopB && backupAttr.rtbType >= 0) {
            output.append("\\cldgll");
            appendBorder(output, backupAttr.rtbType, backupAttr.rtbWidth, backupAttr.rtbColor);
        }
    }

    private ShapeRtfWriter backgroundWriter;

    /**
     * Splits the text into runs by note reference. The loop stops when a run length is zero,
     * negative or longer than what remains. The first character of each run is the reference mark,
     * and the rest is plain text written after the note.
     */
    private void writeNoteText(String str, long start, AttributeSet2 attr, boolean on) {
        Element2 noteEl;

        int total = str.length();
        // Note bodies are emitted only for story type 0, so references met inside a note's own
        // text are not expanded again.
        boolean writeNotes = ElementFactory.getStoryType(start) == 0L;

        int noteType = this.model.getNoteTextType(attr);
        int subLen = BookmarkSupport.getNoteRunLength(
                this.document, noteType, start, total, on);
        this.writer.openGroup();
        writeRunAttributes(attr);
        for (; total > 0 && subLen > 0 && subLen <= total;
             total -= subLen,
                     subLen = BookmarkSupport.getNoteRunLength(this.document, noteType, start, total, on)) {
            String text = this.document.getTextString(start, subLen);
            // Type 1 writes \chftn in place of the mark character.
            if (noteType == 1) {
                this.writer.writeKeyword("chftn");
            } else {
                writeText(attr, text.substring(0, 1));
            }
            if (writeNotes) {
                if (on) {
                    noteEl = this.document.getFootNote(start);
                    if (noteEl != null) {
                        writeFootnote((ComposeElement)noteEl, on);
                    }
                } else {
                    noteEl = this.document.getEndNote(start);
                    if (noteEl != null) {
                        writeFootnote((ComposeElement)noteEl, on);
                    }
                }
            }
            if (subLen > 1) {
                writeText(attr, text.substring(1));
            }
            // start must advance here, because the loop update asks for the next run length from
            // the new position.
            start += subLen;
        }
        this.writer.closeGroup();
    }


    /**
     * Merges field markers into three parallel lists. vector holds positions, list holds the
     * marker code (19 start, 20 separator, 21 end) and list2 the field type. Each marker goes in
     * at the same index in all three so entries stay aligned.
     */
    private void insertFieldRanges(Vector<Long> vector, IntList list, IntList list2, int column) {
        int totalColumns;
        try {
            totalColumns = this.auxSheet2.getColumnCount(column);
            if (totalColumns < 1) {
                return;
            }
            Object[] fieldRange = this.auxSheet2.getSingleRowObjectForFC(column);
            for (int col = 0; col < totalColumns; col++) {
                Field field = (Field)fieldRange[col];
                if (field == null) continue;
                int type = field.getFieldID();
                long start = this.document.getPosition(field.getStartID());
                long middle = this.document.getPosition(field.getMiddleID()) - 1L;
                long end = this.document.getPosition(field.getEndID()) - 1L;
                // A field with a result needs start >= 0 and start < middle < end, where middle
                // and end are one before the stored positions.
                if (end > middle && middle > start && start >= 0L) {
                    // find where the field's positions go so the vector stays ordered
                    int n = -1;
                    int count1 = vector.size();
                    // Example: with vector [10, 50], a field at 20..40 fails the first test. At k
                    // = 0 it has 20 > 10 and 40 < 50, so n = 1 and the vector becomes [10, 20,
                    // middle, 40, 50]. A field ending before the first entry goes to index 0. With
                    // fewer than two entries, or no fitting gap, the markers are appended.
                    for (int k = 0; k < count1 - 1; k++) {
                        long start1 = vector.elementAt(k);
                        long end1 = vector.elementAt(k + 1);
                        if (k == 0 && end < start1) {
                            n = 0;
                            break;
                        }
                        if (start <= start1 || end >= end1) continue;
                        n = k + 1;
                        break;
                    }
                    if (n >= 0) {
                        vector.insertElementAt(start, n);
                        list.insert(19, n);
                        list2.insert(type, n);
                        vector.insertElementAt(middle, n + 1);
                        list.insert(20, n + 1);
                        list2.insert(type, n + 1);
                        vector.insertElementAt(end, n + 2);
                        list.insert(21, n + 2);
                        list2.insert(type, n + 2);
                    } else {
                        vector.addElement(start);
                        vector.addElement(middle);
                        vector.addElement(end);
                        list.add(19);
                        list.add(20);
                        list.add(21);
                        list2.add(type);
                        list2.add(type);
                        list2.add(type);
                    }
                    // Keyed by separator position, so two fields sharing it keep only the later
                    // one.
                    this.fieldMap.put(middle, field);
                    continue;
                }
                // A resultless field type with a negative middle position gets only start and end
                // markers, placed by the same search.
                if (BookmarkSupport.isResultlessField(type) && middle < 0L && end > start && start >= 0L) {
                    int n = -1;
                    int count2 = vector.size();
                    for (int k = 0; k < count2 - 1; k++) {
                        long start2 = vector.elementAt(k);
                        long end2 = vector.elementAt(k + 1);
                        if (k == 0 && end < start2) {
                            n = 0;
                            break;
                        }
                        if (start <= start2 || end >= end2) continue;
                        n = k + 1;
                        break;
                    }
                    if (n >= 0) {
                        vector.insertElementAt(start, n);
                        list.insert(19, n);
                        list2.insert(type, n);
                        vector.insertElementAt(end, n + 1);
                        list.insert(21, n + 1);
                        list2.insert(type, n + 1);
                        continue;
                    }
                    vector.addElement(start);
                    vector.addElement(end);
                    list.add(19);
                    list.add(21);
                    list2.add(type);
                    list2.add(type);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * \ftnalt marks an endnote when on is false. The space ends the keyword before the note text.
     * inFootnote is true only while the body is written.
     */
    private void writeFootnote(ComposeElement element, boolean on) {
        this.writer.openGroup();
        this.writer.writeKeyword("footnote");
        if (!on) {
            this.writer.writeKeyword("ftnalt");
        }
        this.writer.writeRawText(" ");
        this.inFootnote = true;
        writeElement(element, true);
        this.inFootnote = false;
        this.writer.closeGroup();
    }

    private boolean inFootnote;

    /**
     * Footnote and endnote separators share the same two writers; only the destination names
     * differ.
     */
    private void writeNoteSeparators() {
        this.writer.openGroup();
        this.writer.writeKeyword("*");
        this.writer.writeKeyword("ftnsep");
        writeFootnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeKeyword("*");
        this.writer.writeKeyword("ftnsepc");
        writeEndnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeKeyword("*");
        this.writer.writeKeyword("aftnsep");
        writeFootnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeKeyword("*");
        this.writer.writeKeyword("aftnsepc");
        writeEndnoteSeparator();
        this.writer.closeGroup();
    }

    /**
     * Writes the table-level \trbrdr* keywords. Outer sides are skipped when the type is -2,
     * whereas cell borders test -1.
     */
    private void appendRowBorders(StringBuffer output, DCellAttr attr, DoorsSheet sheet) {
        float rowB = 0.0f;
        float vertB = 0.0f;
        Color rowC = null;
        Color vertC = null;
        if (attr.hasTopB && attr.tbType != -2) {
            output.append("\\trbrdrt");
            appendBorder(output, attr.tbType, attr.tbWidth, attr.tbColor);
        }
        if (attr.hasLeftB && attr.lbType != -2) {
            output.append("\\trbrdrl");
            appendBorder(output, attr.lbType, attr.lbWidth, attr.lbColor);
        }
        if (attr.hasBottomB && attr.bbType != -2) {
            output.append("\\trbrdrb");
            appendBorder(output, attr.bbType, attr.bbWidth, attr.bbColor);
        }
        if (attr.hasRightB && attr.rbType != -2) {
            output.append("\\trbrdrr");
            appendBorder(output, attr.rbType, attr.rbWidth, attr.rbColor);
        }
        Integer rowStyle = (Integer)sheet.getCellObjectForFC(203, 18);
        // Inside borders are written only for a style of 0 or more.
        if (rowStyle != null && rowStyle.intValue() >= 0) {
            Integer rowColor = (Integer)sheet.getCellObjectForFC(203, 19);
            if (rowColor != null) {
                rowC = TableUtils.toColor(rowColor.intValue());
            }
            Float rowWidth = (Float)sheet.getCellObjectForFC(203, 20);
            if (rowWidth != null) {
                rowB = rowWidth.floatValue();
            }
            output.append("\\trbrdrh");
            appendBorder(output, rowStyle.intValue(), rowB, rowC);
        }
        Integer vertStyle2 = (Integer)sheet.getCellObjectForFC(203, 21);
        if (vertStyle2 != null && vertStyle2.intValue() >= 0 &&
                vertStyle2 != null && vertStyle2.intValue() >= 0) {
            Integer colColor = (Integer)sheet.getCellObjectForFC(203, 22);
            if (colColor != null) {
                vertC = TableUtils.toColor(colColor.intValue());
            } else {
                // Without its own color, the inner vertical border takes the horizontal border's
                // color. That color is null when no horizontal border is set.
                vertC = rowC;
            }
            Float colWidth = (Float)sheet.getCellObjectForFC(203, 23);
            if (colWidth != null) {
                vertB = colWidth.floatValue();
            }
            output.append("\\trbrdrv");
            appendBorder(output, vertStyle2.intValue(), vertB, vertC);
        }
    }

    /**
     * When z is true the shape is located by offset; otherwise it is read from row 49 at index. If
     * no shape is found, nothing is written.
     */
    private void writeObject(int index, long offset, boolean z) {
        try {
            ShapeObject op;
            if (z) {
                op = BookmarkSupport.findShapeObject(this.auxSheet2, this.document, index, offset);
            } else {
                op = (ShapeObject)this.auxSheet2.getCellObjectForFC(49, index);
            }
            if (op == null) return;
            // For type 15 with layout 6 one extra group is closed after the shape. Brace balance
            // relies on writeShape leaving one group open in that case.
            boolean open = op.getObjectType() == 15 && op.getLayoutType() == 6;
            this.backgroundWriter.writeShape(op, false);
            if (open) {
                this.writer.closeGroup();
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    // key/value pairs stored one after the other
    private IntList attrPairs;

    /**
     * attrPairs is flat: [key, value, key, value, ...]. The first matching key wins, and a
     * trailing unpaired entry is never read. For example, [3, 7, 5, 9] maps 5 to 9, while an
     * absent key or a null list gives -1.
     */
    private int findMappedIndex(int index) {
        if (this.attrPairs != null) {
            int n = this.attrPairs.size();
            for (int i = 0; i < n - 1; i += 2) {
                int val = this.attrPairs.get(i);
                if (val == index) {
                    return this.attrPairs.get(i + 1);
                }
            }
        }
        return -1;
    }

    protected boolean inElement;
    private ShapeObject[] objects;
    private boolean rowOpen;

    /**
     * saveOrRestoreState(true) and saveOrRestoreState(false) must stay paired around the body. OLE
     * links and anchors are narrowed to the element's offsets before its rows are written.
     */
    private void writeElement(ComposeElement element, boolean note) {
        this.inElement = true;
        saveOrRestoreState(true);
        long start = element.getStartOffset(this.document);
        long end = element.getEndOffset(this.document);
        filterOleLinks(start, end);
        collectAnchorsInRange(start, end);
        writeElementRows(element, note);
        saveOrRestoreState(false);
        this.inElement = false;
    }


    /**
     * Indexes outside RtfTokens.NAMES give "".
     */
    private String getNameByIndex(int index) {
        boolean isEnv =
                (index >= 0) &&
                (index < RtfTokens.NAMES.length);
        return isEnv ? RtfTokens.NAMES[index] : "";
    }

    private void writeParagraphProps(AttributeSet2 attr, boolean ignoreBASED, boolean res) {
        this.writer.currentAttributes = attr;
        int[] revision = null;

        // When the attributes carry a revision and are an Element2, a flattened copy of its
        // attributes is written instead.
        if (!ignoreBASED) {
            revision = this.model.getRevision(attr);
            if (revision != null && attr instanceof Element2) {
                this.writer.currentAttributes = new ESimpleAttributeSet(((Element2)attr).getAttributesForFC(this.document));
            }
        }
        this.writer.writeKeyword("pard");
        int based = this.model.getBasedStyle(this.writer.currentAttributes);
        if (based > 0) {
            this.writer.writeKeywordValue("s", based);
        }
        if (this.writer.tableLevel > 0) {
            this.writer.writeKeyword("intbl");
            if (this.currentIndex > -1) {
                this.writer.writeKeywordValue("yts", this.currentIndex);
            }
        }
        // \itap is written for every level other than 1, including 0 outside tables.
        if (this.writer.tableLevel != 1) {
            this.writer.writeKeywordValue("itap", this.writer.tableLevel);
        }
        this.writer.writeParagraphAttributes(this.writer.currentAttributes, ignoreBASED, res);
        // Revision type 17 records a property change. \prauth is the zero-based author index plus
        // one. The previous properties go in an \*\oldpprops group only when a non-empty stored
        // set exists.
        if (!ignoreBASED && revision != null &&
                revision[1] == 17) {
            int author = revision[0] + 1;
            int date = BookmarkSupport.toRtfDate(this.model.getRevisionTime(revision, 0));
            this.writer.writeKeywordValue("prauth", author);
            this.writer.writeKeywordValue("prdate", date);
            int revIndex = AttributeUtil.getIntValue(attr.getOtherAttr(), 16362);
            if (revIndex >= 0) {
                short[] attrs = this.attrTable.getAttributeArray(268435469, revIndex);
                if (attrs != null &&
                        attrs.length > 0) {
                    ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrs);
                    this.writer.openGroup();
                    this.writer.writeKeyword("*");
                    this.writer.writeKeyword("oldpprops ");
                    this.writer.writeKeyword("pard");
                    int oldBased = this.model.getBasedStyle(attrSet);
                    if (oldBased > 0) {
                        this.writer.writeKeywordValue("s", oldBased);
                    }
                    this.writer.writeParagraphAttributes(attrSet, ignoreBASED, res);
                    this.writer.closeGroup();
                }
            }
        }
    }

    /**
     * Sums columns from left up to, but not including, right. Each value is divided by 50 and
     * truncated per column: three columns of 1234 give 24 each, 72 in total rather than 74. The
     * total wraps once it passes 32767.
     */
    private short sumColumnWidths(Worksheet worksheet, int left, int right) {
        short width = 0;
        for (int i = left; i < right; i++) {
            width = (short)(width + (short)(worksheet.getColExtAttrIndex(i, 16263) / 50.0F));
        }
        return width;
    }
}

package emo.fc.rtf;

import emo.commonkit.caption.HyperLink;
import emo.fc.biff.FontMetricsUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.common.FcKit;
import emo.fc.common.FieldCodeText;
import emo.frame.shape.ShapeList;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.commonkit.Units;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import emo.fc.html.HtmlUtils;
import emo.fc.html.ColorUtil;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import text.chars.TextConstants;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsRegistry;
import emo.doors.info.DoorsInfoAccessor;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.bookmark.Bookmark;
import java.text.Bidi;
import emo.commonkit.PictureStreamUtil;
import emo.doors.file.FileConstants;
import emo.simpletext.model.ElementFactory;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import app.solid.PinYinInfo;
import emo.fc.f.writer.FieldChars;
import emo.fc.util.HexUtil;
import emo.simpletext.model.ParagraphElement;
import emo.wp.pastelink.PasteLinkHandler;
import java.util.LinkedList;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.fc.TempFiles;
import emo.main.MainControl;
import java.io.File;

public class RtfExporter implements FileDataWriter {
    /**
     * Flat list of pairs (table-style look index, \ts id) built by writeCellBookmarks;
     * findMappedIndex scans it two entries at a time to turn a table's look index back into the id
     * written in the stylesheet.
     */
    private IntList attrPairs;
    /**
     * Field type for each entry of boundaryPositions, kept parallel to leftTabs; processText reads
     * it when a field begin mark opens a new ElementState.
     */
    private IntList argList;
    /**
     * Mark kind for each entry of boundaryPositions: 19 for a field begin, 20 for its separator
     * and 21 for its end, as processText dispatches on them.
     */
    private IntList leftTabs;
    /**
     * True while writeElement or writeComposeElement is writing; each sets it around its work.
     */
    protected boolean inElement;
    /** Whether pictures in line are written without their rotation. */
    boolean ignoreInlineRotation;
    /**
     * Index of the next unconsumed entry in boundaryPositions; processText advances it as each
     * mark is reached or passed, and saveOrRestoreState saves it and resets it to zero for nested
     * text.
     */
    private int cellIndex;
    private byte[] rawData;
    /**
     * State of the innermost open field, reloaded from elementStack by the field methods before
     * use and set to null by popField.
     */
    private ElementState currentElement;
    /**
     * Open fields, outermost first; depth holds its size, so the innermost entry is at depth - 1.
     */
    private Vector<ElementState> elementStack;
    /**
     * Offsets of the field marks inside the element being written, copied from allFieldPositions
     * by collectFieldsInRange.
     */
    private Vector<Long> boundaryPositions;
    private IntList startList;
    private IntList endList;
    /**
     * Fields keyed by the offset of their separator mark (one less than the middle id's position),
     * filled by insertFieldRanges; closeField passes that offset to the form-field writers for
     * lookup.
     */
    private Hashtable<Long, Field> fieldMap;
    private boolean fieldsOpen;
    private Vector<String> instructionStrings;
    private IntList authorBuffer;
    /**
     * True while bookmark starts or ends of the current range are still pending; each method that
     * writes marks clears it once bookmarkEndIds is empty.
     */
    private boolean bookmarkOpen;
    private Vector<Long> endPositions;
    private Vector<Long> boundaryOffsets;
    /**
     * Document-wide bookmark names, parallel to bookmarkStarts and bookmarkEnds; initOleLinks
     * appends a generated name for each OLE link range.
     */
    private Vector<String> bookmarkNames;
    /**
     * Document-wide bookmark start offsets, parallel to bookmarkNames.
     */
    private Vector<Long> bookmarkStarts;
    /**
     * Absolute path of the output file, used as the base for relative hyperlink addresses and
     * written into the data of OLE link objects.
     */
    private String baseAddress;
    /**
     * Document-wide bookmark end offsets, parallel to bookmarkNames.
     */
    private Vector<Long> bookmarkEnds;
    private WPDocument document;
    private Vector<Long> bookmarkPositions;
    /**
     * The document's system sheet (getSysSheet), holding paragraph rows, section elements and
     * revision authors.
     */
    private DoorsSheet auxSheet;
    /** Unused: writeTextPiece splits the text at boundaryOffsets (the bookmark starts) and colorRuns (their ends). */
    private Vector<Long> boldRuns;
    /**
     * The document's aux sheet (getAuxSheet), holding styles, shapes, lists, tables, bookmarks and
     * fields by column.
     */
    private DoorsSheet auxSheet2;
    /**
     * Names of pending bookmark starts, parallel to bookmarkStartIds; every removal from one list
     * is matched by a removal from the other.
     */
    private Vector<String> bookmarkStartNames;
    private WPStyleManager model;
    /**
     * Names of pending bookmark ends, parallel to bookmarkEndIds.
     */
    private Vector<String> bookmarkEndNames;
    private DoorsWorkbook docHolder;
    private Vector<String> deletedAuthors;
    private SpreadsheetBook workbook;
    /**
     * Set after writeCellElement writes a full element at index 4 to 7; afterwards an empty
     * element at those indexes still writes its numbered group.
     */
    private boolean fieldDone;
    private CellAttrSource fcContext;
    /**
     * The link whose HYPERLINK field is open while flagPending is true; writeTextRun compares
     * later runs' links with it by hashCode.
     */
    private HyperLink hyperLink;
    protected SharedAttrLib attrTable;
    private ShapeList shapeHelper;
    /**
     * When true, writeChars drops one trailing newline or carriage return from each plain run.
     */
    private boolean atRowEnd;
    /**
     * Final output stream opened by writeTo, either a byte stream or the target file.
     */
    private RandomAccessStream context;
    private boolean pending;
    private RtfWriter writer;
    /**
     * When true, writeTextRun discards pending bookmark marks at each run's start offset without
     * writing them.
     */
    private boolean bookmarksEnabled;
    /**
     * Maps a shape's index in aux column 49 to its sequence number among the exported shapes;
     * created by collectShapeIndices only when the shape id list exists.
     */
    protected HashMap<Integer, Integer> cellIndexMap;
    /**
     * Number of comment shapes found by initComments; it sizes objects, rangeStarts, rangeEnds and
     * both written-flag arrays.
     */
    private int annotationCount;
    private int shapeCounter;
    /**
     * Comment shapes in the order of aux row 65, indexed like rangeStarts and rangeEnds.
     */
    private ShapeObject[] objects;
    public int shapeCount;
    /**
     * Cleared by updatePositionsPending once no comment positions remain.
     */
    private boolean positionsPending;
    /**
     * Writes shapes, bullet pictures, OLE objects and the page background; it shares the output
     * with writer and records picture offsets that writeTo splices in.
     */
    private ShapeRtfWriter backgroundWriter;
    /**
     * Start offset of each comment's range, clamped by initComments; advancePositions can move one
     * forward.
     */
    private long[] rangeStarts;
    private boolean started;
    private boolean[] rangeStartFlags;
    private boolean finished;
    /**
     * End offset of each comment's range.
     */
    private long[] rangeEnds;
    /**
     * After writeStyleSheet, one more than the highest style index written; writeCellBookmarks
     * numbers table styles from this value upward so \ts ids come after the \s and \cs ids.
     */
    private int styleCount;
    private boolean[] rangeEndFlags;
    private Element2 currentRun;
    /**
     * Distinct comment start and end offsets not yet reached; finishFootnote removes each one as
     * text reaches it.
     */
    private TreeSet<Long> sortedPositions;
    /**
     * Pieces of the current run split at pending bookmark starts and ends, written by
     * writeBookmarkedRuns or emitNamedRanges.
     */
    private Vector<String> formatNames;
    private boolean inTable;
    /**
     * Column count of aux column 26 when writeTo started; dispose deletes any objects added beyond
     * that index.
     */
    private int gapCount;
    private boolean inShape;
    private int lastIndex;
    private boolean inHeader;
    private boolean flushed;
    private Vector<Long> gapPositions;
    private boolean textPending;
    /**
     * Collects the characters of one character class in writeTextWithFonts before writeFontRun
     * writes them.
     */
    private CharBuffer charBuffer = new CharBuffer();
    /**
     * The \ts id of the table being written, or -1; writeParagraphProps writes it as \yts for
     * paragraphs inside a table.
     */
    private int currentIndex = -1;
    private IntList buffer = new IntList();
    /**
     * Stack of saved states pushed by saveOrRestoreState(true) and popped by
     * saveOrRestoreState(false).
     */
    private Vector<CellEntry> entries = new Vector<>();

    private void updatePositionsPending() {
        // Called after each split or removal, so the flag follows the set becoming empty; nothing
        // here sets it back.
        if (sortedPositions.size() == 0) {
            positionsPending = false;
        }
    }

    /**
     * Writes the revision keywords of a run. The revisions array holds four ints per revision, the
     * first being the author's index; the model reads count, type and time from it. Types 2 and 1
     * write deletion and insertion marks with author and date, type 12 writes a formatting-change
     * group, and any other type writes nothing.
     */
    private void writeRevisionMarks(AttributeSet2 element, int[] revisions) {
        int revisionCount = model.getRevisionCount(revisions);
        for (int index = 0; index < revisionCount; index++) {
            int revisionType = model.getRevisionType(revisions, index);
            long revisionTime = model.getRevisionTime(revisions, index);
            // The author is shifted by one because writeRevisionTable puts "Unknown" at index 0 of
            // the table; an author index of 0 becomes \revauth1, the first real author.
            int author = revisions[index * 4] + 1;
            RtfWriter target;
            int date;
            String keyword;
            // Type 2 is a deletion: \deleted and \revauthdel here, with the date written after the
            // branch as \revdttmdel.
            if (revisionType == 2) {
                writer.writeControlWord("deleted");
                writer.writeControlWordValue("revauthdel", author);
                target = writer;
                date = FcKit.toRtfDate(revisionTime);
                keyword = "revdttmdel";
            } else {
                // Every type other than 1 and 2 ends at the continue below, so the shared date
                // write after the branch runs only for insertions and deletions.
                if (revisionType != 1) {
                    if (revisionType == 12) {
                        int changeDate = FcKit.toRtfDate(revisionTime);
                        writer.writeControlWordValue("crauth", author);
                        writer.writeControlWordValue("crdate", changeDate);
                        // The attributes before the change are stored in attrTable under the index
                        // held in other-attribute 16362; a fixed fallback array is used when none
                        // is stored.
                        int attrIndex = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
                        short[] oldAttributes = attrTable.attrs(268435470, attrIndex);
                        if (oldAttributes == null) {
                            oldAttributes = new short[]{-307, 0, 10};
                        }
                        short[] attributes = element.getAttributes(document);
                        // A Element2 is compared using its FC-specific attributes, not the
                        // generic ones.
                        if (element instanceof Element2) {
                            attributes = ((Element2) element).getAttributesForFC(document);
                        }
                        // diffAttributes yields only the attributes that differ, judged against
                        // the current paragraph's attributes; a null or empty result writes no
                        // \oldcprops group.
                        short[] changed = AttributeUtil.diffAttributes(oldAttributes, attributes,
                                writer.currentAttributes.getAttributes(document), document);
                        if (changed != null && changed.length > 0) {
                            writer.openGroup();
                            writer.writeControlWord("*");
                            writer.writeControlWord("oldcprops ");
                            // When the style attribute -307 is among the changed ones, the old
                            // character style is written as \cs with its based style number.
                            if (AttributeUtil.hasAttr(changed, -307)) {
                                int basedStyle = model.getBasedStyle(new ESimpleAttributeSet(changed));
                                writer.writeControlWordValue("cs", basedStyle);
                            }
                            writer.writeCharAttributes(changed);
                            writer.writeControlWordValue("crauth", author);
                            writer.writeControlWordValue("crdate", changeDate);
                            writer.closeGroup();
                        }
                    }
                    continue;
                }
                // Type 1 is an insertion, written as \revised and \revauth, then \revdttm after
                // the branch.
                writer.writeControlWord("revised");
                writer.writeControlWordValue("revauth", author);
                target = writer;
                date = FcKit.toRtfDate(revisionTime);
                keyword = "revdttm";
            }
            target.writeControlWordValue(keyword, date);
        }
    }

    /**
     * Routes a run's text by the innermost open field. In fields that are neither field codes nor
     * field-result codes, instruction text is dropped and result text written, except that types
     * 124 and 126 collect their parts for writeFormCheckBox. In code fields, instruction text is
     * written as is or rewritten for some types, and result text is written except for types 132
     * and 133. Outside fields, text of a hidden field is dropped and the rest goes to
     * writeTextRun.
     */
    private void writeText(Element2 element, long offset, String text) {
        int depth = this.depth;
        if (depth > 0) {
            // The innermost field is the last entry of elementStack.
            ElementState state = elementStack.elementAt(depth - 1);
            currentElement = state;
            long fieldStart = state.startOffset;
            // For a field that is neither a field code nor a form field, instruction text (char type 19) is
            // dropped. Field type 124 still collects its instruction elements, and bookmarks
            // inside the dropped text are still written while any remain open.
            if (!BookmarkSupport.isFieldCode(state.styleIndex) && !BookmarkSupport.isFieldResultCode(currentElement.styleIndex)) {
                ElementState entry = currentElement;
                int charType = entry.charType;
                // In the result part (char type 20) types 124 and 126 keep the text and its
                // element; other types fall through to writeTextRun at the end.
                if (charType != 20) {
                    if (charType == 19) {
                        if (entry.styleIndex == 124) {
                            entry.children.add(element);
                        }
                        if (bookmarkOpen) {
                            writeBookmarksInRange(offset, text.length() + offset);
                            return;
                        }
                    }
                    return;
                }
                int fieldType = entry.styleIndex;
                if (fieldType == 124 || fieldType == 126) {
                    entry.keys.add(text);
                    currentElement.childValues.add(element);
                    return;
                }
            } else {
                ElementState entry = currentElement;
                int charType = entry.charType;
                // Instruction part of a code field.
                if (charType == 19) {
                    if (BookmarkSupport.isHyperlinkField(entry.styleIndex)) {
                        // The first piece right after the begin mark is normalized and only its
                        // first word written as field text; the rest of the instruction is
                        // appended to the field's text so closeField can write it at the
                        // separator. Example: "HYPERLINK \"a.htm\"" writes "HYPERLINK" and keeps "
                        // \"a.htm\"".
                        if (offset == fieldStart + 1L && text.length() > 0) {
                            String normalized = FieldCodeText.normalize(text);
                            if (normalized.length() <= 0) {
                                return;
                            }
                            int indexOf = normalized.indexOf(" ");
                            String rest;
                            if (indexOf > 0) {
                                writeTextRun(element, offset, normalized.substring(0, indexOf));
                                rest = normalized.substring(indexOf);
                            } else {
                                // With no space after the first character, only that character is
                                // written and the rest is kept.
                                writeTextRun(element, offset, normalized.substring(0, 1));
                                rest = normalized.substring(1);
                            }
                            ElementState current = currentElement;
                            current.text = current.text.concat(rest);
                        } else {
                            ElementState current = currentElement;
                            current.text = current.text.concat(text);
                        }
                        // Remembered so closeField writes the kept text with this run's
                        // attributes.
                        currentElement.attrSet = element;
                        return;
                    }
                    int fieldType = currentElement.styleIndex;
                    // Type 92: "FILENAMEPATH" is 12 letters, so the text after it is kept behind
                    // "FileName \p"; "FILENAMEPATH \* MERGEFORMAT" becomes "FileName \p \*
                    // MERGEFORMAT". Any text before the word is dropped.
                    if (fieldType == 92) {
                        int indexOf = text.toUpperCase().indexOf("FILENAMEPATH");
                        if (indexOf >= 0) {
                            indexOf += 12;
                            text = "FileName \\p" + text.substring(indexOf);
                        }
                    } else {
                        if (fieldType != 86) {
                            // Other types write the instruction unchanged; types 71, 73 and 70
                            // also collect it for writeDataField.
                            writeTextRun(element, offset, text);
                            ElementState current = currentElement;
                            int currentType = current.styleIndex;
                            if (currentType != 71 && currentType != 73 && currentType != 70) {
                                return;
                            }
                            current.text = current.text.concat(text);
                            return;
                        }
                        // Type 86: the instruction is cut at the \l switch, matched without regard
                        // to case; when the switch's argument starts with a quote, its text from
                        // the fourth character on is appended, and an empty result writes nothing.
                        int indexOf = text.toLowerCase().indexOf("\\l");
                        if (indexOf >= 0) {
                            String switchText = text.substring(indexOf + 2).trim();
                            text = text.substring(0, indexOf);
                            if (switchText.startsWith("\"")) {
                                text = text.concat(switchText.substring(3).trim());
                            }
                        }
                        if (text.length() <= 0) {
                            return;
                        }
                    }
                } else {
                    // Past the instruction only result text (char type 20) is written, and the
                    // result text of types 132 and 133 is not.
                    if (charType != 20) {
                        return;
                    }
                    int fieldType = entry.styleIndex;
                    if (fieldType == 132 || fieldType == 133) {
                        return;
                    }
                }
            }
        } else if (model.isFieldHidden(element)) {
            return;
        }
        writeTextRun(element, offset, text);
    }

    /**
     * Writes the \revtbl destination: "Unknown" first, then the author names from system sheet
     * cell (19, 0), which writeRevisionMarks numbers one above their index in that array. Null
     * names are not written.
     */
    private void writeRevisionTable() {
        DoorsSheet sheet = this.auxSheet;
        int index = 0;
        String[] authors = (String[]) sheet.getCellObjectForFC(19, 0);
        String[] names;
        if (authors == null) {
            names = new String[]{"Unknown"};
        } else {
            String[] copy = authors.clone();
            int length = copy.length;
            names = new String[length + 1];
            names[0] = "Unknown";
            System.arraycopy(copy, 0, names, 1, length);
        }
        int length = names.length;
        writer.openGroup();
        writer.writeControlWord("*");
        writer.writeControlWord("revtbl");
        for (; index < length; index++) {
            if (names[index] != null) {
                writer.openGroup();
                writer.writeText(names[index]);
                writer.writeRawText(";");
                writer.closeGroup();
            }
        }
        writer.closeGroup();
    }

    /**
     * Returns the hyperlink of the run's anchored shape, or null. Only a shape reached through the
     * run's autoshape index, with no parent object and layout type 6, gives a link. Types 7, 18,
     * 21, 22 and 28 give none; type 2 and unlisted types give theirs; types 15 and 27 only when
     * unrotated; type 1 only when unrotated with convert type 3. Types 0, 8 and 24 go to the final
     * check, where a rotated shape gives none at offsets below the long constant. Any exception
     * yields null.
     */
    private HyperLink getShapeHyperLink(AttributeSet2 element, long offset) {
        try {
            int autoshape = model.getAutoshape(element);
            if (autoshape != -2) {
                ShapeObject shape = (ShapeObject) auxSheet2.getCellObjectForFC(49, autoshape);
                if (shape != null) {
                    // A shape inside a group gives no link of its own here.
                    if (shape.getParentObject() != null) {
                        return null;
                    }
                    int objectType = shape.getObjectType();
                    if (shape.getLayoutType() == 6) {
                        checkRotation: {
                            if (objectType != 0) {
                                if (objectType == 1) {
                                    if (shape.getRotateAngle() == 0.0F
                                            && FcShapeLayout.getConvertType(shape) == 3) {
                                        return (HyperLink) shape.getHyperLinkByPointer();
                                    }
                                    return null;
                                }
                                if (objectType == 2) {
                                    return (HyperLink) shape.getHyperLinkByPointer();
                                }
                                if (objectType == 7) {
                                    return null;
                                }
                                if (objectType != 8) {
                                    if (objectType != 15) {
                                        if (objectType == 18) {
                                            return null;
                                        }
                                        if (objectType == 24) {
                                            break checkRotation;
                                        }
                                        if (objectType == 21 || objectType == 22) {
                                            return null;
                                        }
                                        if (objectType != 27) {
                                            if (objectType != 28) {
                                                return (HyperLink) shape.getHyperLinkByPointer();
                                            }
                                            return null;
                                        }
                                    }
                                    if (shape.getRotateAngle() != 0.0F) {
                                        return null;
                                    }
                                    return (HyperLink) shape.getHyperLinkByPointer();
                                }
                            }
                        }
                        if (shape.getRotateAngle() != 0.0F && offset < 3458764513820540928L) {
                            return null;
                        }
                        return (HyperLink) shape.getHyperLinkByPointer();
                    }
                }
            }
        } catch (Exception ex) {}
        return null;
    }

    /**
     * Drops the first pending start (kind 0) or end (kind 1) at position, with its name, without
     * writing it; other kinds do nothing.
     */
    private void removeMark(long position, int kind) {
        int index = 0;
        if (kind == 0) {
            int size = bookmarkStartIds.size();
            for (int i = 0; i < size; i++) {
                if (position == bookmarkStartIds.elementAt(i).longValue()) {
                    bookmarkStartIds.removeElementAt(i);
                    removeMarkAt(i, 0);
                    return;
                }
            }
            return;
        }
        if (kind == 1) {
            int size = bookmarkEndIds.size();
            for (; index < size; index++) {
                if (position == bookmarkEndIds.elementAt(index).longValue()) {
                    bookmarkEndIds.removeElementAt(index);
                    removeMarkAt(index, 1);
                    return;
                }
            }
            return;
        }
    }

    /** Drops the name that goes with the start (kind 0) or end (kind 1) removed at index. */
    private void removeMarkAt(int index, int kind) {
        Vector<String> names = kind == 0 ? bookmarkStartNames : bookmarkEndNames;
        if (index >= 0 && index < names.size()) {
            names.removeElementAt(index);
        }
    }

    /** Notes whether any OLE link starts inside [start, end). */
    private void filterOleLinks(long start, long end) {
        hasOleLinks = false;
        if (oleLinkStarts == null) {
            return;
        }
        // Only start offsets are tested, so a link whose range began before start does not count.
        for (int i = 0, n = oleLinkStarts.size(); i < n; i++) {
            long value = oleLinkStarts.elementAt(i).longValue();
            if (value >= start && value < end) {
                hasOleLinks = true;
                return;
            }
        }
    }

    /**
     * Writes one section: its numbered elements from system sheet rows 102 and 103 first, then its
     * paragraphs. level * 3 is the section's base column there, as writeTableCells reads three
     * columns per section. Unlike writeElement it narrows only OLE links and bookmarks to the
     * section; field marks stay as writeBody collected them for the whole document.
     */
    private void writeComposeElement(int level, ComposeElement element) {
        writer.beginElement(element, level);
        this.inElement = true;
        // level 0 marks the first section, where writeCellElement may skip empty elements.
        writeTableCells(level * 3, level == 0);
        this.inElement = false;
        filterOleLinks(element.getStartOffset(document), element.getEndOffset(document));
        collectBookmarksInRange(element.getStartOffset(document), element.getEndOffset(document));
        writeElementRows(element, true);
    }

    /**
     * Lets writeBookmarkEnds hold back an end while a start with the same name and offset is still
     * pending, so an empty bookmark's end is not written before its start.
     */
    private boolean hasBookmarkStart(String name, long position) {
        for (int i = 0; i < bookmarkStartNames.size(); i++) {
            if (bookmarkStartNames.elementAt(i).equals(name) && bookmarkStartIds.elementAt(i).longValue() == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers the shapes listed in aux cell (77, 1), whose count is in (78, 1). Negative ids,
     * shapes of type 24 or 17 and shapes whose offset lies in area index 5 get no number. Example:
     * ids {4, -1, 9} with both shapes kept give {4 -> 0, 9 -> 1} and shapeCount 2.
     */
    private void collectShapeIndices(DoorsSheet sheet) {
        if (sheet != null) {
            Integer count = (Integer) sheet.getCellObjectForFC(78, 1);
            int index = 0;
            int total = count != null ? count.intValue() : 0;
            int[] shapeIds = (int[]) sheet.getCellObjectForFC(77, 1);
            if (shapeIds != null) {
                cellIndexMap = new HashMap<>();
                for (; index < total; index++) {
                    if (shapeIds[index] >= 0) {
                        ShapeObject shape = (ShapeObject) sheet.getCellObjectForFC(49, shapeIds[index]);
                        if (shape != null && shape.getObjectType() != 24
                                && shape.getObjectType() != 17
                                && ElementFactory.getAreaIndex(WPShapeUtil.getShapeOffset(document, shape)) != 5) {
                            cellIndexMap.put(shapeIds[index], shapeCounter++);
                        }
                    }
                }
                // When the id list is null, cellIndexMap stays as it was and shapeCount keeps its
                // previous value.
                shapeCount = shapeCounter;
            }
        }
    }

    /**
     * Forces a hex string to two digits: one digit gets a leading zero and longer strings keep
     * their last two, which is the low byte. "a" gives "0a" and "265" gives "65"; callers rely on
     * this to write one byte of a wider value.
     */
    private String formatTwoDigits(String value) {
        try {
            int length = value.length();
            if (length == 1) {
                value = "0" + value;
            } else if (length > 2) {
                value = value.substring(length - 2);
            }
            return value;
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            return value;
        }
    }

    /**
     * Writes every pending bookmark start, then every pending end, whose offset lies in [from,
     * to), removing each one written. The index is not advanced after a removal because
     * removeElementAt moves the next entry into the same slot.
     */
    private void writeBookmarksInRange(long from, long to) {
        int startIndex = 0;
        while (startIndex < bookmarkStartIds.size()) {
            long position = bookmarkStartIds.elementAt(startIndex).longValue();
            if (position >= from && position < to) {
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("bkmkstart");
                writer.writeText(bookmarkStartNames.elementAt(startIndex));
                writer.closeGroup();
                bookmarkStartIds.removeElementAt(startIndex);
                bookmarkStartNames.removeElementAt(startIndex);
                continue;
            }
            startIndex++;
        }
        int endIndex = 0;
        while (endIndex < bookmarkEndIds.size()) {
            long position = bookmarkEndIds.elementAt(endIndex).longValue();
            if (position >= from && position < to) {
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("bkmkend");
                writer.writeText(bookmarkEndNames.elementAt(endIndex));
                writer.closeGroup();
                bookmarkEndIds.removeElementAt(endIndex);
                bookmarkEndNames.removeElementAt(endIndex);
                continue;
            }
            endIndex++;
        }
        // Once no ends remain, later runs stop splitting their text at bookmarks.
        if (bookmarkEndIds.size() == 0) {
            bookmarkOpen = false;
        }
    }

    // kind 0 writes an enclosed (circled) character, kind 1 writes combined characters
    private void writeEqField(AttributeSet2 element, String text, int kind) {
        String above = text;
        // The instruction goes inside writeFieldBegin's group with the run's attributes; the
        // result group that endFieldResult opens stays empty, and closeFieldGroup ends it and the
        // field.
        writeFieldBegin();
        writer.openGroup();
        writeRunAttributes(element);
        if (kind == 0) {
            writer.writeText(" ".concat("eq \\o\\ac("));
            writer.openGroup();
            // Circled style 2 lowers the enclosing character by \dn4 and enlarges it by the circle
            // size; \fs is in half points, so a 10.5 point run with circle size 1.2 gives
            // (int)(10.5 * 1.2 * 2) = 25.
            if (model.getCircledCharStyle(element) == 2) {
                writer.writeControlWordValue("dn", 4);
                int fontSize = (int) (model.getFontSize(element, writer.currentAttributes) * model.getCircleSize(element) * 2.0F);
                writer.writeControlWordValue("fs", fontSize);
            }
            writeTextWithFonts(model.getCircle(element), model.getLatinNameForFC(element, writer.currentAttributes),
                    model.getAsiaNameForFC(element, writer.currentAttributes), true, -1);
            writer.closeGroup();
            // Style 1 instead shrinks the enclosed text by the circle size; the group opened here
            // closes after that text.
            if (model.getCircledCharStyle(element) == 1) {
                writer.openGroup();
                int fontSize = (int) (model.getFontSize(element, writer.currentAttributes) / model.getCircleSize(element) * 2.0F);
                writer.writeControlWordValue("fs", fontSize);
            }
            writer.writeText("," + text + ")");
            if (model.getCircledCharStyle(element) == 1) {
                writer.closeGroup();
            }
        } else if (kind == 1) {
            // The first aboveLength characters go on the upper line and the rest on the lower;
            // without a valid split the whole text goes on top and an ideographic space below.
            int aboveLength = (int) model.getUnitedCharAboveLength(element);
            String below;
            if (aboveLength < text.length() && aboveLength > 0) {
                above = text.substring(0, aboveLength);
                below = text.substring(aboveLength);
            } else {
                below = "\u3000";
            }
            float unitedCharFontSize = model.getUnitedCharFontSize(element);
            // The upper part is raised by the united font size in points and the lower part
            // lowered by a third of it rounded up: a raise of 10 gives 10 / 3 = 3 with remainder
            // 1, so \s\do 4.
            int raise = (int) unitedCharFontSize;
            int zoom = (int) (model.getUnitedCharZoom(element) * 100.0F);
            String unitedAsiaFontName = model.getUnitedAsiaFontName(element);
            // The first upper character chooses the font: the united Asian font, or the united
            // Latin font when that character is not Asian.
            if (!FontUtil.isAsianChar(above.charAt(0))) {
                unitedAsiaFontName = model.getUnitedLatinFontName(element);
            }
            boolean asianFont = FontMetricsUtil.isAsianFont(unitedAsiaFontName);
            StringBuffer upPart = new StringBuffer("eq \\o(\\s\\up ").append(raise).append("(");
            writer.writeText(upPart.toString());
            writer.openGroup();
            RtfWriter out = writer;
            int halfPoints = (int) (unitedCharFontSize * 2.0F);
            out.writeControlWordValue("fs", halfPoints);
            // A zoom of 1.0 gives 100, which writes no \charscalex.
            if (zoom != 100) {
                writer.writeControlWordValue("charscalex", zoom);
            }
            writeTextWithFonts(above, unitedAsiaFontName, unitedAsiaFontName, asianFont, -1);
            writer.closeGroup();
            StringBuffer downPrefix = new StringBuffer("),\\s\\do ");
            int remainder = raise % 3;
            int third = raise / 3;
            StringBuffer downPart = downPrefix.append(remainder != 0 ? third + 1 : third).append("(");
            writer.writeText(downPart.toString());
            writer.openGroup();
            writer.writeControlWordValue("fs", halfPoints);
            if (zoom != 100) {
                writer.writeControlWordValue("charscalex", zoom);
            }
            writeTextWithFonts(below, unitedAsiaFontName, unitedAsiaFontName, asianFont, -1);
            writer.closeGroup();
            writer.writeText(")");
            writer.writeText(")");
        }
        writer.closeGroup();
        endFieldResult();
        closeFieldGroup();
    }

    /**
     * Writes one stylesheet entry, writing its based-on style first so that style is defined
     * earlier in the table. written[] marks finished indexes, which also stops endless recursion
     * through a cycle of based styles. Exceptions are logged and the caller goes on with the next
     * style.
     */
    private void writeStyle(int styleIndex, byte[] written, String[] names) {
        try {
            if (written[styleIndex] > 0) {
                return;
            }
            written[styleIndex] = 1;
            short[] styleAttributes = (short[]) auxSheet2.getCellObjectForFC(50, styleIndex + 2);
            ESimpleAttributeSet set = new ESimpleAttributeSet(styleAttributes);
            if (styleIndex == 0) {
                writer.normalStyle = set;
            }
            // the first character of a style name holds its flags: odd means paragraph style
            int flags = names[styleIndex].charAt(0) - 48;
            int paragraphStyle;
            // Example: a name "3Heading 1" gives flags 3, so a paragraph style with \sautoupd
            // named "Heading 1"; "0Emphasis" gives a character style.
            if (flags % 2 != 0) {
                paragraphStyle = 1;
            } else {
                paragraphStyle = 0;
            }
            int basedStyle = model.getBasedStyle(set);
            short[] baseAttributes = null;
            // A style based on itself, or on an index outside 0 to styleCount - 1, gets 4095,
            // which writes no \sbasedon.
            if (basedStyle == styleIndex) {
                basedStyle = 4095;
            }
            if (basedStyle > -1 && basedStyle < styleCount) {
                if (written[basedStyle] == 0) {
                    writeStyle(basedStyle, written, names);
                }
                // A character style's attributes are written merged over its based style's.
                if (paragraphStyle == 0) {
                    baseAttributes = model.getStyle(basedStyle);
                }
            } else {
                basedStyle = 4095;
            }
            int followStyle = model.getFollowStyle(set);
            // A follow style outside the written range falls back to the style itself for \snext.
            if (followStyle < 0 || followStyle >= styleCount) {
                followStyle = styleIndex;
            }
            int styleID = model.getStyleID(styleAttributes);
            String name = names[styleIndex].substring(1);
            // Style ids 0 to 332 take the writer's name for that id in place of the stored name.
            if (styleID >= 0 && styleID < 333) {
                name = writer.getStyleName(name, styleID);
            }
            writer.openGroup();
            if (paragraphStyle != 0) {
                // Style 0 is the default paragraph style and is written without \s.
                if (styleIndex != 0) {
                    writer.writeControlWordValue("s", styleIndex);
                }
                writer.writeParagraphAttributes(set, true, false);
                writer.writeCharacterAttributes(set);
            } else {
                writer.writeControlWord("*");
                writer.writeControlWordValue("cs", styleIndex);
                writer.writeControlWord("additive");
                // Character style 10 is written with no attributes.
                if (styleIndex != 10) {
                    if (baseAttributes != null) {
                        short[] merged = AttributeUtil.mergeAttributes(baseAttributes, styleAttributes);
                        writer.writeCharAttributes(merged);
                    } else {
                        writer.writeCharAttributes(styleAttributes);
                    }
                }
            }
            if (basedStyle < 4095) {
                writer.writeControlWordValue("sbasedon", basedStyle);
            }
            if (paragraphStyle != 0) {
                writer.writeControlWordValue("snext", followStyle);
            }
            if (flags == 2 || flags == 3) {
                writer.writeControlWord("sautoupd");
            }
            writer.writeText(name);
            writer.writeRawText(";");
            writer.closeGroup();
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Writes the pending bookmark ends exactly at position and removes them, except an end whose
     * start with the same name and offset has not been written yet.
     */
    private void writeBookmarkEnds(long position) {
		int index = 0;
		while (index < this.bookmarkEndIds.size()) {
			if (this.bookmarkEndIds.elementAt(index).longValue() == position) {
				if (!this.hasBookmarkStart(this.bookmarkEndNames.elementAt(index), position)) {
					this.writer.openGroup();
					this.writer.writeControlWord("*");
					this.writer.writeControlWord("bkmkend");
					this.writer.writeText(this.bookmarkEndNames.elementAt(index));
					this.writer.closeGroup();
					this.bookmarkEndIds.removeElementAt(index);
					this.bookmarkEndNames.removeElementAt(index);
					continue;
				}
			}
			index++;
		}
		if (this.bookmarkEndIds.size() == 0) {
			this.bookmarkOpen = false;
		}
	}

    /**
     * Writes the \stylesheet group. The style indexes in use come from system sheet cell (19, 4);
     * styleCount becomes one above the largest of them that has a name. Example: indexes {0, 3, 7}
     * with six names ignore 7, so styleCount is 4 and styles 0 and 3 are written in ascending
     * order. Table styles follow in the same group.
     */
    private void writeStyleSheet() {
        String[] styleNames = (String[]) auxSheet2.getCellObjectForFC(50, 0);
        int[] styleIndices = (int[]) auxSheet.getCellObjectForFC(19, 4);
        int length = styleIndices.length;
        int nameCount = styleNames.length;
        for (int i = 0; i < length; i++) {
            if (styleIndices[i] < nameCount && styleCount < styleIndices[i]) {
                styleCount = styleIndices[i];
            }
        }
        byte[] written = new byte[++styleCount];
        writer.openGroup();
        writer.writeControlWord("stylesheet");
        for (int i = 0; i < styleCount; i++) {
            for (int j = 0; j < length; j++) {
                if (i == styleIndices[j]) {
                    writeStyle(i, written, styleNames);
                }
            }
        }
        writeCellBookmarks();
        writer.closeGroup();
        writer.newLine();
    }

	private byte[] dataBytes;

	private SpreadsheetBook formContext;

	private Vector<Long> bookmarkStartIds;

	private Vector<Long> bookmarkEndIds;

	
	/**
	 * Writes the pending bookmark starts and then ends at exactly position, removing each one
	 * written; the index advances only when nothing was removed.
	 */
	private void emitBookmarks(long position) {
		int m = 0;
		while(m < bookmarkStartIds.size()) {
			long pos = bookmarkStartIds.elementAt(m).longValue();
			if(pos == position) {
				writer.openGroup();
				writer.writeControlWord("*");
				writer.writeControlWord("bkmkstart");
				writer.writeText(bookmarkStartNames.elementAt(m));
				writer.closeGroup();
				bookmarkStartIds.removeElementAt(m);
				bookmarkStartNames.removeElementAt(m);
			} else 
				m++;
		}
		m = 0;
		while(m < bookmarkEndIds.size()) {
			long pos = bookmarkEndIds.elementAt(m).longValue();
			if(pos == position) {
				writer.openGroup();
				writer.writeControlWord("*");
				writer.writeControlWord("bkmkend");
				writer.writeText(bookmarkEndNames.elementAt(m));
				writer.closeGroup();
				bookmarkEndIds.removeElementAt(m);
				bookmarkEndNames.removeElementAt(m);
			} else 
				m++;
		}
		if(bookmarkEndIds.size() == 0)
			bookmarkOpen = false;
	}

	
	/**
	 * Writes a \ts entry for each distinct table-style look index among the tables of aux column
	 * 89. The look array is the table sheet's cell (203, 7); only arrays of five with a positive
	 * first entry count, and the name comes from getNameByIndex. Ids start at styleCount, and each
	 * (look index, id) pair goes into attrPairs for findMappedIndex. An empty name writes nothing
	 * and takes no id.
	 */
	private void writeCellBookmarks() {
		int colCount = auxSheet2.getColumnCount(89);
		int id = styleCount;
		if(colCount > 0) {
			for(int col = 0; col < colCount; ++col) {
				String name;
				Object val = auxSheet2.getCellObjectForFC(89, col);
				if(val instanceof Table) {
					int sheetIndex = ((Table)val).getSheetID();
					Worksheet sheet = formContext.getSheet(sheetIndex);
					if(sheet != null) {
						DoorsSheet aux = sheet.getAuxSheet();
						if(aux != null) {
							val = aux.getCellObjectForFC(203, 7);
							if(val != null) {
								int[] arr = (int[])val;
								if(arr.length == 5 && arr[0] > 0) {					
									name = getNameByIndex(arr[0]);
									if(name.length() > 0) {
										if(attrPairs == null)
											attrPairs = new IntList();
										int n = attrPairs.size();
										boolean flag = false;
										// pairs of (index, style id); skip indexes already written
										for(int k = 0; k < n - 1; k += 2)
											if(attrPairs.get(k) == arr[0]) {
												flag = true;
												break;
											}												
										// A look index already written for an earlier table is not
										// written again; the continue moves to the next column.
										if(flag)
											continue;
										attrPairs.add(arr[0]);
										attrPairs.add(id);
										writer.openGroup();
										writer.writeControlWord("*");
										writer.writeControlWordValue("ts", id);
										writer.writeText(name);
										writer.writeRawText(";");
										writer.closeGroup();
										id++;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Writes the bookmark-split pieces of formatNames from pos on, writing the bookmarks at each
	 * piece's start before it, the same loop as writeBookmarkedRuns.
	 */
	private void emitNamedRanges(AttributeSet2 attrs, long pos) {
		int cnt = formatNames.size();
		for(int i = 0; i < cnt; ++i) {
			emitBookmarks(pos);
			String text = formatNames.elementAt(i);
			writeRunContent(attrs, pos, text);
			pos += text.length();
		}
	}

	

/**
 * Writes one table whose first row object is objs. The table comes from other-attribute 16048
 * through aux column 89, then its worksheet in formContext. Column edges are computed once; then
 * for each row the cells are collected with their attributes, merge state and edges,
 * cellProperties builds their definitions, writeElements writes their contents and the row ends
 * with \row or \nestrow. A missing piece returns early, and the finally block lowers the nest
 * level raised at the start, on those returns too.
 */
private void writeTableRows(Object[] objs) {
	try {
		// With an entry in buffer, its last value becomes the \ts id used by paragraphs written
		// inside the table.
		if(buffer.size() > 0) {
			int idx = buffer.peek();
			currentIndex = idx;
		}
		writer.nestLevel++;
		int cellIdx = ShortTableSearch.findValue(((Element2)objs[0]).getOtherAttr(), 16048);
		// The 16048 value has to name a column of aux column 89 that holds a Table.
		if(cellIdx < 0 || cellIdx > auxSheet2.getColumnCount(89))
			return;
		Object val = auxSheet2.getCellObjectForFC(89, cellIdx);
		if((val instanceof Table) == false)
			return;
		Table table = (Table)val;
		int sheetIdx = table.getSheetID();
		SpreadsheetBook book = formContext;
		if(book == null)
			return;
		Worksheet sheet = book.getSheet(sheetIdx);
		if(sheet == null)
			return;
		DoorsSheet aux = sheet.getAuxSheet();
		if(aux == null)
			return;
		// The cell attribute library is fetched once and reused by later tables.
		if(fcContext == null)
			fcContext = formContext.getLibSet();
		Vector mergeVector = null;
		// Cloned because ranges are removed from the copy as their last row is written; the
		// sheet's own vector is left as it is.
		if(sheet.getMergeVector() != null)
			mergeVector = (Vector)sheet.getMergeVector().clone();
		AttributeSet2 rowAttr = ((Element2)objs[0]).getAttributes();
		// Only the outermost table sets the writer's wrap flag and frame model; both are cleared
		// after its last row.
		if(writer.nestLevel == 1) {
			writer.needRaoPai = model.isNeedRaoPai(rowAttr);
			writer.tableProperty = model.getFrameModel((Element2)objs[0]);
		}
		int rowCount = table.getRowCount();
		int lastCol = table.getColCount() - 1;
		int colCount = lastCol + 1;
		short[] posArr = new short[colCount];
		boolean flag = false;
		short delta = 0;
		// right edge of each column; once an edge reaches 26000 the remaining columns share 5680 evenly
		for(int col = 1; col < colCount; ++col) {
			// An unset width (Integer.MAX_VALUE) counts as 25000; each width is divided by 50,
			// rounded and capped at 31680, so 100000 gives 2000.
			int width = sheet.getColExtAttrIndex(col - 1, 16263);
			if(Integer.MAX_VALUE == width)
				width = 25000;
			int w = Math.round(width / 50.0F);
			if(w > 31680)
				w = 31680;
			short pos;
			if(flag == false) {
				pos = (short)(posArr[(col - 1)] + w);
				// Example: with five columns whose edge reaches 26000 at column 3, delta is 5680 /
				// (5 - 3) = 2840 and columns 3 and 4 each get that width.
				if(pos >= 26000) {
					delta = (short)(5680 / (colCount - col));
					pos = (short)(posArr[(col - 1)] + delta);
					flag = true;					
				}
			} else {
				pos = (short)(posArr[(col - 1)] + delta);
			}
			posArr[col] = pos;
		}
		int[] padding = BookmarkSupport.getCellPadding(aux);
		short leftOffset = BookmarkSupport.getLeftOffset(aux);
		DCellAttr sheetAttr = fcContext.getCellAttr(sheet.getAttrIndex());
		DCellAttr tableAttr = sheetAttr == null ? BookmarkSupport.getDefaultAttr(aux) : sheetAttr;
		// The row properties are built once for the table and reused for every row.
		String rowProps = cellProperties(sheet, aux, padding, table, rowAttr, tableAttr, model.getDirection(rowAttr) == 1);
		Integer intObj = (Integer)aux.getCellObjectForFC(203, 0);
		int indent;
		boolean hasIndent;
		// A positive table indent is converted and divided by 50; a negative one writes 0 but
		// still counts as set. hasIndent is passed on so cell borders at the outer edges take the
		// inner fallbacks in appendCellBorders.
		if(intObj != null && intObj.intValue() != 0) {
			if(intObj.intValue() > 0)
				indent = Math.round(BookmarkSupport.convertUnits(intObj.intValue()) / 50.0F);
			else
				indent = 0;
			hasIndent = true;
		} else {
			indent = 0;
			hasIndent = false;
		}
		boolean optionOn = Integer.valueOf(1).equals(aux.getCellObjectForFC(203, 12));
		Vector elements = new Vector();
		Vector<DCellAttr> elements2 = new Vector<DCellAttr>();
		IntList cellEnds = new IntList();
		IntList boundaryCols = new IntList();
		IntList cellLefts = new IntList();
		IntList mergeFlags = new IntList();
		// Each row refills the per-cell lists: the content element (null for a cell continuing a
		// merge), attributes, end column, left edge and merge flag (0 plain, 1 merge start, 2
		// continuation).
		for(int row = 0; row < rowCount; ++row) {
			elements.clear();
			elements2.clear();
			cellEnds.clear();
			boundaryCols.clear();
			cellLefts.clear();
			mergeFlags.clear();
			// colEnd is the last column scanned in this row; the element at colEnd, if any, is the
			// row-end paragraph.
			int colEnd = BookmarkSupport.getRowColumnEnd(row, lastCol, sheet);
			int col = 0;
			while(col < colEnd) {
				CellModel cell = sheet.getCell(row, col);
				if(cell == null) {
					++col;
					continue;
				}
				DCellAttr colAttr = fcContext.getCellAttr(cell.getAttrIndex());
				// Cells that neither merge nor hold a ComposeElement are not cells of the written
				// row and are skipped.
				if(!(colAttr != null && colAttr.isMerge
						|| TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement)) {
					++col;
					continue;
				}
				if(colAttr == null)
					colAttr = new DCellAttr();
				boundaryCols.add(col);
				DCellAttr cellAttr = colAttr;
				// A merged cell is matched against the ranges starting at its column. Its first
				// row writes the element and spans the range's columns, and a one-row range is
				// removed at once with flag 0. Rows inside the range and its last row write an
				// empty continuation, and the last row removes the range. Example: a range over
				// columns 2 to 4 records end column 5 and moves col to 5.
				if(mergeVector != null && colAttr.setMerge && colAttr.isMerge) {
					boolean merged = false;
					int size = mergeVector.size();
					for(int mergeCount = 0; mergeCount < size; ++mergeCount) {
						BasicRange range = (BasicRange)mergeVector.get(mergeCount);
						if(range == null || col != range.getStartColumn())
							continue;
						int startRow = range.getStartRow();
						if(row == startRow) {
							elements.add(TableUtils.getCellElement(sheet, row, col));
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							mergeFlags.add(1);
							col += range.getColumnCount();
							if(startRow == range.getEndRow()) {
								mergeVector.remove(mergeCount);
								mergeFlags.setLast(0);
							}
						} else if(row > startRow && row < range.getEndRow()) {
							// a row the merge continues: an empty cell (\clvmrg), whatever its grid cell still holds (an editor's or
							// the .rtf reader's merge leaves the covered cell's element there)
							elements.add(null);
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							mergeFlags.add(2);
							col += range.getColumnCount();
						} else if(row == range.getEndRow()) {
							elements.add(null);
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							mergeFlags.add(2);
							col += range.getColumnCount();
							mergeVector.remove(mergeCount);
						} else
							continue;
						merged = true;
						break;
					}
					if(merged)
						continue;
					// no merged range starts here: written as a plain cell
					cellAttr = (DCellAttr)colAttr.clone();
					cellAttr.isMerge = false;
					cellAttr.setMerge = false;
				}
				elements.add(TableUtils.getCellElement(sheet, row, col));
				elements2.add(cellAttr);
				cellEnds.add(col + 1);
				cellLefts.add(posArr[col]);
				mergeFlags.add(0);
				col = col + 1;
			}
			// The right edge after the last cell closes the row, so cellLefts holds one more entry
			// than there are cells.
			boundaryCols.add(col);
			cellLefts.add(posArr[col]);
			DCellAttr[] attrs = new DCellAttr[elements2.size()];
			elements2.toArray(attrs);
			int[] mergeArr = mergeFlags.toArray();
			int leftCount = cellLefts.size();
			if(leftCount == 0)
				continue;
			short[] lefts = new short[leftCount];
			// The first row fixes the table's left offset, which later rows reuse. The left border
			// width is multiplied by 20 (0.5 gives 10). A nested table shifts by half the border;
			// the outermost subtracts the left indent / 50 (the default 5400 gives 108), plus the
			// indent and border when an indent is set, or half the border when that exceeds twice
			// the shift. Example: indent 0, shift 108, border 10 lowers leftOffset by 108.
			if(row == 0) {
				int borderWidth;
				if(attrs[0].hasLeftB && attrs[0].lbType != -1)
					borderWidth = Math.round(attrs[0].lbWidth * 20.0F);
				else if(tableAttr.hasLeftB)
					borderWidth = Math.round(tableAttr.lbWidth * 20.0F);
				else
					borderWidth = 0;
				if(writer.nestLevel > 1) {
					leftOffset += borderWidth / 2;
				} else {
					int leftIndent;
					if(sheet.getExtAttrIndex(row, boundaryCols.get(0), 16267) == 0) {
						leftIndent = attrs[0].leftIndent;
					} else {
						Integer indentObj = (Integer)aux.getCellObjectForFC(203, 3);
						leftIndent = indentObj != null ? indentObj.intValue() : 5400;
					}
					int shift = (int)(leftIndent / 50.0F);
					if(indent > 0) {
						shift = indent + shift + borderWidth;
						leftOffset = (short)(leftOffset - shift);
					} else if(borderWidth > shift * 2)
						leftOffset = (short)(leftOffset - borderWidth / 2);
					else
						leftOffset = (short)(leftOffset - shift);
				}
			}
			lefts[0] = leftOffset;
			// Every left edge moves by the same offset; the entry after the last cell is the row's
			// right edge.
			for(int k = 0; k < leftCount; ++k)
				lefts[k] = (short)(leftOffset + cellLefts.get(k));
			int[] cols = boundaryCols.toArray();
			String cellProps = cellProperties(sheet, aux, row, posArr, lefts, lastCol, rowCount, cols, padding, attrs,
					elements, mergeArr, tableAttr, optionOn, hasIndent, cellEnds, indent);
			// The outermost table writes the row definition before its cells and again at the row
			// end; nested rows write it only at the end, inside \*\nesttableprops.
			if(writer.nestLevel == 1) {
				writer.writeControlWord("trowd");
				writer.writeRawText(rowProps);
				writer.writeRawText(cellProps);
			}
			writeElements(aux, elements);
			Element2 rowElement = null;
			// The paragraph ending the row supplies the row end's paragraph properties when it
			// exists.
			if(TableUtils.getCellElement(sheet, row, colEnd) instanceof ComposeElement) {
				Object[] rowObjs = aux.getSingleRowObjectForFC(((ComposeElement)TableUtils.getCellElement(sheet, row, colEnd)).getStartRow());
				if(rowObjs != null && rowObjs.length >= 2)
					rowElement = (Element2)rowObjs[1];
			}
			writer.writeControlWord("pard");
			writer.writeControlWord("intbl");
			// Nested rows also write \itap with their depth.
			if(writer.nestLevel > 1)
				writer.writeControlWordValue("itap", writer.nestLevel);
			writer.openGroup();
			if(rowElement != null)
				writeParagraphProps(rowElement.getAttributes(), false, false);
			if(writer.nestLevel > 1) {
				writer.openGroup();
				writer.writeControlWord("*");
				writer.writeControlWord("nesttableprops");
			}
			writer.writeControlWord("trowd");
			writer.writeRawText(rowProps);
			writer.writeRawText(cellProps);
			if(writer.nestLevel == 1) {
				writer.writeControlWord("row");
			} else {
				// A nested row ends with \nestrow inside the \nesttableprops group, followed by a
				// \nonesttables group holding a \par.
				writer.writeControlWord("nestrow");
				writer.closeGroup();
				writer.openGroup();
				writer.writeControlWord("nonesttables");
				writer.writeDelimiter();
				writer.writeControlWord("par");
				writer.closeGroup();
			}
			writer.closeGroup();
		}
		// The table's entry in buffer is dropped once its rows are written.
		if(buffer.size() > 0) {
			buffer.removeLast();
		}
		if(writer.nestLevel == 1) {
			writer.needRaoPai = false;
			writer.tableProperty = null;
		}
	} catch(Exception ex) {
		FcShapeLayout.logException(ex);
	} finally {
		writer.nestLevel--;
	}
}

/**
 * Appends one border's style keyword, width and color. Style -2 writes \brdrnone alone; a style
 * outside BorderStyles.names is written as the first name. The width is multiplied by 20 and
 * rounded, so 0.75 gives \brdrw15; color index 0 writes no \brdrcf.
 */
private void appendBorder(StringBuffer buf, int style, float width, Color color) {
	if(style == -2) {
		buf.append("\\brdrnone");
		return;
	}
	if(style < 0 || style >= BorderStyles.names.length)
		style = 0;
	buf.append("\\" + BorderStyles.names[style]);
	buf.append("\\brdrw");
	buf.append(Math.round(width * 20F));
	int idx = writer.getColorIndex(color);
	if(idx != 0) {
		buf.append("\\brdrcf");
		buf.append(idx);
	}
}

    private IntList auxIndices;

    /**
     * Number of open fields, equal to the size of elementStack.
     */
    private int depth;

    private Vector<Long> trackedOffsets;

    private IntList markIndices;

    private IntList groupIndices;

    private Hashtable<Long, Field> fieldTable;

    private boolean exportFlag;

    private Vector<Long> pendingOffsets;

    private Vector<String> nameList;

    private Vector<Long> queuedOffsets;

    /**
     * Bookmark end offsets of the current range, filled alongside bookmarkEndIds by
     * collectBookmarksInRange; writeTextPiece splits text at them.
     */
    private Vector<Long> colorRuns;

    private Vector<String> extraNames;


    /**
     * True while a HYPERLINK field is open with its result unclosed; writeTextRun closes it when a
     * run without that link follows.
     */
    private boolean flagPending;

    /**
     * Per comment, set once its \atrfstart has been written.
     */
    private boolean[] booleanArray;

    /**
     * Per comment, set once its end and annotation have been written.
     */
    private boolean[] booleanArray2;

    /**
     * When set, closeFieldGroup writes the current paragraph properties again after closing a
     * field.
     */
    private boolean flagX;

    /**
     * True when the element being written has at least two field marks; writeText then routes
     * field runs through processText.
     */
    private boolean flagY;

    /**
     * The \ts id of every table whose row properties were built, -1 for a table without one.
     */
    private IntList tableStyleIndices = new IntList();

    /**
     * Builds the keywords shared by all rows of a table: direction, outer and inner borders,
     * alignment, table style and look flags, cell spacing, autofit, default cell padding,
     * preferred width and, for wrapped tables, positioning. It also sets currentIndex to the
     * table's \ts id or -1.
     */
    private String cellProperties(Worksheet sheet, DoorsSheet doorsSheet, int[] columnWidths, Table tableInfo, AttributeSet2 attrs, DCellAttr attr, boolean flag) {
        StringBuffer sb = new StringBuffer();
        if (model.getDirection(attrs) == 1) {
            sb.append("\\rtlrow");
        }
        if (attr != null) {
            this.appendRowBorders(sb, attr, doorsSheet);
        }
        boolean needRaoPai = model.isNeedRaoPai(attrs);
        int index = BookmarkSupport.getRowAlignIndex(attrs, doorsSheet, flag, document, model);
        // Alignment is written only for tables that text does not wrap around; wrapped tables are
        // placed by the positioning keywords below.
        if (!needRaoPai && index >= 0 && index < RtfTokens.ROW_ALIGN_TOKENS.length) {
            sb.append(RtfTokens.ROW_ALIGN_TOKENS[index]);
        }
        int id = -1;
        int[] shdLook = (int[]) doorsSheet.getCellObjectForFC(203, 7);
        // Each of the four look flags is written only when its entry is 2.
        if (shdLook != null && shdLook.length == 5 && shdLook[0] > 0) {
            id = this.findMappedIndex(shdLook[0]);
            if (id != -1) {
                sb.append("\\ts");
                sb.append(id);
            }
            if (shdLook[1] == 2) {
                sb.append("\\tbllkhdrrows");
            }
            if (shdLook[2] == 2) {
                sb.append("\\tbllklastrow");
            }
            if (shdLook[3] == 2) {
                sb.append("\\tbllkhdrcols");
            }
            if (shdLook[4] == 2) {
                sb.append("\\tbllklastcol");
            }
        }
        this.currentIndex = id;
        tableStyleIndices.add(id);
        Integer cellSpace = (Integer) doorsSheet.getCellObjectForFC(203, 0);
        // Spacing -1 writes zeros; a positive value is converted, divided by 50 and halved for
        // each side, with unit 3 for every side.
        if (cellSpace != null && (cellSpace > 0 || cellSpace == -1)) {
            float margin = cellSpace == -1 ? 0.0F : BookmarkSupport.convertUnits(cellSpace) / 50.0F / 2.0F;
            sb.append("\\trspdl");
            sb.append((int) margin);
            sb.append("\\trspdt");
            sb.append((int) margin);
            sb.append("\\trspdr");
            sb.append((int) margin);
            sb.append("\\trspdb");
            sb.append((int) margin);
            sb.append("\\trspdfl");
            sb.append(3);
            sb.append("\\trspdft");
            sb.append(3);
            sb.append("\\trspdfr");
            sb.append(3);
            sb.append("\\trspdfb");
            sb.append(3);
        }
        Integer cellType = (Integer) doorsSheet.getCellObjectForFC(203, 6);
        // A missing value or 1 writes \trautofit1.
        if (cellType == null || 1 == cellType) {
            sb.append("\\trautofit");
            sb.append(1);
        }
        // Each positive default padding is divided by 50 and rounded, with unit 3.
        for (int i = 0; i < 4; i++) {
            if (columnWidths[i] > 0) {
                sb.append(RtfTokens.ROW_PADDING_TOKENS[i]);
                sb.append(Math.round(columnWidths[i] / (float) 50));
            }
            if (columnWidths[i] > 0) {
                sb.append(RtfTokens.ROW_PADDING_UNIT_TOKENS[i]);
                sb.append(3);
            }
        }
        Integer rstWidth = (Integer) doorsSheet.getCellObjectForFC(203, 5);
        if (rstWidth != null && rstWidth > 0) {
            int width = rstWidth.intValue();
            Integer pct = (Integer) doorsSheet.getCellObjectForFC(203, 8);
            // With flag 1 at (203, 8) the value times 50 / 1000 is written, capped at 30000, with
            // \trftsWidth2 (600 gives 30). Otherwise the converted value / 50 is written, capped
            // at 31680, with \trftsWidth3. No width writes \trftsWidth1.
            if (pct != null && pct.intValue() == 1) {
                width = Math.round(width * 50 / 1000.0f);
                if (width > 30000) {
                    width = 30000;
                }
                sb.append("\\trftsWidth");
                sb.append(2);
            } else {
                width = Math.round(BookmarkSupport.convertUnits(width) / (float) 50);
                if (width > 31680) {
                    width = 31680;
                }
                sb.append("\\trftsWidth");
                sb.append(3);
            }
            sb.append("\\trwWidth");
            sb.append(width);
        } else {
            sb.append("\\trftsWidth");
            sb.append(1);
        }
        int yOS;
        float y;
        // Positioning is written only for wrapped tables whose sheet sets (203, 11) to 1.
        if (model.isNeedRaoPai(attrs) && Integer.valueOf(1).equals(doorsSheet.getCellObjectForFC(203, 11))) {
            yOS = tableInfo.getHorAlignTo();
            if (yOS == 0) {
                sb.append("\\tphmrg");
            } else if (yOS == 1) {
                sb.append("\\tphpg");
            }
            yOS = tableInfo.getHorAlignType();
            if (yOS == -1) {
                // Horizontal type -1 means an explicit offset, taken from getX and scaled by
                // Units.TWIPS_PER_UNIT (twips per layout pixel).
                sb.append("\\tposx");
                y = tableInfo.getX();
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            } else if (yOS == 1) {
                sb.append("\\tposxc");
            } else if (yOS == 2) {
                sb.append("\\tposxr");
            } else if (yOS == 3) {
                sb.append("\\tposxi");
            } else if (yOS == 4) {
                sb.append("\\tposxo");
            }
            int verAlignTo = tableInfo.getVerAlignTo();
            if (verAlignTo == 1) {
                sb.append("\\tpvpg");
            } else if (verAlignTo == 2) {
                sb.append("\\tpvpara");
            }
            yOS = tableInfo.getVerAlignType();
            // Paragraph-relative or free vertical placement is written as an absolute offset
            if (yOS == -1 || verAlignTo == 2) {
                sb.append("\\tposy");
                y = tableInfo.getY();
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            } else {
                if (yOS == 0) {
                    sb.append("\\tposyt");
                } else if (yOS == 1) {
                    sb.append("\\tposyc");
                } else if (yOS == 2) {
                    sb.append("\\tposyb");
                } else if (yOS == 3) {
                    sb.append("\\tposyin");
                } else if (yOS == 4) {
                    sb.append("\\tposyout");
                }
            }
            // Distances to the surrounding text are written only when positive, scaled by
            // Units.TWIPS_PER_UNIT like the offsets.
            y = tableInfo.getLevelLeft();
            if (y > 0) {
                sb.append("\\tdfrmtxtLeft");
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            }
            y = tableInfo.getLevelRight();
            if (y > 0) {
                sb.append("\\tdfrmtxtRight");
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            }
            y = tableInfo.getLevelUp();
            if (y > 0) {
                sb.append("\\tdfrmtxtTop");
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            }
            y = tableInfo.getLevelDown();
            if (y > 0) {
                sb.append("\\tdfrmtxtBottom");
                sb.append(Math.round(y * Units.TWIPS_PER_UNIT));
            }
            if (!tableInfo.isAllowOverlap()) {
                sb.append("\\tabsnoovrlp");
                sb.append(1);
            }
        }
        return sb.toString();
    }

    /**
     * Writes a run's character style and attributes, then its revision marks. A run under revision
     * is written from its FC-specific attributes, while writeRevisionMarks still receives the
     * original run.
     */
    private void writeRunAttributes(AttributeSet2 attrs) {
        int[] rev = model.getRevision(attrs);
        AttributeSet2 attr = attrs;
        if (rev != null && (attrs instanceof Element2)) {
            attr = new ESimpleAttributeSet(((Element2) attrs).getAttributesForFC(document));
        }
        if (AttributeUtil.hasAttribute(attr, -307, document)) {
            int styleId = model.getBasedStyle(attr);
            writer.writeControlWordValue("cs", styleId);
        }
        writer.writeCharacterAttributes(attr);
        if (rev != null) {
            writeRevisionMarks(attrs, rev);
        }
    }

    private void writeText(AttributeSet2 attrs, long offset, String text) {
        // Field runs go through processText while the element has field marks; all other text goes
        // straight to emitText.
        if (flagY && model.isField(attrs)) {
            processText(attrs, offset, text);
        } else {
            emitText(attrs, offset, text);
        }
    }

    /**
     * Writes \atrfstart for each comment starting at offset whose start is not yet written;
     * booleanArray keeps each to one write.
     */
    private void writeRangeStarts(long offset) {
        for (int i = 0; i < annotationCount; i++) {
            if (!booleanArray[i] && offset == rangeStarts[i]) {
                booleanArray[i] = true;
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWordValue("atrfstart ", i);
                writer.closeGroup();
            }
        }
    }

    /**
     * Closes each comment whose range ends at offset or one past it: \atrfend, then a group with
     * the run's attributes, the comment's id, author and \chatn, and the \annotation destination
     * with \atnref and the comment's text.
     */
    private void writeRangeEnds(long offset, AttributeSet2 attrs) {
        for (int i = 0; i < annotationCount; i++) {
            if ((!booleanArray2[i]) && (offset == rangeEnds[i] || offset == rangeEnds[i] - 1)) {
                booleanArray2[i] = true;
                writer.openGroup();
                writeRunAttributes(attrs);
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWordValue("atrfend ", i);
                writer.closeGroup();
                writeAnnotationId(i);
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("annotation");
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWordValue("atnref ", i);
                writer.closeGroup();
                writeCommentAt(i);
                writer.closeGroup();
                writer.closeGroup();
            }
        }
    }

    private void writeUserProperties() {
        if (docHolder == null) {
            return;
        }
        String[] userProNames = docHolder.getSheetNames();
        if (userProNames == null || userProNames.length <= 0) {
            return;
        }
        writer.openGroup();
        writer.writeControlWord("*");
        writer.writeControlWord("userprops");
        int pos;
        int len;
        String type;
        String value;
        int i;
        String[] s;
        for (i = 0, len = userProNames.length; i < len; i++) {
            writer.writeKeywordText("propname", userProNames[i]);
            type = (String) docHolder.getOption(userProNames[i].concat(".type"));
            value = (String) docHolder.getOption(userProNames[i].concat(".value"));
            if (type != null && (s = PropertiesConstantsObj.TYPE_ARRAY) != null && s.length >= 4) {
                if (type.equalsIgnoreCase(s[1])) {
                    pos = 64;
                } else if (type.equalsIgnoreCase(s[2])) {
                    pos = 5;
                } else if (type.equalsIgnoreCase(s[3]) && (s = PropertiesConstantsObj.YES_OR_NO) != null && s.length > 1) {
                    pos = 11;
                    if (s[0].equalsIgnoreCase(value)) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                } else {
                    pos = 30;
                }
                writer.writeControlWordValue("proptype", pos);
            }
            if (value != null) {
                writer.writeKeywordText("staticval", value);
            }
        }
        writer.closeGroup();
        writer.newLine();
    }

    // Writes annotations whose range both starts and ends at the given offset.
    private void writeAnnotationStart(long pos, AttributeSet2 attrs) {
        boolean skip = false;
        for (int i = 0; i < annotationCount; i++) {
            if ((!booleanArray2[i]) && pos == rangeStarts[i]) {
                // A range ending at pos or one past it is written as a point comment with no
                // \atrfstart or \atrfend, and both written flags are set.
                if (pos == rangeEnds[i] || pos == rangeEnds[i] - 1) {
                    booleanArray2[i] = true;
                    booleanArray[i] = true;
                    if (pos == rangeEnds[i] - 1) {
                        skip = true;
                    }
                    writer.openGroup();
                    writeRunAttributes(attrs);
                    writeAnnotationId(i);
                    writer.openGroup();
                    writer.writeControlWord("*");
                    writer.writeControlWord("annotation");
                    writeCommentAt(i);
                    writer.closeGroup();
                    writer.closeGroup();
                }
            }
        }
        // When a written comment ended one past pos, comments starting here and ending two past it
        // move their start forward by one.
        if (skip) {
            advancePositions(pos);
        }
    }

    // Handles the innermost open field, or closes all open fields.
    private void closeFields(boolean end) {
        if (depth > 0) {
            if (end) {
                ElementState state = elementStack.elementAt(depth - 1);
                currentElement = state;
                // With end true, an innermost field still in its instruction switches to its
                // result, and a field in its result, including one just switched, is popped.
                if (state.charType == 19) {
                    beginFieldResult();
                }
                if (currentElement.charType == 20) {
                    popField();
                }
            } else {
                // With end false every open field is closed, innermost first.
                while (depth > 0) {
                    popField();
                }
            }
        }
    }

    /**
     * Writes the pieces in styleNames, split at comment positions, from startpos on. Before each
     * piece it writes the comments collapsed at, ending at and starting at its offset. A piece
     * that is the single character 7 is not written.
     */
    private void writeTextRuns(AttributeSet2 attrs, long startpos) {
        int size_bookmarkNames = styleNames.size();
        long pos = startpos;
        for (int i = 0; i < size_bookmarkNames; i++) {
            String piece = styleNames.elementAt(i);
            // Each piece starts where the previous one ended: pieces "ab" and "cd" from startpos
            // 10 start at 10 and 12.
            if (i != 0) {
                pos += styleNames.elementAt(i - 1).length();
            }
            writeAnnotationStart(pos, attrs);
            writeRangeEnds(pos, attrs);
            writeRangeStarts(pos);
            if (piece.length() != 1 || piece.charAt(0) != ((char) 7)) {
                writeTextPiece(attrs, pos, piece);
            }
        }
        updatePositionsPending();
    }

    // Pushes the current field, bookmark and writer state, or pops and restores the last pushed one.
    private void saveOrRestoreState(boolean push) {
        try {
            if (push) {
                CellEntry ft = new CellEntry();
                entries.addElement(ft);
                // Field state is saved only while field marks are active and bookmark state only
                // while bookmarks are open; the nested text starts with both cleared.
                if (flagY) {
                    ft.flagY = flagY;
                    for (int i = 0, max = boundaryPositions.size(); i < max; i++) {
                        ft.boundaryPositions.add(boundaryPositions.elementAt(i));
                        ft.leftTabs.add(leftTabs.get(i));
                        ft.argList.add(argList.get(i));
                    }
                    ft.cellIndex = cellIndex;
                    ft.depth = depth;
                    ft.elementStack.addAll(elementStack);
                    boundaryPositions.clear();
                    leftTabs.clear();
                    argList.clear();
                    cellIndex = 0;
                    depth = 0;
                    elementStack.clear();
                }
                if (bookmarkOpen) {
                    ft.bookmarkOpen = bookmarkOpen;
                    ft.bookmarkStartIds.addAll(bookmarkStartIds);
                    ft.bookmarkEndIds.addAll(bookmarkEndIds);
                    ft.boundaryOffsets.addAll(boundaryOffsets);
                    ft.colorRuns.addAll(colorRuns);
                    ft.bookmarkStartNames.addAll(bookmarkStartNames);
                    ft.bookmarkEndNames.addAll(bookmarkEndNames);
                    bookmarkStartIds.clear();
                    bookmarkEndIds.clear();
                    bookmarkStartNames.clear();
                    bookmarkEndNames.clear();
                    boundaryOffsets.clear();
                    colorRuns.clear();
                }
                // The hyperlink state and the writer's run state are saved and reset on every
                // push.
                ft.flagPending = flagPending;
                ft.hyperLink = hyperLink;
                ft.currentRun = currentRun;
                ft.stateFlag = writer.stateFlag;
                ft.stateCount = writer.stateCount;
                ft.runAttributes = writer.currentAttributes;
                ft.stateMode = writer.stateMode;
                ft.stateIndex = writer.stateIndex;
                ft.stateObject = writer.stateObject;
                ft.stateActive = writer.stateActive;
                flagPending = false;
                hyperLink = null;
                currentRun = null;
                writer.stateCount = 0;
                writer.currentAttributes = null;
                writer.stateFlag = false;
                writer.stateMode = 0;
                writer.stateIndex = -1;
                writer.stateObject = null;
                writer.stateActive = false;
            } else {
                // Restoring clears everything first and puts back only the parts that were saved,
                // so state created inside the nested text is discarded.
                int size = entries.size();
                if (size > 0) {
                    CellEntry ft = entries.elementAt(size - 1);
                    flagY = false;
                    boundaryPositions.clear();
                    leftTabs.clear();
                    argList.clear();
                    cellIndex = 0;
                    depth = 0;
                    elementStack.clear();
                    bookmarkOpen = false;
                    bookmarkStartIds.clear();
                    bookmarkEndIds.clear();
                    bookmarkStartNames.clear();
                    bookmarkEndNames.clear();
                    boundaryOffsets.clear();
                    colorRuns.clear();
                    flagPending = false;
                    hyperLink = null;
                    if (ft.flagY) {
                        flagY = ft.flagY;
                        for (int i = 0, max = ft.boundaryPositions.size(); i < max; i++) {
                            boundaryPositions.add(ft.boundaryPositions.elementAt(i));
                            leftTabs.add(ft.leftTabs.get(i));
                            argList.add(ft.argList.get(i));
                        }
                        cellIndex = ft.cellIndex;
                        depth = ft.depth;
                        elementStack.addAll(ft.elementStack);
                    }
                    if (ft.bookmarkOpen) {
                        bookmarkOpen = ft.bookmarkOpen;
                        bookmarkStartIds.addAll(ft.bookmarkStartIds);
                        bookmarkEndIds.addAll(ft.bookmarkEndIds);
                        boundaryOffsets.addAll(ft.boundaryOffsets);
                        colorRuns.addAll(ft.colorRuns);
                        bookmarkStartNames.addAll(ft.bookmarkStartNames);
                        bookmarkEndNames.addAll(ft.bookmarkEndNames);
                    }
                    flagPending = ft.flagPending;
                    hyperLink = ft.hyperLink;
                    currentRun = ft.currentRun;
                    writer.stateFlag = ft.stateFlag;
                    writer.stateCount = ft.stateCount;
                    writer.currentAttributes = ft.runAttributes;
                    writer.stateMode = ft.stateMode;
                    writer.stateIndex = ft.stateIndex;
                    writer.stateObject = ft.stateObject;
                    writer.stateActive = ft.stateActive;
                    entries.removeElementAt(size - 1);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Splits a run at pending comment positions into styleNames and writes the pieces; with fewer
     * than two pieces the whole text is added as a piece. styleNames is cleared afterwards for the
     * next segment.
     */
    private void writeTextSegment(AttributeSet2 attrs, long startpos, String rawtext) {
        styleNames = BookmarkSupport.splitAtPositions(rawtext, startpos, startpos + rawtext.length(), sortedPositions);
        if (styleNames == null) {
            styleNames = new Vector<>();
        }
        if (styleNames.size() < 2) {
            styleNames.addElement(rawtext);
        }
        updatePositionsPending();
        writeTextRuns(attrs, startpos);
        if (styleNames != null) {
            styleNames.clear();
        }
    }

    /**
     * Writes a run that needs bidirectional handling: the Latin bold, italic and size as \ab, \ai
     * and \afs after \ltrch, then the complex-script bold, italic, font (when attribute 108 is
     * set) and size after \rtlch, then the text. Sizes are in half points, so 12 points gives 24.
     */
    private void writeComplexTextRun(String piece, AttributeSet2 attrs) {
        writer.writeControlWord("ltrch");
        if (model.isBold(attrs, writer.currentAttributes)) {
            writer.writeControlWord("ab");
        }
        if (model.isItalic(attrs, writer.currentAttributes)) {
            writer.writeControlWord("ai");
        }
        writer.writeControlWordValue("afs", (int) (model.getFontSize(attrs, writer.currentAttributes) * 2));
        writer.writeControlWord("rtlch");
        if (model.isBoldComplexText(attrs, writer.currentAttributes)) {
            writer.writeControlWord("b");
        }
        if (model.isItalicComplexText(attrs, writer.currentAttributes)) {
            writer.writeControlWord("i");
        }
        if (AttributeUtil.hasAttribute(attrs, 108, document)) {
            writer.writeControlWordValue("f", writer.getFontIndex(model.getComplexTextName(attrs)));
        }
        writer.writeControlWordValue("fs", (int) (model.getFontSizeComplexText(attrs, writer.currentAttributes) * 2));
        writer.writeText(piece);
    }

    /**
     * Writes the sheet-table view referenced by the paragraph as a temporary type 17 shape sized
     * to the view, with layout 0 when text wraps around it and 6 otherwise.
     */
    private void writeParaWorkTable(AttributeSet2 attrs) {
        int paraworklevelTextTableRefID = model.getParaWorkTable(attrs);
        SheetTableView paraworklevelText = (SheetTableView) auxSheet2.getCellObjectForFC(91, paraworklevelTextTableRefID);
        if (paraworklevelText == null) {
            return;
        }
        ShapeObject sobj = new SolidObject(auxSheet2, 17, 1, null, null);
        sobj.setDataByPointer(paraworklevelText);
        sobj.setSize(paraworklevelText.getWPWidth(), paraworklevelText.getWPHeight());
        sobj.setLayoutType(model.isNeedRaoPai(attrs) ? (byte) 0 : (byte) 6);
        backgroundWriter.writeShape(sobj, false);
    }

    /**
     * Writes \atnid with the comment's id, \atnauthor with its author, then \chatn. The id is cut
     * from the text of the comment's first paragraph row, between the first "[" and the trailing
     * index: for comment 0 and text "[XY1]x", start 1 and end 6 - 2 - 1 = 3 give "XY". A bad range
     * or an exception gives an empty id, and a missing author gives "unKnown".
     */
    private void writeAnnotationId(int i) {
        String str;
        writer.openGroup();
        writer.writeControlWord("*");
        writer.writeControlWord("atnid");
        ShapeEditor editor = objects[i].getDataByPointer();
        ComposeElement range;
        if (editor != null && editor instanceof TextObject) {
            range = ((TextObject) editor).getRange();
        } else {
            range = null;
        }
        if (range != null) {
            int row = range.getStartParaRow(document);
            Text text = (Text) auxSheet.getCellObjectForFC(row, 1);
            str = text.getText();
            try {
                // The annotation id sits between "[" and the trailing index
                int start = str.indexOf("[") + 1;
                int end = str.length() - 2 - Integer.toString(i + 1).length();
                if (start < end && end <= str.length()) {
                    str = str.substring(start, end);
                } else {
                    str = "";
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                str = "";
            }
        } else {
            str = "";
        }
        if (str != null) {
            writer.writeText(str);
        }
        writer.closeGroup();
        if (i < annotationCount) {
            str = document.getTracker().getAuthorName(objects[i].getWpCommentAuthor());
        } else {
            str = "";
        }
        if (str == null) {
            str = "unKnown";
        }
        writer.openGroup();
        writer.writeControlWord("*");
        writer.writeControlWord("atnauthor");
        writer.writeText(str);
        writer.closeGroup();
        writer.writeControlWord("chatn");
    }

	private Vector<Long> anchorPositions;

	private IntList buffer1;

	private IntList buffer2;

	private IntList storage;

	private Vector<Long> markStartIds;

	private Vector<Long> markEndIds;

	private Vector<String> markStartNames;


	private Vector<String> rangeNames;

	private boolean flag2Set;

	private boolean flagK;

	private boolean flagL;

	private boolean trackRanges;

	private long[] longArray;

	/**
	 * Writes the comment's \atndate and \chatn, then its text. flag2Set stops comment-range
	 * tracking inside the comment's own text, and flagK lets writeRow skip the label runs of its
	 * first row.
	 */
	private void writeCommentAt(int index) {
		if (index >= this.annotationCount)
			return;
		if (this.objects[index] != null) {
			long time = this.objects[index].getWpCommentTimeByPointer();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("atndate");
			this.writer.writeText(Long.toString(FcKit.toRtfDate(time)));
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControlWord("chatn");
			this.writer.closeGroup();
			ShapeEditor data = this.objects[index].getDataByPointer();
			if (data != null && data instanceof TextObject) {
				ComposeElement range = ((TextObject) data).getRange();
				if (range != null) {
					this.flag2Set = true;
					this.flagK = true;
					this.flagL = true;
					this.writeElement(range, false);
					this.flagL = true;
					this.flagK = false;
					this.flag2Set = false;
				}
			}
		}
	}

	/**
	 * Walks a run against the field marks of the current element, cellIndex pointing at the next
	 * mark. Text before the mark is emitted; a run starting at the mark uses one character for it,
	 * opening, switching or closing a field, and recurses on the rest. Example: a 5-character run
	 * at 8 with a mark at 10 emits 2 characters, then handles the mark at 10 and goes on with the
	 * last 2. When the last mark is consumed or passed, all open fields are closed.
	 */
	private void processText(AttributeSet2 attrs, long offset, String text) {
		// With every mark consumed, the text is written plainly.
		if (this.cellIndex >= this.boundaryPositions.size()) {
			this.fieldsOpen = false;
			this.emitText(attrs, offset, text);
			return;
		}
		long boundary = this.boundaryPositions.elementAt(this.cellIndex).longValue();
		if (offset == boundary) {
			int markType = this.leftTabs.get(this.cellIndex);
			int fieldType = this.argList.get(this.cellIndex);
			// Bookmarks and comment positions at the mark's offset are written before the mark
			// changes the field state.
			if (this.bookmarkOpen) {
				this.emitBookmarks(offset);
			}
			// first() throws on an empty set, so it is read only while sortedPositions still holds
			// positions.
			if (this.trackRanges && !this.flag2Set && !this.sortedPositions.isEmpty() && this.sortedPositions.first().longValue() == offset) {
				this.finishFootnote(offset, attrs);
			}
			// 19, 20 and 21 mark a field's begin, separator and end
			if (markType == 19) {
				this.depth++;
				this.currentElement = new ElementState();
				this.currentElement.styleIndex = fieldType;
				this.currentElement.charType = 19;
				this.currentElement.startOffset = offset;
				this.elementStack.addElement(this.currentElement);
				this.maybeWriteFieldStart();
			} else if (markType == 20) {
				this.closeField(attrs, offset);
				this.beginFieldResult();
			} else if (markType == 21) {
				this.writeFormCheckBox();
				this.popField();
			}
			this.cellIndex++;
			// The mark character itself is not written.
			text = text.substring(1);
			offset += 1L;
			if (this.cellIndex == this.boundaryPositions.size()) {
				this.fieldsOpen = false;
				this.closeFields(false);
			}
		} else if (offset < boundary) {
			if (offset + text.length() <= boundary) {
				this.emitText(attrs, offset, text);
				return;
			}
			if (offset + text.length() > boundary) {
				int headLength = (int) (boundary - offset);
				this.emitText(attrs, offset, text.substring(0, headLength));
				text = text.substring(headLength);
				offset += headLength;
			}
		} else if (offset > boundary) {
			int index = this.cellIndex;
			int lastIndex = this.boundaryPositions.size() - 1;
			this.emitText(attrs, offset, text);
			if (index >= lastIndex) {
				this.fieldsOpen = false;
				this.closeFields(false);
				return;
			}
			this.cellIndex++;
			this.closeFields(true);
			return;
		}
		if (text.length() > 0) {
			this.processText(attrs, offset, text);
		}
	}

	/**
	 * Writes a run of one character class with the font keywords for its slot. An ASCII run takes
	 * the Latin font under \loch, a Latin-1 run (or a wide run outside Far East scripts) under
	 * \hich, and a wide Far East run the Asian font under \dbch; the slot carrying \f is written
	 * last. A lineBreak from 1 to 3 adds \lbr.
	 */
	private void writeFontRun(String text, char ch, String latinName, String asiaName, boolean farEast, int lineBreak) {
		int latinIndex = this.writer.getFontIndex(latinName);
		int asiaIndex = this.writer.getFontIndex(asiaName);
		String first = "loch";
		String third = "dbch";
		String second = "hich";
		int fontIndex;
		// For ASCII the order is \hich with the Latin \af, \dbch with the Asian \af, then \loch
		// with the Latin \f.
		if (ch <= 127) {
			fontIndex = latinIndex;
			third = "loch";
			first = "hich";
			second = "dbch";
		} else if (ch > 255 && farEast) {
			fontIndex = asiaIndex;
			asiaIndex = latinIndex;
		} else {
			fontIndex = latinIndex;
			second = "dbch";
			third = "hich";
		}
		this.writer.writeControlWord(first);
		this.writer.writeControlWordValue("af", latinIndex);
		this.writer.writeControlWord(second);
		this.writer.writeControlWordValue("af", asiaIndex);
		this.writer.writeControlWord(third);
		this.writer.writeControlWordValue("f", fontIndex);
		if (lineBreak > 0 && lineBreak <= 3) {
			this.writer.writeControlWordValue("lbr", lineBreak);
		}
		this.writer.writeText(text);
	}

	private void maybeWriteFieldStart() {
		// Code fields open their field group at the begin mark; other field types write none.
		if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex)) {
			this.writeFieldBegin();
		}
	}

	/**
	 * Writes a left-to-right run: complex-script bold, italic and size as \ab, \ai and \afs after
	 * \rtlch, then Latin bold, italic and size after \ltrch, then the text split by character
	 * class. Attribute -630 supplies the line-break operand; without it -1 writes no \lbr.
	 */
	private void writeRunProperties(String text, AttributeSet2 attrs) {
		this.writer.writeControlWord("rtlch");
		if (this.model.isBoldComplexText(attrs, this.writer.currentAttributes)) {
			this.writer.writeControlWord("ab");
		}
		if (this.model.isItalicComplexText(attrs, this.writer.currentAttributes)) {
			this.writer.writeControlWord("ai");
		}
		this.writer.writeControlWordValue("afs", (int) (this.model.getFontSizeComplexText(attrs, this.writer.currentAttributes) * 2.0f));
		this.writer.writeControlWord("ltrch");
		if (this.model.isBold(attrs, this.writer.currentAttributes)) {
			this.writer.writeControlWord("b");
		}
		if (this.model.isItalic(attrs, this.writer.currentAttributes)) {
			this.writer.writeControlWord("i");
		}
		this.writer.writeControlWordValue("fs", (int) (this.model.getFontSize(attrs, this.writer.currentAttributes) * 2.0f));
		String latinName = this.model.getLatinNameForFC(attrs, this.writer.currentAttributes);
		String asiaName = this.model.getAsiaNameForFC(attrs, this.writer.currentAttributes);
		boolean farEast = this.model.isFarEastScript(attrs, this.writer.currentAttributes);
		int lineBreak = AttributeUtil.hasAttribute(attrs, -630, this.document) ? this.model.getLBCOperand(attrs) : -1;
		this.writeTextWithFonts(text, latinName, asiaName, farEast, lineBreak);
	}

	/**
	 * Called at a field's separator mark, before beginFieldResult. Text fields write their
	 * collected instruction, after applyFormatSwitch, as text ending at position; types 71, 73 and
	 * 70 write a data field; types 131 to 134 write their form or add-in data, found in fieldMap
	 * by position.
	 */
	private void closeField(AttributeSet2 attrs, long position) {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			if (BookmarkSupport.isTextField(this.currentElement.styleIndex)) {
				String result = this.applyFormatSwitch(this.currentElement.text.trim());
				if (result.length() > 0) {
					// The text is placed so it ends at the separator: 12 characters before
					// position 100 start at 88.
					long start = position - result.length();
					AttributeSet2 fieldAttrs = this.currentElement.attrSet;
					this.emitText(fieldAttrs != null ? fieldAttrs : attrs, start, result);
				}
			} else if (this.currentElement.styleIndex == 71 || this.currentElement.styleIndex == 73 || this.currentElement.styleIndex == 70) {
				this.writeDataField();
			} else if (this.currentElement.styleIndex == 131) {
				this.writeFormField(position);
			} else if (this.currentElement.styleIndex == 132) {
				this.writeFormTextField(position);
			} else if (this.currentElement.styleIndex == 133) {
				this.writeFormDropDownField(position);
			} else if (this.currentElement.styleIndex == 134) {
				this.writeAddinDataField(position);
			}
		}
	}

	/**
	 * Writes a separator paragraph holding \chftnsep with the current paragraph and character
	 * attributes; writeEndnoteSeparator does the same with \chftnsepc.
	 */
	private void writeFootnoteSeparator() {
		this.writer.writeRawText(" ");
		this.writeParagraphProps(this.writer.currentAttributes, true, false);
		this.writer.openGroup();
		this.writer.writeCharacterAttributes(this.writer.currentAttributes);
		this.writer.writeRawText(" ");
		this.writer.writeControlWord("chftnsep");
		this.writer.writeRawText(" ");
		this.writer.writeControlWord("par");
		this.writer.closeGroup();
	}

	/**
	 * Called when a run reaches a pending comment position: the position is consumed, pending
	 * bookmark pieces are written, then the comments ending and starting there.
	 */
	private void finishFootnote(long position, AttributeSet2 attrs) {
		this.sortedPositions.remove(position);
		this.updatePositionsPending();
		if (this.formatNames != null) {
			this.emitNamedRanges(attrs, position);
		}
		this.writeRangeEnds(position, attrs);
		this.writeRangeStarts(position);
	}

	private void writeEndnoteSeparator() {
		this.writer.writeRawText(" ");
		this.writeParagraphProps(this.writer.currentAttributes, true, false);
		this.writer.openGroup();
		this.writer.writeCharacterAttributes(this.writer.currentAttributes);
		this.writer.writeRawText(" ");
		this.writer.writeControlWord("chftnsepc");
		this.writer.writeRawText(" ");
		this.writer.writeControlWord("par");
		this.writer.closeGroup();
	}

	/**
	 * Closes the innermost field's group for the types that opened one (code fields and types 124
	 * and 126) and removes it from elementStack.
	 */
	private void popField() {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex) || this.currentElement.styleIndex == 126 || this.currentElement.styleIndex == 124) {
				this.closeFieldGroup();
			}
			this.elementStack.removeElementAt(--this.depth);
			this.currentElement = null;
		}
	}

	private void writeTextPiece(AttributeSet2 attrs, long offset, String text) {
		// With bookmarks open, the text is split at pending bookmark starts (boundaryOffsets) and
		// ends (colorRuns) so each mark falls between pieces; with fewer than two pieces the whole
		// text is added.
		if (this.bookmarkOpen) {
			this.formatNames = BookmarkSupport.splitFieldRanges(text, offset, offset + text.length(), this.boundaryOffsets, this.colorRuns);
			if (this.formatNames == null) {
				this.formatNames = new Vector<>();
			}
			if (this.formatNames.size() < 2) {
				this.formatNames.addElement(text);
			}
			this.writeBookmarkedRuns(attrs, offset);
			this.formatNames.clear();
		} else {
			this.writeRunContent(attrs, offset, text);
		}
	}

	/**
	 * Rewrites a text field's instruction for output. A trailing "\* MERGEFORMAT" in any case is
	 * dropped. With a \@ switch, everything through the switch plus a space becomes the prefix,
	 * and the picture without its quotes is passed with it to applyPictureFormat: "DATE \@
	 * \"yyyy\"" gives prefix "DATE \@ " and picture "yyyy". An instruction starting with \@ gets a
	 * leading space. An exception returns the text as it stood.
	 */
	private String applyFormatSwitch(String code) {
		try {
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				code = code.substring(0, code.length() - "\\* MERGEFORMAT".length()).trim();
			}
			StringBuffer prefix = new StringBuffer();
			int switchIndex = code.indexOf("\\@");
			if (switchIndex >= 0) {
				if (switchIndex == 0) {
					prefix.append(" ");
				}
				prefix.append(code.substring(0, switchIndex += "\\@".length()) + " ");
				String picture = code.substring(switchIndex).trim();
				if (picture.startsWith("\"")) {
					picture = picture.substring(1);
				}
				picture = picture.endsWith("\"") ? picture.substring(0, picture.length() - 1) : picture;
				code = BookmarkSupport.applyPictureFormat(prefix.toString(), picture.trim());
			}
		} catch (Exception ignored) {}
		return code;
	}

	private void emitText(AttributeSet2 attrs, long offset, String text) {
		// Text is split at comment positions only when comments are tracked, the text is not a
		// comment's own, and the run overlaps a pending position.
		if (this.trackRanges && !this.flag2Set && BookmarkSupport.overlapsSet(offset, text.length() + offset, this.sortedPositions)) {
			this.writeTextSegment(attrs, offset, text);
		} else {
			this.writeTextPiece(attrs, offset, text);
		}
	}

	/**
	 * Switches the innermost field to its result part; code fields close their instruction group
	 * and open \fldrslt.
	 */
	private void beginFieldResult() {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			this.currentElement.charType = 20;
			if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex)) {
				this.endFieldResult();
			}
		}
	}

	/**
	 * Splits text into runs of one character class (ASCII, Latin-1, or above) and writes each
	 * through writeFontRun, the run's last character choosing the slot. Example: "ab" followed by
	 * one CJK character gives the run "ab" and then a one-character wide run. Empty text writes
	 * nothing.
	 */
	private void writeTextWithFonts(String text, String latinName, String asiaName, boolean farEast, int lineBreak) {
		int length = text.length();
		if (length == 0) {
			return;
		}
		char previous = text.charAt(0);
		int index = 0;
		while (index < length) {
			char current = text.charAt(index);
			// start a new run whenever the character range (ASCII, Latin-1, wide) changes
			if (current <= 127 && previous > 127 || current > 127 && current <= 255 && (previous <= 127 || previous > 255) || current > 255 && previous <= 255) {
				this.writeFontRun(this.charBuffer.toString(), previous, latinName, asiaName, farEast, lineBreak);
				this.charBuffer.clear();
			}
			this.charBuffer.appendChar(current);
			previous = current;
			++index;
		}
		if (this.charBuffer.size() > 0) {
			this.writeFontRun(this.charBuffer.toString(), previous, latinName, asiaName, farEast, lineBreak);
			this.charBuffer.clear();
		}
	}

	/**
	 * Writes the add-in data of the field at position as a \datafield: each character as two hex
	 * bytes, low byte first, so 'A' gives "4100". A missing field, a missing handler or empty data
	 * writes nothing; exceptions are logged.
	 */
	private void writeAddinDataField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FieldHandler handler = (FieldHandler) this.document.getHandler(4);
			if (field == null || handler == null) {
				return;
			}
			String addinData = handler.getAddinData(field);
			if (!HtmlUtils.isNotEmpty(addinData)) {
				return;
			}
			StringBuffer data = new StringBuffer();
			int length = addinData.length();
			int index = 0;
			while (index < length) {
				char ch = addinData.charAt(index);
				String hex = Integer.toHexString(ch);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				hex = Integer.toHexString(ch >> 8 & 0xFF);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				++index;
			}
			String hexData = data.toString();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("datafield");
			this.writer.writeRawText(" ");
			this.writer.writeRawText(hexData);
			this.writer.closeGroup();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Opens {\field{\*\fldinst and a space; callers finish with endFieldResult, which closes the
	 * instruction and opens \fldrslt, and closeFieldGroup, which closes \fldrslt and the field.
	 */
	private void writeFieldBegin() {
		this.writer.openGroup();
		this.writer.writeControlWord("field");
		this.writer.openGroup();
		this.writer.writeControlWord("*");
		this.writer.writeControlWord("fldinst");
		this.writer.writeRawText(" ");
	}

	/**
	 * Writes a check-box form field at position as a hex \datafield and a \formfield group with
	 * \fftype1. Wider values are written low byte first through formatTwoDigits; the name and help
	 * text are GBK-encoded, each preceded by a one-byte length and followed by 00. Exceptions are
	 * swallowed.
	 */
	private void writeFormTextField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
			if (field == null || handler == null) {
				return;
			}
			StringBuffer data = new StringBuffer();
			boolean auto = handler.isAuto(field);
			// The base flags differ for auto-sized boxes; enabled clears bit 512,
			// calculate-on-exit sets 16384 and help text sets 256. Example: an auto, enabled box
			// without the others gives 613 & ~512 = 101, written "6500".
			int flags = !auto ? 1637 : 613;
			boolean enabled = handler.isEnabled(field);
			flags = enabled ? flags & -513 : flags | 512;
			boolean calculateOnExit = handler.isCalculateOnExit(field);
			flags = calculateOnExit ? flags | 16384 : flags & -16385;
			String helpText = handler.getHelpText(field);
			if (HtmlUtils.isNotEmpty(helpText)) {
				flags |= 256;
			}
			String hex = Integer.toHexString(flags);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(flags >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			int exactlyValue = handler.getExactlyValue(field);
			// The exact size is written in half points, both in the data and as \ffhps.
			int halfPoints = exactlyValue * 2;
			hex = Integer.toHexString(halfPoints);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(halfPoints >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			String formBookmark = handler.getFormBookmark(field);
			if (formBookmark == null) {
				formBookmark = "";
			}
			byte[] nameBytes = formBookmark.getBytes("GBK");
			int nameLength = nameBytes.length;
			hex = Integer.toHexString(nameLength);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			for (int i = 0; i < nameLength; ++i) {
				hex = Integer.toHexString(nameBytes[i] & 255);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
			}
			data.append("00");
			// The checked state goes into the data as one byte and into \ffdefres1 or \ffdefres0.
			boolean checked = handler.isChecked(field);
			hex = Integer.toHexString(checked ? 1 : 0);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("000000");
			data.append("0000");
			if (HtmlUtils.isNotEmpty(helpText)) {
				byte[] helpBytes = helpText.getBytes("GBK");
				int helpLength = helpBytes.length;
				hex = Integer.toHexString(helpLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < helpLength; ++i) {
					hex = Integer.toHexString(helpBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				data.append("00");
			} else {
				data.append("0000");
			}
			data.append("0000");
			data.append("0000");
			hex = data.toString();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("datafield");
			this.writer.writeRawText(" ");
			this.writer.writeRawText(hex);
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("formfield");
			this.writer.openGroup();
			this.writer.writeControlWord("fftype1");
			this.writer.writeControlWord("ffres25");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.writeControlWord("ffownstat");
			}
			if (!enabled) {
				this.writer.writeControlWord("ffprot");
			}
			if (!auto) {
				this.writer.writeControlWord("ffsize1");
			}
			this.writer.writeControlWord("fftypetxt0");
			if (calculateOnExit) {
				this.writer.writeControlWord("ffrecalc");
			}
			this.writer.writeControlWord("ffhps" + String.valueOf(halfPoints));
			if (HtmlUtils.isNotEmpty(formBookmark)) {
				this.writer.openGroup();
				this.writer.writeControlWord("*");
				this.writer.writeControlWord("ffname");
				this.writer.writeText(formBookmark);
				this.writer.closeGroup();
			}
			this.writer.writeControlWord(checked ? "ffdefres1" : "ffdefres0");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.openGroup();
				this.writer.writeControlWord("*");
				this.writer.writeControlWord("ffstattext");
				this.writer.writeText(helpText);
				this.writer.closeGroup();
			}
			this.writer.closeGroup();
			this.writer.closeGroup();
		} catch (Exception ignored) {}
	}

	/**
	 * Writes a drop-down form field at position as a hex \datafield and a \formfield group with
	 * \fftype2 and one \ffl entry per item. A field with no items returns before anything is
	 * written.
	 */
	private void writeFormDropDownField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
			if (field == null || handler == null) {
				return;
			}
			StringBuffer data = new StringBuffer();
			boolean enabled = handler.isEnabled(field);
			int flags = enabled ? 49152 : 49664;
			boolean calculateOnExit = handler.isCalculateOnExit(field);
			flags = calculateOnExit ? flags | 16384 : flags & -16385;
			int fillingValue = handler.getDropDownFormFillingVal(field);
			// The operators bind as flags | ((fillingValue * 4 + 130) & 255): a filling value of 0
			// on an enabled field gives 49152 | 130 = 49282, written "82c0".
			flags = flags | fillingValue * 4 + 130 & 255;
			String helpText = handler.getHelpText(field);
			if (HtmlUtils.isNotEmpty(helpText)) {
				flags |= 256;
			}
			String hex = Integer.toHexString(flags);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(flags >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			data.append("0000");
			data.append("0000");
			String formBookmark = handler.getFormBookmark(field);
			if (formBookmark == null) {
				formBookmark = "";
			}
			byte[] nameBytes = formBookmark.getBytes("GBK");
			int nameLength = nameBytes.length;
			hex = Integer.toHexString(nameLength);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			for (int i = 0; i < nameLength; ++i) {
				hex = Integer.toHexString(nameBytes[i] & 255);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
			}
			data.append("00");
			data.append("0000");
			data.append("0000");
			data.append("0000");
			if (HtmlUtils.isNotEmpty(helpText)) {
				byte[] helpBytes = helpText.getBytes("GBK");
				int helpLength = helpBytes.length;
				hex = Integer.toHexString(helpLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < helpLength; ++i) {
					hex = Integer.toHexString(helpBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				data.append("00");
			} else {
				data.append("0000");
			}
			data.append("0000");
			data.append("0000");
			String[] items = handler.getDropDownItems(field);
			int itemCount = items != null ? items.length : 0;
			if (itemCount == 0) {
				return;
			}
			// The item count is written twice as one byte each, followed by one empty word per
			// item plus one, then each item as a length byte and its GBK bytes.
			data.append("0000");
			hex = Integer.toHexString(itemCount);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("00");
			hex = Integer.toHexString(itemCount);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("00");
			data.append("0000");
			for (int i = 0; i < itemCount + 1; ++i) {
				data.append("0000");
			}
			int itemIndex = 0;
			while (itemIndex < itemCount) {
				byte[] itemBytes = items[itemIndex].getBytes("GBK");
				int itemLength = itemBytes.length;
				hex = Integer.toHexString(itemLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < itemLength; ++i) {
					hex = Integer.toHexString(itemBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				++itemIndex;
			}
			hex = data.toString();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("datafield");
			this.writer.writeRawText(" ");
			this.writer.writeRawText(hex);
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControlWord("*");
			this.writer.writeControlWord("formfield");
			this.writer.openGroup();
			this.writer.writeControlWord("fftype2");
			// \ffres is written only for filling values from 1 to 24.
			if (fillingValue > 0 && fillingValue < 25) {
				this.writer.writeControlWord("ffres" + String.valueOf(fillingValue));
			}
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.writeControlWord("ffownstat");
			}
			if (!enabled) {
				this.writer.writeControlWord("ffprot");
			}
			this.writer.writeControlWord("fftypetxt0");
			if (calculateOnExit) {
				this.writer.writeControlWord("ffrecalc");
			}
			this.writer.writeControlWord("ffhaslistbox");
			if (HtmlUtils.isNotEmpty(formBookmark)) {
				this.writer.openGroup();
				this.writer.writeControlWord("*");
				this.writer.writeControlWord("ffname");
				this.writer.writeText(formBookmark);
				this.writer.closeGroup();
			}
			this.writer.writeControlWord("ffdefres0");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.openGroup();
				this.writer.writeControlWord("*");
				this.writer.writeControlWord("ffstattext");
				this.writer.writeText(helpText);
				this.writer.closeGroup();
			}
			for (int i = 0; i < itemCount; ++i) {
				this.writer.openGroup();
				this.writer.writeControlWord("*");
				this.writer.writeControlWord("ffl");
				this.writer.writeText(items[i]);
				this.writer.closeGroup();
			}
			this.writer.closeGroup();
			this.writer.closeGroup();
		} catch (Exception ignored) {}
	}

	/**
	 * Closes the \fldrslt and \field groups opened through writeFieldBegin and endFieldResult.
	 */
	private void closeFieldGroup() {
		this.writer.closeGroup();
		this.writer.closeGroup();
		if (this.flagX) {
			this.writeParagraphProps(this.writer.currentAttributes, false, false);
		}
	}


    private int level;

    private Vector<Long>   markIds;

    private boolean skipNextRun;

    private boolean skipFollowingRun;

    private boolean skipRunsEnabled;

    private boolean exportTargets;

    private boolean headerWritten;

    /**
     * Writes a text form field at index as a hex \datafield and a \formfield group with \fftype0.
     * Form types 1 to 5 choose both the base flags and \fftypetxt1 to \fftypetxt5, any other type
     * \fftypetxt0. Enabled, calculate-on-exit and help text change bits 512, 16384 and 256 as in
     * the other form writers.
     */
    private void writeFormField(long index) {
        try {
            Field field = this.fieldMap.get(index);
            FormFieldHandler handler = (FormFieldHandler)this.document.getHandler(25);
            if (field == null || handler == null) {
                return;
            }
            // hex-encoded form field data for the datafield group
            StringBuffer buffer = new StringBuffer();
            int formType = handler.getFormType(field);
            int type = 0;
            if (formType == 1) {
                type = 2048;
            } else if (formType == 2) {
                type = 4352;
            } else if (formType == 3) {
                type = 6912;
            } else if (formType == 4) {
                type = 8960;
            } else if (formType == 5) {
                type = 11008;
            } else {
                type = 256;
            }
            boolean enabled = handler.isEnabled(field);
            type = enabled ? (type & -513) : (type | 512);
            boolean calculateOnExit = handler.isCalculateOnExit(field);
            type = calculateOnExit ? (type | 16384) : (type & -16385);
            String helpText = handler.getHelpText(field);
            if (HtmlUtils.isNotEmpty(helpText)) {
                type |= 256;
            }
            buffer.append(this.formatTwoDigits(Integer.toHexString(type)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(type >> 8 & 255)));
            int maxLen = handler.getMaxLen(field);
            // An unlimited maximum (Integer.MAX_VALUE) or a negative one writes 0; larger values
            // are capped at 32767.
            if (maxLen == Integer.MAX_VALUE) {
                maxLen = 0;
            }
            if (maxLen > Short.MAX_VALUE) {
                maxLen = 32767;
            }
            if (maxLen < 0) {
                maxLen = 0;
            }
            buffer.append(this.formatTwoDigits(Integer.toHexString(maxLen)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(maxLen >> 8 & 255)));
            buffer.append("0000");
            buffer.append("0000");
            String formBookmark = handler.getFormBookmark(field);
            if (formBookmark == null) {
                formBookmark = "";
            }
            byte[] anArray = formBookmark.getBytes("GBK");
            int n = anArray.length;
            buffer.append(this.formatTwoDigits(Integer.toHexString(n)));
            for (int i = 0; i < n; ++i) {
                buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[i] & 255)));
            }
            buffer.append("00");
            String defaultText = handler.getDefaultText(field);
            if (defaultText == null) {
                defaultText = "";
            }
            // The default text's length is written as two bytes, then each character as two bytes:
            // a double-byte GBK character with its bytes reversed, a single-byte one followed by
            // 00, so "A" gives "4100".
            int length = defaultText.length();
            buffer.append(this.formatTwoDigits(Integer.toHexString(length)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(length >> 8 & 255)));
            int pos = 0;
            while (pos < length) {
                byte[] array = defaultText.substring(pos, pos + 1).getBytes("GBK");
                if (array.length == 2) {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[1] & 255)));
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[0] & 255)));
                } else {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[0] & 255)));
                    buffer.append("00");
                }
                pos++;
            }
            buffer.append("0000");
            // The text format string is written like the name: a length byte, its GBK bytes and
            // 00.
            String textFormat = BookmarkSupport.formatTextFormat(formType, handler.getTextFormFormat(field), false);
            anArray = textFormat.getBytes("GBK");
            int n2 = anArray.length;
            buffer.append(this.formatTwoDigits(Integer.toHexString(n2)));
            for (int j = 0; j < n2; ++j) {
                buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[j] & 255)));
            }
            buffer.append("00");
            buffer.append("0000");
            if (HtmlUtils.isNotEmpty(helpText)) {
                anArray = helpText.getBytes("GBK");
                n2 = anArray.length;
                buffer.append(this.formatTwoDigits(Integer.toHexString(n2)));
                int k = 0;
                while (k < n2) {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[k] & 255)));
                    ++k;
                }
                buffer.append("00");
            } else {
                buffer.append("0000");
            }
            buffer.append("0000").append("0000");
            this.writer.openGroup();
            this.writer.writeControlWord("*");
            this.writer.writeControlWord("datafield");
            this.writer.writeRawText(" ");
            this.writer.writeRawText(buffer.toString());
            this.writer.closeGroup();
            this.writer.openGroup();
            this.writer.writeControlWord("*");
            this.writer.writeControlWord("formfield");
            this.writer.openGroup();
            this.writer.writeControlWord("fftype0");
            if (HtmlUtils.isNotEmpty(helpText)) {
                this.writer.writeControlWord("ffownstat");
            }
            if (!enabled) {
                this.writer.writeControlWord("ffprot");
            }
            if (formType == 1) {
                this.writer.writeControlWord("fftypetxt1");
            } else if (formType == 2) {
                this.writer.writeControlWord("fftypetxt2");
            } else if (formType == 3) {
                this.writer.writeControlWord("fftypetxt3");
            } else if (formType == 4) {
                this.writer.writeControlWord("fftypetxt4");
            } else if (formType == 5) {
                this.writer.writeControlWord("fftypetxt5");
            } else {
                this.writer.writeControlWord("fftypetxt0");
            }
            if (calculateOnExit) {
                this.writer.writeControlWord("ffrecalc");
            }
            this.writer.writeControlWord("ffmaxlen" + String.valueOf(maxLen));
            if (HtmlUtils.isNotEmpty(formBookmark)) {
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("ffname");
                this.writer.writeText(formBookmark);
                this.writer.closeGroup();
            }
            if (HtmlUtils.isNotEmpty(defaultText)) {
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("ffdeftext");
                this.writer.writeText(defaultText);
                this.writer.closeGroup();
            }
            if (HtmlUtils.isNotEmpty(textFormat)) {
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("ffformat");
                this.writer.writeText(textFormat);
                this.writer.closeGroup();
            }
            if (HtmlUtils.isNotEmpty(helpText)) {
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("ffstattext");
                this.writer.writeText(helpText);
                this.writer.closeGroup();
            }
            this.writer.closeGroup();
            this.writer.closeGroup();
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Ends a field's instruction and starts its result; pairs with writeFieldBegin.
     */
    private void endFieldResult() {
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("fldrslt");
        this.writer.writeRawText(" ");
    }

    private void writeFormCheckBox() {
        try {
            if (this.depth > 0) {
                this.currentElement = this.elementStack.elementAt(this.depth - 1);
                if (this.currentElement.styleIndex == 126 && this.currentElement.keys.size() > 0) {
                    this.writeFieldBegin();
                    StringBuffer sb = new StringBuffer();
                    int n = this.currentElement.keys.size();
                    for (int i = 0; i < n; ++i) {
                        sb.append(this.currentElement.keys.elementAt(i));
                    }
                    String value = "MACROBUTTON emptymacro " + sb.toString();
                    this.writeChars(this.currentElement.childValues.elementAt(0), value);
                } else {
                    if (this.currentElement.styleIndex != 124 || this.currentElement.childValues.size() <= 0 || this.currentElement.children.size() <= 0) {
                        return;
                    }
                    this.writeFieldBegin();
                    float fontSize = this.model.getFontSize(this.currentElement.childValues.elementAt(0), this.writer.currentAttributes);
                    this.writeChars(this.currentElement.children.elementAt(0), "FORMCHECKBOX");
                    this.writer.openGroup();
                    this.writer.writeControlWord("*");
                    this.writer.writeControlWord("formfield");
                    this.writer.openGroup();
                    this.writer.writeControlWord("fftype1");
                    this.writer.writeControlWord("ffres25");
                    this.writer.writeControlWord("ffsize1");
                    this.writer.writeControlWord("fftypetxt0");
                    this.writer.writeControlWord("ffhps" + String.valueOf((int)(fontSize * 2.0f)));
                    if (this.currentElement.keys.elementAt(0).charAt(0) == '\uf052') {
                        this.writer.writeControlWord("ffdefres1");
                    } else {
                        this.writer.writeControlWord("ffdefres0");
                    }
                    this.writer.closeGroup();
                    this.writer.closeGroup();
                }
                // The result group opened here is closed by popField right after.
                this.endFieldResult();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Writes a section's numbered elements from system sheet rows 102 and 103, starting at the
     * section's base column; row 102 entries get indexes 0 to 3 and row 103 entries 4 to 7. With
     * odd and even pages, the elements at column and column + 1 are written as 1, 0, 5 and 4;
     * otherwise only those at column + 1, as 2 and 6. The elements at column + 2 are written as 3
     * and 7. Nothing is written when cell (102, 0) is empty.
     */
    private void writeTableCells(int column, boolean flag) {
        if (this.auxSheet.getCellObjectForFC(102, 0) == null) {
            return;
        }
        if (this.model.getSectionOddEvenPage(this.document)) {
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column), 1, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 1), 0, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column), 5, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 1), 4, flag);
        } else {
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 1), 2, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 1), 6, flag);
        }
        this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 2), 3, flag);
        this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 2), 7, flag);
    }

    /**
     * Writes one run's characters in a group of their own. With a replacement font (attribute 109)
     * that is available, each character becomes a SYMBOL field naming that font and the run's
     * size; characters from 61472 to 61695 move down by 61440, so 61505 becomes 65. Otherwise the
     * run may be skipped through the skip flags, may lose one trailing line break at a row end,
     * and goes to writeComplexTextRun when it needs bidi handling or writeRunProperties when not.
     */
    private void writeChars(AttributeSet2 attrs, String text2) {
        boolean flag = AttributeUtil.hasAttribute(attrs, 109, this.document);
        String replaceFontName = null;
        if (flag) {
            replaceFontName = this.model.getReplaceFontName(attrs);
            if (!FontUtil.isAvailableFont(replaceFontName)) {
                flag = false;
            } else {
                // Registers the replacement font so the font table includes it.
                this.writer.getFontIndex(replaceFontName);
            }
        }
        if (flag) {
            float fontSize = this.model.getFontSize(attrs);
            this.writer.openGroup();
            this.writeRunAttributes(attrs);
            int length = text2.length();
            int pos = 0;
            while (pos < length) {
                this.writeFieldBegin();
                int charCode = text2.charAt(pos);
                if (charCode >= 61472 && charCode <= 61695) {
                    charCode -= 61440;
                }
                this.writer.writeRawText("SYMBOL " + charCode + " \\\\f \"" + replaceFontName + "\"" + " \\\\s " + fontSize);
                this.endFieldResult();
                this.closeFieldGroup();
                ++pos;
            }
        } else {
            // Each skip flag drops one run and clears itself; skipNextRun is checked first.
            if (this.skipRunsEnabled && (this.skipNextRun || this.skipFollowingRun)) {
                if (this.skipNextRun) {
                    this.skipNextRun = false;
                    return;
                }
                if (this.skipFollowingRun) {
                    this.skipFollowingRun = false;
                    return;
                }
            }
            int length = text2.length();
            if (this.atRowEnd && length > 0 && (text2.endsWith(TextConstants.newlineString) || text2.endsWith(TextConstants.carriageReturnString))) {
                text2 = text2.substring(0, --length);
            }
            if (length <= 0) {
                return;
            }
            this.writer.openGroup();
            this.writeRunAttributes(attrs);
            if (!(this.model.getTextBidiJoint(attrs) == 1 || Bidi.requiresBidi(text2.toCharArray(), 0, length))) {
                this.writeRunProperties(text2, attrs);
            } else {
                this.writeComplexTextRun(text2, attrs);
            }
        }
        this.writer.closeGroup();
    }

    /**
     * Writes one numbered section element as a group through writeElement. On the first section,
     * an element of one character is skipped, but still written as a bare numbered group once an
     * element of its group has been written (indexes 0 to 3 after headerWritten, 4 to 7 after
     * fieldDone).
     */
    private void writeCellElement(ComposeElement element, int index, boolean flag) {
        if (element == null) {
            return;
        }
        if (flag && element.getLength(this.document) == 1L) {
            if (this.headerWritten && index <= 3 || this.fieldDone && index > 3) {
                this.writer.openGroup();
                this.writer.writeNumber(index);
                this.writer.closeGroup();
            }
            return;
        }
        this.writer.openGroup();
        this.writer.writeNumber(index);
        // its anchors, links and fields as a note's: the body's fields wait (a header is written before its section's body)
        this.writeElement(element, true);
        this.writer.closeGroup();
        if (index <= 3) {
            this.headerWritten = true;
        } else {
            this.fieldDone = true;
        }
    }

    /**
     * Opens a HYPERLINK field for a run and writes the run as its result; the field stays open
     * (flagPending) so following runs with the same link join it. A link without a relative
     * address is written as plain text. Exceptions are logged.
     */
    private void writeHyperlink(AttributeSet2 attrs, long pos2, String text, HyperLink hyperLink) {
        try {
            String value = hyperLink.getRelativeAddress(this.baseAddress);
            if (value == null) {
                this.writeText(attrs, pos2, text);
                return;
            }
            this.flagPending = true;
            this.hyperLink = hyperLink;
            int n = hyperLink.getHyperlinkIndex();
            String value3 = hyperLink.getTipText();
            // Index 0 or 2 with an address starting with "#" and holding no dot is a link within
            // the document, handled like index 1.
            if (n == 0 || n == 2) {
                String hyperlinkAddress = hyperLink.getHyperlinkAddress();
                if (hyperlinkAddress.startsWith("#") && hyperlinkAddress.indexOf(".") < 0) {
                    n = 1;
                }
            }
            String value4;
            if (n == 0 || n == 2) {
                String lowerCase = value.toLowerCase();
                if (!lowerCase.startsWith("http:") && !lowerCase.startsWith("www.")) {
                    StringBuffer sb = new StringBuffer();
                    int length = value.length();
                    int i = 0;
                    while (i < length) {
                        char c = value.charAt(i);
                        if (c == '\\') {
                            sb.append('\\');
                        }
                        sb.append(c);
                        ++i;
                    }
                    value = sb.toString();
                }
                value4 = "HYPERLINK \"" + value + "\"";
            } else if (n == 1) {
                // A link of type 1 names its bookmark, or "_Top" when it has none and its WP type
                // is 0; types 0 and 2 use the address itself.
                int hyperlinkType = hyperLink.getHyperlinkType();
                if (hyperlinkType == 1) {
                    value4 = hyperLink.getWPBookmartName();
                    if (value4 == null && hyperLink.getWPType() == 0) {
                        value4 = "_Top";
                    }
                } else if (hyperlinkType == 0 || hyperlinkType == 2) {
                    value4 = value;
                } else {
                    value4 = " ";
                }
                value4 = "HYPERLINK  \\l " + "\"" + value4 + "\"";
            } else if (n == 3) {
                String lowerCase2 = value.toLowerCase();
                // Mail addresses without "mailto:" get that prefix.
                if (lowerCase2.indexOf("mailto:") < 0) {
                    value4 = "HYPERLINK \"mailto:" + value + "\"";
                } else {
                    value4 = "HYPERLINK \"" + value + "\"";
                }
            } else {
                value4 = "";
            }
            // The tip text goes into an \o switch with straight and curly double quotes and
            // backslashes escaped.
            if (value3 != null && value3.length() > 0) {
                StringBuffer buffer = new StringBuffer();
                int length2 = value3.length();
                int j = 0;
                while (j < length2) {
                    char c2 = value3.charAt(j);
                    if (c2 == '\u201c' || c2 == '\u201d' || c2 == '\"' || c2 == '\\') {
                        buffer.append('\\');
                    }
                    buffer.append(c2);
                    ++j;
                }
                value4 = value4 + " \\o " + "\"" + buffer.toString() + "\"";
            }
            this.writeFieldBegin();
            this.writer.openGroup();
            this.writeRunAttributes(attrs);
            this.writer.writeText(value4);
            this.writer.closeGroup();
            this.endFieldResult();
            this.writeText(attrs, pos2, text);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Chooses how a run is written: ruby text, enclosed characters and combined characters as EQ
     * fields; attribute 16040 value 2 or 1 as footnote or endnote references; an anchored shape
     * alone. Otherwise a target object and a paragraph work table are written first when present,
     * then the characters. After a target object or a work table, pending bookmark ends one past
     * index are written.
     */
    private void writeRunContent(AttributeSet2 attrs, long index, String text) {
        int n = this.model.getAutoshape(attrs);
        if (this.model.getPinYin(attrs) != null) {
            this.writeEqField(attrs, text);
        } else if (this.model.getCircledCharStyle(attrs) > 0) {
            this.writeEqField(attrs, text, 0);
        } else if (this.model.isUnitedChar(attrs)) {
            this.writeEqField(attrs, text, 1);
        } else {
            boolean flag;
            if (AttributeUtil.hasAttributeValue(attrs, 16040, 2, this.document)) {
                flag = true;
            } else if (AttributeUtil.hasAttributeValue(attrs, 16040, 1, this.document)) {
                flag = false;
            } else {
                if (n != -2) {
                    this.writer.openGroup();
                    this.writeRunAttributes(attrs);
                    this.writeObject(n, index, false);
                    this.writer.closeGroup();
                    return;
                }
                if (this.exportTargets) {
                    int target = this.model.getTarget(attrs);
                    if (target > 0) {
                        this.writer.openGroup();
                        this.writeRunAttributes(attrs);
                        this.writeObject(target, index, true);
                        this.writer.closeGroup();
                        if (this.bookmarkOpen) {
                            this.writeBookmarkEnds(index + 1L);
                        }
                    }
                }
                if (this.writer.currentAttributes != null && this.model.getParaSpecialType(this.writer.currentAttributes) == -48) {
                    this.writer.openGroup();
                    this.writeRunAttributes(attrs);
                    this.writeParaWorkTable(this.writer.currentAttributes);
                    this.writer.closeGroup();
                    if (this.bookmarkOpen) {
                        this.writeBookmarkEnds(index + 1L);
                    }
                }
                this.writeChars(attrs, text);
                return;
            }
            this.writeNoteText(text, index, attrs, flag);
        }
    }

    /**
     * Writes the \info group from the document holder: named strings, three times, \version1,
     * editing minutes and more strings. \edmins is the holder's total time divided by 60 with
     * integer division, so 3599 gives 59.
     */
    private void writeDocInfo() {
        if (this.docHolder != null) {
            DoorsRegistry.register(this.docHolder);
            this.writer.openGroup();
            this.writer.writeControlWord("info");
            String value = DoorsInfoAccessor.getTitle(this.docHolder);
            this.writer.writeNamedString("title", value);
            String value2 = DoorsInfoAccessor.getLocation(this.docHolder);
            this.writer.writeNamedString("subject", value2);
            value2 = DoorsInfoAccessor.getVersion(this.docHolder);
            this.writer.writeNamedString("author", value2);
            value2 = DoorsInfoAccessor.getOwner(this.docHolder);
            this.writer.writeNamedString("keywords", value2);
            value2 = DoorsInfoAccessor.getKeywords(this.docHolder);
            this.writer.writeNamedString("doccomm", value2);
            value2 = DoorsInfoAccessor.getUserName();
            this.writer.writeNamedString("operator", value2);
            this.writer.writeTime("creatim", DoorsInfoAccessor.getModifiedTime(this.docHolder));
            this.writer.writeTime("revtim", DoorsInfoAccessor.getCreateTime(this.docHolder));
            this.writer.writeTime("printim", DoorsInfoAccessor.getSavedTime(this.docHolder));
            this.writer.writeIntProperty("version", 1);
            int n = (int)DoorsInfoAccessor.getTotalTime(this.docHolder);
            this.writer.writeIntProperty("edmins", n / 60);
            value2 = DoorsInfoAccessor.getAuthor(this.docHolder);
            this.writer.writeNamedString("manager", value2);
            value2 = DoorsInfoAccessor.getSubject(this.docHolder);
            this.writer.writeNamedString("company", value2);
            value2 = DoorsInfoAccessor.getComment(this.docHolder);
            this.writer.writeNamedString("category", value2);
            this.writer.closeGroup();
            this.writer.newLine();
        }
    }

    /**
     * Moves forward by one the start of each unwritten comment that starts at fromIndex and ends
     * two past it.
     */
    private void advancePositions(long fromIndex) {
        for (int i = 0; i < this.annotationCount; ++i) {
            if (!this.booleanArray2[i] && fromIndex == this.rangeStarts[i] && fromIndex == this.rangeEnds[i] - 2L) {
                this.rangeStarts[i] += 1L;
            }
        }
    }

    /**
     * Writes one run of a paragraph. The run's link is its anchored shape's link, or else its own;
     * an open hyperlink field is closed when the run has no link or a different one (compared by
     * hashCode), and a new field is opened for a new link. Afterwards pending bookmarks at the
     * run's end offset are written.
     */
    private void writeTextRun(Element2 run, long pos2, String text) {
        AttributeSet2 attrs = run.getAttributes();
        HyperLink hyperLink = this.getShapeHyperLink(attrs, pos2);
        if (hyperLink == null) {
            hyperLink = this.model.getHyperLink(attrs);
        }
        if (this.flagPending && hyperLink == null) {
            this.flagPending = false;
            this.hyperLink = null;
            this.closeFieldGroup();
        }
        if (this.bookmarksEnabled) {
            this.removeMark(pos2, 1);
            this.removeMark(pos2, 0);
        }
        if (hyperLink != null) {
            if (this.flagPending) {
                if (this.hyperLink == null || this.hyperLink.hashCode() == hyperLink.hashCode()) {
                    this.writeText(attrs, pos2, text);
                } else {
                    this.closeFieldGroup();
                    this.flagPending = false;
                    this.hyperLink = null;
                    this.writeHyperlink(attrs, pos2, text, hyperLink);
                }
            } else {
                this.writeHyperlink(attrs, pos2, text, hyperLink);
            }
        } else {
            this.writeText(attrs, pos2, text);
        }
        if (this.bookmarkOpen) {
            this.emitBookmarks(pos2 + text.length());
        }
    }

    /**
     * Collects the bookmarks of aux column n: their start and end offsets and names go into the
     * three lists in the same order. Bookmarks of type 7 or 8 are left out; an exception is logged
     * and keeps what was collected so far.
     */
    private void collectBookmarks(int n, Vector<Long> vector2, Vector<Long> vector3, Vector<String> vector4) {
        try {
            int columnCount = this.auxSheet2.getColumnCount(n);
            if (columnCount < 1) {
                return;
            }
            Object[] objects = this.auxSheet2.getSingleRowObjectForFC(n);
            int i = 0;
            while (i < columnCount) {
                Bookmark bookmark = (Bookmark)objects[i];
                if (bookmark != null) {
                    int type = bookmark.getType();
                    if (type != 7 && type != 8) {
                        long position = this.document.getPosition(bookmark.getStart());
                        long position2 = this.document.getPosition(bookmark.getEnd());
                        vector2.addElement(position);
                        vector3.addElement(position2);
                        vector4.addElement(bookmark.getName());
                    }
                }
                ++i;
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private boolean useUtf8;

    private SpreadsheetBook spreadsheet;

    private boolean[] secondaryFlags;

    /**
     * Writes the \listtable: first a \listpicture group with each distinct bullet picture of the
     * lists in aux column 52, then each top-level list (parent -1), then the list overrides.
     * Levels are read from rows 53 to 61, and a list's scan stops at its first missing level.
     * Relative picture paths get the default storage path, and pictures of size 0 are skipped. A
     * path containing ENTRY_SEPARATOR gets "." and the level's ID path appended, which is split
     * off again when the picture is written.
     */
    private void writePictures() {
        try {
            int columns = this.auxSheet2.getColumnCount(52);
            if (columns < 1) {
                return;
            }
            this.writer.openGroup();
            this.writer.writeControlWord("*");
            this.writer.writeControlWord("listtable");
            Vector<String> pictures = null;
            for (int i = 0; i < columns; i++) {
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
                    if (PictureStreamUtil.getPictureSize(name, 4) <= 0L)
                        continue;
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
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("listpicture");
                int count = pictures.size();
                for (int k = 0; k < count; k++) {
                    String str = pictures.elementAt(k);
                    if (str.indexOf(FileConstants.ENTRY_SEPARATOR) != -1) {
                        // the ID path was appended after the last separator
                        int end = str.indexOf(".", str.lastIndexOf(FileConstants.ENTRY_SEPARATOR));
                        this.backgroundWriter.writeBulletPicture(FileConstants.findPicturePath(str.substring(end + 1), str.substring(0, end)));
                        continue;
                    }
                    this.backgroundWriter.writeBulletPicture(str);
                }
                this.writer.closeGroup();
            }
            for (int i = 0; i < columns; i++) {
                BulletCellObject bullet = (BulletCellObject)auxSheet2.getCellObjectForFC(52, i);
                if (bullet != null && bullet.getParentIndex() == -1) {
                    writer.writeList(bullet, i);
                }
            }
            this.writer.closeGroup();
            this.writer.newLine();
            this.writer.writeListOverrides(columns);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Builds the \clbrdr* keywords for one cell. Each side uses the cell's own border first.
     * Without a backup attribute the side is written as \brdrnone. On an outer edge, with flag
     * false, only the backup's border is used, and nothing is written when the backup has none.
     * Interior sides fall back to the table's inner horizontal or vertical border. A table's unset
     * side or inner line (-2 with no width) is not written, so it keeps the table's default, no line.
     */
    private void appendCellBorders(StringBuffer output, DCellAttr mainAttr, DCellAttr backupAttr, int col, int row, int totalCols, int totalRows, DoorsSheet sheet, boolean flag, int pos) {
        int borderStyle = -2;
        float borderWidth = 0.0f;
        Color borderColor = null;
        int tColordStyle = -2;
        float tColorWidth = 0.0f;
        Color tColorColor = null;
        // The sheet's inner horizontal border comes from (203, 18) to (203, 20) and its inner
        // vertical border from (203, 21) to (203, 23); style -2 means unset.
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
            if (backupAttr.hasTopB && (backupAttr.tbType != -2 || backupAttr.tbWidth > 0)) {
                output.append("\\clbrdrt");
                appendBorder(output, backupAttr.tbType, backupAttr.tbWidth, backupAttr.tbColor);
            }
        } else if (borderStyle != -2 || sheet.getCellObjectForFC(203, 20) instanceof Float) {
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
                if (backupAttr.hasLeftB && (backupAttr.lbType != -2 || backupAttr.lbWidth > 0)) {
                    output.append("\\clbrdrl");
                    appendBorder(output, backupAttr.lbType, backupAttr.lbWidth, backupAttr.lbColor);
                }
            } else if (tColordStyle != -2 || sheet.getCellObjectForFC(203, 23) instanceof Float) {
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
            if (backupAttr.hasBottomB && (backupAttr.bbType != -2 || backupAttr.bbWidth > 0)) {
                output.append("\\clbrdrb");
                appendBorder(output, backupAttr.bbType, backupAttr.bbWidth, backupAttr.bbColor);
            }
        } else if (borderStyle != -2 || sheet.getCellObjectForFC(203, 20) instanceof Float) {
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
            // pos is the cell's end column, so the right edge counts as outer when it equals
            // totalCols.
            if (pos == totalCols && !flag) {
                if (backupAttr.hasRightB && (backupAttr.rbType != -2 || backupAttr.rbWidth > 0)) {
                    output.append("\\clbrdrr");
                    appendBorder(output, backupAttr.rbType, backupAttr.rbWidth, backupAttr.rbColor);
                }
            } else if (tColordStyle != -2 || sheet.getCellObjectForFC(203, 23) instanceof Float) {
                output.append("\\clbrdrr");
                appendBorder(output, tColordStyle, tColorWidth, tColorColor);
            }
        }
        // Diagonals come only from the cell's own attributes or the backup, never from the sheet's
        // inner borders.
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

    /**
     * Writes note reference runs in one group with the run's attributes. getNoteRunLength splits
     * the text into references; each writes \chftn or its first character, and in the main text
     * (area type 0) the note's content follows its mark through writeFootnote. The remaining
     * characters of a piece are written as text. The loop stops on a length that is zero or longer
     * than the text left.
     */
    private void writeNoteText(String str, long start, AttributeSet2 attr, boolean on) {
        Element2 noteEl;

        int total = str.length();
        boolean writeNotes = ElementFactory.getAreaType(start) == 0L;

        int noteType = this.model.getNoteTextType(attr);
        int subLen = BookmarkSupport.getNoteRunLength(
                this.document, noteType, start, total, on);
        this.writer.openGroup();
        writeRunAttributes(attr);
        for (; total > 0 && subLen > 0 && subLen <= total;
             total -= subLen,
                     subLen = BookmarkSupport.getNoteRunLength(this.document, noteType, start, total, on)) {
            String text = this.document.getTextString(start, subLen);
            // Type 1 writes \chftn in place of the mark character. In a note's own text (a run of
            // one character each) the mark is the note's first character; the text after it is text.
            Element2 own = writeNotes ? null : on ? this.document.getFootNote(start) : this.document.getEndNote(start);
            if (noteType == 1 && (own == null || own.getStartOffset(this.document) == start)) {
                this.writer.writeControlWord("chftn");
            } else {
                writeChars(attr, text.substring(0, 1));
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
                writeChars(attr, text.substring(1));
            }
            start += subLen;
        }
        this.writer.closeGroup();
    }


    /**
     * Adds each field of aux column `column` to the mark lists: a field with start < separator <
     * end gives marks 19, 20 and 21, and a resultless field with no separator gives 19 and 21.
     * Separator and end offsets are one less than their ids' positions. Marks go first when the
     * field ends before the first mark, between two marks when it lies strictly inside their gap,
     * and at the end otherwise. Example: marks {5, 9, 20} and a field at 10, 12, 15 go between 9
     * and 20.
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
                if (end > middle && middle > start && start >= 0L) {
                    // find where the field's positions go so the vector stays ordered
                    int n = -1;
                    int count1 = vector.size();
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
                    // Only fields with a separator enter fieldMap, keyed by the separator offset
                    // that closeField receives.
                    this.fieldMap.put(middle, field);
                    continue;
                }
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
     * Writes a note's text in a \footnote destination, with \ftnalt for endnotes; inFootnote is
     * set while its rows are written.
     */
    private void writeFootnote(ComposeElement element, boolean on) {
        this.writer.openGroup();
        this.writer.writeControlWord("footnote");
        if (!on) {
            this.writer.writeControlWord("ftnalt");
        }
        // in its mark's group (writeNoteText): the note's runs write only what they set, so they start from plain text
        this.writer.writeControlWord("plain");
        this.writer.writeRawText(" ");
        this.inFootnote = true;
        writeElement(element, true);
        this.inFootnote = false;
        this.writer.closeGroup();
    }

    private boolean inFootnote;

    /**
     * Writes the four separator destinations \ftnsep, \ftnsepc, \aftnsep and \aftnsepc, the
     * continuation ones holding \chftnsepc.
     */
    private void writeNoteSeparators() {
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("ftnsep");
        writeFootnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("ftnsepc");
        writeEndnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("aftnsep");
        writeFootnoteSeparator();
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("aftnsepc");
        writeEndnoteSeparator();
        this.writer.closeGroup();
    }

    /**
     * Appends a table's outer borders from its attribute, each unless its type is -2, and its
     * inner horizontal and vertical borders from sheet cells (203, 18) to (203, 23) when their
     * styles are 0 or above. The vertical line takes the horizontal line's color when it has none
     * of its own.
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
     * Writes a shape through the shape writer: with z it is found by target index and offset,
     * otherwise it is aux column 49 at index. For a type 15 shape with layout 6 one more group is
     * closed afterwards.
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
            boolean open = op.getObjectType() == 15 && op.getLayoutType() == 6;
            this.backgroundWriter.writeShape(op, false);
            if (open) {
                this.writer.closeGroup();
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Looks up the \ts id written for a table-style look index; -1 when there is none.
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

    private boolean rowOpen;

    /**
     * saveOrRestoreState(true) and saveOrRestoreState(false) must stay paired around the body. OLE
     * links, anchors and fields are narrowed to the element's offsets before its rows are written.
     */
    private void writeElement(ComposeElement element, boolean note) {
        this.inElement = true;
        saveOrRestoreState(true);
        long start = element.getStartOffset(this.document);
        long end = element.getEndOffset(this.document);
        filterOleLinks(start, end);
        collectBookmarksInRange(start, end);
        collectFieldsInRange(start, end);
        writeElementRows(element, note);
        saveOrRestoreState(false);
        this.inElement = false;
    }


    /**
     * Returns the table-style name for index, or an empty string when index is outside
     * RtfTokens.NAMES.
     */
    private String getNameByIndex(int index) {
        boolean isEnv =
                (index >= 0) &&
                (index < RtfTokens.NAMES.length);
        return isEnv ? RtfTokens.NAMES[index] : "";
    }

    /**
     * Writes \pard and a paragraph's properties and makes them the writer's current attributes for
     * the runs that follow. A paragraph under revision is written from its FC-specific attributes.
     * Inside a table it adds \intbl and the table's \yts; \itap is written whenever the nest level
     * is not 1, so \itap0 outside tables. Revision type 17 adds \prauth, \prdate and the previous
     * properties as \oldpprops.
     */
    private void writeParagraphProps(AttributeSet2 attr, boolean ignoreBASED, boolean res) {
        this.writer.currentAttributes = attr;
        int[] revision = null;

        if (!ignoreBASED) {
            revision = this.model.getRevision(attr);
            if (revision != null && attr instanceof Element2) {
                this.writer.currentAttributes = new ESimpleAttributeSet(((Element2)attr).getAttributesForFC(this.document));
            }
        }
        this.writer.writeControlWord("pard");
        int based = this.model.getBasedStyle(this.writer.currentAttributes);
        // Style 0 is the default and writes no \s.
        if (based > 0) {
            this.writer.writeControlWordValue("s", based);
        }
        if (this.writer.nestLevel > 0) {
            this.writer.writeControlWord("intbl");
            if (this.currentIndex > -1) {
                this.writer.writeControlWordValue("yts", this.currentIndex);
            }
        }
        if (this.writer.nestLevel != 1) {
            this.writer.writeControlWordValue("itap", this.writer.nestLevel);
        }
        this.writer.writeParagraphAttributes(this.writer.currentAttributes, ignoreBASED, res);
        if (!ignoreBASED && revision != null &&
                revision[1] == 17) {
            int author = revision[0] + 1;
            int date = FcKit.toRtfDate(this.model.getRevisionTime(revision, 0));
            this.writer.writeControlWordValue("prauth", author);
            this.writer.writeControlWordValue("prdate", date);
            int revIndex = AttributeUtil.getAttr(attr.getOtherAttr(), 16362);
            if (revIndex >= 0) {
                short[] attrs = this.attrTable.attrs(268435469, revIndex);
                if (attrs != null &&
                        attrs.length > 0) {
                    ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrs);
                    this.writer.openGroup();
                    this.writer.writeControlWord("*");
                    this.writer.writeControlWord("oldpprops ");
                    this.writer.writeControlWord("pard");
                    int oldBased = this.model.getBasedStyle(attrSet);
                    if (oldBased > 0) {
                        this.writer.writeControlWordValue("s", oldBased);
                    }
                    this.writer.writeParagraphAttributes(attrSet, ignoreBASED, res);
                    this.writer.closeGroup();
                }
            }
        }
    }

    /**
     * Sums the widths of columns left to right - 1, each divided by 50 and truncated to a short
     * before adding.
     */
    private short sumColumnWidths(Worksheet worksheet, int left, int right) {
        short width = 0;
        for (int i = left; i < right; i++) {
            width = (short)(width + (short)(worksheet.getColExtAttrIndex(i, 16263) / 50.0F));
        }
        return width;
    }

    private IntList fieldMarks;

    private IntList fieldTypes;

    protected boolean isFilterTable;

    private int fieldIndex;

    private ElementState currentField;


    /**
     * Document-wide field mark offsets in the order insertFieldRanges builds, with allFieldMarks
     * and allFieldTypes parallel to them.
     */
    private Vector<Long> allFieldPositions;

    private IntList allFieldMarks;

    private IntList allFieldTypes;

    private boolean hasOleLinks;

    /**
     * Object-range start offsets of the OLE links, parallel to oleLinkEnds, oleLinkNames and
     * oleLinkTypes.
     */
    private Vector<Long> oleLinkStarts;

    private Vector<Long> oleLinkEnds;

    private Vector<String> oleLinkNames;

    private IntList oleLinkTypes;



    private String linkSourcePath;

    /** Unused: the bookmark ends of the range being written are colorRuns, as the other pieces name them. */
    private Vector<Long> rangeBookmarkEnds;


    /** Unused: the bookmark starts of the range being written are boundaryOffsets, as saveOrRestoreState names them. */
    private Vector<Long> openBookmarkStarts;




    private WPStyleManager styleManager;


    private SpreadsheetBook bookAttrs;

    /**
     * When set at the end of writeBody, one more field group is closed.
     */
    private boolean hyperlinkOpen;

    private HyperLink hyperLinkText;

    private boolean inComment;

    private RandomAccessStream stream;

    private boolean inTextBox;

    private boolean isLastParagraph;

    /**
     * Paragraph whose properties were last written, for writeRow's comparison; null makes the next
     * paragraph write its own.
     */
    private Element2 previousParagraph;

    /** A text segment's pieces, split at the comment positions (writeTextSegment). */
    private Vector<String> styleNames;

    private boolean hasFootnotes;

    private int listIndex;

    private boolean inField;

    private int listLevel;

    private boolean hasFields;

    private boolean inList;

    private Vector<Long> fieldPositions;

    private boolean listRestart;

    private int tempCellIndex = -1;

    private IntList pendingMarks = new IntList();

    private Vector<CellEntry> cellEntries = new Vector<>();

    /**
     * Writes one paragraph row: row[0] is its paragraph element and row[1] to row[i - 1] its text
     * runs, up to the first null. A table's first row is handed to writeTableRows. Paragraph
     * properties are written only when they differ from the previous paragraph's, and each run
     * goes to writeTextRun with its start offset.
     */
    private void writeRow(Object[] row, int i, boolean n) {
        if (row[0] == null) {
            return;
        }
        if (TableUtils.isTableElement((Element2) row[0], document)) {
            previousParagraph = null;
            writeTableRows(row);
            return;
        }
        // a comment's label and hidden mark (its first row's runs up to the mark), which the readers put before its text
        int label = 0;
        for (int j = 1; flagK && j < i && row[j] != null; j++) {
            label = ((Text) row[j]).getText().indexOf(7) >= 0 ? j : label;
        }
        flagK = false;
        ParagraphElement pe = (ParagraphElement) row[0];
        // The writer's per-row run state restarts at this row's first run.
        writer.firstRun = (Element2) row[1];
        writer.runOffset = 0;
        writer.lastAttrIndex = -1;
        if(hyperlinkOpen||depth>0){inField=true;}

        Element2 lastPara = previousParagraph;
        // Same attribute id and matching other attributes count as equal.
        if (lastPara == null
                || !sameAttributes(lastPara, pe)) {
            writeParagraphProps(pe.getAttributes(), false, n);
        }

        previousParagraph = pe;
        long offset = pe.getStartOffset(document);

        // The writer's cell-end flag applies only to the row's last run; earlier runs are written
        // with it cleared.
        boolean w = writer.cellEnd;
        writer.cellEnd = false;

        for (int j = 1; j < i && row[j] != null; j++) {
            // the saved flag applies only to the last run of the row
            if(j == i - 1 || (row[j+1]) == null)
                writer.cellEnd = w;

            Text text = (Text) row[j];
            String content = text.getText();
            // Runs up to the label are skipped but still advance the offset, so later runs keep
            // their positions.
            if (j > label) {
                writeTextRun(text, offset, content);
            }
            offset += content.length();
        }
        inField = false;
    }

    /**
     * Copies the bookmarks of the range being written from the document-wide lists into the
     * pending lists. A bookmark is kept when start <= end lie in [start, end), or when it ends
     * exactly at the range end with its start before that and not before the range start. Example:
     * for [0, 100), 40..100 and 50..50 are kept and 40..101 is not. With no bookmarks in the
     * document the pending lists are left as they were.
     */
    private void collectBookmarksInRange(long start, long end) {
        try{
            bookmarkOpen = false;
            int t = bookmarkNames.size();
            if (t < 1)
                return;
            bookmarkStartIds.clear();
            colorRuns.clear();
            bookmarkStartNames.clear();
            bookmarkEndNames.clear();
            boundaryOffsets.clear();
            bookmarkEndIds.clear();
            for (int i = 0; i < t; ++i) {
                long value = bookmarkStarts.elementAt(i).longValue();
                long value2 = bookmarkEnds.elementAt(i).longValue();
                if(value > value2||value < start ||value2 >= end){
                    if(value2 != end ||value >= value2 ||value < start )
                        continue;}
                String value3 = bookmarkNames.elementAt(i);
                bookmarkStartIds.addElement(value);
                boundaryOffsets.addElement(value);
                colorRuns.addElement(value2);
                bookmarkEndIds.addElement(value2);
                bookmarkStartNames.addElement(value3);
                bookmarkEndNames.addElement(value3);
            }

            if (bookmarkStartIds.size() > 0)
                bookmarkOpen = true;
        }catch (Exception e){
            bookmarkOpen = false;
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes the paragraph rows of an element from its start row up to its end row; inside a note
     * or comment the last row is flagged as isLastParagraph while it is written.
     */
    private void writeElementRows(ComposeElement compose, boolean isSheet) {
        int start = compose.getStartParaRow(document);
        int end = compose.getEndParaRow(document);
        // a note's or comment's text is a destination of its own: its first paragraph writes its
        // properties (and sets the writer's current attributes, which saveOrRestoreState cleared)
        previousParagraph = null;

        for (int r = start; r < end; r++) {
            if (inFootnote || inComment) {
                if (r == end - 1)
                    isLastParagraph = true;
            }
            if ( isSheet) {
                writeRow(auxSheet.getSingleRowObjectForFC(r), auxSheet.getColumnCount(r), false);
            } else {
                writeRow(auxSheet.getSingleRowObjectForFC(r), auxSheet.getColumnCount(r), false);
            }
        }
        if (inFootnote || inComment) {
            isLastParagraph = false;
        }
        previousParagraph = null;
    }

    /**
     * Copies the field marks lying in [start, end) into the working lists and resets the walk.
     * Field runs go through processText only when at least two marks fall in the range; with fewer
     * than two marks in the whole document nothing is reset.
     */
    private void collectFieldsInRange(long start, long end) {
        try {
            flagY = false;
            int t = allFieldPositions.size();
            if (t < 2)
                return;
            boundaryPositions.clear();
            leftTabs.clear();
            argList.clear();
            cellIndex = 0;
            depth = 0;
            elementStack.clear();
            for (int i = 0; i < t; ++i) {
                long value = allFieldPositions.elementAt(i).longValue();
                if (value < start || value >= end)
                    continue;
                boundaryPositions.addElement(value);
                leftTabs.add(allFieldMarks.get(i));
                argList.add(allFieldTypes.get(i));
            }

            if (boundaryPositions.size() >= 2)
                flagY = true;
        }catch (Exception e){
            flagY = false;
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes a row's cells in order. A cell with a ComposeElement writes each of its paragraph
     * rows, with the writer's cellEnd set for the last; an empty or continuation cell writes
     * \pard\intbl and an empty \cell, or \itap, \nestcell and a \nonesttables paragraph when
     * nested. Afterwards pending bookmark ends just past the last content cell's final row are
     * written.
     */
    private void writeElements(DoorsSheet doorsSheet, Vector data) {
        int length = data.size();
        Object [] rowObject = null;
        for (int i = 0; i < length; i++) {
            Object element = data.elementAt(i);
            if(element instanceof ComposeElement) {
                ComposeElement compose = (ComposeElement) element;
                int start = compose.getStartRow();
                int end = start + compose.getRowCount();

                for (int r = start; r < end; r++) {
                    Object[] row = doorsSheet.getSingleRowObjectForFC(r);
                    if (r == end - 1) {
                        writer.cellEnd = true;
                        rowObject = row;
                    }
                    writeRow(row, doorsSheet.getColumnCount(r), true);
                }

                writer.cellEnd = false;
                previousParagraph = null;

                Object[] t = doorsSheet.getSingleRowObjectForFC(compose.getEndRow());
                if (t != null) {
                    boolean flag = TableUtils.isTableElement((Element2) t[0], document);
                }
                int level = writer.nestLevel;
            } else {
                writer.writeControlWord("pard");
                writer.writeControlWord("intbl");

                int level = writer.nestLevel;
                if (level > 1) {
                    writer.writeControlWordValue("itap", level);
                    writer.openGroup();
                    writer.writeControlWord("nestcell");
                    writer.openGroup();
                    writer.writeControlWord("nonesttables");
                    writer.writeDelimiter();
                    writer.writeControlWord("par");
                    writer.closeGroup();
                } else {
                    writer.openGroup();
                    writer.writeControlWord("cell");
                }
                writer.closeGroup();
            }
        }

        if (rowObject != null) {
            long offset = ((ParagraphElement) rowObject[0]).getStartOffset(document);
            for (int i = 1, size = rowObject.length; i < size; ++i) {
                Text text = (Text) rowObject[i];
                if (text != null) {
                    offset += text.length();
                }
            }

            if (bookmarkOpen) {
                writeBookmarkEnds(offset);
            }
        }
    }

    /**
     * Creates the bookmark lists and fills the document-wide ones from aux column 63.
     */
    private void initBookmarks() {
        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkNames = new Vector<>();
        bookmarkStartIds = new Vector<>();
        boundaryOffsets = new Vector<>();
        colorRuns = new Vector<>();
        bookmarkEndIds = new Vector<>();
        bookmarkStartNames = new Vector<>();
        bookmarkEndNames = new Vector<>();

        collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * With t 0, opens an automatic-link \object for OLE link index, writing its class, data and an
     * open \result group, and consumes the link's name and type. With t 1, closes the \result and
     * \object groups, writes the paragraph properties again and clears hasOleLinks when no link
     * ends remain.
     */
    private void writeOleObject(int index, int t) {
        if (t == 0) {
            String bookMark = oleLinkNames.elementAt(index);
            int offsets = oleLinkTypes.get(index);
            oleLinkNames.removeElementAt(index);
            oleLinkTypes.remove(index);
                writer.openGroup();
                writer.writeControlWord("object");
                writer.writeControlWord("objautlink");
                // Link type 1 writes \rsltrtf, any other type \rslttxt.
                writer.writeControlWord(offsets == 1 ? "rsltrtf" : "rslttxt");
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("objclass");
                writer.writeRawText(" ");
                writer.writeRawText("Word.Document.8");
                writer.closeGroup();
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("objdata");
                writer.writeRawText(" ");
                writer.writeRawText("0105000001000000");
                writer.writeRawText("10000000576f72642e446f63756d656e742e3800");
                byte[] bytes = baseAddress.getBytes();
                // The output path and the bookmark name are each written as a length one above
                // their byte count, their bytes in hex and a terminating 00.
                writer.writeRawText(HexUtil.intToHex(bytes.length + 1));
                writer.writeRawText(HexUtil.bytesToHex(bytes));
                writer.writeRawText("00");
                bytes = bookMark.getBytes();
                writer.writeRawText(HexUtil.intToHex(bytes.length + 1));
                writer.writeRawText(HexUtil.bytesToHex(bytes));
                writer.writeRawText("000000000000000000000000000105000000000000");
                writer.closeGroup();
                writer.openGroup();
                writer.writeControlWord("result");
                writer.writeRawText(" ");

        }else if(t == 1){
                writer.closeGroup();
                writer.closeGroup();
                writeParagraphProps(writer.currentAttributes, false, false);
                if (oleLinkEnds.size() == 0)
                    hasOleLinks = false;
        }
    }

    /**
     * Loads the comment shapes from aux row 65 and their ranges. Each start and end is clamped
     * into [0, end of the main text area - 1] and swapped when reversed; with the area ending at
     * 100, a start of 120 becomes 99 and an end of -5 becomes 0, giving the range 0 to 99.
     * sortedPositions keeps each distinct offset once.
     */
    private void initComments() {
        Object[] rowObjects3 = auxSheet2.getSingleRowObjectForFC(65);

        if(rowObjects3 != null){
            LinkedList shape_objs = new LinkedList<>();
            for(int t = 0, j = rowObjects3.length; t < j ; t++){
                if(rowObjects3[t] != null && rowObjects3[t] instanceof ShapeObject)
                    shape_objs.addLast((ShapeObject)rowObjects3[t]);
            }
            // With no shape objects, objects becomes an empty array, trackRanges stays false and
            // the position arrays stay unallocated.
            objects = new ShapeObject[annotationCount = shape_objs.size()];
            shape_objs.toArray(objects);
            if(objects != null && annotationCount > 0){
                trackRanges = true;
                long cps = document.getAreaEndOffset(0L);
                int len = objects.length;
                this.rangeStarts = new long[len];
                this.booleanArray = new boolean[len];
                this.rangeEnds = new long[len];
                this.booleanArray2 = new boolean[len];
                this.sortedPositions = new TreeSet<>();
                for(int i = 0; i < len; i++){
                    long start = document.getPosition(objects[i].getWpCommentStart());
                    long end = document.getPosition(objects[i].getWpCommentEnd());
                    start = start >= cps ? cps -1 : start < 0 ? 0 : start;
                    end = end >= cps? cps -1 : end< 0 ? 0 : end;
                    if(start > end){
                        long temp = start;
                        start = end;
                        end = temp;
                    }

                    rangeStarts[i] = start;
                    rangeEnds[i] = end;
                    sortedPositions.add(start);
                    sortedPositions.add(end);
                }
            }
        }
    }

    /**
     * Writes ruby text as an EQ field: alignment 0 stays 0 and others add 2 (\* jc3 for 1), then
     * the ruby font, its size in half points, and \o\ad with the ruby text raised by the run's
     * size plus the ruby offset minus 1, then the base text. Example: a 10.5 point run with offset
     * 2 raises by (int)11.5 = 11. The ruby text takes its own color, or else the run's font color.
     */
    private void writeEqField(AttributeSet2 attr, String txt) {
        SharedAttrLib sharedAttrLib = ElementUtil.getAttrLib(document);
        PinYinInfo info = model.getPinYin(attr);
        String text = info.getText();
        int type = info.getAlignment();
        float pos = info.getOffset();
        Color color = info.getColor(sharedAttrLib);
        if (color == null) {
            AttributeSet2 a = writer.currentAttributes;
            if (a != null)
                color = model.getFontColor(attr, a);
            else
                color = model.getFontColor(attr);
        }
        String font = info.getFontName(sharedAttrLib);
        float size = info.getFontSize(sharedAttrLib);

        StringBuffer effect = new StringBuffer("EQ \\* jc");
        effect.append(type != 0 ? type + 2 : type);
        StringBuffer f = effect;
        f.append(" \\* \"Font:");
        f.append(font);
        f.append("\" \\* hps");
        f.append((int) (size * 2));
        f.append(" \\o\\ad(\\s\\up ");
        f.append((int) (model.getFontSize(attr, writer.currentAttributes)+pos - 1));
        f.append("(");

        writeFieldBegin();
        writer.openGroup();
        writeRunAttributes(attr);
        writer.writeText(effect.toString());
        writer.openGroup();
        writer.writeControlWordValue("cf", writer.getColorIndex(color));
        writeRunProperties(text, attr);
        writer.closeGroup();

        writer.writeText(")," + txt + ")");
        writer.closeGroup();

        endFieldResult();
        closeFieldGroup();
    }

    /**
     * Creates the field lists and fills the document-wide ones from aux column 64.
     */
    private void initFields() {
        fieldMap = new Hashtable<>();
        boundaryPositions = new Vector<>();
        leftTabs = new IntList();
        argList = new IntList();
        allFieldPositions = new Vector<>();
        allFieldMarks = new IntList();
        allFieldTypes = new IntList();
        elementStack = new Vector<>();
        insertFieldRanges(allFieldPositions, allFieldMarks, allFieldTypes, 64);
    }

    /**
     * Writes everything that follows the font and color tables: stylesheet, lists, revision table,
     * info and user properties, then each section. Bookmarks are set up before OLE links, which
     * add their own names to them. Sections come from system sheet row 101 up to the first null;
     * the first one also writes the document format, the page background and the note separators.
     */
    private void writeBody() {
        writeStyleSheet();
        writePictures();
        writeRevisionTable();

        writeDocInfo();
        writeUserProperties();

        initBookmarks();
        initOleLinks();
        initFields();
        initComments();
        checkFootnotes();
        writer.writingBody = true;

        Object[] body = auxSheet.getSingleRowObjectForFC(101);
        // Every field mark of the document is active for the section text; writeElement narrows
        // them for nested text.
        collectFieldsInRange(0L, 1152921504606846976L);

        int t = document.getSectionCount();
        for (int i = 0; i < t; i++) {
            Object o = body[i];
            if (o == null)
                break;

            if (i == 0) {
                writer.writeDocumentFormat((Element2) o);

                int fill = document.getAttributeStyleManager().getDocFill(document);
                if(fill > 0)
                    backgroundWriter.writeBackgroundShape(auxSheet, fill);

                if (writer.footnoteCount > 0 || (writer.endnoteCount > 0)) {
                    writeNoteSeparators();
                }
            }

            writeComposeElement(i,(ComposeElement) o);
        }

        if (hyperlinkOpen) {
            hyperlinkOpen = false;
            hyperLinkText = null;
            closeFieldGroup();
        }

        // Closes the top-level group that writeHeader opens, since writeTo copies this body after
        // the header.
        writer.closeGroup();
        writer.writingBody = false;
    }

    /**
     * Turns the paste-link handler's link ranges into bookmarks and OLE link lists. Each entry is
     * a long[5]: bookmark range, object range and result type; entries with a wrong length, an
     * empty range or a negative start are skipped, and a null entry ends the scan. Names are
     * "OLE_LINK" with a rising number, chosen not to match any existing bookmark name ignoring
     * case: with "ole_link1" present, the first link is named OLE_LINK2.
     */
    private void initOleLinks() {
        try {
            PasteLinkHandler handler = (PasteLinkHandler) document.getHandler(1);
            Vector v = handler.getLinkRanges();
            int len = v.size();
            if (len <= 0)
                return;
            oleLinkStarts = new Vector<>(len);
            oleLinkEnds = new Vector<>(len);
            oleLinkNames = new Vector<>(len);
            oleLinkTypes = new IntList(len);

            int linkID = 1, sum = bookmarkNames.size();
            for (int i = 0; i < len; ++i) {
                long[] linkRange = (long[]) v.elementAt(i);
                if(linkRange == null)
                    return;

                if (linkRange.length != 5
                    || linkRange[1] <= linkRange[0]
                    || linkRange[3] <= linkRange[2]
                    ||	linkRange[0] <= -1
                    || linkRange[2] <= -1) {
                    continue;
                }
                String bookmark = "OLE_LINK" + linkID;
                linkID++;
                if(sum == 0){
                    bookmarkStarts.addElement(linkRange[0]);
                    bookmarkEnds.addElement(linkRange[1]);
                    bookmarkNames.addElement(bookmark);
                }else{
                    // pick a name not yet used by an existing bookmark
                    for(int j = 0 ,k = bookmarkNames.size(); j < k; j++){
                        if(bookmark.equalsIgnoreCase(bookmarkNames.elementAt(j))){
                            bookmark = "OLE_LINK" + linkID;
                            linkID++;
                            j = -1;
                        }else if(j == k-1){
                            bookmarkStarts.addElement(linkRange[0]);
                            bookmarkEnds.addElement(linkRange[1]);
                            bookmarkNames.addElement(bookmark);
                        }
                    }
                }
                oleLinkStarts.addElement(linkRange[2]);
                oleLinkEnds.addElement(linkRange[3]);
                oleLinkTypes.add((int) linkRange[4]);
                oleLinkNames.addElement(bookmark);
            }
            if (oleLinkStarts.size() > 0)
                hasOleLinks = true;
        }catch (Exception e){
            hasOleLinks = false;
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes the header, font table and color table to the final output; writeTo calls it after
     * the body pass has registered the fonts and colors the body uses.
     */
    private void writeDocument() {
        writeHeader();
        writer.writeFontTable();
        writer.writeColorTable();
    }

    private void checkFootnotes() {
        int fts = auxSheet.getColumnCount(86);
        if (fts > 0)
            hasFootnotes = true;
    }

    /**
     * Opens the top-level group and writes the header keywords, including the four default fonts
     * from cell (17, 1) of doors sheet 600001 when present. The group stays open until the body's
     * last closeGroup.
     */
    private void writeHeader() {
        writer.openGroup();
        writer.writeControlWordValue("rtf", 1);
        writer.writeControlWordValue("eiortf", 1);

        writer.writeControlWord("ansi");
        writer.writeControlWordValue("ansicpg", 936);

        writer.writeControlWordValue("uc", 1);
        writer.writeControlWordValue("deff", 0);

        String [] defFonts = (String[]) docHolder.getDoorsSheet(600001).getDoorsUnit(17, 1);
        if(defFonts != null && defFonts.length >= 4){
            if(defFonts[0] != null)
                writer.writeControlWordValue("stshfdbch", writer.getFontIndex(defFonts[0]));
            if(defFonts[1] != null)
                writer.writeControlWordValue("stshfloch", writer.getFontIndex(defFonts[1]));
            if(defFonts[2] != null)
                writer.writeControlWordValue("stshfhich", writer.getFontIndex(defFonts[2]));
            if(defFonts[3] != null)
                writer.writeControlWordValue("stshfbi", writer.getFontIndex(defFonts[3]));
        }

        writer.writeControlWordValue("deflang", 1033);
        writer.writeControlWordValue("deflangfe", 2052);
    }

    private boolean sameAttributes(Element2 e1, Element2 e2) {
        return e1.getAttrsID() == e2.getAttrsID() && AttributeUtil.attrsMatch(e1.getOtherAttr(), e2.getOtherAttr());
    }

    /**
     * Writes a \datafield for a PAGEREF, REF or NOTEREF field naming its bookmark. The name is the
     * text between the keyword and the first backslash, trimmed and unquoted: "REF \"_Ref1\" \h"
     * gives "_Ref1". Without a backslash after the name, or with an empty name, nothing is
     * written. The data is the fixed header bytes, the name's length plus one, each character's
     * low byte followed by 00, then 0000.
     */
    private void writeDataField() {
        try {
            String fieldText = currentElement.text.trim();
            String fieldText2 = fieldText.toUpperCase();
            boolean isRef = false;
            if (fieldText2.startsWith("PAGEREF")) {
                isRef = true;
                fieldText = fieldText.substring(7);
            } else if (fieldText2.startsWith("REF")) {
                isRef = true;
                fieldText = fieldText.substring(3);
            } else if (fieldText2.startsWith("NOTEREF")) {
                isRef = true;
                fieldText = fieldText.substring(7);
            }

            if (!isRef) {
                return;
            }

            int end = fieldText.indexOf("\\");
            if (end > 0) {
                String linkName = fieldText.substring(0, end).trim();
                if (linkName.startsWith("\"")) {
                    linkName = linkName.substring(1);
                }
                if (linkName.endsWith("\"")) {
                    linkName = linkName.substring(0, linkName.length() - 1);
                }

                if (linkName.length() <= 0) {
                    return;
                }

                StringBuffer bytes = new StringBuffer();
                int length;
                for (int i = 0, size = FieldChars.DATAFIELD_HEADER.length; i < size; ++i) {
                    String str = Integer.toHexString(FieldChars.DATAFIELD_HEADER[i]);
                    str = formatTwoDigits(str);
                    bytes.append(str);
                }

                char c;
                length = linkName.length();
                String str = Integer.toHexString(length + 1);
                str = formatTwoDigits(str);
                bytes.append(str);
                bytes.append("000000");
                for (int i = 0; i < length; ++i) {
                    c = linkName.charAt(i);
                    str = Integer.toHexString(c);
                    str = formatTwoDigits(str);
                    bytes.append(str);
                    bytes.append("00");
                }

                bytes.append("0000");

                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("datafield");
                writer.writeRawText(" ");
                writer.writeRawText(bytes.toString());

                writer.closeGroup();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

	private byte[] outputBytes;

	private int indexW;

	
	
    /**
     * Builds the cell definitions for one table row: widths before and after the row, header, keep
     * and height keywords, \trleft, then for each cell its merge, alignment, borders, shading,
     * text direction, wrap, fit, width and padding keywords, ending with \cellx at its right edge.
     * cellEdges holds one more entry than there are cells.
     */
    protected String cellProperties(Worksheet sheet, DoorsSheet doorsSheet, int row, short[] spans,
            short[] cellEdges, int totalWidth, int columnBase, int[] colIndexes, int[] indentDefaults,
            DCellAttr[] cellAttrs, Vector elements, int[] mergeFlags, DCellAttr rowAttr, boolean flagA,
            boolean flagB, IntList indexList, int minWidth) {
        int rowHeight;
        StringBuffer buffer = new StringBuffer();
        char spacing = '3';                         	
        // Columns before the first cell and after the last one are written as widths before and
        // after the row, with unit 3.
        if (colIndexes[0] > 0){                    
            short leftWidth = sumColumnWidths(sheet, 0, colIndexes[0]);
            buffer.append("\\trftsWidthB");
            buffer.append(spacing);
            buffer.append("\\trwWidthB");
            buffer.append(leftWidth);
        }       
        if (colIndexes[colIndexes.length - 1] < totalWidth){         
            short rightWidth = sumColumnWidths(sheet, colIndexes[colIndexes.length - 1], totalWidth);
            buffer.append("\\trftsWidthA");
            buffer.append(spacing);
            buffer.append("\\trwWidthA");
            buffer.append(rightWidth);
        }
        boolean repeatHeader = sheet.getRowExtAttrIndex(row, 0x3f86) == 1;
        if (repeatHeader){
            buffer.append("\\trhdr");
        }        
        // \trkeep is written when attribute 0x3f85 is 0.
        boolean preventSplit = sheet.getRowExtAttrIndex(row, 0x3f85) != 0;
        if (!preventSplit){
            buffer.append("\\trkeep");
        }
        rowHeight = sheet.getRowExtAttrIndex(row, 0x3f84);
        if (rowHeight == Integer.MAX_VALUE){
            rowHeight = 0;
        }
        if (rowHeight != 0){             
            // The height is negated when attribute 0x3f8d is 1, then converted and divided by 50.
            int sign = sheet.getRowExtAttrIndex(row, 0x3f8d) == 1 ? -1 : 1;
            rowHeight = BookmarkSupport.convertUnit(sign * rowHeight);
            rowHeight = (int) ((float) rowHeight / 50.0f); 
            buffer.append("\\trrh");
            buffer.append(rowHeight);
        }        
        buffer.append("\\trleft");
        buffer.append(cellEdges[0]);       
        int numCells = cellAttrs.length;
        for (int idx = 0; idx < numCells; idx++) {
            DCellAttr cellStyle = cellAttrs[idx];            
            // Only merged cells with a non-zero merge flag write a merge tag: \clvmgf for the cell
            // holding the element, \clvmrg for a continuation.
            boolean isMerged = cellStyle.isMerge && cellStyle.setMerge && mergeFlags[idx] != 0;
            if (isMerged){ 
                String mergeTag = elements.elementAt(idx) instanceof ComposeElement ? "\\clvmgf"
                        : "\\clvmrg";
                buffer.append(mergeTag);
            }            
            String alignTag;
            if (cellStyle.hasVerAlign){
                int alignIdx = cellStyle.verAlign;
                if (alignIdx >= RtfKeywords.verAlignTags.length || alignIdx < 0){
                    alignIdx = 0;
                }
                alignTag = RtfKeywords.verAlignTags[alignIdx];
                buffer.append(alignTag);
            }
            else if (rowAttr != null && rowAttr.hasVerAlign){                
                int alignIdx = rowAttr.verAlign;
                if (alignIdx >= RtfKeywords.verAlignTags.length || alignIdx < 0){
                    alignIdx = 0;
                }
                alignTag = RtfKeywords.verAlignTags[alignIdx];
                buffer.append(alignTag);
            }            
            // The end column defaults to the next column; an end recorded by writeTableRows
            // overrides it for spanning cells.
            int endColIndex = colIndexes[idx] + 1;
            if (indexList != null && idx < indexList.size()){
                endColIndex = indexList.get(idx);
            }            
            appendCellBorders(buffer, cellStyle, rowAttr, colIndexes[idx], row, totalWidth, columnBase,
                    doorsSheet, flagB, endColIndex);           
            Color color = null;                   
            Color bgColor = null;            
            int patternIndex = 0;
            boolean fillApplied = false;           	
            // A cell's own pattern fill (fill type 2) is used first, and fill index 0 on the cell
            // passes without the checks; otherwise the backup attribute's pattern fill is used.
            if (cellStyle.hasFillEffect && (cellStyle.fillIndex == 0 || FillPaintKit
                    .isFillOn(attrTable, 268435479, cellStyle.fillIndex)
                    && FillPaintKit.getFillType(attrTable, 268435479,
                            cellStyle.fillIndex) == 2)) {
                fillApplied = true;
                color = FillPaintKit.getPatternForeColor(attrTable, 268435479,
                        cellStyle.fillIndex);
                bgColor = FillPaintKit.getPatternBackColor(attrTable, 268435479,
                        cellStyle.fillIndex);
                patternIndex = FillPaintKit.getPatternType(attrTable, 268435479,
                        cellStyle.fillIndex);
            }
            else if (rowAttr != null && rowAttr.hasFillEffect && rowAttr.fillIndex != 0
                    && FillPaintKit.isFillOn(attrTable, 268435479,
                            rowAttr.fillIndex)
                    && FillPaintKit.getFillType(attrTable, 268435479,
                            rowAttr.fillIndex) == 2) {
                fillApplied = true;
                color = FillPaintKit.getPatternForeColor(attrTable, 268435479,
                        rowAttr.fillIndex);
                bgColor = FillPaintKit.getPatternBackColor(attrTable, 268435479,
                        rowAttr.fillIndex);
                patternIndex = FillPaintKit.getPatternType(attrTable, 268435479,
                        rowAttr.fillIndex);
            }          
            if (fillApplied && patternIndex != -1){
                if (color != null){
                    int colorValue = writer.getColorIndex(color);
                    if (colorValue != 0){
                        buffer.append("\\clcfpat");
                        buffer.append(colorValue);
                    }
                }
                if (bgColor != null){
                    int colorValue = writer.getColorIndex(bgColor);
                    if (colorValue != 0){
                        buffer.append("\\clcbpat");
                        buffer.append(colorValue);
                    }
                }
                // Patterns 1 to 24 map through ColorUtil.shadings to \clshdng; the listed higher
                // patterns write a hatching keyword and any other writes none.
                if (patternIndex > 0 && patternIndex <= 24){
                    buffer.append("\\clshdng");
                    buffer.append(ColorUtil.shadings[patternIndex]);
                }
                else{
                    String shadingTag;
                    switch (patternIndex) {
                    case 25:
                        shadingTag = "\\clbgfdiag";
                        break;
                    case 26:
                        shadingTag = "\\clbgbdiag";
                        break;
                    case 27:
                        shadingTag = "\\clbgdkfdiag";
                        break;
                    case 28:
                        shadingTag = "\\clbgdkbdiag";
                        break;
                    case 32:
                        shadingTag = "\\clbghoriz";
                        break;
                    case 31:
                        shadingTag = "\\clbgvert";
                        break;
                    case 55:
                        shadingTag = "\\clbgcross";
                        break;
                    case 57:
                        shadingTag = "\\clbgdkcross";
                        break;
                    case 35:
                        shadingTag = "\\clbgdkhor";
                        break;
                    case 36:
                        shadingTag = "\\clbgdkvert";
                        break;
                    case 53:
                        shadingTag = "\\clbgdkdcross";
                        break;
                    default:
                        shadingTag = null;
                        break;
                    }
                    if (shadingTag != null){
                        buffer.append(shadingTag);
                    }
                }
            }            
            if (cellStyle.hasTextDirection){
                switch (cellStyle.textDirection) {
                case 0:                
                    buffer.append("\\cltxlrtb");
                    break;
                case 1:
                    buffer.append("\\cltxtbrlv");
                    break;
                case 2:
                    buffer.append("\\cltxbtlr");
                    break;
                case 3:
                    buffer.append("\\cltxtbrl");
                    break;
                case 4:
                    buffer.append("\\cltxlrtbv");
                    break;
                }
            }
            else if (rowAttr != null && rowAttr.hasTextDirection){
                switch (rowAttr.textDirection) {
                case 0:                
                    buffer.append("\\cltxlrtb");
                    break;
                case 1:
                    buffer.append("\\cltxtbrlv");
                    break;
                case 2:
                    buffer.append("\\cltxbtlr");
                    break;
                case 3:
                    buffer.append("\\cltxtbrl");
                    break;
                case 4:
                    buffer.append("\\cltxlrtbv");
                    break;
                }
            }            
            // \clNoWrap is written unless wrapping is both set and on.
            if (!cellStyle.setWrap || !cellStyle.isWrap){
                String noWrapTag = "\\clNoWrap";
                buffer.append(noWrapTag);
            }            
            if (cellStyle.setFit && cellStyle.isFit){
                String fitTextTag = "\\clFitText";
                buffer.append(fitTextTag);
            }
            int widthAttr = sheet.getExtAttrIndex(row, colIndexes[idx], 0x3f89);
            // An unset width (0 or Integer.MAX_VALUE) writes \clftsWidth1; a set width writes the
            // cell's edge span minus minWidth, or 0 when the span is not larger. Example: edges
            // 500 and 2500 with minWidth 108 give \clwWidth1892.
            boolean autofitMode = widthAttr != 0 && widthAttr != Integer.MAX_VALUE;
            int widthValue = 1;           
            if (!autofitMode){                
                buffer.append("\\clftsWidth");
            }
            else{
                widthValue = cellEdges[idx + 1] - cellEdges[idx];
                if (widthValue > minWidth){
                    widthValue -= minWidth;
                }
                else{
                    widthValue = 0;
                }
                buffer.append("\\clftsWidth");
                buffer.append(spacing);
                buffer.append("\\clwWidth");
            }
            buffer.append(widthValue);           
            // Paddings are written only when attribute 0x3f8b is 0, and each side only when set
            // and different from the table default in indentDefaults.
            boolean useDefaultPadding = sheet.getExtAttrIndex(row, colIndexes[idx], 0x3f8b) == 0;
            if (useDefaultPadding){                
                int padTop = BookmarkSupport.convertUnit(cellStyle.topIndent);
                boolean hasCustomTop = cellStyle.hasTopIndent && padTop != indentDefaults[0];
                if (hasCustomTop){
                    buffer.append("\\clpadl");
                    buffer.append(Math.round((float) padTop / 50.0f));
                    buffer.append("\\clpadfl");
                    buffer.append(spacing);
                }               
                int padLeft = BookmarkSupport.convertUnit(cellStyle.leftIndent);
                boolean hasCustomLeft = cellStyle.hasLeftIndent && padLeft != indentDefaults[1];
                if (hasCustomLeft){
                    buffer.append("\\clpadt");
                    buffer.append(Math.round((float) padLeft / 50.0f));
                    buffer.append("\\clpadft");
                    buffer.append(spacing);
                }                
                int padBottom = BookmarkSupport.convertUnit(cellStyle.bottomIndent);
                boolean hasCustomBottom = cellStyle.hasBottomIndent && padBottom != indentDefaults[2];
                if (hasCustomBottom){
                    buffer.append("\\clpadb");
                    buffer.append(Math.round((float) padBottom / 50.0f));
                    buffer.append("\\clpadfb");
                    buffer.append(spacing);
                }                
                int padRight = BookmarkSupport.convertUnit(cellStyle.rightIndent);
                boolean hasCustomRight = cellStyle.hasRightIndent && padRight != indentDefaults[3];
                if (hasCustomRight){
                    buffer.append("\\clpadr");
                    buffer.append(Math.round((float) padRight / 50.0f));
                    buffer.append("\\clpadfr");
                    buffer.append(spacing);
                }
            }            
            short cellRight = cellEdges[idx + 1];
            buffer.append("\\cellx");
            buffer.append(cellRight);
        }        
        return buffer.toString();
    }

    
    /**
     * Writes a shape's text: an OLE object inside \shptxt, or the shape's text range through
     * writeElement. Type 28 shapes set shapeTextMode while it runs.
     */
    protected void writeShapeText(ShapeObject shape, boolean writeOle){
        if (writeOle){
            writer.openGroup();
            writer.writeControlWord("shptxt");
            backgroundWriter.writeOleObject(shape);
            writer.closeGroup();
        }
        else{            
            if (shape.getObjectType() == 28){
                writer.shapeTextMode = true;
            }            
            ShapeEditor editor = shape.getDataByPointer();            
            ComposeElement range = null;
            if (editor != null && editor instanceof TextObject){
                range = ((TextObject) editor).getRange();
            }            
            if (range != null){
                writer.openGroup();
                writer.writeControlWord("shptxt");
                writeElement(range, false);
                writer.closeGroup();                
            }
            writer.shapeTextMode = false;
        }
    }

	
	@Override
	public void open(){
		// Prepares CommonFiles before an export.
		CommonFiles.init();
	}

	
	@Override
	public void flush() {
	}

	/**
	 * Removes objects added to aux columns 48 and 26 during the export, from the last one down to
	 * the counts taken in writeTo, then drops every reference and releases the writers and lists.
	 * Exceptions are logged.
	 */
	@Override
	public void dispose() {
        try {
            if (auxSheet2 != null) {
                int total = auxSheet2.getColumnCount(48);
                if (total > indexW) {
                    for (int i = total - 1; i >= indexW; i--) {
                        auxSheet2.delCellObject(48, i);
                    }
                }
                total = auxSheet2.getColumnCount(26);
                if (total > gapCount) {
                    for (int i = total - 1; i >= gapCount; i--) {
                        auxSheet2.delCellObject(26, i);
                    }
                }
            }
            if (cellIndexMap != null) {
                cellIndexMap.clear();
                cellIndexMap = null;
            }
            if (attrPairs != null) {
                attrPairs.release();
                attrPairs = null;
            }
            if (buffer != null) {
                buffer.release();
                buffer = null;
            }
            attrTable = null;
            baseAddress = null;
            context = null;
            document = null;
            model = null;
            auxSheet = null;
            auxSheet2 = null;
            docHolder = null;
            formContext = null;
            fcContext = null;
            currentRun = null;
            charBuffer = null;
            shapeHelper = null;
            if (backgroundWriter != null) {
                backgroundWriter.release();
                backgroundWriter = null;
            }
            if (writer != null) {
            	writer.release();
                writer = null;
            }
            if (boundaryPositions != null) {
                boundaryPositions.clear();
                boundaryPositions = null;
            }
            if (leftTabs != null) {
                leftTabs.release();
                leftTabs = null;
            }
            if (argList != null) {
                argList.release();
                argList = null;
            }
            currentElement = null;
            if (elementStack != null) {
                elementStack.clear();
                elementStack = null;
            }
            if (anchorPositions != null) {
                anchorPositions.clear();
                anchorPositions = null;
            }
            if (buffer1 != null) {
                buffer1.release();
                buffer1 = null;
            }
            if (buffer2 != null) {
                buffer2.release();
                buffer2 = null;
            }
            if (fieldMap != null) {
                fieldMap.clear();
                fieldMap = null;
            }
            if (bookmarkPositions != null) {
                bookmarkPositions.clear();
                bookmarkPositions = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (deletedAuthors != null) {
                deletedAuthors.clear();
                deletedAuthors = null;
            }
            if (authorBuffer != null) {
                authorBuffer.release();
                authorBuffer = null;
            }
            if (endPositions != null) {
                endPositions.clear();
                endPositions = null;
            }
            if (boldRuns != null) {
                boldRuns.clear();
                boldRuns = null;
            }
            if (instructionStrings != null) {
                instructionStrings.clear();
                instructionStrings = null;
            }
            if (bookmarkStartIds != null) {
                bookmarkStartIds.clear();
                bookmarkStartIds = null;
            }
            if (bookmarkEndIds != null) {
                bookmarkEndIds.clear();
                bookmarkEndIds = null;
            }
            if (boundaryOffsets != null) {
                boundaryOffsets.clear();
                boundaryOffsets = null;
            }
            if (colorRuns != null) {
                colorRuns.clear();
                colorRuns = null;
            }
            if (bookmarkStartNames != null) {
                bookmarkStartNames.clear();
                bookmarkStartNames = null;
            }
            if (bookmarkEndNames != null) {
                bookmarkEndNames.clear();
                bookmarkEndNames = null;
            }
            if (formatNames != null) {
                formatNames.clear();
                formatNames = null;
            }
            hyperLink = null;
            if (entries != null) {
                entries.clear();
                entries = null;
            }
            rangeStarts = null;
            booleanArray = null;
            rangeEnds = null;
            booleanArray2 = null;
            if (sortedPositions != null) {
                sortedPositions.clear();
                sortedPositions = null;
            }
            if (bookmarkNames != null) {
                bookmarkNames.clear();
                bookmarkNames = null;
            }
            objects = null;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
	}

	
	/**
	 * Returns the bytes taken from the output stream at the end of a successful writeTo; null
	 * before that.
	 */
	@Override
	public byte[] toBytes() {
		return this.outputBytes;
	}

	
	/**
	 * Exports source, a WPDocument, in two passes. The body goes to a temporary body.rtf stream;
	 * then the header, font and color tables go to the output (a byte stream in byte-array mode,
	 * else the file) and the body is copied after them. Returns false for a null source, missing
	 * sheets or any exception.
	 */
	@Override
	public boolean writeTo(Object source, File file, String type){
        if (source == null){
            return false;
        }
        try {        	
            baseAddress = file.getAbsolutePath();
            document = (WPDocument) source;
            auxSheet = document.getSysSheet();
            auxSheet2 = document.getAuxSheet();
            if (auxSheet == null || auxSheet2 == null){
                return false;
            }            
            model = (WPStyleManager) document.getAttributeStyleManager();
			docHolder = auxSheet.getParent();
			formContext = docHolder.getBook();
			attrTable = docHolder.getSharedAttrLib();
        	// The aux column counts taken here are the limits dispose deletes back to.
        	indexW = auxSheet2.getColumnCount(48);
			gapCount = auxSheet2.getColumnCount(26);
			if (TempFiles.tempDir == null){
				TempFiles.initTempDir();
			}        	
            File tempFile = TempFiles.getFile(TempFiles.tempDir, "body.rtf");
            RandomAccessStream bodyStream = TempFiles.openStream(tempFile, "rw", MainControl.isWeb);
            // The writer and shape writer first share the body stream; setOutput later moves both
            // to the final output.
            writer = new RtfWriter(bodyStream, document, docHolder);    
            collectShapeIndices(auxSheet2);
            backgroundWriter = new ShapeRtfWriter(bodyStream, this, this.writer);
            writeBody();
            bodyStream.close();
            if (MainControl.isbyteArrayMode()){
    			this.context = TempFiles.newByteStream();
    		}
    		else{		
    			this.context = TempFiles.openStream(file, "rw", MainControl.isWeb);
    		}    		
            writer.setOutput(context);
            backgroundWriter.setOutput(context);
            writeDocument();
            context.flushStream();
            bodyStream = TempFiles.openStream(tempFile, "r", MainControl.isWeb);
            // copy the temporary body, writing each picture's content at its recorded offset
            int position = 0;
            IntList picOffsets = backgroundWriter.pictureOffsets;
            if (picOffsets != null){
                int count = picOffsets.size();
                for (int i = 0; i < count; i++){
                    int offset = picOffsets.get(i);
                    // The body bytes up to each picture's offset are copied first, then the
                    // picture file's content; after the last picture the rest of the body is
                    // copied.
                    if (offset > position){
                        CommonFiles.copy(bodyStream, context, offset - position);
                    }
                    position = offset;
                    backgroundWriter.writeFileContent(backgroundWriter.pictureNames.get(i));
                }                
                int length = bodyStream.getLength();
                if (position < length){
                    CommonFiles.copy(bodyStream, context, length - position);
                }
            }
            else{
                CommonFiles.copy(bodyStream, context, bodyStream.getLength());
            }
            bodyStream.dispose();            
            this.outputBytes = context.getData();
            this.context.close();
            return true;
        }
        catch (Exception e) {
        	FcShapeLayout.logException(e);
            return false;
        }
	}

	
	/**
	 * Creates the shape list on first use.
	 */
	public ShapeList getShapeHelper() {
		if (this.shapeHelper == null) {
			this.shapeHelper = new ShapeList();
		}
		return this.shapeHelper;
	}
    /** Writes the pieces of formatNames from offset on, each after the bookmarks at its start. */
    private void writeBookmarkedRuns(AttributeSet2 attrs, long offset) {
        long pos = offset;
        for (int i = 0, n = formatNames.size(); i < n; i++) {
            String piece = formatNames.elementAt(i);
            emitBookmarks(pos);
            writeRunContent(attrs, pos, piece);
            pos += piece.length();
        }
    }

}

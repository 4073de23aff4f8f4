package emo.fc.rtf;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.CharKit;
import emo.commonkit.font.FontFileParseKit;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.common.FcKit;
import emo.fc.common.FieldCodeText;
import emo.frame.shape.FcShapeUtil;
import emo.frame.shape.ShapeList;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.control.OffsetKit;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.CellObjects;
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
import emo.fc.rtf.RunElement;
import emo.fc.html.TextElement;

public class RtfExporter implements FileDataWriter {
    private IntList attrPairs;
    private IntList argList;
    private IntList leftTabs;
    protected boolean inElement;
    private int cellIndex;
    private byte[] rawData;
    private int fieldDepth;
    private ElementState currentElement;
    private Vector<ElementState> elementStack;
    private Vector<Long> boundaryPositions;
    private IntList startList;
    private IntList endList;
    private Hashtable<Long, Field> fieldMap;
    private boolean fieldsOpen;
    private Vector<Long> markStarts;
    private Vector<Long> markEnds;
    private Vector<String> instructionStrings;
    private IntList authorBuffer;
    private boolean bookmarkOpen;
    private Vector<Long> endPositions;
    private Vector<Long> boundaryOffsets;
    private Vector<String> bookmarkNames;
    private Vector<Long> bookmarkStarts;
    private String baseAddress;
    private Vector<Long> bookmarkEnds;
    private WPDocument document;
    private Vector<Long> bookmarkPositions;
    private DoorsSheet auxSheet;
    private Vector<Long> boldRuns;
    private DoorsSheet auxSheet2;
    private Vector<String> bookmarkStartNames;
    private WPStyleManager model;
    private Vector<String> bookmarkEndNames;
    private DoorsWorkbook docHolder;
    private Vector<String> deletedAuthors;
    private SpreadsheetBook workbook;
    private boolean fieldDone;
    private CellAttrSource fcContext;
    private HyperLink hyperLink;
    protected SharedAttrLib attrTable;
    private ShapeList shapeHelper;
    private boolean atRowEnd;
    private RandomAccessStream context;
    private boolean pending;
    private RtfWriter writer;
    private boolean bookmarksEnabled;
    protected HashMap<Integer, Integer> cellIndexMap;
    private int annotationCount;
    private int shapeCounter;
    private ShapeObject[] objects;
    public int shapeCount;
    private boolean positionsPending;
    private ShapeRtfWriter backgroundWriter;
    private long[] rangeStarts;
    private boolean started;
    private boolean[] rangeStartFlags;
    private boolean finished;
    private long[] rangeEnds;
    private int styleCount;
    private boolean[] rangeEndFlags;
    private RunElement currentRun;
    private TreeSet<Long> sortedPositions;
    private Vector<String> formatNames;
    private boolean inTable;
    private int gapCount;
    private boolean inShape;
    private int lastIndex;
    private boolean inHeader;
    private boolean flushed;
    private Vector<Long> gapPositions;
    private boolean textPending;
    private CharBuffer charBuffer = new CharBuffer();
    private int currentIndex = -1;
    private IntList buffer = new IntList();
    private Vector<CellEntry> entries = new Vector<>();

    private void updatePositionsPending() {
        // This only clears the flag. It is never set here.
        if (sortedPositions.size() == 0) {
            positionsPending = false;
        }
    }

    /**
     * Revisions come in blocks of four ints, and the first int of each block is the author. One is
     * added because writeRevisionTable puts "Unknown" at slot 0 of the table, which moves every
     * stored author up one place.
     */
    private void writeRevisionMarks(TextElement element, int[] revisions) {
        int revisionCount = model.getRevisionCount(revisions);
        for (int index = 0; index < revisionCount; index++) {
            int revisionType = model.getRevisionType(revisions, index);
            long revisionTime = model.getRevisionTime(revisions, index);
            int author = revisions[index * 4] + 1;
            RtfWriter target;
            int date;
            String keyword;
            // Type 2 writes a deletion and type 1 an insertion. Type 12 writes a formatting change
            // with its old properties. Every other type writes nothing and reaches the continue.
            if (revisionType == 2) {
                writer.writeControlWord("deleted");
                writer.writeControlWordValue("revauthdel", author);
                target = writer;
                date = FcKit.toRtfDate(revisionTime);
                keyword = "revdttmdel";
            } else {
                if (revisionType != 1) {
                    if (revisionType == 12) {
                        int changeDate = FcKit.toRtfDate(revisionTime);
                        writer.writeControlWordValue("crauth", author);
                        writer.writeControlWordValue("crdate", changeDate);
                        int attrIndex = AttributeUtil.getIntAttr(element.getOtherAttr(), 16362);
                        short[] oldAttributes = attrTable.getAttributeArray(268435470, attrIndex);
                        // When no old attribute set is stored, this fixed default is used, so the
                        // diff always has a base to compare against.
                        if (oldAttributes == null) {
                            oldAttributes = new short[]{-307, 0, 10};
                        }
                        short[] attributes = element.getAttributes(document);
                        // A RunElement is compared using its FC-specific attributes, not the
                        // generic ones.
                        if (element instanceof RunElement) {
                            attributes = ((RunElement) element).getAttributesForFC(document);
                        }
                        short[] changed = AttributeUtil.diffAttributes(oldAttributes, attributes,
                                writer.defaultElement.getAttributes(document), document);
                        // The oldcprops group is written only when at least one attribute differs.
                        // The crauth and crdate words already written above stay even if the group
                        // is skipped.
                        if (changed != null && changed.length > 0) {
                            writer.openGroup();
                            writer.writeControlWord("*");
                            writer.writeControlWord("oldcprops ");
                            // A character style in the diff is written as \cs with the style it is
                            // based on.
                            if (AttributeUtil.containsAttribute(changed, -307)) {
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
                writer.writeControlWord("revised");
                writer.writeControlWordValue("revauth", author);
                target = writer;
                date = FcKit.toRtfDate(revisionTime);
                keyword = "revdttm";
            }
            target.writeControlWordValue(keyword, date);
        }
    }

    private void writeText(TextElement element, long offset, String text) {
        int depth = fieldDepth;
        if (depth > 0) {
            // Fields can nest, and the innermost open field at index depth-1 decides what happens
            // to this text.
            ElementState state = elementStack.elementAt(depth - 1);
            currentElement = state;
            long fieldStart = state.start;
            // For a field that is neither writable nor kept, instruction text (char type 19) is
            // dropped. Field type 124 still collects its instruction elements, and bookmarks
            // inside the dropped text are still written while any remain open.
            if (!FcKit.isWritableField(state.fieldType) && !FcKit.isKeptField(currentElement.fieldType)) {
                ElementState entry = currentElement;
                int charType = entry.charType;
                if (charType != 20) {
                    if (charType == 19) {
                        if (entry.fieldType == 124) {
                            entry.instructionElements.add(element);
                        }
                        if (bookmarkOpen) {
                            writeBookmarksInRange(offset, text.length() + offset);
                            return;
                        }
                    }
                    return;
                }
                int fieldType = entry.fieldType;
                // For field types 124 and 126, result text (char type 20) is buffered here and not
                // written. The result text of any other type of such a field is written below.
                if (fieldType == 124 || fieldType == 126) {
                    entry.resultTexts.add(text);
                    currentElement.resultElements.add(element);
                    return;
                }
            } else {
                ElementState entry = currentElement;
                int charType = entry.charType;
                if (charType == 19) {
                    if (FcKit.isCommandField(entry.fieldType)) {
                        // Only the first text run after the field start is written, and only its
                        // keyword, either up to the first space or its first character. The rest
                        // goes into the instruction. For example, "HYPERLINK \"x\"" writes
                        // "HYPERLINK", and the instruction gets " \"x\"".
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
                                writeTextRun(element, offset, normalized.substring(0, 1));
                                rest = normalized.substring(1);
                            }
                            ElementState current = currentElement;
                            current.instruction = current.instruction.concat(rest);
                        } else {
                            ElementState current = currentElement;
                            current.instruction = current.instruction.concat(text);
                        }
                        currentElement.lastElement = element;
                        return;
                    }
                    int fieldType = currentElement.fieldType;
                    if (fieldType == 92) {
                        // The match is made on an upper-cased copy, then the original is cut at
                        // the same index plus the 12 characters of the word. For example,
                        // "FILENAMEPATH \* MERGEFORMAT" becomes "FileName \p \* MERGEFORMAT".
                        int indexOf = text.toUpperCase().indexOf("FILENAMEPATH");
                        if (indexOf >= 0) {
                            indexOf += 12;
                            text = "FileName \\p" + text.substring(indexOf);
                        }
                    } else {
                        if (fieldType != 86) {
                            writeTextRun(element, offset, text);
                            ElementState current = currentElement;
                            int currentType = current.fieldType;
                            // Field types 71, 73 and 70 have their text written and also kept in
                            // the instruction.
                            if (currentType != 71 && currentType != 73 && currentType != 70) {
                                return;
                            }
                            current.instruction = current.instruction.concat(text);
                            return;
                        }
                        // Text from \l onward is cut off. If the switch value starts with a quote,
                        // what follows its first three characters is appended back. A run left
                        // empty writes nothing.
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
                    if (charType != 20) {
                        return;
                    }
                    int fieldType = entry.fieldType;
                    // The result text of field types 132 and 133 is never written.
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

    private void writeRevisionTable() {
        DoorsSheet sheet = this.auxSheet;
        int index = 0;
        String[] authors = (String[]) sheet.getCellObjectForFC(19, 0);
        String[] names;
        if (authors == null) {
            // Slot 0 always holds "Unknown", so the revision authors written elsewhere (stored
            // index + 1) line up with this table. With no author list, only "Unknown" is written.
            names = new String[]{"Unknown"};
        } else {
            String[] copy = (String[]) authors.clone();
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
            // Null names are not written.
            if (names[index] != null) {
                writer.openGroup();
                writer.writeText(names[index]);
                writer.writeRaw(";");
                writer.closeGroup();
            }
        }
        writer.closeGroup();
    }

    private HyperLink getShapeHyperLink(TextElement element, long offset) {
        try {
            int autoshape = model.getAutoshape(element);
            if (autoshape != -2) {
                ShapeObject shape = (ShapeObject) auxSheet2.getCellObjectForFC(49, autoshape);
                if (shape != null) {
                    // Only top-level shapes with layout type 6 can give a hyperlink. A child
                    // shape, any other layout, a missing shape or any exception gives null.
                    if (shape.getParentObject() != null) {
                        return null;
                    }
                    int objectType = shape.getObjectType();
                    if (shape.getLayoutType() == 6) {
                        checkRotation: {
                            // Object type 1 gives its link only when unrotated and of shape kind
                            // 3. Types 8, 15 and 27 give it only when unrotated. Types 7, 18, 21,
                            // 22 and 28 never give one. Types 0 and 24 go to the check below, and
                            // all other types always give their link.
                            if (objectType != 0) {
                                if (objectType == 1) {
                                    if (shape.getRotateAngle() == 0.0F
                                            && FcShapeUtil.getShapeKind(shape) == 3) {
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
                        // For types 0 and 24, a rotated shape gives its link only when the offset
                        // is at or above this bound.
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

    private void removeMark(long position, int kind) {
        int index = 0;
        // Only the first entry at the position is removed. Removing the entry at the same index
        // through removeMarkAt follows it. A kind other than 0 or 1 does nothing.
        if (kind == 0) {
            int size = markStarts.size();
            for (int i = 0; i < size; i++) {
                if (position == markStarts.elementAt(i).longValue()) {
                    markStarts.removeElementAt(i);
                    removeMarkAt(i, 0);
                    return;
                }
            }
            return;
        }
        if (kind == 1) {
            int size = markEnds.size();
            for (; index < size; index++) {
                if (position == markEnds.elementAt(index).longValue()) {
                    markEnds.removeElementAt(index);
                    removeMarkAt(index, 1);
                    return;
                }
            }
            return;
        }
    }

    private void writeComposeElement(int level, ComposeElement element) {
        // Element mode is on only while the level properties are written, and it is turned off
        // again before the content range.
        writer.beginElement(element, level);
        setElementMode(true);
        // The level is passed scaled by 3. Level 0 is flagged separately.
        writeLevelProperties(level * 3, level == 0);
        setElementMode(false);
        writeRange(element.getStartOffset(document), element.getEndOffset(document));
        endElement(element, true);
    }

    /**
     * Both the name and the position have to match. A bookmark with the same name at another
     * position does not count.
     */
    private boolean hasBookmarkStart(String name, long position) {
        for (int i = 0; i < bookmarkStartNames.size(); i++) {
            if (bookmarkStartNames.elementAt(i).equals(name) && bookmarkStarts.elementAt(i).longValue() == position) {
                return true;
            }
        }
        return false;
    }

    private void collectShapeIndices(DoorsSheet sheet) {
        if (sheet != null) {
            // A missing count means no entries are read. Negative ids are skipped.
            Integer count = (Integer) CellObjects.get(sheet, 78, 1);
            int index = 0;
            int total = count != null ? count.intValue() : 0;
            int[] shapeIds = (int[]) CellObjects.get(sheet, 77, 1);
            if (shapeIds != null) {
                cellIndexMap = new HashMap<>();
                for (; index < total; index++) {
                    if (shapeIds[index] >= 0) {
                        ShapeObject shape = (ShapeObject) sheet.getCellObjectForFC(49, shapeIds[index]);
                        // Object types 24 and 17, and shapes in region type 5, get no number.
                        if (shape != null && shape.getObjectType() != 24
                                && shape.getObjectType() != 17
                                && OffsetKit.getRegionType(WPShapeUtil.getShapeOffset(document, shape)) != 5) {
                            // shapeCounter is not reset, so numbers carry on across calls and
                            // shapeCount holds the running total. The map itself is replaced on
                            // each call that finds an id array.
                            cellIndexMap.put(shapeIds[index], shapeCounter++);
                        }
                    }
                }
                shapeCount = shapeCounter;
            }
        }
    }

    /**
     * Keeps exactly the last two characters. For example, "7" becomes "07" and "2024" becomes
     * "24", while an empty string is returned as is. A null value is logged and returned
     * unchanged.
     */
    private String twoDigits(String value) {
        try {
            int length = value.length();
            if (length == 1) {
                value = "0" + value;
            } else if (length > 2) {
                value = value.substring(length - 2);
            }
            return value;
        } catch (Exception ex) {
            FcShapeUtil.logException(ex);
            return value;
        }
    }

    private void writeBookmarksInRange(long from, long to) {
        int startIndex = 0;
        while (startIndex < bookmarkStarts.size()) {
            long position = bookmarkStarts.elementAt(startIndex).longValue();
            // The range is half-open, [from, to). Written entries are removed so they are never
            // written twice. The index is not advanced after a removal because the next entry
            // moves into its place.
            if (position >= from && position < to) {
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("bkmkstart");
                writer.writeText(bookmarkStartNames.elementAt(startIndex));
                writer.closeGroup();
                bookmarkStarts.removeElementAt(startIndex);
                bookmarkStartNames.removeElementAt(startIndex);
                continue;
            }
            startIndex++;
        }
        int endIndex = 0;
        while (endIndex < bookmarkEnds.size()) {
            long position = bookmarkEnds.elementAt(endIndex).longValue();
            if (position >= from && position < to) {
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("bkmkend");
                writer.writeText(bookmarkEndNames.elementAt(endIndex));
                writer.closeGroup();
                bookmarkEnds.removeElementAt(endIndex);
                bookmarkEndNames.removeElementAt(endIndex);
                continue;
            }
            endIndex++;
        }
        // All starts in range are written before any ends. The open flag clears only once no
        // bookmark end is left.
        if (bookmarkEnds.size() == 0) {
            bookmarkOpen = false;
        }
    }

    // kind 0 writes an enclosed (circled) character, kind 1 writes combined characters
    private void writeEqField(TextElement element, String text, int kind) {
        String above = text;
        beginField();
        writer.openGroup();
        writeCharAttributes(element);
        if (kind == 0) {
            writer.writeText(" ".concat("eq \\o\\ac("));
            writer.openGroup();
            if (model.getCircledCharStyle(element) == 2) {
                writer.writeControlWordValue("dn", 4);
                // The circle is lowered by 4 and sized in half-points as font size times circle
                // size. For example, 12 pt with a circle size of 1.5 gives \fs36.
                int fontSize = (int) (model.getFontSize(element, writer.defaultElement) * model.getCircleSize(element) * 2.0F);
                writer.writeControlWordValue("fs", fontSize);
            }
            writeFontText(model.getCircle(element), model.getLatinNameForFC(element, writer.defaultElement),
                    model.getAsiaNameForFC(element, writer.defaultElement), true, -1);
            writer.closeGroup();
            if (model.getCircledCharStyle(element) == 1) {
                writer.openGroup();
                // With circled style 1 it is the enclosed text that is resized: 12 pt divided by
                // 1.5, times 2, gives \fs16.
                int fontSize = (int) (model.getFontSize(element, writer.defaultElement) / model.getCircleSize(element) * 2.0F);
                writer.writeControlWordValue("fs", fontSize);
            }
            writer.writeText("," + text + ")");
            if (model.getCircledCharStyle(element) == 1) {
                writer.closeGroup();
            }
        } else if (kind == 1) {
            int aboveLength = (int) model.getUnitedCharAboveLength(element);
            String below;
            // Unless aboveLength splits the text strictly inside it, the whole text goes above and
            // an ideographic space (U+3000) goes below. For example, "ABCD" with aboveLength 2
            // gives "AB" above and "CD" below. The above part has to be non-empty, since its first
            // character picks the Asian or Latin font.
            if (aboveLength < text.length() && aboveLength > 0) {
                above = text.substring(0, aboveLength);
                below = text.substring(aboveLength);
            } else {
                below = "\u3000";
            }
            float unitedCharFontSize = model.getUnitedCharFontSize(element);
            int raise = (int) unitedCharFontSize;
            int zoom = (int) (model.getUnitedCharZoom(element) * 100.0F);
            String unitedAsiaFontName = model.getUnitedAsiaFontName(element);
            if (!CharKit.isAsianChar(above.charAt(0))) {
                unitedAsiaFontName = model.getUnitedLatinFontName(element);
            }
            boolean asianFont = FontFileParseKit.isAsianFont(unitedAsiaFontName);
            StringBuffer upPart = new StringBuffer("eq \\o(\\s\\up ").append(raise).append("(");
            writer.writeText(upPart.toString());
            writer.openGroup();
            RtfWriter out = writer;
            // RTF font sizes are in half-points. For example, 10.5 pt gives \fs21.
            int halfPoints = (int) (unitedCharFontSize * 2.0F);
            out.writeControlWordValue("fs", halfPoints);
            if (zoom != 100) {
                writer.writeControlWordValue("charscalex", zoom);
            }
            writeFontText(above, unitedAsiaFontName, unitedAsiaFontName, asianFont, -1);
            writer.closeGroup();
            StringBuffer downPrefix = new StringBuffer("),\\s\\do ");
            // The lower part is lowered by the raise divided by 3, rounded up. For example, a
            // raise of 10 gives \do 4 and a raise of 9 gives \do 3.
            int remainder = raise % 3;
            int third = raise / 3;
            StringBuffer downPart = downPrefix.append(remainder != 0 ? third + 1 : third).append("(");
            writer.writeText(downPart.toString());
            writer.openGroup();
            writer.writeControlWordValue("fs", halfPoints);
            if (zoom != 100) {
                writer.writeControlWordValue("charscalex", zoom);
            }
            writeFontText(below, unitedAsiaFontName, unitedAsiaFontName, asianFont, -1);
            writer.closeGroup();
            writer.writeText(")");
            writer.writeText(")");
        }
        writer.closeGroup();
        endFieldInstruction();
        endField();
    }

    private void writeStyle(int styleIndex, byte[] written, String[] names) {
        try {
            if (written[styleIndex] > 0) {
                return;
            }
            // The style is marked written before any work, which guards against cycles in the
            // based-on chains. A style whose writing throws is logged and not retried.
            written[styleIndex] = 1;
            short[] styleAttributes = (short[]) auxSheet2.getCellObjectForFC(50, styleIndex + 2);
            ESimpleAttributeSet set = new ESimpleAttributeSet(styleAttributes);
            if (styleIndex == 0) {
                writer.normalStyle = set;
            }
            // the first character of a style name holds its flags: odd means paragraph style
            int flags = names[styleIndex].charAt(0) - 48;
            int paragraphStyle;
            if (flags % 2 != 0) {
                paragraphStyle = 1;
            } else {
                paragraphStyle = 0;
            }
            int basedStyle = model.getBasedStyle(set);
            short[] baseAttributes = null;
            // A style based on itself, or on an index outside the table, gets 4095, and no
            // \sbasedon is written for it.
            if (basedStyle == styleIndex) {
                basedStyle = 4095;
            }
            if (basedStyle > -1 && basedStyle < styleCount) {
                // The base style is written first, so the stylesheet lists it before the style
                // that refers to it.
                if (written[basedStyle] == 0) {
                    writeStyle(basedStyle, written, names);
                }
                if (paragraphStyle == 0) {
                    baseAttributes = model.getStyle(basedStyle);
                }
            } else {
                basedStyle = 4095;
            }
            int followStyle = model.getFollowStyle(set);
            // A follow style out of range falls back to the style itself.
            if (followStyle < 0 || followStyle >= styleCount) {
                followStyle = styleIndex;
            }
            int styleID = model.getStyleID(styleAttributes);
            String name = names[styleIndex].substring(1);
            if (styleID >= 0 && styleID < 333) {
                name = writer.getStyleName(name, styleID);
            }
            writer.openGroup();
            if (paragraphStyle != 0) {
                // Style 0 gets no \s word.
                if (styleIndex != 0) {
                    writer.writeControlWordValue("s", styleIndex);
                }
                writer.writeParagraphAttributes(set, true, false);
                writer.writeCharAttributeSet(set);
            } else {
                writer.writeControlWord("*");
                writer.writeControlWordValue("cs", styleIndex);
                writer.writeControlWord("additive");
                // Style 10 writes no character attributes. Other character styles write their own
                // attributes merged over those of their base when a base exists.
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
            // Flags of 2 or 3 mark an automatically updated style.
            if (flags == 2 || flags == 3) {
                writer.writeControlWord("sautoupd");
            }
            writer.writeText(name);
            writer.writeRaw(";");
            writer.closeGroup();
        } catch (Exception ex) {
            FcShapeUtil.logException(ex);
        }
    }

    /**
     * Only ends exactly at this position are written and removed.
     */
    private void writeBookmarkEnds(long position) {
        int index = 0;
        while (index < bookmarkEnds.size()) {
            if (bookmarkEnds.elementAt(index).longValue() == position) {
                writer.openGroup();
                writer.writeControlWord("*");
                writer.writeControlWord("bkmkend");
                writer.writeText(bookmarkEndNames.elementAt(index));
                writer.closeGroup();
                bookmarkEnds.removeElementAt(index);
                bookmarkEndNames.removeElementAt(index);
                continue;
            }
            index++;
        }
        if (bookmarkEnds.size() == 0) {
            bookmarkOpen = false;
        }
    }

    private void writeStyleSheet() {
        String[] styleNames = (String[]) auxSheet2.getCellObjectForFC(50, 0);
        int[] styleIndices = (int[]) auxSheet.getCellObjectForFC(19, 4);
        int length = styleIndices.length;
        int nameCount = styleNames.length;
        for (int i = 0; i < length; i++) {
            // styleCount becomes the largest listed index that has a name, plus one. For example,
            // indices {0, 3, 7} with 5 names give 4. The max search starts from the field's
            // current value.
            if (styleIndices[i] < nameCount && styleCount < styleIndices[i]) {
                styleCount = styleIndices[i];
            }
        }
        byte[] written = new byte[++styleCount];
        writer.openGroup();
        writer.writeControlWord("stylesheet");
        // The outer loop over indices writes styles in ascending order. A duplicate in the list
        // reaches writeStyle again, but the written flag skips it.
        for (int i = 0; i < styleCount; i++) {
            for (int j = 0; j < length; j++) {
                if (i == styleIndices[j]) {
                    writeStyle(i, written, styleNames);
                }
            }
        }
        finishStyleSheet();
        writer.closeGroup();
        writer.newLine();
    }
}

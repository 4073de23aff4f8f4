package emo.fc.rtf;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.filter.UnitScale;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import app.convert.FileDataWriter;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

/**
 * Writes document content as RTF through writer. Field, bookmark and writer state belong to one
 * nesting level at a time and are swapped by saveOrRestoreState.
 */
public class RtfExporter implements FileDataWriter {
    private IntList leftTabs;

    private IntList auxIndices;

    private IntList argList;

    private int cellIndex;

    private int depth;

    private ElementState currentElement;

    private Vector<ElementState> elementStack;

    private Vector<Long> trackedOffsets;

    private IntList markIndices;

    private IntList groupIndices;

    private Hashtable<Long, Field> fieldTable;

    private boolean exportFlag;

    private Vector<Long> pendingOffsets;

    private Vector<String> nameList;

    private boolean bookmarkOpen;

    private Vector<Long> queuedOffsets;

    private Vector<Long> bookmarkStartIds;

    private Vector<Long> bookmarkEndIds;

    private WPDocument document;

    private Vector<Long> boundaryOffsets;

    private Vector<Long> colorRuns;

    private DoorsSheet auxSheet2;

    private Vector<String> bookmarkStartNames;

    private WPStyleManager model;

    private Vector<String> bookmarkEndNames;

    private DoorsWorkbook docHolder;

    private Vector<String> extraNames;

    private SpreadsheetBook book;

    private boolean flagPending;

    private HyperLink hyperLink;

    private RtfWriter writer;

    private int annotationCount;

    private ShapeObject[] objects;

    private ShapeRtfWriter backgroundWriter;

    private long[] rangeStarts;

    private boolean[] booleanArray;

    private long[] rangeEnds;

    private boolean[] booleanArray2;

    private Element2 currentRun;

    private TreeSet<Long> sortedPositions;

    private Vector<String> bookmarkNames;

    private boolean flagX;

    private boolean flagY;

    private Vector<Long> boundaryPositions;

    private int currentIndex = -1;

    private IntList tableStyleIndices = new IntList();

    private Vector<CellEntry> entries = new Vector<>();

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
        // Row alignment is written only for tables that are not wrapped, and only for an index
        // inside the token table.
        if (!needRaoPai && index >= 0 && index < RtfTokens.ROW_ALIGN_TOKENS.length) {
            sb.append(RtfTokens.ROW_ALIGN_TOKENS[index]);
        }
        int id = -1;
        int[] shdLook = (int[]) doorsSheet.getCellObjectForFC(203, 7);
        // The look array is used only when it has exactly five entries and a positive first entry.
        // Entries 1 to 4 switch on their look option only when equal to 2.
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
        // The index is recorded and pushed even when it is -1, so tableStyleIndices gets one entry
        // per call.
        this.currentIndex = id;
        tableStyleIndices.push(id);
        Integer cellSpace = (Integer) doorsSheet.getCellObjectForFC(203, 0);
        if (cellSpace != null && (cellSpace > 0 || cellSpace == -1)) {
            // A spacing of -1 writes zero margins. Any other value is converted, divided by 50,
            // halved and truncated, so a converted 1000 gives 1000 / 50 / 2 = 10.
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
            // Unit type 3 marks the spacing values as twips in RTF.
            sb.append(3);
            sb.append("\\trspdft");
            sb.append(3);
            sb.append("\\trspdfr");
            sb.append(3);
            sb.append("\\trspdfb");
            sb.append(3);
        }
        Integer cellType = (Integer) doorsSheet.getCellObjectForFC(203, 6);
        // Autofit is on when the option is missing or equals 1.
        if (cellType == null || 1 == cellType) {
            sb.append("\\trautofit");
            sb.append(1);
        }
        // columnWidths needs at least four entries. Each positive one writes its padding divided
        // by 50 and rounded (1000 gives 20), followed by unit 3.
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
            if (pct != null && pct.intValue() == 1) {
                // Percentage widths are scaled by 50 / 1000, so 500 becomes 25, and capped at
                // 30000. \trftsWidth 2 marks the value as fiftieths of a percent.
                width = (int) Math.round(width * 50 / 1000.0f);
                if (width > 30000) {
                    width = 30000;
                }
                sb.append("\\trftsWidth");
                sb.append(2);
            } else {
                // Absolute widths are converted, divided by 50, rounded and capped at 31680.
                // \trftsWidth 3 marks them as twips.
                width = (int) Math.round(BookmarkSupport.convertUnits(width) / (float) 50);
                if (width > 31680) {
                    width = 31680;
                }
                sb.append("\\trftsWidth");
                sb.append(3);
            }
            sb.append("\\trwWidth");
            sb.append(width);
        } else {
            // Without a positive width the row width is left to auto (\trftsWidth 1).
            sb.append("\\trftsWidth");
            sb.append(1);
        }
        int yOS;
        float y;
        // Positioning is written only for wrapped tables whose option 11 is 1. Comparing through
        // Integer.valueOf(1).equals also treats a missing option as not set.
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
                // UnitScale.TWIP_FACTOR.
                sb.append("\\tposx");
                y = tableInfo.getX();
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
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
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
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
            y = tableInfo.getLevelLeft();
            // Text distances are written only when positive.
            if (y > 0) {
                sb.append("\\tdfrmtxtLeft");
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
            }
            y = tableInfo.getLevelRight();
            if (y > 0) {
                sb.append("\\tdfrmtxtRight");
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
            }
            y = tableInfo.getLevelUp();
            if (y > 0) {
                sb.append("\\tdfrmtxtTop");
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
            }
            y = tableInfo.getLevelDown();
            if (y > 0) {
                sb.append("\\tdfrmtxtBottom");
                sb.append(Math.round(y / UnitScale.TWIP_FACTOR));
            }
            if (!tableInfo.isAllowOverlap()) {
                sb.append("\\tabsnoovrlp");
                sb.append(1);
            }
        }
        return sb.toString();
    }

    private void writeRunAttributes(AttributeSet2 attrs) {
        int[] rev = model.getRevision(attrs);
        AttributeSet2 attr = attrs;
        // When an element carries revision data, its FC attributes are written instead, while
        // writeRevisions still receives the original attrs.
        if (rev != null && (attrs instanceof Element2)) {
            attr = new ESimpleAttributeSet(((Element2) attrs).getAttributesForFC(document));
        }
        // The character style keyword is written only when attribute -307 is present.
        if (AttributeUtil.hasAttribute(attr, -307, document)) {
            int styleId = model.getBasedStyle(attr);
            writer.writeKeywordValue("cs", styleId);
        }
        writer.writeCharacterAttributes(attr);
        if (rev != null) {
            writeRevisions(attrs, rev);
        }
    }

    private void writeText(AttributeSet2 attrs, long offset, String text) {
        // Field processing applies only while flagY is set and the run belongs to a field.
        if (flagY && model.isField(attrs)) {
            processText(attrs, offset, text);
        } else {
            emitText(attrs, offset, text);
        }
    }

    private void writeRangeStarts(long offset) {
        for (int i = 0; i < annotationCount; i++) {
            // Each annotation start is written once, and only on an exact offset match.
            if (!booleanArray[i] && offset == rangeStarts[i]) {
                booleanArray[i] = true;
                writer.beginGroup();
                writer.writeKeyword("*");
                writer.writeKeywordValue("atrfstart ", i);
                writer.endGroup();
            }
        }
    }

    private void writeRangeEnds(long offset, AttributeSet2 attrs) {
        for (int i = 0; i < annotationCount; i++) {
            // An annotation also closes one character before its stored end, so a range ending at
            // 12 is closed at offset 11. booleanArray2 makes sure each annotation's end group is
            // written only once.
            if ((!booleanArray2[i]) && (offset == rangeEnds[i] || offset == rangeEnds[i] - 1)) {
                booleanArray2[i] = true;
                writer.beginGroup();
                writeRunAttributes(attrs);
                writer.beginGroup();
                writer.writeKeyword("*");
                writer.writeKeywordValue("atrfend ", i);
                writer.endGroup();
                writeAnnotationId(i);
                writer.beginGroup();
                writer.writeKeyword("*");
                writer.writeKeyword("annotation");
                writer.beginGroup();
                writer.writeKeyword("*");
                writer.writeKeywordValue("atnref ", i);
                writer.endGroup();
                writeCommentAt(i);
                writer.endGroup();
                writer.endGroup();
            }
        }
    }

    private void writeUserProperties() {
        // Without a holder or property names nothing is written, not even an empty userprops
        // group.
        if (docHolder == null) {
            return;
        }
        String[] userProNames = docHolder.getUserPropertyNames();
        if (userProNames == null || userProNames.length <= 0) {
            return;
        }
        writer.beginGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("userprops");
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
            // The proptype codes follow RTF: 64 date, 5 real, 11 boolean, 30 text. When the type
            // is missing no proptype is written, but staticval still is.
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
                writer.writeKeywordValue("proptype", pos);
            }
            if (value != null) {
                writer.writeKeywordText("staticval", value);
            }
        }
        writer.endGroup();
        writer.newLine();
    }

    // Writes annotations whose range both starts and ends at the given offset.
    private void writeAnnotationStart(long pos, AttributeSet2 attrs) {
        boolean skip = false;
        for (int i = 0; i < annotationCount; i++) {
            if ((!booleanArray2[i]) && pos == rangeStarts[i]) {
                // Setting both flags keeps writeRangeEnds and writeRangeStarts from writing this
                // annotation again at the same or the next offset.
                if (pos == rangeEnds[i] || pos == rangeEnds[i] - 1) {
                    booleanArray2[i] = true;
                    booleanArray[i] = true;
                    if (pos == rangeEnds[i] - 1) {
                        skip = true;
                    }
                    writer.beginGroup();
                    writeRunAttributes(attrs);
                    writeAnnotationId(i);
                    writer.beginGroup();
                    writer.writeKeyword("*");
                    writer.writeKeyword("annotation");
                    writeCommentAt(i);
                    writer.endGroup();
                    writer.endGroup();
                }
            }
        }
        if (skip) {
            advancePositions(pos);
        }
    }

    // Handles the innermost open field, or closes all open fields.
    private void closeFields(boolean end) {
        if (depth > 0) {
            if (end) {
                // depth counts open entries in elementStack, so the innermost one is at depth - 1.
                ElementState state = elementStack.elementAt(depth - 1);
                currentElement = state;
                if (state.type == 19) {
                    beginFieldResult();
                }
                if (currentElement.type == 20) {
                    popField();
                }
            } else {
                // popField must lower depth, since the loop ends only when depth reaches 0.
                while (depth > 0) {
                    popField();
                }
            }
        }
    }

    private void writeTextRuns(AttributeSet2 attrs, long startpos) {
        int size_bookmarkNames = bookmarkNames.size();
        long pos = startpos;
        for (int i = 0; i < size_bookmarkNames; i++) {
            String piece = bookmarkNames.elementAt(i);
            if (i != 0) {
                // pos is the document offset of each piece, so pieces "ab" and "c" from startpos
                // 10 are handled at 10 and 12. The order matters: single-point annotations come
                // first, then range ends, then range starts, then the text itself.
                pos += bookmarkNames.elementAt(i - 1).length();
            }
            writeAnnotationStart(pos, attrs);
            writeRangeEnds(pos, attrs);
            writeRangeStarts(pos);
            // A piece that is only character 7 is not written as text, but annotation markers at
            // its offset still are.
            if (piece.length() != 1 || piece.charAt(0) != ((char) 7)) {
                writeTextPiece(attrs, pos, piece);
            }
        }
        resetTrackedFlag();
    }

    // Pushes the current field, bookmark and writer state, or pops and restores the last pushed one.
    private void saveOrRestoreState(boolean push) {
        try {
            if (push) {
                CellEntry ft = new CellEntry();
                entries.addElement(ft);
                // Field state moves into the entry only while flagY is set. flagY itself is left
                // unchanged on push.
                if (flagY) {
                    ft.flagY = flagY;
                    // boundaryPositions, leftTabs and argList are parallel lists and must have
                    // equal length. Otherwise the copy throws, and the catch below logs it with
                    // the state only partly swapped.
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
                // Bookmark state is saved only while a bookmark is open. Otherwise the entry keeps
                // bookmarkOpen false, so a later restore leaves the bookmark lists empty.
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
                ft.flagPending = flagPending;
                ft.hyperLink = hyperLink;
                ft.currentRun = currentRun;
                ft.stateFlag = writer.stateFlag;
                ft.stateCount = writer.stateCount;
                ft.runAttributes = writer.runAttributes;
                ft.stateMode = writer.stateMode;
                ft.stateIndex = writer.stateIndex;
                ft.stateObject = writer.stateObject;
                ft.stateActive = writer.stateActive;
                flagPending = false;
                hyperLink = null;
                currentRun = null;
                writer.stateCount = 0;
                writer.runAttributes = null;
                writer.stateFlag = false;
                writer.stateMode = 0;
                writer.stateIndex = -1;
                writer.stateObject = null;
                writer.stateActive = false;
            } else {
                int size = entries.size();
                if (size > 0) {
                    CellEntry ft = entries.elementAt(size - 1);
                    // Restoring first clears all field and bookmark state, then reapplies only
                    // what the entry saved. With no saved entries nothing changes.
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
                    writer.runAttributes = ft.runAttributes;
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

    private void writeTextSegment(AttributeSet2 attrs, long startpos, String rawtext) {
        bookmarkNames = BookmarkSupport.splitAtPositions(rawtext, startpos, startpos + rawtext.length(), sortedPositions);
        // A null split result is treated as no pieces.
        if (bookmarkNames == null) {
            bookmarkNames = new Vector<>();
        }
        if (bookmarkNames.size() < 2) {
            bookmarkNames.addElement(rawtext);
        }
        resetTrackedFlag();
        writeTextRuns(attrs, startpos);
        if (bookmarkNames != null) {
            bookmarkNames.clear();
        }
    }

    private void writeComplexTextRun(String piece, AttributeSet2 attrs) {
        // The a-prefixed keywords after ltrch and the plain ones after rtlch come from separate
        // bold, italic and size getters.
        writer.writeKeyword("ltrch");
        if (model.isBold(attrs, writer.runAttributes)) {
            writer.writeKeyword("ab");
        }
        if (model.isItalic(attrs, writer.runAttributes)) {
            writer.writeKeyword("ai");
        }
        // RTF font sizes are in half points, so 10.5 pt becomes 21. The int cast truncates, so
        // 10.75 pt also becomes 21.
        writer.writeKeywordValue("afs", (int) (model.getFontSize(attrs, writer.runAttributes) * 2));
        writer.writeKeyword("rtlch");
        if (model.isBoldComplexText(attrs, writer.runAttributes)) {
            writer.writeKeyword("b");
        }
        if (model.isItalicComplexText(attrs, writer.runAttributes)) {
            writer.writeKeyword("i");
        }
        if (AttributeUtil.hasAttribute(attrs, 108, document)) {
            writer.writeKeywordValue("f", writer.getFontIndex(model.getComplexTextName(attrs)));
        }
        writer.writeKeywordValue("fs", (int) (model.getFontSizeComplexText(attrs, writer.runAttributes) * 2));
        writer.writeText(piece);
    }

    private void writeParaWorkTable(AttributeSet2 attrs) {
        int paraworklevelTextTableRefID = model.getParaWorkTable(attrs);
        // Returns without writing when auxSheet2 holds no table view under this id.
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

    private void writeAnnotationId(int i) {
        String str;
        writer.beginGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("atnid");
        ShapeEditor editor = objects[i].getDataByPointer();
        ComposeElement range;
        if (editor != null && editor instanceof TextObject) {
            range = ((TextObject) editor).getRange();
        } else {
            range = null;
        }
        if (range != null) {
            int row = range.getStartParaRow(document);
            Text text = (Text) auxSheet2.getCellObjectForFC(row, 1);
            str = text.getText();
            try {
                // The annotation id sits between "[" and the trailing index
                int start = str.indexOf("[") + 1;
                // Example: with i = 0 and a 10-character string whose "[" is at index 0, start is
                // 1 and end is 10 - 2 - 1 = 7, keeping characters 1 to 6. A missing "[" gives
                // start 0, and an empty or out-of-bounds range gives an empty id.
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
        writer.endGroup();
        // The author is looked up only for indices below annotationCount, and a null name is
        // written as "unKnown".
        if (i < annotationCount) {
            str = document.getTracker().getAuthorName(objects[i].getWpCommentAuthor());
        } else {
            str = "";
        }
        if (str == null) {
            str = "unKnown";
        }
        writer.beginGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("atnauthor");
        writer.writeText(str);
        writer.endGroup();
        writer.writeKeyword("chatn");
    }
}

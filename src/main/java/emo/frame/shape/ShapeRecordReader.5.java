package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.CellReference;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.biff.SheetRecordLoader;
import emo.fc.biff.WorkbookReader;
import emo.commonkit.BitFlags;
import emo.fc.LayoutEngine;
import emo.file.ole.OleObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.pastelink.SSLinkObject;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

// Reads the object, control and text-box records of drawing shapes, including linked cells,
// embedded objects and text runs.
public class ShapeRecordReader {
    private int kindCode;
    private boolean hasLineRecord;
    private boolean hasPendingFlag;
    private int dataSize;
    private String cellName;
    private boolean hasListFillRange;
    private int anchorFlags;
    private AttrHelper groupState;
    private String alternativeText;
    private DoorsSheet sheet;
    private WPDocument document;
    private LayoutEngine fcContext;
    private RandomAccessStream reader;
    private int[] bounds;
    private ShapeAnimationLoader layoutInfo;
    private ShapeFactory shapeTable;
    private ShapeObject currentShape;
    private Worksheet sheetContext;
    private CompoundDocumentReader exportState;
    private boolean dirty;
    private RandomAccessStream reader2;
    private ShapeObject[] shapes;
    /**
     * Index of the last chart registered on the sheet; stays -1 until a chart object is read.
     */
    private int chartIndex = -1;
    private WorkbookReader workbook;

    private boolean readObjectBlock(int[] flags, int offset) throws IOException {
        Boolean trueValue = Boolean.TRUE;
        reader2.skip(offset + 2);
        int remaining = reader2.readVarInt();
        int endPos = reader2.getMark() + remaining;
        dataSize = 0;
        boolean hasObject = false;
        int disType = 0;
        HashMap props = null;
        String cellRef = null;
        do {
            int recordType = reader2.getOffset();
            int recordLen = reader2.readVarInt();
            int bodyRemaining = remaining - 4;
            boolean flagValue = true;
            String linkedCell;
            RandomAccessStream target;
            int skipLen;
            switch (recordType) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1280:
                case 1536:
                case 1792: {
                    reader2.seekRelative(recordLen);
                    break;
                }
                case 1024: {
                    int blockStart = reader2.getMark();
                    // A cell is read only when the record is longer than 9 bytes and its first
                    // value is 7. The row byte is 1-based, and 0 means no cell.
                    if (recordLen > 9 && reader2.readVarInt() == 7) {
                        reader2.seekRelative(7);
                        int rowIndex = reader2.readByte();
                        if (rowIndex >= 1 && sheetContext != null) {
                            DoorsSheet doorsSheet = sheetContext.getBook().getDoorsSheet(0);
                            rowIndex -= 1;
                            Object cellObjectForFC = doorsSheet.getCellObjectForFC(17, rowIndex);
                            // Only a String in column 17 of the first sheet counts as a reference;
                            // other cell contents are ignored.
                            if (cellObjectForFC != null && cellObjectForFC instanceof String) {
                                cellRef = (String) cellObjectForFC;
                            }
                        }
                    }
                    // The stream always moves to the record end, however much of the record was
                    // read.
                    reader2.skip(blockStart + recordLen);
                    remaining = bodyRemaining - recordLen;
                    // The name is recorded unless an object with content type 8 was already
                    // created for a reference found here.
                    if (!hasObject || cellRef == null
                            || this.currentShape == null
                            || this.currentShape.getDataByPointer() == null
                            || this.currentShape.getDataByPointer().getContentType() != 8) {
                        this.cellName = cellRef;
                        continue;
                    }
                    continue;
                }
                case 2048: {
                    // Keeps only bit 3 as 0 or 1; it is later handed to the OLE object as its
                    // display type.
                    disType = (reader2.readShort() & 8) >>> 3;
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 2304: {
                    int blockStart = reader2.getMark();
                    int innerLen = reader2.readVarInt();
                    int linkState;
                    boolean isEquation;
                    int dataLen;
                    int oleId;
                    readBlock:
                    {
                        // When the inner length covers the whole record, the record names a
                        // defined name whose range becomes a linked camera object. Any failure
                        // while resolving it leaves currentShape and hasObject unchanged.
                        if (innerLen + 2 == recordLen) {
                            int linkIndex = reader2.readVarInt();
                            readLink:
                            {
                                resolveName:
                                {
                                    if (linkIndex + 4 + 2 <= innerLen) {
                                        reader2.seekRelative(4);
                                        CellReference[] refs;
                                        int startRow;
                                        int startCol;
                                        int endRow;
                                        int endCol;
                                        SpreadsheetBook book;
                                        try {
                                            SheetFormula formula = workbook.cellReader.getNameFormula(linkIndex);
                                            if (formula == null) {
                                                break resolveName;
                                            }
                                            refs = sheetContext.caluateNameToAddress(formula, 0, 0);
                                            if (refs == null || refs.length <= 0) {
                                                break resolveName;
                                            }
                                            startRow = refs[0].startRow;
                                            startCol = refs[0].startCol;
                                            endRow = refs[0].endRow;
                                            endCol = refs[0].endCol;
                                            // A negative end row or column marks a single cell, so
                                            // the range collapses to its start.
                                            if (endRow < 0) {
                                                endRow = startRow;
                                            }
                                            if (endCol < 0) {
                                                endCol = startCol;
                                            }
                                            book = sheetContext.getParent().getWorkbook();
                                        } catch (Exception ex) {
                                            break resolveName;
                                        }
                                        int sheetId;
                                        String linkBookName;
                                        SSLinkObject linkObject;
                                        try {
                                            sheetId = sheetContext.getID();
                                            // An empty sheet name means the current sheet;
                                            // otherwise the name is resolved inside the same
                                            // workbook.
                                            if (refs[0].sheetName.length() > 0) {
                                                sheetId = book.getSheetID(refs[0].sheetName);
                                            }
                                            String bookName;
                                            linkBookName = bookName = book.getBookName();
                                            linkObject = new SSLinkObject(bookName, sheetId, startRow, startCol, endRow, endCol);
                                        } catch (Exception ex) {
                                            break readLink;
                                        }
                                        try {
                                            linkObject.setLinkType(9);
                                            LinkRangeValue linkValue = new LinkRangeValue(linkBookName, sheetId, startRow, startCol, endRow, endCol);
                                            linkValue.setSSLinkObj(linkObject);
                                            linkValue.setIsCamera(true);
                                            currentShape = new SolidObject(sheet, linkValue, 75, null, null);
                                            currentShape.setObjectType(9);
                                            hasObject = true;
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            reader2.skip(blockStart + recordLen);
                        } else {
                            if (recordLen > 16) {
                                int strEnd = reader2.getMark() + innerLen;
                                reader2.seekRelative(12);
                                short strIdx = reader2.readShort();
                                RandomAccessStream stream = reader2;
                                String text = stream.readString(strIdx, stream.getPosition());
                                reader2.skip(strEnd);
                                oleId = reader2.readInt();
                                // Equation objects are recognised by this fixed name, compared
                                // without case, and are pasted as clip shapes instead of OLE
                                // objects.
                                isEquation = "YOZO EQUAN".equalsIgnoreCase(text);
                                // A link state, and therefore a data length, exists only when
                                // there is a non-negative object id and a non-empty name.
                                if (oleId > -1 && text != null && text.length() > 0) {
                                    linkState = 1;
                                } else {
                                    linkState = -1;
                                }
                                if (linkState != -1) {
                                    dataLen = reader2.readInt();
                                } else {
                                    dataLen = -1;
                                }
                                if (oleId != -1 && dataSize == 8
                                        && reader2.getMark()
                                        + 8 < blockStart + recordLen) {
                                    reader2.seekRelative(4);
                                    reader2.readVarInt();
                                    int nameIdx = reader2.readVarInt();
                                    reader2.seekRelative(4);
                                    try {
                                        SheetFormula formula = workbook.cellReader.getNameFormula(nameIdx);
                                        if (formula != null) {
                                            CellReference[] refs = sheetContext.caluateNameToAddress(formula, 0, 0);
                                            if (refs != null && refs.length > 0) {
                                                String refText = refs[0].toString();
                                                if (refText != null) {
                                                    refText.length();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                                reader2.skip(blockStart + recordLen);
                                break readBlock;
                            }
                            // The 16-byte form sets oleId to 0, so it always reaches the creation
                            // step, where recordLen 16 satisfies the condition.
                            if (recordLen == 16) {
                                reader2.seekRelative(8);
                                reader2.seekRelative(6);
                                linkState = -1;
                                isEquation = false;
                                dataLen = -1;
                                oleId = 0;
                                break readBlock;
                            }
                            // Any other length is skipped past the inner length already read, and
                            // no object id is kept.
                            reader2.seekRelative(recordLen - 2);
                        }
                        linkState = -1;
                        isEquation = false;
                        dataLen = -1;
                        oleId = -1;
                    }
                    if (oleId != -1) {
                        // Creation needs one of three cases: the 4-bit field at bits 4-7 of
                        // flags[3] equals 1 and flags[0] is 0; flags[1] is 201 for an equation; or
                        // the 16-byte form.
                        if ((flags[3] >>> 4
                                & 0xf) == 1 && flags[0] == 0 || flags[1] == 201 && isEquation || recordLen == 16) {
                            String metaPath;
                            try {
                                metaPath = workbook.getShapeHelper().exportObjectFile(exportState, oleId, isEquation ? -5 : 5);
                            } catch (Exception ex) {
                                FcShapeLayout.logException(ex);
                                metaPath = null;
                            }
                            ShapeObject shapeObj;
                            int objType;
                            if (metaPath != null) {
                                if (isEquation) {
                                    ShapeObject wrapped = FcShapeLayout.pasteClipShape(metaPath, sheet, 12, null);
                                    if (wrapped != null) {
                                        currentShape = wrapped;
                                    } else {
                                        shapeObj = new SolidObject(sheet, new Picture(), flags[1], null, null);
                                        currentShape = shapeObj;
                                        objType = 0;
                                        shapeObj.setObjectType(objType);
                                    }
                                } else {
                                    OleObject object = new OleObject();
                                    object.setMetaFilePath(metaPath);
                                    object.setDisType(disType);
                                    shapeObj = new SolidObject(sheet, object, flags[1], null, null);
                                    currentShape = shapeObj;
                                    objType = 17;
                                    shapeObj.setObjectType(objType);
                                }
                                hasObject = true;
                            } else if (dataLen <= 0) {
                                shapeObj = new SolidObject(sheet, new Picture(), flags[1], null, null);
                                currentShape = shapeObj;
                                objType = 0;
                                shapeObj.setObjectType(objType);
                                hasObject = true;
                            }
                        }
                        // Fallback for an object that the export step did not turn into a shape: a
                        // placeholder picture is always created here, whether or not the data
                        // bytes could be copied.
                        if (!hasObject && dataSize == 8) {
                            if (linkState != -1 && shapeTable.getDataStream() != null) {
                                try {
                                    RandomAccessStream fileStream = shapeTable.getDataStream();
                                    int length = fileStream.getLength();
                                    // The copy runs only if the whole range lies inside the data
                                    // stream. A negative dataLen makes the array allocation throw,
                                    // and the empty catch absorbs it, so the placeholder below is
                                    // still created.
                                    if (oleId >= 0 && dataLen != 0 && oleId + dataLen <= length) {
                                        fileStream.skip(oleId);
                                        String binPath = BitFlags.createTempFilePath(".bin");
                                        byte[] bytes = new byte[dataLen];
                                        fileStream.readBytes(bytes, 0, dataLen);
                                        FileOutputStream outStream = new FileOutputStream(binPath);
                                        outStream.write(bytes);
                                        outStream.close();
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            currentShape = new SolidObject(sheet, new Picture(), 75, null, null);
                            currentShape.setObjectType(0);
                            hasObject = true;
                        }
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 2560:
                case 2816:
                case 3328:
                case 4096:
                case 4352: {
                    target = reader2;
                    target.seekRelative(recordLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3072: {
                    target = reader2;
                    // Range values are kept only after a combo-box header has created the property
                    // map; without it the record is skipped whole.
                    if (props == null) {
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    target.seekRelative(4);
                    int valueInt = reader2.readVarInt();
                    // dataSize selects both the key names and, for "value", whether a Double or an
                    // Integer is stored.
                    if (dataSize == 16) {
                        props.put("value", new Double(valueInt));
                    } else {
                        props.put("value", valueInt);
                    }
                    int minInt = reader2.readVarInt();
                    int minType = dataSize;
                    Integer minValue;
                    String minKey;
                    if (minType == 16) {
                        minValue = minInt;
                        minKey = "minimumValue";
                        props.put(minKey, minValue);
                    } else if (minType == 17) {
                        minValue = minInt;
                        minKey = "minimum";
                        props.put(minKey, minValue);
                    }
                    int maxInt = reader2.readVarInt();
                    int maxType = dataSize;
                    Integer maxValue;
                    String maxKey;
                    if (maxType == 16) {
                        maxValue = maxInt;
                        maxKey = "maximumValue";
                        props.put(maxKey, maxValue);
                    } else if (maxType == 17) {
                        maxValue = maxInt;
                        maxKey = "maximum";
                        props.put(maxKey, maxValue);
                    }
                    int incInt = reader2.readVarInt();
                    int incType = dataSize;
                    Integer incValue;
                    String incKey;
                    if (incType == 16) {
                        incValue = incInt;
                        incKey = "increment";
                        props.put(incKey, incValue);
                    } else if (incType == 17) {
                        incValue = incInt;
                        incKey = "unitIncrement";
                        props.put(incKey, incValue);
                    }
                    target = reader2;
                    // The 4 skipped bytes plus the four values add up to the 12 bytes taken off
                    // here.
                    skipLen = recordLen - 12;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3584: {
                    int type = dataSize;
                    if (type != 16 && type != 17 && type != 18 && type != 20) {
                        target = reader2;
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    linkedCell = readFormula(recordLen, reader2.getMark());
                    if (props != null && linkedCell != null) {
                        props.put("linkedCell", linkedCell);
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3840: {
                    reader2.seekRelative(4);
                    if ((reader2.readShort() & 1) == 0) {
                        flagValue = false;
                    }
                    this.hasPendingFlag = flagValue;
                    target = reader2;
                    skipLen = recordLen - 6;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 4608: {
                    int type = dataSize;
                    if (type != 11 && type != 12) {
                        target = reader2;
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    if (reader2.readShort() == 0) {
                        if (props != null) {
                            props.put("selected", Boolean.FALSE);
                        }
                    } else if (props != null) {
                        props.put("selected", trueValue);
                    }
                    target = reader2;
                    skipLen = recordLen - 2;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 4864: {
                    reader2.seekRelative(2);
                    int type = dataSize;
                    if (type == 20) {
                        String text = readFormula(-1, -1);
                        reader2.seekRelative(2);
                        // A non-zero byte with no fill-range formula clears the list-fill flag.
                        if (reader2.readByte() != 0 && text == null) {
                            this.hasListFillRange = false;
                        }
                        String maxCount = Integer.toString(reader2.readShort());
                        if (props != null) {
                            if (text != null) {
                                props.put("listFillRange", text);
                            }
                            if (maxCount != null) {
                                props.put("maximumRowCount", maxCount);
                            }
                        }
                    } else if (type == 18) {
                        String text = readFormula(-1, -1);
                        RandomAccessStream stream = reader2;
                        if (text != null) {
                            stream.seekRelative(5);
                        } else {
                            // With no formula, the stream moves back 2 bytes before the selection
                            // word is read.
                            stream.skip(stream.getMark() - 2);
                        }
                        short selectionWord = reader2.readShort();
                        if (props != null) {
                            if (text != null) {
                                props.put("listFillRange", text);
                            }
                            // The mask keeps the short unsigned before shifting, so 0xFFF0 yields
                            // 4095 rather than -1; for example 0x0031 gives selection mode 3.
                            props.put("selectionMode", ((int) ((long) 65535 & (long) selectionWord)) >> 4);
                        }
                    } else {
                        reader2.seekRelative(14);
                    }
                    // This sub-record is treated as the last one: forcing remaining negative ends
                    // the loop, and the final skip to endPos repositions the stream.
                    remaining = -1;
                    continue;
                }
                case 5120: {
                    linkedCell = readFormula(recordLen, reader2.getMark());
                    if (props != null && linkedCell != null) {
                        props.put("linkedCell", linkedCell);
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                // Common object header: it sets dataSize, which decides how later sub-records are
                // read. Sub-records before it see dataSize 0, because it is reset on entry.
                case 5376: {
                    int blockStart = reader2.getMark();
                    dataSize = reader2.readVarInt();
                    int objId = reader2.readVarInt();
                    hasLineRecord = (0x10 & reader2.readVarInt()) != 0;
                    int type = dataSize;
                    if (type == 25) {
                        if (flags[1] == 202) {
                            flags[1] = 1;
                        }
                        currentShape = new SolidObject(sheet, 10, flags[1], null, null);
                        SheetRecordLoader sheetData = workbook.sheetData;
                        if (sheetData != null) {
                            // The map and list are created together, so a null map means both are
                            // missing. A duplicate objId replaces the map entry but adds a second
                            // list entry.
                            if (sheetData.commentMap == null) {
                                sheetData.commentMap = new HashMap<>();
                                workbook.sheetData.commentList = new Vector<>();
                            }
                            workbook.sheetData.commentMap.put(objId, currentShape);
                            workbook.sheetData.commentList.add(currentShape);
                        }
                        hasObject = true;
                    } else if (type == 5) {
                        chartIndex = sheet.setSingleRowObject(new Chart[]{new Chart()});
                        DoorsSheet targetSheet;
                        currentShape = new SolidObject(targetSheet = sheet, new ApplicationChart(targetSheet, chartIndex), 1, null, null);
                        currentShape.setObjectType(3);
                        // This changes the caller's flags array, and the caller sees the change
                        // after return.
                        if (flags[0] == 0) {
                            flags[0] = 1;
                        }
                        hasObject = true;
                    } else if (type == 20) {
                        props = new HashMap<>();
                        props.put("name", "ComboBox");
                        props.put("formMode", trueValue);
                    }
                    reader2.skip(blockStart + recordLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                default: {
                    RandomAccessStream stream = reader2;
                    // Unknown types step back over the 4-byte header just read, and the loop test
                    // uses the recordLen read with it.
                    stream.skip(stream.getMark() - 4);
                    break;
                }
            }
            remaining = bodyRemaining - recordLen;
        } while (remaining >= 0);
        // Whatever the sub-records consumed, the stream always ends at the block end computed from
        // the outer length, so a sub-record that under- or over-reads cannot shift the next block.
        reader2.skip(endPos);
        return hasObject;
    }

    private void fitLineToBounds(Line line, float x1, float y1, float x2, float y2, int left, int top, int right, int bottom) {
        // Zero right or bottom, or a zero width or height, leaves the line unchanged.
        if (right == 0 || bottom == 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        if (!(width == 0
                || height == 0)) {
            if (line.getBounds() == null) {
                line.setStartAndEndPoint();
            }
            com.android.java.awt.geom.n bounds = line.getBounds();
            // Rescaling happens only when the stored bounds differ from the given box size.
            if (width != bounds.getWidth()
                    || height != bounds.getHeight()) {
                // Maps the box onto the target span, with each extent floored at 0.001 to avoid
                // division by zero. For example, left 0, right 100, x1 10, x2 60 gives scale 0.5,
                // so x 40 becomes 30. The point list holds x,y pairs and is changed in place.
                float dx = x2 - x1;
                float scaleX = (Math.abs(dx) > 0.001F ? dx : 0.001F) / (Math.abs(width) < 0.001F ? 0.001F : width);
                float dy = y2 - y1;
                float scaleY = (Math.abs(dy) > 0.001F ? dy : 0.001F) / (!(Math.abs(height) < 0.001F) ? height : 0.001F);
                float[] pointsList = line.getPointsList();
                if (pointsList != null) {
                    for (int i = 0;
                         i < pointsList.length;
                         i += 2) {
                        pointsList[i] = (pointsList[i] - left) * scaleX + x1;
                        int next = i + 1;
                        pointsList[next] = (pointsList[next] - top) * scaleY + y1;
                    }
                }
                com.android.java.awt.geom.m frame = new com.android.java.awt.geom.m.b_2();
                // The frame keeps the signed spans, so a reversed line gets a negative width or
                // height.
                frame.setFrame(x1, y1, dx, dy);
                line.setBounds(frame);
            }
        }
    }

    private String readTextRecord(TextObject textBox, int endOffset) throws IOException {
        int start = reader.getMark();
        long flags = reader.readShort();
        int hAlign = BitFlags.getBits(1, 3, flags);
        int vAlign = BitFlags.getBits(4, 3, flags);
        // Alignment values above 4 are clamped to 4, and values from 1 up move down by one: 1→0,
        // 3→2, 7→4, while 0 stays 0.
        if (hAlign > 4) {
            hAlign = 4;
        } else if (hAlign > 0) {
            hAlign--;
        }
        if (vAlign > 4) {
            vAlign = 4;
        } else if (vAlign > 0) {
            vAlign--;
        }
        int textAttLib = currentShape.getTextAttLib();
        int textAttRow = currentShape.getTextAttRow();
        int attr = TextAttrUtil.setHorizontalAlign(shapeTable.getAttrLibrary(), textAttRow, textAttLib, hAlign);
        // Vertical alignment is applied to the result of the horizontal step, so both settings
        // survive in the stored index.
        int newAttr = TextAttrUtil.setVerticalAlign(shapeTable.getAttrLibrary(), textAttRow, attr, vAlign);
        currentShape.setTextAttLib(newAttr);
        reader.seekRelative(8);
        int charCount = reader.readVarInt();
        int runBytes = reader.readVarInt();
        // The text is read from start plus endOffset, not from the current position.
        reader.skip(start + endOffset);
        // With no characters, the reader steps back over the record length to skip the whole
        // record and returns null.
        if (charCount == 0) {
            reader.skip(start - 2);
            int len = reader.readVarInt();
            skipRecord(len);
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int head = reader.readByte() & 0xff;
        // The header byte sets how many characters one chunk holds. Longer text is read chunk by
        // chunk, with a new header before each chunk.
        int charLength = head == 1 ? 4111 : 8223;
        if (charCount > charLength) {
            while (charCount > charLength) {
                buffer.append(reader.readString(charLength, head));
                charCount -= charLength;
                head = reader.getPosition();
                charLength = head == 1 ? 4111 : 8223;
            }
            reader.skip(reader.getMark() - 1);
            head = reader.getPosition();
        }
        String text = buffer.append(reader.readString(charCount, head)).append('\r').toString();
        if (text == null
                || text.length() == 0) {
            reader.seekRelative(runBytes);
            return null;
        }
        int leg = text.length();
        int end = reader.getMark();
        // The document and layout engine are created once and reused for every later text record.
        if (document == null) {
            document = new WPDocument(sheet, 12);
            if (fcContext == null) {
                fcContext = new LayoutEngine(36);
            }
            fcContext.bindDocument(document, sheetContext.getBook().getSharedAttrLib(), sheet.getID(), 0);
        }
        Vector parts = new Vector<>();
        parts.addElement(ElementFactory.createElement(document, null, 0L, 1L));
        int guardCount = runBytes / 8;
        boolean campsolCreate = false;
        int start2 = 0;
        int attach = 0;
        // Each run entry is 8 bytes: end offset, attribute index and 4 ignored bytes. Runs past
        // the text are skipped, and end offsets are clamped to the text length, which includes the
        // appended carriage return.
        for (int c = 0;
             c < guardCount;
             ++c) {
            int runEnd = reader.readVarInt();
            int ival = reader.readVarInt();
            reader.seekRelative(4);
            if (start2 >= leg) continue;
            if (runEnd > leg) {
                runEnd = leg;
            }
            // A run that ends at 0 or does not advance emits no text and only remembers its
            // attribute. From then on every emitting run uses the attribute of the run before it:
            // runs (0,A),(5,B),(9,C) give characters 0-5 format A and 5-9 format B.
            if (runEnd == 0 || runEnd <= start2) {
                campsolCreate = true;
                attach = ival;
                continue;
            }
            // A run ending one short of the text length is stretched so the trailing carriage
            // return joins the last run.
            if (runEnd == leg - 1) {
                runEnd = leg;
            }
            workbook.applyFontFormat(campsolCreate ? attach : ival, fcContext, true);
            parts.addElement(ElementFactory.createLeaf(document, fcContext.getAttributes(), text.substring(start2, runEnd).toCharArray()));
            if (campsolCreate) {
                attach = ival;
            }
            start2 = runEnd;
        }
        // The stream always ends after the run table, even when runs were skipped or guardCount
        // rounded down a partial entry.
        reader.skip(end + runBytes);
        // The first element is the root added above, so fewer than two means no run produced text.
        if (parts.size() < 2) {
            return null;
        }
        // Without a text box only the plain text is returned; the formatted runs are dropped.
        if (textBox == null) {
            return text;
        }
        // The runs are stored as cell objects on a row at or beyond the sheet's last row, never
        // below 251. Each element goes into its own column, and a compose element spanning that
        // row is attached to the text box.
        int maxRow = sheet.getMaxRow();
        if (maxRow < 250) {
            maxRow = 251;
        }
        int size = parts.size();
        for (int k = 0;
             k < size;
             ++k) {
            sheet.setCellObjectForFC(maxRow, k, parts.get(k));
        }
        int elemAttrs = document.getAttributeStyleManager().createElementAttrs(-1, 268435468);
        ComposeElement element = new ComposeElement(sheet, maxRow, maxRow + 1, elemAttrs, (short) 350);
        element.setDataByPointer(document, sheet);
        textBox.setEditingRange(element, null);
        textBox.changeSSTextBoxAtt();
        return null;
    }

}

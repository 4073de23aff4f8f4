package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.CommonFiles;
import emo.commonkit.FileCompare;
import emo.doors.DoorsSheet;
import emo.doors.file.FileConstants;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.graphics.wordart.WordArt;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.wp.control.TextObject;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ShapeRecordReader {

    private static final int RECORD_EMBEDDED = 61730;
    private static final int BODY_CUSTOM_PATH = 61449;
    private static final int BODY_LIBRARY = 61450;
    private static final int BODY_STYLE = 61451;
    private static final int BODY_ANIMATION = 61453;
    private static final int BODY_TEXT_EXTRA = 61455;
    private static final int BODY_ALIGNMENT = 61456;
    private static final int BODY_LAYOUT = 61457;

    private RandomAccessStream reader;
    private DoorsSheet sheet;
    private FcDocumentBuilder docContext;
    private BasicSlide slide;

    private ShapeObject currentShape;
    private ShapeObject currentObject;
    private ShapeAnimationLoader layoutInfo;
    private String cellName;

    private boolean firstPass = true;
    /**
     * createShape treats every value other than 1 and 2 alike when picking the text type.
     */
    private byte applicationType = -1;
    private boolean dirty;
    private boolean hasChanged;
    private boolean autoFit;
    private String alternativeText;
    private int[] bounds;
    private int[] mapData;
    private ArrayList<Object> dataList;

    /**
     * Builds currentShape from bounds[0] and bounds[1], and may rewrite those entries. Placeholder
     * mapping through findShapePointer runs only for applicationType 2 with flag false. Returns
     * true only when the new shape is marked as a master holder.
     */
    private boolean createShape(boolean flag, int key) {
        try {
            if (this.applicationType == 2 && !flag) {
                int shapeType = this.findShapePointer(key);
                // && binds tighter than ||, so this reads (known type and bounds[1] not 75) or
                // (bounds[1] 75 and type 22) or type 5 or type 11; types 5 and 11 pass even when
                // bounds[1] is 75.
                if (shapeType != -1 && this.bounds[1] != 75 || this.bounds[1] == 75 && shapeType == 22
                        || shapeType == 5 || shapeType == 11) {
                    // These keep their bounds and fall through to the generic construction below.
                    if (this.bounds[1] == 201 || this.bounds[0] == 2) {
                    } else if (shapeType == 1 || shapeType == 2 || shapeType == 3 || shapeType == 4
                            || shapeType == 6) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, this.bounds[0], this.bounds[1], null, null);
                        this.currentShape.setIsMasterHolder(true);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return true;
                    } else if (shapeType == 13 || shapeType == 14 || shapeType == 15 || shapeType == 16
                            || shapeType == 17 || shapeType == 18) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, 10),
                                this.bounds[1], null, null);
                        this.currentShape.setObjectType(this.bounds[0]);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 7 || shapeType == 8 || shapeType == 9 || shapeType == 10
                            || shapeType == 12) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, 14), this.bounds[1],
                                null, null);
                        this.currentShape.setObjectType(this.bounds[0]);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 5 || shapeType == 11) {
                        SlideObject slideObject = new SlideObject();
                        slideObject.setSheet(this.sheet);
                        this.bounds[1] = 1;
                        // Type 5, or type 11 on a slide of model type 3, becomes a master holder
                        // with placeholder type 4; other type 11 shapes do not.
                        if (shapeType == 5 || this.slide.getModelType() == 3) {
                            this.currentShape = new SolidObject(this.sheet, slideObject, this.bounds[1], null, null);
                            this.currentShape.setIsMasterHolder(true);
                            this.currentShape.setPlaceHolderType(4);
                            if (this.bounds[1] == 100) {
                                this.currentShape.getShapeByPointer().setISheet(this.sheet);
                            }
                            return true;
                        }
                        this.currentShape = new SolidObject(this.sheet, slideObject, this.bounds[1], null, null);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 20 || shapeType == 21 || shapeType == 22 || shapeType == 24) {
                        // Only bounds[0] is remapped here; the shape itself is built by the
                        // generic code below.
                        if (shapeType == 20)
                            this.bounds[0] = 14;
                        else if (shapeType == 21)
                            this.bounds[0] = 13;
                        else if (shapeType == 22)
                            this.bounds[0] = 0;
                        else if (shapeType == 24)
                            this.bounds[0] = 6;
                    }
                }
            }
            if (this.bounds[0] == 2) {
                // Most indexes are bounds[1]-135, so 140 gives 5; the four values below override
                // that, e.g. 154 gives 39 instead of 19.
                int wordArtIndex = this.bounds[1] - 135;
                if (this.bounds[1] == 154)
                    wordArtIndex = 39;
                else if (this.bounds[1] == 155)
                    wordArtIndex = 40;
                else if (this.bounds[1] == 174)
                    wordArtIndex = 19;
                else if (this.bounds[1] == 175)
                    wordArtIndex = 20;
                this.currentShape = new SolidObject(this.sheet, this.bounds[0], new WordArt(null, this.sheet, wordArtIndex), null, null);
            } else if (this.bounds[0] == 7) {
                // applicationType 1 gives 12, 2 gives 14, and anything else, including the initial
                // -1, gives 13.
                int textType = 12;
                if (this.applicationType == 2)
                    textType = 14;
                else if (this.applicationType != 1)
                    textType = 13;
                this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, textType), this.bounds[1],
                        null, null);
                this.currentShape.setObjectType(this.bounds[0]);
            } else {
                // Type 17 with subtype 100 is rebuilt as subtype 75, so the sheet is not attached
                // below for it.
                if (this.bounds[1] == 100 && this.bounds[0] == 17) {
                    this.bounds[1] = 75;
                }
                this.currentShape = new SolidObject(this.sheet, this.bounds[0], this.bounds[1], null, null);
                if (this.bounds[1] == 100) {
                    this.currentShape.getShapeByPointer().setISheet(this.sheet);
                }
            }
        } catch (Exception e) {
            FormulaValue.logException(e);
            this.currentShape = new SolidObject(this.sheet, 1, 1, null, null);
        }
        return false;
    }

    /**
     * Quicksorts the record lists between the two indexes by the top of their first record.
     */
    private void sortRange(Object[] listArray, int famalyIndex, int elementCount) {
        // Both indexes are inclusive; a range of zero or one element ends the recursion.
        if (elementCount <= famalyIndex) {
            return;
        }
        // The pivot is taken by value, because swaps can move the middle element.
        int pivot = this.firstRecordKey(listArray,(famalyIndex + elementCount) / 2);
        int startIndex = famalyIndex;
        int endIndex = elementCount;
        while (startIndex <= endIndex) {
            while (startIndex < elementCount && this.firstRecordKey(listArray,startIndex) < pivot) {
                ++startIndex;
            }
            while (endIndex > famalyIndex && this.firstRecordKey(listArray,endIndex) > pivot) {
                --endIndex;
            }
            if (startIndex <= endIndex) {
                Object tempValue = listArray[startIndex];
                listArray[startIndex] = listArray[endIndex];
                listArray[endIndex] = tempValue;
                ++startIndex;
                --endIndex;
            }
        }
        if (famalyIndex < endIndex) {
            this.sortRange(listArray, famalyIndex, endIndex);
        }
        if (startIndex < elementCount) {
            this.sortRange(listArray, startIndex, elementCount);
        }
        return;
    }

    private HtmlWriter readRecordBlock(int recordLengthOffset) throws IOException {
        int end = this.reader.getMark() + recordLengthOffset;
        this.reader.seekRelative(2);
        int type = this.reader.readVarInt();
        int length = this.reader.readInt();
        // The container's own 8-byte header is not part of its children.
        int remaining = recordLengthOffset - 8;
        DocDataHelper helper = new DocDataHelper();
        helper.reset();
        helper.setApplicationType(this.applicationType);
        HtmlWriter writer = new HtmlWriter();
        writer.helper = helper;
        this.firstPass = true;
        boolean dataState = false;
        // each record header takes 8 bytes besides its body
        for (; remaining > 0; remaining -= 8) {
            switch (type) {
                case BODY_CUSTOM_PATH:
                case BODY_TEXT_EXTRA:
                    remaining -= length;
                    writer.left = this.reader.readInt();
                    writer.top = this.reader.readInt();
                    writer.right = this.reader.readInt();
                    writer.bottom = this.reader.readInt();
                    writer.width = writer.right - writer.left;
                    writer.height = writer.bottom - writer.top;
                    break;
                case BODY_LIBRARY:
                    remaining -= length;
                    this.readRecordHeader();
                    dataState = BitFlags.getBit(this.bounds[3], 0);
                    boolean customXmlState = BitFlags.getBit(this.bounds[3], 1);
                    writer.typeCode = this.bounds[1];
                    writer.subCode = this.bounds[2];
                    if (dataState) {
                        // A data-flagged library record makes a fresh text object carrying
                        // bounds[2] as its ID; later children of this block apply to it.
                        this.currentObject = new SolidObject(this.sheet, new TextObject(this.sheet, 14),
                                1, null, null);
                        this.currentObject.setFCReadFlag(true);
                        this.currentObject.setObjectID(this.bounds[2]);
                        this.applyLibraryAttributes(this.currentObject, false, false);
                        FormulaValue.applyDefaultStyle(this.currentObject);
                        this.currentObject.setFcNeedBool(true);
                        this.currentObject.setFirstPaint(true);
                        break;
                    }
                    if (customXmlState) {
                        BitFlags.getBit(this.bounds[3], 6);
                        writer.flagValue = BitFlags.getBit(this.bounds[3], 7);
                    }
                    break;
                case BODY_STYLE:
                case RECORD_EMBEDDED:
                    remaining -= length;
                    // When typeCode is 0, the list size gathered by this read sets writer.count.
                    this.readShapeRecord(length, false, helper, null, false);
                    if (writer.typeCode == 0) {
                        int sectionCount = helper.listSize;
                        if (sectionCount > 0) {
                            // The list size less 6, in groups of 4, gives the count; listSize 18
                            // gives (18-6)/4 = 3. A count of 0 makes BODY_LAYOUT skip the
                            // animation read.
                            sectionCount -= 6;
                            writer.count = sectionCount / 4;
                            if (helper.listType == 3 && this.currentObject != null) {
                                this.currentObject.setPlaceHolderType(21);
                            }
                        }
                    }
                    break;
                case BODY_ANIMATION:
                    remaining -= length;
                    // Only the body's position is kept here and the body is skipped, so it can be
                    // read later by offset.
                    writer.blockStart = this.reader.getMark();
                    writer.blockEnd = writer.blockStart + length;
                    this.reader.seekRelative(length);
                    break;
                case BODY_LAYOUT:
                    remaining -= length;
                    int sectionEnd = this.reader.getMark() + length;
                    // dataState comes from an earlier BODY_LIBRARY child of the same block, so
                    // that child must precede layout and alignment children to take effect.
                    if (!dataState) {
                        writer.dataStart = this.reader.getMark();
                        writer.dataEnd = writer.blockStart + length;
                    } else {
                        if (this.layoutInfo == null) {
                            // One loader is kept across blocks and only its reader is replaced.
                            this.layoutInfo = new ShapeAnimationLoader(
                                    this.reader);
                        } else {
                            this.layoutInfo.setReader(this.reader);
                        }
                        if (writer.count > 0) {
                            this.layoutInfo.readAnimationBlock(this.slide, this.docContext,
                                    this.currentObject, this.bounds, length, this.dataList, helper);
                        }
                    }
                    // Jumps to the section end even when the loader read less or nothing.
                    this.reader.skip(sectionEnd);
                    break;
                case BODY_ALIGNMENT:
                    remaining -= length;
                    // Without a data object there is nothing to apply the geometry to, so the body
                    // is skipped.
                    if (!dataState || this.currentObject == null) {
                        this.reader.seekRelative(length);
                        break;
                    }
                    this.readShapeGeometry(false, null, length, this.currentObject, writer);
                    break;
                default:
                    remaining -= length;
                    this.reader.seekRelative(length);
            }
            this.reader.seekRelative(2);
            type = this.reader.readVarInt();
            length = this.reader.readInt();
        }
        // Moves to the end position computed on entry, whatever the child handlers consumed, which
        // also drops the header read after the last child.
        this.reader.skip(end);
        return writer;
    }

    /**
     * Each element must be a list whose first item is an HtmlWriter; an empty list sorts with key
     * 0.
     */
    private int firstRecordKey(Object[] holder, int index) {
        ArrayList records = (ArrayList) holder[index];
        if (records.size() > 0) {
            return ((HtmlWriter) records.get(0)).top;
        }
        return 0;
    }

    private String extractEmbeddedFile(int offset, boolean compact) throws IOException {
        this.reader.skip(offset + 4);
        int payloadSize = this.reader.readInt() - 4;
        this.reader.seekRelative(4);
        int startPos = this.reader.getMark();
        // Positions are split into 512-byte pages; position 1100 is page 2, offset 76.
        int startPage = startPos / 512;
        int startOffset = startPos % 512;
        int pageSpan = (payloadSize + startOffset + 511) / 512 - 1;
        int lastPage = startPage + pageSpan - 1;
        // With a page map, both end pages must lie inside it, otherwise null is returned.
        if (this.mapData == null || startPage >= 0 && lastPage >= 0
                && startPage < this.mapData.length && lastPage < this.mapData.length) {
            // contiguous pages can be addressed directly in the source file
            if (this.mapData != null
                    && this.mapData[startPage] == this.mapData[lastPage] - pageSpan + 1) {
                // The direct reference needs the source file's path, so without a file there is no
                // result.
                if (this.docContext.context.file == null) {
                    return null;
                }
                // The extra 512 passes over the leading page of the source file; mapped page 10
                // with in-page offset 76 gives 10*512+512+76 = 5708.
                int fileOffset = this.mapData[startPage] * 512 + 512 + startOffset;
                // The reference joins the source path, byte offset and payload size with the
                // separator; in non-compact mode no bytes are copied.
                String originalPath = this.docContext.context.file.getAbsolutePath() + FileConstants.SEPARATOR
                        + fileOffset + FileConstants.SEPARATOR + payloadSize;
                if (compact) {
                    String tempName = BitFlags.makeTempName(".eof");
                    RandomAccessFile source = null;
                    RandomAccessFile target = null;
                    try {
                        source = new RandomAccessFile(this.docContext.context.file, "r");
                        source.seek(fileOffset);
                        target = new RandomAccessFile(tempName, "rw");
                        boolean matched = FileCompare.compareFiles(source, target, payloadSize);
                        source.close();
                        // The temporary name is returned only when the comparison succeeds;
                        // otherwise the result is null.
                        if (matched) {
                            target.close();
                            return tempName;
                        }
                        target.close();
                    } catch (Exception exception) {
                    } finally {
                        if (source != null) {
                            source.close();
                        }
                        if (target != null) {
                            target.close();
                        }
                    }
                    return null;
                }
                String embeddedPath = originalPath + ".ezf";
                return embeddedPath;
            }
            // With no page map or non-contiguous pages, the payload is copied from the current
            // stream position into a new temporary file.
            String tempName = BitFlags.makeTempName(".ezf");
            RandomAccessStream stream = BitFlags.openStream(tempName, "rw", false);
            CommonFiles.copyRange(this.reader, stream, payloadSize);
            stream.close();
            if (compact) {
                return FileCompare.companionName(tempName);
            }
            return tempName;
        }
        return null;
    }
}

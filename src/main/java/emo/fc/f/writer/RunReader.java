package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeConverter;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.PictureDescriptor;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class RunReader
implements Cloneable
{
    public int count;
    protected char symbolChar;
    protected boolean symbolFont;
    public char[] chars;
    protected int fieldType;
    protected int level;
    public int start;
    public ESimpleAttributeSet attributes;
    protected boolean suppressed;
    protected int extent;
    protected boolean flagged;
    protected int resultIndex;
    protected boolean simple;
    public int end;
    BookmarkSync context;
    protected boolean skipNext;
    protected int shapeIndex;
    public int baseOffset;
    /** A picture bullet (sprmCPbiGrf fPicBullet) and its index among the document's picture bullets (sprmCPbiIBullet). */
    public boolean hasPicture;
    public int pictureIndex;

    public RunReader(BookmarkSync context) {
        this.context = context;
        this.attributes = context.borrowAttributeSet();
    }

    private int indexOfOffset(int offset) {
        if (this.context.lineStarts == null) {
            return 0;
        }
        int length = this.context.lineStarts.length;
        for (int i = 0; i < length; ++i) {
            if (offset < this.context.lineStarts[i]) {
                return i - 1;
            }
        }
        return length - 2;
    }

    private void relocateFieldStarts(int oldAnchor, long newAnchor) {
        long anchorEnd = this.baseOffset + oldAnchor;
        int length = this.context.cellStates.startMarkIds.length;
        for (int i = 0; i < length; ++i) {
            if (this.context.cellStates.startMarkPending[i]) continue;
            long startPosition = this.context.cellStates.startMarks[i];
            if (startPosition > anchorEnd) {
                return;
            }
            if (startPosition < oldAnchor || startPosition >= anchorEnd) continue;
            long relocatedPosition = startPosition + newAnchor - (long)oldAnchor;
            if (this.context.cellStartPositions == null) {
                this.context.cellStartPositions = new Hashtable();
            }
            this.context.cellStartPositions.put(this.context.cellStates.startMarkIds[i], relocatedPosition);
            this.context.cellStates.startMarkPending[i] = true;
        }
    }

    private void relocateShapeAnchors(int anchor, long newAnchor, int state) {
        long anchorEnd = this.baseOffset + anchor;
        int i = 0;
        while (i < this.context.bookmarkCount) {
            long relocatedPosition;
            long startPosition;
            if (!this.context.bookmarkActive[i] && this.context.bookmarkStarts[i] >= (long)anchor && this.context.bookmarkStarts[i] < anchorEnd) {
                this.context.bookmarkLevels[i] = state;
                this.context.bookmarkActive[i] = true;
                startPosition = this.context.bookmarkStarts[i];
                relocatedPosition = startPosition + newAnchor - (long)anchor;
                this.context.bookmarkStarts[i] = relocatedPosition;
            }
            if (!this.context.bookmarkFlags[i] && this.context.bookmarkEnds[i] >= (long)anchor && this.context.bookmarkEnds[i] < anchorEnd) {
                this.context.bookmarkFlags[i] = true;
                startPosition = this.context.bookmarkEnds[i];
                relocatedPosition = startPosition + newAnchor - (long)anchor;
                this.context.bookmarkEnds[i] = relocatedPosition;
            }
            ++i;
        }
    }

    private void relocateBoundaries(int oldAnchor, long newAnchor) {
        long anchorEnd = this.baseOffset + oldAnchor;
        int length = this.context.blockStarts.length;
        for (int i = 0; i < length; ++i) {
            long relocatedPosition;
            long endPosition;
            if (!this.context.blockStartValid[i] && this.context.blockStarts[i] >= (long)oldAnchor && this.context.blockStarts[i] < anchorEnd) {
                this.context.blockStarts[i] = newAnchor + this.context.blockStarts[i] - (long)oldAnchor;
                this.context.blockStartValid[i] = true;
            }
            if (this.context.blockEndValid[i] || this.context.blockEnds[i] < (long)oldAnchor || this.context.blockEnds[i] >= anchorEnd) continue;
            endPosition = this.context.blockEnds[i];
            relocatedPosition = endPosition + newAnchor - (long)oldAnchor;
            this.context.blockEnds[i] = relocatedPosition;
            this.context.blockEndValid[i] = true;
        }
    }

    private void applyNoteStart(int oldAnchor, long newAnchor) {
        this.context.styleManager.setNoteType(this.attributes, 1);
        int textType = this.context.cellStates.noteKinds[this.context.rowCount] == 0 ? 2 : 1;
        this.context.styleManager.setNoteTextType(this.attributes, textType);
        long[] noteOffsets = this.context.cellStates.endNotePositions;
        int noteIndex = this.context.rowCount;
        noteOffsets[noteIndex] += newAnchor - (long)oldAnchor;
        this.context.rowCount = noteIndex + 1;
    }

    private void applyEndnoteStart(int oldAnchor, long newAnchor) {
        this.context.styleManager.setNoteType(this.attributes, 2);
        int textType = this.context.cellStates.noteFlags[this.context.blockDepth] != 0 ? 1 : 2;
        this.context.styleManager.setNoteTextType(this.attributes, textType);
        long[] noteOffsets = this.context.cellStates.footNotePositions;
        int noteIndex = this.context.blockDepth;
        noteOffsets[noteIndex] += newAnchor - (long)oldAnchor;
        this.context.blockDepth = noteIndex + 1;
    }

    private ShapeObject createEmbeddedObject(RandomAccessStream shapeStream, int objectState) throws Exception {
        ShapeBuilder shapeReader = this.context.getShapeBuilder();
        if (objectState == 87) {
            shapeReader.oleCom = true;
        }
        String metafilePath = shapeReader.exportObjectFile(this.context.oleSource, this.resultIndex, 4);
        String imagePath = shapeReader.getImagePath();
        ShapeObject shape = null;
        PictureDescriptor view = null;
        if (this.shapeIndex < shapeStream.getLength()) {
            view = new PictureDescriptor(this.shapeIndex, shapeStream);
            if (this.context.shapeHelper == null) {
                this.context.shapeHelper = new ShapeConverter(null, null, null, shapeStream, this.context.auxRange, this.context.document, this.context.getShapeFactory());
            }
            shape = this.context.shapeHelper.convert(view, true, this.resultIndex);
        } else {
            view = shapeReader.getProperties();
            OleObject oleObject = new OleObject();
            oleObject.setISheet(this.context.auxRange);
            oleObject.setPicFilePath(imagePath, false);
            shape = new SolidObject(this.context.auxRange, oleObject, 75, null, null);
            shape.setFCReadFlag(true);
            float[] bounds = new float[4];
            if (view != null) {
                if (view.getScaleX() == 0.0f || view.getScaleY() == 0.0f) {
                    bounds[2] = view.getWidth();
                    bounds[3] = view.getHeight();
                } else {
                    bounds[2] = view.getScaleX() * view.getWidth() / 100.0f;
                    bounds[3] = view.getScaleY() * view.getHeight() / 100.0f;
                }
                SheetView styleData = view.textStyle;
                if (styleData != null) {
                    this.context.linker.applyCharStyle(styleData, this.attributes, null);
                }
            }
            shape.setStartEnd(0.0f, 0.0f, (bounds[2] - bounds[0]) * Units.scale, (bounds[3] - bounds[1]) * Units.scale);
            shape.setLayoutType((byte)6);
            int anchorId = ElementUtil.getColumnCount(this.context.auxRange, 49);
            shape.setCoordinateState((byte)1);
            this.context.auxRange.setCellObjectForFC(49, anchorId, shape);
            shape.setColumnNumber(anchorId);
        }
        if (shape != null) {
            ShapeEditor shapeDataObject = shape.getDataByPointer();
            int shapeType = shape.getObjectType();
            // a shape without data (a chart's, as DocWriter writes it) is replaced by the object of its storage
            if (shapeType != 15 && shapeType != 27 && shapeType != 22 && (shapeType != 1 || shapeDataObject != null)) {
                if (shapeDataObject instanceof OleObject) {
                    OleObject oleObject = (OleObject)shapeDataObject;
                    oleObject.setMetaFilePath(metafilePath);
                    if (objectState == 87) {
                        oleObject.setOleCom(true);
                    }
                    oleObject.setDisType(shapeReader.getDisplayType());
                }
            } else {
                addPendingObject(shapeType == 1 ? metafilePath : this.context.getShapeBuilder().exportObjectFile(this.context.oleSource, this.resultIndex, -4), shape);
            }
            this.context.styleManager.setAutoshape(this.attributes, shape.getColumnNumber());
            if (shape.getGroup() == null) {
                ((WPShapeMediator)this.context.document.getHandler(2)).addLayer(shape.getColumnNumber());
            }
        }
        shapeReader.oleCom = false;
        shapeReader.cachedData = null;
        return shape;
    }

    /** The object of a field's storage (its file) that replaces shape when the document is read (BookmarkSync). */
    private void addPendingObject(String fieldKey, ShapeObject shape) {
        if (this.context.paragraphBlocks == null) {
            this.context.paragraphBlocks = new Vector();
        }
        this.context.paragraphBlocks.add(fieldKey);
        this.context.paragraphBlocks.add(shape);
        this.context.paragraphBlocks.add(shape.getObjectID());
    }

    private void relocateTextPositions(int oldAnchor, long newAnchor) {
        long anchorEnd = this.baseOffset + oldAnchor;
        for (int i = 0; i < this.context.cellStates.permissionCount; ++i) {
            long relocatedPosition;
            long startPosition;
            if (!this.context.cellStates.permissionStartFound[i] && this.context.cellStates.permissionStarts[i] >= (long)oldAnchor && this.context.cellStates.permissionStarts[i] < anchorEnd) {
                this.context.cellStates.permissionStartFound[i] = true;
                startPosition = this.context.cellStates.permissionStarts[i];
                relocatedPosition = startPosition + newAnchor - (long)oldAnchor;
                this.context.cellStates.permissionStarts[i] = relocatedPosition;
            }
            if (this.context.cellStates.permissionEndFound[i] || this.context.cellStates.permissionEnds[i] < (long)oldAnchor || this.context.cellStates.permissionEnds[i] >= anchorEnd) continue;
            this.context.cellStates.permissionEndFound[i] = true;
            startPosition = this.context.cellStates.permissionEnds[i];
            relocatedPosition = startPosition + newAnchor - (long)oldAnchor;
            this.context.cellStates.permissionEnds[i] = relocatedPosition;
        }
    }

    private void processChar(CharBuffer inBuffer,
                             char current,
                             RandomAccessStream randomAccessStream,
                             int shapeStreamStart,
                             long documentOffset,
                             int partType,
                             int length,
                             FieldParser fieldParser) {
        switch (current) {
            case '\u0005': {
                if (this.context.hasBlockRanges && partType == 0) {
                    this.context.blockRefs.addElement(documentOffset + (long) length);
                    this.context.blockIndex.add(0);
                    this.context.styleManager.setCommentHidden(this.attributes, true);
                    inBuffer.appendChar('\u0007');
                }
                return;
            }
            case '\b': {
                if (this.fieldType == 2 || this.fieldType == 95 || this.fieldType == 58 || !this.skipNext) {
                    Integer shapeId = null;
                    if (partType != 0 || this.context.indexMap == null) {
                        if (partType == 2 && this.context.cellIndexMap != null) {
                            shapeId = this.context.cellIndexMap.get(shapeStreamStart + length);
                        }
                    } else {
                        shapeId = this.context.indexMap.get(shapeStreamStart + length);
                    }
                    ShapeFactory manager = this.context.getShapeFactory();
                    if (shapeId != null && manager.getShapes() != null) {
                        ShapeObject shapeObject = manager.getShape(shapeId);
                        if (shapeObject != null) {
                            int columnId;
                            if (this.fieldType == 95) {
                                shapeObject.setShapeField(true);
                            }
                            if (length > 0) {
                                this.context.hasPendingLinks = true;
                                if (this.context.pendingLinks == null) {
                                    this.context.pendingLinks = new LinkedList();
                                }
                                this.context.pendingLinks.addLast(shapeObject);
                                return;
                            }
                            if ((columnId = shapeObject.getColumnNumber()) > -1) {
                                this.context.styleManager.setAutoshape(this.attributes, columnId);
                                inBuffer.appendChar('\b');
                                int positionId = this.context.positionTable.addPosition(documentOffset + (long) length, true);
                                shapeObject.setPositionID(positionId);
                                int shapeKind = shapeObject.getObjectType();
                                if (shapeKind == 22 || shapeKind == 21) {
                                    FcShapeLayout.setPositionIdRecursive(shapeObject, positionId);
                                }
                                if (this.fieldType == 58 && shapeKind == 1 && shapeObject.getDataByPointer() == null) { // a floating chart (DocWriter.writeShapeObject): its workbook is in the field's storage
                                    try {
                                        addPendingObject(this.context.getShapeBuilder().exportObjectFile(this.context.oleSource, this.resultIndex, 4), shapeObject);
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case '\u0013': {
                inBuffer.appendString("{");
                return;
            }
            case '\u0014': {
                inBuffer.appendString("|");
                return;
            }
            case '\u0015': {
                inBuffer.appendString("}");
                return;
            }
            default:
                break;
        }
        ShapeObject shapeObject = null;
        boolean removed = false;
        if (current == '\u0002') {
            if (partType != 1) {
                if (partType == 4) {
                    this.context.styleManager.setNoteType(this.attributes, 1);
                } else if (this.context.styleManager.getNoteType(this.attributes) == 0) {
                    this.context.styleManager.setNoteType(this.attributes, 2);
                }
            } else {
                this.context.styleManager.setNoteType(this.attributes, 2);
            }
            this.context.styleManager.setNoteTextType(this.attributes, 1);
        }
        switch (current) {
            case '\u0001': {
                try {
                    if (this.skipNext) {
                        shapeObject = null;
                    } else if (randomAccessStream == null) {
                        inBuffer.appendChar(current);
                        return;
                    }
                    if (!this.skipNext) {
                        PictureDescriptor shapeProps = null;
                        if (this.shapeIndex < randomAccessStream.getLength()) {
                            shapeProps = new PictureDescriptor(this.shapeIndex, randomAccessStream);
                        }
                        if (this.context.shapeHelper == null) {
                            this.context.shapeHelper = new ShapeConverter(null, null, null, randomAccessStream, this.context.auxRange, this.context.document, this.context.getShapeFactory());
                        }
                        if (shapeProps != null) {
                            shapeObject = this.context.shapeHelper.convert(shapeProps, false, -1);
                            if (shapeObject != null && this.context.hyperLink != null) {
                                shapeObject.setHyperLinkPointer(this.context.cellCounter - 1);
                            }
                        } else {
                            shapeObject = null;
                        }
                        if (this.context.shapeHelper.hasRelativeWidth()) {
                            float charPosition;
                            float parentWidth;
                            float baseWidth;
                            float widthPercent = this.context.shapeHelper.getRelativeWidth();
                            if (widthPercent != 0.0f) {
                                // 415.35 is the fallback text width when no column width is known
                                if (this.context.columnWidths == null) {
                                    this.context.columnWidths = new float[1];
                                    this.context.columnWidths[0] = 415.35f;
                                }
                                switch (partType) {
                                    case 0: {
                                        int lineIndex = this.indexOfOffset(shapeStreamStart);
                                        baseWidth = lineIndex >= 0 && this.context.columnWidths.length > lineIndex ? this.context.columnWidths[lineIndex] : this.context.columnWidths[0];
                                        float leftIndent = this.context.styleManager.getParaLeftIndent(fieldParser.attrs);
                                        if (leftIndent != 0.0f) {
                                            float leftValue = this.context.styleManager.isParaLeftIndentByChar(fieldParser.attrs) ? leftIndent * this.context.linker.getDefaultCharWidth() : leftIndent;
                                            baseWidth -= leftValue;
                                        }
                                        if ((charPosition = this.context.styleManager.getParaRightIndent(fieldParser.attrs)) != 0.0f) {
                                            float rightValue = this.context.styleManager.isParaRightIndentByChar(fieldParser.attrs) ? charPosition * this.context.linker.getDefaultCharWidth() : charPosition;
                                            baseWidth -= rightValue;
                                        }
                                        if (this.context.styleManager.getParaSpecialIndentType(fieldParser.attrs) == 2 && (charPosition = this.context.styleManager.getParaSpecialIndentValue(fieldParser.attrs)) != 0.0f) {
                                            float specialValue = this.context.styleManager.isParaSpecialIndentByChar(fieldParser.attrs) ? charPosition * this.context.linker.getCharWidth(fieldParser.attrs) : charPosition;
                                            baseWidth -= specialValue;
                                        }
                                        if (baseWidth <= 0.0f) {
                                            baseWidth = 415.35f;
                                        }
                                        parentWidth = baseWidth * Units.scale;
                                        break;
                                    }
                                    case 1:
                                    case 2:
                                    case 4: {
                                        if (this.context.columnWidths[0] <= 0.0f) {
                                            this.context.columnWidths[0] = 415.35f;
                                        }
                                        parentWidth = this.context.columnWidths[0] * Units.scale;
                                        break;
                                    }
                                    case 3: {
                                        parentWidth = Units.scale * 48.0f;
                                        break;
                                    }
                                    case 5: {
                                        ShapeFactory shapeManager = this.context.getShapeFactory();
                                        ShapeObject parentShape = shapeManager.getShape(this.context.textBoxShapes.get(this.context.frameIndex));
                                        parentWidth = parentShape != null ? parentShape.getWidth() : 0.0f;
                                        break;
                                    }
                                    case 6: {
                                        ShapeFactory shapeManager = this.context.getShapeFactory();
                                        ShapeObject parentShape = shapeManager.getShape(this.context.headerTextBoxShapes.get(this.context.frameIndex2));
                                        parentWidth = parentShape != null ? parentShape.getWidth() : 0.0f;
                                        break;
                                    }
                                    default: {
                                        parentWidth = this.context.columnWidths[0];
                                    }
                                }
                                if (shapeObject != null) {
                                    int imageFlag;
                                    float width = parentWidth * widthPercent / 100.0f;
                                    shapeObject.setSize(width, shapeObject.getHeight());
                                    if (fieldParser.tracking) {
                                        imageFlag = shapeObject.getColumnNumber();
                                        if (this.context.autoshapeSet == null) {
                                            this.context.autoshapeSet = new IntList();
                                            this.context.floatMap = new HashMap();
                                        }
                                        this.context.autoshapeSet.add(imageFlag);
                                        this.context.floatMap.put(imageFlag, Float.valueOf(widthPercent));
                                    }
                                }
                            }
                            if (fieldParser.offset < 1) {
                                int paraAlignment = this.context.shapeHelper.getAlignment();
                                this.context.styleManager.setParaAlignType(fieldParser.attrs, paraAlignment);
                            }
                        }
                        if (shapeObject != null) {
                            if (partType != 0 && partType != 2 && shapeObject.getObjectType() == 1) {
                                return;
                            }
                            int shapeKind;
                            if (this.context.allowOleLinks && (shapeKind = shapeStreamStart + length) >= this.context.baseRow && shapeKind < this.context.baseCol && this.context.fieldNames != null && this.context.styleManager.isHidden(this.attributes)) {
                                ShapeEditor shapeEditor;
                                int columnId;
                                if (!this.context.hasFrames) {
                                    this.context.hasFrames = true;
                                    this.context.baseRow = shapeKind;
                                }
                                if ((shapeEditor = shapeObject.getDataByPointer()) instanceof Picture) {
                                    this.context.fieldNames[shapeKind - this.context.baseRow] = ((Picture) shapeEditor).getImagePath();
                                }
                                if ((columnId = shapeObject.getColumnNumber()) > -1) {
                                    shapeObject.clear(this.context.auxRange, 49, columnId);
                                    this.context.auxRange.modifyCellObject(49, columnId, null);
                                }
                                removed = true;
                            }
                            if (!removed) {
                                if (length > 0) {
                                    this.fieldType = 0;
                                    this.context.hasPendingLinks = true;
                                    if (this.context.pendingLinks == null) {
                                        this.context.pendingLinks = new LinkedList();
                                    }
                                    this.context.pendingLinks.addLast(shapeObject);
                                    if (shapeObject.getGroup() == null) {
                                        ((WPShapeMediator) this.context.document.getHandler(2)).addLayer(shapeObject.getColumnNumber());
                                    }
                                    return;
                                }
                                int columnId = shapeObject.getColumnNumber();
                                this.context.styleManager.setAutoshape(this.attributes, columnId);
                                if (shapeObject.getGroup() == null) {
                                    ((WPShapeMediator) this.context.document.getHandler(2)).addLayer(columnId);
                                }
                            }
                        } else if (this.fieldType == 2 || this.fieldType == 95) {
                            return;
                        }
                    } else {
                        if (this.fieldType == 58 || this.fieldType == 87) {
                            Integer shapeId = null;
                            if (partType == 5 && this.context.frameIndex < this.context.textBoxShapes.size()) {
                                shapeId = this.context.textBoxShapes.get(this.context.frameIndex);
                            } else if (partType == 6 && this.context.frameIndex2 < this.context.headerTextBoxShapes.size()) {
                                shapeId = this.context.headerTextBoxShapes.get(this.context.frameIndex2);
                            }
                            if (shapeId != null) {
                                shapeObject = this.context.getShapeFactory().getShape(shapeId);
                                if (shapeObject != null) {
                                    shapeObject.getDataByPointer();
                                    if (this.context.hyperLink != null) {
                                        shapeObject.setHyperLinkPointer(this.context.cellCounter - 1);
                                    }
                                    int shapeKind = shapeObject.getObjectType();
                                    if (shapeKind == 15 || shapeKind == 27 || shapeKind == 22) {
                                        if (this.context.paragraphBlocks == null) {
                                            this.context.paragraphBlocks = new Vector();
                                        }
                                        this.context.paragraphBlocks.add(this.context.getShapeBuilder().exportObjectFile(this.context.oleSource, this.resultIndex, -4));
                                        this.context.paragraphBlocks.add(shapeObject);
                                        this.context.paragraphBlocks.add(shapeId);
                                        shapeObject = null;
                                    } else if (randomAccessStream != null) {
                                        shapeObject = this.createEmbeddedObject(randomAccessStream, this.fieldType);
                                    } else {
                                        shapeObject = null;
                                    }
                                } else {
                                    shapeObject = null;
                                }
                            } else if (randomAccessStream != null) {
                                shapeObject = this.createEmbeddedObject(randomAccessStream, this.fieldType);
                                if (shapeObject != null) {
                                    if (this.context.hyperLink != null) {
                                        shapeObject.setHyperLinkPointer(this.context.cellCounter - 1);
                                    }
                                    if (shapeObject.getObjectType() == 15) {
                                        this.context.styleManager.setCharPosition(this.attributes, 0.0f);
                                    }
                                }
                            } else {
                                shapeObject = null;
                            }
                        } else {
                            shapeObject = null;
                        }
                        this.skipNext = false;
                    }
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                    this.fieldType = 0;
                    return;
                }
                this.fieldType = 0;
                if (!removed) {
                    if (shapeObject != null) {
                        inBuffer.appendChar('\b');
                        int positionId = this.context.positionTable.addPosition(documentOffset + (long) length, true);
                        shapeObject.setPositionID(positionId);
                        int shapeKind = shapeObject.getObjectType();
                        if (shapeKind == 22 || shapeKind == 21) {
                            FcShapeLayout.setPositionIdRecursive(shapeObject, positionId);
                        }
                    } else {
                        inBuffer.appendChar(current);
                    }
                }
                return;
            }
        }
        inBuffer.appendChar(current);
    }

    private void relocateBookmarks(int oldAnchor, long newAnchor) {
        long anchorEnd = this.baseOffset + oldAnchor;
        int length = this.context.cellStates.endMarkIds.length;
        for (int i = 0; i < length; ++i) {
            if (this.context.cellStates.endMarkPending[i]) continue;
            long endPosition = this.context.cellStates.endMarks[i];
            if (endPosition > anchorEnd) {
                return;
            }
            if (endPosition < oldAnchor || endPosition >= anchorEnd) continue;
            long relocatedPosition = endPosition + newAnchor - (long)oldAnchor;
            if (this.context.cellEndPositions == null) {
                this.context.cellEndPositions = new Hashtable();
            }
            this.context.cellEndPositions.put(this.context.cellStates.endMarkIds[i], relocatedPosition);
            this.context.cellStates.endMarkPending[i] = true;
        }
    }

    @Override
    public RunReader clone() {
        RunReader sibling = this.context.borrowRunReader();
        sibling.start = this.start;
        sibling.end = this.end;
        sibling.baseOffset = this.baseOffset;
        sibling.count = this.count;
        sibling.simple = this.simple;
        sibling.suppressed = this.suppressed;
        sibling.symbolFont = this.symbolFont;
        sibling.symbolChar = this.symbolChar;
        sibling.shapeIndex = this.shapeIndex;
        sibling.skipNext = this.skipNext;
        sibling.fieldType = this.fieldType;
        sibling.resultIndex = this.resultIndex;
        sibling.flagged = this.flagged;
        sibling.level = this.level;
        sibling.extent = this.extent;
        sibling.hasPicture = this.hasPicture;
        sibling.pictureIndex = this.pictureIndex;
        if (this.extent != 0) {
            BookmarkSync bookmarkSync = this.context;
            ++bookmarkSync.groupCount;
        }
        if (this.attributes != null) {
            short[] sourceAttributes = this.attributes.getAttributes(this.context.document);
            if (sourceAttributes.length > 0) {
                short[] copiedAttributes = new short[sourceAttributes.length];
                System.arraycopy(sourceAttributes, 0, copiedAttributes, 0, sourceAttributes.length);
                sourceAttributes = copiedAttributes;
            }
            sibling.attributes.setAttributes(sourceAttributes);
        }
        return sibling;
    }

    public boolean readRun(RandomAccessStream readerE,
                           RandomAccessStream shapeStream,
                           int textPosition, long startPosition, int partType, int posOffset,
                           FieldParser field) {
        try {
            byte[] bytes;
            int length = this.end - this.start;
            if (this.context.rowBytes == null || this.context.rowBytes.length < length) {
                this.context.rowBytes = new byte[length];
            }
            readerE.seek(this.start);
            readerE.readBytes(this.context.rowBytes, 0, length);
            if (this.context.hasBookmarks) {
                this.relocateShapeAnchors(posOffset, startPosition, partType);
            }
            if (this.context.cellStates.permissionCount > 0) {
                this.relocateTextPositions(posOffset, startPosition);
            }
            if (partType == 0) {
                if (this.context.hasBlockRanges) {
                    this.relocateBoundaries(textPosition, startPosition);
                }
                if (this.context.cellStates.hasStartMarks) {
                    this.relocateFieldStarts(textPosition, startPosition);
                }
                if (this.context.hasColumnNames && this.context.blockDepth < this.context.cellStates.footNoteCount && textPosition == this.context.cellStates.footNotePositions[this.context.blockDepth]) {
                    this.applyEndnoteStart(textPosition, startPosition);
                }
                if (this.context.hasCellMeta && this.context.rowCount < this.context.cellStates.endNoteCount && textPosition == this.context.cellStates.endNotePositions[this.context.rowCount]) {
                    this.applyNoteStart(textPosition, startPosition);
                }
            } else if (partType == 2 && this.context.cellStates.hasEndMarks) {
                this.relocateBookmarks(textPosition, startPosition);
            }
            if (this.simple) {
                for (int i = 0; i < this.count; ++i) {
                    if (!this.suppressed && this.context.rowBytes[i] != 8) {
                        if (this.symbolFont) {
                            char symbolChar = this.context.rowBytes[i] == 40 ? this.symbolChar : (char) this.context.rowBytes[i];
                            this.context.quadCursor.appendChar(symbolChar);
                            continue;
                        }
                        if (this.context.rowBytes[i] == 13) {
                            this.context.quadCursor.appendChar('\n');
                            continue;
                        }
                        if (this.context.rowBytes[i] == 12 && !this.context.linker.isSectionBreak(posOffset + i)) {
                            if (partType != 0) continue;
                            this.context.quadCursor.appendChar('\u000f');
                            continue;
                        }
                        char ch = this.context.rowBytes[i] < 0 ? this.context.linker.decodeByte(this.context.rowBytes[i]) : (char) this.context.rowBytes[i];
                        this.context.quadCursor.appendChar(ch);
                        continue;
                    }
                    this.processChar(this.context.quadCursor, (char) this.context.rowBytes[i], shapeStream, textPosition, startPosition, partType, i, field);
                }
            } else {
                // two bytes per character
                char c;
                int i = 0;
                int byteLength = 2 * this.count;
                while (i < byteLength) {
                    bytes = this.context.rowBytes;
                    int lowIndex = i;
                    int nextIndex = lowIndex + 1;
                    byte lowByte = bytes[lowIndex];
                    int highIndex = nextIndex;
                    i = highIndex + 1;
                    c = BitFlags.makeChar(lowByte, this.context.rowBytes[highIndex]);
                    if (!this.suppressed && c != '\b') {
                        if (this.symbolFont) {
                            char symbolChar = c == '(' ? this.symbolChar : c;
                            this.context.quadCursor.appendChar(symbolChar);
                            continue;
                        }
                        if (c == '\r') {
                            this.context.quadCursor.appendChar('\n');
                            continue;
                        }
                        if (c == '\f' && !this.context.linker.isSectionBreak(posOffset + i / 2 - 1)) {
                            if (partType != 0) continue;
                            this.context.quadCursor.appendChar('\u000f');
                            continue;
                        }
                        this.context.quadCursor.appendChar(c);
                        continue;
                    }
                    this.processChar(this.context.quadCursor, c, shapeStream,
                            textPosition, startPosition, partType, i / 2 - 1, field);
                }
            }
            this.baseOffset = this.context.quadCursor.size();
            this.chars = this.context.quadCursor.toCharArray();
            this.context.quadCursor.clear();
            return true;
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            this.chars = new char[0];
            this.baseOffset = 0;
            return false;
        }
    }

    protected void reset() {
        this.attributes = this.context.borrowAttributeSet();
        this.chars = null;
        this.start = 0;
        this.end = 0;
        this.baseOffset = 0;
        this.count = 0;
        this.simple = false;
        this.suppressed = false;
        this.symbolFont = false;
        this.symbolChar = 0;
        this.shapeIndex = 0;
        this.skipNext = false;
        this.fieldType = 0;
        this.resultIndex = 0;
        this.flagged = false;
        this.level = 0;
        this.extent = 0;
        this.hasPicture = false;
        this.pictureIndex = 0;
    }
}

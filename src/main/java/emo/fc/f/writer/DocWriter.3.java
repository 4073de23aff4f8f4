package emo.fc.f.writer;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.document.EditDispatcher;
import emo.fc.document.WriterContext;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
    private WriterContext attrHelper;

    protected DoorsWorkbook attrProvider;
    private AwManager bookmarkSink;
    private IntObjectMap outputStream;
    private int nextId = 1;

    private boolean[] optionFlags;
    private boolean[] stateFlags;
    private Vector<Integer> intListA = new Vector(3);
    private Vector<IntList> buffers;
    private IntList currentBuffer;
    private Hashtable<Integer, Integer> columnMap = new Hashtable();
    private Hashtable<Integer, Vector<IntList>> groups = new Hashtable();
    protected DoorsSheet auxSheet;
    private int maxBufferSize = 1048576;

    private CanvasMediator writer;

    private Relationship recordWriter;
    private ShapeObject[] comments;
    private ShapeList shapeWriter;
    private Vector<ShapeObject> deletedShapes;
    private Vector<ShapeObject> shapes;

    private boolean hasPendingFrame;
    private int blockCount;
    protected Calendar calendar;
    private ArrayList<Long> columnPositions;
    private ArrayList<Long> bodyGroupOffsets;


    protected int currentRow;

    private boolean pending;
    private SpreadsheetBook styleLib;

    private CellAttrSource cellModel;

    private boolean autoFit;
    private AttributeSet2 cacheHelper;
    private int lastColumn;

    private String baseName;
    private String[] cellStrings;
    private int rangeCount;
    private int columnCount;
    private IntList auxList;
    private int[] cellRowSpans;

    private WriteContext fieldWriter;
    private EditDispatcher oleWriter;
    private boolean hasLinks;
    private WPDocument document;
    private WPStyleManager attrStyles;
    private int columnIndex;
    private int columnLimit;
    private int charIndex;

    private IntList bufferB;
    private IntList colIndexes;
    private IntList drawingList;

    private long lastOffset = -1L;
    private String sourceName;

    private void writeStyle(int index) {
        AttributeSet2 styleAttrs = (AttributeSet2) fieldWriter.styleAttributes.get(index);
        short[] attr = styleAttrs.getAttributes(document);
        Integer o = (Integer) fieldWriter.styleIndexMap.get(index);
        int i;
        if (o != null) i = o;
        else i = index;
        int base_id = attrStyles.getBasedStyle(styleAttrs);
        // A style that names itself as base is treated as baseless, so no record points at itself.
        if ( base_id == index ) {
            base_id = 4095;
        }
        int j;
        AttributeSet2 def;
        if ( base_id > -1 && base_id < fieldWriter.styleCount ) {
            o = (Integer) fieldWriter.styleIndexMap.get(base_id);
            if ( o != null ) j = o;
            else j = base_id;

            def = (AttributeSet2) fieldWriter.styleAttributes.get(base_id);
            if ( def == null ) {
                short[] arr = (short[]) auxSheet.getCellObjectForFC(50, index+2);
                def = new ESimpleAttributeSet(arr);
            }

        } else {
            // 4095 marks a style without a base style
            def = fieldWriter.defaultAttributes;
            base_id = 4095;
            j = 4095;
        }
        int followStyle = attrStyles.getFollowStyle(styleAttrs);
        // A follow style outside the style range makes the style follow itself.
        if ( followStyle < 0 || followStyle >= fieldWriter.styleCount ) {
            followStyle = index;
        }
        o = (Integer) fieldWriter.styleIndexMap.get(followStyle);
        if (o != null) followStyle = o;

        // cellStrings[index] needs at least one char. Its first char is a digit code and the rest
        // is the name. An even code writes a character-only record and an odd code a paragraph
        // record with character properties. Codes 2 and 3 set type 13; all others set 12.
        String string = cellStrings[index].substring(1);
        int size0 = string.length();
        int k1 = cellStrings[index].charAt(0) - '0';
        int k;
        if ( k1 % 2 == 0 ) {
            fieldWriter.buildCharProperties(styleAttrs, def, 10);
            int charLen = fieldWriter.charLength;
            // The name takes two bytes per char. For example, a 7-char name with charLen 9 gives
            // 14+4+18+11 = 47, which is padded to 48. The array is then 50 bytes, because the
            // leading length short is not counted in ext_attr.
            int ext_attr = size0*2 + 4 + 18 + (charLen + 2); //style head
            if ( (charLen % 2) != 0 ) ext_attr++;
            byte[] para = new byte[ext_attr + 2];
            int m = fieldWriter.writeShort(para, 0, ext_attr);
            k = attrStyles.getStyleID(attr);
            // IDs below 333 are stored offset by 16384, so 1 becomes 16385; every other ID becomes
            // 28670.
            if ( k < 333 ) {
                k = k + 16384;
            } else {
                k = 28670;
            }
            m = fieldWriter.writeShort(para, m, k);
            // The low nibble is 2 here and 1 in the paragraph record, and the follow word has them
            // the other way round. A slot up to 4095 still fits: 4095<<4 + 2 = 65522, within an
            // unsigned short.
            m = fieldWriter.writeShort(para, m, (j << 4) + 2);
            m = fieldWriter.writeShort(para, m, (followStyle << 4) + 1);
            m = fieldWriter.writeShort(para, m, ext_attr);
            byte type = (byte)((k1 == 2 || k1 == 3) ? 13 : 12);
            m = fieldWriter.writeShort(para, m, type);
            m = fieldWriter.writeBytes(para, m, StyleRecords.STYLE_HEADER);
            m = fieldWriter.writeShort(para, m, size0);
            m = fieldWriter.writeString(para, m, string);
            m = fieldWriter.writeShort(para, m, 0);
            m = fieldWriter.writeShort(para, m, charLen);
            fieldWriter.copyBytes(para, m, fieldWriter.charBuffer,
                    fieldWriter.charLength);
            outputStream.put(i, para);
        } else {
            fieldWriter.buildParaProperties(styleAttrs, def, 10, j);

            int i5 = fieldWriter.paraLength;
            // This is reset so the check below reflects only this build of the character
            // properties.
            fieldWriter.charPropertiesSet = false;
            fieldWriter.buildCharProperties(styleAttrs, def, 10);
            int m1 = fieldWriter.charLength;

            // The paragraph part is i5+4 bytes because a length short (i5+2) and the mapped slot i
            // come before the paragraph bytes.
            int size5 = size0*2 + 4 + 18 + (i5 + 4); //style head
            boolean oddPara = i5 % 2 != 0;
            if ( oddPara ) {
                size5 = size5 + 1;
            }
            size5 = size5 + (m1 + 2);

            if ( (m1 % 2) != 0 ) {
                size5 = size5 + 1;
            }

            // no own character properties and no base style: append the default block
            boolean bl = false;
            if (!fieldWriter.charPropertiesSet && base_id == 4095 ) {
                bl = true;
                // m1 grows by 16 as well, so the length short written before the character bytes
                // counts the appended block.
                m1 = m1 + 16;
                size5 = size5 + 16;
            }

            byte[] arrby2 = new byte[size5+2];
            int m = fieldWriter.writeShort(arrby2, 0, size5);

            k = attrStyles.getStyleID(attr);
            if ( k < 333 ) {
                k = k + 16384;
            } else {
                k = 28670;
            }
            m = fieldWriter.writeShort(arrby2, m, k);
            m = fieldWriter.writeShort(arrby2, m, (j << 4) + 1);
            m = fieldWriter.writeShort(arrby2, m, (followStyle << 4) + 2);
            m = fieldWriter.writeShort(arrby2, m, size5);
            byte i6 = (byte)((k1 == 2 || k1 == 3) ? 13 : 12);
            m = fieldWriter.writeShort(arrby2, m, i6);
            m = fieldWriter.writeBytes(arrby2, m, StyleRecords.STYLE_HEADER);
            m = fieldWriter.writeShort(arrby2, m, size0);
            m = fieldWriter.writeString(arrby2, m, string);
            m = fieldWriter.writeShort(arrby2, m, 0);
            m = fieldWriter.writeShort(arrby2, m, i5 + 2);
            m = fieldWriter.writeShort(arrby2, m, i);

            m = fieldWriter.copyBytes(arrby2, m, fieldWriter.paraBuffer,
                    fieldWriter.paraLength);
            if ( oddPara ) m = fieldWriter.writeByte(arrby2, m, 0);

            m = fieldWriter.writeShort(arrby2, m, m1);
            m = fieldWriter.copyBytes(arrby2, m, fieldWriter.charBuffer,
                    fieldWriter.charLength);
            if ( bl ) {
                fieldWriter.writeBytes(arrby2, m, StyleRecords.DEFAULT_PROPS);
            }

            // A linked character style is written only for slots above 0. If tempF equals i, the
            // paragraph record, which is stored last, replaces it.
            int tempF = -1;
            o = (Integer) fieldWriter.linkedStyleMap.get(index);
            if ( o != null ) {
                tempF = o;
            }

            // linked character style "<name> Char"
            if ( tempF > 0 ) {
                // When the mapped base is slot 0, the base attributes are merged in so the linked
                // style carries them.
                if(j == 0)
                    fieldWriter.collectCharProperties(AttributeUtil.mergeAttributes(def.getAttributes(document) , styleAttrs.getAttributes(document)));
                else
                    fieldWriter.collectCharProperties(styleAttrs.getAttributes(document));
                int charLen = fieldWriter.charLength;
                if ( bl )
                    charLen += 16;
                // " Char" adds 5 chars to the name, hence size0+5.
                int size6 = (size0+5)*2 + 4 + 18 + (charLen + 2); // style head
                if ( (charLen % 2) != 0 ) size6++;
                byte[] para = new byte[size6 + 2];
                int n = fieldWriter.writeShort(para, 0, size6);
                n = fieldWriter.writeShort(para, n, 28670);
                o = (Integer) fieldWriter.linkedStyleMap.get(base_id);
                // The linked style's base defaults to slot 10 when the base style has no linked
                // style of its own.
                int base_b = 10;
                if (o != null)
                    base_b = o;
                n = fieldWriter.writeShort(para, n, (base_b << 4) + 2);
                n = fieldWriter.writeShort(para, n, (tempF << 4) + 1);
                n = fieldWriter.writeShort(para, n, size6);
                n = fieldWriter.writeShort(para, n, 12);
                n = fieldWriter.writeBytes(para, n, StyleRecords.STYLE_HEADER);
                n = fieldWriter.writeShort(para, n, size0+5);
                n = fieldWriter.writeString(para, n, string + " Char");
                n = fieldWriter.writeShort(para, n, 0);
                n = fieldWriter.writeShort(para, n, charLen);
                n = fieldWriter.copyBytes(para, n, fieldWriter.charBuffer,
                        fieldWriter.charLength);
                if ( bl ) {
                    // The 16 default bytes were written into arrby2 at m without advancing m, so
                    // they are copied from there into the space reserved at the end of the linked
                    // record.
                    System.arraycopy(arrby2, m,
                            para, n, 16);
                }
                // Offset 12 is the first short of STYLE_HEADER in both records. Overwriting it
                // with the partner's slot cross-links the paragraph style and its " Char" style,
                // so this patch must come after both header writes.
                fieldWriter.writeShort(para, 12, i);
                fieldWriter.writeShort(arrby2, 12, tempF);

                outputStream.put(tempF, para);
            }

            outputStream.put(i, arrby2);
        }
    }

    /**
     * Table info and the two PLCs are written only when column positions or body offsets exist, or
     * when the block is dirty. The tail stream is written in every case.
     */
    private void writeShapes(TableInfo tableInfo, int columnCount, boolean blockDirty) throws IOException {
        if ((this.columnPositions != null) || (this.bodyGroupOffsets != null) || blockDirty) {
            int index = this.writer.getCharPosition();
            int size = this.recordWriter.getPosition();
            tableInfo.writeAt(index, this.recordWriter.getStream());
            int endSize = this.recordWriter.getPosition();
            // Entry 554 receives the start offset and byte length of the table info just written.
            this.writer.setEntry(554, (int[])new int[] { size, endSize - size });

            int listNum = this.columnPositions == null ? 0 : this.columnPositions.size();
            // Each PLC holds one value more than there are positions. For example, positions 0,
            // 120, 300 with columnCount 450 give 0, 120, 300, 450.
            int[] indexList = new int[listNum + 1];
            for (int idx = 0; idx < listNum; ++idx) {
                // Positions are narrowed from long to int, so they must fit in an int.
                indexList[idx] = ((int)this.columnPositions.get(idx).intValue());
            }
            indexList[listNum] = columnCount;
            RandomAccessStream cls = tableInfo.getMainStream();
            if (cls != null) {
                this.writer.setEntry(474, this.recordWriter.writePlc(indexList, cls));
            }

            listNum = this.bodyGroupOffsets == null ? 0 : this.bodyGroupOffsets.size();
            indexList = new int[listNum + 1];
            for (int idx = 0; idx < listNum; ++idx) {
                indexList[idx] = ((int)this.bodyGroupOffsets.get(idx).intValue());
            }
            // The closing value of this PLC is entry 84 plus 2.
            indexList[listNum] = (this.writer.getEntry(84) + 2);
            cls = tableInfo.getHeaderStream();
            if (cls != null) {
                this.writer.setEntry(482, this.recordWriter.writePlc(indexList, cls));
            }
        }
        RandomAccessStream cls = tableInfo.getTailStream();
        if (cls != null) {
            this.writer.writeStream(cls);
        }
    }

    /**
     * currentRow counts table nesting depth here, and 1 means a top-level table. An inner table's
     * state is kept on stacks so the outer table can continue once it is done.
     */
    private void writeSheet(Object[] sheet) throws IOException {
        this.blockCount += 1;
        this.currentRow += 1;

        Element2 obj0 = (Element2) sheet[0];
        int index = ShortTableSearch.findValue(obj0.getOtherAttr(), 16048);
        if ((index < 0) || (index > this.auxSheet.getColumnCount(89))) {
            return;
        }
        Object para = this.auxSheet.getCellObjectForFC(89, index);
        if (!(para instanceof Table))
            return;
        Table table = (Table) para;
        // Only a top-level table records its wrap settings. If a table is still open with the same
        // wrap setting and cell alignment, writeFieldTail is called first.
        if (this.currentRow == 1) {
            if ((this.writer.hasOpenTable()) &&
                    (this.attrStyles.isNeedRaoPai(this.cacheHelper) == this.attrStyles.isNeedRaoPai((Element2) sheet[0])) && (sameCellAlign(index, this.lastColumn))) {
                writeFieldTail();
            }
            this.lastColumn = index;
            this.cacheHelper = ((Element2) sheet[0]);

            this.fieldWriter.wrapText = this.attrStyles.isNeedRaoPai((Element2) sheet[0]);
            this.fieldWriter.wrapSettings = this.attrStyles.getWrapSettings((Element2) sheet[0]);
        }

        int sheetIndex = table.getSheetID();
        if (this.styleLib == null) {
            return;
        }
        Worksheet sheetProvider = this.styleLib.getSheet(sheetIndex);
        if (sheetProvider == null) {
            return;
        }
        DoorsSheet auxSheet1 = sheetProvider.getAuxSheet();
        if (auxSheet1 == null) {
            return;
        }

        if (this.cellModel == null)
        {
            this.cellModel = this.styleLib.getLibSet();
        }

        Vector mergeRanges = null;
        if (sheetProvider.getMergeVector() != null) {
            // The vector is cloned because matched ranges are removed during the row loop; the
            // sheet's own vector stays intact.
            mergeRanges = (Vector) sheetProvider.getMergeVector().clone();

        }

        AttributeSet2 attributeSet = ((Element2) sheet[0]).getAttributes();

        int rowMaxIdx = table.getRowCount();
        int lastCol = table.getColCount() - 1;
        int colMaxIdx = lastCol + 1;

        // A table with no columns leaves this array empty, and the store below then throws.
        short[] columnSize = new short[colMaxIdx];
        int[] margins = BookmarkSupport.getCellMargins(auxSheet1);

        // For example, margins of 200 and 300 give 250/50F = 5, so the edges start at -5.
        short centerV = (short) (int) ((margins[1] + margins[3]) / 2 / 50F);
        columnSize[0] = (short) -centerV;
        // column edges; once the row gets too wide, the remaining columns share a fixed width
        int isZoom = 0;
        short zoomV = 0;
        for (int j = 1; j < colMaxIdx; j++) {
            int spl = sheetProvider.getColExtAttrIndex(j - 1, 16263);
            // An unset width counts as 25000, which is 500 after dividing by 50.
            if (Integer.MAX_VALUE == spl)
                spl = 25000;
            int width = Math.round(spl / 50F);
            if (width > 31680) {
                width = 31680;
            }
            int edge;
            if (isZoom == 0) {
                edge = columnSize[j - 1] + width;
                // From the first edge at or past 26000, the remaining columns share 5680 evenly.
                // With colMaxIdx 5 and j 3, each gets 2840. The previous edge is below 26000 and
                // at most 5680 is added, so every edge stays below 31680 and fits a short.
                if (edge >= 26000) {
                    zoomV = (short) (5680 / (colMaxIdx - j));
                    edge = columnSize[j - 1] + zoomV;
                    isZoom = 1;
                }
            } else {
                edge = columnSize[j - 1] + zoomV;
            }
            columnSize[j] = (short) edge;
        }

        boolean rightToLeft = this.attrStyles.getDirection(attributeSet) == 1;

        int paraIndent = BookmarkSupport.getParagraphIndent(attributeSet, auxSheet1,
                rightToLeft, this.document,
                this.attrStyles);

        short tableLeftPosition = BookmarkSupport.getTableLeft(auxSheet1);

        Integer ind_width = (Integer) auxSheet1.getCellObjectForFC(203, 0);

        int ind0 = 0;
        if (ind_width != null && ind_width.intValue() > 0) {
            ind0 = Math.round(
                    BookmarkSupport.convertLength(ind_width.intValue()) / 50F);
        }

        boolean isRaoPai = this.attrStyles.isNeedRaoPai(attributeSet);

        this.fieldWriter.prepareTable(tableLeftPosition, paraIndent,
                margins,
                this.cellModel, sheetProvider, auxSheet1, table, rightToLeft,
                ind_width, isRaoPai, centerV);
        boolean nextLineOfTable = Integer.valueOf(1).equals(
                auxSheet1.getCellObjectForFC(203, 12));

        IntList colIndex = new IntList();
        Vector cellAttrs = new Vector();

        IntList[] colIndexGroups = new IntList[3];
        colIndexGroups[0] = new IntList();
        colIndexGroups[1] = new IntList();
        colIndexGroups[2] = new IntList();

        // intListA is a stack of the sheet IDs of open tables. The outer table's rows, including
        // its unfinished row buffer, are parked in groups under its ID and taken back at the end
        // of this method.
        if (!intListA.isEmpty()) {
            buffers.add(currentBuffer);
            this.groups.put(intListA.lastElement(), buffers);
        }
        intListA.add(Integer.valueOf(sheetIndex));
        buffers = new Vector();
        long cellOffset = 0L;

        for (int i = 0; i < rowMaxIdx; i++) {
            cellAttrs.clear();
            colIndexGroups[0].clear();
            colIndexGroups[1].clear();
            colIndexGroups[2].clear();
            colIndex.clear();
            // Each row buffer holds the paragraph index at row start, then the index after the row
            // mark.
            this.currentBuffer = new IntList();
            this.currentBuffer.add(this.writer.getParagraphIndex());

            int cellEnd = BookmarkSupport.getCellEnd(i, lastCol, sheetProvider);
            int nextCol = 0;
            int j = 0;
            while (j < cellEnd) {

                CellModel o2 = sheetProvider.getCell(i, j);
                if (o2 == null) {
                    j++;
                    continue;
                }

                DCellAttr cellAttr = cellModel.getCellAttr(o2.getAttrIndex());

                // Only merged cells and cells whose element is a ComposeElement are written; all
                // others are skipped.
                if (!((cellAttr != null) && (cellAttr.isMerge)
                        || (TableUtils.getCellElement(sheetProvider, i, j) instanceof ComposeElement))) {
                    j++;
                    continue;
                }

                if (cellAttr == null)
                    cellAttr = new DCellAttr();
                boolean isMerge = false;
                // colIndexGroups holds one entry per cell: [0] the ext style, [1] the left edge,
                // [2] a merge flag. The flag is 1 on a range's first row, 2 on its following rows,
                // and 0 for unmerged cells or a one-row range.
                if ((mergeRanges != null) && (cellAttr.setMerge)
                        && (cellAttr.isMerge)) {
                    int caSize = mergeRanges.size();

                    for (int n = 0; n < caSize; n++) {
                        BasicRange range = (BasicRange) mergeRanges.get(n);

                        if (range == null) {
                            continue;
                        }
                        if (j == range.getStartColumn()) {
                            nextCol = range.getEndColumn() + 1;
                            int sc1 = range.getStartRow();

                            if (i == sc1) {
                                cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.mergeCellAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                Integer ext_style = Integer
                                        .valueOf(sheetProvider.getExtAttrIndex(sc1, j, 16265));
                                colIndexGroups[0].add(ext_style.intValue());

                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(1);
                                j += range.getColumnCount();

                                if (sc1 == range.getEndRow()) {
                                    // A range is dropped after its last row so later rows cannot
                                    // match it again. A one-row range ends here with flag 0.
                                    mergeRanges.remove(n);
                                    colIndexGroups[2].setLast(0);
                                }

                                isMerge = true;
                                break;
                            }
                            if ((i > sc1) && (i < range.getEndRow())) {
                                cellOffset = writeCellRange(null, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.mergeCellAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                Integer ext_style = Integer
                                        .valueOf(sheetProvider.getExtAttrIndex(sc1, j, 16265));
                                colIndexGroups[0].add(ext_style.intValue());

                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(2);
                                j = range.getColumnCount() + j;

                                isMerge = true;
                                break;
                            }
                            if (i == range.getEndRow()) {
                                cellOffset = writeCellRange(null, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.mergeCellAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                int ext_style = sheetProvider.getExtAttrIndex(sc1, j,
                                        16265);
                                colIndexGroups[0].add(ext_style);
                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(2);
                                j = j + range.getColumnCount();

                                mergeRanges.remove(n);
                                isMerge = true;
                                break;
                            }

                        }

                    }

                    if (!isMerge) {
                        // The attributes are cloned so that clearing the merge flags leaves
                        // cellAttr untouched.
                        DCellAttr tempCellAttr = (DCellAttr) cellAttr.clone();
                        tempCellAttr.isMerge = false;
                        tempCellAttr.setMerge = false;

                        cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                        cellAttrs.add(tempCellAttr);

                        colIndex.add(j);
                        Integer ext_style = Integer.valueOf(sheetProvider
                                .getExtAttrIndex(i, j, 16265));
                        colIndexGroups[0].add(ext_style.intValue());

                        colIndexGroups[1].add(columnSize[j]);
                        colIndexGroups[2].add(0);

                        nextCol = j + 1;
                        j = nextCol;
                    }

                } else {
                    nextCol = j + 1;

                    cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                    cellAttrs.add(cellAttr);

                    colIndex.add(j);
                    Integer ext_style = Integer.valueOf(sheetProvider
                            .getExtAttrIndex(i, j, 16265));
                    colIndexGroups[0].add(ext_style.intValue());

                    colIndexGroups[1].add(columnSize[j]);
                    colIndexGroups[2].add(0);

                    j = nextCol;
                }
            }

            // This appends the right edge after the last written cell.
            if ((nextCol > 0) && (nextCol < colMaxIdx)) {
                colIndexGroups[1].add(columnSize[nextCol]);
            }

            DCellAttr[] cellAttrArray = new DCellAttr[cellAttrs.size()];
            cellAttrs.toArray(cellAttrArray);

            int[] colIndexPure = colIndex.toArray();
            int[] mergeRange = colIndexGroups[2].toArray();
            int[] colWidthInfoPure = colIndexGroups[0].toArray();

            int cis = colIndexGroups[1].size();
            // A row with no written cells produces no row mark, and its buffer is not added.
            if(cis == 0)
                continue;

            short[] accSize = new short[cis];

            accSize[0] = tableLeftPosition;

            for (int p = 0; p < cis; p++) {
                // Edges become absolute. For example, a left position of 100 with edges -5 and 495
                // gives 95 and 595.
                accSize[p] = (short) (tableLeftPosition + colIndexGroups[1].get(p));
            }

            Element2 element2 = null;
            if (TableUtils.getCellElement(sheetProvider, i, cellEnd) instanceof ComposeElement) {
                Object[] rowElement = auxSheet1
                        .getSingleRowObjectForFC(((ComposeElement) TableUtils.getCellElement(sheetProvider, i, cellEnd)).getStartRow());
                if ((rowElement != null) && (rowElement.length >= 2)) {
                    element2 = (Element2) rowElement[1];
                }
            }

            // These three calls run at cellOffset before the one-char row mark is written.
            // remapSecondId runs again one position later, after the mark.
            this.remapSecondId(cellOffset);
            this.remapFirstId(cellOffset);
            this.markBoundary(cellOffset);

            int pos = this.writer.getCharPosition();

            // 7 closes a top-level table row, 13 a nested one
            if(this.currentRow == 1)
                this.writer.writeChar(7);
            else
                this.writer.writeChar(13);

            this.remapSecondId(cellOffset + 1L);
            this.currentBuffer.add(this.writer.getParagraphIndex());
            // This maps the paragraph after the row to the number of edges minus one.
            columnMap.put(this.writer.getParagraphIndex(), cis - 1);

            this.fieldWriter.writeRowStart(element2, pos, pos + 2, 0);
            int rowTableHeight = sheetProvider.getRowExtAttrIndex(i,
                    16260);

            if (rowTableHeight == Integer.MAX_VALUE)
                rowTableHeight = 0;

            if (Integer.valueOf(
                    sheetProvider.getRowExtAttrIndex(i, 16269)).intValue() == 1) {
                rowTableHeight = -rowTableHeight;
            }

            int rowHeight = (int) (BookmarkSupport.convertLength(rowTableHeight) / 50F);

            boolean nextPageOfTable = sheetProvider.getRowExtAttrIndex(i,
                    16262) == 1;

            boolean isMergeRow = sheetProvider.getRowExtAttrIndex(i, 16261) != 0;

            int sectionAttrIndex = sheetProvider.getAttrIndex();
            DCellAttr sectionAttr = this.cellModel
                    .getCellAttr(sectionAttrIndex);

            this.fieldWriter.buildRowProperties(rowHeight, accSize, cellAttrArray,
                    colIndexPure, colWidthInfoPure, paraIndent,
                    margins,
                    mergeRange, nextPageOfTable, isMergeRow, sectionAttr,
                    i, sheetProvider, nextLineOfTable, rightToLeft,
                    ind0, isRaoPai);

            // row properties too long: move them out and keep only a reference to their offset
            if (this.fieldWriter.paraLength > 485) {
                // The moved block carries a length prefix. paraBuffer then holds only 26182 and
                // the 4-byte offset, so paraLength becomes 6.
                int base = this.bookmarkSink.getPosition();
                this.bookmarkSink.writeShort(this.fieldWriter.paraLength);
                this.bookmarkSink.write(this.fieldWriter.paraBuffer, this.fieldWriter.paraLength);
                int extLen = this.fieldWriter.writeShort(this.fieldWriter.paraBuffer, 0, 26182);
                extLen = this.fieldWriter.writeInt(this.fieldWriter.paraBuffer, extLen, base);
                this.fieldWriter.paraLength = extLen;
            }

            this.fieldWriter.writeParagraphRun(null, 0, pos, pos + 2);

            buffers.add(currentBuffer);
        }

        // Leaving a top-level table clears the row properties and wrap settings. Leaving a nested
        // one pops the outer table's row properties and level.
        this.currentRow -= 1;
        if (this.currentRow == 0) {
            this.fieldWriter.rowProperties = null;
            this.fieldWriter.wrapText = false;
            this.fieldWriter.wrapSettings = null;
        } else {
            if (this.fieldWriter.rowPropertiesStack != null) {
                this.fieldWriter.rowProperties = (byte[][]) fieldWriter.rowPropertiesStack.pop();
            }
            if (this.fieldWriter.rowLevelStack != null)
                this.fieldWriter.rowLevel = fieldWriter.rowLevelStack.pop().intValue();
        }

        // This table's buffers are stored under its sheet ID, replacing any earlier table with the
        // same ID, and the ID is popped. The outer table's buffers and its unfinished row buffer
        // are then taken back.
        if (this.intListA.size() > 0) {
            this.groups.put(this.intListA.lastElement(), this.buffers);
            this.intListA.remove(this.intListA.size() - 1);
        }

        if (!this.intListA.isEmpty()) {
            this.buffers = ((Vector) this.groups.remove(this.intListA.lastElement()));
            if ((this.buffers != null) && (this.buffers.size() > 0))
                this.currentBuffer = ((IntList) this.buffers
                        .remove(this.buffers.size() - 1));
        }
    }
}

package emo.fc.rtf;

import com.android.java.awt.Color;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import doc.model.api.Element2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.fc.table.BookmarkSupport;
import emo.fc.TempFiles;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

public class RtfExporter implements FileDataWriter {
	
	private IntList leftTabs;
	private IntList attrPairs;             
	private IntList argList;                
	private byte[] outputBytes;                 
	private ElementState currentElement;      
	private Vector<ElementState> elementStack;   
	private Vector<Long> anchorPositions;         
	private IntList buffer1;                 
	private IntList buffer2;                       
	private Hashtable<Long, Field> fieldMap;
	private Vector<Long> bookmarkPositions;    
	private Vector<Long> bookmarkEnds;      
	private Vector<String> deletedAuthors;   
	private IntList authorBuffer;       
	private Vector<Long> endPositions;        
	private Vector<Long> boldRuns;           
	private Vector<String> instructionStrings;     
	private Vector<Long> bookmarkStartIds;     
	private String baseAddress;      
	private Vector<Long> bookmarkEndIds;      
	private WPDocument document;             
	private Vector<Long> boundaryOffsets;   
	private DoorsSheet auxSheet;         
	private Vector<Long> colorRuns;           
	private DoorsSheet auxSheet2;           
	private Vector<String> bookmarkStartNames;
	private WPStyleManager model;    
	private Vector<String> bookmarkEndNames;  
	private DoorsWorkbook docHolder;         
	private Vector<String> formatNames;      
	private SpreadsheetBook formContext;   
	private CellAttrSource fcContext;      
	private HyperLink hyperLink;        
	protected SharedAttrLib attrTable;  
	private ShapeList shapeHelper;
	private RandomAccessStream context;
	private RtfWriter writer;
	protected HashMap<Integer, Integer> cellIndexMap;
	private ShapeObject[] objects;
	private ShapeRtfWriter backgroundWriter;
	private long[] rangeStarts;
	private boolean[] booleanArray;
	private boolean atRowEnd;
	private long[] rangeEnds;
	private boolean[] booleanArray2;
	private Element2 currentRun;
	private TreeSet<Long> sortedPositions;
	private Vector<String> bookmarkNames;
	private int indexW;
	private int gapCount;
	private Vector<Long> boundaryPositions;
	private CharBuffer charBuffer = new CharBuffer();
	private int currentIndex = -1;
	private IntList buffer = new IntList();
	private Vector<CellEntry> entries = new Vector<>();
	
	
    /**
     * Builds the row-level and per-cell definition keywords for one table row and returns them as
     * a string. cellAttrs sets the cell count n. colIndexes, mergeFlags and elements need at least
     * n entries, and cellEdges needs n + 1 entries, because cell i's right edge is cellEdges[i +
     * 1]. indentDefaults holds top, left, bottom and right padding in that order.
     */
    protected String cellProperties(Worksheet sheet, DoorsSheet doorsSheet, int row, short[] spans,
            short[] cellEdges, int totalWidth, int columnBase, int[] colIndexes, int[] indentDefaults,
            DCellAttr[] cellAttrs, Vector elements, int[] mergeFlags, DCellAttr rowAttr, boolean flagA,
            boolean flagB, IntList indexList, int minWidth) {
        int rowHeight;
        StringBuffer buffer = new StringBuffer();
        // Appended after each *ftsWidth* keyword as the width unit. In RTF, 3 means the number
        // that follows is in twips.
        char spacing = '3';                         	
        // When the row does not start at column 0, the width of the skipped columns is written as
        // space before the row.
        if (colIndexes[0] > 0){                    
            short leftWidth = sumColumnWidths(sheet, 0, colIndexes[0]);
            buffer.append("\\trftsWidthB");
            buffer.append(spacing);
            buffer.append("\\trwWidthB");
            buffer.append(leftWidth);
        }       
        // Uses the last entry of colIndexes, not cell numCells - 1. The columns from there up to
        // totalWidth become the width after the row.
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
        // \trkeep is written only when attribute 0x3f85 is 0.
        boolean preventSplit = sheet.getRowExtAttrIndex(row, 0x3f85) != 0;
        if (!preventSplit){
            buffer.append("\\trkeep");
        }
        rowHeight = sheet.getRowExtAttrIndex(row, 0x3f84);
        // Integer.MAX_VALUE counts as unset, so it becomes 0 and no \trrh is written.
        if (rowHeight == Integer.MAX_VALUE){
            rowHeight = 0;
        }
        if (rowHeight != 0){             
            // In RTF a negative \trrh means an exact row height and a positive one means a
            // minimum. The sign comes from attribute 0x3f8d being 1.
            int sign = sheet.getRowExtAttrIndex(row, 0x3f8d) == 1 ? -1 : 1;
            rowHeight = BookmarkSupport.convertUnit(sign * rowHeight);
            // Truncates toward zero after unit conversion. If convertUnit gives 15000, the output
            // is \trrh300; -149 gives -2, not -3. Cell padding below uses Math.round instead, so
            // the two roundings differ.
            rowHeight = (int) ((float) rowHeight / 50.0f); 
            buffer.append("\\trrh");
            buffer.append(rowHeight);
        }        
        buffer.append("\\trleft");
        buffer.append(cellEdges[0]);       
        int numCells = cellAttrs.length;
        for (int idx = 0; idx < numCells; idx++) {
            DCellAttr cellStyle = cellAttrs[idx];            
            // All three conditions must hold. A ComposeElement cell starts a vertical merge
            // (\clvmgf); any other element continues the merge from the cell above (\clvmrg).
            boolean isMerged = cellStyle.isMerge && cellStyle.setMerge && mergeFlags[idx] != 0;
            if (isMerged){ 
                String mergeTag = elements.elementAt(idx) instanceof ComposeElement ? "\\clvmgf"
                        : "\\clvmrg";
                buffer.append(mergeTag);
            }            
            String alignTag;
            // The cell's own setting wins; the row attribute is used only when the cell has none.
            // Fill and text direction follow the same order.
            if (cellStyle.hasVerAlign){
                int alignIdx = cellStyle.verAlign;
                // An out-of-range index falls back to the first tag instead of throwing.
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
            // By default the cell ends at the next column. indexList overrides this only for the
            // cells it covers.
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
            // Precedence groups this as fillIndex == 0 OR (gradient AND type 2). A cell fill with
            // index 0 is always taken, but the row fallback requires a nonzero index.
            if (cellStyle.hasFillEffect && (cellStyle.fillIndex == 0 || FillPaintKit
                    .isGradientFill(attrTable, 268435479, cellStyle.fillIndex)
                    && FillPaintKit.getFillType(attrTable, 268435479,
                            cellStyle.fillIndex) == 2)) {
                fillApplied = true;
                color = FillPaintKit.getQuaternaryFillColor(attrTable, 268435479,
                        cellStyle.fillIndex);
                bgColor = FillPaintKit.getSecondaryFillColor(attrTable, 268435479,
                        cellStyle.fillIndex);
                patternIndex = FillPaintKit.getPrimaryFillIndex(attrTable, 268435479,
                        cellStyle.fillIndex);
            }
            else if (rowAttr != null && rowAttr.hasFillEffect && rowAttr.fillIndex != 0
                    && FillPaintKit.isGradientFill(attrTable, 268435479,
                            rowAttr.fillIndex)
                    && FillPaintKit.getFillType(attrTable, 268435479,
                            rowAttr.fillIndex) == 2) {
                fillApplied = true;
                color = FillPaintKit.getQuaternaryFillColor(attrTable, 268435479,
                        rowAttr.fillIndex);
                bgColor = FillPaintKit.getSecondaryFillColor(attrTable, 268435479,
                        rowAttr.fillIndex);
                patternIndex = FillPaintKit.getPrimaryFillIndex(attrTable, 268435479,
                        rowAttr.fillIndex);
            }          
            // A pattern index of -1 suppresses every shading keyword, including the colors. Color
            // index 0 is never written.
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
                // Values 1..24 look up ColorUtil.shadings. Other values go to named pattern
                // keywords. 0 and unlisted values emit no pattern keyword, but colors are still
                // written.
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
            // Only directions 0..4 map to a keyword; any other value writes nothing.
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
            // \clNoWrap is written unless both setWrap and isWrap are true.
            if (!cellStyle.setWrap || !cellStyle.isWrap){
                String noWrapTag = "\\clNoWrap";
                buffer.append(noWrapTag);
            }            
            if (cellStyle.setFit && cellStyle.isFit){
                String fitTextTag = "\\clFitText";
                buffer.append(fitTextTag);
            }
            int widthAttr = sheet.getExtAttrIndex(row, colIndexes[idx], 0x3f89);
            boolean autofitMode = widthAttr != 0 && widthAttr != Integer.MAX_VALUE;
            int widthValue = 1;           
            // With attribute 0x3f89 at 0 or Integer.MAX_VALUE, this emits "\clftsWidth" followed
            // directly by widthValue 1, giving \clftsWidth1 with no \clwWidth.
            if (!autofitMode){                
                buffer.append("\\clftsWidth");
            }
            else{
                // The width is the cell's edge span minus minWidth, floored at 0. Edges 1440 and
                // 2880 with minWidth 108 give \clwWidth1332.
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
            // Padding is written only when attribute 0x3f8b is 0, and each side only if it is set
            // and differs from its indentDefaults entry.
            boolean useDefaultPadding = sheet.getExtAttrIndex(row, colIndexes[idx], 0x3f8b) == 0;
            if (useDefaultPadding){                
                int padTop = BookmarkSupport.convertUnit(cellStyle.topIndent);
                boolean hasCustomTop = cellStyle.hasTopIndent && padTop != indentDefaults[0];
                if (hasCustomTop){
                    // The top indent goes out as \clpadl with \clpadfl, and the left indent as
                    // \clpadt with \clpadft. Each value keyword is paired with the unit keyword
                    // written beside it.
                    buffer.append("\\clpadl");
                    // Converted value / 50, rounded: 2750 gives \clpadl55.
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
            // \cellx is the cell's right edge, so edges must increase from cell to cell.
            short cellRight = cellEdges[idx + 1];
            buffer.append("\\cellx");
            buffer.append(cellRight);
        }        
        return buffer.toString();
    }
    
    /**
     * With writeOle, the OLE object is wrapped in a shptxt group and shapeTextMode is not touched.
     * Otherwise shapeTextMode is on only for object type 28 and is reset afterwards, even when
     * there is no text. Only TextObject editors yield a range, and with no range no shptxt group
     * is written.
     */
    protected void writeShapeText(ShapeObject shape, boolean writeOle){
        if (writeOle){
            writer.beginGroup();
            writer.writeKeyword("shptxt");
            backgroundWriter.writeOleObject(shape);
            writer.endGroup();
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
                writer.beginGroup();
                writer.writeKeyword("shptxt");
                writeElement(range, false);
                writer.endGroup();                
            }
            writer.shapeTextMode = false;
        }
    }
	
	@Override
	public void open(){
		CommonFiles.init();
	}
	
	@Override
	public void flush() {
	}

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
                attrPairs.dispose();
                attrPairs = null;
            }
            if (buffer != null) {
                buffer.dispose();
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
                leftTabs.dispose();
                leftTabs = null;
            }
            if (argList != null) {
                argList.dispose();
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
                buffer1.dispose();
                buffer1 = null;
            }
            if (buffer2 != null) {
                buffer2.dispose();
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
                authorBuffer.dispose();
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
	
	@Override
	public byte[] toBytes() {
		// Null until writeTo has succeeded.
		return this.outputBytes;
	}
	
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
        	// Recorded before anything is exported, so dispose can trim back to these counts.
        	indexW = auxSheet2.getColumnCount(48);
			gapCount = auxSheet2.getColumnCount(26);
			if (TempFiles.tempDir == null){
				TempFiles.initTempDir();
			}        	
            File tempFile = TempFiles.getFile(TempFiles.tempDir, "body.rtf");
            RandomAccessStream bodyStream = TempFiles.openStream(tempFile, "rw", MainControl.isWeb);
            writer = new RtfWriter(bodyStream, document, docHolder);    
            buildShapeIndexMap(auxSheet2);
            backgroundWriter = new ShapeRtfWriter(bodyStream, this, this.writer);
            // The body is rendered into the temporary file before writeDocument writes to the real
            // output, then copied after it. State the shared writer gathers while writing the
            // body, such as color indexes from getColorIndex, exists before writeDocument runs.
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
            context.flush();
            // Reopened read-only because it was closed above.
            bodyStream = TempFiles.openStream(tempFile, "r", MainControl.isWeb);
            // copy the temporary body, writing each picture's content at its recorded offset
            int position = 0;
            // Offsets must ascend. The body bytes before each offset are copied, then that
            // picture's content is inserted. With offsets [100, 250] and a body of 400 bytes: copy
            // 100, picture 0, copy 150, picture 1, copy 150.
            IntList picOffsets = backgroundWriter.pictureOffsets;
            if (picOffsets != null){
                int count = picOffsets.size();
                for (int i = 0; i < count; i++){
                    int offset = picOffsets.get(i);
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
            // Taken from context in both byte-array and file mode.
            this.outputBytes = context.getData();
            this.context.close();
            return true;
        }
        catch (Exception e) {
        	FcShapeLayout.logException(e);
            return false;
        }
	}
	
	public ShapeList getShapeHelper() {
		// Created lazily. dispose nulls it, so a later call builds a new one.
		if (this.shapeHelper == null) {
			this.shapeHelper = new ShapeList();
		}
		return this.shapeHelper;
	}    	

}

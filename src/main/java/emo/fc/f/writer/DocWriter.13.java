package emo.fc.f.writer;

import emo.fc.f.writer.EntryConstants;
import app.editor.ShapeObject;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import emo.fc.f.writer.CacheHelper;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.commonkit.BitFlags;
import emo.fc.document.DirectoryEntry;
import emo.fc.document.NameManager;
import emo.fc.filter.OleWriter;
import emo.fc.ole.SummaryWriter;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 将文档部分的数据写入到WordDocument流中
 */

public class DocWriter implements FileDataWriter{

    private RandomAccessStream headerOut;
    private RandomAccessStream auxFile1;
    private RandomAccessStream linkInfoFile;
    private RandomAccessStream auxFile2;
    private Vector<Long> offsetList;
    private Vector<Long> endOffsets;
    private Vector<Long> fieldStarts;
    private CacheHelper cacheHelper;
    private Vector<Long> extraOffsets;
    private Vector<String> instructionStrings;
    private Vector<Element2> elements;
    private IntList cellObjects;
    private Vector<Element2> endNotes;
    private Hashtable<Long, Long> offsetMap;
    private Vector<Long> activeRefs;
    private short[] footNoteNumbers;
    private char[] pendingChars;
    private short[] endNoteNumbers;
    protected SharedAttrLib attrLib;
    private int[] footNoteIds;
    private int columnCount;
    private ShapeObject[] comments;
    private int[] endNoteIds;
    private Vector<String> authorNames;
    private int[] elementOffsets;
    private boolean ready;
    private int[] frameOffsetsCp;
    private Hashtable<Long, Field> fieldsByOffset;
    private long[] cellOffsets;
    private IntObjectMap outputStream;
    private Vector<Long> fieldOffsets;
    private int[] cellRowSpans;
    private String[] cellStrings;
    private IntList auxList;
    private boolean[] cellFlags;
    private Element2 firstElement;
    private IntList colIndexes;
    private long[] cellEnds;
    private Element2 tempElement;
    private boolean[] rowFlags;
    private Hashtable<Long, Boolean> offsetFlags;
    private DocContext context;
    private IntList embeddedList;
    private Element2 baseElement;
    private Vector<DocContext> contexts;
    private int[] authorIds;
    private Vector<Long> bodyStarts;
    private int[] auxStream;
    private Vector<Long> boundaryStarts;
    TableInfo shapeLayout;
    private IntList anchorList;
    private boolean commentsFinished;
    private Vector<Long> boundaryEnds;
    private String baseName;
    private IntList bufferA;
    private int commentTotal;
    private boolean[] boundaryStartFlags;
    private IntList commentList;
    private boolean[] boundaryEndFlags;
    private WPDocument document;
    private IntList drawingList;
    private boolean[] mergeFlags;
    private DoorsSheet objectSource;
    private Vector<Long> fieldIds;
    private Vector<char[]> charBuffers;
    protected DoorsSheet auxSheet;
    private IntList bufferB;
    private int frameCount;
    private int fieldCount;
    protected DoorsWorkbook attrProvider;
    private IntList auxRecords;
    private long[][] offsetTable;
    private SpreadsheetBook styleLib;
    private Vector<ShapeObject> deletedShapes;
    private WPStyleManager attrStyles;
    private long[] sortedStarts;
    private Vector<ShapeObject> shapes;
    private SimpleTextView controller;
    private long[] sortedEnds;
    private ArrayList<Long> columnPositions;
    private OleWriter oleWriter;
    private CellModel cellModel;
    private String[] names;
    private IntList fieldBuffer;
    private RandomAccessStream outputFile;
    private boolean[] startFlags;
    private ArrayList<Long> bodyGroupOffsets;
    protected int[] columnNumbers;
    private RandomAccessStream cacheFile;
    private boolean[] endFlags;
    private IntList bodyObjectIds;
    private int[] columnOrder;
    private RandomAccessStream indexFile;
    private Vector<Long> bookmarkStarts;
    private int[] counts;
    private CanvasMediator writer;
    private Vector<Long> bookmarkEnds;
    private IntList cursorRanges;
    private boolean autoLayout;
    private Relationship recordWriter;
    private Vector<String> bookmarkNames;
    private int[] headerOffsets;
    private byte[] outBytes;
    private AwManager bookmarkSink;
    private Vector<Long> hyperlinkStarts;
    private boolean sectionOpen;
    private NameManager fibEncoder;
    private WriteContext fieldWriter;
    private Vector<Long> hyperlinkEnds;
    private boolean tableOpen;
    private ShapeList shapeWriter;
    private WriterContext rootEntry;
    private Vector<String> nameList;
    private WriterContext attrHelper;
    private byte[] startTypes;
    private boolean headerOpen;
    protected int currentRow;
    private byte[] endTypes;
    private String codePage;
    protected boolean cancelled;
    private int[] indexes;
    private HyperLink hyperLink;
    private int initialColumnCount;
    private Vector<IntList> buffers;
    private String sourceName;
    private int initialRowCount;
    private IntList currentBuffer;
    private RandomAccessStream altStream;
    protected Calendar calendar;
    private Hashtable<Integer, Integer> columnMap = new Hashtable<>();
    private Hashtable<Integer, Vector<IntList>> groups = new Hashtable<>();
    private Vector<Integer> indexList = new Vector<>(3);
    private Vector<String> pageNames = new Vector<>();
    private int maxBufferSize = 1048576;
    private int[] sizes = new int[6];
    private int nextId = 1;
    private long lastOffset = -1L;
    private int saveMode = 1;

	/**
	 * 释放资源
	 */
	@Override
	public void dispose() {
		try {
			autoLayout = false;
			cacheHelper = null;
			if(auxSheet != null){
			    //删除写入过程中新增的列
				int head=auxSheet.getColumnCount(48);
				if (head > initialColumnCount)
				 for(int i=head-1;i>=initialColumnCount;i--){
				 auxSheet.delCellObject(48, i);
				 }
				 head=auxSheet.getColumnCount(26);
				if (head > initialRowCount)
				 for(int i=head-1;i>=initialRowCount;i--){
				 auxSheet.delCellObject(26, i);
				 }
			}
			attrLib = null;
			document = null;
			objectSource = null;
			auxSheet = null;
			attrProvider = null;
			styleLib = null;
			attrStyles = null;
			cellModel = null;
			if (outputFile != null) {
				outputFile.dispose();
				outputFile = null;
			}
			if (cacheFile != null) {
				cacheFile.dispose();
				cacheFile = null;
			}
			if (indexFile != null) {
				indexFile.dispose();
				indexFile = null;
			}
			if (writer != null) {
				writer.release();
				writer = null;
			}
			if (recordWriter != null) {
				recordWriter.release();
				recordWriter = null;
			}
			if (bookmarkSink != null) {
				bookmarkSink.release();
				bookmarkSink = null;
			}
			if (fieldWriter != null) {
				fieldWriter.release();
				fieldWriter = null;
			}
			if (columnMap != null) {
				columnMap.clear();
				columnMap = null;
			}
			if (groups != null) {
				groups.clear();
				groups = null;
			}
			if (buffers != null) {
				buffers.clear();
				buffers = null;
			}
			if (currentBuffer != null) {
				currentBuffer.release();
				currentBuffer = null;
			}
			if (indexList != null) {
				indexList.clear();
				indexList = null;
			}
			if (pageNames != null) {
				pageNames.clear();
				pageNames = null;
			}
			sourceName = null;
			if (outputStream != null) {
				outputStream.release();
				outputStream = null;
			}
			cellStrings = null;
			firstElement = null;
			tempElement = null;
			offsetTable = null;
			sizes = null;
			oleWriter = null;
			if (shapeLayout != null)
			{
				shapeLayout.release();
			}
			baseName = null;
			currentRow = 0;
			cancelled = false;
			context = null;
			if (fieldsByOffset != null) {
				fieldsByOffset.clear();
				fieldsByOffset = null;
			}
			if (fieldOffsets != null) {
				fieldOffsets.clear();
				fieldOffsets = null;
			}
			if (auxList != null) {
				auxList.release();
				auxList = null;
			}
			if (colIndexes != null) {
				colIndexes.release();
				colIndexes = null;
			}
			if (offsetFlags != null) {
				offsetFlags.clear();
				offsetFlags = null;
			}
			if (bodyStarts != null) {
				bodyStarts.clear();
				bodyStarts = null;
			}
			if (anchorList != null) {
				anchorList.release();
				anchorList = null;
			}
			if (bufferA != null) {
				bufferA.release();
				bufferA = null;
			}
			if (contexts != null) {
				contexts.clear();
				contexts = null;
			}
			if (commentList != null) {
				commentList.release();
				commentList = null;
			}
			if (drawingList != null) {
				drawingList.release();
				drawingList = null;
			}
			if (fieldIds != null) {
				fieldIds.clear();
				fieldIds = null;
			}
			if (bufferB != null) {
				bufferB.release();
				bufferB = null;
			}
			if (auxRecords != null) {
				auxRecords.release();
				auxRecords = null;
			}
			if (bookmarkStarts != null) {
				bookmarkStarts.clear();
				bookmarkStarts = null;
			}
			if (bookmarkEnds != null) {
				bookmarkEnds.clear();
				bookmarkEnds = null;
			}
			if (bookmarkNames != null) {
				bookmarkNames.clear();
				bookmarkNames = null;
			}
			if (hyperlinkStarts != null) {
				hyperlinkStarts.clear();
				hyperlinkStarts = null;
			}
			if (hyperlinkEnds != null) {
				hyperlinkEnds.clear();
				hyperlinkEnds = null;
			}
			if (nameList != null) {
				nameList.clear();
				nameList = null;
			}
			if (boundaryStarts != null) {
				boundaryStarts.clear();
				boundaryStarts = null;
			}
			if (boundaryEnds != null) {
				boundaryEnds.clear();
				boundaryEnds = null;
			}
			boundaryStartFlags = null;
			boundaryEndFlags = null;
			startTypes = null;
			endTypes = null;
			sortedStarts = null;
			sortedEnds = null;
			names = null;
			startFlags = null;
			endFlags = null;
			hyperLink = null;
			if(altStream !=null){
				altStream.dispose();
			}
			if (headerOut != null) {
				headerOut.dispose();
			}
			if (linkInfoFile != null) {
				linkInfoFile.dispose();
			}
			if (offsetList != null) {
				offsetList.clear();
				offsetList = null;
			}
			if (endOffsets != null) {
				endOffsets.clear();
				endOffsets = null;
			}
			if (fieldStarts != null) {
				fieldStarts.clear();
				fieldStarts = null;
			}
			if (extraOffsets != null) {
				extraOffsets.clear();
				extraOffsets = null;
			}
			if (instructionStrings != null) {
				instructionStrings.clear();
				instructionStrings = null;
			}
			if (cellObjects != null) {
				cellObjects.release();
				cellObjects = null;
			}
			if (offsetMap != null) {
				offsetMap.clear();
				offsetMap = null;
			}
			if (activeRefs != null) {
				activeRefs.clear();
				activeRefs = null;
			}
			footNoteNumbers = null;
			footNoteIds = null;
			elementOffsets = null;
			if (elements != null) {
				elements.clear();
				elements = null;
			}
			endNoteNumbers = null;
			endNoteIds = null;
			frameOffsetsCp = null;
			if (endNotes != null) {
				endNotes.clear();
				endNotes = null;
			}
			comments = null;
			if (authorNames != null) {
				authorNames.clear();
				authorNames = null;
			}
			authorIds = null;
			cellOffsets = null;
			cellRowSpans = null;
			cellEnds = null;
			cellFlags = null;
			rowFlags = null;
			mergeFlags = null;
			auxStream = null;
			pendingChars = null;
			if (charBuffers != null) {
				charBuffers.clear();
				charBuffers = null;
			}
			if (embeddedList != null) {
				embeddedList.release();
				embeddedList = null;
			}
			if (shapes != null) {
				shapes.clear();
				shapes = null;
			}
			if (deletedShapes != null) {
				deletedShapes.clear();
				deletedShapes = null;
			}
			if (cursorRanges != null) {
				cursorRanges.release();
				cursorRanges = null;
			}
			headerOffsets = null;
			counts = null;
			if (columnPositions != null) {
				columnPositions.clear();
				columnPositions = null;
			}
			if (fieldBuffer != null) {
				fieldBuffer.release();
				fieldBuffer=null;
			}
			if (bodyGroupOffsets != null) {
				bodyGroupOffsets.clear();
				bodyGroupOffsets = null;
			}
			if (bodyObjectIds != null) {
				bodyObjectIds.release();
				bodyObjectIds=null;
			}
			if (auxFile2 != null) {
				auxFile2.dispose();
			}
			if (auxFile1 != null) {
				auxFile1.dispose();
			}
			columnNumbers = null;
			columnOrder = null;
			baseElement = null;
			indexes = null;
			calendar = null;
			fibEncoder = null;
			shapeWriter = null;
			if (rootEntry != null) {
				//释放根目录下各个流
				WriterContext current = rootEntry.getChild(0);
				DirectoryEntry obj = null;
				while (current != null) {
					obj = (DirectoryEntry) current.getEntry();
					RandomAccessStream raf = obj.getStream();
					if (raf != null) {
						raf.dispose();
					}
					current = current.next();
				}
			}
			attrHelper = null;
			codePage = null;
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}

	}

    /**
     * 排序并写入名称及起止偏移量
     * @param offs 
     */
    protected void sortAndWriteEntries(Vector<IntList>[] offs) {
    	try{
        int size = nameList.size();
        if (size < 1) {
            return;
        }
        String name;
        int p, p2;
        names = new String[size];
        sortedStarts = new long[size];
        sortedEnds = new long[size];
        startTypes = new byte[size];
        endTypes = new byte[size];
        for (int i = 0; i < size; ++i) {
            names[i] = nameList.elementAt(i);
            sortedStarts[i] = hyperlinkStarts.elementAt(i).longValue();
            sortedEnds[i] = hyperlinkEnds.elementAt(i).longValue();
        }
        adjustOffsets(offs, size, sortedStarts, sortedEnds, startTypes, endTypes);//调整起止偏移量
        for (int i = 0; i < size - 1; ++i) {
            p2 = i;
            for (int j = i + 1; j < size; ++j) {
                if (sortedEnds[j] < sortedEnds[p2]) {
                    p2 = j;
                }
            }
            if (p2 != i) {
                long aa = sortedEnds[p2];
                sortedEnds[p2] = sortedEnds[i];
                sortedEnds[i] = aa; //交换结束偏移量
                name = names[p2];
                names[p2] = names[i];
                names[i] = name; //交换名称
                aa = sortedStarts[p2];
                sortedStarts[p2] = sortedStarts[i];
                sortedStarts[i] = aa;
                byte bb = startTypes[p2];
                startTypes[p2] = startTypes[i];
                startTypes[i] = bb;
                bb = endTypes[p2];
                endTypes[p2] = endTypes[i];
                endTypes[i] = bb;
            }
        }

        //记录各项在按结束偏移量排序后的位置
        int[] indice = new int[size];
        for (int i = 0; i < size; ++i) {
            indice[i] = i;
        }
        for (int i = 0; i < size - 1; ++i) {
            p = i;
            for (int j = i + 1; j < size; ++j) {
                if (sortedStarts[j] < sortedStarts[p]) {
                    p = j;
                }
            }
            if (p != i) {
                long aa = sortedStarts[p];
                sortedStarts[p] = sortedStarts[i];
                sortedStarts[i] = aa;
                name = names[p];
                names[p] = names[i];
                names[i] = name; //交换名称
                p2 = indice[p];
                indice[p] = indice[i];
                indice[i] = p2;
                byte bb = startTypes[p];
                startTypes[p] = startTypes[i];
                startTypes[i] = bb;
                bb = endTypes[p];
                endTypes[p] = endTypes[i];
                endTypes[i] = bb;
            }
        }

        int[] values = recordWriter.encodeNames(size, names);
        if (values != null) {
            writer.put(322, values);
        }
        values = recordWriter.encodeStarts(columnCount, size, sortedStarts, indice, startTypes, endTypes);
        if (values != null) {
            writer.put(330, values);
        }
        values = recordWriter.encodeEnds(columnCount, size, sortedEnds);
        if (values != null) {
            writer.put(338, values);
        }
	   }catch(Exception e){
		  FcShapeLayout.logException(e);
		}
    }
    
    @Override
    public byte[] toBytes() {
    	return outBytes;
    }
    
    @Override
	public boolean writeTo(Object template, File outStream, String fileName) throws Exception {
    	if(template ==null){
    		return false;
    	}
    	try{
    	oleWriter = new OleWriter();
    	sourceName =outStream.getAbsolutePath();
    	this.document = (WPDocument) template;
    	objectSource = document.getSysSheet();
    	auxSheet = document.getAuxSheet();
        if (objectSource == null || auxSheet == null) {
            return false;
        }
        attrProvider = objectSource.getParent();
        attrLib = attrProvider.getSharedAttrLib();
        styleLib = attrProvider.getDocumentInfo();
        attrStyles = (WPStyleManager) document.getAttributeStyleManager();
        controller = TextControl.getInstance().getEWord(document);
        
        initialColumnCount=auxSheet.getColumnCount(48);
        initialRowCount=auxSheet.getColumnCount(26);
        
        if (BitFlags.tempFolder == null) {
            BitFlags.createTempFolder();
        }
        cacheFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "data.txt"), "rw", false);
        outputFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "wordDoc.txt"), "rw",  MainControl.isWeb);
        indexFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "table.txt"), "rw", false);
        RandomAccessStream sumInfo = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "sumInfo.txt"), "rw", false);
        RandomAccessStream docSumInfo = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "docSumInfo.txt"), "rw", false);
        RandomAccessStream compObj = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, "compObj.txt"), "rw", false);

        DirectoryEntry rootEntry1 = new DirectoryEntry();
        rootEntry1.setName("Root Entry");
        rootEntry1.setType(5);
        rootEntry1.setFlags(EntryConstants.ROOT_FLAGS);
        rootEntry = new WriterContext(rootEntry1);
        attrHelper = oleWriter.createEntry("ObjectPool", 1, null, -1, 0);
        WriterContext tableEntry = oleWriter.createEntry("1Table", 2, indexFile, -1, 0);//表格流，文件名为table.txt
        rootEntry.addChild(tableEntry);
        
        WriterContext macos;
        fibEncoder = new NameManager();
        if ((macos = fibEncoder.createStorage(attrProvider, objectSource.getID(), "Macros")) != null) {
            rootEntry.addChild(macos);
        }
        rootEntry.addChild(oleWriter.createEntry("\u0001CompObj", 2, compObj, -1, 0));//CompObj流，文件名为compObj.txt
        rootEntry.addChild(oleWriter.createEntry("WordDocument", 2, outputFile, 0, 0));//Word文档流，文件名为wordDoc.txt
        rootEntry.addChild(oleWriter.createEntry("\u0005SummaryInformation", 2, sumInfo, -1, 0));//摘要信息流，文件名为sumInfo.txt
        rootEntry.addChild(oleWriter.createEntry("\u0005DocumentSummaryInformation", 2, docSumInfo, -1, 0));//文档摘要信息流，文件名为docSumInfo.txt
        DoorsRegistry.prepareBook(attrProvider);
        SummaryWriter somm = new SummaryWriter();
        somm.write(sumInfo, attrProvider, false);
        somm.finish(1);
        somm.write(docSumInfo, attrProvider, false);
        somm.finish(0);
        compObj.write(FieldChars.COMP_OBJ);
        
        baseName = this.attrProvider.getDisplayName();
        if (baseName != null && baseName.length() > 0) {
            int tt = SheetOptions.getDoorsAppType(attrProvider);
            if (tt == 1) {
                saveMode = 1;
                indexFile.skip(0);
                indexFile.truncate(52);
            } else if (tt >= 2 && tt <= 9) {
                saveMode = 3;
                codePage = FieldChars.TYPE_NAMES[tt];
                indexFile.skip(0);
                indexFile.truncate(codePage.length() * 2 + 106);
            } else {
                saveMode = 0;
            }
        }
        writeDocument();
        if (baseName != null && baseName.length() > 0) {
            writeEncryptionInfo();
        }
        oleWriter.collect(attrHelper);
        if (attrHelper.getChildCount() > 0) {
            rootEntry.insertChild(attrHelper, macos == null ? 2 : 3);
        }
        if (cacheFile.getLength() > 0) {
            WriterContext writeContext = oleWriter.createEntry("Data", 2, cacheFile, 1, 0);
            rootEntry.insertChild(writeContext, 0);//名称为Data
            ((DirectoryEntry) tableEntry.getEntry()).setSequence(2);
            oleWriter.setSequence(2);
        } else {
            ((DirectoryEntry) tableEntry.getEntry()).setSequence(1);
            oleWriter.setSequence(1);
        }
        boolean ff = oleWriter.save(rootEntry, outStream, MainControl.isWeb, MainControl.isbyteArrayMode());
        outBytes = oleWriter.getBytes();
        return ff;
    	}catch(Exception e){
    		FcShapeLayout.logException(e);
    	}
    	return false;
	}

}

package emo.fc.export2;

import text.chars.CharCodes;
import app.table.model.Table;
import doc.model.api.Element2;
import emo.commonkit.ClassFactory;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.table.BookmarkSupport;
import emo.fc.rtf.CharBuffer;
import emo.fc.html.AttributeState;
import emo.frame.shape.Log;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {

    public static final String OLE_LINK_BASE = "OLE_LINK";

    protected int defaultStyleIndex;
    protected String commentText;
    /**
     * Keyed by the entries of bookmarkNames. restoreBookmarks and restoreLinks skip a bookmark
     * unless both its first and last position are present.
     */
    protected Hashtable<String,Long> firstPositions = new Hashtable<String,Long>();
    protected Hashtable<String,Long> lastPositions = new Hashtable<String,Long>();

    /**
     * Parallel to bookmarkTypes: index i in both lists describes the same bookmark. The type
     * string is used as the bookmark's visible name.
     */
    protected Vector<String> bookmarkNames = new Vector<String>();//书签table

    protected Vector<String> bookmarkTypes = new Vector<String>();
    protected int defaultRowHeight = 111;
    protected boolean autoFit2 = true;
    private IntList blockMarks;
    protected AttributeState borderBuilder = new AttributeState();
    protected int cellEnd = 251;

    private IntList colIndexStack;
    private IntList attrSink2;
    private Hashtable<String, Bookmark> bookmarkMap = new Hashtable();
    private Hashtable<String, Long> bookmarkBegins = new Hashtable();
    private Hashtable<String, Long> bookmarkIds = new Hashtable();

    private Hashtable<String, Integer> linkSheetIndexes;

    private IntList borderAttr;
    private CharBuffer cellBorder = new CharBuffer();
    protected Vector<String> oleBookmarks = new Vector<String>();
    private IntList auxState;
    private int cellIndex = 251;
    private float scale;
    public String lengthUnit = "pt";
    protected SharedAttrLib docAttrs;
    private IntList blockStarts;

    private IntList columnSpanMarks;
    private boolean dirty;
    private boolean hasContent;
    private int lastIndex;
    protected DoorsWorkbook context;
    private Vector<Boolean> flags;
    private Vector<Worksheet> cellList; // 表格嵌套栈
    public double scaleFactor = 1.0;
    protected DoorsSheet attachCells;
    private IntList fontIdSet;
    protected CellAttrSource attrPool;
    protected WPStyleManager styleManager;
    public WPDocument document2;
    public DoorsSheet sheet;
    private DoorsSheet cellAttrTable;
    private SpreadsheetBook extAttrTable;
    private Worksheet styleSheet;
    private Vector<BasicRange> ranges;
    private Vector<Vector<BasicRange>> rangeGroups;
    private Vector<Long> linkStarts;
    private Vector<Long> ids2;
    private Vector<String> linkNames;
    public ShapeFactory shape;
    protected long position;

    private Vector<IntList> markStacks;
    public int docType ;

    private Vector<String> commentKeys;
    private HashMap<String, Integer> commentIndexes;

    /**
     * 读表格
     */
    public void readTable(Element table) {
        try {
            // Pending borderBuilder content is flushed before start is read, so the table's start
            // offset comes after that content.
            if(borderBuilder.index >0)//borderBuilder 不为空的时候
                finishBody();
            long start = this.position;
            // lastIndex is the nesting depth. 1 means the outermost table, and each nested table
            // raises it while its rows are parsed.
            this.lastIndex++; // 层数

            // 检查为第一个表格，建立表格属性库
            if (extAttrTable == null) {
                extAttrTable = context.getDocumentInfo();
                if (extAttrTable == null) {
                    // The table workbook is created only once per context and stored there, so
                    // every later table reuses it.
                    extAttrTable = (SpreadsheetBook)ClassFactory.create("emo.ss1.WorkBook", context);
                    context.setDocumentInfo(extAttrTable);
                }
            }
            if (attrPool == null) {
                attrPool = extAttrTable.getLibSet();
            }
            if (columnSpanMarks == null) {
                columnSpanMarks = new IntList();
            }
            if (borderAttr == null) {
                borderAttr = new IntList();
            }
            if (cellList == null) {
                cellList = new Vector<Worksheet>();
            }
            if (attrSink2 == null) {
                attrSink2 = new IntList();
            }
            if (rangeGroups == null) {
                rangeGroups = new Vector<Vector<BasicRange>>();
            }
            if (flags == null) {
                flags = new Vector<Boolean>();
            }
            if (this.markStacks == null) {
                this.markStacks = new Vector<IntList>();
            }
            if (colIndexStack == null) {
                colIndexStack = new IntList();
            }
            // Everything from here to the colIndexStack push saves the enclosing table's state on
            // a stack. The pops after the rows are parsed must undo each one, or a nested table
            // would leave its parent with the wrong sheet, merge ranges or marks.
            cellList.add(styleSheet);
            attrSink2.add(cellIndex);
            rangeGroups.addElement(ranges);
            ranges = new Vector<BasicRange>();
            styleSheet = extAttrTable.addFTSheet();
            cellAttrTable = styleSheet.getAuxSheet();
            // Each table's own aux sheet restarts its row counter. The parent's counter was saved
            // in attrSink2 just above.
            cellIndex = 251;
            styleSheet.setSaveFlag(false);
            cellAttrTable.setSaveFlag(false);
            columnSpanMarks.add(0);
            borderAttr.add(1);
            flags.addElement(Boolean.FALSE);
            markStacks.addElement(this.blockMarks);
            this.blockMarks = new IntList();
            colIndexStack.add(0);

            ESimpleAttributeSet shapeAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

            Table rpTable = TableFactory.createTable();
            List<Element> attrs;
            attrs = table.elements();
            int row = 0;

            if (attrs != null) {
                for (int size = attrs.size(), index = 0; index < size; index++) {

                    Element attr = attrs.get(index);

                    if (attr == null) {
                        continue;
                    }
                    String id = attr.getName( );
                    if ("\u6587\u5b57\u8868\u5c5e\u6027_41CC".equals(id)) {
                        applyStyleRef(attr, rpTable, shapeAttrs);
                    } else if ("\u884c_41CD".equals(id)) {
                        row =  parseRow(attr, row);

                    } else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(id)) {
                        readRevision(attr,false);
                    } else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(id)) {
                        removeRevision(attr);
                    }
                }
            }

            // Only the outermost table gets a default width, and only if none was parsed and scale
            // is positive. For example, scale 0.5 stores 500.
            if (this.lastIndex == 1 && !this.flags.lastElement().booleanValue()) {
                Integer width = (Integer)cellAttrTable.getCellObjectForFC(203, 5);
                if (width == null || width.intValue() <= 0) {
                    if (scale > 0) {
                        cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int)(scale * 1000)));
                    }
                }
            }
            // After parsing, row holds the number of rows read. The column count comes from the
            // top of borderAttr, which starts at 1 for each table.
            styleSheet.setCell(row, borderAttr.last(), null, 1024);//设置sheet行列数
            int refId = styleSheet.getID();

            //需要绕排时创建positionId
            if(styleManager.isNeedRaoPai(shapeAttrs)){
                rpTable.setPositionID(this.document2.createPosition(start, true));
            }
            rpTable.setStartOffset(start);
            rpTable.setSheetID(refId);
            rpTable.setStartRow(0);
            // With no rows parsed, this gives an end row of -1.
            rpTable.setEndRow(row-1);
            rpTable.setStartCol(0);
            rpTable.setEndCol(borderAttr.last());
            int tableId = sheet.setCellObject(89, rpTable);

            Element2 element = TextUtils2.createTextElement(document2, null, CharCodes.newlineChar);

            short[] shortAttrs2 = AttributeUtil.setAttr(element.getOtherAttr(), 16048, tableId);
            element.setOtherAttr(shortAttrs2);
            //merge ranges
            styleSheet.setMergeVector(ranges);
            ranges = rangeGroups.remove(rangeGroups.size() - 1);
            this.blockMarks = markStacks.remove(markStacks.size() - 1); //恢复上层
            if (!colIndexStack.isEmpty()) {
                colIndexStack.removeLast();
            }
            this.lastIndex--; // 还原层数
            if (!columnSpanMarks.isEmpty()) {
                columnSpanMarks.removeLast();
            }
            if (!this.borderAttr.isEmpty()) {
                this.borderAttr.removeLast();
            }
            if (!this.flags.isEmpty()) {
                flags.removeElementAt(flags.size() - 1);
            }
            styleSheet.setSaveFlag(true);
            cellAttrTable.setSaveFlag(true);

            Element2[] CellElements = new Element2[2];
                    // The table element covers the text from start up to the position reached
                    // after all rows were read.
                    CellElements[0] = TextUtils2.createElementWithAttrs(document2, shapeAttrs, start, this.position, shortAttrs2);
            CellElements[1] = element;
            rpTable.setElement(CellElements[0]);

            // An outermost table goes to a top-level row and then empties the stacks. A nested
            // table instead restores the parent's sheet and row counter, and becomes the next row
            // of the parent's aux sheet.
            if (this.lastIndex == 0) {

                if (this.autoFit2) {
                    this.attachCells.setSingleRowObjectForFC(this.defaultRowHeight, CellElements);
                    this.defaultRowHeight++;
                } else {
                    sheet.setSingleRowObjectForFC(cellEnd, CellElements);
                    cellEnd++;
                }
                cellList.clear();
                attrSink2.clear();
            } else if (this.lastIndex > 0) {
                styleSheet = cellList.remove(cellList.size() - 1);
                cellAttrTable = styleSheet.getAuxSheet();
                cellIndex = attrSink2.removeAt(attrSink2.size() - 1);
                cellAttrTable.setSingleRowObjectForFC(cellIndex, CellElements);
                cellIndex++;
            }
            TableUtils.registerTable(this.document2, rpTable);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    protected void applyUnitScale() {
        // "pt" and any unrecognised unit leave scaleFactor unchanged. The cm factor is exactly ten
        // times the mm factor.
        if(! "pt".equals(lengthUnit)){
            if("mm".equals(lengthUnit)){
                scaleFactor = 2.834627813368105;
            }else if("cm".equals(lengthUnit)){
                scaleFactor = 28.34627813368105;
            }else if("inch".equals(lengthUnit)){
                scaleFactor = 71.99424046076314;
            } else {
                return;
            }
        }
    }

    protected void restoreBookmarks() {
        try {
            Vector<Bookmark> bookmarks = new Vector<Bookmark>();
            int size = bookmarkNames.size(), i;
            if (size > 0) {
                for (i = 0; i < size; i++) {
                    String name = (String)bookmarkNames.elementAt(i);
                    if (firstPositions.get(name) == null || lastPositions.get(name) == null) {
                        continue;
                    }
                    String type = (String)bookmarkTypes.elementAt(i);
                    // The OLE_LINK prefix is matched case-insensitively, but the bookmark is kept
                    // only if oleBookmarks holds the exact type string. Every matching entry is
                    // removed, so a second bookmark with the same type is then dropped.
                    if(type.toUpperCase().startsWith(OLE_LINK_BASE)) {
                        boolean isOle = false;
                        for(int j = 0; j < oleBookmarks.size(); j++) {
                            if(type.equals((String)oleBookmarks.elementAt(j))) {
                                oleBookmarks.removeElementAt(j);
                                isOle = true;
                                j--;
                            }
                        }
                        if (! isOle) {
                            continue;
                        }
                    }
                    long start = ((Long)firstPositions.get(name)).longValue();
                    long end = ((Long)lastPositions.get(name)).longValue();
                    if(start > -1 && end > -1) {
                        // A reversed range collapses to an empty one at end.
                        if(start > end){
                            start = end;
                        }
                        Bookmark bookmark = new Bookmark();
                        bookmark.setName(type);
                        bookmark.setType(BookmarkSupport.bookmarkType(type));
                        bookmark.setStart(this.document2.createPosition(start, false));
                        bookmark.setEnd(this.document2.createPosition(end, false));
                        bookmarks.add(bookmark);
                    }
                }
            }
            // The second pass runs only when dirty is set. It reads the named Bookmark objects
            // from bookmarkMap, using the begin position from bookmarkBegins and the end position
            // from bookmarkIds.
            if (dirty) {
                Enumeration keys = bookmarkMap.keys();
                while (keys.hasMoreElements()) {
                    String name = (String)keys.nextElement();
                    if (bookmarkBegins.get(name) == null || bookmarkIds.get(name) == null) {
                        continue;
                    }
                    long start = ((Long)bookmarkBegins.get(name)).longValue();
                    long end = ((Long)bookmarkIds.get(name)).longValue();
                    if(start > -1 && end > -1) {
                        if(start > end){
                            start = end;
                        }
                        Bookmark bookmark = (Bookmark)bookmarkMap.get(name);
                        // The start and end positions get opposite bias flags, and the readonly
                        // flag picks which end gets which.
                        bookmark.setStart(this.document2.createPosition(start, bookmark.getReadonly()));
                        bookmark.setEnd(this.document2.createPosition(end, !bookmark.getReadonly()));
                        bookmarks.add(bookmark);
                    }
                }
            }
            // insertBookmarks is called only when at least one bookmark was built.
            if (bookmarks.size() > 0) {
                BookmarkSupport.insertBookmarks(bookmarks, this.document2, sheet);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void restoreLinks() {
        try {
            if (linkNames == null || linkStarts == null || ids2 == null || auxState == null) {
                return ;
            }
            String targetName = null;
            String name = null;
            int size1 = linkNames.size();
            int size2 = linkStarts.size();
            int size3 = ids2.size();
            int size4 = auxState.size();
            // linkNames, linkStarts, ids2 and auxState are parallel lists. If any sizes differ, no
            // link is restored.
            if (size1 != size2 || size2 != size3 || size3 != size4) {
                return ;
            }
            int sheetIndex = -1;
            int i, j;
            long start = -1, end = -1;
            boolean OK = false;
            // With no bookmark list, the size is -1, so the inner loop never runs and no link is
            // added.
            int bookmarkSize = bookmarkNames != null ? bookmarkNames.size() : -1;
            PasteLinkHandler handler = (PasteLinkHandler)this.document2.getHandler(1);
            for (i = 0; i < size1; i++) {
                name = (String)linkNames.elementAt(i);
                for (j = 0; j < bookmarkSize; j++) {
                    targetName = (String)bookmarkTypes.elementAt(j);
                    // The link name is matched against bookmark types ignoring case. The positions
                    // are then looked up under the bookmark name at the same index.
                    if (name.equalsIgnoreCase(targetName)) {
                        targetName = (String)bookmarkNames.elementAt(j);
                        if (firstPositions.get(targetName) != null) {
                            start = ((Long)firstPositions.get(targetName)).longValue();
                        } else {
                            start = -1;
                        }
                        if (lastPositions.get(targetName) != null) {
                            end = ((Long)lastPositions.get(targetName)).longValue();
                            // Unlike restoreBookmarks, a reversed range is widened here: end is
                            // raised to start.
                            if (end < start) {
                                end = start;
                            }
                        } else {
                            end = start;
                        }
                        if (end >= start && start > -1) {
                            OK = true;
                        }
                        break;
                    }
                }

                if (! OK) {
                    continue;
                }
                // OK is reset on every link, so start and end left over from an earlier link are
                // never reused.
                OK = false;
                long begin = ((Long)linkStarts.elementAt(i)).longValue();
                long over = ((Long)ids2.elementAt(i)).longValue();
                int linkType = auxState.get(i);
                int conType = fontIdSet.get(i);
                // A link is added only when its own range is non-empty (over > begin) and the
                // matched bookmark range is valid.
                if (over > begin && begin > -1 && end >= start && start > -1) {
                    // -1 is passed when no sheet index was recorded for this link name.
                    sheetIndex = -1;
                    if (linkSheetIndexes != null && linkSheetIndexes.get(name) != null) {
                    	sheetIndex =  ((Integer)linkSheetIndexes.get(name)).intValue();
                    }
                    handler.addLink(sheetIndex, start, end, conType, linkType, begin, over);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

}

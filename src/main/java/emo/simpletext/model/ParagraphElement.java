/*
 * Models one paragraph of a document: a start and end offset, an optional short array `others`,
 * and an index into the shared attribute library under key 268435469. getType decides the mode: 0
 * when `others` has a value under key 16048 and column 89 of the auxiliary sheet is not empty,
 * otherwise 3. In mode 0 the offset, length and child queries ask ParagraphUtil about the table's
 * row range. In mode 3 the stored offset fields are used. The clone methods copy referenced tables
 * and int arrays into the target sheet's library, and getBytes saves the base bytes followed by
 * startOffset.
 */
package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import app.util.ErrorLogger;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.commonkit.font.FontCache;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;

/**
 * 负责提供各个PARAGRAPH的属性和结构关系，包括标识自身属性的索引
 */
public class ParagraphElement extends AbstractDoorsObject implements Element2, ElementSetter {

    /**
     * Saved by getBytes. getOffsetCol reads bits 32 to 59 of it as a column, and setOffsetCol sets
     * its top four bits to 0x5.
     */
    private long startOffset;
    /**
     * Transient and not written by getBytes, so it is not part of the saved bytes.
     */
    private transient long endOffset;

	/**
	 * Offsets stay 0, and no shared attribute index is assigned.
	 */
	public ParagraphElement(){
	}

	/**
	 * Registers attrIndex in the library of the system sheet's parent, passing the system sheet's
	 * ID as both references.
	 */
	public ParagraphElement(int attrIndex, long startOff, long endOff, Document2 doc){
		DoorsSheet sheet = doc.getSysSheet();
		this.startOffset = startOff;
		this.endOffset = endOff;
		this.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), attrIndex, sheet.getID(), sheet.getID());
	}

	/**
	 * Goes through the private constructor, so endOffset stays 0 and `others` is null, which makes
	 * getType report 3.
	 */
	@Deprecated
	public ParagraphElement(int attrIndex, long startOff, Document2 doc){
        this(attrIndex, startOff, null,doc.getSysSheet());
	}

    /**
     * @param others Paragraph的其他信息，use null to indicate no content
     */
    private ParagraphElement(int sharedAttrIndex, long startOffset, short[] others, DoorsSheet sheet){
        // `others` keeps the caller's array reference; null means the paragraph carries no table.
        this.startOffset = startOffset;

        this.others = others;
        this.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), sharedAttrIndex, sheet.getID(),sheet.getID());
    }

    /**
     * Throws unless the calling thread is the document's current writer, so element creation and
     * changes must run inside the document lock named in the message.
     */
    public static final void checkForIllegalCast(Document2 doc) throws IllegalAccessException{
        Thread current = doc.getCurrentWriter();
        if(current == null || current != Thread.currentThread())
            throw new IllegalAccessException("创建和修改Element，需要调用Lock()!!!");
    }

    /**
     * Sets the offsets of this paragraph. If the paragraph holds a table, the offsets are
     * passed on to the child paragraphs of each table cell instead.
     */
    private void setOffset(DoorsSheet sheet, long firstOffset,long endOffset){
        // The value stored under key 16048 in `others` is the slot of the table object in column
        // 89 of the sheet.
        short[] attrs = this.getOtherAttr();
        int tableIndex = ShortTableSearch.findValue(attrs, 16048);
        Table t = null;
        {
           t=(Table) sheet.getCellObject(89, tableIndex);
        }
        if(t!=null){
            int firstRow = t.getStartRow();
            int lastRow = t.getEndRow();
            int firstCol = t.getStartCol();
            int lastCol = t.getEndCol();
            int tSheetId = t.getSheetID();
            // Cell objects are read from the table's own sheet, while the paragraph rows of each
            // cell live in the sheet whose ID is 100000 higher.
            DoorsSheet aparentSh = sheet.getParent().getDoorsSheet(tSheetId);
            DoorsSheet asubSh = sheet.getParent().getDoorsSheet(tSheetId+100000);
            // Walks every cell of the table's inclusive row and column range; only ComposeElement
            // cells are expanded, over their paragraph rows from startRow up to but not including
            // endRow.
            for(int i=firstRow ; i<=lastRow ;i++){
               for(int j=firstCol;j<=lastCol;j++){
                   Object cellObj = ((Worksheet) aparentSh).getCellValue(i, j);
                   if(cellObj!=null && cellObj instanceof ComposeElement){
                        ComposeElement composeEle = (ComposeElement)cellObj;
                        int startRow = composeEle.getStartParaRow(null);
                        int endRow = composeEle.getEndParaRow(null);
                        for(int k = startRow ; k<endRow;k++){
                            // Column 0 of a paragraph row holds the ParagraphElement itself;
                            // columns 1 and up hold its content objects.
                            ParagraphElement pel =(ParagraphElement) ElementUtil.getObject(asubSh, k, 0);
                            // Each child paragraph first gets the current pair, then both values
                            // move forward by that child's length, so the next child starts where
                            // this one ends. Example: pair (100,100) and Text of 3 and 4 chars
                            // gives len 7, so the next child gets (107,107).
                            pel.setOffset(sheet, firstOffset, endOffset);
                            long len = 0;
                            Table emptyPartTable = (Table) sheet.getCellObject(89, ShortTableSearch.findValue(pel.getOtherAttr(),16048));
                            //本段还有表格
                            if(emptyPartTable!=null){
                                // A child holding its own table advances by the table's length
                                // instead of counting its Text objects.
                                long tLen = emptyPartTable.getLength(sheet);
                                len = len + tLen;
                                firstOffset = firstOffset+tLen;
                                endOffset = endOffset + tLen;
                            }
                            //没有表格
                            else{
                                int colCount = ElementUtil.getColumnCount(asubSh, k);
                                // The scan runs from column 1 through colCount inclusive, and only
                                // Text objects add their char count to len.
                                for(int p=1;p<=colCount;p++){
                                    Object o =ElementUtil.getObject(asubSh, k, p);
                                    if(o instanceof Text){
                                        Text t1 =(Text)o;
                                        int num=t1.getChars().length;
                                        len = len + num;
                                    }
                                }
                                firstOffset = firstOffset+len;
                                endOffset = endOffset + len;
                            }
                        }
                   }
                }
            }
        }
        else{
            // Only a paragraph without a table stores the pair; a table paragraph leaves its own
            // fields unchanged and passes the pair to its cells.
            startOffset = firstOffset;
            this.endOffset = endOffset;
        }
    }
    /**
     * Moves only the end, so the length changes by chOff.
     */
    public void changeEndOffs(long chOff)
    {
    	endOffset += chOff;
    }
    /**
     * Shifts both the start and the end offset by the given amount.
     */
    public void changeOffset(long chOff)
    {
    	// Both ends move by the same amount, so the length is kept: start 10 and end 15 shifted by
    	// 5 give 15 and 20.
    	startOffset+=chOff;
    	endOffset+=chOff;
    }

    /**
     * After the base copy, the -311 value in the shared attributes chooses the step. Value 0
     * copies the referenced table into the target auxiliary sheet; value -48 re-registers the
     * attributes in the target library. In both cases the int arrays under keys 32735, 16042 and
     * 32654 are then copied into the target library.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet source, int sourceLine, DoorsSheet target, int targetLine,int objRef) {
        // Read before super.clone, so tableAttr is the source's array; changes are then made only
        // on the copy's `others`.
        short[] tableAttr = this.others;
        ParagraphElement e = (ParagraphElement) super.clone(source,sourceLine,target,targetLine,objRef);
        SharedAttrLib lib = source.getParent().getSharedAttrLib();
        short[] eleAttrs = lib.attrs(268435469, getSharedAttrIndex());
        int tableProp = ShortTableSearch.findValue(eleAttrs, -311);
        Table table;

        int index;
        if(tableProp == 0){
             index = ShortTableSearch.findValue(e.others, 16048);
            if(index>=0){
                // If either auxiliary sheet cannot be resolved, an exception is logged instead of
                // thrown and the copy keeps the source's table slot.
                DoorsSheet ftAuxSheet = getOtherSheet(source);
                DoorsSheet newFtAuxSheet = getOtherSheet(target);
                if(ftAuxSheet==null || newFtAuxSheet==null){
                    Exception e1 = new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系");
                    ErrorLogger.writeException(e1);
                }else{
                table = (Table)ftAuxSheet.getCellObject(89,index);
                if(table !=null){
                    // setCellObject returns the slot of the cloned table, and replaceAttr stores
                    // it under 16048 so the copy points at its own table rather than the source's.
                    index = newFtAuxSheet.setCellObject(89,table.cloneForWP(ftAuxSheet, 89, newFtAuxSheet,89, objRef));
                    e.others =AttributeUtil.replaceAttr(e.getOtherAttr(), 16048, index);
                }
                }
            }
        }else if(tableProp==-48){
            index = ShortTableSearch.findValue(eleAttrs, -48);
            if(index>=0){
                DoorsSheet auxSheet = this.getOtherSheet(target);
                // A missing auxiliary sheet or app type 2 leaves the cloned shared index as is.
                if(auxSheet==null||auxSheet.getAppType()==2){
                    ;
                }else{
                    int subIndex =  auxSheet.getMainSheet().getID();
                    SharedAttrLib newLib = auxSheet.getParent().getSharedAttrLib();
                    e.getSharedAttrIndex();
                    // The index is kept when subIndex is above 65536 and outside 465537 to 475536.
                    // Example: 70000 is kept, while 470000 or 100 is re-registered.
                    if(subIndex>65536&&!(subIndex>=465537&&subIndex<=475536)){
                        ;
                    }
                    else{
                          // If the -48 lookup returns -1, an empty attribute array is added and
                          // its index used. The -311 lookup on that index gives the final index,
                          // stored with objRef as both references.
                          int styleIndex = newLib.lookupAttr(268435469, e.getSharedAttrIndex(), -48);
                          styleIndex = styleIndex==-1?newLib.addAttrArray(new short[0],268435469):styleIndex;
                          styleIndex = newLib.lookupAttr(268435469, styleIndex, -311);
                          e.setSharedAttrIndex(newLib, styleIndex, objRef, objRef);
                    }
                }

            }
        }


        // A source without `others` has no table or int arrays to carry over.
        if (tableAttr == null) {
            return e;
        }else{
            ParagraphElement pe = e;
            short[] attr = tableAttr;
            int idx = ShortTableSearch.findValue(tableAttr, 32735);
            // The array is read from the source library and copied element by element, so the
            // target library gets its own array. addIntArray returns the new index, which replaces
            // the value under 32735 in the copy.
            int[] array = idx < 0? null : (int[])lib.getEntry(536870967, idx);
            if(array != null){
                int[] newArray = new int[array.length];
                System.arraycopy(array, 0, newArray, 0, array.length);
                idx = target.getParent().getSharedAttrLib().addIntArray(newArray, 536870967);
                attr = AttributeUtil.replaceAttr(pe.others, 32735, idx);
                pe.others = attr;
            }
            // attr is the copy's updated array when 32735 was replaced, otherwise still the
            // source's array; either way it is only searched here.
            idx = AttributeUtil.findAttrIndex(attr, 16042);
            array = idx<0?null:(int[])lib.getEntry(536870967, idx);
            if(array!=null){
                int[] newArray = new int[array.length];
                System.arraycopy(array, 0, newArray, 0, array.length);
                idx = target.getParent().getSharedAttrLib().addIntArray(newArray, 536870967);
                attr = AttributeUtil.replaceAttr(pe.others, 16042, idx);
                pe.others = attr;
            }
            idx = AttributeUtil.findAttrIndex(attr, 32654);
            array = idx<0?null:(int[])lib.getEntry(536870967, idx);
            if(array!=null){
                int[] newArray = new int[array.length];
                System.arraycopy(array, 0, newArray, 0, array.length);
                idx = target.getParent().getSharedAttrLib().addIntArray(newArray, 536870967);
                pe.others = AttributeUtil.replaceAttr(pe.others, 32654, idx);
            }

        }

        return e;
    }

    /**
     * Clones this paragraph, copying only the rows startRow..endRow of its table.
     */
    public DoorsAttribute cloneForPartFT(DoorsSheet source, int sourceLine, DoorsSheet target, int targetLine,int objRef,Table sourceTable,int startRow,int endRow) {
        // Same as the value-0 branch of clone, but the table is copied with clonePartTable for
        // startRow to endRow. Only the 32735 int array is copied, and the -48 re-registration is
        // not done.
        short[] tableAttr = this.others;
        ParagraphElement e = (ParagraphElement) super.clone(source,sourceLine,target,targetLine,objRef);
        SharedAttrLib lib = source.getParent().getSharedAttrLib();
        short[] eleAttrs = lib.attrs(268435469, getSharedAttrIndex());
        int tableProp = ShortTableSearch.findValue(eleAttrs, -311);
        Table table;

        int index;
        if(tableProp == 0){
             index = ShortTableSearch.findValue(e.others, 16048);
            if(index>=0){
                DoorsSheet ftAuxSheet = getOtherSheet(source);
                DoorsSheet newFtAuxSheet = getOtherSheet(target);
                if(ftAuxSheet==null || newFtAuxSheet==null){
                    Exception e1 = new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系");
                    ErrorLogger.writeException(e1);
                }else{
                table = (Table)ftAuxSheet.getCellObject(89,index);
                if(table !=null){
                    // The partial table is built from the source and target sheets, and its new
                    // slot replaces the 16048 value in the copy.
                    index = newFtAuxSheet.setCellObject(89,table.clonePartTable(source, target, startRow, endRow));
                    e.others =AttributeUtil.replaceAttr(e.getOtherAttr(), 16048, index);
                }
                }
            }
        }
        if (tableAttr == null) {
            return e;
        }else{
            ParagraphElement pe = e;
            short[] attr = tableAttr;
            int idx = ShortTableSearch.findValue(tableAttr, 32735);
            // The array comes from the source library and a copy is added to the target library,
            // as in clone.
            int[] array = idx < 0? null : (int[])source.getParent().getSharedAttrLib().getEntry(536870967, idx);
            if(array != null){
                int[] newArray = new int[array.length];
                System.arraycopy(array, 0, newArray, 0, array.length);
                idx = target.getParent().getSharedAttrLib().addIntArray(newArray, 536870967);
                attr = AttributeUtil.replaceAttr(pe.others, 32735, idx);
                pe.others = attr;
            }
        }

        return e;
    }

    /**
     * Once `others` is null, getType reports 3 for this paragraph.
     */
    public void dispose() {
        others = null;
    }

    /**
     * For a table paragraph, each table between its offsets is removed from the document's table
     * list and its slot in column 89 of the auxiliary sheet is cleared. Any Exception raised here
     * is swallowed.
     */
    public void dispose(Document2 doc){
        try{
            if (getType(doc) == 0 && getOtherAttr() != null) {
                Table[] tables = TableUtils.getTablesBetween(doc,getStartOffset(doc), getEndOffset(doc));
                for (int i = 0; i < tables.length; ++i) {
                    if(tables[i] != null){
                        int tableId = ShortTableSearch.findValue(tables[i].getElement().getOtherAttr(), 16048);
                        if(tables[i] != null){
                            TableUtils.getTables(doc).remove(tables[i]);
                            int index = (int) (tableId & 0xffffffffL);
                            if(ElementUtil.getObject(doc.getAuxSheet(), 89, index)!=null)
                                ElementUtil.setObject(doc, doc.getAuxSheet(), 89, index, null);
                        }
                    }

                }
            }
        }catch(Exception e){

        }
    }

    @Override
    @Deprecated
    public int getAddress(Document2 doc) {
        // The row is looked up from the start offset, so it follows any offset change.
        return ElementFactory.getParagraphRow(doc, getStartOffset(doc));
    }

    @Override
    public int getAttrType() {
        // The same key this class passes to SharedAttrLib when reading or setting paragraph
        // attributes.
        return 268435469;
    }

    @Override
    public AttributeSet2 getAttributes() {
    	return this;
    }

    @Override
    public short[] getAttributes(Document2 doc)
    {
        // Attributes for the revision view mode come first; when that index gives null, the
        // paragraph's own shared index is used.
        SharedAttrLib treeAttrLib = doc.getSharedAttrLib();
    	short[] attr = treeAttrLib.attrs(268435469,
    			AttrHelper.getRevisionAttrsId(this,doc.getRevisionViewMode()));

    	if(attr == null)
    		attr = treeAttrLib.attrs(268435469,getSharedAttrIndex());

    	return attr;
    }

    @Override
    public short[] getAttributesForFC(Document2 doc)
    {
    	// Shared attributes are merged with `others` only when `others` is non-empty; otherwise
    	// the shared array is returned as is.
    	short[] attr = doc.getSharedAttrLib().attrs(268435469,getSharedAttrIndex() );
    	short[] arr = this.others;
    	if(arr != null && arr.length > 0)
    	{
    		 attr = AttributeUtil.mergeAttributes(attr, arr);
    	}
    	return attr ;
    }

    @Override
    public int getAttrsID()
    {
        return getSharedAttrIndex();
    }

    public int getAttrsID(Document2 doc) {
        // Unlike getAttrsID(), the result depends on the document's revision view mode.
        return AttrHelper.getRevisionAttrsId(this, doc.getRevisionViewMode());
    }

    @Override
    public byte  getBidiDirection(Document2 document){
        return (byte)document.getAttributeStyleManager().getDirection(this);
    }

    @Override
    public byte[] getBytes(DoorsSheet sh, int objRef){
        // Serialization is bracketed by adjustBeforeSave and adjustAfterSave with -1 arguments;
        // the output is the base bytes followed by an 8-byte startOffset.
        adjustBeforeSave(sh, -1, -1);
        GrowableBytes buffer = new GrowableBytes();
        byte[] b = super.getBytes(sh, objRef);
        if(b != null){
            buffer.appendBytes(b);
        }

        // reserve(8) extends the buffer so that the last 8 bytes, at size-8, take the long.
        buffer.reserve(8);
        PrimitiveBytes.writeLong(buffer.buffer, buffer.size-8, startOffset);

        adjustAfterSave(sh, -1, -1);
        return buffer.toByteArray();
    }
    @Override
    public Element2 getChild(Document2 doc, long startPos) {
        // The child queries exist only for table paragraphs; mode 3 throws
        // UnsupportedOperationException.
        if(getType( doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        return ParagraphUtil.getChildAt(doc, sheet,
                               table.getStartRow(), table.getEndRow(), startPos);
    }
    @Override
    public long getChildIndex(Document2 doc, long endPos) {
        if(getType( doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        return ParagraphUtil.getChildIndexOf(doc, sheet,
                               table.getStartRow(), table.getEndRow(), endPos);
    }
    @Override
    public Element2 getChildOfIndex(Document2 doc, long index) {
        if(getType( doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        //index的高32位和低32位分别传入
        int realIndex = (int)(index>>32);
        return ParagraphUtil.getCellOf(doc, sheet, realIndex, (int) index);
    }

    @Override
    public long getDoorsObjectSize(int objRef) {
        // Size is four 4-byte fields plus 2 bytes per short in `others`. A 6-element array gives
        // 16+12=28; null gives 16.
        int otherLen = 0;

        if(this.others == null){
            otherLen += 0;
        }else {
            otherLen += this.others.length;
        }
        return 4+4+4+4+otherLen*2;
    }

    @Override
    public int getDoorsObjectType() {
        // Same value as getInternalType.
        return  4259840;
    }
    @Override
    public short getElementType() {
        return 111;
    }
    @Override
    public long getEndIndex(Document2 doc) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        // Computed from the table's row range in its sheet, like the other index queries.
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        return ParagraphUtil.getEndIndexOf(doc, sheet, table.getStartRow(), table.getEndRow());
    }

    public long getEndOffset()
    {
    	return endOffset;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        // A table paragraph computes its end from its rows each time and, unlike
        // getStartOffset(doc), does not store the result.
        if( getType(doc)==0){
            Table table = ParagraphUtil.getTable(doc, this);
            DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
            return ParagraphUtil.getEndOffsetOf(doc, sheet,
            						table.getStartRow(),table.getEndRow());
        }
        return endOffset;
    }

    @Override
    public int getInternalType() {
        return  4259840;
    }

    @Override
    public long getLength(Document2 doc) {
        long offset = 0;
        // Table paragraph: end minus start of its rows. Otherwise the stored fields are used: end
        // 120 and start 100 give 20.
        if(getType(doc)==0){
            Table table = ParagraphUtil.getTable(doc, this);
            DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
            int startRow = table.getStartRow();
            int endRow = table.getEndRow();
            offset =
            	ParagraphUtil.getEndOffsetOf(doc, sheet, startRow,endRow) -
            	ParagraphUtil.getStartOffsetOf(doc, sheet, startRow,endRow);
        }else{
            offset = endOffset - startOffset;
        }
        return offset;
    }

    @Override
    public byte getLevel(Document2 doc ){
        // The level is the bidi direction from the style manager.
        return getBidiDirection(doc);
    }

    @Override
    public long getNextIndex(Document2 doc, long thisPos) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        return ParagraphUtil.getNextIndexOf(doc, sheet, table.getStartRow(), table.getEndRow(), thisPos);
    }
    /**
     * @return the column part of the start offset, bits 32 to 59
     */
    public int getOffsetCol() {
    	// The mask clears the top four bits before the shift. Example: 0x5000000300000010 gives 3.
    	return (int) ((startOffset & 0xfffffffffffffffl) >> 32);
    }

    @Override
    public short[] getOtherAttr() {
        return this.others;
    }
 

    @Override
    protected DoorsSheet getOtherSheet(DoorsSheet sheet){
        DoorsSheet ftAuxSheet = null;
        // Sheet IDs from 165537 up to but not including 199999 resolve through the parent data
        // index; any other sheet uses its own auxiliary sheet.
        if ( sheet.getID() >= 165537 && sheet.getID()<199999) {
            int sheetIndex = sheet.getParentDoorsData().getDataIndex();
            ftAuxSheet = sheet.getParent().getSheetByIndex(sheetIndex);
        }
        else {
            ftAuxSheet = sheet.getAuxSheet();
        }
        return ftAuxSheet;
    }
    @Override
    public long getPrevIndex(Document2 doc, long thisPos) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        // Requires a table paragraph, like the other index navigation methods.
        return ParagraphUtil.getPrevIndexOf(doc, sheet, table.getStartRow(), table.getEndRow(), thisPos);
    }

    @Override
    public DoorsSheet getSheet(Document2 doc) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        // The returned sheet is the one holding the table's rows.
        return ParagraphUtil.getSheetOf(doc, table);
    }

    @Override
    public long getSize(Document2 doc) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        int start = table.getStartRow();
        // Packs the start row into the high 32 bits and the end row into the low 32: rows 4 to 9
        // give (4L<<32)+9.
        return (long) table.getEndRow() + ((long) start << 32);
    }

    @Override
    public long getStartIndex(Document2 doc) {
        if(getType(doc) != 0){
            throw new UnsupportedOperationException();
        }
        Table table = ParagraphUtil.getTable(doc, this);
        DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
        // Computed from the table rows each call; nothing is cached.
        return ParagraphUtil.getStartIndexOf(doc, sheet, table.getStartRow(), table.getEndRow());
    }

    public long getStartOffset()
    {
    	// Raw field; for a table paragraph it may be stale until getStartOffset(doc) refreshes it.
    	return startOffset;
    }

    @Override
    public long getStartOffset(Document2 doc) {

        if(getType(doc)==0){
            Table table = ParagraphUtil.getTable(doc, this);
            DoorsSheet sheet = ParagraphUtil.getSheetOf(doc, table);
            // Besides returning it, this overwrites startOffset with the value computed from the
            // table rows.
            startOffset = ParagraphUtil.getStartOffsetOf(doc, sheet,
                                        table.getStartRow(), table.getEndRow());
        }
        return startOffset;
    }

    @Override
    public String getText() {
        // Paragraphs expose no text here; content is read through their child elements.
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getType(Document2 doc) {
        // Most structure methods branch on this result, and `others` being null is enough for mode
        // 3.
        if(others==null){
            return 3;
        }else{
            int tableCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 89);
            int index = ShortTableSearch.findValue(this.getOtherAttr(), 16048);
            // Both are needed: a 16048 value in `others` and at least one column in row 89 of the
            // auxiliary sheet.
            if(tableCount>0&&index>=0){
                return 0;
            }else{
                return 3;
            }
        }
    }
    public void setAttributes(ESimpleAttributeSet atts, DoorsSheet sheet) {
    	// With a null argument, the attributes are read as triples of type, high and low shorts,
    	// so a length not divisible by 3 runs past the array.
    	short[] ats = atts.getAttributes(null);
    	SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
    	if(ats == null)
    		return;

    	for(int i = 0; i < ats.length; i += 3){
    		short type = ats[i];
    		int value = ShortTableSearch.packPair(ats[i+1],ats[i+2]);

            // setInt returns a new shared index, which is adopted before the next triple, so
            // triples apply one after another.
            value = lib.setInt(268435469,getSharedAttrIndex(),type,value);
            setSharedAttrIndex(lib,value,sheet.getID(),sheet.getID());
    	}
    }

    public void setAttrsID(int attrsID)
    {
    }
    @Override
    public void setAttrsID(int attrsID, Document2 doc) {
    	// An unchanged index returns before the font arrays are reset.
    	if(attrsID == getSharedAttrIndex())
    		return;
    	FontCache.resetFontArrays(null);

        DoorsSheet sheet = doc.getSysSheet();

        this.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), attrsID, sheet.getID(),sheet.getID());
    }
    public void setEndOffs(long endOffset) {
        // Only the end changes; startOffset and any table offsets are untouched.
        this.endOffset = endOffset;
    }


    public void setOffset(long offset)
    {
    	// Unlike setOffset(doc, offset), endOffset is not shifted, so the length changes.
    	this.startOffset = offset;
    }

    public void setOffset(Document2 doc,long offset)
    {
        // The end moves by the same delta, keeping the length: start 100 and end 130 moved to 150
        // give end 180.
        long chOff = offset-startOffset;
        this.startOffset = offset;
        this.endOffset += chOff;
        // A table paragraph also has its table offsets laid out again from the new start.
        if(getType(doc) == 0){
        	Table table = TableUtils.getOrCreateTable(this, doc);
        	TableUtils.relayoutOffsets(table, offset);
        }
    }

    @Override
    public int getOffsetValue() {
        return getOffsetCol();
    }

    @Override
    public void setOffsetValue(int offsetCol, DoorsSheet sheet) {
        setOffsetCol(offsetCol, sheet);
    }

    public void setOffsetCol(int offsetCol,DoorsSheet sheet) {
    	long os = 0;
    	// Keeps the top four bits and the low 32 bits, and clears the column bits before the new
    	// column is inserted.
    	long notCol = (endOffset & 0xf0000000ffffffffL);
    	// Compared before startOffset is rewritten; an end not greater than the start keeps its
    	// old value.
    	if(endOffset > startOffset){
	    	os = offsetCol;
	    	os = os << 32;
	    	endOffset = ((notCol | os) & 0xfffffffffffffffl) | 0x5000000000000000l;
    	}
    	notCol = (startOffset & 0xf0000000ffffffffL);
    	os = offsetCol;
    	os = os << 32;
    	// Example: startOffset 0x10 with column 2 becomes 0x5000000200000010.
    	startOffset = ((notCol | os) & 0xfffffffffffffffl) | 0x5000000000000000l;
    	// Through setOffset, a table paragraph passes the new pair to the paragraphs of its cells.
    	setOffset(sheet,startOffset,endOffset);
    }

    @Override
    public void setOtherAttr(short[] others) {
    	// An empty array becomes null, so getType and getAttributesForFC treat it as no `others`.
    	if(others != null && others.length == 0)
    		others = null;
        setOthers(others);
    }


    @Deprecated
    public void setStartOff(long startOffset) {
        // Like setStartOffs and setStartOffset, this sets only the start, so endOffset keeps its
        // value.
        this.startOffset = startOffset;
    }
    public void setStartOffs(long startOffset) {
        this.startOffset = startOffset;
    }

    protected void setStartOffset(long offs) {
        this.startOffset = offs;
    }

    @Override
    public String toString() {
        try {
            long addr = startOffset;
            int lineOff;
            // Each offset is shown as its top four bits, bits 32 to 55 and its low 32 bits:
            // 0x5000000200000010 shows as 5-2-16.
            long startCol = ((addr >= 0x100000000000000l) ? (int)(addr >> 60) : 0);
            long page = ( (addr >= 0x100000000l) ? ((addr  >> 32) & 0xffffff) :0);
            lineOff = (int)addr ;

            addr = endOffset;
            long endCol = ((addr >= 0x100000000000000l) ? (int)(addr >> 60) : 0);
            long endPage = (addr >= 0x100000000l ? (addr  >> 32) & 0xffffff : 0);
            long endLine= (int)addr ;

            return "{P:"+this.getSharedAttrIndex()+";(" + startCol
             + "-" + page + "-" + lineOff + ";"+(endCol)+"-"+endPage+"-"+( endLine)+")}";
        } catch (Exception e) {
            // A formatting failure is logged, and an empty string is returned instead of throwing.
            ErrorLogger.writeException(e);
            return "";
        }
    }
}

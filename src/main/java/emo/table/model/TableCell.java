/*
 * Models one cell of a table row, tied to a BasicRange on a sheet and to a value that is either
 * null or a ComposeElement spanning paragraph rows of an auxiliary sheet. A null value makes the
 * cell a formula cell (isFormula), and any value makes it merged (isMerged); nearly every method
 * branches on this. Offsets come from the first and last paragraph rows of the value, and cells
 * with no value borrow offsets from the next cell found by getPrevCell or from the cell above
 * found by getLeftCell. Formatting comes from a CellAttrEditor, whose isItalic and isUnderline
 * flags choose the paths in clearContent and getValue. Value changes produce a CellValueEdit when
 * the document's undo flag is on.
 */
package emo.table.model;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableElement;
import emo.table.model.TableRow;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.spreadsheet.Cell;
import emo.table.model.undo.CellValueEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TableCell implements app.table.model.TableCell {
	private TableRow row;

	private BasicRange range;

	private Object value;

	private CellAttrEditor helper;

	private Document2 document;

	private int sheetId;

	/**
	 * getEndParaRow is exclusive, so the last paragraph is one row before it; for rows 4 to 7 this
	 * reads row 6. A missing element or any exception gives -1.
	 */
	private long endOffsetOf(ComposeElement ele){
		long off = -1;
		try{
			int row = ele.getEndParaRow(document)-1;
			Element2 e2 = (Element2)ele.getSheet().getElement(row, 0);
			if(e2 == null)return -1;
			off = e2.getEndOffset(document);
		}catch(Exception e){
		}
		return off;
	}

	/**
	 * Reads the end offset's counterpart, the start offset of the first paragraph row, and
	 * likewise gives -1 when that element is missing or anything throws.
	 */
	private long startOffsetOf(ComposeElement ele){
		long off = -1;
		try{
			Element2 e2 = (Element2)ele.getSheet().getElement(ele.getStartParaRow(document), 0);
			if(e2 == null)return -1;
			off = e2.getStartOffset(document);
		}catch(Exception e){
		}
		return off;
	}

	private boolean hasLinkInRange(Document2 doc, long start, long len) {
		// Without a document or without handler 1 there can be no link. Otherwise either test, a
		// link inside start..start+len or a non-null set of link cells, is enough to return true.
		if(doc == null || !doc.existHandler(1)){
			return false;
		}
		PasteLinkHandler handler = (PasteLinkHandler) doc.getHandler(1);
		if(!handler.hasLinkInRange(new long[] {1, 0, start, start + len}) &&
				handler.getLinkCellsInRange(doc.getAuxSheet(), start, len) == null){
			return false;
		}
		return true;
	}

	/**
	 * Matches eight fixed code points; getValue uses it to drop one leading symbol before parsing
	 * a number.
	 */
	private boolean isCurrencyChar(char ch){
		if('\u20A3' == ch || '\u20A4' == ch || '\u20A7' == ch || '\uFFE1' == ch || '\uFFE5' == ch)
			return true;
		switch(ch)
		{
		case '\u20AA':
		case '\u20AB':
		case '\u20AC':
			return true;
		default:
		}
		return false;
	}

	/**
	 * Leaves row, range, document, value and helper null and sheetId 0.
	 */
	public TableCell() {

	}

	public TableCell(TableRow r, BasicRange range) {
		this.row = r;
		this.range = range;
		// Document and sheet id are copied from the row here, so a later setParent does not change
		// them.
		this.document = r.getDocument();
		this.sheetId = r.getSheetID();
		helper = new CellAttrEditor(this);
	}

	/**
	 * The index argument is not stored; getIndex always recomputes the position from the row's
	 * children.
	 */
	public TableCell(TableRow r, BasicRange range, int index) {
		this(r, range);
	}

	public TableCell(TableRow r, BasicRange range, Object value) {
		this(r, range);
		this.value = value;
	}

	public TableCell(TableRow r, BasicRange range, Object value, int index) {
		this(r, range, value);
	}

	@Override
	public app.table.model.TableCell getLeftCell() {
		// A cell with a value returns itself. An empty cell walks up its start column while cells
		// stay empty, stopping at row 0, at a null cell or at a cell with a value; if rows 3 and 2
		// are empty and row 1 has a value, starting from row 3 returns the row-1 cell.
		if(isMerged()){
			return this;
		}
		Table table = (Table)row.getParent();
		int rowIndex = row.getIndex();
		int col = range.getStartColumn();
		app.table.model.TableCell cell = this;
		// 向上查找，直到非空单元格或第一行
		while(cell != null && cell.isFormula() && rowIndex > 0){
			cell = table.getCellForGrid(rowIndex - 1, col);
			rowIndex --;
		}
		return cell;
	}

	@Override
	public boolean hasBorder(int col){
		// Column test over the inclusive span: for columns 2..4, column 4 gives true and 5 gives
		// false.
		return col >= range.getStartColumn() && col <= range.getEndColumn();
	}

	@Override
	public boolean isMerged(){
		return !isFormula();
	}

	@Override
	public long getKey(){
		// Uses the value's last paragraph end, then the left cell's end offset, then -1.
		if(value != null && value instanceof ComposeElement){
			return endOffsetOf((ComposeElement)value);
		}
		app.table.model.TableCell c = getLeftCell();
		if(c != null){
			return c.getEndOffset();
		}
		return -1;
	}

	/**
	 * The end key is the cell's key: the end offset of its value, or of the cell it takes it from.
	 */
	@Override
	public long getEndKey(){
		return getKey();
	}

	public long getStartKey(){
		// Mirrors getKey but takes start offsets, giving -1 when neither a value nor a left cell
		// exists.
		if(value != null && value instanceof ComposeElement){
			return startOffsetOf((ComposeElement)value);
		}
		app.table.model.TableCell c = getLeftCell();
		if(c != null){
			return c.getStartOffset();
		}
		return -1;
	}

	@Override
	public void replace(
			Document2 doc,
			int offset,
			int length,
			TableElement[] added,
			DocumentEvent docEvent,
			DocumentEvent cdEvent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Table> getSubTables(){
		// Returns null, not an empty list, when the value has no table paragraph, since isTopLeft
		// performs that same scan; so a returned list always has at least one table.
		if(!isTopLeft()){
			return null;
		}
		ArrayList<Table> tl = new ArrayList<Table>();
		if(value!= null){
			ComposeElement ele = (ComposeElement)value;
			int start = ele.getStartParaRow(document);
			int end = ele.getEndParaRow(document);
			DoorsSheet sh = TableUtils.getAuxSheetByID(sheetId, document);
			ParagraphElement pele;
			while(start < end){
				pele = (ParagraphElement)ElementUtil.getElement(sh, start, 0);
				if(TableUtils.isTableElement(pele, document)){
					tl.add(TableUtils.getOrCreateTable(pele, document));
				}
				start++;
			}
		}
		return tl;
	}

	@Override
	public boolean isEmptyCell() {
		// The cell counts as empty as soon as any paragraph's attribute -311 is 0, 1, 2 or -48, or
		// a field crosses paragraphs, or a paste link lies in the cell's range; checks run in that
		// order and stop at the first hit.
		ArrayList<Element2> pgrs = this.getParagraphs();
		int len = pgrs.size();
		int openStyle;
		for (int i = 0; i < len; i++) {
			openStyle = document.getAttributeStyleManager().getAttribute(pgrs.get(i).getAttributes(), -311);
			if (openStyle == 0 || openStyle == 1 || openStyle == 2
					|| openStyle == -48) {
				return true;
			}
		}

		// 检查跨段落的域
		long start = getStartOffset();
		long end = getEndOffset();
		Field[] fields = FUtilities.getAllFields(document, start, end);
		if (fields != null) {
			long s;
			long e;
			for (int i = 0, size = fields.length; i < size; i++) {
				s = fields[i].getStartOffset(document);
				e = fields[i].getEndOffset(document);
				if (document.getParagraph(s) != document.getParagraph(e)) {
					return true;
				}
			}
		}
		if (hasLinkInRange(document, start, end - start)) {
			return true;
		}
		return false;
	}

	@Override
	public app.table.model.TableCell getRightCell() {
		// Returns the cell one place earlier in the row; index 0, or -1 for a cell not found among
		// the row's children, gives null.
		int index = getIndex();
		if(index >= 1){
			return row.getCell(index-1);
		}
		return null;
	}

	@Override
	public void clearContent() {
		// Only cells with a value have content to clear.
		if(!isMerged()){
			return;
		}
		if (helper.isItalic()){
			ArrayList<Element2> paras = getParagraphs();
			int n = paras.size();
			ParagraphElement[] attrs = new ParagraphElement[n];
			paras.toArray(attrs);
			ParagraphElement next = null;
			long st,len;
			// Each paragraph loses all but its last character, so paragraph ends remain; offsets
			// are read inside the loop, after earlier removals have shifted them.
			for(int i=0;i<n;i++){
				next = attrs[i];
				st = next.getStartOffset(document);
				len = next.getLength(document);
				document.remove(st, len-1);
			}
		}else{
			long start = getStartOffset();
			// Removes the whole span except its last character.
			document.remove(start, getEndOffset()-start-1);
		}
		if(helper.isUnderline()){
			Table tb = (Table)row.getParent();
			TableRangeEditor.resetCellFormat(document, tb, this);
		}
	}

	@Override
	public void setValueRaw(Object value){
		if(document.getUndoFlag()){
			// The edit captures old and new values before the assignment, so undo can restore the
			// old one.
			CellValueEdit edit = new CellValueEdit(this, this.value, value);
			document.fireUndoableEditUpdate(edit);
		}
		this.value = value;
	}

	public CellModel getCell2(){
		return TableUtils.getSheetByID(document, sheetId).getCell(range.getStartRow(), range.getStartColumn());
	}

	@Override
	public boolean containOffset(long offset) {
		// Half-open range: the end offset itself is outside the cell.
		return offset >= this.getStartOffset() && offset <this.getEndOffset();
	}

	@Override
	public void dispose() {
		this.row =null;
		this.range = null;
		// The helper is disposed through the field before it is nulled, so the order matters.
		this.helper.dispose();
		this.helper = null;
		this.document = null;
		this.value = null;
	}

	@Override
	public boolean isSelected(){
		// True only for the last child of the row, compared by reference.
		int cc = this.row.getChildrenCount();
		return this.row.getCell(cc -1) == this;
	}

	@Override
	public boolean isFormula(){
		return value == null;
	}

	@Override
	public CellFormat getFormat(){
		return helper;
	}

	@Override
	public boolean isWrapped(){
		if(value == null){
			return true;
		}
		// Any value covering more than one row or column wraps; a 1x1 range does not, a 2x1 range
		// does.
		return range.getRowCount()<=1 && range.getColumnCount()<=1?false:true;
	}

	@Override
	public Object getCellValue(){
		return this.value;
	}

	@Override
	public void setCellValue(Object obj){
		// Sets the field, with undo, and then writes the same object into the sheet at the range's
		// top-left cell.
		setValueRaw(obj);
		TableRangeEditor.setCellObject2(document, sheetId, range.getStartRow(), range.getStartColumn(), obj);
	}

	@Override
	public int getChildrenCount() {
		return getParagraphs().size();
	}

	/**
	 * The index among the cell's paragraphs (its children) of the one holding offset, or -1.
	 */
	@Override
	public int getElemIndex(Document2 doc, long offset) {
		ArrayList<Element2> paras = getParagraphs();
		for (int i = 0; i < paras.size(); i++) {
			Element2 p = paras.get(i);
			if (p != null && offset >= p.getStartOffset(doc) && offset < p.getEndOffset(doc)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Document2 getDocument() {
		return document;
	}

	@Override
	public long getEndOffset(){
		if(value != null && value instanceof ComposeElement)
		{
			return endOffsetOf((ComposeElement)value);
		}
		app.table.model.TableCell cell = getPrevCell();
		if(cell != null){
			return cell.getStartOffset();
		}
		return -1;
	}

	@Override
	public int getIndex() {
		ArrayList<app.table.model.TableCell> nodes = row.getChildren();
		// Gives -1 when this cell is not among the row's children.
		return nodes.indexOf(this);
	}

	@Override
	public TableElement getParent() {
		return row;
	}

	@Override
	public void setParent(TableElement parent) {
		row = (TableRow)parent;
	}

	@Override
	public BasicRange getRange() {
		return range;
	}

	@Override
	public void setRange(BasicRange range) {
		this.range = range;
	}

	@Override
	public int getSheetID() {
		return sheetId;
	}

	@Override
	public long getStartOffset() {
		if(value != null && value instanceof ComposeElement){
			return startOffsetOf((ComposeElement)value);
		}
		app.table.model.TableCell cell = getPrevCell();
		if(cell != null){
			return cell.getStartOffset();
		}
		return -1;
	}

	@Override
	public void setStartOffset(long offset) {
		if(value instanceof ComposeElement){
			ComposeElement ele = (ComposeElement)value;
			int start = ele.getStartParaRow(document);
			int end = ele.getEndParaRow(document);
			DoorsSheet sh = TableUtils.getAuxSheetByID(sheetId, document);
			ParagraphElement pele;
			long incOffset;
			while(start < end){
				pele = (ParagraphElement)ElementUtil.getElement(sh, start, 0);
				// Incrementing first means start-1 is the current row, which the text-length call
				// below relies on.
				start++;
				if(pele == null){
					continue;
				}
				Table tb = TableUtils.getTableOfElement(pele, document);
				if(tb != null){
					// A table with no document has not been set up yet: it gets its document,
					// element, attributes and rows, and is added to the document's table list
					// once.
					if(tb.getDocument() == null){
						tb.setDocument(document);
						tb.setElement(pele);
						tb.setTableAttr(new DefaultTableAttr(tb));
						tb.createRows();
						((WPDocument)document).getTableList().add(tb);
					}
					// The nested table's data is marked as owned by the document's main auxiliary
					// sheet.
					TableUtils.getAuxSheetByID(tb.getSheetID(), document).getParentDoorsData().setOwnerID(document.getAuxSheet().getID());
					int rc = tb.getRowCount();
					TableRow tr;
					TableCell tc;
					for(int i= 0; i<rc;i++){
						tr = (TableRow) tb.getRow(i);
						int cc = tr.getChildrenCount();
						for(int j = 0; j < cc; j++){
							tc = (TableCell) tr.getCell(j);
							tc.setStartOffset(offset);
							incOffset = tc.getEndOffset()-tc.getStartOffset();
							offset += incOffset;
						}
					}
				} else{
					pele.setOffset(offset);
					incOffset = ParagraphUtil.getParaTextLength(document, sh, start-1);
					offset += incOffset;
					pele.setEndOffs(offset);
				}
			}
		}
	}

	@Override
	public void setIndex(int index) {

	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public float getWidth(){
		int sc = range.getStartColumn();
		int ec = range.getEndColumn();
		Table tb = (Table)row.getParent();
		float width = 0;
		for(int i=sc;i<=ec;i++){
			width += tb.getColumnWidthForGrid(i);
		}
		return tb.getTableAttr().isPercentWidth()?100*width/tb.getWidth():width;
	}

	@Override
	public float getPadding(){
		int sc = range.getStartColumn();
		int ec = range.getEndColumn();
		Table tb = (Table)row.getParent();
		float width = 0;
		for(int i=sc;i<=ec;i++){
			width += tb.getColumnWidthForGrid(i);
		}
		return width;
	}

	@Override
	public Object getValue(){
		Object obj = null;
		Number num = null;
		// Underline cells read their value from the sheet. Others take the cell text minus its
		// final character, drop one leading currency symbol, and parse with the default-locale
		// NumberFormat: a success returns a Double and a failure returns the text. Because parse
		// reads only a leading number, "12abc" gives 12.0, and empty text throws at charAt, which
		// is caught and gives "".
		if(helper.isUnderline()){
			obj = TableRangeEditor.getCellValueAt2(document, sheetId, range.getStartRow(), range.getStartColumn());
		}else{
			long start = getStartOffset();
			String text = document.getTextString(start, getEndOffset()-start-1);
			obj = text;
			try{
				if(isCurrencyChar(text.charAt(0))){
					text = text.substring(1);
				}
				num = NumberFormat.getInstance().parse(text);
			}catch(Exception e){
				//异常抛出后，取文本内容作为文本值
			}
			if(num != null){
				obj = num.doubleValue();
			}
		}
		return obj;
	}

	public void setValueWithUndo(Object value, UndoEdit2 undo){
		// Adds to the caller's compound edit instead of firing its own event.
		if(document.getUndoFlag()){
			undo.addEdit(new CellValueEdit(this, this.value, value));
		}
		this.value = value;
	}

	public void setCell2(CellModel cell){
		TableUtils.getSheetByID(document, sheetId).setCell(range.getStartRow(), range.getStartColumn(), (Cell) cell);
	}

	@Override
	public ArrayList<Element2> getParagraphs(){
		// Appends this cell's paragraph rows to the list getParaList returns and returns that same
		// list.
		FTModel node = (FTModel)row.getParent();
		ArrayList<Element2> paraList = node.getParaList();
		if(value!= null){
			ComposeElement ele = (ComposeElement)value;
			int start = ele.getStartParaRow(document);
			int end = ele.getEndParaRow(document);
			DoorsSheet sh = TableUtils.getAuxSheetByID(getSheetID(), document);
			while(start < end){
				paraList.add((ParagraphElement)ElementUtil.getElement(sh, start, 0));
				start++;
			}
		}
		return paraList;
	}

	@Override
	public boolean isTopLeft() {
		if(value!= null){
			ComposeElement ele = (ComposeElement)value;
			int start = ele.getStartParaRow(document);
			int end = ele.getEndParaRow(document);
			DoorsSheet sh = TableUtils.getAuxSheetByID(sheetId, document);
			ParagraphElement pele;
			while(start < end)
			{
				pele = (ParagraphElement)ElementUtil.getElement(sh, start, 0);
				if(TableUtils.isTableElement(pele, document)){
					return true;
				}
				start++;
			}
		}
		return false;
	}

	@Override
	public boolean isBottomRight(){
		// Empty cells count as true; a value fails when it has more than one paragraph row or its
		// single paragraph is longer than one character.
		if(isFormula()){
			return true;
		}
		if(value != null && value instanceof ComposeElement){
			ComposeElement ele = (ComposeElement)value;
			int srow = ele.getStartParaRow(document);
			int erow = ele.getEndParaRow(document)-1;
			if(erow > srow){
				return false;
			}
			if(ParagraphUtil.getParaTextLength(document, ele.getSheet(), srow) > 1){
				return false;
			}
		}
		return true;
	}

	@Override
	public app.table.model.TableCell getPrevCell() {
		TableRow r = null;
		int col = 0;
		// For the last cell in a row the next cell is the first of the following row, or null in a
		// header row; otherwise it is the next cell in the same row.
		if (isSelected()) {
			if (row.isHeaderRow()) {
				return null;
			}
			r = (TableRow) ((Table) row.getParent()).getRow(row.getIndex() + 1);
		} else {
			r = row;
			col = getIndex() + 1;
		}
		return r.getCell(col);
	}

	@Override
	public String toString(){
		// Prints F for empty cells, E with offsets for the last cell in a row, and M with offsets
		// for others.
		if(isFormula()){
			return "F";
		}
		if(isMerged()){
			if(isSelected()){
				return "E("+getStartOffset()+","+getEndOffset()+")";
			}else{
				return "M("+getStartOffset()+","+getEndOffset()+")";
			}
		}
		return "";
	}

}

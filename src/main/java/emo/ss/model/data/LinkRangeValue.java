/*
 * Holds a link to a rectangular block of cells (book name, sheet ID, start and end row and column)
 * and measures, paints and saves that block as an object placed in a sheet. Display options such
 * as alignment, margins, rotation, scales and display flags live in the sparse short array
 * `others`, keyed by attribute index. Sizes come from worksheet geometry through CellGeometry and
 * SheetUtils and are cached per view scale. resetInit clears the cache keys; setters and
 * tableChanged events both call it. The source book is resolved lazily by name through
 * DoorsRegistry and this object registers as its table listener. Around persistence the call order
 * is adjustBeforeSave, then getBytes, then adjustAfterSave, and adjustAfterOpen runs after
 * loading.
 */
package emo.ss.model.data;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import doc.model.api.Document2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.autosave.BinderFile;
import app.doc.DoorsUnitUtil;
import office.ui.icons.IconStrings;
import app.calc.function.FormulaText;
import app.sheet.render.RangeRenderUtil;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.Image;

import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberFormatUtil;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.FontDefaults;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ETableModelEvent;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TextBoxLayout;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.pastelink.SSLinkObject;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;

import java.io.IOException;

/**
 * Implements many interfaces at once. Several editing callbacks here are empty or return fixed
 * values (canEdit false, getEditor null), so the object only measures, paints and persists its
 * range.
 */
public class LinkRangeValue implements DoorsAttribute, CellAttributeSet, TextBoxLayout, BookChangeHandler,
		AttributedObject, ShapeEditor, SheetTableListener, LinkRangeModel {

	/**
	 * A value of -1 marks an unset coordinate. getBytes writes these five ints, in this order, as
	 * the fixed 20-byte tail of the saved form.
	 */
	private int sheetID = -1, startRow = -1, startColumn = -1, endRow = -1, endColumn = -1;

	/**
	 * Sparse store of extended attributes, read by getExtAttrValue and reassigned by
	 * setExtAttrValue. Index 16251 holds bit flags (1 display, 2 both-scale, 4 fit-to-cell), and
	 * 16257, 16258 and 16259 hold horizontal, vertical and both scales as percentages.
	 */
	private short others[];

	/**
	 * Name used to look up the source workbook in DoorsRegistry. Between adjustBeforeSave and
	 * adjustAfterOpen or adjustAfterSave it may temporarily be empty or a reset name.
	 */
	private String bookName;

	/**
	 * When false, setBookName and setSSLinkObj skip adding this object as a table listener. The
	 * int-range constructor and setValue set it false. getSheet, paint and the other constructors
	 * register regardless of this flag.
	 */
	private transient boolean isAddTableChange = true;

	/**
	 * Live book that the range points into, or null until resolved. dispose, changeBookAndID,
	 * setBookName and setSSLinkObj detach this listener from the old book before switching;
	 * setBookName does so only when isAddTableChange is set.
	 */
	private transient SpreadsheetBook book;
	/**
	 * When set, paint copies this link's sheet, range and source name into the object before every
	 * draw.
	 */
	private transient SSLinkObject linkObj;
	private transient boolean isPreviewRange;
	private transient boolean isComment;
	private transient boolean hasGrid;
	/**
	 * Optional repeated rows and columns drawn ahead of the range. -1 disables them. Sizing adds
	 * them only when they start before the range's own start row or column.
	 */
	private transient int repeatStartRow = -1, repeatEndRow = -1, repeatStartColumn = -1, repeatEndColumn = -1;
	private transient boolean hasHeader;
    private transient char[][] commentContent;
	/**
	 * Integer fallback returned by the whole-size getters when the sheet cannot be resolved. Each
	 * recompute overwrites it.
	 */
	private transient int wholeHeight=10, wholeWidth=10;//wholeHeight不含Fit等显示比例，且含有行列重复区域高度，缓存
	private transient float wholeFloatHeight=10,wholeFloatWidth=10;//wholeFloatHeight含有相应的缩放比例，缓存的是非100%缩放比例的值
	private transient float whole100PHeight=10,whole100PWidth=10;//缓存的是当100%缩放比例的值
	/**
	 * Cache keys for getWholeWidth and getWholeHeight. beforeH/VScale remember the last non-1
	 * scale computed. h/vScale100P become 1 once the 100% value is cached. Zero means nothing is
	 * cached, and resetInit sets all four back to 0.
	 */
	private transient float beforeHScale=0, beforeVScale = 0, hScale100P=0, vScale100P=0;
	private transient int rangeLeftBorderWidth = -1, rangeTopBoderWidth = -1;
	/**
	 * -1 means not measured yet; these are filled by callers through the setters. resetInit
	 * restores these six to -1, but the two range-edge widths above are left as they are.
	 */
	private transient int leftBorderWidth = -1, rightBorderWidth = -1, topBorderWidth = -1, bottomBorderWidth = -1, repeatBottomBorderWidth = -1, repeatRightBorderWidth = -1;
	private transient ShapeObject shape;
    private transient int link;
    /**
     * True only while setValue runs. It makes resetInit do nothing, so the many setter calls don't
     * clear caches one by one; setValue then calls resetInit once after clearing the flag.
     */
    private transient boolean ini;
	/**
	 * 单元格链接后备名称, 构造函数中没有，只存在BookChangeHandler阶段
	 * 
	 */
	private transient String backBookName;

	public LinkRangeValue() {
	}

	/**
	 * Builds a preview instance for a range without attaching any book. Both-scale mode is
	 * switched on, and listener registration through setBookName and setSSLinkObj is switched off.
	 */
	public LinkRangeValue(int sheetID, int startRow, int startColumn, int endRow, int endColumn) {
		this.sheetID = sheetID;
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endRow = endRow;
		this.endColumn = endColumn;
		setPreviewRange(true);
		setBoth(true);
		isAddTableChange = false;
	}

	public LinkRangeValue(CellAddress address) {
		this(address, 0, 0, 0, 0, false, true, 1f, 1f, 1f, 0, true);
	}

	public LinkRangeValue(CellAddress address, int vPosition, int hPosition, int levelIndent, int topMargin,
			boolean fitType, boolean bothFlag, float bothZoomFactors, float horizontalZoomFactors,
			float verticalZoomFactors, int rotateIndex, boolean rangeShow) {
		// The lookup key is the book path concatenated with the book name when a path is present,
		// otherwise the bare name.
		bookName = address.getBookPath()!=null?address.getBookPath().concat(address.getBookName()):address.getBookName();
		DoorsWorkbook book = DoorsRegistry.findBook(bookName);
		if (book != null)
			this.book = book.getDocumentInfo();
		sheetID = address.getSheetID();
		startRow = address.getStartRow();
		startColumn = address.getStartColumn();
		endRow = address.getEndRow();
		endColumn = address.getEndColumn();

		// Registration makes tableChanged see structural edits of the source book, so cached sizes
		// get invalidated.
		if (this.book != null) {
			this.book.addTableModelListener(this);
		}

		// Each setter writes into `others` and calls resetInit; since ini is false here, that only
		// clears the caches.
		setVerticalAlign(vPosition);
		setHorizontalAlign(hPosition);
		setLeftMargin(levelIndent);
		setTopMargin(topMargin);
		setFitToCell(fitType);
		setBoth(bothFlag);
		setBothScale(bothZoomFactors);
		setHoriScale(horizontalZoomFactors);
		setVertScale(verticalZoomFactors);
		setRotation(rotateIndex);
		setDisplay(rangeShow);
	}

	public LinkRangeValue (String bookName, int sheetID, int startRow, int startColumn, int endRow, int endColumn) {
        this.bookName = bookName;
        this.sheetID  = sheetID;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow      = endRow;
        this.endColumn   = endColumn;
        // The lookup returns null when no open workbook matches. getSheet and paint retry the
        // lookup later.
        DoorsWorkbook doorsBook = DoorsRegistry.findBook(bookName);
        if (doorsBook != null) {
            book = doorsBook.getDocumentInfo();
        }
        if (book != null) {
            book.addTableModelListener(this);
        }
    }

	@Override
	public void adjustAfterOpen(DoorsSheet objectSheet, int propertyId, int fullPropertyId) {
		// Resolves the linked workbook after loading. The empty-name case maps to the owning
		// workbook, and bookName is then overwritten with that workbook's getAuthor() value, which
		// adjustBeforeSave later compares against.
		DoorsWorkbook lnBook = DoorsRegistry.findBook(bookName);
		// 空名称表示所在工作簿本身
		if (bookName != null && bookName.equals(""))
			lnBook = objectSheet.getParent();
		if(lnBook != null){
			book = lnBook.getDocumentInfo();
			if (book != null) {
				book.addTableModelListener(this);
			}
			bookName = lnBook.getAuthor();
		}
	}

	/**
	 * Undoes adjustBeforeSave in two steps. When the main save required it, the backed-up name is
	 * restored. Then an empty name is expanded back to the owning workbook's getAuthor() value.
	 */
	@Override
	public void adjustAfterSave(DoorsSheet objectSheet, int propertyId, int fullPropertyId) {
		// 需要恢复成原来的值
		if (objectSheet != null && objectSheet.getParent() != null && objectSheet.getParent().getMainSave() != null
				&& objectSheet.getParent().getMainSave().isSaveRequired()) {
			bookName = backBookName;
		}

		if ("".equals(bookName) && objectSheet != null && objectSheet.getParent() != null) {
			bookName = objectSheet.getParent().getAuthor();
		}
	}

	@Override
	public void adjustBeforeSave(DoorsSheet objectSheet, int propertyId, int fullPropertyId) {
		if (book != null) {// 如果book变了需要更新名字
			bookName = book.getBookName();
		}
		//如果是自己工作簿换成空名称
		if (objectSheet != null && objectSheet.getParent() != null && objectSheet.getParent().getAuthor().equals(bookName)) {
			bookName = "";
		}
		// 备份书名，保存后在adjustAfterSave中恢复
		if (objectSheet != null && objectSheet.getParent() != null && objectSheet.getParent().getMainSave() != null && objectSheet.getParent().getMainSave().isSaveRequired()) {
			backBookName = bookName;		
			PasteLinkUtils.resetBookName(this, objectSheet.getParent().getMainSave());
		}
	}

	public long adjustDOORSAddress(int objectSheetId, int partId, int propertyId, int fullPropertyId,
			long doorsAddress) {
		return 0;
	}

	public void applyFormat(int attrIndex) {

	}

	@Override
	public void beginEdit(ViewGroup arg0, float arg1, float arg2, float arg3, float arg4, double arg5, float arg6) {

	}

	/**
	 * Delegates row splitting for page breaks: returns a model covering `rows` rows starting at
	 * fromRow.
	 */
	@Override
	public LinkRangeModel breakModelByRows(int fromRow, int rows) {
		return RangeRenderUtil.subRange(this, fromRow, rows);
	}

	/**
	 * Delegates to RangeRenderUtil to cut the model to what fits in maxHeight at the given zoom
	 * index.
	 */
	@Override
	public LinkRangeModel breakModelBySpace(int maxHeight, int zoomIndex, boolean breakRows) {
		return RangeRenderUtil.clipToHeight(this, maxHeight, zoomIndex, breakRows);
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	/**
	 * Swaps books only if this object was following oldBook, and moves the listener along with it.
	 * The sheet ID is remapped on its own, so a sheet renumbering within the same book still
	 * updates sheetID.
	 */
	@Override
	public void changeBookAndID(SpreadsheetBook oldBook, SpreadsheetBook newBook, int oldID, int newID) {
		if (oldBook == book && newBook != null && book != null) {
			book.removeTableModelListener(this);
			book = newBook;
			book.addTableModelListener(this);
			bookName = book.getBookName();
		}
		if (oldID == sheetID) {// 同步工作表ID的变更
			sheetID = newID;
		}
	}

	/**
	 * Releases the attribute data held in the sheet's aux storage, then detaches from the book
	 * through dispose.
	 */
	@Override
	public void clear(DoorsSheet objectSheet, int partId, int fullPropertyId) {
		AttrUtil.clearOthers(others, objectSheet.getAuxSheet(), fullPropertyId);
		dispose();
	}

	public void clearContent() {
	}

	/**
	 * Returns both the saved and the cached fields to their declared defaults, with
	 * isAddTableChange true and isPreviewRange false. linkObj, shape, the link flag, ini and
	 * backBookName are left untouched.
	 */
	public void clearValue() {
		others     = null;
    	bookName   = null;
	    sheetID    = -1;
	    startRow   = -1;
	    startColumn = -1;
	    endRow     = -1;
	    endColumn  = -1;
	    isAddTableChange = true;
		isPreviewRange = false;
		book = null;
		isComment = false;
		commentContent = null;
		repeatStartRow = -1;
		repeatEndRow = -1;
		repeatStartColumn = -1;
		repeatEndColumn = -1;
		hasHeader = false;
		hasGrid = false;
		wholeHeight = 10;
		wholeWidth = 10;
		wholeFloatHeight = 10;
		wholeFloatWidth = 10;
		whole100PHeight = 10;
		whole100PWidth = 10;
		beforeHScale = 0;
		beforeVScale = 0;
		hScale100P = 0;
		vScale100P = 0;
		rangeLeftBorderWidth = -1;
		rangeTopBoderWidth = -1;
		leftBorderWidth = -1;
		rightBorderWidth = -1;
		topBorderWidth = -1;
		bottomBorderWidth = -1;
		repeatBottomBorderWidth = -1;
		repeatRightBorderWidth = -1;
	}

	/**
	 * Sheet-aware copy. It starts as a shallow copy sharing `book`, gets its attributes copied
	 * through AttrUtil for the destination sheets, and has its size caches cleared. The copy
	 * registers as a listener only when the shared book has a parent. A failed clone returns null.
	 */
	@Override
	public DoorsAttribute clone(DoorsSheet dests, int partId, DoorsSheet destw, int wPartId, int fullPropertyId) {
		try {
			LinkRangeValue value = (LinkRangeValue) super.clone();
			value.others     = AttrUtil.copyAttr(others, dests, destw, fullPropertyId);
			value.resetInit();
			if (value.book != null && value.book.getParent() != null) {
				value.book.addTableModelListener(value);
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shallow copy that shares `book` and gets its own copy of the attribute array. It is
	 * registered as a second listener, so the original and the copy both receive table events. Any
	 * exception yields null.
	 */
	@Override
	public Object clone() {
		try {
			LinkRangeValue value = (LinkRangeValue) super.clone();
			value.resetInit();
			value.others = others != null ? others.clone() : null;
			if (value.book != null) {
				value.book.addTableModelListener(value);
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	public void dispatchEvent(MotionEvent e, View c, float x, float y, float dx, float dy, double scale, float angle,
			float boxRotateAngle) {

	}

	/**
	 * Detaches from the book. When the main control reports zero tables, the shared
	 * SheetLayoutUtil state is also disposed. Since book becomes null, a later getSheet or paint
	 * looks the book up again.
	 */
	@Override
	public void dispose() {
		if (book != null) {
			book.removeTableModelListener(this);
			if (book.getSsMainControl() != null && book.getSsMainControl().getTableCount() == 0)
				SheetLayoutUtil.dispose();
			book = null;
		}
	}

	@Override
	public void fireAttrChange(int poiPsId) {

	}

	@Override
	public String getAbsoluteBookName() {
		return (book != null ? book.getBookName() : null);
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public String getBackBookName() {
		return backBookName;
	}

	/**
	 * Prefers the live book's current name while that book is attached to a parent, and otherwise
	 * falls back to the stored bookName.
	 */
	public String getBookName() {
		if (book != null && book.getParent() != null)
			return book.getBookName();
		return bookName;
	}

	/**
	 * The percentage is read twice; for example, a stored 150 gives 1.5. Unset or flag-rejected
	 * values give 1.
	 */
	public float getBothScale() {
		if (SheetUtils.checkFlag(getExtAttrValue(16259))) {
			return getExtAttrValue(16259) / 100f;
		} else {
			return 1f;
		}
	}

	@Override
	public int getBottomBorderWidth() {
		return bottomBorderWidth;
	}

	/**
	 * Layout: optional attribute bytes from AttrUtil, then the optional UTF-16 bookName, then 20
	 * bytes holding sheetID, startRow, startColumn, endRow and endColumn at offsets 0, 4, 8, 12
	 * and 16.
	 */
	@Override
	public byte[] getBytes(DoorsSheet objectSheet, int fullPropertyId) {
		GrowableBytes bytes = new GrowableBytes();
        byte[] attrBytes = AttrUtil.toBytes(others, objectSheet, fullPropertyId);
        if(attrBytes!=null) {
            bytes.appendBytes(attrBytes);
        }
        if (bookName != null)
            bytes.appendBytes(PrimitiveBytes.toUtf16Bytes(bookName));
        byte[] body = new byte[20];
        PrimitiveBytes.writeInt(body, 0, sheetID);
        PrimitiveBytes.writeInt(body, 4, startRow);
        PrimitiveBytes.writeInt(body, 8, startColumn);
        PrimitiveBytes.writeInt(body, 12, endRow);
        PrimitiveBytes.writeInt(body, 16, endColumn);
        bytes.appendBytes(body);
        return bytes.toByteArray();
	}

	public CellAddress getCellAddress() {
		return null;
	}

	@Override
	public int getClickMode() {
		return -1;
	}

	/**
	 * Returns parallel arrays: column indices and their pixel widths at the horizontal scale.
	 * Repeat columns come first, hidden columns get width 0, and any row-header width is added to
	 * the first entry. Example: range 3..5 with repeat columns 0..1 gives cols [0,1,3,4,5]; a
	 * width of 64 at scale 1.5 becomes (int)(96+0.5) = 96.
	 */
	public int[][] getColumnWidth() {
		Worksheet worksheet = getSheet();
		if (worksheet == null || worksheet.getSheetChartFlag())
			return null;

		int start = getStartColumn(), end = getEndColumn(), len = end - start + 1;
		int[] widths, cols;
		int index = 0;
		// Repeat columns count only when they begin left of the range.
		if (repeatStartColumn >= 0 && repeatStartColumn < start) {
			// An overlapping repeat block is cut back so it ends just before the range start. This
			// writes to the repeatEndColumn field itself.
			if (start <= repeatEndColumn)
				repeatEndColumn = start - 1;
			len += repeatEndColumn - repeatStartColumn + 1;
			cols = new int[len];
			widths = new int[len];
			for (int col = repeatStartColumn; col <= repeatEndColumn; col++, index++) {
				cols[index] = col;
				widths[index] = worksheet.isColumnHide(col) ? 0
						: (int) (worksheet.getColumnWidth(col) * getHoriScale() + 0.5);
			}
		} else {
			cols = new int[len];
			widths = new int[len];
		}
		for (int col = start; col <= end; col++, index++) {
			cols[index] = col;
			widths[index] = worksheet.isColumnHide(col) ? 0
					: (int) (worksheet.getColumnWidth(col) * getHoriScale() + 0.5);
		}

		if (hasHeader()) {
			int rowHeaderWidth = CellGeometry.getRowHeaderWidth(worksheet.getBook(), getEndRow(), getHoriScale());
			widths[0] += rowHeaderWidth;
		}

		// Null when no column entry was filled.
		return index == 0 ? null : new int[][] { cols, widths };
	}

	@Override
	public char[][] getCommentContent() {
		return commentContent;
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	@Override
	public int getContentType() {
		return 9;
	}

	/**
	 * Example: rows 2..4 and columns 1..2 give "Range[3R x 2C]".
	 */
	public String getDisplayString() {
		StringBuffer s = new StringBuffer();
		s.append("Range[");
		s.append(endRow - startRow + 1);
		s.append("R x ");
		s.append(endColumn - startColumn + 1).append('C').append(']');
		return s.toString();
	}

	public long getDoorsObjectSize(int businessModelId) {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 4390912;
	}

	@Override
	public View getEditor() {
		return null;
	}

	@Override
	public Point2D getEditorOffset() {
		return new Point2D.Float(0, 0);
	}

	public int getEndColumn() {
		return endColumn;
	}

	public int getEndRow() {
		return endRow;
	}

	/**
	 * Returns whatever SheetUtils.indexOfShort finds for the index. Callers test the result with
	 * SheetUtils.checkFlag before trusting it, except getOriginRange.
	 */
	@Override
	public int getExtAttrValue(int attrIndex) {
		return SheetUtils.indexOfShort(others, attrIndex);
	}

	/**
	 * Natural height at 100% view, rounded half up from the float result.
	 */
	@Override
	public int getHeight() {
		return (int) (getHeightForViewScale(1f) + 0.5);
	}

	public int getHeightBySpace(int space, int dir) {
		return RangeRenderUtil.getRowPosition(this, space, dir);
	}

	/**
	 * Applies the vertical scale, or the both-scale when isBoth is set, on top of viewScale.
	 * Rotations 1 and 3 swap axes, so the height then comes from getWholeWidth. In comment mode
	 * the height is the report info height times viewScale alone, rounded, minus 3; for example,
	 * 100 at 1.5 gives 150 - 3 = 147.
	 */
	@Override
	public float getHeightForViewScale(float viewScale) {
		float verticalScale = getVertScale();
		if (isBoth()) {
			verticalScale = getBothScale();
		}
		float scale = viewScale * verticalScale;
		// 旋转90度和270度后宽高互换
		if (getRotation() == 1 || getRotation() == 3) {// 默认为0
			return getWholeWidth(scale);
		} else {
			if (isComment) {
				if (book == null)
					return 0;
				return (int) (book.getSheet(sheetID).getReportInfo().getHeight() * viewScale + 0.5) - 3;
			} else {
				return getWholeHeight(scale);
			}
		}
	}

	/**
	 * 获取横向缩放值
	 * 
	 */
	public float getHoriScale() {
		// Stored as a whole percentage; for example, 125 gives 1.25. Unset or flag-rejected values
		// give 1.
		int horiScale = getExtAttrValue(16257);
		if (SheetUtils.checkFlag(horiScale)) {
			return horiScale / 100f;
		} else {
			return 1f;
		}
	}

	/**
	 * The stored value is clamped to 0..2 by setHorizontalAlign; it defaults to 0.
	 */
	public int getHorizontalAlign() {
		int align = getExtAttrValue(16252);
		if (SheetUtils.checkFlag(align)) {
			return align;
		} else {
			return 0;
		}
	}

	public Image getImage() {
		return RangeRenderUtil.renderToImage(this);
	}

	@Override
	public int getInternalType() {
		return 4390912;
	}

	@Override
	public boolean getIsComment() {
		return isComment;
	}
 
	@Override
	public int getLeftBorderWidth() {
		return leftBorderWidth;
	}

	@Override
	public int getLeftMargin() {
		int leftMargin = getExtAttrValue(16254);
		if (SheetUtils.checkFlag(leftMargin)) {
			return leftMargin;
		} else {
			return 0;
		}
	}
	
	@Override
	public int getLinkFlag() {
        return link;
    }

	/**
	 * Returned raw, without the checkFlag test the other attribute getters apply.
	 */
	@Override
	public int getOriginRange() {
        return getExtAttrValue(32702);
	}

	/**
	 * 返回选区对应表格区域的高度
	 */
	public float getRangeHeight(float viewScale) {
		Worksheet sheet = getSheet();
		if (sheet == null) {
			return -1;
		}
		int startRow = getStartRow();
		int startCol = getStartColumn();
		int endRow = getEndRow();
		int endCol = getEndColumn();
		return CellGeometry.getRowsHeight(sheet, startRow, startCol, endRow, endCol, viewScale);
	}
	
	public int getRangeLeftBorderWidth () {
		return rangeLeftBorderWidth;
	}

	public int getRangeTopBoderWidth () {
		return rangeTopBoderWidth;
	}
	
	/**
     * 返回选区对应表格区域的宽度
     */
	@Override
	public float getRangeWidth(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return -1;
		}
		
		return CellGeometry.getColumnsWidth(worksheet, startRow, startColumn, endRow, endColumn, viewScale);
	}


	@Override
	public int getRealHeight() {
		return getRealHeight(1f);
	}

	/**
	 * Same choices as getHeightForViewScale, but uncached and truncating. In comment mode the
	 * combined scale here also includes the vertical scale, so for example 100 at 1.5 gives
	 * (int)150 - 3 = 147.
	 */
	public int getRealHeight(float viewScale) {
		float verticalScale = getVertScale();
		if (isBoth()) {
			verticalScale = getBothScale();
		}
		viewScale *= verticalScale;
		if (getRotation() == 1 || getRotation() == 3) {// 默认为0
			return getRealWholeWidth(viewScale);
		} else {
			if (isComment) {
				if (book == null)
					return 0;
				return (int) (book.getSheet(sheetID).getReportInfo().getHeight() * viewScale) - 3;
			} else {
				return getRealWholeHeight(viewScale);
			}
		}
	}

	/**
	 * Uncached integer counterpart of getWholeHeight. It sums the range, header and repeat-row
	 * heights, then the edge and merge adjustments, and stores the result as the fallback
	 * wholeHeight.
	 */
	public int getRealWholeHeight(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return wholeHeight;
		}
		// For a sheet whose getSheetChartFlag is set, the size comes from the report info instead
		// of cell geometry: for example, 200 at scale 1 gives (int)200.5 - 3 = 197.
		if (worksheet.getSheetChartFlag()) {
			if (book == null)
				return 0;
			return (int) (book.getSheet(sheetID).getReportInfo().getHeight() * viewScale + 0.5) - 3;
		} else {
			int wholeHeight = SheetUtils.getRangeHeight(worksheet, startRow, startColumn, endRow, endColumn, viewScale);
			// 加上表头高度
			if (hasHeader()) {
				// The float header height is truncated when the compound += adds it to the int
				// total.
				float defaultHeight = CellGeometry.getScaledRowHeight(worksheet.getBook(), viewScale);
				wholeHeight += defaultHeight;
			}
			// 第一个未隐藏的行
			int firstRow;
			// 列重复区域加上重复区域高度
			if (repeatStartRow >= 0 && repeatStartRow < startRow) {
				// The repeat rows are measured across all used columns, capped at column index
				// 16383.
				int endColumn = worksheet.getMaxColumn();
				if (endColumn > 16383)
					endColumn = 16383;
				
				wholeHeight += SheetUtils.getRangeHeight(worksheet, repeatStartRow, 0, Math.min(repeatEndRow, startRow), endColumn, viewScale);

				// Skips hidden rows to find the first visible one, for the column edge term; the
				// search stops at FontDefaults.maxCharIndex.
				for (firstRow = repeatStartRow; worksheet.isRowHide(firstRow) && firstRow < FontDefaults.maxCharIndex; firstRow++)
					;
			} else { // 没有列重复区域
				for (firstRow = startRow; worksheet.isRowHide(firstRow) && firstRow < FontDefaults.maxCharIndex; firstRow++)
					;
			}
			// Both adjustments come back as floats and are rounded to whole pixels before being
			// added.
			int edgeState = Math.round(CellGeometry.getColumnEdgeState(worksheet, startColumn, endColumn,
					firstRow));
			int mergeState = Math.round(CellGeometry.getRowMergeState(worksheet, startColumn, endColumn, endRow));
			wholeHeight = wholeHeight + edgeState + mergeState;
			this.wholeHeight = wholeHeight;
			return wholeHeight;
		}
	}
	
	/**
	 * Mirror of getRealWholeHeight for width. It adds the header width and the repeat-column
	 * widths (rows capped at 65535), then the row edge and column merge adjustments, and caches
	 * the result as wholeWidth.
	 */
	public int getRealWholeWidth(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return wholeWidth;
		}
		if (worksheet.getSheetChartFlag()) {
			if (book == null)
				return 0;
			return (int) (book.getSheet(sheetID).getReportInfo().getWidth() * viewScale + 0.5) - 3;
		} else {
			int wholeWidth = SheetUtils.getRangeWidth(worksheet, startRow, startColumn, endRow, endColumn, viewScale);
			// 加上表头宽度
			if (hasHeader()) {
				int defaultWidth = CellGeometry.getRowHeaderWidth(worksheet.getBook(), endRow, viewScale);
				wholeWidth += defaultWidth;
			}
			// 第一个未隐藏的列
			int firstColumn;
			// 行重复区域加上重复区域宽度
			if (repeatStartColumn >= 0 && repeatStartColumn < startColumn) {
				int endRow = worksheet.getMaxRow();
				if (endRow > 65535)
					endRow = 65535;
				wholeWidth += SheetUtils.getRangeWidth(worksheet, 0, repeatStartColumn, endRow, Math.min(repeatEndColumn, startColumn), viewScale);
				for (firstColumn = repeatStartColumn; worksheet.isColumnHide(firstColumn)
						&& firstColumn < FontDefaults.maxRowIndex; firstColumn++)
					;
			} else {
				for (firstColumn = startColumn; worksheet.isColumnHide(firstColumn)
						&& firstColumn < FontDefaults.maxRowIndex; firstColumn++)
					;
			}
			int edgeState = Math.round(CellGeometry
					.getRowEdgeState(worksheet, startRow, endRow, firstColumn));
			int mergeState = Math.round(CellGeometry.getColumnMergeState(worksheet, startRow, endRow, endColumn));
			wholeWidth = wholeWidth + edgeState + mergeState;
			this.wholeWidth = wholeWidth;
			return wholeWidth;
		}
	}

	public int getRealWidth() {
		return getRealWidth(1f);
	}

	/**
	 * Uses the horizontal or both scale. Rotations 1 and 3 take the width from getRealWholeHeight.
	 * Comment mode truncates the report width times the combined scale and subtracts 3.
	 */
	public int getRealWidth(float viewScale) {
		float horizontalScale = getHoriScale();
		if (isBoth()) {
			horizontalScale = getBothScale();
		}
		viewScale *= horizontalScale;
		if (getRotation() == 1 || getRotation() == 3) {// 默认为0
			return getRealWholeHeight(viewScale);
		} else {
			if (isComment) {
				if (book == null)
					return 0;
				return (int) (book.getSheet(sheetID).getReportInfo().getWidth() * viewScale) - 3;
			} else {
				return getRealWholeWidth(viewScale);
			}
		}
	}

	@Override
	public int getRepeatBottomBorderWidth() {
		return repeatBottomBorderWidth;
	}

	/**
	 * Width of only the repeat columns that lie left of the range, ending at startColumn - 1,
	 * rounded half up. Returns 0 when there is no such block and -1 without a sheet.
	 */
	public int getRepeatColumnsWidth(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return -1;
		}
		
		int wholeWidth = 0;
		if (repeatStartColumn >= 0 && repeatStartColumn < startColumn) {
			int endRow = worksheet.getMaxRow();
			if (endRow > 65535)
				endRow = 65535;
			wholeWidth = (int) (CellGeometry.getColumnsWidth(worksheet, 0, repeatStartColumn, endRow, Math.min(repeatEndColumn, startColumn - 1),
					viewScale) + 0.5);
		}
		return wholeWidth;
	}

	@Override
	public int getRepeatEndColumn() {
		return repeatEndColumn;
	}

	@Override
	public int getRepeatEndRow() {
		return repeatEndRow;
	}

	@Override
	public int getRepeatRightBorderWidth() {
		return repeatRightBorderWidth;
	}

	@Override
	public int getRepeatStartColumn() {
		return repeatStartColumn;
	}

	@Override
	public int getRepeatStartRow() {
		return repeatStartRow;
	}

	@Override
	public int getRightBorderWidth() {
		return rightBorderWidth;
	}

	/**
	 * The stored index is clamped to 0..3 by setRotation, and an unset value reads as 0. Sizing
	 * code treats 1 and 3 as swapping width and height.
	 */
	public int getRotation() {
		int rotation = getExtAttrValue(16256);
		if (SheetUtils.checkFlag(rotation)) {
			return rotation;
		} else {
			return 0;
		}
	}

	@Override
	public SSLinkObject getSSLinkObj() {
		return linkObj;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	/**
	 * Resolves the book lazily by name, registers as its listener whatever isAddTableChange says,
	 * and returns null when no open book matches.
	 */
	public Worksheet getSheet() {
		if (book == null) {
			DoorsWorkbook doorsBook = DoorsRegistry.findBook(bookName);
			book = (doorsBook == null) ? null : doorsBook.getDocumentInfo();
			if (book == null)
				return null;
			book.addTableModelListener(this);
		}
		return book.getSheet(sheetID);
	}

	public int getSheetID() {
		return sheetID;
	}

	@Override
	public Object getSolidObject() {
		return shape;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	@Override
	public int getTopBorderWidth() {
		return topBorderWidth;
	}

	@Override
	public int getTopMargin() {
		int topMargin = getExtAttrValue(16255);
		if (SheetUtils.checkFlag(topMargin)) {
			return topMargin;
		} else {
			return 0;
		}
	}

	/**
	 * 获取纵向缩放值
	 * 
	 */
	public float getVertScale() {
		int vertScale = getExtAttrValue(16258);
		if (SheetUtils.checkFlag(vertScale)) {
			return vertScale / 100f;
		} else {
			return 1f;
		}
	}

	public int getVerticalAlign() {
		int align = getExtAttrValue(16253);
		if (SheetUtils.checkFlag(align)) {
			return align;
		} else {
			return 0;
		}
	}

	/**
	 * 返回选区对应表格区域的高度
	 */
	@Override
	public float getWholeHeight(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return wholeHeight;
		}
		if (worksheet.getSheetChartFlag()) {
			if (book == null)
				return 0;
			return (int) (book.getSheet(sheetID).getReportInfo().getHeight() * viewScale + 0.5) - 3;
		}
		
		// 缩放比例未变时使用缓存值
		boolean cached = (vScale100P != 0 || viewScale != 1) && (beforeVScale != 0 || viewScale == 1)
				&& (beforeVScale == viewScale || viewScale == 1);
		if (!cached) {
			if (viewScale != 1)
				beforeVScale = viewScale;
			else
				vScale100P = viewScale;

			float wholeHeight = CellGeometry.getRowsHeight(worksheet, startRow, startColumn, endRow, endColumn, viewScale);
			// 加上表头高度
			if (hasHeader()) {
				float defaultHeight = CellGeometry.getScaledRowHeight(worksheet.getBook(), viewScale);
				wholeHeight += defaultHeight;
			}
			// 第一个未隐藏的行
			int firstRow;
			// 列重复区域加上重复区域高度
			if (repeatStartRow >= 0 && repeatStartRow < startRow) {
				int endColumn = worksheet.getMaxColumn();
				if (endColumn > 16383)
					endColumn = 16383;
				wholeHeight += CellGeometry.getRowsHeight(worksheet, repeatStartRow, 0, Math.min(repeatEndRow, startRow), endColumn, viewScale);
				for (firstRow = repeatStartRow; worksheet.isRowHide(firstRow) && firstRow < FontDefaults.maxCharIndex; firstRow++) {
				}
			} else { // 没有列重复区域
				for (firstRow = startRow; worksheet.isRowHide(firstRow) && firstRow < FontDefaults.maxCharIndex; firstRow++) {
				}
			}
			int edgeState = Math.round(CellGeometry.getColumnEdgeState(worksheet, startColumn, endColumn,
					firstRow));
			int mergeState = Math.round(CellGeometry.getRowMergeState(worksheet, startColumn, endColumn, endRow));
			wholeHeight = wholeHeight + edgeState + mergeState;
			if (viewScale != 1) {
				wholeFloatHeight = wholeHeight;
			} else {
				whole100PHeight = wholeHeight;
			}
			// The int fallback is refreshed for callers that reach this object without a sheet.
			this.wholeHeight = (int) (wholeHeight + 0.5);
		}
		// vScale100P is 1 only after a 100% computation, so this selects the 100% slot at scale 1
		// and the other slot for any other scale.
		if (viewScale == vScale100P)
			return whole100PHeight;
		return wholeFloatHeight;
	}

	/**
	 * 返回选区对应表格区域的宽度
	 */
	@Override
	public float getWholeWidth(float viewScale) {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return wholeWidth;
		}
		if (worksheet.getSheetChartFlag()) {
			if (book == null)
				return 0;
			return (int) (book.getSheet(sheetID).getReportInfo().getWidth() * viewScale + 0.5) - 3;
		}
		
		// 缩放比例未变时使用缓存值
		boolean cached = (hScale100P != 0 || viewScale != 1) && (beforeHScale != 0 || viewScale == 1)
				&& (beforeHScale == viewScale || viewScale == 1);
		if (!cached) {
			if (viewScale != 1)
				beforeHScale = viewScale;
			else
				hScale100P = viewScale;

			float wholeWidth = CellGeometry.getColumnsWidth(worksheet, startRow, startColumn, endRow, endColumn, viewScale);
			// 加上表头宽度
			if (hasHeader()) {
				float defaultWidth = CellGeometry.getRowHeaderWidth(worksheet.getBook(), endRow, viewScale);
				wholeWidth += defaultWidth;
			}
			// 第一个未隐藏的列
			int firstColumn;
			// 行重复区域加上重复区域宽度
			if (repeatStartColumn >= 0 && repeatStartColumn < startColumn) {
				int endRow = worksheet.getMaxRow();
				if (endRow > 65535)
					endRow = 65535;
				wholeWidth += CellGeometry.getColumnsWidth(worksheet, 0, repeatStartColumn, endRow, Math.min(repeatEndColumn, startColumn), viewScale);
				for (firstColumn = repeatStartColumn; worksheet.isColumnHide(firstColumn)
						&& firstColumn < FontDefaults.maxRowIndex; firstColumn++) {
				}
			} else { // 没有行重复区域
				for (firstColumn = startColumn; worksheet.isColumnHide(firstColumn)
						&& firstColumn < FontDefaults.maxRowIndex; firstColumn++) {
				}
			}
			int edgeState = Math.round(CellGeometry.getRowEdgeState(worksheet, startRow, endRow,
					firstColumn));
			int mergeState = Math.round(CellGeometry.getColumnMergeState(worksheet, startRow, endRow, endColumn));
			wholeWidth = wholeWidth + edgeState + mergeState;
			if (viewScale != 1) {
				wholeFloatWidth = wholeWidth;
			} else {
				whole100PWidth = wholeWidth;
			}
			this.wholeWidth = (int) (wholeWidth + 0.5);
		}
		if (viewScale == hScale100P)
			return whole100PWidth;
		return wholeFloatWidth;
	}

	@Override
	public int getWidth() {
		return (int) (getWidthForViewScale(1f) + 0.5);
	}

	/**
	 * Uses the horizontal or both scale. Rotations 1 and 3 take the width from getWholeHeight. In
	 * comment mode the report width is multiplied by viewScale alone.
	 */
	@Override
	public float getWidthForViewScale(float viewScale) {
		float horizontalScale = getHoriScale();
		if (isBoth()) {
			horizontalScale = getBothScale();
		}
		float scale = viewScale * horizontalScale;
		if (getRotation() == 1 || getRotation() == 3) {// 默认为0
			return getWholeHeight(scale);
		} else {
			if (isComment) {
				if (book == null)
					return 0;
				return (int) (book.getSheet(sheetID).getReportInfo().getWidth() * viewScale + 0.5) - 3;
			} else {
				return getWholeWidth(scale);
			}
		}
	}
 
    public int getWrapObjectCol() {
        return wrapObjectCol;
    }
    /**
     * -1 until setWrapObjectCol is called; no logic here reads it.
     */
    private transient int wrapObjectCol = -1;

	/**
	 * Does nothing unless the book is attached to a parent. Otherwise it selects the range by its
	 * top-left cell plus row and column counts.
	 */
	public void goTo() {
		if (book == null || book.getParent() == null)
			return;

		RangeEditHelper.selectInDocument(book.getBookName(), sheetID, startRow, startColumn, endRow - startRow + 1,
				endColumn - startColumn + 1);
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	public boolean hasGrid() {
		return hasGrid;
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	@Override
	public boolean isBoth() {
		// Both-scale mode needs bit 2 of attribute 16251; unset means off.
		int value = getExtAttrValue(16251);
		return SheetUtils.checkFlag(value) && ((value & 2) != 0);
	}

    @Override
	public boolean isCamera() { 
	    // Attribute 16648, bit 1; unset means false.
	    int value = getExtAttrValue(16648);
        return SheetUtils.checkFlag(value) && ((value & 1) != 0);
    }
	/**
	 * Unlike the other flags of attribute 16251, an unset value counts as displayed.
	 */
	public boolean isDisplay() {
		int value = getExtAttrValue(16251);
		return !SheetUtils.checkFlag(value) || ((value & 1) != 0);
	}

	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean isFitToCell() {
		int value = getExtAttrValue(16251);
		return SheetUtils.checkFlag(value) && ((value & 4) != 0);
	}

	public boolean isPreviewRange() {
		return isPreviewRange;
	}

	/**
	 * Fits the range into the target box by deriving its scales from the natural size, syncs the
	 * range from linkObj when present, and renders through RangeRenderUtil with the global render
	 * mode switched on for the duration.
	 */
	@Override
	public void paint(Graphics canvas, float left, float top, float width, float height, float viewScale,
			int contentType, float width2, float height2, boolean hideGridLine, int drawMode, boolean setGroupColor) {
		getRotation();
		// Scales are reset to 1 first, so that getWidth and getHeight measure the unscaled size
		// when the separate scales are in use.
		setHoriScale(1);
		setVertScale(1);

		// Example: natural width 200 and target width 300 store 150, that is 1.5. Each setter also
		// calls resetInit, so the following measurements recompute.
		setHoriScale(width / getWidth());
		setVertScale(height / getHeight());

		if (this.book == null) {
			DoorsWorkbook doorsBook = DoorsRegistry.findBook(bookName);
			if(doorsBook != null){
				this.book = doorsBook.getDocumentInfo();
				if (this.book != null) {
					this.book.addTableModelListener(this);
				}
			}
		}

		if (book != null && book.getParent() != null) {
			if (linkObj != null) {
				// If the linked sheet no longer exists, nothing is drawn and the range keeps its
				// previous coordinates.
				DoorsSheet sh = book.getParent().getDoorsSheet(linkObj.getSheetID());
				if(sh == null)
					return; 
				
				setSheetID(sh.getMainSheet().getID());
				BasicRange range = linkObj.getRange();
				setStartRow(range.getStartRow());
				setStartColumn(range.getStartColumn());
				setEndRow(range.getEndRow());
				setEndColumn(range.getEndColumn());
				setBookName(linkObj.getSourceBinderName());
			}
			// Folds the extended mode codes back to base ones: 4..6 become 0..2 and 7 or more drop
			// by 7, so for example 5 becomes 1 and 9 becomes 2.
			if (drawMode >= 4 && drawMode < 7) {
				drawMode -= 4;
			} else if (drawMode >= 7) {
				drawMode -= 7;
			}
			RangeRenderUtil.ensureRenderer();

			// Converts relative position and size into pixels, rounding half up; for example, left
			// 0.1 with width2 200 gives x = 20.
			Rectangle clipRect = new Rectangle((int) (left * width2 + 0.5), (int) (top * height2 + 0.5),
					(int) (width * width2 + 0.5), (int) (height * height2 + 0.5));
			// The range-object and preview flags are global. Preview is saved and restored and
			// object mode is turned back off, so other renders are not affected by this draw.
			RangeRenderUtil.setRangeObjectMode(true);
			boolean pre = RangeRenderUtil.isPreview2();
			RangeRenderUtil.setPreviewMode(false);
			RangeRenderUtil.paintRangeInRectWithScale(null, canvas, clipRect, this, true, width2, height2, drawMode);
			RangeRenderUtil.setPreviewMode(pre);
			RangeRenderUtil.setRangeObjectMode(false);
			RangeRenderUtil.unlockRenderers();
		}
	}

	@Override
	public void paintLinkRangeModel(SpreadsheetBook book, Canvas canvas, Graphics gcanvas, Rectangle rect,
			boolean hideGridLine, float vscl) {
		RangeRenderUtil.paintRangeWithScale(book, gcanvas, rect, this, hideGridLine, vscl);
	}

	@Override
	public void paintLinkRangeModel(SpreadsheetBook book, Canvas canvas, Graphics gcanvas, Rectangle rect, boolean hideGridLine,
			float hscl, float vscl, int drawMode) {
		RangeRenderUtil.paintRangeInRectWithScale(book, gcanvas, rect, this, hideGridLine, hscl, vscl, drawMode);
	}

	/**
	 * Builds a fresh instance that shares the owner's book and copies its name and attributes.
	 * Range coordinates stay at their -1 defaults, and the copy registers as a listener when a
	 * book exists.
	 */
	public LinkRangeModel partlyClone(Object owner) {
		LinkRangeValue rangeValue = new LinkRangeValue();
		if (owner instanceof LinkRangeModel) {
			LinkRangeValue value = (LinkRangeValue) owner;
			rangeValue.bookName =  value.getBookName();
			rangeValue.book = value.book;
			rangeValue.others   = value.others.clone();
			if (rangeValue.book != null) {
				rangeValue.book.addTableModelListener(rangeValue);
			}
		}
		return rangeValue;
	}

	@Override
	public void prepareMove(DoorsSheet dests, int fromRow, DoorsSheet destw, int toRow, int dRow, int length) {
	}

	public long readContent(BinderFile doorsFile, long offset, DoorsSheet objectSheet, int partId, int fullPropertyId)
			throws IOException {
		return 0;
	}

	/**
	 * Clears the size cache keys and the six measured border widths, so the next size query
	 * recomputes. While ini is set (inside setValue) it does nothing.
	 */
	public void resetInit() {
		if (!ini) {
			beforeHScale=0;
			beforeVScale = 0;
			hScale100P=0;
			vScale100P=0;
			leftBorderWidth = -1;
			rightBorderWidth = -1;
			topBorderWidth = -1;
			bottomBorderWidth = -1;
			repeatBottomBorderWidth = -1;
			repeatRightBorderWidth = -1;
		}
	}

	@Override
	public void resetSize(float width, float height) {

	}

	@Override
	public void resetSize(float cellWidth, float cellHeight, float x, float y, double angle) {

	}

	/**
	 * Re-resolves the book by the new name. The listener moves from the old book to the new one
	 * only when isAddTableChange is set, and a name that matches no open book leaves book null.
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
		DoorsWorkbook doorsBook = DoorsRegistry.findBook(bookName);
		if (isAddTableChange && book != null) {
			book.removeTableModelListener(this);
		}
		book = (doorsBook == null) ? null : doorsBook.getDocumentInfo();
		if (isAddTableChange && book != null) {
			book.addTableModelListener(this);
		}
		resetInit();
	}

	/**
	 * Sets or clears bit 2 of attribute 16251. An unset value starts from 0, so the other flags
	 * begin cleared.
	 */
	@Override
	public void setBoth(boolean bothState) {
		int value = getExtAttrValue(16251);
		if (!SheetUtils.checkFlag(value)) {
			value = 0;
		}
		if (bothState) {
			value = (value | 2);
		} else {
			value = (value & 0xfd);
		}
		setExtAttrValue(16251, value);
		resetInit();
	}

	/**
	 * 设定整体缩放值
	 * 
	 */
	public void setBothScale(float bothScale) {
		int value = (int) (bothScale * 100 + 0.5);
		setExtAttrValue(16259, value);
		resetInit();
	}

	public void setBottomBorderWidth(int bottomBorderWidth) {
		this.bottomBorderWidth = bottomBorderWidth;
	}

	
	/**
	 * Inverse of getColumnWidth. The displayed width for a column is converted back into a sheet
	 * width by dividing out the horizontal scale; for example, 96 at 1.5 stores 64.
	 */
	public void setColumnWidth(int col, int width, Document2 document) {
		Worksheet worksheet = getSheet();
		if (worksheet == null || worksheet.getSheetChartFlag())
			return;
		
		if (col < 0)
			return;
		
		// The row-header width was folded into the first column's displayed width, so it is taken
		// out before converting.
		if (hasHeader() && col == getStartColumn()) {
			int rowHeaderWidth = CellGeometry.getRowHeaderWidth(worksheet.getBook(), getEndRow(), getHoriScale());
			width -= rowHeaderWidth;
		}

 		// A width of zero or less hides the column instead of storing a width.
 		if (width <= 0) {
			worksheet.setColumnHide(col, true);
		} else {
			worksheet.setColumnWidth(col, (int) (width / getHoriScale() + 0.5), true);
			// A hidden column is revealed; otherwise PasteLinkHelper.unlinkColumn is called for
			// it.
			if (worksheet.isColumnHide(col))
				worksheet.setColumnHide(col, false);
			else
				PasteLinkHelper.unlinkColumn(col, worksheet);
		}
		((SSShapeObjectManager) worksheet.getShapeModel()).getAutoShapeUtil().hideAll();
		resetInit();
	}

	public void setCommentContent(char[][] commentContent) {
		this.commentContent = commentContent;
	}

	public void setCompatibleIndex(long value) {

	}

	@Override
	public void setContainer(View contain) {

	}

	/**
	 * Sets or clears bit 1 of attribute 16251. Unlike the other flag setters it does not call
	 * resetInit, since display does not enter the size computation.
	 */
	@Override
	public void setDisplay(boolean displayFlag) {
		int value = getExtAttrValue(16251);
		if (!SheetUtils.checkFlag(value)) {
			value = 0;
		}
		if (displayFlag) {
			value = (value | 1);
		} else {
			value = (value & 0xfe);
		}
		setExtAttrValue(16251, value);
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
		resetInit();
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
		resetInit();
	}

	/**
	 * All extended attributes pass through here; the array is reassigned with whatever
	 * SheetUtils.sliceShortArray returns.
	 */
	@Override
	public void setExtAttrValue(int attrIndex, int value) {
		others = SheetUtils.sliceShortArray(others, attrIndex, value);
	}

	@Override
	public void setFitToCell(boolean fitToCell) {
		int value = getExtAttrValue(16251);
		if (!SheetUtils.checkFlag(value)) {
			value = 0;
		}
		if (fitToCell) {
			value = (value | 4);
		} else {
			value = (value & 0xfb);
		}
		setExtAttrValue(16251, value);
		resetInit();
	}

	public void setHasGrid(boolean hasGrid) {
		this.hasGrid = hasGrid;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
		resetInit();
	}

	/**
	 * 设定横向缩放值
	 * 
	 */
	public void setHoriScale(float horiScale) {
		int value = (int) (horiScale * 100 + 0.5);
		setExtAttrValue(16257, value);
		resetInit();
	}

	/**
	 * Values are clamped into 0..2, so for example -1 stores 0 and 5 stores 2.
	 */
	public void setHorizontalAlign(int alignValue) {
		if (alignValue < 0) {
			alignValue = 0;
		} else if (alignValue > 2) {
			alignValue = 2;
		}
		setExtAttrValue(16252, alignValue);
		
		resetInit();
	}
	
	/**
	 * Bit 1 of attribute 16648; it does not touch the size caches.
	 */
	@Override
	public void setIsCamera(boolean isCamera) {
        int value = getExtAttrValue(16648);
        if (!SheetUtils.checkFlag(value)) {
            value = 0;
        }
        if (isCamera) {
            value = (value | 1);
        } else {
            value = (value & 0xfe);
        }
        setExtAttrValue(16648, value);
	}


	public void setIsComment(boolean isComment) {
		this.isComment = isComment;
	}

	@Override
	public void setLeftBorderWidth(int leftBorderWidth) {
		this.leftBorderWidth = leftBorderWidth;
	}

	@Override
	public void setLeftMargin(int leftMargin) {
		// Negative margins are stored as 0.
		leftMargin = leftMargin < 0 ? 0 : leftMargin;
		setExtAttrValue(16254, leftMargin);
		resetInit();
	}

	public void setLinkFlag(int flag) {
        link = flag;
	}

	@Override
	public void setOriginRange(int gap) {
		setExtAttrValue(32702, gap);
		resetInit();
	}

	public void setPreviewRange(boolean isPreviewRange) {
		this.isPreviewRange = isPreviewRange;
	}

	public void setRangeLeftBorderWidth(int rangeLeftBorderWidth) {
		this.rangeLeftBorderWidth = rangeLeftBorderWidth;
	}

	public void setRangeTopBoderWidth(int rangeTopBoderWidth) {
		this.rangeTopBoderWidth = rangeTopBoderWidth;
	}

	@Override
	public void setRepeatBottomBorderWidth(int repeatBottomBorderWidth) {
		this.repeatBottomBorderWidth = repeatBottomBorderWidth;
	}

	public void setRepeatColumns(int startColumn, int endColumn) {
		this.repeatStartColumn = startColumn;
		this.repeatEndColumn = endColumn;
		resetInit();
	}

	@Override
	public void setRepeatRightBorderWidth(int repeatRightBorderWidth) {
		this.repeatRightBorderWidth = repeatRightBorderWidth;
	}

	public void setRepeatRows(int startRow, int endRow) {
		this.repeatStartRow = startRow;
		this.repeatEndRow = endRow;
		resetInit();
	}

	@Override
	public void setRightBorderWidth(int rightBorderWidth) {
		this.rightBorderWidth = rightBorderWidth;
	}

	/**
	 * Values are clamped into 0..3.
	 */
	public void setRotation(int rotateIndex) {
		if (rotateIndex < 0) {
			rotateIndex = 0;
		} else if (rotateIndex > 3) {
			rotateIndex = 3;
		}
		setExtAttrValue(16256, rotateIndex);
		resetInit();
	}

	/**
	 * Only SSLinkObject instances are taken. The book comes from the link's binder, so a book the
	 * registry cannot find can still be attached. The listener is always removed from the old book
	 * but added to the new one only when isAddTableChange is set.
	 */
	@Override
	public void setSSLinkObj(RangeLinkable linkObj) {
		if(linkObj instanceof SSLinkObject) 
		{
			this.linkObj = (SSLinkObject) linkObj;
			bookName = linkObj.getSourceBinderName();
			if (book != null) {
				book.removeTableModelListener(this);
			}
			book     = linkObj.getBinder().getDocumentInfo();
			if (isAddTableChange && book != null) {
				book.addTableModelListener(this);
			}
		}
	}

	@Override
	public void setSheetID(int sheetId) {
		this.sheetID = sheetId;
		resetInit();
	}

	@Override
	public void setSolidObject(Object obj) {
		shape = (ShapeObject) obj;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
		resetInit();
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
		resetInit();
	}

	@Override
	public void setTopBorderWidth(int topBorderWidth) {
		this.topBorderWidth = topBorderWidth;
	}

	@Override
	public void setTopMargin(int topMargin) {
		topMargin = topMargin < 0 ? 0 : topMargin;
		setExtAttrValue(16255, topMargin);
		resetInit();
	}

    /**
     * Configures a preview from page setup data. ini suppresses cache clearing in every setter,
     * and the repeat area, grid, headings and page alignment come from unitUtil.
     */
    public void setValue(SpreadsheetBook src, int sheetId, int sRow, int sCol, int eRow, int eCol, int sRepRow, int eRepRow, int sRepCol, int eRepCol, float scale, DoorsUnitUtil unitUtil) {
    	ini = true;
		this.sheetID     = sheetId;
		this.startRow    = sRow;
		this.startColumn = sCol;
		this.endRow      = eRow;
		this.endColumn   = eCol;
		setPreviewRange(true);
		setBoth(true);
		// Cleared before setBookName runs below, so this preview does not register as a listener
		// of the source book there.
		isAddTableChange = false;
		setDisplay(true);
		setHoriScale(scale);
		setVertScale(scale);
		setBothScale(scale);
		setRepeatRows(sRepRow, eRepRow);
		setRepeatColumns(sRepCol, eRepCol);
		setHasGrid(unitUtil.isPrintGridlines());
		setHasHeader(unitUtil.isPrintHeadings());
		setVerticalAlign(unitUtil.getPageVerticalAlign());
		setHorizontalAlign(unitUtil.getPageHorizontalAlign());
		setBookName(src.getBookName());
		// ini must be cleared before this final resetInit, otherwise the call would do nothing.
		ini = false;
		resetInit();
	}
    
	@Override
	public void setVertScale(float vertScale) {
		int value = (int) (vertScale * 100 + 0.5);
		setExtAttrValue(16258, value);
		resetInit();
	}

	public void setVerticalAlign(int alignValue) {
		if (alignValue < 0) {
			alignValue = 0;
		} else if (alignValue > 2) {
			alignValue = 2;
		}

		setExtAttrValue(16253, alignValue);
		resetInit();
	}
	
	public void setWrapObjectCol(int wrapObjectCol) {
        this.wrapObjectCol = wrapObjectCol;
	}
	@Override
	public void stopEdit(ViewGroup arg0) {

	}

	/**
	 * Clears the caches on any event bit from 0x4 through 0x2000, which equals (event & 0x3FFC) !=
	 * 0. Events carrying only 0x1 or 0x2 leave the caches alone.
	 */
	@Override
	public void tableChanged(final ETableModelEvent e) {
		long event = e.getEvents();
		// 表格结构或数据变化时清除尺寸缓存
		if ((event & 4L) != 0 || (event & 8L) != 0
				|| (event & 0x10L) != 0 || (event & 0x20L) != 0
				|| (event & 0x40L) != 0 || (event & 0x80L) != 0
				|| (event & 0x100L) != 0 || (event & 0x200L) != 0
				|| (event & 0x400L) != 0 || (event & 0x800L) != 0
				|| (event & 0x1000L) != 0 || (event & 0x2000L) != 0) {
			resetInit();
		}

	}

	/**
	 * Plain-text dump of the range, used when no sheet is resolved and also for cell output. Each
	 * cell is followed by two spaces and each row ends with a newline. Numbers use the sheet's
	 * number format, and formulas show as text when display formulas is on.
	 */
	public String toString() {
		Worksheet worksheet = getSheet();
		if (worksheet == null) {
			return "<<" + IconStrings.iconTitle + ">>";
		} else {
			StringBuffer sb = new StringBuffer();
			boolean isDisplayFormulas = worksheet.getDisplayFormulas();
			int startRow = getStartRow();
			int endRow = getEndRow();
			int startColumn = getStartColumn();
			int endColumn = getEndColumn();

			for (int row = startRow; row <= endRow; row++) {
				for (int col = startColumn; col <= endColumn; col++) {
					CellModel cell = worksheet.getCell(row, col);
					if (cell != null) {
						String s = null;
						Object value = cell.getCellValue();
						// A cell whose value is null also skips the two-space separator, while a
						// missing cell still gets one, so columns can shift in the text.
						if (value == null)
							continue;
						if (value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Float) {
							s = NumberFormatUtil.format(worksheet, row, col).getText();
							sb.append(s);
						} else if (value instanceof SheetFormula) {
							SheetFormula formula = (SheetFormula) value;
							Object o = formula.getValue();
							if (isDisplayFormulas) {
								s = FormulaText.formulaToText(formula, worksheet, row,
										col);
								sb.append(s);
							} else if(o instanceof LinkRangeModel) {
								sb.append("<<").append(IconStrings.iconTitle).append(">>");
							} else if (o instanceof java.lang.Integer || o instanceof java.lang.Long
									|| o instanceof java.lang.Double || o instanceof java.lang.Float) {
								s = NumberFormatUtil.format(worksheet, row, col).getText();
								sb.append(s);
							} else {
								s = formula.getValueString();
								sb.append(s);
							}
						} else if (value != null) {
							s = value.toString();
							sb.append(s);
						}
					}
					sb.append("  ");
				}
				sb.append("\n");
			}
			return sb.toString();
		}
	}

    public long writeContent(BinderFile doorsFile, DoorsSheet objectSheet, int partId, int fullPropertyId)
    	throws IOException {
		return 0;
	}
}

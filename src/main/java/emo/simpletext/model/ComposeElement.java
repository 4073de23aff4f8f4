/*
 * Models a paragraph-like element that spans a block of rows in a DoorsSheet. Column 0 of each row
 * holds a child Element2 and the later columns hold Text runs, while the element itself sits on
 * sheet row 23 at a column that is written back into its rows' ElementSetter objects. Offsets,
 * lengths and child lookup are derived from the column-0 children, and a cached row index speeds
 * up repeated lookups. Paragraph formatting is an ID into the shared attribute library under type
 * 268435468. Per-element extras such as a position ID, an SC counter and revision attribute IDs
 * are kept in a short array of key/low/high triples.
 */
package emo.simpletext.model;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.AbstractDoorsObject;
import emo.doors.BasicRange;
import app.editor2.Disposable2;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ByteBuffer;
import emo.doors.file.PrimitiveBytes;
import emo.doors.AttrUtil;

public class ComposeElement extends BasicRange implements Element2, Disposable2 {
    /**
     * Last row returned by getChildIndex; it is transient and starts at 0, so it is only trusted
     * when it lies inside the current start/end row window.
     */
    private transient int cacheIndex;                                 // 缓存的段落Index，减少一次offset和段落的映射
    /**
     * Grows on demand in setTempData; reading an index past its length gives null.
     */
    private transient Object[] tempData;                              // 临时的数据结构
    /**
     * Flat triples of key, low short and high short, read and written by key through AttrUtil and
     * AttributeUtil; null when there are no extras.
     */
    private short[] others;                                           // ComposeElement 中的基本的扩展数据
    private transient DoorsSheet sheet;// ComposeElement 的element所在的sheet
    /**
     * The constructor adds one library reference for this ID, and setAttrsID(int, Document2) moves
     * that reference to the new ID.
     */
    private int shareAttr;                                      // ComposeElement 在样式仓库中的ID
    private short type;                                       // ComposeElement 的类型
    /**
     * Decides whether setDataByPointer registers the element with addPaintElement or addElement.
     */
    private transient boolean isPaintEle;                            // 是否作为绘制元素加入sheet

    public ComposeElement() {
    }

    /**
     * 克隆元素
     */
    @Override
    public DoorsAttribute clone(DoorsSheet targetSheet, int targetId, DoorsSheet paraSheet, int paraStamp, int flag) {
        // Passes posMove false, so elements of a deep-clone type also get their row contents
        // copied.
        return clone(targetSheet, targetId, paraSheet, paraStamp, flag, false);
    }

    /**
     * 删除完成时的一些释放动作
     */
    @Override
    public void dispose() {
        // getOffsetCol returns -1 when sheet is null, so this clearing step never writes to a null
        // sheet even though it runs before the null check.
        if (this.getElementType() == 350) {
            int offsetCol = getOffsetCol();
            if (offsetCol >= 0) {
                sheet.setElement(getRangeRow(), offsetCol, null);    // 清除段落行上对应列的元素
            }
        }
        if (sheet == null) {
            return;
        }
        // A positive SC counter keeps the element alive: rows, sheet and extras are all left in
        // place.
        if (getSc() > 0) {
            return;
        }
        // Rows are removed only while the first row's column 0 still holds an object, so rows that
        // are already gone are not removed twice.
        if (getRowCount() > 0 && ElementUtil.getObject(sheet, getStartRow(), 0) != null) {
            ElementUtil.removeRows(sheet, this, getStartRow(), getRowCount());
        }
        // Once sheet is null, getStartOffset and getEndOffset end up in their catch blocks and
        // throw IllegalStateException.
        sheet = null;
        others = null;
        clearTempData();
    }

    /**
     * 获取段落在文档中的偏移值
     */
    @Override
    @Deprecated
    public int getAddress(Document2 doc) {
        // Converts the start character offset back into a paragraph row through ElementFactory.
        long l = getStartOffset(doc);
        return ElementFactory.getParagraphRow(doc, l);
    }

    @Override
    public AttributeSet2 getAttributes() {
        return this;
    }

    @Override
    public short[] getAttributesForFC(Document2 doc) {
        // Base attributes come from the library and are merged with the extras; an empty extras
        // array is treated like null.
        short[] attrs = doc.getSharedAttrLib().getAttrs(268435468, getSharedAttrIndex());
        if (others != null && others.length > 0) {
            return AttributeUtil.mergeAttributes(attrs, others);
        } else {
            return attrs;
        }
    }

    /**
     * 获取段落在样式仓库中的样式ID
     */
    @Override
    public int getAttrsID() {
        return shareAttr;
    }

    // 获取段落的文字方向
    @Override
    public byte getBidiDirection(Document2 doc) {
        return (byte) doc.getAttributeStyleManager().getDirection(this);
    }

    @Override
    public Element2 getChild(Document2 doc, long v) {
        // Resolves the offset to a sheet row, then returns the child kept in column 0 of that row.
        int p = (int) getChildIndex(doc, v);
        return (Element2) sheet.getElement(p, 0);
    }

    @Override
    public long getChildIndex(Document2 doc, long v) {
        // s and e bound the rows, with e exclusive.
        int s = getStartParaRow(doc);
        int e = getEndParaRow(doc);
        int p;
        Element2 child;
        long from, to;

        // The cached row spans from its child's start offset to the next row's start offset, or to
        // its own end offset on the last row. On a miss the window is narrowed to one side: for
        // example, with rows 5 to 8, cache 6, row 6 starting at 100 and row 7 at 140, v=120
        // returns 6, v=150 searches rows 7 to 8, and v=80 searches row 5.
        if (s <= cacheIndex && cacheIndex < e) { // check the cache
            p = cacheIndex;
            child = (Element2) sheet.getElement(p, 0);
            from = child.getStartOffset(doc);
            int i = p + 1;
            if (i < e) {
                to = ((Element2) sheet.getElement(i, 0)).getStartOffset(doc);
            } else {
                to = child.getEndOffset(doc);
            }
            if (from <= v && v < to) {
                return p;
            }
            if (v >= from) {
                s = i;
            } else {
                e = p;
            }
        }
        // An empty window returns the row just below e without searching: with cache on last row 8
        // and v past its end, s becomes 9, which equals e, so 8 is returned.
        if (s >= e) {
            return (e - 1);
        }
        // The search result is stored so the next call, usually for a nearby offset, hits the fast
        // path.
        cacheIndex = ElementUtil.findChildIndex(doc, sheet, s, e, v);
        return cacheIndex;
    }

    @Override
    public Element2 getChildOfIndex(Document2 doc, long v) {
        // The index is used directly as a sheet row; unlike getChildIndex, no offset is resolved.
        int p = (int) v; // 子元素直接通过行来进行索引
        return (Element2) sheet.getElement(p, 0);
    }

    @Override
    public long getEndIndex(Document2 doc) {
        // Converts the exclusive end row into the last valid row index.
        return getEndParaRow(doc) - 1;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        try {
            // The end offset is the end of the last row's child. On any failure, a diagnostic is
            // built that stops at the first row with no columns and notes rows whose column 0 is
            // not an Element2; it is then thrown as IllegalStateException.
            return ((Element2) sheet.getElement(getEndParaRow(doc) - 1, 0)).getEndOffset(doc);
        } catch (Exception ex) {
            String msg = "" + sheet;
            if (sheet != null) {
                for (int i = getStartParaRow(doc); i < getEndParaRow(doc); i++) {
                    int cc = ElementUtil.getColumnCount(sheet, i);
                    if (cc == 0) {
                        msg += ";行:" + i + "数据空!";
                        break;
                    }
                    for (int j = 0; j < cc; j++) {
                        Object object = ElementUtil.getObject(sheet, i, 0);
                        if (!(object instanceof Element2)) {
                            msg += ";行:" + i + "列:" + j + "数据不正确" + ex;
                        }
                    }
                }
            } else {
                msg += ";根据Sheet ID ， DoorsSheet 取不到!";
            }
            throw new IllegalStateException(msg);
        }
    }

    public int getEndParaRow(Document2 doc) {
        // The range end row is stored inclusive; adding one gives the exclusive paragraph end row
        // that every loop here uses as its bound.
        return range2Ele(getEndRow());
    }

    @Override
    public long getLength(Document2 doc) {
        // Needs two child lookups, and either one can throw IllegalStateException.
        return getEndOffset(doc) - getStartOffset(doc);
    }

    @Override
    public byte getLevel(Document2 doc) {
        return getBidiDirection(doc);
    }

    public long getLocation(Document2 document) {
        // The position ID is stored under key 2 of the extras and is mapped to a document position
        // through getPM.
        int position = AttrUtil.getInt(others, 2);
        return document.getPM().getPosition(position);
    }

    @Override
    public long getNextIndex(Document2 doc, long index) {
        // Indexes are sheet rows, so neighbours are plain plus or minus one with no bounds check.
        return index + 1;
    }

    @Override
    public long getPrevIndex(Document2 doc, long index) {
        return index - 1;
    }

    public DoorsSheet getSheet() {
        return sheet;
    }

    @Override
    public long getSize(Document2 doc) {
        // Packs the start row into the high 32 bits and the exclusive end into the low 32 bits,
        // for example start 5 and end 9 give 21474836489. The cast to long comes before the shift
        // because an int shifted by 32 would not shift at all.
        long start = (long)getStartParaRow(doc);
        long end = getEndParaRow(doc);
        return (start << 32) + end;
    }

    @Override
    public long getStartIndex(Document2 doc) {
        return getStartParaRow(doc);
    }

    @Override
    public long getStartOffset(Document2 doc) {
        try {
            // Works like getEndOffset, but a NullPointerException, such as an empty column 0 on
            // the start row, also appends a note naming that row.
            return ((Element2) sheet.getElement(getStartParaRow(doc), 0)).getStartOffset(doc);
        } catch (Exception ex) {
            String msg = "" + sheet;
            if (sheet != null) {
                for (int i = getStartParaRow(doc); i < getEndParaRow(doc); i++) {
                    int cc = ElementUtil.getColumnCount(sheet, i);
                    if (cc == 0) {
                        msg += ";行:" + i + "数据空!";
                        break;
                    }
                    for (int j = 0; j < cc; j++) {
                        Object object = ElementUtil.getObject(sheet, i, 0);
                        if (!(object instanceof Element2)) {
                            msg += ";行:" + i + "列:" + j + "数据不正确" + ex;
                        }
                    }
                }
            } else {
                msg += ";根据Sheet ID ， DoorsSheet 取不到!";
            }
            if (ex instanceof NullPointerException) {
                msg += ";行:" + getStartParaRow(doc) + "列:0数据不存在" + ex;
            }
            throw new IllegalStateException(msg);
        }
    }

    public int getStartParaRow(Document2 doc) {
        // The range start row is already the paragraph start row, so unlike the end row it needs
        // no conversion.
        return getStartRow();
    }

    @Override
    public byte getType(Document2 doc) {
        return 2;
    }

    /**
     * 设置段落在样式仓库中的ID
     */
    public void setAttrsID(int nattr) {
        // Replaces the ID without touching library reference counts, unlike the overload that
        // takes a Document2.
        shareAttr = nattr;
    }

    /**
     * 将本元素放到所在sheet的段落行上
     */
    public int setDataByPointer(Document2 doc) {
        // If the element is already on row 23, its column is reused; otherwise it is appended. The
        // column is written into the rows' ElementSetter so getOffsetCol can find it, and the
        // document then records the paragraph end offset.
        int c = isExist(sheet);
        int r = getRangeRow();
        if (c >= 0) {
            sheet.setElement(r, c, this);
        } else {
            // 绘制元素与普通元素分别加入
            c = isPaintEle ? sheet.addPaintElement(r, this) :  sheet.addElement(r, this);
        }
        setOffsetCol(c);
        if (doc != null) {
            doc.addParaEndOffset(doc, this);
        }
        return c;
    }

    public ComposeElement(DoorsSheet s, int startRow, int endPrgRow, int a, short type) {
        // Elements built this way are never paint elements.
        this(s, startRow, endPrgRow, a, type, false);
    }

    /**
     * 克隆段落元素，posMove 为 true 时不复制段落内的行数据
     */
    public ComposeElement clone(DoorsSheet targetSheet, int targetId, DoorsSheet paraSheet, int paraStamp, int flag,
                                boolean posMove) {
        // super.clone is shallow, so shareAttr is reset to 0 before the merge, and the extras and
        // temp data are detached from the source below.
        ComposeElement copy = (ComposeElement) super.clone();
        copy.shareAttr = 0;

        if (others != null) {
            copy.others = others.clone();
        }

        // targetSheet is the sheet being copied from and paraSheet the destination; s1 and s2 are
        // their workbooks' attribute libraries.
        SharedAttrLib s1 = targetSheet.getParent().getSharedAttrLib();
        SharedAttrLib s2 = paraSheet.getParent().getSharedAttrLib();

        // Copies the source's attribute block between the two libraries under the given flag and
        // yields an ID for the merge that follows.
        int shareAttr = SharedAttrLib.copyAttr(s1, s2, 268435468, this.shareAttr, flag);
        // 样式内容复制处理
        copy.setSharedAttrIndex(s1, s2, shareAttr, flag, flag);
        // 扩展属性块的Copy
        copy.others = AttrUtil.cloneOthers(others, targetSheet.getAuxSheet(), paraSheet, flag);

        // 设置段落所在的Sheet
        copy.sheet = paraSheet;

        // Row contents are copied only for types 350 and 10000, only when posMove is false, and
        // only when getFlag(flag) is not 3.
        if (isDeepClone() && posMove == false && AbstractDoorsObject.getFlag(flag) != 3) {
            // Row Clone
            int startParaRow = getStartParaRow(null);
            int endParaRow = getEndParaRow(null);
            // The widest source row is used as the column width when allotRange reserves the same
            // number of fresh rows in paraSheet for the copy.
            int lastRow = targetSheet.getMaxColumn(startParaRow, endParaRow);
            paraSheet.allotRange(copy, getRowCount(), lastRow);

            // 新段落的起始行
            int copyStartRow = copy.getStartParaRow(null);

            int tempRow;
            int rangeColumnCount;
            Object orginElement;
            Object cloneElement;

            // 源的元素逐行复制
            for (int rank = startParaRow; rank < endParaRow; rank++) {
                tempRow = targetSheet.getColumnCount(rank);
                // Holds the destination row, not a column count: with source rows 10 to 12 and the
                // copy starting at row 40, source row 11 lands on row 41.
                rangeColumnCount = copyStartRow + rank - startParaRow;
                // 将element clone到Range中
                for (int j = 0; j < tempRow; j++) {
                    orginElement = targetSheet.getElement(rank, j);
                    // Each cell, including the column-0 child and the Text runs, is copied with
                    // copyUnit for the destination sheet and row.
                    cloneElement = AttrUtil.copyUnit(orginElement, targetSheet, rank, paraSheet, rangeColumnCount, flag);
                    paraSheet.setElement(rangeColumnCount, j, cloneElement);
                }
            }

            // Type 10000 copies its rows but is not registered on row 23.
            if (getElementType() != 10000) {
                copy.setDataByPointer(null, paraSheet);
            }
        }

        // tempData was shared by the shallow clone, so the copy starts with none.
        copy.tempData = null;

        return copy;
    }

    public void dispose(Document2 doc) {
    }

    /**
     * 根据文档的修订显示模式获取段落属性
     */
    @Override
    public short[] getAttributes(Document2 doc) {
        SharedAttrLib sl = doc.getSharedAttrLib();
        // Picks the revision ID for the view mode and falls back to the shared index when the
        // library has no attributes for that ID.
        short[] attrs = sl.getAttrs(268435468, getAttrsID_Revision(doc.getRevisionViewMode()));
        if (attrs == null) {
            attrs = sl.getAttrs(268435468, getSharedAttrIndex());
        }
        return attrs;
    }

    /**
     * 根据文档的修订显示模式取相应的AttrsID
     */
    public int getAttrsID(Document2 doc) {
        return getAttrsID_Revision(doc.getRevisionViewMode());
    }

    @Override
    public DoorsSheet getSheet(Document2 doc) {
        return sheet;
    }

    @Override
    public void setAttrsID(int nattr, Document2 doc) {
        // Moves the library reference from the old ID to the new one before switching; without a
        // workbook only the field changes.
        DoorsWorkbook binder = sheet.getParent();
        if (binder != null) {
            SharedAttrLib s2 = binder.getSharedAttrLib();
            // 共享属性库的引用处理
            s2.updateAttrRef(268435468, shareAttr, sheet.getSheetId(), 268435468, nattr, sheet.getSheetId());
        }
        shareAttr = nattr;
    }

    public int setDataByPointer(Document2 doc, DoorsSheet s) {
        // setOffsetCol still reads the sheet field, so s must be that same sheet; clone sets
        // copy.sheet to paraSheet before calling this.
        int c = isExist(s);
        int r = getRangeRow();
        if (c >= 0) {
            s.setElement(r, c, this);
        } else {
            // 绘制元素与普通元素分别加入
            c = isPaintEle ? s.addPaintElement(r, this) : s.addElement(r, this);
        }

        setOffsetCol(c);
        if (doc != null) {
            doc.addParaEndOffset(doc, this);
        }
        return c;
    }

    public ComposeElement(DoorsSheet sheet, int startRow, int endParaRow, int paraStamp, short type, int positionID) {
        this(sheet, startRow, endParaRow, paraStamp, type);
        // A positionID of -1 means there is no position, so the extras stay untouched.
        if (positionID != -1) {
            others = AttributeUtil.setAttr(others, 2, positionID);
        }
    }

    public ComposeElement(DoorsSheet sheet, int startRow, int endParaRow, int paraStamp, short type, boolean isPaintEle) {
        this.sheet = sheet;
        set(startRow, -1, ele2Range(endParaRow), -1); // 初始化的时候直接设置段落范围
        this.shareAttr = paraStamp;
        this.type = type;
        this.isPaintEle = isPaintEle;
        // Each constructed element counts one reference on its attribute ID; the sheet and its
        // parent workbook must be non-null here.
        sheet.getParent().getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435468, paraStamp, sheet.getSheetId()); // 添加引用值
    }

    private static int ele2Range(int endParaRow) {
        return endParaRow - 1;
    }

    /**
     * 修订显示模式为2或3时，取扩展属性中修订记录的属性ID
     */
    private int getAttrsID_Revision(int mode) {
        // Scans the extras in triples. In modes 2 and 3, the first entry with key 16362 supplies a
        // low and high short, which packPair joins into the ID; any other mode uses the shared
        // index.
        int sharedAttrID = getSharedAttrIndex();
        short[] otherAttr = getOtherAttr();
        if (otherAttr != null) {
            for (int i = 0; i < otherAttr.length; i += 3) {
                if (otherAttr[i] == 16362) { // 修订属性
                    if (mode == 2 || mode == 3) {
                        short attrsIDLow = otherAttr[i + 1];
                        short attrsIDHigh = otherAttr[i + 2];
                        return ShortTableSearch.packPair(attrsIDLow, attrsIDHigh);
                    }
                }
            }
        }
        return sharedAttrID;
    }

    // 是否需要连同段落内的行数据一起克隆
    private boolean isDeepClone() {
        // These two types carry their row contents along when cloned.
        return this.getElementType() == 350
                || this.getElementType() == 10000;
    }

    private int isExist(DoorsSheet s) {
        // Identity scan across row 23; returns -1 when the element is not present there.
        int max = s.getColumnCount(23);
        for (int j = 0; j < max; j++) {
            if (this == (s.getElement(23, j))) {
                return j;
            }
        }
        return -1;
    }

    private static int range2Ele(int endPrgRow) {
        // Inverse of ele2Range: an inclusive range end of 8 becomes paragraph end row 9.
        return endPrgRow + 1;
    }

    /**
     * 读取文档时的调用
     */
    @Override
    public void adjustAfterOpen(DoorsSheet operator, int start, int end) {
        // Only the transient sheet reference needs restoring after reading; start and end are
        // unused.
        sheet = operator;
    }

    /**
     * 当段落添加进文档中，需要更新在样式仓库的引用
     */
    public void assignSharedAttr() {
        // Adds one library reference for the current ID, in the same way the constructor does.
        DoorsWorkbook binder = sheet.getParent();
        if (binder != null) {
            binder.getSharedAttrLib().updateAttrRef(-1, -1,
                    -1, 268435468, shareAttr, sheet.getSheetId());
        }
    }

    public void changeSC(int value) {
        // The counter is a read-modify-write on key 16291. Because getSc clamps negatives to 0, an
        // SC of 1 followed by decreaseSC(3) stores -2 but reads back as 0.
        setSc(getSc() + value);
    }

    @Override
    public void clear(DoorsSheet s, int height, int flag) {
        // Clearing is handled entirely by AttrUtil.clearElement.
        AttrUtil.clearElement(s, this, flag);
    }

    public void clearTempData() {
        if (tempData == null) {
            return;
        }
        // Slots are nulled before the array is dropped, releasing the objects even if the array is
        // still referenced elsewhere.
        for (int i = 0; i < tempData.length; i++) {
            tempData[i] = null;
        }
        tempData = null;
    }

    /**
     * 用于扩展的Clone操作
     */
    public short[] cloneOtherAttr() {
        // Copies the extras inside the same aux sheet with flag -1.
        return AttrUtil.cloneOthers(others, sheet.getAuxSheet(), sheet.getAuxSheet(), -1);
    }

    /**
     * 共享属性块的内部clone
     */
    public int cloneShareAttr() {
        SharedAttrLib s1 = sheet.getParent().getSharedAttrLib();
        // Makes a copy within this element's own library and returns the new ID without assigning
        // it.
        return SharedAttrLib.copyAttr(s1, s1, 268435468, shareAttr, -1);
    }

    public void decreaseSC(int value) {
        setSc(getSc() - value);
    }

    @Override
    public int getAttrType() {
        return 268435468;
    }

    @Override
    public byte[] getBytes(DoorsSheet parent, int resType) {
        // Writes are bracketed by adjustBeforeSave and adjustAfterSave. The byte order is base
        // range data, the shared attribute block, the optional extras, then a trailing 2-byte
        // type.
        adjustBeforeSave(parent, -1, -1);
        ByteBuffer buf = new ByteBuffer();
        byte[] bs;
        // 写入属性
        bs = super.getBytes(parent, resType);
        if (bs != null) {
            buf.write(bs);
        }

        // 写入共享属性块
        bs = parent.getParent().getSharedAttrLib().serializeAttr(268435468, shareAttr, true, resType);
        buf.write(bs);

        // 其他扩展属性内容
        bs = AttrUtil.toBytes(others, parent, resType);
        if (bs != null) {
            buf.write(bs);
        }

        // 写入Type
        buf.reserve(2);
        // reserve grows size by 2, so size - 2 addresses exactly the reserved slot.
        PrimitiveBytes.writeShort(buf.data, buf.size - 2, type);

        adjustAfterSave(parent, -1, -1);
        return buf.toByteArray();// 构建属性数据
    }

    public int getDoorsObjectSize() {
        // The extras count 4 bytes per short, and the fixed part is 18 bytes.
        int total = others == null ? 0 : others.length * 4; // 扩展属性块的大小
        total += 18; // 18个byte的固定size
        return total;
    }

    @Override
    public int getDoorsObjectType() {
        return 995328;
    }

    @Override
    public short getElementType() {
        return type;
    }

    public String getFirstText() {
        int r = getStartParaRow(null);
        // Column 1 of the first row is cast to Text, so a non-Text object there throws
        // ClassCastException.
        Text firstElement = (Text) sheet.getElement(
                r, 1);
        return firstElement == null ? null : firstElement.getText();
    }

    @Override
    public int getInternalType() {
        return 995328;
    }

    /**
     * 获取段落行上记录的列偏移
     */
    public int getOffsetCol() {
        if (sheet == null) {
            return -1;
        }
        int startRow = getStartParaRow(null);
        int endRow = getEndParaRow(null);
        for (int row = startRow; row < endRow; row++) {
            Object cv = sheet.getElement(row, 0);// 属性位置
            if (cv instanceof ElementSetter) {
                return ((ElementSetter) cv).getOffsetValue();
            }
        }
        return -1;
    }

    /**
     * 在ComposeElement块上的扩展字段
     */
    @Override
    public short[] getOtherAttr() {
        return others;
    }

    public int getPositionID() {
        return AttrUtil.getInt(others, 2);
    }

    public int getRangeRow() {
        return 23; // 段落Range在sheet中的位置
    }

    public int getSc() {
        int sc = AttrUtil.getInt(others, 16291);
        return sc < 0 ? 0 : sc;
    }

    @Override
    public int getSharedAttrIndex() {
        return shareAttr;
    }

    public Object getTempData(int index) {
        if (tempData == null) {
            return null;
        }
        if (tempData.length <= index) {
            return null;
        }
        return tempData[index];
    }

    @Override
    public String getText() {
        // Concatenates getChars from column 1 onward of every row, skipping null cells; column 0
        // is never included.
        StringBuffer buf = new StringBuffer();
        int start = getStartParaRow(null);
        int end = getEndParaRow(null);
        for (int i = start; i < end; i++) {
            int range = sheet.getColumnCount(i);
            for (int j = 1; j < range; j++) {
                Text stdText = (Text) sheet.getElement(i, j);
                if (stdText == null) {
                    continue;
                }
                buf.append(stdText.getChars());
            }
        }
        return buf.toString();
    }

    public String getTextWithOutHead(boolean objNo) {
        StringBuffer buf = new StringBuffer();
        int start = getStartParaRow(null);
        int end = getEndParaRow(null);
        // Columns 1 and 2 of the first row are skipped. When objNo is set, a literal marker is
        // added before each Text that has extras.
        for (int i = start, rank = 0; i < end; i++, rank++) {
            int range = sheet.getColumnCount(i);
            // 首行从第3列开始取文本
            int j = rank == 0 ? 3 : 1;
            for (; j < range; j++) {
                Text stdText = (Text) sheet.getElement(i, j);
                if (stdText == null) {
                    continue;
                }
                if (objNo && stdText.getOthers() != null) {
                    buf.append("<对象>");
                }
                buf.append(stdText.getText());
            }
        }
        return buf.toString();
    }

    public void increaseSC(int value) {
        setSc(value + getSc());
    }

    /**
     * 段落在只有一个文本块的情况下
     */
    public boolean isOnlyOneText() {
        // True only for a single row holding exactly two columns: the column-0 child and one Text.
        return getEndParaRow(null) - getStartParaRow(null) == 1
                && ElementUtil.getColumnCount(sheet, getStartParaRow(null)) == 2;
    }

    public boolean isPaintEle() {
        return isPaintEle;
    }

    /**
     * 移动前执行此操作，设置元素 sheet 值
     */
    @Override
    public void prepareMove(DoorsSheet targetSheet, int targetId, DoorsSheet paraSheet, int paraStamp, int Paras, int flag) {
        // Re-points sheet after the base move so later row lookups go to the destination.
        super.prepareMove(targetSheet, targetId, paraSheet, paraStamp, Paras, flag);
        sheet = paraSheet;
    }

    public void setAttributes(ESimpleAttributeSet attrSet, DoorsSheet sheet) {
        // Attribute triples are applied one at a time: each value is joined from two shorts and
        // set with setInt, which can return a new ID each time.
        short[] ats = attrSet.getAttributes(null);
        SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
        if (ats == null) {
            return;
        }
        for (int i = 0; i < ats.length; i += 3) {
            short ss = ats[i]; // 属性类型
            int nv = AttrUtil.toInt(ats[i + 1], ats[i + 2]);
            shareAttr = sharedAttrLib.setInt(268435468, shareAttr, ss, nv);
        }
    }

    /**
     * 设置段落的Element类型
     */
    public void setElementType(short type) {
        this.type = type;
    }

    public void setEndParaRow(int row) {
        // Converts an exclusive paragraph end row into the inclusive range end row.
        setEndRow(ele2Range(row));
    }

    /**
     * 设置段落行上记录的列偏移
     */
    public void setOffsetCol(int val) {
        // Writes the column into every ElementSetter in the rows, while getOffsetCol reads only
        // the first one it finds.
        int startRow = getStartParaRow(null);
        int endRow = getEndParaRow(null);
        for (int row = startRow; row < endRow; row++) {
            Object cv = sheet.getElement(row, 0);
            if (cv instanceof ElementSetter) {
                ((ElementSetter) cv).setOffsetValue(val, sheet);
            }
        }
    }

    @Override
    public void setOtherAttr(short[] attr) {
        // Keeps its own copy of the array so later edits by the caller do not change this element;
        // null clears all extras.
        if (attr != null) {
            others = new short[attr.length];
            System.arraycopy(attr, 0, others, 0, attr.length);
        } else {
            others = null;
        }
    }

    public void setPaintEle(boolean isPaintEle) {
        this.isPaintEle = isPaintEle;
    }

    public void setPositionID(int positionID) {
        // Key 2 holds the position that getLocation maps through the document.
        others = AttributeUtil.setAttr(others, 2, positionID);
    }

    public void setSc(int sc) {
        // Key 16291 holds the SC counter that dispose checks.
        others = AttributeUtil.setAttr(others, 16291, sc);
    }

    /**
     * 在样式仓库中合并段落的共享属性
     */
    public final void setSharedAttrIndex(SharedAttrLib s1, SharedAttrLib s2, int type, int shareAttr, int flag) {
        // 合并属性
        this.shareAttr = SharedAttrLib.mergeAttr(268435468, this.shareAttr, shareAttr, s1, 268435468, type, flag, s2);
    }

    public void setSheet(DoorsSheet s) {
        sheet = s;
    }

    public void setStartParaRow(int i) {
        this.setStartRow(i);
    }

    public void setTempData(int index, Object object) {
        // Grows to exactly index + 1 entries: an array of length 2 given index 5 becomes length 6,
        // with slots 2 to 4 set to null.
        if (tempData == null || tempData.length <= index) {
            Object[] temp = new Object[index + 1];
            if (tempData != null) {
                System.arraycopy(tempData, 0, temp, 0, tempData.length);
            }
            tempData = temp;
        }
        tempData[index] = object;
    }

    @Override
    public String toString() {
        // Lists the sheet ID, the paragraph row span, the attribute ID and each row's column-0
        // object, with null for empty ones.
        String msg = "[" + sheet.getSheetId() + "(" + getStartParaRow(null) + "-" + getEndParaRow(null) + ")"
                + "attr: " + shareAttr + "]";
        for (int i = getStartParaRow(null); i < getEndParaRow(null); i++) {
            Object object = ElementUtil.getObject(sheet, i, 0);
            msg += object == null ? "null" : object;
        }
        return msg;
    }

}

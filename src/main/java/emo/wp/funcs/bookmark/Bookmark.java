/*
 * Holds one document bookmark as a doors attribute: a name, start and end position handles, a save
 * type, and an array of tagged values that carries flags such as hidden, print, read-only and
 * removed, plus an id, a field type and a field-list reference. The int positions are handles made
 * and resolved by Document2, so the long-based accessors need the owning document. Flag getters
 * read a tag where Integer.MIN_VALUE means absent; setters rebuild the array and store it back.
 * getBytes serialises the bookmark, and both clone methods give the copy its own tagged array.
 */
package emo.wp.funcs.bookmark;

import doc.model.api.Document2;

import emo.doors.DoorsWorkbook;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.AttributeUtil;
import emo.wp.funcs.docfield.DocFieldHandler;

import java.io.IOException;

import emo.simpletext.model.ByteBuffer;
import emo.doors.file.PrimitiveBytes;

import app.commonobj.style.TextAttribute2;

import app.autosave.BinderFile;

/**
 * 描述文档中书签的数据。
 * <p>
 * 该类实现了 DoorsAttribute 接口。
 */
public class Bookmark implements DoorsAttribute {

    /**
     * 书签名称
     */
    private String name;

    /**
     * 文档中Bookmark的起始位置
     */
    private int start;

    /**
     * 文档中Bookmark的结束位置
     */
    private int end;

    /**
     * 保存类型
     */
    private int type;

    /**
     * 描述书签属性
     */
    private transient TextAttribute2 fontAttr;

    /**
     * Construct an anonymous bookmark
     */
    public Bookmark() {
    }

    /**
     * Stores the handles returned by doc.createPosition, not the raw offsets; getStart(doc) and
     * getEnd(doc) turn them back into offsets through the same document.
     */
    public Bookmark(long start, long end, String name, int type,
                    Document2 doc) {
        this.start = doc.createPosition(start, false);
        this.end = doc.createPosition(end, false);
        this.name = name;
        this.type = type;
    }

    /**
     * create a Bookmark.
     *
     * @param start Bookmark's start position
     * @param end Bookmark's end position
     * @param name Bookmark name
     * @param type document save type
     */

    public Bookmark(int start, int end, String name, int type,long docPos) {
        // Stores start and end as given, so the caller must pass values that doc.getPosition can
        // later resolve.
        this.start = start;
        this.end = end;
        this.name = name;
        this.type = type;
    }

    public Bookmark(int start, String name,long docPos) {
        // Makes a collapsed bookmark: start and end take the same value and the save type is 0.
        this(start, start, name, 0, docPos);
    }

    public long getStartPosition(Document2 doc) {
        return getStart(doc);
    }

    public TextAttribute2 getFontAttr(){
        return fontAttr;
    }

    public long getEndPosition(Document2 doc) {
        return getEnd(doc);
    }

    /**
     * Resolves the stored handle through the document; the no-argument getStart() returns the raw
     * handle instead.
     */
    public long getStart(Document2 doc) {
        return doc.getPosition(start);
    }

    public int getStart() {
        return start;
    }

    public long getEnd(Document2 doc) {
        return doc.getPosition(end);
    }

    public int getEnd() {
        return end;
    }

    /**
     * Moves the position the handle points at rather than replacing the handle, so the int kept in
     * start stays the same.
     */
    public void setStart(long start, Document2 doc) {
        doc.setPosition(this.start, start);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(long end, Document2 doc) {
        doc.setPosition(this.end, end);
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setFontAttr(TextAttribute2 fontAttr){
        this.fontAttr = fontAttr;
    }

    /**
     * Unlike setFontAttr(TextAttribute2), this also adds the field attributes to the document's
     * attribute pool and keeps the returned index as sharedAttrIndex; a null fontAttr sends null
     * to addAttrToPool.
     */
    public void setFontAttr(Document2 doc, TextAttribute2 fontAttr){
        this.fontAttr = fontAttr;
        ESimpleAttributeSet attrSet = fontAttr == null ? null : new ESimpleAttributeSet();
        if (fontAttr != null) {
            attrSet = DocFieldHandler.getCustomFieldAttrs(doc, fontAttr, attrSet);
        }
        setAttrIndexDirectly(doc.getAttributeStyleManager().addAttrToPool(attrSet == null ? null : attrSet.getAttributes(doc), 268435470));
    }
    /**
     * 获取书签名称
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置书签名称
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取显示的文字
     *
     * @return 显示的文字
     */
    public String getShowText() {
        // Drops the first character of a name that starts with DocFieldHandler.symbol, then cuts
        // at the first symbol_2 if there is one; any other name is shown whole.
        if (name.startsWith(DocFieldHandler.symbol)){
            String shown = name.substring(1);
            int ix = shown.indexOf(DocFieldHandler.symbol_2);
            if (ix != -1)
                return shown.substring(0, ix);
            else
                return shown;
        }else
            return name;
    }

    /**
     * 获取保存类型
     *
     * @return 保存类型
     */
    public int getType() {
        // Types 0 and 10 both report as 0 here, while getTypeForObject returns the stored value,
        // so 10 reads as 0 here and as 10 there.
        if (type == 0 || type == 10)
            return 0;
        return type;
    }

    /**
     * 获取保存类型
     *
     * @return 保存类型
     */
    public int getTypeForObject() {
        return type;
    }

    /**
     * 设置保存类型
     *
     * @param type 保存类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 是否为隐藏的书签
     *
     * @return boolean
     */
    public boolean getHide() {
        // An absent tag reads as not hidden; only a stored 1 means hidden.
        short[] others = getOthers();
        int ret = AttributeUtil.getAttr(others, 16451);
        return ret != Integer.MIN_VALUE && ret == 1;
    }

    /**
     * 设置是否为隐藏的书签
     *
     * @param hide true：隐藏
     */
    public void setHide(boolean hide) {
        short[] others = getOthers();
        // setAttribute returns the array to keep, which goes back through setOthers; false is
        // written as an explicit 0 rather than removing the tag.
        setOthers(StyleUtil.setAttribute(others, 16451, hide ? 1 : 0));
    }

    /**
     * 是否需要打印
     *
     * @return true: 打印
     */
    public boolean getPrint() {
        short[] others = getOthers();
        int ret = AttributeUtil.getAttr(others, 16452);
        // Unlike hidden and read-only, printing defaults to true when the tag is absent; any
        // stored value other than 1 turns it off.
        return ret == Integer.MIN_VALUE || ret == 1;
    }

    /**
     * 设置是否需要打印
     *
     * @param print 打印
     */
    public void setPrint(boolean print) {
        short[] others = getOthers();
        others = StyleUtil.setAttribute(others, 16452, (print) ? 1 : 0);
        setOthers(others);
    }

    /**
     * 获取非共享属性
     *
     * @return 当前 doors 其他属性
     */
    public final short[] getOthers() {
        // May be null until a setter stores an array; clone and getBytes check for null before
        // using it.
        return others;
    }

    /**
     * 获取Bookmark的保护状态。
     *
     * @return true: 只读
     */
    public boolean getReadonly() {
        short[] others = getOthers();
        int ret = AttributeUtil.getAttr(others, 16453);
        return ret != Integer.MIN_VALUE && ret == 1;
    }

    /**
     * 设置Bookmark的保护状态。
     *
     * @param readonly: true：只读
     */
    public void setReadonly(boolean readonly) {
        short[] others = getOthers();
        others = StyleUtil.setAttribute(others, 16453, readonly ? 1 : 0);
        setOthers(others);
    }
    public void setReadonly(boolean readonly, Document2 doc) {
        // A read-only bookmark must cover text: if readonly is true and the resolved start equals
        // the end, IllegalArgumentException is thrown before anything changes, but clearing
        // read-only is allowed on an empty range.
        if(getStart(doc) == getEnd(doc) && readonly) {
            throw new IllegalArgumentException("start == end");
        }
        short[] others = getOthers();
        others = StyleUtil.setAttribute(others, 16453, readonly ? 1 : 0);
        setOthers(others);
    }
    /**
     * 设置Bookmark的id。
     *
     * @param id
     */
    public void setId(int id) {
        short[] others = getOthers();
        setOthers(StyleUtil.setAttribute(others, 16560, id));
    }

    /**
     * 获取Bookmark的id。
     *
     * @return id
     */
    public int getId() {
        short[] others = getOthers();
        int idd = AttributeUtil.getAttr(others, 16560);
        // Returns -1 when no id tag has been stored.
        if (idd != Integer.MIN_VALUE) {
            return idd;
        } else {
            return -1;
        }
    }

    /**
     * 设置Bookmark的删除状态。
     *
     * @param remove
     */
    public void setRemove(boolean remove) {
        short[] others = getOthers();
        setOthers(StyleUtil.setAttribute(others, 16646, remove ? 1 : 0));
    }

    /**
     * 获取是否删除.
     *
     * @return true : 删除.
     */
    public boolean isRemove() {
        short[] others = getOthers();
        int re = AttributeUtil.getAttr(others, 16646);
        // An absent remove flag counts as kept; only an explicit 1 means removed.
        return re != Integer.MIN_VALUE && re == 1;
    }
    /**
     * 设置域的类型
     * @param type
     */
    public void setFieldType(int type){
        short[] others = getOthers();
        setOthers(StyleUtil.setAttribute(others, 16561, type));
    }

    public int getFieldType(){
        short[] others = getOthers();
        int re = AttributeUtil.getAttr(others, 16561);
        return re != Integer.MIN_VALUE ? re : -1;
    }
    /**
     * Implements s.m. of {@link DoorsAttribute} interface
     */
    @Override
    public DoorsAttribute clone(DoorsSheet fromSheet, int from,
                             DoorsSheet toSheet, int to, int opt) {
        // Reads the shared index before clone(), which resets the copy's index to 0, and copies
        // this bookmark's tagged array so that address entries can be rewritten without touching
        // this bookmark.
        int sai = getSharedAttrIndex();
        short[] othersBackup = null;
        if (others != null) { // clone others of this one into othersBackup
            othersBackup = others.clone();
        }

        Bookmark newBM = (Bookmark) clone();
        int attrType = getAttrType();
        SharedAttrLib sll = fromSheet.getParent().getSharedAttrLib();
        SharedAttrLib dll = toSheet.getParent().getSharedAttrLib();
        // Shared attributes are copied between the two libraries only for a positive attribute
        // type; getAttrType() returns 0 here, so a plain Bookmark skips this step.
        if (attrType > 0) {
            int nai = SharedAttrLib.copyAttr(sll, dll,
                    attrType, sai, opt);
            newBM.setSharedAttrIndex(sll,dll,nai, opt, opt);
        }

        if (others == null) {
            return newBM;
        }

        DoorsSheet fromAuxSheet = getOtherSheet(fromSheet);
        DoorsSheet toAuxSheet = getOtherSheet(toSheet);

        int i;
        int len = othersBackup.length;
        // Walks the array in steps of three: a tag short, then two shorts holding an int; for
        // address-typed tags the address is cloned into the target auxiliary sheet and the new
        // value written over the pair.
        for (i = 0; i < len; i += 3) {
            short t = othersBackup[i];
            if (AttrUtil.isAddressType(t)) {
                // new address.
                int addr0 = AttrUtil.toInt(others[i + 1], others[i + 2]);
                int addr = AttrUtil.cloneAddress(
                        fromAuxSheet, addr0,
                        toAuxSheet, -1, opt);
                AttrUtil.putInt(othersBackup, i + 1, addr);
            }
        }
        newBM.setOthers(othersBackup);
        return newBM;
    }

    public void refClone(DoorsSheet fromSheet, int t, DoorsWorkbook dst, int toOff) {
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int orgStart, int distance) {
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int endToSave, int distanceFromSStart
    ) {
    }

    @Override
    public void adjustAfterSave(DoorsSheet sheet, int endToSave, int distanceFromSStart
    ) {
    }


    public long adjustDOORSAddress(int orgStart, int endToSave, int distanceFromSStart, int opt, long initialBase) {
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear(DoorsSheet sheet, int begin, int end) {

    }


    protected DoorsSheet getOtherSheet(DoorsSheet sheet) {
        return sheet.getAuxSheet();
    }


    @Override
    public void prepareMove(DoorsSheet fromSheet, int from, DoorsSheet toSheet,
                            int to, int size, int opt) {
    }

    /**
     * Implements s.m. of {@link DoorsAttribute} interface
     */
    @Override
    public int getDoorsObjectType() {
        // getDoorsObjectType and getInternalType return the same constant.
        return 3735552;
    }

    /**
     * Implements s.m. of {@link DoorsAttribute} interface
     */
    @Override
    public int getInternalType() {
        return 3735552;
    }

    public long getDoorsObjectSize(int step) {
        // Size is 16 plus 4 per name character plus 2 per tagged short; for example, the name
        // "abc" with 6 shorts gives 16 + 12 + 12 = 40.
        int result = 16;
        if (name != null) {
            result += name.length() * 4;
        }

        if (others != null) {
            result += others.length * 2;
        }
        return result;
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int opt) {
        // Byte layout: tagged-value bytes if present, then start and end as 4-byte ints, the name
        // as UTF-16 bytes if present, the type as an int, and shared attribute bytes when the
        // attribute type is at least 8.
        adjustBeforeSave(sheet, -1, -1);

        ByteBuffer result = new ByteBuffer();
        byte[] others = AttrUtil.toBytes(this.others, sheet, opt);
        if (others != null) {
            result.write(others);
        }

        // write start and end
        result.reserve(4);
        // reserve(4) grows the buffer first, so each int is written into its last four bytes at
        // size - 4.
        PrimitiveBytes.writeInt(result.data, result.size - 4, start);
        result.reserve(4);
        PrimitiveBytes.writeInt(result.data, result.size - 4, end);

        byte[] name = this.name == null ? null : PrimitiveBytes.toUtf16Bytes(this.name);
        if (name != null) {
            result.write(name);
        }

        // write type
        result.reserve(4);
        PrimitiveBytes.writeInt(result.data, result.size - 4, type);
        SharedAttrLib sl = sheet.getParent().getSharedAttrLib();
        // A plain Bookmark, whose attribute type is 0, writes no shared attribute bytes.
        if (getAttrType() >= 8) {
            byte[] attrBytes = sl.getAttrBytes(getAttrType(),
                    getSharedAttrIndex(), true, opt);
            if (attrBytes != null) {
                result.write(attrBytes);
            }
        }

        adjustAfterSave(sheet, -1, -1);
        return result.toByteArray();
    }


    public long readContent(BinderFile in, long address,
                            DoorsSheet sheet, int activity, int opt) throws IOException {
        return -1;
    }

    public long writeContent(BinderFile out, DoorsSheet sheet,
                             int id, int opt) throws IOException {
        return -1;
    }


    @Override
    public int getSharedAttrIndex() {
        return sharedAttrIndex;
    }

    public final void setSharedAttrIndex(SharedAttrLib sl, int nai, int sai, int opt) {
        setSharedAttrIndex(sl, sl, nai, sai, opt);
    }

    public final void setSharedAttrIndex(SharedAttrLib sl, SharedAttrLib dl, int nai, int sai, int opt) {
        int attrType = getAttrType();
        // The index changes only for a positive attribute type; otherwise sharedAttrIndex is left
        // as it is.
        if (attrType > 0) {
            this.sharedAttrIndex = SharedAttrLib.updateAttrIndex(attrType, this.sharedAttrIndex, sai, sl,
                    attrType, nai, opt, dl);
        }
    }

    public int getAttrType() {
        return 0;
    }

    public void setCompatibleIndex(long ci) {
    }

    public long getCompatibleIndex() {
        return -10000;
    }


    public boolean hasDocFieldList(Document2 doc) {
        // The field-list tag holds an index into the shared library, and the list counts as
        // present when that index resolves to an entry of the list kind.
        int attr = AttributeUtil.getAttr(getOthers(), 16649);
        SharedAttrLib sharedAttrLib = doc.getSysSheet().getParent().getSharedAttrLib();
        if (sharedAttrLib.getEntry(536870967, attr) != null)
            return true;
        else
            return false;
    }

    public String[] getDocFieldList(Document2 doc) {
        String[] fields = null;
        int attr = AttributeUtil.getAttr(getOthers(), 16649);
        SharedAttrLib sharedAttrLib = doc.getSysSheet().getParent().getSharedAttrLib();
        // A list entry is an int array of indexes to string entries, each looked up in turn; null
        // is returned when no list is stored or the array is empty.
        int[] dataIndexes = (int[]) sharedAttrLib.getEntry(
                536870967, attr);
        if (dataIndexes != null && dataIndexes.length > 0) {
            fields = new String[dataIndexes.length];
            for (int i = 0; i < dataIndexes.length; i++) {
                fields[i] = (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, dataIndexes[i]);
            }
        }
        return fields;
    }

    public void setDocFieldList(Document2 doc, String[] fieldList) {
        // Each name is added as a string entry, and the array of their indexes is then added as
        // one list entry whose index is stored under the field-list tag; a null or empty list
        // removes the tag if it is set.
        if (fieldList != null && fieldList.length > 0) {
            SharedAttrLib sharedAttrLib = doc.getSysSheet().getParent().getSharedAttrLib();
            int[] dataIndexes = new int[fieldList.length];
            for (int i = 0; i < fieldList.length; i++) {
                dataIndexes[i] = sharedAttrLib.addAttr(fieldList[i], 536870966);
            }
            int attr = sharedAttrLib.addAttr(dataIndexes,
                    536870967);
            setOthers(StyleUtil.setAttribute(getOthers(), 16649, attr));
        } else {
            if(StyleUtil.hasAttribute(getOthers(), 16649))
                this.setOthers(AttributeUtil.removeAttr(getOthers(), 16649));
        }
    }

    public final void setOthers(short[] others) {
        this.others = others;
    }

    public void setAttrIndexDirectly(
            int attrIndex) {
        sharedAttrIndex = attrIndex;
    }


    @Override
    public Object clone() {
        try {
            Bookmark obj = (Bookmark) super.clone();
            if (others != null) {
                obj.others = others.clone();
            }
            obj.setAttrIndexDirectly(0);
            return obj;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Tagged values stored as triples, a tag followed by an int split over two shorts; the flag
     * accessors replace the whole array through setOthers.
     */
    private short[] others;

    /**
     * Index into the document's shared attribute pool; it is 0 on a copy made by clone().
     */
    private int sharedAttrIndex;

    private transient Object[] toolTip;
}

/*
 * Represents a hyperlink attribute on a sheet: a link kind (hyperlinkIndex) plus an address, with
 * the other properties packed into the inherited others attribute set under AttrUtil keys. Strings
 * such as the tip text, bookmark name and source book name live in the owning sheet's cell-object
 * table at slot 24, and others holds only their indices, so most accessors need iSheet to be set.
 * The absolute address is resolved lazily from the registry base path and cached. Before getBytes
 * serializes the object, adjustBeforeSave rewrites path-based addresses (kinds 0 and 2) against
 * the owning workbook's path. Copy, clone and move operations rebind iSheet to the destination
 * sheet so later string lookups use that sheet's table.
 */
package emo.commonkit.caption;

import app.ui.labels2.DocumentLabels;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.simpletext.model.ComposeElement;

import java.io.File;

public class HyperLink extends AbstractDoorsObject {

    /**
     * Link kind; kinds 0 and 2 are treated as file paths and rewritten on save, while kind 1 has a
     * sub type read from getHyperlinkType that equals, clone and the text helpers branch on.
     */
    private int hyperlinkIndex;

    /**
     * Address as written by getBytes; adjustBeforeSave may replace it with an absolute or relative
     * form.
     */
    private String hyperlinkAddress;

    private transient String showText;

    public String dialogShowText;

    /**
     * Compared in equals for kind 1, sub type 1 links and copied by clone().
     */
    private transient long paraOffset;

    /**
     * equals compares this by reference, so two links match only when they share the same
     * ComposeElement.
     */
    private transient ComposeElement textRange;

    /**
     * Owner of the string table that the tip, bookmark and source-name accessors read; those
     * accessors dereference it without a null check.
     */
    private transient DoorsSheet iSheet;

    //用于标记是新加的超链接
    private transient boolean isNowCreate;

    /**
     * clone() resets this to false, while the sheet-aware clone copies it.
     */
    private transient boolean isClick;

    private transient long lengthHl;

    private transient long relativeOff;

    private transient com.android.java.awt.event.ActionListener act;

    /**
     * Base path that absoluteAddress was last resolved against; adjustBeforeSave compares it,
     * ignoring case, to decide whether to rewrite the address.
     */
    private transient String relativePath;

    /**
     * Cached result of initAbsoluteAddress; rebuilt by getAbsoluteAddress when null and by
     * setHyperlink when the address changes.
     */
    private transient String absoluteAddress;

    /**
     * Leaves iSheet null until setSheet, adjustAfterOpen, prepareMove or a clone assigns it.
     */
    public HyperLink() {
    }

    public HyperLink(DoorsSheet sheet) {
        iSheet = sheet;
    }

    /**
     * Resolution uses the link kind as well as the base path, so a kind change without an address
     * change keeps the old cached value.
     */
    private void initAbsoluteAddress() {
        relativePath = DoorsRegistry.getBasePath();
        absoluteAddress = LinkPathUtils.toAbsolute(hyperlinkIndex, relativePath, hyperlinkAddress);
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null string.
     */
    private static boolean isStringEquals(String s1, String s2) {
        return s1 == null ? (s2 == null) : s1.equals(s2);
    }


    public void setSheet(DoorsSheet sheet) {
        iSheet = sheet;
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int row, int col) {
        super.adjustAfterOpen(sheet, row, col);
        iSheet = sheet;

        // If a tip-text index is recorded but its slot is empty, an empty string is stored there
        // so the slot holds a string after opening.
        int index = AttrUtil.getInt(others, 32754);
        if (index >= 0 && AttrUtil.isSet(index) && iSheet.getCellObject(24, index) == null) {
            iSheet.modifyCellObject(24, index, "");
        }

        // Resolved against the registry base path as it is at open time, which becomes the
        // reference for the next save.
        initAbsoluteAddress();
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int row, int col) {
        // The registry base path is the fallback; the owning workbook's getAuthor value replaces
        // it whenever the sheet has a parent.
        String curpath = DoorsRegistry.getBasePath();

        //首先取到iSheet的所属Workbook
        if (iSheet != null && iSheet.getParent() != null) {
            //接着取到sheet所在的父Workbook
            curpath = iSheet.getParent().getAuthor();
        }

        //新旧路径不一样时，更新超链接地址
        if (curpath != null && !curpath.equalsIgnoreCase(relativePath)) {
            // relativePath is updated before the early return below, so a later save with the same
            // path will not retry the rewrite.
            relativePath = curpath;
            // Only path-based kinds are rewritten; other kinds keep their address unchanged.
            if ((hyperlinkIndex == 0 || hyperlinkIndex == 2)) {
                //超链接地址以'#'开始且不含'.'时，先检查绝对地址是否存在
                if (hyperlinkAddress.startsWith("#") && hyperlinkAddress.indexOf('.') < 0) {
                    // Holds the absolute address despite the variable name; if the cache is null,
                    // this call also resets relativePath to the registry base path.
                    String relative = getAbsoluteAddress();
                    File hl = new File(relative);
                    //绝对路径不存在时直接返回
                    if (!hl.exists()) {
                        return;
                    }
                }
                //更新不同文件间的超链接地址
                if(iSheet != null && iSheet.getParent() != null && iSheet.getParent().getMainSave().isSaveAbsoluteLinks())
                    this.hyperlinkAddress = getAbsoluteAddress();
                else hyperlinkAddress = LinkPathUtils.toRelative(getAbsoluteAddress(), curpath);
            }
        }
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int flag) {
        // Runs first so the serialized address matches the current workbook path.
        adjustBeforeSave(sheet, -1, -1);

        GrowableBytes bytes = new GrowableBytes();
        byte[] attrBytes = super.getBytes(sheet, flag);
        if (attrBytes != null) {
            bytes.appendBytes(attrBytes);
        }

        // Layout after the parent's attribute bytes: the link kind as an int written into the last
        // four bytes at size - 4, then the address as UTF-16.
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, hyperlinkIndex);
        bytes.appendBytes(PrimitiveBytes.toUtf16Bytes(hyperlinkAddress));
        adjustAfterSave(sheet, -1, -1);
        return bytes.toByteArray();
    }

    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int row, DoorsSheet destSheet, int col, int count) {
        // For kind 1 links, the sheet IDs stored in others are remapped with
        // DoorsRegistry.mapSheetID so they point into the destination.
        HyperLink hl = (HyperLink) super.clone(srcSheet, row, destSheet, col, count);
        hl.iSheet = destSheet;

        if (hyperlinkIndex == 1) {
            int type = getHyperlinkType();
            if (type == 1) {
                hl.setWPSheetID(DoorsRegistry.mapSheetID(getWPSheetID()));
            } else if (type == 2) {
                // Page type 2 clones with flag 2 take the destination main sheet ID; others take
                // the mapped ID.
                if (AbstractDoorsObject.getFlag(count) == 2 && getHyperlinkType() == 2 && getPGType() == 2) {
                    hl.setSlideSheetID(destSheet.getMainSheet().getID());
                } else {
                    hl.setSlideSheetID(DoorsRegistry.mapSheetID(getSlideSheetID()));
                }
                // With copy flag 2, a clone whose slide ID is set, meaning not -1, is handed to
                // the paste handler for later collection.
                if (AbstractDoorsObject.getFlag(count) == 2 && hl.getSlideID() != -1) {
                    PGRenderUtils.getPasteHandler().setCollectObj(hl);
                }
            }
        }
        // Keeps the click state, unlike clone(), which clears it.
        hl.setClick(this.isClick);
        return hl;
    }

    @Override
    public void prepareMove(DoorsSheet sheet, int row, DoorsSheet sheet2, int row2, int col, int col2) {
        super.prepareMove(sheet, row, sheet2, row2, col, col2);
        // Rebinding to the destination sheet lets string lookups use that sheet's table after the
        // move.
        iSheet = sheet2;

    }

    @Override
    public Object clone() {
        // The text range and sheet are shared references rather than copies, and the click state
        // starts false.
        HyperLink hl = (HyperLink) super.clone();
        hl.hyperlinkIndex = hyperlinkIndex;
        hl.hyperlinkAddress = hyperlinkAddress;
        hl.showText = showText;
        hl.paraOffset = paraOffset;
        hl.textRange = textRange;
        hl.iSheet = iSheet;
        hl.isClick = false;
        hl.relativePath = relativePath;
        hl.absoluteAddress = absoluteAddress;
        return hl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HyperLink == false) {
            return false;
        }

        HyperLink hl = (HyperLink) obj;

        //超链接类型不相等
        if (hyperlinkIndex != hl.getHyperlinkIndex()) {
            return false;
        }

        //超链接地址不相等
        if (!hyperlinkAddress.equals(hl.getHyperlinkAddress())) {
            return false;
        }

        //超链接文字提示不相等
        if (!isStringEquals(getTipText(), hl.getTipText())) {
            return false;
        }

        //超链接HYPERLINK_LINK类型才需要继续判断其他属性
        if (hyperlinkIndex != 1) {
            return true;
        }

        int flag = getHyperlinkType();

        //文档类型不相等
        if (flag != hl.getHyperlinkType()) {
            return false;
        }

        // Sub type 0 compares only the SS type; sub type 3 below reuses the WP type and WP sheet
        // ID keys.
        if (flag == 0) {
            //电子表格链接(SpreadSheet Link)
            int ssType1 = getSSType();
            int ssType2 = hl.getSSType();
            if (ssType1 != ssType2) { //链接类型
                return false;
            }
            return true;
        } else if (flag == 1) {
            //文字处理文档链接(WordProcessor Link)
            int wpType1 = getWPType();
            int wpType2 = hl.getWPType();
            if (wpType1 != wpType2) { //链接类型
                return false;
            }

            long pInt1 = getWPSheetID();
            long pInt2 = hl.getWPSheetID();
            if (pInt1 != pInt2) {
                return false;
            }

            String str1 = getSourceBookName();
            String str2 = hl.getSourceBookName();
            //源文档名字是否相等
            if (!isStringEquals(str1, str2)) {
                return false;
            }

            long dInt1 = getParaOffset();
            long dInt2 = hl.getParaOffset();
            if (dInt1 != dInt2) {
                return false;
            }

            ComposeElement elem01 = getTextRange();
            ComposeElement elem02 = hl.getTextRange();
            if (elem01 != elem02) {
                return false;
            }

            String name1 = getWPBookmartName();
            String name2 = hl.getWPBookmartName();
            //目标书签名字是否相等
            if (!isStringEquals(name1, name2)) {
                return false;
            }
            return true;
        } else if (flag == 2) {
            int pgType1 = getPGType();
            int pgType2 = hl.getPGType();
            if (pgType1 != pgType2) {
                return false;
            }
            long pInt1 = getSlideSheetID();
            long pInt2 = hl.getSlideSheetID();
            if (pInt1 != pInt2) {
                return false;
            }
            pInt1 = getActionIndex();
            pInt2 = hl.getActionIndex();
            if (pInt1 != pInt2) {
                return false;
            }
            pInt1 = getSlideID();
            pInt2 = hl.getSlideID();
            if (pInt1 != pInt2) {
                return false;
            }
            return true;
        } else if (flag == 3) {
            int ecType1 = getWPType();
            int ecType2 = hl.getWPType();
            if (ecType1 != ecType2) {
                return false;
            }

            long eInt1 = getWPSheetID();
            long eInt2 = hl.getWPSheetID();
            if (eInt1 != eInt2) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public int getDoorsObjectType() {
        return 1966080;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 1966080;
    }

    public int getHyperlinkIndex() {
        return hyperlinkIndex;
    }

    /**
     * Goes through setHyperlink, which refreshes the cached absolute address only when the address
     * changes, so changing the kind alone keeps the old cache.
     */
    public void setHyperlinkIndex(int index) {
        hyperlinkIndex = index;
        setHyperlink(hyperlinkIndex, this.hyperlinkAddress);
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress;
    }

    public void setHyperlinkAddress(String address) {
        hyperlinkAddress = address;
        setHyperlink(hyperlinkIndex, hyperlinkAddress);//初始化绝对地址
    }

    public boolean getIsEditable() {

        // Stored as 1 or 0; any other stored value reads as false.
        int flag = AttrUtil.getInt(others, 16170);

        return flag == 1;
    }

    public void setIsEditable(boolean flag) {

        others = AttrUtil.setAttr(others, 16170, flag ? 1 : 0, false);
    }


    /**
     * A null address is stored as "". For example, calling setHyperlink(2, "a.doc") when the
     * address is already "a.doc" changes the kind but keeps the old absoluteAddress.
     */
    public void setHyperlink(int index, String address) {
        hyperlinkIndex = index;
        if (address == null) {
            address = "";
        }
        if (address != null && !address.equals(hyperlinkAddress)) {
            hyperlinkAddress = address;
            initAbsoluteAddress();//初始化绝对地址
        }
    }

    public void setPGType(int type) {
        others = AttrUtil.setAttr(others, 16162, type, false);
    }

    public int getPGType() {
        return AttrUtil.getInt(others, 16162);
    }

    public int getSSType() {
        return AttrUtil.getInt(others, 16160);
    }

    public void setSSType(int type) {
        others = AttrUtil.setAttr(others, 16160, type, false);
    }

    public int getHyperlinkType() {
        return AttrUtil.getInt(others, 16159);
    }

    public void setHyperlinkType(int type) {
        others = AttrUtil.setAttr(others, 16159, type, false);
    }

    public int getWPType() {
        return AttrUtil.getInt(others, 16167);
    }

    public int getWPSheetID() {
        return AttrUtil.getInt(others, 16166);
    }

    /**
     * Reads the same key, 16167, as getWPType, so setWPTarget and setWPType overwrite each other.
     */
    public int getWPTarget() {
        int target = AttrUtil.getInt(others, 16167);
        return target;
    }

    public void setWPType(int type) {
        others = AttrUtil.setAttr(others, 16167, type, false);
    }

    public long getRelativeOff() {
        return relativeOff;
    }

    public void setRelativeOff(long relativeOff){
        this.relativeOff = relativeOff;
    }

    public void setAction(com.android.java.awt.event.ActionListener act) {
        this.act = act;
    }

    public boolean getIsTextFieldEditable() {
        return AttrUtil.getInt(others, 16171) == 1;
    }

    public void setIsTextFieldEditable(boolean flag) {
        others = AttrUtil.setAttr(others, 16171, flag ? 1 : 0, false);
    }


    public void setWPTarget(int target) {
        others = AttrUtil.setAttr(others, 16167, target, false);
    }

    public void setWPSheetID(int sheetID) {
        others = AttrUtil.setAttr(others, 16166, sheetID, false);
    }

    public int getSlideSheetID() {
        return AttrUtil.getInt(others, 16163);
    }

    public void setSlideSheetID(int sheetID) {
        others = AttrUtil.setAttr(others, 16163, sheetID, false);
    }

    public int getSlideID() {
        return AttrUtil.getInt(others, 16164);
    }

    public void setSlideID(int slideID) {
        others = AttrUtil.setAttr(others, 16164, slideID, false);
    }

    public int getActionIndex() {
        // When AttrUtil.isSet rejects the stored value, the result is reported as 0.
        int actionIndex = AttrUtil.getInt(others, 16361);
        return !AttrUtil.isSet(actionIndex) ? 0 : actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        others = AttrUtil.setAttr(others, 16361, actionIndex, false);
    }

    public String getSourceBookName() {
        // The index in others points into the sheet's slot 24 table; setSourceBookName allocates
        // it.
        int index = AttrUtil.getInt(others, 32753);
        return (String) iSheet.getCellObject(24, index);
    }

    public long getParaOffset() {
        return paraOffset;
    }

    public void setParaOffset(long offset) {
        paraOffset = offset;
    }

    public ComposeElement getTextRange() {
        return textRange;
    }

    public long getLengthHl(){
        return lengthHl;
    }

    public void setLengthHl(long len){
        lengthHl = len;
    }

    public void setTextRange(ComposeElement range) {
        textRange = range;
    }

    public String getWPBookmartName() {
        int index = AttrUtil.getInt(others, 32745);
        return (String) iSheet.getCellObject(24, index);
    }

    public DoorsWorkbook getBinder() {
        // Null-safe, unlike the string getters.
        return iSheet == null ? null : iSheet.getParent();
    }

    public boolean getIsRCFlag() {
        return AttrUtil.getInt(others, 16168) == 1;
    }

    public void setIsRCFlag(boolean value) {
        others = AttrUtil.setAttr(others, 16168 , value ? 1 : 0,false);
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String text) {
        showText = text;
    }

    /**
     * Falls back to DocumentLabels.topDocument when the stored tip is null or empty, but only for
     * kind 1 links of sub type 1 or 3 whose WP type is 0; otherwise it returns the stored value,
     * which may be null or empty.
     */
    public String getTipText() {
        int index = AttrUtil.getInt(others, 32754);
        String tipText = (String) iSheet.getCellObject(24, index);
        if ((tipText == null || tipText.length() == 0)) {
            int type = getHyperlinkType();
            int flag = getWPType();
            //没有提示信息时使用默认提示
            if(getHyperlinkIndex() == 1){
                if((type == 1&&flag==0) || (type==3 && flag==0)){
                    tipText = DocumentLabels.topDocument;
                }
            }
        }
        return tipText;
    }

    /**
     * Null becomes "". An existing slot is overwritten in place; otherwise setCellObject allocates
     * a new slot and its returned index is recorded in others under 32754.
     */
    public void setTipText(String text) {
        if (text == null) {
            text = "";
        }

        int index = AttrUtil.getInt(others, 32754);

        if (index >= 0 && AttrUtil.isSet(index)) {
            iSheet.modifyCellObject(24, index, text);
        } else {
            index = iSheet.setCellObject(24, text);
            others = AttrUtil.setAttr(others, 32754, index, false);
        }
    }

    /**
     * Same reuse-or-allocate pattern as setTipText, with the index kept under key 32745.
     */
    public void setWPBookmarkName(String name) {
        if (name == null) {
            name = "";
        }
        int index = AttrUtil.getInt(others, 32745);
        if (index >= 0 && AttrUtil.isSet(index)) {
            iSheet.modifyCellObject(24, index, name);
        } else {
            index = iSheet.setCellObject(24, name);
            others = AttrUtil.setAttr(others, 32745, index, false);
        }
    }

    /**
     * Same reuse-or-allocate pattern, with the index kept under key 32753.
     */
    public void setSourceBookName(String name) {
        if (name == null) {
            name = "";
        }
        int index = AttrUtil.getInt(others, 32753);
        if (index >= 0 && AttrUtil.isSet(index)) {
            iSheet.modifyCellObject(24, index, name);
        } else {
            index = iSheet.setCellObject(24, name);
            others = AttrUtil.setAttr(others, 32753, index, false);
        }
    }

    public DoorsSheet getSheet() {
        return iSheet;
    }

    /**
     * Resolved on first request; the cache then persists until setHyperlink sees a new address or
     * adjustAfterOpen runs.
     */
    public String getAbsoluteAddress() {
        if (absoluteAddress == null) {
            initAbsoluteAddress();
        }
        return absoluteAddress;
    }

    /**
     * Path-based kinds 0 and 2 are made relative to the given base from the absolute form; other
     * kinds return the stored address unchanged.
     */
    public String getRelativeAddress(String base) {
        if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
            return LinkPathUtils.toRelative(getAbsoluteAddress(), base);
        } else {
            return hyperlinkAddress;
        }
    }


    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        this.isClick = click;
    }

    /**
     * Kind 1 links to WP type 1 or page type 0 show nothing. SS type 0 links drop one leading
     * apostrophe, so "'Sheet1'!A1" shows as "Sheet1'!A1". All other links show the raw address.
     */
    public String getDefaultShowText() {
        String showTextValue = hyperlinkAddress;
        if (hyperlinkIndex == 1) {
            if ((getHyperlinkType() == 1 && getWPType() == 1) ||
                    (getHyperlinkType() == 2 && getPGType() == 0)) {
                showTextValue = "";
            } else if (getHyperlinkType() == 0 && getSSType() == 0) {
                if (hyperlinkAddress != null && hyperlinkAddress.length() > 0 && hyperlinkAddress.charAt(0) == '\'') {
                    showTextValue = hyperlinkAddress.substring(1);
                }
            }
        }
        return showTextValue;
    }

    public boolean isNowCreate() {
        return isNowCreate;
    }

    public void setNowCreate(boolean isNowCreate) {
        this.isNowCreate = isNowCreate;
    }

}

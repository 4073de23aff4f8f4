package emo.fc.export;

import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.TextUtils2;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractCellWriter
{

    protected DoorsWorkbook docSource;
    protected Document2 docContext2;
    private Vector<String> fontNames = new Vector<>();
    private Vector<FontInfo> fontList = new Vector<>();
    protected Element rootElement;
    protected int attrSeq;
    private Vector<Long> borderIdsA;
    private Vector<Long> borderIdsB;
    private Vector<String> borderNamesA;
    protected DoorsSheet docTable;
    protected DoorsSheet tableModel;
    protected STAttrStyleManager styleManager;
    
    protected ShapeXmlWriter elementWriter;
    
    protected Vector<Long> bookmarkOffsets;
    protected IntList fieldTypes;
    protected IntList fieldIds;
    
    private Vector<String> bookmarkNames;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;

    private Vector<String> rangeNames;
    private Vector<Long> fieldStarts;
    private Vector<String> fieldNames;
    
    
    private Vector<Long> linkStarts;
    
    protected Vector<Boolean> lineFlags;
    /**状态堆栈  */
    protected Stack<FormatUtil> stateStack = new Stack<>();
    protected AttributeSet2 baseFormat;
    private AttributeSet2 baseAttrs;
    protected AttributeSet2 baseStyle;
    protected String language;
    private boolean hasPreviousRun;
    protected int[] columnWidths;
    protected ESimpleAttributeSet defaultRunAttrs;
    private int savedLevel;
    protected int elementDepth;
    private int currentPos;
    private int elementCount;
    protected int outputMode;
    protected String langCode;
    private int[] indexArray;
    private IntList cellFormats;
    /**Xml输出  */
    protected EXMLWriter xmlWriter;
    protected boolean emitEmpty;
    protected Element dataRoot;
    protected Element colorElement;
    protected Element autoNumberSet;
    protected Element sectionParent;
    protected Element hyperlinkParent;
    protected Element colorParent;
    protected Element fontParent;
    protected Element bodyElement;

    protected Element bodyElement2;

    private int columnIndex;
    protected Element cellElement;
    
    private IntList bnIndexSet;

    private boolean lastCharFlag;
    private CellAttrSource cellAttr;
    protected SharedAttrLib docContext;
    private int charOffset;

    public ArrayList<ShapeObject> objectList;
    private Vector<int[]> rangeList;
    private IntList cellIndexMap;

    private IntList auxObj;
    protected Element currentElement;
    private Element pendingElement;
    private String currentFieldValue;
    protected Vector<Boolean> boolFlags;
    private Vector<Long> altStarts;
    private Vector<Long> altEnds;
    private Vector<String> attrNames;
    private Vector<String> attrValues;
    private int attrIndex;
    private Vector<String> bkIds;
    protected Vector<CommentField> itemList;
    protected int depth2;
    protected Vector<Long> itemOffsets;
    protected CommentField currentItem;
    protected IntList itemObjects;
    protected IntList attrIndexSet;
    protected int keepColumns;
    private Vector<String> bkNameList;

    private IntList cellObjects;

    
    /**
     * 写出字体声明及字体信息（panose、signature）。
     */
    protected void writeFontTable() {
        Element sectionChild = this.writeExtension("UOF/式样集/字体集");
        int fontcount = this.fontList.size();

        for(int i = 0; i < fontcount; ++i) {
            FontInfo fc = (FontInfo)this.fontList.get(i);
            String fontname = fc.getName();
            // The key is built from the font's position in fontList, so the 字体声明 identifier and
            // the 字体信息 reference written below always match; the third font gets "font_2".
            String fontkey = "font_" + i;
            Element childElement = XmlBuilder.addAttributedElement(this.fontParent, "字体声明", "u0041", "标识符 名称 字体族 替换字体");
            XmlBuilder.setAttribute(childElement, "u0041", "标识符", fontkey);
            XmlBuilder.setAttribute(childElement, "u0041", "名称", fontname);
            XmlBuilder.setAttribute(childElement, "u0041", "字体族", this.getFontFamilyName(fc.getFamily()));
            String rname = fc.getAltName();
            if(rname != null) {
                XmlBuilder.setAttribute(childElement, "u0041", "替换字体", rname);
            }

            byte[] panose = fc.getPanose();
            byte[] signature = fc.getSignature();
            Element font = XmlBuilder.addAttributedElement(sectionChild, "字体信息", "w0032", "标识符引用 编码集");
            XmlBuilder.setAttribute(font, "w0032", "标识符引用", fontkey);
            if(signature != null && signature.length > 0) {
                // The first signature byte is masked with 255 so it is written unsigned: a byte of
                // -128 is written as "128", not "-128".
                XmlBuilder.setAttribute(font, "w0032", "编码集", Integer.toString(signature[0] & 255));
            }

            Element panoseChild;
            // The panose element is written only when at least ten bytes are present; with fewer,
            // nothing is written for it. These bytes go through Byte.toString, so they stay
            // signed.
            if(panose != null && panose.length >= 10) {
                panoseChild = XmlBuilder.addAttributedElement(font, "panose信息", "w0033", "族类 线型 粗细度 比例 对比度 笔画变化 笔画类型 字形 中线 水平高度");
                XmlBuilder.setAttribute(panoseChild, "w0033", "族类", Byte.toString(panose[0]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "线型", Byte.toString(panose[1]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "粗细度", Byte.toString(panose[2]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "比例", Byte.toString(panose[3]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "对比度", Byte.toString(panose[4]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "笔画变化", Byte.toString(panose[5]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "笔画类型", Byte.toString(panose[6]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "字形", Byte.toString(panose[7]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "中线", Byte.toString(panose[8]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "水平高度", Byte.toString(panose[9]));
            }

            // Bytes 1 to 24 form six groups of four consecutive bytes, and each group goes through
            // HtmlUtils.packArgb to give one int. Index 24 must exist, so a signature of 25 bytes
            // or more is needed; a shorter one still gets its 编码集 from byte 0 above.
            if(signature != null && signature.length > 24) {
                panoseChild = XmlBuilder.addAttributedElement(font, "signature信息", "w0034", "编码范围1 编码范围2 编码范围3 编码范围4 代码页1 代码页2");
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围1", Integer.toString(HtmlUtils.packArgb(signature[1], signature[2], signature[3], signature[4])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围2", Integer.toString(HtmlUtils.packArgb(signature[5], signature[6], signature[7], signature[8])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围3", Integer.toString(HtmlUtils.packArgb(signature[9], signature[10], signature[11], signature[12])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围4", Integer.toString(HtmlUtils.packArgb(signature[13], signature[14], signature[15], signature[16])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "代码页1", Integer.toString(HtmlUtils.packArgb(signature[17], signature[18], signature[19], signature[20])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "代码页2", Integer.toString(HtmlUtils.packArgb(signature[21], signature[22], signature[23], signature[24])));
            }
        }

    }

    public void reset() {
        // Only output mode 1 trims the table model's rows 48 and 26 back to keepColumns and
        // attrSeq entries. This must happen before tableModel is set to null further down.
        if(this.outputMode == 1 && this.tableModel != null) {
            int i;
            if(this.tableModel != null) {
                i =  this.tableModel.getColumnCount(48);
                int stack;
                if(i > this.keepColumns) {
                    // Deletion runs from the highest index down, so removing one cell object never
                    // moves the indexes still to be deleted.
                    stack = i - 1;

                    while(stack >= this.keepColumns) {
                        this.tableModel.delCellObject(48, stack);
                        --stack;
                    }
                }
                i =  this.tableModel.getColumnCount(26);
                if(i > this.attrSeq) {
                    stack = i - 1;

                    while(stack >= this.attrSeq) {
                        this.tableModel.delCellObject(26, stack);
                        --stack;
                    }
                }
            }
        }

        this.docSource = null;
        this.rootElement = null;
        this.language = null;
        this.sectionParent = null;
        this.hyperlinkParent = null;
        this.autoNumberSet = null;
        this.colorElement = null;
        this.fontParent = null;
        this.colorParent = null;
        this.bodyElement = null;
        this.dataRoot = null;
        this.currentElement = null;
        this.bodyElement2 = null;
        this.cellElement = null;
        this.langCode = null;
        this.docContext2 = null;
        this.docTable = null;
        this.tableModel =null;
        this.styleManager = null;
        // The element writer is reset before it is dropped, so its own state is released too.
        if(this.elementWriter != null) {
            this.elementWriter.reset();
            this.elementWriter = null;
        }

        if(this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }

        if(this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }

        if(this.cellFormats != null) {
            this.cellFormats.clear();
            this.cellFormats = null;
        }

        this.baseStyle = null;

        this.defaultRunAttrs = null;
        this.baseAttrs = null;
        this.baseFormat = null;
        if(this.bookmarkOffsets != null) {
            this.bookmarkOffsets.clear();
            this.bookmarkOffsets = null;
        }

        if(this.fieldTypes != null) {
            this.fieldTypes.clear();
            this.fieldTypes = null;
        }

        if(this.fieldIds != null) {
            this.fieldIds.clear();
            this.fieldIds = null;
        }

        if(this.lineFlags != null) {
            this.lineFlags.clear();
            this.lineFlags = null;
        }

        this.currentItem = null;
        if(this.itemList != null) {
            this.itemList.clear();
            this.itemList = null;
        }

        if(this.itemOffsets != null) {
            this.itemOffsets.clear();
            this.itemOffsets = null;
        }

        if(this.itemObjects != null) {
            this.itemObjects.clear();
            this.itemObjects = null;
        }

        if(this.attrIndexSet != null) {
            this.attrIndexSet.clear();
            this.attrIndexSet = null;
        }

        if(this.boolFlags != null) {
            this.boolFlags.clear();
            this.boolFlags = null;
        }

        if(this.borderIdsA != null) {
            this.borderIdsA.clear();
            this.borderIdsA = null;
        }

        if(this.borderIdsB != null) {
            this.borderIdsB.clear();
            this.borderIdsB = null;
        }

        if(this.borderNamesA != null) {
            this.borderNamesA.clear();
            this.borderNamesA = null;
        }

        if(this.fieldNames != null) {
            this.fieldNames.clear();
            this.fieldNames = null;
        }

        if(this.bookmarkStarts != null) {
            this.bookmarkStarts.clear();
            this.bookmarkStarts = null;
        }

        if(this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
        }

        if(this.bookmarkNames != null) {
            this.bookmarkNames.clear();
            this.bookmarkNames = null;
        }

        if(this.bkNameList != null) {
            this.bkNameList.clear();
            this.bkNameList = null;
        }

        if(this.bkIds != null) {
            this.bkIds.clear();
            this.bkIds = null;
        }

        if(this.linkStarts != null) {
            this.linkStarts.clear();
            this.linkStarts = null;
        }

        if(this.fieldStarts != null) {
            this.fieldStarts.clear();
            this.fieldStarts = null;
        }

        if(this.rangeNames != null) {
            this.rangeNames.clear();
            this.rangeNames = null;
        }

        if(this.cellObjects != null) {
            this.cellObjects.clear();
            this.cellObjects = null;
        }

        if(this.altStarts != null) {
            this.altStarts.clear();
            this.altStarts = null;
        }

        if(this.altEnds != null) {
            this.altEnds.clear();
            this.altEnds = null;
        }

        if(this.attrNames != null) {
            this.attrNames.clear();
            this.attrNames = null;
        }

        if(this.attrValues != null) {
            this.attrValues.clear();
            this.attrValues = null;
        }

        if(this.bnIndexSet != null) {
            this.bnIndexSet.clear();
            this.bnIndexSet = null;
        }

        this.cellAttr = null;
        this.docContext = null;
        this.xmlWriter = null;
        this.columnWidths = null;
        if(this.objectList != null) {
            this.objectList.clear();
            this.objectList = null;
        }

        if(this.rangeList != null) {
            this.rangeList.clear();
            this.rangeList = null;
        }

        if(this.cellIndexMap != null) {
            this.cellIndexMap.clear();
            this.cellIndexMap = null;
        }

        if(this.auxObj != null) {
            this.auxObj.clear();
            this.auxObj = null;
        }

        // The pending element is disposed, not only dereferenced.
        if(this.pendingElement != null) {
            this.pendingElement.dispose();
            this.pendingElement = null;
        }

    }

    /**
     * 写出节的网格设置。
     */
    protected void writeGridSettings(Element dhead, AttributeSet2 ats, float scale, float textWidth, int col) {
        short[] ardata = this.styleManager.getSectionGrid(ats);
        // When there is no base format, 10.5 is used as the font size for the fallbacks below.
        float size = 10.5F;
        if(this.baseFormat != null) {
            size = this.styleManager.getFontSize(this.baseFormat);
        }

        boolean showLine = AttributeUtil.hasAttribute(ardata, -36);
        // The grid type is read only when attribute -36 is present; otherwise it is 1.
        int netType = showLine?this.styleManager.getGridType(ardata):1;
        // Without attribute -34, the character span falls back to the font size.
        float netOrd = AttributeUtil.hasAttribute(ardata, -34)?this.styleManager.getLineCharSpan(ardata):size;
        // The result is truncated toward zero. For example, scale 415, span 10.5 and one column
        // give 39.52, which is written as 39.
        int width = (int)(scale / netOrd / (float)col);
        float spacing = this.styleManager.getPageLineSpan(ardata);
        // The line span is capped at 1584. Its floor is 1.36 times the font size, which is 14.28
        // for 10.5.
        if(spacing > 1584.0F) {
            spacing = 1584.0F;
        } else {
            float mlspace = size * 1.36F;
            if(spacing < mlspace) {
                spacing = mlspace;
            }
        }

        // The height is at least 1. With textWidth 700 and spacing 14.28 it comes to 49.
        int height = Math.max(1, (int)(textWidth / spacing));
        int gridtype = this.styleManager.getShowGridType(ats);
        boolean lock = true;
        // Show-grid types 0 and 1 write 显示网格 as false; every other value writes true.
        if(gridtype == 0 || gridtype == 1) {
            lock = false;
        }

        Element childElement = XmlBuilder.addAttributedElement(dhead, "网格设置", "t0044", "网格类型 宽度 高度 显示网格 打印网格");
        // Out-of-range grid types become 0, so GRID_TYPE_NAMES is only ever indexed with 0 to 3.
        if(netType > 3 || netType < 0) {
            netType = 0;
        }

        XmlBuilder.setAttribute(childElement, "t0044", "网格类型", ExportConstants.GRID_TYPE_NAMES[netType]);
        XmlBuilder.setAttribute(childElement, "t0044", "宽度", Integer.toString(width));
        XmlBuilder.setAttribute(childElement, "t0044", "高度", Integer.toString(height));
        XmlBuilder.setAttribute(childElement, "t0044", "显示网格", Boolean.toString(lock));
        XmlBuilder.setAttribute(childElement, "t0044", "打印网格", Boolean.toString(false));
        // Only in web mode are the raw line span and character span written as extra children.
        if(MainControl.isWeb) {
            XmlBuilder.setText(XmlBuilder.addElement(childElement, "行跨度", "w2010"), Float.toString(spacing));
            XmlBuilder.setText(XmlBuilder.addElement(childElement, "字符跨度", "w2011"), Float.toString(netOrd));
        }

    }

    /**
     * 保存当前状态到堆栈并重置，bj为新的层级类型。
     */
    protected void pushState(int bj) {
        // This snapshot must be matched by exactly one popState. indexArray, cellIndexMap and
        // rangeList are saved by reference, and fresh ones replace them below, so the nested part
        // never writes into the outer ones.
        FormatUtil top = new FormatUtil();
        top.hasPreviousRun = this.hasPreviousRun;
        top.indexArray = this.indexArray;
        top.savedLevel = this.savedLevel;
        top.currentFieldValue = this.currentFieldValue;
        top.columnIndex = this.columnIndex;
        top.currentPos = this.currentPos;
        top.elementCount = this.elementCount;
        top.langCode = this.langCode;
        top.lastCharFlag = this.lastCharFlag;
        top.attrIndex = this.attrIndex;
        top.cellIndexMap = this.cellIndexMap;
        top.rangeList = this.rangeList;
        top.emitEmpty = this.emitEmpty;
        // The bookmark and field lists are created lazily on the first push.
        if(this.bookmarkOffsets == null) {
            this.initVectors();
        }

        // The four lists are walked in parallel by bookmarkOffsets' size, so fieldTypes, fieldIds
        // and lineFlags must hold at least as many entries. They are copied element by element
        // because the live lists are cleared and reused below; saving only references would lose
        // the outer contents.
        int spl = this.bookmarkOffsets.size();
        top.bookmarkOffsets = new Vector(spl);
        top.fieldTypes = new IntList(spl);
        top.fieldIds = new IntList(spl);
        top.lineFlags = new Vector(spl);

        for(int i = 0; i < spl; ++i) {
            top.bookmarkOffsets.addElement(this.bookmarkOffsets.elementAt(i));
            top.fieldTypes.add(this.fieldTypes.get(i));
            top.fieldIds.add(this.fieldIds.get(i));
            top.lineFlags.addElement(this.lineFlags.elementAt(i));
        }

        top.elementDepth = this.elementDepth;
        top.depth2 = this.depth2;
        top.currentItem = this.currentItem;
        int items = this.itemList.size();
        top.itemList = new Vector(items);

        for(int i = 0; i < items; ++i) {
            top.itemList.addElement(this.itemList.elementAt(i));
        }

        top.baseAttrs = this.baseAttrs;
        this.stateStack.push(top);
        // The new nesting level comes from bj. The type passed by writeSectionPart is 1 for a
        // header and 2 for a footer.
        this.savedLevel = bj;
        this.hasPreviousRun = false;
        this.indexArray = null;
        this.currentFieldValue = null;
        this.columnIndex = 0;
        // -1 marks that no position has been reached yet in the new level.
        this.currentPos = -1;
        this.elementCount = 0;
        this.langCode = null;
        this.lastCharFlag = false;
        this.attrIndex = 0;
        this.cellIndexMap = new IntList();
        this.rangeList = new Vector();
        this.emitEmpty = false;
        this.bookmarkOffsets.clear();
        this.fieldTypes.clear();
        this.fieldIds.clear();
        this.lineFlags.clear();
        this.elementDepth = 0;
        this.depth2 = 0;
        this.currentItem = null;
        this.itemList.clear();
        this.baseAttrs = null;
    }

    /**
     * 写出一个页眉或页脚；items按节序号每三项一组存放。
     */
    protected void writeSectionPart(int type, Element parent, Object[] items, int section, int slot, String name, String tag) {
        // Each section owns three consecutive slots: 0 for even, 1 for odd, 2 for the first page.
        // Section 2, slot 1 reads items[7].
        int index = section * 3 + slot;
        // A missing or null slot writes nothing and leaves the state stack untouched.
        if (index < items.length) {
            ComposeElement cellSet = (ComposeElement) items[index];
            // Section 0 is always written when present. For later sections, a slot is skipped when
            // TextUtils2.checkArea returns true for area 102 (header) or 103 (footer) at that
            // index.
            if (cellSet != null && (section != 0 || !TextUtils2.checkArea(this.docContext2, type == 1 ? 102 : 103, index))) {
                // The push/pop pair keeps the part's ranges, fields and items from leaking into
                // the surrounding body state.
                this.pushState(type);
                this.collectRange(cellSet.getStartOffset(this.docContext2), cellSet.getEndOffset(this.docContext2));
                this.writeComposeItem(XmlBuilder.addElement(parent, name, tag), (ComposeElement) items[index]);
                this.popState();
            }
        }
    }

    /**
     * 出栈
     */
    protected void popState() {
        // Restores exactly what pushState saved. Calling this without a matching push throws
        // EmptyStackException. The lists used inside the nested part are dropped and replaced by
        // the saved copies.
        FormatUtil top = (FormatUtil)this.stateStack.pop();
        this.savedLevel = top.savedLevel;
        this.hasPreviousRun = top.hasPreviousRun;
        this.indexArray = top.indexArray;
        this.currentFieldValue = top.currentFieldValue;
        this.columnIndex = top.columnIndex;
        this.currentPos = top.currentPos;
        this.elementCount = top.elementCount;
        this.langCode = top.langCode;
        this.lastCharFlag = top.lastCharFlag;
        this.attrIndex = top.attrIndex;
        this.cellIndexMap = top.cellIndexMap;
        this.rangeList = top.rangeList;
        this.emitEmpty = top.emitEmpty;
        this.bookmarkOffsets = top.bookmarkOffsets;
        this.fieldTypes = top.fieldTypes;
        this.fieldIds = top.fieldIds;
        this.lineFlags = top.lineFlags;
        this.elementDepth = top.elementDepth;
        this.depth2 = top.depth2;
        this.currentItem = top.currentItem;
        this.itemList = top.itemList;
        this.baseAttrs = top.baseAttrs;
    }

    /**
     * 页眉页脚
     */
    protected void writeHeaderFooter(Element el, int d) {
        Object[] h = this.docTable.getSingleRowObjectForFC(102);
        Object[] f = this.docTable.getSingleRowObjectForFC(103);
        Element eh = XmlBuilder.addElement(el, "页眉", "t0027");
        Element ef = XmlBuilder.addElement(el, "页脚", "t0031");
        // The call order fixes the element order: odd (slot 1), then even (slot 0), then first
        // page (slot 2), with header before footer each time.
        this.writeSectionPart(1, eh, h, d, 1, "奇数页页眉", "t0028");
        this.writeSectionPart(2, ef, f, d, 1, "奇数页页脚", "t0032");
        this.writeSectionPart(1, eh, h, d, 0, "偶数页页眉", "t0029");
        this.writeSectionPart(2, ef, f, d, 0, "偶数页页脚", "t0033");
        this.writeSectionPart(1, eh, h, d, 2, "首页页眉", "t0030");
        this.writeSectionPart(2, ef, f, d, 2, "首页页脚", "t0034");
        // A container that received no part is removed, so empty 页眉 or 页脚 elements never reach the
        // output.
        if(eh.elements().size() == 0) {
            eh.detach();
        }

        if(ef.elements().size() == 0) {
            ef.detach();
        }

    }
}

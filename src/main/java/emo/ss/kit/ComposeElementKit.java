/*
 * Provides static helpers that build, query and edit ComposeElement ranges held in a sheet's
 * auxiliary document. Most methods look up that document from the worksheet, turn the element into
 * absolute offsets, and then change text or leaf attributes over that span. The paired mergeRows
 * and splitRows share state only through the packed long that mergeRows returns, which splitRows
 * needs to undo the merge. Both run under the document's write lock.
 */
package emo.ss.kit;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.Element2;

import emo.commonkit.SheetUtils;
import emo.commonkit.font.FontFileParseKit;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;

import java.util.ArrayList;

/**
 * ComposeElement 辅助服务类。
 */
public class ComposeElementKit {

    // =========================================================
    // 创建
    // =========================================================

    /**
     * 从 Text 数组创建 ComposeElement。
     */
    public static ComposeElement createElement(Worksheet doorsSheet, Text[] texts) {
        // Builds a one-row grid: column 0 holds a new paragraph element and columns 1..n hold the
        // given texts in order, so an empty array yields a row with only the paragraph.
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        Element2 paraE = ElementFactory.createParagraph(auxDoc, null, 0, 1);
        Element2[][] childE = new Element2[1][texts.length + 1];
        childE[0][0] = paraE;
        System.arraycopy(texts, 0, childE[0], 1, texts.length);
        return ElementFactory.createRange(7, auxDoc, auxDoc.getAuxSheet(), childE);
    }

    /**
     * 从指定 Document 创建 ComposeElement。
     */
    public static ComposeElement createElementIn(Document2 auxDoc, Text[] texts) {
        // Same layout as createElement, but it uses the given document instead of looking one up
        // from a worksheet.
        Element2 paraE = ElementFactory.createParagraph(auxDoc, null, 0, 1);
        Element2[][] childE = new Element2[1][texts.length + 1];
        childE[0][0] = paraE;
        System.arraycopy(texts, 0, childE[0], 1, texts.length);
        return ElementFactory.createRange(7, auxDoc, auxDoc.getAuxSheet(), childE);
    }

    /**
     * 创建段落 Text 元素。
     */
    public static Text createParagraphText(Worksheet doorsSheet, String result) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        // Every paragraph text ends with a '\r' terminator, so a null or empty result still
        // produces a one-character text holding only '\r'.
        if (result != null && result.length() > 0) {
            return new Text(findAttrIndex(doorsSheet, 268435470),
                    result + "\r", null, auxDoc);
        } else {
            return new Text(findAttrIndex(doorsSheet, 268435470),
                    new char[] {'\r'}, null, auxDoc);
        }
    }

    // =========================================================
    // 查询
    // =========================================================

    /**
     * 获取 Element 范围内所有叶子的字体颜色列表。
     */
    public static ArrayList getFontColors(Worksheet doorsSheet, ComposeElement elem) {
        // Collects one color per leaf, not one per character. For example, leaves of length 4 and
        // 6 over offsets 0..10 give i=0, then 4, then 10, which is past the last offset 9, so
        // there are two entries.
        STAttrStyleManager asm = SheetUtils.getAttrStyleManager(doorsSheet);
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        long startOffset = elem.getStartOffset(auxDoc);
        long endOffset = elem.getEndOffset(auxDoc);
        long lastOffset = 0;
        // The loop bound is inclusive, so it stops at the last character. When the end offset is
        // 0, the bound stays 0 and one leaf is still read if the start is 0.
        if (endOffset > 0) lastOffset = endOffset - 1;
        ArrayList colors = new ArrayList();
        for (long i = startOffset; i <= lastOffset;) {
            Element2 tempLeaf = auxDoc.getLeaf(i);
            // The loop advances by the leaf's length, so it relies on each leaf having a nonzero
            // length in order to finish.
            i += tempLeaf.getLength(auxDoc);
            colors.add(asm.getFontColor(tempLeaf));
        }
        return colors;
    }

    // =========================================================
    // 修改 — 单元格级别
    // =========================================================

    /**
     * 应用 DCellAttr 样式到 ComposeElement 的首个叶子。
     */
    public static void applyCellAttr(Worksheet doorsSheet, ComposeElement e, DCellAttr cellAttr) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        long startO = e.getStartOffset(auxDoc);
        // Starts from the attributes already on the first leaf, so only the DCellAttr fields whose
        // has-flags are set change them. Mode 0 applies the combined bold/italic style.
        AttributeSet2 attrs = getLeafAt(doorsSheet, startO);
        AttributeSet2 temp = buildAttributes(doorsSheet, cellAttr, 0, attrs);
        applyElementAttributes(doorsSheet, e, temp);
    }

    /**
     * 在 ComposeElement 中创建并应用新样式。
     */
    public static void applyCellAttrToElement(Worksheet doorsSheet, ComposeElement e, DCellAttr dCellAttr) {
        // Builds from an empty attribute set and sets every font field, then covers the element's
        // whole length, unlike applyCellAttr, which only touches the first leaf.
        AttributeSet2 newAttrs = buildFullAttributes(doorsSheet, dCellAttr, new ESimpleAttributeSet());
        Document2 doc = SheetUtils.getAuxDocument(doorsSheet);
        doc.setLeafAttributes(e.getStartOffset(doc), e.getLength(doc), newAttrs);
    }

    // =========================================================
    // 修改 — 文本级别
    // =========================================================

    /**
     * 在元素的指定偏移处插入文本。
     */
    public static void insertText(Worksheet doorsSheet, Element2 el, long offset,
                                   String insert, AttributeSet2 clonedAttr) {
        DocumentEditor auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        // For a Text, the offset is cast to int and clonedAttr is ignored. For a ComposeElement,
        // the document inserts at that offset with clonedAttr. Any other element type is left
        // unchanged.
        if (el instanceof Text)
            ((Text) el).insertString((int) offset, insert.toCharArray());
        else if (el instanceof ComposeElement)
            auxDoc.insertString(offset, insert, clonedAttr);
    }

    /**
     * 在元素起始处插入单引号。 The element is edited in place and returned.
     */
    public static Element2 insertQuote(Worksheet doorsSheet, Element2 baseLeaf, AttributeSet2 attr) {
        // Inserts an apostrophe at the element's start offset as reported by the auxiliary
        // document.
        insertText(doorsSheet, baseLeaf,
                baseLeaf.getStartOffset(SheetUtils.getAuxDocument(doorsSheet)), "\'", attr);
        return baseLeaf;
    }

    /**
     * 替换范围内文本：先 remove 再 insert。
     */
    public static void replaceText(Worksheet doorsSheet, Element2 startEl, long start, long end, String replaceWith) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        // start and end are relative to the element's start. With the element at 100, start 2 and
        // end 5, the method removes 102..105 and inserts at 102.
        long s = startEl.getStartOffset(auxDoc);
        long startOffset = start + s;
        Element2 el = auxDoc.getLeaf(startOffset);
        // The attributes are read before removal, so the replacement text takes on the formatting
        // that was at the start position. A missing leaf passes null attributes.
        AttributeSet2 attr = el == null ? null : el.getAttributes();
        removeRange(doorsSheet, startEl, startOffset, s + end);
        insertText(doorsSheet, startEl, startOffset, replaceWith, attr);
    }

    // =========================================================
    // 修改 — 删除/清空
    // =========================================================

    /**
     * 删除范围内文本。
     */
    public static void removeRange(Worksheet doorsSheet, Element2 el, long woff, long eoff) {
        removeRangeFrom(SheetUtils.getAuxDocument(doorsSheet), el, woff, eoff);
    }

    /**
     * 删除范围内文本（Document-based 重载）。
     */
    public static void removeRangeFrom(Document2 auxDoc, Element2 el, long woff, long eoff) {
        // The length is eoff minus woff. The Text branch casts both offsets to int before
        // subtracting. Element types other than Text and ComposeElement are ignored.
        if (el instanceof Text)
            ((Text) el).remove((int) woff, (int) eoff - (int) woff);
        else if (el instanceof ComposeElement)
            auxDoc.remove(woff, eoff - woff);
    }

    /**
     * 恢复整个 ComposeElement 范围的默认属性。
     */
    public static void clearElement(Worksheet doorsSheet, ComposeElement e) {
        Document2 doc = SheetUtils.getAuxDocument(doorsSheet);
        long start = e.getStartOffset(doc);
        long end = e.getEndOffset(doc);
        resetAttributes(doorsSheet, start, end);
    }

    /**
     * 删除元素的首个字符。
     */
    public static void removeElement(Worksheet doorsSheet, Element2 e) {
        removeFirstChar(SheetUtils.getAuxDocument(doorsSheet), e);
    }

    /**
     * 删除元素的首个字符（Document-based 重载）。
     */
    public static void removeFirstChar(Document2 auxDoc, Element2 e) {
        long rawOff = e.getStartOffset(auxDoc);
        // Removes exactly one character, at the element's start offset.
        removeRangeFrom(auxDoc, e, rawOff, rawOff + 1);
    }

    // =========================================================
    // 修改 — 属性
    // =========================================================

    /**
     * 恢复默认属性。
     */
    public static void resetAttributes(Worksheet doorsSheet, long woff, long eoff) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        // Sets a fixed default attribute set over eoff minus woff characters. The same set is
        // returned by buildFullAttributes when its DCellAttr is null.
        auxDoc.setLeafAttributes(woff, eoff - woff,
                new ESimpleAttributeSet(new short[]{-9, 0, 0}));
    }

    /**
     * 恢复 ComposeElement 首个叶子的默认属性。
     */
    public static void resetElementAttributes(Worksheet doorsSheet, ComposeElement e) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        long woff = e.getStartOffset(auxDoc);
        // Only the first leaf's span is reset, from its start to start plus its length, not the
        // whole element.
        Element2 endLeaf = auxDoc.getLeaf(woff);
        resetAttributes(doorsSheet, woff, woff + endLeaf.getLength(auxDoc));
    }

    /**
     * 设置指定区间的属性。
     */
    public static void setRangeAttributes(Worksheet doorsSheet, long startoff, long endoff, AttributeSet2 curAttr) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        auxDoc.setLeafAttributes(startoff, endoff - startoff, curAttr);
    }

    /**
     * 应用属性到 ComposeElement 的首个叶子（AttributeSet2 直接传入）。
     */
    public static void applyElementAttributes(Worksheet doorsSheet, ComposeElement e, AttributeSet2 temp) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        long woff = e.getStartOffset(auxDoc);
        // As in resetElementAttributes, the range is only the first leaf at the element's start.
        Element2 el = auxDoc.getLeaf(woff);
        setLeafAttributes2(auxDoc, woff, woff + el.getLength(auxDoc), temp);
    }

    /**
     * 设置 leaf 属性（Document-based 重载）。
     */
    public static void setLeafAttributes2(Document2 auxDoc, long woff, long endO, AttributeSet2 temp) {
        auxDoc.setLeafAttributes(woff, endO - woff, temp);
    }

    // =========================================================
    // 行操作
    // =========================================================

    /**
     * 合并所有行为一段。
     * @return long 打包值 (prevStart << 32) + rows，或 -1 表示无需合并
     */
    public static long mergeRows(ComposeElement e, Document2 auxDoc) {
        // A range covering one row or none needs no merge. It returns -1, which splitRows treats
        // as nothing to undo.
        if ((int) (e.getEndIndex(auxDoc) - e.getStartIndex(auxDoc) + 1) <= 1)
            return -1L;

        // The lock is taken before try so that finally only releases a lock that was actually
        // acquired.
        auxDoc.writeLock();
        int rows = 0;
        long prevStart = 0;
        try {
            // The end offset is captured before any row changes, so the first paragraph can later
            // be stretched to the element's original end.
            long s2 = e.getEndOffset(auxDoc);
            DoorsSheet doorsSheet = e.getSheet();
            int d = (int) e.getStartIndex(auxDoc);
            // The first row's column count is kept as prevStart. It marks where the moved columns
            // begin, so splitRows can remove them again.
            prevStart = ElementUtil.getColumnCount(doorsSheet, d);
            int end = (int) e.getEndIndex(auxDoc);
            rows = end;
            int k = ElementUtil.getColumnCount(doorsSheet, d);
            // Rows d up to end-1 have the final character of their last Text overwritten with a
            // space, so the joined rows no longer end in a break. The last row keeps its own final
            // character.
            for (int j = d; j < end; j++) {
                Text el = (Text) ElementUtil.getElement(doorsSheet, j, ElementUtil.getColumnCount(doorsSheet, j) - 1);
                char[] cs = el.getChars();
                cs[cs.length - 1] = ' ';
            }
            // Columns 1 and up of each following row are appended to row d starting at column k.
            // Column 0, the paragraph slot, is skipped.
            for (int j = d + 1; j <= end; j++) {
                int count = ElementUtil.getColumnCount(doorsSheet, j);
                for (int n = 1; n < count; n++, k++) {
                    ElementUtil.setObject(auxDoc, doorsSheet, d, k, ElementUtil.getElement(doorsSheet, j, n));
                }
            }
            e.setEndRow(d);
            ((ParagraphElement) e.getChildOfIndex(auxDoc, e.getStartIndex(auxDoc))).setEndOffs(s2);
        } finally {
            auxDoc.writeUnlock();
        }
        // Packs prevStart into the high 32 bits and the end row index into the low bits. For
        // example, prevStart 4 and rows 5 give 4×2^32+5.
        return (prevStart << 32) + rows;
    }

    /**
     * 拆分行为多段。
     */
    public static void splitRows(ComposeElement e, Document2 auxDoc, long prevStartAndRows) {
        if (prevStartAndRows == -1L)
            return;

        auxDoc.writeLock();
        // Unpacks the value from mergeRows: the int cast keeps the low 32 bits (rows) and the
        // shift recovers prevStart.
        int rows = (int) prevStartAndRows;
        int prevStart = (int) (prevStartAndRows >> 32);
        try {
            DoorsSheet doorsSheet = e.getSheet();
            int d = (int) e.getStartIndex(auxDoc);
            int count = ElementUtil.getColumnCount(doorsSheet, d);
            e.setEndRow(rows);
            // Removes the columns that mergeRows appended, from prevStart to the end of row d.
            // This leaves row d with its original column count.
            ElementUtil.removeElements(auxDoc, e, doorsSheet, d, prevStart, count - prevStart, null);
            // Writes '\n' as the last character of each row before rows. It mirrors the loop in
            // mergeRows that wrote spaces there.
            for (int i = d; i < rows; i++) {
                Text el = (Text) ElementUtil.getElement(doorsSheet, i, ElementUtil.getColumnCount(doorsSheet, i) - 1);
                char[] cs = el.getChars();
                cs[cs.length - 1] = '\n';
            }
            ((ParagraphElement) e.getChildOfIndex(auxDoc, e.getStartIndex(auxDoc)))
                    .setEndOffs(((ParagraphElement) e.getChildOfIndex(auxDoc, e.getStartIndex(auxDoc) + 1)).getStartOffset());
        } finally {
            auxDoc.writeUnlock();
        }
    }

    // =========================================================
    // 辅助 — 刷新
    // =========================================================

    /**
     * 单元格值为 ComposeElement 时刷新其段落。
     */
    public static void refreshCellValue(CellModel cm, DoorsSheet doorsSheet) {
        // Only cell values that are ComposeElements are refreshed. Any other value returns without
        // change.
        if (!(cm.getCellValue() instanceof ComposeElement))
            return;
        ComposeElement composeE = (ComposeElement) cm.getCellValue();
        Document2 doc = TextControl.getInstance().getTextEditor(doorsSheet.getAuxSheet(),
                7).getDocument();
        // Reinserts the element at its own start offset in the document of the aux sheet's text
        // editor for editor type 7.
        ParagraphUtil.insertElement(doc, composeE, composeE.getStartOffset(doc));
    }

    // =========================================================
    // 工具方法
    // =========================================================

    public static AttributeSet2 getLeafAt(Worksheet doorsSheet, long woff) {
        Document2 auxDoc = SheetUtils.getAuxDocument(doorsSheet);
        return auxDoc.getLeaf(woff);
    }

    /**
     * The value of n picks the style setter when hasStyle is set: 0 sets the combined bold/italic
     * type, 1 bold only, 2 italic only, and any other value sets none.
     */
    private static AttributeSet2 buildAttributes(Worksheet doorsSheet, DCellAttr cellAttr, int n, AttributeSet2 attrs) {
        STAttrStyleManager asm = SheetUtils.getAuxDocument(doorsSheet).getAttributeStyleManager();
        ESimpleAttributeSet temp = new ESimpleAttributeSet(attrs.getAttributes(SheetUtils.getAuxDocument(doorsSheet)));
        if (cellAttr.hasEnName) {
            asm.setLatinName(temp, cellAttr.enname);
            // A Latin font name that belongs to an Asian family is also written as the Asian name,
            // so both scripts use it.
            if (emo.commonkit.font.FontUtil.isAsianFamily(cellAttr.enname)) {
                asm.setAsiaName(temp, cellAttr.enname);
            }
        }
        if (cellAttr.hasStyle) {
            if (n == 0)
                asm.setBoldItalicType(temp, cellAttr.style);
            else if (n == 1)
                asm.setBold(temp, cellAttr.isBold);
            else if (n == 2)
                asm.setItalic(temp, cellAttr.isItalic);
        }
        if (cellAttr.hasSize)
            asm.setFontSize(temp, cellAttr.size);
        if (cellAttr.hasFGround)
            asm.setFontColor(temp, cellAttr.fontColor);
        if (cellAttr.hasUType)
            asm.setUnderlineType(temp, cellAttr.underLineType);
        if (cellAttr.hasUColor)
            asm.setUnderlineColor(temp, cellAttr.underLineColor);
        if (cellAttr.hasDelLine)
            asm.setStrikeType(temp, cellAttr.delLineType);
        if (cellAttr.hasSupSub)
            asm.setScriptType(temp, cellAttr.supSub);
        if (cellAttr.hasFontEffect)
            asm.setDecorateType(temp, cellAttr.fontEffect);
        if (cellAttr.hasCaps)
            asm.setCapsType(temp, cellAttr.caps);
        return temp;
    }

    private static AttributeSet2 buildFullAttributes(Worksheet doorsSheet, DCellAttr dCellAttr, AttributeSet2 attrs) {
        // A null DCellAttr yields the same fixed default set used by resetAttributes instead of
        // throwing.
        if (dCellAttr == null)
            return new ESimpleAttributeSet(new short[]{-9, 0, 0});
        STAttrStyleManager asm = SheetUtils.getAuxDocument(doorsSheet).getAttributeStyleManager();
        ESimpleAttributeSet temp = new ESimpleAttributeSet(attrs.getAttributes(SheetUtils.getAuxDocument(doorsSheet)));
        // Unlike buildAttributes, every field is written whatever its has-flag, and bold and
        // italic are set after the combined style, so they take effect last.
        asm.setLatinName(temp, dCellAttr.enname);
        asm.setAsiaName(temp, dCellAttr.asianame);
        asm.setBoldItalicType(temp, dCellAttr.style);
        asm.setBold(temp, dCellAttr.isBold);
        asm.setItalic(temp, dCellAttr.isItalic);
        asm.setFontSize(temp, dCellAttr.size);
        asm.setFontColor(temp, dCellAttr.fontColor);
        asm.setUnderlineType(temp, dCellAttr.underLineType);
        asm.setUnderlineColor(temp, dCellAttr.underLineColor);
        asm.setStrikeType(temp, dCellAttr.delLineType);
        asm.setScriptType(temp, dCellAttr.supSub);
        asm.setDecorateType(temp, dCellAttr.fontEffect);
        asm.setCapsType(temp, dCellAttr.caps);
        return temp;
    }

    private static int findAttrIndex(DoorsSheet doorsSheet, int type) {
        short[] attrs = new short[]{};
        // Looks up the shared attribute library index for an empty attribute array with the given
        // type code.
        return doorsSheet.getParent().getSharedAttrLib().getAttrIndex(attrs, type);
    }
}

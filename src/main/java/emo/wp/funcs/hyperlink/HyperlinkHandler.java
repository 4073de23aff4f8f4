package emo.wp.funcs.hyperlink;
import doc.model.api.DocumentMetadata;
import app.util.AwManager;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.Color;

import emo.wp.model.WPClipItemInfo;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.ElementEnumeration;

import emo.wp.funcs.Constants2;

import emo.doors.DoorsWorkbook;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.ESegment;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.SolidEnum;
import emo.wp.model.LeafUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.Vector;

import emo.chart.control.ComponentLookup;


import emo.commonkit.caption.HyperLink;

import emo.commonobj.pg.ActionInfo;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import emo.simpletext.func.field.Field;
import app.error.strings.SelectionStrings;

/**
 * 对超链接的插入，修改，删除等操作的处理。
 */
public class HyperlinkHandler extends AbstractHandler {
    private Document2 doc;
    private SimpleTextView word;
    boolean isCopyFt = true;

    /**
     * 为超链接提供的处理器。
     */
    public HyperlinkHandler(Document2 doc) {
        this.doc = doc;
    }

    /**
     * 按照给定的规则，创建一运行时书签。
     */
    public static void createBookmarkForDestdoc(HyperLink hl, DoorsSheet sheet) {
        if (hl == null || sheet == null) {
            return;
        }
        String bkname = hl.getHyperlinkAddress();
        int sheetID = hl.getWPSheetID();
        String bookmarkName = hl.getWPBookmartName();
        if (bookmarkName != null) {
            return;
        }
        DoorsSheet s = sheet.getParent().getDoorsSheet(sheetID);
        if (s == null) {
            return;
        }
        Document2 doc = TextControl.getInstance().getDocument(s);
        Bookmark bm = null;
        BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
        String name = null;
        if (hl.getWPTarget() == 0) {
            name = "_Top";
            Bookmark b = bh.getBookmark("_Top");
            if (b == null) {
                bm = bh.createHideBookmark(0, 0, 3);
                name = bm.getName();
            }
        } else if (hl.getWPTarget() == 1) {
            long pos = hl.getRelativeOff();
            Bookmark bkm = bh.getBookmark("_" + bkname);
            if (bkm != null) {
                Bookmark[] bkms = bh.getBookmarks(pos, pos + 1);
                if (bkms != null)
                    bm = bkms[0];
                else
                    bm = bh.createHideBookmark(pos, pos, 4);
            } else {
                bm = bh.createHideBookmark(pos, pos, 4);
            }
            name = bm.getName();
        } else if (hl.getWPTarget() == 2) {
            hl.setWPBookmarkName(bkname);
            return;
        } else {
            return;
        }
        hl.setWPBookmarkName(name);
    }

    /**
     * 获得一个范围内的标题
     * @param headings
     *            结果集合
     */
    private void getHeadings(Document2 doc, int endIndex, ComposeElement se, long startPos, Vector headings) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
        Element2 leaf = null;
        String heading = null;
        String bookmarkName = "";
        for (int i = 0; i < endIndex; i++) {
            leaf = doc.getParagraph0(startPos, i);
            if (ElementUtil.isNestedParagraph(doc, leaf)) {
                long paraStartOffset = leaf.getStartOffset(doc);
                long length = leaf.getLength(doc);
                long max = length <= 0 ? 0 : length - 1;
                long endOffset = paraStartOffset + max;
                int size = headings.size();
                int ss = 0;
                while (paraStartOffset <= endOffset) {
                    Element2 para = doc.getParagraph(paraStartOffset);
                    ss = asm.getBasedStyle(para.getAttributes());
                    long paraEndOffset = para.getEndOffset(doc);
                    if (ss > 0 && ss < 10) {
                        int numLevel = 1; // 编号级别从序号1开始
                        if (size != 0) {
                            numLevel = (Integer) headings.elementAt(size - 6);
                            numLevel++;
                        }
                        ESegment ts = OffsetUtil.getTextSegment(doc, paraStartOffset, paraEndOffset - paraStartOffset);

                        if (ts != null) {
                            heading = ts.toString();
                        }

                        Bookmark[] bkms = bh.getBookmarks(paraStartOffset, paraStartOffset + 1);
                        if (bkms != null) {
                            bookmarkName = bkms[0].getName();
                        }

                        if (heading != null && !heading.equals("") && !heading.equals("\r") && !heading.equals("\n")) {
                            headings.add(numLevel);
                            headings.add(heading);
                            headings.add(paraStartOffset);
                            headings.add(se);
                            headings.add(startPos);
                            headings.add(bookmarkName);
                        }
                    }
                    paraStartOffset = paraEndOffset;
                }

            } else {
                int ss = asm.getBasedStyle(leaf.getAttributes());
                long l = adjustOffset(leaf.getStartOffset(doc));
                if (ss > 0 && ss < 10) {
                    heading = FUtilities.getParagraphNotHiddenText(doc, leaf).trim();
                    Bookmark[] bkms = bh.getBookmarks(l, l + 1);
                    if (bkms != null)
                        bookmarkName = bkms[0].getName();
                    if (!heading.equals("")) {
                        headings.add(ss);
                        headings.add(heading);
                        headings.add(l);
                        headings.add(se);
                        headings.add(startPos);
                        headings.add(bookmarkName);
                    }
                }
            }
        }
    }

    /**
     * 得到文本域内部的标题。
     */
    private void getTextHeadings(Document2 doc, Vector headings) {
        ComposeElement se = null;
        long pos = 0;
        int endIndex = 0;
        for (ElementEnumeration ee = SolidEnum.createEnclaveEnum(doc, doc.getAuxSheet(), 995328); ee.hasMoreElements(); ) {
            se = (ComposeElement) ee.nextElement();
            pos = se.getStartOffset(doc);
            pos = OffsetUtil.getParagraphCount(doc, pos);
            endIndex = (int) pos;
            getHeadings(doc, endIndex, se, se.getStartOffset(doc), headings);
        }
    }

    /**
     * 判断区域内的字符是否全为分隔标记
     */
    private boolean isAllBreakSign(Document2 doc, long startPos, long endPos) {
        if (startPos >= endPos) {
            return false;
        }
        for (; startPos < endPos; startPos++) {
            int ch = doc.getText(startPos, 1).toString().charAt(0);
            if (ch != 0x000e && ch != 0x000f) {
                return false;
            }
        }
        return true;
    }

    /**
     * 粘贴之后去掉不符合规则的超链接。
     * @param startPos
     *            区域起始
     * @param length
     *            区域长度
     * @param data
     *            剪切板数据
     */
    private void processAfterPaste(Document2 doc, long startPos, long length, WPClipItemInfo data) {
        if (length == 0) {
            return;
        }

        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(startPos == doc.getAreaStartOffset(startPos) ? startPos : startPos - 1);
        Element2 leaf2 = doc.getLeaf(startPos + length == doc.getAreaEndOffset(startPos + length) ? startPos + length - 1
                : startPos + length);
        int style = asm.getBasedStyle(leaf.getAttributes());
        HyperLink hl = asm.getHyperLink(leaf.getAttributes());
        HyperLink hl2 = asm.getHyperLink(leaf2.getAttributes());

        if (hl == null && hl2 == null) {
            if (data.isCopyFucFlag(18)) {
                removeHyperlinkAttrForPaste(startPos, length);
            }
            return;
        }

        if (hl == null || hl2 == null || hl != hl2) {
            return;
        }

        if (style == 85) {
            setHyperlinkAttr(hl, word, startPos, length, true);
        } else if (style == 86) {
            resetHyperlinkAttr(hl, startPos, length, true);
        }
    }

    /**
     * 用来进行超链接的跳转。
     * @param hl
     *            超链接
     * @param dys
     *            当前文档
     * @param book
     *            被跳转的文档
     */
    public static void wpGoto(HyperLink hl, SimpleTextView dys, DoorsWorkbook book) {
        if (hl == null) {
            return;
        }
        int sheetID = hl.getWPSheetID();
        if (sheetID == -1 || sheetID == 0) {
            AwManager.showErrorKey("w10705");
            return;
        }
        if (dys != null && TextControl.isWordType(dys.getComponentType()) && dys.getMediator() != null)
            dys.getMediator().deSelectAll();
        DoorsSheet s = hl.getSheet();
        DoorsSheet sheet = (s != null ? s.getParent() : book).getSheetByID(sheetID).getMainSheet();
        Document2 doc = TextControl.getInstance().getDocFowWP(sheet);
        if (doc == null) {
            AwManager.showErrorKey("w10705");
            return;
        }
        if (dys == null || !TextControl.isWordType(dys.getComponentType()) && dys.getDocument().getContentType() != 12) {
            DoorsSheet tsheet = doc.getSysSheet();
            createBookmarkForDestdoc(hl, tsheet);
        }
        SimpleTextView forEwps = TextControl.getActiveView();
        SimpleTextView target = forEwps == null ? TextControl.getInstance().getEWord(doc) : forEwps;
        String bkname = hl.getWPBookmartName();
        BookmarkHandler h = (BookmarkHandler) doc.getHandler(0);
        Bookmark b = h.getBookmark(bkname);
        if (target != null && b == null) {
            if (dys != null && hl.getHyperlinkAddress() != null && hl.getHyperlinkAddress().startsWith("#")) {
                long startPos = dys.getCaret().getSelStart();
                long endPos = dys.getCaret().getSelEnd();
                HyperlinkHandler lh = (HyperlinkHandler) dys.getDocument().getHandler(18);
                long offset = lh.getAreaHyperlinkStart(startPos, endPos);
                dys.getCaret().moveCaret(offset);
                return;
            }

            target.getCaret().selectSpan(0, 0, true);
            return;
        }
        BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
        bh.gotoBookmark(target, bkname, false);
    }

    @Override
    public int[][] copy(Document2 doc, long startPos, long length, DocumentMetadata meta) {
        WPClipItemInfo data = (WPClipItemInfo) meta;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(startPos);
        HyperLink leafStartHL = asm.getHyperLink(leaf.getAttributes());
        Element2 endLeaf = doc.getLeaf(startPos + length - 1);
        HyperLink leafEndHL = asm.getHyperLink(endLeaf.getAttributes());
        long nStart = getAreaHyperlinkStart(startPos, startPos);
        long nEnd = getAreaHyperlinkEnd(startPos, startPos, nStart);
        if (leafStartHL == leafEndHL && nEnd > 0 && (nEnd == doc.getParagraph(nEnd - 1).getEndOffset(doc)))
            nEnd--;
        ArrayList<Integer> hlValue = null;
        ArrayList<Integer> colEids = new ArrayList<>();
        ArrayList<Long> lengths = new ArrayList<>();
        ArrayList<Long> offsets = new ArrayList<>();
        // 左右点都在同一个超链接之内
        if (leafStartHL == leafEndHL && ((startPos == nStart && (startPos + length) < nEnd)
                || (startPos > nStart && (startPos + length) == nEnd)
                || (startPos > nStart && (startPos + length) < nEnd))) {
            data.setCopyFucFlag(true, 18);

        } else {
            HyperLink[] hls = getHyperlinks(startPos, length);// 获得选区内的超链接
            int len = hls.length;
            for (int i = 0; i < len; i++) {
                if (hlValue == null)
                    hlValue = new ArrayList<>();
                int hi = getColByHyperlink(hls[i]);
                if (hi == -1) {
                    continue;
                }
                int ost = AttrUtil.copyObject(doc.getAuxSheet(), 30, hi, data.getClipBinder(), 30, hi,
                        doc.getSysSheet().getSheetId());
                hlValue.add(1966080);
                hlValue.add(30);
                hlValue.add(ost);

                colEids.add(ost);
                lengths.add(hls[i].getLengthHl());
                offsets.add(hls[i].getParaOffset());
            }
        }

        if (hlValue != null && hlValue.size() > 0) {
            int[][] oldObjPos = WPClipItemInfo.convertCliptoData(hlValue, doc.getAuxSheet().getSheetId(), 1);
            data.addHyperlinkRoots(oldObjPos);
            data.setHyperlinkCols(colEids);
            data.setHyperlinkLens(lengths);
            data.setHyperlinkCopys(offsets);
            return oldObjPos;
        }
        return null;
    }

    @Override
    public int[][] cut(Document2 doc, long startPos, long length, DocumentMetadata meta) {
        WPClipItemInfo data = (WPClipItemInfo) meta;
        return copy(doc, startPos, length, data);
    }

    public int getColByHyperlink(HyperLink hyperlink) {
        int count = getHyperlinkCount();
        for (int i = 0; i < count; i++)
            if (hyperlink == getHyperlinkByIndex(i))
                return i;
        return -1;
    }

    /**
     * 根据索引获得超链接。
     * @param index
     *            索引
     * @return 对应的超链接
     */
    public HyperLink getHyperlinkByIndex(int index) {
        hyperlinkRangeCheck(index);
        return (HyperLink) ElementUtil.getElement(doc.getAuxSheet(), 30, index);
    }

    /**
     * 获得一个区域下的所有超链接。
     *
     * @param startPos
     *            区域起始
     * @param length
     *            区域长度
     * @return 选区中的超链接。
     */
    public HyperLink[] getHyperlinks(long startPos, long length) {
        return getHyperlinks(startPos, length, false);
    }

    /**
     * 得到一个超链接在一个列表中的位置。
     * @deprecated
     */
    @Deprecated
    public int getResultIndex(HyperLink hl, Vector hlV, String[] bookmarkNames) {
        int type = hl.getWPTarget();
        if (type == 0)
            return 0;
        if (!FUtilities.hasBookmark(doc, 0))
            return -1;
        String name = hl.getWPBookmartName();
        BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
        Bookmark b = bh.getBookmark(name);
        if (b == null) {
            return -1;
        }
        if (type == 1) {
            if (hlV == null) {
                return -1;
            }
            int size = hlV.size();
            for (int i = 0; i < size; i += 5) {
                long off1 = (Long) hlV.get(i + 2);
                int ms = (Integer) hlV.get(i + 3);
                if (off1 == 0 && ms == 0) {
                    return i;
                }
            }
        } else if (type == 2) {
            int size2 = bookmarkNames == null ? -1 : bookmarkNames.length;
            for (int i = 0; i < size2; i++) {
                if (name.equalsIgnoreCase(bookmarkNames[i]))
                    return i;
            }
        }

        return -1;
    }

    @Override
    public void paste(Document2 doc, long startPos, long length, DocumentMetadata meta) {
        WPClipItemInfo data = (WPClipItemInfo) meta;

        // 部分文本类型中不粘贴超链接
        if (TextControl.isSubDocumentType(doc.getContentType())) {
            if (doc.getContentType() == 11) {
                return;
            }
            if (doc.getContentType() == 14) {
                SimpleTextView c = TextControl.getTextManager().getTextEditor(doc.getAuxSheet(), 14);
                if (c.getTextObject() != null) {
                    ShapeObject so = c.getTextObject().getSolidObject();
                    if (so != null && so.getObjectType() == 12)
                        return;
                }
            }
        }

        STAttrStyleManager asm = doc.getAttributeStyleManager();
        data.getHyperlinkCols();
        ArrayList<Long> lengths = data.getHyperlinkLens();
        ArrayList<Long> offsets = data.getHyperlinkCopys();
        int[][] oldObjPos = data.getHyperlinkRoots();
        if (oldObjPos != null && oldObjPos.length >= 1) {
            for (int i = 0; i < oldObjPos.length; i++) {
                int[] pos = oldObjPos[i];
                int sheetID = pos[0];
                int elementID = pos[2];
                HyperLink hlk = (HyperLink) AttrUtil.copyObject(
                        data.getRootObject(elementID, sheetID, pos[3], pos[4]), data.getClipBinder().getSheetByID(elementID),
                        30, doc.getAuxSheet(), 30, 536870912);
                if (hlk == null) {
                    continue;
                }
                long resStart = offsets.get(i);
                long resLength = lengths.get(i);
                if (resLength == 0) {
                    // 获得选区的超链接属性
                    HyperLink hl = asm.getHyperLink(doc.getLeaf(startPos).getAttributes());
                    if (hl != null) {
                        resLength = hl.getLengthHl();
                    }
                }
                long oldEnd = startPos + resStart;
                if (oldEnd < doc.getAreaStartOffset(startPos)
                        || oldEnd + resLength >= doc.getAreaEndOffset(startPos)) {
                    continue;
                }
                setHyperlinkAttr(hlk, word, oldEnd, resLength, true);
            }
        } else {
            processAfterPaste(doc, startPos, length, data);
        }
    }

    /**
     * 记录偏移量
     * @param hlk
     * @param srcstartoffset 当前叶子的起点
     * @param srcoffset 区域的起点
     * @param desoffset 区域的长度
     * @return
     */
    public HyperLink recordPosiTowardCopyOffset(HyperLink hlk, long srcstartoffset, long srcoffset, long desoffset) {
        if (hlk == null) {
            return null;
        }
        long nStart = getAreaHyperlinkStart(srcstartoffset, srcstartoffset);
        long nEnd = getAreaHyperlinkEnd(srcstartoffset, srcstartoffset, nStart);
        if (nStart == -1 || nEnd == -1) {
            return hlk;
        }

        long begin = srcstartoffset - srcoffset;
        long tOffEnd = 0;
        if (nEnd > (desoffset + srcoffset)) {
            tOffEnd = (desoffset + srcoffset) - srcstartoffset;
        } else {
            tOffEnd = nEnd - srcstartoffset;
        }
        hlk.setParaOffset(begin);
        hlk.setLengthHl(tOffEnd);
        return hlk;
    }

    /**
     * 去掉一个选区内的超链接属性。
     * @param startPos
     *            区域起始位置
     * @param offset
     *            区域长度
     */
    public void removeHyperlinkAttr(long startPos, long offset) {
        removeHyperlinkAttr(startPos, offset, false);
    }

    /**
     * 将超链接的属性去掉
     * @param hl
     *            要处理的超链接
     */
    public void removeHyperlinkForDialog(HyperLink hl) {
        SimpleTextView word = TextControl.getActiveView();
        long endPos = word.getCaret().getSelEnd();
        long startPos = word.getCaret().getSelStart();
        long nEnd = endPos - 1;
        long nStart = getAreaHyperlinkStart(startPos, nEnd);
        long nEnd1 = getAreaHyperlinkEnd(startPos, nEnd, nStart);
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ESimpleAttributeSet aset = new ESimpleAttributeSet();
        asm.setHyperLink(aset, null);
        asm.setBasedStyle(aset, -1);
        doc.setLeafAttributes(nStart, nEnd1 - nStart, aset);
    }

    /**
     * 根据指定的超链接设置选区中的超链接的属性。
     * @param hl
     *            要设置的超链接
     * @param startPos
     *            选区开始
     * @param length
     *            选区长度
     */
    public void resetHyperlinkAttr(HyperLink hl, long startPos, long length, boolean asPara) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        DoorsSheet dSheet = doc.getSysSheet();
        dSheet.setProtectMustSave(true);
        try {
            ESimpleAttributeSet aset = new ESimpleAttributeSet();
            hl.setClick(true);
            asm.setHyperLink(aset, hl);
            int styleIndex = asm.getStyleIndexByID(86);
            asm.addStyleInUse(styleIndex);
            asm.addStyleValid(styleIndex);
            if (asPara) {
                ((WPDocument) doc).setParagraphAttributes(startPos, length, aset);
            } else {
                doc.setLeafAttributes(startPos, length, aset);
            }
        } finally {
            dSheet.setProtectMustSave(false);
        }
    }

    /**
     * 为选区设置指定的超链接属性。
     * @param hl
     *            要设置的超链接
     * @param dys
     *            当前文档
     * @param startPos
     *            选区开始
     * @param length
     *            选区长度
     */
    public void setHyperlinkAttr(HyperLink hl, SimpleTextView dys, long startPos, long length, boolean asPara) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ESimpleAttributeSet aset = new ESimpleAttributeSet();
        asm.setHyperLink(aset, hl);
        if (TextControl.isSubDocumentType(doc.getContentType())) {
            ((WPDocument) doc).setParagraphAttributes(startPos, length, aset);
            return;
        }
        boolean trk = ((WPDocument) doc).isTrackRevisions();
        doc.setTrackRevisions(false);
        int styleIndex;
        if (doc.getContentType() != 0) {
            styleIndex = StyleUtil.getHyperlinkStyleIndex(doc);
            StyleUtil.getHyperlinkStyleIndex(doc);
        } else {
            styleIndex = asm.getStyleIndexByID(85);
        }
        if (!asPara) {
            asm.setUnderlineColor(aset, null);
            asm.setFontColor(aset, null);
            asm.setUnderlineType(aset, 0);
            asm.addStyleInUse(styleIndex);
            asm.addStyleValid(styleIndex);
        }
        if (asPara) {
            asm.addStyleInUse(styleIndex);
            asm.addStyleValid(styleIndex);
            if (styleIndex <= 0 || doc.getSysSheet().getAppType() != 1) {
                doc.getSysSheet().getAppType();
            }
            ((WPDocument) doc).setParagraphAttributes(startPos, length, aset);
        } else {
            ((WPDocument) doc).setLeafAttributes(startPos, length, aset);
            if (styleIndex > 0 && (doc.getSysSheet().getAppType() == 1
                    || doc.getSysSheet().getAppType() == 26
                    || doc.getSysSheet().getAppType() == 15)) {
                ((WPDocument) doc).setLeafStyle(startPos, length, styleIndex);
            }

            ESimpleAttributeSet aset2 = new ESimpleAttributeSet();
            asm.setBasedStyle(aset2, styleIndex);
            ((WPDocument) doc).setLeafAttributes(startPos, length, aset2);
        }

        doc.setTrackRevisions(trk);
    }

    /**
     * 设置选区内超链接属性
     */
    public void setHyperlinkStyleForCopy(Document2 doc, long startPos, long length) {
        if (TextControl.isSubDocumentType(doc.getContentType())) {
            return;
        }

        long offset = -1;
        long offsetE = -1;
        long endPos = startPos + length;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ESimpleAttributeSet aset = new ESimpleAttributeSet();
        while (startPos < endPos) {
            HyperLink leafStartHL = asm.getHyperLink(doc.getLeaf(startPos).getAttributes());
            offset = doc.getLeafEndOffset(startPos);
            Element2 endLeaf = doc.getLeaf(offset);
            HyperLink leafEndHL = asm.getHyperLink(endLeaf.getAttributes());
            if (leafStartHL == null && leafEndHL == null) {
                startPos = offset;
            }

            if (leafStartHL == null && leafEndHL != null) {
                startPos = offset;
            }

            if (leafStartHL != null && leafEndHL == null) {
                // 设置超链接的属性。
                asm.setUnderlineType(aset, 2);
                asm.setFontColor(aset, Color.LINK_COLOR);
                asm.setUnderlineColor(aset, null);
                ((WPDocument) doc).setParagraphAttributes(startPos, (offset - startPos), aset);
                startPos = offset;
            }

            if (leafStartHL != null && leafEndHL != null && leafStartHL == leafEndHL) {
                // 查找同一超链接的终点
                long startTemp = startPos;
                while (startTemp < endPos) {
                    offset = doc.getLeafEndOffset(startTemp);
                    endLeaf = doc.getLeaf(offset);
                    leafEndHL = asm.getHyperLink(endLeaf.getAttributes());
                    if (leafStartHL != leafEndHL) {
                        offsetE = offset;
                        break;
                    }
                    startTemp = offset;
                }
                if (startPos != -1 && offsetE != -1) {
                    // 设置所有超链接的属性
                    asm.setUnderlineType(aset, 2);
                    asm.setFontColor(aset, Color.LINK_COLOR);
                    asm.setUnderlineColor(aset, null);
                    ((WPDocument) doc).setParagraphAttributes(startPos, (offsetE - startPos), aset);
                }
                startPos = startTemp;
            }
            if (leafStartHL != null && leafEndHL != null && leafStartHL != leafEndHL) {
                asm.setUnderlineType(aset, 2);
                asm.setFontColor(aset, Color.LINK_COLOR);
                asm.setUnderlineColor(aset, null);
                ((WPDocument) doc).setParagraphAttributes(startPos, (offset - startPos), aset);
                startPos = offset;
            }
        }

    }

    /**
     * 获得选区内的所有超链接。
     *
     * @param startPos
     *            选区开始
     * @param length
     *            选区长度
     * @param includeShape
     *            是否包含图形上的超链接
     */
    public HyperLink[] getHyperlinks(long startPos, long length, boolean includeShape) {
        ArrayList result = new ArrayList();
        // 不越过当前区域的终点
        long areaEndOffset = doc.getAreaEndOffset(startPos);

        ElementCursor pathElement = doc.getLeafPath(startPos);
        ElementCursor cursor = pathElement;
        long offset = startPos;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        while (pathElement != null && pathElement.getStartOffset3() < startPos + length
                && pathElement.getStartOffset3() < areaEndOffset) {
            Element2 leaf = pathElement.getCurrent();
            if (leaf == null) {
                ElementCursor.recycle(cursor);
                return new HyperLink[0];
            }
            HyperLink hl = asm.getHyperLink(leaf.getAttributes());
            HyperLink hll = null;
            int ios = result.size();
            if (ios != 0)
                hll = (HyperLink) result.get(ios - 1);
            if (hl != null && hll == null) {
                hl = recordPosiTowardCopyOffset(hl, offset, startPos, length);
                result.add(hl);
            }

            if (hl != null && hll != null && hl != hll) {
                hl = recordPosiTowardCopyOffset(hl, offset, startPos, length);
                result.add(hl);
            } else if (includeShape) {
                // 获得图形，并查看该图形内"内嵌着超链接"
                int autoshape = asm.getAutoshape(leaf);

                if (autoshape >= 0) {
                    ShapeObject so = (ShapeObject) ElementUtil.getElement(doc.getAuxSheet(), 49, autoshape);
                    if (so == null) {
                        offset = pathElement.getEndOffset();
                        pathElement = pathElement.next();
                        if (pathElement != null)
                            cursor = pathElement;

                        continue;
                    }

                    HyperLink hlk = (HyperLink) so.getHyperLinkByPointer();
                    if (hlk != null) {
                        hlk.setParaOffset(offset);
                        hlk.setLengthHl(1);
                        result.add(hlk);
                    }
                }

            }

            offset = pathElement.getEndOffset();
            pathElement = pathElement.next();
            if (pathElement != null)
                cursor = pathElement;
        }
        ElementCursor.recycle(cursor);

        return (HyperLink[]) result.toArray(new HyperLink[0]);
    }

    /**
     * 去掉一个选区内的超链接属性。
     * @param startPos
     *            区域起始位置
     * @param offset
     *            区域长度
     */
    public void removeHyperlinkAttr(long startPos, long offset, boolean ignoreColor) {
        boolean trk = doc.isTrackRevisions();
        doc.setTrackRevisions(false);

        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ESimpleAttributeSet aset = new ESimpleAttributeSet();
        asm.setHyperLink(aset, null);
        // 去掉当前区域内的超链接的所有属性，首先去除Hyperlink属性

        EditHandler edi = ComponentLookup.getEditor(doc);
        if (edi != null) {
            //首先去除超链接的类型
            ActionInfo acti = asm.getClickActionInfo(aset);
            if (acti != null) {
                acti.setActionType(0);
            }
            asm.setClickActionInfo(aset, null);
            asm.setMoveActionInfo(aset, null);

        }
        long off = startPos;
        while (off < startPos + offset) {
            aset.removeAttribute(-307);

            Element2 leaf = doc.getLeaf(off);
            HyperLink hl = asm.getHyperLink(leaf.getAttributes());

            int basedStyle = asm.getBasedStyle(leaf.getAttributes());
            if (asm.getStyle(basedStyle) != null && asm.getStyleID(asm.getStyle(basedStyle)) == 85)
                asm.setBasedStyle(aset, -1);
            else if (hl != null && basedStyle == Integer.MIN_VALUE) {
                asm.setUnderlineType(aset, Integer.MIN_VALUE);
                asm.setFontColor(aset, null);
            } else if (!ignoreColor) {
                asm.setUnderlineType(aset, 0);
                asm.setFontColor(aset, Color.TEXT_COLOR);
            }
            doc.setLeafAttributes(off, (doc.getLeafEndOffset(off) - off), aset);
            off = doc.getLeafEndOffset(off);
        }
        doc.setTrackRevisions(trk);
        if (edi != null && edi.getMediator() != null && edi.getMediator().getView() != null)
            edi.getMediator().getView().changeEditorBackground();
    }

    private long adjustOffset(long sOffset) {
        boolean setStrong = false;
        setStrong = isAllBreakSign(doc, sOffset, sOffset + 1);
        while (setStrong) {
            ++sOffset;
            setStrong = isAllBreakSign(doc, sOffset, sOffset + 1);
        }
        return sOffset;
    }

    private boolean endIsInOtherStart(long leftHit, long rightHit) {
        if (leftHit == rightHit) {
            return false;
        }

        long nStart = getAreaHyperlinkStart(rightHit, rightHit);
        if (rightHit == nStart) {
            return true;
        }
        return false;
    }

    private void getAreaHeadings(Vector headings) {
        long pos;

        long[] typs = {0L, 1152921504606846976L, 2305843009213693952L, 3458764513820540928L, 4611686018427387904L};
        for (int i = 0; i < typs.length; i++) {
            pos = typs[i];
            int endIndex = OffsetUtil.getParagraphCount(doc, pos);
            getHeadings(doc, endIndex, null, pos, headings);
        }
    }

    private void hyperlinkRangeCheck(int index) {
        int size = getHyperlinkCount();
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index:" + index + ",Size: " + size);
    }

    @Override
    public void dispose() {
        doc = null;
        word = null;
    }

    @Override
    public long filter(long startPos, long length) {
        if (length == 0)
            return 0;
        Element2 leaf;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long offset = startPos;
        HyperLink hl;
        while (true) {
            long leafEnd = doc.getLeafEndOffset(offset);
            if (leafEnd > startPos + length) {
                return 0;
            }
            leaf = doc.getLeaf(offset);
            hl = asm.getHyperLink(leaf.getAttributes());
            if (hl != null) {
                removeHyperlinkAttr(leaf.getStartOffset(doc), leaf.getLength(doc));
            }
            if (leafEnd == startPos + length) {
                break;
            }
            offset = leafEnd;
        }
        return 0;
    }

    /**
     * 经过查找得到文档范围内当前的所有标题。
     * @param word
     *            文档控件
     * @return 文档范围内所有的标题。
     */
    public Vector getAllHeadings(SimpleTextView word) {
        int type = doc.getContentType();
        Vector headings = new Vector();
        if (word != null && TextControl.isWordType(word.getComponentType())) {
            if (type == 0 || type == 10 || type == 13) {
                if (word.getCaret().getSelEnd() < 5764607523034234880L) {
                    getAreaHeadings(headings);
                }
            } else if (type != 12 && type != 14) {
                return headings;
            }
        } else {
            getAreaHeadings(headings);
        }
        getTextHeadings(doc, headings);
        return headings;
    }

    /**
     * 获得某个超链接在内容中所在区域的中的下一个break点，即这个超链接所在区域终点（前面含着这个超链接）。
     *
     * @param startPos
     *            左点
     * @param endPos
     *            右点
     * @param nStart
     *            超链接所在区域的起点
     * @return 这个点之前就是这个超链接的终止位置（从前向后的查找）。
     */
    public long getAreaHyperlinkEnd(long startPos, long endPos, long nStart) {
        if (nStart == -1) {
            return -1;
        }
        long lStart = Math.min(startPos, endPos);
        long lEnd = Math.max(startPos, endPos);
        long areaEnd = OffsetUtil.getAreaEnd(doc, lStart);
        if (lStart < 0) {
            return -1;
        }
        if (lStart > lEnd || areaEnd < lEnd) {
            return -1;
        }
        if (doc.getAreaEndOffset(lStart) == lEnd) {
            lEnd -= 1;
        }
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(lEnd);
        HyperLink hl = asm.getHyperLink(leaf.getAttributes());
        if (hl != null) {
            while (true) {
                lEnd = doc.getLeafEndOffset(lEnd);
                leaf = doc.getLeaf(lEnd == doc.getAreaEndOffset(lEnd) ? lEnd - 1 : lEnd);
                if (asm.getHyperLink(leaf.getAttributes()) != hl) {
                    return lEnd;
                }
                // 到达区域的终点
                if (doc.getAreaEndOffset(lEnd) == lEnd) {
                    return lEnd;
                }
            }
        } else {
            while (true) {
                long newStartPos = doc.getLeafStartOffset(lEnd);

                if (newStartPos < lStart) {
                    return -1;
                }
                lEnd = newStartPos - 1;
                if (lEnd == -1) {
                    return -1;
                }
                if (asm.getHyperLink(doc.getLeaf(lEnd).getAttributes()) != null) {
                    return newStartPos;
                }

                ShapeObject shape = WPShapeUtil.getShapeByOffset(doc, lEnd);
                if (shape != null && shape.getHyperLinkByPointer() != null) {
                    return newStartPos;
                }
            }
        }

    }

    /**
     * 获得超链接在内容中所在区域的下一个break点。从含有第二个点所在断落开始向前查找。
     *
     * @param startPos
     *            查找超链接左点
     * @param endPos
     *            超链接右点。
     * @param nStart
     *            超链接所在区域的起点
     * @return 从含有第二个点所在断落开始向前查找到第一个超链接文字属性位置。
     */
    public long getAreaHyperlinkEndForPg(long startPos, long endPos, long nStart) {
        if (nStart == -1) {
            return -1;
        }
        long lStart = Math.min(startPos, endPos);
        long lEnd = Math.max(startPos, endPos);
        long areaEnd = OffsetUtil.getAreaEnd(doc, lStart);
        if (lStart < 0) {
            return -1;
        }
        if (lStart > lEnd || areaEnd < lEnd) {
            return -1;
        }

        if (doc.getAreaEndOffset(lStart) == lEnd) {
            lEnd -= 1;
        }

        // 获得当前点上的超链接信息。
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ActionInfo info = asm.getClickActionInfo(doc.getLeaf(lEnd).getAttributes());
        if (info != null) {
            while (true) {
                lEnd = doc.getLeafEndOffset(lEnd);
                Element2 leaf = doc.getLeaf(lEnd == doc.getAreaEndOffset(lEnd) ? lEnd - 1 : lEnd);
                if (asm.getClickActionInfo(leaf.getAttributes()) != info) {
                    return lEnd;
                }
                // 到达区域的终点
                if (doc.getAreaEndOffset(lEnd) == lEnd) {
                    return lEnd;
                }
            }
        } else {
            while (true) {
                long newStartPos = doc.getLeafStartOffset(lEnd);

                if (newStartPos < lStart) {
                    return -1;
                }
                lEnd = newStartPos - 1;
                if (lEnd == -1) {
                    return -1;
                }
                if (asm.getClickActionInfo(doc.getLeaf(lEnd).getAttributes()) != null) {
                    return newStartPos;
                }
            }
        }
    }

    /**
     * 获得某个超链接在内容中所在区域的起始点,即所找到的左结果前面一个字符就是超链接的终点。
     * 如果没有断落标记的话超链接的开始就是文档的开始（含有断落标记的话超链接的开始就是一个断落开始）。
     *
     * @param startPos
     *            左点
     * @param endPos
     *            右点
     * @return 如果没有发现就-1（从后向前的查找）
     */
    public long getAreaHyperlinkStart(long startPos, long endPos) {
        long lStart = Math.min(startPos, endPos);
        long lEnd = Math.max(startPos, endPos);
        long areaEnd = OffsetUtil.getAreaEnd(doc, lStart);
        if (lStart < 0) {
            return -1;
        }
        if (lStart > lEnd) {
            return -1;
        }
        if (lEnd > areaEnd) {
            return -1;
        }
        Element2 leaf = doc.getLeaf(lStart);
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        HyperLink hl = asm.getHyperLink(leaf.getAttributes());

        if (hl != null) {
            while (true) {
                long newStartPos = doc.getLeafStartOffset(lStart);
                if (newStartPos == 0
                        || newStartPos == 5764607523034234880L
                        || newStartPos == doc.getAreaStartOffset(newStartPos)) {
                    return newStartPos;
                }
                lStart = newStartPos - 1;
                if (asm.getHyperLink(doc.getLeaf(lStart).getAttributes()) != hl) {
                    return newStartPos;
                }
            }
        } else {
            while (true) {
                lStart = doc.getLeafEndOffset(lStart);
                if (lStart >= lEnd) {
                    return -1;
                }
                if (asm.getHyperLink(doc.getLeaf(lStart).getAttributes()) != null) {
                    return lStart;
                }
                ShapeObject shape = WPShapeUtil.getShapeByOffset(doc, lStart);
                if (shape != null && shape.getHyperLinkByPointer() != null) {
                    return lStart;
                }
            }
        }
    }

    /**
     * 获得超链接在内容中所在区域的起始点,即所找到的左结果前面一个字符就是超链接的终点。
     * 如果没有断落标记的话超链接的开始就是文档的开始。
     *
     * @param startPos
     *            查找超链接左点
     * @param endPos
     *            超链接右点。
     * @return 如果没有发现就-1（从后向前的查找）
     */
    public long getAreaHyperlinkStartForPg(long startPos, long endPos) {
        long lStart = Math.min(startPos, endPos);
        long lEnd = Math.max(startPos, endPos);
        long areaEnd = OffsetUtil.getAreaEnd(doc, lStart);
        if (lStart < 0) {
            return -1;
        }
        if (lStart > lEnd) {
            return -1;
        }
        if (lEnd > areaEnd) {
            return -1;
        }
        Element2 leaf = doc.getLeaf(lStart);

        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ActionInfo info = asm.getClickActionInfo(leaf.getAttributes());
        if (info != null) {
            while (true) {
                long newStartPos = doc.getLeafStartOffset(lStart);
                if (newStartPos == 0 || newStartPos == 5764607523034234880L || newStartPos == doc.getAreaStartOffset(newStartPos)) {
                    return newStartPos;
                }
                lStart = newStartPos - 1;
                if (asm.getClickActionInfo(doc.getLeaf(lStart).getAttributes()) != info) {
                    return newStartPos;
                }
            }
        } else {
            while (true) {
                lStart = doc.getLeafEndOffset(lStart);
                if (lStart >= lEnd) {
                    return -1;
                }
                if (asm.getClickActionInfo(doc.getLeaf(lStart).getAttributes()) != null) {
                    return lStart;
                }
            }
        }

    }

    public String[] getBookmarkNames() {
        BookmarkHandler bh = BookmarkHandler.createManager(doc);
        Bookmark[] books = bh.getBookmarks();
        int count = books == null ? 0 : books.length;
        String[] result = new String[count];
        if (count == 0) {
            return result;
        }
        int ios = 0;
        for (int i = 0; i < count; i++) {
            Bookmark b = books[i];
            if (b.getType() == 0) {
                result[ios++] = b.getName();
            }
        }
        TreeSet ts = new TreeSet();
        for (int i = 0; i < count; i++) {
            String name = result[i];
            if (name == null) {
                continue;
            }
            ts.add(name);
        }
        return (String[]) ts.toArray(new String[0]);
    }

    /**
     * 返回表示文档顶端的常量
     */
    public String getDocumentTop() {
        return Constants2.DOCUMENT_TOP;
    }

    @Override
    public int getHandlerType() {
        return 18;
    }

    /**
     * 超链接的数据的数目。
     */
    public int getHyperlinkCount() {
        int size = ElementUtil.getColumnCount(doc.getAuxSheet(), 30);
        return size > 0 ? size : 0;
    }

    public int getSheetID() {
        return doc.getAuxSheet().getSheetId();
    }

    /**
     * 获得右键菜单中UI部分同时表现的内容。
     * @param dys
     *            当前工作的文档控件
     * @return 对应的选区的文本。
     */
    public String getShowText(SimpleTextView dys) {
        long startPos = dys.getSelectionStart();
        long endPos = dys.getSelectionEnd();
        long hidePos = OffsetUtil.getHiddenOffset(doc, startPos);

        startPos = WPShapeUtil.adjustOffset(doc, startPos);
        dys.getCaret().setMark(startPos);
        dys.getCaret().extendSelection(endPos);

        if (startPos < 0) {
            return "";
        }
        if (startPos > endPos) {
            return "";
        }
        // 得到整个超链接的范围
        long nStart = getAreaHyperlinkStart(startPos, endPos);
        long lEnd = 0;
        if (nStart != -1 && (startPos == endPos)) {
            lEnd = getAreaHyperlinkEnd(startPos, endPos, nStart);
        } else {
            nStart = startPos;
            lEnd = endPos;
        }

        int startS = dys.getDocument().getParagraphIndex0(nStart);
        int endS = dys.getDocument().getParagraphIndex0(lEnd - 1 < hidePos ? lEnd : lEnd - 1);
        Element2 leaf = doc.getParagraph0(nStart);
        if (ElementUtil.isNestedParagraph(doc, leaf)) {
            // 起止点须在同一段落中
            startS = ParagraphUtil.computeParagraph(doc, nStart) == ParagraphUtil.computeParagraph(doc, lEnd) ? endS : -2;
        }
        if (endS != startS && nStart != lEnd) {
            return SelectionStrings.selectedText;
        }
        if (FUtilities.hasAutoshape(doc, nStart, lEnd)) {
            return SelectionStrings.selectedText;
        }

        // 选区含有域时，选中外层的整个域
        if (FUtilities.hasField(dys.getDocument(), nStart, lEnd)) {
            FieldHandler fh = (FieldHandler) doc.getHandler(4);
            Field outerFr;
            Field outerFr2;
            outerFr = fh.getOutsideField(nStart);
            outerFr2 = fh.getOutsideField(lEnd);
            if (outerFr == null || outerFr2 == null) {
                return SelectionStrings.selectedText;
            }

            long fStart = outerFr.getStartOffset(doc);
            long fEnd = outerFr.getEndOffset(doc);
            if (nStart == lEnd && nStart == fStart) {
                return "";
            }
            dys.getCaret().moveCaret(fStart);
            dys.getCaret().extendSelection(fEnd);
            return SelectionStrings.selectedText;

        }
        if (!TextControl.isWordType(dys.getComponentType())
                || hidePos >= OffsetUtil.getAreaEnd(doc, hidePos)) {
        } else {
            if (LeafUtil.containsObjectStart(dys.getDocument(), nStart, lEnd - nStart)
                    || LeafUtil.containsObjectEnd(dys.getDocument(), nStart, lEnd - nStart)) {
                return SelectionStrings.selectedText;
            }
        }

        if (TextControl.isUnsupportedPosition(dys, nStart)) {
            return "";
        }

        // 选区中含有特殊字符时不处理
        if (doc.getTextString(nStart, lEnd - nStart).indexOf(String.valueOf('\u0002')) != -1) {
            return SelectionStrings.selectedText;
        }

        leaf = doc.getLeaf(nStart);
        Element2 leaf2 = doc.getLeaf(doc.getAreaEndOffset(nStart) != lEnd ? lEnd : lEnd - 1);
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        HyperLink hl = asm.getHyperLink(leaf.getAttributes());
        HyperLink hl2 = asm.getHyperLink(leaf2.getAttributes());
        // 没有双击有效区域的情况
        if (nStart == lEnd && hl == null) {
            return "";
        } else if (hl != null) {
            if (hl2 == null) {
                nStart = getAreaHyperlinkStart(nStart, lEnd);
            } else {
                nStart = getAreaHyperlinkStart(nStart, lEnd);
                if (hl == hl2) {
                    lEnd = getAreaHyperlinkEnd(nStart, lEnd, nStart);
                }
            }
        } else if (hl2 != null) {
            long tEnd = getAreaHyperlinkStart(nStart, lEnd);
            long oldEnd = lEnd;
            lEnd = getAreaHyperlinkEnd(nStart, lEnd, tEnd);
            if (lEnd == -1) {
                lEnd = oldEnd;
            }
        }
        String hid = doc.getTextString(nStart, lEnd - nStart).replaceAll(String.valueOf('\u0007'), "");
        if (hid.indexOf(String.valueOf('\u000b')) != -1) {
            if (hid.indexOf(11) == hid.length() - 1) {
                hid = hid.substring(0, hid.length() - 1);
                dys.getCaret().moveCaret(nStart);
                dys.getCaret().extendSelection(lEnd - 1);
            } else if (hid.endsWith(String.valueOf('\u000b'))) {
                dys.getCaret().moveCaret(nStart);
                dys.getCaret().extendSelection(lEnd - 1);
                hid = SelectionStrings.selectedText;
            } else {
                hid = SelectionStrings.selectedText;
            }
        }
        return hid;
    }

    /**
     * 在选区内是否拥有超链接。
     */
    public boolean hasHyperlink(long startPos, long endPos) {
        long nStart = getAreaHyperlinkStart(startPos, endPos);
        if (nStart == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否选择了多个超链接。
     * @param startPos
     *            左点
     * @param offset
     *            右点偏移
     */
    public boolean hasMultiHyperlink(SimpleTextView word, long startPos, long offset) {
        try {
            long selectionEndOffset = word.getCaret().getSelEnd();
            if (startPos < word.getDocument().getAreaStartOffset(selectionEndOffset)
                    && offset > word.getDocument().getAreaEndOffset(selectionEndOffset)) {
                return false;
            }
            if (endIsInOtherStart(startPos, offset)) {
                offset = offset - 1;
            }
            long nStart = getAreaHyperlinkStart(startPos, offset);
            long nEnd = getAreaHyperlinkEnd(startPos, offset, nStart);

            if (nStart == -1 || nEnd == -1) {
                return false;
            }
            Element2 leaf = doc.getLeaf(nStart);
            Element2 endLeaf = doc.getLeaf(nEnd - 1);
            STAttrStyleManager asm = doc.getAttributeStyleManager();
            HyperLink startHL = asm.getHyperLink(leaf.getAttributes());
            HyperLink endHL = asm.getHyperLink(endLeaf.getAttributes());
            if (startHL != endHL) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * 查询点之间是否可以进行微调，通过选区的范围内进行超链接查找的正确性。
     */
    public boolean isAdjust(long startPos, long endPos) {
        long lStart = Math.min(startPos, endPos);
        long lEnd = Math.max(startPos, endPos);
        HyperLink[] hls = getHyperlinks(lStart, (lEnd - lStart));
        if (hls.length == 0) {
            return false;
        }
        int length = hls.length;

        long nStart = getAreaHyperlinkStart(lStart, lEnd);
        long nEnd = getAreaHyperlinkEnd(lStart, lEnd, nStart);
        if (length == 1 && nStart != -1 && nEnd != -1) {
            if ((startPos < nStart || startPos > nEnd) && (endPos > nStart && endPos < nEnd)) {

                return true;
            }
            if ((endPos < nStart || endPos > nEnd) && (startPos > nStart && startPos < nEnd)) {
                return true;
            }
        }

        if (length > 1) {
            if (isDotInHyperlink(startPos, endPos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 选区的点是否在超链接内部。
     */
    public boolean isDotInHyperlink(long startPos, long endPos) {
        long leftPoss = endPos >= doc.getAreaEndOffset(endPos) ? endPos - 1 : endPos;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(leftPoss);
        HyperLink hl = asm.getHyperLink(leaf.getAttributes());
        return hl != null;
    }

    public void removeHyperlinkAttrForPaste(long startPos, long length) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ESimpleAttributeSet aset = new ESimpleAttributeSet();
        asm.setHyperLink(aset, null);
        aset.removeAttribute(-307);
        asm.setBasedStyle(aset, -1);
        ((WPDocument) doc).setParagraphAttributes(startPos, length, aset);
    }

    public long[] resetHLDotMark(SimpleTextView word, long[] mark) {
        if (mark == null) {
            return mark;
        }
        long start = doc.getAreaStartOffset(mark[0]);
        if (start == mark[0] && doc.getAreaEndOffset(mark[0]) == mark[1]) {
            return mark;
        }
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        HyperLink hl = asm.getHyperLink(doc.getLeaf(mark[0]).getAttributes());
        boolean backward = word.getCaret().isMarkedBack();
        long offset = mark[1] == doc.getAreaEndOffset(mark[1]) ? mark[1] - 1 : mark[1];
        offset = backward ? offset - 1 : offset;
        HyperLink hl2 = asm.getHyperLink(doc.getLeaf(offset).getAttributes());
        long nStart = getAreaHyperlinkStart(mark[0], mark[1]);
        long nEnd = getAreaHyperlinkEnd(mark[0], mark[1], nStart);
        if (hl != null && hl2 != null && nStart == mark[0]) {
            mark[1] = nEnd;

        }
        // 起点向超链接的起始扩展
        if ((hl != null && hl2 == null) || (hl != null && hl2 != null && hl != hl2)) {
            if (nStart != -1 || nEnd != -1) {
                if (mark[0] < mark[1]) {
                    mark[0] = nStart;
                } else {
                    mark[0] = nEnd;
                }
            }
        }
        // 终点向超链接的起始扩展
        if ((hl == null && hl2 != null) || (hl != null && hl2 != null && hl != hl2)) {
            if (nStart != -1 || nEnd != -1) {
                if (mark[0] < mark[1]) {
                    mark[1] = nEnd;
                } else {
                    mark[1] = nStart;
                }
                if (mark[0] < mark[1] && mark[1] < mark[2]) {
                    mark[1] = nStart;
                } else if (mark[0] > mark[1]) {
                    long last = mark[2];
                }
            }
        }
        return mark;
    }

    /**
     * 将所有超链接的点击状态重置。
     */
    public void setClickForOpen(){
    	int schemaSheet = getHyperlinkCount();
    	for(int i=0;i<schemaSheet;i++){
    		HyperLink hl=getHyperlinkByIndex(i);
    		hl.setClick(false);
    	}
    }
}

/*
 * Works out the character attributes that typing at the caret or over a selection should use,
 * extending the shared input attribute manager. getAttributesForRange picks a source offset,
 * usually the character before a caret, and moves off note-typed text through findLogicalOffset.
 * It then copies that leaf's attributes and strips or resets run-bound ones such as hyperlink,
 * text-adjust, double-line, hidden and revision attributes. Most strip checks compare the leaf at
 * the start offset with the one just before it. updateAttributes runs the caret range through this
 * and caches the result as defaultAttributes, while onSelectionStart sets the selection flags,
 * refreshes once and then suspends further updates.
 */
package emo.wp.control;

import app.layout.BorderUtil;
import layout.LayoutUtil;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import app.table.model.Table;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.InputAttrManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * 计算插入点或选择区域处的输入属性
 */

public class WPAttributeControl extends InputAttrManager {

    /**
     * Stored highlight colour as an integer; getAttributesForRange reapplies it while the caret
     * key is unchanged and clears it once the caret key changes.
     */
    private Integer highlightColorValue;

    // 上一个记录的插入点
    private int lastCaretKey = 0;


    public WPAttributeControl(SimpleTextView host) {
        super(host);
    }

    /**
     * Returns offStart unchanged unless its leaf has note text type 1. In that case it walks
     * backwards leaf by leaf while leaves have note type 1. If it reaches the paragraph start, it
     * walks forwards by leaf end offsets instead until it finds a leaf without note type 1.
     */
    private long findLogicalOffset (long offStart, long lineStart, long lineEnd) {
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(offStart);
        if(leaf==null)
            return offStart;
        int noteType = styleMan.getNoteType(leaf);//上标下标属性
        int subNoteType = styleMan.getNoteTextType(leaf);
        long parStart = doc.getParagraph(offStart).getStartOffset(doc);
        // Taken together, the condition holds only when the note text type is 1.
        if ((noteType > 0||subNoteType > 0)
                && subNoteType == 1) {

            boolean default_ = true;
            long off = doc.getLeafStartOffset(offStart);
            // Starts from the last character of the previous leaf, unless this leaf already begins
            // the paragraph.
            if (off > parStart) {
                off --;
            }
            leaf = doc.getLeaf(off);
            // Once off reaches the paragraph start, default_ stays false, so every later step
            // moves forwards.
            while (styleMan.getNoteType(leaf) == 1) {
                if (off <= parStart) {
                    default_ = false;
                }
                if (default_) {
                    // Jumps to the start of the current leaf; the decrement below then lands on
                    // the last character of the previous leaf.
                    off = doc.getLeafStartOffset(off);
                    if (off <= parStart) {
                        continue;
                    }
                    off --;
                } else {
                    off = doc.getLeafEndOffset(off);
                }
                leaf = doc.getLeaf(off);
            }
            offStart = off;
        }

        return offStart;
    }

    // 测试代码
    private String dumpElementTree (Document2 doc, Element2 element, int i) {
        // Walks the children from start to end index. Type 3 children each get one indented line
        // with their run info, and other children are dumped recursively with the indent raised by
        // 2.
        long end = element.getEndIndex(doc);
        long off = element.getStartIndex(doc);
        String str = "";
        while (off <= end) {
            Element2 e = element.getChildOfIndex(doc, off);
            if (e.getType(doc) == 3) {
                str += indentString(i);
                str += "para1" + e;

                DoorsSheet cp = element.getSheet(doc);
                // Runs are read from index 1 upward, so run 0 never appears in the dump.
                int runCount = ElementUtil.getColumnCount(cp, (int) off);
                for (int ri = 1; ri < runCount; ri++) {
                    String runType = ElementUtil.getRunInfo(cp, (int) off, ri);
                    str += "][Run:" + runType;
                }
                str += "\n";
            } else {
                str += dumpElementTree(doc, e, i + 2);
            }
            off = element.getNextIndex(doc, off);
        }

        return str;
    }

    /**
     * Two spaces per unit of i; zero or negative i gives an empty string.
     */
    private final String indentString(int i) {
        String s = "";
        for(int k = 0; k < i; k++) {
            s += "  ";
        }
        return s;
    }

    /**
     * 判断双行合一属性是否发生变化
     */
    private boolean handleDoubleLine(ESimpleAttributeSet newAttr, AttributeSet2 leftAttr, AttributeSet2 rightAttr,
                                     long l, long l2) {
        // Returns true when the caller should strip the double-line attributes from newAttr. For a
        // caret (l equals l2) it compares the double-line values of newAttr, leftAttr and
        // rightAttr. For a range it keeps them only when the range lies strictly inside the range
        // that LayoutUtil finds around l.
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();

        if(l == l2) { //点击逻辑插入点处理
            int kuoHaoType = styleMan.getDoubleline(newAttr);
            int preDouble_ = styleMan.getDoubleline(leftAttr);
            int sufDouble_ = styleMan.getDoubleline(rightAttr);
            boolean select = host.getCaret().isSelecting();

            // Positive values in newAttr and leftAttr with a negative value in rightAttr mean
            // stripping, but only when no selection is in progress.
            if(kuoHaoType > 0 && preDouble_ > 0 && preDouble_ > 0 && sufDouble_ < 0 && !select) {
                return true;
            }else if(kuoHaoType < 0 && preDouble_ < 0 && sufDouble_ > 0) {	//连续的双行合一的情况，点击逻辑插入点时，属性加上
                if(select) {
                    return true;
                }

                // Instead of stripping, copies rightAttr's double-line and kuoHaoType values into
                // newAttr so the caret carries them on.
                styleMan.setDoubleline(newAttr, styleMan.getDoubleline(rightAttr));
                styleMan.setKuoHaoType(newAttr, styleMan.getKuoHaoType(rightAttr));
                return false;
            } else if(kuoHaoType > 0 && preDouble_ < 0 && sufDouble_ < 0){
                return true;
            } else {
                return false;
            }
        } else {	//点击物理插入点的处理
            long rangeStart = LayoutUtil.instance().findRangeStart(doc, styleMan, l);
            long rangeEnd = LayoutUtil.instance().findRangeEnd(doc, styleMan, l);
            // Example: for a range from 10 to 20, l=12 with l2=15 keeps the attributes, while l=10
            // strips them because l must lie after the range start.
            if(l > rangeStart && l2 < rangeEnd) {
                return false;
            }
            return true;
        }
    }

    @Override
    public AttributeSet2 getDefaultAttributes() {
        // Returns the set last cached by updateAttributes or given through setDefaultAttributes.
        return defaultAttributes;
    }

    @Override
    public AttributeSet2 getAttributesAt(long offStart) {
        // A caret position is treated as a zero-length range with shape adjustment on.
        return getAttributesForRange(offStart, offStart, true);
    }
    /**
	 * 得到某一个字符在范围上的属性
	 * @param offStart
	 * @param offEnd
	 * @param handleShape
	 * @return
	 */
    @Override
    public AttributeSet2 getAttributesForRange(long offStart, long offEnd, boolean handleShape) {
        // Returns null for a negative offset or a missing root or paragraph, and returns
        // defaultAttributes when no leaf exists at the logical offset. Otherwise it builds a new
        // set from that leaf and trims it; component type 7 gets that set untrimmed.
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();
        if (offStart < 0 || offEnd < 0 ) {
            return null;
        }

        if(doc.getRoot(offStart) == null)
            return null;

        long lineStart = EditDispatcher.getLineStart(doc, offStart);
        long lineEnd = EditDispatcher.getLineEnd(doc, offStart);

        // paraStart means the offset sits at its line start; paraSame means it sits at its
        // paragraph start.
        boolean paraStart = offStart == lineStart;
        Element2 para = doc.getParagraph(offStart);
        if (para == null) {
            return null;
        }
        boolean paraSame = para.getStartOffset(doc) == offStart;

        long offset = offStart;
        if (offStart == offEnd) {
            // A caret inside a line takes the attributes of the character before it, e.g. offStart
            // 15 reads the leaf at 14.
            if (!paraStart && !paraSame) {
                offset --;
            }else if(paraSame && selectionActive){
                Table table = TableUtils.findTableAt(offStart, doc);
                boolean list = styleMan.getBNIndex(para) == -1;//非列表
                if(list && !TableUtils.isCellStartAt(table, offStart, doc)){
                    boolean multi = offStart > lineStart + 1;
                    offset-=multi?2:1;
                }
            }
        }

        //需要特殊处理 Shape 图形的属性
        boolean handleNote = (handleShape && !TextControl.isLayoutMode(host.getComponentType()))?true:false;
        // The shape offset is adjusted only when handleShape is set and the component is not in
        // layout mode.
        offset = (handleNote)?WPShapeUtil.adjustShapeOffset(doc, offset):offset;

        // Reads attributes from ordinary text rather than from leaves marked with note text type
        // 1.
        long logicalOffset = findLogicalOffset(offset, lineStart, lineEnd);

        if (debugEnabled) {
            System.out.println("\u66f4\u65b0\u8f93\u5165\u5c5e\u6027\uff1a\u7269\u7406\u4f4d\u7f6e:\u3000" + offStart +  "\u903b\u8f91\u4f4d\u7f6e\uff1a" + logicalOffset);
        }
        Element2 leaf = doc.getLeaf(logicalOffset);//,获取当前位置的字符元素
        if(leaf == null) {
            return defaultAttributes;
        }
        AttributeSet2 newAttr = leaf.getAttributes();
        AttributeSet2 attr = null;
        ESimpleAttributeSet rs = null;
        if (leaf.getAttributes(doc) == null) {
            // Without document attributes, the set is built from a copy of the leaf's
            // other-attribute array, or from an empty array when there is none, so edits to rs
            // leave the leaf's array untouched.
            short[] attrArr = (leaf.getOtherAttr() == null) ? new short[0] : leaf.getOtherAttr().clone();
            rs = new ESimpleAttributeSet(attrArr);
        } else {
            rs = TextControl.createAttributeSet(doc, newAttr);
        }
        if(host.getComponentType() == 7){
            return rs;
        }
        // The leaf at the unadjusted start offset is what the later strip checks compare against.
        Element2 prLeaf = doc.getLeaf(offStart);

        // With no leaf at offStart, it writes a tree dump and the caret offsets to a file and the
        // console. It then returns rs without any stripping.
        if(prLeaf == null) {
            try (FileOutputStream fileOutputStream = new FileOutputStream("d:/268102.txt/", false)) {
                PrintWriter printWriter = new PrintWriter(fileOutputStream);
                String dumpInfo = dumpElementTree(doc, doc.getRoot(ElementFactory.findRootAt(doc, offStart)), 0 );

                String info = "len offStart: " + offStart + "   Caret dot: " + host.getCaret().getFocusOffset() + "  Caret Mark: " +
                        host.getCaret().getAnchorOffset() + "  Word: " + host.toString() + "\n-------------------------------\n" + dumpInfo + "\n-------------------------------\n";

                printWriter.println(info);
                System.out.println(info);
                printWriter.flush();
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rs;
        }
        // attr holds the start leaf's attributes. prevAtts holds the previous character's
        // attributes, except at a line start, where it stays equal to attr.
        attr = prLeaf.getAttributes();
        AttributeSet2 prevAtts = attr;
        if (offStart > EditDispatcher.getLineStart(doc, offStart)) {
            prLeaf = doc.getLeaf(offStart - 1);
            prevAtts = prLeaf.getAttributes();
        }
        // 清除上下标属性，保证插入点位置不会沿用上下标属性
        int nodeType = styleMan.getNoteType(rs);
        int subNoteType = styleMan.getNoteTextType(rs);
        if(nodeType > 0 || subNoteType > 0) {
            // Note text type 2 is cleared only for a caret, type 1 for a caret or a selection.
            // Both cases also reset the note, script and based style values.
            if(subNoteType == 2 && offStart == offEnd) {
                styleMan.setNoteTextType(rs, 0);
                styleMan.setNoteType(rs, 0);
                styleMan.setScriptType(rs, 0);
                styleMan.setBasedStyle(rs, 0);
            }

            if(subNoteType == 1) {
                styleMan.setNoteTextType(rs, 0);
                styleMan.setNoteType(rs, 0);
                styleMan.setScriptType(rs, 0);
                styleMan.setBasedStyle(rs, 0);
            }
        }
        // The result is also kept in hyperlinkChanged for isHyperlinkChanged.
        hyperlinkChanged = isHyperlinkChange(rs, attr, prevAtts, offStart, offEnd);
        if(hyperlinkChanged) {
            rs.removeAttribute(32728);
            rs.removeAttribute(-307);
            rs.removeAttribute(32727);
            rs.removeAttribute(32726);
        }
        if(isTextAdjustChange(rs, attr, prevAtts, offStart, offEnd)) {
            rs.removeAttribute(16428);
        }
        if(handleDoubleLine(rs, attr, prevAtts, offStart, offEnd)) {
            rs.removeAttribute(-487);
            rs.removeAttribute(-488);
            rs.removeAttribute(-489);
        }

        // A field-hidden flag is switched off rather than removed.
        boolean isFieldHidden = styleMan.isFieldHidden(rs);

        if (isFieldHidden) {
            styleMan.setFieldHidden(rs, false);
        }
        // The field handler, when present, decides per offset whether this field attribute is
        // dropped.
        if (doc.existHandler(4) && ((FieldHandler)(doc.getHandler(4))).isRemoveFieldAttr(offStart)) {
            rs.removeAttribute(16043);
        }
        rs.removeAttribute(-272);
        if(styleMan.getPinYin(rs)!=null)
            rs.removeAttribute(32733);

        rs.removeAttribute(16042);

        // The highlight is dropped only where needsHighlightBreak finds highlighting starting or
        // ending between the previous and the current character.
        if(styleMan.getHighlightColor(rs)!=null && needsHighlightBreak(((paraSame || paraStart)), offStart))
                rs.removeAttribute(-287);

        if(styleMan.isAutoshape(rs)){
            rs.removeAttribute(32732);
        }

        //去除修订属性
        if (styleMan.getSource(rs) > -1) {
            rs.removeAttribute(16369);
        }

        // shouldRemoveShapeAttr returns true, so this attribute is removed on every call that gets
        // this far.
        if (shouldRemoveShapeAttr(rs, attr, prevAtts, offStart, offEnd)) {
            rs.removeAttribute(16370);
        }
        if(styleMan.getCircledCharStyle(rs) > 0) {
            rs.removeAttribute(-282);
            rs.removeAttribute(-292);
        }

        //去除横排编号字符属性
        if (styleMan.isUnitedChar(rs)) {
            rs.removeAttribute(-277);
            rs.removeAttribute(111);
            rs.removeAttribute(110);
            rs.removeAttribute(-276);
        }

        //隐藏文字属性：在满足条件时插入点处不显示隐藏属性
        if(styleMan.isHidden(rs)) {
            // Hidden is cleared in two cases. One is when the logical offset moved back and the
            // previous and current leaves differ in hiddenness. The other is when the previous
            // character is not hidden and no leaf view exists at the logical offset.
            boolean isPrevHidden = styleMan.isHidden(prevAtts);
            boolean isHidden = styleMan.isHidden(attr);

            boolean hiddenAtt = false;

            hiddenAtt = (logicalOffset < offStart && (isPrevHidden != isHidden))?true:false;

            if(!hiddenAtt && !isPrevHidden) {
                hiddenAtt = BorderUtil.getLeafView(host, logicalOffset, false)==null?true:false;
            }

            if(hiddenAtt) {
                styleMan.setHidden(rs, false);
            }

        }
        // The attributes from here on are removed regardless of context, except 16524, which goes
        // only when the node type is positive.
        if(rs.isDefined(-5)) {
            rs.removeAttribute(-5);
        }
        rs.removeAttribute(109);
        rs.removeAttribute(-58);
        rs.removeAttribute(-141);
        rs.removeAttribute(16362);
        rs.removeAttribute(16363);
        if (styleMan.getNodeType(rs) > 0) {
            rs.removeAttribute(16524);
        }
        rs.removeAttribute(16527);
        rs.removeAttribute(16525);
        rs.removeAttribute(16526);
        rs.removeAttribute(16528);
        rs.removeAttribute(16507);

        /* 保留高亮颜色  */
        if (host != null && host.getCaret() != null) {
            // While the caret stays on the same caret key, a stored highlight value overrides the
            // computed colour. A new key clears the stored value without applying it. lastCaretKey
            // is updated on every pass, so the next call compares against this one.
            int currentCaretKey = TextControl.toCaretKey(host.getCaret().getFocusOffset());
            if (lastCaretKey == currentCaretKey) {
                if (getHighlightColorValue() != null) {
                    styleMan.setHighlightColor(rs, new Color(getHighlightColorValue()));
                }
            } else {
                setHighlightColorValue(null);
            }
            lastCaretKey = currentCaretKey;
        } else {
            // Without a view or caret, any stored highlight value is applied unconditionally.
            if (getHighlightColorValue() != null) {
                styleMan.setHighlightColor(rs, new Color(getHighlightColorValue()));
            }
        }
        return rs;
    }

    @Override
    public AttributeSet2 getAttributesAtWithFlag(long offStart, boolean handleShape) {
        return getAttributesForRange(offStart, offStart, handleShape);
    }

    @Override
    public boolean isSelectionActive() {
        return selectionActive;
    }

    @Override
    public boolean isHyperlinkChanged() {
        return hyperlinkChanged;
    }

    @Override
    public boolean needsHighlightBreak(boolean paraSame, long offStart) {
        // Returns true only when the previous and current leaves' highlight colours differ,
        // exactly one of them is null, and selectionTouched is not set. A paragraph start never
        // breaks. Colours are compared by reference.
        if (paraSame) {
            return false;
        }
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();
        // Assumes leaves exist at offStart - 1 and at offStart.
        AttributeSet2 prevAttr = doc.getLeaf(offStart - 1).getAttributes();
        AttributeSet2 curAttr = doc.getLeaf(offStart).getAttributes();
        Color prevColor = styleMan.getHighlightColor(prevAttr);
        Color curColor = styleMan.getHighlightColor(curAttr);
        if (prevColor != curColor) {
            if (selectionTouched) {
                return false;
            }
            if (prevColor == null || curColor == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHyperlinkChange (ESimpleAttributeSet rs, AttributeSet2 newAttr,
        AttributeSet2 attr, long offStart, long offEnd) {

        // Acts only when rs carries a hyperlink, click action or move action. For a selection,
        // handler 18 finds the hyperlink area around the range, with separate variants for
        // presentation components. A change is reported when the range reaches outside that area,
        // or when an active selection covers exactly that area.
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();

        long lineStart = EditDispatcher.getLineStart(doc, offStart);

        if (styleMan.getHyperLink(rs)!=null ||
                styleMan.getClickActionInfo(rs)!=null ||
                styleMan.getMoveActionInfo(rs)!=null) {
            HyperlinkHandler handler_ = (HyperlinkHandler)doc.getHandler(18);
            HyperLink curHlink = styleMan.getHyperLink(newAttr);
            HyperLink prevHlink = styleMan.getHyperLink(attr);
            ActionInfo curClickAction = styleMan.getClickActionInfo(newAttr);
            ActionInfo preClickAction = styleMan.getClickActionInfo(attr);

            if (offStart != offEnd) {
                // A selection ending at the paragraph end is shortened by one, e.g. 10 to 20 with
                // paragraph end 20 becomes 10 to 19.
                if (offEnd == doc.getParagraph(offStart).getEndOffset(doc)) {
                    offEnd--;
                }

                long start_, end_;
                if (TextControl.isPresentationType(host.getComponentType())){
                    start_ = handler_.getAreaHyperlinkStartForPg(offStart, offEnd);
                    end_ = handler_.getAreaHyperlinkEndForPg(offStart, offEnd, start_);
                } else {
                    start_ = handler_.getAreaHyperlinkStart(offStart, offEnd);
                    end_ = handler_.getAreaHyperlinkEnd(offStart, offEnd, start_);
                }
                //超链接去除其范围属性
                if (offEnd > end_ || offStart < start_) {
                    return true;
                }

                return (selectionActive && offEnd == end_ && offStart == start_);

            }
            if (offStart == offEnd) {
                // For a caret, it compares newAttr's hyperlink with attr's, treating attr as
                // having none at a line start, and compares click actions by reference.
                return ((curHlink != ((offStart == lineStart)?null:prevHlink)) || (curClickAction != preClickAction))? true:false;
            }
        }

        return false;
    }

    @Override
    public void setSuspended(boolean suspended) {
        // Clearing suspended is what lets updateAttributes work again after onSelectionStart.
        this.suspended = suspended;
    }

    @Override
    public void setDefaultAttributes(ESimpleAttributeSet defaultAttributes) {
        this.defaultAttributes = defaultAttributes;
    }

    /**
	 * 当选择发生开始时调用
	 */
    @Override
    public void onSelectionStart () {
        // A collapsed caret at its line start does not enter selection mode. Otherwise, the
        // refresh runs before suspended is set, because updateAttributes returns at once while
        // suspended.
        WPCaretHandler caret_ = (WPCaretHandler) host.getCaret();
        long end_ = caret_.getFocusOffset();
        long mstart = caret_.getAnchorOffset();
        if (end_ == mstart && end_ == EditDispatcher.getLineStart(host.getDocument(), end_)) {
            return;
        }
        selectionActive = true;
        selectionTouched = true;
        updateAttributes();
        suspended = true;
    }

    /**
	 * 更新光标位置或选择区域的属性
	 */
    @Override
    public void updateAttributes() {
        // Does nothing while suspended or when the view has no caret.
        if(suspended || host.getCaret()==null) return; //已挂起的时候不能更新属性

        long dot = host.getCaret().getFocusOffset();
        long mark = host.getCaret().getAnchorOffset();

        // Ordering focus and anchor makes a backwards selection give the same range as a forwards
        // one.
        long start = Math.min(dot, mark);
        long end = Math.max(dot, mark);

        AttributeSet2 attrs;
        // 文本框模式下就先拿文本框之前的文本的属性
        if (!TextControl.isTextBoxType(host.getComponentType()) || !SelectionOps.isTextObjectOffset(host.getComponentType(), dot)) {
            attrs = getAttributesForRange(start, end, true);
        } else {
            TextObject obj = (TextObject) host.getTextObject();
            if (obj != null) {
                // insertStart is one past the first character with code 7 in the text object's
                // string, or 0 when there is none, since indexOf then gives -1.
                long insertStart = obj.getTextString().indexOf(7) + 1;
                long insertOffset = obj.getStartOffset() + insertStart;
                // Offsets below this threshold leave defaultAttributes as they were.
                if (insertOffset < 5764607523034234880L) {
                    return ;
                } else if (start == end && start == insertOffset) {
                    // A caret exactly at the insert position reads attributes one character
                    // further on.
                    attrs = getAttributesForRange(insertOffset + 1, start + 1, true);
                } else {
                    attrs = getAttributesForRange(start, end, true);
                }
            } else {
                attrs = getAttributesForRange(start, end, true);
            }
        }
        // The cast relies on getAttributesForRange returning an ESimpleAttributeSet; a null result
        // is stored as null.
        defaultAttributes = (ESimpleAttributeSet) attrs;
    }

    public Integer getHighlightColorValue() {
        return highlightColorValue;
    }

    public boolean isTextAdjustChange(ESimpleAttributeSet rs, AttributeSet2 newAttr, AttributeSet2 attr, long offStart, long offEnd) {

        // Returns true when the caller should remove the text-adjust width from rs. For a
        // selection, it returns false when the widths differ or the selection starts at a line
        // start, and the last selected character ends a run of width endWidth. It returns true at
        // a paragraph start or when the two widths differ. Otherwise it compares the widths of the
        // leaves at offStart and offEnd.
        Document2 doc = host.getDocument();
        STAttrStyleManager styleMan = doc.getAttributeStyleManager();
        long parStart = doc.getParagraph(offStart).getStartOffset(doc);
        short  curWidth = styleMan.getTextAdjustWidth(rs);
        short  endWidth = styleMan.getTextAdjustWidth(newAttr);
        short startWidth = styleMan.getTextAdjustWidth(attr);
        if(offStart != offEnd) {
            // offEnd 在属性变化点的末尾
            if(endWidth > 0 ) {
                Element2 ele_ = doc.getLeaf(offEnd - 1);
                if (ele_ != null) {
                    if ((startWidth != endWidth) || (offStart == EditDispatcher.getLineStart(doc, offStart))) {
                        if (endWidth == styleMan.getTextAdjustWidth(ele_)) {
                            Element2 ele1 = doc.getLeaf(offEnd);
                            if(styleMan.getTextAdjustWidth(ele1) != endWidth ) {
                                return false;
                            }
                        }
                    }
                }
            }
            if(offStart == parStart) return true;
            if(startWidth!= 0 && endWidth!=0) {
                if(startWidth != endWidth) {
                    return true;
                } else {
                    // offStart 在属性变化点的开始
                    Element2 e_end = doc.getLeaf(offEnd);
                    AttributeSet2  endAttr = e_end.getAttributes();
                    Element2 e_start = doc.getLeaf(offStart);
                    AttributeSet2  newAttr1 = e_start.getAttributes();
                    short  endWidth1 = styleMan.getTextAdjustWidth(endAttr);
                    short startWidth1 = styleMan.getTextAdjustWidth(newAttr1);
                    // 插入点在一个段落的开始
                    if(offStart == parStart) return true;
                    if(startWidth1 != 0 && endWidth1 != 0) {
                        return (startWidth1 != endWidth1);
                    }
                }
            }
            return true;
        } else {
            // For a caret, it acts only when rs has a positive width.
            if(curWidth > 0) {
                // 段落的开始
                if(offStart == parStart) return true;
                // Example: widths 3 and 3 keep the attribute, while 3 and 5 remove it; a zero
                // width on either side also removes it.
                if(startWidth!= 0 && endWidth!=0) return (endWidth != startWidth);
                return true;
            }
        }
        return false;
    }

    public boolean shouldRemoveShapeAttr(ESimpleAttributeSet rs, AttributeSet2 newAttr,
        AttributeSet2 attr, long offStart, long offEnd) {
        return true;
    }

    public void setHighlightColorValue(Integer highlightColorValue) {
        this.highlightColorValue = highlightColorValue;
    }
}

/*
 * Searches an editor document for text or runs of text whose paragraph and character formatting
 * match a target paragraph attribute set, a font attribute set and a highlight state, all chosen
 * by bit flags in value. refreshAttribuesSerach must bind the document first, and setValue should
 * come before setFindText, because the flags decide whether the search text is upper-cased.
 * findWithFormat runs a text search and filters each hit through compareFormat. findFormatForward
 * and findFormatBackward look for formatting alone. Every search stores the other end of its
 * result in endPos, which getEndPos returns.
 */
package emo.wp.funcs.find;

import app.editor.control.EditorAccess;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import com.android.java.awt.Color;

import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttributeUtil;

public class AttribuesSerach {
    /**
     * Bit flags: 1 match case, 4 whole word, 8 wildcards, 0x200 match byte, 0x400 filter text hits
     * by format, 0x2000/0x4000/0x8000 check paragraph attributes (0x8000 also checks the based-on
     * style), and 0x20000000 replace mode.
     */
    private int value;
    private ESimpleAttributeSet attrPara;
    private ESimpleAttributeSet attrFont;
    private String findText;
    /**
     * 2 ignores highlighting; 1 requires a highlight colour other than defHighColor; 0 requires no
     * highlight or one equal to defHighColor.
     */
    private int highlight;
    private EditorAccess fHandler;
    private Document2 doc;
    /**
     * Highlight colour counted as "not highlighted" by compareCharacterAttr.
     */
    private Color defHighColor;
    /**
     * Other end of the last result: the exclusive end for forward searches and the lower bound for
     * backward ones.
     */
    private long endPos;

    public AttribuesSerach(EditorAccess handler) {
        fHandler = handler;
        findText = "";
        defHighColor = Color.white;
    }

    /**
     * 设置查找文本（不区分大小写且不使用通配符时转为大写）
     */
    public void setFindText(String code) {
        // Any mode other than match case or wildcards upper-cases the text, so value must already
        // be set when this is called.
        if ((value & 1) != 0 || (value & 8) != 0)
            findText = code;
        else
            findText = code.toUpperCase();
    }

    /**
     * 设置高亮显示状态
     */
    public void setHighlight(int state) {
        highlight = state;
    }

    /**
     * 设置段落属性
     */
    public void setAttrPara(ESimpleAttributeSet paraSet) {
        attrPara = paraSet;
    }

    /**
     * 设置字体属性
     */
    public void setAttrFont(ESimpleAttributeSet fontSet) {
        attrFont = fontSet;
    }

    /**
     * 设置查找方式标志值
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 刷新指定视图中的查找器
     */
    public void refreshAttribuesSerach(EditorAccess handler) {
        fHandler = handler;
        // doc starts out null, so this must run before any find or compare method.
        doc = handler.getDocument();
    }

    /**
     * 手动结束查找器，释放对象资源
     */
    public void dispose() {
        doc = null;
        findText = null;
        defHighColor = null;
        attrPara = null;
        attrFont = null;
    }

    /**
     * 在指定创段范围内向后查找第一个符合格式的片段
     *
     * @return 返回被找到片段起始位置
     */
    public long findFormatForward(long spos, long epos) {
        // An empty range returns -1. A range of one character is searched only when it begins a
        // paragraph; every longer range is searched.
        if (doc.getParagraph(spos).getStartOffset(doc) == spos && spos == epos - 1 || spos != epos && spos != epos - 1) {
            // The scan covers whole paragraphs up to the end of the one holding epos-1, although
            // the character scan below is clipped to [spos, epos).
            long end = doc.getParagraph(epos - 1).getEndOffset(doc);
            long pos = spos, ret = -1;
            while (pos < end) {
                Element2 para = doc.getParagraph(pos);
                pos = para.getEndOffset(doc);
                AttributeSet2 attr = para.getAttributes();
                if ((value & 0x2000) == 0 &&
                        (value & 0x4000) == 0 &&
                        (value & 0x8000) == 0 || compareParagraphAttr(attr)) {
                    // With no font attributes and highlighting ignored, no character test applies,
                    // so the else branch returns the whole matching paragraph.
                    if (attrFont.getAttributeCount() > 0 || highlight != 2) {
                        long p1 = Math.max(para.getStartOffset(doc), spos);
                        long p2 = Math.min(para.getEndOffset(doc), epos);
                        // Finds the first run of matching characters, e.g. paragraph [0,10), spos
                        // 2, epos 8, matches at 4 and 5: ret becomes 4, the failure at 6 sets
                        // endPos 6, and 4 is returned.
                        while (p1 < p2) {
                            if (compareCharacterAttr(doc.getLeaf(p1).getAttributes(),
                                    doc.getParagraph(p1).getAttributes())) {
                                if (ret < 0)
                                    ret = p1;
                            } else if (ret >= 0) {
                                endPos = p1;
                                return ret;
                            }
                            p1++;
                        }
                        // A run that reaches the clipped paragraph end stops there, so a run never
                        // spans two paragraphs.
                        if (ret >= 0) {
                            endPos = p2;
                            return ret;
                        }
                    } else {
                        // These bounds are the paragraph's own and are not clipped to spos and
                        // epos.
                        endPos = para.getEndOffset(doc);
                        return para.getStartOffset(doc);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 在指定创段范围内向前查找第一个符合格式的片段
     *
     * @return 返回被找到片段靠后一端的位置，另一端可由getEndPos获取
     */
    public long findFormatBackward(long spos, long epos) {
        // Here spos is the later position and epos the earlier one, and the scan walks paragraphs
        // from the one holding spos-1 down to the start of the paragraph holding epos.
        if (spos == epos) {
            return -1;
        }
        long start = doc.getParagraph(epos).getStartOffset(doc);
        long pos = spos, ret = -1;
        while (pos > start) {
            Element2 para = doc.getParagraph(pos - 1);
            pos = para.getStartOffset(doc);
            AttributeSet2 attr = para.getAttributes();
            if ((value & 0x2000) == 0 &&
                    (value & 0x4000) == 0 &&
                    (value & 0x8000) == 0 || compareParagraphAttr(attr)) {
                if (attrFont.getAttributeCount() > 0 || highlight != 2) {
                    long p1 = Math.max(para.getStartOffset(doc), epos);
                    long p2 = Math.min(para.getEndOffset(doc), spos);
                    // Scans characters downward, e.g. spos 8, epos 2, matches at 5 and 4: the
                    // match at 5 sets ret 6, the failure at 3 sets endPos 4, and the run found is
                    // [4,6).
                    while (--p2 >= p1) {
                        if (compareCharacterAttr(doc.getLeaf(p2).getAttributes(),
                                doc.getParagraph(p2).getAttributes())) {
                            if (ret < 0)
                                ret = p2 + 1;
                        } else if (ret >= 0) {
                            endPos = p2 + 1;
                            return ret;
                        }
                    }
                    if (ret >= 0) {
                        endPos = p1;
                        return ret;
                    }
                } else {
                    // Returns the paragraph end as the later end and stores its start in endPos,
                    // mirroring the forward method.
                    endPos = para.getStartOffset(doc);
                    return para.getEndOffset(doc);
                }
            }
        }
        return -1;
    }

    /**
     * 在指定文档范围内查找第一个符合格式的文档
     * <p>
     * param  dir  用于控制查找方向(true-向后查找,false-向前查找)
     *
     * @return 返回被找到文本的起始位置
     */
    public long findWithFormat(long spos, long epos, boolean dir) {
        // A fresh finder on each call takes its options from the current flags.
        RunSearch finder = new RunSearch(fHandler, false);
        finder.setMatchCase((value & 1) != 0);
        finder.setFindText(findText);
        finder.setMatchByte((value & 0x200) != 0);
        finder.setMatchWholeWord((value & 4) != 0);
        finder.setMatchWildcards((value & 8) != 0);
        finder.setReplaceFind((value & 0x20000000) != 0);
        if (dir) {
            long ret;
            while (spos < epos) {
                ret = finder.findForwards_New(spos, epos);
                endPos = finder.getEndPos();
                // Without flag 0x400 the first text hit is returned unchecked, and a miss ends the
                // search either way.
                if ((value & 0x400) == 0 || ret <= -1)
                    return ret;
                // Moves the next search one past the hit's start, so a hit that fails the format
                // test is not found again.
                spos = ret + 1;
                if (compareFormat(ret, endPos, dir))
                    return ret;
            }
        } else {
            long ret;
            while (spos > epos) {
                ret = finder.findBackwards_New(spos, epos);
                endPos = finder.getEndPos();
                if ((value & 0x400) == 0 || ret <= -1)
                    return ret;
                spos = ret - 1;
                // In backward mode compareFormat treats its first argument as the later end, the
                // same order as findFormatBackward.
                if (compareFormat(ret, endPos, dir))
                    return ret;
            }
        }
        return -1;
    }

    /**
     * 比较指定文档范围的格式是否符合预定格式
     *
     * @param   dir 控制检测方向(true-从前向后,false-从后向前)
     */
    public boolean compareFormat(long spos, long epos, boolean dir) {
        // Paragraph checks run only when a paragraph flag is set, and every paragraph the range
        // touches must pass.
        if ((value & 0x2000) != 0 || (value & 0x4000) != 0 ||
                (value & 0x8000) != 0) {
            Document2 doc = this.doc;
            if (dir) {
                long end = doc.getParagraph(epos - 1).getEndOffset(this.doc);
                long pos = spos;
                while (pos < end) {
                    Element2 para = this.doc.getParagraph(pos);
                    pos = para.getEndOffset(this.doc);
                    if (!compareParagraphAttr(para.getAttributes()))
                        return false;
                }
            } else {
                long start = doc.getParagraph(epos).getStartOffset(this.doc);
                long pos = spos;
                while (pos > start) {
                    Element2 para = this.doc.getParagraph(pos - 1);
                    pos = para.getStartOffset(this.doc);
                    if (!compareParagraphAttr(para.getAttributes()))
                        return false;
                }
            }
        }
        // Every character in the half-open range between the two positions must pass. Both
        // branches walk upward, only from different ends.
        if (attrFont.getAttributeCount() > 0 || highlight != 2) {
            if (dir) {
                while (spos < epos) {
                    if (!compareCharacterAttr(doc.getLeaf(spos).getAttributes(),
                            doc.getParagraph(spos).getAttributes())) {
                        return false;
                    }
                    spos++;
                }
            } else {
                while (epos < spos) {
                    if (!compareCharacterAttr(doc.getLeaf(epos).getAttributes(),
                            doc.getParagraph(epos).getAttributes())) {
                        return false;
                    }
                    epos++;
                }
            }
        }
        return true;
    }

    /**
     * 比较段级属性是否相符
     */
    private boolean compareParagraphAttr(AttributeSet2 attr) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        short[] tabs = manager.getTabset(attr);
        short[] tabset = manager.getTabset(attrPara);
        // The tab check runs only when both sides have tab sets: each tab of the document
        // paragraph must appear in the target set.
        if (tabs != null && tabset != null) {
            int tabcount = AttributeUtil.getTabCount(tabs);
            int tabcount2 = AttributeUtil.getTabCount(tabset);
            for (int i = 0; i < tabcount; i++) {
                if (!containsTab(AttributeUtil.getTabPosition(tabs, i), AttributeUtil.getTabType(tabs, i),
                        AttributeUtil.tabDistance(tabs, i), tabset, tabcount2)) {
                    return false;
                }
            }
        }
        if ((value & 0x8000) != 0) {
            int n1 = manager.getBasedStyle(attr);
            int n2 = manager.getBasedStyle(attrPara);
            // A negative target style means the based-on style is not part of the test.
            if (n2 >= 0 && n2 != n1)
                return false;
        }
        // An empty target paragraph set matches any paragraph that passed the checks above.
        return attrPara.getAttributeCount() <= 0 || manager.isContain(attr, attrPara);
    }

    /**
     * 比较字符属性是否相符
     */
    private boolean compareCharacterAttr(AttributeSet2 attr, AttributeSet2 paraattr) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        if (highlight != 2) {
            Color color = manager.getHighlightColor(attr);
            // With no highlight colour, only state 0 passes. A state other than 0, 1 or 2 passes
            // any non-null colour.
            if (color == null) {
                if (highlight != 0)
                    return false;
            } else if (highlight == 1) {
                if (color.equals(defHighColor))
                    return false;
            } else if (highlight == 0) {
                if (!color.equals(defHighColor))
                    return false;
            }
        }
        // Containment is tested with the paragraph attributes passed alongside the character
        // attributes.
        return attrFont.getAttributeCount() <= 0 || manager.isContain(attr, paraattr, attrFont);
    }

    private boolean containsTab(float pos, int align, float dis, short[] tabs, int count) {
        for (int i = 0; i < count; i++) {
            float pos2 = AttributeUtil.getTabPosition(tabs, i);
            int align2 = AttributeUtil.getTabType(tabs, i);
            float dis2 = AttributeUtil.tabDistance(tabs, i);
            // Position and type must be exactly equal, while the distances may differ by less than
            // 0.4.
            if (pos == pos2 && align == align2 && Math.abs(dis - dis2) < 0.4)
                return true;
        }
        return false;
    }

    /**
     * 获取final stop的位置
     */
    public long getEndPos() {
        // Only meaningful after a successful search, since failed searches may leave an earlier or
        // partial value here.
        return endPos;
    }
}

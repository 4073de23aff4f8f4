package emo.commonpg;

import app.doc.util.ShortTableSearch;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsSheet;
import emo.interfaces.ss.LinkRangeModel;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;

public class ClipStyleUtil {

    public static boolean hasNonTrivialContent(ClipItem item) {
        int[][][] roots = item.getRoots();
        int rootGroups = roots.length;
        boolean result = false;
        boolean checked = false;
        for (int g = 0; g < rootGroups; ++g) {
            int[][] group = roots[g];
            if (group == null) {
                continue;
            }
            int groupSize = group.length;
            if (groupSize == 0) {
                continue;
            }
            for (int i = 0; i < groupSize; ++i) {
                int[] entry = group[i];
                int row = entry[3];
                int col = entry[4];
                DoorsSheet sheet = item.getDataBinder().getDoorsSheet(entry[2]);
                if (entry[1] == 4259840) {
                    Object obj = sheet.getDoorsUnit(row, col);
                    if (obj instanceof ParagraphElement) {
                        ParagraphElement paragraphElement = (ParagraphElement)obj;
                        int sharedAttr = paragraphElement.getSharedAttrIndex();
                        short[] attrs = sheet.getParent().getSharedAttrLib().attrs(268435469, sharedAttr);
                        if (ShortTableSearch.findValue(attrs, -311) == -48 && ShortTableSearch.findValue(attrs, -48) >= 0 && g == 0) {
                            checked = true;
                            continue;
                        }
                        checked = false;
                        continue;
                    }
                    continue;
                }
                if (entry[1] != 4325376) continue;
                Object unit = ElementUtil.getObject(sheet, row, col);
                if (unit instanceof Text) {
                    Text text = (Text)unit;
                    short[] otherAttrs = text.getOtherAttr();
                    int textFieldIndex = ShortTableSearch.findValue(otherAttrs, 16370);
                    if (textFieldIndex > 0) {
                        Object field = sheet.getAuxSheet().getCellObject(86, textFieldIndex);
                        if (field instanceof LinkRangeModel) {
                            checked = true;
                        }
                    }
                    char[] chars = text.getChars();
                    boolean leadingSep = PgTextUtils.isSeparatorChar(chars[0]) && checked || chars[0] == '\u0005' || chars[0] == '\u0006' || chars[0] == '\b';
                    if (chars.length == 1 && leadingSep) continue;
                    result = true;
                }
            }
        }
        return result;
    }

    public static void applyListStyle(TextObjectEditor editor, int bulletOffset, boolean hideNumbers) {
        int list;
        Element2 para;
        Document2 doc = editor.getEWord().getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        ComposeElement range = editor.getRange();
        long start = range.getStartOffset(doc);
        long end = range.getEndOffset(doc);
        if (hideNumbers) {
            ESimpleAttributeSet listAttrs = new ESimpleAttributeSet();
            sm.setBasedStyle(listAttrs, bulletOffset);
            while (start < end) {
                para = doc.getParagraph(start);
                para.setAttrsID(sm.addAttrToElement(para, null, listAttrs), doc);
                sm.resetAttrMemory();
                if (!AttributeUtil.hasAttr(para.getAttributes(doc), -10)) {
                    ESimpleAttributeSet hide = new ESimpleAttributeSet();
                    sm.setHideBulletNumber(hide, true);
                    para.setAttrsID(sm.addAttrToElement(para, null, hide), doc);
                    sm.resetAttrMemory();
                }
                if (!AttributeUtil.hasAttr(para.getAttributes(doc), -325)) {
                    ESimpleAttributeSet indent = new ESimpleAttributeSet();
                    sm.setParaSpecialIndentValue(indent, 0.0f);
                    para.setAttrsID(sm.addAttrToElement(para, null, indent), doc);
                    sm.resetAttrMemory();
                }
                start = para.getEndOffset(doc);
            }
        } else {
            while (start < end) {
                ESimpleAttributeSet listAttrs = new ESimpleAttributeSet();
                para = doc.getParagraph(start);
                // Map the paragraph's current based style to a level from 0 to 7
                int style = sm.getBasedStyle(para.getAttributes());
                int level = style % 18;
                if (style < 18) {
                    level = 0;
                }
                if (style >= 0) {
                    if (level != 0) {
                        if (level >= 9) {
                            level -= 9;
                        }
                        style = level > 0 ? level - 1 : level;
                    } else if (style == 18 || style == 9 || style == 10) {
                        style = 0;
                    } else if (style < 18 && style > 9) {
                        style -= 9;
                        style -= 1;
                    } else {
                        style = style > 0 ? style - 1 : 0;
                    }
                } else {
                    style = 0;
                }
                if (style > 7) {
                    style = 7;
                } else if (style < 0) {
                    style = 0;
                }
                list = bulletOffset + style;
                sm.setBasedStyle(listAttrs, list);
                para.setAttrsID(sm.addAttrToElement(para, null, listAttrs), doc);
                sm.resetAttrMemory();
                start = para.getEndOffset(doc);
            }
        }
    }
}

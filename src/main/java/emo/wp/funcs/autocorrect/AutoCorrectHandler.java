package emo.wp.funcs.autocorrect;
import emo.commonkit.font.FontUtil;
import emo.simpletext.control.SimpleTextView;

import app.editor2.SelectionHandler;
import app.editor2.CheckerController;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.Units;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontState;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.AttributeUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.TrackRevisionUtil;

import emo.wp.funcs.autocorrect.AutoTextDict;
import emo.wp.funcs.autocorrect.CorrectOptions;

import com.syrotro.ui.dialog.LanguageUtil;
import emo.commonkit.TextAttrUtil;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Vector;

import emo.interfacekit.table.TableUtils;

import emo.commonobj.pg.ActionInfo;
import layout.LayoutUtil;

import emo.ebeans.Theme;

import app.editor.ShapeObject;

import app.layout.BorderUtil;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.HyperLinkUtil;


public class AutoCorrectHandler implements IAutoCorrectHandler {
    private boolean backSpaceBool;
    private int bulletNumber;
    private Vector correctVector;
    private Document2 doc;
    private boolean formatBool;
    private boolean isMenuFormat = false;
    private boolean isNeedCorrect = true;
    private boolean replaceBool;
    private long offset;
    public String replaceString;
    public long replaceOffsetStart;
    public long replaceOffsetEnd;
    public boolean isNeedSymbol;
    public static boolean isAutoCorrect;
    public static boolean specialFlag = true;
    private static boolean isCorrecting;
    private static boolean isQuotation;
    private static boolean isNeedSetDot;
    public static boolean isLineIndent;
    long enterOffsetLast;

    public AutoCorrectHandler(Document2 doc) {
        this.doc = doc;
    }

    private long autoFormatList(
            SimpleTextView control, Element2 para, long pos,
            String str, char end, int begin, int oldBegin,
            Element2 preEnd, String preStr, long word_offset) {

        final boolean _BULLET_ONLY = CorrectOptions.isAutoBulletList();
        final boolean _NUM_ONLY = CorrectOptions.isAutoNumberList();
        if (!_BULLET_ONLY && !_NUM_ONLY) {
            return pos;
        }

        int docType = control.getComponentType();
        int strLen = str.length();
        if (strLen < 3 || end == '\013') {
            return pos;
        }

        Document2 document = control.getDocument();

        boolean isTP = TextControl.isWordType(docType);

        ArrayList<Object> info =
                BNUtility.parseList(document, para, isTP, str, _BULLET_ONLY, _NUM_ONLY);
        if (info == null) {
            return pos;
        }

        ArrayList outlineList = (ArrayList) info.get(8);
        byte outlineLevels;
        if (outlineList != null) {
            outlineLevels = (byte) (outlineList.size() / 3 - 1);
        } else {
            outlineLevels = 0;
        }

        if (!isTP && outlineLevels > 0) {
            return pos;
        }

        byte listType = (Byte) info.get(0);
        int startValue = (Integer) info.get(1);
        String startSeparator = (String) info.get(2);
        String no = (String) info.get(3);
        String endSeparator = (String) info.get(4);
        int begin_pos = (Integer) info.get(5);
        int no_len = ((Integer) info.get(6)).intValue() - begin_pos;

        long index = word_offset + begin_pos;
        int leftIndent = strLen - (((Integer) info.get(7)).intValue() + no_len)
                - startSeparator.length() - no.length() - endSeparator.length() - begin_pos;
        if (leftIndent <= 0 || (!_BULLET_ONLY && !_NUM_ONLY)) {
            return pos;
        }

        if (preEnd != null && preStr != null) {
            ArrayList<Object> preInfo =
                    BNUtility.parseList(document, preEnd, isTP, preStr, true, true);
            if (preInfo != null) {
                byte preType = (Byte) preInfo.get(0);
                if (preType == listType && preType == 23) {
                    return pos;
                }
            }
        }

        boolean isBullet = listType == 23;

        long bullet_start = index + begin;
        long firstIndent = no_len + bullet_start;
        short[] bulletAttr = TextAttrUtil.createListAttributes(document, firstIndent + startSeparator.length(), isBullet,
                control.getInputAttributes(), no.equals("-"));

        isCorrecting = true;
        int deleteLen;
        float listTab;
        boolean track;
        int TPNumDeleteCount;
        if (!isTP) {
            deleteLen = strLen - leftIndent;
            document.remove(bullet_start, deleteLen);
            listTab = 0.0F;
            track = false;
            TPNumDeleteCount = 0;
        } else {
            WPStyleManager am = (WPStyleManager) document.getAttributeStyleManager();
            deleteLen = strLen + begin - leftIndent - begin_pos;
            // 有修订时文档中的文本会保留
            track = document.isTrackRevisions();
            TPNumDeleteCount = track ? (int) WPControlUtil.getTrackedDeleteCount(control, index, deleteLen + index) : 0;

            float curLeft = am.getParaLeftIndent(para);
            if (am.isParaLeftIndentByChar(para)) {
                curLeft *= LayoutUtil.getCharUnit(document, index);
            }
            int curFirstType = am.getParaSpecialIndentType(para);
            float curFirst;
            float firstLine;
            if (curFirstType != 0) {
                curFirst = am.getParaSpecialIndentValue(para);
                if (am.isParaSpecialIndentByChar(para)) {// 按字符缩进
                    curFirst *= BorderUtil.getCharSize(document, index);
                }
                if (curFirstType == 1) {
                    firstLine = curFirst;
                    curFirst = 0.0F;
                } else if (curFirstType == 2) {
                    firstLine = 0.0F;
                } else {
                    firstLine = 0.0F;
                    curFirst = 0.0F;
                }
            } else {
                firstLine = 0.0F;
                curFirst = 0.0F;
            }

            float bulletWidth;
            if (index == firstIndent) {
                bulletWidth = 0.0F;
            } else {
                bulletWidth = BorderUtil.getTextWidth(control, index, firstIndent, false);
            }

            long deleteLength = deleteLen;
            long textEnd = index + deleteLength;
            float textWidth;
            if (firstIndent == textEnd) {
                textWidth = 0.0F;
            } else {
                textWidth = BorderUtil.getTextWidth(control, firstIndent, textEnd, false);
            }

            listTab = Math.max(18.0F, Units.fromPixel(textWidth));
            float bulletLeftIndent = bulletWidth + curLeft;
            bulletLeftIndent = !(curFirst > 0.0F) ? bulletLeftIndent + firstLine : bulletLeftIndent;

            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            am.setParaSpecialIndentType(attr, 0);
            am.setParaLeftIndent(attr, Units.fromPixel(bulletLeftIndent));

            document.setParagraphAttributes(index, 1L, attr);
            document.remove(index, deleteLength);
        }
        isCorrecting = false;

        long list_len = leftIndent + oldBegin + (isTP ? 0 : begin) + (track ? deleteLen - TPNumDeleteCount : 0);

        final long offset1 = index + list_len - 1L;

        if (isBullet) {
            BNUtility.autoCorrectBulletList(control, index, list_len, no, 1, bulletAttr, !isTP, listTab);
        } else if (_NUM_ONLY) {
            if (outlineLevels > 0) {
                BNUtility.autoFormatOutlineList(control, index, list_len, outlineList, bulletAttr, listTab);
            } else {
                BNUtility.autoCorrectNumberList(
                        control, index, list_len,
                        startSeparator, endSeparator,
                        listType, startValue, bulletAttr,
                        !isTP,
                        listTab);
            }
        }

        SelectionHandler carent = control.getCaret();
        carent.setRepaint(false);
        carent.setVisibleFlag(false);
        if (document.isTrackRevisions() && isTP) { // TP的修订需要设置插入属性
            carent.setKeepInputAttributes(false);
            carent.moveCaret(offset1);
            carent.setKeepInputAttributes(true);
        } else {
            carent.moveCaret(offset1);
        }
        carent.setVisibleFlag(true);
        carent.setRepaint(true);
        formatBool = true;
        setBackSpaceBool(true);
        WPControlUtil.isListFormatDone = true;
        isNeedCorrect = true;
        return index + leftIndent;
    }

    private static boolean checkCorrectAttribute(Document2 doc, long para_start_offset, long word_start_offset,
                                                 long word_end_offset, Element2 ele) {
        if (word_start_offset < para_start_offset) {
            return false;
        }
        WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();

        long offset = word_start_offset;
        while (offset <= word_end_offset) {
            Element2 leaf = doc.getLeaf(offset);
            String latin_name = attrManager.getLatinName(leaf);
            String replace_name = attrManager.getReplaceFontName(leaf);
            if (attrManager.getHyperLink(leaf) != null) {
                return false;
            }
            if (attrManager.getTarget(leaf) != 0) {
                return false;
            }
            if (attrManager.getClickActionInfo(leaf) != null) {
                return false;
            }
            if (attrManager.getMoveActionInfo(leaf) != null) {
                return false;
            }
            if (attrManager.isField(leaf)) {
                return false;
            }
            if (attrManager.isUnitedChar(leaf)) {
                return false;
            }
            if (attrManager.getCircledCharStyle(leaf) > 0) {
                return false;
            }
            if (FontUtil.isSymbolFont(latin_name)) {
                return false;
            }
            if (FontUtil.isSymbolFont(replace_name)) {
                return false;
            }
            if (attrManager.getScriptType(leaf) != 0) {
                return false;
            }
            offset = doc.getLeafEndOffset(offset);
        }
        return true;
    }

    private static boolean checkRunAttribute(Document2 doc, long para_start_offset, long word_start_offset,
                                             long word_end_offset) {
        if (word_start_offset < para_start_offset) {
            return false;
        }
        WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();

        long offset = word_start_offset;
        while (offset <= word_end_offset) {
            Element2 leaf = doc.getLeaf(offset);
            String latin_name = attrManager.getLatinName(leaf);
            String replace_name = attrManager.getReplaceFontName(leaf);
            if (attrManager.getTarget(leaf) != 0) {
                return false;
            }
            if (attrManager.getClickActionInfo(leaf) != null) {
                return false;
            }
            if (attrManager.getMoveActionInfo(leaf) != null) {
                return false;
            }
            if (attrManager.isField(leaf)) {
                return false;
            }
            if (attrManager.isUnitedChar(leaf)) {
                return false;
            }
            if (attrManager.getCircledCharStyle(leaf) > 0) {
                return false;
            }
            if (FontUtil.isSymbolFont(latin_name)) {
                return false;
            }
            if (FontUtil.isSymbolFont(replace_name)) {
                return false;
            }
            if (attrManager.getScriptType(leaf) != 0) {
                return false;
            }
            offset = doc.getLeafEndOffset(offset);
        }
        return true;
    }

    // 目前只支持 "=RAND()" 函数的自动更正
    private long correctRand(SimpleTextView control, Element2 part, long pos, String str, int count) {
        if (doc.getAttributeStyleManager().getParaLevel(part.getAttributes()) == 0) {
            int tmpIndex = str.lastIndexOf(11) + 1;
            str = str.substring(tmpIndex);
        }

        int first = getTrim2(str);
        String temp = str.trim();

        if (temp.length() <= 0 || temp.charAt(0) != '=' ||
                temp.charAt(temp.length() - 1) != ')' || (str.charAt(0) <= 15 && str.charAt(0) != '\t' && str.charAt(0) != '\b' && str.charAt(0) != '\007')) {
            return pos;
        }
        temp = temp.substring(1, temp.length() - 1).trim();
        if (temp.length() <= 4 || !"rand".equalsIgnoreCase(temp.substring(0, 4))) {
            return pos;
        }
        temp = temp.substring(4, temp.length()).trim();
        if (temp.charAt(0) != '(') {
            return pos;
        }

        int count_next = 3;
        if (temp.length() > 1) {
            count_next = strToInteger(temp.substring(1).trim());
        }

        if (count_next > 1000 || count_next < 0) {
            return pos;
        }

        control.stopViewEvent();
        isCorrecting = true;
        int length = str.length() - first;

        boolean track = doc.isTrackRevisions();
        int delNum = 0;
        if (track) {
            delNum = (int) WPControlUtil.getTrackedDeleteCount(control, pos - length, pos);
        }

        int count_words = track ? delNum : length;

        AttributeSet2 inputAttrSet = doc.getLeaf(pos).getAttributes();
        String replacement = "";
        if (count_next != 0) {
            replacement = displayString(control, count_next);
        }
        doc.insertString(pos, replacement, inputAttrSet);

        doc.remove(pos - length, length);

        control.startViewEvent();

        SelectionHandler caret = control.getCaret();
        caret.setRepaint(false);
        caret.setVisibleFlag(false);
        caret.moveCaret(pos - count_words + replacement.length() + 1);
        caret.setVisibleFlag(true);
        caret.setRepaint(true);
        setBackSpaceBool(true);
        isCorrecting = false;
        return caret.getDotOffset();
    }

    private long formatType(SimpleTextView control, long para_start_offset, long pos, Element2 para, long word_offset) {
        STAttrStyleManager styleMgr = (WPStyleManager) doc.getAttributeStyleManager();
        String preParaStr = null;
        Element2 preEnd = null;
        boolean lineBreak = false;

        if (pos - 1 >= para_start_offset) {
            preEnd = doc.getParagraph(pos - 1);
            long preStart = preEnd.getStartOffset(doc);
            preParaStr = doc.getTextString(preStart, pos - preStart);
            char ch = preParaStr.charAt(preParaStr.length() >= 1 ? preParaStr.length() - 1 : preParaStr.length());
            lineBreak = (ch == '\017' || ch == '\f');
        }
        boolean relServFunc = CorrectOptions.isAutoHeading() && preEnd != null && preParaStr != null;

        String str = doc.getTextString(word_offset, pos - word_offset + 1);
        if (str == null || str.length() == 0) {
            return pos;
        }
        char end = str.charAt(str.length() - 1);

        long enterOffset = end == '\n' ? pos - 1 : -1L;

        int pre = 0;
        int begin = 0;
        int spaceNum = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if (c == '\b' && pre != -1) {
                // 锚点
                ShapeObject shape = WPShapeUtil.getShapeByOffset(doc, word_offset + i);
                if (shape != null && shape.getLayoutType() != 6) {
                    begin++;
                }
            } else if (c == ' ' || c == '\t') {
                spaceNum++;
                pre = -1;
            } else {
                break;
            }
        }
        word_offset += begin;
        int skipNum = spaceNum + begin;
        if (skipNum <= str.length() - 1) {
            str = str.substring(skipNum, str.length() - 1);
        }

        if (str == null) {
            return pos;
        }

        final int strLen = str.length();

        int docType = control.getComponentType();

        boolean isTP = TextControl.isWordType(docType);
        boolean isWP = TextControl.isPresentationType(docType);

        AttributeSet2 original_attr_set = para.getAttributes();
        if (styleMgr.getBNIndex(original_attr_set) >= 0 && !styleMgr.isHideBulletNumber(original_attr_set)) {
            if (isTP || isWP) {
                return pos;
            }
        }

        if (isTP && relServFunc && ElementFactory.getAreaType(para_start_offset) == 0L
                && preParaStr != null && preParaStr.length() > 1) {
            char cLast = preParaStr.charAt(preParaStr.length() - 2);
            if (cLast == '.' || cLast == ',' || cLast == ';' ||
                    cLast == ':' || cLast == '?' || cLast == '!') {
                return pos;
            }
            char c0 = preParaStr.charAt(preParaStr.length() - 1);
            if (enterOffsetLast == enterOffset - 1 && enterOffset != -1 && strLen == 0 && end == '\n' && c0 == '\n' ||
                    end == '\r' && c0 == '\r') {
                int styleId = styleMgr.getBasedStyle(para);
                int t_styleId = styleMgr.getBasedStyle(preEnd);
                if (styleId != 0 || t_styleId != 0) {
                    return pos;
                }
                if (styleMgr.getBNIndex(preEnd) >= 0 && !styleMgr.isHideBulletNumber(preEnd)) {
                    return pos;
                }

                long t_offset = preEnd.getStartOffset(doc);
                for (int x = 0; x < preParaStr.length(); x++) {
                    if (preParaStr.charAt(x) == '\b') {
                        ShapeObject shape = WPShapeUtil.getShapeByOffset(doc, word_offset + x);
                        if (shape != null && shape.getLayoutType() == 6) {
                            return pos;
                        }
                    }
                }
                int num = 0;
                for (int k = 0; k < preParaStr.length()
                        && (preParaStr.charAt(k) == ' ' || preParaStr.charAt(k) == '\t'); k++) {
                    num++;
                }
                try {
                    int t_id = styleMgr.getStyleIndexByID(1);
                    doc.setParagraphStyle(t_offset, pos - t_offset, t_id);
                    doc.remove(pos, 1);
                    if (num > 0) {
                        doc.remove(t_offset, num);
                        pos -= num;
                    }
                    SelectionHandler caret = control.getCaret();
                    caret.setRepaint(false);
                    caret.setVisibleFlag(false);
                    caret.moveCaret(pos);
                    caret.setVisibleFlag(true);
                    caret.setRepaint(true);

                    formatBool = true;
                    setBackSpaceBool(true);
                    enterOffset = -1;
                } catch (StringIndexOutOfBoundsException e) {
                }
            }
        }
        enterOffsetLast = -1;

        // 由一串相同的符号生成段落下边框
        boolean canEasyReplace = isTP && CorrectOptions.isAutoBorder() && !lineBreak && spaceNum == 0 && end != 11 && strLen >= 3;
        if (canEasyReplace) {
            int dashCount = 0;
            int lineCount = 0;
            int equalCount = 0;
            int ellipsisCount = 0;
            int waveCount = 0;
            int tableCount = 0;
            for (int i = 0; i < strLen; i++) {
                char c = str.charAt(i);
                if (c == '-' && lineCount == 0 && equalCount == 0 && ellipsisCount == 0 && waveCount == 0 && tableCount == 0) {
                    dashCount++;
                } else if (c == '_' && dashCount == 0 && equalCount == 0 && ellipsisCount == 0 && waveCount == 0 && tableCount == 0) {
                    lineCount++;
                } else if (c == '=' && lineCount == 0 && dashCount == 0 && ellipsisCount == 0 && waveCount == 0 && tableCount == 0) {
                    equalCount++;
                } else if (c == '*' && lineCount == 0 && equalCount == 0 && dashCount == 0 && waveCount == 0 && tableCount == 0) {
                    ellipsisCount++;
                } else if (c == '~' && lineCount == 0 && equalCount == 0 && dashCount == 0 && ellipsisCount == 0 && tableCount == 0) {
                    waveCount++;
                } else if (c == '#' && lineCount == 0 && equalCount == 0 && dashCount == 0 && waveCount == 0 && ellipsisCount == 0) {
                    tableCount++;
                } else {
                    break;
                }
            }

            int borderType = -1;
            float lineWidth = 0f;

            if (dashCount == strLen) {
                borderType = 0;
                lineWidth = 0.75f;
            } else if (lineCount == strLen) {
                borderType = 0;
                lineWidth = 1.5f;
            } else if (equalCount == strLen) {
                borderType = 6;
                lineWidth = 0.75f;
            } else if (ellipsisCount == strLen) {
                borderType = 1;
                lineWidth = 3.0f;
            } else if (waveCount == strLen) {
                borderType = 17;
                lineWidth = 0.75f;
            } else if (tableCount == strLen) {
                borderType = 13;
                lineWidth = 1.5f;
            }

            if (borderType != -1) {
                long formatEndPos = replaceFormat(control, word_offset, pos - word_offset, null, para, false);
                setParagraphAttr(borderType, lineWidth, para_start_offset, para, word_offset, formatEndPos + 1, control);
                isNeedCorrect = false;
                formatBool = true;
                offset = formatEndPos;
                return -1;
            }
        }

        long temp = autoFormatList(
                control, para, pos,
                str, end, spaceNum, bulletNumber,
                preEnd, preParaStr, word_offset);
        if (temp != pos) {
            return temp;
        }

        if (docType == 10) {
            temp = this.correctRand(control, para, pos, str, spaceNum);
            if (temp != pos) {
                return temp;
            }
        }
        long areaEnd = doc.getAreaEndOffset(pos);

        char nextCh = ' ';

        long curOffset = pos + 1;
        if (curOffset < areaEnd) {
            nextCh = doc.getChar(curOffset);
        }

        if (end != '\013' && nextCh != '\f') {
            temp = this.correctRand(control, para, pos, str, spaceNum);
            if (temp != pos) {
                return temp;
            }
            enterOffsetLast = enterOffset;
        }

        return pos;
    }

    private boolean hasScriptAttr(Document2 doc, WPStyleManager styleMgr, long start, long len) {
        Element2 leaf = doc.getLeaf(start);
        long leafEnd = WPControlUtil.getScriptRangeEnd(doc, start);
        long offset = start;
        while (offset < start + len && offset < leafEnd) {
            if (styleMgr.getScriptType(leaf) != 0) {
                return true;
            }
            offset = doc.getLeafEndOffset(offset);
            leaf = doc.getLeaf(offset);
        }
        return false;
    }

    private static boolean isBorderAttributeSame(Document2 doc, AttributeSet2 attrSet1, AttributeSet2 attrSet2) {
        WPStyleManager styleMgr = (WPStyleManager) doc.getAttributeStyleManager();

        if (BorderUtil.isBorderSame(styleMgr, styleMgr.getParaAboveBorder(attrSet1), styleMgr.getParaAboveBorder(attrSet2)) &&
                BorderUtil.isBorderSame(styleMgr, styleMgr.getParaBelowBorder(attrSet1), styleMgr.getParaBelowBorder(attrSet2)) &&
                BorderUtil.isBorderSame(styleMgr, styleMgr.getParaLeftBorder(attrSet1), styleMgr.getParaLeftBorder(attrSet2)) &&
                BorderUtil.isBorderSame(styleMgr, styleMgr.getParaRightBorder(attrSet1), styleMgr.getParaRightBorder(attrSet2)) &&
                BorderUtil.isBorderSame(styleMgr, styleMgr.getParaCentreBorder(attrSet1), styleMgr.getParaCentreBorder(attrSet2))) {

            short[] border_setting1 = styleMgr.getBorderSetting(attrSet1);
            short[] border_setting2 = styleMgr.getBorderSetting(attrSet2);
            if (!BorderUtil.isSettingSame(border_setting1, border_setting2)) {
                return false;
            }
            if (BorderUtil.isColorSame(styleMgr, border_setting1, border_setting2) &&
                    BorderUtil.isWidthSame(styleMgr, border_setting1, border_setting2) &&
                    BorderUtil.isStyleSame(styleMgr, border_setting1, border_setting2) &&
                    BorderUtil.isSpaceSame(styleMgr, border_setting1, border_setting2)) {
                boolean leftByChar1 = styleMgr.isParaLeftIndentByChar(attrSet1);
                boolean leftByChar2 = styleMgr.isParaLeftIndentByChar(attrSet2);
                float leftIndent1 = styleMgr.getParaLeftIndent(attrSet1);
                float leftIndent2 = styleMgr.getParaLeftIndent(attrSet2);
                if (leftByChar1) {
                    leftIndent1 = 0;
                }
                if (leftByChar2) {
                    leftIndent2 = 0;
                }

                boolean rightByChar1 = styleMgr.isParaRightIndentByChar(attrSet1);
                boolean rightByChar2 = styleMgr.isParaRightIndentByChar(attrSet2);
                float rightIndent1 = styleMgr.getParaRightIndent(attrSet1);
                float rightIndent2 = styleMgr.getParaRightIndent(attrSet2);
                if (rightByChar1) {
                    rightIndent1 = 0;
                }
                if (rightByChar2) {
                    rightIndent2 = 0;
                }
                return (leftIndent1 == leftIndent2 && rightIndent1 == rightIndent2);
            }
        }
        return false;
    }

    public static ShapeObject isInCommentShape(SimpleTextView control, long offset) {
        if (TextControl.isCommentOffset(offset)) {
            Document2 doc = control.getDocument();
            int size = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
            for (int i = 0; i < size; i++) {
                ShapeObject shape = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 65, i);
                ComposeElement range = ((TextObject) shape.getDataByPointer()).getRange();
                if (range.getStartOffset(doc) <= offset && range.getEndOffset(doc) >= offset) {
                    return shape;
                }
            }
        }
        return null;
    }

    // 把 "--" 替换为破折号
    private long lineFormat(SimpleTextView control, long para_start_off, long pos, Element2 para, long word_offset) {

        boolean canLine = CorrectOptions.isReplaceDashes();

        if (!canLine || pos < para_start_off) {
            return pos;
        }
        String str = null;

        if (pos >= word_offset) {
            str = doc.getTextString(word_offset, pos - word_offset);
        }

        if (str != null && str.length() >= 3) {
            int index = str.lastIndexOf("--");
            if (index <= 0) {
                return pos;
            }

            int len = str.length();

            if (len - index + 1 < 2) {
                return pos;
            }
            char prev = str.charAt(index - 1);
            char next = len <= index + 2 ? 0 : str.charAt(index + 2);

            if (doc instanceof WPDocument) {
                STAttrStyleManager styleMgr = doc.getAttributeStyleManager();
                RevisionAttrHandler revision = ((WPDocument) doc).getTracker();
                int[] revInfo = styleMgr.getRevision(doc.getLeaf(word_offset + index).getAttributes());

                boolean flag = revInfo != null && revision.indexOfRevisionType(revInfo, 2) >= 0;

                if (!flag && (revInfo = styleMgr.getRevision(doc.getLeaf(word_offset + index + 1).getAttributes())) != null) {
                    if (revision.indexOfRevisionType(revInfo, 2) >= 0) {
                        return pos;
                    }
                } else if (flag) {
                    return pos;
                }
            }

            if (prev == '<' || prev == '-' || prev == '*' || prev == '\u3008' || next == '>' || next == '-' || next == '*' || next == '\u3009'
                    || prev == '\017' || prev == '\016' || prev == '\013') {
                return pos;
            }

            int posId = doc.getPM2().addPosition(pos, true);

            replaceFormat(control, word_offset + index, 2, "\u2014", doc.getLeaf(word_offset + index), false);
            setBackSpaceBool(false);
            isNeedCorrect = false;

            SelectionHandler caret = control.getCaret();
            caret.setRepaint(false);
            caret.setVisibleFlag(false);
            caret.moveCaret(doc.getPM2().getPosition(posId) + 1);
            caret.setVisibleFlag(true);
            caret.setRepaint(true);
            doc.getPM2().removePosition(posId);

            control.fireUndoableEditUpdate("自动更正");
            return pos - 1;
        }

        return pos;
    }

    private void replaceEquSymbol(SimpleTextView control, long para_strat_off, long pos, long oldLen, String str, AttributeSet2 attr) {
        String newStr = str;

        long end = pos + oldLen;
        if (isContainComment(control, pos, end)) {
            return;
        }

        if (end >= doc.getAreaEndOffset(pos)) {
            oldLen -= 1;
        }

        Element2 para = doc.getParagraph(pos);

        if (para != null && pos + oldLen == para.getEndOffset(doc)) {
            oldLen -= 1;

            char end2 = str.charAt(str.length() - 1);
            if (end2 == '\n' || end2 == '\r') {
                newStr = str.substring(0, str.length() - 1);
            }
        }

        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        ESimpleAttributeSet attrSet = new ESimpleAttributeSet(control.getInputAttributes(), doc);

        String latin_name = attrManager.getLatinName(attrSet);

        if (FontUtil.isSymbolFont(latin_name)) {
            // 符号字体映射到私用区
            char[] newCh = newStr.toCharArray();
            int count = newStr.length();
            boolean isChange = false;

            for (int i = 0; i < count; i++) {
                if (newCh[i] >> 12 == 0x0) {
                    newCh[i] = (char) (newCh[i] + 0xf000);
                    isChange = true;
                }
            }
            if (isChange) {
                newStr = new String(newCh);
            }

            attrManager.setReplaceFontName(attrSet, latin_name);
            attrManager.setFarEastScript(attrSet, false);
        } else if (latin_name != null && latin_name.length() > 0) {
            if (emo.commonkit.font.FontUtil.isAsianFamily(latin_name)) {
                char firstChar = newStr.charAt(0);
                boolean fitFont = FontFileParseKit.canDisplay(latin_name, 0, firstChar);
                if (!fitFont) {
                    latin_name = "\u5b8b\u4f53";
                }

                attrManager.setFarEastScript(attrSet, true);
                attrManager.setAsiaName(attrSet, latin_name);
                attrManager.setLatinName(attrSet, latin_name);

                if (FontUtil.isComplexChar(firstChar)) {
                    latin_name = DefaultFontName.COMPLEX;
                    attrManager.setComplexTextName(attrSet, latin_name);
                }

            } else {
                attrManager.setFarEastScript(attrSet, false);
                attrManager.setLatinName(attrSet, latin_name);
                attrManager.setComplexTextName(attrSet, latin_name);
            }
        } else {
            String[] fontNames = Theme.fontFamilies;
            attrManager.setAsiaName(attrSet, fontNames[0]);
            attrManager.setLatinName(attrSet, fontNames[2]);
        }
        FontState.isReplacing = true;
        isCorrecting = true;

        ((WPDocument) doc).insertString(pos + oldLen, newStr, attr);
        setBKAndCommentPos(control, pos, oldLen, newStr, attr);

        boolean isTrack = doc.isTrackRevisions();
        int i = 0;

        if (isTrack) {
            i = (int) WPControlUtil.getTrackedDeleteCount(control, pos, pos + oldLen);
        }
        ((WPDocument) doc).remove(pos, oldLen);

        if (!isTrack) {
            i = (int) oldLen;
        }

        CheckerController check = control.getChecker();

        if (check != null && check instanceof EngSpGmChecker) {
            ((EngSpGmChecker) check).resumeCheck(pos, 1);
        }

        control.startViewEvent();
        if (oldLen != newStr.length()) {
            SelectionHandler caret = control.getCaret();
            caret.setRepaint(false);
            caret.setVisibleFlag(false);

            if (isTrack) {
                caret.setKeepInputAttributes(false);
                caret.moveCaret(pos + newStr.length() + oldLen - i);
                caret.setKeepInputAttributes(true);
            } else {
                caret.moveCaret((pos + newStr.length()));
            }

            caret.setVisibleFlag(true);
            caret.setRepaint(true);
            isNeedSetDot = true;
        }
        isCorrecting = false;

        isAutoCorrect = true;
        FontState.isReplacing = false;
    }

    private long replaceFormat(SimpleTextView control, long pos, long oldLen, String str, AttributeSet2 attr, boolean isQuote) {
        if (isQuote) {
            char s = doc.getChar(pos);
            if (s != '"' && s != '\'') {
                return pos;
            }
        }

        boolean track = doc.isTrackRevisions();
        int i = 0;
        if (track) {
            i = (int) WPControlUtil.getTrackedDeleteCount(control, pos, pos + oldLen);
        }

        isCorrecting = true;
        doc.remove(pos, oldLen);
        isCorrecting = false;

        if (track) {
            pos = pos + (oldLen - i);
        }

        int len = str != null ? str.length() : 0;
        if (str != null) {
            doc.insertString(pos, str, attr, false);
            control.startViewEvent();
            SelectionHandler caret = control.getCaret();
            caret.setRepaint(false);
            caret.setVisibleFlag(false);
            caret.moveCaret(len + pos);
            caret.setVisibleFlag(true);
            caret.setRepaint(true);
        }
        setBackSpaceBool(true);
        return pos;
    }

    private void setBKAndCommentPos(SimpleTextView control, long pos, long oldLen, String str, AttributeSet2 attr) {
        Document2 doc = control.getDocument();
        int strLen = str == null ? 0 : str.length();

        if (FUtilities.hasBookmark(doc, pos)) {
            int bookmarkSize = ElementUtil.getColumnCount(doc.getAuxSheet(), 63);
            for (int i = 0; i < bookmarkSize; i++) {
                Bookmark bkObj = (Bookmark) ElementUtil.getObject(doc.getAuxSheet(), 63, i);
                long bkStartOffset = bkObj.getStart(doc);
                long bkEndOffset = bkObj.getEnd(doc);
                if ((pos + strLen <= bkStartOffset + oldLen) && ((bkStartOffset + oldLen) <= (pos + oldLen + strLen))) {
                    bkObj.setStart(bkStartOffset + oldLen, doc);
                }
                if ((pos + strLen <= bkEndOffset + oldLen) && ((bkEndOffset + oldLen) <= (pos + oldLen + strLen))) {
                    bkObj.setEnd(bkEndOffset + oldLen, doc);
                }
            }
        }
    }

    private void setParagraphAttr(int formatType, float formatRate, long para_start_offset, Element2 para, long offset, long pre_offset, SimpleTextView control) {
        STAttrStyleManager atttrMgr = (WPStyleManager) doc.getAttributeStyleManager();
        long paraOffset = para.getStartOffset(doc);
        Element2 preParaName = null;
        if (paraOffset > para_start_offset) {
            preParaName = doc.getParagraph(paraOffset - 1);
        }

        boolean prePara = paraOffset > para_start_offset && preParaName != null
                && atttrMgr.getParaBelowBorder(preParaName) != null;

        if (paraOffset > para_start_offset && !prePara) {
            long preOffset = paraOffset - 1;
            if (!TableUtils.isTableEnd(preOffset, doc) && !TableUtils.isCellEnd(preOffset, doc) && !TableUtils.isCellEnd(offset, doc)
                    && preParaName != null && atttrMgr.getParaSpecialType(preParaName) == Integer.MIN_VALUE) {
                offset -= 1;
                pre_offset -= 1;
                doc.remove(pre_offset, 1);
            }
        }
        ESimpleAttributeSet attributeSet = new ESimpleAttributeSet(para, doc);
        if (preParaName != null) {
            atttrMgr.setParaAboveBorder(attributeSet, null);
        }
        Color borderColor = Color.BLACK;
        atttrMgr.setParaBelowBorder(attributeSet, atttrMgr.createBorderAttribute(borderColor, formatType, formatRate));

        boolean inTable = TableUtils.hasTableAt(doc, paraOffset);
        boolean preInTable = preParaName != null && TableUtils.hasTableAt(doc, preParaName.getStartOffset(doc));

        // 与前段边框相同则相连
        boolean preSame = inTable == preInTable && preParaName != null
                && isBorderAttributeSame(doc, preParaName, attributeSet);

        boolean nextSame = isBorderAttributeSame(doc, para, attributeSet);

        if (preSame || !nextSame) {
            if (preSame) {
                ESimpleAttributeSet preAttributeSet = new ESimpleAttributeSet();
                atttrMgr.setParaBelowBorder(preAttributeSet, null);
                doc.setParagraphAttributes(paraOffset - 1, 1, preAttributeSet);

                short[] borderAttr = atttrMgr.createBorderAttribute(borderColor, formatType, formatRate);
                atttrMgr.setParaAboveBorder(attributeSet, borderAttr);
                atttrMgr.setParaBelowBorder(attributeSet, borderAttr);
                doc.setParagraphAttributes(offset, pre_offset - offset, attributeSet);
                setBackSpaceBool(true);
                WPControlUtil.isAutoFormatDone = true;
            } else if (!nextSame || !preSame) {
                doc.setParagraphAttributes(offset, pre_offset - offset, attributeSet);
                WPControlUtil.isAutoFormatDone = true;
                setBackSpaceBool(true);
            } else {
                atttrMgr.setParaCentreBorder(attributeSet, atttrMgr.createBorderAttribute(borderColor, formatType, formatRate));
                doc.setParagraphAttributes(offset, pre_offset - offset, attributeSet);
                setBackSpaceBool(true);
                WPControlUtil.isAutoFormatDone = true;
            }
        }
        control.getCaret().moveCaret(pre_offset);
    }

    private void setTexFlag(SimpleTextView control, AttributeSet2 attrs, String str) {
    }

    public void autoFormat(SimpleTextView control) {
        autoFormat(control, control.getSelectionStart(), control.getSelectionEnd());
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    public long replace(SimpleTextView control, long caret_pos, char c) {
        isMenuFormat = false;
        caret_pos = replace(control, getEditPosition(control, caret_pos), caret_pos, c);
        return caret_pos;
    }

    // 自动识别超链接
    private long replace(SimpleTextView control, long para_start_off, long pos, char c) {
        long end = doc.getAreaEndOffset(pos);

        if (pos <= para_start_off || pos > end) {
            return pos;
        }

        char ch = doc.getChar(pos - 1);

        if (c > 127 && pos > 0 && ch > 127) {
            return pos;
        }

        if (pos > para_start_off && (ch == ' ' || ch == '\t')) {
            return pos;
        }

        if (!TextControl.isTableContentType(control.getComponentType())) {
            pos = formatSuperAndFraction(control, para_start_off, pos, c, ch);
        }

        long prePos = pos - 1;
        long lineStart = doc.getParagraph(prePos).getStartOffset(doc);

        ShapeObject comemntObj = isInCommentShape(control, prePos);

        if (comemntObj != null) {
            long initPos = ((TextObject) comemntObj.getDataByPointer()).getInitCaretPosition();
            if (lineStart == doc.getParagraph(initPos).getStartOffset(doc)) {
                lineStart = initPos;
            }
        }
        long preLen = pos - lineStart;
        String preParaStr = doc.getTextString(lineStart, preLen);

        if (preParaStr.indexOf("www") >= 0 && ch >= '\u4e00' && ch <= '\ufa29') {
            return pos;
        }

        STAttrStyleManager styleManager = doc.getAttributeStyleManager();

        String preWord = null;
        if (pos >= lineStart + 1) {
            char[] textStr = preParaStr.toCharArray();
            int offSetNum = (int) (prePos - lineStart);
            char curChar;
            if (offSetNum > 0) {
                curChar = textStr[offSetNum];
                do {
                    if (curChar == ' ' || offSetNum <= 0 || curChar == '\n' || curChar == '\t' || curChar == '\u000b'
                            || curChar == '\uff1a' || curChar == '\r') {
                        break;
                    }
                    offSetNum--;
                    curChar = textStr[offSetNum];
                } while (MainApp.getInstance().getAppType() != 2
                        || (curChar < '\u4e00' || curChar > '\ufa29') && (curChar < '\u3000' || curChar > '\u3015'));
            } else {
                curChar = ' ';
            }
            if (offSetNum == 0) {
                if (curChar != ' ' && curChar != '\n' && curChar != '\t' && curChar != '\u000b' && curChar != '\uff1a'
                        && curChar != '\r' && curChar != '(') {
                    preWord = String.valueOf(textStr, offSetNum, (int) (preLen - offSetNum));
                } else {
                    preWord = String.valueOf(textStr, offSetNum + 1, (int) (preLen - offSetNum - 1));
                }
            } else if (offSetNum < 0) {
                preWord = null;
            } else {
                preWord = String.valueOf(textStr, offSetNum + 1, (int) (preLen - offSetNum - 1));
            }
            lineStart += offSetNum;
        }

        if (preWord == null) {
            return pos;
        }
        String word = preWord.trim();
        if (getFlag(c) || !(CorrectOptions.isAutoHyperlink() && control.getComponentType() != 11 && control.getComponentType() != 7
                || CorrectOptions.isAutoHyperlinkInText() && control.getComponentType() == 7)) {
            return pos;
        }

        int backSlash = word.indexOf('\\');
        int atNo = word.indexOf('@');
        int preWordLen = word.length();
        int wwwNo = word.indexOf("www");
        char[] chs = word.toCharArray();

        boolean isEmail = false;
        try {
            int index;
            if (word.indexOf("http") >= 1 && chs[word.indexOf("http") - 1] > '\u0100') {
                index = word.indexOf("http");
                word = word.substring(index);
            } else if (word.indexOf("ftp") >= 1 && chs[word.indexOf("ftp") - 1] > '\u0100') {
                index = word.indexOf("ftp");
                word = word.substring(index);
            } else if (wwwNo >= 1 && word.indexOf("http://") != 0 && word.indexOf("ftp://") != 0
                    && chs[wwwNo - 1] > '\u0100' && chs[wwwNo - 1] != '\uff08') {
                index = word.indexOf("www");
                word = word.substring(index);
            } else if (atNo > 0) {
                boolean maybeEmail = preWordLen > atNo && chs[atNo + 1] != '@';
                if (maybeEmail) {
                    for (int i = preWordLen - 1; i >= atNo; i--) {
                        if (chs[i] > 127) {
                            maybeEmail = false;
                            break;
                        }
                    }
                }

                boolean badChar = false;
                if (maybeEmail) {
                    for (int i = 0; i < atNo; i++) {
                        char tmp = chs[i];
                        if (tmp == '<' || tmp == '>' || tmp == '[' || tmp == ']' || tmp == '\u2018' || tmp == '\u2019'
                                || tmp == '\u201c' || tmp == '\u201d' || tmp == ')' || tmp == '\'') {
                            badChar = true;
                            break;
                        }
                    }
                }

                if (maybeEmail && !badChar) {
                    char pre = atNo >= 0 ? chs[atNo - 1] : 0;
                    int lastIndex = preWordLen - 1;
                    boolean doubleMark = false;
                    if (getFlag(chs[lastIndex])) {
                        int preLastIndex = preWordLen - 2;
                        doubleMark = getFlag(chs[preLastIndex]) && chs[lastIndex] == chs[preLastIndex];
                    }

                    if (!doubleMark && word.indexOf('.') > 0 && pre != '(' && pre != ')' && pre != '\uff08' && pre != '\uff09'
                            && !hasSpecilChar(word) && chs[lastIndex] != '.') {
                        isEmail = true;
                    }
                }
            } else if (backSlash > 0) {
                char pre = chs[backSlash - 1];

                if (pre >= '\u4e00' && pre <= '\ufa29') {
                    word = word.substring(backSlash);
                }
            }
        } catch (Exception e) {
        }

        int pwLen = word.length();
        char[] wordChars = word.toCharArray();
        boolean isSpecail = hasSpecilChar(preWord);

        if (pwLen == 3 && getFlag(wordChars[2]) || pwLen > 2 && wordChars[2] == '\\') {
            return pos;
        }

        boolean isLink;
        if (pwLen > 2 && wordChars[0] == '\\' && wordChars[1] == '\\' && !isSpecail && hasLetter(preWord)) {
            isLink = true;
        } else if (isSpecail) {
            isLink = false;
        } else if (pwLen > 7 && wordChars[4] == ':' && wordChars[5] == '/' && wordChars[6] == '/') {
            String scheme = word.substring(0, 4);
            isLink = scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("file");
        } else if (pwLen > 6 && wordChars[3] == ':' && wordChars[4] == '/' && wordChars[5] == '/') {
            isLink = word.substring(0, 3).equalsIgnoreCase("ftp");
        } else {
            isLink = pwLen > 4 && wordChars[3] == '.' && wordChars[4] != '.'
                    ? word.substring(0, 3).equalsIgnoreCase("www")
                    : pwLen > 8 && wordChars[5] == ':' && wordChars[6] == '/' && wordChars[7] == '/'
                    ? word.substring(0, 5).equalsIgnoreCase("https")
                    : pwLen > 2 && wordChars[0] == '\\' && wordChars[1] == '\\';
        }

        if (!isLink && !isEmail) {
            return pos;
        }

        int oPreLen = preWord.length();
        int pwLen2 = word.length();
        long leafStartTmp = pos - oPreLen + getTrim(preWord);

        for (long leafPos = leafStartTmp; leafPos < pos - (oPreLen - pwLen2); leafPos = doc.getLeafEndOffset(leafPos)) {
            if (styleManager.getHyperLink(doc.getLeaf(leafPos)) != null) {
                continue;
            }
            if (isEmail) {
                // 往前找到邮箱地址的起点
                long scanPos = lineStart + atNo - 1;
                while (scanPos >= lineStart) {
                    char scanChar = doc.getChar(scanPos);
                    if (scanChar != ' ' && scanChar != ' ' && scanChar != '(' && scanChar != ')' && scanChar != '\uff08'
                            && scanChar != '\uff09' && scanChar != ':' && scanChar != '\uff0c' && scanChar != '\u3002') {
                        scanPos--;
                        continue;
                    }
                    if (control.getComponentType() == 7) {
                        word = doc.getTextString(lineStart, pos - lineStart);
                        break;
                    }
                    word = doc.getTextString(scanPos + 1, pos - scanPos - 1);
                    break;
                }
            }
            HyperLink link = new HyperLink();
            DoorsSheet auxSheet = doc.getAuxSheet();
            link.setSheet(auxSheet);
            int linkLen = word.length();
            String needString = getNeedString(word);
            int linkKind = isEmail ? 3 : 0;
            ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
            link.setHyperlink(linkKind, HyperLinkUtil.buildAddress(needString, DoorsRegistry.getLocale()));
            link.setShowText(needString);
            if (TextControl.isPresentationType(doc.getContentType())) {
                ActionInfo clickInfo = new ActionInfo(auxSheet, 0);
                ActionInfo moveInfo = new ActionInfo(auxSheet, 1);
                clickInfo.setActionType(1);
                clickInfo.setHyperLink(link);
                clickInfo.setActionString(link.getHyperlinkAddress());
                clickInfo.setActionOption(8);
                styleManager.setClickActionInfo(attrSet, clickInfo);
                styleManager.setMoveActionInfo(attrSet, moveInfo);
                styleManager.setHyperLink(attrSet, link);
                if (!isEmail) {
                    doc.setLeafAttributes(leafStartTmp, needString.length(), attrSet);
                } else {
                    doc.setLeafAttributes(pos - linkLen, needString.length(), attrSet);
                }
            } else {
                styleManager.setHyperLink(attrSet, link);
                if (TextControl.isWordType(control.getComponentType())) {
                    styleManager.addStyleInUse(styleManager.getStyleIndexByID(85));
                    styleManager.addStyleValid(styleManager.getStyleIndexByID(85));
                }
                int styleIndex;
                if (doc.getContentType() != 0) {
                    styleIndex = StyleUtil.getHyperlinkStyleIndex(doc);
                    StyleUtil.addHyperlinkStyle(doc);
                } else {
                    styleIndex = styleManager.getStyleIndexByID(85);
                }
                long linkStart = pos - linkLen;
                doc.setLeafAttributes(linkStart, needString.length(), attrSet);
                doc.setLeafStyle(linkStart, needString.length(), styleIndex);
            }
            control.startViewEvent();
            isNeedCorrect = false;
            setBackSpaceBool(true);
            replaceBool = true;
            WPControlUtil.isAutoFormatDone = true;
            return pos;
        }
        return pos;
    }

    public void autoFormat(SimpleTextView control, long pos, char c) {
        if (!CorrectOptions.isAutoFormatAsYouType()) {
            return;
        }
        isMenuFormat = false;
        autoFormat(control, pos, c, true);
    }

    private void autoFormat(SimpleTextView control, long pos, char c, boolean militaryTime) {

        int docType = control.getComponentType();

        long para_start_offset = getEditPosition(control, pos);

        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        if (pos - 2 >= para_start_offset) {
            Element2 section = doc.getSection(pos - 2);
            if (section != null && FUtilities.isSectionProtected(doc, section)) {
                return;
            }

            if (styleManager.getPinYin(doc.getLeaf(pos - 2)) != null) {
                return;
            }
        }

        long caretPos = !isMenuFormat && (c == '\r' || c == '\n' || c == '\013')
                && pos > para_start_offset ? pos - 1 : pos;

        Element2 para = doc.getParagraph(caretPos);

        specialFlag = true;

        long paraStart = para.getStartOffset(doc);

        ShapeObject commentObj = isInCommentShape(control, paraStart);

        if (commentObj != null) {
            long initPos = ((TextObject) commentObj.getDataByPointer()).getInitCaretPosition();
            if (paraStart == doc.getParagraph(initPos).getStartOffset(doc)) {
                paraStart = initPos;
            }
        }

        String preStr = caretPos - paraStart > 0 ? doc.getTextString(paraStart, caretPos - paraStart) : caretPos != paraStart ? "" : doc.getTextString(paraStart, 1);

        ArrayList<Object> objList = new ArrayList<Object>();
        objList.add(para);
        objList.add(preStr != null ? preStr.toCharArray() : new char[0]);
        objList.add(c);

        // 段首数字
        bulletNumber = isMenuFormat ? 1 : 2;

        isNeedCorrect = true;
        backSpaceBool = false;
        WPControlUtil.isAutoFormatDone = false;
        WPControlUtil.isExtraFormatDone = false;
        WPControlUtil.isListFormatDone = false;

        formatBool = false;
        replaceBool = false;

        boolean isTPDoc = TextControl.isWordType(docType);
        boolean failed = false;
        try {
            if (isTPDoc && CorrectOptions.isAllowWordWrap() && !isMenuFormat && c == ' ') {
                pos = setParaAllowEnglishNewLineInWord(control, pos, objList);
            }
            if (isTPDoc && (c == '\n' || c == '\r') && CorrectOptions.isAutoFirstIndent() && !CorrectOptions.isParaProtected(styleManager, para)) {
                pos = setLineIndent(control, pos, objList);
            }
        } catch (Exception e) {
            failed = true;
        }

        if (!failed && pos != paraStart) {
            try {
                long startPos = getPreviousWord(control, pos, para_start_offset);
                if ((getCorrectFlag2(c) || c == ' ') && !checkRunAttribute(doc, para_start_offset, startPos, pos - 1)) {
                    offset = pos;
                    return;
                }
            } catch (Exception e) {
            }
        }

        char[] tempChar = (char[]) objList.get(1);
        int tempLen = tempChar.length;

        if (pos - 2 >= para_start_offset) {

            char tempa2 = tempLen > 0 ? tempChar[tempLen - 1] : doc.getChar(pos - 1);
            char tempb2 = tempLen > 1 ? tempChar[tempLen - 2] : doc.getChar(pos - 2);

            if (((tempa2 == '\n' || tempa2 == '\r') && c == ' ') || (tempa2 == ' ') || tempa2 == '\t' ||
                    ((c == '\n' || c == '\r')) && ((tempb2 == ' ' || tempb2 == '\n' || tempb2 == '\r' || tempb2 == '\t') &&
                            (tempa2 == ' ' || tempa2 == '\n' || tempa2 == '\r' || tempa2 == '\t'))) {

                if (c != '\'' && c != '"') {
                    if (c == '\n' || c == '\r') {
                        pos = replace(control, para_start_offset, formatType(control, para_start_offset, pos - 1 >= para_start_offset && !isMenuFormat ? pos - 1 : pos, para, paraStart), c);
                    }
                    offset = pos;
                    return;
                }
            }
        }

        // 回车时自动检查段落类型和编号
        if (c == '\n' || c == '\r' || c == '\013') {
            pos = formatType(control, para_start_offset, pos - 1 >= para_start_offset && !isMenuFormat ? pos - 1 : pos, para, paraStart);
            if (pos <= 0) {
                return;
            }
        }

        pos = replace(control, para_start_offset, getCorrectFlag2(c) || c == ' ' ? lineFormat(control, para_start_offset, pos, para, paraStart) : pos, c);

        if (c == '_' || c == '*') {
            charFormat(control, para_start_offset, pos);
        } else if (c == '"') {
            replaceSymbol(control, para_start_offset, pos, 0);
        } else if (c == '\'') {
            replaceSymbol(control, para_start_offset, pos, 1);
        } else if (c == '\u3002' && pos > paraStart && CorrectOptions.isAutoNumberList()) {
            replaceSymbol(control, para_start_offset, pos, 2);
        }
        offset = pos;
    }

    private void replace(SimpleTextView control, long para_strat_off, long pos, long oldLen, String str, AttributeSet2 attr, boolean isFTE) {
        String newStr = str;
        long end = pos + oldLen;
        if (isContainComment(control, pos, end)) {
            return;
        }
        if (end >= doc.getAreaEndOffset(pos)) {
            oldLen -= 1;
        }
        Element2 para = doc.getParagraph(pos);

        if (para != null && pos + oldLen == para.getEndOffset(doc)) {
            oldLen -= 1;
            char end2 = str.charAt(str.length() - 1);
            if (end2 == '\n' || end2 == '\r') {
                newStr = str.substring(0, str.length() - 1);
            }
        }

        isCorrecting = true;

        int i = 0;
        if (isFirstCapitals(control, para_strat_off, pos, oldLen) || isTwoCapitals(control, para_strat_off, pos, oldLen)) {
            setReplaceString(doc.getTextString(pos, oldLen));
            setReplaceOffsetStart(pos);
            setReplaceOffsetEnd((pos + oldLen));
        }

        if (isFTE) {
            ((WPDocument) doc).insertString(pos + oldLen, newStr, attr);
        } else {
            doc.insertString(pos + oldLen, newStr, attr);
        }
        setBKAndCommentPos(control, pos, oldLen, newStr, attr);

        boolean track = doc.isTrackRevisions();
        if (track) {
            // 修订状态下被标记删除而保留的文本数
            i = (int) WPControlUtil.getTrackedDeleteCount(control, pos, pos + oldLen);
        }
        if (isFTE) {
            ((WPDocument) doc).remove(pos, oldLen);
        } else {
            doc.remove(pos, oldLen);
        }
        if (!track) {
            i = (int) oldLen;
        }

        CheckerController ck = control.getChecker();
        if (ck != null && ck instanceof EngSpGmChecker) {
            ((EngSpGmChecker) ck).resumeCheck(pos, 1);
        }
        control.startViewEvent();

        if (oldLen != newStr.length()) {
            SelectionHandler caret = control.getCaret();
            caret.setRepaint(false);
            caret.setVisibleFlag(false);
            if (track) {
                caret.setKeepInputAttributes(false);
                caret.moveCaret(pos + newStr.length() + oldLen - i);
                caret.setKeepInputAttributes(true);
            } else {
                caret.moveCaret(pos + newStr.length());
            }
            caret.setVisibleFlag(true);
            caret.setRepaint(true);
            isNeedSetDot = true;
        }
        isCorrecting = false;
        isAutoCorrect = true;
    }

    public void autoFormat(SimpleTextView control, long start, long end) {
        long caret = control.getCaret().getDotOffset();
        Document2 doc = control.getDocument();

        long areaSOffset = doc.getAreaStartOffset(start);
        long areaEOffset = doc.getAreaEndOffset(start);

        if (start == end) {
            start = getEditPosition(control, start);
            end = areaEOffset;
        }
        if (Math.abs(end - start) < 2) {
            return;
        }

        offset = start;

        isMenuFormat = true;

        char c = 97;
        int num = 0;

        for (; start < end; ++start) {
            char curChar = doc.getChar(start);

            if (curChar != ' ' && curChar != '\n' && curChar != '\t') {
                num++;
            }

            if (num > 0 && (curChar == '\'' || curChar == '"' || curChar == '_' || curChar == '*' || curChar == ' ' || curChar == '\n' || curChar == '\t')) {
                char tmp = curChar;
                curChar = '\n';

                if (tmp == '\'' || tmp == '"' || tmp == '*' || tmp == '_') {
                    curChar = tmp;
                }
                autoFormat(control, start, curChar, false);
                c = curChar;
            } else if (num > 0 && (curChar == '\'' || curChar == '"' || curChar == ' ' || curChar == '{' || curChar == '[' ||
                    curChar == '(' || curChar == '\t') && c == '-') {
                curChar = '-';
                autoFormat(control, start - 1, curChar, false);
                c = curChar;
            } else {
                if (start + 1 < end) {
                    c = curChar;
                } else {
                    if (c == '-' || c == '_' || c == '=') {
                        for (long i = start; i >= 0; i--) {
                            char ch = doc.getChar(i);
                            if (ch == '\n' || ch == '\r') {
                                break;
                            } else {
                                if (c != ch) {
                                    return;
                                }
                            }
                        }
                    }

                    curChar = '\r';
                    autoFormat(control, end, curChar, false);
                    c = curChar;
                }
            }

            long resetOffset = getOffset();
            long tmp = 0;

            boolean reset = false;
            if (resetOffset > areaSOffset && (start - 1) != resetOffset) {
                if (start != resetOffset) {
                    start = resetOffset - 1;
                }
                reset = true;
            }

            if (backSpaceBool) {
                if (reset == false) {
                    resetOffset = start;
                }
                long tmpOffset = doc.getAreaEndOffset(resetOffset);
                long value = areaEOffset - tmpOffset;
                if (value > 0) {
                    tmp = value;
                }
                end -= tmp;
                if (value > 0 && control.getCaret().getDotOffset() < caret) {
                    control.getCaret().moveCaret(caret - value);
                } else {
                    control.getCaret().moveCaret(caret);
                }

                areaEOffset = tmpOffset;
            }

            this.resetFormatParse();
        }
    }

    // _文字_ 设为斜体，*文字* 设为粗体
    private void charFormat(SimpleTextView control, long para_start_off, long pos) {

        if (!CorrectOptions.isAutoBoldItalic()) {
            return;
        }
        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        char curChar = doc.getChar(pos);
        long markStart;
        long textLen;
        ESimpleAttributeSet attrSet;
        ESimpleAttributeSet attrSetForAttr;
        if (curChar == '_') {
            if (pos > para_start_off) {
                curChar = doc.getChar(pos - 1);
            }
            int adjust;
            if ((curChar != ' ' && curChar != '\t') && curChar != '_') {
                int next;
                for (adjust = 1; curChar != '_' && pos - adjust > para_start_off && curChar != '\n' && curChar != '\r' && curChar != '\t'; adjust = next) {
                    next = adjust + 1;
                    if (pos < next) {
                        break;
                    }
                    long markPos = pos - next;
                    curChar = doc.getChar(markPos);
                    if (curChar == '_' && markPos > para_start_off) {
                        char before = doc.getChar(markPos - 1);
                        int i = 1;
                        while (before == '\b' || before == '\001') {
                            long backPos = markPos - i;
                            if (backPos <= para_start_off) {
                                before = '\n';
                                break;
                            }
                            before = doc.getChar(backPos);
                            i++;
                        }
                        if (before != ' ' && before != '\t' && before != '\n' && before != '\r' && before != '\013') {
                            adjust = next;
                            curChar = 'a';
                            break;
                        }
                        adjust = next;
                        break;
                    }
                }
            } else {
                adjust = 1;
            }
            if (curChar != '_') {
                return;
            }
            markStart = pos - adjust;
            long textStart = markStart + 1;
            char first = doc.getChar(textStart);
            if (first == ' ' || first == '\t' || markStart < para_start_off) {
                return;
            }
            textLen = adjust - 1;
            if ("".equals(doc.getTextString(textStart, textLen).trim())) {
                return;
            }

            AttributeSet2 curAttr = control.getInputAttributes();
            attrSet = new ESimpleAttributeSet(curAttr, doc);
            attrSetForAttr = new ESimpleAttributeSet();
            styleManager.setItalic(attrSetForAttr, true);

        } else {
            if (curChar != '*') {
                return;
            }
            if (pos > para_start_off) {
                curChar = doc.getChar(pos - 1);
            }
            int adjust;
            if ((curChar != ' ' || curChar != '\t') && curChar != '*') {
                int next;
                for (adjust = 1; curChar != '*' && pos - adjust > para_start_off && curChar != '\n' && curChar != '\r' && curChar != '\t'; adjust = next) {
                    next = adjust + 1;
                    if (pos < next) {
                        break;
                    }
                    long markPos = pos - next;
                    curChar = doc.getChar(markPos);
                    if (curChar == '*' && markPos > para_start_off) {
                        char before = doc.getChar(markPos - 1);
                        int i = 1;
                        while (before == '\b' || before == '\001') {
                            long backPos = markPos - i;
                            if (backPos <= para_start_off) {
                                before = '\n';
                                break;
                            }
                            before = doc.getChar(backPos);
                            i++;
                        }
                        if (before != ' ' && before != '\t' && before != '\n' && before != '\r' && before != '\013') {
                            adjust = next;
                            curChar = 'a';
                            break;
                        }
                        adjust = next;
                        break;
                    }
                }
            } else {
                adjust = 1;
            }
            if (curChar != '*') {
                return;
            }
            markStart = pos - adjust;
            long textStart = markStart + 1;
            char first = doc.getChar(textStart);
            if (first == ' ' && first == '\t' || markStart < para_start_off) {
                return;
            }
            textLen = adjust - 1;
            String atrStr = doc.getTextString(textStart, textLen);
            if (!atrStr.equals(atrStr.trim())) {
                return;
            }
            if (("").equals(atrStr)) {
                return;
            }

            AttributeSet2 curAttr = control.getInputAttributes();
            attrSet = new ESimpleAttributeSet(curAttr, doc);
            attrSetForAttr = new ESimpleAttributeSet();
            styleManager.setBold(attrSetForAttr, true);
        }

        isCorrecting = true;
        ((WPDocument) doc).remove(markStart, 1);

        isCorrecting = true;
        long pos2 = pos - 1;
        ((WPDocument) doc).remove(pos2, 1);
        isCorrecting = false;

        doc.setLeafAttributes(markStart, textLen, attrSetForAttr);

        control.startViewEvent();

        SelectionHandler caret = control.getCaret();
        caret.setRepaint(false);
        caret.setVisibleFlag(false);
        caret.moveCaret(pos2);
        caret.setVisibleFlag(true);
        caret.setRepaint(true);
        control.setInputAttrbutes(attrSet);

        setBackSpaceBool(true);
        WPControlUtil.isAutoFormatDone = true;
        isNeedCorrect = false;
        specialFlag = false;
    }

    private static boolean checkWordSpecialWord(int len, String word) {
        for (int i = 0; i < len; i++) {
            if (isWordSpecailChar(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private String displayString(SimpleTextView control, int count) {
        int docType = control.getComponentType();
        StringBuffer buffer = new StringBuffer("\u5343\u91cc\u4e4b\u884c\u59cb\u4e8e\u8db3\u4e0b\uff01A journey of a thousand miles begins with a first step! ");
        int breakChar = 10;
        if (docType == 10) {
            long dot = control.getCaret().getDotOffset();
            Element2 para = doc.getParagraph(dot);
            if (doc.getAttributeStyleManager().getParaLevel(para.getAttributes()) == 0) {
                breakChar = 11;
            }
        }
        int i = 0;
        while (i < count * 3 - 1) {
            i++;
            if (i % 3 == 0) {
                buffer.append((char) breakChar);
            }
            buffer.append("\u5343\u91cc\u4e4b\u884c\u59cb\u4e8e\u8db3\u4e0b\uff01A journey of a thousand miles begins with a first step! ");
        }
        return buffer.toString();
    }

    // 分数替换及序数词上标
    private long formatSuperAndFraction(SimpleTextView control, long para_start_off, long pos, char c, char ch) {
        String str = null;

        if (pos >= para_start_off + 1) {
            long start = pos - 1;
            if (start > para_start_off) {
                char ch2 = ' ';
                try {
                    ch2 = doc.getChar(start);
                } catch (Exception e) {
                }
                while (start > para_start_off && ch2 != '\n' && ch2 != '\t' && ch2 != '\r' && ch2 != '\u000b' &&
                        ch2 != '`' && ch2 != '~' && ch2 != '!' && ch2 != '@' && ch2 != '#' && ch2 != '$' && ch2 != '%' &&
                        ch2 != '^' && ch2 != '&' && ch2 != '*' && ch2 != '(' && ch2 != ')' && ch2 != '_' && ch2 != '-' &&
                        ch2 != '+' && ch2 != '=' && ch2 != '|' && ch2 != '\\' && ch2 != '{' && ch2 != '[' && ch2 != '}' &&
                        ch2 != ']' && ch2 != ':' && ch2 != ';' && ch2 != '"' && ch2 != '\'' && ch2 != '<' && ch2 != ',' &&
                        ch2 != '>' && ch2 != '.' && ch2 != '?' && ch2 != ' ' && ch2 != 7) {
                    start--;
                    ch2 = doc.getChar(start);
                }
            }
            if (start == para_start_off) {
                str = doc.getTextString(start, pos - start);
            } else if (start >= para_start_off) {
                try {
                    str = doc.getTextString(start + 1, pos - start - 1);
                } catch (Exception e) {
                    str = null;
                }
            }
        }

        if (str != null) {
            String trimmed = str.trim();
            WPStyleManager styleMgr = (WPStyleManager) doc.getAttributeStyleManager();

            if (CorrectOptions.isReplaceFractions()) {
                String result = null;
                boolean isOk = true;

                if (trimmed.equals("1/2")) {
                    result = "\u00BD";
                } else if (trimmed.equals("1/4")) {
                    result = "\u00BC";
                } else if (trimmed.equals("3/4")) {
                    result = "\u00BE";
                } else {
                    isOk = false;
                }

                if (isOk) {
                    for (int i = 0; i < 3; i++) {
                        AttributeSet2 attr = doc.getLeaf(pos - trimmed.length() + i).getAttributes();

                        if (styleMgr.isUnitedChar(attr) || styleMgr.getCircledCharStyle(attr) > 0) {
                            return pos;
                        }
                    }

                    replaceSymbl(control, pos - trimmed.length(), 3, result);
                    replaceBool = true;
                    WPControlUtil.isAutoFormatDone = true;
                    isNeedCorrect = false;
                    setBackSpaceBool(true);
                    return pos - trimmed.length() + result.length();
                }
            }

            if ((getFlag(c) || c <= ' ') && CorrectOptions.isReplaceOrdinals() && trimmed.length() > 2 && !trimmed.equals(" ")
                    && isOrdinalSuperscript(trimmed) && !hasScriptAttr(doc, styleMgr, pos - 3, 3)) {
                ESimpleAttributeSet textAttr = new ESimpleAttributeSet();
                styleMgr.setScriptType(textAttr, 1);
                doc.setLeafAttributes(pos - 2, 2, textAttr);

                control.startViewEvent();
                replaceBool = true;
                WPControlUtil.isAutoFormatDone = true;
                setBackSpaceBool(true);
            }
        }
        return pos;
    }

    private static boolean getCorrectFlag(char ch) {
        return ch == ' ' || ch == '\017' ? true : getCorrectFlag2(ch);
    }

    private static boolean getCorrectFlag2(char ch) {
        return ch == '\n' || ch == '\t' || ch == '\r' || ch == '\u000b' ? true : getFlag(ch);
    }

    private static long getEditPosition(SimpleTextView control, long offset) {
        ShapeObject commentObj = isInCommentShape(control, offset);

        if (commentObj != null) {
            return ((TextObject) commentObj.getDataByPointer()).getInitCaretPosition();
        } else {
            Document2 doc = control.getDocument();

            return doc.getAreaStartOffset(offset);
        }
    }

    private static boolean getFlag(char ch) {
        return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_'
                || ch == '-' || ch == '+' || ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';' || ch == '"' || ch == '\''
                || ch == '<' || ch == ',' || ch == '>' || ch == '.' || ch == '?' || ch == '/';
    }

    public static boolean getNeed(char ch) {
        return ch == '`' || ch == '~' || ch == '!' || ch == '#' || ch == '$' || ch == '%' || ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == '_'
                || ch == '+' || ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';' || ch == '"'
                || ch == '\'' || ch == '<' || ch == ',' || (ch == '?') || ch == '\u3002';
    }

    static String getNeedString(String str) {
        int needLen = str.length();
        char[] chs = str.toCharArray();
        while (needLen > 0 && isMark(chs[needLen - 1])) {
            needLen--;
        }

        return needLen < str.length() ? str.substring(0, needLen) : str;
    }

    private long getOffset() {
        return offset;
    }

    private long getPreviousWord(SimpleTextView control, long pos, long para_start_offset) {
        Element2 para = doc.getParagraph(pos);
        long x = para.getStartOffset(doc);

        if (TextControl.isWordType(control.getComponentType())) {
            ShapeObject commentObj = isInCommentShape(control, pos);

            if (commentObj != null) {
                long initPos = ((TextObject) commentObj.getDataByPointer()).getInitCaretPosition();
                if (x == doc.getParagraph(initPos).getStartOffset(doc)) {
                    x = initPos;
                }
            }
        }

        long len = para.getEndOffset(doc);
        String str = doc.getTextString(x, len - x);

        BreakIterator b = BreakIterator.getWordInstance();
        b.setText(str);
        long off = pos - x;
        if (b.following((int) off) == -1) {
            b.last();
        }
        int previousBreak = b.previous();
        if (previousBreak == off) {
            previousBreak = b.previous();
        }

        if (previousBreak == -1) {
            // 已是段首，转到上一段
            long prePara = x - 1;
            if (prePara < para_start_offset) {
                return para_start_offset;
            }
            return getPreviousWord(control, prePara, para_start_offset);
        }
        long workingBreak;
        if (!Character.isWhitespace(str.charAt(previousBreak))) {
            workingBreak = previousBreak;
        } else {
            int previous1 = b.previous();
            if (previous1 == -1) {
                if (previous1 < 0) {
                    return x;
                }
                return previous1;
            }
            workingBreak = previous1;
        }
        return x + workingBreak;
    }

    private static int getTrim(String str) {
        char[] sourceArray = str.toCharArray();
        int j = sourceArray.length;
        int st = 0;

        while (st < j) {
            char ch = sourceArray[st];
            if (ch > 32) {
                break;
            }
            if (ch == 8) {
                break;
            }
            st++;
        }
        return st;
    }

    private static int getTrim2(String text) {
        char[] sourceArray = text.toCharArray();
        int j = sourceArray.length;
        int st = 0;

        while (st < j) {
            char ch = sourceArray[st];

            if (ch > 32) {
                break;
            }
            st++;
        }
        return st;
    }

    private long getWordEnd(SimpleTextView control, long pos) {
        Element2 para = doc.getParagraph(pos);
        long x = para.getStartOffset(doc);

        if (TextControl.isWordType(control.getComponentType())) {
            ShapeObject commentObj = isInCommentShape(control, pos);

            if (commentObj != null) {
                long initPos = ((TextObject) commentObj.getDataByPointer()).getInitCaretPosition();
                if (x == doc.getParagraph(initPos).getStartOffset(doc)) {
                    x = initPos;
                }
            }
        }

        long len = Math.min(para.getEndOffset(doc), doc.getAreaEndOffset(pos)) - x;
        String str = doc.getTextString(x, len);
        if (str != null && str.length() > 0) {
            BreakIterator b = BreakIterator.getWordInstance();
            b.setText(str);
            int off = (int) (pos - x);
            pos = x + b.following(off >= b.last() ? b.last() - 1 : off);
        }
        return pos;
    }

    private static boolean hasLetter(String str) {
        int len = str.length();
        char[] chs = str.toCharArray();
        for (int i = 0; i < len; i++) {
            if (Character.isLetter(chs[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSpecilChar(String str) {
        return str.indexOf('\u00a9') != -1 || str.indexOf('\u00ae') != -1 || str.indexOf('\u2122') != -1 ||
                str.indexOf('\u2192') != -1 || str.indexOf("\u2026\u2026") != -1 || str.indexOf('\u2190') != -1 ||
                str.endsWith(String.valueOf((char) 2)) ||
                str.endsWith(String.valueOf((char) 2));
    }

    public static boolean isAutoCorrect() {
        return isAutoCorrect;
    }

    private boolean isAutoPeriod(String pre_text, long para_start_off, long pos) {
        pre_text.length();
        int[] scriptType = LanguageUtil.parseNumber(pre_text);
        if (scriptType != null) {
            int index = scriptType[0];
            if (index != -1 && scriptType[1] != -1) {
                byte type = (byte) index;
                return type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 39 || type == 38
                        || type == 30 || type == 31;
            }
        }
        return false;
    }

    private boolean isContainComment(SimpleTextView control, long beginOffset, long endOffset) {
        int size = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
        for (int i = 0; i < size; i++) {
            ShapeObject shape = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 65, i);
            long commnetBegin = doc.getPosition(shape.getWpCommentStart());
            long commentEnd = doc.getPosition(shape.getWpCommentEnd());
            if ((beginOffset <= commnetBegin && commnetBegin <= endOffset) ||
                    (beginOffset <= commentEnd && commentEnd <= endOffset)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCorrecting() {
        return isCorrecting;
    }

    private boolean isFirstCapitals(SimpleTextView control, long para_start_offset, long offset, long preOffLen) {
        long start = offset - 3;
        if (start < para_start_offset) {
            return false;
        }
        String str = doc.getTextString(start, preOffLen);
        if (str != null && str.length() >= 3) {
            char first = str.charAt(0);
            if (((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z'))
                    && str.charAt(1) == '.' && str.charAt(2) == ' ') {
                return true;
            }
        }
        return false;
    }

    private static boolean isLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= (char) 0xff41 && ch <= (char) 0xff5a) || (ch >= (char) 0xff21 && ch <= (char) 0xff3a);
    }

    private static boolean isLinkString(String theKeepWord) {
        if (theKeepWord != null) {
            return (theKeepWord.equalsIgnoreCase("http") ||
                    theKeepWord.equalsIgnoreCase("http:") ||
                    theKeepWord.equalsIgnoreCase("ftp") ||
                    theKeepWord.equalsIgnoreCase("ftp:") ||
                    theKeepWord.equalsIgnoreCase("www"));
        }
        return false;
    }

    /**
     * 判断最后的标点符号
     */
    private static boolean isMark(char ch) {
        return ch == '!' || ch == '.' || ch == '+' || ch == ',' || ch == '?' || ch == ':' || ch == ';'
                || ch == '[' || ch == ']' || ch == '{' || ch == '}' || ch == '\u3002' || ch == '>';
    }

    public static boolean isNeedSetDot() {
        return isNeedSetDot;
    }

    private static boolean isNotShow(String hstr) {
        if (hstr != null) {
            return (hstr.equals("\u00a9") || hstr.equals("\u00ae") ||
                    hstr.equals("\u2122") || hstr.equals("\u2192") || hstr.equals("\u2026\u2026"));
        }
        return false;
    }

    // 判断是否为序数词（1st、2nd、3rd、4th ...）
    private boolean isOrdinalSuperscript(String str) {
        int strLen = str.length();
        if (strLen > 2) {
            int index = -1;
            String str2 = str.substring(str.length() - 2, str.length());
            if (str2.equalsIgnoreCase("st")) {
                index = 1;
            } else if (str2.equalsIgnoreCase("nd")) {
                index = 2;
            } else if (str2.equalsIgnoreCase("rd")) {
                index = 3;
            } else if (str2.equalsIgnoreCase("th")) {
                index = 4;
            }

            if (index == -1) {
                return false;
            }
            str2 = str.substring(0, str.length() - 2);
            char tmp;
            boolean result = false;
            int tlen = str2.length();
            for (int i = 0; i < tlen; i++) {
                tmp = str2.charAt(i);
                if ((tmp < '0' || tmp > '9') && !getFlag(tmp)) {
                    return result;
                }
            }

            if (tlen >= 2) {
                if (str2.charAt(tlen - 2) == '1') {
                    if (index != 4) {
                        return result;
                    }
                } else {
                    char tmp2 = str2.charAt(tlen - 1);

                    if (tmp2 == '1') {
                        if (index != 1) {
                            return result;
                        }
                    } else if (tmp2 == '2') {
                        if (index != 2) {
                            return result;
                        }
                    } else if (tmp2 == '3') {
                        if (index != 3) {
                            return result;
                        }
                    } else {
                        if (index != 4) {
                            return result;
                        }
                    }
                }
            } else if (tlen == 1) {
                char tmp2 = str2.charAt(0);
                if (tmp2 == '1') {
                    if (index != 1) {
                        return result;
                    }
                } else if (tmp2 == '2') {
                    if (index != 2) {
                        return result;
                    }
                } else if (tmp2 == '3') {
                    if (index != 3) {
                        return result;
                    }
                } else {
                    if (index != 4) {
                        return result;
                    }
                }
            } else {
                return result;
            }

            return true;

        } else {
            return false;
        }
    }

    private static boolean isSecondException(String str) {
        Vector<String> ex2 = AutoTextDict.getSecondExceptions();
        return !ex2.isEmpty() && CorrectOptions.getItem(CorrectOptions.findIndex(str, ex2), ex2).equals(str);
    }

    public static boolean isSpecialCharCorrect(char c) {
        return !Character.isLetterOrDigit(c);
    }

    private static boolean isSpecialEndChar(String str) {
        return str != null && !str.equals(" ") && str.endsWith(". ");
    }

    private static boolean isSpecialStartChar(String theString) {
        if (theString != null) {
            if (theString.length() > 0) {
                char start = theString.charAt(0);
                return theString.startsWith("! ") || theString.startsWith(". ") ||
                        theString.startsWith("? ") || theString.startsWith(" ") ||
                        start == 11 || start == 14 || start == 15;
            }
        }
        return false;
    }

    private static boolean isThirdException(String str) {
        Vector<String> ex3 = AutoTextDict.getThirdExceptions();
        return !ex3.isEmpty() && CorrectOptions.getItem(CorrectOptions.findIndex(str, ex3), ex3).equalsIgnoreCase(str);
    }

    private boolean isTwoCapitals(SimpleTextView control, long para_start_offset, long offset, long preOffLen) {
        if (offset < para_start_offset && preOffLen < 3) {
            return false;
        }
        String theString = doc.getTextString(offset, preOffLen);
        return theString != null && theString.length() > 1 && theString.charAt(0) >= 'A'
                && theString.charAt(0) <= 'Z' && theString.charAt(1) >= 'A' && theString.charAt(1) <= 'Z';
    }

    private static boolean isWordSpecailChar(char ch) {
        return (ch == '\n' || ch == '\r'
                || (ch >= '\u0001' && ch <= '\u0006')
                || ch == '\b'
                || ch == '\u000b'
                || ch == '\f'
                || ch == '\u000f');
    }

    private static boolean notAutoCorrect(char a, char b, char c) {
        return ((a == '\n' || a == '\r') && c == ' ')/*换行后 输入空格*/
                || a == ' '/*输入空格*/
                || a == '\t'/*输入Tab*/
                || ((c == '\n' || c == '\r') && (b == ' ' || b == '\n' || b == '\t' || b == '\r') && (a == ' ' || a == '\n' || a == '\t' || a == '\r'));
    }

    private void replaceSymbl(SimpleTextView control, long pos, long length, String out) {
        Element2 leafform = doc.getLeaf(pos);

        ESimpleAttributeSet symbAttrSet = new ESimpleAttributeSet(leafform, doc);

        ESimpleAttributeSet caretAttr = symbAttrSet.copyAttributes();

        isCorrecting = true;
        boolean track = doc.isTrackRevisions();
        int i = 0;
        if (track) {
            i = (int) WPControlUtil.getTrackedDeleteCount(control, pos, pos + length);
        }
        doc.remove(pos, length);

        if (track) {
            pos = pos + (length - i);
        }

        doc.insertString(pos, out, symbAttrSet);
        isCorrecting = false;
        doc.setLeafAttributes(pos, out.length(), symbAttrSet);

        control.startViewEvent();
        SelectionHandler caret = control.getCaret();
        caret.setRepaint(false);
        caret.setVisibleFlag(false);
        caret.moveCaret(pos + 2);
        caret.setVisibleFlag(true);
        caret.setRepaint(true);
        control.setInputAttrbutes(caretAttr);

        setBackSpaceBool(true);
    }

    private void replaceSymbol(SimpleTextView control, long para_start_off, long pos, int type) {
        String ch = doc.getTextString(pos, 1);
        if (ch.equals("\u201c") || ch.equals("\u201d")) {
            return;
        }

        if (ch.equals("\u2018") || ch.equals("\u2019")) {
            return;
        }

        String ch1 = "\u2018";
        String ch2 = "\u2019";

        if (type == 2) {
            String pre_text;
            if (pos > para_start_off) {
                long paraStart = doc.getParagraph(pos).getStartOffset(doc);
                pre_text = doc.getTextString(paraStart, pos - paraStart);
            } else {
                pre_text = "";
            }
            AttributeSet2 attr = isMenuFormat ? doc.getLeaf(pos) : control.getInputAttributes();

            if (isAutoPeriod(pre_text, para_start_off, pos)) {
                replaceFormat(control, pos, 1, "\uff0e", attr, false);
                WPControlUtil.isAutoFormatDone = true;
                return;
            }
        } else if (CorrectOptions.isSmartQuotes()) {
            if (type != 1) {
                ch1 = "\u201c";
                ch2 = "\u201d";
            }
            char boyBackspace = pos > para_start_off ? doc.getChar(pos - 1) : ' ';

            AttributeSet2 caretAttr = isMenuFormat ? doc.getLeaf(pos) : control.getInputAttributes();

            if (boyBackspace != '(' && boyBackspace != ' ' && boyBackspace != '\t' && boyBackspace != '\n' && boyBackspace != '\r' && pos != 0) {
                replaceFormat(control, pos, 1, ch2, caretAttr, true);
                isQuotation = false;
                return;
            }
            replaceFormat(control, pos, 1, ch1, caretAttr, true);
            isQuotation = true;
        }
    }

    /**
     * 下面属于格式自动更正
     */
    private void resetFormatParse() {
        isNeedCorrect = true;
        backSpaceBool = false;

        formatBool = false;
        replaceBool = false;
        WPControlUtil.isAutoFormatDone = false;
        WPControlUtil.isExtraFormatDone = false;
        WPControlUtil.isListFormatDone = false;
        isQuotation = false;
        specialFlag = true;
        offset = 0;
        bulletNumber = 0;
        isLineIndent = false;
    }

    private String seekCorrectWord(String word) {
        int index = CorrectOptions.search(word, correctVector = AutoTextDict.getCorrectEntries(), true);
        if (index >= 1) {
            index--;
        }
        String key = CorrectOptions.getEntry(index, correctVector, true);
        String result;
        if (word.compareToIgnoreCase(key) == 0) {
            if (!word.equalsIgnoreCase(key)) {
                result = null;
            } else {
                result = CorrectOptions.getEntry(index, correctVector, false);
            }
        } else if (word.compareToIgnoreCase(key) < 0 && index > 0) {
            index--;
            if (!word.equalsIgnoreCase(CorrectOptions.getEntry(index, correctVector, true))) {
                result = null;
            } else {
                result = CorrectOptions.getEntry(index, correctVector, false);
            }
        } else if (word.compareToIgnoreCase(key) <= 0) {
            result = null;
        } else {
            index++;
            if (!word.equalsIgnoreCase(CorrectOptions.getEntry(index, correctVector, true))) {
                result = null;
            } else {
                result = CorrectOptions.getEntry(index, correctVector, false);
            }
        }
        if (result != null && CorrectOptions.startsWithUpperCase(word) && result.indexOf('\'') < 0
                && result.indexOf('"') < 0 && result.indexOf('.') < 0) {
            // 输入全为大写时结果也全大写
            int i = 1;
            while (i < word.length() && Character.isUpperCase(word.charAt(i))) {
                i++;
            }
            if (i >= word.length() && word.length() > 1) {
                return result.toUpperCase();
            }
            return CorrectOptions.capitalizeFirst(result);
        }
        return result;
    }

    public static String seekEquCorrectWord(String word) {
        return null;
    }

    private boolean seekFirstException(String str) {
        Vector<String> ex1 = AutoTextDict.getFirstExceptions();
        return !ex1.isEmpty()
                && CorrectOptions.getItem(CorrectOptions.findIndex(str, ex1), ex1).trim().equalsIgnoreCase(str.trim());
    }

    private String seekSymbol(String word) {
        int index = CorrectOptions.search(word, correctVector = AutoTextDict.getCorrectEntries(), true);
        String key = CorrectOptions.getEntry(index, correctVector, true);
        if (!word.equals(key)) {
            if (word.equals(key)) {
                return null;
            }
            index++;
            if (!word.equals(CorrectOptions.getEntry(index, correctVector, true))) {
                return null;
            }
        }
        return CorrectOptions.getEntry(index, correctVector, false);
    }

    public static void setCorrecting(boolean correcting) {
        AutoCorrectHandler.isCorrecting = correcting;
    }

    // 段首空格转为首行缩进
    private long setLineIndent(SimpleTextView control, long pos, ArrayList<Object> objList) {
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 para = (Element2) objList.get(0);
        long strLen = para == null ? 0 : para.getLength(doc);

        long paraStart = para != null ? para.getStartOffset(doc) : 0;
        int equiCountword = (int) (strLen <= 5 ? strLen - 1 : 5);

        if (equiCountword < 3 || pos - paraStart < 3 || styleManager.getParaSpecialIndentValue(para) != 0) {
            return pos;
        }

        int wordCountByFullAngel = 0;
        int wordCountByHalfAngel = 0;

        char[] preStr = (char[]) objList.get(1);
        for (int i = 0; i < equiCountword; i++) {
            char temp = preStr[i];
            if (temp == ' ') {
                wordCountByHalfAngel++;
            } else if (temp == '\u3000') {
                wordCountByFullAngel++;
            } else {
                break;
            }
        }

        if (wordCountByFullAngel * 2 + wordCountByHalfAngel == 4 &&
                equiCountword > wordCountByHalfAngel + wordCountByFullAngel) {

            int textDirection = styleManager.getTextDirection(doc.getSection(paraStart));
            float firstLineIndentLength = (textDirection != 1 && textDirection != 2 && textDirection != 3
                    ? control.modelToView(paraStart + wordCountByHalfAngel + wordCountByFullAngel, false).x - control.modelToView(paraStart, false).x
                    : Math.abs(control.modelToView(paraStart + wordCountByHalfAngel + wordCountByFullAngel, false).y - control.modelToView(paraStart, false).y))
                    / Units.PIXELS_PER_POINT;

            isCorrecting = true;
            boolean track = doc.isTrackRevisions();
            SelectionHandler caret = control.getCaret();
            long caretPos = caret.getDotOffset();

            int delNum = 0;
            if (track) {
                // 修订状态下被标记删除而保留的文本数
                delNum = (int) WPControlUtil.getTrackedDeleteCount(control, paraStart, paraStart + wordCountByHalfAngel + wordCountByFullAngel);
            }
            doc.remove(paraStart, wordCountByHalfAngel + wordCountByFullAngel);
            isCorrecting = false;

            long delOffset = !track ? wordCountByHalfAngel + wordCountByFullAngel : delNum;

            if (caretPos != caretPos - delOffset) {
                caret.setRepaint(false);
                caret.setVisibleFlag(false);
                caret.moveCaret(caretPos - delOffset);
                caret.setRepaint(true);
                caret.setVisibleFlag(true);
            }

            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            styleManager.setParaSpecialIndentType(attr, 1);
            styleManager.setParaSpecialIndentValue(attr, firstLineIndentLength);
            doc.setParagraphAttributes(paraStart, pos - delOffset - paraStart + 1, attr);

            char[] temp = new char[preStr.length - (wordCountByHalfAngel + wordCountByFullAngel)];
            System.arraycopy(preStr, (wordCountByHalfAngel + wordCountByFullAngel), temp, 0, temp.length);
            objList.set(1, temp);

            isLineIndent = true;

            return pos - wordCountByHalfAngel - wordCountByFullAngel;
        }

        return pos;
    }

    private long setParaAllowEnglishNewLineInWord(SimpleTextView control, long pos, ArrayList<Object> objList) {
        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 para = (Element2) objList.get(0);
        if (para == null) {
            return pos;
        }

        int paraAlignType = styleManager.getParaAlignType(para);
        if (!styleManager.isAllowEnglishNewLineInWord(para) && paraAlignType == 2) {
            if (para.getEndOffset(doc) < pos - 1) {
                return pos;
            }

            long startOffset = para.getStartOffset(doc);
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            styleManager.setAllowEnglishNewLineInWord(attr, true);
            doc.setParagraphAttributes(startOffset, 1, attr);
            setBackSpaceBool(true);
        }
        return pos;
    }

    private void setReplaceOffsetEnd(long pos) {
        this.replaceOffsetEnd = pos;
    }

    private void setReplaceOffsetStart(long pos) {
        this.replaceOffsetStart = pos;
    }

    private void setReplaceString(String replaceString) {
        this.replaceString = replaceString;
    }

    private int strToInteger(String str) {
        int value = -1;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    public String autoCorrectEqu(SimpleTextView control, long pos, char ch) {
        isNeedSetDot = false;

        long initPos = getEditPosition(control, pos);
        long paraStartOffset = doc.getParagraph(pos == initPos ? pos : pos - 1).getStartOffset(doc);
        if (ch != ' ' && ch != '\t') {
            pos -= 1;
        }
        long epos2 = getPreviousWord(control, pos, paraStartOffset);

        boolean specialCharCorrect = isSpecialCharCorrect(ch);
        String autoCorrectWord2 = null;
        if (!specialCharCorrect) {
            return autoCorrectWord2;
        }
        long wordLen = pos - epos2;
        String word = doc.getTextString(epos2, wordLen + 1);

        if (word == null || word.length() == 0) {
            return autoCorrectWord2;
        }
        int len = word.length();
        int i = 1;
        boolean isWordEndWithAbbrPoint = false;
        while (i < len) {
            int index = len - i - 1;
            char tempChar = word.charAt(index);

            if (isWordEndWithAbbrPoint && (tempChar != ' ' || tempChar == '\t') && tempChar != '.' || tempChar == '\n'
                    || tempChar == '\r') {
                if (index < 0) {
                    index = 0;
                }
            } else {
                if (tempChar == ' ' || tempChar == '\t' || tempChar == '\n' || tempChar == '\r') {
                    isWordEndWithAbbrPoint = true;
                }
                if (!isWordSpecailChar(tempChar) || index <= 1) {
                    i++;
                    continue;
                }
            }
            word.substring(index);
            break;
        }

        offset = paraStartOffset;
        long prevWordOffset;
        if (epos2 > paraStartOffset) {
            prevWordOffset = getPreviousWord(control, epos2, paraStartOffset);
        } else {
            prevWordOffset = paraStartOffset;
        }

        String oldWord = doc.getTextString(epos2, wordLen);
        offset = doc.getParagraph(pos).getStartOffset(doc);

        if ("".equals(oldWord) || oldWord == null) {
            return autoCorrectWord2;
        }

        String directWord = seekEquCorrectWord(oldWord);
        long word_end_offset = epos2;
        String candidate = null;
        long word_start_offset = prevWordOffset;
        for (int correctTime = 0; correctTime < 32 && word_start_offset >= paraStartOffset && directWord == null
                && autoCorrectWord2 == null && epos2 != prevWordOffset; correctTime = (int) (pos - word_start_offset)) {
            candidate = doc.getTextString(word_start_offset, pos - word_start_offset);
            if (checkWordSpecialWord((int) (word_start_offset - word_end_offset), candidate)) {
                return null;
            }

            autoCorrectWord2 = seekEquCorrectWord(candidate);
            if (word_start_offset == paraStartOffset) {
                break;
            }

            if (word_start_offset > paraStartOffset && autoCorrectWord2 == null) {
                word_end_offset = word_start_offset;
                word_start_offset = getPreviousWord(control, word_start_offset, paraStartOffset);
            }
        }

        if (autoCorrectWord2 == null) {
            candidate = oldWord;
            autoCorrectWord2 = directWord;
        }

        String newWord = autoCorrectWord2 != null ? autoCorrectWord2 : candidate;

        if (!newWord.equals(candidate)) {
            long off = pos - candidate.length();
            Element2 leafform = doc.getLeaf(off);

            ESimpleAttributeSet symbAttrSet = new ESimpleAttributeSet(AttributeUtil.mergeAttributes(leafform.getAttributes(doc), leafform.getOtherAttr()));

            doc.getAttributeStyleManager().setFarEastScript(symbAttrSet, false);

            String finalWord = isLinkString(newWord) ? newWord.toLowerCase() : newWord;

            long oldLen = candidate.length();
            boolean withSpace = ch == ' ';

            long tempAwordLen = withSpace ? oldLen + 1 : oldLen;
            setTexFlag(control, symbAttrSet, candidate);
            replaceEquSymbol(control, paraStartOffset, off, tempAwordLen, finalWord, symbAttrSet);
            if (withSpace) {
                isNeedSetDot = false;
            }
            return finalWord;
        }
        return autoCorrectWord2;
    }

    public String autoCorrectWord(SimpleTextView control, long pos, char c) {
        setNeedSetDot(false);

        long initPos = getEditPosition(control, pos);

        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        if (pos - 2 >= initPos) {
            Element2 section = doc.getSection(pos - 2);
            if (section != null && FUtilities.isSectionProtected(doc, section.getAttributes())) {
                return null;
            }
            AttributeSet2 attrSet = doc.getLeaf(pos - 2).getAttributes();
            if (styleManager.getPinYin(attrSet) != null) {
                return null;
            }
        }

        Element2 para = doc.getParagraph(pos == initPos ? pos : pos - 1);
        long paraStartOffset = para.getStartOffset(doc);

        if (c == '\n' || c == '\r') {
            char ch = doc.getChar(paraStartOffset);

            if (ch == '\u000f' || ch == '\u000e') {
                para = doc.getParagraph(paraStartOffset - 1);
                paraStartOffset = para.getStartOffset(doc);
            }
        }

        ShapeObject commentObj = isInCommentShape(control, paraStartOffset);
        long editStart = paraStartOffset;
        if (commentObj != null) {
            editStart = ((TextObject) commentObj.getDataByPointer()).getInitCaretPosition();
            if (paraStartOffset != doc.getParagraph(editStart).getStartOffset(doc)) {
                editStart = paraStartOffset;
            }
        }

        // 是否满足回车后不自动更正的条件
        if ((pos - 2 >= editStart) && notAutoCorrect(doc.getChar(pos - 1), doc.getChar(pos - 2), c)) {
            return null;
        }

        int type = control.getComponentType();
        boolean isTP = TextControl.isWordType(type);
        boolean isPlainText = TextControl.isSimpleTextType(type);
        boolean isFTE = TextControl.isTableContentType(type);

        long wordEnd;
        if ((c == '\n' || c == '\r' || c == '\u000b' || c == '\u000f') && pos - 1 > editStart) {
            wordEnd = pos - 1;
        } else if (getNeed(c) && pos - 1 > editStart) {
            wordEnd = pos - 1;
            if (TableUtils.getCell(wordEnd, doc) != null && TableUtils.isCellEnd(wordEnd, doc)) {
                return null;
            }
            if (para.getStartOffset(doc) == wordEnd) {
                return null;
            }
        } else if (c == ')' || c == '.' || c == '>' || c == '-') {
            if (c != ')' && c != '-' && c != '>') {
                if (c == '.') {
                    long dotsStart = pos - 6;
                    if (dotsStart >= editStart && doc.getTextString(dotsStart, 6).equalsIgnoreCase("......")) {
                        isNeedSymbol = true;
                    }
                }
            } else {
                int length = 0;

                if ((pos - 4 >= editStart)) {
                    length = 4;
                } else if ((pos - 3 >= editStart)) {
                    length = 3;
                }

                if (length > 0) {
                    String preFour = doc.getTextString(pos - length, length);

                    if (length != 4 || !preFour.equalsIgnoreCase("(tm)")) {
                        if (length == 4) {
                            preFour = preFour.substring(1);
                        }

                        if (preFour.equalsIgnoreCase("(c)") || preFour.equalsIgnoreCase("(r)") || preFour.equalsIgnoreCase("-->") ||
                                preFour.equalsIgnoreCase("<--")) {
                            isNeedSymbol = true;
                        }
                    } else {
                        isNeedSymbol = true;
                    }
                }
            }

            wordEnd = !isNeedSymbol ? pos - 1 : pos;
        } else {
            wordEnd = pos;
        }

        long pre_wordOffset;
        try {
            pre_wordOffset = getPreviousWord(control, wordEnd, editStart);
            try {
                if (getCorrectFlag(c) && !checkCorrectAttribute(doc, editStart, pre_wordOffset, wordEnd, para)) {
                    return null;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            pre_wordOffset = editStart;
        }

        if (!isSpecialCharCorrect(c)) {
            return null;
        }

        long wordLen = wordEnd - pre_wordOffset;
        String theString = doc.getTextString(pre_wordOffset, wordLen + 1);
        if (theString == null || theString.length() == 0) {
            return null;
        }
        int len = theString.length();
        int pointLen = theString.charAt(len - 1) == '.' ? 1 : 0;
        int i = 1;
        boolean afterSpace = false;
        String symbol = null;
        // 先查找符号替换
        while (i < len) {
            int keyStart = len - i;
            int index = keyStart - 1;
            char tempChar = theString.charAt(index);
            boolean stop = afterSpace && (tempChar != ' ' || tempChar == '\t') && tempChar != '.' || tempChar == '\n'
                    || tempChar == '\r';

            if (isTP) {
                if (stop) {
                    if (index < 0) {
                        index = 0;
                    }
                    theString.substring(index);
                    break;
                }
            } else if (stop) {
                theString.substring(len - i).length();
                break;
            }
            if (tempChar == ' ' || tempChar == '\t' || tempChar == '\n' || tempChar == '\r') {
                afterSpace = true;
            }
            if (!isTP || !isWordSpecailChar(tempChar) || index <= 1) {
                if (isSpecialCharCorrect(tempChar) || i == len) {
                    String key;
                    if (isTP) {
                        key = theString.substring(keyStart, len - pointLen);
                    } else {
                        key = theString.substring(len - i, len - pointLen);
                    }
                    if (!key.equals("")) {
                        symbol = seekSymbol(key);
                    }
                    if (symbol != null) {
                        long symbolStart = wordEnd + 1 - key.length() - pointLen;
                        Element2 leaf = doc.getLeaf(symbolStart);
                        ESimpleAttributeSet attr = new ESimpleAttributeSet(AttributeUtil.mergeAttributes(leaf.getAttributes(doc), leaf.getOtherAttr()));
                        replace(control, editStart, symbolStart, key.length(), symbol, attr, false);
                        return null;
                    }
                }
                i++;
                continue;
            }
            theString.substring(index);
            break;
        }
        if (symbol != null) {
            return null;
        }

        this.offset = editStart;
        int cmp = pre_wordOffset < editStart ? -1 : pre_wordOffset == editStart ? 0 : 1;
        long begin = cmp > 0 ? getPreviousWord(control, pre_wordOffset, editStart) : editStart;
        long begin2;
        long wordEndOffset;
        if (begin > editStart) {
            begin2 = getPreviousWord(control, begin, editStart);
            wordEndOffset = getWordEnd(control, begin2);
        } else {
            begin2 = editStart;
            wordEndOffset = begin2;
        }
        String oldWord = doc.getTextString(pre_wordOffset, wordLen);
        String pre_pre_word = doc.getTextString(begin, pre_wordOffset - begin);

        long lineStart = this.offset = doc.getParagraph(wordEnd).getStartOffset(doc);
        if (isTP) {
            ShapeObject commentObj1 = isInCommentShape(control, lineStart);

            if (commentObj1 != null) {
                long initPos1 = ((TextObject) commentObj1.getDataByPointer()).getInitCaretPosition();
                if (this.offset == doc.getParagraph(initPos1).getStartOffset(doc)) {
                    this.offset = initPos1;
                }
            }
        }

        long curOffset = this.offset;
        boolean isOneWord = curOffset > begin && curOffset <= pre_wordOffset || curOffset == editStart
                && begin == editStart && cmp > 0 && "".equals(pre_pre_word.trim());

        // 单个字符后跟 '.' 或 ')' 视为列表标记
        boolean isListMark = oldWord.length() == 1 && (c == '.' || c == ')');

        if ("".equals(oldWord)) {
            return null;
        }

        int count = 0;
        boolean notFound;
        long wordStart = begin;
        long wordStop = pre_wordOffset;
        String autoCorrectWord = null;
        if (CorrectOptions.isReplaceText() && !isListMark) {
            autoCorrectWord = seekCorrectWord(oldWord);
            notFound = autoCorrectWord == null;
        } else {
            notFound = true;
        }

        // 可查找多个单词组成的词条
        String strB = null;
        String candidate = null;
        for (; count < 32 && wordStart >= editStart && autoCorrectWord == null && strB == null
                && (pre_wordOffset != begin || cmp == 0); count = (int) (wordEnd - wordStart)) {
            candidate = doc.getTextString(wordStart, wordEnd - wordStart);
            boolean isFirstChar = Character.isUpperCase(candidate.charAt(0));

            if (isTP && checkWordSpecialWord((int) (wordStop - wordStart), candidate)) {
                return null;
            }

            if (CorrectOptions.isReplaceText()) {
                strB = seekCorrectWord(candidate);
                if (isFirstChar && strB != null) {
                    char[] t_char = strB.toCharArray();
                    t_char[0] = Character.toUpperCase(t_char[0]);
                    strB = new String(t_char);
                }
            }

            if (wordStart == editStart) {
                break;
            }

            if (wordStart > editStart && strB == null) {
                wordStop = wordStart;
                wordStart = getPreviousWord(control, wordStop, editStart);
            }
        }

        if (strB != null) {
            if (wordStart > editStart) {
                begin2 = getPreviousWord(control, wordStart, editStart);
                wordEndOffset = getWordEnd(control, begin2);
            }
            pre_pre_word = doc.getTextString(wordStart, wordStop - wordStart);
            autoCorrectWord = strB;
        } else {
            candidate = oldWord;
            wordStop = pre_wordOffset;
            wordStart = begin;
        }

        if (autoCorrectWord == null) {
            if (isSecondException(candidate)) {
                return null;
            }
            if (isThirdException(candidate)) {
                return null;
            }
        }

        boolean needPeriod;
        if (isSpecialEndChar(pre_pre_word)) {
            String theKeepWord;
            if (pre_pre_word.trim().equals(".")) {
                theKeepWord = doc.getTextString(begin2, wordStop - begin2);
            } else {
                theKeepWord = null;
            }
            if (theKeepWord != null) {
                if (theKeepWord.trim().length() == 2 && theKeepWord.trim().endsWith(".")) {
                    if (isTP && isLetter(theKeepWord.charAt(0))) {
                        needPeriod = true;
                    } else {
                        needPeriod = isPlainText;
                    }
                } else {
                    needPeriod = false;
                }
                if (!needPeriod) {
                    needPeriod = seekFirstException(theKeepWord);
                }
            } else {
                needPeriod = false;
            }
        } else {
            needPeriod = false;
        }

        String baseWord = autoCorrectWord != null ? autoCorrectWord : candidate;

        String newWordTmp = CorrectOptions.isCustomCorrect() ? CorrectOptions.customCorrect(baseWord) : baseWord;

        // 句首字母大写
        if (CorrectOptions.isCapitalizeSentence()) {
            boolean specialStartChar = isSpecialStartChar(pre_pre_word);
            boolean spFlag;
            if (isTP) {
                spFlag = specialStartChar && (!needPeriod || pre_pre_word.endsWith(" ")) && wordEndOffset == wordStart;
            } else if (isPlainText) {
                spFlag = specialStartChar && !needPeriod || pre_pre_word.startsWith("- ")
                        || pre_pre_word.startsWith("* ") || pre_pre_word.startsWith("> ");
            } else {
                spFlag = specialStartChar && !needPeriod;
            }

            if (isFTE) {
                if ((spFlag || isOneWord) && wordStop != this.offset && newWordTmp.indexOf('\'') < 0
                        && newWordTmp.indexOf('"') < 0 && newWordTmp.indexOf('.') < 0 && pre_pre_word.indexOf('.') >= 0) {
                    newWordTmp = CorrectOptions.capitalizeFirst(newWordTmp);
                }
            } else if ((spFlag || wordStop == editStart || isOneWord) && !isListMark && newWordTmp.indexOf('\'') < 0
                    && newWordTmp.indexOf('"') < 0 && newWordTmp.indexOf('.') < 0) {
                if (isPlainText) {
                    long prevWord3 = getPreviousWord(control, wordEnd, editStart);
                    if (doc.getParagraph(wordEnd).getStartOffset(doc) >= prevWord3 || spFlag) {
                        newWordTmp = CorrectOptions.capitalizeFirst(newWordTmp);
                    }
                } else {
                    newWordTmp = CorrectOptions.capitalizeFirst(newWordTmp);
                }
            }
        }

        if (CorrectOptions.isCorrectTwoCaps() && (newWordTmp.indexOf('\'') < 0 &&
                newWordTmp.indexOf('"') < 0 && newWordTmp.indexOf('.') < 0)) {
            newWordTmp = CorrectOptions.correctTwoCaps(newWordTmp);
        }

        if (CorrectOptions.isCorrectCapsLock()) {
            newWordTmp = CorrectOptions.correctCapsLock(newWordTmp);
        }

        if (autoCorrectWord == null && !newWordTmp.equals(candidate)) {
            // 按叶子分段替换，保留各段原有属性
            int newLen = newWordTmp.length();
            long leafPos = wordEnd - candidate.length();
            boolean tracked = isTP ? TrackRevisionUtil.hasRevision(leafPos, wordEnd, doc) : false;
            int done = 0;
            if (notFound && isTP) {
                tracked = true;
            }
            int segLen = 0;
            long leafEnd = 0L;
            while (leafEnd <= wordEnd && done < newLen && !newWordTmp.substring(segLen).equals(candidate.substring(segLen))) {
                long leafStart = doc.getLeafStartOffset(leafPos);
                leafEnd = doc.getLeafEndOffset(leafPos);
                if (isTP && leafStart < leafPos) {
                    leafStart = leafPos;
                }
                Element2 leaf = doc.getLeaf(leafPos);
                ESimpleAttributeSet attr = new ESimpleAttributeSet(AttributeUtil.mergeAttributes(leaf.getAttributes(doc), leaf.getOtherAttr()));
                segLen = (int) (leafEnd - leafStart);
                if (done + segLen > newLen) {
                    segLen = newLen - done;
                }
                boolean linkString = isLinkString(newWordTmp);
                boolean toLower;
                if (!linkString) {
                    String nextStr = doc.getTextString(wordEnd, 1);
                    toLower = nextStr != null && nextStr.length() > 0 && nextStr.charAt(0) == '@';
                } else {
                    toLower = true;
                }
                if (toLower) {
                    newWordTmp = newWordTmp.toLowerCase();
                    if (CorrectOptions.isCorrectTwoCaps() && (newWordTmp.indexOf('\'') < 0
                            && (newWordTmp.indexOf('"') < 0 && newWordTmp.indexOf('.') < 0))) {
                        newWordTmp = CorrectOptions.correctTwoCaps(newWordTmp);
                    }
                }
                long segLength = segLen;
                if (!doc.getTextString(leafPos, segLength).equals(newWordTmp.substring(done, done + segLen))) {
                    if (segLength + leafPos > leafEnd) {
                        segLen = (int) (leafEnd - leafPos);
                    }
                    replace(control, editStart, leafPos, segLen, newWordTmp.substring(done, done + segLen), attr, tracked);
                }
                done += segLen;
                leafPos = leafEnd;
            }
            return newWordTmp;
        }

        if (!newWordTmp.equals(candidate)) {
            long tempStartPos = wordEnd - candidate.length();
            Element2 leafform = doc.getLeaf(tempStartPos);
            ESimpleAttributeSet symbAttrSet = new ESimpleAttributeSet(AttributeUtil.mergeAttributes(leafform.getAttributes(doc), leafform.getOtherAttr()));
            String hstr = isLinkString(newWordTmp) ? newWordTmp.toLowerCase() : newWordTmp;
            long oldLen = candidate.length();
            long replaceLen = hstr.indexOf("http://") >= 0 || hstr.indexOf("Http://") >= 0 ? oldLen + 1 : oldLen;
            isNotShow(hstr);
            replace(control, editStart, tempStartPos, replaceLen, hstr, symbAttrSet, false);
            return hstr;
        }
        return autoCorrectWord;
    }

    @Override
    public void dispose() {
        doc = null;
    }

    @Override
    public int getHandlerType() {
        return 10;
    }

    public boolean isAutoFormatted() {
        return backSpaceBool;
    }

    public boolean isNeedCorrect() {
        return isNeedCorrect;
    }

    public void setBackSpaceBool(boolean backSpaceBool) {
        this.backSpaceBool = backSpaceBool;
    }

    public void setIsAutoCorrect(boolean isAutoCorrect) {
        AutoCorrectHandler.isAutoCorrect = isAutoCorrect;
    }

    public void setNeedSetDot(boolean needorfalse) {
        isNeedSetDot = needorfalse;
    }
}

package emo.wp.funcs.pagenumber;
import emo.wp.control.WPControlUtil;
import emo.simpletext.control.SimpleTextView;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;

import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.control.TextControl;
import app.layout.BorderAttrUtil;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPStyleManager;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.PageLayoutView;
import app.layout.SimpleRootView;
import app.layout.BorderUtil;

import emo.wp.funcs.list.AutoShapeUtil;
import app.editor.ShapeObject;
import emo.wp.funcs.crossref.PageNumberValue;
import emo.wp.funcs.caption.NumberPictures;

import emo.simpletext.model.ESimpleAttributeSet;

public class PNUtility {

    private static final float INDENT = 18f;
    private static boolean isFlag = false;

    public static String getBNText(long offset, PageNumberValue pn, WPStyleManager sm, String pageNumStr,
            Document2 doc, LayoutView curLineView) {
        int level = pn.getChapterLevel();

        int bnidx = BNUtility.getListIndexInStyle(doc, level + 1);
        if(bnidx < 0){
            return pageNumStr;
        }
        String bnText = "";
        long i = 0;
        long pIndex = offset;
        // search backwards for the nearest heading paragraph carrying the chapter list text
        while(pIndex >= 0) {
            Element2 ele = doc.getParagraph(pIndex);
            if (ele == null) {
                break;
            }
            long startOff = ele.getStartOffset(doc);
            if(curLineView == null || startOff <= curLineView.getStartOffset(doc)
                    || doc.getChar(startOff) != '\u000f'){
                int tBnidx = sm.getShowBNIndex(ele);
                String name = sm.getStyleName(sm.getBasedStyle(ele));
                if (tBnidx == bnidx && WpmodelObj.HEADINGSTYLEDATA[level].equals(name)) {
                    bnText = BNUtility.getSpecialListText(doc, sm, ele, 3);
                    if (bnText.length() > 0)
                        break;
                }
            }
            pIndex = startOff - 1;
        }

        // nothing found before the offset: search forwards to the end of the area
        if (bnText.length() <= 0) {
            i = offset;
            long end = doc.getAreaEndOffset(i);
            while(i < end) {
                Element2 ele = doc.getParagraph(i);
                if (ele == null) break;
                int tBnidx = sm.getBNIndex(ele.getAttributes());
                String name = sm.getStyleName(sm.getBasedStyle(ele));
                if (tBnidx == bnidx && WpmodelObj.HEADINGSTYLEDATA[level].equals(name)) {
                    bnText = BNUtility.getSpecialListText(doc, sm, ele, 3);
                    if (bnText.length() > 0)
                        break;
                }
                i = ele.getEndOffset(doc);
            }
        }

        if (bnText.length() > 0) {
            return bnText.concat(NumberPictures.SEPARATORS[pn.getSeparatorIndex()]).concat(pageNumStr);
        }

        return pageNumStr;
    }

    public static int getChapStyleID(Document2 doc, Element2 ele) {
        AttributeSet2 attr = ele.getAttributes();
        int level = ((WPStyleManager)doc.getAttributeStyleManager()).getPageNumberValue(attr).getChapterLevel();
        if (level < 0) level = -1;
        else level++;
        return level;
    }

    public static String getPageNumStr(int pageNum, PageNumberValue pn, LayoutView v, int numformat) {
        if (pn == null)
            return String.valueOf(pageNum);

        if (numformat < 0) numformat = FieldUtility.getNumberFormat(pn.getFormatText());
        if (numformat == -1) numformat = 0;

        String picNums = FieldUtility.getNumberPictureFormat(pn.getFormatText());
        String pageNumStr = picNums == null ? FieldUtility.getFormatedNum(numformat, pageNum) : FieldUtility.getFormatedNumberPicture(picNums, pageNum);

        if (pn.isIncludeChapterNumber()) {
            WPStyleManager sm = (WPStyleManager) v.getDocument().getAttributeStyleManager();

            LayoutView paraView = BorderUtil.getPageViewOf(v);
            if (paraView == null) return pageNumStr;
            PageLayoutView rootView = (PageLayoutView) paraView.getParent();
            if (rootView == null) return pageNumStr;

            if (!rootView.isChapterNumberEnabled() && !isFlag) {
                return pageNumStr;
            }

            long start = 0;
            LayoutView curSonView = paraView.getLastChild();
            while(curSonView != null) {
                if (curSonView.getType() == 3){
                    start = curSonView.getElemEnd(v.getDocument());
                    break;
                }
                curSonView = curSonView.getLastChild();
            }

            if(start > 0) {
                pageNumStr = getBNText(start - 1, pn, sm, pageNumStr, v.getDocument(), paraView);
            }
        }

        return pageNumStr;
    }

    public static PageView2 getPageView(LayoutView v) {
        LayoutView curLineView = null;
        PageView2 t = null;
        while(v != null) {
            int type = v.getType();

            if (type == 8 || type == PageViewFactory.PAGE ||
                    type == 53) {
                t = (PageView2) v;
                break;
            }

            if(type == 18) {
                curLineView = v;
            }

            v = v.getParent();
        }

        if(t == null && curLineView != null){
            SimpleRootView textView2 = (SimpleRootView) curLineView;
            long offset = textView2.getModelOffset();
            LayoutView rootView = textView2.getRootView();
            LayoutView docView = rootView.getChildView();
            while(docView != null){
                if(docView.getType() == 10){
                    PageLayoutView pageView = (PageLayoutView) docView;
                    LayoutView childDocumentView = pageView.getViewByOffset(offset);
                    if (childDocumentView != null)
                        return BorderUtil.getPageView(childDocumentView);
                    break;
                }

                docView = docView.getNextView();
            }
        }
        return t;
    }

    public static boolean resetPageNumber(Document2 doc, Element2 sec, long secStart, long secEnd) {
        WPStyleManager sMgr = (WPStyleManager) doc.getAttributeStyleManager();
        PageNumberValue pnv = sMgr.getPageNumberValue(sec);
        if(pnv != null && pnv.isRestart()){
            pnv = (PageNumberValue) pnv.clone();
            pnv.setRestart(false);
            pnv.setStartNumber(1);
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            sMgr.setPageNumberValue(attr, pnv);
            doc.setSectionAttributes(secStart, secEnd, attr);
            return true;
        }
        return false;
    }

    private static void setParaFirstLineIndent(Document2 doc, long pos) {
        Element2 para = doc.getParagraph(pos);
        AttributeSet2 set = para.getAttributes();
        WPStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();
        int type = mgr.getParaSpecialIndentType(set);
        float value = mgr.getParaSpecialIndentValue(set);
        if (type == 1 && value > INDENT) return;
        ESimpleAttributeSet at = new ESimpleAttributeSet();
        mgr.setParaSpecialIndentType(at, 1);
        mgr.setParaSpecialIndentValue(at, INDENT);
        doc.setParagraphAttributes(pos, 1, at);
    }

    public static void setParaIndent(Document2 doc, long pos, byte align) {
        switch(align) {
            case 3:
            case 4:
                setParaFirstLineIndent(doc, pos);
            case 2:
                setParaRightIndent(doc, pos);
                break;
            case 0:
                setParaFirstLineIndent(doc, pos);
                break;
        }
    }

    private static void setParaRightIndent(Document2 doc, long pos) {
        Element2 para = doc.getParagraph(pos);
        AttributeSet2 set = para.getAttributes();
        WPStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();
        float right = mgr.getParaRightIndent(set);
        if (right < INDENT) {
            ESimpleAttributeSet eAttrSet = new ESimpleAttributeSet();
            mgr.setParaRightIndent(eAttrSet, INDENT);
            doc.setParagraphAttributes(pos, 1, eAttrSet);
        }
    }

    public static void setFlag(boolean flag){
        isFlag = flag;
    }

    public static String getPageNumStr(int pageNum, PageNumberValue pn, PageView2 view) {
        if (pn == null)
            return String.valueOf(pageNum);

        int numformat = FieldUtility.getNumberFormat(pn.getFormatText());
        if (numformat == -1) numformat = 0;

        String pageNumStr = FieldUtility.getFormatedNum(numformat, pageNum);

        if (pn.isIncludeChapterNumber() && view != null) {
            WPStyleManager sm = (WPStyleManager) view.getDocument().getAttributeStyleManager();

            PageLayoutView rootView = (PageLayoutView) view.getParent();
            if (rootView == null) return pageNumStr;

            if (!rootView.isChapterNumberEnabled() && !isFlag) {
                return pageNumStr;
            }

            long start = view.getEndOffset(view.getDocument());
            if(start > 0) {
                pageNumStr = getBNText(start - 1, pn, sm, pageNumStr, view.getDocument(), view);
            }
        }

        return pageNumStr;
    }

    public static String getPageNumStr(long pos, String s, Document2 doc) {
        SimpleTextView control = TextControl.getActiveView();
        if (control == null) return "" + (FieldUtility.getPageNumber(s) + 1);
        if (WPControlUtil.isShapePosition(control.getComponentType(), pos)) {
            ShapeObject obj = WPShapeUtil.getTextBoxByOffset(control, pos);
            if (obj != null && (obj.getShapeType() == 7 || obj.getShapeType() == 1))
                pos = WPShapeUtil.getShapeOffset(doc, obj);
             else
                pos = 0;
        }
        PageView2 v = BorderUtil.getPageView(control, pos);
        int page = 0;
        if (v != null) {
            if (v.getRoot().getType() == 47) {
                page = v.getPageIndex();
            } else {
                page = v.getPageNumber();
            }
        }

        page += FieldUtility.getPageNumber(s);
        String pageNumStr = String.valueOf(page);
        int numformat = FieldUtility.getNumberFormat(s);
        if(numformat != -1){
            pageNumStr = FieldUtility.getFormatedNum(numformat, page);
        } else {
            Element2 section = doc.getSection(pos);
            if (section != null) {
                AttributeSet2 attr = section.getAttributes();
                WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
                PageNumberValue pn = sm.getPageNumberValue(attr);
                if (pn == null)
                    return pageNumStr;
                numformat = FieldUtility.getNumberFormat(pn.getFormatText());
                if (numformat == -1) numformat = 0;

                pageNumStr = FieldUtility.getFormatedNum(numformat, page);

                if (pn.isIncludeChapterNumber()) {
                    pageNumStr = getBNText(pos, pn, sm, pageNumStr, doc, v);
                }
            }
        }
        return pageNumStr;
    }

    public static String getPageNumStr_ForOthers(int pageNum, long pos, SimpleTextView control) {
        if(pos < 0) return String.valueOf(pageNum);
        Document2 doc = control.getDocument();
        Element2 section = null;
        // offsets in this range take their section from the control instead of the document
        if (pos > 1152921504606846976L &&
                pos < 2305843009213693952L) {
            section = doc.getSection(BorderAttrUtil.getSectionOffset(control, pos));
        } else
            section = doc.getSection(pos);
        if (section == null) return String.valueOf(pageNum);
        AttributeSet2 attr = section.getAttributes();
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        PageNumberValue pn = sm.getPageNumberValue(attr);
        if (pn == null){
            return String.valueOf(pageNum);
        }

        String s = " ".concat("\\* Arabic");
        if(pn.getFormatText().equals(s)){
            return String.valueOf(pageNum);
        }

        int numformat = FieldUtility.getNumberFormat(pn.getFormatText());
        if(numformat == -1) numformat = 0;
        String pageNumStr = FieldUtility.getFormatedNum(numformat, pageNum);
        return pageNumStr;
    }
}

package emo.commonpg;

import android.util.Log;
import android.view.View;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import app.doc.util.ShortTableSearch;
import app.solid.SolidLinkUtils;
import emo.commonpg.AutoFitOptions;
import app.layout.SimpleRootView;
import app.ui.labels2.MenuLabels;

import com.android.java.awt.Color;

import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SSUndoManager;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontCache;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PgDefaults;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.SolidObjectUndoKit;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.TextRecalcEdit;
import emo.simpletext.control.InputAttrManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.pastelink.PasteLinkUtils;

import java.text.BreakIterator;
import java.util.ArrayList;

public class PgTextUtils {
    // bit 1 and bit 2 select the auto-fit direction
    public static int autoFitFlags;
    // guards the recursion of fitTextToBox
    public static int autoFitCount;
    public static int cachedStyleIndex;
    public static DoorsSheet cachedSheet;
    public static boolean skipMasterCheck;
    public static boolean pendingRefresh;
    public static boolean legacyFlag;

    public static int countTopLevelParagraphs(Document2 doc) {
        int paraCount = doc.getParagraphCount0(0L);
        int firstRow = ElementFactory.getParagraphRow(doc, 0L);
        int count = 0;
        for (int i = 0; i < paraCount; ++i) {
            Element2 paraEle = ElementUtil.getElement(doc.getSysSheet(), i + firstRow, 0);
            if (doc.getAttributeStyleManager().getParaLevel(paraEle.getAttributes()) == 0) {
                ++count;
            }
        }
        return count;
    }

    public static int getOutlineIndex(Document2 doc, long offset) {
        return findOutlineIndex(doc, offset, false);
    }

    // index of the slide (top level paragraph) that contains the offset
    public static int findOutlineIndex(Document2 doc, long offset, boolean inclusive) {
        int cnt = doc.getSectionCount(0L);
        DoorsSheet book = doc.getSysSheet();
        int outline = PGRenderUtils.getPresentationOf(book).getOutlineRow();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int count = -1;
        for (int i = 0; i < cnt; ++i) {
            Element2 pgEle = ElementUtil.getElement(book, ((ComposeElement)ElementUtil.getElement(book, outline, i)).getStartRow(), 0);
            if (pgEle == null) {
                break;
            }
            int top = manager.getParaLevel(pgEle) == 0 ? 1 : 0;
            if (top != 0) {
                ++count;
            }
            long startOffset = pgEle.getStartOffset(doc);
            if (inclusive ? offset <= startOffset : offset < startOffset) {
                return count > 0 ? count - top : count;
            }
        }
        return count;
    }

    public static void getSectionBounds(Document2 doc, int slide, long[] range) {
        int outline = PGRenderUtils.getPresentationFromSheet(doc).getOutlineRow();
        int cnt = doc.getSectionCount(0L);
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        ComposeElement sectionEle = null;
        int count = -1;
        for (int i = 0; i < cnt; ++i) {
            sectionEle = (ComposeElement)ElementUtil.getElement(doc.getSysSheet(), outline, i);
            int paraRow = sectionEle.getStartRow();
            Element2 pgEle = ElementUtil.getElement(doc.getSysSheet(), paraRow, 0);
            if (count < slide && manager.getParaLevel(pgEle) == 0 && ++count == slide) {
                range[0] = pgEle.getStartOffset(doc);
            } else if (count == slide && manager.getParaLevel(pgEle) == 0) {
                range[1] = pgEle.getStartOffset(doc);
                return;
            }
        }
        range[1] = sectionEle.getEndOffset(doc);
    }

    public static long[] getSectionBoundsAt(Document2 doc, long anchor) {
        SlideEditorHost pg = PGRenderUtils.getPresentationFromSheet(doc);
        DoorsSheet sheet = pg.getMainSheet();
        int outline = pg.getOutlineRow();
        int index = doc.getSectionIndex(anchor);
        int count = doc.getSectionCount(0L);
        ComposeElement sectionEle = null;
        if (index < count && index >= 0) {
            STAttrStyleManager manager = doc.getAttributeStyleManager();
            long[] range = new long[2];
            ComposeElement nextEle = null;
            for (int i = index; i < count; ++i) {
                nextEle = (ComposeElement)ElementUtil.getElement(sheet, outline, i);
                if (manager.getParaLevel(ElementUtil.getElement(sheet, nextEle.getStartRow(), 0)) == 0 && i > index) {
                    range[1] = nextEle.getStartOffset(doc);
                    nextEle = null;
                    break;
                }
            }
            if (nextEle != null) {
                range[1] = nextEle.getEndOffset(doc);
            }
            for (; index >= 0; --index) {
                sectionEle = (ComposeElement)ElementUtil.getElement(sheet, outline, index);
                Element2 pgEle = ElementUtil.getElement(sheet, sectionEle.getStartRow(), 0);
                if (manager.getParaLevel(pgEle) == 0) {
                    range[0] = pgEle.getStartOffset(doc);
                    return range;
                }
            }
            if (sectionEle != null) {
                range[0] = sectionEle.getStartOffset(doc);
            }
            return range;
        }
        return null;
    }

    public static ShapeObject findSolidObjectAt(DoorsSheet sheet, long anchor) {
        Element2 anchorRange = ElementUtil.getElement(sheet, 23, getRowPart(anchor));
        if (anchorRange != null) {
            int cnt = sheet.getRowLength(48);
            for (int i = 0; i < cnt; ++i) {
                Object obj = sheet.getCellObject(48, i);
                if (obj instanceof TextObjectEditor) {
                    TextObjectEditor edit = (TextObjectEditor)obj;
                    if (edit.getRangeForFC() == anchorRange) {
                        ShapeObject shape = edit.getSolidObject();
                        if (!ShapeHelper.isLinked(shape)) {
                            return shape;
                        }
                        // walk the chain of linked text boxes
                        do {
                            ShapeObject active = edit.getSolidObject();
                            LayoutView rootView = edit.getRootView();
                            if (rootView != null) {
                                LayoutView lastChild = rootView.getLastChild();
                                if (lastChild != null && lastChild.getType() == 4
                                        && lastChild.containPosition(anchor, false)) {
                                    return active;
                                }
                            }
                            long start = edit.getStartOffset();
                            long end = edit.getEndOffset();
                            if (anchor >= start && anchor < end) {
                                return active;
                            }
                            edit = SolidLinkUtils.getNextObjectData(active);
                        } while (edit != null);
                    }
                }
            }
        }
        return null;
    }

    public static ShapeObject findSolidObjectAtPosition(Document2 doc, long anchor) {
        if (doc.getContentType() == 10 || doc.getContentType() == 8) {
            return PgTextUtils.findSlideHolderAt(doc, anchor);
        }
        if (doc.getContentType() == 14) {
            return PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), anchor);
        }
        return null;
    }

    public static String getRangeText(DoorsSheet sheet, TextObjectEditor pane) {
        ESegment textSeg = null;
        try {
            Element2 range = pane.getRange();
            Document2 document = TextControl.getTextManager().getTextEditor(sheet, pane.getEditorType()).getDocument();
            textSeg = ElementFactory.getSegment(document, range.getStartOffset(document), range.getLength(document));
        }
        catch (Exception exception) {
            // an unreadable range yields an empty text
        }
        return textSeg == null ? "" : textSeg.toString();
    }

    public static Color resolveLinkColor(TextLayoutView lv, LayoutView lineView, Document2 doc) {
        AttributeSet2 attr1 = lv.getElement().getAttributes();
        AttributeSet2 attr2 = lineView.getElement().getAttributes();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        HyperLink link = manager.getHyperLink(attr1);
        ActionInfo action = manager.getClickActionInfo(attr1);
        ActionInfo moveAction = manager.getMoveActionInfo(attr1);
        boolean isLink = false;
        boolean isClick;
        if (link == null && (action == null || !PgTextUtils.isActiveAction(action))
                && (moveAction == null || !PgTextUtils.isActiveAction(moveAction))) {
            isClick = false;
        } else {
            boolean clicked = false;
            if (link != null) {
                clicked = link.isClick();
            }
            if (action != null && !clicked && action.getHyperLink() != null) {
                clicked = action.getHyperLink().isClick();
            }
            if (moveAction != null && !clicked && moveAction.getHyperLink() != null) {
                clicked = moveAction.getHyperLink().isClick();
            }
            isClick = clicked;
            isLink = true;
        }
        int col = PgTextUtils.getColorSchemeIndex(doc, (ComposeElement)lineView.getParent().getElement());
        SlideEditorHost presentation = PGRenderUtils.getPresentationFromSheet(doc); // null outside a presentation
        ColorScheme scheme = presentation == null ? null : (ColorScheme) presentation.getMainSheet().getCellObject(36, col);
        int schemeID = -2147483647;
        if (isLink) {
            schemeID = !isClick ? 6 : 7;
        }
        if (schemeID < 0 || schemeID > 7) {
            schemeID = manager.getUnderlineColorScheme(attr1);
        }
        Color result;
        if (schemeID < 0 || schemeID > 7) {
            result = manager.getUnderlineColor(attr1);
            if (result == null) {
                int baseID = manager.getBasedStyle(attr2);
                int val;
                if (baseID >= 0) {
                    short[] arr = manager.getStyle(baseID);
                    if (arr == null) {
                        result = manager.getUnderlineColorForView2(attr1, attr2);
                    } else if (AttributeUtil.hasAttribute(arr, -266)) {
                        val = manager.getAttribute(arr, -266);
                        if (val < 0 || val > 11 || scheme == null) {
                            result = manager.getUnderlineColorForView2(attr1, attr2);
                        } else {
                            result = scheme.getOriginalValue(val);
                        }
                    } else if (AttributeUtil.hasAttribute(arr, -299)) {
                        result = manager.getUnderlineColorForView2(attr1, attr2);
                    } else {
                        val = manager.getUnderlineColorScheme(attr1, attr2);
                        if (val < 0 || val > 11 || scheme == null) {
                            result = manager.getUnderlineColorForView2(attr1, attr2);
                        } else {
                            result = scheme.getOriginalValue(val);
                        }
                    }
                } else {
                    val = manager.getUnderlineColorScheme(attr1, attr2);
                    if (val < 0 || val > 11 || scheme == null) {
                        result = manager.getUnderlineColorForView2(attr1, attr2);
                    } else {
                        result = scheme.getOriginalValue(val);
                    }
                }
            }
        } else if (scheme != null) {
            result = scheme.getOriginalValue(schemeID);
        } else {
            result = manager.getUnderlineColorForView2(attr1, attr2);
        }
        return result == null ? PGRenderUtils.getElementTextColor(lv, lineView, doc) : result;
    }

    public static final long nextWordBoundary(Document2 document, long anchor) {
        Element2 para = document.getParagraph(anchor);
        if (para == null) {
            return anchor;
        }
        long start = para.getStartOffset(document);
        if (start < 0L) {
            start = 0L;
        }
        Element2 range;
        long sectionLength;
        if (document.getContentType() == 14 && (range = document.getRange(anchor)) != null) {
            sectionLength = range.getEndOffset(document);
        } else {
            sectionLength = document.getAreaEndOffset(anchor);
        }
        long length = Math.min(para.getEndOffset(document), sectionLength - 1L) - start;
        ESegment str = document.getText(start, length >= 0L ? length : 0L);
        if (str != null && str.length() > 0) {
            BreakIterator brk = BreakIterator.getWordInstance();
            brk.setText(str);
            long pos = anchor - start;
            anchor = start + brk.following((int)(pos >= brk.last() ? brk.last() - 1 : pos));
        }
        return anchor;
    }

    public static final long previousWordBoundary(Document2 document, long anchor) {
        Element2 para = document.getParagraph(anchor);
        if (para == null) {
            return anchor;
        }
        long start = para.getStartOffset(document);
        if (start < 0L) {
            start = 0L;
        }
        long length = Math.min(para.getEndOffset(document), document.getAreaEndOffset(anchor) - 1L) - start;
        ESegment str = document.getText(start, length >= 0L ? length : 0L);
        if (str != null && str.length() > 0) {
            BreakIterator brk = BreakIterator.getWordInstance();
            brk.setText(str);
            long pos = anchor - start;
            brk.following((int)(pos >= brk.last() ? brk.last() - 1 : pos));
            anchor = start + brk.previous();
        }
        return anchor;
    }

    public static boolean spansMultipleParagraphs(ComposeElement elem, DoorsSheet sourceSheet) {
        Element2 para;
        if (elem.getEndParaRow(null) - elem.getStartParaRow(null) != 1) {
            return elem.getEndParaRow(null) - elem.getStartParaRow(null) > 0;
        }
        DoorsSheet targetSheet = sourceSheet.getMainSheet() == elem.getSheet() ? sourceSheet.getMainSheet() : (sourceSheet.getAuxSheet() == elem.getSheet() ? sourceSheet.getAuxSheet() : elem.getSheet());
        int index = elem.getStartParaRow(null);
        if (ElementUtil.getColumnCount(targetSheet, index) > 2) {
            return true;
        }
        return (para = ElementUtil.getElement(targetSheet, index, 1)) != null && para.getLength(null) > 1L;
    }

    public static boolean isActiveAction(ActionInfo info) {
        boolean active = true;
        if (info != null) {
            if (info.getActionType() == 0) {
                boolean highLight = info.isHighLight();
                if (!info.isPlaySound()) {
                    active = highLight;
                }
            }
        } else {
            active = false;
        }
        return active;
    }

    public static boolean isCollapsedSubParagraph(Element2 paraEle, STAttrStyleManager manager) {
        return paraEle != null && manager.isParaCollapse(paraEle) && manager.getParaLevel(paraEle) > 0;
    }

    public static boolean isNoteComponent(SimpleTextView comp) {
        return comp.getComponentType() == 8;
    }

    public static boolean isSeparatorChar(char ch) {
        return ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '^' || ch == '&' || ch == '*'
                || ch == '(' || ch == ')' || ch == '_' || ch == '+' || ch == '|' || ch == '<' || ch == '\\' || ch == '='
                || ch == '-' || ch == ',' || ch == '.' || ch == '>' || ch == '/' || ch == '?' || ch == '~' || ch == '`'
                || ch == ' ' || ch == '\u3000' || ch == '\t' || ch == '\r' || ch == '\n' || ch == '\0' || ch == '\u0001'
                || ch == '\u0002' || ch == '\u0003' || ch == '\u0005' || ch == '\u0006' || ch == '\b';
    }

    public static boolean isTextUnitType(int unit) {
        return unit == 1 || unit == 2 || unit == 5 || unit == 3;
    }

    public static void linkOutlineSync(SlideEditorHost pg) {
        Document2 doc = pg.getOutlineDoc();
        Document2 doc2 = TextControl.getTextManager().getTextEditor(doc.getAuxSheet(), 10).getDocument();
        doc2.loginSynch(doc);
        doc.loginSynch(doc2);
    }

    public static void unlinkOutlineSync(SlideEditorHost pg) {
        Document2 doc = pg.getOutlineDoc();
        Document2 doc2 = TextControl.getTextManager().getTextEditor(doc.getAuxSheet(), 10).getDocument();
        doc2.logoutSynch(doc);
        doc.logoutSynch(doc2);
    }

    public static void updateEditingRange(TextObjectEditor edit, DoorsSheet sheet, int row) {
        if (edit != null && sheet != null && edit.getEditorType() != 14) {
            int rangeAddr = edit.getRangeAddr();
            int columnCount = sheet.getColumnCount(row);
            for (int i = 0; i < columnCount; ++i) {
                ComposeElement cell = (ComposeElement)sheet.getCellForWP(row, i);
                if (cell != null && rangeAddr == cell.getStartParaRow(null)) {
                    edit.setEditingRange(cell, null);
                    return;
                }
            }
        }
    }

    // merges the outline sections touched by a removal of len characters at start
    public static void removeTextAcrossSections(Document2 doc, long start, long len) {
        Boolean noFlag = Boolean.FALSE;
        long secStart = doc.getAreaStartOffset(start);
        long secEnd = doc.getAreaEndOffset(start);
        if (len >= secEnd - secStart) {
            return;
        }
        long removeEnd = start + len;
        int sectionIndex1 = doc.getSectionIndex(start);
        int endCompare = removeEnd < secEnd ? -1 : removeEnd == secEnd ? 0 : 1;
        int sectionIndex2 = doc.getSectionIndex(endCompare >= 0 ? removeEnd - 1L : removeEnd);
        int sectionCount = doc.getSectionCount(start);
        ComposeElement firstSection = (ComposeElement)doc.getSectionElement(start, sectionIndex1);
        if (firstSection == null) {
            return;
        }
        boolean peStartEqual = start != 0L && firstSection.getStartOffset(doc) == start && endCompare == 0;
        if (peStartEqual) {
            --sectionIndex1;
        }
        if (sectionIndex2 > sectionIndex1 && sectionIndex2 < sectionCount) {
            DoorsSheet doorsSheet = doc.getSysSheet();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            int outlineRow = PGRenderUtils.getPresentationFromSheet(doc).getOutlineRow();
            ComposeElement section1 = (ComposeElement)doc.getSectionElement(start, sectionIndex1);
            ComposeElement section2 = (ComposeElement)doc.getSectionElement(start, sectionIndex2);
            int startRow1 = section1.getStartParaRow(doc);
            int endRow1 = section1.getEndParaRow(doc);
            int startRow2 = section2.getStartParaRow(doc);
            int endRow2 = section2.getEndParaRow(doc);
            int sectionAdded = sectionIndex2 - sectionIndex1;
            Element2 firPara = ElementUtil.getElement(doorsSheet, startRow1, 0);
            boolean firOnDocStart = start == 0L || firPara.getStartOffset(doc) == 0L;
            int firLevel = sm.getParaLevel(firPara);
            boolean firstEqual = start == firPara.getStartOffset(doc);
            int lastLevel = sm.getParaLevel(ElementUtil.getElement(doorsSheet, endRow2 - 1, 0));
            boolean lastPEndEqual = removeEnd == section2.getStartOffset(doc);
            if (lastPEndEqual && !firstEqual && (sectionAdded == 1 && start == doc.getParagraph(start).getStartOffset(doc))) {
                return;
            }
            boolean fir;
            if (firOnDocStart && !peStartEqual && lastLevel > 0) {
                if (endRow2 - ElementFactory.getParagraphRow(doc, removeEnd) > 1) {
                    int newEndRow = endRow1 + (ElementFactory.getParagraphRow(doc, removeEnd) - ElementFactory.getParagraphRow(doc, start));
                    section1.setEndParaRow(newEndRow);
                    section2.setStartParaRow(section1.getEndParaRow(doc));
                    if (--sectionAdded == 0) {
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate((UndoEdit2)ClassFactory.newInstance("emo.pg.undo.SectionChangeEdit",
                                    doorsSheet, outlineRow, sectionIndex1, section1.getStartParaRow(doc), endRow1,
                                    section1.getStartParaRow(doc), newEndRow, noFlag));
                        }
                        return;
                    }
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate((UndoEdit2)ClassFactory.newInstance("emo.pg.undo.SectionChangeEdit", doorsSheet,
                                outlineRow, sectionIndex2, startRow2, section2.getEndParaRow(doc), newEndRow,
                                section2.getEndParaRow(doc), Boolean.TRUE));
                    }
                } else {
                    section1.setEndParaRow(section2.getEndParaRow(doc));
                }
                fir = true;
            } else if (firstEqual) {
                if (lastPEndEqual) {
                    ComposeElement prev = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex1 - 1);
                    if (prev != null && (sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                            prev.getStartParaRow(doc), 0)) > 0 && lastLevel > 0)) {
                        startRow1 = prev.getStartParaRow(doc);
                        endRow1 = prev.getEndParaRow(doc);
                        prev.setEndParaRow(section2.getEndParaRow(doc));
                        ++sectionAdded;
                        --sectionIndex1;
                        ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                        if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                next.getStartParaRow(doc), 0)) > 0) {
                            prev.setEndParaRow(next.getEndParaRow(doc));
                            ++sectionAdded;
                        }
                        fir = true;
                    } else {
                        section2.setStartParaRow(section1.getStartParaRow(doc));
                        if (lastLevel > 0) {
                            ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                            if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                    next.getStartParaRow(doc), 0)) > 0) {
                                section2.setStartParaRow(startRow2);
                                startRow2 = next.getStartParaRow(doc);
                                endRow2 = next.getEndParaRow(doc);
                                next.setStartParaRow(section1.getStartParaRow(doc));
                                ++sectionAdded;
                            }
                        }
                        fir = false;
                    }
                } else if (firLevel == 0 && lastLevel > 0) {
                    ComposeElement prev = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex1 - 1);
                    if (prev != null
                            && sm.getParaLevel(ElementUtil.getElement(doorsSheet, prev.getStartParaRow(doc), 0)) > 0) {
                        startRow1 = prev.getStartParaRow(doc);
                        endRow1 = prev.getEndParaRow(doc);
                        prev.setEndParaRow(section2.getEndParaRow(doc));
                        ++sectionAdded;
                        --sectionIndex1;
                        ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                        if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                next.getStartParaRow(doc), 0)) > 0) {
                            prev.setEndParaRow(next.getEndParaRow(doc));
                            ++sectionAdded;
                        }
                        fir = true;
                    } else {
                        section2.setStartParaRow(section1.getStartParaRow(doc));
                        fir = false;
                    }
                } else {
                    section2.setStartParaRow(section1.getStartParaRow(doc));
                    if (lastLevel > 0) {
                        ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                        if (next != null
                                && sm.getParaLevel(ElementUtil.getElement(doorsSheet, next.getStartParaRow(doc), 0)) > 0) {
                            section2.setStartParaRow(startRow2);
                            startRow2 = next.getStartParaRow(doc);
                            endRow2 = next.getEndParaRow(doc);
                            next.setStartParaRow(section1.getStartParaRow(doc));
                            ++sectionAdded;
                        }
                    }
                    fir = false;
                }
            } else {
                if (!peStartEqual) {
                    if (lastPEndEqual) {
                        if (sectionAdded > 1) {
                            if (firLevel > 0 && lastLevel > 0) {
                                section1.setEndParaRow(section2.getEndParaRow(doc));
                                ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                                if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    section1.setEndParaRow(next.getEndParaRow(doc));
                                    ++sectionAdded;
                                }
                            } else {
                                section1.setEndParaRow(section2.getEndParaRow(doc));
                                if (firLevel > 0) {
                                    if (lastLevel == 0 && start == doc.getParagraph(start).getStartOffset(doc)) {
                                        section1.setEndParaRow(section2.getStartParaRow(doc));
                                        --sectionAdded;
                                    } else {
                                        ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                                        if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                                next.getStartParaRow(doc), 0)) > 0) {
                                            section1.setEndParaRow(next.getEndParaRow(doc));
                                            ++sectionAdded;
                                            ComposeElement afterNext = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 2);
                                            if (afterNext != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                                    afterNext.getStartParaRow(doc), 0)) > 0) {
                                                section1.setEndParaRow(afterNext.getEndParaRow(doc));
                                                ++sectionAdded;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (start != doc.getParagraph(start).getStartOffset(doc)) {
                            section1.setEndParaRow(section2.getEndParaRow(doc));
                            if (firLevel > 0) {
                                ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                                if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    section1.setEndParaRow(next.getEndParaRow(doc));
                                    ++sectionAdded;
                                    ComposeElement afterNext = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 2);
                                    if (afterNext != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                            afterNext.getStartParaRow(doc), 0)) > 0) {
                                        section1.setEndParaRow(afterNext.getEndParaRow(doc));
                                        ++sectionAdded;
                                    }
                                }
                            }
                        }
                    } else if (sectionAdded > 1) {
                        Element2 paragraph = doc.getParagraph(start);
                        if (endCompare != 0 && start == paragraph.getStartOffset(doc) && lastLevel == 0) {
                            ComposeElement before = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 - 1);
                            --sectionAdded;
                            section1.setEndParaRow(before.getEndParaRow(doc));
                        } else {
                            section1.setEndParaRow(section2.getEndParaRow(doc));
                            if (firLevel > 0) {
                                ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                                if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    section1.setEndParaRow(next.getEndParaRow(doc));
                                    ++sectionAdded;
                                }
                            }
                        }
                    } else if (lastLevel > 0) {
                        section1.setEndParaRow(section2.getEndParaRow(doc));
                    } else if (start == doc.getParagraph(start).getStartOffset(doc)) {
                        if (removeEnd != doc.getLength(start)) {
                            return;
                        }
                        section1.setEndParaRow(section2.getEndParaRow(doc));
                    } else {
                        section1.setEndParaRow(section2.getEndParaRow(doc));
                        if (firLevel > 0) {
                            ComposeElement next = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 1);
                            if (next != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                    next.getStartParaRow(doc), 0)) > 0) {
                                section1.setEndParaRow(next.getEndParaRow(doc));
                                ++sectionAdded;
                                ComposeElement afterNext = (ComposeElement)ElementUtil.getElement(doorsSheet, outlineRow, sectionIndex2 + 2);
                                if (afterNext != null && sm.getParaLevel(ElementUtil.getElement(doorsSheet,
                                        afterNext.getStartParaRow(doc), 0)) > 0) {
                                    section1.setEndParaRow(afterNext.getEndParaRow(doc));
                                    ++sectionAdded;
                                }
                            }
                        }
                    }
                } else {
                    section1.setEndParaRow(section2.getEndParaRow(doc));
                }
                fir = true;
            }
            Element2[] secLeafs = new Element2[sectionAdded];
            int[] secStartRows = new int[sectionAdded];
            int[] secEndRows = new int[sectionAdded];
            int[] attrIndexs = new int[sectionAdded];
            for (int i = 0; i < sectionAdded; ++i) {
                ComposeElement section = (ComposeElement)doc.getSectionElement(start, i + sectionIndex1 + (fir ? 1 : 0));
                secLeafs[i] = section;
                secStartRows[i] = section.getStartParaRow(doc);
                secEndRows[i] = section.getEndParaRow(doc);
                attrIndexs[i] = section.getAttrsID();
            }
            int[] bounds = {fir ? startRow1 : startRow2, fir ? endRow1 : endRow2};
            int rangeRow = doc.getIterator(start).getRangeRow(0L);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate((UndoEdit2)ClassFactory.newInstance("emo.pg.undo.RemoveSectionEdit", doc, start, len,
                        secStartRows, secEndRows, attrIndexs, bounds, sectionIndex1 + (fir ? 1 : 0), peStartEqual || fir,
                        noFlag, noFlag));
            }
            int firstRemoved = sectionIndex1 + (fir ? 1 : 0);
            ElementUtil.removeElements(doc, null, doorsSheet, rangeRow, firstRemoved, sectionAdded, new Element2[0]);
        }
    }

    public static void deleteSelection() {
        EditorController mediator = MainApp.getInstance().getActiveMediator();
        mediator.getView().stopEdit();
        mediator.fireUndoableEditUpdate(mediator.deleteSelectObjects(), MenuLabels.clear);
    }

    public static boolean replaceSelection(SimpleTextView comp, String text) {
        Document2 document;
        long selectionLength;
        boolean canEdit = false;
        long selectionStart = comp.getSelectionStart();
        long selectionMax = comp.getSelectionEnd();
        if (selectionStart != selectionMax && SheetOptions.isShowFullScreen()) {
            selectionLength = selectionMax - selectionStart;
            int ret = comp.checkRemove(selectionStart, selectionLength);
            if (ret == 0 && (document = comp.getDocument()) != null) {
                document.replace(selectionStart, selectionLength, text, comp.getInputAttributes());
                canEdit = true;
            }
        } else {
            comp.insertString(selectionStart, text, comp.getInputAttributes());
        }
        return canEdit;
    }

    public static char[] normalizeLineBreaks(char[] buff, boolean insert) {
        if (buff != null) {
            for (int i = 0; i < buff.length; ++i) {
                if (buff[i] == '\u000b' || buff[i] == '\f' || buff[i] == '\u000e' || buff[i] == '\u000f') {
                    buff[i] = ' ';
                    continue;
                }
                if ((buff[i] == '\r' || buff[i] == '\r' || buff[i] == '\n') && insert) {
                    buff[i] = '\u000b';
                }
            }
        }
        return buff;
    }

    public static long[] adjustSelectionRange(SimpleTextView comp, long[] bounds) {
        Document2 document = comp.getDocument();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        boolean headToBottom = bounds[0] < bounds[1];
        try {
            long docEnd = document.getAreaEndOffset(headToBottom ? bounds[0] : bounds[1]);
            if (!skipMasterCheck && manager.isMaster(document.getSection(bounds[0]).getAttributes())) {
                long head = headToBottom ? bounds[0] : bounds[1];
                long tail = headToBottom ? bounds[1] - 1L : bounds[0];
                Element2 head2 = document.getParagraph(head);
                Element2 tail2 = document.getParagraph(tail);
                if (head2 == tail2) {
                    bounds[0] = head2.getStartOffset(document);
                    bounds[1] = head2.getEndOffset(document);
                } else {
                    long headStart = head2.getStartOffset(document);
                    long tailStart = tail2.getStartOffset(document);
                    if (headStart < tailStart) {
                        if (headToBottom) {
                            bounds[0] = headStart;
                            bounds[1] = tail2.getEndOffset(document);
                        } else {
                            bounds[1] = headStart;
                            bounds[0] = tail2.getEndOffset(document);
                        }
                    } else if (headToBottom) {
                        bounds[1] = tailStart;
                        bounds[0] = head2.getEndOffset(document);
                        if (bounds[0] == docEnd) {
                            --bounds[0];
                        }
                    } else {
                        bounds[0] = tailStart;
                        bounds[1] = head2.getEndOffset(document);
                        if (bounds[1] == docEnd) {
                            --bounds[1];
                        }
                    }
                }
                return bounds;
            }
            if (bounds[0] == bounds[1]) {
                return bounds;
            }
            if (document.getContentType() == 8 && PGRenderUtils.getPresentationFromSheet(document).getSlideCount() == 0) {
                bounds[0] = 0L;
                bounds[1] = 0L;
                return bounds;
            }
            Element2 paraEle = document.getParagraph(headToBottom ? bounds[0] : bounds[1]);
            int level = manager.getParaLevel(paraEle.getAttributes());
            if (document.getContentType() == 10 && level == 0) {
                if (paraEle.getEndOffset(document) == (headToBottom ? bounds[1] : bounds[0])) {
                    if (headToBottom) {
                        --bounds[1];
                        LayoutView lv = TextControl.getTextHelper().getLineViewForPG(comp, bounds[1], false);
                        if (lv != null && bounds[1] == lv.getStartOffset(document)) {
                            comp.getCaret().setBias(true);
                        }
                    } else {
                        --bounds[0];
                    }
                }
                return bounds;
            }
            if (document.getContentType() != 8 && document.getSection(bounds[0]).getLength(document) == 1L && bounds.length > 2
                    && bounds[0] == bounds[2]) {
                bounds[1] = bounds[0];
                return bounds;
            }
            if (document.getContentType() == 8 && level == 0
                    && paraEle.getEndOffset(document) <= (headToBottom ? bounds[1] : bounds[0])) {
                long paraStart = paraEle.getStartOffset(document);
                if (headToBottom) {
                    if (paraStart < bounds[0]) {
                        bounds[0] = paraStart;
                    }
                } else if (paraStart < bounds[1]) {
                    bounds[1] = paraStart;
                    comp.getCaret().setBias(true);
                }
            }
        }
        catch (Exception exception) {
            // the bounds adjusted so far are returned
        }
        return bounds;
    }

    public static void setPendingRefresh(boolean flag) {
        pendingRefresh = flag;
    }

    public static boolean applyObjectEdit(ShapeObject obj, SlideEditorHost pg) {
        int type = obj.getObjectType();
        if (type == 22) {
            ShapeObject[] selected = obj.getSelectedObjects();
            if (selected != null && selected.length == 1 && selected[0].getObjectType() == 1) {
                if (selected[0].getDataByPointer() instanceof TextObjectEditor) {
                    return false;
                }
                PGTextUtils.insertShapeText(selected[0], pg);
                return true;
            }
            return false;
        }
        if (type == 1) {
            if (obj.getDataByPointer() instanceof TextObjectEditor) {
                return false;
            }
            PGTextUtils.insertShapeText(obj, pg);
            return true;
        }
        ShapeHelper.activateObject(obj);
        return false;
    }

    public static void applyToObjects(View panelView, ShapeObject[] selectedObj, AttributeSet2 attr2, int style, UndoManager undoMgr, String undoName) {
        PgTextUtils.applyToObjectsWithEdit(panelView, selectedObj, attr2, style, undoMgr, undoName, null);
    }

    public static void updateCommentPositions(LayoutView panelView, Document2 doc, long start, long end) {
        if (!TextControl.isPresentationType(doc.getContentType())) {
            return;
        }
        SlideEditorHost pg = PGRenderUtils.getPresentationFromSheet(doc);
        if (pg == null) {
            return;
        }
        if ((doc.getContentType() == 10 || doc.getContentType() == 14) && TextControl.getTextHelper().hasCommentForPg(doc, start, end)) {
            if (PGRenderUtils.isSlideEditingView()) {
                ShapeObject commentObj = pg.getMediator().getView().getEditObject();
                if (commentObj.getObjectType() == 23) {
                    long commentStart = doc.getPosition(commentObj.getWpCommentStart());
                    long commentEnd = doc.getPosition(commentObj.getWpCommentEnd());
                    if (start <= commentStart && commentEnd <= end) {
                        pg.getMediator().stopAll();
                    }
                }
            }
            ShapeObject[] sobj = TextControl.getTextHelper().getWordCommentsForPG(doc, start, end);
            if (sobj == null) {
                return;
            }
            for (int i = 0; i < sobj.length; ++i) {
                FloatRectangle r = panelView.modelToView(doc.getPosition(sobj[i].getWpCommentEnd()), false,
                        FloatRectangle.getInstance());
                if (r != null) {
                    float x = r.getX();
                    float y = r.getY();
                    if (x < 0.0f) {
                        x = 0.0f;
                    }
                    sobj[i].setXY(x, y);
                    r.dispose();
                }
            }
        }
    }

    public static void applyToObjectsWithEdit(View panelView, ShapeObject[] selectedObj, AttributeSet2 attr2, int style, UndoManager undoMgr, String undoName, ECompoundEdit edit1) {
        if (selectedObj == null) {
            return;
        }
        DoorsSheet holder = selectedObj[0].getCellObjectSheet();
        SlideEditorHost pg = holder.getAppType() == 2 ? PGRenderUtils.getPresentationOf(holder) : null;
        String currentWorkbook = holder.getParent().getBookName().intern();
        String currentSheetName = (char)holder.getMainSheet().getID() + currentWorkbook;
        String[] workbook_sheet = new String[]{SSUndoManager.normalEdit + currentSheetName.intern()};
        TextRecalcEdit edit = new TextRecalcEdit(pg, selectedObj);
        if (undoMgr != null) {
            undoMgr.initActiveEdit(edit);
            edit.addEdit(new SolidObjectUndoKit(((EditHandler)panelView).getMediator(), selectedObj, 10, false, false, true));
        }
        edit.setBookSheetFlag(workbook_sheet);
        for (int i = 0; i < selectedObj.length; ++i) {
            if (selectedObj[i].isComposite()) {
                ShapeObject[] shapes = selectedObj[i].getSelectedObjects();
                if (shapes == null) {
                    shapes = selectedObj[i].getObjects();
                }
                for (int j = 0; j < shapes.length; ++j) {
                    ShapeEditor edit2 = shapes[j].getDataByPointer();
                    if (edit2 instanceof TextObjectEditor) {
                        TextControl.applyTextAttributes((TextObjectEditor)edit2, attr2, style);
                        ((EditHandler)panelView).recalcTextBox(shapes[j], 1);
                    }
                }
            } else {
                ShapeEditor edit2 = selectedObj[i].getDataByPointer();
                if (edit2 instanceof TextObjectEditor) {
                    TextObjectEditor t = (TextObjectEditor)edit2;
                    TextControl.applyTextAttributes(t, attr2, style);
                    t.dolayout();
                    ((EditHandler)panelView).recalcTextBox(selectedObj[i], 1);
                }
            }
            PasteLinkUtils.removeLinkFromCell(selectedObj[i]);
        }
        if (pg != null) {
            pg.getMediator().fireChangeEvent(selectedObj, -1);
        }
        ((EditHandler)panelView).getMediator().synchronizeState(selectedObj);
        if (undoMgr != null && edit1 == null) {
            undoMgr.fireUndoActionName(undoName);
        }
    }

    public static byte resolveLinkStyle(byte style, Element2 paraEle, Element2 lineEle, Document2 document) {
        if (document.getContentType() != 11) {
            STAttrStyleManager manager = document.getAttributeStyleManager();
            HyperLink link = manager.getHyperLink(paraEle.getAttributes());
            ActionInfo action = manager.getClickActionInfo(paraEle.getAttributes());
            ActionInfo moveAction = manager.getMoveActionInfo(paraEle.getAttributes());
            if (link != null || action != null && PgTextUtils.isActiveAction(action)
                    || moveAction != null && PgTextUtils.isActiveAction(moveAction)) {
                style = 2;
            }
        }
        return style;
    }

    public static void sortCommentList(ArrayList<Object> list, Document2 doc, long start) {
        if (list.size() > 0) {
            int size = list.size();
            ShapeObject[] out = new ShapeObject[size];
            for (int i = 0; i < list.size(); ++i) {
                out[i] = (ShapeObject)list.get(i);
            }
            PgTextUtils.sortCommentsByPosition(out, doc, start);
            list.clear();
            for (int i = 0; i < size; ++i) {
                list.add(out[i]);
            }
        }
    }

    public static void configureAttrFlags(AttrFilter f, int docType) {
        boolean defaultFlag = PgDefaults.isOption61Set();
        f.flag0 = true;
        f.flag1 = false;
        f.flag2 = true;
        f.flag3 = true;
        f.flag4 = true;
        f.flag5 = defaultFlag;
        f.flag6 = false;
        f.flag7 = true;
        f.flag8 = true;
        f.flag9 = true;
        f.flag10 = true;
        f.flag12 = true;
        f.flag13 = true;
        f.flag14 = false;
        f.flag15 = false;
        f.flag17 = true;
        f.flag18 = true;
        f.flag19 = false;
        f.flag20 = defaultFlag;
        f.flag21 = defaultFlag;
        f.flag24 = docType == 18 ? true : false;
        f.flag25 = false;
        f.flag26 = false;
        f.flag27 = docType == 18 ? true : false;
        f.flag28 = false;
        f.flag29 = true;
        f.flag30 = false;
        f.flag31 = false;
        f.flag38 = false;
        f.flag39 = false;
        f.flag40 = false;
        f.flag41 = false;
        f.flag42 = false;
        f.flag44 = false;
        f.flag45 = false;
        f.flag46 = false;
        f.flag47 = false;
        f.flag48 = false;
        f.flag49 = false;
        f.flag50 = false;
        f.flag51 = true;
        f.flag52 = false;
        f.flag53 = false;
        f.flag54 = false;
        f.flag55 = false;
        f.flag56 = false;
        f.flag57 = false;
        f.flag58 = false;
        f.flag59 = false;
        f.flag62 = false;
        f.flag63 = false;
        f.flag64 = false;
        f.flag65 = false;
        f.flag66 = false;
        f.flag67 = false;
        f.flag68 = false;
        f.flag69 = false;
        f.flag70 = false;
        f.flag71 = false;
        f.flag72 = docType == 18 ? true : false;
        f.flag73 = docType == 18 ? true : false;
        f.flag74 = false;
        f.flag75 = false;
        f.flag76 = false;
        f.flag77 = false;
        f.flag78 = false;
        f.flag79 = false;
        f.flag80 = false;
        f.flag81 = false;
        f.flag82 = false;
        f.flag83 = false;
        f.flag84 = false;
        f.flag85 = false;
        f.flag86 = false;
        f.flag87 = false;
        f.flag88 = false;
        f.flag89 = false;
        f.flag90 = false;
        f.flag91 = false;
        f.flag92 = false;
        f.flag93 = false;
        f.flag94 = false;
        f.flag95 = false;
        f.flag96 = false;
        f.flag97 = false;
        f.flag98 = false;
        f.flag99 = false;
        f.flag100 = false;
        f.flag101 = true;
        f.flag102 = true;
        f.elementType = docType;
    }

    // bubble sort of the comments by the position of their end mark
    public static ShapeObject[] sortCommentsByPosition(ShapeObject[] sobj, Document2 doc, long commentIndex) {
        if (sobj == null) {
            return null;
        }
        int len1 = 0;
        int j = sobj.length - 1;
        while (j > len1) {
            int i = j - 1;
            if (doc.getPosition(sobj[i].getWpCommentEnd()) > doc.getPosition(sobj[j].getWpCommentEnd())) {
                ShapeObject temp = sobj[i];
                sobj[i] = sobj[j];
                sobj[j] = temp;
            }
            int next = len1 + 1;
            if (j == next) {
                j = sobj.length - 1;
                len1 = next;
                continue;
            }
            --j;
        }
        return sobj;
    }

    public static void adjustFontSizes(Document2 doc, long start, long end, boolean grow) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        long runEnd = doc.getLeafEndOffset(start);
        long areaEndOffset = doc.getAreaEndOffset(start);
        ESimpleAttributeSet leafATTR = new ESimpleAttributeSet();
        long runStart = start;
        while (true) {
            if (runEnd >= end) {
                runEnd = end;
            }
            Element2 leaf = doc.getLeaf(runStart);
            Element2 paragraph = doc.getParagraph(runStart);
            float fontSize = manager.getFontSize(leaf.getAttributes(), paragraph.getAttributes());
            float newFontSize = adjustFontSizeStep(fontSize, grow);
            manager.setFontSize(leafATTR, newFontSize);
            manager.setFontSizeComplexText(leafATTR, newFontSize);
            if (end == paragraph.getEndOffset(doc) - 1L) {
                end += 1L;
            }
            // extend the run over the following leaves with the same font size
            while (true) {
                Element2 nextLeaf = doc.getLeaf(runEnd);
                Element2 nextParagraph = doc.getParagraph(runEnd);
                if (nextLeaf == null || nextParagraph == null || runEnd >= areaEndOffset || fontSize
                        != manager.getFontSize(nextLeaf.getAttributes(), nextParagraph.getAttributes())) {
                    break;
                }
                runEnd = doc.getLeafEndOffset(runEnd);
            }
            long runLimit;
            if (runEnd >= end) {
                runLimit = end;
            } else {
                runLimit = runEnd;
            }
            if (fontSize < 1638.0f && grow || fontSize > 1.0f && !grow) {
                doc.setLeafAttributes(runStart, runLimit - runStart, leafATTR);
            }
            if (runLimit >= end || runLimit >= areaEndOffset) {
                doc.getUpdatemanager().isSelectable(start, end, 2);
                return;
            }
            runEnd = doc.getLeafEndOffset(runLimit);
            runStart = runLimit;
        }
    }

    // changes the font sizes of a placeholder step by step until its text fits the box
    public static boolean fitTextToBox(ShapeObject holder, com.android.java.awt.geom.Rectangle2D writeBounds, int fitStyle, int auto, boolean isHorizontal) {
        int exactCnt = PGRenderUtils.isOddPlaceholderType(holder.getPlaceHolderType()) ? 1 : 10;
        int changeCnt = holder.getSizeChangeCount();
        if (changeCnt >= exactCnt && (fitStyle & 1) != 0 || changeCnt <= 0 && (fitStyle & 2) != 0) {
            return false;
        }
        com.android.java.awt.geom.RectangularShape textSize = holder.getDefaultTextSize();
        int size0 = (int)(isHorizontal ? writeBounds.getWidth() : writeBounds.getHeight());
        int size1 = (int)(isHorizontal ? textSize.getWidth() : textSize.getHeight());
        if (size0 == size1) {
            return false;
        }
        boolean isShrinkMode = size1 > size0;
        if (autoFitCount++ > 20) {
            Log.e("PTextUtil", "\u6587\u672c\u9002\u5e94\u6587\u672c\u6846 " + auto + isShrinkMode + size0 + size1);
            return false;
        }
        boolean stopAfterPass;
        if (auto != 1) {
            if (((fitStyle & 1) == 0 || isShrinkMode) && ((fitStyle & 2) == 0 || !isShrinkMode)) {
                return false;
            }
            stopAfterPass = false;
        } else {
            stopAfterPass = !isShrinkMode;
        }
        TextObjectEditor tobj = (TextObjectEditor)holder.getDataByPointer();
        SimpleTextView eWord = tobj.getEWord();
        eWord.finishComposingText();
        eWord.stopViewEvent();
        Document2 doc = eWord.getDocument();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        Element2 range = tobj.getRange();
        long runStart = range.getStartOffset(doc);
        long end = range.getEndOffset(doc);
        long runEnd = doc.getLeafEndOffset(runStart);
        ESimpleAttributeSet leafATTR = new ESimpleAttributeSet();
        boolean textAdjusted = false;
        boolean reachedOriginal = false;
        while (true) {
            long runLimit;
            if (runEnd >= end) {
                runLimit = end;
            } else {
                runLimit = runEnd;
            }
            Element2 leaf = doc.getLeaf(runStart);
            Element2 paragraph = doc.getParagraph0(runStart);
            AttributeSet2 curATTR = leaf.getAttributes();
            float fontSize = manager.getFontSize(curATTR, paragraph.getAttributes());
            if (fontSize <= 8.0f && !isShrinkMode) {
                if (runLimit < end) {
                    runEnd = doc.getLeafEndOffset(runLimit);
                    runStart = runLimit;
                    continue;
                }
            } else {
                float origFontSize = manager.getOriginalFontSize(curATTR);
                boolean change;
                if (!isShrinkMode && (origFontSize == 0.0f || changeCnt == 0)) {
                    // remember the size before the first shrink
                    ESimpleAttributeSet origATTR = new ESimpleAttributeSet();
                    manager.setOriginalFontSize(origATTR, fontSize);
                    doc.setLeafAttributes(runStart, runLimit - runStart, origATTR);
                    change = true;
                } else if (isShrinkMode && fontSize >= origFontSize && origFontSize > 0.0f) {
                    fontSize = origFontSize;
                    change = false;
                    reachedOriginal = true;
                } else {
                    change = true;
                }
                if (!change) {
                    if (runLimit < end) {
                        runEnd = doc.getLeafEndOffset(runLimit);
                        runStart = runLimit;
                        continue;
                    }
                } else {
                    float newFontSize = adjustFontSizeStep(fontSize, isShrinkMode);
                    if (isShrinkMode && newFontSize >= origFontSize && origFontSize > 0.0f) {
                        newFontSize = origFontSize;
                        reachedOriginal = true;
                    } else {
                        reachedOriginal = false;
                    }
                    manager.setFontSize(leafATTR, newFontSize);
                    manager.setFontSizeComplexText(leafATTR, newFontSize);
                    if (runLimit == paragraph.getEndOffset(doc) - 1L) {
                        runLimit += 1L;
                    }
                    doc.setLeafAttributes(runStart, runLimit - runStart, leafATTR);
                    textAdjusted = true;
                    if (runLimit < end) {
                        runEnd = doc.getLeafEndOffset(runLimit);
                        runStart = runLimit;
                        continue;
                    }
                }
            }
            break;
        }
        if (!textAdjusted) {
            eWord.startViewEvent();
            return false;
        }
        holder.setSizeChangeCount(isShrinkMode ? changeCnt - 1 : changeCnt + 1);
        eWord.startViewEvent();
        if (!stopAfterPass) {
            int nextAuto = isShrinkMode ? 1 : 2;
            PgTextUtils.fitTextToBox(holder, holder.getTextSize(), fitStyle, nextAuto, isHorizontal);
        }
        if (reachedOriginal) {
            holder.setSizeChangeCount(0);
        }
        return true;
    }

    public static void clearPgDefaultRanges(DoorsSheet book) {
        if (book == null) {
            return;
        }
        int cnt = book.getRowLength(48);
        for (int i = 0; i < cnt; ++i) {
            Object obj = book.getCellObject(48, i);
            if (obj instanceof TextObjectEditor) {
                TextObjectEditor edit = (TextObjectEditor)obj;
                ComposeElement pgDefaultRange = edit.getPgDefaultRange();
                if (pgDefaultRange != null && pgDefaultRange != edit.getRangeForFC()) {
                    pgDefaultRange.dispose();
                    edit.setPgDefaultRange(null);
                }
            }
        }
    }

    public static StringBuffer buildParagraphText(Document2 doc, long offset, String str) {
        Element2 paraEle = doc.getParagraph(offset);
        StringBuffer text;
        if (doc.getAttributeStyleManager().getParaLevel(paraEle) == 0) {
            char[] buff = str.toCharArray();
            PgTextUtils.normalizeLineBreaks(buff, true);
            String value = String.valueOf(buff);
            text = new StringBuffer(value);
        } else {
            char[] buff = str.toCharArray();
            PgTextUtils.normalizeLineBreaks(buff, false);
            String value = String.valueOf(buff);
            text = new StringBuffer(value);
        }
        return text;
    }

    public static final void collectParaStyles(DoorsWorkbook settings, Document2 doc, long offset, long len, DocumentMetadata ctx) {
        long last = offset + (len > 0L ? len - 1L : 0L);
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        ArrayList<Integer> baseIDs = ctx.getBasedStyleList();
        ArrayList<Integer> colorIDs = ctx.getStylecolList();
        ArrayList<Integer> directIndexList = ctx.getStyleListIndex();
        ArrayList<Integer> directNewIndexList = ctx.getStyleListNewIndex();
        while (offset <= last) {
            Element2 para = doc.getParagraph(offset);
            offset = para.getEndOffset(doc);
            int basedStyle = sm.getBasedStyle(para.getAttributes());
            if (!baseIDs.contains(basedStyle)) {
                short[] style = sm.getStyle(basedStyle);
                if (style != null) {
                    int effectID = sm.getAttribute(style, -307);
                    // merge the chain of parent styles
                    while (effectID != Integer.MIN_VALUE) {
                        short[] effect = sm.getStyle(effectID);
                        if (effect != null) {
                            style = AttributeUtil.mergeAttributes(effect, style);
                            effectID = sm.getAttribute(effect, -307);
                            continue;
                        }
                        effectID = Integer.MIN_VALUE;
                    }
                    short[] merged = AttributeUtil.removeAttr(style, -307);
                    boolean noList = ShortTableSearch.findValue(merged, -312) == 1;
                    int listIndex;
                    if (noList) {
                        listIndex = -1;
                    } else {
                        listIndex = ShortTableSearch.findValue(merged, -10);
                    }
                    int size = directIndexList.size();
                    int index = -1;
                    for (int i = 0; i < size; ++i) {
                        if (directIndexList.get(i).intValue() == listIndex) {
                            index = i;
                            break;
                        }
                    }
                    directIndexList.add(Integer.valueOf(listIndex));
                    Integer newCurStyleIndex;
                    if (index != -1) {
                        newCurStyleIndex = directNewIndexList.get(index);
                    } else {
                        int copied = -1;
                        if (emo.wp.funcs.list.AutoShapeUtil.isValidList(doc, listIndex)) {
                            copied = TextControl.getTextHelper().copyStyleForPG(doc, listIndex, ctx);
                        }
                        newCurStyleIndex = copied;
                    }
                    directNewIndexList.add(newCurStyleIndex);
                    int attrIndex = ElementUtil.getAttrLib(doc).addAttr(merged, 268435469);
                    int colorIndex = SharedAttrLib.mergeAttrIndexForMove(ElementUtil.getAttrLib(doc), settings.getSharedAttrLib(), 268435469, attrIndex, -1, 268435456);
                    baseIDs.add(Integer.valueOf(basedStyle));
                    colorIDs.add(Integer.valueOf(colorIndex));
                }
            }
        }
        int basedStyle = sm.getBasedStyle(doc.getParagraph(last).getAttributes());
        if (sm.getStyle(basedStyle) != null) {
            ctx.setLastParabaseStyle(basedStyle);
        }
    }

    public static void autoFitPlaceholder(ShapeObject editObj, com.android.java.awt.geom.Rectangle2D writeBounds, SimpleTextView app, boolean isText) {
        int phType = editObj.getPlaceHolderType();
        if (PGRenderUtils.isOddPlaceholderType(phType) && AutoFitOptions.isTitleAutoFit()
                || PGRenderUtils.isEvenPlaceholderType(phType) && AutoFitOptions.isBodyAutoFit()) {
            int flags = PgTextUtils.autoFitFlags;
            if ((flags & 1) == 0 && (flags & 2) == 0 || (flags & 1) != 0 && (flags & 2) != 0) {
                return;
            }
            autoFitCount = 0;
            if (PgTextUtils.fitTextToBox(editObj, writeBounds, flags, 0, isText)) {
                app.fireStatusEvent();
                long rs = app.getCaret().getDotOffset();
                long re = app.getDocument().getAreaEndOffset(rs);
                if (rs < re) {
                    app.getInputAttrManager().refresh();
                } else {
                    InputAttrManager ctrl2 = app.getInputAttrManager();
                    ctrl2.setInputSet((ESimpleAttributeSet)ctrl2.getAttributesAt(re - 1L));
                }
            }
        }
    }

    public static void refreshParaCollapse(SimpleTextView comp) {
        if (PgTextUtils.isNoteComponent(comp)) {
            PgTextUtils.getParaCollapseState(comp.getDocument());
        }
    }

    public static void applyFontColor(View panelView, ShapeObject[] selectedObj, EditorController mainModel, Color color, int schemeIndex, ECompoundEdit edit) {
        STAttrStyleManager local;
        boolean doStopEditAfterUpdate;
        if (PGTextUtils.findTextControl(selectedObj) == null) {
            if (selectedObj.length != 1) {
                return;
            }
            if (selectedObj[0].getShapeType() == 0) {
                return;
            }
            doStopEditAfterUpdate = PgTextUtils.applyObjectEdit(selectedObj[0], (SlideEditorHost)mainModel.getModel());
            SimpleTextView target = PGTextUtils.findTextControl(selectedObj);
            if (target == null) {
                return;
            }
            local = target.getDocument().getAttributeStyleManager();
        } else {
            local = TextControl.getStyleManager(mainModel);
            doStopEditAfterUpdate = false;
        }
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        local.setFontColorScheme(attr, schemeIndex);
        if (schemeIndex >= 0 && schemeIndex <= 7) {
            local.setFontColor(attr, null);
        } else {
            local.setFontColor(attr, color);
        }
        FillPaintKit.setTextFillType(attr, -1);
        FillPaintKit.setTextFillColor(attr, null);
        FillPaintKit.setTextEffectType(attr, -1);
        PgTextUtils.applyToObjectsWithEdit(panelView, selectedObj, attr, 0, TextControl.getUndoManager(mainModel), "\u5b57\u4f53\u989c\u8272", edit);
        if (mainModel.getModel() instanceof Presentation) {
            ((Presentation)mainModel.getModel()).getPresentationView();
        }
        if (doStopEditAfterUpdate) {
            mainModel.getView().beginEdit(false);
        }
        mainModel.fireChangeEvent(selectedObj, -1);
        if (doStopEditAfterUpdate) {
            mainModel.getView().stopEdit(selectedObj[0]);
        }
    }

    public static EIOCmpstFont deriveFontForSet(EIOCmpstFont font, Document2 doc, ESimpleAttributeSet leafATTR) {
        return PgTextUtils.deriveFontFromSet(font, doc, leafATTR, 0);
    }

    public static EIOCmpstFont deriveFontFromSet(EIOCmpstFont font, Document2 doc, ESimpleAttributeSet leafATTR, int charType) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        if (leafATTR == null) {
            return font;
        }
        String asciiFont = null;
        float fontSize = -1.0f;
        int emphasis = -1;
        if (leafATTR.isDefined(106) && charType != 1) {
            asciiFont = manager.getLatinName(leafATTR);
        }
        if (asciiFont != null) {
            if (asciiFont.equals("Symbol")) {
                font = FontCache.deriveCmpstFontFamily(font, asciiFont);
            } else {
                font = FontCache.deriveFontFamily(font, asciiFont);
            }
        }
        if (leafATTR.isDefined(-304)) {
            fontSize = manager.getFontSize(leafATTR);
        }
        if (fontSize > 0.0f) {
            font = (EIOCmpstFont)font.deriveFont(fontSize);
        }
        if (leafATTR.isDefined(-306) || leafATTR.isDefined(-305)) {
            emphasis = manager.getBoldItalicType(leafATTR);
        }
        return emphasis >= 0 ? (EIOCmpstFont)font.deriveFont(emphasis) : font;
    }

    public static ShapeObject findSlideHolderAt(Document2 doc, long anchor) {
        if ((doc.getContentType() == 10 || doc.getContentType() == 8) && ElementFactory.getAreaType(anchor) == 0L) {
            DoorsSheet holder = doc.getAuxSheet();
            SlideEditorHost pg = PGRenderUtils.getPresentationFromSheet(doc);
            int cols = holder.getColumnCount(49);
            for (int i = 0; i < cols; ++i) {
                Object obj = holder.getCellObject(49, i);
                if (obj != null) {
                    ShapeObject so = (ShapeObject)obj;
                    if (ShapeHelper.hasTextContent(so) && so.isSlideHolder() && so.getParent() != null && pg != null
                            && pg.getSlideIndex(so.getParent()) > -1) {
                        TextObjectEditor tObj = (TextObjectEditor)so.getDataByPointer();
                        ComposeElement range = tObj.getRange();
                        try {
                            Document2 doc2 = tObj.getEWord().getDocument();
                            long start = range.getStartOffset(doc2);
                            long end = range.getEndOffset(doc2);
                            if (start <= anchor && anchor < end) {
                                return so;
                            }
                        }
                        catch (Exception exception) {
                            // holders whose text cannot be read are skipped
                        }
                    }
                }
            }
        }
        return null;
    }

    public static int getRowPart(long row) {
        return (int)((row & 0xFFFFFFFFFFFFFFFL) >> 32);
    }

    // 0: all top level paragraphs expanded, 1: all collapsed, 2: mixed
    public static int getParaCollapseState(Document2 doc) {
        int nparas = doc.getParagraphCount0(0L);
        AttributeSet2 attr = doc.getParagraph0(0L, 0).getAttributes();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        int standard = sm.isParaCollapse(attr) ? 1 : 0;
        for (int i = 1; i < nparas; ++i) {
            AttributeSet2 atts = doc.getParagraph0(0L, i).getAttributes();
            if (sm.getParaLevel(atts) == 0 && standard != (sm.isParaCollapse(atts) ? 1 : 0)) {
                return 2;
            }
        }
        return standard ^ 1;
    }

    public static float adjustFontSizeStep(float fontSize, boolean grow) {
        if (grow) {
            if (fontSize >= 1.0f && fontSize < 10.0f) {
                fontSize += 1.0f;
            } else if (fontSize >= 10.0f && fontSize < 20.0f) {
                fontSize += 2.0f;
            } else if (fontSize >= 20.0f && fontSize < 48.0f) {
                fontSize += 4.0f;
            } else if (fontSize >= 48.0f && fontSize < 72.0f) {
                fontSize += 6.0f;
            } else if (fontSize >= 72.0f && fontSize < 96.0f) {
                fontSize += 8.0f;
            } else if (fontSize >= 96.0f && fontSize < 106.0f) {
                fontSize += 10.0f;
            } else if (fontSize >= 106.0f && fontSize < 117.0f) {
                fontSize += 11.0f;
            } else if (fontSize >= 117.0f && fontSize < 129.0f) {
                fontSize += 12.0f;
            } else if (fontSize >= 129.0f && fontSize < 142.0f) {
                fontSize += 13.0f;
            } else if (fontSize >= 142.0f && fontSize < 156.0f) {
                fontSize += 14.0f;
            } else if (fontSize >= 156.0f) {
                fontSize += 16.0f;
            }
            if (fontSize > 1638.0f) {
                fontSize = 1638.0f;
            }
        } else if (fontSize > 1.0f && fontSize <= 10.0f) {
            fontSize -= 1.0f;
        } else if (fontSize > 10.0f && fontSize <= 20.0f) {
            fontSize -= 2.0f;
        } else if (fontSize > 20.0f && fontSize <= 48.0f) {
            fontSize -= 4.0f;
        } else if (fontSize > 48.0f && fontSize <= 72.0f) {
            fontSize -= 6.0f;
        } else if (fontSize > 72.0f && fontSize <= 96.0f) {
            fontSize -= 8.0f;
        } else if (fontSize > 96.0f && fontSize <= 106.0f) {
            fontSize -= 10.0f;
        } else if (fontSize > 106.0f && fontSize <= 117.0f) {
            fontSize -= 11.0f;
        } else if (fontSize > 117.0f && fontSize <= 129.0f) {
            fontSize -= 12.0f;
        } else if (fontSize > 129.0f && fontSize <= 142.0f) {
            fontSize -= 13.0f;
        } else if (fontSize > 142.0f && fontSize <= 156.0f) {
            fontSize -= 14.0f;
        } else if (fontSize > 156.0f) {
            fontSize -= 16.0f;
        }
        return fontSize;
    }

    public static Color resolveFontColor(ESimpleAttributeSet leafATTR, Element2 element, Document2 doc) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int colorSchemeIndex = PgTextUtils.getColorSchemeIndex(doc, (ComposeElement)ElementFactory.findSection(doc, element.getStartOffset(doc)));
        SlideEditorHost pg = PGRenderUtils.getPresentationFromSheet(doc);
        ColorScheme scheme;
        if (pg != null) {
            scheme = (ColorScheme)pg.getMainSheet().getCellObject(36, colorSchemeIndex);
        } else {
            scheme = null;
        }
        int fontClrScheme = manager.getFontColorScheme(leafATTR);
        if (scheme == null) {
            ShapeObject dObj = PgTextUtils.findSolidObjectAtPosition(doc, element.getStartOffset(doc));
            if (dObj != null && dObj.getParent() != null) {
                scheme = dObj.getParent().getColorScheme();
            }
        }
        Color ret;
        if (scheme != null && fontClrScheme >= 0 && fontClrScheme <= 11) {
            ret = scheme.getOriginalValue(fontClrScheme);
        } else {
            ret = manager.getFontColor(leafATTR);
        }
        return ret == null ? PGRenderUtils.getTextColor(doc.getLeaf(element.getStartOffset(doc)).getAttributes(), element, doc, true) : ret;
    }

    public static SimpleTextView getNotePaneOf(SlideEditorHost pg) {
        if (pg != null) {
            return pg.getNotePane();
        }
        return null;
    }

    public static final short[] getCachedStyleArray(DoorsSheet csheet, int idx) {
        if (idx == 0) {
            idx = 1;
        }
        short[] styles = (short[])ElementUtil.getObject(csheet, 50, idx);
        if (idx != PgTextUtils.cachedStyleIndex || csheet != PgTextUtils.cachedSheet) {
            PgTextUtils.cachedStyleIndex = idx;
            PgTextUtils.cachedSheet = csheet;
        }
        return styles;
    }

    public static View getApplicationView() {
        return (View)MainApp.getInstance().getApplicationPane().getApplicationInfo(44, null);
    }

    public static float mapToStandardFontSize(float origSz) {
        float scale = Units.scale;
        float size;
        switch ((int)(origSz / scale + 0.55)) {
            case 6: {
                size = 9.0f;
                break;
            }
            case 7: {
                size = 11.0f;
                break;
            }
            case 8: {
                size = 12.0f;
                break;
            }
            case 9: {
                size = 13.0f;
                break;
            }
            case 10: {
                size = 15.0f;
                break;
            }
            case 11: {
                size = 17.0f;
                break;
            }
            case 12: {
                size = 19.0f;
                break;
            }
            case 13: {
                size = 20.0f;
                break;
            }
            case 14: {
                size = 22.0f;
                break;
            }
            case 15: {
                size = 23.0f;
                break;
            }
            case 16: {
                size = 25.0f;
                break;
            }
            case 17: {
                size = 27.0f;
                break;
            }
            case 18: {
                size = 28.0f;
                break;
            }
            case 19: {
                size = 30.0f;
                break;
            }
            case 20: {
                size = 31.0f;
                break;
            }
            case 21: {
                size = 33.0f;
                break;
            }
            case 22: {
                size = 35.0f;
                break;
            }
            case 23: {
                size = 36.0f;
                break;
            }
            case 24: {
                size = 38.0f;
                break;
            }
            case 25: {
                size = 39.0f;
                break;
            }
            case 26: {
                size = 41.0f;
                break;
            }
            case 27: {
                size = 43.0f;
                break;
            }
            case 28: {
                size = 45.0f;
                break;
            }
            case 29: {
                size = 46.0f;
                break;
            }
            case 30: {
                size = 47.0f;
                break;
            }
            case 31: {
                size = 49.0f;
                break;
            }
            case 32: {
                size = 51.0f;
                break;
            }
            case 33: {
                size = 52.0f;
                break;
            }
            case 34: {
                size = 54.0f;
                break;
            }
            case 35: {
                size = 55.0f;
                break;
            }
            case 36: {
                size = 57.0f;
                break;
            }
            case 37: {
                size = 59.0f;
                break;
            }
            case 38: {
                size = 60.0f;
                break;
            }
            case 39: {
                size = 62.0f;
                break;
            }
            case 40: {
                size = 63.0f;
                break;
            }
            case 41: {
                size = 65.0f;
                break;
            }
            case 42: {
                size = 67.0f;
                break;
            }
            case 43: {
                size = 68.0f;
                break;
            }
            case 44: {
                size = 70.0f;
                break;
            }
            case 45: {
                size = 71.0f;
                break;
            }
            case 46: {
                size = 73.0f;
                break;
            }
            case 47: {
                size = 75.0f;
                break;
            }
            case 48: {
                size = 76.0f;
                break;
            }
            case 49: {
                size = 78.0f;
                break;
            }
            case 50: {
                size = 79.0f;
                break;
            }
            case 51: {
                size = 81.0f;
                break;
            }
            case 52: {
                size = 83.0f;
                break;
            }
            case 53: {
                size = 84.0f;
                break;
            }
            case 54: {
                size = 86.0f;
                break;
            }
            case 55: {
                size = 87.0f;
                break;
            }
            case 56: {
                size = 89.0f;
                break;
            }
            case 57: {
                size = 91.0f;
                break;
            }
            case 58: {
                size = 92.0f;
                break;
            }
            case 59: {
                size = 94.0f;
                break;
            }
            case 60: {
                size = 95.0f;
                break;
            }
            case 61: {
                size = 97.0f;
                break;
            }
            case 62: {
                size = 99.0f;
                break;
            }
            case 63: {
                size = 100.0f;
                break;
            }
            case 64: {
                size = 102.0f;
                break;
            }
            case 65: {
                size = 103.0f;
                break;
            }
            case 66: {
                size = 105.0f;
                break;
            }
            case 67: {
                size = 107.0f;
                break;
            }
            case 68: {
                size = 108.0f;
                break;
            }
            case 69: {
                size = 110.0f;
                break;
            }
            case 70: {
                size = 111.0f;
                break;
            }
            case 71: {
                size = 113.0f;
                break;
            }
            case 72: {
                size = 115.0f;
                break;
            }
            case 73: {
                size = 116.0f;
                break;
            }
            case 74: {
                size = 118.0f;
                break;
            }
            case 75: {
                size = 119.0f;
                break;
            }
            case 76: {
                size = 121.0f;
                break;
            }
            case 77: {
                size = 123.0f;
                break;
            }
            case 78: {
                size = 124.0f;
                break;
            }
            case 79: {
                size = 126.0f;
                break;
            }
            case 80: {
                size = 127.0f;
                break;
            }
            case 81: {
                size = 129.0f;
                break;
            }
            case 82: {
                size = 131.0f;
                break;
            }
            case 83: {
                size = 132.0f;
                break;
            }
            case 84: {
                size = 134.0f;
                break;
            }
            case 85: {
                size = 135.0f;
                break;
            }
            case 86: {
                size = 137.0f;
                break;
            }
            case 87: {
                size = 139.0f;
                break;
            }
            case 88: {
                size = 140.0f;
                break;
            }
            case 89: {
                size = 142.0f;
                break;
            }
            case 90: {
                size = 143.0f;
                break;
            }
            case 91: {
                size = 145.0f;
                break;
            }
            case 92: {
                size = 147.0f;
                break;
            }
            case 93: {
                size = 148.0f;
                break;
            }
            case 94: {
                size = 150.0f;
                break;
            }
            case 95: {
                size = 151.0f;
                break;
            }
            case 96: {
                size = 153.0f;
                break;
            }
            case 97: {
                size = 155.0f;
                break;
            }
            case 98: {
                size = 156.0f;
                break;
            }
            case 99: {
                size = 158.0f;
                break;
            }
            case 100: {
                size = 159.0f;
                break;
            }
            case 101: {
                size = 161.0f;
                break;
            }
            case 102: {
                size = 163.0f;
                break;
            }
            case 103: {
                size = 164.0f;
                break;
            }
            case 104: {
                size = 166.0f;
                break;
            }
            case 105: {
                size = 167.0f;
                break;
            }
            case 106: {
                size = 169.0f;
                break;
            }
            case 107: {
                size = 171.0f;
                break;
            }
            case 108: {
                size = 172.0f;
                break;
            }
            case 109: {
                size = 174.0f;
                break;
            }
            case 110: {
                size = 175.0f;
                break;
            }
            case 111: {
                size = 177.0f;
                break;
            }
            case 112: {
                size = 179.0f;
                break;
            }
            case 113: {
                size = 180.0f;
                break;
            }
            case 114: {
                size = 182.0f;
                break;
            }
            case 115: {
                size = 183.0f;
                break;
            }
            case 116: {
                size = 185.0f;
                break;
            }
            case 117: {
                size = 187.0f;
                break;
            }
            case 118: {
                size = 188.0f;
                break;
            }
            case 119: {
                size = 190.0f;
                break;
            }
            case 120: {
                size = 191.0f;
                break;
            }
            case 121: {
                size = 193.0f;
                break;
            }
            case 122: {
                size = 195.0f;
                break;
            }
            case 123: {
                size = 196.0f;
                break;
            }
            case 124: {
                size = 198.0f;
                break;
            }
            case 125: {
                size = 199.0f;
                break;
            }
            case 126: {
                size = 201.0f;
                break;
            }
            case 127: {
                size = 203.0f;
                break;
            }
            case 128: {
                size = 204.0f;
                break;
            }
            case 129: {
                size = 206.0f;
                break;
            }
            case 130: {
                size = 207.0f;
                break;
            }
            case 131: {
                size = 209.0f;
                break;
            }
            case 132: {
                size = 211.0f;
                break;
            }
            case 133: {
                size = 212.0f;
                break;
            }
            case 134: {
                size = 214.0f;
                break;
            }
            case 135: {
                size = 215.0f;
                break;
            }
            case 136: {
                size = 217.0f;
                break;
            }
            case 137: {
                size = 219.0f;
                break;
            }
            case 138: {
                size = 220.0f;
                break;
            }
            case 139: {
                size = 222.0f;
                break;
            }
            case 140: {
                size = 223.0f;
                break;
            }
            case 141: {
                size = 225.0f;
                break;
            }
            case 142: {
                size = 227.0f;
                break;
            }
            case 143: {
                size = 228.0f;
                break;
            }
            case 144: {
                size = 230.0f;
                break;
            }
            case 145: {
                size = 231.0f;
                break;
            }
            case 146: {
                size = 233.0f;
                break;
            }
            case 147: {
                size = 235.0f;
                break;
            }
            case 148: {
                size = 236.0f;
                break;
            }
            case 149: {
                size = 238.0f;
                break;
            }
            case 150: {
                size = 239.0f;
                break;
            }
            case 151: {
                size = 241.0f;
                break;
            }
            case 152: {
                size = 243.0f;
                break;
            }
            case 153: {
                size = 244.0f;
                break;
            }
            case 154: {
                size = 246.0f;
                break;
            }
            case 155: {
                size = 247.0f;
                break;
            }
            case 156: {
                size = 249.0f;
                break;
            }
            case 157: {
                size = 251.0f;
                break;
            }
            case 158: {
                size = 252.0f;
                break;
            }
            case 159: {
                size = 254.0f;
                break;
            }
            case 160: {
                size = 255.0f;
                break;
            }
            case 161: {
                size = 257.0f;
                break;
            }
            case 162: {
                size = 259.0f;
                break;
            }
            case 163: {
                size = 260.0f;
                break;
            }
            case 164: {
                size = 262.0f;
                break;
            }
            case 165: {
                size = 263.0f;
                break;
            }
            case 166: {
                size = 265.0f;
                break;
            }
            case 167: {
                size = 267.0f;
                break;
            }
            case 168: {
                size = 268.0f;
                break;
            }
            case 169: {
                size = 270.0f;
                break;
            }
            case 170: {
                size = 271.0f;
                break;
            }
            case 171: {
                size = 273.0f;
                break;
            }
            case 172: {
                size = 275.0f;
                break;
            }
            case 173: {
                size = 276.0f;
                break;
            }
            case 174: {
                size = 278.0f;
                break;
            }
            case 175: {
                size = 279.0f;
                break;
            }
            case 176: {
                size = 281.0f;
                break;
            }
            case 177: {
                size = 283.0f;
                break;
            }
            case 178: {
                size = 284.0f;
                break;
            }
            case 179: {
                size = 286.0f;
                break;
            }
            case 180: {
                size = 287.0f;
                break;
            }
            case 181: {
                size = 289.0f;
                break;
            }
            case 182: {
                size = 290.0f;
                break;
            }
            case 183: {
                size = 292.0f;
                break;
            }
            case 184: {
                size = 294.0f;
                break;
            }
            case 185: {
                size = 295.0f;
                break;
            }
            case 186: {
                size = 297.0f;
                break;
            }
            case 187: {
                size = 299.0f;
                break;
            }
            case 188: {
                size = 300.0f;
                break;
            }
            case 189: {
                size = 302.0f;
                break;
            }
            case 190: {
                size = 303.0f;
                break;
            }
            case 191: {
                size = 305.0f;
                break;
            }
            case 192: {
                size = 307.0f;
                break;
            }
            case 193: {
                size = 308.0f;
                break;
            }
            case 194: {
                size = 310.0f;
                break;
            }
            case 195: {
                size = 311.0f;
                break;
            }
            case 196: {
                size = 313.0f;
                break;
            }
            case 197: {
                size = 315.0f;
                break;
            }
            case 198: {
                size = 316.0f;
                break;
            }
            case 199: {
                size = 318.0f;
                break;
            }
            case 200: {
                size = 319.0f;
                break;
            }
            default: {
                size = origSz / 0.64f;
            }
        }
        return size * (scale * 0.75f);
    }

    public static int getColorSchemeIndex(Document2 doc, Element2 paraEl) {
        if (doc != null && paraEl != null) {
            int colorSchemeIndex = doc.getAttributeStyleManager().getFontColorScheme(paraEl.getAttributes());
            if (colorSchemeIndex == Integer.MIN_VALUE) {
                Slide2 slide;
                if (doc.getContentType() != 10 && doc.getContentType() != 8) {
                    if (doc.getContentType() != 14) {
                        return colorSchemeIndex;
                    }
                    long offset = paraEl.getStartOffset(doc);
                    ShapeObject dg = PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), offset);
                    if (dg == null) {
                        return colorSchemeIndex;
                    }
                    slide = dg.getParent();
                    if (slide == null) {
                        return colorSchemeIndex;
                    }
                } else {
                    int outlineIndex = PgTextUtils.getOutlineIndex(doc, paraEl.getStartOffset(doc));
                    slide = PGRenderUtils.getPresentationFromSheet(doc).getSlide(outlineIndex);
                    if (slide == null) {
                        return colorSchemeIndex;
                    }
                }
                colorSchemeIndex = slide.getColorSchemeCol();
            }
            return colorSchemeIndex;
        }
        return 0;
    }

    public static Slide2 findSlideAt(Document2 doc, long anchor, boolean inclusive) {
        int contentType = doc.getContentType();
        Slide slide = null;
        int i = 0;
        if (contentType != 10 && doc.getContentType() != 8) {
            if (doc.getContentType() == 14) {
                ShapeObject so = PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), anchor);
                if (so != null) {
                    return so.getParent();
                }
            } else if (doc.getContentType() == 11) {
                ComposeElement note = (ComposeElement)ElementFactory.findSection(doc, anchor);
                Slide2[] slides = PGRenderUtils.getPresentationFromSheet(doc).getSlides();
                if (slides != null) {
                    for (; i < slides.length; ++i) {
                        if (((Slide)slides[i]).getNote() == note) {
                            return slides[i];
                        }
                    }
                }
            }
            return null;
        }
        int cnt = doc.getSectionCount(0L);
        int count = -1;
        DoorsSheet book = doc.getSysSheet();
        Presentation pre = (Presentation)PGRenderUtils.getPresentationOf(book);
        int outline = pre.getOutlineRow();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int pos = 0;
        for (int j = 0; j < cnt; ++j) {
            Element2 paraEle = ElementUtil.getElement(book, ((ComposeElement)ElementUtil.getElement(book, outline, j)).getStartRow(), 0);
            if (paraEle == null) {
                break;
            }
            int top = manager.getParaLevel(paraEle) == 0 ? 1 : 0;
            if (top != 0) {
                pos = count + 1;
                count = pos;
            }
            long startOffset = paraEle.getStartOffset(doc);
            if (inclusive ? anchor <= startOffset : anchor < startOffset) {
                pos = count > 0 ? count - top : count;
                break;
            }
        }
        return pos >= 0 ? pre.getSlide(pos) : slide;
    }

    // 0 when the slide background is a solid color other than white, otherwise -1
    public static int getBackgroundColorState(LayoutView view) {
        LayoutRoot root = view.getRoot();
        ShapeObject obj;
        if (root != null && root.getType() == 18) {
            obj = ((SimpleRootView)root).getOwnerShape();
        } else {
            obj = null;
        }
        if (obj == null) {
            return -1;
        }
        Slide2 slide = obj.getParent();
        if (slide == null) {
            return -1;
        }
        if (slide.getBackgroundFillType() == -1) {
            com.android.java.awt.Paint style = slide.getBackground(null, 0);
            if (style instanceof Color) {
                if (((Color)style).getRGB() == -1) {
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }
}

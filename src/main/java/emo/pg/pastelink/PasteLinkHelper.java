package emo.pg.pastelink;

import app.chart.ChartObject;
import app.content.ContentHolder;
import app.editor.EditHandler;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;
import app.slide.strings.HyperlinkStrings;
import app.doc.util.ShortTableSearch;

import com.android.java.awt.Dimension;

import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.Media;
import emo.commonkit.media.MediaFormats;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.ClipStyleUtil;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PStyle;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.LinkFactory;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.WPPasteLink;

import java.util.ArrayList;

public class PasteLinkHelper {
    public static void trimTrailingNewline(ComposeElement range, Document2 doc) {
        long end = range.getEndOffset(doc);
        long start = range.getStartOffset(doc);
        if (end - 2L >= start) {
            char ch = doc.getChar(end - 2L);
            if (ch == '\r' || ch == '\n') {
                doc.remove(end - 1L, 1L);
            }
        }
    }

    public static void clearNestedAssistant(ClipItem clipItem) {
        ContentHolder assistant = clipItem.getAssistant();
        if (assistant.getType() == 1) {
            clearAssistantLists((ContentHolder) assistant.getContent(34, (short) 111));
        }
    }

    public static void clearAssistantLists(ContentHolder nestedAssistant) {
        ((ArrayList) nestedAssistant.getContent(35)).clear();
        ((ArrayList) nestedAssistant.getContent(36)).clear();
    }

    public static void checkPresentationFocus(Presentation presentation) {
        PresentationView pView = presentation.getPresentationView();
        int focus = pView.getCurrentFocusView();
        if (focus != 2) {
        }
    }

    public static void fireRangeInsertUpdate(WPDocument doc, long start, long end) {
        if (start == end) {
            return;
        }
        ChangeEvent ce = new ChangeEvent(doc, start, end - start, 1, 0);
        int startRow = ElementFactory.getParagraphRow(doc, start);
        int startCol = doc.getIterator(start).getRangeIndex(start);
        long last = end - 1L;
        int endRow = ((ComposeElement) ElementFactory.findSection(doc, last)).getEndParaRow(doc);
        int compID = startRow - ElementFactory.getParagraphIndex(doc, start);
        ArrayList<Element2> al = new ArrayList<Element2>();
        DoorsSheet sheet = doc.getSysSheet();
        for (int i = startRow; i < endRow; ++i) {
            Element2 de = ElementUtil.getElement(sheet, i, 0);
            if (de == null) continue;
            al.add(de);
        }
        Element2[] del = al.toArray(new Element2[0]);
        ce.addChange(new ComposeState(doc, startRow, compID, new Element2[0], del));
        al.clear();
        int endCol = doc.getIterator(last).getRangeIndex(last);
        int outline = PGRenderUtils.getPresentationFromSheet(doc).getOutlineRow();
        for (int col = startCol; col <= endCol; ++col) {
            Element2 de = ElementUtil.getElement(sheet, outline, col);
            if (de == null) continue;
            al.add(de);
        }
        Element2[] columns = al.toArray(new Element2[0]);
        al.clear();
        ce.addChange(new ComposeState(doc, outline, startCol, (short) 101, new Element2[0], columns, new Element2[0]));
        doc.fireInsertUpdate(ce);
    }

    public static String getNonEmptyString(ClipItem clipItem) {
        String pasteStr = clipItem.toString();
        if (pasteStr != null && pasteStr.length() == 0) {
            pasteStr = null;
        }
        return pasteStr;
    }

    public static Object getCellValueFromClip(ClipItem clipItem) {
        if (clipItem.getSourceObjectType() != 0) {
            return null;
        }
        int[][][] roots = clipItem.getRoots();
        if (roots != null && roots.length <= 1) {
            int[][] rootRow = roots[0];
            if (rootRow != null && rootRow.length <= 1) {
                int[] ss = rootRow[0];
                CellModel[][] cs = (CellModel[][]) clipItem.getAssistant().getContent(5);
                Object cell = cs != null ? cs[0][0] : clipItem.getRootObject(ss[2], ss[0], ss[3], ss[4]);
                if (cell instanceof CellModel) {
                    return ((CellModel) cell).getCellValue();
                }
            }
        }
        return null;
    }

    // Counts the diagonal steps from the reference shape that are already taken by other shapes.
    private static int computeStepCount(ShapeObject from, ShapeObject[] others, float step) {
        float fx = from.getX();
        float fy = from.getY();
        int last = -1;
        int result = 0;
        while (true) {
            boolean occupied = false;
            for (int i = 0; i < others.length; ++i) {
                float dx = others[i].getX() - fx;
                float offset = result * step;
                if (Math.abs(dx - offset) < 1.0f && Math.abs(others[i].getY() - fy - offset) < 1.0f) {
                    last = i;
                    occupied = true;
                    break;
                }
            }
            if (!occupied) {
                break;
            }
            ++result;
        }
        if (last < others.length - 1 && last >= 0) {
            float lx1 = others[last].getX();
            float ly1 = others[last].getY();
            float lx2 = others[last + 1].getX();
            float ly2 = others[last + 1].getY();
            if (lx2 < lx1 && ly2 < ly1) {
                ShapeObject[] remain = new ShapeObject[others.length - last - 1];
                System.arraycopy(others, last + 1, remain, 0, remain.length);
                int count = PasteLinkHelper.computeStepCountFrom(from, remain, step);
                if (count >= 0) {
                    result = count;
                }
            }
        }
        return result;
    }

    // Like computeStepCount, but first looks for a shape lying on the diagonal grid; -1 if there is none.
    private static int computeStepCountFrom(ShapeObject from, ShapeObject[] others, float step) {
        boolean find = false;
        float fx = from.getX();
        float fy = from.getY();
        int result = 0;
        int i = 0;
        while (i < others.length) {
            float ex = others[i].getX();
            float ey = others[i].getY();
            if (ex >= fx && ey >= fy) {
                float dx = (ex - fx) / step + 0.005f;
                float dy = (ey - fy) / step + 0.005f;
                result = (int) dx;
                if (dx - result < 0.1 && dy - (int) dy < 0.1) {
                    find = true;
                    break;
                }
            }
            ++i;
        }
        if (!find) {
            return -1;
        }
        int last = -1;
        while (true) {
            boolean occupied = false;
            for (int j = i; j < others.length; ++j) {
                float dx = others[j].getX() - fx;
                float offset = result * step;
                if (Math.abs(dx - offset) < 1.0f && Math.abs(others[j].getY() - fy - offset) < 1.0f) {
                    last = j;
                    occupied = true;
                    break;
                }
            }
            if (!occupied) {
                break;
            }
            ++result;
        }
        if (last < others.length - 1 && last >= 0) {
            float lx1 = others[last].getX();
            float ly1 = others[last].getY();
            float lx2 = others[last + 1].getX();
            float ly2 = others[last + 1].getY();
            if (lx2 < lx1 && ly2 < ly1) {
                ShapeObject[] remain = new ShapeObject[others.length - last - 1];
                System.arraycopy(others, last + 1, remain, 0, remain.length);
                int count = PasteLinkHelper.computeStepCountFrom(from, remain, step);
                if (count >= 0) {
                    result = count;
                }
            }
        }
        return result;
    }

    public static boolean copySharedFonts(DoorsWorkbook source, DoorsWorkbook target) {
        if (source == null || target == null) {
            return false;
        }
        SharedAttrLib al1 = source.getSharedAttrLib();
        SharedAttrLib al2 = target.getSharedAttrLib();
        if (al1 == null || al2 == null) {
            return false;
        }
        FontInfo[] fis = al1.getFonts();
        boolean copy = false;
        int i = 0;
        while (fis != null && i < fis.length) {
            if (fis[i] != null) {
                FontInfo fi = (FontInfo) fis[i].clone();
                if (fi != null) {
                    FontUtil.addFont(al2, fi);
                    copy = true;
                }
            }
            ++i;
        }
        return copy;
    }

    public static ShapeObject insertTextIntoNewBox(Presentation presentation, PresentationMediator mediator, String text) {
        ShapeObject po = PasteLinkHelper.createTextBoxObject(presentation, mediator);
        TextObject to = (TextObject) po.getDataByPointer();
        SimpleTextView tv = to.getEWord();
        Document2 doc = tv.getDocument();
        long start = to.getRange().getStartOffset(doc);
        tv.insertString(start, text, null);
        return po;
    }

    /** Clears the shape selection of the presentation's slide view before a paste places new shapes. */
    public static void deselectAll(Presentation presentation) {
        presentation.getMediator().deSelectAll(false);
    }

    public static void ensureSlideExists(Presentation presentation) {
        PresentationView pView = presentation.getPresentationView();
        int focus = pView.getCurrentFocusView();
        if (focus == 1 && presentation.getSlideCount() == 0) {
            PModelUtil.insertOneSlide(presentation, 0, false);
        }
    }

    public static boolean isPastableObject(Object o) {
        if (o instanceof Media || o instanceof Picture || o instanceof ChartObject || o instanceof LinkRangeModel) {
            return true;
        }
        return false;
    }

    public static boolean hasLinkedPicture(Presentation presentation, ShapeObject object, DoorsSheet sheet, ClipItem clipItem) {
        PresentationView pView = presentation.getPresentationView();
        int focus = pView.getCurrentFocusView();
        if (focus != 2 && focus != 1 && focus != 0 && focus != 5 && focus != 6) {
            return false;
        }
        if (object.getObjectType() == 11 && object.getPlaceHolderType() == 0) {
            ShapeEditor po = object.getDataByPointer();
            if (po != null && (po instanceof Picture || po instanceof SlidePreview && ((SlidePreview) po).getType() == 0)) {
                Object pl = sheet.getCellObject(object.getLinkRow(), object.getLinkCol());
                if (pl instanceof PasteLink) {
                    return PasteLinkHelper.isLinkedSlideSource((PasteLink) pl, presentation);
                }
                return false;
            }
            return false;
        }
        if (object.isComposite()) {
            ShapeObject[] objects = object.getObjects();
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i].getObjectType() != 11 || objects[i].getPlaceHolderType() != 0) continue;
                ShapeEditor po = objects[i].getDataByPointer();
                if (po == null || !(po instanceof Picture || po instanceof SlidePreview && ((SlidePreview) po).getType() == 0)) continue;
                Object o = sheet.getCellObject(objects[i].getLinkRow(), objects[i].getLinkCol());
                if (o instanceof PasteLink) {
                    return PasteLinkHelper.isLinkedSlideSource((PasteLink) o, presentation);
                }
            }
        }
        return false;
    }

    private static boolean isLinkedSlideSource(PasteLink obj, Presentation presentation) {
        DoorsSheet mainSheet = presentation.getMainSheet();
        DoorsWorkbook workbook = mainSheet.getParent();
        if (workbook.getBookName().equals(obj.getSourceBinderName())) {
            RangeLinkable pasteLink = workbook.getLinkManager().getSourceLinkOf(obj, false);
            if (pasteLink != null && pasteLink.getLinkType() == 11) {
                return PasteLinkHelper.isLinkSourceOnSlide(pasteLink, presentation);
            }
        } else {
            DoorsWorkbook workbook2 = DoorsRegistry.findBook(obj.getSourceBinderName());
            if (workbook2 != null) {
                RangeLinkable pasteLink = workbook2.getLinkManager().getSourceLinkOf(obj, false);
                if (pasteLink != null && pasteLink.getLinkType() == 11) {
                    return PasteLinkHelper.isLinkSourceOnSlide(pasteLink, presentation);
                }
            }
        }
        return false;
    }

    public static ShapeObject createTextBoxFromClip(Presentation presentation, ClipItem pasteObject) {
        ShapeObject object = presentation.getMediator().getSolidObject(7);
        SharedAttrLib library = object.getShareAttLib();
        int textAttRow = object.getTextAttRow();
        int wrapRef = TextAttrUtil.setWordWrap(library, textAttRow, object.getTextAttLib(), true);
        int fitRef = TextAttrUtil.setAutoFit(library, textAttRow, wrapRef, true);
        int leftRef = TextAttrUtil.setLeftInset(library, textAttRow, fitRef, 0.0f);
        int rightRef = TextAttrUtil.setRightInset(library, textAttRow, leftRef, 0.0f);
        int topRef = TextAttrUtil.setTopInset(library, textAttRow, rightRef, 0.0f);
        int bottomRef = TextAttrUtil.setBottomInset(library, textAttRow, topRef, 0.0f);
        int shrinkRef = TextAttrUtil.setShrinkText(library, textAttRow, bottomRef, false);
        object.setPGFreeTable(true);
        object.setTextAttLib(shrinkRef);
        Dimension screenSize = presentation.getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;
        com.android.java.awt.geom.RectangularShape bounds = new com.android.java.awt.geom.Rectangle2D.Double(width * 0.05F, height * 0.2335958F,
                width * 0.9003937F, height * 0.6603675F);
        object.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
        TextObject textObject = (TextObject) object.getDataByPointer();
        SimpleTextView textView = textObject.getEWord();
        Document2 document = textView.getDocument();
        ComposeElement composeElement = textObject.getRange();
        PasteLinkHelper.applyTableActionPaste(textView, pasteObject, document, composeElement.getStartOffset(document));
        ((WPDocument) document).removeLastPara(composeElement);
        UndoEdit2 undo = textView.getUndoManager().getActiveUndoEdit();
        if (undo instanceof TextRecalcEdit) {
            ((TextRecalcEdit) undo).addObject(new ShapeObject[]{object});
        }
        PasteLinkHelper.refreshObjectLayout(textObject);
        ViewChange.doLayout(object, presentation.getMediator().getView());
        float w = object.getWidth();
        float h = object.getHeight();
        object.setXY((float) (screenSize.getWidth() - w) / 2.0F, (float) (screenSize.getHeight() - h) / 2.0F);
        return object;
    }

    private static void applyTableActionPaste(SimpleTextView textView, ClipItem pasteObject, Document2 doc, long start) {
        textView.getTableManager().getTableActionManager().pasteTable(textView, pasteObject, doc, start);
    }

    public static ShapeObject createPastedTextBox(Presentation presentation, ClipItem pasteObject, int option) {
        ShapeObject object = presentation.getMediator().getSolidObject(7);
        SharedAttrLib library = object.getShareAttLib();
        int textAttRow = object.getTextAttRow();
        int wrapRef = TextAttrUtil.setWordWrap(library, textAttRow, object.getTextAttLib(), true);
        int fitRef = TextAttrUtil.setAutoFit(library, textAttRow, wrapRef, true);
        int leftRef = TextAttrUtil.setLeftInset(library, textAttRow, fitRef, 0.0f);
        int rightRef = TextAttrUtil.setRightInset(library, textAttRow, leftRef, 0.0f);
        int topRef = TextAttrUtil.setTopInset(library, textAttRow, rightRef, 0.0f);
        int bottomRef = TextAttrUtil.setBottomInset(library, textAttRow, topRef, 0.0f);
        int shrinkRef = TextAttrUtil.setShrinkText(library, textAttRow, bottomRef, false);
        object.setPGFreeTable(true);
        object.setTextAttLib(shrinkRef);
        Dimension screenSize = presentation.getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;
        com.android.java.awt.geom.RectangularShape bounds = new com.android.java.awt.geom.Rectangle2D.Double(width * 0.05F, height * 0.2335958F,
                width * 0.9003937F, height * 0.6603675F);
        object.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
        TextObject textObject = (TextObject) object.getDataByPointer();
        SimpleTextView textView = textObject.getEWord();
        Document2 document = textView.getDocument();
        ComposeElement composeElement = textObject.getRange();
        long start = composeElement.getStartOffset(document);
        PasteLinkHelper.applyColorSchemeToElement(presentation, document, composeElement);
        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(object);
        ((PListHandler) document.getHandler(5)).setCacheListID(true);
        boolean undoing = PasteLinkFlags.getUndoing();
        if (option == 0) {
            PasteLinkFlags.setUndoing(true);
        }
        PasteLinkHelper.applyTableActionInsert(textView, pasteObject, document, start);
        if (pasteObject.getSourceApplicationType() == 2) {
            PGPaste.replaceHeaderFooter(null, textView.getDocument(), start, composeElement.getEndOffset(document) - 1L, presentation.getViewIndex() == 0 ? presentation.getCurrentSlide() : (presentation.getViewIndex() == 9 ? presentation.getCurNotePage() : presentation.getCurMainMaster()));
        }
        ((PListHandler) document.getHandler(5)).setCacheListID(false);
        ((WPDocument) document).removeLastPara(composeElement);
        UndoEdit2 undo = textView.getUndoManager().getActiveUndoEdit();
        if (undo instanceof TextRecalcEdit) {
            ((TextRecalcEdit) undo).addObject(new ShapeObject[]{object});
        }
        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
        if (option == 0) {
            PasteLinkFlags.setUndoing(undoing);
            PasteLinkHelper.resetTextAttributes(textObject);
        }
        PasteLinkHelper.applyPlaceholderStyle(presentation, object);
        return object;
    }

    public static void pasteParagraphStyles(TextObject textObject, ContentHolder effect) {
        SimpleTextView textView = textObject.getEWord();
        Document2 document = textView.getDocument();
        ComposeElement composeElement = textObject.getRange();
        long start = composeElement.getStartOffset(document);
        ArrayList<Element2> list = new ArrayList<Element2>();
        Element2[] cs = ElementFactory.getParagraphsOf(document, composeElement);
        for (int i = 0; i < cs.length; ++i) {
            list.add(cs[i]);
            long s = cs[i].getStartOffset(document);
            long e = cs[i].getEndOffset(document);
            for (long j = s; j < e; j = document.getLeafEndOffset(j)) {
                list.add(document.getLeaf(j));
            }
        }
        Element2[] eles = list.toArray(new Element2[0]);
        list.clear();
        PModelUtil.pasteParaStyleForPG(document, eles, effect, start);
        for (int i = 0; i < eles.length; ++i) {
            PModelUtil.changePasteElement2(eles[i], document, effect);
        }
    }

    protected static boolean isEmptyAssistant(ClipItem pasteObject) {
        ContentHolder assistant = pasteObject.getAssistant();
        int type = assistant.getType();
        boolean empty = false;
        if (type == 0) {
            SpreadsheetBook sheet = (SpreadsheetBook) assistant.getContent(6);
            if (sheet == null || sheet.getParent() == null) {
                empty = true;
            }
        }
        return empty;
    }

    public static Object[] createObjectsFromClip(PresentationMediator mediator, ClipItem pasteObject, Presentation presentation) {
        if (PasteLinkHelper.isEmptyAssistant(pasteObject)) {
            return null;
        }
        DoorsWorkbook dataHolder = pasteObject.getDataBinder();
        DoorsSheet sheet = presentation.getAuxSheet();
        int[][][] sourceRange = pasteObject.getRoots();
        if (sourceRange == null) {
            return null;
        }
        int[][] obArr = sourceRange[0];
        int length = obArr.length;
        ArrayList<ShapeObject> shapes = new ArrayList<ShapeObject>();
        ArrayList<ShapeObject> targetShape = new ArrayList<ShapeObject>();
        ContentHolder[] contentHolders = pasteObject.getTextObjectNodes();
        int contentIndex = 0;
        for (int i = 0; i < length; ++i) {
            int[] objPosition = obArr[i];
            if (objPosition == null) continue;
            int type = objPosition[1];
            int sourceSheetID = objPosition[2];
            int rows = objPosition[3];
            int cols = objPosition[4];
            DoorsSheet sourceSheet = dataHolder.getDoorsSheet(sourceSheetID);
            ShapeObject object;
            if (type == 65536) {
                int columns = AttrUtil.copyCellObject(sourceSheet, objPosition[3], objPosition[4], sheet, objPosition[3], -1, 536870912);
                object = mediator.getSolidObject((ShapeEditor) sheet.getAuxSheet().getCellObject(objPosition[3], columns));
                int column = sheet.setCellObject(49, object);
                shapes.add(object);
                Dimension size = presentation.getScreenSize();
                object.setBounds((size.width - 500.0f) / 2.0f, (size.height - 500.0f) / 2.0f, 500.0f, 500.0f);
                object.setColumnNumber(column);
            } else {
                if (type != 1769472) continue;
                shapes.add((ShapeObject) sourceSheet.getCellObject(rows, cols));
                int columns = AttrUtil.copyCellObject(sourceSheet, rows, cols, sheet, 49, -1, 536870912);
                object = (ShapeObject) sheet.getCellObject(49, columns);
                if (object == null) continue;
                object.setColumnNumber(columns);
            }
            targetShape.add(object);
            object.setApplicationType(2);
            PasteLinkHelper.resetAttributeLibs(object);
            ShapeEditor ob = object.getDataByPointer();
            object.setPositionID(Integer.MAX_VALUE);
            if (ob instanceof TextObject) {
                TextObject textObj = (TextObject) ob;
                textObj.setEditorType(14);
                Document2 doc = textObj.getEWord().getDocument();
                ComposeElement range = textObj.getRange();
                doc.paste(contentHolders[contentIndex], range);
                ESimpleAttributeSet intervalEffect = new ESimpleAttributeSet();
                STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
                styleManager.setFontSize(intervalEffect, 10.5f);
                styleManager.setFontSizeComplexText(intervalEffect, 10.5f);
                PasteLinkHelper.applyAttributesToRange(textObj, intervalEffect, 2);
                ++contentIndex;
                ShapeFunctions.updateShape(object);
            } else if (object.isComposite()) {
                ShapeObject[] subObject = object.getObjects();
                for (int j = 0; j < subObject.length; ++j) {
                    subObject[j].setTextSize(null);
                    subObject[j].setPositionID(Integer.MAX_VALUE);
                    ShapeEditor cn = subObject[j].getDataByPointer();
                    if (cn instanceof TextObject) {
                        TextObject co = (TextObject) cn;
                        co.setEditorType(14);
                        Document2 cDoc = co.getEWord().getDocument();
                        ComposeElement cRange = co.getRange();
                        cDoc.paste(contentHolders[contentIndex], cRange);
                        ESimpleAttributeSet cAttr = new ESimpleAttributeSet();
                        STAttrStyleManager cStyle = (WPStyleManager) cDoc.getAttributeStyleManager();
                        cStyle.setFontSize(cAttr, 10.5f);
                        cStyle.setFontSizeComplexText(cAttr, 10.5f);
                        PasteLinkHelper.applyAttributesToRange(co, cAttr, 2);
                        ++contentIndex;
                    }
                    ShapeFunctions.updateShape(subObject[j]);
                }
            } else {
                ShapeFunctions.updateShape(object);
            }
            if (object.isComposite()) {
                ShapeObject[] subObject = object.getObjects();
                for (int j = 0; j < subObject.length; ++j) {
                    subObject[j].setTextSize(null);
                }
            } else {
                object.setTextSize(null);
            }
        }
        ShapeObject[] shapeArray = shapes.toArray(new ShapeObject[0]);
        ShapeObject[] targetArray = targetShape.toArray(new ShapeObject[0]);
        if (targetArray != null && targetArray.length > 0) {
            ShapeHandleUtil.rebindConnectors(shapeArray, targetArray);
        }
        return new Object[]{shapeArray, targetArray};
    }

    public static ShapeObject createObjectFromClipRoot(Presentation presentation, ClipItem pasteObject) {
        if (pasteObject.getSourceObjectType() != 0) {
            return null;
        }
        ShapeObject po = null;
        int[][][] sourceRange = pasteObject.getRoots();
        if (sourceRange != null && sourceRange.length <= 1) {
            int[][] rootRow = sourceRange[0];
            if (rootRow != null && rootRow.length <= 1) {
                int[] objPosition = rootRow[0];
                CellModel[][] cs = (CellModel[][]) pasteObject.getAssistant().getContent(5);
                CellModel firstCell = null;
                if (cs != null) {
                    firstCell = cs[0][0];
                } else {
                    Object obj = pasteObject.getRootObject(objPosition[2], objPosition[0], objPosition[3], objPosition[4]);
                    if (obj instanceof CellModel) {
                        firstCell = (CellModel) obj;
                    }
                }
                Worksheet sheet = pasteObject.getDataBinder().getSheet(objPosition[2]);
                if (firstCell != null) {
                    po = PasteLinkHelper.createObjectFromClipData(firstCell.getCellValue(), pasteObject, (DoorsSheet) sheet, presentation);
                }
            }
        }
        return po;
    }

    private static void applyTableActionInsert(SimpleTextView textView, ClipItem pasteObject, Document2 doc, long start) {
        textView.getTableManager().getTableActionManager().pasteTable(textView, pasteObject, doc, start);
    }

    public static UndoEdit2 createPasteUndoEdit(Presentation presentation, ContentHolder as) {
        DoorsSheet sheet = presentation.getAuxSheet();
        PresentationMediator mediator = presentation.getMediator();
        ECompoundEdit ce = new ECompoundEdit();
        int[][] rspire = (int[][]) as.getContent(37);
        if (rspire != null) {
            int len = rspire.length;
            if (len != 0) {
                for (int i = 0; i < len; ++i) {
                    int[] rspireObj = rspire[i];
                    int row = rspireObj[3];
                    int col = rspireObj[4];
                    DoorsSheet sourceSheet = ((DoorsWorkbook) as.getContent(30)).getDoorsSheet(rspireObj[2]);
                    if (rspireObj[1] != 4325376) continue;
                    Object cell = ElementUtil.getObject(sourceSheet, row, col);
                    if (!(cell instanceof Text)) continue;
                    UndoEdit2 edit = PasteLinkHelper.createTextLinkEdit(sourceSheet, mediator, sheet, (Text) cell);
                    if (edit == null) continue;
                    ce.addEdit(edit);
                }
            }
        }
        if (!ce.isEmpty()) {
            ce.end();
            return ce;
        }
        return null;
    }

    public static ShapeObject[] createTextObjectsFromAssistant(Presentation presentation, ContentHolder as, ArrayList<ShapeObject> sourceShapeList) {
        DoorsSheet sheet = presentation.getAuxSheet();
        ArrayList<ShapeObject> pasteObject = new ArrayList<ShapeObject>();
        ContentHolder[] rspire = (ContentHolder[]) as.getContent(38);
        int[][] spire = (int[][]) as.getContent(39);
        if (spire != null) {
            int len = spire.length;
            if (len != 0) {
                int contentIndex = 0;
                for (int i = 0; i < len; ++i) {
                    int[] spireObj = spire[i];
                    int row = spireObj[3];
                    int col = spireObj[4];
                    DoorsSheet sourceSheet = ((DoorsWorkbook) as.getContent(30)).getDoorsSheet(spireObj[2]);
                    if (spireObj[1] != 1769472) continue;
                    ShapeObject target = (ShapeObject) sourceSheet.getAuxSheet().getCellObject(row, col);
                    int columns = AttrUtil.copyCellObject(sourceSheet.getAuxSheet(), row, col, sheet, 49, -1, 536870912);
                    ShapeObject ob = (ShapeObject) sheet.getCellObject(49, columns);
                    ob.setColumnNumber(columns);
                    contentIndex = PasteLinkHelper.pasteObjectContent(presentation, ob, target, rspire, contentIndex);
                    sourceShapeList.add(target);
                    pasteObject.add(ob);
                }
            }
        }
        if (pasteObject.size() > 0) {
            return pasteObject.toArray(new ShapeObject[0]);
        }
        return null;
    }

    public static ShapeObject[] createObjectsFromSolidRoots(Presentation presentation, ContentHolder effect) {
        DoorsSheet sheet = presentation.getAuxSheet();
        GraphicsMediator mediator = presentation.getMediator();
        ArrayList<ShapeObject> objectArray = new ArrayList<ShapeObject>();
        int[][] rspire = (int[][]) effect.getContent(37);
        if (rspire != null) {
            int len = rspire.length;
            if (len != 0) {
                for (int i = 0; i < len; ++i) {
                    int[] rspireObj = rspire[i];
                    int row = rspireObj[3];
                    int col = rspireObj[4];
                    DoorsSheet sourceSheet = ((DoorsWorkbook) effect.getContent(30)).getDoorsSheet(rspireObj[2]);
                    if (rspireObj[1] != 4259840) continue;
                    Object cell = ElementUtil.getObject(sourceSheet, row, col);
                    if (!(cell instanceof ParagraphElement)) continue;
                    AbstractDoorsObject pe = (ParagraphElement) cell;
                    short[] effectCode = sourceSheet.getParent().getSharedAttrLib().attrs(268435469, pe.getSharedAttrIndex());
                    if (ShortTableSearch.findValue(effectCode, -311) != -48) continue;
                    int index = ShortTableSearch.findValue(effectCode, -48);
                    if (index < 0) continue;
                    int newRow = AttrUtil.copyCellObject(sourceSheet.getAuxSheet(), 91, index, sheet, 91, -1, 536870912);
                    SheetTableView mediaObj = (SheetTableView) sheet.getCellObject(91, newRow);
                    sheet.modifyCellObject(91, newRow, null);
                    ShapeObject object = mediator.getSolidObject(mediaObj);
                    object.setFillAttLib(object.getFillInfo().setVisible(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
                    object.setLineOtherLib(object.getLineInfo().setVisible(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));
                    object.setBounds(presentation.getScreenSize().width / 4, presentation.getScreenSize().height / 4, 500.0f, 200.0f);
                    object.setColumnNumber(sheet.setCellObject(49, object));
                    objectArray.add(object);
                }
            }
        }
        if (objectArray.size() > 0) {
            return objectArray.toArray(new ShapeObject[0]);
        }
        return null;
    }

    public static boolean canPasteRange(ClipItem clipItem, Presentation presentation) {
        if (PasteLinkHelper.isEmptyAssistant(clipItem)) {
            return true;
        }
        int[][][] sourceRange = clipItem.getRoots();
        if (sourceRange != null) {
            int[][] obArr = sourceRange[0];
            if (obArr != null) {
                int length = obArr.length;
                if (length == 0) {
                    return true;
                }
                for (int i = 0; i < length; ++i) {
                    int[] objPosition = obArr[i];
                    int rows = objPosition[3];
                    int cols = objPosition[4];
                    DoorsSheet sourceSheet = clipItem.getDataBinder().getDoorsSheet(objPosition[2]);
                    if (sourceSheet == null) {
                        return true;
                    }
                    if (objPosition[1] == 1769472) {
                        ShapeObject object = (ShapeObject) sourceSheet.getAuxSheet().getCellObject(rows, cols);
                        if (object == null) {
                            return true;
                        }
                        return !PasteLinkHelper.hasLinkedPicture(presentation, object, sourceSheet, clipItem);
                    }
                }
            }
        }
        return true;
    }

    public static void resetTextAttributes(TextObject textObject) {
        Document2 doc = textObject.getEWord().getDocument();
        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        ComposeElement composeElement = textObject.getRange();
        long start = composeElement.getStartOffset(doc);
        long end = composeElement.getEndOffset(doc);
        ElementCursor paraCursor = doc.getParagraphPath(start);
        // the last non-null cursor is the one handed back for recycling
        ElementCursor paraStart = paraCursor;
        while (paraCursor != null) {
            Element2 paragraph = paraCursor.getCurrent();
            if (paragraph != null) {
                int nAttr = styleManager.createElementAttrs(-1, 268435469);
                paragraph.setAttrsID(nAttr, doc);
                paragraph.setOtherAttr(new short[0]);
                styleManager.resetAttrMemory();
            }
            if (paragraph.getEndOffset(doc) >= end) {
                break;
            }
            paraCursor = paraCursor.next();
            if (paraCursor != null) {
                paraStart = paraCursor;
            }
        }
        ElementCursor.recycle(paraStart);
        ElementCursor leafCursor = doc.getLeafPath(start);
        ElementCursor leafStart = leafCursor;
        while (leafCursor != null) {
            Element2 leaf = leafCursor.getCurrent();
            if (leaf != null) {
                short[] otherEffect = leaf.getAttributes(doc);
                int nFontSize = AttributeUtil.hasAttribute(otherEffect, -304) ? ShortTableSearch.findValue(otherEffect, -304) : 0;
                int nSetFontSize = AttributeUtil.hasAttribute(otherEffect, -302) ? ShortTableSearch.findValue(otherEffect, -302) : 0;
                if (nFontSize > 0 || nSetFontSize > 0) {
                    ESimpleAttributeSet ats = new ESimpleAttributeSet();
                    if (nFontSize > 0) {
                        AttributeUtil.setAttr(ats, -304, nFontSize);
                    }
                    if (nSetFontSize > 0) {
                        AttributeUtil.setAttr(ats, -302, nSetFontSize);
                    }
                    int nAttr = doc.getAuxSheet().getParent().getSharedAttrLib().addAttr(ats.getAttributes(doc), 268435470);
                    leaf.setAttrsID(nAttr, doc);
                    leaf.setOtherAttr(new short[0]);
                    styleManager.resetAttrMemory();
                }
            }
            leafCursor = leafCursor.next();
            if (leafCursor != null) {
                leafStart = leafCursor;
            }
        }
        ElementCursor.recycle(leafStart);
    }

    public static boolean canPasteWP(ClipItem clipItem, Presentation presentation) {
        for (int[][] obArr : clipItem.getRoots()) {
            if (obArr == null) continue;
            int length = obArr.length;
            if (length == 0) continue;
            for (int i = 0; i < length; ++i) {
                int[] objPosition = obArr[i];
                int rows = objPosition[3];
                int cols = objPosition[4];
                DoorsSheet sourceSheet = clipItem.getDataBinder().getDoorsSheet(objPosition[2]);
                if (objPosition[1] != 1769472) continue;
                ShapeObject object = (ShapeObject) sourceSheet.getAuxSheet().getCellObject(rows, cols);
                return !PasteLinkHelper.hasLinkedPicture(presentation, object, sourceSheet, clipItem);
            }
        }
        return true;
    }

    public static void removeAnimationPaths(ShapeObject object) {
        int[] path = object.getAnimationPathByPointer();
        if (path == null) {
            return;
        }
        for (int i = 0; i < path.length; ++i) {
            object.removeAnimationPath(path[i]);
        }
    }

    public static UndoEdit2 selectAndNotifyObjects(ShapeObject[] sourcObjArr, Presentation presentation, boolean bLaunch) {
        UndoEdit2 ue;
        boolean backupForce = ShapeHandleUtil.forceLayoutMode;
        ShapeHandleUtil.forceLayoutMode = true;
        PresentationMediator mediator = presentation.getMediator();
        if (bLaunch) {
            ue = mediator.addObjectsWithUndo(sourcObjArr, false);
        } else {
            ue = mediator.insertObjectsWithUndo(sourcObjArr, false);
        }
        PasteLinkHelper.refreshTextObjects(sourcObjArr, mediator);
        mediator.deSelectAll(false);
        EditHandler view = mediator.getView();
        for (int i = 0; i < sourcObjArr.length; ++i) {
            sourcObjArr[i].setSelected(view, true);
            ShapeEditor po = sourcObjArr[i].getDataByPointer();
            if (mediator != null && po != null && po instanceof EditorObserver) {
                ((EditorObserver) po).registerListener(mediator);
            }
        }
        mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), sourcObjArr, true));
        ShapeHandleUtil.forceLayoutMode = backupForce;
        return ue;
    }

    private static char[] normalizeLineBreaks(char[] chs, boolean keepLineBreak) {
        if (chs != null) {
            for (int i = 0; i < chs.length; ++i) {
                if (chs[i] == '\u000b' || chs[i] == '\f' || chs[i] == '\u000e' || chs[i] == '\u000f') {
                    chs[i] = ' ';
                    continue;
                }
                if ((chs[i] == '\r' || chs[i] == '\r' || chs[i] == '\n') && keepLineBreak) {
                    chs[i] = '\u000b';
                }
            }
        }
        return chs;
    }

    public static void applyHyperLinkToRange(HyperLink cellHyperLink, SimpleTextView textView, long start, long end) {
        if (textView.getDocument().getContentType() == 11) {
            return;
        }
        Document2 doc = textView.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        if (cellHyperLink != null) {
            ESimpleAttributeSet ats = new ESimpleAttributeSet();
            styleManager.setHyperLink(ats, cellHyperLink);
            doc.setLeafAttributes(start, end - start, ats);
        }
    }

    public static void applyColorSchemeToElement(Presentation presentation, Document2 doc, ComposeElement target) {
        BasicSlide basicSlide = presentation.getSlide();
        int colorSchemeCol = basicSlide.getColorSchemeCol();
        if (colorSchemeCol >= 0) {
            int attr = target.getAttrsID();
            attr = presentation.getSharedAttrLib().setInt(268435468, attr, -7, colorSchemeCol);
            target.setAttrsID(attr, doc);
            ((WPStyleManager) doc.getAttributeStyleManager()).resetAttrMemory();
        }
    }

    public static void applyClipHyperLink(ClipItem pasteObject, SimpleTextView textView, long start, long end) {
        HyperLink cellHyperLink = PasteLinkHelper.createHyperLink((Presentation) PGRenderUtils.getPresentationFromSheet(textView.getDocument()), pasteObject);
        PasteLinkHelper.applyHyperLinkToRange(cellHyperLink, textView, start, end);
    }

    public static void applyAttributesToRange(TextObject textObject, ESimpleAttributeSet ats, int effectScope) {
        Document2 doc = textObject.getEWord().getDocument();
        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        int[] attrs = ats.getAttributeIDs();
        ComposeElement composeElement = textObject.getRange();
        if (attrs != null && attrs.length > 0) {
            if (effectScope == 0) {
                ESimpleAttributeSet effect = new ESimpleAttributeSet();
                short[] effects = composeElement.getAttributes(doc);
                for (int j = 0; j < attrs.length; ++j) {
                    if (AttributeUtil.hasAttribute(effects, attrs[j])) continue;
                    AttributeUtil.setAttr(effect, attrs[j], ShortTableSearch.findValue(ats.getAttributes(doc), attrs[j]));
                }
                composeElement.setAttrsID(styleManager.addAttrToElement(composeElement, null, effect), doc);
                styleManager.resetAttrMemory();
            } else if (effectScope == 1) {
                long start = composeElement.getStartOffset(doc);
                long end = composeElement.getEndOffset(doc);
                ElementCursor paraCursor = doc.getParagraphPath(start);
                ElementCursor paraStart = paraCursor;
                while (paraCursor != null) {
                    Element2 paragraph = paraCursor.getCurrent();
                    if (paragraph != null) {
                        ESimpleAttributeSet effect = new ESimpleAttributeSet();
                        short[] effects = paragraph.getAttributes(doc);
                        for (int j = 0; j < attrs.length; ++j) {
                            if (AttributeUtil.hasAttribute(effects, attrs[j])) continue;
                            AttributeUtil.setAttr(effect, attrs[j], ShortTableSearch.findValue(ats.getAttributes(doc), attrs[j]));
                        }
                        if (effect.getAttributeCount() > 0) {
                            paragraph.setAttrsID(styleManager.addAttrToElement(paragraph, null, effect), doc);
                            styleManager.resetAttrMemory();
                        }
                    }
                    if (paragraph.getEndOffset(doc) >= end) {
                        break;
                    }
                    paraCursor = paraCursor.next();
                    if (paraCursor != null) {
                        paraStart = paraCursor;
                    }
                }
                ElementCursor.recycle(paraStart);
            } else if (effectScope == 2) {
                ElementCursor leafCursor = doc.getLeafPath(composeElement.getStartOffset(doc));
                ElementCursor paraStart = leafCursor;
                while (leafCursor != null) {
                    Element2 leaf = leafCursor.getCurrent();
                    if (leaf != null) {
                        ESimpleAttributeSet effect = new ESimpleAttributeSet();
                        short[] effects = leaf.getAttributes(doc);
                        for (int j = 0; j < attrs.length; ++j) {
                            if (AttributeUtil.hasAttribute(effects, attrs[j])) continue;
                            AttributeUtil.setAttr(effect, attrs[j], ShortTableSearch.findValue(ats.getAttributes(doc), attrs[j]));
                        }
                        if (effect.getAttributeCount() > 0) {
                            leaf.setAttrsID(styleManager.addAttrToElement(leaf, null, effect), doc);
                            styleManager.resetAttrMemory();
                        }
                    }
                    leafCursor = leafCursor.next();
                    if (leafCursor != null) {
                        paraStart = leafCursor;
                    }
                }
                ElementCursor.recycle(paraStart);
            }
        }
    }

    public static void setHyperLinksOnObjects(ClipItem pasteObject, ShapeObject[] targetShape) {
        if (targetShape != null && targetShape.length > 0) {
            for (int i = 0; i < targetShape.length; ++i) {
                if (targetShape[i] == null || targetShape[i].getObjectType() == 5 || targetShape[i].getObjectType() == 6 || targetShape[i].getObjectType() == 12) continue;
                Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(targetShape[i].getCellObjectSheet().getMainSheet());
                HyperLink cellHyperLink = PasteLinkHelper.createHyperLink(presentation, pasteObject);
                targetShape[i].setHyperLinkByPointer(cellHyperLink);
            }
        }
    }

    public static void refreshPresentationView(SlideEditorHost slides) {
        PresentationView pView = ((Presentation) slides).getPresentationView();
        int curFocus = pView.getCurrentFocusView();
        switch (curFocus) {
            case 0:
            case 1: {
                pView.checkFocusView(2, true);
                PUtilities.changeSlideNo(slides, slides.getCurrentSlideIndex());
                break;
            }
            case 6: {
                pView.checkFocusView(5, true);
            }
        }
    }

    public static UndoEdit2 createTextLinkEdit(DoorsSheet sourceSheet, GraphicsMediator mediator, DoorsSheet sheet, Text text) {
        Presentation presentation = (Presentation) mediator.getModel();
        PresentationView pView = presentation.getPresentationView();
        int curFocus = pView.getCurrentFocusView();
        if (curFocus == 5 || curFocus == 7 || curFocus == 8 || curFocus == 6) {
            return null;
        }
        short[] obj = text.getOtherAttr();
        int nHLinkAttr = ShortTableSearch.findValue(obj, 16370);
        if (nHLinkAttr <= 0) {
            return null;
        }
        Object data = sourceSheet.getAuxSheet().getCellObject(86, nHLinkAttr);
        if (data instanceof LinkRangeModel) {
            LinkRangeModel rangeModel = (LinkRangeModel) data;
            return PasteLinkUtils.pasteLinkIntoWorksheet(MainTool.getCanvas(), sheet, mediator, rangeModel);
        }
        return null;
    }

    public static void refreshTextObjects(ShapeObject[] pasteObjects, PresentationMediator mediator) {
        if (pasteObjects == null) {
            return;
        }
        for (int i = 0; i < pasteObjects.length; ++i) {
            if (pasteObjects[i].isComposite()) {
                ShapeObject[] objects = pasteObjects[i].getObjects();
                for (int j = 0; j < objects.length; ++j) {
                    if (!ShapeHelper.hasTextContent(objects[j])) continue;
                    ShapeEditor po = objects[j].getDataByPointer();
                    objects[j].setTextSize(null);
                    if (po instanceof TextObject) {
                        objects[j].resetRecaltSate();
                        ((TextObject) po).dolayout();
                    }
                    ShapeHandleUtil.recalcTextBoxes(objects[j], mediator.getView());
                }
                continue;
            }
            if (!ShapeHelper.hasTextContent(pasteObjects[i])) continue;
            pasteObjects[i].setTextSize(null);
            ShapeEditor po = pasteObjects[i].getDataByPointer();
            if (po instanceof TextObject) {
                pasteObjects[i].resetRecaltSate();
                ((TextObject) po).dolayout();
            }
            ShapeHandleUtil.recalcTextBoxes(pasteObjects[i], mediator.getView());
        }
    }

    public static void placeObjectsAvoidingSlide(ShapeObject[] pasteObjects, Presentation presentation) {
        BasicSlide slide = presentation.getSlide();
        ShapeObject endObject = pasteObjects[pasteObjects.length - 1];
        float step = Units.pixelsPerInch * 0.39370078f * 0.2f * 3.0f;
        ShapeObject[] objects = slide.getObjects();
        if (objects != null) {
            ArrayList<ShapeObject> al = new ArrayList<ShapeObject>();
            for (int i = 0; i < objects.length; ++i) {
                boolean found = false;
                for (int j = 0; j < pasteObjects.length; ++j) {
                    if (pasteObjects[j] == objects[i]) {
                        found = true;
                    }
                }
                if (!found) {
                    al.add(objects[i]);
                }
            }
            objects = al.size() > 0 ? al.toArray(new ShapeObject[0]) : null;
            al.clear();
        }
        int offset;
        if (objects == null || (offset = PasteLinkHelper.computeStepCount(endObject, objects, step)) < 0) {
            offset = 0;
        }
        for (int i = 0; i < pasteObjects.length; ++i) {
            pasteObjects[i].setCellObjectSheet(presentation.getAuxSheet());
            pasteObjects[i].setSharedAttrLib(presentation.getSharedAttrLib());
            if (!pasteObjects[i].isHolder()) {
                float move = step * offset;
                pasteObjects[i].moveByValue(move, move, move, move, 0);
            }
        }
    }

    public static void stackObjectsOffset(ShapeObject[] pasteObjects, int offset) {
        if (pasteObjects == null || pasteObjects.length == 0) {
            return;
        }
        float MIN_X = pasteObjects[0].getX();
        float MIN_Y = pasteObjects[0].getY();
        for (int i = pasteObjects.length - 1; i >= 0; --i) {
            if (pasteObjects[i].getY() < MIN_Y) {
                MIN_Y = pasteObjects[i].getY();
            }
            if (!(pasteObjects[i].getX() < MIN_X)) continue;
            MIN_X = pasteObjects[i].getX();
        }
        MIN_Y = -MIN_Y;
        MIN_X = -MIN_X;
        for (int i = pasteObjects.length - 1; i >= 0; --i) {
            float shift = offset * 20.0f;
            pasteObjects[i].moveByValue(shift + MIN_X, shift + MIN_Y, shift + MIN_X, shift + MIN_Y, 0);
        }
    }

    public static void applyDefaultFillAndLine(Presentation presentation, ShapeObject object) {
        if (object == null) {
            return;
        }
        SharedAttrLib shareAttLib = presentation.getSharedAttrLib();
        int nFillAtt = FillPaintKit.setFillOn(shareAttLib, object.getFillAttRow(), object.getFillAttLib(), false);
        object.setFillAttLib(nFillAtt);
        nFillAtt = FillPaintKit.setFillOn(shareAttLib, object.getFillAttRow(), object.getLineOtherLib(), false);
        object.setLineOtherLib(nFillAtt);
    }

    public static void refreshObjectLayout(TextObjectEditor to) {
        ShapeObject object = to.getSolidObject();
        if (object != null && object.isPGFreeTable()) {
            PasteLinkHelper.applyPlaceholderStyle((Presentation) PGRenderUtils.getPresentationOf(to.getCellObjectSheet()), object);
            return;
        }
        ClipStyleUtil.applyListStyle(to, object.getPlaceHolderType() == 12 || object.getPlaceHolderType() == 5 ? 10 : 1, false);
    }

    public static void applyPlaceholderStyle(Presentation presentation, ShapeObject object) {
        MainMaster mMaster;
        BasicSlide contentSlide = presentation.getSlide();
        int effect = 28;
        if (contentSlide.isMainMaster()) {
            mMaster = (MainMaster) contentSlide;
            if (mMaster != null) {
                PStyle ps = presentation.getPStyle();
                StringBuilder sb = new StringBuilder();
                effect = ps.getStyleIndex(sb.append("SLIDE").append(String.valueOf(1)).toString(), mMaster);
            }
        } else if (contentSlide.isSlide()) {
            mMaster = ((Slide) contentSlide).getMaster();
            if (mMaster != null) {
                PStyle ps = presentation.getPStyle();
                StringBuilder sb = new StringBuilder();
                effect = ps.getStyleIndex(sb.append("SLIDE").append(String.valueOf(1)).toString(), mMaster);
            }
        } else {
            effect = 1;
        }
        ClipStyleUtil.applyListStyle((TextObject) object.getDataByPointer(), effect, true);
    }

    public static void applyMasterTextStyle(Slide slide, ShapeObject object) {
        ShapeEditor se = object.getDataByPointer();
        MainMaster master = slide.getMaster();
        int textStyle = master.getTextStyle();
        if (se instanceof TextObject) {
            TextObject textObject = (TextObject) se;
            Document2 doc = textObject.getEWord().getDocument();
            ComposeElement composeElement = textObject.getRange();
            STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
            long start = composeElement.getStartOffset(doc);
            long end = composeElement.getEndOffset(doc);
            while (start < end) {
                Element2 para = doc.getParagraph(start);
                ESimpleAttributeSet ats = new ESimpleAttributeSet();
                int nStyle = styleManager.getBasedStyle(para.getAttributes());
                nStyle = nStyle % 18 + textStyle;
                styleManager.setBasedStyle(ats, nStyle);
                int nEleAttr = styleManager.addAttrToElement(para, null, ats);
                para.setAttrsID(nEleAttr, doc);
                styleManager.resetAttrMemory();
                start = para.getEndOffset(doc);
            }
        }
    }

    public static void pasteClipIntoEditor(SimpleTextView textView, Presentation presentation, ClipItem pasteObject, long[] offsets, boolean pasteRange, String comment) {
        long end;
        long start;
        textView.initActiveCompoundEdit();
        Document2 doc = textView.getDocument();
        textView.getActionManager().actionBegin(textView, 1023);
        PasteLinkHelper.ensureSlideExists(presentation);
        PasteLinkHelper.fireNoteUndoIfNeeded(presentation);
        int oldSelStart = 0;
        int oldSelEnd = 0;
        if (pasteRange) {
            oldSelStart = doc.getPM2().addPosition(textView.getSelectionStart(), true);
            oldSelEnd = doc.getPM2().addPosition(textView.getSelectionEnd(), false);
        }
        if (offsets != null) {
            start = offsets[0];
            end = offsets[1];
        } else {
            start = textView.getSelectionStart();
            end = textView.getSelectionEnd();
        }
        if (emo.wp.pastelink.PasteLinkHelper.checkPasteLink(textView, pasteObject, start, end)) {
            if (pasteRange) {
                doc.getPM2().removePosition(oldSelStart);
                doc.getPM2().removePosition(oldSelEnd);
            }
            textView.getActionManager().actionEnd(textView, 15);
            return;
        }
        WPClipManager.INSTANCE.paste(textView, pasteObject, offsets);
        if (pasteObject.getSourceApplicationType() == 2) {
            PGPaste.replaceHeaderFooter(textView, textView.getDocument(), start, textView.getCaret().getDotOffset(), presentation.getViewIndex() == 0 ? presentation.getCurrentSlide() : (presentation.getViewIndex() == 9 ? presentation.getCurNotePage() : presentation.getCurMainMaster()));
        }
        if (pasteRange) {
            long s = doc.getPM2().getPosition(oldSelStart);
            long e = doc.getPM2().getPosition(oldSelEnd);
            PasteLinkHelper.applyClipHyperLink(pasteObject, textView, Math.min(s, e), Math.max(s, e));
            doc.getPM2().removePosition(oldSelStart);
            doc.getPM2().removePosition(oldSelEnd);
        }
        textView.getActionManager().actionEnd(textView, 15);
        if (comment != null) {
            textView.fireUndoableEditUpdate(comment);
        }
    }

    public static void fireNoteUndoIfNeeded(Presentation presentation) {
        PresentationView pView = presentation.getPresentationView();
        int focus = pView.getCurrentFocusView();
        if (focus == 9 || focus == 3) {
            Slide currentSlide = presentation.getCurrentSlide();
            if (currentSlide == null) {
                return;
            }
            if (!currentSlide.isDefaultNote()) {
                return;
            }
            long end = currentSlide.getNote().getEndOffset(PgTextUtils.getNotePaneOf(presentation).getDocument()) - 1L;
            if (focus == 9) {
                NotePage noteSlide = presentation.getCurNotePage();
                ShapeObject holder = noteSlide.getHolder(12);
                if (holder != null && holder.isEditing()) {
                    Slide slide = noteSlide.getSlide();
                    slide.setDefaultNote(false);
                }
            } else if (focus == 3) {
                Slide slide = presentation.getCurrentSlide();
                slide.setDefaultNote(false);
            }
            presentation.getOutlineDoc().fireUndoableEditUpdate(new DefaultNoteUndo(presentation.getCurrentSlide(), true, end));
        }
    }

    private static boolean hasLinkedObjectsInSlide(BasicSlide slide, Presentation presentation) {
        ShapeObject[] objects = slide.getObjects();
        if (objects == null || objects.length <= 0) {
            return false;
        }
        if (slide.getSheet() == null || slide.getSheet().getAuxSheet() == null) {
            return false;
        }
        boolean bContentExsit = false;
        for (int j = 0; j < objects.length; ++j) {
            if (objects[j].isComposite()) {
                ShapeObject[] formValue = objects[j].getObjects();
                if (formValue == null || formValue.length <= 0) continue;
                for (int t = 0; t < formValue.length; ++t) {
                    if (formValue[t].getObjectType() != 11 || formValue[t].getDataByPointer() == null) continue;
                    Object paste = slide.getSheet().getAuxSheet().getCellObject(formValue[t].getLinkRow(), formValue[t].getLinkCol());
                    if (paste instanceof PasteLink) {
                        bContentExsit = PasteLinkHelper.isLinkedSlideSource((PasteLink) paste, presentation);
                    }
                    if (!bContentExsit) continue;
                    return bContentExsit;
                }
                continue;
            }
            if (objects[j].getObjectType() != 11 || objects[j].getDataByPointer() == null) continue;
            Object paste = slide.getSheet().getAuxSheet().getCellObject(objects[j].getLinkRow(), objects[j].getLinkCol());
            if (paste instanceof PasteLink) {
                bContentExsit = PasteLinkHelper.isLinkedSlideSource((PasteLink) paste, presentation);
            }
            if (!bContentExsit) continue;
            return bContentExsit;
        }
        return false;
    }

    private static boolean isLinkSourceOnSlide(RangeLinkable pasteLink, Presentation presentation) {
        DoorsSheet mainSheet = presentation.getMainSheet();
        DoorsWorkbook workbook = mainSheet.getParent();
        BasicSlide slide = presentation.getSlide();
        if (slide == null) {
            return false;
        }
        if (workbook.getBookName().equals(pasteLink.getSourceBinderName())) {
            Object source = pasteLink.getSource();
            if (pasteLink.getSheetID() != mainSheet.getID()) {
                if (source != null && source instanceof Slide) {
                    return PasteLinkHelper.hasLinkedObjectsInSlide((Slide) source, presentation);
                }
                return false;
            }
            if (source != null && source instanceof Slide) {
                Slide destSlide = (Slide) source;
                if (PasteLinkHelper.isSameMasterSlide(slide, destSlide)) {
                    return true;
                }
                return PasteLinkHelper.hasLinkedObjectsInSlide(destSlide, presentation);
            }
        } else {
            Object source = pasteLink.getSource();
            if (source != null && source instanceof Slide) {
                return PasteLinkHelper.hasLinkedObjectsInSlide((Slide) source, presentation);
            }
        }
        return false;
    }

    public static String normalizeStringBreaks(String candidate, Document2 doc, long offset) {
        String normalString = candidate;
        if (normalString != null) {
            STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
            int type = doc.getContentType();
            char[] work = normalString.toCharArray();
            if (type == 8 || type == 10) {
                Element2 paraElement = doc.getParagraph(offset);
                int paraLevel = styleManager.getParaLevel(paraElement.getAttributes());
                if (paraLevel == 0) {
                    PasteLinkHelper.normalizeLineBreaks(work, true);
                } else {
                    PasteLinkHelper.normalizeLineBreaks(work, false);
                }
            } else {
                PasteLinkHelper.normalizeLineBreaks(work, false);
            }
            normalString = String.valueOf(work);
        }
        return normalString;
    }

    public static void convertImagesToPictures(Presentation presentation, ShapeObject[] pasteObject) {
        PresentationView pView = presentation.getPresentationView();
        int curFocus = pView.getCurrentFocusView();
        if (curFocus == 9 || curFocus == 8 || curFocus == 7) {
            if (pasteObject != null) {
                for (int i = 0; i < pasteObject.length; ++i) {
                    if (pasteObject[i].isComposite()) {
                        ShapeObject[] childObj = pasteObject[i].getObjects();
                        for (int j = 0; j < childObj.length; ++j) {
                            if (childObj[j].getObjectType() != 8) continue;
                            String tempPath = ImageToFile.saveTempImage(ShapeHelper.renderObjects(new ShapeObject[]{childObj[j]}, true));
                            Picture pictureObj = new Picture(tempPath, presentation.getAuxSheet());
                            childObj[j].setObjectType(0);
                            childObj[j].setDataByPointer(pictureObj);
                        }
                    } else if (pasteObject[i].getObjectType() == 8) {
                        String tempPath = ImageToFile.saveTempImage(ShapeHelper.renderObjects(new ShapeObject[]{pasteObject[i]}, true));
                        Picture pictureObj = new Picture(tempPath, presentation.getAuxSheet());
                        pasteObject[i].setObjectType(0);
                        pasteObject[i].setDataByPointer(pictureObj);
                    }
                }
            }
        }
    }

    public static HyperLink createHyperLink(Presentation presentation, ClipItem pasteObject) {
        HyperLink cellHyperLink;
        DoorsSheet mainSheet = presentation.getMainSheet();
        if (!PasteLinkUtils.isSameSourceBinder(pasteObject, mainSheet.getParent().getBookName())) {
            Document2 outline = presentation.getOutlineDoc();
            PasteLinkHandler linkFactory = (PasteLinkHandler) outline.getHandler(1);
            LinkFactory linkDecoder = PasteLinkUtils.getLinkObjDecoder(pasteObject.getSourceObjectType());
            RangeLinkable eLinkValue = linkDecoder.convertClipItemToLinkObject(pasteObject, 6);
            DocumentLinkable pasteParaLink;
            if (eLinkValue.getType() == 0) {
                pasteParaLink = new WPPasteLink(PasteLinkUtils.getDocumentForSheet(pasteObject.getSourceBinderName(), eLinkValue.getSheetID()), 0L, 3L, 6, null);
                pasteParaLink.setProjectName(eLinkValue.getSourceBinderName());
                outline.fireUndoableEditUpdate(linkFactory.addLinkCell(pasteParaLink));
            } else {
                pasteParaLink = linkDecoder.convertClipItemToPasteAsLink(pasteObject);
            }
            if (pasteParaLink == null) {
                return null;
            }
            if (mainSheet.getParent().getBookName().equals(pasteParaLink.getProjectName())) {
                pasteParaLink.setProjectName("");
            }
            outline.fireUndoableEditUpdate(pasteParaLink instanceof PasteLink ? linkFactory.addLinkCell(pasteParaLink)
                    : linkFactory.saveLinkCell((WPPasteLink) pasteParaLink, true, null));
            cellHyperLink = new HyperLink();
            cellHyperLink.setSheet(outline.getAuxSheet());
            cellHyperLink.setHyperlink(4, "");
            cellHyperLink.setHyperlinkType(pasteParaLink.getColNumber());
        } else {
            cellHyperLink = PasteLinkUtils.buildPasteHyperlink(presentation.getAuxSheet(), pasteObject);
        }
        return cellHyperLink;
    }

    public static ShapeObject createTextBoxObject(Presentation presentation, PresentationMediator mediator) {
        DoorsSheet sheet = presentation.getAuxSheet();
        Document2 doc = TextControl.getInstance().getTextEditor(sheet, 14).getDocument();
        ComposeElement ele = (ComposeElement) ElementFactory.createRange(14, doc);
        ShapeObject object = mediator.getSolidObject(new TextObject(ele, null, sheet.getParent().getSharedAttrLib(), sheet, 14));
        object.setTextSize(null);
        PModelUtil.insertPGTextBox(object, mediator.getView(), true);
        PasteLinkHelper.applyColorSchemeToElement(presentation, doc, ele);
        Dimension size = presentation.getScreenSize();
        object.setBounds((size.width - 500.0f) / 2.0f, (size.height - 200.0f) / 2.0f, 500.0f, 200.0f);
        return object;
    }

    private static boolean isSameMasterSlide(BasicSlide src, Slide dest) {
        if (src == null || dest == null) {
            return false;
        }
        int JL = src.getID();
        if (src.isSlide()) {
            if (dest.hashCode() == src.hashCode()) {
                return true;
            }
        } else if (src.isMainMaster()) {
            if (dest.isTitleSlide()) {
                MainMaster mSlide = dest.getMaster();
                if (mSlide != null && (JL == mSlide.getID() || mSlide.getPairMaster() != null && mSlide.getPairMaster().getID() == JL)) {
                    return true;
                }
            } else {
                BasicSlide mMain = dest.getMaster();
                if (mMain != null && JL == mMain.getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void applyCustomLibs(ShapeObject object, PresentationMediator mediator) {
        SharedAttrLib shareLib = object.getShareAttLib();
        object.setFillAttLib(shareLib.setInt(268435479, object.getFillAttLib(), -32766, mediator.getCustomFillLib()));
        object.setLineAttLib(shareLib.setInt(268435483, object.getLineAttLib(), -32766, mediator.getCustomLineLib()));
        object.setLineOtherLib(shareLib.setInt(268435479, object.getLineOtherLib(), -32766, mediator.getCustomLineLib()));
        object.setShadowAttLib(shareLib.setInt(268435481, object.getShadowAttLib(), -32766, mediator.getCustomShadowLib()));
        object.setThreeDAttLib(shareLib.setInt(268435480, object.getThreeDAttLib(), -32766, mediator.getCustomThreeDLib()));
        object.setShareAttLib(shareLib.setInt(268435471, object.getSharedAttrIndex(), -32766, mediator.getCustomSolidObjectLib()));
        object.setTextAttLib(shareLib.setInt(268435474, object.getTextAttLib(), -32766, mediator.getCustomAutoShapeLib()));
    }

    public static void resetAttributeLibs(ShapeObject object) {
        SharedAttrLib shareAttLib = object.getShareAttLib();
        shareAttLib.addReference(268435479, object.getFillAttLib(), true);
        shareAttLib.addReference(268435483, object.getLineAttLib(), true);
        shareAttLib.addReference(268435479, object.getLineOtherLib(), true);
        shareAttLib.addReference(268435481, object.getShadowAttLib(), true);
        shareAttLib.addReference(268435480, object.getThreeDAttLib(), true);
        shareAttLib.addReference(268435471, object.getSharedAttrIndex(), true);
        shareAttLib.addReference(268435474, object.getTextAttLib(), true);
        object.setFillAttLib(FillPaintKit.setSolidSchemeIndex(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), -1));
        object.setLineOtherLib(FillPaintKit.setSolidSchemeIndex(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), -1));
    }

    public static int pasteObjectContent(Presentation presentation, ShapeObject object, ShapeObject po, ContentHolder[] cs, int contentIndex) {
        ShapeEditor pasteObj = object.getDataByPointer();
        object.setLayoutType((byte) 5);
        object.setPositionID(Integer.MAX_VALUE);
        object.setApplicationType(2);
        object.setAnchorLock(false);
        object.setContentLock(0);
        object.setPositionLock(0);
        if (po.getObjectType() == 18 || po.getObjectType() == 23 || po.getObjectType() == 28) {
            object.setObjectType(7);
        }
        if (object.getObjectType() != 5 && object.getObjectType() != 6) {
            if (pasteObj instanceof TextObject) {
                TextObject textObject = (TextObject) pasteObj;
                textObject.setEditorType(14);
                ComposeElement composeElement = textObject.getRange();
                Document2 document = textObject.getEWord().getDocument();
                document.paste(cs[contentIndex], composeElement);
                PasteLinkHelper.applyColorSchemeToElement(presentation, document, composeElement);
                PasteLinkHelper.refreshObjectLayout(textObject);
                textObject.dolayout();
                ++contentIndex;
                ShapeFunctions.updateShape(object);
            } else if (object.isComposite()) {
                ShapeObject[] objects = object.getObjects();
                for (int i = 0; i < objects.length; ++i) {
                    objects[i].setTextSize(null);
                    objects[i].setApplicationType(2);
                    objects[i].clearLocationPoint();
                    objects[i].setPositionID(Integer.MAX_VALUE);
                    objects[i].setLayoutType((byte) 5);
                    ShapeEditor pasteObj1 = objects[i].getDataByPointer();
                    ShapeFunctions.updateShape(objects[i]);
                    if (objects[i].getObjectType() == 18 || objects[i].getObjectType() == 23) {
                        objects[i].setObjectType(7);
                    }
                    if (objects[i].getObjectType() == 5 || objects[i].getObjectType() == 6) {
                        PGMedia pw2 = (PGMedia) objects[i].getDataByPointer();
                        try {
                            pw2.setMediaFileName(pw2.getFileName(), true);
                        } catch (Exception e) {
                        }
                        SharedAttrLib lib = objects[i].getShareAttLib();
                        if (objects[i].getObjectType() == 6 && pw2 != null && pw2.isDefaultPic()) {
                            objects[i].setLineOtherLib(FillPaintKit.setFillOn(lib, objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
                            objects[i].setFillAttLib(FillPaintKit.setAutoColor(lib, objects[i].getFillAttRow(), objects[i].getFillAttLib(), true));
                            objects[i].setShadowAttLib(CharAttrHelper.createStyle(lib, objects[i].getShadowAttRow(), objects[i].getShadowAttLib(), 13, -2, -2));
                        } else {
                            objects[i].setFillAttLib(FillPaintKit.setFillOn(lib, objects[i].getFillAttRow(), objects[i].getFillAttLib(), false));
                            objects[i].setLineOtherLib(FillPaintKit.setFillOn(lib, objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
                        }
                        ActionInfo info = new ActionInfo(objects[i].getCellObjectSheet(), 0);
                        ActionInfo eInfo = new ActionInfo(objects[i].getCellObjectSheet(), 1);
                        info.setActionType(4);
                        info.setActionString(HyperlinkStrings.objectComboTitle);
                        objects[i].setActionClickByPointer(info);
                        objects[i].setActionMoveByPointer(eInfo);
                        objects[i].setHyperLinkByPointer(null);
                    }
                    if (pasteObj1 instanceof TextObject) {
                        TextObject tvo = (TextObject) pasteObj1;
                        tvo.setEditorType(14);
                        Document2 doc = tvo.getEWord().getDocument();
                        ComposeElement tre = tvo.getRange();
                        doc.paste(cs[contentIndex], tre);
                        PasteLinkHelper.refreshObjectLayout(tvo);
                        PasteLinkHelper.applyColorSchemeToElement(presentation, doc, tre);
                        tvo.dolayout();
                        ++contentIndex;
                    }
                }
            } else {
                ShapeFunctions.updateShape(object);
            }
        } else {
            PGMedia pw = (PGMedia) object.getDataByPointer();
            try {
                pw.setMediaFileName(pw.getFileName(), true);
            } catch (Exception e) {
            }
            float width = object.getWidth();
            float height = object.getHeight();
            if (object.getObjectType() == 6 && pw != null && pw.isDefaultPic()) {
                width = pw.getBasicWidth();
                height = pw.getBasicHeight();
                Dimension size = presentation.getScreenSize();
                float scale = width / height;
                if (size.width - width <= 0.0f) {
                    width = size.width - 80;
                    height = width / scale;
                }
                if (size.height - height <= 0.0f) {
                    height = size.height - 60;
                    width = height * scale;
                }
            }
            if (width < 32.0f) {
                width = 32.0f;
            }
            if (height < 32.0f) {
                height = 32.0f;
            }
            object.setSize(width, height);
            ShapeFunctions.updateShape(object);
            SharedAttrLib lib = object.getShareAttLib();
            if (object.getObjectType() == 6 && pw != null && pw.isDefaultPic()) {
                object.setLineOtherLib(FillPaintKit.setFillOn(lib, object.getFillAttRow(), object.getLineOtherLib(), false));
                object.setFillAttLib(FillPaintKit.setAutoColor(lib, object.getFillAttRow(), object.getFillAttLib(), true));
                object.setShadowAttLib(CharAttrHelper.createStyle(lib, object.getShadowAttRow(), object.getShadowAttLib(), 13, -2, -2));
            } else {
                object.setFillAttLib(FillPaintKit.setFillOn(lib, object.getFillAttRow(), object.getFillAttLib(), false));
                object.setLineOtherLib(FillPaintKit.setFillOn(lib, object.getFillAttRow(), object.getLineOtherLib(), false));
            }
            ActionInfo action = new ActionInfo(object.getCellObjectSheet(), 0);
            ActionInfo eInfo = new ActionInfo(object.getCellObjectSheet(), 1);
            action.setActionType(4);
            action.setActionString(HyperlinkStrings.objectComboTitle);
            object.setActionClickByPointer(action);
            object.setActionMoveByPointer(eInfo);
            object.setHyperLinkByPointer(null);
        }
        object.setTextSize(null);
        object.clearLocationPoint();
        object.setLocationPoint(null);
        PasteLinkHelper.resetAttributeLibs(object);
        return contentIndex;
    }

    private static ShapeObject createObjectFromClipData(Object firstCell, ClipItem pasteObject, DoorsSheet sheet, Presentation presentation) {
        PGMedia aTPObject = null;
        ShapeObject object = null;
        if (firstCell == null) {
            return null;
        }
        PresentationMediator mediator = presentation.getMediator();
        DoorsSheet auxSheet = presentation.getAuxSheet();
        if (firstCell != null) {
            if (firstCell instanceof Media) {
                Media atPObject2 = (Media) ((Media) firstCell).clone(sheet, -1, auxSheet, -1, 536870912);
                String fileName = atPObject2.getFileName();
                atPObject2.setPictureAlias(auxSheet, null);
                ShapeObject mediaObject;
                if (MediaFormats.getMediaKind(fileName) != 2 && MediaFormats.getMediaKind(fileName) != 4 && MediaFormats.getMediaKind(fileName) != 3) {
                    if (MediaFormats.getMediaKind(fileName) == 1) {
                        mediaObject = mediator.getSolidObject(6);
                    } else {
                        mediaObject = mediator.getSolidObject(atPObject2);
                    }
                } else {
                    mediaObject = mediator.getSolidObject(5);
                }
                ShapeEditor po = mediaObject.getDataByPointer();
                if (po != null && po instanceof PGMedia) {
                    aTPObject = (PGMedia) mediaObject.getDataByPointer();
                    try {
                        aTPObject.setMediaFileName(fileName, true);
                    } catch (Exception e) {
                    }
                    aTPObject.setISheet(presentation.getAuxSheet());
                    aTPObject.syncImage();
                } else {
                    if (po != null && po instanceof PGCDTrack && atPObject2 instanceof PGCDTrack) {
                        PGCDTrack cTrack = (PGCDTrack) atPObject2;
                        cTrack.setISheet(presentation.getAuxSheet());
                        cTrack.setSrcImage(PGRenderUtils.getCachedImage(), false);
                        cTrack.syncImage();
                    }
                    mediaObject.setDataByPointer(atPObject2);
                }
                SharedAttrLib lib = mediaObject.getShareAttLib();
                if (MediaFormats.getMediaKind(fileName) == 1 && aTPObject != null && aTPObject.isDefaultPic()) {
                    mediaObject.setLineOtherLib(FillPaintKit.setFillOn(lib, mediaObject.getFillAttRow(), mediaObject.getLineOtherLib(), false));
                    mediaObject.setFillAttLib(FillPaintKit.setAutoColor(lib, mediaObject.getFillAttRow(), mediaObject.getFillAttLib(), true));
                    mediaObject.setShadowAttLib(CharAttrHelper.createStyle(lib, mediaObject.getShadowAttRow(), mediaObject.getShadowAttLib(), 13, -2, -2));
                } else {
                    mediaObject.setFillAttLib(FillPaintKit.setFillOn(lib, mediaObject.getFillAttRow(), mediaObject.getFillAttLib(), false));
                    mediaObject.setLineOtherLib(FillPaintKit.setFillOn(lib, mediaObject.getFillAttRow(), mediaObject.getLineOtherLib(), false));
                }
                Dimension size = presentation.getScreenSize();
                mediaObject.setBounds((size.width - 100.0f) / 2.0f, (size.height - 100.0f) / 2.0f, 100.0f, 100.0f);
                ActionInfo action = new ActionInfo(mediaObject.getCellObjectSheet(), 0);
                ActionInfo hyperaction = new ActionInfo(mediaObject.getCellObjectSheet(), 1);
                action.setActionType(4);
                action.setActionString(HyperlinkStrings.objectComboTitle);
                mediaObject.setActionClickByPointer(action);
                mediaObject.setActionMoveByPointer(hyperaction);
                return mediaObject;
            }
            if (firstCell instanceof Picture) {
                Picture picture = (Picture) ((Picture) firstCell).clone(sheet, -1, auxSheet, -1, 536870912);
                object = mediator.getSolidObject(0);
                object.getCellObjectSheet().modifyCellObject(48, object.getDataPointer(), null);
                object.setDataByPointer(null);
                object.setDataByPointer(picture);
                double pictureW = picture.getBasicWidth();
                double pictureH = picture.getBasicHeight();
                Dimension size = presentation.getScreenSize();
                double px = (size.width - pictureW) / 2.0;
                double ratio = pictureW / pictureH;
                if (px <= 0.0) {
                    px = 40.0;
                    pictureW = size.width - 80;
                    pictureH = pictureW / ratio;
                }
                double py = (size.height - pictureH) / 2.0;
                if (py <= 0.0) {
                    py = 30.0;
                    pictureH = size.height - 60;
                    pictureW = pictureH * ratio;
                }
                double zoom = presentation.getPresentationView().getCurrentZoomValue() / 100.0;
                object.setBounds((float) px, (float) py, (float) (pictureW * zoom), (float) (pictureH * zoom));
            } else if (firstCell instanceof ChartObject) {
                ContentHolder cellAssistant = pasteObject.getAssistant();
                object = presentation.getMediator().getSolidObject(0);
                LinkRangeModel rangeValue = (LinkRangeModel) ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", pasteObject.getSourceBinderName(), pasteObject.getSourceSheetID(), cellAssistant.getContent(0), cellAssistant.getContent(1), cellAssistant.getContent(0), cellAssistant.getContent(1));
                object.setLinkData((ShapeEditor) rangeValue);
                float width = rangeValue.getWidth();
                float height = rangeValue.getHeight();
                object.setSize(width, height);
                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), object, null, true);
                object.setLinkData(null);
                Dimension size = presentation.getScreenSize();
                object.setBounds((size.width - width) / 2.0f, (size.height - height) / 2.0f, width, height);
            } else if (firstCell instanceof SheetFormula) {
                SheetFormula m_sheetEquation = (SheetFormula) firstCell;
                if (m_sheetEquation.getValue() instanceof LinkRangeModel) {
                    LinkRangeModel r = (LinkRangeModel) ((DoorsAttribute) m_sheetEquation.getValue()).clone(sheet, -1, auxSheet, -1, 536870912);
                    float width = r.getWidth();
                    float height = r.getHeight();
                    object = mediator.getSolidObject(0);
                    object.setLinkData((ShapeEditor) r);
                    object.setSize(width, height);
                    PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), object, null, true);
                    object.setLinkData(null);
                    Dimension size = presentation.getScreenSize();
                    object.setBounds((size.width - width) / 2.0f, (size.height - height) / 2.0f, width, height);
                } else {
                    String pasteText = PasteLinkHelper.getNonEmptyString(pasteObject);
                    if (pasteText != null) {
                        object = PasteLinkHelper.insertTextIntoNewBox(presentation, mediator, pasteText);
                    }
                }
            } else {
                object = PasteLinkHelper.createTextBoxObject(presentation, mediator);
                emo.wp.pastelink.PasteLinkHelper.setLastTextBox(object);
                TextObject textObject = (TextObject) object.getDataByPointer();
                SimpleTextView textView = textObject.getEWord();
                Document2 doc = textView.getDocument();
                ComposeElement composeElement = textObject.getRange();
                long start = composeElement.getStartOffset(doc);
                WPClipManager.INSTANCE.paste(textView, pasteObject, new long[]{start, start});
                PasteLinkHelper.trimTrailingNewline(composeElement, doc);
                emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
            }
        }
        return object;
    }
}
